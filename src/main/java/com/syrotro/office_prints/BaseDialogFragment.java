/*
 * Base for styled dialogs whose subclasses supply a layout id and their setup steps. It inflates
 * that layout, calls initView and then loadData once the view exists, and calls initLayout on each
 * start. Three listener slots let a host receive a typed message, a chosen string or a clicked
 * position, and subclasses fire them through the protected fields.
 */
package com.syrotro.office_prints;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Callback callback;
    protected OnChosenListener chosenListener;
    /**
     * Kept from onCreateView.
     */
    private View rootView = null;
    public interface Callback {
        void onCall(int type, String msg);
    }

    public interface OnChosenListener {
        void onchosen(String msg);
    }
    protected Window window = null;
    public interface OnClicksListener {
        /**
         * 点击事件回调
         */
        void onclick(int position);
    }
    protected OnClicksListener listener = null;
    public void setCallback(Callback callback){
        this.callback = callback;
    }
    public void setOnChosenListener(OnChosenListener chosenListener){
        this.chosenListener = chosenListener;
    }

    public void setOnClicksListener(OnClicksListener listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be chosen before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.printRangeDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because DialogFragment places the returned view in its dialog itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so initLayout must cope with being called again
        // after the dialog returns to the foreground.
        initLayout();
    }

    protected abstract void initLayout();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initView so subclasses can already use window there.
        window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        initView();
        loadData();
    }

    protected abstract void initView();
    protected abstract void loadData();
}
