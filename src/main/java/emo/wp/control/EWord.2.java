package emo.wp.control;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.editor2.CaretListener;
import app.editor2.CheckerController;
import app.editor2.ViewMarker;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.util.ErrorLogger;
import app.comment.CommentRect;
import app.layout.BorderUtil;
import app.solid.SolidLinkUtils;
import emo.wp.control.CheckStateUtil;
import com.syrotro.ui.device.StylusCompat;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.cydetia.swing.event.EventListenerList;
import com.syrotro.office.IYozoApplication;
import emo.doors.DoorsSheet;
import emo.doors.KCache;
import emo.doors.info.SheetOptions;
import emo.fc.biff.FontMetricsUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.ViewControlManager;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.spgm.SpGmHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionTracker;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.tools.dialogaction.DialogAction;
import java.util.List;
import java.util.Locale;

public class EWord extends SimpleTextView {
    private long endOffset;
    private long startOffset;
    private RectF writeRectF;
    private ViewBufferManager viewBufferManager;
    private IYozoApplication.AppScrollInterface scrollInterface;
    private boolean isFitZoom;
    private long lastNotifySizeChange;
    private int bufferWidth;
    private int bufferHeight;
    private IYozoApplication.AppScrollCallback scrollCallback;
    private boolean mHasRevision;

    private Runnable contentSizeChanged;

    protected EventListenerList listenerList;

    /**
     * Hit-tests a touch against the text of the layout view under it. The touch is given in view
     * coordinates, without scroll. The method also stores that text's bounds in writeRectF, and it
     * may set the write-dot-back flag, so it has side effects even when it returns false.
     */
    private boolean dotOnWord(float x, float y) {
        // 获取内容Offset 位置
        long offset = errorSink.getOffsetAtPoint(EWord.this, new Point((int) (x + getScrollX()), (int) (y + getScrollY())));
        // 获取实际点击位置，未超出document结尾。
        long realOffset2 = getWordDotByXY(EWord.this, x + getScrollX(), y + getScrollY(), offset);
        // A negative offset means the point maps to no document position, so there is no text to
        // hit.
        if (realOffset2 < 0) {
            return false;
        }
        int windowTitleBarHeight = 0;
        Object windowTitleBarHeightObj = YozoApplication.getInstance().requestValueFromApplication(899);
        if (windowTitleBarHeightObj instanceof Integer) {
            windowTitleBarHeight = (int) windowTitleBarHeightObj;
        }
        LayoutView view;
        long realOffset = -1;
        int left = 0;
        int top = 0;

        // For this application type, the offset is computed again from the UI, the container's
        // child view is used, and the view's on-screen origin is added. The title bar height is
        // zeroed so it is not counted twice.
        if (APP_TYPE == 19) {
            realOffset = realOffset2 = this.getUI().getOffsetAtXY(x + getScrollX(), y + getScrollY(), new boolean[]{true, false}, false);
            view = BorderUtil.getContainerView(this, realOffset, true);
            if (view != null) {
                view = view.getChildView();
            }
            Rect visibleRect = new Rect();
            this.getGlobalVisibleRect(visibleRect);
            left = visibleRect.left;
            top = visibleRect.top;
            windowTitleBarHeight = 0;
        } else {
            if (this.getHFEditing() && realOffset2 < (long) 1 << 60 && realOffset2 < (long) 1 << 61) {
                return false;
            }
            // 返回 Offset 所在的LayoutView(TextLayoutView)
            view = BorderUtil.getLayoutView(this, realOffset2, true);
        }
        if (view == null) {
            return false;
        }
        long end = view.getEndOffset(getDocument());
        long start = view.getStartOffset(getDocument());
        // 获取页面中对应文本左上角的Rectangle
        Rectangle rect1 = modelToView(start, false);
        // 获取页面中对应文本左下角的Rectangle
        Rectangle rect2 = modelToView(end, true);
        int rx2 = 0;
        if (rect1 != null && rect2 != null) {
            // rx2 is the x of the last character before end. (rect2.x - rx2) / 2 is then half that
            // character's width, used below as the hit threshold.
            Rectangle rect3 = modelToView(end - 1, true);
            if (rect3 != null) {
                rx2 = rect3.x;
            }
            int h = getScrollX();
            int v = getScrollY();
            // 文字区域的最后一个Offset
            if (realOffset2 == end) {
                // 如果点击点越过文字区域一半
                if (x >= (rect2.x - h) + (rect2.x - rx2) / 2) {
                    // The touch is past the middle of the last character, for example rect2.x 300,
                    // rx2 290, scroll 0 gives a threshold of 305. Otherwise the view before the
                    // offset is looked up and its bounds replace the ones above.
                    MainApp.getInstance().setWriteDotBack(true);
                } else {
                    view = BorderUtil.getLayoutView(this, realOffset2, false);
                    end = view.getEndOffset(getDocument());
                    start = view.getStartOffset(getDocument());
                    rect1 = modelToView(start, false);
                    rect2 = modelToView(end, true);
                }
            }
            // ymin is already scroll-adjusted here, while the x values subtract the horizontal
            // scroll only when writeRectF is built.
            float d = rect1.y - v;
            float ymin = d + top;
            RectF r2;
            // An empty view gives a zero-width rectangle at the start position, so only its
            // vertical extent can matter.
            if (start == end) {
                r2 = new RectF(rect1.x + left, ymin, rect1.x + left, rect1.height + ymin);
            } else {
                r2 = new RectF(rect1.x + left, ymin, rect2.x + left, rect2.height + ymin);
            }
            // The rectangle and the touch point both get the same origin and title bar shift, so
            // contains() compares them in one space.
            writeRectF = new RectF(r2.left - h, r2.top + windowTitleBarHeight, r2.right - h, r2.bottom + windowTitleBarHeight);
            return writeRectF.contains(x + left, y + windowTitleBarHeight + top);
        }
        return false;
    }

