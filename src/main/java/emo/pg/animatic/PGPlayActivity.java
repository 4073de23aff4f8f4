/*
 * Runs a slide show in its own activity. onCreate makes the cast controller, announces that
 * playback started and picks the window's fullscreen flag. The first onStart calls init, which
 * wraps the active presentation in a Projector, shows its slide view and lays an overlay of
 * toolbars over it. The playback listener then feeds the overlay and the cast controller with page
 * limits, undo state, the thumbnail position and each drawn frame. The lifecycle methods bind the
 * cast service on resume, pause its timer, unbind it on stop and release the controller on
 * destroy, when the frame also gets back its undo state.
 */
package emo.pg.animatic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.base.R;
import com.syrotro.ui.YozoPgPlayThumbAdapter;

import emo.commonkit.isf.undo.IsfUndoManager;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.animatic.phone.ui.IsfPenToolbar;
import emo.pg.animatic.phone.ui.LeftRightButtonView;
import emo.pg.animatic.phone.ui.PGPlayTopUtilsPhoneView;
import emo.pg.view.PresentationView;
import emo.utils.UiUtil;

/**
 * Full-screen slide show on phones (the process slots PGPlayActivity0..9 and their Portrait
 * variants extend it through PGPlayActivityAbstract). The document frame starts it with action
 * 675 and the extras filePath, mMultiWindowPosition, mMultiWindowMode, currentScreenOrientation,
 * navBarHeight and navBarStatus; the show plays the active presentation from its first slide.
 * Over the slides sit the phone top toolbar (quit, pen, notes, cast, thumbnails), the pen
 * toolbar, the page buttons shown in pen mode and the thumbnail strip.
 */
public class PGPlayActivity extends AppCompatActivity implements YozoPgPlayThumbAdapter.ClickEvent {

    /**
     * Action of the broadcasts that sendMarkBroadcast sends for page turns and undo in pen mode.
     */
    private static final String ACTION = "com.cn.yozo.MARK";

    /**
     * Created in onCreate, before any view exists, so its callbacks can run while topUtils is
     * still null.
     */
    private PresentationCastController castManager;
    /**
     * Stays null until init runs; the key and scroll handlers check for that before they turn
     * pages.
     */
    private PlaybackHost projector;
    private String filePath;
    private int navBarHeight;
    private int navBarStatus;

    private SlideShowView slideShow;
    private ConstraintLayout overlay;
    private PGPlayTopUtilsPhoneView topUtils;
    private IsfPenToolbar penToolbar;
    private LeftRightButtonView prePage;
    private LeftRightButtonView nextPage;
    private RecyclerView thumbnails;
    private YozoPgPlayThumbAdapter thumbAdapter;

    /**
     * Makes init run only on the first onStart.
     */
    private boolean initialized;
    private boolean toolbarShown;
    private boolean remarksShown;
    private boolean thumbnailsShown;
    /**
     * Whether the frame could undo before the show; onDestroy reads it.
     */
    private boolean undoBefore;
    /**
     * Pairs adaptMultiScreen in onResume with unbindSdk in onStop, so binding happens once per
     * start and stop cycle.
     */
    private boolean sdkBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing int extras fall back to 0, which turns off the navigation bar margin in
        // constrainOverlay.
        filePath = intent.getStringExtra("filePath");
        navBarHeight = intent.getIntExtra("navBarHeight", 0);
        navBarStatus = intent.getIntExtra("navBarStatus", 0);

        // setScreenSelected lets the controller mark the cast button when its state changes.
        castManager = new PresentationCastController(this, filePath, this::setScreenSelected);
        castManager.sendPlayStateBroadcast(true);

