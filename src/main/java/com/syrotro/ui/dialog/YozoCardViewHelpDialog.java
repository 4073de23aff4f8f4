/*
 * Full-screen help dialog whose layout is inflated with data binding; the back icon dismisses it,
 * and the base class gets the back and title views through getBackBtnView and getTitleView.
 * Navigation-bar styling is reapplied on each start and configuration change.
 */
package com.syrotro.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.appres.R;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.ui.widget.OnMultiClickListener;
import com.syrotro.vivo.office.databinding.YozoUiDialogCardViewHelpBinding;

public class YozoCardViewHelpDialog extends BaseFullScreenDialog {

    YozoUiDialogCardViewHelpBinding binding;

    /**
     * The light status and navigation flags are set at construction, before any lifecycle
     * callback.
     */
    public YozoCardViewHelpDialog() {
        setStatusBarLight(true);
        setNavigationBarLight(true);
    }

    @Override
    protected void initView() {
        // Uses binding, so initView must run after onCreateView. The listener is attached before
        // the base class's initView runs.
        binding.iconBackIm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        super.initView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, com.syrotro.vivo.office.R.layout.yozo_ui_dialog_card_view_help, container, false);
        return binding.getRoot();
    }

    @Override
    protected View getBackBtnView() {
        return binding.iconBackIm;
    }

    @Override
    protected View getTitleView() {
        return binding.cardViewHelpTitle;
    }


    @Override
    protected void loadData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setSelfNavigationBar();
    }

    private void setSelfNavigationBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.l0();
        immersionBar.P(true);
        immersionBar.n(false);
        immersionBar.N(R.color.yozo_ui_bottom_toolbar_bg_color);
        immersionBar.D();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the bar styling after each configuration change, alongside the call in
        // onStart.
        setSelfNavigationBar();
    }

}
