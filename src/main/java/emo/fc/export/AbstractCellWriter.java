package emo.fc.export;

import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontInfo;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.solid.PinYinInfo;
import text.chars.CharCodes;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * Writes a document model out as an export XML tree.
 */
public abstract class AbstractCellWriter
{

	protected Vector<Boolean> lineFlags;
	private boolean hasBookmarkRanges;
	protected Element bodyElement;
	private Vector<Long> bookmarkStarts;
	private CellAttrSource sheetRef;
	private Vector<Long> bookmarkEnds;
	private Vector<String> bookmarkNames;
	protected SharedAttrLib docContext;
	private Vector<String> bkIds;
	protected boolean fieldsEnabled;
	private int bkCounter;
	protected IntObjectMap docInfo;
	protected boolean hasFieldBookmarks;
	private boolean hasCommentRanges;
	private Vector<Long> altStarts;
	private int bnCounter;
	private Vector<Long> altEnds;
	protected int[] autoArray;
	private Vector<String> bkNameList;
	private Vector<String> attrNames;
	private Vector<String> attrValues;
	protected Element cellElement; // 单元格节点
	private boolean hasAttributeRuns;
	protected Element equationElement;
	private Vector<Long> linkStarts;
	private int attrCounter;
	private Vector<Long> fieldStarts;
	private int bracketIdCounter;
	private Vector<String> linkTexts;
	private IntList linkModes;
	protected String baseAddress;
	private boolean isLink;
	private int elementCount;
	private boolean isEq;
	protected String currentStyle;
	private Vector<Long> commentStarts;
	private IntList bookObj;
	private Vector<Long> commentEnds;
	private Vector<String> commentNames;
	protected boolean enabled;
	private Vector<String> commentIds;
	private boolean isFirstRun;
	private int attrIndex;
	private boolean hasPreviousRun;
	protected Document2 docContext2;
	private boolean isFirstCell;
	protected STAttrStyleManager styleManager;
	private int revisionCounter;
	protected DoorsSheet docTable;
	protected int elementDepth;
	private IntList bnIndexSet;
	protected DoorsSheet tableModel;
	protected int keepColumns;
	private Element eqInsideFieldTag;
	private boolean lastCharFlag;
	private String fileLinkPath;
	private int lastCellIndex;
	private int[] indexArray;
	protected boolean hideFields;
	private char[] charBuffer;
	protected AttributeSet2 baseFormat;
	private int charOffset;
	private AttributeSet2 baseAttrs;
	private boolean inObject;
	protected boolean emitEmpty;
	protected int outputMode;
	protected Vector<Long> itemOffsets;
	protected Document document;
	protected IntList itemObjects;
	protected Element rootElement; // 根节点
	protected IntList mergedCells;
	protected Vector<Boolean> boolFlags;
	protected int lineNumbers;
	protected int fieldDepth;
	protected CommentField currentItem;
	protected Vector<CommentField> itemList;
	protected Vector<Long> bookmarkOffsets;
	protected IntList lineTail;
	protected IntList lineSeq;
	protected Stack<FormatUtil> stateStack = new Stack<FormatUtil>();
	private int[] attrBuffer = new int[3];
	private Vector<String> fontNames = new Vector<String>();
	private Vector<FontInfo> fontList = new Vector<FontInfo>();
	protected ESimpleAttributeSet defaultRunAttrs;
	protected AttributeSet2 baseStyle;
	private int linkIndex;
	private long lastOffset;
	protected EXMLWriter xmlWriter;
	private IntList cellFormats;
	private int currentPos;
	public ArrayList<ShapeObject> objectList;
	private Vector<int[]> rangeList; // 修订的范围
	private IntList cellIndexMap;
	protected int fontIndex;
	protected DoorsWorkbook docSource;
	protected String language;
	protected Element dataRoot; // 数据节点
	protected Element bookmarkContainer;
	protected Element hyperlinkParent;
	protected Element colorElement;
	protected Element colorParent;
	protected Element currentElement;
	protected Element rootElement2;
	protected ShapeXmlWriter cellShapeWriter;
	public boolean forceRebuild;
	protected Element fontParent;  // 字体集节点
	protected Element autoNumberSet;
	protected Element extensionElement;


