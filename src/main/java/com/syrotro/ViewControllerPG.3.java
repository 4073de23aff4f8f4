package com.syrotro;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.object.dao.OpenPgFileInfo;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FastScrollPreview;
import emo.commonkit.caption.HyperLink;
import emo.utils.UiUtil;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class ViewControllerPG extends ViewControllerBase {

    private int[] previewSize = new int[2];
    private int pageCount = 1;
    private Drawable notReadyBG;
    private Integer textColor;
    private Integer fillColor;
    private int fastScrollPreviewHeight;
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();
    private RelativeLayout continueLayout;

    private class PgQuickOptionSign extends QuickOptionSign {
        PgQuickOptionSign() {
            super();
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_pg_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_pg_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_pg_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_pg_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_pg_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_pg_edit;
        }
    }


    public boolean isOpenedFile(){
        boolean returnVal = false;
        // A newly created file has no saved read position.
        if (activity.isCreateFile()) {
            return false;
        }
        // Any failure during the lookup is reported as not opened.
        try {
            returnVal = LitePal.isExist(OpenPgFileInfo.class, "fileName = ?", activity.getOpenFilePath());
        } catch (Exception e) {

        }
        return returnVal;
    }


    @Override
    protected void doSaveReadPosition() {
        OpenPgFileInfo openFileInfo = new OpenPgFileInfo();
        openFileInfo.setFileName(activity.getOpenFilePath());

        // The value for 673 must be an Object[] of {Integer page, Float scroll offset}. Any other
        // shape fails on the casts below.
        Object readPageInfoTmp = activity.getActionValue(673);

        if (readPageInfoTmp == null) {
            return;
        }

        Object[] readPageInfo = (Object[]) readPageInfoTmp;

        int page = (int) readPageInfo[0];

        float scrollOffset = (float) readPageInfo[1];

        openFileInfo.setPage(page);
        openFileInfo.setScrollY(scrollOffset);
        openFileInfo.setCloseTime(System.currentTimeMillis());

        // Only page values above zero are stored. Any existing row for this file is deleted first,
        // so each file keeps at most one row.
        if (page > 0) {
            try {
                LitePal.deleteAll(OpenPgFileInfo.class, "fileName = ?", activity.getOpenFilePath());
            } catch (Exception e) {
            }
            openFileInfo.save();
        }


        // The table is capped near 2000 rows. Each save removes the rows for the file name of the
        // first row returned, so it trims at most one file per call.
        List<OpenPgFileInfo> allPgFile = LitePal.findAll(OpenPgFileInfo.class);
        if (allPgFile != null && allPgFile.size() > 2000) {
            //删除数据库最前一条
            OpenPgFileInfo firstFile = allPgFile.get(0);
            if (firstFile != null) {
                LitePal.deleteAll(OpenPgFileInfo.class, "fileName = ?", firstFile.getFileName());
            }
        }
    }

    @Override
    protected boolean needStartTitleScrollAnimation(float speed) {
        // A document shorter than the viewport never animates the title on scroll.
        if (isDocumentHeightShorterThanViewport()) {
            return false;
        }
        return super.needStartTitleScrollAnimation(speed);
    }

    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_pg_style_phone;
    }

    @Override
    protected int getSignMainOptionId() {
        return R.id.yozo_ui_main_option_id_pg_sign;
    }

    @Override
    public void init() {
        super.init();
        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_pg);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_pg);
        optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
        optionView.setSoftInputVisible(false);

        String activityClassName = activity != null ? activity.getLocalClassName() : null;
        // Only a "pg" match after the first character counts; a class name starting with "pg"
        // leaves play disabled.
        boolean ispgFile = activityClassName != null && activityClassName.toLowerCase().indexOf("pg") > 0;
        optionView.setMainOptionEnabled(R.id.yozo_ui_main_option_id_pg_play, ispgFile);

        showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);

        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        fillColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_pg);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_pg);

        setBottomToolbarItem();

        updateToolbarScreenOrientation(false);
        this.setContinueFromLastPositionFuns();
    }

    @Override
    protected int[] getBottomToolbarVisibleItem() {
        boolean noAutoRotate = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean favoriteSupport = VivoUtils.isFavoriteSupport(activity);
        // The favorite button is shown only when favorites are supported and the file is not an
        // XSpace file.
        if (!isXSpaceFile && favoriteSupport) {
            return new int[]{
                    (!noAutoRotate ?
                            R.id.yozo_ui_bottom_toolbar_screen_lock_orientation : R.id.yozo_ui_bottom_toolbar_screen_change_orientation),
                    R.id.yozo_ui_bottom_toolbar_play,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_favorite,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        } else {
            return new int[]{
                    (!noAutoRotate ?
                            R.id.yozo_ui_bottom_toolbar_screen_lock_orientation : R.id.yozo_ui_bottom_toolbar_screen_change_orientation),
                    R.id.yozo_ui_bottom_toolbar_play,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_sign,
                    R.id.yozo_ui_bottom_toolbar_search,
            };
        }
    }

    @Override
    protected QuickOptionAbstract createQuickOptionInstance(int id) {
        if (id == R.id.yozo_ui_quick_option_pg_read_model) {
            return new PgReadModeQuickOption();
        } else if (id == R.id.yozo_ui_quick_option_pg_edit_model) {
            return new PgEditModeQuickOption();
        } else if (id == R.id.yozo_ui_quick_option_pg_insert_picture) {
            ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_PICTURE.getName());//插入图片
            return new SubQuickOptionInsertPicture();
        } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape) {
            ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_SHAPE.getName());//插入形状
            return new PgSubQuickOptionInsertShape();
        } else if (id == R.id.yozo_ui_quick_option_pg_insert_table) {
            ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_TABLE.getName());//插入表格
            return new PgSubQuickOptionInsertTable();
        } else if (id == R.id.yozo_ui_quick_option_pg_sign) {
            ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.SIGN.getName());//签名
            return new PgQuickOptionSign();
        } else if (id == R.id.yozo_ui_quick_option_pg_chart) {
            return new PgQuickOptionChart();
        } else if (id == R.id.yozo_ui_quick_option_pg_table_edit) {
            return new PgQuickOptionTable();
        } else if (id == R.id.yozo_ui_quick_option_pg_table_object) {
            return new PgQuickOptionTableObject();
        } else if (id == R.id.yozo_ui_wp_quick_option_id_table_style) {
            final WpSubQuickOptionTableStyle subQuickOptionTableStyle = new WpSubQuickOptionTableStyle();
            subQuickOptionTableStyle.mainOptionId = R.id.yozo_ui_main_option_id_pg_table;
            return subQuickOptionTableStyle;
        } else if (id == R.id.yozo_ui_quick_option_pg_picture) {
            return new PgQuickOptionPicture();
        } else if (id == R.id.yozo_ui_pg_quick_option_id_picture_rotate) {
            ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.ROTATE.getName());//图片旋转
            return new PgQuickOptionPictureRotate();
        } else if (id == R.id.yozo_ui_pg_quick_option_id_picture_effect) {
            ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.SHADOW.getName());//图片阴影
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_picture_effect_more);
                }
            };
        } else if (id == R.id.yozo_ui_quick_option_pg_shape) {
            return new PgQuickOptionShape();
        } else if (id == R.id.yozo_ui_pg_quick_option_id_shape_rotate) {
            ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.ROTATE.getName());//旋转
            return new PgQuickOptionPictureRotate();
        } else if (id == R.id.yozo_ui_pg_quick_option_id_shape_shadow) {
            ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.SHADOW.getName());//阴影
            return new SubQuickOptionPictureEffect() {
                @Override
                public void onEffectMore() {
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_effect_more);
                }
            };
        }else if (id == R.id.yozo_ui_quick_option_pg_text_box) {
            return new PgQuickOptionTextBox();
        }  else if (id == R.id.yozo_ui_quick_option_pg_shape_edit) {
            return new PgQuickOptionShapeEdit();
        } else if (id == R.id.yozo_ui_pg_quick_option_id_text_box_text_styles) {
            ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.ALIGN.getName());//文字对齐
            return new SubQuickOptionTextStyle() {
                @Override
                void onMoreClicked() {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_edit, R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers);
                }
            };
        }
        return super.createQuickOptionInstance(id);
    }

    @Override
    public boolean handleMessage(Message msg) {

        int msgId = msg.what;
        if (msgId == 10005) {
            // hide the fast scroll bar and its preview
            showOrHideFastScrollBar(false, true);
            showOrHideFastScrollPreview(false);
            return true;
        } else if (msgId == 10003) {
            // refresh the fast scroll preview and prefetch nearby thumbnails
            int index = (Integer) fastScrollPreview.getTag();
            Bitmap bitmap = thumbBitmapArray.get(index);
            if (bitmap != null) {
                // Thumbnails are scaled to the fixed preview height while keeping their aspect
                // ratio. For example, a 300x400 bitmap with a height of 200 gives scale 0.5 and a
                // width of 150.
                float scale = fastScrollPreviewHeight * 1.f / bitmap.getHeight();
                float w = bitmap.getWidth() * scale;
                Drawable drawable = FastScrollPreview.makeFastScrollPreviewDrawable(activity, bitmap);
                previewSize[0] = Math.round(w);
                previewSize[1] = fastScrollPreviewHeight;
                fastScrollPreview.setPreviewDrawable(drawable, previewSize);
            } else {
                // The placeholder reuses whatever size was last stored in previewSize, which is
                // 0x0 until a real thumbnail has been shown.
                fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
            }
            fastScrollPreview.setPreviewText(String.valueOf(index + 1));
            int s = Math.max(index - 5, 0);
            // The prefetch window is up to five pages on each side, clamped to the document. For
            // example, with pageCount 3 and index 1, s = 0 and e = min(6, 2) = 2. If pageCount is
            // stale and smaller than index, the inner max keeps e >= index so the window never
            // inverts.
            int e = Math.min(index + 5, Math.max(pageCount - 1, index));
            for (int i = thumbBitmapArray.size() - 1; i >= 0; --i) {
                int key = thumbBitmapArray.keyAt(i);
                // Only the entry for the current index survives this loop. Each removed bitmap is
                // recycled before it leaves the array, so nothing else may keep a reference to a
                // thumbnail once it has been cached here.
                if (key != index || key < s || key > e) {
                    Bitmap bm = thumbBitmapArray.valueAt(i);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    thumbBitmapArray.removeAt(i);
                }
            }
            Handler threadHandler = getThreadHandler();
            // Dropping queued loads that have not started yet keeps fast scrolling from piling up
            // requests for pages already passed. The current page is queued first, then pages
            // alternately at +1/-1 up to +5/-5, so the nearest ones are loaded first.
            threadHandler.removeMessages(10003);
            if (thumbBitmapArray.indexOfKey(index) < 0) {
                threadHandler.obtainMessage(10003, index, 0, null).sendToTarget();
            }
            for (int i = 1; i <= 5; ++i) {
                if (index + i <= e && thumbBitmapArray.indexOfKey(index + i) < 0) {
                    threadHandler.obtainMessage(10003, index + i, 0, null).sendToTarget();
                }
                if (index - i >= s && thumbBitmapArray.indexOfKey(index - i) < 0) {
                    threadHandler.obtainMessage(10003, index - i, 0, null).sendToTarget();
                }
            }
            return true;
        } else if (msgId == 10004) {
            // a thumbnail has been loaded
            int index = msg.arg1;
            Bitmap bitmap = (Bitmap) msg.obj;
            thumbBitmapArray.put(index, bitmap);
            // The preview is redrawn only when the loaded page is the one currently shown.
            // Removing before sending collapses repeated refresh requests into one.
            if (index == (Integer) fastScrollPreview.getTag()) {
                handler.removeMessages(10003);
                handler.sendEmptyMessage(10003);
            }
            return true;
        } else if (msgId == 30001) {
            continueLayout.setVisibility(View.GONE);

            return true;
        } else if (msgId == 40001) {


            return true;
        } else if (msgId == 20007) {
            if (zoomValueView != null) {
                zoomValueView.setVisibility(View.GONE);
            }
            return true;
        } else if (msgId == 20006) {
            String zoomValue = (String) msg.obj;
            zoomValueView.setVisibility(View.VISIBLE);
            zoomValueView.setText(zoomValue);
            handler.removeMessages(20007);
            // The zoom value stays visible for 700 ms after the last update; removing the pending
            // 20007 restarts that delay.
            handler.sendEmptyMessageDelayed(20007, 700);
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected boolean handleThreadMessage(Message msg) {
        int msgId = msg.what;
        if (msgId == 10003) {
            int index = msg.arg1;
            // This runs on the worker thread. The bitmap goes back to the UI handler as 10004, so
            // thumbBitmapArray is only touched from handleMessage.
            Bitmap bitmap = (Bitmap) getActionValue(732, index, fastScrollPreviewHeight);
            handler.obtainMessage(10004, index, 0, bitmap)
                    .sendToTarget();
            return true;
        } else {
            return super.handleThreadMessage(msg);
        }
    }

    @Override
    protected void onAppActionPerformed(int id, Object params) {
        if (id == 552) {
            // The value delivered with action 552 is one less than the page count kept here; for
            // example, 9 gives pageCount 10.
            pageCount = (Integer) params + 1;
        } else if (id == 15) {
            resetDocumentLayoutWithSmallViewport((Boolean) titleWrap.getTag());
        } else if (id == 14) {
            String pageNum = (String) params;
            handler.obtainMessage(20006, pageNum).sendToTarget();
        } else if (id == 439) {
            pickImage(new GetImageCallback() {
                @Override
                public void onGotImage(Uri uri) {
                    if (uri != null) {
                        // A failed file lookup is ignored, so nothing is inserted.
                        com.syrotro.utils.FileUtil.getFileFromUri(activity, uri, new FileUtil.GetFileCallback() {
                            @Override
                            public void onSucceed(String filePath, String fileName) {
                                performAction(261, fileName);
                            }

                            @Override
                            public void onFailed(Object data) {

                            }
                        });
                    }
                }
            });
        } else if (id == 714) {
            cleanFastThumbCache();
        } else if (id == 674) {
            // Action 674 hides the continue prompt at once and cancels its pending timed hide.
            if (continueLayout != null && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
        } else if (id == 897) {
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_edit_format);
            // The format option is opened before the base class handles 897 too.
            super.onAppActionPerformed(id, params);
        } else if (id == 882) {
            if (params != null) {
                animationScrollTitle((Boolean) params ? -1 : 1);
            }
        } else if (id == 718) {
            // While the container is scrolled above its top, title toggling is ignored.
            if (officeViewContainer.getScrollY() < 0) {
                return;
            }
            // The title state comes from titleWrap's Boolean tag: a shown title gives -1. An
            // explicit false parameter always forces -1.
            float progress = (Boolean) titleWrap.getTag() ? -1.f : 1.f;
            if (params != null && !(Boolean) params) {
                progress = -1.f;
            }
            resetDocumentLayoutWithSmallViewport(progress > 0);
            animationScrollTitle(progress);
        } else if (id == 719) {
            // When already scrolled above the top, 720 runs at once. Otherwise the title is hidden
            // first and 720 runs only after that animation finishes; a cancelled animation never
            // forwards it.
            if (officeViewContainer.getScrollY() < 0) {
                performAction(720, params);
            } else {
                resetDocumentLayoutWithSmallViewport(false);
                animationScrollTitle(-1, false, new AnimationScrollTitleCallback() {
                    @Override
                    void onFinished(boolean show) {
                        performAction(720, params);
                    }

                    @Override
                    void onCanceled() {

                    }
                });
            }
        } else if (id == 725) {
            float positionRate;
            // A single-page document never gets a fast scroll bar, but the timers below are still
            // reset.
            if (pageCount > 1 && fastScrollBar != null) {
                float[] values = (float[]) params;
                if (values != null && values.length == 3) {
                    positionRate = values[0];
                    float position = values[1];
                    float len = values[2];
                    // Positions are compared after rounding, so sub-pixel movement does not count
                    // as a scroll for showing the bar.
                    if (Math.round(position) != Math.round(fastScrollBar.getOffset())) {
                        if (!fastScrollBarVisible() && shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(position))) {
                            // This action may arrive off the UI thread, so showing the bar is
                            // posted to it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrHideFastScrollBar(true, true);
                                }
                            });
                        }
                    }
                    fastScrollBar.setValue(positionRate, position, len);
                }
            }
            // Both timers restart on every scroll event. 10006 fires one second after the last
            // one, and the hide message 10005 is armed only while the bar is visible.
            handler.removeMessages(10006);
            handler.sendEmptyMessageDelayed(10006, 1000);
            handler.removeMessages(10005);
            if (fastScrollBarVisible()) {
                handler.sendEmptyMessageDelayed(10005, 1000);
            }
        } else if (id == 699) {
            activity.hideSoftInput();
            insertHyperlink((HyperLink) params, null);
        } else if (id == 700) {
            insertHyperlink(null, (Object[]) params);
        } else if (id == 664) {
            playMedia((File) params, true);
        } else if (id == 665) {
            playMedia((File) params, false);
        } else if (id == 741) {
            ((AppFrameActivity) activity).hideFindLayout();
        } else {
            super.onAppActionPerformed(id, params);
        }
    }
}
