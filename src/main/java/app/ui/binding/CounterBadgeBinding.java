/*
 * Wraps an already inflated counter badge layout, whose root is a RelativeLayout, in typed
 * references to its three counter views, an image, a radial progress view and three frames. Only
 * bind is offered, so the caller inflates the layout and passes the root in. bind resolves eight
 * required children in order and throws at the first missing one. The root is also stored a second
 * time as content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.CounterView;
import com.chat.base.ui.components.RadialProgressView;

import app.resources.ResourceIdsOne;

public final class CounterBadgeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Same object as rootView, because bind assigns the cast root to both.
     */
    @NonNull
    public final RelativeLayout content;

    @NonNull
    public final CounterView counterTop;

    @NonNull
    public final FrameLayout frameTop;

    @NonNull
    public final CounterView counterBottom;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final FrameLayout frameIcon;

    @NonNull
    public final RadialProgressView progress;

    @NonNull
    public final CounterView counterProgress;

    @NonNull
    public final FrameLayout frameProgress;

    private CounterBadgeBinding(
            @NonNull RelativeLayout rootView,
            @NonNull RelativeLayout content,
            @NonNull CounterView counterTop,
            @NonNull FrameLayout frameTop,
            @NonNull CounterView counterBottom,
            @NonNull AppCompatImageView icon,
            @NonNull FrameLayout frameIcon,
            @NonNull RadialProgressView progress,
            @NonNull CounterView counterProgress,
            @NonNull FrameLayout frameProgress) {
        this.rootView = rootView;
        this.content = content;
        this.counterTop = counterTop;
        this.frameTop = frameTop;
        this.counterBottom = counterBottom;
        this.icon = icon;
        this.frameIcon = frameIcon;
        this.progress = progress;
        this.counterProgress = counterProgress;
        this.frameProgress = frameProgress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CounterBadgeBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the failure message after the block can name the
        // view that was not found.
        int id;
        missingId:
        {
            // The root is cast before any lookup runs. A root that is not a RelativeLayout
            // therefore fails with ClassCastException rather than with the missing-view message.
            RelativeLayout content = (RelativeLayout) rootView;

            // Lookups run in field order, each counter before its frame. When several views are
            // absent, only the first one in this order is reported.
            id = ResourceIdsOne.counterTop;
            CounterView counterTop = ViewBindings.findChildViewById(rootView, id);
            if (counterTop == null) {
                break missingId;
            }

            id = ResourceIdsOne.counterTopFrame;
            FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
            if (frameTop == null) {
                break missingId;
            }

            id = ResourceIdsOne.counterBottom;
            CounterView counterBottom = ViewBindings.findChildViewById(rootView, id);
            if (counterBottom == null) {
                break missingId;
            }

            id = ResourceIdsOne.counterIcon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIdsOne.counterIconFrame;
            FrameLayout frameIcon = ViewBindings.findChildViewById(rootView, id);
            if (frameIcon == null) {
                break missingId;
            }

            id = ResourceIdsOne.radialProgress;
            RadialProgressView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = ResourceIdsOne.counterProgress;
            CounterView counterProgress = ViewBindings.findChildViewById(rootView, id);
            if (counterProgress == null) {
                break missingId;
            }

            id = ResourceIdsOne.progressFrame;
            FrameLayout frameProgress = ViewBindings.findChildViewById(rootView, id);
            if (frameProgress == null) {
                break missingId;
            }

            // Reached only after all eight lookups return non-null; rootView is passed both as the
            // root and as content.
            return new CounterBadgeBinding((RelativeLayout) rootView, content, counterTop, frameTop, counterBottom, icon, frameIcon, progress, counterProgress, frameProgress);
        }
        // getResourceName converts the int id into its resource name for the message. For example,
        // a missing radial progress view leaves id at the radialProgress id, and the later
        // counterProgress and progressFrame lookups never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