	public AbstractCellWriter(int productType, DoorsWorkbook wb)
	{
		short[] emptyAttrs;
		defaultRunAttrs = new ESimpleAttributeSet(emptyAttrs = CharCodes.emptyShorts);
		baseStyle = new ESimpleAttributeSet(emptyAttrs);
		linkIndex = 0;
		lastOffset = -1L;

		// If the output format cannot be set, the exception is swallowed and the writer keeps its
		// defaults.
		try
		{
			xmlWriter = new EXMLWriter();
			OutputFormat format = xmlWriter.getOutputFormat();
			format.setNewlines(false); //是否在每个元素后加换行
			format.setEncoding("UTF-8");
			format.setTrimText(false); // 不允许去掉连续的回车
		}
		catch (Exception ex)
		{
		}

		this.cellFormats = new IntList();
		this.currentPos = -1;
		this.objectList = new ArrayList<ShapeObject>();
		this.rangeList = new Vector<int[]>();
		this.cellIndexMap = new IntList();
		this.fontIndex = 1;

		this.docSource = wb;

		setProductType(productType);
		this.language = "cn";

		// The document and rootElement must exist before the metadata and the child sets below are
		// attached to them.
		createDocument();

		// The cache is static and shared, so it is built only by the first writer.
		if (BitFlags.cache == null)
		{
			BitFlags.initCache();
		}

		dataRoot = writeMetadata(rootElement);

		bookmarkContainer = XmlBuilder.addChild(rootElement, "书签集", "u0027");
		this.hyperlinkParent = XmlBuilder.addChild(rootElement, "链接集", "u0031");
		this.colorElement = XmlBuilder.addChild(rootElement, "式样集", "u0039");
		colorParent = XmlBuilder.addChild(rootElement, "对象集", "u0033");

		// The user-data nodes exist only for product type 1. Otherwise rootElement2 stays null
		// when it is passed to the shape writer.
		if(productType == 1)
		{
			currentElement = XmlBuilder.addChild(rootElement, "用户数据集", "u0068");
			rootElement2 = XmlBuilder.addChildWithAttributes(currentElement, "用户数据", "u0069", "schema \u6587\u4ef6\u540d");
		}

		this.cellShapeWriter = new ShapeXmlWriter(this, colorParent, rootElement2);
		forceRebuild = false;

		// These sets are children of colorElement, so they must be created after it.
		this.fontParent = XmlBuilder.addChild(this.colorElement, "字体集", "u0040");
		autoNumberSet = XmlBuilder.addChild(this.colorElement, "自动编号集", "u0042");
		// Created with a null parent, so this element is not attached to rootElement here.
		extensionElement = XmlBuilder.addChild(null, "扩展区", "u0050");

	}


