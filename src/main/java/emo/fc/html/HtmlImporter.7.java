package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.Style;

import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.chart.Chart;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.biff.CellRecordReader;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;

import emo.commonkit.Units;
import app.editor.ShapeObject;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {

	private String[][] cellGrid;

    private ShapeObject[][] cellObjects;

    private boolean dealRowLevels, dealColLevels;

    private Color[] palette;

    private SpreadsheetBook book;

    private CellAttrSource attrIndexer;

    private DoorsSheet cellTarget;

    private int rowObjectId;

    private Worksheet sheet;

    private boolean autoFit;

    private CellRecordReader cellMerger;

    private DoorsSheet auxSheet;
    private Vector<Worksheet> sheets;
    private int sheetIndex;
    private int sheetCount;
    private DoorsSheet docRangeB;
    private int sheetIndex2;
    private int rowStep;
    
	private String replaceNbsp(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		char[] chs = new char[len];
		for (int i = 0; i < len; i++) {
			// Non-breaking spaces (0xa0) become plain spaces; the length of the text is unchanged.
			if (chars[i] == 0xa0) {
				chs[i] = ' ';
			} else {
				chs[i] = chars[i];
			}
		}
		
		return String.valueOf(chs);
	}	
	
	private boolean firstSheetFlag;
    private boolean hasColumnInfo;
	private ColorFormatter cellParser;
	private boolean hasFormulas;
	private int defaultRowHeight;
	private int fontIndex;
	private boolean hasShapes;
	
	private Vector<SheetFormula> cellObjects2;
	
	private ImportContext context;
	private String currentClass;
	private boolean cancelled;
	private IntList hiddenRangeSet;
	private Hashtable<Object, Style> styleMap2;
	
	// 自动调整未手动修改过的行高和列宽以完全显示内容
	private void autoSizeRowsAndColumns(Worksheet sheet) {
		
		int maxRow = sheet.getMaxRow();
		int maxCol = sheet.getMaxColumn();

        for(int i = 0; i < maxCol; i++) {
            // Columns and rows whose size was set by hand keep that size.
            if(!sheet.isColumnManualModify(i))
			    sheet.configColumnWidth(i, 0, i, maxRow);
        }

        for(int i = 0; i < maxRow; i++) {
            if (!sheet.isRowManualModify(i))
            	sheet.configRowHeightNoUndo(i, i);
        }

	}

	/**
	 * 读取WebChart
	 * @param element
	 */
	private void loadWebChart(Node element) {
        if(element == null || element.getNodeType() != 1) {
            return ;
        }
	    final List list = ((Element)element).content(false);
        if(list == null) {
            return ;
        }
        // Scans backwards, so only the last WebChart child is loaded.
        for(int i = list.size(); --i >= 0 ;) {
            Node el = (Node)list.get(i);
            if(!"WebChart".equalsIgnoreCase(el.getName())) {
                continue;
            }
            ((Worksheet)auxSheet.getMainSheet()).setSheetChartFlag(true);

            int id = auxSheet.setSingleRowObject(new Chart[] {new Chart()});

            ApplicationChart applicationChart = new ApplicationChart(auxSheet, id);

            book.setIApplicationChart(sheet.getID(), applicationChart);

            ChartXmlReader chartReader = new ChartXmlReader(auxSheet, 1, id, context);
            chartReader.setPalette(palette);
            chartReader.setHelper(cellParser);
            chartReader.read(el);
            break;
        }
    }

	/**
	 * 读取工作表视图设置
	 * @param element
	 * @param sheet
	 * @throws Exception
	 */
	private void loadSheetView(Node element, Worksheet sheet) throws Exception {
		final Boolean FALSE = Boolean.FALSE;
		final Boolean TRUE = Boolean.TRUE;
        if(element.getNodeType() != 1 || cancelled) {
            return;
        }
        List views = ((Element)element).content(false);
        if(views == null) {
            return;
        }
        auxSheet = sheet.getAuxSheet();
        // The format array at (210, 1) is built once per aux sheet and reused on later calls. Its
        // first entry gives the index used for all view settings below.
        Object o = auxSheet.getCellObjectForFC(210, 1);
        if(o == null) {
            int[] rlt = buildFormatArray(auxSheet);
            sheetIndex = rlt[0];
        }
        else {
            sheetIndex = ((int[])o)[0];
        }
        // Gridlines default to shown; DoNotDisplayGridlines later overwrites this slot with FALSE.
        auxSheet.setCellObjectForFC(sheetIndex, 3, TRUE);

        boolean[] protectFlagArray = null;
        int scale_x = 1;
		int scale_y = 1;
		int mainRow = 0;
		int mainCol = 0;
        boolean frozen = false;
		int paneTopRow = 0;
		int paneLeftCol = 0;
        boolean BEHIND = false;
        int freeze_control = 0;
		float f;
        
        float hSplit = 0;
        float vSplit = 0;

		for(int i = 0, size = views.size(); i < size; i++) {
			Node el = (Node)views.get(i);
			String elementName = el.getName();
			if("DefaultRowHeight".equalsIgnoreCase(elementName)) {
                // Integer text is divided by 15 before use, e.g. 300 gives 20; the result is kept
                // in defaultRowHeight and also stored after conversion to points.
                int index = (int)(NumberUtil.toInt(el.getText()) / 15 + .5);
                defaultRowHeight = index;
                auxSheet.setCellObjectForFC(201, 6, Double.valueOf(Units.pixelToPoint(index)));

            }
			else if("TopRowVisible".equalsIgnoreCase(elementName)) {
				mainRow = NumberUtil.toInt(el.getText());
            }
			else if("LeftColumnVisible".equalsIgnoreCase(elementName)) {
				mainCol = NumberUtil.toInt(el.getText());
			}
			else if("LeftColumnRightPane".equalsIgnoreCase(elementName)) {
				paneLeftCol = NumberUtil.toInt(el.getText());
            }
			else if("TopRowBottomPane".equalsIgnoreCase(elementName)) {
				paneTopRow = NumberUtil.toInt(el.getText());
			}
			else if("Panes".equalsIgnoreCase(elementName)) {
				// Gets the row, column and frozen values read so far, so later TopRowVisible or
				// FrozenNoSplit elements do not affect it.
				readPanes(el, mainRow, mainCol, paneTopRow, paneLeftCol, frozen);
			}
			else if("ZOOM".equalsIgnoreCase(elementName)) {
                f = NumberUtil.toFloat(el.getText());
                // Only 10 to 400 percent is accepted, stored as a fraction, e.g. 150 becomes 1.5.
                if(f > 9 && f < 401) {
                    auxSheet.setCellObjectForFC(sheetIndex, 11, Float.valueOf(f / 100));
                }
            }
        	else if("PageBreakZoom".equalsIgnoreCase(elementName)) {
                f = NumberUtil.toFloat(el.getText());
                if(f > 9 && f < 401) {
                    auxSheet.setCellObjectForFC(sheetIndex, 10, Float.valueOf(f / 100));
                }
            }
			else if("DisplayFormulas".equalsIgnoreCase(elementName)) {
				auxSheet.setCellObjectForFC(sheetIndex, 6, TRUE);
			}
			else if("DoNotDisplayZeros".equalsIgnoreCase(elementName)) {
				auxSheet.setCellObjectForFC(sheetIndex, 9, FALSE);
			}			
			else if("Selected".equalsIgnoreCase(elementName)) {
                hiddenRangeSet.add(sheetIndex2);
            }
			else if("FrozenNoSplit".equalsIgnoreCase(elementName) ||
            "FREEZEPANES".equals(elementName)) {
                frozen = true;
            }
            else if("SplitHorizontal".equalsIgnoreCase(elementName)) {
                f = NumberUtil.toInt(el.getText());
                // 冻结时为行号，否则按 1/20 换算
                hSplit = frozen? f + mainRow: (int)(f / 20 + .5);
                auxSheet.setCellObjectForFC(sheetIndex, 1, Float.valueOf(hSplit));
            }
            else if("SplitVertical".equalsIgnoreCase(elementName)) {
                f = NumberUtil.toInt(el.getText());
                // Same rule as SplitHorizontal, but offset by the left visible column when frozen.
                vSplit = frozen? f + mainCol: (int)(f / 20 + .5);
                auxSheet.setCellObjectForFC(sheetIndex, 0, Float.valueOf(vSplit));
            }
            else if("DoNotDisplayGridlines".equalsIgnoreCase(elementName)) {
				auxSheet.setCellObjectForFC(sheetIndex, 3, FALSE);
			}
			else if("DoNotDisplayHeadings".equalsIgnoreCase(elementName)) {
				auxSheet.setCellObjectForFC(sheetIndex, 5, FALSE);
			}
			else if("GridlineColorIndex".equalsIgnoreCase(elementName)) {
				int colorIndex = (int)NumberUtil.toFloat(el.getText());
				// Colour indexes start at 8, so 8 to 63 map to palette entries 0 to 55. This needs
				// a palette of at least 56 colours.
				colorIndex = colorIndex - 8;
				if(colorIndex >= 0 && colorIndex < 56) {
					auxSheet.setCellObjectForFC(sheetIndex, 4, palette[colorIndex].getRGB());
				}
			}
			else if("Visible".equalsIgnoreCase(elementName)) {
				String text = el.getText();
				if("SheetVeryHidden".equalsIgnoreCase(text)) {
					auxSheet.setCellObjectForFC(201, 4, 12);
				}
				else if("SheetHidden".equalsIgnoreCase(text)) {
					auxSheet.setCellObjectForFC(201, 4, 4);
				}
			}
			else if("TabColorIndex".equalsIgnoreCase(elementName)) {
				// Missing or unreadable text defaults to 8, which selects palette entry 0.
				int index = NumberUtil.toIntOrDefault(el.getText(), 8) - 8;
				if(index >= 0 && index < palette.length) {
					auxSheet.setCellObjectForFC(201, 27, palette[index].getRGB());
				}
			}
			else if("Print".equalsIgnoreCase(elementName)) {
				readPageSetup(el);
			}
			// 交换窗格编号 0 和 3
			else if("ACTIVEPANE".equalsIgnoreCase(elementName)) {
				// Pane numbers 0 and 3 are swapped; 1 and 2 pass through unchanged.
				int activePage = (int)NumberUtil.toFloat(el.getText());
				if(activePage == 0) {
					activePage = 3;
				}
				else if(activePage == 3) {
					activePage = 0;
				}
				auxSheet.setCellObjectForFC(sheetIndex, 2, activePage);
			}
			else if("ShowPageBreakZoom".equalsIgnoreCase(elementName)) {
				auxSheet.setCellObjectForFC(sheetIndex, 8, TRUE);
			}
			else if("FITTOPAGE".equalsIgnoreCase(elementName)) {
				sheet.getReportInfo().setFitToPage(true);
			}
			//Excel中的隐藏行或隐藏列
			else if("ZEROHEIGHT".equalsIgnoreCase(elementName)) {
				Integer tabFlag = (Integer)auxSheet.getCellObjectForFC(201, 4);
				// ORs in bit 1 and keeps existing tab flags, e.g. a hidden sheet stored as 4
				// becomes 5.
				auxSheet.setCellObjectForFC(201, 4, Integer.valueOf((tabFlag != null ? tabFlag.intValue() : 0) | 1));

        		if(cellMerger == null) {
                	cellMerger = new CellRecordReader(attrIndexer);
                }
                cellMerger.bindSheet(sheet);
                cellMerger.setForceStyle(true);
			}
			else if("NoSummaryRowsBelowDetail".equalsIgnoreCase(elementName)) {
				scale_x = 0;
			}
			else if("NoSummaryColumnsRightDetail".equalsIgnoreCase(elementName)) {
				scale_y = 0;
			}
			else if("ProtectContents".equalsIgnoreCase(elementName)) {
				// The flag array exists only after ProtectContents is seen, so EnableSelection and
				// the other protection options that come before it are ignored. Slots 0, 1 and 15
				// start true.
				if(protectFlagArray == null) {
					protectFlagArray = new boolean[16];
					protectFlagArray[15] = true;
					// 默认编辑单元格和选择单元格允许
					protectFlagArray[0] = true;
					protectFlagArray[1] = true;
					
				}
				BEHIND = "true".equalsIgnoreCase(el.getText());
				
				// 指明是否存在工作表保护
				freeze_control = 1;
				
			}
			else if("ProtectObjects".equalsIgnoreCase(elementName) ||
			"ProtectScenarios".equalsIgnoreCase(elementName)) {
				
				BEHIND = "true".equalsIgnoreCase(el.getText());
				
			}
			else if("EnableSelection".equalsIgnoreCase(elementName)) {
				
				if("NoSelection".equalsIgnoreCase(el.getText()) && protectFlagArray != null) {
					// NoSelection clears slots 0 to 14 only; slot 15 stays true.
					for(int k = 0; k < 15; k ++) {
						protectFlagArray[k] = false;
					}
				}
				else if("UnlockedCells".equalsIgnoreCase(el.getText()) && protectFlagArray != null) {
					protectFlagArray[0] = false;
				}
			}
			else{
                if(protectFlagArray != null) {
                    setProtectionFlag(elementName, protectFlagArray);
                }
            }
		}
		
		// Split mode codes: both splits give 3, vertical only gives 2, horizontal only gives 1.
		// Frozen panes use four times these values (12, 8, 4).
		if(vSplit > 0 && hSplit > 0) {
			
			auxSheet.setCellObjectForFC(sheetIndex, 7, Integer.valueOf(frozen ?12:3));
			
		}
		else if(vSplit > 0) {
			
			auxSheet.setCellObjectForFC(sheetIndex, 7, Integer.valueOf(frozen ?8:2));
			
		}
		else if(hSplit > 0) {
			
			auxSheet.setCellObjectForFC(sheetIndex, 7, Integer.valueOf(frozen ?4:1));
			
		}
		
		// Written only when at least one summary direction was turned off. With both off the byte
		// is -2 & 0xFD, which is 0xFC.
		if(!(scale_x != 0 && scale_y != 0)) {

			byte b = scale_x != 0? (byte)1: (byte)-2;
			b = scale_y != 0? (byte)(b|2): (byte)(b&0xFD);
			// 设置大纲符号显示状态
			auxSheet.setDoorsUnit(217, 1, new byte[] {b, 0, 0});
		}
		
		if(freeze_control != 0 && protectFlagArray != null) {
		
			// BEHIND holds the text of whichever of ProtectContents, ProtectObjects or
			// ProtectScenarios came last.
			if(BEHIND) {
				
				sheet.setProtectForFc(-1, protectFlagArray);
				
				return ;
			}
			else {
				
				int i = 2;
				
				// Password options are set only when the flags differ from the defaults, that is
				// slot 0 or 1 false or any of slots 2 to 14 true.
				boolean flag = !(protectFlagArray[0] && protectFlagArray[1]);
				
				for(; i < 15; i ++) {
					
					if(protectFlagArray[i]) {
						
						flag = true;
						break;
					}
				}
				if(flag) {
					
					sheet.setProtectPassOption(protectFlagArray);
				}
				
				return ;
				
			}

		}
	}

	/**
	 * 读取Worksheet标签
	 * @param element
	 * @param sheet
	 * @throws Exception
	 */	
	private void loadExcelWorksheets(Node element, Worksheet sheet) throws Exception {
        if(element.getNodeType() != 1) {
            return;
        }
        List list = ((Element)element).content(false);
        if(list == null) {
            return;
        }
        // Scans backwards; only the last ExcelWorksheets child is used.
        for(int i = list.size(); --i >= 0; ) {
            Node o = (Node)list.get(i);
            String name = o.getName();
            if(!"ExcelWorksheets".equalsIgnoreCase(name)) {
                continue;
            }
            loadConditionalFormats(o, sheet);
            break;
        }
    }

	/**
	 * 读取ConditionalFormats
	 * @param element
	 * @param sheet
	 * @throws Exception
	 */	
    private void loadConditionalFormats(Node element, Worksheet sheet) throws Exception {
        if(element.getNodeType() != 1 || cancelled) {
            return;
        }
        List list = ((Element)element).content(false);
        if(list == null) {
            return;
        }
		IntList condList = null, dvList = null;
        // Conditional formats and validations from every ExcelWorksheet go into shared lists,
        // which are stored once after the loop.
        for(int i = list.size(); --i >= 0; ) {
            Node elem = (Node)list.get(i);
            if(!"ExcelWorksheet".equalsIgnoreCase(elem.getName()) ||
            elem.getNodeType() != 1) {
            	continue;
            }
			List children = ((Element)elem).content(false);
			if(children == null) {
            	return;
           	}
			for(int j = 0, end = children.size(); j < end; j++) {
                elem = (Node)children.get(j);
                String name = elem.getName();
                if("ConditionalFormatting".equalsIgnoreCase(name)) {
					if(condList == null) {
                        condList = new IntList();
                    }
					applyRangeConditions(elem, condList);
				}
				else if("DataValidation".equalsIgnoreCase(name)) {
					if(dvList == null) {
                        dvList = new IntList();
                    }
					applyDataValidation(elem, dvList);
				}
            }
        }
		// Lists are stored only when non-empty and are cleared once their array has been taken.
		if(condList != null && condList.size() > 0) {
            sheet.getAuxSheet().setCellObjectForFC(210, 7, condList.toArray());
			condList.clear();
		}
		if(dvList != null && dvList.size() > 0) {
            sheet.getAuxSheet().setCellObjectForFC(210, 10, dvList.toArray());
			dvList.clear();
		}
    }

    /**
     * A single cell counts as not an unmerged range. Cells with no attribute are skipped, and any
     * merged cell makes the result false.
     */
    private boolean isRangeUnmerged(int startR, int startC, int endR, int endC) {
        if(endR == startR && endC == startC) {
            return false;
        }
        DCellAttr cellAttr;
        for(; endR >= startR; endR--) {
            for(int c = endC; c >= startC; c--) {
                cellAttr = sheet.getCellAttr(endR, c);
                if(cellAttr == null) {
                    continue;
                }
                if(cellAttr.isMerge) {
                    return false;
                }
            }
        }
        return true;
    }

    private void applyNamedStyle(DCellAttr attr, String _class) {
        Style style;
        // An unknown class name leaves the attribute unchanged.
        if((style = styleMap2.get(_class)) != null) {
            this.applyCellAttributes(attr, style);
			this.applyBorders(attr, style);
        }
    }

	// 没有工作簿信息时按单个工作表创建文档
	private void initWorkbook() {
		// This path always creates a one-sheet document.
		sheetCount++;
		DoorsWorkbook doc;
		String str = context.useTargetPath() && context.getTargetPath() != null ? context.getTargetPath():currentClass;
		doc = DoorsRegistry.createDocument(str, 1, true, cancelled);
		if(doc == null) {
			return;
		}
		book = (WorkBook)doc.getDocumentInfo();
		if(!cancelled) {
			docRangeB = book.getParent().getDoorsSheet(600006);
			cellGrid = new String[2][1];
			cellObjects = new ShapeObject[1][];
		}
		attrIndexer = (EditDispatcher)book.getLibSet();
		book.setFCFlag(9);


		sheet = (Sheet)book.getSheet();
		DoorsSheet auxSheet = sheet.getAuxSheet();
		String className = currentClass;
		// The sheet name is the file name without its last extension, e.g. "/data/report.htm"
		// gives "report". A name like ".htm" keeps its leading dot, because only an index above 0
		// is cut.
		int index = className.lastIndexOf(File.separator);
		String name = className.substring(index + 1);
		if(name != null && name.length() > 0) {
			index = name.lastIndexOf('.');
			if(index > 0) {
				name = name.substring(0, index);
			}
		}
		auxSheet.setCellObjectForFC(201, 2, name);
		buildFormatArray(auxSheet);

		cellTarget = book.getDoorsSheet(0);
		index = 0;
		// Row object layout: slot 0 holds the default head and slot 7 the default tail; the rest
		// stay null.
		Object[] v = new Object[8];
		v[index++] = ColorUtil.defaultRowHead;
		int[] a = new int[8];
		a[1] = 1;
		a[6] = 0;
		book.getDoorsSheet(600001).setCellObjectForFC(5, 2, a);
		v[7] = ColorUtil.defaultRowTail;
		int rId = book.setDoorsRowObject(0, v);
		rowObjectId = rId;
		
		cellTarget.setCellObjectForFC(11, 1, new int[] {rId});

		book.getDoorsSheet(600001).setCellObjectForFC(5, 1, Integer.valueOf(1));
	}

	/**
	 * HTML font size codes 1 to 7 are mapped to points. Code 3 and any unknown code give 12, and 8
	 * is treated like 7.
	 */
	private float getFontSizeByCode(int code) {
		float f = 12F;
		switch (code) {
			case 1:
				f = 7.5F;
				break;
			case 2:
				f = 10F;
				break;
			case 3:
			default:
				break;
			case 4:
				f = 13.5F;
				break;
			case 5:
				f = 18F;
				break;
			case 6:
				f = 24F;
				break;
			case 7:
			case 8:
				f = 36F;
				break;
		}
		return f;
	}

	private void applyFontColor(DCellAttr attr, Object str) {
		attr.hasFGround = true;
		// A null value or "windowtext" leaves fontColor null, but hasFGround is set in every case.
		attr.fontColor = str != null && !"windowtext".equalsIgnoreCase(str.toString())?
                HtmlUtils.parseColor(str.toString()):null;
	}

	private String parseWorkbook(Document doc) throws Exception {

		String style = null;
		Element head = doc.getHead();
		if(head == null) {
			this.initWorkbook();
			return style;
		}
		
	    List children = null;
		for(int h = 0, a = head.nodeCount(); h < a; h++) {

			Node n = head.node(h);
			String name = n.getName();
			if("xml".equalsIgnoreCase(name)) {

				if(n.getNodeType() == 1) {

					List list = ((Element)n).content(false);
					if(list != null) {
						for(int i = 0, size = list.size(); i < size; i++) {

							Node el = (Node)list.get(i);
							if("ExcelWorkbook".equalsIgnoreCase(el.getName())) {
								children = ((Element)el).content(false);
							}
						}
					}
				}
			}
			else if(cancelled && "link".equalsIgnoreCase(name)) {
				Element ele = (Element)n;
				String rel = ele.attributeValue("rel", true);
				if("StyleSheet".equalsIgnoreCase(rel)) {
					style = ele.attributeValue("href", true);
				}
			}

		}
		// Falls back to a single-sheet document when there is no head, no ExcelWorkbook element,
		// or no worksheet is counted.
		if(children == null) {
			this.initWorkbook();
			return style;
		}
		// 计算sheet个数
		collectWorksheetSources(children);
		if(sheetCount == 0) {
			this.initWorkbook();
			return style;
		}
		String str = context.useTargetPath() && context.getTargetPath() != null ? context.getTargetPath():currentClass;
        DoorsWorkbook workbook = DoorsRegistry.createDocument(str, sheetCount, true, cancelled);

        if(workbook == null) {
            // Unlike the single-sheet path, failure to create a multi-sheet document is thrown
            // rather than ignored.
            throw new Exception("unfit app");
        }
		
		book = (WorkBook)workbook.getDocumentInfo();
		if(!cancelled) {
			docRangeB = book.getParent().getDoorsSheet(600006);
			cellGrid = new String[2][sheetCount];
			cellObjects = new ShapeObject[sheetCount][];
		}
		
	    attrIndexer = (EditDispatcher)book.getLibSet();
		book.setFCFlag(9);

		cellTarget = book.getDoorsSheet(0);

		int k = 0;
		Object[] v = new Object[8];
		v[k++] = ColorUtil.defaultRowHead;
		int[] a = new int[8];
		a[1] = 1;
		a[6] = 0;

		int xml = 0;
		for(int i = 0, size = children.size(); i < size; i++) {

			Node n = (Node)children.get(i);
			String name = n.getName();
			if("StyleSheet".equalsIgnoreCase(name)) {
				importStyleSheetLink(n);
			}
			else if(!cancelled) {
				if("ExcelWorksheets".equalsIgnoreCase(name)) {
					readWorksheets(n, sheetCount);
				}
				else if("ProtectStructure".equalsIgnoreCase(name)) {  //标识工作簿结构是否受到保护
					if("true".equalsIgnoreCase(n.getText())) {
						// Bit 1 marks protected structure and bit 2 protected windows; the value
						// is written only if either bit is set.
						xml = xml | 1;
					}
				}
				else if("ProtectWindows".equalsIgnoreCase(name)) {   //标识工作簿窗口是否受到保护
					if("true".equalsIgnoreCase(n.getText())) {
						xml = xml | 2;
					}
				}
				else {
					readWindowSetting(n, name, v, a);
				}
				
			}
		}

		if(!cancelled && head.getNodeType() == 1 && head != null) {

			int c = head.nodeCount();
			// Runs after the workbook children loop, so names are parsed only after the worksheets
			// have been read.
			for(int i = 0; i < c; i++) {

				Node node = head.node(i);
				if("xml".equalsIgnoreCase(node.getName())) {

					if(node.getNodeType() == 1) {

						Branch branch = (Element)node;
						for(int t = 0, size2 = branch.nodeCount(); t < size2; t++) {

							Node no = branch.node(t);
							if("ExcelName".equalsIgnoreCase(no.getName())) {
								parseNameElement(no);
							}
						}
					}
				}
			}
		}
		
		//设置工作簿的整体保护
		if(xml > 0) {
			book.setDoorsUnit(0, 1, 11, new int[] {xml, 0});
		}
		
		// Written after the loop so that changes made to this array by readWindowSetting are
		// included.
		book.getDoorsSheet(600001).setCellObjectForFC(5, 2, a);
		
		v[7] = ColorUtil.defaultRowTail;

		int rId = book.setDoorsRowObject(0, v);
		rowObjectId = rId;
		
		cellTarget.setCellObjectForFC(11, 1, new int[] {rId});

		book.getDoorsSheet(600001).setCellObjectForFC(5, 1, Integer.valueOf(1));
		
		return style;
	}
   
}
