package emo.fc.html;

import com.android.java.awt.Color;
import doc.model.api.Document2;
import app.editor.ShapeObject;
import app.doc.DoorsUnitUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import java.util.HashMap;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.DefaultIValue;

/**
 * HTML导出器
 */
public class HtmlExporter3 {

    private Color[] colorPalette;
    
    private int colorIndex;
    private int maxColumn;
    private DCellAttr cellAttr;
    private IntObjectMap attrMap = new IntObjectMap(20);
    private StringBuffer textBuffer = new StringBuffer();
    
    protected int curRow, curColumn;
    protected int colSpan;
    private SpreadsheetBook workbook;
    private int formatCount;
    protected Worksheet sheet;
    private DoorsSheet currentSheet;
    private IntObjectMap attrTable;
    private int[] rowHeights;
    private int[] columnWidths;
    private byte borderMask;
    private boolean dirty;
    private boolean hideZeroValues;
    private int availWidth;
    private int[] mergeRows2;
    private int[] colIndexes;

    private Document2 document;
    private int commentCount;

    private HashMap<Integer, IntList[]> rowObjects;

    private ExportContext2 namespaces;
    
    private int baseIndex; //sheet的顺序号

    private int[][] cellSpans = null;

    /**
     * 判断单元格能否与其右侧相邻单元格合并显示。
     */
    private boolean isMergeableRight(int row, int col) {

        // Column 16383 is the last one, so a cell there never extends to the right.
        int col2 = col + 1;
         if(col2 > 16383) {
            return false;
        }
        CellModel cellModel;
        int attrIndex = sheet.getEntireAttrIndex(row, col);
        DCellAttr cellAttr1 = (DCellAttr)attrTable.get(attrIndex);
        cellModel = sheet.getCell(row, col2);
        // Any value in the right cell stops the extension, whatever the formatting of either cell.
        if(cellModel != null && cellModel.getCellValue() != null ) {
            return false;
        }
        DCellAttr cellAttr2 = (DCellAttr)attrTable.get(sheet.getEntireAttrIndex(row, col2));
        // rows[1] holds the anchor columns of the objects in this row. An object anchored in
        // either cell keeps the two cells apart.
        if (rowObjects != null && rowObjects.size() > 0) {
            IntList[] rows = rowObjects.get(row);
            if (rows != null && (containsRow(rows[1], col) || containsRow(rows[1], col2))) {
                return false;
            }
        }
        if(cellAttr1 == null) {	//若为null，表明是默认值
            if(cellModel != null && cellModel.getCellValue() != null) {
                return false;	//有值
            }
            if(hasVisibleBorder(cellAttr2)) {
            	return false;	//边框非默认值
            }
        	return true;
        }
        if(cellAttr1.isMerge || cellAttr1.horAlign == 3) {	//合并单元格或右对齐的单元格不向右延伸
            return false;
        }

        // With default formatting on the right, only the left cell's own borders decide.
        if(cellAttr2 == null) {
        	if(hasVisibleBorder(cellAttr1)) {
        		return false;	//边框非默认值
        	}
        	return true;
        }
        // Fill, top border and bottom border must match exactly, or the joined cell would show two
        // styles.
        if(cellAttr1.hasFillEffect != cellAttr2.hasFillEffect || cellAttr1.fillIndex != cellAttr2.fillIndex) {
        	return false;	//底纹
        } else if(cellAttr1.hasTopB != cellAttr2.hasTopB || cellAttr1.tbType != cellAttr2.tbType || cellAttr1.tbWidth != cellAttr2.tbWidth) {
        	return false;	//上边框的边框
        } else if(cellAttr1.hasBottomB != cellAttr2.hasBottomB || cellAttr1.bbType != cellAttr2.bbType || cellAttr1.bbWidth != cellAttr2.bbWidth) {
        	return false;	//下边框线型和宽度
        } else if(cellAttr1.hasRightB || cellAttr2.hasLeftB) {	//中间边框
        	if(cellAttr1.hasRightB != cellAttr2.hasRightB || cellAttr1.rbType != cellAttr2.rbType || cellAttr1.rbWidth != cellAttr2.rbWidth) {
        		return false;	//右边框线型和宽度
        	}
        	if(cellAttr2.hasLeftB && cellAttr2.lbType > -1 && cellAttr2.lbWidth > 0) {
        		return false;	//左边框线型和宽度
        	}
        }
        return true;
    }

