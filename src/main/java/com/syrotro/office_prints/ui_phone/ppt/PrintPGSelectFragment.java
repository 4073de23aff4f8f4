/*
 * Shows every slide in a two-column grid and lets the user tick the slides to print. It sends the
 * ticks back as one comma-joined string of zero-based indices, with mode 2. The selection list
 * belongs to the caller and is changed in place, so the caller sees each tick even if the dialog
 * is cancelled. initView fills data with one string per slide and, when the caller's list is
 * empty, ticks every slide. Item taps, the select-all button and ensure all edit that same list
 * and push it to PrintPGSelectAdapter.
 */
package com.syrotro.office_prints.ui_phone.ppt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.g;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.adapter.PrintPGSelectAdapter;
import com.syrotro.office_prints.databinding.FragmentPrintPgSelectBinding;
import com.syrotro.utils.ActivityStatusBarUtil;

import emo.main.MainApp;
import emo.main.thumbnail.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrintPGSelectFragment extends BaseFullScreenDialog {

    FragmentPrintPgSelectBinding binding;
    private Callback callback;

    private PrintPGSelectAdapter mAdapter;

    // 存储全部页码的集合，用于adapter
    private List < String > data = new ArrayList < > ();
    // 存储选中页码的集合

    private List < String > selectedList;

    public PrintPGSelectFragment(List < String > strings, Callback callback) {
        this.selectedList = strings;
        this.callback = callback;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g  with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    public class Click {


        public void Cancel() {
            dismiss();
        }

        public void Select() {
            // Equal sizes mean every slide is ticked, because taps never add a duplicate. The
            // label then offers the opposite action.
            if (data.size() == selectedList.size()) {
                binding.select.setText(getString(R.string.yozo_ui_select_all));
                selectedList.clear();
            } else {
                selectedList.clear();
                binding.select.setText(getString(R.string.yozo_ui_select_all_cancle));
                selectedList.addAll(data);
            }

            mAdapter.setSelectedLists(selectedList);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * An empty selection closes without calling back, so the caller keeps its earlier range.
         * Indices are sent in tick order, not sorted: ticking 2 and then 0 sends "2,0".
         * deleteCharAt drops the trailing comma, which the empty check guarantees is there.
         */
        public void ensure() {
            StringBuffer pages = new StringBuffer();
            if (selectedList.size() == 0) {

                dismiss();
                return;
            }
            for (String s: selectedList) {

                pages.append(s + ",");
            }
            pages.deleteCharAt(pages.length() - 1);
            callback.onCall(2, pages.toString());

            dismiss();
        }
    }


    @Override
    protected void initView() {
        binding.setClick(new Click());

        // Turns on MainApp's single-image export and calls selectAllLongPic, then clears the image
        // cache before the grid loads thumbnails.
        MainApp.getInstance()
            .setExportSingleImg(true);
        MainApp.getInstance()
            .selectAllLongPic();
        ImageLoader.getInstance()
            .clearCache();

        // The flag chooses between ticking all and keeping the caller's ticks. With an empty list,
        // the first pass ticks slide 0 and sets the flag, so every later slide is ticked too; 3
        // slides give "0", "1", "2". With a non-empty list, every pass hits continue and the
        // caller's ticks stay.
        boolean hasPreselected = false;
        for (int i = 0; i < MainApp.getInstance()
            .getSlideCount(); i++) {
            data.add(i + "");
            if (!hasPreselected && selectedList.size() != 0) {
                continue;
            }
            selectedList.add(i + "");
            hasPreselected = true;
        }
        mAdapter = new PrintPGSelectAdapter(R.layout.ui_thumbnail_grid_item);
        binding.uiPhoneRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        binding.uiPhoneRecyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the select stroke toggles a tick. position also serves as the slide index,
                // because data holds "0" up to count-1 in order.
                if (view.getId() == R.id.ui_item_select_stroke) {

                    if (selectedList.contains(position + "")) {

                        selectedList.remove(position + "");
                    } else {

                        selectedList.add(position + "");
                    }
                    mAdapter.setSelectedLists(selectedList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mAdapter.setSelectedLists(selectedList);
        mAdapter.setNewData(data);

    }

    @Override
    protected void loadData() {
        // Sets the button label from the starting selection: when all slides are ticked it offers
        // to cancel, otherwise it offers select all.
        if (data.size() == selectedList.size()) {
            binding.select.setText(getString(R.string.yozo_ui_select_all_cancle));
        } else {
            binding.select.setText(getString(R.string.yozo_ui_select_all));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = (FragmentPrintPgSelectBinding) DataBindingUtil.inflate(inflater,
            R.layout.fragment_print_pg_select,
            container,
            false);
        View view = binding.getRoot();

        ActivityStatusBarUtil.setupStatusBarStyle2(getActivity(), R.id.ll_main_top_tab);


        return view;
    }
}
