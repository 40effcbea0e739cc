/*
 * View binding for the enterprise_code layout: a LinearLayout root with a description, the code
 * input, a tip, connect and skip buttons and a contact-admin text. bind looks up the six children
 * in turn and either returns a binding holding all of them or throws naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.sylavio.com.R;

/** Binds the enterprise-code entry layout. */
public final class EnterpriseCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descText;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView contactAdminText;

  private EnterpriseCodeBinding(@NonNull LinearLayout rootView, @NonNull TextView descText, @NonNull EditText codeInput, @NonNull TextView tipText, @NonNull Button connectButton, @NonNull Button skipButton, @NonNull TextView contactAdminText) {
    this.rootView = rootView;
    this.descText = descText;
    this.codeInput = codeInput;
    this.tipText = tipText;
    this.connectButton = connectButton;
    this.skipButton = skipButton;
    this.contactAdminText = contactAdminText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterpriseCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterpriseCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for layout params; the root is added to it separately when
    // attachToParent is set, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.enterprise_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterpriseCodeBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it still names the view that was missing.
    int id;
    // A lookup that finds nothing breaks out of this block; the code after it runs only on
    // failure, since success returns from inside.
    missingId: {
      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.codeInput;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.connectButton;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.contactAdminText;
      TextView contactAdminText = ViewBindings.findChildViewById(rootView, id);
      if (contactAdminText == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root cast assumes the layout's top element
      // is a LinearLayout.
      return new EnterpriseCodeBinding((LinearLayout) rootView, descText, codeInput, tipText, connectButton, skipButton, contactAdminText);
    }
    // getResourceName gives the full package:type/entry name, for example
    // com.sylavio.com:id/codeInput when the input is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
