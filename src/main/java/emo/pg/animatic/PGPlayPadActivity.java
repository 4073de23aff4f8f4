/*
 * Plays a presentation full screen on a tablet layout, with a top toolbar, a thumbnail strip, side
 * page buttons and an ink-marking menu laid over the slides. onStart calls init once, which wraps
 * the active PresentationView in a Projector, makes its SlideShowView the content view and adds
 * the inflated control overlay above it. Toolbar clicks go through one dispatcher to the
 * clickUtils* handlers, which flip the shared flags isShowRemarksView, isShowThumbnail and
 * isShowQuit and then recompute positions through adjustPlayShowView and adjustIsfUtilLayout. The
 * PresentationCastController follows the lifecycle: adapted in onResume, stopped and unbound in
 * onStop, released in onDestroy. Between those calls the Projector's playback listener feeds it
 * frames and play-state changes.
 */
package emo.pg.animatic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.NightModeHelper;

import app.cast.CastViewModel;
import app.util.ErrorLogger;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.syrotro.office.base.R;
import com.syrotro.ui.YozoPgPlayThumbAdapter;

import emo.commonkit.isf.undo.IsfUndoManager;
import emo.commonkit.Units;
import emo.doors.DoorsRegistry;
import emo.main.ChangeNightModeHintPadDialog;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.animatic.transition.AnimationStateListener;
import emo.pg.animatic.transition.AnimationSwitcher;
import emo.pg.view.PresentationView;
import emo.utils.ActivityMultiWindowHelper;
import emo.main.AndroidScreenUtil;
import com.syrotro.utils.WidgetUtil;
import emo.utils.UiUtil;
import push.sdk.UpnpLog;

/**
 * Implements the thumbnail adapter's click callback, where onItemClick jumps to a slide. It also
 * implements the helper's multi-window callback, where the six-argument onMultiWindowModeChanged
 * re-lays out the slide and controls.
 */
public class PGPlayPadActivity extends AppCompatActivity implements YozoPgPlayThumbAdapter.ClickEvent, ActivityMultiWindowHelper.MultiWindowModeListener {

    /**
     * Created first in onCreate, because sendUpnpBroadcast uses it straight away. Its callback
     * setScreenIvSelected keeps the toolbar cast button's selected state in step with casting.
     */
    private PresentationCastController castManager;
    /**
     * Declared as PlaybackHost, but init only ever assigns a Projector, and most methods cast it
     * back to Projector. It stays null until init finds an active PresentationView, so those casts
     * assume init has succeeded.
     */
    private PlaybackHost projector;
    private CastViewModel pgPlayViewModel;

    /**
     * Action of the broadcasts built by sendBroadcast(int), which carry the message code in the
     * "msg" extra.
     */
    private static final String ACTION = "com.cn.yozo.MARK";

    /**
     * Root of the inflated control overlay added over slideShow. It holds the toolbar, mark menu
     * and thumbnail strip, and init's delayed task hides it shortly after start.
     */
    private View layout_2;
    private View outlineDevider;
    /**
     * Copy of the app's can-undo flag taken in init; onDestroy writes it back to MainApp only when
     * it is false.
     */
    private boolean undo = false;

    /**
     * Makes onStart run init only once per activity instance, so returning from the background
     * does not rebuild the views.
     */
    private boolean isInit;
    /**
     * Toggled by the remarks button. It changes the slide bounds in adjustPlayShowView and how far
     * up adjustIsfUtilLayout places the mark menu.
     */
    private boolean isShowRemarksView = false;
    private boolean isShowThumbnail = false;
    /**
     * True while the toolbar overlay is shown. changeQuitShow toggles it and passes it to
     * Projector.setPlaying, and it also affects the mark-menu offset.
     */
    private boolean isShowQuit = false;
    private String mFilePath;

    private final static String TAG = "PUSH_DEMO_PGPLAY";

    /**
     * Parent view of the Projector, used as the content view. In multi-window mode 7 its laid-out
     * size replaces the display size in getDisplayMetrics.
     */
    private SlideShowView slideShow;
    /**
     * Built in code rather than inflated, and visible only while pen mode is on.
     */
    private PageNavButton prePageLayout;

    private PageNavButton nextPageLayout;
    /**
     * Ink menu with the mark toggle, laser button, four colour buttons and undo. It is moved by
     * translationY and faded and scaled by startMarkMenuAnimator.
     */
    private PGPlayIsfUtilsView markMenuLayout;
    // 顶部工具条
    private PGPlayUtilsView utilsLayout;
    // 缩略图
    private RecyclerView outlineLayout;
    // 缩略图适配器
    private YozoPgPlayThumbAdapter thumbAdapter;
    //菜单显示方式：1代表显示，0代表隐藏
    private int flags_marktool = 1;
    //发送广播的消息类型
    private int broadcast_msg = 0;
    //显示计时器的popupwindow窗口
    private TimerPopupWindow timerPopup;
    // 计时器记录的时间
    private long recordTime;
    //点击按钮
    private boolean touchBtn = false;

