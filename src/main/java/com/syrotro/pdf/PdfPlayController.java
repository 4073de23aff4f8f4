/*
 * Runs the full-screen PDF play mode. It inflates a phone or a pad layout and connects four parts:
 * a YozoReaderView that shows one page at a time, an IsfTrackView overlay, a horizontal thumbnail
 * strip and a PdfPlayIsfMenu. On phone it switches between a full-screen form and a fold form
 * split at a middle guideline. Taps and flings from the reader or from the fold gesture area turn
 * pages or toggle the title bar and thumbnail strip. Animated switches add temporary snapshot
 * views that scale or fade and are removed once changeLayout has rebuilt the real views.
 * initShowingView must run before paging, thumbnail or track-view sizing calls, because they read
 * showingView and the adapter it installs.
 */
package com.syrotro.pdf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.compat.FoldFirstStore;

import com.android.java.awt.image.BufferedImage;
import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.pdf.InkPageManager;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.PageView;
import com.syrotro.pdf.pageturnview.ReaderView;
import com.syrotro.pdf.pageturnview.YozoPageAdapter;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.vivo.pdf.R;

import emo.commonkit.Units;
import emo.main.SystemConfig;
import emo.pg.animatic.transition.AnimationStateListener;
import emo.pg.animatic.transition.AnimationSwitcher;
import emo.utils.ToastUtil2;
import emo.utils.UiUtil;

/**
 * Acts as the click target for thumbnails and as the gesture listener for the fold gesture area.
 * Fields grouped under phone are only looked up on phone layouts and stay null on pad. The anim*
 * views exist only while a layout-switch animation is being built or run.
 */
public class PdfPlayController implements PDFPlayThumbnailAdapter.ClickEvent, GestureDetector.OnGestureListener {
    private static final String TAG = "PdfPlayLayout";
    private ImageView animPdfContentView;
    private Activity activity;
    public ViewGroup pdfPlayView = null;
    public YozoReaderView showingView = null;
    private boolean isShowThumbnailBefore;
    // phone
    private int foldStatus;
    /**
     * Position of the last ACTION_DOWN on the mask view. The mask's ACTION_UP compares against it
     * to tell a tap from a swipe.
     */
    private int lastX;
    private int lastY;
    /**
     * True while the first-fold mask has not been dismissed. On phone it is seeded from
     * FoldFirstStore. It is cleared when the user swipes on the mask or taps its acknowledge text.
     */
    private boolean isFirstFold = true;
    /**
     * Copies of the page buttons, ISF menu and title bar, used only as fade-in targets while the
     * phone animates back to the full-screen form.
     */
    protected RelativeLayout animPrePageLayout;
    protected RelativeLayout animNextPageLayout;
    private PDFPlayIsfMenuPhoneView animIsfMenuLayout;
    private RelativeLayout animPdfPlayTitleView;
    private RelativeLayout pdfPlayContainer;
    private View masksView;
    private android.view.GestureDetector gestureDetector;
    private View foldGestureView;
    /**
     * Stored by adjustTitleBtnsLLParamsForPhone and only handed back by getmMultiWindowMode;
     * nothing in this class branches on it.
     */
    private int mMultiWindowMode;
    private AppCompatTextView masksHasKnownTv;
    private View foldGestureTv;
    /**
     * Start and end insets for the back button and the page buttons. The Multi value replaces the
     * normal one when multi-window spacing is requested.
     */
    protected int startEndMargin;
    protected int startEndMarginMulti;

    //common
    /**
     * Play title bar.
     */
    public RelativeLayout pdfPlayTitleView = null;

    /**
     * Play outline view.
     */
    public RecyclerView pdfPlayOutlineLayout;
    /**
     * Divider next to the thumbnail strip. The outline switcher's listener hides and restores it
     * around the strip's animations.
     */
    public View pdfOutlineDevider;

    public PdfPlayIsfMenu pdfPlayIsfMenu;
    public IsfTrackView isfTrackView;

    /**
     * Switchers that show or hide the title bar and the thumbnail strip, with or without
     * animation. The constructor builds them last, after the views they drive have been found.
     */
    private AnimationSwitcher titleAnimControl = null;
    private AnimationSwitcher outlineAnimControl = null;

    public AppCompatImageView backIv;
    public AppCompatImageButton isfIv;
    public AppCompatImageView screenIv;
    public LinearLayout titleBtnLL;
    protected AppCompatImageButton thumbnailIb;

    /**
     * Desired state of the title bar. Taps flip it through clickShowOrHideTitleAndOutline, and
     * showOrHideTitleAndOutline writes it.
     */
    private boolean isShowPlayTitle = false;
    /**
     * Title bar heights read once from resources. clickShowOrHideTitleAndOutline adds the display
     * cutout's top inset to them.
     */
    private float phoneTitleH = 0.0F;
    private float padTitleH = 0.0F;


