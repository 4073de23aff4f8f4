package com.syrotro;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.object.dao.OpenWordFileInfo;
import com.syrotro.dialog.SkipLocationProgressDialog;
import com.syrotro.dialog.comment.CommentWindow;
import com.syrotro.talravel.TalraVelHelper;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FastScrollPreview;
import emo.utils.UiUtil;
import java.util.List;

import org.litepal.LitePal;

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback{

    private View continueLayout;
    private int fastScrollPreviewHeight;
    private boolean isFullScreenMode;
    private Drawable notReadyBG;
    private int pageCount;
    private View talraVelFab;
    TalraVelHelper talraVelHelper;
    private Integer textColor;
    private Integer fillColor;

    @Override
    protected ViewControllerBase.QuickOptionAbstract createQuickOptionInstance(int resId) {
        if (resId == R.id.yozo_ui_quick_option_wp_read_model) {
            return new ViewControllerWP.WpReadModeQuickOption();
        } else if (resId == R.id.yozo_ui_quick_option_wp_edit_model) {
            return new ViewControllerWP.WpEditModeQuickOption();
        }

        else if (resId == R.id.yozo_ui_quick_option_wp_font_style) {
            // The report is sent every time this option is created, not only on the first tap.
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.FONT_STYLE.getName());
            return new ViewControllerWP.WpQuickOptionFontStyle();
        } else if (resId == R.id.yozo_ui_quick_option_wp_insert_picture) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT_PICTURE.getName());
            return new ViewControllerBase.SubQuickOptionInsertPicture();
        } else if (resId == R.id.yozo_ui_quick_option_wp_item_insert_table) {
            return new ViewControllerWP.WpSubQuickOptionInsertTable();
        } else if (resId == R.id.yozo_ui_quick_option_wp_item_sign) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
            return new ViewControllerWP.WpQuickOptionSign();
        } else if (resId == R.id.yozo_ui_quick_option_wp_para_style) {
            ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.PARA_STYLE.getName());
            return new ViewControllerBase.SubQuickOptionTextStyle(){
                @Override
                void onMoreClicked() {
                    ViewControllerWP.this.showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit,
                            R.id.yozo_ui_wp_option_id_item_bullets_numbers);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_chart) {
            return new ViewControllerWP.WpQuickOptionChart();
        } else if (resId == R.id.yozo_ui_quick_option_wp_table) {
            return new ViewControllerWP.WpQuickOptionTable();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_table_style) {
            return new ViewControllerBase.WpSubQuickOptionTableStyle();
        } else if (resId == R.id.yozo_ui_quick_option_wp_picture) {
            return new ViewControllerWP.WpQuickOptionPicture();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_picture_rotate) {
            ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.ROTATE.getName());
            return new ViewControllerWP.WpQuickOptionPictureRotate();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_picture_effect) {
            ReportHelper.reportShareButton(ReportTypeEdit.WordMenuPicture.SHADOW.getName());
            return new ViewControllerBase.SubQuickOptionPictureEffect(){
                @Override
                public void onEffectMore() {
                    ViewControllerWP.this.showOptionFromQuick(R.id.yozo_ui_wp_option_id_picture_effect_more);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_shape) {
            return new ViewControllerWP.WpQuickOptionShape();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_shape_rotate) {
            ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.ROTATE.getName());
            // Shape rotation reuses the picture rotation option.
            return new ViewControllerWP.WpQuickOptionPictureRotate();
        }else if (resId == R.id.yozo_ui_wp_quick_option_id_shape_shadow) {
            ReportHelper.reportEditButton(ReportTypeEdit.WordMenuShape.SHADOW.getName());
            return new ViewControllerBase.SubQuickOptionPictureEffect(){
                @Override
                public void onEffectMore() {
                    ViewControllerWP.this.showOptionFromQuick(R.id.yozo_ui_wp_option_id_shape_effect_more);
                }
            };
        } else if (resId == R.id.yozo_ui_quick_option_wp_text_box) {
            return new ViewControllerWP.WpQuickOptionTextBox();
        } else if (resId == R.id.yozo_ui_quick_option_wp_shape_edit) {
            return new ViewControllerWP.WpQuickOptionShapeEdit();
        } else if (resId == R.id.yozo_ui_wp_quick_option_id_text_box_text_styles) {
            return new ViewControllerBase.SubQuickOptionTextStyle(){
                @Override
                void onMoreClicked() {
                    // More opens the bullets and numbers option of the edit main option, as for
                    // paragraph styles.
                    ViewControllerWP.this.showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit,
                            R.id.yozo_ui_wp_option_id_item_bullets_numbers);
                }
            };
        }
        // Ids not handled here fall through to the shared options.
        return super.createQuickOptionInstance(resId);
    }



    private class WpQuickOptionSign extends QuickOptionSign {
        /**
         * Points the shared sign option at the WP-specific menu resources and ids.
         */
        WpQuickOptionSign() {
            super();
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_wp_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_wp_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_wp_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_wp_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_wp_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_wp_edit;
        }
    }


    private int[] previewSize = new int[2];
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();
    /**
     * One-element array used both as the lock and as the flag that forces cached thumbnails to be
     * dropped on the next preview update.
     */
    private final boolean[] wpStateChanged = {false};
    /**
     * Page the worker thread is rendering right now, or -1 for none; the UI thread reads it to
     * avoid queueing that page twice.
     */
    private int preparingThumbIndex = -1;

    /**
     * -1 until a scroll starts.
     */
    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;

    /**
     * Target Y for the skip; -1 until set.
     */
    private int skipY = -1;
    private SkipLocationProgressDialog skipProgressDialog;

    public void dismissSkipProgressView() {
        if (skipProgressDialog != null && skipProgressDialog.isShow()) {
            //当前的Y坐标
            int currentY = (int) getActionValue(887);
            // On reaching the target the dialog is dropped, so later calls do nothing, and the
            // final position is applied with skipY.
            if (currentY >= skipY) {
                if (skipProgressDialog != null) {
                    skipProgressDialog.setProgress(100);
                    skipProgressDialog.dismissAllowingStateLoss();
                    skipProgressDialog = null;
                }
                performAction(358, skipY);
            }else {
                // Progress is the share of the target reached. Example: skipY 2000, currentY 500
                // gives 25.
                float skipPercent = currentY / (float) skipY;
                if (skipProgressDialog != null) {
                    skipProgressDialog.setProgress((int) (skipPercent * 100));
                }
            }
        }
    }

    @Override
    protected int[] getBottomToolbarVisibleItem() {
        boolean isShowRotate = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isFavoriteSupport = VivoUtils.isFavoriteSupport(activity);

        int orientation = R.id.yozo_ui_bottom_toolbar_screen_change_orientation;
        // The favorite item appears only for files outside XSpace on devices that support
        // favorites; the array order is the toolbar order.
        if(isXSpaceFile || !isFavoriteSupport){
            return new int[]{
                    isShowRotate ? orientation : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        }else {
            return new int[]{
                    isShowRotate ? orientation : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_wp_fit_screen,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_favorite,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        }
    }

    private CommentWindow mCommentWindow;
    @Override
    public void hideComment() {
        if (mCommentWindow != null) {
            mCommentWindow.dismiss();
            // Cleared so repeated calls do nothing and the next comment gets a new window.
            mCommentWindow = null;
        }
    }

    private Float autoScaleBackup;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //屏幕模式改变
            case 20001:
                switchReadMode((Boolean) msg.obj);
                return true;
            case 4097:
                continueLayout.setVisibility(View.GONE);
                return true;
            case 50001:
                // consumed without further handling
                return true;
            case 20003:
                try {
                    // Cancels the pending hide of continueLayout and hides it at once instead.
                    handler.removeMessages(4097);
                    continueLayout.setVisibility(View.GONE);
                    String pageNumberText = (String) msg.obj;
                    if(!isFitScreenViewType()) {
                        // The page number stays hidden while the zoom value, search results or the
                        // activity's dialog is showing; its text is still updated.
                        if (zoomValueView.getVisibility() != View.VISIBLE && !((AppFrameActivity) activity).isShowSearchResult()) {
                            if (((AppFrameActivity) activity).dg == null || !((AppFrameActivity) activity).dg.isShowing()) {
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                        }
                        pageNumberView.setText(pageNumberText);
                        // Removing first restarts the one-second timer, so the label hides one
                        // second after the last update.
                        handler.removeMessages(20004);
                        handler.sendEmptyMessageDelayed(20004, 1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case 20004:
                if (pageNumberView != null) {
                    pageNumberView.setVisibility(View.INVISIBLE);
                }
                return true;
            case 20006:
                String zoomStr = (String) msg.obj;
                if(!isFitScreenViewType()) {
                    zoomValueView.setVisibility(View.VISIBLE);
                    // The zoom value and the page number never show together; zoom wins.
                    if (pageNumberView.getVisibility() == View.VISIBLE) {
                        pageNumberView.setVisibility(View.GONE);
                    }
                    zoomValueView.setText(zoomStr);
                    // Same restartable one-second hide as the page number.
                    handler.removeMessages(20007);
                    handler.sendEmptyMessageDelayed(20007, 1000);
                }
                return true;
            case 20007:
                if (zoomValueView != null) {
                    zoomValueView.setVisibility(View.INVISIBLE);
                }
                return true;
            case 10005:
                showOrHideFastScrollBar(false, true);
                showOrHideFastScrollPreview(false);
                return true;
            case 10006:
                // -1 marks that no scroll is being tracked.
                scrollStartTime = -1;
                scrollStartOffset = -1;
                return true;
            case 10003:
                // The preview's tag must hold the Integer page index before this message arrives;
                // unboxing a null tag throws.
                int pageIndex = (int) fastScrollPreview.getTag();
                Bitmap thumb = thumbBitmapArray.get(pageIndex);
                if (thumb != null) {
                    // Scales the thumbnail to the preview height. Example: height 200 and a
                    // 400x600 thumbnail give ratio 0.333 and width 133.
                    float ratio = fastScrollPreviewHeight * 1.0f / thumb.getHeight();
                    float previewWidth = thumb.getWidth() * ratio;
                    Drawable preview = FastScrollPreview.makeFastScrollPreviewDrawable(activity, thumb);
                    previewSize[0] = Math.round(previewWidth);
                    previewSize[1] = fastScrollPreviewHeight;
                    fastScrollPreview.setPreviewDrawable(preview, previewSize);
                } else {
                    // Placeholder until the thumbnail arrives; message 10004 then rebuilds the
                    // preview.
                    fastScrollPreview.setPreviewDrawable(notReadyBG);
                }
                fastScrollPreview.setPreviewText(String.valueOf(pageIndex + 1));
                updateFastScrollPreviewPos(false);
                // thumbnails are kept for up to 10 pages on each side of the current page
                int firstLoadIndex = Math.max(pageIndex - 10, 0);
                // The window never ends before the current page: with pageCount 0 or stale,
                // max(pageCount - 1, pageIndex) keeps pageIndex. Example: pageIndex 5, pageCount 8
                // gives 0..7; pageIndex 3, pageCount 0 gives 0..3.
                int lastLoadIndex = Math.min(pageIndex + 10, Math.max(pageCount - 1, pageIndex));
                boolean stateChanged;
                // The flag is read and cleared under one lock so a change raised during this pass
                // is kept for the next pass, not lost.
                synchronized (wpStateChanged) {
                    stateChanged = wpStateChanged[0];
                    wpStateChanged[0] = false;
                }
                // Walks backwards because removeAt shifts the entries after the removed index.
                for (int i = thumbBitmapArray.size() - 1; i >= 0; i--) {
                    int index = thumbBitmapArray.keyAt(i);
                    // A thumbnail is kept only if it lies in the window, and after a state change
                    // only the current page's thumbnail survives; every other one is recycled and
                    // dropped.
                    if ((!stateChanged || index == pageIndex) && (index >= firstLoadIndex && index <= lastLoadIndex)) {
                        continue;
                    }
                    thumb = thumbBitmapArray.valueAt(i);
                    if (thumb != null) {
                        thumb.recycle();
                    }
                    thumbBitmapArray.removeAt(i);
                }
                Handler threadHandler = getThreadHandler();
                // Drops requests queued for an earlier position so the new window is rendered
                // first.
                threadHandler.removeMessages(10003);
                if (pageIndex != preparingThumbIndex && thumbBitmapArray.indexOfKey(pageIndex) < 0) {
                    threadHandler.obtainMessage(10003, pageIndex, 0, null).sendToTarget();
                }
                // Requests alternate outward, +1, -1, +2, -2 and so on, so the nearest pages come
                // back first.
                for (int i = 1; i <= 10; i++) {
                    int step = pageIndex + i;
                    if (step <= lastLoadIndex && step != preparingThumbIndex && thumbBitmapArray.indexOfKey(step) < 0) {
                        threadHandler.obtainMessage(10003, step, 0, null).sendToTarget();
                    }
                    step = pageIndex - i;
                    if (step >= firstLoadIndex && step != preparingThumbIndex && thumbBitmapArray.indexOfKey(step) < 0) {
                        threadHandler.obtainMessage(10003, step, 0, null).sendToTarget();
                    }
                }
                return true;
            case 10004:
                int setIndex = msg.arg1;
                thumb = (Bitmap) msg.obj;
                thumbBitmapArray.put(setIndex, thumb);
                // Only a thumbnail for the page now shown refreshes the preview; pending refreshes
                // are removed first so several arrivals cause one redraw.
                if (setIndex == (int) fastScrollPreview.getTag()) {
                    handler.removeMessages(10003);
                    handler.sendEmptyMessage(10003);
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected boolean handleThreadMessage(Message msg) {
        switch (msg.what) {
            case 20003:
                try {
                    // In full screen mode no page number is posted.
                    if(!isFullScreenMode()){
                        int pageNumber = (int) getActionValue(645);
                        // pageCount is updated here on the worker thread and bounds the thumbnail
                        // window on the UI thread.
                        pageCount = (int) getActionValue(646);
                        final String pageNumberText = activity.getString(R.string.yozo_ui_wp_page_info, pageNumber, pageCount);
                        handler.obtainMessage(20003, pageNumberText).sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case 10003:
                int pageIndex = msg.arg1;
                // Set before rendering and reset after, so the UI thread skips this page while it
                // is in progress.
                preparingThumbIndex = pageIndex;
                int thumbHeight = fastScrollPreviewHeight;
                Bitmap thumb = (Bitmap) getActionValue(732, pageIndex, thumbHeight);
                preparingThumbIndex = -1;
                // A null thumbnail is stored too: the page then shows the placeholder and is not
                // requested again until it is evicted.
                handler.obtainMessage(10004, pageIndex, 0, thumb).sendToTarget();
                return true;
            case 20005:
                // Layout: [0] int scroll position, [1] String file name, [2] boolean opened flag.
                Object[] contentAndPos = (Object[]) msg.obj;
                if(contentAndPos!=null) {
                    final int pagePosition = (int) contentAndPos[0];
                    OpenWordFileInfo recentOpenedFile = new OpenWordFileInfo();
                    recentOpenedFile.setScrollY(pagePosition);
                    recentOpenedFile.setFileName((String) contentAndPos[1]);
                    recentOpenedFile.setOpened((boolean)contentAndPos[2]);
                    recentOpenedFile.setCloseTime(System.currentTimeMillis());
                    try {
                        if (pagePosition > 200) {// wp是看是否大于200
                            // Existing records for this file name are removed first so only one
                            // entry per file remains after the save.
                            LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", (String) contentAndPos[1]);
                        } else {
                            LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", (String) contentAndPos[1]);
                        }
                    } catch (Exception e) {

                    }

                    // The list is read before the new record is saved, so its size does not count
                    // that record.
                    List<OpenWordFileInfo> historiesList = null;
                    try {
                        historiesList = LitePal.findAll(OpenWordFileInfo.class);
                        recentOpenedFile.save();
                    } catch (Exception e) {
                    }
                    // Above 5000 records, every record sharing the first entry's file name is
                    // removed; this runs at most once per save, so the count can stay above the
                    // limit.
                    if (historiesList != null && historiesList.size() > 5000) {
                        OpenWordFileInfo last = historiesList.get(0);
                        if (last != null) {
                            String fileName = last.getFileName();
                            try {
                                LitePal.deleteAll(OpenWordFileInfo.class, "fileName = ?", fileName);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                return true;
            default:
                return super.handleThreadMessage(msg);
        }
    }
    @Override
    protected void doSaveReadPosition() {
        // The position is read on the calling thread; the database work runs on the worker thread.
        Object[] contentAndPos = (Object[])getActionValue(357);
        getThreadHandler().obtainMessage(20005,
                contentAndPos).sendToTarget();
    }
    @Override
    public void init() {
        super.init();

        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_wp);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_wp);
        optionView.setMainOptions(R.array.yozo_ui_main_option_wp_edit, R.id.yozo_ui_main_option_id_wp_edit);
        showQuickOption(R.id.yozo_ui_quick_option_wp_edit_model);
        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        fillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);

        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_wp);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_wp);
        setBottomToolbarItem();
        updateToolbarScreenOrientation(false);

        showZoomValue();
        setupGotoLastPosition();
        initTalraVelHelper();
        doCheckReRead(activity.getIntent());
        changeTalraVelFabVisibility(false);
        // The fab may be absent; the listener is attached only when it exists.
        if (talraVelFab != null) {
            talraVelFab.setOnClickListener(view -> onConnectTalraVelClicked(view));
        }
    }


    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_wp_style_phone;
    }

    @Override
    protected int getSignMainOptionId() {
        return R.id.yozo_ui_main_option_id_wp_sign;
    }

    @Override
    public Object getYozoStateValue(int id, Object[] arguments) {
        // State queries pass straight through to getActionValue.
        return getActionValue(id, arguments);
    }

    @Override
    public void hideSoftInput(Runnable run) {
        // The WP scroll bar is hidden before the soft input is hidden.
        hideWpScrollBar();
        super.hideSoftInput(run);
    }

    @Override
    public void dispatchOnMultiWindowModeChanged(int isInSplitScreen, int isInFreeForm, int windowsRight, int windowsBottom, int screenRight, int screenBottom) {
        super.dispatchOnMultiWindowModeChanged(isInSplitScreen, isInFreeForm, windowsRight, windowsBottom, screenRight, screenBottom);
        if (optionView != null) {
            optionView.refreshCurrentOption();
        }
        if(windowsBottom != screenBottom){
            // The saved auto scale is discarded whenever the window no longer reaches the screen
            // bottom.
            autoScaleBackup = null;
        }
        if(talraVelHelper != null){
            talraVelHelper.onMultiWindowModeChanged(isInSplitScreen);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (talraVelHelper != null) {
            talraVelHelper.dispose();
        }
    }

}
