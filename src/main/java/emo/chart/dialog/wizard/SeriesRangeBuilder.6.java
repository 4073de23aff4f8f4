package emo.chart.dialog.wizard;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonobj.CellReference;
import emo.commonobj.RangeAddress;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.commonobj.chart.TrendLine;
import emo.chart.model.ChartDataUtils;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.FontDefaults;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * 该类主要负责创建图表引用的数值区域。
 *
 */
public class SeriesRangeBuilder {
	private static Object[] cachedSources;
	private static MultiRange lastRange;
	private static boolean initialized = true;
	private static String message = "";
	public static int count;

	/**
	 * 采用 double 类型解析来判断字符串是否是数字。
	 */
	public static boolean isNumeric(String str){
		if(str == null || str.length() == 0)
			return false;

		try{
			// Anything Double.parseDouble accepts counts as numeric, such as "1e3", " 5 " or
			// "NaN".
			Double.parseDouble(str);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}

	/**
	 * 更新索引为 chSerID 的 series 的值。
	 * @param view
	 * @param chid 图表对象的 id
	 * @param originArray 新的数值
	 * @param chSerID series 的索引
	 */
	public static void updateSeriesValues(DoorsSheet view, int chid, double[] originArray,
										  int chSerID) {
		// series 索引小于 0（无效），或者数值为空时，返回
		if (chSerID < 0 || originArray == null)
			return;

		int[] sidArray = ChartDataUtils.getAllSeriesIndicesFiltered(
				view, chid);

		// sid 无效时
		if (sidArray == null || chSerID >= sidArray.length)
			return;

		// chSerID is a position in the filtered list, not a position in distSource. sid maps one
		// to the other.
		int sid = sidArray[chSerID];

		Object[] distSource = ChartDataUtils.getObjectsOfType(view, chid,
				720896);
		if (distSource != null) {
			// 0 <= sid < distSource.length; 继续执行
			if (sid >= 0 && sid < distSource.length) {
				// 取得索引为 sid 的 series 对象
				SeriesSource ser = (SeriesSource)distSource[sid];
				// 数据源对象不为空时
				if (ser != null) {
					// 清除第 2 位标记
					int flags = getSeriesFlags(ser);
					// Bit 2 is the one canMergeSeries pairs with values of kind 32760, which is
					// the kind written just below.
					flags = ChartAttrUtil.setBitFlag(flags, false, 2);
					setSeriesFlags(ser, flags);
					setSeriesValues(view, ser, 32760,
							originArray);
				}

				// 释放原有的行对象后，保存更新后的 series 数据源对象数组
				int seriesID = ChartAttrUtil.readIntSimple(view, chid,
						196608, 16208);
				// Rows stored under 16208 and 16210 are both released. Only 16208 gets a new row,
				// holding the whole source array, even when the series at sid is null.
				view.disposeDoorsRow(seriesID);
				int titleID = ChartAttrUtil.readIntSimple(view, chid,
						196608, 16210);
				view.disposeDoorsRow(titleID);
				ChartAttrUtil.setOthersInt(view, chid,
						196608, 16208, view.setSingleRowObject(distSource));
			}
		}
	}

	/**
	 * 判断该类型值是否超出有效范围 0 ~ 13。
	 * @param hashCode 类型值
	 * @return 超出范围时返回 true
	 */
	public static boolean isInvalidChartType(int hashCode) {
		// Valid types are 0 to 13 inclusive.
		if(hashCode < 0 || hashCode > 13)
			return true;
		return false;
	}

	/**
	 * 收集引用字符串中的各个区域，返回这些区域所在的 sheet。
	 * @param string 引用字符串
	 * @param v 用于接收收集到的区域
	 * @param sheet
	 * @return 区域所在的 sheet；引用无效或跨 sheet 时返回 null
	 */
	public static Worksheet collectRanges(String string, Vector v, Worksheet sheet) {
		Worksheet nameSheet = sheet;
		if (string != null && string.length() != 0){
			// The parser expects formula form, so a leading '=' is added when missing.
			if(string.charAt(0) != '='){
				string = "=" + string;
			}
			CellReference referenceArray[] = sheet.parseAddressForChart(string);
			if (referenceArray == null)
				return null;

			// 取得引用的长度
			int length = referenceArray.length;
			if (length <= 0) {
				return null;
			} else {
				String bookName = "";
				// 名称引用在其所属的 sheet 中解析
				if (referenceArray[0].resolveType() == 15)
					nameSheet = sheet.getBook().getSheet(referenceArray[0].sheetRef);
				int sheetId;
				// Types 107 and 15 are named references. Their areas come from getNameVector, not
				// from the reference coordinates.
				if (referenceArray[0].resolveType() != 107 && referenceArray[0].resolveType() != 15) {
					bookName = referenceArray[0].path + referenceArray[0].bookName;
					if (bookName.equals(""))
						bookName = sheet.getParent().getFullName();
					// Sheet ids below 0x10001 are looked up through the book. Any other sheet uses
					// id 0 and is returned as is.
					if (sheet.getID() < 0x10001) {
						if (!hasNonChartSheet(bookName, referenceArray[0].sheetRef))
							return null;
						sheetId = referenceArray[0].getSheetIndex();
						if (sheetId < 0) {
							sheetId = DoorsRegistry.findBook(bookName).getSheetManager()
									.getTableSheet(referenceArray[0].sheetRef).getID();
						}
					} else {
						sheetId = 0;
					}
					int sr = referenceArray[0].firstRow;
					int sc = referenceArray[0].firstColumn; 
					int er = referenceArray[0].lastRow;
					// A lastRow or lastColumn of -1 marks a single row or column, so the end
					// collapses onto the start.
					er = er == -1 ? sr : er;
					
					int ec = referenceArray[0].lastColumn;
					ec = ec == -1 ? sc : ec;
					v.addElement(new BasicRange(sr, sc, er, ec));
				} else {
					Vector metaVector = getNameVector(referenceArray[0].rangeName,
							nameSheet, nameSheet.getActiveRow(), nameSheet.getActiveColumn());
					int vSize = metaVector.size();
					sheetId = 0;
					for (int c = 0; c < vSize; c++) {
						RangeAddress addr = (RangeAddress) metaVector.get(c);
						// The first name area fixes bookName, which here holds its sheet name, and
						// sheetId. Each later area must match one of them.
						if (c == 0) {
							bookName = addr.sheetName;
							sheetId = addr.sheetId;
						} else if (bookName.equals(addr.sheetName) || sheetId == addr.sheetId) {
						} else {
							// On a null return, v may already hold ranges collected before the
							// mismatch.
							return null;
						}
						v.addElement(new BasicRange(addr.firstRow, addr.firstColumn, addr.lastRow, addr.lastColumn));
					}
				}
				for (int hs = 1; hs < length; hs++) {
					int x = referenceArray[hs].resolveType();
					if (x != 107 && x != 15) {
						String c = referenceArray[hs].path + referenceArray[hs].bookName;
						if (c.equals(""))
							c = sheet.getParent().getFullName();
						if (sheet.getID() < 0x10001) {
							if (!hasNonChartSheet(c, referenceArray[hs].sheetRef))
								return null;
							int hsId = referenceArray[hs].getSheetIndex();
							if (hsId == -1)
								hsId = sheet.getBook().getSheet().getID();
							// Every later reference must be in the same book and sheet as the
							// first. Otherwise the whole reference is rejected.
							if (!bookName.equals(c) || sheetId != hsId)
								return null;
						}
						int sr = referenceArray[hs].firstRow;
						int sc = referenceArray[hs].firstColumn; 
						int er = referenceArray[hs].lastRow;
						er = er == -1 ? sr : er;
						
						int ec = referenceArray[hs].lastColumn;
						ec = ec == -1 ? sc : ec;
						v.addElement(new BasicRange(sr, sc, er, ec));
					} else {
						Vector metaVector = getNameVector(referenceArray[hs].rangeName, nameSheet,
								nameSheet.getActiveRow(), nameSheet.getActiveColumn());
						int vSize = metaVector.size();
						for (int vi = 0; vi < vSize; vi++) {
							RangeAddress addr = (RangeAddress)metaVector.get(vi);
							if (!bookName.equals(addr.sheetName) || sheetId != addr.sheetId)
								return null;
							v.addElement(new BasicRange(addr.firstRow,
									addr.firstColumn, addr.lastRow,
									addr.lastColumn));
						}
					}
				}
				if (sheet.getID() < 0x10001) {
					return DoorsRegistry.findBook(bookName).getSheet(sheetId);
				} else {
					return sheet;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * series 能否合并。
	 * @param byColumn
	 * @param serView
	 * @param refSht
	 * @param serObjID
	 * @return 各 series 的区域首尾相接、可以合并时返回 true
	 */
	public static boolean canMergeSeries(boolean byColumn, DoorsSheet serView, Worksheet refSht, int serObjID) {
		if(refSht == null){
			return false;
		}

		int ser[] = ChartDataUtils.getSeriesIndicesFlagged(serView,
				serObjID, false);
		if(ser == null || ser.length == 0){
			return false;
		}else{
			// 某个 series 的分类数据、标签名、y数据、x数据未被标记却有值时，不能合并
			int serLen = ser.length;
			for(int i = 0; i < serLen; ++i){
				SeriesSource src = ChartDataUtils.getSeriesSourceAt(serView, serObjID, ser[i]);
				int attrFlag = getSeriesFlags(src);
				// Flag bits are tested in this order: bit 0 with getCellString, bit 1 with
				// getCellStrings, bit 2 with values of kind 32760, bit 3 with kind 32761. A clear
				// bit together with a present value blocks merging.
				if((attrFlag & 1) == 0 && getCellString(serView, src) != null){
					return false;
				}

				if((attrFlag >> 1 & 1) == 0 && getCellStrings(serView, src) != null){
					return false;
				}

				if((attrFlag >> 2 & 1) == 0 && getSeriesValues(serView, src, 32760) != null){
					return false;
				}

				if(((attrFlag >> 3) & 1) == 0 && getSeriesValues(serView, src, 32761) != null){
					return false;
				}
			}

			// 获取单元格选中区域
			Vector sel = getSelectionRanges(refSht, serView, serObjID, true);
			if(sel != null && sel.size() != 0){
				// A single selection range always counts as mergeable, without comparing the Y
				// ranges.
				if(sel.size() == 1){
					return true;
				}

				// 将包含的区域去掉
				removeContainedRanges(sel);

				// 获取数据源
				Object[] yValuesRanges = ChartDataUtils.getSourceObjects(serView, serObjID, true);
				if(yValuesRanges == null){
					return false;
				}

				// 合并 series 条件：
				// 各 series 的起始行索引相同，结束行索引相同；
				// 各 series 的起始列索引、结束列索引排序后依次相邻（按行排列时行列互换）

				int startRowArr[] = new int[serLen];
				int endRowArr[] = new int[serLen];
				int startColArr[] = new int[serLen];
				int endColArr[] = new int[serLen];

				for(int i = 0; i < yValuesRanges.length; ++i){
					// Only the first area of each MultiRange is compared.
					startRowArr[i] = ((MultiRange)(yValuesRanges[i])).getStartRows()[0];
					endRowArr[i] = ((MultiRange)(yValuesRanges[i])).getEndRows()[0];
					startColArr[i] = ((MultiRange)(yValuesRanges[i])).getStartColumns()[0];
					endColArr[i] = ((MultiRange)(yValuesRanges[i])).getEndColumns()[0];
				}

				// 对各数组进行排序
				Arrays.sort(startRowArr);
				Arrays.sort(endRowArr);
				Arrays.sort(startColArr);
				Arrays.sort(endColArr);

				MultiRange mrg = (MultiRange) yValuesRanges[0];

				// This branch runs when byColumn is true or the first Y range spans several
				// columns. Inside it, merging needs byColumn and a single-row first range. All
				// columns must then match and the rows must be consecutive.
				if (mrg == null || byColumn || mrg.getStartColumns()[0] != mrg.getEndColumns()[0]) {
					// mrg 为 null，或者 byColumn 为 false，或者 mrg 不在同一行时，不合并
					if( mrg == null || !byColumn || mrg.getStartRows()[0] != mrg.getEndRows()[0] ){
						return false;
					}

					int srt = startColArr[0];
					int el = startColArr.length - 1;
					if(srt != startColArr[el]){
						return false;
					}

					int ert = endColArr[0];
					el = endColArr.length - 1;
					if(ert != endColArr[el]){
						return false;
					}

					for(int i = 1; i < startRowArr.length; ++i){
						if(startRowArr[i] - startRowArr[i - 1] != 1){
							return false;
						}
					}

					for(int i = 1; i < endRowArr.length; ++i){
						if(endRowArr[i] - endRowArr[i - 1] != 1){
							return false;
						}
					}
				} else {
					int srt = startRowArr[0];// 起始行索引
					int el = startRowArr.length - 1;
					if(srt != startRowArr[el]){
						return false;
					}

					int ert = endRowArr[0];// 结束行索引
					el = endRowArr.length - 1;
					if(ert != endRowArr[el]){
						return false;
					}

					for(int i = 1; i < startColArr.length; ++i){
						if(startColArr[i] - startColArr[i - 1] != 1){
							return false;
						}
					}

					for(int i = 1; i < endColArr.length; ++i){
						if(endColArr[i] - endColArr[i - 1] != 1){
							return false;
						}
					}
				}

				return true;

			}else{
				return false;
			}
		}
	}

	/**
	 * 根据引用区域来填充数据源。
	 * @param dataSource 数据源
	 * @param isVertical 纵向标识
	 * @param targetRange 图表所关联的数据
	 * @param sheet
	 * @return 0 表示成功，否则为错误码
	 */
	public static int fillRangeFromReference(String dataSource,
			int isVertical, MultiRange targetRange, Worksheet sheet) {
		// 10071 is returned when the sheet is null, when collection fails, or when targetRange is
		// null.
		int results = 10071;
		if (sheet == null)
			return 10071;

		// 用于接收收集到的区域
		Vector metaData = new Vector();
		// 数据源对象
		Worksheet source = collectRanges(dataSource, metaData, sheet);
		int metaSize = metaData.size();

		// 源对象不为空，并且metaData.size() 不为 0 时，继续执行
		if (source != null && metaSize != 0 && targetRange != null) {
			BasicRange mbr;
			results = 0;
			mbr = (BasicRange) metaData.get(0);
			int sc = mbr.getColumnCount();
			int sr = mbr.getRowCount();
			// isVertical == 1 且区域的行数和列数都大于 1，或者 isVertical == 0 且存在多个间断区域或（sc 与 sr 同时大于 1）
			if (sc > 1 && sr > 1  && isVertical == 1	|| isVertical == 0
					&& (metaSize > 1 || (sc > 1 && sr > 1))) {
				return 10444;
			}

			// 将连续的区域按行或列分开存放在 bmr 中
			ArrayList bmr = buildRangeList(metaData, source);
			int size = bmr.size();
			int[] startRow = null;
			int[] startCol = null;
			int[] endCol = null;
			int[] endRow = null;

			// 逐个区域收集起止行列
			for (int i = 0; i < size; i++) {
				BasicRange temp = (BasicRange) bmr.get(i);
				// The four arrays grow in step, so index i in each describes the same area.
				startRow = appendInt(startRow, temp.getStartRow());
				startCol = appendInt(startCol, temp.getStartColumn());
				endRow   = appendInt(endRow, temp.getEndRow());
				endCol   = appendInt(endCol, temp.getEndColumn());
			}

			targetRange.setStartRows(startRow);
			targetRange.setStartColumns(startCol);
			targetRange.setEndColumns(endCol);
			targetRange.setEndRows(endRow);

			targetRange.setBookName(source.getBook().getBookName());
			targetRange.setSheetID(source.getID());
			targetRange.sheetName=source.getName();
		}
		return results;
	}

	/**
	 * 判断两矩形区域是否相交，相交时返回 true。
	 * 算法：行方向与列方向上都要有公共部分。
	 */
	public static boolean rectanglesIntersect(int sr1, int sc1, int er1,
			int ec1, int sr2, int sc2, int er2, int ec2) {
		// 临时结果
		int temp = 0;
		// 取两个区域中较小的结束行
		temp = er1 > er2 ? er2 : er1;
		// 减去两个区域中较大的起始行
		temp -= sr1 <= sr2 ? sr2 : sr1;
		// Ends are inclusive, so ranges that share one row give 0 and still count. Rows 1-3 and
		// 3-5 give 3-3=0, which intersects. Rows 1-3 and 4-6 give 3-4=-1, which does not.
		if (temp < 0) // 行方向没有交叉，返回 false； 
			return false;
		temp = ec1 > ec2 ? ec2 : ec1;
		temp -= sc1 <= sc2 ? sc2 : sc1;
		return temp >= 0;
	}

	/**
	 * 将 targetSheet 中图表的趋势线复制到 referenceSheet 的图表中，
	 * 所属 series 不在 referenceSheet 图表中的趋势线会被去掉。
	 * @param referenceSheet 接收趋势线的 sheet 对象
	 * @param referenceChartSheetId 接收趋势线的图表 id
	 * @param targetSheet 提供趋势线的 sheet 对象
	 * @param targetChartSheetId 提供趋势线的图表 id
	 */
	public static void cloneTrendLines(DoorsSheet referenceSheet,
			int referenceChartSheetId, DoorsSheet targetSheet, int targetChartSheetId) {

		// 取得 series 索引数组
		int[] seriesIDArray = ChartDataUtils.getAllSeriesIndicesFiltered(targetSheet, targetChartSheetId);
		// 若为空，则没有数据源
		if (seriesIDArray == null)
			return;

		// 查找趋势线所在行的行对象
		int refRowObjIndex = ChartAttrUtil.findSubObjectRow(targetSheet, targetChartSheetId, 851968);

		// 若原表没有趋势线，就不用设置到目的图表中
		if (refRowObjIndex == Integer.MAX_VALUE || refRowObjIndex == -1) {
			return;
		}

		// 取得趋势线的行对象
		Object[] refTrendLineArrays = targetSheet.getRowObject(refRowObjIndex);

		// Trailing null slots are dropped so only filled entries are cloned.
		int length = ChartAttrUtil.trimNullTail(refTrendLineArrays).length;

		Object[] TrendLineArry = new TrendLine[length];

		for(int i =0;i<length;i++){
			TrendLineArry[i] = ((TrendLine)refTrendLineArrays[i]).clone(targetSheet, -1, referenceSheet, -1, 0x8000000);
		}

		cachedSources = ChartDataUtils.getObjectsOfType(referenceSheet, referenceChartSheetId,
				720896);
		int cnt1 = cachedSources.length;
		for (int i = 0; i < length; i++) {
			// The high 16 bits of a trend line index hold its series index. A line is kept only if
			// a series in the receiving chart has that index.
			int seriesIndex = ((TrendLine) TrendLineArry[i]).getIndex() >> 16;
			boolean clonated = true;
			for(int j = 0; j < cnt1 ;j++){
				if(seriesIndex == ((SeriesSource)cachedSources[j]).getIndex()){
					clonated = false;
					break;
				}
			}

			if(clonated){
				SharedAttrLib sal = referenceSheet.getParent()
						.getSharedAttrLib();

				// 移除所属 series 不在目标图表中的趋势线，并更新其余趋势线的 sharedAttrIndex
				int tempArrayIndexI = sal.getIntAttr(268435502, ((TrendLine) TrendLineArry[i])
						.getSharedAttrIndex(), -171);
				for (int j = 0; j < length; j++) {
					int tempArrayIndexJ = sal.getIntAttr(268435502, ((TrendLine) TrendLineArry[j])
							.getSharedAttrIndex(), -171);
					if (tempArrayIndexJ > tempArrayIndexI) {
						int id = ((TrendLine) TrendLineArry[j]).getSharedAttrIndex();
						tempArrayIndexJ = sal.setIntAttr(268435502,
								id, -171, --tempArrayIndexJ);
						((TrendLine) TrendLineArry[j]).setSharedAttrIndex(sal, tempArrayIndexJ, referenceSheet.getID(), referenceSheet.getID());
					}
				}
				((DoorsAttribute) TrendLineArry[i]).clear(referenceSheet, refRowObjIndex, referenceSheet.getID());

				// After removing an element, the index steps back so the element that moved into
				// slot i is checked too.
				TrendLineArry = ChartAttrUtil.removeObjectAt(TrendLineArry, i);
				length -= 1;
				i -= 1;
			}
		}
		int targetRowObjIndex = ChartAttrUtil.findSubObjectRow(referenceSheet, referenceChartSheetId, 851968);
		Object[] targetTrendArray = ChartAttrUtil.trimNullTail(TrendLineArry);

		// 趋势线不为空时保存，否则清除
		if (targetTrendArray != null && targetTrendArray.length != 0) {
			// 修改或设定目标 sheet 的行对象
			int id = targetRowObjIndex == Integer.MAX_VALUE ? referenceSheet.setSingleRowObject(targetTrendArray)
					: referenceSheet.modifyRowObject(targetRowObjIndex, targetTrendArray);
			ChartAttrUtil.setOthersInt(referenceSheet,
					referenceChartSheetId, 196608, 16206, id);
		} else {
			// 清空这些数据并分别删除
			referenceSheet.clearRow(targetRowObjIndex);
			ChartDataUtils.clearAttrValue(referenceSheet, referenceChartSheetId,
					196608, -1, -1, 16206, false);
		}
	}

	/**
	 * 判断 bookRangeList 中的区域是否有交叉。
	 * 矩形区域有公共部分，或者有一条边重叠的，就是有交叉。
	 * 
	 * @param bookRangeList
	 *            记录区域
	 * @return 有交叉时返回 true
	 */
	private static boolean hasOverlappingRanges(ArrayList bookRangeList)
			   {
		// With fewer than two ranges there is nothing to compare.
		if (bookRangeList == null || bookRangeList.size() < 2)
			return false;
		
		BasicRange mbr1, mbr2;
		// 区域的个数
		int count = bookRangeList.size();
		int temp = count - 1;
		
		// r1 依次与所有的区域做比较
		for (int i = 0; i < temp; i++) {
			mbr1 = (BasicRange) bookRangeList.get(i);
			for (int j = i + 1; j < count; j++) {
				mbr2 = (BasicRange) bookRangeList.get(j);
				
				// 每个区域都有一个左上角坐标和一个右下角坐标
				// 判断是否相交
				boolean f = rectanglesIntersect(mbr1.getStartRow(), mbr1
						.getStartColumn(), mbr1.getEndRow(),
						mbr1.getEndColumn(), mbr2.getStartRow(), mbr2
								.getStartColumn(), mbr2.getEndRow(),
						mbr2.getEndColumn());
				// 相交时返回 true
				if (f)
					return true;
			}
		}
		return false;
	}

	/**
	 * 用给定的区域新建一个 series 数据源，并追加到 array 末尾。
	 * @param array 原数组
	 * @param distView
	 * @param distSeriesObjID
	 * @param cnRange
	 * @param labelRange
	 * @param xRange
	 * @param yRange
	 * @return 追加后的数组
	 */
	public static Object[] appendSeriesSource(Object[] array, DoorsSheet distView, int distSeriesObjID, MultiRange cnRange, MultiRange labelRange,
			MultiRange xRange, MultiRange yRange) {
		SeriesSource newSeriesSource = new SeriesSource();
		setSeriesRanges(distView, distSeriesObjID, newSeriesSource, cnRange, labelRange, xRange, yRange);
		// The caller must keep the returned array, since the parameter is reassigned only locally.
		array = appendObject(array, newSeriesSource);
		return array;
	}

	public static void clearSharedState(){
		ChartUtils.refreshActiveTable();
	}

	public static boolean getEnabled() {
		return initialized;
	}

	/**
	 * 将辅助 sheet 中该图表的数据源指向 view 所在的 book 与 sheet。
	 * @param view
	 * @param deleteFrom
	 * @param chid
	 */
	public static void setAuxSheetName(DoorsSheet view, DoorsSheet deleteFrom, int chid) {
		// Type 5 sets book name and sheet id but leaves the flag unchanged.
		applySeriesSources(view.getAuxSheet(), chid, view.getParent().getFullName(),
				5, view.getID());
	}

	/**
	 * 判断 oRange 与 nRange 是否是完全相同的区域。
	 * 
	 * @param oRange
	 * @param nRange
	 * @return
	 */
	private static boolean sameRange(MultiRange oRange, MultiRange nRange) {
		// 有一个为空，或者 book、sheet、标记不同时，返回 false；
		if (oRange == null || nRange == null || !oRange.getBookName().equals(nRange.getBookName())
				|| oRange.getSheetID() != nRange.getSheetID() || oRange.getFlag() != nRange.getFlag())
			return false;

		// 连续区域的个数
		int col = oRange.getStartRows().length;
		// 连续区域的个数不同时，返回 false
		if (col != nRange.getStartRows().length)
			return false;

		// 分别取 oRange、nRange 的四个坐标；只要有一个区域的左上角坐标或
		// 右下角坐标不同就返回 false
		for (int i = 0; i < col; i++) {
			// Areas are compared by position, so the same areas in a different order do not match.
			if (oRange.getStartRows()[i] != nRange.getStartRows()[i] || oRange.getStartColumns()[i] != nRange.getStartColumns()[i]
					|| oRange.getEndColumns()[i] != nRange.getEndColumns()[i] || oRange.getEndRows()[i] != nRange.getEndRows()[i])
				return false;
		}
		return true;
	}

	/**
	 * 该方法主要是判断选定区域内的图表序列是以行或者列排序。
	 * @param sheet 工作簿对象
	 * @param chartID id 为 ChartID 的图表对象
	 * @return 如果序列为行排序，返回true, 否则返回false
	 */
	public static boolean isSeriesLayoutRows(DoorsSheet sheet, int chartID) {
		int rowId = 0;
		int columnId = 0;
		Object[] seriesSourceArray = ChartDataUtils.getObjectsOfType(sheet, chartID,
				720896);

		// 数据源为空，直接返回 true
		if (seriesSourceArray == null)
			return true;

		Object[] metaOfTexts = null;
		for (int i = 0; i < seriesSourceArray.length; i++) {
			// Null label ranges are kept so positions stay aligned with the series.
			Object temp = findSeriesRange((SeriesSource) seriesSourceArray[i], 16238, sheet, chartID);
			metaOfTexts = appendObject(metaOfTexts, temp);
		}

		if (metaOfTexts != null && metaOfTexts.length > 0) {
			int length = metaOfTexts.length;
			for (int metaIndex = 0; metaIndex < length; metaIndex++) {
				if (metaOfTexts[metaIndex] != null) {
					MultiRange curSeriesRange = (MultiRange) (metaOfTexts[metaIndex]);

					// 起始列的一维坐标长度、起始行的一维坐标长度都为 1，且 metaIndex
					// 的下一个位置的值不为空时
					if (curSeriesRange.getStartColumns().length == 1 && curSeriesRange.getStartRows().length == 1 && metaIndex + 1 < length
							&& metaOfTexts[metaIndex + 1] != null) {

						// 取得非空数据源区域
						MultiRange nextSeriesRange = (MultiRange) (metaOfTexts[metaIndex + 1]);

						// 分别为行坐标和列坐标加 1，然后比较
						rowId = curSeriesRange.getStartRows()[0] + 1;
						columnId = curSeriesRange.getStartColumns()[0] + 1;

						// Rows are tested before columns. A next label one row and one column
						// further on counts as rows. For example, labels A2 then A3 give 3 == 2+1,
						// so the result is true.
						boolean isRows = rowId == nextSeriesRange.getStartRows()[0];
						// 如果行坐标是排序的，则认为是行排序
						if (isRows)
							return true;

						boolean isColumns = columnId == nextSeriesRange.getStartColumns()[0];
						// 如果列坐标是排序的，则认为是列排序
						if (isColumns)
							return false;
					}
					// Without a usable neighbour, a label spanning several rows means columns. A
					// single-row label means rows.
					return curSeriesRange.getEndRows()[0] > curSeriesRange
							.getStartRows()[0] ? false : true;
				}
			}
		}
		return true;
	}

	/**
	 * 修改图表 sheet 中 series 数据源的引用。
	 * 根据源表和目标表的对应关系，更新各个 series 所引用的 book 与 sheet。
	 *
	 * @param sheet 图表所在的 sheet
	 * @param srcChartID 图表对象的 id
	 * @param sShtRefArray 源 sheet 的集合
	 * @param tShtRefArray 与源 sheet 一一对应的目标 sheet 的集合
	 * @param curRow 跨 book 时的处理方式
	 * @param isVertical 为 false 时保留原引用
	 */
	public static void updateSheetReferences(Worksheet sheet, int srcChartID, Worksheet sShtRefArray[],
											 Worksheet tShtRefArray[], int curRow, boolean isVertical) {
		int len = sShtRefArray.length;
		DoorsSheet auxSheet = sheet.getAuxSheet();
		Worksheet oriAuxSht = ChartDataUtils.getSourceSheet(auxSheet, srcChartID);
		if(oriAuxSht == null){
			return;
		}

		// 图表所在 sheet 或数据源 sheet 须在源或目标集合中
		boolean related = false;
		for(int i = 0; i < len; ++i){
			// Sheets are matched by hashCode, not by reference.
			if(sheet.hashCode() == sShtRefArray[i].hashCode() || sheet.hashCode() == tShtRefArray[i].hashCode()
					|| oriAuxSht.hashCode() == sShtRefArray[i].hashCode() || oriAuxSht.hashCode() == tShtRefArray[i].hashCode()){
				related = true;
				break;
			}
		}
		if(!related){
			return;
		}

		int distBookId = oriAuxSht.getID();
		int distType;
		// When isVertical is false, type 3 skips the whole block below. Later it keeps the book
		// name and changes only the sheet id and flag.
		if(isVertical){
			distType = 0;
		}else{
			distType = 3;
		}

		checkItems: {
			if(isVertical){
				// The block below handles the case where the first source and first target sheets
				// lie in different books.
				if(sShtRefArray[0].getParent().getBookIndex() != tShtRefArray[0].getParent().getBookIndex()){
					check1Items: {
						// 图表所在 sheet 位于目标 book 中
						if(sheet.getParent().getBookIndex() == tShtRefArray[0].getParent().getBookIndex()){
							int tLen = tShtRefArray.length;
							int i = 0;
							while(i < tLen){
								if(sheet.hashCode() == tShtRefArray[i].hashCode()){
									if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
										distBookId = sheet.getID();
										distType = 1;
										break;
									}
									if(oriAuxSht.getParent().getBookIndex() != sheet.getParent().getBookIndex()){
										break check1Items;
									}
								}else{
									if(oriAuxSht.hashCode() == tShtRefArray[i].hashCode()){
										if(sheet.hashCode() != sShtRefArray[i].hashCode()){
											break check1Items;
										}
										distBookId = sheet.getID();
										distType = 1;
										break;
									}
									if(oriAuxSht.hashCode() != sShtRefArray[i].hashCode()){
										i++;
										continue;
									}
									distBookId = tShtRefArray[i].getID();
								}
								distType = 4;
								break;
							}
							break checkItems;
						}

						// The chart sheet is in the source book and curRow is not 1. Type 2
						// applies only when the data sheet is one of the sources.
						if(sheet.getParent().getBookIndex() == sShtRefArray[0].getParent().getBookIndex() && curRow != 1){
							int tLen = tShtRefArray.length;
							for(int i = 0; i < tLen; ++i){
								if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
									break check1Items;
								}
							}
							break checkItems;
						}

						// Otherwise only curRow 2 leads to type 2.
						if(curRow != 2)
							break checkItems;
					}

					distType = 2;
				}else{
					int tLen = tShtRefArray.length;
					for(int i = 0; i < tLen; ++i){
						// There is no break here, so the last matching pair decides.
						if(sheet.hashCode() == tShtRefArray[i].hashCode() && oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
							distBookId = sheet.getID();
							distType = 1;
						}
					}
				}
			}
		}

		// Type 0 leaves the series sources untouched.
		if(distType != 0){
			String distBookName = tShtRefArray[0].getParent().getFullName();
			int keptType;
			if(distType != 4 && distType != 1){
				distBookId = oriAuxSht.getID();
				keptType = 3;
				// Types 2 and 3 retarget to the matching target sheet. If the data sheet is not
				// among the sources, type 2 drops to 3 and the original sheet id is kept.
				if(distType == 2 || distType == 3){
					boolean found = false;
					for(int i = 0; i < len; ++i){
						if(oriAuxSht.hashCode() == sShtRefArray[i].hashCode()){
							distBookId = tShtRefArray[i].getID();
							found = true;
							break;
						}
					}

					if(found){
						keptType = distType;
					}
				}else{
					keptType = distType;
				}
			}else{
				keptType = distType;
			}
			applySeriesSources(auxSheet, srcChartID, distBookName, keptType, distBookId);
		}
	}

	public static ArrayList clipRanges(Vector rngvec, int end_row, int end_col) {
		removeContainedRanges(rngvec);
		Object sref[] = rngvec.toArray(new BasicRange[0]);
		ArrayList rv = new ArrayList(rngvec.size());
		int nr = sref.length;
		for (int i = 0; i < nr; i++) {
			int sr = ((BasicRange) sref[i]).getStartRow();
			int sc = ((BasicRange) sref[i]).getStartColumn();
			int er = ((BasicRange) sref[i]).getEndRow();
			int ec = ((BasicRange) sref[i]).getEndColumn();
			// A range running from row 0 to FontDefaults.maxCharIndex is cut to end_row, never
			// below its start row. The BasicRange objects are changed in place, so rngvec sees the
			// change.
			if(sr == 0 && er == FontDefaults.maxCharIndex){
				er = end_row < sr ? sr : end_row;
				((BasicRange) sref[i]).setEndRow(er);
			}
			// A range running from column 0 to FontDefaults.maxRowIndex is cut the same way to
			// end_col.
			if(sc == 0 && ec == FontDefaults.maxRowIndex){
				ec = end_col < sc ? sc : end_col;
				((BasicRange) sref[i]).setEndColumn(ec);
			}
		}

		if (nr == 1) {
			rv.add(sref[0]);
			return rv;
		}

		for (int i = 0; i < nr; i++)
			rv.add(sref[i]);

		return rv;
	}

	public static boolean isSeriesLayoutRowsCheck(DoorsSheet view, int id) {
		return isSeriesLayoutRows(view, id);
	}

	/**
	 * 按 distType 设置 mRange 的 book 名、sheet id 与标记。
	 *
	 * @param distView 目标的DoorsSheet
	 * @param mRange MultiRange
	 * @param distBookName 目标 book 名
	 * @param distType 设置方式
	 * @param distBookId 目标 sheet id
	 */
	private static void setRangeTarget(DoorsSheet distView, MultiRange mRange, String distBookName,
			int distType, int distBookId) {
		if(distType == 4){
			// Type 4 keeps only the low 16 flag bits. It then returns through the final else
			// below, so the sheet name is set here.
			mRange.setFlag(mRange.getFlag() & 0xffff);
			mRange.setBookName(distBookName);
			mRange.setSheetID(distBookId);
			mRange.sheetName = DoorsRegistry.findBook(distBookName).getSheetManager().getSheetName(distBookId);
		}

		// Type 3 sets flag bit 0x10000 and the sheet id, but leaves the book name and sheet name
		// as they were.
		if(distType == 3){
			mRange.setFlag(mRange.getFlag() | 0x10000);
			mRange.setSheetID(distBookId);
		}else{
			if(distType == 1){
				mRange.setBookName(distBookName);
				mRange.setSheetID(distBookId);
			}else if(distType == 2){
				mRange.setFlag(mRange.getFlag() | 0x10000);
				mRange.setBookName(distBookName);
				mRange.setSheetID(distBookId);
			}else if(distType == 5){
				mRange.setSheetID(distBookId);
				mRange.setBookName(distBookName);
			}else
				return;
			mRange.sheetName = DoorsRegistry.findBook(distBookName).getSheetManager().getSheetName(distBookId);
		}
	}

}
