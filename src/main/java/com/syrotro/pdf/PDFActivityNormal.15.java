package com.syrotro.pdf;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.PrintHelper;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.UserAgreementDialog;
import com.syrotro.io.tools.SharedPreferencesUtil;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.MyAdapter;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.share.FileSystemShare;
import com.syrotro.textannot.bean.TextAnnotBean;
import com.syrotro.textannot.helper.PdfiumTextAnnotHelper;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.UiUtil;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollBar;
import com.syrotro.widget.FastScrollPreview;
import emo.main.OpenFileLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PDFActivityNormal extends BaseLifecycleActivity implements
        View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener,
        MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface,
        PDFPlayThumbnailAdapter.ClickEvent,
        PdfDocumentView.AnnotFindListener {

    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;

    protected void setScreenOrientation(int screenOrientation) {
        setRequestedOrientation(screenOrientation);
        currentScreenOrientation = screenOrientation;
    }

    public void restoreScreenOrientationWhenResume() {
        // A null value means nothing was saved, because the activity was finishing or never
        // paused, so the current orientation is left alone.
        if (!(isPortraitBefore == null)) {
            int orientation;
            if (UiUtil.isLockScreenOrientation(PDFActivityNormal.this)) {
                orientation = isPortraitBefore.booleanValue() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                // When the check holds, the saved orientation is requested first so that the
                // LOCKED request below freezes that orientation rather than the current one.
                if (checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)) {
                    setRequestedOrientation(isPortraitBefore.booleanValue() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // This reapplies the last value recorded by setScreenOrientation. The request
                    // on the next line does not update that record.
                    orientation = currentScreenOrientation;
                }
            }
            setRequestedOrientation(orientation);
        }
    }

    public void saveScreenOrientationWhenPause() {
        // This stores null while finishing, so a later resume will not restore a stale
        // orientation.
        isPortraitBefore = isFinishing() ? null : isPortrait();
    }

    public void setThumbnailVisibleOrNot() {
        // The thumbnail adapter is created on first use.
        if (mAdapter == null) {
            LoadThumbnail();
        }
        // The panel toggles only in portrait. Each toggle swaps the title between the thumbnail
        // label and the file name.
        if (!mIsLandscape) {
            // Page 0 is selected when there is no document view yet.
            int curPage = 0;
            if (documentView != null) {
                curPage = documentView.getCurrentPage();
            }
            //当前为竖屏
            mAdapter.setSelectedPosition(curPage);
            mAdapter.notifyDataSetChanged();
            scrollGridview();
            if (mThumbnailVertical.getVisibility() == LinearLayout.GONE) {
                mThumbnailVertical.setVisibility(LinearLayout.VISIBLE);
                mThumbnailVertical.startAnimation(mAniViewBottomIn);
                mFilenameView.setText(getResources().getString(R.string.yozopdf_title_thumb));
            } else {
                mThumbnailVertical.setVisibility(LinearLayout.GONE);
                mThumbnailVertical.startAnimation(mAniViewBottomOut);
                setTitleBarFileName(mFileName);
            }
        }
    }

    protected FastScrollBar setupFastScrollBar(FastScrollBar.Callback callback) {
        ViewStub viewStub = findViewById(R.id.yozo_ui_app_frame_fast_scroll_bar_stub);
        // A ViewStub can be inflated only once. It is removed from the layout afterwards, so a
        // second call finds null and fails.
        FastScrollBar fastScrollBar = (FastScrollBar) viewStub.inflate();
        fastScrollBar.setCallback(callback);
        return fastScrollBar;
    }

    protected FastScrollPreview setupFastScrollPreview() {
        ViewStub viewStub = findViewById(R.id.yozo_ui_app_frame_fast_scroll_preview_stub);
        return (FastScrollPreview) viewStub.inflate();
    }


    /**
     * 调用分享API 分享PDF文件
     *
     * @param filepath 需要分享的文件的路径
     */
    public void shareFile(String filepath) {
        // An empty or null path shares nothing.
        if (!TextUtils.isEmpty(filepath)) {
            ArrayList<String> fileList = new ArrayList<>();
            fileList.add(filepath);
            //这里传分享文件名字的时候如果有时间戳把时间戳去掉(方便用户看到真实名称)
            FileSystemShare.shareChooseSystemFiles(mFileName.replace("" + mTime, ""), fileList, this);
        }
    }

    protected void updateToolbarScreenOrientation() {
        // In locked mode, the change-orientation item is shown and checked while the screen is in
        // landscape. Otherwise only the lock item is shown, unchecked.
        if (UiUtil.isLockScreenOrientation(this)) {
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, true);
            bottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, !isPortrait());

        } else {
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, true);
            bottomToolbar.setItemVisible(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_change_orientation, false);
            bottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, false);
        }

        // Each toolbar update also resets the request to follow the user's rotation setting.
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return super.showAssist(args);
    }

    public void showAlertDialog(boolean hasPermission) {
        View view = LayoutInflater.from(this).inflate(com.syrotro.office.home.ui.R.layout.permmision_layout, null);
        view.findViewById(com.syrotro.office.home.ui.R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PDFActivityNormal.this.finish();
            }
        });
        view.findViewById(com.syrotro.office.home.ui.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Agreement is recorded before permissions are requested, so the dialog's prompt
                // is not repeated on the next launch.
                SharedPreferencesUtil.getInstance(PDFActivityNormal.this).putSP("isAgree", "true");
                if (!hasPermission) {
                    requestRuntimePermissions(PDFActivityNormal.this, PERMISSIONS_STORAGE);
                } else {
                    // Permission is already held, so setup continues with the state saved at
                    // creation.
                    create(mSavedInstanceState);
                }
                alertDialog.dismiss();
            }
        });
        Resources resources = getResources();
        TextView tvContent1 = view.findViewById(com.syrotro.office.home.ui.R.id.permission_text);
        String permissionMessage = resources.getString(com.syrotro.office.home.ui.R.string.yozo_ui_permission_text2);
        int privacyStart = permissionMessage.indexOf("vivo", 0);
        int linkStart = permissionMessage.lastIndexOf("vivo");
        int tempIndex = permissionMessage.indexOf("and", 0);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(permissionMessage);
        ClickableSpan mClickableSpan = new ClickableSpan() {
            //隐私政策部分监听器
            @Override
            public void onClick(View widget) {
                long curTime = System.currentTimeMillis();
                // Taps less than 1000 ms apart are ignored. lastClickTime is static, so both links
                // and every instance share the same window.
                if (curTime - lastClickTime >= 1000) {
                    lastClickTime = curTime;
                    String url = "/android_asset/documentPrivacyPolicy.html";
                    DialogFragment dialogFragment = new UserAgreementDialog(url);
                    dialogFragment.show(Objects.requireNonNull(PDFActivityNormal.this).getSupportFragmentManager(), "UserAgreementDialog");
                }
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan sClickableSpan = new ClickableSpan() {
            //用户协议部分监听器
            @Override
            public void onClick(View widget) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime >= 1000) {
                    lastClickTime = curTime;
                    String url = "/android_asset/documentUserServiceAgreement.html";
                    DialogFragment dialogFragment = new UserAgreementDialog(url);
                    dialogFragment.show(Objects.requireNonNull(PDFActivityNormal.this).getSupportFragmentManager(), "UserAgreementDialog");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The privacy-policy span runs from the last occurrence of the marker word to the end, and
        // the user-agreement span from the first occurrence up to the last. If the word is absent,
        // both indexes are -1 and setSpan throws; if it appears only once, the agreement span is
        // empty.
        spannableString.setSpan(mClickableSpan, linkStart, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sClickableSpan, privacyStart, linkStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //获取权限文字颜色
        int vivoColor = com.syrotro.office.base.R.color.yozo_ui_permission_color;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(vivoColor));
        ForegroundColorSpan vivoTextSpan = new ForegroundColorSpan(getResources().getColor(vivoColor));
        String versionType = getResources().getString(R.string.a0000_version);
        if (versionType.equals("EN")) {
            // Here the colour stops one character before "and", dropping the space, and resumes
            // three characters after its start. The joining word stays uncoloured, so the string
            // must contain "and" after the first marker.
            spannableString.setSpan(foregroundColorSpan, privacyStart, tempIndex - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(vivoTextSpan, tempIndex + 3, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(foregroundColorSpan, privacyStart, linkStart - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(vivoTextSpan, linkStart, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent1.setText(spannableString);
        tvContent1.setHighlightColor(getResources().getColor(com.syrotro.office.base.R.color._phone_transparent));
        tvContent1.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog theme is looked up by name at runtime. If it is missing, the id is 0 and the
        // default alert theme applies.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide", null, null));
        builder.setView(view);
        // The dialog cannot be dismissed with Back; one of the two buttons must be pressed.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    OpenFileLoadingDialog loadingDialog;

    /**
     * 显示文件打开加载框
     */
    public void showMessage_vivo() {
        // Any loading dialog still showing is closed first, so only one is ever visible.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new OpenFileLoadingDialog(this, mFileName, mFilePath);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private Animation mAniViewBottomIn = null;//缩略图以及下翻列表进入屏幕动画
    private Animation mAniViewBottomOut = null;//缩略图以及下翻列表滑出屏幕动画
    private LinearLayout mTitleBar;         //标题栏
    private boolean mIsLandscape = false;               //当前是否为横屏
    private LinearLayout mThumbnailVertical;            //当前为竖屏情况下，缩略图以及下翻列表
    private PdfDocumentView documentView;                     //PDF视图展示控件
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };   //读写文件所需要的权限
    private TextView mFilenameView;                     //标题栏标题

    private String mFileName;                           //文件名字
    private String mFilePath;                           //文件路径

    private MyAdapter mAdapter = null;
    private PdfSelectDialog mPdfSelectDlg = null;   //编辑菜单
    public AlertDialog alertDialog;
    private String mTime = "";
    private Bundle mSavedInstanceState = null;
    private RecyclerView pdfPlayOutlineLayout;
    private RelativeLayout pdfPlayTitleView = null;     //标题栏
    private boolean isShowPlayTitle = false;            //当前是否显示标题栏
    protected BottomToolbar bottomToolbar;
    /**
     * This is updated only through setScreenOrientation.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private PdfPlayIsfMenu pdfPlayIsfMenu;
    /**
     * This holds null when no orientation has been saved; otherwise it is true for portrait.
     */
    private Boolean isPortraitBefore = null;

    /**
     * 显示或隐藏标题栏及大纲
     */
    public void showOrHideTitleAndOutline(boolean isShow) {
        if (isShow) {
            isShowPlayTitle = true;
            pdfPlayTitleView.setVisibility(View.VISIBLE);
            // The outline list reappears only while the thumbnail title item is selected. Hiding
            // the title always hides the outline too.
            if (pdfPlayIsfMenu.titleThumbnial.isSelected()) {
                pdfPlayOutlineLayout.setVisibility(View.VISIBLE);
            } else {
                pdfPlayOutlineLayout.setVisibility(View.GONE);
            }
        } else {
            isShowPlayTitle = false;
            pdfPlayTitleView.setVisibility(View.GONE);
            pdfPlayOutlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新撤销按钮透明度
     */
    public void updateRevokeBtnIcon(boolean isCanRevoke) {
        if (isCanRevoke) {
            // Full opacity signals that undo is available; 30 of 255, about 12%, dims the button.
            pdfPlayIsfMenu.isfRovoke.setAlpha(255);
        } else {
            pdfPlayIsfMenu.isfRovoke.setAlpha(30);
        }
    }

    /**
     * 更新文字注释
     */
    public boolean updateTextAnnotToMemory(int annotId, int pageNo, String text, float textSize, int color, float alpha, RectF textRect, RectF rect) {
        // Null, empty or whitespace-only text is rejected before the document is touched.
        if (TextUtils.isEmpty(text != null ? text.trim() : text)) {
            return false;
        }
        TextAnnotBean bean = createTextAnnotParam(pageNo, text, textSize, color, alpha, textRect, rect);
        // The zoom comes from the page currently shown, not necessarily pageNo.
        float zoom = documentView.getCurrentPageRealZoom();
        boolean saveNewAnnotResult = new PdfiumTextAnnotHelper(pdfiumCore, pdfDocument).updateFreeTextAnnotToPdf(annotId, pageNo, bean, zoom);
        return saveNewAnnotResult;

    }


    /**
     * 保存文字注释
     */
    public int[] saveTextAnnotToMemory(int pageNo, String text, float textSize, int color, float alpha, RectF textRect, RectF rect) {
        // Blank text yields {-1, -1} and adds nothing.
        if (TextUtils.isEmpty(text != null ? text.trim() : text)) {
            return new int[]{-1, -1};
        }
        // On success this holds the id returned by the helper and the page number.
        int[] result = new int[2];
        TextAnnotBean bean = createTextAnnotParam(pageNo, text, textSize, color, alpha, textRect, rect);
        float zoom = documentView.getCurrentPageRealZoom();
        result[0] = new PdfiumTextAnnotHelper(pdfiumCore, pdfDocument).addFreeTextAnnotToPdf(pageNo, bean, zoom);
        result[1] = pageNo;
        return result;
    }

    /**
     * 将指定路径的文件 传递到打印机 进行打印
     *
     * @param filepath 文件路径
     */
    public void sendFileToPrint(String filepath) {
        // An empty or null path prints nothing.
        if (!TextUtils.isEmpty(filepath)) {
            PrintHelper printHelper = new PrintHelper(getApplicationContext());
            printHelper.printVivo(new File(filepath), "application/pdf",
                    true, 1, 4, 0L);
        }
    }


    private static long lastClickTime;

    /**
     * 请求运行时权限
     *
     * @param activity     哪个Activity需要使用权限
     * @param permissions  权限集合
     */
    public boolean requestRuntimePermissions(Activity activity, String[] permissions) {
        // On Android 11 and later the permissions argument is ignored and all-files access is
        // checked instead. Without it, system settings are opened with request code 10002 and
        // false is returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 判断是否有存取所有档案的权限
            if (!Environment.isExternalStorageManager()) {
                // 取得权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10002);
                // False means a grant is still pending, not that it was refused.
                return false;
            }
            return true;
        }

        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();
        // Below Android 11, only the permissions not yet granted are requested, with request code
        // 1. True is returned only when none are missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        //判断是否为空
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            return true;
        } else {//请求权限方法
            String[] p = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(activity, p, 1);
        }
        return false;
    }

    public void startShareActivity(File shareFile) {
        try {

            Uri uri = FileUtils.getFileUri(this, shareFile);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("application/pdf");

            //过滤需要的包名
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    ActivityInfo info = resolveInfo.activityInfo;
                    // The first target whose package name contains "mms" is pinned, so the chooser
                    // offers only that app. Without such a match, every target stays available.
                    if (info.packageName.contains("mms")) {
                        intent.setPackage(info.packageName);
                        break;
                    }
                }
            }
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void showPdfSelectedDialog(PdfSelectedInfo info, float x, float y, boolean isLandscape) {

        if (null == info) {
            return;
        }
        // The selection menu is shown only when the view reports landscape; otherwise the call
        // does nothing.
        if (!isLandscape) {
            return;
        }
        int type = info.getInfoType();
        // A second tap while the menu is showing closes it. A negative type then stops there
        // instead of reopening the menu.
        if (null != mPdfSelectDlg && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
            if (type < 0) {
                return;
            }
        }
        mPdfSelectDlg = new PdfSelectDialog(this, findViewById(R.id.yozopdf_application_frame), info, this, false);
        // Only type -1 is placed at the touch point. The title bar counts as hidden when its Y
        // position is negative, meaning it has slid off-screen.
        if (type == -1) {
            mPdfSelectDlg.setDialogLocation(x, y, !(mTitleBar.getY() >= 0), mTitleBar.getHeight());
        } else {
            mPdfSelectDlg.setDialogLocation(!(mTitleBar.getY() >= 0), mTitleBar.getHeight());
        }

    }


}
