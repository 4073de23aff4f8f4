package emo.commonkit.number;

/** A time or date format given a negative value: the cell shows '#' marks. */
public class DigitsRenderer extends BaseNumberRenderer {

    /** A calendar shared by date conversions (the .xls chart writer's date-axis serials). */
    public static final java.util.Calendar CALENDAR = new java.util.GregorianCalendar();

    private boolean textOnly;

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    @Override
    protected void computeText() {
        text = valueText;
    }

    @Override
    protected void layout() {
        setMeasuredText(text);
        setTextWidth(width);
        double d = (double) width / metrics.charWidth('#', viewContext, false, font.symbol);
        setDisplayText(repeatChar('#', (int) (d < 1.0D ? d + 0.8D : d)));
    }
}
