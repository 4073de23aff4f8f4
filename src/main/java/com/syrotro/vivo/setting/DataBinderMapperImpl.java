/*
 * Maps this module's layout resources to their generated binding classes for the data-binding
 * framework. A layout resource id is first turned into a small local id through a lookup table.
 * The root view's tag is then checked against the expected tag string before the matching binding
 * is constructed. Two nested tables answer the reverse lookups: tag string to layout id, and
 * variable id to variable name. Layouts from other modules are left to the mappers returned by
 * collectDependencies.
 */
package com.syrotro.vivo.setting;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.vivo.setting.databinding.VivoSettingAboutDialogFragmentBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingAboutFragmentPageBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingContainerActivityBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingDialogAboutBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingDialogFragmentBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingFragmentPageBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewNormalBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewNormalVivoPadBindingImpl;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewVivoPadPageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means the
   * layout is not one of this module's.
   */
  private static final int LAYOUT_VIVOSETTINGABOUTDIALOGFRAGMENT = 1;

  private static final int LAYOUT_VIVOSETTINGABOUTFRAGMENTPAGE = 2;

  private static final int LAYOUT_VIVOSETTINGCONTAINERACTIVITY = 3;

  private static final int LAYOUT_VIVOSETTINGDIALOGABOUT = 4;

  private static final int LAYOUT_VIVOSETTINGDIALOGFRAGMENT = 5;

  private static final int LAYOUT_VIVOSETTINGFRAGMENTPAGE = 6;

  private static final int LAYOUT_VIVOSETTINGWEBVIEWNORMAL = 7;

  private static final int LAYOUT_VIVOSETTINGWEBVIEWNORMALVIVOPAD = 8;

  private static final int LAYOUT_VIVOSETTINGWEBVIEWVIVOPADPAGE = 9;

  /**
   * Sized for the nine layouts registered in the static block; keys are resource ids and values
   * are the local ids above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_about_dialog_fragment, LAYOUT_VIVOSETTINGABOUTDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_about_fragment_page, LAYOUT_VIVOSETTINGABOUTFRAGMENTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_container_activity, LAYOUT_VIVOSETTINGCONTAINERACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_dialog_about, LAYOUT_VIVOSETTINGDIALOGABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_dialog_fragment, LAYOUT_VIVOSETTINGDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_fragment_page, LAYOUT_VIVOSETTINGFRAGMENTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_webview_normal, LAYOUT_VIVOSETTINGWEBVIEWNORMAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_webview_normal_vivo_pad, LAYOUT_VIVOSETTINGWEBVIEWNORMALVIVOPAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vivo_setting_webview_vivo_pad_page, LAYOUT_VIVOSETTINGWEBVIEWVIVOPADPAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.vivo_setting_dialog_about maps to 4, so the root tag must equal
    // "layout/vivo_setting_dialog_about_0" and a VivoSettingDialogAboutBindingImpl is returned. An
    // id from another module maps to 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // For a known layout, a missing tag throws instead of returning null, and so does a tag that
      // names a different layout in the switch below.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_VIVOSETTINGABOUTDIALOGFRAGMENT: {
          if ("layout/vivo_setting_about_dialog_fragment_0".equals(tag)) {
            return new VivoSettingAboutDialogFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_about_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGABOUTFRAGMENTPAGE: {
          if ("layout/vivo_setting_about_fragment_page_0".equals(tag)) {
            return new VivoSettingAboutFragmentPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_about_fragment_page is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGCONTAINERACTIVITY: {
          if ("layout/vivo_setting_container_activity_0".equals(tag)) {
            return new VivoSettingContainerActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_container_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGDIALOGABOUT: {
          if ("layout/vivo_setting_dialog_about_0".equals(tag)) {
            return new VivoSettingDialogAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_dialog_about is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGDIALOGFRAGMENT: {
          if ("layout/vivo_setting_dialog_fragment_0".equals(tag)) {
            return new VivoSettingDialogFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGFRAGMENTPAGE: {
          if ("layout/vivo_setting_fragment_page_0".equals(tag)) {
            return new VivoSettingFragmentPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_fragment_page is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGWEBVIEWNORMAL: {
          if ("layout/vivo_setting_webview_normal_0".equals(tag)) {
            return new VivoSettingWebviewNormalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_webview_normal is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGWEBVIEWNORMALVIVOPAD: {
          if ("layout/vivo_setting_webview_normal_vivo_pad_0".equals(tag)) {
            return new VivoSettingWebviewNormalVivoPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_webview_normal_vivo_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_VIVOSETTINGWEBVIEWVIVOPADPAGE: {
          if ("layout/vivo_setting_webview_vivo_pad_page_0".equals(tag)) {
            return new VivoSettingWebviewVivoPadPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vivo_setting_webview_vivo_pad_page is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are not registered in the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked, and a missing tag throws; every
    // path that does not throw ends in null, so this mapper builds no binding from several root
    // views.
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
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
    // Inverse of the switch above: a tag such as "layout/vivo_setting_fragment_page_0" gives
    // R.layout.vivo_setting_fragment_page, while a null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids without an entry, so only ids 0 and 1 resolve to names
    // here.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added, so lookups for those modules' layouts and
    // variables can be served by their own mappers.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    result.add(new com.syrotro.office.base.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds variable names keyed by id; as a nested static class it is initialized only on first
   * use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "onclick");
    }
  }

  /**
   * Tag-to-layout table used by getLayoutId; it is loaded through class initialization the first
   * time that method touches it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/vivo_setting_about_dialog_fragment_0", R.layout.vivo_setting_about_dialog_fragment);
      sKeys.put("layout/vivo_setting_about_fragment_page_0", R.layout.vivo_setting_about_fragment_page);
      sKeys.put("layout/vivo_setting_container_activity_0", R.layout.vivo_setting_container_activity);
      sKeys.put("layout/vivo_setting_dialog_about_0", R.layout.vivo_setting_dialog_about);
      sKeys.put("layout/vivo_setting_dialog_fragment_0", R.layout.vivo_setting_dialog_fragment);
      sKeys.put("layout/vivo_setting_fragment_page_0", R.layout.vivo_setting_fragment_page);
      sKeys.put("layout/vivo_setting_webview_normal_0", R.layout.vivo_setting_webview_normal);
      sKeys.put("layout/vivo_setting_webview_normal_vivo_pad_0", R.layout.vivo_setting_webview_normal_vivo_pad);
      sKeys.put("layout/vivo_setting_webview_vivo_pad_page_0", R.layout.vivo_setting_webview_vivo_pad_page);
    }
  }
}
