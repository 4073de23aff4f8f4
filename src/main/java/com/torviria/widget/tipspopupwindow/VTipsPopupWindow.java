/*
 * Shows help or tool tips as a PopupWindow with an arrow that points at an anchor view. A
 * setHelpTips, setToolTips or Builder.build call inflates the content, records the tip type and a
 * view wrap, and hands the view to addView, which sets the window background and elevation for
 * that type. showPointTo works out drop-down offsets from the arrow gravity and measured sizes.
 * Showing registers a window-attach listener that starts a scale-and-fade animation from the arrow
 * tip, and dismiss plays it in reverse. Two flags, one for enter and one for exit, block
 * overlapping show and dismiss calls while an animation runs.
 */
package com.torviria.widget.tipspopupwindow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.lang.reflect.Method;

/**
 * 工具弹框和帮助弹框组件
 */
public class VTipsPopupWindow extends PopupWindow {
    private static final String TAG = "VTipsPopupWindow";

    //系统空间特性名
    private static final String SPACE_FEATURE = "vivo.software.spacesystem";

    /**
     * Compared with the global ANIMATOR_DURATION_SCALE setting. When the two match, the enter and
     * exit paths skip their animators and show or dismiss the window at once.
     */
    private static final String ANIMATION_OFF_VALUE = "0";

    /**
     * Used for inflation, resources, the layout-direction check and the settings lookup, so every
     * method that inflates or positions content depends on it.
     */
    private Context mContext;

    /**
     * Root view passed to setContentView. After the window attaches, its parent becomes
     * backgroundView, which the animations and the outline act on.
     */
    private VTipsContainer mContentView = null;

    /**
     * Arrow-and-bubble layout taken from the container. Many public setters skip their work when
     * it is null, and show and dismiss return early in that case.
     */
    private VTipsLayout VTips = null;

    //箭头方向，默认为Gravity.TOP
    private int mArrowGravity = Gravity.TOP;

    /**
     * Distance from a side edge to the arrow tip for the corner gravities. obtainArrowTopPoint,
     * showPointTo, updatePopup and both flex methods use it, so the arrow position and the offsets
     * stay aligned only while they all use this same value.
     */
    private static final int DEF_ARROW_OFFSET = VResUtils.dp2Px(28);

    //箭头顶部偏移量
    private int mArrowTopOffset;

    /**
     * Holder for the single content view. addView empties it before adding, so each content call
     * replaces the previous content.
     */
    private RelativeLayout mVTipsContent = null;

    /**
     * Taken from the container each time the window is shown, so that a new window-attach listener
     * can be registered on it.
     */
    private ViewTreeObserver mObserver = null;
    private ViewTreeObserver.OnWindowAttachListener mOnWindowAttachListener = null;

    /**
     * True from a show call until the enter animation ends or is cancelled, or until it is skipped
     * because animations are off. While it is true, showAsDropDown and showAtLocation return
     * without doing anything.
     */
    private boolean mIsEnterAimation = false;
    /**
     * True from the moment dismiss starts the exit until the exit animation ends or is cancelled.
     * It makes repeated dismiss calls return early and also blocks new show calls.
     */
    private boolean mIsExitAnimation = false;

    /**
     * Kept so that addView can push the colour-following choice to the container again each time
     * new content is set.
     */
    private boolean mFollowSystemColor = true;

    /**
     * Pushed to the container by addView. It also decides whether checkSpaceShadow takes the
     * corner radius from the system fillet level.
     */
    private boolean mFollowSystemRadius = true;

    /**
     * Stays -1 until a help or tool content method sets it. With -1, addView changes neither the
     * background nor the elevation, and the deprecated setText and setButtonText methods leave
     * whatever value is already there.
     */
    private int mTipType = -1;

    private static final int TIP_TYPE_HELP = 0;//帮助弹框
    private static final int TIP_TYPE_TOOL = 1;//工具弹框

    /**
     * Only the two-argument constructor sets this. It is applied when content is inflated, so it
     * affects text created after construction and cannot be changed later through this field.
     */
    private int mTextMaxWidth = -1;//弹框帮助文本的最大宽度，-1为不指定

