package emo.fc.html;

import app.solid.ViewZoomSetting;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.table.BookmarkSupport;
import emo.fc.rtf.CharBuffer;
import emo.fc.image.BorderTypes;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

// Writes document sections, notes, fields and settings as HTML elements
public class HtmlTableWriter {
    private boolean reuseSectionDiv;
    private Vector<Long> pendingStarts;
    private IntList field2List;
    private Vector<ShapeObject> fieldTypes;
    private boolean hasSavedState;
    private TreeSet<Long> fieldPositions2;
    private ArrayList<Long> bookmarkOffsets;
    private Vector<String> textSegments;
    private int columnIndex;
    private int endnoteIndex;
    private int depth;
    private boolean dirty;
    private Vector<Long> pendingStarts2;
    private boolean exportFlag;
    private int cellSpan;
    private boolean inMergedCell;
    private int rowSkip;
    private boolean inTable;
    private ElementRecord currentField;
    private WPDocument document;
    private Hashtable<Long, Field> fieldTable;
    private DoorsSheet rowLayout;
    private Vector<ElementRecord> fieldRecords;
    private int commentIndex;
    private DoorsSheet innerLayout;
    private boolean inTableCell;
    private int endnoteCount;
    private DoorsWorkbook workbook;
    private boolean inRun;
    private boolean endnoteActive;
    private WPStyleManager styleManager;
    private int endnoteCursor;
    private ExportContext2 context;
    private boolean inRun2;
    private HtmlPartWriter partWriter;
    private boolean fullRowFlag;
    private Element currentElement;
    private long rangeStart;
    private long rangeEnd;
    private int section;
    private int footnoteTotal;
    private int sectionCount;
    private ExportContext state;
    private boolean abort;
    private ParagraphElement currentParagraph;
    private boolean skipText;
    private Element bodyElement;
    private int currentIndex = -1;
    private int cursorEnd = -1;
    private long rowEndOffset = -1L;
    private Vector<Long> pendingEnds = new Vector<>();
    private IntObjectMap objectMap = new IntObjectMap(24);
    private CharBuffer textBuffer = new CharBuffer();
    private Vector<Element2> footnotes = new Vector<>();
    private Vector<Element2> endnotes = new Vector<>();

    private void writeParagraph(Element paraElement, AttributeSet2 attrs, String text, int textLen,
                               boolean hasNewline, boolean needsFix) {
        Element runElement = createStyledElement(paraElement, attrs, needsFix);
        char[] chars = text.toCharArray();
        boolean handled = false;
        boolean hasRTL = Bidi.requiresBidi(chars, 0, textLen) ||
                ((AttributeUtil.hasAttribute(attrs, -145, document)) && (styleManager.getTextBidiJoint(attrs) == 1));

        if (hasRTL) {
            runElement.addAttribute("dir", "rtl");
        } else if (state.ltrDirection) {
            runElement.addAttribute("dir", "ltr");
        }

        if (textLen > 0) {
            inMergedCell = inMergedCell ? text.startsWith(" ") : handled;
            writeRunText(runElement, attrs, text, needsFix);
            writePendingRefField(runElement);
        }

        if (hasNewline) {
            runElement.addElement(new QName("p", context.paragraphNamespace));
        }
    }

