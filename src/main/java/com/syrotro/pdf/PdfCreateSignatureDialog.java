/*
 * Hosts a full-screen signature pad: an InkView collects strokes, and the complete button turns
 * them into a saved PdfSignInfo record. The strokes' combined bounds are moved to the origin and
 * serialized as JSON; after saving, the signature is either inserted into the PDFActivityNormal
 * about one second later or, when an insert dialog was passed in, reported through
 * SignatureChangeListener. The dialog also drives the activity's orientation: initLayout, run from
 * onStart and from each multi-window change, may force landscape on long screens and sets toolbar
 * margins, while setScreenOritation, posted after dismissal, restores an orientation from the
 * three before-play values given to the constructor.
 */
package com.syrotro.pdf;

import com.syrotro.utils.DpPxUtils;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.drawing.InkView;
import com.github.barteksc.pdfviewer.drawing.InkDataListener;
import com.github.barteksc.pdfviewer.drawing.InkPath;
import com.github.barteksc.pdfviewer.drawing.InkPaths;
import com.vivo.vcode.fastjson.JSONArray;
import com.syrotro.Interface.SignatureChangeListener;
import com.syrotro.android.file.object.dao.PdfSignInfo;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import com.syrotro.ui.device.DeviceInfo2;

import java.util.ArrayList;

/**
 * description 新增pdf签名界面对话框
 */
