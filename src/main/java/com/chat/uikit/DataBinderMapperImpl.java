/*
 * Resolves layout ids to generated bindings for the data binding framework. getDataBinder turns
 * the chat activity layout into an ActChatLayoutBinding after checking the root view's tag, and
 * getLayoutId turns that tag back into the layout id. collectDependencies adds the base adapters
 * mapper so its bindings are looked up as well. A layout id passes through layoutIds to a local
 * constant before the switch, so an unknown id becomes 0 and the call returns null.
 */
package com.chat.uikit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ActChatLayoutBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uikitres.ChatLayoutIds;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTCHATLAYOUT = 1;

  /**
   * Maps resource layout ids to the local LAYOUT_ constants; SparseIntArray.get returns 0 for a
   * missing key, which the callers treat as a layout this mapper does not handle.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(ChatLayoutIds.act_chat_layout, LAYOUT_ACTCHATLAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose view has no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTCHATLAYOUT: {
          // Only this single tag is accepted for the layout; any other tag throws
          // IllegalArgumentException.
          if ("layout/act_chat_layout_0".equals(tag)) {
            return new ActChatLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_chat_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known id this method throws when the first view has no
      // tag and otherwise returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same missing-id value used by layoutIds.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private abstract static class InnerBrLookup {
    /**
     * Only id 0 is mapped, to "_all", so convertBrIdToString returns null for any other id.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private abstract static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/act_chat_layout_0", ChatLayoutIds.act_chat_layout);
    }
  }
}
