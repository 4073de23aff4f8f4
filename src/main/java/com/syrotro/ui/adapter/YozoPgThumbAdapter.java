/*
 * Lists one thumbnail per page of the document held by BrowserKit, numbered from 1. Each bind
 * sizes the image from a fixed or overridden width and the slide aspect ratio, then asks
 * PgThumbUtlis to load that page's bitmap; detaching a row cancels its pending load. The current
 * page is marked through the image's selected state, and taps go to a ClickEvent delegate together
 * with that current page.
 */
package com.syrotro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sysafen.browser.BrowserKit;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.PgThumbUtlis;

public class YozoPgThumbAdapter extends RecyclerView.Adapter<YozoPgThumbAdapter.ThumbViewHolder>{

    private Context context;
    private BrowserKit browserKit;
    /**
     * Index of the marked page; -1 marks none until setCurrentSelect is called.
     */
    private int currentPage = -1;
    private ClickEvent delegate;
    /** Thumbnail width set for the landscape split windows; 0 uses the dimension. */
    private int itemWidth;

    public YozoPgThumbAdapter(Context context, BrowserKit browserKit) {
        this.context = context;
        this.browserKit = browserKit;
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_dialog_pg_thumb_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {

        float pgSlideRation = browserKit.getPgSlideRation();
        int width = itemWidth > 0 ? itemWidth
                : context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
        // Height follows the slide ratio, so width 300 with ratio 1.5 gives 200; the int cast
        // drops any fraction.
        int height = (int) (width / pgSlideRation);

        // Loading is handed off with the computed size, so the bitmap matches the layout size set
        // below.
        PgThumbUtlis.getInstance().loadBitmapFromPg(context, holder.imageView, browserKit, position, width, height);

        holder.textView.setText(String.valueOf(position + 1));

        holder.imageView.setSelected(position == currentPage);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null){
                    // Sends both the tapped position and the marked page so the delegate can
                    // compare them; with no delegate a tap does nothing.
                    delegate.onItemClick(position,currentPage);
                }
            }
        });

        // The image's existing layout params are changed in place; the cast expects them to be
        // RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

    }

    /**
     * Thumbnails take this width in a window of a third of a landscape screen.
     *
     * @return the width
     */
    public int getItemWidth_LANDSCAPE_1_3(int width) {
        // Stores the width used by later binds and returns it unchanged; rows already shown keep
        // their size until rebound.
        itemWidth = width;
        return width;
    }

    /**
     * Thumbnails take this width in a window of half a landscape screen.
     *
     * @return the width
     */
    public int getItemWidth_LANDSCAPE_1_2(int width) {
        // Like the one-third variant, stores the width for later binds and returns it unchanged.
        itemWidth = width;
        return width;
    }

    @Override
    public int getItemCount() {
        // The row count is read from BrowserKit's page count on each call.
        return browserKit.getPageSum();
    }

    @Override
    public void onViewDetachedFromWindow(ThumbViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try {

            if (holder.imageView != null) {
                // Cancels the load keyed by the image view's tag; if no tag is set, toString
                // throws and the catch prints the trace instead.
                PgThumbUtlis.getInstance().cancelLoadBitmapFromPg(holder.imageView.getTag().toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ClickEvent{
        void onItemClick(int position, int currentPage);
    }

    public void setClickEvent(ClickEvent delegate){
        this.delegate = delegate;
    }

    /**
     * Redraws every row so both the old and the new current page update their marking.
     */
    public void setCurrentSelect(int position){
        currentPage = position;
        notifyDataSetChanged();
    }
    class ThumbViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private AppCompatTextView textView;

        ThumbViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_iv);
            textView = itemView.findViewById(R.id.yozo_ui_dialog_pg_thumb_item_tv);
        }
    }
}
