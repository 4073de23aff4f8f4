package emo.wp.control;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import app.layout.FitScreenView;

import com.syrotro.talraVel.WPTalraVelHelper;

import emo.graphics.ObjectHitTester;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.STWordMouseManager;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TouchState;
import emo.table.control.FTMouse;
import emo.wp.control.gesture.BaseMouseHandler;
import emo.wp.control.gesture.HeaderFooterMouseHandler;
import emo.wp.control.gesture.TouchMouseHandler;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;

/**
 * word移动端MouseManager
 */
public class WPTouchMouseManager extends STWordMouseManager {

    private BaseMouseHandler charHandler, lineHandler, pageHandler, tableHandler;
    /**
     * 表格操作
     */
    protected FTMouse tableMouse;
    /**
     * 图形操作
     * @see WPShapeMouseEvent
     */
    protected WPShapeMouseEvent shapeMouse;

    /**
     * Offset read from the application on every touch event. lastScrollOffset holds the value seen
     * at the previous event, so their difference is how far that offset moved in between.
     */
    private float scrollOffset;
    private float lastScrollOffset;
    private boolean zooming;
    private int viewOffsetY;
    private BaseMouseHandler mouseHandler3;
    private VelocityTracker velocityTracker3;
    private float zoomScale;
    private SparseArray<PointF> startPointers = new SparseArray<>();
    private SparseArray<PointF> lastPointers = new SparseArray<>();

    /**
     * Fling velocity limits from ViewConfiguration, scaled for the screen, in pixels per second.
     * They are used when the finger lifts.
     */
    private int minFlingVelocity3;
    private int maxFlingVelocity3;
    private float lastZoom;
    private FitScreenView lastRoot;

    /**
     * @param host 主控件
     */
    public WPTouchMouseManager(SimpleTextView host) {
        super(host);
        new com.android.java.awt.geom.k.b_2();
        final ViewConfiguration vc = ViewConfiguration.get(host.getContext());
        minFlingVelocity3 = ViewConfiguration.get(host.getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity3 = ViewConfiguration.get(host.getContext()).getScaledMaximumFlingVelocity();
        vc.getScaledDoubleTapSlop();
        vc.getScaledTouchSlop();

        // -1 means no zoom has been captured yet; the first ACTION_DOWN copies
        // FitScreenView.zoomScale in.
        lastZoom = -1;
    }

    /**
     * Strictly greater, so a distance equal to dist does not count.
     */
    private static boolean isDistanceOver(PointF start, PointF point, float dist) {
        float d = PointF.length(point.x - start.x, point.y - start.y);
        return d > dist;
    }

    /**
     * 单指上下滚动, 限制在正文范围内
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        // Multi-finger moves belong to the pinch handling in onTouch, so they never scroll.
        // Returning true still consumes the event.
        if (e1 == null || e2 == null || e2.getPointerCount() > 1) {
            return true;
        }
        // Removes the part already covered by the offset change. With lastScrollOffset 10 and
        // scrollOffset 4, distY drops by 6.
        distY -= lastScrollOffset - scrollOffset;

        int vy = 0;
        if (host instanceof EWord) {
            vy = Math.round(((EWord) host).getNormalViewY() * host.getZoom());
        }
        int sy = host.getScrollY();

        // The application may replace distY; a null answer keeps the computed value.
        Float result = (Float) YozoApplication.getInstance()
                .requestValueFromApplication(715, distY, sy, vy, host.getScrollYRange());
        distY = result != null ? result : distY;
        // Upward scrolling stops at the top of the body text, normalViewY * zoom. With normalViewY
        // 100, zoom 1.5, sy 160 and distY -30, distY is clamped to -10, so scrollY lands on 150.
        if (distY < 0) { // upScroll
            if (!(sy > (((EWord) host).getNormalViewY() * host.getZoom())))
                return true;

            float y = sy + distY;
            if (y < ((EWord) host).getNormalViewY() * host.getZoom()) {
                distY = (((EWord) host).getNormalViewY() * host.getZoom()) - sy;
            }
        }

        // Downward scrolling stops where the text bottom meets the visible bottom. Text height
        // 2000, zoom 1 and visible height 800 give maxY 1200; from sy 1150 a distY of 100 becomes
        // 50.
        if (distY > 0) {
            Rect rect = new Rect();
            host.getLocalVisibleRect(rect);
            float maxY = ((EWord) host).getNormalTextHeight() * host.getZoom() - rect.height();
            if (!(sy < maxY)) {
                return true;
            }
            float y = sy + distY;
            if (y > maxY) {
                distY = maxY - sy;
            }
        }

        // The cast drops the fractional part of distY.
        host.scrollBy(0, (int) distY);
        // The outer FitScreenView is flagged so it syncs with the new scroll position.
        lastRoot = (FitScreenView) host.getUI().getMainView().getRoot();
        lastRoot.setPendingSync(true);
        return true;
    }

    /**
     * 按速度竖直方向滑动
     *
     * @param velocity 竖直方向速度
     */
    private void flingVertically(int velocity) {
        Rect rect = new Rect();
        host.getLocalVisibleRect(rect);

        viewOffsetY = (int) (((EWord) host).getNormalViewY() * host.getZoom());
        int i = 0;
        // 手机端按应用返回的值调整上边界
        if (SystemConfig.PHONE) {
            Object value = YozoApplication.getInstance().requestValueFromApplication(754);
            if (!Boolean.TRUE.equals(value)) {
                Object value1 = YozoApplication.getInstance().requestValueFromApplication(756);
                if (value1 instanceof Number) {
                    i = -((Number) value1).intValue();
                }
            }
        }
        host.getScrollY();
        int bottom = viewOffsetY + i;
        int maxY = (int) (((EWord) host).getNormalTextHeight() * host.getZoom() - rect.height());

        OverScroller scroller = host.getScroller();
        // Velocity is negated because a downward finger motion moves content toward a smaller
        // scrollY. bottom is the smallest allowed scrollY and maxY the largest. x stays within 0
        // to text width * zoom, with no x velocity.
        scroller.fling(host.getScrollX(), host.getScrollY(), 0, -velocity, 0, (int) (((EWord) host).getNormalTextWidth() * host.getZoom()), bottom, maxY);
        host.setFlingVelocityY((int) -velocity);
        host.setNormalViewOffsetY((int) viewOffsetY);
        host.postInvalidate();

        //标记最外层视图需要同步
        lastRoot = (FitScreenView) host.getUI().getMainView().getRoot();
        lastRoot.setPendingSync(true);
    }

    /**
     * 标记手指按下去的位置
     *
     * @param e     记录的事件
     * @param data  记录的数据
     * @param clear 是否先清除数据
     */
    private static void recordPointers(MotionEvent e, SparseArray<PointF> data, boolean clear) {
        if (clear) {
            data.clear();
        }
        int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            int pid = e.getPointerId(i);
            float x = e.getX(i);
            float y = e.getY(i);
            PointF f = data.get(pid);
            if (f == null) {
                f = new PointF();
                data.append(pid, f);
            }
            f.set(x, y);
        }
    }