    /**
     * 获取一个单词的宽度
     *
     * @param pos 文档内的位置p
     */
    private int getAwordWidth(long pos) {
        // The width comes from the word's text measured at the font size of the text layout view
        // at pos. It is 0 when no text layout view exists there.
        long s = errorSink.getWordStart(EWord.this, pos);
        long e = errorSink.getWordEnd(EWord.this, pos);
        TextLayoutView textLayout = BorderUtil.getTextLayoutView(this, pos, true);
        int width = 0;
        if (textLayout != null) {
            int defaultFontSize = textLayout.getTextStyle().getFont().getSize();
            String awordText = doc.getTextString(s, e - s);
            width = FontMetricsUtil.stringWidth(awordText, defaultFontSize);
        }
        return width;
    }


    private Object getDefaultValue(String key) {
        if (key.equals("viewMode")) {
            return "pageView";
        } else if (key.equals("editArea")) {
            return 0;
        }
        return null;
    }


    private String getRevisionFormatInfo(Element2 e, Element2 keyElement) {
        int modifyAttrId = AttributeUtil.getIntValue(e.getOtherAttr(), 16362);
        int attrType = STAttrStyleManager.getElementAttrType(e);
        short[] oldHashIndexArray = null;
        short[] modifyHashIndexArray = null;
        // Attribute arrays are fetched only for these three element types. For any other type,
        // both arrays stay null when passed to diffAttributes.
        if (attrType == 268435470
                || attrType == 268435469
                || attrType == 268435468) {
            oldHashIndexArray = ElementUtil.getInstance(doc).getAttributeArray(attrType,
                    e.getAttrsID());
            modifyHashIndexArray = ElementUtil.getInstance(doc).getAttributeArray(attrType,
                    modifyAttrId);
        }

        short[] keyHashIndexArray = null;
        // A key attribute array is used only for the first of the three types.
        if (attrType == 268435470) {
            keyHashIndexArray = keyElement.getAttributes(doc);
        }

        return WPAttributeUtil
                .getFormatText(AttributeUtil.diffAttributes(
                        oldHashIndexArray, modifyHashIndexArray,
                        keyHashIndexArray, doc), -1,
                        doc);
    }


    public static int getVersion(DoorsSheet ctrl) {
        return ctrl.getParent().getMainSave().getVersionValue(1);
    }

    private void getWordContentPos(int[] tempOffxy) {
        // tempOffxy must hold at least two entries, [x, y]. x is always 0, and y is the normal
        // view offset scaled by zoom, for example 40 * 1.5 = 60.
        if (isFitScreenView()) {
            tempOffxy[0] = 0;
            tempOffxy[1] = Math.round(getNormalViewY() * getZoom());
        } else {
            tempOffxy[0] = 0;
            tempOffxy[1] = 0;
        }
    }

    private boolean isInsideDiagonalCell(Table table, long pos) {
        TableCell cell = table.getCell(pos, table.getDocument());
        if (cell == null)
            return false;
        if (cell.getFormat().hasDiagonal()) {
            return true;
        }
        return false;
    }

