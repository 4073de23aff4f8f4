package com.syrotro.vivo.txtreader;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.syrotro.ui.device.NightModeHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.gson.Gson;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.dao.FileFavoriteInfo;
import com.syrotro.android.file.object.dao.OpenTxtFileInfo;
import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.BottomTipDialog;
import com.syrotro.dialog.FileSaveHintPhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.favorite.FavoriteNotifyHelper;
import com.syrotro.multiprocess.TaskHelper;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.entity.TaskBean;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.control.TxtSearchControl;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.vivo.txtreader.view.PageView;

import app.util.ErrorDialog;
import emo.commonkit.image.ImageToFile;
import emo.main.AutoSaveHandle;
import emo.main.OfficeBaseApplication;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener, TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener,
        KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener,
        ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {

    private Snackbar favoriteCompleteSnackbar;
    private YozotxtLayoutMainBinding mBinding;
    private TxtScrollView txtScrollView;
    private TxtModel txtModel;
    /** 搜索功能类 */
    private TxtSearchControl txtSearchControl;
    private TaskHelper mTaskHelper = null;
    private TaskBean mTaskBean = null;

    private boolean mIsShowTitleBar = true;

    /** 第一次显示收藏的提示 */
    private boolean isFirstShowFavoriteToast = false;

    private VTipsPopupWindow favoriteGuideToast;

    private final Handler mHandler = new Handler(this);
    /*搜索后进行编辑要做的处理*/
    private boolean isEditAfterSearch = false;
    private AutoSaveHandle mAutoSaveHandle;
    private String mFileUriTag;
    private EditText mReadEditSearch;

    private boolean needReport = false;

    private String mFilePath;
    private String mFileName;
    private FileContentRequestReceiver fileContentRequestReceiver;
    private class FileContentRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isTopActivityInBackstack()) return;
            long textLimitCount = 0;
            try {
                textLimitCount = intent.getLongExtra("textLimitCount", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTaskGetText = new ProcessGetTxtTextTask(TxtMainActivityNormal.this, textLimitCount);
            mTaskGetText.execute(); // 在新的线程中获取内容
        }
    }

    private OpenTxtFileInfo openTxtFileInfo;

    public interface CloseCallback {
        void onCancel();

        void onNoSave();

        void onSave();
    }
    private class CloseAppRunnable implements Runnable {
        @Override
        public void run() {
            closeApp();
        }
    }

    private synchronized void processFavorite(int type) {

        String filePath = mFilePath;
        new FavoriteNotifyHelper(this, filePath, type, new FavoriteNotifyHelper.IFavoriteNotifyResult() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onReply(boolean favorite) {
                if (1 == type) {
                    if (favorite) {
                        List<FileFavoriteInfo> list = null;
                        try {
                            list = LitePal.where("path = ?", filePath).find(FileFavoriteInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list == null || list.size() == 0) {
                            FileFavoriteInfo fileFavoriteInfo = new FileFavoriteInfo(filePath);
                            fileFavoriteInfo.save();
                            if (!TextUtils.isEmpty(TxtMainActivityNormal.this.mFileUriTag) && VivoUtils.readCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT)) {
                                LottieAnimationView animationView = new LottieAnimationView(TxtMainActivityNormal.this);
                                NightModeHelper.setViewNightMode(TxtMainActivityNormal.this, animationView, 0);
                                String language = Locale.getDefault().getLanguage();
                                animationView.setImageAssetsFolder(language.equals("zh") ? "first_favorite_images" : "first_favorite_images_en");
                                animationView.setAnimation(language.equals("zh") ? "first_favorite_tutorial.json" : "first_favorite_tutorial_en.json");
                                animationView.setRepeatCount(LottieDrawable.INFINITE);
                                animationView.i();
                                BottomTipDialog.showDialog(TxtMainActivityNormal.this, animationView, getResources().getString(R.string.yozo_ui_favorite_msg), null,
                                        getResources().getString(R.string.yozo_ui_check_immediately), getResources().getString(R.string.yozo_ui_know), new BottomTipDialog.Callback() {
                                            @Override
                                            public void onBtn1Clicked() {
                                                VivoUtils.skipVivoFileManagerFavorite(TxtMainActivityNormal.this);
                                            }
                                            @Override
                                            public void onBtn2Clicked() {
                                            }
                                        });
                                VivoUtils.writeCommonFileSign(TxtMainActivityNormal.this, VivoUtils.SignDataType.TYPE_FAVORITE_COMPLETE_HINT, false);
                                return;
                            }
                            favoriteCompleteSnackbar = Snackbar.make(findViewById(R.id.yozotxt_application_frame), "", Snackbar.LENGTH_INDEFINITE);
                            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) favoriteCompleteSnackbar.getView();
                            snackbarLayout.setPadding(0, 0, 0, 0);
                            snackbarLayout.setBackgroundColor(TxtMainActivityNormal.this.getResources().getColor(android.R.color.transparent));

                            View rootView = LayoutInflater.from(TxtMainActivityNormal.this).inflate(R.layout.yozo_ui_snackbar_layout, null);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            snackbarLayout.addView(rootView, params);

                            TextView text = rootView.findViewById(R.id.snackbar_text);
                            text.setText(getResources().getString(R.string.yozo_ui_favorite_msg));
                            TextView action = rootView.findViewById(R.id.snackbar_action);
                            action.setText(getResources().getString(R.string.yozo_ui_favorite_action_check));

                            SnackbarContentLayout contentLayout = (SnackbarContentLayout) snackbarLayout.getChildAt(0);
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                            layoutParams.bottomMargin = DpPxUtils.dip2px(TxtMainActivityNormal.this, 100);
                            contentLayout.setLayoutParams(layoutParams);

                            // 只消费落在提示条内容区域内的触摸
                            snackbarLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    View snackbar_layout = v.findViewById(R.id.snackbar_layout);
                                    if (event.getX() < snackbar_layout.getLeft()) {
                                        return false;
                                    }
                                    if (event.getX() > snackbar_layout.getRight()) {
                                        return false;
                                    }
                                    if (event.getY() < snackbar_layout.getTop()) {
                                        return false;
                                    }
                                    if (event.getY() > snackbar_layout.getBottom()) {
                                        return false;
                                    }
                                    return true;
                                }
                            });

                            rootView.findViewById(R.id.snackbar_action).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VivoUtils.skipVivoFileManagerFavorite(TxtMainActivityNormal.this);
                                    favoriteCompleteSnackbar.dismiss();
                                }
                            });

                            favoriteCompleteSnackbar.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.G()) {
                                        favoriteCompleteSnackbar.dismiss();
                                    }
                                }
                            }, 2000);
                        }
                    }
                } else if (2 == type) {
                    if (favoriteCompleteSnackbar != null && favoriteCompleteSnackbar.G()) {
                        favoriteCompleteSnackbar.dismiss();
                    }
                } else if (0 == type) {
                    mBinding.yozotxtBottomToolBar.setItemChecked(R.id.yozo_ui_bottom_toolbar_favorite, favorite);
                }
            }
        }).connect();
    }

    private void processOpenFile(String filePath) {
        Log.i("OpenProcess", "processOpenFile, filePath = " + filePath);
        mFilePath = filePath;
        open(null);
    }

    private void processTask(String taskMessage) {
        if (taskMessage != null && taskMessage.length() > 0) {
            mTaskBean = new Gson().fromJson(taskMessage, TaskBean.class);
            mTaskHelper.setTaskBean(mTaskBean);
            if (mTaskBean != null) {
                mBinding.yozotxtTitleToolbar.setTitleToolBarData(String.valueOf(R.id.yozo_ui_toolbar_button_task), String.valueOf(mTaskBean.getTaskCount()));
            } else {
                Loger.d("failed", "TxtMainActivity");
            }
        }
    }

    private void showFavoriteGuideToast() {
        if (mBinding.yozotxtBottomToolBar.getVisibility() == View.VISIBLE) {
            View favoriteButton = mBinding.yozotxtBottomToolBar.findViewById(R.id.yozo_ui_bottom_toolbar_favorite);
            if (favoriteButton == null || favoriteButton.getVisibility() != View.VISIBLE) {
                return;
            }
            boolean checked = mBinding.yozotxtBottomToolBar.isItemChecked(R.id.yozo_ui_bottom_toolbar_favorite);
            if (checked) {
                return;
            }
            favoriteGuideToast = new VTipsPopupWindow(this);
            favoriteGuideToast.setHelpTips(getResources().getString(R.string.yozo_ui_favorite_guide_toast_text));
            favoriteGuideToast.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
            favoriteGuideToast.setFollowSystemColor(false);

            favoriteGuideToast.showPointTo(favoriteButton, 0, 0 - com.syrotro.vivo.txtreader.tool.Utils.dip2px(OfficeBaseApplication.getInstance(), 10));

            isFirstShowFavoriteToast = false;
            VivoUtils.writeCommonFileSign(this, VivoUtils.SignDataType.TYPE_FAVORITE_HINT, false);
        }
    }

    private void registerFileContentRequestReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrotro.content.request.broadcast");
        fileContentRequestReceiver = new FileContentRequestReceiver();
        registerReceiver(fileContentRequestReceiver, intentFilter);
    }

    private void replaceAll(String searchContent, String replaceContent) {
        txtScrollView.replaceAll(txtSearchControl, searchContent, replaceContent);

        //清空搜索数据
        txtSearchControl.reset();

        // 清除定位符
        txtScrollView.clearCursor();
        hideInput();
        txtScrollView.searchQuit();
    }

    private void replaceContent(int state, String replaceTag, String replaceContent) {
        String searchContent = replaceTag;
        if (searchContent.equals("")) {
            showToastMessage(getString(R.string.yozo_ui_search_input_find_content));
            return;
        } else {
            hideInput();
            if (state == 0) { // 查找替换
                replaceNext(searchContent, replaceContent);
            } else if (state == 1) { // 全部替换
                replaceAll(searchContent, replaceContent);
            }
            onSearchProgress(new int[] { txtSearchControl.getSearchCounts(), txtSearchControl.getSearchIndex()});
        }
    }

    private void replaceNext(String searchContent, String replaceContent) {
        txtScrollView.replace(replaceContent);
        if (txtSearchControl.doReplaceThenSearchNext(searchContent, replaceContent) != null) {
            // 清除定位符
            txtScrollView.clearCursor();
            hideInput();
            // 设置数据
            txtScrollView.setAllFindData(txtSearchControl.getAllOffsetData(), searchContent);
            // 根据索引定位当前查找数据
            txtScrollView.search(txtSearchControl.getSearchIndex());
        }
    }

    private void rotateScreen() {
        int curOriet = getResources().getConfiguration().orientation;
        if (curOriet == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏旋转为竖屏,切换到正序竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            //竖屏切换到横屏,切换到正向横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void save(Runnable callback) {
        hideInput();

        if (isFromSdCard()) {
            showConfirmSdCardDialog(callback);
            return;
        }

        if (mFilePath.startsWith(FileUtil.USER_TEMP_CONTENT_PATH)) {
            String docPath = VivoUtils.getVivoDocumentsDirectory(this);
            if (docPath != null) {
                int i = mFilePath.lastIndexOf("/");
                String finalPath = docPath + "/" + mFilePath.substring(i + 1);

                File file = new File(finalPath);
                if (file.exists()) {
                    ErrorDialog.showErrorWithListener(this, "ww0116",
                            new ErrorDialog.OnChooseListener() {
                                @Override
                                public void onChoose(int which) {
                                    if (-1 == which) {
                                        contentFileSave(finalPath, callback);
                                    } else if(-3 == which) {
                                        String newPath = FileUtil.createOrRenameFile(new File(finalPath));
                                        contentFileSave(newPath, callback);
                                    }
                                }
                            });
                } else {
                    contentFileSave(finalPath, callback);
                }
            }
        } else {
            Void[] voids = {};
            new SaveTask(null, callback).execute(voids);
        }
    }

    private void save(String basePath, boolean isSaveAs, Runnable callback) {
        Void[] voids = {};
        SaveTask saveTask = new SaveTask(basePath, isSaveAs, callback);
        saveTask.execute(voids);
    }

    private void save(String basePath, boolean isSaveAs, boolean newVersion, Runnable callback) {
        Void[] voids = {};
        SaveTask saveTask = new SaveTask(basePath, isSaveAs, newVersion, callback);
        saveTask.execute(voids);
    }

    private void saveOrClose() {
        if (txtModel.mustSave()) {
            saveThenClose(null);
        } else {
            closeApp();
        }
    }

    private FileSaveHintPhoneVDialog fileSaveHintPhoneVDialog;

    /**
     * 显示提示保存dialog,ok or cancel
     */
    private void saveThenClose(final CloseCallback callback) {
        fileSaveHintPhoneVDialog = new FileSaveHintPhoneVDialog(this, new FileSaveHintPhoneVDialog.Callback() {
            @Override
            public void cancel() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.CANCLE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onCancel();
                }
            }
            @Override
            public void notSave() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.NOTSAVE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onNoSave();
                }
                if (mAutoSaveHandle != null && mFileName != null) {
                    mAutoSaveHandle.resetSavePath(mFileName);
                }
                closeApp();
            }
            @Override
            public void save() {
                if (needReport) {
                    ReportHelper.reportBtNameTwentyFive(ReportHelper.TaskListClosePopClick.SAVE.getName());
                    needReport = false;
                }
                if (null != callback) {
                    callback.onSave();
                }
                TxtMainActivityNormal.this.save(new CloseAppRunnable());
            }
        });
        fileSaveHintPhoneVDialog.setTitleId(R.string.yozo_ui_save_message_when_quit);
        fileSaveHintPhoneVDialog.showFileSaveHintVDialog();
        if (needReport) {
            ReportHelper.reportBtOneSeven();
        }
    }

    private void saveThumbnailToCache() {
        try {
            if (mFilePath.contains(FileUtil.USER_TEMP_CONTENT_PATH) || mFilePath.contains(FileUtil.APP_TEMP_FILES_PATH)) {
                return;
            }
            if (txtModel != null) {
                String hash = FileUtil.getFileSignatureCode(mFilePath);
                String targetThumbPath = BaseFileConfig.getThumbnailCachePath() + File.separator + hash;
                File thumbnailPath = new File(targetThumbPath);
                if (!thumbnailPath.exists() || !thumbnailPath.canRead()) {
                    PageView pageView = txtModel.getPage(0);
                    Bitmap bitmap = Bitmap.createBitmap((int) pageView.getWidth(), (int) pageView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    boolean draw = txtModel.drawPageBitmap(0, canvas);
                    if (draw && bitmap != null) {
                        ImageToFile.saveJPEGBitmap(bitmap, targetThumbPath);
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTxtFileInfo() {
        if (txtScrollView == null) {
            return;
        }
        if (openTxtFileInfo == null) {
            openTxtFileInfo = new OpenTxtFileInfo();
            openTxtFileInfo.setFileName(mFilePath);
        }
        openTxtFileInfo.setFontSize(txtModel.getFontSize());
        FileDataSourceImpl.getInstance().save(openTxtFileInfo);
    }

    private void search(String keyword, boolean direction) {
        // 停止滚动
        txtScrollView.clearCursor();
        txtScrollView.stopScroller();
        if(null == txtSearchControl) {
            txtSearchControl = new TxtSearchControl(txtModel);
        }

        if (txtSearchControl.isAllSearched(keyword) && !isEditAfterSearch) {
            if (txtSearchControl.doSearch(keyword, direction, null) != null) {
                hideInput();
                txtScrollView.search(txtSearchControl.getSearchIndex());
                onSearchProgress(new int[] { txtSearchControl.getSearchCounts(), txtSearchControl.getSearchIndex() });
                if (direction && txtSearchControl.is2First()) {
                    onSearchToast(1);
                }
                if (!direction && txtSearchControl.is2Last()) {
                    onSearchToast(2);
                }
            } else {
                onSearchProgress(new int[] { 0, -1 });
                onSearchToast(0);
                showSoftInputWindow(mReadEditSearch);
            }
        } else {
            if(null != this.mTaskSearchAll && mTaskSearchAll.getStatus()!= AsyncTask.Status.FINISHED) { //如果线程存在,并且不是结束状态
                return;   //正在搜索,直接返回
            }
            this.mTaskSearchAll = new SearchAllTask(keyword);
            this.mTaskSearchAll.execute();
        }
    }

    private SearchAllTask mTaskSearchAll;

    private void searchStart(String keyword) {
        search(keyword, true);
    }

    private void searchPrevious(String keyword) {
        search(keyword, false);
    }

    private void searchNext(String keyword) {
        search(keyword, true);
    }

    private void searchQuit() {
        if(null != txtSearchControl) {
            txtSearchControl.reset();
        }
        if (null != txtScrollView) {
            // 清空搜索数据
            txtScrollView.searchQuit();
            txtScrollView.postInvalidate();
        }
    }

    private void sendBroadcast_pdf(int result, String pdfPath){
        Intent intent = new Intent("com.syrotro.office.exportpdf");
        intent.putExtra("ExportPdfResult", result);
        File file = new File(pdfPath);
        if (file.exists()) {
            intent.putExtra("ExportPdfPath", pdfPath);
            Uri pdfUri = FileUtil.getFileUri(this, file);
            if (pdfUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                intent.putExtra("fileType", 4);
                intent.putExtra("IsExcel", false);
                intent.putExtra("PrintFileResult", result != 0);
                intent.putExtra("IsBeyondLimit", result == 2);
                grantUriPermission("com.android.bips", pdfUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        sendBroadcast(intent, "com.syrotro.office.exportpdf.permissions");
    }

    private void setDocumentLayoutScrollY(int y, Integer...which) {
        mBinding.yozotxtApplicationFrameContainer.setScrollY(y);
        if (txtScrollView != null) {
            changeTalraVelSeparatorVisibility();
        }
    }

    private void setMultiWindowChangedStatus(boolean inMultiWindowMode) {
        final Window window = getWindow();
        if (!inMultiWindowMode) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mHandler.post(() -> applyStatusBarImmersion());
        } else {
            if (UiUtil.isLandscapeWindowed(this) || !mIsShowTitleBar) {
                ActivityStatusBarUtil.putStatusBarState(this, true);
                forceStatusBarShowOrHide(false);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (!mIsShowTitleBar) {
            setDocumentLayoutScrollY(0);
        }
    }

}
