package com.syrotro.ui.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.entity.MoreDialogItemBean;

import java.util.List;

/**
 * Grid of the more dialog's items: icon on its round background, name below. The item at the
 * current position (set by a tap that toggles a mode, such as freeze) shows as selected.
 */
public class MoreDialogAdapter extends BaseQuickAdapter<MoreDialogItemBean, BaseViewHolder> {

    private int currentPosition = -1;

    public MoreDialogAdapter(int layoutResId, @Nullable List<MoreDialogItemBean> data) {
        super(layoutResId, data);
    }

    public MoreDialogAdapter(int layoutResId, @Nullable List<MoreDialogItemBean> data, Activity activity) {
        super(layoutResId, data);
        mContext = activity;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MoreDialogItemBean item) {
        helper.setText(R.id.more_dialog_item_text, item.getFucName() + "");
        helper.setImageResource(R.id.more_dialog_item_img, item.getImgResource());
        View image = helper.getView(R.id.more_dialog_item_img);
        if (item.getBackgroundRes() != 0) {
            image.setBackgroundResource(item.getBackgroundRes());
        }
        helper.itemView.setSelected(helper.getAdapterPosition() == currentPosition);
    }
}
