package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.image.BufferedImage;
import emo.fc.html.IntHashtable;

import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.file.FilePathObject;
import emo.doors.SharedAttrLib;
import emo.fc.biff.FieldCodeWriter;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;
import emo.ss.plugins.shape.SSShapeObjectManager;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import text.chars.TextConstants;
import emo.commonkit.number.NumberUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.OutputFormat;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.frame.shape.FcShapeLayout;
import java.io.FileOutputStream;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.XMLWriter;
import emo.commonkit.CommonFiles;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.doors.file.TypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.LinkRangeModel;
import emo.main.MainApp;
import app.doc.DoorsUnitUtil;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import orge.dom4j.DocumentHelper;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsAttribute;
import app.calc.function.FormulaText;
import emo.commonkit.number.FormatResult;
import emo.fc.biff.FontMetricsUtil;
import emo.interfaces.ss.DefinedName;
import emo.ss.model.data.Name;
import java.util.Arrays;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.TempFiles;
import app.util.AwManager;

/**
 * Writes a worksheet as an HTML page.
 */
public class SheetHtmlWriter {

	private int availWidth;

	protected int colSpan;

	private int colCount;

	private BasicRange[] ranges;

	/** Merged ranges of the sheet */
	private Vector<BasicRange> mergeRanges;

	private DCellAttr cellAttr;

	private boolean gridVisible, headingVisible;

	private int rowCount;

	private int[] columnWidths;
	/** Outline level of each row */
	private int[] rowOutlineLevels;

	private boolean hasGridLines;

	/** Unused; the workbook's attribute library is read from sharedAttrLib, which export sets. */
	private SharedAttrLib sharedAttrs;

	private boolean pageBreakFlag;

	private Vector<DCellAttr> cellAttrs, styleAttrs;

	private int[] columnPositions;
	private int[] columnIndexes;

	private HashMap<Integer, Color> colorByIndex;

	private DCellAttr defaultAttr;

	private int columnLimit;
	private OutputFormat outputFormat;
	private int mergeRowSpan;
	private String fileName;
	private boolean drawingsVisible;
	protected String fileExtension;
	/** Never set; the selected sheets (the workbook's getSelectSheetID) are selectedSheetIds. */
	private Vector<Integer> pendingRows;
	private int maxRow;
	private int maxColumn;

	private SpreadsheetBook workbook;

	private CellAttrSource attrRegistry;

	protected Worksheet sheet;
	private DoorsSheet auxSheet;

	private int sheetIndex;

	/** Cell attributes by attribute index */
	private IntObjectMap attrTable;
	/** Style names by attribute index */
	private IntObjectMap styleNameCache;

	private ExportContext2 namespaces;

	private IntList commentIndexes;

	private IntObjectMap commentStore;

	private int commentCount;

	private VmlShapeWriter cellRenderer;

	private HashMap<Integer, IntList[]> cellObjectMap;

	/** Position in styleBuffer where the row height value starts */
	private int styleStart;

	private Document2 attrModel;

	private STAttrStyleManager styleManager;

	private IntHashtable cellStateTable;

	protected int curRow, curCol, rowSpan;

	private StringBuffer styleBuffer = new StringBuffer();

	/** Cached string forms of integers */
	private IntObjectMap attrCache = new IntObjectMap(20);

	private StringBuffer textBuffer = new StringBuffer();

	private HashMap<Color, String> colorNames = new HashMap<Color, String>();

	private int[][] spanTable = null;

	private Color[] paletteColors;
	/** Set nowhere now: the pieces' other name of paletteLimit (the constructor's 63 is its start). */
	private byte flags;

	public SheetHtmlWriter() {
		// Only slots 24 to 39 are filled, from defaultColors 32 to 47; null slots later fall back
		// to defaultColors[8 + i].
		paletteColors = new Color[56];
		System.arraycopy(BitFlags.defaultColors, 32, paletteColors, 24, 16);
		paletteLimit = 63;
	}

	/** Whether the attribute is merged, draws a border or has a gradient fill. */

	private boolean containBorder(DCellAttr cellAttr) {
		if (cellAttr == null)
			return false;
		if (cellAttr.isMerge)
			return true;
		if (cellAttr.hasRightB && cellAttr.rbType != -1) {
			if (cellAttr.rbWidth > 0)
				return true;
		}
		if (cellAttr.hasLeftB && cellAttr.lbType != -1) {
			if (cellAttr.lbWidth > 0)
				return true;
		}
		if (cellAttr.hasTopB && cellAttr.tbType != -1) {
			if (cellAttr.tbWidth > 0)
				return true;
		}
		if (cellAttr.hasBottomB && cellAttr.bbType != -1) {
			if (cellAttr.bbWidth > 0)
				return true;
		}
		if (cellAttr.hasFillEffect) {
			int id = cellAttr.fillIndex;
			if (id > 0 && FillPaintKit.isFillOn(sharedAttrLib, 268435479, id))
				return true;
		}
		return false;
	}

	private int writeRowHeight(Element tr, int height1, RowColumnFormat row, int height2) {
		int i = height2;
		this.styleBuffer.setLength(0);
		if (row != null && row.getGroupLevel() > 0) {
			styleBuffer.append("mso-outline-level".concat(":"));
			styleBuffer.append(row.getGroupLevel());
			styleBuffer.append(';');
		}
		if (row != null) {
			i = row.getRowHeight();
			// A non-positive stored row height falls back to height2.
			if (i <= 0)
				i = height2;
			if (height1 >= 0) {
				tr.addAttribute("class", getStyleId((DCellAttr) this.attrTable.get(height1), false));
			}
			//Check for manual modifications
            if (row.isManualModify()) {
            	styleBuffer.append("mso-height-source:userset;");
            }
			if (row.isHide()) {
				styleBuffer.append("display:none");
				tr.addAttribute("height", "0");
				// The alternate height is written only when it differs from the default, and the
				// ';' goes in only then because "display:none" has no trailing separator.
				if (i != height2) {
					styleBuffer.append(';');
					styleBuffer.append("mso-height-alt:");
					styleBuffer.append(intToCachedString(i));
					styleBuffer.append("pt");
				}
			} else {
				tr.addAttribute("height", intToCachedString(i));
				// Records where the height value starts so it can be found again; hidden rows
				// leave styleStart unchanged.
				styleStart = styleBuffer.length();
				styleBuffer.append("height:");
				styleBuffer.append(Double.toString(NumberUtil.toPoint(i)));
				styleBuffer.append("pt");
			}
		} else {
			tr.addAttribute("height", intToCachedString(i));
			styleStart = styleBuffer.length();
			styleBuffer.append("height:");
			styleBuffer.append(Double.toString(NumberUtil.toPoint(i)));
			styleBuffer.append("pt");
		}
		return i;
	}

	/** Prepare all shared attributes for a spreadsheet */

	private void initStyles() {
		int count = sharedAttrLib.getAttrCount(268435484);
		// Capacity is about a third above count, so 30 attributes give 41.
		int initialCapacity = (count * 4) / 3 + 1;
		attrTable = new IntObjectMap(initialCapacity);
		styleNameCache = new IntObjectMap(initialCapacity);
		// Cache the styles read from the file
		for (int i = 1; i <= count; i++) {
			if (sharedAttrLib.getEntry(268435484, i) == null) {
				attrTable.put(i, new DCellAttr());
				continue;
			}
			DCellAttr dCellAttr = attrRegistry.getCellAttrByIndex(i);
			if (dCellAttr != null) {
				attrTable.put(i, dCellAttr.clone());
				styleNameCache.put(i, "style" + i);
			} else
				attrTable.put(i, new DCellAttr());
		}

	}

	/** Write the objects in the cell and return whether an object was written */

	private boolean writeCellObjects(Element td, IntList[] changeInfo, int row, int col) {
		boolean hasObject = false;
		if (changeInfo != null && containsValue(changeInfo[1], col)) {
			ShapeObject cmt;
			int index;
			// When this cell reaches the row's last used column, objects at or right of col are
			// also placed here; otherwise only objects starting exactly at col.
			boolean span = sheet.getRowEnd(this.curRow) <= this.curCol + this.colSpan;
			int count = changeInfo[0].size();
			for (int i = 0; i < count; i++) {
				boolean b = false;
				index = changeInfo[0].get(i);
				cmt = (ShapeObject) this.auxSheet.getCellObjectForFC(49, index);
				if (cmt != null) {
					int c;
					// Type 10 objects are placed by their comment column, all others by their
					// start column.
					if (cmt.getObjectType() == 10)
						c = cmt.getCommentColumn();
					else
						c = cmt.getStartColumn();
					if (span)
						b = c >= col;
					else
						b = (c == col);
				}
				if (b) {
					if (cmt.getObjectType() == 10) {
						if (this.commentIndexes == null)
							this.commentIndexes = new IntList(5);
						// Comments are not written inline; their indexes are collected and written
						// later in a separate block.
						this.commentIndexes.add(index);
					} else {
						this.cellRenderer.writeSheetShape(td, cmt, false, this.curRow, this.curCol);
						hasObject = true;
					}
					// Removing shifts the next object into slot i, so i steps back and count
					// shrinks to keep the loop from skipping it or reading past the end.
					changeInfo[0].remove(i);
					i--;
					count--;
				}
			}
		}
		return hasObject;
	}

	/**
	 * Every distinct value stays in the cache for the writer's lifetime.
	 */
	private String intToCachedString(int i) {
		String k = (String) this.attrCache.get(i);
		if (k == null) {
			k = Integer.toString(i);
			this.attrCache.put(i, k);
		}
		return k;
	}

	private void writeSheetBody(Element root, Element head) {
		SSShapeObjectManager shapeMgr = (SSShapeObjectManager) this.sheet.getShapeModel();
		// Comment state is reset for each sheet body.
		shapeMgr.removeExtendedCells();
		this.commentIndexes = null;
		this.commentStore = null;
		this.commentCount = 0;

		this.columnLimit2 = this.sheet.getMaxDataRow();
		this.columnCount = this.sheet.getMaxDataColumn();
		// For this conversion rows are capped at 65536 and columns at 256.
		if (MainControl.forEIOConvert) {
			if (this.columnLimit2 > 65535)
				this.columnLimit2 = 65536;
			if (this.columnCount > 255)
				this.columnCount = 256;
		}
		// A recorded data area: prepare the object writer and write at least one cell
		int[] arr4 = (int[]) this.auxSheet.getDoorsUnit(201, 43);
		// When this unit holds entries, the object writer is prepared and the table is forced to
		// at least one row and one column.
		if (arr4 != null && arr4.length != 0) {
			if (this.cellRenderer == null) {
				this.cellRenderer = new VmlShapeWriter(1, this.namespaces, this);
				this.cellRenderer.clearState();
			} else
				this.cellRenderer.setSource(1, this.namespaces, this);
			if (this.columnLimit2 == 0)
				this.columnLimit2 = 1;
			if (this.columnCount == 0)
				this.columnCount = 1;
		}
		loadMergedRanges(this.auxSheet);

		// A copy of the sheet's merge list is kept so this writer's list can change without
		// touching the sheet's.
		this.mergeRanges = null;
		Vector<BasicRange> vector = this.sheet.getMergeVector();
		if (vector != null)
			this.mergeRanges = (Vector<BasicRange>) vector.clone();
		this.cellStateTable = new IntHashtable();
		for (int i = ((this.mergeRanges == null) ? -1 : this.mergeRanges.size() - 1); i >= 0; i--) {
			BasicRange m = this.mergeRanges.elementAt(i);
			int r = m.getStartRow();
			int c = m.getStartColumn();
			// Merges spanning more than 1000 rows and more than 100 columns at once are left out
			// of the start-cell table.
			if (m.getEndRow() - r > 1000 && m.getEndColumn() - c > 100)
				continue;
			// Key packs row and column as row * 100000 + column, so row 3, column 7 gives 300007;
			// keys stay distinct only while column is below 100000.
			this.cellStateTable.put(r * 100000 + c, 1);
		}
		Element body = root.addElement("body");
		body.addAttribute("vlink", "purple");

		int styleIndex = this.sheet.getAttrIndex();
		if (styleIndex >= 0)
			body.addAttribute("class", getStyleId((DCellAttr) this.attrTable.get(styleIndex), false));
		FilePathObject picture = (FilePathObject) this.auxSheet.getCellObjectForFC(201, 26);
		if (picture != null) {
			String temp = picture.getPath();
			if (!PictureStreamUtil.fileExists(temp)) {
				temp = PictureStreamUtil.resolvePicturePath(picture, 3);
			}
			File file = new File(temp);
			if(file.exists()) {
				body.addAttribute("background", this.namespaces.getLinkPath(temp, false));
			}
		}
		//Deal with cell information
		Element table = body.addElement("table");
		Element elem;
		writeTable(table);

		// The start-cell table is only needed while the table is written.
		this.cellStateTable = null;

		if (this.commentIndexes != null) {
			elem = body.addElement("DIV");
			writeComments(elem);
			// A DIV left with a single child is removed from the body.
			if (elem.elements().size() == 1)
				body.remove(elem);
		}
		if (this.cellRenderer != null) {
			this.cellRenderer.writeTableRules(head, this.auxSheet);
			this.cellRenderer.flushCache();
		}
	}

	/**
	 * True only for a non-empty string made entirely of spaces; null and "" give false.
	 */
	private boolean isBlankString(String str) {
		if (str != null && str.length() > 0) {
			for (int i = str.length() - 1; i >= 0; i--) {
				if (str.charAt(i) != 32)
					return false;
			}
			return true;
		}
		return false;

	}

	private void writeHead(Element head, int tab, int zoom, FieldCodeWriter codeWriter) {
		Element element = head.addElement("meta");
		element.addAttribute("Name", "ProgId");
		element.addAttribute("content", "Excel.Sheet");
		// CSS style sheet link
		Element cssInterface = head.addElement("link");
		cssInterface.addAttribute("rel", "Stylesheet");
		cssInterface.addAttribute("href", "stylesheet".concat(".css"));
		// The main file is linked one folder up as "../" plus fileName.
		String suffix = this.fileName;
		// Link to the main file
		Element elem = head.addElement("link");
		elem.addAttribute("id", "Main-File");
		elem.addAttribute("rel", "Main-File");
		this.styleBuffer.setLength(0);
		this.styleBuffer.append("../");
		this.styleBuffer.append(suffix);
		elem.addAttribute("href", this.styleBuffer.toString());
		// VML behaviour styles
		elem = head.addIFComment("[if !mso]").addElement("STYLE");
		elem.addText("v\\:* {behavior:url(#default#VML);}", false);
		elem.addText("o\\:* {behavior:url(#default#VML);}", false);
		elem.addText("w\\:* {behavior:url(#default#VML);}", false);
		elem.addText("x\\:* {behavior:url(#default#VML);}", false);
		elem.addText(".shape {behavior:url(#default#VML);}", false);
		// Hides VML drawings when drawings are not shown.
		if (!this.drawingsVisible)
			head.addIFComment("[if !mso]").addElement("style").addText("v\\:* {display:none;}");
		addSheetScript(head, tab);
		Branch elem2 = head.addIFComment("[if gte mso 9]");
		// The page setup style is left out for this conversion.
		if (!MainControl.forEIOConvert) {
			Element pageStyle = head.addElement("style");
			writePageSetup(pageStyle, codeWriter, tab);
		}
		writeCellExtras(elem2.addElement("xml"), zoom, codeWriter);
	}

	/**
	 * Linear scan over all merge ranges with inclusive bounds on both axes.
	 */
	private boolean isInMergedRange(int row, int col) {
		if (this.mergeRanges != null && this.mergeRanges.size() > 0) {
			for (int i = this.mergeRanges.size() - 1; i >= 0; i--) {
				BasicRange m = mergeRanges.elementAt(i);
				int rs = m.getStartRow();
				int re = m.getEndRow();
				int cs = m.getStartColumn();
				int ce = m.getEndColumn();
				if (rs <= row && row <= re && cs <= col && col <= ce) {
					return true;
				}
			}
		}
		return false;
	}

	private void writeDocument(Document document, int tabNr, FieldCodeWriter codeWriter) {
		Element root = document.addElement(new QName("html", namespaces.htmlNamespace));
		namespaces.declareNamespaces(root);
		Element head = root.addElement("head");
		Element e = head.addElement("meta");
		e.addAttribute("http-equiv", "Content-Type");
		e.addAttribute("content", TextConstants.htmlContentType, false);

		this.auxSheet = this.sheet.getAuxSheet();
		int[] arr2 = (int[]) this.auxSheet.getCellObjectForFC(210, 1);
		int zoom;
		// Defaults when no view record exists: gridlines off, headings on; stored values replace
		// them only when they are Booleans.
		this.gridVisible = false;
		this.headingVisible = true;
		if (arr2 != null) {
			int aux3=arr2[0];
			Object headingSetting = this.auxSheet.getCellObjectForFC(aux3,9);
			if(headingSetting instanceof Boolean)
				this.headingVisible = (Boolean)headingSetting;
			Object gridSetting = this.auxSheet.getCellObjectForFC(aux3, 6);
			if(gridSetting instanceof Boolean)
				this.gridVisible = (Boolean) gridSetting;
		}

		// A chart sheet is written as a picture of the chart
		if (!this.sheet.getSheetChartFlag()) {
			this.attrModel = new WPDocument(this.auxSheet, 7);
			this.styleManager = this.attrModel.getAttributeStyleManager();
			// Fill in the table data
			writeSheetBody(root, head);
			IntList commentIndexes = this.commentIndexes;
			if (commentIndexes != null && commentIndexes.size() > 0) {
				addCommentScript(head);
			}
			// Normal sheets always use zoom 100.
			zoom = 100;
		} else {
			Element body = root.addElement("body");
			Branch conditionalBlock = body.addIFComment("[if gte mso 9]");
			Element g = conditionalBlock.addElement("xml");
			Element webChart = g.addElement(new QName("WebChart", this.namespaces.excelNamespace));

			Branch palette = webChart.addElement(new QName("Palette", this.namespaces.excelNamespace));
			ApplicationChart chart = (ApplicationChart) workbook.getIApplicationChart(sheet.getID());
			int objIndex = chart.getIndex();

			if (this.cellRenderer == null) {
				cellRenderer = new VmlShapeWriter(1, namespaces, this);
				cellRenderer.clearState();
			} else
				cellRenderer.setSource(1, namespaces, this);

			EditDispatcher outputer = new EditDispatcher(this.auxSheet, objIndex, this.cellRenderer, this);
			// Zoom from the chart width, or -1 when the frame flag is set
			if (BitFlags.isBitSet(ChartAttrUtil.readIntAttrStoredFlag(auxSheet, objIndex, 196608, -197), 1)) {
				zoom = -1;
			} else {
				// Chart width divided by 735 gives the zoom factor; a width of 1470 gives 2.0 and
				// zoom 200, and factors outside 0.1 to 4 fall back to 1.
				double d_w = ChartAttrUtil.readIntSimple(auxSheet, objIndex, 196608, 16197) / 735.0;
				if (d_w < 0.1 || d_w > 4)
					d_w = 1;
				zoom = (int) (d_w * 100);
			}
			// Write default chart data
			outputer.writeWebChart(webChart, 1, 1f);
			//Write palette
			Color[] localPalette = BitFlags.defaultColors;
			QName entry = new QName("Entry", this.namespaces.excelNamespace);
			for (int i = 0; i < 56; i++) {
				Element palEntry = palette.addElement(entry);
				// A null slot takes defaultColors[8 + i], so i up to 55 reads defaultColors up to
				// index 63.
				Color c = paletteColors[i] != null ? paletteColors[i] : localPalette[8 + i];
				String colorName = this.colorName(c, "windowtext");
				palEntry.addText(colorName);
			}
			body.addIFElement("[if !supportChartImage]", (short) 18);
			String picturePath = this.namespaces.newFileName(this.namespaces.baseName, ".gif");

			int width = (int) (ChartAttrUtil.readIntSimple(auxSheet, objIndex, 196608, 16197) * Units.pixelScale);
			int height = (int) (ChartAttrUtil.readIntSimple(auxSheet, objIndex, 196608, 16198) * Units.pixelScale);
			BufferedImage image = new BufferedImage(width, height, 2);

			Graphics2D graphics = (Graphics2D) image.getGraphics();
			GraphicsUtil.fillBackground(graphics, 0, 0, width, height);
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Get the chart object and paint it
			VChart vchart = chart.getVChart();
			vchart.setBounds(0, 0, width, height);
			// Cancel the chart selection before painting and restore it afterwards
			int selectP = vchart.getSelectItem();
			boolean isEditing = chart.isEditing();
			if (isEditing)
				chart.setEditing(false);
			if (selectP >= 0)
				vchart.setSelectedItem(-1);
			ShapeObject[] xobjs = chart.getShapeModel().getCurrentObjects();

			// Deselect all selected objects and their sub-objects, remembering them
			int count = xobjs != null ? xobjs.length : 0;
			Vector<ShapeObject> selected = null;
			for (int i = 0; i < count; i++) {
				if (xobjs[i].isSelected()) {
					if (selected == null)
						selected = new Vector<ShapeObject>();
					selected.add(xobjs[i]);
					// Type 3 objects hold a nested chart whose selected item and selected
					// sub-objects are cleared too; the sub-objects join the same list, which is
					// never null here because the parent was just added.
					if (xobjs[i].getObjectType() == 3) {
						ApplicationChart tempChart = (ApplicationChart) xobjs[i].getDataByPointer();

						tempChart.getVChart().setSelectedItem(-1);
						xobjs[i].setSelected(null, false);

						ShapeObject[] subObjs = tempChart.getShapeModel().getCurrentObjects();
						if (subObjs != null) {
							int n = subObjs.length;
							for (int j = 0; j < n; j++) {
								if (subObjs[j].isSelected()) {
									subObjs[j].setSelected(null, false);
									selected.add(subObjs[j]);
								}
							}
						}
					} else {
						xobjs[i].setSelected(null, false);
					}
				}

			}
			// Start drawing
			vchart.paintChart(graphics, false, 0);
			// Select the remembered objects again
			count = selected != null ? selected.size() : 0;
			for (int i = 0; i < count; i++) {
				ShapeObject obj = selected.get(i);
				if (obj.getObjectType() == 3) {
					ApplicationChart tempChart = (ApplicationChart) obj.getDataByPointer();
					// A nested chart gets item 0 selected again, not the item it had before.
					tempChart.getVChart().setSelectedItem(0);
				}
				obj.setSelected(null, true);
			}
			// Restore the chart selection and editing state
			if (isEditing)
				chart.setEditing(true);
			if (selectP >= 0)
				vchart.setSelectedItem(selectP);

			// Antialiasing is only wanted for the chart painting.
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			// Fall back to png when the gif cannot be written
			boolean canDraw = ImageToFile.imageToFile(image, picturePath, 2);
			if (!canDraw) {
				picturePath = this.namespaces.newFileName(this.namespaces.baseName, ".png");
				ImageToFile.imageToFile(image, picturePath, 3);
			}

			// Write image element
			Element imageElement = body.addElement("img");
			imageElement.addAttribute("src", picturePath);
			// The image alt text is the sheet name.
			imageElement.addAttribute("alt", this.sheet.getName());

			body.addIFElement("", (short) 19);
		}
		writeHead(head, tabNr, zoom, codeWriter);
	}

	/**
	 * True when the cell above has a bottom border or the cell to the left has a right border; row
	 * 0 and column 0 skip the missing neighbour.
	 */
	private boolean hasAdjacentBorder(DCellAttr cellAttr) {
		boolean aboveBorder = false;
		DCellAttr attr = null;
		if (this.curRow >= 1) {
			attr = this.sheet.getAttribute(this.curRow - 1, this.curCol);
			if (attr != null && attr.hasBottomB)
				aboveBorder = true;
		}
		boolean leftBorder = false;
		if (this.curCol >= 1) {
			attr = this.sheet.getAttribute(this.curRow, this.curCol - 1);
			if (attr != null && attr.hasRightB)
				leftBorder = true;
		}
		return aboveBorder || leftBorder;
	}

	private void writeProtection(Element text) {
		byte protectType=sheet.getProtectedStatus();
        // Status 0 or 1 writes no protection elements at all.
        if(protectType==0||protectType==1){
        	return;
        }
        Element protect = text.addElement(new QName("ProtectContents", this.namespaces.excelNamespace));
        // Status 3 writes "False" and every other status "True".
        protect.addText(protectType==3?"False":"True");
        boolean[] mask=sheet.getProtectOptions();
        // The option mask must hold exactly 16 entries; otherwise objects and scenarios are
        // written as unprotected and nothing else follows.
        if(mask==null||mask.length!=16){
        	// Without protection options objects and scenarios are not protected
        	protect = text.addElement(new QName("ProtectObjects", this.namespaces.excelNamespace));
        	protect.addText("False");
        	protect = text.addElement(new QName("ProtectScenarios", this.namespaces.excelNamespace));
            protect.addText("False");
            return;
        }
        // Objects and scenarios are protected only with status 2 and their mask flag set.
        if(mask[13]&&protectType==2){
        	protect = text.addElement(new QName("ProtectObjects", this.namespaces.excelNamespace));
            protect.addText("True");
        }else{
        	protect = text.addElement(new QName("ProtectObjects", this.namespaces.excelNamespace));
            protect.addText("False");
        }
        if(mask[14]&&protectType==2){
        	protect = text.addElement(new QName("ProtectScenarios", this.namespaces.excelNamespace));
            protect.addText("True");
        }else{
        	protect = text.addElement(new QName("ProtectScenarios", this.namespaces.excelNamespace));
            protect.addText("False");
        }
        // When mask[0] is true no EnableSelection element is written.
        if (mask[0] == false && mask[1] == true) {//Can only select unlocked cells
        	protect = text.addElement(new QName("EnableSelection", this.namespaces.excelNamespace));
            protect.addText("UnlockedCells");
        } else if (mask[0] == false && mask[1] == false) {//Can't select cells
        	protect = text.addElement(new QName("EnableSelection", this.namespaces.excelNamespace));
            protect.addText("NoSelection");
        }
        //Allowed actions
        if (mask[2]== true) {
        	protect = text.addElement(new QName("AllowFormatCells", this.namespaces.excelNamespace));
        }
        if (mask[3] == true) {
        	protect = text.addElement(new QName("AllowSizeCols", this.namespaces.excelNamespace));
        }
        if (mask[4] == true) {
        	protect = text.addElement(new QName("AllowSizeRows", this.namespaces.excelNamespace));
        }
        if (mask[5] == true) {
        	protect = text.addElement(new QName("AllowInsertCols", this.namespaces.excelNamespace));
        }
        if (mask[6] == true) {
        	protect = text.addElement(new QName("AllowInsertRows", this.namespaces.excelNamespace));
        }
        if (mask[7] == true) {
        	protect = text.addElement(new QName("AllowInsertHyperlinks", this.namespaces.excelNamespace));
        }
        if (mask[8] == true) {
        	protect = text.addElement(new QName("AllowDeleteCols", this.namespaces.excelNamespace));
        }
        if (mask[9] == true) {
        	protect = text.addElement(new QName("AllowDeleteRows", this.namespaces.excelNamespace));
        }
        if (mask[10] == true) {
        	protect = text.addElement(new QName("AllowSort", this.namespaces.excelNamespace));
        }
        if (mask[11] == true) {
        	protect = text.addElement(new QName("AllowFilter", this.namespaces.excelNamespace));
        }
        if (mask[12] == true) {
        	protect = text.addElement(new QName("AllowUsePivotTables", this.namespaces.excelNamespace));
        }
	}
	

	/** Never read; writeRowHeight writes a row's outline level from its header. */
	private int[] rowHeights;

	private boolean measureMode;

	/** Never set; findNeighborAttr walks rowIndexes, the exported rows set with columnIndexes. */
	private int[] columnWidths2;

	private int columnLimit2;

	private int columnCount;

	/**
	 * Decides whether text in (row, col) may run on into the next column. This needs an empty
	 * neighbour, no object anchored in either cell, a style that is neither merged nor right
	 * aligned (3), and matching fill plus top and bottom borders on both sides.
	 */
	private boolean canExtendRight(int row, int col) {
		if (col + 1 > 16383) {
			return false;
		}
		int styleID = sheet.getEntireAttrIndex(row, col);
		DCellAttr currentStyle = (DCellAttr) attrTable.get(styleID);
		CellModel nextCell = sheet.getCell(row, col + 1);
		if (nextCell != null && nextCell.getCellValue() != null) {
			return false;
		}
		DCellAttr nextStyle = (DCellAttr) attrTable.get(sheet.getEntireAttrIndex(row, col + 1));
		if (cellObjectMap != null && cellObjectMap.size() > 0) {
			IntList[] rowList = cellObjectMap.get(row);
			if (rowList != null && (containsValue(rowList[1], col) || containsValue(rowList[1], col + 1))) {
				return false;
			}
		}
		if (currentStyle == null
				&& ((nextCell != null && nextCell.getCellValue() != null) || containBorder(nextStyle))) {
			return false;
		}
		if (currentStyle != null) {
			if (currentStyle.isMerge || currentStyle.horAlign == 3) {
				return false;
			}
			if (nextStyle == null) {
				if (containBorder(currentStyle)) {
					return false;
				}
			}
			else if (currentStyle.hasFillEffect != nextStyle.hasFillEffect
					|| currentStyle.fillIndex != nextStyle.fillIndex || currentStyle.hasTopB != nextStyle.hasTopB
					|| currentStyle.tbType != nextStyle.tbType || currentStyle.tbWidth != nextStyle.tbWidth
					|| currentStyle.hasBottomB != nextStyle.hasBottomB || currentStyle.bbType != nextStyle.bbType
					|| currentStyle.bbWidth != nextStyle.bbWidth) {
				return false;
			} else if (currentStyle.hasRightB || nextStyle.hasLeftB) {
				if (currentStyle.hasRightB != nextStyle.hasRightB || currentStyle.rbType != nextStyle.rbType
						|| currentStyle.rbWidth != nextStyle.rbWidth) {
					return false;
				}
				if (nextStyle.hasLeftB && nextStyle.lbType > -1 && nextStyle.lbWidth > 0) {
					return false;
				}
			}
		}
		return true;
	}

	private void writeCellExtras(Element sheetTag, int row, FieldCodeWriter fc) {
		writeWorksheetOptions(sheetTag, auxSheet, row, fc);
		writePageBreaks(sheetTag, auxSheet);
		// Data tables and validations are written only when non-empty. Conditional formats are
		// written for any non-null array.
		int is[] = (int[]) auxSheet.getCellObjectForFC(210, 14);
		if (is != null && is.length > 0) {
			writeDataTables(auxSheet, sheetTag, is);
		}
		int[] cfors = (int[]) auxSheet.getCellObjectForFC(210, 7);
		if (cfors != null) {
			writeConditionalFormats(sheetTag, cfors);
		}
		int[] vads = (int[]) auxSheet.getCellObjectForFC(210, 10);
		if (vads != null && vads.length > 0) {
			writeDataValidations(sheetTag, vads);
		}
	}

	/**
	 * 是否为字符字体
	 */
	private boolean isSymbolFont(String fname) {
		return "Symbol".equalsIgnoreCase(fname) || "Wingdings".equalsIgnoreCase(fname)
				|| "Wingdings 2".equalsIgnoreCase(fname) || "Wingdings 3".equalsIgnoreCase(fname)
				|| "Webdings".equalsIgnoreCase(fname) || "Bookshelf Symbol 7".equalsIgnoreCase(fname)
				|| "MS Outlook".equalsIgnoreCase(fname);
	}

