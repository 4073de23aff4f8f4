/*
 * Builds a status bar as a RelativeLayout holding a set of bordered labels, of which only the sum
 * label is added on screen; the rest hold text that the getters read back. setValues stores a mode
 * and an array of per-function results. updateDisplay then either writes "name=value" entries that
 * fit the measured width, or, when there are no values, writes the active cell's number in Chinese
 * unit form as chosen by the mode. Status strings pass through updateStatusText, which may append
 * recalculation or circular-reference notes before setBarStatus stores them. Layout changes keep
 * viewWidth current for these width checks.
 */
package emo.ss.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.java.awt.Dimension;
import com.android.java.awt.Font;
import com.android.java.awt.Insets;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;

import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.DCellAttr;
import emo.doors.FontDefaults;
import emo.doors.info.SheetOptions;
import emo.ebeans.ETimer;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.resource.object.format.CellsConstantsObj;
import emo.resource.object.view.BarConstantObj;
import emo.simpletext.view.CharAttrs;
import emo.ss.beans.select.CellSelection;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.filter.FormulaUtil;
import emo.ss.filter.RangeOps;

public class StatusBarBase extends RelativeLayout implements ActionListener, View.OnLayoutChangeListener {
    /**
     * Holds results indexed like BarConstantObj.FUNC. NaN marks an entry to leave out, and null
     * switches updateDisplay to the mode-based single-cell display.
     */
    protected double[] values;

    /**
     * Width from the last layout pass, used as the text budget; it is 0 before the first layout,
     * so no entry fits until then.
     */
    private int viewWidth;

    /**
     * A label that, when showBorder is set, draws a bevel: a white line on the right and grey
     * lines on the left and top. getFont always returns the fallback font, which the width
     * measurements use.
     */
    static class StatusTextView extends AppCompatTextView {

        boolean topBorder;
        boolean showBorder;
        Paint paint;

        public StatusTextView(Context context, String text, boolean showBorder) {
            super(context);
            super.setText(text);
            this.showBorder = showBorder;
            this.paint = new Paint();
        }

        private Insets getInsets() {
            // The Insets constructor takes top, left, bottom, right, so the padding is passed in
            // that order.
            return new Insets(super.getPaddingTop(), super.getPaddingLeft(), super.getPaddingBottom(), super.getPaddingRight());
        }

        public void setSizeHint(Dimension size) {
        }

        public Font getFont() {
            return FontDefaults.fallbackFont;
        }

        protected void setTopBorder(boolean topBorder) {
            this.topBorder = topBorder;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (showBorder) {
                Insets insets = getInsets();
                int left = insets.left;
                // The right line sits 2px inside the edge. With width 100 and no padding, right is
                // 98, and the top line runs to 98 when topBorder is set or to 100 otherwise.
                int right = getWidth() - insets.right - 2;
                int top = insets.top;
                int bottom = getHeight() - insets.bottom;
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(right, top, right, bottom, paint);

                paint.setColor(Color.rgb(102, 102, 102));
                canvas.drawLine(left, top, left, bottom, paint);

                if (topBorder) {
                    canvas.drawLine(left, top, right, top, paint);
                } else {
                    canvas.drawLine(left, top, right + 2, top, paint);
                }
            }
            // The borders are drawn before the superclass paints, so the text lands on top of the
            // lines.
            super.onDraw(canvas);
        }

    }

    protected StatusTextView extLabel, insertTypeLabel, capsLabel, numLabel, scrollLabel, sumLabel, statusLabel, decimalLabel;

    /**
     * Last text given to setBarStatus; starting empty means the first real status always counts as
     * a change.
     */
    private String barStatus = "";

    ETimer blinkTimer;
    /**
     * Picks the Chinese number style used when values is null: 0, 1 or 2 each select a format, and
     * -1 turns that display off.
     */
    private int mode;

