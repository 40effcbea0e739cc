package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Data binding of act_chat_layout (tag "layout/act_chat_layout_0"); no caller names its views. */
public class ActChatLayoutBinding extends ViewDataBinding {
  public ActChatLayoutBinding(DataBindingComponent component, @NonNull View root) {
    super(component, root, 0);
  }
}
