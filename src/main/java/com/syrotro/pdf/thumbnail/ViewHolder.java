/*
 * Caches an inflated row layout and its child views so list rows can be reused. get either
 * inflates a new layout and stores the holder as that view's tag, or recovers the holder from a
 * recycled view's tag and updates its position. getView finds each child by id once and caches it,
 * and the setters return the holder so calls can be chained.
 */
package com.syrotro.pdf.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    /**
     * Child views keyed by view id, filled lazily by getView.
     */
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        mConvertView.setTag(this);
        this.context = context;
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // The view passed in must have come from this class, or the cast fails.
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may now show a different item, so its position is refreshed.
            holder.mPosition = position;
        }
        return holder;
    }

    /**
     * 拿到convertView
     */
    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails where the result is assigned.
        return (T) view;
    }

    /**
     * 为TextView设置字符串
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = null;
        view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 为ImageView设置图片
     */
    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = null;
        view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 为ImageView设置图片
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = null;

        view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }


    public boolean setImageByIndex(int viewId, int position) {
        ImageView view = null;
        view = getView(viewId);
        // Hands the row position and image view to the loader and returns its result.
        return ImageLoader.getInstance(2, ImageLoader.Type.LIFO)
                .loadImage(position, view);
    }
}
