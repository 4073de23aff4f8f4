/*
 * Shows a local HTML page, such as the user agreement or privacy policy, full screen in an
 * HtmlReadView that follows the system night mode. showDialog passes the path as the "filePath"
 * extra, and onCreate inflates the layout and reads that path. initView runs again on each
 * configuration change, swaps the file between its plain and "Dark" variants, and replaces the
 * reader view.
 */
package com.syrotro.vivo.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.sysafen.vivo_sdk.vivo_report.HoverEffectManager;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.vivo.setting.databinding.VivoSettingWebviewNormalBinding;

/**
 * Implements OpenCallback so that it can hand itself to HtmlReadView as the reader's callback.
 */
public class UserAgreementDialog extends FragmentActivity implements OpenCallback {
    private VivoSettingWebviewNormalBinding binding;
    private String mFilePath;
    private HtmlReadView mHtmlReadView;

    /**
     * 判断是否夜间模式
     *
     * @return true 是夜间模式
     */
    private boolean isNightMode(Context appCompatActivity) {
        try {
            Configuration mConfiguration = appCompatActivity.getResources().getConfiguration(); //获取设置的配置信息
            // Only UI_MODE_NIGHT_YES counts; NIGHT_NO and an undefined mode both give false, as
            // does any exception while reading the configuration.
            int mdodNightMask = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (mdodNightMask == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Loger.e(e.getMessage());
        }
        return false;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 显示《用户协议》、《隐私政策》类
     */
    public static void showDialog(Context context, String filePath) {
        Intent intent = new Intent(context, UserAgreementDialog.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    public void createBitmap(Bitmap bitmap) {

    }

    @Override
    public void openCompleted(int error) {

    }

    @Override
    public void callBack(int returnType, Object actionType, Object obj) {

    }

    @Override
    public void closeFile() {

    }

    @Override
    public void layoutComplete(int pageTotal) {

    }

    @Override
    public void calculateCompleted(RectF rect) {

    }

    @Override
    public void openInitView(int error) {

    }

    @Override
    public void openDownloadFile(String path) {

    }

    @Override
    public void onPGEndPlaying() {

    }

    @Override
    public void appViewCreated(int requestID, int appID) {

    }

    @Override
    public void scrollView() {

    }

    /**
     * mFilePath must be non-null here. In night mode "terms.html" becomes "termsDark.html", and in
     * day mode "termsDark.html" goes back to "terms.html"; a path already matching the mode is
     * left alone.
     */
    protected void initView() {
        if (isNightMode(this)) {
            if (!mFilePath.endsWith("Dark.html")) {
                mFilePath = mFilePath.replace(".html", "Dark.html");
            }
        } else {
            if (mFilePath.endsWith("Dark.html")) {
                mFilePath = mFilePath.replace("Dark.html", ".html");
            }
        }
        try {
            // Dropping the previous reader first keeps exactly one HtmlReadView in mainLayout when
            // this runs again after a configuration change.
            if (mHtmlReadView != null) {
                this.binding.mainLayout.removeView(mHtmlReadView);
                mHtmlReadView = null;
            }
            HtmlReadView htmlReadView = new HtmlReadView(this, mFilePath, this);
            this.binding.mainLayout.addView(htmlReadView);
            mHtmlReadView = htmlReadView;
            htmlReadView.showView();
        } catch (RuntimeException e) {
            ToastUtil.showShort(getString(R.string.yozo_ui_already_open));
            onBackPressed();
        }
        binding.iconBackIm.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebuilds the reader so that a day/night switch loads the matching HTML variant.
        initView();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must be set before initView, which adds the reader to binding.mainLayout and
        // wires the back icon.
        binding = DataBindingUtil.setContentView(this, R.layout.vivo_setting_webview_normal);
        HoverEffectManager.bindView(binding.backLayout,getLifecycle());
        mFilePath = getIntent().getStringExtra("filePath");
        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
