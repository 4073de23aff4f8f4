package com.syrotro;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.MoreColorDrawable;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.ui.widget.StrokePreviewDrawable;
import com.syrotro.vivo.office.R;
import com.syrotro.widget.RatingSeekBar;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class ViewControllerBase extends ViewControllerAbstract
        implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener
        , Handler.Callback
        , OptionView.Callback, SelecetSavePathBaseDialog.SaveClickCallback
        , AdapterView.OnItemClickListener
        , View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {


    /**
     * Option page for sign (ink) mode with pen type, color and width. The current state is read
     * back through getActionValue and mirrored into the views by refreshSignViewByState.
     */
    abstract class SignOption extends OptionAbstract
            implements OptionGroupRecyclerView.Callback
            , RatingSeekBar.OnValueChangedListener,
            OptionGroupAdapterAbstract.ItemStateProvider,
            RatingSeekBar.StateProvider {

        /**
         * Stroke widths indexed by the width rating (0..5) for sign index 0. Rating 2 gives 4.5f.
         */
        private float[] PEN_SIZE_MAP_1 = {2.25f, 3, 4.5f, 9f, 13.5f, 18f};
        /**
         * Stroke widths for sign index 1, which is drawn wider. Rating 2 gives 18f.
         */
        private float[] PEN_SIZE_MAP_2 = {9f, 13.5f, 18f, 22.5f, 27f, 31.5f};
        /**
         * Pairs of {option view id, resolved color}. Field initializers run before the constructor
         * body, so activity must already be usable here.
         */
        private int[][] SIGN_COLOR_MAP = {
                {R.id.yozo_ui_option_id_sign_color_black, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)},
                {R.id.yozo_ui_option_id_sign_color_blue, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)},
                {R.id.yozo_ui_option_id_sign_color_green, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)},
                {R.id.yozo_ui_option_id_sign_color_yellow, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)},
                {R.id.yozo_ui_option_id_sign_color_red, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red_sign)}
        };

        /**
         * Returns null for ids without a fixed color, such as the "more" item, so callers can
         * ignore those selections.
         */
        private Integer getColorValueByViewId(int viewId) {
            for (int[] signs : SIGN_COLOR_MAP) {
                if (signs[0] == viewId) {
                    return signs[1];
                }

            }
            return null;
        }

        /**
         * Returns View.NO_ID when the color is not one of the fixed swatches, which marks it as a
         * custom color. If two entries share a color, the first one wins.
         */
        private int getColorViewIdByValue(int value) {
            for (int[] signs : SIGN_COLOR_MAP) {
                if (signs[1] == value) {
                    return signs[0];
                }
            }
            return View.NO_ID;
        }

        View detailView;
        protected OptionGroupRecyclerView signTypeView;
        private OptionGroupRecyclerView signColorView;
        private ImageView signWidthPreview;
        private MoreColorDrawable moreColorDrawable;
        private ArrayList<int[]> signColorDataList;

        private OptionGroupAdapterAbstract.GetDataCallback signColorGetDataCallback;

        private RatingSeekBar signWidthView;

        private View signColorLabel;
        private View signWidthLabel;
        private int previewIconSize;
        /**
         * Null until refreshSignViewByState first runs. After that it holds {pen type, sign index,
         * color, width}.
         */
        private int[] signParams;

        SignOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_sign, null);
            signTypeView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signTypeView.setCallback(this);


            signColorView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_color);
            signColorView.setCallback(this);

            moreColorDrawable = new MoreColorDrawable(activity, null);
            final Resources resources = activity.getResources();

            // each color entry spans three array items: id, value, icon
            signColorDataList = new ArrayList<>();
            // The array length must be a multiple of three, or the last entry would read past the
            // end.
            TypedArray typedArray = resources.obtainTypedArray(R.array.yozo_ui_option_group_sign_color_group);
            int len = typedArray.length();
            for (int i = 0; i < len; i += 3) {
                signColorDataList.add(new int[]{
                        typedArray.getResourceId(i, 0),
                        typedArray.getResourceId(i + 1, 0),
                        typedArray.getResourceId(i + 2, 0)
                });
            }
            // The typed array must not be touched after recycle, so every entry is copied into
            // signColorDataList first.
            typedArray.recycle();

            signColorGetDataCallback = new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int position) {
                    int[] id_value_icon = signColorDataList.get(position);
                    Drawable icon;
                    // The "more" entry shows the live custom-color drawable inset by padding
                    // instead of a static icon.
                    if (id_value_icon[0] == R.id.yozo_ui_option_id_sign_color_more) {
                        float fixed = resources.getDimension(R.dimen.yozo_ui_option_color_padding_size);
                        // The float-inset constructor of InsetDrawable exists only from API 26.
                        // Older versions take whole pixels, so 4.6px becomes 5.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            icon = new InsetDrawable(moreColorDrawable, fixed);
                        }else {
                            icon = new InsetDrawable(moreColorDrawable, Math.round(fixed));
                        }
                    }else {
                        icon = resources.getDrawable(id_value_icon[2]);
                    }
                    // The adapter receives {id, value resource, icon}. The value comes from
                    // getResourceId, not from SIGN_COLOR_MAP.
                    return new Object[]{id_value_icon[0], id_value_icon[1], icon};
                }

                @Override
                public int getItemCount() {
                    return signColorDataList.size();
                }
            };
            signColorView.setData(signColorGetDataCallback);


            signWidthView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_size_rating);
            signWidthView.setListener(this);
            NightModeHelper.setViewNightMode(activity,signWidthView,0);
            signWidthPreview = detailView.findViewById(R.id.yozo_ui_option_id_sign_width_preview);
            signColorLabel = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_color_label);
            signWidthLabel = detailView.findViewById(R.id.yozo_ui_option_id_sign_width_label);
            previewIconSize = activity.getResources().getDimensionPixelSize(com.syrotro.vivo.pdf.R.dimen.yozo_ui_title_button_size);
            // init runs inside this constructor, before subclass field initializers, so it must
            // not rely on the subclass's own fields. The state providers are attached only after
            // it.
            init();
            signTypeView.setItemStateProvider(this);
            signColorView.setItemStateProvider(this);
            signWidthView.setStateProvider(this);
        }

        @Override
        public int getQuickOptionRes(boolean horizontal) {
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int anchor) {

        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {
            int viewId = view.getId();
            // Only selections in the color group with a fixed color are applied. The "more" item
            // is handled in onItemClicked.
            if (viewId == R.id.yozo_ui_option_id_sign_pen_color) {
                if (groupId == R.id.yozo_ui_option_id_sign_color_group) {
                    Integer color = getColorValueByViewId(itemId);
                    if (color != null) {
                        performAction(469, color);
                        refreshSignViewByState();
                    }
                }

            }
        }

        /**
         * Holds the pen type seen after the last type toggle. It is -1 when no sign mode was
         * active.
         */
        private int defaultSignState = -1;

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_sign_pen_type) {
                if (checked) {
                    // Needs signParams to be filled already, which means refreshSignViewByState
                    // has run. -1 means the mode read by action 517 was not 2, so action 481 is
                    // sent before a pen type is chosen.
                    if (signParams[0] == -1) {
                        performAction(481, null);
                    }
                    if (itemId == R.id.yozo_ui_option_id_sign_pen || itemId == R.id.yozo_ui_option_id_sign_fluorescent) {
                        // The tip dialog is shown for both ink types but not for the rubber.
                        // Nothing runs after it is dismissed.
                        showScrollWidthTwoFingerTipDialog(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                    if (itemId == R.id.yozo_ui_option_id_sign_pen) {
                        performAction(465, 0);
                    } else if (itemId == R.id.yozo_ui_option_id_sign_fluorescent) {
                        performAction(465, 1);
                    } else if (itemId == R.id.yozo_ui_option_id_sign_rubber) {
                        performAction(472, null);
                    }
                    onSignModeChanged(true);
                } else {
                    // Unchecking any type leaves sign mode through actions 429 and 355.
                    performAction(429, null);
                    performAction(355, null);
                    onSignModeChanged(false);
                }
                // The state is re-read after the actions so the views and defaultSignState reflect
                // what was actually applied.
                refreshSignViewByState();
                defaultSignState = signParams[0];
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_sign_pen_color) {
                if (itemId == R.id.yozo_ui_option_id_sign_color_more) {
                    //选择更多颜色
                    int[] isfState = signParams;
                    // Index 2 is the color. It is MIN_VALUE unless the pen type was 0 at the last
                    // refresh.
                    int color = isfState[2];
                    showSignMoreColor(SignOption.this, color);
                }
            }
        }


        @Override
        public void onValueChanged(RatingSeekBar seekBar, int value, boolean fromUser) {
            // setRatingValue in refreshSignViewByState also changes the value. Only user drags are
            // forwarded, so a refresh does not send action 471 again.
            if (fromUser) {
                performAction(471, value);
                refreshSignViewByState();
            }
        }

        @Override
        public boolean isWorking() {
            // The page stays enabled unless action 478 returns Boolean.TRUE. A null or false
            // result both count as working.
            Object viewSettingValue = getActionValue(478);
            return !Boolean.TRUE.equals(viewSettingValue);
        }

        @Override
        public boolean itemIsWorking(int groupId, int itemId) {
            Object viewSettingValue = getActionValue(478);
            return !Boolean.TRUE.equals(viewSettingValue);
        }


        @Override
        void setViewState(Object object) {
            refreshSignViewByState();
        }

        /**
         * Reuses params when given; it must hold at least four items. Slots that are not read stay
         * Integer.MIN_VALUE. For pen type 1, for example, only params[0] is set.
         */
        private int[] getIsfState(int[] params) {
            if (params == null) {
                params = new int[4];
            }
            Arrays.fill(params, Integer.MIN_VALUE);

            // The action values are cast and unboxed, so these actions must return non-null
            // Integers.
            if (((Integer) getActionValue(517)).intValue() == 2) {
                Integer penType = (Integer) getActionValue(474);
                params[0] = penType;
            }else {
                params[0] = -1;
            }
            // Sign index, color and width are read only for pen type 0.
            if (params[0] == 0) {
                Integer sign = (Integer) getActionValue(465);
                params[1] = sign;

                Integer color = (Integer) getActionValue(469);
                params[2] = color;

                Integer eraserSize = (Integer) getActionValue(471);
                params[3] = eraserSize;
            }
            return params;
        }

        /**
         * A null color is passed whenever a fixed swatch or a non-ink mode is shown.
         */
        private void refreshMoreColorIcon(Integer color) {
            moreColorDrawable.setColor(color);
            // The redraw goes through the drawable's callback, which must already be set when this
            // runs.
            moreColorDrawable.getCallback().invalidateDrawable(moreColorDrawable);
        }

        private void refreshSignViewByState() {

            // The same array is refilled on every call, so signParams and isfState are one object.
            int[] isfState = getIsfState(signParams);
            signParams = isfState;

            int penType = isfState[0];
            int signIndex = isfState[1];
            int signColor = isfState[2];
            int signSize = isfState[3];
            // Type 0 is ink (pen or fluorescent, chosen by signIndex), type 1 is the rubber, and
            // every other value, including -1, means no sign mode.
            switch (penType) {
                case 0: {
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, signIndex == 0);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, signIndex == 1);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, false);

                    ViewControllerBase.this.setViewEnabled(signColorView, true);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,true);
                    int colorViewId = getColorViewIdByValue(signColor);
                    // A known color checks its swatch. Any other color unchecks the group and is
                    // shown on the "more" icon instead.
                    if (colorViewId != View.NO_ID) {
                        signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group, colorViewId);
                        refreshMoreColorIcon(null);
                    }else {
                        signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group, -1);
                        refreshMoreColorIcon(signColor);
                    }

                    ViewControllerBase.this.setViewEnabled(signWidthView, true);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,true);

                    // signSize must be 0..5 here because refreshStrokePreview indexes the width
                    // tables with it.
                    this.signWidthView.setRatingValue(signSize);

                    refreshStrokePreview(signIndex, signColor, signSize);
                }
                break;

                case 1: {
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, false);
                    // Always true inside case 1. Only the rubber can show as checked.
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, penType == 1);

                    ViewControllerBase.this.setViewEnabled(signColorView, false);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,false);
                    signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group,-1);
                    refreshMoreColorIcon(null);

                    ViewControllerBase.this.setViewEnabled(signWidthView, false);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,false);
                    // -1 clears the rating while color and width do not apply.
                    this.signWidthView.setRatingValue(-1);
                    refreshStrokePreview(null, null, null);
                }
                break;
                default:
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_pen, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_fluorescent, false);
                    signTypeView.setItemChecked(R.id.yozo_ui_option_id_sign_rubber, false);

                    ViewControllerBase.this.setViewEnabled(signColorView, false);
                    ViewControllerBase.this.setViewEnabled(signColorLabel,false);
                    signColorView.setGroupCheckedItem(R.id.yozo_ui_option_id_sign_color_group,-1);
                    refreshMoreColorIcon(null);

                    ViewControllerBase.this.setViewEnabled(signWidthView, false);
                    ViewControllerBase.this.setViewEnabled(signWidthLabel,false);
                    this.signWidthView.setRatingValue(-1);
                    refreshStrokePreview(null, null, null);
                    break;
            }


        }


        private void refreshStrokePreview(Integer type, Integer color, Integer signSize) {
            if (type == null || color == null || signSize == null) {
                // INVISIBLE rather than GONE keeps the preview's space so the layout does not
                // shift.
                signWidthPreview.setVisibility(View.INVISIBLE);
                return;
            }
            signWidthPreview.setVisibility(View.VISIBLE);

            StrokePreviewDrawable previewDrawable = new StrokePreviewDrawable(
                    type,
                    color,
                    type == 1 ? PEN_SIZE_MAP_2[signSize] : PEN_SIZE_MAP_1[signSize],
                    previewIconSize
            );
            signWidthPreview.setImageDrawable(previewDrawable);
        }

        abstract void init();
    }


    abstract class TableDeleteOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
        /**
         * Pairs of {item id, mode passed to onInsertChanged}: 0 column, 1 row, 2 table.
         */
        private final int[][] DELETE_TABLE = {
                {R.id.yozo_ui_wp_option_id_table_delete_column, 0},
                {R.id.yozo_ui_wp_option_id_table_delete_row, 1},
                {R.id.yozo_ui_wp_option_id_table_delete_table, 2}
        };
        private OptionGroupRecyclerView detailView;

        TableDeleteOption() {
            super(activity.getResources().getString(com.syrotro.upgrade.R.string.yozo_text_delete_table));
            detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_icon_text_mark_list, null);
            detailView.setData(R.array.yozo_ui_option_group_wp_table_delete_group);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            // Only clicks from this page's own list are handled. Unknown item ids are ignored.
            if (view == detailView) {
                for (int i = 0; i < DELETE_TABLE.length; i++) {
                    if (itemId == DELETE_TABLE[i][0]) {
                        onInsertChanged(DELETE_TABLE[i][1]);
                        return;
                    }
                }
            }

        }

        abstract void onInsertChanged(int deleteMode);


        @Override
        void setViewState(Object initParams) {

        }
    }

    abstract class ObjectEffectOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Pairs of {item id, shadow code}. The codes are not in item order, so lookups go through
         * this table both ways.
         */
        private int[][] EFFECT_SHADOW_MAP = {
                {R.id.yozo_ui_option_id_object_effect_shadow_01, 1},
                {R.id.yozo_ui_option_id_object_effect_shadow_02, 3},
                {R.id.yozo_ui_option_id_object_effect_shadow_03, 9},
                {R.id.yozo_ui_option_id_object_effect_shadow_04, 7},
                {R.id.yozo_ui_option_id_object_effect_shadow_05, 19},
                {R.id.yozo_ui_option_id_object_effect_shadow_06, 20},
                {R.id.yozo_ui_option_id_object_effect_shadow_07, 21},
                {R.id.yozo_ui_option_id_object_effect_shadow_08, 0},
        };

        /**
         * Pairs of {item id, 3D code}, used the same way as the shadow table.
         */
        private int[][] EFFECT_3D_MAP = {
                {R.id.yozo_ui_option_id_object_effect_3d_01, 0},
                {R.id.yozo_ui_option_id_object_effect_3d_02, 1},
                {R.id.yozo_ui_option_id_object_effect_3d_03, 14},
                {R.id.yozo_ui_option_id_object_effect_3d_04, 19},
                {R.id.yozo_ui_option_id_object_effect_3d_05, 18},
                {R.id.yozo_ui_option_id_object_effect_3d_06, 15},
                {R.id.yozo_ui_option_id_object_effect_3d_07, 3},
                {R.id.yozo_ui_option_id_object_effect_3d_08, 20},
        };

        private View detailView;
        private OptionGroupRecyclerView effectShadowView;
        private OptionGroupRecyclerView effect3dView;
        private TextView effect3dTextView;

        ObjectEffectOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_object_effect));
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_effect, null);
            effectShadowView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_shadow);
            effect3dView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_3d);
            effect3dTextView = detailView.findViewById(R.id.yozo_ui_option_id_object_effect_3d_tv);

            effectShadowView.setCallback(this);
            effect3dView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }


        abstract Integer getShadow();

        abstract Integer get3D();

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int itemId) {
            int viewId = view.getId();
            if (viewId == R.id.yozo_ui_option_id_object_effect_shadow) {
                // The first matching row is applied. Ids outside the table do nothing.
                for (int i = 0; i < EFFECT_SHADOW_MAP.length; i++) {
                    if (itemId == EFFECT_SHADOW_MAP[i][0]) {
                        onShadowChanged(EFFECT_SHADOW_MAP[i][1]);
                        return;
                    }
                }
            } else if (viewId == R.id.yozo_ui_option_id_object_effect_3d) {
                for (int i = 0; i < EFFECT_3D_MAP.length; i++) {
                    if (itemId == EFFECT_3D_MAP[i][0]) {
                        on3DChanged(EFFECT_3D_MAP[i][1]);
                        return;
                    }
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {

        }

        abstract void onShadowChanged(int type);

        abstract void on3DChanged(int type);

        @Override
        void setViewState(Object object) {
            int shape = ((Integer) getActionValue(120)).intValue();
            // Shape 20 gets a different shadow item list. The data is reset on every call before
            // the checked item is set, so the selection applies to the current list.
            if (shape == 20) {
                effectShadowView.setData(R.array.yozo_ui_option_group_object_effect_shadow_group);
            } else {
                effectShadowView.setData(R.array.yozo_ui_option_group_object_effect_shadow_group2);
            }
            Integer shadow = getShadow();
            // Stays NO_ID when there is no shadow or its code is not in the table, which leaves
            // the group unchecked.
            int shadow_value = View.NO_ID;
            if (shadow != null) {
                for (int i = 0; i < EFFECT_SHADOW_MAP.length; i++) {
                    // Unboxes shadow, so this compares values, not object identity.
                    if (shadow == EFFECT_SHADOW_MAP[i][1]) {
                        shadow_value = EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
            }
            effectShadowView.setGroupCheckedItem(R.id.yozo_ui_option_id_object_effect_shadow_group, shadow_value);

            // Action 121 must return a non-null Boolean, because the cast value is unboxed.
            boolean flag = (Boolean) getActionValue(121);


            int docType = ((Integer) getActionValue(577)).intValue();
            if (docType == 10) {// 3D effects are hidden for this document type
                flag = false;
            }


            if (flag) {
                effect3dTextView.setVisibility(View.VISIBLE);
                effect3dView.setVisibility(View.VISIBLE);
                Integer _3d = get3D();
                // The variable is reused for the 3D item id.
                shadow_value = View.NO_ID;
                if (_3d != null) {
                    for (int i = 0; i < EFFECT_3D_MAP.length; i++) {
                        if (_3d == EFFECT_3D_MAP[i][1]) {
                            shadow_value = EFFECT_3D_MAP[i][0];
                            break;
                        }
                    }
                }
                effect3dView.setGroupCheckedItem(R.id.yozo_ui_option_id_object_effect_3d_group, shadow_value);
            } else {
                effect3dTextView.setVisibility(View.GONE);
                effect3dView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page with one number picker for the object's border width.
     */
    abstract class ObjectBorderWidthOption extends OptionAbstract implements HorizontalNumberPicker.Callback {
        private View detailView;
        private HorizontalNumberPicker selectBorderWidth;

        ObjectBorderWidthOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_object_border_width));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_border_width, null);

            selectBorderWidth = detailView.findViewById(R.id.yozo_ui_option_id_objec_border_width_select);

            selectBorderWidth.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        abstract Float getBorderWidth();

        @Override
        public void onValueChanged(HorizontalNumberPicker picker, float underlyingValue) {
            // Only the picker with this id forwards changes.
            if (picker.getId() == R.id.yozo_ui_option_id_objec_border_width_select) {
                onBorderWidthChanged(underlyingValue);
            }
        }

        abstract void onBorderWidthChanged(float data);

        @Override
        void setViewState(Object object) {
            Float width = getBorderWidth();
            // A null width leaves the picker showing its previous value.
            if (width != null) {
                selectBorderWidth.setSelectedValue(width);
            }

        }

    }
}
