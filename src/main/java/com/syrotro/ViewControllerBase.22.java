package com.syrotro;
import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ColorPickerDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.ui.widget.OptionGroupSeekBar;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import emo.main.Utils;
import java.util.ArrayList;
import com.syrotro.ui.device.TouchFeedback;

/**
 * UI视图控制器基类
 *
 */

@SuppressWarnings("unchecked")
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener,
        View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback
{

    protected OptionView optionView;                // OptionView组件

    abstract class MoreShapeOption extends OptionAbstract {
        private SharePrefsHelper sharePrefsHelper;

        private ArrayList<Integer> baseShapeDrawableList = new ArrayList<>();
        private ArrayList<Integer> currentShapeIndexList;

        // 每项为 {形状类型, 形状子类型}
        private ArrayList<int[]> baseShapeTypeList = new ArrayList<int[]>()
        {
            {
                add(new int[]{1, 1});
                add(new int[]{1, 2});
                add(new int[]{1, 3});
                add(new int[]{1, 4});
                add(new int[]{1, 5});
                add(new int[]{1, 6});

                add(new int[]{8, 0});

                add(new int[]{2, 9});
                add(new int[]{2, 7});
                add(new int[]{2, 8});
                add(new int[]{2, 2});
                add(new int[]{2, 35});
                add(new int[]{2, 4});
                add(new int[]{2, 1});
                add(new int[]{2, 5});
                add(new int[]{2, 12});

                add(new int[]{4, 10});

                add(new int[]{2, 46});

                add(new int[]{5, 3});
                add(new int[]{5, 4});
                add(new int[]{5, 15});
                add(new int[]{5, 16});
                add(new int[]{5, 10});
                add(new int[]{5, 13});

                add(new int[]{3, 17});
                add(new int[]{3, 3});
                add(new int[]{3, 5});
                add(new int[]{3, 20});
                add(new int[]{3, 13});
                add(new int[]{3, 23});

                add(new int[]{4, 7});
                add(new int[]{4, 8});
                add(new int[]{4, 9});
                add(new int[]{4, 5});
                add(new int[]{4, 23});
                add(new int[]{4, 26});

                add(new int[]{6, 1});
                add(new int[]{6, 2});
                add(new int[]{6, 3});
                add(new int[]{6, 4});
                add(new int[]{6, 8});
                add(new int[]{6, 7});
            }
        };

        private ArrayList<int[]> currentShapeTypeList = new ArrayList<>();

        private View contentView;
        private View detailView;
        private RecyclerView mainView;
        private TextView mainTitle;
        private InsertShapeItemAdapter baseAdapter;

        private RecyclerView subView;
        private TextView subTitle;
        private InsertShapeItemAdapter currentAdapter;

        MoreShapeOption()
        {
            super(activity.getResources().
                    getString(com.syrotro.vivo.office.R.string.yozo_ui_pg_option_text_object_shape));

            detailView = View.inflate(activity, com.syrotro.vivo.office.R.layout.
                    yozo_ui_option_page_layout_more_shape, null);
            contentView = detailView;

            mainView =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_main_container);
            mainTitle =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_main_container_title);
            mainView.setLayoutManager(new GridLayoutManager(activity, 6));

            baseAdapter = new InsertShapeItemAdapter(1);

            subView =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_sub_container);
            subTitle =
                    contentView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_sub_container_title);
            subView.setLayoutManager(new GridLayoutManager(activity, 6));

            currentAdapter = new InsertShapeItemAdapter(2);

            if (baseShapeDrawableList.size() == 0){
                TypedArray shapeArray = activity.getResources().
                        obtainTypedArray(com.syrotro.vivo.office.R.array.yozo_ui_popwindow_insert_shape_list);
                for (int i = 0; i < shapeArray.length(); i++)
                {
                    baseShapeDrawableList.add(shapeArray.getResourceId(i, 0));
                }
                shapeArray.recycle();
            }
            baseAdapter.setShapeDrawableList(baseShapeDrawableList);
            mainView.setAdapter(baseAdapter);
        }


        @Override
        public View getView()
        {
            return detailView;
        }

        @Override
        void setViewState(Object obj)
        {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList =
                    (ArrayList<Integer>)sharePrefsHelper.getObject("CurrentShape");

            if (currentShapeIndexList == null) currentShapeIndexList = new ArrayList<>();
            else currentShapeTypeList.clear();

            subView.setAdapter(currentAdapter);

            if (currentShapeIndexList.size() == 0)
            {
                subTitle.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
            else
            {
                ArrayList<Integer> shapeDrawableIndexList = new ArrayList<>();

                for (int index : currentShapeIndexList)
                {
                    shapeDrawableIndexList.add(baseShapeDrawableList.get(index));
                    currentShapeTypeList.add(baseShapeTypeList.get(index));
                }
                currentAdapter.setShapeDrawableList(shapeDrawableIndexList);

                subTitle.setVisibility(View.VISIBLE);
                subView.setVisibility(View.VISIBLE);
            }
        }

        abstract void insertShape(int[] shapeTypeParamsNew);

        // 记录最近使用的形状，最多保留6个
        private void processCurrentShape(int indexShape, int[] shapeTypeParamsNew)
        {
            if (!currentShapeIndexList.contains(indexShape))
                currentShapeIndexList.add(indexShape);
            if (currentShapeIndexList.size() > 6)
                currentShapeIndexList.remove(0);
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        // 基本形状列表项被点击
        private void onBaseShapeClick(View view)
        {
            if (view.getTag() != null)
            {
                int indexShape = (int)view.getTag();
                int[] shapeTypeParamsNew = baseShapeTypeList.get(indexShape);
                insertShape(shapeTypeParamsNew);
                processCurrentShape(indexShape, shapeTypeParamsNew);
            }
        }

        // 当前形状列表项被点击
        private void onCurrentShapeClick(View view)
        {
            if (view.getTag() != null)
            {
                int indexShape = (int)view.getTag();
                int[] shapeTypeParamsNew = currentShapeTypeList.get(indexShape);
                insertShape(shapeTypeParamsNew);
            }
        }



        private class InsertShapeItemAdapter extends RecyclerView.Adapter implements View.OnClickListener
        {
            private int from;
            public ArrayList<Integer> shapeDrawableList;

            public InsertShapeItemAdapter(int from)
            {
                this.from = from;
            }

            @Override
            public int getItemCount()
            {
                return shapeDrawableList == null ? 0 : shapeDrawableList.size();
            }

            @Override
            public ShapeItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View shapeItemView = View.inflate(activity, com.syrotro.vivo.office.R.layout.
                        yozo_ui_option_page_layout_more_shape_item, null);
                ShapeItemHolder shapeItemHolder = new ShapeItemHolder(shapeItemView);
                Utils.setNightModeView(activity, shapeItemHolder.itemView, 0);
                return shapeItemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position)
            {
                ShapeItemHolder shapeItemHolder = (ShapeItemHolder)holder;
                // 最近使用列表倒序显示
                int realPosition = from == 2 ? shapeDrawableList.size() - position - 1 : position;
                shapeItemHolder.position = realPosition;
                shapeItemHolder.imageView.setImageResource(shapeDrawableList.get(realPosition));
                shapeItemHolder.imageView.setTag(realPosition);
                shapeItemHolder.imageView.setOnClickListener(this);

                TouchFeedback.attachAlphaFeedback(shapeItemHolder.imageView.getContext(), shapeItemHolder.imageView);
            }

            @Override
            public void onClick(View view)
            {
                if (from == 1){
                    onBaseShapeClick(view);
                }
                else if (from == 2){
                    onCurrentShapeClick(view);
                }
            }

            public void setShapeDrawableList(ArrayList<Integer> shapeDrawableList)
            {
                this.shapeDrawableList = shapeDrawableList;
            }
        }

        private class ShapeItemHolder extends RecyclerView.ViewHolder
        {
            public int position;
            public ImageView imageView;

            public ShapeItemHolder(View itemView)
            {
                super(itemView);
                imageView = itemView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_more_shape_item);
            }
        }

    }

    abstract class MoreBorderStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback
    {
        private RelativeLayout detailView;
        // 每项为 {选项id, 边框样式}
        private final int[][] SHAPE_BORDER_STYLE_MAP = new int[][]{
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style1, 0},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style2, 1},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style3, 2},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style4, 4},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style5, 3},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style6, 6},
                {com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style7, 7} };

        abstract Integer getBorderType();

        abstract void onBorderStyleChanged(int borderStyleIndex);

        MoreBorderStyleOption()
        {
            super(activity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_pg_option_text_object_border_type));
            detailView = (RelativeLayout)View.inflate(activity, com.syrotro.vivo.office.R.layout.yozo_ui_option_page_shape_border_style, null);
            ((OptionGroupRecyclerView)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_shape_border_type)).setCallback(this);
        }

        @Override
        public View getView()
        {
            return detailView;
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean isChecked) { }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int checkedId) { }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int itemParent, int checkedId)
        {
            int borderStyle = -1;
            for (int i = 0; i < SHAPE_BORDER_STYLE_MAP.length; i++)
            {
                if (checkedId == SHAPE_BORDER_STYLE_MAP[i][0])
                {
                    borderStyle = SHAPE_BORDER_STYLE_MAP[i][1];
                    break;
                }
            }
            onBorderStyleChanged(borderStyle);
        }

        @Override
        void setViewState(Object obj)
        {
            int borderStyle = getBorderType();
            int checkedId = -1;
            for (int i = 0; i < SHAPE_BORDER_STYLE_MAP.length; i++)
            {
                if (borderStyle == SHAPE_BORDER_STYLE_MAP[i][1])
                {
                    checkedId = SHAPE_BORDER_STYLE_MAP[i][0];
                    break;
                }
            }
            OptionGroupRecyclerView borderStyleGroup = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_shape_border_type);
            borderStyleGroup.setGroupCheckedItem(com.syrotro.vivo.office.R.id.yozo_ui_option_id_shape_border_style_group, checkedId);
        }
    }

    abstract class GridColorOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback,
            ColorPickerDialog.OnColorPickedListener, OptionGroupSeekBar.OnValueChangeListener {
        private View detailView;
        private boolean hasGradient;                // 是否有渐变选项
        private boolean withAlpha;                  // 是否有Alpha选项
        private int[] allColors;
        private int currentColor, currentAlpha, groupCheckedId;

        GridColorOption(String title)
        {
            this(title, false);
        }

        GridColorOption(String title, boolean withAlpha)
        {
            this(title, true, true, withAlpha);
        }

        GridColorOption(String title, boolean gridAll, boolean gridStandard, boolean withAlpha)
        {
            this(title, gridAll, gridStandard, withAlpha, false);
        }

        GridColorOption(String title, boolean gridAll, boolean gridStandard, boolean withAlpha, boolean hasGradient)
        {
            super(title);
            this.withAlpha = withAlpha;
            this.hasGradient = hasGradient;
            groupCheckedId = com.syrotro.vivo.pdf.R.id.yozo_ui_wp_option_id_circle_color_group;

            TypedArray groupAllColorArray = activity.getResources().obtainTypedArray(
                    com.syrotro.vivo.office.R.array.yozo_ui_option_group_font_color_group_all);
            allColors = new int[groupAllColorArray.length()];
            for (int i = 0; i < allColors.length; i++)
            {
                allColors[i] = groupAllColorArray.getColor(i, 0xFFFFFFFF);
            }
            groupAllColorArray.recycle();

            detailView = View.inflate(activity, com.syrotro.vivo.office.R.layout.yozo_ui_option_page_layout_color_all_circle_solid, null);

            OptionGroupRecyclerView gridViewAll = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all);
            gridViewAll.setCanScrollVertically(true);
            gridViewAll.setCallback(this);

            if (withAlpha)
            {
                ((OptionGroupSeekBar)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)).
                        setOnValueChangeListener(this);
            }
            else
            {
                detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_alpha_container).
                        setVisibility(View.GONE);
            }

            if (hasGradient)
            {
                android.view.View lineText = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient);
                lineText.setOnClickListener(this);
            }
            else {
                android.view.View gradiantDiv = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient_div);
                gradiantDiv.setVisibility(View.GONE);
                android.view.View gradiantView = detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient);
                gradiantView.setVisibility(View.GONE);
            }
            detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_others).setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        Integer getColor()
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖getColorAndAlpha()方法！");
            return Color.BLACK;
        }

        Integer[] getColorAndAlpha()
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖getColorAndAlpha()方法！");
            return new Integer[]{ getColor(), 0 };
        }

        void onColorChanged(int color)
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖onColorChanged(int color, int alpha)方法！");
        }

        void onColorChanged(int color, int alpha)
        {
            if (withAlpha)
                throw new UnsupportedOperationException("请覆盖onColorChanged(int color, int alpha)方法！");
            else
                onColorChanged(color);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onClick(View eventTarget)
        {
            if (eventTarget.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_others)
            {
                try
                {
                    float currentAlphaFraction = ((float)currentAlpha) / 100f;
                    new ColorPickerDialog.Builder(castActivity(), currentColor, currentAlphaFraction).
                            setOnColorPickedListener(this).
                            setTitle(activity.getResources().getString(com.syrotro.vivo.office.R.string.yozo_ui_option_text_color_others)).
                            build(withAlpha).
                            show();
                    if (optionView != null)
                        optionView.setExpanded(false, false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (eventTarget.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_gradient)
                createGradientPanel();
        }

        void createGradientPanel(){ }

        @Override
        public View getView()
        {
            return detailView;
        }

        private void initView(int color, int alpha)
        {
            int checkedId = -1;
            for (int i = 0; i < allColors.length; i++)
            {
                if (allColors[i] == color)
                {
                    checkedId = i;
                    break;
                }
            }
            ((OptionGroupRecyclerView)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all)).
                    setGroupCheckedItem(groupCheckedId, checkedId);

            ((OptionGroupSeekBar)detailView.findViewById(com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)).
                    setMaxAndValue(100, alpha);

            currentColor = color;
            currentAlpha = alpha;
        }

        @Override
        void setViewState(Object obj)
        {
            Integer[] color = getColorAndAlpha();
            color[0] = color[0] == null ? activity.getResources().getColor(android.R.color.transparent) : color[0];
            initView(color[0], color[1]);
        }

        @Override
        public void onValueChanged(OptionGroupSeekBar groupSeekBar, int itemParent, int value)
        {
            if (groupSeekBar.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_alpha)
            {
                currentAlpha = itemParent;
                onColorChanged(currentColor, itemParent);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemParent, boolean isChecked) { }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int checkedId) {}

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int itemParent, int checkedId)
        {
            if (group.getId() == com.syrotro.vivo.office.R.id.yozo_ui_option_id_color_all)
            {
                onColorChanged(currentColor = allColors[checkedId], currentAlpha);
            }
        }

        @Override
        public void onColorPicked(float alphaValue, int color)
        {
            int alpha = Math.round(alphaValue*100f);
            initView(color | 0xff000000, alpha);
            onColorChanged(currentColor, currentAlpha);
        }
    }


}