    /**
     * 是否是符号字体。
     */
    private boolean isSymbolFont(String fontName) {
    	// Matching ignores case but is otherwise exact, so a name with extra spaces or a style
    	// suffix is not recognised.
    	if("Symbol".equalsIgnoreCase(fontName) || "Wingdings".equalsIgnoreCase(fontName) ||
    		   "Wingdings 2".equalsIgnoreCase(fontName) || "Wingdings 3".equalsIgnoreCase(fontName) ||
    		   "Webdings".equalsIgnoreCase(fontName) || "Bookshelf Symbol 7".equalsIgnoreCase(fontName) ||
               "MS Outlook" .equalsIgnoreCase(fontName)){
    		return true;
    	}
    	return false;
    }
 
    /**
     * 判断下划线是双线还是单线。
     */
    private String getUnderlineStyle(int underLineStyle) {
    	// Every value other than 3, including 0 and unknown codes, yields "single".
    	String lineStyle = "single";
    	if (underLineStyle == 2) {
    		lineStyle = "single";
    	} else if (underLineStyle == 3) {
    		lineStyle = "double";
    	}
    	return lineStyle;
    }

    /**
     * 遍历查找相邻的边框
     * @param dref 行号
     * @param ref 列号
     * @param isRow 正在查找的是否是行
     * @param isUpOrLeft true:向上或者向左查找，否则向下或者向右查找
     * @param type 几号边框
     * @return true：找到了相邻边框
     */
    private boolean findAdjacentAttr(int dref, int ref, boolean isRow,
    				boolean isUpOrLeft, int type) {
    	int row, col;
    	// When both mergeRows2 and colIndexes are set, the neighbour is the previous or next entry
    	// in that array, not the adjacent row or column number. Without both, a plain step of one
    	// applies.
    	if(mergeRows2 != null && colIndexes != null) {
    		int idx;
    		if(isRow) {
	    		idx = -1;
	    		// Searching from the end picks the last matching entry when a value repeats.
	    		for(int i=mergeRows2.length; --i>=0;) {
	    			if(mergeRows2[i] == dref) {
	    				idx = i;
	    				break;
	    			}
	    		}
    		} else {
    			idx = -1;
    			for(int i=colIndexes.length; --i>=0;) {
    				if(colIndexes[i] == ref) {
    					idx = i;
    					break;
    				}
    			}
    		}

    		// A row or column that is not in the array has no neighbour.
    		if(idx < 0) {
    			return false;
    		}
    		if(isUpOrLeft) {
    			if(--idx < 0) {
    				return false;
    			}
    		} else {
    			idx++;
    			if(isRow) {
    				if(idx >= mergeRows2.length) {
    					return false;
    				}
    			} else {
    				if(idx >= colIndexes.length) {
    					return false;
    				}
    			}
    		}

    		if(isRow) {
    			col = ref;
    			row = mergeRows2[idx];
    		} else {
    			col = colIndexes[idx];
    			row = dref;
    		}
    	} else {
	        // Here the bounds are 65536 rows and 256 columns. A neighbour beyond them counts as
	        // having no border.
	        if (isUpOrLeft) {
	        	if(isRow) {
	        		row = dref - 1;
	        		col = ref;
	        		if(row < 0) {
		                return false;
		            }
	        	} else {
	        		row = dref;
	        		col = ref - 1;
	        		if(col < 0) {
		                return false;
		            }
	        	}
	        } else {
	        	if(isRow) {
	        		row = dref + 1;
	        		col = ref;
	        		if(row > 65535) {
		                return false;
		            }
	        	} else {
	        		row = dref;
	        		col = ref + 1;
	        		if(col > 255) {
		                return false;
		            }
	        	}
	        }
    	}
        return hasBorderSide(sheet.getAttrIndex(row, col), type);
    }

    private String getVerticalAlign(int vertAlign) {
    	// Codes outside 0 to 3 fall back to middle.
    	String valign = "middle";
        switch (vertAlign) {
		case 0:
			valign = "top";
			break;
		case 1:
			valign = "middle";
			break;
		case 2:
			valign = "bottom";
			break;
		case 3:
			valign = "justify";
			break;
		default:
			break;
		}
        return valign;
    }

