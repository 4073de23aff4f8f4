/*
 * Builds and manages a strip of drawing-tool buttons shown over a slide show: a mark button, a
 * divider line, a laser button, four pen buttons and a revoke button, placed inside a
 * ConstraintLayout parent. initLayout must run before any other method, since it inflates the
 * children, fills every button field and reads the margin dimensions. selectPen and selectButton
 * record the chosen tool and the mark button's icon and background, which hideButtons and
 * showButtons reuse when collapsing to, or expanding from, the mark button alone. updateLayout
 * positions the strip and, in the portrait case, hands off to updateMarkLayout, which sizes the
 * buttons through resizeButtons and shrinks them after layout if they do not fit.
 */
package emo.pg.animatic.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.base.R;

import emo.commonkit.Units;
import emo.main.Utils;
import emo.pg.animatic.SlideShowView;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

/**
 * A LinearLayout whose child buttons exist only after initLayout; the constructors only store the
 * context.
 */
public class IsfPenToolbar extends LinearLayout {
    /**
     * Kept for inflating the child layout and for the night-mode helpers.
     */
    private final Context context;
    private ImageButton markBtn;
    private View markLine;
    private ImageButton laserBtn;
    private ImageButton redBtn;
    private ImageButton blueBtn;
    private ImageButton yellowBtn;
    private ImageButton blackBtn;

    private ImageButton rovokeBtn;
    /**
     * Background the mark button shows while collapsed with the laser chosen; set by the two
     * select methods and replaced by hideButtons when a pen is chosen.
     */
    private int backgroundRes;
    /**
     * Icon of the chosen tool, reused by hideButtons and showButtons; stays 0 until a select
     * method runs.
     */
    private int iconRes;
    /**
     * True after the laser is chosen, false after any pen; hideButtons uses it to pick the
     * collapsed look.
     */
    private boolean laserSelected;

    private ImageButton currentSelectBtn;
    /**
     * Only selectButton updates this; selectPen leaves it as it was, and it starts at 0.
     */
    private int currentSelectPos;

    /**
     * Toolbar height recorded at the end of the previous layout pass; 0 means no pass has been
     * recorded yet, which keeps the collapsed rescale in updateMarkLayout from firing.
     */
    private float lastHeight;

    private int secondStartMargin;
    private int startMargin;

    private int multiStartMargin;

    private int shadowWidth;

    private int revokeMargin;
    private int revokeMarginMulti12;
    private int revokeMarginMulti13;

    public IsfPenToolbar(Context context) {
        this(context, null);
    }

