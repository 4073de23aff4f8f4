/*
 * A non-cancelable bottom dialog that shows one message and a single confirm button, then hands
 * the confirmation to a Callback after closing itself. The lifecycle sets things up in order:
 * onCreate picks the style, onCreateView inflates rootView, onViewCreated captures the window and
 * runs initView, and onStart applies initLayout and registers a global-layout listener. That
 * listener, and window mode changes from the multi-window helper, re-run initLayout and then size
 * the content height to the measured message and button row. The listener is removed after six
 * counted passes or on dismiss.
 */
package com.syrotro.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.upgrade.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import com.syrotro.ui.device.TouchFeedback;

public class ExportPictureBeyondLimitDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Bundle key read in initView; when the arguments lack it, the message text already in the
     * inflated layout is kept.
     */
    public static final String MESSAGE = "message";
    private Activity activity;
    private Callback callback;
    private ActivityMultiWindowHelper multiWindowHelper;
    private TextView message;
    private TextView sure;
    private LinearLayout btnLayout;
    private RelativeLayout baseLayout;
    /**
     * Both stay null until onViewCreated and onCreateView run; initLayout and initView dereference
     * them, so neither may be called earlier.
     */
    private Window window = null;
    private View rootView = null;
    private Context context;

    /**
     * Casts the activity to AppCompatActivity for the multi-window helper, so any other Activity
     * type throws ClassCastException here.
     */
    public ExportPictureBeyondLimitDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);

    }

    /**
     * Used by the system when it re-creates the fragment; the callback can be set again with
     * setCallback.
     */
    public ExportPictureBeyondLimitDialog() {
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // A null activity means the fragment came through the no-arg constructor, so the attached
        // context becomes the activity and the helper is built here; when the two-argument
        // constructor already set them, they are kept.
        if (activity == null) {
            activity = (Activity) ctx;
            this.context = ctx;
            multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
        }
    }

    private void reCalculateLayoutHeight(){
        RelativeLayout.LayoutParams baseLt=(RelativeLayout.LayoutParams)baseLayout.getLayoutParams();
        // Passes the message, the button row and the button, along with the base layout's current
        // height, and writes the returned height back; setLayoutParams triggers another layout
        // pass, which is why onGlobalLayout counts its runs.
        int newHeight = VivoPhoneToolsUtil.calculateLayoutHeight(context,
                new View[]{message,btnLayout,sure},baseLt.height);
        baseLt.height =newHeight;
        baseLayout.setLayoutParams(baseLt);
    }
    /**
     * Counts the global-layout passes in which the message already has lines; onStart resets it to
     * 0.
     */
    private int layoutCount=0;
    @Override
    public void dismiss() {
        super.dismiss();
        // Detaches the listener so a closed dialog stops re-laying itself out, in case fewer than
        // six counted passes have happened.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Three cases: a portrait phone layout gets the fixed narrow width and equal margins;
     * windowing mode code 1 fills the width with 28dp above and below; anything else gets the
     * normal width, orientation-dependent margins and a wrap-content height. Only the third case
     * resets the height, so in the first two the height set earlier by reCalculateLayoutHeight
     * stays.
     */
    protected void initLayout(int windowingMode) {

        ViewGroup.LayoutParams baseLt = baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams  sureLt;
        RelativeLayout.LayoutParams  msgLt;
        if(UiUtil.isPortraitPhoneLayout(activity)){
            baseLt.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int m = getResources().getDimensionPixelSize(
                    R.dimen.yozo_ui_vivo_nex_dialog_margin);
            ((RelativeLayout.LayoutParams) baseLt).setMargins(m, m, m, m);
        }else if (windowingMode == 1) {
            baseLt.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) baseLt).setMargins(0, DensityUtil.dp2px(28f), 0, DensityUtil.dp2px(28f));
        } else {

            baseLt.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int m = getResources().getDimensionPixelSize(
                    R.dimen.yozo_ui_vivo_normal_dialog_margin);
            ((RelativeLayout.LayoutParams) baseLt).setMargins(m, m, m, m);
            View layout = rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_id_export_picture_beyond_limit_sure_layout);
            sureLt = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            msgLt = (RelativeLayout.LayoutParams)message.getLayoutParams();
            int orientation = getResources().getConfiguration().orientation;
            // Landscape moves the message closer to the top (30dp against 40dp) and halves the
            // button row's bottom margin (6dp against 12dp).
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                sureLt.setMargins(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(6f));
                msgLt.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(30f), DensityUtil.dp2px(28f), 0);
            } else {
                sureLt.setMargins(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f));
                msgLt.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(40f), DensityUtil.dp2px(28f), 0);
            }
            baseLt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        baseLayout.setLayoutParams(baseLt);
        // In every case the window spans the full screen width and sits at the bottom; the
        // dialog's visible width comes from the base layout set above.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    protected void initView() {
        message = (TextView) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_id_export_picture_beyond_limit_message);
        sure = (TextView) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_id_export_picture_beyond_limit_sure);
        btnLayout = (LinearLayout) rootView.findViewById(com.syrotro.vivo.office.R.id.yozo_id_export_picture_beyond_limit_sure_layout);
        baseLayout=(RelativeLayout) rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the callback runs with the dialog already closing.
                ExportPictureBeyondLimitDialog.this.dismiss();
                // The callback is null after a system re-creation until setCallback is called, so
                // the tap then only closes the dialog.
                if (callback != null) {
                    callback.sure();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context,sure);
        VivoPhoneToolsUtil.setFontWeight(sure,65);

        Bundle bundle = getArguments();
        if(bundle!=null){
            String displyMsg = bundle.getString(MESSAGE, message.getText().toString());
            message.setText(displyMsg);
        }

        // The light navigation bar flag exists from API 26; OR-ing it into the current value keeps
        // the other system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            View decorView=window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()| View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper was created with this dialog as its listener, so the refresh is routed to
        // onMultiWindowModeChanged.
        multiWindowHelper.requestUpdate();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.syrotro.vivo.office.R.layout.yozo_ui_dialog_export_picture_beyond_limit, container);
        return rootView;
    }

    @Override
    public void onGlobalLayout() {
        // getLineCount returns 0 before the text is laid out, so early passes neither resize nor
        // count toward the limit.
        if(message.getLineCount()>0){
            layoutCount++;

            initLayout(UiUtil.getWindowModeCode(activity));
            reCalculateLayoutHeight();
            // The counter goes 1, 2 through 6, and on the pass that makes it 6 the listener is
            // removed, so at most six passes resize the dialog per start.
            if(layoutCount>5){
                message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int x, int y, int width, int height, int systemUiVisibility) {
        initLayout(windowingMode);
        // Height is recalculated only once the message has lines, for the same reason as in
        // onGlobalLayout.
        if(message.getLineCount()>0){
            reCalculateLayoutHeight();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor view's default padding so the content can use the full width given to
        // the window in initLayout.
        window.getDecorView().setPadding(0,0,0,0);
        // Resetting the counter lets every start, including returning from the background, allow
        // six more resize passes.
        layoutCount=0;
        initLayout(UiUtil.getWindowModeCode(activity));
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decor = window.getDecorView();
        if (decor != null) {
            // setEnabled on the decor view affects only that view; its children, such as the
            // confirm button, keep their own enabled state.
            decor.setEnabled(false);
        }
        // The back key and touches outside cannot close the dialog, so the confirm button is its
        // only way out.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void sure();
    }
}
