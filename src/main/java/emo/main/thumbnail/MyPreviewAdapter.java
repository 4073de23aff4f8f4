/*
 * Fills one cell of a page preview strip. It parses the item as a page index, loads that page's
 * image into the preview ImageView for the app type, uses a not-loaded drawable if loading fails,
 * and makes the image non-clickable. Type 1 loads also pass the direction value. With showIndex at
 * -1 every item loads; otherwise only indexes within seven of it load.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.widget.ImageView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.util.List;

public class MyPreviewAdapter extends CommonAdapter<String> {

    /**
     * Set to 1 by the short constructor, and passed only in type 1 loads.
     */
    private int direction;

    public MyPreviewAdapter(Context context, List<String> mDatas, int mpageCount) {
        super(context, mDatas, mpageCount);
        direction = 1;
    }

    public MyPreviewAdapter(Context context, List<String> mDatas, int mpageCount, int pdirection) {
        super(context, mDatas, mpageCount);
        direction = pdirection;
    }

    private int showIndex = -1;

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    @Override
    public void convert(ViewHolder helper, String item, boolean isSelected) {
        int index = Integer.valueOf(item);

        if (showIndex == -1) {
            if (MainApp.getInstance().getAppType() == 2) {
                if (!helper.setImageByIndex(R.id.ui_longpic_preview_item_image, index))
                    helper.setImageResource(R.id.ui_longpic_preview_item_image, R.drawable.ui_pictures_not_load);
            } else if (MainApp.getInstance().getAppType() == 1) {
                //内存缓存直接显示
                if (!helper.setImageByIndex(R.id.ui_longpic_preview_wp_item_image, index,direction))
                    helper.setImageResource(R.id.ui_longpic_preview_wp_item_image, R.drawable.ui_pictures_not_load);
            }
        } else {
            // Strict bounds: with showIndex 10, indexes 3 through 17 load.
            if (MainApp.getInstance().getAppType() == 2) {
                //外存缓存则判断index
                if (index > showIndex - 8 && index < showIndex + 8) {
                    if (!helper.setImageByIndex(R.id.ui_longpic_preview_item_image, index))
                        helper.setImageResource(R.id.ui_longpic_preview_item_image, R.drawable.ui_pictures_not_load);
                }
            } else if (MainApp.getInstance().getAppType() == 1) {
                //外存缓存则判断index
                if (index > showIndex - 8 && index < showIndex + 8) {
                    if (!helper.setImageByIndex(R.id.ui_longpic_preview_wp_item_image, index,direction))
                        helper.setImageResource(R.id.ui_longpic_preview_wp_item_image, R.drawable.ui_pictures_not_load);
                }
            }

        }

        // Types other than 1 and 2 get neither an image nor the clickability change.
        if (MainApp.getInstance().getAppType() == 2) {
            ImageView imageView = helper.getView(R.id.ui_longpic_preview_item_image);
            imageView.setClickable(false);
        }
        if (MainApp.getInstance().getAppType() == 1) {
            ImageView imageView = helper.getView(R.id.ui_longpic_preview_wp_item_image);
            imageView.setClickable(false);
        }

    }
}
