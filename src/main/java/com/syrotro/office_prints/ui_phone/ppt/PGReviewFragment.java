/*
 * Shows a full-screen preview of the pages or text lines held in data, choosing the list adapter
 * from type. PG and WP use a MyPreviewAdapter on the page recycler, and only WP gets direction.
 * Every other type, TXT included, shows the text recycler with a PrintPreviewAdapter instead.
 * Tapping the top bar closes the dialog.
 */
package com.syrotro.office_prints.ui_phone.ppt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.g;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.adapter.PrintPreviewAdapter;
import com.syrotro.office_prints.databinding.ActivityPgReviewBinding;
import com.syrotro.utils.ActivityStatusBarUtil;

import emo.main.thumbnail.ImageLoader;
import emo.main.thumbnail.MyPreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PGReviewFragment extends BaseFullScreenDialog {

    public static final int WP = 1;
    public static final int PG = 2;
    public static final int TXT = 3;
    ActivityPgReviewBinding binding;

    /**
     * Items to show. Each constructor replaces this empty list with the caller's list, which the
     * adapters then receive as is.
     */
    List <String> data = new ArrayList <>();
    private MyPreviewAdapter adapter;
    /**
     * Read only by the WP adapter; the two-argument constructor leaves it at 1.
     */
    private int direction = 1;
    private int type;

    public PGReviewFragment(List < String > data, int type) {
        this.data = data;
        this.type = type;
    }

    public PGReviewFragment(List < String > data, int type, int direction) {
        this.data = data;
        this.type = type;
        this.direction = direction;
    }

    private void onCloseClicked(View view) {
        dismiss();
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

    @Override
    protected void initView() {
        // Clears the image loader's cache before an adapter is built, so items are loaded for this
        // preview.
        ImageLoader.getInstance(2, ImageLoader.Type.LIFO).clearCache();
        if (type == PGReviewFragment.PG) {
            adapter = new MyPreviewAdapter(getContext(), data, R.layout.print_item_pg_preview);
            binding.pgReviewRecyclerview.setAdapter(adapter);
        } else if (type == PGReviewFragment.WP) {
            adapter = new MyPreviewAdapter(getContext(), data, R.layout.print_item_wp_preview, direction);
            binding.pgReviewRecyclerview.setAdapter(adapter);
        } else {
            // This local adapter shadows the field, so the field stays null for text previews. A
            // layout manager is set here only for the text list.
            BaseQuickAdapter <String, BaseViewHolder> adapter = new PrintPreviewAdapter(R.layout.print_item_txt_preview);
            binding.txtPreviewRecyclerview.setVisibility(View.VISIBLE);
            binding.pgReviewRecyclerview.setVisibility(View.GONE);
            binding.txtPreviewRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.txtPreviewRecyclerview.setAdapter(adapter);
            adapter.setNewData(data);
        }
        // The whole top bar works as the close button.
        binding.llMainTopTab.setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // binding stays null until this runs; initImmersionBar and initView both read it.
        binding = (ActivityPgReviewBinding) DataBindingUtil.inflate(inflater, R.layout.activity_pg_review, container, false);
        ActivityStatusBarUtil.setupStatusBarStyle2(getActivity(), R.id.ll_main_top_tab);
        return binding.getRoot();
    }
}
