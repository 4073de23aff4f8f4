/*
 * Shows a progress message while a search runs, with a cancel control that closes the dialog and
 * tells the caller through SearchingListener. The constructor styles it by device type: on phones
 * only the progress bar is styled, and otherwise only the message's weight and bottom margin
 * change. The dialog listens for clicks on the cancel view itself.
 */
package com.syrotro.vivo.txtreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.txtreader.R;

import emo.main.SystemConfig;

public class SearchingDialog extends Dialog implements View.OnClickListener
{

	private View mCancel = null;
	private SearchingListener mListener = null;
	private TextViewWithWeight tv_msg;

	public SearchingDialog(@NonNull Context context, SearchingListener listener) {
		super(context, R.style.yozotxt_search_dialog);
		setContentView(R.layout.yozotxt_searching_dialog);
		tv_msg = (TextViewWithWeight) findViewById(R.id.yozotxt_searching_message);
		// Only one of the two branches runs, so a phone never gets the changed message margin and
		// other devices never get the progress bar style.
		if(SystemConfig.PHONE){
			ProgressBarStyler.applyVigourStyle((ProgressBar) findViewById(R.id.yozotxt_id_atuo_cycle));
		}
		else {
			VivoPhoneToolsUtil.setFontWeight(tv_msg, 65);
			// Assumes the message's parent is a LinearLayout; any other parent type makes this
			// cast throw.
			LinearLayout.LayoutParams paramsProgress = (LinearLayout.LayoutParams) tv_msg.getLayoutParams();
			paramsProgress.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.yozotxt_pad_searching_dialog_content_margin_bottom);
			tv_msg.setLayoutParams(paramsProgress);
		}
		mListener = listener;
		mCancel = findViewById(R.id.yozotxt_searching_cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yozotxt_searching_cancel:
			// The dialog is dismissed before the listener runs, so onCanceled sees it already
			// closed. A null listener just closes it.
			this.dismiss();
			if (mListener != null) {
				mListener.onCanceled();
			}
			break;
		}
	}

	public interface SearchingListener {
		public void onCanceled();
	}
}
