/*
 * Connects one text range of a sheet-backed document to a SectionView that lays the range out and
 * paints it, and to a shared SimpleTextView editor that WordManager supplies for each sheet and
 * editor type. The range and the view are built lazily: getRange creates the range through
 * ElementFactory, and getView or createView builds the SectionView and pushes anchor, direction,
 * fit and wrap settings into it. Attribute setters write into the document with the editor's
 * text-box events switched off, then point the view at the current document and relayout it.
 * beginEdit builds the view if it is missing, and some edit-mode branches (doLayout, dolayout,
 * setSectionAttrs) then use that view without building it; stopEdit undoes the editor binding and
 * caret state that beginEdit set up. paint and setEdittingSize raise the system sheet's must-save
 * protection flag and clear it in a finally block, and dolayout does the same when its layout
 * argument is false.
 */
package emo.simpletext.control;

import emo.wp.control.SelectionOps;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.autosave.RealTimeSaver;
import app.solid.ViewZoomSetting;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.editor.EditHandler;
import app.editor.ShapeObject;

import com.android.java.awt.Color;
import com.android.java.awt.Point;

import emo.commonkit.TextAttrUtil;
import app.commonobj.style.TextAttribute2;
import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.SectionView;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewFactory;
import emo.ss.ctrl.SheetView;
import emo.wp.control.SelectionOps;

import java.util.Hashtable;

/**
 * Holds the range, the laid-out view and the editor reference for one text object of a DoorsSheet.
 * Most fields are transient runtime state that is rebuilt on demand. Only rangeAddr, xWrapType,
 * editorType and defaultTextType are not marked transient.
 */
public class STTextObject extends AbstractDoorsObject implements TextObjectEditor {
    /**
     * Only read and written through isNeedLayout and setNeedLayout in this class.
     */
    protected transient boolean needLayout = false;

    /**
     * Two-entry span array returned by getTableSpan; calculateTableSpan passes it through
     * getTablesMaxSpanAryOf, which hands the same array back.
     */
    protected transient float[] tableSpan = new float[2];

    /**
     * Lazily built layout view for the range; null means not built yet. clear, dispose and
     * disposeView close it and set it back to null.
     */
    transient protected SectionView view;

    /**
     * Row index used to look up the range element in column 23 of a sheet, by getRangeFromCol and
     * setRangeFromCol; -1 until setRangeAddr is called.
     */
    protected int rangeAddr = -1;

    /**
     * Limits pushed into the view by setWrapTextType: width for horizontal text directions, height
     * for vertical ones.
     */
    protected transient float maxWidth = Float.MAX_VALUE;
    protected transient float maxHeight = Float.MAX_VALUE;

    /**
     * Vertical alignment captured by changeVerAlignType before it rewrites the section alignment;
     * ssVerticalAlign reads it, with 1 and 5 centring and 2 and 6 aligning to the bottom.
     */
    protected transient int ssRealAlign = 0;

    /**
     * Compared against the content height in ssVerticalAlign; once the content is at least this
     * tall, the view is re-placed against maxHeight.
     */
    protected transient float ssMaxViewportHeight = Float.MAX_VALUE;

    /**
     * Stored wrap value for the flow axis; -1 means unset, and getXYWrapType then reports 1 for
     * both axes. getWrapTextType overwrites it as a side effect.
     */
    protected byte xWrapType = -1;
    /**
     * Cached Text element reused by setStringValue and replaced by setValue when it receives a
     * Text.
     */
    transient protected Text text;
    transient public Hashtable<Long, SimpleTextView> editorTable;

    /**
     * Cached editor; getEWordAdjustOffset fills it and getDocument overwrites it on every call, so
     * a value given to setEWord lasts only until the next document lookup.
     */
    transient protected SimpleTextView word;

    transient protected ComposeElement range;

    transient protected SharedAttrLib shareLib;

    transient protected DoorsSheet cellObjectSheet;

    protected int editorType;

    protected byte defaultTextType;

    transient protected boolean isPrinting;

    transient protected boolean isEditing;

    /**
     * Caret offset relative to the start of the range; getInitCaretPosition adds the range's start
     * offset to it.
     */
    transient protected long caretPosition;

    transient protected boolean editDoc;

    protected transient boolean hasDefined;

    protected transient ShapeObject solidObject;

    protected transient boolean isPaintTextObj;

    transient protected boolean isContentInsert;
    protected transient com.android.java.awt.geom.Rectangle2D.Float sourceRect = new com.android.java.awt.geom.Rectangle2D.Float();
    protected transient com.android.java.awt.geom.Rectangle2D.Float targetRect = new com.android.java.awt.geom.Rectangle2D.Float();
    public transient long tempEditorKey = -1;
    public transient SimpleTextView tempEditor = null;
    protected transient  boolean needClearAttr;
    /**
     * Set to true by clear(DoorsSheet, int, int) just before the range is cleared from the sheet.
     */
    protected transient boolean isRemove;

    /**
     * Leaves every reference field at its default, so cellObjectSheet, range and shareLib stay
     * null until setCellObjectSheet, changeRange or setShareLib supply them.
     */
    public STTextObject() {
        System.out.println("aa");
    }

    public STTextObject(ComposeElement range, SharedAttrLib shareLib, DoorsSheet cellObjectSheet, int editorType, byte defaultTextType) {
        this.range = range;
        this.shareLib = shareLib;
        this.cellObjectSheet = cellObjectSheet;
        this.editorType = editorType;
        this.defaultTextType = defaultTextType;
        // Editor type 24 is the only type that marks the object as a painted text object.
        if (editorType == 24) {
            isPaintTextObj = true;
        }
    }

    /**
     * Returns the array it was given unchanged, so calculateTableSpan keeps the current tableSpan
     * contents.
     */
    private float[] getTablesMaxSpanAryOf(SectionView view, float[] span) {
        return span;
    }

    private void setTextBoxZoomData(SimpleTextView edit,STTextObject tb,ViewZoomSetting vzs){
        // Reads the range of tb rather than of this object and writes the zoom over that whole
        // range.
        ComposeElement range = tb.getRange();
        vzs.setViewType(edit.getViewTypeForZoom());
        Document2 doc = edit.getDocument();
        STAttrStyleManager as = doc.getAttributeStyleManager();
        ViewZoomSetting vzs1 =as.getPageViewZoom((AttributeSet2) doc);

        // Skips the attribute write when the document already stores an equal page-view zoom, so
        // repeated beginEdit calls at the same zoom do not add document edits.
        if(vzs1!=null && vzs1.equals(vzs)){
            return;
        }

        ESimpleAttributeSet bas = new ESimpleAttributeSet();
        as.setPageViewZoom(bas, vzs);
        // 设置文字缩放比例信息
        doc.setTBDocAttribute(range.getStartOffset(doc), range.getLength(doc), bas);
    }



    @Override
    public void adjustAfterOpen(DoorsSheet sheet) {

    }

    @Override
    public void adjustAfterOpen(DoorsSheet sht, int afterRow, int diff) {
    }

    @Override
    public void adjustBeforeSave(DoorsSheet sht, int beforeRow, int diff) {

    }

    protected void adjustEditorSize(View view, ShapeObject shape) {

    }

    @Override
    public void appendString(String str) {
        // Does nothing outside edit mode. Opening a compound edit before the insertion groups it
        // with the undo record fired right after, which uses the caret offset the text was
        // inserted at.
        if (isEditing()) {
            SimpleTextView st = getEWord();
            Document2 doc = getDocument();
            long offset = range.getEndOffset(doc) - 1;//结束位置在段落结束符前一位
            st.getCaret().moveCaret(offset);
            st.initActiveCompoundEdit();
            SelectionOps.insertText(str, st, true, false, st.getSelectionStart(),st.getSelectionEnd(), false);
            st.fireUndoableEditUpdate(str, str, offset, false);
        }
    }


    public void applyFormat(int mode) {

    }

    @Override
    public void beginEdit(ViewGroup parent, float x, float y, float width, float height, double angle, float zoom) {
        // Flags are set first so that getEWord, createView and setFitText below see edit mode,
        // where setFitText no longer builds a view on its own.
        setContentInsert(false);
        setEditing(true);
        SimpleTextView word = getEWord();
        setEWord(word);
        // Binds the editor to this object; stopEdit later clears this binding with
        // setTextObject(null).
        word.setTextObject(this);
        Document2 doc = getDocument();
        boolean zoomChanged = false;
        boolean relayout = false;
        boolean angleChanged = false;

        // Zoom is truncated to two decimals before the comparison: 1.237 gives (int)123.7 = 123,
        // then 1.23, so tiny zoom jitter below a hundredth does not count as a change.
        if(((int)(zoom*100))/(float)100!= word.getZoom()) {
            zoomChanged = true;
        }

        range = getRange();
        // A freshly created view has not been laid out for this session, so relayout is forced.
        if (view == null) {
            view = createView(false);
            relayout = true;
        }
        if(zoomChanged){
            setZoom(zoom,word);
        }
        // A changed angle also forces relayout, and angleChanged tells setEdittingSize that the
        // size has to be recomputed.
        if (angle != view.getAngle()) {
            angleChanged = true;
            relayout = true;
        }
        view.setAngle(angle);
        resetSimpleRoot(word, view);
        boolean isChartEmbedTable = false;
        // Only a SheetView parent can report that the text sits in a chart-embedded table; any
        // other parent counts as not embedded.
        if (parent instanceof SheetView) {
            SheetView sheetView = (SheetView) parent;
            isChartEmbedTable = sheetView.isInChartEmbedTable();
        }
        view.setupDocument(doc, isChartEmbedTable);
        view.setEditing(isEditing);
        // Called with setSize true, so when zoom, angle or margins changed it already relayouts
        // the view and places the editor at its preferred size.
        setEdittingSize(word, doc, x, y, width, height, zoom, zoomChanged, true, angleChanged);
        if (relayout) {
            view.relayout(true);
        }
        if (word.getCaret() != null) {
            SheetView spreadsheetBook= MainApp.getInstance().getActiveTable();
            // For editor type 7 with an active table, the caret is hidden when the current cell's
            // column or row is hidden and otherwise left as it was; in every other case it is
            // shown.
            if(spreadsheetBook!=null && editorType == 7){
                // 当前单元格所在行或列被隐藏时不显示光标
                if (((SpreadsheetBook) spreadsheetBook.getPivotValue(23, null)).getSheet().isColumnHide((Integer) spreadsheetBook.getPivotValue(8, null))
                        || ((SpreadsheetBook) spreadsheetBook.getPivotValue(23, null)).getSheet().isRowHide((Integer) spreadsheetBook.getPivotValue(10, null))) {
                    word.getCaret().setVisible(false);
                }
            }else{
                word.getCaret().setVisible(true);

            }

            // Advances the caret by the range start plus the stored relative caret position.
            word.getCaret().addOffset(getInitCaretPosition());
        }

        adjustEditorSize(parent, getSolidObject());
        // Editor type 7 is never added to the parent here, and stopEdit likewise skips removing
        // it.
        if (editorType != 7) {
            parent.addView(word, 0);
            word.invalidate();
        }


    }

    @Override
    public Document2 beginEditDoc() {

        return getDocument();
    }


    public void beginEditWP(ViewGroup parent, float x, float y, float width, float height, double angle, float zoom) {

    }

