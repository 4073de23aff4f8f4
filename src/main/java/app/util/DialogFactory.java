/*
 * Builds platform AlertDialogs whose button labels come either from string resource ids or from
 * plain strings. The resource-id entry points turn each non-zero id into text and pass everything
 * down to buildDialog. There, a null label means that button is left out. buildDialog applies a
 * theme found by name, lets the back key dismiss the dialog but not a touch outside it, and
 * restyles the message and buttons once the dialog is shown, because those views exist only then.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class DialogFactory {
    /**
     * Resolves each button label id to text. An id of 0 stays null, so buildDialog adds no button
     * for it. The title and message strings pass through unchanged.
     */
    public static AlertDialog createDialogFromResIds(final Context context, String title, String message, int positive, int negative, int neutral,
                                                        DialogInterface.OnClickListener posi, DialogInterface.OnClickListener negai, DialogInterface.OnClickListener neutrali) {
        String sPositiveText = null;
        String sNegativeText = null;
        String sNeutralText = null;
        if (positive != 0) {
            sPositiveText = context.getResources().getString(positive);
        }

        if (negative != 0) {
            sNegativeText = context.getResources().getString(negative);
        }

        if (neutral != 0) {
            sNeutralText = context.getResources().getString(neutral);
        }

        return buildDialog(context, title, message, sPositiveText, sNegativeText, sNeutralText, posi, negai, neutrali);
    }

    public static AlertDialog createTwoButtonDialogFromResIds(Context context, String title, String message, int positive, int negative,
                                                                 DialogInterface.OnClickListener posi, DialogInterface.OnClickListener negai) {
        // Passes 0 and a null listener for the neutral button, so at most the positive and
        // negative buttons can appear.
        return createDialogFromResIds(context, title, message, positive, negative, 0, posi, negai, (DialogInterface.OnClickListener)null);
    }

    /**
     * A two-button confirm dialog from resource ids: a title of 0 means none; the message and the
     * button labels are read from resources.
     */
    public static AlertDialog createConfirmDialog(Context context, int title, int message, int positive, int negative,
                                                  DialogInterface.OnClickListener posi, DialogInterface.OnClickListener negai) {
        String sTitle = title != 0 ? context.getResources().getString(title) : null;
        // The message follows the same rule as the title: an id of 0 becomes null, and the builder
        // then shows no message.
        String sMessage = message != 0 ? context.getResources().getString(message) : null;
        return createTwoButtonDialogFromResIds(context, sTitle, sMessage, positive, negative, posi, negai);
    }

    public static AlertDialog buildDialog(final Context context, String title, String message, final String positiveText, final String negativeText, final String neutralText,
                                             DialogInterface.OnClickListener posi, DialogInterface.OnClickListener negai, DialogInterface.OnClickListener neutrali) {
        // getIdentifier looks the theme up by its full resource name. When it finds nothing it
        // yields 0, and the builder then falls back to the context's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, context.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", (String)null, (String)null));
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, posi);
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negai);
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutrali);
        }

        // Cancelable lets the back key dismiss the dialog; the next lines still block dismissal by
        // a touch outside it.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Runs after show(), when the message view and the buttons exist; findViewById and
        // getButton would give null if called before that.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView message = (TextView)dialog.findViewById(android.R.id.message);
                // Only a message that wraps onto more than one line has its gravity changed; a
                // single-line message keeps the theme's layout.
                if (message != null && message.getLineCount() > 1) {
                    message.setGravity(3);
                }

                int color = context.getResources().getColor(R.color.yozo_ui_vivo_dialog_font_color);
                Button button;
                // Only buttons that were given a label are touched. Each one is made non-focusable
                // and given the dialog font colour. -1, -2 and -3 are the platform ids for the
                // positive, negative and neutral buttons.
                if (positiveText != null) {
                    button = dialog.getButton(-1);
                    if (button != null) {
                        button.setFocusable(false);
                        button.setTextColor(color);
                    }
                }

                if (negativeText != null) {
                    button = dialog.getButton(-2);
                    if (button != null) {
                        button.setFocusable(false);
                        button.setTextColor(color);
                    }
                }

                if (neutralText != null) {
                    button = dialog.getButton(-3);
                    if (button != null) {
                        button.setFocusable(false);
                        button.setTextColor(color);
                    }
                }

            }
        });
        return dialog;
    }
}
