/*
 * Parses a binary chart stream record by record and writes the chart's attributes, series ranges
 * and cached series values into the auxiliary sheet of the host worksheet, using ChartAttrUtil and
 * ChartDataUtils. Both load and loadAsExternal run the same sequence: init, readSheetContent
 * (sheet names, palette and fonts up to record 4097), readSheet (chart records and series count),
 * readSeriesData (cell values into SeriesSource objects), finalizeSeries (default colours), then
 * reset. Most readers read a ushort body length, note the position, read fields and seek to mark
 * plus length, so any unread tail of a record is skipped. Fields such as state, levelKind, italic,
 * bold, hasSettings and styleFlags are shared between readers and consumed later by
 * applyChartFlags, applyMarkerType and finalizeSeries. The isExternal flag changes how fonts,
 * sheet references and series sources are built.
 */
package emo.fc.chart;

import emo.fc.chart.GradientUtil;
import app.convert.RandomAccessStream;

import com.android.java.awt.Color;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontFileParseKit;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import app.commonobj.style.TextAttribute2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.Text;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 图表读取
 *
 */
public class ChartReader
{
	/** 各系列共用的分类区域 */
	public MultiRange range;
	/**
	 * Set only by loadAsExternal and never cleared; init, readRange, readFontColor, readSheetName,
	 * readSeriesRef, readDataSource, readChart, readChartGroup and finalizeSeries branch on it.
	 */
	private boolean isExternal;
	/**
	 * Shared input; every read method advances it, and callers rely on each reader leaving it at
	 * the start of the next record.
	 */
	private RandomAccessStream reader;

	/** 系列名称 */
	private Vector<String> names;

	/**
	 * External mode only: series sources indexed by slot and padded with nulls; readSeriesData
	 * copies the non-null entries in slot order.
	 */
	private Vector<SeriesSource> seriesList;

	/** 外部工作表索引表 */
	private IntList indexTable;

	/** 存放以[]格式引用的工作表名 */
	private Hashtable<Integer, String> sheetNameMap;

	/**
	 * Workbook of sheetSource, used to map sheet names to IDs and IDs back to names.
	 */
	private SpreadsheetBook book;

	/**
	 * Bit 0 is set by applyChartFlags in state 2 when the group had a data format record but no
	 * placement; finalizeSeries then gives state-2 series without a line attribute a -155 value of
	 * 1.
	 */
	private int flags;

	/** 图表所在sheet */
	private Worksheet sheetSource;

	/**
	 * Passed together with sheet to every attribute read and write.
	 */
	private int sheetId;

	/**
	 * Auxiliary sheet of sheetSource that receives every attribute; null until init runs.
	 */
	private DoorsSheet sheet;

	/** 版本 */
	private int fileVersion;

	/** 文件的样式属性 */
	private SharedAttrLib attrLib;

	/** 调色板 */
	private Color[] palette;

	/**
	 * Created by init and used to skip whole nested blocks; reset clears and drops it.
	 */
	private FillWriter handler;

	/**
	 * Bit mask built while reading: slot bits 16 to 128 from readChartRef and readSeries, 8 from
	 * readPlotArea, 1 and 2 from readStyleFlags. finalizeSeries stores it as attribute -197.
	 */
	private int styleFlags;

	/** 单元格信息 */
	private Vector<DCellAttr> cellAttrList;

	/**
	 * Font attributes indexed by font number: appended in record order by readFont in normal mode,
	 * or built lazily from cellAttrList by readFontColor in external mode.
	 */
	private Vector<TextAttribute2> fontAttrs;

	/**
	 * Position of the type field of the first record 93, or -1 when the stream has none.
	 */
	private int offsetMark;

	/**
	 * state and levelKind describe the chart group; record readers set them, applyChartFlags
	 * refines them, and they are stored packed as (state << 16) + levelKind.
	 */
	private int state;
	private int levelKind;
	/**
	 * italic and bold hold bits 0 and 1 of the last readTextStyle or readAxisFlags record, or bits
	 * 1 and 2 of readSeriesScale; applyChartFlags uses them to pick levelKind.
	 */
	private boolean italic;
	private boolean bold;
	/**
	 * Set by readSettings; applyChartFlags then writes the settings values and raises levelKind.
	 */
	private boolean hasSettings;
	/**
	 * rotation, tilt, fontWidth, scaleX and scaleY come from readSettings and are written by
	 * applyChartFlags only when inside their ranges.
	 */
	private int rotation;
	private int tilt;
	private int fontWidth;
	private int scaleX = -1;
	private int scaleY = -1;
	/**
	 * Bit 0 is set when settings flag bit 2 is set, bit 1 when settings flag bit 0 is clear; they
	 * gate the scaleY and scaleX writes and the whole mask is stored as -103.
	 */
	private int settingFlags;
	/**
	 * Taken from record 4107 inside readDataSource; in state 3 a positive count adds 3 to
	 * levelKind.
	 */
	private int levelCount;
	/**
	 * Set from readRangeRef in non-extended form, or forced by applyChartFlags when no data format
	 * record was seen.
	 */
	private boolean hasMarker;
	/**
	 * Set by readChartRef in non-extended form: true when the ushort read there is not 5.
	 */
	private boolean hasPlacement;
	/**
	 * Taken from record 4108 unless both fileFlag and external mode apply; applyMarkerType maps it
	 * to -134.
	 */
	private int chartType;
	/** 最近读取的填充是否为图片或图案填充 */
	private boolean hasImage;
	/**
	 * Counts global text boxes whose 4135 triple starts with 4; applyMarkerType uses it.
	 */
	private int dataLabelCount;
	/** 系列数据记录中的数据个数 */
	private int dataCount;

	/**
	 * readSheetContent records offsetMark only while it is still -1, so only the first 93 record
	 * counts; setPalette and setCellAttrs may be called before loading.
	 */
	public ChartReader(RandomAccessStream reader, Worksheet sheetSource, int sheetId, int version)
	{
		this.reader = reader;
		this.sheetSource = sheetSource;
		this.sheetId = sheetId;
		this.fileVersion = version;
		offsetMark = -1;
	}

	/**
	 * Valid after load or loadAsExternal; -1 when no 93 record was read.
	 */
	public int getOffsetMark()
	{
		return offsetMark;
	}

	/**
	 * Drops the per-load collections once finalizeSeries has finished; palette, cellAttrList,
	 * isExternal and the parsing flags are kept.
	 */
	private void reset()
	{
		if (handler != null)
		{
			handler.clear();
			handler = null;
		}
		names = null;
		range = null;
		indexTable = null;
		fontAttrs = null;
		seriesList = null;
		sheetNameMap = null;
	}

