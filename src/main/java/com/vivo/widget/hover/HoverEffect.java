package com.vivo.widget.hover;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.utils.DBUtils;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;

import java.util.List;

public class HoverEffect {
    public final static int STYLE_CIRCLE_DARK = 1;
    public final static int STYLE_CIRCLE_LIGHT = 2;
    public final static int STYLE_ARROW_DARK = 3;
    public final static int STYLE_ARROW_LIGHT = 4;
    /**
     * Static and public, and shared across instances. Every settings read or user update
     * overwrites it.
     */
    public static int mCurrentPointerStyle = 1;
    /**
     * True from Android 12 (S) onward.
     */
    private static final boolean OVER_R_VERSION = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    /**
     * Static, so the enabled flag is shared by every instance. The last settings read or user
     * override wins for all of them.
     */
    private static boolean mEffectEnable = false;
    private HoverEventHelper mHoverEventHelper;
    private ViewGroup mDecor;
    private ViewGroup mParent;
    private boolean isDecorStyle;
    private Context mContext;
    private long lastDownTime = -1;
    private long lastEventTime;
    private CheckHoverExit mCheckHoverExit;
    private float mLastX;
    private float mLastY;

    public HoverEffect(@NonNull ViewGroup parent, @NonNull HoverEventHelper hoverEventHelper) {
        this.isDecorStyle = false;
        this.mParent = parent;
        this.mHoverEventHelper = hoverEventHelper;
        // Prefers the application context for the settings reads and falls back to the parent's
        // own context.
        this.mContext = this.mParent.getContext().getApplicationContext();
        if (this.mContext == null) {
            this.mContext = this.mParent.getContext();
        }
        updateEffectState();
    }

    /**
     * The helper is still null here, so updateEffectState returns at once. Call it again after
     * setHoverEventHelper to read the settings.
     */
    public HoverEffect(ViewGroup decor) {
        this.mDecor = decor;
        this.isDecorStyle = true;
        this.mContext = decor.getContext();
        updateEffectState();
    }

    /**
     * Everything stays a no-op until a helper is set. mDecor stays null, so setHoverEventHelper
     * hands the helper a null decor.
     */
    public HoverEffect() {

    }

    /**
     * Target and title calls need both a helper and the decor constructor. On instances built from
     * a parent, or with no arguments, these calls do nothing even after a helper is set.
     */
    private boolean checkStyle() {
        return mHoverEventHelper != null && isDecorStyle;
    }

    /**
     * Enables or disables debug logging.
     *
     * @param debug True to enable debug logging.
     */
    public static void enableDebug(boolean debug) {
        LogUtils.init(debug);
    }

    /**
     * A non-null mCheckHoverExit marks a posted check. run() never clears the field; only
     * removeHoverExitCheck does. So once a check has run, no new one is posted until an
     * ACTION_DOWN or an older-release hover enter clears it.
     */
    private void postHoverExitCheck() {
        if(mCheckHoverExit == null) {
            mCheckHoverExit = new CheckHoverExit();
            (isDecorStyle ? mDecor : mParent).postDelayed(mCheckHoverExit, ViewConfiguration.getPressedStateDuration());
        }
    }

    private void removeHoverExitCheck() {
        if(mCheckHoverExit != null) {
            (isDecorStyle ? mDecor : mParent).removeCallbacks(mCheckHoverExit);
            mCheckHoverExit = null;
        }
    }

    private void updateEffectEnableState() {
        if (mContext != null) {
            // Passes 1 as the default value. Only a stored value of exactly 1 enables the effect.
            int mEffectEnableValue = DBUtils.getValueFromSettingSecure(mContext, "cursor_adsorption_effect", 1);
            mEffectEnable = mEffectEnableValue == 1;
        }
    }

    /**
     * Update the adsorption effect enable state by user.
     *
     * @param enable 1 enables the adsorption effect, any other value disables it.
     */
    public static void updateEffectEnableStateByUser(int enable) {
        // Holds only until the next updateEffectState, which rereads the setting and overwrites
        // this for all instances.
        mEffectEnable = enable == 1;
    }

