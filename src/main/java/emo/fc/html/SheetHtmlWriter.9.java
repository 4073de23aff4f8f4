package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import app.calc.function.FormulaText;
import text.chars.TextConstants;
import app.doc.DoorsUnitUtil;
import app.editor.ShapeObject;
import emo.fc.html.TextElement;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.biff.FieldCodeWriter;
import emo.fc.biff.FontMetricsUtil;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.data.Name;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes a workbook as an HTML frameset in the Excel HTML format.
 */
public class SheetHtmlWriter
{
  protected int curRow;
  protected int curCol;
  protected int colSpan;
  protected int rowSpan;
  private int mergeRowSpan;
  private int colCount;
  private BasicRange[] mergeRanges;
  private Vector<BasicRange> openMergeRanges;
  private Vector<DCellAttr> styleAttrs;
  private String fileName;
  protected String fileExtension;
  private Vector<Integer> pendingRows;
  private int lastRow;
  private SpreadsheetBook workbook;
  protected Worksheet sheet;
  private IntObjectMap attrTable;
  private HtmlWriter namespaces;
  private HashMap<Integer, IntList[]> cellObjectMap;
  private STAttrStyleManager styleManager;
  private IntHashtable cellStateTable;
  /**
   * Shared scratch buffer. Each user resets it, and rangesToString overwrites it, so its text must
   * be taken with toString() before another helper runs.
   */
  private StringBuffer styleBuffer = new StringBuffer();
  private int[][] spanTable = null;
  private Color[] paletteColors;
  
  private void writeHead(String paramString, Element paramElement, int paramInt)
  {
    Element localElement1 = paramElement.addElement("head");
    Element localElement2 = localElement1.addElement("meta");
    localElement2.addAttribute("http-equiv", "Content-Type");
    localElement2.addAttribute("content", TextConstants.htmlContentType, false);
    
    localElement2 = localElement1.addElement("meta");
    localElement2.addAttribute("Name", "Excel Workbook Frameset", false);
    
    localElement2 = localElement1.addElement("meta");
    localElement2.addAttribute("Name", "ProgId");
    localElement2.addAttribute("content", "Excel.Sheet");
    
    this.namespaces.writeHeadContent(localElement1);
    
    // Color and office settings sit inside an "[if gte mso 9]" conditional comment, so only
    // readers that honour it see the palette.
    paramElement = localElement1.addIFComment("[if gte mso 9]").addElement("xml");
    this.namespaces.writeXmlHeader(paramElement);
    this.namespaces.writeXmlBody(paramElement);
    Object localObject1 = paramElement.addElement(
      new QName("OfficeDocumentSettings", this.namespaces.officeNs));
    localObject1 = ((Element)localObject1).addElement(
      new QName("Colors", this.namespaces.officeNs));
    Object localObject2 = BitFlags.defaultPalette;
    QName localQName1 = new QName("Color", this.namespaces.officeNs);
    
    QName localQName2 = new QName("Index", this.namespaces.officeNs);
    
    QName localQName3 = new QName("RGB", this.namespaces.officeNs);
    // Writes exactly 56 entries, so paletteColors needs at least 56 slots. The default palette is
    // read up to index 63. Output index 0 takes default entry 8.
    for (int i = 0; i < 56; i++)
    {
      // unset workbook colors fall back to the default palette, skipping its first 8 entries
      Object localObject3 = this.paletteColors[i];
      if (localObject3 == null) {
        localObject3 = ((Color[])localObject2)[(i + 8)];
      }
      Element localElement3 = ((Branch)localObject1).addElement(localQName1);
      localElement3.addElement(localQName2).addText(intToCachedString(i));
      
      localElement3.addElement(localQName3).addText(colorName((Color)localObject3, "windowtext"));
    }
    localObject1 = localElement1.addElement(
      "link");
    ((Element)localObject1).addAttribute("rel", "File-List");
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(
      "./");
    this.styleBuffer.append(paramString);
    this.styleBuffer.append(
      '/');
    this.styleBuffer.append("filelist.xml");
    ((Element)localObject1).addAttribute("href", this.styleBuffer
      .toString());
    
    localObject1 = localElement1.addElement(
      "link");
    ((Element)localObject1).addAttribute("rel", "OLE-Object-Data");
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(
      "./");
    this.styleBuffer.append(paramString);
    this.styleBuffer.append(
      '/');
    this.styleBuffer.append("oledata.mso");
    ((Element)localObject1).addAttribute("href", this.styleBuffer
      .toString());
    
    localObject1 = this.workbook.getSheetVector();
    // Sheets are numbered by their position, not by how many were written. If the second sheet is
    // null, the third still links to "Sheet3" plus the extension.
    for (int j = 0; j < paramInt; j++) {
      if (((Vector)localObject1).elementAt(j) != null)
      {
        localObject2 = localElement1.addElement(
          "link");
        
        ((Element)localObject2).addAttribute("id", "shLink");
        
        this.styleBuffer.setLength(0);
        this.styleBuffer.append(
          "./");
        this.styleBuffer.append(paramString);
        this.styleBuffer.append("/");
        this.styleBuffer.append("Sheet");
        this.styleBuffer.append(j + 1);
        this.styleBuffer.append(this.fileExtension);
        ((Element)localObject2).addAttribute("href", this.styleBuffer
          .toString());
      }
    }
    // The VML behaviour rules sit in an "[if !mso]" block, so only other readers apply them.
    paramElement = localElement1.addIFComment("[if !mso]").addElement(
      "STYLE");
    paramElement.addText(
      "V\\:* {behavior:url(#default#VML);}", false);
    paramElement.addText("O\\:* {behavior:url(#default#VML);}", false);
    
    paramElement.addText("W\\:* {behavior:url(#default#VML);}", false);
    paramElement.addText("X\\:* {behavior:url(#default#VML);}", false);
    
    paramElement.addText(".shape {behavior:url(#default#VML);}", false);
    
    // The workbook block is written last, after the links and styles, inside its own conditional
    // xml island.
    writeExcelWorkbook(localElement1, paramString);
  }
  
