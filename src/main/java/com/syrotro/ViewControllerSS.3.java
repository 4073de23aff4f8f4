package com.syrotro;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.util.AwManager;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;
import emo.commonkit.caption.HyperLink;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.utils.UiUtil;

public class ViewControllerSS extends ViewControllerBase {

    private String doc_state;

    private int editMode = 0;//0文档模式，1单元格编辑，2，浮动对象编辑,3图表编辑

    private Integer fillColor;

    private Integer textColor;

    Dialog freezeDialog = null;

    private TextView tv_hyperlink_select;
    private boolean isSelectedHyperlinkCell = false;//记录当前选中cell是否为含有超链接的单元格

    @Override
    protected int getSignMainOptionId() {
        return R.id.yozo_ui_main_option_id_ss_sign;
    }

    @Override
    protected int getThemeRes() {
        return R.style.yozo_ui_ss_style_phone;

    }

    /**
     * Returns silently without a SheetView. An empty or null name shows an error, and a
     * non-searchable sheet returns without searching. Only a located range closes the find layout.
     */
    public void gotoLocationCell(String cellName) {
        SheetView sheetView = (SheetView) getActionValue(605);
        if (sheetView == null) {
            return;
        }
        if (cellName == null || cellName.length() == 0) {
            AwManager.showErrorKey("w1_prompt_cell_location");
            return;
        }

        boolean searchable = sheetView.isSearchable();
        if (!searchable)
            return;
        RangeEditHelper helper = new RangeEditHelper(sheetView.getModel());
        Object range = helper.locateRange(cellName, false);
        if (range == null) {
            Worksheet activeSheet = sheetView.getActiveSheet();
            int protectOption = activeSheet.getProtectOption();
            if (activeSheet.isProtected() && (protectOption & 1) == 0 && (protectOption & 2) == 0) {
            }
        } else {
            ((AppFrameActivity) activity).hideFindLayout();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 20006:
                // msg.obj must be a String, since the zoom text comes from action 14.
                String text = (String) msg.obj;
                zoomValueView.setVisibility(View.VISIBLE);
                zoomValueView.bringToFront();
                zoomValueView.setText(text);
                // Dropping the pending 20007 before re-posting restarts the timer, so the zoom
                // label hides 700 ms after the last zoom update rather than the first.
                handler.removeMessages(20007);
                handler.sendEmptyMessageDelayed(20007, 700);
                return true;
            // 20007 can arrive after the view is gone, hence the null check here but not in 20006.
            case 20007:
                if (zoomValueView != null)
                    zoomValueView.setVisibility(View.GONE);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    protected int[] getBottomToolbarVisibleItem() {
        // The first slot is change-orientation when auto-rotate is off and lock-orientation
        // otherwise. Favorite is added only for non-XSpace files on devices that support it,
        // giving 6 items instead of 5.
        boolean autoRotateOff = UiUtil.isAutoRotateOff(activity);
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        boolean isFavoriteSupport = VivoUtils.isFavoriteSupport(activity);
        int id = R.id.yozo_ui_bottom_toolbar_screen_change_orientation;
        if (!isXSpaceFile && isFavoriteSupport) {
            return new int[]{(autoRotateOff ? id : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation),
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview,
                    R.id.yozo_ui_bottom_toolbar_share,
                    R.id.yozo_ui_bottom_toolbar_favorite,
                    com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter,
                    R.id.yozo_ui_bottom_toolbar_search
            };
        }
        return new int[]{(autoRotateOff ? id : R.id.yozo_ui_bottom_toolbar_screen_lock_orientation),
                com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview,
                R.id.yozo_ui_bottom_toolbar_share,
                com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter,
                R.id.yozo_ui_bottom_toolbar_search
        };
    }

    @Override
    public void init() {
        super.init();
        textColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000);
        // Opaque white in ARGB, all four bytes 0xff.
        fillColor = 0xffffffff;
        optionView.setSoftInputDrawable(R.drawable.yozo_ui_option_view_soft_input_ss);
        optionView.setExpandButtonDrawable(R.drawable.yozo_ui_option_view_expand_ss);
        performAction(598, Boolean.TRUE);
        // Edit is the main option selected at start, paired with the edit-model quick option
        // below.
        optionView.setMainOptions(R.array.yozo_ui_main_option_ss, R.id.yozo_ui_main_option_id_ss_edit);//default option
        showQuickOption(R.id.yozo_ui_quick_option_ss_edit_model);// default quick option
        setupFrameBottom();
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_lock_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_lock_orientation_ss);
        titleToolbar.setItemReplaceIcon(R.id.yozo_ui_bottom_toolbar_screen_change_orientation, com.syrotro.appres.R.drawable.yozo_ui_title_toolbar_icon_screen_change_orientation_ss);
        setBottomToolbarItem();
        updateToolbarScreenOrientation(false);

    }

