/*
 * Wraps the spreadsheet formula bar in an inflated layout whose container holds the formula
 * editor, and routes clicks on its cancel, ok and drop-down buttons. Cancel and submit both end
 * cell editing on the active table (submit stops early if stopEditing fails), then clear the text
 * and hide the button row. The drop-down toggles between a compact and an expanded height, tracked
 * as the drop-down view's tag. Every size change goes through resetSize, which posts
 * updateFormulaSize so the editor is sized after layout from the container's width less padding.
 * On MINI_PAD configurations the status bar is hidden while the buttons show and restored on
 * cancel.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.report.ReportHelper;
import com.syrotro.office.base.R;

import emo.doors.AttributedObject;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SsMainControl;

public class FormulaBarViewInteractive implements View.OnClickListener, AttributedObject {

    /**
     * Values stored as the drop-down view's tag; SMALL means the compact height, LARGE the
     * expanded height.
     */
    protected static final int TAG_SIZE_SMALL = 0;
    protected static final int TAG_SIZE_LARGE = 1;
    private ViewGroup rootView;
    private ImageView mDropDown;
    private LinearLayout container;
    private View btnLayout;
    /**
     * The user's choice to show the bar; hide() only sets the root to GONE when this is false,
     * otherwise hiding just collapses the button row.
     */
    private boolean mIsShowFormulaBar = true;

    protected Context mContext;
    protected boolean changeUpdateListenerOn = true;
    /**
     * Last non-zero container width seen; layout passes with the same width skip resetSize, so the
     * requestLayout in updateFormulaSize does not resize again and again.
     */
    private int containerWidth;
    protected FormulaBar mFormulaBar;
    /**
     * True while the buttons are up for an edit; set by showBtn and showFormulaBarView, cleared by
     * cancel and by a submit that gets past stopEditing.
     */
    private boolean isUsingFormulaBar = false;

    public FormulaBarViewInteractive(Context context, FormulaBar formulaBar) {
        mContext = context;
        mFormulaBar = formulaBar;

        createView();
    }

    /**
     * Only a changed, non-zero width triggers a resize; a width going from 0 to 480 resizes, 480
     * to 480 does not, and height changes alone are ignored.
     */
    private void onContainerLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getWidth() > 0 && containerWidth != v.getWidth()) {
            containerWidth = v.getWidth();
            resetSize();
        }
    }

    /**
     * The tag must be the Integer set in createView, since the cast unboxes it. Flipping it makes
     * the next click reverse the change; icon and root height change together before the editor is
     * resized.
     */
    private void changeFormulaBarSize(View v) {
        int tag = (int) v.getTag();
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (tag == TAG_SIZE_SMALL) {
            v.setTag(TAG_SIZE_LARGE);
            mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_up);
            layoutParams.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_expand_height);
        } else if (tag == TAG_SIZE_LARGE) {
            v.setTag(TAG_SIZE_SMALL);
            mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_down);
            layoutParams.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_height);
        }
        rootView.setLayoutParams(layoutParams);
        resetSize();
    }

    /**
     * Compact mode gives the editor one line's height and centres it vertically; expanded mode
     * uses the container's current height. Width is the container width minus horizontal padding,
     * so 600 with padding 8 and 8 gives 584. Function tips are moved afterwards to follow the
     * resized editor.
     */
    private void updateFormulaSize() {
        if (mFormulaBar == null || mFormulaBar.formula == null) {
            return;
        }
        int height;
        int tag = (int) mDropDown.getTag();
        if (tag == TAG_SIZE_SMALL) {
            height = mFormulaBar.formula.getLineViewHeight();
            container.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            height = container.getHeight();
        }
        int paddingLeft = container.getPaddingLeft();
        int paddingRight = container.getPaddingRight();
        int width = container.getWidth() - paddingLeft - paddingRight;
        mFormulaBar.formula.setSize(width, height);
        mFormulaBar.formula.requestLayout();
        mFormulaBar.resetFunctionTipLocation();
    }

    /**
     * Resizes only when the row was visible, since removing it changes the space left for the
     * container.
     */
    private void hideBtn() {
        if (btnLayout.getVisibility() == View.VISIBLE) {
            btnLayout.setVisibility(View.GONE);
            resetSize();
        }
    }

    private boolean isBtnShowing() {
        return btnLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing without an active table. The editing sheet is made active before finishEditing
     * so the edit ends on that sheet; the remaining steps return the bar to its idle state.
     */
    public void cancelFormulaBar() {
        SheetView table = MainApp.getInstance().getActiveTable();
        if (table != null) {
            switchEditingSheet(table);
            table.finishEditing();
            table.requestRefresh();

            isUsingFormulaBar = false;

            setText("");
            mFormulaBar.refreshBarStatus(0);
            mFormulaBar.getMessagePanel().setVisible(false);
            mFormulaBar.getFormula().hideSoftInput();
            hide();
            resetSize();
            if (SystemConfig.MINI_PAD) {
                ((SsMainControl)MainApp.getInstance().getMainControl().getSsMainControl()).statusBar.setVisible(true);
            }
        }
    }

    /**
     * The root is inflated without a parent, so it has no layout params until something adds it;
     * initFormulaBarSize and changeFormulaBarSize read them and need it attached first.
     */
    protected void createView() {
        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.yozo_office_ss_formulabar_layout, null);
        ImageView tempCancel = (ImageView) rootView.findViewById(R.id.formulabar_cancel);
        ImageView tempOk = (ImageView) rootView.findViewById(R.id.formulabar_ok);
        btnLayout = rootView.findViewById(R.id.ll_formula_btn);
        mDropDown = (ImageView) rootView.findViewById(R.id.iv_ss_formula_drop_down);

        container = (LinearLayout) rootView.findViewById(R.id.formulabar_edit_container);
        container.addView(mFormulaBar.getFormula(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        tempCancel.setOnClickListener(this);
        tempOk.setOnClickListener(this);

        mDropDown.setOnClickListener(this);
        // Starts compact; updateFormulaSize and changeFormulaBarSize both read this tag.
        mDropDown.setTag(TAG_SIZE_SMALL);

        container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onContainerLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
    }

    /**
     * Afterwards mFormulaBar is null, so calls that use it, such as setText, submit and cancel,
     * must not follow.
     */
    public void dispose() {
        rootView.removeAllViews();
        mFormulaBar = null;
        mContext = null;
    }

    public FTextArea getFormulaBar() {
        if (mFormulaBar != null && mFormulaBar.formula != null) {
            return mFormulaBar.formula;
        }
        return null;
    }

    public int getFormulaBarHeight() {
        return rootView.getHeight();
    }

    public View getFormulaContainerView(){
        return container;
    }

    public View getView() {
        return rootView;
    }

    /**
     * No-op while the root is not attached to a parent.
     */
    public void hide() {
        ViewParent parent = rootView.getParent();
        if (parent == null) {
            return;
        }
        if (!mIsShowFormulaBar && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
        hideBtn();
    }

    /**
     * Scales the compact height by the editor's font scale, never below 1: a 40-pixel height with
     * scale 1.5 gives 60. The drop-down tag is left unchanged.
     */
    public void initFormulaBarSize() {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        float fontScale = mFormulaBar.formula != null ? Math.max(mFormulaBar.formula.fontScale, 1f) : 1f;
        layoutParams.height = (int) (rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_height) * fontScale);
        resetSize();
    }

    public boolean isChangeUpdateListenerOn() {
        return changeUpdateListenerOn;
    }

    public boolean isFormulaBarFocus() {
        if (mFormulaBar != null && mFormulaBar.formula != null) {
            return mFormulaBar.formula.isFocused();
        }
        return false;
    }

    public boolean isShowFormulaBar() {
        return mIsShowFormulaBar;
    }

    /**
     * Needs both the root and the button row visible; a visible bar in its idle state reports
     * false.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE && isBtnShowing();
    }

    public boolean isUsingFormulaBar() {
        return isUsingFormulaBar;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.formulabar_cancel) {
            cancelFormulaBar();
        } else if (id == R.id.formulabar_ok) {
            ReportHelper.reportSevenSix();
            submitFormulaBar();
        } else if (id == R.id.iv_ss_formula_drop_down) {
            changeFormulaBarSize(v);
        }
    }

    public void resetSize() {
        resetSize(false);
    }

    /**
     * forceReset is not read; the update always runs on a later message so container sizes reflect
     * the latest layout.
     */
    public void resetSize(boolean forceReset) {
        rootView.post(() -> {
            updateFormulaSize();
        });
    }

    /**
     * The flag is stored first in every case. On MINI_PAD a request to show is ignored while the
     * status bar is visible; a request to hide always applies.
     */
    public void setIsShowFormulaBar(boolean isShowFormulaBar) {
        boolean show = isShowFormulaBar;
        mIsShowFormulaBar = show;
        if (SystemConfig.MINI_PAD) {
            RelativeLayout statusBar = ((SsMainControl)MainApp.getInstance().getMainControl().getSsMainControl()).statusBar;
            if (show && statusBar.getVisibility() != View.VISIBLE) {
                show = true;
            } else if (show) {
                return;
            } else {
                show = false;
            }
        }
        setVisible(show);
    }

    public void setText(String text) {
        mFormulaBar.setFormula(text, true);
    }

    public void setUsingFormulaBar(boolean isUsingFormulaBar) {
        this.isUsingFormulaBar = isUsingFormulaBar;
    }

    public void setVisible(boolean show) {
        if (show) {
            rootView.setVisibility(View.VISIBLE);
            resetSize();
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the row is hidden, so repeated calls do not resize again. On MINI_PAD the
     * status bar is hidden and the root shown if the user wants the bar.
     */
    public void showBtn() {
        if (btnLayout.getVisibility() != View.VISIBLE) {
            if (SystemConfig.MINI_PAD) {
                RelativeLayout statusBar = ((SsMainControl)MainApp.getInstance().getMainControl().getSsMainControl()).statusBar;
                if (statusBar.getVisibility() == View.VISIBLE) {
                    statusBar.setVisibility(View.GONE);
                }
                if (mIsShowFormulaBar && rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
            btnLayout.setVisibility(View.VISIBLE);
            resetSize();
            isUsingFormulaBar = true;
        }
    }

    /**
     * Unlike showBtn, shows the root whatever mIsShowFormulaBar says, and adds the static editor
     * back if the container has no child, sized to its word width and the container height.
     */
    public void showFormulaBarView() {
        rootView.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        isUsingFormulaBar = true;   
        if (container.getChildCount() == 0) {
            container.addView(FormulaBar.formula, FormulaBar.formula.getWordWidth(), container.getHeight());
        }
        resetSize();
        FormulaBar.formula.setInitText(true);
    }

    /**
     * Without an active table the bar is still reset; with one, a false stopEditing returns at
     * once and leaves the bar, its buttons and isUsingFormulaBar unchanged.
     */
    public void submitFormulaBar() {
        SheetView table = MainApp.getInstance().getActiveTable();
        if (table != null) {
            switchEditingSheet(table);
            if (table.stopEditing() == false) {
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

    /**
     * Compares the active sheet's ID with the editing sheet's (the active one if none is editing);
     * when they differ, fires action 416 with the editing sheet's tab name, found through its
     * index in the model.
     */
    protected void switchEditingSheet(SheetView table) {
        int oldId = table.getActiveSheet().getID();
        int newId = ((table.getEditingSheet() == null) ? table.getActiveSheet() : table.getEditingSheet()).getID();
        if (oldId != newId) {
            int index = table.getModel().getSheetIndex(newId);
            YozoApplication.getInstance().performActionEvent(416, table.getSheetTabBar().getSheetsName()[index]);
        }
    }
}
