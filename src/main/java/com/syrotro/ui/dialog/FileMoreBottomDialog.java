/*
 * Shows a compact file-actions menu near the bottom end of the screen, lifted by the height of an
 * anchor view. The entries are cancel, detail, rename, open in another app, and share. The themed
 * constructor stores a callback, positions and sizes the window, and inflates the content.
 * onCreate then wires all five entries to onClick, which forwards the tapped view's id.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;

public class FileMoreBottomDialog extends BaseDialog {

    private Context mContext;
    private View contentView;

    public FileMoreBottomDialog(@NonNull Context context) {
        super(context);
    }

    public FileMoreBottomDialog(@NonNull Context context, int themeResId, View anchor, Callback callback) {
        super(context, themeResId);
        this.callback = callback;
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM | Gravity.END);
        window.setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The offsets count from the bottom-end corner set by the gravity. The menu therefore sits
        // one anchor height above the bottom and 10 dp in from the end; an anchor that has not
        // been measured yet gives 0.
        layoutParams.y = anchor.getMeasuredHeight();
        layoutParams.x = DensityUtil.dp2px(10f);
        window.setAttributes(layoutParams);
        mContext = context;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_file_more, null);
        setContentView(contentView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Half the screen width less 20 dp, for example 540 px minus 20 dp on a 1080 px screen.
        params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2 - DensityUtil.dp2px(20f);
        contentView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The dialog stays open here; the callback receives the id and an empty string, and must
        // dismiss the dialog itself if needed.
        callback.onCall(v.getId(), "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView.findViewById(R.id.document_dialog_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.document_dialog_detail).setOnClickListener(this);
        contentView.findViewById(R.id.document_dialog_rename).setOnClickListener(this);
        contentView.findViewById(R.id.document_dialog_third_app_open).setOnClickListener(this);
        contentView.findViewById(R.id.document_dialog_share).setOnClickListener(this);
    }

}
