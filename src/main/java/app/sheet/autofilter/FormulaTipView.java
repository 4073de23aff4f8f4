/*
 * Shows a function-call hint such as a name followed by its arguments in a white, padded text box
 * on a shadowed background, with the current argument in bold italic. showFormulaHint builds the
 * call text from a hint array, finds the current argument and stores its span through
 * setHighlight, then showText applies that span. showAt moves the box and makes it visible, and
 * hide makes it gone and can also clear the span and the drag flag.
 */
package app.sheet.autofilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import emo.commonkit.number.TextUtil;
import emo.commonobj.IntList;
import emo.ebeans.Theme;
import emo.main.Utils;
import emo.ss.ctrl.SheetView;

public class FormulaTipView extends RelativeLayout {
    /**
     * Only changed through setDrag and cleared by reset.
     */
    private boolean dragging;
    private String message;
    private int locationX;
    private int locationY;
    private TextView textView;
    /**
     * 函数参数提示项
     */
    private String[] options;
    /**
     * 高亮区间
     */
    private int spanStart, spanEnd;

    static {
        Theme.scaleDp(3);
    }

    private void setViewRect(Rectangle rect) {
    }

    public FormulaTipView(Context context, SheetView sheetCtrl) {
        super(context);
        Theme.scaleDp(20);
        textView = new TextView(context);
        textView.setTextAppearance(context, R.style.yozo_ui_ss_formula_bar);
        textView.setBackgroundColor(Color.WHITE);
        int padding = Utils.dip2px(context, 5f);
        textView.setPadding(padding,padding,padding,padding);
        setBackgroundResource(R.drawable.yozo_ui_common_shadow_bkg);
        addView(textView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    }

    public void reset() {
        spanStart = 0;
        spanEnd = 0;
        dragging=false;
    }

    public void clear() {
        reset();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isShowing() {
        // Counts as showing only when visible and attached to a parent.
        return (getVisibility()==View.VISIBLE)&&(getParent()!=null);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void hide(boolean c) {
        // GONE rather than INVISIBLE, so the box also gives up its layout space. Passing true also
        // clears the highlight and the drag flag.
        setVisible(false);
        if (c) {
            reset();
        }
    }

    public void refresh() {
        postInvalidate();
    }

    public void setHighlight(int start, int end) {
        spanStart = start;
        spanEnd = end;
    }

    public Point getLocation() {
        int[] cp = new int[2];
        getLocationOnScreen(cp);
        return new Point(cp[0], cp[1]);
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public String getMessage() {
        return message;
    }

    public void moveTo(int x, int y) {
        // setX and setY move the view within its parent without a new layout pass.
        setX(x);
        setY(y);
    }

    public void showText(SheetView ctrl, String text, IntList intList, int sh) {
        message = text;
        // Needs existing layout params, so the view must already have been added to a parent.
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SpannableString spannableString = new SpannableString(message);
        // Style 3 is bold italic. The span runs from spanStart inclusive to spanEnd exclusive, and
        // a 0 to 0 range marks nothing.
        spannableString.setSpan(new StyleSpan(3), spanStart,  spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    public void showFormulaHint(SheetView ctrl, String hint[], IntList hl, int bgColor) {
        if(hint == null){
            return;
        }
        // hint[0] is the current argument's number, hint[2] the function name and hint[3] onward
        // the arguments. For {"1", x, "SUM", "a", "b"} with a comma separator, the text is "SUM(a,
        // b)", and flag hint[3] = "a" is highlighted from 4 to 5.
        int count = hint.length - 1;
        if (count > 0) {
            if (options == null || options.length != hint.length) {
                options = new String[count];
            }
            System.arraycopy(hint, 1, options, 0, count);
            String oop = hint[2] + "(";
            for (int i = 3; i < hint.length; i++) {
                oop += hint[i];
                if (i < hint.length - 1) {
                    String s = TextUtil.getListSeparator();
                    oop += s + " ";
                }
            }
            oop += ")";
            try {
                int index = Integer.parseInt(hint[0]);
                String flag = hint[2 + index];
                int ssTokenLength =  flag.length();
                int highStart =oop.indexOf(flag);
                int highEnd = highStart + ssTokenLength;
                setHighlight(highStart, highEnd);
            } catch (Exception e) {
                setHighlight(0, 0);
            }
            showText(ctrl, oop, hl, bgColor);
        }
    }

    public void setSize(int w, int h) {
        getLayoutParams().width = w;
        getLayoutParams().height = h;
    }

    public void showAt(int x, int y, Rectangle viewRect) {
        setViewRect(viewRect);
        setEnterChar(',');
        // Subtracting the padding places the content's corner, not the box's, at x, y.
        moveTo(x - getPaddingLeft(), y - getPaddingTop());
        setVisible(true);
    }

    public void setDrag(boolean dragging) {
        this.dragging = dragging;
    }

    public void setEnterChar(char ch) {
    }

    public void setMaxWidth(int mw) {
        textView.setMaxWidth(mw);
    }

    public void setTitle(String title) {
        if (title != null) {
            int length = title.length();
        }
    }

    public void setVisible(boolean v) {
        setVisibility(v ? View.VISIBLE : View.GONE);
    }
}