    public float[] calculateTableSpan() {
        // Refreshes tableSpan and returns that same array, so callers share it with getTableSpan.
        tableSpan = getTablesMaxSpanAryOf(view, tableSpan);
        return tableSpan;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public int canLinkAsTarget() {
        return -1;
    }

    @Override
    public void changeRange(Element2 range, boolean isCurrent) {
        Document2 doc = getDocument();
        if (range instanceof ComposeElement) {
            this.range = (ComposeElement) range;
            // A range without a sheet is attached to this object's cell object sheet so later row
            // lookups work.
            if (this.range.getSheet() == null) {
                this.range.setSheet(cellObjectSheet);
            }
            // With no view yet, the new range is simply picked up when the view is built. An
            // existing view is re-pointed, switched to the current document, and laid out again
            // only when isCurrent is true.
            if (view != null) {
                view.setElement(this.range);
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
                if (isCurrent) {
                    view.relayout(true);
                }
            }
        }
    }

    public void changeSSTextBoxAtt() {

    }

    @Override
    public ESimpleAttributeSet changeVerAlignType(ESimpleAttributeSet newSet) {
        // Rewrites the alignment in newSet and returns the same set; the real alignment is
        // remembered in ssRealAlign for ssVerticalAlign.
        Document2 doc = getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();

        // When newSet carries no attribute -333, needClearAttr is set so clearChangedVerAlignAttr
        // later resets the section alignment.
        if (!AttributeUtil.hasAttribute(newSet, -333)) {
            setNeedClearAttr(true);
        }

        int oldVertAlign = sm.getSectionAlignType(newSet);
        setSSRealAlign(oldVertAlign);

        // Alignments 5 and 6 are stored as 4 and every other value as 0. For example an original 5
        // is kept in ssRealAlign, written as 4, and ssVerticalAlign then centres the content.
        if (this.ssRealAlign == 5 || this.ssRealAlign == 6) {
            sm.setSectionAlignType(newSet, 4);
        } else {
            sm.setSectionAlignType(newSet, 0);
        }
        return newSet;
    }

    @Override
    public void clear(DoorsSheet sh, int index, int para) {
        // With no range nothing is cleared at all, not even the view.
        if (range != null) {
            boolean isStandard = false;
            int row = 0;
            // Element type 350 keeps its row in the offset column; other ranges use their first
            // paragraph row. That row is also the slot cleared from column 23 below.
            if (range.getElementType() == 350) {
                row = range.getOffsetCol();
            } else {
                row = range.getStartParaRow(getDocument());
            }
            // Only a range with a sheet and a non-negative row counts as standard; the superclass
            // clear and the sheet removal both depend on it.
            if (row >= 0 && range.getSheet() != null) {
                isStandard = true;
            }
            if (isStandard) {
                super.clear(sh, index, para);
            }
            // Editor type 13 detaches the editor's root view from the solid object before this
            // view is closed.
            if(isWPSTTextObject()) {
                SimpleTextView word = getEWord();
                word.getUI().getView().detachFrom(getSolidObject());
            }
            if (view != null) {
                deReferenceRootView();
                view.close();
                view = null;
            }
            // Slide ranges (types 10 and 9) and solid objects with placeholder type 12 keep their
            // range in the sheet; getSolidObject returns null in this class, so only the slide
            // check applies here.
            if (isStandard && !isSlideRange() && !(getSolidObject() != null && getSolidObject().getPlaceHolderType() == 12)) {
                if(range != null && getExitDocument() != null)
                    ElementUtil.getObject(cellObjectSheet, 89, 0);
                // The remove flag is set before range.clear, so anything reacting to that clear
                // can already see isRemove as true.
                setRemoveFlag(true);
                range.clear(sh, index, para);
                sh.modifyCellObject(23, row, null);
            }
        }
    }

    @Override
    public void clear(boolean full) {
        // The view is closed before the range is dropped, because deReferenceRootView and close
        // still refer to the current view.
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (text != null) {
            text = null;
        }
        // The range is disposed only for a full clear; in both cases the reference is dropped and
        // getRange will build a new one later.
        if (full) {
            range.dispose();
        }
        range = null;
    }

    @Override
    public void clearChangedVerAlignAttr() {
        // Does nothing unless changeVerAlignType flagged the set; the flag is reset even when
        // there is no range to write to.
        if (isNeedClearAttr()) {
            if (range != null) {
                Document2 doc = getDocument();
                STAttrStyleManager sm = doc.getAttributeStyleManager();
                ESimpleAttributeSet vertAlignAtt = new ESimpleAttributeSet();
                sm.setSectionAlignType(vertAlignAtt, Integer.MIN_VALUE); // 使用最小值，回退为默认值，或者溯源到上级
                // Writes the reset alignment over the whole range, from its start offset for its
                // length.
                doc.setTBAttribute(range.getStartOffset(doc), range.getLength(doc), vertAlignAtt);
            }
            setNeedClearAttr(false);
        }
    }

    public void clearContent() {
        // Drops the text, range and view references; unlike clear, the view is not closed here.
        if (text != null) {
            text = null;
        }
        range = null;
        view = null;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet srcSht, int colIndex, DoorsSheet tarSht, int offset, int cpyFormula) {
        return null;
    }

    public STTextObject clone(DoorsSheet orgSht, int row, DoorsSheet sht, int flag, int row3, boolean ansiFlag) {
        return null;
    }

    /**
     * 根据编辑器类型创建范围对象
     */
    protected ComposeElement createRange(DoorsSheet shee, Document2 doc, int type) {
        // The sheet argument is not used; the range kind depends only on the type and the
        // document.
        return ElementFactory.createRange(type, doc);
    }

    public SectionView createView(boolean layout) {
        // Takes the document from the shared editor, so the view is built against whatever
        // document WordManager currently gives for this sheet and editor type.
        SimpleTextView word = getEWord();
        Document2 doc = word.getDocument();
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        ESimpleAttributeSet att = new ESimpleAttributeSet();
        range = getRange();
        // Wrap values for both axes come from getXYWrapType and are passed to the SectionView
        // constructor.
        short[] wrap = this.getXYWrapType();
        // An existing view is reused and only gets the attribute refresh below.
        if (view == null) {
            view = new SectionView(doc, range, word.getUI().getView(), new ViewFactory(), editorType, layout, wrap[0], wrap[1]);
        }
        // Assigning the view before these calls matters: setFitText and setWrapTextType build a
        // view when none exists outside edit mode, and here they find this one instead.
        resetSimpleRoot(word, view);
        // Text-box events are switched off while anchor, direction, fit and wrap are written, and
        // switched back on afterwards.
        word.setFireEventForTB(false);
        // getAnchorType and getTextDirection return 0 in this class, so the section alignment and
        // direction written here are both 0 unless a subclass overrides them.
        sm.setSectionAlignType(att, this.getAnchorType());
        this.setTextDirection(this.getTextDirection(), att);
        WordManager.applyElementAttrs(doc, range, att);
        this.setFitText(this.getFitText());
        setWrapTextType(this.getWrapTextType());
        word.setFireEventForTB(true);
        return view;
    }

    protected void deNeedPaint(SimpleTextView word) {
        // Stops the highlight blink while paint draws the view; restoreNeedPaint turns it back on
        // in paint's finally block.
        if (word != null) {
            HighlightPainter hp = word.getHighlighter();
            if (hp != null) {
                hp.setBlink(false);
            }
        }

    }

    protected void deReferenceRootView() {

    }

    public void dispatchEvent(MotionEvent event, View uiRoot, float screenTransX, float screenTransY, float originX, float originY, double angle, float zoom, float paperZoom) {

    }

    @Override
    public void dispose() {
        // Slide ranges (editor types 10 and 9) keep their range reference through dispose.
        if (range != null && !isSlideRange()) {
            range = null;
        }
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (solidObject != null) {
            solidObject = null;
        }
        if (word != null) {
            word = null;

        }
        if (cellObjectSheet != null) {
            cellObjectSheet = null;
        }
        if (text != null) {
            text = null;
        }
        if (shareLib != null) {
            shareLib = null;
        }
        // Resets the temporary editor key to its initial -1 and drops the temporary editor.
        tempEditorKey = -1;
        tempEditor = null;
    }

    @Override
    public void disposeView() {
        // Closes and drops the view and drops the cached editor; range, sheet and shared library
        // stay set.
        if (view != null) {
            deReferenceRootView();
            view.close();
            view = null;
        }
        if (word != null)
            word = null;
    }

    @Override
    public float[] doLayout(int ox, int oy) {
        // Returns the laid-out content width and height of the view after limiting it to ox by oy.
        float[] cSize = new float[2];
        Document2 doc = getDocument();
        // In edit mode the view is used as it is, because beginEdit has built it; outside edit
        // mode the range and view are built first if missing.
        if (isEditing()) {
            int width = ox;
            int height = oy;
            // Editor type 19 at exactly plus or minus pi/2 is turned a quarter turn, so the limits
            // swap: ox 200 and oy 50 at pi/2 give max width 50 and max height 200.
            if (editorType == 19) {
                double angle = view.getAngle();
                boolean isInLeft = angle == Math.PI/2 || angle == -Math.PI/2;
                if (!isInLeft) {
                    view.setMaxWidth(width);
                    view.setMaxHeight(height);
                } else {
                    view.setMaxWidth(height);
                    view.setMaxHeight(width);
                }
            } else {
                view.setMaxWidth(width);
                view.setMaxHeight(height);
            }
            // The view is re-pointed when the editor's document changed since it was built, and
            // the relayout below always runs.
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
            view.relayout(true);
            cSize[0] = view.getContentWidth();
            cSize[1] = view.getContentHeight();


        } else {
            range = getRange();
            if (view == null) {
                view = createView(false);
            }
            int width = ox;
            int height = oy;
            if (editorType == 19) {
                double angle = view.getAngle();
                boolean isInLeft = angle == Math.PI/2 || angle == -Math.PI/2;
                if (!isInLeft) {
                    view.setMaxWidth(width);
                    view.setMaxHeight(height);
                } else {
                    view.setMaxWidth(height);
                    view.setMaxHeight(width);
                }
            } else {
                view.setMaxWidth(width);
                view.setMaxHeight(height);
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
            view.relayout(true);
            cSize[0] = view.getContentWidth();
            cSize[1] = view.getContentHeight();
        }
        return cSize;
    }


    public void doLayoutForSS() {

        Document2 doc = getDocument();
        // In edit mode the existing view is re-pointed to the current document if needed and then
        // laid out.
        if (isEditing()) {
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }

        } else {
            // Without a view, getView builds one with layout enabled and the method returns
            // without another relayout.
            if (view == null) {
                view = getView();
                return;
            } else {
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
            }
        }

        view.relayout(true);

    }

    @Override
    public void dolayout() {
        dolayout(true);
    }

    public void dolayout(Document2 doc) {
        dolayoutForDoc(doc, true);
    }

    public synchronized void dolayout(Document2 doc, boolean layout) {
        // Forces layout; dolayoutForDoc, which both dolayout(Document2, ...) overloads end in, has
        // an empty body in this class.
        dolayout(doc, layout, true);
    }

    public synchronized void dolayout(Document2 doc, boolean layout, boolean force) {
        // When layout is false the system sheet's must-save protection is raised for the duration
        // and cleared in finally, even if layout fails.
        if (layout == false) {
            doc.getSysSheet().setProtectMustSave(true);
        }
        try {
            dolayoutForDoc(doc, force);
        } finally {
            if (layout == false) {
                doc.getSysSheet().setProtectMustSave(false);
            }
        }
    }

    @Override
    public void dolayout(boolean forceLayout) {
        // Edit mode reapplies fit, wrap, anchor and direction to the range and then sizes the
        // editor to its preferred size; outside edit mode the view is built if missing, otherwise
        // refreshed the same way.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        ESimpleAttributeSet att = new ESimpleAttributeSet();
        STAttrStyleManager sm = doc.getAttributeStyleManager();

        if (isEditing()) {
            word.setFireEventForTB(false);

            // getFitText returns 0 in this class, so the fit-text caret step and resize below run
            // only when a subclass reports 1.
            if (getFitText() == 1) {
                // The caret is made visible just long enough for showAt to place it at the initial
                // position and then hidden again.
                word.getCaret().setVisibleFlag(true);
                word.getCaret().showAt(this.getInitCaretPosition(), false);
                word.getCaret().setVisibleFlag(false);
            }

            this.setFitText(this.getFitText());
            setWrapTextType(getWrapTextType());

            sm.setSectionAlignType(att, this.getAnchorType());
            this.setTextDirection(this.getTextDirection(), att);
            WordManager.applyElementAttrs(doc, range, att);

            word.setFireEventForTB(true);

            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }


            // Attribute changes are written either way; only the relayout depends on forceLayout.
            if (forceLayout) {
                view.relayout(true);
            }

            if (getFitText() == 1) {
                word.setSize(word.getUI().getPreferredSize(word).width, word.getUI().getPreferredSize(word).height);
            }
            // With a non-zero wrap type, any scroll offset of the view is reset to the origin.
            if (getWrapTextType() != 0) {
                if (view.getOffsetX() != 0 || view.getOffsetY() != 0) {
                    view.setOffset(0, 0);
                }
            }
            // The editor is resized after layout so it uses the preferred size of the freshly
            // laid-out content.
            word.resetSize(word.getUI().getPreferredSize(word).width, word.getUI().getPreferredSize(word).height);
        } else {
            if (view == null) {

                // With forceLayout the view comes from getView, which lays it out; otherwise
                // createView(false) builds it without layout.
                view = forceLayout ? getView() : createView(false);

            } else {
                word.setFireEventForTB(false);
                this.setFitText(this.getFitText());
                setWrapTextType(getWrapTextType());
                this.setTextDirection(this.getTextDirection(), att);
                sm.setSectionAlignType(att, this.getAnchorType());
                WordManager.applyElementAttrs(doc, range, att);
                word.setFireEventForTB(true);
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
                if (forceLayout) {
                    view.relayout(true);
                }
            }
        }

    }

