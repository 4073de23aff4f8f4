/*
 * Shows a small popup with two radio buttons that switch the host activity between find and
 * replace modes. The constructor sets up the window and inflates the layout, then initView styles
 * both buttons for the activity's application type. initView also pre-checks the button matching
 * activity.getReplaceItemShow() before it attaches the listener. After that, selecting either
 * button calls activity.showReplaceItemLayout(), and every check change dismisses the popup.
 * showPopWindow pins the popup near the top-right corner below the status bar.
 */
package com.syrotro.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrotro.AppFrameActivity;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.office.R;

import emo.main.Utils;

public class FindReplacePopWindow extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    private Context mContext;
    private View contentView;
    private AppFrameActivity activity;
    private RadioGroup rg_find_replace;
    private RadioButton rb_find, rb_replace;


    public FindReplacePopWindow(Context context, AppFrameActivity activity) {
        super(context);
        this.mContext = context;
        this.activity = activity;

        // A transparent background keeps only the inflated layout visible, and together with
        // setOutsideTouchable it lets touches outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setAttachedInDecor(false);
        }
        contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.yozo_ui_popwindow_find_replace_switch_layout, null);
        setContentView(contentView);
        initView(contentView);
    }

    private void initView(View contentView) {
        rg_find_replace = contentView.findViewById(R.id.rg_ui_find_replace);
        rb_find = contentView.findViewById(R.id.rb_find);
        rb_replace = contentView.findViewById(R.id.rb_replace);

        // 1: 文字, 2: 演示, 0: 表格
        int applicationType = activity.getApplicationType();
        // Any other application type keeps the layout's default button drawables.
        if (applicationType == 1) {
            rb_find.setButtonDrawable(R.drawable.yozo_ui_wp_find_replace_switch_bg);
            rb_replace.setButtonDrawable(R.drawable.yozo_ui_wp_find_replace_switch_bg);
        } else if (applicationType == 2) {
            rb_find.setButtonDrawable(R.drawable.yozo_ui_pg_find_replace_switch_bg);
            rb_replace.setButtonDrawable(R.drawable.yozo_ui_pg_find_replace_switch_bg);
        } else if (applicationType == 0) {
            rb_find.setButtonDrawable(R.drawable.yozo_ui_ss_find_replace_switch_bg);
            rb_replace.setButtonDrawable(R.drawable.yozo_ui_ss_find_replace_switch_bg);
        }

        if (activity.getReplaceItemShow()) {
            rg_find_replace.check(R.id.rb_replace);
        } else {
            rg_find_replace.check(R.id.rb_find);
        }
        // The listener is registered only after the initial check, so pre-selecting a button does
        // not call showReplaceItemLayout or dismiss the popup.
        rg_find_replace.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_find || checkedId == R.id.rb_replace) {
            activity.showReplaceItemLayout();
        }
        dismiss();
    }

    public void showPopWindow(View anchor) {
        int popParentLeftPadding = contentView.getPaddingLeft();
        int popParentupPadding = contentView.getPaddingTop();

        // The content padding is subtracted so the visible panel, not its padded box, sits 30px
        // from the right edge and 44dp plus the status bar height from the top; with a left
        // padding of 10px, the x offset is 20.
        showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP,
                30 - popParentLeftPadding,
                Utils.dip2px(mContext, 44) - popParentupPadding
                        + StatusBarUtil.getStatusBarHeight(mContext));
    }
}
