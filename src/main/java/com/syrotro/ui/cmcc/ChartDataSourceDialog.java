/*
 * Shows an embedded table's editing session inside a dialog that fills the screen. The constructor
 * inflates the layout, looks up the table container and the ok button, and sizes the window.
 * show() picks an edit size, opens the dialog and starts table editing in the container. Clicking
 * ok passes null to the optional listener, which is set through a setter, and then dismisses the
 * dialog.
 */
package com.syrotro.ui.cmcc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.ctrl.EmbedTable;

/**
 * Full-screen dialog that hosts an embedded table for editing a chart's data source.
 */
public class ChartDataSourceDialog extends Dialog implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        // Only the ok button registers this listener, so any click here tells the registered
        // listener that editing ended and dismisses the dialog.
        if (listener != null) {
            listener.onTitleBack(null);
        }
        dismiss();
    }

    public void setOnTitleBackListener(OnTitleBackListener listener){
        this.listener=listener;
    }

    public interface OnTitleBackListener {
        /**
         * Within this class the argument is always null.
         */
        void onTitleBack(String pendingNinthIndex);
    }
    private ViewGroup container;
    private TextView ok;

    public ChartDataSourceDialog() {
        // The context comes from the app-wide MainApp instance, not from a caller, so that
        // instance must exist before construction.
        super(MainApp.getInstance().getContext(), R.style.not_full_screen_base_dialog_style);
        View view = getLayoutInflater().inflate(R.layout.yozo_ui_pg_dialog_layout_chart_edit_datasource, null);
        YozoApplication.getInstance().performActionFromApplication(670, new Object[]{this, 0, view});
        container= view.findViewById(R.id.embedtable_datasource_container);

        ok=view.findViewById(R.id.btn);
        ok.setOnClickListener(this);

        // The window is anchored at the bottom, matches its parent in both directions, and has
        // zero decor padding and a white background.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    private OnTitleBackListener listener;
    public void show(EmbedTable table, float maxWidth) {
        // The table's bounds serve as the size only when the window service is null.
        float width = ((SolidObject) table.getSolidObject()).getRectBounds().width;
        float height = ((SolidObject) table.getSolidObject()).getRectBounds().height;

        // Prefer the screen size over the table bounds when the window service is available
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
            // For a 1080×2340 display, width becomes 1080 and height becomes 2240.
            height = displaymetrics.heightPixels - 100;
        }
        // The dialog is shown before beginEdit, so the window is already open when the table is
        // placed at origin 0,0 in the container.
        show();
        table.beginEdit(container,
                0, 0, width, height, 0, maxWidth);

    }
}
