/*
 * Shows a confirmation dialog that cannot be cancelled. Its body text comes from a string resource
 * id, and its two buttons close it and then report the choice through Callback. The Android
 * fragment lifecycle drives setup in order: onCreateView inflates one of three layouts with the
 * stored activity, onViewCreated takes the dialog window and binds the views, and onStart sizes
 * the window and content using those bound views. The static detainmentIsShow flag is set on
 * construction and on each start and cleared on dismiss. A static slot lets callers register and
 * fetch one shared instance.
 */
package com.syrotro.widget;

import com.syrotro.utils.DpPxUtils;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.SystemConfig;
import emo.utils.UiUtil;

public class PermissionDetainmentDialog extends DialogFragment {


    /**
     * Shared by every instance, so it holds the state of whichever dialog last constructed,
     * started or dismissed, not a count of open dialogs.
     */
    public  static boolean detainmentIsShow = false;
    /**
     * A string resource id, passed to TextView.setText(int) in initView, not literal text.
     */
    private int message;
    private TextView title;
    private TextView text;
    private TextView ok;
    private TextView cancel;
    /**
     * The activity used to inflate layouts and read configuration; it is null when the fragment
     * manager rebuilds the dialog through the no-argument constructor.
     */
    private AppCompatActivity context;
    private Callback callback;
    private Window window = null;
    private View rootView = null;
    private RelativeLayout baseLayout;
    private ScrollView scrollView;
    /**
     * Title height in pixels, used to cap the scroll area; initLayout takes it from the laid-out
     * title or from a manual measure.
     */
    private int titleH = 0;

    /**
     * Receives the button choice; each button dismisses the dialog before calling its method.
     */
    public interface Callback{

        public void sure();
        public void cancel();
    }
    /**
     * Written only by setDetainDialog and read by getUseDetainDialog, so it keeps its value after
     * a dismiss until it is set again.
     */
    private static PermissionDetainmentDialog useDetainDialog = null;

    /**
     * Sets detainmentIsShow as soon as the dialog is built, ahead of the onStart that sets it
     * again.
     */
    public PermissionDetainmentDialog(AppCompatActivity context,int m,Callback callback) {

        this.context = context;
        this.callback = callback;
        this.message=m;

        detainmentIsShow = true;

    }

    /**
     * The fragment manager uses this constructor when it rebuilds the dialog. It leaves context and
     * callback unset, so onCreate closes the dialog.
     */
    public PermissionDetainmentDialog() {
    }

