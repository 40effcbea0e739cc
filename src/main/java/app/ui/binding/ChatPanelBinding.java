/*
 * Holds typed references to the views of a chat screen layout so callers can reach them as fields
 * instead of looking them up by id. The class is abstract and extends ViewDataBinding, so an
 * instance exists only through a subclass, which calls the protected constructor once with every
 * view already resolved. The constructor hands the binding component, root view and local field
 * count to ViewDataBinding and then copies each view parameter into its matching final field.
 * Nothing here looks views up, inflates a layout or changes a view afterwards.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.ui.components.ContactEditText;
import com.chat.base.views.blurview.ShapeBlurView;
import com.effective.android.panel.view.PanelSwitchLayout;
import com.effective.android.panel.view.content.RelativeContentContainer;
import com.effective.android.panel.view.panel.PanelContainer;
import com.effective.android.panel.view.panel.PanelView;

public abstract class ChatPanelBinding extends ViewDataBinding {
    @NonNull
    public final ShapeBlurView blurView;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final FrameLayout mediaContainer;

    /**
     * toolbar is held as an IncludeToolbar object rather than a View, so the views inside it are
     * reached through that object and not through fields here; emptyState below is held the same
     * way.
     */
    @NonNull
    public final IncludeToolbar toolbar;

    @NonNull
    public final LinearLayout inputContainer;

    @NonNull
    public final RelativeContentContainer contentContainer;

    @NonNull
    public final ContactEditText inputEdit;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView emojiButton;

    @NonNull
    public final FrameLayout stickerContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final AppCompatImageView micButton;

    @NonNull
    public final AppCompatImageView cameraButton;

    @NonNull
    public final AppCompatImageView attachButton;

    @NonNull
    public final LinearLayout leftBar;

    @NonNull
    public final LinearLayout rightBar;

    @NonNull
    public final PanelContainer panelContainer;

    @NonNull
    public final PanelView panelView;

    @NonNull
    public final PanelSwitchLayout panelSwitchLayout;

    @NonNull
    public final FrameLayout overlayContainer;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final RecyclerView messageList;

    @NonNull
    public final FrameLayout loadingContainer;

    @NonNull
    public final RelativeLayout replyContainer;

    @NonNull
    public final LinearLayout sendContainer;

    @NonNull
    public final LinearLayout recordContainer;

    @NonNull
    public final AppCompatImageView recordIcon;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final RecyclerView suggestionList;

    @NonNull
    public final IncludeEmptyState emptyState;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final AppCompatImageView closeButton;

    /**
     * Parameters come in a different order from the field declarations; for example, footer is the
     * sixth argument though it is declared near the end. A subclass must pass views by parameter
     * position, and swapping two of the same type, such as header and footer or micButton and
     * cameraButton, would still compile yet wire the wrong views.
     */
    protected ChatPanelBinding(@NonNull Object _bindingComponent, @NonNull View _root,
            int _localFieldCount, @NonNull ShapeBlurView blurView, @NonNull LinearLayout header,
            @NonNull LinearLayout footer, @NonNull FrameLayout mediaContainer,
            @NonNull IncludeToolbar toolbar, @NonNull LinearLayout inputContainer,
            @NonNull RelativeContentContainer contentContainer, @NonNull ContactEditText inputEdit,
            @NonNull View divider, @NonNull AppCompatImageView emojiButton,
            @NonNull FrameLayout stickerContainer, @NonNull TextView titleText,
            @NonNull AppCompatImageView micButton, @NonNull AppCompatImageView cameraButton,
            @NonNull AppCompatImageView attachButton, @NonNull LinearLayout leftBar,
            @NonNull LinearLayout rightBar, @NonNull PanelContainer panelContainer,
            @NonNull PanelView panelView, @NonNull PanelSwitchLayout panelSwitchLayout,
            @NonNull FrameLayout overlayContainer, @NonNull LinearLayout bottomBar,
            @NonNull RecyclerView messageList, @NonNull FrameLayout loadingContainer,
            @NonNull RelativeLayout replyContainer, @NonNull LinearLayout sendContainer,
            @NonNull LinearLayout recordContainer, @NonNull AppCompatImageView recordIcon,
            @NonNull TextView hintText, @NonNull RecyclerView suggestionList,
            @NonNull IncludeEmptyState emptyState, @NonNull AppCompatImageView closeButton) {
        // The super call must come first; ViewDataBinding keeps the root view and uses
        // _localFieldCount to size the per-field listener storage it keeps for observed values.
        super(_bindingComponent, _root, _localFieldCount);
        this.blurView = blurView;
        this.header = header;
        this.footer = footer;
        this.mediaContainer = mediaContainer;
        this.toolbar = toolbar;
        this.inputContainer = inputContainer;
        this.contentContainer = contentContainer;
        this.inputEdit = inputEdit;
        this.divider = divider;
        this.emojiButton = emojiButton;
        this.stickerContainer = stickerContainer;
        this.titleText = titleText;
        this.micButton = micButton;
        this.cameraButton = cameraButton;
        this.attachButton = attachButton;
        this.leftBar = leftBar;
        this.rightBar = rightBar;
        this.panelContainer = panelContainer;
        this.panelView = panelView;
        this.panelSwitchLayout = panelSwitchLayout;
        this.overlayContainer = overlayContainer;
        this.bottomBar = bottomBar;
        this.messageList = messageList;
        this.loadingContainer = loadingContainer;
        this.replyContainer = replyContainer;
        this.sendContainer = sendContainer;
        this.recordContainer = recordContainer;
        this.recordIcon = recordIcon;
        this.hintText = hintText;
        this.suggestionList = suggestionList;
        this.emptyState = emptyState;
        this.closeButton = closeButton;
    }
}
