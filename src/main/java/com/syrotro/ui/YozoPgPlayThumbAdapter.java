/*
 * A RecyclerView adapter that shows one thumbnail per slide from a BrowserKit. Each thumbnail is
 * sized from the slide's aspect ratio, labelled with its 1-based number, and marked when the slide
 * is hidden. The Context picks the mode: a PGPlayActivity selects phone layouts, corner radii and
 * margins read from dimensions, and any other context selects pad layouts and fixed dp margins.
 * Bitmaps come from PgThumbUtlis, and a row's pending load is cancelled through its image view's
 * tag when the row detaches. setCurrentSelect stores the selected page and rebinds all rows, and
 * taps on a thumbnail pass the page index to the ClickEvent delegate.
 */
package com.syrotro.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;

import com.sysafen.browser.BrowserKit;
import com.syrotro.office.base.R;
import com.syrotro.ui.widget.LineTextView;
import com.syrotro.utils.PgThumbUtlis;

import emo.commonkit.Units;
import emo.main.MainTool;
import emo.main.Utils;
import emo.pg.animatic.PGPlayActivity;
import emo.pg.animatic.PGPlayPadActivity;

import org.jetbrains.annotations.NotNull;

/**
 * PPT播放页面缩略图适配器
 */

public class YozoPgPlayThumbAdapter extends RecyclerView.Adapter<YozoPgPlayThumbAdapter.PlayThumbViewHolder> {

    private final Context context;
    private final BrowserKit browserKit;
    /**
     * Set only in the constructor from getPageSum, so later changes to the page count do not
     * change the number of rows.
     */
    private int itemCount;
    private ClickEvent delegate;
    /**
     * Compared with each bound page to set the selected state and, on phone, the selected corner
     * radius.
     */
    private int currentPage = -1;//默认不选中


    /**
     * Corner radii for the thumbnail loader on phone, for normal and selected pages. They stay -1
     * in pad mode.
     */
    private int bitmapRadius = -1;
    private int sBitmapRadius = -1;

    /**
     * These pixel margins are read once in the constructor and only on phone, so they stay 0 in
     * pad mode.
     */
    private int marginStartEnd = 0;//头尾边距
    private int marginStartEndMulti = 0;//分屏
    private int marginItem = 0;//item间距

