/*
 * Shows a consent dialog that the user can close only through its two buttons, and records the
 * user's agreement in a content provider when OK is pressed. onCreate sets the dialog style and
 * closes the dialog if it has no callback. onCreateView inflates one of five layouts based on
 * device type, window mode and fold state. onViewCreated grabs the dialog window and wires the
 * buttons, and onStart sizes the window through initLayout and saves the activity's system UI
 * flags for onDismiss to restore. Window-mode changes re-run initLayout, and in several modes a
 * global layout listener caps the text area's height. OK dismisses, calls sure, then writes two
 * consent rows; cancel only dismisses and calls cancel.
 */
package com.syrotro.widget;

import com.syrotro.utils.DpPxUtils;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WidgetUtil;

import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.TimeZone;

/**
 * 自定义权限弹窗dialog
 */


public class PermissionDialogPhone extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {
    //内容提供者地址
    private static final Uri URI = Uri
            .parse("content://com.vivo.abe.user.conset.record.provider");
    //包名
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    //version版本号
    private static final String COLUMN_VERSION = "version";
    //时间戳  用户确认弹框时的时间
    private static final String COLUMN_TIME = "timestamp";
    //type参数 本次弹框的type值
    private static final String COLUMN_TYPE = "type";
    //时区 用户的时区
    private static final String COLUMN_TIMEZONE = "timezone";
    //agree参数 本次弹框的用户选择值（同意传1,不同意传0）
    private static final String COLUMN_AGREE = "agree";
    //openid字段
    private static String COLUMN_OPENID = "openid";
    //state字段
    private static String COLUMN_STATE = "state";
    /**
     * Together with COLUMN_STATE and COLUMN_OPENID, this is one of the three columns that saveData
     * and saveData2 put in first and remove again when the provider's insert returns null.
     */
    static  String COLUMN_PATH = "path";

    /**
     * Host activity that supplies resources, the content resolver and the decor view whose system
     * UI flags are saved and restored; only the two-argument constructor sets it.
     */
    private AppCompatActivity context;
    private Callback callback;
    private RelativeLayout baseLayout;//最外层布局
    private LinearLayout btnLayout; //按钮布局
    /**
     * Text container whose height initLayout and onGlobalLayout change; its params are cast to
     * RelativeLayout.LayoutParams, so every inflated layout must put it directly in a
     * RelativeLayout.
     */
    private View scrollViewll;//textview布局
    private TextView textView0;
    private TextView textView;//权限文字内容
    private ImageView imageView;//弹窗顶部图片
    private TextView cancel, ok;//两个button

    /**
     * Set in onViewCreated and dereferenced by initLayout, so initLayout needs onViewCreated to
     * have run first.
     */
    private Window window = null;//弹框窗口
    private View rootView = null;//弹窗的layout布局
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Captured in onStart; onDismiss writes it back only when it is above zero, so a saved 0
     * leaves the decor view untouched.
     */
    private int systemUiVisibility;// 保存系统Ui的状态

    /**
     * Keeps the activity and callback and registers this dialog as the helper's listener, through
     * which window-mode changes reach onMultiWindowModeChanged.
     */
    public PermissionDialogPhone(AppCompatActivity context, Callback callback) {
        this.context = context;
        this.callback = callback;
        multiWindowHelper = new ActivityMultiWindowHelper(context, this);
    }

