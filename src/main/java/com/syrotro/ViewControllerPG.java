/*
 * Drives the slide-document screen: it builds option panels and quick-option bars on demand from
 * resource ids, swaps the option set as the selection changes, and turns numbered app actions into
 * UI changes or calls through performAction and getActionValue. A fast scroll bar with a
 * page-thumbnail preview is fed by action 725 and by touch callbacks. Thumbnails are loaded on a
 * worker in handleThreadMessage, sent back to the UI handler as message 10004, and cached in
 * thumbBitmapArray by page index. The reading position is saved per file path with LitePal in
 * doSaveReadPosition and offered back through a resume banner that hides itself after a delay.
 * preInit must run before init, because init's banner logic uses the layout that preInit looks up,
 * and fields such as editMode, textColor, fillColor and pageCount are written by controller
 * callbacks and read by the inner option classes.
 */
package com.syrotro;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.report.ReportHelper;
import com.cyvelia.PGDocumentView;
import com.syrotro.android.file.object.dao.OpenPgFileInfo;
import com.syrotro.ui.dialog.InsertHyperlinkDialog;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.FastScrollBar;
import emo.commonkit.caption.HyperLink;
import java.util.List;

import org.litepal.LitePal;
import com.android.java.awt.Color;
import com.report.ReportTypeEdit;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.WriteActionLog;
import app.commonobj.style.ArrowStyle;
import emo.interfacekit.table.TableCellUtil;
import emo.main.YozoApplication;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import java.util.Locale;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.widget.FastScrollPreview;
import emo.utils.UiUtil;
import java.io.File;
import android.content.res.Configuration;
import android.widget.CompoundButton;
import androidx.appcompat.widget.AppCompatTextView;
import app.editor.EditHandler;
import com.report.OS3_1Parameter;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ContentDescriptionUtils;
import emo.main.MainApp;
import emo.simpletext.control.TextActionMenu;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.report.ReportTypeEdit.PptMenu;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.utils.SharePrefsHelper;
import java.util.ArrayList;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.SplitCellDialog;
import emo.ss.ctrl.SheetView;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import android.graphics.Canvas;
import android.graphics.Rect;
import com.syrotro.ui.widget.OptionGroupButton;
import emo.chart.control.ChartControl;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.report.ReportTypeEdit.ShapeOption;
import com.report.ReportTypeEdit.Insert;
import android.widget.Toast;
import emo.commonkit.font.FontUtil;
import android.content.pm.ActivityInfo;
import com.syrotro.dialog.YozoPgThumbDialog;
import com.syrotro.utils.BlockUtil;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.pg.event.ModelEventListener;
import emo.main.Utils;

/**
 * Subclass of ViewControllerBase for this document type. The base class supplies the handler,
 * thread handler, optionView, title and toolbar views, and the hook methods overridden below. The
 * inner non-static option classes read and write this controller's fields directly, so a change to
 * those fields affects every panel.
 */
public class ViewControllerPG extends ViewControllerBase {

    private static final String TAG = "ViewControllerPG";

    /**
     * Set to 0, 1 or 2 by onAppSelectionChanged. It is 0 after a selection change of kind 4 or 6,
     * 2 when text entry starts, and 1 when an object is selected or a table range covers more than
     * one cell. PgInsertOption and PgEditOption read it to choose which controls to show.
     */
    private int editMode = 0;
    /**
     * Banner that offers to jump back to the saved reading position.
     * setContinueFromLastPositionFuns shows it, and message 30001, playback, switching to edit
     * mode or action 674 hide it.
     */
    private RelativeLayout continueLayout;

    /**
     * handleMessage accepts this id and returns true without doing anything else.
     */
    private static final int MESSAGE_SHOW_HIDE_OUTLINE = 40001;

    /**
     * Placeholder shown in the fast-scroll preview while a page thumbnail is not in the cache yet.
     * It is loaded once in initFastScrollBar.
     */
    private Drawable notReadyBG;

    /**
     * Milliseconds to wait after the finger lifts from the scroll bar before message 10005 hides
     * the bar with an animation.
     */
    private final static int FAST_CLICK_DELAY_TIME = 1000;

    /**
     * Last font color and fill color applied through this controller. init seeds them from color
     * resources, the option callbacks update them, and the quick-option bars tint their color
     * icons with them.
     */
    private Integer textColor, fillColor;

    /**
     * Width and height in pixels passed with each preview drawable. initFastScrollPreview fills it
     * from dimension resources, and message 10003 overwrites the width to match the thumbnail's
     * aspect ratio. The same array is reused on every update.
     */
    private int[] previewSize = new int[2];

    /**
     * Reused buffer that receives the scroll thumb's bounds, so positioning the preview during a
     * drag allocates nothing.
     */
    private RectF scrollThumbBounds = new RectF();
    /**
     * Target preview height in pixels. It scales cached thumbnails and is also passed to action
     * 732 as the height to render.
     */
    private int fastScrollPreviewHeight;
    /**
     * Starts at 1 and is replaced when action 552 arrives. The fast-scroll code checks it before
     * mapping offsets to pages (greater than 0) and before driving the bar (greater than 1).
     */
    private int pageCount = 1;
    /**
     * Thumbnail cache keyed by page index. Entries are added on the UI thread when message 10004
     * arrives, and the cache recycles its bitmaps when they are evicted and in
     * cleanFastThumbCache.
     */
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();

    /**
     * Slide-in and slide-out animations for the scroll bar. They are loaded on first use, reused
     * afterwards, and cancelled before every show or hide so the two never overlap.
     */
    private Animation showAnimation, hideAnimation;

    /**
     * scrollStartTime and scrollStartOffset hold the start of the current speed-measuring window;
     * -1 means no sample has been taken yet.
     */
    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;
    /**
     * Time of the last insert-slide-note click, used by PgInsertOption to ignore repeat clicks
     * within one second.
     */
    private long lastClickTime = 0;

    public ViewControllerPG(AppFrameActivity activity) {
        super(activity);
    }

