package emo.main.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import emo.main.MainApp;

import java.util.List;

/**
 * Grid adapter of page thumbnails: each item is bound through a ViewHolder of the given layout,
 * and is checked when its page is in the selection of the long-picture export.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        List<Integer> selected = MainApp.getInstance() == null ? null : MainApp.getInstance().getSelectLongPicList();
        convert(holder, getItem(position), selected != null && selected.contains(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, boolean checked);
}
