/*
 * Shows the play options of a more-options dialog as a five-column grid built from one resource
 * array, then reports and forwards the two play-start choices. onViewCreated fills the list
 * (initFileItem), binds it to the adapter and sets a click listener that hands each click to
 * handlePlayItemClick. That method maps the type argument to a report doc type, reports the use
 * and calls the inherited callback with an action code. onStart only moves the item container for
 * landscape or folded screens in window mode 0.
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
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabPlayBinding;
import com.syrotro.ui.adapter.MoreDialogAdapter;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.entity.MoreDialogItemBean;

import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class MDPlayFragment extends BaseMoreDialogFragment {

    private MoreDialogAdapter adapter;
    YozoUiDialogMoreTabPlayBinding binding;
    /**
     * Filled once in initFileItem and shared with the adapter; click positions index into it
     * directly.
     */
    private List<MoreDialogItemBean> list;


    /**
     * Reads the array as flat triples of id, icon and name, so nine entries make three items;
     * unlike the look-over tab there is no per-type array and no initial checked state.
     */
    private void initFileItem() {
        list = new ArrayList<>();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.more_dialog_play);
        try {
            for (int i = 0; i < typedArray.length(); i += 3) {
                MoreDialogItemBean moreDialogItemBean = new MoreDialogItemBean();
                moreDialogItemBean.setFucName(getString(typedArray.getResourceId(i+2, 0)));
                moreDialogItemBean.setImgResource(typedArray.getResourceId(i+1, 0));
                moreDialogItemBean.setId(typedArray.getResourceId(i, -1));
                list.add(moreDialogItemBean);
            }
        } catch (IndexOutOfBoundsException ignored) {
        } finally {
            // Released in finally even if the loop stops early on an IndexOutOfBoundsException.
            typedArray.recycle();
        }
    }

    /**
     * The type is used only for reporting; the menu items do not depend on it.
     */
    public static MDPlayFragment newInstance(int type) {
        MDPlayFragment fragment = new MDPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before onStart and onViewCreated read its views.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_tab_play,container,false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // In window mode 0, landscape or folded screens get a 12 dp start margin on the item
        // container.
        if(windowMode==0){
            if((isLandscape||DeviceInfo2.isFolded(getContext()))){
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)binding.moreDialogItemLl.getLayoutParams();
                layoutParams.setMarginStart(Utils.dip2px(getActivity(),12.0F));
                binding.moreDialogItemLl.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFileItem();
        adapter = new MoreDialogAdapter(isLandscape() ? R.layout.yozo_ui_more_dialog_adapter_item_landscape : R.layout.yozo_ui_more_dialog_adapter_item, list);
        binding.moreDialogPlayRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.moreDialogPlayRecyclerview.setAdapter(adapter);
        ContentDescriptionUtils.setTextViewType(binding.moreDialogPlayRecyclerview);

        // The lambda's adapter parameter is the clicked adapter and shadows the field of the same
        // name.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            handlePlayItemClick(adapter, view1, position);
        }
        );
    }
        /**
         * 处理放映点击事件
         */
        private void handlePlayItemClick(BaseQuickAdapter adapter, View view, int position) {
            // 确定文档类型
            String docType = null;
            // The doc type is worked out from the arguments again on every click; a type outside 0
            // to 4 leaves it null for the report call.
            switch (getArguments().getInt("type")) {
                case 0:
                    docType = ReportHelper.DocType.TXT.getType();
                    break;
                case 1:
                    docType = ReportHelper.DocType.PG.getType();
                    break;
                case 2:
                    docType = ReportHelper.DocType.SS.getType();
                    break;
                case 3:
                    docType = ReportHelper.DocType.WP.getType();
                    break;
                case 4:
                    docType = ReportHelper.DocType.PDF.getType();
                    break;
            }

            // Only the two play-start items have branches: current page sends action code 8 and
            // first page sends 9. Any other id is ignored, with no report or callback.
            if (list.get(position).getId() == R.id.more_dialog_tab_play_from_current_page) {
                ReportHelper.reportDocFunctionUse(docType, OS3_1Parameter.PageType.PLAY.getName(), OS3_1Parameter.PFunction.CURRENTSTART.getName());
                callback.onCall(8, "");
            } else if (list.get(position).getId() == R.id.more_dialog_tab_play_from_first_page) {
                ReportHelper.reportDocFunctionUse(docType, OS3_1Parameter.PageType.PLAY.getName(), OS3_1Parameter.PFunction.FIRSTTSTART.getName());
                callback.onCall(9, "");
            }
        }
}