	/**
	 * Turns the shared flags into a final levelKind for the current state and, when settings were
	 * read, writes them on row index of 196608. Example: state 0 with italic set, bold clear and
	 * settings gives 1 + 3 = 4; state 10 becomes state 5 with levelKind 1.
	 */
	private void applyChartFlags(boolean isPercent, int index)
	{
		if (hasSettings)
		{
			if (BitFlags.isBitSet(settingFlags, 1))
			{
				// scaleX is stored halved, so 150 is written as 75; values outside 0 to 200 are
				// dropped.
				if (scaleX >= 0 && scaleX <= 200)
				{
					ChartAttrUtil.setIntAttrRow(
							sheet,
							sheetId,
							196608,
							index,
							-69,
							scaleX / 2);
				}
			}
			if (BitFlags.isBitSet(settingFlags, 0))
			{
				// scaleY is written unchanged only within 5 to 500.
				if (scaleY >= 5 && scaleY <= 500)
				{
					ChartAttrUtil.setIntAttrRow(
							sheet,
							sheetId,
							196608,
							index,
							-100,
							scaleY);
				}
			}
			ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -103, settingFlags);
		}
		// Both state 0 and state 1 use the same italic and bold mapping: neither gives 0, italic
		// only 1, italic and bold 2; bold alone also gives 0.
		if (state == 0 || state == 1)
		{
			if (italic)
			{
				if (bold)
				{
					levelKind = 2;
				}
				else
				{
					levelKind = 1;
				}
			}
			else
			{
				levelKind = 0;
			}
			if (hasSettings)
			{
				levelKind += 3;
				// Out-of-range tilt, fontWidth or rotation values are dropped and the attribute
				// keeps whatever it had.
				if (tilt >= 0 && tilt <= 360)
				{
					ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -380, tilt);
				}
				if (fontWidth >= 20 && fontWidth <= 2000)
				{
					ChartAttrUtil.setIntAttrRow(
							sheet,
							sheetId,
							196608,
							index,
							-379,
							fontWidth);
				}
				if (rotation >= -90 && rotation <= 90)
				{
					ChartAttrUtil.setIntAttrRow(
							sheet,
							sheetId,
							196608,
							index,
							-381,
							rotation);
				}
			}
		}
		else if (state == 2)
		{
			// isPercent carries whether a data format record was seen; without one the marker
			// counts as present, and with one but no placement bit 0 of flags is raised for
			// finalizeSeries.
			if (!isPercent)
			{
				hasMarker = true;
			}
			else if (!hasPlacement)
			{
				flags |= 1;
			}
			if (italic)
			{
				if (bold)
				{
					levelKind = 2;
				}
				else
				{
					levelKind = 1;
				}
			}
			else
			{
				levelKind = 0;
			}
			if (hasMarker)
			{
				levelKind += 3;
			}
			// Settings override the italic and bold choice entirely with 6.
			if (hasSettings)
			{
				levelKind = 6;
			}
		}
		else if (state == 3)
		{
			// levelKind is rebuilt: 1 for settings plus 3 for a positive levelCount, so settings
			// with levels give 4, which the swap below turns into 3.
			levelKind = 0;
			if (hasSettings)
			{
				levelKind += 1;
				ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -128, rotation);
			}
			if (levelCount > 0)
			{
				levelKind += 3;
			}
			// 3 与 4 互换
			if (levelKind == 3)
			{
				levelKind = 4;
			}
			else if (levelKind == 4)
			{
				levelKind = 3;
			}
		}
		else if (state == 4)
		{
			// Without a data format record both flags are forced, giving levelKind 1; with neither
			// flag set levelKind keeps the 1 set when record 4123 was read.
			if (!isPercent)
			{
				hasMarker = true;
				hasPlacement = true;
			}
			if (hasMarker && hasPlacement)
			{
				levelKind = 1;
			}
			else if (!hasMarker && hasPlacement)
			{
				levelKind = 2;
			}
			else if (hasMarker)
			{
				levelKind = 0;
			}
		}
		else if (state == 5)
		{
			// Only italic changes levelKind here; otherwise the value set by the last record
			// stays.
			if (italic)
			{
				if (bold)
				{
					levelKind = 2;
				}
				else
				{
					levelKind = 1;
				}
			}
		}
		else if (state == 7)
		{
			// A state-7 group with a data format record, levelKind 1 and no marker falls back to
			// 0.
			if (isPercent && levelKind == 1 && !hasMarker)
			{
				levelKind = 0;
			}
		}
		else if (state == 8)
		{
			levelKind = 0;
		}
		else if (state == 10)
		{
			// Record 4159 sets state 10; it is folded into state 5 with levelKind 1 here.
			state = 5;
			levelKind = 1;
		}
	}

	/** 根据单元格字体信息生成字体属性 */
	private TextAttribute2 buildFontAttr(int fontIndex)
	{
		TextAttribute2 attr = new TextAttribute2();
		if (cellAttrList == null)
		{
			return attr;
		}
		DCellAttr orig = cellAttrList.get(fontIndex);
		if (orig == null)
		{
			return attr;
		}
		float basicFontSize = orig.size;
		if (basicFontSize > 0)
		{
			// Sizes within 0.01 of 12 stay unset, so a 12-point font adds no size.
			if (basicFontSize - 12 > 0.01 || 12 - basicFontSize > 0.01)
			{
				attr.setFontSize(basicFontSize);
				attr.setFontSizeSet(true);
			}
		}
		int value = 0;
		// Style bits: italic gives 2 and bold adds 1, so both give 3 and bold alone gives 1.
		if (orig.isItalic)
		{
			value = 2;
		}
		if (orig.isBold)
		{
			value++;
		}
		if (value != 0)
		{
			attr.setFlagBits(value);
			attr.setFlagBitsSet(true);
		}
		// Only strike type 1 maps to strike mode 2; other strike types are ignored.
		if (orig.hasDelLine && orig.delLineType == 1)
		{
			attr.setStrikeMode((byte) 2);
			attr.setStrikeSet(true);
		}
		if (orig.hasFGround)
		{
			Color fcolor = orig.fontColor;
			if (fcolor != null)
			{
				attr.setFontColor(fcolor);
				attr.setFontColorSet(true);
			}
		}
		if (orig.hasSupSub)
		{
			// supSub 1 becomes superscript and 2 subscript; other values set neither.
			value = orig.supSub;
			if (value == 1)
			{
				attr.setSupScript((byte) 2);
				attr.setSupScriptSet(true);
			}
			else if (value == 2)
			{
				attr.setSubScript((byte) 2);
				attr.setSubScriptSet(true);
			}
		}
		if (orig.hasUType)
		{
			attr.setUnderlineType(orig.underLineType);
			attr.setUnderlineSet(true);
			if (attr.isOutline())
			{
				attr.setOutlineWidth(attr.getOutlineWidth());
				attr.setOutlineSet(true);
			}
		}
		if (orig.hasAsiaName)
		{
			attr.setAsianName(orig.asianame);
			attr.setAsianNameSet(true);
		}
		if (orig.hasEnName)
		{
			attr.setEnName(orig.enname);
			attr.setEnNameSet(true);
		}
		return attr;
	}

	/**
	 * Must run before any read: resolves sheet, book and attrLib from sheetSource, resets the
	 * SeriesRangeBuilder state and allocates the collections for the current mode.
	 */
	private void init()
	{
		sheet = sheetSource.getAuxSheet();
		book = sheetSource.getBook();
		attrLib = sheet.getParent().getSharedAttrLib();
		SeriesRangeBuilder.resetState();
		// A palette passed to setPalette is used directly, so the palette record read later
		// overwrites its entries.
		if (palette == null)
		{
			// 复制一份,避免读取调色板时改动默认调色板
			palette = BitFlags.defaultPalette.clone();
		}
		handler = createHandler(reader, sheet, sheetId);
		// External mode needs indexTable for readSheetName and seriesList for readSeriesRef;
		// normal mode fills fontAttrs from readFont instead.
		if (isExternal)
		{
			indexTable = new IntList(5);
			seriesList = new Vector<SeriesSource>();
		}
		else
		{
			fontAttrs = new Vector<TextAttribute2>();
		}
	}

	/**
	 * Factory hook for the fill writer; it also stores the writer in handler before returning it.
	 */
	protected FillWriter createHandler(RandomAccessStream reader, DoorsSheet sheet, int sheetId)
	{
		handler = new FillWriter(reader, sheet, sheetId);
		return handler;
	}

	/** 读取公式中的区域引用 */
	private MultiRange readRange() throws IOException
	{
		// A body of exactly 8 bytes holds no reference tokens and yields null; otherwise the first
		// 8 bytes are skipped and tokens follow.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		String sheetName = null;
		if (length == 8)
		{
			reader.seek(mark + length);
			return null;
		}
		IntList colS = new IntList();
		IntList colE = new IntList();
		IntList rowS = new IntList();
		IntList rowE = new IntList();
		int end = mark + length;
		reader.seekRelative(8);
		int index = -1;
		int markFlag;

		// Token 58 is a single cell and token 59 an area; each is preceded by a sheet reference
		// and 12 skipped bytes. Token 57 aborts with null, and any other byte is passed over one
		// byte at a time.
		while (reader.getPosition() < end)
		{
			markFlag = reader.readUByte();
			if (markFlag == 58)
			{
				index = reader.readUShort();
				reader.seekRelative(12);
				int col = reader.readUShort();
				int row = reader.readUByte();
				colS.add(col);
				colE.add(col);
				rowS.add(row);
				rowE.add(row);
			}
			else if (markFlag == 59)
			{
				index = reader.readUShort();
				reader.seekRelative(12);
				colS.add(reader.readUShort());
				colE.add(reader.readUShort());
				rowS.add(reader.readUByte());
				rowE.add(reader.readUByte());
			}
			else if (markFlag == 57)
			{
				reader.seek(end);
				return null;
			}
		}
		reader.seek(end);
		// A formula with no cell or area tokens gives null, so callers treat the range as absent.
		if (colS.size() == 0 && colE.size() == 0 && rowS.size() == 0 && rowE.size() == 0)
		{
			return null;
		}
		int sheetIndex;
		boolean continuous;
		// The last sheet reference decides the sheet. A value with a non-zero high byte counts
		// down from 65535 and marks the range as not continuous, e.g. 0xFFFE gives entry 1;
		// otherwise the value is one-based, so 3 gives entry 2.
		if ((index & 0xFF00) != 0)
		{
			sheetIndex = 65535 - index;
			continuous = false;
		}
		else
		{
			sheetIndex = index - 1;
			continuous = true;
		}

		String sName;
		int sIndex;
		// indexTable entries come from readSheetName in record order; an out-of-range entry falls
		// back to the chart's own sheet with an empty book name.
		if ((sheetIndex >= 0) && (sheetIndex < indexTable.size()))
		{
			sIndex = indexTable.get(sheetIndex);
			// -100 marks a name the book did not know; its stored text is split at the brackets.
			// For "ab[cd]ef", sName becomes "abcd" and sheetName "ef"; for "[cd]ef", sName becomes
			// "cd".
			if (sIndex == -100)
			{
				if (sheetNameMap != null)
				{
					sName = sheetNameMap.get(sheetIndex);
					int left = sName.indexOf("[");
					int right = sName.indexOf("]");
					if (left >= 0 && right > left)
					{
						sheetName = sName.substring(right + 1);
						if (left == 0)
						{
							sName = sName.substring(left + 1, right);
						}
						else
						{
							sName =
									sName.substring(0, left)
											.concat(sName.substring(left + 1, right));
						}
					}
				}
				else
				{
					sName = "";
				}
			}
			else
			{
				// A sheet the book knows is qualified with the current book's name.
				sName = book.getBookName();
			}
		}
		else
		{
			sIndex = sheetSource.getID();
			sName = "";
		}
		// The sheet name is looked up by ID only when the bracket form did not supply one.
		if (sheetName == null)
		{
			sheetName = book.getSheetName(sIndex);
		}

		MultiRange ranges =
				new MultiRange(
						sName,
						sIndex,
						colS.toArray(),
						rowS.toArray(),
						colE.toArray(),
						rowE.toArray(),
						continuous);
		ranges.sheetName = sheetName;
		return ranges;
	}

	private void readStringSeries(Vector[] datas, int length) throws IOException
	{
		// Body: row index, series number, 2 skipped bytes, a ushort byte count and the text bytes.
		// Records whose series number is outside length or whose row is outside dataCount are
		// skipped whole.
		int rLen = reader.readUShort();
		int startMark = reader.getPosition();
		int index = reader.readUShort();
		int no = reader.readUShort();
		if (no >= 0 && no < length && index >= 0 && index < dataCount)
		{
			reader.seekRelative(2);
			int len = reader.readUShort();
			String s = null;
			if (len > 0)
			{
				byte[] b = new byte[len];
				reader.readBytes(b, 0, len);
				s = BitFlags.decodeText(b, 0, len, null);
			}
			if (datas[no] == null)
			{
				datas[no] = new Vector();
			}
			// Pads with nulls so the row can be set by position; row 3 in an empty vector adds
			// four nulls and then replaces the fourth.
			while (index >= datas[no].size())
			{
				datas[no].addElement(null);
			}
			datas[no].set(index, s);
		}
		reader.seek(startMark + rLen);
	}

	/**
	 * Puts the group in state 3 and stores the first body ushort as -126 on the group row.
	 */
	private void readSeriesKind(int index) throws IOException
	{
		int rLen = reader.readUShort();
		int mark = reader.getPosition();
		int no = reader.readUShort();
		state = 3;
		ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -126, no);
		reader.seek(mark + rLen);
	}

	private void readSeriesFlag(int index) throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		// Only bit 0 of the first ushort is kept and stored as -460.
		int value = reader.readUShort() & 0x01;
		ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -460, value);
		reader.seek(mark + len);
	}

	/**
	 * Returns the second ushort of the body; readSeriesData calls it right after readSheet stopped
	 * on type 0, so this is the body of that record and its value becomes dataCount.
	 */
	private int readCount() throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		reader.seekRelative(2);
		int value = reader.readUShort();
		reader.seek(mark + len);
		return value;
	}

	/**
	 * Reads a data label record for the series whose 16244 value equals index and writes its
	 * attributes on a new row under 851968. Returns the row, or -1 when index is negative.
	 */
	private int readDataLabel(int index, String text) throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		byte placement = reader.readByte();
		byte posType = reader.readByte();
		int labelType = 3;
		byte subType;
		// Placement 0 keeps the position type unless it is 1; placements 1 to 4 force position 2
		// and pick label types 4, 1, 3 and 5. Placement 4 first keeps the read position type as
		// the sub type; any other placement gives label type 0.
		if (placement == 0 && posType != 1)
		{
			labelType = 2;
			subType = 2;
		}
		else if (placement == 1)
		{
			labelType = 4;
			posType = 2;
			subType = 2;
		}
		else if (placement == 2)
		{
			labelType = 1;
			posType = 2;
			subType = 2;
		}
		else if (placement == 3)
		{
			posType = 2;
			subType = 2;
		}
		else if (placement == 4)
		{
			subType = posType;
			labelType = 5;
			posType = 2;
		}
		else
		{
			labelType = 0;
			posType = 2;
			subType = 2;
		}
		double seriesValue = reader.readDouble();
		int attr;
		// Flag mask: 27 when the first byte is 1, else 11; the second byte 1 adds bit 5, a value
		// adds bit 2. Bit 3 is cleared when text is given, since both start values have it set.
		// Example: first byte 1, value and text present give 27 | 4 = 31, then 31 ^ 8 = 23.
		if (reader.readByte() == 1)
			attr = 27;
		else
			attr = 11;
		if (reader.readByte() == 1)
		{
			attr |= (0x1 << 5);
		}
		double size = reader.readDouble();
		double placementZxis = reader.readDouble();
		// The whole body is consumed before the index check, so the stream stays aligned even when
		// -1 is returned.
		reader.seek(mark + len);
		if (index < 0)
		{
			return -1;
		}
		int groupIndex = ChartDataUtils.findSeriesIndexByOther(sheet, sheetId, 16244, index);
		int[] seriesIndexes = ChartDataUtils.getLegendItemIndicesOfGroup(sheet, sheetId, groupIndex);
		// The value from findSeriesIndexByOther goes into the high 16 bits and the number of
		// entries returned for it into the low bits; 2 with three entries gives 131075.
		int seriesIndex = (groupIndex << 16) + (seriesIndexes == null ? 0 : seriesIndexes.length);
		int[] postionRows = ChartDataUtils.getTrendLinesByGroup(sheet, sheetId);
		int trendLineNum = 0;
		if (postionRows != null)
		{
			trendLineNum = postionRows.length;
		}
		// -171 records how many trend line rows exist when this label is added.
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, seriesIndex, -171,
				trendLineNum);
		if (!new Double(seriesValue).isNaN())
		{
			attr |= (0x04);
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 851968, seriesIndex, 142, seriesValue);
		}

		if (text != null)
		{
			ChartAttrUtil.setStringAttrSimple(sheet, sheetId, 851968, seriesIndex, 128, text);
			attr ^= (0x01 << 3);
		}
		else
		{
			attr |= (0x01 << 3);
		}
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, seriesIndex, -170, labelType);
		if (labelType == 2)
		{
			ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, seriesIndex, -167, posType);
		}
		else if (labelType == 5)
		{
			ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, seriesIndex, -168, subType);
		}
		if (!new Double(size).isNaN())
		{
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 851968, seriesIndex, 141, size);
		}

		if (!new Double(placementZxis).isNaN())
		{
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 851968, seriesIndex, 143, placementZxis);
		}
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, seriesIndex, -172, attr);
		return seriesIndex;
	}

	/**
	 * Reads a byte-counted string from offset 2 of the body, only when it fits in what remains of
	 * the stream; a non-empty result always ends with a newline.
	 */
	private String readText() throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		reader.seekRelative(2);
		int textLen = reader.readUByte();
		// A zero count or one longer than the remaining stream gives null, but the record is still
		// skipped.
		if (textLen > 0 && textLen <= reader.getLength() - mark - 3)
		{
			byte[] b = new byte[textLen];
			reader.readBytes(b, 0, textLen);
			String s = BitFlags.decodeText(b, 0, textLen, null);
			if (s != null && !s.endsWith("\n"))
			{
				s = s + "\n";
			}
			reader.seek(mark + len);
			return s;
		}
		reader.seek(mark + len);
		return null;
	}

	/**
	 * Returns the first three body ushorts; the rest of the record is skipped.
	 */
	private int[] readIntTriple() throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		int[] info = new int[3];
		info[0] = reader.readUShort();
		info[1] = reader.readUShort();
		info[2] = reader.readUShort();
		reader.seek(mark + len);
		return info;
	}

	/**
	 * 读取图片填充,写入临时wmf文件
	 */
	private int loadImageFile() throws IOException
	{
		// Skips the current record's body; an optional 4147 record is skipped with its own body
		// and the ushort after it.
		reader.seekRelative(reader.readUShort());
		boolean isPlaceable = reader.readUShort() == 4147;
		if (isPlaceable)
		{
			reader.seekRelative(reader.readUShort());
			reader.readUShort();
		}
		// 创建临时文件
		String tempfile = BitFlags.getTempPath(".wmf");
		// The temporary stream is closed in the finally block even if copying fails.
		RandomAccessStream randomAccessStream = BitFlags.openFile(tempfile, "rw", MainControl.isWeb);
		try
		{
		// length is the bytes available in this record after 16 header bytes, and type the byte
		// count to copy (the int read plus 4). The smaller of the two is copied at once.
		int length = reader.readUShort() - 16;
		reader.seekRelative(4);
		int type = reader.readInt();
		type += 4;
		reader.seekRelative(8);
		if (type > length)
		{
			CommonFiles.copyBytes(reader, randomAccessStream, length);
		}
		else
		{
			CommonFiles.copyBytes(reader, randomAccessStream, type);
			reader.seekRelative(length - type);
		}
		int value;
		// length becomes the bytes still owed; it is zero or negative when the first record held
		// everything.
		length = type - length;
		// 后续的续写记录
		while ((value = reader.readUShort()) == 60)
		{
			type = reader.readUShort();
			if (length <= 0)
			{
				reader.seekRelative(type);
			}
			else if (length >= type)
			{
				CommonFiles.copyBytes(reader, randomAccessStream, type);
				length -= type;
			}
			else
			{
				CommonFiles.copyBytes(reader, randomAccessStream, length);
				reader.seekRelative(type - length);
				length = 0;
			}
		}
		// With the 4147 form the record that ended the loop is skipped by its length; otherwise
		// the stream steps back so the caller reads that record itself.
		if (isPlaceable)
		{
			type = reader.readUShort();
			reader.seekRelative(type);
		}
		else
		{
			reader.seek(reader.getPosition() - 2);
		}
		}
		finally
		{
			randomAccessStream.close();
		}
		// hasImage tells callers to mark the fill with -210 set to 2.
		hasImage = true;
		return FillPaintKit.setTextureFillRotated(attrLib, 268435479, -1, tempfile, 3, false, 0);
	}

	/** 读取系列或数据点的格式 */
	private int readDataSource(boolean fileFlag, int serialIndex) throws IOException
	{
		// Reads a format record, then the fill, line, gradient, 4107 and 4108 records inside its
		// 4147 block up to 4148. With fileFlag false only the shared fields change and itemNo is
		// returned; otherwise results go to a data point, the series itemNo, or only the line of
		// label row serialIndex.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int markFlag = reader.readUShort();
		int itemNo = reader.readUShort();
		// In external mode a 0xFFFF marker is followed by the real item number.
		if (isExternal && markFlag == 0xFFFF)
		{
			itemNo = reader.readUShort();
		}
		reader.seek(mark + length);
		// Without a 4147 block the two bytes read are given back so the caller sees that record.
		if (reader.readUShort() != 4147)
		{
			reader.seek(reader.getPosition() - 2);
			return itemNo;
		}
		reader.seekRelative(reader.readUShort());
		int count = -1;
		int bgIndex = -1;
		int rangeIndex = -1;
		int value;
		do
		{
			value = reader.readUShort();
			if (value == 4103)
			{
				count = readChartRef(fileFlag, 0);
			}
			else if (value == 4156)
			{
				bgIndex = loadImageFile();
			}
			else if (value == 4106)
			{
				bgIndex = readColorSource(fileFlag);
			}
			else if (value == 4105)
			{
				rangeIndex = readRangeRef(fileFlag);
			}
			else if (value == 4107)
			{
				int bodyLen = reader.readUShort();
				int pos = reader.getPosition();
				levelCount = reader.readUShort();
				reader.seek(pos + bodyLen);
			}
			else if (value == 4108)
			{
				// readUnsignedShort returns the record's first ushort and skips to its end.
				int kind = readUnsignedShort();
				if (!fileFlag || !isExternal)
				{
					chartType = kind;
				}
				else
				{
					int realType;
					if (kind == 1)
					{
						realType = 68;
					}
					else if (kind == 16)
					{
						realType = 66;
					}
					else if (kind == 3)
					{
						realType = 72;
					}
					else if (kind == 22)
					{
						realType = 74;
					}
					else
					{
						realType = 64;
					}
					if (realType != 64)
					{
						ChartAttrUtil.setIntAttrStored(
								sheet,
								sheetId,
								655360,
								itemNo,
								31,
								-134,
								realType);
					}
				}
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (value != 4148);
		if (!fileFlag)
		{
			return itemNo;
		}
		// A marker other than 0xFFFF names a data point, packed as series in the high 16 bits and
		// marker in the low bits; item 2 with marker 5 gives 131077.
		if (markFlag != -1 && markFlag != 0xFFFF)
		{
			// 数据点
			int pointIndex = (itemNo << 16) + markFlag;
			if (count != -1)
			{
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 327680, pointIndex, 74, count);
			}
			if (bgIndex != -1)
			{
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 327680, pointIndex, 68, bgIndex);
				if (hasImage)
				{
					ChartAttrUtil.setIntAttrStored(
							sheet,
							sheetId,
							327680,
							pointIndex,
							68,
							-210,
							2);
				}
			}
			if (rangeIndex != -1)
			{
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 327680, pointIndex, 30, rangeIndex);
			}
		}
		else if (serialIndex == -1)
		{
			if (count != -1)
			{
				ChartAttrUtil.setIntAttrWithDefaults(
						sheet,
						sheetId,
						655360,
						itemNo,
						72,
						count);
			}
			if (bgIndex != -1)
			{
				ChartAttrUtil.setIntAttrWithDefaults(
						sheet,
						sheetId,
						655360,
						itemNo,
						66,
						bgIndex);
				if (hasImage)
				{
					ChartAttrUtil.setIntAttrStored(
							sheet,
							sheetId,
							655360,
							itemNo,
							66,
							-210,
							2);
				}
			}
			// A series without a gradient record gets -163 set to 0 under attribute 30 and returns
			// before the gradient write.
			if (rangeIndex == -1)
			{
				ChartAttrUtil.setIntAttrStored(sheet, sheetId, 655360, itemNo, 30, -163, 0);
				return itemNo;
			}
			ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 655360, itemNo, 30, rangeIndex);
		}
		else
		{
			// For a label row only the line reference is kept.
			if (count == -1)
			{
				return itemNo;
			}
			ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 851968, serialIndex, 76, count);
		}
		return itemNo;
	}

	private int readSeriesRef(int seriesIndex) throws IOException
	{
		// Reads one series block after skipping its own body. Returns 0 for an ordinary series, 1
		// when a data label was read, or 2 when record 4187 appeared; readSheet counts only 0.
		reader.seekRelative(reader.readUShort());
		IntList imageList = null;
		int count = -1;
		String name = null;
		int passCount = 0;
		int commonFlag = 0;
		int pointCount = -1;
		MultiRange range0 = null;
		MultiRange range1 = null;
		MultiRange range2 = null;
		int type = 0;
		int markFlag;
		do
		{
			markFlag = reader.readUShort();
			if (markFlag == 4102)
			{
				// 格式记录在读完区域后再处理
				if (imageList == null)
				{
					imageList = new IntList();
				}
				// Keeps the position after the record type so readDataSource can replay the record
				// once names and ranges are known; skipBlock passes over it for now.
				imageList.add(reader.getPosition());
				handler.skipBlock(true);
			}
			else if (markFlag == 4109)
			{
				name = readText();
			}
			else if (markFlag == 4165)
			{
				int bodyLen = reader.readUShort();
				int pos = reader.getPosition();
				type = reader.readUShort();
				reader.seek(pos + bodyLen);
			}
			else if (markFlag == 4170)
			{
				int bodyLen = reader.readUShort();
				int pos = reader.getPosition();
				// The stored number is one-based; count holds it minus one for readDataLabel.
				count = reader.readUShort() - 1;
				reader.seek(pos + bodyLen);
			}
			else if (markFlag == 4171)
			{
				pointCount = readDataLabel(count, name);
				commonFlag = 1;
			}
			else if (markFlag == 4177)
			{
				// Range records are taken in order: the first goes to range1, the second to
				// range2, the third to range0; later ones are skipped.
				if (passCount == 1)
				{
					range2 = readRange();
				}
				else if (passCount == 0)
				{
					range1 = readRange();
				}
				else if (passCount == 2)
				{
					range0 = readRange();
				}
				else
				{
					reader.seekRelative(reader.readUShort());
				}
				passCount++;
			}
			else
			{
				if (markFlag == 4187)
				{
					commonFlag = 2;
				}
				reader.seekRelative(reader.readUShort());
			}
		}
		while (markFlag != 4148);
		int length0 = -1;
		if (imageList != null)
		{
			// Position after the 4148 record, restored once the saved format records have been
			// replayed.
			int bodyLen = reader.getPosition();
			int size = imageList.size();
			for (int i = 0; i < size; i++)
			{
				reader.seek(imageList.get(i));
				if (commonFlag == 0)
				{
					int len0 = readDataSource(true, -1);
					// In external mode the format record's item number picks the series slot.
					if (isExternal && len0 != -1)
					{
						length0 = len0;
					}
				}
				else if (commonFlag == 1)
				{
					if (count < 0)
					{
						count = 0;
					}
					readDataSource(true, pointCount);
				}
			}
			reader.seek(bodyLen);
		}
		if (commonFlag == 2)
		{
			return commonFlag;
		}
		// Only ordinary series get a slot: length0 defaults to seriesIndex and skips slots already
		// taken in seriesList. Example: index 1 with slots 1 and 2 filled gives 3. 16244 stores
		// seriesIndex and 16242 the type, with negative types stored as 0.
		if (pointCount == -1)
		{
			if (length0 == -1)
			{
				length0 = seriesIndex;
			}
			if (seriesList != null)
			{
				int size = seriesList.size();
				while (length0 < size && seriesList.elementAt(length0) != null)
				{
					length0++;
				}
			}
			ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, length0, 16244, seriesIndex);
			ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, length0, 16242, type < 0 ? 0 : type);
		}
		if (!isExternal)
		{
			if (names == null)
			{
				names = new Vector<String>();
			}
			names.addElement(name);
		}
		else if (pointCount == -1)
		{
			SeriesSource series = new SeriesSource(length0);
			// The first series with its own category range sets the shared range; series without
			// one use the shared range.
			if (range0 == null)
			{
				range0 = range;
			}
			else if (range == null)
			{
				range = range0;
			}
			SeriesRangeBuilder.setSeriesRanges(
					sheet,
					sheetId,
					series,
					range1,
					range0,
					range2,
					null);
			if (name != null && name.length() > 0)
			{
				SeriesRangeBuilder.setCellString(sheet, series, name);
			}
			// Flag bits: 1 for range1, 4 for range2, 2 for a category range; only the first two
			// ranges give 5.
			int temp = 0;
			if (range1 != null)
			{
				temp = 0x01;
			}
			if (range2 != null)
			{
				temp |= 0x04;
			}
			SeriesRangeBuilder.setSeriesFlags(series, range0 != null ? temp | 0x02 : temp);
			while (seriesList.size() <= length0)
			{
				seriesList.addElement(null);
			}
			seriesList.set(length0, series);
		}
		return commonFlag;
	}

	private int readFontColor(Color preferColor) throws IOException
	{
		// Maps the body's font index to an attribute ID from AttributeUtil.getAttrID; in external
		// mode the attribute is built once from cellAttrList and cached.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int fontIndex = reader.readUShort();
		reader.seek(mark + length);
		TextAttribute2 attr;
		if (isExternal)
		{
			if (fontAttrs == null)
			{
				fontAttrs = new Vector<TextAttribute2>();
			}
			// 大于4的字体索引需要减一
			if (fontIndex > 4)
			{
				// Example: index 6 reads entry 5, while indexes up to 4 are used as they are.
				fontIndex--;
			}
			while (fontAttrs.size() <= fontIndex)
			{
				fontAttrs.addElement(null);
			}
			if (fontAttrs.elementAt(fontIndex) == null)
			{
				attr = buildFontAttr(fontIndex);
				fontAttrs.set(fontIndex, attr);
			}
			else
			{
				attr = fontAttrs.elementAt(fontIndex);
			}
		}
		else
		{
			attr = fontAttrs.elementAt(fontIndex);
		}
		// The cached attribute is changed in place: a colour sets it, and null clears only the
		// colour-set flag, so each call reflects its own colour.
		boolean hasFontColor = (preferColor != null);
		if (hasFontColor)
		{
			attr.setFontColor(preferColor);
		}
		attr.setFontColorSet(hasFontColor);
		return AttributeUtil.getAttrID(attr, attrLib);
	}

	private void readTextStyle() throws IOException
	{
		int length = reader.readUShort();
		int mark = reader.getPosition();
		// Puts the group in state 2 and keeps bits 0 and 1 for applyChartFlags.
		state = 2;
		int flag = reader.readUShort();
		italic = (flag & 0x01) == 1;
		bold = (flag & 0x02) == 2;
		reader.seek(mark + length);
	}

	private void readSeries(boolean isEx, int index) throws IOException
	{
		// Reads an axis-like block into row maxSer under 131072; maxSer is the first ushort plus 2
		// when isEx is false, so 1 becomes 3. index is the slot bit passed to readChartRef and
		// styleFlags.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int no = reader.readUShort();
		boolean hasLineStyle = false;
		int maxSer = no + (isEx ? 0 : 2);
		reader.seek(mark + length);
		Color defColor = null;
		int countType = -1;
		int value;
		do
		{
			value = reader.readUShort();
			if (value == 4103)
			{
				no = readChartRef(true, index);
				// continue jumps to the while test, which is false for 4103, so the loop carries
				// on.
				if (no == -1)
				{
					continue;
				}
				// The 4129 record's type decides where the line goes: type 0 writes 70 and counts
				// as a line style, types 1 and 2 write 71.
				if (countType == 0)
				{
					ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, maxSer, 70, no);
					hasLineStyle = true;
				}
				else if (countType == 2 || countType == 1)
				{
					ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, maxSer, 71, no);
				}
			}
			else if (value == 4134)
			{
				no = readFontColor(defColor);
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, maxSer, 10, no);
			}
			else if (value == 4129)
			{
				int len = reader.readUShort();
				int pos = reader.getPosition();
				countType = reader.readUShort();
				// Types 1 and 2 also set bit 1 of -190, keeping its other bits.
				if (countType == 2 || countType == 1)
				{
					no = ChartAttrUtil.readIntAttrStored(sheet, sheetId, 131072, maxSer, -190);
					no |= (0x01 << 1);
					ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, maxSer, -190, no);
				}
				reader.seek(pos + len);
			}
			else if (value == 4128)
			{
				applyLineFlags(maxSer);
			}
			else if (value == 4127)
			{
				readAxisBounds(maxSer);
			}
			else if (value == 4126)
			{
				// The colour returned here is applied to later 4134 font records of this block.
				defColor = readTextColor(maxSer);
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (value != 4148);
		// A slot without a type-0 line is added to styleFlags.
		if (!hasLineStyle)
		{
			styleFlags |= index;
		}
	}

	private Color readTextColor(int index) throws IOException
	{
		// Rebuilds alignment flags: the low 4 bits of -189 stay, and the major, minor and label
		// fields each add one bit for values 0 to 3. Example: 1, 0, 2 add 0x40, 0x100 and 0x2000,
		// so 0x2140. Returns the RGB colour read after them.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int majorTick = reader.readUByte();
		int alignFlags = ChartAttrUtil.readIntAttrStored(sheet, sheetId, 131072, index, -189) & 0xf;
		if (majorTick == 0)
		{
			alignFlags |= 0x10;
		}
		else if (majorTick == 1)
		{
			alignFlags |= 0x40;
		}
		else if (majorTick == 2)
		{
			alignFlags |= 0x20;
		}
		else if (majorTick == 3)
		{
			alignFlags |= 0x80;
		}
		int minorTick = reader.readUByte();
		if (minorTick == 0)
		{
			alignFlags |= 0x100;
		}
		else if (minorTick == 1)
		{
			alignFlags |= 0x400;
		}
		else if (minorTick == 2)
		{
			alignFlags |= 0x200;
		}
		else if (minorTick == 3)
		{
			alignFlags |= 0x800;
		}
		int labelPos = reader.readUByte();
		if (labelPos == 0)
		{
			alignFlags |= 0x1000;
		}
		else if (labelPos == 1)
		{
			alignFlags |= 0x4000;
		}
		else if (labelPos == 2)
		{
			alignFlags |= 0x2000;
		}
		else if (labelPos == 3)
		{
			alignFlags |= 0x8000;
		}
		reader.seekRelative(1);
		Color color = new Color(reader.readUByte(), reader.readUByte(), reader.readUByte());
		reader.seekRelative(17);
		// Orientation 1 writes -256 as 1; 2 and 3 write -255 as 90 or -90 and -149 as 0; other
		// values write nothing.
		short orientation = BitFlags.bits(2, 3, reader.readUShort());
		if (orientation == 1)
		{
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 26, -256, 1);
		}
		else if (orientation == 2)
		{
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 26, -255, 90);
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 26, -149, 0);
		}
		else if (orientation == 3)
		{
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 26, -255, -90);
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 26, -149, 0);
		}
		reader.seek(mark + length);
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, index, -189, alignFlags);
		return color;
	}

	private void readAxisBounds(int index) throws IOException
	{
		// Reads min, max, major step, minor step and crossing value plus a flag word.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		double min = reader.readDouble();
		double max = reader.readDouble();
		double major = reader.readDouble();
		double minTickStep = reader.readDouble();
		double crossAt = reader.readDouble();
		int flag = reader.readUShort();
		// Flag bit 0x20 means the values are base-10 exponents; 2 becomes 100.
		if ((flag & 0x20) == 0x20)
		{
			min = Math.pow(10, min);
			max = Math.pow(10, max);
			major = Math.pow(10, major);
			minTickStep = Math.pow(10, minTickStep);
			crossAt = Math.pow(10, crossAt);
		}
		reader.seek(mark + length);
		// Bits 0 to 4 start set; each value whose flag bit is clear is stored and its bit cleared.
		// Example: flag 0x03 stores major, minor and crossing and leaves 0x03.
		int bitValue = 0x0000001F;
		if ((flag & 0x0001) != 1)
		{
			bitValue ^= 0x0001;
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 131072, index, 135, min);
		}
		if ((flag & 0x0002) != 2)
		{
			bitValue ^= 0x0002;
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 131072, index, 136, max);
		}
		if ((flag & 0x0004) != 4)
		{
			bitValue ^= 0x0004;
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 131072, index, 137, major);
		}
		if ((flag & 0x0008) != 8)
		{
			bitValue ^= 0x0008;
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 131072, index, 138, minTickStep);
		}
		if ((flag & 0x0010) != 0x10)
		{
			bitValue ^= 0x0010;
			ChartAttrUtil.setDoubleAttr(sheet, sheetId, 131072, index, 139, crossAt);
		}
		if ((flag & 0x40) == 0x40)
		{
			bitValue |= (0x01) << 7;
		}
		if ((flag & 0x80) == 0x80)
		{
			bitValue |= (0x01) << 8;
		}
		ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 29, -140, bitValue);
		// -189 gets the fixed value 0x8141 for this row.
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, index, -189, 0x8141);

	}

	private void applyLineFlags(int index) throws IOException
	{
		// Reads width, transparency, corner size and a flag word; the local flags hides the field
		// of the same name.
		int length = reader.readUShort();
		int pos = reader.getPosition();
		int width = reader.readUShort();
		int transparency = reader.readUShort();
		int cornerSize = reader.readUShort();
		int flags = reader.readUShort();
		reader.seek(pos + length);
		int temp = ChartAttrUtil.readIntAttrFull(sheet, sheetId, 131072, index, 29, -140);
		// Each value is stored only strictly between 1 and 0x7D00.
		if (width > 1 && width < 0x7d00)
		{
			ChartAttrUtil.setFloatAttrExt(sheet, sheetId, 131072, index, 29, -137, width);
		}
		if (transparency > 1 && transparency < 0x7d00)
		{
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 29, -139, transparency);
			// XOR flips bit 0x20 of -140, so a valid transparency clears it only when it was set;
			// otherwise the bit is forced on.
			temp ^= 0x20;
		}
		else
		{
			temp |= 0x20;
		}
		if (cornerSize > 1 && cornerSize < 0x7d00)
		{
			ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 29, -136, cornerSize);
		}
		// Flag bit 2 sets bit 7 and flag bit 1 sets bit 8; a clear bit 0 flips bit 9.
		if ((flags & 0x04) == 4)
		{
			temp |= (0x01) << 7;
		}
		if ((flags & 0x02) == 2)
		{
			temp |= (0x01) << 8;
		}
		if ((flags & 0x01) != 1)
		{
			temp ^= (0x01) << 9;
		}
		ChartAttrUtil.setIntAttrStored(sheet, sheetId, 131072, index, 29, -140, temp);
		ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 131072, index, -189, 0x8148);
	}

	private void readAxis(boolean isEx) throws IOException
	{
		// Reads a group block from readChart: the ushort at body offset 18 is the series type this
		// group owns, with 0xFFFF read as 0. The group row is 58 for a single-chart source and 59
		// otherwise.
		short length = reader.readShort();
		int mark = reader.getPosition();
		reader.seekRelative(18);
		int type = reader.readUShort();
		if (type == 0xFFFF)
		{
			type = 0;
		}
		reader.seek(mark + length);
		int series = isEx ? 58 : 59;
		int sertype = -1;
		int count = 0;
		boolean hasMarkFormat = false;
		short value;
		do
		{
			value = reader.readShort();
			if (value == 4102)
			{
				readDataSource(false, -1);
				hasMarkFormat = true;
			}
			else if (value == 4103)
			{
				// After a 4124 record whose type is 1, the next line reference is stored on the
				// group row with -121 set to 1.
				int ref = readChartRef(true, 0);
				if (sertype == 1 && ref != -1)
				{
					ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, series, -121, 1);
					ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, series, 77, ref);
				}
			}
			else if (value == 4117)
			{
				readPlotArea();
			}
			else if (value == 4133)
			{
				if (isEx)
				{
					readTextBox(0, true);
				}
				else
				{
					handler.skipBlock(true);
				}
			}
			else if (value == 4154)
			{
				readSettings();
			}
			else if (value == 4119)
			{
				readSeriesScale(series);
			}
			else if (value == 4120)
			{
				readTextStyle();
			}
			else if (value == 4121)
			{
				readSeriesKind(series);
			}
			else if (value == 4122)
			{
				readAxisFlags();
			}
			else if (value == 4123)
			{
				state = 4;
				levelKind = 1;
				reader.seekRelative(reader.readUShort());
			}
			else if (value == 4124)
			{
				// Reads the type right after the length field; the rest of the body is not skipped
				// here.
				reader.seekRelative(2);
				sertype = reader.readUShort();
			}
			else if (value == 4157)
			{
				readSeriesEntry(count, series);
				count++;
			}
			else if (value == 4158)
			{
				state = 7;
				levelKind = 1;
				readSeriesFlag(series);
			}
			else if (value == 4160)
			{
				state = 7;
				levelKind = 2;
				readSeriesFlag(series);
			}
			else
			{
				if (value == 4159)
				{
					// Record 4159 sets state 10, which applyChartFlags later turns into state 5.
					state = 10;
				}
				reader.seekRelative(reader.readShort());
			}
		}
		while (value != 4148);
		applyChartFlags(hasMarkFormat, series);
		// Packs the group type, e.g. state 4 with levelKind 1 gives 262145.
		series = (state << 16) + levelKind;
		if (isEx)
		{
			ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16209, series);
		}
		// Every series whose 16242 type equals this group's type gets the packed group type as
		// 16243, and -180 is set to 1 for a single-chart source or 0 otherwise.
		int[] datas = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetId);
		int len = datas != null ? datas.length : 0;
		int seriesIndex;
		for (int i = 0; i < len; i++)
		{
			seriesIndex = ChartAttrUtil.readIntOthers(
					sheet,
					sheetId,
					655360,
					datas[i],
					16242);
			if (seriesIndex < 0)
			{
				seriesIndex = 0;
			}

			if (seriesIndex == type)
			{
				ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, datas[i], 16243, series);
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 655360, datas[i], -180,
						isEx ? 1 : 0);
			}
		}
	}

	private void readAxisFlags() throws IOException
	{
		int len = reader.readUShort();
		int mark = reader.getPosition();
		// Puts the group in state 5 and keeps bits 0 and 1 for applyChartFlags.
		state = 5;
		int value = reader.readUShort();
		italic = (value & 0x01) == 1;
		bold = (value & 0x02) == 2;
		reader.seek(mark + len);

	}

	/** 读取面积填充(渐变) */
	private int readRangeRef(boolean isEx) throws IOException
	{
		// Returns a gradient fill ID, or -1 when none applies. The extended form reads two RGB
		// colours, a type and a flag word; the other form only sets hasMarker from the ushort at
		// offset 8.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int refID = -1;
		int gradientType = 1;
		if (isEx)
		{
			int foreColor = (reader.readUByte() << 16) + (reader.readUByte() << 8)
					+ reader.readUByte();
			reader.seekRelative(1);
			int backColor = (reader.readUByte() << 16) + (reader.readUByte() << 8)
					+ reader.readUByte();
			reader.seekRelative(1);
			int type = reader.readUShort();
			int flag = reader.readUShort();
			// Type 0 builds a fixed attribute; otherwise a fill is built only when flag bit 0 is
			// clear.
			if (type == 0)
			{
				refID = ChartDataUtils.buildSharedAttrIndex(sheet, 1, 1, 5, 0, 0, -1, -1);
			}
			else if ((flag & 0x1) != 1)
			{
				// Type mapping: 1 stays 1, 2 becomes 0, 3 to 5 subtract 1, 6 and 7 add 1, 8 and
				// above subtract 3. Example: 4 gives 3, 7 gives 8, 9 gives 6.
				if (type != 1)
				{
					if (type == 2)
					{
						gradientType = 0;
					}
					else if (type < 6)
					{
						gradientType = type - 1;
					}
					else if (type < 8)
					{
						gradientType = type + 1;
					}
					else
					{
						gradientType = type - 3;
					}
				}
				int style = GradientUtil.toGradientStyle(gradientType >= 0 ? gradientType : 0);
				int foreFlag;
				// Flag bits 5 and 4 replace the fore or back colour with Integer.MAX_VALUE and its
				// flag with -2.
				if (BitFlags.isBitSet(flag, 5))
				{
					foreFlag = -2;
					foreColor = Integer.MAX_VALUE;
				}
				else
				{
					foreFlag = -1;
				}
				int backFlag;
				if (BitFlags.isBitSet(flag, 4))
				{
					backFlag = -2;
					backColor = Integer.MAX_VALUE;
				}
				else
				{
					backFlag = -1;
				}
				refID = ChartDataUtils.buildSharedAttrIndex(
						sheet,
						2,
						style,
						5,
						foreColor,
						backColor,
						foreFlag,
						backFlag);
			}
		}
		else
		{
			reader.seekRelative(8);
			hasMarker = reader.readUShort() != 0;
		}
		reader.seek(mark + length);
		return refID;
	}

	/**
	 * 读取线条格式, index为隐藏线条时要加入的样式标记
	 */
	private int readChartRef(boolean isEx, int index) throws IOException
	{
		// Returns a line attribute ID, or -1. Extended form: RGB colour, style type, signed weight
		// and a flag word; the other form only sets hasPlacement.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int transparency = -1;
		if (isEx)
		{
			int no = (reader.readUByte() << 16) + (reader.readUByte() << 8)
					+ reader.readUByte();
			reader.seekRelative(1);
			int type = reader.readUShort();
			int weight = (short) reader.readUShort();
			// Flag bit 0 adds index to styleFlags and builds nothing; type 5 builds a fixed
			// attribute.
			if ((reader.readUShort() & 0x01) == 1)
			{
				styleFlags |= index;
			}
			else if (type == 5)
			{
				transparency = ChartDataUtils.buildAxisAttr(sheet, 1, 0, 0, 0);
			}
			else
			{
				styleFlags |= index;
				int type1;
				// Types below 5 add 1, 6 and 7 swap, and 8 and above stay; weight is raised by 2.
				// Example: type 2, weight 1 gives style 3, width 3.
				if (type < 5)
				{
					type1 = type + 1;
				}
				else if (type == 6)
				{
					type1 = 7;
				}
				else if (type == 7)
				{
					type1 = 6;
				}
				else
				{
					type1 = type;
				}
				transparency = ChartDataUtils.buildAxisAttr(sheet, 2, type1, weight + 2, no);
			}
		}
		else
		{
			reader.seekRelative(4);
			hasPlacement = reader.readUShort() != 5;
		}
		reader.seek(mark + length);
		return transparency;
	}

	/**
	 * 读取格式块; index为-1或786432时只返回引用: [0]是否自动, [1]线条, [2]填充
	 */
	private int[] readMarkerInfo(int index) throws IOException
	{
		// A first body ushort of 4 marks automatic formatting; rows 458752 and 196608 get their
		// own automatic values.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		boolean isAuto = (reader.readUShort() == 4);
		if (isAuto)
		{
			if (index == 458752)
			{
				ChartAttrUtil.setIntAttrSimple(sheet, sheetId, index, -185, 3);
			}
			else if (index == 196608)
			{
				ChartAttrUtil.setIntAttrSimple(sheet, sheetId, index, -199, 2);
			}
		}
		reader.seek(mark + length);
		int[] temp = new int[3];
		temp[0] = isAuto ? 1 : 0;
		temp[1] = -1;
		temp[2] = -1;
		int valueType;
		// Reads fill and line records up to 4148; the results are written to row index, or
		// returned in the array when index is -1 or 786432.
		do
		{
			valueType = reader.readUShort();
			if (valueType == 4106)
			{
				int refID = readColorSource(true);
				if (refID != -1)
				{
					if (index != 786432 && index != -1)
					{
						ChartAttrUtil.setIntAttrSimple(sheet, sheetId, index, 19, refID);
						if (hasImage)
						{
							ChartAttrUtil.setIntAttrRow(sheet, sheetId, index, 19, -210, 2);
						}
					}
					else
					{
						temp[2] = refID;
					}
				}
			}
			else if (valueType == 4103)
			{
				int flagID = readChartRef(true, 0);
				if (flagID != -1)
				{
					if (index != 786432 && index != -1)
					{
						ChartAttrUtil.setIntAttrSimple(sheet, sheetId, index, 27, flagID);
					}
					else
					{
						temp[1] = flagID;
					}
				}
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (valueType != 4148);
		return temp;
	}

	private void readPlotArea() throws IOException
	{
		// Reading a plot area adds bit 8 to styleFlags.
		styleFlags |= 8;
		int bodyLen = reader.readUShort();
		int pos = reader.getPosition();
		reader.seekRelative(16);
		int type = reader.readUByte();
		reader.seek(bodyLen + pos);
		// The byte at offset 16 gives the code: 0 to 1, 1 to 2, 2 to 3, 4 to 5, anything else 4.
		// Codes 1 and 3 store 16225 as 0, the rest 1.
		int leg = 4;
		int legendFlag = 1;
		if (type == 0)
		{
			leg = 1;
			legendFlag = 0;
		}
		else if (type == 1)
		{
			leg = 2;
		}
		else if (type == 2)
		{
			leg = 3;
			legendFlag = 0;
		}
		else if (type == 4)
		{
			leg = 5;
		}
		ChartAttrUtil.setOthersInt(sheet, sheetId, 458752, 16220, leg);
		ChartAttrUtil.setOthersInt(sheet, sheetId, 458752, 16225, legendFlag);
		// Peeks for a 4147 block without consuming it; the loop then reads 4147 again and skips it
		// as an unknown record.
		int temp = reader.readUShort();
		reader.seek(reader.getPosition() - 2);
		if (temp != 4147)
		{
			return;
		}
		do
		{
			temp = reader.readUShort();
			if (temp == 4133)
			{
				readTextBox(2, false);
			}
			else if (temp == 4146)
			{
				readMarkerInfo(458752);
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (temp != 4148);
	}

	/**
	 * style: 0 全局, 1 标题或数据标签, 2 图例
	 */
	private void readTextBox(int style, boolean isEx) throws IOException
	{
		// Header: vertical and horizontal alignment bytes, 2 skipped bytes, an RGB colour, 17
		// skipped bytes and a status word whose bit 0 means automatic colour.
		int length = reader.readUShort();
		int mark = reader.getPosition();
		int varAlign = reader.readUByte();
		int halign = reader.readUByte();
		reader.seekRelative(2);
		int colorvalue =
				(reader.readUByte() << 16) + (reader.readUByte() << 8)
						+ reader.readUByte();
		reader.seekRelative(17);
		int status = reader.readUShort();
		reader.seek(mark + length);
		int labelFlags = 0;
		boolean bAutoColor = BitFlags.isBitSet(status, 0);
		int[] imageInfo = null;
		Color foreColor = bAutoColor ? null : new Color(colorvalue);
		// Without a 4147 block there is no text and the record after the header is given back.
		if (reader.readUShort() != 4147)
		{
			reader.seek(reader.getPosition() - 2);
			return;
		}
		reader.seekRelative(reader.readUShort());
		String name = null;
		int[] markerInfo = null;
		int defaultColorID = -1;
		int fontFlag = -1;
		int valueType;
		do
		{
			valueType = reader.readUShort();
			if (valueType == 4109)
			{
				name = readText();
			}
			else if (valueType == 4146)
			{
				markerInfo = readMarkerInfo(786432);
			}
			else if (valueType == 4134)
			{
				defaultColorID = readFontColor(foreColor);
			}
			else if (valueType == 4135)
			{
				// The first triple value picks the title slot: 1 gives 0, 2 gives 2 or 4, 3 gives
				// 1 or 3, depending on isEx; other values leave -1.
				imageInfo = readIntTriple();
				if (imageInfo[0] == 1)
				{
					fontFlag = 0;
				}
				else if (imageInfo[0] == 2)
				{
					fontFlag = isEx ? 2 : 4;
				}
				else if (imageInfo[0] == 3)
				{
					fontFlag = isEx ? 1 : 3;
				}
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (valueType != 4148);
		if (style == 0)
		{
			// A global text box whose triple starts with 4 counts a data label; only a box with no
			// triple stores its font on 196608.
			if (imageInfo != null)
			{
				if (imageInfo[0] == 4)
				{
					dataLabelCount++;
				}
			}
			else if (defaultColorID != -1)
			{
				ChartAttrUtil.setIntAttrSimple(sheet, sheetId, 196608, 10, defaultColorID);
			}
		}
		else if (style == 1)
		{
			if (imageInfo != null && imageInfo[0] == 4)
			{
				// 数据标签
				int seriesIndex = ChartDataUtils.findSeriesIndexByOther(sheet, sheetId, 16244, imageInfo[1]);
				if (seriesIndex != -1)
				{
					imageInfo[1] = seriesIndex;
					// Label bits: status bit 1 adds 0x20, bit 2 gives 4, bit 11 gives 8, neither
					// of the last two gives 2, and bit 6 replaces everything with 64. Example:
					// 0x0806 gives 4 | 8 | 0x20 = 44; the group's -134 value is ORed in.
					boolean showFlag1 = (status & 2) == 2;
					boolean showFlag2 = (status & 4) == 4;
					boolean showFlag3 = (status & 0x800) == 2048;
					if (showFlag2)
					{
						labelFlags = 4;
					}
					if (showFlag3)
					{
						labelFlags |= 8;
					}
					if (!showFlag2 && !showFlag3)
					{
						labelFlags |= 2;
					}
					int flagValue = showFlag1 ? labelFlags | 0x20 : labelFlags;
					flagValue = BitFlags.isBitSet(status, 6) ? 64 : flagValue;
					int value = ChartAttrUtil.readIntAttrWithRow(sheet, sheetId, 196608, 31, -134) | flagValue;
					// A result of 0 or 64 writes nothing.
					if (value != 0 && value != 64)
					{
						// A point number of 65535 targets the whole series; any other is packed as
						// series in the high 16 bits and point in the low bits.
						if (imageInfo[2] == 65535)
						{
							ChartAttrUtil.setIntAttrStored(sheet, sheetId, 655360, imageInfo[1], 31, -134,
									value | 0x40);
							if (name != null && name.length() > 0)
							{
								ChartAttrUtil.setStringAttrFull(sheet, sheetId, 655360, imageInfo[1], 31,
										126, name);
								ChartAttrUtil.setIntAttrStored(sheet, sheetId, 655360, imageInfo[1], 31,
										-135, 0);
							}
							if (defaultColorID == -1)
							{
								return;
							}
							ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 655360, imageInfo[1], 10,
									defaultColorID);
						}
						else
						{
							int pointIndex = (imageInfo[1] << 16) + imageInfo[2];
							ChartAttrUtil.setIntAttrStored(sheet, sheetId, 327680, pointIndex, 31, -134,
									value | 0x40);
							if (name != null && name.length() > 0)
							{
								ChartAttrUtil.setStringAttrFull(sheet, sheetId, 327680, pointIndex, 31,
										126, name);
								ChartAttrUtil.setIntAttrStored(sheet, sheetId, 327680, pointIndex, 31,
										-135, 0);
							}
							if (defaultColorID == -1)
							{
								return;
							}
							ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 327680, pointIndex, 10,
									defaultColorID);
						}
					}
				}
			}
			else
			{
				if (name == null || name.length() == 0)
				{
					return;
				}
				// Titles need a triple that chose a slot; the slot gets the text object with its
				// font ID plus any line, fill or automatic bits.
				if (fontFlag != -1)
				{
					Text title = new Text(defaultColorID, name.toCharArray(), sheet);
					ChartDataUtils.setObjectAt(sheet, sheetId, 786432, fontFlag, title);
					ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 786432, fontFlag, 10,
							defaultColorID);
					if (markerInfo != null)
					{
						if (markerInfo[0] == 1)
						{
							ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 786432,
									fontFlag, -187, 0x0F);
						}
						if (markerInfo[1] >= 0)
						{
							ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 786432,
									fontFlag, 27, markerInfo[1]);
						}
						if (markerInfo[2] >= 0)
						{
							ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 786432,
									fontFlag, 19, markerInfo[2]);
							if (hasImage)
							{
								ChartAttrUtil.setIntAttrStored(sheet, sheetId, 786432, fontFlag,
										19, -210, 2);
							}
						}
					}
					// Alignment code 7 becomes 4 and the others are lowered by 1, so 2 becomes 1.
					varAlign = varAlign == 7 ? 4 : varAlign - 1;
					halign = halign == 7 ? 4 : halign - 1;
					short rotationType = BitFlags.bits(8, 3, status);
					int rotation;
					int minusValue;
					// Rotation types 1 and 4 keep 0 degrees with minusValue 1; 2 and 3 give 90 and
					// -90; other types give 0 with minusValue 0.
					if (rotationType == 1 || rotationType == 4)
					{
						rotation = 0;
						minusValue = 1;
					}
					else if (rotationType == 2)
					{
						rotation = 90;
						minusValue = 0;
					}
					else if (rotationType == 3)
					{
						rotation = -90;
						minusValue = 0;
					}
					else
					{
						rotation = 0;
						minusValue = 0;
					}
					int attrIndex = ChartDataUtils.buildLegendAttr(
							sheet,
							0,
							0,
							minusValue,
							rotation,
							varAlign,
							halign);
					ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 786432, fontFlag,
							26, attrIndex);
					// Slot 0 keeps only bits 1 to 3 of -187 on row 0, so the 0x0F automatic value
					// above becomes 0x0E.
					if ((fontFlag == 0) && (name != null))
					{
						int temp = ChartAttrUtil.readIntAttrStored(
								sheet,
								sheetId,
								786432,
								0,
								-187);
						temp &= 0x0E;
						ChartAttrUtil.setIntAttrWithDefaults(
								sheet,
								sheetId,
								786432,
								0,
								-187,
								temp);
					}
				}
			}
		}
		else if (style == 2 && defaultColorID != -1)
		{
			ChartAttrUtil.setIntAttrSimple(
					sheet,
					sheetId,
					458752,
					10,
					defaultColorID);
		}
	}

	private void readSheetName() throws IOException
	{
		// Only external mode records sheet names; the body is a name length byte, one skipped byte
		// and the name bytes, capped at the body length minus 2.
		int length = reader.readUShort();
		if (!isExternal)
		{
			reader.seekRelative(length);
			return;
		}
		int mark = reader.getPosition();
		int dataLen = reader.readUByte();
		int len = length - 2;
		if (dataLen > len)
		{
			dataLen = len;
		}
		reader.seekRelative(1);
		// Names of two or more bytes are looked up in the book; a name the book lacks (-100) is
		// kept in sheetNameMap under its indexTable position for readRange.
		if (dataLen > 1)
		{
			byte[] b = new byte[dataLen];
			reader.readBytes(b, 0, dataLen);
			String s = BitFlags.decodeText(b, 0, dataLen, null);
			int index = book.getSheetID(s);
			if (index == -100)
			{
				if (sheetNameMap == null)
				{
					sheetNameMap = new Hashtable<Integer, String>();
				}
				sheetNameMap.put(indexTable.size(), s);
			}
			indexTable.add(index);
		}
		else
		{
			// Shorter names map to the chart's main sheet, so every record adds exactly one
			// indexTable entry and positions stay aligned.
			int index = ((Worksheet) sheet.getMainSheet()).getID();
			indexTable.add(index);
		}
		reader.seek(mark + length);
	}

	private void readStyleFlags() throws IOException
	{
		int length = reader.readUShort();
		int mark = reader.getPosition();
		// The second short is stored as -196; first short bit 1 sets styleFlags bit 0, and a clear
		// bit 2 sets styleFlags bit 1.
		short styleFlag1 = reader.readShort();
		short styleFlag2 = reader.readShort();
		reader.seek(mark + length);
		ChartAttrUtil.setIntAttrSimple(sheet, sheetId, 196608, -196, styleFlag2);
		if ((styleFlag1 & 0x0002) == 0x0002)
		{
			styleFlags |= 1;
		}
		if ((styleFlag1 & 0x0004) != 0x0004)
		{
			styleFlags |= 2;
		}

	}

	private void readFont() throws IOException
	{
		int length = reader.readUShort();
		int mark = reader.getPosition();
		TextAttribute2 attr = new TextAttribute2();
		// 字号以1/20磅保存
		float basicFontSize = reader.readUShort() / 20.0F;
		// Sizes within 0.001 of 12 points stay unset; a stored 200 gives 10 points.
		double diff = basicFontSize - 12.0F;
		if (diff > 0.001 || diff < -0.001)
		{
			attr.setFontSize(basicFontSize);
			attr.setFontSizeSet(true);
		}
		int flag = reader.readUShort();
		int value;
		// Flag bit 0 gives 1 and bit 1 adds 2; bit 2 sets underline type 2 and bit 3 strike mode
		// 2.
		if (BitFlags.isBitSet(flag, 0))
		{
			value = 1;
		}
		else
		{
			value = 0;
		}
		if (BitFlags.isBitSet(flag, 1))
		{
			value += 2;
		}
		if (value != 0)
		{
			attr.setFlagBits(value);
			attr.setFlagBitsSet(true);
		}
		if (BitFlags.isBitSet(flag, 2))
		{
			attr.setUnderlineType(2);
			attr.setUnderlineSet(true);
		}
		if (BitFlags.isBitSet(flag, 3))
		{
			attr.setStrikeMode((byte) 2);
			attr.setStrikeSet(true);
		}
		reader.seekRelative(2);
		int len = reader.readUByte();
		byte[] b = new byte[len];
		reader.readBytes(b, 0, len);
		// The name bytes are decoded with the platform default charset; Asian family names go to
		// the Asian name slot, others to the Latin one.
		String fontName = new String(b, 0, len);
		if (emo.commonkit.font.FontUtil.isAsianFamily(fontName))
		{
			attr.setAsianName(fontName);
			attr.setAsianNameSet(true);
		}
		else
		{
			attr.setEnName(fontName);
			attr.setEnNameSet(true);
		}
		// Fonts are appended in record order, so readFontColor's index is the record's position.
		fontAttrs.addElement(attr);
		reader.seek(mark + length);
	}

	private void readSettings() throws IOException
	{
		hasSettings = true;
		int length = reader.readUShort();
		int mark = reader.getPosition();
		// Rotation is read as a signed short, so 0xFFA6 becomes -90; the other values are
		// unsigned.
		tilt = reader.readUShort();
		rotation = (short) reader.readUShort();
		scaleX = reader.readUShort();
		scaleY = reader.readUShort();
		fontWidth = reader.readUShort();
		reader.seekRelative(2);
		int flag = reader.readUShort();
		if (BitFlags.isBitSet(flag, 2))
		{
			settingFlags |= 0x01;
		}
		if (!BitFlags.isBitSet(flag, 0))
		{
			settingFlags |= 0x02;
		}
		reader.seek(mark + length);
	}

	/** 读取填充, 图案填充时 hasImage 为 true */
	private int readColorSource(boolean isEx) throws IOException
	{
		int length = reader.readUShort();
		int mark = reader.getPosition();
		// Reset on each call so hasImage always describes the latest fill.
		hasImage = false;
		int refID = -1;
		if (isEx)
		{
			int startColor =
					(reader.readUByte() << 16) + (reader.readUByte() << 8)
							+ reader.readUByte();
			reader.seekRelative(1);
			int endColor =
					(reader.readUByte() << 16) + (reader.readUByte() << 8)
							+ reader.readUByte();
			reader.seekRelative(1);
			int type = reader.readUShort();
			// Flag bit 0 set means no fill and returns -1.
			if ((reader.readUShort() & 0x01) != 0x01)
			{
				if (type == 0)
				{
					refID = ChartDataUtils.buildSharedAttrOf(sheet, 1, 0);
				}
				else
				{
					// Type 1 and any pattern type without an entry in the table keep the solid
					// fill of the start colour; table entries other than -1 build a pattern fill
					// from both colours.
					refID = ChartDataUtils.buildSharedAttrOf(sheet, 2, startColor);
					if (type == 1)
					{
						refID = ChartDataUtils.buildSharedAttrOf(sheet, 2, startColor);
					}
					else
					{
						int ck = (new int[] {-1, -1, 1, 17, 24, 43, 35, 18, 26, 23, 38, 11, 3, 2, 10, 7, 32, 16, 8})[type];
						if (ck != -1)
						{
							hasImage = true;
							refID = FillPaintKit.setPatternFill(
									sheet.getParent().getSharedAttrLib(),
									268435479,
									-1,
									ck,
									-1,
									new Color(startColor),
									-1,
									new Color(endColor),
									0);
						}
					}
				}
			}
		}
		reader.seek(mark + length);
		return refID;
	}

	private void readChart() throws IOException
	{
		int value;
		short length = reader.readShort();
		int mark = reader.getPosition();
		// A first short of 0 means one chart source: slots count from -1, otherwise from 1.
		boolean isSourceForOneChart = reader.readShort() == 0;
		reader.seek(mark + length);
		int index = isSourceForOneChart ? -1 : 1;
		boolean hasMarkFormat = false;
		do
		{
			value = reader.readUShort();
			if (value == 4116)
			{
				readAxis(isSourceForOneChart);
			}
			else if (value == 4125)
			{
				index++;
				// Each 4125 raises the slot: 0 to 16, 1 to 32, 2 to 64, 3 to 128. A single source
				// skips slot 2, and slots above 3 are always skipped. Example: a non-single chart
				// maps its first two blocks to 64 and 128.
				if ((index == 2) && isSourceForOneChart || (index > 3))
				{
					handler.skipBlock(true);
				}
				else
				{
					int seriesIndex = 0;
					if (index == 0)
					{
						seriesIndex = 16;
					}
					else if (index == 1)
					{
						seriesIndex = 32;
					}
					else if (index == 2)
					{
						seriesIndex = 64;
					}
					else if (index == 3)
					{
						seriesIndex = 128;
					}
					readSeries(isSourceForOneChart, seriesIndex);
				}
			}
			else if (value == 4133)
			{
				readTextBox(1, isSourceForOneChart);
			}
			else if (value == 4146)
			{
				readMarkerInfo(262144);
				hasMarkFormat = true;
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (value != 4148);
		// A single source without a 4146 record gets default -155 and -210 values on 262144.
		if (isSourceForOneChart && !hasMarkFormat)
		{
			ChartAttrUtil.setIntAttrRow(sheet, sheetId, 262144, 27, -155, 1);
			ChartAttrUtil.setIntAttrRow(sheet, sheetId, 262144, 19, -210, 1);
		}

		// External charts set the marker type here; normal ones do it in readChartGroup.
		if (isExternal)
		{
			applyMarkerType();
		}
	}

	private int readUnsignedShort() throws IOException
	{
		// Returns the record's first body ushort and leaves the stream at the end of the record.
		int t = reader.readUShort();
		int c = reader.getPosition();
		int i = reader.readUShort();
		reader.seek(t + c);
		return i;
	}

	private void readSeriesScale(int index) throws IOException
	{
		int length = reader.readUShort();
		int mark = reader.getPosition();
		// The first value is a signed short negated, so 0xFFF6 gives 10; bits 0 to 2 of the third
		// value set state, italic and bold.
		int secondaryScale = -(short) reader.readUShort();
		int primaryScale = reader.readUShort();
		int showBar = reader.readUShort();
		reader.seek(mark + length);
		state = ((showBar & 0x01) == 1) ? 1 : 0;
		italic = ((showBar & 0x02) == 2);
		bold = ((showBar & 0x04) == 4);
		// Primary scale is kept within 0 to 500, secondary within -100 to 100; values outside are
		// dropped.
		if (primaryScale >= 0 && primaryScale <= 500)
		{
			ChartAttrUtil.setIntAttrRow(
					sheet,
					sheetId,
					196608,
					index,
					-133,
					primaryScale);
		}
		if (secondaryScale >= -100 && secondaryScale <= 100)
		{
			ChartAttrUtil.setIntAttrRow(
					sheet,
					sheetId,
					196608,
					index,
					-132,
					secondaryScale);
		}
	}

	/**
	 * The call order is required: init before any read, the readers in stream order, and reset
	 * last.
	 */
	public void load() throws IOException
	{
		init();
		readSheetContent();
		int scriesNum = readSheet();
		readSeriesData(scriesNum);
		finalizeSeries();
		reset();
	}

	/**
	 * 读取图表组, preferLineStyle 表示是否为第一个图表组, defaultColorIndex 为已读取的系列个数
	 */
	private void readChartGroup(boolean preferLineStyle, int defaultColorIndex) throws IOException
	{
		// Skips its own body and resets state, levelKind and levelCount for this group; the first
		// group uses row 58, later groups 59.
		reader.seekRelative(reader.readUShort());
		levelKind = 0;
		state = 0;
		levelCount = 0;
		int index = preferLineStyle ? 58 : 59;
		int seriesCount = 0;
		int lastSeriesIndex = 0;
		boolean hasDataFormat = false;
		boolean hasSeriesList = false;
		boolean hasMarkFormat = false;
		int sertype = -1;
		int value;
		do
		{
			value = reader.readUShort();
			if (value == 4102)
			{
				if (preferLineStyle)
				{
					readDataSource(false, -1);
					hasDataFormat = true;
				}
				else
				{
					handler.skipBlock(true);
				}
			}
			else if (value == 4103)
			{
				int ref = readChartRef(true, 0);
				if (sertype == 1 && ref != -1)
				{
					ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, -121, 1);
					ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, index, 77, ref);
				}
			}
			else if (value == 4132)
			{
				// A 4132 record followed by 4133 is read as the global text style; otherwise the
				// peeked type is given back.
				reader.seekRelative(reader.readUShort());
				if (reader.readUShort() == 4133)
				{
					readTextBox(0, preferLineStyle);
				}
				else
				{
					reader.seek(reader.getPosition() - 2);
				}
			}
			else if (value == 4133)
			{
				readTextBox(1, preferLineStyle);
			}
			else if (value == 4146)
			{
				readMarkerInfo(262144);
				hasMarkFormat = true;
			}
			else if (value == 4154)
			{
				readSettings();
			}
			else if (value == 4157)
			{
				readSeriesEntry(seriesCount, index);
				seriesCount++;
			}
			else if (value == 4158)
			{
				state = 7;
				levelKind = 1;
				readSeriesFlag(index);
			}
			else if (value == 4117)
			{
				readPlotArea();
			}
			else if (value == 4118)
			{
				reader.seekRelative(reader.readUShort());
				hasSeriesList = true;
			}
			else if (value == 4119)
			{
				readSeriesScale(index);
			}
			else if (value == 4120)
			{
				readTextStyle();
			}
			else if (value == 4121)
			{
				readSeriesKind(index);
			}
			else if (value == 4122)
			{
				readAxisFlags();
			}
			else if (value == 4123)
			{
				state = 4;
				levelKind = 1;
				reader.seekRelative(reader.readUShort());
			}
			else if (value == 4124)
			{
				int len = reader.readUShort();
				int pos = reader.getPosition();
				sertype = reader.readUShort();
				reader.seek(pos + len);
			}
			else if (value == 4125)
			{
				// The first group's 4125 blocks get slots 16 then 32, later groups 64 then 128;
				// every block after the first reuses the second slot.
				readSeries(
						preferLineStyle,
						preferLineStyle
								? lastSeriesIndex == 0 ? 16 : 32
								: lastSeriesIndex == 0 ? 64 : 128);
				lastSeriesIndex++;
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (value != 4148);
		applyChartFlags(hasDataFormat, index);
		// The first group stores its packed type as 16209 and default marker values when no 4146
		// record was read.
		if (preferLineStyle)
		{
			ChartAttrUtil.setOthersInt(
					sheet,
					sheetId,
					196608,
					16209,
					(state << 16) + levelKind);
			if (!hasMarkFormat)
			{
				ChartAttrUtil.setIntAttrRow(sheet, sheetId, 262144, 27, -155, 1);
				ChartAttrUtil.setIntAttrRow(sheet, sheetId, 262144, 19, -210, 1);
			}
		}
		else if (hasSeriesList && (defaultColorIndex == 4 || defaultColorIndex == 5))
		{
			index = (state << 16) + levelKind;
			int last = defaultColorIndex - 1;
			for (int i = 0; i < last; i++)
			{
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 655360, i, -180, 0);
				ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, i, 16243, index);
				ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, i, 16242, 1);
			}
			int attr = ChartAttrUtil.readIntSimple(sheet, sheetId, 196608, 16209);
			ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, last, 16243, attr);
			ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16209,
					defaultColorIndex == 4 ? 589826 : 589827);
		}
		else
		{
			// 后一半系列归入第二个图表组
			index = (state << 16) + levelKind;
			// Otherwise the upper half goes to the second group: 5 series give last = 3, so series
			// 4 and 3 move and 0 to 2 stay.
			int last = defaultColorIndex / 2 + (defaultColorIndex % 2 != 0 ? 1 : 0);
			for (int i = defaultColorIndex - 1; i >= last; i--)
			{
				ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetId, 655360, i, -180, 0);
				ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, i, 16243, index);
				ChartAttrUtil.setIntAttrNoLog(sheet, sheetId, 655360, i, 16242, 1);
			}
		}
		if (!isExternal)
		{
			applyMarkerType();
		}
	}

	private void applyMarkerType()
	{
		// Maps chartType and dataLabelCount to -134 on row 31. Example: type 1 with a label gives
		// 100; type 3 with at most one label gives 72; type 2 in state 3 with exactly one label
		// gives 72; anything else unmatched gives 64, which is not written.
		int index = 72;
		if (chartType == 1)
		{
			index = 68;
			if (dataLabelCount > 0)
			{
				index = 100;
			}
		}
		else if (chartType == 16)
		{
			index = 66;
			if (dataLabelCount > 0)
			{
				index = 98;
			}
		}
		else if (chartType == 3)
		{
			if (dataLabelCount > 1)
			{
				index = 104;
			}
		}
		else if (chartType == 22)
		{
			index = 74;
			if (dataLabelCount > 1)
			{
				index = 106;
			}
		}
		else if (chartType != 2 || state != 3 || dataLabelCount != 1)
		{
			index = 64;
		}
		if (index != 64)
		{
			ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, 31, -134, index);
		}
	}

	private void readSeriesEntry(int count, int seriesIndex) throws IOException
	{
		// Marks the group row with -120 = 1 and peeks the ushort after the record length as the
		// start value without moving the stream.
		ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, seriesIndex, -120, 1);
		int index = reader.getPosition();
		reader.seekRelative(2);
		int startPos = reader.readUShort();
		reader.seek(index);
		int[] references = readMarkerInfo(-1);
		ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, seriesIndex, -119, startPos);
		int type;
		// The first entry uses line attribute 78 and fill 63, later entries 81 and 64; with no
		// fill record a default dark or light colour is built.
		if (count == 0)
		{
			type = 78;
			index = 63;
		}
		else
		{
			type = 81;
			index = 64;
		}
		if (references[1] != -1)
		{
			ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, seriesIndex, type, references[1]);
		}
		if (references[2] != -1)
		{
			type = references[2];
		}
		else
		{
			type =
					ChartDataUtils.buildSharedAttrOf(
							sheet,
							2,
							count == 0 ? ColorUtil.DEFAULT_DARK.getRGB()
									: ColorUtil.DEFAULT_LIGHT.getRGB());
		}
		ChartAttrUtil.setIntAttrRow(sheet, sheetId, 196608, seriesIndex, index, type);
	}

	private void readSheetContent() throws IOException
	{
		int valueType;
		int byteSize;
		do
		{
			// Loops until record 4097, which is consumed but not skipped.
			valueType = reader.readUShort();
			if (valueType == 23)
			{
				readSheetName();
			}
			else if (valueType == 93)
			{
				byteSize = reader.readUShort();
				if (offsetMark == -1)
				{
					// Subtracting 4 moves back over the type and length just read.
					offsetMark = reader.getPosition() - 4;
				}
				reader.seekRelative(byteSize);
			}
			else if (valueType == 146)
			{
				// 调色板
				byteSize = reader.readUShort();
				int mark = reader.getPosition();
				if (fileVersion == 1)
				{
					try
					{
						int count = reader.readUShort();
						// Each palette entry is 4 bytes (RGB plus one padding byte) and is written
						// from index 8; the guard stops a count that would overrun the body.
						if (count * 4 <= byteSize - 2)
						{
							for (int i = 0; i < count; i++)
							{
								this.palette[i + 8] =
										ColorUtil.fromRgb(
												reader.readUByte(),
												reader.readUByte(),
												reader.readUByte());
								reader.seekRelative(1);
							}
							// Entries past the ones read are restored from the default palette up
							// to index 63; 10 entries fill 8 to 17 and copy 18 to 63.
							if (count < 56)
							{
								System.arraycopy(
										BitFlags.defaultPalette,
										count + 8,
										this.palette,
										count + 8,
										56 - count);
							}
						}
					}
					catch (Exception e)
					{
						// 调色板数据有误时保留已读取的颜色
					}
				}
				// The record is skipped by its length even if reading the palette failed.
				reader.seek(byteSize + mark);
			}
			else if (valueType == 561)
			{
				readFont();
			}
			else
			{
				byteSize = reader.readUShort();
				reader.seekRelative(byteSize);
			}
		}
		while (valueType != 4097);
	}

	/**
	 * 读取图表, 返回系列个数
	 */
	private int readSheet() throws IOException
	{
		// The chart must start with 4098; otherwise the stream steps back and the chart has no
		// series.
		if (reader.readUShort() != 4098)
		{
			reader.seek(reader.getPosition() - 2);
			return 0;
		}
		int count = reader.readUShort();
		int start = reader.getPosition();
		long areaWidth = -1L;
		long areaHeight;
		if (fileVersion == 1)
		{
			// Version 1 headers hold the area width and height as unsigned ints at offset 8.
			reader.seekRelative(8);
			areaWidth = reader.readUnsignedInt();
			areaHeight = reader.readUnsignedInt();
		}
		else
		{
			areaHeight = -1L;
		}
		reader.seek(start + count);
		int seriesNum = 0;
		boolean preferLineStyle = true;
		int valueType;
		do
		{
			valueType = reader.readUShort();
			// A type of 0 ends the chart; its body is left for readSeriesData.
			if (valueType == 0)
			{
				break;
			}
			if (valueType == 160)
			{
				if (fileVersion == 1)
				{
					count = reader.readUShort();
					start = reader.getPosition();
					// The scale is the ratio of two ushorts; an area of 131070 with ratio 1/2
					// gives 131070 * 0.5 / 65535 = 1. Non-positive sizes are not stored.
					float unit = (float) reader.readUShort() / reader.readUShort();
					int width = (int) (areaWidth * unit / 65535.0F);
					int height = (int) (areaHeight * unit / 65535.0F);
					if (width > 0 && height > 0)
					{
						ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16197, width);
						ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16198, height);
					}
					reader.seek(start + count);
				}
				else
				{
					reader.seekRelative(reader.readUShort());
				}
			}
			else if (valueType == 4099)
			{
				// Only series blocks returning 0 count toward the series total.
				if (readSeriesRef(seriesNum) == 0)
				{
					seriesNum++;
				}
			}
			else if (valueType == 4116)
			{
				// Only the first group is read as the preferred one.
				readChartGroup(preferLineStyle, seriesNum);
				preferLineStyle = false;
			}
			else if (valueType == 4133)
			{
				readTextBox(1, true);
			}
			else if (valueType == 4146)
			{
				if (fileVersion == 1)
				{
					readMarkerInfo(196608);
				}
				else
				{
					handler.skipBlock(true);
				}
			}
			else if (valueType == 4161)
			{
				readChart();
			}
			else if (valueType == 4164)
			{
				readStyleFlags();
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (valueType != 0);
		return seriesNum;
	}

	private void readSeriesData(int seriesSize) throws IOException
	{
		// dataCount bounds the row positions the string and number records may use.
		int count = readCount();
		dataCount = count;
		Vector[] datas = new Vector[seriesSize];
		int valueType;
		do
		{
			valueType = reader.readUShort();
			if (valueType == 515)
			{
				readDoubleSeries(datas, seriesSize);
			}
			else if (valueType == 516)
			{
				readStringSeries(datas, seriesSize);
			}
			else
			{
				reader.seekRelative(reader.readUShort());
			}
		}
		while (valueType != 10);
		SeriesSource[] sourceSet;
		// External series come from seriesList with null slots removed, keeping slot order.
		if (isExternal)
		{
			sourceSet = new SeriesSource[seriesSize];
			int itemNo = seriesList.size();
			int next = 0;
			for (int i = 0; i < itemNo; i++)
			{
				SeriesSource series = seriesList.elementAt(i);
				if (series != null)
				{
					sourceSet[next] = series;
					next++;
				}
			}
		}
		else
		{
			sourceSet = new SeriesSource[seriesSize];
			// Normal mode builds one source per counted series, named from names in the same
			// order.
			for (int i = 0; i < seriesSize; i++)
			{
				sourceSet[i] = new SeriesSource(i);
				String name = names.elementAt(i);
				if (name != null && name.length() > 0)
				{
					SeriesRangeBuilder.setCellString(sheet, sourceSet[i], name);
				}
				SeriesRangeBuilder.setSeriesFlags(sourceSet[i], 0);
			}
		}
		int length = sourceSet.length;
		Vector list;
		for (int i = 0; i < length; i++)
		{
			list = datas[i];
			if (list == null || list.size() == 0)
			{
				continue;
			}
			int size = datas[i].size();
			// The first half of the rows holds category strings and the second half values;
			// dataCount 10 gives strings at 0 to 4 and values at 5 to 9.
			int pos = count / 2;
			if (datas[i].elementAt(0) != null)
			{
				String[] t = new String[pos];
				int len = datas[i].size();
				for (int j = 0; j < pos && j < len; j++)
				{
					Object data = datas[i].elementAt(j);
					if (data != null)
						t[j] = data.toString();
				}
				// 去掉末尾的空值
				int j = pos - 1;
				while (t[j] == null)
				{
					j--;
				}
				if (j < pos - 1)
				{
					j++;
					String[] temp = new String[j];
					System.arraycopy(t, 0, temp, 0, j);
					t = temp;
				}
				if (t.length > 0)
				{
					SeriesRangeBuilder.setCellStrings(sheet, sourceSet[i], t);
				}
			}

			// Values are taken only when the first value row holds a Double; missing rows become
			// NaN and the count is the smaller of the half size and the rows present.
			Object v = (size > pos) ? datas[i].elementAt(pos) : null;
			if (v != null && v instanceof Double)
			{
				double[] d = new double[Math.min(pos, datas[i].size() - pos)];
				for (int j = 0; j < d.length; j++)
				{
					Object data = datas[i].elementAt(j + pos);
					if (data != null)
					{
						d[j] = (Double) data;
					}
					else
					{
						d[j] = Double.NaN;
					}
				}
				SeriesRangeBuilder.setSeriesValues(sheet, sourceSet[i], 32760, d);
			}
		}
		// The source array is stored as a row object and its returned ID is kept as 16208.
		ChartAttrUtil.setOthersInt(
				sheet,
				sheetId,
				196608,
				16208,
				sheet.setSingleRowObject(sourceSet));
	}

	public void loadAsExternal() throws IOException
	{
		// isExternal must be set before init so the external collections are allocated; it stays
		// set afterwards.
		isExternal = true;
		init();
		readSheetContent();
		int scriesNum = readSheet();
		readSeriesData(scriesNum);
		finalizeSeries();
		reset();
	}

	/**
	 * Read by buildFontAttr in external mode; set it before loadAsExternal.
	 */
	public void setCellAttrs(Vector<DCellAttr> cellAttrs)
	{
		this.cellAttrList = cellAttrs;
	}

	/**
	 * Palette entries are read and written at indexes up to 63, so a supplied array needs at least
	 * 64 entries.
	 */
	public void setPalette(Color[] palette)
	{
		this.palette = palette;
	}

	private void finalizeSeries() throws IOException
	{
		// Writes -194 as 0, normalizes the series layout and stores styleFlags before default
		// colours are filled in.
		ChartAttrUtil.setIntAttrSimple(sheet, sheetId, 196608, -194, 0);
		ChartDataUtils.normalizeSeriesLayout(sheet, sheetId);
		ChartAttrUtil.setIntAttrSimple(sheet, sheetId, 196608, -197, styleFlags);
		int[] datas = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetId);
		int length = datas == null ? 0 : datas.length;
		int attr, colorID, attrOffset, attrValue;
		boolean isDefaultColor;
		if (isExternal)
		{
			// Series in group state 2 without a line attribute get -155 = 1 when flags bit 0 was
			// raised.
			if (BitFlags.isBitSet(flags, 0))
			{
				for (int i = 0; i < length; i++)
				{
					int value =
							ChartAttrUtil.readIntOthers(
									sheet,
									sheetId,
									655360,
									datas[i],
									16243);
					if ((value >> 16 == 2)
							&& ((ChartAttrUtil.readIntAttrStored(
									sheet,
									sheetId,
									655360,
									datas[i],
									72)) == -1))
					{
						ChartAttrUtil.setIntAttrStored(
								sheet,
								sheetId,
								655360,
								datas[i],
								72,
								-155,
								1);
					}
				}
			}
			// Version 0 external charts reset the stored width and height to -1.
			if (fileVersion == 0)
			{
				ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16197, -1);
				ChartAttrUtil.setOthersInt(sheet, sheetId, 196608, 16198, -1);
			}
		}
		else if (length > 0)
		{
			// The packed group type splits into state in the high 16 bits and levelKind in the low
			// bits.
			int typeID = ChartAttrUtil.readIntSimple(sheet, sheetId, 196608, 16209);
			int typeValue = typeID >> 16;
			int varGroup = typeID & 0xFFFF;
			if (typeValue != 2 && typeValue != 4 && typeValue != 7)
			{
				if (typeValue != 3 && typeValue != 6)
				{
					for (int i = 0; i < length; i++)
					{
						attr = ChartAttrUtil.readIntAttrNoStore(
								sheet,
								sheetId,
								655360,
								datas[i],
								66,
								false);
						isDefaultColor = (attr == Integer.MAX_VALUE || attr == -1);
						// A series with no fill, or with a fill whose -210 is 0, gets a palette
						// colour.
						if (isDefaultColor
								|| ChartAttrUtil.readIntAttrChecked(sheet, 268435479, attr, -210) == 0)
						{
							// 颜色索引超出调色板范围时回绕
							for (attrOffset = datas[i] + 10; attrOffset > 63; attrOffset -= 54)
							{
							}
							colorID = ChartDataUtils.buildSharedAttrOf(
									sheet,
									2,
									palette[attrOffset].getRGB());
							ChartAttrUtil.setIntAttrWithDefaults(
									sheet,
									sheetId,
									655360,
									datas[i],
									66,
									colorID);
						}
					}
				}
				else
				{
					attr = ChartAttrUtil.readIntAttrNoStore(
							sheet,
							sheetId,
							655360,
							0,
							66,
							false);
					isDefaultColor = (attr == Integer.MAX_VALUE || attr == -1);
					// States 3 and 6 colour each point of series 0 instead, one palette entry per
					// value.
					if (isDefaultColor
							|| ChartAttrUtil.readIntAttrChecked(sheet, 268435479, attr, -210) == 0)
					{
						// 每个数据点使用不同颜色
						SeriesSource source = ChartDataUtils.getSeriesSourceAt(sheet, sheetId, 0);
						double[] values = SeriesRangeBuilder.getSeriesValues(sheet, source, 32760);
						int count = values == null ? 0 : values.length;
						for (int i = 0; i < count; i++)
						{
							attr = ChartAttrUtil.readIntAttrNoStore(
									sheet,
									sheetId,
									327680,
									i,
									68,
									false);
							isDefaultColor = (attr == Integer.MAX_VALUE || attr == -1);
							if (isDefaultColor
									|| ChartAttrUtil.readIntAttrChecked(sheet, 268435479, attr, -210) == 0)
							{
								for (attrOffset = i + 10; attrOffset > 63; attrOffset -= 54)
								{
								}
								colorID = ChartDataUtils.buildSharedAttrOf(
										sheet,
										2,
										palette[attrOffset].getRGB());
								ChartAttrUtil.setIntAttrWithDefaults(
										sheet,
										sheetId,
										327680,
										i,
										68,
										colorID);
							}
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < length; i++)
				{
					// Lines get a default light colour except in state 4 or with levelKind 0.
					if (typeValue != 4 && varGroup != 0)
					{
						attr = ChartAttrUtil.readIntAttrNoStore(
								sheet,
								sheetId,
								655360,
								datas[i],
								72,
								false);
						isDefaultColor = (attr == Integer.MAX_VALUE || attr == -1);
						if (isDefaultColor
								|| ChartAttrUtil.readIntAttrChecked(sheet, 268435487, attr, -155) == 0)
						{
							attrValue = ChartDataUtils.buildAxisAttr(
									sheet,
									2,
									1,
									2,
									ColorUtil.DEFAULT_LIGHT.getRGB());
							ChartAttrUtil.setIntAttrWithDefaults(
									sheet,
									sheetId,
									655360,
									datas[i],
									72,
									attrValue);
						}
					}
					// Gradient fills are added for state 2 above levelKind 2, state 4 below 2 and
					// state 7 with levelKind 1, using a light colour and the wrapped palette
					// colour.
					if ((typeValue == 2 && varGroup > 2)
							|| (typeValue == 4 && varGroup < 2)
							|| (typeValue == 7 && varGroup == 1))
					{
						attr = ChartAttrUtil.readIntAttrStored(
								sheet,
								sheetId,
								655360,
								datas[i],
								30);
						if (attr == Integer.MAX_VALUE
								|| attr == -1
								|| ChartAttrUtil.readIntAttrChecked(sheet, 268435490, attr, -162) == 0)
						{
							for (attrOffset = datas[i] + 10; attrOffset > 63; attrOffset -= 54)
							{
							}
							attrValue =
									ChartDataUtils.buildSharedAttrIndex(
											sheet,
											2,
											1,
											5,
											ColorUtil.DEFAULT_LIGHT.getRGB(),
											palette[attrOffset].getRGB(),
											-1,
											-1);
							ChartAttrUtil.setIntAttrWithDefaults(
									sheet,
									sheetId,
									655360,
									datas[i],
									30,
									attrValue);
						}
					}
				}
			}
		}
	}

	private void readDoubleSeries(Vector[] datas, int length) throws IOException
	{
		// Body: row position, series number, 2 skipped bytes and a double; the value is boxed as
		// Double, which readSeriesData tests for with instanceof. Out-of-range records are skipped
		// whole.
		int len = reader.readUShort();
		int mark = reader.getPosition();
		int pos = reader.readUShort();
		int no = reader.readUShort();
		if (no >= 0 && no < length && pos >= 0 && pos < dataCount)
		{
			reader.seekRelative(2);
			double value = reader.readDouble();
			if (datas[no] == null)
			{
				datas[no] = new Vector();
			}
			while (pos >= datas[no].size())
			{
				datas[no].addElement(null);
			}
			datas[no].set(pos, value);
		}
		reader.seek(mark + len);
	}
}
