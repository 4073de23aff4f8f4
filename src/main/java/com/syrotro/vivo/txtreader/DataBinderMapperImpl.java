/*
 * Resolves binding objects for this module's layouts: a layout resource id is first mapped to a
 * private constant, and the root view's tag must then match the expected string before a
 * YozotxtLayoutMainBindingImpl is built. Layouts this mapper does not know give null. Two static
 * tables translate the other way, from tag to layout id and from variable id to name, and
 * collectDependencies lists the mappers of the other modules whose layouts must also resolve.
 */
package com.syrotro.vivo.txtreader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_YOZOTXTLAYOUTMAIN = 1;

  /**
   * Keyed by R.layout id and valued by the constants above; it is filled once in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozotxt_layout_main, LAYOUT_YOZOTXTLAYOUTMAIN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    result.add(new com.syrotro.office.base.DataBinderMapperImpl());
    result.add(new com.syrotro.office.home.ui.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.setting.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an absent key, which is why the constants start at 1 and the
    // test is > 0; any layout other than yozotxt_layout_main gives 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked only for layouts this mapper owns, and a tagless view of such a layout
      // throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_YOZOTXTLAYOUTMAIN: {
          // A known layout with any other tag throws IllegalArgumentException instead of returning
          // null.
          if ("layout/yozotxt_layout_main_0".equals(tag)) {
            return new YozotxtLayoutMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozotxt_layout_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup; otherwise only the first view's tag is
    // checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases here, a known layout whose first view is tagged still reaches the null
      // return.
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
    // A null tag and an unknown tag both give 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids with no entry in the table give null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "info");
      sKeys.put(3, "onclick");
      sKeys.put(4, "path");
      sKeys.put(5, "proxy");
      sKeys.put(6, "titlebar");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/yozotxt_layout_main_0", R.layout.yozotxt_layout_main);
    }
  }
}
