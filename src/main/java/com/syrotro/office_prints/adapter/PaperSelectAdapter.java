/*
 * Shows paper-type strings in a list and marks one row as selected: a row's check view is visible
 * only when its layout position equals the stored position.
 */
package com.syrotro.office_prints.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.office_prints.R;

public class PaperSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    private int position = 0;

    public PaperSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {

        helper.setText(R.id.peper_type, item);
        helper.setVisible(R.id.paper_selected, helper.getLayoutPosition() == position);
    }

    /**
     * Rows are not refreshed here, so callers must notify the adapter before the mark moves to the
     * new row.
     */
    public void setPosition(int position) {
        this.position = position;

    }
}
