/*
 * Builds the file tab of a more-options dialog as a five-column grid of actions. initFileItem
 * reads a flat typed array in triples of id, icon and name, and drops actions the device or file
 * cannot use. onViewCreated then trims the list by document type, attaches the adapter, and turns
 * each click into a usage report plus a callback.onCall code. onStart may show a bottom spacer
 * sized by windowMode, SDK level and fold state. Instances need the "type" and "path" arguments
 * that newInstance sets, since onViewCreated reads "type" from them.
 */
package com.syrotro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syrotro.ui.device.DeviceInfo2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.report.OS3_1Parameter.PFunction;
import com.report.OS3_1Parameter.PageType;
import com.report.ReportHelper;
import com.syrotro.PrintHelper;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogMoreTabFileBinding;
import com.syrotro.talraVel.TalraVelHelper;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.ui.adapter.MoreDialogAdapter;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.ThemeUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.entity.MoreDialogItemBean;

import emo.main.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.report.OS3_1Parameter;

public class MDFileFragment extends BaseMoreDialogFragment {
    private MoreDialogAdapter adapter;
    YozoUiDialogMoreTabFileBinding binding;
    /**
     * Shared by the adapter and the click listener, so a click position indexes the same filtered
     * list the grid shows.
     */
    private List<MoreDialogItemBean> list;


    /**
     * Reads entries in steps of three: index holds the id, index + 1 the icon and index + 2 the
     * name. A 12-entry array yields up to four items. Print is dropped when printing is
     * unsupported, cast screen when multi-screen is unavailable, and other-app for privacy files.
     * Read-file is kept only for type 3 or 0 when TalraVel is supported. An
     * IndexOutOfBoundsException ends the loop, keeping the items already added.
     */
    private void initFileItem() {
        list = new ArrayList<>();
        // each item occupies three entries: id, icon, name
        TypedArray intArray = getResources().obtainTypedArray(R.array.more_dialog_file_item);
        try {
            for (int index = 0; index < intArray.length(); index += 3) {
                int id = intArray.getResourceId(index, -1);
                if (id == R.id.more_dialog_tab_file_print && !isSupportPrint()) {
                    continue;
                }
                if (id == R.id.more_dialog_tab_file_cast_screen && !isMultiScreenAvailable()) {
                    continue;
                }
                if (id == R.id.more_dialog_tab_file_read_file
                        && ((type != 3 && type != 0) || !TalraVelHelper.isSupportTalraVel(getActivity()))) {
                    continue;
                }
                if (id == R.id.more_dialog_tab_file_other_app && isPrivacyFile()) {
                    continue;
                }
                MoreDialogItemBean item = new MoreDialogItemBean();
                item.setFucName(getString(intArray.getResourceId(index + 2, 0)));
                item.setImgResource(intArray.getResourceId(index + 1, 0));
                item.setId(id);
                list.add(item);
            }
        } catch (IndexOutOfBoundsException e) {
        } finally {
            // In finally, so the TypedArray is recycled even when the loop stops early.
            intArray.recycle();
        }
    }

    private boolean isSupportPrint() {
        return new PrintHelper(getContext()).isSupportPrint();
    }


