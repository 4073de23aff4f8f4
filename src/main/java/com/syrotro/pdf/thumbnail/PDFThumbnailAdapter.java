/*
 * Supplies a RecyclerView grid with one cell per PDF page, each showing a page-number badge and an
 * image drawn by ImageLoader. On each bind, onBindViewHolder asks PdfiumCore for the page size and
 * picks a cell width from dimension resources according to the multi-window mode and fold state,
 * narrowed in modes 1 and 2 by the two getItemWidth methods. It then derives the height from the
 * page's aspect ratio, sizes the image view and requests a render at that size. The selected page
 * lives in currentPage: setCurrentSelect changes it and rebinds every cell. A tap reports the
 * tapped position plus that selection to the ItemOnClickInterface, which must be set before any
 * tap because the handler calls it directly.
 */
package com.syrotro.pdf.thumbnail;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;
import com.syrotro.vivo.pdf.R;

import emo.main.Utils;
import emo.utils.UiUtil;

import java.util.ArrayList;

public class PDFThumbnailAdapter extends RecyclerView.Adapter<PDFThumbnailAdapter.ViewHolder> {

    /**
     * Only its size is read here, as the item count; the strings themselves are never used by this
     * adapter.
     */
    private ArrayList<String> mData;
    /**
     * Page index shown as selected; -1 matches no position, so nothing is highlighted until
     * setCurrentSelect is called.
     */
    private int currentPage = -1;
    private Activity activity;
    private ItemOnClickInterface itemOnClickInterface;
    /**
     * pageSize, width, height and aspectRatio are shared fields overwritten on every bind; when a
     * page size comes back null, width and height keep the values from the previous bind and are
     * still passed to the image loader.
     */
    private Size pageSize;
    private int width;
    private int height;
    private float aspectRatio;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private View rootView;

    public interface ItemOnClickInterface {
        void onItemClick(int number, int currentPage);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public PDFThumbnailAdapter(Activity activity, ArrayList<String> data, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        this.activity = activity;
        mData = data;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
    }

    /**
     * Fits two columns into the frame container, but only in multi-window mode 2 at position 1 or
     * 2. It subtracts outer padding on both sides, two item gaps and a middle gap, halves the rest
     * and returns that only when it is narrower than defaultWidth, so the result never exceeds the
     * default. Example: a 1000 px container, unfolded, with the dp values converting to 40, 26 and
     * 12 px, gives (1000 - 80 - 52 - 12) / 2 = 428.
     */
    public int getItemWidth_LANDSCAPE_1_2(int defaultWidth) {
        int itemWidth;
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean isInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        if (isInMultiWindow && windowMode != 7) {
            if (windowMode == 2) {
                if (windowInfo.position == 1 || windowInfo.position == 2) {
                    View frameContainer = activity.findViewById(R.id.yozopdf_application_frame_container);
                    if (frameContainer != null) {
                        boolean isFold = DeviceInfo2.isFolded(activity);
                        int paddingLeftRight = isFold ? 0 : DensityUtil.dp2px(20);
                        int itemSpaceSize = DensityUtil.dp2px(isFold ? 3 : 13);
                        int rootMiddleSpaceSize = DensityUtil.dp2px(6);
                        itemWidth = (frameContainer.getWidth() - paddingLeftRight * 2 - itemSpaceSize * 2 - rootMiddleSpaceSize) / 2;
                        if (itemWidth < defaultWidth) {
                            return itemWidth;
                        }
                    }
                }
            }
        }
        return defaultWidth;
    }