        // A window feature has to be requested before any content is set, and content is set only
        // later, in init.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        windowChanged(UiUtil.isInMultiWindow(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The views are built once; coming back from onStop keeps them.
        if (!initialized) {
            init();
            initialized = true;
        }
    }

    private void init() {
        MainApp app = MainApp.getInstance();
        // Without an app or an active pane there is nothing to play, so the activity closes before
        // it builds any view.
        PresentationView doc = app == null ? null : (PresentationView) app.getActivePane();
        if (doc == null) {
            finish();
            return;
        }
        // Saved here because drawing in the show can change the frame's undo state.
        undoBefore = app.getCanUndo();
        int[] size = getDisplaySize();
        // The show starts at slide 0, sized to the window measured now.
        projector = new Projector(this, doc.getPresentation(), 0, size[0], size[1]);
        castManager.setProjector((Projector) projector);
        Projector.clearSharedInstance(false);

        // The projector's parent view is the slide surface. It becomes the content first, so the
        // overlay added next draws above it.
        slideShow = (SlideShowView) projector.getParent();
        setContentView(slideShow);

        overlay = new ConstraintLayout(this);
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        topUtils = new PGPlayTopUtilsPhoneView(this);
        // Every overlay child gets a generated id because ConstraintSet in constrainOverlay
        // connects views by id.
        topUtils.setId(View.generateViewId());
        // The cast button appears only when the controller reports a second screen.
        topUtils.setScreenIvVisible(castManager.isMultiScreenAvailable());
        overlay.addView(topUtils, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        thumbnails = new RecyclerView(this);
        thumbnails.setId(View.generateViewId());
        // Thumbnails come from the browser kit, and a tap on one comes back through onItemClick.
        thumbAdapter = new YozoPgPlayThumbAdapter(this, app.getBrowserKit());
        thumbAdapter.setClickEvent(this);
        thumbnails.setAdapter(thumbAdapter);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip stays hidden until the thumbnail button is pressed.
        thumbnails.setVisibility(View.GONE);
        overlay.addView(thumbnails, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        penToolbar = new IsfPenToolbar(this);
        penToolbar.setId(View.generateViewId());
        penToolbar.initLayout(false);
        // The pen toolbar stays hidden until pen mode.
        penToolbar.setVisibility(View.GONE);
        overlay.addView(penToolbar, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        prePage = new LeftRightButtonView(this);
        prePage.setId(View.generateViewId());
        prePage.setPageLocation("left");
        nextPage = new LeftRightButtonView(this);
        nextPage.setId(View.generateViewId());
        nextPage.setPageLocation("right");
        // The page buttons show only in pen mode; outside it, taps and keys turn the pages.
        prePage.setVisibility(View.GONE);
        nextPage.setVisibility(View.GONE);
        overlay.addView(prePage, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        overlay.addView(nextPage, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Runs after every view is added, since the ConstraintSet clones the overlay's current
        // children.
        constrainOverlay();

        setClickListeners();
        ((Projector) projector).show();
        ((Projector) projector).setObjectListener(playbackListener);

        // The toolbar shows for a second when the show starts and then hides.
        topUtils.setViewVisibility(View.VISIBLE);
        toolbarShown = true;
        // The delayed task checks toolbarShown first, so if the user already hid the toolbar
        // within that second the timer does not show it again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (toolbarShown) {
                changeToolbarShown();
            }
        }, 1000);

        // Night mode is applied to the slide surface and to the overlay alike.
        Utils.setNightModeView(MainTool.getContext(), slideShow, 0);
        Utils.setNightModeView(MainTool.getContext(), overlay, 0);
    }

    private void constrainOverlay() {
        ConstraintSet set = new ConstraintSet();
        set.clone(overlay);
        set.connect(topUtils.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // The strip keeps clear of the navigation bar only when navBarStatus is 2. With
        // navBarHeight 126 that is a 126 px margin; any other status gives 0.
        set.connect(thumbnails.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, navBarStatus == 2 ? navBarHeight : 0);
        // The pen toolbar sits just above the thumbnail strip. When the strip is GONE, its edge
        // collapses to the bottom of the screen and the toolbar moves down with it.
        set.connect(penToolbar.getId(), ConstraintSet.BOTTOM, thumbnails.getId(), ConstraintSet.TOP);
        set.connect(penToolbar.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Tying each page button to both the top and the bottom of the parent centres it
        // vertically at its edge.
        set.connect(prePage.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(prePage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(prePage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(nextPage.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(nextPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(nextPage.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo(overlay);
    }

    private void setClickListeners() {
        // A single listener serves the whole top toolbar and tells the buttons apart by comparing
        // the clicked view with each icon.
        topUtils.setOnClickListerner(v -> {
            if (v == topUtils.getQuitIv()) {
                quit();
            } else if (v == topUtils.getIsfIv()) {
                togglePenMode();
            } else if (v == topUtils.getRemarksIv()) {
                // The notes flag is flipped first, and then the slide area is refitted to the
                // current window with the new flag.
                remarksShown = !remarksShown;
                topUtils.getRemarksIv().setSelected(remarksShown);
                int[] size = getDisplaySize();
                ((Projector) projector).adjustShowBounds2(size[0], size[1], remarksShown);
            } else if (v == topUtils.getScreenIv()) {
                castManager.changeDevice();
            } else if (v == topUtils.getThumbnailIv()) {
                // The strip follows this flag, and changeToolbarShown also reads it when it hides
                // and shows the toolbar.
                thumbnailsShown = !thumbnailsShown;
                topUtils.getThumbnailIv().setSelected(thumbnailsShown);
                thumbnails.setVisibility(thumbnailsShown ? View.VISIBLE : View.GONE);
            }
        });
        prePage.getPageBtn().setOnClickListener(v -> {
            // The broadcast goes out before the projector moves.
            sendMarkBroadcast(8);
            projector.previous();
        });
        nextPage.getPageBtn().setOnClickListener(v -> {
            sendMarkBroadcast(9);
            projector.next();
        });
        penToolbar.getMarkBtn().setOnClickListener(v -> {
            // The red button's visibility tells whether the colour buttons are open, so this click
            // closes or opens them.
            if (penToolbar.getRedBtn().getVisibility() == View.VISIBLE) {
                penToolbar.hideButtons();
            } else {
                penToolbar.showButtons();
            }
        });
        penToolbar.getLaserBtn().setOnClickListener(v -> {
            // The laser button gets the same selected mark as the colour buttons.
            MainApp.getInstance().actionEvent(465, 2);
            penToolbar.selectButton((ImageButton) v);
        });
        // Each colour button sends its resolved colour with action 469 and then becomes the
        // selected button.
        setPenColor(penToolbar.getRedBtn(), R.color.yozo_ui_pg_play_laser_color1);
        setPenColor(penToolbar.getBlueBtn(), R.color.yozo_ui_pg_play_laser_color2);
        setPenColor(penToolbar.getYellowBtn(), R.color.yozo_ui_pg_play_laser_color3);
        setPenColor(penToolbar.getBlackBtn(), R.color._black);
        penToolbar.getRovokeBtn().setOnClickListener(v -> {
            sendMarkBroadcast(7);
            // Undo works on the undo stack of the projector's current frame; afterwards the cast
            // controller is started again.
            IsfUndoManager.getUndoManager(((Projector) projector).getFrameCount()).undo();
            castManager.start();
        });
    }

    private void setPenColor(ImageButton button, int colorRes) {
        button.setOnClickListener(v -> {
            // The colour resource is resolved at click time, so the current theme's value is the
            // one sent.
            MainApp.getInstance().actionEvent(469, getResources().getColor(colorRes));
            penToolbar.selectButton((ImageButton) v);
        });
    }

    /** Pen mode stops the animations and shows the ink layer of the current slide. */
    private void togglePenMode() {
        Projector p = (Projector) projector;
        // A mode of -1 is taken as ink being off, so this branch turns pen mode on.
        if (MainApp.getInstance().getIsfKit().getMode() == -1) {
            MainApp.getInstance().getIsfKit().startInk(p.getCurrentSlide(), p.getFrameCount());
            if (p.getListener() != null) {
                // The projector's listener is told of a reset before the players are released.
                p.getListener().onReset();
            }
            // Releasing the players stops the slide's media and animations while the user draws.
            p.releasePlayers();
            penToolbar.setVisibility(View.VISIBLE);
            penToolbar.showButtons();
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
            topUtils.getIsfIv().setSelected(true);
            // The click runs the red button's listener from setPenColor, so red becomes the
            // starting pen colour.
            penToolbar.getRedBtn().performClick();
        } else {
            MainApp.getInstance().getIsfKit().stopInk(false);
            penToolbar.setVisibility(View.GONE);
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.GONE);
            topUtils.getIsfIv().setSelected(false);
            // Leaving pen mode restarts the cast controller, as an undo or a new step also does.
            castManager.start();
        }
    }

    /** Shows or hides the top toolbar (a tap on the slide toggles it through onReset). */
    public void changeToolbarShown() {
        // The projector's playing state is then set to match, so hiding the toolbar also sets
        // playing to false.
        toolbarShown = !toolbarShown;
        topUtils.setViewVisibility(toolbarShown ? View.VISIBLE : View.GONE);
        // The strip follows the toolbar only while thumbnail mode is on; with it off, the strip
        // stays gone either way.
        if (!toolbarShown && thumbnailsShown) {
            thumbnails.setVisibility(View.GONE);
        } else if (toolbarShown && thumbnailsShown) {
            thumbnails.setVisibility(View.VISIBLE);
        }
        ((Projector) projector).setPlaying(toolbarShown);
    }

    private void quit() {
        // finish only schedules the close, so the ink is still cleared in this same call.
        finish();
        MainApp.getInstance().getIsfKit().clear();
    }

    private void sendMarkBroadcast(int msg) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("msg", msg);
        if (Build.VERSION.SDK_INT >= 26) {
            intent.addFlags(0x01000000);
        }
        sendBroadcast(intent);
    }

    private void setScreenSelected(boolean selected) {
        // topUtils is null until init runs, and the button changes only when its state differs.
        if (topUtils != null && topUtils.getScreenIv().isSelected() != selected) {
            topUtils.getScreenIv().setSelected(selected);
        }
    }

    /** {width, height} of the window the slides are laid out in. */
    private int[] getDisplaySize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // In multi-window mode the slide view's own laid-out size wins. For example, a 1080x1100
        // split pane is used instead of a 1080x2340 display. Before layout, or in full screen, the
        // display metrics are used.
        if (slideShow != null && slideShow.getWidth() > 0 && slideShow.getHeight() > 0 && UiUtil.isInMultiWindow(this)) {
            return new int[]{slideShow.getWidth(), slideShow.getHeight()};
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private void windowChanged(boolean inMultiWindow) {
        // In multi-window mode the status bar stays shown; otherwise the window is full screen.
        if (inMultiWindow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The projector calls this listener for every playback event, and it keeps the overlay and the
     * cast controller in step with the show.
     */
    private final Projector.PlaybackListener playbackListener = new Projector.PlaybackListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onStart(boolean isFirstFrame) {
            // On the first frame the back button is disabled and the first-slide tip appears. Any
            // start enables the next button again.
            if (isFirstFrame) {
                ((Projector) projector).setStatus(R.string.yozo_play_first_tip);
            }
            prePage.getPageBtn().setEnabled(!isFirstFrame);
            nextPage.getPageBtn().setEnabled(true);
        }

        @Override
        public void onEnd(boolean isLastFrame) {
            // The mirror of onStart: on the last frame the next button is disabled and the
            // last-slide tip appears.
            if (isLastFrame) {
                ((Projector) projector).setStatus(R.string.yozo_play_last_tip);
            }
            nextPage.getPageBtn().setEnabled(!isLastFrame);
            prePage.getPageBtn().setEnabled(true);
        }

        @Override
        public void onStepChanged(int frame, boolean isPaused) {
            // A frame of -1 leaves the undo button as it is. Otherwise the button shows at alpha
            // 77 of 255, about 30%, when that frame has nothing to undo.
            if (frame != -1) {
                penToolbar.getRovokeBtn().setImageAlpha(IsfUndoManager.getUndoManager(frame).canUndo() ? 255 : 77);
            }
            // Only a step that is not paused restarts the cast controller.
            if (!isPaused) {
                castManager.start();
            }
        }

        @Override
        public void onProgress(int position) {
            // The strip marks the current slide and scrolls to it, even while the strip is hidden.
            thumbAdapter.setCurrentSelect(position);
            thumbnails.scrollToPosition(position);
        }

        @Override
        public void onFrameReady(Bitmap canvas, boolean isAnim) {
            // Every drawn frame goes to the cast controller, with the flag that tells whether it
            // is part of an animation.
            castManager.refreshCastBitmap(canvas, isAnim);
        }

        @Override
        public void onReset() {
            // A tap on the slide reaches here as a reset and toggles the toolbar.
            changeToolbarShown();
        }

        @Override
        public void onPause2() {
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            castManager.notifyPlayStateChanged(playing);
        }
    };

    /**
     * A thumbnail tap makes the projector jump straight to that slide.
     */
    @Override
    public void onItemClick(int position) {
        ((Projector) projector).jumpTo(position);
    }

    /**
     * These two only pass on the cast controller's state to callers outside the activity.
     */
    public boolean isCast() {
        return castManager.isCasting();
    }

    public boolean ismIsCastSuccess() {
        return castManager.isBindSuccess();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is reported as handled even while the projector is null, so these keys never
        // reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (projector != null) {
                    projector.next();
                }
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (projector != null) {
                    projector.previous();
                }
                return true;
            // Back and escape skip super, so the default back handling never runs, and quit also
            // clears the ink.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                quit();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A scroll wheel turns the pages: down goes forward, up goes back.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && event.getAction() == MotionEvent.ACTION_SCROLL && projector != null) {
            float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (v < 0) {
                projector.next();
            } else if (v > 0) {
                projector.previous();
            }
            // A scroll with a vertical value of 0 is still taken as handled, with no page turn.
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after only a pause keeps the binding, but a resume after onStop binds again
        // because onStop cleared sdkBound.
        if (!sdkBound) {
            castManager.adaptMultiScreen();
            sdkBound = true;
        }
        // Every resume tells the controller the show is visible and starts it.
        castManager.onVisibilityChanged(true);
        castManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause stops the controller's timer but keeps the binding, which onStop drops.
        castManager.onVisibilityChanged(false);
        castManager.stopTimer2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        castManager.onVisibilityChanged(false);
        // The controller is stopped before it is unbound.
        castManager.stop();
        if (sdkBound) {
            castManager.unbindSdk();
            sdkBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is stopped before it is released, and the play-state broadcast that
        // follows matches the one sent in onCreate.
        castManager.stop();
        castManager.release();
        // The frame gets its undo state back only when it had nothing to undo before the show.
        if (!undoBefore && MainApp.getInstance() != null) {
            MainApp.getInstance().updateUndo(undoBefore);
        }
        castManager.sendPlayStateBroadcast(false);
        // The slide view reference is dropped so it is not kept once the activity is gone.
        slideShow = null;
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // After the window flag is switched, the slides are refitted to the new size with the
        // current notes setting.
        windowChanged(isInMultiWindowMode);
        if (projector != null) {
            int[] size = getDisplaySize();
            ((Projector) projector).adjustShowBounds2(size[0], size[1], remarksShown);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change such as a rotation refits the slides, but only once init has made the
        // projector.
        if (projector != null) {
            int[] size = getDisplaySize();
            ((Projector) projector).adjustShowBounds2(size[0], size[1], remarksShown);
        }
    }
}
