/*
 * A phone toolbar with one laser button, four colored pen buttons and rovokeBtn, plus markBtn,
 * which stays shown and displays the icon of the chosen tool. initView must run first: it inflates
 * a vertical or horizontal layout into this view and binds every button field, and all of them are
 * null until then. selectButton marks one tool as selected and records its icon, background and
 * laser flag. showMarkTool and hideMarkTool expand or collapse the toolbar and redraw markBtn from
 * that record. The getters hand the buttons to outside code, which attaches the click handling.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.syrotro.ui.device.NightModeHelper;

import com.syrotro.vivo.pdf.R;

import emo.main.Utils;

public class PDFPlayIsfMenuPhoneView extends LinearLayout {


    // 激光笔
    private AppCompatImageButton laserBtn;
    // 红色笔
    private AppCompatImageButton redBtn;
    // 蓝色笔
    private AppCompatImageButton blueBtn;
    // 黄笔
    private AppCompatImageButton yellowBtn;
    // 黑笔
    private AppCompatImageButton blackBtn;
    // 撤销
    private AppCompatImageButton rovokeBtn;
    // 是否为激光笔
    private boolean currentIsfIsLaser;

    /**
     * Remains visible in both showMarkTool and hideMarkTool. Its image and background are
     * repainted from currentIsfPenRId and currentIsfBgRId.
     */
    private AppCompatImageButton markBtn;
    private View markLine;
    /**
     * Background drawable for markBtn in the collapsed state. selectButton sets it, and
     * hideMarkTool replaces it for pens, so only the laser keeps its own color there.
     */
    private int currentIsfBgRId;
    /**
     * Icon drawable for markBtn; it stays 0 until a selectButton call picks a tool.
     */
    private int currentIsfPenRId;

    /**
     * The last button chosen; null before any selection.
     */
    private AppCompatImageButton currentSelectBtn;
    /**
     * Index 0 to 4 in the order laser, red, blue, yellow, black. Only
     * selectButton(AppCompatImageButton) writes it, so selectButton(int) leaves it unchanged.
     */
    private int animCurrentBtnPos;

    private final Context context;

    public PDFPlayIsfMenuPhoneView(Context context) {
        this(context, null);
    }

    public PDFPlayIsfMenuPhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFPlayIsfMenuPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only stores the context; no child views exist until initView inflates them.
        super(context, attrs, defStyleAttr);

        this.context = context;

    }

    // region: 外部调用
    public void initView(boolean portrait) {

        // inflate with this as root attaches the layout to this view and returns this view. As a
        // result, mainView.findViewById searches the whole toolbar.
        View mainView;

        // Portrait stacks the buttons vertically and centers them across the view; landscape lines
        // them up in a row centered vertically.
        if (portrait) {
            mainView = inflate(context, R.layout.yozopdf_layout_play_phone_isfmenu_vertical_layout, this);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            mainView = inflate(context, R.layout.yozopdf_layout_play_phone_isfmenu_layout, this);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }
        Utils.setNightModeView(context, this, 0);
        setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_background_phone_new);

        markBtn = (AppCompatImageButton) mainView.findViewById(R.id.markBtn);
        // markBtn starts with the translucent background, the same one showMarkTool restores.
        markBtn.setBackgroundResource(R.color.a0000_z_translucent);

        markLine = mainView.findViewById(R.id.markLine);
        laserBtn = (AppCompatImageButton) mainView.findViewById(R.id.laserBtn);
        redBtn = (AppCompatImageButton) mainView.findViewById(R.id.redBtn);
        blueBtn = (AppCompatImageButton) mainView.findViewById(R.id.blueBtn);
        yellowBtn = (AppCompatImageButton) mainView.findViewById(R.id.yellowBtn);
        blackBtn = (AppCompatImageButton) mainView.findViewById(R.id.blackBtn);
        rovokeBtn = (AppCompatImageButton) mainView.findViewById(R.id.rovokeBtn);
        Utils.setNightModeView(context, blackBtn, 0);
        Utils.setNightModeView(context, rovokeBtn, 0);
        Utils.setNightModeView(context, markLine, 0);
        // Alpha 77 of 255 draws the rovokeBtn icon at about 30% opacity; nothing in this class
        // raises it again.
        rovokeBtn.setImageAlpha(77);
    }

    // endregion

    // region: show or hide
    public void showMarkTool() {
        // Expands the toolbar. markBtn gets the translucent background back, and its icon comes
        // from currentIsfPenRId, so it reflects the latest selectButton call.
        markBtn.setVisibility(View.VISIBLE);
        markLine.setVisibility(View.VISIBLE);

        laserBtn.setVisibility(View.VISIBLE);
        redBtn.setVisibility(View.VISIBLE);
        blueBtn.setVisibility(View.VISIBLE);
        yellowBtn.setVisibility(View.VISIBLE);
        blackBtn.setVisibility(View.VISIBLE);
        rovokeBtn.setVisibility(View.VISIBLE);

        markBtn.setBackgroundResource(R.color.a0000_z_translucent);
        markBtn.setImageResource(currentIsfPenRId);
    }

    public void hideMarkTool() {
        // Collapses the toolbar to markBtn alone; every other button is set to GONE.
        markBtn.setVisibility(View.VISIBLE);
        markLine.setVisibility(View.GONE);

        laserBtn.setVisibility(View.GONE);
        redBtn.setVisibility(View.GONE);
        blueBtn.setVisibility(View.GONE);
        yellowBtn.setVisibility(View.GONE);
        blackBtn.setVisibility(View.GONE);
        rovokeBtn.setVisibility(View.GONE);

        // For the laser, markBtn shows a hidden-laser icon on the background recorded by the last
        // selection.
        if (currentIsfIsLaser) {

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_hide);
            markBtn.setBackgroundResource(currentIsfBgRId);
        } else {
            // For any pen, the background switches to one shared color5 drawable from the base
            // module, and the pen's icon is kept. For example, after selectButton(2) a collapse
            // shows pen_blue on color5 rather than color2. This write persists until the next
            // selectButton call resets the field.
            currentIsfBgRId = com.syrotro.office.base.R.drawable.yozo_ui_play_isf_menu_button_background_color5_phone;
            NightModeHelper.setViewNightMode(context, markBtn, 0);
            markBtn.setBackgroundResource(currentIsfBgRId);
            markBtn.setImageResource(currentIsfPenRId);
        }
    }

    // endregion

    // region: get
    public AppCompatImageButton getMarkBtn() {
        return markBtn;
    }

    public View getMarkLine() {
        return markLine;
    }

    public AppCompatImageButton getLaserBtn() {
        return laserBtn;
    }

    public AppCompatImageButton getRedBtn() {
        return redBtn;
    }

    public AppCompatImageButton getBlueBtn() {
        return blueBtn;
    }

    public AppCompatImageButton getYellowBtn() {
        return yellowBtn;
    }

    public AppCompatImageButton getBlackBtn() {
        return blackBtn;
    }

    public AppCompatImageButton getRovokeBtn() {
        return rovokeBtn;
    }

    public AppCompatImageButton getCurrentSelectBtn() {
        return currentSelectBtn;
    }

    public int getCurrentSelectBtnPos() {
        return animCurrentBtnPos;
    }

    // endregion

    // region: 处理逻辑
    public void selectButton(int penDrawable) {

        // Clearing all five first leaves at most one button selected after the branch below.
        // Codes: 0 laser, 1 red, 2 blue, 3 yellow, 4 black. Each matching branch sets markBtn's
        // icon and records the icon, background and laser flag; red and the laser share the color1
        // background. Example: selectButton(4) selects blackBtn, shows pen_black and stores color4
        // with the laser flag false. Any other code deselects all five and leaves markBtn and the
        // record untouched.
        laserBtn.setSelected(false);
        redBtn.setSelected(false);
        blueBtn.setSelected(false);
        yellowBtn.setSelected(false);
        blackBtn.setSelected(false);

        AppCompatImageButton selectBtn = null;

        if (penDrawable == 0) {

            laserBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_red);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            currentIsfIsLaser = true;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_laser_red;

            selectBtn = laserBtn;

        } else if (penDrawable == 1) {

            redBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_red);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_red;

            selectBtn = redBtn;

        } else if (penDrawable == 2) {

            blueBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color2_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue;
            selectBtn = blueBtn;

        } else if (penDrawable == 3) {

            yellowBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color3_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow;
            selectBtn = yellowBtn;

        } else if (penDrawable == 4) {

            blackBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_black);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color4_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_black;
            selectBtn = blackBtn;

        }

        // An unknown code keeps the previous currentSelectBtn, even though that button's selected
        // state was just cleared.
        if (selectBtn != null)
            currentSelectBtn = selectBtn;

    }

    public void selectButton(AppCompatImageButton id) {

        // Has the same effect as selectButton(int), but matches by view id instead of by code, and
        // also sets animCurrentBtnPos using the same 0 to 4 order. A button whose id matches none
        // of the five only clears the selection. A null argument throws NullPointerException at
        // getId.
        laserBtn.setSelected(false);
        redBtn.setSelected(false);
        blueBtn.setSelected(false);
        yellowBtn.setSelected(false);
        blackBtn.setSelected(false);
        if (id.getId() == laserBtn.getId()) {

            laserBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_laser_red);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            currentIsfIsLaser = true;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_laser_red;

            currentSelectBtn = laserBtn;
            animCurrentBtnPos = 0;
        } else if (id.getId() == redBtn.getId()) {

            redBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_red);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color1_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_red;

            currentSelectBtn = redBtn;
            animCurrentBtnPos = 1;
        } else if (id.getId() == blueBtn.getId()) {

            blueBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color2_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_blue;

            currentSelectBtn = blueBtn;
            animCurrentBtnPos = 2;
        } else if (id.getId() == yellowBtn.getId()) {

            yellowBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color3_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_yellow;

            currentSelectBtn = yellowBtn;
            animCurrentBtnPos = 3;
        } else if (id.getId() == blackBtn.getId()) {

            blackBtn.setSelected(true);

            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_utils_bottom_pen_black);

            currentIsfBgRId = R.drawable.yozo_ui_play_isf_menu_button_background_color4_phone;
            currentIsfIsLaser = false;
            currentIsfPenRId = R.drawable.yozo_ui_play_isf_utils_bottom_pen_black;

            currentSelectBtn = blackBtn;
            animCurrentBtnPos = 4;
        }
    }

    private void enlargeIcon(AppCompatImageButton id) {

        // Makes the given button's icon look larger by cutting its padding. The laser drops from 5
        // dp to 2 dp and a pen from 4 dp to 0. Every other button is reset to its default padding,
        // so only one icon looks enlarged at a time. Pixel values come from Utils.dip2px.
        int defPadding = Utils.dip2px(context, 5);
        int defSmSize = Utils.dip2px(context, 2);
        int defPenPadding=Utils.dip2px(context, 4);
        if (id.getId() == laserBtn.getId()) {
            laserBtn.setPadding(defSmSize, defSmSize, defSmSize, defSmSize);
        } else {
            laserBtn.setPadding(defPadding, defPadding, defPadding, defPadding);
        }
        if (id.getId() == redBtn.getId()) {
            redBtn.setPadding(0, 0, 0, 0);
        } else {
            redBtn.setPadding(defPenPadding, defPenPadding, defPenPadding, defPenPadding);
        }
        if (id.getId() == blueBtn.getId()) {
            blueBtn.setPadding(0, 0, 0, 0);
        } else {
            blueBtn.setPadding(defPenPadding, defPenPadding, defPenPadding, defPenPadding);
        }
        if (id.getId() == yellowBtn.getId()) {
            yellowBtn.setPadding(0, 0, 0, 0);
        } else {
            yellowBtn.setPadding(defPenPadding, defPenPadding, defPenPadding, defPenPadding);
        }
        if (id.getId() == blackBtn.getId()) {
            blackBtn.setPadding(0, 0, 0, 0);
        } else {
            blackBtn.setPadding(defPenPadding, defPenPadding, defPenPadding, defPenPadding);
        }
    }


}
