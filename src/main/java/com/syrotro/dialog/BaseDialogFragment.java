/*
 * Provides an abstract dialog fragment that runs subclass hooks in a fixed order. onCreate sets
 * the dialog style, onCreateView inflates getLayoutId(), onViewCreated stores the window and calls
 * initImmersionBar, initView and loadData, and onStart calls initLayout before choosing bar
 * colours. getWindowMode copies rotation, window mode code, navigation bar height and decor width
 * from the host activity into protected fields. setSelfNavigationBarPosition reads those fields to
 * build an ImmersionBar configuration. Callers get clicks, choices and document actions back
 * through four listener interfaces.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ConfigurableTextHolder;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.WidgetUtil;

import emo.utils.UiUtil;


public abstract class BaseDialogFragment extends DialogFragment {
    protected OnClicksListener listener;
    protected OnChosenListener chosenListener;
    protected OnCallback onCallback;
    protected Callback callback;
    protected boolean isLandscape;
    protected Activity mContext;
    /**
     * displayRotation, windowMode and isLandscape are written only by getWindowMode. Until it
     * runs, windowMode is 0, which sends a bottom dialog into the case 0 branch of
     * setSelfNavigationBarPosition.
     */
    protected int displayRotation;
    protected int windowMode;
    /**
     * Navigation bar height in pixels. It is set only when getNavigationBarStatus is not -1;
     * otherwise it keeps its previous value, which is 0 after construction.
     */
    protected int virtualH;
    protected int windowWidthNoNavigationBar;
    protected boolean isDialogAtBottom;

    protected View rootView = null;
    protected Window window = null;

    /**
     * The fragment framework uses this constructor when it re-creates a fragment, and it leaves
     * mContext and callback null. Only the other constructors set them.
     */
    public BaseDialogFragment() {
        listener = null;
        virtualH = 0;
        windowWidthNoNavigationBar = 0;
        isDialogAtBottom = false;
    }

    public BaseDialogFragment(Activity context, Callback callback) {
        this();
        this.mContext = context;
        this.callback = callback;
    }

    public BaseDialogFragment(Activity context, Callback callback, boolean isDialogAtBottom) {
        this();
        this.mContext = context;
        this.callback = callback;
        this.isDialogAtBottom = isDialogAtBottom;
    }
    public BaseDialogFragment(Activity context, boolean isDialogAtBottom) {
        this();
        this.mContext = context;
        this.isDialogAtBottom = isDialogAtBottom;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself. rootView
        // keeps it for subclasses.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLayout runs before the bar configuration so a subclass can call getWindowMode there.
        // Without that call, windowMode is still 0 when setSelfNavigationBarPosition reads it.
        initLayout();
        setSelfNavigationBarPosition(isDialogAtBottom);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which happens ahead of onCreateView.
        // Otherwise the style would not apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.printRangeDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is dereferenced, so the fragment must be shown as a dialog. window is stored
        // first so the hooks below can use it.
        window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        initImmersionBar();
        initView();
        loadData();
        setContentDescriptionSetting();
    }

    private void setContentDescriptionSetting() {
        ContentDescriptionUtils.setPageTitleForDialog(getDialog(), mContext);
    }

    protected abstract int getLayoutId();

    protected void initImmersionBar() {

    }

    protected abstract void initView();

    protected abstract void initLayout();

    protected abstract void loadData();

    public void setOnClicksListener(OnClicksListener listener) {
        this.listener = listener;
    }

    public interface OnClicksListener {
        /**
         * 自定义视图按钮被点击处理
         *
         * @param resId 被点击按钮在自定义视图中的资源ID
         */
        void onclick(int resId);
    }

    public void setOnChosenListener(OnChosenListener listener) {
        this.chosenListener = listener;
    }

    public interface OnChosenListener {
        /**
         * 选项被选中处理
         *
         * @param item 被选中选项标识
         */
        void onchosen(String item);
    }

    /**
     * The two setCallback overloads fill separate fields. A lambda can bind only to OnCallback,
     * since Callback declares four abstract methods.
     */
    public void setCallback(OnCallback onCallback) {
        this.onCallback = onCallback;
    }

    public interface OnCallback {
        void onCall(int viewid, Object o);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        /**
         * 保存文件
         */
        void pushDocument();

        /**
         * 更多dialog调用方法
         *
         * @param viewID  被点击的view id
         * @param context 上下文
         */
        void onMoreDialogCall(int viewID, Object context);

        /**
         * 获取修改后的配置类
         *
         * @return 配置类
         */
        ConfigurableTextHolder getConfigurableTextHolder();

        Object getYozoStateValue(int key, Object[] args);
    }

    /**
     * 判断横竖、分屏、最简类型等
     */
    protected void getWindowMode() {

        // These values are read from getActivity(), not mContext, so the fragment must be attached
        // when this runs.
        displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        isLandscape = (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270);
        windowMode = UiUtil.getWindowModeCode(getActivity());
        int navigationShowType = WidgetUtil.getNavigationBarStatus(getActivity());
        if (navigationShowType != -1) {
            virtualH = WidgetUtil.getNavigationBarHeight(getContext());
        }

        windowWidthNoNavigationBar = getActivity().getWindow().getDecorView().getWidth();
    }

    public void setSelfNavigationBarPosition(boolean isDialogAtBottom) {
        // Only a non-null config reaches D(). For a non-bottom dialog, only window modes 1 to 3
        // build one; every other mode returns without a config.
        ImmersionBar mWtatusBarConfig = null;
        if (isDialogAtBottom) {
            // Every mode builds a config for a bottom dialog: modes 1-3 use the grey dialog
            // colour, 4-6 the bottom navigation bar colour, and any code outside 0-6 the black
            // dialog colour.
            switch (windowMode) {
                case 1:
                case 2:
                case 3:
                    mWtatusBarConfig = ImmersionBar.q0(this)
                            .P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color._grey_dialog_backgroud);
                    break;
                case 4:
                case 5:
                case 6:
                    mWtatusBarConfig = ImmersionBar.q0(this)
                            .P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color.yozo_ui_bottom_navigation_bar_color);
                    break;
                case 0:
                    // In mode 0, landscape on an unfolded device takes the black colour. Portrait,
                    // or any folded state, takes the bottom navigation bar colour.
                    if (isLandscape && !DeviceInfo2.isFolded(getContext())) {
                        mWtatusBarConfig = ImmersionBar.q0(this)
                                .P(!NightModeHelper.isNightMode(requireContext()))
                                .N(R.color._black_dialog_backgroud);
                    } else {
                        mWtatusBarConfig = ImmersionBar.q0(this)
                                .P(!NightModeHelper.isNightMode(requireContext()))
                                .N(R.color.yozo_ui_bottom_navigation_bar_color);
                    }
                    break;
                default:

                    mWtatusBarConfig = ImmersionBar.q0(this)
                            .P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color._black_dialog_backgroud);
                    break;

            }
        } else {
            switch (windowMode) {
                case 1:
                case 2:
                case 3:
                    mWtatusBarConfig = ImmersionBar.q0(this)
                            .P(!NightModeHelper.isNightMode(requireContext()))
                            .N(R.color._grey_dialog_backgroud);
                    break;
            }
        }
        if (mWtatusBarConfig == null) {
            return;
        }
        mWtatusBarConfig.D();
    }

}
