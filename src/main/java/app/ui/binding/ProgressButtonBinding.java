/*
 * Binds a layout whose LinearLayout root holds a FrameLayout container, a RadialProgressView and a
 * MaterialButton, exposing each as a field. Inflation and binding follow one path: inflate,
 * optionally add to a parent, then bind. bind looks the three children up by id and throws a
 * NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.chat.base.ui.components.RadialProgressView;
import com.google.android.material.button.MaterialButton;

public final class ProgressButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final RadialProgressView progress;

    @NonNull
    public final MaterialButton actionButton;

    private ProgressButtonBinding(@NonNull LinearLayout root, @NonNull FrameLayout container,
            @NonNull RadialProgressView progress, @NonNull MaterialButton actionButton) {
        this.root = root;
        this.container = container;
        this.progress = progress;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so layout params can be resolved, but the view is attached only by
        // the explicit addView below, which requires parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.progressButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressButtonBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        // The order is container, progress, button. With the container present but no progress
        // view, the break leaves id at ViewIds.progress and that name is reported.
        missingId: {
            id = ViewIds.buttonContainer;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ViewIds.progress;
            RadialProgressView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = ViewIds.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed; the children may sit at
            // any depth below it, because each lookup searches through the root's descendants.
            return new ProgressButtonBinding((LinearLayout) rootView, container, progress, actionButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
