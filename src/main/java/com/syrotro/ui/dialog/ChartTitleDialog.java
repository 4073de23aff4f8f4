/*
 * Full-screen dialog for editing one of three chart text values, chosen by the type given to the
 * constructor: 0, 1 or 2, each tied to one action code (165, 180 or 189). initData() reads the
 * starting text through that code, and processOk() writes the edited text back through the same
 * code. initView() must run before initData(), because initData() fills the views that initView()
 * looks up. An optional OnTitleBackListener receives the final text, and showKeyboard() and
 * hideKeyboard() drive the soft input around the edit field.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.AppFrameActivity;
import com.syrotro.ui.widget.ClearableEditText;
import com.syrotro.vivo.office.R;

public class ChartTitleDialog extends FullScreenBaseDialog {
    private AppFrameActivity activity;
    private ImageView titleCancle;
    private OnTitleBackListener listener;
    private int titleType;
    private TextView titleText;
    private ClearableEditText titleEdit;

    public ChartTitleDialog(AppFrameActivity activity, int type) {
        super(activity);

        this.activity = activity;
        titleType = type;
        initView();
        initData();
    }

    /**
     * Returns quietly when no input method service is available; otherwise it focuses the inner
     * field and hides the keyboard for that field's window.
     */
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) titleEdit.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        titleEdit.getEditText().requestFocus();
        imm.hideSoftInputFromWindow(titleEdit.getEditText().getWindowToken(), 0);
    }

    private void initData() {
        String str = "";
        // Types 1 and 2 share the same heading text and differ only in action code. Any other type
        // leaves both headings unset, and the field gets the initial empty string.
        switch (titleType) {
            case 0:
                setTitle(context.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_ss_option_name_chart_title));
                titleText.setText(context.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_ss_option_name_chart_title));
                str = (String) activity.getActionValue(165);
                break;
            case 1:
                setTitle(context.getResources().getString(R.string.yozo_ui_option_name_chart_axis_title));
                titleText.setText(context.getResources().getString(R.string.yozo_ui_option_name_chart_axis_title));
                str = (String) activity.getActionValue(180);
                break;
            case 2:
                setTitle(context.getResources().getString(R.string.yozo_ui_option_name_chart_axis_title));
                titleText.setText(context.getResources().getString(R.string.yozo_ui_option_name_chart_axis_title));
                str = (String) activity.getActionValue(189);
                break;
            default:
                break;
        }
        titleEdit.setText(str);
        // The hint is the chart-title string for every type, including the axis types.
        titleEdit.getEditText().setHint(context.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_ss_option_name_chart_title));
        // The cursor goes after the prefilled text. A failure here is caught and printed, so it
        // does not stop the dialog from being built.
        try {
            titleEdit.getEditText().setSelection(titleEdit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_dialog_layout_chart_title, null);
        setContainer(rootView);
        titleText = rootView.findViewById(R.id.yozo_ui_option_id_chart_elem_title_text);
        titleEdit = rootView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void processCancel() {
        hideKeyboard();

        super.processCancel();
    }

    @Override
    public void processOk() {
        // The text is sent as typed, empty included. For an unknown type no action runs, but the
        // listener still receives the text.
        String str = titleEdit.getText().toString();
        switch (titleType) {
            case 0:
                activity.performAction(165, str);
                break;
            case 1:
                activity.performAction(180, str);
                break;
            case 2:
                activity.performAction(189, str);
                break;
            default:
                break;
        }
        // The keyboard is hidden here only when a listener is set; without one the dialog closes
        // through the base class alone.
        if (listener != null) {
            hideKeyboard();
            listener.onTitleBack(str);
        }

        super.processOk();
    }

    public void setOnTitleBackListener(OnTitleBackListener listener) {
        this.listener = listener;
    }


    /**
     * The inner field is made focusable in touch mode and given focus before the input method is
     * asked to show, because showSoftInput acts on the focused view.
     */
    public void showKeyboard() {
        if (titleEdit != null && titleEdit.getEditText() != null) {
            titleEdit.getEditText().setFocusable(true);
            titleEdit.getEditText().setFocusableInTouchMode(true);
            titleEdit.getEditText().requestFocus();
            InputMethodManager imm = (InputMethodManager) titleEdit.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(titleEdit.getEditText(), 0);
            }
        }
    }
    public interface OnTitleBackListener {
        public void onTitleBack(String str);
    }
}
