/*
 * Turns an inflated view of one of two layouts into its binding class. The layout resource id maps
 * to a small local number, the view's tag is checked against the expected layout name, and the
 * matching Impl is built. Tags map back to layout ids, and binding variable ids map to names,
 * through lookup tables filled in static blocks. A layout it does not know yields null, and
 * collectDependencies lists the mappers of the modules it builds on.
 */
package com.syrotro.office.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.base.databinding.YozoOfficeSsFormulabarLayoutPhoneBindingImpl;
import com.syrotro.office.base.databinding.YozoUiDialogReplaceCellValueBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The office base module's binder mapper: its two layouts (the phone's formula bar and the replace
 * cell value dialog) map to their bindings; layouts and ids of the modules below it are resolved
 * through them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not this module's.
   */
  private static final int LAYOUT_YOZOOFFICESSFORMULABARLAYOUTPHONE = 1;

  private static final int LAYOUT_YOZOUIDIALOGREPLACECELLVALUE = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_office_ss_formulabar_layout_phone, LAYOUT_YOZOOFFICESSFORMULABARLAYOUTPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_replace_cell_value, LAYOUT_YOZOUIDIALOGREPLACECELLVALUE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, the formula bar layout id gives 1, while any other module's layout id gives 0
    // and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only a view inflated from the processed layout carries a "layout/..._0" root tag, so a
      // missing tag is an error rather than a miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_YOZOOFFICESSFORMULABARLAYOUTPHONE: {
          // A tag that names another layout throws, instead of returning a binding built over the
          // wrong views.
          if("layout/yozo_office_ss_formulabar_layout_phone_0".equals(tag)) {
            return new YozoOfficeSsFormulabarLayoutPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_office_ss_formulabar_layout_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGREPLACECELLVALUE: {
          if("layout/yozo_ui_dialog_replace_cell_value_0".equals(tag)) {
            return new YozoUiDialogReplaceCellValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_replace_cell_value is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No multi-root binding exists in this module, so this overload only checks the first view's
    // tag and otherwise returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same "not this module's" value that getDataBinder uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 8.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      // Id 0, "_all", is the id data binding uses to mean that every variable changed; the other
      // names follow in alphabetical order.
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "info");
      sKeys.put(3, "onclick");
      sKeys.put(4, "path");
      sKeys.put(5, "proxy");
      sKeys.put(6, "radioChoose");
      sKeys.put(7, "titlebar");
      sKeys.put(8, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // The keys are the same tag strings that getDataBinder checks, so a tag found here also
      // passes that check.
      sKeys.put("layout/yozo_office_ss_formulabar_layout_phone_0", R.layout.yozo_office_ss_formulabar_layout_phone);
      sKeys.put("layout/yozo_ui_dialog_replace_cell_value_0", R.layout.yozo_ui_dialog_replace_cell_value);
    }
  }
}
