package emo.fc.html;

import com.android.java.awt.Color;
import com.android.java.awt.GraphicsKit;
import com.android.java.awt.ImageGraphics;
import com.android.java.awt.RenderHints;
import com.android.java.awt.image.RasterImage;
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
import emo.simpletext.model.SheetTextDocument;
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

	private HtmlWriter namespaces;

	private IntList commentIndexes;

	private IntObjectMap commentStore;

	private int commentCount;

	private AttrHelper cellRenderer;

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
	private byte flags;

	public SheetHtmlWriter() {
		// Only slots 24 to 39 are filled, from defaultColors 32 to 47; null slots later fall back
		// to defaultColors[8 + i].
		paletteColors = new Color[56];
		System.arraycopy(BitFlags.defaultColors, 32, paletteColors, 24, 16);
		flags = 63;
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
			if (id > 0 && FillPaintKit.isGradientFill(sharedAttrs, 268435479, id))
				return true;
		}
		return false;
	}

	private int writeRowHeight(Element tr, int height1, RowColumnFormat row, int height2) {
		int i = height2;
		this.styleBuffer.setLength(0);
		// Guards against an outline array shorter than the current row index.
		if (this.rowOutlineLevels != null && this.rowOutlineLevels.length > this.curRow && this.rowOutlineLevels[this.curRow] > 0) {
			styleBuffer.append("mso-outline-level".concat(":"));
			styleBuffer.append(rowOutlineLevels[this.curRow]);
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
				styleBuffer.append(Double.toString(NumberUtil.toPoint(i)));
				styleBuffer.append("pt");
			}
		} else {
			tr.addAttribute("height", intToCachedString(i));
			styleStart = styleBuffer.length();
			styleBuffer.append(Double.toString(NumberUtil.toPoint(i)));
			styleBuffer.append("pt");
		}
		return i;
	}

	/** Prepare all shared attributes for a spreadsheet */

	private void initStyles() {
		int count = sharedAttrs.getCount(268435484);
		// Capacity is about a third above count, so 30 attributes give 41.
		int initialCapacity = (count * 4) / 3 + 1;
		attrTable = new IntObjectMap(initialCapacity);
		styleNameCache = new IntObjectMap(initialCapacity);
		// Cache the styles read from the file
		for (int i = 1; i <= count; i++) {
			if (sharedAttrs.getAttr(268435484, i) == null) {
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
						this.cellRenderer.writeShape(td, cmt, false, this.curRow, this.curCol);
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

		this.maxRow = this.sheet.getMaxDataRow();
		this.maxColumn = this.sheet.getMaxDataColumn();
		// For this conversion rows are capped at 65536 and columns at 256.
		if (MainControl.forEIOConvert) {
			if (this.maxRow > 65535)
				this.maxRow = 65536;
			if (this.maxColumn > 255)
				this.maxColumn = 256;
		}
		// A recorded data area: prepare the object writer and write at least one cell
		int[] arr4 = (int[]) this.auxSheet.getDoorsUnit(201, 43);
		// When this unit holds entries, the object writer is prepared and the table is forced to
		// at least one row and one column.
		if (arr4 != null && arr4.length != 0) {
			if (this.cellRenderer == null) {
				this.cellRenderer = new AttrHelper(1, this.namespaces, this);
				this.cellRenderer.begin();
			} else
				this.cellRenderer.reset(1, this.namespaces, this);
			if (this.maxRow == 0)
				this.maxRow = 1;
			if (this.maxColumn == 0)
				this.maxColumn = 1;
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
			this.cellRenderer.writeHeadObjects(head, this.auxSheet);
			this.cellRenderer.finish();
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
			Object b1 = this.auxSheet.getCellObjectForFC(aux3,9);
			if(b1 instanceof Boolean)
				this.headingVisible = (Boolean)b1;
			Object b2 = this.auxSheet.getCellObjectForFC(aux3, 6);
			if(b2 instanceof Boolean)
				this.gridVisible = (Boolean) b2;
		}

		// A chart sheet is written as a picture of the chart
		if (!this.sheet.getSheetChartFlag()) {
			this.attrModel = new SheetTextDocument(this.auxSheet, 7);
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
			Element e1 = g.addElement(new QName("WebChart", this.namespaces.excelNamespace));

			Branch palette = e1.addElement(new QName("Palette", this.namespaces.excelNamespace));
			ApplicationChart chart = (ApplicationChart) workbook.getIApplicationChart(sheet.getID());
			int objIndex = chart.getIndex();

			if (this.cellRenderer == null) {
				cellRenderer = new AttrHelper(1, namespaces, this);
				cellRenderer.begin();
			} else
				cellRenderer.reset(1, namespaces, this);

			EditDispatcher outputer = new EditDispatcher(this.auxSheet, objIndex, this.cellRenderer, this);
			// Zoom from the chart width, or -1 when the frame flag is set
			if (BitFlags.isSet(ChartAttrUtil.readIntAttrStoredFlag(auxSheet, objIndex, 196608, -197), 1)) {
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
			outputer.writeChart(e1, 1, 1f);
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
			String picturePath = this.namespaces.makeFileName(this.namespaces.baseName, ".gif");

			int width = (int) (ChartAttrUtil.readIntSimple(auxSheet, objIndex, 196608, 16197) * Units.pixelScale);
			int height = (int) (ChartAttrUtil.readIntSimple(auxSheet, objIndex, 196608, 16198) * Units.pixelScale);
			RasterImage image = new RasterImage(width, height, 2);

			ImageGraphics g2 = (ImageGraphics) image.getGraphics();
			GraphicsKit.fillBackground(g2, 0, 0, width, height);
			g2.setRenderingHint(RenderHints.KEY_ANTIALIASING, RenderHints.VALUE_ANTIALIAS_ON);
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
			vchart.paintChart(g2, false, 0);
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
			g2.setRenderingHint(RenderHints.KEY_ANTIALIASING, RenderHints.VALUE_ANTIALIAS_OFF);
			// Fall back to png when the gif cannot be written
			boolean canDraw = ImageToFile.imageToFile(image, picturePath, 2);
			if (!canDraw) {
				picturePath = this.namespaces.makeFileName(this.namespaces.baseName, ".png");
				ImageToFile.imageToFile(image, picturePath, 3);
			}

			// Write image element
			Element e2 = body.addElement("img");
			e2.addAttribute("src", picturePath);
			// The image alt text is the sheet name.
			e2.addAttribute("alt", this.sheet.getName());

			body.addIFElement("", (short) 19);
		}
		writeHead(head, tabNr, zoom, codeWriter);
	}

	/**
	 * True when the cell above has a bottom border or the cell to the left has a right border; row
	 * 0 and column 0 skip the missing neighbour.
	 */
	private boolean hasAdjacentBorder(DCellAttr cellAttr) {
		boolean flag = false;
		DCellAttr attr = null;
		if (this.curRow >= 1) {
			attr = this.sheet.getAttribute(this.curRow - 1, this.curCol);
			if (attr != null && attr.hasBottomB)
				flag = true;
		}
		boolean flag1 = false;
		if (this.curCol >= 1) {
			attr = this.sheet.getAttribute(this.curRow, this.curCol - 1);
			if (attr != null && attr.hasRightB)
				flag1 = true;
		}
		return flag || flag1;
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
	
}
