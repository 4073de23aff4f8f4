/*
 * Holds localized labels for menu commands, table context-menu items, table autofit and alignment,
 * formatting and drawing order. Each one is read from the app's string resources through
 * MainApp.getResourceString. Every field is implicitly public static final and is set when the
 * interface is first initialized, in the order written. The texts therefore reflect the resources
 * at that moment and do not follow later changes. Five fields take their value from static helper
 * methods declared among them; each helper makes several resource lookups and returns one string.
 */
package app.ui.labels2;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface MenuLabels {

	/**
	 * Fields are assigned in textual order during interface initialization. Every lookup,
	 * including those inside the helper methods, runs once at that point.
	 */
	String clear = MainApp.getResourceString(R.string.CLEAR_0);//清除格式
	String typing1 = MainApp.getResourceString(R.string.TYPING_1);
	String typing2 = MainApp.getResourceString(R.string.TYPING2);
	String cut = MainApp.getResourceString(R.string.CUT_2);//剪切
	String paste = MainApp.getResourceString(R.string.PASTE_4);//粘贴
	String insertTab = MainApp.getResourceString(R.string.INSERT_TAB_5);//插入制表符
	String fontBold = MainApp.getResourceString(R.string.FONT_BOLD_7);//粗体
	String fontColor = MainApp.getResourceString(R.string.FONT_COLOR_9);
	String fontName = MainApp.getResourceString(R.string.FONT_NAME_10);
	String fontSize = MainApp.getResourceString(R.string.FONT_SIZE_11);
	String fontUnderline = MainApp.getResourceString(R.string.FONT_UNDERLINE_12);
	String paragraphAlignment = MainApp.getResourceString(R.string.PARAGRAPH_ALIGNMENT_13);
	String fontItalic = MainApp.getResourceString(R.string.FONT_ITALIC_14);
	String replace = MainApp.getResourceString(R.string.REPLACE_22);//替换
	String autoFormat = MainApp.getResourceString(R.string.AUTOFORMAT_24);
	String insertPageNumber = MainApp.getResourceString(R.string.INSERT_PAGENUMBER_29);//插入页码
	String insertPageBreak = MainApp.getResourceString(R.string.INSERT_PAGE_BREAK_36);//插入分页符
	String format = MainApp.getResourceString(R.string.FORMAT_46);//格式
	String bulletNumber = MainApp.getResourceString(R.string.BULLET_NUMBER_49);//项目编号
	String strikethrough = MainApp.getResourceString(R.string.STRIKETHROUGHT);//文字删除线
	String insertPagesNumber = MainApp.getResourceString(R.string.INSERT_PAGES_NUMBER_61);//插入页数
	String paragraphSpace = MainApp.getResourceString(R.string.PARAGRAPH_SPACE_68);
	String dataField = MainApp.getResourceString(R.string.DATA_FIELD_69);//日期域
	String timeField = MainApp.getResourceString(R.string.TIME_FIELD_70);//时间域
	String pasteFormat = MainApp.getResourceString(R.string.PASTE_FORMAT_90);//格式粘贴
	String updateField = MainApp.getResourceString(R.string.UPDATE_FILED_94);//更新域
	String insertTable = MainApp.getResourceString(R.string.INSERT_TABLE_110);//插入表格
	String columnSet = MainApp.getResourceString(R.string.COLUMN_SET_140);//分栏

	//表格右键定义名字
	static String initTableProperties() {
		// Runs once, from the tableProperties initializer below. As a static interface method it
		// is called as MenuLabels.initTableProperties() and is not inherited by implementing
		// classes. Calling it again repeats all three lookups.
		String evenRow = MainApp.getResourceString(R.string.EVEN_ROW);
		String evenColumn = MainApp.getResourceString(R.string.EVEN_COLUMN);
		String tableProperties = MainApp.getResourceString(R.string.TABLE_PROPERTIES);//表格属性
		return tableProperties;
	}

	/**
	 * Holds the string returned by initTableProperties, fetched during interface initialization
	 * just like the plain fields.
	 */
	String tableProperties = initTableProperties();//表格属性

	String splitCells = MainApp.getResourceString(R.string.SPLIT_CELLS);//拆分单元格
	String mergeCells = MainApp.getResourceString(R.string.MERGE_CELLS);//合并单元格
	String insertRowTop = MainApp.getResourceString(R.string.INSERT_ROW_TOP);//在上方插入行
	String insertRowBottom = MainApp.getResourceString(R.string.INSERT_ROW_BOTTOM);//下方插入行
	String insertColumnLeft = MainApp.getResourceString(R.string.INSERT_COLUMN_LEFT);//左侧插入列
	String insertColumnRight = MainApp.getResourceString(R.string.INSERT_COLUMN_RIGHT);//右侧插入列
	String deleteCell = MainApp.getResourceString(R.string.DELETE_CELL);//删除单元格
	String deleteRow = MainApp.getResourceString(R.string.DELETE_ROW);//删除行
	String deleteColumn = MainApp.getResourceString(R.string.DELETE_COLUMN);//删除列

	// 自适应菜单
	String autofitContent = MainApp.getResourceString(R.string.AUTOFIT_CONTENT);//根据内容自适应
	String autofitWindow = MainApp.getResourceString(R.string.AUTOFIT_WINDOW);//根据窗口自适应
	String fixedColumnWidth = MainApp.getResourceString(R.string.FIXED_COLUMN_WIDTH);//固定列宽

	/**
	 * Follows the same pattern as initTableProperties: it runs once for deleteTable and returns
	 * the DELETE_TABLE lookup.
	 */
	static String initDeleteTable() {
		String insertCell = MainApp.getResourceString(R.string.INSERT_CELL);
		String deleteTable = MainApp.getResourceString(R.string.DELETE_TABLE);//删除表格
		return deleteTable;
	}

	String deleteTable = initDeleteTable();//删除表格

	/**
	 * Backs repeatTitle; the value it returns is the REPEAT_TITLE lookup.
	 */
	static String initRepeatTitle(){
		String splitTable = MainApp.getResourceString(R.string.SPLIT_TABLE);
		return MainApp.getResourceString(R.string.REPEAT_TITLE);
	}

	String repeatTitle = initRepeatTitle();

	/**
	 * Only the first two alignment entries are fields; the other ALIGNMENT_CELL ids are read
	 * inside initDragColumn.
	 */
	String alignmentCell00 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_00);

	String alignmentCell01 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_01);

	/**
	 * Backs dragColumn. Because fields initialize in the order written, dragColumn is assigned
	 * after alignmentCell01 and before dragRow.
	 */
	static String initDragColumn() {
		String alignmentCell02 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_02);
		String alignmentCell10 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_10);
		String alignmentCell11 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_11);
		String alignmentCell12 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_12);
		//底部左侧 //底部居中 //底部右侧
		String alignmentCell20 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_20);
		String alignmentCell21 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_21);
		String alignmentCell22 = MainApp.getResourceString(R.string.ALIGNMENT_CELL_22);
		//拖动列
		return MainApp.getResourceString(R.string.DRAG_COLUMN);
	}

	String dragColumn = initDragColumn();//拖动列
	String dragRow = MainApp.getResourceString(R.string.DRAG_ROW);//拖动行
	String adjustTable = MainApp.getResourceString(R.string.ADJUST_TABLE);//调整表格

	//////////////////////其他菜单项/////////////////////////////////////////
	String moveFreeTable = MainApp.getResourceString(R.string.MOVE_FREETABLE);

	////////////////////表格其他功能////////////////////////
	String formula = MainApp.getResourceString(R.string.FORMULA);// 公式
	/**
	 * The helper is declared below this field, which Java allows, because a field initializer may
	 * call a static method wherever it is declared. initUnderlineColor reads only resources and no
	 * field of this interface, so its position does not change the result.
	 */
	String underlineColor = initUnderlineColor();//下划线颜色

	// 公式项、表格与文本互转、下划线颜色
	static String initUnderlineColor(){
		//it means Sum
		String tableSum = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_sum);
		//it means Sum
		tableSum = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_sum);
		String tableMax = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_maximum); //最大
		String tableMin = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_minimum); //最小

		String tableToText = MainApp.getResourceString(R.string.TABLETOTEXT);//表格转文本
		String textToTable = MainApp.getResourceString(R.string.TEXTTOTABLE);//转换成表格
		String underlineColor = MainApp.getResourceString(R.string.UNDERLINE_COLOR);//下划线颜色

		return underlineColor;
	}

	/**
	 * Assigned after underlineColor, so by this point all five helper-backed fields are set.
	 */
	String insertChart = MainApp.getResourceString(R.string.INSERTCHART);// 插入图表

	// 格式菜单
	String styleApply = MainApp.getResourceString(R.string.STYLEAPPLY);// 样式应用
	String ascendSort = MainApp.getResourceString(R.string.ASCEND_SORT);// 升序排序
	String descendSort = MainApp.getResourceString(R.string.DESCEND_SORT);// 降序排序
	String borderFillStyle = MainApp.getResourceString(R.string.BORDER_FILLSTYLE);// 边框填充样式
	String doubleLine = MainApp.getResourceString(R.string.DOUBLELINE);// 双倍行距
	String autoUpdateStyle = MainApp.getResourceString(R.string.AUTOUPDATESTYLE);// 自动更新样式

	// 表格工具菜单
	String insertWorkTable = MainApp.getResourceString(R.string.INSERT_WORKTABLE);// 插入表格
	String tableNewline = MainApp.getResourceString(R.string.TABLE_NEWLINE);// 单元格换行

	// 绘图工具菜单
	String bringToFront = MainApp.getResourceString(R.string.BRINGTOFRONT);// 置于顶层
	String sendToBack = MainApp.getResourceString(R.string.SENDTOBACK);// 置于底层

	/**
	 * If any lookup above throws, interface initialization fails with ExceptionInInitializerError
	 * and no field here becomes readable.
	 */
	String insertProtext = MainApp.getResourceString(R.string.INSERT_PROTEXT);//插入PRO文档
}
