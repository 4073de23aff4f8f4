/*
 * Bottom-anchored dialog fragment holding a colour bar. It starts at the colour read through
 * action code 469 and records each colour the bar reports. Tapping the OK icon passes the last
 * recorded colour to the IsfColorCallBack and then dismisses; the cancel icon only dismisses. The
 * callback has to be set through setOnIsfColorChanged before the fragment is created. Setup runs
 * in lifecycle order: the style in onCreate, inflation in onCreateView, window size in onStart,
 * and view wiring in initView from onViewCreated.
 */
package com.syrotro.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.AppFrameActivity;
import com.syrotro.ui.widget.ColorBarView;
import com.syrotro.vivo.office.R;

import emo.main.MainApp;
import emo.main.OfficeBaseApplication;
import emo.main.Utils;

public class ColorBarViewDialog extends DialogFragment implements View.OnClickListener {
    private View rootView = null;
    private ColorBarView mColorBarview;
    /**
     * This is the colour reported on OK. It starts at the constructor value (0 for the
     * constructors without one) and is replaced by each change the bar reports once initView
     * attaches its listener.
     */
    private int isfColor;
    private AppCompatActivity activity;
    private ImageView close;
    private ImageView ok;

    public IsfColorCallBack isfColorCallBack;
    private Window window = null;


    /**
     * The fragment manager needs this public no-argument constructor to recreate the dialog; in
     * that case activity and isfColor keep their defaults.
     */
    public ColorBarViewDialog() {
    }

    public ColorBarViewDialog(AppFrameActivity activity) {
        this.activity = activity;
    }

    public ColorBarViewDialog(AppFrameActivity activity, int isfColor) {
        this.activity = activity;
        this.isfColor = isfColor;
    }

    private void initView() {
        mColorBarview = ((ColorBarView) rootView.findViewById(R.id.color_barview));
        close = (ImageView) rootView.findViewById(R.id.imv_cancel);
        ok = (ImageView) rootView.findViewById(R.id.imv_ok);
        close.setOnClickListener(this);
        ok.setOnClickListener(this);
        // The starting colour comes from the application-wide instance rather than the activity
        // passed in, so it works even when activity is unset.
        int color = (int) MainApp.getInstance().getActionValue(469);

        mColorBarview.setOnColorChangerListener(new ColorBarView.OnColorChangeListener() {
            @Override
            public void onColorChange(final int barColor) {
                isfColor = barColor;
            }
        });

        mColorBarview.setColor(color, new float[]{-1.0f, -1.0f, -1.0f});


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_cancel:
                dismiss();
                break;
            case R.id.imv_ok:
                // The last recorded colour is reported first and the fragment is closed
                // afterwards.
                isfColorCallBack.onColorChanged(isfColor);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, com.syrotro.upgrade.R.style.not_full_screen_base_dialog_style);
        // Rebuilt by the fragment manager, the dialog has no callback to take the colour, so it
        // closes before its view is made.
        if (isfColorCallBack == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater inflaters = LayoutInflater.from(activity);
       rootView = inflaters.inflate(R.layout.yozo_ui_popup_color_picker_isf, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied in onStart because the dialog window exists by then: full width,
        // pinned to the bottom, and 301 dp tall converted to pixels for the current density.
        window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = Utils.dip2px(OfficeBaseApplication.getInstance(), 301f);
            window.setAttributes(lp);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        // The decor view is disabled. Together with the next two calls, the back key can still
        // cancel the dialog but a touch outside cannot.
        View decor = window.getDecorView();
        if (decor != null) {
            decor.setEnabled(false);
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public interface IsfColorCallBack {
        public void onColorChanged(int isfColor);

    }

    public void setOnIsfColorChanged(IsfColorCallBack isfColorCallBack) {
        this.isfColorCallBack = isfColorCallBack;
    }
}
