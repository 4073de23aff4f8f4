package com.syrotro;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;

import app.editor.EditHandler;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.object.dao.OpenPgFileInfo;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.ui.widget.AbstractToolbar;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WriteActionLog;
import com.syrotro.vivo.office.R;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.TextActionMenu;
import java.util.List;

import org.litepal.LitePal;

/**
 * Controller for presentation documents. It maps selection and edit-mode changes to option and
 * quick option sets, and manages the resume-reading prompt.
 */
public class ViewControllerPG extends ViewControllerBase {

    private RelativeLayout continueLayout;
    private Integer textColor;
    /**
     * Takes 0 when not editing, 2 during text editing, and 1 when an object or multi-cell
     * selection is active.
     */
    private int editMode = 0;

    /**
     * Quick option bar shown while a shape or text is being edited.
     */
    public class PgQuickOptionShapeEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id) {
            return getSubQuickOptionImpl(id);
        }

        @Override
        void setViewState() {
            // Entry 3 of the 55 result is the bold flag and entry 2 the color. With no data, bold
            // shows unchecked.
            Object[] data = (Object[]) getActionValue(55);
            boolean isBold = false;
            if (data != null) {
                isBold = (boolean) data[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_pg_sub_quick_option_id_font_bold,isBold);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_font_color, drawable);
        }


        @Override
        public void onQuickOptionCheckChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.getId() == R.id.yozo_ui_pg_sub_quick_option_id_font_bold) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.BOLD.getName());
                performAction(56, b);
            }
        }

        @Override
        public void onQuickOptionClicked(View view) {

            int id = view.getId();
            if (id == R.id.yozo_ui_pg_quick_option_id_text_box_font_color) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.FONT_COLOR.getName());
                Integer workingColor = null;
                Object[] data = (Object[]) getActionValue(55);
                if (data != null) {
                    workingColor = (Integer) data[2];
                }

                // A tap re-applies the remembered textColor only when the selection already has a
                // different color. No color data, or the same color, opens the full color picker
                // instead.
                if (workingColor != null && workingColor.intValue() != textColor.intValue()) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_pg_quick_option_id_font_size_increase) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.INCREASE_FONT_SIZE.getName());
                performAction(688, true);
            } else if (id == R.id.yozo_ui_pg_quick_option_id_font_size_decrease) {
                ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.REDUCE_FONT_SIZE.getName());
                performAction(688, false);
            } else if (id==R.id.yozo_ui_quick_option_pg_sound_input) {
                optionView.setExpanded(true);
                // Editing starts only if a view exists and is not already editing. The panel is
                // expanded first, so the sound input option shows in an expanded panel.
                EditHandler editHandler = MainApp.getInstance().getActiveMediator().getView();
                if (editHandler != null && !editHandler.isEditing()) {
                    MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                }
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }
    }

    @Override
    protected void onKeyboardChanged(boolean visible, int keyboardHeight) {
        super.onKeyboardChanged(visible, keyboardHeight);
        showOrHideOutline(visible, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected float scrollToShowOrHideTitle(float scrolled, int startOffset, int endOffset, int offset) {
        // When the whole document fits in the viewport, the scroll passes through unchanged and
        // the title is neither shown nor hidden.
        if (isDocumentHeightShorterThanViewport()) {
            return scrolled;
        }
        return super.scrollToShowOrHideTitle(scrolled, startOffset, endOffset, offset);
    }

    @Override
    protected void onSwitchMode(boolean readOnly) {
        super.onSwitchMode(readOnly);
        changeOfficeViewLayoutParam(readOnly);

        // The 433 value is read once for both branches. Null is treated as false, which selects
        // the reduced pg_zero option set with the file tab.
        Object object = getActionValue(433);
        // 不可编辑
        if (readOnly) {
            if (object != null && (boolean) object) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_read_mode, R.id.yozo_ui_main_option_id_pg_file);
            } else {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            activity.hideSoftInput();
            showQuickOption(R.id.yozo_ui_quick_option_pg_read_model);
        } else {
            // 可以编辑
            if (object != null && (boolean)object) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
            } else {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
        }
        // This runs in both modes and resets the text action menu to MODE_SELECT.
        YozoApplication.getInstance().performActionFromApplication(462,
                new Object[]{4, TextActionMenu.MODE_SELECT, null});
        if(!readOnly){
            // Entering edit mode dismisses the resume prompt.
            if (continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only in portrait with the keyboard visible is 621 sent false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (activity.isKeyboardVisible()) {
                performAction(621, false);
            }
        }
    }

    @Override
    protected void onBottomToolbarItemClicked(AbstractToolbar toolbar, int id) {
        if (id != R.id.yozo_ui_bottom_toolbar_play) {
            super.onBottomToolbarItemClicked(toolbar, id);
        } else {
            ReportHelper.reportPlayClick();
            ReportHelper.reportBottomFunction(ReportHelper.DocType.PG.getType(), OS3_1Parameter.BottomFunction.PALY.getName());
            // The resume prompt is dismissed before playback starts from the current page (572
            // with 0).
            if (continueLayout != null && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }
            performAction(572, 0);
        }
    }

    @Override
    public void onMoreDialogCall(int segueId, Object data) {
        if (segueId == 25) {//另存
            // Outside XSpace and the safe box, save-as proceeds directly. Otherwise it waits for
            // dialog confirmation, with the message chosen by the XSpace check first.
            if (!VivoUtils.isXSpaceFile(activity.getIntent())&&!VivoUtils.isSafeBox(activity.getIntent())){
                saveasNew(false);
            }else {
                PrintRemindPhoneVDialog dialog = new PrintRemindPhoneVDialog(activity, new PrintRemindPhoneVDialog.Callback() {
                    @Override
                    public void confirmExport() {
                        saveasNew(false);
                    }
                });
                dialog.setMessageId(VivoUtils.isXSpaceFile(activity.getIntent())?R.string.yozo_ui_save_as_remind_content:R.string.yozo_ui_save_as_safe_remind_content);
                dialog.showPrintRemindVDialog();
            }
            // The save-as report is sent even if the dialog is later dismissed without confirming.
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.SAVE_AS.getName());
        } else if (segueId == 19) {//是否打开批注
            boolean visiable = MainApp.getInstance().PGPageNoteStatus();
            // The note view is toggled only when the requested state differs from the current one,
            // and REVISE_MODE is logged only when turning it on.
            Boolean on = (Boolean) data;
            if (on) {
                if (!visiable) {
                    MainApp.getInstance().showPGPageNote(true);
                    WriteActionLog.onEvent(activity, "REVISE_MODE");
                }
            } else {
                if (visiable) {
                    MainApp.getInstance().showPGPageNote(false);
                }
            }
            ReportHelper.reportSwitchState(ReportHelper.SwitchName.MARK.getName(), ReportHelper.switchStatusName(on));
        } else if (segueId == 28) {//导出长图
            exportImage();
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.EXPORT_LONG_PIC.getName());
        } else if (segueId == 29) {//导出当前页图片
            exportSingleImage();
            ReportHelper.reportDocTypeButtonTwo(ReportHelper.DocType.PG.getType(), ReportTypeEdit.FileOption.EXPORT_PIC_BY_PAGE.getName());
        } else if (segueId == 8) {//从当前播放
            performAction(572, 0);//0-当前页
            ReportHelper.reportSpecialSix(ReportTypeEdit.PptPlay.FORM_CURRENT_PAGE.getName());
        } else if (segueId == 9) {//从第一页播放
            performAction(573, 1);//1-首页
            ReportHelper.reportSpecialSix(ReportTypeEdit.PptPlay.FORM_HOME_PAGE.getName());
        } else {
            super.onMoreDialogCall(segueId, data);
        }
    }

    @Override
    public void preInit() {
        super.preInit();

        initFastScrollBar();
        initContinueLayout();
    }

    @Override
    public void onMainOptionSelected(int id, String content) {
        // The option returned here is needed later to read the default sign state.
        ViewControllerBase.OptionAbstract option = showOption(id);
        if (id == R.id.yozo_ui_main_option_id_pg_file) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.FILE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_edit) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.EDIT.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_insert) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.INSERT.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_sign) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.SIGN.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_play) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.PLAY.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_shape) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.SHAPE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_picture) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.PICTURE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_table) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.TABLE.getName());
        } else if (id == R.id.yozo_ui_main_option_id_pg_chart) {
            ReportHelper.reportSpecialNine(ReportTypeEdit.PptOptionSelect.CHART.getName());
        }
        // Reporting above always runs, but a 517 state of 0 skips all sign and state handling.
        int state = (Integer) getActionValue(517);
        if (state == 0) {
            return;
        }

        // The sign option enters sign mode only when the state is not 2. Any other option in state
        // 2 runs 429 then 355, in that order.
        if (id == R.id.yozo_ui_main_option_id_pg_sign) {
            if (state != 2) {
                Integer temp = ViewControllerBase.getDefaultSignState(option);
                // With no default sign state (null or -1), nothing changes, not even the find
                // layout.
                if (temp == null || temp == -1) {
                    return;
                }
                ((AppFrameActivity) activity).hideFindLayout();
                WriteActionLog.onEvent(activity, "SIGN_MODE");
                performAction(481, null);
                optionView.refreshCurrentOption();
            }
        } else if (state == 2) {
            performAction(429, null);
            performAction(355, null);
        }

    }

    @Override
    public void onExpandAnimator(boolean animToExpand, boolean expandState, OptionView.AnimatorValueHolder animatorValueHolder) {//optionView展开
        super.onExpandAnimator(animToExpand, expandState, animatorValueHolder);
        changeOfficeViewContainerLayout(expandState);

        // When the panel settles collapsed, 788 is sent 0f so no partial offset from the last
        // animation frame is left behind.
        if (!expandState) {
            performAction(788, 0f);//更新
        }
    }

    @Override
    public void onExpandAnimatorUpdated(OptionView.AnimatorValueHolder animatorValueHolder) {//optionView展开
        super.onExpandAnimatorUpdated(animatorValueHolder);
        float start = animatorValueHolder.getStartValue();
        float end = animatorValueHolder.getEndValue();
        float cur = animatorValueHolder.getCurrentValue();
        // The offset is never positive and reaches 0 at the larger endpoint. Expanding from 0 to
        // 300 with the current value at 120 gives -(300 - 120) = -180, and collapsing from 300 to
        // 0 at 120 gives the same -180.
        float height = -(Math.max(end, start) - cur);
        performAction(788, height);//更新
    }

    @Override
    protected void onAppSelectionChanged(int start, int end) {
        int mainOptionId = optionView.currentMainOption();
        int oriMainOptionId = -1;
        Object tag = optionView.getTag();
        if (tag != null) {
            oriMainOptionId = (int) tag;
        }

        // Start 5 is ignored, 4 and 6 leave editing, any other value except 2 enters text editing,
        // and 2 falls through to the object-type switch below.
        if (start == 5) {
            return;
        } else if (start == 4 || start == 6) {
            // wasEditing has to be read before editMode is reset. Otherwise optionBack() could
            // never run when leaving text or selection editing.
            boolean wasEditing = editMode != 0;
            editMode = 0;
            if ((boolean) getActionValue(433)) {
                if (mainOptionId == R.id.yozo_ui_main_option_id_pg_sign) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg, R.id.yozo_ui_main_option_id_pg_edit);
                    if (wasEditing) {
                        optionView.optionBack();
                    }
                }
            } else {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_zero, R.id.yozo_ui_main_option_id_pg_file);
            }
            showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
            optionView.setSoftInputVisible(false);
            return;
        } else if (start != 2) {
            // 进入文字编辑
            optionView.setSoftInputVisible(true);
            editMode = 2;
            int editType = (Integer) getActionValue(577);
            if (editType == 9) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit, R.id.yozo_ui_main_option_id_pg_edit);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                return;
            }
            if (editType == 2) {
                if (optionView.currentMainOption() != R.id.yozo_ui_main_option_id_pg_edit) {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table, R.id.yozo_ui_main_option_id_pg_table);
                } else {
                    optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table, R.id.yozo_ui_main_option_id_pg_edit);
                }
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_edit);
                // Cell selection types other than 0 and 1 count as a selection rather than caret
                // editing, so editMode drops from 2 to 1.
                int cellSelection = TableCellUtil.getCellSelectionType(PUtilities.getActiveEditor(), (byte) 1);
                if (cellSelection != 0 && cellSelection != 1) {
                    editMode = 1;
                }
                return;
            }
            if (editType == 3) {
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table2, R.id.yozo_ui_main_option_id_pg_select_table);
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_object);
                return;
            }
            // The resource must be captured before setMainOptions replaces it, so resChanged
            // reflects whether the option set was actually swapped.
            int oldMainOptionRes = optionView.currentMainOptionRes();
            optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
            // Coming back from sound input switches to the edit tab with false, whatever
            // resChanged would have been.
            if (oriMainOptionId == R.id.yozo_ui_main_option_id_sound_input) {
                optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                return;
            }
            boolean resChanged = oldMainOptionRes != optionView.currentMainOptionRes();
            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, resChanged);
            showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
            return;
        }

        Integer type = (Integer) getActionValue(577);
        // Type 0 returns before editMode is touched, so the previous mode stays.
        if (type == 0) {
            return;
        }
        editMode = 1;

        switch (type) {
            case 3:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_table2, R.id.yozo_ui_main_option_id_pg_select_table);
                optionView.setSoftInputVisible(true);
                showQuickOption(R.id.yozo_ui_quick_option_pg_table_object);
                break;
            case 4:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_chart, R.id.yozo_ui_main_option_id_pg_chart);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_chart);
                break;
            case 5:
            case 9:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit);
                // An end of 99 opens the shape tab and 0 opens the edit tab. Any other value keeps
                // the tab that setMainOptions left current.
                if (end == 99) {
                    optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_shape);
                } else if (end == 0) {
                    optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit);
                }
                optionView.setSoftInputVisible(true);
                if (type == 5) {
                    showQuickOption(R.id.yozo_ui_quick_option_pg_shape_edit);
                } else {
                    // Type 9 picks the text-box quick option only when 578 reports that the shape
                    // accepts text.
                    boolean tempShow = (boolean) getActionValue(578);
                    if (tempShow) {//当前选中形状是否可以录入文字
                        showQuickOption(R.id.yozo_ui_quick_option_pg_text_box);
                    } else {
                        showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                    }
                }
                break;
            case 8://图片
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_picture, R.id.yozo_ui_main_option_id_pg_picture);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_picture);
                break;
            case 10://形状
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_no_edit, R.id.yozo_ui_main_option_id_pg_shape);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                break;
            case 14:
            case 15:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg);
                optionView.setSoftInputVisible(false);
                showQuickOption(R.id.yozo_ui_quick_option_pg_edit_model);
                break;
            default:
                optionView.setMainOptions(R.array.yozo_ui_main_option_pg_shape_can_edit, R.id.yozo_ui_main_option_id_pg_shape);
                optionView.setSoftInputVisible(true);
                showQuickOption(R.id.yozo_ui_quick_option_pg_shape);
                break;
        }
    }

    @Override
    protected void onSignModeChanged(boolean enable) {
    }

    public void setContinueFromLastPositionFuns() {
        if (isOpenedFile()) {
            // Any exception during the lookup is swallowed and leaves the prompt's visibility
            // unchanged.
            try {
                List<OpenPgFileInfo> fileInfoList = LitePal.where("fileName = ?", activity.yozoApplication.getFilePath()).find(OpenPgFileInfo.class);
                // Only the first stored record for the path is used. An empty result leaves the
                // layout as it was.
                if (fileInfoList != null && fileInfoList.size() != 0) {
                    OpenPgFileInfo fileInfo = fileInfoList.get(0);
                    long time = System.currentTimeMillis() - fileInfo.getCloseTime();
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int and is compared
                    // against a long. A negative difference, from a close time in the future,
                    // still shows the prompt.
                    if (time > (24 * 60 * 60 * 1000)) {//24小时
                        // Every place that hides the prompt also removes any queued 30001, so a
                        // delayed message does not act after the prompt is gone.
                        this.handler.removeMessages(30001);
                        continueLayout.setVisibility(View.GONE);
                    } else {
                        continueLayout.setVisibility(View.VISIBLE);
                        continueLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        AppCompatTextView msg = (AppCompatTextView) continueLayout.findViewById(R.id.textView_msg);
                        AppCompatTextView button = (AppCompatTextView) continueLayout.findViewById(R.id.continue_button);
                        String des = msg.getText().toString() + getActivity().getResources().getString(com.syrotro.appres.R.string.yozo_ui_content_description_tap_format_str) + button.getText().toString();
                        continueLayout.announceForAccessibility(des);
                        if(ContentDescriptionUtils.isTalkBackEnabled(getActivity())){
                            // With TalkBack on, the pending 30001 message waits 5000 ms instead of
                            // 3000 ms, giving the announcement time to be read.
                            handler.sendEmptyMessageDelayed(30001, 5000);
                        }else{
                            handler.sendEmptyMessageDelayed(30001, 3000);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            continueLayout.setVisibility(View.GONE);
        }
        // The listener is attached in every branch, even when the prompt stays hidden.
        continueLayout.findViewById(R.id.continue_button).setOnClickListener(v -> {
            restoreLastReadPosition(v);
        });
    }

    @Override
    public void onReportSend(String url) {
    }

    @Override
    public void onReportOpen(String url) {
    }

    @Override
    public void onReportUpgrade() {
    }

    @Override
    public void onReportFeedBack() {
    }

    @Override
    public void onReportOpen() {
    }

    @Override
    public void onReportSend() {
    }
}
