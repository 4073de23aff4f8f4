/*
 * Shows the presentation's slides as a vertical or horizontal strip of thumbnail items, one
 * OutlineItemStyle child per slide, and keeps that strip in step with the model. Model, object and
 * shape-state events add, remove, rebind or queue items for redraw. Redraw requests go into
 * pendingSlides, and a low-priority LoadThread drains that queue, painting each thumbnail through
 * the shared SlideObject. Touches pass through a GestureDetector: a single tap switches slide, a
 * long press starts a drag, moves update the insertion highlight and auto-scroll, and release
 * either commits an undoable slide move or falls back to tap handling. Item sizes are static and
 * shared by every instance; loadDimensions must run before updateSizes, which derives the heights
 * from the width and the slide aspect ratio.
 */
package emo.pg.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import app.render.ShapeRenderer;
import app.util.ErrorLogger;

import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.cmcc.CopyPasteDialogVivo;

import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.ApplyMode;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.interfaces.pg.event.ObjectChangeEvent;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.model.listener.ObjectChangeListener;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.MoveSlideEdit;

import com.android.java.awt.image.BufferedImage;

import java.util.LinkedList;

/**
 * 侧边栏视图，可切换横向/纵向。
 *
 */
public class OutlineSorterView extends LinearLayout implements ModelEventListener, ObjectChangeListener, GestureDetector.OnGestureListener, StateChangeListener
{

    /**
     * Static sizes shared by every instance, so building one sidebar resizes all of them.
     * updateSizes overwrites itemHeight and imageHeight, so only imageWidth and spaceSize from
     * loadDimensions survive once it has run.
     */
    public static int itemHeight;
    public static int imageWidth;
    public static int imageHeight;
    public static int spaceSize;

    /**
     * Set to null by dispose; every other method reads it without a null check.
     */
    private Presentation presentation;
    /**
     * Chooses between the Y and itemHeight axis and the X and PgOutlineView.outlineWidth axis for
     * hit testing, dragging and loading spacing.
     */
    public boolean isVertical;

    /**
     * Pointer position at ACTION_DOWN and at the latest MOVE or UP, in view coordinates;
     * onDragRelease compares them to tell a tap from a swipe.
     */
    int downX = 0;
    int downY = 0;
    int upX = 0;
    int upY = 0;
    /**
     * True from onLongPress until onDragRelease or cancelDrag; while it is set, dragSlideView
     * holds the child being moved.
     */
    public boolean dragging = false;
    public OutlineItemStyle dragSlideView;
    /**
     * Insertion gap under the finger during a drag, from 0 (before the first slide) to slideCount
     * (after the last); -1 until the first drag.
     */
    public int highlightIndex = -1;
    private GestureDetector gestureDetector;

    /**
     * Indices of items waiting for a thumbnail redraw, with no duplicates; guarded by its own
     * monitor, because the UI thread adds and LoadThread removes.
     */
    private LinkedList<Integer> pendingSlides = new LinkedList<Integer>();
    /**
     * Replaced only when null or finished, so at most one loader started here is running at a
     * time.
     */
    private LoadThread loadThread = null;
    /**
     * Set by onSingleTapUp so that onDragRelease does not run onSlideTapped a second time for the
     * same gesture.
     */
    private boolean tapHandled;

    public OutlineSorterView(Context context, Presentation presentation, boolean isVertical )
    {
        super(context);
        // The presentation is registered for model, object and state callbacks, and each one ends
        // in the modelChanged, onObjectChange or stateChanged handlers below.
        ShapeRenderer.useSoftwareLayer(this);
        this.isVertical = isVertical;
        loadDimensions(isVertical);
        this.presentation = presentation;
        presentation.addModelListener(this);
        presentation.addObjectChangeListener(this);
        presentation.addStateChangeListener(this);

        // 加载notePannel
        presentation.getPresentationView().initNoteEditor();

        // Builds the detector on this view's listener methods; onTouchEvent feeds every event into
        // it.
        gestureDetector = new GestureDetector(this);

        int slideCount = presentation.getSlideCount();
        // Must run before the loop, because each item's LayoutParams height reads itemHeight.
        updateSizes();

        for (int i = 0; i < slideCount; i++)
        {
            OutlineItemStyle slideView = new OutlineItemStyle(context, presentation.getSlide(i), this.isVertical);
            // The true flag prevents a layout request for each item added; the whole batch is laid
            // out afterwards.
            addViewInLayout(slideView, i, new LayoutParams(
                    PgOutlineView.outlineWidth, itemHeight), true);
        }
    }

