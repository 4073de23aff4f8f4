/*
 * Owns the ContainerView layout and the painter created by setWord, which also registers the
 * painter as a document listener; setCursorVisible and updateView undo that registration. Every
 * offset and caret query holds the document read lock around its layout call and releases it in a
 * finally block. paint sets the mark rendering flags, draws the layout at the view or magnifier
 * scale, queues highlightSaver on the UI thread, and then draws and updates the highlighter.
 * getPreferredSize either scales the view's size or, for autofit views, sizes the layout to the
 * view minus insets and reports the laid-out size.
 */
package emo.simpletext.control;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Dimension;
import com.android.java.awt.Insets;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import app.editor2.ChangeAwareEditor;
import app.editor2.MouseHandler;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import emo.ebeans.Theme;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.view.ContainerView;
import emo.wp.control.EWord;
import emo.wp.control.MagnifierPopup;
import emo.wp.control.WPHighlightControl;

import java.util.ArrayList;

/**
 * Links a SimpleTextView view to its ContainerView layout. View coordinates are zoomed and layout
 * coordinates are not, so every query divides by zoom on the way in and multiplies on the way out.
 */
public class TextViewController extends WordLayout {
    /**
     * view, painter and layout are set together by setWord and cleared by setCursorVisible; every
     * query assumes setWord has run.
     */
    protected SimpleTextView view;
    protected ChangeAwareEditor painter;
    protected ContainerView layout;
    //paint方法
    public synchronized void paint(Canvas canvas) {
        if (view == null) {
            return;
        }
        MagnifierPopup mg = view.getMouseManager().getTextSelector();
        // When a magnifier exists and the view is painting for it, the magnifier's scale is used;
        // otherwise the view zoom is used. For example, with view zoom 1.5 and magnifier scale 2
        // during magnifier painting, the layout is drawn at 2.
        float zoom = mg != null ? (view.isMagnifierPaint() ? mg.getScale() : view.getZoom()) : view.getZoom();
        if (view == null) {
            return;
        }
        //初始化可展示标记
        if (layout == null || layout.getChildView() == null) {
            return;
        }
        // Component type 7 never shows formatting marks. Otherwise showAllMark turns on all three
        // marks, overriding the individual settings.
        boolean showAllMark = (view.getComponentType() == 7 ? false : view.isShowAllMark());
        boolean showTabMark = (view.getComponentType() == 7 ? false : view.isShowTabMark());
        boolean showSpaceMark = (view.getComponentType() == 7 ? false : view.isShowSpaceMark());
        boolean showParaMark = (view.getComponentType() == 7 ? false : view.isShowParaMark());
        if (showAllMark) {
            layout.setRenderFlags(true, true, true);
        } else {
            layout.setRenderFlags(showTabMark, showSpaceMark, showParaMark);
        }

        int type = view.getComponentType();
        // In app type 1, a read-only view with a selection resets the highlighter's paint before
        // the layout draws. The highlighter must be a WPHighlightControl for this cast.
        if(MainApp.getInstance().getAppType() == 1 && !view.isEditable() && view.isSelect()){
            WPHighlightControl control = (WPHighlightControl) view.getHighlighter();
            control.resetPaint();
        }

        // The layout is drawn at origin 0,0 and given the zoom, because it works in unzoomed
        // units.
        layout.paint(canvas, null, null, 0, 0, zoom);

        // No highlight bounds are queued while a file is being saved or while a popup menu is
        // visible.
        if (!MainApp.getInstance().isSavingFile()) {
            MouseHandler mouseHandler = view.getMouseManager().getPopupMenu();
            if (mouseHandler == null ||!mouseHandler.isVisible()) {
                if(!view.getViewState().getMVInfo().isHighlightHidden()){
                    MainApp.getInstance().getActivity().runOnUiThread(highlightSaver);
                }
            }
        }
        // The highlight is drawn only for app type 1, outside an EWord find search, when it is
        // neither hidden nor suspended, and not while the scale cache is being drawn.
        if (!(view instanceof EWord && ((EWord) view).getIsFindSearch())
                && 1 == MainApp.getInstance().getActiveMediator().getAppType()
                && (!view.getViewState().getMVInfo().isHighlightHidden()
                && !view.getViewState().getMVInfo().isHighlightSuspended())
                && !MainApp.isDrawingScaleCache()) {
            this.view.getHighlighter().drawOn(canvas);
        }


        if (view == null) { //绘制期间视图可能已被释放
            return;
        }

        // Word-type views refresh their highlight with a null argument after every paint.
        if (view.getHighlighter() != null) {
            if (TextControl.isWordType(view.getViewType())) {
                view.getHighlighter().updateHighlight(null);
            }
        }
    }
    @Override
    public void setCursorVisible(boolean visible) {
        // Ignores visible and tears the controller down. The painter is removed from the document
        // before view is cleared, because the document is reached through view. setWord must run
        // again before any query.
        if (layout != null) {
            layout.close();
            layout = null;
        }
        if (painter != null) {
            if (view != null && view.getDocument() != null) {
                view.getDocument().removeDocumentListener(painter);
            }
            painter.dispose();
            painter = null;
        }
        view = null;
    }

