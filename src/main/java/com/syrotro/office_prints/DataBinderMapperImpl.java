/*
 * Turns inflated views into typed ViewDataBinding objects for the 17 layouts of this module, and
 * converts between layout tags, layout resource ids and binding-variable names. getDataBinder
 * translates an R.layout id through INTERNAL_LAYOUT_ID_LOOKUP into a small local number, checks
 * the root view's tag against the one string that layout accepts, and then constructs the matching
 * binding class. getLayoutId does the reverse trip from a tag string to an R.layout id, and
 * convertBrIdToString names variable ids. collectDependencies lists the mappers of other modules.
 * All lookup tables are static, filled once at class initialisation and shared by every instance,
 * so the methods have no call-order requirement.
 */
package com.syrotro.office_prints;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrotro.office_prints.databinding.ActivityExcelPaperRangeBindingImpl;
import com.syrotro.office_prints.databinding.ActivityExcelPrintRangeBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPgPrintRangeBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPgReviewBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintExcelSettingBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintPageRangeBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintPageSettingBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintPgSettingBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintTxtSettingBindingImpl;
import com.syrotro.office_prints.databinding.ActivityPrintWordSettingBindingImpl;
import com.syrotro.office_prints.databinding.DialogPageNumPickerBindingImpl;
import com.syrotro.office_prints.databinding.DialogPaperDirectionBindingImpl;
import com.syrotro.office_prints.databinding.DialogPaperSelectBindingImpl;
import com.syrotro.office_prints.databinding.DialogPrintRangeBindingImpl;
import com.syrotro.office_prints.databinding.FragmentPdfReviewBindingImpl;
import com.syrotro.office_prints.databinding.FragmentPrintPgSelectBindingImpl;
import com.syrotro.office_prints.databinding.PrintFragmentSsPreviewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A layout supported here must appear consistently in four places: a LAYOUT_ constant, a put into
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the single-view getDataBinder, and an entry in
 * InnerLayoutIdLookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
   * reserved to mean "layout not handled by this mapper"; they must also stay distinct, since each
   * one selects exactly one switch case.
   */
  private static final int LAYOUT_ACTIVITYEXCELPAPERRANGE = 1;

  private static final int LAYOUT_ACTIVITYEXCELPRINTRANGE = 2;

  private static final int LAYOUT_ACTIVITYPGPRINTRANGE = 3;

  private static final int LAYOUT_ACTIVITYPGREVIEW = 4;

  private static final int LAYOUT_ACTIVITYPRINTEXCELSETTING = 5;

  private static final int LAYOUT_ACTIVITYPRINTPAGERANGE = 6;

  private static final int LAYOUT_ACTIVITYPRINTPAGESETTING = 7;

  private static final int LAYOUT_ACTIVITYPRINTPGSETTING = 8;

  private static final int LAYOUT_ACTIVITYPRINTTXTSETTING = 9;

  private static final int LAYOUT_ACTIVITYPRINTWORDSETTING = 10;

  private static final int LAYOUT_DIALOGPAGENUMPICKER = 11;

  private static final int LAYOUT_DIALOGPAPERDIRECTION = 12;

  private static final int LAYOUT_DIALOGPAPERSELECT = 13;

  private static final int LAYOUT_DIALOGPRINTRANGE = 14;

  private static final int LAYOUT_FRAGMENTPDFREVIEW = 15;

  private static final int LAYOUT_FRAGMENTPRINTPGSELECT = 16;

  private static final int LAYOUT_PRINTFRAGMENTSSPREVIEW = 17;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants above; the initial
   * capacity of 17 equals the number of puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Each R.layout id is put once; a second put for the same id would silently overwrite the
    // earlier local number.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_excel_paper_range, LAYOUT_ACTIVITYEXCELPAPERRANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_excel_print_range, LAYOUT_ACTIVITYEXCELPRINTRANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pg_print_range, LAYOUT_ACTIVITYPGPRINTRANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pg_review, LAYOUT_ACTIVITYPGREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_excel_setting, LAYOUT_ACTIVITYPRINTEXCELSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_page_range, LAYOUT_ACTIVITYPRINTPAGERANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_page_setting, LAYOUT_ACTIVITYPRINTPAGESETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_pg_setting, LAYOUT_ACTIVITYPRINTPGSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_txt_setting, LAYOUT_ACTIVITYPRINTTXTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_print_word_setting, LAYOUT_ACTIVITYPRINTWORDSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_page_num_picker, LAYOUT_DIALOGPAGENUMPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_paper_direction, LAYOUT_DIALOGPAPERDIRECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_paper_select, LAYOUT_DIALOGPAPERSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_print_range, LAYOUT_DIALOGPRINTRANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pdf_review, LAYOUT_FRAGMENTPDFREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_print_pg_select, LAYOUT_FRAGMENTPRINTPGSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.print_fragment_ss_preview, LAYOUT_PRINTFRAGMENTSSPREVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 6 matches the six mappers added; each call returns a new list holding new
    // mapper instances that cover layouts and variables belonging to other modules and the base
    // adapters library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.syrotro.architecture.DataBinderMapperImpl());
    result.add(new com.syrotro.office.base.DataBinderMapperImpl());
    result.add(new com.syrotro.office.home.ui.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.pdf.DataBinderMapperImpl());
    result.add(new com.syrotro.vivo.setting.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Unknown ids yield 0; for example, R.layout.dialog_print_range gives 14, while a layout id
    // owned by another module gives 0 and falls straight through to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is only read once the layout is known to belong here, so foreign layouts never
      // trigger the tag checks.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view carries no tag is treated as an error and throws, rather
        // than returning null as an unknown layout does.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts one exact tag string, layout folder plus name plus the "_0" suffix. For
      // example, local number 14 with tag "layout/dialog_print_range_0" builds a
      // DialogPrintRangeBindingImpl; any other tag, such as one without the suffix, throws
      // IllegalArgumentException and includes the received tag in the message.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEXCELPAPERRANGE: {
          if("layout/activity_excel_paper_range_0".equals(tag)) {
            return new ActivityExcelPaperRangeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_excel_paper_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCELPRINTRANGE: {
          if("layout/activity_excel_print_range_0".equals(tag)) {
            return new ActivityExcelPrintRangeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_excel_print_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPGPRINTRANGE: {
          if("layout/activity_pg_print_range_0".equals(tag)) {
            return new ActivityPgPrintRangeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pg_print_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPGREVIEW: {
          if("layout/activity_pg_review_0".equals(tag)) {
            return new ActivityPgReviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pg_review is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTEXCELSETTING: {
          if("layout/activity_print_excel_setting_0".equals(tag)) {
            return new ActivityPrintExcelSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_excel_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTPAGERANGE: {
          if("layout/activity_print_page_range_0".equals(tag)) {
            return new ActivityPrintPageRangeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_page_range is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTPAGESETTING: {
          if("layout/activity_print_page_setting_0".equals(tag)) {
            return new ActivityPrintPageSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_page_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTPGSETTING: {
          if("layout/activity_print_pg_setting_0".equals(tag)) {
            return new ActivityPrintPgSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_pg_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTTXTSETTING: {
          if("layout/activity_print_txt_setting_0".equals(tag)) {
            return new ActivityPrintTxtSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_txt_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRINTWORDSETTING: {
          if("layout/activity_print_word_setting_0".equals(tag)) {
            return new ActivityPrintWordSettingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_print_word_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPAGENUMPICKER: {
          if("layout/dialog_page_num_picker_0".equals(tag)) {
            return new DialogPageNumPickerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_page_num_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPAPERDIRECTION: {
          if("layout/dialog_paper_direction_0".equals(tag)) {
            return new DialogPaperDirectionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_paper_direction is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPAPERSELECT: {
          if("layout/dialog_paper_select_0".equals(tag)) {
            return new DialogPaperSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_paper_select is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRINTRANGE: {
          if("layout/dialog_print_range_0".equals(tag)) {
            return new DialogPrintRangeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_print_range is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPDFREVIEW: {
          if("layout/fragment_pdf_review_0".equals(tag)) {
            return new FragmentPdfReviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pdf_review is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPRINTPGSELECT: {
          if("layout/fragment_print_pg_select_0".equals(tag)) {
            return new FragmentPrintPgSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_print_pg_select is invalid. Received: " + tag);
        }
        case  LAYOUT_PRINTFRAGMENTSSPREVIEW: {
          if("layout/print_fragment_ss_preview_0".equals(tag)) {
            return new PrintFragmentSsPreviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for print_fragment_ss_preview is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every local
    // number from 1 to 17 has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty view array returns null before any lookup, so views[0] below is never read
    // out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected. A known layout whose first view is untagged
      // throws; in every other case this overload falls through and returns null, including for
      // the 17 layouts that the single-view overload does build.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 without touching the HashMap, which would accept a null key and simply
    // miss.
    if (tag == null) {
      return 0;
    }
    // Unboxing is guarded because HashMap.get returns null for a missing key. For example,
    // "layout/dialog_paper_select_0" returns R.layout.dialog_paper_select, while
    // "layout/dialog_paper_select" without the suffix returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so only ids 0 through 8 produce a name; for
    // example, 8 gives "vm", and 9 or -1 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Maps binding-variable ids to their names, sorted alphabetically with "_all" at id 0; the
   * mapping must agree with the ids the binding classes use, or convertBrIdToString reports the
   * wrong name.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 9 matches the nine entries, ids 0 through 8.
     */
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
   * Reverse table from tag string to R.layout id. Because it lives in a nested holder class, Java
   * builds this HashMap only when getLayoutId first touches it. Its keys must match, character for
   * character, the strings that getDataBinder compares against, so that a tag accepted in one
   * direction also resolves in the other.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 17 equals the number of layouts; the map is only read after class
     * initialisation, so it is never resized or changed afterwards.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      // Each key is the layout path plus the "_0" suffix, and each value is the same R.layout id
      // used as a key in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_excel_paper_range_0", R.layout.activity_excel_paper_range);
      sKeys.put("layout/activity_excel_print_range_0", R.layout.activity_excel_print_range);
      sKeys.put("layout/activity_pg_print_range_0", R.layout.activity_pg_print_range);
      sKeys.put("layout/activity_pg_review_0", R.layout.activity_pg_review);
      sKeys.put("layout/activity_print_excel_setting_0", R.layout.activity_print_excel_setting);
      sKeys.put("layout/activity_print_page_range_0", R.layout.activity_print_page_range);
      sKeys.put("layout/activity_print_page_setting_0", R.layout.activity_print_page_setting);
      sKeys.put("layout/activity_print_pg_setting_0", R.layout.activity_print_pg_setting);
      sKeys.put("layout/activity_print_txt_setting_0", R.layout.activity_print_txt_setting);
      sKeys.put("layout/activity_print_word_setting_0", R.layout.activity_print_word_setting);
      sKeys.put("layout/dialog_page_num_picker_0", R.layout.dialog_page_num_picker);
      sKeys.put("layout/dialog_paper_direction_0", R.layout.dialog_paper_direction);
      sKeys.put("layout/dialog_paper_select_0", R.layout.dialog_paper_select);
      sKeys.put("layout/dialog_print_range_0", R.layout.dialog_print_range);
      sKeys.put("layout/fragment_pdf_review_0", R.layout.fragment_pdf_review);
      sKeys.put("layout/fragment_print_pg_select_0", R.layout.fragment_print_pg_select);
      sKeys.put("layout/print_fragment_ss_preview_0", R.layout.print_fragment_ss_preview);
    }
  }
}
