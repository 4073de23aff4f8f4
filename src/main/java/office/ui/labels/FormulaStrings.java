/*
 * Holds labels for spreadsheet formula options: summary functions, style entries and a total
 * label. Field initializers run top to bottom, so initSumItem runs first, then the plain lookups,
 * then initTotalItem, and last initialize. Along the way twenty-seven resources are looked up, but
 * only twelve strings are kept.
 */
package office.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 总计，分类汇总
 */

public interface FormulaStrings {
    /**
     * Computed by a static method rather than a direct lookup; initSumItem reads no fields of this
     * interface, so running it before the others are set does not matter.
     */
    String sumItem = initSumItem();

    // Loads several resource strings and keeps only the last one
    static String initSumItem() {
        // If any of these lookups throws, initialization of the whole interface fails, not just
        // sumItem.
        String temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_title);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_field);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_replace);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_pagebreak);
        return MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_sum);
    }

    String countItem = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_count);
    String averageItem = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_average);
    String maximumItem = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_maximum);
    String minimumItem = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_minimum);
    /**
     * Style entries are numbered 5 to 10 only; no fields exist here for lower numbers.
     */
    String formulaStyle5 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array5);
    String formulaStyle6 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array6);
    String formulaStyle7 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array7);
    String formulaStyle8 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array8);
    String formulaStyle9 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array9);
    String formulaStyle10 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array10);
    String totalItem = initTotalItem();

    /**
     * Makes two lookups: the by-column label is fetched and dropped, and the total label is
     * returned as totalItem.
     */
    static String initTotalItem() {
        String temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_bycolumn);
        return MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total);
    }

    // Loads further resource strings without keeping their values
    static boolean initialize() {
        // Nine numbered total labels, 1 through 9, are fetched and none is kept.
        String temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total1);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total2);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total3);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total4);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total5);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total6);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total7);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total8);
        temp = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total9);

        return true;
    }

    /**
     * Declared last, so these nine lookups run after totalItem is set; the value is always true.
     */
    boolean initialized = initialize();

}
