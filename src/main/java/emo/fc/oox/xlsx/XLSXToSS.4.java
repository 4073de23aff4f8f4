package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.editor.ShapeObject;
import app.formula.parser.FormulaParser2;
import emo.commonkit.CellFactory;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.biff.CellRecordReader;
import emo.fc.html.HtmlCellHandler;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.h.effect.SheetDrawingImporter;
import emo.fc.h.effect.SmartArtBuilder;
import emo.fc.h.effect.SmartArtLayout;
import emo.frame.shape.FcShapeLayout;
import emo.file.ole.OleObject;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.smartart.FontFitter;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.ss.kit.EditRangeGuard;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.spreadsheet.FormattedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

	private CellReference address;
	private int activeTab;
	private CellRecordReader cellData;
	private boolean hasFormula;
	private boolean isRC;
	private DoorsWorkbook iBinder;
	private Relationships relationShip;
	private DoorsSheet iSheet;
	private Sheet sheet;
	private WorkBook workBook;
	private DoorsSheet bookISheet;
	private DoorsSheet printSys;
	private Vector<String> sheetId;
	private Vector<String> sheetName;
	private Vector<String> sheetRID;
	private Vector<String> sheetState;
	private int sheetNum;
	private boolean isReadAll = false;
	private int buildCount;
	private HashMap<Integer, SolidObject> oleMap;
	private ImportContext ooxReader;
	private String fileName;
	private IntList shareFormulaRows;
	private SheetDrawingImporter shapeReader;
	private Vector<BasicRange> tableFormulaRange;
	private Hashtable<Integer, Hashtable<Integer, String>> solvers;
	private Element vmlNode;
	private int BREAK_ROW_COUNT = 256;


	private void processOleObjectElement(Element parentNode, Relationships relationshipManager) {

		List oleElements = parentNode.elements();
		if (oleElements != null) {
			int oleCount = oleElements.size();
			Element altElement;
			for (int i = 0; i < oleCount; i++) {
				altElement = (Element) oleElements.get(i);
				if (altElement != null && "AlternateContent".equals(altElement.getName())) {
					altElement = altElement.element("Choice");
					if (altElement == null) {
						continue;
					}
					Element oleObjectElement = altElement.element("oleObject");

					// processEquation runs only for that progId. An object it handles is not
					// imported again as an OLE shape.
					boolean isEquation = oleObjectElement != null
							&& "YozoEqu".equals(oleObjectElement.attributeValue("progId")) ? processEquation(
							oleObjectElement, relationshipManager) : false;
					if (oleObjectElement == null || vmlNode != null || isEquation) {
						continue;
					}
					String embed = oleObjectElement.attributeValue("shapeId");
					String id = oleObjectElement.attributeValue("id");
					if (id == null || embed == null) {
						continue;
					}
					String targetPath = PresetPatternMapper.resolveValue(ooxReader, id, relationshipManager);

					// An oleObject without objectPr, or with an objectPr that has no id, is
					// skipped because targetPrPath stays null.
					String targetPrPath = null;
					Element objectPrElement = oleObjectElement.element("objectPr");
					if (objectPrElement != null) {
						String relationshipId = objectPrElement.attributeValue("id");
						if (relationshipId != null) {
							targetPrPath = PresetPatternMapper.resolveValue(ooxReader, relationshipId, relationshipManager);
						} else {
							continue;
						}
					}
					if (targetPath == null || targetPrPath == null) {
						continue;
					}

					try {
						// A non-numeric shapeId throws here. The catch skips just this object.
						int oleId = Integer.parseInt(embed);
						ShapeObject oleShape = (ShapeObject) oleMap.get(oleId);
						if (oleShape == null) {
							continue;
						}
						oleShape.setObjectType(17);
						Object oldData = oleShape.getDataByPointer();
						// Data already attached to the shape is removed from the sheet before the
						// OleObject takes its place.
						if (oldData != null) {
							iSheet.delCellObject(48, oleShape.getDataPointer());
						}
						OleObject ole = new OleObject(targetPath, targetPrPath);
						ole.setDisType(0);
						oleShape.setDataByPointer(ole);
						oleShape.setHide(0);

						Picture pic = (Picture) oleShape.getDataByPointer();
						if (pic.getISheet() == null) {
							pic.setISheet(iSheet);
						}
					} catch (Exception e) {
					}
				}
			}

		}
		// The map is emptied and dropped after every call, whether or not any element matched, so
		// each call works only with the shapes gathered before it.
		if (oleMap != null) {
			oleMap.clear();
			oleMap = null;
		}
	}

	private int processPane(int whichPaneIndex, int freezeIndex) {
		int cellObjectForFC_index = 16;
		int type = 3;
		// Pane 1, 2 and 3 map to slot 14, 15 and 13 with type 1, 2 and 0. Anything else uses slot
		// 16 and type 3, e.g. pane 2 gives slot 15, type 2.
		switch (whichPaneIndex) {
		case 1:
			cellObjectForFC_index = 14;
			type = 1;
			break;
		case 2:
			cellObjectForFC_index = 15;
			type = 2;
			break;
		case 3:
			cellObjectForFC_index = 13;
			type = 0;
			break;
		}
		Object view = (Object) iSheet.getCellObject(freezeIndex, cellObjectForFC_index);
		int cm;
		// An existing view only has its type (field 5) updated. Otherwise a six-field row object
		// is created with only the type set.
		if (view != null) {
			cm = ((Integer) view).intValue();

			iSheet.setCellObjectForFC(cm, 5, Integer.valueOf(type));

			return cm;
		}
		Object[] data = new Object[6];
		data[5] = type;
		cm = iSheet.setSingleRowObject(data);
		iSheet.setCellObjectForFC(freezeIndex, cellObjectForFC_index, Integer.valueOf(cm));

		return (int) cm;
	}

	private void processProtected(Element e) {
		if (e == null) {
			return;
		}
		boolean[] v = new boolean[16];
		v[15] = true;

		boolean viewSheet = "1".equalsIgnoreCase(e.attributeValue("sheet"));
		String password = e.attributeValue("password");
		int wProtect = -1;
		// The legacy password is read as hex. Empty or unparseable text gives -1.
		if (password != null && password.length() > 0) {
			wProtect = NumberUtil2.parseIntOrDefault("0x" + password, -1);
		}

		// These four options are true unless the attribute is exactly "1", so a missing attribute
		// turns them on. The rest are true only for an explicit "0".
		v[0] = !"1".equalsIgnoreCase(e.attributeValue("selectLockedCells"));
		v[1] = !"1".equalsIgnoreCase(e.attributeValue("selectUnlockedCells"));
		v[2] = "0".equalsIgnoreCase(e.attributeValue("formatCells"));
		v[3] = "0".equalsIgnoreCase(e.attributeValue("formatColumns"));
		v[4] = "0".equalsIgnoreCase(e.attributeValue("formatRows"));
		v[5] = "0".equalsIgnoreCase(e.attributeValue("insertColumns"));
		v[6] = "0".equalsIgnoreCase(e.attributeValue("insertRows"));
		v[7] = "0".equalsIgnoreCase(e.attributeValue("insertHyperlinks"));
		v[8] = "0".equalsIgnoreCase(e.attributeValue("deleteColumns"));
		v[9] = "0".equalsIgnoreCase(e.attributeValue("deleteRows"));
		v[10] = "0".equalsIgnoreCase(e.attributeValue("sort"));
		v[11] = "0".equalsIgnoreCase(e.attributeValue("autoFilter"));
		v[12] = "0".equalsIgnoreCase(e.attributeValue("pivotTables"));
		v[13] = !"1".equalsIgnoreCase(e.attributeValue("objects"));
		v[14] = !"1".equalsIgnoreCase(e.attributeValue("scenarios"));

		// Hash protection needs all of hashValue, saltValue and spinCount. A non-numeric spinCount
		// becomes 0. Without sheet="1" only the options are stored.
		if (viewSheet) {
			String hashValue = e.attributeValue("hashValue");
			String saltValue = e.attributeValue("saltValue");
			String spinCount = e.attributeValue("spinCount");
			if (HtmlUtils.isNotEmpty(spinCount) && HtmlUtils.isNotEmpty(hashValue) && HtmlUtils.isNotEmpty(saltValue)) {
				int iv = NumberUtil2.parseIntOrDefault(spinCount, 0);
				sheet.setProtectForFc(hashValue, saltValue, iv);
			} else {
				// legacy password protection already carries the options
				sheet.setProtectForFc(wProtect, v);
				return;
			}
		}
		sheet.setProtectPassOption(v);
	}

	private void processShareFormula(Element formulaNode, String value, int row, int column, int formatId,
			boolean needCalc, String type) {
		CellModel cell = null;

		// With shared formula rows present, the cell gets a formula tied to shared index si (0
		// when missing or bad). Type "str" keeps the text unparsed.
		if (shareFormulaRows != null) {
			Formula formula = new Formula(1);
			formula.setIndex(NumberUtil2.parseIntOrDefault(
					formulaNode.attributeValue("si"), 0));

			if ("str".equalsIgnoreCase(type)) {
				formula.setValue(value);
			} else {
				formula.setValue(sheet.parse(value, row, column));
			}
			formula.setNeedCalculate(needCalc);

			cell = sheet.getCell(row, column);
			if (cell == null) {
				// A negative formatId means the cell carries no format.
				if (formatId >= 0) {
					cell = new FormattedCell(formula, formatId);
				} else {
					cell = new Cell(formula);
				}
			} else {
				if (formatId >= 0) {
					cell.setCell(formula, formatId);
				} else {
					cell.setCellValue(formula);
				}
			}
		} else {
			cell = sheet.getCell(row, column);
			if (cell == null) {
				cell = CellFactory.createCell(value, formatId);
			} else {
				cell.setCell(value, formatId);
			}
		}
		sheet.setCellForRead(row, column, cell);
	}

	private void processSmartArt() {

		if (shapeReader == null) {
			return;
		}

		// Pending SmartArt objects go through these steps in this order. The list is then cleared
		// so they are not processed twice.
		List<ShapeObject> objects = shapeReader.getPendingObjects();
		if (objects != null && objects.size() > 0) {
			int n = objects.size();
			for (int i = 0; i < n; i++) {
				ShapeObject ro = objects.get(i);
				SmartArtLayout.setLeaderForChildren(ro);
				SmartArtLayout.applyDefaultTextAttributes(ro);
				SmartArtLayout.applyParagraphFlags(ro);
				SmartArtLayout.applyLayoutAttributes(ro);
				FontFitter.fitChildren(ro);
			}
			objects.clear();
		}

		List<CanvasObject> canvasList = shapeReader.getCanvasObjects();
		List<SmartArtBuilder> imptList = shapeReader.getDiagramImporters();
		if (canvasList == null || imptList == null) {
			return;
		}
		int len = canvasList.size();
		// Canvases and importers are paired by index. Each importer is released after it fills its
		// canvas.
		for (int i = 0; i < len; i++) {
			CanvasObject co = canvasList.get(i);
			SmartArtBuilder ri = imptList.get(i);
			if (co != null && ri != null) {
				ri.fillCanvas(co);
				ri.release();
			}
		}
	}

	private void processSolver(int sheetIndex, String index, String value) {
		if (solvers == null) {
			solvers = new Hashtable<Integer, Hashtable<Integer, String>>();
		}
		Hashtable<Integer, String> solver = (Hashtable<Integer, String>) solvers.get(sheetIndex);
		if (solver == null) {
			solver = new Hashtable<Integer, String>();
		}
		int id = getEIOSovlerID(index);
		if (id < 0) {
			return;
		}
		// From id 17 on, a repeated entry moves in steps of 3 to the next free slot, e.g. with 17
		// and 20 taken the value lands in 23. Ids below 17 overwrite.
		if (id >= 17) {
			// repeated entries from id 17 on are stored in steps of 3 to the next free slot
			while (solver.get(id) != null) {
				id += 3;
			}
		}
		solver.put(id, value);
		solvers.put(sheetIndex, solver);
	}

	private void processTableFormula(Element formulaNode) {
		CellReference ref = parseAddress(formulaNode.attributeValue("ref"));
		address = ref;
		if (ref == null) {
			return;
		}
		// Only the start of the range is shifted down by one, e.g. a ref starting at row 5, column
		// 3 gives a range starting at (4, 2) while its end stays as parsed.
		BasicRange range = new BasicRange(ref.firstRow - 1, ref.firstCol - 1, ref.lastRow, ref.lastCol);

		int firstRow1 = 0;
		int firstCol1 = 0;
		int firstRow2 = 0;
		int firstCol2 = 0;
		boolean hasRef1 = false;
		boolean hasRef2 = false;

		ref = parseAddress(formulaNode.attributeValue("r1"));
		address = ref;
		if (ref != null) {
			firstRow1 = ref.firstRow;
			firstCol1 = ref.firstCol;
			hasRef1 = true;
		}

		ref = parseAddress(formulaNode.attributeValue("r2"));
		address = ref;
		if (ref != null) {
			firstRow2 = ref.firstRow;
			firstCol2 = ref.firstCol;
			hasRef2 = true;
		}

		// Mode 2 means both input cells, 1 only r1, 0 only r2. The range is recorded only when at
		// least one of them parsed. The address field is left holding the r2 result.
		if (hasRef1 || hasRef2) {
			if (hasRef1 && hasRef2) {
				cellData.addDataTableRange(range, 2, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			} else if (!hasRef2 && hasRef1) {
				firstRow2 = 0;
				firstCol2 = 0;
				cellData.addDataTableRange(range, 1, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			} else if (hasRef2 && !hasRef1) {
				firstRow2 = 0;
				firstCol2 = 0;
				cellData.addDataTableRange(range, 0, firstRow1, firstCol1, firstRow2,
						firstCol2, workBook);
			}
			if (tableFormulaRange == null) {
				tableFormulaRange = new Vector<BasicRange>();
			}

			tableFormulaRange.addElement(range);
		}
	}

	private void processView(int row, Object v, int pane, int top, int left) {
		Object[] ar;
		// An existing view gets only its top and left updated. A new one uses top/left for both
		// corners and a one-cell range.
		if (v != null) {
			int a = ((Integer) v).intValue();
			iSheet.setCellObjectForFC(a, 0, Integer.valueOf(top));
			iSheet.setCellObjectForFC(a, 1, Integer.valueOf(left));

		} else {
			ar = new Object[6];
			ar[0] = Integer.valueOf(top);
			ar[1] = Integer.valueOf(left);

			ar[2] = Integer.valueOf(top);
			ar[3] = Integer.valueOf(left);

			ar[4] = new BasicRange(top, left, top, left);
			// Slots 13, 14 and 15 map to types 0, 1 and 2, the same pairing processPane uses.
			// Other slots give 3.
			switch (pane) {
			case 13:
				ar[5] = Integer.valueOf(0);
				break;
			case 14:
				ar[5] = Integer.valueOf(1);
				break;
			case 15:
				ar[5] = Integer.valueOf(2);
				break;
			default:
				ar[5] = Integer.valueOf(3);
			}

			int index = iSheet.setSingleRowObject(ar);

			iSheet.setCellObjectForFC(row, pane, Integer.valueOf(index));
		}

	}

	private void processWorkBook(int openType, boolean withoutFont) {
		try {
			Element root = ooxReader.getPart(ooxReader.mainPartName);

			Node niSheetId = HtmlUtils.findChildNode(root, "sheets");
			if (niSheetId != null) {
				processNode((Element) niSheetId);
				// sheetNum must be set here, before the switch, because the id array and the sheet
				// loop are sized by it.
				sheetNum = sheetRID.size();
			}

			// Type 3 creates an empty book and returns before any sheet is read. Unknown types
			// return with nothing created.
			switch (openType) {
			case 1:
				iBinder = DoorsRegistry.openBook(fileName, 0, true);
				workBook = (WorkBook) iBinder.getDocumentInfo();
				int[] ids = new int[sheetNum];
				for (int i = 0; i < sheetNum; i++) {
					ids[i] = NumberUtil2.parseIntValue((String) sheetId.elementAt(i));
				}
				workBook.addSpreadSheet(ids);
				if (ooxReader.openMode == 1 && ooxReader.filePath != null) {
					iBinder.setFilePath(ooxReader.filePath);
				} else if (ooxReader.openMode == 2) {
					iBinder.setProtected(true);
				}
				break;
			case 2:
				workBook = (WorkBook) (iBinder = DoorsRegistry.createBook(fileName, sheetNum)).getDocumentInfo();
				break;
			case 3:
				workBook = (WorkBook) (iBinder = DoorsRegistry.createBook(fileName, sheetNum)).getDocumentInfo();
				return;
			default:
				return;
			}
			bookISheet = workBook.getDoorsSheet(0);
			printSys = iBinder.getDoorsSheet(600006);

			workBook.getMainSave().setSaveMode(1);
			workBook.setFCFlag(27);
			if (!workBook.isBackground()) {
				workBook.setRefresh(false);
			}
			workBook.getAttrStyleManager().setLib(workBook.getSharedAttrLib());
			Vector<Worksheet> ss = workBook.getSheetVector();
			for (int i = 0; i < sheetNum; i++) {
				sheet = (Sheet) ss.elementAt(i);
				if (sheet == null) {
					continue;
				}
				iSheet = sheet.getAuxSheet();
				String name = (String) sheetName.elementAt(i);
				iSheet.setCellObjectForFC(201, 2, name);
				sheet.setName(name);
				String state = sheetState.elementAt(i);
				// Slot 201 field 4 takes 4 for hidden and 12 for veryHidden. Other states leave
				// the sheet visible.
				if ("hidden".equalsIgnoreCase(state)) {
					iSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
					sheet.setHide(true);
				} else if ("veryHidden".equalsIgnoreCase(state)) {
					iSheet.setCellObjectForFC(201, 4, Integer.valueOf(12));
					sheet.setHide(true);
				}
			}

			relationShip = ooxReader.getRelationships(ooxReader.mainPartName);

			readWorkBookXML(root);

			readWorkBook(withoutFont);

			if (isReadAll && isRC) {
				workBook.setDoorsUnit(0, 1, 6, true);
			}
			if (hasFormula) {
				workBook.setRefresh(true);
			}

			// When not reading everything, only the active tab is built first, by its sheetId, or
			// 0 if activeTab is out of range. That sheet is unhidden, and the row batch is raised
			// from 256 to 0xFFFF (65535).
			if (!isReadAll) {
				buildFilePart(activeTab >= 0 && activeTab < sheetId.size() ? Integer.valueOf(sheetId.get(activeTab))
						.intValue() : 0);
				if (sheet != null && sheet.isHide()) {
					sheet.setHide(false);
				}
				buildCount = 0;
				BREAK_ROW_COUNT = 0xFFFF;
			}

			workBook.recoverSSData(this);
			if (isReadAll) {
				Vector<Worksheet> ss1 = workBook.getSheetVector();
				int size = ss1.size();
				for (int i = 0; i < size; i++) {
					Worksheet sheet = ss1.get(i);
					sheet.configRowHeightNoUndo(0, sheet.getMaxCellDataRow());
				}
			}
			processSmartArt();

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void procssPotectedRangs(Element e) {
		if (e == null) {
			return;
		}
		List list = e.elements();
		if (list == null) {
			return;
		}
		Vector keys = new Vector();

		Element tempElement = null;
		// Elements are walked from last to first, so the names stored at slot 214 are in reverse
		// document order. A name is kept even when no password or hash gets registered for it.
		for (int i = list.size() - 1; i >= 0; i--) {
			tempElement = (Element) list.get(i);
			if (tempElement == null) {
				continue;
			}

			Name name = new Name();
			String tempString = tempElement.attributeValue("sqref");

			name.setFormula((Formula) FormulaParser2.parseFormula("=".concat(tempString), sheet, 0, 0));

			tempString = tempElement.attributeValue("name");
			name.setNameOnly(tempString);

			tempString = tempElement.attributeValue("password");
			if (tempString != null && tempString.length() > 0) {
				// The password is read as hex. The range is registered only when the value parses.
				int password = NumberUtil2.parseIntOrDefault("0x" + tempString, -1);
				if (password != -1) {
					EditRangeGuard.registerEditRange(sheet, name, password);
				}
			} else {
				// Without a legacy password, a range is registered only when algorithmName and all
				// three hash fields are present.
				tempString = tempElement.attributeValue("algorithmName");
				if (tempString != null) {
					String hashValue = tempElement.attributeValue("hashValue");
					String saltValue = tempElement.attributeValue("saltValue");
					String spinCount = tempElement.attributeValue("spinCount");
					if (HtmlUtils.isNotEmpty(spinCount) && HtmlUtils.isNotEmpty(hashValue)
							&& HtmlUtils.isNotEmpty(saltValue)) {
						String[] si = { hashValue, saltValue, spinCount };
						EditRangeGuard.registerEditRange(sheet, name, si);
					}
				}
			}
			keys.add(name);
		}

		iSheet.setSingleRowObjectForFC(214, keys.toArray());
		keys.clear();
	}

	private Object[] ptgAboveaverage(Element ahl) {
		Object[] obj = new Object[10];
		String attribute;
		obj[1] = 0;
		attribute = ahl.attributeValue("aboveAverage");
		String stdDev = ahl.attributeValue("stdDev");
		String equal = ahl.attributeValue("equalAverage");
		// Only aboveAverage="0" means below average; a missing attribute counts as above. Base
		// codes are 13 below and 12 above, and stdDev 1, 2 or 3 raises them to 17/19/21 or
		// 16/18/20.
		if ("0".equalsIgnoreCase(attribute)) {
			if ("1".equalsIgnoreCase(stdDev)) {
				obj[2] = 17;
			} else if ("2".equalsIgnoreCase(stdDev)) {
				obj[2] = 19;
			} else if ("3".equalsIgnoreCase(stdDev)) {
				obj[2] = 21;
			} else {
				obj[2] = 13;
			}
			// equalAverage="1" overrides any stdDev choice, giving 15 below average or 14 above.
			if ("1".equalsIgnoreCase(equal)) {
				obj[2] = 15;
			}
		} else {
			if ("1".equalsIgnoreCase(stdDev)) {
				obj[2] = 16;
			} else if ("2".equalsIgnoreCase(stdDev)) {
				obj[2] = 18;
			} else if ("3".equalsIgnoreCase(stdDev)) {
				obj[2] = 20;
			} else {
				obj[2] = 12;
			}
			if ("1".equalsIgnoreCase(equal)) {
				obj[2] = 14;
			}
		}
		// Slot 1 is 0 and slot 8 is 6. The other slots stay null.
		obj[8] = 6;
		return obj;
	}

}
