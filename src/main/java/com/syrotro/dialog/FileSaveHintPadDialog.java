/*
 * Runs a fragment-based dialog for large screens that offers save, don't save or cancel, and
 * reports the choice through Callback. The fragment lifecycle drives the order of work.
 * onCreateView inflates rootView. onViewCreated caches the dialog window, turns off cancelling and
 * calls initView, which binds the views and reads the optional title, message and LAYOUT flag from
 * the arguments. onStart, and each configuration change, then call initLayout. That method sizes
 * the content and sets margins from needTitle, so it depends on fields set in the earlier steps.
 * The callback comes from the two-argument constructor or from setCallback.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

public class FileSaveHintPadDialog extends DialogFragment {

    /**
     * Argument keys: TITLE and MESSAGE hold the texts, and LAYOUT holds the boolean copied into
     * needTitle.
     */
    public static final String TITLE = "title";
    public static final String LAYOUT = "layout";
    public static final String MESSAGE = "message";

    private RelativeLayout baseLayout;
    private TextView title;
    private TextView message;

    /**
     * Defaults to false and is set only from the LAYOUT argument. While it is false, the title is
     * hidden and the shorter 231dp layout is used.
     */
    private boolean needTitle;

    private Window window = null;
    private View rootView = null;

    private Activity activity;
    private Context context;
    private Callback callback;

    public FileSaveHintPadDialog() {
        super();
    }

    public FileSaveHintPadDialog(Activity activity, Callback callback) {
        super();
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    /**
     * Applies the titled metrics first: a 20dp top margin on the scroll view, 12dp margins around
     * each button and a 277dp content height. Without a title these are overwritten with a 36dp
     * top margin, 15dp margins (the save button loses its top margin) and a 231dp height. The
     * casts assume the scroll view sits in a RelativeLayout and the buttons sit in a LinearLayout;
     * changing those parents in the XML throws ClassCastException.
     */
    protected void initLayout() {
        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        RelativeLayout.LayoutParams linearLayoutParams = ((RelativeLayout.LayoutParams) this.rootView.findViewById(R.id.yozo_id_open_password_srcoll_view).getLayoutParams());
        LinearLayout.LayoutParams restoreLayoutParams = ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.yozo_id_file_save_hint_save).getLayoutParams());
        LinearLayout.LayoutParams viewLayoutParams = ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.yozo_id_file_save_hint_not_save).getLayoutParams());
        LinearLayout.LayoutParams deleteLayoutParams = ((LinearLayout.LayoutParams) this.rootView.findViewById(R.id.yozo_id_file_save_hint_cancel).getLayoutParams());


        linearLayoutParams.setMargins(0,  DensityUtil.dp2px(20), 0, 0);
        restoreLayoutParams.setMargins( DensityUtil.dp2px(12), DensityUtil.dp2px(12),  DensityUtil.dp2px(12),  DensityUtil.dp2px(12));
        viewLayoutParams.setMargins( DensityUtil.dp2px(12), DensityUtil.dp2px(12),  DensityUtil.dp2px(12),  DensityUtil.dp2px(12));
        deleteLayoutParams.setMargins( DensityUtil.dp2px(12), DensityUtil.dp2px(12),  DensityUtil.dp2px(12),  DensityUtil.dp2px(12));
        baseLayoutParams.height =  DensityUtil.dp2px(277);
        if (!needTitle) {
            title.setVisibility(View.GONE);
            linearLayoutParams.setMargins(0,  DensityUtil.dp2px(36), 0, 0);
            restoreLayoutParams.setMargins( DensityUtil.dp2px(15),  0,  DensityUtil.dp2px(15),  DensityUtil.dp2px(15));
            viewLayoutParams.setMargins( DensityUtil.dp2px(15), DensityUtil.dp2px(15),  DensityUtil.dp2px(15),  DensityUtil.dp2px(15));
            deleteLayoutParams.setMargins( DensityUtil.dp2px(15), DensityUtil.dp2px(15),  DensityUtil.dp2px(15),  DensityUtil.dp2px(15));
            baseLayoutParams.height =  DensityUtil.dp2px(231);
        }
        baseLayout.setLayoutParams(baseLayoutParams);
        // Stretches the dialog window to full width and centres it. This is reapplied each time
        // initLayout runs, so it still holds after a configuration change.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);


    }

    protected void initView() {
        title = rootView.findViewById(R.id.yozo_id_file_save_hint_title);
        message = rootView.findViewById(R.id.yozo_id_file_save_hint_message);

        TextView save = rootView.findViewById(R.id.yozo_id_file_save_hint_save);
        TextView notSave = rootView.findViewById(R.id.yozo_id_file_save_hint_not_save);
        TextView cancel = rootView.findViewById(R.id.yozo_id_file_save_hint_cancel);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before calling the callback. The callback is
                // not null-checked, so one must be set before any click.
                dismiss();
                callback.save();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, save);
        notSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.notSave();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, notSave);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.cancel();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, cancel);

        // Without arguments, the texts from the layout stay as they are and needTitle stays false.
        Bundle bundle = getArguments();
        if (null != bundle) {
            // This is posted because getLineCount only reflects the new text after a layout pass.
            // The runnable therefore sees the setText below. For example, a message that wraps to
            // two lines is left-aligned, and a one-line message is centred.
            message.post(new Runnable() {
                @Override
                public void run() {
                    if (message.getLineCount() > 1) {
                        message.setGravity(Gravity.LEFT);
                    } else {
                        message.setGravity(Gravity.CENTER);
                    }
                }
            });
            // When a key is missing, the text already in the layout is kept.
            String titleStr = bundle.getString(TITLE, title.getText().toString());
            String messageStr = bundle.getString(MESSAGE, message.getText().toString());
            needTitle = bundle.getBoolean(LAYOUT, false);
            title.setText(titleStr);
            message.setText(messageStr);
        }

        // These widths are passed to VivoPhoneToolsUtil.setFontWeight: buttons 65, message 55 and
        // title 75.
        VivoPhoneToolsUtil.setFontWeight(save,65);
        VivoPhoneToolsUtil.setFontWeight(notSave,65);
        VivoPhoneToolsUtil.setFontWeight(cancel,65);
        VivoPhoneToolsUtil.setFontWeight(message,55);
        VivoPhoneToolsUtil.setFontWeight(title,75);
    }

    /**
     * Reruns initLayout so the window width and the dp-based margins are recomputed for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        this.rootView = inflater.inflate(R.layout.yozo_ui_dialog_pad_file_save_hint, container);

        return this.rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the decor view's padding so the MATCH_PARENT width set in initLayout reaches the
        // screen edges. The window field is already set, because onViewCreated runs before
        // onStart.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached for onStart and initLayout, which both read this field.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (null != decorView) {
            decorView.setEnabled(false);
        }
        // Turns off cancelling through the fragment and outside taps through the dialog, so only
        // the three buttons dismiss it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * This is the only way to supply a callback to an instance built with the no-argument
     * constructor. Without it, the button handlers would call a null callback.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;

    }

    /**
     * Exactly one method is called per button press, and it is called after dismiss.
     */
    public interface Callback {

        void save();

        void notSave();

        void cancel();

    }
}
