/*
 * Abstract base for a ConstraintLayout list row with icon, title, summary and subtitle views plus
 * one trailing widget on the right: nothing, an arrow, a switch, or a caller-supplied view.
 * Subclasses create the child views in initView and place the title through updateTitlePosition
 * and centerInBaseline, while this class keeps those views in shared protected fields. The
 * setWidgetType overloads pick the trailing widget: they create the switch lazily, attach custom
 * views, and set the visibility of the arrow, switch, custom view and right barrier together.
 * getWidgetWidth reports how much width the visible trailing widget takes, and setEnabled dims the
 * whole row according to day or night theme.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VThemeIconUtils;

public abstract class VListBase extends ConstraintLayout {

    /**
     * Caller-supplied trailing view. It stays null until a custom widget type is set, and a later
     * custom call replaces it.
     */
    protected View mCustomWidget;

    protected Context mContext;
    protected Barrier mLeftBarrier;
    protected Barrier mRightBarrier;
    protected static final float MAX_WIDTH_RATIO = 0.35f;
    protected ImageView mIconView;
    protected ImageView mBadgeView;
    protected ImageView mArrowView;
    protected ProgressBar mLoadingView;
    protected View mSwitchView;
    protected TextView mTitleView;
    protected TextView mSummaryView;
    protected TextView mSubtitleView;
    /**
     * Starts from the shared theme setting. It is passed to the switch when the switch is created
     * and can be changed later through setFollowSystemColor.
     */
    protected boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Current trailing widget, one of the WIDGET_* constants. Because it starts at WIDGET_NONE, a
     * first setWidgetType(WIDGET_NONE) returns at once without touching any view.
     */
    protected int mWidgetType = WIDGET_NONE;
    public static final int WIDGET_NONE = 1;
    public static final int WIDGET_ARROW_RIGHT = 2;
    public static final int WIDGET_SWITCH = 3;
    public static final int WIDGET_CUSTOM = 4;

    public VListBase(@NonNull Context context) {
        super(context);
    }

    public VListBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VListBase(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VListBase(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr); // ConstraintLayout 1.1 has no style-resource constructor
        // mContext is set before initView because subclasses and the widget methods use it for
        // inflation and theme checks.
        mContext = context;
        initView();
    }

    /**
     * Subclasses create and add the child views here. Afterwards mArrowView and mRightBarrier must
     * be non-null, because setWidgetType calls them without null checks.
     */
    protected abstract void initView();

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSummaryView() {
        return mSummaryView;
    }

    public TextView getSubtitleView() {
        return mSubtitleView;
    }

    public ImageView getArrowView() {
        return mArrowView;
    }

    /**
     * The result is the measured width plus the end margin of the widget for the current type. For
     * example, a switch measured at 40 px with a 72 px end margin gives 112. The result is 0 for
     * WIDGET_NONE, an unknown type, or a widget that is GONE. It depends on measured sizes, so it
     * is only meaningful once a measure pass has run.
     */
    protected int getWidgetWidth() {
        int reuslt = 0;
        switch (mWidgetType) {
            case WIDGET_ARROW_RIGHT:
                if (mArrowView.getVisibility() == View.GONE) return 0;
                LayoutParams lpArrow = (LayoutParams) mArrowView.getLayoutParams();
                reuslt = mArrowView.getMeasuredWidth() + lpArrow.getMarginEnd();
                break;
            case WIDGET_SWITCH:
                if (mSwitchView.getVisibility() == View.GONE) {
                    reuslt = 0;
                    return reuslt;
                }
                LayoutParams lpSwitch = (LayoutParams) mSwitchView.getLayoutParams();
                reuslt = mSwitchView.getMeasuredWidth() + lpSwitch.getMarginEnd();
                break;
            case WIDGET_CUSTOM:
                if (mCustomWidget == null || mCustomWidget.getVisibility() == View.GONE) return 0;
                LayoutParams lpCustomView = (LayoutParams) mCustomWidget.getLayoutParams();
                reuslt = mCustomWidget.getMeasuredWidth() + lpCustomView.getMarginEnd();
                break;
            default:
                break;
        }
        return reuslt;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        boolean result = VThemeIconUtils.isNightMode(mContext);
        // In night mode a disabled row fades to alpha 0.4 and otherwise to 0.3. An enabled row is
        // fully opaque in both themes.
        setAlpha(result ? enabled ? 1.0f : 0.4f : enabled ? 1.0f : 0.3f);
        // Each optional child is null-checked because the switch and custom widget exist only
        // after their widget type has been chosen.
        if (mIconView != null) {
            mIconView.setEnabled(enabled);
        }
        if (mBadgeView != null) {
            mBadgeView.setEnabled(enabled);
        }
        if (mLoadingView != null) {
            mLoadingView.setEnabled(enabled);
        }
        if (mArrowView != null) {
            mArrowView.setEnabled(enabled);
        }
        if (mSwitchView != null) {
            mSwitchView.setEnabled(enabled);
        }
        if (mCustomWidget != null) {
            mCustomWidget.setEnabled(enabled);
        }
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        // Colors are reapplied only when the flag actually changes.
        if (mFollowSystemColor != followSystemColor) {
            mFollowSystemColor = followSystemColor;
            updateColor();
        }
    }

    /**
     * This hook does nothing here; subclasses override it to recolor their views after the
     * follow-system-color flag changes.
     */
    protected void updateColor() {
    }

    public void setSummary(CharSequence summary) {
        // A null or empty summary hides the view, so it takes no space in the layout.
        mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        mSummaryView.setText(summary);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mTitleView.setText(title);
        // Called after the visibility change so the subclass can move the title depending on
        // whether it is shown.
        updateTitlePosition();
    }

    public void setTitleAndColor(CharSequence title, ColorStateList titleColor) {
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mTitleView.setText(title);
        mTitleView.setTextColor(titleColor);
        updateTitlePosition();
    }

    protected abstract boolean centerInBaseline();

    protected abstract void updateTitlePosition();


    /**
     * On the first call this creates the switch, gives it id switch_btn so the right barrier can
     * reference it, and adds it GONE; setWidgetType then makes it visible. Later calls only
     * re-anchor the existing switch to the parent's end and vertical center.
     */
    private void addSwitchView() {
        if (mSwitchView == null) {
            mSwitchView = VComponentProxy.createVMoveBoolButton(mContext);
            VComponentProxy.enableFollowSystemColor(mSwitchView, mFollowSystemColor);
            mSwitchView.setId(R.id.switch_btn);
            mSwitchView.setVisibility(View.GONE);
            LayoutParams lpSwitch = generateDefaultLayoutParams();
            lpSwitch.endToEnd = LayoutParams.PARENT_ID;  //确定switch在最右边
            lpSwitch.topToTop = LayoutParams.PARENT_ID;
            lpSwitch.bottomToBottom = LayoutParams.PARENT_ID;
            lpSwitch.setMarginEnd(VPixelUtils.dp2Px(24.0f));  //确定右边距
            addView(mSwitchView, lpSwitch);
        } else {
            LayoutParams lpSwitch = (LayoutParams) mSwitchView.getLayoutParams();
            // If the existing switch has no layout params, its constraints are left unchanged.
            if (lpSwitch == null) return;
            lpSwitch.endToEnd = LayoutParams.PARENT_ID;  //确定switch在最右边
            lpSwitch.topToTop = LayoutParams.PARENT_ID;
            lpSwitch.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The method detaches the custom view from any previous parent, gives it the chosen id,
     * anchors it to the parent's end, and centers it either on the guideline or on the parent,
     * depending on centerInBaseline. It then points the right barrier at the switch, the arrow and
     * this id, so the text columns stop before whichever widget is showing.
     */
    private void addCustomWidget(int widgetId) {
        if (mCustomWidget == null) {
            return;
        }
        //先把自定义的view暂时移除掉
        if (mCustomWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCustomWidget.getParent()).removeView(mCustomWidget);
        }
        //设置视图的id
        mCustomWidget.setId(widgetId);

        //组装自定义视图的布局参数
        LayoutParams lpCustomWidget;
        // Existing params are kept so that constraints or margins set by the caller survive. A
        // view inflated without a root has none, so default params are created for it.
        if (mCustomWidget.getLayoutParams() != null) {
            lpCustomWidget = (LayoutParams) mCustomWidget.getLayoutParams();
        } else {
            lpCustomWidget = generateDefaultLayoutParams();
        }
        //确定自定义视图在布局右边显示内容的末尾
        lpCustomWidget.endToEnd = LayoutParams.PARENT_ID;
        //垂直居中顶部
        lpCustomWidget.topToTop = centerInBaseline() ? R.id.guideline : LayoutParams.PARENT_ID;
        //垂直居中底部
        lpCustomWidget.bottomToBottom = centerInBaseline() ? R.id.guideline : LayoutParams.PARENT_ID;
        //设置父布局右边距
        if (lpCustomWidget.getMarginEnd() == 0) {
            // A 24 dp end margin is applied only when the caller left the end margin at zero, so
            // an explicit margin is kept.
            lpCustomWidget.setMarginEnd(VPixelUtils.dp2Px(24.0f));
        }

        //将自定义widget添加进父布局
        addView(mCustomWidget, lpCustomWidget);

        // 设置barrier reference
        mRightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow, widgetId});
    }


    /**
     * 注意：多次调用该方法，最后一次为生效方式
     *
     * @param widgetType can get them in {@link VListBase}.
     *                   {@link #WIDGET_NONE}
     *                   {@link #WIDGET_ARROW_RIGHT}
     *                   {@link #WIDGET_SWITCH}.
     */
    public void setWidgetType(int widgetType) {
        // This overload cannot carry a view, so a custom type is rejected here instead of failing
        // with a null view later.
        if (widgetType == WIDGET_CUSTOM) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetType(widgetType, null);
    }

    /**
     * 注意：多次调用该方法，最后一次为生效方式
     *
     * @param widgetType can get them in {@link VListBase}.
     *                   {@link #WIDGET_NONE}
     *                   {@link #WIDGET_ARROW_RIGHT}
     *                   {@link #WIDGET_SWITCH}.
     * @param widgetResid 自定义视图的文件
     */
    public void setWidgetType(int widgetType, @LayoutRes int widgetResid) {

        // The view is inflated with a null root, so the layout's root attributes produce no layout
        // params and addCustomWidget falls back to its defaults.
        View customView = LayoutInflater.from(mContext).inflate(widgetResid, null);
        if (customView == null) {
            return;
        }
        setWidgetType(widgetType, customView);
    }

    /**
     * 注意：多次调用该方法，最后一次为生效方式
     *
     * @param widgetType can get them in {@link VListBase}.
     *                   {@link #WIDGET_NONE}
     *                   {@link #WIDGET_ARROW_RIGHT}
     *                   {@link #WIDGET_SWITCH}.
     * @param widgetView 自定义视图
     */
    public void setWidgetType(int widgetType, View widgetView) {
        // A custom type without a view is rejected before any state changes.
        if (widgetType == WIDGET_CUSTOM && widgetView == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }
        // Repeating a built-in type is a no-op. A custom type always goes on, so a new view can
        // replace the current one.
        if (mWidgetType == widgetType && widgetType != WIDGET_CUSTOM)
            return;
        mWidgetType = widgetType;
        // Every part starts as GONE, and each case turns on only what it needs, so switching types
        // hides the previous widget.
        int arrowView = View.GONE;
        int switchView = View.GONE;
        int customView = View.GONE;
        int barrierView = View.GONE;

        switch (widgetType) {
            case WIDGET_NONE:
                break;
            case WIDGET_ARROW_RIGHT:
                barrierView = View.VISIBLE;
                arrowView = View.VISIBLE;
                break;
            case WIDGET_SWITCH:
                // The switch is created or re-anchored only when the switch type is chosen, so
                // rows that never use it do not carry one.
                addSwitchView();
                barrierView = View.VISIBLE;
                switchView = View.VISIBLE;
                break;
            case WIDGET_CUSTOM:
                barrierView = View.VISIBLE;
                customView = View.VISIBLE;
                // The previous custom view is removed only if it differs from the new one and is
                // still a child of this row.
                if (mCustomWidget != null && mCustomWidget != widgetView && mCustomWidget.getParent() == this) {
                    removeView(mCustomWidget);
                }
                mCustomWidget = widgetView;
                // The view's own id is kept when it has one; otherwise the shared widget id is
                // used, which is also the id the barrier then references.
                int widgetId = mCustomWidget.getId() != View.NO_ID ? mCustomWidget.getId() : R.id.widget;
                addCustomWidget(widgetId);
                break;
            default:
                break;
        }
        // The switch and custom view may not exist yet, so they are guarded. The arrow below is
        // expected to come from initView.
        if (mSwitchView != null) {
            mSwitchView.setVisibility(switchView);
        }
        mArrowView.setVisibility(arrowView);
        if (mCustomWidget != null) {
            mCustomWidget.setVisibility(customView);
        }
        mRightBarrier.setVisibility(barrierView);
    }

    /**
     * 设置自定义视图
     *
     * @param developerId 自定义布局id
     */
    public void setCustomWidgetView(@LayoutRes int developerId) {

        // This is the same as setWidgetType(WIDGET_CUSTOM, layout): the layout is inflated and
        // attached as the trailing widget.
        setWidgetType(WIDGET_CUSTOM, developerId);
    }


    public View getCustomWidget() {
        return mCustomWidget;
    }

    public void setCustomWidgetView(View view) {
        // This attaches the given view as the trailing widget. A null view throws
        // IllegalArgumentException.
        setWidgetType(WIDGET_CUSTOM, view);
    }

}
