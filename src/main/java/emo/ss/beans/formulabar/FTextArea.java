/*
 * Formula bar editing view that keeps the entered formula string, finds the cell references and
 * names in it with their character ranges, and sizes, colours and scrolls its text layout. setText
 * stores the string the parsers read and pushes it to the document with automatic events paused.
 * parserAddress tokenizes that string relative to the active cell, and getCurrentAddress picks the
 * reference under a caret offset, as AddressConvert uses it. The layout tree from getUI is walked
 * to count lines, measure the first line and resize the word view. Font size follows the system
 * font scale, capped at 1.88, and the formula bar is resized after each change.
 */
package emo.ss.beans.formulabar;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import layout.view.LayoutRoot;
import layout.view.LayoutView;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.formula.parser.FormulaParser2;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Rectangle;

import emo.commonkit.number.FormatToken;
import emo.commonobj.CellReference;
import emo.commonobj.ReferenceSpan;
import emo.ebeans.Theme;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordLayout;
import emo.simpletext.model.ESimpleAttributeSet;
import app.layout.LineLayoutView;
import app.docview.textrun.ParagraphView;
import emo.simpletext.view.ContainerView;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.navigation.ShortcutHandler;
import emo.wp.control.KeyModifiers;
import emo.wp.control.ScrollBarRenderer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FormulaBar中编辑栏内容
 * 及各种响应监听
 *
 */
public class FTextArea extends FTextComponent {

    private static final long serialVersionUID = 1L;

    private ViewGroup pane;

    /**
     * Size from setOriginFont; the font shown is this times fontScale.
     */
    private int originFontSize;

    /**
     * System font scale in use, at most 1.88; zero forces the next updateFontScale to rebuild the
     * font.
     */
    public float fontScale;

    /**
     * When true, setText and resetFormulaBarSize act even if the text or height already match;
     * setText clears it.
     */
    private boolean isInitText;

    /**
     * Last string given to setText; parserAddress and parserName scan this rather than the
     * document.
     */
    private String text;

    public FTextArea(Context context) {
        this(context, null, -1, -1, false);
        mode |= 0x800;
    }

    public FTextArea(Context context, int columns, int height, boolean showScrollBar) {
        this(context, null, columns, height, showScrollBar);
    }

    public FTextArea(Context context, String text, int columns, int height, boolean showScrollBar) {
        super(context, 16, 0, 128, 16384);

        if (text != null) {
            setText(text);
        }

        // Only when both columns and height are negative does the view become its own pane and get
        // sized.
        if (columns < 0 && height < 0) {
            pane = this;
            setSize(columns, height);
        }
        setLineWrap(true);
        setWrapStyleWord(true);
        fireLayoutEvent();
    }

    public FTextArea(Context context, String text, ViewGroup pane, int start, int end, int columns, int height) {
        // Read-only form: text is applied only when a pane is passed, and the view is neither
        // editable nor focusable.
        super(context, 16, 0, 0, 16384);
        if (pane != null) {
            setText(text);
        }
        setLineWrap(true);
        setWrapStyleWord(true);
        setEditable(false);
        setFocusable(false);
        setSize(columns, height);
        fireLayoutEvent();
    }

    @Override
    public void clearReference() {
        if (pane != null) {
            pane = null;
        }
        super.clearReference();
    }

    public void added(ViewGroup c, int viewSize, int totalSize, TextView textView, int direction, Dialog dlg) {
        return;
    }

