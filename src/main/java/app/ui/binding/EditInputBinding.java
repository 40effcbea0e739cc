/*
 * Binds the edit input layout to a container and an edit text. inflate inflates the layout and
 * calls bind, which finds both required children under the root and throws, naming the first one
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class EditInputBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatEditText input;

    private EditInputBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout container,
            @NonNull AppCompatEditText input) {
        this.rootView = rootView;
        this.container = container;
        this.input = input;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditInputBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditInputBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching. attachToParent true requires a non-null
        // parent for the addView call.
        View root = inflater.inflate(ResourceIdsTwo.editInput, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditInputBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // container is resolved by id among the root's children, not taken from the root
            // itself.
            id = ResourceIdsOne.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ResourceIdsOne.textInput;
            AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            // Reached only when both lookups succeed; the root must itself be a LinearLayout for
            // this cast.
            return new EditInputBinding((LinearLayout) rootView, container, input);
        }
        // The message carries the full resource name of whichever id failed. For example, if
        // container exists but the text input does not, it names textInput.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
