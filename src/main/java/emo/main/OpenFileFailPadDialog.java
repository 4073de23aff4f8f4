/*
 * Shows a tablet-style, non-cancelable dialog that reports a failed file open and offers one
 * confirm button. onCreate picks a frameless style, and onCreateView inflates the layout and keeps
 * it in rootView. onViewCreated then captures the dialog window, blocks back-press and
 * outside-touch cancelling, and calls initView to wire the button and fill the message. onStart
 * clears the window's decor padding and makes the window full width and centred, and a
 * configuration change applies that again. The window field is set only in onViewCreated, so
 * initLayout depends on that call having run first.
 */
package emo.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.office.base.R;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.utils.VivoPhoneToolsUtil;

public class OpenFileFailPadDialog extends DialogFragment {

    /**
     * Argument key for the message text; if the key is absent, the text already in the layout is
     * kept.
     */
    public static final String MESSAGE = "message";

    /**
     * Runs after the dialog is dismissed by the confirm tap; it must be non-null by then, and
     * setCallback can replace it.
     */
    private Callback callback;

    private TextView message;

    private Window window = null;

    private View rootView = null;

    private final Context context;

    public OpenFileFailPadDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected void initLayout() {
        // Edits the window's current attributes and writes them back; the width and gravity only
        // take effect through setAttributes.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    protected void initView() {
        message = rootView.findViewById(R.id.yozo_id_open_file_fail_message);
        TextView sure = rootView.findViewById(R.id.yozo_id_open_file_fail_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is already going away when the callback runs.
                dismiss();
                callback.sure();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);

        final Bundle args = getArguments();
        if (args != null) {
            // With arguments but no MESSAGE entry, the default re-sets the layout's own text; with
            // no arguments at all, the text is left untouched.
            String text = args.getString(MESSAGE, message.getText().toString());
            message.setText(text);
        }
        VivoPhoneToolsUtil.setFontWeight(message, 75);
        VivoPhoneToolsUtil.setFontWeight(sure, 65);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the window size again after a rotation or resize.
        initLayout();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_open_file_fail_pad, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so window is already assigned here.
        View v = window.getDecorView();
        v.setPadding(0, 0, 0, 0);
        initLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Together with the next line this stops the back key and outside taps from closing the
        // dialog, which leaves the confirm button as the only way out.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void sure();
    }
}
