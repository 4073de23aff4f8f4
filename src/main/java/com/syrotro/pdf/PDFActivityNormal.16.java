package com.syrotro.pdf;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.pageturnview.YozoReaderView;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.ui.widget.BottomToolbar;
import com.syrotro.ui.widget.DirectionImageView;
import com.syrotro.utils.UiUtil;
import com.syrotro.vivo.pdf.R;

import emo.commonkit.CommonUnits;
import emo.main.MainTool;
import java.util.ArrayList;
import com.syrotro.pdf.InkPageManager;

/**
 * Activity for viewing a PDF. It is registered as the listener for its own views, dialogs, the
 * thumbnail adapter and annotation lookups.
 */
public class PDFActivityNormal extends BaseLifecycleActivity implements
        View.OnClickListener,
        CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener,
        PGReaderViewEventListener,
        MoreDialog.ReportListener,
        PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    public static int MODE_DRAWING;
    public static int MODE_PARENT;
    private boolean mIsLandscape = false;
    protected BottomToolbar bottomToolbar;

    private PdfSearchControl pdfSearchControl;
    private TextView mBtnSearchControl;
    private PdfDocumentView documentView;
    private YozoReaderView showingView = null;
    private boolean isPdfPlaying = false;

    private IsfTrackView isfTrackView;
    private PdfPlayIsfMenu pdfPlayIsfMenu;

    private boolean isShowThumbnial = false;
    private RecyclerView pdfPlayOutlineLayout;
    private View pdfOutlineDevider;

    /**
     * Switches between MODE_DRAWING and MODE_PARENT as ink mode is entered or left from the play
     * menu, kept in step with isfTrackView's state type.
     */
    public int stateType = MODE_PARENT;


    /**
     * 异步查找任务
     */
    private class SearchAllTask extends AsyncTask<Void, Void, Void> {

        private String searchText;
        private int screenOrientation;
        private boolean isScreenOrientationUser;

        SearchAllTask(String text) {
            searchText = text;
        }

        /**
         * Runs on the UI thread before the search starts. The search button stays disabled until
         * onPostExecute, so a second SearchAllTask cannot start while one is running.
         */
        @Override
        protected void onPreExecute() {
            mBtnSearchControl.setEnabled(false);
            if (documentView != null) {
                documentView.setPaintSearchState(false);
            }
            // Pins the activity to its current orientation while the search runs, so the screen
            // does not rotate under the searching dialog.
            screenOrientation = getResources().getConfiguration().orientation;
            setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Records whether rotation was free before the pin: neither the system lock nor the
            // toolbar lock item may be on. onPostExecute uses this to choose between releasing the
            // pin and keeping it.
            isScreenOrientationUser = !UiUtil.isLockScreenOrientation(PDFActivityNormal.this) && !bottomToolbar.isItemChecked(com.syrotro.office.home.ui.R.id.yozo_ui_bottom_toolbar_screen_lock_orientation);
            showSearchingDialog(true, this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (pdfSearchControl != null) {
                pdfSearchControl.doSearchAll(searchText);
            }
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A cancelled search quits search mode and reports 0 results. Otherwise it reports the
            // total, shows the matches through search(searchText, true) and turns highlight
            // painting back on.
            if (pdfSearchControl != null && pdfSearchControl.isSearchingCancelled()) {
                searchQuit();
                onSearchAllFinished(0);
            } else {
                onSearchAllFinished(SearchTaskResult.resultTotal);
                search(searchText, true);
                if (documentView != null) {
                    documentView.setPaintSearchState(true);
                }
            }
            showSearchingDialog(false, this);
            // Returns to SCREEN_ORIENTATION_USER only if rotation was free when the search began.
            // Otherwise it re-applies the orientation that was pinned.
            if (isScreenOrientationUser) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Re-read after the orientation request, because the pinned or released orientation
            // can differ from the value cached before the search.
            mIsLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            mBtnSearchControl.setEnabled(true);
        }
    }


    /**
     * Presentation-mode ink toolbar: the pen and colour palette, undo, page arrows and the title
     * buttons for ink and thumbnails.
     */
    class PdfPlayIsfMenu implements View.OnClickListener {
        private AppCompatImageButton isfMenuBtn;
        private AppCompatImageButton isfLaser;
        private AppCompatImageButton isfColor1;
        private AppCompatImageButton isfColor2;
        private AppCompatImageButton isfColor3;
        private AppCompatImageButton isfColor4;
        private DirectionImageView prePage;
        private DirectionImageView nextPage;
        private RelativeLayout prePageLayout;
        private RelativeLayout nextPageLayout;
        private ImageView isfRovoke;
        private AppCompatImageButton titleIsfMenu;
        private AppCompatImageButton titleThumbnial;
        private LinearLayout isfMenu;
        public boolean isShowMenu = true;
        public boolean isEnterIsf = false;
        private View contentView;
        private ArrayList<View> group;

        public PdfPlayIsfMenu(View contentView) {
            this.contentView = contentView;
            initV();
            // Starts hidden. It only appears when ink mode is entered from titleIsfMenu.
            showOrHideIsfMenu(false);
        }

        private void initV() {
            isfMenu = contentView.findViewById(R.id.yozopdf_play_isf_menu);
            isfMenuBtn = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf);
            isfLaser = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_laser);
            isfColor1 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color1);
            isfColor2 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color2);
            isfColor3 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color3);
            isfColor4 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color4);
            isfRovoke = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_rovoke);

            prePageLayout = contentView.findViewById(R.id.yozopdf_play_previous_page);
            nextPageLayout = contentView.findViewById(R.id.yozopdf_play_next_page);
            prePage = contentView.findViewById(R.id.yozopdf_play_previous_page_btn);
            nextPage = contentView.findViewById(R.id.yozopdf_play_next_page_btn);


            titleIsfMenu = contentView.findViewById(R.id.yozopdf_play_utils_isf);
            titleThumbnial = contentView.findViewById(R.id.yozopdf_play_utils_thumbnail);
            emo.main.Utils.setNightModeView(MainTool.getContext(), isfColor4, 0);
            emo.main.Utils.setNightModeView(MainTool.getContext(), prePage, 0);
            emo.main.Utils.setNightModeView(MainTool.getContext(), nextPage, 0);


            isfMenuBtn.setOnClickListener(this);
            isfLaser.setOnClickListener(this);
            isfColor1.setOnClickListener(this);
            isfColor2.setOnClickListener(this);
            isfColor3.setOnClickListener(this);
            isfColor4.setOnClickListener(this);
            isfRovoke.setOnClickListener(this);
            prePage.setOnClickListener(this);
            nextPage.setOnClickListener(this);
            titleIsfMenu.setOnClickListener(this);
            titleThumbnial.setOnClickListener(this);


        }

        /**
         * Marks the chosen pen as selected. The selected button gets less padding, so its icon
         * draws larger: the laser gets 2 dp against 5 dp, a colour gets 0 dp against 4 dp. The
         * list is built on first use and leaves out the undo button.
         */
        private void selectView(View mPlayIsfMode) {
            if (group == null) {
                group = new ArrayList<>();
                group.add(isfLaser);
                group.add(isfColor1);
                group.add(isfColor2);
                group.add(isfColor3);
                group.add(isfColor4);
            }
            int erased = Utils.dip2px(PDFActivityNormal.this, 4);
            int padded = Utils.dip2px(PDFActivityNormal.this, 5);
            int i1 = Utils.dip2px(PDFActivityNormal.this, 2);
            for (int i = 0; i < group.size(); i++) {
                if (mPlayIsfMode == group.get(i)) {
                    group.get(i).setSelected(true);
                    if (group.get(i) == isfLaser) {
                        group.get(i).setPadding(i1, i1, i1, i1);
                    } else group.get(i).setPadding(0, 0, 0, 0);
                } else {
                    group.get(i).setSelected(false);
                    if (group.get(i) == isfLaser) {
                        group.get(i).setPadding(padded, padded, padded, padded);
                    } else group.get(i).setPadding(erased, erased, erased, erased);
                }
            }
        }

        /**
         * Places the ink menu and the page arrows from one dp margin. For example, landscape
         * passes 50: the menu gets a 53 dp start margin, and the 36×36 dp arrows sit 50 dp in from
         * each side. The same value is the start margin of the previous arrow and the end margin
         * of the next arrow, which keeps them symmetric.
         */
        private void setConfigurationPos(int marginStart) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUnits.dpToPx(PDFActivityNormal.this, 36));

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.yozopdf_play_container);
            layoutParams.setMarginStart(CommonUnits.dpToPx(PDFActivityNormal.this, marginStart + 3));
            layoutParams.bottomMargin = CommonUnits.dpToPx(PDFActivityNormal.this, 36);
            isfMenu.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(CommonUnits.dpToPx(PDFActivityNormal.this, 36), CommonUnits.dpToPx(PDFActivityNormal.this, 36));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMarginStart(CommonUnits.dpToPx(PDFActivityNormal.this, marginStart));
            prePageLayout.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(CommonUnits.dpToPx(PDFActivityNormal.this, 36), CommonUnits.dpToPx(PDFActivityNormal.this, 36));
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams3.setMarginEnd(CommonUnits.dpToPx(PDFActivityNormal.this, marginStart));
            nextPageLayout.setLayoutParams(layoutParams3);
        }

        private void showOrHideIsfMenu(boolean b) {
            if (b) {
                isfMenu.setVisibility(View.VISIBLE);
                prePageLayout.setVisibility(View.VISIBLE);
                nextPageLayout.setVisibility(View.VISIBLE);
                // The layout is recomputed each time the menu is shown, so it follows the
                // orientation at that moment.
                setConfigurationPos(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 50 : 20);
            } else {
                isfMenu.setVisibility(View.GONE);
                prePageLayout.setVisibility(View.GONE);
                nextPageLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Hides or shows only the palette and undo buttons. isfMenuBtn itself stays visible so the
         * palette can be reopened.
         */
        private void showOrHideMenu(boolean b) {
            int visibility = View.VISIBLE;
            if (b) {
                isShowMenu = true;
            } else {
                isShowMenu = false;
                visibility = View.GONE;
            }
            isfLaser.setVisibility(visibility);
            isfColor1.setVisibility(visibility);
            isfColor2.setVisibility(visibility);
            isfColor3.setVisibility(visibility);
            isfColor4.setVisibility(visibility);
            isfRovoke.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            if (v == titleIsfMenu) {
                if (!isEnterIsf) {
                    isEnterIsf = true;
                    // Entering ink mode always clicks the first colour, so drawing resumes with
                    // that pen rather than the last one chosen.
                    isfTrackView.setStateType(MODE_DRAWING);
                    stateType = MODE_DRAWING;
                    pdfPlayIsfMenu.isfColor1.performClick();
                    showOrHideTitleAndOutline(false);
                    titleIsfMenu.setSelected(true);
                    showOrHideIsfMenu(true);
                    // The page count comes from the thumbnail adapter. With a single page both
                    // arrows are dimmed to alpha 30 and disabled. Otherwise only the arrow at the
                    // first or the last page is.
                    int i = pdfPlayOutlineLayout.getAdapter().getItemCount();
                    if (i == 1) {
                        prePage.setAlpha(30);
                        prePage.setEnabled(false);
                        nextPage.setAlpha(30);
                        nextPage.setEnabled(false);
                    } else {
                        int currentIndex = isfTrackView.getPageIndex();
                        boolean b = currentIndex == 0;
                        prePage.setAlpha(b ? 30 : 0xff);
                        prePage.setEnabled(!b);
                        boolean b1 = currentIndex == i - 1;
                        nextPage.setAlpha(b1 ? 30 : 0xff);
                        nextPage.setEnabled(!b1);
                    }
                    updateRevokeBtnIcon(false);
                } else {
                    isEnterIsf = false;
                    isfTrackView.setStateType(MODE_PARENT);
                    isfTrackView.c(false);
                    stateType = MODE_PARENT;
                    showOrHideTitleAndOutline(true);
                    titleIsfMenu.setSelected(false);
                    showOrHideIsfMenu(false);
                    // Restores the track view to fill its parent when ink mode is left.
                    isfTrackView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }


            } else if (v == titleThumbnial) {
                // The thumbnail strip and its divider are always shown or hidden together.
                isShowThumbnial = !isShowThumbnial;
                if (isShowThumbnial) {
                    titleThumbnial.setSelected(true);
                    pdfPlayOutlineLayout.setVisibility(View.VISIBLE);
                    pdfOutlineDevider.setVisibility(View.VISIBLE);
                } else {
                    titleThumbnial.setSelected(false);
                    pdfPlayOutlineLayout.setVisibility(View.GONE);
                    pdfOutlineDevider.setVisibility(View.GONE);
                }
            } else if (v == isfMenuBtn) {
                showOrHideMenu(!isShowMenu);
            } else if (v == isfLaser) {
                selectView(v);
                isfTrackView.setPenType(6);
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_laser);

            } else if (v == isfColor1) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color1);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor2) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color2);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor3) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color3);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfColor4) {
                selectView(v);
                setColor(getResources().getColor(com.syrotro.office.base.R.color.black));
                isfMenuBtn.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_menu_isf_background_color4);
                isfMenuBtn.setImageResource(com.syrotro.appres.R.drawable.yozo_ui_play_isf_normal);
            } else if (v == isfRovoke) {
                // Undoes ink on the page the track view is showing, not on other pages.
                InkPageManager.forPage(isfTrackView.getPageIndex()).revoke();

            } else if (v == prePage) {
                // The arrows only move pages while the PDF is playing and a reader view exists.
                // Otherwise a click does nothing.
                if (isPdfPlaying && showingView != null) {
                    showingView.moveToPrevious();
                }
            } else if (v == nextPage) {
                if (isPdfPlaying && showingView != null) {
                    showingView.moveToNext();
                }
            }
        }


    }


    /**
     * Outcome of opening a file: opened, password required, or failed with an exception.
     */
    enum OpenFileResult {
        RET_OK,
        RET_PASSWORD,
        RET_EXCEPTION,
    }


}