  private DefaultIValue createWrapStyle()
  {
    DefaultIValue localDefaultIValue = new DefaultIValue(true);
    localDefaultIValue.setEscapeText(false);
    localDefaultIValue.setQuoteStrategy(2);
    localDefaultIValue.addAttribute("word-wrap", "break-word");
    return localDefaultIValue;
  }
  
  private String formatValue(int paramInt, Object paramObject)
  {
    DCellAttr localDCellAttr = (DCellAttr)this.attrTable.get(paramInt);
    // Attributes with number index 9 bypass the number formatter and emit the value's own text.
    if ((localDCellAttr != null) && (localDCellAttr.numberIndex == 9)) {
      return paramObject.toString();
    }
    // The formatted text comes from the cell at curRow/curCol, not from paramObject, so those
    // fields must point at the cell being written.
    FormatResult localFormatResult = NumberFormatUtil.getFormatResult(this.sheet, this.curRow, this.curCol);
    
    return (localDCellAttr != null) && (localDCellAttr.isFit) ? localFormatResult.getFitText() : 
      localFormatResult.getText();
  }
  
  private Document createDocument(String paramString, int paramInt)
  {
    Document localDocument = DocumentHelper.createDocument();
    Element localElement = localDocument.addElement(
      new QName("html", this.namespaces.htmlNs));
    this.namespaces.declareNamespaces(localElement);
    String str = this.fileName;
    // Keeps everything up to and including the last dot and appends "files", so "Book1.htm"
    // becomes "Book1.files". With no dot, lastIndexOf gives -1 and the result is just "files".
    str = str.substring(0, str.lastIndexOf(".") + 1).concat("files");
    writeHead(str, localElement, paramInt);
    writeFrameset(localElement, str, paramString, paramInt);
    
    localElement.addElement("body");
    return localDocument;
  }
  
