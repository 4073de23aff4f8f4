/*
 * Holds labels for comparison choices: a custom entry, blank and not-blank entries, and thirteen
 * comparison operator strings. Fields initialize in declaration order on first access. The last
 * field runs initialize, which also looks up two sort labels.
 */
package office.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface CompareStrings {
    String customString = MainApp.getResourceString(R.string.a0000_CUSTOM_STR);
    String blankString = MainApp.getResourceString(R.string.a0000_BLANK_STR);
    String noBlankString = MainApp.getResourceString(R.string.a0000_NO_BLANK_STR);
    /**
     * Operators run from 0 to 12, thirteen in all, each with a matching resource key.
     */
    String compareOperator0 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR0);
    String compareOperator1 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR1);
    String compareOperator2 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR2);
    String compareOperator3 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR3);
    String compareOperator4 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR4);
    String compareOperator5 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR5);
    String compareOperator6 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR6);
    String compareOperator7 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR7);
    String compareOperator8 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR8);
    String compareOperator9 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR9);
    String compareOperator10 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR10);
    String compareOperator11 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR11);
    String compareOperator12 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR12);

    // Loads further resource strings without keeping their values
    static boolean initialize() {
        // Both lookups happen, but their values are dropped; only the operator and entry fields
        // keep strings.
        String temp = MainApp.getResourceString(R.string.a0000_SORT_ASCENDING);
        temp = MainApp.getResourceString(R.string.a0000_SORT_DECENDING);
        return true;
    }

    /**
     * Declared last, so initialize runs after every other field here; its value is always true.
     */
    boolean initialized = initialize();
}
