/*
 * Gives one scrollable child a spring-style overscroll: when the child reaches an edge during a
 * drag or a fling, the child is translated past that edge and then animated back. As a
 * nested-scrolling parent it receives the child's pre-scroll, scroll, pre-fling and stop
 * callbacks. Pre-scroll first takes back any existing offset, unconsumed scroll becomes damped
 * translation, and stop starts a spring back to zero. Flings are mirrored on a SpringOverScroller,
 * and computeScroll reads its positions each frame to detect the edge and to drive the animation.
 * moveDistance is the shared translation state, and onFinishInflate must resolve the scroll child
 * and create the scroller before nested callbacks arrive.
 */
package nestedscroll;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.IVivoHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;

import spring.config.SpringOverScroller;
import spring.fling.SpringFlingListener;
import spring.util.SpringLog;
import spring.util.physics.SpringCurves;

import java.util.ArrayList;
import java.util.List;

public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {

    private static final String TAG = "NestedScrollLayout";
    /**
     * Marks scrollChildIndex as not yet resolved, so findScrollChild runs its search only while
     * the index still holds this value.
     */
    private static final int DEFAULT_POSITION = -1;
    private static final int ORIENTATION_DOWN = 0;
    private static final int ORIENTATION_UP = 1;
    private static final int ORIENTATION_RIGHT = 2;
    private static final int ORIENTATION_LEFT = 3;
    /**
     * Move events are counted from ACTION_DOWN, and once the count goes past this value the
     * disallow-intercept decision stops being updated for the rest of the gesture.
     */
    private static final int MOVE_EVENT_COUNT_NOT_REQUEST = 2;
    /**
     * Extra ancestors that get the same disallow-intercept requests as the direct parent; null
     * entries are skipped.
     */
    private List<ViewParent> parentsToDisallow = new ArrayList<>();
    /**
     * Set on ACTION_DOWN so that the first following ACTION_MOVE aborts any running spring or
     * fling animation once.
     */
    private boolean abortPending;
    private boolean allowedListenOutOfChild;
    protected boolean bottomOverScrollEnable;
    /**
     * Becomes true after the first few moves of a gesture, which freezes the decision about
     * letting ancestors intercept.
     */
    private boolean consumeMoveEvent;
    private boolean disallowIntercept;
    private boolean enableOverDrag;
    /**
     * True while the scroller drives a spring or fling-back, so computeScroll writes scroller
     * positions straight into the child translation.
     */
    protected boolean isOverScrolling;
    private boolean isViewPager;
    protected boolean leftOverScrollEnable;
    /**
     * Set when a touch starts outside the child and allowedListenOutOfChild is on; the layout then
     * translates content from raw touch offsets itself.
     */
    boolean nestedScrolling;
    protected boolean rightOverScrollEnable;
    protected boolean topOverScrollEnable;
    private boolean touchEnable;
    private float downRawX;
    private float downRawY;
    private float dampCoeffFactorPow;
    private float dampCoeffFix;
    private float dampCoeffPow;
    private float dampCoeffZoom;
    /**
     * Current translation of the scroll child on the layout's axis: positive means pulled down or
     * right, negative means pulled up or left.
     */
    protected float moveDistance;
    private float scrollFactor;
    private float velocityMultiplier;
    private int displacementThreshold;
    private int velocityThreshold;
    private int moveEventCount;
    /**
     * Last scroller position read in computeScroll; fling resets it to zero because every fling
     * starts at zero, so the per-frame delta is measured from there.
     */
    private int lastScrollX;
    private int lastScrollY;
    private int bottomOverScrollDistance;
    private int leftOverScrollDistance;
    private int rightOverScrollDistance;
    /**
     * Index of the child that takes the translation, found once in findScrollChild.
     */
    private int scrollChildIndex = DEFAULT_POSITION;
    private int topOverScrollDistance;
    private int userMaxPullDownDistance;
    private int userMaxPullLeftDistance;
    private int userMaxPullRightDistance;
    private int userMaxPullUpDistance;
    private IVivoHelper vivoHelper;
    protected NestedScrollingParentHelper parentHelper;
    private NestedScrollListener nestedListener;
    private SpringFlingListener flingSnapHelper;
    protected SpringOverScroller overScroller;
    private View scrollChild;
    private float springFriction;
    private float springTension;

    protected NestedScrollLayout() {
        super(null);
    }

    private void abortAnimation() {
        if ((overScroller != null) && (!overScroller.isFinished())) {
            SpringLog.verbose(TAG, "abortAnimation");
            overScroller.abortAnimation();
        }
    }

    /**
     * Chooses a release velocity in a fixed order of precedence: the scroller's current velocity
     * on the axis, then the helper's interpolator velocity in ViewPager mode, then
     * flingSnapHelper's velocity if one is set (the last one that applies wins). The velocity is
     * scaled by velocityMultiplier and passed negated to the scroller's fling-back. The offset
     * argument is only logged. Outside ViewPager mode a fling-back starts only when the
     * orientation code matches the layout's axis.
     */
    private void doSpringBack(int orientation, float offset) {
        SpringLog.verbose(TAG, "doSpringBack orientation=" + orientation + " , offset = " + offset);
        int velocity;
        if (getOrientation() == VERTICAL) {
            velocity = (int) overScroller.getCurrVelocityY();
            if (isViewPager && vivoHelper != null) {
                velocity = (int) vivoHelper.getVPInterpolatorVel();
                SpringLog.verbose("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
            }
            if (flingSnapHelper != null) {
                velocity = (int) flingSnapHelper.getVelocity();
            }
            velocity *= velocityMultiplier;
            SpringLog.verbose(TAG, "doSpringBack velocityY=" + velocity);
            if (isViewPager) {
                overScroller.pagerFlingBackY(0, 0, -velocity);
                // Thresholds are applied after the pager fling-back has started, and only when
                // positive; onStartNestedScroll resets them for the next gesture.
                if (displacementThreshold > 0) {
                    overScroller.setDisplacementThreshold(displacementThreshold);
                }
                if (velocityThreshold > 0) {
                    overScroller.setVelocityThreshold(velocityThreshold);
                }
            } else if (orientation == ORIENTATION_DOWN || orientation == ORIENTATION_UP) {
                overScroller.flingBackY(0, 0, -velocity);
            }
        } else if (getOrientation() == HORIZONTAL) {
            velocity = (int) overScroller.getCurrVelocityX();
            if (isViewPager && vivoHelper != null) {
                velocity = (int) vivoHelper.getVPInterpolatorVel();
                SpringLog.verbose("VivoPagerSnapHelper", "doSpringBack velocity=" + velocity);
            }
            if (flingSnapHelper != null) {
                velocity = (int) flingSnapHelper.getVelocity();
            }
            velocity *= velocityMultiplier;
            SpringLog.verbose(TAG, "doSpringBack velocityX=" + velocity);
            if (isViewPager) {
                overScroller.pagerFlingBackX(0, 0, -velocity);
            } else if (orientation == ORIENTATION_RIGHT || orientation == ORIENTATION_LEFT) {
                overScroller.flingBackX(0, 0, -velocity);
            }
        }
        // Schedules computeScroll for the next frame so the fling-back starts moving the content.
        postInvalidateOnAnimation();
    }

    /**
     * Tests the first child's bounds, shifting only the vertical bounds by the layout's scrollY; a
     * layout with no children never contains the point.
     */
    private boolean isPointInChild(int x, int y) {
        if (getChildCount() > 0) {
            int scrollY = getScrollY();
            View child = getChildAt(0);
            return (y >= child.getTop() - scrollY) && (y < (child.getBottom() - scrollY)) && (x >= child.getLeft()) && (x < child.getRight());
        }
        return false;
    }

    /**
     * Picks the first RecyclerView, NestedScrollView or ViewPager2 child. Each child that does not
     * match sets the index to 0, and the loop keeps going, so a later match still replaces it.
     * With no match the first child is used, as the comment inside says. ViewPager2 is looked up
     * by class name so that the layout also works when that library is absent.
     */
    private void findScrollChild() {
        if (scrollChildIndex == DEFAULT_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                SpringLog.verbose(TAG, i + " = " + childAt.getClass());
                if (childAt instanceof RecyclerView || childAt instanceof NestedScrollView) {
                    scrollChildIndex = i;
                    break;
                }
                try {
                    if (Class.forName("androidx.viewpager2.widget.ViewPager2").isInstance(childAt)) {
                        isViewPager = true;
                        scrollChildIndex = i;
                        break;
                    }
                } catch (ClassNotFoundException e) {
                }
                // After this fallback the loop continues, so for children [TextView, RecyclerView]
                // the index is 0 after the first pass and 1 after the second.
                scrollChildIndex = 0;//如果以上都不是，则当做NestedScrollView来处理
            }
        }
        SpringLog.verbose(TAG, "Is ViewPager?= " + isViewPager);
        scrollChild = getChildAt(scrollChildIndex);
        if (scrollChild == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }
    }

    /**
     * The scroll-change listener needs API above M, a listener to call and a resolved index, so
     * this runs both from setNestedListener and from onFinishInflate, in whichever order they
     * happen. In ViewPager mode the listener goes on the pager's first child rather than on the
     * pager itself.
     */
    private void bindScrollListener() {
        if (scrollChildIndex >= 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && nestedListener != null) {
            View child = getChildAt(scrollChildIndex);
            if (child != null) {
                (isViewPager ? ((ViewGroup) child).getChildAt(0) : child).setOnScrollChangeListener(
                        (View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> dispatchScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY));
            }
        }
    }

    /**
     * Creates the scroller only once, because onFinishInflate also runs for every added view.
     * Fling is disabled on it.
     */
    private void initOverScroller() {
        if (overScroller != null) {
            return;
        }
        overScroller = new SpringOverScroller(getContext());
        overScroller.setFlingEnabled(false);
    }

    private void dispatchScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        nestedListener.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    private NestedScrollLayout getSelf() {
        return this;
    }

    /**
     * During a spring the scroller position is an absolute offset, so it becomes the translation
     * itself rather than being added to moveDistance.
     */
    private void onSpringScroll(float scrollDist) {
        SpringLog.verbose(TAG, "onSpringScroll:" + scrollDist);
        translateContent(scrollDist);
    }

    private void resetTouchState() {
        abortAnimation();
        abortPending = false;
    }

    /**
     * Marks the layout as overscrolling before the fling-back starts, so the following
     * computeScroll frames take the spring branch instead of detecting the edge again.
     */
    private void onFlingOverScrollStart(int orientation, int startDistance) {
        SpringLog.verbose(TAG, "OnFlingOverScrollStart, orientation = " + orientation + ", offset = " + startDistance);
        if (nestedListener != null) {
            nestedListener.onFlingOverScrollStart();
        }
        isOverScrolling = true;
        doSpringBack(orientation, startDistance);
    }

    private void requestParentsDisallowIntercept(boolean disallow) {
        for (ViewParent parentToDisallow : parentsToDisallow) {
            if (parentToDisallow != null) {
                parentToDisallow.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    /**
     * Spring parameters only reach the scroller in ViewPager mode; otherwise the setters just
     * store them.
     */
    private void applySpringParams() {
        if (isViewPager && overScroller != null) {
            overScroller.setSpringConfig(springTension, springFriction);
        }
    }

    /**
     * Each edge gets 0 when it is disabled, otherwise the user maximum if it is positive,
     * otherwise the full screen height (top and bottom) or width (left and right). For example,
     * with top enabled, userMaxPullDownDistance 0 and a screen height of 2000,
     * topOverScrollDistance is 2000. Right takes userMaxPullLeftDistance and left takes
     * userMaxPullRightDistance.
     */
    private void updateOverScrollDistances() {
        int mScreenHeight = NestedScrollUtils.getScreenHeight(getContext());
        int mScreenWidth = NestedScrollUtils.getScreenWidth(getContext());
        topOverScrollDistance = userMaxPullDownDistance > 0 ? (topOverScrollEnable ? userMaxPullDownDistance : 0) : (topOverScrollEnable ? mScreenHeight : 0);
        bottomOverScrollDistance = userMaxPullUpDistance > 0 ? (bottomOverScrollEnable ? userMaxPullUpDistance : 0) : (bottomOverScrollEnable ? mScreenHeight : 0);
        rightOverScrollDistance = userMaxPullLeftDistance > 0 ? (rightOverScrollEnable ? userMaxPullLeftDistance : 0) : (rightOverScrollEnable ? mScreenWidth : 0);
        leftOverScrollDistance = userMaxPullRightDistance > 0 ? (leftOverScrollEnable ? userMaxPullRightDistance : 0) : (leftOverScrollEnable ? mScreenWidth : 0);
    }

    /**
     * A positive distance is applied only when both left and top overscroll are enabled, and a
     * negative one only when both right and bottom are; zero always passes. A distance whose
     * magnitude is larger than the bigger limit on the axis is dropped, not clamped. For example,
     * in vertical mode with top 500 and bottom 0, a distance of 600 leaves the translation
     * unchanged.
     */
    private void translateContent(float distance) {
        SpringLog.verbose(TAG, "transContent : distance = " + distance);
        if ((leftOverScrollEnable && topOverScrollEnable || distance <= 0) && (rightOverScrollEnable && bottomOverScrollEnable || distance >= 0)) {
            if (getOrientation() == VERTICAL) {
                if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)) {
                    return;
                }
            } else {
                if (Math.abs(distance) > Math.max(rightOverScrollDistance, leftOverScrollDistance)) {
                    return;
                }
            }
            moveDistance = distance;
            if (scrollChild != null) {
                if (getOrientation() == VERTICAL) {
                    scrollChild.setTranslationY(moveDistance);
                } else {
                    scrollChild.setTranslationX(moveDistance);
                }
                if (nestedListener != null) {
                    nestedListener.onTransContent(moveDistance);
                }
            }
        }
    }

    public boolean getAllowedListenOutOfChild() {
        return allowedListenOutOfChild;
    }

    public SpringOverScroller getOverScroller() {
        return overScroller;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public float getSpringFriction() {
        return springFriction;
    }

    public float getSpringTension() {
        return springTension;
    }

    public int getUserMaxPullDownDistance() {
        return userMaxPullDownDistance;
    }

    public int getUserMaxPullLeftDistance() {
        return userMaxPullLeftDistance;
    }

    public int getUserMaxPullRightDistance() {
        return userMaxPullRightDistance;
    }

    public int getUserMaxPullUpDistance() {
        return userMaxPullUpDistance;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    /**
     * Starts a tracking fling from zero with unbounded limits on the layout's axis, so
     * computeScroll can follow the child's fling and notice when the child can no longer scroll.
     */
    protected void fling(float velocityX, float velocityY) {
        if (getOrientation() == VERTICAL) {
            lastScrollY = 0;
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        invalidate();
    }

    /**
     * Takes back an existing overscroll offset before the child scrolls. With moveDistance 30 and
     * dy 10, consumed[1] gains 10 and the translation becomes 20. With dy 50, only 30 is consumed
     * and the translation is reset to 0 at the end. The negative side mirrors this: with
     * moveDistance -30 and dy -10, -10 is consumed and the translation becomes -20.
     */
    protected void consumeNestedPreScroll(int dx, int dy, int[] consumed) {
        if (getOrientation() == VERTICAL) {
            if ((dy > 0) && (moveDistance > 0)) {
                //RecyclerView向上滑动,如果当前已经出现了OverScroll,则需要扣除被OverScroll消耗的moveDist
                if (dy > moveDistance) {
                    consumed[1] = (int) (consumed[1] + moveDistance);
                } else {
                    consumed[1] = (consumed[1] + dy);
                    translateContent(-dy + moveDistance);//dy值向上为正值
                    return;
                }
            } else if ((dy < 0) && (moveDistance < 0)) {
                if (dy >= moveDistance) {
                    consumed[1] = (consumed[1] + dy);
                    translateContent(-dy + moveDistance);//dy值向下为负值
                    return;
                } else {
                    consumed[1] = (int) (consumed[1] + moveDistance);
                }
            } else {
                // Scrolling away from the offset, or with no offset at all, leaves consumed
                // unchanged and lets the child scroll normally.
                return;
            }
        } else if ((dx > 0) && (moveDistance > 0)) {
            if (dx > moveDistance) {
                consumed[0] = (int) (consumed[0] + moveDistance);
            } else {
                consumed[0] = (consumed[0] + dx);
                translateContent(-dx + moveDistance);//dx值向右为正值
                return;
            }
        } else if ((dx < 0) && (moveDistance < 0)) {
            if (dx >= moveDistance) {
                consumed[0] = (consumed[0] + dx);
                translateContent(-dx + moveDistance);//dx值向左为负值
                return;
            } else {
                consumed[0] = (int) (consumed[0] + moveDistance);
            }
        } else {
            return;
        }
        // Reached only when the scroll is larger than the offset: the offset has been fully
        // consumed, so the content goes back to its resting place.
        translateContent(0);
    }

    /**
     * Turns scroll that the child left unconsumed into damped translation, first asking every
     * ancestor not to intercept. The divisor is dampCoeffZoom * ratio^dampCoeffPow + (1 +
     * ratio)^dampCoeffFactorPow * dampCoeffFix, where ratio is the current offset over the edge
     * limit, so resistance changes as the pull grows. For example, with moveDistance 0, a positive
     * dampCoeffPow, dampCoeffFix 2, scrollFactor 1 and unConsumed 20, the divisor is 2 and the
     * translation becomes -10.
     */
    protected void applyOverScrollDrag(float unConsumed) {
        float coeff;
        int bound;
        if (unConsumed == 0) {
            return;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        requestParentsDisallowIntercept(true);
        if (getOrientation() == VERTICAL) {
            bound = unConsumed > 0 ? bottomOverScrollDistance : topOverScrollDistance;
        } else {
            bound = unConsumed > 0 ? rightOverScrollDistance : leftOverScrollDistance;
        }
        // A limit of 0 means this edge is disabled; returning here also avoids dividing by zero
        // when the ratio is computed.
        if (bound == 0) {
            return;
        }
        float ratio = Math.abs(moveDistance) / (float) bound;
        float dampFactor = (float) Math.pow(1.0F + ratio, dampCoeffFactorPow);
        float dampPow = (float) Math.pow(ratio, dampCoeffPow);
        unConsumed /= (dampCoeffZoom * dampPow + dampFactor * dampCoeffFix);
        // The int cast applies to unConsumed before the multiply by scrollFactor, so the
        // fractional part is dropped first. Scroll past the bottom or right edge is positive and
        // moves the content the other way.
        translateContent(moveDistance - (int) unConsumed * scrollFactor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running spring so that no further computeScroll frames touch a detached view.
        abortAnimation();
    }

    /**
     * 确定 NestedScrolling模式的Layout需要监听的runtime可滚动View是谁。
     * 这包括RecyclerView、NestedScrollView等等
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SpringLog.verbose(TAG, "onFinishInflate");
        findScrollChild();
        initOverScroller();
        if (isViewPager) {
            overScroller.setSpringConfig(springTension, springFriction);
        }
        updateOverScrollDistances();
        bindScrollListener();
    }


    /**
     * Lays out only the scroll child, at the padding plus its margins, and leaves the other
     * children where they are. The child's LayoutParams must be MarginLayoutParams, and
     * findScrollChild must already have set scrollChild.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        MarginLayoutParams lp = (MarginLayoutParams) scrollChild.getLayoutParams();
        scrollChild.layout(
                getPaddingLeft() + lp.leftMargin,
                getPaddingTop() + lp.topMargin,
                getPaddingLeft() + lp.leftMargin
                        + scrollChild.getMeasuredWidth(),
                getPaddingTop() + lp.topMargin
                        + scrollChild.getMeasuredHeight()
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured again with its margins after LinearLayout's own pass, so onLayout
        // can use measured sizes that take the margins into account.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (Build.VERSION.SDK_INT >= 21) {
            return super.onNestedFling(target, velocityX, velocityY, consumed);
        }
        // Below API 21 the fling is reported as consumed.
        return true;
    }

    /**
     * Returns true to swallow the child's fling and false to let it run. When there is no offset,
     * a fling toward a disabled edge is left to the child. During overscroll, and when the fling
     * would push further against the current offset, the fling is swallowed. Otherwise a tracking
     * fling starts here while the child still flings, so computeScroll can catch the edge.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (Build.VERSION.SDK_INT >= 21) {
            SpringLog.verbose(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);
            if (moveDistance == 0) {
                if (getOrientation() == VERTICAL) {
                    if (!topOverScrollEnable && (velocityY < 0)) return false;
                    if (!bottomOverScrollEnable && (velocityY > 0)) return false;
                } else {
                    if (!rightOverScrollEnable && (velocityX < 0)) return false;
                    if (!leftOverScrollEnable && (velocityX > 0)) return false;
                }
            }
            if (isOverScrolling) {
                SpringLog.verbose(TAG, "PreFling forbidden, Is over scrolling!");
                return true;
            }
            if (getOrientation() == VERTICAL) {
                if (((velocityY > 0) && (moveDistance > 0)) || ((velocityY < 0) && (moveDistance < 0))) {
                    SpringLog.verbose(TAG, "PreFling forbidden!");
                    return true;
                }
            } else {
                if (((velocityX > 0) && (moveDistance > 0)) || ((velocityX < 0) && (moveDistance < 0))) {
                    SpringLog.verbose(TAG, "PreFling forbidden!");
                    return true;
                }
            }
            fling(velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (Build.VERSION.SDK_INT >= 21) {
            consumeNestedPreScroll(dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (Build.VERSION.SDK_INT >= 21 && enableOverDrag) {
            SpringLog.verbose(TAG, "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed + " , target.getY=" + target.getY() + " , target.getX=" + target.getX() + " , mConsumeMoveEvent=" + consumeMoveEvent);
            applyOverScrollDrag(getOrientation() == VERTICAL ? dyUnconsumed : dxUnconsumed);
        }
    }

    /**
     * The overscrolling flag lets the listener know that a new nested scroll began while a spring
     * animation was still running.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        if (Build.VERSION.SDK_INT >= 21) {
            SpringLog.verbose(TAG, "onNestedScrollAccepted");
            if (isOverScrolling && nestedListener != null) {
                nestedListener.onScrollAccepted();
            }
            parentHelper.onNestedScrollAccepted(child, target, axes);
        }
    }

    /**
     * Thresholds that doSpringBack may have set for a pager are reset at the start of every nested
     * scroll. Only scrolls on the layout's own axis are accepted. The scroller must already exist,
     * which onFinishInflate ensures.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= 21) {
            SpringLog.verbose(TAG, "onStartNestedScroll and reset Displacement+Velocity threshold");
            overScroller.resetDisplacementThreshold();
            overScroller.resetVelocityThreshold();
            if (getOrientation() == VERTICAL) {
                if ((axes & SCROLL_AXIS_VERTICAL) != 0) {
                    flag = true;
                }
            } else {
                if ((axes & SCROLL_AXIS_HORIZONTAL) != 0) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Gives interception back to the ancestors and, if content is still offset, springs it from
     * moveDistance back to 0. The overscrolling flag makes computeScroll feed the spring positions
     * into translateContent.
     */
    @Override
    public void onStopNestedScroll(View child) {
        if (Build.VERSION.SDK_INT >= 21) {
            SpringLog.verbose(TAG, "onStopNestedScroll, mMoveDistance = " + moveDistance);
            parentHelper.onStopNestedScroll(child);
            getParent().requestDisallowInterceptTouchEvent(false);
            requestParentsDisallowIntercept(false);
            if (moveDistance != 0) {
                isOverScrolling = true;
                if (getOrientation() == VERTICAL) {
                    overScroller.springBackY((int) moveDistance, 0, 0);
                } else {
                    overScroller.springBackX((int) moveDistance, 0, 0);
                }
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * A down event outside the first child, with allowedListenOutOfChild on, turns on the layout's
     * own drag handling and makes it claim the touch stream even when LinearLayout would not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowedListenOutOfChild && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            int y = (int) event.getY();
            if (!isPointInChild((int) event.getX(), y)) {
                nestedScrolling = true;
            }
        }
        return super.onTouchEvent(event) || nestedScrolling;
    }

    /**
     * Each added child runs the inflate setup again; the child search and the scroller creation
     * take effect only the first time, while the distances and the scroll listener are refreshed.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        SpringLog.verbose(TAG, "onViewAdded");
        onFinishInflate();
    }

    /**
     * Runs once per animation frame. While the scroller is moving, the vertical branch compares
     * the position with the last one: a backward step at a child that cannot scroll up (or a
     * forward step at one that cannot scroll down) starts the fling-back. During overscroll the
     * absolute position becomes the translation. When the scroller stops, the end is reported only
     * if an overscroll was running, and the flag is cleared.
     */
    @Override
    public void computeScroll() {
        boolean isFinish;
        if ((overScroller != null) && (!overScroller.isFinished()) && overScroller.computeScrollOffset()) {
            isFinish = false;
        } else {
            isFinish = true;
        }
        if (isFinish) {
            SpringLog.verbose(TAG, "isFinish=" + isFinish);
        }
        if (!isFinish) {
            int offset, offsetY;
            if (getOrientation() == VERTICAL) {
                offset = overScroller.getCurrY();
                offsetY = offset - lastScrollY;
                lastScrollY = offset;
                // The moveDistance test keeps a top-edge fling-back from starting while the
                // content is already pulled the opposite way.
                if (!isOverScrolling && offsetY < 0 && moveDistance >= 0 && !NestedScrollUtils.canScrollUp(scrollChild)) {
                    SpringLog.verbose(TAG, "ORIENTATION_DOWN overScroll");
                    onFlingOverScrollStart(ORIENTATION_DOWN, offsetY);
                } else if (!isOverScrolling && offsetY > 0 && moveDistance <= 0 && !NestedScrollUtils.canScrollDown(scrollChild)) {
                    SpringLog.verbose(TAG, "ORIENTATION_UP overScroll");
                    onFlingOverScrollStart(ORIENTATION_UP, offsetY);
                } else {
                    if (isOverScrolling) onSpringScroll(offset);
                }
            } else {
                offset = overScroller.getCurrX();
                offsetY = offset - lastScrollX;
                lastScrollX = offset;
                if (!isOverScrolling && offsetY < 0 && moveDistance >= 0 && !NestedScrollUtils.canScrollLeft(scrollChild)) {
                    SpringLog.verbose(TAG, "ORIENTATION_RIGHT overScroll");
                    onFlingOverScrollStart(ORIENTATION_RIGHT, offsetY);
                } else if (!isOverScrolling && offsetY > 0 && moveDistance <= 0 && !NestedScrollUtils.canScrollRight(scrollChild)) {
                    SpringLog.verbose(TAG, "ORIENTATION_LEFT overScroll");
                    onFlingOverScrollStart(ORIENTATION_LEFT, offsetY);
                } else {
                    if (isOverScrolling) onSpringScroll(offset);
                }
            }
            // Asks for another frame so the loop continues until the scroller reports that it is
            // finished.
            invalidate();
        } else {
            if (isOverScrolling && nestedListener != null) {
                nestedListener.onFlingOverScrollEnd();
            }
            isOverScrolling = false;
            SpringLog.verbose(TAG, "OnFlingOverScrollEnd");
        }
    }

    /**
     * Runs before children see an event. With touch disabled every event is consumed and nothing
     * reaches the children. On down it records the raw start point and arms the animation abort.
     * On up or cancel it releases the ancestors and springs back a drag that the layout handled
     * itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnable) return true;
        float moveOffsetY, moveOffsetX;
        ViewParent parent;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveOffsetX = ev.getRawX() - downRawX;
                moveOffsetY = ev.getRawY() - downRawY;
                // While a spring runs, moves that are mostly across the layout's axis are
                // swallowed so the child does not scroll sideways during the animation.
                if (isOverScrolling) {
                    if (getOrientation() == VERTICAL) {
                        if (Math.abs(moveOffsetX) < Math.abs(moveOffsetY)) {
                        } else {
                            SpringLog.verbose(TAG, "VERTICAL consume");
                            return true;
                        }
                    } else if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(moveOffsetX) > Math.abs(moveOffsetY)) {
                        } else {
                            SpringLog.verbose(TAG, "HORIZONTAL consume");
                            return true;
                        }
                    }
                }
                if (abortPending) {
                    resetTouchState();
                }
                if (nestedScrolling) {
                    // The raw vertical offset from the down point becomes the translation
                    // directly, without damping, in either orientation.
                    translateContent(moveOffsetY);//该部分代码是另外再自己实现手势接收的
                }
                // The decision is made before the counter is incremented, so the first three moves
                // of a gesture decide it: moves mostly along the layout's axis keep the ancestors
                // from intercepting, and other moves allow it.
                if (!consumeMoveEvent && disallowIntercept) {
                    parent = getParent();
                    if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(moveOffsetX) >= Math.abs(moveOffsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentsDisallowIntercept(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestParentsDisallowIntercept(false);
                        }
                    } else {
                        if (Math.abs(moveOffsetX) < Math.abs(moveOffsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentsDisallowIntercept(true);
                        } else {
                            SpringLog.verbose(TAG, "request X");
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestParentsDisallowIntercept(false);
                        }
                    }
                }
                if (!consumeMoveEvent) {
                    if (++moveEventCount > MOVE_EVENT_COUNT_NOT_REQUEST) {
                        consumeMoveEvent = true;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                SpringLog.verbose(TAG, "MotionEvent.ACTION_DOWN");
                abortPending = true;
                moveEventCount = 0;
                consumeMoveEvent = false;
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SpringLog.verbose(TAG, "MotionEvent.ACTION_UP/ACTION_CANCEL");
                if (disallowIntercept) {
                    parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    requestParentsDisallowIntercept(false);
                }
                if (nestedScrolling) {
                    // A drag that the layout handled itself gets no nested stop callback from a
                    // child, so the same spring back is started here.
                    onStopNestedScroll(scrollChild);
                }
                nestedScrolling = false;//touch up时重置mNestedScroll状态
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setAllowedListenOutOfChild(boolean allowedListenOutOfChild) {
        this.allowedListenOutOfChild = allowedListenOutOfChild;
    }

    /**
     * The limit is recomputed only when the flag actually changes, using the same rule as
     * updateOverScrollDistances.
     */
    public void setBottomOverScrollEnable(boolean enable) {
        if (enable != bottomOverScrollEnable) {
            bottomOverScrollDistance = userMaxPullUpDistance > 0 ? (enable ? userMaxPullUpDistance : 0) : (enable ? NestedScrollUtils.getScreenHeight(
                    getContext()) : 0);
            bottomOverScrollEnable = enable;
        }
    }

    public void setDampCoeffFactorPow(float dampCoeffFactorPow) {
        this.dampCoeffFactorPow = dampCoeffFactorPow;
    }

    public void setDampCoeffFix(float dampCoeffFix) {
        this.dampCoeffFix = dampCoeffFix;
    }

    public void setDampCoeffPow(float dampCoeffPow) {
        this.dampCoeffPow = dampCoeffPow;
    }

    public void setDampCoeffZoom(float dampCoeffZoom) {
        this.dampCoeffZoom = dampCoeffZoom;
    }

    /**
     * Only has an effect in dispatchTouchEvent during the first moves and on up or cancel;
     * setDisallowInterceptEnable writes the same field.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        SpringLog.verbose(TAG, "setDisallowIntercept, disallow = " + disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    public void setDisallowInterceptEnable(boolean disallowIntercept) {
        SpringLog.verbose(TAG, "setDisalowInterceptEnable, enable = " + disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    public void setDisplacementThreshold(int displacementThreshold) {
        this.displacementThreshold = displacementThreshold;
    }

    public void setEnableOverDrag(boolean enableOverDrag) {
        this.enableOverDrag = enableOverDrag;
    }

    public void setFlingSnapHelper(SpringFlingListener listener) {
        this.flingSnapHelper = listener;
    }

    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
    }

    public void setLeftOverScrollEnable(boolean enable) {
        if (enable != leftOverScrollEnable) {
            leftOverScrollDistance = userMaxPullRightDistance > 0 ? (enable ? userMaxPullRightDistance : 0) : (enable
                    ? NestedScrollUtils.getScreenWidth(getContext()) : 0);
            leftOverScrollEnable = enable;
        }
    }

    /**
     * Binding happens immediately once the scroll child index is known; before inflation it waits
     * for onFinishInflate.
     */
    public void setNestedListener(NestedScrollListener nestedListener) {
        this.nestedListener = nestedListener;
        bindScrollListener();
    }

    public void setRightOverScrollEnable(boolean enable) {
        if (enable != rightOverScrollEnable) {
            rightOverScrollDistance = userMaxPullLeftDistance > 0 ? (enable ? userMaxPullLeftDistance : 0) : (enable
                    ? NestedScrollUtils.getScreenWidth(getContext()) : 0);
            rightOverScrollEnable = enable;
        }
    }

    public void setScrollFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    /**
     * The friction is computed from the current springTension, so the tension should be set before
     * the ratio for the result to use it.
     */
    public void setSpringDampingRatio(float ratio) {
        this.springFriction = (float) SpringCurves.computeStiffness(ratio, springTension);
        applySpringParams();
    }

    public void setSpringFriction(float friction) {
        this.springFriction = friction;
        applySpringParams();
    }

    /**
     * The stiffness is stored as springTension.
     */
    public void setSpringStiffness(float stiffness) {
        SpringCurves.passThrough(stiffness);
        this.springTension = stiffness;
        applySpringParams();
    }

    public void setSpringTension(float tension) {
        this.springTension = tension;
        applySpringParams();
    }

    public void setTopOverScrollEnable(boolean enable) {
        if (enable != topOverScrollEnable) {
            topOverScrollDistance = userMaxPullDownDistance > 0 ? (enable ? userMaxPullDownDistance : 0) : (enable ? NestedScrollUtils.getScreenHeight(
                    getContext()) : 0);
            topOverScrollEnable = enable;
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * Setting a user maximum recomputes every edge limit, not only the one that was changed.
     */
    public void setUserMaxPullDownDistance(int distance) {
        this.userMaxPullDownDistance = distance;
        updateOverScrollDistances();
    }

    public void setUserMaxPullLeftDistance(int distance) {
        this.userMaxPullLeftDistance = distance;
        updateOverScrollDistances();
    }

    public void setUserMaxPullRightDistance(int distance) {
        this.userMaxPullRightDistance = distance;
        updateOverScrollDistances();
    }

    public void setUserMaxPullUpDistance(int distance) {
        this.userMaxPullUpDistance = distance;
        updateOverScrollDistances();
    }

    public void setVelocityMultiplier(float velocityMultiplier) {
        this.velocityMultiplier = velocityMultiplier;
    }

    public void setVelocityThreshold(int velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    public void setVivoHelper(IVivoHelper vivoHelper) {
        this.vivoHelper = vivoHelper;
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper vivoHelper) {
        this.vivoHelper = vivoHelper;
    }
}
