/*
 * Dialog with a title, a list and a cancel button taken from one fixed layout; the views are found
 * once at construction, and the setters make the title and button visible and fill them in.
 * Callers fill the list through getCommonListView and may call setDialogWindowAttr to center the
 * window and set its width.
 */
package com.syrotro.pdf.moredlg;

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

import com.syrotro.vivo.pdf.R;

public class CommonListDialog extends Dialog {

    private Context mContext;

    private TextView mTVTitle;
    private ListView mLVContent;
    private Button mBtCancel;

    public CommonListDialog(Context context) {
        super(context, R.style.yozopdf_common_list_dialog_style);

        setContentView(R.layout.yozopdf_dialog_common_list);
        // Only this constructor sets outside-touch and back cancelling; the themed constructor
        // leaves both to the theme and Dialog defaults.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mContext = context;

        // Must follow setContentView, since initView looks its views up in that layout and would
        // get null before it.
        initView();
    }

    public CommonListDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.yozopdf_dialog_common_list);

        mContext = context;

        initView();
    }

    private void initView() {
        mTVTitle = findViewById(R.id.yozopdf_common_list_dialog_title);
        mLVContent = findViewById(R.id.yozopdf_common_list_dialog_content);
        mBtCancel = findViewById(R.id.yozopdf_common_list_dialog_cancel);
    }

    public ListView getCommonListView() {
        return mLVContent;
    }

    /**
     * Each call overwrites the label and the listener; closing the dialog on click is left to the
     * listener.
     */
    public void setCancelButton(String name, View.OnClickListener clickListener) {
        mBtCancel.setVisibility(View.VISIBLE);
        mBtCancel.setText(name);
        mBtCancel.setOnClickListener(clickListener);
    }

    public void setCommonListDialogTitle(String title) {
        mTVTitle.setVisibility(View.VISIBLE);
        mTVTitle.setText(title);
    }

    /**
     * Call after construction, which sets mContext. Width
     * is screen width minus the margin on each side, e.g. 1080 - 2 * 48 = 984 px.
     */
    public void setDialogWindowAttr() {
        Window window = this.getWindow();

        Display display = window.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The dimension resource is read in pixels and subtracted once for each side.
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_common_list_dialog_margin);

        params.width = displayMetrics.widthPixels - margin * 2;
        this.getWindow().setAttributes(params);
    }
}