    @Override
    protected void onAppActionPerformed(int actionID, Object value) {
        switch (actionID) {
            // Only when action 583 reports TRUE are 428 and then 886 performed; otherwise this
            // action does nothing here.
            case 886:
                Boolean lock = (Boolean) getActionValue(583);
                if (Boolean.TRUE.equals(lock)) {
                    performAction(428, null);
                    performAction(886, null);
                }
                break;
            case 14:
                // The text is handed to the handler as message 20006 rather than set on the view
                // here.
                String text = (String) value;
                handler.obtainMessage(20006, text)
                        .sendToTarget();
                break;
            case 695:
                Object sheetViewtmp = getActionValue(605);
                if (null != tv_hyperlink_select && null != sheetViewtmp) {
                    SheetView sheetView = (SheetView) sheetViewtmp;
                    String celIndex = "";
                    int row = 0;
                    if (null != value) {
                        BasicRange range = (BasicRange) value;
                        int column = range.getStartColumn();
                        row = range.getStartRow();
                        celIndex = sheetView.getActiveSheet().revertColumn(column);
                    } else {
                        //在选中超链接单元格后，点击空白处没有点选单元格时，退出超链接选择
                        if(isSelectedHyperlinkCell){
                            sheetView.setHyperlinkStatus(false);
                            insertHyperlink(null);
                            quitHyperlinkView();
                            return;
                        }

                        if (null != sheetView.getActiveSheet()) {
                            int column = sheetView.getActiveSheet().getActiveColumn();
                            row = sheetView.getActiveSheet().getActiveRow();
                            celIndex = sheetView.getActiveSheet().revertColumn(column);
                        }
                    }
                    // Rows are zero-based, so the label shows row + 1; start row 0 is shown as
                    // "1". If the active sheet is null, celIndex stays "" and row stays 0, so the
                    // cell part is just "1".
                    tv_hyperlink_select.setText(String.format(activity.getString(R.string.yozo_ui_ss_text_hyperlink_cell),
                            sheetView.getActiveSheet(), celIndex + String.valueOf(row + 1)));
                }
                break;
            case 597:
                if (value instanceof Object[]) {
                    Object[] args = (Object[]) value;
                    boolean withAnimation = (Boolean) args[0];
                    boolean fullScreen = (Boolean) args[1];
                    if (withAnimation) {
                        if (fullScreen) {
                            setFullScreen(false, withAnimation);
                        } else {
                            setFullScreen(true, withAnimation);
                        }
                    } else {
                        if (fullScreen) {
                            setFullScreen(false);
                        } else {
                            setFullScreen(true);
                        }
                    }
                } else {
                    boolean fullScreen = (Boolean) value;
                    if (fullScreen) {
                        setFullScreen(false);
                    } else {
                        setFullScreen(true);
                    }
                }
                setStatusBarShowOrHide();
                break;
            case 789:
                optionView.setExpanded(false);
                break;
            case 697:
                activity.hideSoftInput();
                // Hides the keyboard before inserting; a null value is passed on as a null
                // hyperlink.
                insertHyperlink(value == null ? null : (HyperLink) value);
                break;
            default:
                super.onAppActionPerformed(actionID, value);
                break;
        }
    }


