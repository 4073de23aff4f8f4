/*
 * A modal progress dialog whose only exit is its cancel button. Back presses and outside touches
 * are disabled. Clicking that button dismisses the dialog and then notifies the SearchingListener,
 * if one was given.
 */
package com.syrotro.pdf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;

import com.syrotro.vivo.pdf.R;

import emo.main.SystemConfig;

public class InitPageObjectsDialog extends Dialog implements View.OnClickListener
{
    private View mCancel = null;
    private SearchingListener mListener = null;
    
    public InitPageObjectsDialog(@NonNull Context context,SearchingListener listener) 
    {
        super(context, R.style.yozopdf_search_dialog);
        setContentView(R.layout.yozopdf_initpageobjects_dialog);
      
        // The progress bar is restyled only when SystemConfig.PHONE is set; otherwise it keeps the
        // layout's own look.
        if(SystemConfig.PHONE){
        	ProgressBarStyler.applyVigourStyle((ProgressBar)findViewById(R.id.yozopdf_id_auto_cycle));
        }
        
        mListener = listener;

		mCancel = findViewById(R.id.yozopdf_searching_cancel);

        mCancel.setOnClickListener(this);
      

        setCancelable(false);



    }
    
    

    @Override
    public void onClick(View v)
    {
        // The listener runs after dismiss, so it sees the dialog already closed. With a null
        // listener, cancel only closes the dialog.
        if (v.getId() == R.id.yozopdf_searching_cancel)
        {
            dismiss();
            if (mListener != null)
            {
                mListener.onCanceled();
            }
        }
        
    }

    public interface SearchingListener
    {
        public void onCanceled();
    }
}
