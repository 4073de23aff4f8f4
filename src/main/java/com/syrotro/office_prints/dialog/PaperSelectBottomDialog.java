/*
 * Presents a bottom dialog that lists the given strings in a RecyclerView and highlights the entry
 * at the starting position. Tapping a row reports its index to listener and moves the highlight
 * there. The dialog stays open until cancel is pressed.
 */
package com.syrotro.office_prints.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syrotro.office_prints.BaseDialogFragment;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.adapter.PaperSelectAdapter;
import com.syrotro.office_prints.databinding.DialogPaperSelectBinding;

import java.util.List;

public class PaperSelectBottomDialog extends BaseDialogFragment {
    private List<String> lists;
    /**
     * Index of the row highlighted when the dialog first opens. It is passed to the adapter once
     * and not updated afterwards.
     */
    private int position = 0;
    private String title;
    DialogPaperSelectBinding binding;

    public PaperSelectBottomDialog(int position, String title, List<String> lists) {
        this.position = position;
        this.title = title;
        this.lists = lists;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_paper_select;
    }

    @Override
    protected void initLayout() {
        // Anchors the window to the bottom edge at full width, with the bottomDialog enter and
        // exit animation style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        binding.ivMainTitle.setText(title);
        PaperSelectAdapter adapter = new PaperSelectAdapter(R.layout.item_select_paper_size);
        binding.paperSizeRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.paperSizeRecyclerview.setAdapter(adapter);
        // The highlight index is set before the data, so the first draw of the list already marks
        // the starting row.
        adapter.setPosition(position);
        adapter.setNewData(lists);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // The caller is notified before the highlight moves, and the dialog is not
                // dismissed.
                listener.onclick(position);
                adapter.setPosition(position);
                // Redraws every row so the old highlight is cleared and the new one shown.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_paper_select, container, false);
        binding.setClick(new Click());
        return binding.getRoot();
    }

    public class Click {
        public void cancel() {
            dismiss();
        }
    }
}
