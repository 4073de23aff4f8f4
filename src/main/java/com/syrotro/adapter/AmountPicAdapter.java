/*
 * Adapter that shows PDF pages as images, either as a single-column long-picture list or as a grid
 * of checkable thumbnails. Each BitItem holds a page index, an optional cached bitmap and a
 * checked flag. getView inflates a new row every time and hands the image to setImageView.
 * setImageView sizes the image from the page's width-to-height ratio and loads it through
 * PreviewUtils. In the grid, tapping an item flips both its checkbox and the item's flag, then
 * notifies CheckListner. The long-picture width is the screen width minus padding, recomputed by
 * onConfigurationChanged.
 */
package com.syrotro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.home.ui.R;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.preview.PreviewUtils;

import emo.main.thumbnail.ImageLoader;

import java.util.ArrayList;

public class AmountPicAdapter extends BaseAdapter {

    CheckListner checkListner;
    private boolean isFirstEnter = true;
    /**
     * Available long-picture width in portrait: screen width minus the export padding on both
     * sides.
     */
    private int mWidth = 0;
    /**
     * Tallest grid thumbnail height seen so far. It is never reset, so every grid image takes this
     * height.
     */
    private int mHeight = 0;
    private int mMaxHeight = 0;
    private ArrayList<BitItem> bitItems;
    private Context context;
    private boolean isLongPic;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private String pdfName;
    /**
     * When true, getView plays the check or uncheck animation on each grid checkbox.
     */
    boolean needAnimation;


    public AmountPicAdapter(@NonNull Context context, ArrayList<BitItem> bitItems, boolean isLongPic, PdfiumCore pdfiumCore, PdfDocument pdfDocument, String pdfName) {
        this.bitItems = bitItems;
        this.context = context;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.pdfName = pdfName;
        this.isLongPic = isLongPic;
        // Computes mWidth before any getView call can use it.
        onConfigurationChanged();
    }

