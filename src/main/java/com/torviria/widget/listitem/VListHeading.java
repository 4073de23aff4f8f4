/*
 * Builds a list group heading whose children are placed with ConstraintLayout constraints. A title
 * sits on the left, with an optional loading spinner next to it, and an optional summary and
 * trailing widget sit on the right, all centred on a horizontal guideline at 55% of the height.
 * initView creates the guideline, title, arrow, summary and two barriers, while the loading view
 * is created only when first needed. Widget types 16 to 19 become ready-made views in
 * getWidgetView and are passed to the base class as type 4 with that view. onMeasure divides the
 * free width between title and summary, and updateColor tints the text and blue-arrow widgets from
 * the system colour or from stored defaults.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.ColorUtils;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * 组标题控件
 */
public class VListHeading extends VListBase {

    /**
     * Set only when getWidgetView builds the TEXT widget, and kept so updateTextWidgetTextColor
     * can recolour it later.
     */
    private TextView mTextWidget;
    /**
     * Widget type codes handled by getWidgetView. They work out to ARROW_BLUE 16, ARROW_UP 17,
     * ARROW_DOWN 18 and TEXT 19, so they fall outside the plain types passed straight to the base
     * class.
     */
    public static final int ARROW_BLUE = 1 << 4;
    public static final int ARROW_UP = 1 << 4 | 1;
    public static final int ARROW_DOWN = 1 << 4 | 1 << 1;
    public static final int TEXT = 1 << 4 | 1 << 1 | 1;
    private ImageView mArrowBlueImage;
    /**
     * Stays null until setArrowBlueWidgetColor is called. While it is null,
     * updateArrowBlueWidgetColor uses getSystemColorStateList instead.
     */
    private ColorStateList mDefaultArrowBlueWidgetColor;
    /**
     * Filled from a colour resource at the end of construction and replaced by setTextWidgetColor.
     * It is also what getSystemColorStateList returns when no system primary colour applies.
     */
    private ColorStateList mDefaultTextWidgetColor;

    public VListHeading(@NonNull Context context) {
        this(context, null);
    }

