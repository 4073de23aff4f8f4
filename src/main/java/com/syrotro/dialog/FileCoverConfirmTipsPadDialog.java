/*
 * Asks the user to confirm overwriting a file in a centered, non-cancelable DialogFragment with
 * cover and cancel buttons. Both buttons dismiss it, and only cover then calls Callback.cover, if
 * a callback is set. An optional TITLE string argument replaces the title text. onViewCreated
 * captures the dialog window and binds the views, and onStart and configuration changes reapply
 * full-width centered window attributes. With the no-argument constructor, onAttach supplies the
 * context and setCallback can supply the callback.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

public class FileCoverConfirmTipsPadDialog extends DialogFragment {
    /**
     * Bundle key for the title text, read in initView.
     */
    public static final String TITLE = "title";
    private Activity activity;
    private Window window = null;
    private View rootView = null;
    private Context context;
    private Callback callback;

    private TextView titleTv;
    private RelativeLayout baseLayout;

    public FileCoverConfirmTipsPadDialog() {
    }

    public FileCoverConfirmTipsPadDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    protected void initLayout() {
        WindowManager.LayoutParams winLayoutParams = window.getAttributes();
        winLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        winLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(winLayoutParams);
    }

    protected void initView() {
        TextView confirm = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_cover);
        TextView cancel = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_cancel);
        titleTv = rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_title);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileCoverConfirmTipsPadDialog.this.dismiss();
                // The null check covers a fragment built without a callback; dismissal happens
                // either way and comes first.
                if (callback != null) {
                    callback.cover();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context,confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileCoverConfirmTipsPadDialog.this.dismiss();
            }
        });
        TouchFeedback.attachAlphaFeedback(context,cancel);
        // Arguments are optional; when they are absent, or lack the key, the title keeps the
        // layout's own text.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String tx = arguments.getString(TITLE, titleTv.getText().toString());
            titleTv.setText(tx);
        }

        VivoPhoneToolsUtil.setFontWeight(titleTv, 75);
        VivoPhoneToolsUtil.setFontWeight(confirm, 65);
        VivoPhoneToolsUtil.setFontWeight(cancel, 65);
        VivoPhoneToolsUtil.setFontWeight(rootView.findViewById(R.id.yozo_id_export_pdf_confirm_tips_message), 55);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the Activity passed to the constructor if there was one, otherwise uses the
        // attaching context; onAttach runs before onViewCreated, so the TouchFeedback calls in
        // initView always get a context.
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the full-width centered window attributes after a configuration change.
        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_pad_file_cover_confirm_tips, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // window was set in onViewCreated, which runs before onStart, and padding is zeroed before
        // the attributes are applied.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null){
            decorView.setEnabled(false);
        }
        // The back key and outside touches are both disabled, so the user must pick cover or
        // cancel.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
        
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    public interface Callback{
        void cover();
    }


}
