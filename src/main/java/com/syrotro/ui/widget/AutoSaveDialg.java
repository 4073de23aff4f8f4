/*
 * Auto-save confirmation dialog anchored at the screen bottom: the constructor inflates the
 * layout, wires both buttons to this listener and reports that the dialog appeared; onClick
 * reports the chosen option, then passes the dialog to a subclass callback.
 */
package com.syrotro.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.pdf.ActionReporter;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;

public abstract class AutoSaveDialg extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView btCancel;
	private TextView btOK;
	private TextView title;
	private TextView message;

	/**
	 * onClick never dismisses the dialog, so implementations close it themselves if needed.
	 */
	protected abstract void btCancelClicked(Dialog dialog);

	protected abstract void btOKClicked(Dialog dialog);

	public AutoSaveDialg(@NonNull  Context context) {
		super(context, R.style.yozo_ui_BottomDialog);
		mContext = context;
		View view = View.inflate(mContext, R.layout.yozo_ui_autosave_alertdialog, null);
		btCancel = view.findViewById(R.id.yozo_ui_resume_cancle_btn);
		btOK = view.findViewById(R.id.yozo_ui_resume_ok_btn);
		title = view.findViewById(R.id.title);
		message = view.findViewById(R.id.message_content);
		btCancel.setOnClickListener(this);
		btOK.setOnClickListener(this);
		// A touch outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
		setContentView(view);
		ActionReporter.reportAutoSaveDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == btCancel) {
			ActionReporter.reportAutoSaveChoice(ActionReporter.AutoSaveChoice.SAVE.getName());
			btCancelClicked(this);
		} else if (v == btOK) {
			ActionReporter.reportAutoSaveChoice(ActionReporter.AutoSaveChoice.NOT.getName());
			btOKClicked(this);
		}
	}

	public void setMyMessage(String message) {
		this.message.setText(message);
	}

	public void setMyTitle(String title) {
		this.title.setText(title);
	}

	@Override
	public void show() {
		// With no window, show() returns without displaying anything.
		if(getWindow()!=null){
			//设置窗口显示位置
			getWindow().setGravity(Gravity.BOTTOM);
			//获取属性，改变它，再设置
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// With bottom gravity, y lifts the dialog 58 dp above the bottom edge, converted to
			// pixels for the device density.
			params.y = DpPxUtils.dip2px(mContext, 58);
			getWindow().setAttributes(params);
			getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
			//显示对话框
			super.show();
		}

	}

}
