package emo.resource.object.graphics;

/**
 * Labels of the sample chart that a new chart starts with: the columns are the quarters, the rows
 * the series (at most 4 quarters and 3 series, as ChartUtils fills a 3 x 4 value table).
 */
public interface ChartDialogConstantsObj {
    String[] QUARTERS = {"Q1", "Q2", "Q3", "Q4"};
    String[] WAY = {"East", "West", "North"};
}
