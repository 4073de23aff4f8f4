/*
 * Shows a message with an OK button in one of two layouts, chosen by LayoutStyle when it is built.
 * The OpenFailed layout also has an "open with another app" button and a report checkbox. Methods
 * that use those two views check for null, so they do nothing for the Normal layout. Callers set
 * the text and listeners and may widen the window before showing it.
 */
package com.syrotro.vivo.txtreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrotro.vivo.txtreader.R;

public class MessageDialog extends Dialog {

	private Context mContext;
	private Button mBtnQuit = null;
	private Button mBtnOtherOpen = null;
	private CheckBox mCheckReport = null;
	private TextView mMessageText;

	public MessageDialog(Context context, LayoutStyle style) {
		super(context, R.style.yozotxt_common_list_dialog_style);
		switch (style){
			case OpenFailed:
				setContentView(R.layout.yozotxt_dialog_message_openfailed);
				// These two views exist only in the OpenFailed layout, so for Normal they stay
				// null.
				mBtnOtherOpen = (Button) findViewById(R.id.message_dialog_other_open);
				mCheckReport = (CheckBox) findViewById(R.id.message_dialog_report);
				break;
			default:
				setContentView(R.layout.yozotxt_dialog_message);
				break;
		}
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mContext = context;

		// Both layouts must have the OK button and text ids, or the setters below get null views.
		mBtnQuit = (Button) findViewById(R.id.message_dialog_ok);

		mMessageText = (TextView) findViewById(R.id.message_dialog_text);
	}

	public boolean isReportErrorFile(){
		// Always false for the Normal layout, because no checkbox exists there.
		return mCheckReport != null && mCheckReport.isChecked();
	}

	/**
	 * Sets no content view and finds no views, so mContext and every view field stay null.
	 */
	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setButtonListener(View.OnClickListener listener) {
		mBtnQuit.setOnClickListener(listener);
	}

	public void setDialogWindowAttr() {
		Window win = getWindow();
		Display d = win.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		WindowManager.LayoutParams p = win.getAttributes();

		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_common_list_dialog_margin);
		p.gravity = Gravity.CENTER;
		// Uses the same margin dimension as the list dialog, so both dialogs end up the same width
		// on a given screen.
		p.width = (metrics.widthPixels - margin * 2);
		getWindow().setAttributes(p);
	}

	public void setMessageText(String str) {
		mMessageText.setText(str);
	}

	public void setOtherOpenButtonListener(View.OnClickListener listener) {
		// Does nothing in the Normal layout, where the button was never found.
		if(mBtnOtherOpen != null)
			mBtnOtherOpen.setOnClickListener(listener);
	}

	public enum LayoutStyle{
		Normal,
		OpenFailed
	}
}
