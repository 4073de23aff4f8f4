/*
 * Shows a bottom "more" panel for an open document, with a header (type icon, file name, page
 * count) and a tab strip over a ViewPager2 of option pages chosen by the document type.
 * initFragment builds the fragment list and the tab labels, and both the portrait pager (initView)
 * and the landscape pager (initLandscape) read them. A shared StringBuilder collects the spoken
 * description of the header, first in loadData and then from page counts loaded on a background
 * thread in onResume. Each child page calls back into onCall, which throttles repeated taps,
 * forwards the action to the host callback and closes the dialog for most actions.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import app.compat.AccessibilityHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.report.OS3_1Parameter;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiPhoneMoreDialogBinding;
import com.syrotro.ui.entity.AutoSaveEntity;
import com.syrotro.ui.fragment.BaseMoreDialogFragment;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.ui.fragment.MDLookOverFragment;
import com.syrotro.ui.fragment.MDPlayFragment;
import com.syrotro.ui.fragment.MDRevisionFragment;
import com.syrotro.ui.fragment.SettingFragment;
import com.syrotro.utils.ThemeUtil;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;

import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback of every child page it creates, so actions picked inside a tab come back
 * through onCall.
 */
public class PhoneMoreDialog extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener,
        BaseMoreDialogFragment.Callback {
    YozoUiPhoneMoreDialogBinding binding;
    /**
     * Built once by initFragment, and both pager adapters serve these same instances by position.
     */
    List<BaseMoreDialogFragment> fragments;
    ////0 是 txt, 1 是PPT, 2 是 sheet, 3 是WORD, 4 是PDF
    private int docType;
    private String filePath;
    /**
     * Tab labels indexed by pager position, so the chosen string array needs at least as many
     * entries as there are fragments.
     */
    private String[] tabs;
    /**
     * Captured once in onCreate and used there to choose the dialog style.
     */
    private int orientation = -1;
    /**
     * True when the dialog was created in landscape, which selects the original style instead of
     * the new one.
     */
    private boolean isFloating = false;
    /**
     * Set when action value 630 equals 9; it is read when the look-over pages are created and
     * decides whether onCall wraps certain actions into one combined call.
     */
    private boolean isFitScreen;
    /**
     * Accumulates the spoken description of the header; later page-count loads append to it rather
     * than rebuild it.
     */
    StringBuilder stb = new StringBuilder();
    /**
     * Pager height measured at the first tab selection; zero means not yet measured, so onResume
     * leaves the layout alone.
     */
    private int viewPageHeight = 0;
    /**
     * List from a page-count query whose element 2 is read as the total (and, for word documents,
     * element 1 as the current page); while it is null, each onResume starts a new load.
     */
    private List countLists;
    private AutoSaveEntity autoSaveEntity;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; docType then
     * stays 0 and filePath stays null.
     */
    public PhoneMoreDialog() {
    }

    /**
     * Stores the document type, file path and auto-save state that later steps read to pick pages,
     * labels and the tab to open.
     */
    public PhoneMoreDialog(Activity mContext, int docType, String filePath, BaseDialogFragment.Callback callback, AutoSaveEntity autoSaveEntity) {
        super(mContext, callback, true);
        this.docType = docType;
        this.filePath = filePath;
        this.autoSaveEntity = autoSaveEntity;
    }

    /**
     * Must run before either pager adapter is attached, because both read fragments and tabs.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        // The file page always comes first and the settings page always last, whatever the type.
        fragments.add(MDFileFragment.newInstance(docType, filePath));
        // Resulting page orders are: 0 gives file and settings (2 pages); 2 gives file, look-over,
        // settings (3); 1 and 4 give file, look-over, play, settings (4) and share the same tab
        // labels; 3 gives file, look-over, revision, settings (4).
        switch (docType) {
            case 0:
                tabs = getResources().getStringArray(R.array.yozo_ui_more_dialog_TXT_tab);
                break;
            case 1:
                tabs = getResources().getStringArray(R.array.yozo_ui_more_dialog_PG_tab);
                fragments.add(MDLookOverFragment.newInstance(docType, isFitScreen));
                fragments.add(MDPlayFragment.newInstance(docType));
                break;
            case 2:
                fragments.add(MDLookOverFragment.newInstance(docType, isFitScreen));
                tabs = getResources().getStringArray(R.array.yozo_ui_more_dialog_SS_tab);
                break;
            case 3:
                fragments.add(MDLookOverFragment.newInstance(docType, isFitScreen));
                fragments.add(MDRevisionFragment.newInstance(docType));
                tabs = getResources().getStringArray(R.array.yozo_ui_more_dialog_WP_tab);
                break;
            case 4:
                tabs = getResources().getStringArray(R.array.yozo_ui_more_dialog_PG_tab);
                fragments.add(MDLookOverFragment.newInstance(docType, isFitScreen));
                fragments.add(MDPlayFragment.newInstance(docType));
                break;
            default:
        }
        fragments.add(SettingFragment.newInstance(docType, autoSaveEntity));
        // Registers this dialog on every page, including the file and settings pages added outside
        // the switch.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setCallback(this);
        }
    }

    /**
     * Switches the header to the horizontal layout and fills the second pager and tab strip; it
     * relies on fragments and tabs already built by initFragment.
     */
    private void initLandscape() {
        binding.rlTitle.setVisibility(View.GONE);
        binding.moreDialogVerticalScrollview.setVisibility(View.GONE);
        binding.moreDialogHorizontalScrollview.setVisibility(View.VISIBLE);
        // Uses the child fragment manager, while the portrait pager in initView uses the
        // activity's fragment manager.
        binding.moreDialogViewpage13.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        });

        // Each tab gets a plain TextView whose colour is switched by the listener below, since the
        // label is a custom view rather than the tab's own text.
        TabLayoutMediator mediator = new TabLayoutMediator(binding.moreDialogTabLayout13, binding.moreDialogViewpage13, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
                textView.setText(tabs[position]);
                tab.setCustomView(textView);
            }
        });

        binding.moreDialogTabLayout13.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_select_color));
                // Each selection is also reported for statistics under the tab's label.
                moreDialogReport(textView.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mediator.attach();

        // Styles the tabs that already exist after attach, because the selection listener only
        // fires on later changes.
        for (int i = 0; i < binding.moreDialogTabLayout13.getTabCount(); i++) {
            TabLayout.Tab tabAt = binding.moreDialogTabLayout13.getTabAt(i);

            TextView textview = (TextView) tabAt.getCustomView();

            VivoPhoneToolsUtil.setFontWeight(textview, 65);
            NightModeHelper.setViewNightMode(getActivity(), textview, 0);
            textview.setPadding(Utils.dip2px(getActivity(), 1), 0, Utils.dip2px(getActivity(), 2), 0);
            String text ;
            if (tabAt.isSelected()) {
                textview.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_select_color));
                text = textview.getText().toString();
            } else {
                textview.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
                // Unselected tabs are announced with a prefix string before the label; the
                // selected one is announced by its label alone.
                text  = getResources().getString(R.string.yozo_ui_content_description_unselected_tab) + textview.getText().toString();
            }
            textview.setContentDescription(text);
            AccessibilityHelper.addCustomAction(textview, getResources().getString(R.string.yozo_ui_content_description_goto));
        }


        // Fills the landscape header the same way loadData fills the portrait one.
        switch (docType) {
            case 0:
                // TXT
                binding.docTypeImg13.setImageResource(R.drawable.ic_home_adapter_file_txt);
                // The unknown-page text is shown only when no arguments were passed; the real
                // count can replace it later from onResume.
                if (getArguments() == null) {
                    binding.docPageCount13.setText(getResources().getString(R.string.yozo_ui_more_dialog_txt_current_page_number_unknow)); // 设置文本
                }
                break;
            case 1:
                // PPT
                binding.docTypeImg13.setImageResource(R.drawable.ic_home_adapter_file_pg);
                // Presentations take the page count from the application instance, while PDF files
                // take it from the "page count" argument with 0 as default.
                String format = String.format(getResources().getString(R.string.yozo_ui_more_dialog_page_number), YozoApplication.getInstance().getPageCount());
                binding.docPageCount13.setText(format);
                break;
            case 2:
                // SS
                binding.docTypeImg13.setImageResource(R.drawable.ic_home_adapter_file_ss);
                binding.docName13.setPadding(0,Utils.dip2px(getActivity(), 5),0,0);
                break;
            case 3:
                // WORD
                binding.docTypeImg13.setImageResource(R.drawable.ic_home_adapter_file_wp);
                binding.docPageCount13.setText(getResources().getString(R.string.yozo_ui_more_dialog_txt_current_page_number_unknow_wp));
                break;
            case 4:
                // PDF
                binding.docTypeImg13.setImageResource(R.drawable.ic_home_adapter_file_pdf);
                String page = String.format(getResources().getString(R.string.yozo_ui_more_dialog_page_number), getArguments().getInt("page count", 0));
                binding.docPageCount13.setText(page);
                break;
        }
        // Widens the page-count view to 300 dp and caps the name at 150 dp so long names do not
        // push the count out of the header.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.docPageCount13.getLayoutParams();
        layoutParams.width = Utils.dip2px(getActivity(), 300);
        binding.docPageCount13.setLayoutParams(layoutParams);
        File file = new File(filePath);
        binding.docName13.setMaxWidth(Utils.dip2px(getActivity(), 150));
        binding.docName13.setText(file.getName());
    }

    /**
     * Maps a tab label to a report page name and the document type to a report type, then records
     * one visit.
     */
    private void moreDialogReport(String module) {
        OS3_1Parameter.PageType pageType;
        String pageName = "未知";

        // The labels are matched against fixed Chinese strings, so under other languages no branch
        // matches and pageName keeps its default.
        if (module.equals("文件")) {
            pageType = OS3_1Parameter.PageType.FILE;
            pageName = pageType.getName();
        } else if (module.equals("查看")) {
            pageType = OS3_1Parameter.PageType.LOOK;
            pageName = pageType.getName();
        } else if (module.equals("审阅")) {
            pageType = OS3_1Parameter.PageType.REVIEW;
            pageName = pageType.getName();
        } else if (module.equals("设置")) {
            pageType = OS3_1Parameter.PageType.SETTING;
            pageName = pageType.getName();
        } else if (module.equals("播放")) {
            pageType = OS3_1Parameter.PageType.PLAY;
            pageName = pageType.getName();
        }
        // Example: docType 2 with the look-over label reports type SS and the LOOK page name; a
        // value outside 0 to 4 reports OTHER.
        ReportHelper.DocType type =
                docType == 3 ? ReportHelper.DocType.WP :
                        docType == 1 ? ReportHelper.DocType.PG :
                                docType == 2 ? ReportHelper.DocType.SS :
                                        docType == 4 ? ReportHelper.DocType.PDF :
                                            docType == 0 ? ReportHelper.DocType.TXT :
                                                    ReportHelper.DocType.OTHER;

        ReportHelper.reportDocTypeVisit(type.getType(), pageName);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the layout is inflated through data binding in onCreateView instead.
        return 0;
    }

    /**
     * Sizes and places the window according to the window mode and fold state set by the base
     * class, and turns on the landscape layout for mode 1.
     */
    @Override
    protected void initLayout() {
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottomDialog);
        // Refreshes windowMode before the switch below reads it.
        getWindowMode();
        // Spreadsheets show no page count, so the icon and name are centred vertically instead of
        // aligned to the top.
        if (docType == 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.docTypeImg.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) binding.docName.getLayoutParams();
            layoutParams1.removeRule(RelativeLayout.ALIGN_TOP);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        switch (windowMode) {
            case 0:
                // On a folded device the panel is 452 dp wide and 360 dp (330 + 30) tall plus
                // virtualH, with the padding used for tablet-like screens.
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(Utils.dip2px(getActivity(), 452), Utils.dip2px(getActivity(), 330 + 30) + virtualH);
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    int padding = getResources().getDimensionPixelSize(R.dimen.yozo_ui_more_dialog_padding_screen_as_pad);
                    binding.moreDialogLl.setPadding(padding, 0, padding, 0);
                    // At default or smaller font size the vertical scroll view starts locked; the
                    // layout listener in initView unlocks it only if the pager runs past the
                    // screen bottom.
                    if (ThemeUtil.getFontSize(getResources().getConfiguration()) <= 1.0f) {
                        binding.moreDialogVerticalScrollview.setVerticalScrollBarEnabled(false);
                        binding.moreDialogVerticalScrollview.setscrollingEnabled(false);
                    }
                } else if (isLandscape) {
                    // Landscape uses a shorter 288 dp (260 + 28) window without the virtualH
                    // addition.
                    window.setLayout(Utils.dip2px(getActivity(), 452), Utils.dip2px(getActivity(), 260 + 28));
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    int padding = getResources().getDimensionPixelSize(R.dimen.yozo_ui_more_dialog_padding_land);
                    binding.moreDialogRootViewRl.setPadding(padding, 0, padding, 0);
                } else {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 330 + 30) + virtualH);
                    if (ThemeUtil.getFontSize(getResources().getConfiguration()) <= 1.0f) {
                        binding.moreDialogVerticalScrollview.setVerticalScrollBarEnabled(false);
                        binding.moreDialogVerticalScrollview.setscrollingEnabled(false);
                    }
                }
                break;
            case 1:
                // Only mode 1 builds the horizontal header and second pager.
                initLandscape();
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 330 + 30) + virtualH);
                } else {
                    // Outside the folded state the height is 330 dp and formatWindowParams decides
                    // the width.
                    formatWindowParams(330);
                }
                break;
            case 2:
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 330 + 30) + virtualH);
                } else {
                    formatWindowParams(330);
                }
                break;
            case 3:
                // Fixed 360 by 330 dp panel.
                window.setLayout(Utils.dip2px(getActivity(), 360), Utils.dip2px(getActivity(), 330));
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                break;
            case 4:
                // Folded devices get a fixed 386 dp (330 + 30 + 26) height; otherwise the height
                // follows the content.
                if (DeviceInfo2.isFolded(getContext())) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 330 + 30 + 26));
                } else {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            // Modes 5, 6 and 7 share a full-width 360 dp window with no virtualH added.
            case 5:
            case 6:
            case 7:
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 330 + 30));
                break;

            default:
        }

    }


    /**
     * Builds the pages, attaches the portrait pager and tab strip, sets tab styling and
     * accessibility, restores the last shown page and schedules a one-time scroll check.
     */
    @Override
    protected void initView() {
        try {
            // A NullPointerException here (no value to unbox) is swallowed, leaving isFitScreen
            // false.
            if ((int) MainApp.getInstance().getActionValue(630) == 9) {
                isFitScreen = true;
            }
        } catch (NullPointerException e) {

        }

        // Has to follow the isFitScreen check, because the look-over pages receive that flag when
        // created.
        initFragment();

        binding.moreDialogViewpage.setAdapter(new FragmentStateAdapter(getActivity().getSupportFragmentManager(), getLifecycle()) {
            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        });
        Loger.d(Log.getStackTraceString(new Throwable()), "zhangsan");
        TabLayoutMediator mediator = new TabLayoutMediator(binding.moreDialogTabLayout, binding.moreDialogViewpage, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // When no context is available the tab keeps no custom view.
                if(mContext != null){
                    TextView textView = new TextView(mContext);
                    VivoPhoneToolsUtil.setFontWeight(textView, 65);
                    textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
                    textView.setText(tabs[position]);
                    tab.setCustomView(textView);
                }
            }
        });
        AccessibilityHelper.setTextViewClassName(binding.moreDialogTabLayout);
        Configuration configuration = getContext().getResources().getConfiguration();
        String s = Locale.getDefault().toString();
        // Larger-than-1.1 font scale under an English locale makes both tab strips scrollable so
        // longer labels are not squeezed.
        if (configuration.fontScale > 1.1 && s.startsWith("en")) {
            binding.moreDialogTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            binding.moreDialogTabLayout13.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        binding.moreDialogTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_select_color));
                textView.setContentDescription(textView.getText().toString());
                moreDialogReport(textView.getText().toString());
                // Records the pager's measured height once, at the first selection, for onResume
                // to reapply.
                if (viewPageHeight == 0) {
                    viewPageHeight = binding.moreDialogViewpage.getMeasuredHeight();
                }
                // The selected tab is reported to accessibility services as neither clickable nor
                // enabled, and unselected tabs as both, so only other tabs are offered as targets.
                textView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(false);
                        info.setEnabled(false);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
                textView.setContentDescription(getResources().getString(R.string.yozo_ui_content_description_unselected_tab) + textView.getText().toString());
                textView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClickable(true);
                        info.setEnabled(true);
                    }
                });
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mediator.attach();

        // Styles tabs already present after attach, matching what the listener does on later
        // selection changes.
        for (int i = 0; i < binding.moreDialogTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = binding.moreDialogTabLayout.getTabAt(i);

            TextView textview = (TextView) tabAt.getCustomView();
            // Registers each label with the host's text holder when the host provides one.
            if (callback.getConfigurableTextHolder() != null) {
                callback.getConfigurableTextHolder().addView(textview, 4, 0, 15.0f);
            }
            // With enlarged English text the label is centred; otherwise it gets 1 dp left and 2
            // dp right padding.
            if (configuration.fontScale > 1.1 && s.startsWith("en")) {
                textview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                textview.setPadding(Utils.dip2px(getActivity(), 1), 0, Utils.dip2px(getActivity(), 2), 0);
            }
            VivoPhoneToolsUtil.setFontWeight(textview, 65);
            NightModeHelper.setViewNightMode(getActivity(), textview, 0);
            String text;
            if (tabAt.isSelected()) {
                textview.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_select_color));
                text = textview.getText().toString();
            } else {
                textview.setTextColor(mContext.getResources().getColor(R.color.yozo_more_dialog_tab_text_color));
                text = getResources().getString(R.string.yozo_ui_content_description_unselected_tab) + textview.getText().toString();
            }
            textview.setContentDescription(text);
            AccessibilityHelper.addCustomAction(textview, getResources().getString(R.string.yozo_ui_content_description_goto));
        }
        // Reopens the tab saved in the auto-save entity; a null entity throws and is ignored,
        // leaving the first tab shown.
        try {
            binding.moreDialogViewpage.setCurrentItem(autoSaveEntity.getViewPageShowPosition());
        } catch (NullPointerException e) {

        }
        AccessibilityHelper.setPassThroughDelegate(binding.moreDialogClose);
        NightModeHelper.setViewNightMode(mContext, binding.splitView, 0);
        NightModeHelper.setViewNightMode(mContext, binding.splitView13, 0);
        NightModeHelper.setViewNightMode(mContext, binding.docTypeImg, 0);
        NightModeHelper.setViewNightMode(mContext, binding.moreDialogVerticalScrollview, 0);
        NightModeHelper.setViewNightMode(mContext, binding.moreDialogHorizontalScrollview, 0);

        // The first tab gets the selected-tab delegate directly to match its initially selected
        // state.
        TabLayout.Tab tabAt = binding.moreDialogTabLayout.getTabAt(0);
        if (tabAt != null) {
            TextView textview = (TextView) tabAt.getCustomView();
            textview.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.setEnabled(false);
                }
            });
        }
        // After the first layout, checks whether the pager's bottom edge lies below the screen
        // height and if so unlocks scrolling that initLayout may have locked.
        binding.moreDialogViewpage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                binding.moreDialogViewpage.getLocationOnScreen(location);

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screenHeight = metrics.heightPixels;
                // Example: a pager starting at y = 1500 with height 600 on a 2000 px tall screen
                // ends at 2100, so scrolling is enabled.
                if (location[1] + binding.moreDialogViewpage.getHeight() > screenHeight) {
                    binding.moreDialogVerticalScrollview.setVerticalScrollBarEnabled(true);
                    binding.moreDialogVerticalScrollview.setscrollingEnabled(true);
                }
                // Removes itself so the check runs only once.
                binding.moreDialogViewpage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void loadData() {
        // Resets the click throttle so the first action picked inside the new panel is not taken
        // for a repeated tap by onCall.
        Utils.resetLastClickTime();
        // The description is built as panel text, type text, comma, file name and, for types 1, 2
        // and 4, comma plus page text.
        stb.append(getResources().getString(R.string.yozo_ui_content_description_pannel_txt));
        String page = "";
        switch (docType) {
            case 0:
                // TXT
                binding.docTypeImg.setImageResource(R.drawable.ic_home_adapter_file_txt);
                if (getArguments() == null) {
                    binding.docPageCount.setText(getResources().getString(R.string.yozo_ui_more_dialog_txt_current_page_number_unknow)); // 设置文本
                }

                stb.append(mContext.getResources().getString(R.string.yozo_ui_content_description_txt_type));
                break;
            case 1:
                // PPT
                binding.docTypeImg.setImageResource(R.drawable.ic_home_adapter_file_pg);
                // The formatted page text is kept in page because it is also appended to the
                // description below.
                page = String.format(getResources().getString(R.string.yozo_ui_more_dialog_page_number),
                        YozoApplication.getInstance().getPageCount());
                binding.docPageCount.setText(page);
                stb.append(mContext.getResources().getString(R.string.yozo_ui_content_description_pg_type));
                break;
            case 2:
                // SS
                binding.docTypeImg.setImageResource(R.drawable.ic_home_adapter_file_ss);
                stb.append(mContext.getResources().getString(R.string.yozo_ui_content_description_ss_type));
                break;
            case 3:
                // WORD
                binding.docTypeImg.setImageResource(R.drawable.ic_home_adapter_file_wp);
                binding.docPageCount.setText(getResources().getString(R.string.yozo_ui_more_dialog_txt_current_page_number_unknow_wp));

                // Word documents may set isFitScreen here too; by now the pages are already built,
                // so this only changes how onCall routes actions.
                if (Integer.valueOf(9).equals(MainApp.getInstance().getActionValue(630))) {
                    isFitScreen = true;
                }
                stb.append(mContext.getResources().getString(R.string.yozo_ui_content_description_wp_type));
                break;
            case 4:
                // PDF
                binding.docTypeImg.setImageResource(R.drawable.ic_home_adapter_file_pdf);
                page = String.format(getResources().getString(R.string.yozo_ui_more_dialog_page_number),
                        getArguments().getInt("page count", 0));
                binding.docPageCount.setText(page);
                stb.append(mContext.getResources().getString(R.string.yozo_ui_content_description_pdf_type));
                break;
        }

        File file = new File(filePath);
        binding.docName.setText(file.getName());
        stb.append(getResources().getString(R.string.yozo_ui_content_description_comma)).append(file.getName());
        // Text and word descriptions are set later, once onResume has loaded their page counts;
        // spreadsheets append an empty page string.
        if (docType != 3 && docType != 0) {
            stb.append(getResources().getString(R.string.yozo_ui_content_description_comma)).append(page);
            binding.moreDialogRootViewRl.setContentDescription(stb.toString());
            binding.accessRl.setContentDescription(stb.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * For window modes 1 to 3 the panel is pinned to the bottom-left at the given height in dp;
     * other modes only get bottom-centre gravity and keep their size.
     */
    protected void formatWindowParams(int height) {
        if (windowMode == 1 || windowMode == 2 || windowMode == 3) {
            // 有导航栏且不在边缘时，宽度减去导航栏高度
            if (WidgetUtil.getNavigationBarStatus(getActivity()) != -1 && !DeviceInfo2.isFolded(getContext())
                    && UiUtil.isNotAtEdge(getActivity(), virtualH)) {
                // Narrows the window by virtualH when a navigation bar is present, the device is
                // not folded and the bar is not at the edge.
                window.setLayout(windowWidthNoNavigationBar - virtualH, Utils.dip2px(getActivity(), height));
            } else {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), height));
            }
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        }
    }

    /**
     * Chooses the dialog style from the orientation at creation time; a later rotation does not
     * change it here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        isFloating = orientation == Configuration.ORIENTATION_LANDSCAPE;
        setStyle(STYLE_NO_TITLE, isFloating ? R.style.moreDialogStyleOriginal : R.style.moreDialogStyleNew);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the data-bound layout and hands it a Click so the close control can dismiss the
        // dialog.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_phone_more_dialog, container, false);
        binding.setOnclick(new Click());
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the height measured at the first tab selection so the pager keeps that height
        // after the dialog returns.
        if (viewPageHeight != 0) {
            resetViewpageHeight();
        }
        // Text documents load their page count off the UI thread only while countLists is still
        // null, so a successful load is not repeated.
        if (docType == 0 && countLists == null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (countLists == null) {
                        // Queried through the host callback with key 647; a null result means the
                        // next onResume tries again.
                        countLists = (List) callback.getYozoStateValue(647, null);
                    }
                    mContext.runOnUiThread(() -> {
                        // Only lists with at least three items are used, and element 2 is
                        // formatted as the page total into both headers.
                        if (countLists != null && countLists.size() >= 3) {
                            try {
                                Integer cc = (Integer) countLists.get(2);
                                String page = String.format(getResources().getString(R.string.yozo_ui_more_dialog_txt_current_page_number),
                                        cc);
                                binding.docPageCount.setText(page);
                                binding.docPageCount13.setText(page);
                                // Appends the count to the description and reapplies it to both
                                // accessibility containers; a failing cast or format is swallowed
                                // and leaves the text unchanged.
                                stb.append(binding.docPageCount.getText().toString());
                                binding.moreDialogRootViewRl.setContentDescription(stb.toString());
                                binding.accessRl.setContentDescription(stb.toString());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }.start();
        }
        if (docType == 3 && countLists == null) {
            getCountListWP();
        }

    }

    /**
     * Loads current and total page numbers for word documents on a new thread, then updates both
     * headers and the description on the UI thread.
     */
    public void getCountListWP() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                countLists = (List) MainApp.getInstance().getActionValue(643);
                mContext.runOnUiThread(() -> {
                    if (countLists != null && countLists.size() >= 3) {
                        try {
                            // Example: a list whose elements 1 and 2 are 3 and 12 is formatted
                            // with 3 as current and 12 as total.
                            Integer current = (Integer) countLists.get(1);
                            Integer cc = (Integer) countLists.get(2);
                            String page = String.format(getResources().getString(R.string.yozo_ui_more_dialog_wp_current_page_number),
                                    current, cc);
                            binding.docPageCount.setText(page);
                            binding.docPageCount13.setText(page);
                            stb.append(binding.docPageCount.getText().toString());
                            binding.moreDialogRootViewRl.setContentDescription(stb.toString());
                            binding.accessRl.setContentDescription(stb.toString());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }.start();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Assumes the pager sits in a LinearLayout, since its layout params are cast to that type.
     */
    private void resetViewpageHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.moreDialogViewpage.getLayoutParams();
        layoutParams.height = viewPageHeight;
        binding.moreDialogViewpage.setLayoutParams(layoutParams);
    }

    private void setViewPageHeight() {
    }

    /**
     * Click handler bound into the layout; closing records a statistics event before dismissing.
     */
    public class Click {
        public void close() {
            ReportHelper.reportTwentySixOne();
            dismiss();
        }
    }

    /**
     * Routes an action from a child page to the host callback, deciding per action id whether to
     * pass the argument, the document type or an empty string and whether to close.
     */
    @Override
    public void onCall(int winId, Object argument) {
        Log.i("lisi", "11 " + winId);
        // Action 22 is always forwarded, and the dialog closes first when action value 363 is not
        // above -1; afterwards it reaches the switch and hits the default.
        if (winId == 22) {
            if (!((int) MainApp.getInstance().getActionValue(363) > -1)) {
                dismiss();
            }
            callback.onMoreDialogCall(winId, "");
            Log.i("lisi", "111");
        }

        // Repeated taps are dropped for every id except 10 and 17, which always pass the throttle.
        if (Utils.isFastClick() && winId != 10 && winId != 17) {
            Log.i("lisi", "1122");
            return;
        }
        // 适应屏幕模式下，这些操作统一以 33 号交给回调处理
        if (isFitScreen) {
            // In fit-screen mode these ids are sent as action 33 with a two-item list of id and
            // argument, and the dialog closes; for example 12 with argument a sends 33 with [12,
            // a].
            if (winId == 26 || winId == 28
                    || winId == 30 || winId == 31
                    || winId == 12 || winId == 13
                    || winId == 17 || winId == 29
                    || winId == 10) {
                List list = new ArrayList();
                list.add(winId);
                list.add(argument);
                callback.onMoreDialogCall(33, list);
                dismiss();
                Log.i("lisi", "1144");
                return;
            }
        }
        Log.i("lisi", "22" + winId);
        // Ids not listed below are ignored.
        switch (winId) {
            // These actions forward an empty string and close the panel.
            case 8:
            case 9:
            case 11:
            case 13:
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
                callback.onMoreDialogCall(winId, "");
                dismiss();
                break;

            // These forward an empty string but leave the panel open.
            case 10:
            case 12:
            case 14:
            case 32:
                callback.onMoreDialogCall(winId, "");
                break;

            // These forward the caller's argument and keep the panel open.
            case 17:
            case 34:
                callback.onMoreDialogCall(winId, argument);
                break;
            // These forward the caller's argument and close the panel.
            case 19:
            case 35:
                callback.onMoreDialogCall(winId, argument);
                dismiss();
                break;
            // Action 30 passes the document type instead of the argument, then closes.
            case 30:
                callback.onMoreDialogCall(winId, docType);
                dismiss();
                break;
            default:
                return;

        }

    }
}
