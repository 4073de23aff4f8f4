package com.syrotro;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

import emo.chart.control.ChartControl;

public class ViewControllerPG extends ViewControllerBase {

    /**
     * Transition panel: a five-column grid of transitions and an "apply to all" checkbox, both
     * reading and writing action 69.
     */
    private class PgTransitionOptionEN extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener{

        // transition ids in the order of the items shown in the grid
        private int[] transitionOrder = new int[]{
                0,
                20,
                21,
                17,
                18,
                19,
                54,
                55,
                56,
                57,
                48,
                40,
                41,
                42,
                43,
                44,
                45,
                46,
                47,
                3,
                4,
                49,
                50,
                51,
                52,
                53,
                32,
                33,
                34,
                35,
                36,
                37,
                38,
                39,
                29,
                30,
                31,
                22,
                23,
                24,
                25,
                26,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                1,
                2,
                5,
                6,
                7,
                8,
                27,
                28,
                58
        };

        private OptionGroupCheckbox applyAll;
        private RecyclerView recyclerView;
        private TransitionAdapter transitionAdapter;

        /**
         * Fills the transition grid from resources. A grid position indexes transitionOrder, so
         * the resource array must not produce more items than transitionOrder has entries (59
         * here), or onClick goes out of bounds.
         */
        private class TransitionAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener
        {

            private Context context;
            private SparseIntArray iconResources = new SparseIntArray();
            private SparseIntArray textResources = new SparseIntArray();
            /**
             * -1 matches no position, so no cell is highlighted until a click or
             * setCheckedPosition.
             */
            private int checkedPosition = -1;

            @Override
            public int getItemCount() {
                // Keys are put as 0..n-1 in order, so the map size equals the item count and
                // get(position) always finds an entry.
                return iconResources.size() ;
            }

