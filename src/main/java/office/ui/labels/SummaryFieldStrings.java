/*
 * Holds the summary field label. Through initialize it reads eleven FormulaStrings fields, so
 * initializing this interface also initializes FormulaStrings if that has not happened yet.
 */
package office.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 汇总字段
 */
public interface SummaryFieldStrings {

    String summaryFieldLabel = MainApp.getResourceString(R.string.a0000_SUMFIELD_NAME_STRING_LABEL);

    // Touches the formula strings so that they get initialized
    static boolean initialize() {
        String temp = FormulaStrings.sumItem;
        temp = FormulaStrings.countItem;
        temp = FormulaStrings.averageItem;
        temp = FormulaStrings.maximumItem;
        temp = FormulaStrings.minimumItem;
        temp = FormulaStrings.formulaStyle5;
        temp = FormulaStrings.formulaStyle6;
        temp = FormulaStrings.formulaStyle7;
        temp = FormulaStrings.formulaStyle8;
        temp = FormulaStrings.formulaStyle9;
        temp = FormulaStrings.formulaStyle10;

        return true;
    }

    /**
     * Declared after summaryFieldLabel, so the label is fetched before FormulaStrings is touched;
     * always true.
     */
    boolean initialized = initialize();

}
