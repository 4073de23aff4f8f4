/*
 * Builds one list-row content view on a constraint layout: an optional icon at the start, a title
 * and subtitle beside it, a badge after them, and a summary placed before the switch or arrow at
 * the end. The constructor reads styled attributes and passes them to setters, which mostly toggle
 * the visibility of child views; setSubtitle also re-chains the title and subtitle vertically.
 * onMeasure runs a first pass and then measures the text views unconstrained. From those widths it
 * picks the row's min height and vertical padding and splits the free width between the title
 * column and the summary through max widths. A second pass applies these limits.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.content.ContextCompat;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.listitem.drawable.VListItemSelectorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * List item content
 *
 */
public class VListContent extends VListBase {
    private static final String TAG = "VListContent";

    /**
     * When true, onMeasure keeps an existing nonzero min height that differs from its computed
     * single-line height instead of overwriting it.
     */
    private boolean mDisableHeightAdjust = false;
    /**
     * Allowed icon sizes in dp, filled in the constructor before any attribute is read;
     * setIconSize throws for any other value.
     */
    private List<Integer> mDefaultIconSizeList = new ArrayList<>();

    /**
     * Top and bottom padding used when the texts overflow or any visible text wraps; the min
     * height is set to 0 then, so padding alone shapes the height.
     */
    private static final int MULTI_LINE_PADDING = VPixelUtils.dp2Px(12);
    /**
     * Top and bottom padding when a subtitle shows and every text fits on one line; min height is
     * 0 in this case too.
     */
    private static final int SINGLE_LINE_PADDING = VPixelUtils.dp2Px(19);
    private static final int SINGLE_LINE_HEIGHT = VPixelUtils.dp2Px(46);
    /**
     * Min height for a single-line row with an icon, or with a widget type other than 1 or 2.
     */
    private static final int SINGLE_LINE_WITH_ICON_HEIGHT = VPixelUtils.dp2Px(50);

    /**
     * Icon sizes in dp accepted by setIconSize, which converts them to pixels.
     */
    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 = 36;
    public static final int ICON_SIZE_48 = 48;
    public static final int ICON_SIZE_64 = 64;

    public VListContent(@NonNull Context context) {
        this(context, null);
    }

