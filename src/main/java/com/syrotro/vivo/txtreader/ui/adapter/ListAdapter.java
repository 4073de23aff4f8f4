/*
 * Shows each entry of a list of maps as one row with an icon and a name, for use by an Android
 * list view. The framework calls getCount and getView; getView reuses a recycled row or inflates a
 * new one, then fills it from the map at that position. A bitmap icon is cut to a square thumbnail
 * with rounded corners before display.
 */
package com.syrotro.vivo.txtreader.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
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

import com.syrotro.vivo.txtreader.R;

import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
  Context context;
  List<Map<String, Object>> appData;

  //constructor
  public ListAdapter(Context c, List<Map<String, Object>> appData) {
    context = c;
    this.appData = appData;
  }

  public int getCount() {
    // A null list counts as empty, so the list view shows no rows and getView is not called.
    if (null != appData)
      return appData.size();
    return 0;
  }

  public Object getItem(int pos) {
    return appData.get(pos);
  }

  public long getItemId(int pos) {
    // Every row has id 0, so ids cannot tell rows apart.
    return 0;
  }

  public View getView(int index, View view, ViewGroup v) {
    // A recycled row is reused as it is, and its icon and name are overwritten below.
    if (null == view) {
      view = View.inflate(context, R.layout.yozotxt_list_item, null);
    }
    Map<String, Object> current = appData.get(index);
    ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
    TextView appName = (TextView) view.findViewById(R.id.app_name);

    Drawable drawable = (Drawable) current.get("appIcon");
    if (drawable instanceof BitmapDrawable) {
      Bitmap b = ((BitmapDrawable) drawable).getBitmap();
      Resources resources = context.getResources();
      // Both sides come from the same dimension, so the thumbnail is square: a 200x100 bitmap with
      // a 48 px dimension becomes a centre-cropped 48x48 image. Passing null resources means no
      // target density is set on the result.
      RoundedBitmapDrawable rd = RoundedBitmapDrawableFactory.create(null,
              ThumbnailUtils.extractThumbnail(b,
                      resources.getDimensionPixelSize(R.dimen.yozotxt_list_item_image_width),
                      context.getResources().getDimensionPixelSize(R.dimen.yozotxt_list_item_image_width)));
      rd.getPaint().setAntiAlias(true);
      rd.setCornerRadius(5);
      drawable = rd;
    } else {
      drawable = (Drawable) current.get("appIcon");
    }
    appIcon.setImageDrawable(drawable);
    // Each map must hold a non-null "app_name", or toString throws NullPointerException.
    appName.setText(current.get("app_name").toString());
    return view;
  }
}