    /**
     * The fragment manager uses this constructor when it rebuilds the dialog. It leaves context and
     * callback unset, so onCreate closes the dialog.
     */
    public PermissionDialogPhone() {
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //初始化 文字内容
        VivoUtils.permissionText(context, rootView, this);
        // All lookups go through rootView, so this needs onCreateView to have inflated it, and
        // each of the five layouts must carry every one of these ids.
        textView = rootView.findViewById(R.id.permission_text);
        imageView = rootView.findViewById(R.id.yozo_ui_permission_title);
        scrollViewll = rootView.findViewById(R.id.ll_permission_text);
        btnLayout = (LinearLayout) rootView.findViewById(R.id.yozo_id_permission_layout);
        baseLayout = (RelativeLayout) rootView.findViewById(R.id.layout_permission_root);
        cancel = (TextView) rootView.findViewById(R.id.btn_cancle);
        ok = (TextView) rootView.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order on OK: close first, then notify the callback, then write two agreement
                // records with agree set to 1; write failures are caught inside the save methods,
                // so they never reach this handler.
                dismiss();
                callback.sure();
                saveData(1);
                //同意选择点击，保存第二条记录
                saveData2(1);
            }
        });
        ContentDescriptionUtils.setButtonType2(ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes no record; it only closes the dialog and reports to the callback.
                dismiss();
                callback.cancel();
            }
        });
        ContentDescriptionUtils.setButtonType2(cancel);

        //按钮的点击反馈效果
        if (VivoUtils.isAtomNote(context)) {
            // OK gets scale feedback when VivoUtils.isAtomNote is true and alpha feedback
            // otherwise; cancel always gets alpha feedback.
            TouchFeedback.attachScaleFeedback(context, ok);
        } else {
            TouchFeedback.attachAlphaFeedback(context, ok);
        }
        TouchFeedback.attachAlphaFeedback(context, cancel);

        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            //设置字体粗细
            VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.permission_text), 60);
            VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.btn_ok), 70);
            VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.btn_cancle), 60);
        }
    }

    /**
     * 监听布局，限制文字区域的高度
     */
    private void setOSHeight() {
        // Each call adds this dialog as a layout listener on the text container, so onGlobalLayout
        // runs after every later layout pass and may shrink the text area.
        scrollViewll.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    /**
     * 获取当前时区
     */
    public String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name of the default zone (the false ignores daylight saving); this
        // is the value stored in the timezone column.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 修改弹窗尺寸
     */

    public void initLayout(int windowMode) {
        WindowManager.LayoutParams lp = window.getAttributes();

        // The phone branch docks a full-width window at the bottom and shapes the inner card per
        // mode; the other branch centres a window 286 dp wide.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            //手机
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
            // Unfolded phones switch on the mode code; folded phones only change width and margins
            // in portrait phone layout, but always register the height listener.
            if (!DeviceInfo2.isFolded(context)) {
                LinearLayout.LayoutParams cancelParams = null;
                RelativeLayout.LayoutParams scrollParams = null;
                switch (windowMode) {

                    case 1:
                        //1/3屏
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Mode 1 takes fixed heights from dimension resources for both the card
                        // and the text area, so it registers no height listener.
                        int heightFullScreen =context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_dialog_height_land_one_third);
                        params.height = heightFullScreen;
                        int marginBottom = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                        params.setMargins(0, 0, 0, marginBottom);

                        cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();

                        cancelParams.setMargins(0
                                , context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_margin_top)
                                , 0
                                , context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_margin_bottom));
                        cancel.setLayoutParams(cancelParams);

                        //scrollview布局高度
                        scrollParams = (RelativeLayout.LayoutParams) scrollViewll.getLayoutParams();
                        scrollParams.height = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_dialog_scrollview_land_one_third);
                        scrollViewll.setLayoutParams(scrollParams);
                        break;
                    case 4:
                        //为减小高度，将scrollview布局高度调成80
                        scrollParams = (RelativeLayout.LayoutParams) scrollViewll.getLayoutParams();
                        // Mode 4 uses raw pixel values here (80 for the text height, 10 for the
                        // button row's top margin), not dimension resources.
                        scrollParams.height = 80;
                        scrollViewll.setLayoutParams(scrollParams);

                        // The params variable is pointed at the button row and then back at the
                        // card's params, so baseLayout.setLayoutParams below still receives the
                        // card's own params.
                        params = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
                        params.setMargins(0, 10, 0, 0);
                        btnLayout.setLayoutParams(params);

                        int salientBarSmallFullScreen = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                        params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
                        params.setMargins(salientBarSmallFullScreen, 0, salientBarSmallFullScreen, salientBarSmallFullScreen);
                        break;
                    case 5:
                        // Modes 5 and 6 add side and bottom margins and the listener;
                        // onGlobalLayout then adds this bottom margin to its total, and in mode 5
                        // it uses half the usable height.
                        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
                        btnParams.setMargins(0, 10, 0, 0);
                        btnLayout.setLayoutParams(btnParams);
                        int marginHalf = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                        params.setMargins(marginHalf, 0, marginHalf, marginHalf);
                        setOSHeight();
                        break;
                    case 6:
                        int marginMode6 = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                        params.setMargins(marginMode6, 0, marginMode6, marginMode6);
                        setOSHeight();
                        break;
                    default:
                        // Both orientations get the same width and margins; only portrait
                        // registers the height listener.
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            //竖屏
                            params.width = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                            int marginPortrait = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                            params.setMargins(marginPortrait, 0, marginPortrait, marginPortrait);
                            setOSHeight();
                        } else {
                            //横屏
                            params.width = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                            int marginShort = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                            params.setMargins(marginShort, 0, marginShort, marginShort);
                        }
                }
            } else {
                //折叠屏时，适配上下左右边距
                if (UiUtil.isPortraitPhoneLayout(context)) {
                    int marginFull = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
                    params.width = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                    params.setMargins(marginFull, 0, marginFull, marginFull);
                }
                setOSHeight();
            }

            baseLayout.setLayoutParams(params);
            // Full width with bottom gravity lets the card's margins alone set the gap from the
            // screen edges.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
        } else {
            //pad
            lp.width = DpPxUtils.dip2px(context, 286);
            lp.gravity = Gravity.CENTER;
        }

        // The edited attributes take effect only once they are passed back through setAttributes.
        window.setAttributes(lp);

    }

    /**
     * 底部显示动画
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //展示动画
        getDialog().getWindow().getAttributes().windowAnimations = R.style.permissionDialogAnimation;  //添加动画
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the helper is asked to check the window mode again.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, com.syrotro.office.base.R.style.yozo_ui_dialog_style);
        // Rebuilt by the fragment manager, the dialog has no callback to take the answer, so it
        // closes before its view is made; the frame asks again when it resumes.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pad devices get the pad layout; phones without isAtomNote get the old layout; otherwise
        // mode one gets the one-third layout, and a folded device not in portrait phone layout
        // gets the big layout, with the standard layout as the fallback.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            if (VivoUtils.isAtomNote(context)) {
                if (UiUtil.isWindowModeOne(context)) {
                    //1/3屏加载不同布局
                    rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_reform_one_third, null);
                } else {
                    //适配折叠屏的横竖屏
                    if (DeviceInfo2.isFolded(context) && !UiUtil.isPortraitPhoneLayout(context)) {
                        rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_reform_big, null);
                    } else {
                        rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_reform, null);
                    }
                }
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_phone_old, null);
            }
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.permmision_layout_pad_reform, null);
        }
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        //还原状态栏
        if (systemUiVisibility > 0) {
            // Puts back the flags captured in onStart, in case the dialog changed them while
            // shown.
            context.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Worked example: screen 2400 with a visible 100 navigation bar gives 2300 usable; mode 5
        // caps at 1150, while other modes give 2300 / 3 * 2 = 1532, since the integer division
        // comes first.
        int screenHeight = ScreenUtils.getScreenHeight();
        int windowMode = UiUtil.getWindowModeCode(context);
        int screenHeightReal = 0;
        int total = 0;
        if (windowMode == 5) {
            //可用高度的1/2
            screenHeightReal = (screenHeight - (WidgetUtil.getNavigationBarStatus(context) == 1 ? WidgetUtil.getNavigationBarHeight(context) : 0)) / 2;
        } else {
            //其他窗口取可用高度的2/3
            screenHeightReal = (screenHeight - (WidgetUtil.getNavigationBarStatus(context) == 1 ? WidgetUtil.getNavigationBarHeight(context) : 0)) / 3 * 2;
        }
        int imgHeight = imageView.getLayoutParams().height;
        int okBtnHeight = ok.getLayoutParams().height;
        int cancelBtnHeight = cancel.getLayoutParams().height;
        //获取各控件的边距
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        RelativeLayout.LayoutParams btnLlParams = (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // Sum of the vertical margins around the image, the button row and the cancel button; the
        // card's bottom margin is added only in modes 5 and 6.
        total = imageParams.topMargin + imageParams.bottomMargin + btnLlParams.topMargin + cancelParams.topMargin + cancelParams.bottomMargin;
        if (UiUtil.getWindowModeCode(context) == 6 || UiUtil.getWindowModeCode(context) == 5) {
            total += barParams.bottomMargin;
        }
        // Only text longer than three lines is capped. With image 200, buttons 120 each and
        // margins 100, the fixed part is 540; a 1200-high text area gives 1740 > 1532, so its
        // height becomes 1532 - 540 = 992.
        if (textView.getLineCount() > 3) {
            int scrollHeight = scrollViewll.getHeight();
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollViewll.getLayoutParams();
            if (scrollHeight + imgHeight + okBtnHeight + cancelBtnHeight + total > screenHeightReal) {
                scrollParams.height = screenHeightReal - imgHeight - okBtnHeight - cancelBtnHeight - total;
            } else {
                // The added and subtracted terms cancel out, so the height is set to the text
                // area's current measured height.
                scrollParams.height = scrollHeight + imgHeight + okBtnHeight + cancelBtnHeight + total - imgHeight - okBtnHeight - cancelBtnHeight - total;
            }
            scrollViewll.setLayoutParams(scrollParams);
        }
    }

    @Override
    public void onMultiWindowModeChanged(int windowingMode, int left, int top, int width, int height, int windowPosition) {
        // Re-applies window and card sizing for the new mode code.
        initLayout(windowingMode);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onStart() {
        super.onStart();
        // Sizing runs before the system UI flags are saved; window and views are already set,
        // because onViewCreated comes earlier in the lifecycle.
        initLayout(UiUtil.getWindowModeCode(context));
        systemUiVisibility = context.getWindow().getDecorView().getSystemUiVisibility();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取窗口对象及参数对象
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        //禁用窗口的装饰视图
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // With these settings, the back key and touches outside the dialog do not close it; only
        // the two buttons do.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 保存弹框的数据信息
     *
     * @param agree 是否同意选项  1：同意 0：未同意
     */
    public void saveData(int agree) {
        try {
            // Builds one consent row with the package name, current time, time zone, the agree
            // value and fixed version and type codes that set it apart from saveData2's row.
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE_NAME, context.getPackageName());
            values.put(COLUMN_VERSION, 20220817);
            values.put(COLUMN_TIME, System.currentTimeMillis());
            values.put(COLUMN_TYPE, 24180);//弹窗标志
            values.put(COLUMN_TIMEZONE, getCurrentTimeZone());
            values.put(COLUMN_AGREE, agree);
            //新增字段
            values.put(COLUMN_STATE, 1);
            values.put(COLUMN_OPENID, "");
            values.put(COLUMN_PATH,1);
            // If insert returns null, the row is inserted once more without the state, openid and
            // path columns, and the second result is not checked; any exception is printed and
            // swallowed.
            Uri insert = context.getContentResolver().insert(URI, values);
            //如果插入失败，去掉新增字段再插入一次
            if (insert == null){

                values.remove(COLUMN_STATE);
                values.remove(COLUMN_OPENID);
                values.remove(COLUMN_PATH);
                context.getContentResolver().insert(URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存弹框的数据信息
     *
     * @param agree 是否同意选项  1：同意 0：未同意
     */
    public void saveData2(int agree) {
        try {
            // Same pattern as saveData, with a different version and type code; OK writes both
            // rows one after the other.
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE_NAME, context.getPackageName());
            values.put(COLUMN_VERSION, 20211021);
            values.put(COLUMN_TIME, System.currentTimeMillis());
            values.put(COLUMN_TYPE, 24100);//弹窗标志
            values.put(COLUMN_TIMEZONE, getCurrentTimeZone());
            values.put(COLUMN_AGREE, agree);
            //新增字段
            values.put(COLUMN_STATE, 1);
            values.put(COLUMN_OPENID, "");
            values.put(COLUMN_PATH,1);
            Uri insert = context.getContentResolver().insert(URI, values);
            //如果插入失败，去掉新增字段再插入一次
            if (insert == null){

                values.remove(COLUMN_STATE);
                values.remove(COLUMN_OPENID);
                values.remove(COLUMN_PATH);
                context.getContentResolver().insert(URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void search() {
        try {
            // Queries every row of the provider and closes the cursor without reading it;
            // exceptions are swallowed silently.
            ContentResolver resolver = context.getContentResolver();
            //查询所有数据
            Cursor cursor = resolver.query(URI, null, null, null, null, null);
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {

        }
    }


    /**
     * Receiver of the user's choice; both methods run after dismiss has been called.
     */
    public interface Callback {
        void sure();

        void cancel();
    }

    /**
     * Replaces the receiver of sure and cancel; onCreate checks this field, and both button
     * handlers call it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
