/*
 * Shows the pre-rendered spreadsheet pages chosen by the caller in a vertical RecyclerView. The
 * constructor stores the page list and the PrintEntity. initView passes the entity's print type,
 * header and footer types, current-sheet page count and total page count to the adapter, then
 * gives it the list. Tapping the top bar dismisses the dialog.
 */
package com.syrotro.office_prints.ui_phone.excel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.adapter.PrintSSPreviewAdapter;
import com.syrotro.office_prints.databinding.PrintFragmentSsPreviewBinding;
import com.syrotro.office_prints.entity.PrintEntity;
import com.syrotro.office_prints.entity.SSBitmapEntity;

import emo.main.thumbnail.ImageLoader;

import java.util.List;

public class PrintSSPreviewFragment extends BaseFullScreenDialog {

    private List<SSBitmapEntity> lists;
    private String pasword;
    PrintFragmentSsPreviewBinding binding;
    private PrintSSPreviewAdapter adapter;
    private PrintEntity entity;

    public PrintSSPreviewFragment(List<SSBitmapEntity> pages, String pasword, PrintEntity printEntity) {
        this.pasword = pasword;
        lists = pages;
        entity = printEntity;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the shared ImageLoader cache each time the view is created, before the adapter
        // receives this list.
        ImageLoader.getInstance().clearCache();
        binding = DataBindingUtil.inflate(inflater, R.layout.print_fragment_ss_preview, container, false);
        return binding.getRoot();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).i0(binding.llMainTopTab).g0(true).L(true).D();
    }

    @Override
    protected void initView() {

        // The whole top bar acts as the close control.
        binding.llMainTopTab.setOnClickListener(this::onCloseClicked);
        binding.printSsPreviewRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PrintSSPreviewAdapter(R.layout.item_print_ss_preview);
        // The adapter gets the print settings before setNewData hands it the pages.
        adapter.setType(entity.getType(), entity.getHeaderType(), entity.getFooterType(), entity.getCurrentSheetNum(), entity.getTotlePage());
        binding.printSsPreviewRv.setAdapter(adapter);
        adapter.setNewData(lists);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }


    @Override
    protected void loadData() {

    }


}
