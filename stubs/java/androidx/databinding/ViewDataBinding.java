package androidx.databinding;

import android.view.View;

/**
 * Plain compile-level stand-in for the data-binding runtime's binding base (served only by
 * Google's repository, not Maven Central): only the constructor the project's bindings call.
 */
public abstract class ViewDataBinding {
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }
}
