package androidx.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Plain stand-in for the data-binding runtime's binding base (served only by Google's repository,
 * not Maven Central): keeps the root view its binding was made for; the project's bindings bind no
 * variables.
 */
public abstract class ViewDataBinding implements ViewBinding {
    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