    private String getHorizontalAlign(int horAlign) {
        // Code 0 and unknown codes keep General.
        String halign = "General";
        switch (horAlign) {
        case 1:
            halign = "left";
            break;
        case 2:
            halign = "center";
            break;
        case 3:
            halign = "right";
            break;
        case 4:
            halign = "fill";
            break;
        case 5:
            halign = "justify";
            break;
        case 6:
            halign = "center-across";
            break;
        case 7:
            halign = "121";
            break;
        default:
            break;
        }
        return halign;
    }
    /**
     * 测量可用宽度内能放下的字符，并将这些字符放入 textBuffer。
     * 全部放下时从可用宽度中减去已用宽度。
     * @return 能放下的字符数
     */
    private int measureTextLength(DCellAttr cellAttr, String text) {
        int len = 0;

        EIOCmpstFontMetrics metric = FontCache.getCmpstMetrics(NumberFormatUtil.getFont(sheet, cellAttr));

        // The buffer is cleared first so that it only ever holds the fitted prefix of this text.
        this.textBuffer.setLength(0);
        int textLength = text.length();
        // Example with every char 5 wide and availWidth 12 on "abc": the running widths are 5, 10
        // and 15. The third exceeds 12, so 2 is returned, textBuffer holds "ab" and availWidth
        // stays 12. With availWidth 20 all three fit, 3 is returned and availWidth becomes 5.
        for (int i = 0; i < textLength; i++) {
        	char ch = text.charAt(i);
            len += metric.charWidth(ch);
            if (len > this.availWidth) {	//如果总的字符宽度大于单元格宽度
                return i;
            }
            this.textBuffer.append(ch);
        }
        // Width is consumed only when the whole text fits, so a later call starts from what is
        // left. Empty text returns 0 and leaves availWidth as it is.
        this.availWidth -= len;
        return textLength;
    }

    private void writeArrayFormula(SheetFormula cellFormula, Element cellEle) {
        String content;
        BasicRange arrayRange = findMergeRange(this.curRow, this.curColumn);
        if (arrayRange == null) {
            return;
        }

        int beginRow = arrayRange.getStartRow();
        int beginColumn = arrayRange.getStartColumn();
        // Only the top-left cell of the range writes x:arrayrange and x:fmla. The other cells of
        // the array write nothing here.
        if (this.curRow - beginRow == 0 && this.curColumn - beginColumn == 0) {	//是起始行和起始列
        	int rowspan = arrayRange.getRowCount();
        	int colspan = arrayRange.getColumnCount();
        	String arrayRef = SheetUtils.toRangeAddress(beginColumn, beginRow, colspan, rowspan);
            cellEle.addAttribute("x:arrayrange", arrayRef);

            // revert must return the formula wrapped in braces, because the outer characters are
            // cut off. A result shorter than two characters would throw
            // StringIndexOutOfBoundsException.
            content = sheet.revert(cellFormula, this.curRow, this.curColumn);
            //去除数组公式的{ } 大括号
            content = content.substring(1, content.length() - 1);
            
            // Text with a space and no double quote goes through the two-argument addAttribute.
            // All other text uses the three-argument form.
            if ((content.indexOf(" ") != -1 && content.indexOf('"') == -1)) {
            	cellEle.addAttribute("x:fmla", content);
            } else {
            	cellEle.addAttribute("x:fmla", content, true);
            }
        }
    }