    //通过反射设置光源参数以调整阴影效果
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs on every layout of the background view. It looks up two View methods by
            // reflection, sets a fixed elevation, calls both methods with fixed light values and
            // then invalidates the view so the shadow is redrawn.
            try {
                Class clz = Class.forName("android.view.View");
                Method methodLG = clz.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method methodLA = clz.getMethod("setLightSourceAlpha", float.class, float.class);
                v.setElevation(208);
                methodLG.setAccessible(true);
                methodLG.invoke(v, 0.0f, 0.0f, 10000.0f, 2650.0f);
                methodLA.setAccessible(true);
                methodLA.invoke(v, 0.0f, 0.13f);
                v.invalidate();
            } catch (Exception e) {
                // Taken when the reflective lookup or call throws. It falls back to the
                // dimension-resource elevation and, from API 28, a spot shadow colour; the
                // exception is logged and layout carries on.
                v.setElevation(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    v.setOutlineSpotShadowColor(Color.parseColor("#64000000"));
                }

                VLogUtils.e(TAG, "setLightSourceGeometry: ", e);
            }
        }
    };

    /**
     * Registered on the anchor by showPointTo and updatePopup. When the anchor leaves its window,
     * the listener removes itself and closes the popup without animation, so the tip does not stay
     * on screen after the view it points at is gone.
     */
    private final View.OnAttachStateChangeListener rootAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            dismissImmediately();
        }
    };

    private static final int CLOSE_POPUP = 0;//关闭PopupWindow
    /**
     * Runs on the main looper, so a delayed CLOSE_POPUP message calls the animated dismiss on the
     * UI thread. dismiss removes any pending message, so a scheduled close never fires after a
     * manual one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLOSE_POPUP) {
                dismiss();
            }
        }
    };
    /**
     * Set by the help and tool content methods and by Builder.build. addView passes it to the
     * container, calButtonLayoutRule reads its buttons, and the flex methods read its text view
     * and reserved width. The deprecated content methods do not replace it.
     */
    private VTipsPopupWindowViewWrap viewWrap;

    /**
     * 创建弹框
     * @param context
     */
    public VTipsPopupWindow(Context context) {
        // Builds the container and picks up its arrow layout and content holder before applying
        // the window settings. WRAP_CONTENT sizing lets the window follow the content. Animation
        // style 0 removes any window-level transition, which leaves enterAnimation and
        // exitAnimation as the only visible transitions.
        super();

        mContext = context;

        mContentView = new VTipsContainer(context);
        VTips = mContentView.getVTips();

        mVTipsContent = mContentView.getVTipsContent();

        VTips.setContentBackground();

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(mContentView);
        setAnimationStyle(0);
    }

    /**
     * 创建弹框
     * @param context
     * @param maxWidth 弹框帮助文本的最大宽度
     */
    public VTipsPopupWindow(Context context, int maxWidth) {
        // Stores the text limit after normal construction. It only takes effect for content
        // inflated by later setHelpTips or setToolTips calls.
        this(context);
        mTextMaxWidth = maxWidth;
    }

    private void addViewTreeObserver() {
        // Called once per show, before the superclass shows the window. On attach, it reads the
        // container's parent as backgroundView; tool tips hide it at alpha 0 and, where supported,
        // get the outline and shadow. The enter animation is posted 36 ms later. On detach, the
        // listener removes itself and closes the window without animation.
        mObserver = mContentView.getViewTreeObserver();

        mOnWindowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                backgroundView = (View) mContentView.getParent();
                if (backgroundView != null && mTipType == TIP_TYPE_TOOL) {
                    // Only tool tips are hidden here. Help tips reach alpha 0 when the animator's
                    // onAnimationStart runs.
                    backgroundView.setAlpha(0);
                    checkSpaceShadow(backgroundView);
                }
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareEnterAnimation();
                    }
                }, 36);
            }

            @Override
            public void onWindowDetached() {
                mContentView.getViewTreeObserver().removeOnWindowAttachListener(mOnWindowAttachListener);
                dismissImmediately();
            }
        };

        mObserver.addOnWindowAttachListener(mOnWindowAttachListener);
    }

    /**
     * A null context counts as left-to-right. Otherwise the answer comes from the current
     * configuration, so it reflects the direction at the time of the call.
     */
    private boolean isRtl(Context context) {
        if (context == null)
            return false;
        return context.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    //启动入场动画
    private void prepareEnterAnimation() {
        enterAnimation();
    }

    private View backgroundView;
    /**
     * Scales backgroundView from 0.8 to 1.0 and fades it from 0 to 1 over 300 ms, with the pivot
     * at the arrow tip so the bubble grows out of the point it indicates. For example, a fraction
     * of 0.5 gives a scale of 0.9 and an alpha of 0.5.
     */
    private void enterAnimation() {
        // With animations turned off in settings, the content and background are shown fully at
        // once and the enter flag is cleared, so the next show is not blocked.
        if (isAnimatorDurationScaleDisable()) {
            if (VTips != null)
                VTips.setVisibility(View.VISIBLE);
            if (backgroundView != null)
                backgroundView.setAlpha(1);
            mIsEnterAimation = false;
            return;
        }
        if (backgroundView == null)
            return;
        // Clears the exit flag before animating, so a dismiss can start the exit while the entry
        // is still running.
        mIsExitAnimation = false;
        PointF arrowTopPoint = VTips.getArrowTopPoint();
        backgroundView.setPivotX(arrowTopPoint.x);
        backgroundView.setPivotY(arrowTopPoint.y);
        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0, 1F);
        enterAnimator.setDuration(300);
        enterAnimator.setInterpolator(new PathInterpolator(0.28f, 0.85f, 0.3f, 1.0f));
        enterAnimator.setRepeatCount(0);
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                backgroundView.setScaleX(0.8F + 0.2f * fraction);
                backgroundView.setScaleY(0.8F + 0.2f * fraction);
                backgroundView.setAlpha(fraction);

            }
        });
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the arrow layout visible at the first frame while forcing the background
                // to alpha 0, so the full bubble never appears before the fade begins.
                VTips.setVisibility(View.VISIBLE);
                if (backgroundView != null)
                    backgroundView.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsEnterAimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsEnterAimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        enterAnimator.start();
    }

    // 退场动画
    private void exitAnimation() {
        // Reverses the entry: the value runs from 1 to 0, so the scale goes from 1.0 to 0.8 and
        // the alpha from 1 to 0 over 300 ms around the arrow tip. With animations off, or before
        // any attach has set backgroundView, the window closes at once and the flags are cleared.
        if (isAnimatorDurationScaleDisable()) {
            super.dismiss();
            mIsExitAnimation = false;
            return;
        }
        if (backgroundView == null) {
            super.dismiss();
            mIsEnterAimation = false;
            mIsExitAnimation = false;
            return;
        }
        PointF arrowTopPoint = VTips.getArrowTopPoint();
        backgroundView.setPivotX(arrowTopPoint.x);
        backgroundView.setPivotY(arrowTopPoint.y);
        ValueAnimator exitAnimator = ValueAnimator.ofFloat(1f, 0f);
        exitAnimator.setDuration(300);
        exitAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        exitAnimator.setRepeatCount(0);
        exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                backgroundView.setScaleX(0.8F + 0.2f * fraction);
                backgroundView.setScaleY(0.8F + 0.2f * fraction);
                backgroundView.setAlpha(fraction);
            }
        });
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls PopupWindow.dismiss directly. The overridden dismiss would return
                // immediately here because mIsExitAnimation is still true. Making the arrow layout
                // invisible means the next entry starts hidden until its onAnimationStart runs.
                VTipsPopupWindow.super.dismiss();
                VTips.setVisibility(View.INVISIBLE);
                mIsExitAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                VTipsPopupWindow.super.dismiss();
                VTips.setVisibility(View.INVISIBLE);
                mIsExitAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Clears the enter flag as the exit starts, so a show that arrives after the exit finishes
        // is not blocked by an entry that was interrupted.
        mIsEnterAimation = false;
        exitAnimator.start();
    }

    /**
     * 防重复关闭：弹出框正在播放退场动画或者已经消失时不再处理
     */

    @Override
    public void dismiss() {
        // Ignored when the window is not showing, when an exit is already running, or when there
        // is no arrow layout, so rapid taps on close start only one exit animation.
        if (!isShowing() || mIsExitAnimation || VTips == null) {
            return;
        }
        mIsExitAnimation = true;
        mHandler.removeMessages(CLOSE_POPUP);
        exitAnimation();
    }

    /**
     * 延时关闭弹框
     * @param delayMillis 延时毫秒数
     */
    public void dismissDelay(long delayMillis) {
        // Replaces any pending scheduled close. For example, dismissDelay(3000) followed by
        // dismissDelay(1000) closes the window once, after 1000 ms.
        mHandler.removeMessages(CLOSE_POPUP);
        mHandler.sendEmptyMessageDelayed(CLOSE_POPUP, delayMillis);
    }

    public void dismissImmediately() {
        // Closes the window with no animation and without touching the animation flags. The
        // anchor-detach and window-detach paths use it.
        super.dismiss();
    }

    private boolean isAnimatorDurationScaleDisable() {
        // TextUtils.equals returns false for a null setting, so a device with no stored value is
        // treated as having animations on.
        String animatorDurationScale = Settings.Global.getString(mContext.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE);

        return TextUtils.equals(ANIMATION_OFF_VALUE, animatorDurationScale);
    }

    /**
     * Cached after the first reflective lookup, so later checks on this instance only invoke the
     * method.
     */
    private Method isFeatureSupportMethod;

    /**
     * Asks a platform feature class, found by reflection, whether SPACE_FEATURE is supported. Any
     * failure in the lookup or the call is logged and counts as not supported.
     */
    private boolean isSpaceShadowSupport() {
        try {
            if (isFeatureSupportMethod == null) {
                Class featureSupportClazz = Class.forName("android.util.FtFeature");
                isFeatureSupportMethod = featureSupportClazz.getDeclaredMethod("isFeatureSupport", String.class);
                isFeatureSupportMethod.setAccessible(true);
            }
            return (Boolean) isFeatureSupportMethod.invoke(null, SPACE_FEATURE);
        } catch (Exception e) {
            VLogUtils.e(TAG, "isFeatureSupport failed: " + e.toString());
        }
        return false;
    }

    /**
     * Moves the arrow tip along the edge the arrow sits on and changes the point it is given. Top
     * and bottom gravities shift x, while left and right shift y. For example, a TOP tip at x=100
     * with an offset of 10 becomes x=110.
     */
    private PointF adjustArrowTopPointWithOffset(PointF arrowTop) {
        switch (mArrowGravity) {
            case Gravity.TOP:
            case Gravity.LEFT | Gravity.TOP:
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.BOTTOM:
            case Gravity.BOTTOM | Gravity.LEFT:
            case Gravity.BOTTOM | Gravity.RIGHT:
                arrowTop.x += mArrowTopOffset;
                break;
            case Gravity.LEFT:
            case Gravity.RIGHT:
                arrowTop.y += mArrowTopOffset;
                break;
            default:
                break;
        }
        return arrowTop;
    }

    /**
     * 箭头顶部偏移，即箭头的中心相对箭头顶部位置的偏移
     * @param offset
     */
    public void setArrowOffset(int offset) {
        // Stored here for the outline path and passed to the arrow layout for drawing, so the
        // drawn arrow and the clipped outline move together.
        mArrowTopOffset = offset;
        if (VTips != null)
            VTips.setArrowOffset(offset);
    }

    private PointF obtainArrowTopPoint(View anchor) {
        // Finds the arrow tip in the given view's own coordinates: the centre of the top or bottom
        // edge, a point DEF_ARROW_OFFSET in from a corner, or the middle of the left or right
        // side. Unknown gravities give (0,0). For example, with width 300 and DEF_ARROW_OFFSET at
        // 84, TOP|RIGHT gives x=216, y=0.
        PointF arrowTop = new PointF(0, 0);
        float x = 0, y = 0;
        int width = anchor.getWidth();
        int height = anchor.getHeight();

        switch (mArrowGravity) {
            case Gravity.TOP:
                x = width / 2f;
                y = 0;
                break;
            case Gravity.TOP | Gravity.LEFT:
                x = DEF_ARROW_OFFSET;
                y = 0;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                x = width - DEF_ARROW_OFFSET;
                y = 0;
                break;
            case Gravity.LEFT:
                x = 0;
                y = height / 2F;
                break;
            case Gravity.RIGHT:
                x = width;
                y = height / 2F;
                break;
            case Gravity.BOTTOM:
                x = width / 2F;
                y = height;
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                x = DEF_ARROW_OFFSET;
                y = height;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                x = width - DEF_ARROW_OFFSET;
                y = height;
                break;
            default:
                break;
        }

        arrowTop.x = x;
        arrowTop.y = y;
        return arrowTop;
    }

    /**
     * Combines the gravity-based tip with mArrowTopOffset. The outline provider calls it with the
     * background view.
     */
    private PointF getArrowTopPoint(View anchor) {
        PointF src = obtainArrowTopPoint(anchor);
        return adjustArrowTopPointWithOffset(src);
    }

    /**
     * 获取箭头高度
     * @return
     */
    public int getArrowHeight() {
        // Returns 0 when there is no arrow layout. The positioning code adds this value into its
        // vertical and horizontal offsets.
        if (VTips != null)
            return VTips.getArrowHeight();
        return 0;
    }

    /**
     * 获取箭头宽度
     * @return
     */
    public int getArrowWidth() {
        if (VTips != null)
            return VTips.getArrowWidth();
        return 0;
    }

    /**
     * 获取弹框布局尺寸
     * @return
     */
    public Size getContentSize(){
        // Returns a fresh Size built from the arrow layout's measured content size, or null when
        // there is no arrow layout. showPointTo and updatePopup use it to centre the bubble or
        // shift it by its own size.
        if(VTips != null){
            Size size = VTips.getContentSize();
            int measureHeight = size.getHeight();
            int measureWidth = size.getWidth();

            return new Size(measureWidth,measureHeight);
        }
        return null;
    }

    /**
     * 设置箭头对齐的方向
     * @param gravity 箭头对齐方向。取值如下：
     *                 Gravity.TOP、Gravity.LEFT | Gravity.TOP、Gravity.TOP | Gravity.RIGHT、
     *                 Gravity.LEFT、Gravity.RIGHT、Gravity.BOTTOM、Gravity.BOTTOM | Gravity.LEFT、
     *                 Gravity.BOTTOM | Gravity.RIGHT、Gravity.START | Gravity.TOP、Gravity.END | Gravity.TOP、
     *                 Gravity.START、Gravity.END、Gravity.START | Gravity.BOTTOM、Gravity.END | Gravity.BOTTOM
     */
    public void setArrowGravity(int gravity) {
        // Turns the relative START and END values into absolute LEFT and RIGHT using the layout
        // direction at the time of the call. For example, START|TOP becomes TOP|RIGHT in
        // right-to-left layout and TOP|LEFT otherwise. Absolute values are stored unchanged. Other
        // switches in this class only have cases for the absolute values, so anything else gives
        // zero offsets and a (0,0) tip.
        switch (gravity) {
            case Gravity.START | Gravity.TOP:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.TOP | Gravity.RIGHT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.TOP | Gravity.LEFT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            case Gravity.END | Gravity.TOP:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.TOP | Gravity.LEFT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.TOP | Gravity.RIGHT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            case Gravity.START:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.RIGHT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.LEFT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            case Gravity.END:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.LEFT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.RIGHT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            case Gravity.START | Gravity.BOTTOM:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            case Gravity.END | Gravity.BOTTOM:
                if (isRtl(mContext)) {
                    mArrowGravity = Gravity.BOTTOM | Gravity.LEFT;
                    VTips.setArrowGravity(mArrowGravity);
                    break;
                }
                mArrowGravity = Gravity.BOTTOM | Gravity.RIGHT;
                VTips.setArrowGravity(mArrowGravity);
                break;
            default:
                mArrowGravity = gravity;
                if (VTips !=null) {
                    VTips.setArrowGravity(gravity);
                }
                break;
        }
    }

    /**
     * 设置箭头高度
     * @param height 箭头高度
     */
    public void setArrowHeight(int height) {
        // Only forwarded to the arrow layout. Because getArrowHeight reads it back, positions
        // computed after this call include the new height.
        if (VTips !=null) VTips.setArrowHeight(height);
    }

    /**
     * 设置箭头宽度
     * @param width 箭头宽度
     */
    public void setArrowWidth(int width) {
        if (VTips !=null) VTips.setArrowWidth(width);
    }

    /**
     * 设置箭头内容背景色
     * @param color
     */
    public void setBackgroundColor(int color) {
        // Applies the colour to both the fill and the stroke, so no outline of another colour
        // shows, and to the container behind the bubble.
        if (VTips != null) {
            VTips.setBackgroundColor(color);
            VTips.setStrokeColor(color);
        }
        mContentView.setBackgroundColor(color);
    }

    private void setTipType(int tipType) {
        mTipType = tipType;
    }

    /**
     * 设置跟随系统颜色
     * @param isFollow true为跟随，false为不跟随
     */
    public void setFollowSystemColor(boolean isFollow) {
        // Stored as well as forwarded, because the next addView pushes the stored value to the
        // container again.
        mFollowSystemColor = isFollow;
        mContentView.setFollowSystemColor(isFollow);
    }

    /**
     * 设置描边颜色
     * @param color
     */
    public void setStrokeColor(int color) {
        if (VTips != null) VTips.setStrokeColor(color);
    }

    /**
     * 设置跟随系统圆角
     * @param isFollow true为跟随，false为不跟随
     */
    public void setFollowSystemRadius(boolean isFollow) {
        // Also read by checkSpaceShadow when it chooses the outline corner radius on the next
        // window attach.
        mFollowSystemRadius = isFollow;
        mContentView.setFollowSystemRadius(isFollow);
    }

    public VTipsLayout getVTipsLayout() {
        return VTips;
    }

    public View addView(int layoutId) {
        // Inflating with a null root means the layout root's own layout_ attributes are not
        // applied; the view is then handed to addView(View).
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(layoutId), null, false);
        addView(view);
        return view;
    }

    public View addView(View view) {
        // Swaps in the single content view, then passes the tip type and wrap to the container.
        // Help tips get a transparent background and no window elevation. Tool tips get the window
        // elevation from a dimension resource and a background that depends on
        // supportSpaceAndClipPath. With tip type -1, only the radius setting is passed on.
        mVTipsContent.removeAllViews();
        mVTipsContent.addView(view);
        mContentView.setTipType(mTipType);
        mContentView.setViewWrap(viewWrap);
        if (mTipType == TIP_TYPE_HELP) {
            mContentView.setFollowSystemColor(mFollowSystemColor);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setElevation(0);
        } else if (mTipType == TIP_TYPE_TOOL) {
            mContentView.setFollowSystemColor(mFollowSystemColor);

            if (supportSpaceAndClipPath()) {
                // From API 34 a solid tool colour is used. The outline set in checkSpaceShadow
                // clips that colour to the bubble shape.
                setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0)));
            } else {
                // Below API 34 the drawable keeps its colour, but draw only paints a transparent
                // rectangle over its bounds, so the window background contributes no visible fill.
                setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_shadow_color_rom_14_0)){
                    @Override
                    public void draw(Canvas canvas) {
                        Rect mBounds = getBounds();
                        Paint mPaint = new Paint();
                        mPaint.setColor(Color.TRANSPARENT);
                        canvas.drawRect(mBounds,mPaint);
                    }
                });
            }

            setElevation(VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtipspopupwindow_elevation_rom14_0));
        }
        mContentView.setFollowSystemRadius(mFollowSystemRadius);

        return view;
    }

    @Deprecated
    public View setText(int resid) {
        // Deprecated text content using the older layout. It changes neither the tip type nor the
        // view wrap, so addView handles the window according to whatever type was set before.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tv_vtip);
        if (tv != null) tv.setText(resid);
        addView(view);
        return view;
    }

    @Deprecated
    public View setText(String text) {
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tv_vtip);
        if (tv != null) tv.setText(text);
        addView(view);
        return view;
    }

    /**
     * Builds a help tip: inflates the text layout, applies the stored maximum width and weight 60,
     * and wires the close button to the animated dismiss. The wider close area forwards its clicks
     * to that button. The wrap records 62 dp as the width taken by non-text parts, and the flex
     * methods subtract it from the bubble width. The wrap is created before addView so the
     * container receives it.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text) {
        setTipType(TIP_TYPE_HELP);

        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);

        TextView tv = view.findViewById(R.id.tips_text);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);

        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setTextTv(tv);
        viewWrap.setWidthUsed(VResUtils.dp2Px(62));

        if (tv != null) tv.setText(text);

        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);

        // Help tips are not focusable, unlike tool tips. PopupWindow applies the focus setting
        // when the window is next shown or updated.
        setFocusable(false);
        addView(view);

        return viewWrap;
    }

    /**
     * Uses the text-and-image layout, so 94 dp is reserved for non-text parts instead of 62 dp.
     * The icon drawable is set as the image view's background, not its image.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, int textColor, Drawable iconDrawable) {
        setTipType(TIP_TYPE_HELP);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_image_rom14_0), null, false);

        TextView tv = view.findViewById(R.id.tv_vtip);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);

        ImageView icon = view.findViewById(R.id.iv_vimg);

        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setTextTv(tv);
        viewWrap.setIconImage(icon);
        viewWrap.setWidthUsed(VResUtils.dp2Px(94));

        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(textColor);
        }

        if (icon != null) {
            icon.setBackground(iconDrawable);
        }
        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);

        setFocusable(false);
        addView(view);

        return viewWrap;
    }

    /**
     * Same as the three-argument form, but keeps the text colour from the layout.
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, Drawable iconDrawable) {
        setTipType(TIP_TYPE_HELP);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_image_rom14_0), null, false);

        TextView tv = view.findViewById(R.id.tv_vtip);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);

        ImageView icon = view.findViewById(R.id.iv_vimg);

        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setTextTv(tv);
        viewWrap.setIconImage(icon);
        viewWrap.setWidthUsed(VResUtils.dp2Px(94));

        if (tv != null) tv.setText(text);
        if (icon != null)
            icon.setBackground(iconDrawable);

        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);

        setFocusable(false);
        addView(view);

        return viewWrap;
    }

    /**
     * Shares the help text layout but sets the tool text colour, the tool exit drawable on the
     * close button and focus on. Because the type is tool, addView gives the window a tool
     * background and elevation, and the attach listener later hides the background until the entry
     * starts.
     */
    public VTipsPopupWindowViewWrap setToolTips(CharSequence text) {
        setTipType(TIP_TYPE_TOOL);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);

        TextView tv = view.findViewById(R.id.tips_text);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);
        tv.setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));

        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imgbtn.setBackgroundResource(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0);

        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setTextTv(tv);
        viewWrap.setWidthUsed(VResUtils.dp2Px(62));

        tv.setText(text);

        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);

        setFocusable(true);

        addView(view);

        return viewWrap;
    }



    /**
     * 设置文字颜色
     */
    public VTipsPopupWindowViewWrap setHelpTips(CharSequence text, int textColor) {
        // Same flow as setHelpTips(CharSequence) with an explicit text colour applied after the
        // text is set.
        setTipType(TIP_TYPE_HELP);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView tv = view.findViewById(R.id.tips_text);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);
        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setTextTv(tv);
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setWidthUsed(VResUtils.dp2Px(62));
        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(textColor);
        }
        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);
        setFocusable(false);
        addView(view);
        return viewWrap;
    }

    /**
     * 设置文字颜色
     */
    public VTipsPopupWindowViewWrap setToolTips(CharSequence text, int textColor) {
        // The tool text colour is set first and then replaced by textColor, so the caller's colour
        // is the one that shows.
        setTipType(TIP_TYPE_TOOL);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_text_rom14_0), null, false);
        TextView tv = view.findViewById(R.id.tips_text);
        if (mTextMaxWidth != -1) {
            tv.setMaxWidth(mTextMaxWidth);
        }
        //字重60
        VTextWeightUtils.setTextWeight60(tv);
        tv.setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
        ImageButton imgbtn = view.findViewById(R.id.tips_img);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imgbtn.setBackgroundResource(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0);
        viewWrap = new VTipsPopupWindowViewWrap();
        viewWrap.setCloseImage(imgbtn);
        viewWrap.setTextTv(tv);
        viewWrap.setWidthUsed(VResUtils.dp2Px(62));
        RelativeLayout layout = view.findViewById(R.id.tips_close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn.callOnClick();
            }
        });
        tv.setText(text);
        tv.setTextColor(textColor);

        VViewUtils.setClickAnimByTouchListener(imgbtn);
        VViewUtils.setClickAnimByTouchListener(layout);

        setFocusable(true);
        addView(view);
        return viewWrap;
    }

    /**
     * Used by Builder.build so that addView passes the Builder's wrap, including the button
     * layout, to the container.
     */
    private void setViewWrap(VTipsPopupWindowViewWrap viewWrap) {
        this.viewWrap = viewWrap;
    }

    /**
     * Only Builder.build calls this, and only when a non-zero button colour was given.
     */
    private void setTextBtnColor(int color) {
        mContentView.setTextBtnColor(color);
    }

    /**
     * 设置带按钮图标的文本内容
     * @param text 标题文字内容
     * @return 按钮图标
     */
    @Deprecated
    public View setButtonText(String text) {
        // Deprecated. It returns the button image so the caller can attach its own click handling,
        // and it turns off both focus and outside touch. The tip type and the view wrap are left
        // unchanged.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_button_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tips_text);
        ImageView imgbtn = view.findViewById(R.id.tips_img);
        if (tv != null) tv.setText(text);
        setFocusable(false);
        setOutsideTouchable(false);
        addView(view);
        return imgbtn;
    }

    @Deprecated
    public View setButtonText(String text, int color) {
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_button_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tips_text);
        ImageView imgbtn = view.findViewById(R.id.tips_img);
        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(color);
        }
        setFocusable(false);
        setOutsideTouchable(false);
        addView(view);
        return imgbtn;
    }

    @Deprecated
    public View setText(String text, int color) {
        // Deprecated coloured-text variant on the older layout. It takes the same addView path as
        // setText(String).
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tv_vtip);
        tv.setTextColor(color);
        if (tv != null) tv.setText(text);
        addView(view);
        return view;
    }

    @Deprecated
    public View setText(String text, int color, int textMaxWidth) {
        // Deprecated variant that also limits the text width directly, independent of
        // mTextMaxWidth.
        View view = LayoutInflater.from(mContext).inflate(mContext.getResources().getLayout(R.layout.torviria_tipspopupwindow_content_text_rom13_5), null, false);
        TextView tv = view.findViewById(R.id.tv_vtip);
        tv.setTextColor(color);
        tv.setMaxWidth(textMaxWidth);
        if (tv != null) tv.setText(text);
        addView(view);
        return view;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The button orientation is decided before the window measures its content. The enter flag
        // is set before the superclass call, so a second show during attach is ignored. A listener
        // is registered on each show and removes itself when the window detaches.
        if (isShowing() || mIsEnterAimation || mIsExitAnimation
                || VTips == null) {
            return;
        }
        calButtonLayoutRule();
        mIsEnterAimation = true;
        addViewTreeObserver();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Same guards and setup as showAsDropDown, for placing the window at a fixed location.
        if (isShowing() || mIsEnterAimation || mIsExitAnimation
                || VTips == null) {
            return;
        }
        calButtonLayoutRule();
        mIsEnterAimation = true;
        addViewTreeObserver();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 弹框指向view显示,偏移量为0
     * @param anchor 弹框所要指向的view
     */
    public void showPointTo(View anchor) {
        // Shows the tip with zero offsets on both axes.
        showPointTo(anchor, 0, 0);
    }

    /**
     * 弹框指向view显示,指定偏移量
     * @param anchor 弹框所要指向的view
     * @param offx x方向的偏移量
     * @param offy y方向的偏移量
     */
    public void showPointTo(View anchor, int offx, int offy) {
        // Offsets are relative to the anchor's bottom-left drop-down position and use measured
        // sizes, so both the anchor and the content must already be measured. For TOP with content
        // 300 and anchor 100, x=-100 centres the bubble under the anchor. For BOTTOM with anchor
        // height 100, content 200 and arrow 30, y=-330 lifts it above the anchor. For TOP|LEFT
        // with anchor 100 and DEF_ARROW_OFFSET 84, x=-34, which puts the tip at 50, the anchor's
        // centre.
        anchor.removeOnAttachStateChangeListener(rootAttachListener);
        anchor.addOnAttachStateChangeListener(rootAttachListener);

        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();

        Size measuredSize = getContentSize();
        int measureWidth = measuredSize.getWidth();
        int measureHeight = measuredSize.getHeight();
        int x = 0;
        int y = 0;
        switch (mArrowGravity) {
            case Gravity.LEFT:
                x = anchorWidth;
                y = -(anchorHeight + measureHeight) / 2;
                break;
            case Gravity.RIGHT:
                x = -measureWidth - getArrowHeight();
                y = -(anchorHeight + measureHeight) / 2;
                break;

            case Gravity.TOP:
                x = -(measureWidth - anchorWidth) / 2;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                x = -(measureWidth - anchorWidth / 2 - DEF_ARROW_OFFSET);
                break;
            case Gravity.TOP | Gravity.LEFT:
                x = anchorWidth / 2 - DEF_ARROW_OFFSET;
                break;

            case Gravity.BOTTOM:
                x = -(measureWidth - anchorWidth) / 2;
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                x = -(measureWidth - anchorWidth / 2 - DEF_ARROW_OFFSET);
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                x = anchorWidth / 2 - DEF_ARROW_OFFSET;
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            default:
                break;
        }

        // In right-to-left layout the x offset is shifted left by the anchor width. For example,
        // x=-100 with a 100-wide anchor becomes -200.
        if (isRtl(mContext)) {
            x = x - anchorWidth;
        }

        showAsDropDown(anchor, x + offx, y + offy);
    }

    /**
     * 弹框指向view显示,指定偏移量, 弹框大小自动调整
     * @param anchor
     * @param offx
     * @param offy
     */
    public void showPointToFlex(View anchor, int offx, int offy) {
        // Limits the tip text so the bubble fits in the window. The space on each side of the
        // anchor is measured with a 24 dp margin, and the result is capped at 312 dp. Centred
        // gravities use twice the narrower side plus the anchor width: with left 100, right 400
        // and anchor 80, the limit is 280. Corner gravities extend from the anchor centre by
        // DEF_ARROW_OFFSET. Unlisted gravities skip the limit.
        int[] anchorLoc = new int[2];
        int[] anchorSize = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        anchorSize[0] = anchor.getMeasuredWidth();
        anchorSize[1] = anchor.getMeasuredHeight();
        int leftWidth = anchorLoc[0] - VResUtils.dp2Px(24);
        // The root view's measured width is used as the right edge for the space calculation.
        int rightWidth = anchor.getRootView().getMeasuredWidth() - anchorLoc[0] - anchorSize[0] - VResUtils.dp2Px(24);

        int maxWidth;
        switch (mArrowGravity) {
            case Gravity.LEFT:
                maxWidth = Math.min(rightWidth - getArrowHeight(), VResUtils.dp2Px(312));
                break;
            case Gravity.RIGHT:
                maxWidth = Math.min(leftWidth - getArrowHeight(), VResUtils.dp2Px(312));
                break;
            case Gravity.TOP:
                maxWidth = Math.min(Math.min(leftWidth, rightWidth) * 2 + anchorSize[0], VResUtils.dp2Px(312));
                break;
            case Gravity.TOP | Gravity.RIGHT:
                maxWidth = Math.min(leftWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            case Gravity.TOP | Gravity.LEFT:
                maxWidth = Math.min(rightWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;

            case Gravity.BOTTOM:
                maxWidth = Math.min(Math.min(leftWidth, rightWidth) * 2 + anchorSize[0], VResUtils.dp2Px(312));
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                maxWidth = Math.min(leftWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                maxWidth = Math.min(rightWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            default:
                showPointTo(anchor, offx, offy);
                return;
        }
        // The text limit is the bubble limit minus the width the wrap reserved for non-text parts.
        // For example, 312 dp minus 62 dp gives 250 dp.
        TextView textTv = viewWrap.getTextTv();
        textTv.setMaxWidth(maxWidth - viewWrap.getWidthUsed());

        showPointTo(anchor, offx, offy);
    }

    /**
     * 更新已显示弹框的位置
     *
     * @param anchor 指示基准View
     * @param offx x方向上的偏移量
     * @param offy y方向上的偏移量
     */
    public void updatePopup(View anchor, int offx, int offy) {
        // Uses the same offset rules as showPointTo, so any change to one must be made in the
        // other. The anchor listener is refreshed even if the window is hidden, but the position
        // is only updated while the window is showing.
        anchor.removeOnAttachStateChangeListener(rootAttachListener);
        anchor.addOnAttachStateChangeListener(rootAttachListener);

        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();

        Size measuredSize = getContentSize();
        int measureWidth = measuredSize.getWidth();
        int measureHeight = measuredSize.getHeight();
        int x = 0;
        int y = 0;
        switch (mArrowGravity) {
            case Gravity.LEFT:
                x = anchorWidth;
                y = -(anchorHeight + measureHeight) / 2;
                break;
            case Gravity.RIGHT:
                x = -measureWidth - getArrowHeight();
                y = -(anchorHeight + measureHeight) / 2;
                break;

            case Gravity.TOP:
                x = -(measureWidth - anchorWidth) / 2;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                x = -(measureWidth - anchorWidth / 2 - DEF_ARROW_OFFSET);
                break;
            case Gravity.TOP | Gravity.LEFT:
                x = anchorWidth / 2 - DEF_ARROW_OFFSET;
                break;

            case Gravity.BOTTOM:
                x = -(measureWidth - anchorWidth) / 2;
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                x = -(measureWidth - anchorWidth / 2 - DEF_ARROW_OFFSET);
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                x = anchorWidth / 2 - DEF_ARROW_OFFSET;
                y = -(anchorHeight + measureHeight + getArrowHeight());
                break;
            default:
                break;
        }

        if(isRtl(mContext)){
            x = x - anchorWidth;
        }

        if (isShowing()) {
            update(anchor, x + offx, y + offy, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 更新弹框，指向view显示,指定偏移量,弹框大小自动调整
     */
    public void updatePopupFlex(View anchor, int offx, int offy) {
        // Same width limit as showPointToFlex, but ends in updatePopup. The text limit is
        // therefore changed even when the window is not showing.
        int[] anchorLoc = new int[2];
        int[] anchorSize = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        anchorSize[0] = anchor.getMeasuredWidth();
        anchorSize[1] = anchor.getMeasuredHeight();
        int leftWidth = anchorLoc[0] - VResUtils.dp2Px(24);
        int rightWidth = anchor.getRootView().getMeasuredWidth() - anchorLoc[0] - anchorSize[0] - VResUtils.dp2Px(24);
        int maxWidth;
        switch (mArrowGravity) {
            case Gravity.LEFT:
                maxWidth = Math.min(rightWidth - getArrowHeight(), VResUtils.dp2Px(312));
                break;
            case Gravity.RIGHT:
                maxWidth = Math.min(leftWidth - getArrowHeight(), VResUtils.dp2Px(312));
                break;
            case Gravity.TOP:
                maxWidth = Math.min(Math.min(leftWidth, rightWidth) * 2 + anchorSize[0], VResUtils.dp2Px(312));
                break;
            case Gravity.TOP | Gravity.RIGHT:
                maxWidth = Math.min(leftWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            case Gravity.TOP | Gravity.LEFT:
                maxWidth = Math.min(rightWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;

            case Gravity.BOTTOM:
                maxWidth = Math.min(Math.min(leftWidth, rightWidth) * 2 + anchorSize[0], VResUtils.dp2Px(312));
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                maxWidth = Math.min(leftWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                maxWidth = Math.min(rightWidth + anchorSize[0] / 2 + DEF_ARROW_OFFSET, VResUtils.dp2Px(312));
                break;
            default:
                updatePopup(anchor, offx, offy);
                return;
        }
        TextView textTv = viewWrap.getTextTv();
        textTv.setMaxWidth(maxWidth - viewWrap.getWidthUsed());

        updatePopup(anchor, offx, offy);
    }

    /**
     * 帮助弹框构建器，可指定文本、图片和按钮
     */
    public static class Builder {
        /**
         * Holds the settings until build. Each build call creates a new popup and replaces the
         * view fields that the getters return, and those fields are null before the first build.
         */
        private CharSequence text;
        private int textColor;
        private Drawable imageDrawable;
        private String mainBtnText;
        private String secondaryBtnText;
        private int textBtnColor;
        private View.OnClickListener mainBtnClickListener;
        private View.OnClickListener secondaryBtnClickListener;
        private Context context;
        private ImageView closeImg;
        private TextView mainBtn;
        private TextView secondaryBtn;
        private TextView textView;
        private ImageView imageView;
        private View view;
        private VTipsPopupWindow tipsPopupWindow;
        /**
         * -1 means no text width limit is applied in build.
         */
        private int textMaxWidth = -1;

        /**
         * String resources are resolved at once, so the context's locale at construction decides
         * the text.
         */
        public Builder(Context context, int textId) {
            this.context = context;
            this.text = context.getString(textId);
        }

        public Builder(Context context, int textId, int maxWidth) {
            this.context = context;
            this.text = context.getString(textId);
            this.textMaxWidth = maxWidth;
        }


        public Builder(Context context, CharSequence text) {
            this.context = context;
            this.text = text;
        }

        public Builder(Context context, CharSequence text, int maxWidth) {
            this.context = context;
            this.text = text;
            this.textMaxWidth = maxWidth;
        }


        //文字
        public Builder setText(int textId, int textColorId) {
            // Resolves the colour resource at once. build treats 0 as unset, so the layout colour
            // stays when the colour value is 0.
            this.text = context.getString(textId);
            this.textColor = context.getResources().getColor(textColorId);
            return this;
        }

        //文字
        public Builder setText(String text, int textColor) {
            this.text = text;
            this.textColor = textColor;
            return this;
        }

        //图片
        public Builder setImageDrawable(Drawable drawable) {
            this.imageDrawable = drawable;
            return this;
        }

        /**
         * Loads the drawable from the context immediately. A non-null image makes build show the
         * image view and reserve more width.
         */
        public Builder setImageDrawable(int drawableId) {
            Drawable drawable = context.getDrawable(drawableId);
            this.imageDrawable = drawable;
            return this;
        }

        //按钮1
        public Builder setMainButton(int textId, View.OnClickListener clickListener) {
            // build shows and wires the main button only when this text is non-null. The listener
            // is attached as given, including null.
            this.mainBtnText = context.getString(textId);
            this.mainBtnClickListener = clickListener;
            return this;
        }

        public Builder setMainButton(String mainBtnText, View.OnClickListener clickListener) {
            this.mainBtnText = mainBtnText;
            this.mainBtnClickListener = clickListener;
            return this;
        }

        //按钮2
        public Builder setSecondaryButton(int textId, View.OnClickListener clickListener) {
            // Same rule as the main button: a null text keeps the secondary button out of build.
            this.secondaryBtnText = context.getString(textId);
            this.secondaryBtnClickListener = clickListener;
            return this;
        }

        public Builder setSecondaryButton(String secondaryBtnText, View.OnClickListener clickListener) {
            this.secondaryBtnText = secondaryBtnText;
            this.secondaryBtnClickListener = clickListener;
            return this;
        }

        /**
         * 0 means no colour is passed to the popup's button text.
         */
        public Builder setTextBtnColor(int color) {
            this.textBtnColor = color;
            return this;
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getMainBtn() {
            return mainBtn;
        }

        public TextView getSecondaryBtn() {
            return secondaryBtn;
        }

        public View getCloseBtn() {
            return closeImg;
        }

        public View getView() {
            return view;
        }

        public VTipsPopupWindow build() {
            // Builds a focus-less help popup from the button layout: wires close clicks, applies
            // weight 60 to the text and weight 75 to both buttons, and shows each button or the
            // image only when set. The wrap reserves 62 dp, or 118 dp with an image, and carries
            // the button layout, so showing the popup runs calButtonLayoutRule. The wrap is stored
            // before addView so the container receives it.
            tipsPopupWindow = new VTipsPopupWindow(context);
            tipsPopupWindow.setTipType(TIP_TYPE_HELP);

            tipsPopupWindow.setFocusable(false);
            view = LayoutInflater.from(context).inflate(
                    context.getResources().getLayout(R.layout.torviria_tipspopupwindow_help_text_button_rom14_0), null, false);

            textView = view.findViewById(R.id.tv_vtip);

            closeImg = view.findViewById(R.id.tips_img);

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsPopupWindow.dismiss();
                }
            });

            if (textMaxWidth != -1) {
                textView.setMaxWidth(textMaxWidth);
            }
            mainBtn = view.findViewById(R.id.main_button);
            secondaryBtn = view.findViewById(R.id.secondary_button);
            imageView = view.findViewById(R.id.iv_vimg);

            //字重60
            VTextWeightUtils.setTextWeight60(textView);

            //按钮都使用字重75
            VTextWeightUtils.setTextWeight75(mainBtn);
            VTextWeightUtils.setTextWeight75(secondaryBtn);

            RelativeLayout layout = view.findViewById(R.id.tips_close);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeImg.callOnClick();
                }
            });
            VViewUtils.setClickAnimByTouchListener(closeImg);
            VViewUtils.setClickAnimByTouchListener(layout);

            textView.setText(text);
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }

            if (mainBtnText != null) {
                mainBtn.setText(mainBtnText);
                mainBtn.setOnClickListener(mainBtnClickListener);
                mainBtn.setVisibility(View.VISIBLE);
                VViewUtils.setClickAnimByTouchListener(mainBtn);
            }

            if (secondaryBtnText != null) {
                secondaryBtn.setText(secondaryBtnText);
                secondaryBtn.setOnClickListener(secondaryBtnClickListener);
                secondaryBtn.setVisibility(View.VISIBLE);
                VViewUtils.setClickAnimByTouchListener(secondaryBtn);
            }

            VTipsPopupWindowViewWrap viewWrap = new VTipsPopupWindowViewWrap();
            viewWrap.setWidthUsed(VResUtils.dp2Px(62));

            if (imageDrawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
                viewWrap.setWidthUsed(VResUtils.dp2Px(118));
            }


            if (textBtnColor != 0) {
                tipsPopupWindow.setTextBtnColor(textBtnColor);
            }

            LinearLayout buttonLayout = view.findViewById(R.id.button_layout);
            viewWrap.setCloseImage(closeImg);
            viewWrap.setMainButtonTv(mainBtn);
            viewWrap.setSecondaryButtonTv(secondaryBtn);
            viewWrap.setTextTv(textView);
            viewWrap.setButtonLayout(buttonLayout);
            tipsPopupWindow.setViewWrap(viewWrap);

            tipsPopupWindow.addView(view);

            return tipsPopupWindow;
        }
    }

    /**
     * 计算按钮布局方向
     */
    private void calButtonLayoutRule() {
        // Only acts when a button layout exists, which only Builder.build provides. It measures
        // the text and both buttons without constraints. If the two buttons plus a 10 dp gap are
        // wider than the text, they are stacked vertically; otherwise they sit in a row. For
        // example, buttons of 200 and 150 plus a 30 px gap make 380, which is more than a 350-wide
        // text, so they stack.
        if (viewWrap == null) {
            return;
        }
        LinearLayout buttonLayout = viewWrap.getButtonLayout();
        if (buttonLayout != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int spec1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewWrap.getTextTv().measure(spec, spec1);
            viewWrap.getMainButtonTv().measure(spec, spec1);
            viewWrap.getSecondaryButtonTv().measure(spec, spec1);

            if (viewWrap.getMainButtonTv().getMeasuredWidth()
                    + viewWrap.getSecondaryButtonTv()
                    .getMeasuredWidth() + VResUtils.dp2Px(10)
                    > viewWrap.getTextTv().getMeasuredWidth()) {
                // In a vertical stack the secondary button loses its start margin. The main button
                // gets 12 dp of bottom padding only when the secondary button is visible.
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.LayoutParams secondaryBtnLyp = viewWrap.getSecondaryButtonTv().getLayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondaryBtnLyp;
                layoutParams.setMarginStart(0);
                if (viewWrap.getSecondaryButtonTv().getVisibility() == View.VISIBLE) {
                    viewWrap.getMainButtonTv().setPadding(0, 0, 0, VResUtils.dp2Px(12));
                }

                secondaryBtnLyp = layoutParams;
                viewWrap.getSecondaryButtonTv().setLayoutParams(secondaryBtnLyp);
            } else {
                // In a row the buttons are separated by a 10 dp start margin, and the main button
                // always gets 16 dp of bottom padding.
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.LayoutParams secondaryBtnLyp = viewWrap.getSecondaryButtonTv().getLayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondaryBtnLyp;
                layoutParams.setMarginStart(VResUtils.dp2Px(10));
                viewWrap.getMainButtonTv().setPadding(0, 0, 0, VResUtils.dp2Px(16));

                secondaryBtnLyp = layoutParams;
                viewWrap.getSecondaryButtonTv().setLayoutParams(secondaryBtnLyp);
            }
        }
    }

    /**
     * 支持时设置阴影效果，并按弹框及箭头形状裁剪轮廓
     * @param view
     */
    private void checkSpaceShadow(View view) {
        // Only runs on API 34 and later. It adds the shadow layout listener and picks a corner
        // radius of 12 dp. If the radius follows the system and the merged ROM version is at least
        // 14, fillet levels 0 to 3 map to 4, 12, 17 and 24 dp. Any other level keeps 12 dp.
        if (!supportSpaceAndClipPath()) {
            return;
        }
        view.addOnLayoutChangeListener(layoutChangeListener);

        final int defaultRadius = 12;
        int radius = VResUtils.dp2Px(defaultRadius);
        if (mFollowSystemRadius && VRomVersionUtils.getMergedRomVersion(mContext) >= 14.0f) {
            int filletLevel = VThemeIconUtils.getSystemFilletLevel();
            switch (filletLevel) {
                case 0:
                    radius = VResUtils.dp2Px(4);
                    break;
                case 1:
                    radius = VResUtils.dp2Px(defaultRadius);
                    break;
                case 2:
                    radius = VResUtils.dp2Px(17);
                    break;
                case 3:
                    radius = VResUtils.dp2Px(24);
                    break;
            }
        }
        final float finalRadius = radius;
        //设置环阴影效果
        backgroundView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is the union of a rounded body, inset by the arrow height on the
                // arrow side, and a triangular arrow. The triangle's base reaches 3 px into the
                // body so the union has no gap. For TOP with arrow height 30, width 40 and the tip
                // at (100,0), the corners are (80,33), (100,0) and (120,33).
                PointF arrowTopPoint = getArrowTopPoint(view);
                Path viewPath = new Path();
                Path arrowPath = new Path();
                switch (mArrowGravity) {
                    case Gravity.TOP:
                    case Gravity.TOP | Gravity.LEFT:
                    case Gravity.TOP | Gravity.RIGHT:
                        viewPath.addRoundRect(new RectF(0, getArrowHeight(), view.getWidth(), view.getHeight()), finalRadius, finalRadius, Path.Direction.CW);
                        arrowPath.moveTo(arrowTopPoint.x - getArrowWidth() / 2.0f, getArrowHeight() + 3);
                        arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                        arrowPath.lineTo(arrowTopPoint.x + getArrowWidth() / 2.0f, getArrowHeight() + 3);
                        break;
                    case Gravity.BOTTOM:
                    case Gravity.BOTTOM | Gravity.LEFT:
                    case Gravity.BOTTOM | Gravity.RIGHT:
                        viewPath.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight() - getArrowHeight()), finalRadius, finalRadius, Path.Direction.CW);
                        arrowPath.moveTo(arrowTopPoint.x - getArrowWidth() / 2.0f, arrowTopPoint.y - getArrowHeight() - 3);
                        arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                        arrowPath.lineTo(arrowTopPoint.x + getArrowWidth() / 2.0f, arrowTopPoint.y - getArrowHeight() - 3);
                        break;
                    case Gravity.LEFT:
                        viewPath.addRoundRect(new RectF(getArrowHeight(), 0, view.getWidth(), view.getHeight()), finalRadius, finalRadius, Path.Direction.CW);
                        arrowPath.moveTo(getArrowHeight() + 3, arrowTopPoint.y - getArrowWidth() / 2.0f);
                        arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                        arrowPath.lineTo(getArrowHeight() + 3, arrowTopPoint.y + getArrowWidth() / 2.0f);
                        break;
                    case Gravity.RIGHT:
                        viewPath.addRoundRect(new RectF(0, 0, view.getWidth() - getArrowHeight(), view.getHeight()), finalRadius, finalRadius, Path.Direction.CW);
                        arrowPath.moveTo(view.getWidth() - getArrowHeight() - 3, arrowTopPoint.y - getArrowWidth() / 2.0f);
                        arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                        arrowPath.lineTo(view.getWidth() - getArrowHeight() - 3, arrowTopPoint.y + getArrowWidth() / 2.0f);
                        break;
                    default:
                        break;
                }
                arrowPath.close();
                //合并路径
                viewPath.op(arrowPath, Path.Op.UNION);

                // Outline.setPath is only available from API 30.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(viewPath);
                }
            }
        });

        // Clipping to the outline cuts the window background and the content to the
        // bubble-and-arrow shape, and the shadow follows the same shape.
        backgroundView.setClipToOutline(true);
    }

    /**
     * Gates both the solid tool background in addView and the outline and shadow setup in
     * checkSpaceShadow.
     */
    private boolean supportSpaceAndClipPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

}
