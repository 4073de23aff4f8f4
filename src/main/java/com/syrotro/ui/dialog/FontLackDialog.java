/*
 * A full-screen dialog that lists missing font names in a vertical RecyclerView, with a cancel
 * button that only closes it. The constructor inflates the content and binds the given Vector
 * through the inner adapter right away, so the list is fixed at creation. show() then places the
 * window below the status bar, makes it fill the screen, and applies a rounded-top background and
 * an animation style.
 */
package com.syrotro.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.AppFrameActivityAbstract;
import com.syrotro.ui.widget.RecyclerNoLastDivider;
import com.syrotro.upgrade.R;

import emo.main.AndroidScreenUtil;
import emo.ss.beans.tabbar.MaxRecyclerView;

import java.util.Vector;

/**
 * The activity passed in serves as the dialog's context and also supplies resources and inflaters
 * for the list rows.
 */
public class FontLackDialog extends Dialog implements View.OnClickListener {

    private AppFrameActivityAbstract activity;
    private TextView tv_cancel;
    private View view;
    private MaxRecyclerView recyclerView;
    private FontAdapter adapter;
    /**
     * A raw Vector; its elements are shown through String.valueOf, so any object type is accepted.
     */
    private Vector fontList;

    public FontLackDialog(@NonNull AppFrameActivityAbstract context, Vector fontList) {
        super(context, R.style.full_screen_base_dialog_style);
        activity = context;
        this.fontList = fontList;
        // Running initView in the constructor means findViewById already has the content view when
        // the fields are assigned.
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(activity).inflate(com.syrotro.vivo.office.R.layout.yozo_ui_layout_font_lack_details, null);
        setContentView(view);
        tv_cancel = (TextView) findViewById(R.id.textView_cancel);
        recyclerView = (MaxRecyclerView) findViewById(com.syrotro.vivo.office.R.id.recyclerView_lack_font);
        Drawable divider = activity.getResources().getDrawable(com.syrotro.vivo.office.R.drawable.yozo_ui_lack_font_divider);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The divider drawable from resources replaces the decoration's default one.
        RecyclerNoLastDivider itemDecoration = new RecyclerNoLastDivider(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FontAdapter(fontList);
        recyclerView.setAdapter(adapter);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel view is registered with this listener, so the id check selects the
        // single action.
        if (id == R.id.textView_cancel) {
            dismiss();
        }
    }

    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.HolderView> {

        private Vector dataList;

        public FontAdapter(Vector dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty instead of throwing.
            return null != dataList ? dataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull HolderView holderView, int i) {
            // Each element is turned into text with String.valueOf and inserted into a formatted
            // string resource, so a null element reads as "null".
            holderView.tv_name.setText(activity.getString(com.syrotro.vivo.office.R.string.yozo_ui_text_font_lack_name, String.valueOf(dataList.get(i))));
        }

        @NonNull
        @Override
        public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with the parent but not attached (false), as RecyclerView requires, so the
            // item's layout params come from the RecyclerView.
            return new HolderView(LayoutInflater.from(activity).inflate(com.syrotro.vivo.office.R.layout.yozo_ui_layout_font_lack_details_item, viewGroup, false));
        }


        class HolderView extends RecyclerView.ViewHolder {
            TextView tv_name;
            public HolderView(@NonNull View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(com.syrotro.vivo.office.R.id.tv_lack_font_name);
            }
        }
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the dialog window has been
        // shown.
        super.show();
        int statusHeight = AndroidScreenUtil.getStatusBarHeight(activity); //动态获取状态栏高度
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = statusHeight;
        // -1 is MATCH_PARENT for both width and height; with TOP gravity and y set to the status
        // bar height, the dialog starts just below the status bar.
        layoutParams.width = -1;
        layoutParams.height = -1;
        this.getWindow().setAttributes(layoutParams);


        this.getWindow().setBackgroundDrawableResource(com.syrotro.appres.R.drawable.yozo_ui_top_corners);
        this.getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);//这句放到show的后面
    }
}
