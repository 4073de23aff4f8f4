/*
 * Lets the user filter a spreadsheet column by one fill color or one font color, shown in a popup.
 * The constructor takes the candidate fill indexes, font colors and selection listener from the
 * AutoFilterPanel, inflates the layout, and then initColorData restores an earlier color filter as
 * the checked row of one of two RecyclerView adapters. A tap on a row reaches OnViewItemClick,
 * which clears the other list's check and sends filter kind 4 with the chosen value to the panel's
 * listener. The back arrow dismisses the popup and reopens the FilterPadProDialog at the spot
 * saved by showPopWindow, so setBackView and showPopWindow must have run for back navigation to
 * land anywhere.
 */
package com.syrotro.ui.popwindow.padpro;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sheet.autofilter.AutoFilterPanel;
import app.sheet.cellcolor.CellColorUtil;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxRecyclerView;
import emo.ss.model.event.SelectionChangeListener;

/**
 * Serves as the click listener for the back arrow and as the row-click listener that both inner
 * adapters call, with type 0 for fill and 1 for font.
 */
public class FilterByColorPadProPopWindow extends PopupWindow implements View.OnClickListener, OnFilterRecyclerViewItemClickListener {

    private Context mContext;

    private View view;
    private ImageView iv_back;

    private int listIndex = -1;//筛选条件，4 表示颜色筛选
    private int compIndex = -1; //条件筛选界面选择的 比较条件，-1：无 ，0：按填充 ，1：按字体颜色
    private AutoFilterPanel multiSelectPanel;

    private int[] fillIndexs;//可筛选的填充色，通过int 来表示
    private Color[] fontColors;//可筛选的字体颜色，通过Color 来表示

    private LinearLayout ll_fill, ll_font;

    private MaxRecyclerView maxRecyclerView_fill, maxRecyclerView_font;//填充色列表视图和字体色列表视图
    private FillColorAdapter fillAdapter;
    private FontColorAdapter fontAdapter;

    private SelectionChangeListener filterPanelListener; //筛选框里的item的监听

    private FilterPadProDialog backView;//返回的时候显示的筛选对话框

    /**
     * Raw coordinates last passed to showPopWindow, before padding is applied; onClick hands them
     * back to the dialog so it reopens at the same anchor.
     */
    private int locationX;
    private int locationY;
    /**
     * Placement flags saved by showPopWindow for the same return trip; they stay true until the
     * first showPopWindow call.
     */
    private boolean isViewBottom = true;
    private boolean isViewRight = true;

    private boolean isFirstFilter = true; //记录是否第一次选中了颜色筛选，用于判断设置过滤的时候是否需要另外一次记录