	/**
	 * Writes one cell's display text in one of three ways. Empty text writes only an ideographic
	 * space into cell, and only when the style has an adjacent border. Outside measureMode the
	 * text is split into runs separated by BR elements. In measureMode rawData is written
	 * unchanged; otherwise text is sized against the width of the columns it spans.
	 */
	private void writeCellText(Element cell, Element rtag, CellModel cm, String rt, DCellAttr atr, boolean numFlag,
			boolean rawData) {
		String disprt = rt;
		if (rt == null || rt.length() == 0) {
			if (atr != null && hasAdjacentBorder(atr)) {
				cell.addText(TextConstants.ideographicSpaceString);
			}
		} else if (!measureMode) {
			int pos = 0, next = 0;
			next = disprt.indexOf('\n');
			String str;
			while (next != -1) {
				str = disprt.substring(pos, next);
				if (str.length() != 0) {
					rtag.addText(str, true);
				}
				rtag.addElement("BR");
				pos = next + 1;
				next = disprt.indexOf('\n', pos);
			}
			if (pos < disprt.length()) {
				rtag.addText(disprt.substring(pos), true);
			}
		} else {
			if (!rawData) {
				availWidth = columnWidths[curCol];
				if (colSpan > 1) {
					// Columns past the end of columnWidths reuse the last width. With four widths,
					// curCol 3 and colSpan 3, availWidth is columnWidths[3] * 3.
					for (int i = 1; i < colSpan; i++) {
						if (i + curCol >= columnWidths.length) {
							availWidth += columnWidths[columnWidths.length - 1];
						} else {
							availWidth += columnWidths[curCol + i];
						}
					}
				}
				if (atr == null) {
					if (defaultAttr == null) {
						defaultAttr = new DCellAttr();
					}
					atr = defaultAttr;
				}
				if (numFlag) {
					int lastChar = disprt.length();
					char[] text = disprt.toCharArray();
					int tt = 0;
					textBuffer.setLength(0);
					// 连续空格最多保留两个，并去掉开头的空格
					for (int i = 0; i < lastChar; i++) {
						if (text[i] == ' ') {
							tt++;
						} else
							tt = 0;
						if (tt > 2 || (i == 0 && text[i] == ' ')) {
							continue;
						}
						textBuffer.append(text[i]);
					}
					fitText(atr, textBuffer.toString());
					Element font;
					if (atr.hasNumber) {
						String fm;
						if ((fm = atr.numberFormat) != null && fm.indexOf("[Red]") != -1
								&& cm.getCellValue().toString().startsWith("-")) {
							font = rtag.addElement("font");
							font.addAttribute("color", "#FF0000");
							font.addAttribute("style", "mso-ignore:color");
							rtag = font;
						}
					}
					if (atr.hasDelLine && atr.delLineType > 0) {
						Element del = rtag.addElement("s");
						if (atr.hasSupSub) {
							if (atr.supSub > 0) {
								if (atr.supSub == 1) {
									Element text1 = del.addElement("sup");
									text1.addText(disprt);

								} else if (atr.supSub == 2) {
									Element text1 = del.addElement("sub");
									text1.addText(disprt);
								}
							} else
								del.addText(disprt);
						} else
							del.addText(disprt);
					} else {
						if (atr.hasSupSub && atr.supSub > 0) {
							if (atr.supSub == 1) { // 上标
								font = rtag.addElement("sup");
							} else if (atr.supSub == 2) {
								font = rtag.addElement("sub");
							} else
								return;
							font.addText(disprt);
							return;
						}
						String val;
						if (atr.numberIndex == 11)
							val = escapeSpaces(disprt);
						else {
							// textBuffer is shared with the space collapsing above, with fitText
							// and with mapSymbolChars. Read it before any of them runs again.
							val = textBuffer.toString();
							if (BitFlags.isSpecialText(val)) {
								rtag.addText(val);
								return;
							}
						}
						rtag.addText(val, false);
					}

				} else {
					if (atr.isWrap && atr.horAlign != 6) {
						writeTextWithBreaks(rtag, disprt);
					} else if (atr.isMerge) {
						rtag.addText(disprt);
					} else if (atr.horAlign == 5) {
						rtag.addText(disprt);
					} else if (atr.horAlign == 6) {
						// For center-across, counts following empty center-across cells. A
						// non-matching cell ends the scan only after at least one match; before
						// that it is stepped over. A missing cell or reaching columnCount always
						// stops it. For example, curCol 2 with col 3 valued, cols 4 and 5 matching
						// and col 6 not gives mergeEnd 3.
						int mergeEnd = 1;
						int col = curCol + 1;
						do {
							if (col >= columnCount) {// 超出列数不处理
								break;
							}
							CellModel cell1 = sheet.getCell(curRow, col);
							if (cell1 == null) {
								break;
							}
							int st = cell1.getAttrIndex();
							DCellAttr cAtr = (DCellAttr) attrTable.get(st);
							if (cAtr == null) {
								cAtr = workbook.getDefAttr();
								if (cAtr == null) {
									cAtr = new DCellAttr();
								}
							}
							if (cAtr.horAlign == 6 && cell1.getCellValue() == null) {
								mergeEnd++;
							} else if (mergeEnd > 1) {
								break;
							}
							col++;
						} while (true);
						if (mergeEnd > 1 && mergeEnd > colSpan) {
							cell.addAttribute("colspan", Integer.toString(mergeEnd));
							styleBuffer.append(';');
							// Puts colspan into an existing mso-ignore list, so
							// "mso-ignore:padding" becomes "mso-ignore:colspan padding". Otherwise
							// a new mso-ignore:colspan entry is appended.
							int pos = styleBuffer.indexOf("mso-ignore" + ":");
							if (pos > -1) {
								styleBuffer.insert(pos + "mso-ignore".length() + 1, "colspan" + " ");
							} else {
								styleBuffer.append("mso-ignore");
								styleBuffer.append(":");
								styleBuffer.append("colspan");
							}
							colSpan = mergeEnd;
						}
						rtag.addText(disprt);
					} else {
						int textWidth;
						// Each indent level adds 28 to the measured width, so leftIndent 2 adds
						// 56.
						int dWidth = atr.hasLeftIndent ? (atr.leftIndent > 0 ? (atr.leftIndent * 28) : 0) : 0;
						textWidth = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, atr)).stringWidth(disprt)
								+ dWidth;
						if (availWidth <= textWidth && atr.horAlign != 2) {
							int end = spanColumns(textWidth, curCol, 1);
							if (end > 1 && end > colSpan) {
								cell.addAttribute("colspan", Integer.toString(end));
								styleBuffer.append(';');
								int pos = styleBuffer.indexOf("mso-ignore" + ":");
								if (pos > -1) {
									styleBuffer.insert(pos + "mso-ignore".length() + 1, "colspan" + " ");
								} else {
									styleBuffer.append("mso-ignore");
									styleBuffer.append(":");
									styleBuffer.append("colspan");
								}
								colSpan = end;
							}
						}
						if (availWidth <= textWidth) {
							int textSize = fitText(atr, disprt);
							String val = textBuffer.toString();
							if (val.indexOf(' ') != -1 || BitFlags.isSpecialText(val)) {
								rtag.addText(val);
							} else {
								rtag.addText(val, false);
							}
							int next = disprt.length();
							// Characters past the length returned by fitText go into a hidden
							// SPAN, so the full text stays in the output.
							if (textSize < next) {
								// 放不下的部分隐藏输出
								Element textTag1 = rtag.addElement("SPAN");
								String txt = disprt.substring(textSize, next);
								if (txt.indexOf(' ') != -1 || BitFlags.isSpecialText(txt)) {
									textTag1.addText(txt);
								} else {
									textTag1.addText(txt, false);
								}
								textTag1.addAttribute("STYLE", "display:none");
							}

						} else {
							rtag.addText(disprt);
						}
					}
				}
			} else {
				rtag.addText(disprt);
			}
		}
	}

	/**
	 * Reports whether the previous or next row or column has a border in direction dir. With both
	 * lists present, the neighbour is the adjacent entry of rowIndexes (for rows) or
	 * columnIndexes (for columns), and a value missing from its list gives false. Otherwise it
	 * steps by one within 0..65535 rows or 0..255 columns.
	 */
	private boolean findNeighborAttr(int row, int col, boolean forRow, boolean before, int dir) {
		int irow = 0;
		if (rowIndexes != null && columnIndexes != null) {
			if (forRow) {
				irow = rowIndexes.length;
				while (true) {
					irow--;
					if (irow < 0) {
						irow = -1;
						break;
					}
					if (rowIndexes[irow] == row)
						break;
				}
			} else {
				irow = columnIndexes.length;
				do {
					irow--;
					if (irow < 0) {
						irow = -1;
						break;
					}
					if (columnIndexes[irow] == col)
						break;
				} while (true);
			}
			if (irow < 0) {
				return false;
			}
			if (before) {
				irow--;
				if (irow < 0)
					return false;
			} else {
				irow++;
				if (forRow) {
					if (irow >= rowIndexes.length)
						return false;
				} else {
					if (irow >= columnIndexes.length)
						return false;
				}

			}
			if (forRow)
				row = rowIndexes[irow];
			else
				col = columnIndexes[irow];
		} else if (before) {
			if (forRow) {
				row--;
				if (row < 0)
					return false;
			} else {
				col--;
				if (col < 0)
					return false;
			}
		} else if (forRow) {
			row++;
			if (row > 65535)
				return false;
		} else {
			col++;
			if (col > 255)
				return false;
		}
		irow = sheet.getAttrIndex(row, col);
		return hasBorderAt(irow, dir);
	}

	/**
	 * Absorbs following empty columns that share styleId, carry no conditional format and have
	 * none of the checked neighbour borders. curCol is advanced past each absorbed column, so the
	 * caller continues after the span.
	 */
	private void writeMergedColumns(Element rowElement, IntList colSync, Vector<Object[]> cFormats, int styleId) {
		int end = 1;
		for (int col = curCol; col < columnCount; col++) {
			CellModel c1 = sheet.getCell(curRow + 1, curCol);
			int bid = -1;
			DCellAttr dcs = null;
			if (c1 == null) {
				bid = getAttrIndexAt(curRow + 1, curCol);
			} else {
				bid = c1.getAttrIndex();
			}
			if (bid >= 0) {
				dcs = (DCellAttr) attrTable.get(bid);
			}
			CellModel c2 = sheet.getCell(curRow, curCol + 1);
			bid = -1;
			DCellAttr dcs1 = null;
			if (c2 == null) {
				bid = getAttrIndexAt(curRow, curCol + 1);
			} else {
				bid = c2.getAttrIndex();
			}
			if (bid >= 0) {
				dcs1 = (DCellAttr) attrTable.get(bid);
			}
			CellModel c3 = sheet.getCell(curRow + 1, curCol - 1);
			bid = -1;
			DCellAttr dcs2 = null;
			if (c3 == null) {
				bid = getAttrIndexAt(curRow + 1, curCol - 1);
			} else {
				bid = c3.getAttrIndex();
			}
			if (bid >= 0) {
				dcs2 = (DCellAttr) attrTable.get(bid);
			}
			CellModel c4 = sheet.getCell(curRow, curCol - 2);
			bid = -1;
			DCellAttr dcs3 = null;
			if (c4 == null) {
				bid = getAttrIndexAt(curRow, curCol - 2);
			} else {
				bid = c4.getAttrIndex();
			}
			if (bid >= 0) {
				dcs3 = (DCellAttr) attrTable.get(bid);
			}
			if (sheet.getCell(curRow, curCol) == null && !containsValue(colSync, curCol)
					&& !hasConditionalFormat(spanTable, cFormats) && styleId == getAttrIndexAt(curRow, curCol)
					&& !hasBorderOf(dcs, 2) && !hasBorderOf(dcs1, 0) && !hasBorderOf(dcs2, 2)
					&& !hasBorderOf(dcs3, 1)) {
				end++;
				curCol++;
			} else {
				break;
			}
		}
		if (end > 1) {
			if (end > colSpan) {
				colSpan = end;
			}
			// Width is the global column width times the span, so 64 with end 3 gives 192.
			rowElement.addAttribute("width", intToCachedString(sheet.getGlobalColumnWidth() * end));
			rowElement.addAttribute("colspan", intToCachedString(end));
			styleBuffer.append(';');
			styleBuffer.append("mso-ignore");
			styleBuffer.append(":");
			styleBuffer.append("colspan");
		}
	}

	private String alignName(int val) {
		String ret = "General";
		switch (val) {
		case 1:
			ret = "left";
			break;
		case 2:
			ret = "center";
			break;
		case 3:
			ret = "right";
			break;
		case 4:
			ret = "fill";
			break;
		case 5:
			ret = "justify";
			break;
		case 6:
			ret = "center-across";
			break;
		case 7:
			ret = "121";
			break;
		}
		return ret;
	}

	private String mapSymbolChars(String str) {
		if (str == null || str.length() == 0)
			return str;
		textBuffer.setLength(0);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			// 私用区符号字符 (U+F020-U+F0FF) 映射回单字节字符
			if (ch >= 0xF020 && ch <= 0xF0FF) {
				ch -= 61440;
			}
			textBuffer.append(ch);
		}
		str = textBuffer.toString();
		return str;
	}

	private void writeArrayFormula(SheetFormula sf, Element cElem) {
		BasicRange r = findRange(curRow, curCol);
		if (r == null) {
			return;
		}
		int sr = r.getStartRow();
		int sc = r.getStartColumn();
		// The formula is written only once, at the top-left cell of its array range.
		if (curRow - sr != 0 || curCol - sc != 0) {
			return;
		}
		cElem.addAttribute("x:arrayrange", SheetUtils.toRangeAddress(sc, sr, r.getColumnCount(), r.getRowCount()));
		String res = sheet.revert(sf, curRow, curCol);
		// Drops the first and last characters, so revert must return at least two characters.
		res = res.substring(1, res.length() - 1);
		if (res.indexOf(' ') != -1 && res.indexOf('\"') == -1) {
			cElem.addAttribute("x:fmla", res);
		} else {
			cElem.addAttribute("x:fmla", res, true);
		}
	}

	/**
	 * Returns null when it has written the text itself (strike-through, sup or sub). Otherwise it
	 * returns str for the caller to write.
	 */
	private String writeStyledText(Element rowElement, String str, DCellAttr atr, int supSubVal) {
		rowElement.setIgnoreFormat(true);
		Element del = null;
		if (atr != null) {
			if (atr.isApostrophe) {
				rowElement.addAttribute("x:str", "'" + str, true);
			}
			if (atr.hasDelLine && atr.delLineType > 0) {
				del = rowElement.addElement("s");
				if (!atr.hasSupSub) {
					del.addText(str);
					return null;
				}
				if (atr.supSub <= 0) {
					del.addText(str);
					return null;
				} else {
					if (atr.supSub == 1) { // 上标
						Element text = del.addElement("sup");
						text.addText(str);
						return null;
					} else if (atr.supSub == 2) {
						Element text = del.addElement("sub");
						text.addText(str);
						return null;
					}

				}
			}
			if (!atr.hasSupSub)
				return str;
			if (atr.supSub <= 0)
				return str;
			Element text;
			if (atr.supSub == 1) { // 上标
				text = rowElement.addElement("sup");
			} else if (atr.supSub == 2) {
				text = rowElement.addElement("sub");
			} else
				return str;
			text.addText(str);
			return null;
		}
		return str;
	}

	private void writeBorders(int attrid, Element cell) {
		DCellAttr ba = (DCellAttr) attrTable.get(attrid);
		DCellAttr aba;
		int t;
		if (ba.hasLeftB && ba.lbType != -1) {
			aba = null;
			if (curCol - 1 >= 0) {
				t = sheet.getAttrIndex(curRow, curCol - 1);
				if (t >= 0)
					aba = (DCellAttr) attrTable.get(t);
			}
			// The left border is written only when the cell to the left does not draw that edge,
			// or when that cell is merged and has no right border type.
			if ((!findNeighborAttr(curRow, curCol, false, true, 1))
					|| (aba != null && aba.isMerge && aba.rbType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(ba.lbType, ba.lbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(ba.lbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(ba.lbColor));
			}
		}
		if (ba.hasRightB && ba.rbType != -1) {
			styleBuffer.append(';');
			styleBuffer.append("border-right");
			styleBuffer.append(":");
			styleBuffer.append(borderWidthToCss(ba.rbType, ba.rbWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(ba.rbType));
			styleBuffer.append(" ");
			styleBuffer.append(colorToCss(ba.rbColor));
		}
		if (ba.hasTopB && ba.tbType != -1) {
			aba = null;
			if (curRow - 1 >= 0) {
				t = sheet.getAttrIndex(curRow - 1, curCol);
				if (t >= 0)
					aba = (DCellAttr) attrTable.get(t);
			}
			if ((!findNeighborAttr(curRow, curCol, true, true, 3))
					|| (aba != null && aba.isMerge && aba.bbType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(ba.tbType, ba.tbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(ba.tbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(ba.tbColor));
			}
		}

		if (ba.hasBottomB && ba.bbType != -1) {
			styleBuffer.append(';');
			styleBuffer.append("border-bottom");
			styleBuffer.append(":");
			styleBuffer.append(borderWidthToCss(ba.bbType, ba.bbWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(ba.bbType));
			styleBuffer.append(" ");
			styleBuffer.append(colorToCss(ba.bbColor));
		} else if (rowSpan > 1) {
			// 跨行时取最后一行的下边框
			aba = (DCellAttr) attrTable.get(sheet.getAttrIndex(curRow + rowSpan - 1, curCol));
			if (aba.hasBottomB && aba.bbType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-bottom");
				styleBuffer.append(":");
				styleBuffer.append(borderWidthToCss(aba.bbType, aba.bbWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(aba.bbType));
				styleBuffer.append(" ");
				styleBuffer.append(colorToCss(aba.bbColor));
			}
		}
		if (ba.hasFillEffect) {
			Color c = getFillColor(ba);
			if (c != null) {
				String cname = c != null ? colorName(c, "windowtext") : "windowtext";
				cell.addAttribute("bgcolor", cname);
			}

		}
	}

	/**
	 * Rebuilds cellObjectMap on every call. Each row maps to two parallel lists: object indices in
	 * [0] and their columns in [1], at matching positions.
	 */
	private void buildCommentMap() {
		cellObjectMap = new HashMap<Integer, IntList[]>();
		int[] commentIndecies = (int[]) auxSheet.getDoorsUnit(201, 43);
		if (commentIndecies != null && commentIndecies.length != 0) {
			int row;
			int col;
			for (int comment : commentIndecies) {
				ShapeObject so = (ShapeObject) auxSheet.getCellObjectForFC(49, comment);
				if (so != null) {
					// Type 10 objects are anchored at their comment cell, all others at their
					// start cell.
					if (so.getObjectType() == 10) {
						row = so.getCommentRow();
						col = so.getCommentColumn();
					} else {
						row = so.getStartRow();
						col = so.getStartColumn();
					}
					IntList[] colList = cellObjectMap.get(row);
					if (colList == null) {
						colList = new IntList[2];
						colList[0] = new IntList();
						colList[1] = new IntList();
						cellObjectMap.put(row, colList);
					}
					colList[0].add(comment);
					colList[1].add(col);
					// Grows the limits to cover every anchor, so an anchor at row 9 makes
					// columnLimit2 at least 10.
					if (row >= columnLimit2)
						columnLimit2 = row + 1;
					if (col >= columnCount)
						columnCount = col + 1;
				}
			}
		}
	}

	private Vector<BasicRange> mergeRanges2;

	private boolean bordersEnabled;

	/** Unused; the workbook's attribute library is read from sharedAttrLib, which export sets. */
	private SharedAttrLib colorSource;

	private int outputState;

	
	
	/**
	 * Only shape objects of type 10 get an anchor. Numbering starts at 1 per writer, and the same
	 * number links the _com_, _anchor_ and _msocom_ ids.
	 */
	private void writeCommentAnchor(Element element, int cellIndex) {
		ShapeObject comment = (ShapeObject)(auxSheet.getCellObjectForFC(49, cellIndex));
		if(comment == null) return;
		if(comment.getObjectType() != 10) return;
	
		commentCount++;
		if (commentStore == null)
			commentStore = new IntObjectMap();
		// Maps the comment's column number to its sequence number.
		commentStore.put(comment.getColumnNumber(), commentCount);
		
		String idStr = intToCachedString(commentCount);
		Element ie = element.addIFElement("[if !supportAnnotations]", (short) 15);
		Element outerSpan = ie.addElement("SPAN");
		outerSpan.addAttribute("class", "msocomspan1");
		Element innerSpan = outerSpan.addElement("SPAN");
		innerSpan.addAttribute("class", "msocomspan2");
		String comIdStr = "_com_" + idStr;
		String ancId = "_anchor_" + idStr;
		innerSpan.addAttribute("id" , ancId);
		textBuffer.setLength(0);
		textBuffer.append("msoCommentShow('");
		textBuffer.append(comIdStr);
		textBuffer.append("','");
		textBuffer.append(ancId);
		textBuffer.append("')");
		innerSpan.addAttribute("onmouseover", textBuffer.toString());
		innerSpan.addAttribute("onmouseout", "msoCommentHide('"+comIdStr+"')");
		innerSpan.addAttribute("language", "JavaScript");
		Element anchorEle = innerSpan.addElement("a");
		anchorEle.addAttribute("class", "msocomanch");
		anchorEle.addAttribute("HRef", "#_msocom_" + idStr);
		anchorEle.addAttribute("Name", "_msoanchor_" + idStr);
		anchorEle.addText("[" + idStr + "]");
	}

	

	/**
	 * 将指定的颜色转为字符串
	 */
	private String colorToCss(Color color) {
		// A null colour falls back to "windowtext".
		return color != null? colorName(color, "windowtext") :
			"windowtext";
	}


	/**
	 * With bordersEnabled, border CSS is appended to styleBuffer. A side this cell lacks is taken
	 * from the touching side of its neighbour or from the neighbour's conditional format. Without
	 * it, the attributes are written through writeBorders only when attrIndex >= 0.
	 */
	private void writeBorders(int attrIndex, int rowAttr,
			Element element, int cellFlag) {
		if (bordersEnabled) {
			if (cellFlag == 1) {
				// For a vertical merge, the bottom comes from the last merged row. If that row has
				// none, it comes from the top border of the row below the merge.
				if (mergeRowSpan > 1 && !hasBorderAt(attrIndex, 3)) {
					int attr = sheet.getAttrIndex(curRow + mergeRowSpan - 1, curCol);
					if (hasBorderAt(attr, 3)) {
						DCellAttr attrs = (DCellAttr)attrTable.get(attr);
						styleBuffer.append(';');
						styleBuffer.append("border-bottom");
						styleBuffer.append(":");
						styleBuffer.append(borderWidthToCss(attrs.bbType, attrs.bbWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(attrs.bbType));
						styleBuffer.append(" ");
						styleBuffer.append(colorToCss(attrs.bbColor));
					} else {
						attr = sheet.getAttrIndex(curRow + mergeRowSpan, curCol);
						if (hasBorderAt(attr, 2) ||
								hasBorderOf(sheet.getConditionalFormat(curRow + 1, curCol), 2)) {
							DCellAttr attrs = (DCellAttr)attrTable.get(attr);
							if (attrs == null) {
								attrs = sheet.getConditionalFormat(curRow + 1, curCol);
							}
							styleBuffer.append(';');
							styleBuffer.append("border-bottom");
							styleBuffer.append(":");
							styleBuffer.append(borderWidthToCss(attrs.tbType, attrs.tbWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(attrs.tbType));
							styleBuffer.append(" ");
							styleBuffer.append(colorToCss(attrs.tbColor));
						}
					}
				}
				// For a horizontal merge, the right border comes from the last merged column. If
				// that column has none, it comes from the left border of the next column.
				if (colCount > 1 && !hasBorderAt(attrIndex, 1)) {
					int attr = sheet.getAttrIndex(curRow, curCol + colCount - 1);
					if (hasBorderAt(attr, 1)) {
						DCellAttr attrs = (DCellAttr)attrTable.get(attr);
						styleBuffer.append(';');
						styleBuffer.append("border-right");
						styleBuffer.append(":");
						styleBuffer.append(borderWidthToCss(attrs.rbType, attrs.rbWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(attrs.rbType));
						styleBuffer.append(" ");
						styleBuffer.append(colorToCss(attrs.rbColor));
					} else {
						attr = sheet.getAttrIndex(curRow, curCol + colCount);
						if (hasBorderAt(attr, 0) ||
								hasBorderOf(sheet.getConditionalFormat(curRow, curCol + 1), 0)) {
							DCellAttr attrs = (DCellAttr)attrTable.get(attr);
							if (attrs == null) {
								attrs = sheet.getConditionalFormat(curRow, curCol + 1);
							}
							styleBuffer.append(';');
							styleBuffer.append("border-right");
							styleBuffer.append(":");
							styleBuffer.append(borderWidthToCss(attrs.lbType, attrs.lbWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(attrs.lbType));
							styleBuffer.append(" ");
							styleBuffer.append(colorToCss(attrs.lbColor));
						}
					}
				}
			}
			// The cell above takes this top border as its border-bottom, so it is suppressed here
			// to avoid a doubled line. The same applies to left borders below.
			if (curRow > 0 && hasBorderAt(attrIndex, 2)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top:none");
			}
			if (curCol > 0 && hasBorderAt(attrIndex, 0)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left:none");
			}
			if(!hasBorderAt(attrIndex, 3)){ // 底边框
				int attr = sheet.getAttrIndex(curRow + 1, curCol); // 下面单元格的顶边框
				if (hasBorderAt(attr, 2) ||
						hasBorderOf(sheet.getConditionalFormat(curRow + 1, curCol), 2)) {
					DCellAttr attrs = (DCellAttr)attrTable.get(attr);
					if (attrs == null) {
						attrs = sheet.getConditionalFormat(curRow + 1, curCol);
					}
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer.append(borderWidthToCss(attrs.tbType, attrs.tbWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(attrs.tbType));
					styleBuffer.append(" ");
					styleBuffer.append(colorToCss(attrs.tbColor));
				}
			}
			if(!hasBorderAt(attrIndex, 1)){ // 右边框
				int attr = sheet.getAttrIndex(curRow, curCol + 1); // 右边单元格的左边框
				if (hasBorderAt(attr, 0) ||
						hasBorderOf(sheet.getConditionalFormat(curRow, curCol + 1), 0)) {
					DCellAttr attrs = (DCellAttr)attrTable.get(attr);
					if (attrs == null) {
						attrs = sheet.getConditionalFormat(curRow, curCol + 1);
					}
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer.append(borderWidthToCss(attrs.lbType, attrs.lbWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(attrs.lbType));
					styleBuffer.append(" ");
					styleBuffer.append(colorToCss(attrs.lbColor));
				}
			}
		} else if (attrIndex >= 0) {
			writeBorders(attrIndex, element);
		}
	}

	
	
	/**
	 * Style 0 and unknown codes fall back to "solid".
	 */
	private String borderStyleName(int style) {
		String name = "solid";
		switch (style) {
			case 1:
				name = "hairline";
				break;
			case 2:
				name = "dotted";
				break;
			case 3:
				name = "dashed";
				break;
			case 4:
				name = "dot-dash";
				break;
			case 5:
				name = "dot-dot-dash";
				break;
			case 6:
				name = "double";
				break;
			default:
				break;
		}
		return name;
	}


	/**
	 * Builds the table rows into a temporary file instead of the DOM and leaves only a
	 * "#RefFile@noEncode" marker text pointing at that file in the panel. Any exception is logged
	 * and swallowed, so the file and the marker may be missing or partial.
	 */
	private void writeTable(Element panel) {
		FileOutputStream fos = null;
		try {
			buildCommentMap();

			rowOutlineLevels = (int[]) (auxSheet.getCellObjectForFC(217, 4));

			writeColumns(panel);

			int[] rows = (int[]) (auxSheet.getCellObjectForFC(210, 9));
			Object[] autoFilter = null;
			if (rows != null && rows.length > 0) {
				autoFilter = auxSheet.getRowObject(rows[0]).clone();
			}
			int[] rows2 = (int[]) (auxSheet.getCellObjectForFC(210, 7));
			Vector certainValue = null;
			if (rows2 != null && rows2.length > 0) {
				certainValue = new Vector<Object[]>(rows2.length * 4 / 3 + 1);
				// The row objects are collected in reverse order of rows2.
				int i = rows2.length - 1;
				while (i >= 0) {
					certainValue.addElement(auxSheet.getRowObject(rows2[i]).clone());
					i--;
				}
			}
			if (certainValue != null && certainValue.size() > 0) {
				int certainSize = certainValue.size();
				// Each entry is {firstRow, lastRow, firstCol, lastCol}, where last = start + count
				// - 1. For example, start row 5 with 3 rows gives rows 5..7.
				this.spanTable = new int[certainSize][4];
				int i = 0;
				while (i < certainSize) {
					Object[] tempRowObj = (Object[]) certainValue.elementAt(i);
					spanTable[i][0] = Integer.parseInt(tempRowObj[1].toString());
					spanTable[i][1] = Integer.parseInt(tempRowObj[3].toString())
							+ Integer.parseInt(tempRowObj[1].toString()) - 1;
					spanTable[i][2] = Integer.parseInt(tempRowObj[2].toString());
					spanTable[i][3] = Integer.parseInt(tempRowObj[4].toString())
							+ Integer.parseInt(tempRowObj[2].toString()) - 1;
					i++;
				}
			}
			if (this.outputFormat == null) {
				outputFormat = new OutputFormat("  ", true);
				outputFormat.setEncoding(TextConstants.fileEncoding);
			}
			String fileName = BitFlags.getTempPath(".tmp"); // 缓存文件名
			fos = new FileOutputStream(fileName);
			XMLWriter hhtw = new HTMLWriter(fos, outputFormat);
			int rowHeight = sheet.getGlobalRowHeight();
			
			trimEmptyRows(rowHeight);
			
			Element tr = panel.addElement("tr");
			boolean[] cacheHidden = null; 
			// Hidden flags are cached once per column. curCol must therefore stay below
			// columnCount when it indexes cacheHidden.
			int i = columnCount;
			if(i > 0){
				cacheHidden = new boolean[i];
				while(--i >= 0){
					cacheHidden[i] = sheet.isColumnHide(i);
				}
			}
			boolean sheetHidden = sheet.isHide(); 
			// curRow is only advanced inside the body. A row for which writeRowHeight returns true
			// is skipped and its partly built tr is cleared.
			for (curRow = 0; curRow < columnLimit2;) {
				int rowAttr = sheet.getRowAttrIndex(curRow);
				if(writeRowHeight(tr, rowAttr, rowHeight)){
					curRow++;
					tr.removeAllChild();
					continue;
				}
				// The state key packs row and column as row * 100000 + col, so row 3, column 7 is
				// 300007. This only stays unique while the column count is below 100000.
				int rowKey = this.curRow * 100000;
				boolean rowHidden = sheet.isRowHide(this.curRow);
				// writeCell 自行把 curCol 移到下一个要输出的列
				for (curCol = 0; curCol < columnCount;) {
					int attr = this.cellStateTable.get(rowKey+curCol);
					rowSpan = 1;
					colSpan = 1;
					// State 1 marks the first cell of a merge. Other cells covered by a merged
					// range produce no td and are skipped.
					if (attr == 1) {
						updateMergeRange();
					} else {
						if (isInMergedRange(this.curRow, curCol)) {
							curCol++;
							continue;
						}
					}
					boolean hidden = cacheHidden[curCol] || rowHidden
							|| sheetHidden;
					Element td = tr.addElement("td");

					writeCell(td, rowAttr, autoFilter, certainValue, attr, hidden);
				}
				// A single tr element is reused for every row. It is written out, emptied and
				// finally removed from the panel.
				hhtw.write(tr, true);
				tr.removeAllChild();
				this.curRow += 1;
				// Flushes every 300 rows so the whole sheet is not held in the writer's buffer.
				if (curRow % 300 == 0) { // 每300行刷新一次输出
					hhtw.flush();
				}
			}
			panel.remove(tr);
			hhtw.flush();
			hhtw.close();
			panel.addText("#RefFile@noEncode" + fileName);

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			closeQuietly(fos);
		}
	}

	
   
	
    
	/**
	 * Widths 1.0, 1.5 and 2.25 map to 0.5pt, 1.0pt and 1.5pt, and double lines are always 2.0pt.
	 * Any other width is printed as is, so 0.75 gives "0.75pt", or "1.0pt" during EIO conversion.
	 */
	private String borderWidthToCss(int bType, float bWidth) {
		if(bType == 6){ // 双线
			return "2.0pt";
		}
		if(bWidth == 1.0d){
			return "0.5pt";
		} else if(bWidth == 1.5d){
			return "1.0pt";
		} else if(bWidth == 2.25d){
			return "1.5pt";
		}
		if(MainControl.forEIOConvert && bWidth <1){ // EIO转换时细线统一提升为1pt宽
			return "1.0pt";
		}
		return Float.toString(bWidth)
				.concat("pt");
	}


	private void writeDataTables(DoorsSheet sheet, Element element,
			int[] cellObjectTable) {
		if (cellObjectTable == null || cellObjectTable.length == 0)
			return;

		int size = cellObjectTable.length;
		QName dt = new QName("DataTable", namespaces.namespace);
		QName r = new QName("Range", namespaces.namespace);
		QName row = new QName("RowInputCell", namespaces.namespace);
		QName col = new QName("ColumnInputCell", namespaces.namespace);

		for (int i = 0; i < size; i++) {
			Object[] tableInfo = sheet.getSingleRowObjectForFC(cellObjectTable[i]);
			if (tableInfo == null) {
				continue;
			}

			int[] arr = (int[]) tableInfo[0];
			// Entries with fewer than 9 ints are skipped because indices up to 8 are read below.
			if (arr.length < 9) {
				continue;
			}

			Branch root = element.addElement(dt);

			// The first argument is the column, as in applyAutoFilter. The +1 starts one row and
			// one column inside the stored corners. For example, corners (0,0)-(5,3) give a range
			// starting at row 1, column 1 that is 3 wide and 5 high.
			String ref = SheetUtils.toRangeAddress(arr[2] + 1, arr[1] + 1,
					arr[4] - arr[2], arr[3] - arr[1]);
			root.addElement(r).addText(ref);

			// 单变量
			if (arr[0] == 0) {
				ref = SheetUtils.toRangeAddress(arr[6], arr[5], -1, -1);
				Element cell = root.addElement(row);
				cell.addText(ref);
				continue;
			}

			int curRowIndex, curColIndex;
			// 行变量
			if (arr[0] == 1) {
				curRowIndex = arr[6];
				curColIndex = arr[5];
			} else {
				// 行列变量
				ref = SheetUtils.toRangeAddress(arr[6], arr[5], -1, -1);
				Element cell = root.addElement(row);
				cell.addText(ref);

				curRowIndex = arr[8];
				curColIndex = arr[7];
			}
			ref = SheetUtils.toRangeAddress(curRowIndex, curColIndex, -1, -1);
			Element cell = root.addElement(col);
			cell.addText(ref);
		}
	}


	/**
	 * Writes one td and leaves curCol on the next column to output. A filled cell skips colSpan
	 * columns, while an empty cell moves on by one.
	 */
	private void writeCell(Element panel, int rowAttr, Object[] fInfo, 
			Vector<Object[]> fList, int cellFlag, boolean hidden) {
		if (!hidden) {
			panel.addAttribute("nowrap", "true");
		}
		panel.setIgnoreFormat(true);
		CellModel cellModel = sheet.getCell(curRow, curCol);
		HashMap<Integer, IntList[]> map;
		boolean hasTemporary = false;
		IntList[] arrayList = null;
		if (cellFlag == 1
				&& (map = cellObjectMap) != null
				&& map.size() > 0) {
			int endRow = rowSpan + curRow;
			for (int j = this.curRow; j < endRow; j++) {
				arrayList = cellObjectMap.get(j);
				if (arrayList != null) {
					int endCol = colSpan + curCol;
					for (int k = curCol; k < endCol; k++) {
						if (writeCellObjects(panel, arrayList, j, k))
							hasTemporary = true;
					}
				}
			}
		} else {
			if ((map = cellObjectMap) != null
					&& map.size() > 0) {
				arrayList = cellObjectMap.get(this.curRow);
				if (arrayList != null) {
					hasTemporary = this.writeCellObjects(panel, arrayList, this.curRow, this.curCol);
				}
			}
		}
		// 单元格里有浮动对象时，把实际内容放进一个单独的表格里
		if(hasTemporary){
			panel.addAttribute("align", "left");
			panel.addAttribute("valign", "top");
			if(colSpan > 1){
				panel.addAttribute("colspan", intToCachedString(colSpan));
			}
			if(rowSpan > 1){
				panel.addAttribute("rowspan", intToCachedString(rowSpan));
			}
			int w = 0, h = 0;
			for(int i=curCol; i<curCol + colSpan; i++){
				w += columnWidths[i];
			}
			for(int i=curRow; i<curRow + rowSpan; i++){
				h += sheet.getRowHeight(i);
			}
			panel.addAttribute("width", intToCachedString(w));
			panel.addAttribute("height", intToCachedString(h));
			Element layoutDiv = panel.addElement("SPAN");
			layoutDiv.addAttribute("style", "mso-ignore:vglayout2");
			Element layoutTable = layoutDiv.addElement("table");
			layoutTable.addAttribute("cellpadding", "0");
			layoutTable.addAttribute("cellspacing", "0");
			layoutTable.addAttribute("STYLE", "width:100%;table-layout:fixed;");
			Element layoutRow = layoutTable.addElement("tr");
			Element layoutCell = layoutRow.addElement("td");
			if(!hidden){
				layoutCell.addAttribute("nowrap", "true");
			}
			layoutCell.addAttribute("width", intToCachedString(w));
			layoutCell.addAttribute("height", intToCachedString(h));
			panel = layoutCell;
		}
		styleBuffer.setLength(0);
		int UMCol = 1;
		if (cellModel == null) {
			if (!hidden && this.hasConditionalFormat(this.spanTable, fList)) {
				this.writeBorders(resolveConditionalAttr(panel, fList, -1), rowAttr, panel, cellFlag);
				// Every style entry in styleBuffer starts with ';'. substring(1) drops the leading
				// one, and length > 1 means at least one entry was added.
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
					panel.addText(TextConstants.ideographicSpaceString);
				}
				UMCol += curCol;
			} else {
				int cellAttr = getAttrIndexAt(curRow, curCol);
				if (cellAttr >= 0)
					panel.addAttribute("class", getStyleId((DCellAttr) attrTable.get(cellAttr), true));
				if(!hasTemporary){
					writeBorders(cellAttr, rowAttr, panel, cellFlag);
					// curCol is advanced before writeMergedColumns, so that call starts from the
					// column after this one.
					curCol++;
					writeMergedColumns(panel, ((arrayList == null) ? null : arrayList[1]), fList, cellAttr);
					if (styleBuffer.length() > 1) {
						panel.addAttribute("style", styleBuffer.substring(1));
						if(!hidden){
							panel.addText(TextConstants.ideographicSpaceString);
						}
					}
					return;
				}
				UMCol += curCol;
			}
		} else {
			int cellAttr = cellModel.getAttrIndex();
			// Attribute fallback order is cell, then row, then column, then the sheet default.
			if (cellAttr < 0) {
				cellAttr = sheet.getRowAttrIndex(curRow);
				if(cellAttr < 0){
					cellAttr = sheet.getColAttrIndex(curCol);
				}
				if (cellAttr < 0) {
					cellAttr = sheet.getAttrIndex();
				}
			}
			this.writeCell(panel, cellModel, cellAttr, rowAttr, hidden);
			if (fInfo != null && fInfo.length > 0) {
				applyAutoFilter(panel, fInfo);
			}
			if(hidden){
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
				}
			} else {
				if (fList != null && fList.size() > 0) {
					cellAttr = resolveConditionalAttr(panel, fList, cellAttr);
				}
				this.writeBorders(cellAttr, rowAttr, panel, cellFlag);
				if (styleBuffer.length() > 1) {
					panel.addAttribute("style", styleBuffer.substring(1));
				}
			}
			UMCol += curCol + colSpan - 1;
		}
		curCol = UMCol;
	}


	private void applyAutoFilter(Element panel, Object[] fInfo) {
		BasicRange addr = (BasicRange) fInfo[0];
		int sRow = addr.getStartRow();
		// Filter attributes are written only on the filter's first row. The range attribute goes
		// only on its first column.
		if (curRow == sRow) {
			int eRow = addr.getEndRow();
			int sCol = addr.getStartColumn();
			int eCol = addr.getEndColumn();
			int count = 0;
			if (curCol == sCol) {
				QName attrName = new QName("autofilterrange", namespaces.namespace);
				panel.addAttribute(attrName, SheetUtils.toRangeAddress(sCol, sRow, eCol - sCol + 1, eRow - sRow + 1));
			}
			// count is this column's offset inside the filter range and indexes the per-column
			// type and row arrays.
			count += curCol - sCol;
			if (count >= 0 && (eCol - sCol) >= count) {
				int type = ((int[]) fInfo[1])[count];
				int[] rowIndex = (int[]) fInfo[2];
				Object[] fRowInfo = auxSheet.getRowObject(rowIndex[count]);

				if (type == 0) {
					QName attrName = new QName("autofilter", namespaces.namespace);
					panel.addAttribute(attrName, "all");
				} else if (type == 2 || type == 3 || type == 5 || type == 6) {
					Object tempObj;
					if ((tempObj = fRowInfo[0]) instanceof Boolean) {
						String choice = ((Boolean) tempObj).booleanValue() ? "bottom" : "top";
						QName attrName = new QName("autofilter", namespaces.namespace);
						panel.addAttribute(attrName, choice);
					}
					if ((tempObj = fRowInfo[2]) instanceof Boolean) {
						String value = ((Boolean) tempObj).booleanValue() ? fRowInfo[1].toString().concat("%")
								: fRowInfo[1].toString();
						QName attrName = new QName("autofiltervalue", namespaces.namespace);
						panel.addAttribute(attrName, value);
					}
				} else {
					QName attrName = new QName("autofilter", namespaces.namespace);
					panel.addAttribute(attrName, "custom");

					String filter = null;
					Object tempObj = fRowInfo[5];
					if (tempObj instanceof Boolean) {
						filter = ","+(((Boolean) tempObj).booleanValue()?"or":"and")+",";
					}
					tempObj = fRowInfo[3];
					int oper1 = 0;
					if (tempObj instanceof Integer) {
						oper1 = ((Integer) tempObj).intValue();
					}
					tempObj = fRowInfo[6];
					int oper2 = 0;
					if (tempObj instanceof Integer) {
						oper2 = ((Integer) tempObj).intValue();
					}
					Object value1 = fRowInfo[4];
					Object value2 = fRowInfo[7];
					if (value1 != null && value2 != null) {
						String value = this.buildComparison(oper1,value1.toString()) + filter
								+ this.buildComparison(oper2,value2.toString());
						// An empty second value leaves only the first condition.
						if(value2.toString().length() == 0){
							value = this.buildComparison(oper1,value1.toString());
						}
						panel.addAttribute("x:".concat("autofiltervalue"), value, false);
					}
				}
			}
		}
	}


	/**
	 * 取当前单元格的条件格式属性索引，并移除已经越过的条件格式区域
	 */
	private int resolveConditionalAttr(Element panel, Vector<Object[]> filterList, int attr) {
		int idx = 0;
		while (idx < filterList.size()) {
			Object[] tempRowObj = filterList.elementAt(idx);
			int sx, sy, ex, ey;
			if (tempRowObj.length > 6 && tempRowObj[6] != null) {
				BasicRange[] rs = (BasicRange[]) tempRowObj[6];
				sx = rs[0].r0();
				sy = rs[0].c0();
				ex = rs[0].r1();
				ey = rs[0].c1();
			} else {
				sx = Integer.parseInt(tempRowObj[1].toString());
				ex = Integer.parseInt(tempRowObj[3].toString()) + Integer.parseInt(tempRowObj[1].toString()) - 1;
				sy = Integer.parseInt(tempRowObj[2].toString());
				ey = Integer.parseInt(tempRowObj[4].toString()) + Integer.parseInt(tempRowObj[2].toString()) - 1;
			}
			if (sx <= curRow && curRow <= ex) {
				if (sy <= curCol && curCol <= ey) {
					DCellAttr attrs = sheet.getConditionalFormat(curRow, curCol);
					if (attrs != null) {
						if(bordersEnabled){
							appendCellStyle(attrs);
						}
						// The first covering range with a conditional format wins. Its attribute
						// is registered and a clone is kept in attrTable under the returned index.
						int index = attrRegistry.getAttrIndex2(attrs);
						attrTable.put(index, attrs.clone());
						return index;
					}
					++idx;
					continue;
				}
			}
			if (curRow > ex) {
				filterList.remove(tempRowObj);
				idx--;
			}
			++idx;
		}
		return attr;
	}

	private int workbookIndex;

	private boolean compact;

	/**
	 * Only style 3 maps to "double". Style 2 and every other value give "single".
	 */
	private String lineStyle(int style) {
		String s = "single";

		switch (style) {
		case 2:
			break;
		case 3:
			s = "double";
			break;
		}

		return s;
	}

	private String writeCell(Element paragraph, Element line, Object cellValue, int attrId, CellModel cell, boolean inMerge) {
		String text = "";
		int dataType = TypeRegistry.typeCodeOf(cellValue.getClass());
		DCellAttr attr = (DCellAttr) attrTable.get(attrId);
		if (!compact && attr == null) {
			attr = workbook.getDefAttr();
			if (attr == null) {
				attr = new DCellAttr();
			}
		}
		Element fontTag = paragraph;
		int horizontalAlign = 0;
		if (!inMerge && attr != null) {
			horizontalAlign = attr.horAlign;
			if (horizontalAlign > 0) {
				// Alignment 6 is written with the same name as alignment 2.
				if (horizontalAlign == 6) {
					horizontalAlign = 2;
				}
				line.addAttribute("align", alignName(horizontalAlign));
			}
			if (attr.isWrap) {
				line.addAttribute("nowrap", "false");
			}
			if (!compact) {
				fontTag = paragraph.addElement("font");
				String fontName = attr.enname;
				if (dataType == -1879048201) {
					if (attr.hasReplaceFontName && CommonFiles.isFontAvailable(attr.replaceFontName)) {
						fontName = attr.replaceFontName;
					}
				} else if (dataType == 995328) {
					if (attr.hasReplaceFontName && CommonFiles.isFontAvailable(attr.replaceFontName)) {
						fontName = attr.replaceFontName;
					}
				}
				fontTag.addAttribute("face", fontName);
				Color color = attr.hasFGround ? attr.fontColor : Color.BLACK;
				fontTag.addAttribute("color", colorName(color, "windowtext"));
				if (attr.hasNumber) {
					String format = attr.numberFormat;
					// With a "[Red]" format, negative values get a red font. The sign is read from
					// the raw value's string form, so "-0.5" counts as negative.
					if (format != null && format.indexOf("[Red]") != -1) {
						if (cellValue.toString().startsWith("-")) {
							fontTag.addAttribute("color", "#FF0000");
							fontTag.addAttribute("style", "mso-ignore:color");
						}
					}
				}
				if (attr.hasDelLine && attr.delLineType > 0) {
					// A strikeout flag with line type 0 adds no element. The same applies to
					// underline type 0 below.
					fontTag = fontTag.addElement("s");
				}
				if (attr.isBold) {
					fontTag = fontTag.addElement("B");
				}
				if (attr.isItalic) {
					fontTag = fontTag.addElement("I");
				}
				if (attr.hasUType && attr.underLineType != 0) {
					fontTag = fontTag.addElement("U");
				}
			}
		}
		boolean ruledTable = false;
		switch (dataType) {
		case 0:
			// An empty value with no resolved attribute writes nothing. This can only happen in
			// compact mode, since otherwise attr is defaulted above.
			if (attr == null) {
				return "";
			}
			// In compact mode a bordered empty cell gets an ideographic space, so the cell still
			// carries content for its border.
			if (compact && !inMerge && attr.hasBorder()) {
				text = TextConstants.ideographicSpaceString;
			}
			return text;
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:
			// Embedded objects are written through the shape writer and then released from the sheet
			ShapeObject pictureObj = FcShapeLayout.createPictureObject(auxSheet, sheet, attrTable, cell, curRow, curCol, cellValue, dataType, false);
			if (pictureObj != null) {
				VmlShapeWriter writer = cellRenderer;
				if (writer == null) {
					writer = new VmlShapeWriter(1, namespaces, this);
					cellRenderer = writer;
					cellRenderer.clearState();
				} else {
					writer.setSource(1, namespaces, this);
				}
				writer.writeSheetShape(fontTag, pictureObj, true, curRow, curCol);
				int handle = pictureObj.getShapePointer();
				// Negative handles and 0x7FFFFFFF are treated as "no object", and nothing is
				// released for them.
				if (handle >= 0 && handle != 0x7FFFFFFF) {
					auxSheet.modifyCellObject(26, handle, null);
				}
				handle = pictureObj.getDataPointer();
				if (handle >= 0 && handle != 0x7FFFFFFF) {
					auxSheet.modifyCellObject(48, handle, null);
				}
			}
			return text;
		case 2752512:
			text = ((FormulaCommonError) cellValue).getCommonErrorString();
			// '*' in the error string is written as '#' in the x:err attribute.
			line.addAttribute("x:err", text.replace('*', '#'));
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "center");
			}
			ruledTable = false;
			break;
		case 2883584:
			SheetFormula formula = (SheetFormula) cellValue;
			// When gridVisible is set, the formula text is written instead of its result.
			// writeWorksheetOptions emits DisplayFormulas under the same flag.
			if (gridVisible) {
				text = sheet.revert(formula, curRow, curCol);
			} else {
				Object result = formula.getValue();
				if (result instanceof Number) {
					ruledTable = true;
					line.addAttribute("x:num", result.toString());
					if (horizontalAlign == 0) {
						line.addAttribute("align", "right");
					}
					// A zero is formatted only when headingVisible is set, matching
					// DoNotDisplayZeros below. The test is done in float, so a value too small for
					// a float, such as 1e-50, also counts as zero.
					if (headingVisible || ((Number) result).floatValue() - 0.0F != 0.0F) {
						text = formatValue(attrId, result);
					} else if (!inMerge) {
						text = TextConstants.ideographicSpaceString;
					}
				} else if (result instanceof Picture) {
					text = "0";
					ruledTable = true;
				} else {
					if (result != null) {
						text = result.toString();
						boolean isBool = result instanceof Boolean;
						if (isBool) {
							text = text.toUpperCase();
						}
						if (horizontalAlign == 0 && !inMerge && (result instanceof FormulaCommonError || isBool)) {
							if (isBool) {
								text = text.toUpperCase();
							}
							line.addAttribute("align", "center");
						} else if (text.length() == 0) {
							if (!inMerge) {
								text = TextConstants.ideographicSpaceString;
							} else {
								text = "";
							}
						} else if (result instanceof AttrHelper || result instanceof LinkRangeModel) {
							text = "#NAME?";
						} else {
							text = result.toString();
						}
					} else {
						// A null formula result passes a null text to writeCellText with
						// ruledTable set.
						ruledTable = true;
						text = null;
					}
				}
			}
			if (compact) {
				writeFormula(formula, line);
			}
			break;
		case -1879048210:
		case -1879048209:
			// Same zero rule as for formula results. Here a hidden zero gets an ideographic space
			// even inside a merge.
			if (headingVisible || ((Number) cellValue).floatValue() - 0.0F != 0.0F) {
				text = formatValue(attrId, cellValue);
			} else {
				text = TextConstants.ideographicSpaceString;
			}
			line.addAttribute("x:num", cellValue.toString());
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "right");
			}
			ruledTable = true;
			break;
		case -1879048208:
		case -1879048207:
			if (headingVisible || ((Number) cellValue).floatValue() - 0.0F != 0.0F) {
				text = formatValue(attrId, cellValue);
			} else {
				text = TextConstants.ideographicSpaceString;
			}
			line.addAttribute("x:num", cellValue.toString());
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "right");
			}
			ruledTable = true;
			break;
		case -1879048203:
			text = ((Boolean) cellValue).toString().toUpperCase();
			if ((horizontalAlign == 0) && !inMerge) {
				line.addAttribute("align", "center");
			}
			break;
		case -1879048201:
			text = writeStyledText(fontTag, cellValue.toString(), attr, attrId);
			break;
		case 995328:
			// Text objects write their own cell text and bypass writeCellText.
			return writeCell(line, fontTag, cellValue, attr);
		default:
			return "";
		}

		writeCellText(line, fontTag, cell, text, attr, ruledTable, inMerge);
		return text;
	}

	private String verticalAlign(int value) {
		String s = "middle";
		switch (value) {
		case 0:
			s = "top";
		// Case 0 falls through into case 1's break, so it yields "top". Every unlisted value
		// yields "middle".
		case 1:
			break;
		case 2:
			s = "bottom";
			break;
		case 3:
			s = "justify";
			break;
		}
		return s;
	}

	private void writeShapes(Vector<BasicRange> regions, Worksheet tab, Element container) {
		if (regions == null) {
			return;
		}
		ObjectManager shapeManager = tab.getShapeModel();
		if (shapeManager == null) {
			return;
		}
		SSShapeObjectManager ssManager = (SSShapeObjectManager) shapeManager;
		int regionCount;
		int shapeCount;
		int i;
		VmlShapeWriter writer;
		ShapeObject[] selected;
		// While shapes are selected, and the formula bar is not editing an address, only the
		// selected shapes are written. Each is anchored at its own start cell and the regions are
		// ignored.
		if (ssManager.hasSelectedObject() && !MainApp.getInstance().getMainControl().formulaBar.isAddressEditing()) {
			selected = MainApp.getInstance().getActiveTable().getMediator().getSelectedObjects(3);
			regionCount = 0;
			shapeCount = selected.length;
			while (regionCount < shapeCount) {
				// The shape writer is created and cleared once. Later uses only re-point its
				// source, so any state it keeps carries over between objects.
				writer = cellRenderer;
				if (writer == null) {
					writer = new VmlShapeWriter(1, namespaces, this);
					cellRenderer = writer;
					cellRenderer.clearState();
				} else {
					writer.setSource(1, namespaces, this);
				}
				writer.writeSheetShape(container, selected[regionCount], false, selected[regionCount].getStartRow(),
						selected[regionCount].getStartColumn());
				regionCount++;
			}
			return;
		}
		int regionIdx = 0;
		int regionCount2 = regions.size();
		while (regionIdx < regionCount2) {
			BasicRange region = regions.elementAt(regionIdx);
			if (region != null) {
				// Outside a selection, each object found in a region is anchored at that region's
				// top-left cell. Null regions are skipped.
				Vector<ShapeObject> list = ssManager.getObjectsInRange(region.r0(), region.r1(), region.c0(), region.c1(), true);
				int shapeCount2 = list.size();
				i = 0;
				while (i < shapeCount2) {
					VmlShapeWriter writer2 = cellRenderer;
					if (writer2 == null) {
						writer2 = new VmlShapeWriter(1, namespaces, this);
						cellRenderer = writer2;
						cellRenderer.clearState();
					} else {
						writer2.setSource(1, namespaces, this);
					}
					writer2.writeSheetShape(container, list.elementAt(i), false, region.r0(), region.c0());
					i++;
				}
			}
			regionIdx++;
		}
	}

	// Copies as many characters as fit into the remaining width and returns how many were taken
	private int fitText(DCellAttr attr, String text) {
		// Widths add up per character against availWidth, and textBuffer holds the characters that
		// fit. availWidth is reduced only when the whole string fits. On overflow it is left
		// unchanged and the index of the first character that does not fit is returned.
		EIOCmpstFontMetrics metrics = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, attr));
		StringBuffer buf = textBuffer;
		buf.setLength(0);
		int length = text.length();
		int width = 0;

		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			width += metrics.charWidth(c);
			if (width > availWidth) {
				return i;
			}
			textBuffer.append(c);
		}

		availWidth -= width;
		return length;
	}

	private void writeColumns(Element tableElem) {
		Object sheetFlags = auxSheet.getCellObjectForFC(201, 4);
		// Bit 2 of this sheet flag word is used as the hidden default for columns that have no
		// format record.
		boolean defaultHidden = sheetFlags != null && (((Number) sheetFlags).intValue() & 2) == 2;
		int spaceWidth = sheet.getGlobalColumnWidth();
		columnWidths = new int[columnCount + 1];
		for (int i = columnCount; i >= 0; i--) {
			columnWidths[i] = sheet.getColumnWidth(i);
		}

		// calcMaxWrapRows may raise columnCount. In that case the per-column widths read above are
		// dropped, and every slot is reset to the default width.
		columnCount = calcMaxWrapRows(sheet, columnCount, spaceWidth);
		if (columnCount >= columnWidths.length) {
			columnWidths = new int[columnCount + 1];
			for (int i = columnCount; i >= 0; i--) {
				columnWidths[i] = spaceWidth;
			}
		}

		tableElem.addAttribute("border", "0");
		tableElem.addAttribute("cellpadding", "1");
		tableElem.addAttribute("cellspacing", "0");
		tableElem.addAttribute("nowrap", "true");
		tableElem.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
		String totalWidth;
		// When the row data size for -1 is 0, no col elements are written and the table width is
		// simply default width × columnCount.
		if (sheet.getRowDataSize(-1) == 0) {
			totalWidth = intToCachedString(spaceWidth * columnCount);
		} else {
			curCol = 1;
			int width;
			boolean isHidden;
			int accumulatedWidth = 0;

			// This writes columnCount + 1 col elements, for indexes 0..columnCount. It leaves
			// curCol at columnCount + 2, which later code reading curCol will see.
			while (curCol <= columnCount + 1) {
				Element colElem = tableElem.addElement("col");
				CellModel cellModel = sheet.getCell(-1, curCol - 1);
				styleBuffer.setLength(0);
				if (cellModel != null) {
					int styleId = cellModel.getAttrIndex();
					if (styleId >= 0) {
						DCellAttr cellAttr = (DCellAttr) attrTable.get(styleId);
						String styleName = getStyleId(cellAttr, false);
						colElem.addAttribute("class", styleName);
					}
				}
				RowColumnFormat header = sheet.getColumnHeader(curCol - 1);
				if (header != null && header.getGroupLevel() > 0) {
					styleBuffer.append("mso-outline-level" + ":");
					styleBuffer.append(header.getGroupLevel());
					styleBuffer.append(';');
				}

				Object data;
				if (cellModel != null && (data = cellModel.getCellValue()) != null) {
					RowColumnFormat colFormat = (RowColumnFormat) data;
					if (colFormat.isManualModify()) {
						styleBuffer.append("mso-width-source:userset;");
					}
					width = colFormat.getColumnWidth();
					// A negative stored width falls back to the default column width.
					if (width < 0) {
						width = spaceWidth;
					}
					isHidden = colFormat.isHide();
				} else {
					width = spaceWidth;
					isHidden = defaultHidden;
				}
				if (isHidden) {
					colElem.addAttribute("width", "0");
					styleBuffer.append("display:none");
					styleBuffer.append(';');
					styleBuffer.append("mso-width-alt:");
					// A hidden column keeps its real width in mso-width-alt, scaled by 32. For
					// example, width 64 gives 2048.
					styleBuffer.append(intToCachedString(width * 32));
				} else {
					colElem.addAttribute("width", intToCachedString(width));
					styleBuffer.append("width");
					styleBuffer.append(":");
					styleBuffer.append(Double.toString(NumberUtil.toPoints(width)));
					styleBuffer.append("pt");
				}
				accumulatedWidth += width;
				columnWidths[curCol - 1] = width;
				colElem.addAttribute("STYLE", styleBuffer.toString());
				curCol++;
			}
			totalWidth = intToCachedString(accumulatedWidth);
		}

		tableElem.addAttribute("width", totalWidth);
	}

	private void writeWorksheetOptions(Element parent, DoorsSheet docSheet, int zoom, FieldCodeWriter writer) {
		Element wsNode = parent.addElement(new QName("WorksheetOptions", namespaces.namespace));
		// Example: a global row height of 13.5 × Units.SCALE gives 270.
		int defaultHeight = (int) (sheet.getGlobalRowHeight() * 20 / Units.SCALE + .5);
		Element elem = wsNode.addElement(new QName("DefaultRowHeight", namespaces.namespace));
		elem.addText(intToCachedString(defaultHeight));
		if (!workbook.getRowSelectedFlag(docSheet)) {
			elem = wsNode.addElement(new QName("NoSummaryRowsBelowDetail", namespaces.namespace));
		}
		if (!workbook.getColumnSelectedFlag(docSheet)) {
			elem = wsNode.addElement(new QName("NoSummaryColumnsRightDetail", namespaces.namespace));
		}
		DoorsUnitUtil acess = sheet.getReportInfo();
		if (acess.isFitToPage()) {
			elem = wsNode.addElement(new QName("FitToPage", namespaces.namespace));
		}
		if (!MainControl.forEIOConvert) {
			writePrintSetup(wsNode, acess, writer);
		}
		Integer sheetFlags = (Integer) docSheet.getCellObjectForFC(201, 4);
		// Bit 1 of the same flag word that writeColumns reads marks ZeroHeight.
		if ((sheetFlags != null) && ((sheetFlags.intValue() & 1) == 1)) {
			elem = wsNode.addElement(new QName("ZeroHeight", namespaces.namespace));
		}
		Integer visibility = (Integer) docSheet.getCellObjectForFC(201, 4);
		if (visibility != null) {
			final int v = visibility.intValue();
			String content = null;
			// Both bits 0x04 and 0x08 set means very hidden. Bit 0x04 alone means hidden. Bit 0x08
			// alone writes nothing.
			if ((v & 0x0C) == 12) {
				content = "SheetVeryHidden";
				elem = wsNode.addElement(new QName("Visible", namespaces.namespace));
				elem.addText(content);
			} else if ((v & 0x04) == 4) {
				content = "SheetHidden";
				elem = wsNode.addElement(new QName("Visible", namespaces.namespace));
				elem.addText(content);
			}

		}
		Integer tabColor = (Integer) docSheet.getCellObjectForFC(201, 27);
		if (tabColor != null) {
			elem = wsNode.addElement(new QName("TabColorIndex", namespaces.namespace));
			int i = getPaletteIndex(tabColor.intValue());
			elem.addText(intToCachedString(i + 8));
		}
		writeProtection(wsNode);
		int[] pane = (int[]) docSheet.getCellObjectForFC(210, 1);
		if (pane == null) {
			// Returning here skips the view's options below: panes, zoom, gridlines.
			return;
		}
		int row = pane[0];
		Object[] val = docSheet.getRowObject(row);
		if (val == null) {
			return;
		}
		if (val[13] instanceof Integer) {
			Object[] paneVal = docSheet.getSingleRowObjectForFC((Integer) val[13]);
			if (paneVal != null) {
				if (paneVal[0] != null) {
					elem = wsNode.addElement(new QName("TopRowVisible", namespaces.namespace));
					elem.addText(paneVal[0].toString());
				}
				if (paneVal[1] != null) {
					elem = wsNode.addElement(new QName("LeftColumnVisible", namespaces.namespace));
					elem.addText(paneVal[1].toString());
				}
			}
		}
		if ((val[7] instanceof Integer) && ((Integer) val[7]).intValue() > 0) {
			int paneVal, paneType;
			if ((val[2] instanceof Integer)) {
				paneVal = ((Integer) val[2]).intValue();
				// Pane 0 and pane 3 swap numbers. Panes 1 and 2 are written unchanged.
				if (paneVal == 0) {
					paneType = 3;
				} else if (paneVal == 3) {
					paneType = 0;
				} else {
					paneType = paneVal;
				}
				elem = wsNode.addElement(new QName("ActivePane", namespaces.namespace));
				elem.addText(intToCachedString(paneType));
			}
			int splitMode = ((Integer) val[7]).intValue();
			// Split modes of 4 and above are written as frozen panes. Modes 1–3 are written as
			// plain splits.
			if (splitMode >= 4) {
				elem = wsNode.addElement(new QName("FreezePanes", namespaces.namespace));
				elem = wsNode.addElement(new QName("FrozenNoSplit", namespaces.namespace));
			}
			int widthTmp;
			widthTmp = 0;
			if (val[0] instanceof Float) {
				widthTmp = ((Float) val[0]).intValue();
			}
			// For modes 1–3 the stored float offset is scaled by 20. For example, 15.0 gives 300.
			// Otherwise the offset has the value stored under val[13] subtracted from it, and the
			// result is written only when positive.
			if (splitMode > 0 && splitMode < 4) {
				widthTmp *= 20;
			} else if (val[13] instanceof Integer) {
				Object w = docSheet.getCellObject((Integer) val[13], 1);
				if (w instanceof Integer) {
					widthTmp -= ((Integer) w).intValue();
				}
			}
			if (widthTmp > 0) {
				elem = wsNode.addElement(new QName("SplitVertical", namespaces.namespace));
				elem.addText(intToCachedString(widthTmp));
			}
			widthTmp = 0;
			if (val[1] instanceof Float) {
				widthTmp = ((Float) val[1]).intValue();
			}

			if (splitMode > 0 && splitMode < 4) {
				widthTmp *= 20;
			} else if (val[13] instanceof Integer) {
				Object w = docSheet.getCellObject((Integer) val[13], 0);
				if (w instanceof Integer) {
					widthTmp -= ((Integer) w).intValue();
				}
			}
			if (widthTmp > 0) {
				elem = wsNode.addElement(new QName("SplitHorizontal", namespaces.namespace));
				elem.addText(intToCachedString(widthTmp));
			}
			final int cells = FontMetricsUtil.getPaneIndex(splitMode, row, docSheet);
			Object[] cellVal = docSheet.getSingleRowObjectForFC(cells);
			if (cellVal != null) {
				if (cellVal[1] instanceof Integer) {
					elem = wsNode.addElement(new QName("LeftColumnRightPane", namespaces.namespace));
					elem.addText(cellVal[1].toString());
				}
				if (cellVal[0] instanceof Integer) {
					elem = wsNode.addElement(new QName("TopRowBottomPane", namespaces.namespace));
					elem.addText(cellVal[0].toString());
				}
			}
		}
		elem = wsNode.addElement(new QName("Panes", namespaces.namespace));
		writePanes(elem, val, docSheet);
		if (!sheet.getSheetChartFlag()) {
			int p;
			if (val[11] instanceof Float) {
				// The stored zoom is a fraction. For example, 1.25 gives 125. Only 10–400 is
				// written, and values outside it are left out rather than clamped.
				p = (int) (((Float) val[11]).floatValue() * 100);
				if (p <= 9 || p >= 401) {
				} else {
					elem = wsNode.addElement(new QName("Zoom", namespaces.namespace));
					elem.addText(intToCachedString(p));
				}

			}
			if (val[10] instanceof Float) {
				p = (int) (((Float) val[10]).floatValue() * 100);
				if (p <= 9 || p >= 401) {
				} else {
					elem = wsNode.addElement(new QName("PageBreakZoom", namespaces.namespace));
					elem.addText(intToCachedString(p));
				}

			}

		} else if (zoom > 0) {
			elem = wsNode.addElement(new QName("Zoom", namespaces.namespace));
			elem.addText(String.valueOf(zoom));
		}

		if (gridVisible) {
			elem = wsNode.addElement(new QName("DisplayFormulas", namespaces.namespace));
		}
		if (!headingVisible) {
			elem = wsNode.addElement(new QName("DoNotDisplayZeros", namespaces.namespace));
		}
		// Marks the sheet as selected when rowCount equals the sheet's id.
		if (rowCount == sheet.getID()) {
			elem = wsNode.addElement(new QName("Selected", namespaces.namespace));
		}

		if (val[3] instanceof Boolean && !((Boolean) val[3])) {
			elem = wsNode.addElement(new QName("DoNotDisplayGridlines", namespaces.namespace));
		}
		if (val[5] instanceof Boolean && !((Boolean) val[5])) {
			elem = wsNode.addElement(new QName("DoNotDisplayHeadings", namespaces.namespace));
		}
		if (val[8] instanceof Boolean && ((Boolean) val[8])) {
			elem = wsNode.addElement(new QName("ShowPageBreakZoom", namespaces.namespace));
		}
		if (val[4] instanceof Integer) {
			elem = wsNode.addElement(new QName("GridlineColorIndex", namespaces.namespace));
			int i = getPaletteIndex(((Integer) val[4]).intValue());
			// Color indexes are written offset by 8 from findOrAddColor's result. For example, 0
			// gives 8.
			elem.addText(intToCachedString(i + 8));
		}
	}

	private int colCount2;

	private Vector<Element2> getCommentCells(ShapeObject shape2){
		if(shape2==null ){
			return null;
		}
		ShapeEditor sed=shape2.getDataByPointer();
		if (!(sed instanceof TextObject)){
			return null;
		}
		TextObject td=(TextObject) sed;
		ComposeElement lafe=td.getRange();
		
		Document2 doc = TextControl.getInstance().getTextEditor(auxSheet, 12).getDocument();
		
		int startPara=lafe.getStartParaRow(doc);
		int endPara=lafe.getEndParaRow(doc);
		ParagraphElement pa=null;
		Vector<Element2> vev=new Vector<Element2>(2);
		int iAlign=0;
		int vAlign;
		if(endPara==startPara+1){
			Object[] objs = auxSheet.getSingleRowObjectForFC(startPara);
			int colCount=auxSheet.getColumnCount(startPara);
			
			colCount--;//回车
			if (colCount < 1){
				return null;
			}
			if (colCount == 1){					
				String str = ((Element2)objs[1]).getText();
				
				if (str.length() == 1){
					if (str.endsWith(String.valueOf('\n')) || str.endsWith(String.valueOf('\r'))){
						return null;
					}
				}
				vev.add((Element2)objs[1]);
			}
			else{
				for (int i = 1, size = objs.length; i < size; i++){
					if (objs[i] != null)
						vev.add((Element2)objs[i]);						
				}
			}
			pa=(ParagraphElement)objs[0];
		}else if (endPara > startPara){				
			
			for (int i = startPara; i < endPara; i++){
				Object[] objs = auxSheet.getSingleRowObjectForFC(i);
				if (objs != null){
					if (pa == null)
						pa = (ParagraphElement)objs[0];							
					for (int n = 1, size = objs.length; n < size; n++){
						if (objs[n] != null)
							vev.add((Element2)objs[n]);							
					}
				}
			}
		}
		if(pa!=null){
			if(AttributeUtil.hasAttribute(pa.getAttributes(), -329, doc)){
				WPStyleManager styleMgr=(WPStyleManager)doc.getAttributeStyleManager();
				iAlign=styleMgr.getParaAlignType(pa);
			}
			vAlign=TextAttrUtil.getVerticalAlign(shape2.getShareAttLib(),shape2.getTextAttRow(),shape2.getTextAttLib());
			if(iAlign==4){
				iAlign=7;
			}
			if(vAlign==4){
				vAlign=7;
			}
		}else{
			vAlign=0;
		}
		
		int indentFlag=TextAttrUtil.getIndentFlag(shape2.getShareAttLib(),shape2.getTextAttRow(),shape2.getTextAttLib());
		if((indentFlag==1||indentFlag==3)&&iAlign!=3){
			setTextAlign(3);
		}else{
			setTextAlign(iAlign);
		}
		setVerticalAlign(vAlign);
		return vev;
	}

	private String escapeSpaces(String patternStr){
		String attrStr=patternStr.trim();//此处只处理前后空格
		int k=attrStr.length() ;
		String reStr="";
		int pNum=0;//标记当前的空格数
		for (int i=0;i<k;i++){ 
			char ch = attrStr.charAt(i);
			if (ch == ' '){
				pNum++;
				if (pNum == 1){
					reStr += "<span style='mso-spacerun:yes'>&nbsp;";
				}
				else{
					if(pNum%5 == 0){
						continue;
					}
					reStr += "&nbsp;";
				}
			}
			else{
				String atr = attrStr.substring(i,i+1);
				if (pNum > 0){
					pNum = 0;
					reStr += "</span>" + atr;
				}
				else{
					reStr += atr;
				}
			}
		}
		if (pNum > 0){
			reStr += "</span>";
		}
		return reStr;
	}

	private void appendCellText(Element el, Vector<Element2> vev,ShapeObject so){
		ShapeEditor sed=so.getDataByPointer();
		if(!(sed instanceof TextObject)){
			return;
		}
		if(vev==null){
			return;
		}
		
		Document2 doc = TextControl.getInstance().getTextEditor(auxSheet, 12).getDocument();
		int vSize=vev.size();
		for(int i=0;i<vSize;i++){
			Element2 pe=vev.elementAt(i);
			AttributeSet2 as=pe.getAttributes();
			STAttrStyleManager mgr=(WPStyleManager)doc.getAttributeStyleManager();
			if (mgr.isFieldHidden(as)){ // 隐藏字段不输出
				continue;
			}
			String eleText= pe.getText();
			if(eleText==null||eleText.length()==0){
				continue;
			}
			String[]infos=FcShapeLayout.splitTextRuns(eleText);
			if(infos==null||infos.length==0){
				continue;
			}
			
			int spaceCount=infos.length;//保存当前文本框需要的字体数
			if(spaceCount>5000){//当前文本框需要的字体数超过当前设置的最大值
				Element child= el.addElement("font");
				el.setIgnoreFormat(true);
				
				DCellAttr tempDefaultAttr=buildFontAttr(mgr,as,FontUtil.isFarEastChar(eleText.charAt(0)));
				child.addAttribute("class", fontClassName(tempDefaultAttr));
				
				Element elAdd=child;
				if(tempDefaultAttr.hasDelLine&&tempDefaultAttr.delLineType>0){
					elAdd=child.addElement("S");
				}
				if(tempDefaultAttr.hasSupSub){
					int supSub=tempDefaultAttr.supSub;
					if(supSub==1){
						elAdd=child.addElement("SUP");
					}else if(supSub==2){
						elAdd=child.addElement("SUB");
					}
				}
				if( eleText.indexOf('\u000B')!=-1){
					eleText=eleText.replace('\u000B', '\n');
				}
				int pos=eleText.indexOf('\r');
				if (pos != -1)
					eleText = eleText.substring(0, pos);
				int enterPos=eleText.indexOf('\n');
				int iStart=0;
				while(enterPos!=-1){
					String strLine=eleText.substring(iStart, enterPos);
					if(strLine.length()!=0){
						elAdd.addText(strLine);
					}
					elAdd.addElement("BR");
					iStart=enterPos+1;
					enterPos=eleText.indexOf('\n', iStart);
				}
				if(iStart<eleText.length()){
					elAdd.addText(eleText.substring(iStart));
				}
			}else{
				for(int m=0;m<spaceCount;m++){
					Element child= el.addElement("font");
					el.setIgnoreFormat(true);
					
					String tempSubStr=infos[m];
					if(tempSubStr==null||tempSubStr.length()==0){
						continue;
					}

					DCellAttr tempDefaultAttr=buildFontAttr(mgr,as,FontUtil.isFarEastChar(tempSubStr.charAt(0)));
					child.addAttribute("class", fontClassName(tempDefaultAttr));
					
					Element elAdd=child;
					if(tempDefaultAttr.hasDelLine&&tempDefaultAttr.delLineType>0){
						elAdd=child.addElement("S");
					}
					if(tempDefaultAttr.hasSupSub){
						int supSub=tempDefaultAttr.supSub;
						if(supSub==1){
							elAdd=child.addElement("SUP");
						}else if(supSub==2){
							elAdd=child.addElement("SUB");
						}
					}
					if(FontUtil.isSymbolFont(mgr.getReplaceFontName(as))){
						char[] contentArr=tempSubStr.toCharArray();
						if(contentArr != null){
							for (int j=0;j<contentArr.length;j++){
								contentArr[j]&=0xfff;
							}
							tempSubStr=new String(contentArr);
						}
					}
					if( tempSubStr.indexOf('\u000B')!=-1){
						tempSubStr=tempSubStr.replace('\u000B', '\n');
					}
					int pos=tempSubStr.indexOf('\r');
					if (pos != -1)
						tempSubStr = tempSubStr.substring(0, pos);
					int enterPos=tempSubStr.indexOf('\n');
					int iStart=0;
					while(enterPos!=-1){
						String strLine=tempSubStr.substring(iStart, enterPos);
						if(strLine.length()!=0){
							elAdd.addText(strLine);
						}
						elAdd.addElement("BR");
						iStart=enterPos+1;
						enterPos=tempSubStr.indexOf('\n', iStart);
					}
					if(iStart<tempSubStr.length()){
						elAdd.addText(tempSubStr.substring(iStart));
					}
				}
			}
		}
	}

	private void writeCalculation(int mode, Element par){
		if (mode < 1 || mode > 2)
			return;
		
		par.addElement(new QName("CalcuLation", namespaces.officeNamespace))
			.addText((mode == 1) ?
				"ManualCalculation" : "SemiAutomaticCalculation");
	}

	private void writeComments(Element par){
		DefaultIValue dFvalue=new DefaultIValue();
		dFvalue.addAttribute("mso-element", "comment-list");
		par.add(new CompoundAttribute("STYLE",dFvalue));
		Element tempEl=par.addIFElement("[if !supportAnnotations]" , (short) 15).addElement("hr");
		tempEl.addAttribute("class", "msocomhide");
		tempEl.addAttribute("align", "left");
		tempEl.addAttribute("size", "1");
		tempEl.addAttribute("width", "33%");
		QName shapeName = new QName("SHAPE", namespaces.vmlNamespace);
		int column;
		String strcellShapetId;
		String cellAnchorId;
		int maxSize=commentIndexes.size();
		
		for (int i=0;i<maxSize;i++){
			column = commentIndexes.get(i);
			int row = lookupIndex(column);
			if (row != -1){
				strcellShapetId=intToCachedString(row);
				ShapeObject shp = (ShapeObject)auxSheet.getCellObjectForFC(49, column);
				Element  child=par.addElement("DIV");
				dFvalue=new DefaultIValue();
				dFvalue.addAttribute("mso-element", "comment");
				child.add(new CompoundAttribute("STYLE",dFvalue));
				Element commentDiv=child.addIFElement("[if !supportAnnotations]" , (short) 15).addElement("DIV");
				String comId="_com_"+strcellShapetId;
				cellAnchorId="_anchor_"+strcellShapetId;
				commentDiv.addAttribute("id", comId);
				commentDiv.addAttribute("class", "msocomtxt");
				styleBuffer.setLength(0);
				styleBuffer.append("msoCommentShow('");
				styleBuffer.append(comId);
				styleBuffer.append("','");
				styleBuffer.append(cellAnchorId);
				styleBuffer.append("')");
				commentDiv.addAttribute("onmouseover", styleBuffer.toString());
				commentDiv.addAttribute("onmouseout", "msoCommentHide('" + comId + "')");
				commentDiv.addAttribute("language", "JavaScript");
				
				commentDiv.addIFElement("" , (short) 19);
				
				Element commentBody=commentDiv.addElement("DIV");
				Element aTag=commentBody.addIFElement("[if !supportAnnotations]",(short) 15).addElement("a");
				aTag.addAttribute("class", "msocomhide");
				aTag.addAttribute("HRef", "#_msoanchor_"+strcellShapetId);
				aTag.addAttribute("Name", "_msocom_"+strcellShapetId);
				aTag.addText("["+strcellShapetId+"]");
				Element span=commentBody.addElement("SPAN");
				dFvalue=new DefaultIValue();
				dFvalue.addAttribute("mso-ignore", "vglayout");
				span.add(new CompoundAttribute("STYLE",dFvalue));

				Vector<Element2> vev = getCommentCells(shp);
				cellRenderer.writeSheetShape(span, shp, false, columnLimit2 - 2, 0);

				Element imElement=span.addElement("DIV");
				imElement.addAttribute(shapeName, cellRenderer.lookupString(shp.getColumnNumber()));
				dFvalue=new DefaultIValue();
				dFvalue.addAttribute("padding", ".75pt 0pt 0pt .75pt");
				dFvalue.addAttribute("text-align", BitFlags.getName(ColorUtil.alignNames , colCount2));
				imElement.add(new CompoundAttribute("STYLE", dFvalue));
				imElement.addAttribute("class", "shape");
				
				appendCellText(imElement, vev, shp);
				commentDiv.addIFElement("[if !supportAnnotations]", (short) 18);
			}
		}	
	}

	private void setTextAlign(int colCount) {
		colCount2 = colCount;
	}

	
	private String getDataTypeName(int dvt){
		switch (dvt){
			case 7:
				return "Custom";
			case 4:
				return "Date";
			case 6:
				return "TextLength";
			case 1:
				return "Whole";
			case 2:
				return "Decimal";
			case 3:
				return "List";
			case 5:
				return "Time";
		}
		return null;
	}

	private void setVerticalAlign(int colCount) {
		columnLimit = colCount;
	}

	private int spanColumns(int remaining,int col, int col2){
		if (canExtendRight(curRow, col)){
			int sz = col >= columnWidths.length ?
				sheet.getGlobalColumnWidth() : columnWidths[col];
			remaining -= sz;
			availWidth += sz;
			col2++;
			
			if (remaining > 0)
				col2 = spanColumns(remaining, col + 1, col2);
		}
		return col2;
	}

	private String getSeverityName(int severity){
		switch (severity){
			case 2:
				return "Info";
			case 1:
				return "Warn";
		}
		return null;
	}

	
	private DefaultIValue createPlacementValue(){
		DefaultIValue dFvalue=new DefaultIValue(true);
		dFvalue.setEscapeText(false); //使属性值不进行编码替换
		dFvalue.setQuoteStrategy(2);
		dFvalue.addAttribute("mso-data-placement", "same-cell");
		return dFvalue;
	}

	private String replaceChar(String eleText,char tempChar,String replace){
		styleBuffer.setLength(0);
		char[] contentArr=eleText.toCharArray();
		int len=contentArr.length;
		for(int i=0;i<len;i++){
			char c=contentArr[i];
			if(tempChar==c){
				styleBuffer.append(replace);
			}else{
				styleBuffer.append(c);
			}
		}
		return styleBuffer.toString();
	}

	private void writeWorksheet(Element wsEl, Worksheet ws, String dirPath, int iNo){
		wsEl.addElement(new QName("Name", namespaces.officeNamespace))
			.addText(ws.getName(),true);
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(dirPath);
		styleBuffer.append("/");
		styleBuffer.append("Sheet");
		styleBuffer.append(iNo);
		styleBuffer.append(fileExtension);
		wsEl.addElement(new QName("WorksheetSource", namespaces.officeNamespace))
		.addAttribute("HRef", styleBuffer.toString());

		int iWSType = 0;
		Number itemNo = (Number)ws.getAuxSheet().getCellObjectForFC(
			201, 3);
		if (itemNo != null){
			iWSType = itemNo.intValue();
		}
		if (iWSType > 0){
			Element wstEl = wsEl.addElement(new QName("WorksheetType",
				namespaces.officeNamespace));
			
			if (iWSType != 1){
				wsEl.remove(wstEl);
			}
			else{
				wstEl.addText("Chart");
			}
		}
	}

	
	private void writeTextWithBreaks(Element el, String text){
		int p0 = text.indexOf('\n');
		if (p0 < 0){
			if (text.indexOf(' ') != -1 ||
				BitFlags.needsPreserve(text)){
				el.addText(text);
			}
			else{
				el.addText(text, false);
			}
			return;
		}
		
		int p1 = p0 + 1;
		String str = text.substring(0, p0);
		if (str.indexOf(' ') != -1 ||
			BitFlags.needsPreserve(str)){
			el.addText(str);
		}
		else{
			el.addText(str, false);
		}
		el.addElement("BR");
		
		for (p0 = p1; (p1 = text.indexOf('\n', p0)) >= 0;){  //获取'\n'所在位置 
			str = text.substring(p0, p1);
			
			if (str.indexOf(' ') != -1 ||
				BitFlags.needsPreserve(str)){
				el.addText(str);
			}
			else{
				el.addText(str, false);
			}
			el.addElement("BR");
			p0 = p1 + 1;
		}
		
		str = text.substring(p0);
		if (str.indexOf(' ') != -1 ||
			BitFlags.needsPreserve(str)){
			el.addText(str);
		}
		else{
			el.addText(str, false);
		}
	}

	//写出工作表标签页文件tabscript.htm
	private void writeHtmlFile(String namePath,int length) throws  Exception{
		Document document = DocumentHelper.createDocument();
		Branch parentEl=document.addElement("html");
		Element child=parentEl.addElement("head");
		Element tempEl=child.addElement("meta");
		tempEl.addAttribute("http-equiv", "Content-Type");
		tempEl.addAttribute("content", TextConstants.htmlContentType,false);
		Element mainFileLink=child.addElement("link");
		mainFileLink.addAttribute("id" , "Main-File");
		mainFileLink.addAttribute("rel" , "Main-File");
		mainFileLink.addAttribute("href" , "../" + namePath.substring(namePath.lastIndexOf(File.separator) + 1));
		
		int activeSheetIndex = workbook.getSheetIndex(rowCount);
		addSheetScript(child, activeSheetIndex);
	
		Element styleElement=child.addElement("STYLE");
		styleBuffer.setLength(0);
		styleBuffer.append("\n<!--\n");
		styleBuffer.append("A {text-decoration:none;color:#000000;font-size:9pt;}");
		styleBuffer.append("\n");
		styleBuffer.append("-->\n");
		styleElement.addText(styleBuffer.toString(),false);
		Element baseEl=parentEl.addElement("body");
		baseEl.addAttribute("topmargin", "0");
		baseEl.addAttribute("leftmargin", "0");
		baseEl.addAttribute("bgcolor", "#808080");
		Element tp=baseEl.addElement("table");
		tp.addAttribute("border", "0");
		tp.addAttribute("cellspacing", "1");
		Branch root2=tp.addElement("tr");
		Vector<Worksheet> sheetVector=workbook.getSheetVector();
		for(int i=0;i<length;i++){
			Worksheet temSheet=sheetVector.elementAt(i);
			if(temSheet==null){
				continue;
			}
			if(temSheet.isHide()){
				continue;
			}
			Element p = root2.addElement("td");
			p.addAttribute("bgcolor", "#FFFFFF");
			DoorsSheet temAuxSheet = temSheet.getAuxSheet();
			Integer sheetColor = (Integer)temAuxSheet.getCellObjectForFC(
				201, 27);
			if (sheetColor != null){
				p.addAttribute("bgcolor", colorName(new Color(sheetColor.intValue()),"#FFFFFF"));
			}
			p.addAttribute("nowrap", "true");
			Element aNode=p.addElement("B").addElement("a");
			styleBuffer.setLength(0);
			styleBuffer.append("Sheet");
			styleBuffer.append(i+1);
			styleBuffer.append(fileExtension);
			aNode.addAttribute("href",styleBuffer.toString());
			aNode.addAttribute("target","frSheet");
			//表名颜色
			Element fNode = aNode.addElement("font");
			
			Integer nameColor=(Integer)temAuxSheet.getCellObjectForFC(201, 28);
			if(nameColor!=null){
				fNode.addAttribute("color", colorName(new Color(nameColor.intValue()),"#000000"));
			}
			
			fNode.addAttribute("STYLE","font-size:10pt");
			fNode.addText(temSheet.getName(),true);
		}
		FileOutputStream fileStream=new FileOutputStream(new File(namePath));
		HTMLWriter writer=new HTMLWriter(fileStream);
		styleBuffer.setLength(0);
		styleBuffer.append(namePath.substring(0,namePath.lastIndexOf(".")));
		styleBuffer.append(".files");
		styleBuffer.append(File.separator);
		styleBuffer.append("tabscript.htm");
		
		FileOutputStream scriptStream=new FileOutputStream(new File(styleBuffer.toString()));
		writer.getOutputFormat().setEncoding(TextConstants.fileEncoding);
		writer.setOutputStream(scriptStream);
		writer.write(document);
		document.clearContent();
		writer.close();
		scriptStream.close();
		fileStream.close();
	}

    private boolean spanEnabled;

	
	/**
	 * 写出工作表信息
	 */
	private void writeWorkbook(Element rootElement, String outDirPath) {
		Branch worksheetsBranch = rootElement.addElement(new QName("ExcelWorksheets", this.namespaces.namespace));
		Vector<Worksheet> sheets = this.workbook.getSheetVector();
		int sheetCount = sheets.size();
		QName worksheetQName = new QName("ExcelWorksheet", this.namespaces.namespace);
		for(int i = 0; i < sheetCount; i++){
			Worksheet sheet = sheets.elementAt(i);
			if(sheet == null){
				continue;
			}
			// Sheet numbers are 1-based vector positions; null sheets are skipped but still use up
			// their number.
			writeWorksheet(worksheetsBranch.addElement(worksheetQName), sheet, outDirPath, i + 1);
		}
		QName styleSheetQName = new QName("StyleSheet", this.namespaces.namespace);
		Element style = rootElement.addElement(styleSheetQName);
		// styleBuffer is reused as scratch space; the href ends in stylesheet.css, the same file
		// name writeStylesheet writes.
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(outDirPath);
		styleBuffer.append("/");
		styleBuffer.append("stylesheet");
		styleBuffer.append(".css");
		style.addAttribute("HRef", styleBuffer.toString());
		
		DoorsSheet sharedData = this.workbook.getDoorsSheet(600001);
		DoorsSheet sheetData = this.workbook.getDoorsSheet(0);
		
        int[] posRef = (int[]) sheetData.getCellObjectForFC(11, 1);
        if(posRef != null && posRef.length > 0){
	        // Only the first entry with number type 0 is used; the loop stops after it.
	        for(int pos : posRef){
				Object[] row = sheetData.getSingleRowObjectForFC(pos);
				if(row != null && SheetUtils.getNumberType(((Integer)row[0]).intValue()) != 0){
					continue;
				}
				if(row != null){
					// An option is written only when it is a Boolean false; true or any other
					// value writes nothing.
					if(row[1] instanceof Boolean && !((Boolean)row[1]).booleanValue()){
						 rootElement.addElement(new QName("HideHorizontalScrollBar", this.namespaces.namespace));
					}
					if(row[2] instanceof Boolean && !((Boolean)row[2]).booleanValue()){
						rootElement.addElement(new QName("HideVerticalScrollBar", this.namespaces.namespace));
					}
					if(row[3] instanceof Boolean && !((Boolean)row[3]).booleanValue()){
						rootElement.addElement(new QName("HideWorkbookTabs", this.namespaces.namespace));
					}
					
					int[] pixel = (int[]) sharedData.getCellObjectForFC(5, 2);
					//windows  height
					int height = (int) (pixel[5] * 15.45); 
					rootElement.addElement(new QName("WindowHeight", this.namespaces.namespace)).addText(
							intToCachedString(height));
					//windows width
					int width = (int) (pixel[4] * 15.04);
					rootElement.addElement(new QName("WindowWidth", this.namespaces.namespace)).addText(
							intToCachedString(width));
					//windows x
					int x = (int) (pixel[2] * 15.02);
					rootElement.addElement(new QName("WindowTopX", this.namespaces.namespace)).addText(intToCachedString(x));
					
					int y = (int) (pixel[3] * 15.45);
					rootElement.addElement(new QName("WindowTopY", this.namespaces.namespace)).addText(intToCachedString(y));
					
					int id = ((Integer)row[0]).intValue();
					int index = this.workbook.getSheetIndex(id);
					// Index 0 writes no ActiveSheet element.
					if(index > 0)
						rootElement.addElement(new QName("ActiveSheet", this.namespaces.namespace)).
							addText(intToCachedString(index));
					// SelectedSheets is written only when more than one sheet is selected.
					if(this.selectedSheetIds != null && this.selectedSheetIds.size() > 1)
						rootElement.addElement(new QName("SelectedSheets", this.namespaces.namespace)).
							addText(intToCachedString(this.selectedSheetIds.size()));
				}
				break;
			}
		}
		writeCalculation(SheetOptions.getSystemMode(), rootElement);
		if(SheetOptions.isFreezeEnabled())
			rootElement.addElement(new QName("DonotCalcuLateBeforeSave", this.namespaces.namespace));
		if(SheetOptions.isDoorsUnitSet(this.workbook.getParent()))
			rootElement.addElement(new QName("Date1904", this.namespaces.namespace));
		if(SheetOptions.isUseTabs())
			rootElement.addElement(new QName("RefModeR1C1", this.namespaces.namespace));
		if(!this.drawingsVisible)
			rootElement.addElement(new QName("DisplayDrawingObjects", this.namespaces.namespace)).addText("HideAll");
		 
		writeProtection2(rootElement);
	}

	
	/**
	 * 写出条件格式信息
	 */
	private void writeConditionalFormats(Element sheetElement, int[] aryidx) {
		int cfCount = aryidx.length;
		QName formattingQName = new QName("ConditionalFormatting", this.namespaces.namespace);
		QName rangeQName = new QName("Range", this.namespaces.namespace);
		QName conditionQName = new QName("Condition", this.namespaces.namespace);
		QName qualifierQName = new QName("Qualifier", this.namespaces.namespace);
		QName value1QName = new QName("Value1", this.namespaces.namespace);
		
		for(int i = 0; i < cfCount; i++){
			Object[] objs = this.auxSheet.getRowObject(aryidx[i]);
			// Fields 1 to 4 hold row1, col1, row2, col2 and are parsed from their string form;
			// toRangeAddress takes the column before the row.
			int row1 = Integer.parseInt(objs[1].toString());
			int row2 = Integer.parseInt(objs[3].toString());
			String range = SheetUtils.toRangeAddress(Integer.parseInt(objs[2].toString()), row1,
					Integer.parseInt(objs[4].toString()), row2);
			// A null range ends the whole method, so no later formats are written.
			if(range == null){
				return;
			}
			Branch fcBranch = sheetElement.addElement(formattingQName);
			fcBranch.addElement(rangeQName).addText(range);
			// Field 5 holds the row indices of this range's conditions, one Condition element
			// each.
			int indexCondition = ((int[])objs[5]).length;
			for(int j = 0; j < indexCondition; j++){
				writeFormulaValues(fcBranch.addElement(conditionQName), 
						this.auxSheet.getRowObject(((int[])objs[5])[j]), qualifierQName, value1QName);
			}
		}
	}

	/**
	 * 创建超链接
	 */
	private Element writeHyperlink(Element parentElement, CellModel cell, int fmtIndex, int cellIndex) {
		// With no hyperlink the parent comes back unchanged; otherwise the SPAN inside the link is
		// returned so cell text lands inside it.
		HyperLink hOb = (HyperLink)this.auxSheet.getCellObjectForFC(30, cellIndex);
		if(hOb != null){
			Element a = parentElement.addElement("a");
			int flag = hOb.getHyperlinkIndex();
			String address = hOb.getHyperlinkAddress();
			String tooltip = hOb.getTipText();
			if(tooltip != null && tooltip != ""){
				a.addAttribute("title", tooltip, true);
			}
			//判断超链接类型
			if(flag == 1){//本地超链接
				if(hOb.getHyperlinkType() == 0){
					// The last '!' splits the sheet name from the cell reference; "Data!A1" with
					// sheet index 2 and ".htm" becomes "Sheet3.htm#Data!A1", and an unknown sheet
					// (index -1) leaves it as it is.
					int sharpIndex = address.lastIndexOf('!');
					if(sharpIndex >= 0){
						String sheetName = address.substring(0, sharpIndex);
						sheetName = LinkPathUtils.toSheetName(sheetName);
						int sheetIndex = this.workbook.getSheetIndex(sheetName) + 1;
						if(sheetIndex > 0){
							address = "Sheet" + sheetIndex + this.fileExtension + "#" + address;
						}
					}else{
						address = "#" + address;
					}
				}else{
					//定位到当前电子表格中指定的位置
					address = "#" + address;
				}
			}else if(flag == 3 && !address.startsWith("mailto:")){//电子邮件网址
				address = "mailto:" + address;
			}else if(flag == 0){//外部数据文件
				// Lowercased, so the prefix checks ignore case; non-URL targets return the bare
				// link element with no styled SPAN.
				String url = hOb.getAbsoluteAddress().toLowerCase();//忽略大小写
				//http:、https:、www.、ftp://、news:、javascript:打头的都当做url
				if(!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www.") || url.startsWith("ftp://") ||
						url.startsWith("news:") || url.startsWith("javascript:"))){//不是url时，添加"file:///"
					a.addAttribute("href", "file:///" + hOb.getAbsoluteAddress(), false);
					return a;
				}
			}
			// Script-scheme addresses get no href, but the link text is still written.
			if(!isScriptUrl(address)){
				a.addAttribute("href", address, true);
			}
			parentElement = a.addElement("SPAN");
			if(fmtIndex >= 0){
				//判断是否有其它单元格样式
				DCellAttr attr = (DCellAttr)this.attrTable.get(fmtIndex);
				if(attr != null){
					String style = "";
					// The default link underline is removed only when the format has no underline
					// type.
					if(attr.underLineType <= 0){
						style += "text-decoration:none;";
					}
					style += "color:" + this.colorName(attr.fontColor, "windowtext");
					parentElement.addAttribute("STYLE", style);
				}
			}
		}
		return parentElement;
	}

	/**
	 * 判断链接地址是否为脚本协议
	 */
	private static boolean isScriptUrl(String address) {
		if(address == null){
			return false;
		}
		// Every character up to and including space is dropped before matching, so "
		// java\tscript:" is still caught; the check ignores case.
		StringBuilder sb = new StringBuilder(address.length());
		for(int i = 0; i < address.length(); i++){
			char c = address.charAt(i);
			if(c > ' '){
				sb.append(c);
			}
		}
		String scheme = sb.toString().toLowerCase();
		return scheme.startsWith("javascript:") || scheme.startsWith("vbscript:");
	}

	/**
	 * 获取单元格样式字符串
	 */
	private void appendCellStyle(DCellAttr attr) {
		// Every property starts with ';', so the buffer can already hold earlier entries.
		if(this.spanEnabled){
			this.styleBuffer.append(";mso-ignore:style");
		}
		//颜色
		if(attr.hasFGround && attr.fontColor != null){
			this.getPaletteIndex(attr.fontColor.getRGB());
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append(this.colorName(attr.fontColor, "windowtext"));
		}else{
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append("windowtext");
		}
		//字体粗细
		if(attr.isBold){
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":");
			this.styleBuffer.append("700");
		}else{
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":400");
		}
		//字体风格
		if(attr.isItalic){
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("italic");
		}else{
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append("normal");
		}
		//下划线
		if(attr.hasUType && attr.underLineType != 0){
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-decoration");
			this.styleBuffer.append(":");
			this.styleBuffer.append("underline");
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-underline-style");
			this.styleBuffer.append(":");
			this.styleBuffer.append(this.lineStyle(attr.underLineType));
		}
		//删除线
		if(attr.hasDelLine && attr.delLineType > 0){
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-line-through");
			this.styleBuffer.append(":");
			this.styleBuffer.append("single");
		}
		// Only left and top borders are written here.
		if(attr.hasLeftB && attr.lbType != -1){
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-left");
			this.styleBuffer.append(":");
			this.styleBuffer.append(this.borderWidthToCss(attr.lbType, attr.lbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(this.borderStyleName(attr.lbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(this.colorToCss(attr.lbColor));
		}
		if(attr.hasTopB && attr.tbType != -1){
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-top");
			this.styleBuffer.append(":");
			this.styleBuffer.append(this.borderWidthToCss(attr.tbType, attr.tbWidth));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(this.borderStyleName(attr.tbType));
			this.styleBuffer.append(" ");
			this.styleBuffer.append(this.colorToCss(attr.tbColor));
		}
		if(attr.hasFillEffect){
			Color fillColor = this.getFillColor(attr);
			if(fillColor != null){
				this.getPaletteIndex(fillColor.getRGB());
			}
			this.styleBuffer.append(';');
			this.styleBuffer.append("background");
			this.styleBuffer.append(":");
			// With no fill color the background is "auto".
			this.styleBuffer.append(this.colorName(fillColor, "auto"));
			this.styleBuffer.append(';');
			this.styleBuffer.append("mso-pattern");
			this.styleBuffer.append(":");
			this.styleBuffer.append("auto none");
		}
	}

	/**
	 * 将字符串写到HTML输出对象中
	 */
	private void writeRunText(Element parent, String text, String clsName, DCellAttr attr, boolean isRelFont, boolean area) {
		// A lone newline becomes a BR and nothing else; no class is set.
		if(String.valueOf('\n').equals(text)){
			parent.addElement("BR");
			return;
		}
		if(isRelFont){
			parent.addAttribute("class", clsName);
		}
		Element p2 = null;
		// Strikethrough wraps any superscript or subscript, giving s/sup or s/sub.
		if(attr.hasDelLine && attr.delLineType > 0){//删除线
			p2 = parent.addElement("s");
			if(attr.hasSupSub && attr.supSub == 1){//上角标
				p2 = p2.addElement("sup");
				if(!area)
					p2.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(p2, text, true);
			}else if(attr.hasSupSub && attr.supSub == 2){//下角标
				p2 = p2.addElement("sub");
				if(!area)
					p2.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(p2, text, true);
			}else{
				if(!area)
					p2.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(p2, text, true);
			}
		}
		if(attr.hasSupSub && !attr.hasDelLine){
			if(attr.supSub == 1){
				p2 = parent.addElement("sup");
				if(!area)
					p2.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(p2, text, true);
			}else if(attr.supSub == 2){
				p2 = parent.addElement("sub");
				if(!area)
					p2.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(p2, text, true);
			}
		}
		if(!attr.hasDelLine && !attr.hasSupSub){
			// Text with no space, blank text, relative fonts or text needing escapes goes through
			// symbol mapping.
			if(text.indexOf(' ') == -1 || isBlankString(text) || isRelFont || emo.commonkit.BitFlags.needsPreserve(text)){
				if(!area)
					parent.addText(this.mapSymbolChars(text));
				else
					this.addTextWithBreaks(parent, text, true);
			}else{
				if(area)
					this.addTextWithBreaks(parent, text, false);
				else
					parent.addText(this.mapSymbolChars(text), false);//非多行文本时，需原样保留空白字符
			}
		}
	}

	
	/**
	 * 将样式表写入样式表文件中
	 * @param writer
	 * @param outDirPath
	 */
	private void writeStylesheet(HTMLWriter writer, String outDirPath) {
		try{
			Document document = DocumentHelper.createDocument();
			Element rootEle = document.getRootElement();
			if(rootEle == null){
				document.addElement("");
			}
			// The root is read again after addElement, which creates it when missing.
			rootEle = document.getRootElement();
			this.writeStyleElements(rootEle);
			//创建输出流
			this.styleBuffer.setLength(0);
			this.styleBuffer.append(outDirPath);
			this.styleBuffer.append(File.separator);
			this.styleBuffer.append("stylesheet");
			this.styleBuffer.append(".css");
			FileOutputStream stream = new FileOutputStream(this.styleBuffer.toString());
			//写
			writer.setOutputStream(stream);
			// CSS mode is only on for this write and is turned back off so later writes with the
			// same writer produce HTML.
			writer.getOutputFormat().setCSS(true);
			writer.write(document);
			document.clearContent();
			stream.close();
			writer.getOutputFormat().setCSS(false);
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}
	}

	
	/**
	 * 将Color对象转换为RGB字符串
	 */
	String colorName(Color color, String defaultName){
		if(color == null)
			return defaultName;
		// The first name computed for a color is cached and reused even if a later call passes a
		// different default.
		String name = this.colorNames.get(color);
		if(name == null){
			name = HtmlUtils.toHexColor(color, defaultName);
			this.colorNames.put(color, name);
		}
		return name;
	}

	/**
	 * 将单元格内的文本(字符、字符串、公式)写入到HTML中
	 */
	private String writeCell(Element parent, Element e, Object cellObj, DCellAttr attr){
		Element container = e;
		boolean isWrap = false;
		if(attr != null){
			isWrap = attr.isWrap;
		}
		e.setIgnoreFormat(true);
		ComposeElement d = (ComposeElement)cellObj;
		//保存撇号前缀
		String plainText = SheetUtils.getPlainText(d);
		// The x:str value keeps the apostrophe prefix so the cell content stays a string.
		if(attr != null && attr.isApostrophe){
			//设置x:str属性以保证字符串内容
		    e.addAttribute("x:str", "'".concat(plainText), true);
		}
		Element2[] paras = this.attrModel.getParagraphs0(d);
		int paraCount = paras.length;
		int n = 0;
		// Sums leaf counts over all paragraphs; the reverse order does not change the total.
		for(int i = paraCount - 1; i >= 0; i--){
			n += this.attrModel.getLeafCount0(paras[i]);
		}
		if(n > 0){
			long offset = paras[0].getStartOffset(this.attrModel);
			int orgW = this.sheet.calculateWidth(this.curRow, this.curCol, false);
			//缩进也会影响文本显示，需要考虑
			if(attr != null && attr.hasLeftIndent && attr.leftIndent > 0){
				orgW+= attr.leftIndent * 28;
			}
			// Available width is the current column plus the next colSpan-1 columns, reusing the
			// last column's width past the end; widths {50,60,70}, curCol 1, colSpan 3 give
			// 60+70+70=200.
			this.availWidth = this.columnWidths[this.curCol];
			if(this.colSpan > 1){
				for(int i = 1; i < this.colSpan; i++){
					if(i + this.curCol >= this.columnWidths.length){
						this.availWidth += this.columnWidths[this.columnWidths.length - 1];
					}else{
						this.availWidth += this.columnWidths[this.curCol + i];
					}
				}
			}
			int jointColCount = 1;
			// Extra columns are only looked for when spanning is on and the measured text is wider
			// than that width; spanColumns gets just the overflow.
			if(this.spanEnabled && orgW > this.availWidth){
				jointColCount = this.spanColumns(orgW - this.availWidth, this.curCol, 1);
			}
			if(jointColCount > 1 && (!isWrap || (isWrap && attr.horAlign == 6))){
				if(jointColCount > this.colSpan){
					parent.addAttribute("colspan", Integer.toString(jointColCount));
					this.styleBuffer.append(';');
					// appendCellStyle may already have written ";mso-ignore:style", so "colspan "
					// goes in right after that colon to give "mso-ignore:colspan style"; only
					// without it is a new mso-ignore entry appended.
					int idx = this.styleBuffer.indexOf("mso-ignore" + ":");
					if(idx > -1){
						this.styleBuffer.insert(idx + ("mso-ignore" + ":").length(), "colspan" + " ");
					}else{
						this.styleBuffer.append("mso-ignore");
						this.styleBuffer.append(":");
						this.styleBuffer.append("colspan");
					}
					// colSpan grows to the joined count so it covers every column the cell now
					// spans.
					if(jointColCount > this.colSpan){
						this.colSpan = jointColCount;
					}
				}
			}
			boolean lastIsSynDis = false;
			String type;
			for(int k = 0; k < n; k++){
				Element2 leaf = this.attrModel.getLeaf(offset);
				String text = this.getLineText(leaf, k == n - 1);
				if(text == null || text.length() == 0){
					// The offset must advance past skipped leaves too, or getLeaf would return the
					// same empty leaf again.
					offset += leaf.getLength(this.attrModel);
					continue;//跳过空叶子
				}
				int len = text.length();
				// Font attributes depend on whether the leaf's first character is half-width.
				DCellAttr leafAttr = this.buildFontAttr(this.styleManager, leaf.getAttributes(), !FontUtil.isHalfWidthChar(text.charAt(0)));
				type = this.fontClassName(leafAttr);
				// Once a leaf has been split, container is the hidden SPAN and this stays true, so
				// every later leaf is written whole into that hidden part.
				if(lastIsSynDis){
					this.writeRunText(container.addElement("font"), text, type, leafAttr, true, isWrap);
				}else if(isWrap || (attr != null && attr.horAlign == 5)){
					//自动换行或该对齐方式时，整段文本全部写出
					this.writeRunText(container.addElement("font"), text, type, leafAttr, true, isWrap);
				}else{
					// The visible run is taken from textBuffer, and the rest of text from index
					// fit onward goes into a SPAN styled display:none.
					int fit = fitText(leafAttr, text);
					this.writeRunText(container.addElement("font"), this.textBuffer.toString(), type, leafAttr, true, isWrap);
					if(fit < len){//分段显示
						container = container.addElement("SPAN");
						this.writeRunText(container.addElement("font"), text.substring(fit, len), type, leafAttr, true, isWrap);
						container.addAttribute("STYLE", "display:none");
						lastIsSynDis = true;
					}
				}
				offset += leaf.getLength(this.attrModel);
			}
		}
		return plainText;
	}

    private boolean active;

    private IntObjectMap indexMap;

    /**
     * This value is the attribute key passed to every FillPaintKit lookup in getFillColor.
     */
    private static final int FILL_THEME_TYPE = 268435479;

    private void addCommentScript(Element e) {
        Branch element = e.addIFElement("[if !supportAnnotations]", (short) 15);
        Element styleEle = element.addElement("STYLE"); // NOI18N
        styleEle.addAttribute("id", "dynCom"); // NOI18N
        styleEle.addAttribute("type", "text/css"); // NOI18N
        styleEle.addComment(" "); //NOI18N
        styleBuffer.setLength(0);
        styleBuffer.append("\n"); //NOI18N
        // The comment box is placed half an anchor height to the right of the anchor. It flips to
        // the left only when it would pass the right edge of the visible body and still fits on
        // the left. Example: x=100, aw=10, ah=8, cw=200, bw=250, bsl=0: 304 > 250, but
        // 100+10-4-200 = -94 < 0, so left = 104.
        styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   if(msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("   {\n"); //NOI18N
        styleBuffer.append("       c = document.all(com_id);\n"); //NOI18N
        styleBuffer.append("       a = document.all(anchor_id);\n"); //NOI18N
        styleBuffer.append("       if (null != c)\n"); //NOI18N
        styleBuffer.append("       {\n"); //NOI18N
        styleBuffer.append("           var cw = c.offsetWidth;\n"); //NOI18N
        styleBuffer.append("           var ch = c.offsetHeight;\n"); //NOI18N
        styleBuffer.append("           var aw = a.offsetWidth;\n"); //NOI18N
        styleBuffer.append("           var ah = a.offsetHeight;\n"); //NOI18N
        styleBuffer.append("           var x = a.offsetLeft;\n"); //NOI18N
        styleBuffer.append("           var y = a.offsetTop;\n"); //NOI18N
        styleBuffer.append("           var el = a;\n"); //NOI18N
        styleBuffer.append("           while (el.tagName != \"BODY\")\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               el = el.offsetParent;\n"); //NOI18N
        styleBuffer.append("               x = x + el.offsetLeft;\n"); //NOI18N
        styleBuffer.append("               y = y + el.offsetTop;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           var bw = document.body.clientWidth;\n"); //NOI18N
        styleBuffer.append("           var bh = document.body.clientHeight;\n"); //NOI18N
        styleBuffer.append("           var bsl = document.body.scrollLeft;\n"); //NOI18N
        styleBuffer.append("           var bst = document.body.scrollTop;\n"); //NOI18N
        styleBuffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           else\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.left = x + ah/2;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.top = y + ah/2 - ch;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           else\n"); //NOI18N
        styleBuffer.append("           {\n"); //NOI18N
        styleBuffer.append("               c.style.top = y + ah/2;\n"); //NOI18N
        styleBuffer.append("           }\n"); //NOI18N
        styleBuffer.append("           c.style.visibility = \"visible\";\n"); //NOI18N
        styleBuffer.append("       }\n"); //NOI18N
        styleBuffer.append("   }\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n"); //NOI18N
        styleBuffer.append("function msoCommentHide(com_id)\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   if(msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("   {\n"); //NOI18N
        styleBuffer.append("       c = document.all(com_id)\n"); //NOI18N
        styleBuffer.append("       if (null != c)\n"); //NOI18N
        styleBuffer.append("       {\n"); //NOI18N
        styleBuffer.append("           c.style.visibility = \"hidden\";\n"); //NOI18N
        // Hiding also moves the box to -10000, the same off-screen spot the msocomtxt rule starts
        // it at.
        styleBuffer.append("           c.style.left = \"-10000\";\n"); //NOI18N
        styleBuffer.append("           c.style.top = \"-10000\";\n"); //NOI18N
        styleBuffer.append("       }\n"); //NOI18N
        styleBuffer.append("   }\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n");
        styleBuffer.append("function msoBrowserCheck()\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        // Only one character after "MSIE " is read as the version. For example, "MSIE 6.0" gives
        // "6", which passes the >= 4 test.
        styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n"); //NOI18N
        styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n"); //NOI18N
        styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n"); //NOI18N
        styleBuffer.append("   return ie4;\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        styleBuffer.append("\n"); //NOI18N
        styleBuffer.append("if (msoBrowserCheck())\n"); //NOI18N
        styleBuffer.append("{\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n"); //NOI18N
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n"); //NOI18N
        styleBuffer.append("}\n"); //NOI18N
        Element scriptEle = element.addElement("script"); //NOI18N
        scriptEle.addAttribute("language", "JavaScript"); //NOI18N
        // The script body is emitted as a comment inside the script element.
        scriptEle.addComment(styleBuffer.toString());
    }

    private int lookupIndex(int index) {
        // Returns -1 when there is no map or no entry for the index. Mapped values must be
        // Integer.
        IntObjectMap indexMap = this.commentStore;
        if (indexMap != null) {
            Object o = indexMap.get(index);
            if (o != null) {
                return ((Integer) o).intValue();
            }
        }
        return -1;
    }

    private void writeFormula(SheetFormula formula, Element element) {
        int type = formula.getFormulaType();
        switch (type) {
            // Type 2 is written as an array formula. Type 3 writes nothing for this cell.
            case 2:
                writeArrayFormula(formula, element);
                break;
            case 3:
                break;
            default:
                // Ordinary formulas are reverted relative to the cell being written (curRow,
                // curCol). Validation and criteria formulas elsewhere use origin 0,0.
                String revert = sheet.revert(formula, curRow, curCol);
                if (revert != null) {
                    // A formula with a space and no double quote uses the two-argument
                    // addAttribute. Every other formula passes true as the third argument.
                    if (revert.indexOf(' ') != -1 && revert.indexOf('\"') == -1) {
                        element.addAttribute("x:fmla", revert);
                    } else {
                        element.addAttribute("x:fmla", revert, true);
                    }
                }
                break;
        }
    }

    private void writeFormulaValues(Element element, Object[] objects, QName valuesName, QName criteriaName) {
        try {
            Object value0 = objects[1];
            int type = -1;
            if (value0 != null) {
                type = ((Integer) value0).intValue();
            }

            // Only type 0 writes a comparison operator, and only for operator codes 0..7. With
            // type 0 the criteria are written as they are. Any other type, including a missing one
            // (-1), wraps them as ="text".
            if (type == 0) {
                value0 = objects[2];
                if (value0 != null) {
                    int x = ((Integer) value0).intValue();
                    if (x >= 0 && x <= 7) {
                        element.addElement(valuesName).addText(conditionOperatorName(x));
                    }
                }
            }

            value0 = objects[3];
            if (value0 != null) {
                String value1;
                if (value0 instanceof SheetFormula) {
                    // The formula is cloned before its type is reset to 0, so the stored attribute
                    // is not changed by the export.
                    SheetFormula formula = (SheetFormula) ((DoorsAttribute) value0).clone();
                    formula.setFormulaType(0);
                    value1 = sheet.revert(formula, 0, 0);
                } else {
                    if (type == 0) {
                        value1 = value0.toString();
                    } else {
                        value1 = "=\"" + value0.toString() + "\"";
                    }
                }
                element.addElement(criteriaName).addText(value1);
            }

            value0 = objects[4];
            if (value0 != null) {
                String value1;
                if (value0 instanceof SheetFormula) {
                    SheetFormula formula = (SheetFormula) ((DoorsAttribute) value0).clone();
                    formula.setFormulaType(0);
                    value1 = sheet.revert(formula, 0, 0);
                } else {
                    if (type == 0) {
                        value1 = value0.toString();
                    } else {
                        value1 = "=\"" + value0.toString() + "\"";
                    }
                }
                element.addElement(new QName("Value2", namespaces.namespace)).addText(value1);
            }

            // With no style index in objects[5], getCellAttr is called with -1, and no Format
            // element is written when it returns null.
            int index = -1;
            value0 = objects[5];
            if (value0 != null) {
                index = ((Integer) value0).intValue();
            }

            DCellAttr attr = attrRegistry.getCellAttr(index);
            if (attr != null) {
                DefaultIValue value = buildCellStyle(attr, false, true);
                element.addElement(new QName("Format", namespaces.namespace)).
                        add(new CompoundAttribute("Style", value));// NOI18N
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Results are cached per fill index. Only fill type -1 and fill type 0 with color mode 0 or 1
     * are cached. Every other case returns null each time without caching, so it is looked up
     * again on the next call.
     */
    private Color getFillColor(DCellAttr attr) {
        if (colorByIndex == null) {
            colorByIndex = new HashMap<Integer, Color>();
        }
        int fillAttr = attr.fillIndex;
        Color color = colorByIndex.get(fillAttr);
        if (color != null) {
            return color;
        }
        int type = FillPaintKit.getFillType(sharedAttrLib, FILL_THEME_TYPE, fillAttr);
        if (type == -1) {
            color = FillPaintKit.getFillColor(sharedAttrLib, FILL_THEME_TYPE, fillAttr);
        } else if (type == 0) {
            int mode = FillPaintKit.getColorMode(sharedAttrLib, FILL_THEME_TYPE, fillAttr);
            if (mode != 0 && mode != 1) {
                return color;
            }
            color = FillPaintKit.getGradientFirstColor(sharedAttrLib, FILL_THEME_TYPE, fillAttr);
        } else {
            return color;
        }
        colorByIndex.put(fillAttr, color);
        return color;
    }

    private void writeFrameset(Element element, String relativePath, String fileName, int height) {

        Element frameset = element.addElement("frameset"); // NOI18N
        // The sheet frame takes the remaining height and the tab strip gets a fixed 38.
        frameset.addAttribute("rows", "*,38");//NOI18N
        frameset.addAttribute("border", "0");//NOI18N
        frameset.addAttribute("width", "0");//NOI18N
        frameset.addAttribute("frameborder", "no");//NOI18N
        frameset.addAttribute("framespacing", "0");//NOI18N

        Element frame = frameset.addElement("frame"); // NOI18N 
        styleBuffer.setLength(0);
        styleBuffer.append(relativePath);
        styleBuffer.append("/"); //NOI18N
        styleBuffer.append("Sheet");
        // Sheet pages are numbered from 1. A sheet at index 0 with fileExtension ".htm" becomes
        // relativePath/Sheet1.htm.
        styleBuffer.append(workbook.getSheetIndex(this.workbook.getSheet().getName()) + 1);
        styleBuffer.append(fileExtension);
        frame.addAttribute("src", styleBuffer.toString());
        frame.addAttribute("Name", "frSheet");

        frame = frameset.addElement("frame"); // NOI18N
        styleBuffer.setLength(0);
        styleBuffer.append(relativePath);
        styleBuffer.append("/"); //NOI18N
        styleBuffer.append("tabscript.htm"); //NOI18N
        frame.addAttribute("src", styleBuffer.toString()); //NOI18N
        frame.addAttribute("Name", "frTabs"); //NOI18N
        frame.addAttribute("marginwidth", "0"); //NOI18N
        frame.addAttribute("marginheight", "0"); //NOI18N
        // A failure while writing the file is logged, not rethrown, and the frameset elements stay
        // in place.
        try {
            writeHtmlFile(fileName, height);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeDataValidations(Element element, int[] indexs) {
        int indexsLen = indexs.length;
        QName validation = new QName("DataValidation", namespaces.namespace);
        QName range = new QName("Range", namespaces.namespace);
        Branch value;
        for (int i = 0; i < indexsLen; i++) {
            Object[] comData = auxSheet.getRowObject(indexs[i]);
            // An empty source row ends the whole loop with return, so any validations after it are
            // not written either.
            if (comData == null || comData.length == 0) {
                return;
            }
            // The criteria row is looked up after comData is checked, so comData[5] must hold the
            // row index of the criteria data for every entry in indexs.
            Object[] criteriaData = auxSheet.getRowObject(Integer.parseInt(comData[5].toString()));
            // The source row holds the bounds as [1] first row, [2] first column, [3] last row and
            // [4] last column. For example, columns 2..4 and rows 5..5 give a 3 by 1 range.
            int c1 = Integer.parseInt(comData[4].toString());
            int c2 = Integer.parseInt(comData[2].toString());
            int r1 = Integer.parseInt(comData[3].toString());
            int r2 = Integer.parseInt(comData[1].toString());
            String ran = SheetUtils.toRangeAddress(c2, r2, c1 - c2 + 1, r1 - r2 + 1);
            // An empty range address also ends the loop for all remaining indexes.
            if (ran == null || ran.length() == 0) {
                return;
            }
            Object formulas = criteriaData[3];
            value = element.addElement(validation);
            Branch e = value.addElement(range);
            e.addText(ran);
            try {
                // From here r1 is reused for the validation type and c1 for the qualifier and
                // error style. The range bounds above are no longer needed.
                r1 = 0;
                Object v = criteriaData[1];
                if (v != null) {
                    r1 = Integer.parseInt(v.toString());
                    if (r1 != 0) {
                        e = value.addElement(
                                new QName("Type", namespaces.namespace));// NOI18N
                        e.addText(getDataTypeName(r1));
                    }
                }
                v = criteriaData[2];
                if (v != null) {
                    c1 = ((Integer) v).intValue();
                    if (c1 != 0) {
                        e = value.addElement(new QName("Qualifier", namespaces.namespace));// NOI18N
                        e.addText(conditionOperatorName(c1));
                    }
                }

                v = criteriaData[5];
                // These flags are written as empty marker elements only when the stored value is
                // Boolean false. A null value, a non-Boolean value or true writes nothing.
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("UseBlank", namespaces.namespace)); // NOI18N
                }
                v = criteriaData[6];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("ComboHide", namespaces.namespace)); // NOI18N
                }

                Object eles = criteriaData[4];
                if (formulas != null && eles == null) {
                    String f;
                    if (formulas instanceof SheetFormula) {
                        f = sheet.revert((SheetFormula) formulas, 0, 0);
                    } else {
                        f = formulas.toString();
                    }
                    // Types 3 and 7 write their single value wrapped in double quotes. Other types
                    // write it as reverted or as text.
                    if (r1 == 3 || r1 == 7) {
                        f = "\"" + f + "\"";
                    }
                    value.addElement(new QName("Value", namespaces.namespace)).addText(f);
                } else if (formulas != null && eles != null) {
                    String min;
                    if (formulas instanceof SheetFormula) {
                        min = sheet.revert((SheetFormula) formulas, 0, 0);
                    } else {
                        min = formulas.toString();
                    }
                    value.addElement(new QName("Min", namespaces.namespace)).addText(min);
                    String max;
                    if (eles instanceof SheetFormula) {
                        max = sheet.revert((SheetFormula) eles, 0, 0);
                    } else {
                        max = eles.toString();
                    }
                    value.addElement(new QName("Max", namespaces.namespace)).addText(max);
                }

                v = criteriaData[7];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("InputHide", namespaces.namespace)); // NOI18N
                }
                if (criteriaData[8] != null && criteriaData[8].toString().length() != 0) {
                    value.addElement(new QName("InputTitle", namespaces.namespace)).addText(criteriaData[8].toString());// NOI18N
                }
                if (criteriaData[9] != null && criteriaData[9].toString().length() != 0) {
                    value.addElement(new QName("InputMessage", namespaces.namespace)).addText(criteriaData[9].toString());// NOI18N
                }

                v = criteriaData[10];
                if ((v instanceof Boolean) && !((Boolean) v).booleanValue()) {
                    value.addElement(new QName("ErrorHide", namespaces.namespace)); // NOI18N
                }
                if (criteriaData[11] != null) {
                    c1 = ((Integer) criteriaData[11]).intValue();
                    // Only styles 1 and 2 are written. Any other value leaves out ErrorStyle.
                    if (c1 == 1 || c1 == 2) {
                        value.addElement(new QName("ErrorStyle", namespaces.namespace)).addText(getSeverityName(c1));// NOI18N
                    }
                }

                if (criteriaData[13] != null && criteriaData[13].toString().length() != 0) {
                    value.addElement(new QName("ErrorMessage", namespaces.namespace)).addText(criteriaData[13].toString());// NOI18N
                }
                if (criteriaData[12] != null && criteriaData[12].toString().length() != 0) {
                    value.addElement(new QName("ErrorTitle", namespaces.namespace)).addText(criteriaData[12].toString());// NOI18N
                }
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }

    private String buildComparison(int type, String value) {
        switch (type) {
            case 1:
                value = "=" + value;
                break;
            case 2:
                value = "!=" + value;
                break;
            case 3:
                value = ">" + value;
                break;
            case 4:
                value = ">=" + value;
                break;
            case 5:
                value = "<" + value;
                break;
            case 6:
                value = "<=" + value;
                break;
            case 7:
                // Codes 7..12 build wildcard patterns. For example, 11 with "ab" gives "=*ab*" and
                // 10 gives "!=*ab".
                value = "=" + value + "*";
                break;
            case 8:
                value = "!=" + value + "*";
                break;
            case 9:
                value = "=*" + value;
                break;
            case 10:
                value = "!=*" + value;
                break;
            case 11:
                value = "=*" + value + "*";
                break;
            case 12:
                value = "!=*" + value + "*";
                break;
            // An unknown code drops the value and returns "all".
            default:
                value = "all";
                break;
        }
        return value;
    }

    private void writePicture(Element element, ShapeObject shapeObject, int textarea) {
        Picture p = (Picture) shapeObject.getDataByPointer();
        String imagePath = namespaces.encodeSource(PictureStreamUtil.resolvePicturePath(p, 0), false);
        Branch value = element.addElement(new QName("Source", namespaces.namespace));// NOI18N
        value.addText(imagePath);

        String textArea = "center";
        // Alignment codes 2 and 5 map to right, 0 and 3 to left, and every other code to center.
        switch (textarea) {
            case 2:
            case 5:
                textArea = "right"; //NOI18N
                break;
            case 0:
            case 3:
                textArea = "left"; //NOI18N
                break;
            default:
                textArea = "center"; //NOI18N
                break;
        }
        value = element.addElement(new QName("Location", namespaces.namespace));// NOI18N
        value.addText(textArea);

        value = element.addElement(new QName("Height", namespaces.namespace));// NOI18N
        String s = Double.toString(NumberUtil.convertUnit(shapeObject.getHeight()));
        value.addText(s);

        value = element.addElement(new QName("Width", namespaces.namespace));// NOI18N
        s = Double.toString(NumberUtil.convertUnit(shapeObject.getWidth()));
        value.addText(s);

        // LockAspectRatio is an empty marker element, written only when the lock ratio is 1.
        if (shapeObject.getLockRatio() == 1) {
            value = element.addElement(new QName("LockAspectRatio", namespaces.namespace));// NOI18N
        }

        double crop = p.getCropBottom();
        // Each crop side is written only when it is positive. Zero or negative crops are left out.
        if (crop > 0) {
            value = element.addElement(new QName("cropbottom", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropLeft();
        if (crop > 0) {
            value = element.addElement(new QName("cropleft", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropRight();
        if (crop > 0) {
            value = element.addElement(new QName("cropright", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        crop = p.getCropTop();
        if (crop > 0) {
            value = element.addElement(new QName("croptop", namespaces.namespace));// NOI18N
            s = Double.toString(NumberUtil.convertUnit(crop));
            value.addText(s);
        }

        // Brightness, contrast and color type are written only when the picture has an ISheet.
        // Brightness and contrast are also written only when they are positive.
        if (p.getISheet() != null) {
            double brightness = p.getLum();
            if (brightness > 0) {
                value = element.addElement(new QName("brightness", namespaces.namespace));// NOI18N
                s = Double.toString(NumberUtil.convertUnit(brightness));
                value.addText(s);
            }

            double contrast = p.getContrast();
            if (contrast > 0) {
                value = element.addElement(new QName("Contrast", namespaces.namespace));// NOI18N
                s = Double.toString(NumberUtil.convertUnit(contrast));
                value.addText(s);
            }

            int mode = p.getMode();
            value = element.addElement(new QName("ColorType", namespaces.namespace));// NOI18N
            String type = "Automatic"; //NOI18N
            // Color mode 1 writes grayscale, mode 2 writes BlackAndWhite, and any other mode
            // writes Automatic.
            if (mode == 1) {
                type = "grayscale"; //NOI18N
            } else if (mode == 2) {
                type = "BlackAndWhite"; //NOI18N
            }
            value.addText(type);
        }
    }

  private int defaultRowHeight;

  protected int maxRowCount;

  private DCellAttr buildFontAttr(STAttrStyleManager manager,
		AttributeSet2 attributes, boolean hasAsia) {
	// Overwrites the cellAttr field on every call and returns the new object. The caller owns it,
	// and the next call replaces the field.
	cellAttr = new DCellAttr();
	String fontName;
	
	// The Latin name wins only for non-Asian text with a valid name. Otherwise a symbol
	// replacement font is tried before falling back to the Asian or Latin name. Every branch marks
	// the name as set.
	if (!hasAsia && CommonFiles.isValidFontName(manager.getLatinName(attributes))) {
	  cellAttr.hasEnName = true;
	  fontName = manager.getLatinName(attributes);
	} else if ((AttributeUtil.hasAttribute(attributes, 109, this.attrModel)) && isSymbolFont(manager.getReplaceFontName(attributes)) ){
	  cellAttr.hasEnName = true;
	  fontName = manager.getReplaceFontName(attributes);
	} else {
	  if (hasAsia) {
		cellAttr.hasEnName = true;
		fontName = manager.getAsiaName(attributes);
	  } else {
		cellAttr.hasEnName = true;
		fontName = manager.getLatinName(attributes);
	  }
	}
	cellAttr.enname = fontName;
	float fontSize = manager.getFontSize(attributes);
	 // Font sizes above 409 are clamped to 409.
	 fontSize = fontSize <= 409 ? fontSize : 409;
	cellAttr.hasSize = true;
	cellAttr.size = fontSize;
	if (manager.isItalic(attributes)) {
	  cellAttr.isItalic = true;
	  cellAttr.setItalic(true);
	}
	int strikeType = manager.getStrikeType(attributes);
	if (strikeType > 0) {
	  cellAttr.hasDelLine = true;
	  cellAttr.delLineType = strikeType;
	}
	Color fontColor = manager.getFontColor(attributes);
	if (fontColor != null) {
	  cellAttr.hasFGround = true;
	  cellAttr.fontColor = fontColor;
	}
	if (manager.isBold(attributes)) {
	  cellAttr.isBold = true;
	  cellAttr.setBold(true);
	}
	int scriptType = manager.getScriptType(attributes);
	if (scriptType > 0) {
	  cellAttr.hasSupSub = true;
	  cellAttr.supSub = scriptType;
	}
	if (manager.getUnderlineType(attributes) != 0) {
	  cellAttr.hasUType = true;
	  cellAttr.underLineType = manager.getUnderlineType(attributes);
	  if (manager.getUnderlineColor(attributes) != null) {
		cellAttr.hasUColor = true;
		cellAttr.underLineColor = manager.getUnderlineColor(attributes);
	  }
	}
	return cellAttr;
  }

  
	private String fontClassName(DCellAttr cellAttr) {
		int index;
		if (cellAttr == null) {
			return "font0";
		}
		if (this.cellAttrs == null) {
			this.cellAttrs = new Vector<>();
		}
		// Duplicate detection relies on DCellAttr.equals, so equal attribute sets share one class.
		if ((index = this.cellAttrs.indexOf(cellAttr)) < 0) {
			this.cellAttrs.addElement(cellAttr);
			// Class numbers are 1-based because font0 is kept for the workbook default.
			// writeStyleElements emits .font1..fontN in this vector's order, so numbers stay valid
			// only while entries are appended and never removed.
			return "font" + this.cellAttrs.size();
		}
		return "font" + (index + 1);
	}

  
	private String quoteYenSymbol(String format, int numberIndex) {
		String tempFormat = format;
		// Quotes the yen sign only for numberIndex 2 formats that start with it and contain no
		// quoted yen yet, so a second call leaves the format unchanged.
		if (numberIndex == 2 && tempFormat.startsWith("\u00a5")) {
			if (tempFormat.indexOf("\"\u00a5\"") == -1) {
				tempFormat = replaceChar(tempFormat, (char) 165, "\"\u00a5\"");
			}
		}
		return tempFormat;
	}

  
  private void addTextWithBreaks(Element parent, String content,
          boolean hasEscapeText) {
	    int tempIndex;
	    String stringBuffer;
		if ((content.indexOf('\n', 0) < 0)) {
			stringBuffer = mapSymbolChars(content);
			if (hasEscapeText) {
				parent.addText(stringBuffer);
			} else {
				parent.addText(stringBuffer, false);
			}
	    } else {
	    	// Each '\n' becomes a BR element. Empty segments add no text but still add the BR, so
	    	// "a\n\nb" gives a, BR, BR, b, and a trailing newline ends with a BR.
	    	int tempIndex2 = 0;
	    	while ((tempIndex = content.indexOf('\n', tempIndex2)) >= 0) {
	    		stringBuffer = content.substring(tempIndex2, tempIndex);
	    		if (stringBuffer != null && stringBuffer.length() > 0) {
	    			stringBuffer = mapSymbolChars(stringBuffer);
	    			if (hasEscapeText) {
	    				parent.addText(stringBuffer);
	    			} else {
	    				parent.addText(stringBuffer, false);
	    			}
	    		}
	    		parent.addElement("BR");
	    		tempIndex2 = tempIndex + 1;
	    	}
	    	stringBuffer = content.substring(tempIndex2);
		    if (stringBuffer != null && stringBuffer.length() > 0) {
		    	stringBuffer = mapSymbolChars(stringBuffer);
		    	if (hasEscapeText) {
		    		parent.addText(stringBuffer);
		      } else {
		        parent.addText(stringBuffer, false);
		      }
		    }
	    }
   }

  
	private void addSheetScript(Element parent, int sheetIndex) {
		  Element cData;
		  
		  cData = parent.addElement("script");
		  cData.addAttribute("language", "JavaScript");
		  // styleBuffer is shared with buildCellStyle and cleared here, so its previous contents
		  // must already have been used.
		  this.styleBuffer.setLength(0);
		  this.styleBuffer.append("\n<!--\n");
		  // A negative index writes only the redirect to the main file used outside the tabs
		  // frame.
		  if (sheetIndex < 0) {
			  this.styleBuffer.append("if (window.name!=\"").append("frTabs")
					  		.append("\")\n").append("window.location.replace(document.all.item(\"Main-File\").href);");
			  this.styleBuffer.append("\n");
		  } else {
			  // Polls every 150 ms until the parent and the tabs frame have loaded, then activates
			  // this sheet; outside the sheet frame it redirects to the main file.
			  this.styleBuffer.append("function updataSheet()\n");
			  this.styleBuffer.append("{\n");
			  this.styleBuffer.append("if (parent.window.g_iIEVer>=4) {\n");
			  this.styleBuffer.append("if (parent.document.readyState==\"complete\"\n");
			  this.styleBuffer.append("&& parent.frames['").append("frTabs").append("'].document.readyState==\"complete\")\n");
			  this.styleBuffer.append("parent.fnSetActiveSheet(").append(sheetIndex).append(");\n");
			  this.styleBuffer.append("else\n");
			  this.styleBuffer.append("window.setTimeout(\"updataSheet();\",150);\n");
			  this.styleBuffer.append("}\n");
			  this.styleBuffer.append("}\n");
			  this.styleBuffer.append("if (window.name!=\"").append("frSheet").append("\")\n");
			  this.styleBuffer.append("window.location.replace(\"../").append(fileName).append("\");\n");
			  this.styleBuffer.append("else\n");
			  this.styleBuffer.append("updataSheet();\n");
		  }
		  this.styleBuffer.append("// -->\n");
		  cData.addText(this.styleBuffer.toString(), false);
	}

  
  	private DefaultIValue buildCellStyle(DCellAttr cellAttr,
          boolean hasDefaultColor, boolean hasFullStyle) {
	  // Every value goes out unescaped with quote strategy 2; values that need escaping are
	  // escaped where they are built.
	  DefaultIValue defaultValue = new DefaultIValue(hasDefaultColor);
	  int boder;
	  String stringTemp;
	  String value;

	  defaultValue.setEscapeText(false);
	  defaultValue.setQuoteStrategy(2);
	  try {
		// A colour is written only when hasFGround is set. windowtext is the fallback only when
		// the caller asks for it and no colour exists.
		if (cellAttr.hasFGround && cellAttr.fontColor != null) {
	      getPaletteIndex(cellAttr.fontColor.getRGB());
	      defaultValue.addAttribute("color", colorName(cellAttr.fontColor, "windowtext"));
		} else if (hasDefaultColor && cellAttr.fontColor == null) {
	      defaultValue.addAttribute("color", "windowtext");
	    }
	    if (cellAttr.hasSize) {
	      defaultValue.addAttribute("font-size", Float.toString(cellAttr.size).concat("pt"));
	    }
	    // A valid replacement font name takes precedence over enname; enname always gets a
	    // sans-serif fallback.
	    if ((cellAttr.hasReplaceFontName)
	        && (CommonFiles.isValidFontName(cellAttr.replaceFontName))) {
	      defaultValue.addAttribute(
	          "font-family", cellAttr.replaceFontName);
	    } else if (cellAttr.hasEnName) {
	      value = BitFlags.needsQuoting(cellAttr.enname) ? DefaultIValue.escapeAttributeEntities(cellAttr.enname, true)
	            .concat(", sans-serif") : cellAttr.enname.concat(", sans-serif");
	      defaultValue.addAttribute("font-family", value);
	    }
	    defaultValue.addAttribute("font-weight", cellAttr.isBold ? "700" : "400");
	    if (cellAttr.isItalic) {
	      defaultValue.addAttribute("font-style", "italic");
	    } else {
	      defaultValue.addAttribute("font-style", "normal");
	    }
	    if (cellAttr.hasUType && cellAttr.underLineType != 0) {
	      defaultValue.addAttribute("text-decoration", "underline");
	      defaultValue.addAttribute(
	          "text-underline-style", lineStyle(cellAttr.underLineType));
	    }
	    // Without hasFullStyle only font properties are written.
	    if (hasFullStyle) {
	      if (cellAttr.hasDegree) {
	        defaultValue.addAttribute(
	            "mso-rotate", intToCachedString(cellAttr.degree));
	      }
	      if (cellAttr.orientation) {
	        defaultValue.addAttribute("layout-flow", "vertical");
	      }
	      if (cellAttr.hasNumber) {
	        stringTemp = cellAttr.numberFormat;
	        // A missing format is written as General.
	        if (stringTemp == null) {
	          stringTemp = "General";
	        }
	        if (this.hasGridLines) {
	          stringTemp = quoteYenSymbol(stringTemp, cellAttr.numberIndex);
	        }
	        if ("[DBNum5]General".equals(stringTemp)) {
	          stringTemp = "\"\uffe5\"#,##0;[Red]\"\uffe5\"#,##0";
	        }
	        if ("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(stringTemp)) {
	          stringTemp = "General";
	        }
	        // Date formats (numberIndex 4): "aaa" formats and three DBNum1 month/day formats get
	        // the [$-804] locale tag. Formats with AM/PM, or that start with d or mmm, get
	        // [$-409], except exactly d\ ;@. All other formats pass unchanged.
	        if (cellAttr.numberIndex == 4) {
	          if (stringTemp.startsWith("aaa")) {
	            stringTemp = "[$-804]".concat(stringTemp);
	          } else if ((stringTemp.indexOf("AM/PM") == -1) && 
	        		  (stringTemp.length() <= 0 || stringTemp.charAt(0) != 'd') && !stringTemp.startsWith("mmm")) {
	            if ("[DBNum1]m\"\u6708\"d\"\u65e5\";@".equals(stringTemp)) {
	              stringTemp = "[DBNum1][$-804]m\"\u6708\"d\"\u65e5\";@";
	            } else if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\";@".equals(stringTemp)) {
	              stringTemp = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\";@";
	            } else if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@".equals(stringTemp)) {
	              stringTemp = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
	            }
	          } else if (!stringTemp.equals("d\\ ;@")) {
	            stringTemp = "[$-409]".concat(stringTemp);
	          }
	        } else if ("0.0Kgr".equals(stringTemp)) {
	          stringTemp = "0.0\\\\K\\\\g\\\\r";
	        }
	        // The format is entity-escaped and wrapped in double quotes because the attribute
	        // itself is written unescaped.
	        value = "\"" + DefaultIValue.escapeAttributeEntities(stringTemp, true)
	            + "\"";
	        defaultValue.addAttribute("mso-number-format", value);
	      }
	      if (cellAttr.hasHorAlign) {
	        defaultValue.addAttribute(
	            "text-align", alignName(cellAttr.horAlign));
	      } else {
	        defaultValue.addAttribute("text-align", "General");
	      }
	      if (!cellAttr.hasVerAlign) {
	        defaultValue.addAttribute("vertical-align", "middle");
	      } else {
	        defaultValue.addAttribute(
	            "vertical-align", verticalAlign(cellAttr.verAlign));
	      }
	      // Wrapping needs both isWrap and setWrap; every other cell gets word-break instead.
	      if ((cellAttr.isWrap) && (cellAttr.setWrap)) {
	        defaultValue.addAttribute("white-space", "normal");
	      } else {
	        defaultValue.addAttribute("word-break", "break-word");
	      }
	      if ((cellAttr.isFit) && (cellAttr.setFit)) {
	        defaultValue.addAttribute("mso-text-control", "shrinktofit");
	      }
	      if (cellAttr.hasLeftB) {
	        this.styleBuffer.setLength(0);
	        boder = cellAttr.lbType;
	        // Border type -1 writes an explicit none so the default td border is overridden. Each
	        // side rebuilds styleBuffer from empty.
	        if (boder != -1) {
	        	this.styleBuffer.append(borderWidthToCss(boder, cellAttr.lbWidth)).append(" ")
	          					.append(borderStyleName(cellAttr.lbType)).append(" ")
	          					.append(colorToCss(cellAttr.lbColor));
	        	defaultValue.addAttribute("border-left", this.styleBuffer.toString());
	        } else {
	          defaultValue.addAttribute("border-left", "none");
	        }
	      }
	      if (cellAttr.hasRightB) {
	        this.styleBuffer.setLength(0);
	        boder = cellAttr.rbType;
	        if (boder != -1) {
	          this.styleBuffer.append(borderWidthToCss(boder, cellAttr.rbWidth)).append(" ")
	        	  			  .append(borderStyleName(cellAttr.rbType)).append(" ")
	        	  			  .append(colorToCss(cellAttr.rbColor));
	          defaultValue.addAttribute("border-right", this.styleBuffer.toString());
	        } else {
	          defaultValue.addAttribute("border-right", "none");
	        }
	      }
	      if (cellAttr.hasTopB) {
	        this.styleBuffer.setLength(0);
	        boder = cellAttr.tbType;
	        if (boder != -1) {
	        	this.styleBuffer.append(borderWidthToCss(boder, cellAttr.tbWidth)).append(" ")
	          					.append(borderStyleName(cellAttr.tbType)).append(" ")
	          					.append(colorToCss(cellAttr.tbColor));
	        	defaultValue.addAttribute("border-top", this.styleBuffer.toString());
	        } else {
	          defaultValue.addAttribute("border-top", "none");
	        }
	      }
	      if (cellAttr.hasBottomB) {
	    	  this.styleBuffer.setLength(0);
	        boder = cellAttr.bbType;
	        if (boder != -1) {
	        	this.styleBuffer.append(borderWidthToCss(boder, cellAttr.bbWidth)).append(" ")
	          					.append(borderStyleName(cellAttr.bbType)).append(" ")
	          					.append(colorToCss(cellAttr.bbColor));
	          value = this.styleBuffer.toString();
	        } else {
	          value = "none";
	        }
	        defaultValue.addAttribute("border-bottom", value);
	      }
	      // Diagonals are written only when present; no none value is emitted for them.
	      if ((cellAttr.hasLTopB) && (cellAttr.ltbType != -1)) {
	    	  this.styleBuffer.setLength(0);
	    	  this.styleBuffer.append(borderWidthToCss(cellAttr.ltbType, cellAttr.ltbWidth)).append(" ")
	        			.append(borderStyleName(cellAttr.ltbType)).append(" ")
	        			.append(colorToCss(cellAttr.ltbColor));
	        defaultValue.addAttribute("mso-diagonal-down", this.styleBuffer.toString());
	      }
	      if ((cellAttr.hasRTopB) && (cellAttr.rtbType != -1)) {
	        this.styleBuffer.setLength(0);
	        this.styleBuffer.append(borderWidthToCss(cellAttr.rtbType, cellAttr.rtbWidth)).append(" ")
	        			.append(borderStyleName(cellAttr.rtbType)).append(" ")
	        			.append(colorToCss(cellAttr.rtbColor));
	        defaultValue.addAttribute("mso-diagonal-up", this.styleBuffer.toString());
	      }
	      if (cellAttr.hasFillEffect) {
	        defaultValue.setQuoteStrategy(2);
	        int fillIndex = cellAttr.fillIndex;
	        // Fill type -1 is solid base colour, 0 is a shadow colour chosen by colour mode, and 2
	        // is a pattern of primary index with quaternary foreground over secondary background.
	        // Anything else falls back to auto. A null colour is not registered and prints as
	        // auto.
	        int fillType = FillPaintKit.getFillType(this.sharedAttrLib, 268435479, fillIndex);
	        if (fillType == -1) {
	          Color baseColor =
	        		  FillPaintKit.getFillColor(this.sharedAttrLib, 268435479,fillIndex);
	          if (baseColor != null) {
	            getPaletteIndex(baseColor.getRGB());
	          }
	          defaultValue.addAttribute(
	              "background", colorName(baseColor, "auto"));
	          defaultValue.addAttribute("mso-pattern", "auto none");
	        } else if (fillType == 0) {
	          int modeType = FillPaintKit.getColorMode(
	              this.sharedAttrLib, 268435479, fillIndex);
	          if ((modeType == 0) || (modeType == 1)) {
	            Color shadowColor = FillPaintKit.getGradientFirstColor(
	                this.sharedAttrLib, 268435479, fillIndex);
	            if (shadowColor != null) {
	              getPaletteIndex(shadowColor.getRGB());
	            }
	            defaultValue.addAttribute(
	                "background", colorName(shadowColor, "auto"));
	            defaultValue.addAttribute("mso-pattern", "auto none");
	          } else if (modeType == 2) {
	            getPaletteIndex(0);
	            defaultValue.addAttribute(
	                "background", colorName(Color.white, "auto"));
	            defaultValue.addAttribute("mso-pattern", "auto none");
	          }
	        } else if (fillType == 2) {
	          int postFillIndex = FillPaintKit.getPatternType(this.sharedAttrLib, 268435479,fillIndex);
	          Color foreColor = FillPaintKit.getPatternForeColor(this.sharedAttrLib, 268435479,fillIndex);
	          Color backColor = FillPaintKit.getPatternBackColor(this.sharedAttrLib, 268435479,fillIndex);
	          if (foreColor != null) {
	            getPaletteIndex(foreColor.getRGB());
	          }
	          if (backColor != null) {
	            getPaletteIndex(backColor.getRGB());
	          }
	          defaultValue.addAttribute("background", colorName(backColor, "auto"));
	          this.styleBuffer.setLength(0);
	          this.styleBuffer.append(colorName(foreColor, "auto")).append(" ")
	          			.append(patternName(postFillIndex));
	          defaultValue.addAttribute("mso-pattern", this.styleBuffer.toString());
	        } else {
	          defaultValue.addAttribute("background", "auto");
	          defaultValue.addAttribute("mso-pattern", "auto");
	        }
	      }
	      if ((cellAttr.hasLeftIndent) && (cellAttr.leftIndent > 0)) {
	        // 28 px per indent level, so an indent of 2 gives 56px and mso-char-indent-count 2.
	        defaultValue.addAttribute("padding-left", (cellAttr.leftIndent * 28) + "px");
	        defaultValue.addAttribute("mso-char-indent-count", intToCachedString(cellAttr.leftIndent));
	      }
	    }
	  } catch (Exception e) {
		// On an exception the partly filled value is still returned, so a rule may lack its later
		// properties.
		FcShapeLayout.logException(e);
	  }
	  return defaultValue;
  }

  
	// Scans the rows from the bottom for the last text cell of each row and widens
	// maxColumn to the column its overflowing text or the shapes reach.
	private int calcMaxWrapRows(Worksheet sheet, int maxColumn, int spanThreshold) {
		int maxRow = sheet.getMaxDataRow();
		int[] shapeExtent = null;
		int rowEnd, col, overflow;
		CellModel cellModel;
		DCellAttr cellAttr;
		 
		// Rows are capped at 65536.
		if(maxRow > 65536){
			maxRow = 65536;
		}
		
		cellAttr = new DCellAttr();
		// Pre-decrement scans rows maxRow-1 down to 0, so the 65536 cap covers rows 0..65535.
		while (--maxRow >= 0) {
			if (sheet.isRowHide(maxRow)) {
				continue;
			}
			rowEnd = sheet.getRowEnd(maxRow);
			if(rowEnd > 16384){
				col = 16384;
				rowEnd = col;
			}
			// rowEnd is exclusive, so the scan starts one column left of it; the cap above limits
			// it to columns 0..16383.
			col = --rowEnd;
			while(col >= 0){
				cellModel = sheet.getCell(maxRow, col);
				if (cellModel == null) {
					col = --rowEnd;
					continue;
				}

				Object cellValue = cellModel.getCellValue();
				if(cellValue == null){
					col = --rowEnd;
					continue;
				}
				if((cellValue instanceof String) || (cellValue instanceof ComposeElement) || 
						(cellValue instanceof SheetFormula)){
					DCellAttr cellAttrs = (DCellAttr) this.attrTable.get(cellModel.getAttrIndex());
					if (cellAttrs == null) {
						cellAttrs = cellAttr;
					}
					// Only plain cells can spill into neighbours; merged cells, wrapped cells and
					// horAlign 3 keep the column bound they already give.
					if (!cellAttrs.isMerge && !cellAttrs.isWrap && cellAttrs.horAlign != 3) {
						overflow = sheet.calculateWidth(maxRow, col, false) - this.columnWidths[col];
						if (overflow > 0) {
							// Columns the overflow spills into are overflow / spanThreshold + 1,
							// plus one more to make the result an exclusive bound. For col 3,
							// overflow 150 and spanThreshold 64 that is 150 / 64 + 1 + 3 + 1 = 7.
							// spanThreshold must be positive or the division throws.
							col = overflow / spanThreshold + 1 + col + 1;
							if (col > maxColumn) {
								maxColumn = col;
							}
							break;
						}
						if (++col > maxColumn) {
							maxColumn = col;
						}
						// The shape extent is computed once, on the first row that needs it, and
						// reused for every later row.
						if (shapeExtent == null) {
							shapeExtent = ((SSShapeObjectManager) sheet.getShapeModel()).computeExtent();
						}
						if (shapeExtent[1] + 1 > maxColumn) {
							maxColumn = shapeExtent[1] + 1;
						}
					}
					// Only the rightmost text-like cell of each row counts. Numbers and other
					// values to its right are skipped, and once a text cell is found the scan
					// moves on to the next row.
					break;
				} else {
					col = --rowEnd;
				}
			}
		}
		return maxColumn;
	}

  
	private void writeStyleElements(Element parent) {
		Element styleElement, styleTd;
		DCellAttr defAttr;
		DefaultIValue defaultVal;
		int count;
		int index;

		// BR and table rules come first, then style0 and td from the workbook default (an empty
		// DCellAttr if none), then font0 and the numbered classes.
		styleElement = parent.addSpeicalElement("BR", (short) 20);
		defaultVal = createPlacementValue();
		styleElement.add(new CompoundAttribute("**", defaultVal));
		styleElement = parent.addSpeicalElement("table", (short) 20);
		defaultVal = createWrapStyle();
		styleElement.add(new CompoundAttribute("**", defaultVal));

		defAttr = this.workbook.getDefAttr();
		if (defAttr == null) {
			defAttr = new DCellAttr();
		}
		styleElement = parent.addSpeicalElement(".".concat("style".concat("0")), (short) 20);
		defaultVal = buildCellStyle(defAttr, true, true);
		defaultVal.addAttribute("mso-protection", "locked visible");
		styleElement.add(new CompoundAttribute("**", defaultVal));
		styleTd = parent.addSpeicalElement("td", (short) 20);
		defaultVal = buildCellStyle(defAttr, true, true);
		defaultVal.addAttribute("mso-style-parent", "style".concat("0"));
		defaultVal.addAttribute("overflow", "hidden");
		styleTd.add(new CompoundAttribute("**", defaultVal));

		styleElement = parent.addSpeicalElement(".font0", (short) 20);
		// Font classes get only font properties (hasFullStyle false); alignment, borders and fills
		// come from the style classes.
		defaultVal = buildCellStyle(defAttr, true, false);
		styleElement.add(new CompoundAttribute("**", defaultVal));

		// Must run after every cell has been given a class through fontClassName, or the later
		// font classes have no rule.
		count = this.cellAttrs != null ? this.cellAttrs.size() : 0;
		for (index = 0; index < count; ++index) {
			styleElement = parent.addSpeicalElement(".font" + (index + 1), (short) 20);
			defaultVal = buildCellStyle(this.cellAttrs.elementAt(index), true,
					false);
			styleElement.add(new CompoundAttribute("**", defaultVal));
		}
		count = this.styleAttrs != null ? this.styleAttrs.size() : 0;
		for (index = 0; index < count; ++index) {
			styleElement = parent.addSpeicalElement(".style" + (index + 1),
					(short) 20);
			defaultVal = buildCellStyle(this.styleAttrs.elementAt(index), true,
					true);
			styleElement.add(new CompoundAttribute("**", defaultVal));
		}
	}

  
	/**
	 * Falls back from cell to row to column to sheet attributes; -1 means nothing is set at that
	 * level.
	 */
	private int getAttrIndexAt(int row, int col) {
		int attrIndex;
		if ((attrIndex = this.sheet.getAttrIndex(row, col)) == -1) {
			attrIndex = this.sheet.getRowAttrIndex(row);
		}
		if (attrIndex == -1) {
			attrIndex = this.sheet.getColAttrIndex(col);
		}
		if (attrIndex == -1) {
			attrIndex = this.sheet.getAttrIndex();
		}
		return attrIndex;
	}

  /** Never set; the merges updateMergeRange walks (and prunes) are mergeRanges, as HtmlExporter3's one list. */
  private Vector<BasicRange> openMergeRanges;

  private int lastRow;

  
  private void writeHead(String folderName, Element element, int sheetCount)
  {
    Element head = element.addElement("head");
    Element meta = head.addElement("meta");
    meta.addAttribute("http-equiv", "Content-Type");
    meta.addAttribute("content", TextConstants.htmlContentType, false);
    
    meta = head.addElement("meta");
    meta.addAttribute("Name", "Excel Workbook Frameset", false);
    
    meta = head.addElement("meta");
    meta.addAttribute("Name", "ProgId");
    meta.addAttribute("content", "Excel.Sheet");
    
    this.namespaces.writeHeadContent(head);
    
    // Color and office settings sit inside an "[if gte mso 9]" conditional comment, so only
    // readers that honour it see the palette.
    element = head.addIFComment("[if gte mso 9]").addElement("xml");
    this.namespaces.writeOfficeSettings(element);
    this.namespaces.writeXmlBody(element);
    Object localObject1 = element.element(
      new QName("OfficeDocumentSettings", this.namespaces.officeNs));
    localObject1 = ((Element)localObject1).addElement(
      new QName("Colors", this.namespaces.officeNs));
    Object localObject2 = BitFlags.defaultPalette;
    QName colorTag = new QName("Color", this.namespaces.officeNs);
    
    QName indexTag = new QName("Index", this.namespaces.officeNs);
    
    QName rgbTag = new QName("RGB", this.namespaces.officeNs);
    // Writes exactly 56 entries, so paletteColors needs at least 56 slots. The default palette is
    // read up to index 63. Output index 0 takes default entry 8.
    for (int i = 0; i < 56; i++)
    {
      // unset workbook colors fall back to the default palette, skipping its first 8 entries
      Object color = this.paletteColors[i];
      if (color == null) {
        color = ((Color[])localObject2)[(i + 8)];
      }
      Element colorElement = ((Branch)localObject1).addElement(colorTag);
      colorElement.addElement(indexTag).addText(intToCachedString(i));
      
      colorElement.addElement(rgbTag).addText(colorName((Color)color, "windowtext"));
    }
    localObject1 = head.addElement(
      "link");
    ((Element)localObject1).addAttribute("rel", "File-List");
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(
      "./");
    this.styleBuffer.append(folderName);
    this.styleBuffer.append(
      '/');
    this.styleBuffer.append("filelist.xml");
    ((Element)localObject1).addAttribute("href", this.styleBuffer
      .toString());
    
    localObject1 = head.addElement(
      "link");
    ((Element)localObject1).addAttribute("rel", "OLE-Object-Data");
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(
      "./");
    this.styleBuffer.append(folderName);
    this.styleBuffer.append(
      '/');
    this.styleBuffer.append("oledata.mso");
    ((Element)localObject1).addAttribute("href", this.styleBuffer
      .toString());
    
    localObject1 = this.workbook.getSheetVector();
    // Sheets are numbered by their position, not by how many were written. If the second sheet is
    // null, the third still links to "Sheet3" plus the extension.
    for (int j = 0; j < sheetCount; j++) {
      if (((Vector)localObject1).elementAt(j) != null)
      {
        localObject2 = head.addElement(
          "link");
        
        ((Element)localObject2).addAttribute("id", "shLink");
        
        this.styleBuffer.setLength(0);
        this.styleBuffer.append(
          "./");
        this.styleBuffer.append(folderName);
        this.styleBuffer.append("/");
        this.styleBuffer.append("Sheet");
        this.styleBuffer.append(j + 1);
        this.styleBuffer.append(this.fileExtension);
        ((Element)localObject2).addAttribute("href", this.styleBuffer
          .toString());
      }
    }
    // The VML behaviour rules sit in an "[if !mso]" block, so only other readers apply them.
    element = head.addIFComment("[if !mso]").addElement(
      "STYLE");
    element.addText(
      "V\\:* {behavior:url(#default#VML);}", false);
    element.addText("O\\:* {behavior:url(#default#VML);}", false);
    
    element.addText("W\\:* {behavior:url(#default#VML);}", false);
    element.addText("X\\:* {behavior:url(#default#VML);}", false);
    
    element.addText(".shape {behavior:url(#default#VML);}", false);
    
    // The workbook block is written last, after the links and styles, inside its own conditional
    // xml island.
    writeExcelWorkbook(head, folderName);
  }

  
  private DefaultIValue createWrapStyle()
  {
    DefaultIValue style = new DefaultIValue(true);
    style.setEscapeText(false);
    style.setQuoteStrategy(2);
    style.addAttribute("word-wrap", "break-word");
    return style;
  }

  
  private String formatValue(int attrIndex, Object value)
  {
    DCellAttr attr = (DCellAttr)this.attrTable.get(attrIndex);
    // Attributes with number index 9 bypass the number formatter and emit the value's own text.
    if ((attr != null) && (attr.numberIndex == 9)) {
      return value.toString();
    }
    // The formatted text comes from the cell at curRow/curCol, not from value, so those
    // fields must point at the cell being written.
    FormatResult result = NumberFormatUtil.format(this.sheet, this.curRow, this.curCol);
    
    return (attr != null) && (attr.isFit) ? result.getFitText() : 
      result.getText();
  }

  
  private Document createDocument(String path, int sheetCount)
  {
    Document document = DocumentHelper.createDocument();
    Element html = document.addElement(
      new QName("html", this.namespaces.htmlNs));
    this.namespaces.declareNamespaces(html);
    String folderName = this.fileName;
    // Keeps everything up to and including the last dot and appends "files", so "Book1.htm"
    // becomes "Book1.files". With no dot, lastIndexOf gives -1 and the result is just "files".
    folderName = folderName.substring(0, folderName.lastIndexOf(".") + 1).concat("files");
    writeHead(folderName, html, sheetCount);
    writeFrameset(html, folderName, path, sheetCount);
    
    html.addElement("body");
    return document;
  }

  
  private String patternName(int pattern)
  {
    switch (pattern)
    {
    // Unlisted pattern codes, including 0, map to "none".
    case 1: 
      return "gray-50";
    case 2: 
      return "thin-reverse-diag-stripe";
    case 3: 
      return "thin-vert-stripe";
    case 7: 
      return "thin-horz-cross";
    case 8: 
      return "gray-0625";
    case 10: 
      return "thin-diag-stripe";
    case 11: 
      return "thin-horz-stripe";
    case 16: 
      return "gray-125";
    case 17: 
      return "gray-75";
    case 18: 
      return "reverse-diag-stripe";
    case 23: 
      return "diag-cross";
    case 24: 
      return "gray-25";
    case 26: 
      return "diag-stripe";
    case 32: 
      return "thin-diag-cross";
    case 35: 
      return "vert-stripe";
    case 38: 
      return "thick-diag-cross";
    case 43: 
      return "horz-stripe";
    default: 
      return "none";
    }
  }

  
  private void writeExcelWorkbook(Element parent, String folderName)
  {
    parent = parent.addIFComment("[if gte mso 9]").addElement("xml");
    
    writeWorkbook(parent.addElement(new QName(
      "ExcelWorkbook", this.namespaces.excelNs)), folderName);
    
    writeNames(parent, this.workbook, this.namespaces);
  }

  
  private BasicRange findRange(int row, int col)
  {
    if (this.ranges == null) {
      return null;
    }
    // Scans from the end, so where ranges overlap the later entry wins. Bounds are inclusive, and
    // null entries are skipped.
    for (int i = this.ranges.length; --i >= 0;)
    {
      BasicRange range = this.ranges[i];
      if ((range != null) && (row >= range.r0()) && 
        (row <= range.r1()) && 
        (col >= range.c0()) && 
        (col <= range.c1())) {
        return range;
      }
    }
    return null;
  }

  
  /**
   * Moves columnLimit2 (the rows written) back over trailing rows that hold no cell content and
   * only default, visible, ungrouped row settings.
   */
  private void trimEmptyRows(int defaultHeight)
  {
    int i = this.columnLimit2;
    int j = this.sheet.getMaxDataRow() + 1;
    for (; (i >= 0) && (!hasFormatAt(i)); i--)
    {
      // Row content is read at row i - 1 and column k - 1, so the last pass (k = 0) reads column
      // -1, which is where the row's RowColumnFormat is checked. Columns k > 0 are tested as
      // ordinary cells.
      int k = this.sheet.getRowDataSize(i - 1) + 1;
      // Rows at or past getMaxDataRow() + 1 hold no cell data, so only hasFormatAt can stop the
      // scan there.
      if ((i < j) && (k > 0))
      {
        boolean nonEmpty = false;
        while (--k >= 0)
        {
          CellModel cell = this.sheet.getCell(i - 1, k - 1);
          if (cell == null) {
            continue;
          }
          if (cell.getAttrIndex() < 0)
          {
            Object value = cell.getCellValue();
            if (k > 0)
            {
              // A cell with no attribute index and a null value counts as empty unless its doors
              // object type is 2822400.
              if ((value == null) && (((DoorsAttribute)cell).getDoorsObjectType() != 2822400)) {
                continue;
              }
            }
            else
            {
              if (!(value instanceof RowColumnFormat)) {
                continue;
              }
              RowColumnFormat format = (RowColumnFormat)cell.getCellValue();
              // A row whose format has the default height passed in, is visible and has no group
              // level counts as empty, so the scan keeps moving up.
              if ((format.getRowHeight() == defaultHeight) && (!format.isHide()) && 
                (format.getGroupLevel() <= 0)) {
                continue;
              }
            }
          }
          nonEmpty = true;
          break;
        }
        if (nonEmpty) {
          break;
        }
      }
    }
    // columnLimit2 ends one past the row that stopped the scan. It is 0 if every row down to 0 was
    // found empty.
    this.columnLimit2 = (i + 1);
  }

  
  private String rangesToString(BasicRange[] selection)
  {
    int i = selection.length;
    this.styleBuffer.setLength(0);
    for (int j = 0; j < i; j++)
    {
      BasicRange range = selection[j];
      if (range != null)
      {
        // Every range gets a leading comma, and the first one is cut off at the end. An empty or
        // all-null array yields "". The shared styleBuffer is overwritten.
        this.styleBuffer.append(",");
        this.styleBuffer.append(SheetUtils.toRangeAddress(range.c0(), range
          .r0(), range.getColumnCount(), range.getRowCount()));
      }
    }
    String text = "";
    if (this.styleBuffer.length() > 1) {
      text = this.styleBuffer.substring(1);
    }
    return text;
  }

  
  /** The book's defined names, into the page's xml block; HtmlExporter3 writes a single sheet's with it too. */
  static void writeNames(Element parent, SpreadsheetBook workbook, ExportContext2 namespaces)
  {
    Vector<DefinedName> names = workbook.getNamedVector();
    if (names == null) {
      return;
    }
    int i = names.size();
    if (i == 0) {
      return;
    }
    QName excelNameTag = new QName("ExcelName", namespaces.excelNs);
    
    QName nameTag = new QName("Name", namespaces.excelNs);
    
    QName sheetIndexTag = new QName("SheetIndex", namespaces.excelNs);
    
    QName formulaTag = new QName("Formula", namespaces.excelNs);
    
    int j = 0;
    for (;;)
    {
      if (j >= i) {
        break;
      }
      Name name = (Name)names.elementAt(j);
      // Names that are null or have no range name are skipped.
      if ((name != null) && (name.getRangeName() != null))
      {
        Element nameElement = parent.addElement(excelNameTag);
        nameElement.addElement(nameTag).addText(name.getRangeName());
        
        int sheetId = name.getSheetID();
        // A sheet ID of 0 or less writes no SheetIndex. Otherwise the index is written 1-based.
        if (sheetId > 0) {
          nameElement.addElement(sheetIndexTag).addText(
            Integer.toString(workbook.getSheetIndex(sheetId) + 1));
        }
        // The name is converted with convertToStack before its formula tokens are read into text.
        name.convertToStack(workbook.getParent());
        String formula = FormulaText.tokensToText(name.getFormula().getTokenArray(), workbook.getSheet(), 0, 0);
        
        nameElement.addElement(formulaTag).addText(formula, false);
      }
      j++;
    }
  }

  
  private void updateMergeRange()
  {
    if (this.mergeRanges == null) {
      return;
    }
    for (int i = 0; i < this.mergeRanges.size(); i++)
    {
      BasicRange range = this.mergeRanges.elementAt(i);
      if (range != null)
      {
        if ((this.curRow == range.getStartRow()) && 
          (this.curCol == range.getStartColumn()))
        {
          // Spans are inclusive. A merge covering rows 3..5 and columns 2..3, met at (3, 2), gives
          // rowSpan 3 and colSpan 2.
          this.mergeRowSpan = (this.rowSpan = range.getEndRow() - this.curRow + 1);
          this.colCount = (this.colSpan = range.getEndColumn() - this.curCol + 1);
          break;
        }
        // Ranges that end above the current row can no longer apply and are dropped. The i-- keeps
        // the loop on the element that shifted into slot i.
        if (this.curRow > range.getEndRow())
        {
          this.mergeRanges.remove(range);
          i--;
        }
      }
    }
  }

  
  private void writePageBreaks(Element parent, DoorsSheet doorsSheet)
  {
    Branch pageBreaks = null;
    // Column breaks are stored under key (201, 32) and row breaks under (201, 33). Each entry is
    // written as is.
    int[] breaks = (int[])doorsSheet.getCellObjectForFC(201, 32);
    if ((breaks != null) && (breaks.length > 0))
    {
      pageBreaks = parent.addElement(
        new QName("PageBreaks", this.namespaces.excelNs));
      
      Branch colBreaks = pageBreaks.addElement(
        new QName("ColBreaks", this.namespaces.excelNs));
      
      QName colBreakTag = new QName("ColBreak", this.namespaces.excelNs);
      
      QName columnTag = new QName("Column", this.namespaces.excelNs);
      for (int i = 0; i < breaks.length; i++) {
        colBreaks.addElement(colBreakTag).addElement(columnTag).addText(
          Integer.toString(breaks[i]));
      }
    }
    breaks = (int[])doorsSheet.getCellObjectForFC(201, 33);
    if ((breaks != null) && (breaks.length > 0))
    {
      // Both break lists share one PageBreaks element, created by whichever list is non-empty
      // first. Nothing is written when both are empty.
      if (pageBreaks == null) {
        pageBreaks = parent.addElement(
          new QName("PageBreaks", this.namespaces.excelNs));
      }
      Branch rowBreaks = pageBreaks.addElement(
        new QName("RowBreaks", this.namespaces.excelNs));
      
      QName rowBreakTag = new QName("RowBreak", this.namespaces.excelNs);
      
      QName rowTag = new QName("Row", this.namespaces.excelNs);
      for (int j = 0; j < breaks.length; j++) {
        rowBreaks.addElement(rowBreakTag).addElement(rowTag).addText(
          Integer.toString(breaks[j]));
      }
    }
  }

  
  private String getLineText(Element2 element, boolean dropNewline)
  {
    // Only elements of type 1 give text. Any other type returns null.
    if (element.getElementType() == 1)
    {
      char[] chars = element.getText().toCharArray();
      int length = chars.length;
      // A trailing '\r' is always dropped. A trailing '\n' is dropped only when dropNewline is
      // set. At most one character is removed.
      return String.valueOf(chars, 0, chars[(length - 1)] == '\r' ? length - 1 : (
        dropNewline) && (chars[(length - 1)] == '\n') ? length - 1 : length);
    }
    return null;
  }

  
  private void writePanes(Element parent, Object[] viewInfo, DoorsSheet doorsSheet)
  {
    QName paneTag = new QName("Pane", this.namespaces.excelNs);
    
    QName numberTag = new QName("Number", this.namespaces.excelNs);
    
    QName activeRowTag = new QName("ActiveRow", this.namespaces.excelNs);
    
    QName activeColTag = new QName("ActiveCol", this.namespaces.excelNs);
    
    QName rangeSelectionTag = new QName("RangeSelection", this.namespaces.excelNs);
    // Slots 13, 14, 15 and 16 map to pane numbers 3, 1, 2 and 0. In each row object, slot 2 is the
    // active row, slot 3 the active column and slot 4 the selection ranges.
    if (viewInfo[13] != null)
    {
      Object[] pane = doorsSheet.getRowObject((Integer)viewInfo[13]);
      if (pane != null)
      {
        Element paneElement = parent.addElement(paneTag);
        paneElement.addElement(numberTag).addText("3");
        // Only pane 3 writes "0" in place of a missing active row or column.
        if (pane[2] == null) {
          paneElement.addElement(activeRowTag).addText("0");
        } else {
          paneElement.addElement(activeRowTag).addText(pane[2].toString());
        }
        if (pane[3] == null) {
          paneElement.addElement(activeColTag).addText("0");
        } else {
          paneElement.addElement(activeColTag).addText(pane[3].toString());
        }
        BasicRange[] selection = (BasicRange[])pane[4];
        if (selection != null) {
          paneElement.addElement(rangeSelectionTag).addText(
            rangesToString(selection));
        }
      }
    }
    if ((viewInfo[14] instanceof Integer))
    {
      Object[] pane = doorsSheet.getRowObject((Integer)viewInfo[14]);
      if (pane != null)
      {
        Element paneElement = parent.addElement(paneTag);
        paneElement.addElement(numberTag).addText("1");
        paneElement.addElement(activeRowTag).addText(pane[2].toString());
        
        paneElement.addElement(activeColTag).addText(pane[3].toString());
        
        BasicRange[] selection = (BasicRange[])pane[4];
        if (selection != null) {
          paneElement.addElement(rangeSelectionTag).addText(
            rangesToString(selection));
        }
      }
    }
    if ((viewInfo[15] instanceof Integer))
    {
      Object[] pane = doorsSheet.getRowObject((Integer)viewInfo[15]);
      if (pane != null)
      {
        Element paneElement = parent.addElement(paneTag);
        paneElement.addElement(numberTag).addText("2");
        
        paneElement.addElement(activeRowTag).addText(pane[2].toString());
        
        paneElement.addElement(activeColTag).addText(pane[3].toString());
        
        BasicRange[] selection = (BasicRange[])pane[4];
        if (selection != null) {
          paneElement.addElement(rangeSelectionTag).addText(
            rangesToString(selection));
        }
      }
    }
    if ((viewInfo[16] instanceof Integer))
    {
      Object[] pane = doorsSheet.getRowObject((Integer)viewInfo[16]);
      if (pane != null)
      {
        Element paneElement = parent.addElement(paneTag);
        paneElement.addElement(numberTag).addText("0");
        paneElement.addElement(activeRowTag).addText(pane[2].toString());
        
        paneElement.addElement(activeColTag).addText(pane[3].toString());
        
        BasicRange[] selection = (BasicRange[])pane[4];
        if (selection != null) {
          paneElement.addElement(rangeSelectionTag).addText(
            rangesToString(selection));
        }
      }
    }
  }

  
  /**
   * Returns the style name for the attribute, registering the attribute when it is new.
   */
  private String getStyleId(DCellAttr attr, boolean clearEnName)
  {
    if (attr == null) {
      return "style0";
    }
    // The attribute is cloned so that clearing hasEnName does not change the caller's object, and
    // so the stored entry does not follow later edits.
    attr = (DCellAttr)attr.clone();
    if (clearEnName) {
      attr.hasEnName = false;
    }
    if (this.styleAttrs == null) {
      this.styleAttrs = new Vector<>();
    }
    int i = 0;
    int k = -1;
    for (; i < this.styleAttrs.size(); i++) {
      if (this.styleAttrs.get(i).equals(attr))
      {
        k = i;
        break;
      }
    }
    int j;
    // Style numbers are 1-based positions in styleAttrs: the first registered attribute is
    // "style1". "style0" is kept for a null attribute. Matching uses equals, so attributes equal
    // after the hasEnName reset share a name.
    if (k < 0)
    {
      this.styleAttrs.addElement(attr);
      j = this.styleAttrs.size();
      
      return "style" + j;
    }
    j = k + 1;
    
    return "style" + j;
  }

  
  private void writePrintSetup(Element element, DoorsUnitUtil reportInfo, FieldCodeWriter codeWriter)
  {
    element = element.addElement(
      new QName("Print", this.namespaces.excelNs));
    
    element.addElement(
      new QName("ValidPrinterInfo", this.namespaces.excelNs));
    
    int i = reportInfo.getPaperSize();
    element.addElement(new QName("PaperSizeIndex", this.namespaces.excelNs))
      .addText(intToCachedString(i));
    
    i = reportInfo.getFitPagesTall();
    // Fit counts outside 1..32767 are written as 0.
    if ((i < 1) || (i > 32767)) {
      i = 0;
    }
    element.addElement(new QName("FitHeight", this.namespaces.excelNs)).addText(
      intToCachedString(i));
    
    i = reportInfo.getFitPagesWide();
    if ((i < 1) || (i > 32767)) {
      i = 0;
    }
    element.addElement(new QName("FitWidth", this.namespaces.excelNs)).addText(
      intToCachedString(i));
    
    i = reportInfo.getScale();
    // Scale is written only for 10..400 percent and left out at 100.
    if ((i != 100) && (i > 9) && (i < 401)) {
      element.addElement(new QName("Scale", this.namespaces.excelNs))
        .addText(intToCachedString(i));
    }
    if (reportInfo.isLeftToRight()) {
      element.addElement(new QName("LeftToRight", this.namespaces.excelNs));
    }
    if (reportInfo.isPrintGridlines()) {
      element.addElement(new QName("Gridlines", this.namespaces.excelNs));
    }
    if (reportInfo.isPrintHeadings()) {
      element.addElement(new QName("RowColHeadings", this.namespaces.excelNs));
    }
    byte mode = reportInfo.getCommentPrintMode();
    
    String modeName = null;
    if (mode > 0)
    {
      // Only layout codes 1 and 2 have names. Other positive codes add no element.
      if (mode == 1) {
        modeName = "SheetEnd";
      } else if (mode == 2) {
        modeName = "InPlace";
      }
      if (modeName != null) {
        element.addElement(new QName("CommentsLayout", this.namespaces.excelNs)).addText(modeName);
      }
    }
    mode = reportInfo.getErrorPrintMode();
    if (mode > 0)
    {
      // Only error codes 1, 2 and 3 are named here.
      if (mode == 1) {
        modeName = "Blank";
      } else if (mode == 2) {
        modeName = "Dash";
      } else if (mode == 3) {
        modeName = "NA";
      }
      if (modeName != null) {
        element.addElement(new QName("PrintRrors", this.namespaces.excelNs)).addText(modeName);
      }
    }
    if (codeWriter != null)
    {
      ShapeObject[] pictures = codeWriter.getObjects();
      if (pictures != null)
      {
        QName headerPictureTag = new QName("HeaderPicture", this.namespaces.excelNs);
        
        QName footerPictureTag = new QName("FooterPicture", this.namespaces.excelNs);
        // Slots 3..5 become footer pictures and 0..2 header pictures. Only shapes of object type 0
        // are written, and the array must have at least six slots.
        for (int j = 5; j >= 0; j--)
        {
          ShapeObject picture = pictures[j];
          if ((picture != null) && (picture.getObjectType() == 0)) {
            writePicture(j > 2 ? element.addElement(footerPictureTag) : 
              element.addElement(headerPictureTag), picture, j);
          }
        }
      }
    }
  }

  
  private boolean hasBorderAt(int attrIndex, int side)
  {
    // A negative attribute index, or one with no entry, means no border.
    if (attrIndex < 0) {
      return false;
    }
    DCellAttr attr = (DCellAttr)this.attrTable.get(attrIndex);
    if (attr == null) {
      return false;
    }
    boolean result = false;
    switch (side)
    {
    case 0: 
      // A border flag counts only when its type is not -1. Sides are 0 left, 1 right, 2 top and 3
      // bottom. Any other side code gives false.
      result = (attr.hasLeftB) && (attr.lbType != -1) ? true : false;
      break;
    case 1: 
      result = (attr.hasRightB) && (attr.rbType != -1) ? true : false;
      
      break;
    case 2: 
      result = (attr.hasTopB) && (attr.tbType != -1) ? true : false;
      
      break;
    case 3: 
      result = (attr.hasBottomB) && (attr.bbType != -1) ? true : false;
    }
    return result;
  }

  
  private void writePageSetup(Element element, FieldCodeWriter codeWriter, int tabIndex)
  {
    DoorsUnitUtil reportInfo = this.sheet.getReportInfo();
    String header = null;
    String footer = null;
    DefaultIValue style = new DefaultIValue();
    style.setQuoteStrategy(2);
    style.setCSS(true);
    style.setEscapeText(false);
    this.styleBuffer.setLength(0);
    if (codeWriter != null)
    {
      header = codeWriter.getBodyText(tabIndex);
      // Header and footer data are added only when non-empty, wrapped in single quotes.
      if (header.length() > 0) {
        style.addAttribute("mso-header-data", 
          "'" + header + "'");
      }
      footer = codeWriter.getFooterText(tabIndex);
      if (footer.length() > 0) {
        style.addAttribute("mso-footer-data", 
          "'" + footer + "'");
      }
    }
    // Margins are rounded to hundredths of an inch: 0.7479 in becomes (int)(74.79 + 0.5) / 100 =
    // 0.75.
    double margin = (int)(FontMetricsUtil.toInches(reportInfo.getTopMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double rightMargin = (int)(FontMetricsUtil.toInches(reportInfo.getRightMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double bottomMargin = (int)(FontMetricsUtil.toInches(reportInfo.getBottomMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double leftMargin = (int)(FontMetricsUtil.toInches(reportInfo.getLeftMargin()) * 100.0D + 0.5D) / 100.0D;
    
    // Order is top, right, bottom, left, as the CSS margin shorthand expects.
    this.styleBuffer.append(Double.toString(margin));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(rightMargin));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(bottomMargin));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(leftMargin));
    this.styleBuffer.append(
      "in");
    style.addAttribute("margin", this.styleBuffer
      .toString());
    

    margin = (int)(FontMetricsUtil.toInches(reportInfo.getHeaderMargin()) * 100.0D + 0.5D) / 100.0D;
    
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(Double.toString(margin));
    this.styleBuffer.append(
      "in");
    style.addAttribute("mso-header-margin", this.styleBuffer.toString());
    
    margin = (int)(FontMetricsUtil.toInches(reportInfo.getFooterMargin()) * 100.0D + 0.5D) / 100.0D;
    
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(Double.toString(margin));
    this.styleBuffer.append(
      "in");
    style.addAttribute("mso-footer-margin", this.styleBuffer.toString());
    if (reportInfo.isLandscape()) {
      style.addAttribute("mso-page-orientation", 
        "landscape");
    }
    if (reportInfo.getPageHorizontalAlign() == 1) {
      style.addAttribute("mso-horizontal-page-align", 
        "center");
    }
    if (reportInfo.getPageVerticalAlign() == 1) {
      style.addAttribute("mso-vertical-page-align", 
        "center");
    }
    element.addSpeicalElement("@page", (short)20).add(new CompoundAttribute("**", style));
  }

  
  private boolean hasBorderOf(DCellAttr attr, int side)
  {
    if (attr == null) {
      return false;
    }
    boolean result = false;
    switch (side)
    {
    case 0: 
      // Same side codes and -1 rule as hasBorderAt, but applied to an attribute already in hand. A
      // null attribute gives false.
      result = (attr.hasLeftB) && (attr.lbType != -1) ? true : false;
      break;
    case 1: 
      result = (attr.hasRightB) && (attr.rbType != -1) ? true : false;
      
      break;
    case 2: 
      result = (attr.hasTopB) && (attr.tbType != -1) ? true : false;
      
      break;
    case 3: 
      result = (attr.hasBottomB) && (attr.bbType != -1) ? true : false;
    }
    return result;
  }

    private void writeProtection2(Element element) {
        Object protection = this.workbook.getDoorsUnit(0, 1, 11);
        if (protection == null) {
            return;
        }

        final int[] intProtection = (int[]) protection;

        element.addElement(new QName("ProtectStructure", this.namespaces.namespace))
                .addText((intProtection[0] & 1) == 1 ? "True" : "False");
        element.addElement(new QName("ProtectWindows", this.namespaces.namespace))
                .addText((intProtection[0] & 2) == 2 ? "True" : "False");
    }

    private boolean hasConditionalFormat(final int[][] formulaRanges, final Vector<Object[]> cfs) {
        if (formulaRanges == null) {
            return false;
        }

        if (cfs == null || cfs.size() == 0) {
            return false;
        }

        for (int i = 0; i < formulaRanges.length; ++i) {
            final int startRow = formulaRanges[i][0];
            final int endRow = formulaRanges[i][1];
            final int startCol = formulaRanges[i][2];
            final int endCol = formulaRanges[i][3];
            if (startRow <= this.curRow && this.curRow <= endRow && startCol <= this.curCol && this.curCol <= endCol
                    && this.containBorder((this.sheet
                            .getConditionalFormat(this.curRow, this.curCol)))) {
                return true;
            }
        }
        return false;
    }

    private String conditionOperatorName(final int operator) {
        switch (operator) {
            default: {
                return null;
            }
            case 0: {
                return "Between";
            }
            case 1: {
                return "NotBetween";
            }
            case 2: {
                return "Equal";
            }
            case 3: {
                return "NotEqual";
            }
            case 4: {
                return "Greater";
            }
            case 5: {
                return "Less";
            }
            case 6: {
                return "GreaterOrEqual";
            }
            case 7: {
                return "LessOrEqual";
            }
        }
    }

    private boolean containsValue(final IntList list, final int n) {
        if (list != null) {
            int index = list.size();
            while (--index >= 0) {
                if (list.get(index) == n) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[][] getVisibleRowsAndColumns(final Vector<BasicRange> vector, final Worksheet worksheet) {
        int[][] array = null;
        if (vector != null && vector.size() != 0) {
            final IntList rows = new IntList();
            final IntList columns = new IntList();
            // 1 when the ranges share their start row: columns come from every range, rows only from the first
            int sideBySide = 1;
            if (vector.size() > 1) {
                final BasicRange first = vector.elementAt(0);
                if (first == null) {
                    return null;
                }
                final BasicRange second = vector.elementAt(1);
                if (second == null) {
                    return null;
                }
                if (first.getStartRow() != second.getStartRow()) {
                    sideBySide = 0;
                }
            } else if (vector.size() == 1) {
                final BasicRange only = vector.elementAt(0);
                if (only == null) {
                    return null;
                }
                if (only.r0() == 0 && only.r1() == 65535
                        && only.c0() == 0 && only.c1() == 16383) {
                    return null;
                }
            }
            for (int i = vector.size(); --i >= 0;) {
                final BasicRange range = vector.elementAt(i);
                if (range == null) {
                    continue;
                }
                int endRow = range.getEndRow();
                if (sideBySide == 0) {
                    if (range.getStartRow() == 0 && endRow == 65535) {
                        endRow = worksheet.getMaxViewDataRow() - 1;
                    }
                    for (int row = range.getStartRow(); row <= endRow; ++row) {
                        if (!worksheet.isRowHide(row)) {
                            rows.add(row);
                        }
                    }
                } else if (i == 0) {
                    if (range.getStartRow() == 0 && endRow == 65535) {
                        endRow = worksheet.getMaxViewDataRow() - 1;
                    }
                    for (int row = range.getStartRow(); row <= endRow; ++row) {
                        if (!worksheet.isRowHide(row)) {
                            rows.add(row);
                        }
                    }
                }
                int endColumn = range.getEndColumn();
                if (sideBySide != 0) {
                    if (range.getStartColumn() == 0 && endColumn == 16383) {
                        endColumn = worksheet.getMaxViewDataColumn() - 1;
                    }
                    for (int column = range.getStartColumn(); column <= endColumn; ++column) {
                        if (!worksheet.isColumnHide(column)) {
                            columns.add(column);
                        }
                    }
                } else if (i == 0) {
                    if (range.getStartColumn() == 0 && endColumn == 16383) {
                        endColumn = worksheet.getMaxViewDataColumn() - 1;
                    }
                    for (int column = range.getStartColumn(); column <= endColumn; ++column) {
                        if (!worksheet.isColumnHide(column)) {
                            columns.add(column);
                        }
                    }
                }
            }
            final int[] rowArray = rows.toArray();
            if (rowArray != null && rowArray.length >= 1) {
                Arrays.sort(rowArray);
                rows.clear();
                final int[] columnArray = columns.toArray();
                if (columnArray != null && columnArray.length >= 1) {
                    Arrays.sort(columnArray);
                    columns.clear();
                    array = new int[][] { rowArray, columnArray };
                }
            }
        }
        return array;
    }

    private boolean hasFormatAt(final int n) {
        return this.cellObjectMap != null && this.cellObjectMap.size() != 0
                && this.cellObjectMap.get(n) != null;
    }

    private boolean writeRowHeight(final Element element, final int mode,
            final int defaultHeight) {
        int nextRow = this.curRow + 1;
        final int maxDataRow = this.sheet.getMaxDataRow();
        if (nextRow <= maxDataRow) {
            final int row = nextRow - 1;
            final boolean emptyRow = this.sheet.getRowDataSize(row) <= 0;
            this.styleStart = -1;
            final CellModel cell = this.sheet.getCell(row, -1);
            int height;
            int spanCount;
            if (this.curRow != 0 && !this.hasFormatAt(this.curRow)) {
                if (emptyRow || this.sheet.getRowDataSize(row) <= 0) {
                    if (!emptyRow) {
                        height = this.writeRowHeight(element, mode,
                                cell != null ? (RowColumnFormat) cell.getCellValue() : null, defaultHeight);
                        spanCount = 1;
                        // merge following rows that share this row's cell format
                        while (this.curRow < this.columnLimit2) {
                            final int following = nextRow + 1;
                            if (!(following < maxDataRow && this.sheet.getRowDataSize(nextRow) > 0)
                                    || this.sheet.getCell(nextRow, -1) != cell
                                    || !this.hasFormatAt(this.curRow)
                                    || !this.hasFormatAt(this.curRow + 1)) {
                                break;
                            }
                            ++spanCount;
                            ++this.curRow;
                            nextRow = following;
                        }
                    } else {
                        height = this.writeRowHeight(element, mode, null, defaultHeight);
                        spanCount = 1;
                        while (this.curRow < this.columnLimit2) {
                            final int following = nextRow + 1;
                            if (!(following < maxDataRow && this.sheet.getRowDataSize(nextRow) > 0)
                                    || !this.hasFormatAt(this.curRow)
                                    || !this.hasFormatAt(this.curRow + 1)) {
                                break;
                            }
                            ++spanCount;
                            ++this.curRow;
                            nextRow = following;
                        }
                    }
                } else {
                    if (cell == null) {
                        height = this.writeRowHeight(element, mode, null, defaultHeight);
                    } else {
                        height = this.writeRowHeight(element, mode, (RowColumnFormat) cell.getCellValue(), defaultHeight);
                    }
                    spanCount = 1;
                }
            } else {
                if (emptyRow || cell == null) {
                    height = this.writeRowHeight(element, mode, null, defaultHeight);
                } else {
                    height = this.writeRowHeight(element, mode, (RowColumnFormat) cell.getCellValue(), defaultHeight);
                }
                spanCount = 1;
            }
            if (emptyRow && !this.hasFormatAt(this.curRow)) {
                int xlrowspan = 1;
                // collapse the following empty rows into one
                while (this.curRow < this.columnLimit2) {
                    if (this.sheet.getRowDataSize(this.curRow + 1) > 0 || this.hasFormatAt(this.curRow)
                            || this.hasFormatAt(this.curRow + 1)) {
                        break;
                    }
                    height += this.sheet.getRowHeight(this.curRow);
                    ++xlrowspan;
                    ++this.curRow;
                }
                element.removeAttribute("height", true);
                element.addAttribute("height", this.intToCachedString(height));
                this.styleBuffer.setLength(0);
                this.styleBuffer.append("height");
                this.styleBuffer.append(":");
                this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)));
                this.styleBuffer.append("pt");
                this.styleBuffer.append(';');
                this.styleBuffer.append("mso-xlrowspan");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.intToCachedString(xlrowspan));
            }
            if (spanCount > 1) {
                element.addAttribute("height", this.intToCachedString(height * spanCount));
                if (this.styleStart > 0) {
                    this.styleBuffer.delete(this.styleStart, this.styleBuffer.length());
                }
                this.styleBuffer.append("height");
                this.styleBuffer.append(":");
                this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height) * spanCount));
                this.styleBuffer.append("pt");
                this.styleBuffer.append(';');
                this.styleBuffer.append("mso-xlrowspan");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.intToCachedString(spanCount));
            }
            if (this.styleBuffer.length() > 0) {
                element.addAttribute("style", this.styleBuffer.toString());
            }
            return false;
        }
        if (nextRow == this.columnLimit2 && !this.hasFormatAt(this.curRow)) {
            return true;
        }
        element.addAttribute("height", this.intToCachedString(defaultHeight));
        return false;
    }

    protected void loadMergedRanges(final DoorsSheet doorsSheet) {
        this.ranges = null;
        int count = doorsSheet.getColumnCount(213);
        if (count == 0) {
            return;
        }
        this.ranges = new BasicRange[count];
        final Object[] rowObject = doorsSheet.getRowObject(213);
        while (--count >= 0) {
            this.ranges[count] = (BasicRange) rowObject[count];
        }
    }

    protected void writeCell(final Element element, final CellModel cellModel, final int cellStyleIndex,
            int cellType, final boolean hasLeadingSchar) {
        if (this.colSpan > 1) {
            element.addAttribute("colspan", String.valueOf(this.colSpan));
        }
        if (this.rowSpan > 1) {
            element.addAttribute("rowspan", String.valueOf(this.rowSpan));
        }
        final Object content = cellModel.getCellValue();
        if (cellStyleIndex >= 0 && content == null) {
            final DCellAttr dCellAttr = (DCellAttr) this.attrTable.get(cellStyleIndex);
            if (dCellAttr != null && !CommonFiles.isEmpty(dCellAttr.enname)) {
                element.addText(TextConstants.ideographicSpaceString);
            }
        }
        final DoorsAttribute doorsAttribute = (DoorsAttribute) cellModel;
        Element sourceElement = element;
        int hyperlinkIndex;
        if (doorsAttribute.getDoorsObjectType() == 2822400
                && ((hyperlinkIndex = cellModel.getExtAttrValue(32715)) != Integer.MAX_VALUE)) {
            sourceElement = this.writeHyperlink(element, cellModel, cellStyleIndex, hyperlinkIndex);
        }
        String lastString;
        if (content != null) {
            lastString = this.writeCell(sourceElement, element, content, cellStyleIndex, cellModel, hasLeadingSchar);
        } else {
            lastString = null;
        }
        if (doorsAttribute.getDoorsObjectType() == 2822400) {
            final int extAttrValue = cellModel.getExtAttrValue(32716);
            if (extAttrValue != Integer.MAX_VALUE) {
                this.writeCommentAnchor(sourceElement, extAttrValue);
            }
        }
        if (cellStyleIndex >= 0) {
            final DCellAttr dCellAttr2 = (DCellAttr) this.attrTable.get(cellStyleIndex);
            boolean b;
            if (lastString != null && lastString.length() > 0) {
                b = FontUtil.isFarEastChar(lastString.charAt(0));
            } else {
                b = false;
            }
            element.addAttribute("class", this.getStyleId(dCellAttr2, b));
        } else if (cellStyleIndex == -1) {
            int attrIndex = this.sheet.getRowAttrIndex(this.curRow);
            if (attrIndex == -1) {
                attrIndex = this.sheet.getColAttrIndex(this.curCol);
            }
            if (attrIndex == -1) {
                attrIndex = this.sheet.getAttrIndex();
            }
            if (attrIndex >= 0) {
                final DCellAttr dCellAttr3 = (DCellAttr) this.attrTable.get(attrIndex);
                boolean b2;
                if (lastString != null && lastString.length() > 0) {
                    b2 = FontUtil.isFarEastChar(lastString.charAt(0));
                } else {
                    b2 = false;
                }
                element.addAttribute("class", this.getStyleId(dCellAttr3, b2));
            }
        }
        if (this.curRow == 0) {
            final int[] indexes = this.columnIndexes;
            if (indexes != null && indexes.length > 0) {
                int index = indexes.length;
                do {
                    if (--index < 0) {
                        return;
                    }
                } while (this.columnIndexes[index] != this.curCol);
                int width = 0;
                for (int offset = 0; offset < this.colSpan; ++offset) {
                    width += this.sheet.getColumnWidth(this.curCol + offset);
                }
                element.addAttribute("width", this.intToCachedString(width));
            }
        }
    }

    protected boolean writeRichText(final Element element, final ShapeObject shapeObject, final Worksheet worksheet) {
        final ShapeEditor dataByPointer = shapeObject.getDataByPointer();
        if (dataByPointer instanceof TextObject) {
            final ComposeElement range = ((TextObject) dataByPointer).getRange();
            final TextControl textControl = TextControl.getInstance();
            final Document2 document = textControl.getTextEditor(this.auxSheet, 12).getDocument();
            int startParaRow = range.getStartParaRow(document);
            final int endParaRow = range.getEndParaRow(document);
            final Vector vector = new Vector<Element2>(2);
            ParagraphElement paragraph = null;
            if (endParaRow == startParaRow + 1) {
                final Object[] array = this.auxSheet.getSingleRowObjectForFC(startParaRow);
                final int count = this.auxSheet.getColumnCount(startParaRow) - 1;
                if (count < 1) {
                    return false;
                }
                if (count == 1) {
                    final String text = ((Element2) array[1]).getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return false;
                    }
                    vector.add((Element2) array[1]);
                } else {
                    final int length = array.length;
                    for (int index = 1; index < length; ++index) {
                        if (array[index] != null) {
                            vector.add((Element2) array[index]);
                        }
                    }
                }
                paragraph = (ParagraphElement) array[0];
            } else if (endParaRow > startParaRow) {
                for (; startParaRow < endParaRow; ++startParaRow) {
                    final Object[] array = this.auxSheet.getSingleRowObjectForFC(startParaRow);
                    if (array != null) {
                        if (paragraph == null) {
                            paragraph = (ParagraphElement) array[0];
                        }
                        final int length = array.length;
                        for (int index = 1; index < length; ++index) {
                            if (array[index] != null) {
                                vector.add((Element2) array[index]);
                            }
                        }
                    }
                }
            }
            int paraAlignType;
            int verticalAlign;
            if (paragraph != null) {
                if (AttributeUtil.hasAttribute(paragraph, -329, document)) {
                    paraAlignType = ((WPStyleManager) document.getAttributeStyleManager())
                            .getParaAlignType(paragraph);
                } else {
                    paraAlignType = 0;
                }
                verticalAlign = TextAttrUtil.getVerticalAlign(shapeObject.getShareAttLib(),
                        shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
                if (paraAlignType == 4) {
                    paraAlignType = 7;
                }
                if (verticalAlign == 4) {
                    verticalAlign = 7;
                }
            } else {
                paraAlignType = 0;
                verticalAlign = 0;
            }
            final int horizontalAlign = TextAttrUtil.getHorizontalAlign(shapeObject.getShareAttLib(),
                    shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            this.setTextAlign((horizontalAlign == 1 || horizontalAlign == 3) && paraAlignType != 3 ? 3 : paraAlignType);
            this.setVerticalAlign(verticalAlign);
            for (int size = vector.size(), k = 0; k < size; ++k) {
                final Element2 element2 = (Element2) vector.elementAt(k);
                final AttributeSet2 attributes = element2.getAttributes();
                final STAttrStyleManager attributeStyleManager = (WPStyleManager) document.getAttributeStyleManager();
                if (!attributeStyleManager.isFieldHidden(attributes)) {
                    String text2 = element2.getText();
                    if (text2 != null) {
                        if (text2.length() != 0) {
                            final String[] splitTextRuns;
                            if ((splitTextRuns = FcShapeLayout.splitTextRuns(text2)) != null) {
                                if (splitTextRuns.length != 0) {
                                    final int length3 = splitTextRuns.length;
                                    if (length3 > 5000) {
                                        final Element addElement = element.addElement("font");
                                        element.setIgnoreFormat(true);
                                        final DCellAttr fontAttr = this.buildFontAttr(attributeStyleManager, attributes,
                                                FontUtil.isFarEastChar(text2.charAt(0)));
                                        addElement.addAttribute("class", this.fontClassName(fontAttr));

                                        Element element3;
                                        if (!fontAttr.hasDelLine || fontAttr.delLineType <= 0) {
                                            element3 = addElement;
                                        } else {
                                            element3 = addElement.addElement("S");
                                        }
                                        if (fontAttr.hasSupSub) {
                                            if (fontAttr.supSub == 1) {
                                                element3 = addElement.addElement("SUP");
                                            } else {
                                                if (fontAttr.supSub == 2) {
                                                    element3 = addElement.addElement("SUB");
                                                }
                                            }
                                        }
                                        if (text2.indexOf(11) != -1) {
                                            text2 = text2.replace('\u000b', '\n');
                                        }
                                        final int endIndex = text2.indexOf(13);
                                        if (endIndex != -1) {
                                            text2 = text2.substring(0, endIndex);
                                        }
                                        int start = 0;
                                        for (int newLinePos = text2.indexOf(10); newLinePos != -1; newLinePos = text2.indexOf(10, start)) {
                                            final String line = text2.substring(start, newLinePos);
                                            if (line.length() != 0) {
                                                element3.addText(line);
                                            }
                                            element3.addElement("BR");
                                            start = newLinePos + 1;
                                        }
                                        if (start < text2.length()) {
                                            element3.addText(text2.substring(start));
                                        }
                                    } else {
                                        for (int index = 0; index < length3; ++index) {
                                            final Element addElement2 = element.addElement("font");
                                            element.setIgnoreFormat(true);
                                            String s = splitTextRuns[index];
                                            if (s != null) {
                                                if (s.length() != 0) {
                                                    final DCellAttr fontAttr2 = this.buildFontAttr(attributeStyleManager, attributes, FontUtil.isFarEastChar(s.charAt(0)));
                                                    addElement2.addAttribute("class", this.fontClassName(fontAttr2));

                                                    Element element4;
                                                    if (!fontAttr2.hasDelLine || fontAttr2.delLineType <= 0) {
                                                        element4 = addElement2;
                                                    } else {
                                                        element4 = addElement2.addElement("S");
                                                    }
                                                    if (fontAttr2.hasSupSub) {
                                                        if (fontAttr2.supSub == 1) {
                                                            element4 = addElement2.addElement("SUP");
                                                        } else {
                                                            if (fontAttr2.supSub == 2) {
                                                                element4 = addElement2.addElement("SUB");
                                                            }
                                                        }
                                                    }
                                                    if (FontUtil.isSymbolFont(attributeStyleManager.getReplaceFontName(attributes))) {
                                                        final char[] charArray = s.toCharArray();
                                                        if (charArray != null) {
                                                            for (int charIndex = 0; charIndex < charArray.length; ++charIndex) {
                                                                charArray[charIndex] &= 0xFFF;
                                                            }
                                                            s = new String(charArray);
                                                        }
                                                    }
                                                    if (s.indexOf(11) != -1) {
                                                        s = s.replace('\u000b', '\n');
                                                    }
                                                    final int endIndex2 = s.indexOf(13);
                                                    if (endIndex2 != -1) {
                                                        s = s.substring(0, endIndex2);
                                                    }
                                                    int start = 0;
                                                    for (int newLinePos = s.indexOf(10); newLinePos != -1; newLinePos = s.indexOf(10, start)) {
                                                        final String line = s.substring(start, newLinePos);
                                                        if (line.length() != 0) {
                                                            element4.addText(line);
                                                        }
                                                        element4.addElement("BR");
                                                        start = newLinePos + 1;
                                                    }
                                                    if (start < s.length()) {
                                                        element4.addText(s.substring(start));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

	private Vector<BasicRange> mergeVector;

	private SharedAttrLib sharedAttrLib;

	private boolean fullExport;

	private int[] rowIndexes;

	private int sheetColCount;

	private Vector<Integer> selectedSheetIds;

	/** Unused; export sets namespaces, which the writers use. */
	private ExportContext2 exportContext;

	private byte paletteLimit;

	/**
	 * Releases everything held from the last export. styleBuffer, textBuffer and attrCache are
	 * also set to null, so the instance cannot run another export afterwards.
	 */
	public void dispose() {
		outputFormat = null;
		fileName = null;
		fileExtension = null;
		workbook = null;
		attrRegistry = null;
		sheet = null;
		auxSheet = null;
		namespaces = null;
		Document2 model = attrModel;
		if (model != null) {
			model.dispose();
			attrModel = null;
		}
		STAttrStyleManager styleManager = this.styleManager;
		if (styleManager != null) {
			styleManager.dispose();
			this.styleManager = null;
		}
		cellStateTable = null;
		mergeRanges = null;
		paletteColors = null;
		cellAttr = null;
		styleBuffer = null;
		textBuffer = null;
		columnWidths = null;
		rowOutlineLevels = null;
		sharedAttrLib = null;
		rowIndexes = null;
		columnIndexes = null;
		defaultAttr = null;
		IntObjectMap attrTable = this.attrTable;
		if (attrTable != null) {
			attrTable.clear();
			this.attrTable = null;
		}
		IntObjectMap styleNameCache = this.styleNameCache;
		if (styleNameCache != null) {
			styleNameCache.clear();
			this.styleNameCache = null;
		}
		IntList commentIndexes = this.commentIndexes;
		if (commentIndexes != null) {
			commentIndexes.release();
			this.commentIndexes = null;
		}
		IntObjectMap commentStore = this.commentStore;
		if (commentStore != null) {
			commentStore.clear();
			this.commentStore = null;
		}
		HashMap<Integer, IntList[]> objectMap = cellObjectMap;
		if (objectMap != null) {
			objectMap.clear();
			cellObjectMap = null;
		}
		Vector<BasicRange> merges = mergeVector;
		if (merges != null) {
			merges.clear();
			mergeVector = null;
		}
		IntObjectMap cache = attrCache;
		if (cache != null) {
			cache.clear();
			attrCache = null;
		}
		Vector<DCellAttr> attrs = cellAttrs;
		if (attrs != null) {
			attrs.clear();
			cellAttrs = null;
		}
		Vector<DCellAttr> styles = styleAttrs;
		if (styles != null) {
			styles.clear();
			styleAttrs = null;
		}
		HashMap<Color, String> names = colorNames;
		if (names != null) {
			names.clear();
			colorNames = null;
		}
		HashMap<Integer, Color> colors = colorByIndex;
		if (colors != null) {
			colors.clear();
			colorByIndex = null;
		}
		Vector<Integer> selectedSheetIds = this.selectedSheetIds;
		if (selectedSheetIds != null) {
			selectedSheetIds.clear();
			this.selectedSheetIds = null;
		}
		VmlShapeWriter cellRenderer = this.cellRenderer;
		if (cellRenderer != null) {
			cellRenderer.reset();
			this.cellRenderer = null;
		}
	}

	/**
	 * Returns the slot of the given RGB color in the custom palette,
	 * registering the color when it is not present yet.
	 */
	public int getPaletteIndex(int rgb) {
		// Only the low 24 bits are compared, so an alpha byte in rgb never affects the match. The
		// return value is a position in paletteColors, which is the palette index minus 8. For
		// example, a color equal to BitFlags.DEFAULT_PALETTE[10] with a limit of 20 returns 2.
		int color = rgb & 0xffffff;
		int index = 8;
		// look in the fixed palette first
		while (true) {
			if (index >= paletteLimit) {
				index = -1;
				break;
			}
			if ((BitFlags.DEFAULT_PALETTE[index].getRGB() & 0xffffff) == color) {
				break;
			}
			index++;
		}
		search: {
			if (index == -1) {
				// then among the custom colors above the limit
				int i = paletteLimit;
				Color found;
				do {
					if (++i >= 64) {
						break search;
					}
					found = paletteColors[i - 8];
				} while (found == null || (found.getRGB() & 0xffffff) != color);
				index = i;
			}
		}
		// New colors are placed at the current limit, so the custom entries fill downward from it.
		// Once the limit has dropped below 8, every further new color overwrites array slot 55 and
		// 55 is returned.
		if (index == -1) {
			byte limit = paletteLimit;
			if (limit < 8) {
				paletteColors[55] = new Color(color & 0xffffff);
				return 55;
			}
			paletteColors[limit - 8] = new Color(color & 0xffffff);
			index = paletteLimit;
			// The limit steps down past occupied slots until it reaches a free one or falls to 7.
			// For example, with limit 20 and slots for 19 and 18 already taken, the new color goes
			// to 20 and the limit ends at 17.
			int i = index - 1;
			// move the limit down to the next free slot
			while (true) {
				paletteLimit = (byte) i;
				i = paletteLimit;
				if (i <= 7 || paletteColors[i - 8] == null) {
					break;
				}
				i--;
			}
		} else {
			Color[] colors = paletteColors;
			int slot = index - 8;
			if (colors[slot] == null) {
				colors[slot] = new Color(color & 0xffffff);
			}
		}
		return index - 8;
	}

	protected int getSheetColCount() {
		return sheetColCount;
	}

	private static void closeQuietly(FileOutputStream s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	public void exportBook(String path, SpreadsheetBook book, ExportContext2 context) throws Exception {
		if (book == null) {
			return;
		}
		Object doorsUnit = book.getDoorsUnit(0, 1, 11);
		if (doorsUnit != null) {
			int[] values = (int[]) doorsUnit;
			// A second entry above zero stops the export with a message before any output file is
			// opened.
			if (values.length >= 2 && values[1] > 0) {
				AwManager.showErrorKey("w11415");
				return;
			}
		}
		FileOutputStream stream = new FileOutputStream(path);
		try {
		HtmlUtils.cleanFileList(context);
		book.saveData();
		fullExport = true;
		hasGridLines = false;
		this.workbook = book;
		rowCount = book.getSheet().getID();
		attrRegistry = book.getLibSet();
		sharedAttrLib = workbook.getSharedAttrLib();
		initStyles();
		selectedSheetIds = workbook.getSelectSheetID();
		Object drawingsUnit = workbook.getParent().getDoorsUnit(600001, 10, 5);
		// Drawings are exported unless the setting is present and is Boolean false.
		drawingsVisible = drawingsUnit == null || !(drawingsUnit instanceof Boolean) || (Boolean) drawingsUnit;
		this.namespaces = context;
		fileName = path.substring(path.lastIndexOf(File.separator) + 1);
		int dotIndex = path.lastIndexOf('.');
		// The path must contain a '.'. Otherwise lastIndexOf gives -1 and substring throws before
		// any sheet is written.
		fileExtension = path.substring(dotIndex);
		String filesDir = path.substring(0, dotIndex) + ".files";
		if (!context.initialized) {
			context.init();
		}
		HTMLWriter writer = new HTMLWriter(stream);
		String encoding = writer.getOutputFormat().getEncoding();
		writer.getOutputFormat().setEncoding(TextConstants.fileEncoding);
		styleBuffer.setLength(0);
		styleBuffer.append("stylesheet");
		styleBuffer.append(".css");
		// Files are registered with the context in a fixed order: the stylesheet, then the tab
		// script, then each sheet.
		context.addFile(styleBuffer.toString());
		context.addFile("tabscript.htm");
		Vector<Worksheet> sheetVector = book.getSheetVector();
		int size;
		if (sheetVector != null) {
			size = sheetVector.size();
		} else {
			size = 0;
		}
		FieldCodeWriter formatReader = null;
		DoorsSheet doorsSheet = workbook.getParent().getDoorsSheet(265537);
		if (doorsSheet != null) {
			formatReader = new FieldCodeWriter(doorsSheet);
			// When the book has no default attribute, an empty DCellAttr is used as the default.
			formatReader.setCellAttr(workbook.getDefAttr() != null ? workbook.getDefAttr() : new DCellAttr());
		}
		// each sheet goes into its own file inside the ".files" folder
		for (int i = 0; i < size; i++) {
			if ((sheet = sheetVector.elementAt(i)) != null) {
				Document document = DocumentHelper.createDocument();
				// Sheet files are named by position, so a null entry leaves a gap in the
				// numbering.
				String sheetName = "Sheet" + (i + 1);
				context.addFile(sheetName + fileExtension);
				writeDocument(document, i, formatReader);
				styleBuffer.setLength(0);
				styleBuffer.append(filesDir);
				styleBuffer.append(File.separatorChar);
				styleBuffer.append(sheetName);
				styleBuffer.append(fileExtension);
				FileOutputStream sheetStream = new FileOutputStream(styleBuffer.toString());
				try {
					writer.setOutputStream(sheetStream);
					writer.write(document);
					document.clearContent();
				} finally {
					sheetStream.close();
				}
			}
		}
		if (formatReader != null) {
			formatReader.release();
		}
		writer.getOutputFormat().setEncoding(encoding);
		writeStylesheet(writer, filesDir);
		writer.setOutputStream(new FileOutputStream(path));
		Document document = createDocument(path, size);
		writer.write(document);
		document.clearContent();
		writer.close();
		} finally {
			stream.close();
		}
	}

	public boolean exportSelection(String path, Worksheet targetSheet, Vector<BasicRange> ranges, ExportContext2 context) {
		if (targetSheet != null && path != null) {
			FileOutputStream stream = null;
			FileOutputStream tempStream = null;
			try {
				stream = new FileOutputStream(path);
				// The stream above has already created the file, so this returns false only when
				// creation left nothing on disk.
				if (!new File(path).exists()) {
					return false;
				}
				Vector<BasicRange> selectVector;
				if (ranges == null) {
					selectVector = targetSheet.getSelectVector();
				} else {
					selectVector = ranges;
				}
				int[][] rowsAndColumns = getVisibleRowsAndColumns(selectVector, targetSheet);
				if (rowsAndColumns == null) {
					return false;
				}
				rowIndexes = rowsAndColumns[0];
				columnIndexes = rowsAndColumns[1];
				sheet = targetSheet;
				this.namespaces = context;
				hasGridLines = false;
				attrRegistry = (workbook = targetSheet.getBook()).getLibSet();
				sharedAttrLib = workbook.getSharedAttrLib();
				auxSheet = targetSheet.getAuxSheet();
				initStyles();
				fullExport = false;
				headingVisible = SheetOptions.current.getHeadingMode() == 0;
				gridVisible = SheetOptions.current.getGridMode() == 0;
				styleManager = (attrModel = new WPDocument(targetSheet.getAuxSheet(), 7)).getAttributeStyleManager();
				Document document = DocumentHelper.createDocument();
				context.addDocType(document);
				Element html = document.addElement(new QName("html", context.namespace));
				context.declareNamespaces(html);
				Branch head = html.addElement("head");
				Element contentTypeMeta = head.addElement("meta");
				contentTypeMeta.addAttribute("http-equiv", "Content-Type");
				contentTypeMeta.addAttribute("content", "text/html; charset=UTF-8", false);
				Element progIdMeta = head.addElement("meta");
				progIdMeta.addAttribute("Name", "ProgId");
				progIdMeta.addAttribute("content", "Excel.Sheet");
				int nameStart = path.lastIndexOf(File.separator) + 1;
				// Edit-data links are added only when the path has a folder part and an extension
				// after the file name.
				if (nameStart < path.lastIndexOf(".") && nameStart > 0) {
					String folderUrl = "file:///".concat(path.substring(0, nameStart));
					Element editDataLink = head.addElement("link");
					editDataLink.addAttribute("rel", "Edit-Time-Data");
					editDataLink.addAttribute("href", folderUrl + "clip_editdata.mso");
					Element oleDataLink = head.addElement("link");
					oleDataLink.addAttribute("rel", "OLE-Object-Data");
					oleDataLink.addAttribute("href", folderUrl + "clip_oledata.mso");
				}
				Element styleElement = head.addElement("style");
				// the table rows are written to a temporary file referenced from the table
				String tempPath = TempFiles.createTempPath(".tmp");
				tempStream = new FileOutputStream(tempPath);
				if (outputFormat == null) {
					(outputFormat = new OutputFormat("  ", true)).setEncoding("UTF-8");
				}
				XMLWriter writer = new HTMLWriter(tempStream, outputFormat);
				Element body = html.addElement("body");
				body.addComment("StartFragment");
				writeShapes(selectVector, targetSheet, body);
				Element table = body.addElement("table");
				table.addAttribute("STYLE", "BORDER-COLLAPSE: collapse");
				table.addAttribute("border", "0");
				table.addAttribute("cellspacing", "0");
				cellStateTable = new IntHashtable();
				int rowTotal = rowIndexes.length;
				int[] columns = columnIndexes;
				int columnTotal = columns.length;
				// The last selected column sets the size of columnWidths. An empty column list
				// throws here, and the catch below turns that into false.
				int lastColumn = columns[columnTotal - 1];
				columnWidths = new int[lastColumn + 1];
				for (int c = 0; c <= lastColumn; c++) {
					columnWidths[c] = targetSheet.getColumnWidth(c);
				}
				int tableWidth = 0;
				for (int c = 0; c < columnTotal; c++) {
					Element colElement = table.addElement("col");
					int columnWidth = targetSheet.getColumnWidth(columnIndexes[c]);
					// Hidden or zero-width columns get a width of zero and add nothing to the
					// table width.
					if (columnWidth <= 0) {
						String width;
						try {
							width = intToCachedString(0);
						} catch (Exception e) {
							return false;
						}
						colElement.addAttribute("width", width);
					} else {
						colElement.addAttribute("width", intToCachedString(columnWidth));
						tableWidth += columnWidth;
					}
				}
				table.addAttribute("width", intToCachedString(tableWidth));
				DoorsSheet sheetAux = targetSheet.getAuxSheet();
				int[] objectRows = (int[]) sheetAux.getCellObjectForFC(210, 7);
				Vector<Object[]> rowObjects;
				if (objectRows != null && objectRows.length > 0) {
					int objectCount = objectRows.length;
					rowObjects = new Vector<>(objectCount * 4 / 3 + 1);
					for (int k = objectCount - 1; k >= 0; k--) {
						rowObjects.addElement(sheetAux.getRowObject(objectRows[k]).clone());
					}
				} else {
					rowObjects = null;
				}
				// One tr element is reused for every row. Each row is written to the temporary
				// file and then emptied, so the document tree never holds more than one row.
				Element rowElement = table.addElement("tr");
				ObjectManager shapeModel = targetSheet.getShapeModel();
				boolean hasShapes;
				if (shapeModel != null && shapeModel instanceof SSShapeObjectManager) {
					ShapeObject[] shapes = ((SSShapeObjectManager) shapeModel).getObjectsList();
					hasShapes = shapes != null && shapes.length > 0;
				} else {
					hasShapes = false;
				}
				int tableHeight = 0;
				// a selection holding shapes is exported as a document, without the cell table
				for (int r = 0; !hasShapes && r < rowTotal; r++) {
					int row = rowIndexes[r];
					curRow = row;
					// Cells are keyed as row * 100000 + column, so row 3, column 5 becomes 300005.
					// Keys stay distinct only while column indexes are below 100000.
					int rowKey = row * 100000;
					int rowHeight = targetSheet.getRowHeight(row);
					rowElement.addAttribute("height", intToCachedString(rowHeight));
					tableHeight += rowHeight;
					int maxViewDataColumn = targetSheet.getMaxViewDataColumn(-1);
					if (maxViewDataColumn < targetSheet.getMaxViewDataColumn(curRow)) {
						maxViewDataColumn = targetSheet.getMaxViewDataColumn(curRow);
					}
					int[] visibleColumns = columnIndexes;
					int firstColumn;
					try {
						firstColumn = visibleColumns[0];
					} catch (Exception e) {
						return false;
					}
					// Columns past the last data column, taken as the larger of the sheet-wide and
					// the per-row value, are not written. With the first column at 2 and the last
					// data column at 5, four cells are written, capped at the number of selected
					// columns.
					int cellCount = maxViewDataColumn - firstColumn + 1;
					if (cellCount > visibleColumns.length) {
						cellCount = visibleColumns.length;
					}
					for (int c = 0; c < cellCount; c++) {
						int column = curCol = columnIndexes[c];
						// cells covered by a merged range are skipped
						if (cellStateTable.get(rowKey + column) == 0) {
							rowSpan = 1;
							colSpan = 1;
							int attrIndex = targetSheet.getAttrIndex(curRow, curCol);
							if (attrIndex >= 0) {
								// Attributes are cached as clones by index, so each index is
								// fetched from the registry only once per export.
								DCellAttr attr = (DCellAttr) attrTable.get(attrIndex);
								if (attr == null) {
									attr = attrRegistry.getCellAttrByIndex(attrIndex);
									attrTable.put(attrIndex, attr.clone());
								}
								if (attr != null && attr.isMerge) {
									Vector<BasicRange> sheetMerges = targetSheet.getMergeVector();
									if (sheetMerges != null) {
										mergeVector = (Vector) sheetMerges.clone();
									}
									Vector<BasicRange> merges = mergeVector;
									int m;
									if (merges == null) {
										m = -1;
									} else {
										m = merges.size() - 1;
									}
									for (; m >= 0; m--) {
										BasicRange range = mergeVector.elementAt(m);
										int startRow = range.getStartRow();
										int startColumn = range.getStartColumn();
										if (startRow == curRow && startColumn == curCol) {
											for (int endRow = range.getEndRow(); endRow >= startRow; endRow--) {
												int mergeRowKey = endRow * 100000;
												for (int endColumn = range.getEndColumn(); endColumn >= startColumn; endColumn--) {
													// Every cell of the merged range is marked with 2,
													// so later rows and columns skip it. The anchor cell
													// was already taken before being marked.
													cellStateTable.put(mergeRowKey + endColumn, 2);
												}
											}
											// Spans count from the anchor cell, so a range over
											// rows 2 to 4 anchored at row 2 gives a rowSpan of 3.
											rowSpan = range.getEndRow() - curRow + 1;
											colSpan = range.getEndColumn() - curCol + 1;
										}
									}
								}
							}
							writeCell(rowElement.addElement("td"), -1, null, rowObjects, -1, false);
						}
					}
					writer.write(rowElement, true);
					rowElement.removeAllChild();
				}
				table.remove(rowElement);
				table.addAttribute("height", intToCachedString(tableHeight));
				// With shapes present, the ProgId becomes Word.Document and the cell table is
				// dropped from the body.
				if (hasShapes) {
					progIdMeta.removeAttribute("content", false);
					progIdMeta.addAttribute("content", "Word.Document");
					body.remove(table);
				}
				body.addComment("EndFragment");
				rowIndexes = null;
				columnIndexes = null;
				writer.flush();
				writer.close();
				// The table gets only a marker naming the temporary file. The rows themselves are
				// not part of the document tree.
				table.addText("#RefFile@noEncode" + tempPath);
				tempStream.close();
				// This runs only after every cell has been written.
				writeStyleElements(styleElement);
				XMLWriter documentWriter = new HTMLWriter(stream, outputFormat);
				documentWriter.write(document);
				document.clearContent();
				documentWriter.close();
				stream.close();
				return true;
			} catch (Exception e) {
				// any failure makes the export fail
			} finally {
				closeQuietly(tempStream);
				closeQuietly(stream);
			}
			return false;
		}
		return false;
	}

	/** The vertical alignment of the text box last read by getCommentCells (setVerticalAlign). */
	protected int getVerticalAlign() {
		return columnLimit;
	}

	/** The text alignment of the text box last read by getCommentCells (setTextAlign). */
	protected int getTextAlign() {
		return colCount2;
	}
}
