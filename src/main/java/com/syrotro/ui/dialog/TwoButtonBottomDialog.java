/*
 * Shows a confirmation dialog pinned to the bottom of the screen, with a title, a message and
 * cancel and sure buttons. The constructor inflates the layout, sizes it and sets the window's
 * gravity and animation. onCreate later finds the views in that same inflated layout, connects
 * both buttons and fills in the texts.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;

    public class TwoButtonBottomDialog extends BaseDialog {
        private String mTitle;
        private TextView titleTV;
        private String mContent;
        private TextView contentTV;
        private Context mContext;
        private View contentView;

        public TwoButtonBottomDialog(@NonNull Context context,int themeResId,String title,String content) {
            super(context, themeResId);
            mTitle = title;
            mContent = content;
            mContext = context;
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_two_button, null);
            setContentView(contentView);
            // The cast expects the params attached by setContentView to be margin params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            // On a 1080-pixel-wide display the dialog is 980 pixels wide, leaving 100 pixels in
            // all beside it.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - 100;
            contentView.setLayoutParams(layoutParams);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Both buttons use this dialog as their shared click listener.
            contentView.findViewById(R.id.cancel).setOnClickListener(this);
            contentView.findViewById(R.id.sure).setOnClickListener(this);
           titleTV = contentView.findViewById(R.id.dialog_title);
           contentTV = contentView.findViewById(R.id.dialog_content);
           titleTV.setText(mTitle);
           contentTV.setText(mContent);
        }

    }
