/*
 * Manages the phone layout of the spreadsheet formula bar: it inflates a data-bound layout, puts
 * the shared FormulaBar.formula text view inside a container, and switches between a small bar
 * sized by line count and a large full-screen editor. Sizing runs from container layout changes or
 * resetSize, through updateContainerSize or onContainerLayoutChange, into resetFormulaSize, which
 * caches the applied width and height in formulaWidth and formulaHeight. The mode field
 * formulaBarSizeMode is shared by sizing, the expand-button overlap check, hide and the click
 * handler. createView must run first, because every other method uses binding, rootView or
 * formulaBarContainer.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.databinding.DataBindingUtil;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.sheet.keys.InCellEditor;

import com.android.java.awt.Insets;
import com.report.OS3_1Parameter.SSExport;
import com.report.ReportHelper;
import com.syrotro.office.base.R;
import com.syrotro.office.base.databinding.YozoOfficeSsFormulabarLayoutPhoneBinding;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SsMainControl;
import com.report.OS3_1Parameter;

/**
 * The cancel, OK, expand and new-line buttons all share this object's onClick. The ChangeBounds
 * transition animates moves between the small and large modes.
 */
public class PhoneFormulaBarViewInteractive extends FormulaBarViewInteractive {
    private View rootView;
    private YozoOfficeSsFormulabarLayoutPhoneBinding binding;
    private final boolean mIsShowFormulaBar = false;
    private LinearLayout formulaBarContainer;
    /**
     * Last width and height read from formulaBarContainer; resetFormulaSize uses them as the
     * available area, and in large mode the height is the formula view's height.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Last size passed to FormulaBar.formula.setSize, kept so resetFormulaSize skips setSize and
     * relayout when nothing changed.
     */
    private int formulaWidth;
    private int formulaHeight;
    private float scale = 1f;
    /**
     * Set only by resetFormulaSize in small mode; checkNewLineExpandOverlap does nothing while it
     * is false.
     */
    private boolean isShowExpandView = false;
    private static final int FORMULA_BAR_SIZE_MODE_SMALL = 0;
    private static final int FORMULA_BAR_SIZE_MODE_LARGE = 1;
    private int formulaBarSizeMode;
    /**
     * Pixel cap on the small-mode line area, read from a dimension resource in createView.
     */
    private int formulaBarMaxHeight;
    private boolean isUsingFormulaBar = false;

    public PhoneFormulaBarViewInteractive(Context context, FormulaBar formulaBar) {
        super(context, formulaBar);
    }

    /**
     * 延迟更新编辑区域的宽高，避免获取不到实际宽高
     */
    private void updateContainerSize() {
        // Reads the size after layout, so callers post this to the view queue; read too early, the
        // width and height are 0.
        containerWidth = formulaBarContainer.getWidth();
        containerHeight = formulaBarContainer.getHeight();
        resetFormulaSize();
    }


