package com.syrotro;
import android.content.res.Configuration;
import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.object.dao.OpenWordFileInfo;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.dialog.SkipLocationProgressDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.GotoPageDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupIconText;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.BlockUtil;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.UiUtil;
import java.util.List;

import org.litepal.LitePal;

/**
 * wp视图控制类
 */

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {

    //继续阅读浮层
    private View continueLayout;
    //进度条
    private SkipLocationProgressDialog skipProgressDialog;

    /**
     * Option page of the wp view menu. It wires every control on the page to itself and mirrors
     * stored preferences and action values back into the controls.
     */
    private class WpViewOption extends ViewControllerBase.OptionAbstract implements OptionGroupRecyclerView.Callback,
            View.OnClickListener, OptionGroupIconText.OnCheckedChangeListener,
            OptionGroupCheckbox.OnCheckedChangeListener {
        //屏幕常亮
        protected static final String SCREEN_STAY_ON = "screen_stay_on";
        //适应屏幕
        protected static final String FIT_SCREEN_ON = "fit_screen_on";

        /**
         * This initializer runs before the constructor body, so detailView is already inflated
         * when the constructor calls findViewById on it.
         */
        private View detailView = View.inflate(ViewControllerWP.this.activity,
                R.layout.yozo_ui_option_page_layout_wp_view, null);

        private OptionGroupButton rotateScreenView;
        private OptionGroupCheckbox fitScreenBox;
        private OptionGroupCheckbox lightCheckBox;
        private OptionGroupCheckbox showCommentBox;
        private OptionGroupCheckbox lockScreenView;

        private OptionGroupIconText nightPatternView;
        private OptionGroupRecyclerView changeBackgroundView;
        private OptionGroupCheckbox eyesPatternView;

        WpViewOption() {
            super(true);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_bookmark_insert).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_bookmark_catalog).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_find_replace).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_catalog).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_goto).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_count).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_more_background).setOnClickListener(this);

            eyesPatternView = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_eyes_pattern);
            nightPatternView = (OptionGroupIconText) detailView.findViewById(R.id.yozo_ui_wp_option_id_night_pattern);
            changeBackgroundView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_wp_option_id_change_background);

            eyesPatternView.setOnCheckedChangeListener(this);
            nightPatternView.setOnCheckedChangeListener(this);
            changeBackgroundView.setCallback(this);

            lightCheckBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_screen_light_layout);
            fitScreenBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_fit_screen_layout);
            //如果是只读则不会显示书签
            if (isReadOnlyFile()) {
                detailView.findViewById(R.id.yozo_ui_bookmark_button_container).setVisibility(View.GONE);
            }

            boolean booleanSP = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse(SCREEN_STAY_ON);
            lightCheckBox.setChecked(booleanSP);
            // The listener is attached only after the saved value is applied, so restoring the
            // state cannot reach onCheckedChanged and call controlScreenLight or rewrite the
            // preference.
            lightCheckBox.setOnCheckedChangeListener(this);

            boolean fitScreenChecked = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse(FIT_SCREEN_ON);
            fitScreenBox.setChecked(fitScreenChecked);
            fitScreenBox.setOnCheckedChangeListener(this);

            lockScreenView = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_lock_screen_orientation);
            lockScreenView.setOnCheckedChangeListener(this);

            rotateScreenView = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_rotate_screen_orientation);
            rotateScreenView.setOnClickListener(this);

            showCommentBox = (OptionGroupCheckbox) detailView.findViewById(R.id.yozo_ui_wp_option_id_show_comment);
            // setChecked takes a primitive boolean, so a null action value would throw when it is
            // unboxed here.
            showCommentBox.setChecked((Boolean) MainApp.getInstance().getActionValue(893));
            showCommentBox.setOnCheckedChangeListener(this);

            //应用滚动条动画
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object value) {
            //更改查找或替换文字
            int flag = (Integer) getActionValue(517);
            String text = activity.getString(flag == 0 ? R.string.yozo_ui_wp_option_text_view_find : R.string.yozo_ui_wp_option_text_view_find_replace);
            OptionGroupButton button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_wp_option_id_find_replace);
            button.setText(text);

            //显示批注
            showCommentBox.setChecked((Boolean) MainApp.getInstance().getActionValue(893));
            //护眼模式
            boolean booleanSP = SharedPreferencesUtil.getInstance(activity).getBooleanSPDefFalse("wp_protect_eyes_mode");
            eyesPatternView.setChecked(booleanSP);

            if (flag == 0) {
                lightCheckBox.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_screen_stay_on_line).setVisibility(View.VISIBLE);
            } else {
                lightCheckBox.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_screen_stay_on_line).setVisibility(View.GONE);
            }

            //多窗口模式下,隐藏旋转屏幕和锁定屏幕方向
            if (((AppFrameActivity) activity).getMultiWindowMode() != 0) {
                rotateScreenView.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.GONE);
                return;
            }

            // 旋转屏幕
            if (UiUtil.isAutoRotateOff(activity)) {
                rotateScreenView.setVisibility(View.VISIBLE);
                lockScreenView.setVisibility(View.GONE);
            } else {
                // 锁定屏幕方向
                rotateScreenView.setVisibility(View.GONE);
                lockScreenView.setVisibility(View.VISIBLE);
                // If the lock is not checked, the orientation is reset to 2. This is the same mode
                // the lock checkbox applies when unchecked, so both paths agree.
                boolean checked = checkScreenOrientation(12);
                lockScreenView.setChecked(checked);
                if (!checked) {
                    setScreenOrientation(2);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_option_id_bookmark_insert) {
                insetBookMark();

            } else if (id == R.id.yozo_ui_wp_option_id_bookmark_catalog) {
                showOption(id);

            } else if (id == R.id.yozo_ui_wp_option_id_find_replace) {
                //点击查找选项打开查找完成后,报送查找元素
                ((AppFrameActivity) activity).showFindLayout(0);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.FIND_REPLACE.getName());

            } else if (id == R.id.yozo_ui_wp_option_id_catalog) {
                showOption(R.id.yozo_ui_wp_option_id_catalog);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.INDEX.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_goto) {
                // Ignores rapid repeat taps so one burst of clicks cannot open several goto-page
                // dialogs.
                if (Utils.isFastClick()) {
                    return;
                }
                GotoPageDialog dialog = new GotoPageDialog(castActivity());
                dialog.show();
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.JUMP.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_count) {
                showOption(R.id.yozo_ui_wp_option_id_count);
                ReportHelper.reportPrintButton(ReportTypeEdit.WordView.WORD_COUNT.getName());
            } else if (id == R.id.yozo_ui_wp_option_id_rotate_screen_orientation) {
                //根据当前方向切换屏幕方向
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setScreenOrientation(7);
                } else {
                    setScreenOrientation(6);
                }

            } else if (id == R.id.yozo_ui_wp_option_id_more_background) {
                showOption(R.id.yozo_ui_wp_option_id_more_background);
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView groupView, int groupPosition, int checkedPosition) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView groupView, int position, boolean isChecked) {

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkbox, boolean isChecked) {
            // The fit-screen box only stores its value here. Nothing is applied to the view
            // immediately.
            if (checkbox.getId() == R.id.yozo_ui_screen_light_layout) {
                controlScreenLight(isChecked);
                //屏幕常亮
                SharedPreferencesUtil.getInstance(activity).putBooleanSP(SCREEN_STAY_ON, isChecked);

            } else if (checkbox.getId() == R.id.yozo_ui_fit_screen_layout) {
                //适应屏幕
                SharedPreferencesUtil.getInstance(activity).putBooleanSP(FIT_SCREEN_ON, isChecked);
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_eyes_pattern) {
                // The action is sent first and then persisted. setViewState later reads the same
                // "wp_protect_eyes_mode" key to restore the checkbox.
                performAction(704, isChecked);
                SharedPreferencesUtil.getInstance(activity).putBooleanSP("wp_protect_eyes_mode", isChecked);
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_lock_screen_orientation) {
                //锁定屏幕方向
                int mode = isChecked ? 12 : 2;
                setScreenOrientation(mode);

            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_show_comment) {
                //处于按压状态时候才发送显示批注的action
                if (checkbox.isPressed()) {
                    YozoApplication.getInstance().performActionEvent(893, isChecked);
                }
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupIconText groupText, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView groupView, int position) {

        }
    }

    /**
     * Handles the continue-reading overlay. It jumps to the stored reading position of the current
     * file and then hides the overlay.
     */
    private class WpViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {

                // When blocked, the handler returns before the message is removed, so the overlay
                // stays visible.
                if (BlockUtil.isBlocked()) {
                    return;
                }
                //报送ViewWP操作
                ReportHelper.reportDocTypeSeven(ReportHelper.DocType.WP.getType());
                //文档列表
                List<OpenWordFileInfo> openFileInfos = null;
                // A failed query is swallowed. openFileInfos then stays null, the jump is skipped,
                // and the overlay is still hidden below.
                try {
                    //查询当前文件记录的阅读位置
                    openFileInfos = LitePal.where("fileName = ?",
                            activity.yozoApplication.getFilePath()).
                            find(OpenWordFileInfo.class);
                } catch (Exception ignored) {
                }

                // Only the first matching record is used if several share the file name.
                if (openFileInfos != null && openFileInfos.size() != 0) {
                    //获取记录的值
                    int scrollY = openFileInfos.get(0).getScrollY();

                    // 当前阅读位置和要跳转的位置的比较,当前位置超过要跳转的位置,则直接跳转到该位置,
                    // 不超过,则显示进度条
                    int currentPosition = (Integer) getActionValue(887);
                    // Equal positions count as already reached and jump directly without a
                    // progress dialog.
                    if (currentPosition >= scrollY) {
                        performAction(358, scrollY);
                    } else {
                        // Only one progress dialog is kept at a time. An existing one is dismissed
                        // before a new one replaces the reference.
                        if (skipProgressDialog != null && skipProgressDialog.isShow()) {
                            //已显示的进度条先关闭
                            skipProgressDialog.dismissAllowingStateLoss();
                            skipProgressDialog = null;
                        }
                        skipProgressDialog = new SkipLocationProgressDialog();
                        skipProgressDialog.show(activity.getSupportFragmentManager(), "skip");
                    }
                }
                //取消计时消息,隐藏继续阅读按钮
                handler.removeMessages(4097);
                continueLayout.setVisibility(View.GONE);
            }
        }
    }
}
