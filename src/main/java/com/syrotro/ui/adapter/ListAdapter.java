/*
 * Feeds a list widget with rows of an app icon and an app name taken from a list of AppInfo.
 * Bitmap icons are cut to a square thumbnail at a dimension-based size and given rounded corners,
 * while other drawables are shown unchanged. A null list gives zero rows.
 */
package com.syrotro.ui.adapter;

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

import com.syrotro.utils.AppInfo;
import com.syrotro.office.home.ui.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    Context context;

    /**
     * 应用程序数据
     */
    List<AppInfo> appData;

    public ListAdapter(Context context, List<AppInfo> appData) {
        this.context = context;
        this.appData = appData;
    }

    /**
     * 列表选项数目
     *
     * @return 列表项数
     */
    @Override
    public int getCount() {
        return appData != null ? appData.size() : 0;
    }

    /**
     * 列表选项
     *
     * @param position 选项位置
     * @return 列表选项
     */
    @Override
    public Object getItem(int position) {
        return appData.get(position);
    }

    /**
     * @param position 位置
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell items apart.
        return 0;
    }

    /**
     * 设置View
     *
     * @param position    列表位置
     * @param convertView 复用的视图
     * @param parent      父视图
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yozo_ui_comment_list_item, null);
        }
        AppInfo appInfo = appData.get(position);
        ImageView appIcon = convertView.findViewById(R.id.app_icon);
        TextView appName = convertView.findViewById(R.id.app_name);
        Drawable drawable = appInfo.getAppIcon();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // extractThumbnail crops and scales the bitmap to a square whose sides both use the
            // item image width dimension; the result is then rounded by 5 pixels with
            // antialiasing.
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(null,
                    ThumbnailUtils.extractThumbnail(bitmap, context.getResources().getDimensionPixelSize(R.dimen.yozotxt_list_item_image_width),
                            context.getResources().getDimensionPixelSize(R.dimen.yozotxt_list_item_image_width)));
            roundDrawable.getPaint().setAntiAlias(true);
            roundDrawable.setCornerRadius(5.0f);
            drawable = roundDrawable;
        } else {
            // Any other drawable type is shown as returned by the AppInfo.
            drawable = appInfo.getAppIcon();
        }
        appIcon.setImageDrawable(drawable);
        appName.setText(appInfo.getAppName());
        return convertView;
    }
}