    @Override
    public long getOffsetAt(long startOffset, boolean useTail, boolean[] useTailBackup, byte layoutType, float x, float y, boolean forward, Point2D.Float box, boolean selectionStart) {
        Document2 doc = view.getDocument();
        doc.readLock();
        try {
            long offset;
            float zoom = view.getZoom();
            if (box != null) {
                box.x /= zoom;
                box.y /= zoom;
            }
            offset = layout.nextVisualPos(startOffset, useTail, useTailBackup, layoutType, x / zoom, y / zoom, forward, box, selectionStart);
            if (box != null) {
                box.x *= zoom;
                box.y *= zoom;
            }
            return offset;
        } finally {
            doc.readUnlock();
        }
    }


    //通过坐标获取偏移位置信息
    @Override
    public long getOffsetAtPoint(long startOffset, boolean useTail, boolean[] useTailBackup, byte layoutType, float anchorX, float anchorY, boolean isEnd, boolean selectionStart) {
        // Same lookup as getOffsetAt, without a box.
        return getOffsetAt(startOffset, useTail, useTailBackup, layoutType, anchorX, anchorY, isEnd, null, selectionStart);
    }

    //获取布局尺寸: 宽度 高度
    @Override
    public Dimension getPreferredSize(View view) {
        // Before setWord, or with no layout, the given view is adopted as this.view and its
        // current size is returned unscaled.
        if (this.view == null || layout == null) {
            this.view = (SimpleTextView) view;
            return new Dimension(this.view.getWidth(), this.view.getHeight());
        }
        Document2 doc = this.view.getDocument();
        // Without a style manager, the plain view size is returned and no layout work is done.
        if(doc.getAttributeStyleManager() == null){
            this.view = (SimpleTextView) view;
            return new Dimension(this.view.getWidth(), this.view.getHeight());
        }
        Insets ins = this.view.getInsets();
        Dimension ret = new Dimension(this.view.getWidth(), this.view.getHeight());
        float zoom = this.view.getZoom(); //视图缩放倍数
        // The insets are passed to the layout on every call, before it is sized.
        layout.setLeftInset(ins.left);
        layout.setTopInset(ins.top);
        //计算缩放后的大小
        if (!this.view.isAutofit()) {//宽度不自适应时,需要缩放
            // Without autofit, the size is the view size times zoom, truncated; for example,
            // 400×300 at zoom 1.5 gives 600×450.
            ret.setSize((int) (ret.width * zoom), (int) (ret.height * zoom));
        } else {
            doc.readLock();

            float realW, realH;
            try {
                // The layout gets the inner area only when the view is larger than its insets on
                // both axes. A 0×0 view lets the layout grow up to Integer.MAX_VALUE, and any
                // other small size leaves the layout's size unchanged.
                if (ret.width > ins.left + ins.right && ret.height > ins.top + ins.bottom) {
                    layout.setSize(ret.width - ins.left - ins.right, ret.height - ins.top - ins.bottom);
                } else if (ret.width == 0 && ret.height == 0) {
                    layout.setSize((float) Integer.MAX_VALUE, (float) Integer.MAX_VALUE);
                }
                realW = Math.min(layout.getLayoutWidth() + ins.left + ins.right, (float) Integer.MAX_VALUE);  //布局容器尺寸+左右内间距，与上限对比取小
                realH = Math.min(layout.getLayoutHeight() + ins.top + ins.bottom, (float) Integer.MAX_VALUE);//布局容器尺寸+上下内间距，与上限对比取小
            } finally {
                doc.readUnlock();
            }
            // Adding 0.5 before truncation rounds to the nearest pixel. For example, realW 333.4
            // at zoom 1.5 gives 500.1, plus 0.5 makes 500.6, which truncates to 500.
            ret.width = (int) (realW * zoom + 0.5);
            ret.height = (int) (realH * zoom + 0.5);
        }
        return ret;
    }

    @Override
    public ContainerView getView() {
        return this.layout;
    }

    @Override
    public ChangeAwareEditor getCaretHandler() {
        return painter;
    }
    @Override
    public void setWord(SimpleTextView ewp) {
        // Order matters: default colors first, then layout and painter, and the painter is
        // registered on the document last, once both exist. Existing layout and painter instances
        // are reused.
        this.view = ewp;
        applyDefaultColors();
        layout = createRootView(view);
        painter = createPainter(view);
        view.getDocument().addDocumentListener(painter);
    }

    @Override
    public Rectangle getCaretRect(long point, boolean effectiveness) {
        return getCaretRectWithBounds(point, effectiveness, null);
    }

