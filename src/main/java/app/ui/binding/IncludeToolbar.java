package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Binding of the chat panel's included toolbar; no caller names its views. */
public final class IncludeToolbar implements ViewBinding {
  @NonNull
  private final View rootView;

  public IncludeToolbar(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
