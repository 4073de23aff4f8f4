/*
 * Supplies a RecyclerView with one thumbnail cell per page of a PDF opened through PdfiumCore,
 * sized by the desk preview width dimension. Each bind measures the page, works out a bitmap
 * height that keeps the page's aspect ratio, asks the PreviewUtils singleton to render that page
 * into the cell's image, and labels the cell with a one-based page number. A stored current page
 * index decides which cell gets highlighted styling, and setNowPage changes it and rebinds
 * everything. Taps on a thumbnail go to the GridEvent delegate set with setGridEvent. Detaching a
 * cell cancels its pending render, using the image's tag as the key.
 */
package com.syrotro.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.vivo.pdf.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private String pdfName;
    private int totalPageNum;
    private Context context;
    private GridEvent delegate;
    /**
     * Index of the highlighted page. Positions start at 0, so -1 matches no cell and nothing is
     * highlighted until setNowPage is called.
     */
    private int currentPage = -1;

    public GridAdapter(Context context, PdfiumCore pdfiumCore, PdfDocument pdfDocument, String pdfName) {
        this.context = context;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.pdfName = pdfName;
        // The page count is read only once, here, so getItemCount returns this fixed value for the
        // life of the adapter.
        totalPageNum = pdfiumCore.getPageCount(pdfDocument);
    }

    private void dispatchGridItemClick(int position, View v) {
        // A click that arrives before setGridEvent is called, or after null was passed to it, is
        // ignored.
        if (delegate != null) {
            delegate.onGridItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return totalPageNum;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        SizeF pdfSize = pdfiumCore.getPagePointSize(pdfDocument, position);
        // Example: a 612 by 792 point page gives w_h of about 0.773. With a 200 pixel width
        // dimension, height becomes (int)(200 / 0.773) = 258, because the cast truncates instead
        // of rounding.
        float w_h = pdfSize.getWidth() / pdfSize.getHeight();
        int width = context.getResources().getDimensionPixelSize(R.dimen.yozo_pdf_preview_bitmap_width_desk);
        int height = (int) (width / w_h);
        PreviewUtils.getInstance().loadBitmapFromPdf(context,
                holder.ivPage,
                pdfiumCore, pdfDocument,
                pdfName,
                position,
                width,
                height);
        String posStr = String.valueOf(position + 1);
        holder.tvPageNum.setText(posStr);
        // Recycled holders keep the styling of the page they showed before, so both branches set
        // the background view's visibility and the label colour.
        if (currentPage == position) {
            holder.ivPageBg.setVisibility(View.VISIBLE);
            holder.tvPageNum.setBackgroundColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color));
        } else {
            holder.ivPageBg.setVisibility(View.INVISIBLE);
            holder.tvPageNum.setBackgroundColor(context.getResources().getColor(R.color.yozo_ui_pdf_thumb_page_number_background_color));
        }
        // The lambda captures the position at bind time and reports that zero-based index, not the
        // one-based number shown in the label.
        holder.ivPage.setOnClickListener(v -> {
            dispatchGridItemClick(position, v);
        });
        // The image view gets the same width and height that were requested for the bitmap, so the
        // cell follows the page's proportions.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) holder.ivPage.getLayoutParams());
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public @NonNull GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GridViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Any exception from reading the tag or from cancelling is printed and swallowed, so
        // detaching a cell never throws.
        try {
            if (null != holder.ivPage) {
                PreviewUtils.getInstance().cancelLoadBitmapFromPdf(holder.ivPage.getTag().toString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPage;
        private View ivPageBg;
        private TextView tvPageNum;

        GridViewHolder(View view) {
            super(view);
            ivPageBg = view.findViewById(R.id.iv_page_bg);
            ivPage = (ImageView) view.findViewById(R.id.iv_page);
            tvPageNum = (TextView) view.findViewById(R.id.tv_pagenum);
        }
    }

    public void setGridEvent(GridEvent e) {
        delegate = e;
    }

    // 设置当前页码，修改高亮
    public void setNowPage(int page){
        // Rebinding every cell restyles both the previously highlighted cell and the new one, and
        // it also asks again for each bound thumbnail's render.
        currentPage = page;
        notifyDataSetChanged();
    }

    public interface GridEvent {
        void onGridItemClick(int page);
    }
}
