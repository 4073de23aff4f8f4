/*
 * Pen toolbar for slide play, inflated from a layout: a mark button that reflects the current
 * tool, a laser button, four colour buttons and a revoke button. selectButton marks one of the
 * five tool buttons selected, shrinks its padding so it stands out from the rest, and restyles the
 * mark button to match. showButtons and hideButtons toggle every button except the mark button.
 * initViews runs in the constructor and must precede everything else, because every other method
 * dereferences the buttons it looks up.
 */
package emo.pg.animatic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syrotro.office.base.R;

import emo.main.MainTool;
import emo.main.Utils;

public class PGPlayIsfUtilsView extends LinearLayout {

    private View rootView;
    ImageButton btn1, btn2, btn3, btn4, laserBtn, markBtn,rovokeBtn;
    private Context context;

    public PGPlayIsfUtilsView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PGPlayIsfUtilsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as parent makes rootView this layout, so the lookups in initViews
        // search the inflated children.
        rootView = View.inflate(context, R.layout.yozo_ui_activity_pgplay_pad_isf_utils_layout, this);

        initViews();
    }

    /**
     *  设置按钮内边距
     */
    private void applyButtonPadding(ImageButton button) {
        // Paddings in dp. Example: choosing btn2 gives btn2 0, laserBtn 5 dp, and btn1, btn3 and
        // btn4 4 dp each; choosing laserBtn gives it 2 dp and each colour button 4 dp.
        int a = 5;
        int b = 2;
        int c = 4;
        int paddingHorizontal = Utils.dip2px(context, a);
        int paddingTopBottom = Utils.dip2px(context, c);
        int paddingMinHorizontal = Utils.dip2px(context, b);

        // All five tool buttons are reset on every call, so only the passed-in button keeps its
        // reduced padding; markBtn and rovokeBtn are never touched.
        if(button.getId() == laserBtn.getId()){
            laserBtn.setPadding(paddingMinHorizontal, paddingMinHorizontal, paddingMinHorizontal, paddingMinHorizontal);

        }else {
            laserBtn.setPadding(paddingHorizontal, paddingHorizontal, paddingHorizontal, paddingHorizontal);
        }

        if(button.getId() == btn1.getId()){
            btn1.setPadding(0,0,0,0);
        }else {
            btn1.setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
        }

        if(button.getId() == btn2.getId()){
            btn2.setPadding(0,0,0,0);
        }else {
            btn2.setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
        }

        if(button.getId() == btn3.getId()){
            btn3.setPadding(0,0,0,0);
        }else {
            btn3.setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
        }

        if(button.getId() == btn4.getId()){
            btn4.setPadding(0,0,0,0);
        }else {
            btn4.setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
        }
    }

    private void initViews() {

        markBtn = rootView.findViewById(R.id.markBtn);
        laserBtn = rootView.findViewById(R.id.laserBtn);
        btn1 = rootView.findViewById(R.id.btn1);
        btn2 = rootView.findViewById(R.id.btn2);
        btn3 = rootView.findViewById(R.id.btn3);
        btn4 = rootView.findViewById(R.id.btn4);
        rovokeBtn = rootView.findViewById(R.id.rovokeBtn);
        // Night-mode styling is applied to btn4 only.
        Utils.setNightModeView(MainTool.getContext(),  btn4, 0);
        // An alpha of 30 out of 255 draws the revoke button nearly transparent.
        rovokeBtn.setImageAlpha(30);
        // Starts with btn1 padded as the chosen tool, although no button's selected state is set
        // here.
        applyButtonPadding(btn1);
    }

    /**
     * 隐藏 isf 工具栏
     */
    protected void hideButtons(){
        // markBtn stays visible; only the other six buttons are hidden.
        laserBtn.setVisibility(GONE);
        btn1.setVisibility(GONE);
        btn2.setVisibility(GONE);
        btn3.setVisibility(GONE);
        btn4.setVisibility(GONE);
        rovokeBtn.setVisibility(GONE);
    }

    /**
     * 选中某个按钮，其他设为非选中状态
     */
    protected void selectButton(ImageButton button) {
        // Clearing all five first leaves exactly one selected; a button matching none of them,
        // such as rovokeBtn, leaves all unselected and markBtn unchanged.
        laserBtn.setSelected(false);
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(false);
        btn4.setSelected(false);

        // The laser tool has its own icon and background, while each colour button uses the normal
        // icon over a background tied to its colour number.
        if(button.getId() == laserBtn.getId()){
            laserBtn.setSelected(true);
            applyButtonPadding(laserBtn);
            markBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_laser);
        }else if(button.getId() == btn1.getId()){
            btn1.setSelected(true);
            applyButtonPadding(btn1);
            markBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color1);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_normal);
        }else if(button.getId() == btn2.getId()){
            btn2.setSelected(true);
            applyButtonPadding(btn2);
            markBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color2);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_normal);
        }else if(button.getId() == btn3.getId()){
            btn3.setSelected(true);
            applyButtonPadding(btn3);
            markBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color3);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_normal);
        }else if(button.getId() == btn4.getId()){
            btn4.setSelected(true);
            applyButtonPadding(btn4);
            markBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color4);
            markBtn.setImageResource(R.drawable.yozo_ui_play_isf_normal);
        }
    }

    /**
     * 显示 isf 工具栏
     */
    protected void showButtons() {
        laserBtn.setVisibility(VISIBLE);
        btn1.setVisibility(VISIBLE);
        btn2.setVisibility(VISIBLE);
        btn3.setVisibility(VISIBLE);
        btn4.setVisibility(VISIBLE);
        rovokeBtn.setVisibility(VISIBLE);
    }
}