    //通过偏移量获取光标矩形
    @Override
    public Rectangle getCaretRectWithBounds(long point, boolean effectiveness, Point2D.Float anchorPoint) {
        Document2 doc = view.getDocument();
        doc.readLock();
        try {
            // anchorPoint is scaled to layout units in place and back again, so the caller sees it
            // in view units afterward. The float rectangle is multiplied by zoom, truncated to int
            // and disposed after copying; a null from modelToViewAt is returned as null.
            float zoom = view.getZoom();
            if (anchorPoint != null) {
                anchorPoint.x /= zoom;
                anchorPoint.y /= zoom;
            }
            FloatRectangle rect = FloatRectangle.getInstance();
            rect = layout.modelToViewAt(point, effectiveness, anchorPoint, rect);
            if (anchorPoint != null) {
                anchorPoint.x *= zoom;
                anchorPoint.y *= zoom;
            }
            if (rect == null) {
                return null;
            }
            Rectangle result = new Rectangle((int) (rect.getX() * zoom), (int) (rect.getY() * zoom), (int) (rect.getWidth() * zoom), (int) (rect.getHeight() * zoom));
            rect.dispose();
            return result;
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    public void updateView(View v) {
        // Unregisters the painter and drops the view but, unlike setCursorVisible, keeps layout
        // and painter.
        if (this.view != null) {
            if (this.view.getDocument() != null) {
                this.view.getDocument().removeDocumentListener(this.painter);
            }
            this.view = null;
        }
    }
    //根据x,y坐标返回文档偏移量
    @Override
    public long getOffsetAtXY(float x, float y, boolean[] assist, boolean boundsString) {
        Document2 doc = view.getDocument();
        doc.readLock();
        try {
            // Fit-screen views are mapped at zoom 1, so x and y reach the layout unscaled. Other
            // views divide by zoom; for example, x 300 at zoom 1.5 becomes 200.
            float zoom = !view.isFitScreenView() ? view.getZoom() : 1.0f;
            return layout.viewToModel(x / zoom, y / zoom, assist, boundsString);
        } finally {
            doc.readUnlock();
        }
    }
    //根据起始偏移量与x,y坐标返回文档偏移量
    @Override
    public long getOffsetNear(long startOffset, float x, float y, boolean[] assist, boolean boundsString) {
        Document2 doc = view.getDocument();
        doc.readLock();
        try {
            float zoom = view.getZoom();
            // Same scaling as getOffsetAt, but the layout searches starting from startOffset.
            return layout.viewToModelAt(startOffset, x / zoom, y / zoom, assist, boundsString);
        } finally {
            doc.readUnlock();
        }
    }

    //初始时创建布局
    protected ContainerView createRootView(SimpleTextView pan) {
        // Created once; later calls return the same layout. setCursorVisible nulls it, so the next
        // setWord builds a fresh one.
        if (layout == null) {
            layout = new ContainerView(pan);
        }
        return layout;
    }

    protected ChangeAwareEditor createPainter(SimpleTextView pan) {
        if (painter == null) {
            // A new EventDispatcher, with 0 as its second argument, is created only when no
            // painter exists.
            painter = new EventDispatcher(pan, 0);
        }
        return painter;
    }

    protected void applyDefaultColors() {
        // A disabled text color is filled in only when the view has none.
        if (view.getDisabledTextColor() == null) {
            view.setDisabledTextColor(Theme.grayColor);
        }
    }

    /**
     * Runs on the UI thread after paint. It takes the bounding box of all painted highlight
     * rectangles and saves it through SharedPreferencesUtil under l, t, r and b, then notifies the
     * mouse manager. For example, (10,20,30×5) and (5,40,10×10) give l 5, t 20, r 40, b 50. Any
     * exception is printed and swallowed.
     */
    private final Runnable highlightSaver = new Runnable() {
        @Override
        public void run() {
            try {
                // view may already be null when the UI thread runs this, after teardown.
                if (view == null) {
                    return;
                }
                ArrayList<Rectangle> rects = null;
                rects =  ((WPHighlightControl) view.getHighlighter()).getPaintedRects();
                // The bounds start from the first rectangle, so an empty or null list saves
                // nothing but still notifies the mouse manager.
                if (rects!=null && !rects.isEmpty()) {
                    int l = rects.get(0).x, t = rects.get(0).y, r = rects.get(0).x + rects.get(0).width, b = rects.get(0).y + rects.get(0).height;
                    for (Rectangle rect : rects) {
                        l = Math.min(l, rect.x);
                        t = Math.min(t, rect.y);
                        r = Math.max(r, rect.x + rect.width);
                        b = Math.max(b, rect.y + rect.height);
                    }
                    SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("l", l);
                    SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("t", t);
                    SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("r", r);
                    SharedPreferencesUtil.getInstance(MainTool.getContext()).putIntSP("b", b);
                }
                view.getMouseManager().onEditModeChanged();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    };
}
