/*
 * Builds a custom filter for one spreadsheet column, shown as a bottom-anchored dialog: two
 * conditions joined by AND or OR, a cell-colour or font-colour match, top ten, or above/below
 * average. The constructors gather the column's values, colours, current filter state and the
 * autofilter accessor. They then call initView, initSelectData and initColorData in that order,
 * because each step reads fields the one before sets. Confirming a choice either stores a
 * SortCondition on autoFilterOperatorAccess or picks a colour, and then hands the choice to
 * filterPanelListener.selectionChanged with a kind index: 5 for conditions, 4 for colour, 6 for
 * average. show, onDialogOrientationChanged and the inset and cutout callbacks size the window and
 * its title bar; inset changes are debounced through handler.
 */
package com.syrotro.ui.dialog.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;
import com.syrotro.ui.widget.CustomDialogTitle;

import app.sheet.autofilter.AutoFilterPanel;
import app.sheet.cellcolor.CellColorUtil;

import com.syrotro.ui.device.CutoutPadder;
import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.WindowInsetListener;

import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.data.SortCondition;
import emo.ss.model.event.AutoFilterOperatorAccess;
import emo.ss.model.event.SelectionChangeListener;
import emo.utils.UiUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The dialog listens to its own views and to window changes. mContext is cast to Activity in
 * several methods, so it must be an Activity.
 */
