/*
 * A generic RecyclerView adapter that lays out header views, then the data list, then footer
 * views, and leaves the binding of data rows to subclasses through bindData. Headers get view
 * types 1, 2, … and footers get -1, -2, …, so onCreateViewHolder can return the stored view for
 * those types. Data rows use type 0 and are inflated from layoutResId. The insert and remove
 * methods convert between data indexes and adapter positions by adding or subtracting the header
 * count before notifying. On grid and staggered-grid layout managers, headers and footers span the
 * full width.
 */
package com.syrotro.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;

    protected List<T> list;
    protected int layoutResId;

    protected final int COMMENT_VIEW_TYPE = 0;
    protected final int REVISION_VIEW_TYPE = 1;
    protected final int NEW_COMMENT_VIEW_TYPE = 2;


    /**
     * Keyed by view type: headers under 1 to n and footers under -1 to -n. Each stays null until
     * its first add.
     */
    protected SparseArray<View> headerViews;
    protected SparseArray<View> footerViews;

    public BaseAdapter(Context context, List<T> datas, @LayoutRes int layoutResId) {
        this.context = context;
        // A null list becomes an empty ArrayList. A non-null list is stored by reference, so the
        // add and remove methods change the caller's list.
        this.list = (datas == null ? new ArrayList<>() : datas);
        this.layoutResId = layoutResId;
    }

    public void refreshData(List<T> datas) {
        this.list = (datas == null ? new ArrayList<>() : datas);
        notifyDataSetChanged();
    }

    /**
     * Null data is ignored. A location of -1, or any index at or past the end, appends. Otherwise
     * the data is inserted before that index, so location must be -1 or non-negative.
     */
    public void appendData(int location, T data) {
        if (data == null) {
            return;
        }
        if (location != -1) {
            if (list.size() > location) {
                list.add(location, data);
                // The notified position is the data index plus the header count. For
                // example, 2 headers with an insert at 3 notify position 5.
                notifyItemInserted(location + (headerViews == null ? 0 : headerViews.size()));
            } else {
                int pos = list.size();
                list.add(data);
                notifyItemInserted(pos + (headerViews == null ? 0 : headerViews.size()));
            }
        } else {
            int pos = list.size();
            list.add(data);
            notifyItemInserted(pos + (headerViews == null ? 0 : headerViews.size()));
        }
    }

    /**
     * 添加数据项，在列表最后追加
     */
    public void appendDataList(List<T> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // The range starts at the old end plus the headers. For example, with 1 header and 4
        // items, appending 3 notifies 3 items from position 5.
        int pos = list.size();
        list.addAll(datas);
        notifyItemRangeInserted(pos + (headerViews == null ? 0 : headerViews.size()), datas.size());
    }

    /**
     * 添加数据项，在列表头部追加
     */
    public void appendDataListForHead(List<T> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        list.addAll(0, datas);
        // The range starts after the headers and counts only the inserted items.
        notifyItemRangeInserted(headerViews == null ? 0 : headerViews.size(), datas.size());
    }

    /**
     * Out-of-range positions and null data are ignored. No change is notified, so the row keeps
     * its old content until it is next bound.
     */
    public void replaceData(int pos, T data) {
        if (data == null) {
            return;
        }

        if (pos != -1 && pos < list.size()) {
            list.set(pos, data);
        }
    }

    public void remove(int location) {
        // The argument is an adapter position. The header count is subtracted to get the data
        // index, and the adapter position is what gets notified.
        location = location - (headerViews == null ? 0 : headerViews.size());
        // For example, with 2 headers, position 3 removes data index 1 and notifies position 3. A
        // header position gives a negative index, and List.remove throws.
        list.remove(location);
        notifyItemRemoved(location + (headerViews == null ? 0 : headerViews.size()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }

        if (isFooter(position)) {
            return;
        }

        // For example, with 2 headers, position 2 binds list item 0.
        int realPos = position - (headerViews == null ? 0 : headerViews.size());
        bindData(holder, list.get(realPos), realPos);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position at attach time. Only header and footer rows under a
        // StaggeredGridLayoutManager are changed, by being given the full span.
        int position = holder.getLayoutPosition();
        if (isHeader(position) || isFooter(position)) {
            ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Wraps the existing lookup so headers and footers take the whole span count, while
            // data rows keep the span sizes the previous lookup gave, or 1 if there was none.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 never matches a header or footer key, so data rows fall through to inflating
        // layoutResId. Each stored header or footer view is itself the holder's item view.
        if (headerViews != null) {
            View headerView = headerViews.get(viewType);
            if (headerView != null) {
                return new BaseViewHolder(context, headerView);
            }
        }

        if (footerViews != null) {
            View footerView = footerViews.get(viewType);
            if (footerView != null) {
                return new BaseViewHolder(context, footerView);
            }
        }

        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new BaseViewHolder(context, view);
    }

    @Override
    public int getItemCount() {
        int headerCount = headerViews == null ?  0 : headerViews.size();
        int footerCount = footerViews == null ?  0 : footerViews.size();
        int dataSize = list == null ? 0 : list.size();
        return headerCount + footerCount + dataSize;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void bindData(BaseViewHolder holder, T data, int pos);

    /**
     * Both methods take a data index, not an adapter position. When headers exist, the caller must
     * subtract the header count first.
     */
    public T getItemDataForListByPosition(int position) {
        return list.get(position);
    }

    public T getItem(int pos) {
        return list.get(pos);
    }

    public List<T> getList() {
        return list;
    }

    /**
     * The n-th header added gets key n, which is also the view type of the n-th header position.
     * Nothing is notified here.
     */
    public void addHeader(View view) {
        if (headerViews == null) {
            headerViews = new SparseArray<>();
        }
        headerViews.put(headerViews.size() + 1, view);
    }

    public void addFooter(View view) {
        if (footerViews == null) {
            footerViews = new SparseArray<>();
        }
        // Keys -1, -2, … match getItemViewType's numbering from the first footer onward. Nothing
        // is notified here either.
        footerViews.put(-(footerViews.size() + 1), view);
    }

    public boolean isHeader(int position) {
        if (headerViews == null) {
            return false;
        }
        // Headers take positions 0 to size-1.
        return position < headerViews.size();
    }

    public boolean isFooter(int position) {
        if (footerViews == null) {
            return false;
        }
        // Footers start right after the last data row. For example, with 1 header and 3 items,
        // position 4 is the first footer.
        return position >= list.size() + (headerViews == null ? 0 : headerViews.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // For example, a header at position 0 gets type 1, the key of the first header. With 2
            // headers and 5 items, position 8 gets -(8 - 7 + 1) = -2, the second footer.
            return position + 1;
        }
        int startPosFooter = (headerViews == null ? 0 : headerViews.size()) + list.size();
        if (isFooter(position)) {
            return -(position - startPosFooter + 1);
        }
        return 0;
    }
}
