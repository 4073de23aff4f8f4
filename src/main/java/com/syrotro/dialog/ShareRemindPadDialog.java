/*
 * A fragment-hosted share reminder with Cancel and Confirm buttons, where Confirm closes the
 * dialog and then calls the optional Callback. onCreateView inflates the layout, and onViewCreated
 * stores the dialog's window and wires the buttons. onStart and each configuration change then
 * stretch the window to full width and centre it. The window field is set in onViewCreated, which
 * the lifecycle runs before onStart and any configuration change, so initLayout finds it ready.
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

public class ShareRemindPadDialog extends DialogFragment {
    private Window window = null;
    private View rootView = null;
    /**
     * Taken from the two-argument constructor or, after re-creation through the no-argument one,
     * from onAttach; TouchFeedback uses the matching context.
     */
    private Activity activity;
    private Callback callback;
    private RelativeLayout baseLayout;
    private Context context;

    /**
     * The no-argument form is needed when the fragment manager re-creates the dialog. Activity and
     * context then come from onAttach, and the callback stays null until setCallback.
     */
    public ShareRemindPadDialog() {
    }

    public ShareRemindPadDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the constructor's activity when one was given; the cast expects the host context
        // to be an Activity.
        if (activity == null) {
            activity = (Activity) context;
            this.context = context;
        }
    }

    /**
     * Full width and centred; the height is left as the window already has it.
     */
    protected void initLayout() {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    protected void initView() {
        TextView rightButton = (TextView) rootView.findViewById(R.id.yozo_id_share_remind_phone_sure);
        TextView leftButton = (TextView) rootView.findViewById(R.id.yozo_id_share_remind_phone_cancel);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        // Dismisses first, then calls the callback. A dialog rebuilt by the fragment manager has
        // none until setCallback is called.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
        // The confirm button gets scale feedback on touch, and the cancel button gets alpha
        // feedback.
        TouchFeedback.attachScaleFeedback(context, rightButton);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, leftButton);

        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.yozo_id_share_remind_phone_title), 75);
        VivoPhoneToolsUtil.setFontWeight(rightButton, 65);
        VivoPhoneToolsUtil.setFontWeight(leftButton, 65);
        VivoPhoneToolsUtil.setFontWeight((TextView) rootView.findViewById(R.id.yozo_id_share_remind_phone_message), 55);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_share_remind_pad, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Decor padding is cleared so the full-width window set by initLayout is not inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the dialog's window for onStart, initLayout and onConfigurationChanged.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Back and outside touches both close the dialog.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * Replaces any earlier callback; with null, Confirm only closes the dialog.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void confirm();
    }
}
