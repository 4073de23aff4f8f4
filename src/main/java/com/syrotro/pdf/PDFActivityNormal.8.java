package com.syrotro.pdf;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.datebase.DocumentPositionDBController;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.ReaderView;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.PdfiumWrite;
import com.syrotro.textannot.DragZoomEditText;
import com.syrotro.textannot.constant.TextAnnotConstants;
import com.syrotro.util.SoftInputUtils;
import com.syrotro.vivo.pdf.R;
import emo.main.ProgressDialogUtil;

import java.io.File;
import java.util.List;

import com.syrotro.pdf.InkPageManager;
import com.syrotro.pdf.ActionReporter;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener,
        PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {
    /**
     * Not final; stateType copies the value it holds when the activity is constructed.
     */
    public static int MODE_PARENT;
    private final PDFHandler mHandler = new PDFHandler();
    private boolean mIsLandscape = false;
    private int pageCount = 1;
    /**
     * -1 means no baseline sample yet; see shouldShowFastScrollBar.
     */
    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;
    private boolean mSaveEnable = false;
    private ImageView mUndoImage, mRedoImage, mSaveImage;
    private String mTime = "";
    private DocumentPositionDBController mDBController = null;
    private GridView mGirdView;
    private LinearLayout mTitleBar;
    private TextView mBtnSearchControl;
    private TextView mFilenameView;
    private PdfDocumentView documentView;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private SearchAllTask mTaskSearchAll;
    private PdfSearchControl pdfSearchControl;
    private IsfTrackView isfTrackView;
    private YozoReaderView showingView = null;
    public AlertDialog alertDialog;
    private boolean isPdfPlaying = false;
    private boolean isShowPlayTitle = false;
    private RecyclerView pdfPlayOutlineLayout;
    private PdfPlayIsfMenu pdfPlayIsfMenu;
    public int stateType = MODE_PARENT;
    private LinearLayout documentLayout;
    protected boolean backPressed;
    private String mFileName;

    private DragZoomEditText mDragZoomEditText;

    // 批注编辑框中选中的字号
    private float mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;

    // 记录点击的哪个批注
    protected int selectedAnnotIndex = -1;
    /**
     * Both -1 means no annotation is selected.
     */
    protected int pageIndexOfselectedAnnotIndex = -1;

    private void restoreTextAnnotMode() {
        selectedAnnotIndex = -1;
        pageIndexOfselectedAnnotIndex = -1;

        // 初始化批注字号
        mTextSizeOfTextAnnot = TextAnnotConstants.DEFAULT_TEXT_SIZE;
        doUpdateTextAnnotTextSize(TextAnnotConstants.DEFAULT_TEXT_UNIT, mTextSizeOfTextAnnot);

        // 隐藏输入框
        mDragZoomEditText.reset();
        mDragZoomEditText.setVisibility(View.GONE);

        // 隐藏弹出的批注菜单
        doHideTextAnnotPopoverMenu();

        // 隐藏键盘
        SoftInputUtils.hideSoftInput(documentView);
    }

    /**
     * 保存当前的文本批注内容并刷新视图
     *
     * @return 保存文本批注内容成功并刷新成功:true 否则:false
     */
    private boolean saveCurrentTextAnnotAndRefreshView() {
        // May be called before the edit box exists; restoreTextAnnotMode has no such guard.
        if (mDragZoomEditText == null) {
            return false;
        }

        // 文本
        String text = mDragZoomEditText.getFormatContent();
        // 文本框位置
        RectF rectF = mDragZoomEditText.getRect();
        // 文本区域位置
        RectF textRectF = mDragZoomEditText.getTextRect();
        // 这里选中的是哪个页面,就保存在哪个页面
        int pageIndex;
        try {
            // A rectangle outside every page throws; nothing is saved and the selection fields
            // stay unchanged.
            pageIndex = findWhichPageTextAnnotIn(rectF);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // 字体大小
        float textSize = mTextSizeOfTextAnnot;
        // 字体颜色
        int textColor = mDragZoomEditText.getTextColor();
        // 行间距
        float leading = mDragZoomEditText.getContentLeading();

        int[] annotIndexAndPage = saveTextAnnotToMemory(pageIndex, text, textSize, textColor, leading, rectF, textRectF);
        // Both fields are assigned before the failure check, so a failed save leaves -1 markers as
        // the selection.
        selectedAnnotIndex = annotIndexAndPage[0];
        pageIndexOfselectedAnnotIndex = annotIndexAndPage[1];

        // 保存失败
        if (annotIndexAndPage[0] == -1 || annotIndexAndPage[1] == -1) {
            return false;
        }

        // 刷新批注列表（单个页面刷新，否则坐标不对）
        refreshTextAnnotListInPage(pageIndexOfselectedAnnotIndex);

        return true;
    }

    /**
     * 保存文档打开的位置信息
     *
     * @param filePath 文件路径
     */
    private void saveDocumentPositionInfo(String filePath) {
        // No path or no database controller means nothing is recorded.
        if (null != filePath && null != mDBController) {
            // 打开的文件是否存在
            File file = new File(filePath);
            if (!file.exists()) {
                // 文件已不存在
                return;
            }
            // 文件的最后修改时间
            String modifyTime = Long.toString(file.lastModified());
            // 获取当前顶层页
            int currentPage = documentView.getCurrentPage();
            String pageIndex = Integer.toString(currentPage);
            // 获取要跳转到的页
            currentPage = documentView.getPageToGoTo(true);
            String pageToGoTo = Integer.toString(currentPage);
            // 获取页面当前的偏移量
            PointF pointF = documentView.getDistanceXY(true);
            String pageOffsetX = Float.toString(pointF.x);
            String pageOffsetY = Float.toString(pointF.y);

            // 查询已有的位置信息
            String[] pdfPosition = mDBController.queryPositionInfo(filePath);
            // Query first so each file has a single row: insert on first close, update afterwards.
            if (null == pdfPosition) {
                mDBController.insertPositionInfo(filePath, modifyTime,
                        pageIndex, pageToGoTo, pageOffsetX, pageOffsetY);
            } else {
                // 更新文档位置信息
                mDBController.updatePositionInfo(filePath, modifyTime,
                        pageIndex, pageToGoTo, pageOffsetX, pageOffsetY);
            }
        }
    }

    /**
     * 保存pdf文件
     *
     * @param filePath 保存到的路径
     * @param flag 0仅仅保存 1保存后退出 2保存后分享 3保存后打印
     */
    private void savePdfFile(final String filePath, final int flag) {
        // 当批注存在的时候 才允许点击保存
        if (mSaveEnable) {
            // The dialog is shown on the calling thread before the worker starts; every branch
            // below dismisses it on the UI thread.
            ProgressDialogUtil.Instance().showSaveNewDlg(this);
            // 当前的毫秒数
            final long start = System.currentTimeMillis();
            final String path = filePath;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // 这里不区分模式 走统一的批注保存
                    drawPathToMemory(false);

                    // 将墨迹保存到对应的传参的路径
                    boolean result = new PdfiumWrite(getApplicationContext(), pdfiumCore, pdfDocument).saveToPdf(path);
                    if (result) {
                        // View, broadcast and dialog work must run on the UI thread, not on this
                        // worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 通知系统 保存文件
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(path))));
                                // Disabling the save button also clears mSaveEnable, so
                                // savePdfFile does nothing until modifyStateChange enables it
                                // again.
                                setViewEnable(mSaveImage, false);
                                setViewEnable(mUndoImage, false);
                                setViewEnable(mRedoImage, false);
                                // 清除所有的墨迹
                                isfTrackView.t();
                                isfTrackView.c(true);
                                // Flag 0 (or any unknown value) stays in the document and reloads
                                // annotations from the saved state.
                                if (flag == 1) {
                                    backPressed();
                                } else if (flag == 2) {
                                    shareFile(path);
                                } else if (flag == 3) {
                                    sendFileToPrint(path);
                                } else if (documentView != null) {
                                    documentView.refreshViewRect();
                                    refreshAnnotData(true);
                                    documentView.initEnvData(stateType, mIsLandscape);
                                }
                                // 超过1秒不需要延时
                                if ((System.currentTimeMillis() - start) > 1000) {
                                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                    showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                } else {
                                    // 不足1秒时延时关闭 避免闪烁
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                        }
                                    }, 500);

                                }
                            }
                        });
                        // Runs on the worker thread. The extension is the last dot-separated part,
                        // e.g. "a.b.pdf" gives "pdf"; a name without a dot reports the whole name.
                        String[] format = mFileName.split("\\.");
                        ActionReporter.reportSave(format[format.length - 1]);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_failed));
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 将缩略图列表滚动到当前页
     */
    private void scrollGridview() {
        int currentPage = documentView.getCurrentPage();
        int numPages = 0;

        // Thumbnails scroll only in portrait.
        if (!mIsLandscape) {
            // 竖屏显示的gridviw的格式 因此要判断gridview中是否到最底部
            numPages = pdfiumCore.getPageCount(pdfDocument);
            // If the row starting at the current page would run past the last page, scroll to the
            // end instead. Example: 3 columns, 10 pages, current page 9: 9 - 1 + 3 = 11 > 10, so
            // the grid scrolls to position 9, bounded by 9.
            if (currentPage - 1 + mGirdView.getNumColumns() > numPages) {
                // 这时候直接翻到底部
                mGirdView.smoothScrollToPosition(currentPage, numPages - 1);
            } else {
                mGirdView.smoothScrollToPositionFromTop(currentPage, 2);
            }
        }
    }

    /**
     * 开始搜索
     *
     * @param s 搜索的文本内容
     */
    private void searchStart(String s) {
        // 如果在搜索的过程中 不让重新触发搜索啊
        if (mTaskSearchAll != null && mTaskSearchAll.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (pdfSearchControl != null) {
            pdfSearchControl.reset();
        }

        searchNext(s);
    }

    /**
     * 下一个或者上一个
     *
     * @param string 搜索的文字
     */
    private void search(final String string, boolean nextOrPre) {

        // Created lazily on the first search and reused afterwards.
        if (pdfSearchControl == null) {// 表明还没有进行过全文本 搜索
            pdfSearchControl = new PdfSearchControl(pdfiumCore, pdfDocument);
        }

        // 判断是否需要搜索全部，当在查找的过程中退出然后再进入，查找的文本和上一次是相同的，就不会再进行二次查找了。
        if (pdfSearchControl.isAllSearched(string)) {
            List<RectF> searchResult = pdfSearchControl.doSearch(string, nextOrPre);
            if (searchResult == null || searchResult.isEmpty()) {
                // The "no result" toast is delayed 300 ms through the activity handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSearchToast(0);
                    }
                }, 300);
            } else {
                // 让当前文档视图跳转到搜索到的位置
                documentView.scrollToSearch(nextOrPre, searchResult.get(0));
                // Index 0 holds the total match count, index 1 the current match.
                int[] counts = new int[2];
                counts[0] = pdfSearchControl.getSearchCounts();
                counts[1] = pdfSearchControl.getSearchIndex();
                // 更新搜索的计数
                onSearchProgress(counts);
                if (nextOrPre && pdfSearchControl.is2First()) {// 当前是第一个
                    onSearchToast(1);
                }
                if (!nextOrPre && pdfSearchControl.is2Last()) {// 当前是最后一个
                    onSearchToast(2);
                }

            }
            return;
        } else {
            // 如果在搜索的过程中 不让重新触发搜索啊
            if (mTaskSearchAll != null && mTaskSearchAll.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            mTaskSearchAll = new SearchAllTask(string);
            mTaskSearchAll.execute();
        }
    }

    /**
     * 搜索下一个
     *
     * @param string 搜索的文字
     */
    private void searchNext(final String string) {
        search(string, true);
    }

    /**
     * 搜索上一个
     *
     * @param string 搜索的文字
     */
    private void searchPrevious(final String string) {
        search(string, false);
    }

    /**
     * 退出搜索
     */
    private void searchQuit() {
        if (pdfSearchControl != null) {
            pdfSearchControl.reset();
        }

        if (documentView != null) {
            documentView.postInvalidate();
        }
    }

    /**
     * 设置编辑状态的改变动作
     */
    private void setModifyCallback() {
        isfTrackView.setIsfTrackViewListener(new IsfTrackView.a_2() {
            @Override
            public boolean annotHide(int mPage, int annotIndex) {
                // During playback, hide and show requests are swallowed but still reported as
                // handled.
                if (isPdfPlaying) {
                    return true;
                }
                // The annotation list is rebuilt before the page is redrawn, so the redraw sees
                // the new visibility.
                pdfiumCore.hiddenAnnot(pdfDocument, mPage, annotIndex);
                pdfiumCore.refreshPageAnnotList(pdfDocument, mPage);
                documentView.refreshViewPage(mPage);
                return true;
            }

            @Override
            public boolean annotShow(int mPage, int annotIndex) {
                if (isPdfPlaying) {
                    return true;
                }
                pdfiumCore.showInkAnnot(pdfDocument, mPage, annotIndex);
                pdfiumCore.refreshPageAnnotList(pdfDocument, mPage);
                documentView.refreshViewPage(mPage);
                return true;
            }

            @Override
            public void modifyStateChange(int page) {
                if (isPdfPlaying) {
                    if (stateType != MODE_PARENT) {
                        showPresation();
                        // -1 means no specific page, so the undo icon is left as is.
                        if (page != -1) {
                            updateRevokeBtnIcon(InkPageManager.getPage(page).canUndo());
                        }
                    }
                } else {
                    // Enabling save here also sets mSaveEnable, which savePdfFile checks.
                    setViewEnable(mSaveImage, true);
                    setViewEnable(mRedoImage, InkPageManager.getInstance().canRedo());
                    setViewEnable(mUndoImage, InkPageManager.getInstance().canUndo());
                }
            }
        });
    }

    /**
     * 设置翻页回调
     */
    private void setPageChangedCallBack() {
        showingView.setPageChangedCallBack(new ReaderView.PageChangedCallBack() {

            @Override
            public void modifyStateChange(boolean canUndo) {
                updateRevokeBtnIcon(canUndo);
                Log.i("PdfMainActivity", "PageChangedCallBack--- modifyStateChange");
            }

            @Override
            public void onEnd(boolean isLast) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- onEnd");
                // The next-page button's alpha below follows its enabled state: 30 on the last
                // page, 255 otherwise.
                pdfPlayIsfMenu.nextPage.setEnabled(!isLast);
                if (isLast) {
                    String string = getResources().getString(com.syrotro.appres.R.string.yozo_play_last_tip);
                    PdfPlayTipDialog dialog = new PdfPlayTipDialog(PDFActivityNormal.this, string);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监控/拦截/屏蔽返回键
                                // Only the first back event dismisses and leaves; key repeats are
                                // ignored. Returning false leaves the key unconsumed.
                                if (event.getRepeatCount() == 0) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                                return false;
                            }
                            return false;
                        }
                    });
                    dialog.show(isShowPlayTitle);
                    // The tip closes itself after 2 s, unless the activity is finishing or the
                    // user has already closed it.
                    new Handler().postDelayed(() -> {
                        if (!isFinishing()
                                && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, 2000);
                    pdfPlayIsfMenu.nextPage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.nextPage.setImageAlpha(255);
                }
                // Reaching the end means this is not the first page, so previous is always
                // re-enabled.
                pdfPlayIsfMenu.prePage.setImageAlpha(255);
                pdfPlayIsfMenu.prePage.setEnabled(true);
            }

            @Override
            public void onStart(boolean isFirst) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- onStart");
                pdfPlayIsfMenu.prePage.setEnabled(!isFirst);
                if (isFirst) {
                    String string = getResources().getString(com.syrotro.appres.R.string.yozo_play_first_tip);
                    PdfPlayTipDialog dialog = new PdfPlayTipDialog(PDFActivityNormal.this, string);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监控/拦截/屏蔽返回键
                                if (event.getRepeatCount() == 0) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                                return false;
                            }
                            return false;
                        }
                    });
                    dialog.show(isShowPlayTitle);
                    new Handler().postDelayed(() -> {
                        if (!isFinishing()
                                && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, 2000);
                    pdfPlayIsfMenu.prePage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.prePage.setImageAlpha(255);
                }
                // Leaving the start means a later page exists, so next is always re-enabled.
                pdfPlayIsfMenu.nextPage.setEnabled(true);
                pdfPlayIsfMenu.nextPage.setImageAlpha(255);
            }

            @Override
            public void pageChanged(int mIndex) {
                Log.i("PdfMainActivity", "PageChangedCallBack--- pageChanged");
                // The thumbnail list may not be built yet; the page change then updates nothing.
                if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
                    PDFPlayThumbnailAdapter playThumbnailAdapter = (PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter();
                    playThumbnailAdapter.setCurrentSelect(mIndex);
                    //滑动到指定位置
                    pdfPlayOutlineLayout.scrollToPosition(mIndex);
                }
            }
        });
    }

    /**
     * 重新显示权限弹框以适配夜间模式
     */
    private void setPermissionDialogNightMode() {
        // Only a dialog that is showing is rebuilt, so it picks up the current theme. One that is
        // not showing is left alone.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
            showAlertDialog(hasPermission());
        }
    }

    /**
     * 设置搜索框的还原状态
     *
     * @param str 要处理的文字
     */
    private void setSearchBarOriginalState(String str) {
        // str must not be null. An empty query disables the search button and hides the control
        // bar.
        if (str.isEmpty()) {
            setViewEnable(mBtnSearchControl, false);
        } else {
            setViewEnable(mBtnSearchControl, true);
        }
        ((View) mTitleBar.findViewById(R.id.yozopdf_title_bar_search_text_delete))
                .setVisibility(str.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        searchQuit();
        if (str.isEmpty()) {
            showSearchControlBar(!str.isEmpty(), true, false);
        }
    }

    /**
     * 设置模式类型
     *
     * @param type 模式类型
     */
    private void setStateType(int type) {
        if (documentView != null) {
            if (stateType != type) {
                //退出当前模式
                if (stateType == MODE_PARENT) {
                    documentView.stopScroller();
                }
                //切换模式
                if (type == MODE_PARENT) {
                    isfTrackView.setStateType(type);
                } else {
                    // Posted to the handler, so initEnvData runs after the current message.
                    // documentView is checked again because it may have changed by then.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (documentView != null) {
                                documentView.initEnvData(type, mIsLandscape);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置文件名称
     *
     * @param filePath 文件路径
     */
    private void setTitleBarFileName(String filePath) {
        if (mFilenameView != null) {
            String name = filePath;
            // Only the last extension is removed: "report.v2.pdf" shows "report.v2". A null path
            // throws.
            if (filePath.lastIndexOf(".") != -1) {
                name = filePath.substring(0, filePath.lastIndexOf("."));
            }

            // Every occurrence of mTime is removed from the displayed name.
            name = name.replace(mTime, "");
            mFilenameView.setText(name);
        }
    }

    /**
     * @param view    要更新可用状态的视图
     * @param enabled 是否可用
     */
    private void setViewEnable(View view, boolean enabled) {
        // The save button's state doubles as the mSaveEnable gate used by savePdfFile.
        if (view == mSaveImage) {
            mSaveEnable = enabled;
        }

        view.setEnabled(enabled);
        // Disabled views are dimmed to 30% opacity.
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * 是否需要显示快速滚动条
     *
     * @param  curTime      当前时间
     * @param  curOffset_y  当前位置
     * @return              真假
     */
    private boolean shouldShowFastScrollBar(long curTime, int curOffset_y) {
        // The first sample after a reset (-1 markers) only records the baseline and never shows
        // the bar.
        if (scrollStartTime < 0 || scrollStartOffset < 0) {
            scrollStartTime = curTime;
            scrollStartOffset = curOffset_y;
            return false;
        }
        // Samples within 200 ms of the baseline are too short to judge and leave the baseline
        // unchanged.
        if ((curTime - scrollStartTime) <= 200L) {
            return false;
        }

        // Speed in pixels per second. Example: 600 px moved in 300 ms gives 2000 px/s; with a
        // layout 1000 px high the threshold is 2500 px/s, so the bar stays hidden.
        double speed = Math.abs(curOffset_y - scrollStartOffset) * 1.0 / (curTime - scrollStartTime) * 1000.0;
        if (speed > documentLayout.getHeight() * 2.5f) {
            return true;
        }
        // The baseline moves only after a slow sample. A fast scroll keeps its start point, so
        // later calls keep measuring from where the fast scroll began.
        scrollStartTime = curTime;
        scrollStartOffset = curOffset_y;
        return false;
    }
}
