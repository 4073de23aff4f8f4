/*
 * The binding library asks this mapper for a binding by layout resource id. It builds one only for
 * yozo_ui_pdf_pic_layout, and only when the root carries the expected tag. Any other id gives
 * null, so the dependent mappers listed in collectDependencies can answer instead. getLayoutId and
 * convertBrIdToString map tag strings and variable ids back to resource ids and names.
 */
package com.syrotro.vivo.pdf;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.pdf.databinding.YozoUiPdfPicLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the PDF module's data-binding layouts to their binding classes. Local ids start at 1,
 * since SparseIntArray.get returns 0 for a layout that is not this module's.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_YOZOUIPDFPICLAYOUT = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_pdf_pic_layout, LAYOUT_YOZOUIPDFPICLAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the library's base-adapters mapper, so its bindings are found alongside this module's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not in the table gives 0, which fails the > 0 test and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        // A view from one of this module's layouts that has no tag cannot be matched to a layout
        // variant, so this throws rather than returning null.
        throw new RuntimeException("view must have a tag");
      }
      if (localizedLayoutId == LAYOUT_YOZOUIPDFPICLAYOUT) {
        // The tag names the layout and its variant; _0 is the only variant listed. A view carrying
        // any other tag throws below.
        if ("layout/yozo_ui_pdf_pic_layout_0".equals(tag)) {
          return new YozoUiPdfPicLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for yozo_ui_pdf_pic_layout is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts with several roots are not handled here, so this returns null for every id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The reverse of the tag check: "layout/yozo_ui_pdf_pic_layout_0" gives that layout's resource
    // id, and any other tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives "_all" for 0 and null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 maps to "_all"; this table lists no other variable names.
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/yozo_ui_pdf_pic_layout_0", R.layout.yozo_ui_pdf_pic_layout);
    }
  }
}