    /**
     * 写入工作表选项（WorksheetOptions）节点。
     */
    private void writeWorksheetOptions(Element eleWksht, DoorsSheet doorsSheet, int cursorIndex, FieldCodeWriter formCodeWriter) {
        Element element = eleWksht.addElement(new QName("WorksheetOptions", this.namespaces.excelNamespace));
        
        // Scaled by 20 and rounded half up: a global height of 13.5 × Units.scale gives 270.
        int rowHeight = (int)(this.sheet.getGlobalRowHeight()*20/Units.scale + 0.5);
        element.addElement(new QName("DefaultRowHeight", this.namespaces.excelNamespace)).addText(cachedString(rowHeight));

        if (!this.workbook.getRowSelectedFlag(doorsSheet)) {
            element.addElement(new QName("NoSummaryRowsBelowDetail", this.namespaces.excelNamespace));
        }

        if (!this.workbook.getColumnSelectedFlag(doorsSheet)) {
            element.addElement(new QName("NoSummaryColumnsRightDetail", this.namespaces.excelNamespace));
        }

        DoorsUnitUtil pageFormat = this.sheet.getReportInfo();
        if (pageFormat.isFitToPage()) {
            element.addElement(new QName("FitToPage", this.namespaces.excelNamespace));
        }

        if (!MainControl.forEIOConvert) {	//打印设置
        	writePrintSetup(element, pageFormat, formCodeWriter);
        }
        
        int value;
        // Bit 1 of this flag word marks rows as zero height. The same word is read again further
        // down for the hidden bits.
        Integer objValue = (Integer)doorsSheet.getCellObjectForFC(201, 4);
        if (objValue != null) {
            value = objValue.intValue();
            if ((value & 1) == 1) {
                element.addElement(new QName("ZeroHeight", this.namespaces.excelNamespace));
            }
        }
        
        int[] layout = (int[]) doorsSheet.getCellObjectForFC(210, 1);
        // Without layout data or its row object the method returns here. Panes, zoom, visibility,
        // tab colour and protection are then not written.
        if (layout == null)
            return;

        int candidate = layout[0];
        Object[] visibleCand = doorsSheet.getRowObject(candidate);
        if (visibleCand == null) {
            return;
        }

        Object[] rowInfo;
        if (visibleCand[13] instanceof Integer) {
            rowInfo = doorsSheet.getSingleRowObjectForFC((Integer) visibleCand[13]);
            if (rowInfo != null) {

                if (rowInfo[0] != null) {
                    element.addElement(new QName("TopRowVisible", this.namespaces.excelNamespace)).addText(rowInfo[0].toString());
                }

                if (rowInfo[1] != null) {
                    element.addElement(new QName("LeftColumnVisible", this.namespaces.excelNamespace)).addText(rowInfo[1].toString());
                }
            }
        }
        Object obj = visibleCand[7];
        int fz = obj instanceof Integer ? (Integer) obj : 0, i, j;
        if (fz > 0) {

        	Object active = visibleCand[2];
            if (active instanceof Integer) {
            	
            	int activePane = ((Integer) active).intValue();
            	// Pane numbers 0 and 3 are swapped on output; 1 and 2 pass through unchanged.
            	if (activePane == 0) {
            		activePane = 3;
            	} else if (activePane == 3) {
            		activePane = 0;
            	}
            	
            	element.addElement(new QName("ActivePane", this.namespaces.excelNamespace)).addText(cachedString(activePane));
            }

            // fz of 4 or more means frozen panes, and 1 to 3 mean a split.
            if (fz >= 4) {
                element.addElement(new QName("FreezePanes", this.namespaces.excelNamespace));
                element.addElement(new QName("FrozenNoSplit", this.namespaces.excelNamespace));
            }

            // For a split the truncated position is multiplied by 20, so 12.7 becomes 12 and then
            // 240. For frozen panes the offset stored for object 13 is subtracted instead. Results
            // that are not positive are not written.
            i = 0;
            if (visibleCand[0] instanceof Float) {
            	i = ((Float) visibleCand[0]).intValue();//取整
            }
            if (fz > 0 && fz < 4) {	//1<=fz<=3
            	i *= 20;
            } else if (visibleCand[13] instanceof Integer) {
                Object ptr = doorsSheet.getCellObject((Integer) visibleCand[13], 1);
                if (ptr instanceof Integer)
                    i -= ((Integer) ptr).intValue();
            }
            if (i > 0)
                element.addElement(new QName("SplitVertical", this.namespaces.excelNamespace)).addText(cachedString(i));

            j = 0;
            if (visibleCand[1] instanceof Float) {
            	j = ((Float) visibleCand[1]).intValue();
            }
            if (fz > 0 && fz < 4) {	//1<=fz<=3
            	j *= 20;
            } else if (visibleCand[13] instanceof Integer) {
                Object ptr = doorsSheet.getCellObject((Integer) visibleCand[13], 0);
                if (ptr instanceof Integer)
                    j -= ((Integer) ptr).intValue();
            }
            if (j > 0)
                element.addElement(new QName("SplitHorizontal", this.namespaces.excelNamespace)).addText(cachedString(j));

            int rightTag = FontMetricsUtil.getPaneIndex(fz, candidate, doorsSheet);
            rowInfo = doorsSheet.getSingleRowObjectForFC(rightTag);
            if (rowInfo != null) {
                if (rowInfo[1] instanceof Integer) {
                    element.addElement(new QName("LeftColumnRightPane", this.namespaces.excelNamespace)).addText(rowInfo[1].toString());
                }

                if (rowInfo[0] instanceof Integer) {
                    element.addElement(new QName("TopRowBottomPane", this.namespaces.excelNamespace)).addText(rowInfo[0].toString());
                }
            }

        }

        this.writePanes(element.addElement(new QName("Panes", this.namespaces.excelNamespace)), visibleCand, doorsSheet);
        if (!this.sheet.getSheetChartFlag()) {
            if (visibleCand[11] instanceof Float) {
                j = (int) ((Float) visibleCand[11] * 100);
                // Only zoom from 10 to 400 percent is written. The factor is scaled by 100 and
                // truncated, so 1.5 gives 150, while 0.05 gives 5 and is dropped.
                if (j > 9 && j < 401) {
                    element.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(cachedString(j));
                }
            }

            if (visibleCand[10] instanceof Float) {
                j = (int) ((Float) visibleCand[10] * 100);
                if (j > 9 && j < 401) {
                    element.addElement(new QName("PageBreakZoom", this.namespaces.excelNamespace)).addText(cachedString(j));
                }
            }
        } else if (cursorIndex > 0) {
            element.addElement(new QName("Zoom", this.namespaces.excelNamespace)).addText(String.valueOf(cursorIndex));
        }

        if (this.dirty) {
            element.addElement(new QName("DisplayFormulas", this.namespaces.excelNamespace));
        }

        if (!this.hideZeroValues) {
            element.addElement(new QName("DoNotDisplayZeros", this.namespaces.excelNamespace));
        }

        if (this.formatCount == this.sheet.getID()) {
            element.addElement(new QName("Selected", this.namespaces.excelNamespace));
        }

        if (visibleCand[3] instanceof Boolean) {
            if (!(Boolean) visibleCand[3]) {
            	element.addElement(new QName("DoNotDisplayGridlines", this.namespaces.excelNamespace));
            }
        }
        
        if (visibleCand[5] instanceof Boolean) {
            if (!(Boolean) visibleCand[5]) {
            	element.addElement(new QName("DoNotDisplayHeadings", this.namespaces.excelNamespace));
            }
        }
        
        if (visibleCand[8] instanceof Boolean) {
        	if ((Boolean) visibleCand[8]) {
        		element.addElement(new QName("ShowPageBreakZoom", this.namespaces.excelNamespace));
        	}
        }

        if (visibleCand[4] instanceof Integer) {
            j = ((Integer) visibleCand[4]).intValue();
            j = findColorIndex(j);
            // The palette index is written offset by 8; TabColorIndex below uses the same offset.
            element.addElement(new QName("GridlineColorIndex", this.namespaces.excelNamespace)).addText(cachedString(j + 8));
        }
        
        objValue = (Integer)doorsSheet.getCellObjectForFC(201, 4);
        if (objValue != null) {
            value = objValue.intValue();
            // The pattern 12 is tested before bit 4 because the very-hidden pattern also contains
            // bit 4.
            if ((value & 12) == 12) {
                element.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetVeryHidden");
            } else if ((value & 4) == 4) {
                element.addElement(new QName("Visible", this.namespaces.excelNamespace)).addText("SheetHidden");
            }
        }

        objValue = (Integer)doorsSheet.getCellObjectForFC(201, 27);
        if (objValue != null) {
            value = objValue.intValue();
            element.addElement(new QName("TabColorIndex", this.namespaces.excelNamespace)).addText(cachedString(findColorIndex(value) + 8));
        }

        writeProtection(element);
    }

