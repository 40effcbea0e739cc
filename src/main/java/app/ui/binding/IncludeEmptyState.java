package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** Binding of the chat panel's included empty state; no caller names its views. */
public final class IncludeEmptyState implements ViewBinding {
  @NonNull
  private final View rootView;

  public IncludeEmptyState(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
