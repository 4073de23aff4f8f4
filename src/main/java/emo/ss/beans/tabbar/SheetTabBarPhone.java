/*
 * Builds and drives a phone sheet tab bar: a horizontal RecyclerView of sheet names with back and
 * more buttons, a popup action menu per tab, drag reordering and a list of hidden sheets. Names
 * and the selected index come from the app as action value 415 and are copied into the sheetNames
 * list, which the adapter reads directly, so refreshes change that list in place and then notify
 * the adapter. Touches on the list go through a GestureDetector: a tap on an unselected tab
 * switches sheet, a tap on the selected tab opens the menu, a double tap renames and a long press
 * starts a drag. Menu actions send action events to the app and mostly reload the list afterwards.
 * Drag moves reorder the local list and are committed to the active table's tab bar on drop.
 * Renaming is two steps: a dialog opens with renamePosition and renameOriginalName recorded, and
 * applyRename later writes the outcome back.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.SheetProtectCancelDialog;
import com.syrotro.ui.dialog.SheetProtectCancelPhoneVDialog;

import app.util.AwManager;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.EditRangeGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 移动端表格 sheet 标签栏
 */

public class SheetTabBarPhone extends ItemTouchHelper.Callback implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    private LinearLayout backButton;
    private LinearLayout moreButton;
    private MaxRecyclerView sheetRecyclerView;
    /**
     * The adapter is given this same list instance, so refreshes clear and refill it; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<String> sheetNames = new ArrayList<>();
    private SheetBarAdapter sheetAdapter;
    private Context context;
    /**
     * Index of the current sheet as reported by the app, -1 before loading; updateMaxWidth scrolls
     * to it.
     */
    private int selectedIndex = -1;
    private GestureDetector gestureDetector;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set when a rename dialog opens and read by applyRename, which resets it to -1 after writing
     * the name back.
     */
    private int renamePosition = -1;
    /**
     * Position of the tab when a long-press drag starts; clearView compares it with the drop
     * position to decide whether a move is committed.
     */
    private int dragPosition = -1;
    /**
     * Name of the last selected sheet, compared in clearView with the name found at the drop
     * position.
     */
    private String selectedName = "";
    /**
     * Name before the rename, written back by applyRename when the rename reports failure.
     */
    private String renameOriginalName = "";
    /**
     * Lets refreshBarLayout force display state 1 once for a new file; cleared on that first use.
     */
    private boolean firstShow = true;
    private MainApp app;

    /**
     * popupX, popupY, popupOnTop and anchorView record where the action menu was shown so the
     * unhide item can show the popup again at the same place.
     */
    private int popupY;
    private int popupX;
    private boolean popupOnTop;
    private View anchorView;
    private PopupWindow popupWindow;
    /**
     * Set to true when the menu is shown; the unhide branch of onClick checks it before showing
     * the popup again.
     */
    private boolean popupShowing = false;
    private HorizontalScrollView actionScrollView;
    private MaxListView hiddenSheetListView;
    /**
     * Hidden sheet names in list order; onItemClick indexes it with the clicked row position.
     */
    private String hiddenSheetNames[];
    private HiddenSheetAdapter hiddenSheetAdapter;
    private LinearLayout hideListContainer;
    private boolean scrolled;
    private SheetProtectCancelDialog cancelProtectDialog;
    private SheetProtectCancelPhoneVDialog cancelProtectPhoneDialog;
    /**
     * Screen width less the bar image width when the display state is nonzero; set by
     * updateMaxWidth.
     */
    private int maxWidth;

    /**
     * initView reads sheet state through app, so both fields are assigned before it runs.
     */
    public SheetTabBarPhone(Context context, MainApp app) {
        this.context = context;
        this.app = app;
        initView();
    }

    /**
     * A tap on a tab other than the highlighted one asks the app to switch sheets; a tap on the
     * highlighted tab scrolls it into view and opens its menu. In both cases selectedIndex follows
     * the tapped position. The return value is always false and callers do not use it.
     */
    private boolean handleHolderClick(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getLayoutPosition() != sheetAdapter.getSelectedPosition()) {
            selectedIndex = viewHolder.getLayoutPosition();
            selectSheetAt(viewHolder.getLayoutPosition());
        } else {
            selectedIndex = viewHolder.getLayoutPosition();
            sheetRecyclerView.scrollToPosition(viewHolder.getLayoutPosition());
            showSheetMenu(viewHolder.itemView);
        }
        return false;
    }

    /**
     * The pending edit is finished before action 416 is sent with the tab's name, so the edit ends
     * before the sheet switch.
     */
    private void selectSheetAt(int index) {
        commitSheetEdit();
        String originalName = sheetNames.get(index);
        app.actionEvent(416, originalName);
    }

    /**
     * Disabled items stay in place at 30% opacity instead of being removed, so the menu layout
     * does not shift.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * 获取标签底部弹框
     *
     * @param view 标签
     */
    private void showSheetMenu(View view) {
        // Stored before the early returns, so the anchor always reflects the last tab tapped.
        this.anchorView = view;
        // 应用返回 true 时不弹出菜单
        Object value = YozoApplication.getInstance().requestValueFromApplication(519);
        // Only a Boolean true stops the menu; null or a value of any other type counts as false.
        boolean isSearchShow = (value instanceof Boolean) && ((Boolean) value);
        if (isSearchShow) {
            return;
        }
        SheetView activeTable = app.getActiveTable();
        // No menu opens while the active sheet still has an edit pending layout.
        if (activeTable != null && activeTable.isLayoutPending()) {
            return;
        }
        int statusBarHeight = 0;
        if (AndroidScreenUtil.isShowStatusBar(context)) {
            statusBarHeight = AndroidScreenUtil.getStatusBarHeight(context);
        }

        // A new content view and popup are created on every opening, so actionScrollView,
        // hideListContainer and hiddenSheetListView always point into the newest popup.
        View contentView = View.inflate(context, R.layout.yozo_office_ss_sheet_control_action_layout_phone, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup does not need the soft keyboard, so opening it does not bring the keyboard up
        // or resize for it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        View menuLayout = contentView.findViewById(R.id.ll_ss_sheet);
        View renameView = contentView.findViewById(R.id.tv_ss_sheet_rename);
        View copyView = contentView.findViewById(R.id.tv_ss_sheet_copy);
        View removeView = contentView.findViewById(R.id.tv_ss_sheet_remove);
        View insertView = contentView.findViewById(R.id.tv_ss_sheet_insert);
        View hideView = contentView.findViewById(R.id.tv_ss_sheet_hide);
        View unhideView = contentView.findViewById(R.id.tv_ss_sheet_unhide);

        actionScrollView = contentView.findViewById(R.id.scrollView_action);
        hideListContainer = contentView.findViewById(R.id.ll_ss_sheet_hide_list);
        hiddenSheetListView = contentView.findViewById(R.id.lv_ss_sheet_hide);
        Utils.setNightModeView(context, menuLayout, 0);

        Object sheetCountObj = app.getActionValue(521);
        // A null or non-Integer count becomes 0, which hides remove and hide exactly as for a book
        // with a single sheet.
        int sheetCount = sheetCountObj instanceof Integer ? (int) sheetCountObj : 0;
        // 不提供删除
        if (sheetCount <= 1) {
            removeView.setVisibility(View.GONE);
            hideView.setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_remove).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_hide).setVisibility(View.GONE);
        }

        Object values = app.getActionValue(427);
        // Value 427 is treated as a String array of hidden sheets; any non-empty array, for
        // example one name, shows the unhide item.
        boolean hasLastTab = values != null && ((String[]) values).length > 0;
        if (hasLastTab) {
            unhideView.setVisibility(View.VISIBLE);
        } else {
            unhideView.setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_unhide).setVisibility(View.GONE);
        }

        Object protectBookObject = app.getActionValue(517);
        // When value 517 is 0, rename, copy, remove and insert are removed, leaving hide and
        // unhide; with one sheet and nothing hidden, no item would remain, so the method returns
        // before creating any popup display.
        if (protectBookObject != null && ((Integer) protectBookObject) == 0) {
            renameView.setVisibility(View.GONE);
            copyView.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
            insertView.setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_insert).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_copy).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_remove).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_line_divider_hide).setVisibility(View.GONE);
            if (sheetCount <= 1) {
                //当标签页只有一个，并且无法取消隐藏，就不显示
                if (!hasLastTab) {
                    return;
                }
                contentView.findViewById(R.id.view_line_divider_unhide).setVisibility(View.GONE);
            }
        }

        // When the book structure is protected, every item stays visible but disabled; disabled
        // views receive no clicks, so onClick is not reached for them.
        if (activeTable != null && (activeTable.getModel() != null && activeTable.getModel().isProtectBookStructure())) {
            setViewEnabled(renameView, false);
            setViewEnabled(copyView, false);
            setViewEnabled(removeView, false);
            setViewEnabled(hideView, false);
            setViewEnabled(insertView, false);
            setViewEnabled(unhideView, false);
        }

        // All six items go to this class's onClick, and rows of the hidden list go to onItemClick.
        renameView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        hideView.setOnClickListener(this);
        insertView.setOnClickListener(this);
        unhideView.setOnClickListener(this);
        hiddenSheetListView.setOnItemClickListener(this);

        // Returning false leaves the scroll view's own scrolling untouched.
        actionScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrolled = false;
                }
                return false;
            }
        });
        int displayHeight = AndroidScreenUtil.getScreenHeightWidth(context)[1];
        View popView = popupWindow.getContentView();
        // measure(0, 0) passes unspecified size specs, so the content reports its natural size
        // before the popup is shown.
        popView.measure(0, 0);
        int popViewHeight = popView.getMeasuredHeight();
        int popViewWidth = popView.getMeasuredWidth();
        int leftPadding = menuLayout.getPaddingLeft();
        int topPadding = menuLayout.getPaddingTop();
        int actionScrollViewWidth = actionScrollView.getMeasuredWidth();

        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupShowing = true;
        // 弹框显示在标签下方
        int posY = location[1] + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_sheettabbar_height) - topPadding + Utils.dip2px(context, 8.0f);
        // Example: a tab at window y 1800, a tab bar height of 120 px, a top padding of 16 px and
        // 8 dp equal to 24 px give posY 1800 + 120 - 16 + 24 = 1928; posX moves left by the left
        // padding so the menu's visible content lines up with the tab's left edge.
        int posX = location[0] - leftPadding;
        popupX = posX;
        popupY = posY;
        // popupOnTop true makes the re-show in the unhide branch use TOP|LEFT gravity with these
        // same offsets.
        popupOnTop = true;
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, posX, posY);
    }

    /**
     * First tries to unprotect the active sheet with an empty password; if that succeeds the
     * protected selection is cleared and a toast is shown. Otherwise a password dialog opens, the
     * phone variant when SystemConfig.PHONE is set, and a dialog of the same kind still showing is
     * closed first so only one exists. A wrong password or a cancel sends action 740 to the
     * application; a wrong password also returns false to the dialog.
     */
    private void cancelSheetProtect() {
        // Requires an active table with a model.
        SpreadsheetBook model = MainApp.getInstance().getActiveTable().getModel();
        if (model.getSheet().unProtect("")) {
            EditRangeGuard.deselectProtected(model.getSheet());
            ToastUtil.showShort(R.string.yozo_ui_sheet_protect_canceled);
        } else {
            if (SystemConfig.PHONE) {
                // An open previous phone dialog is made dismissible and closed before the field is
                // replaced.
                if (cancelProtectPhoneDialog != null && this.cancelProtectPhoneDialog.getDialog() != null && this.cancelProtectPhoneDialog.getDialog().isShowing()) {
                    cancelProtectPhoneDialog.setDialogDismissible(true);
                    cancelProtectPhoneDialog.dismiss();
                }
                cancelProtectPhoneDialog = new SheetProtectCancelPhoneVDialog(MainApp.getInstance().getActivity(), new SheetProtectCancelPhoneVDialog.Callback() {
                    @Override
                    public void passwordCancel() {
                        YozoApplication.getInstance().performActionFromApplication(740, null);
                        cancelProtectPhoneDialog.setDialogDismissible(true);
                    }

                    @Override
                    public boolean passwordSure(String password) {
                        // The active sheet is looked up again when the password is confirmed, so
                        // it applies to whichever sheet is active at that moment.
                        Worksheet ss = MainApp.getInstance().getActiveTable().getModel().getSheet();
                        if (ss.unProtect(password)) {
                            EditRangeGuard.deselectProtected(ss);
                            return true;
                        } else {
                            YozoApplication.getInstance().performActionFromApplication(740, null);
                            return false;
                        }
                    }
                });
                cancelProtectPhoneDialog.setTitleId(R.string.yozo_ui_cancel_sheet_protect);
                cancelProtectPhoneDialog.showOpenPDFPasswordVDialog();
            } else {
                // A previous desktop-style dialog still on screen is closed before a new one is
                // created.
                if (cancelProtectDialog != null && cancelProtectDialog.isShowing()) {
                    cancelProtectDialog.dismiss();
                }
                cancelProtectDialog = new SheetProtectCancelDialog(context, 0, new SheetProtectCancelDialog.OnButtonClickListener() {
                    @Override
                    public void cancelClicked() {
                        YozoApplication.getInstance().performActionFromApplication(740, null);
                    }

                    @Override
                    public boolean okClicked(String password) {
                        Worksheet ss = MainApp.getInstance().getActiveTable().getModel().getSheet();
                        if (ss.unProtect(password)) {
                            EditRangeGuard.deselectProtected(ss);
                            return true;
                        } else {
                            YozoApplication.getInstance().performActionFromApplication(740, null);
                            return false;
                        }
                    }
                });
                cancelProtectDialog.show();
            }
        }
    }

    /**
     * 提交当前编辑
     */
    private void commitSheetEdit() {
        // Ends editing only when the active sheet has an edit pending layout; otherwise it does
        // nothing.
        SheetView currentSheetView = app.getActiveTable();
        if (currentSheetView != null && currentSheetView.isLayoutPending()) {
            currentSheetView.finishEditing();
        }
    }

    /**
     * Used by the more button: finishes a pending edit, sends action 418 with 0, then reloads
     * names and selection from the app.
     */
    private void resetSheetBar() {
        commitSheetEdit();
        app.actionEvent(418, 0);
        refreshSheetList();
    }

    private void initView() {
        // Names are loaded before the adapter is created, so the first bind already has them.
        loadSheetNames();
        rootView = LayoutInflater.from(context).inflate(R.layout.yozo_office_ss_include_sheet_bar_phone, null);
        backButton = (LinearLayout) rootView.findViewById(R.id.yozo_ss_sheet_iv_back);
        moreButton = (LinearLayout) rootView.findViewById(R.id.yozo_ss_sheet_iv_more);
        sheetRecyclerView = rootView.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        Drawable dm = context.getResources().getDrawable(R.drawable.yozo_office_ss_sheet_divider_line_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration sheetDividerDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        sheetDividerDecoration.setDrawable(dm);
        sheetRecyclerView.addItemDecoration(sheetDividerDecoration);
        sheetRecyclerView.setItemAnimator(new DefaultItemAnimator());
        sheetAdapter = new SheetBarAdapter(context, sheetNames);
        sheetRecyclerView.setAdapter(sheetAdapter);
        // The initial highlight and scroll are applied only for an index within the loaded names.
        if (selectedIndex >= 0 && selectedIndex < sheetNames.size()) {
            selectedName = sheetNames.get(selectedIndex);
            sheetAdapter.setSelectedPosition(selectedIndex);
            sheetRecyclerView.scrollToPosition(selectedIndex);
        }
        // 拖动排序
        itemTouchHelper = new ItemTouchHelper(this);
        // This class is the Callback; because isLongPressDragEnabled returns false, drags start
        // only from startDrag in the gesture listener's onLongPress.
        itemTouchHelper.attachToRecyclerView(sheetRecyclerView);
        // 点击事件
        gestureDetector = new GestureDetector(context, new SheetGestureListener());
        // Every intercepted event is fed to the gesture detector but false is returned, so the
        // RecyclerView keeps scrolling and ItemTouchHelper still receives the events.
        sheetRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
        });
        // Value 517 is unboxed to int; a nonzero state makes updateMaxWidth subtract the bar image
        // width.
        int displayState = (int) app.getActionValue(517);
        updateMaxWidth(displayState, false);
    }

    /**
     * Shows a titled prompt for cancelling sheet protection; choice -1 runs cancelSheetProtect, -2
     * sends action 740, and any other choice does nothing.
     */
    private void showCancelProtectConfirm() {
        Resources resources = context.getResources();
        String title = resources.getString(R.string.yozo_ui_cancel_sheet_protect);
        AwManager.showTitledError(context, "w21392", title, new AwManager.OnChooseListener() {
            @Override
            public void onChoose(int action) {
                if (action == -1) {
                    cancelSheetProtect();
                } else if (action == -2) {
                    YozoApplication.getInstance().performActionFromApplication(740, null);
                }
            }
        });
    }

    /**
     * Value 415 is an array whose element 0 holds the names and element 1 the selected index. The
     * names are appended only when they are non-null and the index is at least 0, while
     * selectedIndex is set even when the names are skipped. It appends without clearing, so it
     * suits only the initial fill from initView.
     */
    private void loadSheetNames() {
        Object[] sheetStates = (Object[]) app.getActionValue(415);
        if (sheetStates != null) {
            String[] sheetNames = (String[]) sheetStates[0];
            selectedIndex = (int) sheetStates[1];
            if (sheetNames != null && selectedIndex >= 0) {
                for (String sheetName : sheetNames) {
                    this.sheetNames.add(sheetName);
                }
            }
        }
    }

    /**
     * 添加Sheet
     */
    public void onInsertSheet() {
        // Sends action 420 and then reloads names and selection.
        app.actionEvent(420, 0);
        refreshSheetList();
    }

    /**
     * 移动Sheet
     */
    public void moveSheet(int src, int dest) {
        // The target index is shifted by one only when moving toward the end. For example, a drag
        // from 1 to 3 passes 4 to moveSheetTo, while a drag from 3 to 1 passes 1 unchanged.
        if (src < dest) {
            dest = dest + 1;
        }
        // With no active table nothing is moved in the model, and only the on-screen order has
        // changed.
        SheetView currentSheetView = app.getActiveTable();
        if (currentSheetView != null) {
            currentSheetView.getSheetTabBar().moveSheetTo(dest);
        }
    }

    public void onRefreshRequested(boolean refreshUI) {
        refreshSheetList();
    }

    /**
     * Writes the new name on success or the original name otherwise, at renamePosition. Example:
     * renaming "Sheet2" at position 1 with success false puts "Sheet2" back at 1. renamePosition
     * must hold a valid position set by the rename item or a double tap, and nothing is written
     * while the list is not visible.
     */
    public void applyRename(boolean success, String inputContent) {
        String result = success ? inputContent : renameOriginalName;
        if (sheetRecyclerView != null && sheetRecyclerView.getVisibility() == View.VISIBLE) {
            sheetNames.set(renamePosition, result);
            sheetAdapter.notifyItemChanged(renamePosition);
            renamePosition = -1;
        }
    }

    /**
     * Reloads names and selection from action value 415 and updates the shared list in place.
     * Example: names [A, B, C] with index 2 replace the list, highlight C, set the selectedIndex
     * field to 2 and scroll to 2. If the names are missing or the index is out of range, the list
     * and highlight stay as they were but the adapter is still notified.
     */
    public void refreshSheetList() {
        Object[] sheetStates = (Object[]) app.getActionValue(415);
        // This local hides the field; the field is updated once the index is known to be in
        // range, so updateMaxWidth scrolls to the current selection.
        int selectedIndex = -1;
        if (sheetStates != null) {
            String[] sheetNames = (String[]) sheetStates[0];
            selectedIndex = (int) sheetStates[1];
            if (sheetNames != null && selectedIndex >= 0) {
                this.sheetNames.clear();
                for (String sheetName : sheetNames) {
                    this.sheetNames.add(sheetName);
                }
            }
        }
        if (sheetAdapter != null) {
            if (selectedIndex >= 0 && (selectedIndex < this.sheetNames.size())) {
                sheetAdapter.selectedPosition = selectedIndex;
                this.selectedIndex = selectedIndex;
            }
            // A full change notice is used because the reloaded list can differ at every position.
            sheetAdapter.notifyDataSetChanged();
            sheetRecyclerView.scrollToPosition(selectedIndex);
        }
    }

    public void onRemoveSheet() {
        // Sends action 419; unlike insert, copy and hide, this method does not reload the list
        // itself.
        app.actionEvent(419, 0);
    }

    /**
     * indexOf returns the first match, so with duplicate names the first tab is highlighted;
     * selectedName is recorded even when no tab matches.
     */
    public void selectSheetByName(String sheetName) {
        int selectIndex = sheetNames.indexOf(sheetName);
        if (sheetAdapter != null && selectIndex > -1) {
            sheetAdapter.setSelectedPosition(selectIndex);
            sheetRecyclerView.scrollToPosition(selectIndex);
        }
        selectedName = sheetName;
        boolean isProtected;
        Object actionValue = app.getActionValue(517);
        // Value 517 must be an Integer; any nonzero value counts as protection being on, and the
        // prompt appears only when the active sheet itself is protected.
        int protectBookStructure = (int) actionValue;
        isProtected = protectBookStructure != 0;
        //保护当前sheet或工作簿时，弹窗取消保护
        if (isProtected) {
            Worksheet activeSheet = app.getActiveTable().getActiveSheet();
            if (activeSheet != null && activeSheet.isProtected()) {
                showCancelProtectConfirm();
            }
        }
    }

    /**
     * Unhides through the active table's tab bar and then reloads, so the unhidden sheet appears
     * in the list.
     */
    public void onUnhideSheet(String name) {
        SheetView currentSheetView = app.getActiveTable();
        if (currentSheetView != null) {
            currentSheetView.getSheetTabBar().setUnHideSheet(name);
        }
        refreshSheetList();
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        if (viewHolder.getLayoutPosition() == dragPosition && viewHolder.getLayoutPosition() == sheetAdapter.getSelectedPosition()) {
            if (sheetAdapter != null) {
                sheetAdapter.setSelectedPosition(viewHolder.getLayoutPosition());
            }
        } else {
            int toPosition = viewHolder.getLayoutPosition();
            if (!sheetNames.get(toPosition).equals(selectedName)) {
                if (sheetAdapter != null) {
                    sheetAdapter.setSelectedPosition(toPosition);
                }
            } else if (sheetAdapter != null) {
                sheetAdapter.setSelectedPosition(toPosition);
            }
            if (dragPosition != toPosition) {
                moveSheet(dragPosition, toPosition);
            }
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only left and right drags are allowed; swipe flags are 0, so no swipe completes and
        // onSwiped stays empty.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;  // 左右拖动
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drag starts only from SheetGestureListener.onLongPress, which first checks the tab is
        // highlighted and the book structure is not protected.
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.yozo_ss_sheet_iv_back) {
            app.hideSheetTabBar();
        } else if (viewId == R.id.yozo_ss_sheet_iv_more) {
            resetSheetBar();
        } else if (viewId == R.id.tv_ss_sheet_rename || viewId == R.id.tv_ss_sheet_copy || viewId == R.id.tv_ss_sheet_remove || viewId == R.id.tv_ss_sheet_hide || viewId == R.id.tv_ss_sheet_insert || viewId == R.id.tv_ss_sheet_unhide
        ) {
            int position;
            String originalName = "";
            boolean subItemClicked = false;
            if (viewId == R.id.tv_ss_sheet_rename) {
                // Rename takes the adapter's highlighted position, not selectedIndex, and records
                // it with the old name for applyRename.
                position = sheetAdapter.getSelectedPosition();
                renamePosition = position;
                originalName = sheetNames.get(position);
                renameOriginalName = originalName;
                SheetRenameDialog sheetRenameDialog = new SheetRenameDialog(context, originalName);
                sheetRenameDialog.showRenameDialog();
            } else if (viewId == R.id.tv_ss_sheet_copy) {
                popupWindow.dismiss();
                onCopySheet();
            } else if (viewId == R.id.tv_ss_sheet_remove) {
                onRemoveSheet();
            } else if (viewId == R.id.tv_ss_sheet_insert) {
                onInsertSheet();
            } else if (viewId == R.id.tv_ss_sheet_hide) {
                onHideSheet();
            } else if (viewId == R.id.tv_ss_sheet_unhide) {
                // Unhide shows the popup again at its saved position with wrap-content height,
                // then swaps the action list for the hidden-sheet list in the same popup;
                // subItemClicked keeps it open.
                if (popupShowing) {
                    popupWindow.dismiss();
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.showAtLocation(anchorView, popupOnTop ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT, popupX, popupY);
                }
                loadHiddenSheets();
                subItemClicked = true;
                actionScrollView.setVisibility(View.GONE);
                hideListContainer.setVisibility(View.VISIBLE);
            }
            // Other items close the popup and drop the reference, so the next tab tap builds a new
            // one.
            if (popupWindow != null && !subItemClicked) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        onUnhideSheet(hiddenSheetNames[position]);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(sheetNames, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(sheetNames, i, i - 1);
            }

        }
        sheetAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * Recomputes width and button visibility, then closes the action menu if it is open.
     */
    public void refreshAndDismissMenu() {
        refreshBarLayout();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sends action 422 and then reloads names and selection.
     */
    public void onCopySheet() {
        app.actionEvent(422, 0);
        refreshSheetList();
    }

    /**
     * Builds a new adapter from the active table's hidden sheet names; with no active table the
     * earlier list and array stay.
     */
    public void loadHiddenSheets() {
        SheetView currentSheetView = app.getActiveTable();
        if (currentSheetView != null) {
            hiddenSheetNames = currentSheetView.getSheetTabBar().getAllHideSheetName();
            hiddenSheetAdapter = new HiddenSheetAdapter(hiddenSheetNames);
            if (hiddenSheetListView != null) {
                hiddenSheetListView.setAdapter(hiddenSheetAdapter);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 数据更新调整跟布局MaxView的宽度
     */
    public void updateMaxWidth(int state, boolean scrollToSelected) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        float offset = context.getResources().getDimension(R.dimen.yozo_ui_ss_sheettabbar_image_width);
        maxWidth = outMetrics.widthPixels - (int) (offset * (state == 0 ? 0 : 1) + 0.5f);
        sheetRecyclerView.setRecyclerViewMaxWidth(maxWidth);
        if (scrollToSelected) {
            sheetRecyclerView.scrollToPosition(selectedIndex);
        }
    }

    public void onHideSheet() {
        // Value 425 must be a Boolean; false leaves everything unchanged, true sends action 424
        // and reloads.
        boolean canHideCurrentSheet = (boolean) app.getActionValue(425);
        if (!canHideCurrentSheet) {
            return;
        }
        app.actionEvent(424, 0);
        refreshSheetList();
    }

    public void refreshBarLayout() {
        // For a new file the first call forces state 1, so the more button shows and the width is
        // reduced on that first display only.
        int displayState = (int) app.getActionValue(517);
        if (app.isNewFile() && firstShow) {
            firstShow = false;
            displayState = 1;
        }
        updateMaxWidth(displayState, true);
        moreButton.setVisibility(displayState == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * recyclerview item
     *
     */
    class SheetBarAdapter extends RecyclerView.Adapter<SheetBarAdapter.SheetBarViewHolder> {

        private Context context;
        /**
         * 表格名称
         */
        private List<String> sheetNames;
        /**
         * Defaults to 0; refreshSheetList writes it directly and then notifies on its own.
         */
        private int selectedPosition = 0;


        /**
         * Keeps the caller's list reference, so changes made by the outer class show after a
         * notify.
         */
        public SheetBarAdapter(Context context, List<String> sheetNames) {
            this.context = context;
            this.sheetNames = sheetNames;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        @Override
        public void onBindViewHolder(@NonNull SheetBarViewHolder holder, int position) {
            // String.valueOf shows a null entry as "null" instead of throwing.
            holder.nameView.setText(String.valueOf(sheetNames.get(position)));
            holder.editView.setText(String.valueOf(sheetNames.get(position)));
            if (position == selectedPosition) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.yozo_office_ss_sheet_select_color_phone));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.yozo_office_ss_sheet_select_default_text_color_phone));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        /**
         * Inflated against the parent for layout params but not attached, since the RecyclerView
         * adds the view itself.
         */
        @NonNull
        @Override
        public SheetBarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.yozo_office_ss_recycel_item_sheet_bar_phone, parent, false);
            return new SheetBarViewHolder(inflate);
        }

        /**
         * Any position is accepted without a range check, and a full rebind moves the highlight.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return sheetNames.size();
        }

        class SheetBarViewHolder extends RecyclerView.ViewHolder {

            /**
             * 表格名称
             */
            TextView nameView;
            /**
             * 显示表格名称的线性布局
             */
            LinearLayout itemLayout;
            /**
             * 编辑表格名框
             */
            EditText editView;

            public SheetBarViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_ss_sheet_name);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_ss_sheet_item);
                editView = (EditText) itemView.findViewById(R.id.et_ss_sheet_name);
            }
        }
    }

    /**
     * Backs the hidden-sheet ListView with the array from loadHiddenSheets; the row position is
     * the array index.
     */
    class HiddenSheetAdapter extends BaseAdapter {
        String[] names;

        public HiddenSheetAdapter(String[] names) {
            this.names = names;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HiddenSheetHolder holder;
            if (convertView == null) {
                holder = new HiddenSheetHolder();
                convertView = View.inflate(context, R.layout.yozo_office_ss_listview_item_sheet_unhide_phone, null);
                holder.nameView = convertView.findViewById(R.id.tv_ss_sheet_hide_name);
                convertView.setTag(holder);
            } else {
                holder = (HiddenSheetHolder) convertView.getTag();
            }
            holder.nameView.setText(names[position]);
            return convertView;
        }

        class HiddenSheetHolder {
            TextView nameView;
        }
    }

    /**
     * Turns raw touches on the tab list into tap, long-press and double-tap actions.
     */
    private class SheetGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            View child = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder viewHolder = sheetRecyclerView.getChildViewHolder(child);
                handleHolderClick(viewHolder);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder childViewHolder = sheetRecyclerView.getChildViewHolder(child);
                if (childViewHolder.getLayoutPosition() == sheetAdapter.getSelectedPosition()) {
                    dragPosition = childViewHolder.getLayoutPosition();
                    SheetView currentSheetView = null;
                    if (app != null) {
                        currentSheetView = app.getActiveTable();
                    }
                    if (currentSheetView != null && !currentSheetView.getModel().isProtectBookStructure()) {
                        itemTouchHelper.startDrag(childViewHolder);
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                } else {
                    handleHolderClick(childViewHolder);
                }
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View child = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder childViewHolder = sheetRecyclerView.getChildViewHolder(child);
                if (sheetAdapter != null) {
                    if (childViewHolder.getLayoutPosition() == sheetAdapter.getSelectedPosition()) {
                        int i = sheetAdapter.getSelectedPosition();
                        renamePosition = i;
                        renameOriginalName = sheetNames.get(i);
                        if ((int) app.getActionValue(517) == 0) {
                            return true;
                        }
                        SheetView currentSheetView = app.getActiveTable();
                        if (currentSheetView != null && currentSheetView.isLayoutPending()) {
                            return true;
                        }
                        SheetRenameDialog sheetRenameDialog = new SheetRenameDialog(context, sheetNames.get(i));
                        sheetRenameDialog.showRenameDialog();
                    } else {
                        handleHolderClick(childViewHolder);
                    }
                }
            }
            return true;
        }
    }
}
