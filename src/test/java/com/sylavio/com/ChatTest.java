/*
 * Drives the chat screen end to end under Robolectric. It signs in, lets MainActivity route to the
 * home, and writes a channel row and one incoming text straight into the IM store. It then opens
 * that chat by tapping the home row. The test checks the title and the shown message, that blank
 * input adds nothing, and that real input grows the list and the store and clears the box. Last, a
 * fresh home must show the sent text.
 */
package com.sylavio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import core.ChatConfigHolder;
import com.chat.uikit.TabActivity;

/** The chat screen from the home's message page: it shows the channel's messages and sends text. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestSupport {
    /**
     * Returns the text of the first view under root whose text contains the given text, or null
     * when none does. Because the match is by containment, callers compare the result with the
     * full text to demand an exact hit. The first match is cast to TextView.
     */
    private static String shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : ((TextView) found.get(0)).getText().toString();
    }

    @Test
    public void conversationOpensTheChatWhichShowsAndSendsMessages() throws Exception {
        // Closes any IM database an earlier test left open before the app starts again for u1.
        ChatConfigHolder.getInstance().closeDatabase();
        signIn();
        Intent home = waitForNextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Runs after the home intent exists, when the IM database is open. Channel type 1 here
        // matches the message's channelType below.
        WKIMApplication.getInstance().getDbHelper().getWritableDatabase().execSQL(
                "INSERT INTO channel(channel_id, channel_type, channel_name, follow) VALUES('u2',1,'Bob',1)");
        WKMsg hello = new WKMsg();
        hello.channelID = "u2";
        hello.channelType = 1;
        hello.fromUID = "u2";
        hello.type = 1;
        // The stored content is the encoded text JSON with a "type" key of 1 added, the same value
        // as msg.type.
        hello.content = new WKTextContent("你好").encodeMsg().put("type", 1).toString();
        WKIM.getInstance().getMsgManager().saveAndUpdateConversationMsg(hello, true);

        ChatActivity chat = openChatFromHome(home, "Bob");
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.messageList);
        // The list fills through the main looper, so the test polls instead of checking at once.
        assertTrue(waitUntil(() -> "你好".equals(shown(list, "你好"))));

        TextView input = chat.findViewById(R.id.inputEdit);
        input.setText("  ");
        chat.findViewById(R.id.sendContainer).performClick();
        // Input of spaces only must not add a message, so the count stays at the single received
        // one.
        assertEquals(1, list.getAdapter().getItemCount());

        input.setText("在吗");
        chat.findViewById(R.id.sendContainer).performClick();
        // The count is checked right after the click, with no wait, so the send must add the row
        // at once.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(waitUntil(() -> "在吗".equals(shown(list, "在吗"))));
        assertEquals("", input.getText().toString());
        // The store for channel u2, type 1, holds both the received and the sent message.
        assertEquals(2, WKIM.getInstance().getMsgManager().getChannelMessages("u2", (byte) 1).size());

        // Back home, the conversation shows the sent text as its last message.
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class, home).setup();
        // A new home built from the same intent must show the sent text.
        assertTrue(waitUntil(() -> "在吗".equals(shown(tab.get().getWindow().getDecorView(), "在吗"))));
    }
}
