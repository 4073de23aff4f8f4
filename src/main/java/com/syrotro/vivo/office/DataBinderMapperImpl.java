/*
 * Maps this module's six layouts to their generated binding classes for the data-binding runtime.
 * A layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a small local
 * code, then the view's tag string is checked before the matching binding class is built.
 * getLayoutId goes the other way, from tag to resource id, and convertBrIdToString maps BR ids to
 * names. collectDependencies returns the mappers of eight other modules for the runtime to consult
 * as well.
 */
package com.syrotro.vivo.office;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.office.databinding.ActivityDemoCheckBindingImpl;
import com.syrotro.vivo.office.databinding.ActivityDemoLottieBindingImpl;
import com.syrotro.vivo.office.databinding.ActivityMainBindingImpl;
import com.syrotro.vivo.office.databinding.YozoOfficeSsCardViewLayoutBindingImpl;
import com.syrotro.vivo.office.databinding.YozoUiDialogCardViewHelpBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiWpPgPicLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for an unknown key, which is why the local codes start at 1 and
   * the callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  private static final int LAYOUT_ACTIVITYDEMOCHECK = 1;

  private static final int LAYOUT_ACTIVITYDEMOLOTTIE = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_YOZOOFFICESSCARDVIEWLAYOUT = 4;

  private static final int LAYOUT_YOZOUIDIALOGCARDVIEWHELP = 5;

  private static final int LAYOUT_YOZOUIWPPGPICLAYOUT = 6;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.activity_demo_check, LAYOUT_ACTIVITYDEMOCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.activity_demo_lottie, LAYOUT_ACTIVITYDEMOLOTTIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.yozo_office_ss_card_view_layout, LAYOUT_YOZOOFFICESSCARDVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.yozo_ui_dialog_card_view_help, LAYOUT_YOZOUIDIALOGCARDVIEWHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syrotro.vivo.office.R.layout.yozo_ui_wp_pg_pic_layout, LAYOUT_YOZOUIWPPGPICLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id from another module is not in the table, yields 0, skips the switch and
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must be the layout name with the layout/ prefix and _0 suffix; a missing tag
      // throws RuntimeException and any other tag throws IllegalArgumentException rather than
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDEMOCHECK: {
          if ("layout/activity_demo_check_0".equals(tag)) {
            return new ActivityDemoCheckBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_demo_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEMOLOTTIE: {
          if ("layout/activity_demo_lottie_0".equals(tag)) {
            return new ActivityDemoLottieBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_demo_lottie is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOOFFICESSCARDVIEWLAYOUT: {
          if ("layout/yozo_office_ss_card_view_layout_0".equals(tag)) {
            return new YozoOfficeSsCardViewLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_office_ss_card_view_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGCARDVIEWHELP: {
          if ("layout/yozo_ui_dialog_card_view_help_0".equals(tag)) {
            return new YozoUiDialogCardViewHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_card_view_help is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIWPPGPICLAYOUT: {
          if ("layout/yozo_ui_wp_pg_pic_layout_0".equals(tag)) {
            return new YozoUiWpPgPicLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_wp_pg_pic_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked; an untagged one throws, but even a known layout with a
    // tagged first view falls through to null since no layout has a case here.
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
    // A null tag and an unknown tag both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 8.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 8 matches the eight mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    result.add(new com.syrotro.office.base.DataBinderMapperImpl());
    result.add(new com.syrotro.office.home.ui.DataBinderMapperImpl());
    result.add(new com.syrotro.office_prints.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.pdf.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.setting.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.txtreader.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class, so its table is filled only when convertBrIdToString first touches it;
   * the entries mirror the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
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

  /**
   * Each key is the exact tag string that getDataBinder accepts for a layout, mapped to that
   * layout's resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_demo_check_0", com.syrotro.vivo.office.R.layout.activity_demo_check);
      sKeys.put("layout/activity_demo_lottie_0", com.syrotro.vivo.office.R.layout.activity_demo_lottie);
      sKeys.put("layout/activity_main_0", com.syrotro.vivo.office.R.layout.activity_main);
      sKeys.put("layout/yozo_office_ss_card_view_layout_0", com.syrotro.vivo.office.R.layout.yozo_office_ss_card_view_layout);
      sKeys.put("layout/yozo_ui_dialog_card_view_help_0", com.syrotro.vivo.office.R.layout.yozo_ui_dialog_card_view_help);
      sKeys.put("layout/yozo_ui_wp_pg_pic_layout_0", com.syrotro.vivo.office.R.layout.yozo_ui_wp_pg_pic_layout);
    }
  }
}
