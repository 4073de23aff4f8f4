/*
 * Fills one thumbnail cell. The item string is parsed as a zero-based page index, and the page
 * image is loaded through the ViewHolder, with a not-loaded drawable as the fallback. Number,
 * stroke and background checkboxes then mirror the checked flag. MainApp's app type selects the
 * view ids: for images only types 2 and 1 are handled, while the later views use the type 2 ids or
 * else the wp ids.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

import java.util.List;

public class MyAdapter extends CommonAdapter<String> {

    public MyAdapter(Context context, List<String> mDatas, int mpageCount) {
        super(context, mDatas, mpageCount);
    }

    /**
     * 设置要显示的数据的index，已外存储的显示图片
     */
    private int showIndex = -1;

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    @Override
    public void convert(ViewHolder helper, String item, boolean ischeck) {
        // Item strings must be decimal integers; otherwise Integer.valueOf throws
        // NumberFormatException.
        int index = Integer.valueOf(item);
        //内存存储需要显示所有的数据
        if(showIndex == -1){
            // With showIndex at -1, every item's image is requested.
            if (MainApp.getInstance().getAppType() == 2) {
                if (!helper.setImageByIndex(R.id.ui_item_image, index)) {
                    helper.setImageResource(R.id.ui_item_image, R.drawable.ui_pictures_not_load);
                }
            } else if (MainApp.getInstance().getAppType() == 1) {
                if (!helper.setImageByIndex(R.id.ui_item_image_wp, index)) {
                    helper.setImageResource(R.id.ui_item_image_wp, R.drawable.ui_pictures_not_load);
                }
            }
        }else {
            // The strict bounds give seven items on each side: with showIndex 20, indexes 13 to 27
            // load, and other items get no image call here.
            if (MainApp.getInstance().getAppType() == 2) {
                //外存缓存则判断index
                if (index > showIndex-8 && index < showIndex+8) {
                    if (!helper.setImageByIndex(R.id.ui_item_image, index)) {
                        helper.setImageResource(R.id.ui_item_image, R.drawable.ui_pictures_not_load);
                    }
                }
            } else if (MainApp.getInstance().getAppType() == 1) {
                //外存缓存则判断index
                if (index > showIndex-8 && index < showIndex+8) {
                    if (!helper.setImageByIndex(R.id.ui_item_image_wp, index)) {
                        helper.setImageResource(R.id.ui_item_image_wp, R.drawable.ui_pictures_not_load);
                    }
                }
            }
        }



        // If the layout lacks the image view, the method returns before any checkbox is touched.
        ImageView imageView = helper.getView(MainApp.getInstance().getAppType() == 2 ? R.id.ui_item_image : R.id.ui_item_image_wp);
        if(imageView == null){
            return;
        }
        imageView.setClickable(false);

        CheckBox checkBox = helper.getView(MainApp.getInstance().getAppType() == 2 ? R.id.ui_item_number : R.id.ui_item_number_wp);
        // Shows the page one-based, so index 0 reads 1.
        checkBox.setText(Integer.toString(index + 1));
        checkBox.setChecked(ischeck);
        CheckBox stoke = helper.getView(MainApp.getInstance().getAppType() == 2 ? R.id.ui_item_select_stroke : R.id.ui_item_select_stroke_wp);
        stoke.setChecked(ischeck);
        CheckBox background = helper.getView(MainApp.getInstance().getAppType() == 2 ? R.id.ui_item_select_background : R.id.ui_item_select_background_wp);
        // The background checkbox may be absent, while the number and stroke views are used
        // without a check.
        if (background != null) {
            background.setChecked(ischeck);
        }
    }
}
