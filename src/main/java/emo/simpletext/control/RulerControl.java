package emo.simpletext.control;

import app.editor2.PageLayoutInfo;
import app.editor2.SelectionHandler;
import com.android.java.awt.Dimension;
import doc.model.api.Document2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.ViewSpan;

/**
 * The model of a text view's rulers: it reads the margins, indents, tab stops, columns and table
 * cell edges at the caret from the document, and writes the changes the user drags on the rulers
 * back. The caret's range is kept (curOffset, curLength); the paragraph attributes are read into
 * the scratch spans. A pinned ruler shows the layout at pinOffset instead of at the caret.
 */
public abstract class RulerControl implements PageLayoutInfo {

    protected SimpleTextView view;
    protected Document2 document;
    protected STAttrStyleManager styleManager;
    protected SelectionHandler caret;
    /** Start and length of the range the ruler shows. */
    protected long curOffset;
    protected long curLength;
    /** The paragraph attributes at the caret, and two spans to compare paragraphs with. */
    protected ViewSpan curSpan;
    protected ViewSpan spanA;
    protected ViewSpan spanB;
    /** The ruler stays at pinOffset while the caret moves. */
    protected boolean pinned;
    protected long pinOffset;
    /** 1 while a comment's text is edited from the ruler (the table cell start is not looked for). */
    protected int commentEditMode;

    public abstract SimpleTextView getEWord();

    public abstract Dimension getPreferredSize();

    public abstract void changeLeftMargin(float[] values);

    public abstract void changeRightMargin(float[] values);

    public abstract void changeTopBottomMargin(float[] values);

    public abstract void changeHeaderFooterMargin(float[] values);

    public abstract void changeParagraphIndents(float[] values);

    public abstract void changeColumns(float[] values);

    public abstract void changeTableRowHeight(float[] values);

    public abstract void changeTableColumnWidth(float[] values);

    public abstract void changeTabStops(short[] values, float[] deletedPositions, short[] deletedTabs);

    public abstract void onModeEvent(int mode);

    public abstract void onTextEvent(String text);

    /** The document is protected (a status report, as onTextEvent). */
    public abstract void setProtected(boolean isProtected);

    public abstract void onLevelEvent(int level);

    public abstract void onTrackRevisionsChanged(boolean track);

    /** The application's main control (ERulerInfo paints through this ruler model). */
    @Override
    public emo.main.MainControl getMainControl() {
        return emo.main.MainApp.getInstance().getMainControl();
    }

    /** The paragraph at the caret runs right to left (its span's direction is 1). */
    @Override
    public boolean isRtl() {
        return curSpan != null && curSpan.direction == 1;
    }

    /** Lets go of the view and the document. */
    public void release() {
        view = null;
        document = null;
        styleManager = null;
        caret = null;
        curSpan = spanA = spanB = null;
    }
}
