package emo.chart.control;

import app.chart.render.AppUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.GeneralPath;

import app.editor2.TextObjectEditor;

import emo.chart.model.ChartDataUtils;
import emo.doors.AbstractDoorsObject;
import emo.commonkit.ChartAttrUtil;

/**
 * The view of one trend line (object 851968; its index carries the series in the upper 16 bits).
 * Its model attributes: -170 type (0 linear, 1 logarithmic, 2 polynomial, 3 power, 4 exponential,
 * 5 moving average), -167 order, -168 period, 142 intercept (used when flag bit 2 of -172 is set),
 * 141 / 143 periods forecast forward / backward, -172 flags (bit 4 show the equation, bit 5 show
 * R squared). calcLimit fits the series and lays the line out against the primary axes; x runs
 * 1..n over the categories, the x values on XY and bubble charts.
 */
public class VTrendLine {

    private static final int SAMPLES = 64;

    private VChart chart;
    private int trendLineIndex;
    private boolean visible;
    private int type;
    /** Fitted coefficients: linear/log/power/exp a, b; polynomial c0..ck. */
    private double[] coef;
    private double rSquared;
    private int flags;
    /** The line in model units: x and y pixels. */
    private float[] xs = new float[0];
    private float[] ys = new float[0];
    /** The line as last painted, in view pixels, for picking. */
    private Shape painted;

    public VTrendLine(VChart chart, int trendLineIndex) {
        this.chart = chart;
        this.trendLineIndex = trendLineIndex;
    }

    public int getTrendLineIndex() {
        return trendLineIndex;
    }

    public void setTrendLineIndex(int trendLineIndex) {
        this.trendLineIndex = trendLineIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Whether this trend line is the chart's selection (item 21 with its data index). */
    public boolean isCurrentTrendLine() {
        return chart != null && chart.getSelectItem() == 21 && chart.getDataIndex() == trendLineIndex + 65536;
    }

    /**
     * The text object of this trend line's label (its equation / R squared text), as the chart
     * keeps it among the trend line objects (851968); null when the label has none.
     */
    public TextObjectEditor getTextObject() {
        if (chart == null) {
            return null;
        }
        AbstractDoorsObject o = ChartDataUtils.getChartObjectAt(chart.isheet, chart.chartIndex, 851968, trendLineIndex);
        return o != null && o.getDoorsObjectType() == 3670016 ? (TextObjectEditor) o : null;
    }

    /** Whether the label's text is being edited. */
    public boolean isEditing() {
        TextObjectEditor text = getTextObject();
        return text != null && text.isEditing();
    }

    /** Releases the label's editing view (the text itself stays with the chart). */
    public void disposeElement() {
        TextObjectEditor text = getTextObject();
        if (text != null) {
            text.disposeView();
        }
    }

    /** Whether this is the shown trend line with index id. */
    public boolean isValid(int id) {
        return visible && trendLineIndex == id;
    }

    private int readInt(int key) {
        return ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 851968, trendLineIndex, key);
    }

    private double readDouble(int key) {
        return ChartAttrUtil.readDoubleAttr(chart.isheet, chart.chartIndex, 851968, trendLineIndex, key);
    }

    private static boolean valid(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }

