/*
 * Builds and runs a grid of "look over" menu items inside a more-options dialog, with the items
 * chosen by the document type passed in the arguments. onViewCreated reads the type, fills the
 * list from a resource array (initFileItem), marks toggled items as checked (initItemStatus), then
 * binds the list to a five-column grid. Each item click reports the function use under the
 * matching report doc type and sends an action code to the inherited callback. The comment and
 * freeze items also change item state in the list or adapter. onStart only adjusts the start
 * margin of the item container for landscape or folded screens in window mode 0.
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

import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabLookoverBinding;
import com.syrotro.ui.adapter.MoreDialogAdapter;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.entity.MoreDialogItemBean;

import emo.main.MainApp;
import emo.main.Utils;

import java.util.ArrayList;
import java.util.List;

public class MDLookOverFragment extends BaseMoreDialogFragment {
    /**
     * Inflated in onCreateView; onStart and onViewCreated read its views, so they rely on the view
     * having been created first.
     */
    YozoUiDialogMoreTabLookoverBinding binding;
    private MoreDialogAdapter adapter;
    /**
     * Shared by initFileItem, initItemStatus, the adapter and the click handler; positions in it
     * match adapter positions.
     */
    private List<MoreDialogItemBean> list;
    /**
     * Set from the arguments at the start of onViewCreated and must be set before initFileItem
     * runs, since the default 0 makes initFileItem throw.
     */
    private int type = 0;

    /**
     * Turns the resource array for the current type into list items; the array holds flat triples
     * of id, icon and name, so six entries give two items.
     */
    private void initFileItem() {
        list = new ArrayList<>();
        TypedArray typedArray=null;
        switch (type){
            case 1://DocType.PG:
                typedArray= getResources().obtainTypedArray(R.array.more_dialog_look_over_PG);
                break;
            case 2: // SS
                boolean isUnfreeze = false;
                try {
                    // The action value is cast and unboxed; if it is null the unboxing throws
                    // NullPointerException, which is caught and keeps the normal freeze array. Any
                    // value of 0 or more picks the unfreeze array instead.
                    int current = (int) MainApp.getInstance().getActionValue(363);
                    if (current > -1) {
                        isUnfreeze = true;
                    }
                }catch (NullPointerException e){
                    isUnfreeze = false;
                }
                typedArray= getResources().obtainTypedArray(
                        isUnfreeze ? R.array.more_dialog_look_over_SS_unfreeze
                        : R.array.more_dialog_look_over_SS);

                break;
            case 3:
                typedArray= getResources().obtainTypedArray(R.array.more_dialog_look_over_WP);
                break;
            case 4: // PDF
                typedArray= getResources().obtainTypedArray(R.array.more_dialog_look_over_PDF);
                break;
            // Type 0 and any value outside 1 to 4 end here, so this tab cannot be built for them.
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        try {
            // Steps by three, one triple per item; if reading a triple raises
            // IndexOutOfBoundsException, the items already added are kept and the loop stops.
            for (int i = 0; i < typedArray.length(); i += 3) {
                MoreDialogItemBean moreDialogItemBean = new MoreDialogItemBean();
                moreDialogItemBean.setFucName(getString(typedArray.getResourceId(i+2, 0)));
                moreDialogItemBean.setImgResource(typedArray.getResourceId(i+1, 0));
                moreDialogItemBean.setId(typedArray.getResourceId(i, -1));
                // Only for type 3 does the comment item start checked, with the checked icon and
                // background, and only when the boolean action value read here is true.
                if(type==3&&moreDialogItemBean.getId()==R.id.more_dialog_tab_look_over_show_comment){
                    if(((boolean)MainApp.getInstance().getActionValue(893))){
                        moreDialogItemBean.setStatus(true);
                        moreDialogItemBean.setImgResource(R.drawable.yozo_ui_more_dialog_icon_comment_checked);
                        moreDialogItemBean.setBackgroundRes(R.drawable.shape_circle_12_579cf8);
                    }
                }
                list.add(moreDialogItemBean);
            }
        } catch (IndexOutOfBoundsException ignored) {
        } finally {
            // Recycled in finally so the TypedArray is released even when the loop stops early.
            typedArray.recycle();
        }
    }
    /**
     * For type 1 only, marks the remark item checked when PGPageNoteStatus is true; other types
     * leave the list as it is. It reads list, so it must run after initFileItem.
     */
    private void initItemStatus() {
        if (type == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == R.id.more_dialog_tab_look_over_show_remark) {
                    if (MainApp.getInstance().PGPageNoteStatus()) {
                        list.get(i).setStatus(true);
                        list.get(i).setImgResource(R.drawable.yozo_ui_more_dialog_icon_remark_checked);
                        list.get(i).setBackgroundRes(R.drawable.shape_circle_12_579cf8);
                    }
                }
            }
        }
    }
    /**
     * Stores type and fitScreen in the arguments so they survive fragment re-creation;
     * onViewCreated and the click handler read them back from there.
     */
    public static MDLookOverFragment newInstance(int type, boolean fitScreen) {
        MDLookOverFragment fragment = new MDLookOverFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("fitScreen",fitScreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_tab_lookover,container,false);
        // Binds an empty Click holder to the layout's onclick variable; clicks on grid items go
        // through the adapter listener instead.
        binding.setOnclick(new Click());
        return binding.getRoot();
    }
    public class Click{

    }

    @Override
    public void onStart() {
        super.onStart();
        // Only in window mode 0, and only in landscape or folded state, is a 12 dp start margin
        // set on the item container, converted to pixels for the activity.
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

        type = getArguments().getInt("type");
        String docType = null;
        // Maps the type to the report doc type; a value outside 0 to 4 leaves docType null, and
        // that null is passed to every report call.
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
        // A final copy so the click lambda can capture it.
        final String finalDocType = docType;
        initFileItem();
        initItemStatus();
        // The adapter gets the same list instance, so items that the click handler changes in list
        // are the ones it shows.
        adapter = new MoreDialogAdapter(isLandscape() ? R.layout.yozo_ui_more_dialog_adapter_item_landscape : R.layout.yozo_ui_more_dialog_adapter_item, list, getActivity());

        binding.moreDialogLookOverRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.moreDialogLookOverRecyclerview.setAdapter(adapter);
        ContentDescriptionUtils.setTextViewType(binding.moreDialogLookOverRecyclerview);

        // Each branch compares the clicked item's id with a menu id, reports the use and calls
        // callback with a numeric action code; ids with no branch are ignored.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            if (list.get(position).getId() == R.id.more_dialog_tab_look_over_cate_log) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.CATALOGUE.getName());
                callback.onCall(12, "");
            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_goto_page) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.JUMP.getName());
                callback.onCall(13, "");
            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_count_of_word) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.STATISTICS.getName());
                callback.onCall(14, "");
            } else if(list.get(position).getId() == R.id.more_dialog_tab_look_over_show_comment){
                // Quick repeated clicks on the comment item are dropped before any state changes.
                if (Utils.isFastClick()) {
                    return;
                }
                // With fitScreen true the comment item is not toggled here; callback gets action
                // 17 with an empty string instead of the new state, and nothing is reported.
                if (this.getArguments().getBoolean("fitScreen",false)){
                    callback.onCall(17, "");
                }else {
                    int bgResource;
                    MoreDialogItemBean item = list.get(position);
                    // Status, icon and background change together; for example a checked item
                    // becomes unchecked with the unchecked icon and the f1f2f3 circle background.
                    if (item.isStatus()) {
                        item.setStatus(false);
                        item.setImgResource(R.drawable.yozo_ui_more_dialog_icon_comment_unchecked);
                        bgResource = R.drawable.shape_circle_12_f1f2f3;
                    } else {
                        item.setStatus(true);
                        item.setImgResource(R.drawable.yozo_ui_more_dialog_icon_comment_checked);
                        bgResource = R.drawable.shape_circle_12_579cf8;
                    }
                    item.setBackgroundRes(bgResource);
                    list.set(position, item);
                    // Pushes the changed item to the adapter so that cell redraws; callback then
                    // receives the new boolean status.
                    adapter1.setData(position, item);

                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.ANNOTATIONS.getName());
                    callback.onCall(17, list.get(position).isStatus());
                }

            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_thumbnail) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.THUMBNAIL.getName());
                callback.onCall(18, "");
            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_show_remark) {
                // No report call here; callback gets the inverse of the current page note status,
                // and the item's icon is left as initItemStatus set it.
                callback.onCall(19, !MainApp.getInstance().PGPageNoteStatus());
            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_position) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.LOCATION.getName());
                callback.onCall(20, "");
            } else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_hundred_percent_view) {
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.FULLSCREEN.getName());
                callback.onCall(21, "");
            }else if (list.get(position).getId() == R.id.more_dialog_tab_look_over_freeze){
                ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.LOOK.getName(), OS3_1Parameter.PFunction.FREEZE.getName());
                ((MoreDialogAdapter)adapter1).setCurrentPosition(position);
                adapter1.notifyDataSetChanged();
                callback.onCall(22,"");
            }
        });
    }
}
