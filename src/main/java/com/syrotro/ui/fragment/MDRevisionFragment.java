/*
 * Builds the revision tab of a more-options dialog from a typed array resource, shows its items in
 * a five-column grid, and handles taps on two of them. onCreateView inflates the binding,
 * onViewCreated fills the list and wires the adapter and click listener, and onStart may then
 * shift the item container's margin. A tap on the revision-mode item flips its checked look, while
 * a tap on the rename item changes nothing on screen; each reports a usage event and passes a
 * numeric code to the inherited callback. A static field keeps the newest instance until that
 * instance is destroyed.
 */
package com.syrotro.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syrotro.ui.device.DeviceInfo2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabRevisionBinding;
import com.syrotro.ui.adapter.MoreDialogAdapter;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.entity.MoreDialogItemBean;

import emo.main.MainApp;
import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class MDRevisionFragment extends BaseMoreDialogFragment {

    /**
     * Filled once per view creation; the click handler indexes it by adapter position, so its
     * order must match the adapter's rows.
     */
    private List<MoreDialogItemBean> list;
    private MoreDialogAdapter adapter;
    YozoUiDialogMoreTabRevisionBinding binding;

    static MDRevisionFragment fragment;

    private void initFileItem() {
        list = new ArrayList<>();
        // Each item takes three array slots: id, icon, name.
        final TypedArray typedArray = getResources().obtainTypedArray(R.array.more_dialog_revision);
        try {
            // Stepping by three assumes the array length is a multiple of three; with length 7,
            // items start at 0 and 3, and at i = 6 reading slot 8 throws, so only two items are
            // kept.
            for (int i = 0; i < typedArray.length(); i += 3) {
                MoreDialogItemBean item = new MoreDialogItemBean();
                // A slot that is not a resource yields -1, which matches neither id the click
                // handler checks.
                item.setId(typedArray.getResourceId(i, -1));
                item.setFucName(getString(typedArray.getResourceId(i + 2, 0)));

                // Only the revision-mode item uses this flag, as its starting checked state, icon
                // and background.
                boolean value = (boolean) MainApp.getInstance().getActionValue(510);
                if (item.getId() == R.id.more_dialog_tab_revision_mode) {
                    item.setStatus(value);
                    item.setImgResource(value ? R.drawable.yozo_ui_more_dialog_icon_revision_mode_checked : R.drawable.yozo_ui_more_dialog_icon_revision_mode_unchecked);
                    item.setBackgroundRes(value ? R.drawable.shape_circle_12_579cf8 : R.drawable.shape_circle_12_f1f2f3);
                } else {
                    item.setImgResource(typedArray.getResourceId(i + 1, 0));
                }
                list.add(item);
            }
        } catch (IndexOutOfBoundsException e) {
        } finally {
            // Recycling in finally returns the array even when a short trailing group ended the
            // loop early.
            typedArray.recycle();
        }
    }

    /**
     * The static field holds the most recently created instance until it is destroyed. The "type" argument is
     * read on every click; 0 to 4 select a report doc type.
     */
    public static MDRevisionFragment newInstance(int type) {
        fragment = new MDRevisionFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_tab_revision, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance leaves a newer one from newInstance in place.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies only when windowMode is 0 and the screen is landscape or folded; the margin is
        // set to a fixed 12 dp, so repeated onStart calls do not add up.
        if (windowMode == 0 && (isLandscape || DeviceInfo2.isFolded(getContext()))) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.moreDialogItemLl.getLayoutParams();
            params.setMarginStart(Utils.dip2px(getActivity(), 12));
            binding.moreDialogItemLl.setLayoutParams(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFileItem();
        // The list must already be built here; the row layout is chosen by the landscape state.
        adapter = new MoreDialogAdapter(isLandscape() ? R.layout.yozo_ui_more_dialog_adapter_item_landscape : R.layout.yozo_ui_more_dialog_adapter_item, list, getActivity());
        binding.moreDialogPlayRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.moreDialogPlayRecyclerview.setAdapter(adapter);
        ContentDescriptionUtils.setTextViewType(binding.moreDialogPlayRecyclerview);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String type = null;
                if (list.get(position).getId() == R.id.more_dialog_tab_revision_mode) {
                    //切换修订模式
                    MoreDialogItemBean item = list.get(position);
                    // Checked before any change, so a rejected rapid tap neither toggles the item
                    // nor reports.
                    if (Utils.isFastClick()) {
                        return;
                    }

                    int typeInt = getArguments().getInt("type");
                    // An argument outside 0 to 4 leaves type null, and null is what gets reported.
                    switch (typeInt) {
                        case 0:
                            type = ReportHelper.DocType.TXT.getType();
                            break;
                        case 1:
                            type = ReportHelper.DocType.PG.getType();
                            break;
                        case 2:
                            type = ReportHelper.DocType.SS.getType();
                            break;
                        case 3:
                            type = ReportHelper.DocType.WP.getType();
                            break;
                        case 4:
                            type = ReportHelper.DocType.PDF.getType();
                            break;
                    }

                    int resId;
                    // Flips the stored state and picks icon and background to match, using the
                    // same pairs as initFileItem; a checked item becomes unchecked with the f1f2f3
                    // background.
                    if (item.isStatus()) {
                        item.setStatus(false);
                        item.setImgResource(R.drawable.yozo_ui_more_dialog_icon_revision_mode_unchecked);
                        resId = R.drawable.shape_circle_12_f1f2f3;
                    } else {
                        item.setStatus(true);
                        item.setImgResource(R.drawable.yozo_ui_more_dialog_icon_revision_mode_checked);
                        resId = R.drawable.shape_circle_12_579cf8;
                    }
                    item.setBackgroundRes(resId);
                    // Writes the same item back at its index and refreshes that row so the grid
                    // shows the new state.
                    list.set(position, item);
                    adapter.setData(position, item);
                    ReportHelper.reportDocFunctionUse(type, OS3_1Parameter.PageType.REVIEW.getName(), OS3_1Parameter.PFunction.RECENSION.getName());
                    // Code 10 goes to the host only after the toggle and the report, and is sent
                    // whichever way the state flipped.
                    callback.onCall(10, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_revision_change_name) {
                    int typeInt = getArguments().getInt("type");
                    switch (typeInt) {
                        case 0:
                            type = ReportHelper.DocType.TXT.getType();
                            break;
                        case 1:
                            type = ReportHelper.DocType.PG.getType();
                            break;
                        case 2:
                            type = ReportHelper.DocType.SS.getType();
                            break;
                        case 3:
                            type = ReportHelper.DocType.WP.getType();
                            break;
                        case 4:
                            type = ReportHelper.DocType.PDF.getType();
                            break;
                    }
                    ReportHelper.reportDocFunctionUse(type, OS3_1Parameter.PageType.REVIEW.getName(), OS3_1Parameter.PFunction.CHANGENAME.getName());
                    callback.onCall(11, "");
                }
            }
        });
    }
}
