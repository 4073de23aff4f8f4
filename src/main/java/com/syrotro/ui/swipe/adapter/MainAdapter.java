/*
 * Shows a list of names as one padded TextView row each in a RecyclerView.
 * notifyDataSetChanged(List) replaces the adapter's own copy of the names and refreshes every row;
 * binding reads from that copy by position.
 */
package com.syrotro.ui.swipe.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of names (the bookmark list), one text row each.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    private final Context context;
    /**
     * addAll copies the elements into this list, so the rows shown come only from what the last
     * notifyDataSetChanged(List) call passed.
     */
    private final List<String> names = new ArrayList<>();

    public MainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these names; null shows none.
     */
    public void notifyDataSetChanged(List<String> data) {
        names.clear();
        if (data != null) {
            names.addAll(data);
        }
        // Refreshes every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 16 dp turned into pixels for this display; at density 2.0 that gives 32 px of padding on
        // each side.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // RecyclerView.LayoutParams make each row fill the list's width and take its own text's
        // height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position is always below getItemCount(), which is the size of this same list.
        holder.name.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