    private Element writeCommentRange(Element parent, long offset, Element2 te, String text) {
        int len = pendingStarts.size();
        Element result = parent;

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (offset < pendingStarts.elementAt(i).longValue()) {
                    // Each comment still open at this offset nests another continuation span
                    result = result.addElement("SPAN");
                    DefaultIValue style2 = new DefaultIValue();
                    CompoundAttribute style = new CompoundAttribute("style", style2);
                    style2.addAttribute("mso-comment-continuation", Integer.toString(field2List.get(i) + 1));
                    result.add(style);
                }
            }
        }

        if (text != null) {
            try {
                writeSplitText(result, te, offset, text);
            } catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
        return result;
    }

    private Element addAnchor(Element parent) {
        String code = currentField.fieldCode;
        int pos = code.indexOf("\\l");
        String href = "#";

        if (pos > 0) {
            String target = code.substring(pos + 2).trim();
            if (target.startsWith("\"")) target = target.substring(1);
            if (target.endsWith("\"")) target = target.substring(0, target.length() - 1);
            href = "#" + target;
        }

        Element result = parent.addElement("a");
        result.addAttribute("href", href);
        return result;
    }

    private void writeTextRun2(Element parent, Element2 te, long offset, String text) {
        long endpos = text.length() + offset;
        textSegments = BookmarkSupport.splitAtPositions(text, offset, endpos, fieldPositions2);

        if (textSegments == null) {
            textSegments = new Vector<>();
        }

        if (textSegments.size() < 2) {
            textSegments.addElement(text);
        }

        prepareTextRuns();
        writeTextRuns(parent, te, offset, endpos);
        textSegments.clear();
    }

    private void writeDocumentSettings(Element parent) throws Exception {
        // Write view element
        Element elem1 = parent.addElement(new QName("View", context.settingsNamespace));
        int viewType = styleManager.getDocViewType(document);
        elem1.addText(viewType == 2 ? "normal" : viewType == 1 ? "masterpages" : "Print");

        // Write zoom element
        Element elem2 = parent.addElement(new QName("Zoom", context.settingsNamespace));
        ViewZoomSetting zoom = styleManager.getPageViewZoom(document);
        if (zoom != null) {
            byte mode = zoom.getZoomType();
            elem2.addText(mode == 1 ? "BestFit" : mode == 2 ? "TextFit" : mode == 3 ? "FullPage" : String.valueOf(zoom.getZoomPercent()));
        }

        // Write punctuation kerning
        if (styleManager.isAdjustEnglishPunctuationSpace(document)) {
            parent.addElement(new QName("PunctuationKerning", context.settingsNamespace));
        }

        parent.addElement(new QName("DoNotOptimizeForBrowser", context.settingsNamespace));

        // Drawing grid vertical spacing
        float vSpacing = styleManager.getGridVerticalSpace(document);
        Element vSpacingElem = parent.addElement(new QName("DrawingGridVerticalSpacing", context.settingsNamespace));
        if (vSpacing < 0.05f) vSpacing = 0.05f;
        else if (vSpacing > 1584.0f) vSpacing = 1584.0f;
        vSpacingElem.addText(Float.toString(vSpacing) + " \u78c5", false);

        // Drawing grid horizontal spacing
        float hSpacing = styleManager.getGridHorizontalSpace(document);
        Element hSpacingElem = parent.addElement(new QName("DrawingGridHorizontalSpacing", context.settingsNamespace));
        if (hSpacing < 0.05f) hSpacing = 0.05f;
        else if (hSpacing > 1584.0f) hSpacing = 1584.0f;
        hSpacingElem.addText(Float.toString(hSpacing) + " \u78c5", false);

        // Use margins for drawing grid origin
        if (!styleManager.isGridUseMargin(document)) {
            parent.addElement(new QName("UseMarginsForDrawingGridOrigin", context.settingsNamespace));

            float hOrigin = styleManager.getGridHorizontalStart(document);
            Element hOriginElem = parent.addElement(new QName("DrawingGridHorizontalOrigin", context.settingsNamespace));
            if (hOrigin < 0.0f) hOrigin = 0.0f;
            else if (hOrigin > 1584.0f) hOrigin = 1584.0f;
            hOriginElem.addText(Float.toString(hOrigin) + " \u78c5", false);

            float vOrigin = styleManager.getGridVerticalStart(document);
            Element vOriginElem = parent.addElement(new QName("DrawingGridVerticalOrigin", context.settingsNamespace));
            if (vOrigin < 0.0f) vOrigin = 0.0f;
            else if (vOrigin > 1584.0f) vOrigin = 1584.0f;
            vOriginElem.addText(Float.toString(vOrigin) + " \u78c5", false);
        }

        // Display horizontal drawing grid
        int hGrid = styleManager.getGridVerticalSpan(document);
        Element hGridElem = parent.addElement(new QName("DisplayHorizontalDrawingGridEvery", context.settingsNamespace));
        hGridElem.addText(Integer.toString(hGrid < 0 ? 0 : hGrid > 30 ? 30 : hGrid));

        int vGrid = styleManager.getGridHorizontalSpan(document);
        Element vGridElem = parent.addElement(new QName("DisplayVerticalDrawingGridEvery", context.settingsNamespace));
        vGridElem.addText(Integer.toString(vGrid < 0 ? 0 : vGrid > 30 ? 30 : vGrid));

        // Write compatibility element
        boolean f1 = styleManager.isDocNotAddTabsetForHanging(document);
        boolean f2 = styleManager.isDocSnapToTableRow(document);
        boolean f3 = styleManager.isDocAddUnderlineForEndSpace(document);
        boolean f4 = styleManager.isDocNotUseHtmlParaAutoSpace(document);
        boolean f5 = styleManager.isDocNotChangeTableRowHeightToGrid(document);
        boolean f6 = styleManager.isDocFullAngleHalfAngle(document);
        boolean f7 = styleManager.isAddNoSpaceForShift(document);
        boolean f8 = styleManager.isDocNotAllowTableCrossPage(document);
        boolean f9 = styleManager.isDocNotUseHanging(document);
        if (f1 != false || f2 != false || f3 != false || f4 != false || f5 != false || f6 != false || f7 != false ||
                f8 != true || f9 != false) {
            Branch compatElem = parent.addElement(new QName("Compatibility", context.settingsNamespace));
            if (f1 != false) compatElem.addElement(new QName("NoTabHangIndent", context.settingsNamespace));
            if (f2 != false) compatElem.addElement(new QName("AlignTablesRowByRow", context.settingsNamespace));
            if (f3 != false) compatElem.addElement(new QName("ULTrailSpace", context.settingsNamespace));
            if (f4 != false) compatElem.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", context.settingsNamespace));
            if (f5 != false) compatElem.addElement(new QName("AdjustLineHeightInTable", context.settingsNamespace));
            if (f6 != false) compatElem.addElement(new QName("BalanceSingleByteDoubleByteWidth", context.settingsNamespace));
            if (f7 != false) compatElem.addElement(new QName("DoNotExpandShiftReturn", context.settingsNamespace));
            if (f8 != true) compatElem.addElement(new QName("BreakWrappedTables", context.settingsNamespace));
            if (f9 != false) compatElem.addElement(new QName("DontUseIndentAsNumberingTabStop", context.settingsNamespace));
        }
    }

    private void writeText(Element parent, String text, boolean checkSymbol, int breakType) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\u000F') {
                flushText(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style2 = new DefaultIValue();
                style2.setQuoteStrategy(2);
                style2.addAttribute("page-break-before", "always");
                CompoundAttribute style = new CompoundAttribute("style", style2);
                br.add(style);
            } else if (c == '\u000E') {
                flushText(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style2 = new DefaultIValue();
                style2.setQuoteStrategy(2);
                style2.addAttribute("mso-column-break-before", "always");
                CompoundAttribute style = new CompoundAttribute("style", style2);
                br.add(style);
            } else if (c == '\u000B') {
                flushText(parent);
                Element br = parent.addElement("BR");
                if (breakType > 0 && breakType <= 3) {
                    br.addAttribute("clear", BorderTypes.clearValues[breakType]);
                }
            } else {
                if (checkSymbol && c >= '\uF020' && c <= '\uF0FF') {
                    textBuffer.append((char) (c - 61440));
                } else {
                    textBuffer.append(c);
                }
            }
        }

        flushText(parent);
    }

    private void writeTextWithSpaces(Element parent, String text, boolean checkSpace, int breakType) {
        if (skipText) {
            if (text.length() == 1 && text.charAt(0) == '\u0007') {
                skipText = false;
            }
            return;
        }

        int pos = text.indexOf(32);
        if (pos >= 0) {
            char[] chars = text.toCharArray();
            int i = 0;
            int len = chars.length;

            // Process spaces
            while (pos >= 0 && i < len) {
                writeText(parent, text.substring(i, pos), checkSpace, breakType);
                i = pos + 1;
                if (i == len) {
                    if (inMergedCell) {
                        addSpaceRun(parent);
                        inMergedCell = false;
                    } else {
                        parent.addText(" ", false);
                    }
                    break;
                }

                char ch = chars[i];
                if (ch == 32) {
                    // Multiple spaces
                    while (++i < len && (ch = chars[i]) == 32) {
                    }
                    Element span = parent.addElement("SPAN");
                    DefaultIValue style2 = new DefaultIValue();
                    style2.setQuoteStrategy(2);
                    style2.addAttribute("mso-spacerun", "yes");
                    CompoundAttribute style = new CompoundAttribute("style", style2);
                    span.add(style);
                    span.addText(text.substring(pos, i - 1));
                    span.addText(" ", false);
                } else {
                    if (inMergedCell) {
                        addSpaceRun(parent);
                        inMergedCell = false;
                    } else {
                        parent.addText(" ", false);
                    }
                }

                pos = text.indexOf(32, i);
            }

            if (i >= len) return;
            text = text.substring(i, len);
        }

        writeText(parent, text, checkSpace, breakType);
    }
    
    private void resetParagraphState() {
        this.currentElement = null;
        this.state.pendingElement = null;
        this.state.pendingIndex = -1;
      }
      
      private void addFieldBegin(Element hhh) {
        Element e = hhh.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-begin");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        e.add(style);
      }
      
      private void writeRangeRows(Element e, Object tableElement, DoorsSheet layout) {
        try {
          if (tableElement instanceof ComposeElement && layout != null) {
            ComposeElement table = (ComposeElement)tableElement;
            long startOffset = table.getStartOffset(this.document);
            long endOffset = table.getEndOffset(this.document);
            if (this.rangeStart < endOffset && this.rangeEnd > startOffset) {
              int row = table.getStartRow();
              int endRow = row + table.getRowCount();
              for (; row < endRow; row++) {
                Object[] rowObjects = layout.getSingleRowObjectForFC(row);
                if (rowObjects[0] == null)
                  continue; 
                this.currentParagraph = (ParagraphElement)rowObjects[0];
                long rowStart = this.currentParagraph.getStartOffset(this.document);
                long rowEnd;
                if (row == endRow - 1) {
                  this.rowEndOffset = rowStart;
                  int max = rowObjects.length;
                  for (int j = 1; j < max; j++) {
                    Text text = (Text)rowObjects[j];
                    if (text == null)
                      break; 
                    this.rowEndOffset += text.length();
                  } 
                  rowEnd = endOffset;
                } else {
                  Object[] nextRow = layout.getSingleRowObjectForFC(row + 1);
                  if (nextRow[0] == null)
                    continue; 
                  rowEnd = ((ParagraphElement)nextRow[0]).getStartOffset(this.document);
                } 
                if (this.rangeStart < rowEnd && this.rangeEnd > rowStart) {
                  writeTableRowObjects(e, rowObjects, layout.getRowDataLength(row));
                  if (abort)
                    break; 
                }
              } 
              this.rowEndOffset = -1L;
            }
            if (this.hasSavedState)
              writeBookmarks(e.getParent()); 
          } 
        } catch (Exception exception) {
          FcShapeLayout.logException(exception);
        } 
      }

    private Element writeFieldOrRun(Element result, Element parent, Element2 attrSet, long pos, String text) throws Exception {
        AttributeSet2 attrs = attrSet.getAttributes();

        if (dirty && styleManager.isField(attrs)) {
            result = writeRangeContent(result, parent, attrSet, pos, text);
        } else if (!styleManager.isFieldHidden(attrs)) {
            writeTextRun(result, attrSet, pos, text);
        }

        return result;
    }

    private void addFieldEnd(Element e) {
        Element span = e.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-end");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        span.add(style);
    }
      
      private void writeEndnotes(Element parent) throws Exception {
        section = 4;
        endnoteIndex = 0;
        Element divElement = parent.addElement("DIV");
        DefaultIValue atrValue = new DefaultIValue();
        atrValue.addAttribute("mso-element", "endnote-list");
        CompoundAttribute atrVal = new CompoundAttribute("style", atrValue);
        divElement.add(atrVal);
        Branch nodes = divElement.addIFElement("[if !supportEndnotes]", (short)15);
        Element el = nodes.addElement("BR");
        el.addAttribute("clear", "all");
        Element horizontalRule = nodes.addElement("hr");
        horizontalRule.addAttribute("align", "left");
        horizontalRule.addAttribute("size", "1");
        horizontalRule.addAttribute("width", "33%");
        for (endnoteCursor = 0; endnoteCursor < endnoteCount; ) {
          endnoteActive = true;
          ComposeElement end = (ComposeElement)endnotes.get(endnoteCursor++);
          rangeStart = end.getStartOffset(document);
          rangeEnd = end.getEndOffset(document);
          indexFieldRanges(rangeStart, rangeEnd);
          collectFieldsInRange(rangeStart, rangeEnd);
          writeNoteBody(divElement, end, endnoteCursor);
        } 
      }
      
      private void flushText(Element e) {
        if (textBuffer.length() > 0) {
          e.addText(textBuffer.toString());
          textBuffer.reset();
        } 
      }
      
      private void addFieldSeparator(Element hhh) {
        Element span = hhh.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-element", "field-separator");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        span.add(style);
      }
      
      private void writeSection(Element element, ComposeElement composeElement, long offset) {
        try {
          Element parent = null;
          if (reuseSectionDiv && bodyElement != null) {
            parent = bodyElement;
            reuseSectionDiv = false;
          } else {
            parent = element.addElement("DIV");
            if (section == 0) {
              if (++sectionCount == 1)
                writePageSetup(composeElement); 
              parent.addAttribute("class", "Section" + sectionCount);
              writeSectionPage(composeElement, sectionCount);
              if (state.sectionStyle.size() > 0)
                parent.add(new CompoundAttribute("style", state.sectionStyle)); 
            } 
            bodyElement = parent;
          } 
          if (currentIndex == -1 || cursorEnd == -1) {
            currentIndex = composeElement.getStartParaRow(document);
            cursorEnd = composeElement.getEndParaRow(document);
          } 
          long startOffset = 0L;
          long rangeEnd = 0L;
          for (int i = currentIndex; i < cursorEnd; i++) {
            Object[] objects = rowLayout.getSingleRowObjectForFC(i);
            if (objects[0] == null)
              continue; 
            currentParagraph = (ParagraphElement)objects[0];
            startOffset = currentParagraph.getStartOffset(document);
            if (i == cursorEnd - 1) {
              rangeEnd = offset;
            } else {
              Object[] nextObjects = rowLayout.getSingleRowObjectForFC(i + 1);
              if (nextObjects[0] == null)
                continue; 
              rangeEnd = ((ParagraphElement)nextObjects[0]).getStartOffset(document);
            } 
            currentIndex = i;
            if (rangeStart >= rangeEnd || this.rangeEnd <= startOffset)
              continue; 
            // A last row holding only a page break is left to the next section
            if (i == cursorEnd - 1 && rowLayout.getColumnCount(i) == 2 && objects[1] != null) {
              Element2 text = (Element2)objects[1];
              String str = text.getText();
              if (str.length() == 1 && str.charAt(0) == '\f')
                return; 
            } 
            writeByKind(parent, objects, rowLayout.getColumnCount(i));
            if (abort)
              return; 
          } 
        } catch (Exception exception) {
          FcShapeLayout.logException(exception);
        } 
      }
        
        private void addSpaceRun(Element element) {
        Element spanElement = element.addElement("SPAN");
        DefaultIValue atValue = new DefaultIValue();
        atValue.setQuoteStrategy(2);
        atValue.addAttribute("mso-spacerun", "yes");
        CompoundAttribute style = new CompoundAttribute("style", atValue);
        spanElement.add(style);
        spanElement.addText(" ");
      }
}
