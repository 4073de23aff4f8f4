/*
 * Feeds a RecyclerView with one thumbnail item per PDF page, sizing each item from a fixed height
 * and the page's aspect ratio. Thumbnails come from the shared ImageLoader, with rounded corners
 * on phones and a larger radius for the selected page. setCurrentSelect stores the selected page
 * and rebinds every item so selection state and radius follow it, and taps are reported through
 * ClickEvent. Phones and other devices use different item layouts and heights, and only phones get
 * edge margins.
 */
package com.syrotro.pdf.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.base.R;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;

import emo.commonkit.Units;

public class PDFPlayThumbnailAdapter extends RecyclerView.Adapter<PDFPlayThumbnailAdapter.PdfThumbViewHolder> {

    private Context context;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private int totalPageNum;
    /**
     * -1 means no page is selected until setCurrentSelect is called.
     */
    private int currentPage = -1;
    /**
     * Both radii stay -1, meaning no rounding, unless the constructor sees a phone.
     */
    private int bitmapRadius = -1;
    private int sBitmapRadius = -1;
    private int marginStartEnd = 0;
    private int marginStartEndMulti = 0;
    private int marginItem = 0;
    private ClickEvent delegate;

    public PDFPlayThumbnailAdapter(Context context, PdfiumCore pdfiumCore, PdfDocument document) {
        this.context = context;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = document;
        // Page count is read once here and used as the item count.
        this.totalPageNum = pdfiumCore.getPageCount(document);
        if (isPhone()) {
            this.bitmapRadius = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_radius);
            this.sBitmapRadius = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_radius_selected);
            this.marginStartEnd = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin);
            this.marginStartEndMulti = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin_multi);
            this.marginItem = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_item_margin);
        }
    }

    private boolean isInMultiWindow() {
        // Requires the context to be an Activity; below API 24 it is always false.
        return Build.VERSION.SDK_INT >= 24 && ((Activity) context).isInMultiWindowMode();
    }

    private boolean isPhone() {
        // The device type is read on every call, so each bind and create checks it afresh.
        return 2 == (DeviceInfo.getCurrentDeviceType());
    }

    @Override
    public int getItemCount() {
        return totalPageNum;
    }

    @Override
    public void onBindViewHolder(@NonNull PdfThumbViewHolder holder, int pg) {
        int pageNum = pg;
        Size size = pdfiumCore.getPageSize(pdfDocument, pageNum);
        // Width over height: a 600x800 page gives 0.75, so an item 200 px high is 150 px wide
        // after truncation.
        final float ratio = size.getWidth() / (float) size.getHeight();
        int itemHeight = 0;
        if (!isPhone()) {
            itemHeight = context.getResources()
                    .getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_pdf_play_pad_outline_item_height) - Units.dpToPx(context, 1.0F);
        } else {
            itemHeight = context.getResources().getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_pg_play_outline_item_height);
        }
        final int itemWidth = (int) (itemHeight * ratio);

        if (isPhone()) {
            // Two threads and LIFO apply only if this call creates the shared loader; an existing
            // loader keeps its own settings. The selected page gets sBitmapRadius.
            ImageLoader.getInstance(pdfiumCore, pdfDocument, 2, ImageLoader.Type.LIFO)
                    .loadImage(pageNum, holder.imageView, itemWidth, itemHeight,
                            pageNum == currentPage ? sBitmapRadius : bitmapRadius);
        } else {
            ImageLoader.getInstance(pdfiumCore, pdfDocument, 2, ImageLoader.Type.LIFO)
                    .loadImage(pageNum, holder.imageView, itemWidth, itemHeight);
        }

        String cn = String.valueOf(pg + 1);
        holder.textView.setText(cn);
        holder.imageView.setSelected(pageNum == currentPage);
        if (isPhone()) {
            holder.textView.setSelected(pageNum == currentPage);
        }
        // The listener captures the page index at bind time; rebinding the holder replaces it.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != delegate) {
                    delegate.onItemClick(pageNum);
                }
            }
        });
        // The image view is sized to the same width and height requested from the loader, so the
        // thumbnail fills it exactly.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.imageView.setLayoutParams(params);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        if (isPhone()) {
            int margin = isInMultiWindow() ? marginStartEndMulti : marginStartEnd;
            // On phones the first item gets the edge margin on the left, the last on the right,
            // and the rest only the item margin on the left; a single-page document takes the
            // first branch, so it gets no right edge margin.
            if (pg == 0) {
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = 0;
            } else if (pg == (getItemCount() - 1)) {
                layoutParams.leftMargin = marginItem;
                layoutParams.rightMargin = margin;
            } else {
                layoutParams.leftMargin = marginItem;
                layoutParams.rightMargin = 0;
            }
        }
    }

    @NonNull
    @Override
    public PdfThumbViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (!isPhone()) {
            return new PdfThumbViewHolder(LayoutInflater.from(context)
                    .inflate(com.syrotro.vivo.pdf.R.layout.yozo_ui_pdf_pad_play_thumb_item, viewGroup, false));
        } else {
            return new PdfThumbViewHolder(LayoutInflater.from(context)
                    .inflate(com.syrotro.vivo.pdf.R.layout.yozo_ui_pdf_play_thumb_item, viewGroup, false));
        }
    }

    class PdfThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private AppCompatTextView textView;

        PdfThumbViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pdf_play_thumb_item_iv);
            textView = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pdf_play_thumb_item_tv);
        }
    }

    public void setClickEvent(ClickEvent delegate) {
        this.delegate = delegate;
    }

    /**
     * notifyDataSetChanged rebinds every item, so the old and new selected pages update their
     * selection state and radius; thumbnails cached by page index are reused rather than rendered
     * again.
     */
    public void setCurrentSelect(int index) {
        this.currentPage = index;
        notifyDataSetChanged();
    }

    public interface ClickEvent {
        void onItemClick(int position);
    }
}
