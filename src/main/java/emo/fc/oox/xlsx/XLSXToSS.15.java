package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.calc.function.FormulaText;
import app.formula.parser.FormulaParser2;
import app.ui.labels.HistoryLabels;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.media.Media;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.biff.HeaderFooterBuilder;
import emo.fc.document.NameManager;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlCellHandler;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * XLSX导入类，实现对主要文档成分逐项解析，并把解析结果存入EIO对象模型中
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy{

	/** 样式数据 */
	private ColorResolver colorHandle;
	private DoorsWorkbook iBinder;
	private DoorsSheet bookISheet;
	private DoorsSheet iSheet;

	/** 文件元数据接口 */
	private ImportContext ooxReader;
	private String fileName;
	private WorkBook workBook;
	/** 工作簿数据 */
	private Sheet sheet; // 当前工作表
	private Relationships relationShip;

	private String[][] headerFooter; // 页眉页脚
	private SolidObject[][] solids;
	private int[] startAt;

	/** 临时数据 */
	private StringBuffer buffer = new StringBuffer();
	private int startRow;

	private boolean isReadAll = false; // 是否全读所有表格
	private int activeTab;
	private boolean isOle;

	private Vector<String> sheetRID; // 记录rid
	private IntObjectMap sheetIdPathTab;
	private IntObjectMap sheetIdIndexTab;

	private boolean[] isNotBuildArray;

	private NameManager vbaKit;

	private IntList[] filterRows;

	private int sheetNum;
	private int curIndex;

	/**
	 * Parts load in a fixed order: theme, then styles, shared strings, connections and revision
	 * headers, then sheet tables, then the sheets themselves. A part that cannot be located or
	 * read is skipped without error.
	 */
	private void readWorkBook(boolean isOle) throws Exception {

		if (relationShip == null || !relationShip.hasRelationships()) {
			return;
		}

		Element root;

		// 颜色
		colorHandle = ooxReader.getColorResolver();
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
					"application/vnd.openxmlformats-officedocument.theme+xml",
					"xl/");
			if (strPath != null) {
				ooxReader.loadTheme(strPath);
			}
		}
			// 样式表
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml",
					"xl/");
			if (strPath != null) {
				root = ooxReader.readXml(strPath);
				if (root != null) {
					// 样式 <stylesheet>
					setProgressBar(0.25); // 进度条
					// Number formats are set up before the stylesheet is read, and cell attributes
					// are built from it afterwards.
					initNumFmt();
					readStyles(root);
					initCellAttr();
				}
			}
		}
			// 共享字符串
		{
			String strPath = ooxReader.findPartPath(relationShip,
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml",
					"xl/");
			if (strPath != null) {
				root = ooxReader.readXml(strPath);
				if (root != null) {
					setProgressBar(0.75); // 进度条
					readShareStrings(root);
				}
			}
		}
			// 外部数据连接
		{
			String strPath = ooxReader
					.findPartPath(
							relationShip,
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections",
							"application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml",
							"xl/");
			if (strPath != null) {
				root = ooxReader.readXml(strPath);
				if (root != null) { // 读取外部连接数据源信息
					readConnections(root);
				}
			}
		}
			// 修订记录表头
		{
			String strPath = ooxReader
					.findPartPath(
							relationShip,
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders",
							"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml",
							"xl/");
			if (strPath != null) {
				readRevision(strPath);
			}
		}

		Vector<Worksheet> vector = workBook.getSheetVector();
		filterRows = new IntList[sheetNum];

		// Table parts get their own pass over every sheet before any sheet data is read. The pass
		// is skipped when MainControl.forEIOConvert is set.
		if( ooxReader.hasPart("xl//tables") && !MainControl.forEIOConvert){
			for (int m = 0; m < sheetNum; m++) {
				curIndex = m;
				sheet = (Sheet)vector.elementAt(m);
				if (sheet == null)
					continue;
				iSheet = sheet.getAuxSheet();

				String strPath = ooxReader.findSheetPartPath(relationShip,
						sheetRID.elementAt(m), "xl/");
				if (strPath != null && strPath.length() > 0) {
					if( m > 0 )setProgressBar(m);
					readSheetTable(strPath);
				}
			}
		}

		// 工作表 <sheet>
		if (!isReadAll) {
			this.isOle=isOle;
			isNotBuildArray=new boolean[sheetNum];
		}

		for (int m = 0; m < sheetNum; m++) {
			curIndex = m;
			sheet = (Sheet)vector.elementAt(m);
			if (sheet == null)
				continue;
			iSheet = sheet.getAuxSheet();

			String strPath = ooxReader.findSheetPartPath(relationShip,
					sheetRID.elementAt(m), "xl/");
			if (strPath != null && strPath.length() > 0) {
				if (isReadAll) {
					if( m > 0 )setProgressBar(m);
					readSheet(strPath, isOle); // 读取 out:工作表
				} else {
					isNotBuildArray[m] = true;
					if (sheetIdPathTab == null) {
						sheetIdPathTab = new IntObjectMap();
					}
					sheetIdPathTab.put(sheet.getID(), strPath);
					if (sheetIdIndexTab == null) {
						sheetIdIndexTab = new IntObjectMap();
					}
					sheetIdIndexTab.put(sheet.getID(), m);
				}
			}
		}

		// Header and footer storage is created only when startAt was set. It holds two rows of
		// sheetNum entries.
		if(headerFooter == null && startAt != null) {
			headerFooter = new String[2][sheetNum];
			solids = new SolidObject[sheetNum][];
		}
		if(headerFooter != null){
			HeaderFooterBuilder jcx = new HeaderFooterBuilder(workBook);
			jcx.build(headerFooter, solids, startAt);
			jcx.release();
		}

		setProgressBar(sheetNum);
	}

	private void readWorkBookPr(Element root) throws Exception {
		// 读取 1904标记
		if (ValueParser
				.parseBoolean(root.attributeValue("date1904")))
			iBinder.setDoorsUnit(600001, 10, 1, Boolean.TRUE);
		// 读取 表格对象显示方式
		if ("none".equalsIgnoreCase(root.attributeValue("showObjects")))
			iBinder.setDoorsUnit(600001, 10, 5,
					Boolean.FALSE);
		// VBA 代码名
		String codeName = root.attributeValue("codeName");
		if (vbaKit != null && HtmlUtils.isNotEmpty(codeName)) {
		}
	}

	private void readWorkBookProtect(Element root) {
		int prot = 0;// 保护
		int pass = 0;// 密码
		// (工作簿)结构锁定
		if ("1".equalsIgnoreCase(root.attributeValue("lockStructure"))) {
			// Protection flags: bit 1 is lockStructure and bit 2 is lockWindows, so both together
			// give 3.
			prot |= 1;
		}
		// (工作簿)窗口锁定
		if ("1".equalsIgnoreCase(root.attributeValue("lockWindows"))) {
			prot |= 2;
		}
		// 保护密码hash
		String value = root.attributeValue("workbookPassword");
		// 设置保护
		if (value != null && value.length() > 0) {
			// The legacy hash is hex text. For example, "CC1A" parses as 0xCC1A. If the text does
			// not parse, no protection is recorded at all, lock flags included.
			pass = NumberUtil2.parseIntOr("0x".concat(value), -1);
			if (pass != -1) {
				workBook.setDoorsUnit(0, 1, 11, new int[] { prot, pass });
			}
		} else {
			value = root.attributeValue("workbookAlgorithmName");
			if (value != null) {
				String password = root.attributeValue("workbookHashValue");
				String saltValue = root.attributeValue("workbookSaltValue");
				String iterateCount = root
						.attributeValue("workbookSpinCount");
				if (HtmlUtils.isNotEmpty(iterateCount)
						&& HtmlUtils.isNotEmpty(password)
						&& HtmlUtils.isNotEmpty(saltValue)) {
					// With the newer hash scheme, the password slot is -1 and the hash, salt and
					// spin count are stored as text. This happens only when all three are
					// non-empty.
					workBook.setDoorsUnit(0, 1, 11, new int[] { prot, -1 });
					workBook.setDoorsUnit(
							0,
							1,
							16,
							new String[] { password, saltValue,
									iterateCount });
				}
			} else if (prot > 0) {
				workBook.setDoorsUnit(0, 1, 11, new int[] { prot, 0 });
			}
		}
	}

	private int readWorkBookView(Element root, DoorsSheet iBook, int idx) {
		Boolean b = Boolean.FALSE;
		int[] wbs = new int[8];
		Object[] dat = new Object[8];
		wbs[0] = 1;
		wbs[1] = 1;
		dat[1] = dat[2] = dat[3] = Boolean.TRUE;
		wbs[6] = idx;

		// visibility -> workSheetVisibility
		if ("hidden".equalsIgnoreCase(root.attributeValue("visibility")))
			wbs[1] = 5;
		if ("true".equalsIgnoreCase(root.attributeValue("minimized")))
			wbs[1] = 2;

		// showHorizontalScroll
		String value = root.attributeValue("showHorizontalScroll");
		// A flag is hidden only by "false" or 0. Text that is missing or not numeric falls back to
		// 1, which keeps it shown.
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseIntOr(value, 1)==0)
			dat[1] = b;
		// showVerticalScroll
		value = root.attributeValue("showVerticalScroll");
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseIntOr(value, 1)==0)
			dat[2] = b;
		// showSheetTabs
		value = root.attributeValue("showSheetTabs");
		if ("false".equalsIgnoreCase(value) || NumberUtil2.parseIntOr(value, 1)==0)
			dat[3] = b;

		// xWindow
		wbs[2] = (int) (NumberUtil2.parseIntOr(
				root.attributeValue("xWindow"), 0) / 15.02);
		if (wbs[2] >= 1015)// 超出范围时取 0
			wbs[2] = 0;
		// yWindow
		wbs[3] = (int) (NumberUtil2.parseIntOr(
				root.attributeValue("yWindow"), 0) / 15.45);
		if (wbs[3] >= 536)// 超出范围时取 0
			wbs[3] = 0;
		// windowWidth
		wbs[4] = (int) (NumberUtil2.parseIntOr(
				root.attributeValue("windowWidth"), 0) / 15.04);
		// windowHeight
		wbs[5] = (int) (NumberUtil2.parseIntOr(
				root.attributeValue("windowHeight"), 0) / 15.45);

		// Stored as a fraction of 1000. "750" gives 0.75, and a missing or non-positive value uses
		// 600, giving 0.6.
		value = root.attributeValue("tabRatio");
		dat[5] = (double) (NumberUtil2.parseInt(value != null
						&& (int) NumberUtil2.parseDouble(value) > 0?
						value : "600")) / 1000;// 600是default值

		value = root.attributeValue("firstSheet");
		dat[4] = NumberUtil2.parseInt(value == null ? "0" : value);
		value = root.attributeValue("activeTab");
		// activeTab is kept in a field, and dat[0] holds the sheet ID at that position.
		activeTab = NumberUtil2.parseInt(value == null ? "0" : value);
		dat[0] = workBook.getSheetID(activeTab);

		// autoFilterDateGrouping
		value = root.attributeValue("autoFilterDateGrouping");
		dat[7] = idx;

		// 放入相应的数据结构中
		bookISheet.setCellObjectForFC(1, 8, Integer.valueOf(idx));

		int row = workBook.setDoorsRowObject(0, dat);
		iBook.setCellObjectForFC(5, (idx + 2), wbs);

		return row;
	}

	/**
	 * Children are handled in a fixed order. An exception in any of them skips the ones after it
	 * and is only logged.
	 */
	private void readWorkBookXML(Element root) {
		try {
			// 工作簿视图
			Node node = HtmlUtils.findChild(root, "bookViews");
			if (node != null) {
				List list = ((Element) node).elements();
				if (list != null && list.size() > 0) {
					int cnt = list.size();
					int wbidx = 0;
					DoorsSheet iBook = workBook
							.getDoorsSheet(600001);
					IntList rows = new IntList(5);
					for (int itr = 0; itr < cnt; itr++) {
						node = (Node) list.get(itr);
						if (node.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if ("workbookView".equalsIgnoreCase(((Element) node)
								.getName())) {
							rows.add(readWorkBookView((Element) node, iBook,
									wbidx));
							wbidx++;
						}
					}
					iBook.setCellObjectForFC(5, 1, Integer.valueOf(wbidx));
					cnt = rows.size();
					if (cnt > 0) {
						bookISheet.setCellObjectForFC(11, 1,
								rows.toArray());
						rows.clear();
					}
				}
			}

			node = HtmlUtils.findChild(root, "workbookPr");
			if (node != null) { // 读取文档属性
				readWorkBookPr((Element) node);
			}

			node = HtmlUtils.findChild(root, "calcPr");
			if (node != null) { // 读取计算属性
				readCalcPr((Element) node);
			}

			node = HtmlUtils.findChild(root, "workbookProtection");
			if (node != null) { // 保护性
				readWorkBookProtect((Element) node);
			}

			node = HtmlUtils.findChild(root, "externalReferences");
			if (node != null) { // 读取外部引用
				processNode((Element) node);
			}

			node = HtmlUtils.findChild(root, "definedNames");
			if (node != null) { // 读取定义名称
				readNames((Element) node);
			}

			node = HtmlUtils.findChild(root, "pivotCaches");
			if (node != null) { // 数据透视表缓存
				processNode((Element) node);
			}

		} catch (Exception excp) {
			FcShapeLayout.logException(excp);
		}
	}

	/**
	 * Drops sheet qualifiers that match the current sheet's name and keeps all others, putting
	 * quotes back around names that had them. With current sheet Sheet1, "Sheet1!$A$1" gives
	 * "$A$1", while "'My Sheet'!A1" stays as it is. This method clears the shared buffer field.
	 */
	private String replaceSheetName(String str) {
		String name = sheet.getName();
		StringBuilder sb = new StringBuilder();
		this.buffer.setLength(0);
		int len = str.length();
		int count = 0; // 单引号计数
		for (int idx = 0; idx < len; idx++) {
			char c = str.charAt(idx);
			if (c == '\'') {
				++count;
				if (this.buffer.length() > 0) {
					String aa = this.buffer.toString();
					if (count == 1 && !aa.equals(name)) {
						sb.append(aa);
					} else if (count == 2) {

						if (!aa.equals(name)) {
							sb.append('\'');
							sb.append(aa);
							sb.append('\'');
							sb.append('!');
						}

						count = 0;
					}
				}
			} else if (count == 0 && c == '!') {
				if (this.buffer.length() > 0) {
					String s = this.buffer.toString();

					if (!s.equals(name)) {
						sb.append(s);
						sb.append('!');
					}
				}
			} else if ((count == 0 && c == ',') || idx == len - 1
					|| (count == 0 && c == '(')) {
				this.buffer.append(c);
				String sName = this.buffer.toString();
				sb.append(sName);
			} else {
				// 继续累积字符
				this.buffer.append(c);
				continue;
			}

			this.buffer.setLength(0);
		}
		String str1 = sb.toString();
		return processErroStr(str1);
	}

	private String reverseToString(Object data, String hlab,
			BasicRange bRange, int tab) {
		String REMOVED = "";
		// Structural row, column and move changes give an empty string. Null or empty data gives
		// HistoryLabels.black.
		if (hlab.equals(HistoryLabels.rowInsert)
				|| hlab.equals(HistoryLabels.rowDelete)
				|| hlab.equals(HistoryLabels.columnInsert)
				|| hlab.equals(HistoryLabels.columnDelete)
				|| hlab.equals(HistoryLabels.rangeMove))
			return REMOVED;
		if (data == null
				|| (data instanceof String && ((String) data).length() == 0))
			return HistoryLabels.black;
		if (data instanceof Media) {
			return ((Media) data).getFileName();
		} else if (data instanceof Picture) {
			return ((Picture) data).getImagePath();
		} else if (data instanceof ComposeElement) {
			return SheetUtils.getPlainText((ComposeElement) data);
		} else if (data instanceof ApplicationChart) {
			return "图表";
		} else if (data instanceof SheetFormula) {
			// Formula text is made relative to the start cell of the range.
			int row = bRange.getStartRow(), col = bRange.getStartColumn();
			return FormulaText.formulaToText((SheetFormula) data,
				workBook.getSheet(tab), row, col);
		}
		else if( hlab.equals(HistoryLabels.cellChange) && (data instanceof Long || data instanceof Double || data instanceof Integer) ){
			return getNumberString(data, bRange);
		}
		return (data.toString());
	}

	/*
	 * 保存规划求解参数
	 * */
	private void saveSolver(Hashtable<Integer,String> content){
		// Key 16 is the number of constraints, capped to between 0 and content.size(). It defaults
		// to 2 when absent.
		String scenarioValue = content.get(16);
		int runTime = scenarioValue != null ? Integer.parseInt(scenarioValue) : 2;
		if (scenarioValue != null) {
			// 每组约束占三项，数量不会超过已读取的条目数
			runTime = Math.max(0, Math.min(runTime, content.size()));
		}

		Object[] tempData=null;
		// Constraint n uses keys 17+3n to 19+3n and is stored one slot lower, because slot 16 is
		// not used as data. With 2 constraints, size is 22, keys 17 to 22 fill slots 16 to 21, and
		// that is why the loop runs to size inclusive.
		int size=16+3*runTime;
		tempData=new Object[size];

		int i = 0;
		int k = 0;

		for(int j=0;j<size+1;j++){
			if(j==16){
				continue;
			}

			String value = content.get(j);

			if(j==0 || j==3){
				if(value!=null){
					tempData[j] = FormulaParser2.parseFormula("=".concat(replaceSheetName(value)), sheet, 0, 0);
				}
			}else if(value==null && j!=6){
				continue;
			}else if(j==6&&value==null){
				// A missing key 6 defaults to 1e-6.
				tempData[j]=1e-6;
			}else if(j==1){
				i = Integer.parseInt(value)-1;
				tempData[j]=i;
			}else if(j==4 || j==5){
				tempData[j] = (short)Integer.parseInt(value);
			}else if(j==2){
				// Slot 2 keeps its value only when key 1 is 3, which means i is 2. Otherwise it is
				// 0.
				if(i==2){//指定
					tempData[j]=Double.parseDouble(value);
				}else{
					tempData[j]=0;
				}
			}else if(j==6||j==8){
				tempData[j] = Double.parseDouble(value);
				// Slot 8 gets 0.0001 only while it is unset. Key 8 is read later and replaces it.
				if(j==6&&tempData[8]==null){
					tempData[8]=0.0001;
				}
			}else if(j==7){
				// Stored times 100, so 0.05 becomes 5.0.
				tempData[j] = Double.parseDouble(value) * 100;
			}else if(j>=9&&j<=12){//变量
				int temp = Integer.parseInt(value);

				if(temp==1){//选中
					// Keys 9 to 12 set bits 0 to 3 when their value is 1. Keys 13 to 15 set bits 4
					// to 6 when their value is 2. All seven bits are packed into the byte in slot
					// 9, and slots 10 to 15 stay null.
					k = k|(1<<(j-9));
				}
				tempData[9]=(byte) k;
			}
			else if(j>=13&&j<=15){//约束
				int temp = Integer.parseInt(value);

				if(temp==2){//无约束
					k = k|(1<<(j-9));
				}
				tempData[9]=(byte) k;
			}
			else if( ((j>=17) && ((j-17)%3==0)) || ((j>=19) && ((j-19)%3==0))){//解引用
				tempData[j-1] = FormulaParser2.parseFormula("=".concat(replaceSheetName(value)), sheet, 0, 0);
			}else if((j>=18) && ((j-18)%3==0)){//比较
				tempData[j-1]=Integer.parseInt(value)-1;
			}
		}

		// Only the row index of this settings row is recorded.
		int row=iSheet.setSingleRowObject(tempData);//一个规划求解参数设置存一行
		iSheet.setCellObjectForFC(210, 5, new int[]{row});
	}

	/**
	 * line must have at least two entries. line[0] gets a pattern code and line[1] gets a width.
	 * An unknown or null style gives -1 and 0.
	 */
	private void setBorderStyle( String str, float[] line )
	{   // 线宽输出
		if ( "thin".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 0.75f;
		}
		else if ( "medium".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 1.5f;
		}
		else if ( "dashed".equalsIgnoreCase( str ) )
		{
			// dashed and dotted map to the same values, and so do slantDashDot and mediumDashDot.
			line[0] = 2;
			line[1] = 0.5f;
		}
		else if ( "dotted".equalsIgnoreCase( str ) )
		{
			line[0] = 2;
			line[1] = 0.5f;
		}
		else if ( "thick".equalsIgnoreCase( str ) )
		{
			line[0] = 0;
			line[1] = 2.25f;
		}
		else if ( "double".equalsIgnoreCase( str ) )
		{
			line[0] = 6;
			line[1] = 0.75f;
		}
		else if ( "hair".equalsIgnoreCase( str ) )
		{
			line[0] = 1;
			line[1] = 0.25f;
		}
		else if ( "mediumDashed".equalsIgnoreCase( str ) )
		{
			line[0] = 2;
			line[1] = 1.5f;
		}
		else if ( "dashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 0.5f;
		}
		else if ( "mediumDashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 1.5f;
		}
		else if ( "dashDotDot".equalsIgnoreCase( str ) )
		{
			line[0] = 5;
			line[1] = 0.5f;
		}
		else if ( "mediumDashDotDot".equalsIgnoreCase( str ) )
		{
			line[0] = 5;
			line[1] = 1.5f;
		}
		else if ( "slantDashDot".equalsIgnoreCase( str ) )
		{
			line[0] = 4;
			line[1] = 1.5f;
		}
		else
		{
			line[0] = -1;
			line[1] = 0.0f;
		}

		return;
	}

	/** 进度条设置（空实现） */
	private void setProgressBar(double pos) {
	}

	// 排序
	private void sort(int[] data, double[] key) {
		// Reorders data by ascending key and changes key in place. data must be at least as long
		// as key.
		if (key == null || key.length == 1) {
			return; // 无需排序
		}
		int i = 0;
		int len = key.length;
		// Equal keys are pushed apart by 0.02 so that each one can be matched after sorting. For
		// example, {1, 1, 1} becomes {1, 1.02, 1.04}.
		while (i < len) {
			double num = key[i];
			for (int j = ++i; j < len; j++) {
				if (num == key[j]) { // 如果有相等
					key[j] += 0.02;
				}
			}
		}

		// The unsorted keys are kept so the original positions can still be found after sorting.
		double[] keys = new double[len];
		for (i = 0; i < len; i++) { // 深度拷贝
			keys[i] = key[i];
		}

		Arrays.sort(key); // 排序

		int j;
		for (i = 0; i < len; i++) {
			double num = keys[i];
			for (j = i + 1; j < len; j++) { // 查找
				if (num == key[j]) {
					// 置换数据
					int idx = data[i];
					data[i] = data[j];
					data[j] = idx;
					break;
				}
			}
		}
	}

	/**
	 * Clears the shared buffer field, the same one replaceSheetName uses.
	 */
	private String trans(String strRef) // 去$
	{
		if (buffer == null)
			buffer = new StringBuffer();
		buffer.setLength(0);
		buffer.append(strRef);
		for (int j = 0; j < buffer.length(); j++) {
			if (buffer.charAt(j) == '$') {
				buffer.deleteCharAt(j);
			}
		}
		// 返回
		return buffer.toString();
	}

	public void adjustDataToSS()
	{
		ooxReader.adjuster.adjustWorkBook(workBook);
	}

	@Override
	public void adjustDataToSS( Worksheet sheet )
	{
		ooxReader.adjuster.adjustSheet( sheet );
	}

	
}
