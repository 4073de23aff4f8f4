/*
 * Controller for files that match no dedicated file type. It creates no options and has an empty
 * init, and its comment and reporting hooks do nothing. preInit recolors the status bar and title
 * bar, and the file name comes from the last segment of the open path.
 */
package com.syrotro;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.vivo.office.R;

public class ViewControllerOther extends ViewControllerBase {

    /**
     *类描述    该类是专门使用于没有匹配文件类型的扩展控制类，默认取消了默认View视图
     *
     */
    ViewControllerOther(AppFrameActivity activity) {
        super(activity);
    }


    @Override
    protected OptionAbstract createOptionInstance(int id) {
        // No option ids are backed by an instance in this controller.
        return null;
    }



    @Override
    public void init() {

    }



    @Override
    public void preInit() {
        super.preInit();

        // Runs after super.preInit(), so titleContainer is assumed to be set up by then.
        ActivityStatusBarUtil.updateStatusBarStyle(activity, true);

        //改变Title配色
        ImageView closeView = titleContainer.findViewById(R.id.yozo_ui_toolbar_button_close);
        // Swaps in the dark close icon and a quick-item background so it shows on this theme.
        closeView.setImageResource(R.drawable.yozo_ui_toolbar_item_icon_close_dark);
        closeView.setBackgroundResource(com.syrotro.appres.R.drawable.yozo_ui_option_quick_item_background);
        TextView titleTv = titleContainer.findViewById(R.id.yozo_ui_title_text_view);
        // Opaque gray title text, in ARGB form.
        titleTv.setTextColor(0xFF666666);

    }

    @Override
    String getFileName() {
        // Takes the text after the last '/', so "/sdcard/docs/a.txt" gives "a.txt". A path with no
        // slash gives lastIndex -1 and the whole path, and a null or empty path gives "".
        String path = activity.getOpenFilePath();

        String name = "";
        if (!TextUtils.isEmpty(path)) {
            int lastIndex = path.lastIndexOf("/");
            name = path.substring(lastIndex + 1);
        }
        return name;
    }

    @Override
    public void addNewComment(Object o) {

    }

    /**
     * Each reporting hook is empty here, so nothing is reported for this controller.
     */
    @Override
    public void onReportOpen() {

    }

    @Override
    public void onReportOpen(String key) {

    }


    @Override
    public void onReportUpgrade() {

    }

    @Override
    public void onReportFeedBack() {

    }

    @Override
    public void onReportSend(String key) {

    }

    @Override
    public void onReportSend() {

    }

    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_other_style_phone;
    }


    @Override
    protected int getSignMainOptionId() {

        // Returns 0 because this controller defines no main option.
        return 0;
    }
}
