/*
 * Shows the user's saved PDF signatures in a dialog, newest first, so one can be tapped to insert
 * into a PDFActivityNormal host, deleted after a confirmation dialog, or a new one created in
 * PdfCreateSignatureDialog. The rows are read from LitePal into one list object, which is shared
 * by the dialog and its adapter, so deletes and reloads change what both see. initLayout chooses a
 * sizing routine from the device type, fold state, window mode and orientation, and
 * resetLayoutHeight then adds the measured title, margins, button and list height into the height
 * field. A global layout listener added in onStart repeats both steps once the title text has
 * lines. Multi-window changes and signature changes redo the same steps, and makeHorCenter shifts
 * the root view's margins to offset display cutouts.
 */
package com.syrotro.pdf;

import com.syrotro.utils.DpPxUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.Interface.SignatureChangeListener;
import com.syrotro.android.file.object.dao.PdfSignInfo;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;
import emo.ss.beans.tabbar.MaxRecyclerView;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Acts as its own click listener, signature-change callback, multi-window listener and global
 * layout listener, so every callback works on the same fields.
 */
public class PdfInsertSignatureDialog extends DialogFragment implements View.OnClickListener,
        SignatureChangeListener, ActivityMultiWindowHelper.MultiWindowModeListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Host activity given to the constructor; only a PDFActivityNormal host can receive an
     * inserted signature.
     */
    private AppCompatActivity mActivity;
    private View rootView = null;
    private ImageView close;
    private Window window = null;
    /**
     * Attributes of the dialog window, refreshed by each initLayout call; sizing routines and
     * onMultiWindowModeChanged write into this object before it is applied with setAttributes.
     */
    private WindowManager.LayoutParams wl = null;
    /**
     * Layout params of baseLayout, fetched again in initLayout; resetLayoutHeight stores the
     * computed content height in them.
     */
    private RelativeLayout.LayoutParams rlp = null;
    private TextView signatureTitle;
    private TextView subSignatureTitle;
    private TextView createSignature;
    private RelativeLayout baseLayout;
    private LinearLayout recyclerViewll;
    private SignatureAdapter adapter;
    /**
     * Signatures currently shown; created in the constructor and only cleared and refilled after
     * that, so the adapter keeps pointing at this same instance.
     */
    private List<PdfSignature> list;
    private MaxRecyclerView recyclerView;
    private LinearLayout llTitle;
    /**
     * Time of the latest create-button click, in milliseconds from System.currentTimeMillis.
     */
    private long mLastTime;
    /**
     * The three beforePlay_ values are never read here; they are passed unchanged to each
     * PdfCreateSignatureDialog.
     */
    private boolean beforePlay_IsLockOrientation = false;
    private int beforePlay_ScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean beforePlay_IsSoftLockOrientation = false;
    /**
     * When true, opening the create dialog leaves the activity's requested orientation alone.
     */
    private boolean isSubWindow;
    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * Time of the previous create-button click; 0 until the first click, so the first click always
     * passes the interval check.
     */
    private long mFirstTime = 0;
    /**
     * Minimum gap in milliseconds between create-button clicks that still opens a dialog.
     */
    private int MIN_PRESS_TIME = 1000;
    /**
     * Counts layout passes in onGlobalLayout and resetLayoutHeight, so the global layout listener
     * can remove itself; reset in onStart.
     */
    private int layoutCount = 0;
    /**
     * Top padding of the title area, set by whichever sizing routine ran last and added into the
     * total in resetLayoutHeight.
     */
    private int paddingTop = 0;
    /**
     * Total content height from the latest resetLayoutHeight that found title lines;
     * onMultiWindowModeChanged copies it into the window height.
     */
    int height;

    /**
     * Loads the saved signatures at construction time, before the view exists, so initView can
     * hand a filled list to the adapter.
     */
    public PdfInsertSignatureDialog(AppCompatActivity activity, boolean beforePlay_IsLockOrientation,
                                    int beforePlay_ScreenOrientation, boolean beforePlay_IsSoftLockOrientation,
                                    boolean isSubWindow) {
        mActivity = activity;
        // The list must exist before getAllSignData runs, because that method fills this object in
        // place.
        list = new ArrayList<>();
        getAllSignData();
        this.beforePlay_IsLockOrientation = beforePlay_IsLockOrientation;
        this.beforePlay_ScreenOrientation = beforePlay_ScreenOrientation;
        this.beforePlay_IsSoftLockOrientation = beforePlay_IsSoftLockOrientation;
        this.isSubWindow = isSubWindow;
        // The helper gets this dialog as its listener, so it can call onMultiWindowModeChanged.
        multiWindowHelper = new ActivityMultiWindowHelper(activity, this);
    }

    /**
     * Inserts the entry at index 0, which is the newest because getAllSignData sorts by signTime
     * descending; it assumes the list holds at least one entry.
     */
    private void insertFirstSignature() {
        if (mActivity != null) {
            if (mActivity instanceof PDFActivityNormal) {
                ((PDFActivityNormal) mActivity).insertSignature(list.get(0).getSignatureData());
            }
        }
    }

    /**
     * Removes the database row whose id matches the signature's stored info; any exception is only
     * printed and the in-memory list is not touched here.
     */
    private void deleteSignData(PdfSignature signature) {
        try {
            long id = signature.getInfo().getId();
            LitePal.delete(PdfSignInfo.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from every PdfSignInfo row, ordered by signTime descending. The list is
     * cleared and refilled in place rather than replaced, so the adapter keeps the same instance.
     * If the query throws, the exception is printed and the list keeps its earlier contents.
     */
    private void getAllSignData() {
        try {
            List<PdfSignInfo> all =
                    LitePal.order("signTime desc").find(PdfSignInfo.class);
            if (list != null) {
                list.clear();
            }
            for (PdfSignInfo info : all) {
                PdfSignature signature = new PdfSignature(info);
                list.add(signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pixel height given to the signature list in resetLayoutHeight. Most branches use
     * one row height times the count below a threshold, and a fixed maximum from that count up.
     * For example, unfolded, portrait, in no special window mode and with 3 signatures, the result
     * is 3 times the portrait row height, while 5 or more give the portrait maximum. An empty list
     * gives 0 in the multiplied branches.
     */
    private int getRecyclerViewhHeight() {
        if (!DeviceInfo2.isFolded(getActivity())) {
            //大屏下，根据窗口模式和横竖屏返回列表高度
            int screenOrientation = getResources().getConfiguration().orientation;
            if (UiUtil.isWindowModeFour(mActivity)) {
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait_one_third);
            } else if (UiUtil.isWindowModeFive(mActivity)) {
                if (list.size() < 4) {
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_1) * list.size();
                }
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait_one_two);
            } else if (UiUtil.isWindowModeOne(mActivity)) {
                if (list.size() < 2) {
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_land_1);
                }
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_land);
            } else {
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (list.size() < 2) {
                        return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_land_1) * list.size();
                    }
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_land);
                }
                if (list.size() < 5) {
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_1) * list.size();
                }
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait);
            }
        } else {
            // 折叠屏幕下，
            if (UiUtil.isPortraitPhoneLayout(mActivity)) {
                if (list.size() < 5) {
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_1) * list.size();
                }
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait);
            } else {
                if (list.size() < 4) {
                    return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_land_1) * list.size();
                }
                return getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_nex);
            }
        }
    }

    /**
     * Measures how much the screen edges are cut into on the left and right, and moves the
     * difference into a margin on the opposite side. For example, left 80 and right 0 give
     * rightMargin 80 and leftMargin 0, while left 0 and right 30 give leftMargin 30.
     */
    private void makeHorCenter() {
        Activity activity = getActivity();
        int left;
        int right;
        // API 30 and up read cutout insets by type, API 28–29 read the safe insets of the
        // DisplayCutout (0 when there is none), and older versions compare the on-screen bounds of
        // the activity content and the dialog content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getInsets(WindowInsets.Type.displayCutout());
            left = displayCutout.left;
            right = displayCutout.right;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                left = displayCutout.getSafeInsetLeft();
                right = displayCutout.getSafeInsetRight();
            } else {
                left = 0;
                right = 0;
            }
        } else {
            Rect activityRect = new Rect();
            activity.findViewById(android.R.id.content).getGlobalVisibleRect(activityRect);
            int activityRectLeft = activityRect.left;
            int activityRectRight = activityRect.right;
            // activityRect is reused here, so the activity edges must be copied into locals before
            // this call overwrites the rectangle.
            getDialog().findViewById(android.R.id.content).getGlobalVisibleRect(activityRect);
            int dialogRectLeft = activityRect.left;
            int dialogRectRight = activityRect.right;
            left = dialogRectLeft - activityRectLeft;
            right = activityRectRight - dialogRectRight;
        }
        ViewGroup.MarginLayoutParams rootLayoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        if (left > right) {
            rootLayoutParams.leftMargin = 0;
            rootLayoutParams.rightMargin = left - right;
        } else {
            rootLayoutParams.leftMargin = right - left;
            rootLayoutParams.rightMargin = 0;
        }
        rootView.setLayoutParams(rootLayoutParams);
    }

    /**
     * Builds a landscape height by adding the title spacing dimensions, the button height and both
     * title heights, then adding one landscape row for a single signature or the landscape list
     * maximum otherwise. The result goes to both the content view and the window attributes.
     */
    private void setLandLayoutHeightOS2(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int titleMarginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top_land);
        int titleMarigintTopHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_land);
        int titleMarigintBottomHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_land);
        int subTitleHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_subtitle_marginTop_portrait);
        int btnHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_btn_height);
        int signatureHegiht = signatureTitle.getHeight();
        int subSignatureHegiht = subSignatureTitle.getHeight();
        // When the title has no laid-out height yet, measure(0, 0) measures it with unspecified
        // width and height, so its single-line natural height is used.
        if (signatureHegiht == 0 || signatureHegiht == ViewGroup.LayoutParams.WRAP_CONTENT) {
            signatureTitle.measure(0, 0);
            signatureHegiht = signatureTitle.getMeasuredHeight();
        }
        if (subSignatureHegiht == 0 || subSignatureHegiht == ViewGroup.LayoutParams.WRAP_CONTENT) {
            subSignatureTitle.measure(0, 0);
            subSignatureHegiht = subSignatureTitle.getMeasuredHeight();
        }
        int alllHeight = titleMarginTop + titleMarigintTopHeight + titleMarigintBottomHeight + subTitleHeight + signatureHegiht + subSignatureHegiht + btnHeight;
        if (list.size() == 1) {
            lp.height = alllHeight + getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_land_1);
        } else {
            lp.height = alllHeight + getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_land);
        }
        params.height =lp.height;
        baseLayout.setLayoutParams(lp);
    }

    /**
     * Sizing for folded devices outside portrait phone layout. Width and height come from fixed
     * dimensions chosen by signature count (1, 2, 3, or 4 and more), written to both the content
     * params and the window attributes. The list's maximum height, the title margins and a new
     * adapter are set as in the other sizing routines.
     */
    private void setNeedLayoutForNexHeight() {
        int maxHeight;
        baseLayout.setBackground(getResources().getDrawable(R.drawable.yozo_insert_signature_bg));
        paddingTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top_land);
        rlp.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_width_land);
        // This landscape height is overwritten by every branch below, so the per-count dimension
        // is what takes effect.
        wl.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_height_land);
        if (list.size() == 1) {
            rlp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height1);
            wl.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height1);
        } else if (list.size() == 2) {
            rlp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height2);
            wl.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height2);
        } else if (list.size() == 3) {
            rlp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height3);
            wl.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height3);
        } else {
            rlp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height4);
            wl.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_DeviceFoldAndScreenAsPad_height4);
        }
        int marginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_portrait);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_portrait);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_nex);
        recyclerView.setRecyclerViewMaxHeight(maxHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params.setMargins(0, marginTop, 0, marginBottom);
        llTitle.setLayoutParams(params);
        adapter = new SignatureAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Chooses and applies the sizing for the current state; it returns without change until the
     * dialog and its window exist. The branch below runs for device type 2 or a phone build: the
     * content is sized by one routine and the window spans the full width and sits at the bottom.
     * Every other device gets a centred window 286 units wide from DpPxUtils.dip2px, with the
     * content params left unchanged.
     */
    public void initLayout() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        window = dialog.getWindow();
        if (window == null) {
            return;
        }

        wl = window.getAttributes();
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            // baseLayout comes from initView, so this call must follow onViewCreated; onStart
            // does, by fragment lifecycle order.
            rlp = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
            if (DeviceInfo2.isFolded(getActivity())) {
                if (!UiUtil.isPortraitPhoneLayout(mActivity)) {
                    setNeedLayoutForNexHeight();
                } else {
                    setPortrailHeight(rlp, wl);
                }
            } else {
                // Unfolded devices check window modes four, five and one before orientation, so a
                // matching window mode wins over the orientation test.
                int screenOrientation = getResources().getConfiguration().orientation;
                if (UiUtil.isWindowModeFour(mActivity)) {
                    setPortrailHeightOneThird(rlp, wl);
                } else if (UiUtil.isWindowModeFive(mActivity)) {
                    setPortrailHeightOneTwo(rlp, wl);
                } else if (UiUtil.isWindowModeOne(mActivity) || screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setLandHeight(rlp, wl);
                } else {
                    setPortrailHeight(rlp, wl);
                }
            }
            baseLayout.setLayoutParams(rlp);
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.CENTER | Gravity.BOTTOM;
        } else {
            rlp = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
            wl.width = DpPxUtils.dip2px(getContext(), 286);
            wl.gravity = Gravity.CENTER;
        }
        // The attributes object is only applied to the window here, so the heights written by the
        // sizing routines take effect at this point.
        window.setAttributes(wl);
    }

    /**
     * Looks up the child views, wires the close and create buttons to onClick, and attaches a
     * vertical layout manager with an adapter over the shared list. This has to run before
     * initLayout or any sizing routine, because they all read these fields.
     */
    public void initView() {
        recyclerViewll = rootView.findViewById(R.id.ll_recyclerView);
        baseLayout = rootView.findViewById(R.id.content_view);
        close = rootView.findViewById(R.id.close_signature);
        createSignature = rootView.findViewById(R.id.create_signature);
        signatureTitle = rootView.findViewById(R.id.tv_signature);
        subSignatureTitle = rootView.findViewById(R.id.tv_subtitle);
        llTitle = rootView.findViewById(R.id.ll_title);
        close.setOnClickListener(this);
        createSignature.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new SignatureAdapter(mActivity, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        TouchFeedback.attachAlphaFeedback(getActivity(), createSignature);
        emo.main.Utils.setNightModeView(mActivity, rootView, 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.bottomDialog; // 添加动画
    }


    @Override
    public void onClick(View v) {
        if (v == close) {
            dismiss();
        }
        if (v == createSignature) {
            mLastTime = System.currentTimeMillis();
            // Debounce: with mFirstTime 5000, a click at 5600 is 600 ms later and is ignored.
            // mFirstTime is still moved to 5600, so a click at 6400 is also ignored, because each
            // click restarts the interval.
            if (mLastTime - mFirstTime > MIN_PRESS_TIME) {
                // Creating is allowed only while fewer than 10 signatures are saved; otherwise a
                // toast is shown.
                if (list.size() < 10) {
                    PdfCreateSignatureDialog pdfCreateSignatureDialog =
                            new PdfCreateSignatureDialog(mActivity, PdfInsertSignatureDialog.this,
                                    beforePlay_IsLockOrientation, beforePlay_ScreenOrientation, beforePlay_IsSoftLockOrientation, isSubWindow);
                    // Registering this dialog as the change listener is what lets signatureChange
                    // run after the new signature is saved.
                    pdfCreateSignatureDialog.setSignatureChangeListener(this);
                    pdfCreateSignatureDialog.show(mActivity.getSupportFragmentManager(), "");
                    // Outside a sub-window and on an unfolded device, the activity is asked for
                    // landscape orientation while the create dialog is shown.
                    if (!isSubWindow) {
                        boolean isFolded = DeviceInfo2.isFolded(getActivity());
                        if (!isFolded) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                } else {
                    ToastUtil.showShort(getResources().getString(R.string.yozo_ui_pdf_create_signature_toast));
                }
            }
            mFirstTime = mLastTime;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Any configuration change asks the multi-window helper to update.
        super.onConfigurationChanged(newConfig);
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;
        int theme = com.syrotro.office.base.R.style.yozo_ui_pg_note_dialog_style;
        if (mActivity != null) {
            if (UiUtil.isLandscapeWindowed(mActivity)) {
                style = DialogFragment.STYLE_NO_TITLE;
                theme = com.syrotro.office.base.R.style.yozo_ui_pg_note_dialog_style_landscape;
            }
        }
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    makeHorCenter();
                }
            });
        }
        // The root view is kept in a field because initView, makeHorCenter and the sizing code all
        // find their views or layout params through it.
        rootView = inflater.inflate(R.layout.yozo_pdf_insert_signature_phone, container);
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The default inset handling runs first and its result is returned, so the view
                // still applies the insets itself; only then are the margins recomputed.
                WindowInsets rootInsets = v.onApplyWindowInsets(insets);
                makeHorCenter();
                return rootInsets;
            }
        });
        return rootView;

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes this listener from the view tree observer when the dialog closes, in addition to
        // the removal done in dismiss.
        llTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (signatureTitle.getLineCount() > 0) {
            layoutCount++;
            initLayout();
            resetLayoutHeight(rlp, wl);
            if (layoutCount > 5) {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int launchMode, int isFullScreen, int isSplitMode, int levelInMultiScreen, int appWidth, int appHeight) {
        initLayout();
        if (signatureTitle.getLineCount() > 0) {
            resetLayoutHeight(rlp, wl);
        }
        wl.height = height;
        window.setAttributes(wl);
        makeHorCenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        layoutCount = 0;
        initLayout();
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * Sets the content height to title block plus button plus list. For example, a measured title
     * of 60 px with margins 16 and 12 and paddingTop 24 gives 112; adding a 48 px button and three
     * 72 px portrait rows (216) gives 376. The result is stored in height for later window sizing.
     * Nothing happens while the title has no text lines.
     */
    public void resetLayoutHeight(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_btn_height);
        int textLineCount = signatureTitle.getLineCount();
        if (textLineCount > 0) {
            layoutCount++;
            // The title is measured at its laid-out width, so a wrapped title reports the height
            // of all its lines.
            llTitle.measure(View.MeasureSpec.makeMeasureSpec(llTitle.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int titleHeight = llTitle.getMeasuredHeight();
            RelativeLayout.LayoutParams llTParams = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
            int titleMarginTop = llTParams.topMargin;
            int titleMarginBot = llTParams.bottomMargin;
            // paddingTop is whatever the last sizing routine stored, so initLayout has to run
            // before this method for the padding to match the current layout.
            int mTitleHeight = titleHeight + titleMarginTop + titleMarginBot + paddingTop;
            int recyclerViewHeight = getRecyclerViewhHeight();
            height = mTitleHeight + buttonHeight + recyclerViewHeight;
            lp.height = height;
            baseLayout.setLayoutParams(lp);

        }
    }

    /**
     * Landscape sizing: fixed landscape width, landscape title margins and padding, and a list
     * capped at the landscape maximum. The height itself is left for resetLayoutHeight, and the
     * params argument is not changed.
     */
    public void setLandHeight(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int maxHeight;
        baseLayout.setBackground(getResources().getDrawable(R.drawable.yozo_insert_signature_bg));
        paddingTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top_land);
        lp.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_width_land);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_land);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_land);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_land);
        recyclerView.setRecyclerViewMaxHeight(maxHeight);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params1.setMargins(0, marginTop, 0, marginBottom);
        llTitle.setLayoutParams(params1);
        // A new adapter over the shared list is set each time this routine runs, which rebinds
        // every row for the current layout.
        adapter = new SignatureAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Full-width portrait sizing: the list's maximum height comes from a dimension chosen by
     * signature count (1 to 4), and any other count, including 0, uses the portrait maximum. Outer
     * margins are cleared, and the height is left for resetLayoutHeight.
     */
    public void setPortrailHeight(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int maxHeight;
        baseLayout.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        paddingTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (list.size() == 1) {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_1);
            recyclerView.setRecyclerViewMaxHeight(maxHeight);
        } else if (list.size() == 2) {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_2);
            recyclerView.setRecyclerViewMaxHeight(maxHeight);
        } else if (list.size() == 3) {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_3);
            recyclerView.setRecyclerViewMaxHeight(maxHeight);
        } else if (list.size() == 4) {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_portrait_4);
            recyclerView.setRecyclerViewMaxHeight(maxHeight);
        } else {
            maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait);
            recyclerView.setRecyclerViewMaxHeight(maxHeight);
        }
        lp.setMargins(0, 0, 0, 0);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_portrait);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_portrait);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params1.setMargins(0, marginTop, 0, marginBottom);
        llTitle.setLayoutParams(params1);
        adapter = new SignatureAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Sizing for window mode four: full width and one fixed portrait height, the same whatever the
     * signature count, written to both the content params and the window attributes, with the list
     * capped at the matching maximum.
     */
    public void setPortrailHeightOneThird(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int maxHeight;
        baseLayout.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        paddingTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height_one_third);
        params.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height_one_third);
        lp.setMargins(0, 0, 0, 0);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait_one_third);
        recyclerView.setRecyclerViewMaxHeight(maxHeight);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_portrait);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_portrait);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params1.setMargins(0, marginTop, 0, marginBottom);
        llTitle.setLayoutParams(params1);
        adapter = new SignatureAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Sizing for window mode five: content and window heights come from dimensions chosen by
     * signature count (1, 2, 3), and any other count, including 0, uses the fourth dimension. The
     * list is capped at the matching maximum height.
     */
    public void setPortrailHeightOneTwo(RelativeLayout.LayoutParams lp, WindowManager.LayoutParams params) {
        int maxHeight;
        baseLayout.setBackground(getResources().getDrawable(R.drawable.yozo_ui_pg_note_background_phone2));
        paddingTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_padding_top);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (list.size() == 1) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height1);
            params.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height1);
        } else if (list.size() == 2) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height2);
            params.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height2);
        } else if (list.size() == 3) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height3);
            params.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height3);
        } else {
            lp.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height4_one_two);
            params.height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_portrait_height4_one_two);
        }
        lp.setMargins(0, 0, 0, 0);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_recyclerView_maxHeight_portrait_one_two);
        recyclerView.setRecyclerViewMaxHeight(maxHeight);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginTop_portrait);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.yozo_ui_insert_signature_title_marginBottom_portrait);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params1.setMargins(0, marginTop, 0, marginBottom);
        llTitle.setLayoutParams(params1);
        adapter = new SignatureAdapter(mActivity, list);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void signatureChange() {
        dismiss();
        getAllSignData();
        adapter.modifySignatureList(list);
        initLayout();
        if (signatureTitle.getLineCount() > 0) {
            resetLayoutHeight(rlp, wl);
        }
        new Handler().postDelayed(() -> insertFirstSignature(), 1 * 1000);
    }

    /**
     * Binds each PdfSignature to a row with a signature view and a delete button; signatureList is
     * the same list object the dialog holds.
     */
    public class SignatureAdapter extends RecyclerView.Adapter<SignatureAdapter.SignatureHolder> {
        private AppCompatActivity context;
        private List<PdfSignature> signatureList;
        private View inflater;
        /**
         * Holds the most recently created view holder, returned by getHolder.
         */
        private SignatureHolder holder;

        public SignatureAdapter(AppCompatActivity context, List<PdfSignature> list) {
            this.context = context;
            this.signatureList = list;
        }

        public SignatureHolder getHolder() {
            return holder;
        }

        @Override
        public int getItemCount() {
            return signatureList.size();
        }

        /**
         * Swaps in the given list and redraws every row; signatureChange passes the dialog's own
         * list, so the reference stays the same.
         */
        public void modifySignatureList(List<PdfSignature> list) {
            this.signatureList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull SignatureHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.signatureView.initSignature(signatureList.get(position));
            holder.signatureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a PDFActivityNormal host inserts the tapped signature and closes the
                    // dialog; for any other host the tap does nothing.
                    if (mActivity instanceof PDFActivityNormal) {
                        ((PDFActivityNormal) mActivity).insertSignature(signatureList.get(position).getSignatureData());
                        PdfInsertSignatureDialog.this.dismiss();
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdfDeleteSignatureDialog deleteSignatureDialog =
                            new PdfDeleteSignatureDialog(context, new PdfDeleteSignatureDialog.Callback() {
                                @Override
                                public void sure() {
                                    removeData(position);
                                    initLayout();
                                    if (list.size() == 0) {
                                        PdfInsertSignatureDialog.this.dismiss();
                                    }
                                    if (signatureTitle.getLineCount() > 0) {
                                        resetLayoutHeight(rlp, wl);
                                    }
                                }
                            });
                    deleteSignatureDialog.show(context.getSupportFragmentManager(), "");
                }
            });

        }

        @NonNull
        @Override
        public SignatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Folded devices outside portrait phone layout use the larger row layout, which
            // matches the sizing in setNeedLayoutForNexHeight.
            if (DeviceInfo2.isFolded(getActivity()) && !UiUtil.isPortraitPhoneLayout(mActivity)) {
                inflater = LayoutInflater.from(context).inflate(R.layout.yozo_pdf_insert_signature_phone_item_big, parent, false);
            } else {
                inflater = LayoutInflater.from(context).inflate(R.layout.yozo_pdf_insert_signature_phone_item, parent, false);
            }

            holder = new SignatureHolder(inflater);
            return holder;
        }

        /**
         * Deletes the database row, removes the entry from the shared list, and notifies the
         * change. The following full data-set refresh rebinds every row, so the positions captured
         * by the click listeners match the shortened list.
         */
        public void removeData(int position) {
            PdfSignature pdfSignature = list.get(position);
            deleteSignData(pdfSignature);
            list.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }

        /**
         * Caches the signature view, the delete button and the row container found in each
         * inflated row.
         */
        public class SignatureHolder extends RecyclerView.ViewHolder {
            SignatureView signatureView;
            RelativeLayout delete;
            RelativeLayout item;

            public SignatureHolder(@NonNull View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.delete_signature);
                signatureView = itemView.findViewById(R.id.signature_view);
                item = itemView.findViewById(R.id.rl_item);
            }
        }
    }


}
