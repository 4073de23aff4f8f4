package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonobj.DCellAttr;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.fc.util.FontNameUtil;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.plugins.shape.SSShapeObjectManager;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class SheetHtmlWriter {
  private int columnCount;
  private DCellAttr cellAttr;
  private int[] columnWidths;
  private int[] rowHeights;
  private boolean hasGridLines;
  private SharedAttrLib colorSource;
  private Vector<DCellAttr> cellAttrs;
  private Vector<DCellAttr> styleAttrs;
  private String fileName;
  private int defaultRowHeight;
  private SpreadsheetBook workbook;
  protected Worksheet sheet;
  private IntObjectMap attrTable;
  private Document2 attrModel;
  protected int maxRowCount;
  private StringBuffer styleBuffer = new StringBuffer();
  private IntObjectMap attrCache = new IntObjectMap(20);
  private StringBuffer textBuffer = new StringBuffer();
  private int[][] spanTable = null;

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
	} else if ((AttributeUtil.hasAttributeFlag(attributes, 109, this.attrModel)) && isSymbolFont(manager.getReplaceFontName(attributes)) ){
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
	      findOrAddColor(cellAttr.fontColor.getRGB());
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
	      value = FontNameUtil.needsQuoting(cellAttr.enname) ? DefaultIValue.escapeAttributeEntities(cellAttr.enname, true)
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
	        int fillType = FillPaintKit.getFillType(this.colorSource, 268435479, fillIndex);
	        if (fillType == -1) {
	          Color baseColor =
	        		  FillPaintKit.getBaseColor(this.colorSource, 268435479,fillIndex);
	          if (baseColor != null) {
	            findOrAddColor(baseColor.getRGB());
	          }
	          defaultValue.addAttribute(
	              "background", colorName(baseColor, "auto"));
	          defaultValue.addAttribute("mso-pattern", "auto none");
	        } else if (fillType == 0) {
	          int modeType = FillPaintKit.getColorMode(
	              this.colorSource, 268435479, fillIndex);
	          if ((modeType == 0) || (modeType == 1)) {
	            Color shadowColor = FillPaintKit.getShadowColor(
	                this.colorSource, 268435479, fillIndex);
	            if (shadowColor != null) {
	              findOrAddColor(shadowColor.getRGB());
	            }
	            defaultValue.addAttribute(
	                "background", colorName(shadowColor, "auto"));
	            defaultValue.addAttribute("mso-pattern", "auto none");
	          } else if (modeType == 2) {
	            findOrAddColor(0);
	            defaultValue.addAttribute(
	                "background", colorName(Color.white, "auto"));
	            defaultValue.addAttribute("mso-pattern", "auto none");
	          }
	        } else if (fillType == 2) {
	          int postFillIndex = FillPaintKit.getPrimaryFillIndex(this.colorSource, 268435479,fillIndex);
	          Color foreColor = FillPaintKit.getQuaternaryFillColor(this.colorSource, 268435479,fillIndex);
	          Color backColor = FillPaintKit.getSecondaryFillColor(this.colorSource, 268435479,fillIndex);
	          if (foreColor != null) {
	            findOrAddColor(foreColor.getRGB());
	          }
	          if (backColor != null) {
	            findOrAddColor(backColor.getRGB());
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
}