	/**
	 * Tests run in a fixed order and mix exact and prefix matches, so the first match wins.
	 * Reordering can change results where one prefix covers another name. Returns null when
	 * nothing matches.
	 */
	private String mapStyleName(String name)
	{
		String str = ExportConstants.sourceStyleNames[0];
		if (name.equals(str))
		{
			return ExportConstants.targetStyleNames[0];
		}

		String str2 = ExportConstants.sourceStyleNames[1];
		if (name.equals(str2))
		{
			return ExportConstants.targetStyleNames[1];
		}

		String str3 = ExportConstants.sourceStyleNames[2];
		if (name.equals(str3))
		{
			return ExportConstants.targetStyleNames[2];
		}

		String str4 = ExportConstants.sourceStyleNames[3];
		if (name.equals(str4))
		{
			return ExportConstants.targetStyleNames[3];
		}

		String str5 = ExportConstants.sourceStyleNames[4];
		if (name.startsWith(str5))
		{
			str5 = ExportConstants.targetStyleNames[4];
			return str5;
		}

		String str6 = ExportConstants.sourceStyleNames[5];
		if (name.equals(str6))
		{
			return ExportConstants.targetStyleNames[5];
		}

		String str7 = ExportConstants.sourceStyleNames[6];
		if (name.equals(str7))
		{
			return ExportConstants.targetStyleNames[6];
		}

		String str8 = ExportConstants.sourceStyleNames[7];
		if (name.equals(str8))
		{
			return ExportConstants.targetStyleNames[7];
		}

		String str9 = ExportConstants.sourceStyleNames[8];
		if (name.equals(str9))
		{
			return ExportConstants.targetStyleNames[8];
		}

		String str10 = ExportConstants.sourceStyleNames[9];
		if (name.startsWith(str10))
		{
			return ExportConstants.targetStyleNames[9];
		}

		String str11 = ExportConstants.sourceStyleNames[10];
		if (name.startsWith(str11))
		{
			// Appends the name from its eighth character on. A nine-character name adds its last
			// two characters.
			return ExportConstants.targetStyleNames[10] + name.substring(7);
		}

		String str12 = ExportConstants.sourceStyleNames[11];
		if (name.equals(str12))
		{
			return ExportConstants.targetStyleNames[11];
		}

		String str13 = ExportConstants.sourceStyleNames[12];
		if (name.startsWith(str13))
		{
			return ExportConstants.targetStyleNames[12];
		}

		String str14 = ExportConstants.sourceStyleNames[13];
		if (name.startsWith(str14))
		{
			return ExportConstants.targetStyleNames[13];
		}

		String str15 = ExportConstants.sourceStyleNames[14];
		if (name.startsWith(str15))
		{
			return ExportConstants.targetStyleNames[14];
		}

		String str16 = ExportConstants.sourceStyleNames[15];
		if (name.startsWith(str16))
		{
			return ExportConstants.targetStyleNames[15];
		}

		String str17 = ExportConstants.sourceStyleNames[16];
		if (name.startsWith(str17))
		{
			return ExportConstants.targetStyleNames[16];
		}

		String str18 = ExportConstants.sourceStyleNames[17];
		if (name.startsWith(str18))
		{
			return ExportConstants.targetStyleNames[17];
		}

		String str19 = ExportConstants.sourceStyleNames[18];
		if (name.startsWith(str19))
		{
			return ExportConstants.targetStyleNames[18];
		}

		String str20 = ExportConstants.sourceStyleNames[19];
		if (name.startsWith(str20))
		{
			return ExportConstants.targetStyleNames[19];
		}

		String str21 = ExportConstants.sourceStyleNames[20];
		if (name.startsWith(str21))
		{
			return ExportConstants.targetStyleNames[20];
		}

		String str22 = ExportConstants.sourceStyleNames[21];
		if (name.startsWith(str22))
		{
			return ExportConstants.targetStyleNames[21];
		}

		String str23 = ExportConstants.sourceStyleNames[22];
		if (name.startsWith(str23))
		{
			return ExportConstants.targetStyleNames[22];
		}

		String str24 = ExportConstants.sourceStyleNames[23];
		if (name.startsWith(str24))
		{
			return ExportConstants.targetStyleNames[23];
		}

		String str25 = ExportConstants.sourceStyleNames[24];
		if (name.startsWith(str25))
		{
			return ExportConstants.targetStyleNames[24];
		}

		String str26 = ExportConstants.sourceStyleNames[25];
		if (name.startsWith(str26))
		{
			return ExportConstants.targetStyleNames[25];
		}

		String str27 = ExportConstants.sourceStyleNames[26];
		if (name.startsWith(str27))
		{
			return ExportConstants.targetStyleNames[26];
		}

		String str28 = ExportConstants.sourceStyleNames[27];
		if (name.startsWith(str28))
		{
			return ExportConstants.targetStyleNames[27];
		}

		String str29 = ExportConstants.sourceStyleNames[28];
		if (name.equals(str29))
		{
			return ExportConstants.targetStyleNames[28];
		}

		String str30 = ExportConstants.sourceStyleNames[29];
		if (name.equals(str30))
		{
			return ExportConstants.targetStyleNames[29];
		}

		String str31 = ExportConstants.sourceStyleNames[30];
		if (name.equals(str31))
		{
			return ExportConstants.targetStyleNames[30];
		}

		String str32 = ExportConstants.sourceStyleNames[31];
		if (name.startsWith(str32))
		{
			return ExportConstants.targetStyleNames[31] + name.substring(7);
		}

		String str33 = ExportConstants.sourceStyleNames[32];
		if (name.startsWith(str33))
		{
			return ExportConstants.targetStyleNames[32];
		}

		String str34 = ExportConstants.sourceStyleNames[33];
		if (name.startsWith(str34))
		{
			return ExportConstants.targetStyleNames[33];
		}

		String str35 = ExportConstants.sourceStyleNames[34];
		if (name.startsWith(str35))
		{
			return ExportConstants.targetStyleNames[34];
		}

		String str36 = ExportConstants.sourceStyleNames[35];
		if (name.startsWith(str36))
		{
			return ExportConstants.targetStyleNames[35];
		}

		String str37 = ExportConstants.sourceStyleNames[36];
		if (name.startsWith(str37))
		{
			return ExportConstants.targetStyleNames[36];
		}

		String str38 = ExportConstants.sourceStyleNames[37];
		if (name.equals(str38))
		{
			return ExportConstants.targetStyleNames[37];
		}

		String str39 = ExportConstants.sourceStyleNames[38];
		if (name.startsWith(str39))
		{
			return ExportConstants.targetStyleNames[38] + name.substring(7);
		}

		return null;
	}