    /**
     * 根据当前触屏的位置和侧边栏的方向，得到当前触屏位置对应的幻灯片索引。索引从0开始。
     *
     * @param event 触屏事件。
     *
     * @return 触屏位置对应的幻灯片索引。
     */
    private int slideIndexAt(MotionEvent event)
    {
        // Truncates the coordinate by item size, e.g. y = 250 with itemHeight = 120 gives 2. No
        // clamping is done, so a point past the last item returns an index that has no child.
        return (int) (isVertical ? event.getY() / itemHeight : event.getX() / PgOutlineView.outlineWidth);
    }

    /**
     * 载入侧边栏的尺寸信息。
     *
     * @param isVertical 是否为纵向侧边栏，仅影响小屏平板上的间距。
     */
    private void loadDimensions(boolean isVertical)
    {
        // Phones read separate height and spacing for landscape, while tablets branch on the
        // SystemConfig desk and mini-pad flags.
        Resources res = getContext().getResources();
        if ( SystemConfig.PHONE )
        {
            itemHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_height_phone_landscape)
                    : res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_height_phone);
            spaceSize = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape) : res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space);
            imageWidth = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_image_width);
            imageHeight = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_image_height);
        }
        else
        {
            if ( SystemConfig.DESK && !SystemConfig.MINI_PAD )
            {
                imageWidth = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_image_width_pad_pro);
                imageHeight = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_image_height_pad_pro);
                spaceSize = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape_pad_pro);
            }
            else if ( SystemConfig.MINI_PAD )
            {
                imageWidth = res.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_image_width_mini_pad);
                // On the mini pad, isVertical picks the spacing resource. No height is read here;
                // updateSizes computes it.
                spaceSize = res.getDimensionPixelSize(isVertical ? R.dimen.yozo_ui_pg_outline_space_landscape : R.dimen.yozo_ui_pg_outline_space);
            }
            else
            {
                itemHeight = res.getDimensionPixelSize(R.dimen.a0000_pg_outline_item_height);
                imageWidth = res.getDimensionPixelSize(R.dimen.a0000_pg_outline_image_width);
                imageHeight = res.getDimensionPixelSize(R.dimen.a0000_pg_outline_image_height);
                // Fixed spacing in pixels, not a dimension resource, so it does not scale with
                // screen density.
                spaceSize = 20;
            }
        }
    }

    /**
     * 判断发生了变化的对象，是否会导致幻灯片缩略图的更新。
     *
     * @param event 发生了变化的形状。
     *
     * @return 如果所传递的形状会导致缩略图的更新，返回true，否则返回false。
     */
    private boolean isRefreshEvent(ShapeChangeEvent event)
    {
        // Returns false while text-box events are suppressed, while redrawing is off, or for a
        // null event, so none of these queue a thumbnail reload.
        if ( SlideEditor.isTextBoxEventSuppressed() )
            return false;
        if ( PGRenderUtils.isNoRedrawing() )
            return false;
        if ( event == null )
            return false;
        int type = event.getEventType();
        // Events of type 101, 102 or 10000 never trigger a redraw. Every other type does.
        return !(type == 101
                || type == 102 || type == 10000);
    }

    /**
     * 当点击一张幻灯片后的行为。
     *
     * @param event 点击事件。
     */
    private void onSlideTapped(MotionEvent event)
    {
        int index = slideIndexAt(event);

        // In this desk mode, tapping only navigates: gotoPage takes a 1-based page, hence index +
        // 1. The selection and dialog handling below is skipped.
        if ( SystemConfig.DESK && (boolean) YozoApplication.getInstance().requestValueFromApplication(666) )
        {
            if ( index != presentation.getCurrentSlideIndex() )
            {
                // 直接跳到指定页面
                MainApp.getInstance().gotoPage(index + 1);
            }
            return;
        }

        // Selection on the edit canvas is cleared before the slide switch, so no shape stays
        // selected on a slide that is no longer shown.
        presentation.getMediator().deSelectAll();
        if ( index != presentation.getCurrentSlideIndex() )
        {
            // 清除noteView上焦点
            if( SystemConfig.MINI_PAD){
                MainApp.getInstance().clearPgNoteViewFocus(true);
            }
            // Switching the current slide raises a model event, and modelChanged answers it by
            // scrolling and refreshing the page state.
            PUtilities.changeSlideNo(presentation, index);

            CopyPasteDialog.closeCopyPasteInstance();
            presentation.getPresentationView().getNormalView().refreshNoteHint(true);
            YozoApplication.getInstance().performActionFromApplication(462, new Object[] { 6,-1, null});
            if( SystemConfig.MINI_PAD){
                // Posted so that the page state and comments are read after the slide change has
                // gone through the UI queue, not during this tap.
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPageState();
                        if (!isVertical) {
                            // 加载批注
                            int currentSlideIndex = presentation.getCurrentSlideIndex();
                            presentation.getPresentationView().getNormalView().loadCommentsForSlide(currentSlideIndex);
                        }
                    }
                });
            }
        }
        else
        {
            // Tapping the slide that is already current first closes an open copy-paste dialog.
            // Only when no dialog is open does the item get its reselect action, and then only in
            // edit view while no save is running.
            if (null != PresentationView.copyPasteDialog && PresentationView.copyPasteDialog.isShowing())
            {
                // 关闭复制粘贴对话框
                CopyPasteDialogVivo.closeCopyPasteInstance();
            }
            else
            {
                if(MainApp.getInstance().isEditView() && !MainApp.getInstance().isSavingFile())
                {
                ((OutlineItemStyle) getChildAt(index)).onReselected();
                }
            }
        }
    }

    /**
     * 刷新所有的侧边栏项对应的幻灯片对象及图像。
     */
    private void refreshAllSlides()
    {
        int slideCount = getChildCount();
        for (int i = 0; i < slideCount; i++)
        {
            // Each child is rebound to the slide now at the same index, so the strip follows the
            // model after a whole-presentation change without views being recreated.
            OutlineItemStyle itemView = (OutlineItemStyle) getChildAt(i);

            // 更新所引用的幻灯片
            itemView.setSlide(presentation.getSlide(i));

            // 清除缓存的图像
            BufferedImage image = itemView.getImage();
            // The cached thumbnail is flushed and dropped so the old image is not drawn again.
            if (image != null)
            {
                image.flush();
                itemView.setImage(null);
            }
        }
        invalidate();
    }

    /**
     * 通知当前页序，更新状态栏上的当前页序信息。
     */
    private void notifyPageState()
    {
        // Sends the 0-based current index and the slide count to the application as action 816.
        int pageNumber = presentation.getCurrentSlideIndex();
        int pageCount = presentation.getSlideCount();
        int[] params = new int[] { pageNumber, pageCount };
        YozoApplication.getInstance().performActionFromApplication(816, params);
    }

    @Override
    public void onObjectChange(ObjectChangeEvent event)
    {
        // Maps the changed slide back to its position and forces a redraw of that thumbnail.
        final BasicSlide slide = (BasicSlide) event.getSource();
        reloadSlide(presentation.getSlideIndex(slide), true);
    }

    /**
     * 重新加载指定索引的侧边栏项视图图像。
     *
     * @param index 侧边栏项视图对应的索引值，从0开始。
     * @param forceReload 强制进行重新加载。
     */
    public void reloadSlide(int index, boolean forceReload)
    {

        // Reloads are skipped during document conversion, while getPalySymbol is set, and while a
        // table insert has not finished; such requests are dropped, not queued.
        if(SystemConfig.IS_DOCUMENT_CONVERSION){
            return;
        }
        if ( MainApp.getInstance().getPalySymbol() )
            return;

        // 表格数据插入未完成时不刷新
        if (!MainApp.getInstance().getInsertTableEnd()){
            return;
        }
        // Queueing and the thread check share one lock with LoadThread's empty-queue exit, so an
        // index added here is either picked up by the running loader or starts a new one.
        synchronized (pendingSlides)
        {
        // A duplicate index is not queued again, and its forceReload flag is left as it was.
        if ( !pendingSlides.contains(index) )
        {
            pendingSlides.add(index);
            OutlineItemStyle outlineItemView = (OutlineItemStyle) getChildAt(index);
            // getChildAt returns null for an index outside the children, so a stale index is still
            // queued and then skipped by the loader.
            if (outlineItemView != null)
            {
                outlineItemView.setForceReload(forceReload);
            }
        }

        // A new LoadThread is created for each batch, because a Thread cannot be started twice.
        if (loadThread == null || loadThread.isFinished())
        {
            loadThread = new LoadThread(this);
            loadThread.start();
        }
        }
    }



    /**
     * 当不再使用侧边栏时，进行缓存等释放操作。
     */
    public void dispose()
    {
        // Listeners are removed before presentation is cleared, so the model stops calling into
        // this view.
        if (presentation != null)
        {
            presentation.removeModelListener(this);
            presentation.removeObjectChangeListener(this);
            presentation.removeStateChangeListener(this);
        }
        presentation = null;

        // Each item releases its own resources before the children are detached without a layout
        // request.
        int childCount = getChildCount();
        for ( int i = 0; i < childCount; i++ )
        {
            View view = getChildAt(i);
            if ( view instanceof OutlineItemStyle )
                ((OutlineItemStyle) view).release();
        }
        removeAllViewsInLayout();
        gestureDetector = null;
    }

    /**
     * 重新建立侧边栏视图。该函数直接删除所有现有的视图，然后重新创建。
     */
    public void rebuildSlides()
    {
        // Dimensions are reloaded before sizes are recomputed so that a configuration change is
        // picked up; after that every item is recreated from the current slide list.
        loadDimensions(isVertical);
        updateSizes();
        removeAllViewsInLayout();
        int slideCount = presentation.getSlideCount();
        for (int i = 0; i < slideCount; i++)
        {
            OutlineItemStyle slideView = new OutlineItemStyle(getContext(), presentation.getSlide(i), isVertical);
            addViewInLayout(slideView, i, new LayoutParams(
                    PgOutlineView.outlineWidth, itemHeight), true);
        }
    }

    public void updateSizes()
    {
        // Slide aspect ratio, for example 960 / 540 = 1.78. With imageWidth = 160 this gives
        // imageHeight = 90, and with spaceSize = 10, itemHeight = 90 + 20 = 110. A zero height
        // makes the ratio infinite, so imageHeight becomes 0.
        float ratio = (float)presentation.getScreenSize().width / presentation.getScreenSize().height;
        imageHeight = (int)(imageWidth / ratio);
        itemHeight = imageHeight + spaceSize * 2;
    }

    public boolean isDragging()
    {
        return dragging;
    }

    /**
     * Ends a drag whose gesture was cancelled, leaving every slide where it was.
     */
    public void cancelDrag()
    {
        // Drops the drag state without touching the model. highlightIndex keeps its last value.
        dragging = false;
        dragSlideView = null;
        invalidate();
    }

    /**
     * 触屏拖动动作的响应函数。当触屏拖动一张幻灯片时，通过此函数给出相应反馈。
     *
     * @param event 手势事件。
     */
    public void onDragMove(MotionEvent event)
    {
        // Only acts after onLongPress has set dragging; plain moves do nothing here.
        if ( !dragging )
            return;

        Rect r = new Rect();
        if ( isVertical )
        {
            // r is the vertical scroll container's visible rect, whose top is the current scroll
            // offset.
            presentation.getPresentationView().getNormalView().getScroll().getDrawingRect(r);
            float y = event.getY();
            // A y that is not past the visible height is shifted by r.top; a larger y is used
            // unchanged.
            if ( !(y > r.bottom - r.top) )
                y += r.top;

            int index;
            // Rounds to the nearest gap between items. With itemHeight = 120, y = 310 gives 2 with
            // remainder 70 > 60, so the gap is 3, while y = 300 (remainder 60) stays at 2.
            // itemHeight / 2 is integer division.
            index = (int) (y / itemHeight);

            float remainder = y % itemHeight;
            if (remainder > itemHeight / 2)
                index++;

            // slideCount itself is allowed, because it is the gap after the last slide.
            if ( index >= presentation.getSlideCount() )
                index = presentation.getSlideCount();
            else if ( index < 0 )
                index = 0;

            // 如果高亮位置发生了变化，刷新视图
            if ( index != highlightIndex )
            {
                highlightIndex = index;
                invalidate();
            }

            // 如果靠近了边界，滚动边栏
            int topMax = presentation.getPresentationView().getNormalView().getScroll().getScrollY() + PgOutlineView.addSlideButtonWidth;
            // Near either edge, each move event scrolls by addSlideButtonWidth and returns, so
            // holding the finger at an edge scrolls in steps.
            if ( y < topMax )
            {
                presentation.getPresentationView().getNormalView().getScroll()
                        .scrollTo(0, r.top - PgOutlineView.addSlideButtonWidth);
                return;
            }
            int bottomMax = r.bottom - PgOutlineView.addSlideButtonWidth;
            if ( y > bottomMax )
            {
                presentation.getPresentationView().getNormalView().getScroll().scrollTo(0, r.top + PgOutlineView.addSlideButtonWidth);
                return;
            }
        }
        else
        {
            // The horizontal case mirrors the vertical one, using the horizontal scroll container,
            // X and outlineWidth.
            presentation.getPresentationView().getNormalView().getHScroll().getDrawingRect(r);
            float x = event.getX();
            if ( !(x > r.right - r.left) )
                x += r.left;

            int index;
            // Nearest gap again: with outlineWidth = 200, x = 450 gives 2 with remainder 50, which
            // is not > 100, so the gap stays 2.
            index = (int) (x / PgOutlineView.outlineWidth);

            float remainder = x % PgOutlineView.outlineWidth;
            if (remainder > PgOutlineView.outlineWidth / 2)
                index++;

            if ( index >= presentation.getSlideCount() )
                index = presentation.getSlideCount();
            else if ( index < 0 )
                index = 0;

            // 如果高亮位置发生了变化，刷新视图
            if ( index != highlightIndex )
            {
                highlightIndex = index;
                invalidate();
            }

            // 如果靠近了边界，滚动边栏
            int leftMax = presentation.getPresentationView().getNormalView().getHScroll().getScrollX() + PgOutlineView.addSlideButtonWidth;
            // Scrolls left or right by addSlideButtonWidth when x comes within that distance of an
            // edge.
            if ( x < leftMax )
            {
                presentation.getPresentationView().getNormalView().getHScroll()
                        .scrollTo(r.left - PgOutlineView.addSlideButtonWidth, 0);
                return;
            }
            int rightMax = r.right - PgOutlineView.addSlideButtonWidth;
            if ( x > rightMax )
            {
                presentation.getPresentationView().getNormalView().getHScroll().scrollTo(r.left + PgOutlineView.addSlideButtonWidth, 0);
                return;
            }
        }
    }

    /**
     * 触屏拖放动作的响应函数。当触屏进行幻灯片移动操作后，通过此函数进行反馈。
     *
     * @param event 手势事件。
     */
    public void onDragRelease(MotionEvent event)
    {
        if ( dragging )
        {
            // Position of the dragged slide in the model before the move.
            int current = presentation.getSlideIndex(dragSlideView.getSlide());
            Rect r = new Rect();
            float y = 0, x = 0;
            int index;
            if ( isVertical )
            {
                y = event.getY();
                presentation.getPresentationView().getNormalView().getScroll().getDrawingRect(r);
                if ( !(y > r.bottom - r.top) )
                    y += r.top;
                // Same gap rounding as onDragMove, so the drop lands where the highlight was
                // drawn.
                index = (int) (y / itemHeight);

                float remainder = y % itemHeight;
                if (remainder > itemHeight / 2)
                    index++;
            }
            else
            {
                x = event.getX();
                presentation.getPresentationView().getNormalView().getHScroll().getDrawingRect(r);
                if ( !(x > r.right - r.left) )
                    x += r.left;
                index = (int) (x / PgOutlineView.outlineWidth);

                float remainder = x % PgOutlineView.outlineWidth;
                if (remainder > PgOutlineView.outlineWidth / 2)
                    index++;
            }

            // Removing the dragged slide moves every later slide up by one, so a gap past it is
            // reduced by one. For example current = 1 dropped at gap 4 gives target 3.
            if ( index > current )
                index--;

            // Unlike onDragMove, the upper bound here is slideCount - 1, because the result is a
            // final position, not a gap.
            if ( index >= presentation.getSlideCount() )
                index = presentation.getSlideCount() - 1;
            else if ( index < 0 )
                index = 0;

            // Dropping back in place ends the drag with no model change and no undo entry.
            if(index == current)
            {
                // 位置未变化，结束拖动
                dragging = false;
                dragSlideView = null;
                invalidate();
                return;
            }

            // The undo edit is built from the slide indices before presentation.moveSlide runs;
            // the child view is then moved to match and the edit is registered.
            int []moveSlides = { current };
            // 移动幻灯片后，生成一个编辑操作
            MoveSlideEdit edit = new MoveSlideEdit(presentation, moveSlides,
                    index);

            // 移动presentation中的幻灯片
            presentation.moveSlide(moveSlides, index);

            //移动完成页签索引变化 打开备注栏
            PModelUtil.moveSlide(presentation, moveSlides, index);
            //对侧边栏添加移动后的的幻灯片，更新索引
            removeViewInLayout(dragSlideView);
            // addView, unlike removeViewInLayout, requests a layout, so the reordered strip is
            // laid out again.
            addView(dragSlideView, index);
            // 当前的激活幻灯片换为被移动的幻灯片
            presentation.setCurrentSlideIndex(index);
            // 登记编辑操作
            presentation.fireUndoableEditUpdate(edit,"移动对象");
            // Makes the moved slide the current one in the editor, after setCurrentSlideIndex has
            // updated the model.
            PUtilities.changeSlideNo(presentation, index);
            //移动完成页签索引变化 打开备注栏
            presentation.getPresentationView().getNormalView().refreshNoteHint(true);
            // Clears the drag state only on this path; the no-move path above clears it on its
            // own.
            dragging = false;
            dragSlideView = null;
        }
        else if ( Math.abs(upX - downX) <= 50 && Math.abs(upY - downY) <= 50)
        {
            // A release within 50 px of the down point on both axes counts as a tap unless the
            // gesture detector has already handled it. No tap runs after a drag.
            if ( !tapHandled )
                onSlideTapped(event);
        }
        // Reset on every release so the next gesture starts clean.
        tapHandled = false;
    }

    @Override
    public void modelChanged(ModelEvent event)
    {
        // Dispatches on event type; after any type, the children are invalidated again on a later
        // frame when hardware acceleration is on.
        int type = event.getEventType();
        Log.d("幻灯片大小比例改变：", "OutlineSorterView--modelChanged()=eventType"+type);
        if ( type == 103 )
        {// 添加一张幻灯片

            // The new slide's position comes from getOldIndex. It is capped at the child count, so
            // addView never gets an index past the end.
            int index = event.getOldIndex();
            OutlineItemStyle slideView = new OutlineItemStyle(getContext(), presentation.getSlide(index), isVertical);
            slideView.setLayoutParams(new LayoutParams(
                    PgOutlineView.outlineWidth, itemHeight));

            int childCount = getChildCount();
            addView(slideView, index > childCount ? childCount : index);
            // Brings the new item into view; the strip then updates the page state (vertical) or
            // loads the current slide's comments (horizontal, non-phone).
            scrollToCurrentSlide();
            if (isVertical) {
                notifyPageState();
            }else{
                if( !SystemConfig.PHONE ){
                    // 加载批注
                    int currentSlideIndex = presentation.getCurrentSlideIndex();
                    presentation.getPresentationView().getNormalView().loadCommentsForSlide(currentSlideIndex);
                }
            }

        }
        else if ( type == 105 )
        {// 选择一张幻灯片
            invalidate();
            scrollToCurrentSlide();
            notifyPageState();
        }
        else if ( type == 104 )
        {// 删除了一张幻灯片
            // The item at getOldIndex releases its thumbnail before it is removed.
            int index = event.getOldIndex();
            View view = getChildAt(index);
            if (view instanceof OutlineItemStyle)
                ((OutlineItemStyle) view).release();
            removeViewAt(index);
            if (isVertical) {
                notifyPageState();
            }else{
                if( !SystemConfig.PHONE ){
                    // 加载批注
                    int currentSlideIndex = presentation.getCurrentSlideIndex();
                    presentation.getPresentationView().getNormalView().loadCommentsForSlide(currentSlideIndex);
                }
            }
        }
        else if ( type == 101 ) {
            // For the All and Master apply modes every item is rebound and its cache is dropped;
            // otherwise only the current slide is queued.
            if (event.getApplyMode() == ApplyMode.All ||
                    event.getApplyMode() == ApplyMode.Master ) {
                refreshAllSlides();
            } else
                reloadSlide(presentation.getCurrentSlideIndex(), true);
        }
        else if( type == 107){
            reloadCurrentSlide();
        }
        else if ( type == 113
                || type == 116
                || type == 117) {
            invalidate();
        }
        else if ( type == 106 ) {
            refreshAllSlides();
        }else if(type == 125){
            // Posted so the normal view updates its layout and rebuilds the outline on a later UI
            // pass, not inside this model callback.
            post(new Runnable() {
                @Override
                public void run() {
                    presentation.getPresentationView().getNormalView().updateLayoutForConfig();
                    presentation.getPresentationView().getNormalView().rebuildOutlineLayout();
                }
            });
        }else if(type == 121) {
            if (event.getApplyMode() == ApplyMode.All) {
                refreshAllSlides();
            } else
                reloadSlide(presentation.getCurrentSlideIndex(), true);
        }else if(type == 119){
            reloadSlide(presentation.getCurrentSlideIndex(), true);
        }else if (type == 126) {
            // 页数改变时更新缺少的图片
            int oldIndex = event.getOldIndex();
            int childCount = getChildCount();
            int slideCount = presentation.getSlideCount();
            // Creates items for slides childCount to slideCount - 1 only when the model has more
            // slides than there are children. Each new item is inserted at getOldIndex, not
            // appended.
            if (slideCount > childCount) {
                for (int i = childCount; i < slideCount; i++) {
                    OutlineItemStyle slideView = new OutlineItemStyle(getContext(), presentation.getSlide(i),
                            isVertical);
                    slideView.setLayoutParams(new LinearLayout.LayoutParams(
                            PgOutlineView.outlineWidth, itemHeight));
                    addView(slideView, oldIndex);
                }
            }

        }

        // With hardware acceleration, each child is invalidated again on the next UI pass so its
        // own display list is redrawn.
        if ( isHardwareAccelerated() )
        {
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    invalidateChildren();
                }
            });
        }
    }

    public void onScrolled(float dx, float dy)
    {

    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Return values of these detector callbacks are not used, because onTouchEvent always
        // returns true and only onSingleTapUp and onLongPress have effects.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        // 进入拖动
        if(SystemConfig.DESK){
            // On desk builds, dragging is blocked in sign view and in the mode given by
            // application value 666.
            boolean isPubPrintArea = (boolean) YozoApplication.getInstance().requestValueFromApplication(666);
            boolean isSign =  MainApp.getInstance().isSignView();
            if(isSign || isPubPrintArea){
                return;
            }
        }

        CopyPasteDialog.closeCopyPasteInstance();
        int index = slideIndexAt(e);
        // Pressing a slide that is not current makes it current first, so the dragged slide is the
        // one being edited.
        if (index != presentation.getCurrentSlideIndex())
        {
            PUtilities.changeSlideNo(presentation, index);
            CopyPasteDialog.closeCopyPasteInstance();
        }

        // Starts the drag with the highlight on the gap just before the pressed slide.
        dragging = true;
        dragSlideView = (OutlineItemStyle) getChildAt(index);
        highlightIndex = index;
        invalidate();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // Set before onSlideTapped so the ACTION_UP handling that follows in onTouchEvent skips
        // its own tap check.
        tapHandled = true;
        onSlideTapped(e);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While ink is being drawn in sign view, touches are consumed and not passed on.
        if (MainApp.getInstance().isSignView() && MainApp.getInstance().getIsfKit().getIsfManager().isInking()) {
            return true;
        }
        // The detector runs before the ACTION_UP branch, so onSingleTapUp sets tapHandled before
        // onDragRelease reads it.
        gestureDetector.onTouchEvent(event);
        // ACTION_DOWN moves focus to this sidebar and records the start point for the tap distance
        // test.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            presentation.getPresentationView().setCurrentFocusView2(0);
            requestFocus();
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
            // Each release goes to onDragRelease, which either commits a drag or decides whether
            // it was a tap.
            onDragRelease(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // MOVE also updates upX/upY, so the tap test compares against the last position seen.
            upX = (int) event.getX();
            upY = (int) event.getY();
            onDragMove(event);
        }
        // Always consuming the event keeps the MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }


    public void invalidateChildren()
    {
        // Invalidates each child separately, because invalidating the parent alone may not redraw
        // them under hardware acceleration.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            getChildAt(i).invalidate();
        }
    }

    /**
     * 滚动当前编辑的幻灯片到侧边栏可视区域。
     */
    public void scrollToCurrentSlide()
    {
        // Target rectangle of the current item. With itemHeight = 120 and index 3, the vertical
        // rect spans 360 to 480.
        final int currentIndex = presentation.getCurrentSlideIndex();
        int left, top, right, bottom;
        // Uses the LinearLayout orientation, not isVertical, to pick the axis.
        if ( getOrientation() == VERTICAL )
        {
            left = 0;
            top = itemHeight * currentIndex;
            right = PgOutlineView.outlineWidth;
            bottom = itemHeight * (currentIndex + 1);
        }
        else
        {
            left = PgOutlineView.outlineWidth * currentIndex;
            top = 0;
            right = PgOutlineView.outlineWidth * (currentIndex + 1);
            bottom = itemHeight;
        }
        final Rect rect = new Rect(left, top, right, bottom);
        presentation.getPresentationView();
        // Posted, so the scroll request runs on a later UI pass, after any child added in the same
        // callback has been laid out.
        post(new Runnable()
        {

            @Override
            public void run()
            {
                requestRectangleOnScreen(rect);
            }
        });
    }

    public void onShapeChanged(ShapeChangeEvent event)
    {
        // Events that isRefreshEvent rejects never queue a redraw.
        if (!isRefreshEvent(event))
            return;

        ShapeObject[] shapes = event.getSourceObjects();
        if ( shapes != null && shapes.length > 0 )
        {
            // The first source shape's parent is taken as the slide to redraw; a slide that is not
            // in the presentation is ignored.
            BasicSlide s = (BasicSlide) shapes[0].getParent();
            int index = presentation.getSlideIndex(s);
            if ( index < 0 )
                return;
            reloadSlide(index, true);
        }
    }

    @Override
    public void stateChanged(Object evt)
    {
        // Shape events are ignored while the slide editor is busy.
        if (evt instanceof ShapeChangeEvent && !SlideEditor.isBusy())
            onShapeChanged((ShapeChangeEvent) evt);
    }

    /**
     * 当编辑了当前幻灯片的内容，刷新当前侧边的幻灯片预览。
     */
    public void reloadCurrentSlide() {
        int index = presentation.getCurrentSlideIndex();
        // Queues a redraw only when an item exists for the current index.
        View child = getChildAt(index);
        if ( child != null )
            reloadSlide(index, true);
    }

    /**
     * Background loader that takes indices from pendingSlides and paints their thumbnails until
     * the queue is empty, play mode starts, or stopRequested is set.
     */
    private class LoadThread extends Thread
    {
        /**
         * 要求线程终止。
         */
        private boolean stopRequested = false;
        /**
         * 指示线程是否已经彻底执行完毕。
         */
        private volatile boolean finished = false;

        /**
         * Sidebar whose children receive the painted images.
         */
        private OutlineSorterView outline;

        public LoadThread(OutlineSorterView outline)
        {
            this.outline = outline;
            // Runs at minimum priority so thumbnail painting yields to the UI thread.
            setPriority(Thread.MIN_PRIORITY);
            setName("LoadThread");
        }

        /**
         * <p>
         * 线程是否已经执行完毕。该标识用于防止线程没有执行完毕就被重新启动。
         * </p>
         *
         * @return 如果线程已经彻底执行完毕，返回true，否则返回false。
         */
        public boolean isFinished()
        {
            // Read by reloadSlide under the pendingSlides lock; volatile so the UI thread sees the
            // value the loader last wrote.
            return finished;
        }

        @Override
        public void run()
        {
            // The 200 ms delay lets a burst of reload requests collect in the queue before
            // painting starts.
            if (pendingSlides != null && outline != null)
            {
                try
                {
                    Thread.sleep(200);
                    while (true)
                    {
                        if (this.stopRequested)
                            return;
                        // Entering play mode drops every queued request and marks the thread
                        // finished under the lock, so a later reloadSlide starts a fresh loader.
                        if ( MainApp.getInstance().getPalySymbol() ){
                            synchronized (pendingSlides)
                            {
                                this.finished = true;
                                pendingSlides.clear();
                            }
                            return;
                        }

                        int index;
                        synchronized (pendingSlides)
                        {
                            // Finished is set under the same lock reloadSlide uses, so a request
                            // added after this point always starts a new thread.
                            if (pendingSlides.isEmpty())
                            {
                                this.finished = true;
                                return;
                            }
                        // With eight or fewer requests the oldest is served first; with more, the
                        // newest is taken from the tail, so the latest edits show first.
                        if (pendingSlides.size() <= 8)
                            index = pendingSlides.removeFirst();
                        else
                            index = pendingSlides.removeLast();
                        }
                        // A stale index (for example after a slide was deleted) yields null and is
                        // skipped.
                        OutlineItemStyle itemView = (OutlineItemStyle) outline.getChildAt(index);
                        if (itemView != null)
                        {
                            // Paints only items that are not already loading, are visible in the
                            // outline, and are either forced or missing an image; other indices
                            // are dropped, not re-queued.
                            if (!itemView.isLoading()
                                    && itemView.isVisibleInOutline()
                                    && (itemView.isForceReload() || itemView
                                    .isImageMissing()))
                            {
                                // loading is set before painting and cleared in finally, so the
                                // item is never left marked as loading.
                                itemView.setLoading(true);
                                try
                                {
                                    // A short pause for each slide keeps the loader from using the
                                    // CPU continuously.
                                    Thread.sleep(50);
                                    SlideObject slideObject = PgModelUtil.getSharedSlideObject();
                                    // One SlideObject is shared through PgModelUtil, so it is
                                    // locked while it is pointed at this slide and painted.
                                    synchronized (slideObject)
                                    {
                                        slideObject.setSlide(itemView.getSlide());
                                        BufferedImage image = itemView.getImage();
                                        // An existing image is painted over in place; a new one is
                                        // allocated at the static thumbnail size only when none
                                        // exists.
                                        if (image == null)
                                            image = new BufferedImage(
                                                    imageWidth, imageHeight,
                                                    1);
                                        GraphicsContext gc = GraphicsContext.createGraphics(
                                                MainApp.getInstance().getContext(), image.getBitmap());
                                        try
                                        {
                                        // Scales slide coordinates down to thumbnail pixels, e.g.
                                        // imageWidth = 160 over a 960-wide slide gives 0.167.
                                        float scaleX = (float) imageWidth
                                                / itemView.getSlide().getParent().getScreenSize().width;
                                        float scaleY = (float) imageHeight
                                                / itemView.getSlide().getParent().getScreenSize().height;


                                        // forceLayoutMode is set only around the paint and reset
                                        // in finally, so an exception cannot leave it on for other
                                        // drawing.
                                        ShapeHandleUtil.forceLayoutMode = true;
                                        try
                                        {
                                        slideObject.paintSortView(gc, 0, 0,
                                                imageWidth,
                                                imageHeight, 0, -1,
                                                scaleX, scaleY, true, 1);
                                        }
                                        finally
                                        {
                                        ShapeHandleUtil.forceLayoutMode = false;
                                        }
                                        // The image is handed to the item before postInvalidate,
                                        // which posts the redraw to the UI thread. The invalid
                                        // rect is inset by 2 px on each side.
                                        itemView.setImage(image);
                                        itemView.postInvalidate(2, 2,
                                                itemView.getWidth() - 2,
                                                itemView.getHeight() -2);
                                        }
                                        finally
                                        {
                                        // The graphics context is disposed even when painting
                                        // fails.
                                        gc.dispose();
                                        }

                                    }
                                }
                                catch (Exception e)
                                {
                                    // 单张缩略图绘制失败时跳过，继续处理其余幻灯片
                                }
                                finally
                                {
                                    // forceReload is cleared whether the paint succeeded or
                                    // failed, so a failed thumbnail is not retried until it is
                                    // requested again.
                                    itemView.setLoading(false);
                                    itemView.setForceReload(false);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Errors outside a single slide's paint, such as an interrupted sleep, are
                    // logged and end the loop.
                    ErrorLogger.writeException(e);
                }
                finally
                {
                    this.finished = true;
                }
            }
            // Also covers the case where the loop never ran because the queue or the sidebar was
            // null.
            this.finished = true;
        }
    }

}
