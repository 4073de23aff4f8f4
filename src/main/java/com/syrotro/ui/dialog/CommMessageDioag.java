/*
 * Builds a fixed, non-cancelable two-button message dialog. The button labels come from the
 * constructor, and the title is set later through setTilteContent. Clicks on the two buttons go to
 * the abstract cancelClick and sure, so each subclass decides what happens, including whether the
 * dialog closes.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office.base.R;

public abstract class CommMessageDioag extends NormalDialog {
    private TextView cancel,ok,title;
    private Context context;

    public CommMessageDioag(@NonNull Context context,String cance,String apply) {
        super(context, R.style.yozo_ui_dialog_style);

        this.context = context;
        setContentView(R.layout.yozo_ui_common_dialog_layout);
        cancel = findViewById(R.id.cancel_cover);
        ok     = findViewById(R.id.ensure_cover);
        title  = findViewById(R.id.yozo_common_title);

        cancel.setText(cance);
        ok.setText(apply);

        // Posted so it runs after layout, when getLineCount reflects wrapping. Wrapped titles
        // align to the start and single-line titles are centered. It runs only once, so a title
        // changed after that keeps the earlier alignment.
        title.post(new Runnable() {
            @Override
            public void run() {
                if (title.getLineCount()>1){
                    title.setGravity(Gravity.START);

                    title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

                }else{

                    title.setGravity(Gravity.CENTER);
                }
            }
        });
        // Back press and outside taps cannot close the dialog, so closing is left to the button
        // handlers.
        setCancelable(false);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
    }



    public TextView getCancel(){
        return cancel;
    }
    public TextView getOk(){
        return ok;
    }

    public void setTilteContent(String titl){

        title.setText(titl);

    }

    /**
     * 取消
     */
    public abstract void cancelClick();

    /**
     * 确定
     */
    public abstract void sure();



}