    /** Fits the series and lays the line out; a series with too few usable points shows none. */
    public void calcLimit() {
        visible = false;
        xs = new float[0];
        ys = new float[0];
        int series = trendLineIndex >> 16;
        double[] yv = chart.getYValues(series);
        if (yv == null) {
            return;
        }
        int ct = chart.getChartType();
        boolean xy = ct == 4 || ct == 8;
        double[] xv = xy ? chart.getXValues(series) : null;
        int n = Math.min(yv.length, chart.getMaxPointNum());
        double[] px = new double[n];
        double[] py = new double[n];
        int m = 0;
        for (int i = 0; i < n; i++) {
            double x = xv != null && i < xv.length ? xv[i] : i + 1;
            if (valid(x) && valid(yv[i])) {
                px[m] = x;
                py[m] = yv[i];
                m++;
            }
        }
        type = readInt(-170);
        if (type < 0) {
            type = 0;
        }
        flags = readInt(-172);
        VChartArea area = chart.getChartArea();
        VAxis xAxis = area.getXAxes(0);
        VAxis yAxis = area.getYAxes(0);
        if (xAxis == null || yAxis == null) {
            return;
        }
        double[] lx;
        double[] ly;
        if (type == 5) {
            int period = Math.max(2, readInt(-168));
            if (m < period) {
                return;
            }
            lx = new double[m - period + 1];
            ly = new double[lx.length];
            for (int i = period - 1; i < m; i++) {
                double sum = 0;
                for (int k = i - period + 1; k <= i; k++) {
                    sum += py[k];
                }
                lx[i - period + 1] = px[i];
                ly[i - period + 1] = sum / period;
            }
        } else {
            if (!fit(px, py, m)) {
                return;
            }
            double lo = Double.MAX_VALUE;
            double hi = -Double.MAX_VALUE;
            for (int i = 0; i < m; i++) {
                lo = Math.min(lo, px[i]);
                hi = Math.max(hi, px[i]);
            }
            double backward = readDouble(143);
            double forward = readDouble(141);
            lo -= valid(backward) ? backward : 0;
            hi += valid(forward) ? forward : 0;
            if ((type == 1 || type == 3) && lo <= 0) {
                lo = Math.min(hi, 1e-9);
            }
            lx = new double[SAMPLES + 1];
            ly = new double[SAMPLES + 1];
            for (int i = 0; i <= SAMPLES; i++) {
                lx[i] = lo + (hi - lo) * i / SAMPLES;
                ly[i] = value(lx[i]);
            }
        }
        xs = new float[lx.length];
        ys = new float[lx.length];
        boolean swap = xAxis.isVertical();
        for (int i = 0; i < lx.length; i++) {
            // category charts place point i + 1 at category value i
            int cx = xAxis.toPixel(xy ? lx[i] : lx[i] - 1);
            int vy = yAxis.toPixel(ly[i]);
            xs[i] = swap ? vy : cx;
            ys[i] = swap ? cx : vy;
        }
        visible = xs.length > 1;
    }

    /** Least squares fit of the m points for the current type; false when it cannot be fitted. */
    private boolean fit(double[] px, double[] py, int m) {
        int order = type == 2 ? Math.max(2, Math.min(6, readInt(-167))) : 1;
        double[] fx = new double[m];
        double[] fy = new double[m];
        int k = 0;
        for (int i = 0; i < m; i++) {
            double x = px[i];
            double y = py[i];
            if ((type == 1 || type == 3) && x <= 0 || (type == 3 || type == 4) && y <= 0) {
                continue;
            }
            fx[k] = type == 1 || type == 3 ? Math.log(x) : x;
            fy[k] = type == 3 || type == 4 ? Math.log(y) : y;
            k++;
        }
        if (k <= order) {
            return false;
        }
        boolean fixed = (flags & 4) != 0 && flags != -1 && type != 1;
        double intercept = fixed ? readDouble(142) : 0;
        if (fixed && (type == 3 || type == 4)) {
            if (intercept <= 0) {
                return false;
            }
            intercept = Math.log(intercept);
        }
        int size = fixed ? order : order + 1;
        double[][] a = new double[size][size + 1];
        for (int i = 0; i < k; i++) {
            double y = fy[i] - (fixed ? intercept : 0);
            for (int r = 0; r < size; r++) {
                double xr = Math.pow(fx[i], fixed ? r + 1 : r);
                for (int c = 0; c < size; c++) {
                    a[r][c] += xr * Math.pow(fx[i], fixed ? c + 1 : c);
                }
                a[r][size] += xr * y;
            }
        }
        double[] sol = solve(a, size);
        if (sol == null) {
            return false;
        }
        coef = new double[order + 1];
        for (int i = 0; i < size; i++) {
            coef[fixed ? i + 1 : i] = sol[i];
        }
        if (fixed) {
            coef[0] = intercept;
        }
        // R squared over the fitted (transformed) values
        double mean = 0;
        for (int i = 0; i < k; i++) {
            mean += fy[i];
        }
        mean /= k;
        double res = 0;
        double tot = 0;
        for (int i = 0; i < k; i++) {
            double f = 0;
            for (int p = coef.length - 1; p >= 0; p--) {
                f = f * fx[i] + coef[p];
            }
            res += (fy[i] - f) * (fy[i] - f);
            tot += (fy[i] - mean) * (fy[i] - mean);
        }
        rSquared = tot == 0 ? 1 : 1 - res / tot;
        return true;
    }

