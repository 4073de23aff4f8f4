/*
 * A view holder that caches child lookups by id in a SparseArray and offers chainable setters.
 * Each setter changes text, an image or visibility on a child only when the lookup finds it. The
 * holder also keeps its own itemView field, separate from the base class field. getItemView
 * returns this field and setItemView replaces it.
 */
package com.syrotro.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View itemView;
    private SparseArray<View> views;

    public BaseViewHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    /**
     * Returns the cached view when there is one, and otherwise searches itemView and caches the
     * result. A miss stores null, so the same id is searched again next time. The cast is
     * unchecked, so asking for the wrong view type throws ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int viewIdRes) {

        View view = views.get(viewIdRes);
        if (view != null) {
            return (T) view;
        }
        view = itemView.findViewById(viewIdRes);
        views.put(viewIdRes, view);
        return (T) view;
    }

    /**
     * Every setter returns this so calls can be chained, and an id with no matching view is
     * skipped without error.
     */
    public BaseViewHolder setTvText(int viewIdRes, String txt) {
        TextView tv = findViewById(viewIdRes);
        if (tv != null) {
            tv.setText(txt);
        }

        return this;
    }

    /**
     * The string is resolved through the context passed to the constructor.
     */
    public BaseViewHolder setTvText(int viewIdRes, @StringRes int txtIdRes) {
        TextView tv = findViewById(viewIdRes);
        if (tv != null) {
            tv.setText(context.getResources().getString(txtIdRes));
        }

        return this;
    }

    public BaseViewHolder setBtnText(int viewIdRes, String txt) {
        Button tv = findViewById(viewIdRes);
        if (tv != null) {
            tv.setText(txt);
        }

        return this;
    }

    public BaseViewHolder setBtnText(int viewIdRes, @StringRes int txtIdRes) {
        Button tv = findViewById(viewIdRes);
        if (tv != null) {
            tv.setText(context.getResources().getString(txtIdRes));
        }

        return this;
    }

    public BaseViewHolder setIvImage(int viewIdRes, Bitmap bitmap) {
        ImageView iv = findViewById(viewIdRes);

        if (iv != null) {
            iv.setImageBitmap(bitmap);
        }

        return this;
    }

    public BaseViewHolder setIvImage(int viewIdRes, @DrawableRes int resId) {
        ImageView iv = findViewById(viewIdRes);

        if (iv != null) {
            iv.setImageResource(resId);
        }

        return this;
    }

    public BaseViewHolder setVisibility(int viewIdRes, int visible) {
        View iv = findViewById(viewIdRes);

        if (iv != null) {
            iv.setVisibility(visible);
        }

        return this;
    }

    public BaseViewHolder loadImage(int viewIdRes, String url) {
        ImageView iv = findViewById(viewIdRes);

        return this;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Only this holder's own field changes, and that field is what findViewById searches. The
     * cache is not cleared, so ids already cached still return views from the previous item view.
     */
    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

}
