/*
 * Shows a non-cancelable dialog with a message and a single acknowledge button whose click is
 * delegated to the subclass through processIk(). Callers can change the button text and message
 * after construction. Showing the dialog places it near the bottom of the screen with a slide
 * animation style.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;

public abstract class UnRecognizedDialog extends NormalDialog {

    TextView knowButton;
    TextView message;


    /**
     * Inflates the layout and binds both views here, so the setters work as soon as the
     * constructor returns.
     */
    public UnRecognizedDialog(@NonNull Context context) {
        super(context, R.style.yozo_ui_password_dialog);
        View view = View.inflate(context, R.layout.yozo_ui_loading_fail_layout, null);
        setContentView(view);
        knowButton = view.findViewById(R.id.yozo_id_iknow);
        message = view.findViewById(R.id.message);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processIk();
            }
        });
        // Back press and outside taps do not close it, so the button is the only way out.
        setCancelable(false);
    }

    /**
     * Subclasses decide what acknowledging does, including whether to dismiss.
     */
    public abstract void processIk();

    public void setButtonText(final String s) {
        if (knowButton != null) {
            knowButton.setText(s);
        }
    }

    public void setMessage(final String s) {
        if (message != null) {
            message.setText(s);
        }
    }

    /**
     * Layout changes come after super.show(). Bottom gravity makes attr.y an offset from the
     * bottom edge, so the wrap-content window sits 58 dp above it.
     */
    @Override
    public void show() {
        super.show();
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.y = DensityUtil.dp2px(58.0f);
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        getWindow().setWindowAnimations(R.style.bottom_popwindow_anim_style);
    }
}
