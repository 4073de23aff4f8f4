/*
 * Hosts a gallery of slide page images for presentation browsing, with one MyImageView per page
 * supplied by PgGalleryAdapter. Selecting a gallery item records the previous and current
 * positions in pageNum, has the adapter paint the page, moves the presentation's current slide and
 * republishes the selected image's zoom. Size, layout and configuration changes all go through
 * resizeView, which merges them into one delayed refit of every image view. With SystemConfig.DESK
 * set, a scroll interface exposes the selected image's translation and scaled size as scroll
 * offset and range, and MyImageView calls back here so a registered callback hears about pans and
 * zooms.
 */
package com.sysafen.browser.pg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.editor.ShapeObject;

import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.MyGallery;
import com.sysafen.browser.MyImageView;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PresentationView;

import java.util.Objects;

public class BrowserPgView extends FrameLayout implements BrowserViewInterFace {
    MyGallery gallery;
    PgGalleryAdapter galleryAdapter;
    BrowserKit browserKit;
    private boolean isModified;
    /**
     * Starts at 100, but setZoomValue stores a fraction (150 is stored as 1.5).
     */
    float zoomValue = 100F;
    int pageIndex;
    private int outlineHeight;
    /**
     * Holds the previous position at index 0 and the current one at index 1; setPageIndex uses -1
     * for "no previous page".
     */
    private int[] pageNum = new int[] { 0, 0 };