    /**
     * 将文字中的空格转换为html中的 &amp;nbsp; 和 mso-spacerun 段标签。
     * 首尾空格先去掉；连续空格中第5、10……个空格不输出。
     *
     * @param textBuf 转换之前的文字内容。
     * @return 转换后的文字。
     */

    private String convertSpacesToHtml(String textBuf) {
        // Trimming happens first, so only inner runs of char 32 are converted. Tabs and other
        // whitespace inside the text are copied unchanged.
        textBuf = textBuf.trim();
        String text = "";
        int count = 0;
        int length = textBuf.length();
        String oneChar;
        // Example: "a   b" becomes a<span style='mso-spacerun:yes'>&nbsp;&nbsp;&nbsp;</span>b.
        for (int i = 0; i < length; i++) {
            if (textBuf.charAt(i) == 32) {
                count++;
                if (count == 1) {
                	text += "<span style='mso-spacerun:yes'>&nbsp;";
                } else {
                    // Within a run every fifth space is dropped: five spaces give four &nbsp;, and
                    // ten give eight.
                    if (count % 5 != 0)
                        text += "&nbsp;";
                }
            } else {
                oneChar = textBuf.substring(i, i + 1);
                if (count > 0) {
                	text += "</span>" + oneChar;
                    count = 0;
                } else {
                	text += oneChar;
                }
            }
        }

        if (count > 0)
        	text += "</span>";

        return text;
    }