    /**
     * Registered in onCreate for the two presentation show and hide actions and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private PresentationCastReceiver presentationCastReceiver;

    /**
     * Sets up casting, the broadcast receiver, the view model, window flags and animation objects.
     * The slide views are built later by init, which runs from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        UpnpLog.debug(TAG, "生命周期： onCreate()");
        ErrorLogger.writeLog(TAG + "生命周期： onCreate()");

        //判断播放文件URI
        Intent intent = getIntent();
        // May be null if the caller sent no "filePath" extra. It is passed on unchanged to the
        // cast controller and the view model.
        this.mFilePath = intent.getStringExtra("filePath");

        // 投屏推送功能
        castManager = new PresentationCastController(this, mFilePath, this::setScreenIvSelected);
        // Announces that playback is showing; onDestroy sends the matching false.
        sendUpnpBroadcast(true);

        presentationCastReceiver = new PresentationCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.action.SHOW_PRESENTATION");
        intentFilter.addAction("com.vivo.action.HIDE_PRESENTATION");
        registerReceiver(presentationCastReceiver, intentFilter);

        pgPlayViewModel = new ViewModelProvider(this).get(CastViewModel.class);

        // Must come before any content view is set, which happens later in init.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setNavigationBarColor(Color.WHITE);

        //判断播放模式，分屏、全屏
        windowChanged(UiUtil.isInMultiWindow(this), true);
        hideBottomUIMenu();

        // 夜间模式初始化
        currentNightMode = Utils.isNightMode(this);

        // 动画初始化
        animatorSet = new AnimatorSet();
        // Entry and exit curves used by startMarkMenuAnimator for the mark menu's fade and scale.
        inPathInterpolator = new PathInterpolator(0.28f, 0.85f, 0.3f, 1f);
        outPathInterpolator = new PathInterpolator(0.25f, 1f, 0.25f, 1f);

        // Must exist before getDisplayMetrics or adjustTopUtilsLayout run, since both query it
        // through currentMultiWindowMode. Those first run from init in onStart.
        multiWindowHelper = new ActivityMultiWindowHelper(this, this);
        // 知道PAD夜间模式逻辑
        if (NightModeHelper.isNightMode(this)){
            // setSystemUiVisibility replaces the whole flag set, so in night mode this sets the
            // light-status-bar flag alone.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * One-shot listener that removes itself on the first layout pass. This lets the toolbar be
     * adjusted once it has been measured.
     */
    private void addTopUtilsOnGlobalLayoutListener() {
        utilsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                utilsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] arrayMetrics = getDisplayMetrics();
                adjustTopUtilsLayout(arrayMetrics);
            }
        });
    }

    /**
     * Passes -1, which means reposition only, with no show or hide animation.
     */
    private void adjustIsfUtilLayout(boolean refreshPrePageNext) {
        adjustIsfUtilLayout(refreshPrePageNext, -1);
    }

    //调整控制区域布局
    private void adjustIsfUtilLayout(boolean refreshPrePageNext, int in) {
        // Runs only while pen mode is on, or when animating the menu out. When leaving pen mode,
        // clickUtilsIsfIv deselects the pen button before calling here, so ANIM_OUT is what lets
        // that call through.
        if (!(utilsLayout.isfButton.isSelected() || in == ANIM_OUT)) {
            return;
        }
        //获取屏幕宽和高
        int[] arrayMetrics = getDisplayMetrics();
        if (refreshPrePageNext) {
            // 调整左右翻页按钮的位置，防止遮盖住内容
            ((Projector) projector).addControlButtons(arrayMetrics, prePageLayout, nextPageLayout);
        }

        // Height used for the menu offset when remarks are shown in portrait.
        float slideHeight = ((Projector) projector).getSlideIndex2();

        float outlineHeight = getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_outline_height);
        float margin = getResources().getDimension(R.dimen.yozo_ui_pg_play_pad_isfutil_margin_bottom);

        float transtionY = markMenuLayout.getTranslationY();

        // realHeight is how far above the bottom the menu sits. In landscape, or with remarks
        // hidden, it is the margin alone unless both the thumbnails and the toolbar are shown. In
        // that case it adds the outline height and 1dp; for example, outline 80px, margin 24px and
        // 1dp = 2px give 106, so translationY becomes −106. In portrait with remarks it is
        // slideHeight + margin.
        int realHeight = -1;
        if (!isShowRemarksView || arrayMetrics[0] >= arrayMetrics[1]) {
            if (isShowThumbnail && isShowQuit) {
                realHeight = (int) (outlineHeight + margin + Units.dpToPx(this, 1.0F));
            } else {
                realHeight = (int) margin;
            }
        } else {
            realHeight = (int) (slideHeight + margin);
        }
        // With no animation request (-1), the menu moves only when the new offset differs from the
        // current |translationY|. It slides over 400 ms when canSkip() is true and jumps
        // otherwise. With ANIM_IN or ANIM_OUT the fade and scale animation runs instead.
        if (!(realHeight == Math.abs(transtionY) || in != -1)) {
            if (((Projector) projector).canSkip()) {
                isfUtilsAnimEffect(realHeight, transtionY);
            } else {
                markMenuLayout.setTranslationY(-realHeight);
            }
        } else if (in != -1) {
            startMarkMenuAnimator(realHeight, in);
        }

    }

    /**
     * Re-fits the toolbar, the slide bounds (leaving room for remarks) and the mark menu to the
     * current window size. Called on the remarks toggle and on multi-window changes.
     */
    private void adjustPlayShowView() {
        int[] arrayMetrics = getDisplayMetrics();
        adjustTopUtilsLayout(arrayMetrics);
        ((Projector) projector).adjustShowBounds2(arrayMetrics[0],
                arrayMetrics[1], isShowRemarksView);

        adjustIsfUtilLayout(true);
    }

    /**
     * Multi-window mode 1 gets the scroll-view margin; every other case lets the toolbar's scroll
     * area wrap its content.
     */
    private void adjustTopUtilsLayout(int[] arrayMetrics) {
        boolean isInMultiWindow = UiUtil.isInMultiWindow(this);
        int multiWindowMode = currentMultiWindowMode();

        if (isInMultiWindow && multiWindowMode == 1) {
            utilsLayout.setScrollViewMargin();
        } else {
            utilsLayout.setIvScrollViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * An ink-kit mode of -1 means pen mode is off, so this enters it; any other mode leaves it.
     */
    private void clickUtilsIsfIv() {
        int laser = MainApp.getInstance().getIsfKit().getMode();
        if (laser == -1) {
            //进入画笔模式，播放停止，展示当前页的墨迹图，退出画笔模式停止播放状态，重新播放
            MainApp.getInstance().getIsfKit().startInk(((Projector) projector).getCurrentSlide(), ((Projector) projector).getFrameCount());
            if (((Projector) projector).getListener() != null) {
                ((Projector) projector).getListener().onReset();
            }
            ((Projector) projector).releasePlayers();
            markMenuLayout.setVisibility(View.VISIBLE);
            showMarkTool();
            prePageLayout.setVisibility(View.VISIBLE);
            nextPageLayout.setVisibility(View.VISIBLE);
            utilsLayout.isfButton.setSelected(true);
            // Sets which page buttons are enabled. Later checks override earlier ones. Example: an
            // unfinished one-slide deck that is on its last slide ends with both buttons disabled,
            // because the single-slide check runs last.
            if (((Projector) projector).isLastStep()) {
                if (((Projector) projector).currentStep == 0) {
                    prePageLayout.applyEnabledState(false);
                } else {
                    prePageLayout.applyEnabledState(true);
                }
                nextPageLayout.applyEnabledState(true);
            }
            if (((Projector) projector).isLastSlide()) {
                nextPageLayout.applyEnabledState(false);
                prePageLayout.applyEnabledState(true);
            }

            if (!((Projector) projector).isLastSlide() && (!((Projector) projector).isLastStep())) {
                prePageLayout.applyEnabledState(true);
                nextPageLayout.applyEnabledState(true);
            }
            // 只有一页时两侧翻页按钮都不可用
            if (!(((Projector) projector).isFinished()) && ((Projector) projector).getSlideSequence().length == 1) {
                nextPageLayout.applyEnabledState(false);
                prePageLayout.applyEnabledState(false);
            }
            // Resets the message code, then clicks the first colour button so pen mode starts with
            // that colour sent to MainApp and highlighted.
            broadcast_msg = 0;
            markMenuLayout.btn1.performClick();
            // Repositions the page buttons and plays the menu's entry animation.
            adjustIsfUtilLayout(true, ANIM_IN);
        } else {
            // Leaving pen mode: stops ink, hides the page buttons and clears the pen selection
            // before the menu animates out.
            MainApp.getInstance().getIsfKit().stopInk(false);
            prePageLayout.setVisibility(View.GONE);
            nextPageLayout.setVisibility(View.GONE);
            touchBtn = false;
            utilsLayout.isfButton.setSelected(false);
            ((Projector) projector).getInkData().setOriBitmap(((Projector) projector).getTimeline().getBufferImg().getBitmap());
            castManager.start();

            adjustIsfUtilLayout(true, ANIM_OUT);
        }
    }

    /**
     * Quits only once a projector exists. The ink kit is still cleared because finish() only
     * schedules the close.
     */
    private void clickUtilsQuitIv() {
        if (projector != null) {
            finish();
            MainApp.getInstance().getIsfKit().clear();
        }
    }

    /**
     * Hides the next button while adjustPlayShowView repositions everything, then shows it again
     * only in pen mode.
     */
    private void clickUtilsRemarksIv() {
        nextPageLayout.setVisibility(View.GONE);
        isShowRemarksView = !isShowRemarksView;
        utilsLayout.remarksButton.setSelected(isShowRemarksView);
        adjustPlayShowView();

        if (utilsLayout.isfButton.isSelected()) {
            nextPageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void clickUtilsScreenIv() {
        Log.i(TAG, "点击了投屏按钮");
        ErrorLogger.writeLog(TAG + "点击了投屏按钮");
        castManager.changeDevice();
    }

    /**
     * Shows or hides the strip, animated only when canSkip() is true. The mark menu is then
     * re-offset, since its height depends on isShowThumbnail; the page buttons are not moved.
     */
    private void clickUtilsThumbnailIv() {
        int visibility = View.VISIBLE;
        isShowThumbnail = !isShowThumbnail;

        if (isShowThumbnail) {
            utilsLayout.thumbnailView.setSelected(true);
            outlineAnimControl.setAnimatedVisibility(visibility, ((Projector) projector).canSkip());
        } else {
            utilsLayout.thumbnailView.setSelected(false);
            outlineAnimControl.setAnimatedVisibility(View.GONE, ((Projector) projector).canSkip());
        }

        adjustIsfUtilLayout(false);
    }

    /**
     * The popup and its listener are created on first use and reused afterwards. Reset zeroes
     * recordTime and pause stores the elapsed time. Start moves the base back by recordTime so the
     * chronometer resumes where it stopped.
     */
    private void clickUtilsTimerDownIv() {
        if (timerPopup == null) {
            timerPopup = new TimerPopupWindow(this);
            timerPopup.setListener(new TimerPopupWindow.TimerListener() {
                @Override
                public void onReset() {
                    utilsLayout.timerView.setBase(SystemClock.elapsedRealtime());
                    recordTime = 0;
                }

                @Override
                public void onPause() {
                    recordTime = SystemClock.elapsedRealtime() - utilsLayout.timerView.getBase();
                    utilsLayout.timerView.stop();
                }

                @Override
                public void onStart() {
                    utilsLayout.timerView.setBase(SystemClock.elapsedRealtime() - recordTime);
                    utilsLayout.timerView.start();
                }
            });

        }
        timerPopup.showAsDropDown(utilsLayout.timerIcon);
    }


    /**
     * Raw windowing-mode code from the helper, compared against fixed numbers in getDisplayMetrics
     * and adjustTopUtilsLayout.
     */
    public final int currentMultiWindowMode() {
        return multiWindowHelper.getWindowingMode();
    }


    public final int currentMultiWindowPosition() {
        return multiWindowHelper.getPosition();
    }

    /**
     * Returns {width, height} in pixels, corrected for multi-window. At position 3 in modes 4–6
     * the status bar height is subtracted. In mode 7 the laid-out slideShow size is used, or
     * before layout the status and navigation bar heights are both subtracted: 1600 − 50 − 80 =
     * 1470.
     */
    private int[] getDisplayMetrics() {

        int[] array = new int[2];
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        array[0] = dm.widthPixels;
        array[1] = dm.heightPixels;

        boolean isInMultiWindow = UiUtil.isInMultiWindow(this);
        int multiWindowMode = currentMultiWindowMode();


        if (isInMultiWindow && currentMultiWindowPosition() == 3 &&
                (multiWindowMode == 4 ||
                        multiWindowMode == 5 ||
                        multiWindowMode == 6)) {
            array[1] = dm.heightPixels - AndroidScreenUtil.getStatusBarHeight(this);
        } else if (isInMultiWindow && multiWindowMode == 7) {
            if (slideShow != null && slideShow.getWidth() > 0 && slideShow.getHeight() > 0) {
                array[0] = slideShow.getWidth();
                array[1] = slideShow.getHeight();
            }else{
                array[1] = dm.heightPixels - AndroidScreenUtil.getStatusBarHeight(this) - WidgetUtil.getNavigationBarHeight(this);
            }
        }

        return array;
    }

    /**
     * Returns the display size ordered {longer side, shorter side}, which is the landscape order
     * whatever the current orientation.
     */
    private int[] getRealDisplayMetrics() {

        int[] array = new int[2];
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        array[0] = Math.max(dm.widthPixels, dm.heightPixels);
        array[1] = Math.min(dm.widthPixels, dm.heightPixels);
        return array;
    }

    private void hideBottomUIMenu() {
    }

    //隐藏批注TOOL菜单
    private void hideMarkTool() {
        markMenuLayout.hideButtons();
        flags_marktool = 0;
    }

    /**
     * Runs once from onStart. When MainApp has no active PresentationView, no Projector, overlay
     * or playback listener is created.
     */
    private void init() {
        PresentationView doc = null;
        if (MainApp.getInstance() != null) {
            doc = (PresentationView) MainApp.getInstance().getActivePane();
            undo = MainApp.getInstance().getCanUndo();
        }

        if (doc != null) {
            int[] arrayMetrics = getDisplayMetrics();
            projector = new Projector(this, doc.getPresentation(), 0, arrayMetrics[0], arrayMetrics[1]);
            castManager.setProjector((Projector) projector);
            Projector.clearSharedInstance(false);
            slideShow = (SlideShowView) projector.getParent();
            // A NullPointerException while building the file name makes init return before any
            // content view, overlay or listener is set.
            try {
                String fileName = DoorsRegistry.getDocumentPrefix() + "-" + doc.getPresentation().getMainSheet().getName();
                slideShow.setSlideShowFileName(fileName);
            } catch (NullPointerException ne) {
                return;
            }

            // The slides go in first and the overlay is added with addContentView, so the controls
            // draw above the slides.
            setContentView(slideShow);
            utilsLayout = (PGPlayUtilsView) (layout_2 = View.inflate(this, R.layout.yozo_ui_activity_pgplay_pad_layout, null))
                    .findViewById(R.id.yozo_ui_id_pgplay_utils_rl);
            utilsLayout.setScreenIvVisible(castManager.isMultiScreenAvailable());
            prePageLayout = new PageNavButton(this);
            nextPageLayout = new PageNavButton(this);
            nextPageLayout.setPageLocation("right");
            markMenuLayout = layout_2.findViewById(R.id.yozo_ui_mark_menu);
            outlineLayout = layout_2.findViewById(R.id.yozo_ui_id_pgplay_outline_container);
            outlineDevider = layout_2.findViewById(R.id.yozo_ui_id_pgplay_outline_container_divider);
            // Every overlay part starts hidden. The toolbar is shown briefly and then hidden by
            // the delayed tasks below.
            outlineLayout.setVisibility(View.GONE);
            outlineDevider.setVisibility(View.GONE);
            markMenuLayout.setVisibility(View.GONE);
            prePageLayout.setVisibility(View.GONE);
            nextPageLayout.setVisibility(View.GONE);
            addContentView(layout_2, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            thumbAdapter = new YozoPgPlayThumbAdapter(this, MainApp.getInstance().getBrowserKit()); // 缩略图
            thumbAdapter.setClickEvent(this);
            outlineLayout.setAdapter(thumbAdapter);
            outlineLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            ((Projector) projector).show();
            // One second after playback starts the toolbar hides, and 200 ms later the whole
            // overlay follows; changeQuitShow makes the overlay visible again.
            new Handler().postDelayed(() -> {
                utilsLayout.setViewVisibility(View.GONE);
                new Handler().postDelayed(() -> layout_2.setVisibility(View.GONE), 200);
            }, 1000);

            // Wires projectorCallback so playback events drive the page buttons, the thumbnail
            // selection and the cast frames.
            if (projector != null) {
                ((Projector) projector).setObjectListener(projectorCallback);
                pgPlayViewModel.setSource(projector, mFilePath);
            }
        }
        Utils.setNightModeView(MainTool.getContext(), slideShow, 0);
        Utils.setNightModeView(MainTool.getContext(), layout_2, 0);
        Utils.setNightModeView(MainTool.getContext(), outlineLayout, 0);

        if (projector != null) {
            Utils.setNightModeView(MainTool.getContext(), ((Projector) projector).getTimeline(), 0);
            Utils.setNightModeView(MainTool.getContext(), ((Projector) projector).getPresenter(), 0);
        }

        // Listeners are attached only after the views exist. setIsfPageBtnClickListener returns
        // early if the page buttons were not built.
        setIsfPageBtnClickListener();
        setUtilsLayoutClickListener();
        setMarkMenuClickListener();
        setOutlineAnimEffect();

        addTopUtilsOnGlobalLayoutListener();
    }

    /**
     * Slides the menu from its current translation to −realHeight over 400 ms.
     */
    private void isfUtilsAnimEffect(float realHeight, float transtionY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(markMenuLayout, "translationY", transtionY, -realHeight);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Guards against the toolbar not yet having been built by init, and changes the state only
     * when it differs.
     */
    private void setScreenIvSelected(boolean selected) {
        if (utilsLayout != null && utilsLayout.screenView != null && utilsLayout.screenView.isSelected() != selected) {
            utilsLayout.screenView.setSelected(selected);
        }
    }

    /**
     * Wraps the code in an intent with ACTION; the final call is the Context overload that takes
     * an Intent.
     */
    private void sendBroadcast(int isf_msg) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("msg", isf_msg);

        if (Build.VERSION.SDK_INT >= 26) {
            // 让后台注册的接收者也能收到广播
            intent.addFlags(0x01000000);
        }

        sendBroadcast(intent);
    }

    private void sendUpnpBroadcast(boolean isShow) {
        castManager.sendPlayStateBroadcast(isShow);
    }

    /**
     * Each page button sends its code (8 or 9), then moves the projector. If the toolbar overlay
     * is showing, it is toggled off.
     */
    private void setIsfPageBtnClickListener() {
        if (prePageLayout == null || prePageLayout.button == null ||
                nextPageLayout == null || nextPageLayout.button == null) {
            return;
        }

        prePageLayout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_msg = 8;
                sendBroadcast(broadcast_msg);
                if(projector != null){
                    projector.previous();
                }

                if (isShowQuit) {
                    changeQuitShow();
                }
            }
        });

        nextPageLayout.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcast_msg = 9;
                sendBroadcast(broadcast_msg);
                if(projector != null){
                    projector.next();
                }

                if (isShowQuit) {
                    changeQuitShow();
                }
            }
        });
    }

    private void setMarkMenuClickListener() {

        // Toggles the menu's button row, using flags_marktool to know its current state.
        markMenuLayout.markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                touchBtn = true;
                if (flags_marktool == 0) {
                    showMarkTool();
                } else {
                    hideMarkTool();
                }
            }
        });

        // Sends action code 465 with argument 2 to MainApp and highlights this button; nothing is
        // broadcast.
        markMenuLayout.laserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                touchBtn = true;
                broadcast_msg = 0;
                broadcast_msg = 1;

                int type = 465;
                MainApp.getInstance().actionEvent(type, 2);
                markMenuLayout.selectButton((ImageButton) v);
            }
        });

        // The four colour buttons share one pattern: store their index, send the same action code
        // with their own colour value, and highlight themselves. The fourth uses the black colour
        // resource.
        markMenuLayout.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchBtn = true;
                broadcast_msg = 1;

                int ks = 469;
                int penColor = getResources().getColor(R.color.yozo_ui_pg_play_laser_color1);
                MainApp.getInstance().actionEvent(ks, penColor);
                markMenuLayout.selectButton((ImageButton) v);
            }
        });

        markMenuLayout.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchBtn = true;
                broadcast_msg = 2;

                int ks = 469;
                int penColor = getResources().getColor(R.color.yozo_ui_pg_play_laser_color2);
                MainApp.getInstance().actionEvent(ks, penColor);
                markMenuLayout.selectButton((ImageButton) v);
            }
        });

        markMenuLayout.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchBtn = true;
                broadcast_msg = 3;


                int ks = 469;
                int penColor = getResources().getColor(R.color.yozo_ui_pg_play_laser_color3);
                MainApp.getInstance().actionEvent(ks, penColor);
                markMenuLayout.selectButton((ImageButton) v);
            }
        });

        markMenuLayout.btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchBtn = true;
                broadcast_msg = 4;


                int ks = 469;
                int penColor = getResources().getColor(R.color._black);
                MainApp.getInstance().actionEvent(ks, penColor);
                markMenuLayout.selectButton((ImageButton) v);
            }
        });

        // Broadcasts code 7 and undoes on the undo manager keyed by the projector's frame count,
        // then restarts the cast controller.
        markMenuLayout.rovokeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchBtn = true;
                broadcast_msg = 7;
                sendBroadcast(broadcast_msg);
                if(projector != null){
                    IsfUndoManager.getUndoManager(((Projector) projector).getFrameCount()).undo();
                }
                castManager.start();
            }
        });
    }

    /**
     * Created by setOutlineAnimEffect during init and used by the thumbnail toggle and
     * changeQuitShow.
     */
    private AnimationSwitcher outlineAnimControl = null;

    private void setOutlineAnimEffect() {
        // The divider under the strip appears only after a state-4 animation ends and hides as
        // soon as a state-5 animation starts.
        outlineAnimControl = new AnimationSwitcher(outlineLayout, new AnimationStateListener() {
            @Override
            public void onAnimationStart(Animation animation, View view, int state) {
                if (state == 5) {
                    outlineDevider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation, View view, int state) {
                if (state == 4) {
                    outlineDevider.setVisibility(View.VISIBLE);
                }
            }
        });
        outlineAnimControl.loadAnimations(1);
    }

    /**
     * Dispatches on the clicked view's identity. Every branch except quit and timer first reports
     * the click to TrackerReport with its button type and the PG document type.
     */
    private void setUtilsLayoutClickListener() {
        utilsLayout.setOnClickListerner(new PGPlayUtilsView.PlayClickListener() {
            @Override
            public void onClick(View v) {

                if (v == utilsLayout.quitView) {
                    clickUtilsQuitIv();
                } else if (v == utilsLayout.isfButton) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.PEN.getType(),
                            ReportMiniPadEventId.EditStatusFileParam.DocType.PG.getType());
                    clickUtilsIsfIv();
                } else if (v == utilsLayout.remarksButton) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MARK_BUT.getType(),
                            ReportMiniPadEventId.EditStatusFileParam.DocType.PG.getType());
                    clickUtilsRemarksIv();
                } else if (v == utilsLayout.screenView) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.SCREEN_BUT.getType(),
                            ReportMiniPadEventId.EditStatusFileParam.DocType.PG.getType());
                    clickUtilsScreenIv();
                } else if (v == utilsLayout.thumbnailView) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.THUMBNAIL.getType(),
                            ReportMiniPadEventId.EditStatusFileParam.DocType.PG.getType());
                    clickUtilsThumbnailIv();
                } else if (v == utilsLayout.timerIcon) {
                    clickUtilsTimerDownIv();
                }
            }
        });
    }

    private void showBottomUIMenu() {

    }

    /**
     * Space, Enter, Page Down, Down and Right advance; Page Up, Up and Left go back; Back, Home
     * and Escape close the player. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
                projectorNext();
                return true;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                projectorNext();
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                projectorPrevious();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the player straight away; there is no confirmation step.
        finish();
    }

    /**
     * Null-guarded, since the projector exists only after a successful init.
     */
    public void projectorNext() {
        if(projector != null){
            projector.next();
        }
    }

    public void projectorPrevious() {
        if(projector != null){
            projector.previous();
        }
    }

    /**
     * The views are built here rather than in onCreate, with isInit stopping a rebuild on later
     * starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        UpnpLog.debug(TAG, "生命周期： onStart()");
        ErrorLogger.writeLog(TAG + "生命周期： onStart()");

        if (!isInit) {
            init();
            isInit = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adapts casting once per start cycle; onStop unbinds and clears isBindSdk, so the next
        // resume adapts again.
        if (!isBindSdk) {
            castManager.adaptMultiScreen();
            isBindSdk = true;
        }

        castManager.onVisibilityChanged(true);

        if (isShowQuit) {
            showBottomUIMenu();
        } else {
            // Re-checks isShowQuit after 200 ms, so a toggle made during that time is respected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowQuit) {
                        hideBottomUIMenu();
                    }
                }
            }, 200);
        }
        castManager.start();
        // Asks the helper to refresh its mode, which can re-lay out the slide through the
        // multi-window callback.
        notifyMultiWindowModeChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        castManager.onVisibilityChanged(false);
        // Besides marking the player hidden, stops the cast controller's timer while paused.
        castManager.stopTimer2();
    }

    @Override
    public void onStop() {
        super.onStop();
        UpnpLog.debug(TAG, "生命周期： onStop()");
        ErrorLogger.writeLog(TAG + "生命周期： onStop()");
        castManager.onVisibilityChanged(false);
        castManager.stop();
        if (isBindSdk) {
            castManager.unbindSdk();
            isBindSdk = false;
        }
    }

    @Override
    public void onDestroy() {
        UpnpLog.debug(TAG, "生命周期： onDestroy()");
        ErrorLogger.writeLog(TAG + "生命周期： onDestroy()");

        castManager.stop();
        castManager.release();
        // The saved undo flag is written back only when it was false.
        if (undo == false && MainApp.getInstance() != null) {

            MainApp.getInstance().updateUndo(undo);
        }
        slideShow = null;
        // Cast cleanup and the view model release happen before the receiver is unregistered and
        // super.onDestroy runs.
        pgPlayViewModel.releaseResources();

        sendUpnpBroadcast(false);

        if (presentationCastReceiver != null) {
            unregisterReceiver(presentationCastReceiver);
        }
        super.onDestroy();
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d("播放视图改变：", "onMultiWindowModeChanged()");
        // Refreshes the helper's mode first, then toggles the fullscreen flag for the new mode.
        notifyMultiWindowModeChanged();
        windowChanged(isInMultiWindowMode, false);
    }

    public void notifyMultiWindowModeChanged() {
        multiWindowHelper.requestUpdate();
    }

    /**
     * Helper callback: passes the windowing mode to Projector.setPageIndex, then re-fits the slide
     * and controls.
     */
    @Override
    public void onMultiWindowModeChanged(int windowingMode, final int canvasLeft, final int canvasTop,
                                         final int canvasRight, final int canvasBottom, int orientation) {
        Log.d("播放视图改变：", "onConfigurationChanged()-->adjustPlayShowView()");
        ((Projector) projector).setPageIndex(windowingMode);
        adjustPlayShowView();
    }

    //判断全屏和分屏
    private void windowChanged(boolean isInMultiWindow, boolean isInit) {

        // Multi-window drops FLAG_FULLSCREEN so the status bar shows; a single window re-adds it.
        if (isInMultiWindow) {
            Log.d("播放视图改变：", "windowChanged()--clearFlags---------FLAG_FULLSCREEN");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Log.d("播放视图改变：", "windowChanged()--addFlags---------FLAG_FULLSCREEN");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Toggles the toolbar overlay. Hiding also animates the thumbnails out if they are visible.
     * Showing makes layout_2 visible again, since init's delayed task hid it, and shows the
     * thumbnails only if their button is selected. The projector's play state follows the toggle,
     * and the mark menu is re-offset because its height depends on isShowQuit.
     */
    public void changeQuitShow() {
        isShowQuit = !isShowQuit;
        if (!isShowQuit) {
            hideBottomUIMenu();
            // animIn effect => invisible
            utilsLayout.setViewVisibility(View.GONE);
            int realVisibility = outlineLayout.getVisibility();
            if (realVisibility == View.VISIBLE) {
                outlineAnimControl.setAnimatedVisibility(View.GONE, ((Projector) projector).canSkip());
            }
        } else {
            showBottomUIMenu();
            layout_2.setVisibility(View.VISIBLE); // reset layout visibility
            // animOut effect => visible
            utilsLayout.setViewVisibility(View.VISIBLE);
            if (utilsLayout.thumbnailView.isSelected()) {
                outlineAnimControl.setAnimatedVisibility(View.VISIBLE, ((Projector) projector).canSkip());
            } else {
                int realVisibility = outlineLayout.getVisibility();
                if (realVisibility == View.VISIBLE) {
                    outlineAnimControl.setAnimatedVisibility(View.GONE, ((Projector) projector).canSkip());
                }
            }
        }
        ((Projector) projector).setPlaying(isShowQuit);
        adjustIsfUtilLayout(false);
    }


    /**
     * @param in 入场 or out 出场
     */
    private void startMarkMenuAnimator(float halfOffset, int in) {
        // The pivot is the bottom-left corner, so the 0.8 scale grows from or shrinks toward that
        // corner.
        markMenuLayout.setPivotX(0);
        markMenuLayout.setPivotY(markMenuLayout.getHeight());
        // A fresh set per call, so the animators of the previous direction do not run again.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        // Only ANIM_IN sets the translation, to −halfOffset. ANIM_OUT keeps the current offset and
        // just fades to zero alpha without changing visibility. Both run for ANIM_DURATION.
        if (in == ANIM_IN) {
            markMenuLayout.setTranslationY(-halfOffset);
            animatorScaleX = ObjectAnimator.ofFloat(markMenuLayout, "scaleX", 0.8f, 1f);
            animatorScaleY = ObjectAnimator.ofFloat(markMenuLayout, "scaleY", 0.8f, 1f);
            animatorAlpha = ObjectAnimator.ofFloat(markMenuLayout, "alpha", 0f, 1f);
            animatorSet.setInterpolator(inPathInterpolator);

        } else if (in == ANIM_OUT) {
            animatorScaleX = ObjectAnimator.ofFloat(markMenuLayout, "scaleX", 1f, 0.8f);
            animatorScaleY = ObjectAnimator.ofFloat(markMenuLayout, "scaleY", 1f, 0.8f);
            animatorAlpha = ObjectAnimator.ofFloat(markMenuLayout, "alpha", 1f, 0f);
            animatorSet.setInterpolator(outPathInterpolator);
        }
        animatorSet.play(animatorAlpha).with(animatorScaleX).with(animatorScaleY);
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.start();
    }

    //显示批注TOOL菜单
    private void showMarkTool() {
        // Setting the flag to 1 makes the next markBtn click hide the buttons.
        markMenuLayout.showButtons();
        flags_marktool = 1;
    }

    /**
     * Forwards a string resource id to the projector to show as a status tip.
     */
    private void showTips(int resId) {
        ((Projector) projector).setStatus(resId);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Any pointer scroll is consumed. A negative vertical axis goes to the next slide, a
        // positive one to the previous, and zero does nothing.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 &&
                event.getAction() == MotionEvent.ACTION_SCROLL) {
            float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (v < 0) {
                projector.next();
            } else if (v > 0) {
                projector.previous();
            }
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    //监听播放进度
    private final Projector.PlaybackListener projectorCallback = new Projector.PlaybackListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onStart(boolean isFirstFrame) {
            // On the first frame, shows the first-slide tip and disables previous; next stays
            // enabled.
            if (isFirstFrame) {
                showTips(R.string.yozo_play_first_tip);
            }
            prePageLayout.applyEnabledState(!isFirstFrame);
            nextPageLayout.applyEnabledState(true);
        }

        @Override
        public void onEnd(boolean isLastFrame) {
            // Mirror of onStart: the last frame shows the last-slide tip and disables next;
            // previous stays enabled.
            if (isLastFrame) {
                showTips(R.string.yozo_play_last_tip);
            }
            nextPageLayout.applyEnabledState(!isLastFrame);
            prePageLayout.applyEnabledState(true);
        }

        @Override
        public void onStepChanged(int d, boolean isPaused) {
            // A value of -1 skips the undo check. Otherwise that value keys the undo manager whose
            // state sets the undo icon. The cast controller restarts unless playback is paused.
            if (d != -1) {
                boolean canUndo = IsfUndoManager.getUndoManager(d).canUndo();
                updateRevokeBtnIcon(canUndo);
            }
            if (!isPaused) {
                castManager.start();
            }
        }


        @Override
        public void onProgress(int position) {
            // Highlights the current slide's thumbnail and scrolls the strip so it is visible.
            thumbAdapter.setCurrentSelect(position);
            outlineLayout.scrollToPosition(position);
        }

        @Override
        public void onFrameReady(Bitmap canvas, boolean isAnim) {
            // Forwards each rendered frame, with its animation flag, to the cast output.
            castManager.refreshCastBitmap(canvas, isAnim);
        }

        @Override
        public void onReset() {
            // Toggles the toolbar overlay through changeQuitShow.
            changeQuitShow();
        }

        @Override
        public void onPause2() {

        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            // Passes play-state changes on to the cast controller.
            castManager.notifyPlayStateChanged(playing);
        }
    };

    @Override
    public void onItemClick(int position) {
        ((Projector) projector).jumpTo(position);
    }

    public boolean isCast() {
        return castManager.isCasting();
    }

    public boolean ismIsCastSuccess() {
        return castManager.isBindSuccess();
    }

    public void updateRevokeBtnIcon(boolean undo) {

        // Alpha 255 shows undo as available; 30 dims it.
        markMenuLayout.rovokeBtn.setImageAlpha(undo ? 255 : 30);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged()");
        ErrorLogger.writeLog(TAG + " onConfigurationChanged()");
        // Compares against the mode recorded in onCreate. Night views are applied only when
        // switching into night mode, but the prompt dialog is shown on either change.
        boolean nightMode = Utils.isNightMode(this);

        if (currentNightMode != nightMode) {
            if (nightMode) {
                setContainerViewNightMode();
            }
            currentNightMode = nightMode;
            showChangedDialog();
        }
        notifyMultiWindowModeChanged();
    }

    /**
     * Re-applies night styling to the overlay, the strip, the timeline and the remarks presenter.
     * From Android Q on, it also re-styles the remarks scroll view and its scrollbar thumb, an API
     * added in that release.
     */
    public void setContainerViewNightMode() {
        Utils.setNightModeView(MainTool.getContext(), slideShow, 0);
        Utils.setNightModeView(MainTool.getContext(), layout_2, 0);
        Utils.setNightModeView(MainTool.getContext(), outlineLayout, 0);
        Utils.setNightModeView(MainTool.getContext(), ((Projector) projector).getTimeline(), 0);

        Utils.setNightModeView(MainTool.getContext(), ((Projector) projector).getPresenter(), 0);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Utils.setNightModeView(MainTool.getContext(), ((Projector) projector).getPresenter().getScrollView(), 0);
            Drawable drawable = getResources().getDrawable(R.drawable.yozo_ui_pg_play_remarks_scrollbar, null);
            ((Projector) projector).getPresenter().getScrollView().setVerticalScrollbarThumbDrawable(drawable);
        }
    }

    /**
     * Dismisses an earlier prompt that is still showing before creating a new one. Choosing to
     * close sets result code 100 and finishes the player.
     */
    private void showChangedDialog() {
        if (nightModeChangedDialog != null && nightModeChangedDialog.getDialog() != null
                && nightModeChangedDialog.getDialog().isShowing()) {
            nightModeChangedDialog.dismiss();
            nightModeChangedDialog = null;
        }

        nightModeChangedDialog = new ChangeNightModeHintPadDialog();
        nightModeChangedDialog.setCallback(new ChangeNightModeHintPadDialog.Callback() {
            @Override
            public void closeFile() {
                setResult(RESULT_CODE_PGPLAY_NIGHT_MODE_CHANGED);
                finish();
            }
        });
        nightModeChangedDialog.show(getSupportFragmentManager(), "");
    }

    private class PresentationCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }

    /**
     * Night-mode state recorded in onCreate and updated in onConfigurationChanged.
     */
    private boolean currentNightMode = false;
    /**
     * True between onResume's adaptMultiScreen and onStop's unbindSdk.
     */
    private boolean isBindSdk;

    /**
     * Result returned to the caller when the user closes the player after a night-mode change.
     */
    private static final int RESULT_CODE_PGPLAY_NIGHT_MODE_CHANGED = 100;
    private PathInterpolator inPathInterpolator;
    private PathInterpolator outPathInterpolator;
    private ObjectAnimator animatorScaleX;
    private ObjectAnimator animatorScaleY;
    private ObjectAnimator animatorAlpha;
    private AnimatorSet animatorSet;

    /**
     * Length in milliseconds of the mark menu's fade and scale animation.
     */
    private final static int ANIM_DURATION = 300;
    private ChangeNightModeHintPadDialog nightModeChangedDialog;
    /**
     * Animation directions for startMarkMenuAnimator; adjustIsfUtilLayout uses -1 to mean no
     * animation.
     */
    private static final int ANIM_IN = 0;
    private static final int ANIM_OUT = 1;
    private ActivityMultiWindowHelper multiWindowHelper;
}
