/*
 * Binds nothing: a row is inflated from the given layout for each string item, and convert leaves
 * every row as inflated.
 */
package com.syrotro.office_prints.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PrintPreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PrintPreviewAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
    }


}