    public void dolayoutForDoc(Document2 doc, boolean forceLayout) {

    }

    public void dolayoutForFC() {

    }

    @Override
    public void dolayoutForFC(boolean forceLayout) {

    }

    @Override
    public void endEditDoc(Document2 doc) {

    }


    @Override
    public void fireAttrChange(int docID) {

    }

    public void fitTextBoxByWH(ShapeObject so, EditHandler handle, boolean isPitchChanged) {

    }

    public int getAnchorType() {
        // Returns 0 here; createView and dolayout write this value as the section alignment.
        return 0;
    }


    @Override
    public int getAttrType() {
        return 0;
    }

    /* 获取第一个元素的属性索引 */
    @Override
    public int getAttributeIndex() {
        // Returns -1 when there is no range, otherwise the attribute ID of the leaf element at the
        // range's start offset.
        Document2 doc = getDocument();
        if (range == null) {
            return -1;
        }
       Element2 ele = doc.getLeaf(range.getStartOffset(doc));
        return ele.getAttrsID();
    }

    public AttributeSet2 getAttributeSet() {
        // Returns the attributes of the leaf at the range start, or null when there is no range.
        Document2 doc = getDocument();
        if (range == null) {
            return null;
        }
        Element2 ele = doc.getLeaf(range.getStartOffset(doc));
        return ele.getAttributes();
    }

    @Override
    public byte[] getBytes(DoorsSheet shee, int index) {
        return null;
    }

    @Override
    public DoorsSheet getCellObjectSheet() {
        return cellObjectSheet;
    }

    @Override
    public int getClickMode() {
        return 1;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    @Override
    public float[] getContentWH() {
        // Calling getView builds the view if it is missing.
        float[] span = new float[2];
        view = getView();

        int toX = 0;
        int toY = 0;
        // Editor type 24 reports one unit less on the flow axis: width for directions 0 and 4,
        // height otherwise. Content 120 by 30 in direction 0 gives 119 by 30.
        if(editorType == 24){
            int textDir = getDirection();
            if (textDir == 0 || textDir == 4) {
                toX = 1;
            } else {
                toY = 1;
            }
        }
        span[0] = (this.view.getContentWidth() - toX);
        span[1] = (this.view.getContentHeight() - toY);
        return span;
    }

    protected int getConvertedHorAlign() {
        // Directions 0 and 4 keep the alignment as it is. Other directions swap 0 and 2, except
        // direction 2, which keeps them; 1 stays 1 and any other value becomes 3. Direction 1 with
        // alignment 0 gives 2.
        int direction = this.getHorizontalAlign();
        if (this.getTextDirection() != 0 && this.getTextDirection() != 4) {
            int retValue;

            if (direction == 0) {
                if (this.getTextDirection() == 2) {
                    retValue = 0;
                } else {
                    retValue = 2;
                }
            } else if (direction == 1) {
                retValue = 1;
            } else if (direction == 2) {
                if (this.getTextDirection() == 2) {
                    retValue = 2;
                } else {
                    retValue = 0;
                }
            } else {
                retValue = 3;
            }

            return retValue;
        } else {
            return direction;
        }
    }


    protected int getConvertedVerAlign() {
        // Mirror of getConvertedHorAlign: under direction 2 alignments 0 and 2 swap, under other
        // non-horizontal directions they stay, 1 stays 1 and any other value becomes 3. Direction
        // 2 with alignment 0 gives 2.
        int direction = this.getVerticalAlign();
        if (this.getTextDirection() != 0 && this.getTextDirection() != 4) {
            int retValue;

            if (direction == 0) {
                if (this.getTextDirection() == 2) {
                    retValue = 2;
                } else {
                    retValue = 0;
                }
            } else if (direction == 1) {
                retValue = 1;
            } else if (direction == 2) {
                if (this.getTextDirection() == 2) {
                    retValue = 0;
                } else {
                    retValue = 2;
                }
            } else {
                retValue = 3;
            }

            return retValue;
        } else {
            return direction;
        }
    }

    @Override
    public byte getDefaultTextType() {
        return defaultTextType;
    }

    @Override
    public int getDirection() {
        // Reads the text direction from the range's attributes; with no range it falls back to the
        // default of attribute -362 for this editor type.
        Document2 doc = getDocument();
        if (range != null) {
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            return sm.getTextDirection(range);
        } else {
            return AttributeUtil.getDefaultValue(-362, editorType, doc);
        }
    }

    protected Document2 getDocument() {
        // Fetches the editor from WordManager on every call and stores it in word, so any editor
        // set earlier through setEWord is replaced.
        word = WordManager.getWord(cellObjectSheet, editorType);
        return word.getDocument();
    }

    public int getDoorsObjectSize() {
        return 0;
    }

    @Override
    public int getDoorsObjectType() {
        return 3670016;
    }

    @Override
    public SimpleTextView getEWord() {
        // Returns the cached editor, or the one from WordManager, without moving the caret.
        return getEWordAdjustOffset(false);
    }

    @Override
    public SimpleTextView getEWordAdjustOffset(boolean flag) {

        // Uses the cached editor first and asks WordManager only when none is cached.
        SimpleTextView w = word;
        if (w == null) {
            w = WordManager.getWord(cellObjectSheet, editorType);
        }
        // With flag set and a caret present, a caret outside the range is pulled back to the range
        // start. For a range 10..25 and a focus offset 30, the caret is removed, marked and reset
        // at 10; offsets 10 and 25 themselves stay.
        if (flag) {
            SelectionHandler caret = w.getCaret();
            if (caret == null) {
                this.word = w;
                return w;
            }
            long curOffset = caret.getFocusOffset();
            // Errors while reading the offsets or moving the caret are swallowed, so the editor is
            // still returned and the view root still reset.
            if (range != null) {
                try {
                    long startOffset = range.getStartOffset(w.getDocument());
                    long endOffset = range.getEndOffset(w.getDocument());
                    // 光标不在范围内时移到范围起始处
                    if (curOffset < startOffset || curOffset > endOffset) {
                        caret.removeAt(startOffset);
                        caret.markOffset(startOffset);
                        caret.reset();
                    }
                }catch (Exception e){
                }
                if (view != null) {
                    resetSimpleRoot(w, view);
                }
            }
        }
        this.word = w;
        return word;
    }

    @Override
    public SimpleTextView getEditor() {
        return getEWord();
    }

    @Override
    public com.android.java.awt.geom.Point2D getEditorOffset() {
        return new com.android.java.awt.geom.Point2D.Float(0.0F, 0.0F);
    }

    @Override
    public int getEditorType() {
        return this.editorType;
    }

    @Override
    public long getEndOffset() {
        Document2 doc = getDocument();
        ComposeElement range = getRange();
        if (range != null) {
            return range.getEndOffset(doc);
        } else {
            return -1;
        }
    }

    protected SimpleTextView getExistWord() {
        SimpleTextView w = word;
        if (w == null) {
            // getWordFromTable returns the cached editor, so this stays null when nothing is
            // cached.
            w = getWordFromTable(cellObjectSheet, editorType);
        }
        return w;
    }

    protected Document2 getExitDocument() {
        // Returns null when no editor is cached; clear checks this before its column lookup.
        SimpleTextView e = this.getWordFromTable(this.cellObjectSheet, this.editorType);
        return e != null ? e.getDocument() : null;
    }

    @Override
    public Color getFirstLeafColor() {
        Color color = null;
        if (range == null) {
            return null;
        } else {
            Document2 doc = getDocument();
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            // Takes the font colour of the first leaf of the range; null when there is no range.
            Element2 element = doc.getLeaf(range.getStartOffset(doc));
            color = sm.getFontColor(element.getAttributes());
        }
        return color;
    }

    public String getFirstText() {
        if (range == null) {
            return null;
        } else {
            return range.getFirstText();
        }

    }

    protected int getFitText() {
        return 0;
    }

    public TextAttribute2 getFontAttribute(ComposeElement rangeElem) {
        // Replaces the range field with rangeElem for good, then builds attributes for the
        // selection spanning its start to end offset.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        if (rangeElem == null) {
            return null;
        }
        range = getRange();
        range = rangeElem;
        Object attr =null;
        if (isEditing()) {
            attr = AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }else{
            attr= AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }
        return attr == null ? null : ((TextAttribute2) attr);
    }