public class PdfCreateSignatureDialog extends BaseFullScreenDialog
        implements View.OnClickListener, InkDataListener, ActivityMultiWindowHelper.MultiWindowModeListener {
    private AppCompatActivity mActivity = null;
    /**
     * Set only when the activity is a PDFActivityNormal; without it initView adds no drawing view
     * and complete saves nothing.
     */
    private PDFActivityNormal mPDFActivityNormal = null;
    /**
     * Drawing surface created in initView; stays null when mPDFActivityNormal is null.
     */
    private InkView isfLocalDialogView;
    private RelativeLayout signLayout;
    private TextView cancel;
    private TextView clear;
    private TextView complete;
    private RelativeLayout titleRl;
    private RelativeLayout rl_clear;
    private View rootView = null;
    private Window window = null;
    private SignatureChangeListener listener;
    /**
     * 播放之前是否锁定了屏幕
     */
    private boolean beforePlay_IsLockOrientation = false;
    /**
     * 播放之前的锁定屏幕的方向
     */
    private int beforePlay_ScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 播放之前是否软锁定了屏幕
     */
    private boolean beforePlay_IsSoftLockOrientation = false;
    /**
     * Set by both dismiss and onDismiss; once true, initScreenOrientation no longer changes the
     * orientation or the full-screen flag.
     */
    private boolean isDissmissed = false;
    /**
     * When null, a saved signature is inserted straight into the document; otherwise only the
     * listener hears of it.
     */
    private PdfInsertSignatureDialog insertSignatureDialog;
    private Handler handler = new Handler();
    /**
     * Records that initScreenOrientation forced landscape on a long screen; the next call that
     * finds DeviceInfo2.isFolded true requests portrait once and resets it, and later folded calls
     * request USER.
     */
    private boolean isFold = false;

    //分屏模式下的处理

    private ActivityMultiWindowHelper multiWindowHelper;
    /**
     * When true, neither initScreenOrientation nor setScreenOritation touches the activity's
     * orientation.
     */
    private boolean isSubWindow;

    public PdfCreateSignatureDialog(@NonNull AppCompatActivity activity,
                                    @Nullable PdfInsertSignatureDialog insertSignatureDialog,
                                    boolean beforePlayIsLockOrientation,
                                    int beforePlayScreenOrientation,
                                    boolean beforePlayIsSoftLockOrientation,
                                    boolean isSubWindow) {
        this.mActivity = activity;
        setStatusBarLight(true);
        if (mActivity instanceof PDFActivityNormal) {
            mPDFActivityNormal = (PDFActivityNormal) mActivity;
        }
        this.insertSignatureDialog = insertSignatureDialog;
        this.beforePlay_IsLockOrientation = beforePlayIsLockOrientation;
        this.beforePlay_ScreenOrientation = beforePlayScreenOrientation;
        this.beforePlay_IsSoftLockOrientation = beforePlayIsSoftLockOrientation;
        this.isSubWindow = isSubWindow;
        // Passes this dialog as the listener, so window-mode changes arrive in
        // onMultiWindowModeChanged.
        this.multiWindowHelper = new ActivityMultiWindowHelper(activity, this);

        // Orientation is restored 500 ms after dismissal. The restore is posted to the handler
        // with that delay.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScreenOritation();
                    }
                }, 500);
            }
        });
    }

    private void insertSignatureAndDismiss(PdfSignature signature) {
        // Does nothing for other activity types. It runs 1000 ms after the complete click, whose
        // handler has already dismissed the dialog by then.
        if (mActivity != null && mActivity instanceof PDFActivityNormal) {
            ((PDFActivityNormal) mActivity).insertSignature(signature.getSignatureData());
            dismiss();
        }
    }

    private void initScreenOrientation() {
        if (!isSubWindow && !isDissmissed) {
            // The folded check comes first, so a device reported as both folded and long never
            // gets the landscape request.
            if (DeviceInfo2.isFolded(mActivity)) {
                mActivity.setRequestedOrientation(isFold ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
                isFold = false;
            } else if (DeviceInfo2.isLongScreen(mActivity)) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isFold = true;
                // The window leaves full-screen while landscape is requested and gets the flag
                // back 100 ms later on the handler.
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }, 100);
            }
        }
    }

    /**
     * With a drawing view, a false hasStrokes() returns early and leaves the buttons unchanged, so they are
     * never disabled here. Without one, both stay disabled.
     */
    @Override
    public void dataChange() {
        // Called by the InkView, which registers this dialog in initView, whenever its stroke data
        // changes.
        if (isfLocalDialogView != null) {
            if (!isfLocalDialogView.hasStrokes()) {
                return;
            }
            clear.setEnabled(true);
            complete.setEnabled(true);
            clear.setTextColor(getResources().getColor(R.color.yozopdf_create_signature_clear_color_enabled));
            complete.setAlpha(1.0f);
        } else {
            clear.setEnabled(false);
            complete.setEnabled(false);
            clear.setTextColor(getResources().getColor(R.color.yozopdf_create_signature_clear_color_unenabled));
            complete.setAlpha(0.3f);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isDissmissed = true;
    }

    @Override
    protected View getBackBtnView() {
        return null;
    }

    @Override
    protected View[] getMatchCutoutModeViews() {
        return new View[]{titleRl, signLayout};
    }

    @Override
    protected View getTitleView() {
        return titleRl;
    }

    public void initLayout(int windowMode) {
        // Only device type 2 or a phone configuration gets the orientation and margin changes; on
        // other devices the inflated margins stay.
        if (DeviceInfo.getCurrentDeviceType() == 2 || SystemConfig.PHONE) {
            initScreenOrientation();
            // Folded devices use the ScreenAsPad dimensions for the cancel and complete margins
            // and give the clear button an end margin; otherwise the regular margin applies and
            // the clear margin returns to 0, undoing an earlier folded layout.
            if (DeviceInfo2.isFolded(mActivity)) {
                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
                int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_create_signature_margin_ScreenAsPad);
                cancelParams.setMarginStart(margin);
                cancel.setLayoutParams(cancelParams);
                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) complete.getLayoutParams();
                rightParams.setMarginEnd(margin);
                complete.setLayoutParams(rightParams);

                int clearMarginEnd = mActivity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_create_signature_clear_margin_ScreenAsPad);
                RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) rl_clear.getLayoutParams();
                clearParams.setMarginEnd(clearMarginEnd);
                rl_clear.setLayoutParams(clearParams);
            } else {
                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
                int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_create_signature_margin);
                cancelParams.setMarginStart(margin);
                cancel.setLayoutParams(cancelParams);
                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) complete.getLayoutParams();
                rightParams.setMarginEnd(margin);
                complete.setLayoutParams(rightParams);

                RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) rl_clear.getLayoutParams();
                clearParams.setMarginEnd(0);
                rl_clear.setLayoutParams(clearParams);
            }
        }
    }

    @Override
    public void initView() {
        titleRl = rootView.findViewById(R.id.title_rl);
        cancel = rootView.findViewById(R.id.cancel);
        complete = rootView.findViewById(R.id.tv_complete);
        clear = rootView.findViewById(R.id.tv_clear);
        rl_clear = rootView.findViewById(R.id.rl_clear);
        signLayout = rootView.findViewById(R.id.tv_signature_view);
        emo.main.Utils.setNightModeView(mActivity, rootView, 0);
        cancel.setOnClickListener(this::onClick);
        complete.setOnClickListener(this::onClick);
        clear.setOnClickListener(this::onClick);
        // The title and signing fields are assigned before this call; getTitleView and
        // getMatchCutoutModeViews return them.
        super.initView();
        if (mPDFActivityNormal != null) {
            isfLocalDialogView = new InkView(mActivity);
            // Fills the signing area; being added last, it sits above the area's other children
            // until the bringToFront calls below lift the clear button back over it.
            signLayout.addView(isfLocalDialogView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            isfLocalDialogView.setIsfLocalDialogViewDateChangeListener(this);
        }
        rl_clear.bringToFront();
        clear.bringToFront();
        // Starts in the same no-strokes state that the clear handler uses: clear disabled with the
        // unenabled color, complete disabled at 30 % alpha.
        clear.setEnabled(false);
        complete.setEnabled(false);
        clear.setTextColor(getResources().getColor(R.color.yozopdf_create_signature_clear_color_unenabled));
        complete.setAlpha(0.3f);

        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.tv_title), 75);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.cancel), 75);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.tv_complete), 75);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.tv_clear), 75);

        float fontScale = getResources().getConfiguration().fontScale;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_clear.getLayoutParams();
        // Above a 1.8 system font scale, for example at 2.0, the clear button's container grows
        // from 112x92 dp to 122x102 dp.
        if (fontScale > 1.8) {
            layoutParams.width = DpPxUtils.dip2px(getContext(), 122.0f);
            layoutParams.height = DpPxUtils.dip2px(getContext(), 102.0f);
        } else {
            layoutParams.width = DpPxUtils.dip2px(getContext(), 112.0f);
            layoutParams.height = DpPxUtils.dip2px(getContext(), 92.0f);
        }
        rl_clear.setLayoutParams(layoutParams);
    }

    @Override
    protected void loadData() { }

    @Override
    public void onClick(View view) {
        // The three checks are separate ifs, and each view matches at most one of them.
        if (view == cancel) {
            dismiss();
        }
        if (view == complete) {
            if (isfLocalDialogView != null && mPDFActivityNormal != null) {
                // A null from getFinalIsfPaths skips saving, but the dialog is still dismissed at
                // the end.
                if (isfLocalDialogView.getFinalIsfPaths() != null) {
                    Rect lineDialogRect = new Rect();
                    isfLocalDialogView.getGlobalVisibleRect(lineDialogRect);
                    // clone copies only the list, so the translate below moves the same InkPath
                    // objects the view holds.
                    ArrayList<InkPath> signaturelist = (ArrayList<InkPath>) isfLocalDialogView.getPathsList().clone();
                    RectF targetRectF = new RectF();
                    for (InkPath inkPath : signaturelist) {
                        RectF pathRectF = new RectF
                                (inkPath.awtPath.getBounds().x,
                                        inkPath.awtPath.getBounds().y,
                                        inkPath.awtPath.getBounds().x + inkPath.awtPath.getBounds().width,
                                        inkPath.awtPath.getBounds().y + inkPath.awtPath.getBounds().height);
                        // RectF.union copies the first bounds into the empty target and widens it
                        // with each later path, leaving the smallest box around every stroke.
                        targetRectF.union(pathRectF);
                    }
                    JSONArray jsonArray = new JSONArray();
                    for (InkPath inkPath : signaturelist) {
                        //移动位置
                        inkPath.translate(-targetRectF.left, -targetRectF.top);
                        jsonArray.add(InkPaths.toJsonArray(inkPath.awtPath));
                    }
                    try {
                        PdfSignInfo pdfSignInfo = new PdfSignInfo();
                        pdfSignInfo.setSignTime(System.currentTimeMillis());
                        pdfSignInfo.setSignData(jsonArray.toJSONString());
                        // The name is the decimal text of the same millisecond value as the sign
                        // time.
                        pdfSignInfo.setSignName(pdfSignInfo.getSignTime() + "");
                        // A false result and any exception both end in the failure toast, and
                        // neither inserts nor notifies.
                        boolean saved = pdfSignInfo.save();
                        if (saved) {
                            ToastUtil.showShort(getResources().getString(R.string.yozo_ui_pdf_create_signature_success_toast));
                            // Without an insert dialog the new signature goes into the document
                            // 1000 ms later; with one, only the listener is told, and only if it
                            // was set.
                            if (insertSignatureDialog == null) {
                                PdfSignature pdfSignatureTemp = new PdfSignature(pdfSignInfo);
                                //延迟进行插入
                                new Handler().postDelayed(() -> insertSignatureAndDismiss(pdfSignatureTemp), 1000);
                            } else if (listener != null) {
                                listener.signatureChange();
                            }
                        } else {
                            ToastUtil.showShort(getResources().getString(R.string.yozo_ui_pdf_create_signature_fail_toast));
                        }
                    } catch (Exception e) {
                        ToastUtil.showShort(getResources().getString(R.string.yozo_ui_pdf_create_signature_fail_toast));
                    }
                }
            }
            // Reached after every complete click, whether or not saving happened.
            dismiss();
        }
        if (view == clear) {
            // A click with no strokes changes nothing; otherwise the strokes are removed and both
            // buttons return to the disabled look.
            if (isfLocalDialogView != null && isfLocalDialogView.hasStrokes()) {
                isfLocalDialogView.clearStrokes();
                clear.setEnabled(false);
                complete.setEnabled(false);
                clear.setTextColor(getResources().getColor(R.color.yozopdf_create_signature_clear_color_unenabled));
                complete.setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the multi-window helper to recheck the window after every configuration change.
        multiWindowHelper.requestUpdate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView finds every child through rootView.
        rootView = inflater.inflate(R.layout.yozo_pdf_create_signature_phone, container);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        isDissmissed = true;
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int left, int top, int right, int bottom, int changeFrom) {
        // Each window-mode change re-runs initLayout, which repeats the orientation check and the
        // margins.
        initLayout(windowMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        initLayout(UiUtil.getWindowModeCode(activity));
    }

    public void setScreenOritation() {
        // With auto-rotate off, an unlocked start gives landscape and a locked one reapplies the
        // saved orientation; with auto-rotate on, only an unlocked but soft-locked start reapplies
        // it, and every other case hands control back with USER.
        if (!isSubWindow) {
            if (UiUtil.isAutoRotateOff(mActivity)) {
                //禁止自动旋转了
                if (!beforePlay_IsLockOrientation) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // Only ORIENTATION_LANDSCAPE maps to landscape; any other saved value requests
                    // portrait.
                    mActivity.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (!beforePlay_IsLockOrientation && beforePlay_IsSoftLockOrientation) {
                    mActivity.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        }
    }

    /**
     * Only read when an insert dialog was passed in; with a null listener a save is not announced.
     */
    public void setSignatureChangeListener(SignatureChangeListener listener) {
        this.listener = listener;
    }
}
