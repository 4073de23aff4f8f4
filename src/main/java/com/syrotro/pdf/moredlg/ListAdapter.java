/*
 * Feeds a ListView from a list of maps, one row per map, each holding a Drawable under "appIcon"
 * and a name under "app_name". getView reuses or inflates a row, turns a bitmap icon into a square
 * rounded thumbnail, and shows any other drawable as given.
 */
package com.syrotro.pdf.moredlg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.syrotro.vivo.pdf.R;

import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {

    Context context;
    List<Map<String, Object>> appData;


    public ListAdapter(Context context, List<Map<String, Object>> appData) {
        this.context = context;
        this.appData = appData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still expect it to be set.
        return appData != null ? appData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return appData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yozopdf_list_item, null);
        }
        Map<String, Object> appInfo = appData.get(position);
        ImageView iconImg = (ImageView) convertView.findViewById(R.id.yozopdf_app_icon);//获取到该布局界面的子控件
        TextView titleTv = (TextView) convertView.findViewById(R.id.yozopdf_app_name);

        // A value that is not a Drawable throws ClassCastException; null fails the instanceof test
        // and leaves the icon empty.
        Drawable drawable = (Drawable) appInfo.get("appIcon");
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();


            // extractThumbnail scales and center-crops to a square whose two sides both come from
            // the item image width dimension.
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(null, ThumbnailUtils.extractThumbnail(bitmap, context.getResources().getDimensionPixelSize(R.dimen.yozopdf_list_item_image_width), context.getResources().getDimensionPixelSize(R.dimen.yozopdf_list_item_image_width)));
            roundedBitmapDrawable.getPaint().setAntiAlias(true);//抗锯齿
            roundedBitmapDrawable.setCornerRadius(5f);
            drawable = roundedBitmapDrawable;
        } else {
            drawable = (Drawable) appInfo.get("appIcon");
        }

        iconImg.setImageDrawable(drawable);
        // The name value must not be null, since toString is called on it.
        titleTv.setText(appInfo.get("app_name").toString());

        return convertView;
    }

}
