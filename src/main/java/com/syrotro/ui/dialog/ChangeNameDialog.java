/*
 * Full-screen dialog that asks for a name, fills the field from the host activity and sends the
 * entered text back to it. The constructor builds the view once. show() reads the current value
 * through action code 509 each time before the window appears. processOk() either rejects empty
 * input with a toast or passes the text to action code 508 and closes.
 */
package com.syrotro.ui.dialog;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.syrotro.AppFrameActivity;
import com.syrotro.architecture.tools.InputUtil;
import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.vivo.office.R;

public class ChangeNameDialog extends FullScreenBaseDialog {

    private AppFrameActivity mActivity;
    private ClearableEditText mName;
    private Button mClear;
    public ChangeNameDialog(AppFrameActivity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private void initView() {
        setTitle(context.getResources().getString(R.string.yozo_ui_wp_sub_menu_item_text_revision_change_name));
        View container = LayoutInflater.from(context).inflate(R.layout.yozo_ui_dialog_layout_change_name, null);
        setContainer(container);
        // Plain text input class is set in code here, replacing whatever input type the layout
        // declares.
        mName = container.findViewById(R.id.et_name);
        mName.setInputType(InputType.TYPE_CLASS_TEXT);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void processOk() {
        String name = mName.getText().toString();
        // Empty input returns early and the dialog stays open, so only non-empty text ever reaches
        // action 508.
        if (name == null || "".equals(name)) {
            String str = mActivity.getString(R.string.yozo_ui_wp_sub_menu_item_text_revision_name_null);
            mActivity.showToastMessage(str);
            return;
        }
        // The keyboard is hidden before the action runs and before the base class closes the
        // dialog.
        InputUtil.hideInput(context, mName);
        mActivity.performAction(508, name);
        super.processOk();
    }

    @Override
    public void show() {
        if(mActivity ==null){
            return;
        }
        // The prefill runs on every show, so a reopened dialog reflects the activity's current
        // value. A null or empty value leaves the field as it was, and otherwise the cursor goes
        // after the last character.
        String actionValue = (String)mActivity.getActionValue(509);
        if(!TextUtils.isEmpty(actionValue)){
            mName.setText(actionValue);
            mName.getEditText().setSelection(actionValue.length());
        }
        // Clearing these flags lets the window take focus and input, so the always-visible soft
        // input mode set next can raise the keyboard as the dialog opens.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }
}
