/*
 * Abstract three-button hint dialog. The constructor inflates the shared alert layout, finds the
 * title, message, buttons and cancel divider, and sends each button click through onClick. onClick
 * reports an analytics event and then calls the matching abstract handler. Subclasses supply the
 * handlers and set the texts, and show() places the dialog at the bottom on phones and at a fixed
 * width otherwise.
 */
package com.syrotro.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.report.ReportHelper;
import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

/**
 * 封装的提示对话框
 */
public abstract class CommonHintDialg extends Dialog implements View.OnClickListener {
    private TextView bt1;
    private TextView bt2;
    private TextView bt3;
    private View line3;
    private TextView title;
    private TextView message;
    private Context mContext;

    public TextView getBt2(){
        return this.bt2;
    }

    public TextView getBt3() {
        return bt3;
    }

    public View getLine3() {
        return line3;
    }

    //点击按钮1后要做的操作
    protected abstract void bt1Clicked(Dialog dialog);

    //点击按钮2后要做的操作
    protected abstract void bt2Clicked(Dialog dialog);

    //点击按钮3后要做的操作
    protected abstract void bt3Clicked(Dialog dialog);


    /**
     * Listeners, focus and content view are all set here, so the setters and show can be called
     * right after construction; each construction also reports an analytics stop event.
     */
    public CommonHintDialg(@NonNull Context context) {
        super(context, R.style.yozo_ui_vivo_dialog_center);
        mContext = context;
        View view = View.inflate(context, R.layout.yozo_ui_common_alertdialog, null);
        //首先获取各种控件
        bt1 = view.findViewById(R.id.first_btn);
        bt2 = view.findViewById(R.id.mid_btn);
        bt3 = view.findViewById(R.id.last_btn);
        line3 = view.findViewById(R.id.line_cancel);


        title = view.findViewById(R.id.title);


        bt1.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt2.setOnClickListener(this);

        // Initial focus goes to the first button.
        bt1.requestFocus();

        message = view.findViewById(R.id.message_content);
        setCanceledOnTouchOutside(true);
        setContentView(view);
        ReportHelper.reportBrushStop();
    }

    public void setMyTitle(String title) {
        this.title.setText(title);
    }

    public void setMyMessage(String message) {
        this.message.setText(message);
    }

    @Override
    public void show() {
        // Without a window the dialog is never shown.
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (DeviceInfo.isPhone()) {
                getWindow().setGravity(Gravity.BOTTOM);
                // 58 dp is converted to pixels and, with bottom gravity, used as the offset from
                // the bottom edge.
                layoutParams.y = DpPxUtils.dip2px(mContext,58f);
            } else {
                // On other devices the width is fixed at 328 dp.
                layoutParams.width = DpPxUtils.dip2px(mContext,328f);
            }
            getWindow().setAttributes(layoutParams);
            getWindow().setWindowAnimations(R.style.yozo_ui_vivo_dialog_center);
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button reports its own event name before its handler runs, and the dialog passes
        // itself so the handler can dismiss it.
        if (v == bt1) {
            ReportHelper.reportBrushButton(ReportHelper.PdfSaveBtn.SAVE.getName());
            bt1Clicked(this);
        }else if(v == bt2){
            ReportHelper.reportBrushButton(ReportHelper.PdfSaveBtn.NOT.getName());
            bt2Clicked(this);
        } else if (v == bt3) {
            ReportHelper.reportBrushButton(ReportHelper.PdfSaveBtn.CANCLE.getName());
            bt3Clicked(this);
        }
    }

    public void setBt1Text(String msg){
        this.bt1.setText(msg);
    }

    public void setBt2Text(String msg){
        this.bt2.setText(msg);
    }

    public void setBt3Text(String msg){
        this.bt3.setText(msg);
    }
}
