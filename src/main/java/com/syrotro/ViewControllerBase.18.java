package com.syrotro;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.os.AsyncTask;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.graphics.objects.SolidObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewControllerBase extends ViewControllerAbstract
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Handler.Callback, OptionView.Callback,
        SelecetSavePathBaseDialog.SaveClickCallback, AdapterView.OnItemClickListener, View.OnTouchListener, MoreDialog.ReportListener, BaseDialogFragment.Callback {

    protected class ChartColorSchemeOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;

        ChartColorSchemeOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_color_scheme));
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_color_scheme, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            performAction(590, indexOfItemId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            // Reads the current chart's type from action 163 and picks a color-scheme array
            // resource named after that type, so every chart type needs its own array resource
            // with the matching suffix.
            int[] type_subType = (int[])
                    activity.getActionValue(163);
            int type = type_subType[0];
            String arrayName = "yozo_ui_option_array_chart_color_scheme_group_" + type;
            int arrayId = activity.getResources().getIdentifier(arrayName, "array", activity.getPackageName());
            final TypedArray array = activity.getResources().obtainTypedArray(arrayId);
            final int groupId = array.getResourceId(0, 0);
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public int getItemCount() {
                    // Entry 0 of the array is the group id, and the items start at entry 1, so the
                    // item count is one less than the array length.
                    return array.length() - 1;
                }

                @Override
                public Object getItem(int index) {
                    // The item at position index is read from array entry index + 1 because entry
                    // 0 holds the group id.
                    Object object = new Object[]{index, groupId, array.getResourceId(index + 1, 0)};
                    if (index == getItemCount() - 1) {
                        // The typed array stays open until the last item is fetched and is
                        // recycled at that point.
                        array.recycle();
                    }
                    return object;
                }
            });
            // Action 590 returns the color index first and the background index second.
            int[] typeColors = (int[]) getActionValue(590);
            if (null != typeColors) {
                int colorIndex = typeColors[0];
                int colorBGIndex = typeColors[1];
                // The scheme is shown as checked only when the background index is -1.
                if (colorBGIndex == -1) {
                    // The color index wraps onto the eight entries of the group, so 10 checks item
                    // 2.
                    detailView.setGroupCheckedItem(groupId, colorIndex % 8);
                }
            }
        }
    }

    /**
     * Chart style page. It shows one thumbnail per style for the active chart and keeps the
     * thumbnails cached per chart and per chart type.
     */
    protected class ChartStyleOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;
        private Map<String, Bitmap[]> cacheIcons;

        ChartStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_style));
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_style, null);
            cacheIcons = new HashMap<>();
            detailView.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        private void loadCurrentStylesImages() {
            int[] asleIds = (int[]) getActionValue(163);
            // Packs the chart type into the upper 16 bits and the subtype into the lower bits, so
            // type 2 with subtype 3 gives 131075.
            int key = (asleIds[0] << 16) + asleIds[1];
            // 获取当前图表的objectId，配合样式key来确定是否重新加载图片。
            int objectId = ((SolidObject) ChartCommage.getActiveVChart().getApplicatinChart().getSolidObject()).getObjectID();
            // The object id and the packed key are joined as text, so object id 7 with key 131075
            // gives "7131075".
            String cacheKey = objectId + "" + key;
            MyAsyncTask task = new MyAsyncTask();
            task.execute(new String[]{cacheKey});
        }


        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            // -1 means no item is checked, so no style is applied.
            if (indexOfItemId == -1) {
                return;
            }
            // Picking the style that is already applied sends no action.
            if ((int) getActionValue(589) == indexOfItemId) {
                return;
            }
            performAction(589, indexOfItemId);
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            VChart vChart = ChartCommage.getActiveVChart();
            if (null != vChart) {
                Boolean isChagenThumbnail = vChart.isChangeStyleThumbnail();
                // When the chart reports changed style thumbnails, its cached entry is dropped so
                // the background task regenerates them instead of reusing stale images.
                if (isChagenThumbnail) {
                    int[] asleIds = (int[]) getActionValue(163);
                    int key = (asleIds[0] << 16) + asleIds[1];
                    int objectId = ((SolidObject) ChartCommage.getActiveVChart().getApplicatinChart().getSolidObject()).getObjectID();
                    // This has to build the same key as loadCurrentStylesImages, or the removal
                    // misses the cached entry.
                    String cacheKey = objectId + "" + key;
                    cacheIcons.remove(cacheKey);
                }
                loadCurrentStylesImages();
            }
        }

        private class MyAsyncTask extends AsyncTask<String, Void, Object> {
            @Override
            protected Object doInBackground(String... params) {
                // Thumbnails are generated only on a cache miss. A hit returns the cached array
                // without touching the looper.
                if (cacheIcons.get(params[0]) == null) {

                    // Gives this worker thread a Looper while the thumbnails are generated, but
                    // only if it has none yet.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Collection<Bitmap> res = emo.chart.model.ChartStyleThumbnails.getStyleThumbnails();
                    Bitmap[] mtemp = new Bitmap[0];
                    Bitmap[] icons = res.toArray(mtemp);
                    cacheIcons.put(params[0], icons);
                    // Quits the looper after generation. quitSafely lets messages that are already
                    // due run first.
                    if (Looper.myLooper()!=null){
                        Looper.myLooper().quitSafely();
                    }

                }
                return cacheIcons.get(params[0]);
            }

            @Override
            protected void onPostExecute(Object bitmaps) {
                // Runs on the main thread. The adapter gets one item per thumbnail, all in the
                // single chart-style group.
                detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                    @Override
                    public Object getItem(int index) {
                        return new Object[]{index,
                                com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_ss_chart_style_id,
                                ((Bitmap[]) bitmaps)[index]};
                    }

                    @Override
                    public int getItemCount() {
                        return ((Bitmap[]) bitmaps).length;
                    }
                });
                // Action 589 gives the index of the style currently applied, and that style is
                // checked.
                int state = (int) getActionValue(589);
                detailView.setGroupCheckedItem(com.syrotro.vivo.pdf.R.id.yozo_ui_option_item_group_ss_chart_style_id,
                        state);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
    }

    /**
     * Subtype page for one chart type. It is opened from the chart type page with {operType, tag},
     * or with no object to show the active chart's current type.
     */
    protected class ChartSubTypeOption extends OptionAbstract implements
            OptionGroupRecyclerView.Callback {
        private OptionGroupRecyclerView detailView;
        private int operType;

        ChartSubTypeOption() {
            super(false);
            detailView = (OptionGroupRecyclerView) View
                    .inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_type_subtype, null);
            detailView.setCallback(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int indexOfItemId) {
            // operType 1 changes the existing chart through action 163 and reports operType back
            // to the caller. Any other value sends action 44.
            int actionId = operType == 1 ? 163 : 44;
            if (operType == 1) {
                setResult(operType);
            }
            // Each group sends {chart type, subtype index}.
            if (groupId == R.id.yozo_ui_option_id_chart_type_00) {
                performAction(actionId, new int[]{0, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_01) {
                performAction(actionId, new int[]{1, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_02) {
                performAction(actionId, new int[]{2, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_03) {
                performAction(actionId, new int[]{3, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_04) {
                performAction(actionId, new int[]{4, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_05) {
                performAction(actionId, new int[]{5, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_06) {
                performAction(actionId, new int[]{6, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_07) {
                performAction(actionId, new int[]{7, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_08) {
                performAction(actionId, new int[]{8, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_09) {
                // From group 09 on, the chart type sent skips 9: group 09 sends 10, group 10 sends
                // 11 and group 11 sends 12.
                performAction(actionId, new int[]{10, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_10) {
                performAction(actionId, new int[]{11, indexOfItemId});
            } else if (groupId == R.id.yozo_ui_option_id_chart_type_11) {
                performAction(actionId, new int[]{12, indexOfItemId});
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean selected) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int groupId) {

        }

        @Override
        void setViewState(Object object) {
            int typeId = -1, subIndex = -1;
            // With no object, the type and subtype come from the active chart. If action 163 gives
            // nothing, the page is left unchanged.
            if (object == null) {
                int[] intArray = getActionValue(163)==null?null:
                        (int[]) getActionValue(163);
                if (null == intArray) {
                    return;
                }
                typeId = intArray[0];
                subIndex = intArray[1];
                operType = 1;
            } else {
                // The object is {operType, tag}, and the tag is a decimal chart type string.
                Object[] infos = (Object[]) object;
                operType = (int) infos[0];
                typeId = Integer.parseInt((String) infos[1]);
            }
            String title;
            int arrayId;
            switch (typeId) {
                case 0:
                    arrayId = R.array.yozo_ui_option_array_chart_type00_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_00);
                    break;
                case 1:
                    arrayId = R.array.yozo_ui_option_array_chart_type01_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_01);
                    break;
                case 2:
                    arrayId = R.array.yozo_ui_option_array_chart_type02_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_02);
                    break;
                case 3:
                    arrayId = R.array.yozo_ui_option_array_chart_type03_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_03);
                    break;
                case 4:
                    arrayId = R.array.yozo_ui_option_array_chart_type04_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_04);
                    break;
                case 5:
                    arrayId = R.array.yozo_ui_option_array_chart_type05_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_05);
                    break;
                case 6:
                    arrayId = R.array.yozo_ui_option_array_chart_type06_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_06);
                    break;
                case 7:
                    arrayId = R.array.yozo_ui_option_array_chart_type07_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_07);
                    break;
                case 8:
                    arrayId = R.array.yozo_ui_option_array_chart_type08_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_08);
                    break;
                case 9:
                    arrayId = R.array.yozo_ui_option_array_chart_type09_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_09);
                    break;
                case 10:
                    arrayId = R.array.yozo_ui_option_array_chart_type10_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_10);
                    break;
                case 11:
                    arrayId = R.array.yozo_ui_option_array_chart_type11_subtype_group;
                    title = detailView.getResources().getString(R.string.yozo_ui_option_name_chart_type_11);
                    break;
                default:
                    arrayId = 0;
                    title = "";
                    break;
            }
            // Entry 0 of the outer array is the group id, and entry 1 refers to the child array
            // that lists the items.
            final TypedArray array = activity.getResources().obtainTypedArray(arrayId);
            final int groupId = array.getResourceId(0, 0);
            final TypedArray child = activity.getResources().obtainTypedArray(array.getResourceId(1, 0));
            detailView.setData(new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public int getItemCount() {
                    // The child array holds two resource ids per item, so a child of length 8
                    // gives 4 items.
                    return child.length() / 2;
                }

                @Override
                public Object getItem(int index) {
                    // Item 2 reads child entries 4 and 5.
                    int ix = index * 2;
                    Object object = new Object[]{index,
                            groupId,
                            child.getResourceId(ix, 0),
                            child.getResourceId(ix + 1, 0),
                    };
                    // Both typed arrays are recycled once the last item has been fetched.
                    if (index == getItemCount() - 1) {
                        child.recycle();
                        array.recycle();
                    }
                    return object;
                }
            });
            setTitle(title);
            if (object == null) {
                // The subtype read from the active chart is checked.
                detailView.setGroupCheckedItem(groupId, subIndex);
            } else {
                int[] ids = (int[]) getActionValue(163);// 将id点亮
                // When the page is opened from the type page, an item is checked only in edit mode
                // (operType 1) and only when the page shows the active chart's own type.
                if (operType == 1 && ids[0] == typeId) {
                    detailView.setGroupCheckedItem(groupId, ids[1]);
                }
            }

        }

    }

    /**
     * Chart type page with twelve type buttons. Each click opens the subtype page for the button's
     * tag and passes on the current operType.
     */
    protected class ChartTypeOption extends OptionAbstract implements
            View.OnClickListener {
        private View detailView;
        private OptionGroupButton type0Button, type1Button, type2Button, type3Button, type4Button,
                type5Button, type6Button, type7Button, type8Button, type9Button, type10Button, type11Button;
        private int operType;

        ChartTypeOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_type));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_type, null);
            type0Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_0);
            type1Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_1);
            type2Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_2);
            type3Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_3);
            type4Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_4);
            type5Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_5);
            type6Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_6);
            type7Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_7);
            type8Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_8);
            type9Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_9);
            type10Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_10);
            type11Button = (OptionGroupButton) detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_11);
            type0Button.setOnClickListener(this);
            type1Button.setOnClickListener(this);
            type2Button.setOnClickListener(this);
            type3Button.setOnClickListener(this);
            type4Button.setOnClickListener(this);
            type5Button.setOnClickListener(this);
            type6Button.setOnClickListener(this);
            type7Button.setOnClickListener(this);
            type8Button.setOnClickListener(this);
            type9Button.setOnClickListener(this);
            type10Button.setOnClickListener(this);
            type11Button.setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity,detailView);

        }

        /**
         * Resets every type button to a transparent background.
         */
        private void initState() {
            type0Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type1Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type2Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type3Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type4Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type5Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type6Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type7Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type8Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type9Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type10Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
            type11Button.setBackgroundColor(activity.getResources()
                    .getColor(com.syrotro.upgrade.R.color._phone_transparent));
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            // The button tag carries the chart type that the subtype page parses as an integer.
            showOptionForResult(R.id.yozo_ui_option_id_chart_type_subtype, new Object[]{operType, v.getTag()});
        }

        @Override
        void onResult(int result, Object resultObject) {

            if (resultObject != null) {
                operType = (int) resultObject;
            }

        }

        @Override
        void setViewState(Object object) {
            // A null state object keeps the operType already stored.
            if (object != null) {
                operType = (int) object;
            }
        }
    }


}
