/*
 * Data binding for the chat screen. It looks up each view of the inflated root by id and passes
 * them to ChatPanelBinding. The toolbar and empty-state views are wrapped in their include
 * bindings before they are passed.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.sylavio.com.R;

/** Data binding of act_chat_layout (tag "layout/act_chat_layout_0"): the chat panel's views. */
public class ActChatLayoutBinding extends ChatPanelBinding {
  /**
   * root must be the inflated act_chat_layout. findViewById returns null for an id it cannot find,
   * and nothing here checks for that, so a missing view reaches the parent as null.
   */
  public ActChatLayoutBinding(DataBindingComponent component, @NonNull View root) {
    // The arguments are positional. Swapping two ids of the same view type would still compile but
    // bind the wrong views, so the order must follow ChatPanelBinding's constructor.
    super(component, root, 0, root.findViewById(R.id.blurView), root.findViewById(R.id.header),
        root.findViewById(R.id.footer), root.findViewById(R.id.mediaContainer),
        new IncludeToolbar(root.findViewById(R.id.toolbar)), root.findViewById(R.id.inputContainer),
        root.findViewById(R.id.contentContainer), root.findViewById(R.id.inputEdit),
        root.findViewById(R.id.divider), root.findViewById(R.id.emojiButton),
        root.findViewById(R.id.stickerContainer), root.findViewById(R.id.titleText),
        root.findViewById(R.id.micButton), root.findViewById(R.id.cameraButton),
        root.findViewById(R.id.attachButton), root.findViewById(R.id.leftBar),
        root.findViewById(R.id.rightBar), root.findViewById(R.id.panelContainer),
        root.findViewById(R.id.panelView), root.findViewById(R.id.panelSwitchLayout),
        root.findViewById(R.id.overlayContainer), root.findViewById(R.id.bottomBar),
        root.findViewById(R.id.messageList), root.findViewById(R.id.loadingContainer),
        root.findViewById(R.id.replyContainer), root.findViewById(R.id.sendContainer),
        root.findViewById(R.id.recordContainer), root.findViewById(R.id.recordIcon),
        root.findViewById(R.id.hintText), root.findViewById(R.id.suggestionList),
        new IncludeEmptyState(root.findViewById(R.id.emptyState)), root.findViewById(R.id.closeButton));
  }
}
