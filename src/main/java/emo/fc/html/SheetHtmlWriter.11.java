package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.fc.SheetFormatReader;
import emo.fc.util.FcUtil;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleTextModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.fc.html.Encodings;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import app.util.AwManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.io.XMLWriter;

/**
 * Writes either a whole workbook as a frame page plus one file per sheet, or a selected range as a
 * single HTML fragment.
 */
public class SheetHtmlWriter {
	protected int colSpan;
	private int colCount;
	private BasicRange[] mergeRanges;
	private Vector<BasicRange> mergeVector;
	private DCellAttr cellAttr;
	private boolean gridVisible;
	private boolean headingVisible;
	private int[] columnWidths;
	private int[] rowHeights;
	private boolean hasGridLines;
	private SharedAttrLib sharedAttrLib;
	private boolean fullExport;
	private Vector<DCellAttr> cellAttrs;
	private Vector<DCellAttr> styleAttrs;
	private int[] rowIndexes;
	private int[] columnIndexes;
	private HashMap<Integer, Color> colorByIndex;
	private DCellAttr defaultAttr;
	private int sheetColCount;
	private OutputFormat outputFormat;
	private int columnLimit;
	private String fileName;
	private boolean drawingsVisible;
	protected String fileExtension;
	private Vector<Integer> selectedSheetIds;
	private int maxColumn;
	private int columnCount;
	private SpreadsheetBook workbook;
	private CellAttrSource attrRegistry;
	protected Worksheet sheet;
	private DoorsSheet auxSheet;
	private IntObjectMap attrTable;
	private IntObjectMap styleNameCache;
	private HtmlExportContext exportContext;
	private IntList commentIndexes;
	private IntObjectMap commentStore;
	private VmlShapeWriter cellRenderer;
	private HashMap<Integer, IntList[]> cellObjectMap;
	private Document2 attrModel;
	private STAttrStyleManager styleManager;
	private IntHashtable cellStateTable;
	protected int curRow;
	protected int curCol;
	protected int rowSpan;
	private StringBuffer styleBuffer = new StringBuffer();
	private IntObjectMap attrCache = new IntObjectMap(20);
	private StringBuffer textBuffer = new StringBuffer();
	private HashMap<Color, String> colorNames = new HashMap<>();
	private Color[] paletteColors;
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
		exportContext = null;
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
		rowHeights = null;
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
			commentIndexes.dispose();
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
			cellRenderer.dispose();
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
		// example, a color equal to FcUtil.PALETTE[10] with a limit of 20 returns 2.
		int color = rgb & 0xffffff;
		int index = 8;
		// look in the fixed palette first
		while (true) {
			if (index >= paletteLimit) {
				index = -1;
				break;
			}
			if ((FcUtil.PALETTE[index].getRGB() & 0xffffff) == color) {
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

	public void exportBook(String path, SpreadsheetBook book, HtmlExportContext context) throws Exception {
		if (book == null) {
			return;
		}
		Object doorsUnit = book.getDoorsUnit(0, 1, 11);
		if (doorsUnit != null) {
			int[] values = (int[]) doorsUnit;
			// A second entry above zero stops the export with a message before any output file is
			// opened.
			if (values.length >= 2 && values[1] > 0) {
				AwManager.showMessage("w11415");
				return;
			}
		}
		FileOutputStream stream = new FileOutputStream(path);
		ExportSupport.setContext(context);
		book.saveData();
		fullExport = true;
		hasGridLines = false;
		this.workbook = book;
		attrRegistry = book.getLibSet();
		sharedAttrLib = workbook.getSharedAttrLib();
		initStyles();
		selectedSheetIds = workbook.getSelectSheetID();
		Object drawingsUnit = workbook.getParent().getDoorsUnit(600001, 10, 5);
		// Drawings are exported unless the setting is present and is Boolean false.
		drawingsVisible = drawingsUnit == null || !(drawingsUnit instanceof Boolean) || (Boolean) drawingsUnit;
		this.exportContext = context;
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
		writer.getOutputFormat().setEncoding(Encodings.DEFAULT);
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
		SheetFormatReader formatReader = null;
		DoorsSheet doorsSheet = workbook.getParent().getDoorsSheet(265537);
		if (doorsSheet != null) {
			formatReader = new SheetFormatReader(doorsSheet);
			// When the book has no default attribute, an empty DCellAttr is used as the default.
			formatReader.setDefaultAttr(workbook.getDefAttr() != null ? workbook.getDefAttr() : new DCellAttr());
		}
		// each sheet goes into its own file inside the ".files" folder
		for (int i = 0; i < size; i++) {
			if ((sheet = sheetVector.elementAt(i)) != null) {
				Document document = DocumentHelper.createDocument();
				// Sheet files are named by position, so a null entry leaves a gap in the
				// numbering.
				String sheetName = "Sheet" + (i + 1);
				context.addFile(sheetName + fileExtension);
				writeSheet(document, i, formatReader);
				styleBuffer.setLength(0);
				styleBuffer.append(filesDir);
				styleBuffer.append(File.separatorChar);
				styleBuffer.append(sheetName);
				styleBuffer.append(fileExtension);
				FileOutputStream sheetStream = new FileOutputStream(styleBuffer.toString());
				writer.setOutputStream(sheetStream);
				writer.write(document);
				document.clearContent();
				sheetStream.close();
			}
		}
		if (formatReader != null) {
			formatReader.dispose();
		}
		writer.getOutputFormat().setEncoding(encoding);
		writeSupportFiles(writer, filesDir);
		writer.setOutputStream(new FileOutputStream(path));
		Document document = createFrameDocument(path, size);
		writer.write(document);
		document.clearContent();
		writer.close();
		stream.close();
	}

	public boolean exportSelection(String path, Worksheet targetSheet, Vector<BasicRange> ranges, HtmlExportContext context) {
		if (targetSheet != null && path != null) {
			try {
				FileOutputStream stream = new FileOutputStream(path);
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
				this.exportContext = context;
				hasGridLines = false;
				attrRegistry = (workbook = targetSheet.getBook()).getLibSet();
				sharedAttrLib = workbook.getSharedAttrLib();
				auxSheet = targetSheet.getAuxSheet();
				initStyles();
				fullExport = false;
				headingVisible = SheetOptions.current.getHeadingMode() == 0;
				gridVisible = SheetOptions.current.getGridMode() == 0;
				styleManager = (attrModel = new SimpleTextModel(targetSheet.getAuxSheet(), 7)).getAttributeStyleManager();
				Document document = DocumentHelper.createDocument();
				context.addDocType(document);
				Element html = document.addElement(new QName("html", context.namespace));
				context.addNamespaces(html);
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
				String tempPath = FcUtil.createTempFile(".tmp");
				FileOutputStream tempStream = new FileOutputStream(tempPath);
				if (outputFormat == null) {
					(outputFormat = new OutputFormat("  ", true)).setEncoding("UTF-8");
				}
				XMLWriter writer = new HTMLWriter(tempStream, outputFormat);
				Element body = html.addElement("body");
				body.addComment("StartFragment");
				writeDrawings(selectVector, targetSheet, body);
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
							width = sizeToString(0);
						} catch (Exception e) {
							return false;
						}
						colElement.addAttribute("width", width);
					} else {
						colElement.addAttribute("width", sizeToString(columnWidth));
						tableWidth += columnWidth;
					}
				}
				table.addAttribute("width", sizeToString(tableWidth));
				DoorsSheet sheetAux = targetSheet.getAuxSheet();
				int[] objectRows = (int[]) sheetAux.getCellObjectForFC(210, 7);
				Vector<Object[]> rowObjects;
				if (objectRows != null && objectRows.length > 0) {
					int objectCount = objectRows.length;
					rowObjects = new Vector<>(objectCount * 4 / 3 + 1);
					for (int k = objectCount - 1; k >= 0; k--) {
						rowObjects.addElement((Object[]) sheetAux.getRowObject(objectRows[k]).clone());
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
					ShapeObject[] shapes = ((SSShapeObjectManager) shapeModel).getShapes();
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
					rowElement.addAttribute("height", sizeToString(rowHeight));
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
				table.addAttribute("height", sizeToString(tableHeight));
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
				writeStyleSheet(styleElement);
				XMLWriter documentWriter = new HTMLWriter(stream, outputFormat);
				documentWriter.write(document);
				document.clearContent();
				documentWriter.close();
				stream.close();
				return true;
			} catch (Exception e) {
				// any failure makes the export fail
			}
			return false;
		}
		return false;
	}

	protected int getColumnLimit() {
		return columnLimit;
	}
}
