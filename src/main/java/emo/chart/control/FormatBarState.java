package emo.chart.control;

/**
 * What the text format bar shows for the selected chart part: ChartCommage.setFormatBarStates
 * sets the alignments (horizontal shifted up by one, so 0 means none found), and a font change
 * of the part sets the underline state.
 */
public final class FormatBarState {

    /** The one state the format bar shows. */
    public static final FormatBarState instance = new FormatBarState();

    /** Whether the part's text is underlined (its underline type is above 0). */
    public boolean underline;

    /** Horizontal alignment of the part's text plus one; 0 when none is set. */
    public int horizontalAlign;

    /** Vertical alignment of the part's text; -1 when none is set. */
    public int verticalAlign = -1;

    private FormatBarState() {
    }
}