    /**
     * Same two-way split for multi-window mode 1 at position 1 or 2, but with no outer padding and
     * no fold check. A 900 px container with gaps converting to 6 and 20 px gives (900 - 12 - 20)
     * / 2 = 434, which is used only if it is below defaultWidth.
     */
    public int getItemWidth_LANDSCAPE_1_3(int defaultWidth) {
        int itemWidth;
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean isInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        if (isInMultiWindow && windowMode != 7) {
            if (windowMode == 1) {
                if (windowInfo.position == 1 || windowInfo.position == 2) {
                    View frameContainer = activity.findViewById(R.id.yozopdf_application_frame_container);
                    if (frameContainer != null) {
                        int itemSpaceSize = DensityUtil.dp2px(3);
                        int rootMiddleSpaceSize = DensityUtil.dp2px(10);
                        itemWidth = (frameContainer.getWidth() - itemSpaceSize * 2 - rootMiddleSpaceSize) / 2;
                        if (itemWidth < defaultWidth) {
                            return itemWidth;
                        }
                    }
                }
            }
        }
        return defaultWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Looked up on every bind, so pages of differing sizes each get their own proportions.
        pageSize = pdfiumCore.getPageSize(pdfDocument, position);

        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean mIsInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;

        if (pageSize != null) {

            // Height follows from the chosen width: a 600 x 800 page gives 0.75, so a 300 px width
            // yields a 400 px image; the int cast at the height step truncates any fraction.
            aspectRatio = (float) pageSize.getWidth() / pageSize.getHeight();
            // The width choice mirrors onLayoutChange in the dialog, which centres the grid using
            // the same widths; changing one without the other leaves the padding out of step with
            // the cells.
            if (mIsInMultiWindow && windowMode == 1) {

                width = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width_land_1_3);
                width = getItemWidth_LANDSCAPE_1_3(width);
            } else if (mIsInMultiWindow && windowMode == 2) {

                width = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
                width = getItemWidth_LANDSCAPE_1_2(width);
            } else {

                width = DeviceInfo2.isFolded(activity)
                        ? activity.getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_dialog_pg_thumb_item_width_nex)
                        : activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
            }
            height = (int) (width / aspectRatio);
            ViewGroup.LayoutParams imageLayoutParams = holder.imageView.getLayoutParams();
            imageLayoutParams.width = width;
            imageLayoutParams.height = height;
            holder.imageView.setLayoutParams(imageLayoutParams);
        }

        Utils.setNightModeView(activity, holder.imageView, 0);
        holder.tv.setText(String.valueOf(position + 1));

        // The badge background marks the selected page, and the image view's selected state set
        // after loading does the same for the thumbnail.
        int drawable = position == currentPage ? com.syrotro.office.home.ui.R.drawable.yozo_ui_pdf_thumb_page_number_bg_select : com.syrotro.office.home.ui.R.drawable.yozo_ui_thumb_page_number_bg_normal;
        holder.tv.setBackgroundResource(drawable);

        // The loader is fetched with the same arguments on each bind and renders this page at the
        // width and height computed above.
        ImageLoader instance = ImageLoader.getInstance(pdfiumCore, pdfDocument, 2, ImageLoader.Type.LIFO);
        instance.loadImage(position, holder.imageView, width, height);
        holder.imageView.setSelected(position == currentPage);
        // position is fixed when the cell is bound, while currentPage is read at the moment of the
        // tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOnClickInterface.onItemClick(position, currentPage);
            }
        });

        //设置item外边距
        GridLayoutManager.LayoutParams rootLayoutParames = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Only multi-window modes 1, 2, 4, 5 and 6 set margins here; every other case keeps
        // whatever margins the cell already carries. The cast above relies on onCreateViewHolder
        // inflating against the parent, whose grid layout manager supplies
        // GridLayoutManager.LayoutParams.
        if (mIsInMultiWindow) {
            if (windowMode == 5 || windowMode == 4 || windowMode == 6 || windowMode == 2) {
                rootLayoutParames.setMargins(DensityUtil.dp2px(3), DensityUtil.dp2px(8), DensityUtil.dp2px(3), DensityUtil.dp2px(8));
            } else if (windowMode == 1) {
                rootLayoutParames.setMargins(DensityUtil.dp2px(5), DensityUtil.dp2px(8), DensityUtil.dp2px(5), DensityUtil.dp2px(8));
            }
        } else {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                boolean isFold = DeviceInfo2.isFolded(activity);
            }
        }

        //当调大字体后，设置oval的宽高
        ViewGroup.LayoutParams layoutParams = holder.tv.getLayoutParams();
        // The number circle grows with the system font scale and keeps its height equal to its
        // width: a 24 px base at fontScale 1.3 becomes a 31 px square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        params.width = (int) (activity.getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_dialog_pg_thumb_item_tv_width) * activity.getResources().getConfiguration().fontScale);
        params.height = params.width;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the cell root the layout params
        // generated by the RecyclerView, which onBindViewHolder casts to
        // GridLayoutManager.LayoutParams.
        rootView = LayoutInflater.from(activity).inflate(R.layout.yozo_ui_dialog_pdf_thumb_item, parent, false);
        return new ViewHolder(rootView);
    }

    public void setCurrentSelect(int index) {
        // notifyDataSetChanged rebinds every cell, so both the old and the new selection are
        // redrawn.
        currentPage = index;
        notifyDataSetChanged();
    }

    public void setItemOnClickInterface(ItemOnClickInterface itemOnClickInterface) {
        this.itemOnClickInterface = itemOnClickInterface;
    }

    /**
     * Caches the badge and image views, found once per inflated cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView tv;
        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_tv);
            imageView = itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_iv);
        }
    }
}