	/**
	 * Fills paths[0..2] only when a click, move or hyperlink action exists; otherwise paths is
	 * left untouched. paths needs at least three slots.
	 */
	private boolean readLinkInfo(AttributeSet2 styles, int[] paths)
	{
		boolean val = styleManager.getClickActionInfo(styles) != null
				|| styleManager.getMoveActionInfo(styles) != null || styleManager.getHyperLink(styles) != null;

		if (val)
		{
			paths[0] = styleManager.getAttribute(styles.getOtherAttr(), 32727);
			paths[1] = styleManager.getAttribute(styles.getOtherAttr(), 32726);
			paths[2] = styleManager.getAttribute(styles.getOtherAttr(), 32728);
		}

		return val;
	}


	/**
	 * With fl 0 this emits a LINK field code and consumes the entry at index from both linkTexts
	 * and linkModes, which must stay the same length. With fl 1 it closes the field. Any other fl
	 * does nothing.
	 */
	private void writeLinkOrEnd(Element cellChild, AttributeSet2 style, int index, int fl)
	{
		int i;
		int counter;
		Element child;
		if (fl == 0)
		{
			writeFieldLock(cellChild, "Link", false);
			child = getParagraphId(cellChild);
			String linkStr = this.linkTexts.elementAt(index);
			int value = linkModes.get(index);
			linkTexts.removeElementAt(index);
			linkModes.removeAt(index);
			StringBuffer bf = new StringBuffer("LINK Word.Document.8 \"");
			StringBuffer bf2 = new StringBuffer();
			int len = this.baseAddress.length();
			// Backslashes in baseAddress are doubled for the field code, so C:\a becomes C:\\a.
			// baseAddress must not be null here.
			for (i = 0; i < len; i++)
			{
				char c = this.baseAddress.charAt(i);
				if (c == '\\')
				{
					bf2.append('\\');
				}
				bf2.append(c);
			}
			// Mode 1 appends the \a \r switches; every other mode appends \a \t.
			bf.append(bf2).append("\" ").append(linkStr).append(value == 1 ? " \\a \\r" : " \\a \\t");
			Element cell = XmlBuilder.addChild(child, "句", "t0085");
			counter = elementCount + 1;
			this.elementCount = counter;
			writeSentenceProperties(cell, style);
			writeTextString(cell, bf.toString());
		}
		else if (fl == 1)
		{
			writeDomainEnd(cellChild);
			// fieldStarts has already lost this entry, so an empty list means the last open field
			// has just been closed.
			if (fieldStarts.size() == 0)
			{
				this.hasAttributeRuns = false;
			}
		}
	}


