package com.syrotro.pdf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.PageView;
import com.syrotro.pdf.pageturnview.YozoPageAdapter;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.ZoomModel;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfform.bean.PdfForm;
import com.syrotro.pdfium.PdfContants;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.UiUtil;
import com.syrotro.vivo.pdf.R;
import com.syrotro.pdf.InkPageManager;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    public static int MODE_PARENT;

    protected BottomToolbar bottomToolbar;

    private BottomToolbar isfBottomToolbar;


    private IsfTrackView isfTrackView;


    private PDFActivityNormal.PdfPlayIsfMenu pdfPlayIsfMenu;

    private ImageView mSaveImage;

    private LinearLayout mTitleBar;


    private final PDFHandler mHandler = new PDFHandler();

    private PdfDocumentView documentView;
    private LinearLayout documentLayout;

    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;

    private String mFileName;

    private int mDocumentAllPages = 0;

    private boolean mIsLandscape = false;
    /**
     * Index 4 is the slot that updateSignParam maps to black.
     */
    private int mPenColorIndex = 4;
    private int mPenCustomColor;
    private float[] PEN_SIZE_MAP = {
            2.25f,
            3.0f,
            4.5f,
            9.0f,
            13.5f,
            18.0f};
    /**
     * The default line width is 3.0f.
     */
    private float mSignLineWidth = PEN_SIZE_MAP[1];

    private int pageToGoTo = 0;
    private int pageFocus = -1;
    private boolean searchState = false;
    private boolean searchPaintState = false;

    private RelativeLayout pdfPlayView = null;
    private RelativeLayout pdfPlayTitleView = null;
    private RecyclerView pdfPlayOutlineLayout;
    private View pdfOutlineDevider;
    private AppCompatImageView screenIv;
    private YozoReaderView showingView = null;
    private boolean isPdfPlaying = false;

    private boolean beforePlay_IsLockOrientation = false;
    /**
     * 1 equals Configuration.ORIENTATION_PORTRAIT, so a return before any play defaults to
     * portrait.
     */
    private int beforePlay_ScreenOrientation = 1;
    private boolean beforePlay_IsSoftLockOrientation = false;
    private int safeInsetTop = 0;

    public int stateType = PDFActivityNormal.MODE_PARENT;


    private ValueAnimator titleScrollAnimator;
    private Display mDisplay;


    /**
     * Toggles between the scrolling document view and play mode, with isPdfPlaying choosing the
     * direction. Each switch disposes the outgoing view and builds a new one, so only one of
     * documentView and showingView is live at a time.
     */
    private void switchPdfView() {
        if (isPdfPlaying) {
            this.hidePresentation(mDisplay);

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(lp);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // With system rotation lock on, return to portrait unless play began locked, in which
            // case return to the saved orientation. With it off, pin the saved orientation only if
            // the toolbar soft lock was checked; otherwise follow the user.
            if (UiUtil.isLockScreenOrientation(this)) {
                if (!beforePlay_IsLockOrientation) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (!beforePlay_IsLockOrientation && beforePlay_IsSoftLockOrientation) {
                    this.setRequestedOrientation(beforePlay_ScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            showAllBars(true, false);

            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            lparams.topMargin = mTitleBar.getHeight();
            documentLayout.setLayoutParams(lparams);

            documentLayout.removeAllViews();
            if (showingView != null) {
                showingView.dispose();
                showingView = null;
            }

            ZoomModel curZoomModel = new ZoomModel();
            if (mIsLandscape) {
                curZoomModel.setZoomValue_Max(3.0f);
            }
            PdfFormHelper.SimpleFormFieldListener listener = new PdfFormHelper.SimpleFormFieldListener() {

                @Override
                public void onFormFieldActived(PdfForm form) {
                    gotoPdfFormMode();
                }

                @Override
                public void onFormFieldValueChanged(PdfContants.FormFieldType type) {
                    setViewEnable(mSaveImage, true);
                }

                @Override
                public void onFormFieldRemoved(int pageIndex) {
                }
            };
            documentView = new PdfDocumentView(this.getActivity(), this, curZoomModel, pdfiumCore, pdfDocument, listener);
            documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            documentLayout.addView(documentView);
            isfTrackView = this.findViewById(R.id.yozopdf_application_frame_trackView);
            isfTrackView.setVisibility(View.VISIBLE);
            documentView.setIsfTrackView(isfTrackView);
            documentView.goToPage(pageToGoTo, 0, 0);
            documentView.setSearchState(searchState);
            documentView.setSearchState(searchPaintState);
            documentView.setFocusPageIndex(pageFocus, false);
            documentView.showDocument();
            isfTrackView.c(false);
            isPdfPlaying = false;


            stateType = MODE_PARENT;
        } else {
            // These three values are captured before anything changes, because the return branch
            // uses them to restore the pre-play orientation.
            beforePlay_IsLockOrientation = UiUtil.isLockScreenOrientation(this);
            beforePlay_ScreenOrientation = getResources().getConfiguration().orientation;
            beforePlay_IsSoftLockOrientation = bottomToolbar.isItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);

            showAllBars(false, false);

            // The page and focus are read before dispose. When documentView is null, the values
            // from the previous switch are kept.
            if (documentView != null) {
                pageToGoTo = documentView.getPageToGoTo(false);
                pageFocus = documentView.getFocusPageIndex();
            }

            documentLayout.removeAllViews();
            // The isfTrackView field is pointed at the play layout's own track view further down.
            // This frame-level one is only hidden and is looked up again by id on return.
            isfTrackView.setVisibility(View.INVISIBLE);
            if (documentView != null) {
                documentView.dispose();
            }
            documentView = null;

            ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            lparams.topMargin = 0;
            documentLayout.setLayoutParams(lparams);

            pdfPlayView = (RelativeLayout) View.inflate(this, R.layout.yozopdf_layout_play, null);
            pdfPlayTitleView = pdfPlayView.findViewById(R.id.yozopdf_play_title);
            pdfPlayOutlineLayout = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container);
            pdfOutlineDevider = pdfPlayView.findViewById(R.id.yozopdf_play_outline_container_divider);
            pdfPlayIsfMenu = new PDFActivityNormal.PdfPlayIsfMenu(pdfPlayView);
            documentLayout.addView(pdfPlayView);

            isfTrackView = pdfPlayView.findViewById(R.id.yozopdf_play_trackView);
            // Without a loaded document the play layout stays empty, isPdfPlaying stays false and
            // setModifyCallback is not reached.
            if (pdfiumCore == null || pdfDocument == null) {
                return;
            }
            showingView = new YozoReaderView(this, this, isfTrackView) {
                @Override
                protected void onDocMotion() {

                }

                @Override
                protected void onMoveToChild(int i, int s) {
                    // Only in-range indexes are kept, so returning to the document view always
                    // targets a page between 0 and mDocumentAllPages - 1.
                    if (i >= 0 && i < mDocumentAllPages) {
                        pageToGoTo = i;
                    }

                    super.onMoveToChild(i, s);

                    // isPdfPlaying is set only at the end of setup, so moves made while the reader
                    // is being built do not refresh the ink layer.
                    if (getDisplayedView() != null && isPdfPlaying) {
                        isfTrackView.w(i, ((PageView) getDisplayedView()).getPDFPageBitmap(), getDisplayedView().getWidth(), getDisplayedView().getHeight());
                        showPresation();
                        updateRevokeBtnIcon(InkPageManager.getPage(i).canRevoke());

                    }
                }

                @Override
                protected void onTapMainDocArea() {
                }


            };

            // keep the ink layer aligned with the currently displayed page
            showingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Keeps the track view sized and placed exactly over the displayed page.
                    // Layout params are written only when a value differs, because setLayoutParams
                    // requests another layout and would otherwise re-enter this listener on every
                    // pass.
                    if (showingView != null && showingView.getDisplayedView() != null) {
                        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) isfTrackView.getLayoutParams();
                        boolean changed = false;
                        // Height is copied only when the width differs.
                        if (lparam.width != showingView.getDisplayedView().getWidth()) {
                            lparam.width = showingView.getDisplayedView().getWidth();
                            lparam.height = showingView.getDisplayedView().getHeight();
                            changed = true;
                        }
                        // The margin is the page's offset inside the container. For example, a
                        // reader left of 0 and a page left of 120 give a margin of 120.
                        if (lparam.getMarginStart() != showingView.getLeft() + showingView.getDisplayedView().getLeft()) {
                            lparam.setMarginStart(showingView.getLeft() + showingView.getDisplayedView().getLeft());
                            changed = true;
                        }
                        if (lparam.topMargin != showingView.getTop() + showingView.getDisplayedView().getTop()) {
                            lparam.topMargin = showingView.getTop() + showingView.getDisplayedView().getTop();
                            changed = true;
                        }
                        if (changed) {
                            isfTrackView.setLayoutParams(lparam);
                        }
                    }
                }
            });

            showingView.setAdapter(new YozoPageAdapter(this, pdfiumCore, pdfDocument, mDocumentAllPages));
            // pageFocus of -1 means no focused page, so start at page 0.
            showingView.setDisplayedViewIndex(Math.max(pageFocus, 0));
            setPageChangedCallBack();
            ((YozoPageAdapter) showingView.getAdapter()).setPageChangedListener(new YozoPageAdapter.pageChangedListener() {
                @Override
                public void onPageChanged(int pageIndex) {
                    // Render callbacks can arrive for any page index; the ink layer is rebound
                    // only for the one currently displayed.
                    if (showingView != null && pageIndex == showingView.getDisplayedViewIndex()) {
                        isfTrackView.w(pageIndex, ((PageView) showingView.getDisplayedView()).getPDFPageBitmap(), ((PageView) showingView.getDisplayedView()).getWidth(), ((PageView) showingView.getDisplayedView()).getHeight());
                        showPresation();
                        updateRevokeBtnIcon(InkPageManager.getPage(pageIndex).canRevoke());
                    }
                }
            });


            RelativeLayout playContainer = pdfPlayView.findViewById(R.id.yozopdf_play_container);
            // The first page's size decides the reader's size for the whole document. For a
            // portrait page the width fills the layout: 600x800 in a 1080-wide layout gives a
            // height of 800 * 1080 / 600 = 1440. Multiplying before dividing keeps integer
            // precision.
            Size size = pdfiumCore.getPageSize(pdfDocument, 0);
            if (size.getWidth() < size.getHeight()) {
                int width = documentLayout.getWidth();
                int height = size.getHeight() * width / size.getWidth();
                playContainer.addView(showingView, width, height);
            } else {
                // For a landscape page on a landscape screen, the frame height is filled and the
                // width scaled: 800x600 with a height of 1000 gives a width of 1333.
                if (!isPortrait()) {
                    int height = this.findViewById(R.id.yozopdf_application_frame).getHeight();
                    int width = size.getWidth() * height / size.getHeight();
                    playContainer.addView(showingView, width, height);
                } else {
                    playContainer.addView(showingView);
                }
            }

            pdfPlayView.findViewById(R.id.yozopdf_play_utils_quit).setOnClickListener(this);
            PDFPlayThumbnailAdapter adapter = new PDFPlayThumbnailAdapter(this, pdfiumCore, pdfDocument, mFileName);
            adapter.setClickEvent(this);
            pdfPlayOutlineLayout.setAdapter(adapter);
            pdfPlayOutlineLayout.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            adapter.setCurrentSelect(Math.max(pageFocus, 0));
            pdfPlayOutlineLayout.scrollToPosition(Math.max(pageFocus, 0));
            pdfPlayOutlineLayout.setVisibility(View.GONE);
            pdfOutlineDevider.setVisibility(View.GONE);

            // Only portrait pages get a taller play title. The extra height is never below 93 px,
            // even before API 28 where no cutout is queried. For example, a 120 px cutout inset
            // gives 40dp plus 120 px.
            if (size.getWidth() < size.getHeight()) {
                int ishaveCutout = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = null;
                    cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (null != cutout) {
                        ishaveCutout = Math.max(93, cutout.getSafeInsetTop());
                    } else {
                        ishaveCutout = safeInsetTop;
                    }
                }
                RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) pdfPlayTitleView.getLayoutParams();
                lparam.height = (DpPxUtils.dip2px(this, 40)) + Math.max(93, ishaveCutout);
                pdfPlayTitleView.setLayoutParams(lparam);
            }

            screenIv = pdfPlayView.findViewById(R.id.yozopdf_play_utils_screen);
            screenIv.setVisibility(!isMultiScreenAvailable() ? View.GONE : View.VISIBLE);
            screenIv.setOnClickListener(this);

            // The title and outline hide 1000 ms after play starts. pdfPlayView is checked when
            // the runnable runs, not when it is posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pdfPlayView != null) {
                        showOrHideTitleAndOutline(false);
                    }
                }
            }, 1000L);

            isPdfPlaying = true;
        }

        // This runs after both branches but not after the early return in play setup.
        setModifyCallback();
    }

    /**
     * Equal start and end values do nothing. A running animator is cancelled first so two
     * animations never drive the title bar at once. Cancelling also fires that animator's
     * onAnimationEnd, which clears the field and updates the status bar before the new animator is
     * created.
     */
    private void titleBarAnimator(int startValue, int endValue, int statusBarHeight) {
        if (startValue == endValue) return;
        if (titleScrollAnimator != null) {
            if (titleScrollAnimator.isRunning()) {
                titleScrollAnimator.cancel();
            }
            titleScrollAnimator = null;
        }
        titleScrollAnimator = ValueAnimator.ofInt(startValue, endValue);
        titleScrollAnimator.setDuration(100);
        titleScrollAnimator.setInterpolator(new LinearInterpolator());
        titleScrollAnimator.addUpdateListener(animation -> updateTitleBarLayout(statusBarHeight, startValue, endValue, animation));
        titleScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                titleScrollAnimator = null;
                ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
                // The status bar is forced visible only when the margin ends exactly at
                // statusBarHeight; any other value hides it.
                forceShowOrHideStatusBar(lparams.topMargin==statusBarHeight?true:false);
            }
        });
        titleScrollAnimator.start();
    }



    private void updatePageNumberText() {
    }



    /**
     * Only pen type 4 stores state here: line width, color index and custom color. Other pen types
     * get a size of 0. An out-of-range penSizeIndex also leaves the size at 0 and keeps the stored
     * width. An unknown id returns without refreshing the toolbar.
     */
    private void updateSignParam(int id, int customColor, int penSizeIndex) {
        int penType = isfTrackView.getPenType();
        float penSize = 0;
        if (penSizeIndex >= 0 && penSizeIndex < PEN_SIZE_MAP.length) {
            if (penType == 4) {
                mSignLineWidth = penSize = PEN_SIZE_MAP[penSizeIndex];
            }
        }
        if (penType == 4) {
            mPenCustomColor = customColor;
        }
        if (id == R.id.yozopdf_isf_color1) {
            if (penType == 4) {
                mPenColorIndex = 1;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1), penSize);
        } else if (id == R.id.yozopdf_isf_color2) {
            if (penType == 4) {
                mPenColorIndex = 2;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2), penSize);
        } else if (id == R.id.yozopdf_isf_color3) {
            if (penType == 4) {
                mPenColorIndex = 3;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3), penSize);
        } else if (id == R.id.yozopdf_isf_color4) {
            if (penType == 4) {
                mPenColorIndex = 4;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.black), penSize);
        } else if (id == R.id.yozopdf_isf_color5) {
            if (penType == 4) {
                mPenColorIndex = 5;
            }
            setColor(penType, getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4), penSize);
        } else if (id == -1) {
            // custom color
            if (penType == 4) {
                mPenColorIndex = -1;
            }
            setColor(penType, customColor, penSize);
        } else {
            return;
        }
        updateSignToolbar();
    }

    /**
     * Each known state leaves exactly one tool button checked. In state 1 with a pen type other
     * than 4 or 5, the pen and marker buttons keep their previous checks. Unknown states change
     * nothing.
     */
    private void updateSignToolbar() {
        // 0: scroll, 1: pen or marker, 2: rubber, 3: sign
        switch (stateType) {
            case 3:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, true);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 2:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, true);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 1:
                int penType = isfTrackView.getPenType();
                if (penType == 4) {
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, true);
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                } else if (penType == 5) {
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                    isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, true);
                }
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, false);
                break;
            case 0:
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_pen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_rubber, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_markpen, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_sign, false);
                isfBottomToolbar.setItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_toolbar_button_scroll, true);
                break;
            default:
                break;
        }
    }


}