    public VListContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The size list is filled before reading attributes because the icon_size attribute goes
     * through setIconSize, which checks membership. The setters dereference the child views, so
     * those views must already exist when this runs.
     */
    public VListContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDefaultIconSizeList.add(ICON_SIZE_24);
        mDefaultIconSizeList.add(ICON_SIZE_30);
        mDefaultIconSizeList.add(ICON_SIZE_36);
        mDefaultIconSizeList.add(ICON_SIZE_48);
        mDefaultIconSizeList.add(ICON_SIZE_64);
        // Uses defStyleAttr with a default style resource of 0, so defStyleRes only reaches the
        // superclass.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.VListContent_icon)) {
            int src = typedArray.getResourceId(R.styleable.VListContent_icon, 0);
            setIcon(ContextCompat.getDrawable(mContext, src));
        }
        if (typedArray.hasValue(R.styleable.VListContent_icon_size)) {
            // The -1 default and the positive check skip zero or negative values; a positive size
            // outside the list makes setIconSize throw.
            int iconSize = typedArray.getInt(R.styleable.VListContent_icon_size, -1);
            if (iconSize > 0) {
                setIconSize(iconSize);
            }
        }
        if (typedArray.hasValue(R.styleable.VListContent_title)) {
            setTitle(typedArray.getText(R.styleable.VListContent_title));
        }
        if (typedArray.hasValue(R.styleable.VListContent_subtitle)) {
            setSubtitle(typedArray.getText(R.styleable.VListContent_subtitle));
        }

        // Always applied, so the badge is hidden unless the attribute is true.
        boolean showBadge = typedArray.getBoolean(R.styleable.VListContent_showBadge, false);
        setBadgeVisible(showBadge);

        if (typedArray.hasValue(R.styleable.VListContent_summary)) {
            setSummary(typedArray.getText(R.styleable.VListContent_summary));
        }

        if (typedArray.hasValue(R.styleable.VListContent_contentWidgetType)) {
            // Widget type 4 also needs a widgetLayout resource; without one, no widget type is set
            // at all.
            int widgetType = typedArray.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (widgetType == 4) {
                if (typedArray.hasValue(R.styleable.VListContent_widgetLayout)) {
                    int widgetLayout = typedArray.getResourceId(R.styleable.VListContent_widgetLayout, 0);
                    setWidgetType(widgetType, widgetLayout);
                }
            } else {
                setWidgetType(widgetType);
            }
        }

        // 内容区默认不显示点击样式，显式设置才显示
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelector)) {
            // A false value does nothing, so the content area keeps no selector background.
            boolean showItemSelector = typedArray.getBoolean(R.styleable.VListContent_showItemSelector, false);
            if (showItemSelector) {
                showListItemSelector();
            }
        }

        // Runs independently of showItemSelector; when both are set, this call comes last and its
        // colored drawable replaces the default one.
        if (typedArray.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            int showItemSelectorColor = typedArray.getColor(R.styleable.VListContent_showItemSelectorColor, VResUtils.getColor(mContext, R.color.torviria_list_item_selector_background));
            showListItemSelector(showItemSelectorColor);
        }

        typedArray.recycle();
    }

    /**
     * Creates the arrow only once: hidden, pinned to the parent end, vertically centered, with a
     * 24dp end margin. Later calls only re-apply the three constraints and keep the margin,
     * drawable and visibility.
     */
    private void addArrowView() {
        if (mArrowView == null) {
            mArrowView = new ImageView(mContext);
            mArrowView.setId(R.id.arrow);
            mArrowView.setVisibility(GONE);
            mArrowView.setImageResource(R.drawable.torviria_vlist_icon_arrow_rom13_0);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(24));
            addView(mArrowView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mArrowView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.endToEnd = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * Creates an 8x8dp badge that starts 8dp after the left barrier, so it follows whichever of
     * title or subtitle is wider.
     */
    private void addBadgeView() {
        if (mBadgeView == null) {
            mBadgeView = new ImageView(mContext);
            mBadgeView.setId(R.id.badge);
            mBadgeView.setVisibility(GONE);
            mBadgeView.setImageResource(R.drawable.torviria_vlist_badge_background_rom13_0);
            LayoutParams layoutParams = new LayoutParams(VPixelUtils.dp2Px(8), VPixelUtils.dp2Px(8));
            layoutParams.startToEnd = R.id.left_barrier;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(8));
            addView(mBadgeView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mBadgeView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    @Override
    protected boolean centerInBaseline() {
        return false;
    }

    /**
     * The icon starts 24dp from the parent start; goneStartMargin keeps the same 24dp if the icon
     * is gone.
     */
    private void addIconView() {
        if (mIconView == null) {
            mIconView = new ImageView(mContext);
            mIconView.setId(android.R.id.icon);
            mIconView.setVisibility(GONE);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            addView(mIconView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mIconView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * A barrier at the end edge of the title and subtitle, used as the badge's start anchor;
     * unlike the other add methods, it does nothing once created.
     */
    private void addLeftBarrier() {
        if (mLeftBarrier == null) {
            mLeftBarrier = new Barrier(mContext);
            mLeftBarrier.setId(R.id.left_barrier);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            mLeftBarrier.setReferencedIds(new int[]{R.id.title, R.id.subtitle});
            mLeftBarrier.setType(Barrier.END);
            addView(mLeftBarrier, layoutParams);
        }
    }

    /**
     * A barrier at the start edge of the switch and arrow views; the summary ends 10dp before it.
     */
    private void addRightBarrier() {
        if (mRightBarrier == null) {
            mRightBarrier = new Barrier(mContext);
            mRightBarrier.setId(R.id.right_barrier);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            mRightBarrier.setReferencedIds(new int[]{R.id.switch_btn, R.id.arrow});
            mRightBarrier.setType(Barrier.START);
            addView(mRightBarrier, layoutParams);
        }
    }

    /**
     * The subtitle starts 12dp after the icon, or 24dp from the parent start through
     * goneStartMargin when the icon is gone. updateTitlePosition replaces its top constraint when
     * the title also shows.
     */
    private void addSubtitleView() {
        if (mSubtitleView == null) {
            mSubtitleView = new TextView(mContext);
            mSubtitleView.setId(R.id.subtitle);
            mSubtitleView.setVisibility(GONE);
            mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            mSubtitleView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_list_subtitle_color_rom13_0));
            VTextWeightUtils.setTextWeight55(mSubtitleView);
            mSubtitleView.setIncludeFontPadding(false);
            mSubtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToEnd = android.R.id.icon;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(12));
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(mSubtitleView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mSubtitleView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * The summary is end-aligned against the right barrier. onMeasure reads its 10dp end margin or
     * its 24dp goneEndMargin to reserve space.
     */
    private void addSummaryView() {
        if (mSummaryView == null) {
            mSummaryView = new TextView(mContext);
            mSummaryView.setId(R.id.summary);
            mSummaryView.setVisibility(GONE);
            mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mSummaryView.setIncludeFontPadding(false);
            mSummaryView.setTextColor(VResUtils.getColor(mContext, R.color.torviria_list_summary_color_rom13_0));
            VTextWeightUtils.setTextWeight55(mSummaryView);
            mSummaryView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.endToStart = R.id.right_barrier;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(VPixelUtils.dp2Px(10));
            layoutParams.goneEndMargin = VPixelUtils.dp2Px(24);
            addView(mSummaryView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mSummaryView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * Same horizontal placement as the subtitle. The text color switches to the rom14 resource
     * when the merged rom version is at least 14.0.
     */
    private void addTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(mContext);
            mTitleView.setId(R.id.title);
            mTitleView.setVisibility(GONE);
            mTitleView.setIncludeFontPadding(false);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitleView.setTextColor(VResUtils.getColor(mContext, VRomVersionUtils.getMergedRomVersion(mContext)>=14.0f? R.color.torviria_list_content_title_color_rom14_0: R.color.torviria_list_content_title_color_rom13_0));
            VTextWeightUtils.setTextWeight60(mTitleView);
            mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToEnd = android.R.id.icon;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(VPixelUtils.dp2Px(12));
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            addView(mTitleView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) mTitleView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        }
    }

    /**
     * @param disableHeightAdjust 是否禁用默认高度调整, 禁用后, 若已有最小高度且与计算值不同, 则保留原有最小高度
     */
    public void disableHeightAdjust(boolean disableHeightAdjust) {
        this.mDisableHeightAdjust = disableHeightAdjust;
    }

    public View getSwitchView() {
        return mSwitchView;
    }

    /**
     * Each add method creates its view once and otherwise just re-applies constraints. Barriers
     * and the badge refer to sibling ids such as title and switch_btn.
     */
    @Override
    protected void initView() {
        addIconView();
        addTitleView();
        addSubtitleView();
        addLeftBarrier();
        addBadgeView();
        addSummaryView();
        addArrowView();
        addRightBarrier();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass gives this view's measured width and the icon and badge sizes read
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int margin;
        // Unconstrained specs let each text report its content width instead of a width bound by
        // the row.
        mTitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mSubtitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mSummaryView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Gone texts count as 0, so a hidden subtitle never widens the title column.
        int titleViewWidth = mTitleView.getVisibility() == GONE ? 0 : mTitleView.getMeasuredWidth();
        int subtitleViewWidth = mSubtitleView.getVisibility() == GONE ? 0 : mSubtitleView.getMeasuredWidth();
        int summaryViewWidth = mSummaryView.getVisibility() == GONE ? 0 : mSummaryView.getMeasuredWidth();
        // 标题&副标题, 摘要不能重叠
        int titleAndSubtitleWidth = Math.max(titleViewWidth, subtitleViewWidth);
        // 具体实现中预留的边界为20dp
        int gap = VPixelUtils.dp2Px(20);
        // textWidth sums all horizontal space that is not text: icon plus its start margin, badge
        // plus its start margin, the title's start margin, the widget width, and the summary's end
        // margin.
        int textWidth = 0;
        if (mIconView.getVisibility() == VISIBLE) {
            LayoutParams layoutParams = (LayoutParams) mIconView.getLayoutParams();
            textWidth = mIconView.getMeasuredWidth() + layoutParams.getMarginStart();
        }
        if (mBadgeView.getVisibility() == VISIBLE) {
            LayoutParams layoutParams = (LayoutParams) mBadgeView.getLayoutParams();
            textWidth += mBadgeView.getMeasuredWidth() + layoutParams.getMarginStart();
        }
        LayoutParams layoutParams = (LayoutParams) mTitleView.getLayoutParams();
        // The title's margin is 12dp after a visible icon, or the 24dp gone margin when there is
        // none.
        margin = mIconView.getVisibility() == GONE ? layoutParams.goneStartMargin : layoutParams.getMarginStart();
        textWidth += margin + getWidgetWidth();

        if (mSummaryView.getVisibility() == VISIBLE) {
            layoutParams = (LayoutParams) mSummaryView.getLayoutParams();
            // For widget type 1, the summary's 24dp goneEndMargin is reserved; for other types,
            // its 10dp end margin.
            margin = mWidgetType == 1 ? layoutParams.goneEndMargin : layoutParams.getMarginEnd();
            textWidth += margin;
        }

        // With a visible 36dp icon, no badge, widget width W, and the summary shown with widget
        // type 3: textWidth = 36+24+12+W+10 = 82dp+W. After the 20dp gap, 102dp+W is subtracted
        // from the row width.
        int textMinWidth = textWidth + gap;
        int remainingWidth = getMeasuredWidth() - textMinWidth;
        // 无图标且 widget 类型为 1 或 2 时, 单行高度使用 46dp
        boolean shouldUseSingleLineHeight = (mIconView.getVisibility() == GONE) && (mWidgetType == 1 || mWidgetType == 2);
        // Despite its name, true here means the min height is left as it is.
        boolean isHeightAdjust = false;
        int minHeight = 0;
        int padding = 0;
        // getLineCount reads the text layout from the preceding pass, so a wrap seen there forces
        // multi-line padding even if the combined widths fit.
        if (titleAndSubtitleWidth + summaryViewWidth > remainingWidth
                || mTitleView.getVisibility() == VISIBLE && mTitleView.getLineCount() > 1
                || mSubtitleView.getVisibility() == VISIBLE && mSubtitleView.getLineCount() > 1
                || mSummaryView.getVisibility() == VISIBLE && mSummaryView.getLineCount() > 1) {
            padding = MULTI_LINE_PADDING;
        } else if (mSubtitleView.getVisibility() == VISIBLE) {
            padding = SINGLE_LINE_PADDING;
        } else {
            minHeight = shouldUseSingleLineHeight ? SINGLE_LINE_HEIGHT : SINGLE_LINE_WITH_ICON_HEIGHT;
            if (mDisableHeightAdjust) {
                // 禁用高度调整时, 若已有最小高度且与计算出的高度不同, 则保留原有最小高度
                int minHeightTmp = getMinHeight();
                // With the flag on and an existing min height of 56dp against a computed 46dp,
                // 56dp is kept; an existing 0 always takes the computed value.
                if (minHeightTmp != 0 && minHeight != minHeightTmp) {
                    isHeightAdjust = true;
                }
            }
        }
        // The padding branches also reach this with minHeight 0, which clears any earlier min
        // height.
        if (!isHeightAdjust) {
            // 设置内容区域高度
            setMinHeight(minHeight);
        }
        // 设置内容区域上下内边距
        setPaddingRelative(getPaddingStart(), padding, getPaddingEnd(), padding);
        // A cap of 35% of the free width, used for the narrower side when the wider one would need
        // more than two lines.
        int maxTextWidth = Math.round(remainingWidth * 0.35f); // 可用宽度的35%
        // This branch runs when the texts overflow and at least one side alone fills the free
        // width. If both overflow but each fits alone, the proportional split in the else branch
        // handles it.
        if (titleAndSubtitleWidth + summaryViewWidth > remainingWidth
                && (titleAndSubtitleWidth >= remainingWidth || summaryViewWidth >= remainingWidth)) {
            // 只要有一个视图的宽度大于等于可用空间，就需要根据标题、副标题和摘要的实际宽度来动态分配最大宽度
            if (titleAndSubtitleWidth >= remainingWidth && summaryViewWidth >= remainingWidth) {
                // 标题和摘要的宽度都大于等于可用空间，平分宽度
                int maxWidth = Math.round(remainingWidth * 0.5f);
                // Example: with 600px free and both sides at 700px or more, title, subtitle and
                // summary are each capped at 300px.
                mTitleView.setMaxWidth(maxWidth);
                mSubtitleView.setMaxWidth(maxWidth);
                mSummaryView.setMaxWidth(maxWidth);
            } else {
                // 其中之一的宽度大于或等于剩余宽度，应该按照宽度比例分配最大宽度
                if (titleAndSubtitleWidth >= remainingWidth) {
                    // 标题（包括副标题）的宽度大于剩余宽度
                    int maxTitleNeightWidth = remainingWidth - summaryViewWidth;
                    // The quotient and remainder estimate how many lines the title column would
                    // take at that width. More than two lines means a quotient above 2, or exactly
                    // 2 with a remainder.
                    int r1 = titleAndSubtitleWidth / maxTitleNeightWidth;
                    int r2 = titleAndSubtitleWidth % maxTitleNeightWidth;
                    if (r1 > 2 || r1 == 2 && r2 != 0) {
                        // 若超过两行，则限制摘要的最大宽度，同时扩大标题（包括副标题）的最大可用宽度，否则保持不变
                        if (summaryViewWidth > maxTextWidth) {
                            // Example: 600px free, summary 250px, title 800px: 800/350 gives 2
                            // remainder 100. The summary is wider than 210px (35%), so it is
                            // capped at 210px and the title gets 390px. With a 700px title,
                            // 700/350 is exactly 2, so the title keeps 350px.
                            maxTitleNeightWidth = remainingWidth - maxTextWidth;
                            mSummaryView.setMaxWidth(maxTextWidth);
                        }
                    }
                    mTitleView.setMaxWidth(maxTitleNeightWidth);
                    mSubtitleView.setMaxWidth(maxTitleNeightWidth);
                } else {
                    // 摘要的宽度大于剩余宽度
                    int maxSummaryNeightWidth = remainingWidth - titleAndSubtitleWidth;
                    // Mirrors the title branch with roles swapped. The divisor is positive here
                    // because this branch only runs when the title column is narrower than the
                    // free width.
                    int r1 = summaryViewWidth / maxSummaryNeightWidth;
                    int r2 = summaryViewWidth % maxSummaryNeightWidth;
                    if (r1 > 2 || r1 == 2 && r2 != 0) {
                        // 若超过两行，则限制标题（包括副标题）的最大宽度，同时扩大摘要的最大可用宽度，否则保持不变
                        if (titleAndSubtitleWidth > maxTextWidth) {
                            // 更新标题（包括副标题）的最大宽度，并相应地调整摘要的最大可用宽度
                            mTitleView.setMaxWidth(maxTextWidth);
                            mSubtitleView.setMaxWidth(maxTextWidth);
                            // Example: 600px free, title column 250px, summary 800px: the title
                            // column is capped at 210px and the summary gets 390px.
                            maxSummaryNeightWidth = remainingWidth - maxTextWidth;
                        }
                    }
                    mSummaryView.setMaxWidth(maxSummaryNeightWidth);
                }
            }
        } else {
            // 两者都不超过可用宽度时，较窄一方的最大宽度不超过可用宽度的一半，较宽一方使用剩余宽度
            if (titleAndSubtitleWidth >= summaryViewWidth) {
                // 给summary最大宽度
                int maxWidth = Math.round(remainingWidth * 0.5f);
                // The wider title column gets whatever the summary leaves. The summary is capped
                // at half only when it is wider than half.
                int maxSummaryNeightWidth = remainingWidth - summaryViewWidth;
                if (summaryViewWidth > maxWidth) {
                    mSummaryView.setMaxWidth(maxWidth);
                    // Example: 600px free, title column 400px, summary 350px: the summary is
                    // capped at 300px and the title column gets 300px. With a 150px summary, the
                    // title column gets 450px.
                    maxSummaryNeightWidth = remainingWidth - maxWidth;
                }
                // 给标题（包括副标题）最大宽度
                mTitleView.setMaxWidth(maxSummaryNeightWidth);
                mSubtitleView.setMaxWidth(maxSummaryNeightWidth);
            } else {
                // 给标题（包括副标题）最大宽度为maxWidth
                int maxWidth = Math.round(remainingWidth * 0.5f);
                // The mirror case when the summary is wider: the title column is capped at half
                // only when it is wider than half, and the summary takes the rest.
                int maxTitleNeightWidth = remainingWidth - titleAndSubtitleWidth;
                if (titleAndSubtitleWidth > maxWidth) {
                    mTitleView.setMaxWidth(maxWidth);
                    mSubtitleView.setMaxWidth(maxWidth);
                    maxTitleNeightWidth = remainingWidth - maxWidth;
                }
                // 给summary最大宽度
                mSummaryView.setMaxWidth(maxTitleNeightWidth);
            }
        }
        // This second pass applies the new max widths, padding and min height to the final layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setBadgeVisible(boolean visible) {
        // Requires the badge view to exist; it is created in addBadgeView.
        mBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置自定义icon控件, 使用默认的布局参数
     * @param iconView
     */
    public void setCustomIconView(ImageView iconView) {
        // Only replaces an existing icon view; when none exists, the call does nothing. The new
        // view is shown at once.
        if (mIconView != null) {
            removeView(mIconView);
            mIconView = iconView;
            // A view that already has an id keeps it; otherwise it takes the icon id that the
            // title and subtitle are constrained to.
            mIconView.setId(mIconView.getId() == View.NO_ID ? android.R.id.icon : mIconView.getId());
            mIconView.setVisibility(VISIBLE);
            // Fresh params with the same constraints and margins as addIconView; any params the
            // caller set on the view are replaced.
            LayoutParams layoutParams = generateDefaultLayoutParams();
            layoutParams.startToStart = LayoutParams.PARENT_ID;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            layoutParams.goneStartMargin = VPixelUtils.dp2Px(24);
            layoutParams.setMarginStart(VPixelUtils.dp2Px(24));
            addView(mIconView, layoutParams);
        }
    }


    public void setIcon(Drawable icon) {
        // A null drawable hides the icon, so the title and subtitle fall back to their 24dp gone
        // start margin.
        mIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        mIconView.setImageDrawable(icon);
    }

    /**
     * @param size {@link #mDefaultIconSizeList} 值可选
     */
    public void setIconSize(int size) {
        // The check runs first, so an invalid size changes nothing; for example, 40 throws.
        if (!mDefaultIconSizeList.contains(size)) {
            throw new IllegalArgumentException("size must be one of "+ ICON_SIZE_24 + "," + ICON_SIZE_30 + "," +  ICON_SIZE_36+ "," +  ICON_SIZE_48+ "," +  ICON_SIZE_64);
        }
        if (mIconView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (LayoutParams) mIconView.getLayoutParams();
            // Width and height both become the pixel value of the dp size, so 36 gives a 36dp
            // square. FIT_CENTER scales the drawable into that square.
            layoutParams.width = layoutParams.height = VResUtils.dp2Px(size);
            mIconView.setLayoutParams(layoutParams);
            mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        // Null or empty text hides the subtitle; the title and subtitle chaining is then
        // recomputed for the new visibility.
        mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        mSubtitleView.setText(subtitle);
        updateTitlePosition();
    }

    public void setTitleViewEllipsize(TextUtils.TruncateAt ellipsize) {
        if (mTitleView != null) {
            // Forces a single line so the ellipsize mode takes effect.
            mTitleView.setMaxLines(1);
            mTitleView.setEllipsize(ellipsize);
        }
    }

    public void showListItemSelector() {
        showListItemSelector(VResUtils.getColor(mContext, R.color.torviria_list_item_selector_background));
    }

    public void showListItemSelector(@ColorInt int color) {
        // Makes the row clickable so the selector drawable receives pressed states; any existing
        // background is replaced.
        setClickable(true);
        setBackground(new VListItemSelectorDrawable(mContext, color));
    }

    @Override
    protected void updateTitlePosition() {
        // When both texts show, the title's bottom is linked to the subtitle's top and the
        // subtitle's top to the title's bottom. With the remaining parent top and bottom
        // constraints, this forms a packed chain that centers the pair as one block with a 3dp
        // gap.
        LayoutParams layoutParamsTitle = (LayoutParams) mTitleView.getLayoutParams();
        LayoutParams layoutParamsSubtitle = (LayoutParams) mSubtitleView.getLayoutParams();
        boolean isTwoLine = mTitleView.getVisibility() == VISIBLE && mSubtitleView.getVisibility() == VISIBLE;
        layoutParamsTitle.bottomToBottom = isTwoLine ? LayoutParams.UNSET : LayoutParams.PARENT_ID;
        layoutParamsTitle.bottomToTop = isTwoLine ? R.id.subtitle : LayoutParams.UNSET;
        layoutParamsTitle.verticalChainStyle = isTwoLine ? LayoutParams.CHAIN_PACKED : LayoutParams.UNSET;
        // When either text is hidden, each one is centered against the parent on its own, with no
        // top margin.
        layoutParamsSubtitle.topToTop = isTwoLine ? LayoutParams.UNSET : LayoutParams.PARENT_ID;
        layoutParamsSubtitle.topToBottom = isTwoLine ? R.id.title : LayoutParams.UNSET;
        layoutParamsSubtitle.topMargin = isTwoLine ? VPixelUtils.dp2Px(3) : 0;
        // Setting the params back asks for a new layout so the changed constraints are used.
        mTitleView.setLayoutParams(layoutParamsTitle);
        mSubtitleView.setLayoutParams(layoutParamsSubtitle);
    }
}