    public BrowserPgView(Context context, BrowserKit browser) {
        super(context);
        setId(R.id.pg_browser_view_id);
        browserKit = browser;
        gallery = new MyGallery(this);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        galleryAdapter = new PgGalleryAdapter(this, browser);
        gallery.setAdapter(galleryAdapter);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterview, View view, int position, long args3) {
                // Page-change work runs only when the position differs from the recorded current
                // one; reselecting the same item only refreshes the zoom value and scroll
                // parameters.
                if (pageNum[1] != position) {
                    pageNum[0] = pageNum[1];
                    pageNum[1] = position;

                    int old = pageNum[0];

                    // Returning here, after pageNum is already updated, also skips the zoom
                    // refresh at the end of the listener.
                    if (galleryAdapter == null || MainApp.getInstance().isEditView()) {
                        return ;
                    }

                    if (pageNum[0] == old && pageNum[1] == position) {
                        galleryAdapter.paintViewImage(old, position);
                        gallery.setIsNeedRemeber(true);

                        PUtilities.changeSlideNo(((PresentationView) MainApp.getInstance().getApplicationPane()).getPresentation(), position);
                        YozoApplication.getInstance().performActionFromApplication(462, new Object[] { 6, 669, null });
                        MainApp.getInstance().callBack(279, position, args3);
                    }
                }
                // The zoom value is the rounded percentage of the selected image's raw scale, for
                // example 1.125 becomes 113.
                MainApp.getInstance().setZoomValue(Math.round(getSelectedView().getScale() * 100));
                notifyScrollParamChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterview) {
            }
        });

        // Every gallery layout change republishes the zoom and schedules a refit.
        gallery.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int i, int j, int k, int l, int i1, int j1, int k1, int l1) {

                MainApp.getInstance().setZoomValue(Math.round(getSelectedView().getScale() * 100));
                resizeView();
            }
        });
        // -1 is MATCH_PARENT, so the gallery fills this layout in both directions.
        addView(gallery, -1, -1);
    }

    /**
     * Shows a note button at bottom centre only while the current slide has its own note text. The
     * button is created the first time a note is found and afterwards only hidden or shown.
     */
    protected void updateNoteBtnState(Presentation doc) {
        ShapeObject notes = null;
        emo.pg.model.slide.Slide slide = doc.getCurrentSlide();
        if (slide == null) {
            return;
        }

        emo.pg.model.slide.BasicSlide note = slide.getNotePage();
        if (note != null) {
            notes = note.getHolder(12);
        }

        // Default notes count as no note. A note that trims to an empty string is still non-null
        // and shows the button.
        if (notes != null && !slide.isDefaultNote()) {
            noteStr = (((emo.wp.control.TextObject) notes.getDataByPointer()).getTextString()).trim();
        }
        else {
            noteStr = null;
        }

        // With no button yet and no note, there is nothing to create or hide.
        if (noteShowBtn == null && noteStr == null) {
            return;
        }

        if (noteShowBtn == null) {
            noteShowBtn = new Button(getContext());
            noteShowBtn.setBackgroundResource(R.drawable.note_play);

            int wh = (int) YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.pg_note_wh);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            addView(noteShowBtn, params);
            noteShowBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A new dialog is built on each click and kept in dlg, so the resize pass can
                    // dismiss it.
                    dlg = new Dialog(getContext(), R.style._no_title_transparent_dialog_nofullscreen);

                    dlg.setContentView(R.layout.pg_note_play);
                    android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();

                    int width = getWidth();
                    int height = getHeight();

                    // The dialog is half this view's width, and two thirds of its height in
                    // landscape or one third in portrait. For example, 1920x1080 gives 960x720,
                    // anchored right and vertically centred.
                    if (width > height) {
                        lp.width = width / 2;
                        lp.height = (height * 2) / 3;
                    }
                    else {
                        lp.width = width / 2;
                        lp.height = height / 3;
                    }
                    lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    dlg.getWindow().setAttributes(lp);

                    dlg.show();
                    dlg.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                    ((EditText) dlg.findViewById(R.id.show_note)).setText(noteStr);
                }
            });
        }

        // Visibility is only changed when it differs from what the note state needs.
        if (noteStr == null && noteShowBtn.getVisibility() == View.VISIBLE) {
            noteShowBtn.setVisibility(View.GONE);
        }
        else if (noteStr != null && noteShowBtn.getVisibility() == View.GONE) {
            noteShowBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ConfigurationChanged() {
        resizeView();
    }

    /**
     * The null-adapter guard makes a second call do nothing. Afterwards the zoom getters, the zoom
     * setter and the resize runnable return early on the null adapter.
     */
    @Override
    public void dispose() {
        if (galleryAdapter == null) {
            return;
        }

        galleryAdapter.dispose();
        galleryAdapter = null;
        removeAllViews();
        gallery = null;
    }

    /**
     * Last position handled by the selection listener or setPageIndex, not read from the gallery.
     */
    public int getCurrentIndex() {
        return pageNum[1];
    }

    @Override
    public MyGallery getMyGallery() {
        return gallery;
    }

    @Override
    public int getPageIndex() {
        return gallery.getSelectedItemPosition();
    }

    private Dialog dlg;
    private String noteStr;
    private Button noteShowBtn;
    private IYozoApplication.AppScrollCallback scrollCallback;

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return scrollInterface;
    }

    /**
     * Built only on desktop; elsewhere it is null, and no callback can be registered. The flag
     * selects the horizontal axis when true.
     */
    private IYozoApplication.AppScrollInterface scrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {

        @Override
        public int getScrollOffset(boolean flag) {
            MyImageView imageView = getSelectedView();
            if (imageView != null) {
                // Offset is the negated translation, so transX of -240 reports 240.
                return -Math.round(flag ? imageView.getTransX() : imageView.getTransY());
            }

            return 0;
        }

        @Override
        public int getScrollRange(boolean flag) {
            MyImageView imageView = getSelectedView();
            if (imageView != null) {
                // Range is the unscaled size times the raw scale, for example 960 * 1.5 = 1440.
                return Math.round((flag ? imageView.getImageWidth() : imageView.getImageHeight()) * imageView.getScale());
            }

            return 0;
        }

        @Override
        public int getThumbExtent(boolean flag) {
            return flag ? getViewWidth() : getViewHeight();
        }

        @Override
        public void scrollTo(int x, int y) {
            MyImageView imageView = getSelectedView();
            if (imageView != null) {
                // Moves by the difference between the requested and the current offset, negated.
                // For example, current 240 and requested 300 translate by -60, and postTranslate
                // then reports the new offset.
                imageView.postTranslate(-(x - getScrollOffset(true)), -(y - getScrollOffset(false)));
                gallery.myScroll(imageView);
            }
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback callback) {
            // Stored and immediately given the current parameters, so the listener starts in sync.
            callback = Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
            scrollCallback = callback;
            scrollCallback.onAppScrollParamChanged(this, true, true);
        }

    } : null;

    public MyImageView getSelectedView() {
        // Indexes the adapter's view array by the gallery selection; a slot can be null, which the
        // scroll interface checks for.
        return galleryAdapter.getImageViews()[gallery.getSelectedItemPosition()];
    }

    @Override
    public int getViewHeight() {
        return gallery.getHeight();
    }

    @Override
    public int getViewWidth() {
        return gallery.getWidth();
    }

    @Override
    public float getZoomValue() {
        if (galleryAdapter == null) {
            // After disposal, 100 is reported.
            return 100F;
        }
        return galleryAdapter.getZoomValue();
    }

    @Override
    public boolean isInkModify() {
        return isModified;
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void myScroll() {
        View view = gallery.getSelectedView();
        if (view instanceof AbsoluteLayout) {
            MyImageView imageView = (MyImageView) ((AbsoluteLayout) view).getChildAt(0);
            float[] matrix = new float[9];
            imageView.getImageMatrix().getValues(matrix);
        }
    }

    /**
     * Does nothing until setCallback has stored a callback.
     */
    public void notifyScrollOffsetChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollOffsetChanged(scrollInterface, true, true);
        }
    }

    public void notifyScrollParamChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeView();
    }

    private Runnable resizeViewRunnable = new Runnable() {

        @Override
        public void run() {
            if (galleryAdapter == null) {
                return;
            }
            MyImageView[] imageViews = galleryAdapter.getImageViews();
            for (int i = 0; i < imageViews.length; i++) {
                if (imageViews[i] != null) {
                    imageViews[i].resizeView();
                    // Each pass publishes the view's fit scale as a truncated percentage (1.125
                    // becomes 112, stored as 1.12). The last non-null view in the array sets the
                    // final value.
                    setZoomValue((int) (imageViews[i].getScaleRate() * 100));
                    gallery.myScroll(imageViews[i]);

                }
            }

            // The note dialog is closed because its size was computed from the old view
            // dimensions.
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
                dlg = null;
            }
        }
    };

    @Override
    public void resizeView() {
        // Removing the pending run before reposting merges a burst of size and layout changes into
        // one refit 10 ms after the last one.
        removeCallbacks(resizeViewRunnable);
        postDelayed(resizeViewRunnable, 10);
    }

    @Override
    public void saveInkData(String preUndoMark) {
    }

    @Override
    public void setInkModifyFlag(boolean isModify) {
        isModified = isModify;
    }

    @Override
    public void setPageIndex(int index) {
        pageIndex = index;
        // -1 as the previous page is also what paintViewImage receives below.
        pageNum[0] = -1;
        pageNum[1] = index;
        gallery.setSelection(index);
        galleryAdapter.initViews(index);
        galleryAdapter.getView(index, null, null);
        galleryAdapter.paintViewImage(-1, index);

        gallery.setIsNeedRemeber(true);

        galleryAdapter.setPosition(index);
        PUtilities.changeSlideNo(((PresentationView) MainApp.getInstance().getApplicationPane()).getPresentation(), index);
    }

    @Override
    public void setZoomValue(float zoomValue) {
        if (galleryAdapter == null) {
            return;
        }

        // Values below 10 are ignored; others are treated as percentages and converted to
        // fractions, so 150 becomes 1.5.
        if (zoomValue < 10) {
            return; // 设置的不准确
        }

        zoomValue /= 100;
        this.zoomValue = zoomValue;
        galleryAdapter.setZoomValue(zoomValue);
    }

    @Override
    public void showToast(String str) {
    }

    
    public void updateViewWhenReadEnd() {
        // Skipped after dispose, when the adapter is null.
        if (galleryAdapter != null) {
            galleryAdapter.updateViewWhenReadEnd();
        }
    }
}