    public IsfPenToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IsfPenToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Reads every margin dimension once; the int casts truncate the pixel values toward zero.
     */
    private void getResource() {
        startMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start);
        secondStartMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start2);
        multiStartMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start_multi);
        shadowWidth = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_bg_shadow);


        revokeMarginMulti13 = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin_multi_1_3);
        revokeMarginMulti12 = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin_multi_1_2);
        revokeMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin);
    }

    /**
     * Sets the toolbar's start margin and horizontal constraints for showMode 1, 2 or any other
     * value, picks the matching button, divider and revoke margins, applies them at full size,
     * then registers a one-shot listener that shrinks everything if the laid-out strip does not
     * fit.
     */
    private void updateMarkLayout(boolean isPresentation, boolean isRight, int showMode, int startMargin, ConstraintLayout.LayoutParams layoutParams) {
        int btnPadding = Units.dpToPx(getContext(), 9f);
        int btnMargin;
        int markLineLeftMargin;
        int markLineRightMargin;
        int rovokeBtnLeftMargin;
        int rovokeBtnRightMargin;

        // In showMode 1 a visible red button means the strip is expanded; with isRight both start
        // and end are tied to the parent, so the strip is centred and pulled out by the shadow
        // width.
        if (showMode == 1) {
            if (redBtn.getVisibility() == VISIBLE) {
                if (isRight) {
                    layoutParams.setMarginStart(-shadowWidth);
                    layoutParams.startToStart = ConstraintSet.PARENT_ID;
                    layoutParams.endToEnd = ConstraintSet.PARENT_ID;
                } else {
                    layoutParams.setMarginStart(isPresentation ? multiStartMargin : this.startMargin);
                    layoutParams.startToStart = ConstraintSet.PARENT_ID;
                    layoutParams.endToEnd = ConstraintSet.UNSET;
                }
            } else {
                // Only this collapsed showMode 1 case uses the startMargin parameter; every other
                // case uses the field of the same name.
                layoutParams.setMarginStart(startMargin);
                layoutParams.startToStart = ConstraintSet.PARENT_ID;
                layoutParams.endToEnd = ConstraintSet.UNSET;
            }
            btnMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3);
            markLineLeftMargin = Units.dpToPx(getContext(), 1.5f);
            markLineRightMargin = Units.dpToPx(getContext(), 2.5f);
            rovokeBtnLeftMargin = revokeMarginMulti13;
            rovokeBtnRightMargin = Units.dpToPx(getContext(), 12f);
        } else {
            // showMode 2 always sits at the parent's start, shifted left by the shadow width so
            // the drawn shadow falls off-screen.
            if (showMode == 2) {
                layoutParams.setMarginStart(-shadowWidth);
                layoutParams.startToStart = ConstraintSet.PARENT_ID;
                layoutParams.endToEnd = ConstraintSet.UNSET;
                btnMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2);
                markLineLeftMargin = Units.dpToPx(getContext(), 1.5f);
                markLineRightMargin = Units.dpToPx(getContext(), 7f);
                rovokeBtnLeftMargin = revokeMarginMulti12;
            } else {
                // Presentation mode always takes multiStartMargin; otherwise a folded device gets
                // Utils.dip2px of 40 and an unfolded one the field startMargin.
                int dimenStart = DeviceInfo2.isFolded(getContext()) ? isPresentation ? multiStartMargin : Utils.dip2px(getContext(), 40) : isPresentation ? multiStartMargin : this.startMargin;
                layoutParams.setMarginStart(dimenStart);
                layoutParams.startToStart = ConstraintSet.PARENT_ID;
                layoutParams.endToEnd = ConstraintSet.UNSET;
                btnMargin = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin);
                markLineLeftMargin = Units.dpToPx(getContext(), 1.5f);
                markLineRightMargin = Units.dpToPx(getContext(), 7f);
                rovokeBtnLeftMargin = revokeMargin;
            }
            // Shared by showMode 2 and every other value except 1, which uses 12 instead of 14.
            rovokeBtnRightMargin = Units.dpToPx(getContext(), 14f);
        }

        // Start from the unscaled padding and sizes so the listener below measures the full-size
        // strip.
        markBtn.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        resizeButtons(1.0f, btnMargin,
                markLineLeftMargin,
                markLineRightMargin,
                rovokeBtnLeftMargin,
                rovokeBtnRightMargin
        );
        // A new listener is added on each call, so updateMarkLayout must be called again for each
        // fresh fit check.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Removing itself first makes the check run once; the resize below triggers
                // another layout pass that must not rescale again.
                removeOnLayoutChangeListener(this);

                float narrowRate = 1.0f;

                LinearLayout.LayoutParams markParams = (LinearLayout.LayoutParams) markBtn.getLayoutParams();
                LinearLayout.LayoutParams markLineParams = (LinearLayout.LayoutParams) markLine.getLayoutParams();
                LinearLayout.LayoutParams laserParams = (LinearLayout.LayoutParams) laserBtn.getLayoutParams();
                LinearLayout.LayoutParams redParams = (LinearLayout.LayoutParams) redBtn.getLayoutParams();
                LinearLayout.LayoutParams blueParams = (LinearLayout.LayoutParams) blueBtn.getLayoutParams();
                LinearLayout.LayoutParams yellowParams = (LinearLayout.LayoutParams) yellowBtn.getLayoutParams();
                LinearLayout.LayoutParams blackParams = (LinearLayout.LayoutParams) blackBtn.getLayoutParams();
                LinearLayout.LayoutParams rovokeParams = (LinearLayout.LayoutParams) rovokeBtn.getLayoutParams();

                // Total space the children need along the strip: each child's laid-out width plus
                // its left and right margins.
                float sumHeight = markBtn.getWidth() + markParams.leftMargin + markParams.rightMargin
                        + markLine.getWidth() + markLineParams.leftMargin + markLineParams.rightMargin
                        + laserBtn.getWidth() + laserParams.leftMargin + laserParams.rightMargin
                        + redBtn.getWidth() + redParams.leftMargin + redParams.rightMargin
                        + blueBtn.getWidth() + blueParams.leftMargin + blueParams.rightMargin
                        + yellowBtn.getWidth() + yellowParams.leftMargin + yellowParams.rightMargin
                        + blackBtn.getWidth() + blackParams.leftMargin + blackParams.rightMargin
                        + rovokeBtn.getWidth() + rovokeParams.leftMargin + rovokeParams.rightMargin;

                // Space the strip offers, its width minus its side padding.
                float realHeight = getWidth() - getPaddingLeft() - getPaddingRight();

                //判断父布局的高度是否需要调整(高度只在收纳时会改变)
                if (redBtn.getVisibility() == GONE && lastHeight != 0 && lastHeight != getHeight()) {
                    // Collapsed case: if the height changed since the last pass, scale by the old
                    // over the new height, e.g. lastHeight 90 and height 120 give 0.75. Expanded
                    // overflow case: e.g. realHeight 600 and sumHeight 800 also give 0.75.
                    narrowRate = lastHeight / getHeight();
                } else if (sumHeight > realHeight && redBtn.getVisibility() != GONE) {
                    narrowRate = realHeight / sumHeight;

                    Loger.i("narrowRate:" + narrowRate);

                } else {
                    // Everything fits, so only remember this height for the next comparison.
                    lastHeight = getHeight();
                    return;
                }

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
                // The rate always scales the base dimension resources, not the current sizes, so
                // repeated rescales do not compound.
                layoutParams.height = (int) (getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_h_shadow) * narrowRate);
                markBtn.setPadding((int) (btnPadding * narrowRate), (int) (btnPadding * narrowRate), (int) (btnPadding * narrowRate), (int) (btnPadding * narrowRate));
                resizeButtons(narrowRate, btnMargin,
                        markLineLeftMargin,
                        markLineRightMargin,
                        rovokeBtnLeftMargin,
                        rovokeBtnRightMargin
                );
                // Records the height of the current pass; the new sizes take effect on the next
                // pass.
                lastHeight = getHeight();
            }
        });
    }

    public ImageButton getBlackBtn() {
        return blackBtn;
    }

    public ImageButton getBlueBtn() {
        return blueBtn;
    }

    /**
     * Null until a select method matches a tool.
     */
    public ImageButton getCurrentSelectBtn() {
        return currentSelectBtn;
    }

    public int getCurrentSelectBtnPos() {
        return currentSelectPos;
    }

    public ImageButton getLaserBtn() {
        return laserBtn;
    }

    public ImageButton getMarkBtn() {
        return markBtn;
    }

    public View getMarkLine() {
        return markLine;
    }

    public ImageButton getRedBtn() {
        return redBtn;
    }

    public ImageButton getRovokeBtn() {
        return rovokeBtn;
    }

    public ImageButton getYellowBtn() {
        return yellowBtn;
    }

    /**
     * Portrait gives a fixed-height, content-wide strip near the bottom; landscape gives a
     * fixed-width, content-tall strip beside the host. Only the portrait path with relayoutMark
     * redoes the button sizing, and startMargin, isRight, showMode and isPresentationMode matter
     * only there.
     */
    public void updateLayout(boolean relayoutMark, boolean isLand, boolean hasNote, int dialogY, SlideShowView host, int controlY, boolean isPresentationMode, boolean isRight, int showMode, int startMargin) {

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();

        if (!isLand) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_h_shadow);

            // The bottom margin grows when the note outline is shown, keeping the strip clear of
            // it.
            layoutParams.bottomMargin = (int) getResources().getDimension(hasNote ?
                    R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_bottom_outline_show : R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_bottom);
            //更新笔的布局

            if (relayoutMark) {
                updateMarkLayout(isPresentationMode, isRight, showMode, startMargin, layoutParams);
            }
        } else {
            layoutParams.width = (int) getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_h_shadow);
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

            // dialogY 1 stretches the strip between the parent top and the host bottom; any other
            // value anchors only its bottom, above the host's bottom by host height minus
            // controlY, e.g. host 1000 and controlY 700 give a margin of 300, putting its bottom
            // at y 700 from the host top.
            if (dialogY == 1) {
                layoutParams.topToTop = ConstraintSet.PARENT_ID;
                layoutParams.bottomToBottom = host.getId();
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.topToTop = ConstraintSet.UNSET;
                layoutParams.bottomToBottom = host.getId();
                layoutParams.bottomMargin = host.getHeight() - controlY;
            }
            layoutParams.setMarginStart(DeviceInfo2.isFolded(getContext()) ? secondStartMargin : this.startMargin);

        }


        // The parameters were changed in place, so setting them again is what makes the parent lay
        // the strip out anew.
        setLayoutParams(layoutParams);
    }

    /**
     * Collapses the strip to the mark button alone and gives it the look of the chosen tool.
     */
    public void hideButtons() {
        markLine.setVisibility(GONE);
        laserBtn.setVisibility(GONE);
        redBtn.setVisibility(GONE);
        blueBtn.setVisibility(GONE);
        yellowBtn.setVisibility(GONE);
        blackBtn.setVisibility(GONE);
        rovokeBtn.setVisibility(GONE);

        // With the laser chosen, the stored background from selection stays in use; otherwise
        // backgroundRes is overwritten with the color5 background, which stays until the next
        // selection.
        if (laserSelected) {
            markBtn.setBackgroundResource(backgroundRes);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_hide);
        } else {
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color5_phone;
            NightModeHelper.setViewNightMode(context, markBtn, 0);
            markBtn.setBackgroundResource(backgroundRes);
            markBtn.setImageResource(iconRes);
        }
    }

    /**
     * Must be called once before any other method: inflating with this view as root attaches the
     * children here and returns this view, so the lookups below search the toolbar itself.
     */
    public void initLayout(boolean vertical) {

        View view;

        if (vertical) {
            //竖向布局
            view = inflate(context, R.layout.yozo_ui_activity_pgplay_phone_isf_utils_vertical_layout, this);
            this.setOrientation(VERTICAL);
        } else {
            //横向布局
            view = inflate(context, R.layout.yozo_ui_activity_pgplay_phone_isf_utils_layout, this);
            this.setOrientation(HORIZONTAL);
        }

        Utils.setNightModeView(context, this, 0);
        setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_background_phone_new);

        //control btn
        markBtn = view.findViewById(R.id.markBtn);
        // The mark button starts transparent; hideButtons gives it a coloured background and
        // showButtons makes it transparent again.
        markBtn.setBackgroundResource(R.color.a0000_z_translucent);
        markLine = view.findViewById(R.id.markLine);


        //pen btn
        laserBtn = view.findViewById(R.id.laserBtn);
        redBtn = view.findViewById(R.id.redBtn);
        blueBtn = view.findViewById(R.id.blueBtn);
        yellowBtn = view.findViewById(R.id.yellowBtn);
        blackBtn = view.findViewById(R.id.blackBtn);
        rovokeBtn = view.findViewById(R.id.rovokeBtn);

        Utils.setNightModeView(context, blackBtn, 0);
        Utils.setNightModeView(context, rovokeBtn, 0);
        Utils.setNightModeView(context, markLine, 0);

        if (vertical) {
            this.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            this.setGravity(Gravity.CENTER_VERTICAL);
        }
        // Draws the revoke icon at 77 of 255 alpha, about 30 percent opacity.
        rovokeBtn.setImageAlpha(77);

        // Last, so the margins are ready before updateLayout or updateMarkLayout runs.
        getResource();

    }

    /**
     * Positions map 0 laser, 1 red, 2 blue, 3 yellow, 4 black; any other value leaves all five
     * deselected and the mark icon and stored fields unchanged.
     */
    public void selectPen(int pos) {
        laserBtn.setSelected(false);
        redBtn.setSelected(false);
        blueBtn.setSelected(false);
        yellowBtn.setSelected(false);
        blackBtn.setSelected(false);

        // The red pen shares the color1 background with the laser.
        if (pos == 0) {
            laserBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_red);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            laserSelected = true;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_laser_red;
            currentSelectBtn = laserBtn;
        } else if (pos == 1) {
            redBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_red);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_red;
            currentSelectBtn = redBtn;
        } else if (pos == 2) {
            blueBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color2_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue;
            currentSelectBtn = blueBtn;
        } else if (pos == 3) {
            yellowBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color3_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow;
            currentSelectBtn = yellowBtn;
        } else if (pos == 4) {
            blackBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_black);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color4_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_black;
            currentSelectBtn = blackBtn;
        }
    }

    /**
     * Same mapping as selectPen, matched by view id, and it also records the position; a button
     * whose id matches none of the five leaves all deselected.
     */
    public void selectButton(ImageButton imageButton) {
        laserBtn.setSelected(false);
        redBtn.setSelected(false);
        blueBtn.setSelected(false);
        yellowBtn.setSelected(false);
        blackBtn.setSelected(false);

        if (imageButton.getId() == laserBtn.getId()) {
            laserBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_red);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            laserSelected = true;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_laser_red;
            currentSelectBtn = laserBtn;
            currentSelectPos = 0;
        } else if (imageButton.getId() == redBtn.getId()) {
            redBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_red);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_red;
            currentSelectBtn = redBtn;
            currentSelectPos = 1;
        } else if (imageButton.getId() == blueBtn.getId()) {
            blueBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color2_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue;
            currentSelectBtn = blueBtn;
            currentSelectPos = 2;
        } else if (imageButton.getId() == yellowBtn.getId()) {
            yellowBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color3_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow;
            currentSelectBtn = yellowBtn;
            currentSelectPos = 3;
        } else if (imageButton.getId() == blackBtn.getId()) {
            blackBtn.setSelected(true);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_black);
            backgroundRes = R.drawable.yozo_ui_play_isf_menu_button_background_color4_phone;
            laserSelected = false;
            iconRes = R.drawable.yozo_ui_play_isf_utils_bottom_pen_black;
            currentSelectBtn = blackBtn;
            currentSelectPos = 4;
        }
    }

    /**
     * Every size and margin is its base value times rate, truncated to int; e.g. rate 0.75 turns a
     * base margin of 30 into 22. The divider keeps its own size and only gets new margins.
     */
    public void resizeButtons(float rate, int penLeftMargin, int markLineLeftMargin, int markLineRightMargin, int rovokeBtnLeftMargin, int rovokeBtnRightMargin) {
        int dimension = (int) (getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_h) * rate);
        int penW = (int) (getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_wh) * rate);
        // The revoke button uses a fixed 20 dp base rather than a dimension resource.
        int rovokeW = (int) (Units.dpToPx(getContext(), 20f) * rate);

        int penLeftMarginCopy = (int) (penLeftMargin * rate);
        int markLineLeftMarginCopy = (int) (markLineLeftMargin * rate);
        int markLineRightMarginCopy = (int) (markLineRightMargin * rate);
        int rovokeBtnLeftMarginCopy = (int) (rovokeBtnLeftMargin * rate);
        int rovokeBtnRightMarginCopy = (int) (rovokeBtnRightMargin * rate);

        LinearLayout.LayoutParams markParams = (LinearLayout.LayoutParams) markBtn.getLayoutParams();
        markParams.height = dimension;
        markParams.width = dimension;

        LinearLayout.LayoutParams markLineParams = (LinearLayout.LayoutParams) markLine.getLayoutParams();

        LinearLayout.LayoutParams laserParams = (LinearLayout.LayoutParams) laserBtn.getLayoutParams();
        laserParams.height = penW;
        laserParams.width = penW;

        LinearLayout.LayoutParams redParams = (LinearLayout.LayoutParams) redBtn.getLayoutParams();
        redParams.height = penW;
        redParams.width = penW;

        LinearLayout.LayoutParams blueParams = (LinearLayout.LayoutParams) blueBtn.getLayoutParams();
        blueParams.height = penW;
        blueParams.width = penW;


        LinearLayout.LayoutParams yellowParams = (LinearLayout.LayoutParams) yellowBtn.getLayoutParams();
        yellowParams.height = penW;
        yellowParams.width = penW;

        LinearLayout.LayoutParams blackParams = (LinearLayout.LayoutParams) blackBtn.getLayoutParams();
        blackParams.height = penW;
        blackParams.width = penW;

        LinearLayout.LayoutParams rovokeParams = (LinearLayout.LayoutParams) rovokeBtn.getLayoutParams();
        rovokeParams.height = rovokeW;
        rovokeParams.width = rovokeW;


        // Only the left margins of the pen buttons are set; their right margins keep what the
        // layout file gave them.
        laserParams.leftMargin = penLeftMarginCopy;
        redParams.leftMargin = penLeftMarginCopy;
        blueParams.leftMargin = penLeftMarginCopy;
        yellowParams.leftMargin = penLeftMarginCopy;
        blackParams.leftMargin = penLeftMarginCopy;

        //分割线的左右间距
        markLineParams.leftMargin = markLineLeftMarginCopy;
        markLineParams.rightMargin = markLineRightMarginCopy;

        rovokeParams.leftMargin = rovokeBtnLeftMarginCopy;
        rovokeParams.rightMargin = rovokeBtnRightMarginCopy;

        // Each child gets its parameters set again so the change triggers a new layout pass.
        markBtn.setLayoutParams(markParams);
        markLine.setLayoutParams(markLineParams);
        laserBtn.setLayoutParams(laserParams);
        redBtn.setLayoutParams(redParams);
        blueBtn.setLayoutParams(blueParams);
        yellowBtn.setLayoutParams(yellowParams);
        blackBtn.setLayoutParams(blackParams);
        rovokeBtn.setLayoutParams(rovokeParams);
    }

    /**
     * Undoes hideButtons: shows every child again and restores the transparent mark button with
     * the chosen tool's icon.
     */
    public void showButtons() {
        markLine.setVisibility(VISIBLE);
        laserBtn.setVisibility(VISIBLE);
        redBtn.setVisibility(VISIBLE);
        blueBtn.setVisibility(VISIBLE);
        yellowBtn.setVisibility(VISIBLE);
        blackBtn.setVisibility(VISIBLE);
        rovokeBtn.setVisibility(VISIBLE);

        markBtn.setBackgroundResource(R.color.a0000_z_translucent);
        markBtn.setImageResource(iconRes);
    }
}