    private void buildCommentIndex() {
        // The map is replaced even when there are no objects, so later lookups see an empty map
        // rather than an old one.
        this.rowObjects = new HashMap<Integer, IntList[]>();
        int[] nums = (int[]) this.currentSheet.getDoorsUnit(201, 43);
        if (nums == null || nums.length == 0)
            return;

        ShapeObject shape;
        IntList[] temp;
        int row, col;
        for (int it : nums) {
            shape = (ShapeObject) this.currentSheet.getCellObjectForFC(49, it);
            if (shape == null)
                continue;

            // Comments are indexed by the cell they belong to, and other objects by their top-left
            // anchor.
            if (shape.getObjectType() == 10) {	//批注
                row = shape.getCommentRow();
                col = shape.getCommentColumn();
            } else {
                row = shape.getStartRow();
                col = shape.getStartColumn();
            }

            temp = (IntList[]) this.rowObjects.get(row);
            if (temp == null) {
                temp = new IntList[2];
                temp[0] = new IntList();
                temp[1] = new IntList();
                this.rowObjects.put(row, temp);
            }

            // temp[0] and temp[1] are parallel lists of object ids and their columns, in the order
            // found. One row can hold several entries.
            temp[0].add(it);
            temp[1].add(col);
            // colorIndex and maxColumn end one past the largest row and column seen. This method
            // only ever raises them.
            if (row >= this.colorIndex) {
                this.colorIndex = row + 1;
            }

            if (col >= this.maxColumn) {
                this.maxColumn = col + 1;
            }
        }
    }

    /**
     * 设置该 sheet 在操作簿中的顺序号。
     *
     * @param no sheet 顺序号。
     */
    private void setSheetIndex(int no) {
        this.baseIndex = no;
    }

    private String toColorName(Color color) {
        if (color == null) {
            return "windowtext";
        }
        return getColorName(color, "windowtext");
    }

    private void setStyleIndex(int index) {
        this.commentCount = index;
    }

    private String getBorderLineStyle(int borderStyle) {
    	String lineStyle = "solid";
        switch (borderStyle) {
        case 1:
            lineStyle = "hairline";
            break;
        case 2:
            lineStyle = "dotted";
            break;
        case 3:
            lineStyle = "dashed";
            break;
        case 4:
            lineStyle = "dot-dash";
            break;
        case 5:
            lineStyle = "dot-dot-dash";
            break;
        case 6:
        	lineStyle = "double";
        	break;
        default:
            break;
        }
        return lineStyle;
    }

    private DefaultIValue createDataValue() {
        DefaultIValue value = new DefaultIValue(true);
        value.setEscapeText(false);
        value.setQuoteStrategy(2);
        value.addAttribute("mso-data-placement", "same-cell");
        return value;
    }

