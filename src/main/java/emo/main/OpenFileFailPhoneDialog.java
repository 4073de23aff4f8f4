/*
 * Shows the phone-style, non-cancelable dialog for a failed file open; its content size follows
 * the window mode and the screen orientation. The constructor builds a multi-window helper, and
 * this dialog receives that helper's mode changes through onMultiWindowModeChanged, which re-runs
 * initLayout. onStart does the first layout from the current mode code. The message's gravity is
 * set once the text has been laid out: a global-layout listener centres a single line and
 * start-aligns several lines. That listener is added again in onStart and on mode changes, and
 * removed in onPause and dismiss.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.ui.device.TouchFeedback;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class OpenFileFailPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private final Context context;

    /**
     * Built with this dialog as its listener; onConfigurationChanged asks it for an update rather
     * than laying out directly.
     */
    private final ActivityMultiWindowHelper multiWindowHelper;

    public static final String MESSAGE = "message";

    private Callback callback;

    private TextView message;

    private Window window = null;

    private View rootView = null;

    private RelativeLayout baseLayout;

    private Activity activity;

    public OpenFileFailPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The cast means the activity passed in must be an AppCompatActivity, otherwise
        // construction throws ClassCastException.
        multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }


    private void changeMessageGravity() {
        // Removing before adding keeps at most one registration, because a ViewTreeObserver would
        // otherwise call the same listener once for each add.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // message must already be bound by initView, so this assumes the view was created before
        // dismiss is called.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * A screen for which UiUtil.isNexScreen is true takes precedence over the mode. Mode 1 gives a
     * full-width card with 28dp of vertical margin, and any other mode gives a fixed-width card
     * whose inner margins depend on the orientation.
     */
    protected void initLayout(int mode) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        if (UiUtil.isNexScreen(activity)) {
            rlp.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            rlp.setMargins(margin, margin, margin, margin);
        } else if (mode == 1) {
            rlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            rlp.setMargins(0, DensityUtil.dp2px(28), 0, DensityUtil.dp2px(28));
        } else {
            rlp.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
            int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
            rlp.setMargins(margin, margin, margin, margin);

            // For example, in landscape the button gets 20dp above and 12dp below and the message
            // a 30dp top margin; in portrait they get 12/12 and 40dp. Both keep 28dp side margins.
            int orientation = getResources().getConfiguration().orientation;
            RelativeLayout.LayoutParams rlpSure = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.yozo_id_open_file_fail_sure_layout)
                    .getLayoutParams();
            RelativeLayout.LayoutParams rlpMessage = (RelativeLayout.LayoutParams) message.getLayoutParams();
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                rlpSure.setMargins(0, DensityUtil.dp2px(20), 0, DensityUtil.dp2px(12));
                rlpMessage.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(30), DensityUtil.dp2px(28), 0);
            } else {
                rlpSure.setMargins(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(12));
                rlpMessage.setMargins(DensityUtil.dp2px(28), DensityUtil.dp2px(40), DensityUtil.dp2px(28), 0);
            }


            // Only this branch forces wrap-content height; the other branches keep whatever height
            // the layout file gave.
            rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        baseLayout.setLayoutParams(rlp);
        // The window itself always spans the full width at the bottom; the card's width and
        // margins set where the content sits inside it.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    protected void initView() {
        message = rootView.findViewById(R.id.yozo_id_open_file_fail_message);
        TextView sure = rootView.findViewById(R.id.yozo_id_open_file_fail_sure);
        // baseLayout must be found here, before onStart calls initLayout, which reads its layout
        // params.
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.sure();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);
        final Bundle args = getArguments();
        if (args != null) {
            // The fallback re-sets the layout's existing text when the argument key is missing.
            String text = args.getString(MESSAGE, message.getText().toString());
            message.setText(text);
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        multiWindowHelper.requestUpdate();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.yozo_ui_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_open_file_fail, container);
        return rootView;
    }


    @Override
    public void onGlobalLayout() {
        // getLineCount is 0 before the text has been laid out, so nothing changes until lines
        // exist. For example, a message that fits on one line is centred, and one that wraps to
        // three lines is start-aligned.
        int lineCount = message.getLineCount();
        if (lineCount > 0) {
            if (lineCount == 1) {
                message.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                message.setGravity(Gravity.START);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(int mode, int splitTopLeft, int splitTopWidth, int splitTopHeight, int splitBottomLeft, int splitBottomTop) {
        // A new width can rewrap the message, so the gravity listener is armed again once the text
        // has lines.
        initLayout(mode);

        if (message.getLineCount() > 0) {
            changeMessageGravity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onStart adds the listener back, so a pause and resume leaves exactly one registration.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        View v = window.getDecorView();
        v.setPadding(0, 0, 0, 0);
        // The first layout uses the mode code read from the activity; later changes arrive through
        // onMultiWindowModeChanged.
        initLayout(UiUtil.getWindowModeCode(activity));
        changeMessageGravity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // window is captured here and used later by onStart and initLayout.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // Together with the next line this blocks the back key and outside taps, so only the
        // confirm button closes the dialog.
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
