package com.syrotro;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StoragePaths;
import com.google.gson.Gson;
import com.report.ReportHelper;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.android.file.object.vo.FileModel;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.FileInfoCommonDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.office.Constants;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupAdapterFontNameVivo;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.net.object.LackFontBean;
import com.syrotro.vivo.office.R;
import com.syrotro.xspace.XSpaceUpdateHelper;
import emo.commonkit.font.FontFileParseKit;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class ViewControllerBase extends ViewControllerAbstract implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {



    public interface DialogToolbarInterface {
        boolean hasToolbar();
    }


    private XSpaceUpdateHelper mXSpaceUpdateHelper;

    private TextView titleView;

    /**
     * Runs after an XSpace save attempt. Type 1 shows a save-failure toast, re-enables the save
     * button and never shares or closes. Other types may share and then close.
     */
    private class XSpaceUpdateRunnable implements Runnable {
        private final int type;
        private final boolean needClose;
        private final boolean needShare;
        /**
         * The creator sets errorCode before the runnable runs. Codes 2 and 3 get their own
         * messages, and anything else, including the default -1, gets the generic failure text.
         */
        public int errorCode = -1;

        public XSpaceUpdateRunnable(int type, boolean needClose, boolean needShare) {
            this.type = type;
            this.needClose = needClose;
            this.needShare = needShare;
        }

        @Override
        public void run() {
            // The helper connection is dropped and the progress dialog dismissed on every path,
            // before the type is examined.
            if (mXSpaceUpdateHelper != null && mXSpaceUpdateHelper.isConnected()) {
                mXSpaceUpdateHelper.disconnect();
            }
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
            switch (type) {
                case 0:
                    YozoApplication.getInstance().performActionFromApplication(479, null);
                    break;

                case 1:
                    if (errorCode == 2) {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail_file_not_exist));
                    } else if (errorCode == 3) {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail_space_not_enough));
                    } else {
                        showToastMessage(activity.getString(com.syrotro.appres.R.string.yozo_ui_xspace_save_fail));
                    }
                    setToolbarItemEnabled(R.id.yozo_ui_toolbar_button_save, true);
                    performAction(876, true);
                    break;

                default:
                    break;
            }
            if (type != 1) {
                if (needShare) {
                    showShareMoreWindow();
                }

                if (needClose) {
                    // The close is posted 200 ms later on the handler, after the share window has
                    // been requested. The file is disposed before the task is finished and
                    // removed.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.disposeFile();
                            activity.finishAndRemoveTask();
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Shows bullet and numbering styles as two option groups backed by a single integer code that
     * subclasses read and write.
     */
    abstract class EditItemBulletsNumbersOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View detailView;
        private OptionGroupRecyclerView itemBulletsView;
        private OptionGroupRecyclerView itemNumbersView;


        EditItemBulletsNumbersOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_edit_item_bullets));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_edit_item_bullets_numbers, null);
            itemBulletsView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_bullets);
            itemNumbersView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_item_numbers);
            itemBulletsView.setCallback(this);
            itemNumbersView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int checkedId) {
            // Only application types 1 and 2 are reported. Other types change the bullet without a
            // report.
            if(activity.getApplicationType()== 1){
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.WP.getType());
            }else if(activity.getApplicationType()== 2){
                ReportHelper.reportDocTypeSwitch(ReportHelper.DocType.PG.getType());
            }
            // Bullet codes are 0 for none, 1–6 for bullets and 8–14 for numbers. An unmatched
            // checkedId still calls onBulletChanged with -1.
            int bullet = -1;
            if (groupId == R.id.yozo_ui_wp_option_id_item_bullets_group) {
                // Choosing in one group clears the other, so only one style shows as checked.
                itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, -1);
                if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_none) {
                    bullet = 0;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_01) {
                    bullet = 1;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_02) {
                    bullet = 2;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_03) {
                    bullet = 3;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_04) {
                    bullet = 4;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_05) {
                    bullet = 5;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_06) {
                    bullet = 6;
                }
                onBulletChanged(bullet);
            } else if (groupId == R.id.yozo_ui_wp_option_id_item_numbers_group) {
                itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, -1);
                if (checkedId == R.id.yozo_ui_wp_option_id_item_bullets_numbers_none) {
                    bullet = 0;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_01) {
                    bullet = 8;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_02) {
                    bullet = 9;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_03) {
                    bullet = 10;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_04) {
                    bullet = 11;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_05) {
                    bullet = 12;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_06) {
                    bullet = 13;
                } else if (checkedId == R.id.yozo_ui_wp_option_id_item_numbers_07) {
                    bullet = 14;
                }
                onBulletChanged(bullet);
            }

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int itemId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int itemId) {
        }

        @Override
        void setViewState(Object obj) {
            Integer bullet = getBullet();
            // A null bullet leaves both groups as they were.
            if (bullet == null) {
                return;
            }

            // Code 0 checks the shared "none" item in both groups.
            if (bullet == 0) {
                itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, R.id.yozo_ui_wp_option_id_item_bullets_numbers_none);
                itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, R.id.yozo_ui_wp_option_id_item_bullets_numbers_none);
            } else {
                int id;
                switch (bullet) {
                    case 1:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_01;
                        break;
                    case 2:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_02;
                        break;
                    case 3:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_03;
                        break;
                    case 4:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_04;
                        break;
                    case 5:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_05;
                        break;
                    case 6:
                        id = R.id.yozo_ui_wp_option_id_item_bullets_06;
                        break;
                    case 8:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_01;
                        break;
                    case 9:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_02;
                        break;
                    case 10:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_03;
                        break;
                    case 11:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_04;
                        break;
                    case 12:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_05;
                        break;
                    case 13:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_06;
                        break;
                    case -1:
                        id = R.id.yozo_ui_wp_option_id_item_numbers_07;
                        break;
                    default:
                        id = -10000;
                }
                // Codes 1–7 are shown in the bullets group. Any other code, including -1 and
                // unmapped values, is shown in the numbers group, and the other group is cleared.
                if (bullet < 8 && bullet > 0) {
                    itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, id);
                    itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, -1);
                } else {
                    itemNumbersView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_numbers_group, id);
                    itemBulletsView.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_item_bullets_group, -1);
                }
            }
        }

        abstract void onBulletChanged(int bullet);

        abstract Integer getBullet();
    }

    private List<LackFontBean> fontList;
    /**
     * 字体点击事件的封装
     */
    abstract class CommonEditFontNameOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private View layoutView;
        private OptionGroupRecyclerView systemFontList;
        private OptionGroupRecyclerView recentFontList;

        /**
         * 最近使用字体的SP键名
         */
        private final String FONT_NAME_SP_KEY = "font_name";

        private String[] recentNames = null;


        CommonEditFontNameOption() {
            super(activity.getString(R.string.yozo_ui_text_wp_font_name));

            layoutView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list_vertical_scroll_bar, null);
            systemFontList = ((OptionGroupRecyclerView) layoutView.findViewById(R.id.system_font_names));
            recentFontList = ((OptionGroupRecyclerView) layoutView.findViewById(R.id.recent_font_names));
            systemFontList.setCallback(this);
            systemFontList.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    // System rows carry the LackFontBean itself rather than its name. The name is
                    // mapped only when an item is chosen.
                    return new Object[]{position, R.id.yozo_ui_wp_option_id_font_name_group, fontList.get(position), null};
                }

                @Override
                public int getItemCount() {
                    // A null fontList shows an empty list.
                    if (fontList != null) {
                        return fontList.size();
                    }
                    return 0;
                }
            });

            RecyclerView.Adapter mAdapter = systemFontList.getAdapter();
            // Only this adapter type receives the activity and the refresh hook. The hook rebuilds
            // the recent list.
            if (mAdapter instanceof OptionGroupAdapterFontNameVivo) {
                OptionGroupAdapterFontNameVivo adapter = (OptionGroupAdapterFontNameVivo) mAdapter;
                adapter.setActivity((AppFrameActivity) activity);
                adapter.setRefreshAdapterListener(() -> onRefreshAdapter());
            }
        }

        private void onRefreshAdapter() {
            recentNameSetData();
        }


        /**
         * Returns the first exact match, or -1 when there is none. A null name matches only a null
         * entry.
         */
        private int getItemPos(String name, String[] sysFontList) {
            int pos = -1;
            for (int i = 0; i < sysFontList.length; i++) {
                if (TextUtils.equals(name, sysFontList[i])) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        private int getItemPosByList(String name, List<LackFontBean> sysFontList) {
            int pos = -1;
            for (int i = 0; i < sysFontList.size(); i++) {
                // Matching uses the legacy-mapped family name, which is the same form that is
                // applied and stored in the history.
                if (TextUtils.equals(name, FontFileParseKit.mapLegacyFamilyName(sysFontList.get(i).getFontName()))) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        private void recentNameSetData() {
            if (recentFontList != null) {
                recentFontList.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int position) {
                        int index=getItemPosByList(recentNames[position],fontList);
                        if(index>-1){
                            // A recent name counts as installed only when it matches a font in
                            // fontList whose download URL is empty. Installed names go in the
                            // selectable recent group. The rest, including names not in fontList,
                            // go in the normal group with the flag false.
                            boolean isDown = fontList.get(index).getDownloadUrl().equals("");
                            int groupId = isDown ? R.id.yozo_ui_wp_option_id_recent_used_font_name_group :
                                    com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_normal;
                            // Row data is position, group id, name, null and the installed flag.
                            return new Object[]{position, groupId, recentNames[position], null, isDown};
                        }else{
                            return new Object[]{position, com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_normal, recentNames[position], null,false};

                        }

                    }

                    @Override
                    public int getItemCount() {
                        return recentNames != null ? recentNames.length : 0;
                    }
                });
            }
        }

        @Override
        public View getView() {
            return layoutView;
        }


        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupView, int groupId, int checkedId) {
            if (optionGroupView.getId() == R.id.system_font_names) {
                if (groupId == R.id.yozo_ui_wp_option_id_font_name_group) {
                    // checkedId is used directly as an index into fontList, so the system list's
                    // positions must follow fontList order.
                    String fontName = FontFileParseKit.mapLegacyFamilyName(fontList.get(checkedId).getFontName());
                    // Only a font with an empty download URL is applied and recorded. Any other
                    // font leaves the document and the history unchanged.
                    if (fontList.get(checkedId).getDownloadUrl().equals("")) {
                        performAction(63, fontName);
                        saveFontName(fontName);
                        recentFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_recent_used_font_name_group, getItemPos(fontName, recentNames));
                    }
                }
            } else if (optionGroupView.getId() == R.id.recent_font_names) {
                if (groupId == R.id.yozo_ui_wp_option_id_recent_used_font_name_group) {

                    // The system list follows the recent selection. The position is -1 when the
                    // name is not in fontList.
                    int realRecentNamePos = getItemPosByList(recentNames[checkedId], fontList);

                    performAction(63, recentNames[checkedId]);
                    systemFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_font_name_group, realRecentNamePos);
                    saveFontName(recentNames[checkedId]);

                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupView, int itemId, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupView, int itemId) {
            // Item clicks only show a hint toast and apply no font.
            int id = optionGroupView.getId();
            if (id == R.id.recent_font_names) {
                showToastMessage(activity.getString(R.string.yozo_ui_option_text_font_hint), 10.0F);
            } else if (id == R.id.system_font_names) {
                showToastMessage(activity.getString(R.string.yozo_ui_option_text_font_need_downlaod), 10.0F);
            }
        }

        private void saveFontName(String name) {
            Gson gson = new Gson();
            LinkedList<String> linkedList = new LinkedList<>();
            String recentRecord = SharedPreferencesUtil.getInstance(activity).getSP(FONT_NAME_SP_KEY);


            // A missing or empty preference parses to null, which leaves the history as an empty
            // list.
            if (gson.fromJson(recentRecord, LinkedList.class) != null) {
                linkedList = gson.fromJson(recentRecord, LinkedList.class);
            }


            //遍历已记录的字体名称，如果搜索到历史记录中有这个字体，则不添加
            for (String s : linkedList) {
                if (name.equals(s)) {
                    //如果已经添加过，则直接返回
                    return;
                }
            }
            //历史记录超过最大长度
            if (linkedList != null) {
                if (linkedList.size() >= 5) {
                    // The history holds at most five names. When it is full, the last (oldest)
                    // entry is dropped before the new name is pushed to the front, e.g.
                    // [A,B,C,D,E] plus F gives [F,A,B,C,D].
                    linkedList.pollLast();
                }
                linkedList.push(name);
            }
            String jsonString = gson.toJson(linkedList);
            SharedPreferencesUtil.getInstance(activity).putSP(FONT_NAME_SP_KEY, jsonString);

            // The saved JSON is read back as a string array, so recentNames matches exactly what
            // was stored before the recent list is rebuilt.
            if (gson.fromJson(jsonString, String[].class) != null) {
                recentNames = gson.fromJson(jsonString, String[].class);
                recentNameSetData();
            }
        }

        @Override
        void setViewState(Object obj) {
            recentFontList.setNestedScrollingEnabled(false);
            NestedScrollView scrollView = (NestedScrollView) layoutView.findViewById(R.id
                    .fontname_content_layout).getParent();
            scrollView.scrollTo(0, 0);

            // The current font is recorded first, so it is already in the history when the history
            // is read back and selected below.
            String fontName = getDefaultFont();
            if (fontName != null) {
                saveFontName(fontName);
            }
            Gson gson = new Gson();
            String recentRecord = SharedPreferencesUtil.getInstance(activity).getSP(FONT_NAME_SP_KEY);
            if (gson.fromJson(recentRecord, String[].class) != null) {
                recentNames = gson.fromJson(recentRecord, String[].class);
            }
            recentFontList.setCallback(this);
            recentNameSetData();
            // Both lists are selected by name. A name not present in a list gives position -1.
            recentFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_recent_used_font_name_group, getItemPos(fontName, recentNames));
            systemFontList.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_font_name_group, getItemPosByList(fontName,fontList));
        }

        abstract String getDefaultFont();
    }

    /**
     * Both hooks default to no-ops, so subclasses override only the ones they need.
     */
    abstract static class AnimationScrollTitleCallback {
        void onFinished(boolean append) {
        }

        void onCanceled() {
        }
    }


    class FileInfoOption extends OptionAbstract {


        View detailView;     //详情整体View
        TextView name;    //文件名称
        TextView type;    //文件类型
        TextView local;   //文件路径
        TextView time;    //修改时间
        TextView size;    //文件大小

        FileInfoOption() {
            super(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_document_info));
            detailView = View.inflate(activity, com.syrotro.vivo.pdf.R.layout.yozo_ui_fileinfo_option_layout, null);
            name = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filename);
            type = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filetype);
            local = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_fileloc);
            time = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filetime);
            size = (TextView) detailView.findViewById(com.syrotro.vivo.pdf.R.id.tv_filesize);
        }

        @Override
        public View getView() {
            return detailView;
        }


        @Override
        void setViewState(Object obj) {
            int fileType = MainApp.getInstance().getFileType();
            String title = "";
            // Only these six file types get an extension label. Any other type passes an empty
            // title.
            if (fileType == 28) {
                title = "docx";
            } else if (fileType == 4) {
                title = "doc";
            } else if (fileType == 5) {
                title = "xls";
            } else if (fileType == 27) {
                title = "xlsx";
            } else if (fileType == 6) {
                title = "ppt";
            } else if (fileType == 29) {
                title = "pptx";
            }
            FileModel fmodel = activity.getFileModel();
            // Without a file model, one is built from the open file. If there is no open file
            // either, getFileInfo receives null.
            if (fmodel == null) {
                File openFile = MainApp.getInstance().getOpenFile();
                if (openFile != null) {
                    fmodel = FileModel.from(openFile);
                }
            }


            // The displayed name comes from the title view's trimmed text.
            FileInfoCommonDialog.FileInfo fileInfo = FileInfoCommonDialog.getFileInfo(fmodel, isNewFile(), title, titleView.getText().toString().trim(), activity);
            if (fileInfo != null) {
                String rlocal = fileInfo.getPath();
                // Paths in the new-blank temp folder, the template download, module cache or
                // autosave folders hide the location row. The path text is still set below.
                if (rlocal != null && (rlocal.contains("/sdcard/.tmp/Yozo_Office/Temp/新建空白")
                        || rlocal.contains(Constants.MOULD_DOWNLOAD_PATH)
                        || rlocal.contains(BaseFileConfig.getModuleCachePath())
                        || rlocal.contains(StoragePaths.relativeAutosavePath))) {
                    local.setVisibility(View.GONE);
                }
                name.setText(fileInfo.name);
                size.setText(fileInfo.getSize());
                type.setText(fileInfo.getAppType());
                local.setText(fileInfo.getPath());
                time.setText(fileInfo.getLastModifieTime());
            }
        }
    }

}
