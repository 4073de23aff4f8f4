/*
 * Builds a popup "more" menu anchored to a given view, whose entries depend on the document type
 * and device support. A tapped entry is sent to a callback as an action code from PadMoreUserCase,
 * or handled by calling VivoPadComponent directly. getItems builds the visible list, in which
 * export, cast and print may each be left out. The click listener maps the tapped position back to
 * one of seven fixed slots by running the same support checks again, so both must give the same
 * answers. Each click may report an event tagged with a document type, runs its action, and then
 * dismisses the popup.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.res.drawable.VigourListPopupWindow;
import push.sdk.PushSdkHelper;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.syrotro.PrintHelper;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.vivo.setting.VivoPadComponent;

import emo.main.MainApp;
import emo.main.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PadMoreDialogComponent implements PadMoreUserCase {

    private final VigourListPopupWindow window;
    private final FragmentActivity activity;
    /**
     * Document kind code: it selects the MIME type, hides export for 0 and 4, gives the report
     * document type when MainApp is absent, and is passed on to print and settings.
     */
    private final int type;
    private static final String TAG = "PUSH_DEMO";
    private String filePath;

    /**
     * The callback receives the action codes; view is the anchor the popup is placed against.
     */
    public PadMoreDialogComponent(FragmentActivity activity, int type, String filePath, @NonNull View view, BaseDialogFragment.Callback callback) {
        this.type = type;
        this.activity = activity;
        this.filePath = filePath;
        window = new VigourListPopupWindow(activity);
        // Items are computed once here, so the visible list stays fixed for this popup while the
        // click mapping checks support again on each tap.
        String[] items = getItems(activity);
        window.setItems(items);
        window.setAdapter(new MenuAdapter(items, activity));
        window.applyAnimation(0);
        window.setAnchorView(view);
        // Places the popup 128 dp left of and 15 dp below the anchor, 152 dp wide.
        window.setHorizontalOffset(-Utils.dip2px(activity, 128));
        window.setVerticalOffset(Utils.dip2px(activity, 15));
        window.setWidth(DensityUtil.dp2px(152));

        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A field of the listener that is kept between clicks: when neither the app type nor
            // type matches a branch, the previous value stays, and while it is empty no tracker
            // event is sent.
            String doc_type = "";

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // Turns the visible position into a fixed slot by adding one for each hidden entry
                // at or before it. For example, with export hidden and cast and print shown, a tap
                // on visible 3 (Setting) becomes 4 and then goSetting; a tap on 1 (Cast) becomes
                // 2.
                if (!isSupportExportPdf() && index >= 1) {
                    index = index + 1;
                }
                if (!isSupportCast() && index >= 2) {
                    index = index + 1;
                }
                if (!isSupportPrint() && index >= 3) {
                    index = index + 1;
                }

                //统计文档类型
                if (MainApp.getInstance() != null) {
                    if (MainApp.getInstance().getAppType() == 1) {
                        doc_type = ReportHelper.DocType.WP.getType();
                    } else if (MainApp.getInstance().getAppType() == 0) {
                        doc_type = ReportHelper.DocType.SS.getType();
                    } else if (MainApp.getInstance().getAppType() == 2) {
                        doc_type = ReportHelper.DocType.PG.getType();
                    }
                } else {
                    if (type == 4) {
                        doc_type = ReportHelper.DocType.PDF.getType();
                    } else if (type == 0) {
                        doc_type = ReportHelper.DocType.TXT.getType();
                    }
                }

                // Slot numbers follow the full order built in getItems: save as, export, cast,
                // print, settings, open with another app, details.
                switch (index) {
                    case 0:
                        saveTo();
                        break;
                    case 1:
                        exportPdf();
                        break;
                    case 2:
                        castScreen();
                        break;
                    case 3:
                        print();
                        break;
                    case 4:
                        goSetting();
                        break;
                    case 5:
                        otherAppOpen();
                        break;
                    case 6:
                        goDetail();
                        break;
                    default:
                        break;
                }
                // Runs after every tap, including unmatched slots.
                dismiss();
            }

            private void castScreen() {
                if (!TextUtils.isEmpty(doc_type)) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MORE_SCREEN.getType(), doc_type);
                }
                // A failing pushDocument is only logged, so the callback still receives PRINT_TV
                // below.
                try {
                    callback.pushDocument();
                } catch (Exception e) {
                    Log.i(TAG, "pushDocument, exception.", e);
                }
                callback.onMoreDialogCall(PRINT_TV, null);
            }

            private void exportPdf() {
                if (!TextUtils.isEmpty(doc_type)) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MORE_EXPORT_PDF.getType(), doc_type);
                }
                callback.onMoreDialogCall(EXPORT_AS_PDF, null);
            }

            private void goDetail() {
                if (!TextUtils.isEmpty(doc_type)) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MORE_INFO.getType(), doc_type);
                }
                callback.onMoreDialogCall(FILE_INFO, null);
            }

            private void goSetting() {
                // Settings are opened directly, and the callback is then told with
                // SETTING_DISMISS.
                VivoPadComponent.setting(type, activity);
                callback.onMoreDialogCall(SETTING_DISMISS, null);
            }

            private void otherAppOpen() {
                // Makes a file URI from filePath and passes it with the MIME type for this type;
                // this path does not call the callback and reports through ReportHelper instead of
                // the tracker.
                VivoPadComponent.otherAppOpen(activity, getMimeType(), FileShareUriUtil.getFileUriFromOpenData(activity, (new File(filePath))));
                ReportHelper.reportDocFromPath(filePath);
            }

            private void print() {
                if (!TextUtils.isEmpty(doc_type)) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MORE_PRINT.getType(), doc_type);
                }
                // Print is the only action that passes a payload, the document type code; the
                // others pass null.
                callback.onMoreDialogCall(PRINT, type);
            }

            private void saveTo() {
                // The same check as the other actions: an empty document type skips the report.
                if (!"".equals(doc_type)) {
                    TrackerReport.reportButtonClick(ReportMiniPadEventId.EditStatusFileParam.ButName.MORE_SAVE_AS.getType(), doc_type);
                }
                callback.onMoreDialogCall(FILE_SAVE_AS, null);
            }

        });
    }

    /**
     * 获取显示内容
     *
     * @param context context
     * @return items
     */
    private String[] getItems(@NonNull Context context) {
        Resources resources = context.getResources();
        // Save as comes first and the last three entries are always added, so the list holds four
        // to seven items.
        List<String> itemList = new ArrayList<>();
        itemList.add(resources.getString(R.string.yozo_ui_save_as));
        if (isSupportExportPdf()) {
            itemList.add(resources.getString(R.string.yozopdf_more_dialog_print_pdf));
        }
        if (isSupportCast()) {
            itemList.add(resources.getString(R.string.yozopdf_more_dialog_cast_screen));
        }
        if (isSupportPrint()) {
            itemList.add(resources.getString(R.string.yozopdf_more_dialog_print));
        }
        itemList.add(resources.getString(R.string.yozopdf_more_dialog_setting));
        itemList.add(resources.getString(R.string.yozopdf_more_other_dialog_open));
        itemList.add(resources.getString(R.string.yozo_ui_file_info_detail_info));
        String[] items = new String[itemList.size()];
        itemList.toArray(items);
        return items;
    }

    /**
     * Types 2, 3, 1 and 4 map to the Excel, Word, PowerPoint and PDF MIME types; any other type, 0
     * included, gets text/plain.
     */
    private String getMimeType() {
        if (type == 2) {
            return "application/vnd.ms-excel";
        } else if (type == 3) {
            return "application/msword";
        } else if (type == 1) {
            return "application/vnd.ms-powerpoint";
        } else if (type == 4) {
            return "application/pdf";
        }
        return "text/plain";
    }

    /**
     * 控制"投屏"选项。
     *
     * @return 是否显示。
     */
    private boolean isSupportCast() {
        boolean result = false;
        try {
            // Any exception from the push SDK counts as not supported, which hides the cast entry.
            result = PushSdkHelper.getInstance().isVersionSupported();
        } catch (Exception e) {
            Log.i(TAG, "适配点1, exception.", e);
        }
        return result;
    }

    /**
     * 控制"导出PDF"选项。
     *
     * @return 是否显示。
     */
    private boolean isSupportExportPdf() {
        // Hidden for types 0 and 4, the same codes that are reported as TXT and PDF.
        return type != 0 && type != 4;
    }
    /**
     * 控制"打印"选项。
     *
     * @return 是否显示。
     */
    private boolean isSupportPrint() {
        // A new PrintHelper is made on every call, both when the items are built and on each
        // click.
        PrintHelper printHelper = new PrintHelper(activity);
        return printHelper.isSupportPrint();
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isVisible() {
        return window.isShowing();
    }

    public void show() {
        window.show();
    }

    /**
     * Lists the menu titles, choosing a layout with top, bottom, both or no padding by row
     * position.
     */
    private static class MenuAdapter extends BaseAdapter {

        private final String[] mStringItems;
        private final LayoutInflater mLayoutInflater;

        public MenuAdapter(String[] stringItems, Context context) {

            mLayoutInflater = LayoutInflater.from(context);
            mStringItems = stringItems;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, 0 to 3.
            return 4;
        }

        @Override
        public int getCount() {
            return mStringItems.length;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position gives an empty string instead of throwing.
            if (position < 0 || position >= mStringItems.length) {
                return "";
            }
            return mStringItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row gets top padding, the last row bottom padding, and rows in between
            // none; a single row gets both (type 3). For six items the types are 0,1,1,1,1,2.
            if (position == 0) {
                return getCount() == 1 ? 3 : 0;
            } else if (position == getCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListMenuHolder listMenuHolder;
            // A recycled view comes with a matching view type, so its tagged holder can be reused
            // and only the text is set again.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case 0:
                        convertView = mLayoutInflater.inflate(R.layout.vigour_list_popupwindow_item_top_padding, null);
                        break;
                    case 2:
                        convertView = mLayoutInflater.inflate(R.layout.vigour_list_popupwindow_item_bottom_padding, null);
                        break;
                    case 3:
                        convertView = mLayoutInflater.inflate(R.layout.vigour_list_popupwindow_item_top_bottom_padding, null);
                        break;
                    default:
                        convertView = mLayoutInflater.inflate(R.layout.vigour_list_popupwindow_item_no_padding, null);
                        break;
                }
                listMenuHolder = new ListMenuHolder();
                listMenuHolder.menu_title = convertView.findViewById(R.id.list_popup_item);

                convertView.setTag(listMenuHolder);
            } else {
                listMenuHolder = (ListMenuHolder) convertView.getTag();
            }

            listMenuHolder.menu_title.setText(mStringItems[position]);
            return convertView;
        }
    }
    /**
     * Caches the title view of a row so it is not looked up again when the row is reused.
     */
    static class ListMenuHolder {
        TextView menu_title;
    }
}
