/*
 * Wraps an already inflated profile detail layout in typed view references. There is no inflate
 * method, so callers inflate the layout themselves and pass its root to bind. bind resolves ten
 * required children in sequence and throws with the resource name of the first one it cannot find.
 * It then uses the root LinearLayout for both rootView and rowThird.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;

import app.resources.ResourceIdsOne;

public final class ProfileDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final AppCompatImageView cover;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final FrameLayout frameTop;

    @NonNull
    public final FrameLayout frameBottom;

    /**
     * Declared as a plain View, so any view type under the divider id is accepted.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final TextView textFirst;

    @NonNull
    public final TextView textSecond;

    @NonNull
    public final LinearLayout rowSecond;

    @NonNull
    public final TextView textThird;

    /**
     * Same object as rootView and as the result of getRoot, so changing rowThird changes the whole
     * layout; for example, hiding rowThird hides the root.
     */
    @NonNull
    public final LinearLayout rowThird;

    /**
     * Private; bind passes the root as both the first and the last argument.
     */
    private ProfileDetailBinding(
            @NonNull LinearLayout rootView,
            @NonNull AvatarView avatar,
            @NonNull AppCompatImageView cover,
            @NonNull LinearLayout header,
            @NonNull FrameLayout frameTop,
            @NonNull FrameLayout frameBottom,
            @NonNull View divider,
            @NonNull TextView textFirst,
            @NonNull TextView textSecond,
            @NonNull LinearLayout rowSecond,
            @NonNull TextView textThird,
            @NonNull LinearLayout rowThird) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.cover = cover;
        this.header = header;
        this.frameTop = frameTop;
        this.frameBottom = frameBottom;
        this.divider = divider;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.rowSecond = rowSecond;
        this.textThird = textThird;
        this.rowThird = rowThird;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileDetailBinding bind(@NonNull View rootView) {
        // id carries the id being searched, so after a break it identifies the first absent view.
        int id;
        missingId:
        {
            // The ten lookups run in this order. If textFirst and textSecond are both absent,
            // textFirst is reported and textSecond is never searched.
            id = ResourceIdsOne.avatar;
            AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = ResourceIdsOne.cover;
            AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = ResourceIdsOne.header;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = ResourceIdsOne.frameTop;
            FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
            if (frameTop == null) {
                break missingId;
            }

            id = ResourceIdsOne.frameBottom;
            FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
            if (frameBottom == null) {
                break missingId;
            }

            id = ResourceIdsOne.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIdsOne.textFirst;
            TextView textFirst = ViewBindings.findChildViewById(rootView, id);
            if (textFirst == null) {
                break missingId;
            }

            id = ResourceIdsOne.textSecond;
            TextView textSecond = ViewBindings.findChildViewById(rootView, id);
            if (textSecond == null) {
                break missingId;
            }

            id = ResourceIdsOne.rowSecond;
            LinearLayout rowSecond = ViewBindings.findChildViewById(rootView, id);
            if (rowSecond == null) {
                break missingId;
            }

            id = ResourceIdsOne.textThird;
            TextView textThird = ViewBindings.findChildViewById(rootView, id);
            if (textThird == null) {
                break missingId;
            }

            // The root layout itself serves as rowThird.
            LinearLayout rowThird = (LinearLayout) rootView;

            // The root cast sits after every lookup. A root that is not a LinearLayout therefore
            // fails only once all ten children have been found; if a child is missing, the
            // missing-view error comes first.
            return new ProfileDetailBinding(rowThird, avatar, cover, header, frameTop, frameBottom, divider, textFirst, textSecond, rowSecond, textThird, rowThird);
        }
        // getResourceName turns the id into its full resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
