package emo.ss.ctrl;

/**
 * Whether the active sheet is a chart sheet, as the sheet view last set it when it switched
 * sheets.
 */
public class ChartState {

    public static boolean chartSheet;
}