  private String patternName(int paramInt)
  {
    switch (paramInt)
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
  
  private void writeExcelWorkbook(Element paramElement, String paramString)
  {
    paramElement = paramElement.addIFComment("[if gte mso 9]").addElement("xml");
    
    writeWorkbook(paramElement.addElement(new QName(
      "ExcelWorkbook", this.namespaces.excelNs)), paramString);
    
    writeNames(paramElement);
  }
  
  private BasicRange findRange(int paramInt1, int paramInt2)
  {
    if (this.mergeRanges == null) {
      return null;
    }
    // Scans from the end, so where ranges overlap the later entry wins. Bounds are inclusive, and
    // null entries are skipped.
    for (int i = this.mergeRanges.length; --i >= 0;)
    {
      BasicRange localBasicRange = this.mergeRanges[i];
      if ((localBasicRange != null) && (paramInt1 >= localBasicRange.r0()) && 
        (paramInt1 <= localBasicRange.r1()) && 
        (paramInt2 >= localBasicRange.c0()) && 
        (paramInt2 <= localBasicRange.c1())) {
        return localBasicRange;
      }
    }
    return null;
  }
  
  /**
   * Moves lastRow back over trailing rows that hold no cell content and only
   * default, visible, ungrouped row settings.
   */
  private void trimEmptyRows(int paramInt)
  {
    int i = this.lastRow;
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
        boolean bool = false;
        while (--k >= 0)
        {
          CellModel localCellModel = this.sheet.getCell(i - 1, k - 1);
          if (localCellModel == null) {
            continue;
          }
          if (localCellModel.getAttrIndex() < 0)
          {
            Object localObject = localCellModel.getCellValue();
            if (k > 0)
            {
              // A cell with no attribute index and a null value counts as empty unless its doors
              // object type is 2822400.
              if ((localObject == null) && (((DoorsAttribute)localCellModel).getDoorsObjectType() != 2822400)) {
                continue;
              }
            }
            else
            {
              if (!(localObject instanceof RowColumnFormat)) {
                continue;
              }
              RowColumnFormat localRowColumnFormat = (RowColumnFormat)localCellModel.getCellValue();
              // A row whose format has the default height passed in, is visible and has no group
              // level counts as empty, so the scan keeps moving up.
              if ((localRowColumnFormat.getRowHeight() == paramInt) && (!localRowColumnFormat.isHide()) && 
                (localRowColumnFormat.getGroupLevel() <= 0)) {
                continue;
              }
            }
          }
          bool = true;
          break;
        }
        if (bool) {
          break;
        }
      }
    }
    // lastRow ends one past the row that stopped the scan. It is 0 if every row down to 0 was
    // found empty.
    this.lastRow = (i + 1);
  }
  
  private String rangesToString(BasicRange[] paramArrayOfBasicRange)
  {
    int i = paramArrayOfBasicRange.length;
    this.styleBuffer.setLength(0);
    for (int j = 0; j < i; j++)
    {
      BasicRange localBasicRange = paramArrayOfBasicRange[j];
      if (localBasicRange != null)
      {
        // Every range gets a leading comma, and the first one is cut off at the end. An empty or
        // all-null array yields "". The shared styleBuffer is overwritten.
        this.styleBuffer.append(",");
        this.styleBuffer.append(SheetUtils.toRangeAddress(localBasicRange.c0(), localBasicRange
          .r0(), localBasicRange.getColumnCount(), localBasicRange.getRowCount()));
      }
    }
    String str = "";
    if (this.styleBuffer.length() > 1) {
      str = this.styleBuffer.substring(1);
    }
    return str;
  }
  
  private void writeNames(Element paramElement)
  {
    Vector<DefinedName> localVector = this.workbook.getNamedVector();
    if (localVector == null) {
      return;
    }
    int i = localVector.size();
    if (i == 0) {
      return;
    }
    QName localQName1 = new QName("ExcelName", this.namespaces.excelNs);
    
    QName localQName2 = new QName("Name", this.namespaces.excelNs);
    
    QName localQName3 = new QName("SheetIndex", this.namespaces.excelNs);
    
    QName localQName4 = new QName("Formula", this.namespaces.excelNs);
    
    int j = 0;
    for (;;)
    {
      if (j >= i) {
        break;
      }
      Name localName = (Name)localVector.elementAt(j);
      // Names that are null or have no range name are skipped.
      if ((localName != null) && (localName.getRangeName() != null))
      {
        Element localElement = paramElement.addElement(localQName1);
        localElement.addElement(localQName2).addText(localName.getRangeName());
        
        int k = localName.getSheetID();
        // A sheet ID of 0 or less writes no SheetIndex. Otherwise the index is written 1-based.
        if (k > 0) {
          localElement.addElement(localQName3).addText(
            intToCachedString(this.workbook.getSheetIndex(k) + 1));
        }
        // The name is converted with convertToStack before its formula tokens are read into text.
        localName.convertToStack(this.workbook.getParent());
        String str = FormulaText.tokensToText(localName.getFormula().getTokenArray(), this.workbook.getSheet(), 0, 0);
        
        localElement.addElement(localQName4).addText(str, false);
      }
      j++;
    }
  }
  
  private void updateMergeRange()
  {
    if (this.openMergeRanges == null) {
      return;
    }
    for (int i = 0; i < this.openMergeRanges.size(); i++)
    {
      BasicRange localBasicRange = (BasicRange)this.openMergeRanges.elementAt(i);
      if (localBasicRange != null)
      {
        if ((this.curRow == localBasicRange.getStartRow()) && 
          (this.curCol == localBasicRange.getStartColumn()))
        {
          // Spans are inclusive. A merge covering rows 3..5 and columns 2..3, met at (3, 2), gives
          // rowSpan 3 and colSpan 2.
          this.mergeRowSpan = (this.rowSpan = localBasicRange.getEndRow() - this.curRow + 1);
          this.colCount = (this.colSpan = localBasicRange.getEndColumn() - this.curCol + 1);
          break;
        }
        // Ranges that end above the current row can no longer apply and are dropped. The i-- keeps
        // the loop on the element that shifted into slot i.
        if (this.curRow > localBasicRange.getEndRow())
        {
          this.openMergeRanges.remove(localBasicRange);
          i--;
        }
      }
    }
  }
  
  private void writePageBreaks(Element paramElement, DoorsSheet paramDoorsSheet)
  {
    Branch localBranch = null;
    // Column breaks are stored under key (201, 32) and row breaks under (201, 33). Each entry is
    // written as is.
    int[] arrayOfInt = (int[])paramDoorsSheet.getCellObjectForFC(201, 32);
    if ((arrayOfInt != null) && (arrayOfInt.length > 0))
    {
      localBranch = paramElement.addElement(
        new QName("PageBreaks", this.namespaces.excelNs));
      
      Branch localBranch1 = localBranch.addElement(
        new QName("ColBreaks", this.namespaces.excelNs));
      
      QName localQName1 = new QName("ColBreak", this.namespaces.excelNs);
      
      QName localQName2 = new QName("Column", this.namespaces.excelNs);
      for (int i = 0; i < arrayOfInt.length; i++) {
        localBranch1.addElement(localQName1).addElement(localQName2).addText(
          Integer.toString(arrayOfInt[i]));
      }
    }
    arrayOfInt = (int[])paramDoorsSheet.getCellObjectForFC(201, 33);
    if ((arrayOfInt != null) && (arrayOfInt.length > 0))
    {
      // Both break lists share one PageBreaks element, created by whichever list is non-empty
      // first. Nothing is written when both are empty.
      if (localBranch == null) {
        localBranch = paramElement.addElement(
          new QName("PageBreaks", this.namespaces.excelNs));
      }
      Branch localBranch2 = localBranch.addElement(
        new QName("RowBreaks", this.namespaces.excelNs));
      
      QName localQName3 = new QName("RowBreak", this.namespaces.excelNs);
      
      QName localQName4 = new QName("Row", this.namespaces.excelNs);
      for (int j = 0; j < arrayOfInt.length; j++) {
        localBranch2.addElement(localQName3).addElement(localQName4).addText(
          Integer.toString(arrayOfInt[j]));
      }
    }
  }
  
  private String getLineText(TextElement paramTextElement, boolean paramBoolean)
  {
    // Only elements of type 1 give text. Any other type returns null.
    if (paramTextElement.getElementType() == 1)
    {
      char[] arrayOfChar = paramTextElement.getText().toCharArray();
      int i = arrayOfChar.length;
      // A trailing '\r' is always dropped. A trailing '\n' is dropped only when paramBoolean is
      // set. At most one character is removed.
      return String.valueOf(arrayOfChar, 0, arrayOfChar[(i - 1)] == '\r' ? i - 1 : (
        paramBoolean) && (arrayOfChar[(i - 1)] == '\n') ? i - 1 : i);
    }
    return null;
  }
  
  private void writePanes(Element paramElement, Object[] paramArrayOfObject, DoorsSheet paramDoorsSheet)
  {
    QName localQName1 = new QName("Pane", this.namespaces.excelNs);
    
    QName localQName2 = new QName("Number", this.namespaces.excelNs);
    
    QName localQName3 = new QName("ActiveRow", this.namespaces.excelNs);
    
    QName localQName4 = new QName("ActiveCol", this.namespaces.excelNs);
    
    QName localQName5 = new QName("RangeSelection", this.namespaces.excelNs);
    // Slots 13, 14, 15 and 16 map to pane numbers 3, 1, 2 and 0. In each row object, slot 2 is the
    // active row, slot 3 the active column and slot 4 the selection ranges.
    if (paramArrayOfObject[13] != null)
    {
      Object[] arrayOfObject = paramDoorsSheet.getRowObject((Integer)paramArrayOfObject[13]);
      if (arrayOfObject != null)
      {
        Element localElement = paramElement.addElement(localQName1);
        localElement.addElement(localQName2).addText("3");
        // Only pane 3 writes "0" in place of a missing active row or column.
        if (arrayOfObject[2] == null) {
          localElement.addElement(localQName3).addText("0");
        } else {
          localElement.addElement(localQName3).addText(arrayOfObject[2].toString());
        }
        if (arrayOfObject[3] == null) {
          localElement.addElement(localQName4).addText("0");
        } else {
          localElement.addElement(localQName4).addText(arrayOfObject[3].toString());
        }
        BasicRange[] arrayOfBasicRange = (BasicRange[])arrayOfObject[4];
        if (arrayOfBasicRange != null) {
          localElement.addElement(localQName5).addText(
            rangesToString(arrayOfBasicRange));
        }
      }
    }
    if ((paramArrayOfObject[14] instanceof Integer))
    {
      Object[] arrayOfObject = paramDoorsSheet.getRowObject((Integer)paramArrayOfObject[14]);
      if (arrayOfObject != null)
      {
        Element localElement = paramElement.addElement(localQName1);
        localElement.addElement(localQName2).addText("1");
        localElement.addElement(localQName3).addText(arrayOfObject[2].toString());
        
        localElement.addElement(localQName4).addText(arrayOfObject[3].toString());
        
        BasicRange[] arrayOfBasicRange = (BasicRange[])arrayOfObject[4];
        if (arrayOfBasicRange != null) {
          localElement.addElement(localQName5).addText(
            rangesToString(arrayOfBasicRange));
        }
      }
    }
    if ((paramArrayOfObject[15] instanceof Integer))
    {
      Object[] arrayOfObject = paramDoorsSheet.getRowObject((Integer)paramArrayOfObject[15]);
      if (arrayOfObject != null)
      {
        Element localElement = paramElement.addElement(localQName1);
        localElement.addElement(localQName2).addText("2");
        
        localElement.addElement(localQName3).addText(arrayOfObject[2].toString());
        
        localElement.addElement(localQName4).addText(arrayOfObject[3].toString());
        
        BasicRange[] arrayOfBasicRange = (BasicRange[])arrayOfObject[4];
        if (arrayOfBasicRange != null) {
          localElement.addElement(localQName5).addText(
            rangesToString(arrayOfBasicRange));
        }
      }
    }
    if ((paramArrayOfObject[16] instanceof Integer))
    {
      Object[] arrayOfObject = paramDoorsSheet.getRowObject((Integer)paramArrayOfObject[16]);
      if (arrayOfObject != null)
      {
        Element localElement = paramElement.addElement(localQName1);
        localElement.addElement(localQName2).addText("0");
        localElement.addElement(localQName3).addText(arrayOfObject[2].toString());
        
        localElement.addElement(localQName4).addText(arrayOfObject[3].toString());
        
        BasicRange[] arrayOfBasicRange = (BasicRange[])arrayOfObject[4];
        if (arrayOfBasicRange != null) {
          localElement.addElement(localQName5).addText(
            rangesToString(arrayOfBasicRange));
        }
      }
    }
  }
  
  /**
   * Returns the style name for the attribute, registering the attribute when it is new.
   */
  private String getStyleId(DCellAttr paramDCellAttr, boolean paramBoolean)
  {
    if (paramDCellAttr == null) {
      return "style0";
    }
    // The attribute is cloned so that clearing hasEnName does not change the caller's object, and
    // so the stored entry does not follow later edits.
    paramDCellAttr = (DCellAttr)paramDCellAttr.clone();
    if (paramBoolean) {
      paramDCellAttr.hasEnName = false;
    }
    if (this.styleAttrs == null) {
      this.styleAttrs = new Vector<>();
    }
    int i = 0;
    int k = -1;
    for (; i < this.styleAttrs.size(); i++) {
      if (this.styleAttrs.get(i).equals(paramDCellAttr))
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
      this.styleAttrs.addElement(paramDCellAttr);
      j = this.styleAttrs.size();
      
      return "style" + j;
    }
    j = k + 1;
    
    return "style" + j;
  }
  
  private void writePrintSetup(Element paramElement, DoorsUnitUtil paramDoorsUnitUtil, FieldCodeWriter paramFieldCodeWriter)
  {
    paramElement = paramElement.addElement(
      new QName("Print", this.namespaces.excelNs));
    
    paramElement.addElement(
      new QName("ValidPrinterInfo", this.namespaces.excelNs));
    
    int i = paramDoorsUnitUtil.paperSize();
    paramElement.addElement(new QName("PaperSizeIndex", this.namespaces.excelNs))
      .addText(intToCachedString(i));
    
    i = paramDoorsUnitUtil.fitHeight();
    // Fit counts outside 1..32767 are written as 0.
    if ((i < 1) || (i > 32767)) {
      i = 0;
    }
    paramElement.addElement(new QName("FitHeight", this.namespaces.excelNs)).addText(
      intToCachedString(i));
    
    i = paramDoorsUnitUtil.fitWidth();
    if ((i < 1) || (i > 32767)) {
      i = 0;
    }
    paramElement.addElement(new QName("FitWidth", this.namespaces.excelNs)).addText(
      intToCachedString(i));
    
    i = paramDoorsUnitUtil.scale();
    // Scale is written only for 10..400 percent and left out at 100.
    if ((i != 100) && (i > 9) && (i < 401)) {
      paramElement.addElement(new QName("Scale", this.namespaces.excelNs))
        .addText(intToCachedString(i));
    }
    if (paramDoorsUnitUtil.isLeftToRight()) {
      paramElement.addElement(new QName("LeftToRight", this.namespaces.excelNs));
    }
    if (paramDoorsUnitUtil.isGridlines()) {
      paramElement.addElement(new QName("Gridlines", this.namespaces.excelNs));
    }
    if (paramDoorsUnitUtil.isRowColHeadings()) {
      paramElement.addElement(new QName("RowColHeadings", this.namespaces.excelNs));
    }
    byte b = paramDoorsUnitUtil.commentsLayout();
    
    String str = null;
    if (b > 0)
    {
      // Only layout codes 1 and 2 have names. Other positive codes add no element.
      if (b == 1) {
        str = "SheetEnd";
      } else if (b == 2) {
        str = "InPlace";
      }
      if (str != null) {
        paramElement.addElement(new QName("CommentsLayout", this.namespaces.excelNs)).addText(str);
      }
    }
    b = paramDoorsUnitUtil.printErrors();
    if (b > 0)
    {
      // Only error codes 1, 2 and 3 are named here.
      if (b == 1) {
        str = "Blank";
      } else if (b == 2) {
        str = "Dash";
      } else if (b == 3) {
        str = "NA";
      }
      if (str != null) {
        paramElement.addElement(new QName("PrintRrors", this.namespaces.excelNs)).addText(str);
      }
    }
    if (paramFieldCodeWriter != null)
    {
      ShapeObject[] arrayOfShapeObject = paramFieldCodeWriter.getObjects();
      if (arrayOfShapeObject != null)
      {
        QName localQName1 = new QName("HeaderPicture", this.namespaces.excelNs);
        
        QName localQName2 = new QName("FooterPicture", this.namespaces.excelNs);
        // Slots 3..5 become footer pictures and 0..2 header pictures. Only shapes of object type 0
        // are written, and the array must have at least six slots.
        for (int j = 5; j >= 0; j--)
        {
          ShapeObject localShapeObject = arrayOfShapeObject[j];
          if ((localShapeObject != null) && (localShapeObject.getObjectType() == 0)) {
            writePicture(j > 2 ? paramElement.addElement(localQName2) : 
              paramElement.addElement(localQName1), localShapeObject, j);
          }
        }
      }
    }
  }
  
  private boolean hasBorderAt(int paramInt1, int paramInt2)
  {
    // A negative attribute index, or one with no entry, means no border.
    if (paramInt1 < 0) {
      return false;
    }
    DCellAttr localDCellAttr = (DCellAttr)this.attrTable.get(paramInt1);
    if (localDCellAttr == null) {
      return false;
    }
    boolean bool = false;
    switch (paramInt2)
    {
    case 0: 
      // A border flag counts only when its type is not -1. Sides are 0 left, 1 right, 2 top and 3
      // bottom. Any other side code gives false.
      bool = (localDCellAttr.hasLeftB) && (localDCellAttr.lbType != -1) ? true : false;
      break;
    case 1: 
      bool = (localDCellAttr.hasRightB) && (localDCellAttr.rbType != -1) ? true : false;
      
      break;
    case 2: 
      bool = (localDCellAttr.hasTopB) && (localDCellAttr.tbType != -1) ? true : false;
      
      break;
    case 3: 
      bool = (localDCellAttr.hasBottomB) && (localDCellAttr.bbType != -1) ? true : false;
    }
    return bool;
  }
  
  private void writePageSetup(Element paramElement, FieldCodeWriter paramFieldCodeWriter, int paramInt)
  {
    DoorsUnitUtil localDoorsUnitUtil = this.sheet.getReportInfo();
    String str2 = null;
    String str1 = null;
    DefaultIValue localDefaultIValue = new DefaultIValue();
    localDefaultIValue.setQuoteStrategy(2);
    localDefaultIValue.setCSS(true);
    localDefaultIValue.setEscapeText(false);
    this.styleBuffer.setLength(0);
    if (paramFieldCodeWriter != null)
    {
      str2 = paramFieldCodeWriter.getBodyText(paramInt);
      // Header and footer data are added only when non-empty, wrapped in single quotes.
      if (str2.length() > 0) {
        localDefaultIValue.addAttribute("mso-header-data", 
          "'" + str2 + "'");
      }
      str1 = paramFieldCodeWriter.getFooterText(paramInt);
      if (str1.length() > 0) {
        localDefaultIValue.addAttribute("mso-footer-data", 
          "'" + str1 + "'");
      }
    }
    // Margins are rounded to hundredths of an inch: 0.7479 in becomes (int)(74.79 + 0.5) / 100 =
    // 0.75.
    double d2 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getTopMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double d4 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getRightMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double d3 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getBottomMargin()) * 100.0D + 0.5D) / 100.0D;
    
    double d1 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getLeftMargin()) * 100.0D + 0.5D) / 100.0D;
    
    // Order is top, right, bottom, left, as the CSS margin shorthand expects.
    this.styleBuffer.append(Double.toString(d2));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(d4));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(d3));
    this.styleBuffer.append(
      "in");
    this.styleBuffer.append(" ");
    this.styleBuffer.append(Double.toString(d1));
    this.styleBuffer.append(
      "in");
    localDefaultIValue.addAttribute("margin", this.styleBuffer
      .toString());
    

    d2 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getHeaderMargin()) * 100.0D + 0.5D) / 100.0D;
    
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(Double.toString(d2));
    this.styleBuffer.append(
      "in");
    localDefaultIValue.addAttribute("mso-header-margin", this.styleBuffer.toString());
    
    d2 = (int)(FontMetricsUtil.toInch(localDoorsUnitUtil.getFooterMargin()) * 100.0D + 0.5D) / 100.0D;
    
    this.styleBuffer.setLength(0);
    this.styleBuffer.append(Double.toString(d2));
    this.styleBuffer.append(
      "in");
    localDefaultIValue.addAttribute("mso-footer-margin", this.styleBuffer.toString());
    if (localDoorsUnitUtil.isLandscape()) {
      localDefaultIValue.addAttribute("mso-page-orientation", 
        "landscape");
    }
    if (localDoorsUnitUtil.getHorizontalAlign() == 1) {
      localDefaultIValue.addAttribute("mso-horizontal-page-align", 
        "center");
    }
    if (localDoorsUnitUtil.getVerticalAlign() == 1) {
      localDefaultIValue.addAttribute("mso-vertical-page-align", 
        "center");
    }
    paramElement.addSpeicalElement("@page", (short)20).add(new CompoundAttribute("**", localDefaultIValue));
  }
  
  private boolean hasBorderOf(DCellAttr paramDCellAttr, int paramInt)
  {
    if (paramDCellAttr == null) {
      return false;
    }
    boolean bool = false;
    switch (paramInt)
    {
    case 0: 
      // Same side codes and -1 rule as hasBorderAt, but applied to an attribute already in hand. A
      // null attribute gives false.
      bool = (paramDCellAttr.hasLeftB) && (paramDCellAttr.lbType != -1) ? true : false;
      break;
    case 1: 
      bool = (paramDCellAttr.hasRightB) && (paramDCellAttr.rbType != -1) ? true : false;
      
      break;
    case 2: 
      bool = (paramDCellAttr.hasTopB) && (paramDCellAttr.tbType != -1) ? true : false;
      
      break;
    case 3: 
      bool = (paramDCellAttr.hasBottomB) && (paramDCellAttr.bbType != -1) ? true : false;
    }
    return bool;
  }
}
