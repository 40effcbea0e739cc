package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Plain compile-level stand-in for the data-binding runtime's mapper (not on Maven Central): maps
 * a layout id to its binding, a BR id to its name; the members the project's mappers override.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** Mappers of other modules this one defers to. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