    /**
     * Phone gets the layout with the fold mask, the gesture area and the title button row; pad
     * gets a simpler layout. Both then share the lookup of title, thumbnail strip, track view and
     * buttons. The track view receives the given listener, and the back button calls that
     * listener's onQuit only when a listener is set. The switchers are created last because they
     * need the views found above.
     */
    public PdfPlayController(Activity activity, PGReaderViewEventListener listener) {
        this.activity = activity;
        phoneTitleH = activity.getResources().getDimension(R.dimen.yozo_ui_pdf_title_high);
        padTitleH = activity.getResources().getDimension(R.dimen.yozo_ui_pdf_play_pad_title_height);
        if (isPhone()) {
            this.pdfPlayView = (ViewGroup) View.inflate(activity, R.layout.yozopdf_layout_play, null);
            pdfPlayContainer = this.pdfPlayView.findViewById(R.id.yozopdf_play_container);
            titleBtnLL = this.pdfPlayView.findViewById(R.id.yozopdf_play_utils_isf_top_button_ll);
            // A pending marker means the fold hint has not been dismissed yet, so the mask may
            // still be shown.
            isFirstFold = FoldFirstStore.isFoldFirstPending(activity);
            masksView = pdfPlayView.findViewById(R.id.yozopdf_id_play_masksview);
            // Returning true consumes every touch, so nothing under the mask reacts while it is
            // up. A swipe dismisses the mask and stores the marker, so it stays dismissed in later
            // sessions. For example, a release 4 px across and 12 px down from the press dismisses
            // it; a release 4 px across and 6 px down does not.
            masksView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = x;
                            lastY = y;
                            break;
                        case MotionEvent.ACTION_UP://抬起且位移小于10，认为是点击，否则为滑动
                            if (Math.abs(y - lastY) > 10 || Math.abs(x - lastX) > 10) {
                                isFirstFold = false;
                                masksView.setVisibility(View.GONE);
                                FoldFirstStore.writeFoldFirstMarker(activity);
                            }
                            break;
                    }
                    return true;
                }
            });
            // The mask starts hidden unless this is the first fold and the layout is already in
            // fold form. changeLayout can show it later.
            if (!isFirstFold || !isFoldLayout()) {
                masksView.setVisibility(View.GONE);
            }
            masksHasKnownTv = pdfPlayView.findViewById(R.id.yozo_id_play_masks_has_known);
            masksHasKnownTv.setOnClickListener(view -> dismissMasks(view));

            // The gesture area feeds raw touches into the GestureDetector. The detector calls back
            // onDown, onSingleTapUp and onFling on this controller.
            gestureDetector = new GestureDetector(activity, this);
            foldGestureView = pdfPlayView.findViewById(R.id.yozopdf_id_play_gesture);
            foldGestureTv = pdfPlayView.findViewById(R.id.yozopdf_id_play_gesture_tv);
            foldGestureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // The gesture area sits below the middle guideline and is only used in the fold form,
            // so it starts hidden otherwise.
            if (!isFoldLayout()) {
                foldGestureView.setVisibility(View.GONE);
            }
            startEndMargin = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_start_end_margin);
            startEndMarginMulti = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_start_end_margin_multi);

        } else {
            this.pdfPlayView = (ViewGroup) View.inflate(activity, R.layout.yozopdf_pad_layout_play, null);
        }

        pdfPlayTitleView = pdfPlayView.findViewById(R.id.yozopdf_play_title);
        pdfPlayOutlineLayout = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container);
        pdfOutlineDevider = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container_divider);
        pdfPlayIsfMenu = new PdfPlayIsfMenu(activity, pdfPlayView, this);
        isfTrackView = pdfPlayView.findViewById(R.id.yozopdf_play_trackView);
        backIv = pdfPlayView.findViewById(R.id.yozopdf_play_utils_quit);
        isfIv = pdfPlayView.findViewById(R.id.yozopdf_play_utils_isf);
        screenIv = pdfPlayView.findViewById(R.id.yozopdf_play_utils_screen);
        thumbnailIb = pdfPlayView.findViewById(R.id.yozopdf_play_utils_thumbnail);

        isfTrackView.setEventListener(listener);

        emo.main.Utils.setNightModeView(activity, pdfPlayView, 0);
        pdfPlayView.findViewById(R.id.yozopdf_play_utils_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isfTrackView.getEventListener() != null) {
                    isfTrackView.getEventListener().onQuit();
                }
            }
        });
        // The menu is created earlier with only the root view and this controller, and receives
        // the track view here.
        pdfPlayIsfMenu.setIsfTrackView(isfTrackView);
        setTitleAnimEffect();
        setOutlineAnimEffect();
    }

    /**
     * Animates the snapshot from addFoldAnimPdfContentView down onto the real page. Scale runs
     * from 1 to the displayed size over the snapshot size, and translationY moves the snapshot up
     * to where the page sits. Example: a 2000 px snapshot at top 0 and a 1000 px page give scaleY
     * 0.5, offY 1000 and dy -500. The title, menu, page buttons and gesture area fade in over 250
     * ms after a 150 ms delay, so they finish at 400 ms together with the scale.
     */
    private void runEnterAnimation() {
        float pdfContentViewX = animPdfContentView.getX();
        float pdfContentViewY = animPdfContentView.getY();
        float pdfContentViewW = animPdfContentView.getWidth();
        float pdfContentViewH = animPdfContentView.getHeight();
        float showViewX = showingView.getDisplayedView().getX();
        float showViewY = showingView.getDisplayedView().getY();
        float showViewW = showingView.getDisplayedView().getWidth();
        float showViewH = showingView.getDisplayedView().getHeight();

        AnimatorSet animatorSet = new AnimatorSet();
        // The same cubic easing curve is used by both switch animations.
        animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(animPdfContentView, "scaleX", 1.0f, showViewW / pdfContentViewW);
        animator1.setDuration(400);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animPdfContentView, "scaleY", 1.0f, showViewH / pdfContentViewH);
        animator2.setDuration(400);
        float offY = (pdfContentViewH - showViewH) + animPdfContentView.getTop();
        float dy = -(offY * showViewH / pdfContentViewH);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(animPdfContentView, "translationY", animPdfContentView.getTranslationY(), dy);
        animator3.setDuration(400);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.isfMenuLayout, "alpha", 0.0f, 1.0f);
        animator4.setStartDelay(150);
        animator4.setDuration(250);

        ObjectAnimator animator41 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.prePageLayout, "alpha", 0.0f, 1.0f);
        animator41.setStartDelay(150);
        animator41.setDuration(250);
        ObjectAnimator animator42 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.nextPageLayout, "alpha", 0.0f, 1.0f);
        animator42.setStartDelay(150);
        animator42.setDuration(250);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(pdfPlayTitleView, "alpha", 0.0f, 1.0f);
        animator5.setStartDelay(150);
        animator5.setDuration(250);

        ObjectAnimator gestureAnimator = ObjectAnimator.ofFloat(foldGestureView, "alpha", 0.0f, 1.0f);
        gestureAnimator.setStartDelay(150);
        gestureAnimator.setDuration(250);

        // The strip fades in only if prepareEnterAnimation set its alpha to 0 while it was
        // visible, which happens when it was not showing before the switch. Otherwise it keeps its
        // current look.
        if (pdfPlayOutlineLayout.getAlpha() == 0.0f && pdfPlayOutlineLayout.getVisibility() == View.VISIBLE) {
           ObjectAnimator animator6 = ObjectAnimator.ofFloat(pdfPlayOutlineLayout, "alpha", 0.0f, 1.0f);
           animator6.setStartDelay(150);
           animator6.setDuration(250);
           animatorSet.play(animator3).with(animator1).with(animator2).with(animator4).with(animator41).with(animator42).with(animator5).with(gestureAnimator).with(animator6);
        }else {
            animatorSet.play(animator3).with(animator1).with(animator2).with(animator4).with(animator41).with(animator42).with(animator5).with(gestureAnimator);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Loger.d("onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Loger.d("onAnimationEnd");
                // The snapshot is removed only if it is still a child. The real page has been
                // INVISIBLE since prepareEnterAnimation and becomes visible now, in its place.
                if (pdfPlayView.indexOfChild(animPdfContentView) != -1) {
                    pdfPlayView.removeView(animPdfContentView);
                }
                showingView.getDisplayedView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }


    /**
     * Builds a fresh copy of the phone ISF menu and of both page buttons, matching the live ones.
     * The copy carries over the selected tool, the revoke alpha, and each button's enabled state
     * and alpha, so it can fade in as the full-screen look. Every copy starts at alpha 0. The
     * casts require the live menu to be a PDFPlayIsfMenuPhoneView.
     */
    private void addAnimIsfUtilsView() {
        animIsfMenuLayout = new PDFPlayIsfMenuPhoneView(activity);
        animIsfMenuLayout.initView(false);
        animIsfMenuLayout.selectButton(((PDFPlayIsfMenuPhoneView)pdfPlayIsfMenu.isfMenuLayout).getCurrentSelectBtnPos());
        animIsfMenuLayout.getRovokeBtn().setImageAlpha(((PDFPlayIsfMenuPhoneView)pdfPlayIsfMenu.isfMenuLayout).getRovokeBtn().getImageAlpha());
        // The menu copy is 69 dp tall, as wide as its content, and pinned to the parent start with
        // the resource margin.
        int M69 = Units.dpToPx(activity, 69f);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                M69);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        int isfMenuMarginStart = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start);
        layoutParams.leftMargin = isfMenuMarginStart;
        int bottomMargin;
        // With the thumbnail strip visible, the menu copy sits right on top of it with a small
        // negative dp margin. Otherwise it is pinned to the parent bottom with the resource
        // margin.
        if(pdfPlayOutlineLayout.getVisibility() == View.VISIBLE) {
            layoutParams.bottomToTop = R.id.yozopdf_play_outline_container;
            bottomMargin = Units.dpToPx(activity, -3.3000002f);
        }else {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            bottomMargin = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_bottom);
        }
        layoutParams.bottomMargin = bottomMargin;
        animIsfMenuLayout.setLayoutParams(layoutParams);
        // The default index is the end of the child list. The backwards loop settles on the
        // strip's index, so adding there puts the copy just before the strip, and the strip keeps
        // drawing above it. If the strip is not a child, the copy is appended.
        int indexOfChild = pdfPlayView.getChildCount();

        for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
            if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                indexOfChild = i;
            }
        }
        pdfPlayView.addView(animIsfMenuLayout, indexOfChild);
        animIsfMenuLayout.setAlpha(0);
        // Both page-button copies are square with one shared dimension. They are centred
        // vertically and inset by startEndMargin from their own edge.
        int prePageBtnWH = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_prenext_btn_wh);
        // 上一页工具按钮
        animPrePageLayout = (RelativeLayout) View.inflate(activity, R.layout.yozopdf_layout_play_previous_page, null);
        ViewGroup.LayoutParams prePageLayoutParams = new ConstraintLayout.LayoutParams(
                prePageBtnWH,
                prePageBtnWH);
        ((ConstraintLayout.LayoutParams) prePageLayoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) prePageLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) prePageLayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) prePageLayoutParams).leftMargin = startEndMargin;
        animPrePageLayout.setLayoutParams(prePageLayoutParams);
        int index2 = pdfPlayView.getChildCount();

        for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
            if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                index2 = i;
            }
        }
        pdfPlayView.addView(animPrePageLayout, index2);
        // Copies the live button's enabled state and alpha. A first-page button dimmed to alpha 30
        // therefore stays dimmed in the copy.
        animPrePageLayout.findViewById(R.id.yozopdf_play_previous_page_btn).setEnabled(pdfPlayIsfMenu.prePage.isEnabled());
        ((AppCompatImageButton) animPrePageLayout.findViewById(R.id.yozopdf_play_previous_page_btn)).setImageAlpha(pdfPlayIsfMenu.prePage.getImageAlpha());

        animPrePageLayout.setAlpha(0);

        //添加一个next page
        animNextPageLayout = (RelativeLayout) View.inflate(activity, R.layout.yozopdf_layout_play_next_page, null);
        ViewGroup.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(
                prePageBtnWH,
                prePageBtnWH);
        ((ConstraintLayout.LayoutParams) layoutParams2).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) layoutParams2).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) layoutParams2).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        ((ConstraintLayout.LayoutParams) layoutParams2).rightMargin = startEndMargin;

        animNextPageLayout.setLayoutParams(layoutParams2);
        int index3 = pdfPlayView.getChildCount();

        for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
            if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                index3 = i;
            }
        }
        pdfPlayView.addView(animNextPageLayout, index3);
        animNextPageLayout.findViewById(R.id.yozopdf_play_next_page_btn).setEnabled(pdfPlayIsfMenu.nextPage.isEnabled());
        ((AppCompatImageButton) animNextPageLayout.findViewById(R.id.yozopdf_play_next_page_btn)).setImageAlpha(pdfPlayIsfMenu.nextPage.getImageAlpha());
        animNextPageLayout.setAlpha(0);
    }

    /**
     * Creates the page snapshot for the animation back to full screen. The track view's cast
     * bitmap is drawn scaled into a raster the size of the displayed page, so a 500x700 bitmap on
     * a 1000x1400 page is stretched by 2 on both axes. The view takes the page height, is centred
     * horizontally and is inserted below the thumbnail strip. Any earlier snapshot still attached
     * is removed first, so at most one exists.
     */
    private void addAnimPdfContentView() {
        if (animPdfContentView != null) {
            if (pdfPlayView.indexOfChild(animPdfContentView) != -1) {
                pdfPlayView.removeView(animPdfContentView);
            }
        }
        int width = showingView.getDisplayedView().getWidth();
        int height = showingView.getDisplayedView().getHeight();
        animPdfContentView = new ImageView(activity);
        animPdfContentView.setBackgroundColor(0xccffff00);
        Bitmap castBitmap = isfTrackView.getCastBitmap();
        BufferedImage rasterImage = new BufferedImage(width, height, 1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, castBitmap.getWidth(), castBitmap.getHeight());
        Rect rect2 = new Rect(0, 0, width, height);
        rasterImage.getCanvas().drawBitmap(castBitmap, rect, rect2, paint);
        animPdfContentView.setImageBitmap(rasterImage.getBitmap());
        if (pdfPlayView.indexOfChild(animPdfContentView) == -1) {
            ViewGroup.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    height);
            ((ConstraintLayout.LayoutParams) layoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) layoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            animPdfContentView.setLayoutParams(layoutParams);
            int index2 = pdfPlayView.getChildCount();

            for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
                if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                    index2 = i;
                }
            }
            pdfPlayView.addView(animPdfContentView, index2);
        }
    }

    /**
     * Inflates a copy of the title bar and copies onto it the screen button's visibility and the
     * selected state of the screen, ISF and thumbnail buttons, so the copy matches the live title
     * when it fades in. It is pinned to the top at the play title height, inserted below the strip
     * and starts fully transparent.
     */
    private void addAnimTopUtilsView() {
        animPdfPlayTitleView = (RelativeLayout) View.inflate(activity, R.layout.yozopdf_layout_play_title, null);
        animPdfPlayTitleView.findViewById(R.id.yozopdf_play_utils_screen).setVisibility(screenIv.getVisibility());
        animPdfPlayTitleView.findViewById(R.id.yozopdf_play_utils_screen).setSelected(screenIv.isSelected());
        animPdfPlayTitleView.findViewById(R.id.yozopdf_play_utils_isf).setSelected(isfIv.isSelected());
        animPdfPlayTitleView.findViewById(R.id.yozopdf_play_utils_thumbnail).setSelected(thumbnailIb.isSelected());
        if (pdfPlayView.indexOfChild(animPdfPlayTitleView) == -1) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_title_height));
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            animPdfPlayTitleView.setLayoutParams(layoutParams);
            int indexOfChildWrap = pdfPlayView.getChildCount();

            for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
                if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                    indexOfChildWrap = i;
                }
            }
            pdfPlayView.addView(animPdfPlayTitleView, indexOfChildWrap);
            animPdfPlayTitleView.setAlpha(0);
        }
    }

    /**
     * Snapshot for the switch into fold form. Unlike addAnimPdfContentView, it copies the cast
     * bitmap at its own size and centres the view on both axes, so runEnterAnimation can shrink it
     * from full size onto the page. Any earlier snapshot is removed first.
     */
    private void addFoldAnimPdfContentView() {
        if (animPdfContentView != null) {
            if (pdfPlayView.indexOfChild(animPdfContentView) != -1) {
                pdfPlayView.removeView(animPdfContentView);
            }
        }

        animPdfContentView = new ImageView(activity);
        animPdfContentView.setBackgroundColor(0xccffff00);
        Bitmap castBitmap = isfTrackView.getCastBitmap();
        BufferedImage rasterImage = new BufferedImage(castBitmap.getWidth(), castBitmap.getHeight(), 1);
        rasterImage.getCanvas().drawBitmap(castBitmap, 0, 0, null);
        animPdfContentView.setImageBitmap(rasterImage.getBitmap());
        if (pdfPlayView.indexOfChild(animPdfContentView) == -1) {
            ViewGroup.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            ((ConstraintLayout.LayoutParams) layoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) layoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) layoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) layoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            animPdfContentView.setLayoutParams(layoutParams);
            int indexOfChild = pdfPlayView.getChildCount();

            for (int i = pdfPlayView.getChildCount() - 1; i >= 0; i--) {
                if (pdfPlayView.getChildAt(i) == pdfPlayOutlineLayout) {
                    indexOfChild = i;
                }
            }
            pdfPlayView.addView(animPdfContentView, indexOfChild);
        }
    }

    /**
     * Second step of the switch into fold form, posted 30 ms after the snapshot was added. It
     * applies the fold layout, rebinds the activity's menu click listener and, in fold form,
     * clicks the thumbnail title button if it is not selected, so the strip shows. Every element
     * that will fade in is then set to alpha 0. The real page becomes INVISIBLE, which keeps its
     * size measurable while the snapshot stands in for it.
     */
    private void prepareEnterAnimation() {
        changeLayout();
        ((PDFActivityNormal)activity).setIsfMenuClickListener();
        if (this.isFoldLayout() && !pdfPlayIsfMenu.titleThumbnial.isSelected()) {
            this.pdfPlayIsfMenu.titleThumbnial.performClick();
        }
        pdfPlayTitleView.setAlpha(0.0f);
        foldGestureView.setAlpha(0.0f);
        pdfPlayIsfMenu.isfMenuLayout.setAlpha(0.0f);
        pdfPlayIsfMenu.prePageLayout.setAlpha(0.0f);
        pdfPlayIsfMenu.nextPageLayout.setAlpha(0.0f);
        // A strip that was already visible before the switch keeps its alpha, so it does not
        // blink; runEnterAnimation only fades it when its alpha is 0.
        if(!isShowThumbnailBefore) {
            pdfPlayOutlineLayout.setAlpha(0.0f);
        }
        showingView.getDisplayedView().setVisibility(View.INVISIBLE);
        // runEnterAnimation reads sizes and positions from the new layout, so it runs after a 120
        // ms delay rather than at once.
        new Handler().postDelayed(() -> runEnterAnimation(), 120);
    }

    /**
     * Toggles the title and strip, then recomputes the title height. On API P and later outside
     * multi-window, the cutout's safe top inset is added: a 150 px title with an 80 px inset
     * becomes 230 px. Otherwise the base height is used as is. Phone titles sit in a
     * ConstraintLayout and pad titles in a RelativeLayout, hence the two casts that set the same
     * height.
     */
    private void clickShowOrHideTitleAndOutline() {
        this.showOrHideTitleAndOutline(!this.isShowPlayTitle, true);
        int statusTopMargin = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !activity
                .isInMultiWindowMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if(rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if(displayCutout != null) {
                    statusTopMargin += displayCutout.getSafeInsetTop();
                }
            }
        }
        ViewGroup.MarginLayoutParams titleViewLayoutParams;
        if(isPhone()) {
            titleViewLayoutParams = (ConstraintLayout.LayoutParams) this.pdfPlayTitleView.getLayoutParams();
            titleViewLayoutParams.height = (int) ((this.isPhone() ? phoneTitleH : padTitleH) + statusTopMargin);
        }else {
            titleViewLayoutParams = (RelativeLayout.LayoutParams) this.pdfPlayTitleView.getLayoutParams();
            titleViewLayoutParams.height = (int) ((this.isPhone() ? phoneTitleH : padTitleH) + statusTopMargin);
        }
        this.pdfPlayTitleView.setLayoutParams(titleViewLayoutParams);
    }

    //==============================================================================================
    // phone
    private void dismissMasks(View view) {
        // Same effect as a swipe on the mask: it hides the mask and stores the marker, so later
        // sessions do not show it again.
        isFirstFold = false;
        masksView.setVisibility(View.GONE);
        FoldFirstStore.writeFoldFirstMarker(activity);
    }

    /**
     * The divider is hidden when a strip animation starts with orientation 5 and shown when one
     * ends with orientation 4. It therefore stays out of view while the strip moves in those
     * cases. The strip loads animation set 1.
     */
    private void setOutlineAnimEffect() {
        outlineAnimControl = new AnimationSwitcher(pdfPlayOutlineLayout, new AnimationStateListener(){
            @Override
            public void onAnimationStart(Animation animationController, View targetView, int orientation) {
                if (orientation == 5) {

                    pdfOutlineDevider.setVisibility(View.GONE);
                }
                android.util.Log.d("动效调试", "onAnimationStart()-----outlineAnimControl");

            }

            @Override
            public void onAnimationEnd(Animation animationController, View targetView, int orientation) {
                if (orientation == 4) {

                    pdfOutlineDevider.setVisibility(View.VISIBLE);
                }
                android.util.Log.d("动效调试", "onAnimationEnd()-----outlineAnimControl");
            }
        });
        outlineAnimControl.loadAnimations(1);
    }

    /**
     * Handles a confirmed tap from the reader. On page type 0, a pageIndex of -1 or 1 steps back
     * or forward at once. Otherwise bands are set at 3/20 and 17/20 of the width, 162 and 918 px
     * on a 1080 px screen in integer math. Outside ISF mode on page type 0, a tap at x 100 goes
     * back and one at x 950 goes forward; edge taps on other page types do nothing. A middle-band
     * tap, or any tap in ISF mode, toggles title and strip. The tap is always consumed.
     */
    public boolean onPGReaderViewSingleTapConfirmed(MotionEvent e, int pageIndex, int pageTpye) {
        if (pageTpye == 0 && pageIndex != 0) {
            if (pageIndex == -1) {
                showingView.moveToPrevious();
                return true;
            }
            if (pageIndex == 1) {
                showingView.moveToNext();
                return true;
            }
        }
        // The width comes from the default display, so the bands follow the whole screen rather
        // than the reader view.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int x = (int) e.getX();
        boolean notHasMenuAndNotOnGesture = !(x > screenWidth * 3 / 20 && x < ((screenWidth * 17) / 20)) && !pdfPlayIsfMenu.isEnterIsf;
        if (notHasMenuAndNotOnGesture) {
            if (pageTpye == 0) {
                if (x < screenWidth * 3 / 20) {
                    showingView.moveToPrevious();
                } else if (x > (screenWidth * 17) / 20) {
                    showingView.moveToNext();
                }
            }
        }else {
            clickShowOrHideTitleAndOutline();
        }
        return true;
    }

    /**
     * Index of the page in the reader, or 0 before initShowingView has created it.
     */
    protected int getCurrentPage() {
        if (showingView != null) {
            return showingView.getDisplayedViewIndex();
        }
        return 0;
    }

    /**
     * The fold form applies only when all four hold: the system fold flag is set, the app is not
     * in multi-window, the device counts as phone, and the orientation is anything but portrait.
     */
    protected boolean isFoldLayout() {
        return SystemConfig.IS_FOLD_STATUS && !UiUtil.isInMultiWindow(activity)
                && isPhone()
                && (activity.getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Only device type 2 counts as phone; every other type takes the pad layout and behaviour.
     */
    protected boolean isPhone() {

        return 2 == DeviceInfo.getCurrentDeviceType();
    }
    //==============================================================================================

    //==============================================================================================
    // common


    private void setPageChangedCallBack() {
        // Keeps the page buttons, revoke button and thumbnail strip in step with the reader. At a
        // document edge, onEnd or onStart disables one button, dims it to alpha 30 of 255 and
        // shows a tip. It also re-enables the opposite button at full alpha, since standing at one
        // edge means the other direction is open. pageChanged selects and scrolls to the same
        // index in the strip when it has an adapter.
        showingView.setPageChangedCallBack(new ReaderView.PageChangedCallBack() {
            @Override
            public void modifyStateChange(boolean isModify) {
                pdfPlayIsfMenu.updateRevokeBtnIcon(isModify);
                android.util.Log.i(TAG, "PageChangedCallBack--- modifyStateChange");
            }

            @Override
            public void onEnd(boolean isEnd) {
                android.util.Log.i(TAG, "PageChangedCallBack--- onEnd");
                pdfPlayIsfMenu.nextPage.setEnabled(!isEnd);
                if (isEnd) {
                    showStartEndTips(R.string.yozo_play_last_tip);
                    pdfPlayIsfMenu.nextPage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.nextPage.setImageAlpha(255);
                }
                pdfPlayIsfMenu.prePage.setImageAlpha(255);
                pdfPlayIsfMenu.prePage.setEnabled(true);
            }

            @Override
            public void onStart(boolean isStart) {
                android.util.Log.i(TAG, "PageChangedCallBack--- onStart");
                pdfPlayIsfMenu.prePage.setEnabled(!isStart);
                if (isStart) {
                    showStartEndTips(R.string.yozo_play_first_tip);
                    pdfPlayIsfMenu.prePage.setImageAlpha(30);
                } else {
                    pdfPlayIsfMenu.prePage.setImageAlpha(255);
                }
                pdfPlayIsfMenu.nextPage.setEnabled(true);
                pdfPlayIsfMenu.nextPage.setImageAlpha(255);
            }

            @Override
            public void pageChanged(int index) {
                android.util.Log.i(TAG, "PageChangedCallBack--- pageChanged");
                if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
                    ((PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter()).setCurrentSelect(index);
                    pdfPlayOutlineLayout.scrollToPosition(index);
                }
            }
        });
    }


    /**
     * The title switcher has no state listener and loads animation set 0.
     */
    private void setTitleAnimEffect() {
        titleAnimControl = new AnimationSwitcher(pdfPlayTitleView, null);
        titleAnimControl.loadAnimations(0);
    }

    /**
     * Sets the spacing of the phone title buttons. In multi-window spacing, the back button gets
     * startEndMarginMulti as start padding and the button row its own end margin. Otherwise the
     * start is startEndMargin and the row's end margin equals the gap between buttons. The casts
     * require titleBtnLL inside a RelativeLayout and the ISF and screen buttons inside a
     * LinearLayout. initShowingView must already have set the strip's adapter, which is refreshed
     * here.
     */
    public void adjustTitleBtnsLLParamsForPhone(int defaultMultiWindowMode, boolean multiWindowModeNeedMarginStartEnd) {
        mMultiWindowMode = defaultMultiWindowMode;
        ViewGroup.MarginLayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) titleBtnLL.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsIsf = (LinearLayout.LayoutParams) isfIv.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsScreen = (LinearLayout.LayoutParams) screenIv.getLayoutParams();
        int start = startEndMargin;
        int spaceSize;
        int end;
        if(multiWindowModeNeedMarginStartEnd) {
            start = startEndMarginMulti;
            spaceSize =  (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_top_btn_space_multi);
            end =  (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_top_btn_end_margin_multi);
        } else {
            spaceSize = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_top_btn_space);
            end = spaceSize;
        }
        layoutParamsIsf.setMarginEnd(spaceSize);
        layoutParamsScreen.setMarginEnd(spaceSize);
        layoutParamsTop.setMarginEnd(end);
        backIv.setPadding(start, backIv.getPaddingTop(),backIv.getPaddingRight(), backIv.getPaddingBottom());
        isfIv.setLayoutParams(layoutParamsIsf);
        screenIv.setLayoutParams(layoutParamsScreen);
        titleBtnLL.setLayoutParams(layoutParamsTop);
        pdfPlayOutlineLayout.getAdapter().notifyDataSetChanged();
        pdfPlayIsfMenu.setIsfMenuParamsForPhone(true);
    }

    /**
     * Sizes the track view. On pad in ISF mode it covers exactly the displayed page: reader at
     * left 0 with the page at left 140 inside it gives leftMargin 140, and the same sum gives
     * topMargin. On pad outside ISF mode it fills the parent. Phones go to
     * adjustTrackViewParamsPhone. Returns early when the track view or the menu is missing.
     */
    public void adjustTrackViewParams() {
        if (this.isfTrackView == null || this.pdfPlayIsfMenu == null) {
            return;
        }
        if(this.pdfPlayIsfMenu.isEnterIsf) {
            if(!this.isPhone()) {
                RelativeLayout.LayoutParams trackViewLayoutParams = (RelativeLayout.LayoutParams) this.isfTrackView.getLayoutParams();

                trackViewLayoutParams.width = this.showingView.getDisplayedView().getWidth();
                trackViewLayoutParams.height = this.showingView.getDisplayedView().getHeight();
                trackViewLayoutParams.leftMargin = this.showingView.getLeft() + this.showingView.getDisplayedView().getLeft();
                trackViewLayoutParams.topMargin = this.showingView.getTop() + this.showingView.getDisplayedView().getTop();
                this.isfTrackView.setLayoutParams(trackViewLayoutParams);
                return;
            }
        }else {
            if(!this.isPhone()) {
                this.isfTrackView.setLayoutParams(new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                return;
            }
        }
        this.adjustTrackViewParamsPhone();
    }

    /**
     * In ISF mode the track view takes the displayed page's size; otherwise it matches the parent.
     * In fold form it is held between the parent top and the middle guideline, and outside ISF
     * mode its height becomes 0, which in ConstraintLayout fills the space between those anchors.
     * A value of -1 clears a constraint, so each branch unsets the bottom anchor the other branch
     * uses.
     */
    public void adjustTrackViewParamsPhone() {
        ConstraintLayout.LayoutParams trackViewLayoutParams = (ConstraintLayout.LayoutParams) this.isfTrackView.getLayoutParams();
        if(this.pdfPlayIsfMenu.isEnterIsf) {
            trackViewLayoutParams.width = this.showingView.getDisplayedView().getWidth();
            trackViewLayoutParams.height = this.showingView.getDisplayedView().getHeight();
        }else {
            trackViewLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            trackViewLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        if(this.isFoldLayout()) {
            if(!pdfPlayIsfMenu.isEnterIsf) {
                trackViewLayoutParams.height = 0;
            }
            trackViewLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.bottomToBottom = -1;
            trackViewLayoutParams.bottomToTop = R.id.ver_middle_guideline;
        } else {
            trackViewLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            trackViewLayoutParams.bottomToTop = -1;
        }
        this.isfTrackView.setLayoutParams(trackViewLayoutParams);

    }

    /**
     * Applies the phone fold or full-screen layout without animation and expects the phone-only
     * views found in the constructor. In fold form the mask shows on first fold, the gesture area
     * fills the space below the guideline and the page container the space above. Title and page
     * buttons are anchored below the guideline. In full-screen form the mask and gesture area
     * hide, the container fills the parent, and title and buttons go back to the parent top.
     */
    public void changeLayout() {
        AppCompatImageButton lastSelectBtn = null;
        if (pdfPlayIsfMenu.isfMenuLayout != null) {
            lastSelectBtn = ((PDFPlayIsfMenuPhoneView) pdfPlayIsfMenu.isfMenuLayout).getCurrentSelectBtn();
        }
        // foldStatus is only logged here; the form is chosen by isFoldLayout.
        Log.d("悬停：changeLayout()", "foldStatus="+foldStatus);
        if(isFoldLayout()) {
            if(isFirstFold) {
                masksView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams foldLayoutParams = foldGestureView.getLayoutParams();
            ((ConstraintLayout.LayoutParams) foldLayoutParams).height = 0;
            ((ConstraintLayout.LayoutParams) foldLayoutParams).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) foldLayoutParams).endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) foldLayoutParams).topToBottom = R.id.ver_middle_guideline;
            ((ConstraintLayout.LayoutParams) foldLayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            foldGestureView.setLayoutParams(foldLayoutParams);
            foldGestureView.setVisibility(View.VISIBLE);
            foldGestureTv.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams playContainerLayoutParams = pdfPlayContainer.getLayoutParams();
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).height = 0;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).bottomToBottom = -1;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).bottomToTop = R.id.ver_middle_guideline;
            pdfPlayContainer.setLayoutParams(playContainerLayoutParams);
            // The track view is re-laid right after the container, because its anchors follow the
            // same guideline choice.
            adjustTrackViewParamsPhone();
            ViewGroup.LayoutParams titleLayoutParams = pdfPlayTitleView.getLayoutParams();
            ((ConstraintLayout.LayoutParams) titleLayoutParams).topToTop = -1;
            ((ConstraintLayout.LayoutParams) titleLayoutParams).topToBottom = R.id.ver_middle_guideline;
            pdfPlayTitleView.setLayoutParams(titleLayoutParams);
            ViewGroup.LayoutParams prePageLayoutParams = pdfPlayIsfMenu.prePageLayout.getLayoutParams();
            ((ConstraintLayout.LayoutParams) prePageLayoutParams).topToTop = -1;
            ((ConstraintLayout.LayoutParams) prePageLayoutParams).topToBottom = R.id.ver_middle_guideline;
            pdfPlayIsfMenu.prePageLayout.setLayoutParams(prePageLayoutParams);
            ViewGroup.LayoutParams nextPageLayoutParams = pdfPlayIsfMenu.nextPageLayout.getLayoutParams();
            ((ConstraintLayout.LayoutParams) nextPageLayoutParams).topToTop = -1;
            ((ConstraintLayout.LayoutParams) nextPageLayoutParams).topToBottom = R.id.ver_middle_guideline;
            pdfPlayIsfMenu.nextPageLayout.setLayoutParams(nextPageLayoutParams);
            pdfPlayIsfMenu.addIsfUtilsView(true);
        } else {
            masksView.setVisibility(View.GONE);
            foldGestureView.setVisibility(View.GONE);

            ViewGroup.LayoutParams playContainerLayoutParams = pdfPlayContainer.getLayoutParams();
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) playContainerLayoutParams).bottomToTop = -1;
            pdfPlayContainer.setLayoutParams(playContainerLayoutParams);
            adjustTrackViewParamsPhone();
            ViewGroup.LayoutParams titleLayoutParams = pdfPlayTitleView.getLayoutParams();
            ((ConstraintLayout.LayoutParams) titleLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) titleLayoutParams).topToBottom = -1;
            pdfPlayTitleView.setLayoutParams(titleLayoutParams);
            ViewGroup.LayoutParams prePageLayoutParams = pdfPlayIsfMenu.prePageLayout.getLayoutParams();
            ((ConstraintLayout.LayoutParams) prePageLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) prePageLayoutParams).topToBottom = -1;
            pdfPlayIsfMenu.prePageLayout.setLayoutParams(prePageLayoutParams);
            ViewGroup.LayoutParams nextPageLayoutParams = pdfPlayIsfMenu.nextPageLayout.getLayoutParams();
            ((ConstraintLayout.LayoutParams) nextPageLayoutParams).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            ((ConstraintLayout.LayoutParams) nextPageLayoutParams).topToBottom = -1;
            pdfPlayIsfMenu.nextPageLayout.setLayoutParams(nextPageLayoutParams);
            pdfPlayIsfMenu.addIsfUtilsView(false);
        }
        pdfPlayView.invalidate();
        // Menu visibility follows the ISF title button's selected state. The tool recorded before
        // addIsfUtilsView ran is selected again when there was one.
        if (isfIv.isSelected()) {
            pdfPlayIsfMenu.isfMenuLayout.setVisibility(View.VISIBLE);
            ((PDFPlayIsfMenuPhoneView) pdfPlayIsfMenu.isfMenuLayout).showMarkTool();
            if(lastSelectBtn != null) {
                ((PDFPlayIsfMenuPhoneView) pdfPlayIsfMenu.isfMenuLayout).selectButton(lastSelectBtn);
            }
        } else {
            pdfPlayIsfMenu.isfMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without animation it applies the layout, rebinds the menu click listener and, in fold form,
     * makes sure the thumbnail button is selected. Animating into fold form, it hides the menu,
     * adds a full-size snapshot and saves whether the strip was visible, then calls
     * prepareEnterAnimation 30 ms later. Animating back to full screen, it adds copies of page and
     * title, plus menu and buttons when ISF is on, and animates them before the real layout
     * changes.
     */
    public void changeLayout(boolean withAnimation) {
        if (!withAnimation) {
            changeLayout();
            ((PDFActivityNormal)activity).setIsfMenuClickListener();
            if (this.isFoldLayout() && !pdfPlayIsfMenu.titleThumbnial.isSelected()) {
                this.pdfPlayIsfMenu.titleThumbnial.performClick();
            }
        } else if (isFoldLayout()) {
            //折叠状态显示淡入淡出动画
            this.pdfPlayIsfMenu.isfMenuLayout.setVisibility(View.INVISIBLE);
            this.addFoldAnimPdfContentView();
            this.isShowThumbnailBefore = this.pdfPlayOutlineLayout.getVisibility() == View.VISIBLE;
            Handler handler = new Handler();
            handler.postDelayed(() -> prepareEnterAnimation(), 30);
        } else {
            //展开状态显示缩放动画
            addAnimPdfContentView();
            addAnimTopUtilsView();
            if (isfIv.isSelected()) {
                addAnimIsfUtilsView();
            }
            // The page snapshot grows to twice the displayed size, so scale runs from 1 to 2.
            // translationY moves it by offY * H / 2H, which is H / 2: 500 px for a 1000 px page.
            // Live title, gesture area and, with ISF, menu and buttons fade out over 250 ms. Their
            // copies fade in over 250 ms after 150 ms, so the swap ends with the 400 ms scale.
            float pdfContentViewX = showingView.getDisplayedView().getX();
            float pdfContentViewY = showingView.getDisplayedView().getY();
            float pdfContentViewW = showingView.getDisplayedView().getWidth();
            float pdfContentViewH = showingView.getDisplayedView().getHeight();

            float showViewW = pdfContentViewW * 2;
            float showViewH = pdfContentViewH * 2;
            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(animPdfContentView, "scaleX", 1.0f, showViewW / pdfContentViewW);
            animator1.setDuration(400);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(animPdfContentView, "scaleY", 1.0f, showViewH / pdfContentViewH);
            animator2.setDuration(400);
            float offY = (showViewH - pdfContentViewH);
            float dy = offY * pdfContentViewH / showViewH;
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(animPdfContentView, "translationY", animPdfContentView.getTranslationY(), dy);
            animator3.setDuration(400);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(pdfPlayTitleView, "alpha", 1.0f, 0.0f);
            animator4.setDuration(250);

            ObjectAnimator gestureAnimator1 = ObjectAnimator.ofFloat(foldGestureView, "alpha", 1.0f, 0.0f);
            gestureAnimator1.setDuration(250);
            ObjectAnimator  animator6 = ObjectAnimator.ofFloat(animPdfPlayTitleView, "alpha", 0.0f, 1.0f);
            animator6.setStartDelay(150);
            animator6.setDuration(250);

            // The menu and button fades run only when ISF is selected and a menu copy exists from
            // addAnimIsfUtilsView.
            if (isfIv.isSelected() && animIsfMenuLayout != null) {

                ObjectAnimator animator41 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.isfMenuLayout, "alpha", 1.0f, 0.0f);
                animator41.setDuration(250);
                ObjectAnimator animator42 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.prePageLayout, "alpha", 1.0f, 0.0f);
                animator42.setDuration(250);
                ObjectAnimator animator43 = ObjectAnimator.ofFloat(pdfPlayIsfMenu.nextPageLayout, "alpha", 1.0f, 0.0f);
                animator43.setDuration(250);

                ObjectAnimator animator5 = ObjectAnimator.ofFloat(animIsfMenuLayout, "alpha", 0.0f, 1.0f);
                animator5.setStartDelay(150);
                animator5.setDuration(250);
                ObjectAnimator animator51 = ObjectAnimator.ofFloat(animPrePageLayout, "alpha", 0.0f, 1.0f);
                animator51.setStartDelay(150);
                animator51.setDuration(250);
                ObjectAnimator animator52 = ObjectAnimator.ofFloat(animNextPageLayout, "alpha", 0.0f, 1.0f);
                animator52.setStartDelay(150);
                animator52.setDuration(250);

                animatorSet.play(animator3).with(animator1).with(animator2).with(animator4).with(gestureAnimator1).with(animator6)
                        .with(animator41).with(animator42).with(animator43).with(animator5).with(animator51).with(animator52);
            } else {
                animatorSet.play(animator3).with(animator1).with(animator2).with(animator4).with(gestureAnimator1).with(animator6);
            }
            animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Loger.d("onAnimationUpdate");
                }
            });
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Loger.d("onAnimationStart");
                }

                // Removes every temporary copy still attached. The menu and page-button copies are
                // checked only once a menu copy has been created.
                private void removeAnimViews() {
                    if (pdfPlayView.indexOfChild(animPdfContentView) != -1) {
                        pdfPlayView.removeView(animPdfContentView);
                    }
                    if (pdfPlayView.indexOfChild(animPdfPlayTitleView) != -1) {
                        pdfPlayView.removeView(animPdfPlayTitleView);
                    }
                    if(animIsfMenuLayout != null) {
                        if (pdfPlayView.indexOfChild(animIsfMenuLayout) != -1) {
                            pdfPlayView.removeView(animIsfMenuLayout);
                        }
                        if (pdfPlayView.indexOfChild(animPrePageLayout) != -1) {
                            pdfPlayView.removeView(animPrePageLayout);
                        }
                        if (pdfPlayView.indexOfChild(animNextPageLayout) != -1) {
                            pdfPlayView.removeView(animNextPageLayout);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Loger.d("onAnimationEnd");
                    pdfPlayTitleView.setAlpha(1.0f);
                    foldGestureView.setAlpha(1.0f);
                    pdfPlayIsfMenu.prePageLayout.setAlpha(1.0f);
                    pdfPlayIsfMenu.nextPageLayout.setAlpha(1.0f);
                    changeLayout();
                    ((PDFActivityNormal)activity).setIsfMenuClickListener();
                    Handler handler = new Handler();
                    handler.postDelayed(() -> removeAnimViews(), 120);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    public AnimationSwitcher getOutlineAnimControl() {
        return outlineAnimControl;
    }

    //==============================================================================================
    // playadapter

    public void initShowingView(PdfiumCore core, PdfDocument document, int mDocumentAllPages, int startPage, String mainDocPath) {
        // The reader shares the track view's listener. onMoveToChild reports a page to the
        // listener only for indexes 0 to mDocumentAllPages - 1 and then lets the base class move.
        // If a page is then displayed, it sends the page bitmap and size to the track view and
        // sets the revoke button from that page's InkPageManager state.
        showingView = new YozoReaderView(activity, isfTrackView.getEventListener(), isfTrackView) {

            @Override
            protected void onTapMainDocArea() {
            }

            @Override
            protected void onMoveToChild(int i, int offset) {
                if (i >= 0 && i < mDocumentAllPages) {
                    if (isfTrackView.getEventListener() != null) {
                        isfTrackView.getEventListener().onPagePlaying(i);
                    }
                }
                super.onMoveToChild(i, offset);
                if (getDisplayedView() != null) {
                    isfTrackView.showPage(i, ((PageView) getDisplayedView()).getPDFPageBitmap(), getDisplayedView().getWidth(), getDisplayedView().getHeight());

                    isfTrackView.notifyPagePlaying(i);
                    pdfPlayIsfMenu.updateRevokeBtnIcon(InkPageManager.getPage(i).canRevoke());
                }
            }

            @Override
            protected void onDocMotion() {

            }

        };
        ((YozoReaderView) showingView).setAdapter(new YozoPageAdapter(activity, core, document, mDocumentAllPages));
        // Negative start pages are clamped, so -3 opens page 0; the strip's selection and scroll
        // below use the same clamp. The page callbacks are installed after the start index is set.
        showingView.setDisplayedViewIndex(Math.max(startPage, 0));
        setPageChangedCallBack();
        ((YozoPageAdapter) showingView.getAdapter()).setPageChangedListener(new YozoPageAdapter.pageChangedListener() {
            @Override
            public void onPageChanged(int index) {
                // The adapter can report a page that is not on screen; only the page currently
                // displayed is sent to the track view.
                if (index == showingView.getDisplayedViewIndex() && showingView.getDisplayedView() != null) {
                    isfTrackView.showPage(index, ((PageView) showingView.getDisplayedView()).getPDFPageBitmap(), ((PageView) showingView.getDisplayedView()).getWidth(), ((PageView) showingView.getDisplayedView()).getHeight());
                    isfTrackView.notifyPagePlaying(index);
                    pdfPlayIsfMenu.updateRevokeBtnIcon(InkPageManager.getPage(index).canRevoke());
                }
            }
        });
        // The strip is a horizontal list whose item clicks come back to onItemClick.
        PDFPlayThumbnailAdapter adapter = new PDFPlayThumbnailAdapter(activity, core, document);
        adapter.setClickEvent(PdfPlayController.this);
        pdfPlayOutlineLayout.setAdapter(adapter);
        pdfPlayOutlineLayout.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter.setCurrentSelect(Math.max(startPage, 0));
        pdfPlayOutlineLayout.scrollToPosition(Math.max(startPage, 0));
        // The strip starts hidden outside the fold form, and the divider always starts hidden.
        if(!isFoldLayout()) {
            pdfPlayOutlineLayout.setVisibility(View.GONE);
        }
        pdfOutlineDevider.setVisibility(View.GONE);
    }

    /**
     * Hook that lets a subclass turn off switcher animations. Here it always allows them, though
     * phones never animate anyway.
     */
    protected boolean isVisibleWithAnim() {
        return true;
    }

    /**
     * Returning true lets the GestureDetector receive the rest of the gesture, which single taps
     * and flings depend on.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Loger.d("onDown");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap in the fold gesture area toggles title and strip, the same as a middle-band tap on the
     * page.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Loger.d("onSingleTapUp");
        clickShowOrHideTitleAndOutline();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Loger.d("onScroll");
        // Scrolls in the gesture area are not consumed.
        return false;
    }

    /**
     * A fling turns the page only if it moves less than 100 px vertically and more than 50 px
     * sideways. From x 300 to 400 goes back; from 400 to 300 goes forward. A qualifying fling
     * returns true even when there is no reader, and any other fling returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int x = (int) e1.getX();
        int x1 = (int) e2.getX();
        int y = (int) e1.getY();
        int y1 = (int) e2.getY();
        Loger.d("x="+x+ ", x1="+x1+ ", y="+y+ ", y1="+y1);
        if (Math.abs(y1-y) < 100) {
            if (x1 - x >50) {
                if(showingView != null) {
                    showingView.moveToPrevious();
                }
                return true;
            }
            else if (x-x1 >50) {
                if(showingView != null) {
                    showingView.moveToNext();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The reader jumps only when the tapped thumbnail differs from the current page; the strip
     * selection is set either way.
     */
    @Override
    public void onItemClick(int pos) {
        if(showingView != null) {
            if (showingView.getDisplayedViewIndex() != pos) {
                showingView.setDisplayedViewIndex(pos);
            }
        }
        if (pdfPlayOutlineLayout != null && pdfPlayOutlineLayout.getAdapter() != null) {
            ((PDFPlayThumbnailAdapter) pdfPlayOutlineLayout.getAdapter()).setCurrentSelect(pos);
        }
    }

    /**
     * Records the new title state and shows or hides the fold hint text with it. Only non-phone
     * devices animate. When showing, the strip follows the thumbnail title button: it shows if the
     * button is selected and hides if visible otherwise. When hiding, a visible strip hides too.
     * With isSwitchIsfMode set, the menu's setIsfMenuVisible is also called with -1.
     */
    public void showOrHideTitleAndOutline(boolean isShow, boolean isSwitchIsfMode) {
        boolean isAnim;
        if (isShow) {
            this.isShowPlayTitle = true;
            if (this.foldGestureTv != null) {
                this.foldGestureTv.setVisibility(View.VISIBLE);
            }
            this.titleAnimControl.setAnimatedVisibility(View.VISIBLE, !this.isPhone() && isVisibleWithAnim());
            if (pdfPlayIsfMenu.titleThumbnial.isSelected()) {
                this.outlineAnimControl.setAnimatedVisibility(View.VISIBLE, !this.isPhone() && isVisibleWithAnim());
            } else if (this.pdfPlayOutlineLayout.getVisibility() == View.VISIBLE) {
                isAnim = !this.isPhone() && isVisibleWithAnim();
                this.outlineAnimControl.setAnimatedVisibility(View.GONE, isAnim);
            }
        } else {
            this.isShowPlayTitle = false;
            if (this.foldGestureTv != null) {
                this.foldGestureTv.setVisibility(View.GONE);
            }
            this.titleAnimControl.setAnimatedVisibility(View.GONE, !this.isPhone() && isVisibleWithAnim());
            if (this.pdfPlayOutlineLayout.getVisibility() == View.VISIBLE) {
                isAnim = !this.isPhone() && isVisibleWithAnim();
                this.outlineAnimControl.setAnimatedVisibility(View.GONE, isAnim);
            }
        }
        if (isSwitchIsfMode) {
            this.pdfPlayIsfMenu.setIsfMenuVisible(-1);
        }

    }

    public boolean isShowPlayTitle() {
        return isShowPlayTitle;
    }

    /**
     * foldStatus is stored for logging only; changeLayout decides the form through isFoldLayout.
     */
    public void setFoldStatus(int foldStatus, boolean isAnim) {
        this.foldStatus = foldStatus;
        this.changeLayout(isAnim);
    }

    public void showStartEndTips(int resId) {
        ToastUtil2.show(resId);
    }

    public int getmMultiWindowMode() {
        return mMultiWindowMode;
    }
}
