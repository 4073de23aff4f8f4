/*
 * Turns inflated root views into typed binding objects for this package's layouts, and maps layout
 * tags to resource ids. INTERNAL_LAYOUT_ID_LOOKUP first turns a layout resource id into a small
 * local number. A switch in getDataBinder uses that number to pick a binding class, after checking
 * the root view's tag string. getLayoutId goes the other way, from tag string to resource id,
 * through InnerLayoutIdLookup. The local constants, both tables and the switch must stay in step,
 * and collectDependencies supplies four further mappers.
 */
package com.syrotro.office.home.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office.home.ui.databinding.CommonFileInfoBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogOpenInOtherAppBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiOpenFailedDialogBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogShareBindingImpl;
import com.syrotro.office.home.ui.databinding.DeskSaveBindingImpl;
import com.syrotro.office.home.ui.databinding.ExportPictureMenuBindingImpl;
import com.syrotro.office.home.ui.databinding.ExportPictureTitlebarBindingImpl;
import com.syrotro.office.home.ui.databinding.FileInfoBindingImpl;
import com.syrotro.office.home.ui.databinding.PassWordSetBindingImpl;
import com.syrotro.office.home.ui.databinding.PictureBindingImpl;
import com.syrotro.office.home.ui.databinding.SaveFileBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogAbout2BindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogDocSaveSettingBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogDownloadFontFailedBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogExitFitScreenBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreCountWordBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabFileBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabLookoverBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabPlayBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabRevisionBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabSettingBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogPrintRemindBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogSettingBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiDialogWebviewNormalBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiPhoneMoreDialogBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiVdialogDocSaveSettingLayoutBindingImpl;
import com.syrotro.office.home.ui.databinding.YozoUiWpPgPicLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loading the class runs the static block that fills INTERNAL_LAYOUT_ID_LOOKUP. The two nested
 * lookup tables are built only when first read, because a nested class is initialized on its first
 * use.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout this mapper does not handle. Each value must be unique and
   * must have its own case in the switch.
   */
  private static final int LAYOUT_EXPORTPICTUREMENU = 1;

  private static final int LAYOUT_EXPORTPICTURETITLEBAR = 2;

  private static final int LAYOUT_YOZOUICOMMONFILEINFO = 3;

  private static final int LAYOUT_YOZOUIDESKDIALOGFILEINFO = 4;

  private static final int LAYOUT_YOZOUIDESKSELECTSAVEPATHDLAYOUT = 5;

  private static final int LAYOUT_YOZOUIDIALOGABOUT2 = 6;

  private static final int LAYOUT_YOZOUIDIALOGDOCSAVESETTING = 7;

  private static final int LAYOUT_YOZOUIDIALOGDOWNLOADFONTFAILED = 8;

  private static final int LAYOUT_YOZOUIDIALOGEXITFITSCREEN = 9;

  private static final int LAYOUT_YOZOUIDIALOGMORECOUNTWORD = 10;

  private static final int LAYOUT_YOZOUIDIALOGMORETABFILE = 11;

  private static final int LAYOUT_YOZOUIDIALOGMORETABLOOKOVER = 12;

  private static final int LAYOUT_YOZOUIDIALOGMORETABPLAY = 13;

  private static final int LAYOUT_YOZOUIDIALOGMORETABREVISION = 14;

  private static final int LAYOUT_YOZOUIDIALOGMORETABSETTING = 15;

  private static final int LAYOUT_YOZOUIDIALOGPRINTREMIND = 16;

  private static final int LAYOUT_YOZOUIDIALOGSETTING = 17;

  private static final int LAYOUT_YOZOUIDIALOGWEBVIEWNORMAL = 18;

  private static final int LAYOUT_YOZOUIPASSWORDDOCUMENTLAYOUT = 19;

  private static final int LAYOUT_YOZOUIPHONEMOREDIALOG = 20;

  private static final int LAYOUT_YOZOUISAVELAYOUT = 21;

  private static final int LAYOUT_YOZOUIVDIALOGDOCSAVESETTINGLAYOUT = 22;

  private static final int LAYOUT_YOZOUIWPPGPICLAYOUT = 23;

  private static final int LAYOUT_YOZOUIWPPGPICTURELAYOUT = 24;

  /**
   * Numbers 25 to 27 come last here, but the switch in getDataBinder lists their cases right after
   * case 8; case order has no effect on matching.
   */
  private static final int LAYOUT_YOZOUIDIALOGOPENINOTHERAPP = 25;

  private static final int LAYOUT_YOZOUIOPENFAILEDDIALOG = 26;

  private static final int LAYOUT_YOZOUIDIALOGSHARE = 27;

  /**
   * Capacity 27 matches the 27 puts below. Adding a layout takes a put here, a new constant, a
   * case in getDataBinder and a tag entry in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(27);

  static {
    // Keys are R.layout resource ids and values are the local numbers above; putting the same
    // resource id twice would keep only the last value.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.export_picture_menu, LAYOUT_EXPORTPICTUREMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.export_picture_titlebar, LAYOUT_EXPORTPICTURETITLEBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_common_file_info, LAYOUT_YOZOUICOMMONFILEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_desk_dialog_file_info, LAYOUT_YOZOUIDESKDIALOGFILEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_desk_select_save_pathd_layout, LAYOUT_YOZOUIDESKSELECTSAVEPATHDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_about_2, LAYOUT_YOZOUIDIALOGABOUT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_doc_save_setting, LAYOUT_YOZOUIDIALOGDOCSAVESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_download_font_failed, LAYOUT_YOZOUIDIALOGDOWNLOADFONTFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_exit_fit_screen, LAYOUT_YOZOUIDIALOGEXITFITSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_count_word, LAYOUT_YOZOUIDIALOGMORECOUNTWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_tab_file, LAYOUT_YOZOUIDIALOGMORETABFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_tab_lookover, LAYOUT_YOZOUIDIALOGMORETABLOOKOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_tab_play, LAYOUT_YOZOUIDIALOGMORETABPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_tab_revision, LAYOUT_YOZOUIDIALOGMORETABREVISION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_more_tab_setting, LAYOUT_YOZOUIDIALOGMORETABSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_print_remind, LAYOUT_YOZOUIDIALOGPRINTREMIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_setting, LAYOUT_YOZOUIDIALOGSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_webview_normal, LAYOUT_YOZOUIDIALOGWEBVIEWNORMAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_password_document_layout, LAYOUT_YOZOUIPASSWORDDOCUMENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_phone_more_dialog, LAYOUT_YOZOUIPHONEMOREDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_save_layout, LAYOUT_YOZOUISAVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_vdialog_doc_save_setting_layout, LAYOUT_YOZOUIVDIALOGDOCSAVESETTINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_wp_pg_pic_layout, LAYOUT_YOZOUIWPPGPICLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_wp_pg_picture_layout, LAYOUT_YOZOUIWPPGPICTURELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_open_in_other_app, LAYOUT_YOZOUIDIALOGOPENINOTHERAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_open_failed_dialog, LAYOUT_YOZOUIOPENFAILEDDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.yozo_ui_dialog_share, LAYOUT_YOZOUIDIALOGSHARE);
  }

  /**
   * Returns four other mappers so data binding can also resolve their layouts and property ids. A
   * new list and new mapper instances are created on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    result.add(new com.syrotro.office.base.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.setting.DataBinderMapperImpl());
    return result;
  }

  /**
   * Looks up a property id's name in InnerBrLookup. SparseArray.get yields null for an id with no
   * entry, so with entries only for 0 to 6, ids such as 7 or 8 come back as null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Builds the binding for a single-root layout. The resource id is turned into a local number,
   * and 0 means the layout is not in the table, so the method returns null without touching the
   * view. Otherwise the root view must carry a tag equal to the layout's expected string. Example:
   * R.layout.export_picture_menu gives 1, and tag "layout/export_picture_menu_0" yields an
   * ExportPictureMenuBindingImpl. Any other tag, even "layout/export_picture_menu_1", throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the lookup succeeds, so views of other layouts are never
      // inspected; a null view at this point throws NullPointerException.
      final Object tag = view.getTag();
      // A missing tag fails with a plain RuntimeException, while a wrong tag below fails with
      // IllegalArgumentException, so catching only the latter lets the former propagate.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each of the 27 local numbers has a case, and each case either returns or throws, so the
      // final return null is reached only for a number with no case.
      switch(localizedLayoutId) {
        case  LAYOUT_EXPORTPICTUREMENU: {
          // Calling equals on the literal gives false for a tag of any other type, such as an
          // Integer, so such a tag ends in the exception below rather than a ClassCastException.
          if("layout/export_picture_menu_0".equals(tag)) {
            return new ExportPictureMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for export_picture_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPORTPICTURETITLEBAR: {
          if("layout/export_picture_titlebar_0".equals(tag)) {
            return new ExportPictureTitlebarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for export_picture_titlebar is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUICOMMONFILEINFO: {
          if("layout/yozo_ui_common_file_info_0".equals(tag)) {
            return new CommonFileInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_common_file_info is invalid. Received: " + tag);
        }
        // A binding class name need not follow its layout name: this layout builds
        // FileInfoBindingImpl, and the save-path layout below builds DeskSaveBindingImpl, so check
        // the case when renaming either side.
        case  LAYOUT_YOZOUIDESKDIALOGFILEINFO: {
          if("layout/yozo_ui_desk_dialog_file_info_0".equals(tag)) {
            return new FileInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_desk_dialog_file_info is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDESKSELECTSAVEPATHDLAYOUT: {
          if("layout/yozo_ui_desk_select_save_pathd_layout_0".equals(tag)) {
            return new DeskSaveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_desk_select_save_pathd_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGABOUT2: {
          if("layout/yozo_ui_dialog_about_2_0".equals(tag)) {
            return new YozoUiDialogAbout2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_about_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGDOCSAVESETTING: {
          if("layout/yozo_ui_dialog_doc_save_setting_0".equals(tag)) {
            return new YozoUiDialogDocSaveSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_doc_save_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGDOWNLOADFONTFAILED: {
          if("layout/yozo_ui_dialog_download_font_failed_0".equals(tag)) {
            return new YozoUiDialogDownloadFontFailedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_download_font_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGOPENINOTHERAPP: {
          if("layout/yozo_ui_dialog_open_in_other_app_0".equals(tag)) {
            return new YozoUiDialogOpenInOtherAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_open_in_other_app is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIOPENFAILEDDIALOG: {
          if("layout/yozo_ui_open_failed_dialog_0".equals(tag)) {
            return new YozoUiOpenFailedDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_open_failed_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGSHARE: {
          if("layout/yozo_ui_dialog_share_0".equals(tag)) {
            return new YozoUiDialogShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_share is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGEXITFITSCREEN: {
          if("layout/yozo_ui_dialog_exit_fit_screen_0".equals(tag)) {
            return new YozoUiDialogExitFitScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_exit_fit_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORECOUNTWORD: {
          if("layout/yozo_ui_dialog_more_count_word_0".equals(tag)) {
            return new YozoUiDialogMoreCountWordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_count_word is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORETABFILE: {
          if("layout/yozo_ui_dialog_more_tab_file_0".equals(tag)) {
            return new YozoUiDialogMoreTabFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_tab_file is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORETABLOOKOVER: {
          if("layout/yozo_ui_dialog_more_tab_lookover_0".equals(tag)) {
            return new YozoUiDialogMoreTabLookoverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_tab_lookover is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORETABPLAY: {
          if("layout/yozo_ui_dialog_more_tab_play_0".equals(tag)) {
            return new YozoUiDialogMoreTabPlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_tab_play is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORETABREVISION: {
          if("layout/yozo_ui_dialog_more_tab_revision_0".equals(tag)) {
            return new YozoUiDialogMoreTabRevisionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_tab_revision is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGMORETABSETTING: {
          if("layout/yozo_ui_dialog_more_tab_setting_0".equals(tag)) {
            return new YozoUiDialogMoreTabSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_more_tab_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGPRINTREMIND: {
          if("layout/yozo_ui_dialog_print_remind_0".equals(tag)) {
            return new YozoUiDialogPrintRemindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_print_remind is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGSETTING: {
          if("layout/yozo_ui_dialog_setting_0".equals(tag)) {
            return new YozoUiDialogSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIDIALOGWEBVIEWNORMAL: {
          if("layout/yozo_ui_dialog_webview_normal_0".equals(tag)) {
            return new YozoUiDialogWebviewNormalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_dialog_webview_normal is invalid. Received: " + tag);
        }
        // The class name differs from the layout name here too: the password layout builds
        // PassWordSetBindingImpl, and the save layout below builds SaveFileBindingImpl.
        case  LAYOUT_YOZOUIPASSWORDDOCUMENTLAYOUT: {
          if("layout/yozo_ui_password_document_layout_0".equals(tag)) {
            return new PassWordSetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_password_document_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIPHONEMOREDIALOG: {
          if("layout/yozo_ui_phone_more_dialog_0".equals(tag)) {
            return new YozoUiPhoneMoreDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_phone_more_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUISAVELAYOUT: {
          if("layout/yozo_ui_save_layout_0".equals(tag)) {
            return new SaveFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_save_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIVDIALOGDOCSAVESETTINGLAYOUT: {
          if("layout/yozo_ui_vdialog_doc_save_setting_layout_0".equals(tag)) {
            return new YozoUiVdialogDocSaveSettingLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_vdialog_doc_save_setting_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_YOZOUIWPPGPICLAYOUT: {
          if("layout/yozo_ui_wp_pg_pic_layout_0".equals(tag)) {
            return new YozoUiWpPgPicLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_wp_pg_pic_layout is invalid. Received: " + tag);
        }
        // Local numbers 23 and 24 are two separate picture layouts that build different binding
        // classes, so their tag strings and cases must not be swapped.
        case  LAYOUT_YOZOUIWPPGPICTURELAYOUT: {
          if("layout/yozo_ui_wp_pg_picture_layout_0".equals(tag)) {
            return new PictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for yozo_ui_wp_pg_picture_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP; null tells the caller this mapper
    // does not handle the layout, and no exception is thrown.
    return null;
  }

  /**
   * Variant for a binding that spans several root views. A null or empty array returns null at
   * once; otherwise only the first view's tag is checked. The switch has no cases, so for any
   * layout in the table the result is null once the tag check passes, yet a null tag on views[0]
   * still throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view method, so a layout missing from the table returns
    // null without any tag being read.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null element at views[0] throws NullPointerException here; later elements are never
      // read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverses the tag test in getDataBinder by turning a root tag string into its R.layout id. A
   * null or unknown tag gives 0, which is never a real resource id, so callers can test for 0.
   * Example: "layout/export_picture_titlebar_0" gives R.layout.export_picture_titlebar, while
   * "layout/export_picture_titlebar" without the suffix gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning here before touching InnerLayoutIdLookup means a null tag does not trigger that
    // class's initialization.
    if (tag == null) {
      return 0;
    }
    // The first access here initializes InnerLayoutIdLookup and fills its 27 entries; later calls
    // reuse the same map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a missing key is turned into 0
    // before the int is returned.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holds the id-to-name pairs read by convertBrIdToString; as a nested class it is filled on
   * first use, not when the mapper class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 7 matches the seven puts below. SparseArray keeps its keys sorted and finds them by
     * binary search, so the order of the puts does not matter.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      // Entries are keyed by integer literals, not by the BR constants, so a change to BR only
      // shows up here once these entries are edited by hand.
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "info");
      sKeys.put(3, "onclick");
      sKeys.put(4, "path");
      sKeys.put(5, "proxy");
      sKeys.put(6, "titlebar");
    }
  }

  /**
   * Maps each root tag string to its R.layout id for getLayoutId, and like InnerBrLookup it is
   * built on first use.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap(27) rounds the table up to 32 with a resize threshold of 32 * 0.75 = 24, so the 27
     * tags below cause one resize. Keys must equal the tag strings tested in getDataBinder
     * character for character.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(27);

    static {
      // Every tag ends in _0 and must match the literal in its getDataBinder case. A tag listed
      // here but mistyped there would still resolve in getLayoutId, yet be rejected when binding.
      sKeys.put("layout/export_picture_menu_0", R.layout.export_picture_menu);
      sKeys.put("layout/export_picture_titlebar_0", R.layout.export_picture_titlebar);
      sKeys.put("layout/yozo_ui_common_file_info_0", R.layout.yozo_ui_common_file_info);
      sKeys.put("layout/yozo_ui_desk_dialog_file_info_0", R.layout.yozo_ui_desk_dialog_file_info);
      sKeys.put("layout/yozo_ui_desk_select_save_pathd_layout_0", R.layout.yozo_ui_desk_select_save_pathd_layout);
      sKeys.put("layout/yozo_ui_dialog_about_2_0", R.layout.yozo_ui_dialog_about_2);
      sKeys.put("layout/yozo_ui_dialog_doc_save_setting_0", R.layout.yozo_ui_dialog_doc_save_setting);
      sKeys.put("layout/yozo_ui_dialog_download_font_failed_0", R.layout.yozo_ui_dialog_download_font_failed);
      sKeys.put("layout/yozo_ui_dialog_exit_fit_screen_0", R.layout.yozo_ui_dialog_exit_fit_screen);
      sKeys.put("layout/yozo_ui_dialog_more_count_word_0", R.layout.yozo_ui_dialog_more_count_word);
      sKeys.put("layout/yozo_ui_dialog_more_tab_file_0", R.layout.yozo_ui_dialog_more_tab_file);
      sKeys.put("layout/yozo_ui_dialog_more_tab_lookover_0", R.layout.yozo_ui_dialog_more_tab_lookover);
      sKeys.put("layout/yozo_ui_dialog_more_tab_play_0", R.layout.yozo_ui_dialog_more_tab_play);
      sKeys.put("layout/yozo_ui_dialog_more_tab_revision_0", R.layout.yozo_ui_dialog_more_tab_revision);
      sKeys.put("layout/yozo_ui_dialog_more_tab_setting_0", R.layout.yozo_ui_dialog_more_tab_setting);
      sKeys.put("layout/yozo_ui_dialog_print_remind_0", R.layout.yozo_ui_dialog_print_remind);
      sKeys.put("layout/yozo_ui_dialog_setting_0", R.layout.yozo_ui_dialog_setting);
      sKeys.put("layout/yozo_ui_dialog_webview_normal_0", R.layout.yozo_ui_dialog_webview_normal);
      sKeys.put("layout/yozo_ui_password_document_layout_0", R.layout.yozo_ui_password_document_layout);
      sKeys.put("layout/yozo_ui_phone_more_dialog_0", R.layout.yozo_ui_phone_more_dialog);
      sKeys.put("layout/yozo_ui_save_layout_0", R.layout.yozo_ui_save_layout);
      sKeys.put("layout/yozo_ui_vdialog_doc_save_setting_layout_0", R.layout.yozo_ui_vdialog_doc_save_setting_layout);
      sKeys.put("layout/yozo_ui_wp_pg_pic_layout_0", R.layout.yozo_ui_wp_pg_pic_layout);
      sKeys.put("layout/yozo_ui_wp_pg_picture_layout_0", R.layout.yozo_ui_wp_pg_picture_layout);
      sKeys.put("layout/yozo_ui_dialog_open_in_other_app_0", R.layout.yozo_ui_dialog_open_in_other_app);
      sKeys.put("layout/yozo_ui_open_failed_dialog_0", R.layout.yozo_ui_open_failed_dialog);
      sKeys.put("layout/yozo_ui_dialog_share_0", R.layout.yozo_ui_dialog_share);
    }
  }
}
