/*
 * Shows a modal low-memory prompt when this activity is created, unless
 * SystemConfig.IS_DOCUMENT_CONVERSION is set, in which case nothing is displayed. The OK button
 * and the back or search keys finish the activity. Cancelling the dialog, which the back key also
 * triggers, ends the whole process instead.
 */
package emo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syrotro.office.base.R;

public class OutOfMemoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SystemConfig.IS_DOCUMENT_CONVERSION) {
            // The dialog theme is resolved by name at runtime through getIdentifier rather than
            // through a generated R constant.
            new AlertDialog.Builder(this, getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", null, null))
                    .setTitle(getResources().getString(R.string.a0000_prompt))
                    .setMessage(getResources().getString(R.string.a0000_low_memory))
                    .setPositiveButton(getResources().getString(R.string.a0000_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning false lets the dialog still handle the key, so back goes
                            // on to cancel the dialog and reach onCancel. This listener sees both
                            // key-down and key-up events.
                            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                                finish();
                            }
                            return false;
                        }
                    })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    System.exit(0);  //直接强制关闭应用
                                }
                            }
                    ).create().show();
        }
    }
}
