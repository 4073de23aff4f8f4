/*
 * Shows a color picker whose ColorBarView reports each change into isfColor, and hands the last
 * reported color to the registered IsfColorCallBack when OK is tapped. onCreate inflates the
 * layout, then initView wires the two buttons and seeds the bar with initColor. onStart positions
 * and sizes the window at the bottom of the screen each time the dialog is shown, choosing a
 * compact height for landscape rotation or a folded device and otherwise a taller full-width
 * sheet. setOnIsfColorChanged must be called before the user can tap OK, because onClick calls the
 * callback without checking it.
 */
package com.syrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.dialog.BaseNavigationBarDialog;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.AndroidScreenUtil;
import emo.main.OfficeBaseApplication;
import emo.main.Utils;
import emo.utils.UiUtil;

public class ColorBarViewDialog extends BaseNavigationBarDialog implements View.OnClickListener {

    private ColorBarView mColorBarview;
    private final int initColor;
    private ImageView close;
    private ImageView ok;
    private int isfColor;
    private Activity activity;

    private View rootView = null;
    private Window window = null;

    public ColorBarViewDialog(@NonNull Context context, int initColor, int themeResId) {
        // The context is cast to Activity here and again below, so passing any other Context
        // throws ClassCastException.
        super(context, (Activity) context, themeResId);
        this.activity = (Activity) context;
        this.initColor = initColor;
    }

    private void initView() {
        mColorBarview = rootView.findViewById(R.id.color_barview);
        close = rootView.findViewById(R.id.imv_cancel);
        ok = rootView.findViewById(R.id.imv_ok);
        close.setOnClickListener(this);
        ok.setOnClickListener(this);
        mColorBarview.setOnColorChangerListener(new ColorBarView.OnColorChangeListener() {

            @Override
            public void onColorChange(int color) {
                // isfColor only changes through this listener; if the bar never reports a change,
                // OK sends the int default of 0.
                isfColor = color;
            }
        });
        // -1 means no preset color, so the bar keeps its own starting color.
        if (initColor != -1) {
            mColorBarview.setColor(initColor, new float[]{-1, -1, -1});
        }
        final TextView title = rootView.findViewById(R.id.tv_title);
        VivoPhoneToolsUtil.setFontWeight(title, 75);
    }

    public IsfColorCallBack isfColorCallBack;



    @Override
    public void onClick(View v) {
        // OK reports the color and then falls through to dismiss; cancel only dismisses; any other
        // clicked id returns early and leaves the dialog open.
        int id = v.getId();
        if (id == R.id.imv_ok) {
            isfColorCallBack.onColorChanged(isfColor);
        } else if (id != R.id.imv_cancel) {
            return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The root is inflated without a parent, so its top-level layout attributes are not
        // applied until setContentView places it in the window.
        rootView = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_pdf_popup_color_picker_isf, null);
        setContentView(rootView);
        window = getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        setCancelable(true);
        // The back key still cancels the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        // initView must run after setContentView, since it looks up every child through rootView.
        initView();
        setSelfNavigationBarPosition(true);
    }

    public interface IsfColorCallBack {
        void onColorChanged(int isfColor);
    }

    /**
     * Runs on every show, so rotation, fold state and window mode are re-read each time the dialog
     * becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.4f;
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            // Compact mode applies when the display is rotated by 90 or 270 degrees, or when
            // DeviceInfo2 reports the device as folded.
            boolean showBottomMode = isLandscape || DeviceInfo2.isFolded(getContext());
            if (showBottomMode) {
                params.gravity = Gravity.BOTTOM;
                // The compact height is 222dp, against 260dp in the other branch.
                params.height = Utils.dip2px(OfficeBaseApplication.getInstance(), 222f);

                int windowModeCode = UiUtil.getWindowModeCode(activity);

                // The buttons' existing width and height are copied into LinearLayout params so
                // they can be centred vertically and given side margins.
                LinearLayout.LayoutParams closeParam = new LinearLayout.LayoutParams(close.getLayoutParams());
                closeParam.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams okParam = new LinearLayout.LayoutParams(ok.getLayoutParams());
                okParam.gravity = Gravity.CENTER_VERTICAL;

                // The window mode code picks the width. With a 1000px-wide current window, code 1
                // gives 820px with 20dp button margins, and codes 2 or 3 give 800px with 38dp
                // margins. Any other code uses 55% of the screen width, so a 2000px screen gives
                // 1100px.
                if (windowModeCode == 1){
                    params.width = (int) (AndroidScreenUtil.getWithOfCurrentWindow(activity) * 0.82f);

                    // 左右边距
                    closeParam.setMargins(Utils.dip2px(OfficeBaseApplication.getInstance(), 20),
                            0, 0, 0);
                    okParam.setMargins(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 20),
                            0);
                } else if (windowModeCode == 2 ||
                        windowModeCode == 3){

                    // 左右边距
                    closeParam.setMargins(Utils.dip2px(OfficeBaseApplication.getInstance(), 38),
                            0, 0, 0);
                    okParam.setMargins(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 38),
                            0);

                    params.width = (int) (AndroidScreenUtil.getWithOfCurrentWindow(activity) * 0.8f);
                } else{

                    closeParam.setMargins(Utils.dip2px(OfficeBaseApplication.getInstance(), 38),
                            0, 0, 0);
                    okParam.setMargins(0, 0, Utils.dip2px(OfficeBaseApplication.getInstance(), 38),
                            0);

                    params.width = (int) (ScreenUtils.getScreenWidth() * 0.55f);
                }
                close.setLayoutParams(closeParam);
                ok.setLayoutParams(okParam);
            } else {
                params.gravity = Gravity.BOTTOM;
                params.height = Utils.dip2px(OfficeBaseApplication.getInstance(), 260f);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // The edited attributes only take effect on the window once they are set back here.
            window.setAttributes(params);
        }
    }

    public void setOnIsfColorChanged(IsfColorCallBack isfColorCallBack) {
        this.isfColorCallBack = isfColorCallBack;
    }
}