    /**
     * Stores type and path as arguments so they can be read again after the fragment is recreated.
     */
    public static MDFileFragment newInstance(int type, String path) {
        MDFileFragment fragment = new MDFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup vg, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_more_tab_file, vg, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        // sdkVersion > 30 below means API level 31 and higher.
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onStart();
        float fontScale = getContext().getResources().getConfiguration().fontScale;
        switch (windowMode) {
            case 0:
                // Mode 0 in landscape or on a folded device shifts the item container by a 12 dp
                // start margin instead of adding a spacer.
                if (isLandscape || DeviceInfo2.isFolded(getContext())) {
                    ViewGroup.LayoutParams params = binding.moreDialogItemLl.getLayoutParams();
                    ((FrameLayout.LayoutParams) params).setMarginStart(Utils.dip2px(getActivity(), 12));
                    binding.moreDialogItemLl.setLayoutParams(params);
                }
                break;
            case 2:
                // Mode 2 uses a 35 dp spacer on API 31+, and a 60 dp spacer on older levels unless
                // the device is folded.
                if (sdkVersion > 30) {
                    setBottomView(35);
                } else if (!DeviceInfo2.isFolded(getContext())) {
                    setBottomView(60);
                }
                break;
            case 1:
                if (sdkVersion > 30
                ) {
                    if (!DeviceInfo2.isFolded(getContext())) {
                        setBottomView(35);
                    }
                }
                break;
            case 3:
                if (sdkVersion > 30) {
                    if (!DeviceInfo2.isFolded(getContext())) {
                        setBottomView(35);
                    }
                }
                break;
            case 7:
                // Mode 7 adds the spacer only when the visible frame is wider than tall and the
                // font size setting is above 1.
                Rect parentRect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(parentRect);
                if (parentRect.height() < parentRect.width() && ThemeUtil.getFontSize(getResources().getConfiguration()) > 1) {
                    setBottomView(35);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Converts num from dp, applies it as the spacer height and makes the spacer visible; the
     * spacer starts hidden unless set elsewhere.
     */
    private void setBottomView(int num) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.bottomMargin.getLayoutParams();
        layoutParams.height = Utils.dip2px(getActivity(), num);
        binding.bottomMargin.setLayoutParams(layoutParams);
        binding.bottomMargin.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the "type" argument to a MIME type. Type 0 and any unknown value fall back to
     * "text/plain".
     */
    private String getMimeType() {
        String mimeType = "text/plain";
        int type = getArguments().getInt("type");
        if (type == 2) {
            mimeType = "application/vnd.ms-excel";
        } else if (type == 3) {
            mimeType = "application/msword";
        } else if (type == 4) {
            mimeType = "application/pdf";
        } else if (type == 1) {
            mimeType = "application/vnd.ms-powerpoint";
        }
        return mimeType;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. On API 24+ the read
     * grant lets the chosen app open the content URI. If no URI can be built for the file, nothing
     * is started. setDataAndType replaces the type set earlier.
     */
    public static void otherAppOpen(Context context, String mimeType, String tempFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(mimeType);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { // 7.0 以上版本
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        Uri data = FileShareUriUtil.getFileUriFromOpenData(context, new File(tempFilePath));
        if (data != null) {
            intent.setDataAndType(data, mimeType);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.yozo_ui_more_dialog_open_mode)));
        }
    }

    /**
     * Returns false when there is no activity or no intent. Otherwise it asks VivoUtils whether
     * the launching intent marks an XSpace or safe-box file.
     */
    private boolean isPrivacyFile() {
        if (getActivity() == null) {
            return false;
        }
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return false;
        } else {
            return VivoUtils.isXSpaceFile(intent) || VivoUtils.isSafeBox(intent);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initFileItem, whose read-file filter reads type.
        type = getArguments().getInt("type");
        initFileItem();

        // Removals are by position in the filtered list, and each shifts later items down. For
        // type 0, removing 1, then 2, then 2 drops the items at original positions 1, 3 and 4.
        switch (type) {
            case 0:
                list.remove(1);
                list.remove(2);
                list.remove(2);
                break;
            case 4:
                list.remove(1);
                break;
            default:
                break;
        }
        // The item layout follows isLandscape(), and the grid always has five columns.
        adapter = new MoreDialogAdapter(isLandscape() ? R.layout.yozo_ui_more_dialog_adapter_item_landscape : R.layout.yozo_ui_more_dialog_adapter_item, list);
        binding.moreDialogFileRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 5));
        binding.moreDialogFileRecyclerview.setAdapter(adapter);
        ContentDescriptionUtils.setTextViewType(binding.moreDialogFileRecyclerview);

        String doc_type = null;
        int fileType = getArguments().getInt("type");
        // Picks the report document type; unknown types leave it null. Type 0 also shows the
        // bottom spacer at its current height.
        switch (fileType) {
            case 0:
                doc_type = ReportHelper.DocType.TXT.getType();
                binding.bottomMargin.setVisibility(View.VISIBLE);
                break;
            case 1:
                doc_type = ReportHelper.DocType.PG.getType();
                break;
            case 2:
                doc_type = ReportHelper.DocType.SS.getType();
                break;
            case 3:
                doc_type = ReportHelper.DocType.WP.getType();

                break;
            case 4:
                doc_type = ReportHelper.DocType.PDF.getType();
                break;
            default:
                break;
        }
        final String finalDocType = doc_type;

        // Matches the clicked item by id, not by position, so the filtering above does not shift
        // the action mapping. Each branch reports the function and sends its code to callback.
        // Print passes the type argument instead of "", and read-file reports through
        // reportCurrentDocument.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (list.get(position).getId() == R.id.more_dialog_tab_file_save_as) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.SAVE_AS.getName());

                    callback.onCall(25, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_export_pdf) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.EXPORTPDF.getName());

                    callback.onCall(26, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_other_app) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.OTHEROPEN.getName());
                    callback.onCall(27, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_export_long_pic) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.EXPORTPIC.getName());
                    callback.onCall(28, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_export_page_to_another) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.ONEBYONEPIC.getName());
                    callback.onCall(29, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_print) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.PRINT.getName());
                    callback.onCall(30, MDFileFragment.this.getArguments().getInt("type"));
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_cast_screen) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.SCREEN.getName());
                    callback.onCall(31, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_doc_info) {
                    ReportHelper.reportDocFunctionUse(finalDocType, OS3_1Parameter.PageType.FILE.getName(), OS3_1Parameter.PFunction.INFO.getName());
                    callback.onCall(32, "");
                } else if (list.get(position).getId() == R.id.more_dialog_tab_file_read_file) {
                    ReportHelper.reportCurrentDocument();
                    callback.onCall(35, "");
                }
            }
        });
    }

}
