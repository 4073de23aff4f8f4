/*
 * Shows a loading dialog from a fixed layout; on phones its progress bar is styled by
 * ProgressBarStyler.applyVigourStyle.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;

import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;

public class PlayLoadingDialog extends Dialog {

    public PlayLoadingDialog(@NonNull Context context) {
        super(context, R.style.yozopdf_search_dialog);
        setContentView(R.layout.yozopdf_play_loading_dialog);
        if (SystemConfig.PHONE) {
            ProgressBar progressBar = this.findViewById(R.id.yozopdf_id_auto_cycle);
            ProgressBarStyler.applyVigourStyle(progressBar);
        }

        // Setting cancelable to false keeps the dialog on screen through back presses and outside
        // taps until code dismisses it.
        setCancelable(false);
    }
}
