/*
 * Binds a tab bar layout made of three LinearLayout tabs and three image views. inflate and bind
 * produce one final object holding all six, plus the root. bind looks up an icon and then a tab
 * for first, second and third. At the first null result it throws with that view's resource name,
 * so callers never receive a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class IconTabBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView iconFirst;

    @NonNull
    public final LinearLayout tabFirst;

    @NonNull
    public final AppCompatImageView iconSecond;

    @NonNull
    public final LinearLayout tabSecond;

    @NonNull
    public final AppCompatImageView iconThird;

    @NonNull
    public final LinearLayout tabThird;

    /**
     * Private, so bind is the only way to build an instance, and each argument it receives has
     * already passed a null check.
     */
    private IconTabBarBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView iconFirst,
            @NonNull LinearLayout tabFirst,
            @NonNull AppCompatImageView iconSecond,
            @NonNull LinearLayout tabSecond,
            @NonNull AppCompatImageView iconThird,
            @NonNull LinearLayout tabThird) {
        this.rootView = rootView;
        this.iconFirst = iconFirst;
        this.tabFirst = tabFirst;
        this.iconSecond = iconSecond;
        this.tabSecond = tabSecond;
        this.iconThird = iconThird;
        this.tabThird = tabThird;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IconTabBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout attributes are not resolved against any
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IconTabBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only for layout params. Attaching happens below and requires parent to
        // be non-null.
        View root = inflater.inflate(ResourceIdsTwo.iconTabBar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IconTabBarBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it holds the missing view's id. For example, if
        // iconSecond is absent, the message names it and tabSecond through tabThird are never
        // looked up.
        int id;
        missingId:
        {
            id = ResourceIdsOne.iconFirst;
            AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = ResourceIdsOne.tabFirst;
            LinearLayout tabFirst = ViewBindings.findChildViewById(rootView, id);
            if (tabFirst == null) {
                break missingId;
            }

            id = ResourceIdsOne.iconSecond;
            AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            id = ResourceIdsOne.tabSecond;
            LinearLayout tabSecond = ViewBindings.findChildViewById(rootView, id);
            if (tabSecond == null) {
                break missingId;
            }

            id = ResourceIdsOne.iconThird;
            AppCompatImageView iconThird = ViewBindings.findChildViewById(rootView, id);
            if (iconThird == null) {
                break missingId;
            }

            id = ResourceIdsOne.tabThird;
            LinearLayout tabThird = ViewBindings.findChildViewById(rootView, id);
            if (tabThird == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new IconTabBarBinding((LinearLayout) rootView, iconFirst, tabFirst, iconSecond, tabSecond, iconThird, tabThird);
        }
        // Converts the numeric id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