    /**
     * Only sumLabel is added as a child, centred vertically; the other labels exist only to hold
     * text for the getters and setters.
     */
    public StatusBarBase(Context context) {
        super(context);

        createLabel("录制");
        revisionLabel = createLabel("修订");

        extLabel = createLabel(" ");

        capsLabel = createLabel(" ");
        numLabel = createLabel(" ");
        scrollLabel = createLabel(" ");

        insertTypeLabel = createLabel(" ");

        decimalLabel = createLabel(" ");
        decimalLabel.setTopBorder(true);

        sumLabel = createLabel("", false);

        statusLabel = createLabel(" " + "就绪");

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(sumLabel, lp);
        addOnLayoutChangeListener(this);
    }

    /**
     * Inserts the 亿 (10^8) and 万 (10^4) group markers into the integer digits and replaces '.'
     * with 点. For 123456789: end is 9, so the buffer becomes "1亿". The remainder 23456789 has 2345
     * ten-thousands, giving "1亿2345万", and the tail 6789 is non-zero, giving "1亿2345万6789". For
     * 50000 the result is "5万". The string must not be empty, because its first character is read.
     */
    private String formatChineseNumber(String formattedNumber, double number) {
        boolean negative = false;
        if (formattedNumber.charAt(0) == '-') {
            negative = true;
            formattedNumber = formattedNumber.substring(1);
        }
        int index = formattedNumber.indexOf('.');
        int end = index > 0 ? index : formattedNumber.length();
        formattedNumber = formattedNumber.replace('.', '点');
        StringBuilder buf = null;
        if (end > 8) {
            buf = new StringBuilder(formattedNumber.substring(0, end - 8)).append('亿');
            if (number % 1E8 == 0)
                return (negative ? "负" : "") + buf.toString();
        }
        if (end > 4) {
            if (buf != null) {
                long t = (long) number;
                t = Math.abs(t) - Math.abs(t) / 100000000 * 100000000;
                if (t / 10000 != 0) {
                    buf.append(formattedNumber.substring(
                            end - 8, end - 4));
                    buf.append('万');
                }
            } else {
                buf = new StringBuilder(formattedNumber.substring(0, end - 4));
                buf.append('万');
            }

            long s = (long) number;
            if (s % 10000 != 0) {
                buf.append(formattedNumber.substring(end - 4, end));
            }
            if (index > 0) {
                buf.append(formattedNumber.substring(index));
            }
            formattedNumber = buf.toString();
        }
        return (negative ? "负" : "") + formattedNumber;
    }

    /**
     * Appends a calculation note to status. The circular-reference query packs the row in the high
     * 32 bits and the column in the low bits, so row 2, column 3 arrives as (2<<32)|3 and is shown
     * as that cell's address. -1 gives the note without an address, other negatives give nothing,
     * and a set recalc flag takes precedence over a circular cell. It returns null when there is
     * no active sheet or no note.
     */
    private String getCalcStatus(String status) {
        SheetView activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(status);
        CellSelection sel = activeTable.getSelectBorder();
        String calcStatus = null;
        long cellIndex = Recalculator.queryCircular(activeTable.getActiveSheet(), sel.getActiveRow(), sel.getActiveColumn());
        if (cellIndex < 0 && cellIndex != -1) {
            calcStatus = null;
        } else if (SheetOptions.getRecalcFlag()) {
            calcStatus = "计算";
        } else if (cellIndex >= 0) {
            int c = (int) cellIndex;
            int r = (int) (cellIndex >> 32);
            String addr = activeTable.getRangeString(r, c, r, c);
            calcStatus = "循环引用" + ":" + addr;
        } else if (cellIndex == -1) {
            calcStatus = "循环引用";
        }
        if (calcStatus == null) {
            return null;
        }
        buffer.append("            ").append(calcStatus);
        return buffer.toString();
    }

