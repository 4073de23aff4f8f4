/*
 * Binds share-dialog entries to rows of a BaseQuickAdapter list, each row showing a function name
 * and an icon resource, with the row layout given by the caller.
 */
package com.syrotro.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.export_picture.data.ShareDialogItemBean;
import com.syrotro.office.home.ui.R;

import java.util.List;

public class ShareDialogAdapter extends BaseQuickAdapter<ShareDialogItemBean, BaseViewHolder> {
    public ShareDialogAdapter(int layoutResId, @Nullable List<ShareDialogItemBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShareDialogItemBean item) {
        // Concatenating with an empty string turns the name into a String, so a null name shows as
        // the text null.
        helper.setText(R.id.more_dialog_item_text, item.getFucName() + "");
        helper.setImageResource(R.id.more_dialog_item_img, item.getImgResource());

    }


}
