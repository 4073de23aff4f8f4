/*
 * Does the same page-thumbnail grid job for the phone layout, with a different item layout, the
 * phone width dimension and different highlight styling. Its PdfiumCore and PdfDocument are taken
 * from the f object passed to the constructor, and each page's SizeF comes from that object's n
 * method. On each bind it derives a height that keeps the page's proportions, hands the render to
 * the PreviewUtils singleton and labels the cell with a one-based number. setNowPage moves the
 * highlight and rebinds all cells. Clicks go to the registered GridEvent, and detached cells have
 * their pending render cancelled.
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

import com.github.barteksc.pdfviewer.f;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.vivo.pdf.R;

public class GridAdapterPhone extends RecyclerView.Adapter<GridAdapterPhone.GridViewHolder> {
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private String pdfName;
    private int totalPageNum;
    private Context context;
    private GridEvent delegate;
    private f pdfFile;
    /**
     * The value -1 never equals a bound position, so no thumbnail is highlighted until setNowPage
     * is called.
     */
    private int currentPage = -1;

    public GridAdapterPhone(Context context, f pdfFile, String pdfName) {
        this.context = context;
        this.pdfFile = pdfFile;
        this.pdfiumCore = pdfFile.q();
        this.pdfDocument = pdfFile.f();
        this.pdfName = pdfName;
        // Counted once from the document taken above, so the number of grid items stays fixed
        // after construction.
        totalPageNum = pdfiumCore.getPageCount(pdfDocument);
    }

    private void dispatchGridItemClick(int position, View v) {
        // Without a registered delegate, taps on a thumbnail have no effect.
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
        SizeF pdfSize = pdfFile.n(position);
        // Example: a page measuring 595 by 842 gives w_h of about 0.707. With a 150 pixel width
        // dimension, height becomes (int)(150 / 0.707) = 212, truncated.
        float w_h = pdfSize.getWidth() / pdfSize.getHeight();
        int width = context.getResources().getDimensionPixelSize(R.dimen.yozo_pdf_preview_bitmap_width);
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

        // The highlighted page gets the style colour on the image background and on the number
        // text. Every other page resets both to white, so recycled cells do not keep an old
        // highlight.
        if (currentPage == position) {
            holder.ivPage.setBackgroundColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color));
            holder.tvPageNum.setTextColor(context.getResources().getColor(R.color.yozo_ui_pdf_style_color));
        } else {
            holder.ivPage.setBackgroundColor(context.getResources().getColor(R.color.yozopdf_white));
            holder.tvPageNum.setTextColor(context.getResources().getColor(R.color.yozopdf_white));
        }
        // The listener is replaced on every bind and passes on the zero-based position captured
        // here.
        holder.ivPage.setOnClickListener(v -> {
            dispatchGridItemClick(position, v);
        });
        // Resizes the image view to the computed bitmap dimensions so that wide and tall pages get
        // matching cell shapes.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) holder.ivPage.getLayoutParams());
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public @NonNull GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_phone_item, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GridViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // The cancel key is the image view's tag. Any exception while reading it or cancelling is
        // printed and swallowed.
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
        private TextView tvPageNum;

        GridViewHolder(View view) {
            super(view);
            ivPage = (ImageView) view.findViewById(R.id.iv_page);
            tvPageNum = (TextView) view.findViewById(R.id.tv_pagenum);

        }
    }

    public void setGridEvent(GridEvent e) {
        delegate = e;
    }

    // 设置当前页码，修改高亮
    public void setNowPage(int page) {
        // notifyDataSetChanged rebinds every cell, which restyles both the old and new highlighted
        // pages and requests each bound thumbnail's render again.
        currentPage = page;
        notifyDataSetChanged();
    }

    public interface GridEvent {
        void onGridItemClick(int page);
    }
}
