/*
 * Shows a non-cancellable hint dialog with a message and one close button; pressing it dismisses
 * the dialog and then notifies Callback.closeFile. The message comes from the MESSAGE argument,
 * falling back to the layout's own text. The window is captured in onViewCreated and reused by
 * initLayout from onStart and onConfigurationChanged to keep it full-width and centered.
 */
package emo.main;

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

import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

public class ChangeNightModeHintPadDialog extends DialogFragment {

    public static final String MESSAGE = "message";
    private Window window = null;
    private View rootView = null;
    private Context context;
    private RelativeLayout baseLayout;
    private  Callback callback;

    private TextView message;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment; such an
     * instance has no callback until setCallback, so close then only dismisses.
     */
    public ChangeNightModeHintPadDialog() {
        super();
    }

    public ChangeNightModeHintPadDialog(Activity context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Depends on window being assigned in onViewCreated, which runs before onStart and before any
     * configuration change reaches this fragment.
     */
    protected void initLayout() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);


    }

    protected void initView() {
        message = rootView.findViewById(R.id.yozo_id_change_night_mode_message);

        TextView close = rootView.findViewById(R.id.yozo_id_change_night_mode_close);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs with the dialog already
                // closing.
                dismiss();
                if (callback != null) {
                    callback.closeFile();
                }
            }
        });
        TouchFeedback.attachAlphaFeedback(context, close);
        Bundle mArguments = getArguments();
        if (mArguments != null) {
            // The default keeps the text set in the layout when the arguments lack the MESSAGE
            // key.
            String messageStr = mArguments.getString(MESSAGE, message.getText().toString());
            message.setText(messageStr);
        }
        VivoPhoneToolsUtil.setFontWeight(message, 55);
        VivoPhoneToolsUtil.setFontWeight(close, 55);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame so the custom style and layout control the
        // look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.yozo_ui_dialog_style);
    }

    @Override
    @androidx.annotation.Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_change_night_mode_hint_pad, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //去掉dialog状态栏占位
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the dialog window in the field that onStart and onConfigurationChanged later use
        // through initLayout.
        window = getDialog().getWindow();
        final View rootView = window.getDecorView();
        if (rootView != null) {
            rootView.setEnabled(false); // 禁止Dialog继续下传
        }
        // With both flags off, the back key and outside touches cannot close the dialog; the close
        // button is the only way out.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();

    }
    /**
     * Lets a caller attach the callback after construction, which the no-argument constructor
     * needs.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void closeFile();
    }

}
