/*
 * Per-cell helper for list adapters. get either inflates a new layout and attaches a holder as the
 * root's tag, or recovers the holder from a recycled view and updates its position. getView looks
 * child views up by id and caches them, and every setter and image loader goes through it. Image
 * requests go to the ImageLoader instance returned by getInstance.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class ViewHolder {
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context context;

    /**
     * 通过ImageLoader按index加载图片
     */
    public boolean setImageByIndex(int viewId, int index) {
        ImageView view = (ImageView) getView(viewId);
        // The loader's boolean result is returned, so callers can show a fallback image when it is
        // false.
        ImageLoader imageLoader = ImageLoader.getInstance(2, ImageLoader.Type.LIFO);
        return imageLoader.loadImage(index, view);
    }

    public boolean setImageByIndex(int viewId, int index,int direction) {
        ImageView view = (ImageView) getView(viewId);
        // The direction is stored on the view under tag_first before the load request.
        view.setTag(R.id.tag_first,direction);
        ImageLoader imageLoader = ImageLoader.getInstance(2, ImageLoader.Type.LIFO);
        return imageLoader.loadImage(index, view);
    }

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // Tagging the root with this holder is what lets get recover it from a recycled
        // convertView.
        mConvertView.setTag(this);
        this.context = context;

    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {

        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Any non-null convertView must carry a ViewHolder tag, or the cast fails.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {

        // A missing id stores null, so later calls search again and still return null.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        return (T) view;
    }

    /**
     * 为TextView设置字符串
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        // Unlike the other setters, a missing view returns null here instead of throwing, so
        // chained calls must check the result.
        if (view == null)
            return null;
        view.setImageResource(resId);
        return this;
    }
}
