package com.syrotro;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;

import com.syrotro.ui.device.TouchFeedback;

import com.android.java.awt.Color;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.SplitCellDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.SimpleTextView;
import emo.ss.ctrl.SheetView;
import emo.interfacekit.table.TableCellUtil;

public class ViewControllerPG extends ViewControllerBase {

	/**
	 * Last fill color sent from the cell fill group, null until one is picked.
	 */
	private Integer fillColor;

	class PgTableOption extends OptionAbstract implements OptionGroupRecyclerView.Callback, View.OnClickListener {

		private View detailView;
		/**
		 * Opaque black as a signed ARGB int (0xFF000000).
		 */
		int borderColor = -16777216;
		/**
		 * Read once when the option is built, so border picks made later do not refresh it.
		 */
		Object value = getActionValue(146);

		PgTableOption() {
			super(true);
			// Reuses the word-processor table layout. Its insert, delete, merge and split text
			// views are hidden below, and the PG controls get this class as listener.
			detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table, null);

			//PG不需要此此布局
			detailView.findViewById(R.id.yozo_ui_wp_table_option_id_insert_table).setVisibility(View.GONE);
			detailView.findViewById(R.id.yozo_ui_wp_table_option_id_delete_table).setVisibility(View.GONE);

			detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell_textview).setVisibility(View.GONE);
			detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell_textview).setVisibility(View.GONE);

			detailView.findViewById(R.id.yozo_ui_pg_table_option_id_insert_table).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_pg_table_option_id_delete_table).setOnClickListener(this);

			detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setOnClickListener(this);
			detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell).setOnClickListener(this);

			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style)).setCallback(this);
			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color)).setCallback(this);
			((OptionGroupRecyclerView)detailView.findViewById(R.id.yozo_ui_wp_option_id_table_border)).setCallback(this);

			TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell));
			TouchFeedback.attachAlphaTouch(activity, detailView.findViewById(R.id.yozo_ui_wp_option_id_split_cell));
			CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
		}

		@Override
		public View getView() {
			return detailView;
		}

		@Override
		void setViewState(Object object) {
			SimpleTextView stv = PUtilities.getActiveEditor();
			// -1 stands for "no active editor" and is compared against the table states below.
			int tableState = stv!=null ? TableCellUtil.getTableState(stv, (byte)1) : -1;
			int fill_color[] = {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
					activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)};
			int[] checkIds = {R.id.yozo_ui_wp_option_id_cell_fill_color_none,
					R.id.yozo_ui_wp_option_id_cell_fill_color_blue,
					R.id.yozo_ui_wp_option_id_cell_fill_color_green,
					R.id.yozo_ui_wp_option_id_cell_fill_color_yellow,
					R.id.yozo_ui_wp_option_id_cell_fill_color_red};

			int checkId = -1;
			Integer actionFillColor = null;
			if (getActionValue(148) != null) {
				actionFillColor = (Integer) getActionValue(148);
			}

			// With no stored fill color, the "none" item is checked outside table state 0. In
			// state 0, nothing is checked.
			if (actionFillColor == null) {
				if (tableState!=0)
					actionFillColor = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none);
			}
			if (actionFillColor != null) {
				for (int i = 0; i < fill_color.length; i++) {
					// The Integer is unboxed, so this compares color values, not references.
					if (actionFillColor == fill_color[i]) {
						checkId = checkIds[i];
						break;
					}
				}
			}

			OptionGroupRecyclerView fillColorOptionGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_cells_fill_color);
			fillColorOptionGroup.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_cell_fill_color_group, checkId);


			// These codes must match the values sent for style_01..05 in onGroupCheckedChanged.
			int tableStyles[] = {18, 25, 32, 39, 46};
			int tableIds[] = {R.id.yozo_ui_wp_option_id_table_style_01, R.id.yozo_ui_wp_option_id_table_style_02,
					R.id.yozo_ui_wp_option_id_table_style_03, R.id.yozo_ui_wp_option_id_table_style_04,
					R.id.yozo_ui_wp_option_id_table_style_05};
			checkId = -1;
			// A default of zeros matches no style code, so with no action value no style item is
			// checked.
			int[] tables = new int[5];
			if (getActionValue(130) != null) {
				tables = (int[])getActionValue(130);
			}

			if (tables != null) {
				for (int i = 0; i < tableStyles.length; i++) {
					if (tables[0] == tableStyles[i]) {
						checkId = tableIds[i];
						break;
					}
				}
			}
			OptionGroupRecyclerView tableStyleOptionGroup = detailView.findViewById(R.id.yozo_ui_wp_option_id_table_style);
			tableStyleOptionGroup.setGroupCheckedItem(R.id.yozo_ui_wp_option_id_table_style_group, checkId);

			// States 8, 0, 1 and 5 disable merge. Any other state, including -1 when no editor is
			// active, enables it.
			if(tableState==8 || tableState==0 || tableState==1 || tableState==5){
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(false);
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(0.5f);
			}else{
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setEnabled(true);
				detailView.findViewById(R.id.yozo_ui_wp_option_id_merge_cell).setAlpha(1f);
			}
		}

		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
			int id = view.getId();
			if (id == R.id.yozo_ui_wp_option_id_table_style) {
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.TABLE_STYLE.getName());
				if (checkedId == R.id.yozo_ui_wp_option_id_table_style_01) {
					activity.performAction( 130, new Integer(18));// 表格1
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_02) {
					activity.performAction( 130, new Integer(25));// 表格2
				}  else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_03) {
					activity.performAction( 130, new Integer(32));// 表格3
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_04) {
					activity.performAction( 130, new Integer(39));// 表格4
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_style_05) {
					activity.performAction( 130, new Integer(46));// 表格5
				}
			} else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
				int fill_color[][] = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
						R.id.yozo_ui_wp_option_id_cell_fill_color_none},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
								R.id.yozo_ui_wp_option_id_cell_fill_color_blue},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
								R.id.yozo_ui_wp_option_id_cell_fill_color_green},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
								R.id.yozo_ui_wp_option_id_cell_fill_color_yellow},
						{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
								R.id.yozo_ui_wp_option_id_cell_fill_color_red}};
				// Stays -1 when checkedId is not one of the five fill items, and that value is
				// still sent and stored.
				int color = -1;
				for (int i = 0; i < fill_color.length; i++) {
					if (checkedId == fill_color[i][1]) {
						color = fill_color[i][0];
						break;
					}
				}
				performAction( 148, color);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.SHADING.getName());
				fillColor = color;
			} else if (id == R.id.yozo_ui_wp_option_id_table_border) {
				if(value!=null){
					borderColor = (int)((Object[])value)[1];
				}
				// An unknown border id falls back to index 0, so only the first five entries of
				// TABLE_Border_INDEX are reached here.
				int index = 0;
				if (checkedId == R.id.yozo_ui_wp_option_id_table_border_01) {
					index = 0;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_02) {
					index = 1;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_03) {
					index = 2;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_04) {
					index = 3;
				} else if (checkedId == R.id.yozo_ui_wp_option_id_table_border_05) {
					index = 4;
				}

				performAction( 146, new Object[]{TABLE_Border_INDEX[index],Color.BLACK.getRGB(),1,0.5f});
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.FRAME.getName());
			}
		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean isChecked) {

		}

		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
			int id = view.getId();
			if (id == R.id.yozo_ui_wp_option_id_table_style) {
				if (itemId == R.id.yozo_ui_wp_option_id_table_style_more) {
					showOption(R.id.yozo_ui_wp_option_id_table_style_more);
				}
			} else if (id == R.id.yozo_ui_wp_option_id_cells_fill_color) {
				if (itemId == R.id.yozo_ui_wp_option_id_cell_fill_color_more) {
					showOption(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
				}
			} else if (id == R.id.yozo_ui_wp_option_id_table_border) {
				if (itemId == R.id.yozo_ui_wp_option_id_table_border_more) {
					showOption(R.id.yozo_ui_wp_option_id_table_border_more);
				}
			}
		}

		@Override
		public int getQuickOptionRes(boolean isLandscape) {
			return 0;
		}

		@Override
		public void onQuickOptionClicked(int itemId) {
			if(itemId==R.id.yozo_ui_quick_option_pg_insert_top){
				performAction(385, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_bottom){
				performAction(386, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_left){
				performAction(388, null);
			}else if(itemId==R.id.yozo_ui_quick_option_pg_insert_right){
				performAction(389, null);
			}else if(itemId == R.id.yozo_ui_quick_option_pg_table_style){
				// Expands the option panel first so the table style item can be brought into view.
				optionView.setExpanded(true);
				optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_table_style);
			}else if(itemId == R.id.yozo_ui_quick_option_pg_table_clear){
				SimpleTextView stv = PUtilities.getActiveEditor();
				// Clearing needs an active editor. Afterwards the active sheet, if there is one,
				// is asked to refresh.
				if(stv == null) return;
				stv.getActionManager().editClearContent(stv);
				SheetView sv = MainApp.getInstance().getActiveTable();
				if(sv != null) {
					sv.requestRefresh();
				}
			}
		}

		@Override
		public void onClick(View v) {
			SimpleTextView stv = PUtilities.getActiveEditor();
			int id = v.getId();
			if (id == R.id.yozo_ui_pg_table_option_id_insert_table) {
				showOption(R.id.yozo_ui_pg_table_option_id_insert_table);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.INSERT_ROW_COLUMN.getName());
			} else if (id == R.id.yozo_ui_pg_table_option_id_delete_table) {
				showOption(R.id.yozo_ui_pg_table_option_id_delete_table);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.DELETE_ROW_COLUMN.getName());
			} else if (id == R.id.yozo_ui_wp_option_id_merge_cell) {

				// Table state 0 makes merge a no-op, matching the disabled button in setViewState.
				int tableState = TableCellUtil.getTableState(stv, (byte)1);
				if(tableState==0){
					return;
				}
				performAction( 591, null);
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.MERGE_CELL.getName());
			} else if (id == R.id.yozo_ui_wp_option_id_split_cell) {
				// Split needs an active editor. Without one, no dialog opens and nothing is
				// reported.
				if(stv == null) return;
				SplitCellDialog splitCellDialog = new SplitCellDialog(castActivity());
				splitCellDialog.show();
				ReportHelper.reportDocTypeButtonThirteen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.TableOption.SPLIT_CELL.getName());
			}
		}

		private final int[] TABLE_Border_INDEX = {0, 3, 13, 10, 4, 6, 7, 9, 5, 8, 11, 12};

		private final int[][] FILL_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
				R.id.yozo_ui_wp_option_id_cell_fill_color_none},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
						R.id.yozo_ui_wp_option_id_cell_fill_color_blue},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
						R.id.yozo_ui_wp_option_id_cell_fill_color_green},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
						R.id.yozo_ui_wp_option_id_cell_fill_color_yellow},
				{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
						R.id.yozo_ui_wp_option_id_cell_fill_color_red}};

		private final int[][] TABLE_STYLE = {{18, R.id.yozo_ui_wp_option_id_table_style_01},
				{25, R.id.yozo_ui_wp_option_id_table_style_02},
				{32, R.id.yozo_ui_wp_option_id_table_style_03},
				{39, R.id.yozo_ui_wp_option_id_table_style_04},
				{46, R.id.yozo_ui_wp_option_id_table_style_05}};
	}

	private class PgTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
		private int type = -1;
		PgTableStyleOption(int type) {
			// this() first inflates the view, sets the callback and fills allStyle. Only then is
			// type set, so the no-arg form keeps type at -1.
			this();
			this.type = type;
		}
		PgTableStyleOption() {
			super(activity.getString(R.string.yozo_ui_option_table_style));
			detailView.setCallback(this);
			TypedArray styles = activity.getResources().obtainTypedArray(R.array.yozo_ui_main_option_group_wp_table_style_group);
			// Only even positions are read, and each resource id is mapped to its even array
			// position. onItemClicked halves that position to index TABLE_STYLE_INDEX.
			for (int index = 0, count = styles.length(); index < count; index+=2) {
				allStyle.put(styles.getResourceId(index, 0), index);
			}
			styles.recycle();
		}

		private int TABLE_STYLE_INDEX[] = {10, 11, 12, 13, 14, 17, 24, 31, 38, 45,
				18, 25, 32, 39, 46, 19, 26, 33, 40, 47, 20, 27, 34, 41, 48,
				21, 28, 35, 42, 49, 22, 29, 36, 43, 50, 23, 30, 37, 44,	51};
		private SparseIntArray allStyle = new SparseIntArray();
		private OptionGroupRecyclerView detailView;

		{
			detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_table_style_item, null);
		}

		@Override
		public View getView() {
			return detailView;
		}

		@Override
		void setViewState(Object object) {
		}

		@Override
		public void onGroupCheckedChanged(OptionGroupRecyclerView view, int groupId, int checkedId) {
		}

		@Override
		public void onItemCheckedChanged(OptionGroupRecyclerView view, int itemId, boolean isChecked) {
		}

		@Override
		public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
			// Example: an id stored at array position 6 gives index 3 and style code 13. An id not
			// in allStyle reads SparseIntArray's default 0 and sends code 10. With 40 codes, the
			// typed array may hold at most 80 entries.
			int index = allStyle.get(itemId)/2;

			// Type 1 sends action 43. Any other type, including the default -1, sends 130, the
			// same action the table style group in PgTableOption uses.
			if(type==1){
				activity.performAction(43, TABLE_STYLE_INDEX[index]);
			}else{
				activity.performAction(130, TABLE_STYLE_INDEX[index]);
			}
		}
	}
}