	/**
	 * Writes three sentence runs: the field code prefix, the ruby text, and the closing ")," +
	 * value + ")". Any exception is logged, not rethrown, and elements added before it stay in the
	 * tree.
	 */
	private void writeEquation(Element cellChild, AttributeSet2 style, String value)
	{
		try
		{
			SharedAttrLib fa = ElementUtil.getSharedAttrLib(this.docContext2);
			PinYinInfo pinYinInfo = styleManager.getPinYin(style);


			String str = pinYinInfo.getText();
			int i = pinYinInfo.getAlignment();
			float f = pinYinInfo.getRaise();
			Color c1 = pinYinInfo.getColor(fa);
			// Without a ruby color, the run's own font color is used. It is resolved against
			// baseAttrs when those are set.
			if (c1 == null)
			{
				if (this.baseAttrs != null)
				{
					c1 = styleManager.getFontColor(style, this.baseAttrs);
				}
				else
				{
					c1 = styleManager.getFontColor(style);
				}
			}
			String fontName = pinYinInfo.getFontName(fa);
			float f1 = pinYinInfo.getFontSize(fa);
			StringBuffer bf = new StringBuffer("EQ \\* jc");
			// Alignment 0 gives jc0; any other alignment is shifted by two, so 1 gives jc3.
			bf.append((i == 0) ? 0 : i + 2);
			bf.append(" \\* \"Font:").append(fontName).append("\" \\* hps");
			// The font size is doubled and truncated: 10.5 gives hps21.
			bf.append((int) (f1 * 2.0F)).append(" \\o\\ad(\\s\\up ");
			bf.append((int) (styleManager.getFontSize(style, this.baseAttrs) + f - 1.0F)).append("(");
			writeFieldLock(cellChild, "Eq", false);
			Element c = getParagraphId(cellChild);
			Element c2 = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			int[] array = this.styleManager.getRevision(style);
			// writeRevisions returning false, or no revision data at all, falls back to plain
			// sentence properties. The same rule applies to all three runs.
			if ((array == null || !writeRevisions(c2, array, style)))
			{
				writeSentenceProperties(c2, style);
			}
			writeTextString(c2, bf.toString());
			Element child = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			ESimpleAttributeSet styles = new ESimpleAttributeSet(style, this.docContext2);
			// Only the ruby run gets the ruby color; the prefix and closing runs are written with
			// the unmodified style.
			styleManager.setFontColor(styles, c1);
			if (this.outputMode == 2)
			{
				styleManager.setFontColorScheme(styles, -1);
			}
			if ((array == null || !writeRevisions(child, array, styles)))
			{
				writeSentenceProperties(child, styles);
			}
			writeTextString(child, str);
			String str1 = ")," + value + ")";
			Element child2 = XmlBuilder.addChild(c, "句", "t0085");
			this.elementCount++;
			if ((array == null || !writeRevisions(child2, array, style)))
			{
				writeSentenceProperties(child2, style);
			}
			writeTextString(child2, str1);
			writeDomainEnd(cellChild);
		}
		catch (Exception ex)
		{
			FcShapeLayout.logException(ex);
		}
	}