    /**
     * Update the adsorption effect style by user.
     */
    public static void updateEffectStyleByUser(int styleId) {
        mCurrentPointerStyle = styleId;
    }

    /**
     * Passes 1 as the default style. The value is stored as read, with no range check against the
     * STYLE constants.
     */
    private void updateHoverStyle() {
        mCurrentPointerStyle = DBUtils.getValueFromSettingSecure(mContext, "cursor_effect", 1);
    }

    public void addBbkTitleView(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.addBbkTitleView(view);
        }
    }

    /**
     * Add a target view.
     *
     * @param view          View that needs add.
     * @param scene         The scene that the view be added.
     */
    public void addHoverTarget(View view, Scene scene, int targetPadding, int targetWidth, int targetHeight) {
        if (checkStyle()) {
            mHoverEventHelper.addTarget(view, scene, targetPadding, targetWidth, targetHeight);
        }
    }

    /**
     * Adds hover targets for the children of the given group.
     */
    public void addHoverTargets(ViewGroup parent, Scene scene, int defaultPadding, int defaultWidth, int defaultHeight) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByGroup(parent, scene, defaultPadding, defaultWidth, defaultHeight);
        }
    }

    /**
     * The lists are passed to the helper unchanged; their sizes and contents are not checked here.
     */
    public void addHoverTargets(ViewGroup parent, Scene scene, List<Integer> horizontalValue, List<Integer> verticalValue, int widthAndHeight) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByGroup(parent, scene, horizontalValue, verticalValue, widthAndHeight);
        }
    }

    /**
     * Add hover target view for the list of target views.
     */
    public void addHoverTargets(List<View> targetLists, View parent, Scene scene, int targetPadding, int targetWidth,
                                int targetHeight) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByList(targetLists, parent, scene, targetPadding, targetWidth, targetHeight);
        }
    }

    public void addHoverTargets(List<View> targetLists, View parent, Scene scene, List<Integer> horizontalValue, List<Integer> verticalValue, int widthAndHeight) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByList(targetLists, parent, scene, horizontalValue, verticalValue, widthAndHeight);
        }
    }

    public void addNavigationTitle(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.addNavigationTitle(view);
        }
    }


    public void addVToolbar(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.addVToolbar(view);
        }
    }

    /**
     * Adds vivo title view to the {@link HoverEffect}.
     *
     * @param view The view uses for the title.
     */
    public void addVivoTitleView(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.addVivoTitleView(view);
        }
    }

    /**
     * Adds vivo title view which should generate by the user.
     *
     * @param view The view uses for the title.
     */
    public void addVivoTitleViewByUser(ViewGroup view) {
        if (checkStyle()) {
            // The effect is attached to the view through reflection only when the helper accepted
            // the title view.
            if (mHoverEventHelper.addVivoTitleViewByUser(view)) {
                ReflectionUtils.setHoverEffect(view, this);
            }
        }
    }

    /**
     * Remove targets base on the target parent view.
     *
     * @param parent The parent view of the targets should be removed,
     */
    public void clearTargetsByParent(View parent) {
        if (checkStyle()) {
            mHoverEventHelper.clearTargetsByParent(parent);
        }
    }

    /**
     * Only the helper is released. A pending hover exit check stays posted on the view.
     */
    public void destroyEffect() {
        if (mHoverEventHelper != null) {
            mHoverEventHelper.destroy();
        }
    }

    /**
     * @param event must not be null.
     */
    public void dispatchHoverEvent(MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }
        int action = event.getAction();
        long currentEventTime = event.getEventTime();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
                // The delta is measured from the last hover or touch position. The first move
                // after construction measures from (0, 0).
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (mHoverEventHelper != null) {
                    mHoverEventHelper.handleHoverMove(x, y, dx, dy);
                }
                break;
            case MotionEvent.ACTION_HOVER_ENTER: {
                if (mHoverEventHelper != null) {
                    // On Android 12 and later (SDK above R), hover events go straight to the
                    // helper. The time and down-time matching below is only used on older
                    // releases.
                    if (OVER_R_VERSION) {
                        mHoverEventHelper.handleHoverEnter(x, y);
                    } else {
                        removeHoverExitCheck();
                        if (isDecorStyle) {
                            // On older releases, a hover enter with the same event time as the
                            // last ACTION_UP or ACTION_CANCEL ends that touch sequence, so it is
                            // handled as an up rather than a new hover.
                            if (lastEventTime == currentEventTime) {
                                mHoverEventHelper.handleActionUp(x, y);
                            } else {
                                mHoverEventHelper.handleHoverEnter(x, y);
                                // 1: hovering
                                mHoverEventHelper.setHoverState(1);
                            }
                        } else {
                            if (lastEventTime == currentEventTime) {
                                mHoverEventHelper.handleActionUp(x, y);
                            } else {
                                // A value of -1 means no ACTION_DOWN has been seen since the last
                                // real hover exit. A hover enter that shares the down time of the
                                // last ACTION_DOWN belongs to that press, so it is also handled as
                                // an up.
                                if (lastDownTime != -1 && lastDownTime == event.getDownTime()) {
                                    mHoverEventHelper.handleActionUp(x, y);
                                } else {
                                    mHoverEventHelper.handleHoverEnter(x, y);
                                    mHoverEventHelper.setHoverState(1);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT: {
                if (mHoverEventHelper != null) {
                    if (OVER_R_VERSION) {
                        mHoverEventHelper.handleHoverExit(x, y);
                    } else {
                        // A hover exit whose event time equals its down time comes from a button
                        // press starting. The exit is deferred by the pressed-state duration, and
                        // an ACTION_DOWN arriving in that window cancels it.
                        if (currentEventTime == event.getDownTime()) {
                            postHoverExitCheck();
                        } else {
                            mHoverEventHelper.handleHoverExit(x, y);
                            // 0: not hovering
                            mHoverEventHelper.setHoverState(0);
                            // Clears the recorded press so a later hover enter is not matched
                            // against it.
                            lastDownTime = -1;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // Updated after every hover action, including enter and exit. The next move delta and the
        // deferred exit check both read these values.
        mLastX = x;
        mLastY = y;
    }

    /**
     * @param event must not be null.
     */
    public void dispatchTouchEvent(@NonNull MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }

        // getAction is not masked, so any action carrying pointer-index bits falls to the default
        // branch.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Remembered so an older-release hover enter from the same press can be matched by
                // its down time.
                lastDownTime = event.getDownTime();
                // A press cancels any pending deferred hover exit.
                removeHoverExitCheck();
                // The helper is non-null here because shouldDispatch checked it.
                mHoverEventHelper.handleActionDown(event.getX(), event.getY());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // On Android 12 and later the release is passed on at once. Older releases defer
                // it to the hover exit check so the hover enter that follows can be matched first.
                if (OVER_R_VERSION) {
                    mHoverEventHelper.handleActionUp(event.getX(), event.getY());
                } else {
                    // Recorded so the hover enter that follows the release can be recognised by
                    // its matching event time.
                    lastEventTime = event.getEventTime();
                    postHoverExitCheck();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are taken from the last position seen by either dispatch method. For
                // example, a last point of (10, 20) and a move to (13, 18) give dx 3 and dy -2.
                float dx = x - mLastX;
                float dy = y - mLastY;
                mHoverEventHelper.handleActionMove(x, y, dx, dy);
                mLastX = x;
                mLastY = y;
                // Returns early because the position was already stored above.
                return;
            }
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    public void removeBbkTitleView(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.removeBbkTitleView(view);
        }
    }

    public void resetPointer(boolean isMouseVisible) {
        if (checkStyle()) {
            mHoverEventHelper.resetPointer(isMouseVisible);
        }
    }

    /**
     * The setters below need only a helper, so they also work on instances built from a parent.
     */
    public void setBackgroundColor(int backgroundColor) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setBackgroundColor(backgroundColor);
    }

    /**
     * Change the size of hover view.
     *
     * @param width  The width of the hover view
     * @param height The height of the hover view
     */
    public void setEffectDimension(int width, int height) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectDimension(width, height);
    }

    /**
     * The padding of hover view
     *
     * @see HoverEffect#setEffectPadding(int, int, int, int)
     */
    public void setEffectPadding(int padding) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPadding(padding);
    }

    /**
     * The padding of hover view
     */
    public void setEffectPadding(int left, int right, int top, int bottom) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPadding(left, right, top, bottom);
    }

    /**
     * Change the radius of hover view
     */
    public void setEffectRadius(int radius) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectRadius(radius);
    }

    public void setEffectTargets(List<View> targets) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectTargets(targets);
    }

    /**
     * Add hover event helper to the {@link HoverEffect}.
     *
     * @param hoverEventHelper The hover event helper used to handle the hover event.
     */
    public void setHoverEventHelper(HoverEventHelper hoverEventHelper) {
        mHoverEventHelper = hoverEventHelper;
        if (hoverEventHelper != null) {
            // For instances built from a parent, mDecor is null here.
            hoverEventHelper.setDecor(mDecor);
        }
    }

    /**
     * Setting hover view transparency.
     *
     * @param backgroundAlpha The transparency of background
     * @param imgAlpha        The transparency of foreground
     * @param start           startTargetTransparency
     * @param end             endTargetTransparency
     * @see #setBackgroundColor(int)
     */
    public void setHoverViewAlpha(float backgroundAlpha, float imgAlpha, float start, float end) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setHoverViewAlpha(backgroundAlpha, imgAlpha, start, end);
    }

    /**
     * Setting the move coefficient
     *
     * @param pointerCoefficient The coefficient the rate mouse pointer
     * @param hoverXCoefficient  The coefficient the rate hover view move in
     *                           the horizontal direction
     * @param hoverYCoefficient  The coefficient the rate hover view move in
     *                           the vertical direction
     * @param hoverScaleX        The coefficient the hover view scale rate.
     */
    public void setMoveCoefficient(float pointerCoefficient, float hoverXCoefficient,
                                   float hoverYCoefficient, float hoverScaleX) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveCoefficient(pointerCoefficient, hoverXCoefficient, hoverYCoefficient,
                hoverScaleX);
    }

    /**
     * Setting the duration of hover view move animator duration
     */
    public void setMoveDuration(long duration) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveDuration(duration);
    }

    /**
     * Change the shadow dimension of hover effect
     *
     * @param shadowRadius   The radius of hover effect shadow
     * @param shadowDistance The distance of hover effect shadow
     */
    public void setShadowDimension(int shadowRadius, int shadowDistance) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setShadowDimension(shadowRadius, shadowDistance);
    }

    public void setTargetMoveCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficient(coefficient);
    }

    public void setTargetMoveCoefficient(float[] targetMoveCoefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficient(targetMoveCoefficient);
    }

    /**
     * Setting the move coefficient of target view
     *
     * @param coefficient The target view move coefficient in the horizontal direction.
     */
    public void setTargetMoveCoefficientX(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientX(coefficient);
    }

    /**
     * Setting the move coefficient of target view
     *
     * @param coefficient The target view move coefficient in the vertical direction.
     */
    public void setTargetMoveCoefficientY(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientY(coefficient);
    }

    /**
     * Setting the scale coefficient of the target view.
     *
     * @param coefficient The scale coefficient.
     * @see #setTargetScaleCoefficient(float[])
     */
    public void setTargetScaleCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficient(coefficient);
    }

    /**
     * Setting the scale coefficient of the target view.
     *
     * @param targetScale The array of coefficient: Scale-X, Scale-Y.
     */
    public void setTargetScaleCoefficient(float[] targetScale) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficient(targetScale);
    }

    /**
     * Set the target view for the {@link HoverEffect}.
     *
     * @param targetView The {@link TargetEventHelper} to be shown.
     */
    public void setTargetView(TargetEventHelper targetView) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetView(targetView);
    }

    /**
     * Change the extra width and height of the target view
     */
    public void setTargetsDimension(View view, int extraWidth, int extraHeight) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimension(view, extraWidth, extraHeight);
    }

    /**
     * Unlike the target add methods, this needs only a helper, not decor style.
     */
    public void setTargetsDimension(View view, List<Integer> verticalValue, List<Integer> widthAndHeight) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimension(view, verticalValue, widthAndHeight);
    }

    /**
     * Set whether the target view should use the dark mode adsorption effect.
     *
     * @param useDarkMode True, use the dark mode adsorption effect.
     */
    public void setUseDarkMode(boolean useDarkMode) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseDarkMode(useDarkMode);
    }

    /**
     * Set whether the target view should use the light mode adsorption effect.
     *
     * @param useLightMode True, use the light mode adsorption effect.
     */
    public void setUseLightMode(boolean useLightMode) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseLightMode(useLightMode);
    }

    public boolean shouldDispatch(MotionEvent event) {
        // Only mouse events pass. Touch and stylus input, a disabled effect or a missing helper
        // all stop dispatch before any state is touched.
        if (!mEffectEnable || mHoverEventHelper == null
                || !event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            return false;
        }
        return true;
    }

    public void updateAllTargetsPosition() {
        if (checkStyle()) {
            mHoverEventHelper.updateAllTargetsPosition();
        }
    }

    /**
     * Reads both settings only when a helper is present; otherwise the static values stay as they
     * were.
     */
    public void updateEffectState() {
        if (mHoverEventHelper == null) {
            return;
        }
        updateEffectEnableState();
        updateHoverStyle();
    }

    public void updateHoverTargets(ViewGroup parent, Scene scene, int defaultPadding, int defaultWidth, int defaultHeight) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsByGroup(parent, scene, defaultPadding, defaultWidth, defaultHeight);
        }
    }

    public void updateHoverTargets(ViewGroup parent, Scene scene, List<Integer> horizontalValue, List<Integer> verticalValue, int widthAndHeightValue) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsByGroup(parent, scene, horizontalValue, verticalValue, widthAndHeightValue);
        }
    }

    /**
     * Updates the position of the targets of the given view.
     *
     * @param target View
     */
    public void updateTargetsPosition(View target) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPosition(target);
        }
    }

    /**
     * Updates the position of the targets of the given view.
     *
     * @param target View
     * @param animate use animation
     */
    public void updateTargetsPosition(View target, boolean animate) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPosition(target, animate);
        }
    }

    public void updateNavigationTitle(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.updateNavigationTitle(view);
        }
    }


    public void updateVToolbar(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.updateVToolbar(view);
        }
    }

    /**
     * Update the vivo title view.
     *
     * @param view The view uses for the title.
     */
    public void updateVivoTitleView(ViewGroup view) {
        if (checkStyle()) {
            mHoverEventHelper.updateVivoTitleView(view);
        }
    }

    /**
     * Runs on the view's thread after the delay. It reuses the last recorded coordinates because
     * no event is available. The state check keeps an exit from being reported twice.
     */
    private class CheckHoverExit implements Runnable {
        @Override
        public void run() {
            // Reaches here only after shouldDispatch succeeded, so the helper was non-null when
            // the check was posted.
            if (mHoverEventHelper.getHoverState() != 0) {
                mHoverEventHelper.handleHoverExit(mLastX, mLastY);
                mHoverEventHelper.setHoverState(0);
            }
        }
    }
}