    public static PermissionDetainmentDialog getUseDetainDialog(){
        return useDetainDialog;
    }
    /**
     * Runs from onViewCreated after rootView is inflated, so every id looked up here must exist in
     * whichever of the three layouts was chosen.
     */
    private void initView() {
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.layout_permission_root);
        scrollView = (ScrollView) rootView.findViewById(R.id.ll_detainment_text);
        title = (TextView) rootView.findViewById(R.id.yozo_ui_permission_title);
        text = (TextView) rootView.findViewById(R.id.permission_text);
        text.setText(message);
        ok = (TextView) rootView.findViewById(R.id.btn_ok);
        cancel = (TextView)rootView.findViewById(R.id.btn_cancle);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On both buttons the dialog closes first and the callback runs after.
                dismiss();
                callback.sure();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.cancel();
            }
        });

        TouchFeedback.attachScaleFeedback(context, ok);
        TouchFeedback.attachAlphaFeedback(context, cancel);
        // The title weight applies on all devices; the other three weights apply only under the
        // same device-type-2-or-PHONE condition that onCreateView and initLayout test.
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.yozo_ui_permission_title), 75);
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.btn_ok), 70);
            VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.btn_cancle), 60);
            VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.permission_text), 55);
        }


    }


    /**
     * Called from onStart, after onViewCreated has set window and the views. In the phone branch
     * the window spans the full width at the bottom and the inner card is sized by layout mode;
     * otherwise a window 286 dp wide is centered.
     */
    public void initLayout() {
        WindowManager.LayoutParams params = window.getAttributes();
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();

            // There are three card sizes: a portrait phone layout gets the nex dimens, window mode
            // one stretches the card with only a bottom margin, and any other case gets the normal
            // width and margins.
            if (UiUtil.isPortraitPhoneLayout(getActivity())) {
                lps.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                lps.setMargins(getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin), getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin));
            } else {
                if (UiUtil.isWindowModeOne(context)) {
                    lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lps.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin));
                } else {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The scroll area is capped only in portrait with a font scale above 1.87,
                        // so large text scrolls within two thirds of the usable height.
                        if (context.getResources().getConfiguration().fontScale > 1.87) {
                            boolean isHasBottomNav = WidgetUtil.getNavigationBarStatus(context) == 1;
                            int screenHeight = ScreenUtils.getScreenHeight() - (isHasBottomNav ? WidgetUtil.getNavigationBarHeight(context) : 0);
                            // The division happens before the multiplication: a 2400 px screen
                            // with a 100 px navigation bar gives 2300, then 2300 / 3 = 766, times
                            // 2 = 1532.
                            int realHeight = screenHeight / 3 * 2;
                            int defaultBtnHeight = ok.getLayoutParams().height;
                            int btnHeight = cancel.getLayoutParams().height;
                            int tempHeight = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_detainment_margin);
                            titleH = title.getHeight();
                            // The title may not be laid out yet during onStart. It is measured
                            // against the dialog width, so a wrapping title gets its full height.
                            if (titleH == 0) {
                                int titleW = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width) - baseLayout.getPaddingLeft() - baseLayout.getPaddingRight();
                                title.measure(View.MeasureSpec.makeMeasureSpec(titleW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                titleH = title.getMeasuredHeight();
                            }
                            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                            // The scroll gets what remains after the title, both button heights
                            // and the margin dimen; 1532 minus a 60 px title, two 120 px buttons
                            // and a 40 px margin gives 1192.
                            rp.height = realHeight - titleH - defaultBtnHeight - btnHeight - tempHeight;
                            scrollView.setLayoutParams(rp);
                        }
                    }
                    // The normal width and margins apply whether or not the cap above ran.
                    lps.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                    lps.setMargins(getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin), 0, getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin), getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin));
                }
            }
            baseLayout.setLayoutParams(lps);
            // The card's width and margins are set on baseLayout, while the window itself spans
            // the full width and sits at the bottom.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
        } else {
            // dip2px converts 286 dp into pixels for the current display density.
            params.width = DpPxUtils.dip2px(getContext(),286);
            params.gravity = Gravity.CENTER;
        }
        window.setAttributes(params);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before DialogFragment creates its dialog, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, com.syrotro.office.base.R.style.yozo_ui_dialog_style);
        // Rebuilt by the fragment manager, the dialog has no callback for its buttons, so it
        // closes before its view is made.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same device condition used elsewhere picks the layout, and window mode one gets its
        // own phone layout. Inflation uses the stored activity rather than the supplied inflater,
        // and no parent.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            if (UiUtil.isWindowModeOne(context)) {
                rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_detainment_one_third, null);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_detainment, null);
            }
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_pad_detainment, null);
        }
        return rootView;

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the shared flag whenever this dialog goes away, whatever path closed it.
        detainmentIsShow = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onStart() {
        super.onStart();
        initLayout();
        // Set again on every start, so the flag reads true after the dialog comes back to the
        // foreground.
        detainmentIsShow = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog already exists at this point because DialogFragment builds it before the
        // view; initLayout later reuses this field.
        window = getDialog().getWindow();
        // This local variable shadows the rootView field; setEnabled(false) affects only the decor
        // view itself and not its children.
        View rootView = window.getDecorView();
        if (rootView != null) {
            rootView.setEnabled(false);
        }
        // The back key and outside touches both leave the dialog open, so only the two buttons
        // close it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * An instance method that writes the static slot, so any instance can register any dialog,
     * including null.
     */
    public void setDetainDialog(PermissionDetainmentDialog dialog){useDetainDialog = dialog;}
}
