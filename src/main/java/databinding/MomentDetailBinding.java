/*
 * View binding for the moment_detail layout: a FrameLayout root over a RecyclerView, a ProgressBar
 * and an error TextView. bind looks up all three before checking any, then either throws or wraps
 * them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.sylavio.com.R;

/** Binds the moment-detail layout: the post list, its progress bar and the error text. */
public final class MomentDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView errorView;

  private MomentDetailBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull ProgressBar progressBar, @NonNull TextView errorView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.errorView = errorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MomentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MomentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching; when attachToParent is true, parent must be non-null for the
    // addView call.
    View root = inflater.inflate(R.layout.moment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MomentDetailBinding bind(@NonNull View rootView) {
    // All three lookups run even when an earlier one finds nothing, unlike the bindings above that
    // stop at the first missing ID.
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
    TextView errorView = ViewBindings.findChildViewById(rootView, R.id.errorView);
    if (recyclerView == null || progressBar == null || errorView == null) {
      // The message names the layout but not which of the three views is missing, so finding it
      // means checking each ID in the XML.
      throw new NullPointerException("Missing required view in moment_detail");
    }
    // The root cast expects a FrameLayout; the three children can be at any depth beneath it.
    return new MomentDetailBinding((FrameLayout) rootView, recyclerView, progressBar, errorView);
  }
}