    public VListHeading(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListHeading(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Keeps the heading at least 40dp tall, since the guideline-centred children do not set
        // the height on their own.
        setMinHeight(VPixelUtils.dp2Px(40));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyleAttr, defStyleRes);
        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            setTitle(typedArray.getString(R.styleable.VListHeading_title));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            setLoadingVisible(typedArray.getBoolean(R.styleable.VListHeading_showLoading, false));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            setSummary(typedArray.getString(R.styleable.VListHeading_summary));
        }
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            // If the attribute is present but not an int, 1 is used as the plain type.
            int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType, 1);
            View widgetView = getWidgetView(widgetType, typedArray);
            // A non-null view means the type was one of 16 to 19. The base class then gets type 4
            // together with the built view, and no layout resource is needed.
            if (widgetView != null) {
                super.setWidgetType(4, widgetView);
            } else if (widgetType == 4) {
                // Type 4 without a widgetLayout attribute sets no widget at all.
                if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                    super.setWidgetType(widgetType, typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0));
                }
            } else {
                super.setWidgetType(widgetType);
            }
        }
        typedArray.recycle();
        // This default is read by getSystemColorStateList and by the default branch of
        // updateColor.
        mDefaultTextWidgetColor = VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0);
    }

    private void addArrowView() {
        // Creates the arrow only once. On later calls the else branch just pins the existing
        // arrow's end back to the parent's end.
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(GONE);
            mArrowView.setImageResource(R.drawable.torviria_vlist_icon_arrow_rom13_0);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // Constraining both top and bottom to the guideline centres the arrow on the line at
            // 55% of the height, not on the row's middle.
            layoutParams.topToTop = R.id.guideline;
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24));
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(mArrowView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mArrowView.getLayoutParams();
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }


    private void addGuideline() {
        Guideline guideLine = new Guideline(mContext);
        guideLine.setId(R.id.guideline);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
        // 0.55 puts the centre line a little below the middle. Title, summary, arrow and loading
        // view all align to it.
        layoutParams.guidePercent = 0.55f;
        addView(guideLine, layoutParams);
    }

    private void addLeftBarrier() {
        if (mLeftBarrier == null) {
            mLeftBarrier = new Barrier(mContext);
            mLeftBarrier.setId(R.id.left_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // As a START barrier it follows the leftmost start edge of the arrow, widget and
            // summary. The loading view ends against it, so it cannot overlap any of them.
            mLeftBarrier.setReferencedIds(new int[]{R.id.arrow, R.id.widget, R.id.summary});
            mLeftBarrier.setType(Barrier.START);
            addView(mLeftBarrier, layoutParams);
        }
    }

    private void addLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = VComponentProxy.createVProgressBar(mContext);
            mLoadingView.setId(R.id.loading);
            mLoadingView.setVisibility(GONE);
            // Fixed at 24dp square, so onMeasure can read a stable width from it once it is
            // visible.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(VPixelUtils.dp2Px(24), VPixelUtils.dp2Px(24));
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.topToTop = R.id.guideline;
            // With start tied to the title and end tied to the left barrier, a bias of 0 keeps the
            // spinner right after the title instead of centring it in the gap.
            layoutParams.horizontalBias = 0;
            layoutParams.startToEnd = R.id.title;
            layoutParams.endToStart = R.id.left_barrier;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(10));
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(20));
            addView(mLoadingView, layoutParams);
        }
    }

    private void addRightBarrier() {
        if (mRightBarrier == null) {
            mRightBarrier = new Barrier(mContext);
            mRightBarrier.setId(R.id.right_barrier);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // Unlike the left barrier, this one leaves out the summary, because the summary itself
            // is anchored to this barrier.
            mRightBarrier.setReferencedIds(new int[]{R.id.arrow, R.id.widget});
            mRightBarrier.setType(Barrier.START);
            addView(mRightBarrier, layoutParams);
        }
    }

    private void addSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new TextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            mSummaryView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_list_summary_color_rom13_0));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mSummaryView.setIncludeFontPadding(false);
            // Starting cap of 90dp; onMeasure replaces it with a value computed from the available
            // width.
            mSummaryView.setMaxWidth(VPixelUtils.dp2Px(90));
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.topToTop = R.id.guideline;
            layoutParams.endToStart = R.id.right_barrier;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
            // When the end target is gone, ConstraintLayout uses this 24dp instead of the 10dp
            // margin. onMeasure charges the same amount for widget type 1.
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(24);
            addView(mSummaryView, layoutParams);
        }
    }

    private void addTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(GONE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mTitleView.setIncludeFontPadding(false);
            mTitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_list_heading_title_color_rom13_0));
            VTextWeightUtils.setTextWeight65(mTitleView);
            mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ConstraintLayout.LayoutParams layoutParams = generateDefaultLayoutParams();
            // A width of 0 is match-constraint, so the title's size comes from its constraints and
            // the max width set in onMeasure.
            layoutParams.width = 0;
            layoutParams.bottomToBottom = R.id.guideline;
            layoutParams.topToTop = R.id.guideline;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(20);
            addView(mTitleView, layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mTitleView.getLayoutParams();
            // If the title has no layout params yet, nothing can be adjusted, so the method stops
            // here.
            if (layoutParams == null) {
                return;
            }
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        }
    }

    /**
     * Builds a colour list from the system primary colour when the colour mode is 1 or above and
     * the colour is not -1. Otherwise it falls back to mDefaultTextWidgetColor.
     */
    private ColorStateList getSystemColorStateList() {
        int colorMode = VThemeIconUtils.getSystemColorMode();
        if (colorMode >= 1) {
            int color = VThemeIconUtils.getSystemPrimaryColor();
            if (color != -1) {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new int[]{}};
                // Alpha 77 is about 30% of 255, so the pressed-and-enabled state shows a faded
                // primary colour. The empty state set that follows matches every other state with
                // the full colour.
                int pressedColor = ColorUtils.setAlphaComponent(color, 77);
                int[] colors = new int[]{pressedColor, color};
                return new ColorStateList(states, colors);
            }
        }
        return mDefaultTextWidgetColor;
    }

    /**
     * Each call creates a new view. Only ARROW_BLUE and TEXT store theirs in fields for later
     * recolouring, and any other type returns null so callers pass it to the base class unchanged.
     */
    private View getWidgetView(int widgetType, TypedArray typedArray) {
        View view = null;
        if (widgetType == ARROW_BLUE) {
            mArrowBlueImage = new ImageView(mContext);
            mArrowBlueImage.setImageResource(R.drawable.torviria_vlist_icon_arrow_right_blue_rom13_5);
            mArrowBlueImage.setClickable(true);
            mArrowBlueImage.setScaleType(ImageView.ScaleType.CENTER);
            ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.height = VPixelUtils.dp2Px(40);
            // The 46x40dp box with CENTER scale gives a touch target larger than the icon. The
            // blue arrow gets a 10dp end margin, while the up and down arrows use 6dp.
            layoutParams.width = VPixelUtils.dp2Px(46);
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
            view = mArrowBlueImage;
            mArrowBlueImage.setLayoutParams(layoutParams);
        } else if (widgetType == ARROW_UP) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.torviria_vlist_icon_arrow_up_rom13_5);
            imageView.setClickable(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.height = VPixelUtils.dp2Px(40);
            layoutParams.width = VPixelUtils.dp2Px(46);
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(6));
            view = imageView;
            imageView.setLayoutParams(layoutParams);
        } else if (widgetType == ARROW_DOWN) {
            ImageView imageView = new ImageView(mContext);
            imageView.setClickable(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.torviria_vlist_icon_arrow_down_rom13_5);
            ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.height = VPixelUtils.dp2Px(40);
            layoutParams.width = VPixelUtils.dp2Px(46);
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(6));
            view = imageView;
            imageView.setLayoutParams(layoutParams);
        } else if (widgetType == TEXT) {
            mTextWidget = new TextView(mContext);
            mTextWidget.setClickable(true);
            mTextWidget.setGravity(Gravity.CENTER_VERTICAL);
            mTextWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            VTextWeightUtils.setTextWeight65(mTextWidget);
            // typedArray is null when called from setWidgetType(int), so a TEXT widget created
            // that way starts with no text.
            if (typedArray != null && typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                mTextWidget.setText(typedArray.getString(R.styleable.VListHeading_textWidgetStr));
            }
            ViewGroup.MarginLayoutParams layoutParams = generateDefaultLayoutParams();
            // Only the height is fixed at 40dp; the width is left as the default params set it.
            layoutParams.height = VPixelUtils.dp2Px(40);
            view = mTextWidget;
            mTextWidget.setLayoutParams(layoutParams);
        }
        return view;
    }

    private void updateArrowBlueWidgetColor(ColorStateList colorStateList) {
        if (mArrowBlueImage != null) {
            // A null argument means no custom colour was set, so the system-derived list is used,
            // and the icon is tinted with SRC_IN.
            Drawable rightImageViewDrawable = VViewUtils.tintDrawableColor(mArrowBlueImage.getDrawable(),
                                                                           colorStateList != null ? colorStateList : getSystemColorStateList(), PorterDuff.Mode.SRC_IN);
            mArrowBlueImage.setImageDrawable(rightImageViewDrawable);
        }
    }

    private void updateTextWidgetTextColor(ColorStateList colorStateList) {
        // The text colour is only applied while the widget is visible. A hidden text widget keeps
        // its previous colour until a later updateColor call.
        if (mTextWidget != null && mTextWidget.getVisibility() == View.VISIBLE) {
            mTextWidget.setTextColor(colorStateList);
        }
    }

    @Override
    protected boolean centerInBaseline() {
        // Overridden to return false for this heading.
        return false;
    }

    @Override
    protected void initView() {
        // Only the guideline, title, arrow, summary and barriers are added here. The loading view
        // waits for setLoadingVisible, so onMeasure has to null-check it.
        addGuideline();
        addTitleView();
        addArrowView();
        addRightBarrier();
        addSummaryView();
        addLeftBarrier();
    }

    /** 按可用宽度分配标题与摘要的最大宽度 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives this view's own measured width, which the width budget below is
        // based on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring with a 0 spec (UNSPECIFIED) gives the natural width of the title and summary
        // text. A view that is gone counts as 0 just below.
        mTitleView.measure(0, 0);
        mSummaryView.measure(0, 0);
        int leftWidth = mTitleView.getVisibility() == GONE ? 0 : mTitleView.getMeasuredWidth();
        int rightWidth = mSummaryView.getVisibility() == GONE ? 0 : mSummaryView.getMeasuredWidth();
        int loadingMarginSpace = 0;
        int loadingWidth = 0;
        if (mLoadingView != null) {
            if (mLoadingView.getVisibility() == VISIBLE) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mLoadingView.getLayoutParams();
                loadingMarginSpace = layoutParams.getMarginStart();
                loadingWidth = mLoadingView.getMeasuredWidth();
            }
        }
        int titleSummarySpace = ((ConstraintLayout.LayoutParams)mTitleView.getLayoutParams()).getMarginStart();
        // Everything in widthPadding is space the title and summary cannot use: the widget, the
        // spinner with its start margin, and the title's 24dp start margin. The summary's end
        // margin and a 20dp slack are added after this.
        int widthPadding = getWidgetWidth() + loadingWidth + loadingMarginSpace + titleSummarySpace;
        if (mSummaryView.getVisibility() == VISIBLE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mSummaryView.getLayoutParams();
            // Widget type 1 uses the summary's 24dp goneEndMargin; any other type uses its 10dp
            // end margin.
            if (mWidgetType == 1) {
                widthPadding += layoutParams.goneEndMargin;
            } else {
                widthPadding += layoutParams.getMarginEnd();
            }
        }
        widthPadding += VPixelUtils.dp2Px(20);
        // Example: with maxContentWidth 200, maxWidth is round(200*0.35) = 70 and the half share
        // is 100.
        float maxContentWidth = getMeasuredWidth() - widthPadding;
        int maxWidth = Math.round(maxContentWidth * 0.35f);
        // Example with a budget of 200, title 150 and summary 40: the sum 190 fits and the summary
        // is under 100, so the title cap becomes 160. With title 150 and summary 120, both are
        // under 200, but the summary exceeds 100, so each gets 100.
        if (leftWidth + rightWidth <= maxContentWidth || (leftWidth < maxContentWidth && rightWidth < maxContentWidth)) {
            boolean flage = leftWidth >= rightWidth;
            int maxLeftRightWidth = Math.round(maxContentWidth * 0.5f);
            if (flage) {
                if (rightWidth > maxLeftRightWidth) {
                    mSummaryView.setMaxWidth(maxLeftRightWidth);
                    mTitleView.setMaxWidth((int)maxContentWidth - maxLeftRightWidth);
                } else {
                    mTitleView.setMaxWidth((int)maxContentWidth - rightWidth);
                }
            } else {
                if (leftWidth > maxLeftRightWidth) {
                    mTitleView.setMaxWidth(maxLeftRightWidth);
                    mSummaryView.setMaxWidth((int)maxContentWidth - maxLeftRightWidth);
                } else {
                    mSummaryView.setMaxWidth((int)maxContentWidth - leftWidth);
                }
            }
        } else if (leftWidth >= maxContentWidth && rightWidth >= maxContentWidth) {
            int maxLeftRightWidth = Math.round(maxContentWidth * 0.5f);
            mTitleView.setMaxWidth(maxLeftRightWidth);
            mSummaryView.setMaxWidth(maxLeftRightWidth);
        } else {
            // Only the title overflows. Example: title 220, summary 60, so summaryWidth = 140 and
            // x = 1, and the title cap becomes 140.
            if (leftWidth >= maxContentWidth) {
                int summaryWidth = (int)maxContentWidth - rightWidth;
                int x = leftWidth / summaryWidth;
                int y = leftWidth % summaryWidth;
                // When the title needs more than twice the room left to it, a wide summary is cut
                // to maxWidth. Example: title 500, summary 150, so summaryWidth = 50 and x = 10.
                // The summary is capped at 70 and the title at 130.
                if (x > 2 || x == 2 && y != 0) {
                    if (rightWidth > maxWidth) {
                        mSummaryView.setMaxWidth(maxWidth);
                        summaryWidth = (int)maxContentWidth - maxWidth;
                    }
                }
                mTitleView.setMaxWidth(summaryWidth);
            } else {
                // This mirrors the branch above for a summary that overflows while the title fits,
                // with the roles of the two views swapped.
                int titleWidth = (int)maxContentWidth - leftWidth;
                int x = rightWidth / titleWidth;
                int y = rightWidth % titleWidth;
                if (x > 2 || x == 2 && y != 0) {
                    if (leftWidth > maxWidth) {
                        mTitleView.setMaxWidth(maxWidth);
                        titleWidth = (int)maxContentWidth - maxWidth;
                    }
                }
                mSummaryView.setMaxWidth(titleWidth);
            }
        }
        // The second pass lays out the children again with the max widths just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Colours are refreshed each time the view becomes visible, so theme changes made while it
        // was hidden are picked up.
        if (visibility == View.VISIBLE) {
            updateColor();
        }
    }

    /** 设置右侧箭头icon颜色 */
    public void setArrowBlueWidgetColor(ColorStateList colorStateList) {
        // Only has an effect when the ARROW_BLUE widget exists. A null argument resets the colour
        // to the default text-type colour resource.
        if (mArrowBlueImage != null) {
            mDefaultArrowBlueWidgetColor = colorStateList;
            if (mDefaultArrowBlueWidgetColor == null) {
                mDefaultArrowBlueWidgetColor = VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0);
            }
            updateColor();
        }
    }

    public void setLoadingVisible(boolean visibility) {
        // The loading view is created on first use, including from the showLoading attribute in
        // the constructor. After that only its visibility changes.
        addLoadingView();
        mLoadingView.setVisibility(visibility ? VISIBLE : GONE);
    }

    /** 设置自定义控件颜色 */
    public void setTextWidgetColor(ColorStateList colorStateList) {
        // Only applies when the base class's custom widget is a TextView, for example the TEXT
        // widget. A null argument restores the resource default.
        if (mCustomWidget != null && (mCustomWidget instanceof TextView)) {
            mDefaultTextWidgetColor = colorStateList;
            if (mDefaultTextWidgetColor == null) {
                mDefaultTextWidgetColor = VResUtils.getColorStateList(mContext, R.color.torviria_vlist_text_type_color_rom13_0);
            }
            updateColor();
        }
    }

    /** 设置自定义控件文本内容 */
    public void setTextWidgetStr(String text) {
        // Does nothing unless the custom widget is a TextView.
        if (mCustomWidget != null && (mCustomWidget instanceof TextView)) {
            ((TextView)mCustomWidget).setText(text);
        }
    }

    @Override
    public void setWidgetType(int index) {
        // Follows the constructor's logic but without attributes, so a TEXT widget gets no text
        // and type 4 goes straight to the base class with no layout.
        View widgetView = getWidgetView(index, null);
        if (widgetView != null) {
            super.setWidgetType(4, widgetView);
        } else {
            super.setWidgetType(index);
        }
    }

    @Override
    public void setWidgetType(int type, View view) {
        // Passes the call straight to the base class. Views given here are not stored in
        // mTextWidget or mArrowBlueImage.
        super.setWidgetType(type, view);
    }

    @Override
    protected void updateColor() {
        // All three system-colour callbacks ignore the colour values passed in and rebuild the
        // list with getSystemColorStateList. Only setViewDefaultColor uses the stored defaults.
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colorSpecs) {
                updateTextWidgetTextColor(getSystemColorStateList());
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colorSpecs) {
                updateTextWidgetTextColor(getSystemColorStateList());
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }

            @Override
            public void setSystemColorRom13AndLess(float colorDbl) {
                updateTextWidgetTextColor(getSystemColorStateList());
                updateArrowBlueWidgetColor(getSystemColorStateList());
            }

            @Override
            public void setViewDefaultColor() {
                updateTextWidgetTextColor(mDefaultTextWidgetColor);
                // mDefaultArrowBlueWidgetColor may still be null here, in which case
                // updateArrowBlueWidgetColor falls back to the system-derived list.
                updateArrowBlueWidgetColor(mDefaultArrowBlueWidgetColor);
            }
        });
    }

    /**
     * Overridden with an empty body, so this hook makes no change to the title's position for this
     * view.
     */
    @Override
    protected void updateTitlePosition() {
    }

}
