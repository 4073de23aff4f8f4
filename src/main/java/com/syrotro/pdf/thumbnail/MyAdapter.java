package com.syrotro.pdf.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrotro.vivo.pdf.R;

import java.util.List;

/**
 * Grid of page thumbnails: each item is a page index written as a decimal string, shown as the
 * page's picture (loaded by ImageLoader) over its one-based number. The selected page's item is
 * marked selected.
 */
public class MyAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mDatas;
    private final int mItemLayoutId;
    private int selectedPosition = -1;

    public MyAdapter(Context context, List<String> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        int pageIndex = Integer.parseInt(getItem(position));
        holder.setImageByIndex(R.id.yozopdf_thumbnail_item_image, pageIndex);
        holder.setText(R.id.yozopdf_thumbnail_item_number, String.valueOf(pageIndex + 1));
        holder.getConvertView().setSelected(position == selectedPosition);
        return holder.getConvertView();
    }
}
