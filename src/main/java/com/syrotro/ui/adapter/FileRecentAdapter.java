/*
 * Shows a list of recent files in a RecyclerView, each row with modified time, size, name
 * (highlighted when a search keyword is set), a type icon and a check icon. A long press enters
 * edit mode, where taps toggle each model's selected flag; outside edit mode a tap hands the model
 * to the host. The host hears of these through Callback codes 1, 2 and 3. Selection is stored on
 * the models themselves, while the flags isEdit, changeType and isScroll, read during binding,
 * decide whether the check icon is hidden, shown at once or grown with an animation.
 */
package com.syrotro.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.appres.R;
import com.syrotro.io.model.FileModel;
import com.syrotro.utils.FileComparator;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.KeywordUtil;
import com.syrotro.utils.MathUtils;
import com.syrotro.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileRecentAdapter extends RecyclerView.Adapter<FileRecentAdapter.MyViewHolder> {
    /**
     * Backing list, also returned by getList; the constructor keeps the caller's instance as
     * given, and setData clears and refills this same instance rather than replacing it.
     */
    private List<FileModel> mList;
    private Context mContext;
    /**
     * True while in edit mode; set by enterEditMode and cleared by cancelSelectedMode.
     */
    private boolean isEdit;
    private String keyWord;
    /**
     * While true, check icons in edit mode appear without animation; set by changeType and
     * setSelectList, cleared by setChange.
     */
    private boolean changeType;
    /**
     * Set by the host through setScroll; while true, binding in edit mode also skips the icon
     * animation.
     */
    private boolean isScroll;
    private List<FileModel> selectList;
    protected Callback callback;

    /**
     * The adapter calls this with 1 and an empty string on the long press that enters edit mode,
     * with 2 and the model when a tap in edit mode toggles it, and with 3 and the model on a tap
     * outside edit mode.
     */
    public interface Callback {
        /**
         * 回调
         *
         * @param i i
         * @param t t
         */
        void onCall(int i, Object t);
    }

    /**
     * set callback
     *
     * @param callback callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileRecentAdapter.MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.syrotro.office.home.ui.R.layout.yozo_yozo_ui_document_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Skips a position the list no longer holds, leaving the row as it was.
        if (mList == null || mList.size() <= position) {
            return;
        }
        // If time or size is not a numeric string, the parse throws. That exception is logged
        // here, and the row's text and check icon are reset from this item so the recycled row
        // does not keep another file's data.
        try {
            // Listeners are set again on every bind because the row may be recycled; once in edit
            // mode a long press returns false and does nothing.
            holder.mainLayout.setOnLongClickListener(v -> {

                if (isEdit) {
                    return false;
                }

                // The host is told before the mode switch and redraw, so callback must already be
                // set.
                callback.onCall(1, "");
                enterEditMode();
                return true;
            });
            holder.mainLayout.setOnClickListener(v -> itemClick(holder));
            // Time is held as a numeric string and shown to the minute.
            holder.timeTV.setText(TimeUtils.stampToDate(Long.parseLong(mList.get(position).getTime()), "yyyy-MM-dd HH:mm"));

            if (!TextUtils.isEmpty(keyWord)) {
                SpannableString spannableString = KeywordUtil.matcherSearchTitle(R.color.yozo_ui_text_blue, mList.get(position).getName(), keyWord);
                holder.contentTV.setText(spannableString);
            } else {
                holder.contentTV.setText(mList.get(position).getName());
            }

            // Size is also a numeric string, turned into display text by MathUtils.getFileSize.
            holder.sizeTV.setText(MathUtils.getFileSize(Long.parseLong(mList.get(position).getSize())));

            // The icon image follows the model's selected flag; whether it is visible depends on
            // the size set just below.
            holder.checkedIV.setImageResource(mList.get(holder.getAdapterPosition()).getSelected() ? com.syrotro.office.home.ui.R.drawable.ic_document_selected : com.syrotro.office.home.ui.R.drawable.ic_document_unselected);

            // In edit mode the icon is sized to 20dp, animated only when neither a data change nor
            // scrolling is under way; outside edit mode it collapses to zero size.
            if (isEdit) {
                if (changeType || isScroll) {
                    selectIconWithoutAnim(holder.checkedIV);
                } else {
                    selelctIconAnim(holder.checkedIV);
                }
            } else {
                cancelSelect(holder.checkedIV);
            }

            // Maps the type code from FileUtils.enableFileType to an icon; any code with no case
            // leaves whatever icon the recycled row already had.
            switch (FileUtils.enableFileType(mList.get(holder.getAdapterPosition()).getName())) {
                case 1:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_wp);
                    break;
                case 2:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_ss);
                    break;
                case 3:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_ppt);
                    break;
                case 5:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_pdf);
                    break;
                case 6:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_txt);
                    break;

                case -1:
                    holder.typeImgTV.setImageResource(com.syrotro.office.home.ui.R.drawable.ic_document_type_epub);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("FileRecentAdapter", "bind failed at " + position, ex);
            holder.timeTV.setText("");
            holder.sizeTV.setText("");
            holder.contentTV.setText(mList.get(position).getName());
            holder.checkedIV.setImageResource(mList.get(position).getSelected() ? com.syrotro.office.home.ui.R.drawable.ic_document_selected : com.syrotro.office.home.ui.R.drawable.ic_document_unselected);
        }

    }

    /**
     * In edit mode the host gets code 2 with the model before its selected flag is flipped, so it
     * sees the old state; every row is then redrawn. Outside edit mode it gets code 3, and a stale
     * position is swallowed by the IndexOutOfBoundsException catch.
     */
    private void itemClick(@NonNull MyViewHolder holder) {
        if (isEdit) {
            // getAdapterPosition gives -1 once the row has been removed, which the lower bound
            // check skips.
            int position = holder.getAdapterPosition();
            if (position >= 0 && position <= mList.size()) {
                if (mList != null) {
                    callback.onCall(2, mList.get(holder.getAdapterPosition()));
                    mList.get(holder.getAdapterPosition()).setSelected(
                            !mList.get(position).getSelected());
                }
            }
            notifyDataSetChanged();
        } else {
            try {
                callback.onCall(3, mList.get(holder.getAdapterPosition()));
            } catch (IndexOutOfBoundsException ignored) {

            }
        }
    }

    public FileRecentAdapter(@Nullable List<FileModel> list, Context context) {
        mList = list;
        mContext = context;
        selectList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout mainLayout;
        TextView timeTV, sizeTV, contentTV;
        ImageView checkedIV, typeImgTV;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(com.syrotro.office.home.ui.R.id.main_layout);
            timeTV = itemView.findViewById(com.syrotro.office.home.ui.R.id.document_time);
            sizeTV = itemView.findViewById(com.syrotro.office.home.ui.R.id.document_size);
            contentTV = itemView.findViewById(com.syrotro.office.home.ui.R.id.middle_text);
            checkedIV = itemView.findViewById(com.syrotro.office.home.ui.R.id.checkable_iv);
            typeImgTV = itemView.findViewById(com.syrotro.office.home.ui.R.id.document_type_img);
        }
    }

    public List<FileModel> getList() {
        return mList;
    }

    /**
     * Zero-size layout params hide the check icon while keeping the view in the row.
     */
    private void cancelSelect(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Shows the icon at its full 20dp square at once, with no transition.
     */
    private void selectIconWithoutAnim(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(MathUtils.dpToPx(mContext, 20), MathUtils.dpToPx(mContext, 20)));
    }

    /**
     * Returns early when the icon already has a measured width, so rows already showing it don't
     * replay the animation on each rebind; otherwise grows it from 0 to 20dp over 200ms, applying
     * square layout params on every frame.
     */
    private void selelctIconAnim(View selectIconView) {
        if (selectIconView.getMeasuredWidth() > 0) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, MathUtils.dpToPx(mContext, 20));
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            // The animated value comes back as an Object and is parsed from its string form.
            int value = Integer.parseInt(valueAnimator1.getAnimatedValue().toString());
            selectIconView.setLayoutParams(new RelativeLayout.LayoutParams(value, value));
        });
        valueAnimator.start();
    }

    /**
     * Toggles isRefresh on every model and clears changeType so the next edit-mode bind animates,
     * then redraws all rows.
     */
    public void setChange() {
        changeType = false;
        for (FileModel fileModel : mList) {
            if (fileModel.isRefresh()) {
                fileModel.setRefresh(false);
            } else {
                fileModel.setRefresh(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Going through setChange leaves changeType false, so visible rows animate their check icons
     * in.
     */
    public void enterEditMode() {
        isEdit = true;
        setChange();
    }

    /**
     * Collapses every check icon on redraw; the models' selected flags are left as they were.
     */
    public void cancelSelectedMode() {
        isEdit = false;
        setChange();
    }

    /**
     * 更改选中状态
     * @param isSelected
     */
    public void selectAll(boolean isSelected) {
        // Sets every model's selected flag to the same value, for example false to clear a
        // selection, then redraws.
        for (FileModel fileModel : mList) {
            fileModel.setSelected(isSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * 排序后替换数据
     * @param data
     */
    public void setData(List<FileModel> data) {
        // Sorts the caller's list in place with FileComparator(1) before copying it, so the passed
        // list's order changes too.
        Collections.sort(data, new FileComparator(1));
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Renames only the first model whose id matches; an unknown id changes nothing and triggers no
     * redraw.
     */
    public void rename(String newName, int itemId) {
        for (FileModel fileModel : mList) {
            if (itemId == fileModel.getId()) {
                fileModel.setName(newName);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Marks the refresh as a data change so edit-mode check icons appear without animation.
     */
    public void changeType(List<FileModel> data) {
        changeType = true;
        setData(data);
    }

    /**
     * The keyword takes effect only on the next bind; no redraw is started here.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * Stores the list and sets changeType, so following binds size icons without animation.
     */
    public void setSelectList(List<FileModel> selectList) {
        this.selectList = selectList;
        changeType = true;
    }

}