    private String toPointSize(int borderStyle, float borderSize) {
    	String sizeStr = "1.0pt";
    	// Double lines always get 2.0pt, whatever the width.
    	if(borderStyle == 6) {
    		sizeStr = "2.0pt";	//双线时最细为 2.0pt
    	} else if(borderSize == 1.0) {
    		sizeStr = "0.5pt";
    	} else if(borderSize == 1.5) {
    		sizeStr = "1.0pt";
    	} else if(borderSize == 2.25) {
    		sizeStr = "1.5pt";
    	} else {
    		// Other widths are printed as they stand, so 3.0 becomes "3.0pt". In forEIOConvert
    		// mode, widths below 1 are raised to 1.0pt.
    		if(MainControl.forEIOConvert && borderSize < 1) {
    			sizeStr = "1.0pt";
    		} else {
    			sizeStr = Float.toString(borderSize).concat("pt");
    		}
    	}
    	return sizeStr;
    }

    /**
     * 向html文档中添加文本。
     * 如果文本行之间用换行符分隔，文本行之间插入<BR>标签
     */
    private void addTextWithBreaks(Element tag, String value) {
        // Example: "a\nb\n" adds a, BR, b, BR and then an empty text. Every line break becomes one
        // BR, including a trailing one.
        int offset = value.indexOf("\n");

        if(offset >= 0) {	//含有换行符时
	        int basePos = offset+1;
	        
	        String toAppend = value.substring(0, offset);
	        // Segments with no space and no special characters are added with the false flag; all
	        // others use the one-argument form.
	        if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
	        	tag.addText(toAppend, false);
	        } else {
	        	tag.addText(toAppend);
	        }
	        tag.addElement("BR");
	
	        while (true) {
	            offset = value.indexOf("\n", basePos);
	            if (offset < 0) {
	            	toAppend = value.substring(basePos);
	            	if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
	            		tag.addText(toAppend, false);
	    	        } else {
	    	        	tag.addText(toAppend);
	    	        }
	                break;
	            } else {
	                toAppend = value.substring(basePos, offset);
	                if(toAppend.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(toAppend)){
		            	tag.addText(toAppend, false);
		            } else {
		            	tag.addText(toAppend);
		            }
	            }
	            tag.addElement("BR");
	            basePos = offset + 1;
	        }
        } else {			//不含换行符时
        	if(value.indexOf(" ") == -1 && !BitFlags.hasSpecialChars(value)){
        		tag.addText(value, false);
	        } else {
	        	tag.addText(value);
	        }
        }
    }

    /**
     * 写条件格式Office XP的扩展语法.
     *
     * @param condindexes 条件格式索引数组.
     */
    private void writeConditionalFormats(Element parent, int[] condindexes) {
        int temp;
        String _ref;
        Branch eleCondition;
        Element elementRange;
        temp = condindexes.length;
        QName qN0 = new QName("ConditionalFormatting", this.namespaces.excelNamespace);
        QName qN1 = new QName("Range", this.namespaces.excelNamespace);
        QName qN2 = new QName("Condition", this.namespaces.excelNamespace);
        QName qN3 = new QName("Qualifier", this.namespaces.excelNamespace);
        QName qN4 = new QName("Value1", this.namespaces.excelNamespace);
        Object[] rowObjs;
        int indexes[];
        for (int i = 0; i < temp; i++) {
            rowObjs = this.currentSheet.getRowObject(condindexes[i]);
            // Row object fields 1 to 4 hold the first row, first column, last row and last column,
            // parsed from their string form.
            int _firstRow = Integer.parseInt(rowObjs[1].toString());
            int _lastRow = Integer.parseInt(rowObjs[3].toString());
            int _firstColumn = Integer.parseInt(rowObjs[2].toString());
            int _lastColumn = Integer.parseInt(rowObjs[4].toString());
            _ref = SheetUtils.toRangeAddress(_firstColumn, _firstRow, _lastColumn, _lastRow);
            // A null range ends the whole method, so the remaining conditional formats are not
            // written either.
            if (_ref == null) {
                return;
            }

            eleCondition = parent.addElement(qN0);
            elementRange = eleCondition.addElement(qN1);
            elementRange.addText(_ref);
            // Field 5 lists the ids of this format's conditions, and each one becomes a Condition
            // element.
            indexes = (int[]) rowObjs[5];

            for (int ind : indexes) {
                rowObjs = this.currentSheet.getRowObject(ind);
                addCellContent(eleCondition.addElement(qN2), rowObjs, qN3, qN4);
            }
        }
    }   
}
