/*
 * Holds one chat list row: a message, its text and extra data, plus the view type that getItemType
 * reports.
 */
package app.chat.item;

import com.chat.base.entity.GlobalMessage;

public class ChatMessageItem implements com.chad.library.adapter.base.entity.MultiItemEntity {

    public GlobalMessage message;
    public String text;
    public int itemType;

    //Extra Data
    public String extraData;

    @Override
    public int getItemType() {
        return itemType;
    }
}
