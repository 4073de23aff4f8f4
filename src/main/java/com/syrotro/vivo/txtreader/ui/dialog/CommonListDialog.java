/*
 * Wraps a dialog layout that holds a title, a list and a cancel button, and exposes them to the
 * caller. Both constructors set the layout first and then look up the views, so the getters and
 * setters work right away. Callers fill the list through getCommonListView, and may show the title
 * and cancel button and widen the window to the screen, in any order.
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
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.vivo.txtreader.R;

public class CommonListDialog extends Dialog{

	private Context mContext = null;

	private ListView mLVContent = null;
	private TextView mTVTitle = null;
	private Button mBtCancel = null;

	/**
	 * With a caller's theme, the dialog does not change whether it can be cancelled or closed by
	 * an outside touch.
	 */
	public CommonListDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.yozotxt_dialog_common_list);
		mContext = context;
		initView();
	}

	public CommonListDialog(Context context) {
		super(context, R.style.yozotxt_common_list_dialog_style);
		setContentView(R.layout.yozotxt_dialog_common_list);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mContext = context;
		initView();
	}

	/**
	 * Must run after setContentView, since before that the lookups find nothing and the fields
	 * would be null.
	 */
	private void initView(){
		mTVTitle = (TextView) findViewById(R.id.common_list_dialog_title);
		mLVContent = (ListView) findViewById(R.id.common_list_dialog_content);
		mBtCancel = (Button) findViewById(R.id.common_list_dialog_cancel);
	}

	public ListView getCommonListView(){
		return mLVContent;
	}

	public void setCancelButton(String str, View.OnClickListener listener){
		// The button is made visible here, so a caller who never calls this method gets no
		// explicit show.
		mBtCancel.setVisibility(View.VISIBLE);
		mBtCancel.setText(str);
		mBtCancel.setOnClickListener(listener);
	}

	public void setCommonListDialogTitle(String str){
		mTVTitle.setVisibility(View.VISIBLE);
		mTVTitle.setText(str);
	}

	/**
	 * Uses mContext, which both constructors set. The width is the screen width
	 * minus the margin on each side.
	 */
	public void setDialogWindowAttr() {
		Window win = getWindow();
		Display d = win.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		WindowManager.LayoutParams p = win.getAttributes();
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_common_list_dialog_margin);
		p.gravity = Gravity.CENTER;
		// For example, a 1080 px wide screen with a 48 px margin gives a 1080 - 96 = 984 px wide
		// dialog. The value is not clamped, so a margin of more than half the width gives a
		// negative width.
		p.width = (metrics.widthPixels - margin * 2);
		getWindow().setAttributes(p);
	}
}
