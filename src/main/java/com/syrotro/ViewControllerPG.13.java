package com.syrotro;
import android.net.Uri;
import android.view.View;

import com.report.ReportHelper;
import com.report.ReportTypeEdit.Insert;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

import com.syrotro.ui.device.TouchFeedback;
import com.report.ReportTypeEdit;

public class ViewControllerPG extends ViewControllerBase {

    /**
     * The hyperlink entry and its divider are hidden unless this is 2.
     */
    private int editMode = 0;
    /**
     * Used only by the slide-note entry to drop repeated clicks.
     */
    private long lastClickTime = 0;

    /**
     * Insert page for presentations. Plain buttons come to onClick, while the shape and table rows
     * come to onItemClicked through the recycler callback.
     */
    private class PgInsertOption extends OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback {
        /**
         * 插入选项界面
         */
        private View detailView;
        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;

        PgInsertOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_insert,
                    null);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_slide)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_slide_note)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_picture)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_take_photo)
                    .setOnClickListener(this);
            ((OptionGroupRecyclerView) detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_insert_shape))
                    .setCallback(this);
            ((OptionGroupRecyclerView) detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_insert_table))
                    .setCallback(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_chart)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_audio)
                    .setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_video)
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

            // Only these four entries get alpha touch feedback.
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_slide));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_slide_note));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_picture));
            TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id
                    .yozo_ui_pg_option_id_insert_take_photo));
        }

        /**
         * Records a shape in the recently used list kept in preferences. An index already in the
         * list is not moved, so the list keeps first-use order rather than recency. When a new
         * index makes it seven long, the oldest entry goes: [0,6,7,8,13,2] plus 5 gives
         * [6,7,8,13,2,5]. The list is saved on every call, even when unchanged. It needs
         * setViewState to have run first, since the list is null until then.
         */
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }
            if (currentShapeIndexList.size() > 6) {
                // With an int argument this removes by position, so the first entry goes, not the
                // value 0.
                currentShapeIndexList.remove(0);
            }
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.yozo_ui_pg_option_id_insert_slide) {
                performAction(575, null);
            } else if (id == R.id.yozo_ui_pg_option_id_insert_slide_note) {
                // ignore repeated clicks within one second
                if ((System.currentTimeMillis() - lastClickTime) >= 1000L) {
                    performAction(594, null);
                    // The timestamp moves only when the action runs, so ignored clicks do not
                    // extend the wait. It starts at 0, so the first click always passes, and a
                    // click exactly 1000 ms later is accepted.
                    lastClickTime = System.currentTimeMillis();

                }

            } else if (id == R.id.yozo_ui_pg_option_id_insert_picture) {
                pickImage(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        if (imageUri != null) {
                            insertPicture(imageUri);
                        }
                    }

                });
                // The report is sent when the button is pressed, whether or not an image is
                // picked.
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.PICTURE.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_take_photo) {
                takePhoto(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        if (imageUri != null) {
                            insertPicture(imageUri);
                        }
                    }

                });
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.TAKE_PHOTO.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_chart) {
                showOption(R.id.yozo_ui_pg_option_id_insert_chart, 0);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.CHART.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_hyperlink) {
                performAction(700, null);
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.HYPERLINKS.getName());
            } else if (id == R.id.yozo_ui_pg_option_id_insert_audio) {
                pickAudio(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        insertAudio(imageUri);
                    }
                });
            } else if (id == R.id.yozo_ui_pg_option_id_insert_video) {
                pickVideo(new GetImageCallback() {
                    @Override
                    public void onGotImage(Uri imageUri) {
                        insertVideo(imageUri);
                    }
                });
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView v, int id) {
            int vId = v.getId();
            if (vId == R.id.yozo_ui_pg_option_id_insert_shape) {
                // This is reported for every item in the row, including the "more" entry.
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.SHAPE.getName());

                // each shape is also remembered in the recently used list
                if (id == R.id.yozo_ui_pg_option_id_insert_shape_01) {
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_03) {
                    performAction(41, new int[]{2, 1});
                    processCurrentShape(13);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_04) {
                    performAction(41, new int[]{2, 9});
                    processCurrentShape(7);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_05) {
                    performAction(41, new int[]{2, 7});
                    processCurrentShape(8);
                } else if (id == R.id.yozo_ui_pg_option_id_insert_shape_more) {
                    showOption(R.id.yozo_ui_pg_option_id_insert_shape_more);
                }
            } else if (vId == R.id.yozo_ui_pg_option_id_insert_table) {
                // As with shapes, the "more" entry is also reported.
                ReportHelper.reportDocTypeButtonSeven(ReportHelper.DocType.PG.getType(),
                        ReportTypeEdit.Insert.TABLE.getName());
                if (id == R.id.yozo_ui_pg_option_id_table_style_01) {
                    activity.performAction(43, new Integer(
                            18));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_02) {
                    activity.performAction(43, new Integer(
                            25));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_03) {
                    activity.performAction(43, new Integer(
                            32));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_04) {
                    activity.performAction(43, new Integer(
                            39));
                } else if (id == R.id.yozo_ui_pg_option_id_table_style_05) {
                    activity.performAction(43, new Integer(
                            46));
                } else if (id == R.id.yozo_ui_pg_option_id_insert_table_style_more) {
                    showOption(R.id.yozo_ui_pg_option_id_insert_table_style_more);
                }
            }
        }

        /**
         * The callback requires these, but checked-state changes are not acted on here.
         */
        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView v, int id, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView v, int groupId, int id) {

        }

        /**
         * Reloads the recent-shape list from preferences each time the option is shown. A missing
         * entry becomes an empty list. The cast assumes the stored object is an ArrayList of
         * Integer.
         */
        @Override
        void setViewState(Object obj) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper
                    .getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // the hyperlink entry is only shown in edit mode 2
            int visibility;
            if (editMode == 2) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            // The divider takes the same visibility so no stray separator is left when the entry
            // is hidden.
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink).setVisibility
                    (visibility);
            detailView.findViewById(R.id.yozo_ui_pg_option_id_insert_hyperlink_divider)
                    .setVisibility(visibility);
        }
    }

}