    public int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5);
    }


    public ArrayList<BitItem> getBitItems() {
        return this.bitItems;
    }

    @Override
    public int getCount() {
        return bitItems.size();
    }

    @Override
    public BitItem getItem(int position) {
        return bitItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        BitItem bitItem = bitItems.get(position);
        // convertView is not reused; each call inflates a fresh layout.
        View view = null;

        if (isLongPic) {
            view = LayoutInflater.from(context).inflate(com.syrotro.vivo.pdf.R.layout.yozo_ui_pdf_thumbnail_priview_item, null);

            ImageView imageView = view.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pdf_longpic_preview_item_image);
            // Tags the image with its page index.
            imageView.setTag(bitItem.index);
            setImageView(bitItem.index, imageView);

        } else {
            view = LayoutInflater.from(context).inflate(com.syrotro.vivo.pdf.R.layout.yozo_ui_pdf_thumbnail_priview_grid_item, null);
            ImageView imageView = view.findViewById(com.syrotro.vivo.pdf.R.id.ui_item_image);
            imageView.setTag(bitItem.index);
            setImageView(bitItem.index, imageView);

            CheckBox checkBox = view.findViewById(com.syrotro.vivo.pdf.R.id.ui_item_select_stroke);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces any animated background with the static check drawable before
                    // toggling.
                    checkBox.setBackground(context.getResources().getDrawable(R.drawable.vigour_btn_check_withoutpart_light));

                    checkBox.setChecked(!checkBox.isChecked());
                    bitItem.setChecked(!bitItem.isChecked());

                    if (checkListner != null) {
                        checkListner.checkChange();
                    }
                }
            });

            CheckBox checkBox1 = view.findViewById(com.syrotro.vivo.pdf.R.id.ui_item_number);
            // Page labels are 1-based, so index 0 shows "1".
            checkBox1.setText((bitItem.index + 1) + "");
            checkBox.setChecked(bitItem.checked);
            // Without needAnimation the checkbox keeps its default background.
            if (needAnimation) {
                setCheckbox(checkBox, bitItem.checked);
            }
        }

        return view;
    }


    /**
     * 获取选择图片信息
     */
    public void setCheckListner(CheckListner checkListner) {
        this.checkListner = checkListner;
    }


    /**
     * 为checkbox设置动画
     */
    private void setCheckbox(CheckBox cbx, boolean bl) {
        try {
            // Picks the on or off animation by state. Any exception, such as a failed cast, is
            // swallowed and leaves the previous background in place.
            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) context.getResources().getDrawable(bl ? R.drawable.vigour_btn_check_withoutpart_light_anim_on : R.drawable.vigour_btn_check_withoutpart_light_anim_off);
            cbx.setBackground(animatedVectorDrawable);

            animatedVectorDrawable.start();
        } catch (Exception e) {

        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void onConfigurationChanged() {
        // For example, a 1080px screen with 40px padding gives 1080 - 80 = 1000.
        mWidth = ScreenUtils.getScreenWidth() - context.getResources().getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_export_picture_padding) * 2;
    }

    private boolean configurationStatus() {
        int orientation = context.getResources().getConfiguration().orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE, so portrait and undefined orientations both
        // return true.
        if (orientation != 2) {
            return true;
        } else {
            return false;
        }
    }

    private void setImageView(int position, ImageView imageView) {

        //释放前页的图片缓存
        PreviewUtils.getInstance().getImageCache().clearCache();
        //高度直接根据比例算出来
        SizeF pageSize = pdfiumCore.getPagePointSize(pdfDocument, position);
        // A 595x842 page gives a ratio of about 0.707, so with w = 1000 the height is 1000 / 0.707
        // ≈ 1414.
        float ration = pageSize.getWidth() / pageSize.getHeight();
        if (isLongPic) {
            int h, w;
            // In landscape the screen height is used as the width instead of the padded portrait
            // width.
            if (configurationStatus()) {
                w = mWidth;
            } else {
                w = ScreenUtils.getScreenHeight();
            }
            h = (int) (w / ration);
            PreviewUtils.getInstance().loadBitmapFromPdf(context, imageView, pdfiumCore, pdfDocument, pdfName, position, w, h);
            // Assumes the long-picture item's image sits in a LinearLayout; the size is written
            // into its existing params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.width = w;
            params.height = h;
        } else {
            // Grid width comes from ImageLoader's measurement of the view, and the height follows
            // from the page ratio.
            int w = ImageLoader.getInstance().getImageViewWidth(imageView).width;
            int h = (int) (w / ration);

            mHeight = Math.max(h, mHeight);
            // A bitmap already stored on the item is shown directly; otherwise the page is
            // rendered, with the item passed along.
            if (bitItems.get(position).getBitmap() != null) {
                imageView.setImageBitmap(bitItems.get(position).getBitmap());
            } else {
                PreviewUtils.getInstance().loadBitmapFromPdf(context, imageView, pdfiumCore, pdfDocument, pdfName, position, w, h, bitItems.get(position));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = w;
            // Uses the running maximum rather than h, so grid cells line up at the tallest height.
            params.height = mHeight;
        }

    }

    /**
     * Only swaps the list; callers must call notifyDataSetChanged to redraw.
     */
    public void setItems(ArrayList<BitItem> items) {
        bitItems = items;
    }


    /**
     * One page entry: its page index, an optional rendered bitmap and whether it is selected.
     */
    public static class BitItem {

        public BitItem(int index, boolean checked) {
            this.index = index;
            this.checked = checked;
        }

        int index;
        //用于显示图形的图片
        public Bitmap bitmap = null;
        //选中状态
        boolean checked;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getIndex() {
            return index;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public interface CheckListner {
        /**
         * 获取选择图片信息
         */
        void checkChange();
    }

    /**
     * Changes the layout mode only for views created after this call.
     */
    public void setLongPic(boolean longPic) {
        isLongPic = longPic;
    }
    /**
     * 恢复动画接收
     */
    public void setNeedAnimation(boolean needAnimation) {
        this.needAnimation = needAnimation;
    }


}
