/*
 * Binds a layout made of a recycler list, an edit text and a footer LinearLayout. inflate inflates
 * the layout and calls bind, which finds the three required children in order. bind either builds
 * the binding or throws, naming the first child that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

public final class RecyclerEditBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final AppCompatEditText input;

    /**
     * Resolved from the inputFooter id.
     */
    @NonNull
    public final LinearLayout footer;

    private RecyclerEditBinding(
            @NonNull LinearLayout rootView,
            @NonNull RecyclerView list,
            @NonNull AppCompatEditText input,
            @NonNull LinearLayout footer) {
        this.rootView = rootView;
        this.list = list;
        this.input = input;
        this.footer = footer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflation with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerEditBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false leaves attaching to the addView call below, which needs a non-null parent.
        View root = inflater.inflate(ResourceIdsTwo.recyclerEdit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerEditBinding bind(@NonNull View rootView) {
        // Holds the id being searched, so the message after the block names the missing view. For
        // example, if list is found and input is absent, the message gives the input id's name.
        int id;
        missingId:
        {
            id = ResourceIdsOne.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIdsOne.input;
            AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = ResourceIdsOne.inputFooter;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws.
            return new RecyclerEditBinding((LinearLayout) rootView, list, input, footer);
        }
        // getResourceName turns the failing id into its full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