    /**
     * 记录移动
     *
     * @param event 触摸事件
     */
    private void addToVelocityTracker(MotionEvent event) {
        // The shift is applied to a copy, so the original event is left unchanged. Subtracting
        // scrollOffset keeps tracked positions in the same frame as the scroll. The copy must be
        // recycled after use.
        MotionEvent event1 = MotionEvent.obtain(event);
        event1.offsetLocation(0, -scrollOffset);
        velocityTracker3.addMovement(event1);
        event1.recycle();
    }

    /**
     * 清除锁定
     *
     */
    @Override
    public void clearLock() {
        lockType = -1;
    }

    /**
     * 解锁
     *
     * @param type 锁定类型
     */
    @Override
    public void unlock(byte type) {
        // lockType -1 means unlocked; only the type that holds the lock can release it.
        if (lockType != -1) {
            if (lockType == type) {
                lockType = -1;
            }
        }
    }

    /**
     * 锁定
     *
     * @param type 锁定类型
     */
    @Override
    public void lock(byte type) {
        // A lock is taken only when none is held, so a second type cannot replace it.
        if (lockType == -1) {
            lockType = type;
        }
    }

    /**
     * 注册对应的handler
     *
     * @param type 对应的鼠标状态
     */
    @Override
    public void registerMouseHandler(byte type) {
        switch (type) {
            case 10:
                // Handlers are created once and reused; every put replaces the single
                // "mouseHandler" entry.
                if (lineHandler == null) {
                    lineHandler = new HeaderFooterMouseHandler(host);
                }
                handlers.put("mouseHandler", lineHandler);
                break;
            case 13:
                if (mouseHandler3 == null) {
                    mouseHandler3 = new TouchMouseHandler(host);
                }
                handlers.put("mouseHandler", mouseHandler3);
                // 继续注册默认的handler
            case 2:
            default:
                if (charHandler == null) {
                    charHandler = new HeaderFooterMouseHandler(host);
                }
                handlers.put("mouseHandler", charHandler);
        }
    }

    /**
     * 缩放
     */
    public void applyZoom() {
        // Commits a pinch still in progress; a zoomScale of 1.5 is sent as 150.
        if (zooming) {
            YozoApplication.getInstance().performActionFromApplication(903, zoomScale * 100);
            lastZoom = zoomScale;
            zooming = false;
        }
    }

    /**
     * 清空控制器中用到的操作类
     */
    @Override
    public void release() {
        // After this, host and handlers are null, so the manager cannot process further events.
        host = null;
        if (touchState != null) {
            touchState.release();
            touchState = null;
        }
        if (charHandler != null) {
            charHandler.release();
            charHandler = null;
        }
        if (pageHandler != null) {
            pageHandler.release();
            pageHandler = null;
        }
        if (lineHandler != null) {
            lineHandler.release();
            lineHandler = null;
        }
        if (tableHandler != null) {
            tableHandler.release();
            tableHandler = null;
        }
        if (tableMouse != null) {
            tableMouse.dispose();
            tableMouse = null;
        }
        if (shapeMouse != null) {
            shapeMouse.dispose();
            shapeMouse = null;
        }
        if (mouseHandler3 != null) {
            mouseHandler3.release();
            mouseHandler3 = null;
        }
        handlers = null;
    }