    @Override
    protected void onAppSelectionChanged(int selectedType, int selectedIndex) {
        //处于选区范围选择模式时，不去切换Option，并隐藏软键盘按钮
        if (isInSelectRange) {
            performAction(598, Boolean.TRUE);
            optionView.setSoftInputVisible(false);
            return;
        }
        // default handles every selectedType except 2, including 3, which is checked further down.
        switch (selectedType) {
            default:
                optionView.setSoftInputVisible(true);
                int func_id = ((Integer) getActionValue(577)).intValue();
                // editMode is reset to 0 only on this branch. For func_id 9 with selectedType
                // other than 1, for func_id 5 without a textbox, and for any other func_id,
                // editMode keeps whatever value the previous selection left.
                if (func_id == 12) {

                    this.editMode = 0;//文档编辑模式
                    Object sheetView = getActionValue(605);
                    if (sheetView != null) {
                        SheetView sheetView1 = (SheetView) sheetView;
                        if (sheetView1.isEditing()) {
                            this.editMode = 1;//单元格编辑
                        }
                    }
                } else if (func_id == 9) {
                    if (selectedType == 1) {
                        this.editMode = 2;//浮动对象编辑
                    }
                } else if (func_id == 1) {
                    this.editMode = 3;//图表编辑
                } else if (func_id == 5) {
                    boolean isTextbox = (boolean) getActionValue(578);
                    if (isTextbox)
                        this.editMode = 2;//浮动对象编辑
                }
                if (this.editMode == 1) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_cell_edit);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_cell_edit);


                } else if (this.editMode == 2) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_edit);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_shape_edit);
                    performAction(583, false);
                } else if (this.editMode == 3) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss_sheet_chart_edit, R.id.yozo_ui_main_option_id_ss_file);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_chart_sheet_edit);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_ss);
                    showQuickOption(R.id.yozo_ui_quick_option_ss_edit_model);
                }

                // With selectedType 3, the user stays on View, Edit, Insert, Formula or Sign
                // instead of being switched to Edit. The optionView tag takes precedence over
                // currentMainOption(), and -1 means no option is current.
                if (selectedType == 3) {
                    int currentMainOption = optionView.getTag() == null ? optionView.currentMainOption() : (int) optionView.getTag();
                    if (currentMainOption != -1) {
                        if (currentMainOption == R.id.yozo_ui_main_option_id_ss_view
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_edit
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_insert
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_formula
                                || currentMainOption == R.id.yozo_ui_main_option_id_ss_sign) {
                            return;
                        }
                    }
                }

                Object actionValue = getActionValue(605);
                // The soft input is requested only when no cell is being edited. With no SheetView
                // (null) it is requested as well.
                boolean showSoftInput = actionValue == null || !((SheetView) actionValue).isEditing();
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_ss_edit, showSoftInput);
                break;
            case 2://选中浮动对象

                this.editMode = 2;
                performAction(583, false);
                performAction(599, null);

                func_id = ((Integer) getActionValue(577)).intValue();
                // Only func_id 5 keeps the keyboard up when a floating object is selected.
                if (func_id != 5) {
                    hideSoftInput(null);
                }
                switch (func_id) {
                    case 4:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_chart_selected, R.id.yozo_ui_main_option_id_ss_chart);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_chart);
                        break;
                    case 10:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                        break;
                    case 8:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_picture_selected, R.id.yozo_ui_main_option_id_ss_picture);
                        optionView.setSoftInputVisible(false);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_picture);
                        break;
                    case 5:
                    case 9:
                        // selectedIndex 0 opens the shape-edit option set on Edit; any other index
                        // opens the shape-selected set on Shape.
                        if (selectedIndex == 0) {
                            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_edit, R.id.yozo_ui_main_option_id_ss_edit);
                        } else {
                            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        }
                        optionView.setSoftInputVisible(true);
                        // func_id 5 always uses the shape-edit quick option; only func_id 9 checks
                        // action 578 to tell a textbox from a shape.
                        if (func_id == 5) {
                            showQuickOption(R.id.yozo_ui_quick_option_ss_shape_edit);
                            break;
                        } else {
                            boolean isTextbox = (boolean) getActionValue(578);

                            if (isTextbox) {
                                showQuickOption(R.id.yozo_ui_quick_option_ss_text_box);
                            } else {
                                showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                            }
                            break;
                        }

                    default:
                        optionView.setMainOptions(R.array.yozo_ui_main_option_ss_shape_selected, R.id.yozo_ui_main_option_id_ss_shape);
                        optionView.setSoftInputVisible(true);
                        showQuickOption(R.id.yozo_ui_quick_option_ss_shape);
                        break;
                }
                break;

        }
    }

    @Override
    protected void onKeyboardChanged(boolean keyboardVisible, int height) {
        super.onKeyboardChanged(keyboardVisible, height);
        // Only when the keyboard closes in landscape outside read mode. The handler is posted so
        // it runs after this callback returns.
        if (!keyboardVisible && !isReadViewMode()) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handler.post(() -> onKeyboardHiddenInLandscape());
            }
        }
    }

    @Override
    public void onExpandAnimator(boolean expanded, boolean isDown, OptionView.AnimatorValueHolder holder) {
        super.onExpandAnimator(expanded, isDown, holder);
        changeOfficeViewContainerLayout(isDown);
    }

    @Override
    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int itemId) {
        // Card view is reported and recorded as the preview state before its tip dialog is shown.
        if (itemId == com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_cardview) {
            //卡片式阅读
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.SS.getType(), OS3_1Parameter.BottomFunction.CARDVIEW.getName());
            ReportHelper.reportDocStatEvent(ReportHelper.DocStat.Preview.getName());
            doc_state = ReportHelper.DocStat.Preview.getName();
            showCardViewTipDialog(showCardViewTask);
        } else {
            super.onBottomToolbarItemClicked(toolbar, itemId);
        }
    }

    @Override
    protected void onBottomToolbarItemCheckedChanged(AbstractToolbar toolbar, int itemId, boolean checked) {
        //筛选列表
        if (itemId == com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter) {
            ReportHelper.reportDocFunctionThree(ReportHelper.DocType.SS.getType(), OS3_1Parameter.BottomFunction.SELECT.getName());
            performAction(494, null);
            ReportHelper.reportSevenSeven(ReportTypeEdit.ExcelViewOption.FILTER.getName());
            // The checked argument is ignored; the toolbar check mark is set from the filter state
            // read back after toggling, so it matches the sheet rather than the tap.
            boolean hasFilter = (boolean) getActionValue(494);
            if (null != bottomToolbar) {
                bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, hasFilter);
            }
        } else {
            super.onBottomToolbarItemCheckedChanged(toolbar, itemId, checked);
        }


    }


    @Override
    public void onReportOpen(String doc_type) {
    }

    @Override
    public void onReportOpen() {
    }

    @Override
    public void onReportUpgrade() {
    }

    @Override
    public void onReportSend(String doc_type) {
    }

    @Override
    public void onReportSend() {
    }

    @Override
    public void onReportFeedBack() {
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        super.onExpandChanged(expanded);
        if (expanded) {
            performAction(613, null);
        } else {
            if (!isReadViewMode()) {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // After a collapse in landscape outside read mode, the follow-up waits 250 ms;
                    // expanding instead performs 613 at once.
                    handler.postDelayed(() -> onOptionCollapsedInLandscape(),  250);
                }
            }
        }
    }

    @Override
    public void onMainOptionSelected(int mainOptionId, String mainOptionName) {
        // The previous option is captured before showOption changes the tag, so it can be restored
        // below. It falls back to the Edit option when no tag is set.
        int preOptionId = optionView.getTag() != null ? (int) optionView.getTag() : R.id.yozo_ui_main_option_id_ss_edit;
        ViewControllerBase.OptionAbstract currentOptionLayout = showOption(mainOptionId);
        //report
        if (mainOptionId == R.id.yozo_ui_main_option_id_ss_file) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.FILE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_view) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.VIEW;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_edit) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.EDIT;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_insert) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.INSERT;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_formula) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.FORMULA;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_sign) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.SIGN;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
            showScrollWidthTwoFingerTipDialog(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_shape) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.SHAPE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_picture) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.PICTURE;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        } else if (mainOptionId == R.id.yozo_ui_main_option_id_ss_chart) {
            ReportTypeEdit.ExcelOptionSelect excelOptionSelect = ReportTypeEdit.ExcelOptionSelect.CHART;
            ReportHelper.reportSevenTen(excelOptionSelect.getName());
        }
        // signState 0 skips all sign handling. Selecting Sign while the state is not 2 tries to
        // enter sign mode; selecting any other option while the state is 2 leaves it.
        int signState = (Integer) getActionValue(517);
        if (signState != 0) {
            if (mainOptionId == R.id.yozo_ui_main_option_id_ss_sign) {
                if (signState != 2) {
                    Integer defaultSignState = getDefaultSignState(currentOptionLayout);
                    // A null or -1 default sign state aborts before the find layout is hidden or
                    // 481 is performed.
                    if (defaultSignState == null || defaultSignState == -1) {
                        return;
                    }
                    ((AppFrameActivity) activity).hideFindLayout();
                    performAction(481, null);
                    Boolean jgqErrEnd = (Boolean) getActionValue(680);
                    if (jgqErrEnd != null && jgqErrEnd) {
                        final int finalPreOptionId = preOptionId;
                        // After action 680 reports TRUE, the switch back to the previous option is
                        // posted, so it runs after this selection callback has returned instead of
                        // re-entering it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                optionView.switchMainOption(finalPreOptionId);
                            }
                        });
                        return;
                    }
                    onSignModeChanged(true);
                    optionView.refreshCurrentOption();
                } else {
                    onSignModeChanged(true);
                }
            } else if (signState == 2) {
                performAction(429, null);
                performAction(355, null);
                onSignModeChanged(false);
            }
        }
    }

    @Override
    public void onMoreDialogCall(int itemId, Object tag) {
        if (itemId == 25) {
            // XSpace and safe-box files show a reminder first, and save-as runs only from
            // confirmExport. The message is chosen by the XSpace check first, so a file that is
            // both gets the XSpace text.
            if (VivoUtils.isXSpaceFile(activity.getIntent()) || VivoUtils.isSafeBox(activity.getIntent())) {
                //弹窗提示
                PrintRemindPhoneVDialog printVDialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        saveasNew(false);
                    }
                });
                printVDialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent()) ? R.string.yozo_ui_save_as_remind_content : R.string.yozo_ui_save_as_safe_remind_content);
                printVDialog.showPrintRemindVDialog();
            } else {
                saveasNew(false);
            }
            // The save-as report is sent as soon as the item is chosen, whether or not the
            // reminder is later confirmed.
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
            return;
        }

        if (itemId == 20) {
            Object sheetViewObj = getActionValue(605);
            // Only a non-searchable SheetView blocks the find layout; if 605 yields no SheetView,
            // the layout is still shown.
            if (sheetViewObj instanceof SheetView) {
                SheetView sheetView = (SheetView) sheetViewObj;
                if (!sheetView.isSearchable()) {//查找被保护的会出现异常
                    return;
                }
            }
            ((AppFrameActivity) activity).showFindLayout(1);
            ReportTypeEdit.ExcelViewOption excelViewOption = ReportTypeEdit.ExcelViewOption.LOCATION;
            ReportHelper.reportSevenSeven(excelViewOption.getName());

            return;
        }

        if (itemId == 21) {
            performAction(278, null);
            ReportTypeEdit.ExcelViewOption excelViewOption = ReportTypeEdit.ExcelViewOption.HUNDRED_PERCENT;
            ReportHelper.reportSevenSeven(excelViewOption.getName());
            return;
        }

        if (itemId == 22) {
            // Any value above -1 from 363 counts as frozen, and a second tap unfreezes. The int
            // cast assumes 363 always yields a non-null number.
            boolean isFreezing = (int) getActionValue(363) > -1;
            if (isFreezing) {
                performAction(363, false);
            } else {

                final VigourDialogBuilder builder = new VigourDialogBuilder(activity, -1);
                builder.setTitle(activity.getResources().getString(com.syrotro.vivo.pdf.R.string.yozo_ui_ss_option_text_view_freeze));

                // The position of each entry is the 'which' index given to performChoiceAction: 0
                // current position, 1 first row, 2 first column. Reordering this array changes
                // what each choice does.
                String[] data = {
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_current_position_read),
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_first_row_read),
                        activity.getResources().getString(R.string.yozo_ui_ss_option_text_view_freeze_first_column_read)};
                builder.setItems(data, (dialog, which) -> performChoiceAction(dialog, which));
                builder.setNegativeButton(com.syrotro.appres.R.string.yozo_ui_cancel, (dialog, which) -> dismissFreezeDialog(dialog, which));
                // The dialog is kept in a field so it can be dismissed later.
                freezeDialog = builder.create();
                freezeDialog.show();
            }
            return;
        }
        if (itemId == 28) {
            // Both export items pass 1; the boolean is true for the long-picture export and false
            // for the per-page export, as the report names show.
            exportSSpicture(1, true);
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
            return;
        }
        if (itemId == 29) {
            exportSSpicture(1, false);
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.SS.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
            return;
        }
        super.onMoreDialogCall(itemId, tag);
    }
}
