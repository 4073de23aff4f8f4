package emo.fc.html;

import com.android.java.awt.Color;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.frame.shape.FcShapeLayout;
import emo.fc.text.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;

import doc.model.api.Document2;
import doc.model.api.Element2;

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

/**
 * 电子表格导出HTML文件输出对象
 */
public class SheetHtmlWriter {
	
	private StringBuffer styleBuffer = new StringBuffer();
	private StringBuffer textBuffer = new StringBuffer();
	
	private HashMap<Color, String> colorNames = new HashMap<Color, String>();
	
	/** 电子表格对象 */
	protected Worksheet sheet;
	protected int curRow, curCol;
	
	private CellAttrSource attrRegistry;
	private SpreadsheetBook workbook;
	private BasicRange[] mergeRanges;
	private DoorsSheet auxSheet;
	private IntObjectMap attrTable;

	private int[] columnWidths, rowHeights;
	private int availWidth;
	
	private int columnCount;
	private boolean hasGridLines, spanEnabled, drawingsVisible;
	
	private int[][] spanTable = null;
	/** 合并单元格跨越的列数 */
	protected int colSpan;
	
	private Document2 attrModel;
	private Vector<Integer> pendingRows;
	private STAttrStyleManager styleManager;
	private int colCount;
	protected String fileExtension;
	private ExportContext2 namespaces;
	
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
				if(SheetUtils.getNumberType(((Integer)row[0]).intValue()) != 0){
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
					// SelectedSheets is written only when more than one entry is pending.
					if(this.pendingRows != null && this.pendingRows.size() > 1)
						rootElement.addElement(new QName("SelectedSheets", this.namespaces.namespace)).
							addText(intToCachedString(this.pendingRows.size()));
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
				//http:、www.、ftp://、news:、javascript:打头的都当做url
				if(!(url.startsWith("http:") || url.startsWith("www.") || url.startsWith("ftp://") ||
						url.startsWith("news:") || url.startsWith("javascript:"))){//不是url时，添加"file:///"
					a.addAttribute("href", "file:///" + url, false);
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
			this.findOrAddColor(attr.fontColor.getRGB());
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
				this.findOrAddColor(fillColor.getRGB());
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
			if(text.indexOf(' ') == -1 || isBlankString(text) || isRelFont || BitFlags.needsSpaceEscape(text)){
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
	private String colorName(Color color, String defaultName){
		if(color == null)
			return defaultName;
		// The first name computed for a color is cached and reused even if a later call passes a
		// different default.
		String name = (String)this.colorNames.get(color);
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
				DCellAttr leafAttr = this.buildFontAttr(this.styleManager, leaf.getAttributes(), FontUtil.isHalfWidthChar(text.charAt(0)));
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
}
