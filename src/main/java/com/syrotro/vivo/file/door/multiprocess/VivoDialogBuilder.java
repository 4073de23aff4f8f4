/*
 * Builds AlertDialogs through a chain of static create overloads that turn resource ids into
 * strings and all end in the one builder method that takes String labels. A resource id of 0 means
 * the text or button is absent and becomes null, and a button with a null label is not added. The
 * last method applies a platform dialog theme looked up by name, allows cancelling with back but
 * not with an outside touch, and restyles the message and buttons when the dialog is shown.
 */
package com.syrotro.vivo.file.door.multiprocess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.vivo.file.door.R;

public class VivoDialogBuilder {

    /**
     * @param context    上下文
     * @param title      title strings id,
     * @param msg        strings id, 若msg==0,表示没有消息
     * @param positive   肯定按钮 strings id
     * @param nagative   否定按钮 strings id
     */
    public static AlertDialog create(Context context,
                                     int title,
                                     int msg,
                                     int positive,
                                     int nagative,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener nagativeListener) {
        // A zero title or message id becomes null and is never passed to getString.
        String strTitle = (title == 0) ? null : context.getResources().getString(title);
        String strMsg = (msg == 0) ? null : context.getResources().getString(msg);
        // Goes through the int-button overload with neutral set to 0, so no neutral button is
        // added.
        return create(context,
                strTitle,
                strMsg,
                positive,
                nagative,
                0,
                positiveListener,
                nagativeListener,
                null);
    }

    public static AlertDialog create(Context context,
                                     String title,
                                     String msg,
                                     int positive,
                                     int nagative,
                                     int neutral,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener nagativeListener,
                                     DialogInterface.OnClickListener neutralListener) {
        // Each label stays null for id 0. For example, positive R.string.key_ok with nagative 0
        // gives a dialog with only a positive button.
        String strPositive = (positive == 0) ? null : context.getResources().getString(positive);
        String strNagative = (nagative == 0) ? null : context.getResources().getString(nagative);
        String strNeutral = (neutral == 0) ? null : context.getResources().getString(neutral);
        return create(context, title, msg, strPositive, strNagative, strNeutral, positiveListener, nagativeListener, neutralListener);
    }

    public static AlertDialog create(Context context,
                                     String title,
                                     String msg,
                                     int positive,
                                     int nagative,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener nagativeListener) {
        return create(context, title, msg, positive, nagative, 0, positiveListener, nagativeListener, null);
    }

    /**
     * Shorthand that uses the module's ok and cancel strings as the two buttons and adds no
     * neutral button.
     */
    public static AlertDialog create(Context context,
                                     String title,
                                     String msg,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener nagativeListener) {
        return create(context, title, msg, R.string.key_ok, R.string.key_cancel, 0, positiveListener, nagativeListener, null);
    }

    public static AlertDialog create(Context context,
                                     String title,
                                     String msg,
                                     String positive,
                                     String nagative,
                                     String neutral,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener nagativeListener,
                                     DialogInterface.OnClickListener neutralListener) {
        // getIdentifier returns 0 when the named style does not exist. With a theme id of 0,
        // AlertDialog.Builder falls back to the context's default alert dialog theme.
        int theme = context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (nagative != null) {
            builder.setNegativeButton(nagative, nagativeListener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }
        builder.setCancelable(true);
        // mDialog is final so that the show listener below can refer to it.
        final AlertDialog mDialog = builder.create();

        // setCancelable(true) above still lets back dismiss the dialog; only taps outside it are
        // ignored.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //设置左对齐多于一行的dialog信息
                TextView textView = (TextView) mDialog.findViewById(android.R.id.message);
                // Runs at show time, once the message view exists. A message that lays out on more
                // than one line is left-aligned, and a single-line message keeps its gravity.
                if (textView != null && textView.getLineCount() > 1) {
                    textView.setGravity(Gravity.LEFT);
                }
                // Only the buttons whose labels were supplied are recoloured, and each lookup is
                // null-checked in case the button view is absent.
                int textColor = context.getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color);
                if(positive!=null){
                    Button button = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setTextColor(textColor);
                    }
                }
                if(nagative!=null){
                    Button button = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setTextColor(textColor);
                    }
                }
                if(neutral!=null){
                    Button button = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (button != null) {
                        button.setTextColor(textColor);
                    }
                }
            }
        });
        return mDialog;
    }
}