public class CustomizeFilterDialog extends Dialog implements View.OnClickListener,
	UiUtil.DisplayCutoutModeListener, WindowInsetListener {
    /**
     * Context that inflates views, resolves resources and strings and shows toasts; cast to
     * Activity when the window is sized.
     */
    private Context mContext;
    /**
     * Sheet view passed with every selectionChanged call and used to resolve fill colours from its
     * model.
     */
    private SheetView table;
    /**
     * Row and column of the filtered cell; forwarded unchanged to the filter listener and the
     * top-ten dialog.
     */
    private int row;
    private int column;

    private TextView tv_ten_items;
    private TextView tv_above_average;
    private TextView tv_below_average;
    private TextView tv_condition1;
    private TextView tv_condition2;
    private TextView tv_and;
    private TextView tv_or;
    private TextView tv_filter_color_type;
    private RelativeLayout rl_and_or;
    private RelativeLayout rl_input1;
    private RelativeLayout rl_input2;
    private EditText et_content1;
    private EditText et_content2;
    private ImageView iv_content1;
    private ImageView iv_content2;
    private LinearLayout ll_filter_color;
    private RelativeLayout ll_filter_by_digital;

    private RadioButton rb_color;
    private RadioButton rb_date;
    private RadioButton rb_digital;
    private RadioButton rb_text;

    private ImageView iv_back;
    private TextView tv_ok;
    private RecyclerView recyclerView;
    private ColorRecyclerViewAdapter mViewAdapter;

    private AutoFilterPanel multiSelectPanel;
    /**
     * Column values offered by the two value pickers.
     */
    private String[] filterData;
    private SelectionChangeListener filterPanelListener;
    /**
     * Condition captions in index order; a SortCondition stores positions into this array.
     */
    private String[] conditionArrays;
    /**
     * 0 selects rb_text, 1 rb_digital and 2 rb_date in initView; it stays 0 in the second
     * constructor.
     */
    private int dataType;

    /**
     * RGB values of font colours, with null standing for an item that has no font colour; null
     * entries are inserted at the front.
     */
    private Vector<Integer> vectorFontColor = new Vector<>();
    /**
     * RGB values of fill colours, with null for an unfilled entry inserted at the front, which
     * sets havaNoFill.
     */
    private Vector<Integer> vectorFillColor = new Vector<>();
    /**
     * Where the custom SortCondition is read from as the dialog opens and written to on OK. The
     * first constructor also reads the current condition from it, so it must be found there.
     */
    private AutoFilterOperatorAccess autoFilterOperatorAccess;
    /**
     * Set only when a colour swatch is tapped; OK applies a colour filter only while it is true.
     */
    private boolean isSelectColor = false;
    /**
     * Colour value for the filter: a fill index from fillIndexs, an RGB Integer from
     * vectorFontColor, or null for no fill.
     */
    private Object filter_select = null ;
    /**
     * Mirrors which of tv_and and tv_or has the highlighted background; becomes the inverse of
     * SortCondition's or-combine flag.
     */
    private boolean isAnd = true;
    /**
     * List view over conditionArrays, so indexOf returns the same position the SortCondition uses.
     */
    private List<String> listConditions = null;

    /**
     * True only when the panel reports the column as filtered; without it the colour section is
     * hidden.
     */
    private boolean isSupportColor = false;
    /**
     * Fill indexes from the panel; each one is resolved to a Paint through CellColorUtil.
     */
    private int[] fillIndexs;
    private Color[] fontColors;
    /**
     * Set when any fill index resolves to no paint; swatch positions are then shifted by one, with
     * position 0 meaning no fill.
     */
    private boolean havaNoFill = false;
    /**
     * Panel filter state; 4 means a colour filter is active, and then initSelectData leaves the
     * condition fields empty.
     */
    private int listIndex = -1;
    /**
     * With a colour filter active, 0 chooses cell colour and any other value chooses font colour.
     */
    private int compIndex = -1;

    private CutoutPadder matchDisplayCutoutModeHelper;
    /**
     * Dialog layout.
     */
    private View mDialogLayout;
    /**
     * Whether the top status bar is shown (API 30 and above).
     */
    private boolean mIsTopStatusBarShow_VersionCodes30 = false;

    /**
     * Runs the full relayout; posted with a delay from onActivityStatusBarInsetChanged so that a
     * burst of inset changes leads to only one relayout.
     */
    private final Runnable changeTitleParamsRunnable = new Runnable() {
        @Override
        public void run() {
            onDialogOrientationChanged();
        }
    };

    /**
     * Bound to the main looper, so the posted relayout touches the window on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Builds the dialog from a filter panel, which supplies the cell, the colour data, the data
     * type and the current filter state.
     */
    public CustomizeFilterDialog(Context context, SheetView table, AutoFilterPanel multiSelectPanel, String[] filterData) {
        super(context,R.style.not_full_screen_base_dialog_style);
        this.mContext = context;
        this.table = table;
        this.multiSelectPanel = multiSelectPanel;
        this.row = multiSelectPanel.getRow();
        this.column = multiSelectPanel.getColumn();
        this.filterData = filterData;
        this.fillIndexs = multiSelectPanel.getColumnOptions();
        this.fontColors = multiSelectPanel.getItemColors();
        this.dataType = multiSelectPanel.getFilterType();
        this.filterPanelListener = multiSelectPanel.getSelectionListener();
        isSupportColor = multiSelectPanel.isFiltered();
        SpreadsheetBook book = this.table.getModel();
        Worksheet cursheet = book.getSheet();
        FilterState state = null;


        // A sheet-level autofilter takes priority. Otherwise the filter comes from the list object
        // found exactly at this single cell through book function 10.
        if (cursheet.getAutoFilterData() != null) {
            state = cursheet.getAutoFilterData();
            autoFilterOperatorAccess = state.getAutoFilter();
        } else {
            ListFunction function = (ListFunction)book.getFunction(10);
            if (function != null){
                ListObject listObject =	function.findExact(cursheet, row, column, row, column);
                if(listObject != null){
                    state  = listObject.getFilterData();
                    autoFilterOperatorAccess = state.getAutoFilter();
                }
            }
        }
        // Read before initView and initColorData, which both branch on these values.
        listIndex = multiSelectPanel.getFilterState();
        compIndex = multiSelectPanel.getFilterSelection();
        // The order matters. initView loads conditionArrays and the views. initSelectData fills
        // the views; initColorData reads listIndex and compIndex.
        initView();
        // The stored condition fills the two condition rows unless a colour filter is active.
        initSelectData(autoFilterOperatorAccess.getAutoFilterOperatorData());
        initColorData();
        addActionListeners();
    }

    /**
     * The form a cell's drop-down list (FilterDropdown) opens: the column's values, the sheet's
     * autofilter (the conditions are stored on it and applied through it) and the column's current
     * condition, shown as the dialog opens. No colour data comes with it, so no colour filter is
     * preselected and the values are treated as text.
     */
    public CustomizeFilterDialog(Context context, String[] filterData, Worksheet sheet, AutoFilter autoFilter,
                                 String selected, int row, int column, SortCondition condition) {
        super(context, R.style.not_full_screen_base_dialog_style);
        this.mContext = context;
        // No sheet view is passed to this constructor, so the app's active table is used for
        // selectionChanged and colour lookups.
        this.table = MainApp.getInstance().getActiveTable();
        this.row = row;
        this.column = column;
        this.filterData = filterData;
        // One autofilter object serves as both the selection listener and the condition store.
        this.filterPanelListener = autoFilter;
        this.autoFilterOperatorAccess = autoFilter;
        initView();
        initSelectData(condition);
        initColorData();
        addActionListeners();
    }

    /**
     * Sends application action 672 on show and again on dismiss, with different arguments each
     * time.
     */
    private void addActionListeners() {
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                YozoApplication.getInstance().performActionFromApplication(672, new Object[]{Boolean.FALSE, Boolean.FALSE});
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                YozoApplication.getInstance().performActionFromApplication(672, new Object[]{null, Boolean.TRUE});
            }
        });
    }
    /**
     * Adjusts the margin and size of the title back button.
     *
     * @param titleBackLayout  the back button view
     * @param bLand            whether the landscape dimensions are used
     */
    private void changeTitleBackButtonUIParams(final View titleBackLayout, final boolean bLand) {
        // Sets the back button's start margin and makes it square, choosing landscape or portrait
        // dimensions.
        final Activity activity = (Activity) this.mContext;
        if (titleBackLayout != null) {
            //add left margin.
            ViewGroup.MarginLayoutParams titleBackLp = (ViewGroup.MarginLayoutParams) titleBackLayout.getLayoutParams();
            titleBackLp.setMarginStart(activity.getResources().getDimensionPixelSize(!bLand ? R.dimen.yozo_title_tool_item_margin_start : R.dimen.yozo_title_tool_item_margin_start_land));
            //size
            titleBackLp.height = titleBackLp.width = activity.getResources().getDimensionPixelSize(!bLand ? R.dimen.yozo_title_tool_item_size : R.dimen.yozo_title_tool_item_size_land);
            titleBackLayout.setLayoutParams(titleBackLp);
        }
    }
    //change title bar UI params.
    private void changeTitleUIParams() {
        final Activity activity = (Activity) this.mContext;
        // Uses the landscape toolbar height when the activity is multi-window-like, and the dialog
        // title height otherwise.
        final int titleHeight = activity.getResources().getDimensionPixelSize(UiUtil.isMultiWindowLike(activity, activity.getResources().getConfiguration().orientation) ? R.dimen.yozo_ui_toolbar_height_land : R.dimen.yozo_ui_dialog_title_height);

        //title.
        View titleLayout = mDialogLayout.findViewById(R.id.title_container);
        if (titleLayout != null) {
            //params.
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            lp.height = titleHeight;
            //back.
            View titleBackLayout = titleLayout.findViewById(R.id.dialog_title_cancel);
            if (titleBackLayout != null) {
                //add left margin.
                changeTitleBackButtonUIParams(titleBackLayout, UiUtil.isLandscapeWindowed(activity));
            }
            titleLayout.setLayoutParams(lp);
            //request layout.
            titleLayout.requestLayout();
        }
    }
    /**
     * Applies the custom content filter.
     */
    private boolean customContentFilter() {
        // Reads both condition rows into a SortCondition, stores it on the autofilter and applies
        // it. Returns false and keeps the dialog open when no first condition is chosen.
        SortCondition sort = new SortCondition();

        String t1 = String.valueOf(tv_condition1.getText());
        // Without a first condition there is nothing to filter; a toast is shown and onClick does
        // not dismiss.
        if(t1.equals("")){
            Toast.makeText(mContext, R.string.yozo_ui_ss_text_filter_custom_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        String p1 = String.valueOf(et_content1.getText()).trim();
        // The caption's position in conditionArrays becomes the compare code. A caption not in the
        // list yields -1.
        int compare = listConditions.indexOf(t1);
        // An empty value with a condition at position 7 or higher becomes a wildcard test. For
        // example, position 8 (even) with an empty box becomes compare 2 with the value "*", and
        // position 9 (odd) becomes compare 1.
        if (p1.length() == 0 && compare >= 7) {
            if ((compare & 1) != 0) {
                compare = 1;
            } else {
                compare = 2;
            }
            p1 = "*";
        }
        sort.setCompare1(compare);
        sort.setFirstValue(p1);

        String t2 = String.valueOf(tv_condition2.getText());
        // An empty second caption gives -1, which is stored as "no second condition" and read back
        // that way by initSelectData.
        compare = listConditions.indexOf(t2);
        String p2 = String.valueOf(et_content2.getText()).trim();
        if (p2.length() == 0 && compare >= 7) {
            if ((compare & 1) != 0) {
                compare = 1;
            } else {
                compare = 2;
            }
            p2 = "*";
        }
        sort.setCompare2(compare);
        sort.setSecondValue(p2);

        // The stored flag means OR, so it is the inverse of isAnd.
        sort.setOrCombine(!isAnd);
        // Clears any cancelled state before the new condition is stored and applied.
        autoFilterOperatorAccess.setCanceled(false);
        autoFilterOperatorAccess.setAutoFilterOperatorData(sort);
        // Kind 5 tells the listener to apply the SortCondition just stored; no list index or value
        // is needed.
        customizeFilter(5, -1, null ,false);
        return true;
    }

    /**
     * Forwards one filter choice to the listener together with this dialog's table, row and
     * column.
     */
    private void customizeFilter(int index,int listIndex,Object value, boolean notify) {
        filterPanelListener.selectionChanged(table, row, column, index, listIndex, value, notify);
    }

    /**
     * Derives the colour kind from the caption text: the font-colour caption gives 1, and any
     * other text gives 0 (cell colour).
     */
    private int getFilterColorType() {
        String title = String.valueOf(tv_filter_color_type.getText());
        int type = 0;
        if(title.equals(mContext.getString(R.string.yozo_office_ss_text_filter_cell_color))){
            type = 0;
        } else if(title.equals(mContext.getString(R.string.yozo_office_ss_text_filter_font_color))){
            type = 1;
        }
        return  type;
    }

    /**
     * Builds the fill and font swatch lists, chooses which list the grid shows first, and
     * preselects the active colour when a colour filter is on. It needs recyclerView and rb_color
     * from initView.
     */
    private void initColorData() {
        vectorFontColor.clear();
        vectorFillColor.clear();

        // Only Color paints and null are recorded; a fill index that resolves to any other Paint
        // adds no swatch.
        if(fillIndexs != null){
            for (int i = 0; i < fillIndexs.length; i++) {
                Paint source = CellColorUtil.getSharedFillAttr(table.getModel(),fillIndexs[i]);
                if(source  instanceof Color){
                    vectorFillColor.add(((Color) source).getRGB());
                } else if(source == null){
                    havaNoFill = true;
                    // The unfilled entry goes to the front, which the click handler relies on when
                    // it maps positions back to fillIndexs.
                    vectorFillColor.add(0, null);
                }
            }
        }
        if(fontColors != null){
            for (int i = 0; i < fontColors.length; i++) {
                if (fontColors[i] != null) {
                    vectorFontColor.add(fontColors[i].getRGB());
                } else {
                    // A missing font colour also goes to the front and is drawn black by the
                    // adapter.
                    vectorFontColor.add(0, null);
                }
            }
        }
        int color_type = 0;
        int selection = -1;
        Vector<Integer> vector = new Vector<>();
        // Fill colours are shown first unless there are at least two font colours.
        if(vectorFontColor.size() < 2){
            vector.addAll(vectorFillColor);
        } else{
            vector.addAll(vectorFontColor);
        }
        // With a colour filter active, the caption and the radio button follow compIndex, and the
        // panel's pre-checked items decide which swatch is selected.
        if(listIndex == 4){
            rb_color.setChecked(true);
            String title = compIndex == 0 ? mContext.getString(R.string.yozo_office_ss_text_filter_cell_color) : mContext.getString(
                R.string.yozo_office_ss_text_filter_font_color);
            tv_filter_color_type.setText(title);
            // When element 0 is 0, element 1 holds the chosen fill index or font RGB; other values
            // only pick the list and select position 0.
            int[] preCheckedItems = multiSelectPanel.getPreCheckedItems();
            if(preCheckedItems != null && preCheckedItems.length > 0){
                if(preCheckedItems[0] == 0){
                    color_type = compIndex;
                    vector.clear();
                    if(color_type == 0){
                        vector.addAll(vectorFillColor);
                        // Finds where the chosen fill index sits in fillIndexs. The lookup that
                        // follows needs it to be found.
                        int j = -1;
                        if (null != fillIndexs && fillIndexs.length > 0) {
                            for (int i = 0; i < fillIndexs.length; i++) {
                                if(fillIndexs[i] == preCheckedItems[1]){
                                    j = i;
                                    break;
                                }
                            }
                        }
                        // The fill is resolved again so the selection can be located by RGB in
                        // vectorFillColor, or as position 0 when the chosen fill is the unfilled
                        // entry.
                        Paint source  = CellColorUtil.getSharedFillAttr(table.getModel(),fillIndexs[j]);
                        if(source  instanceof Color){
                            selection = vectorFillColor.indexOf(((Color) source).getRGB());
                        }else if(source == null && havaNoFill) {
                            selection = 0;
                        }
                    } else {
                        vector.addAll(vectorFontColor);
                        // Font colours are stored as RGB, so the pre-checked value is matched
                        // directly against the list.
                        selection = vectorFontColor.indexOf(preCheckedItems[1]);
                    }
                } else{
                    // The list follows compIndex, and the first swatch is selected.
                    vector.clear();
                    vector.addAll(compIndex == 0 ? vectorFillColor : vectorFontColor);
                    selection = 0;
                }
            }
        }

        // The grid receives the chosen copy, while later type switches hand the adapter
        // vectorFillColor or vectorFontColor directly.
        mViewAdapter = new ColorRecyclerViewAdapter(mContext, vector);
        // No notify is needed because the adapter is not attached yet.
        mViewAdapter.setSelectedPosition(selection, false);
        recyclerView.setAdapter(mViewAdapter);
        // A tap selects colour mode, records what OK will filter by, and redraws the grid with the
        // new selection.
        mViewAdapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void OnViewItemClick(int position) {
                isSelectColor = true;
                rb_color.setChecked(true);
                int type = getFilterColorType();
                // For cell colour with an unfilled entry, position 0 means no fill and position p
                // maps to fillIndexs[p - 1]; without one, positions map one to one.
                if(type == 0){
                    if (havaNoFill) {
                        if (position == 0) {
                            filter_select = null;
                        } else {
                            filter_select = fillIndexs[position - 1];
                        }
                    } else {
                        filter_select = fillIndexs[position];
                    }
                } else if(type == 1){
                    // The font swatch's RGB value, or null, is passed as the filter value itself.
                    filter_select = vectorFontColor.get(position);
                }
                mViewAdapter.setSelectedPosition(position,true);
            }
        });
    }

    /**
     * Fills both condition rows and the AND/OR toggle from a stored condition. It is skipped when
     * a colour filter is active or no condition exists, leaving the layout defaults.
     */
    private void initSelectData(SortCondition sort) {
        if (listIndex != 4) {
            if (sort != null) {
                tv_condition1.setText(conditionArrays[sort.getCompare1()]);
                // A negative second compare code means there is no second condition, shown as an
                // empty caption.
                tv_condition2.setText(sort.getCompare2() >= 0 ? conditionArrays[sort.getCompare2()] : "");
                et_content1.setText(sort.getFirstValue());
                et_content2.setText(sort.getSecondValue());

                // The highlighted background on tv_and or tv_or is the state the AND/OR toggle in
                // onClick reads, so both the style and isAnd are set here.
                if (sort.isOrCombine()){
                    tv_and.setBackground(null);
                    tv_and.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                    tv_or.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_right);
                    tv_or.setTextColor(mContext.getResources().getColor(R.color.white));
                    isAnd = false;
                } else  {
                    tv_or.setBackground(null);
                    tv_or.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                    tv_and.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_left);
                    tv_and.setTextColor(mContext.getResources().getColor(R.color.white));
                    isAnd = true;
                }
            }
        }
    }

    private void initView() {
        // Inflates the layout, wires every clickable view, configures the radio buttons for
        // dataType, loads conditionArrays, and decides whether and how the colour section is
        // shown.
        mDialogLayout = View.inflate(mContext, R.layout.yozo_office_ss_filter_by_customize_layout,null);

        // Passes the dialog and its layout to application action 670 with argument 0.
        YozoApplication.getInstance().performActionFromApplication(670, new Object[]{this, 0, mDialogLayout});

        recyclerView = mDialogLayout.findViewById(R.id.recyclerview_ss_filter_color);
        // The colour swatches are laid out six per row.
        GridLayoutManager manager = new GridLayoutManager(mContext,6);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        iv_back = mDialogLayout.findViewById(R.id.dialog_title_cancel);
        tv_ok = mDialogLayout.findViewById(R.id.dialog_title_ok);
        rb_date = mDialogLayout.findViewById(R.id.rb_filter_by_date);
        rb_digital = mDialogLayout.findViewById(R.id.rb_filter_by_digital);
        rb_text = mDialogLayout.findViewById(R.id.rb_filter_by_text);
        rb_color = mDialogLayout.findViewById(R.id.rb_filter_by_color);
        ll_filter_by_digital = mDialogLayout.findViewById(R.id.ll_filter_by_digital);

        tv_ten_items = mDialogLayout.findViewById(R.id.tv_ten_items);
        tv_above_average = mDialogLayout.findViewById(R.id.tv_above_average);
        tv_below_average = mDialogLayout.findViewById(R.id.tv_below_average);
        tv_condition1 = mDialogLayout.findViewById(R.id.tv_filter_condition1);
        tv_condition2 = mDialogLayout.findViewById(R.id.tv_filter_condition2);
        rl_and_or = mDialogLayout.findViewById(R.id.rl_filter_and_or);
        tv_and = mDialogLayout.findViewById(R.id.tv_filter_and);
        tv_or = mDialogLayout.findViewById(R.id.tv_filter_or);
        rl_input1 = mDialogLayout.findViewById(R.id.rl_input1);
        rl_input2 = mDialogLayout.findViewById(R.id.rl_input2);
        et_content1 = mDialogLayout.findViewById(R.id.et_filter_input_content1);
        et_content2 = mDialogLayout.findViewById(R.id.et_filter_input_content2);
        iv_content1 = mDialogLayout.findViewById(R.id.iv_filter_input_content1);
        iv_content2 = mDialogLayout.findViewById(R.id.iv_filter_input_content2);
        ll_filter_color = mDialogLayout.findViewById(R.id.ll_ss_filter_by_color);
        tv_filter_color_type = mDialogLayout.findViewById(R.id.tv_filter_color_type);
        // The colour-type chooser stays disabled unless both the fill list and the font list have
        // more than one entry.
        tv_filter_color_type.setEnabled(false);
        tv_filter_color_type.setClickable(false);


        tv_ok.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_ten_items.setOnClickListener(this);
        tv_above_average.setOnClickListener(this);
        tv_below_average.setOnClickListener(this);
        tv_condition1.setOnClickListener(this);
        tv_condition2.setOnClickListener(this);
        rl_and_or.setOnClickListener(this);
        iv_content1.setOnClickListener(this);
        iv_content2.setOnClickListener(this);
        tv_filter_color_type.setOnClickListener(this);

        // Only the radio button for the column's data type stays checked; the others are made
        // unclickable. The number section stays visible only for dataType 1.
        if(dataType == 0){
            rb_text.setChecked(true);
            rb_text.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_date.setChecked(false);
            rb_date.setClickable(false);
            rb_digital.setChecked(false);
            rb_digital.setClickable(false);
            ll_filter_by_digital.setVisibility(View.GONE);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_content);
        } else if(dataType == 1){
            rb_digital.setChecked(true);
            rb_digital.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_text.setChecked(false);
            rb_text.setClickable(false);
            rb_date.setChecked(false);
            rb_date.setClickable(false);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_content);
        } else if(dataType == 2){
            rb_date.setChecked(true);
            rb_date.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
            rb_text.setChecked(false);
            rb_text.setClickable(false);
            rb_digital.setChecked(false);
            rb_digital.setClickable(false);
            ll_filter_by_digital.setVisibility(View.GONE);
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_date);
        }
        // conditionArrays is set only for dataType 0, 1 or 2, so the type must be one of those.
        listConditions = Arrays.asList(conditionArrays);
        // The colour section is used only for a filtered column with some colour data.
        if(isSupportColor && (fillIndexs != null || fontColors != null)){
            // A font-colour count other than 1 selects the font-colour caption; the chooser arrow
            // is added only when both lists have more than one entry.
            if(fontColors != null && fontColors.length != 1){
                if(fillIndexs != null && fontColors != null && fillIndexs.length > 1 && fontColors.length > 1 ){
                    tv_filter_color_type.setEnabled(true);
                    tv_filter_color_type.setClickable(true);
                    Drawable rightIcon = mContext.getResources().getDrawable(R.drawable.yozo_ui_icon_arrow_down);
                    rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                    tv_filter_color_type.setCompoundDrawables(null, null, rightIcon,null);
                }
                tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_font_color);

            } else if(fillIndexs != null && fillIndexs.length > 1) {
                tv_filter_color_type.setText(R.string.yozo_office_ss_text_filter_cell_color);
            } else {
                ((CustomDialogTitle) mDialogLayout.findViewById(R.id.title_container)).useDarkMode(true);
                return;
            }
            ((CustomDialogTitle) mDialogLayout.findViewById(R.id.title_container)).useDarkMode(true);

        } else{
            // INVISIBLE hides the colour section but keeps its space in the layout.
            ll_filter_color.setVisibility(View.INVISIBLE);
            rb_color.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_default));
            rb_color.setChecked(false);
            rb_color.setClickable(false);
            ((CustomDialogTitle) mDialogLayout.findViewById(R.id.title_container)).useDarkMode(true);
        }
    }

    /**
     * Routes clicks from the title buttons, the shortcut items, the condition and value pickers,
     * the AND/OR toggle and the colour-type chooser.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.dialog_title_cancel){
            dismissDialog(v);
        }  else if(id == R.id.dialog_title_ok){
            boolean isOK = false;
            // In colour mode the dialog closes first. A filter is applied only if a swatch was
            // tapped since the dialog opened or since the last type switch.
            if(rb_color.isChecked()){
                isOK = true;
                dismissDialog(v);
                if(isSelectColor){
                    customizeFilter(4, getFilterColorType(), filter_select ,false);
                }
            }else{
                // Condition mode closes the dialog only when a condition was applied, so the
                // prompt toast can be acted on.
                isOK = customContentFilter();
                if(isOK){
                    dismissDialog(v);
                }
            }
            // Cleared after every OK so a later OK needs a new swatch tap.
            isSelectColor = false;
        }else if(id == R.id.tv_filter_color_type){
            hideSoftInputWindow(v);
            final String title = String.valueOf(tv_filter_color_type.getText());
            // Lists the colour kinds; the popup is as wide as the screen's width entry minus 44
            // dp.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext,mContext.getResources().getStringArray(R.array.filter_by_color_type));
            popWindow.setViewWidth(AndroidScreenUtil.getScreenHeightWidth(mContext)[1] - Utils.dip2px(mContext,44));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String text) {
                    // Picking the kind already shown changes nothing. Switching clears the pending
                    // choice and swaps the grid to the other list with no selection.
                    if (!title.equals(text)) {
                        tv_filter_color_type.setText(text);
                        isSelectColor = false;
                        filter_select = null;
                        rb_color.setChecked(true);
                        if (mViewAdapter != null) {
                            mViewAdapter.setSelectedPosition(-1, false);
                            mViewAdapter.setVectorData(getFilterColorType() == 0 ? vectorFillColor : vectorFontColor);
                        }
                    }
                }
            });
            popWindow.showPopWindow(v, true);
        } else if(id == R.id.tv_ten_items){
            // The top-ten dialog takes over with the same listener and autofilter, so this dialog
            // closes first.
            dismissDialog(v);
            FilterTopTenDialog topTenDialog = new FilterTopTenDialog(mContext,table,row, column, filterPanelListener, autoFilterOperatorAccess);
            topTenDialog.show();
        } else if(id == R.id.tv_above_average){
            dismissDialog(v);
            // Kind 6 with list index 22 comes from the above-average button; the below-average
            // button sends 23.
            customizeFilter(6,22,null,false);
        } else if(id == R.id.tv_below_average){
            dismissDialog(v);
            customizeFilter(6,23,null,false);
        } else if(id == R.id.tv_filter_condition1 || id == R.id.tv_filter_condition2){
            hideSoftInputWindow(v);
            // One popup serves both condition rows and writes the picked caption into whichever
            // row was tapped.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext,conditionArrays);
            popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.ss_custom_filter_input_width));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String text) {
                    ((TextView)v).setText(text);
                }
            });
            popWindow.showPopWindow(v, true);
        } else if(id == R.id.rl_filter_and_or){
            // A background on tv_and marks AND as active, so a click moves the highlight to the
            // other button and flips isAnd.
            if(tv_and.getBackground() != null){
                tv_and.setBackground(null);
                tv_and.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                tv_or.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_right);
                tv_or.setTextColor(mContext.getResources().getColor(R.color.white));
                isAnd = false;
            } else  {
                tv_or.setBackground(null);
                tv_or.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_ss_filter_color_or));
                tv_and.setBackgroundResource(R.drawable.yozo_ui_bg_bottom_left);
                tv_and.setTextColor(mContext.getResources().getColor(R.color.white));
                isAnd = true;
            }
        } else if(id == R.id.iv_filter_input_content1){
            hideSoftInputWindow(v);
            // The value popup lists the column's values and is anchored to the whole input row,
            // not to the arrow icon.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext,filterData);
            popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.ss_custom_filter_input_width));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String text) {
                    et_content1.setText(text);
                }
            });
            popWindow.showPopWindow(rl_input1, true);
        } else if(id == R.id.iv_filter_input_content2){
            hideSoftInputWindow(v);
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext,filterData);
            popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.ss_custom_filter_input_width));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String text) {
                    et_content2.setText(text);
                }
            });
            popWindow.showPopWindow(rl_input2, true);
        }
    }

    /**
     * Closes the dialog after hiding the keyboard attached to the given view's window.
     */
    public void dismissDialog(View v) {
        // Only initColorData ever sets this flag, so it is reset when the dialog closes.
        havaNoFill = false;
        hideSoftInputWindow(v);
        dismiss();
    }

    public void hideSoftInputWindow(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so any view in the dialog works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityStatusBarInsetChanged(boolean isStatusBarShow) {
        mIsTopStatusBarShow_VersionCodes30 = isStatusBarShow;

        // Removing a pending run before posting again means only the last change within 100 ms
        // triggers a relayout.
        handler.removeCallbacks(changeTitleParamsRunnable);
        handler.postDelayed(changeTitleParamsRunnable, 100);
    }

    /**
     * Shows colour swatches from a list of RGB values and null entries and tracks one checked
     * position. Taps are reported through OnRecyclerViewItemClickListener.
     */
    class ColorRecyclerViewAdapter extends RecyclerView.Adapter<ColorRecyclerViewAdapter.HolderView> {

        private Context context;
        private Vector<Integer> vectorData;
        private OnRecyclerViewItemClickListener itemClickListener;
        private int checkedPosition = -1;

        public ColorRecyclerViewAdapter(Context context,Vector<Integer> vectorData){
            this.context = context;
            this.vectorData = vectorData;
        }
        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.yozo_office_ss_filter_by_color_item, null);
            final HolderView holderView = new HolderView(view);
            Utils.setNightModeView(context,holderView.itemView,0);
            return holderView;
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            // How a null entry is drawn depends on the dialog's current colour kind: as a "no
            // colour" icon for cell colour, and as a black circle for font colour.
            if (vectorData.get(position) == null) {
                if(getFilterColorType() != 1){
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_icon_filter_color_null);
                    holder.iv_color.setColorFilter(CustomizeFilterDialog.this.mContext.getResources().getColor(R.color.a0000_transparent));
                } else {
                    holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_shape_circle_bg);
                    holder.iv_color.setColorFilter(CustomizeFilterDialog.this.mContext.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                }
            } else {
                holder.iv_color.setImageResource(R.drawable.yozo_ui_ss_shape_circle_bg);
                // The circle drawable is tinted with the stored RGB using MULTIPLY.
                holder.iv_color.setColorFilter(vectorData.get(position), PorterDuff.Mode.MULTIPLY);
            }

            // Every bound item is given a selected state, so recycled holders do not keep an old
            // highlight.
            if(checkedPosition == position){
                holder.iv_color.setSelected(true);
            } else{
                holder.iv_color.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return vectorData.size();
        }

        public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener click){
            itemClickListener = click;
        }

        class HolderView extends RecyclerView.ViewHolder {
            ImageView iv_color;
            public HolderView(View itemView) {
                super(itemView);
                iv_color = itemView.findViewById(R.id.iv_filter_color_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            // Reports the holder's current adapter position to the dialog's click
                            // handler.
                            itemClickListener.OnViewItemClick(getAdapterPosition());
                        }
                    }
                });
            }
        }

        /**
         * Stores the checked position; a redraw happens only when isNotify is true.
         */
        public void setSelectedPosition(int position, boolean isNotify){
            checkedPosition = position;
            if(isNotify){
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the list the grid shows and redraws every item.
         */
        public void setVectorData(Vector<Integer> vectorData) {
            this.vectorData = vectorData;
            notifyDataSetChanged();
        }
    }

    public interface OnRecyclerViewItemClickListener{
        void OnViewItemClick(int position);
    }

    /**
     * Sizes the window after it is shown. Phones hand the sizing to application action 671; other
     * devices get a full-width window anchored at the bottom.
     */
    @Override
    public void show() {
        super.show();
        if(SystemConfig.PHONE) {
            YozoApplication.getInstance().performActionFromApplication(671, this);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // In portrait the bottom area height is used; otherwise the screen height minus the
            // status bar.
            lp.height = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
            AndroidScreenUtil.getBottomHight(mContext) :
            AndroidScreenUtil.getScreenHeightWidth(mContext)[0] - AndroidScreenUtil.getStatusBarHeight(mContext);
            getWindow().setAttributes(lp);
        }
        // Removes the decor padding and sets a white background so the layout fills the window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(android.graphics.Color.WHITE);
        YozoApplication.getInstance().performActionFromApplication(878, this);
    }

    /**
     * Updates the window layout when the orientation changes.
     */
    @Override
    public void onDialogOrientationChanged() {
        Activity activity = ((Activity)mContext);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A landscape-windowed activity gets a fullscreen, match-parent dialog; every other case
        // computes a pixel height from the screen and window state.
        if (UiUtil.isLandscapeWindowed(activity)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int statusHeight = emo.main.AndroidScreenUtil.getStatusBarHeight(getContext());
            final int[] screenHeightWidth = AndroidScreenUtil.getScreenHeightWidth(activity);
            int height = screenHeightWidth[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 30 and above, the status bar counts as shown when its top inset on the
                // activity's root is greater than zero.
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    mIsTopStatusBarShow_VersionCodes30 = windowInsets.getInsets(
                        WindowInsets.Type.statusBars()).top > 0;
                }
            }
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            // When window info is available, the height starts from the screen height. For
            // example, with a 2400 px screen, position 1, the status bar shown and an 80 px status
            // bar, the height becomes 2320.
            boolean ret = UiUtil.fillWindowInfo(activity, windowInfo);
            if (ret) {
                // subtract the status bar height for top/bottom split windows
                if (windowInfo.windowMode != 7) {
                    if (windowInfo.position == 1 ||
                        windowInfo.position == 2) {
                        // The status bar height is taken off only on a folded device or when the
                        // bar is shown on API 30 and above.
                        if (DeviceInfo2.isFolded(activity) ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mIsTopStatusBarShow_VersionCodes30)) {
                            height -= statusHeight;
                        }
                    }
                }
                lp.height = height;
            } else if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Portrait
                height = AndroidScreenUtil.getBottomHight(activity);
                // Without window info, portrait uses the bottom area height.
                lp.height = height;
            } else {
                //landscape
                height -= statusHeight;
                // Without window info, landscape uses the screen height minus the status bar.
                lp.height = height;
            }
        }
        window.setAttributes(lp);

        // The title bar is resized after the window so it follows the same orientation state.
        changeTitleUIParams();
    }

    /**
     * Matches the title and content views to the display cutout mode.
     */
    @Override
    public void onDisplayCutoutModeChanged(int displayCutoutMode) {
        // The padder is created on the first call and reused. Each call asks it to match the title
        // and content containers to the new cutout mode.
        if (null == matchDisplayCutoutModeHelper) {
            matchDisplayCutoutModeHelper = new CutoutPadder(new CutoutPadder.CutoutCallback() {
                @Override
                public Activity getActivity() {
                    return (Activity) mContext;
                }

                @Override
                public View[] getMatchViews(int displayCutoutMode) {
                    return new View[]{mDialogLayout.findViewById(R.id.title_container), mDialogLayout.findViewById(R.id.content_container)};
                }

                @Override
                public boolean shouldMatchDisplayCutoutMode(boolean matchCutoutMode) {
                    // Cutout padding applies only when matching is requested and the activity is
                    // not in window mode seven.
                    return (matchCutoutMode && !UiUtil.isWindowModeSeven(getActivity()));
                }
            });
        }
        // Posts the padding change rather than applying it inside this callback.
        matchDisplayCutoutModeHelper.postMatch(displayCutoutMode);
    }
}
