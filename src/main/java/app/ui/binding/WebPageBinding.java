/*
 * Binds the web_page layout to final fields for a page with a WebView, a title and subtitle, a
 * SmartRefreshLayout, and a loading area with a progress bar. inflate creates the tree and hands
 * the root to bind, which resolves six ids in order. The binding is built only when all six are
 * found; otherwise a NullPointerException names the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class WebPageBinding implements androidx.viewbinding.ViewBinding {
  private final LinearLayout rootView;

  /**
   * Found under R.id.web_loading_layout, a different id from the loading_layout used by the list
   * bindings.
   */
  public final LinearLayout loadingLayout;

  public final ProgressBar progressBar;

  public final SmartRefreshLayout refreshLayout;

  public final TextView subtitleView;

  public final TextView titleView;

  public final WebView webView;

  private WebPageBinding(LinearLayout rootView, LinearLayout loadingLayout,
      ProgressBar progressBar, SmartRefreshLayout refreshLayout,
      TextView subtitleView, TextView titleView, WebView webView) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.refreshLayout = refreshLayout;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.webView = webView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WebPageBinding inflate(LayoutInflater inflater) {
    // Shortcut for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  public static WebPageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation from attaching. The parent, if any, still provides layout
    // params, and addView below attaches only on request.
    View root = inflater.inflate(R.layout.web_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebPageBinding bind(View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break carries the failing id to the throw.
    // Example: if only web_view is missing, the first five lookups succeed and the message names
    // R.id.web_view.
    missingId: {
      id = R.id.web_loading_layout;
      LinearLayout loadingLayout = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebPageBinding((LinearLayout) rootView, loadingLayout, progressBar, refreshLayout,
          subtitleView, titleView, webView);
    }
    // getResourceName converts the id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