    /** Gaussian elimination with partial pivoting on the augmented n x (n + 1) matrix. */
    private static double[] solve(double[][] a, int n) {
        for (int c = 0; c < n; c++) {
            int pivot = c;
            for (int r = c + 1; r < n; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][c]) < 1e-12) {
                return null;
            }
            double[] t = a[c];
            a[c] = a[pivot];
            a[pivot] = t;
            for (int r = 0; r < n; r++) {
                if (r != c) {
                    double f = a[r][c] / a[c][c];
                    for (int j = c; j <= n; j++) {
                        a[r][j] -= f * a[c][j];
                    }
                }
            }
        }
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = a[i][n] / a[i][i];
        }
        return x;
    }

    /** The fitted value at x. */
    private double value(double x) {
        double t = type == 1 || type == 3 ? Math.log(x) : x;
        double f = 0;
        for (int p = coef.length - 1; p >= 0; p--) {
            f = f * t + coef[p];
        }
        return type == 3 || type == 4 ? Math.exp(f) : f;
    }

    /** Draws the line (the trend line's own line record, else its series' automatic line). */
    public void draw(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (!visible) {
            painted = null;
            return;
        }
        GeneralPath path = new GeneralPath();
        path.moveTo(xs[0] * sx, ys[0] * sy);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo(xs[i] * sx, ys[i] * sy);
        }
        painted = path;
        int series = trendLineIndex >> 16;
        int line = readInt(72);
        AppUtil.drawStyledShape(chart.isheet, series, line, g, path, printFlag, colorPrintOption,
                ChartDataUtils.getLastSeriesIndex(chart.isheet, chart.chartIndex),
                ChartAttrUtil.getLabelFlag(chart.isheet, chart.chartIndex),
                ChartAttrUtil.getChartAttr16431(chart.isheet, chart.chartIndex),
                ChartAttrUtil.getChartAttr16629(chart.isheet, chart.chartIndex),
                ChartAttrUtil.getChartAttr16630(chart.isheet, chart.chartIndex), sx);
    }

    /** Writes the equation (flag bit 4) and R squared (bit 5) above the end of the line. */
    public void drawEquation(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (!visible || type == 5 || coef == null || flags == -1) {
            return;
        }
        int x = (int) (xs[xs.length - 1] * sx);
        int y = (int) (ys[ys.length - 1] * sy);
        int lineHeight = g.getFontMetrics().getHeight();
        Color old = g.getColor();
        g.setColor(Color.black);
        if ((flags & 16) != 0) {
            String text = getEquation();
            x -= g.getFontMetrics().stringWidth(text);
            g.drawString(text, x, y - lineHeight);
        }
        if ((flags & 32) != 0) {
            g.drawString("R\u00b2 = " + format(rSquared), x, y);
        }
        g.setColor(old);
    }

    /**
     * The first number the trend line's label shows, on which the label's number format is
     * previewed: the leading coefficient of the equation (bit 4), else R squared (bit 5); 0 for a
     * moving average or a line not fitted yet.
     */
    public double getSampleValue() {
        if (coef == null || type == 5) {
            return 0;
        }
        if ((flags & 16) == 0 && (flags & 32) != 0) {
            return rSquared;
        }
        switch (type) {
            case 1:
                return coef[1];
            case 3:
            case 4:
                return Math.exp(coef[0]);
            default:
                return coef[coef.length - 1];
        }
    }

    private String getEquation() {
        switch (type) {
            case 1:
                return "y = " + format(coef[1]) + "ln(x)" + signed(coef[0]);
            case 3:
                return "y = " + format(Math.exp(coef[0])) + "x^" + format(coef[1]);
            case 4:
                return "y = " + format(Math.exp(coef[0])) + "e^" + format(coef[1]) + "x";
            default:
                StringBuilder sb = new StringBuilder("y = ");
                for (int p = coef.length - 1; p >= 1; p--) {
                    sb.append(p == coef.length - 1 ? format(coef[p]) : signed(coef[p]).trim());
                    sb.append(p > 1 ? "x^" + p : "x").append(' ');
                }
                return sb.toString().trim() + signed(coef[0]);
        }
    }

    private static String signed(double v) {
        return (v < 0 ? " - " : " + ") + format(Math.abs(v));
    }

    private static String format(double v) {
        if (!valid(v)) {
            return String.valueOf(v);
        }
        return new java.math.BigDecimal(v).round(new java.math.MathContext(4)).stripTrailingZeros().toPlainString();
    }

    /** The trend line's data index ((series + 1) << 16, selected item 21) when p is on it, else 0. */
    public int pick(int mode, Point p) {
        if (painted == null || !AppUtil.hitStroke.createStrokedShape(painted).contains(p.x, p.y)) {
            return 0;
        }
        int index = trendLineIndex + 65536;
        chart.setSelectedItem(21);
        chart.setDataIndex(index);
        return index;
    }

    public void dispose() {
        chart = null;
        coef = null;
        xs = null;
        ys = null;
        painted = null;
    }
}
