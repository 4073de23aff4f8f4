/*
 * Base for full-screen dialogs that slide in. onCreate picks the full-screen style, and
 * onViewCreated sets up ImmersionBar unless a subclass turns it off, then calls initView and
 * loadData. onStart takes the dialog window, records its size and sets the slide animation, and
 * each configuration change records the size again from that window. On dismiss it hides the soft
 * keyboard before normal dismissal runs.
 */
package com.syrotro.office_prints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.utils.DpPxUtils;

public abstract class BaseFullScreenDialog extends DialogFragment {
    protected Callback callback;
    protected OnChosenListener chosenListener;

    public interface  OnClicksListener{
        void onclick(int num);
    }
    public interface Callback{
        void onCall(int type, String msg);
    }

    public interface OnChosenListener{
        void onchosen(String msg);
    }
    protected Activity activity;
    /**
     * Window size from DpPxUtils, null until the first onStart and refreshed on every
     * configuration change.
     */
    public Integer[] mWidthAndHeight;
    protected OnClicksListener listener = null;
    /**
     * Assigned in onStart, which runs after onViewCreated, so window is still null while initView
     * and loadData run on first display.
     */
    protected Window window;

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public void setOnChosenListener(OnChosenListener chosenListener){
        this.chosenListener = chosenListener;
    }

    public void setOnClicksListener(OnClicksListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses return false to skip initImmersionBar.
     */
    protected boolean isImmersionBarEnabled(){
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context this fragment is attached to is not an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the window saved by onStart to refresh the size after a rotation or other
        // configuration change.
        mWidthAndHeight = DpPxUtils.getWidthAndHeight(window);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Lets a tap outside the dialog dismiss it.
        dialog.setCanceledOnTouchOutside(true);

        window = dialog.getWindow();
        mWidthAndHeight = DpPxUtils.getWidthAndHeight(window);
        // Set on each start, so the slide animation also applies when the dialog leaves.
        window.setWindowAnimations(R.style.RightAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        initView();
        loadData();
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected abstract void initView();

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The focused view is read before super.onDismiss, while the dialog window still exists,
        // since its window token is needed to close the keyboard.
        View view = getDialog().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDismiss(dialog);
    }

    protected abstract void loadData();
}