	private boolean sameTriple(int[] arr1, int arr2[])
	{
		// Both arrays must be non-null and hold exactly three ints, otherwise an
		// IllegalArgumentException is thrown.
		if (arr1 == null || arr2 == null || arr1.length != 3 || arr2.length != 3)
		{
			throw new IllegalArgumentException("参数错误");
		}
		int len = arr1.length;
		for (int i = 0; i < len; i++)
		{
			if (arr1[i] != arr2[i])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares the four ints of array1 with entry index of the packed array2. Entry index starts
	 * at index * 4, so index 2 compares array2[8..11]. array1 needs at least four ints.
	 */
	private boolean matchesRevision(int[] array1, int[] array2, int index)
	{
		return array1[0] == array2[index * 4] && array1[1] == array2[index * 4 + 1]
				&& array1[2] == array2[index * 4 + 2] && array1[3] == array2[index * 4 + 3];
	}

	// Closes revision marks that no longer apply and opens those that start here.
	private void updateRevisionMarks(Element child, int[] array)
	{
		IntList il2 = new IntList();
		int count = styleManager.getRevisionCount(array);
		int attrIndex = this.attrIndex;
		if (attrIndex != 0)
		{
			for (int i = attrIndex - 1; i >= 0; i--)
			{
				boolean ok = false;
				int[] ranges = rangeList.get(i);
				for (int j = count - 1; j >= 0; j--)
				{
					if (matchesRevision(ranges, array, j))
					{
						ok = true;
						// Records which incoming revision is already open, so the second loop does
						// not open it again.
						il2.add(j);
						break;
					}
				}

				if (!ok)
				{
					// Revision entries are packed four ints apiece. rangeList, cellIndexMap and
					// attrIndex must move together, one slot per open mark. The loop runs
					// backwards so that removeElementAt(i) does not shift entries it has not yet
					// visited.
					int realIndex = this.cellIndexMap.take(i);
					endRevision(child, realIndex);

					rangeList.removeElementAt(i);
					this.attrIndex--;
				}
			}
		}


		for (int i = count - 1; i >= 0; i--)
		{
			if (!il2.contains(i))
			{
				int papersize = styleManager.getRevisionType(array, i);
				byte type = (byte) papersize;
				int arrIndex = i * 4;
				// The author written out is the stored value plus one. For example, a stored 0 is
				// written as 1.
				int author = array[arrIndex] + 1;
				String time = BookmarkSupport.formatRevisionTime(styleManager.getRevisionTime(array, i));
				papersize = type;
				// Only revision types 1 and 2 open a mark. Any other type is neither opened nor
				// tracked.
				if (papersize == 2 || papersize == 1)
				{
					startRevision(child, author, time, type);
					this.cellIndexMap.add(this.revisionCounter);
					rangeList.add(new int[]{array[arrIndex], array[arrIndex + 1], array[arrIndex + 2],
							array[arrIndex + 3]});

					this.attrIndex++;
				}
			}
		}
	}


	/**
	 * Inside a field (fieldDepth > 0), only the innermost item, itemList[fieldDepth - 1], decides
	 * what happens to the text. Text under a mark type other than 19 or 20 is dropped. Outside
	 * fields, text the style manager marks as field-hidden is dropped.
	 */
	private void writeTextRun(Element cellChild, Element2 elem, long offset, String value) throws Exception
	{
		AttributeSet2 attr = elem.getAttributes();
		int level = fieldDepth;
		if (level > 0)
		{
			CommentField item = itemList.elementAt(level - 1);
			this.currentItem = item;
			long itemOffset = item.position;
			if (BookmarkSupport.isKnownFieldType(item.fieldType)
					|| (item = this.currentItem).fieldType == 87
					|| item.fieldType == 124)
			{
				int counter;
				item = this.currentItem;
				level = item.markType;
				if (level == 19)
				{
					if (BookmarkSupport.isCodeCollectingField(item.fieldType))
					{
						// The run that starts right after the field start is split. Its first word
						// goes out as a character element and the rest is added to codeText. For
						// "REF x", "REF" is written and " x" is collected. With no space after the
						// first character, only that character is written.
						if (offset == itemOffset + 1L && value.length() > 0)
						{
							String str = BitFlags.normalizeFieldCode(value);
							// A run whose normalized code is empty writes nothing and collects
							// nothing.
							if(str.length() <= 0)
							{
								return;
							}

							int spaceIndex = str.indexOf(" ");
							String str1;
							if (spaceIndex > 0)
							{
								this.writeCharElement(cellChild, elem, offset, str.substring(0, spaceIndex));
								str1 = str.substring(spaceIndex);
							}
							else
							{
								str1 = str.substring(1);
								this.writeCharElement(cellChild, elem, offset, str.substring(0, 1));
							}
							item = this.currentItem;
							item.codeText = item.codeText.concat(str1);
						}
						else
						{
							item = this.currentItem;
							item.codeText = item.codeText.concat(value);
						}
						this.currentItem.attributes = attr;
					}
					else
					{
						if (this.currentItem.fieldType == '\\')
						{
							// The keyword is matched case-insensitively but replaced in the
							// original text. "filenamepath \* x" becomes "FileName \p \* x".
							String str = value.toUpperCase();
							String keyStr = "FILENAMEPATH";
							int index = str.indexOf(keyStr);
							if (index >= 0)
							{
								int len = index + keyStr.length();
								value = new StringBuffer().append("FileName").append(" \\p").append(value.substring(len)).toString();
							}
							this.writeCharElement(cellChild, elem, offset, value);
							return;
						}
						else if (this.currentItem.fieldType == 'V')
						{
							// The "\l" switch is found case-insensitively and only the text before
							// it is kept, apart from the quoted-tail case below. If nothing is
							// left, nothing is written.
							String str = value.toLowerCase();
							String keyStr = "\\l";
							int index = str.indexOf(keyStr);
							if (index >= 0)
							{
								String str2 = value.substring(index + 2).trim();
								value = value.substring(0, index);
								if (str2.startsWith("\""))
								{
									value = value.concat(str2.substring(3).trim());
								}
							}
							if(value.length() <= 0)
							{
								return;
							}
							this.writeCharElement(cellChild, elem, offset, value);
							return;
						}
						else if (this.hasFieldBookmarks &&
								(counter = this.currentItem.fieldType) == 'B')
						{
							item = this.currentItem;
							item.codeText = item.codeText.concat(value);
							this.currentItem.attributes = attr;
						}
						else
						{
							this.writeCharElement(cellChild, elem, offset, value);
						}
						return;
					}
				}
				else if (level != 20)
				{
					return;
				}
				this.writeCharElement(cellChild, elem, offset, value);
				return;
			}
			else if (item.markType == 20)
			{
				this.writeCharElement(cellChild, elem, offset, value);
				return;
			}
			else
			{
				return;
			}

		}
		else if (styleManager.isFieldHidden(attr))
		{
			return;
		}

		this.writeCharElement(cellChild, elem, offset, value);
	}


	/**
	 * Returns the hyperlink pointer of a top-level shape with layout type 6. Every other case,
	 * including any exception, returns Integer.MAX_VALUE.
	 */
	private int getLinkIndex(AttributeSet2 style, long offset)
	{
		try
		{
			int val = styleManager.getAutoshape(style);
			if (val != -2)
			{
				ShapeObject obj = (ShapeObject) tableModel.getCellObjectForFC(49, val);

				if (obj != null && obj.getParentObject() == null)
				{
					int type = obj.getObjectType();
					if (obj.getLayoutType() == 6)
					{
						switch (type)
						{
							case 0:
							case 8:
							case 24:
							{
								// Types 0, 8 and 24 fall through to case 2 unless this test
								// returns first.
								if (obj.getRotateAngle() != 0 && offset < 3458764513820540928L)
								{
									return Integer.MAX_VALUE;
								}
							}
							case 2:
							{
								return obj.getHyperLinkPointer();
							}
							case 1:
							{
								if (obj.getRotateAngle() == 0 && FcShapeLayout.getShapeCategory(obj) == 3)
								{
									return obj.getHyperLinkPointer();
								}
								return Integer.MAX_VALUE;
							}
							case 7:
							case 18:
							case 21:
							case 22:
							case 28:
								return Integer.MAX_VALUE;
							case 15:
							case 27:
								// Unrotated types 15 and 27 fall through to the default.
								if (obj.getRotateAngle() != 0)
								{
									return Integer.MAX_VALUE;
								}
							default:
								return obj.getHyperLinkPointer();

						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return Integer.MAX_VALUE; // 说明属于无意义的索引
	}


	/**
	 * Only the first start whose offset matches is ended. The start is removed before
	 * writeLinkOrEnd runs, at the same index that is used there for the parallel link lists.
	 */
	private void endLinkOrField(Element element2, AttributeSet2 style, long offset, int fl)
	{
		int i;
		if (fl == 0)
		{
			int counter = linkStarts.size();
			for (i = 0; i < counter; i++)
			{
				if (offset == linkStarts.elementAt(i).longValue())
				{
					linkStarts.removeElementAt(i);
					this.writeLinkOrEnd(element2, style, i, 0);
					break;
				}
			}
		}
		else if (fl == 1)
		{
			int counter2 = fieldStarts.size();
			for (i = 0; i < counter2; i++)
			{
				if (offset == fieldStarts.elementAt(i).longValue())
				{
					fieldStarts.removeElementAt(i);
					this.writeLinkOrEnd(element2, style, i, 1);
					break;
				}
			}
		}
	}


	/**
	 * Writes nothing unless the cell has a fill effect with a non-zero index, a gradient fill of
	 * fill type 2, and a pattern type from 0 to 60.
	 */
	private void writeFillPattern(Element parent, DCellAttr cellAttr, boolean value)
	{
		if (cellAttr == null || docContext == null)
		{
			return;
		}

		int val = 268435479;
		if (cellAttr.hasFillEffect)
		{
			int index = cellAttr.fillIndex;
			if (index != 0
					&& FillPaintKit.isGradientFill(docContext, val, index)
					&& FillPaintKit.getFillType(docContext, val, cellAttr.fillIndex) == 2)
			{
				Color c = FillPaintKit.getSecondaryFillColor(docContext, val, cellAttr.fillIndex);
				int type = FillPaintKit.getPrimaryFillIndex(docContext, val, cellAttr.fillIndex);
				if (type >= 0 && type <= 60)
				{
					Element element = XmlBuilder.addChild(parent, "填充", value ? "t0138" : "t0153");
					Element element1 = XmlBuilder
							.addChildWithAttributes(element, "图案", "g0036", "类型 图形引用 前景色 背景色");
					// Type 0 writes only the background color. Type 1 adds the foreground color
					// without a 类型 attribute. Higher types write all three.
					if (type != 0)
					{
						Color fc = FillPaintKit.getQuaternaryFillColor(docContext, val, cellAttr.fillIndex);
						if (type != 1)
						{
							XmlBuilder.setAttribute(element1, "g0036", "类型", ValueParser.formatPatternType(type));
						}
						XmlBuilder.setAttribute(element1, "g0036", "前景色", ValueParser.formatColor(fc));
					}
					XmlBuilder.setAttribute(element1, "g0036", "背景色", ValueParser.formatColor(c));
				}
			}
		}
	}


}