    public TextAttribute2 getFontAttribute(Text[] text, ComposeElement[] range) {
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        // Returns null only when both arrays are null; an empty array yields an empty result to
        // combine.
        if (text == null && range == null) {
            return null;
        }
        // The range field is set to the current range here and is left at the last element of the
        // range array afterwards.
        this.range = getRange();

        TextAttribute2[] attr = null;
        // 处理字符
        if (text != null) {
            attr = new TextAttribute2[text.length];
        }
        // Each text is put into the range's first paragraph in turn, and that paragraph's end
        // offset is set to its start plus the text length, so the attribute query below sees only
        // that text.
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                try {
                    // The document write lock is held only while the text is placed and the
                    // paragraph end adjusted, and is released in finally.
                    doc.writeLock();
                    ElementUtil.setCellObject(doc, cellObjectSheet, this.range.getStartParaRow(doc), 1, text[i]);
                    ParagraphElement aa = (ParagraphElement) this.range.getChildOfIndex(doc, this.range.getStartIndex(doc));
                    aa.setEndOffs(aa.getStartOffset(doc) + text[i].getLength(doc));
                } finally {
                    doc.writeUnlock();
                }
                Object a = AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, this.range.getStartOffset(doc), this.range.getEndOffset(doc)});
                attr[i] = a == null ? null : ((TextAttribute2) a);

            }
        }
        // 文本之后处理范围，结果接在文本结果之后
        if (range != null) {
            // Range results go after the text results. With 2 texts and 3 ranges the array has 5
            // entries, and the range results land at indices 2 to 4.
            if (text != null) {
                TextAttribute2[] temp = new TextAttribute2[range.length + text.length];
                System.arraycopy(attr, 0, temp, 0, text.length);
                attr = temp;
            } else {
                attr = new TextAttribute2[range.length];
            }

            int offset = (text != null ? text.length : 0);

            for (int i = 0; i < range.length; i++) {
                this.range = range[i];
                Object a = AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, this.range.getStartOffset(doc), this.range.getEndOffset(doc)});
                attr[offset + i] = a == null ? null : ((TextAttribute2) a);
            }
        }
        // Merges all collected attributes into one TextAttribute2.
        return TextControl.combineTextAttributes(attr);

    }

    public Object getFontAttribute(Text text) {
        // Places the text into the range's first paragraph under the write lock, like the array
        // overload, then returns the attributes for the whole range; with a null text the range is
        // read as it stands.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();

        ComposeElement oldRange = getRange();
        range = oldRange;
        if (text != null) {
            try {
                doc.writeLock();
                ElementUtil.setCellObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, text);
                ParagraphElement aa = (ParagraphElement) range.getChildOfIndex(doc, range.getStartIndex(doc));
                aa.setEndOffs(aa.getStartOffset(doc) + text.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            return AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }else{
           return AttrDialogUtil.createAttributesForSelection(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }
    }

    protected int getHorizontalAlign() {
        return 0;
    }

    public com.android.java.awt.Image getImage() {
        return null;
    }

    @Override
    public long getInitCaretPosition() {
        // Builds the range if needed. A range starting at 40 with caretPosition 3 gives 43.
        range = getRange();
        return range.getStartOffset(getDocument()) + caretPosition;
    }

    @Override
    public int getInternalType() {
        return 3670016;
    }

    @Override
    public long[] getLineStart() {
        return null;
    }

    @Override
    public float getMarginBottom() {
        return 0;
    }

    @Override
    public float getMarginLeft() {
        return 0;
    }

    @Override
    public float getMarginRight() {
        return 0;
    }

    public float[] getMarginSize(Document2 doc) {
        // Returns the section margins in the order above, below, left, right; ssVerticalAlign adds
        // the first two.
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] margin = sm.getSectionMargin(range);
        float[] inner = new float[4];
        float above = sm.getAboveMargin(margin);
        float below = sm.getBelowMargin(margin);
        float left = sm.getLeftMargin(margin);
        float right = sm.getRightMargin(margin);
        inner[0] = above;
        inner[1] = below;
        inner[2] = left;
        inner[3] = right;
        return inner;
    }

    @Override
    public float getMarginTop() {
        return 0;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    @Override
    public float getMaxWidth() {
        return maxWidth;
    }

    public float[] getPaperSize(Document2 doc) {// 页高宽
        // Paper width and height are converted to pixels before they are returned.
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        short[] paper = sm.getSectionPaper(range);
        float[] size = new float[2];

        float pageWidth = TextUnitUtil.toPixel(sm.getPaperWidth(paper));
        float pageHeight = TextUnitUtil.toPixel(sm.getPaperHeight(paper));

        size[0] = pageWidth;
        size[1] = pageHeight;

        return size;
    }


    @Override
    public AttributeSet2 getParaAttrs(long offset) {
        // Returns the attributes of the paragraph containing the given offset in the current
        // document.
        Document2 doc = getDocument();
        isEditing();
        return doc.getParagraph(offset).getAttributes();
    }

    @Override
    public ComposeElement getPgDefaultRange() {
        return null;
    }

    @Override
    public ComposeElement getRange() {
        // Lazily creates the range for this editor type on first use and keeps it.
        if (range != null) {
            return range;
        } else {
            Document2 doc = getDocument();
            ComposeElement element = createRange(cellObjectSheet, doc, editorType);
            range = element;
            return range;
        }

    }

    @Override
    public int getRangeAddr() {
        return rangeAddr;
    }

    @Override
    public ComposeElement getRangeForFC() {
        return range;
    }

    protected ComposeElement getRangeFromCol(DoorsSheet sh) {
        // Returns null for slide ranges and when the element stored in column 23 at rangeAddr is
        // not a ComposeElement of type 350; the field is not changed.
        ComposeElement range = null;
        if (!isSlideRange()) {
            Element2 element = ElementUtil.getElement(sh, 23, rangeAddr);
            if (element instanceof ComposeElement) {
                ComposeElement temp = (ComposeElement) element;
                if (temp.getElementType() == 350) {
                    range = temp;
                }

            }
        }
        return range;
    }

    @Override
    public LayoutView getRootView() {
        return getView();
    }

    public float getSSMaxViewportHeight() {
        return this.ssMaxViewportHeight;
    }

    public int getSSRealAlign() {
        return this.ssRealAlign;
    }

    @Override
    public AttributeSet2 getSectionAttrs() {
        ComposeElement range;
        // In edit mode the range field is used as it stands; outside edit mode getRange builds it
        // first if needed.
        if (isEditing()) {
            range = this.range;
        } else {
            range = getRange();
            this.range = range;
        }
        return range.getAttributes();
    }

    public SectionView getSimpleRoot() {
        return view;
    }

    @Override
    public ShapeObject getSolidObject() {
        return null;
    }

    @Override
    public long getStartOffset() {
        Document2 doc = getDocument();
        ComposeElement range = getRange();
        if (range != null) {
            return range.getStartOffset(doc);
        } else {
            return -1;
        }
    }

    @Override
    public long getStartOffsetOfView(Document2 doc) {

        // Uses the range field directly, without building a missing range.
        return range.getStartOffset(doc);

    }

    @Override
    public float[] getTableSpan() {
        return tableSpan;
    }

    protected int getTextDirection() {
        return 0;
    }

    @Override
    public String getTextString() {
        if (range == null) {
            return null;
        } else {
            return range.getText();
        }
    }

    @Override
    public String getTextString(long startOffset, long endOffset) {
        // The length is end minus start: offsets 5 and 12 read 7 characters.
        Document2 doc = getDocument();
        return doc.getTextString(startOffset, endOffset - startOffset);
    }

    public int getType() {
        return 0;
    }

    /**
     * 若仅为单个文本，则返回文本。反之则范围
     */
    @Override
    public Element2 getValue() {
        // A range holding only one text returns the Text stored in column 1 of the range's first
        // paragraph row; otherwise the range itself.
        if (isOnlyText()) {
            Document2 doc = getDocument();
            if (range == null) {
                return null;
            } else {
                Text aa = (Text) ElementUtil.getObject(cellObjectSheet, range.getStartParaRow(doc), 1);
                return aa;
            }

        }
        return range;
    }

    protected int getVerticalAlign() {
        return 0;
    }

    public SectionView getView() {
        // Builds the view with layout enabled when it is missing.
        if (view == null) {
            view = createView(true);
        }
        return view;
    }

    public SectionView getViewForPG() {
        return null;
    }

    public SectionView getViewForWPView() {
        return null;
    }

    protected SimpleTextView getWordFromTable(DoorsSheet cellObjectSheet2, int contentType) {
        // The sheet and type parameters are not used; the cached editor is returned.
        return word;
    }

    protected int getWrapTextType() {
        // Picks the x entry for directions 0 and 4 and the y entry otherwise, and stores it in
        // xWrapType. For editor types other than 7 and 24 both entries are 0, so xWrapType becomes
        // 0.
        int dir = getDirection();
        if (dir == 0 || dir == 4) {
            xWrapType = (byte) getXYWrapType()[0];
        } else {
            xWrapType = (byte) getXYWrapType()[1];
        }
        return xWrapType;
    }

    @Override
    public short[] getXYWrapType() {
        // Only editor types 7 and 24 get non-zero values. Horizontal text reports xWrapType on x
        // and 1 on y, vertical text 1 on x and xWrapType on y; an unset -1 gives 1 on both.
        // Vertical text with xWrapType 0 yields {1, 0}.
        int dir = getDirection();
        short[] ret = new short[2];
        if (dir != 0 && dir != 4) {
            int editType = editorType;
            if (xWrapType == -1) {
                if (editType == 7 || editType == 24) {
                    ret[0] = 1;
                    ret[1] = 1;
                }
            } else {
                if (editType == 7 || editType == 24) {
                    ret[0] = 1;
                    ret[1] = xWrapType;
                }
            }
        } else {
            int editType = editorType;
            if (xWrapType == -1) {
                if (editType == 7 || editType == 24) {
                    ret[0] = 1;
                    ret[1] = 1;
                }
            } else {
                if (editType == 7 || editType == 24) {
                    ret[0] = (short) xWrapType;
                    ret[1] = 1;
                }
            }

        }
        return ret;
    }

    /**
     * @return 在对应文档中的行起始Y坐标
     */
    public float getYLineLocationInCom() {
        // Returns 0 when there is no range or view, and for editor type 13.
        if(this.range ==null || this.view==null || isWPSTTextObject()){
            return 0;
        }
        SimpleTextView word = getEWord();
        float simpleViewZoom = word.getZoom();
        Document2 dc = word.getDocument();
        long startOffset = this.range.getStartOffset(dc);
        FloatRectangle rectangleAA = new FloatRectangle();
        // Finds the leaf view at the range start and its rectangle inside the editor component;
        // its y is scaled by the editor zoom, so y 20 at zoom 1.5 gives 30.
        FloatRectangle gelRtl = app.layout.BorderUtil.getViewInComponent(app.layout.BorderUtil.getLeafView(word, startOffset, false), rectangleAA);
        if(gelRtl!=null){
            gelRtl.y = gelRtl.y*simpleViewZoom;
        }
        return gelRtl != null ? gelRtl.y : 0;
    }

    protected int getYWrapTextType() {
        // Editor types 13 and 12 always report 0; others report the cross-axis entry of
        // getXYWrapType.
        if (this.editorType == 13 || this.editorType == 12) {
            return 0;
        }
        int dir = getDirection();
        if (dir == 0 || dir == 4) {
            return getXYWrapType()[1];
        } else {
            return getXYWrapType()[0];
        }

    }

    @Override
    public boolean hasContent() {
        if (range == null) {
            return false;
        }
        // True only when the range spans more than one paragraph row; the rows are read without a
        // document.
        return (range.getEndParaRow(null) - range.getStartParaRow(null)) > 0;
    }

    @Override
    public boolean hasContentExceptEnter() {
        return false;
    }

    public void insertArchivesField(String groupName, int numberbering, int format, double bitLen, String rangeName) {

    }


    public void insertString(String str) {
        // Inserts at the current selection and records the undo at the selection start read before
        // insertion.
        if (isEditing()) {
            SimpleTextView st = getEWord();
            long offset = st.getSelectionStart();
            st.initActiveCompoundEdit();
            SelectionOps.insertText(str, st);
            st.fireUndoableEditUpdate(str, str, offset, false);
        }
    }


    @Override
    public boolean isChartTextBox() {
        // True only for editor type 12 whose solid object reports application type 3.
        return editorType == 12 && solidObject.getApplicationType() == 3;
    }


    public boolean isContentInsert() {
        return isContentInsert;
    }

    public boolean isEditDoc() {
        return editDoc;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    protected boolean isEdittingSizeChange(Document2 doc, float width, float height, float zoom) {
        // Reports whether the section's stored paper size no longer matches the box, which tells
        // setEdittingSize to store a new size and relayout.
        float[] margin = getMarginSize(doc);
        // For editor types other than 7 and 24, any non-zero section margin counts as a change on
        // its own.
        if (editorType != 7 && editorType != 24) {
            if (margin[0] != 0 || margin[1] != 0 || margin[2] != 0 || margin[3] != 0) {
                return true;
            }

        }
        float marginLeft = TextUnitUtil.toPixel(getMarginLeft() * zoom);
        float marginRight = TextUnitUtil.toPixel(getMarginRight() * zoom);
        float marginBottom = TextUnitUtil.toPixel(getMarginBottom() * zoom);
        float marginTop = TextUnitUtil.toPixel(getMarginTop() * zoom);
        // The box size minus margins, divided by zoom, is the unzoomed content size compared with
        // the paper size.
        float realWidth = (width - marginLeft - marginRight) / zoom;
        float realHeight = (height - marginBottom - marginTop) / zoom;
        float[] paperSize = getPaperSize(doc);
        int xWrapType = getWrapTextType();
        int yWrapType = getYWrapTextType();
        int horizontal = getDirection();
        // For vertical text, height is checked against paper height on the x wrap axis and width
        // against paper width on the y axis; wrap type 2 on an axis skips its check.
        if (horizontal != 0 && horizontal != 4) {
            if (xWrapType != 2) {
                if (Math.abs(paperSize[1] - realHeight) >= 1.0F) {
                    return true;
                }
            }
            if (yWrapType != 2) {
                if (Math.abs(paperSize[0] - realWidth) >= 1.0F) {
                    return true;
                }
            }
        } else {
            if (xWrapType != 2) {
                // A difference of at least one unit counts as a change: paper width 200 against a
                // box width 210 at zoom 1 with no margins gives 10 and returns true.
                if (Math.abs(paperSize[0] - realWidth) >= 1.0F) {
                    return true;
                }
            }
            if (yWrapType != 2) {
                if (Math.abs(paperSize[1] - realHeight) >= 1.0F) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNeedClearAttr() {
        return this.needClearAttr;
    }

    public boolean isNeedLayout() {
        return needLayout;
    }

    public boolean isOnlyText() {
        return range != null && range.isOnlyOneText();
    }

    public boolean isPrinting() {
        return isPrinting;
    }

    public boolean isRemove() {
        return isRemove;
    }

    @Override
    public boolean isRootNull() {
        if (view == null) {
            return true;
        }
        return false;
    }

    public boolean isSlideRange() {
        // Editor types 10 and 9 are treated as slide ranges, which keep their range through
        // dispose and clear.
        return (this.editorType == 10 || this.editorType == 9);
    }

    public boolean isWPSTTextObject() {
        return this.editorType == 13;
    }

    @Override
    public boolean isWPTextObject() {
        return false;
    }

    public void justSave(RealTimeSaver saver, DoorsSheet sheet, int columnIndex, int row, boolean justInsert, int opType) {

    }

    @Override
    public synchronized void paint(com.android.java.awt.Graphics canvas, float cx, float cy, float width, float height, float angle, int antialiasing, float scale, float alpha, boolean draw, int editType, boolean drawBackground) {
        // The drawing origin is shifted by the left and top margins converted to pixels.
        float px = TextUnitUtil.toPixel(getMarginLeft());
        TextUnitUtil.toPixel(getMarginRight());
        TextUnitUtil.toPixel(getMarginBottom());
        float ptop = TextUnitUtil.toPixel(getMarginTop());
        cx = cx + px;
        cy = cy + ptop;
        // 编辑类型按区段折算回基础值
        if (editType >= 4 && editType < 7) {
            // Edit types 4 to 6 map to 0 to 2 and types from 7 up drop by 7, so 9 becomes 2.
            editType -= 4;
        } else if (editType >= 7) {
            editType -= 7;
        }

        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        // Must-save protection stays raised for the whole paint and is cleared in finally, also on
        // the early return below.
        doc.getSysSheet().setProtectMustSave(true);

        try {
            // The range length is read only when a default text type is set.
            long len = defaultTextType != -1 ? getRange().getLength(doc) : 0;
            // A missing view is built unless a default text type is set and the range length is
            // exactly 1.
            if (view == null && (defaultTextType == -1 || len != 1)) {
                view = getView();
            }

            if (view != null) {

                // A document switch requires relayout before drawing, or the view would draw stale
                // layout.
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                    view.relayout(true);
                }
                // Without a root view nothing is drawn; the finally block still restores the blink
                // and clears the protection flag.
                if (view.getRootView() == null) {
                    return;
                }
                ((ContainerView) view.getRootView()).setRenderFlags(false, false, false);
                Object old = com.android.java.awt.GraphicsUtil.c(canvas);

                view.setEditType(editType);
                com.android.java.awt.Graphics2D canvas2D = (com.android.java.awt.Graphics2D) canvas;
                // 接近90度时不修改渲染提示
                boolean nearRightAngle = Math.abs(angle - Math.PI / 2) < 0.01f;

                Object oldHint = null;
                Object textHintObj = null;
                // Rotated drawing changes rendering hints and restores them after draw; within
                // 0.01 of pi/2 only the second hint is changed.
                if( angle != 0 ){
                    if( !nearRightAngle )
                    {
                        oldHint = canvas2D.getRenderingHint(com.android.java.awt.RenderingHints.b);
                        canvas2D.setRenderingHint(com.android.java.awt.RenderingHints.b, com.android.java.awt.RenderingHints.c);
                    }
                    textHintObj = canvas2D.getRenderingHint(com.android.java.awt.RenderingHints.O);
                    canvas2D.setRenderingHint(com.android.java.awt.RenderingHints.O, com.android.java.awt.RenderingHints.P);
                }
                // Editor type 13 keeps its highlight blinking while painting; every other type has
                // it stopped first.
                if (!isWPSTTextObject()) {
                    deNeedPaint(word);
                }

                view.draw(null, canvas, null, cx, cy, scale);
                view.setPainted(true);

                if( angle != 0 ){
                    if( !nearRightAngle )
                    {
                        canvas2D.setRenderingHint(com.android.java.awt.RenderingHints.b, oldHint);
                    }
                    canvas2D.setRenderingHint(com.android.java.awt.RenderingHints.O, textHintObj);
                }
                com.android.java.awt.GraphicsUtil.restore(canvas, old);
            }

        } finally {
            // Blink is restored whenever a view exists, also for editor type 13, whose blink was
            // not stopped.
            if (view != null) {
                restoreNeedPaint(word);
            }
            doc.getSysSheet().setProtectMustSave(false);
        }

    }

    public void paint(com.android.java.awt.Graphics canvas, int cx, int cy, int width, int height, float scale, float rotateAngle, float alpha, boolean draw, int editType) {

    }

    @Override
    public void prepareMove(DoorsSheet orgSht, int orgCol, DoorsSheet tarSht, int tarCol, int flag, int row) {
    }

    public void processKeyEvent(KeyEvent e) {
        // Passes the key event straight to the shared editor.
        SimpleTextView word = getEWord();
        word.processKeyEvent(e);
    }

    public void remove() {

    }


    @Override
    public void replaceString(String str) {
        // Does nothing outside edit mode.
        if (isEditing()) {
            SimpleTextView word = getEWord();
            Document2 doc = getDocument();
            long offset = range.getStartOffset(doc);
            // The replaced span ends one before the range end, so the range's last character is
            // kept. A range 10..20 replaces 10 up to 19.
            long iLen = range.getEndOffset(doc) - 1;
            word.initActiveCompoundEdit();
            SelectionOps.insertText(str, word, true, false, offset, iLen, false);
            word.fireUndoableEditUpdate(str, str, offset, false);
        }
    }

    protected void resetSimpleRoot(SimpleTextView w, SectionView v) {
        // The view is placed into child slot 6 of the editor's root only while the editor has no
        // text object bound.
        if (w.getTextObject() == null) {
            w.getUI().getView().replaceChildView((byte) 6, v, false);
        }
    }

    @Override
    public void resetSize(float width, float height) {
        // Uses -1 for left and top and an angle of 1, with layout; resetTextSize has an empty body
        // in this class.
        resetTextSize(-1, -1, width, height, 1, true);
    }

    @Override
    public void resetSize(float left, float top, float width, float height, double angle) {
        resetTextSize(left, top, width, height, angle, true);
    }

    public void resetSizeNoLayout(float width, float height, double angle) {
        // Same as resetSize(width, height) with the given angle, but without layout.
        resetTextSize(-1, -1, width, height, angle, false);
    }

    @Override
    public void resetSizeNoLayout(float left, float top, float width, float height, double angle) {
        resetTextSize(left, top, width, height, angle, false);
    }

    protected void resetTextSize(float left, float top, float width, float height, double angle, boolean isLayout) {

    }

    protected void restoreNeedPaint(SimpleTextView word) {
        if (word != null) {
            HighlightPainter hp = word.getHighlighter();
            if (hp != null) {
                hp.setBlink(true);
            }
        }

    }

    @Override
    public void scrollCaretVisible() {
        // Only in edit mode with an editor and caret present does the caret become focusable.
        if (isEditing()) {
            SimpleTextView word = getEWord();
            if (word != null && word.getCaret() != null) {
                word.getCaret().setFocusable(true);
            }
        }
    }

    @Override
    public void setCellObjectSheet(DoorsSheet cellObjectSheet) {
        // Locks on the new sheet; passing the sheet already held changes nothing.
        synchronized (cellObjectSheet) {
            if (this.cellObjectSheet != cellObjectSheet) {
                this.cellObjectSheet = cellObjectSheet;
                // The shared attribute library follows the new sheet's parent, and the editor
                // document is moved to the sheet.
                shareLib = this.cellObjectSheet.getParent().getSharedAttrLib();
                Document2 doc = getDocument();
                doc.changeSheet(this.cellObjectSheet);
                // A new range is always created for the sheet; the old one is dropped without
                // being disposed, and an existing view is pointed at the new range.
                range = createRange(this.cellObjectSheet, doc, editorType);
                if (view != null)
                    view.setElement(range);
            }

        }

    }

    @Override
    public void setContentInsert(boolean contentInsert) {
        isContentInsert = contentInsert;
    }

    @Override
    public void setDefaultTextType(byte defaultTextType) {
        this.defaultTextType = defaultTextType;
    }

    @Override
    public void setDirection(int verticalOnly) {
        Document2 doc = getDocument();
        // Old direction and wrap pair are read before anything is written, so the wrap value can
        // be moved to the new flow axis.
        int oldDirection = getDirection();
        short[] oldXWrapType = getXYWrapType();

        STAttrStyleManager sm = doc.getAttributeStyleManager();
        ESimpleAttributeSet att = new ESimpleAttributeSet();
        sm.setTextDirection(att, verticalOnly);
        // When a solid object is set, its text attribute library also gets the new direction.
        if (solidObject != null) {
            // 修改文本框属性 textAttLib
            solidObject.setTextAttLib(TextAttrUtil.buildTextDirection(solidObject.getShareAttLib(), solidObject.getTextAttRow(), solidObject.getTextAttLib(), verticalOnly));
        }

        // Going from horizontal to vertical carries the x wrap value over; going back carries the
        // y value. Old direction 0 with wraps {2, 1} switched to 1 calls setWrapTextType(2, 1),
        // and the view gets auto-fit (1, 2).
        if (verticalOnly != 0 && verticalOnly != 4) { // 设置为垂直方向
            if (oldDirection != 1 && oldDirection != 3 && oldDirection != 2) {
                int newXWrapType = oldXWrapType[0];
                setWrapTextType(newXWrapType, verticalOnly);
            }
        } else { // 设置为水平方向
            if (oldDirection != 0 && oldDirection != 4) {
                int newXWrapType = oldXWrapType[1];
                setWrapTextType(newXWrapType, verticalOnly);
            }
        }

        // setSectionAttrs applies the direction to the range and relayouts the view.
        setSectionAttrs(att);

    }


    public void setDirectionWidth(int DoorsObjectWidth) {
    }

    public void setEWord(SimpleTextView w) {
        word = w;
    }

    public void setEditing(boolean flag) {
        this.isEditing = flag;
    }

    @Override
    public void setEditingRange(ComposeElement range, LayoutView view) {
        // A null view closes and drops the current view and the cached editor before the field is
        // set to null.
        this.range = range;
        if (view == null) {
            disposeView();
        }
        this.view = (SectionView) view;
    }


    @Override
    public void setEditorType(int type) {
        this.editorType = type;
    }

    /**
     * 设置编辑时文本框大小
     */
    protected boolean setEdittingSize(SimpleTextView word, Document2 doc, float x, float y, float width, float height, float zoom, boolean relayout, boolean setSize, boolean angle) {
        // Must be computed before the protection flag is raised and the size stored, because it
        // compares the stored paper size with the new box.
        boolean layout = isEdittingSizeChange(doc, width, height, zoom);
        doc.getSysSheet().setProtectMustSave(true);
        boolean resized;
        try {
            float marginLeft = TextUnitUtil.toPixel(getMarginLeft() * zoom);
            float marginRight = TextUnitUtil.toPixel(getMarginRight() * zoom);
            float marginBottom = TextUnitUtil.toPixel(getMarginBottom() * zoom);
            float marginTop = TextUnitUtil.toPixel(getMarginTop() * zoom);

            float posX, posY;
            // An x of -1 keeps the editor where it is; otherwise the position is moved in by the
            // zoomed left and top margins.
            if (x == -1) {
                posX = word.getX();
                posY = word.getY();
            } else {
                posX = x + marginLeft;
                posY = y + marginTop;
            }
            // The box is turned into an unzoomed content size: width 300 at zoom 1.5 with no
            // margins gives 200. Non-positive results become 2.
            width = (width - marginLeft - marginRight) / zoom;
            height = (height - marginBottom - marginTop) / zoom;
            if (width <= 0) {
                width = 2;
            }
            if (height <= 0) {
                height = 2;
            }
            // Only editor types 7 and 24 store the new size into the document; for all types a
            // detected change reports resized as true.
            if (layout) {
                if (editorType == 7 || editorType == 24) {
                    TextControl.setTextBoxSize(doc, range, width, height, true);
                }
                resized = true;
            } else {
                resized = false;
            }
            // A zoom change or angle change also reports resized, even when the size matched.
            if (relayout) {
                resized = true;
            }
            if (angle) {
                resized = true;
            }
            // The view is laid out and the editor placed only in edit mode with a child under the
            // editor's root view.
            if (word.getUI().getView().getChild() != null && isEditing()) {

                if (setSize) {
                    // When relayout runs here, resized goes back to false, because the caller need
                    // not lay out again.
                    if (view != null && (relayout || layout || angle)) {
                        view.relayout(true);
                        resized = false;
                    }
                }
                // The editor is placed at the margin-adjusted position with the preferred size
                // from the fresh layout.
                word.setBounds((int) posX, (int) posY, word.getUI().getPreferredSize(word).width, word.getUI().getPreferredSize(word).height);

            }
        } finally {
            doc.getSysSheet().setProtectMustSave(false);
        }
        return resized;
    }

    protected void setFitText(int isFitText) {
        // Outside edit mode this only builds a missing view; the fit value is not stored in this
        // class.
        if (!isEditing() && view == null) {
            view = createView(false);
        }
    }


    public void setFontAttribute(Text text, Object attr) {
        // Places the text into the range's first paragraph under the write lock, then applies attr
        // over the range's offsets.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        ComposeElement oldRange = getRange();
        range = oldRange;
        if (text != null) { // 处理文本
            try {
                doc.writeLock();
                ElementUtil.setCellObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, text);
                ParagraphElement aa = (ParagraphElement) range.getChildOfIndex(doc, range.getStartIndex(doc));
                aa.setEndOffs(aa.getStartOffset(doc) + text.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            AttrDialogUtil.setAttributesOnSelection(word, attr, 0, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        } else {
            AttrDialogUtil.setAttributesOnSelection(word, attr, 0, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }
    }

    public void setFontAttribute(Text[] text, ComposeElement[] rangeElem, Object attr) {
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        // Returns at once only when both arrays are null.
        if (text == null && rangeElem == null) {
            return;
        }

        ComposeElement oldRange = getRange();
        range = oldRange;
        if (text != null) { // 处理字符
            // For each text, attr is merged with the text's current attributes, interned in the
            // shared library, and the resulting ID is set on the text.
            for (int i = 0; i < text.length; i++) {
                TextAttribute2 tempA = (TextAttribute2) getFontAttribute(text[i]);
                TextAttribute2 tempB = ((TextAttribute2) attr);
                TextControl.applyAttribute(tempA, tempB);
                int id = AttributeUtil.getAttrID(tempB, shareLib);
                text[i].setAttrsID(id, doc);
            }
        }

        if (rangeElem != null) {
            // The range field is set to each element in turn and is left at the last one.
            for (int i = 0; i < rangeElem.length; i++) {
                range = rangeElem[i];
                TextAttribute2 a = getFontAttribute(rangeElem[i]);
                TextAttribute2 tempB = ((TextAttribute2) attr);
                TextControl.applyAttribute(a, tempB);
                AttrDialogUtil.setAttributesOnSelection(word, tempB, 0, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
            }
        }
    }

    public TextAttribute2 setFontSize(Text text, double size) {
        // Multiplies the text's current font size by the factor, places the text, applies the
        // scaled attributes over the range and returns them. Size 12 with factor 1.5 becomes 18.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        TextAttribute2 attr = ((TextAttribute2) getFontAttribute(text));
        attr.setFontSize(((float) (attr.getFontSize() * size)));
        ComposeElement oldRange = getRange();
        range = oldRange;

        if (text != null) { // 处理文本
            try {
                doc.writeLock();
                ElementUtil.setCellObject(doc, cellObjectSheet, range.getStartParaRow(doc), 1, text);
                ParagraphElement aa = (ParagraphElement) range.getChildOfIndex(doc, range.getStartIndex(doc));
                aa.setEndOffs(aa.getStartOffset(doc) + text.getLength(doc));
            } finally {
                doc.writeUnlock();
            }
        }
        if (isEditing()) {
            AttrDialogUtil.setAttributesOnSelection(word, attr, 0, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        } else {
            AttrDialogUtil.setAttributesOnSelection(word, attr, 0, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)});
        }
        return attr;
    }

    public void setFontSize(ComposeElement rangeElem, double size) {
        // Replaces the range field with rangeElem and scales the font sizes across its offsets.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        ComposeElement oldRange = getRange();
        range = oldRange;
        range = rangeElem;
        if (isEditing()) {
            TextControl.scaleFontSize(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)}, size);
        } else {
            TextControl.scaleFontSize(word, new long[]{1, 0, range.getStartOffset(doc), range.getEndOffset(doc)}, size);
        }
    }

    @Override
    public void setInitCaretPosition(long position) {
        this.caretPosition = position;
    }

    public void setLeafAttrs(AttributeSet2 att) {
        // Works only outside edit mode; in edit mode nothing is written.
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        if (!isEditing()) {
            if (view == null) {
                view = getView();
            }
            // Row attributes are written with text-box events off; the finally block re-points and
            // relayouts the view even if the write fails.
            try {
                word.setFireEventForTB(false);
                WordManager.applyRowAttrs(doc, range, att);
                word.setFireEventForTB(true);
            } finally {
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
                view.relayout(true);
            }

        }

    }

    @Override
    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        getView().setMaxHeight(maxHeight);
    }

    /**
     * 设置最大宽度
     *
     * @param width
     */
    @Override
    public void setMaxWidth(float width) {
        this.maxWidth = width;
        getView().setMaxWidth(width);
    }

    public void setNeedClearAttr(boolean needClearAttr) {
        this.needClearAttr = needClearAttr;
    }

    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    @Override
    public void setParaAttrs(AttributeSet2 att) {
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        // Adds the paragraph end offset to the range before anything else.
        doc.addParaEndOffset(doc, getRange());
        if (isEditing()) {
            // In edit mode view events are stopped while the paragraph attributes are set across
            // the range and started again afterwards.
            word.stopViewEvent();
            long start = range.getStartOffset(doc);

            doc.setParagraphAttributes(start, range.getLength(doc), att);
            word.startViewEvent();

        } else {
            // Without a view the attributes are written first and getView then builds a laid-out
            // view; with a view they are written with events off and the finally block relayouts
            // it.
            if (view == null) {
                WordManager.applyFirstColumnAttrs(doc, range, att);
                view = getView();
            } else {
                try {
                    word.setFireEventForTB(false);
                    WordManager.applyFirstColumnAttrs(doc, range, att);
                    word.setFireEventForTB(true);
                } finally {
                    if (doc != view.getDocument()) {
                        view.setDocument(doc);
                    }
                    view.relayout(true);
                }

            }

        }


    }

    @Override
    public void setPgDefaultRange(ComposeElement svRange) {

    }

    public void setPrintingFlag(boolean flag) {
        this.isPrinting = flag;
    }


    public void setRangeAddr(int rangeAddr) {
        this.rangeAddr = rangeAddr;
    }


    @Override
    public void setRangeFromCol(DoorsSheet sheet) {
        // Unlike getRangeFromCol, there is no slide-range check and the field is always replaced,
        // with null when the element is not a ComposeElement of type 350.
        ComposeElement range = null;
        Element2 element = ElementUtil.getElement(sheet, 23, rangeAddr);
        if (element instanceof ComposeElement) {
            ComposeElement temp = (ComposeElement) element;
            if (temp.getElementType() == 350) {
                range = temp;
            }

        }
        this.range = range;
    }
    @Override
    public void setRemoveFlag(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public void setSSMaxViewportHeight(float height) {
        this.ssMaxViewportHeight = height;
    }

    public void setSSRealAlign(int align) {
        this.ssRealAlign = align;
    }


    @Override
    public void setSectionAttrs(AttributeSet2 att) {
        SimpleTextView word = getEWord();
        Document2 doc = getDocument();
        // In edit mode the attributes are written to the range and the existing view is
        // re-pointed; the relayout at the end follows.
        if (isEditing()) {
            WordManager.applyElementAttrs(doc, range, att);
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
        } else {
            // Without a view the attributes are written and getView builds and lays out the view,
            // so the method returns early.
            if (view == null) {
                WordManager.applyElementAttrs(doc, range, att);
                view = getView();
                return;
            }
            try {
                word.setFireEventForTB(false);
                WordManager.applyElementAttrs(doc, range, att);
                word.setFireEventForTB(true);
            } catch (Throwable e) {
                // On failure the view is still re-pointed and laid out before the error is
                // rethrown, so it shows whatever was written.
                if (doc != view.getDocument()) {
                    view.setDocument(doc);
                }
                view.relayout(true);
                throw e;
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);
            }
        }
        view.relayout(true);
    }

    @Override
    public void setShareLib(SharedAttrLib lib) {
        this.shareLib = lib;
    }

    /**
     * @param implement
     */
    @Override
    public void setSolidObject(Object implement) {

    }

    /*设置String，但是不排版*/
    public void setStringValue(String excelValue, double angle, AttributeSet2 sectionAtt, AttributeSet2 paraAtt, AttributeSet2 textAtt) {
        Document2 doc = getDocument();
        // Reuses the cached Text by replacing its characters, or creates one with an empty
        // attribute list interned under kind 268435470; setValue then stores it and lays out.
        if (text == null) {
            short[] ats = new short[0];
            int attID = shareLib.addAttributes(ats, 268435470);
            text = new Text(attID, excelValue, doc);
        } else {
            char[] chars = excelValue.toCharArray();
            text.setText(chars);
        }

        setValue(text, angle, sectionAtt, paraAtt, textAtt);
    }

    public void setStringValue(String excelValue, float x, float y, double width) {
        Document2 doc = getDocument();
        // Same text handling as the other overload, then stored through the size-based setValue.
        if (text == null) {
            short[] ats = new short[0];
            int attID = shareLib.addAttributes(ats, 268435470);
            text = new Text(attID, excelValue, doc);
        } else {
            char[] chars = excelValue.toCharArray();
            text.setText(chars);
        }
        setValue(text, x, y, width);
    }


    protected void setTextDirection(int textDirection, ESimpleAttributeSet att) {
        Document2 doc = getDocument();
        int oldDirection = getDirection();
        short[] oldXWrapType = getXYWrapType();

        STAttrStyleManager sm = doc.getAttributeStyleManager();
        // The direction is only written into att; the caller applies att to the range.
        sm.setTextDirection(att, textDirection);

        int newXWrapType;
        // Wrap type moves between axes only when the orientation changes; staying vertical (old 1,
        // 2 or 3) or staying horizontal (old 0 or 4) returns right after the direction is set.
        if (textDirection != 0 && textDirection != 4) { // 设置为垂直方向
            if (oldDirection == 1 || oldDirection == 3 || oldDirection == 2) {
                return;
            }
            newXWrapType = oldXWrapType[0];
        } else { // 设置为水平方向
            if (oldDirection == 0 || oldDirection == 4) {
                return;
            }
            newXWrapType = oldXWrapType[1];
        }
        setWrapTextType(newXWrapType, textDirection);
    }

    @Override
    public void setTextObj(Text text, double angle) {
        // Uses -1 for width and height and lays out; the five-argument setTextObj has an empty
        // body in this class.
        setTextObj(text, -1, -1, angle);
    }

    @Override
    public void setTextObj(Text text, float width, float height, double angle) {
        setTextObj(text, width, height, angle, true);

    }

    @Override
    public void setTextObj(Text text, float width, float height, double angle, boolean isLayout) {
    }

    @Override
    public void setValue(Element2 element, double angle, AttributeSet2 sectionAtt, AttributeSet2 paraAtt, AttributeSet2 textAtt) {
        // Lays out and applies text attributes in escape mode.
        setValue(element, angle, sectionAtt, paraAtt, textAtt, true, true);
    }

    @Override
    public void setValue(Element2 element, double angle, AttributeSet2 sectionAtt, AttributeSet2 paraAtt, AttributeSet2 textAtt, boolean isEscape) {
        setValue(element, angle, sectionAtt, paraAtt, textAtt, true, isEscape);
    }


    protected void setValue(Element2 excelXValue, double angle, AttributeSet2 sectionAtt, AttributeSet2 paraAtt, AttributeSet2 textAtt, boolean isLayout,
                            boolean isEscape) {
        // Locks on the cell object sheet so two threads do not rewrite the same range at once.
        synchronized (cellObjectSheet) {
            SimpleTextView word = getEWord();
            Document2 doc = getDocument();
            ComposeElement oldRange = getRange();
            boolean layout = true;
            // A Text is placed into column 1 of the range's first paragraph row, and that
            // paragraph's end offset is set to its start plus the text length, all under the write
            // lock.
            if (excelXValue instanceof Text) {
                text = (Text) excelXValue;
                try {
                    doc.writeLock();
                    ElementUtil.setCellObject(doc, cellObjectSheet, oldRange.getStartParaRow(doc), 1, excelXValue);

                    ParagraphElement aa = (ParagraphElement) oldRange.getChildOfIndex(doc, oldRange.getStartIndex(doc));
                    aa.setEndOffs(aa.getStartOffset(doc) + text.getLength(doc));

                } finally {
                    doc.writeUnlock();
                }

            } else if (excelXValue instanceof ComposeElement) {
                // layout stays true only when the same range is passed again; a different range
                // means the view has to be re-pointed below.
                layout = (excelXValue == oldRange);

                range = (ComposeElement) excelXValue;
                // For editor types 7 and 24, a paragraph end offset is added when the first
                // paragraph's end offset is not positive.
                if (this.editorType == 7 || this.editorType == 24) {
                    Element2 para2 = range.getChildOfIndex(doc, range.getStartParaRow(doc));
                    if (para2 != null && para2.getEndOffset(doc) <= 0)
                        doc.addParaEndOffset(doc, range);
                }
            }
            // A missing view is created with the isLayout flag and both wrap values, then hung
            // under the editor root.
            if (view == null) {
                short[] wrap = this.getXYWrapType();
                SectionView view = new SectionView(doc, range, word.getUI().getView(), new ViewFactory(), editorType, isLayout, wrap[0], wrap[1]);
                this.view = view;
                resetSimpleRoot(word, view);
            }
            // 范围已更换时重新设置视图元素
            if (!layout) {
                view.setElement(range);
            }
            STAttrStyleManager sm = doc.getAttributeStyleManager();
            // Editing editor type 7 always forces direction 0 into sectionAtt, which must then be
            // an ESimpleAttributeSet.
            if (editorType == 7 && isEditing()) {
                sm.setTextDirection((ESimpleAttributeSet) sectionAtt, 0);
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);

            }

            if (excelXValue instanceof ComposeElement) {

                if (textAtt != null) {
                    // In escape mode the text attributes go on the element in column 1 at the
                    // range's start index; if that element carries attribute 16610, 16610 is
                    // removed from every paragraph of the element at column 0.
                    if (isEscape) {
                        Element2 ele = ElementUtil.getElement(excelXValue.getSheet(doc), (int) excelXValue.getStartIndex(doc), 1);
                        int attrID = sm.addAttrToElement(ele, null, textAtt);
                        ele.setAttrsID(attrID, doc);
                        sm.resetAttrMemory();
                        int diffVal = AttributeUtil.getAttr(ele.getOtherAttr(), 16610);
                        if (diffVal != Integer.MIN_VALUE) {
                            Element2[] paras = ParagraphUtil.getParagraphs(doc, ElementUtil.getElement(excelXValue.getSheet(doc), (int) excelXValue.getStartIndex(doc), 0));
                            for (Element2 tmp : paras) {
                                short[] lib = AttributeUtil.removeAttr(tmp.getOtherAttr(), 16610);
                                if (lib != null && lib.length == 0) lib = null;
                                tmp.setOtherAttr(lib);
                            }
                        }
                    } else {
                        // Without escape, the interned text attribute ID is stored under key 16610
                        // on every paragraph of each row from start index to end index inclusive;
                        // an empty attribute set removes 16610 instead.
                        for (int i = (int) excelXValue.getStartIndex(doc); i <= excelXValue.getEndIndex(doc); i++) {
                            Element2 ele = ElementUtil.getElement(excelXValue.getSheet(doc), i, 0);
                            if (ele != null) {
                                Element2[] paras = ParagraphUtil.getParagraphs(doc, ele);
                                short[] valLib = textAtt.getAttributes(doc);
                                boolean validAttr = valLib != null && valLib.length > 0;
                                int auxAttrID = sm.addAttrToPool(textAtt.getAttributes(doc), 268435470);
                                int idx;
                                for (idx = 0; idx < paras.length; idx++) {
                                    Element2 tmp = paras[idx];
                                    if (validAttr) {
                                        AttributeUtil.putValue(tmp.getOtherAttr(), 16610, auxAttrID);
                                    } else {
                                        AttributeUtil.removeAttr(tmp.getOtherAttr(), 16610);
                                    }

                                    short[] otherAttrs = null;
                                    if (validAttr) {
                                        otherAttrs = AttributeUtil.setAttr(tmp.getOtherAttr(), 16610, auxAttrID);
                                    } else {
                                        otherAttrs = AttributeUtil.removeAttr(tmp.getOtherAttr(), 16610);
                                        // An emptied attribute array is stored as null rather than
                                        // a zero-length array.
                                        if (otherAttrs != null && otherAttrs.length == 0) {
                                            otherAttrs = null;
                                        }
                                    }
                                    tmp.setOtherAttr(otherAttrs);
                                }

                            }
                        }
                    }
                }
                // Paragraph attributes go on each row from the first paragraph row up to, not
                // including, the end paragraph row.
                if (paraAtt != null) {
                    int paraStart = this.range.getStartParaRow(null);
                    int paraEnd = this.range.getEndParaRow(null);
                    for (int i = paraStart; i < paraEnd; i++) {
                        Element2 ele = ElementUtil.getElement(excelXValue.getSheet(doc), i, 0);
                        int attrID = sm.addAttrToElement(ele, null, paraAtt);
                        ele.setAttrsID(attrID, doc);
                        sm.resetAttrMemory();
                    }
                }
                if (sectionAtt != null) {
                    // Section attributes go on the range element itself.
                    int attrID = sm.addAttrToElement(excelXValue, null, sectionAtt);
                    excelXValue.setAttrsID(attrID, doc);
                    sm.resetAttrMemory();
                }
            } else {
                if (textAtt != null) {
                    short[] valLib = textAtt.getAttributes(doc);

                    int auxAttrID;
                    // With a null element, the text attributes go on the Text already stored in
                    // the range's first row and become the editor's input attributes.
                    if (excelXValue == null) {
                        valLib = textAtt.getAttributes(doc);
                        if (textAtt != null) {
                            Text cuText = (Text) ElementUtil.getObject(cellObjectSheet, range.getStartParaRow(doc), 1);
                            if (cuText != null) {
                                auxAttrID = shareLib.addAttributes(valLib, 268435470);
                                cuText.setAttrsID(auxAttrID, doc);
                                word.setInputAttrbutes((ESimpleAttributeSet) textAtt);
                            }
                        }
                    } else {
                        auxAttrID = shareLib.addAttributes(valLib, 268435470);
                        // In escape mode the attribute ID goes on the text itself and any 16610
                        // entry is dropped; otherwise the ID is kept under 16610 in the text's
                        // other attributes.
                        if (isEscape) {
                            text.setAttrsID(auxAttrID, doc);
                            int idx = AttributeUtil.getAttr(text.getOtherAttr(), 16610);
                            if (idx != Integer.MIN_VALUE) {
                                short[] paraAttVal = AttributeUtil.removeAttr(text.getOtherAttr(), 16610);
                                if (paraAttVal != null && paraAttVal.length == 0) {
                                    paraAttVal = null;
                                }
                                text.setOtherAttr(paraAttVal);
                            }
                        } else {
                            short[] otherAttrs = AttributeUtil.setAttr(text.getOtherAttr(), 16610, auxAttrID);
                            text.setOtherAttr(otherAttrs);
                        }
                    }
                }

                if (paraAtt != null) {
                    short[] valLib = paraAtt.getAttributes(doc);
                    // For a Text or null value, paragraph attributes are interned under kind
                    // 268435469 and given to every paragraph of the range.
                    int auxAttrID = shareLib.addAttributes(valLib, 268435469);
                    Element2[] paras = doc.getParagraphs0(this.range);
                    if (paras != null) {
                        for (int i = 0; i < paras.length; i++) {
                            paras[i].setAttrsID(auxAttrID, doc);
                        }
                    }
                }
                if (sectionAtt != null) {
                    AttributeSet2 auxAtt = sectionAtt;
                    short[] valLib = auxAtt.getAttributes(doc);
                    // Section attributes are interned under kind 268435468 and set on the range.
                    int auxAttrID = shareLib.addAttributes(valLib, 268435468);
                    this.range.setAttrsID(auxAttrID, doc);
                }
            }

            // The element and angle are always reset, and the stored wrap type is reapplied to the
            // view.
            view.setElement(range);
            view.setAngle(angle);
            setWrapTextType(xWrapType);

            // Relayout runs only when isLayout is true, which is how setValueNoLayout skips it.
            if (isLayout)
                view.relayout(true);
        }
    }

    @Override
    public void setValue(Element2 element, float width, float height, double scale) {
        setValue(element, width, height, true, scale, true);
    }

    @Override
    public void setValue(Element2 element, float width, float height, boolean isEscape, double scale) {
        setValue(element, width, height, isEscape, scale, true);
    }

    protected void setValue(Element2 element, float width, float height, boolean isEscape, double scale, boolean isLayout) {
        synchronized (cellObjectSheet) {
            SimpleTextView word = getEWord();
            Document2 doc = getDocument();
            ComposeElement oldRange = getRange();
            boolean layout = true;
            // A ComposeElement replaces the range; any other value, null included, is cast to Text
            // and cached.
            if (element instanceof ComposeElement) {
                layout = (element == oldRange);
                range = (ComposeElement) element;

                if (this.editorType == 7 || this.editorType == 24) {
                    Element2 para2 = range.getChildOfIndex(doc, range.getStartParaRow(doc));
                    if (para2 != null && para2.getEndOffset(doc) <= 0)
                        doc.addParaEndOffset(doc, range);
                }

            } else {
                text = (Text) element;
            }
            // A Text is placed into the range's first paragraph row under the write lock, as in
            // the attribute overload.
            if (element instanceof Text) {
                try {
                    doc.writeLock();
                    ElementUtil.setCellObject(doc, cellObjectSheet, oldRange.getStartParaRow(doc), 1, element);
                    ParagraphElement aa = (ParagraphElement) oldRange.getChildOfIndex(doc, oldRange.getStartIndex(doc));
                    aa.setEndOffs(aa.getStartOffset(doc) + text.getLength(doc));
                } finally {
                    doc.writeUnlock();
                }

            }

            // A missing view is created with the isLayout flag; this overload runs no separate
            // relayout afterwards.
            if (view == null) {
                short[] wrap = this.getXYWrapType();
                SectionView view = new SectionView(doc, range, word.getUI().getView(), new ViewFactory(), editorType, isLayout, wrap[0], wrap[1]);
                this.view = view;
                resetSimpleRoot(word, view);
            }
            if (!layout) {
                view.setElement(range);
            }
            if (doc != view.getDocument()) {
                view.setDocument(doc);

            }
            // A width of -1 leaves the stored text box size alone; otherwise width and height are
            // stored with the isEscape flag.
            if (width != -1) {
                TextControl.setTextBoxSize(doc, range, width, height, isEscape);
            }
            view.setElement(range);
            // The scale argument is handed to setAngle on the view.
            view.setAngle(scale);
        }
    }

    public void setValueNoLayout(Element2 element, double scale, AttributeSet2 sectionAtt, AttributeSet2 paraAtt, AttributeSet2 textAtt) {
        // Same as setValue with these attributes, in escape mode, without layout.
        setValue(element, scale, sectionAtt, paraAtt, textAtt, false);
    }

    public void setValueNoLayout(Element2 element, float width, float height, double scale) {
        // Same as setValue with this size, in escape mode, without relayout.
        setValue(element, width, height, true, scale, false);
    }

    public void setWordLocation(int x, int y, double angle, double zoom) {
        SimpleTextView word = getEWord();
        // The position moves in by the zoomed left and top margins.
        x += (int) (TextUnitUtil.toPixel(getMarginLeft()) * zoom);
        y += (int) (TextUnitUtil.toPixel(getMarginTop()) * zoom);
        // Size is the editor size times zoom divided by angle: width 100 at zoom 2 with angle 1
        // gives 200.
        int width = (int) ((word.getWidth() * zoom) / angle);
        int height = (int) ((word.getHeight() * zoom) / angle);
        // The editor is only moved when it already has a parent.
        if (word.getParent() != null) {
            word.setBounds(x, y, width, height);
        }

    }

    @Override
    public void setWrapTextType(int isFitText) {
        int dir = this.getDirection();
        // The new value is stored before the view is touched, so getXYWrapType reports it right
        // away.
        xWrapType = (byte) isFitText;

        // Outside edit mode a missing view is built first.
        if (!isEditing() && view == null) {
            view = createView(false);
        }

        // Vertical text limits the view's height; horizontal text limits its width. Auto-fit is
        // set only for editor types 7 and 24, with the wrap value on the flow axis and 1 on the
        // other.
        if (dir != 0 && dir != 4) {
            view.setMaxHeight(getMaxHeight());
            if (editorType == 7 || editorType == 24) {
                view.setAutoFitType((short) 1, (short) isFitText);
            }
        } else {
            view.setMaxWidth(getMaxWidth());
            if (editorType == 7 || editorType == 24) {

                view.setAutoFitType((short) isFitText, (short) 1);
                // For horizontal types 7 and 24, a wrap value of 0 turns line wrapping off and any
                // other value turns it on.
                if (isFitText == 0) {
                    view.setWrapEnabled(false);
                } else view.setWrapEnabled(true);
            }
        }


    }

    protected void setWrapTextType(int isFitText, int dir) {
        // Same as setWrapTextType(int), but uses the given direction instead of reading it from
        // the range.
        xWrapType = (byte) isFitText;

        if (!isEditing() && view == null) {
            view = createView(false);
        }

        // Editor type 19 always gets auto-fit 2 on both axes.
        if (editorType == 19) {
            view.setAutoFitType((short) 2, (short) 2);
        }
        if (dir != 0 && dir != 4) {
            view.setMaxHeight(getMaxHeight());
            if (editorType == 7 || editorType == 24) {
                view.setAutoFitType((short) 1, (short) isFitText);
            }
        } else {
            view.setMaxWidth(getMaxWidth());
            if (editorType == 7 || editorType == 24) {
                view.setAutoFitType((short) isFitText, (short) 1);
                if (isFitText == 0) {
                    view.setWrapEnabled(false);
                } else {
                    view.setWrapEnabled(true);
                }
            }
        }

    }

    protected void setZoom(double factor, SimpleTextView word) {
        // Only editors of component type 7 store a zoom; others ignore it.
        if(word.getComponentType() == 7){
            ViewZoomSetting vzs = new ViewZoomSetting();
            // The factor becomes a whole percent: 1.5 gives 150, 1.257 gives 125.
            vzs.setZoomPercent((short) (factor*100));
            setTextBoxZoomData(word,this,vzs);

        }
    }


    /**
     * 执行垂直对齐（中间和底端）
     */
    public void ssVerticalAlign() {
        // Works only in edit mode and moves the view; the content itself is not relaid out.
        if (isEditing()) {
            ContainerView container = getEWord().getUI().getView();
            Document2 doc = getDocument();
            // Usable height is the paper height minus top and bottom margins in pixels.
            float pageHeight = getPaperSize(doc)[1];
            float contentHeight = container.getContentHeight();
            float[] inner = getMarginSize(doc);
            float marginTB = TextUnitUtil.toPixel(inner[0] + inner[1]);
            pageHeight = pageHeight - marginTB;
            // Bottom alignment moves the view down by free space, centring by half of it. Page
            // 100, margins 10 and content 30 give 90 usable, so bottom adds 60 and centre adds 30.
            switch (ssRealAlign) {
                case 2:
                case 6: {
                    view.setLocation(view.getX(), pageHeight - contentHeight + view.getY());
                    break;
                }
                case 1:
                case 5: {
                    view.setLocation(view.getX(), (pageHeight - contentHeight) / 2 + view.getY());
                    break;
                }
                default:
                    break;
            }
            // When the content is at least as tall as the viewport limit, the view is placed again
            // so the content ends at maxHeight.
            if (getSSMaxViewportHeight() <= contentHeight)
                view.setLocation(view.getX(), getMaxHeight() - contentHeight + view.getY());
        }
    }


    @Override
    public void stopEdit(ViewGroup parent) {
        // Edit mode ends first, so the view and the calls below run in non-editing mode.
        setEditing(false);
        view.setEditing(isEditing);
        SimpleTextView w = getEWord();
        // The cached editor is dropped from this object, but w still holds it for the cleanup
        // below.
        setEWord(null);
        // getSolidObject returns null in this class, so the free-table update runs only when a
        // subclass supplies a solid object.
        if (getSolidObject() != null && getSolidObject().isPGFreeTable()) {
            w.getFTState().update();
        }
        w.setTextObject(null);
        w.getCaret().setVisible(false);
        // The caret is collapsed at the range start plus the stored caret position, and the view's
        // scroll offset is reset.
        long offset = getInitCaretPosition();
        view.setOffset(0, 0);
        if (offset >= 0) {
            SelectionHandler caret = w.getCaret();
            caret.removeAt(offset);
            caret.markOffset(offset);
            w.getCaret().refresh();
        }
        // Touch state goes back to action 0 with a fresh last point, so the next gesture starts
        // clean.
        w.getMouseManager().getTouchState().setActionType((byte) 0);
        w.getMouseManager().getTouchState().setLastPoint(new Point());
        // Matches beginEdit: only editors other than type 7 were added to the parent, so only they
        // are removed.
        if (editorType != 7) {
            parent.removeView(w);
            parent.invalidate();
            parent.requestFocus();
        }

    }

    public void stopEditWP(ViewGroup parent) {

    }

}