    /**
     * 获取主控件
     *
     * @return 主控件
     */
    @Override
    public SimpleTextView getHost() {
        return host;
    }

    @Override
    public TouchState getTouchState() {
        return touchState;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // GestureDetector calls this only for taps that did not become a double tap.
        YozoApplication.getInstance().performActionFromApplication(718, null);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean isHandleEnabled(byte type) {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Float f = (Float) YozoApplication.getInstance().requestValueFromApplication(723);
        // When the application returns no value, the offset counts as 0.
        scrollOffset = f != null ? f.floatValue() : 0;

        int masked = event.getActionMasked();
        if (masked == MotionEvent.ACTION_DOWN) {
            // Syncing here makes the first onScroll of a gesture see no offset change.
            lastScrollOffset = scrollOffset;
        }

        // Without a tracker only a DOWN can start a gesture. Other events, such as those after UP
        // has recycled the tracker, are consumed unhandled.
        if (velocityTracker3 == null && masked != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
        }
        // The detector runs before lastScrollOffset is updated at the end, so onScroll compares
        // against the previous event's offset.
        gestureDetector.onTouchEvent(event);

        switch (masked) {
            case MotionEvent.ACTION_DOWN: {
                if (velocityTracker3 == null) {
                    velocityTracker3 = VelocityTracker.obtain();
                }

                addToVelocityTracker(event);

                // A new touch stops any fling still running.
                if (!host.getScroller().isFinished()) {
                    host.getScroller().abortAnimation();
                }

                // lastZoom is taken from FitScreenView only once; after that, only a finished
                // pinch changes it.
                if (lastZoom == -1) {
                    lastZoom = FitScreenView.zoomScale;
                }
                zooming = false;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Start points are recorded only when the second finger lands; a third finger does
                // not reset them.
                if (event.getPointerCount() == 2) {
                    recordPointers(event, startPointers, true);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2) {
                    recordPointers(event, lastPointers, true);
                    // SparseArray keeps keys sorted, so indexes 0 and 1 pair the same two pointer
                    // ids in both arrays.
                    PointF f1 = startPointers.valueAt(0);
                    PointF f2 = startPointers.valueAt(1);
                    PointF f3 = lastPointers.valueAt(0);
                    PointF f4 = lastPointers.valueAt(1);

                    // In screen-read mode pinch zoom is ignored, though the points are still
                    // recorded.
                    if(WPTalraVelHelper.isInTalraVelMode) {
                        break;
                    }

                    int slop = ObjectHitTester.touchSlop;
                    // Zooming starts only after either finger moves beyond the touch slop from
                    // where it started.
                    if (isDistanceOver(f3, f1, slop) || isDistanceOver(f4, f2, slop)) {
                        zooming = true;

                        // New scale = current finger distance / starting distance * lastZoom, kept
                        // within 1 to 5. Distances of 200 then 300 with lastZoom 1.2 give 1.8,
                        // shown as "180%".
                        float scale = PointF.length(f3.x - f4.x, f3.y - f4.y)
                                / PointF.length(f1.x - f2.x, f1.y - f2.y);
                        zoomScale = scale * lastZoom;
                        if (zoomScale > 5)
                            zoomScale = 5;
                        if (zoomScale < 1)
                            zoomScale = 1;

                        float zoom = zoomScale * 100;
                        YozoApplication.getInstance().performActionFromApplication(902, String.valueOf((int) zoom) + '%');
                    }
                } else if (event.getPointerCount() == 1) {
                    addToVelocityTracker(event);
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // On CANCEL no fling happens, and the tracker stays alive for the next DOWN to
                // reuse.
                if (masked == MotionEvent.ACTION_UP) {
                    addToVelocityTracker(event);
                    final VelocityTracker vt = velocityTracker3;
                    // Velocity is in pixels per second, capped at the maximum fling velocity.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity3);
                    float yVelocity = vt.getYVelocity();
                    //过滤细微的上下滑动
                    if (Math.abs(yVelocity) > minFlingVelocity3 && !zooming) {
                        flingVertically((int) yVelocity);
                        YozoApplication.getInstance().performActionFromApplication(716, yVelocity);
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(716, 0F);
                    }
                    if (velocityTracker3 != null) {
                        velocityTracker3.recycle();
                        velocityTracker3 = null;
                    }
                }
                // A pinch is committed on both UP and CANCEL, and lastZoom becomes the base for
                // the next pinch.
                if (zooming) {
                    YozoApplication.getInstance().performActionFromApplication(903, zoomScale * 100);
                    ((EWord) host).plus(zoomScale);
                    lastZoom = zoomScale;
                }
                zooming = false;
            }
            break;

        }

        lastScrollOffset = scrollOffset;
        return true;
    }

}
