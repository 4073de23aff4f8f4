package emo.resource.object.graphics;

/**
 * Texts of the chart wizard steps and the undo names of chart edits. A default title is built
 * from two entries, e.g. CHART_UNDO[3] + STEP_THREE_1[0] gives "Chart Title"; STEP_FOUR[5] is the
 * name prefix of chart sheets ("Chart1", "Chart2", ...).
 */
public interface ChartWizardConstantsObj {
    /** Undo names by wizard dialog type (0 to 5). */
    String[] CHART_UNDO = {"Chart Format", "Chart Type", "Source Data", "Chart ", "Chart Location",
            "Chart Options"};
    /** Undo names of chart element formatting. */
    String[] CHART_FORMAT_UNDO = {"Format Title", "Format Axis Title", "Format Axis", "Format Data Series",
            "Format Legend", "Format Gridlines", "Format Chart"};
    /** Step two, series page; entry 9 names a series that has no name. */
    String[] STEP_TWO_2 = {"Data range", "Series in", "Rows", "Columns", "Series", "Name", "Values",
            "Category (X) axis labels", "Add", "Series"};
    /** Step three, titles page; entry 0 is the word that ends a default title. */
    String[] STEP_THREE_1 = {"Title", "Chart title", "Category (X) axis", "Value (Y) axis"};
    /** Step three, axes page; entry 0 starts a default axis title. */
    String[] STEP_THREE_2 = {"Axis ", "Category (X) axis", "Value (Y) axis"};
    /** Step four, chart location; entry 5 is the chart sheet name prefix. */
    String[] STEP_FOUR = {"Chart Location", "Place chart", "As new sheet", "As object in", "Sheet", "Chart"};
}