    /**
     * initView must run before initColorData, because the latter hides sections and attaches
     * adapters to views that initView finds. The closing measure gives the content view a measured
     * height, which showPopWindow needs when the popup opens upward.
     */
    public FilterByColorPadProPopWindow(Context context, AutoFilterPanel multiSelectPanel) {
        super(context);
        this.mContext = context;
        this.multiSelectPanel = multiSelectPanel;

        fillIndexs = multiSelectPanel.getColumnOptions();
        fontColors = multiSelectPanel.getItemColors();
        filterPanelListener = multiSelectPanel.getSelectionListener();

        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setClippingEnabled(true);
        initView();
        initColorData();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public void setBackView(FilterPadProDialog backView) {
        this.backView = backView;
    }

    /**
     * A previous selection is restored only when the filter state is 4. If preChecks[0] is 0,
     * preChecks[1] is matched directly against fillIndexs (compIndex 0) or against each font
     * color's RGB; any other first value checks the last entry. Example: fillIndexs {5, 9, -1},
     * preChecks {0, 9}, compIndex 0 gives fillCheckedPosition 1.
     */
    private void initColorData() {
        listIndex = multiSelectPanel.getFilterState();
        compIndex = multiSelectPanel.getFilterSelection();
        int fillCheckedPosition = -1;//同一时间只会选择一个色块作为筛选颜色
        int fontCheckedPosition = -1;
        if (listIndex == 4) {
            //先判断是筛选颜色类型
            int[] preChecks = multiSelectPanel.getPreCheckedItems();//获取前面已设置过的筛选
            if (preChecks != null && preChecks.length > 0) {
                //第一个为 0 时，第二个是具体颜色值
                if (preChecks[0] == 0) {
                    if (compIndex == 0) {
                        //按填充色查找选中项
                        if (fillIndexs != null && fillIndexs.length > 0) {
                            for (int i = 0; i < fillIndexs.length; i++) {
                                if (fillIndexs[i] == preChecks[1]) {
                                    fillCheckedPosition = i;
                                    break;
                                }
                            }
                        }
                    } else {
                        //按字体色查找选中项
                        if (fontColors != null && fontColors.length > 0) {
                            for (int i = 0; i < fontColors.length; i++) {
                                // Null font entries are skipped here because they stand for the
                                // no-font-color row and have no RGB.
                                if (fontColors[i] != null && fontColors[i].getRGB() == preChecks[1]) {
                                    fontCheckedPosition = i;
                                    break;
                                }
                            }
                        }
                    }

                } else {
                    if (compIndex == 0) {
                        if (fillIndexs != null) {
                            // An empty array gives length - 1 = -1, which the adapter reads as
                            // nothing checked.
                            fillCheckedPosition = fillIndexs.length - 1;//默认选中最后一个
                        }


                    } else {
                        if (fontColors != null) {
                            fontCheckedPosition = fontColors.length - 1;//默认选中最后一个
                        }
                    }
                }

            }
        }
        // A null or empty list hides its whole section, yet its adapter is still built below;
        // getItemCount then reports 0 rows.
        if (fillIndexs == null || fillIndexs.length == 0) {
            ll_fill.setVisibility(View.GONE);
        }
        if (fontColors == null || fontColors.length == 0) {
            ll_font.setVisibility(View.GONE);
        }

        fontAdapter = new FontColorAdapter(fontColors);
        // No refresh is requested because the adapter is not attached yet; the first bind reads
        // the stored position anyway.
        fontAdapter.setFontCheckedPosition(fontCheckedPosition, false);
        maxRecyclerView_font.setAdapter(fontAdapter);
        fillAdapter = new FillColorAdapter(fillIndexs);
        fillAdapter.setFillCheckedPosition(fillCheckedPosition, false);
        maxRecyclerView_fill.setAdapter(fillAdapter);

        // Both adapters route row taps back into OnViewItemClick.
        fontAdapter.setOnRecyclerViewItemClickListener(this);
        fillAdapter.setOnRecyclerViewItemClickListener(this);
    }

    /**
     * Both lists use vertical LinearLayoutManagers. Only the back arrow is wired to this class
     * here; row clicks are wired inside each adapter's HolderView.
     */
    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color, null);
        setContentView(view);
        iv_back = view.findViewById(R.id.imageView_back);
        ll_fill = view.findViewById(R.id.ll_filter_color_fill);
        ll_font = view.findViewById(R.id.ll_filter_color_font);

        maxRecyclerView_fill = view.findViewById(R.id.view_fill_color);
        maxRecyclerView_font = view.findViewById(R.id.view_font_color);

        LinearLayoutManager manager_fill = new LinearLayoutManager(mContext);
        manager_fill.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView_fill.setLayoutManager(manager_fill);

        LinearLayoutManager manager_font = new LinearLayoutManager(mContext);
        manager_font.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView_font.setLayoutManager(manager_font);

