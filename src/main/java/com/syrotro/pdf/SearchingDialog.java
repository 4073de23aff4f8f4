/*
 * Shows a searching progress dialog that cannot be cancelled with back; its cancel button
 * dismisses it and then tells the caller through SearchingListener.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;

public class SearchingDialog extends Dialog implements View.OnClickListener {

    private View mCancel = null;
    private TextViewWithWeight tv_msg;

    public interface SearchingListener {
        void onCanceled();
    }
    private SearchingListener mListener = null;
    /**
     * listener may be null, in which case the cancel button only closes the dialog.
     */
    public SearchingDialog(@NonNull Context context, SearchingListener listener) {
        super(context, R.style.yozopdf_search_dialog);
        setContentView(R.layout.yozopdf_searching_dialog);
        tv_msg=findViewById(R.id.yozopdf_id_text_message);
        // Phones style the progress bar; other devices instead widen the dialog to a fixed width
        // and give the message heavier text and a bottom margin.
        if (SystemConfig.PHONE) {
            ProgressBar progressBar = this.findViewById(R.id.yozopdf_id_auto_cycle);
            ProgressBarStyler.applyVigourStyle(progressBar);
        } else {
            View dialogView = findViewById(R.id.searching_dialog_layout);

            ViewGroup.LayoutParams lp = dialogView.getLayoutParams();
            lp.width = context.getResources().getDimensionPixelSize(R.dimen.yozopdf_pad_searching_dilog_width);
            dialogView.setLayoutParams(lp);
            VivoPhoneToolsUtil.setFontWeight(tv_msg,65);

            // The cast requires the message view's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams) tv_msg.getLayoutParams();
            lp1.bottomMargin=context.getResources().getDimensionPixelSize(R.dimen.yozopdf_pad_searching_dialog_content_margin_bottom);
            tv_msg.setLayoutParams(lp1);
        }
        mListener = listener;
        mCancel = findViewById(R.id.yozopdf_searching_cancel);
        mCancel.setOnClickListener(this);
        // Back presses are ignored, so the cancel button is the user's way out.
        setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        // dismiss is called before the listener runs, so onCanceled is invoked after the dialog
        // has been asked to close.
        if (v.getId() == R.id.yozopdf_searching_cancel) {
            dismiss();
            if (mListener != null) {
                mListener.onCanceled();
            }
        }
    }

}