    /**
     * Adds up per-character widths from the cached metrics of the font and rounds to the nearest
     * pixel with +0.5.
     */
    private int measureTextWidth(String text, Font font) {
        EIOFontMetrics metrics = FontCache.getEIOMetrics(FontCache.toEIOFont(font));
        double w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += metrics.charWidth(text.charAt(i), CharAttrs.DEFAULT, FontUtil.getRenderContext(), 0);
        }
        return (int) (w * Units.scale / Units.scale + 0.5);
    }

    private StatusTextView createLabel(String content) {
        return createLabel(content, true);
    }

    private StatusTextView createLabel(String content, boolean showBorder) {
        return new StatusTextView(getContext(), content, showBorder);
    }

    /**
     * Does nothing when the status is unchanged. A new 400 ms timer, with this as its listener, is
     * started only if none is running.
     */
    private void setBarStatus(String status) {
        if (!status.equals(barStatus)) {
            barStatus = status;
            statusLabel.setText(status);
            if (blinkTimer == null || !blinkTimer.isRunning()) {
                blinkTimer = new ETimer(400, this);
                blinkTimer.setFixedRate(false);
                blinkTimer.start();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Builds the summary one entry at a time as "NAME=value  " and measures the whole string after
     * each append. With viewWidth 300, if two entries take 280 they are kept, and if a third
     * pushes the text to 320, the remaining width is -20: the loop stops, hideColor is set, and
     * the two-entry text stays. Formatting and '#' skipping match PhoneStatusBar.updateStatusTabs.
     */
    public void updateDisplay() {
        Font font = sumLabel.getFont();
        int width = viewWidth;
        boolean hideColor = false;
        String sum = "";
        if (values != null) {
            StringBuilder sumText = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                int func = i;
                if (i == 3) {
                    func = i + 1;
                } else if (i == 4) {
                    func = i - 1;
                }
                if (!Double.isNaN(values[func])) {
                    String value = NumberUtil.doubleToString(values[func]);
                    if (func == 1 || func == 2) {
                    } else {
                        SheetView sheetView = MainApp.getInstance().getActiveTable();
                        if (sheetView == null || sheetView.getActiveRow() < 0) {
                            continue;
                        }
                        DCellAttr doorsAttr = null;
                        if (sheetView != null) {
                            doorsAttr = sheetView.getActiveSheet().getViewAttribute(sheetView.getActiveRow(), sheetView.getActiveColumn());
                        }
                        boolean isSI = SheetOptions.isDoorsUnitSet(sheetView.getModel().getParent());

                        int numberIndex = doorsAttr == null ? 0 : doorsAttr.numberIndex;
                        String format = doorsAttr == null ? "General" : doorsAttr.numberFormat;

                        FormatResult result = NumberFormatter.formatValue(0, ColorUtil.normalize(values[func]),
                                numberIndex, format, NumberFormatUtil.getFont(sheetView.getActiveSheet(), doorsAttr),
                                NumberFormatUtil.getFormatOptions(doorsAttr), 5000, isSI);
                        if (result != null) {
                            value = result.getText();
                        }
                        String trimmed = value.trim();

                        int charCount = 0;
                        for (; charCount < trimmed.length(); charCount++) {
                            if (trimmed.charAt(charCount) != '#') {
                                break;
                            }
                        }
                        boolean isError = charCount == trimmed.length();
                        if (isError) {
                            continue;
                        }
                    }

                    sumText.append(BarConstantObj.FUNC[func]);
                    sumText.append('=');
                    sumText.append(value);
                    sumText.append("  ");
                    String newsum = sumText.toString();
                    int remainWidth = viewWidth - measureTextWidth(newsum, font);
                    if (remainWidth <= 0) {
                        hideColor = true;
                        width = remainWidth;
                        break;
                    }
                    width = remainWidth;
                    sum = newsum;
                }
            }
        } else if (mode != -1) {
            SheetView sheetView = MainApp.getInstance().getActiveTable();
            if (sheetView != null) {

                Worksheet sheet = sheetView.getActiveSheet();

                double value = FormulaUtil.getNumericValue(sheet,
                        sheetView.getActiveRow(), sheetView.getActiveColumn());
                if (!Double.isNaN(value)
                        && Math.abs(value) - 10000 >= 0
                        && Math.abs(value) - 10000000000d < 0) {

                    // A fresh attribute is used, so the default font and options apply rather than
                    // the cell's own.
                    DCellAttr doorsAttr = new DCellAttr();
                    boolean isSI = SheetOptions.isDoorsUnitSet(sheetView.getModel().getParent());
                    String chinese = "";
                    int numberIndex = 0;
                    // Mode 0 uses the general format and then formatChineseNumber. Mode 1 picks
                    // custom format 4 for values with a fraction and 3 for whole numbers. Mode 2
                    // uses special format 3. Any other mode returns without touching the label.
                    switch (mode) {
                        case 0:
                            chinese = "";
                            numberIndex = 0;
                            break;
                        case 1:
                            if (value - (long) value != 0) {
                                chinese = CellsConstantsObj.stringCustom[4];
                            } else {
                                chinese = CellsConstantsObj.stringCustom[3];
                            }
                            numberIndex = 11;
                            break;
                        case 2:
                            chinese = CellsConstantsObj.stringSpecialFormat[3];
                            numberIndex = 10;
                            break;
                        default:
                            return;
                    }

                    FormatResult res = NumberFormatter.formatValue(0, value,
                            numberIndex, chinese, NumberFormatUtil.getFont(sheet, doorsAttr),
                            NumberFormatUtil.getFormatOptions(doorsAttr), 1000, isSI);
                    if (res != null) {
                        sum = res.getText();
                    }

                    if (mode == 0) {
                        sum = formatChineseNumber(sum, value);
                    }
                }
            }
        }

        // The short form is a space, the first status character and "...". If the summary
        // overflowed, or the remaining width cannot hold that short form, a fixed size hint is set
        // instead of none.
        int remainWidth = width;
        String ss = statusLabel.getText().toString().trim();
        if (ss.length() > 0) {
            ss = " " + ss.substring(0, 1);
        }
        ss += "...";
        int ssWidth = measureTextWidth(ss, font);
        if (hideColor || remainWidth < ssWidth) {
            sumLabel.setSizeHint(new Dimension(1000, 20));
            sumLabel.invalidate();
        } else {
            sumLabel.setSizeHint(null);
        }
        sumLabel.setText(sum);
    }

    /**
     * The revision label turns black while sharing is active on a spreadsheet book and grey
     * otherwise, including when there is no active sheet.
     */
    public void updateTextColor() {
        boolean hasTrack = false;
        final SheetView sheetView = MainApp.getInstance().getActiveTable();
        if (sheetView != null) {
            SpreadsheetBook book = sheetView.getModel();
            if (book != null) {
                Worksheet sheet = book.getSheet();
                if (sheet != null && sheet.isSpreadSheetApp()) {
                    hasTrack = RangeOps.isSharingActive(book);
                }
            }
        }
        revisionLabel.setTextColor(hasTrack ? 0xff000000 : 0xff888888);
    }

    /**
     * Sets both fields before redrawing, because updateDisplay, or a subclass override of it,
     * reads them.
     */
    public void setValues(int mode, double[] values) {
        this.mode = mode;
        this.values = values;
        updateDisplay();
    }

    protected StatusTextView revisionLabel;

    public void updateDecimalLabel() {
        decimalLabel.setText(SheetOptions.isShowFormulaTips() ? "小数定位" : " ");
    }

    public String getExt() {
        return extLabel.getText().toString();
    }

    public String getInsertType() {
        return insertTypeLabel.getText().toString();
    }

    public String getStatus() {
        return statusLabel.getText().toString();
    }

    /**
     * Rewrites only the three base statuses. On a sheet with an auto filter, the ready status
     * becomes the filter-mode text and the input and edit statuses are ignored. Otherwise a
     * calculation note may be appended. setStatus passes a null worksheet, so its calls never take
     * the filter branch.
     */
    public void updateStatusText(Worksheet worksheet, String status) {
        if ("输入".equals(status) || "就绪".equals(status)
                || "编辑".equals(status)) {
            if (worksheet != null
                    && SheetUtils.hasAutoFilter(worksheet.getBook(),
                    worksheet)) {
                if ("就绪".equals(status)) {
                    status = "\u201c" + "筛选" + "\u201d" + "模式";
                } else {
                    return;
                }
            } else {
                String calcStatus = getCalcStatus(status);
                if (calcStatus != null) {
                    status = calcStatus;
                }
            }
        }
        setBarStatus(" " + status);
    }

    /**
     * Strips any circular-reference or calculation note added earlier, along with its trailing
     * spaces, and recomputes it, so notes never pile up. For example, " 就绪            计算" becomes
     * " 就绪" and is then re-evaluated; the leading space survives, so none is added here.
     */
    public void refreshStatusText() {
        if (barStatus.contains("输入") || barStatus.contains("就绪") || barStatus.contains("编辑")) {
            String status = barStatus;
            int endIndex = status.indexOf("循环引用");
            if (endIndex >= 0) {
                status = status.substring(0, endIndex).replaceAll("\\s+$", "");
            }
            endIndex = status.indexOf("计算");
            if (endIndex >= 0) {
                status = status.substring(0, endIndex).replaceAll("\\s+$", "");
            }
            String calcStatus = getCalcStatus(status);
            if (calcStatus != null) {
                setBarStatus(calcStatus);
            } else {
                setBarStatus(status);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // The listener is registered on this view in the constructor, so v is this bar and its
        // width becomes the new budget.
        viewWidth = v.getWidth();
    }

    public void setExt(String ext) {
        if (ext == null) {
            ext = "";
        }
        extLabel.setText(ext);
    }

    public void setInsertType(String content) {
        insertTypeLabel.setText(content);
    }

    /**
     * state : <br>
     * 0, normal <br>
     * 1, caps <br>
     * 2, num <br>
     * 4, scroll <br>
     */
    public void setKey(int state) {
        String caps = "";
        String ncap = "大写";
        String num = "";
        String nnum = "数字";
        String scroll = "";
        String nscroll = "滚动";
        // The state is a bit mask: 1 is caps, 2 is num and 4 is scroll, so 3 is caps plus num, 5
        // is caps plus scroll and 6 is num plus scroll. Any other value, such as 7 or a negative
        // number, shows all three.
        switch (state) {
            case 0:
                caps = num = scroll = "";
                break;
            case 1:
                caps = ncap;
                num = scroll = "";
                break;
            case 2:
                caps = scroll = "";
                num = nnum;
                break;
            case 3:
                caps = ncap;
                num = nnum;
                scroll = "";
                break;
            case 4:
                caps = num = "";
                scroll = nscroll;
                break;
            case 5:
                caps = ncap;
                num = "";
                scroll = nscroll;
                break;
            case 6:
                caps = "";
                num = nnum;
                scroll = nscroll;
                break;
            default:
                caps = ncap;
                num = nnum;
                scroll = nscroll;
                break;
        }
        capsLabel.setText(caps);
        numLabel.setText(num);
        scrollLabel.setText(scroll);
    }

    public void setStatus(String status) {
        updateStatusText(null, status);
    }

    /**
     * Blank text sets every entry of the array given to setValues to NaN in place, then redraws,
     * which leaves no summary entries. Non-blank text goes straight to the label with no
     * formatting or width check.
     */
    public void setSum(String sum) {
        if (sum == null) {
            sum = "";
        }
        if (sum.trim().length() == 0) {
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.NaN;
                }
            }
            updateDisplay();
        } else {
            sumLabel.setText(sum);
        }
    }

    /**
     * Uses INVISIBLE, so the bar keeps its layout space when hidden.
     */
    public void setVisible(boolean b) {
        setVisibility(b ? VISIBLE : INVISIBLE);
    }
}
