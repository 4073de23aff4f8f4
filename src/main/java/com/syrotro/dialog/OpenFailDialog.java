/*
 * Shows a centered dialog of fixed width telling the user that a file could not be opened, with a
 * message chosen from an error code. The constructor stores the file path, host view, source tag
 * and callback, binds a Click handler to the layout, records a show event and then fills in the
 * message. Click.close dismisses the dialog and reports code 0 to the callback. Click.feedback
 * starts a feedback activity that carries the file path, a screenshot of the host view and the
 * source tag.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.syrotro.pdf.ActionReporter;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.office.home.ui.databinding.YozoUiOpenFailedDialogBinding;
import com.syrotro.ui.dialog.BaseDialog;
import com.syrotro.vivo.office.vivo_sdk.ImgUtils;

import emo.main.Utils;

public class OpenFailDialog extends BaseDialog {

    YozoUiOpenFailedDialogBinding binding;
    private Context context;
    private String mFilePath;
    private View mHost;
    private String open_source;

    public OpenFailDialog(@NonNull Context context, int errorType, String filePath, View host, String open_source, Callback callback) {
        super(context, R.style.yozo_ui_dialog_style);
        this.context = context;
        this.mFilePath = filePath;
        this.mHost=host;
        this.callback=callback;
        this.open_source=open_source;
        // The view is inflated with a null parent and attachToParent set to false, so nothing is
        // attached until setContentView adds the root below.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),com.syrotro.office.home.ui.R.layout.yozo_ui_open_failed_dialog,null,false);
        binding.setClick(new Click());
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(true);
        ActionReporter.reportOpenFailShow();
        // This must come after the binding is inflated, because initView writes into
        // binding.openFailContent.
        initView(errorType);
    }

    private void initView(int errorType) {
        String  message="";
        // Codes 4, 2 and 5 each pick a specific message. Any other value, including 0 or a
        // negative number, falls through to the generic cannot-open text.
        switch (errorType){
            case 4:
                message = context.getString(com.syrotro.office.home.ui.R.string.yozo_format_unknow);
                break;
            case 2:
                message = context.getString(com.syrotro.office.home.ui.R.string.yozo_data_lost);
                break;
            case 5:
                message = context.getString(com.syrotro.office.home.ui.R.string.yozo_older_format);
                break;
            default:
                message = context.getString(com.syrotro.office.home.ui.R.string.yozo_cannot_open);
                break;
         }

        binding.openFailContent.setText(message);
    }



    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show() so they replace the dialog style's
        // defaults. The width is fixed at 294 dp converted to pixels, and the height wraps the
        // content.
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        params.width = DensityUtil.dp2px(294);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public class Click{
        public void close(){
            ActionReporter.reportOpenFailClose();
            dismiss();
            // The callback runs after dismiss, always with code 0 and an empty string.
            callback.onCall(0,"");
        }

        public void feedback() {
            // When isFastClick reports a rapid repeat tap, the tap is dropped, so a burst of taps
            // does not take several screenshots or start several activities.
            if(Utils.isFastClick()){
                return;
            }
            ActionReporter.reportOpenFailFeedback();
            try {
                Intent intent = new Intent();
                intent.setAction("vivobrowser.feendback.info");
                intent.putExtra("is_from_office",true);
                intent.putExtra("office_file_path", mFilePath);
                // The host view is captured into a file under USER_TEMP_PATH, and the returned
                // path is passed as an extra.
                intent.putExtra("office_pic_path", ImgUtils.getScreenshot(ImgUtils.USER_TEMP_PATH, mHost));
                intent.putExtra("open_source", open_source);
                getContext().startActivity(intent);

            }catch (Exception e){
                // Any exception thrown while building or starting the intent, such as no activity
                // handling the action, ends in a short toast instead of a crash.
                ToastUtil.showShort(context.getString(com.syrotro.office.home.ui.R.string.yozo_ui_no_found_activity));

            }
        }



    }
}
