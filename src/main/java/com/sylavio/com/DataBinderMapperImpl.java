/*
 * Data binding mapper for this module that holds no layouts of its own and hands binding work to
 * the two mappers returned by collectDependencies. Its name table knows only id 0, and its tag
 * table is empty.
 */
package com.sylavio.com;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * This map is empty, so get returns its default 0 for every layout id, and both getDataBinder
     * overloads return null.
     */
    private static final SparseIntArray emptyLayoutIdMap = new SparseIntArray(0);

    /**
     * Nested holder classes are initialized on first access, so each table is built only when a
     * lookup first needs it.
     */
    private abstract static class BrNameHolder {
        static final SparseArray brNames = new SparseArray(1);

        static {
            brNames.put(0, "_all");
        }
    }

    private abstract static class LayoutIdHolder {
        static final HashMap layoutIds = new HashMap(0);
    }

    @NonNull
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The data binding framework consults these two mappers for layouts this mapper does not
        // know.
        ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chat.uikit.DataBinderMapperImpl());
        return result;
    }

    @Nullable
    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is present; any other id gives null.
        return (String) BrNameHolder.brNames.get(localId);
    }

    @Nullable
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, @NonNull View view,
                                         int layoutId) {
        if (emptyLayoutIdMap.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(@Nullable String tag) {
        // A null tag and a tag missing from the empty table both give 0, meaning no known layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) LayoutIdHolder.layoutIds.get(tag);
        if (tmpVal == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Nullable
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, @NonNull View[] views,
                                         int layoutId) {
        // A null or empty array returns null before views[0] is read, so it cannot cause an index
        // error.
        if (views == null || views.length == 0 || emptyLayoutIdMap.get(layoutId) <= 0
                || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