            public TransitionAdapter(Context context) {
                this.context = context;
                TypedArray array = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_pg_transition_group);
                int length = array.length();
                // every third entry references an array holding the item's text and icon
                for(int i = 0, j = 0; i < length; i+=3, j++){
                    // Offset 2 takes the last entry of each group of three. For example, an array
                    // of 177 entries gives 59 items.
                    int resourceId = array.getResourceId(i + 2, 0);
                    TypedArray typedArray = activity.getResources().obtainTypedArray(resourceId);
                    int textResId = typedArray.getResourceId(0, 0);
                    int iconResId = typedArray.getResourceId(1, 0);
                    typedArray.recycle();
                    textResources.put(j, textResId);
                    iconResources.put(j, iconResId);
                }
                array.recycle();
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.yozo_ui_option_page_layout_icon_text_transition_item_en, null));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // The listener and tag are set on every bind because holders are recycled. The tag
                // is the position that onClick reads.
                holder.itemLL.setOnClickListener(this);
                holder.itemLL.setTag(position);
                holder.imageView.setImageResource(iconResources.get(position));
                holder.textView.setText(textResources.get(position));
                // Both backgrounds are set explicitly so a recycled holder never keeps a previous
                // cell's highlight.
                holder.itemLL.setBackgroundResource(checkedPosition == position
                        ? com.syrotro.appres.R.drawable.yozo_ui_option_item_background_checked
                        : com.syrotro.appres.R.drawable.yozo_ui_option_item_background_normal);
            }

            @Override
            public void onClick(View v) {
                // Picking one transition clears "apply to all". Unchecking can never spread a
                // transition to all slides, since onCheckedChanged acts only on true.
                applyAll.setChecked(false, false);
                int transition = transitionOrder[(int) v.getTag()];
                if (transition != -1){
                    int lastTransition = (int) getActionValue(69);
                    // Choosing the transition already on the slide sends no action, but the
                    // highlight still moves below.
                    if (lastTransition != transition){
                        // apply the transition to the current slide only
                        int[] value = new int[]{1, transition};
                        performAction(69, value);
                    }
                }
                // The full rebind is what clears the old highlight and draws the new one.
                checkedPosition = (int) v.getTag();
                notifyDataSetChanged();
            }

            /**
             * Takes a grid position, not a transition id.
             */
            public void setCheckedPosition(int checkedPosition) {
                this.checkedPosition = checkedPosition;
                notifyDataSetChanged();
            }
        }

        /**
         * Looks up the three views of one grid cell. The item root comes from the pdf module's R.
         */
        private class ViewHolder extends RecyclerView.ViewHolder{

            private LinearLayout itemLL;
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLL  = itemView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_view);
                imageView = itemView.findViewById(R.id.yozo_ui_option_item_icon);
                textView = itemView.findViewById(R.id.yozo_ui_option_item_text);
            }
        }

        private View detailView;

        /**
         * The adapter is created before the decoration is added because needDivider reads its item
         * count.
         */
        PgTransitionOptionEN(){
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_transition_en,null);
            applyAll = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition_apply_all);
            applyAll.setOnCheckedChangeListener(this);
            recyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition);
            transitionAdapter = new TransitionAdapter(activity);
            // The column count 5 must match the divisor in needDivider, or dividers land on the
            // wrong rows.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
            recyclerView.setAdapter(transitionAdapter);
            recyclerView.addItemDecoration(new VerticalDividerItemDecoration(activity));
        }

        /**
         * Draws a line under every grid row except the last, in the space reserved by
         * getItemOffsets.
         */
        private class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

            private final Rect mBounds = new Rect();

            private Drawable mDivider ;

            private int horPadding;

            VerticalDividerItemDecoration(Context context){
                mDivider = context.getResources().getDrawable(R.drawable.yozo_ui_option_group_recycler_view_divider);
                // With 0, the line spans the full width, or the padded width when clipping to
                // padding.
                horPadding = 0;
            }

            // no divider below the items of the last row
            private boolean needDivider(View view){
                // Zero-based index of the last row. For example, 59 items gives (59 - 1) / 5 = 11,
                // so positions 55 to 58 get no line.
                int totalRow = (transitionAdapter.getItemCount() - 1)/5;
                // The layout position is used so rows stay right while adapter changes are
                // pending. The cast holds because RecyclerView gives its children its own
                // LayoutParams.
                int thisRow = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition()/5;
                return thisRow != totalRow;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (needDivider(view)) {
                    if (mDivider == null) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        // The bottom offset equals the divider height, exactly the band onDraw
                        // paints into.
                        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
                    }
                } else {
                    outRect.setEmpty();
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (parent.getLayoutManager() != null) {
                    // Saved so the clipRect below is undone by restore and does not affect later
                    // drawing.
                    c.save();
                    final int left;
                    final int right;
                    // When clipping to padding, lines stop at the padded edges, using at least
                    // horPadding.
                    if (parent.getClipToPadding()) {
                        left = Math.max(horPadding, parent.getPaddingLeft());
                        right = parent.getWidth() - Math.max(horPadding, parent.getPaddingRight());
                        c.clipRect(left, parent.getPaddingTop(), right,
                                parent.getHeight() - parent.getPaddingBottom());
                    } else {
                        left = horPadding;
                        right = parent.getWidth() - horPadding;
                    }
                    final int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = parent.getChildAt(i);
                        if (needDivider(child)) {
                            parent.getDecoratedBoundsWithMargins(child, mBounds);
                            // Adding translationY keeps the line attached to items that are moving
                            // in an animation.
                            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                            // The line fills the bottom strip of the decorated bounds, which is
                            // the offset added in getItemOffsets.
                            final int top = bottom - mDivider.getIntrinsicHeight();
                            mDivider.setBounds(left, top, right, bottom);
                            mDivider.draw(c);
                        }
                    }
                    c.restore();
                }
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkBox, boolean b) {
            if (b){
                // -1 means the current slide has no transition, so there is nothing to copy to the
                // others.
                int lastTransition = (int) getActionValue(69);
                if (lastTransition != -1){
                    // apply the current transition to all slides
                    int[] value = new int[]{0, lastTransition};
                    performAction(69, value);
                }
            }
        }

        @Override
        void setViewState(Object args) {
            int currTransition = (int) getActionValue(69);
            // The adapter highlights by grid position, so the current transition id is mapped back
            // to its index in transitionOrder.
            transitionAdapter.setCheckedPosition(getIndex(transitionOrder, currTransition));
        }
    }

    /**
     * Chart panel: chart actions, sub-option pages and a row of preset background colors.
     */
    private class PgChartOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView;
        PgChartOption(){
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_chart, null);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_layer).setOnClickListener(this);
            dataSource = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_datasource);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_changerowcloum);
            chartType = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_type);
            chartStyle = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_style);
            chartColor = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_color_scheme);
            chartElem = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem);

            dataSourceSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_datasource_separate);
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_changerowcloum_separate);
            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_type_separate);
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_style_separate);
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_color_scheme_separate);
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_separate);


            dataSource.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_area_border).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_area_background).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_border).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background).setOnClickListener(this);

            chartBGText = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color);
            chartBG .setCallback(this);
            chartBGSLine = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_background_color_line);

            CommonUtils.loopSetListViewVivoAnimation(activity,detailView);
        }

        @Override
        public View getView() {
           return detailView;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // The data-source and switch-row/column buttons only show when the chart has a source
            // sheet. See setViewState.
            if (R.id.yozo_ui_pg_option_id_chart_datasource == vId){
                performAction(587, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_changerowcloum == vId){
                performAction(586, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            }
            else if (R.id.yozo_ui_pg_option_id_chart_layer == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_layer, 1);
            } else if (R.id.yozo_ui_pg_option_id_chart_type == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_type, 1);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_style == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_style);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_color_scheme == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_color_scheme);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (R.id.yozo_ui_pg_option_id_chart_elem == vId){
                showOption(R.id.yozo_ui_pg_option_id_chart_elem);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            }
            else if (R.id.yozo_ui_pg_option_id_chart_area_border == vId ||
                    R.id.yozo_ui_pg_option_id_chart_area_background == vId ||
                    R.id.yozo_ui_pg_option_id_chart_border == vId ||
                    R.id.yozo_ui_pg_option_id_chart_background == vId){
                performAction(169, null);
            }
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int itemId, int itemNewChecked) {
            if(parent.getId() == R.id.yozo_ui_pg_option_id_chart_background_color){
                Resources resources = activity.getResources();
                int color;

                // Maps the checked preset to a color. Any other id, including white, falls back to
                // white. setViewState maps colors back to ids and must be kept in step with this
                // list.
                if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_black){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_blue){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_green){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_yellow){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (itemNewChecked == R.id.yozo_ui_option_id_chart_bg_color_red){
                    color = resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    color = resources.getColor(com.syrotro.upgrade.R.color.white);
                }
                // set the chart background color
                performAction(191, color);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int itemId, boolean isItemChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int itemId) {
            if (parent.getId() == R.id.yozo_ui_pg_option_id_chart_background_color){
                // "More" opens the full picker, seeded with the chart's current background color.
                if (itemId == R.id.yozo_ui_option_id_chart_bg_color_more){
                    int color = (int) getActionValue(191);
                    showOption( R.id.yozo_ui_option_id_chart_bg_color_more, color);
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        private OptionGroupButton dataSource;
        private OptionGroupButton changeRowColum;
        private OptionGroupButton chartType;
        private OptionGroupButton chartStyle;
        private OptionGroupButton chartColor;
        private OptionGroupButton chartElem;
        private View dataSourceSLine;
        private View changeRowColumSLine;
        private View chartTypeSLine;
        private View chartStyleSLine;
        private View chartColorSLine;
        private View chartElemSLine;

        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        @Override
        void setViewState(Object args) {
            // Without a source sheet, the two data buttons and their separator lines are hidden
            // together, so no orphan lines remain.
            boolean flag = ChartControl.isChartSourceSheetNull(null);
           if (flag) {
               dataSource.setVisibility(View.GONE);
               changeRowColum.setVisibility(View.GONE);
               dataSourceSLine.setVisibility(View.GONE);
               changeRowColumSLine.setVisibility(View.GONE);
           } else {
               dataSource.setVisibility(View.VISIBLE);
               changeRowColum.setVisibility(View.VISIBLE);
               dataSourceSLine.setVisibility(View.VISIBLE);
               changeRowColumSLine.setVisibility(View.VISIBLE);
           }

            Resources resources = activity.getResources();
            int currColor = (int) getActionValue(191);
            // Stays -1 when the color matches none of the five presets, for example white or a
            // custom color picked under "more".
            int currItem = -1;
            // The packed color ints must be exactly equal. A color that differs only in alpha does
            // not count as a match.
            if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_black;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_blue;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_green;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_yellow;
            } else if (currColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)){
                currItem = R.id.yozo_ui_option_id_chart_bg_color_red;
            }

            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, currItem);


        }
    }
}
