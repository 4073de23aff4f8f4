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

public class ViewControllerPG extends ViewControllerBase {

    private static final String TAG = "ViewControllerPG";

    private int editMode = 0;
    private RelativeLayout continueLayout;

    private static final int MESSAGE_SHOW_HIDE_OUTLINE = 40001;

    private Drawable notReadyBG;

    private final static int FAST_CLICK_DELAY_TIME = 1000;

    private Integer textColor, fillColor;

    private int[] previewSize = new int[2];

    private RectF scrollThumbBounds = new RectF();
    private int fastScrollPreviewHeight;
    private int pageCount = 1;
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();

    private Animation showAnimation, hideAnimation;

    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;
    private long lastClickTime = 0;

    public ViewControllerPG(AppFrameActivity activity) {
        super(activity);
    }

    private void initContinueLayout() {
        continueLayout = activity.findViewById(R.id.yozo_ui_continue_from_last_position);
        // The layout's top padding is subtracted so the visible content, not the padded edge,
        // lands at the dimension's top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) continueLayout.getLayoutParams();
        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_last_read_position_margin_top) - continueLayout.getPaddingTop();
        continueLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void addNewComment(Object object) {

    }

    private void changeOfficeViewContainerLayout(boolean full) {
        // ABOVE and ALIGN_PARENT_BOTTOM are mutually exclusive here: each branch removes one rule
        // before adding the other.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) officeViewContainer.getLayoutParams();
        int bottomMargin = optionView.titleHeight;
        if (full) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = bottomMargin;
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = 0;
            layoutParams.addRule(RelativeLayout.ABOVE, optionView.getId());
        }
        officeViewContainer.setLayoutParams(layoutParams);

    }

    private void cleanFastThumbCache() {
        for (int i = 0; i < thumbBitmapArray.size() - 1; i++) {
            Bitmap bitmap = thumbBitmapArray.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbBitmapArray.clear();
    }

    private boolean fastScrollBarVisible() {
        return fastScrollBar != null && fastScrollBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first matching position, or -1 when the value is absent or the array is empty.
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
     * The array is read in groups of three, with the menu id first in each group. Type 0 maps a
     * menu id to its group index, and type 1 maps a group index to its menu id. With 9 entries the
     * ids sit at 0, 3 and 6, so they give indexes 0, 1 and 2. Any other type, or no match, returns
     * -1.
     */
    private int getMenuIdOrIndexByType(final int xmlArraysId, final int type, int value) {
        TypedArray array = activity.getResources().obtainTypedArray(xmlArraysId);
        int len = array.length();
        int _value = -1;
        int index = -1;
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
        // A TypedArray must be recycled after use, including when the loop breaks early.
        array.recycle();
        return _value;
    }

    private void initFastScrollBar() {
        fastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onStartTrackingTouch(FastScrollBar scrollBar) {
                // Cancels the delayed 10005 that the previous onStopTrackingTouch posted, so it
                // cannot fire during this drag.
                handler.removeMessages(10005);
                initFastScrollPreview();
                showOrHideFastScrollBar(true, false);
                showOrHideFastScrollPreview(true);
                float offset = scrollBar.getOffset();

                performAction(712,null);
                try {
                    int index = (int) getActionValue(708, offset);
                    // The page index is zero-based, so the preview shows it plus one. The tag
                    // keeps the raw index.
                    fastScrollPreview.setPreviewText(String.valueOf(index + 1));
                    fastScrollPreview.setTag(index);
                    handler.sendEmptyMessage(10003);
                }catch (Exception e){

                }


            }

            @Override
            public void onScrollOffsetChanged(FastScrollBar scrollBar, float offset, boolean fromUser) {
                if (fromUser && pageCount > 0) {
                    showOrHideFastScrollBar(true, false);
                    showOrHideFastScrollPreview(true);
                    int value = (int) getActionValue(708, offset);
                    Integer oldValue = (Integer) fastScrollPreview.getTag();
                    // Only a change of page posts 10003, so offset changes within the same page do
                    // not trigger it again.
                    if (oldValue == null || oldValue != value) {
                        fastScrollPreview.setTag(value);
                        handler.sendEmptyMessage(10003);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar scrollBar) {
                fastScrollPreview.setPreviewDrawable(null, null);
                fastScrollPreview.setPreviewText("");
                showOrHideFastScrollPreview(false);
                if (pageCount > 0) {
                    float offset = scrollBar.getOffset();
                    int index = (int) getActionValue(708, offset);
                    performAction(711, index);
                }
                // Posted after FAST_CLICK_DELAY_TIME; a new touch within that time removes it
                // again.
                handler.sendEmptyMessageDelayed(10005,FAST_CLICK_DELAY_TIME);
            }
        });
        fastScrollPreview = setupFastScrollPreview();
        showOrHideFastScrollBar(false, false);
        showOrHideFastScrollPreview(false);
        fastScrollPreviewHeight = (int) activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
        notReadyBG = activity.getResources().getDrawable(R.drawable.yozo_ui_fast_scroll_preview_not_ready_phone);
    }

    private void initFastScrollPreview() {
        Resources resources = activity.getResources();
        previewSize[0] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_width);
        previewSize[1] = resources.getDimensionPixelSize(R.dimen.yozo_ui_fast_scroll_preview_height);
        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
        fastScrollPreview.setPreviewText(null, Gravity.BOTTOM | Gravity.END);
    }

    private void insertHyperlink(HyperLink hyperLink, Object[] values) {
        new InsertHyperlinkDialog(castActivity(), 2, hyperLink, "", values).show();
    }

    private boolean isDocumentHeightShorterThanViewport() {
        // The tag must already hold a Boolean, because unboxing a null tag throws.
        boolean readViewModeDisable = (boolean) titleWrap.getTag();
        if (readViewModeDisable && isReadViewMode()) {
            Object object = getActionValue(607);
            if (object instanceof PGDocumentView) {
                PGDocumentView pgDocumentView = (PGDocumentView) object;
                // Usable height is the view height less the title and bottom toolbar. The document
                // is "short" when its total height fits in that space.
                return (pgDocumentView.getHeight() - titleHeight - bottomToolbarHeight >= pgDocumentView.getTotalHeight());
            }
        }
        return false;
    }

    private void resetDocumentLayoutWithSmallViewport(boolean isRead) {
        if (isRead && isReadViewMode()) {
            Object object = getActionValue(607);
            if (object instanceof PGDocumentView) {
                PGDocumentView pgDocumentView = (PGDocumentView) object;
                if (pgDocumentView.getHeight() - titleHeight - bottomToolbarHeight >= pgDocumentView.getTotalHeight()) {
                    if (officeViewContainer != null) {
                        // A negative scroll shifts the content down by titleHeight, so it starts
                        // below the title bar.
                        officeViewContainer.setScrollY((int) (-titleHeight));
                    }
                }
            }
        }
    }

    /**
     * The first call only records the starting sample and returns false. After that, each window
     * longer than 500 ms is measured in pixels per second. The bar shows when the speed exceeds
     * 2.5 root heights per second. For example, a root height of 2000 gives a threshold of 5000
     * px/s; 3000 px in 600 ms is exactly 5000 px/s, so it returns false and a new window starts. A
     * true result leaves the window start unchanged.
     */
    private boolean shouldShowFastScrollBar(long time, int offset) {
        if (scrollStartTime < 0 || scrollStartOffset < 0) {
            scrollStartTime = time;
            scrollStartOffset = offset;
            return false;
        }
        if (time - scrollStartTime > 500) {
            double speed = Math.abs(offset - scrollStartOffset) * 1d / (time - scrollStartTime) * 1000d;
            if (speed > rootContainer.getHeight() * 2.5f) {
                return true;
            }
            scrollStartTime = time;
            scrollStartOffset = offset;
            return false;
        } else {
            return false;
        }
    }

    private void showOrHideFastScrollBar(boolean show, boolean anim) {
        // Running animations are cancelled first so a new request is not overridden by an older
        // one still in progress.
        performAction(713, show);
        if (showAnimation != null)
            showAnimation.cancel();
        if (hideAnimation != null)
            hideAnimation.cancel();
        if (show) {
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
            // When showing, the bar is made visible before the animation starts, so it is drawn
            // while sliding in.
            fastScrollBar.setVisibility(View.VISIBLE);
            fastScrollBar.startAnimation(showAnimation);
        } else {
            if (fastScrollBar.getVisibility() != View.VISIBLE) {
                return;
            }
            if (!anim) {
                fastScrollBar.setVisibility(View.INVISIBLE);
                return;
            }
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_right_out);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When hiding, the bar stays visible until the hide animation ends, then
                        // becomes INVISIBLE so its layout space is kept.
                        fastScrollBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            fastScrollBar.startAnimation(hideAnimation);
        }

    }

    private void showOrHideFastScrollPreview(final boolean show) {
        if (show) {
            fastScrollPreview.setVisibility(View.VISIBLE);
            fastScrollBar.getThumbBounds(scrollThumbBounds);
            // Centres the preview on the thumb. It is clamped inside the bar only when the bar is
            // taller than the preview. For example, with a bar of 1000, a preview of 200 and a
            // thumb centre at 950, top is 850 and is clamped to 800.
            float top = scrollThumbBounds.centerY() - fastScrollPreview.getHeight() / 2f;
            if (fastScrollBar.getHeight() > fastScrollPreview.getHeight()) {
                top = Math.min(fastScrollBar.getHeight() - fastScrollPreview.getHeight(), Math.max(top, 0));
            }
            fastScrollPreview.setTranslationY(top);
        } else {
            fastScrollPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Action 621 receives false only when both value and startAnim are true; every other
     * combination sends true.
     */
    private void showOrHideOutline(boolean value, boolean startAnim) {
        if (startAnim && value) {
            performAction(621, false);
        } else {
            performAction(621, true);
        }
    }

    private void restoreLastReadPosition(View view) {
        ReportHelper.reportDocTypeSeven(ReportHelper.DocType.PG.getType());
        try {
            List<OpenPgFileInfo> openPgFileInfos = LitePal
                    .where("fileName = ?", activity.getOpenFilePath())
                    .find(OpenPgFileInfo.class);
            // Only the first stored record for this path is used. Any failure of the lookup or
            // restore is silently ignored.
            if (openPgFileInfos != null && openPgFileInfos.size() != 0) {
                //存在之前的阅读记录
                OpenPgFileInfo openPgFileInfo = openPgFileInfos.get(0);
                // The pending auto-hide message is removed because the continue prompt is hidden
                // right here.
                handler.removeMessages(MESSAGE_HIDE_CONTINUE_LAYOUT);
                continueLayout.setVisibility(View.GONE);
                activity.performAction(673, new Object[]{openPgFileInfo.getPage(), openPgFileInfo.getScrollY()});
            }
        } catch (Exception e) {

        }
    }

    private static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = 20006;
    private static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = 20007;
    private static final int MESSAGE_HIDE_CONTINUE_LAYOUT = 30001;
    private final int DISMISS_DELAY = 3000;
    private final int DISMISS_DELAY_TALKBACK = 5000;
}
