/*
 * Shows the device's office documents in a list that can be filtered by type tabs, searched by
 * name, and switched into a multi-select edit mode with share, delete, rename, info and open-with
 * actions. FileRepository is the data source: search() asks it to rescan, and its ProgressCallback
 * posts message codes to ViewHandler, which pushes allFileList or a per-type list into
 * FileRecentAdapter. Search runs as a SearchTask that fills searchFileList, then re-filters for
 * the selected tab. selectedFileList, allFileList, searchFileList, isSearchMode and isRefresh are
 * shared by all of these paths. Most actions end by calling updateBottomMenu or cancelEditMode so
 * the toolbars match the selection.
 */
package com.syrotro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syrotro.HomeActivity;
import com.syrotro.io.FileRepository;
import com.syrotro.io.callback.ProgressCallback;
import com.syrotro.io.model.FileModel;
import com.syrotro.io.model.OfficeFile;
import com.syrotro.office.home.ui.R;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.adapter.FileRecentAdapter;
import com.syrotro.ui.dialog.FIleInfoBottomDialog;
import com.syrotro.ui.dialog.FileMoreBottomDialog;
import com.syrotro.ui.dialog.FileRenameBottomDialog;
import com.syrotro.ui.dialog.TwoButtonBottomDialog;
import com.syrotro.ui.widget.ClearEditText;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the clicks of every toolbar and menu view itself through onClick. Keeps its lists in
 * fields that initData creates, so any handler that reads them must run after onViewCreated
 * finishes.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * setViewEnable applies this alpha to dim toolbar items that are disabled, and ALPHA_ENABLED
     * to the ones that are enabled.
     */
    private static final float ALPHA_DISABLED = 0.3f;
    private static final float ALPHA_ENABLED = 1.0f;
    private View view;
    private RecyclerView allDocumentRV;
    private TabLayout documentTypeTL;
    private TextView selectAllTV;
    private LinearLayout editToolLayout;
    private RelativeLayout noResultLayout;
    private LinearLayout topToolLayout;
    private TextView moreTV;
    private TextView shareTV;
    private TextView deleteTV;
    private TextView menuTips;
    private View menuViewLine;
    /**
     * Created in initData on the main thread, so messages posted from repository callbacks are
     * handled on that thread.
     */
    private ViewHandler handler;
    /**
     * Files picked in edit mode; the share, rename, info and open-with actions act on it, and most
     * of them use only its first element.
     */
    private List<FileModel> selectedFileList;
    /**
     * Result of the last full repository load. It is filled from the type code 4 list and shown on
     * SEARCHSUCCESS and SEARCH_UPDATE.
     */
    private List<FileModel> allFileList;
    /**
     * Name matches from the last search. searchSingleType rebuilds it for the selected tab, and
     * rename edits its entries in place.
     */
    private List<FileModel> searchFileList;
    private List<String> visiableTypeList;
    /**
     * 是否处于搜索模式
     */
    private boolean isSearchMode;
    /**
     * 搜索框
     */
    private ConstraintLayout searchLayout;
    private ClearEditText searchContentET;
    /**
     * 搜索/取消
     */
    private TextView searchControllTV;
    /**
     * 搜索成功
     * */
    private final int SEARCHSUCCESS = 0;
    private final int RENAMESUCCESS = 1;
    private final int DELETESUCCESS = 2;
    private final int SEARCH_UPDATE = 3;
    private final int SEARCHCANCEL = 4;
    /**
     * Modes that FileRecentAdapter passes to the callback set in onViewCreated; any other value is
     * ignored there.
     */
    public static final int DOCUMENTLONGCLICK = 1;
    public static final int DOCUMENTSINGLECLICK = 2;
    public static final int OPENFILE = 3;
    /**
     * Raw strings from a resource array. SearchTask parses every entry after index 0 as an integer
     * type code for FileRepository.getFiles.
     */
    private List<String> documentTypeList;
    /**
     * 文件类型的标题
     */
    private List<String> documentTitleList;
    /**
     * Starts with an empty list. It gets real data only when ViewHandler or changeFileType hands
     * it a list.
     */
    private FileRecentAdapter adapter;
    /**
     * False while search() waits for the repository. The touch listener in initData consumes all
     * touches while it is false, and because a boolean field starts false, the list ignores
     * touches until the first onSuccess.
     */
    private boolean isRefresh;
    /**
     * Loading dialog shared by search() and ViewHandler. It is created lazily once and reused on
     * later refreshes.
     */
    private Dialog dialog;
    /**
     * Built on first use in showMoreDialog and then reused, so its callback is registered only
     * once.
     */
    FileMoreBottomDialog moreBottomDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in a field, but onViewCreated looks up views through its own parameter.
        view = getLayoutInflater().inflate(R.layout.yozo_ui_home_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allDocumentRV = view.findViewById(R.id.all_document_list);
        documentTypeTL = view.findViewById(R.id.document_type_tl);
        searchLayout = view.findViewById(R.id.title_bar_view_search);
        searchContentET = view.findViewById(R.id.title_bar_search_content);
        searchControllTV = view.findViewById(R.id.title_bar_search_control);
        selectAllTV = view.findViewById(R.id.menu_all);
        noResultLayout = view.findViewById(R.id.no_result_rl);
        moreTV = view.findViewById(R.id.menu_2);
        shareTV = view.findViewById(R.id.menu_1);
        deleteTV = view.findViewById(R.id.menu_3);
        menuTips = view.findViewById(R.id.menu_tips);
        menuViewLine = view.findViewById(R.id.menu_view_line);
        editToolLayout = view.findViewById(R.id.menu_layout);
        topToolLayout = view.findViewById(R.id.top_menu_layout);
        // The adapter starts with an empty list; it is filled only after search(-1, "") completes
        // in initData.
        allDocumentRV.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FileRecentAdapter(new ArrayList<>(), getContext());
        allDocumentRV.setAdapter(adapter);

        //获取文件类型
        documentTypeList = Arrays.asList(getResources().getStringArray(R.array.ducoment_type));
        //获取文件类型的标题
        documentTitleList = Arrays.asList(getResources().getStringArray(R.array.ducoment_title));
        // Adds one tab per title. Tab positions must stay in the order that findFileType maps to
        // type codes.
        for (int i = 0; i < documentTitleList.size(); i++) {
            documentTypeTL.addTab(documentTypeTL.newTab().setText(documentTitleList.get(i)));
        }

        documentTypeTL.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 triggers a full SearchTask even outside search mode, so the dialog, scroll
                // stop and re-filter of searchKey also happen there. Other tabs reload
                // synchronously through changeFileType.
                if (tab.getPosition() == 0) {
                    searchKey();
                } else {
                    changeFileType();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
        // The adapter reports long press, tap-to-toggle and open. Only the first two fall through
        // to updateBottomMenu.
        adapter.setCallback((mode, data) -> {
            if (mode == DOCUMENTLONGCLICK) {
                menuViewLine.setVisibility(View.VISIBLE);
                editToolLayout.setVisibility(View.VISIBLE);
                topToolLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else if (mode == DOCUMENTSINGLECLICK) {
                // A tap toggles membership, so tapping a selected file a second time removes it.
                // The whole list is then given back to the adapter so it can redraw the selection
                // state.
                if (!selectedFileList.contains((FileModel) data)) {
                    selectedFileList.add((FileModel) data);
                } else {
                    selectedFileList.remove((FileModel) data);
                }
                adapter.setSelectList(selectedFileList);
            } else {
                // The open case, and any unknown mode, returns early, so opening a file never
                // changes the bottom menu.
                if (mode == OPENFILE) {
                    openDocument(((FileModel) data));
                }
                return;
            }
            updateBottomMenu();
        });
        view.findViewById(R.id.search_file).setOnClickListener(this);
        view.findViewById(R.id.icon_back_im).setOnClickListener(this);
        view.findViewById(R.id.title_bar_search_icon).setOnClickListener(this);
        view.findViewById(R.id.menu_close).setOnClickListener(this);
        searchControllTV.setOnClickListener(this);
        selectAllTV.setOnClickListener(this);
        deleteTV.setOnClickListener(this);
        shareTV.setOnClickListener(this);
        moreTV.setOnClickListener(this);
        searchContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-blank query turns the control into a search button; a blank or
                // whitespace-only query turns it into cancel, which onClick treats as leaving
                // search.
                if (searchContentET.getText() != null
                        && !searchContentET.getText().toString().trim().equals("")) {
                    searchControllTV.setText(getString(R.string.ui_search_hint));
                } else {
                    searchControllTV.setText(getString(R.string.ui_cancel));
                }
                // The adapter receives the same trimmed text that searchSingleType and SearchTask
                // match on, so what the adapter is given agrees with the filter.
                adapter.setKeyWord(searchContentET.getText().toString().trim());
            }
        });
        // Only the IME search key starts a search. Returning false leaves the keyboard's own
        // handling of the action in place.
        searchContentET.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                isSearchMode = true;
                searchKey();
            }
            return false;
        });
        initData();
    }

    /**
     * Runs last in onViewCreated. The listeners above refer to these lists, but no event can reach
     * them before this method returns on the main thread.
     */
    private void initData() {
        selectedFileList = new ArrayList<>();
        allFileList = new ArrayList<>();
        searchFileList = new ArrayList<>();
        visiableTypeList = new ArrayList<>();
        handler = new ViewHandler();


        // Reports to the adapter whether the list is dragging or settling, and reports not
        // scrolling once it is idle.
        allDocumentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 1
                    case RecyclerView.SCROLL_STATE_SETTLING: // 2
                        adapter.setScroll(true);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE: // 0
                        adapter.setScroll(false);
                        break;
                }
            }
        });

        // Returning true consumes the touch while a refresh is running; returning false lets the
        // RecyclerView scroll and click as usual.
        allDocumentRV.setOnTouchListener((v, event) -> {
            //刷新列表数据的时候，禁用recyclerView的触摸事件
            if (!isRefresh) {
                return true;
            }
            return false;
        });

        //初始化数据加载
        search(-1, "");
    }

    /**
     * 功能描述：根据当前选中的标签获取文件类型
     *
     * @return 文件类型，未知标签时为 -1
     */
    private int findFileType() {
        documentTypeTL.getSelectedTabPosition();
        int type;
        // Converts tab position to a repository type code. For example, tab 2 gives 1 and tab 5
        // gives 6; any position outside 0 to 5, including -1 when no tab is selected, gives -1.
        int index = documentTypeTL.getSelectedTabPosition();
        switch (index) {
            case 0:
                type = 4;
                break;
            case 1:
                type = 5;
                break;
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
            case 5:
                type = 6;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    /**
     * Works synchronously on the main thread, so the loading dialog is shown and dismissed within
     * one call. Every path clears the selection, because the old picks may not belong to the new
     * type.
     */
    private void changeFileType() {
        int type = findFileType();

        Dialog dialog = HomeFragment.createLoadingDialog(getContext(), "");
        dialog.show();
        // In search mode the current query is re-applied to the new type instead of showing every
        // file of that type.
        if (isSearchMode) {
            searchSingleType(type);
        } else {
            List<FileModel> fileModels = FileRepository.getInstance().getFiles(type);
            adapter.changeType(fileModels);
            if (fileModels == null || fileModels.size() == 0) {
                noResultLayout.setVisibility(View.VISIBLE);
                updateBottomMenu();
            } else {
                noResultLayout.setVisibility(View.GONE);
            }
        }
        selectedFileList.clear();
        updateBottomMenu();
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * 弹出Loading图加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Inflates the loading layout without a parent and starts the image's animation on it. The
        // caller must call show(), and the dialog cannot be dismissed with the back key.
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        View v = inflater
                .inflate(R.layout.yozo_loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.yozopdf_dialog_view);// 加载布局
        ImageView loading_img = (ImageView) v
                .findViewById(R.id.yozopdf_loadImg);// 准备动画图片
        TextView loadingTV = (TextView) v
                .findViewById(R.id.yozopdf_loadText);// 提示文字
        // 加载动画
        Animation loading_animation = AnimationUtils.loadAnimation(context,
                R.anim.yozopdf_loading_animation);
        // 激活加载动画
        loading_img.startAnimation(loading_animation);
        // An empty message keeps the layout's own text. A null msg would throw here, so callers
        // pass "" instead.
        if (!msg.isEmpty()) {
            loadingTV.setText(msg);
        }// 设置加载信息

        Dialog loadingDialog = new Dialog(context,
                R.style.yozopdf_loading_dialog);

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER; //对话框显示的位置
        window.setAttributes(lp);

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));// 设置布局

        return loadingDialog;
    }

    /**
     * Back first leaves edit mode. Only when the adapter is not in edit mode does it finish the
     * activity and remove its task; when the fragment is detached, getActivity() is null and
     * nothing happens.
     */
    public void backPressed() {
        if (adapter != null && adapter.isEdit()) {
            cancelEditMode();
        } else {
            if (getActivity() != null) {
                getActivity().finishAndRemoveTask();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only shows the search bar. Search mode itself begins only when a search is run.
        if (v.getId() == R.id.search_file) {
            searchLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.icon_back_im) {
            // While the search bar is open, the back icon does nothing; the search bar has to be
            // closed with its own control first.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            backPressed();
        } else if (v.getId() == R.id.title_bar_search_control) {
            // The control acts as search when there is text and as cancel when there is none.
            // Cancel hides the bar and keyboard, posts SEARCHCANCEL to reload the current tab
            // without the filter, and leaves edit mode.
            if (searchContentET.getText() != null
                    && !searchContentET.getText().toString().trim().equals("")) {
                isSearchMode = true;
                searchKey();
            } else {
                searchLayout.setVisibility(View.GONE);
                ((HomeActivity)getActivity()).hideInput();
                isSearchMode = false;
                handler.sendEmptyMessage(SEARCHCANCEL);
                cancelEditMode();
            }
        } else if(v.getId() == R.id.title_bar_search_icon) {
            isSearchMode = true;
            searchKey();
        } else if (v.getId() == R.id.menu_all) {
            // Selects all of the adapter's current list whenever fewer items are picked than it
            // shows; otherwise it clears the selection. For example, picking all 5 of 5 items
            // toggles the selection off, while 3 of 5 selects all 5.
            if (selectedFileList.size() >= 0 && selectedFileList.size() < adapter.getList().size()) {
                selectAllTV.setText(getString(R.string.menu_unselect_all));
                selectedFileList.clear();
                selectedFileList.addAll(adapter.getList());
                adapter.setSelectList(selectedFileList);
                adapter.selectAll(true);
            } else {
                selectAllTV.setText(getString(R.string.menu_select_all));
                selectedFileList.clear();
                adapter.selectAll(false);
            }
            updateBottomMenu();
        } else if (v.getId() == R.id.menu_2) {
            // Scrolling is stopped before any dialog opens, so the list is not still moving under
            // the dialog.
            stopRecyclerviewScroller();
            // 更多操作
            showMoreDialog();
        } else if (v.getId() == R.id.menu_1) {
            // 分享
            stopRecyclerviewScroller();
            showShareDialog();
        } else if (v.getId() == R.id.menu_3) {
            //删除
            stopRecyclerviewScroller();
            showDeleteDialog();
        } else if (v.getId() == R.id.menu_close) {
            //取消编辑态，搜索模式下同时退出搜索
            if (isSearchMode){
                searchContentET.setText("");
                searchLayout.setVisibility(View.GONE);
                ((HomeActivity)getActivity()).hideInput();
                isSearchMode = false;
                handler.sendEmptyMessage(SEARCHCANCEL);
            }
            cancelEditMode();
        }
    }

    /**
     * Used before dialogs and searches to stop any fling that is still running.
     */
    private void stopRecyclerviewScroller() {
        allDocumentRV.stopScroll();
    }

    /**
     * 描述：显示文件详细信息
     */
    private void showDocumentInfoDialog() {
        // Only the first selected file is described; the more menu enables this option only when
        // exactly one file is selected.
        if (selectedFileList == null || selectedFileList.size() == 0){
            return;
        }
        Dialog infoDialog = new FIleInfoBottomDialog(getActivity(), R.style.yozo_ui_BottomDialog, selectedFileList.get(0));
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    private void showShareDialog() {
        ArrayList<String> shareFileList = new ArrayList<>();
        for (FileModel item : selectedFileList) {
            shareFileList.add(item.getDisplayPath());
        }
        // get(0) relies on the selection being non-empty. updateBottomMenu enables share only for
        // 1 to 9 files, and the first file's name is used as the chooser subject.
        FileSystemShare.shareChooseSystemWithFiles(selectedFileList.get(0).getName(), shareFileList, getContext());
    }

    @SuppressLint("StringFormatInvalid")
    private void showDeleteDialog() {
        TwoButtonBottomDialog document_delete_dialog = new TwoButtonBottomDialog(getActivity(),
                R.style.yozo_ui_BottomDialog,
                getString(R.string.yozo_ui_confirm_whether_to_delete),
                getString(R.string.yozo_ui_delete_remind));
        document_delete_dialog.setCanceledOnTouchOutside(true);
        document_delete_dialog.setCallback((which, id) -> {
            if (which == R.id.sure) {
                // The toast uses the count that FileUtils returns, not the size of the selection.
                // search(DELETESUCCESS, "") then empties allFileList and rescans the repository,
                // and ViewHandler reloads the tab and leaves edit mode.
                int result = FileUtils.deleteFileDatas(selectedFileList);
                Toast.makeText(getContext(), getString(R.string.delete_document_success, result), Toast.LENGTH_SHORT).show();
                search(DELETESUCCESS, "");
            }
            try {
            document_delete_dialog.dismiss();

            } catch (Exception e) {
            }
        });
        document_delete_dialog.show();
    }

    /**
     * Enables actions by selection size. 0 files disables all three; 1 file enables share, delete
     * and more; 2 to 9 files enable share and delete; 10 or more files enable only delete.
     */
    @SuppressLint({"SetTextI18n", "StringFormatMatches"})
    private void updateBottomMenu() {
        int number;
        String format = getResources().getString(R.string.yozo_ui_selected);
        number = (selectedFileList != null) ? selectedFileList.size() : 0;
        menuTips.setText(String.format(format, number));
        // This branch dereferences selectedFileList directly, so updateBottomMenu must not run
        // before initData.
        if (selectedFileList.size() == 0) {
            setViewEnable(shareTV, false);
            setViewEnable(deleteTV, false);
            setViewEnable(moreTV, false);
        } else if (selectedFileList.size() == 1) {
            setViewEnable(shareTV, true);
            setViewEnable(deleteTV, true);
            setViewEnable(moreTV, true);
        } else {
            if (selectedFileList.size() < 10) {
                setViewEnable(shareTV, true);
            } else {
                setViewEnable(shareTV, false);
            }
            setViewEnable(deleteTV, true);
            setViewEnable(moreTV, false);
        }
        // Select-all stays usable only while the list for the current mode (search results or all
        // files) is non-empty.
        setViewEnable(selectAllTV, (isSearchMode ? searchFileList.size() > 0 : allFileList.size() > 0));
        // The label reads as unselect-all when the count equals the adapter's item count. For
        // example, 4 picked of 4 shown gives unselect-all, and so does 0 picked of an empty list.
        selectAllTV.setText(selectedFileList.size() == adapter.getItemCount() ? getString(R.string.menu_unselect_all) : getString(R.string.menu_select_all));
    }

    /**
     * Besides setting enabled, the alpha gives a disabled item a visible dimmed look.
     */
    private void setViewEnable(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    private void cancelEditMode() {
        // The selection is cleared before updateBottomMenu, so the menu shows zero selected before
        // the toolbars are hidden.
        selectedFileList.clear();
        updateBottomMenu();
        menuViewLine.setVisibility(View.GONE);
        editToolLayout.setVisibility(View.GONE);
        topToolLayout.setVisibility(View.GONE);
        adapter.cancelSelectedMode();
        adapter.selectAll(false);
    }

    private void showMoreDialog() {
        // A dialog that already exists is only shown again; it was built with editToolLayout and
        // the dispatch callback the first time.
        if (moreBottomDialog != null) {
            moreBottomDialog.show();
        } else {
            moreBottomDialog = new FileMoreBottomDialog(getActivity(), R.style.yozo_ui_BottomDialog,
                    editToolLayout, (which, nameContent) -> {
                // Dispatches on the id of the tapped row, and every path, cancel included, then
                // dismisses the dialog.
                if (which != R.id.document_dialog_cancel) {
                    if (which == R.id.document_dialog_rename) {
                        showRenameDialog();
                    } else {
                        if (which == R.id.document_dialog_share) {
                            showShareDialog();
                        } else {
                            if (which == R.id.document_dialog_third_app_open) {
                                openWithOtherApp();
                            } else {
                                if (which == R.id.document_dialog_detail) {
                                    showDocumentInfoDialog();
                                }
                            }
                        }
                    }
                }
                try {
                    moreBottomDialog.dismiss();
                } catch (Exception e) {

                }
            });
            moreBottomDialog.setCanceledOnTouchOutside(true);
            moreBottomDialog.show();
        }
    }

    private void openWithOtherApp() {
        // NEW_TASK is added because the chooser starts another app's activity. The MIME type set
        // here is replaced when setDataAndType runs below.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(getMimeType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (selectedFileList == null || selectedFileList.size() == 0) {
            return;
        }
        File file = new File(selectedFileList.get(0).getDisplayPath());
        Uri uri = Uri.fromFile(file);
        // The data is a content URI from FileShareUriUtil for the first selected file, paired with
        // the type given by getMimeType.
        intent.setDataAndType(FileShareUriUtil.getUriFromMediaStore(getContext(), new File(selectedFileList.get(0).getDisplayPath())), getMimeType());
        getActivity().startActivity(Intent.createChooser(intent, getString(R.string.yozo_ui_open_with)));
    }

    /**
     * Maps FileUtils' code for the first selected name to a MIME type. For example, code 5 gives
     * application/pdf; an empty selection or any unlisted code gives text/plain.
     */
    private String getMimeType() {
        int type = -1;
        if (selectedFileList != null && selectedFileList.size() != 0) {
            type = FileUtils.enableFileType(selectedFileList.get(0).getName());
        }
        if (type == 2) {
            return "application/vnd.ms-excel";
        }
        if (1 == type) {
            return "application/msword";
        }
        if (5 == type) {
            return "application/pdf";
        }
        if (3 == type) {
            return "application/vnd.ms-powerpoint";
        }
        return "text/plain";
    }

    private void showRenameDialog() {
        if (selectedFileList == null || selectedFileList.size() == 0){
            return;
        }
        // The dialog is opened with the current full name of the first selected file.
        FileRenameBottomDialog rename_dialog = new FileRenameBottomDialog(getActivity(), R.style.yozo_ui_BottomDialog, selectedFileList.get(0).getName());
        rename_dialog.setCanceledOnTouchOutside(true);
        rename_dialog.setCallback((which, nameContent) -> {
            if (which == R.id.sure) {
                changeDocumentName(nameContent);
            }
            try {
                rename_dialog.dismiss();
            } catch (Exception e) {
            }
        });
        rename_dialog.show();

    }

    /**
     * 功能描述：重命名刷新
     *
     * @param name 文档名称
     */
    private void changeDocumentName(String name) {
        // Names longer than 50 characters are rejected before any file work; the length check does
        // not count the extension that is added later.
        if (name.length() > 50) {
            Toast.makeText(getContext(), getString(R.string.too_long_file_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedFileList == null || selectedFileList.size() == 0) {
            return;
        }
        File source = new File(selectedFileList.get(0).getDisplayPath());
        // Keeps the original extension. For example, renaming /docs/report.docx to plan builds
        // /docs/plan.docx from the parent folder, the new name and ".docx".
        File target = new File(source.getParent() + "/" + name + selectedFileList.get(0).getName().substring(selectedFileList.get(0).getName().lastIndexOf(".")));
        // Only a return value of 0 is treated as success; on any other value nothing in memory or
        // in the UI is changed.
        if (FileUtils.renameFileData(source, target) == 0) {
            Toast.makeText(getContext(), getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
            //刷新文件仓库
            search(1, name);

            //更新搜索结果列表中的文件名
            if (isSearchMode) {
                // Search results are matched by id, so the entry in the visible list gets the new
                // full name without a new search.
                for (FileModel item : searchFileList) {
                    if (item.getId() == selectedFileList.get(0).getId()) {
                        item.setName(target.getName());
                        selectedFileList.get(0).setName(target.getName());
                    }
                }
            }

            //更新最近文档列表中的文件名
            for (FileModel item : allFileList) {
                if (item.getId() == selectedFileList.get(0).getId()) {
                    // The display path is rebuilt by removing the old name and appending the new
                    // name plus the old extension. For example, /docs/report.docx becomes
                    // /docs/plan.docx.
                    String displayPath = item.getDisplayPath().replace(item.getName(), "")
                            + name + item.getDisplayPath().substring(item.getDisplayPath().lastIndexOf("."));
                    item.setDisplayPath(displayPath);
                    selectedFileList.get(0).setDisplayPath(displayPath);
                    item.setName(name + item.getName().substring(item.getName().lastIndexOf(".")));
                    // This reads the item's name after it was already renamed, but the extension
                    // is the same, so both entries end up as plan.docx.
                    selectedFileList.get(0).setName(name + item.getName().substring(item.getName().lastIndexOf(".")));
                }
            }
            // The adapter is updated through the handler with the full new name. The handler then
            // leaves edit mode, which clears the selection that was updated above.
            Message msg = new Message();
            msg.what = RENAMESUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("name", target.getName());
            msg.setData(bundle);
            handler.sendMessage(msg);
            // Asks the media scanner to index the renamed file, so MediaStore-based lookups such
            // as openWithOtherApp can find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(target));
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Chooses a target activity by extension in a fixed external package. Any extension not
     * listed, such as .csv, does nothing.
     */
    private void openDocument(FileModel fileModel) {
        String filePath = fileModel.getDisplayPath();
        String className = null;
        if (filePath.endsWith(".doc") || filePath.endsWith(".docx")
                || filePath.endsWith(".ppt") || filePath.endsWith(".pptx")
                || filePath.endsWith(".xls") || filePath.endsWith(".xlsx")) {
            className = "com.syrotro.office.AppFrameActivity";
        } else if (filePath.endsWith(".pdf")) {
            className = "com.syrotro.pdf.PDFActivity";
        } else if (filePath.endsWith(".txt")) {
            className = "com.syrotro.vivo.txtreader.TxtMainActivity";
        }

        if (className == null) return;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.syrotro.vivo.office", className));
        intent.putExtra("File_Path", fileModel.getDisplayPath());
        // The host activity's "start from" extra is passed on to the opened activity, with 2 used
        // when the extra is absent.
        Intent intentOfStartHomeActivity = getActivity().getIntent();
        IntentUtils.getIntentFrom(getActivity());
        if (intentOfStartHomeActivity != null) {
            intent.putExtra("start from", intentOfStartHomeActivity.getIntExtra("start from", 2));
        }
        startActivity(intent);
    }

    /**
     * The repository callbacks and UI actions post their updates here, so list and visibility
     * changes happen on the thread that created the handler.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The initial load and its partial updates both show allFileList, and the no-result
            // view follows whether that list is empty.
            if(msg.what == SEARCHSUCCESS || msg.what == SEARCH_UPDATE){
                //加载成功，显示全部文件
                adapter.setData(allFileList);
                if (allFileList.size() != 0) {
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == SEARCHCANCEL) {
                // Leaving search reloads the selected tab's type from the repository instead of
                // showing allFileList.
                List<FileModel> list = FileRepository.getInstance().getFiles(findFileType());
                adapter.setData(list);
                if (list.size() != 0) {
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }else if(msg.what == RENAMESUCCESS){
                //重命名刷新界面结果
                if (selectedFileList == null || selectedFileList.size() == 0) {
                    // With no selection this returns before the shared dialog is dismissed below.
                    return;
                }
                adapter.rename(msg.getData().getString("name"), selectedFileList.get(0).getId());
                cancelEditMode();
            } else if (msg.what == DELETESUCCESS){
                //删除成功刷新列表数据
                List<FileModel> list = FileRepository.getInstance().getFiles(findFileType());
                Log.e("allFileList", "allFileList size" + allFileList.size());
                // Shows the tab's list after a delete; in search mode it is then replaced by a
                // fresh SearchTask, and edit mode is left.
                adapter.setData(list);
                if (list.size() == 0){
                    noResultLayout.setVisibility(View.VISIBLE);
                }
                if (isSearchMode){
                    searchKey();
                }
                cancelEditMode();
            }

            // SEARCH_UPDATE leaves the dialog open because the repository is still loading; the
            // final SEARCHSUCCESS closes it.
            if (dialog != null && dialog.isShowing()) {
                if(msg.what != SEARCH_UPDATE) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Each call builds its own loading dialog, separate from the shared field, and SearchTask
     * shows and dismisses it.
     */
    private void searchKey() {
        searchFileList.clear();
        visiableTypeList.clear();
        Dialog dialog = HomeFragment.createLoadingDialog(getContext(), "");
        stopRecyclerviewScroller();
        // The match scan runs on a background thread; the dialog and result display run on the
        // main thread in SearchTask.
        new SearchTask(dialog).execute();
    }

    /**
     * Matches against the field text, trimmed in the same way as in SearchTask.
     */
    private void searchSingleType(int type) {
        // Matches are case-sensitive substrings of the name. An empty query matches every file of
        // the type.
        searchFileList.clear();
        for (FileModel fileModel : FileRepository.getInstance().getFiles(type)) {
            // A type code of -1 from findFileType still goes to getFiles unchanged.
            if (fileModel.getName().contains(searchContentET.getText().toString().trim())) {
                searchFileList.add(fileModel);
            }
        }
        adapter.changeType(searchFileList);
        if (searchFileList.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新文件仓库并刷新列表
     *
     * @param state 刷新原因：-1 初始加载，1 重命名，2 删除
     * @param key   未使用
     */
    private void search(int state, String key) {
        // The dialog is created once and reused on later refreshes, so a delete and a later
        // refresh share the same instance.
        if (dialog == null) {
            dialog = HomeFragment.createLoadingDialog(getContext(), "");
        }

        dialog.show();
        // Emptying the list before rescanning lets onSuccess refill it from scratch after a
        // delete.
        if (state == DELETESUCCESS) {
            allFileList.clear();
        }
        //刷新列表数据的时候，禁用recyclerView的触摸事件
        isRefresh = false;
        // The callback's state decides what to refresh. -1 is the initial load, DELETESUCCESS is
        // after a delete, and any other value, such as 1 from rename, only closes the dialog and
        // re-enables touch.
        FileRepository.getInstance().updateRepository(new ProgressCallback() {
            @Override
            public void update(List<OfficeFile> files) {
                Log.d("onSuccess", "update called ");
                // During the initial load only the first partial batch fills allFileList, because
                // later batches find the list non-empty. Each batch still posts SEARCH_UPDATE.
                if (state == -1) {
                    if (allFileList.size() == 0) {
                        allFileList.addAll(FileRepository.getInstance().getFiles(files));
                    }
                    handler.sendEmptyMessage(SEARCH_UPDATE);
                }
            }

            @Override
            public void onSuccess() {

                Log.d("onSuccess", "onSuccess called");
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                // When loading finishes, allFileList is replaced with the complete list for code
                // 4, which fixes any partial data from update().
                if (state == -1) {
                    allFileList.clear();
                    allFileList.addAll(FileRepository.getInstance().getFiles(4));
                    handler.sendEmptyMessage(SEARCHSUCCESS);
                } else if (state == DELETESUCCESS) {
                    allFileList.clear();
                    allFileList.addAll(FileRepository.getInstance().getFiles(4));
                    handler.sendEmptyMessage(DELETESUCCESS);
                }
                //更新结束后开启recyclerView的触摸事件
                isRefresh = true;
            }

            @Override
            public void onProgress(int i, long l, long l1) {
            }
        });
    }

    /**
     * Scans names off the main thread, and then re-filters and resets the selection on the main
     * thread. Its result flag is not read in onPostExecute.
     */
    private class SearchTask extends AsyncTask<Void, Void, Boolean> {
        Dialog mDialog;

        public SearchTask(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only if it is not already visible, so a dialog shown earlier is not
            // shown twice.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any exception, for example an entry that does not parse as an integer, ends the scan
            // early and returns false.
            boolean success = true;
            try {
                // Starts at index 1 and skips the first type entry. Each later entry is parsed as
                // a repository type code.
                for (int i = 1; i < documentTypeList.size(); i++) {
                    List<FileModel> fileModels = FileRepository.getInstance().getFiles(Integer.parseInt(documentTypeList.get(i)));
                    // If the first scanned type has any files, code "4" is recorded as visible as
                    // well.
                    if (i == 1 && fileModels.size() > 0) {
                        visiableTypeList.add("4");
                    }
                    // Records the type at its first matching name and stops, so a type is added at
                    // most once per scan.
                    for (FileModel model : fileModels) {
                        if (model.getName().contains(searchContentET.getText().toString().trim())) {
                            visiableTypeList.add(documentTypeList.get(i));
                            //找到一个包含搜索词就行，防止个别情况查找所有条目，耗费时间
                            break;
                        }
                    }
                }

                //在全部文件中查找包含搜索词的文件
                for (FileModel fileModel : FileRepository.getInstance().getFiles(4)) {
                    // Collects every match from the code 4 list. onPostExecute later replaces this
                    // list through searchSingleType.
                    if (fileModel.getName().contains(searchContentET.getText().toString().trim())) {
                        searchFileList.add(fileModel);
                    }
                }

            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (IllegalArgumentException e) {
                //do nothing
            } catch (Exception e) {
                mDialog = null;
            }

            // The results are rebuilt for the selected tab, so a tab other than 0 shows only its
            // own type's matches.
            searchSingleType(findFileType());
            // Any earlier selection is dropped because the result set has changed, and the menu is
            // refreshed to show zero selected.
            selectedFileList.clear();
            updateBottomMenu();
            //关闭软键盘
            ((HomeActivity)getActivity()).hideInput();
        }
    }

}