    /**
     * Looks up the resume banner and sets its top margin. preInit calls it, so the banner exists
     * before init reaches setContinueFromLastPositionFuns.
     */
    private void initContinueLayout() {
        continueLayout = activity.findViewById(R.id.yozo_ui_continue_from_last_position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) continueLayout.getLayoutParams();
        // The banner's top padding is subtracted so its content, not its padded edge, sits at the
        // dimension offset. For example, a 48 px dimension with 12 px top padding gives a 36 px
        // margin.
        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_last_read_position_margin_top) - continueLayout.getPaddingTop();
        continueLayout.setLayoutParams(layoutParams);
    }

    /**
     * No comment handling for this document type; the override does nothing.
     */
    @Override
    public void addNewComment(Object object) {

    }

    /**
     * Re-anchors the document container when the option view expands or collapses. With full set,
     * the container is pinned to the parent bottom with a bottom margin equal to the option view's
     * title height, so it sits under the expanded panel. Otherwise it is laid out directly above
     * the option view.
     */
    private void changeOfficeViewContainerLayout(boolean full) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) officeViewContainer.getLayoutParams();
        int bottomMargin = optionView.titleHeight;
        if (full) {
            // The opposite vertical rule is removed first, so the container keeps exactly one
            // bottom anchor after each switch.
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = bottomMargin;
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = 0;
            layoutParams.addRule(RelativeLayout.ABOVE, optionView.getId());
        }
        // The params object is mutated in place; setting it back is what triggers a new layout
        // pass.
        officeViewContainer.setLayoutParams(layoutParams);

    }

    /**
     * Frees every cached thumbnail and empties the cache; action 714 calls it. Entries that are
     * null or already recycled are skipped.
     */
    private void cleanFastThumbCache() {
        for (int i = 0; i < thumbBitmapArray.size(); i++) {
            Bitmap bitmap = thumbBitmapArray.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbBitmapArray.clear();
    }

    /**
     * Visible only when the bar has been created and is VISIBLE; INVISIBLE, the state the hide
     * paths leave it in, counts as hidden.
     */
    private boolean fastScrollBarVisible() {
        return fastScrollBar != null && fastScrollBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Linear search that returns the position of the first element equal to value, or -1 if there
     * is none. For example, in the transition table starting {0, 20, 21, ...}, value 21 gives 2.
     */
    private int getIndex(int[] objs, int value) {
        int index = -1;
        for (int i = 0; i < objs.length; i++) {
            if (value == objs[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads a typed array laid out in groups of three entries, with the menu resource id at the
     * first slot of each group. When type is 0, value is a menu id and the result is its group
     * number. When type is 1, value is a group number and the result is that group's menu id. A
     * miss or any other type returns -1.
     */
    private int getMenuIdOrIndexByType(final int xmlArraysId, final int type, int value) {
        TypedArray array = activity.getResources().obtainTypedArray(xmlArraysId);
        int len = array.length();
        int _value = -1;
        int index = -1;
        // Steps over whole groups. A 9-entry array has groups 0, 1 and 2 at array positions 0, 3
        // and 6.
        for (int i = 0; i < len; i += 3) {
            index++;
            int menuId = array.getResourceId(i, 0);
            if (type == 0) {
                if (value == menuId) {
                    _value = index;
                    break;
                }
            } else if (type == 1) {
                if (value == index) {
                    _value = menuId;
                    break;
                }
            }
        }
        // The TypedArray is recycled whether or not a match ended the loop early.
        array.recycle();
        return _value;
    }

    /**
     * Creates the fast scroll bar and its preview and wires the touch callbacks; preInit calls it.
     * Dragging shows the bar and preview, maps the bar offset to a page index through action 708,
     * and updates the preview through message 10003. Lifting the finger jumps to that page with
     * action 711 and schedules the hide.
     */
    private void initFastScrollBar() {
        fastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onStartTrackingTouch(FastScrollBar scrollBar) {
                // Cancels a pending hide so the bar does not slide away while the user is dragging
                // it.
                handler.removeMessages(10005);
                // Resets the preview to full-size placeholder geometry before the first index is
                // shown.
                initFastScrollPreview();
                showOrHideFastScrollBar(true, false);
                showOrHideFastScrollPreview(true);
                float offset = scrollBar.getOffset();

                // Action 712 is sent when tracking starts, before any page index is computed.
                performAction(712,null);
                try {
                    // Action 708 turns the bar offset into a zero-based page index. If this
                    // throws, the exception is swallowed and the preview keeps its placeholder and
                    // empty text.
                    int index = (int) getActionValue(708, offset);
                    fastScrollPreview.setPreviewText(String.valueOf(index + 1));
                    // The preview's tag holds the page index currently shown. Message 10003 reads
                    // it back, and onScrollOffsetChanged compares against it.
                    fastScrollPreview.setTag(index);
                    handler.sendEmptyMessage(10003);
                }catch (Exception e){

                }


            }

            @Override
            public void onScrollOffsetChanged(FastScrollBar scrollBar, float offset, boolean fromUser) {
                // Only user drags are handled; setValue calls made for action 725 arrive with
                // fromUser false and are ignored here.
                if (fromUser && pageCount > 0) {
                    showOrHideFastScrollBar(true, false);
                    showOrHideFastScrollPreview(true);
                    int value = (int) getActionValue(708, offset);
                    Integer oldValue = (Integer) fastScrollPreview.getTag();
                    // Message 10003 is sent only when the page index actually changes, so small
                    // drags within one page do not reload the preview.
                    if (oldValue == null || oldValue != value) {
                        fastScrollPreview.setTag(value);
                        handler.sendEmptyMessage(10003);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar scrollBar) {
                // The preview is cleared before it is hidden, so the next drag does not briefly
                // show a stale page.
                fastScrollPreview.setPreviewDrawable(null, null);
                fastScrollPreview.setPreviewText("");
                showOrHideFastScrollPreview(false);
                // With a page count of 0 or less, the jump is skipped and only the hide is
                // scheduled.
                if (pageCount > 0) {
                    float offset = scrollBar.getOffset();
                    int index = (int) getActionValue(708, offset);
                    // Action 711 moves the document to the page under the thumb when the finger is
                    // lifted.
                    performAction(711, index);
                }
                // The bar fades out FAST_CLICK_DELAY_TIME milliseconds after release unless
                // another drag or scroll cancels message 10005 first.
                handler.sendEmptyMessageDelayed(10005,FAST_CLICK_DELAY_TIME);
            }
        });
        // The preview is created after the bar, so the callbacks above must not run before this
        // assignment.
        fastScrollPreview = setupFastScrollPreview();
        // Both start hidden and without animation; they appear only on a drag or on a fast
        // document scroll.
        showOrHideFastScrollBar(false, false);
        showOrHideFastScrollPreview(false);
        fastScrollPreviewHeight = (int) activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
        notReadyBG = activity.getResources().getDrawable(R.drawable.yozo_ui_fast_scroll_preview_not_ready_phone);
    }

    /**
     * Gives the preview the placeholder at its full dimension size with right-aligned bottom text.
     * This runs at the start of each drag because message 10003 may have narrowed previewSize to a
     * thumbnail's width.
     */
    private void initFastScrollPreview() {
        Resources resources = activity.getResources();
        previewSize[0] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_width);
        previewSize[1] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
        fastScrollPreview.setPreviewText(null, Gravity.BOTTOM | Gravity.END);
    }

    /**
     * Opens the hyperlink dialog in mode 2. Action 699 passes an existing link and no values;
     * action 700 passes no link and the values array.
     */
    private void insertHyperlink(HyperLink hyperLink, Object[] values) {
        new InsertHyperlinkDialog(castActivity(), 2, hyperLink, "", values).show();
    }

    /**
     * Returns true only in read view mode, when titleWrap's Boolean tag is true, and when the
     * document fits in the view after subtracting the title and bottom toolbar heights. For
     * example, with a view height of 2000, a title of 150 and a toolbar of 150, 1700 px remain; a
     * document height of 1600 returns true. Callers use this to skip the title scroll animation
     * for short documents.
     */
    private boolean isDocumentHeightShorterThanViewport() {
        boolean readViewModeDisable = (boolean) titleWrap.getTag();
        if (readViewModeDisable && isReadViewMode()) {
            Object object = getActionValue(607);
            if (object instanceof PGDocumentView) {
                PGDocumentView pgDocumentView = (PGDocumentView) object;
                // The comparison uses >=, so a document exactly as tall as the free space also
                // counts as short.
                return (pgDocumentView.getHeight() - titleHeight - bottomToolbarHeight >= pgDocumentView.getTotalHeight());
            }
        }
        return false;
    }

    /**
     * When isRead is true, in read view mode, and the document fits under the title and toolbar,
     * this scrolls the container to minus the title height so the short document starts below the
     * title. Otherwise it does nothing.
     */
    private void resetDocumentLayoutWithSmallViewport(boolean isRead) {
        if (isRead && isReadViewMode()) {
            Object object = getActionValue(607);
            if (object instanceof PGDocumentView) {
                PGDocumentView pgDocumentView = (PGDocumentView) object;
                if (pgDocumentView.getHeight() - titleHeight - bottomToolbarHeight >= pgDocumentView.getTotalHeight()) {
                    if (officeViewContainer != null) {
                        // A negative scrollY shifts the content down by the title height. Action
                        // 718 and action 719 check for a negative scrollY to detect this state.
                        officeViewContainer.setScrollY((int) (-titleHeight));
                    }
                }
            }
        }
    }

    /**
     * Decides whether document scrolling is fast enough to reveal the scroll bar. The first call
     * only records a start sample. Windows shorter than 500 ms return false and keep the sample.
     * Longer windows compute pixels per second and return true above 2.5 root heights per second;
     * otherwise they start a new window.
     */
    private boolean shouldShowFastScrollBar(long time, int offset) {
        if (scrollStartTime < 0 || scrollStartOffset < 0) {
            scrollStartTime = time;
            scrollStartOffset = offset;
            return false;
        }
        if (time - scrollStartTime > 500) {
            // Speed in pixels per second. For example, a 3000 px move over 600 ms is 5000 px/s;
            // with a 1920 px root height, the threshold is 4800, so the bar is shown.
            double speed = Math.abs(offset - scrollStartOffset) * 1d / (time - scrollStartTime) * 1000d;
            if (speed > rootContainer.getHeight() * 2.5f) {
                return true;
            }
            // A slow window becomes the new start, so speed is always measured over recent
            // movement.
            scrollStartTime = time;
            scrollStartOffset = offset;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Shows or hides the scroll bar, sliding it in or out from the right when anim is true. Action
     * 713 is sent with the requested state before any visibility check, so it is sent even when
     * nothing changes on screen.
     */
    private void showOrHideFastScrollBar(boolean show, boolean anim) {
        performAction(713, show);
        // Cancels running animations first, so a hide that is still playing cannot turn the bar
        // INVISIBLE after it has been shown again.
        if (showAnimation != null)
            showAnimation.cancel();
        if (hideAnimation != null)
            hideAnimation.cancel();
        if (show) {
            // Already visible: no restart, which prevents flicker when scroll events arrive
            // repeatedly.
            if (fastScrollBar.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!anim) {
                fastScrollBar.setVisibility(View.VISIBLE);
                return;
            }
            if (showAnimation == null) {
                showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_right_in);
            }
            fastScrollBar.setVisibility(View.VISIBLE);
            fastScrollBar.startAnimation(showAnimation);
        } else {
            if (fastScrollBar.getVisibility() != View.VISIBLE) {
                return;
            }
            // Hiding uses INVISIBLE rather than GONE, so the bar keeps its size and position for
            // getThumbBounds.
            if (!anim) {
                fastScrollBar.setVisibility(View.INVISIBLE);
                return;
            }
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_right_out);
                // The end listener is attached once, when the animation is first loaded; the bar
                // is made INVISIBLE when the slide-out finishes.
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fastScrollBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            // The bar stays VISIBLE while this animation plays; the listener above hides it at the
            // end.
            fastScrollBar.startAnimation(hideAnimation);
        }

    }

    /**
     * Shows the preview vertically centred on the scroll thumb, or hides it.
     */
    private void showOrHideFastScrollPreview(final boolean show) {
        if (show) {
            fastScrollPreview.setVisibility(View.VISIBLE);
            fastScrollBar.getThumbBounds(scrollThumbBounds);
            // Centres the preview on the thumb. It is then clamped so it does not run past either
            // end of the bar.
            float top = scrollThumbBounds.centerY() - fastScrollPreview.getHeight() / 2f;
            if (fastScrollBar.getHeight() > fastScrollPreview.getHeight()) {
                // Clamp example: bar height 1000, preview height 200, thumb centre 950 gives top
                // 850, which is limited to 800. When the bar is not taller than the preview, no
                // clamp is applied.
                top = Math.min(fastScrollBar.getHeight() - fastScrollPreview.getHeight(), Math.max(top, 0));
            }
            fastScrollPreview.setTranslationY(top);
        } else {
            fastScrollPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Action 621 receives false only when both flags are true (in practice, keyboard visible in
     * portrait), and true in every other case.
     */
    private void showOrHideOutline(boolean value, boolean startAnim) {
        if (startAnim && value) {
            performAction(621, false);
        } else {
            performAction(621, true);
        }
    }

    /**
     * Handler for the banner's resume button. It reads the first record stored for the open file
     * path, hides the banner, cancels its auto-hide, and passes the saved page and scroll offset
     * to action 673. The view argument is not read, and database errors are swallowed so a failed
     * lookup just leaves the banner as it was.
     */
    private void restoreLastReadPosition(View view) {
        ReportHelper.reportDocTypeSeven(ReportHelper.DocType.PG.getType());
        try {
            List<OpenPgFileInfo> openPgFileInfos = LitePal
                    .where("fileName = ?", activity.getOpenFilePath())
                    .find(OpenPgFileInfo.class);
            // A null or empty query result means no saved position; nothing is restored.
            if (openPgFileInfos != null && openPgFileInfos.size() != 0) {
                //存在之前的阅读记录
                OpenPgFileInfo openPgFileInfo = openPgFileInfos.get(0);
                // The auto-hide timer is removed before hiding, so message 30001 cannot arrive
                // later for a banner that is already gone.
                handler.removeMessages(MESSAGE_HIDE_CONTINUE_LAYOUT);
                continueLayout.setVisibility(View.GONE);
                // Action 673 is sent with {page, scrollY}. doSaveReadPosition reads the same
                // action for a two-element {page, offset} array, so the format matches in both
                // directions.
                activity.performAction(673, new Object[]{openPgFileInfo.getPage(), openPgFileInfo.getScrollY()});
            }
        } catch (Exception e) {

        }
    }

    private static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = 20006;
    private static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = 20007;
    /**
     * Same value as the literal 30001 used in handleMessage and elsewhere in this controller.
     */
    private static final int MESSAGE_HIDE_CONTINUE_LAYOUT = 30001;
    /**
     * These equal the literal delays 3000 and 5000 used when the banner is scheduled to hide.
     */
    private final int DISMISS_DELAY = 3000;
    private final int DISMISS_DELAY_TALKBACK = 5000;

    /**
     * Factory for option panels. The base class calls it with an option resource id, and each id
     * maps to a panel class or to an anonymous subclass that binds a getter and a setter to action
     * ids. Some branches also log a usage event. Ids not listed fall through to the superclass.
     */
    @Override
    protected ViewControllerBase.OptionAbstract createOptionInstance(int optionID) {
        if (optionID == R.id.yozo_ui_main_option_id_pg_file) {
            return new PgFileOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_view) {
            return new PgViewOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_edit) {
            WriteActionLog.onEvent(activity, "OFFICE_EDIT_PG");
            return new PgEditOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_insert) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_OBJECT_PG");
            return new PgInsertOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_insert_chart) {
            return new ChartTypeOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_sign) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_EDIT_PG");
            return new PgSignOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_play) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_PLAY_PG");
            return new PgPlayOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_file_info) {
            return new FileInfoOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_shape) {
            return new PgShapeOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_picture) {
            return new PgPictureOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_table) {
            WriteActionLog.onEvent(activity, "OFFICE_INSERT_TABLE_PG");
            return new PgTableOption();
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_select_table) {
            return new TableObjectLayerOption(1);
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_chart) {
            return new PgChartOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_type) {
            return new ChartTypeOption();
        } else if (optionID == R.id.yozo_ui_option_id_chart_type_subtype) {
            return new ChartSubTypeOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_style) {
            return new ChartStyleOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_color_scheme) {
            return new ChartColorSchemeOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem) {
            return new ViewControllerPG.PgChartElemOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem_xaxis) {
            return new ChartXAxisOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_chart_elem_yaxis) {
            return new ChartYAxisOption();
        } else if (optionID == R.id.yozo_ui_option_id_chart_bg_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_name_chart_background_color)) {
                @Override
                Integer getColor() {
                    // The chart background color is read and written through action 191, the same
                    // id PgChartOption uses for its preset swatches.
                    return (int) getActionValue(191);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(191, color);
                }
            };
        } else if (optionID == R.id.yozo_ui_main_option_id_pg_transition) {
            WriteActionLog.onEvent(activity, "OFFICE_SIGN_TRANSITION_PG");

            // Languages whose code contains "zh" get the OptionGroupRecyclerView-based transition
            // panel; all others get the adapter-based English grid. Both share the same transition
            // id table.
            if (Locale.getDefault().getLanguage().contains("zh")) {
                return new ViewControllerPG.PgTransitionOption();
            }
            return new ViewControllerPG.PgTransitionOptionEN();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_format) {
            return new ViewControllerPG.PGFormatOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_templet) {
            return new ViewControllerPG.PGTempleteOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_edit_font_name) {
            return new PgEditFontNameOption();
        } else if (optionID == R.id.yozo_ui_pg_option_id_font_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_option_text_font_color)) {
                @Override
                Integer getColor() {
                    // Action 55 returns the text attribute array; index 2 holds the font color and
                    // may be null. A null array means no text attributes are available.
                    Object[] fontState = (Object[]) getActionValue(55);
                    return fontState != null ? (Integer) fontState[2] : null;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(61, color);
                    // The chosen color is also remembered in textColor, so the quick-option color
                    // icons and their repeat-color button use it.
                    textColor = color;
                }
            };

        } else if (optionID == R.id.yozo_ui_pg_option_id_item_bullets_numbers_more) {
            return new EditItemBulletsNumbersOption() {
                @Override
                void onBulletChanged(int result) {
                    performAction(62, result);
                }

                @Override
                Integer getBullet() {
                    // Bullet state is read and written through the same action id, 62.
                    return (Integer) getActionValue(62);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_insert_table_style_more) {
            return new WpInsertTableOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_table_style_more) {
            return new WpTableStyleOption() {
                @Override
                int getTableStyle() {
                    int[] styles = (int[]) getActionValue(130);
                    // Action 130 returns an int array whose first element is the current table
                    // style.
                    return styles[0];
                }

                @Override
                void onTableStyleChanged(int result) {
                    performAction(130, result);
                }
            };

        } else if (optionID == R.id.yozo_ui_wp_option_id_table_border_more) {
            return new WpEditCellBorderOption();
        } else if (optionID == R.id.yozo_ui_ss_option_id_cell_border_color) {
            return new ViewControllerBase.GridColorOption(activity.getString(
                    R.string.yozo_ui_ss_option_text_cell_border_color)) {
                // Last color seen or chosen in this panel; -1 until getColor or onColorChanged
                // sets it.
                private int selectedColor = -1;

                @Override
                Integer getColor() {
                    // Action 384 is queried twice, once for the null check and once for the value.
                    if (getActionValue(384) != null) {
                        int value = (int) getActionValue(384);
                        selectedColor = value;
                        // -1 from action 384 is shown as black; a null result is shown as white.
                        return value == -1 ? Color.BLACK.getRGB() : value;
                    }
                    return Color.WHITE.getRGB();
                }

                @Override
                void onColorChanged(int color) {
                    setResult(color);
                    selectedColor = color;
                    // Action 147 returns the current border description. Its color slots are
                    // rewritten below, and the whole object is sent back through action 146.
                    ArrowStyle borderAttr = (ArrowStyle) getActionValue(147);

                    // Nothing is applied when no table text editor is active.
                    SimpleTextView view = PUtilities.getActiveEditor();
                    if (view != null) {
                        // Index of the selected border type. Together with shape variant 4, it
                        // decides whether the new color is applied.
                        int leftIndex = TableCellUtil.getSelectedBorderType(view);
                        if (borderAttr != null) {
                            Loger.i("borderAttr === " + borderAttr.getShapeVariant() + "," + leftIndex + "," + isSame(borderAttr));
                        }
                        // apply the new color to every border line that is currently set
                        if (borderAttr != null && (borderAttr.getShapeVariant() != 4
                                || (borderAttr.getShapeVariant() == 4
                                && (leftIndex == 6 || leftIndex == 8 || leftIndex == 9
                                || leftIndex == 2 || leftIndex == 3) && isSame(borderAttr)))) {

                            // Only slots whose set flag is already true receive the new color.
                            // Unset border lines stay unset, and each set flag is written true
                            // again after its color is replaced.
                            if (borderAttr.isSecondSet()) {
                                borderAttr.setSecondColor(new Color(color));
                                borderAttr.setSecondSet(true);
                            }
                            if (borderAttr.isThirdSet()) {
                                borderAttr.setThirdColor(new Color(color));
                                borderAttr.setThirdSet(true);
                            }
                            if (borderAttr.isEndSet()) {
                                borderAttr.setEndColor(new Color(color));
                                borderAttr.setEndSet(true);
                            }

                            if (borderAttr.isStartSet()) {
                                borderAttr.setStartColor(new Color(color));
                                borderAttr.setStartSet(true);
                            }

                            if (borderAttr.isMidSet()) {
                                borderAttr.setMidColor(new Color(color));
                                borderAttr.setMidSet(true);
                            }

                            if (borderAttr.isFirstSet()) {
                                borderAttr.setFirstColor(new Color(color));
                                borderAttr.setFirstSet(true);
                            }
                            // The modified border object goes back through action 146, the same
                            // action PgTableOption uses for preset borders.
                            performAction(146, borderAttr);
                        }
                    }

                }
            };
        } else if (optionID == R.id.yozo_ui_ss_option_id_cell_border_style) {
            return new SsEditCellBorderStyleOption();
        } else if (optionID == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_cell_shading)) {
                @Override
                Integer getColor() {
                    Integer color = (Integer) getActionValue(148);
                    if (color == null) {
                        // With no shading (null), the grid shows the "none" color instead of a
                        // real color.
                        return activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
                    }
                    return color;
                }

                @Override
                void onColorChanged(int color) {
                    performAction(148, color);
                    fillColor = color;
                    // After the shading changes, the application receives action 462 with {4, -1,
                    // null}; onSwitchMode sends the same action with a text action menu mode in
                    // the middle slot.
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{4, -1, null});
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_table_option_id_insert_table) {
            return new ViewControllerBase.TableInsertOption() {
                @Override
                void onInsertChanged(int index) {
                    // Insert positions 0 to 3 map to actions 385, 386, 388 and 389, the same
                    // mapping PgTableOption.onQuickOptionClicked uses for its top, bottom, left
                    // and right buttons. Other indexes do nothing.
                    switch (index) {
                        case 0:
                            performAction(385, null);
                            break;
                        case 1:
                            performAction(386, null);
                            break;
                        case 2:
                            performAction(388, null);
                            break;
                        case 3:
                            performAction(389, null);
                            break;
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_table_option_id_delete_table) {
            return new ViewControllerBase.TableDeleteOption() {
                @Override
                void onInsertChanged(int index) {
                    // Delete positions 0 to 2 map to actions 390, 387 and 593; other indexes do
                    // nothing.
                    switch (index) {
                        case 0:
                            performAction(390, null);
                            break;
                        case 1:
                            performAction(387, null);
                            break;
                        case 2:
                            performAction(593, null);
                            break;
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_insert_more || optionID == R.id.yozo_ui_pg_option_id_insert_shape_more){
            return new MoreShapeOption() {
                @Override
                void insertShape(int[] result) {
                    // The shape pair {8, 0} is inserted with action 42, the action the text-box
                    // buttons use, instead of action 41 with the pair.
                    if (result[0] == 8 && result[1] == 0) {
                        performAction(42, null);
                    } else {
                        performAction(41, result);
                    }
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_fill_color_more) {
            // This fill panel passes four extra true flags to GridColorOption and also gives
            // alpha. createGradientPanel opens the gradient option.
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_fill_color), true, true, true, true) {
                @Override
                void createGradientPanel() {
                    showOption(R.id.yozo_ui_option_id_color_gradient);
                }

                @Override
                Integer[] getColorAndAlpha() {
                    Integer color = (Integer) getActionValue(90);
                    Integer alpha = (Integer) getActionValue(87);
                    // Color comes from action 90 and alpha from action 87; either may be null.
                    return new Integer[]{color, alpha};
                }

                @Override
                void onColorChanged(int color, int alpha) {
                    // The color and alpha are applied together as one int pair through action 89,
                    // and the color is also stored in fillColor.
                    performAction(89, new int[]{color, alpha});
                    fillColor = color;
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_border_color_more
                || optionID == R.id.yozo_ui_pg_option_id_picture_border_color_more) {
            return new GridColorOption(activity.getString(R.string.yozo_ui_pg_option_text_shape_border_color),
                    false, false, false) {
                @Override
                Integer getColor() {
                    // Shape and picture border colors share action 96 for both reading and
                    // writing.
                    return (int) getActionValue(96);
                }

                @Override
                void onColorChanged(int color) {
                    performAction(96, color);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_shape_effect_more
                || optionID == R.id.yozo_ui_pg_option_id_picture_effect_more) {
            return new ObjectEffectOption() {
                @Override
                Integer getShadow() {
                    // Shadow is read and written through action 100, and 3D through action 105.
                    return (Integer) getActionValue(100);
                }

                @Override
                Integer get3D() {
                    return (Integer) getActionValue(105);
                }

                @Override
                void onShadowChanged(int which) {
                    performAction(100, which);
                }

                @Override
                void on3DChanged(int which) {
                    performAction(105, which);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_border_width_more
                || optionID == R.id.yozo_ui_pg_option_id_shape_border_width_more) {
            return new ObjectBorderWidthOption() {
                @Override
                Float getBorderWidth() {
                    // Action 97 works with a Float border width.
                    return (Float) getActionValue(97);
                }

                @Override
                void onBorderWidthChanged(float result) {
                    performAction(97, result);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_border_type_more
                || optionID == R.id.yozo_ui_pg_option_id_shape_border_type_more) {
            return new MoreBorderStyleOption() {
                @Override
                void onBorderStyleChanged(int result) {
                    performAction(98, result);
                }

                @Override
                Integer getBorderType() {
                    // Border dash style is read and written through action 98.
                    return (int) getActionValue(98);
                }
            };
        } else if (optionID == R.id.yozo_ui_pg_option_id_picture_layer ||
                optionID == R.id.yozo_ui_pg_option_id_chart_layer ||
                optionID == R.id.yozo_ui_pg_option_id_shape_layer) {
            // Shape, picture and chart layer orders share one panel; the chosen order goes to
            // action 123.
            return new ObjectLayerOption(1) {
                @Override
                void onLayerChanged(int result) {
                    performAction(123, result);
                }
            };
        }else if (optionID == R.id.yozo_ui_pg_option_id_para_line_space) {
            return new PgLineSpaceOption() {

            };
        }else if (optionID == R.id.yozo_ui_pg_option_id_shape_preset_style) {
            // The usage report is sent when the panel object is created, not when a style is
            // chosen.
            ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.PRESET_STYLE.getName());
            return new ObjectPresetStyleOption() {
                @Override
                int getSelectType() {
                    // Action 577 gives the selected object's type. Line and shape presets go
                    // through actions 662 and 661 respectively.
                    return (int) getActionValue(577);
                }

                @Override
                int getSelectLinePresetStyle() {
                    return (int) getActionValue(662);
                }

                @Override
                int getSelectShapePresetStyle() {
                    return (int) getActionValue(661);
                }

                @Override
                void onLinePresetStyleChanged(int result) {
                    performAction(662, result);
                }

                @Override
                void onShapePresetStyleChanged(int result) {
                    performAction(661, result);

                }
            };
        }else if (optionID == R.id.yozo_ui_option_id_color_gradient){
            return new ObjectGradientFillOption(){

            };
        }
        // Unknown ids are handled by ViewControllerBase.
        return super.createOptionInstance(optionID);

    }


    /**
     * Returns true when a saved reading position exists for the open file path. A newly created
     * file always returns false, and a database error is treated as false.
     */
    public boolean isOpenedFile(){
        boolean returnVal = false;
        if (activity.isCreateFile()) {
            return false;
        }
        try {
            returnVal = LitePal.isExist(OpenPgFileInfo.class, "fileName = ?", activity.getOpenFilePath());
        } catch (Exception e) {

        }
        return returnVal;
    }


    /**
     * Saves the current page and scroll offset for the open file. Action 673 returns a two-element
     * array {page, scroll offset}, and the record also stores the close time used by the banner's
     * 24-hour check.
     */
    @Override
    protected void doSaveReadPosition() {
        OpenPgFileInfo openFileInfo = new OpenPgFileInfo();
        openFileInfo.setFileName(activity.getOpenFilePath());

        Object readPageInfoTmp = activity.getActionValue(673);

        // When no position is available, nothing is saved and the table is not trimmed.
        if (readPageInfoTmp == null) {
            return;
        }

        Object[] readPageInfo = (Object[]) readPageInfoTmp;

        int page = (int) readPageInfo[0];

        // The offset comes back as a Float. The unboxing casts assume that exact layout, {Integer,
        // Float}.
        float scrollOffset = (float) readPageInfo[1];

        openFileInfo.setPage(page);
        openFileInfo.setScrollY(scrollOffset);
        openFileInfo.setCloseTime(System.currentTimeMillis());

        // Only pages above 0 are stored. Any older rows for the same path are deleted first, so
        // each path keeps at most one row. With page 0 or less, the previous record stays as it
        // was.
        if (page > 0) {
            try {
                LitePal.deleteAll(OpenPgFileInfo.class, "fileName = ?", activity.getOpenFilePath());
            } catch (Exception e) {
            }
            openFileInfo.save();
        }


        // The table is trimmed once it grows past 2000 rows. Every row with the first returned
        // row's file name is deleted, so a single call can remove more than one row.
        List<OpenPgFileInfo> allPgFile = LitePal.findAll(OpenPgFileInfo.class);
        if (allPgFile != null && allPgFile.size() > 2000) {
            //删除数据库最前一条
            OpenPgFileInfo firstFile = allPgFile.get(0);
            if (firstFile != null) {
                LitePal.deleteAll(OpenPgFileInfo.class, "fileName = ?", firstFile.getFileName());
            }
        }
    }

    /**
     * Short documents shown with the title never animate the title bar on scroll; otherwise the
     * base class decides.
     */
    @Override
    protected boolean needStartTitleScrollAnimation(float speed) {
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

    /**
     * Sets up the main option set, the quick bar, and the default colors, then checks whether to
     * show the resume banner. The banner step relies on preInit having already looked up
     * continueLayout.
     */
    @Override
    public void init() {
        super.init();
        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_pg);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_pg);
        // Starts on the full main option set with the edit option selected; selection and mode
        // changes replace this later.
        optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
        // The soft-input toggle starts hidden and is shown again by onAppSelectionChanged when
        // text or an editable object is selected.
        optionView.setSoftInputVisible(false);

        String activityClassName = activity != null ? activity.getLocalClassName() : null;
        // The play option is enabled only when "pg" appears after the first character of the
        // activity's lower-cased local class name. For example, "ui.PgActivity" gives
        // "ui.pgactivity" with index 3, so it is enabled; a name that starts with "pg" gives index
        // 0, so it is disabled.
        boolean ispgFile = activityClassName != null && activityClassName.toLowerCase().indexOf("pg") > 0;
        optionView.setMainOptionEnabled(R.id.yozo_ui_main_option_id_pg_play, ispgFile);

        showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);

        // textColor starts as the black color resource and fillColor as the "none" color resource,
        // until the user picks colors.
        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        fillColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_pg);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_pg);

        setBottomToolbarItem();

        updateToolbarScreenOrientation(false);
        // Decides whether to show the banner now that continueLayout exists.
        this.setContinueFromLastPositionFuns();
    }

    /**
     * Bottom toolbar items. The first item is the orientation lock when auto-rotate is on and the
     * rotate button when it is off. Favorite is added only when favorites are supported and
     * isXSpaceFile is false for the launch intent.
     */
    @Override
    protected int[] getBottomToolbarVisibleItem() {
        boolean noAutoRotate = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean favoriteSupport = VivoUtils.isFavoriteSupport(activity);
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

    /**
     * Factory for quick-option bars. It reports some entries when the bar is created and falls
     * back to the superclass for unknown ids.
     */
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
            // The table style sub-bar gets the table main option as its mainOptionId, so its
            // "more" path opens under that option.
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
            // Picture and shape shadow bars share SubQuickOptionPictureEffect; only the option
            // opened by "more" differs.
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

    /**
     * Messages for the UI thread. 10005 hides the scroll bar, 10003 refreshes the preview and
     * queues thumbnail loads, 10004 stores a loaded thumbnail, 30001 hides the banner, and
     * 20006/20007 show and hide the zoom or page label. Any other message goes to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {

        int msgId = msg.what;
        if (msgId == 10005) {
            // hide the fast scroll bar and its preview
            showOrHideFastScrollBar(false, true);
            // The preview is hidden at once, while the bar slides out with an animation.
            showOrHideFastScrollPreview(false);
            return true;
        } else if (msgId == 10003) {
            // refresh the fast scroll preview and prefetch nearby thumbnails
            int index = (Integer) fastScrollPreview.getTag();
            // The page index comes from the preview's tag, which the drag callbacks set before
            // sending 10003.
            Bitmap bitmap = thumbBitmapArray.get(index);
            if (bitmap != null) {
                // The thumbnail is scaled to the preview height, keeping its aspect ratio. For
                // example, a 400x300 bitmap with a 200 px preview height gives a scale of 0.667
                // and a width of 266.7, rounded to 267.
                float scale = fastScrollPreviewHeight * 1.f / bitmap.getHeight();
                float w = bitmap.getWidth() * scale;
                Drawable drawable = FastScrollPreview.makeFastScrollPreviewDrawable(activity, bitmap);
                previewSize[0] = Math.round(w);
                previewSize[1] = fastScrollPreviewHeight;
                fastScrollPreview.setPreviewDrawable(drawable, previewSize);
            } else {
                // A page that is not cached yet shows the placeholder at the current previewSize.
                fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
            }
            // Pages are shown one-based, so index 0 is labelled "1".
            fastScrollPreview.setPreviewText(String.valueOf(index + 1));
            // s and e bound the prefetch window to five pages on each side. For example, index 8
            // with pageCount 10 gives s = 3 and e = min(13, 9) = 9. With pageCount 0, e falls back
            // to the index itself, because of max(-1, 8).
            int s = Math.max(index - 5, 0);
            int e = Math.min(index + 5, Math.max(pageCount - 1, index));
            // Iterates from the end because removeAt(i) shifts later entries down; going backwards
            // keeps the indices not yet visited valid. Entries selected by the condition are
            // recycled before removal so their pixel memory is released immediately.
            for (int i = thumbBitmapArray.size() - 1; i >= 0; --i) {
                int key = thumbBitmapArray.keyAt(i);
                if (key != index || key < s || key > e) {
                    Bitmap bm = thumbBitmapArray.valueAt(i);
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    thumbBitmapArray.removeAt(i);
                }
            }
            Handler threadHandler = getThreadHandler();
            // Loads queued for an earlier page are dropped before new ones are queued, so a fast
            // drag does not build up a backlog on the worker.
            threadHandler.removeMessages(10003);
            if (thumbBitmapArray.indexOfKey(index) < 0) {
                // The current page is queued first, so it is loaded before its neighbours.
                threadHandler.obtainMessage(10003, index, 0, null).sendToTarget();
            }
            // Pages above and below are queued alternately at growing distance. For example, index
            // 8 with s = 3 and e = 9 queues 9, 7, 6, 5, 4, 3 after 8, skipping any page already
            // cached.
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
            // The bitmap is rendered by handleThreadMessage and may be null; a null entry still
            // occupies its key in the cache.
            Bitmap bitmap = (Bitmap) msg.obj;
            thumbBitmapArray.put(index, bitmap);
            // When the arriving page is the one on screen, a single fresh 10003 redraws the
            // preview with it. Pending 10003 messages are removed first so only one redraw
            // happens.
            if (index == (Integer) fastScrollPreview.getTag()) {
                handler.removeMessages(10003);
                handler.sendEmptyMessage(10003);
            }
            return true;
        } else if (msgId == 30001) {
            continueLayout.setVisibility(View.GONE);

            return true;
        } else if (msgId == 40001) {


            // Accepted but produces no UI change.
            return true;
        } else if (msgId == 20007) {
            if (zoomValueView != null) {
                zoomValueView.setVisibility(View.GONE);
            }
            return true;
        } else if (msgId == 20006) {
            // Shows the label text and hides it 700 ms later. Each new 20006 removes the pending
            // 20007, so a run of updates keeps the label up until 700 ms after the last one.
            String zoomValue = (String) msg.obj;
            zoomValueView.setVisibility(View.VISIBLE);
            zoomValueView.setText(zoomValue);
            handler.removeMessages(20007);
            handler.sendEmptyMessageDelayed(20007, 700);
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Runs on the worker thread. 10003 renders the page in arg1 through action 732 at the preview
     * height and posts the bitmap back to the UI handler as 10004 with the same index, so the
     * cache is only touched on the UI thread.
     */
    @Override
    protected boolean handleThreadMessage(Message msg) {
        int msgId = msg.what;
        if (msgId == 10003) {
            int index = msg.arg1;
            Bitmap bitmap = (Bitmap) getActionValue(732, index, fastScrollPreviewHeight);
            handler.obtainMessage(10004, index, 0, bitmap)
                    .sendToTarget();
            return true;
        } else {
            return super.handleThreadMessage(msg);
        }
    }

    /**
     * Dispatches app action notifications to UI changes. Ids not handled here go to the
     * superclass; 897 is handled here and also passed on.
     */
    @Override
    protected void onAppActionPerformed(int id, Object params) {
        if (id == 552) {
            // pageCount is the reported value plus one, so a reported 0 means one page.
            pageCount = (Integer) params + 1;
        } else if (id == 15) {
            // Action 15 re-applies the short-document offset according to titleWrap's tag.
            resetDocumentLayoutWithSmallViewport((Boolean) titleWrap.getTag());
        } else if (id == 14) {
            String pageNum = (String) params;
            // The page label text from action 14 is shown through message 20006, which also
            // schedules its hide.
            handler.obtainMessage(20006, pageNum).sendToTarget();
        } else if (id == 439) {
            // Action 439 lets the user pick an image, resolves the Uri to a local file, and passes
            // that file's name to action 261. A null Uri or a failed lookup does nothing.
            pickImage(new GetImageCallback() {
                @Override
                public void onGotImage(Uri uri) {
                    if (uri != null) {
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
            // Action 714 drops the whole thumbnail cache.
            cleanFastThumbCache();
        } else if (id == 674) {
            // Action 674 hides the banner and cancels its timer only when the banner is visible.
            if (continueLayout != null && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
        } else if (id == 897) {
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_edit_format);
            super.onAppActionPerformed(id, params);
        } else if (id == 882) {
            if (params != null) {
                // The Boolean parameter chooses the title animation direction, -1 for true and 1
                // for false; a null parameter does nothing.
                animationScrollTitle((Boolean) params ? -1 : 1);
            }
        } else if (id == 718) {
            // Action 718 does nothing while the container has a negative scroll, which is the
            // short-document offset state.
            if (officeViewContainer.getScrollY() < 0) {
                return;
            }
            // The direction follows titleWrap's tag (true gives -1, false gives 1), and a false
            // parameter forces -1. The short-document offset is re-applied only when the direction
            // is positive.
            float progress = (Boolean) titleWrap.getTag() ? -1.f : 1.f;
            if (params != null && !(Boolean) params) {
                progress = -1.f;
            }
            resetDocumentLayoutWithSmallViewport(progress > 0);
            animationScrollTitle(progress);
        } else if (id == 719) {
            // Action 719 passes its parameter to action 720. With a negative scroll, this happens
            // at once. Otherwise the offset is cleared and the title animates first, and 720 is
            // sent only when that animation finishes. If the animation is cancelled, 720 is not
            // sent.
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
            // Action 725 carries {position rate, position, length} from document scrolling. The
            // bar is updated only for documents with more than one page and only when exactly
            // three values arrive.
            float positionRate;
            if (pageCount > 1 && fastScrollBar != null) {
                float[] values = (float[]) params;
                if (values != null && values.length == 3) {
                    positionRate = values[0];
                    float position = values[1];
                    float len = values[2];
                    // Positions are compared after rounding, so sub-pixel jitter neither counts as
                    // movement nor feeds the speed check.
                    if (Math.round(position) != Math.round(fastScrollBar.getOffset())) {
                        // A hidden bar appears with animation only when shouldShowFastScrollBar
                        // detects fast scrolling; the show is posted to the UI thread.
                        if (!fastScrollBarVisible() && shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(position))) {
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
            // Every scroll event restarts a one-second 10006 timer, handled by the superclass.
            handler.removeMessages(10006);
            handler.sendEmptyMessageDelayed(10006, 1000);
            // The pending hide is cancelled on every scroll and rescheduled only while the bar is
            // visible, so the bar stays up until one second after scrolling stops.
            handler.removeMessages(10005);
            if (fastScrollBarVisible()) {
                handler.sendEmptyMessageDelayed(10005, 1000);
            }
        } else if (id == 699) {
            // The soft keyboard is hidden before the edit-link dialog opens for the link passed
            // with action 699.
            activity.hideSoftInput();
            insertHyperlink((HyperLink) params, null);
        } else if (id == 700) {
            insertHyperlink(null, (Object[]) params);
        } else if (id == 664) {
            // Actions 664 and 665 both play the given file; the boolean passed to playMedia is
            // true for 664 and false for 665.
            playMedia((File) params, true);
        } else if (id == 665) {
            playMedia((File) params, false);
        } else if (id == 741) {
            ((AppFrameActivity) activity).hideFindLayout();
        } else {
            super.onAppActionPerformed(id, params);
        }
    }

    @Override
    protected void onKeyboardChanged(boolean visible, int keyboardHeight) {
        super.onKeyboardChanged(visible, keyboardHeight);
        // Passes the orientation as startAnim, so action 621 gets false only when the keyboard is
        // visible in portrait.
        showOrHideOutline(visible, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected float scrollToShowOrHideTitle(float scrolled, int startOffset, int endOffset, int offset) {
        // Short documents shown with the title consume the scroll distance unchanged instead of
        // moving the title.
        if (isDocumentHeightShorterThanViewport()) {
            return scrolled;
        }
        return super.scrollToShowOrHideTitle(scrolled, startOffset, endOffset, offset);
    }

    /**
     * Switches option sets between read-only and editable modes. Action 433 chooses between the
     * full and the reduced ("zero") main option arrays. In both modes, the application then
     * receives action 462 with the select text menu mode.
     */
    @Override
    protected void onSwitchMode(boolean readOnly) {
        super.onSwitchMode(readOnly);
        changeOfficeViewLayoutParam(readOnly);

        Object object = getActionValue(433);
        // 不可编辑
        if (readOnly) {
            // Read-only with action 433 true gets the read-mode set; otherwise the reduced set,
            // opened on the file option.
            if (object != null && (boolean) object) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_read_mode, R.id.yozo_ui_main_option_id_pg_file);
            } else {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            // The keyboard is hidden because read-only mode has no text entry.
            activity.hideSoftInput();
            showQuickOption(R.id.yozo_ui_quick_option_pg_read_model);
        } else {
            // 可以编辑
            if (object != null && (boolean)object) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
            } else {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
        }
        YozoApplication.getInstance().performActionFromApplication(462,
                new Object[]{4, TextActionMenu.MODE_SELECT, null});
        // Entering edit mode also removes the banner and its timer.
        if(!readOnly){
            if (continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation to portrait with the keyboard open, action 621 gets false, matching
        // what showOrHideOutline sends for that state.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (activity.isKeyboardVisible()) {
                performAction(621, false);
            }
        }
    }

    @Override
    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int id) {
        // Only the play button is handled here; every other toolbar item goes to the superclass.
        if (id != R.id.yozo_ui_bottom_toolbar_play) {
            super.onBottomToolbarItemClicked(toolbar, id);
        } else {
            ReportHelper.reportPlayClick();
            ReportHelper.reportBottomFunction(ReportHelper.DocType.PG.getType(), OS3_1Parameter.BottomFunction.PALY.getName());
            // The banner is dismissed before playback so it does not cover the slideshow.
            if (continueLayout != null && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
            // Play from the current page: action 572 with 0, the same call used by the read-mode
            // bar and the play panel.
            performAction(572, 0);
        }
    }

    /**
     * Handles choices from the "more" dialog by segue id; unknown ids go to the superclass.
     */
    @Override
    public void onMoreDialogCall(int segueId, Object data) {
        if (segueId == 25) {//另存
            // Save-as goes straight ahead unless isXSpaceFile or isSafeBox flags the launch
            // intent. In that case, a reminder dialog whose text depends on which flag is set must
            // be confirmed first.
            if (!VivoUtils.isXSpaceFile(activity.getIntent())&&!VivoUtils.isSafeBox(activity.getIntent())){
                saveasNew(false);
            }else {
                PrintRemindPhoneVDialog dialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        saveasNew(false);
                    }
                });
                dialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())?R.string.yozo_ui_save_as_remind_content:R.string.yozo_ui_save_as_safe_remind_content);
                dialog.showPrintRemindVDialog();
            }
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
        } else if (segueId == 19) {//是否打开批注
            boolean visiable = MainApp.getInstance().PGPageNoteStatus();
            Boolean on = (Boolean) data;
            // The note state is changed only when it differs from the requested one; the switch
            // state is reported either way.
            if (on) {
                if (!visiable) {
                    MainApp.getInstance().showPGPageNote(true);
                    WriteActionLog.onEvent(activity, "REVISE_MODE");
                }
            } else {
                if (visiable) {
                    MainApp.getInstance().showPGPageNote(false);
                }
            }
            ReportHelper.reportSwitchState(ReportHelper.SwitchName.MARK.getName(), ReportHelper.switchStatusName(on));
        } else if (segueId == 28) {//导出长图
            exportImage();
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
        } else if (segueId == 29) {//导出当前页图片
            exportSingleImage();
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
        } else if (segueId == 8) {//从当前播放
            // Play from the current page uses action 572 with 0; play from the start uses action
            // 573 with 1.
            performAction(572, 0);//0-当前页
            ReportHelper.reportSpecialSix(ReportTypeEdit.PptPlay.FORM_CURRENT_PAGE.getName());
        } else if (segueId == 9) {//从第一页播放
            performAction(573, 1);//1-首页
            ReportHelper.reportSpecialSix(ReportTypeEdit.PptPlay.FORM_HOME_PAGE.getName());
        } else {
            super.onMoreDialogCall(segueId, data);
        }
    }

    /**
     * Runs before init. It creates the fast scroll views and finds the banner, which init and the
     * action handlers use later.
     */
    @Override
    public void preInit() {
        super.preInit();

        initFastScrollBar();
        initContinueLayout();
    }

    /**
     * Opens the selected main option and reports the choice. It then reconciles sign mode using
     * action 517: a state of 0 stops, choosing the sign option outside state 2 enters sign mode,
     * and choosing any other option while in state 2 leaves it.
     */
    @Override
    public void onMainOptionSelected(int id, String content) {
        // The panel is shown before any mode change, so getDefaultSignState can inspect it.
        ViewControllerBase.OptionAbstract option = showOption(id);
        if (id == R.id.yozo_ui_main_option_id_pg_file) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.FILE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_edit) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.EDIT.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_insert) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.INSERT.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_sign) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.SIGN.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_play) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.PLAY.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_shape) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.SHAPE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_picture) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.PICTURE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_table) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.TABLE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_chart) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.CHART.getName());
        }
        int state = (Integer) getActionValue(517);
        if (state == 0) {
            return;
        }

        if (id == R.id.yozo_ui_main_option_id_pg_sign) {
            if (state != 2) {
                // Sign mode is not entered when the panel has no default sign state (null or -1).
                Integer defaultState = ViewControllerBase.getDefaultSignState(option);
                if (defaultState == null || defaultState == -1) {
                    return;
                }
                ((AppFrameActivity) activity).hideFindLayout();
                WriteActionLog.onEvent(activity, "SIGN_MODE");
                // Action 481 enters sign mode; the panel is then refreshed to show it.
                performAction(481, null);
                optionView.refreshCurrentOption();
            }
        } else if (state == 2) {
            // Leaving sign mode sends actions 429 and 355 in that order.
            performAction(429, null);
            performAction(355, null);
        }

    }

    @Override
    public void onExpandAnimator(boolean animToExpand, boolean expandState, OptionView.AnimatorValueHolder animatorValueHolder) {//optionView展开
        super.onExpandAnimator(animToExpand, expandState, animatorValueHolder);
        // The container is re-anchored from the final expand state, so it overlaps the expanded
        // panel or sits above the collapsed one.
        changeOfficeViewContainerLayout(expandState);

        if (!expandState) {
            // After collapsing, action 788 receives 0 to reset the offset reported during the
            // animation.
            performAction(788, 0f);//更新
        }
    }

    @Override
    public void onExpandAnimatorUpdated(OptionView.AnimatorValueHolder animatorValueHolder) {//optionView展开
        super.onExpandAnimatorUpdated(animatorValueHolder);
        float start = animatorValueHolder.getStartValue();
        float end = animatorValueHolder.getEndValue();
        float cur = animatorValueHolder.getCurrentValue();
        // Offset reported to action 788 while the panel animates: minus the distance left to the
        // larger endpoint. For example, start 0, end 600 and current 200 give -400.
        float height = -(Math.max(end, start) - cur);
        performAction(788, height);//更新
    }

    /**
     * Rebuilds the main options and quick bar when the selection changes. start is the selection
     * kind; end chooses the sub-tab for some shapes. Action 577 is the selected object type, and
     * editMode is updated along the way.
     */
    @Override
    protected void onAppSelectionChanged(int start, int end) {
        int mainOptionId = optionView.currentMainOption();
        int oriMainOptionId = -1;
        // The option view's tag holds the main option that was active before, if one was stored;
        // -1 when there is none.
        Object tag = optionView.getTag();
        if (tag != null) {
            oriMainOptionId = (int) tag;
        }

        // Selection kind 5 leaves everything unchanged.
        if (start == 5) {
            return;
        } else if (start == 4 || start == 6) {
            // Kinds 4 and 6 leave editing. wasEditing records whether an edit was in progress so
            // the panel stack can be popped back once.
            boolean wasEditing = editMode != 0;
            editMode = 0;
            if ((boolean) getActionValue(433)) {
                // When the sign option is open it stays current; only the option array is
                // replaced.
                if (mainOptionId == R.id.yozo_ui_main_option_id_pg_sign) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
                    if (wasEditing) {
                        optionView.optionBack();
                    }
                }
            } else {
                // Without action 433, only the reduced set on the file option is offered.
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
            optionView.setSoftInputVisible(false);
            return;
        } else if (start != 2) {
            // 进入文字编辑
            optionView.setSoftInputVisible(true);
            // Any kind other than 2, 4, 5 and 6 starts text entry: the soft-input toggle is shown
            // and editMode becomes 2.
            editMode = 2;
            int editType = (Integer) getActionValue(577);
            // Object type 9 in text entry gets the editable-shape options with the edit tab.
            if (editType == 9) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit, R.id.yozo_ui_main_option_id_pg_edit);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                return;
            }
            if (editType == 2) {
                // In a table, the table tab is selected unless the edit tab is already current, in
                // which case it stays current.
                if (optionView.currentMainOption() != R.id.yozo_ui_main_option_id_pg_edit) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table, R.id.yozo_ui_main_option_id_pg_table);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table, R.id.yozo_ui_main_option_id_pg_edit);
                }
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_edit);
                int cellSelection = TableCellUtil.getSelectionMode(PUtilities.getActiveEditor(), (byte) 1);
                // A cell selection mode other than 0 or 1 marks the state as object-level
                // selection (editMode 1).
                if (cellSelection != 0 && cellSelection != 1) {
                    editMode = 1;
                }
                return;
            }
            // Type 3 switches to the table-object option set, as for object selection.
            if (editType == 3) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table2, R.id.yozo_ui_main_option_id_pg_select_table);
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_object);
                return;
            }
            // The previous option array is remembered, so switchMainOption is told whether the
            // array changed and can rebuild if it did.
            int oldMainOptionRes = optionView.currentMainOptionRes();
            optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
            // When the previous main option was sound input, the edit tab is selected without a
            // rebuild, so the voice panel flow continues.
            if (oriMainOptionId == R.id.yozo_ui_main_option_id_sound_input) {
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                return;
            }
            boolean resChanged = oldMainOptionRes != optionView.currentMainOptionRes();
            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, resChanged);
            showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
            return;
        }

        // From here on the selection kind is 2, an object selection. Type 0 means nothing is
        // selected and changes nothing.
        Integer type = (Integer) getActionValue(577);
        if (type == 0) {
            return;
        }
        // Any non-zero object type counts as object selection.
        editMode = 1;

        switch (type) {
            case 3:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table2, R.id.yozo_ui_main_option_id_pg_select_table);
                optionView.setSoftInputVisible(true);
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_object);
                break;
            case 4:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_chart, R.id.yozo_ui_main_option_id_pg_chart);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_chart);
                break;
            case 5:
            case 9:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit);
                // For types 5 and 9, end 99 opens the shape tab and end 0 opens the edit tab; any
                // other end keeps the current tab.
                if (end == 99) {
                    optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_shape);
                } else if (end == 0) {
                    optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit);
                }
                optionView.setSoftInputVisible(true);
                if (type == 5) {
                    showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                } else {
                    // Action 578 tells whether the selected type-9 shape accepts text, which picks
                    // the text-box bar or the plain shape bar.
                    boolean acceptsText = (boolean) getActionValue(578);
                    if (acceptsText) {//当前选中形状是否可以录入文字
                        showQuickOption(R.id.yozo_ui_quick_option_pg_text_box);
                    } else {
                        showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                    }
                }
                break;
            case 8://图片
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_picture, R.id.yozo_ui_main_option_id_pg_picture);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_picture);
                break;
            case 10://形状
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_no_edit, R.id.yozo_ui_main_option_id_pg_shape);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                break;
            // Types 14 and 15 go back to the general option set without soft input.
            case 14:
            case 15:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
                break;
            // Unlisted types get the editable-shape set on the shape tab.
            default:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit, R.id.yozo_ui_main_option_id_pg_shape);
                optionView.setSoftInputVisible(true);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                break;
        }
    }

    /**
     * Sign mode changes need no extra UI here.
     */
    @Override
    protected void onSignModeChanged(boolean enable) {
    }

    /**
     * Shows the resume banner when a saved position exists for the file and the file was closed
     * less than 24 hours ago; otherwise it hides the banner. The banner hides itself after 3 s, or
     * 5 s when a screen reader is on. The resume click listener is set in every case.
     */
    public void setContinueFromLastPositionFuns() {
        if (isOpenedFile()) {
            try {
                // The lookup uses the application's file path, while isOpenedFile checks the
                // activity's open file path.
                List<OpenPgFileInfo> fileInfoList = LitePal.where("fileName = ?", activity.yozoApplication.getFilePath()).find(OpenPgFileInfo.class);
                if (fileInfoList != null && fileInfoList.size() != 0) {
                    OpenPgFileInfo fileInfo = fileInfoList.get(0);
                    long time = System.currentTimeMillis() - fileInfo.getCloseTime();
                    // 24 h is 86,400,000 ms; a file closed earlier than that loses the offer and
                    // any pending hide.
                    if (time > (24 * 60 * 60 * 1000)) {//24小时
                        this.handler.removeMessages(30001);
                        continueLayout.setVisibility(View.GONE);
                    } else {
                        continueLayout.setVisibility(View.VISIBLE);
                        continueLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        AppCompatTextView msg = (AppCompatTextView) continueLayout.findViewById(R.id.textView_msg);
                        AppCompatTextView button = (AppCompatTextView) continueLayout.findViewById(R.id.continue_button);
                        // The spoken announcement joins the message text, a tap-hint string and
                        // the button text.
                        String des = msg.getText().toString() + getActivity().getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_format_str) + button.getText().toString();
                        continueLayout.announceForAccessibility(des);
                        // The banner stays 5 s with a screen reader and 3 s otherwise, the same
                        // values as DISMISS_DELAY_TALKBACK and DISMISS_DELAY.
                        if(ContentDescriptionUtils.isTalkBackEnabled(getActivity())){
                            handler.sendEmptyMessageDelayed(30001, 5000);
                        }else{
                            handler.sendEmptyMessageDelayed(30001, 3000);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            continueLayout.setVisibility(View.GONE);
        }
        // The click handler is set even when the banner is hidden, so later visibility changes
        // need no further wiring.
        continueLayout.findViewById(R.id.continue_button).setOnClickListener(v -> {
            restoreLastReadPosition(v);
        });
    }

    /**
     * The report callbacks below are not used by this controller and are left empty.
     */
    @Override
    public void onReportSend(String url) {
    }

    @Override
    public void onReportOpen(String url) {
    }

    @Override
    public void onReportUpgrade() {
    }

    @Override
    public void onReportFeedBack() {
    }

    @Override
    public void onReportOpen() {
    }

    @Override
    public void onReportSend() {
    }

    /**
     * Sign panel whose pen-type list uses this document type's group array.
     */
    private class PgSignOption extends SignOption {
        @Override
        void init() {
            OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            recyclerView.setData(R.array.yozo_ui_option_group_pg_sign_type_group);
        }
    }

    //字体
    private class PgEditFontNameOption extends CommonEditFontNameOption {
        private PgEditFontNameOption() {
            super();
        }

        /**
         * The default font is the name at index 1 of the text attributes from action 55, or null
         * when no attributes are returned.
         */
        @Override
        protected String getDefaultFont() {

            Object[] values = (Object[]) getActionValue(55);
            return values != null ? (String) values[1] : null;

        }

    }

    /**
     * Reuses QuickOptionSign, replacing its resource and id fields with this document type's sign
     * sub-bar, pen, highlighter, eraser, sign and edit ids.
     */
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

    /**
     * Quick bar shown while editing text inside a shape: bold toggle, font color, size steps and
     * sound input.
     */
    public class PgQuickOptionShapeEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }

        @Override
        void setViewState() {
            Object[] data = (Object[]) getActionValue(55);
            boolean isBold = false;
            if (data != null) {
                // Index 3 of the attribute array is the bold flag; with no attributes, the toggle
                // shows unchecked.
                isBold = (boolean) data[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_pg_sub_quick_option_id_font_bold,isBold);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            // The color icon is tinted with the last chosen color, not the selection's current
            // color.
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_font_color, drawable);
        }


        @Override
        public void onQuickOptionCheckChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton.getId() == R.id.yozo_ui_pg_sub_quick_option_id_font_bold) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.BOLD.getName());
                performAction(56, checked);
            }
        }

        @Override
        public void onQuickOptionClicked(View view) {

            int id = view.getId();
            if (id == R.id.yozo_ui_pg_quick_option_id_text_box_font_color) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.FONT_COLOR.getName());
                Integer workingColor = null;
                Object[] data = (Object[]) getActionValue(55);
                if (data != null) {
                    workingColor = (Integer) data[2];
                }

                // If the selection's color differs from the last chosen textColor, that color is
                // applied in one tap. If they are equal, or the selection has no color, the full
                // palette opens. For example, last chosen red on black text applies red.
                if (workingColor != null && workingColor.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_pg_quick_option_id_font_size_increase) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.INCREASE_FONT_SIZE.getName());
                // Action 688 steps the font size: true increases it, false decreases it.
                performAction(688, true);
            } else if (id == R.id.yozo_ui_pg_quick_option_id_font_size_decrease) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.REDUCE_FONT_SIZE.getName());
                performAction(688, false);
            } else if (id==R.id.yozo_ui_quick_option_pg_sound_input) {
                // Sound input expands the panel and starts editing when the active view is not
                // already editing, then opens the voice panel.
                optionView.setExpanded(true);
                EditHandler editHandler = MainApp.getInstance().getActiveMediator().getView();
                if (editHandler != null && !editHandler.isEditing()) {
                    MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }
    }

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionTextBox extends QuickOptionAbstract{

        /**
         * Quick bar for a selected text box: bold, font and fill color, layer, size steps, border
         * and sound input.
         */
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_text_box;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.yozo_ui_pg_sub_quick_option_id_font_bold:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.BOLD.getName());
                    performAction(56, isChecked);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_text_box_font_color:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.FONT_COLOR.getName());
                    Integer color = null;

                    Object [] state = (Object[]) getActionValue(55);
                    if(state != null){
                        color = (Integer)state[2];
                    }
                    // Same repeat-color rule as the shape-edit bar: a color different from
                    // textColor is applied directly; otherwise the palette opens.
                    if (color != null && color.intValue() != textColor.intValue()) {
                        performAction(61, textColor);
                    } else {
                        showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                    }
                    break;
                case R.id.yozo_ui_pg_quick_option_id_text_box_fill_color:
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_text_box_layer:
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_font_size_increase:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.INCREASE_FONT_SIZE.getName());
                    performAction(688, Boolean.TRUE);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_font_size_decrease:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.REDUCE_FONT_SIZE.getName());
                    performAction(688, Boolean.FALSE);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_border:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.OUTLINE.getName());
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_shape, R.id.yozo_ui_pg_option_label_shape_border);
                    break;
                // Sound input here also switches to the edit tab, but only when editing had to be
                // started.
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {
            // Bold comes from index 3 of the attributes; the fill icon uses action 88, and the
            // font icon uses textColor.
            boolean isBlod = false;
            Object[] objectstate = (Object[]) getActionValue(55);
            if(objectstate!=null){
                isBlod = (boolean)objectstate[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_pg_sub_quick_option_id_font_bold, isBlod);

            int fillColor = 0;
            // Action 88 is unboxed to int, so this assumes it returns a non-null Integer whenever
            // a text box is selected.
            fillColor = (Integer) getActionValue(88);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            drawable = makeColorIcon(activity,drawable,fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_fill_color,drawable);

            drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_font_color,drawable);
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 形状快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionShape extends QuickOptionAbstract {

        /**
         * Cached by getQuickOptionRes and reused by setViewState, so getQuickOptionRes must run
         * first for the fill icon to be drawn.
         */
        boolean canFillColor = false;

        @Override
        public int getQuickOptionRes() {
            // Action 115 reports whether the shape supports fill, which picks the bar with or
            // without the fill button.
            canFillColor = (boolean)getActionValue(115);
            if(canFillColor) {
                return R.array.yozo_ui_quick_option_pg_shape;
            }else{
                return R.array.yozo_ui_quick_option_pg_shape_no_edit;
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_shape_fill_color:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.FILL_COLOR.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_layer:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_border:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.OUTLINE.getName());
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_shape, R.id.yozo_ui_pg_option_label_shape_border);
                    break;
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {
            // The fill icon is drawn only when the bar includes the fill button.
            if(canFillColor){
                int fillColor = 0;
                Drawable drawable;
                fillColor =  (Integer)getActionValue(88);
                drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity,drawable,fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_shape_fill_color, drawable);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 图片快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    public class PgQuickOptionPictureRotate extends QuickOptionAbstract {

        /**
         * Four rotate and flip buttons with no "more" entry.
         */
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_picture_rotate;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // true means rotate right or flip horizontally, false means rotate left or flip
            // vertically, on actions 568 and 569.
            Boolean min = false, max = true;
            switch (v.getId()) {
                //旋转对象
                case R.id.yozo_ui_pg_quick_option_id_picture_rotate_right:
                    performAction(568, max);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_rotate_left:
                    performAction(568, min);
                    break;
                //翻转对象
                case R.id.yozo_ui_pg_quick_option_id_picture_flip_horizontal:
                    performAction(569, max);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_flip_vertical:
                    performAction(569, min);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionPicture extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            // Action 579 decides whether the picture bar includes the crop button.
            boolean hasPath = (boolean)getActionValue(579);
            if(hasPath) {
                return R.array.yozo_ui_quick_option_pg_picture;
            }else
                return R.array.yozo_ui_quick_option_pg_picture_no_clip;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_picture_clip:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.CUT.getName());
                    // Crop starts through action 622, the same action the picture panel's crop
                    // item uses.
                    performAction(622, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_layer:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_picture_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_border:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.OUTLINE.getName());
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_picture, R.id.yozo_ui_pg_option_label_picture_border);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 表格快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 快捷选项计算类
     *
     */

    public class PgQuickOptionTable extends QuickOptionAbstract {

        /**
         * Quick bar for text editing inside a table cell: bold, font color, cell fill, borders and
         * sound input.
         */
        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_free_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.yozo_ui_wp_quick_option_id_table_bold:
                    performAction(56, isChecked);
                    break;
                default:
                    break;
            }
            // The superclass also receives every check change after the bold case.
            super.onQuickOptionCheckChanged(button, isChecked);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_wp_quick_option_id_table_font_color:
                    Integer color = null;
                    Object [] state = (Object[]) getActionValue(55);
                    if(state != null){
                        color = (Integer)state[2];
                    }
                    // Unlike the text-box bars, a null selection color also applies textColor;
                    // only an equal color opens the palette.
                    if (color == null || !color.equals(textColor)) {
                        performAction(61, textColor);
                    } else {
                        showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                    }
                    break;
                case R.id.yozo_ui_wp_quick_option_id_table_fill_color:
                    // Switches to the table main option without the usual transition, then opens
                    // the shading palette on top of it.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_table, false);
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
                    break;
                case R.id.yozo_ui_wp_quick_option_id_table_border:
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_table, false);
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_border_more);
                    break;
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

            Object [] state = (Object [])getActionValue(55);
            if(state != null) {
                boolean isBold = (boolean) state[3];
                optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_table_bold, isBold);
            }

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_font_color,drawable);

            // The cell fill icon is refreshed only while a table editor is active; a null shading
            // is shown as white.
            if(PUtilities.getActiveEditor() != null) {
                Integer cellFillColor = null;
                cellFillColor = (Integer) getActionValue(148);
                if (cellFillColor == null) {
                    cellFillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
                }
                drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity, drawable, cellFillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_fill_color, drawable);
            }
        }

    }

    /**
     * Quick bar for a selected table object. The four layer buttons map to order codes 2 (up), 4
     * (top), 1 (down) and 3 (bottom) on action 123; any other button returns without an action.
     */
    public class PgQuickOptionTableObject extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_free_table_select;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int tab = 0;
            switch (v.getId()) {
                //调整对象层次
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_up:
                    tab = 2;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_top:
                    tab = 4;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_down:
                    tab = 1;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_bottom:
                    tab = 3;
                    break;
                default:
                    return;
            }
            performAction(123,  tab);
        }

        @Override
        void setViewState() {

        }
    }

    /**
     * Quick bar for a selected chart. Data source and row/column switch run actions 587 and 586
     * directly; the other buttons open the matching panels.
     */
    public class PgQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_chart;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_chart_datasource:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.DATA_SOURCE.getName());
                    performAction(587, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_color_scheme:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHANGE_COLOR.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_color_scheme);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_style:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHART_STYLE.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_style);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_elem:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHART_ELEMENT.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_elem);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_switch_row_column:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.SWITCH_ROW_COLUMN.getName());
                    performAction(586, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_layer:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_layer);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    /**
     * Quick bar in read-only mode: play from the current page, export as PDF, or share as an
     * image.
     */
    private class PgReadModeQuickOption extends QuickOptionAbstract {
        @Override
        void setViewState() {

        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_pg_read_quick_bar;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton optionView, boolean isChecked) {
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int viewId = optionView.getId();
            if (viewId == R.id.yozo_ui_quick_option_pg_play_current_page) {
                int type = 0;
                performAction(572, type);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_export_pdf) {
                // an empty presentation cannot be exported
                if(YozoApplication.getInstance().getPageCount() == 0){
                    // An empty document (page count 0) cannot be exported; a message is shown
                    // instead.
                    showToastMessage(activity.getString(R.string.yozo_ui_can_not_export_pdf));
                }else {
                    saveasNew(true);

                }

            } else if (viewId == R.id.yozo_ui_quick_option_pg_file_share_as_image) {

                exportImage();

            }
        }
    }

    /**
     * Quick bar in edit mode: insert slide, text box, chart and sound input. setViewState reloads
     * the recent-shape list from preferences and shows the sign sub-bar only when action 517
     * reports state 2.
     */
    private class PgEditModeQuickOption extends QuickOptionAbstract {
        @Override
        void setViewState() {
            // The list must be loaded here before processCurrentShape runs, because that method
            // dereferences it.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }

            int typeSg = (int) getActionValue(517);
            if (typeSg == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_pg_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_pg_sign);
            }


        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_pg_edit_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton optionView, boolean isChecked) {
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int viewId = optionView.getId();
            if (viewId == R.id.yozo_ui_quick_option_pg_insert_slide) {
                ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_SLIDE.getName());
                performAction(575, null);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_insert_txt_box) {
                ReportHelper.reportSpecialButton(ReportTypeEdit.PptMenu.ADD_TEXT.getName());
                performAction(42, null);
                // A text box is recorded as recent shape number 6, the same number the insert
                // panels use for their text-box button.
                processCurrentShape(6);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_insert_chart) {
                showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_chart);
            } else if (viewId == R.id.yozo_ui_quick_option_pg_sound_input) {

                ViewControllerPG.this.optionView.setExpanded(true);
                EditHandler editView = MainApp.getInstance().getActiveMediator().getView();
                if (editView != null) {
                    boolean isEditing = editView.isEditing();
                    if (!isEditing) {
                        editView = MainApp.getInstance().getActiveMediator().getView();
                        editView.beginEdit(false);
                    }
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        /**
         * Recent shape numbers persisted under "CurrentShape" in the "Yozo_InsertShape"
         * preferences; the insert panels share this key.
         */
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        // remembers the shape as recently used, keeping at most six
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            // Example: [0, 13, 7, 8, 1, 2] plus 6 becomes seven entries, so 0 is dropped, giving
            // [13, 7, 8, 1, 2, 6]. A shape already in the list is neither added again nor moved.
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }
    }

    /**
     * Insert-shape sub-bar. Each button inserts one shape through action 41 with a {group, item}
     * pair and records it in the recent-shape list.
     */
    private class PgSubQuickOptionInsertShape extends QuickOptionAbstract {

        @Override
        void setViewState() {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }
        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_shape;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int id = optionView.getId();
            int processShapeIndex = 0;
            // Button-to-recent-number mapping: shape_6 gives {1,2} and 1, shape_2 gives {1,1} and
            // 0, shape_3 gives {2,1} and 13, shape_4 gives {2,9} and 7, shape_5 gives {2,7} and 8.
            if (id == R.id.yozo_ui_quick_option_pg_insert_shape_6) {
                performAction(41, new int[]{1, 2});
                processShapeIndex = 1;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_2) {
                performAction(41, new int[]{1, 1});
                processShapeIndex = 0;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_3) {
                performAction(41, new int[]{2, 1});
                processShapeIndex = 13;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_4) {
                performAction(41, new int[]{2, 9});
                processShapeIndex = 7;
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_shape_5) {
                performAction(41, new int[]{2, 7});
                processShapeIndex = 8;
            } else {
                // Unknown buttons return before anything is recorded.
                return;
            }
            processCurrentShape(processShapeIndex);
        }

        @Override
        public void onQuickOptionMore() {
            // "More" switches to the insert main option without the usual transition, opens the
            // full shape picker, and then runs the superclass behaviour.
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_insert, false);
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_shape_more);
            super.onQuickOptionMore();
        }

        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        // remembers the shape as recently used, keeping at most six
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }
    }


    /**
     * Insert-table sub-bar. Each of the five buttons inserts a table with style 18, 25, 32, 39 or
     * 46 through action 43; these are the same style numbers PgTableOption shows.
     */
    private class PgSubQuickOptionInsertTable extends QuickOptionAbstract {
        @Override
        void setViewState() {

        }

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int arrayId) {
            return ViewControllerPG.this.getSubQuickOptionImpl(arrayId);
        }

        @Override
        public void onQuickOptionClicked(View optionView) {
            int id = optionView.getId();
            if (id == R.id.yozo_ui_quick_option_pg_insert_table_1) {
                activity.performAction(43, new Integer(18));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_2) {
                activity.performAction(43, new Integer(25));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_3) {
                activity.performAction(43, new Integer(32));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_4) {
                activity.performAction(43, new Integer(39));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_5) {
                activity.performAction(43, new Integer(46));
            }
        }

        @Override
        public void onQuickOptionMore() {
            // "More" opens the insert main option and then the full insert-table style list.
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_insert, false);
            showOptionFromQuick(R.id.yozo_ui_pg_option_id_insert_table_style_more);
            super.onQuickOptionMore();
        }
    }

    /**
     * Line-spacing panel with three preset buttons (1, 1.5 and 2) and a free number picker. Both
     * paths apply the value through action 79 and keep the buttons and picker in agreement.
     */
    private class PgLineSpaceOption extends OptionAbstract implements View.OnClickListener, HorizontalNumberPicker.Callback {

        /**
         * The layout is inflated when the field is initialised, before the constructor body wires
         * its listeners.
         */
        private ScrollView detailView = (ScrollView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_line_space, null);

        PgLineSpaceOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_line_space));
            detailView.findViewById(R.id.linespace_single).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_singles).setOnClickListener(this);
            detailView.findViewById(R.id.linespace_double).setOnClickListener(this);
            HorizontalNumberPicker horizontalNumberPicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);
            horizontalNumberPicker.setCallback(this);
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_single));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_singles));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.linespace_double));
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Shows the current spacing from index 10 of the text attributes. The picker shows values
         * in quarter steps, and the preset buttons highlight only exact 1, 1.5 or 2. With no
         * attributes, nothing is updated.
         */
        @Override
        void setViewState(Object target) {

            HorizontalNumberPicker lineSpacePicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);

            Object[] attr = (Object[]) getActionValue(55);
            if (null != attr) {

                float lineSpace = (Float) attr[10]; // 行距
                double spCoff = lineSpace;
                // only set, non-default values in steps of 0.25 are shown in the picker
                if (0.0d != spCoff && -1.0d != spCoff
                        && 0.0f == (100.f * lineSpace % 25.f)) {
                    // Example: 1.25 gives 125 % 25 = 0, so it is selected; 1.3 gives about 130 %
                    // 25 = 5, so the picker is cleared. 0 and -1 are also cleared.
                    lineSpacePicker.setSelectedValue(lineSpace);
                } else {
                    lineSpacePicker.clearSelectedValue();
                }

                // Anything other than exactly 1.0, 1.5 or 2.0 gives -1, which leaves all three
                // buttons deselected.
                int res = 1.0d == spCoff ? R.id.linespace_single
                        : ((1.5d == spCoff) ? R.id.linespace_singles
                        : ((2.0d == spCoff) ? R.id.linespace_double
                        : -1));

                setButtonState(res);
            }
        }

        @Override
        public void onClick(View v) {
            HorizontalNumberPicker lineSpacePicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_line_space);
            int id = v.getId();
            int res = -1;
            float spacing = 0;
            if (id == R.id.linespace_single) {
                spacing = 1.f;
                res = R.id.linespace_single;
            } else if (id == R.id.linespace_singles) {
                spacing = 1.5f;
                res = R.id.linespace_singles;
            } else if (id == R.id.linespace_double) {
                spacing = 2.f;
                res = R.id.linespace_double;
            } else {
                // Clicks from other views apply nothing.
                return;
            }
            performAction(79, spacing);
            setButtonState(res);
            // The picker is synced to the preset that was just applied, so both controls show the
            // same value.
            lineSpacePicker.setSelectedValue(spacing);
        }

        /**
         * Selects at most one of the three preset buttons: the one matching res, or none for any
         * other value.
         */
        private void setButtonState(int res) {
            View singleButton = detailView.findViewById(R.id.linespace_single);
            View singlesButton = detailView.findViewById(R.id.linespace_singles);
            View doubleButton = detailView.findViewById(R.id.linespace_double);

            if (res == R.id.linespace_single) {
                singleButton.setSelected(true);
                singlesButton.setSelected(false);
            } else if (res == R.id.linespace_singles) {
                singleButton.setSelected(false);
                singlesButton.setSelected(true);
            } else {
                singleButton.setSelected(false);
                singlesButton.setSelected(false);
                if (res == R.id.linespace_double) {
                    doubleButton.setSelected(true);
                    // The double case returns early so the final deselect of the double button is
                    // skipped for it.
                    return;
                }
            }
            doubleButton.setSelected(false);

        }

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float value) {
            // Only the line-space picker applies a value, but the buttons are re-synced for any
            // picker.
            if (picker.getId() == R.id.yozo_ui_pg_option_id_edit_line_space) {
                performAction(79, value);
            }

            double spCoff = value;
            int res = -1;
            res = 1d == spCoff ? R.id.linespace_single
                    : ((1.5d == spCoff) ? R.id.linespace_singles
                    : ((2.0d == spCoff) ? R.id.linespace_double
                    : res));
            setButtonState(res);
        }

    }

    /**
     * Template panel. Choosing an item maps its menu id to a group index in the template group
     * array, reads the template path at that index, and passes {"0", path} to action 243.
     */
    class PGTempleteOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit_templete, null);
        private OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_templete_rv);

        PGTempleteOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_edit_templet));
            recyclerView.setCallback(this);
            // Fixed size and no nested scrolling let the list size itself inside the scrolling
            // option page.
            recyclerView.setHasFixedSize(true);

            recyclerView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object target) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int itemIndex, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int itemIndex) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int groupIndex, int checkedItem) {

            TypedArray templeteArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_pg_option_array_templete_path);
            // Type 0 lookup: a menu id becomes its group number; -1 means the item is not in the
            // array and nothing is applied.
            int fontInfoResId = getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_templete_group, 0, checkedItem);
            if (fontInfoResId != -1) {
                String toActions = templeteArray.getString(fontInfoResId);
                String[] objects = new String[]{"0", toActions};
                activity.performAction(243, objects);
            }
            // The path array is recycled whether or not a template was applied.
            templeteArray.recycle();
        }


    }

    /**
     * Layout-format panel: a two-column grid whose position is the format index read and written
     * through action 67.
     */
    class PGFormatOption extends OptionAbstract {

        private RecyclerView detailView = (RecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit_format, null);
        private FormatAdapter formatAdapter = new FormatAdapter(activity);

        PGFormatOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_pg_option_text_edit_format));
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            detailView.setLayoutManager(layoutManager);
            detailView.setAdapter(formatAdapter);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object target) {

            // The current format index from action 67 becomes the highlighted cell.
            int val = (int) getActionValue(67);

            formatAdapter.setCheckedPosition(val);
        }

        /**
         * Holds the clickable cell, its icon and its label for one format.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLL;
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLL = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
                imageView = itemView.findViewById(R.id.yozo_ui_option_item_icon);
                textView = itemView.findViewById(R.id.yozo_ui_option_item_text);
            }

        }

        /**
         * Adapter for the format grid. Each entry of the format group array points to a two-item
         * array: label resource, then icon resource.
         */
        private class FormatAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

            private SparseIntArray iconResources = new SparseIntArray();
            private SparseIntArray textResources = new SparseIntArray();
            private int checkedPosition = -1;
            private Context context;

            public FormatAdapter(Context context) {
                this.context = context;
                // Loads labels and icons once at construction, keyed by grid position.
                TypedArray formatItemArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_pg_format_group);
                int count = formatItemArray.length();
                for (int i = 0; i < count; i++) {
                    int itemResId = formatItemArray.getResourceId(i, 0);
                    TypedArray itemArray = context.getResources().obtainTypedArray(itemResId);
                    int textRes = itemArray.getResourceId(0, 0);
                    int iconRes = itemArray.getResourceId(1, 0);
                    // Each nested array is recycled as soon as its two ids have been read.
                    itemArray.recycle();
                    textResources.put(i, textRes);
                    iconResources.put(i, iconRes);
                }
                formatItemArray.recycle();
            }


            @Override
            public int getItemCount() {
                return iconResources.size();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_option_page_layout_icon_text_format_item, null));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // The position is stored as the tag, so the single shared click listener knows
                // which cell was tapped.
                holder.itemLL.setOnClickListener(this);
                holder.itemLL.setTag(position);
                holder.imageView.setImageResource(iconResources.get(position));
                NightModeHelper.setViewNightMode(activity, holder.imageView, 0);
                NightModeHelper.setViewNightMode(activity, holder.itemLL, 0);
                holder.textView.setText(textResources.get(position));
                // The checked cell gets the checked background, and every other cell gets the
                // normal one, because holders are reused.
                if (checkedPosition == position) {
                    holder.itemLL.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_option_item_background_checked);
                } else {
                    holder.itemLL.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_option_item_background_normal);
                }
                TouchFeedback.attachAlphaTouch(holder.itemLL.getContext(), holder.itemLL);
            }

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The format is applied only when it differs from action 67's current value, and
                // the choice is reported under its label.
                if (position != -1 && (Integer) getActionValue(67) != position) {
                    performAction(67, position);
                    ReportHelper.reportTypeName(activity.getString(textResources.get(position)));
                }
                // The position is recorded without notifying the adapter, so backgrounds change on
                // the next rebind.
                checkedPosition = position;
            }


            /**
             * Sets the highlighted cell and rebinds every item.
             */
            public void setCheckedPosition(int position) {
                checkedPosition = position;
                notifyDataSetChanged();
            }
        }
    }

	/**
	 * Table panel built on the word-processor table layout. The insert and delete rows, and the
	 * text labels of the merge and split buttons, are hidden. It applies styles, shading and
	 * borders through actions 130, 148 and 146, and merges or splits the selected cells.
	 */
	class PgTableOption extends OptionAbstract implements OptionGroupRecyclerView.Callback, View.OnClickListener {

		private View detailView;
		/**
		 * -16777216 is 0xFF000000, opaque black, used as the border color default.
		 */
		int borderColor = -16777216;
		/**
		 * Field initialisers run before the constructor body, so action 146 is read once, when the
		 * panel object is created.
		 */
		Object value = getActionValue(146);

		PgTableOption() {
			super(true);
			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table, null);

			//PG不需要此此布局
			detailView.findViewById(R.id.yozo_ui_wp_table_option_id_insert_table).setVisibility(View.GONE);
			detailView.findViewById(R.id.yozo_ui_wp_table_option_id_delete_table).setVisibility(View.GONE);

			detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell_textview).setVisibility(View.GONE);
			detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell_textview).setVisibility(View.GONE);

			detailView.findViewById(R.id.yozo_ui_pg_table_option_id_insert_table).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_pg_table_option_id_delete_table).setOnClickListener(this);

			detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell).setOnClickListener(this);

			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style)).setCallback(this);
			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color)).setCallback(this);
			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_table_border)).setCallback(this);

			TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell));
			TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell));
			CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
		}

		@Override
		public View getView() {
			return detailView;
		}

		/**
		 * Syncs shading, style and merge availability with the selection. tableState is the
		 * selected count from TableCellUtil, or -1 without an active editor.
		 */
		@Override
		void setViewState(Object object) {
			SimpleTextView stv = PUtilities.getActiveEditor();
			int tableState = stv!=null ? TableCellUtil.getSelectedCount(stv, (byte)1) : -1;
			int fill_color[] = {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)};
			int[] checkIds = {R.id.yozo_ui_wp_option_id_cell_fill_color_none,
					R.id.yozo_ui_wp_option_id_cell_fill_color_blue,
					R.id.yozo_ui_wp_option_id_cell_fill_color_green,
					R.id.yozo_ui_wp_option_id_cell_fill_color_yellow,
					R.id.yozo_ui_wp_option_id_cell_fill_color_red};

			int checkId = -1;
			Integer actionFillColor = null;
			if (getActionValue(148) != null) {
				actionFillColor = (Integer) getActionValue(148);
			}

			if (actionFillColor == null) {
				// With no shading reported and a selection state other than 0, the "none" swatch
				// is shown as checked. When tableState is 0, no swatch is checked.
				if (tableState!=0)
					actionFillColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
			}
			if (actionFillColor != null) {
				for (int i = 0; i < fill_color.length; i++) {
					if (actionFillColor == fill_color[i]) {
						checkId = checkIds[i];
						break;
					}
				}
			}

			OptionGroupRecyclerView fillColorOptionGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color);
			fillColorOptionGroup.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_cell_fill_color_group, checkId);


			int tableStyles[] = {18, 25, 32, 39, 46};
			int tableIds[] = {R.id.yozo_ui_wp_option_id_table_style_01, R.id.yozo_ui_wp_option_id_table_style_02,
					R.id.yozo_ui_wp_option_id_table_style_03, R.id.yozo_ui_wp_option_id_table_style_04,
					R.id.yozo_ui_wp_option_id_table_style_05};
			checkId = -1;
			// A missing style result keeps this five-element zero array, which matches no style,
			// so no style is checked.
			int[] tables = new int[5];
			if (getActionValue(130) != null) {
				tables = (int[])getActionValue(130);
			}

			if (tables != null) {
				for (int i = 0; i < tableStyles.length; i++) {
					if (tables[0] == tableStyles[i]) {
						checkId = tableIds[i];
						break;
					}
				}
			}
			OptionGroupRecyclerView tableStyleOptionGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style);
			tableStyleOptionGroup.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_table_style_group, checkId);

			// Merge is disabled and dimmed for selection states 8, 0, 1 and 5.
			if(tableState==8 || tableState==0 || tableState==1 || tableState==5){
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(false);
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(0.5f);
			}else{
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(true);
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(1f);
			}
		}

		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
			int id = view.getId();
			// Each style button applies its style number through action 130: 18, 25, 32, 39 or 46.
			if (id == R.id.yozo_ui_wp_option_id_table_style) {
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.TABLE_STYLE.getName());
				if (checkedId == R.id.yozo_ui_wp_option_id_table_style_01) {
					activity.performAction( 130, new Integer(18));// 表格1
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_02) {
					activity.performAction( 130, new Integer(25));// 表格2
				}  else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_03) {
					activity.performAction( 130, new Integer(32));// 表格3
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_04) {
					activity.performAction( 130, new Integer(39));// 表格4
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_05) {
					activity.performAction( 130, new Integer(46));// 表格5
				}
			} else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
				int fill_color[][] = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
						R.id.yozo_ui_wp_option_id_cell_fill_color_none},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
								R.id.yozo_ui_wp_option_id_cell_fill_color_blue},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
								R.id.yozo_ui_wp_option_id_cell_fill_color_green},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
								R.id.yozo_ui_wp_option_id_cell_fill_color_yellow},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
								R.id.yozo_ui_wp_option_id_cell_fill_color_red}};
				// A shading id missing from the table applies -1.
				int color = -1;
				for (int i = 0; i < fill_color.length; i++) {
					if (checkedId == fill_color[i][1]) {
						color = fill_color[i][0];
						break;
					}
				}
				performAction( 148, color);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.SHADING.getName());
				fillColor = color;
			} else if (id == R.id.yozo_ui_wp_option_id_table_border) {
				if(value!=null){
					borderColor = (int)((Object[])value)[1];
				}
				int index = 0;
				if (checkedId == R.id.yozo_ui_wp_option_id_table_border_01) {
					index = 0;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_02) {
					index = 1;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_03) {
					index = 2;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_04) {
					index = 3;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_05) {
					index = 4;
				}

				// The border choice is sent as {border type, black, 1, 0.5f}. TABLE_Border_INDEX
				// maps button positions 0 to 4 to border types 0, 3, 13, 10 and 4.
				performAction( 146, new Object[]{TABLE_Border_INDEX[index],Color.BLACK.getRGB(),1,0.5f});
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.FRAME.getName());
			}
		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean isChecked) {

		}

		/**
		 * The "more" items of each group open the larger palette for that group.
		 */
		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
			int id = view.getId();
			if (id == R.id.yozo_ui_wp_option_id_table_style) {
				if (itemId == R.id.yozo_ui_wp_option_id_table_style_more) {
					showOption(R.id.yozo_ui_wp_option_id_table_style_more);
				}
			} else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
				if (itemId == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
					showOption(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
				}
			} else if (id == R.id.yozo_ui_wp_option_id_table_border) {
				if (itemId == R.id.yozo_ui_wp_option_id_table_border_more) {
					showOption(R.id.yozo_ui_wp_option_id_table_border_more);
				}
			}
		}

		@Override
		public int getQuickOptionRes(boolean isLandscape) {
			return 0;
		}

		/**
		 * Quick insert buttons reuse actions 385, 386, 388 and 389. The style button scrolls the
		 * expanded panel to the style group. Clear empties the cell content and refreshes the
		 * active sheet view when there is one.
		 */
		@Override
		public void onQuickOptionClicked(int itemId) {
			if(itemId==R.id.yozo_ui_quick_option_pg_insert_top){
				performAction(385, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_bottom){
				performAction(386, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_left){
				performAction(388, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_right){
				performAction(389, null);
			}else if(itemId == R.id.yozo_ui_quick_option_pg_table_style){
				optionView.setExpanded(true);
				optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_table_style);
			}else if(itemId == R.id.yozo_ui_quick_option_pg_table_clear){
				SimpleTextView stv = PUtilities.getActiveEditor();
				// Clear does nothing without an active editor.
				if(stv == null) return;
				stv.getActionManager().editClearContent(stv);
				SheetView sv = MainApp.getInstance().getActiveTable();
				if(sv != null) {
					sv.requestRefresh();
				}
			}
		}

		/**
		 * Opens the insert or delete row/column panels, merges the selection with action 591, or
		 * opens the split dialog.
		 */
		@Override
		public void onClick(View v) {
			SimpleTextView stv = PUtilities.getActiveEditor();
			int id = v.getId();
			if (id == R.id.yozo_ui_pg_table_option_id_insert_table) {
				showOption(R.id.yozo_ui_pg_table_option_id_insert_table);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.INSERT_ROW_COLUMN.getName());
			} else if (id == R.id.yozo_ui_pg_table_option_id_delete_table) {
				showOption(R.id.yozo_ui_pg_table_option_id_delete_table);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.DELETE_ROW_COLUMN.getName());
			} else if (id == R.id.yozo_ui_wp_option_id_merge_cell) {

				int tableState = TableCellUtil.getSelectedCount(stv, (byte)1);
				// Merge with nothing selected (count 0) does nothing.
				if(tableState==0){
					return;
				}
				performAction( 591, null);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.MERGE_CELL.getName());
			} else if (id == R.id.yozo_ui_wp_option_id_split_cell) {
				// Split needs an active editor; the dialog itself collects the row and column
				// counts.
				if(stv == null) return;
				SplitCellDialog splitCellDialog = new SplitCellDialog(castActivity());
				splitCellDialog.show();
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.SPLIT_CELL.getName());
			}
		}

		/**
		 * Border types for the border buttons, indexed by button position.
		 */
		private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

		/**
		 * Color and resource-id pairs for the shading swatches; onGroupCheckedChanged builds its
		 * own copy of the same pairs.
		 */
		private final int[][] FILL_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
				R.id.yozo_ui_wp_option_id_cell_fill_color_none},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
						R.id.yozo_ui_wp_option_id_cell_fill_color_blue},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
						R.id.yozo_ui_wp_option_id_cell_fill_color_green},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
						R.id.yozo_ui_wp_option_id_cell_fill_color_yellow},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
						R.id.yozo_ui_wp_option_id_cell_fill_color_red}};

		/**
		 * Style number and resource-id pairs for the five style buttons.
		 */
		private final int[][] TABLE_STYLE = {{18, R.id.yozo_ui_wp_option_id_table_style_01},
				{25, R.id.yozo_ui_wp_option_id_table_style_02},
				{32, R.id.yozo_ui_wp_option_id_table_style_03},
				{39, R.id.yozo_ui_wp_option_id_table_style_04},
				{46, R.id.yozo_ui_wp_option_id_table_style_05}};
	}

	/**
	 * Full table style list. With type 1, a click inserts a new table in that style through action
	 * 43; otherwise it restyles the current table through action 130.
	 */
	private class PgTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
		private int type = -1;
		PgTableStyleOption(int type) {
			this();
			this.type = type;
		}
		PgTableStyleOption() {
			super(activity.getString(R.string.yozo_ui_option_table_style));
			detailView.setCallback(this);
			TypedArray styles = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
			// The style array alternates item id and a second entry, so only even positions hold
			// ids; allStyle maps each id to its even position.
			for (int index = 0, count = styles.length(); index < count; index+=2) {
				allStyle.put(styles.getResourceId(index, 0), index);
			}
			styles.recycle();
		}

		/**
		 * Forty style numbers in grid order, indexed by item id position divided by 2.
		 */
		private int TABLE_STYLE_INDEX[] = {10, 11, 12, 13, 14, 17, 24, 31, 38, 45,
				18, 25, 32, 39, 46, 19, 26, 33, 40, 47, 20, 27, 34, 41, 48,
				21, 28, 35, 42, 49, 22, 29, 36, 43, 50, 23, 30, 37, 44,	51};
		private SparseIntArray allStyle = new SparseIntArray();
		private OptionGroupRecyclerView detailView;

		{
			// The instance initializer runs before the constructor body, so detailView exists when
			// the constructor calls setCallback on it.
			detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table_style_item, null);
		}

		@Override
		public View getView() {
			return detailView;
		}

		@Override
		void setViewState(Object object) {
		}

		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean isChecked) {
		}

		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
			// Example: an item stored at array position 6 gives index 3 and style 13. An id
			// missing from allStyle gets SparseIntArray's default of 0, which is the first style.
			int index = allStyle.get(itemId)/2;

			if(type==1){
				activity.performAction(43, TABLE_STYLE_INDEX[index]);
			}else{
				activity.performAction(130, TABLE_STYLE_INDEX[index]);
			}
		}
	}

    /**
     * Chart element panel: title visibility, text and position, legend visibility and position,
     * data labels, and links to the axis panels. setViewState detaches each checkbox listener
     * while syncing it, so refreshing does not send actions back.
     */
    private class PgChartElemOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        /**
         * Overlay views that block taps on the title, legend and axis controls when those elements
         * are off or unsupported.
         */
        private View disableCheckTitle, disableCheckLegend, disableXAxis, disableYAxis;//是否禁用RecyclerView的点击事件
        private OptionGroupCheckbox chartTitleCheck;//图表标题
        private TextView chartTitleText;
        private OptionGroupCheckbox chartLegendCheck;//图例
        private OptionGroupRecyclerView chartLegendRecyclerView;
        private OptionGroupCheckbox chartDataLebelCheck;//数据标签
        private OptionGroupRecyclerView locationRV;//标题位置

        PgChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));//图表元素
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_chart_elem, null);
            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_unchecked);
            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_list);
            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_label_check);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_list_unchecked);
            disableXAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_yaxis_unchecked);


            View xAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_xaxis);
            View yAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_yaxis);
            xAxis.setOnClickListener(this);
            yAxis.setOnClickListener(this);
            chartTitleText.setOnClickListener(this);//图表标题
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkBox, boolean isChecked) {
            int id = checkBox.getId();
            if (id == R.id.yozo_ui_pg_option_id_chart_elem_title_check) {//图表标题
                // The checkbox state is applied through action 164 first; the UI is then updated
                // to match.
                performAction(164, isChecked);
                if (isChecked) {
                    // 点击radiobutton选中后立即刷新text
                    String title = (String) getActionValue(165);
                    String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                    title += preName;
                    // The label shows the chart title from action 165 followed by the
                    // predefined-suffix string.
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);
                    // After the title is turned on, the position already checked in the list is
                    // re-applied through action 166: 0 for top, 1 for overlay.
                    int position = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    switch (position) {
                        case R.id.yozo_ui_option_id_chart_title_top:
                            activity.performAction(166, 0);
                            break;
                        case R.id.yozo_ui_option_id_chart_title_cover:
                            activity.performAction(166, 1);
                            break;
                        default:
                            break;
                    }
                } else {
                    String title = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_legend_check) {//图例
                // Legend visibility goes to action 167, and the legend list is blocked while the
                // legend is off.
                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_label_check) {//数据标签
                // Data label visibility goes to action 170.
                performAction(170, isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_pg_option_id_chart_elem_title) {//图表标题
                final ChartTitleDialog dlg = new ChartTitleDialog(castActivity(), 0);
                dlg.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // An empty title turns the title off in the UI. The checkbox listener is
                        // removed around setChecked(false), so no action 164 is sent for it.
                        if (title == null || title.length() == 0) {//如果图表标题为空的话
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(PgChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                        title += preName;
                        chartTitleText.setText(title);
                    }
                });
                dlg.show();
                // The keyboard is requested 100 ms after show, once the dialog's input field can
                // take focus.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlg.showKeyboard();
                    }
                }, 100);
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_xaxis) {
                showOption(R.id.yozo_ui_pg_option_id_chart_elem_xaxis);
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_yaxis) {
                showOption(R.id.yozo_ui_pg_option_id_chart_elem_yaxis);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int groupViewId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int position) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int groupViewId, int checkedId) {
            // Legend ids map to positions 1 to 5 on action 168 (bottom, right-top, top, right,
            // left); title ids map to 0 and 1 on action 166.
            int id = checkedId;
            //图例
            if (id == R.id.yozo_ui_option_id_chart_legend_bottom) {
                performAction(168, 1);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_righttop) {
                performAction(168, 2);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_top) {
                performAction(168, 3);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_right) {
                performAction(168, 4);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_left) {
                performAction(168, 5);
            } else if (id == R.id.yozo_ui_option_id_chart_title_top) {//图表标题
                activity.performAction(166, 0);
            } else if (id == R.id.yozo_ui_option_id_chart_title_cover) {//图表标题
                activity.performAction(166, 1);
            }
        }

        @Override
        void setViewState(Object obj) {
            //标题
            boolean isVisualTitle = (boolean) getActionValue(164);
            // Removing the listener while syncing stops setChecked from sending action 164 back.
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(isVisualTitle);
            chartTitleCheck.setOnCheckedChangeListener(this);
            String title = (String) getActionValue(165);
            String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
            title += preName;
            chartTitleText.setText(title);
            if (isVisualTitle) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }
            // Positions other than 0 and 1 leave the title position list unchanged.
            int position = (int) activity.getActionValue(166);
            int checkLocationId = -1;
            switch (position) {
                case 0:
                    checkLocationId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    checkLocationId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
                default:
                    break;
            }
            if (checkLocationId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, checkLocationId);
            }


            boolean legendVisible = (boolean) getActionValue(167);
            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(legendVisible);
            chartLegendCheck.setOnCheckedChangeListener(this);
            if (legendVisible) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }
            Integer legendPosition = (Integer) getActionValue(168);
            // Legend positions outside 1 to 5 fall back to showing the right position.
            int checkId = R.id.yozo_ui_option_id_chart_legend_right;
            switch (legendPosition) {
                case 1:
                    checkId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    checkId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    checkId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    checkId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    checkId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
                default:
                    break;
            }
            if (checkId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, checkId);
            }
            //数据标签

            boolean isVisualDataLabel = (boolean) getActionValue(170);

            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(isVisualDataLabel);
            chartDataLebelCheck.setOnCheckedChangeListener(this);
            //按图表类型禁用坐标轴选项：类型3、6禁用x轴和y轴，类型7只禁用x轴
            disableXAxis.setVisibility(View.GONE);
            disableYAxis.setVisibility(View.GONE);
            // Action 163 returns chart info; only element 0, the chart type, is read here.
            int[] chartInfo = (int[]) getActionValue(163);
            if (chartInfo[0] != 3 && chartInfo[0] != 6) {
                if (chartInfo[0] == 7) {
                    disableXAxis.setVisibility(View.VISIBLE);
                }
            } else {
                disableXAxis.setVisibility(View.VISIBLE);
                disableYAxis.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter-based transition grid with five columns. A tap applies that transition to the
     * current slide through action 69 with {1, id}; checking apply-all sends {0, id} for the
     * current transition.
     */
    private class PgTransitionOptionEN extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener{

        // transition ids in the order of the items shown in the grid
        private int[] transitionOrder = new int[]{
                0,
                20,
                21,
                17,
                18,
                19,
                54,
                55,
                56,
                57,
                48,
                40,
                41,
                42,
                43,
                44,
                45,
                46,
                47,
                3,
                4,
                49,
                50,
                51,
                52,
                53,
                32,
                33,
                34,
                35,
                36,
                37,
                38,
                39,
                29,
                30,
                31,
                22,
                23,
                24,
                25,
                26,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                1,
                2,
                5,
                6,
                7,
                8,
                27,
                28,
                58
        };

        private OptionGroupCheckbox applyAll;
        private RecyclerView recyclerView;
        /**
         * Adapter that draws the grid and applies a transition on tap.
         */
        private TransitionAdapter transitionAdapter;

        private class TransitionAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener
        {

            private Context context;
            private SparseIntArray iconResources = new SparseIntArray();
            private SparseIntArray textResources = new SparseIntArray();
            /**
             * Grid position of the highlighted transition, or -1 for none.
             */
            private int checkedPosition = -1;

            @Override
            public int getItemCount() {
                return iconResources.size() ;
            }

            public TransitionAdapter(Context context) {
                this.context = context;
                TypedArray array = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_pg_transition_group);
                int length = array.length();
                // every third entry references an array holding the item's text and icon
                for(int i = 0, j = 0; i < length; i+=3, j++){
                    // Only the third entry of each group is read, the reference to the nested
                    // {label, icon} array; the group index j becomes the grid position.
                    int resourceId = array.getResourceId(i + 2, 0);
                    TypedArray typedArray = activity.getResources().obtainTypedArray(resourceId);
                    int textResId = typedArray.getResourceId(0, 0);
                    int iconResId = typedArray.getResourceId(1, 0);
                    typedArray.recycle();
                    textResources.put(j, textResId);
                    iconResources.put(j, iconResId);
                }
                array.recycle();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_option_page_layout_icon_text_transition_item_en, null));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                holder.itemLL.setOnClickListener(this);
                holder.itemLL.setTag(position);
                holder.imageView.setImageResource(iconResources.get(position));
                holder.textView.setText(textResources.get(position));
                // The checked background goes on the checked position and the normal background on
                // every other position, because holders are reused.
                holder.itemLL.setBackgroundResource(checkedPosition == position
                        ? com.syrotro.appres.R.drawable.yozo_ui_option_item_background_checked
                        : com.syrotro.appres.R.drawable.yozo_ui_option_item_background_normal);
            }

            @Override
            public void onClick(View v) {
                // Choosing a single transition unchecks apply-all.
                applyAll.setChecked(false, false);
                // The cell's position is turned into a transition id through transitionOrder.
                int transition = transitionOrder[(int) v.getTag()];
                if (transition != -1){
                    int lastTransition = (int) getActionValue(69);
                    // The transition is sent only when it differs from the slide's current one
                    // from action 69; the highlight moves either way.
                    if (lastTransition != transition){
                        // apply the transition to the current slide only
                        int[] value = new int[]{1, transition};
                        performAction(69, value);
                    }
                }
                checkedPosition = (int) v.getTag();
                notifyDataSetChanged();
            }

            public void setCheckedPosition(int checkedPosition) {
                this.checkedPosition = checkedPosition;
                notifyDataSetChanged();
            }
        }

        /**
         * Holds the clickable cell, its icon and its label.
         */
        private class ViewHolder extends RecyclerView.ViewHolder{

            private LinearLayout itemLL;
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLL  = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
                imageView = itemView.findViewById(R.id.yozo_ui_option_item_icon);
                textView = itemView.findViewById(R.id.yozo_ui_option_item_text);
            }
        }

        private View detailView;

        PgTransitionOptionEN(){
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_transition_en,null);
            applyAll = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition_apply_all);
            applyAll.setOnCheckedChangeListener(this);
            recyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition);
            transitionAdapter = new TransitionAdapter(activity);
            // Five columns, matching the divide-by-5 row calculation in the divider decoration.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
            recyclerView.setAdapter(transitionAdapter);
            recyclerView.addItemDecoration(new VerticalDividerItemDecoration(activity));
        }

        /**
         * Draws a horizontal divider under each row except the last, as wide as the list minus
         * padding.
         */
        private class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

            private final Rect mBounds = new Rect();

            private Drawable mDivider ;

            private int horPadding;

            VerticalDividerItemDecoration(Context context){
                mDivider = context.getResources().getDrawable(R.drawable.yozo_ui_option_group_recycler_view_divider);
                // horPadding is 0, so dividers span the full padded width.
                horPadding = 0;
            }

            // no divider below the items of the last row
            private boolean needDivider(View view){
                // Row arithmetic with five columns: 12 items give a last row of (12 - 1) / 5 = 2;
                // position 10 is in row 2 and gets no divider, while position 9 is in row 1 and
                // does.
                int totalRow = (transitionAdapter.getItemCount() - 1)/5;
                int thisRow = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition()/5;
                return thisRow != totalRow;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Items that get a divider reserve its height below them; last-row items reserve
                // no space.
                if (needDivider(view)) {
                    if (mDivider == null) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
                    }
                } else {
                    outRect.setEmpty();
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (parent.getLayoutManager() != null) {
                    c.save();
                    final int left;
                    final int right;
                    // When the list clips to its padding, drawing is clipped and inset the same
                    // way, so dividers do not overlap the padding.
                    if (parent.getClipToPadding()) {
                        left = Math.max(horPadding, parent.getPaddingLeft());
                        right = parent.getWidth() - Math.max(horPadding, parent.getPaddingRight());
                        c.clipRect(left, parent.getPaddingTop(), right,
                                parent.getHeight() - parent.getPaddingBottom());
                    } else {
                        left = horPadding;
                        right = parent.getWidth() - horPadding;
                    }
                    final int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getChildAt(i);
                        if (needDivider(child)) {
                            parent.getDecoratedBoundsWithMargins(child, mBounds);
                            // The child's translation is added, so dividers follow items while
                            // they animate.
                            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                            final int top = bottom - mDivider.getIntrinsicHeight();
                            mDivider.setBounds(left, top, right, bottom);
                            mDivider.draw(c);
                        }
                    }
                    c.restore();
                }
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkBox, boolean checked) {
            // Only checking applies: the current transition is copied to every slide, unless
            // action 69 reports -1. Unchecking sends nothing.
            if (checked){
                int lastTransition = (int) getActionValue(69);
                if (lastTransition != -1){
                    // apply the current transition to all slides
                    int[] value = new int[]{0, lastTransition};
                    performAction(69, value);
                }
            }
        }

        @Override
        void setViewState(Object args) {
            int currTransition = (int) getActionValue(69);
            // An id not in transitionOrder gives -1, so no cell is highlighted.
            transitionAdapter.setCheckedPosition(getIndex(transitionOrder, currTransition));
        }
    }

    /**
     * Chart panel. Data source and row/column switch run actions 587 and 586, the format entries
     * open sub-panels, the area and border entries run action 169, and background swatches set
     * action 191.
     */
    private class PgChartOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;
        PgChartOption(){
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_chart, null);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_layer).setOnClickListener(this);
            dataSource = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_datasource);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_changerowcloum);
            chartType = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_type);
            chartStyle = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_style);
            chartColor = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_color_scheme);
            chartElem = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem);

            dataSourceSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_datasource_separate);
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_changerowcloum_separate);
            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_type_separate);
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_style_separate);
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_color_scheme_separate);
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_separate);


            dataSource.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_area_border).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_area_background).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_border).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background).setOnClickListener(this);

            chartBGText = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color);
            chartBG .setCallback(this);
            chartBGSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color_line);

            CommonUtils.loopSetListViewVivoAnimation(activity,detailView);
        }

        @Override
        public View getView() {
           return detailView;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (R.id.yozo_ui_pg_option_id_chart_datasource == vId){
                performAction(587, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_changerowcloum == vId){
                performAction(586, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            }
            else if (R.id.yozo_ui_pg_option_id_chart_layer == vId){
                // Layer and type panels are opened with an extra argument of 1.
                showOption(R.id.yozo_ui_pg_option_id_chart_layer, 1);
            } else if (R.id.yozo_ui_pg_option_id_chart_type == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_type, 1);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_style == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_style);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_color_scheme == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_color_scheme);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_elem == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_elem);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            }
            else if (R.id.yozo_ui_pg_option_id_chart_area_border == vId ||
                    R.id.yozo_ui_pg_option_id_chart_area_background == vId ||
                    R.id.yozo_ui_pg_option_id_chart_border == vId ||
                    R.id.yozo_ui_pg_option_id_chart_background == vId){
                // All four area and border entries trigger the same action, 169.
                performAction(169, null);
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int itemId, int itemNewChecked) {
            if(parent.getId() == R.id.yozo_ui_pg_option_id_chart_background_color){
                Resources resources = activity.getResources();
                int color;

                // Swatch ids map to color resources; any other id applies white.
                if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_black){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_blue){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_green){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_yellow){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_red){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    color = resources.getColor(com.syrotro.upgrade.R.color.white);
                }
                // set the chart background color
                performAction(191, color);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int itemId, boolean isItemChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int itemId) {
            if (parent.getId() == R.id.yozo_ui_pg_option_id_chart_background_color){
                if (itemId == R.id.yozo_ui_option_id_chart_bg_color_more){
                    // The "more" palette opens with the current background color from action 191.
                    int color = (int) getActionValue(191);
                    showOption( R.id.yozo_ui_option_id_chart_bg_color_more, color);
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        private OptionGroupButton dataSource;
        private OptionGroupButton changeRowColum;
        private OptionGroupButton chartType;
        private OptionGroupButton chartStyle;
        private OptionGroupButton chartColor;
        private OptionGroupButton chartElem;
        private View dataSourceSLine;
        private View changeRowColumSLine;
        private View chartTypeSLine;
        private View chartStyleSLine;
        private View chartColorSLine;
        private View chartElemSLine;

        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        @Override
        void setViewState(Object args) {
            // When the chart has no source sheet, the data source and row/column buttons and their
            // separators are hidden.
            boolean noSourceSheet = ChartControl.isChartSourceSheetNull(null);
           if (noSourceSheet) {
               dataSource.setVisibility(View.GONE);
               changeRowColum.setVisibility(View.GONE);
               dataSourceSLine.setVisibility(View.GONE);
               changeRowColumSLine.setVisibility(View.GONE);
           } else {
               dataSource.setVisibility(View.VISIBLE);
               changeRowColum.setVisibility(View.VISIBLE);
               dataSourceSLine.setVisibility(View.VISIBLE);
               changeRowColumSLine.setVisibility(View.VISIBLE);
           }

            Resources resources = activity.getResources();
            // The background swatch is checked only when the color matches one of the five presets
            // exactly; otherwise -1 clears the check.
            int currColor = (int) getActionValue(191);
            int currItem = -1;
            if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_black;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_blue;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_green;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_yellow;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_red;
            }

            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, currItem);


        }
    }

    /**
     * Picture panel: rotate, flip, crop and size actions, plus border color, style and width and
     * shadow groups. Each group is shown only when the picture supports it, and its check follows
     * the current value.
     */
    private class PgPictureOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Color and item-id pairs for the border swatches; the last pair is the "none" color.
         */
        private final int[][] SHAPE_BORDER_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_picture_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_picture_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_picture_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_picture_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_picture_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_picture_border_color_none}
        };
        /**
         * Shadow codes 0, 1, 3, 9 and 7 paired with the five effect items in display order.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                {0, R.id.yozo_ui_pg_option_id_picture_effect_01},
                {1, R.id.yozo_ui_pg_option_id_picture_effect_02},
                {3, R.id.yozo_ui_pg_option_id_picture_effect_03},
                {9, R.id.yozo_ui_pg_option_id_picture_effect_04},
                {7, R.id.yozo_ui_pg_option_id_picture_effect_05},
        };
        /**
         * Dash codes paired with border style items; items 4 and 5 map to codes 4 and 3.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = {
                {0, R.id.yozo_ui_pg_option_id_picture_border_type_01},
                {1, R.id.yozo_ui_pg_option_id_picture_border_type_02},
                {2, R.id.yozo_ui_pg_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_pg_option_id_picture_border_type_04},
                {3, R.id.yozo_ui_pg_option_id_picture_border_type_05}
        };
        /**
         * Border widths 1 to 5 paired with their items; widths travel to and from action 97 as
         * floats.
         */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = {
                {1, R.id.yozo_ui_pg_option_id_picture_border_width_01},
                {2, R.id.yozo_ui_pg_option_id_picture_border_width_02},
                {3, R.id.yozo_ui_pg_option_id_picture_border_width_03},
                {4, R.id.yozo_ui_pg_option_id_picture_border_width_04},
                {5, R.id.yozo_ui_pg_option_id_picture_border_width_05}
        };

        private View detailView;

        private OptionGroupRecyclerView quickFunView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView pictureEffectView;

        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;


        PgPictureOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_picture, null);

            quickFunView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_quick_function);
            quickFunView.setCallback(this);

            pictureEffectView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type);
            pictureEffectView.setCallback(this);

            borderColorView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            //堆叠顺序
            (detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_layer))
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            // The quick function list is reset each time, and its items are enabled from actions
            // 570 (rotate), 571 (flip) and 579 (crop).
            quickFunView.setData(R.array.yozo_ui_option_group_pg_picture_quick_function_group);
            boolean canRotate = (boolean) getActionValue(570);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_rotate_right, canRotate);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_rotate_left, canRotate);
            boolean canFlip = (boolean) getActionValue(571);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_flip_vertical, canFlip);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_flip_horizontal, canFlip);
            boolean canClip = (boolean) getActionValue(579);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_clip, canClip);

            boolean hasLine = (boolean) getActionValue(117);
            boolean hasBorderType = (boolean) getActionValue(119);
            boolean hasBorderWidth = (boolean) getActionValue(118);

            // The border header and divider appear when at least one of color (117), style (119)
            // or width (118) is supported; each group then shows only if it is supported.
            if (hasLine || hasBorderWidth || hasBorderType) {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_picture_border).setVisibility(View.VISIBLE);
                detailView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pg_option_id_picture_border_div).setVisibility(View.VISIBLE);
                if (hasLine) {
                    borderColorView.setVisibility(View.VISIBLE);
                    Integer color = (Integer) getActionValue(96);
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                        // Integer is compared with int, so it is unboxed; a matching preset checks
                        // its swatch, and no match leaves -1.
                        if (color == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            id = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_color))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_color_group, id);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                if (hasBorderType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int checkedType = (int) getActionValue(98);
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                        if (checkedType == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            id = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_type))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_type_group, id);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }

                if (hasBorderWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float width = (float) getActionValue(97);
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                        // The float width is compared with the int keys, so only exact whole
                        // widths 1 to 5 check a button.
                        if (width == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            id = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_width))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_width_group, id);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_picture_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pg_option_id_picture_border_div).setVisibility(View.GONE);
            }

            int hasShapeEffect = (int) getActionValue(120);
            // Action 120 returns -1 when the picture has no shadow support, which hides the effect
            // group.
            if (hasShapeEffect != -1) {
                // 对象具有图形效果
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);

                int effectIndex = (int) getActionValue(100);
                int id = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (effectIndex == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        id = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type))
                        .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_effect_group, id);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }
        }

        @Override
        public int getQuickOptionRes(boolean hasTable) {
            return 0;
        }

        /**
         * Quick bar shortcuts expand the panel and then scroll to the border section or open the
         * effect or layer panel.
         */
        @Override
        public void onQuickOptionClicked(int id) {
            if (id == R.id.yozo_ui_quick_option_pg_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_label_picture_border);
            } else if (id == R.id.yozo_ui_quick_option_pg_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_picture_effect_more);
            } else if (id == R.id.yozo_ui_quick_option_pg_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_picture_layer);
            }
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.yozo_ui_pg_option_id_picture_layer) {
                showOption(R.id.yozo_ui_pg_option_id_picture_layer);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.STACK_ORDER.getName());
            }

        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        /**
         * Reverse lookups: the checked item id becomes a color, a shadow code, a dash code or a
         * width, applied through actions 96, 100, 98 or 97. Unmatched ids apply -1 for color and 0
         * for the others.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView in, int checkId, final int groupId) {

            if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_color) {
                int color = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_effect_type) {
                int shadowType = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (groupId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        shadowType = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, shadowType);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.SHADOW.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_type) {
                int borderType = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        borderType = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, borderType);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_width) {
                int borderWidth = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        borderWidth = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // Width is sent as a float to match what action 97 returns.
                performAction(97, (float) borderWidth);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView in, int groupId) {
            // Quick functions map to actions 568 and 569 with true/false for direction, 622 for
            // crop, and the size dialog.
            if (in.getId() == R.id.yozo_ui_pg_option_id_picture_quick_function) {
                if (groupId == R.id.yozo_ui_pg_option_id_picture_rotate_right) {
                    //向右旋转
                    performAction(568, true);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_rotate_left) {
                    //向左旋转
                    performAction(568, false);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_flip_horizontal) {
                    //水平翻转
                    performAction(569, true);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_flip_vertical) {
                    //垂直翻转
                    performAction(569, false);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_size) {
                    //大小与边距
                    Object object = getActionValue(544);
                    // The size dialog opens only when action 544 returns a selected object;
                    // otherwise a hint is shown.
                    if (object != null) {
                        new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportDocTypeButtonEleven(
                                ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    }
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_clip) {
                    //裁剪
                    performAction(622, null);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.CUT.getName());
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_color) {
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_color_more);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_effect_type) {
                //图片效果 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_effect_more);
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_type) {
                //图片样式 样式 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_type_more);
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_width) {
                //图片样式 宽度 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_width_more);
                }
            }
        }
    }

    private class PgTransitionOption extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener, OptionGroupRecyclerView.Callback {
        private int[] transitionOrder = {0
                , 20, 21
                , 17, 18, 19
                , 54, 55, 56, 57
                , 48, 40, 41, 42, 43, 44, 45, 46, 47
                , 3, 4, 49, 50, 51, 52, 53
                , 32, 33, 34, 35, 36, 37, 38, 39
                , 29, 30, 31
                , 22, 23, 24, 25, 26
                , 9, 10, 11, 12, 13, 14, 15, 16
                , 1, 2, 5, 6, 7, 8
                , 27, 28
                , 58};

        private View detailView;
        private OptionGroupCheckbox applyAll;
        private OptionGroupRecyclerView recyclerView;


        PgTransitionOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_transition, null);

            applyAll = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition_apply_all);
            applyAll.setOnCheckedChangeListener(this);
            //切换效果
            recyclerView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_transition);
            recyclerView.setCallback(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            int effectCode = (int) getActionValue(69);
            // The current transition id becomes its position with getIndex, and then its menu id
            // with a type 1 lookup, to check the matching item.
            recyclerView
                    .setGroupCheckedItem(
                            R.id.yozo_ui_pg_sub_menu_item_id_transition_effect_group,
                            getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_transition_group,
                                    1, getIndex(transitionOrder, effectCode)));
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView in, int checkId, final int groupId) {
            // Picking a single transition unchecks apply-all.
            applyAll.setChecked(false, false);
            // Reverse path: menu id to group index (type 0), then index to transition id.
            int transitionCode = transitionOrder[getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_transition_group, 0, groupId)];
            if (transitionCode != -1) {
                int effectCode = (int) getActionValue(69);
                // The transition is sent only when it differs from the current one.
                if (effectCode != transitionCode) {
                    int[] v = {1, transitionCode};
                    performAction(69, v);
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView in, int groupId) {

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox in, boolean isChecked) {
            if (isChecked) {
                int effectCode = (int) getActionValue(69);
                if (effectCode != -1) {
                    // {0, id} copies the current transition to every slide; {1, id} is used for
                    // the current slide only.
                    int[] v = {0, effectCode};
                    performAction(69, v);
                }
            }
        }
    }

    /**
     * Shape panel: quick functions, shape insertion with recent-shape recording, fill, border
     * color, style and width, shadow, and text alignment for text boxes. setViewState loads the
     * recent list and sets which sections are visible from the shape's support flags.
     */
    private class PgShapeOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Fill color and item-id pairs, including the "none" color as the last entry.
         */
        private final int[][] SHAPE_FILL_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_shape_fill_color_none},
        };

        private final int[][] SHAPE_BORDER_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_shape_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_shape_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_shape_border_color_none},
        };
        private final int[][] SHAPE_BORDER_TYPE_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_border_type_01},
                {1, R.id.yozo_ui_pg_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_pg_option_id_shape_border_type_03},
                {4, R.id.yozo_ui_pg_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_pg_option_id_shape_border_type_05}
        };

        private final int[][] SHAPE_BORDER_WIDTH_MAP = {
                {1, R.id.yozo_ui_pg_option_id_shape_border_width_01},
                {2, R.id.yozo_ui_pg_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_pg_option_id_shape_border_width_03},
                {4, R.id.yozo_ui_pg_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_pg_option_id_shape_border_width_05}
        };

        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_effect_01},
                {1, R.id.yozo_ui_pg_option_id_shape_effect_02},
                {3, R.id.yozo_ui_pg_option_id_shape_effect_03},
                {9, R.id.yozo_ui_pg_option_id_shape_effect_04},
                {7, R.id.yozo_ui_pg_option_id_shape_effect_05}
        };

        /**
         * Horizontal alignment codes 0 to 2 paired with left, center and right.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_pg_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_pg_option_id_shape_para_hor_align_right}
        };
        /**
         * Vertical alignment codes 0 to 2 paired with top, middle and bottom.
         */
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_pg_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_pg_option_id_shape_para_ver_align_bottom},
        };

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_shape, null);
        private OptionGroupRecyclerView quickFunView;
        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;
        /**
         * Recent-shape list loaded in setViewState. It must be loaded before an insert click
         * reaches processCurrentShape.
         */
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        PgShapeOption() {
            super(true);
            // The constructor inflates the layout again and replaces the view created by the field
            // initializer.
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_shape, null);

            quickFunView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            OptionGroupRecyclerView insertView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_insert);
            insertView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_preset_style).setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align);
            textAlignView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_layer).setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public int getQuickOptionRes(boolean isTopOption) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onQuickOptionClicked(int optionId) {
            // The shape style shortcut has no handler here.
            if (optionId == R.id.yozo_ui_quick_option_pg_shape_style) {

            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_fill) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_shape_fill_color_text);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_label_shape_border);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_align) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_shape_text_align);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_shape_layer);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int id) {
            // Boxed Booleans for the rotate and flip directions: true rotates right or flips
            // horizontally.
            Boolean TRUE = true;
            Boolean FALSE = false;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_shape_quick_function) {
                if (id == R.id.yozo_ui_pg_option_id_shape_rotate_right) {
                    performAction(568, TRUE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_rotate_left) {
                    performAction(568, FALSE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_flip_horizontal) {
                    performAction(569, TRUE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_flip_vertical) {
                    performAction(569, FALSE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_size) {
                    // Size and margin dialogs need a selected object from action 544; otherwise a
                    // hint is shown and nothing is reported.
                    if (activity.getActionValue(544) != null) {
                        ShapeSizeAndMarginSettingDialog pgCellSettingDialog = new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text);
                        pgCellSettingDialog.show();
                        ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                } else if (id == R.id.yozo_ui_pg_option_id_shape_margin) {
                    if (activity.getActionValue(544) != null) {
                        ShapeSizeAndMarginSettingDialog pgCellSettingDialog = new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_magin_text);
                        pgCellSettingDialog.show();
                        ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.MARGIN.getName());

                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_insert) {
                // Inserts one shape and records its recent number, using the same mapping as the
                // insert sub-bar: text box 6, {1,1} 0, {2,1} 13, {2,9} 7, {2,7} 8.
                if (id == R.id.yozo_ui_pg_option_id_shape_insert_01) {
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_03) {
                    performAction(41, new int[]{2, 1});
                    processCurrentShape(13);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_04) {
                    performAction(41, new int[]{2, 9});
                    processCurrentShape(7);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_05) {
                    performAction(41, new int[]{2, 7});
                    processCurrentShape(8);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_insert_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color) {
                if (id == R.id.yozo_ui_pg_option_id_shape_fill_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                }

            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_color) {
                if (id == R.id.yozo_ui_pg_option_id_shape_border_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_color_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_type) {
                if (id == R.id.yozo_ui_pg_option_id_shape_border_type_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_type_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_width) {
                // Besides its own "more" item, the width group also opens the effect palette for
                // the effect "more" id.
                if (id == R.id.yozo_ui_pg_option_id_shape_border_width_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_width_more);
                }
                if (id == R.id.yozo_ui_pg_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_effect_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_effect_type) {
                if (id == R.id.yozo_ui_pg_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_effect_more);
                }
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int position, int id) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color) {
                // An unmatched fill id applies -1.
                int color = -1;
                for (int i = 0, length = SHAPE_FILL_COLOR_MAP.length; i < length; i++) {
                    if (id == SHAPE_FILL_COLOR_MAP[i][1]) {
                        color = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(88, color);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_color) {
                int color = -1;
                for (int i = 0, length = SHAPE_BORDER_COLOR_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_type) {
                int type = 0;
                for (int i = 0, length = SHAPE_BORDER_TYPE_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, type);
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_width) {
                int width = 0;
                for (int i = 0, length = SHAPE_BORDER_WIDTH_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, (float) width);
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_effect_type) {
                int effect = 0;
                for (int i = 0, length = SHAPE_EFFECT_SHADOW_MAP.length; i < length; i++) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        effect = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, effect);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_text_align) {
                // horizontal and vertical alignment share one group; try horizontal first
                int index = -1;
                for (int i = 0, length = SHAPE_PARA_HOR_ALIGN_MAP.length; i < length; i++) {
                    if (id == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        index = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }
                // When the id is not horizontal, the vertical table is searched and the result
                // goes to action 624 (-1 if neither matches). Horizontal results go to action 623.
                if (index == -1) {
                    for (int i = 0, length = SHAPE_PARA_VER_ALIGN_MAP.length; i < length; i++) {
                        if (id == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            index = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    performAction(624, index);
                } else {
                    performAction(623, index);
                }
            }
        }

        /**
         * Same recent-shape rule as the quick bars: new numbers are appended, the oldest is
         * dropped past six, and the list is saved under "CurrentShape".
         */
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }

            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            //保存图形最新
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_pg_option_id_shape_layer) {
                //report--stack order button
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_pg_option_id_shape_layer);
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_pg_option_id_shape_preset_style);
            }
        }
    
        @Override
        void setViewState(Object actionValue) {
            // The recent list is reloaded from preferences every time the panel is shown, so
            // changes from the quick bars are picked up.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");

            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }

            // Action 411 marks a text box. Text boxes get the full quick function set; other
            // shapes get the line set or the no-rotate set depending on action 570.
            final boolean isTextBox = (Boolean) getActionValue(411);

            if (isTextBox) {
                quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group);
            } else {
                if ((Boolean) getActionValue(570)) {
                    quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group_for_line);
                } else {
                    quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group_for_no_rotate);
                }
            }

            /**
             * 填充色
             */
            boolean isSupportFill = (Boolean) getActionValue(115);
            // Fill section visible only when action 115 allows fill; the checked swatch follows
            // action 90.
            if (isSupportFill) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_text).setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_div).setVisibility(View.VISIBLE);
                int fillColor = (Integer) getActionValue(90);
                int fillColorId = -1;
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (fillColor != SHAPE_FILL_COLOR_MAP[i][0]) {
                        continue;
                    }
                    fillColorId = SHAPE_FILL_COLOR_MAP[i][1];
                    break;
                }
                fillColorView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_fill_color_group, fillColorId);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_text).setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_div).setVisibility(View.GONE);
            }

            /**
             * 边框颜色和样式
             */
            boolean isSupportLineColor = (Boolean) getActionValue(117);
            boolean isSupportLineType = (Boolean) getActionValue(119);
            boolean isSupportLineWidth = (Boolean) getActionValue(118);
            // The border header appears when color (117), style (119) or width (118) is supported;
            // each group then shows only if it is supported.
            if (isSupportLineColor || isSupportLineType || isSupportLineWidth) {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_shape_border).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_div).setVisibility(View.VISIBLE);

                if (isSupportLineColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int getLineColor = (Integer) getActionValue(96);
                    int targetBorderColorId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (getLineColor != SHAPE_BORDER_COLOR_MAP[i][0]) {
                            continue;
                        }
                        targetBorderColorId = SHAPE_BORDER_COLOR_MAP[i][1];
                        break;
                    }
                    borderColorView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_color_group, targetBorderColorId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }

                if (isSupportLineType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int getLineType = (Integer) getActionValue(98);
                    int lineTypeId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (getLineType != SHAPE_BORDER_TYPE_MAP[i][0]) {
                            continue;
                        }
                        lineTypeId = SHAPE_BORDER_TYPE_MAP[i][1];
                        break;
                    }
                    borderTypeView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_type_group, lineTypeId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }

                if (isSupportLineWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float getLineWidth = (Float) getActionValue(97);
                    int lineWidthId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        // The Float width is checked against whole widths 1 to 5; other widths
                        // leave the group unchecked.
                        if (getLineWidth != SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            continue;
                        }
                        lineWidthId = SHAPE_BORDER_WIDTH_MAP[i][1];
                        break;
                    }
                    borderWidthView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_width_group, lineWidthId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }

            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_shape_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_div).setVisibility(View.GONE);
            }
            /**
             * 阴影
             */
            int shadowType = (Integer) getActionValue(120);
            // Action 120 returns -1 for shapes without shadow support, which hides the shadow
            // section.
            if (shadowType != -1) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_tv).setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_div).setVisibility(View.VISIBLE);
                int shapeEffectShadowId = (Integer) getActionValue(100);
                int targetShapeEffectShadowId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shapeEffectShadowId != SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        continue;
                    }
                    targetShapeEffectShadowId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                    break;
                }
                shapeEffectView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_effect_group, targetShapeEffectShadowId);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_tv).setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_div).setVisibility(View.GONE);
            }

            /**
             * 文本对齐
             */
            if (isTextBox) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align_div).setVisibility(View.VISIBLE);
                int id = -1;
                int id1 = -1;
                // Alignment comes from the text attributes: index 7 is horizontal and index 12 is
                // vertical. Without attributes, both groups are cleared with -1.
                Object[] shapeParaAlign = (Object[]) getActionValue(55);
                if (shapeParaAlign != null) {
                    int hor_align = (int) shapeParaAlign[7];
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        if (hor_align != SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            continue;
                        }
                        id = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                        break;
                    }

                    int ver_align = (int) shapeParaAlign[12];
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        if (ver_align != SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            continue;
                        }
                        id1 = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                        break;
                    }
                }
                textAlignView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_para_hor_group, id);
                textAlignView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_para_ver_group, id1);

            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align_div).setVisibility(View.GONE);
            }
        }
}

    /**
     * Playback panel: from the current page (action 572 with 0), from the first page (action 573
     * with 1) or autoplay (action 574 with 2).
     */
    private class PgPlayOption extends OptionAbstract implements View.OnClickListener {
        private View detailView;
        private OptionGroupButton currentButton;
        private OptionGroupButton firstButton;
        private OptionGroupButton autoButton;

        PgPlayOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_play, null);
            currentButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_current);
            firstButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_first);
            autoButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_autoplay);
            currentButton.setOnClickListener(this);
            firstButton.setOnClickListener(this);
            autoButton.setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isSelected) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object actionValue) {

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Any playback button first dismisses the resume banner and its timer.
            if (null != continueLayout && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }

            ReportTypeEdit.PptPlay pptPlay = null;
            if (R.id.yozo_ui_pg_option_id_play_current == id) {
                performAction(572, 0);
                pptPlay = ReportTypeEdit.PptPlay.FORM_CURRENT_PAGE;
            } else if (R.id.yozo_ui_pg_option_id_play_first == id) {
                performAction(573, 1);
                pptPlay = ReportTypeEdit.PptPlay.FORM_HOME_PAGE;
            } else if (R.id.yozo_ui_pg_option_id_play_autoplay == id) {
                // Autoplay sets no report entry, so nothing is reported for it.
                performAction(574, 2);
            }

            if (pptPlay != null) {
                ReportHelper.reportSpecialSix(pptPlay.getName());
            }

        }

        @Override
        public void onQuickOptionClicked(int id) {
            if (id == R.id.yozo_ui_quick_option_id_pg_play_from_current) {
                performAction(572, 0);
            }
        }
    }

    /**
     * Insert panel: slide, slide note, picture from gallery or camera, shapes, tables, chart,
     * hyperlink, audio and video. Shape inserts are recorded in the shared recent-shape list.
     */
    private class PgInsertOption extends OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback {
        /**
         * 插入选项界面
         */
        private View detailView;
        private SharePrefsHelper sharePrefsHelper;
        /**
         * Loaded in setViewState; processCurrentShape depends on it.
         */
        private ArrayList<Integer> currentShapeIndexList;

        PgInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_insert,
                    null);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_slide)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_slide_note)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_picture)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_take_photo)
                    .setOnClickListener(this);
            ((OptionGroupRecyclerView) detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_insert_shape))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_insert_table))
                    .setCallback(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_chart)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_audio)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_video)
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_slide));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_slide_note));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_picture));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_take_photo));
        }

        /**
         * Same recent-shape rule as the other panels: append if new, drop the oldest past six, and
         * save.
         */
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.yozo_ui_pg_option_id_insert_slide) {
                performAction(575, null);
            } else if (id == R.id.yozo_ui_pg_option_id_insert_slide_note) {
                // ignore repeated clicks within one second
                if ((System.currentTimeMillis() - lastClickTime) >= 1000L) {
                    // The slide note is added through action 594, and the click time is stored in
                    // the controller's lastClickTime field.
                    performAction(594, null);
                    lastClickTime = System.currentTimeMillis();

                }

            } else if (id == R.id.yozo_ui_pg_option_id_insert_picture) {
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        // A cancelled pick returns a null Uri, and nothing is inserted.
                        if (imageUri != null) {
                            insertPicture(imageUri);
                        }
                    }

                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.PICTURE.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        if (imageUri != null) {
                            insertPicture(imageUri);
                        }
                    }

                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_chart) {
                // The chart type panel opens with an extra argument of 0; the chart panel passes 1
                // for the same id.
                showOption(R.id.yozo_ui_pg_option_id_insert_chart, 0);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.CHART.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_hyperlink) {
                // Action 700 opens the new-hyperlink dialog through onAppActionPerformed.
                performAction(700, null);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.HYPERLINKS.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_audio) {
                pickAudio(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        insertAudio(imageUri);
                    }
                });
            } else if (id == R.id.yozo_ui_pg_option_id_insert_video) {
                pickVideo(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        insertVideo(imageUri);
                    }
                });
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView v, int id) {
            int vId = v.getId();
            if (vId == R.id.yozo_ui_pg_option_id_insert_shape) {
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.SHAPE.getName());

                // each shape is also remembered in the recently used list
                if (id == R.id.yozo_ui_pg_option_id_insert_shape_01) {
                    // Shape buttons use the same inserts and recent numbers as PgShapeOption.
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_03) {
                    performAction(41, new int[]{2, 1});
                    processCurrentShape(13);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_04) {
                    performAction(41, new int[]{2, 9});
                    processCurrentShape(7);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_05) {
                    performAction(41, new int[]{2, 7});
                    processCurrentShape(8);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_more) {
                    showOption(R.id.yozo_ui_pg_option_id_insert_shape_more);
                }
            } else if (vId == R.id.yozo_ui_pg_option_id_insert_table) {
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.TABLE.getName());
                // Table buttons insert styles 18, 25, 32, 39 or 46 through action 43.
                if (id == R.id.yozo_ui_pg_option_id_table_style_01) {
                    activity.performAction(43, new Integer(
                            18));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_02) {
                    activity.performAction(43, new Integer(
                            25));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_03) {
                    activity.performAction(43, new Integer(
                            32));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_04) {
                    activity.performAction(43, new Integer(
                            39));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_05) {
                    activity.performAction(43, new Integer(
                            46));
                } else if (id == R.id.yozo_ui_pg_option_id_insert_table_style_more) {
                    showOption(R.id.yozo_ui_pg_option_id_insert_table_style_more);
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView v, int id, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView v, int groupId, int id) {

        }

        @Override
        void setViewState(Object obj) {
            // The recent list is reloaded each time the panel is shown; a missing preference
            // starts an empty list.
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper
                    .getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // the hyperlink entry is only shown in edit mode 2
            int visibility;
            if (editMode == 2) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink).setVisibility
                    (visibility);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink_divider)
                    .setVisibility(visibility);
        }
    }

    /**
     * Text editing panel: font name, size, style, color, bullets, alignment, indent and line
     * spacing. setViewState chooses the slide tools or the text tools, and the callbacks apply
     * changes through their action ids.
     */
    private class PgEditOption extends OptionAbstract
            implements View.OnClickListener, OptionGroupRecyclerView.Callback, HorizontalNumberPicker.Callback {
        /**
         * Font color and swatch-id pairs; the first entry uses the same black resource that init
         * gives textColor.
         */
        private final int[][] FONT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000), R.id.yozo_ui_pg_option_id_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_font_color_red},
        };
        private View detailView;

        private OptionGroupButton fontNameGroupButton;
        private TextView fontSizeText;

        PgEditOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_edit, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_format).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_templet).setOnClickListener(this);

            fontNameGroupButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_name);
            fontNameGroupButton.setOnClickListener(this);
            fontNameGroupButton.findViewById(R.id.yozo_ui_option_group_button_remind).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_para_line_space).setOnClickListener(this);
            fontSizeText = detailView.findViewById(R.id.current_font_size);

            HorizontalNumberPicker fontNumberPicker = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size);
            fontNumberPicker.setCallback(this);

            OptionGroupRecyclerView fontStyleOptionGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_style);
            fontStyleOptionGroup.setCallback(this);

            OptionGroupRecyclerView fontColorOptionGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_color);
            fontColorOptionGroup.setCallback(this);

            OptionGroupRecyclerView itemBulletsAndNumbers =
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers);
            itemBulletsAndNumbers.setCallback(this);

            OptionGroupRecyclerView paragraphHorAlign =
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_hor_align);
            paragraphHorAlign.setCallback(this);
            OptionGroupRecyclerView paragraphIndent=
                    detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_indent);
            paragraphIndent.setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean inHiddenState) {
            // The expanded quick bar is used only in the hidden state; otherwise no quick bar is
            // used.
            return inHiddenState ? R.array.yozo_ui_quick_option_pg_edit_expanded : 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object parameter) {
            boolean state = (boolean) getActionValue(411);
            View targetView;
            // The text tools show when action 577 reports type 2, or when editing (editMode not 0)
            // and action 411 is true; otherwise the slide tools show.
            if ((int)MainApp.getInstance().getActionValue(577) != 2 && (editMode == 0 || !state)) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_text_edit).setVisibility(View.GONE);
                targetView = detailView.findViewById(R.id.yozo_ui_pg_option_id_slide_edit);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_slide_edit).setVisibility(View.GONE);
                targetView = detailView.findViewById(R.id.yozo_ui_pg_option_id_text_edit);
            }
            targetView.setVisibility(View.VISIBLE);

            // text attributes: [0] size, [1] font name, [2] color, [3..6] bold/italic/underline/strikeout,
            // [7] horizontal alignment, [10] line spacing
            Object[] parameters = (Object[]) getActionValue(55);
            if (parameters != null) {
                String securName = (String) parameters[1];
                String fSysName = FontUtil.getSystemFontName(securName, true);
                // When the font maps to a different system font, a warning icon is shown next to
                // the font name.
                if (fSysName != null && !securName.equals(fSysName)) {
                    fontNameGroupButton.setRightIconRes(R.drawable.yozo_ui_icon_no_system_font);
                } else {
                    fontNameGroupButton.setRightIconRes(0);
                }

                fontNameGroupButton.setText(securName);

                int fontSize = (int) parameters[0];
                HorizontalNumberPicker hnp = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_size);
                // A size of 0 shows an empty label and clears the picker.
                if (fontSize == 0) {
                    fontSizeText.setText("");
                    hnp.clearSelectedValue();
                } else {
                    fontSizeText.setText(fontSize + "");
                    hnp.setSelectedValue(fontSize);
                }

                OptionGroupRecyclerView fontStyleGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_style);
                boolean isFontBold = (boolean) parameters[3];
                boolean isFontItalic = (boolean) parameters[4];
                boolean isFontUnderline = (boolean) parameters[5];
                boolean isFontStrickOut = (boolean) parameters[6];

                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_bold, isFontBold);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_italic, isFontItalic);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_underline, isFontUnderline);
                fontStyleGroup.setItemChecked(R.id.yozo_ui_pg_option_id_edit_font_strickout, isFontStrickOut);

                Integer color = (Integer) parameters[2];
                OptionGroupRecyclerView fontColorGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_font_color);
                int checkedId = -1;
                if (color != null) {
                    for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                        // Integer is unboxed against each preset; an unlisted color leaves the
                        // group unchecked (-1).
                        if (color == FONT_COLOR_MAP[i][0]) {
                            checkedId = FONT_COLOR_MAP[i][1];
                            break;
                        }
                    }
                }

                fontColorGroup.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_font_color_group, checkedId);

                float lineSpace = (float) parameters[10];
                TextView textView = detailView.findViewById(R.id.line_space_size);
                // Spacing 0 or -1 hides the spacing label.
                if (lineSpace != 0 && lineSpace != -1) {
                    textView.setText(lineSpace + "");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                }

                int alignmentValue = (int) parameters[7];
                OptionGroupRecyclerView horAlignGroup = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_para_hor_align);
                int alignmentId = -1;
                // Alignment codes 0 to 4 map to left, center, right, justify and distribute; other
                // codes clear the group.
                switch (alignmentValue) {
                    case 0:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_left;
                        break;

                    case 1:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_center;
                        break;

                    case 2:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_right;
                        break;

                    case 3:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_both;
                        break;

                    case 4:
                        alignmentId = R.id.yozo_ui_pg_option_id_para_hor_align_disperse;
                        break;

                    default:
                        break;
                }
                horAlignGroup.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_para_hor_align_group, alignmentId);
            }

            Integer bulletsState = (Integer) getActionValue(62);
            OptionGroupRecyclerView bullets = detailView.findViewById(R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers);
            if (bulletsState != null) {
                int checkedId = -1;
                // Bullet states 1 to 5 check their item; other states clear the group. A null
                // state leaves the group as it is.
                switch (bulletsState) {
                    case 5:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_05;
                        break;
                    case 4:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_04;
                        break;
                    case 3:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_03;
                        break;
                    case 2:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_02;
                        break;
                    case 1:
                        checkedId = R.id.yozo_ui_pg_option_id_item_bullets_01;
                        break;
                    default:
                        break;
                }
                bullets.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_item_bullets_numbers_group, checkedId);
            }
        }


        @Override
        public void onClick(View v) {
            int newOptionId;
            int viewId = v.getId();
            // Format, template, font name and line spacing open their panels; the missing-font
            // hint shows a toast and returns.
            if (viewId == R.id.yozo_ui_pg_option_id_edit_format) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_format;
                ReportHelper.reportSpecialSeven();

            } else if (viewId == R.id.yozo_ui_pg_option_id_edit_templet) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_templet;
            } else if (viewId == R.id.yozo_ui_pg_option_id_edit_font_name) {
                newOptionId = R.id.yozo_ui_pg_option_id_edit_font_name;
            } else if (viewId == R.id.yozo_ui_pg_option_id_para_line_space) {
                newOptionId = R.id.yozo_ui_pg_option_id_para_line_space;
            } else if (viewId == R.id.yozo_ui_option_group_button_remind) {
                Object[] parameters = (Object[]) getActionValue(55);
                if (parameters != null) {
                    String securName = (String) parameters[1];
                    String fSysName = FontUtil.getSystemFontName(securName, true);
                    // The toast names the system font that the current font maps to.
                    Toast.makeText(activity, String.format(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_download_lost_font_remind), fSysName), Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                return;
            }
            showOption(newOptionId);
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int parentId, int childId) {
            // Defaults to opaque black when the swatch id is not in the table.
            int color = 0xFF000000;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_color) {
                for (int i = 0; i < FONT_COLOR_MAP.length; i++) {
                    if (childId == FONT_COLOR_MAP[i][1]) {
                        color = FONT_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(61, color);
                // The color is remembered for the quick bars' color icons and their repeat-color
                // button.
                textColor = color;

            } else if (groupId == R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers) {
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.PG.getType());
                int type;
                // Bullet items 1 to 5 apply the same number through action 62.
                if (childId == R.id.yozo_ui_pg_option_id_item_bullets_01) {
                    type = 1;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_02) {
                    type = 2;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_03) {
                    type = 3;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_04) {
                    type = 4;
                    activity.performAction(62, type);
                } else if (childId == R.id.yozo_ui_pg_option_id_item_bullets_05) {
                    type = 5;
                    activity.performAction(62, type);
                }
            }
            else if (groupId==R.id.yozo_ui_pg_option_id_edit_para_hor_align){

                ReportTypeEdit.ParaAlign paraAlign;
                // Each alignment uses its own action id with codes 0 to 4; an unknown id returns
                // without a report.
                if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_left) {
                    performAction(48, 0);
                    paraAlign=ReportTypeEdit.ParaAlign.LEFT_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_center) {
                    performAction(47, 1);
                    paraAlign=ReportTypeEdit.ParaAlign.CENTER_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_right) {
                    performAction(49, 2);
                    paraAlign=ReportTypeEdit.ParaAlign.RIGHT_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_both) {
                    performAction(51, 3);
                    paraAlign=ReportTypeEdit.ParaAlign.BOTH_END_ALIGN;
                } else if (childId == R.id.yozo_ui_pg_option_id_para_hor_align_disperse) {
                    performAction(610, 4);
                    paraAlign=ReportTypeEdit.ParaAlign.DISTRIBUTE_ALIGN;
                }else{
                    return;
                }
                ReportHelper.reportDocTypeButtonFive(ReportHelper.DocType.PG.getType(),paraAlign.getName());
            }

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_style) {
                // Bold, italic, underline and strikeout use actions 56, 57, 60 and 59.
                ReportTypeEdit.TextStyle textStyle;
                if (itemId == R.id.yozo_ui_pg_option_id_edit_font_bold) {
                    performAction(56, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.BOLD;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_italic) {
                    performAction(57, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.ITALIC;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_underline) {
                    performAction(60, isChecked);
                    textStyle= ReportTypeEdit.TextStyle.UNDERLINE;
                } else if (itemId == R.id.yozo_ui_pg_option_id_edit_font_strickout) {
                    performAction(59, isChecked);
                    textStyle=ReportTypeEdit.TextStyle.STRIKE_THROUGH;
                } else{
                    return;
                }
                ReportHelper.reportDocTypeButtonThree(ReportHelper.DocType.PG.getType(),textStyle.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            int newOptionId;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_edit_font_color) {
                if (itemId == R.id.yozo_ui_pg_option_id_font_color_more) {
                    newOptionId = R.id.yozo_ui_pg_option_id_font_color_more;
                } else {
                    return;
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_edit_item_bullets_numbers) {
                if (itemId == R.id.yozo_ui_pg_option_id_item_bullets_numbers_more)
                    newOptionId = R.id.yozo_ui_pg_option_id_item_bullets_numbers_more;
                else {
                    return;
                }
            }
            else if (groupId==R.id.yozo_ui_pg_option_id_edit_para_indent){
                // Indent decrease and increase run actions 405 and 406 and open no panel.
                if (itemId == R.id.yozo_ui_pg_option_id_para_indent_decrease) {
                    performAction(405, null);
                } else if (itemId == R.id.yozo_ui_pg_option_id_para_indent_increase) {
                    performAction(406, null);
                }
                return;
            }
            else {
                return;
            }
            showOption(newOptionId);
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            // Soft input, copy and paste are not handled here.
            if (quickOptionId == R.id.yozo_ui_quick_option_id_pg_soft_input
                    || quickOptionId == R.id.yozo_ui_quick_option_id_pg_copy
                    || quickOptionId == R.id.yozo_ui_quick_option_id_pg_paste) {
                // handled elsewhere
                return;
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_pg_find) {
                AppFrameActivity appFrameActivity = (AppFrameActivity) activity;
                appFrameActivity.showFindLayout(0);
            } else if (quickOptionId == R.id.yozo_ui_quick_option_id_sound_input) {
                optionView.setExpanded(true);
                EditHandler view = MainApp.getInstance().getActiveMediator().getView();
                if (view != null && !view.isEditing()) {
                    MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onValueChanged(HorizontalNumberPicker view, float value) {
            if (view.getId() == R.id.yozo_ui_pg_option_id_edit_font_size) {
                // The label shows the whole-number size while the float value goes to action 128.
                fontSizeText.setText("" + (int) value);
                performAction(128, value);
            }
        }

    }



    /**
     * File panel: save, save as, export PDF or images, share, print, file info and "more" sharing.
     * setViewState decides which entries are visible and enabled, and modelChanged keeps the page
     * count label current.
     */
    private class PgFileOption extends OptionAbstract implements View.OnClickListener, ModelEventListener {

        private View detailView;
        private View exportPdf;
        private View exportImage;
        private View exportPageImage;

        private View printLayout;

        PgFileOption() {
            super(true);

            detailView =View.inflate(ViewControllerPG.this.activity, R.layout.yozo_ui_option_page_layout_pg_file, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save_as).setOnClickListener(this);
            exportPdf = detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf);
            exportPdf.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share).setOnClickListener(this);
            printLayout = detailView.findViewById(R.id.yozo_ui_pg_option_id_print_layout);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_qq).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_wx).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_mail).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_ding).setOnClickListener(this);
            exportImage =detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image);
            exportImage.setOnClickListener(this);
            exportPageImage =detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images);
            exportPageImage.setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_file_info).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_print).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_translate).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share_container).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_more).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(ViewControllerPG.this.activity, detailView, detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public int getQuickOptionRes(boolean isPortrait) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int id) {
            if (id == R.id.yozo_ui_quick_option_pg_share) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_file_share_container);
            }
        }

        @Override
        void setViewState(Object value) {
            // Action 433 decides whether the export and print entries are shown; the page count
            // label is filled from the application's page count.
            boolean supportPdf = (Boolean) getActionValue(433);
            if (supportPdf) {
                exportPdf.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf_div).setVisibility(View.VISIBLE);
                exportImage.setVisibility(View.VISIBLE);
                exportPageImage.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_div).setVisibility(View.VISIBLE);

                printLayout.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.VISIBLE);

                TextView pageCountTextView = detailView.findViewById(R.id.yozo_id_pg_print_page_count);
                String format = activity.getResources().getString(R.string.yozo_ui_print_page_count_string);
                String pageCount = String.format(format, YozoApplication.getInstance().getPageCount());
                pageCountTextView.setText(pageCount);

            } else {
                exportPdf.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf_div).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_div).setVisibility(View.GONE);

                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.GONE);
            }
            // Mail, chat and messaging share entries are always visible, and the ding entry is
            // always hidden.
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_mail).setVisibility(View.VISIBLE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_ding).setVisibility(View.GONE);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_qq).setVisibility(View.VISIBLE);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_share_by_wx).setVisibility(View.VISIBLE);

            // Export entries are shown again when action 433 is true, after the share setup.
            if (supportPdf) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_page_images).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_as_image_div).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_file_export_pdf).setVisibility(View.VISIBLE);
            }

            PrintHelper helper = new PrintHelper(detailView.getContext());

            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_translate).setVisibility(View.GONE);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_share_container).setClickable(false);

            // Save is enabled and fully opaque only when needAlertSave reports unsaved changes;
            // otherwise it is dimmed and not clickable.
            boolean needEnableOption = needAlertSave();
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setEnabled(needEnableOption);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setAlpha(needEnableOption? 1.0f: 0.5f);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_file_save).setClickable(needEnableOption);

            // Print is hidden when PrintHelper reports that printing is not supported.
            if (!helper.isSupportPrint()) {
                printLayout.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_print_div).setVisibility(View.GONE);
            }

        }

        /**
         * Runs the chosen file action, guarded by fast-click checks. A report is sent at the end
         * only when both reportStr and reportOption were set; share-container, file info and
         * "more" return before that.
         */
        @Override
        public void onClick(View v) {
            String reportStr = null;
            ReportTypeEdit.FileOption reportOption = null;
            if (v.getId() == R.id.yozo_ui_pg_option_id_file_save) {
                if (Utils.isFastClick()) {
                    return;
                }
                save(false);
                WriteActionLog.onEvent(activity, "OFFICE_PG_SAVE");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SAVE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_save_as) {
                if (Utils.isFastClick()) {
                    return;
                }

                // Save-as and PDF export show a reminder dialog first when isXSpaceFile or
                // isSafeBox flags the launch intent; the chosen message depends on which flag is
                // set.
                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(false, false);
                        }
                    });
                    int messageId = VivoUtils.isXSpaceFile(activity.getIntent()) ?
                            R.string.yozo_ui_save_as_remind_content : R.string.yozo_ui_save_as_safe_remind_content;
                    printRemindDialog.setMessageId(messageId);
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(false, false);
                }

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SAVE_AS;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_pdf) {
                if (Utils.isFastClick()) {
                    return;
                }

                // PDF export of an empty document (page count 0) shows a message and stops.
                if (YozoApplication.getInstance().getPageCount() == 0) {
                    showToastMessage(activity.getString(R.string.yozo_ui_can_not_export_pdf));
                    return;
                }

                if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveasNew(true);
                        }
                    });
                    int messageId = VivoUtils.isXSpaceFile(activity.getIntent()) ?
                            com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_pdf_safe_remind_content;
                    printRemindDialog.setMessageId(messageId);
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    saveasNew(true);
                }

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_PDF;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_share_container) {
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_share) {
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_qq) {
                // Each share target is blocked for one second after a use; the package name
                // chooses the target app.
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mobileqq");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_wx) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.tencent.mm");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_mail) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.android.email");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_share_by_ding) {
                if (BlockUtil.isBlockedSecond(this, 1)) {
                    return;
                }
                shareFile("com.alibaba.android.rimet");

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.SHARE;
            }else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_as_image) {
                if (Utils.isFastClick()) {
                    return;
                }
                exportImage();

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_LONG_PIC;
            }else if (v.getId() == R.id.yozo_ui_pg_option_id_file_export_as_page_images) {
                if (Utils.isFastClick()) {
                    return;
                }
                exportSingleImage();

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE;
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_share_more) {
                showMoreShareDialog();
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_file_file_info) {
                showOption(R.id.yozo_ui_wp_option_id_file_info);
                return;
            }
            else if (v.getId() == R.id.yozo_ui_pg_option_id_print) {
                // Print shows a reminder first only when isXSpaceFile flags the intent; otherwise
                // it prints directly with argument 1.
                if (VivoUtils.isXSpaceFile(activity.getIntent())) {
                    PrintRemindPhoneVDialog printRemindDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            pdfPrintVivo(1);
                        }
                    });
                    printRemindDialog.showPrintRemindVDialog();
                } else {
                    pdfPrintVivo(1);
                }

                reportStr = ReportHelper.DocType.PG.getType();
                reportOption = ReportTypeEdit.FileOption.PRINT;
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_file_translate) {
                // The translate entry saves with true and sends no report.
                save(true);
                return;
            }
            if (reportStr != null && reportOption != null) {
                ReportHelper.reportDocTypeButtonTwo(reportStr, reportOption.getName());
            }
        }

        /**
         * Refreshes the print page count label from the application's current page count whenever
         * the model changes.
         */
        @Override
        public void modelChanged(ModelEvent ev) {
            TextView pageCountTextView = detailView.findViewById(R.id.yozo_id_pg_print_page_count);
            String format = activity.getResources().getString(R.string.yozo_ui_print_page_count_string);
            String pageCount = String.format(format, YozoApplication.getInstance().getPageCount());
            pageCountTextView.setText(pageCount);
        }
    }

    /**
     * View panel: find or find-and-replace, the thumbnail dialog, and the orientation lock or
     * rotate control.
     */
    private class PgViewOption extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {
        private View detailView;
        private OptionGroupCheckbox lockScreenView;
        private OptionGroupButton rotateScreenView;

        PgViewOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_view, null);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_find_replace).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_thumbnail).setOnClickListener(this);

            lockScreenView = detailView.findViewById(R.id.yozo_ui_pg_option_id_lock_screen_orientation);
            lockScreenView.setOnCheckedChangeListener(this);
            rotateScreenView = detailView.findViewById(R.id.yozo_ui_pg_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object value) {
            // Action 517 state 0 labels the entry as find only; other states label it find and
            // replace.
            int type = (Integer) getActionValue(517);
            String string = activity.getString(type == 0 ? R.string.yozo_ui_wp_option_text_view_find
                    : R.string.yozo_ui_wp_option_text_view_find_replace);
            OptionGroupButton option = detailView.findViewById(R.id.yozo_ui_pg_option_id_find_replace);
            option.setText(string);

            // In multi-window mode both orientation controls are hidden.
            if (((AppFrameActivity)activity).getMultiWindowMode() == 0) {
                if (!UiUtil.isAutoRotateOff(activity)) {
                    rotateScreenView.setVisibility(View.GONE);
                    lockScreenView.setVisibility(View.VISIBLE);
                    // With auto-rotate on, the lock switch is shown and checked when the
                    // orientation is locked to portrait; an unchecked switch resets the
                    // orientation to user.
                    boolean isLandscapeSuppost = checkScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    lockScreenView.setChecked(isLandscapeSuppost);
                    if (!isLandscapeSuppost) {
                        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                    // The return keeps the lock switch visible; the other paths fall through and
                    // hide it.
                    return ;
                } else {
                    rotateScreenView.setVisibility(View.VISIBLE);
                }
            } else {
                rotateScreenView.setVisibility(View.GONE);
            }
            lockScreenView.setVisibility(View.GONE);
        }


        @Override
        public void onCheckedChanged(OptionGroupCheckbox optionGroupButton, boolean newState) {
            if (optionGroupButton.getId() == R.id.yozo_ui_pg_option_id_lock_screen_orientation) {
                // Checking locks to user portrait; unchecking returns to user orientation.
                setScreenOrientation(newState ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_pg_option_id_find_replace) {
                ((AppFrameActivity) activity).showFindLayout(0);
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_thumbnail) {
                if (Utils.isFastClick()) {
                    return;
                }
                // The thumbnail dialog opens on the current page from action 435, and a chosen
                // item jumps there through action 436.
                int currentPageIndex = (int) activity.getActionValue(435);

                new YozoPgThumbDialog(activity, currentPageIndex, new YozoPgThumbDialog.Callback() {
                    @Override
                    public void onItemClicked(int position) {
                        performAction(436, position);
                    }
                })
                        .show(activity.getSupportFragmentManager(), "");
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_rotate_screen_orientation) {
                // The rotate button flips between sensor portrait and sensor landscape based on
                // the current orientation.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }
}