    @Override
    protected int checkProperty(int property, boolean set) {
        return 1;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller runs, scroll vertically to its position with x held at 0 and ask for
        // another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Returns the first span that contains loc, counting a caret just after its last character but
     * not one before its first; e.g. span 5..7 matches loc 6 and 7, not 5. Null when none matches
     * or parserAddress gives null.
     */
    public ReferenceSpan getCurrentAddress(long loc) {
        ReferenceSpan curAddr = null;
        Vector addresslist = parserAddress();
        for (int i = 0, length = addresslist == null ? 0 : addresslist.size(); i < length; i++) {
            ReferenceSpan span = (ReferenceSpan) addresslist.get(i);
            long start = span.getStartIndex();
            long end = span.getEndIndex();
            if (loc > start && loc <= end) {
                curAddr = span;
                break;
            }
        }
        return curAddr;
    }

    @Override
    public int getLineCount() {
        // Falls back to the superclass count when the layout, root container or its child is
        // missing.
        WordLayout word = getUI();
        if (word != null) {
            ContainerView rootView = word.getView();
            if (rootView != null) {
                LayoutView view = rootView.getChild();
                if (view != null) {
                    return getLineCount(view);
                }
            }
        }
        return super.getLineCount();
    }

    /**
     * A LineLayoutView counts as 1. A ParagraphView counts only its direct LineLayoutView children. Any other
     * view sums its children.
     */
    private int getLineCount(LayoutView view) {
        if (view instanceof LineLayoutView) {
            return 1;
        }
        // Lines nested deeper inside a paragraph's children are not counted.
        if (view instanceof ParagraphView) {
            return getParaLineCount((ParagraphView) view);
        }
        int lineCount = 0;
        if (view != null) {
            LayoutView child = view.getChildView();
            while (child != null) {
                lineCount += getLineCount(child);
                child = child.getNextView();
            }
        }
        return lineCount;
    }

    private int getParaLineCount(ParagraphView para) {
        LayoutView child = para.getChildView();
        int count = 0;
        while (child != null) {
            if (child instanceof LineLayoutView) {
                count++;
            }
            child = child.getNextView();
        }
        return count;
    }

    /**
     * Follows the first-child chain down to the first LineLayoutView. Returns 0 when there is none.
     */
    public int getLineViewHeight() {
        // The do-while skips the root and starts at its first child; getUI().getView() must not be
        // null.
        LayoutView view = getUI().getView();
        do {
            view = view.getChildView();
        } while (!(view instanceof LineLayoutView) && view != null);
        int h = 0;
        if (view != null) {
            h = (int) view.getLayoutSpan((byte) 1);
        }
        return h;
    }

    public int getOverScrollLimit() {
        return 100;
    }

    public LayoutView getParagraphView(SimpleTextView word, long start, boolean advance) {
        // BorderUtil is tried first; otherwise the view is looked up in the LayoutRoot under the
        // root, and null results if that child is not a LayoutRoot.
        LayoutView view = BorderUtil.getContainerView(word, start, advance);
        if (view != null) {
            return view;
        }
        LayoutView child = word.getUI().getView().getChildView();
        if (child instanceof LayoutRoot) {
            view = ((LayoutRoot) child).getViewAt(start, advance);
        }
        return view;
    }

    @Override
    public Color getSelectedTextColor() {
        if (super.getSelectedTextColor() != null) {
            return super.getSelectedTextColor();
        }
        // An explicit colour wins; otherwise white when editable, and the normal foreground when
        // read-only.
        return isEditable() ? Theme.whiteColor : getViewForeground();
    }

    @Override
    public Color getSelectionColor() {
        // Read-only bars use their own background, so selection shows no highlight.
        return isEditable() ? Theme.titleColor : getViewBackground();
    }

    @Override
    public Color getViewBackground() {
        if (isEnabled() && isEditable()) {
            return Theme.highlightText;
        }
        return Theme.lightColor;
    }


    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean mIsCaretUpdatedByTouching = false;

    public boolean isCaretUpdatedByTouching() {
        return mIsCaretUpdatedByTouching;
    }

    public void setCaretUpdatedByTouching(boolean isUpdated) {
        mIsCaretUpdatedByTouching = isUpdated;
    }

    public boolean isInitText() {
        return isInitText;
    }

    public void setInitText(boolean b) {
        isInitText = b;
    }

    /**
     * 找到编辑栏中每个（和）的起止位置
     *
     * @param str 需要匹配的字符串
     */
    public ArrayList<Integer> matchSingleQuote(String str) {
        // Matches parentheses; each match adds its start and end, so "SUM(A1)" yields 3, 4, 6, 7.
        final String regex = "\\(|\\)";
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(str);
        final ArrayList<Integer> indexList = new ArrayList<>();
        while (m.find()) {
            indexList.add(m.start());
            indexList.add(m.end());
        }
        return indexList;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateFontScale(config);
        postInvalidate();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            getInput().onFocusGained();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        // Enter without Alt is flagged on the sheet view and sent to the shortcut handler, then
        // still passed to the superclass; Alt+Enter reaches only the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !KeyModifiers.isAltDown(event)) {
            sheetView.setEnterKeyEvent(true);
            ShortcutHandler.dispatchKey(sheetView, KeyEvent.KEYCODE_ENTER);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回正在操作单元格的引用列表
     */
    @SuppressWarnings("unchecked")
    public Vector<ReferenceSpan> parserAddress() {
        Vector addressList = null;
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        Worksheet sheet = sheetView.getActiveSheet();
        if (sheet == null) return null;

        LinkedList<FormatToken> refList = FormulaParser2.parseTokens(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        if (refList != null && refList.size() != 0) {
            // getReferences gets a clone, so refList itself is left as parsed.
            Vector<CellReference> rowValues2 = FormulaParser2.getReferences((LinkedList<FormatToken>) refList.clone(), sheet, sheet.getActiveRow(), sheet.getActiveColumn());
            addressList = rowValues2;
        }
        // Null when there is no sheet or no reference; an empty list when no reference has a kept
        // type.
        if (addressList == null) {
            return null;
        }

        int total = addressList.size();
        int currentOffset = 0;
        Vector<ReferenceSpan> list = new Vector<ReferenceSpan>();
        for (int i = 0; i < total; i++) {
            ReferenceSpan span = new ReferenceSpan();
            CellReference cr = (CellReference) addressList.get(i);
            short type = cr.resolveType();
            if (type == 3 || type == 4 ||
                    type == 17 || type == 18) {
                String displayText = cr.displayText;
                // Each search starts after the previous match, so a repeated reference maps to its
                // next occurrence; e.g. "=A1+A1" gives spans 1..3 and 4..6.
                int offset = text.substring(0 + currentOffset).indexOf(displayText);
                span.setRef(cr);
                span.setStartIndex(currentOffset + offset);
                currentOffset = currentOffset + offset + displayText.length();
                span.setEndIndex(currentOffset);
                list.add(span);
            }
        }
        return list;
    }

    public Vector<ReferenceSpan> parserName() {
        Vector<ReferenceSpan> nameList = new Vector<ReferenceSpan>();
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        Worksheet sheet = sheetView.getActiveSheet();
        if (sheet == null) return nameList;

        try {
            LinkedList<FormatToken> refList = FormulaParser2.parseTokens(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
            if (refList == null || refList.size() == 0) return nameList;

            // Each row pairs a token's text with its kind as a string; rows whose kind is "110"
            // become labelled spans, then the second loop locates them in order, as parserAddress
            // does.
            String[][] nameArray = FormulaParser2.getTokenTexts(refList);
            if (nameArray == null) return nameList;

            for (int i = 0, length = nameArray.length; i < length; i++) {
                ReferenceSpan span = new ReferenceSpan();
                if (!nameArray[i][1].equals(String.valueOf(110))) continue;

                span.setLabel(nameArray[i][0]);
                nameList.add(span);
            }
            int total = nameList.size();
            int currentOffset = 0;
            for (int i = 0; i < total; i++) {
                ReferenceSpan span = nameList.get(i);
                String displayText = span.getLabel();
                int offset = text.substring(0 + currentOffset).indexOf(displayText);
                span.setStartIndex(currentOffset + offset);
                currentOffset = currentOffset + offset + displayText.length();
                span.setEndIndex(currentOffset);
            }
        } catch (Throwable t) {}
        return nameList;
    }

    public void resetFormulaBarSize() {
        SimpleTextView word = getWord();
        LayoutView view = getParagraphView(word, 0, false);

        if (view != null) {
            int height = (int) view.getHeight();
            // The height comes from the view at offset 0; the width is kept.
            if (word.getHeight() != height || isInitText()) {
                word.setSize(word.getWordWidth(), height);
                requestLayout();
            }
        }
    }

    @Override
    public void scrollRectToVisible(Rectangle r) {
        adjustViewLocation(r.x, r.y, r.width, r.height);
    }

    private void adjustViewLocation(int x, int y, int w, int h) {
        // Only text field and text area types scroll; other types ignore the request.
        if (TextControl.isTextFieldType(getComponentType()) || TextControl.isTextAreaType(getComponentType())) {
            Rectangle rect = getVisibleRect();
            int area_x = rect.x, area_y = rect.y, area_w = rect.width, area_h = rect.height;
            int dx = 0, dy = 0;

            if (x < area_x) {
                dx = -(area_x - x);
            } else if (x > area_x + area_w) {
                dx = (x - area_w - area_x + w);
            }

            if (y < area_y) {
                if (y + area_h > getWordHeight()) {
                    // When scrolling up to y would show past the content's end, the top is clamped
                    // to word height minus visible height.
                    dy = -(area_y - (getWordHeight() - area_h));
                } else {
                    dy = -(area_y - y);
                }
            } else if (y + h > area_y + area_h) {
                // Scrolls just far enough for the bottom to meet the area's bottom; e.g. visible
                // 0..100 and a rect at y 120 with height 20 gives dy 40.
                dy = y - area_h - area_y + h;
            }

            onScrollBy(null, null, dx, dy, false);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    public void setOriginFont(Font font) {
        if (originFontSize != font.getSize()) {
            originFontSize = font.getSize();
            // Resetting to 0 makes updateFontScale rebuild the font even when the system scale is
            // unchanged.
            fontScale = 0;
        }
        updateFontScale(getResources().getConfiguration());
    }

    private void updateFontScale(Configuration config) {
        // E.g. origin size 12 at system scale 2.0 is capped at 1.88, giving (int) 22.56 = 22; name
        // and style come from the current font.
        float dfs = Math.min(config.fontScale, 1.88f);
        if (fontScale != dfs) {
            fontScale = dfs;
            super.setFont(new Font(font.getName(), font.getStyle(), (int) (originFontSize * fontScale)));
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                FormulaBarViewInteractive bar = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
                if (bar != null) {
                    bar.initFormulaBarSize();
                }
            }
        }
    }

    public void setScrollBarColor(int color, int alpha) {
        // Applied to the renderer from ScrollBarRenderer.getInstance(), not stored on this view.
        ScrollBarRenderer.getInstance().setColor(color, alpha);
    }

    public void setScrollBarRadius(int i) {
        ScrollBarRenderer.getInstance().setCornerRadius(i);
    }

    @Override
    public void setScrollBarSize(int i) {
        ScrollBarRenderer.getInstance().setThickness(i);
    }

    @Override
    public void setText(String text) {
        // Stored before the early return, so the parsers see the string even when the document is
        // left as is.
        this.text = text;
        Document2 doc = getDocument();
        //如果当前文本绑定单元格的内容与预设内容一致， 无需再设置
        if (getWord().getText(0, doc.getLength(0) - 1).equals(text) && !isInitText()) {
            return;
        }
        ESimpleAttributeSet attrs = new ESimpleAttributeSet(getInputAttributes(), doc);
        boolean isAutoFireEvent = isAutoFireEvent();
        // Events stay off during the replacement and the earlier setting is restored afterwards,
        // then startViewEvent runs once.
        setAutoFireEvent(false);
        super.setText(text, attrs);
        setAutoFireEvent(isAutoFireEvent);
        startViewEvent();
        setInitText(false);
    }
}
