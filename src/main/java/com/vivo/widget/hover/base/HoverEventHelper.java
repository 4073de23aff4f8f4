/*
 * Tracks the views that a hover effect follows, converts sizes, padding and radii from dp to
 * pixels, and leaves the hover and touch handlers to subclasses. It works in two styles. The
 * parent constructors wrap children of one ViewGroup in mTargets and re-align them on each layout
 * of that parent. The decor constructor plus setDecor keep one target list per owner view in
 * mTargetInformation and recompute positions on each layout of the decor. Position work runs
 * through computePosition, which calls CoordinateUtils, then updateHoverEffectRegion, then
 * checkPosition; destroy removes the layout listeners.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.target.FollowHelper;
import com.vivo.widget.hover.target.MultiFollowHelper;
import com.vivo.widget.hover.utils.CoordinateUtils;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ObjectUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.TargetView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for hover effect event handling.
 *
 * Keeps the hover target views and the basic attributes of the hover effect.
 */

public abstract class HoverEventHelper {
    /**
     * Source-only marker for the two hover state values below; it is not applied to any parameter
     * here, so setHoverState accepts any int unchecked.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HoverState {}
    public static final int HOVER_STATE_OUTSIDE = 0;
    public static final int HOVER_STATE_INSIDE = 1;

    /**
     * Shared with subclasses; read by dpToPx, so it must be set before any dp setter runs, which
     * every constructor does first.
     */
    protected Context mContext;
    protected ViewGroup mParent;
    /**
     * Only set through setDecor; while it is null the per-owner map is still filled by the add
     * methods, but its positions are computed against a null decor.
     */
    protected ViewGroup mDecor;
    protected AbsHoverView mHoverView;
    protected TargetEventHelper mTargetHelper;
    /**
     * Targets of the parent style, filled by initView or setEffectTargets and aligned by
     * mGlobalLayoutListener. The coefficient setters act on this list only, not on the map.
     */
    protected final List<TargetView> mTargets = new ArrayList<>();
    /**
     * Not assigned by any code in this class; these target fields are left for subclasses to
     * maintain.
     */
    protected TargetView mInTarget;
    protected TargetView mOutTarget;
    protected TargetView mCurrentTarget;
    protected ViewGroupOverlay mOverlay;
    protected ViewGroupOverlay mDecorOverlay;
    /**
     * Effect and shadow sizes in pixels, set by setEffectDimension and setShadowDimension and
     * passed to CoordinateUtils.unitedTargetAxis when the parent-style targets are aligned.
     */
    protected int mWidth;
    protected int mHeight;
    protected int mShadowWidth;
    protected int mShadowHeight;
    /**
     * Pixel values from setEffectRadius and setEffectPadding; each setter converts its dp argument
     * with dpToPx before storing it.
     */
    protected int radius;
    protected int paddingStart;
    protected int paddingTop;
    protected int paddingEnd;
    protected int paddingBottom;
    protected int mCurrentX;
    protected int mCurrentY;

    /**
     * Default scale coefficient of 1 and move coefficients of 0, kept in step with the last values
     * passed to the single-value coefficient setters below.
     */
    protected float mScaleCoefficient = 1f;
    protected float mMoveCoefficientX = 0f;
    protected float mMoveCoefficientY = 0f;

    /**
     * Starts outside and changes only through setHoverState.
     */
    private int mHoverState = HOVER_STATE_OUTSIDE;
    /**
     * Icon size and radius in pixels for title-bar targets; only the decor constructor computes
     * them, so in the parent style they stay 0 when a title view is added.
     */
    private int mIconSize;
    private int mIconRadius;
    protected List<View> mEffectView = new ArrayList<>();
    /**
     * Move duration in milliseconds, default 150; setMoveDuration keeps it positive.
     */
    protected long mMoveDuration = 150L;

    /**
     * Maps each registered owner view, such as a title bar or a group, to its targets. A
     * ConcurrentHashMap rejects null keys and values, which is why the add methods check the owner
     * for null before put.
     */
    protected final Map<View, List<TargetView>> mTargetInformation = new ConcurrentHashMap<>();
    /**
     * Selects the branch in computePosition: MSG_TARGETS recomputes one owner's list,
     * MSG_ALL_TARGETS recomputes every list in the map.
     */
    private final int MSG_TARGETS = 1;
    private final int MSG_ALL_TARGETS = 2;
    /**
     * Registered on the decor by setDecor; every global layout of the decor recomputes all
     * registered targets and then refreshes the effect region.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mPositionChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtils.d( "Global layout changed");
            computePosition(MSG_ALL_TARGETS, null, false);
        }
    };

    /**
     * Registered on the parent by initView; every layout of the parent re-aligns mTargets with the
     * current effect and shadow sizes and then refreshes the effect region.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CoordinateUtils.unitedTargetAxis(mParent, mTargets, mWidth, mHeight, mShadowWidth, mShadowHeight);
                    updateHoverEffectRegion();
                }
            };

    /**
     * True only for the decor constructor; destroy uses it to choose which listeners to remove.
     */
    private final boolean isDecorStyle;

