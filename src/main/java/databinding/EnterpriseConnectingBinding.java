/*
 * View binding for the enterprise_connecting layout: a LinearLayout root holding a message, three
 * status texts and a retry button. inflate builds the tree and passes it to bind, which resolves
 * the five children one by one and either returns a binding with all of them or throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.sylavio.com.R;

/** Binds the connecting-progress layout. */
public final class EnterpriseConnectingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView verifyStatusText;

  @NonNull
  public final TextView connectStatusText;

  @NonNull
  public final TextView configStatusText;

  @NonNull
  public final Button retryButton;

  private EnterpriseConnectingBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull TextView verifyStatusText, @NonNull TextView connectStatusText, @NonNull TextView configStatusText, @NonNull Button retryButton) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.verifyStatusText = verifyStatusText;
    this.connectStatusText = connectStatusText;
    this.configStatusText = configStatusText;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterpriseConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterpriseConnectingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching gives the root that parent's layout params.
    View root = inflater.inflate(R.layout.enterprise_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterpriseConnectingBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so at the throw it is the ID of the first absent view; views
    // after it are never searched.
    int id;
    // Success leaves this block through the return inside it; a break skips to the error path
    // below it.
    missingId: {
      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.verifyStatusText;
      TextView verifyStatusText = ViewBindings.findChildViewById(rootView, id);
      if (verifyStatusText == null) {
        break missingId;
      }

      id = R.id.connectStatusText;
      TextView connectStatusText = ViewBindings.findChildViewById(rootView, id);
      if (connectStatusText == null) {
        break missingId;
      }

      id = R.id.configStatusText;
      TextView configStatusText = ViewBindings.findChildViewById(rootView, id);
      if (configStatusText == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // If retryButton is absent, the four texts are found, id ends as R.id.retryButton and this
      // line is skipped.
      return new EnterpriseConnectingBinding((LinearLayout) rootView, messageText, verifyStatusText, connectStatusText, configStatusText, retryButton);
    }
    // Resolving the name needs the ID to exist in the app's resources, which holds because every
    // ID here comes from R.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