        iv_back.setOnClickListener(this);

    }

    /**
     * On the first tap in this popup the listener gets only selectionChanged. Every later tap
     * first calls buttonProcessed with the panel's range, row and column, and only then applies
     * the new color.
     */
    @Override
    public void OnViewItemClick(int position, int type) {
        //type 0:填充色，1：字体色
        if (!isFirstFilter) {
            filterPanelListener.buttonProcessed(multiSelectPanel.getRangeInfo(), multiSelectPanel.getRow(), multiSelectPanel.getColumn());
        }
        Object filterColor = null; //筛选值，填充色为 int，字体色为 Color
        if (type == 0) {
            // A fill index of -1 is sent as a null filter value, not as the index.
            if (fillIndexs[position] != -1) {
                filterColor = fillIndexs[position];
            }
            // Checking one list and unchecking the other keeps at most one color checked across
            // both lists, matching the single value sent below.
            fillAdapter.setFillCheckedPosition(position, true);
            if (fontAdapter != null && fontAdapter.getFontCheckedPosition() > -1) {
                fontAdapter.setFontCheckedPosition(-1, true);
            }
        } else if (type == 1) {
            // The font entry may be null (the no-font-color row) and is passed on as null.
            filterColor = fontColors[position];
            fontAdapter.setFontCheckedPosition(position, true);
            if (fillAdapter != null && fillAdapter.getFillCheckedPosition() > -1) {
                fillAdapter.setFillCheckedPosition(-1, true);
            }
        }
        //设置过滤
        filterPanelListener.selectionChanged(MainApp.getInstance().getActiveTable(), multiSelectPanel.getRow(), multiSelectPanel.getColumn(), 4, type, filterColor, false);

        isFirstFilter = false; //标记不是第一次选择颜色筛选了

        // Marks the color filter as selected in the dialog that the back arrow reopens.
        if (backView != null) {
            backView.showSelectFlag(4);
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first and the dialog then reopens with the coordinates and flags
        // from the latest showPopWindow.
        int id = v.getId();
        if (id == R.id.imageView_back) {
            dismiss();
            if (backView != null) {
                backView.showDialog(locationX, locationY, isViewBottom, isViewRight);
            }
        }
    }

    /**
     * x and y are first reduced by the content view's padding. When not opening below, y becomes
     * locationY - (measuredHeight - dialogHeight) + paddingTop; for example 500 - (700 - 600) + 10
     * = 410. When not opening to the right, x becomes locationX + paddingLeft. If the visible
     * frame's top exceeds the status bar height, y is shifted up by that top, e.g. 80 against 40
     * gives y - 80.
     */
    public void showPopWindow(View parentView, int x, int y, boolean isViewBottom, boolean isViewRight) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        locationX = x;
        locationY = y;
        this.isViewBottom = isViewBottom;
        this.isViewRight = isViewRight;
        x = x - paddingLeft;
        y = y - paddingTop;

        int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_ss_pad_filter_dialog_height);
        int statusBarHeight = AndroidScreenUtil.getStatusBarHeight(mContext);
        //取窗口可见区域顶部，用于修正状态栏造成的偏移
        int top = -1;
        try {
            Rect frame = new Rect();
            MainApp.getInstance().getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            top = frame.top;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isViewBottom) {
            y = locationY - (view.getMeasuredHeight() - dialogHeight) + paddingTop;
        }
        showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, isViewRight ? x : locationX + paddingLeft, top > statusBarHeight ? y - top : y);
        // When the dialog reports a filter type other than 4, any color checked earlier is cleared
        // so the reopened popup shows no stale selection.
        if (backView != null && backView.getFilterType() != 4) {
            if (fontAdapter != null && fontAdapter.getFontCheckedPosition() > -1) {
                fontAdapter.setFontCheckedPosition(-1, true);
            }
            if (fillAdapter != null && fillAdapter.getFillCheckedPosition() > -1) {
                fillAdapter.setFillCheckedPosition(-1, true);
            }
        }
    }

    //填充色的适配器
    class FillColorAdapter extends RecyclerView.Adapter<FillColorAdapter.HolderView> {

        /**
         * The checked row is drawn with a 2dp light gray stroke; -1 means no row is checked.
         */
        private int fillCheckedPosition = -1;
        private int[] vectorFillData;
        private OnFilterRecyclerViewItemClickListener itemClickListener;

        public FillColorAdapter(int[] array) {
            vectorFillData = array;
        }

        @NonNull
        @Override
        public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color_item, viewGroup, false);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HolderView holderView, int i) {
            // The stored int is resolved to a Paint through the active table's model. A null
            // result shows the no-fill text; a non-null one is cast to Color to read its RGB.
            Paint s = CellColorUtil.getSharedFillAttr(MainApp.getInstance().getActiveTable().getModel(), vectorFillData[i]);
            Utils.setNightModeView(mContext,holderView.textView,0);
            // Both branches set the background and the text, because a recycled holder still
            // carries the previous row's look.
            if (s == null) {
                holderView.textView.setBackground(null);
                holderView.textView.setText(R.string.yozo_ui_ss_text_filter_no_fill_color);
            } else {
                GradientDrawable drawable_no = new GradientDrawable();
                int color = ((Color) s).getRGB();
                drawable_no.setColor(color);
                drawable_no.setStroke(Utils.dip2px(mContext, 0.5f), mContext.getResources().getColor(R.color.yozo_ui_filter_by_color_frame));
                holderView.textView.setBackground(drawable_no);
                holderView.textView.setText("");
            }
            //比较选择
            if (i == fillCheckedPosition) {
                // The checked row keeps its own fill color, or transparent for the no-fill row,
                // and only the stroke changes.
                GradientDrawable drawable_r = new GradientDrawable();
                drawable_r.setColor(s != null?((Color)s).getRGB():mContext.getResources().getColor(R.color.transparent) );
                drawable_r.setStroke(Utils.dip2px(mContext, 2.0f), android.graphics.Color.parseColor("#FFE3E3E3"));
                holderView.textView.setBackground(drawable_r);
            }
        }

        @Override
        public int getItemCount() {
            // A null array yields zero rows instead of failing.
            return vectorFillData != null?vectorFillData.length:0;
        }

        /**
         * Each row reports its adapter position with type 0 to the listener set through
         * setOnRecyclerViewItemClickListener.
         */
        class HolderView extends RecyclerView.ViewHolder {
            private TextView textView;

            public HolderView(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView_filter_color_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.OnViewItemClick(getAdapterPosition(), 0);
                        }
                    }
                });

            }
        }

        public void setOnRecyclerViewItemClickListener(OnFilterRecyclerViewItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Passing true calls notifyDataSetChanged, which redraws every row so both the old and the
         * new checked row update.
         */
        public void setFillCheckedPosition(int fillCheckedPosition, boolean isNeedRefresh) {
            this.fillCheckedPosition = fillCheckedPosition;
            if (isNeedRefresh) {
                notifyDataSetChanged();
            }
        }

        public int getFillCheckedPosition() {
            return fillCheckedPosition;
        }
    }

    //字体色的适配器
    class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.HolderView> {
        /**
         * Works like the fill adapter but holds Color objects directly; a null entry is the
         * no-font-color row, and -1 means none is checked.
         */
        private int fontCheckedPosition = -1;
        private Color[] vectorFontData;
        private OnFilterRecyclerViewItemClickListener itemClickListener;

        public FontColorAdapter(Color[] vectorFontData) {
            this.vectorFontData = vectorFontData;
        }

        @NonNull
        @Override
        public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.yozo_ui_padpro_ss_popwindow_filter_by_color_item, viewGroup, false);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HolderView holderView, int i) {
            // Each branch below sets the background and the text, so a recycled holder never keeps
            // the previous row's swatch or label.
            Utils.setNightModeView(mContext,holderView.textView,0);
            //无字体色匹配
            if (vectorFontData[i] == null) {
                holderView.textView.setBackground(null);
                holderView.textView.setText(R.string.yozo_ui_ss_text_filter_no_font_color);
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(vectorFontData[i].getRGB());
                drawable.setStroke(Utils.dip2px(mContext, 0.5f), mContext.getResources().getColor(R.color.yozo_ui_filter_by_color_frame));
                holderView.textView.setBackground(drawable);
                holderView.textView.setText("");
            }
            // The checked row keeps its font color, or transparent for the null entry, with a 2dp
            // light gray stroke.
            if (i == fontCheckedPosition){
                GradientDrawable drawable_r = new GradientDrawable();
                drawable_r.setColor(vectorFontData[i]!=null?vectorFontData[i].getRGB():mContext.getResources().getColor(R.color.transparent));
                drawable_r.setStroke(Utils.dip2px(mContext, 2.0f), android.graphics.Color.parseColor("#FFE3E3E3"));
                holderView.textView.setBackground(drawable_r);
            }
        }

        @Override
        public int getItemCount() {
            // A null array yields zero rows.
            return vectorFontData != null?vectorFontData.length:0;
        }

        /**
         * Each row reports its adapter position with type 1 to the listener.
         */
        class HolderView extends RecyclerView.ViewHolder {
            private TextView textView;

            public HolderView(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.textView_filter_color_item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.OnViewItemClick(getAdapterPosition(), 1);
                        }
                    }
                });
            }
        }

        public void setOnRecyclerViewItemClickListener(OnFilterRecyclerViewItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Passing true redraws all rows; false only stores the position, as initColorData does
         * before the adapter is attached.
         */
        public void setFontCheckedPosition(int fontCheckedPosition, boolean isNeedRefresh) {
            this.fontCheckedPosition = fontCheckedPosition;
            if (isNeedRefresh) {
                notifyDataSetChanged();
            }
        }

        public int getFontCheckedPosition() {
            return fontCheckedPosition;
        }
    }
}