    /**
     * Constructor
     *
     * @param context context
     * @param parent hoverTarget view parent view
     * @param view hoverView
     */
    public HoverEventHelper(Context context, ViewGroup parent, AbsHoverView view) {
        // Passes null targets, so initView makes every direct child of the parent a target.
        this(context, parent, view, null);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param parent hoverTarget view parent view
     * @param hoverView hoverView
     * @param hoverTargets hoverTarget views
     */
    public HoverEventHelper(Context context, ViewGroup parent, AbsHoverView hoverView, List<View> hoverTargets) {
        // initView runs inside this constructor, so an override in a subclass runs before the
        // subclass's own field initializers.
        isDecorStyle = false;
        mContext = context;
        mParent = parent;
        mHoverView = hoverView;
        if (hoverTargets != null) {
            // The views are kept in mEffectView; initView wraps them in TargetView objects in the
            // same order.
            mEffectView.addAll(hoverTargets);
        }
        initView();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param hoverView hoverView
     */

    public HoverEventHelper(Context context, AbsHoverView hoverView) {
        // No parent is set and initView is not called, so mTargets stays empty and no parent
        // listener exists until setDecor is called.
        isDecorStyle = true;
        mContext = context;
        mHoverView = hoverView;
        // With a density of 3.0 this gives 108 px for the icon and 24 px for the corner radius.
        mIconSize = dpToPx(36);
        mIconRadius = dpToPx(8);
    }

    /**
     * The hover effect handling logic
     */
    public abstract void handleHoverEnter(float x, float y);
    /**
     * Exit, move and action handlers receive raw coordinates; move handlers also get the previous
     * point so subclasses can derive the delta.
     */
    public abstract void handleHoverExit(float x, float y);
    public abstract void handleHoverMove(float x, float y, float oldX, float oldY);
    public abstract void handleActionDown(float x, float y);
    public abstract void handleActionMove(float x, float y, float oldX, float oldY);
    public abstract void handleActionUp(float x, float y);

    /**
     * Resets the pointer; does nothing by default
     *
     * @param isResetInfo whether the pointer information is reset
     */
    public void resetPointer(boolean isResetInfo) {
        // Do nothing
    }


    /**
     * Position calculation for effect view and hover target views
     *
     * @param msg message
     * @param target the affected view
     * @param visible whether the affected view is visible
     */
    private void computePosition(int msg, View target, boolean visible) {
        // Any other msg value falls through to the single-owner branch, where a null target is
        // passed on unchanged.
        if (msg == MSG_ALL_TARGETS) {
            CoordinateUtils.computeAllTargetsPosition(mDecor, mTargetInformation);
        } else {
            CoordinateUtils.computeTargetsPosition(mDecor, target, mTargetInformation, visible);
        }
        // The region refresh and the checkPosition hook always follow the coordinate update, in
        // that order, for both branches.
        updateHoverEffectRegion();
        checkPosition();
    }

    /**
     * Hook called after each position recompute and after the up animation ends; the base version
     * does nothing.
     */
    public void checkPosition() {
        // do nothing
    }

    /**
     * Updates the region in which the hover effect is shown
     */
    abstract protected void updateHoverEffectRegion();

    /**
     * Return the current HoverState, i.e. HOVER_STATE_INSIDE or HOVER_STATE_OUTSIDE.
     *
     * @return current HoverState
     */
    public int getHoverState() {
        return mHoverState;
    }

    /**
     * Initialize the overlay and the hover targets of the parent view
     */
    protected void initView() {
        // With a null parent nothing is set up: no overlay, no targets, no helper and no listener.
        if (mParent != null) {
            mOverlay = mParent.getOverlay();
            // If no effect views were given, every child of the parent becomes a target
            if (mEffectView.size() == 0) {
                for (int i = 0; i < mParent.getChildCount(); i++) {
                    View childAt = mParent.getChildAt(i);
                    TargetView target = new TargetView(childAt);
                    mTargets.add(target);
                }
            } else {
                // Iterate all the views set targeted by the hover effect
                for (int i = 0; i < mEffectView.size(); i++) {
                    View view = mEffectView.get(i);
                    TargetView target = new TargetView(view);
                    mTargets.add(target);
                }
            }
            // The single-follow helper is the default; setDecor later replaces it with a
            // MultiFollowHelper.
            mTargetHelper = new FollowHelper();
            // The listener is added once here and removed in destroy.
            mParent.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * dp to px
     */
    private int dpToPx(int dp) {
        // Rounds density times dp; at density 2.625, 36 dp is 94.5 and Math.round gives 95 px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return Math.round(scale * dp);
    }

    /**
     * Recomputes only the owner of the current target, and only when that target, its getParent
     * view and a registered list for that view all exist; otherwise returns silently.
     */
    private void updateCurrentScene() {
        if (mCurrentTarget == null) {
            return;
        }
        View parent = mCurrentTarget.getParent();
        if (parent == null) {
            return;
        }
        if (!mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> targetViews = mTargetInformation.get(parent);
        if (targetViews == null) {
            return;
        }
        // computePosition also calls checkPosition, so after the up animation checkPosition runs
        // once here and once more in the listener.
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * Turns on the decor path: layout listener, overlay, hover view decor and a helper that
     * follows many targets. A null decor leaves every one of them unchanged.
     */
    public void setDecor(ViewGroup decor) {
        mDecor = decor;
        if (mDecor != null) {
            mDecor.getViewTreeObserver().addOnGlobalLayoutListener(mPositionChangeListener);
            mDecorOverlay = mDecor.getOverlay();
            mHoverView.setDecor(mDecor);
            // Replaces any helper set earlier by initView or setTargetView.
            mTargetHelper = new MultiFollowHelper();
            mTargetHelper.setOnAnimationEndListener(new TargetEventHelper.OnTargetAnimationEndListener() {
                @Override
                public void onActionDownEnd() {

                }

                @Override
                public void onActionUpEnd() {
                    // After the up animation ends, the current owner's positions are refreshed, so
                    // layout changes made during the press are picked up.
                    updateCurrentScene();
                    checkPosition();
                }
            });
        }
    }

    /**
     * Set hoverView alpha
     *
     */
    public void setHoverViewAlpha(float startAlpha, float endAlpha, float midAlpha, float cornerAlpha) {
        // Silently ignored when no hover view has been set.
        if (mHoverView != null) {
            mHoverView.setAlpha(startAlpha, endAlpha, midAlpha, cornerAlpha);
        }
    }

    public void setEffectRadius(int radius) {
        // The argument is in dp; for example 12 dp at density 2.0 is stored as 24 px.
        this.radius = dpToPx(radius);
    }

    public void setEffectDimension(int width, int height) {
        // Stored only; the parent-style targets pick up the new size on the next parent layout or
        // on setEffectTargets.
        mWidth = dpToPx(width);
        mHeight = dpToPx(height);
    }

    public void setShadowDimension(int width, int height) {
        mShadowWidth = dpToPx(width);
        mShadowHeight = dpToPx(height);
    }

    public void setEffectPadding(int space) {
        // One dp value becomes the same pixel value on all four sides.
        paddingStart = paddingTop = paddingEnd = paddingBottom = dpToPx(space);
    }

    public void setEffectPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.paddingStart = dpToPx(paddingStart);
        this.paddingTop = dpToPx(paddingTop);
        this.paddingEnd = dpToPx(paddingEnd);
        this.paddingBottom = dpToPx(paddingBottom);
    }

    public void setHoverView(AbsHoverView hoverView) {
        mHoverView = hoverView;
    }

    /**
     * No range check: any int is stored, and getHoverState returns it unchanged.
     */
    public void setHoverState(int state) {
        mHoverState = state;
    }

    /**
     * Replaces the helper; a later setDecor replaces this one again with a MultiFollowHelper.
     */
    public void setTargetView(TargetEventHelper targetView) {
        mTargetHelper = targetView;
    }

    /**
     * The old targets are always dropped. For a null or empty list mTargets stays empty and
     * neither alignment nor a region update happens.
     */
    public void setEffectTargets(List<View> hoverTargets) {
        mTargets.clear();
        if (hoverTargets != null && !hoverTargets.isEmpty()) {
            for (View view : hoverTargets) {
                TargetView targetView = new TargetView(view);
                mTargets.add(targetView);
            }
            // Uses mParent, so in the decor style, where mParent is never set here, null is
            // passed.
            CoordinateUtils.unitedTargetAxis(mParent, mTargets, mWidth, mHeight, mShadowWidth, mShadowHeight);
            updateHoverEffectRegion();
        }
    }

    /**
     * There is no null check here, unlike the mode setters, so a hover view must be set before
     * this is called.
     */
    public void setBackgroundColor(int color) {
        mHoverView.setBackgroundColor(color);
    }

    public void setUseLightMode(boolean isUseLightMode) {
        if (mHoverView != null) {
            mHoverView.setUseLightMode(isUseLightMode);
        }
    }

    public void setUseDarkMode(boolean isUseDarkMode) {
        if (mHoverView != null) {
            mHoverView.setUseDarkMode(isUseDarkMode);
        }
    }

    /**
     * Each value applies only when greater than 0, so passing 0 keeps the current value; target
     * values reach mTargets but not the map targets, and the stored coefficient fields are not
     * changed.
     */
    public void setMoveCoefficient(float targetMx, float targetMy, float hoverMx, float hoverMy) {
        if (hoverMx > 0) {
            mHoverView.setMoveCoefficientX(hoverMx);
        }
        if (hoverMy > 0) {
            mHoverView.setMoveCoefficientY(hoverMy);
        }
        if (targetMx > 0) {
            for (TargetView target: mTargets) {
                target.setMoveCoefficientX(targetMx);
            }
        }
        if (targetMy > 0) {
            for (TargetView target: mTargets) {
                target.setMoveCoefficientY(targetMy);
            }
        }

    }

    public void setMoveDuration(long duration) {
        // A zero or negative duration is ignored, keeping the previous value, 150 ms by default.
        if (duration > 0) {
            mMoveDuration = duration;
        }
    }

    /**
     * Registers the navigation button and the action menu items of a vivo title view as hover targets
     *
     * @param vivoTitleView title view
     */
    public void addVivoTitleView(ViewGroup vivoTitleView) {
        // A view that fails the type check, or one already registered, is logged and rejected, so
        // each title view has at most one list.
        if ((!ObjectUtils.isVivoTitleView(vivoTitleView)) ||
                mTargetInformation.containsKey(vivoTitleView)) {
            LogUtils.e("add targets failed, illegal params, isVivoTitleView = "
                    + ObjectUtils.isVivoTitleView(vivoTitleView)
                    + ", containsKey = "
                    + mTargetInformation.containsKey(vivoTitleView));
            return;
        }
        List<TargetView> targets = new ArrayList<>();
        // all targets of the title view share one scene
        SegmentScene scene = new SegmentScene();
        View imageBtnView = null;
        View actionMenuView = null;
        // If several children match, the last matching button and the last matching menu are kept.
        for (int i = 0; i < vivoTitleView.getChildCount(); i++) {
            View child = vivoTitleView.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                imageBtnView = child;
            }
            if (ObjectUtils.isActionMenuInternal(child)) {
                actionMenuView = child;
            }
        }
        if (imageBtnView != null) {
            //AppCompatImageButton
            TargetView target = new TargetView(imageBtnView, mIconSize, mIconSize, mIconRadius, scene, vivoTitleView);
            targets.add(target);
        }
        if (actionMenuView != null) {
            ViewGroup actionMenu = (ViewGroup) actionMenuView;
            // Each child of the action menu becomes its own target, in child order, after the
            // navigation button.
            for (int j = 0; j < actionMenu.getChildCount(); j++) {
                View feedBackView = actionMenu.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, vivoTitleView);
                targets.add(target);
            }
        }
        // Replaces any hover listener on the title view and returns true for every hover event;
        // only hover enter triggers a recompute, so positions are refreshed each time the pointer
        // enters.
        vivoTitleView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_HOVER_ENTER) {
                    LogUtils.d( "enter vivotitleview, update position");
                    computePosition(MSG_TARGETS, vivoTitleView, true);
                }
                return true;
            }
        });
        // Registered last, so a list is stored only after all of its targets are built.
        mTargetInformation.put(vivoTitleView, targets);
        LogUtils.d( "add VivoTitleView = " + vivoTitleView + ", size = " + targets.size());
    }

    /**
     * Returns false when nothing is registered. The key becomes the first Toolbar child found, not
     * the passed view, so later update or clear calls must pass that inner toolbar.
     */
    public boolean addVivoTitleViewByUser(ViewGroup userVivoTitleView) {
        if (userVivoTitleView == null) {
            LogUtils.e( "add targets failed, illegal params!");
            return false;
        }
        ViewGroup vivoTitleView = null;
        for (int i = 0; i < userVivoTitleView.getChildCount(); i++) {
            View vTitleViewChild = userVivoTitleView.getChildAt(i);
            if (vTitleViewChild instanceof Toolbar) {
                vivoTitleView = (ViewGroup) vTitleViewChild;
                break;
            }
        }
        if (vivoTitleView == null) {
            return false;
        }
        // A second call for the same toolbar returns false without logging.
        if (!ObjectUtils.isVivoTitleView(vivoTitleView) || mTargetInformation.containsKey(vivoTitleView)) {
            return false;
        }
        List<TargetView> targets = new ArrayList<>();
        // all targets of the title view share one scene
        SegmentScene scene = new SegmentScene();
        View imageBtnView = null;
        View actionMenuView = null;

        for (int i = 0; i < vivoTitleView.getChildCount(); i++) {
            View child = vivoTitleView.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                imageBtnView = child;
            }
            if (ObjectUtils.isActionMenuInternal(child)) {
                actionMenuView = child;
            }
        }
        if (imageBtnView != null) {
            //AppCompatImageButton
            TargetView target = new TargetView(imageBtnView, mIconSize, mIconSize, mIconRadius, scene, vivoTitleView);
            targets.add(target);
        }
        if (actionMenuView != null) {
            ViewGroup actionMenu = (ViewGroup) actionMenuView;
            for (int j = 0; j < actionMenu.getChildCount(); j++) {
                View feedBackView = actionMenu.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, vivoTitleView);
                targets.add(target);
            }
        }
        // Unlike addVivoTitleView, no hover listener is installed, so positions refresh only
        // through the update methods or decor layouts.
        mTargetInformation.put(vivoTitleView, targets);
        LogUtils.d( "addVivoTitleViewByUser = " + userVivoTitleView + ", size = " + targets.size());
        return true;
    }

    /**
     * Updates the targets of a registered vivo title view and recomputes their position
     *
     * @param vivoTitleView title view
     */
    public void updateVivoTitleView(View vivoTitleView) {
        // Does not check registration first; the list is handed to CoordinateUtils and then that
        // owner's positions are recomputed as visible.
        CoordinateUtils.updateVivoTitleView(vivoTitleView, mTargetInformation);
        computePosition(MSG_TARGETS, vivoTitleView, true);
    }

    public void addVToolbar(ViewGroup vtoolbar) {
        // Same registration rules as the title view path, with the toolbar-specific type check.
        if ((!ObjectUtils.isVToolbar(vtoolbar)) ||
                mTargetInformation.containsKey(vtoolbar)) {
            LogUtils.e("add targets failed, illegal params, isVivoTitleView = "
                    + ObjectUtils.isVToolbar(vtoolbar)
                    + ", containsKey = "
                    + mTargetInformation.containsKey(vtoolbar));
            return;
        }
        List<TargetView> targets = new ArrayList<>();
        // all targets of the toolbar share one scene
        SegmentScene scene = new SegmentScene();
        View imageBtnView = null;
        View actionMenuView = null;
        for (int i = 0; i < vtoolbar.getChildCount(); i++) {
            View child = vtoolbar.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                imageBtnView = child;
            }
            // Uses the toolbar-specific menu check, so a title view's menu class is not matched
            // here.
            if (ObjectUtils.isVActionMenuInternal(child)) {
                actionMenuView = child;
            }
        }

        if (imageBtnView != null) {
            //AppCompatImageButton
            TargetView target = new TargetView(imageBtnView, mIconSize, mIconSize, mIconRadius, scene, vtoolbar);
            targets.add(target);
        }
        if (actionMenuView != null) {
            ViewGroup actionMenu = (ViewGroup) actionMenuView;
            for (int j = 0; j < actionMenu.getChildCount(); j++) {
                View feedBackView = actionMenu.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, vtoolbar);
                targets.add(target);
            }
        }
        // Consumes every hover event on the toolbar; a hover enter recomputes that toolbar's
        // targets.
        vtoolbar.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_HOVER_ENTER) {
                    LogUtils.d( "enter VToolbar, update position");
                    computePosition(MSG_TARGETS, vtoolbar, true);
                }
                return true;
            }
        });
        mTargetInformation.put(vtoolbar, targets);
        LogUtils.d( "add VToolbar = " + vtoolbar + ", size = " + targets.size());
    }

    public void updateVToolbar(View vtoolbar) {
        // Lets CoordinateUtils refresh the stored list, then recomputes that toolbar's positions
        // as visible.
        CoordinateUtils.updateVToolbar(vtoolbar, mTargetInformation);
        computePosition(MSG_TARGETS, vtoolbar, true);
    }

    public void addNavigationTitle(ViewGroup title) {
        if ((!ObjectUtils.isNavigationTitle(title)) ||
                mTargetInformation.containsKey(title)) {
            LogUtils.e("add targets failed, params error, isVivoTitleView="
                    + ObjectUtils.isNavigationTitle(title)
                    + ", containsKey=" + mTargetInformation.containsKey(title));
            return;
        }
        // All of this title's targets share one new scene; unlike the toolbar path, no hover
        // listener is set.
        List<TargetView> targets = new ArrayList<>();
        SegmentScene scene = new SegmentScene();
        View imageBtnView = null;
        View actionMenuView = null;
        for (int i = 0; i < title.getChildCount(); i++) {
            View child = title.getChildAt(i);
            if (child instanceof AppCompatImageButton) {
                imageBtnView = child;
            }
            // The menu is found by the navigation-menu check; the last match wins.
            if (ObjectUtils.isNavigationMenu(child)) {
                actionMenuView = child;
            }
        }
        if (imageBtnView != null) {
            //AppCompatImageButton
            TargetView target = new TargetView(imageBtnView, mIconSize, mIconSize, mIconRadius, scene, title);
            targets.add(target);
        }
        if (actionMenuView != null) {
            ViewGroup actionMenu = (ViewGroup) actionMenuView;
            for (int j = 0; j < actionMenu.getChildCount(); j++) {
                View feedBackView = actionMenu.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, title);
                targets.add(target);
            }
        }
        mTargetInformation.put(title, targets);
        LogUtils.d( "add Navigation title = " + title + ", size = " + targets.size());
    }

    public void updateNavigationTitle(View title) {
        // Same order as the other update methods: refresh the stored list, then recompute
        // positions.
        CoordinateUtils.updateNavigationTitle(title, mTargetInformation);
        computePosition(MSG_TARGETS, title, true);
    }

    public void addBbkTitleView(ViewGroup bbkTitleView) {
        if ((!ObjectUtils.isBbkTitleView(bbkTitleView)) ||
                mTargetInformation.containsKey(bbkTitleView)) {
            LogUtils.e("add BbkTitleView failed, illegal params, isBbkTitleView = "
                    + ObjectUtils.isBbkTitleView(bbkTitleView) + ", containsKey = "
                    + mTargetInformation.containsKey(bbkTitleView));
            return;
        }
        // Called before the targets are read, and even if the title has no matching child layouts.
        ReflectionUtils.disableBbkTitleViewHover(bbkTitleView);
        List<TargetView> targets = new ArrayList<>();
        // children of the second and third child layouts become targets sharing one scene
        ViewGroup headerLayout = (ViewGroup) bbkTitleView.getChildAt(1);
        ViewGroup featureLayout = (ViewGroup) bbkTitleView.getChildAt(2);
        SegmentScene scene = new SegmentScene();
        if (headerLayout != null) {
            for (int j = 0; j < headerLayout.getChildCount(); j++) {
                View feedBackView = headerLayout.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, bbkTitleView);
                targets.add(target);
            }
        }
        // Header targets come first in the list, then feature targets, each in child order.
        if (featureLayout != null) {
            for (int j = 0; j < featureLayout.getChildCount(); j++) {
                View feedBackView = featureLayout.getChildAt(j);
                TargetView target = new TargetView(feedBackView, mIconSize, mIconSize, mIconRadius, scene, bbkTitleView);
                targets.add(target);
            }
        }
        mTargetInformation.put(bbkTitleView, targets);
        LogUtils.d( "add BbkTitleView = " + bbkTitleView
                + ", size = " + targets.size());
    }

    public void removeBbkTitleView(ViewGroup bbkTitleView) {
        // Does nothing when the view fails the type check or was never registered.
        if (ObjectUtils.isBbkTitleView(bbkTitleView)) {
            if (mTargetInformation.containsKey(bbkTitleView)) {
                mTargetInformation.remove(bbkTitleView);
                LogUtils.d( "remove BbkTitleView = " + bbkTitleView);
            }
        }
    }

    /**
     * The view is both the only target and the map key; width, height and radius are in dp and
     * converted here.
     */
    public void addTarget(View parent, Scene scene, int width, int height, int radius) {
        if (parent == null || scene == null || mTargetInformation.containsKey(parent)) {
            LogUtils.e( "add targets failed, illegal params!");
            return;
        }
        List<TargetView> list = new ArrayList<>();
        // For example width 40 dp at density 2.0 gives a 80 px target.
        TargetView tv = new TargetView(parent, dpToPx(width), dpToPx(height), dpToPx(radius), scene, parent);
        list.add(tv);
        mTargetInformation.put(parent, list);
        LogUtils.d(  "add target = " + parent + ", scene = " + scene);
    }

    public void updateTargetsPosition(View parent) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e( "update targets position failed, illegal params!");
            return;
        }
        LogUtils.d( "update target = " + parent);
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * visible is the inverse of animate: animate true recomputes the owner with visible false.
     */
    public void updateTargetsPosition(View parent, boolean animate) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e( "update targets position failed, illegal params!");
            return;
        }
        LogUtils.d( "update targets position = " + parent + ", hide = " + animate);
        computePosition(MSG_TARGETS, parent, !animate);
    }

    /**
     * One shared size, radius and scene for every non-null direct child; a group already
     * registered is rejected.
     */
    public void addTargetsByGroup(ViewGroup parent, Scene scene, int width, int height, int radius) {
        if (parent == null || scene == null || mTargetInformation.containsKey(parent)) {
            LogUtils.e( "add targets failed, illegal params!");
            return;
        }
        List<TargetView> list = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view != null) {
                TargetView tv = new TargetView(view, dpToPx(width), dpToPx(height), dpToPx(radius), scene, parent);
                list.add(tv);
            }
        }
        mTargetInformation.put(parent, list);
        LogUtils.d(  "add targets = " + parent + ", size = "
                + list.size() + ", scene = " + scene);
    }

    /**
     * Requires an existing registration and replaces the whole list; positions are not recomputed
     * here, so call updateTargetsPosition afterwards.
     */
    public void updateTargetsByGroup(ViewGroup parent, Scene scene, int width, int height, int radius) {
        if (parent == null || scene == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e( "update targets failed, illegal params!");
            return;
        }
        List<TargetView> list = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view != null) {
                TargetView tv = new TargetView(view, dpToPx(width), dpToPx(height), dpToPx(radius), scene, parent);
                list.add(tv);
            }
        }
        mTargetInformation.put(parent, list);
        LogUtils.d( "update targets = " + parent + ", size = " + list.size());
    }

    /**
     * Widths and heights are in dp and matched to children by index.
     */
    public void addTargetsByGroup(ViewGroup parent, Scene scene, List<Integer> widths, List<Integer> heights, int radius) {
        if (parent == null || scene == null || widths == null || widths.isEmpty()
                || heights == null || heights.isEmpty() ||
                mTargetInformation.containsKey(parent)) {
            LogUtils.e( "add targets failed, illegal params!");
            return;
        }
        final int size = parent.getChildCount();
        // Null or empty lists are only logged, but lists of the wrong length throw: with 3
        // children, widths of 3 and heights of 2 raise IllegalArgumentException.
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = parent.getChildAt(i);
            if (view != null) {
                TargetView tv = new TargetView(view, dpToPx(widths.get(i)), dpToPx(heights.get(i)), dpToPx(radius), scene, parent);
                list.add(tv);
            }
        }
        mTargetInformation.put(parent, list);
        LogUtils.d(  "add targets = " + parent + ", size = "
                + list.size() + ", scene = " + scene);
    }

    /**
     * The same checks as the add version, except that the group must already be registered; its
     * list is then replaced.
     */
    public void updateTargetsByGroup(ViewGroup parent, Scene scene, List<Integer> widths, List<Integer> heights, int radius) {
        if (parent == null || scene == null || widths == null || widths.isEmpty()
                || heights == null || heights.isEmpty() ||
                (!mTargetInformation.containsKey(parent))) {
            LogUtils.e( "update targets failed, illegal params!");
            return;
        }
        final int size = parent.getChildCount();
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = parent.getChildAt(i);
            if (view != null) {
                TargetView tv = new TargetView(view, dpToPx(widths.get(i)), dpToPx(heights.get(i)), dpToPx(radius), scene, parent);
                list.add(tv);
            }
        }
        mTargetInformation.put(parent, list);
        LogUtils.d( "update targets = " + parent + ", size = " + list.size());
    }

    /**
     * Null entries are skipped, and the owner need not contain the views; the logged size counts
     * the skipped nulls too.
     */
    public void addTargetsByList(List<View> views, View parent, Scene scene, int width, int height, int radius) {
        if (views == null || views.isEmpty() || scene == null || parent == null ||
                mTargetInformation.containsKey(parent)) {
            LogUtils.e( "add targets failed, illegal params!");
            return;
        }
        List<TargetView> list = new ArrayList<>();
        for (View child : views) {
            if (child == null) {
                continue;
            }
            TargetView tv = new TargetView(child, dpToPx(width), dpToPx(height), dpToPx(radius), scene, parent);
            list.add(tv);
        }
        mTargetInformation.put(parent, list);
        LogUtils.d(  "add targets = " + parent + ", size = "
                + views.size() + ", scene = " + scene);
    }

    /**
     * Applies one dp size to every target of the owner; an unregistered owner is ignored, and
     * positions are not recomputed.
     */
    public void setTargetsDimension(View parent, int width, int height) {
        if (!mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> list = mTargetInformation.get(parent);
        if (list == null) {
            return;
        }
        for (TargetView target : list) {
            target.setWidth(dpToPx(width));
            target.setHeight(dpToPx(height));
        }
    }

    /**
     * Missing or empty input returns quietly, while a length mismatch throws.
     */
    public void setTargetsDimension(View parent, List<Integer> widths, List<Integer> heights) {
        if (parent == null || widths == null || widths.isEmpty() ||
                heights == null || heights.isEmpty()) {
            return;
        }
        if (!mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> list = mTargetInformation.get(parent);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Compared with the registered list size, not the child count: 2 targets with 3 widths
        // throw.
        final int size = list.size();
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        for (int i = 0; i < size; i++) {
            TargetView target = list.get(i);
            if (target != null) {
                target.setWidth(dpToPx(widths.get(i)));
                target.setHeight(dpToPx(heights.get(i)));
            }
        }
    }

    /**
     * Indexes views, widths and heights together, so a skipped null view also skips its width and
     * height and the rest stay aligned.
     */
    public void addTargetsByList(List<View> views, View parent, Scene scene, List<Integer> widths, List<Integer> heights, int radius) {
        if (views == null || views.isEmpty() || parent == null || scene == null
                || widths == null || widths.isEmpty() ||
                heights == null || heights.isEmpty() ||
                mTargetInformation.containsKey(parent)) {
            LogUtils.e( "add targets failed, illegal params!");
            return;
        }
        final int size = views.size();
        // Checked against views.size(), which includes null entries.
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> list = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View child = views.get(i);
            if (child == null) {
                continue;
            }
            TargetView tv = new TargetView(child, dpToPx(widths.get(i)), dpToPx(heights.get(i)), dpToPx(radius), scene, parent);
            list.add(tv);
        }
        mTargetInformation.put(parent, list);
        LogUtils.d(  "add targets = " + parent + ", size = "
                + views.size() + ", scene = " + scene);
    }

    /**
     * Removes only the list; hover listeners installed by the title and toolbar methods stay on
     * their views.
     */
    public void clearTargetsByParent(View parent) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e( "remove targets failed, illegal params!");
            return;
        }
        mTargetInformation.remove(parent);
        LogUtils.d( "remove target = " + parent);
    }

    /**
     * No positivity filter, unlike setMoveCoefficient; targets built later by setEffectTargets are
     * not given this value here.
     */
    public void setTargetMoveCoefficientX(float coefficientX) {
        mMoveCoefficientX = coefficientX;
        for(TargetView target: mTargets) {
            target.setMoveCoefficientX(coefficientX);
        }
    }

    public void setTargetMoveCoefficientY(float coefficientY) {
        mMoveCoefficientY = coefficientY;
        for(TargetView target: mTargets) {
            target.setMoveCoefficientY(coefficientY);
        }
    }

    public void setTargetMoveCoefficient(float coefficient) {
        setTargetMoveCoefficientX(coefficient);
        setTargetMoveCoefficientY(coefficient);
    }

    /**
     * Applies one value per target, on both axes, by index; with 4 targets and 2 values only the
     * first two change. A null array throws NullPointerException on its length.
     */
    public void setTargetMoveCoefficient(float[] coefficients) {
        final int size = Math.min(mTargets.size(), coefficients.length);
        for(int i = 0; i < size; i++) {
            mTargets.get(i).setMoveCoefficientX(coefficients[i]);
            mTargets.get(i).setMoveCoefficientY(coefficients[i]);
        }
    }

    /**
     * Stores the value and applies it to every current target in mTargets.
     */
    public void setTargetScaleCoefficient(float coefficient) {
        mScaleCoefficient = coefficient;
        for(TargetView target: mTargets) {
            target.setScaleCoefficient(coefficient);
        }
    }

    /**
     * The stored mScaleCoefficient is left unchanged; extra array entries or extra targets are
     * ignored.
     */
    public void setTargetScaleCoefficient(float[] coefficients) {
        final int size = Math.min(mTargets.size(), coefficients.length);
        for(int i = 0; i < size; i++) {
            mTargets.get(i).setScaleCoefficient(coefficients[i]);
        }
    }
    /**
     * Same work as a decor layout: recompute every registered list, then refresh the region and
     * call checkPosition.
     */
    public void updateAllTargetsPosition() {
        LogUtils.d( "update all target's position");
        computePosition(MSG_ALL_TARGETS, null, false);
    }

    /**
     * Removes the decor listener whenever a decor was set, and the parent listener for the
     * parent-style constructors. Returns early if the matching view was never set.
     */
    public void destroy() {
        if (isDecorStyle) {
            if (mDecor == null) {
                return;
            }
            mDecor.getViewTreeObserver().removeOnGlobalLayoutListener(mPositionChangeListener);
        } else {
            // The parent style can also have a decor from setDecor, so its listener is removed
            // first.
            if (mDecor != null) {
                mDecor.getViewTreeObserver().removeOnGlobalLayoutListener(mPositionChangeListener);
            }
            if (mParent == null) {
                return;
            }
            // The maps and target lists are kept; only the listeners are removed.
            mParent.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }


}
