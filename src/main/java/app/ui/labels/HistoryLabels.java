/*
 * Supplies the display strings for change-history records: field captions, kinds of change, phrase
 * pieces for moved cells, rows, columns and sheets, and punctuation. Each constant is looked up
 * once through MainApp.getResourceString when the interface is first initialized. Reading any one
 * of them therefore loads all of them, and the texts stay fixed afterwards.
 */
package app.ui.labels;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 历史纪录标签
 */
public interface HistoryLabels {

    /**
     * Interface fields are implicitly public static final. These are not compile-time constants,
     * so readers get the value cached at initialization rather than an inlined copy. The lookups
     * run top to bottom in the order written.
     */
    String actionNumber       = MainApp.getResourceString(R.string.a0000_ACTIONNUMBER);
    String date               = MainApp.getResourceString(R.string.a0000_DATE_2);
    String time               = MainApp.getResourceString(R.string.a0000_TIME_2);
    String author             = MainApp.getResourceString(R.string.a0000_AUTHOR);
    String change             = MainApp.getResourceString(R.string.a0000_CHANGE);
    String sheet              = MainApp.getResourceString(R.string.a0000_SHEET);
    String range              = MainApp.getResourceString(R.string.a0000_RANGE);
    String newValue           = MainApp.getResourceString(R.string.a0000_NEWVALUE);
    String oldValue           = MainApp.getResourceString(R.string.a0000_OLDVALUE);
    String cellChange         = MainApp.getResourceString(R.string.a0000_CELLCHANGE);
    String rangeMove          = MainApp.getResourceString(R.string.a0000_RANGEMOVE);
    String rowInsert          = MainApp.getResourceString(R.string.a0000_ROWINSERT);
    String rowDelete          = MainApp.getResourceString(R.string.a0000_ROWDELETE);
    String columnInsert       = MainApp.getResourceString(R.string.a0000_COLUMNINSERT);
    String columnDelete       = MainApp.getResourceString(R.string.a0000_COLUMNDELETE);
    /**
     * Singular and plural wordings, such as movedCell and movedCells or toCell and toCells, are
     * separate resource entries, and each is looked up on its own.
     */
    String changedCell        = MainApp.getResourceString(R.string.a0000_CHANGEDCELL);
    String from               = MainApp.getResourceString(R.string.a0000_FROM);
    String movedCell          = MainApp.getResourceString(R.string.a0000_MOVEDCELL);
    String movedCells         = MainApp.getResourceString(R.string.a0000_MOVEDCELLS);
    String toCell             = MainApp.getResourceString(R.string.a0000_TOCELL);
    String toCells            = MainApp.getResourceString(R.string.a0000_TOCELLS);
    String endString1         = MainApp.getResourceString(R.string.a0000_ENDSTRING1);
    String endString2         = MainApp.getResourceString(R.string.a0000_ENDSTRING2);
    String endString3         = MainApp.getResourceString(R.string.a0000_ENDSTRING3);
    String black              = MainApp.getResourceString(R.string.a0000_BLACK_2);
    String sheetMove          = MainApp.getResourceString(R.string.a0000_SHEETMOVE);
    String movedSheet         = MainApp.getResourceString(R.string.a0000_MOVEDSHEET);
    String toSheet            = MainApp.getResourceString(R.string.a0000_TOSHEET);
    String movedColumn        = MainApp.getResourceString(R.string.a0000_MOVEDCOLUMN);
    String toColumn           = MainApp.getResourceString(R.string.a0000_TOCOLUMN);
    String movedRow           = MainApp.getResourceString(R.string.a0000_MOVEDROW);
    String toRow              = MainApp.getResourceString(R.string.a0000_TOROW);
    String history            = MainApp.getResourceString(R.string.a0000_HISTORY);

    /**
     * Even the punctuation comes from the resources rather than from literals, so it follows
     * whichever locale the resources resolve to at initialization.
     */
    String comma              = MainApp.getResourceString(R.string.a0000_COMMA);
    String dot                = MainApp.getResourceString(R.string.a0000_DOT);
    String rightQuote         = MainApp.getResourceString(R.string.a0000_RIGHT_QUOT);
}