    public YozoPgPlayThumbAdapter(Context context, BrowserKit browserKit) {
        this.context = context;
        this.browserKit = browserKit;
        this.itemCount = browserKit.getPageSum();
        if (isPhone()) {
            bitmapRadius = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_radius);
            sBitmapRadius = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_radius_selected);
            if (DeviceInfo2.isFolded(context)) {
                marginStartEnd = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin_nexpad);
            } else {
                marginStartEnd = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin);
            }
            marginItem = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_item_margin_nexpad);
            marginStartEndMulti = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin_multi);
        }
    }

    /**
     * On API 24 and above the context must be a PGPlayActivity or a PGPlayPadActivity, or the cast
     * throws ClassCastException. Below API 24 multi-window is reported as off.
     */
    private boolean isInMultiWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isPhone()) {
                PGPlayActivity activity = (PGPlayActivity) context;
                return activity.isInMultiWindowMode();
            } else {
                PGPlayPadActivity activity = (PGPlayPadActivity) context;
                return activity.isInMultiWindowMode();
            }
        }
        return false;
    }

    private boolean isPhone() {
        return context instanceof PGPlayActivity;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull PlayThumbViewHolder holder, final int pageNum) {
        // This is the slide's width-to-height ratio. Height comes from a dimension and width
        // follows it. For example, a height of 90 px with ratio 1.78 gives width (int) 160.2 =
        // 160.
        float ration = browserKit.getPgSlideRation();

        int height;
        if (!isPhone()) {
            // Pad height is the dimension minus 1 dp converted to pixels.
            height = (context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_play_pad_outline_item_height)) - Units.dpToPx(context, 1.0F);
        } else {
            height = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_play_outline_item_height);
        }
        int width = (int) (height * ration);
        Utils.setNightModeView(MainTool.getContext(), holder.imageView, 0);
        if (isPhone()) {
            // On phone the selected page gets the selected-corner radius and other pages get the
            // normal one. Pad passes -1 instead.
            PgThumbUtlis.getInstance().loadBitmapFromPg(context, holder.imageView, browserKit, pageNum, width, height, pageNum == currentPage ? sBitmapRadius : bitmapRadius);
        } else {
            PgThumbUtlis.getInstance().loadBitmapFromPg(context, holder.imageView, browserKit, pageNum, width, height, -1);
        }

        String text = String.valueOf(pageNum + 1);
        holder.textView.setText(text);
        holder.imageView.setSelected(pageNum == currentPage);
        if (isPhone()) {
            holder.textView.setSelected(pageNum == currentPage);
        }

        // The LineTextView draws its line when the slide is hidden.
        holder.textView.setNeedPaintLine(browserKit.getPgSlideIsHide(pageNum));

        // The tapped index is the page captured at bind time. Nothing happens while no delegate is
        // set.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onItemClick(pageNum);
                }
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.width = width;
        params.height = height;

        // Pad mode puts 8 dp on each side and widens the outer edge of the first and last items to
        // 32 dp. Because of the else-if, a single page gets only the left 32 dp.
        RecyclerView.LayoutParams linLayoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (!isPhone()) {
            linLayoutParams.leftMargin = Units.dpToPx(context, 8.0F);
            linLayoutParams.rightMargin = Units.dpToPx(context, 8.0F);
            if (pageNum == 0) {
                linLayoutParams.leftMargin = Units.dpToPx(context, 32.0F);
            } else if (pageNum == itemCount - 1) {
                linLayoutParams.rightMargin = Units.dpToPx(context, 32.0F);
            }
        } else {
            // The phone outer margin is marginStartEndMulti in multi-window mode, the start-end
            // dimension when not folded, and 0 when folded. Inner items get marginItem on the left
            // only. A single page gets only the left outer margin and a right margin of 0.
            int marginStart = 0;
            if (isInMultiWindow()) {
                marginStart = marginStartEndMulti;
            } else {
                if (!DeviceInfo2.isFolded(context)) {
                    marginStart = (int) context.getResources().getDimension(R.dimen.yozo_ui_pg_play_outline_start_end_margin);
                } else {
                    marginStart = 0;
                }
            }

            if (pageNum == 0) {
                linLayoutParams.leftMargin = marginStart;
                linLayoutParams.rightMargin = 0;
            } else if (pageNum == itemCount - 1) {
                linLayoutParams.leftMargin = marginItem;
                linLayoutParams.rightMargin = marginStart;
            } else {
                linLayoutParams.leftMargin = marginItem;
                linLayoutParams.rightMargin = 0;
            }
        }

        // The row width is set to the thumbnail width computed above.
        linLayoutParams.width = width;
        holder.itemView.setLayoutParams(linLayoutParams);

        holder.imageView.setLayoutParams(params);
    }

    @NonNull
    @Override
    public PlayThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Pad and phone inflate different row layouts. Both must contain the image and text ids
        // that PlayThumbViewHolder looks up.
        if (!isPhone()) {
            return new PlayThumbViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_pg_play_pad_thumb_item, parent, false));
        }
        return new PlayThumbViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_pg_play_thumb_item, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(@NotNull PlayThumbViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // If the image view has no tag, toString throws. That exception, like any other from the
        // cancel call, is caught and its stack trace printed.
        try {
            if (holder.imageView != null) {
                PgThumbUtlis.getInstance().cancelLoadBitmapFromPg(holder.imageView.getTag().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PlayThumbViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final LineTextView textView;

        PlayThumbViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.yozo_ui_pg_play_thumb_item_iv);
            textView = itemView.findViewById(R.id.yozo_ui_pg_play_thumb_item_tv);
        }
    }

    public void setClickEvent(ClickEvent event) {
        this.delegate = event;
    }

    /**
     * Rebinding every row updates both the previously selected row and the newly selected one.
     */
    public void setCurrentSelect(int position) {
        this.currentPage = position;
        notifyDataSetChanged();
    }

    public interface ClickEvent {
        void onItemClick(int position);
    }
}
