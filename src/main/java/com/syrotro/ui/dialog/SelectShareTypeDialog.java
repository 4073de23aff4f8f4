/*
 * Abstract bottom dialog that lists the apps returned by FileShareListUtil and hands the tapped
 * entry to the subclass's share method. The constructor inflates the layout, stretches it to the
 * display width, anchors the window at the bottom and then builds the list in initView. The cancel
 * text and the back icon both dismiss the dialog; choosing an app does not.
 */
package com.syrotro.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.share.FileShareListUtil;
import com.syrotro.utils.AppInfo;
import com.syrotro.vivo.office.R;

import emo.main.YozoApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectShareTypeDialog extends Dialog {

    /**
     * Every setup step runs in the constructor, so the app list is gathered once per instance, not
     * on each show.
     */
    public SelectShareTypeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_phone_share_dialog, null);
        setContentView(view);

        //宽度顶格
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Reads params after setContentView has attached the view, then sets the width to the
        // display width in pixels.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(com.syrotro.upgrade.R.style.yozo_ui_BottomDialog_Animation);

        initView();
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * The empty list made first is replaced at once by the utility's result, and both boolean
     * flags are passed as false.
     */
    private List<AppInfo> getShareAppList() {
        List<AppInfo> appInfos = new ArrayList<>();
        appInfos = FileShareListUtil.getShareAppList( getContext(), false ,false);
        return appInfos;
    }

    /**
     * getItem and getItemId return placeholders; clicks index the shared list directly by position
     * instead.
     */
    class ShareFileAdapter extends BaseAdapter {
        private List<AppInfo> appInfos = new ArrayList<>();

        ShareFileAdapter(List<AppInfo> appInfos) {
            this.appInfos = appInfos;
        }

        @Override
        public int getCount() {
            // The row count follows the list handed in, which is the same list the click listener
            // reads.
            return appInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call and ignores the recycled view, so each scroll
            // builds new views.
            @SuppressLint("InflateParams")
            View shareItem = View.inflate(getContext(), R.layout.yozo_ui_phone_share_item, null);
            ImageView imageView = shareItem.findViewById(R.id.iv_share_item_icon);
            TextView textView = shareItem.findViewById(R.id.tv_share_item_name);
            imageView.setImageDrawable(appInfos.get(i).getAppIcon());
            textView.setText(appInfos.get(i).getAppName());
            return shareItem;
        }
    }

    /**
     * Subclasses decide what sharing does and whether to dismiss; the dialog stays open after a
     * tap unless share closes it.
     */
    public abstract void share(final AppInfo info);

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.lv_sharelist);
        TextView tvCancel = findViewById(R.id.yozo_ui_id_share_cancel);


        // Cancel text takes its colour from the resource ID that the application returns for the
        // current file type.
        tvCancel.setTextColor(getContext().getResources().getColor(YozoApplication.getInstance().getFileTypeColor()));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView back_im = findViewById(com.syrotro.vivo.pdf.R.id.icon_back_im);
        back_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Final so the click listener can read the same list the adapter shows, keeping positions
        // aligned.
        final List<AppInfo> appInfos = getShareAppList();
        listView.setAdapter(new ShareFileAdapter(appInfos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share(appInfos.get(position));
            }
        });
    }

}