    private void normalViewCompteScroll() {
        if (mScroller.computeScrollOffset()) {
            setScrolling(true);
            if (SystemConfig.PHONE) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                float stateNowY = (float) YozoApplication.getInstance().requestValueFromApplication(723);
                // On phones, the fling is clamped at normalViewOffsetY. The unclamped y is
                // forwarded to the application unless the fling moves upward and the state value
                // is not above newY.
                if (newY < normalViewOffsetY) {
                    scrollTo(newX, normalViewOffsetY);
                    if (!(flingVelocityY < 0) || stateNowY > newY) {
                        YozoApplication.getInstance().performActionFromApplication(717, newY);
                    }
                } else {
                    scrollTo(newX, newY);
                }
            } else {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            postInvalidate();
        } else {
            setScrolling(false);
        }
    }

    /**
     * reset options on checker.
     */
    public static void resetOnTimeCheckOption(int status) {
        // The checker is suspended before the check state is reset and the view repainted. It is
        // then restarted as unfinished, so checking starts again over the reset state.
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getPanes(1);
        if (pane_s == null) {
            return;
        }
        for (int j = 0; j < pane_s.length; j++) {
            if ((pane_s[j] != null) && (pane_s[j] instanceof WordProcessor)) {
                SimpleTextView simpleTextView = ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    CheckerController temp1 = simpleTextView.getChecker();
                    if (temp1 != null) {
                        if (temp1 instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) temp1).suspendCheck();
                        }
                    }
                    CheckStateUtil.reset((WPDocument) simpleTextView.getDocument());
                    simpleTextView.repaint();
                    if (temp1 != null) {
                        if (temp1 instanceof EngSpGmChecker) {
                            ((EngSpGmChecker) temp1).setCheckerFinshed(false);
                            ((EngSpGmChecker) temp1).resumeCheck(0, 1);
                        }
                    }
                }
            }
        }
    }

    private boolean setViewBufferSize(boolean force) {
        int vw = getWidth();
        int vh = getHeight();
        // The buffer is 1.5 times the view size, for example 1080 x 1920 gives 1620 x 2880.
        int w = Math.round(vw * 1.5f);
        int h = Math.round(vh * 1.5f);
        // The buffer only grows. A smaller view keeps the larger buffer, and true is returned only
        // when the size changed.
        if (w > bufferWidth || h > bufferHeight) {
            bufferWidth = w;
            bufferHeight = h;
            viewBufferManager.setSize(0, bufferWidth, bufferHeight);
            return true;
        }
        return false;
    }


    // 启动手写笔
    private boolean startPadHandWritePen(MotionEvent e) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            StylusCompat.invokeBoolean(inputMethodManager, "setInStylusInputMethodMode", true);

            inputMethodManager.showSoftInput(this, 1);
            inputMethodManager.restartInput(this);

            Bundle bundle = new Bundle();
            bundle.putInt("cmd_draw_status", 1);
            // dotOnWord must run before the next line, because it is what fills writeRectF.
            bundle.putInt("down_in_text_content", dotOnWord(e.getX(), e.getY()) ? 1 : 0);
            bundle.putParcelable("select_text_rect", writeRectF);
            InputMethodManager inputMethodManager2 = (InputMethodManager) getContext().getSystemService(InputMethodManager.class);
            StylusCompat.invokeWithBundle(inputMethodManager2, "setStylusInputMethodCmd", 1, bundle);
            MainApp.getInstance().setStartPenWrite(true);
            ErrorLogger.writeLog(" -- isOpenPenInput : " + StylusCompat.isStylusInputMode(getContext()));
            // The result reports whether stylus input mode is actually on after the requests. Any
            // exception on the way gives false.
            return StylusCompat.isStylusInputMode(getContext());
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
    }


    public static void turnOnCheckAsType(boolean turnOn, int failCode) {
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getPanes(1);
        if (pane_s != null) {
            turnOnCheckAsType(pane_s, turnOn, failCode);
        }
        // Editors in panes of both type 1 and type 3 are updated.
        pane_s = MainApp.getInstance().getMainControl().getNavigation().getPanes(3);
        if (pane_s != null) {
            turnOnCheckAsType(pane_s, turnOn, failCode);
        }
    }

    private static void turnOnCheckAsType(ApplicationPane[] pane_s, boolean turnOn, int failCode) {
        for (int j = 0; j < pane_s.length; j++) {
            if ((pane_s[j] != null) && (pane_s[j] instanceof WordProcessor)) {
                // Each editor in a WordProcessor pane must be an EWord, or the cast fails.
                EWord simpleTextView = (EWord) ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    CheckerController temp1 = simpleTextView.getChecker();
                    // A checker is created only when turning on and the editor needs spelling. It
                    // is registered in the function table and installed before it is started and
                    // turned on.
                    if (temp1 == null) {
                        if (turnOn) {
                            if (simpleTextView.isNeedSpell()) {
                                EngSpGmChecker engSpGmChecker = new EngSpGmChecker(simpleTextView);
                                simpleTextView.getFuncTable().put("EngSpGmChecker", engSpGmChecker);
                                simpleTextView.installSpGmChecker(Locale.ENGLISH, engSpGmChecker);
                                engSpGmChecker.startChecker();
                                simpleTextView.getChecker().turnOnChecker(turnOn, failCode);
                            }
                        }
                    } else {
                        temp1.turnOnChecker(turnOn, failCode);
                        // An existing checker stays installed only while tips or preview are
                        // shown. Otherwise it is uninstalled after being switched.
                        if (SheetOptions.isShowTips() || SheetOptions.isShowPreview()) {

                        } else {
                            simpleTextView.uninstallSpGmChecher(Locale.ENGLISH);
                        }
                        simpleTextView.repaint();
                    }
                }
            }
        }
    }

    public static void turnOnSpGmHideFlag() {
    }

    public static void wpignoreAll(long docpos, String reason, int endpos) {
        ApplicationPane[] pane_s = MainApp.getInstance().getMainControl().getNavigation().getPanes(1);
        if (pane_s == null) {
            return;
        }
        for (int j = 0; j < pane_s.length; j++) {
            if (pane_s[j] != null && pane_s[j] instanceof WordProcessor) {
                SimpleTextView simpleTextView = ((WordProcessor) pane_s[j]).getEditor();
                if (simpleTextView != null) {
                    SpGmHandler.wpReSetState(docpos, reason, endpos, true, simpleTextView);
                }
            }
        }

    }

    public void FitZoom(boolean isFitZoom) {
        this.isFitZoom = isFitZoom;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from actionPerformed1 is swallowed, so it never reaches the caller.
        try {
            actionPerformed1(e);
        } catch (Exception localException) {
        }
    }

    /**
     * Adds a caret listener for notification of any changes to the caret.
     *
     * @param listener the listener to be added
     */
    @Override
    public void addCaretListener(CaretListener listener) {
        listenerList.add(CaretListener.class, listener);
    }

    @Override
    public void addHighLight(long[] data) {
        // data[0] holds the range count n, and range i sits at data[2i] and data[2i+1], with
        // data[1] unused. The length must be at least 2n + 2. For example, {2, 0, 10, 15, 30, 42}
        // highlights 10–15 and 30–42.
        int length = data.length;
        long[] b = new long[length];
        System.arraycopy(data, 0, b, 0, length);
        getHighlighter().clearAll();
        for (int i = 1; i <= b[0]; i++) {
            getHighlighter().setRange(true, b[2 * i], b[2 * i + 1], false,
                    true);
        }
        // The caret marks the start and hides at the end of the last range. With n = 0, highlights
        // are only cleared.
        if (b[0] > 0) {
            getCaret().markOffset(b[2 * (int) (b[0])]);
            getCaret().hideAt(b[2 * (int) (b[0]) + 1]);
        }
    }

    @Override
    public void adjustViewLocation(int offset, int size) {
        adjustViewLocation(offset, size, 0, 0, false);
    }

    public void adjustViewPosition() {
        int y;
        ShapeObject[] shapes;
        GraphicsMediator graphicsObject = this.getMediator();
        shapes = graphicsObject == null ? null : graphicsObject.getSelectedObjects();
        // With no selected shape, the view follows the caret instead.
        if (shapes == null || shapes[0] == null) {
            FloatRectangle rect = new FloatRectangle();
            FloatRectangle rect2 = getCaret().getSelectedView(getCaret().getFocusOffset(), false, rect);

            Rectangle visibleRect = getVisibleRect();
            // y is how far the caret lies below the middle of the visible area, for example 1000 -
            // (200 + 800 * 0.5) = 400. Only downward scrolls are made.
            y = (int) ((rect2.y * getZoom()) - (visibleRect.y + visibleRect.height * 0.5f));
            if (y > 0) {
                onScrollBy(null, null, 0, y, false);
            }
            return;
        }
        float editorDZAndOR = getZoom();
        // Shape bounds are scaled by zoom and offset by the anchor position's rectangle, which is
        // also scaled.
        int sX = (int) (shapes[0].getX() * editorDZAndOR);
        int eX = (int) (shapes[0].getX2() * editorDZAndOR);
        int sY = (int) (shapes[0].getY() * editorDZAndOR);
        int eY = (int) (shapes[0].getY2() * editorDZAndOR);

        long pos = SolidLinkUtils.getObjectPosition(doc, shapes[0]);
        Rectangle drect = new Rectangle();
        BorderUtil.getPositionRect(pos, false, drect, this);

        int rw = eX - sX;
        int rh = eY - sY;
        adjustViewLocation((int) (drect.x * editorDZAndOR + sX), (int) (drect.y * editorDZAndOR + sY), rw, rh, 0.2f);
    }

    @Override
    public void adjustViewPosition(int x, int y) {
        scrollBy(x, y);
    }

    @Override
    public void afterReplaceSelection(long selectionStart, String str,
                                      AttributeSet2 att, int docaseState) {
        if (docaseState == 1) {
            AWHandler handler = (AWHandler) doc.getHandler(21);
            handler
                    .handlerAfterPaste(EWord.this, 0);
        }
    }

    @Override
    public String appendTipText() {
        return "appendTipText";
    }

    @Override
    protected boolean awakenScrollBars() {
        // In scroll mode 1, the call reports the scrollbars as awakened without showing them.
        if (getScrollMode() == 1) {
            return true;
        }
        return super.awakenScrollBars();
    }

    @Override
    public void beforInsert(long offset, String text, AttributeSet2 att) {
        super.beforInsert(offset, text, att);
        AWHandler handler = (AWHandler) doc
                .getHandler(21);
        handler.handlerBreak(this, offset,
                text, att);
    }

    @Override
    public int beforeReplaceSelection(long offset, String text, AttributeSet2 att) {
        int ret = super.beforeReplaceSelection(offset, text, att);
        AWHandler handler = (AWHandler) doc.getHandler(21);
        // Inside an adjust-width leaf, the pre-editing state is recorded, the result is forced to
        // 1, and attribute 16428 is removed from the caller's attribute set, which mutates it.
        if (handler.isInAdjustWidthLeaf(offset) > 0) {

            handler.recordPreEidtingInfo(this, doc, offset, 0);
            ret = 1;
            if (att instanceof ESimpleAttributeSet) {
                ((ESimpleAttributeSet) att)
                        .removeAttribute(16428);
            }
        }
        return ret;
    }

    @Override
    public void beginLayout(long startOffset, long endOffset) {
        // Layout state is reset only for component type 0.
        if (getComponentType() == 0) {
            setOffFinishLayout(false);
            layoutEvent = null;

        }
    }

    @Override
    public void beginSpGmCheck() {
    }

    /**
     * Adds/Set comment cache data.
     * <p>
     * update comment cache data.
     * </p>
     *
     * @param cacheKey     identified key of the cache data.
     * @param cacheDatas   comment cache data collection.
     * @see #mCommentCacheMap
     */
    public void cacheCommentListData(String cacheKey, List<CommentRect> cacheDatas) {
        // Any list cached under the same key is replaced.
        mCommentCacheMap.remove(cacheKey);
        mCommentCacheMap.put(cacheKey, cacheDatas);
    }

    public void changeFileName(String newName, String suffix) {
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        return true;
    }

    @Override
    public boolean checkInsert(long start, long end) {
        return checkInsert(start, end, 0);
    }

    @Override
    public boolean checkInsert(long start, long end, int style) {
        // Without a check manager, every insertion is allowed and removals return 0.
        if (getCheckManager() != null) {
            return getCheckManager().checkInsert(start, end, style);
        }
        return true;
    }

    @Override
    public int checkRemove(long[] range) {
        if (getCheckManager() != null)
            return getCheckManager().checkRemove(range);
        return 0;
    }

    /**
     * The "commented" view attributes clicked.
     * <p>
     * Matching the tapped offset to get suitable
     * <strong>SolidObject</strong> data.
     * </p>
     *
     * @param tapOffset tap offset in document.
     * @return tapped location span comment attributes.
     */
    public SolidObject clickedComment(long tapOffset) {
        // Comment ranges are half-open, [start, end). The first matching comment in list order
        // wins, and null means the tap hit no comment.
        List<SolidObject> commentDatas = getCommentListData(-1, -1);
        if (commentDatas != null) {
            int size = commentDatas.size();
            for (int i = 0; i < size; i++) {
                SolidObject data = commentDatas.get(i);
                long commentStart = getDocument().getPosition(data.getWpCommentStart());
                long commentEnd = getDocument().getPosition(data.getWpCommentEnd());
                if ((tapOffset >= commentStart) && (tapOffset < commentEnd)) {
                    return data;
                }
            }
        }
        return null;
    }

    public boolean clickedRevicion(long offset) {
        long begin;
        Document2 document = getDocument();
        RevisionTracker rt = ((TrackHandler) document.getHandler(22)).getTrackerFind();
        if (rt != null) {
            CommentHandler ch = (CommentHandler) document.getHandler(3);
            long startPos = 0;
            long endPos = document.getAreaEndOffset(0);
            Object[] revs = rt.findRevisions(document,
                    startPos, endPos, false);

            if (revs != null && revs.length > 0) {
                // Revisions come in groups of five, and only the first two entries are used, as a
                // half-open [start, end) range. If the array length is not a multiple of five, no
                // revision is tested.
                if (revs.length % 5 == 0) {
                    int revisionLen = revs.length / 5;
                    // This flag is set only while some revision exists in area 0. It is never
                    // cleared here.
                    mHasRevision = true;
                    for (int n = 0; n < revisionLen; n++) {
                        int index = n * 5;
                        long start = (Long) revs[index];
                        begin = (Long) revs[index + 1];
                        ((Byte) revs[index + 2]).byteValue();
                        if (offset >= start
                                && offset < begin) {
                            return true;
                        }

                    }
                }

            }
        }
        // An offset inside any text object that has content also counts as a hit.
        ShapeObject[] allObjects = WPShapeUtil.getAllObjects(doc);
        if (allObjects != null) {
            for (int i = 0; i < allObjects.length; i++) {
                if (allObjects[i].getDataByPointer() instanceof TextObject) {
                    WPShapeUtil.getShapeOffset(doc, (SolidObject) allObjects[i]);
                    TextObject textObject = (TextObject) allObjects[i].getDataByPointer();
                    if (textObject != null && textObject.hasContent()) {
                        long start = textObject.getStartOffset();
                        long end = textObject.getEndOffset();
                        if (offset >= start && offset < end) {
                            return true;
                        }

                    }
                }

            }
        }
        return false;
    }


    @Override
    public void computeScroll() {
        if (isFitScreenView()) {
            normalViewCompteScroll();
        } else {
            if (mScroller.computeScrollOffset()) {
                // The scroll position is marked as changed before each step of the scroller.
                getViewState().getMVInfo().setScrollChanged(true);
                getViewState().getMVInfo().setViewChanged(true);
                if (SystemConfig.PHONE) {
                    int newX = mScroller.getCurrX();
                    int newY = mScroller.getCurrY();
                    float stateNowY = (float) YozoApplication.getInstance().requestValueFromApplication(723);

                    // On phones, y is clamped at 0. The unclamped value is forwarded under the
                    // same rule as in the fit-screen path.
                    if (newY < 0) {
                        scrollTo(newX, 0);
                        if (!(flingVelocityY < 0) || stateNowY > newY) {
                            YozoApplication.getInstance().performActionFromApplication(717, newY);
                        }
                    } else {
                        scrollTo(newX, newY);
                    }
                } else {
                    int newX = mScroller
                            .getCurrX();
                    int newY = mScroller
                            .getCurrY();
                    scrollTo(newX, newY);
                }
                postInvalidate();
            } else {
                // Once the scroller is finished, the superclass handles scrolling.
                super.computeScroll();
            }
        }
    }

    @Override
    public void computeVisibleRect(Rectangle visibleRect) {
        computeVisibleRect(this, visibleRect);
    }

    public void contentSizeChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
        }
        reportScrollParams();
        // The time of the last size notification is taken from uptime, so changes to the wall
        // clock do not affect it.
        lastNotifySizeChange = SystemClock.uptimeMillis();
    }

    @Override
    public void createAutoText(ViewMarker marker) {
        DialogAction.getSelectedTextPreview(this);
    }

    @Override
    public Document2 createDocument(int specification) {
        return new WPDocument(KCache.getDefaultSpecification(), specification);
    }

    @Override
    protected ViewControlManager createViewManager() {
        return new WPModeSwitcher(this);
    }

    public void deSelectAllLR() {
        LinkRangeUtil.deSelectAllLR(this);
    }
}