    /**
     * container布局监听
     */
    private void onContainerLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //width和height有可能出现某一个一样的情况
        if ((v.getWidth() > 0 && containerWidth != v.getWidth()) || formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_LARGE) {
            // Large mode always refreshes, because its height can change while its width stays the
            // same, and the width test alone would miss that.
            containerWidth = v.getWidth();
            containerHeight = v.getHeight();
            resetFormulaSize();
        }
    }

    /**
     * 改变公式编辑框的大小
     *
     * @param toLarge true放大到全屏；false缩放到初始状态
     */
    private void changeFormulaBarSize(boolean toLarge) {
        // The listener only acts on the end of the transition, so the caret is redrawn at the
        // editor's final bounds rather than mid-animation.
        Transition changeBounds = new ChangeBounds();
        changeBounds.setDuration(350);
        changeBounds.addListener(
                new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(@NonNull Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        FormulaBar.formula.getCaret().updateCaretView(true);
                    }

                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(@NonNull Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(@NonNull Transition transition) {

                    }
                }
        );

        // beginDelayedTransition must come before the constraint and layout-param changes below,
        // since it records the starting bounds and animates whatever changes next on the activity
        // content root.
        TransitionManager.beginDelayedTransition((ViewGroup) MainApp.getInstance().getActivity()
                .findViewById(android.R.id.content), changeBounds);

        // Cloning the current constraints keeps every constraint not reconnected here, such as
        // those of the cancel and OK buttons.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.formulaBarContentLayout);

        ViewGroup.LayoutParams rootViewLp = rootView.getLayoutParams();
        ViewGroup.LayoutParams containerLp = formulaBarContainer.getLayoutParams();
        ViewGroup.LayoutParams editContainerLp = binding.formulaBarLayout.getLayoutParams();
        ViewGroup.LayoutParams contentLp = binding.formulaBarContentLayout.getLayoutParams();
        ConstraintLayout.LayoutParams newLineLp = (ConstraintLayout.LayoutParams) binding.formulaBarNewLine.getLayoutParams();

        if (toLarge) {
            formulaBarSizeMode = FORMULA_BAR_SIZE_MODE_LARGE;
            // Scroll bars are turned off for the resize; resetFormulaSize sets them again once the
            // container lays out at its new height.
            FormulaBar.formula.getViewState().getMVInfo().setScrollBarState(false, false);
            FormulaBar.formula.postInvalidate();

            // 修改 constraint
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_full_screen_margin_phone));
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_full_screen_margin_phone));
            // In full screen the edit area spans the parent width with fixed margins and ends just
            // above the cancel button, so the buttons stay below the text.
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_full_screen_margin_top_phone));
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.BOTTOM, binding.formulaBarCancel.getId(), ConstraintSet.TOP,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_full_screen_margin_bottom_phone));

            // The expand icon moves to the top-right corner of the edit area and changes to the
            // reduce icon, so the same button collapses the editor.
            constraintSet.connect(binding.ivSsFormulaExpand.getId(), ConstraintSet.END, binding.formulaBarLayout.getId(), ConstraintSet.END, 0);
            constraintSet.connect(binding.ivSsFormulaExpand.getId(), ConstraintSet.TOP, binding.formulaBarLayout.getId(), ConstraintSet.TOP, 0);
            binding.ivSsFormulaExpand.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_reduce_phone);

            constraintSet.applyTo(binding.formulaBarContentLayout);

            MainApp.getInstance().changeFormulaToolBarSize(true);
            // 修改大小
            rootViewLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A height of 0 lets the top and bottom constraints set the edit area's height.
            editContainerLp.height = 0;
            contentLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The new-line button becomes a square of the standard button size with no end or
            // bottom margin.
            newLineLp.width = mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_btn_size_phone);
            newLineLp.height = newLineLp.width;
            newLineLp.setMarginEnd(0);
            newLineLp.bottomMargin = 0;
        } else {
            formulaBarSizeMode = FORMULA_BAR_SIZE_MODE_SMALL;
            // Small mode places the edit area between the cancel and OK buttons, and the expand
            // icon is aligned with the OK button's end.
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.START, binding.formulaBarCancel.getId(), ConstraintSet.END,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_margin_phone));
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.END, binding.formulaBarOk.getId(), ConstraintSet.START,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_margin_phone));
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_margin_top_phone));
            constraintSet.connect(binding.formulaBarLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_margin_bottom_phone));

            constraintSet.connect(binding.ivSsFormulaExpand.getId(), ConstraintSet.END, binding.formulaBarOk.getId(), ConstraintSet.END, 0);
            constraintSet.connect(binding.ivSsFormulaExpand.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            binding.ivSsFormulaExpand.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_expand_phone);

            constraintSet.applyTo(binding.formulaBarContentLayout);

            MainApp.getInstance().changeFormulaToolBarSize(false);
            rootViewLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The container height is set from the line count here, not left to wrap content, so
            // the bar opens at one to four lines.
            containerLp.height = getSmallFormulaBarHeight();
            editContainerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            newLineLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            newLineLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            newLineLp.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_new_line_margin_end_phone));
            newLineLp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_new_line_margin_bottom_phone);
        }

        // The layout params were changed in place; these calls apply them so the views lay out
        // again inside the transition.
        rootView.setLayoutParams(rootViewLp);
        formulaBarContainer.setLayoutParams(containerLp);
        binding.formulaBarLayout.setLayoutParams(editContainerLp);
        binding.formulaBarContentLayout.setLayoutParams(contentLp);
        binding.formulaBarNewLine.setLayoutParams(newLineLp);
    }

    /**
     * editContainer重叠几个控件重叠
     */
    private void checkNewLineExpandOverlap() {
        // Runs on every layout of the edit area. The expand icon is hidden when it overlaps the OK
        // button, and in large mode also when it overlaps the new-line button.
        if (!isShowExpandView) {
            return;
        }
        Rect expandRect = new Rect();
        binding.ivSsFormulaExpand.getGlobalVisibleRect(expandRect);

        Rect okRect = new Rect();
        binding.formulaBarOk.getGlobalVisibleRect(okRect);
        // Rect.intersect also shrinks okRect to the overlap; that is harmless because okRect is
        // not read again.
        if (okRect.intersect(expandRect)) {
            //确定按钮和展开按钮重叠，隐藏展开按钮
            binding.ivSsFormulaExpand.setVisibility(View.INVISIBLE);
            return;
        }

        binding.ivSsFormulaExpand.setVisibility(View.VISIBLE);

        if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_SMALL) {
            //小尺寸只检测展开和确定按钮
            return;
        }

        Rect newLineRect = new Rect();
        binding.formulaBarNewLine.getGlobalVisibleRect(newLineRect);
        if (newLineRect.intersect(expandRect)) {
            //新行和展开按钮重叠，隐藏展开按钮
            binding.ivSsFormulaExpand.setVisibility(View.INVISIBLE);
            return;
        }

        binding.ivSsFormulaExpand.setVisibility(View.VISIBLE);
    }

    /**
     * 获取小尺寸时的formulaBarContainer的高度
     */
    private int getSmallFormulaBarHeight() {
        // Same line rule as small-mode resetFormulaSize: the line count is clamped to 1 through 4
        // and then to formulaBarMaxHeight. Example: line height 40, cap 150, 6 lines gives 4
        // lines, and since 160 is at least 150 it drops to 150/40 = 3 lines, 120 px; 0 lines gives
        // 40 px.
        int maxLine = 4;
        int lineCount = FormulaBar.formula.getLineCount();
        int lineCountValue = Math.min(lineCount, maxLine);
        lineCountValue = Math.max(lineCountValue, 1);
        int lineViewHeight = FormulaBar.formula.getLineViewHeight();
        int lineHeight = lineViewHeight * lineCountValue;
        if (lineHeight >= formulaBarMaxHeight) {
            lineCountValue = formulaBarMaxHeight / lineViewHeight;
            lineHeight = lineViewHeight * lineCountValue;
        }
        return lineHeight;
    }


    private void onFormulaBarLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        checkNewLineExpandOverlap();
    }

    @Override
    public void cancelFormulaBar() {
        // Does nothing when no sheet is active. Unlike submitFormulaBar it cannot be blocked by a
        // failed stop; it ends editing through finishEditing and brings the status bar back.
        SheetView view = MainApp.getInstance().getActiveTable();
        if (view != null) {
            switchEditingSheet(view);
            view.finishEditing();
            view.requestRefresh();
            isUsingFormulaBar = false;
            // Clears the text, hides the message panel and keyboard, then hides the bar; hide also
            // collapses the large mode before resetSize measures again.
            setText("");
            mFormulaBar.refreshBarStatus(0);
            mFormulaBar.getMessagePanel().setVisible(false);
            mFormulaBar.getFormula().hideSoftInput();
            hide();
            resetSize();
            SsMainControl ssMainControl = (SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl();
            ssMainControl.statusBar.setVisible(true);
        }
    }

    @Override
    protected void createView() {
        // Scroll-bar color, size and radius are set on the shared formula view before it is placed
        // in this layout.
        mFormulaBar.getFormula().setScrollBarColor(Color.rgb(233, 233, 233), 0xFF);
        mFormulaBar.getFormula().setScrollBarSize(mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_scroll_bar_size_phone));
        mFormulaBar.getFormula().setScrollBarRadius(mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_scroll_bar_radius_phone));
        // Inflated with no parent, so rootView has no parent until the caller adds it; hide checks
        // for that.
        binding = DataBindingUtil.inflate(LayoutInflater.from(mContext),
                R.layout.yozo_office_ss_formulabar_layout_phone, null, false);
        rootView = binding.getRoot();
        formulaBarMaxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_container_max_height_phone);
        formulaBarContainer = binding.formulaBarEditContainer;
        formulaBarContainer.addView(mFormulaBar.getFormula(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Gives the text view a margin of one button size through the last Insets value, room kept
        // for the buttons drawn over the edit area.
        mFormulaBar.getFormula().setMargin(new Insets(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_btn_size_phone)));
        binding.formulaBarCancel.setOnClickListener(this);
        binding.formulaBarOk.setOnClickListener(this);
        binding.ivSsFormulaExpand.setOnClickListener(this);
        formulaBarSizeMode = FORMULA_BAR_SIZE_MODE_SMALL;
        binding.formulaBarNewLine.setOnClickListener(this);
        // Every layout of the container can refresh the stored size and call resetFormulaSize;
        // this is the main sizing trigger.
        formulaBarContainer.addOnLayoutChangeListener(((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onContainerLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)));
        // On the first attach, a layout listener is added to the parent so the function-name list
        // and function tip move when the parent changes size. The attach listener then removes
        // itself, so the parent listener is added only once.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ((View) v.getParent()).addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(
                                    View v,
                                    int left,
                                    int top,
                                    int right,
                                    int bottom,
                                    int oldLeft,
                                    int oldTop,
                                    int oldRight,
                                    int oldBottom) {

                                if (PhoneFormulaBarViewInteractive.this.mFormulaBar.isFunctionNamesShowing()) {
                                    PhoneFormulaBarViewInteractive.this.mFormulaBar.showFunctionNames(true);
                                }
                                PhoneFormulaBarViewInteractive.this.mFormulaBar.resetFunctionTipLocation();
                            }
                        });
                v.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Not using
            }
        });
        // Layout changes of the edit area run the expand-icon overlap check, since button
        // positions change as the area grows or shrinks.
        binding.formulaBarLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onFormulaBarLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));


    }


    @Override
    public void dispose() {
        // After dispose, no method that uses mFormulaBar or mContext may be called.
        mFormulaBar = null;
        mContext = null;
    }

    @Override
    public int getFormulaBarHeight() {
        // measure(0, 0) passes UNSPECIFIED in both directions, so this returns the natural height
        // even before the view is laid out.
        rootView.measure(0, 0);
        return rootView.getMeasuredHeight();
    }

    @Override
    public View getFormulaContainerView() {
        return formulaBarContainer;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 隐藏FormulaBar
     */
    @Override
    public void hide() {
        // A detached bar is left as is, with no mode change or visibility change.
        if (rootView.getParent() == null) {
            return;
        }

        // Collapses full-screen mode first, so the bar opens small the next time it is shown.
        if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_LARGE) {
            changeFormulaBarSize(false);
        }
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }


    @Override
    public void initFormulaBarSize() {

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        scale = 1f;
        if (FormulaBar.formula != null) {
            // The scale is the formula view's font scale but never below 1; it stays 1 when the
            // formula view does not exist yet.
            scale = Math.max(1f, FormulaBar.formula.fontScale);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        resetSize();
    }

    @Override
    public boolean isShowFormulaBar() {
        return mIsShowFormulaBar;
    }

    @Override
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isUsingFormulaBar() {
        return false;
    }

    /**
     * FormulaBar按钮点击事件：取消按钮、确定按钮和功能展开
     */
    @Override
    public void onClick(View v) {
        // Each button logs a report event by name before it acts.
        int id = v.getId();
        if (id == binding.formulaBarCancel.getId()) {
            ReportHelper.reportBtNameNine(OS3_1Parameter.SSExport.CLOSE.getName());
            cancelFormulaBar();
            return;
        }
        if (id == binding.formulaBarOk.getId()) {
            ReportHelper.reportBtNameNine(OS3_1Parameter.SSExport.SELCTED.getName());
            submitFormulaBar();
            return;
        }
        // The expand icon toggles on the current mode: large goes back to small and small goes to
        // full screen.
        if (id == binding.ivSsFormulaExpand.getId()) {
            if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_LARGE) {
                ReportHelper.reportBtNameNine(OS3_1Parameter.SSExport.RETRACTING.getName());

                changeFormulaBarSize(false);
            } else {
                ReportHelper.reportBtNameNine(OS3_1Parameter.SSExport.EXPAND.getName());

                changeFormulaBarSize(true);
            }
            return;
        }

        if (id == binding.formulaBarNewLine.getId()) {
            ReportHelper.reportBtNameNine(OS3_1Parameter.SSExport.CHANGELINE.getName());

            SheetView view = MainApp.getInstance().getActiveTable();
            // When the cell is not being edited yet, editing starts at the active cell. With an
            // in-cell editor the caret then moves to the last character, startOffset plus text
            // length minus 1; for example offset 10 with text "abc" gives 12.
            if (!view.isEditing()) {
                view.startEditing(view.getActiveRow(), view.getActiveColumn(), true, false, false);
                if (MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor() instanceof InCellEditor) {
                    SimpleTextView textView = ((InCellEditor) MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor()).getCellEditor();
                    String text = textView.getText();
                    long startOffset = ((InCellEditor) view.getCellEditor()).getStartOffset();
                    long maxOffset = startOffset + text.length() - 1;
                    textView.getCaret().moveCaret(maxOffset);
                }
            }
            // The new-line action itself is run through the application's action event.
            YozoApplication.getInstance().performActionEvent(391, null);

            return;
        }
    }

    /**
     * 重设公式编辑框的大小，范围是最多四行最小一行，滚动由滚动条控制
     */
    public void resetFormulaSize() {
        // Nothing to size before the shared formula view exists.
        if (FormulaBar.formula == null) {
            return;
        }
        boolean preCondition;
        int height;
        // Small mode: the line count is clamped to 1 through 4 and then to formulaBarMaxHeight.
        // Reaching the cap always shows the expand icon and turns scroll bars on.
        if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_SMALL) {
            int maxLine = 4;
            int lineCount = FormulaBar.formula.getLineCount();
            int lineCountValue = Math.min(lineCount, maxLine);
            lineCountValue = Math.max(lineCountValue, 1);
            int lineViewHeight = FormulaBar.formula.getLineViewHeight();
            int lineHeight = lineViewHeight * lineCountValue;
            if (lineHeight >= formulaBarMaxHeight) {
                lineCountValue = formulaBarMaxHeight / lineViewHeight;
                lineHeight = lineViewHeight * lineCountValue;
                binding.ivSsFormulaExpand.setVisibility(View.VISIBLE);
                isShowExpandView = true;
                preCondition = true;
            } else {
                // Below the cap the expand icon shows only for 3 or 4 lines. At 4 lines or fewer
                // all text fits, so the view scrolls to the top; more lines turn the vertical
                // scroll bar on. Example: line height 40, cap 200, 6 lines is 160 px, icon shown,
                // scroll bar on.
                isShowExpandView = lineCountValue > 2;
                binding.ivSsFormulaExpand.setVisibility(isShowExpandView ? View.VISIBLE : View.GONE);
                if (lineCount <= 4) {
                    FormulaBar.formula.scrollTo(0, 0);
                }
                preCondition = lineCount > 4;
            }
            height = lineHeight;

        } else {
            // Large mode fills the container height and shows the scroll bar only when the content
            // is taller than it.
            preCondition = FormulaBar.formula.getContentHeight() > containerHeight;
            height = containerHeight;
        }

        FormulaBar.formula.getViewState().getMVInfo().setScrollBarState(preCondition, false);
        // The width is the container width minus its left and right padding.
        int width = containerWidth - formulaBarContainer.getPaddingLeft() - formulaBarContainer.getPaddingRight();
        if (formulaWidth != width || formulaHeight != height) {
            formulaWidth = width;
            formulaHeight = height;
            FormulaBar.formula.setSize(width, height);
            FormulaBar.formula.requestLayout();

            if (FormulaBar.formula.getCaret().isVisible()) {

                FormulaBar.formula.requestFocus();

                // The caret update is posted so it runs after the layout requested above.
                FormulaBar.formula.post(() -> FormulaBar.formula.getCaret().updateCaretView(true));

            }
            mFormulaBar.resetFunctionTipLocation();
            // In small mode the container returns to WRAP_CONTENT so it takes the height just
            // given to the formula view, replacing the fixed height set by changeFormulaBarSize.
            if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_SMALL) {
                //修改高度，强制将实际高度设置进去
                ViewGroup.LayoutParams containerLp = formulaBarContainer.getLayoutParams();
                containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                formulaBarContainer.setLayoutParams(containerLp);
            }
        } else {
            //实际大小没有变化，有可能仅是切换到全屏模式，判断当前活动单元格是否存在编辑
            try {
                // Same size but a possible mode change: focus and the caret are restored only
                // while the active sheet is editing, and any exception from this lookup is
                // ignored.
                SheetView view = MainApp.getInstance().getActiveTable();
                if (view != null && view.isEditing()) {
                    FormulaBar.formula.requestFocus();
                    FormulaBar.formula.post(() -> FormulaBar.formula.getCaret().updateCaretView(true));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 动态设置公式编辑框的大小
     */
    @Override
    public void resetSize(boolean delay) {
        // The size is read at once only when the bar is small, the last applied height is taller
        // than the small height, and delay is true; every other case posts the read so it runs
        // after the pending layout.
        Runnable runnable = this::updateContainerSize;
        if (formulaBarSizeMode == FORMULA_BAR_SIZE_MODE_SMALL && formulaHeight > getSmallFormulaBarHeight() && delay) {
            runnable.run();
        } else {
            rootView.post(runnable);
        }

    }

    @Override
    public void setIsShowFormulaBar(boolean isShowFormulaBar) {
        setVisible(isShowFormulaBar);
    }

    @Override
    public void setUsingFormulaBar(boolean isUsingFormulaBar) {
        this.isUsingFormulaBar = isUsingFormulaBar;
    }

    @Override
    public void setVisible(boolean show) {
        // Showing the bar also resizes it, since its content may have changed while it was hidden.
        if (show) {
            rootView.setVisibility(View.VISIBLE);
            resetSize();
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBtn() {
        final SsMainControl mainControl = (SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl();
        final RelativeLayout statusBar = mainControl.statusBar;
        // The status bar is hidden to make room for the formula bar while editing;
        // cancelFormulaBar shows it again.
        if (statusBar.getVisibility() == View.VISIBLE) {
            //没有编辑时状态行存在，隐藏状态行让出位置
            statusBar.setVisibility(View.GONE);
        }
        resetSize();
        isUsingFormulaBar = true;
    }

    @Override
    public void showFormulaBarView() {
        final SsMainControl mainControl = (SsMainControl) MainApp.getInstance().getMainControl().getSsMainControl();
        final RelativeLayout statusBar = mainControl.statusBar;
        if (statusBar.getVisibility() == View.VISIBLE) {
            //没有编辑时状态行存在，隐藏状态行让出位置
            statusBar.setVisibility(View.GONE);
        }


        rootView.setVisibility(View.VISIBLE);
        isUsingFormulaBar = true;
        // The formula view is added again only if the container is empty, sized by its word width
        // and the container's current height.
        if (formulaBarContainer.getChildCount() == 0) {
            formulaBarContainer.addView(FormulaBar.formula, FormulaBar.formula.getWordWidth(), formulaBarContainer.getHeight());
        }
        resetSize();
        // Text is loaded into the formula view after the resize is queued.
        FormulaBar.formula.setInitText(true);
    }

    @Override
    public void submitFormulaBar() {
        SheetView view = MainApp.getInstance().getActiveTable();
        if (view != null) {
            switchEditingSheet(view);
            // A false result from stopEditing keeps the bar open with its text. With no active
            // sheet there is nothing to stop, and the bar is cleared anyway.
            boolean b = view.stopEditing();
            if (!b) {
                return;
            }
        }
        isUsingFormulaBar = false;
        setText("");
        mFormulaBar.refreshBarStatus(0);
        mFormulaBar.getMessagePanel().setVisible(false);
        mFormulaBar.getFormula().hideSoftInput();
        hide();
        resetSize();
    }

}
