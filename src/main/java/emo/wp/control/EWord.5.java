package emo.wp.control;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor2.CheckerController;
import app.editor2.HighlightPainter;
import app.editor2.ViewMarker;
import app.editor.control.EditorAccess;
import app.editor.control.SelectionController;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoListener;
import doc.model.api.UndoManager;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import app.util.ErrorDialog;
import app.layout.PageLayoutView;
import app.layout.SimpleRootView;
import emo.wp.control.selectRange;

import com.android.java.awt.Color;
import com.android.java.awt.Insets;
import com.android.java.awt.PaintSource;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;
import app.commonobj.style.TextAttribute2;
import emo.graphics.function.GraphicsMediator;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.ViewBufferManager;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextUI;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.find.EWordFind;
import emo.wp.funcs.PhoneticHandler;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class EWord extends SimpleTextView {

    private long lastLayoutChanged;
    private boolean layoutToOpenDot;
    private boolean beginDispose;

    @Override
    public SimpleTextUI getUI() {
        if (wordUI == null) {
            wordUI = new WPDocumentViewMouse();
        }
        return wordUI;
    }

    private int underlineType;

    public int getUnderlineType() {
        return underlineType;
    }

    /**
     * Returns null when the document is not a WPDocument or its undo listener is not an
     * UndoManager.
     */
    @Override
    public UndoManager getUndoManager() {
        if (getDocument() instanceof WPDocument) {
            UndoListener l = ((WPDocument) getDocument()).getUndoListener();
            return l instanceof UndoManager ? (UndoManager) l : null;
        }
        return null;
    }

    public boolean getUndoMarkForDim() {
        return false;
    }

    public boolean getUndoMarkForJA() {
        return undoMark;
    }

    @Override
    public SelectionController getUpdatemanager() {
        if (this.doc != null) {
            return this.doc.getUpdatemanager();
        }
        return null;
    }

    /**
     * A page-type view whose child has type 18 uses its page background, but only when that
     * background is a plain Color. Any other PaintSource falls through to the rules below.
     */
    @Override
    public Color getViewBackground() {

        if (TextControl.isPageType(getComponentType())) {
            LayoutView layoutView = getUI().getView().getChildView();
            if (layoutView != null && layoutView.getType() == 18) {
                SimpleRootView rootView = (SimpleRootView) layoutView;
                PaintSource source = rootView.getPageBackground();
                if (source instanceof Color) {
                    return (Color) source;
                }
            }
        }

        if (TextControl.isScrollType(getComponentType())) {

            // Scroll types use backgroundColor while the caret is outside main text and the page
            // colour while it is inside.
            if (TextControl.isOutsideMainText(getCaret().getFocusOffset())) {
                return backgroundColor;
            } else {
                return pageBackgroundColor;
            }

        } else {
            return backgroundColor;
        }
    }

    private Color pageBackgroundColor;

    public ViewBufferManager getViewBufferManager() {
        return viewBufferManager;
    }

    private ViewBufferManager viewBufferManager;

    /**
     * Gap between pages: 0 for component type 15, 6 for type 25, 20 for all other types.
     */
    @Override
    public int getViewPageSpace() {
        if (getComponentType() == 15) {
            return 0;
        } else if (getComponentType() == 25) {
            return 6;
        } else {
            return 20;
        }
    }

    /**
     * For scroll types the visible area is the scroll position plus the parent's size. Without a
     * parent, and for every other type, it is the view's own bounds at 0,0.
     */
    @Override
    public Rectangle getVisibleRect() {
        if (TextControl.isScrollType(getComponentType())) {
            View parent = (View) this.getParent();
            if (parent != null) {
                return new Rectangle(getScrollX(), getScrollY(),
                        parent.getWidth(), parent.getHeight());
            }
        }

        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * 获取view的可视区域
     * @param isGetParent true:按父view获取，false:按自身view获取
     */
    public Rectangle getVisibleRect(boolean isGetParent) {
        if(TextControl.isScrollType(getComponentType())){
            View parent = (View) this.getParent();
            if(!isGetParent){
                return new Rectangle(getScrollX(), getScrollY(), getWidth(), getHeight());
            }else{
                if(parent != null)
                    return new Rectangle(getScrollX(), getScrollY(), parent.getWidth(), parent.getHeight());
            }

        }
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    /**
     * 计算出容器真实的可视区域，去除状态栏、工具栏的高度
     */
    public Rectangle getVivoWpFindVisibleRect(){
        if (TextControl.isScrollType(getComponentType())) {
            View parent = (View) this.getParent();
            if (parent != null) {

                int top = AndroidScreenUtil.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height);
                int bottom = parent.getHeight() - top;
                return new Rectangle(getScrollX(), getScrollY(), parent.getWidth(), bottom);
            }
        }
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    @Override
    public EWord getWord() {
        return this;
    }

    /**
     * Outside fit-screen mode the height comes from the page layout root, rounded to whole pixels.
     * Otherwise, or when that root is not a page layout, the parent's height is used.
     */
    @Override
    public int getWordHeight() {
        if (!isFitScreenView()) {

            LayoutRoot root = TextControl.getLayoutManager().getIRoot(getDocument(),
                    10);
            if (root instanceof PageLayoutView) {
                return Math.round(((PageLayoutView) root).getHeight());
            }
        }
        return super.getWordHeight();
    }

    private boolean selectStatus;
    /**
     * The holder is created once and rebound to this view on each later call.
     */
    @Override
    public AttributeHolder getWordInfo() {
        if (wordInfo != null)
            wordInfo.setView(this);
        else
            wordInfo = new TextStyleControl(this);
        return wordInfo;
    }

    @Override
    public WordProcessor getWordProcessor() {
        return wordProcessor;
    }

    private WordProcessor wordProcessor;

    @Override
    public int getWordType() {
        return 1;
    }

    /**
     * Fit-screen mode uses the fixed normalZoomX instead of the zoom manager.
     */
    @Override
    public float getZoom() {
        if (isFitScreenView()) {
            return normalZoomX;
        } else {
            return TextControl.getZoomManager().getCurrentViweZoom(this);
        }
    }

    private float normalZoomX;

    @Override
    public int getZoomFont() {
        return 0;
    }

    public boolean getlayoutToOpenDotFlag(){
        return layoutToOpenDot;
    }
    /**
     * 版面是否已改变，在指定毫秒内
     * @param timeInterval 毫秒值
     */
    public boolean gotLayoutChangedEvent(long timeInterval) {
        return SystemClock.uptimeMillis() - this.lastLayoutChanged <=timeInterval;
    }

    /**
     * 选区是否有关联粘贴
     */
    @Override
    public int hasPasteLink() {
        PasteLinkHandler handler = (PasteLinkHandler) getDocument().getHandler(
                1);
        return handler.getLinkCopyState(getSelectionStart(), getSelectionEnd());
    }

    @Override
    public boolean hasTable(Document2 doc) {
        return EditDispatcher.containsTable(doc);
    }

    /**
     * The input method is hidden in every case except app type 2 in read-only view mode. Any
     * pending composition is committed as empty text before input finishes. The rule bar is hidden
     * either way.
     */
    @Override
    public void hideSoftInput() {
        if(MainApp.getInstance().getAppType() != 2 ||
                (MainApp.getInstance().getAppType() == 2 &&
                        !MainApp.getInstance().isReadOnlyViewMode())) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            input.commitText("", 0);
            input.finishInput();
        }
        showHideRuleBar(false);
    }

    /**
     * Coordinates are rounded to pixels. While the caret blink is paused, only the caret handles
     * are tested and shapes are skipped. Shape control points are tested in content space, so the
     * scroll offset is added. A first shape tag of 0 means no shape is selected.
     */
    public boolean hitControlPoint(float x, float y) {
        int roundX = Math.round(x);
        int roundY = Math.round(y);

        SimpleTextCaret caret = (SimpleTextCaret)getCaret();
        if (caret != null && caret.isBlinkPaused()) {
            return isInCaretHanlde(roundX, roundY);
        }

        WPHighlightControl highLightCon = ((WPHighlightControl) getHighlighter());
        if (highLightCon != null) {
            long[] shapeTag = highLightCon.getShapeTags();
            if (shapeTag != null && shapeTag.length > 0) {
                if (shapeTag[0] != 0L) {
                    return highLightCon.isOnControlPoint(roundX + getScrollX(), roundY + getScrollY(),
                            false);
                }
            }
        }
        return false;
    }

    /**
     * Clears the flag of the triple that holds offset, which marks that one occurrence as ignored.
     */
    @Override
    public void ignore(long offset, int size) {
        int[] spellAttribute = app.solid.spell.check.AttrFilter.getSpellAttribute(
                doc, offset, size);
        if (spellAttribute == null || spellAttribute.length < 3)
            return;
        int index = emo.simpletext.model.ElementFactory.findIndex(spellAttribute, (int) offset);
        index *= 3;
        spellAttribute[index + 2] = 0;

    }

    /**
     * Unlike ignore, a word whose flag is already zero or negative is left alone. Otherwise the
     * word is passed on with its length. When size is 1 it is also added to the shared ignore
     * list.
     */
    @Override
    public void ignoreAll(long offset, int size) {
        int[] spellAttribute = app.solid.spell.check.AttrFilter.getSpellAttribute(
                doc, offset, size);
        // Spell attributes are read as triples (start, length, flag). Fewer than three entries
        // means there is no complete triple.
        if (spellAttribute == null || spellAttribute.length < 3)
            return;
        int index = emo.simpletext.model.ElementFactory.findIndex(spellAttribute, (int) offset);
        // findIndex gives a triple number, so it is scaled by 3 to reach that triple's start slot.
        index *= 3;
        if (spellAttribute[index + 2] <= 0l)
            return;
        long len = spellAttribute[index + 1];
        // For a non-negative stored start, this mask keeps the upper 32 bits of offset and ANDs
        // its lower 32 bits with that start.
        String word = doc.getTextString(offset & (spellAttribute[index] + 0xffffffff00000000L), len);
        wpignoreAll(len, word, size);

        if (size == 1)
            emo.commonkit.spell.ignore.SpellIgnoreList.ignoreWord(word);
    }

    /**
     * This runs only for component types 15 and 17 and only on empty text. The paper is sized to
     * the view, the range view is placed at the insets, and the root offset is reset to 0,0.
     */
    @Override
    public void initRootViewLocation() {
        int type = getComponentType();
        if (type == 15 || type == 17) {
            if (getText().length() == 0) {
                selectRange rangeView=(selectRange)getUI().getView();
                Insets in = getInsets();
                this.setPaperSize(getWidth(), getHeight());
                rangeView.setLocation(in.left, in.top);
                SimpleRootView root = (SimpleRootView) rangeView.getChildView();
                root.setOffset(0,0);
            }
        }
    }

    @Override
    public void insertAutoText(ViewMarker vm, int vl) {

    }

    @Override
    public void insertDateTime(ViewMarker vm) {

    }

    @Override
    public void insertNumbers(ViewMarker vm) {
        Vector params = new Vector(4);
        params.add(new Integer(1));
        params.add(getSelectedText());

    }

    @Override
    public void insertPicOrVideo(int type, int tag, String select, int col) {

    }

    @Override
    public void insertSymbol(String str, String font) {
        if (font != null && font.length() > 0) {
            DialogAction.insertSymbol(this, font, str, false);
        } else {
            getActionManager().barInsertSymbol(this, str);
        }

    }

    @Override
    public void insertSymbol(String code, String font, int fontType) {
        DialogAction.insertSymbol(this, font, code, fontType != 0);

    }

    private HighlightPainter fieldHighlighter;

    /**
     * The previous highlighter gets a final repaint before the new one is installed.
     */
    @Override
    public void installFieldHighlighter(HighlightPainter hl) {
        if (fieldHighlighter != null) {
            fieldHighlighter.refreshPaint();
        }
        fieldHighlighter = hl;
        fieldHighlighter.install();

    }

    private EditorAccess fHandler;

    /**
     * The finder is created once and reused.
     */
    @Override
    public EditorAccess installFinder() {
        if (fHandler == null) {
            fHandler = new EWordFind(this);
        }
        return fHandler;
    }

    private HighlightPainter mailMergeHighlighter;

    /**
     * The previous highlighter gets a final repaint before the new one is installed.
     */
    @Override
    public void installMailMergeHighlighter(HighlightPainter hl) {
        if (mailMergeHighlighter != null) {
            mailMergeHighlighter.refreshPaint();
        }
        mailMergeHighlighter = hl;
        mailMergeHighlighter.install();
    }

    private Hashtable checkerPool;

    /**
     * Hashtable takes no null key or value, so loc and cha must be non-null. An existing checker
     * for the same locale is closed before it is replaced. The == test matches only the
     * Locale.ENGLISH constant itself, so an equal but separate English locale does not become the
     * default.
     */
    @Override
    public void installSpGmChecker(Locale loc, CheckerController cha) {

        if (checkerPool == null) {
            checkerPool = new Hashtable();
        }
        CheckerController ck = (CheckerController) checkerPool.get(loc);
        if (ck != null)
            ck.closeChecker();
        checkerPool.put(loc, cha);
        if (loc == Locale.ENGLISH) {
            this.defaultChecker = cha;
        }

    }


    @Override
    public boolean isActive() {
        return isActive;
    }

    public boolean isAdjustVisible() {
        return isAdjustVisible;
    }

    @Override
    public boolean isAllowMultipage() {
        return false;
    }

    @Override
    public boolean isAltSelectMode() {
        return isAltSelect;
    }

    @Override
    public boolean isAutoFireEvent() {
        return isFlagValue(64);
    }

    @Override
    public boolean isAutofit() {
        return isFlagValue(512);
    }

    @Override
    public boolean isBasicPopupMenuVisible() {
        return isBasicMenuVisible;
    }

    @Override
    public boolean isBeginDispose() {
        return beginDispose;
    }

    @Override
    public boolean isCaptionType() {
        return isCaption;
    }

    @Override
    public boolean isClipItemToPic() {
        return isClipItemToPic;
    }

    public boolean isCollectMode() {
        return false;
    }

    @Override
    public boolean isCtrlKeyPress() {
        return isCtrlKeyPress;
    }

    /**
     * The ctrl state is reported only when ctrl-select (flag 8) is enabled.
     */
    @Override
    public boolean isCtrlPressed() {

        if (isNeedCtrlSelect()) {
            return isCtrlPressed;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCustomPopupMenuEnable() {
        return false;
    }

    @Override
    public boolean isDisplayTogether() {
        return isDisplayTogether;
    }

    public boolean isDoingCtrlY() {
        return isDoingCtrlY;
    }

    @Override
    public boolean isEnterHighligtDisply() {
        return isFlagValue(2048);
    }

    public boolean isFitZoom() {
        return isFitZoom;
    }

    @Override
    public boolean isFWordType() {
        return false;
    }

    @Override
    public boolean isFactualPage() {
        return false;
    }

    @Override
    public boolean isFireEventForTB() {
        return isFireEventForTB;
    }

    @Override
    public boolean isFormulaEditor() {
        return false;
    }

    private boolean offFinishLayout;

    public boolean isHasRevision() {
        return mHasRevision;
    }


    private boolean mHasRevision;

    @Override
    public boolean isInkMark() {
        GraphicsMediator graphics = getMediator();
        if (graphics != null) {
            EditHandler view = graphics.getView();
            if (view != null) {
                return view.isInkMark();
            }
        }
        return false;
    }

    @Override
    public boolean isKeyPressing() {
        return isKeyPressing;
    }

    @Override
    public boolean isLegalDot() {
        return isLegalDot(getCaret().getFocusOffset(), getCaret().isSelecting());
    }

    /**
     * Only component type 0 is checked; every other type treats any position as legal. Outside
     * main text, or once offFinishLayout is set, any position is legal. With no layout event yet,
     * a main-text position is never legal. For offset types 0, 3 and 4 the position is compared
     * with how far layout has reached in that stream. While selecting, the position may equal that
     * progress offset; a plain caret must stay strictly before it. Other offset types are left
     * legal.
     */
    @Override
    public boolean isLegalDot(long pos, boolean isSelect) {
        boolean bLegal = true;
        if (getComponentType() == 0) {
            if (TextControl.isOutsideMainText(pos)) {
                bLegal = true;
            } else {
                if (offFinishLayout) {
                    bLegal = true;
                } else if(layoutEvent!=null){
                    int type = TextControl.getOffsetType(pos);
                    // 光标位置超出排版进度时不合法
                    if (type == 0) {
                        // Example: with content laid out up to 1000, a selection may end at 1000,
                        // but a caret at 1000 is rejected.
                        if (isSelect ? layoutEvent.getContentOffset() < pos
                                : layoutEvent.getContentOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    } else if (type == 3) {
                        if (isSelect ? layoutEvent.getFootNoteOffset() < pos
                                : layoutEvent.getFootNoteOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    } else if (type == 4) {
                        if (isSelect ? layoutEvent.getEndNoteOffset() < pos
                                : layoutEvent.getEndNoteOffset() <= pos) {
                            bLegal = false;
                        } else {
                            bLegal = true;
                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return bLegal;
    }

    @Override
    public boolean isMouseMoveFlag() {
        return false;
    }

    @Override
    public boolean isNeedAltSelect() {
        return isFlagValue(16);
    }

    @Override
    public boolean isNeedCaretMagic() {
        return needSetCaretMagic;
    }

    @Override
    public boolean isNeedCheck() {
        return isNeedCheck;
    }

    @Override
    public boolean isNeedCtrlSelect() {

        return isFlagValue(8);
    }

    public boolean isNeedEditAction() {
        return needEditAction;
    }

    @Override
    public boolean isNeedManager() {
        return isManager;
    }

    @Override
    public boolean isNeedSpell() {
        return isFlagValue(262144);
    }

    @Override
    public boolean isNeedTextClick() {

        return isFlagValue(32);
    }

    @Override
    public boolean isNeedWheelScroll() {
        return isFlagValue(4);
    }

    @Override
    public boolean isOffFinishLayout() {
        return offFinishLayout;
    }

    @Override
    public boolean isOnlyRead() {
        return isFlagValue(1);
    }

    public boolean isPasuseEvent() {
        return false;
    }

    @Override
    public boolean isPauseEvent() {
        return pauseEvent;
    }

    @Override
    public boolean isPauseUndo() {
        return pauseUndo;
    }

    @Override
    public boolean isReadMode() {

        return false;
    }

    /**
     * Returns false only while layout is still running, the content is no taller than four times
     * the larger view side, and a layout change arrived in the last 500 ms. Example: a 1080x1920
     * view gives a limit of 7680, so a 5000-high document is held back while it is still changing.
     */
    public boolean isReadyToShow() {
        /**
         * 版面未布局完成时，文档高度不超过可视尺寸的4倍
         * 且500毫秒内接收到布局改变事件，则暂不显示
         */
        float contentHeight = getContentHeight();
        float limitHeight = 4 * Math.max(getHeight(), getWidth());

        boolean isLayouEnd= MainApp.getInstance().isWpLayoutEnd();
        if(isLayouEnd){//版面布局完成则显示
            return true;
        }else if(!(contentHeight > limitHeight) && gotLayoutChangedEvent(500)){
            return false;
        }else{
            return true;
        }
    }

    public boolean isScroll() {
        return isScroll;
    }


    public boolean isScrollLastPage() {
        return isScrollLastPage;
    }

    /**
     * This call has a side effect: it resets the selected object offset to -1 every time. The
     * offset is set again only when the first selected object exists and is not being edited.
     */
    @Override
    public boolean isSelectObject() {

        this.setSelectObjectOffset(-1);
        ShapeObject[] currObj = getMediator().getSelectedObjects();
        if ((currObj != null)&&(currObj.length!=0) && currObj[0] != null && !currObj[0].isEditing()) {
            this.setSelectObjectOffset(doc.getPosition(currObj[0]
                    .getPositionID()));
            return true;
        }
        return false;
    }

    @Override
    public boolean isSelectStatus() {
        return selectStatus;
    }

    @Override
    public boolean isSelectTextStatus() {
        return isSelectStatus;
    }

    @Override
    public boolean isShapeMouse() {
        return isShapeMouse;
    }

    /**
     * A value of -1 means show; any other value shows the mark only when it is 1. The same rule
     * holds for the mark checks below.
     */
    @Override
    public boolean isShowAllMark() {
        return showAllMark == -1 ? true : showAllMark == 1;
    }

    @Override
    public boolean isShowHiddenMark() {
        return showHiddenMark == -1 ? true : showHiddenMark == 1;
    }

    @Override
    public boolean isShowParaMark() {
        return showParaMark == -1 ? true : showParaMark == 1;
    }

    @Override
    public boolean isShowSpaceMark() {
        return showSpaceMark == -1 ? true : showSpaceMark == 1;
    }

    @Override
    public boolean isShowTabMark() {
        return showTabMark == -1 ? true : showTabMark == 1;
    }

    @Override
    public boolean isTextClick() {
        return isFlagValue(1024);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    public boolean isneedConfig() {
        return isneedConfig;
    }

    private int showTabMark;
    private int showSpaceMark;
    private int showParaMark;
    private int showHiddenMark;
    private int showAllMark;
    private boolean isActive;
    private boolean isCaption;
    private boolean isManager;
    private boolean isAltSelect;
    private boolean isNeedCheck;
    private boolean isShapeMouse;
    private boolean isFitZoom;
    private boolean isClipItemToPic;
    private boolean isneedConfig;
    private boolean isKeyPressing;
    private boolean isFireEventForTB;
    private boolean isSelectStatus;
    private boolean isAdjustVisible;
    private boolean isScroll;
    private boolean isScrollLastPage;
    private boolean isBasicMenuVisible;
    private boolean isCtrlPressed;
    private boolean isDisplayTogether;
    private boolean pauseEvent;
    private boolean pauseUndo;
    private boolean needEditAction;
    private boolean needSetCaretMagic;
    private boolean isCollectMode;
    private boolean isDoingCtrlY;

    /**
     * 按方向键滚动视图
     */
    public void keyScroll(int direction) {
        int x = 0;
        int y = 0;
        switch (direction) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                y = 40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                x = -40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                x = 40;
                onScrollBy(null, null, x, y, false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                y = -40;
                onScrollBy(null, null, x, y, false);
                break;
        }

    }
    /**
     * An empty selection, a whitespace-only selection, or one made only of special characters all
     * report the same error key.
     */
    @Override
    public void languageHyphenation(ViewMarker vm) {
        Document2 doc = getDocument();
        final long start = getSelectionStart();
        long end = getSelectionEnd();
        if (start == end) {
            ErrorDialog.showErrorKey("w10340");
            return;
        }
        long len = end - start;
        String selText = doc.getTextString(start, len);
        String selSplit = selText.trim();
        if (selSplit.isEmpty()) {
            ErrorDialog.showErrorKey("w10340");
            return;
        }
        boolean isOK = false;
        // Characters are fetched one at a time, and the loop stops at the first character that is
        // not special.
        for (int i = 0; i < len; i++) {
            long pos = start + i;
            Element2 leaf = doc.getLeaf(pos);
            char ch = doc.getTextString(pos, 1L).charAt(0);
            if (!FUtilities.isSpecial(doc, ch, leaf)) {
                isOK = true;
                break;
            }
        }
        if (isOK)// 制作
        {
            PhoneticHandler intance = (PhoneticHandler) doc
                    .getHandler(6);
            Vector params = new Vector();

            params.add(0, intance.getPhoneAttribute(start, end));

            // 获取活动字符样式
            TextAttribute2 textAttr = (TextAttribute2) DialogAction.getTextCharAttributes(this);
            // A font size of -1 is replaced by the size found at the leaf and paragraph at the
            // selection start.
            if (textAttr.getFontSize() == -1) {
                float fpiontsize = doc.getAttributeStyleManager()
                        .getFontSize(doc.getLeaf(start),
                                doc.getParagraph(start));
                textAttr.setFontSize(fpiontsize);
            }
            params.add(1, textAttr);
        } else {
            ErrorDialog.showErrorKey("w10340");
        }
    }

}
