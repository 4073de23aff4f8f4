/*
 * Lists page thumbnails with a checkable stroke. Each item string is a page number that drives the
 * image load and the label. The checked state comes from a selection list that the caller
 * supplies.
 */
package com.syrotro.office_prints.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.office_prints.R;

import emo.main.thumbnail.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrintPGSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Page numbers as strings that render checked, matched with equals, so "3" matches but "03"
     * does not.
     */
    private List<String> selectedLists = new ArrayList<>();

    public PrintPGSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.ui_item_image);
        // The item must be a decimal integer string, or parseInt throws NumberFormatException.
        ImageLoader.getInstance(2, ImageLoader.Type.LIFO).loadImage(Integer.parseInt(item), imageView);
        if (selectedLists.contains("" + item)) {
            helper.setChecked(R.id.ui_item_select_stroke, true);
        } else {
            helper.setChecked(R.id.ui_item_select_stroke, false);

        }
        helper.setText(R.id.ui_item_number, "" + item);
        helper.addOnClickListener(R.id.ui_item_select_stroke);


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list itself, so later edits to it show on the next rebind.
     */
    public void setSelectedLists(List<String> selectedLists) {
        this.selectedLists = selectedLists;
    }
}
