package emo.fc.html;

import com.android.java.awt.Color;
import text.chars.TextConstants;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;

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
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class SheetHtmlWriter 
{
	private boolean drawingsVisible;
	protected int curRow;
	protected int curCol;
	private int columnLimit;
	private int columnLimit2;
	private int colCount;
	private int colCount2;
	private int rowCount;
	private int availWidth;
	private int[] columnWidths;
	private String fileName;
	protected String fileExtension;
	protected Worksheet sheet;
	private DoorsSheet auxSheet;
	private SpreadsheetBook workbook;
	private CellAttrSource attrRegistry;
	private ExportContext2 namespaces;
	private DCellAttr defaultAttr;
	private IntList commentIndexes;
	private VmlShapeWriter cellRenderer;
	private StringBuffer styleBuffer=new StringBuffer();
	private HashMap<Color,String> colorNames=new HashMap<Color,String>();
	private HashMap<Integer,Color> colorByIndex;
	private byte flags;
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
			if(AttributeUtil.hasParagraphAlign(pa, -329, doc)){
				WPStyleManager styleMgr=(WPStyleManager)doc.getAttributeStyleManager();
				iAlign=styleMgr.getParaAlignType(pa);
			}
			vAlign=TextAttrUtil.getHorizontalAlign(shape2.getShareAttLib(),shape2.getTextAttRow(),shape2.getTextAttLib());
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
				
				DCellAttr tempDefaultAttr=buildFontAttr(mgr,as,FontUtil.getFontOfChar(eleText.charAt(0)));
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

					DCellAttr tempDefaultAttr=buildFontAttr(mgr,as,FontUtil.getFontOfChar(tempSubStr.charAt(0)));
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
				Element tp2=child.addIFElement("[if !supportAnnotations]" , (short) 15).addElement("DIV");
				String comId="_com_"+strcellShapetId;
				cellAnchorId="_anchor_"+strcellShapetId;
				tp2.addAttribute("id", comId);
				tp2.addAttribute("class", "msocomtxt");
				styleBuffer.setLength(0);
				styleBuffer.append("msoCommentShow('");
				styleBuffer.append(comId);
				styleBuffer.append("','");
				styleBuffer.append(cellAnchorId);
				styleBuffer.append("')");
				tp2.addAttribute("onmouseover", styleBuffer.toString());
				tp2.addAttribute("onmouseout", "msoCommentHide('" + comId + "')");
				tp2.addAttribute("language", "JavaScript");
				
				tp2.addIFElement("" , (short) 19);
				
				Element tp3=tp2.addElement("DIV");
				Element aTag=tp3.addIFElement("[if !supportAnnotations]",(short) 15).addElement("a");
				aTag.addAttribute("class", "msocomhide");
				aTag.addAttribute("HRef", "#_msoanchor_"+strcellShapetId);
				aTag.addAttribute("Name", "_msocom_"+strcellShapetId);
				aTag.addText("["+strcellShapetId+"]");
				Element span=tp3.addElement("SPAN");
				dFvalue=new DefaultIValue();
				dFvalue.addAttribute("mso-ignore", "vglayout");
				span.add(new CompoundAttribute("STYLE",dFvalue));

				Vector<Element2> vev = getCommentCells(shp);
				cellRenderer.beginObject(span, shp, false, columnLimit2 - 2, 0);

				Element imElement=span.addElement("DIV");
				imElement.addAttribute(shapeName, cellRenderer.lookupString(shp.getColumnNumber()));
				dFvalue=new DefaultIValue();
				dFvalue.addAttribute("padding", ".75pt 0pt 0pt .75pt");
				dFvalue.addAttribute("text-align", BitFlags.lookupName(ColorUtil.alignNames , colCount2));
				imElement.add(new CompoundAttribute("STYLE", dFvalue));
				imElement.addAttribute("class", "shape");
				
				appendCellText(imElement, vev, shp);
				tp2.addIFElement("[if !supportAnnotations]", (short) 18);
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
		Element tempEl2=child.addElement("link");
		tempEl2.addAttribute("id" , "Main-File");
		tempEl2.addAttribute("rel" , "Main-File");
		tempEl2.addAttribute("href" , "../" + namePath.substring(namePath.lastIndexOf(File.separator) + 1));
		
		int activeSheetIndex = workbook.getSheetIndex(rowCount);
		addSheetScript(child, activeSheetIndex);
	
		Element tempEl3=child.addElement("STYLE");
		styleBuffer.setLength(0);
		styleBuffer.append("\n<!--\n");
		styleBuffer.append("A {text-decoration:none;color:#000000;font-size:9pt;}");
		styleBuffer.append("\n");
		styleBuffer.append("-->\n");
		tempEl3.addText(styleBuffer.toString(),false);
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
		
		FileOutputStream fileStream2=new FileOutputStream(new File(styleBuffer.toString()));
		writer.getOutputFormat().setEncoding(TextConstants.fileEncoding);
		writer.setOutputStream(fileStream2);
		writer.write(document);
		document.clearContent();
		writer.close();
		fileStream2.close();
		fileStream.close();
	}
}
