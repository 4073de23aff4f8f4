/*
 * Renders spreadsheet print-preview pages, each row showing a page image with an optional header
 * and footer line. setType stores the header and footer modes and the page totals, then redraws
 * every row. convert picks each text from those modes and loads the page image by page number.
 */
package com.syrotro.office_prints.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.entity.SSBitmapEntity;

import emo.main.MainApp;
import emo.main.thumbnail.ImageLoader;

/**
 * 打印预览
 */
public class PrintSSPreviewAdapter extends BaseQuickAdapter<SSBitmapEntity, BaseViewHolder> {

    /**
     * Chooses which total the "of M pages" text uses: 0 means totlePage, and any other value means
     * currentSheetPage.
     */
    private int type = 0;
    /**
     * Header and footer modes: 0 leaves the view untouched, 1 shows the first content element, 2
     * the open file name, 3 the page number, and 4 the page number with the total.
     */
    private int headerType = 0;
    private int footerType = 0;
    private int currentSheetPage = 0;
    private int totlePage = 0;

    public PrintSSPreviewAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SSBitmapEntity item) {
        // Assumes getContent() has at least one element; an empty array throws here even when
        // neither mode uses it.
        String string = item.getContent()[0].toString();
        switch (headerType) {
            case 0:
                break;
            case 1:
                helper.setText(R.id.ss_header, string);
                break;
            case 2:
                helper.setText(R.id.ss_header, MainApp.getInstance().getFName());
                break;
            case 3:
                helper.setText(R.id.ss_header, "第" + item.getPage() + "页");
                break;
            case 4:
                // Example: page 3 with type 0 and totlePage 10 gives 第3页,共10页; type 1 with
                // currentSheetPage 4 gives 第3页,共4页.
                helper.setText(R.id.ss_header, "第" + item.getPage() + "页,共" + (type == 0 ? totlePage : currentSheetPage) + "页");
                break;
            default:
        }
        switch (footerType) {
            case 0:
                break;
            case 1:
                helper.setText(R.id.ss_footer, string);
                break;
            case 2:
                helper.setText(R.id.ss_footer, MainApp.getInstance().getFName());
                break;
            case 3:
                helper.setText(R.id.ss_footer, "第" + item.getPage() + "页");
                break;
            case 4:
                helper.setText(R.id.ss_footer, "第" + item.getPage() + "页,共" + (type == 0 ? totlePage : currentSheetPage) + "页");
                break;
        }

        ImageView imageView = helper.getView(R.id.ss_content);
        // Stores the page number as a string and the content array on the view under two separate
        // tag keys.
        imageView.setTag(R.id.tag_first, item.getPage() + "");
        imageView.setTag(R.id.tag_second, item.getContent());


        ImageLoader.getInstance(2, ImageLoader.Type.LIFO).loadImage(item.getPage(), imageView);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public void setType(int type, int headerType, int footerType, int currentSheetPage, int totlePage) {
        this.type = type;
        this.headerType = headerType;
        this.footerType = footerType;
        this.totlePage = totlePage;
        this.currentSheetPage = currentSheetPage;
        notifyDataSetChanged();
    }
}
