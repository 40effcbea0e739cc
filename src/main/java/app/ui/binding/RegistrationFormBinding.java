/*
 * Gives typed access to the views of a registration form: a root LinearLayout containing a form
 * container, a title, EditTexts for name, email, phone, address and password, labels for name and
 * password, rows for address and password, an avatar image, an error text, a GridLayout of fields,
 * a footer text and a submit button. The inflate overloads build the layout and hand its root to
 * bind. bind resolves sixteen children by id in a set order and returns a binding only when every
 * one exists. Once built, the instance only holds references, and reading input or showing errors
 * is left to callers.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public final class RegistrationFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final EditText emailEdit;

    @NonNull
    public final EditText addressEdit;

    @NonNull
    public final GridLayout fieldGrid;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final LinearLayout addressRow;

    @NonNull
    public final LinearLayout passwordRow;

    @NonNull
    public final LinearLayout formContainer;

    @NonNull
    public final ImageView avatarView;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final TextView nameLabel;

    @NonNull
    public final EditText passwordEdit;

    @NonNull
    public final TextView passwordLabel;

    @NonNull
    public final EditText phoneEdit;

    @NonNull
    public final TextView titleText;

    /**
     * The constructor takes seventeen views, the root plus the sixteen found in bind, in lookup
     * order. Five EditTexts and five TextViews share types, so a reordering of arguments would
     * still compile while attaching, say, the email field to nameEdit.
     */
    private RegistrationFormBinding(@NonNull LinearLayout root, @NonNull LinearLayout formContainer,
            @NonNull TextView titleText, @NonNull EditText nameEdit,
            @NonNull EditText emailEdit, @NonNull EditText phoneEdit,
            @NonNull TextView nameLabel, @NonNull ImageView avatarView,
            @NonNull LinearLayout addressRow, @NonNull EditText addressEdit,
            @NonNull LinearLayout passwordRow, @NonNull TextView passwordLabel,
            @NonNull EditText passwordEdit, @NonNull TextView errorText,
            @NonNull GridLayout fieldGrid, @NonNull TextView footerText,
            @NonNull Button submitButton) {
        this.root = root;
        this.emailEdit = emailEdit;
        this.addressEdit = addressEdit;
        this.fieldGrid = fieldGrid;
        this.footerText = footerText;
        this.addressRow = addressRow;
        this.passwordRow = passwordRow;
        this.formContainer = formContainer;
        this.avatarView = avatarView;
        this.errorText = errorText;
        this.submitButton = submitButton;
        this.nameEdit = nameEdit;
        this.nameLabel = nameLabel;
        this.passwordEdit = passwordEdit;
        this.passwordLabel = passwordLabel;
        this.phoneEdit = phoneEdit;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater) {
        // The single-argument overload inflates with no parent and does not attach, so layout
        // params from the root's layout_ attributes are not applied until the caller adds the
        // view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the call returns the form's own root; when attachToParent is
        // true the view is added next with addView, which requires a non-null parent.
        View root = inflater.inflate(LayoutIds.registrationForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegistrationFormBinding bind(@NonNull View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        // Each step sets id before its lookup and breaks out on null, so the exception names the
        // first missing view in lookup order. For example, with an addressRow but no addressEdit,
        // control leaves at the addressEdit check with id equal to ViewIds.addressEdit.
        missingId: {
            id = ViewIds.formContainer;
            LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
            if (formContainer == null) {
                break missingId;
            }

            id = ViewIds.formTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.nameEdit;
            EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
            if (nameEdit == null) {
                break missingId;
            }

            id = ViewIds.emailEdit;
            EditText emailEdit = ViewBindings.findChildViewById(rootView, id);
            if (emailEdit == null) {
                break missingId;
            }

            id = ViewIds.phoneEdit;
            EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
            if (phoneEdit == null) {
                break missingId;
            }

            id = ViewIds.nameLabel;
            TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
            if (nameLabel == null) {
                break missingId;
            }

            id = ViewIds.avatarView;
            ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
            if (avatarView == null) {
                break missingId;
            }

            id = ViewIds.addressRow;
            LinearLayout addressRow = ViewBindings.findChildViewById(rootView, id);
            if (addressRow == null) {
                break missingId;
            }

            id = ViewIds.addressEdit;
            EditText addressEdit = ViewBindings.findChildViewById(rootView, id);
            if (addressEdit == null) {
                break missingId;
            }

            id = ViewIds.passwordRow;
            LinearLayout passwordRow = ViewBindings.findChildViewById(rootView, id);
            if (passwordRow == null) {
                break missingId;
            }

            id = ViewIds.passwordLabel;
            TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
            if (passwordLabel == null) {
                break missingId;
            }

            id = ViewIds.passwordEdit;
            EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
            if (passwordEdit == null) {
                break missingId;
            }

            id = ViewIds.errorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = ViewIds.fieldGrid;
            GridLayout fieldGrid = ViewBindings.findChildViewById(rootView, id);
            if (fieldGrid == null) {
                break missingId;
            }

            id = ViewIds.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The submit button is found under ViewIds.actionView, and SearchResultBinding
            // resolves that same id to a FrameLayout in its own layout; this works because each
            // lookup is scoped to its rootView. Here, a view with that id that is not a Button
            // fails the assignment with ClassCastException instead of taking the missing-view
            // path.
            id = ViewIds.actionView;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // The root cast assumes the layout's root is a LinearLayout. The lookups above search
            // only below the root, so the root itself is never matched or checked by them.
            return new RegistrationFormBinding((LinearLayout) rootView, formContainer, titleText, nameEdit,
                    emailEdit, phoneEdit, nameLabel, avatarView, addressRow, addressEdit, passwordRow,
                    passwordLabel, passwordEdit, errorText, fieldGrid, footerText, submitButton);
        }
        // The name comes from the view's Resources and is joined onto the fixed message with
        // concat, giving one message that names the single missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
