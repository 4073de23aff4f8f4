package emo.fc.table;

import doc.model.api.Element2;
import text.chars.CharCodes;
import text.chars.TextConstants;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.html.ElementRecord;
import emo.fc.html.RunState;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.TextRunAttr;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Sheet;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;

public class CellParser {
   private ElementRecord currentField;
   private Field currentField2;
   private Sheet sheet;
   private TextRunAttr activeEntry;
   private DoorsSheet auxSheet;
   private DrawingConverter drawingConverter;
   private DCellAttr cellAttr;
   private boolean stylesApplied;
   private LayoutLimits defaultStyle;
   private boolean styleChanged;
   private int count;
   protected DoorsWorkbook docModel;
   protected DoorsSheet cellFormatter;
   public DoorsSheet auxSheet2;
   public WPDocument wpDocument;
   protected WPStyleManager wpModel;
   private int textLen;
   protected ParseContext context;
   private int runStart;
   private int runEnd;
   protected long baseOffset;
   protected int fieldType;
   private HyperLink hyperlink;
   private boolean hyperlinkOpen;
   private int depth;
   protected int maxIndex = 111;
   protected int curPosition = 111;
   protected StyleState fcState = new StyleState();
   protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
   private IntList textBuffer = new IntList();
   private boolean fieldActive = false;
   private Vector<Boolean> flagStack2 = new Vector<>();
   private boolean inCell = false;
   private IntList colMarkers = new IntList();
   private Vector<Boolean> flagStack = new Vector<>();
   private Vector<Element> elementStack = new Vector<>();
   private Vector<Element> commentElements = new Vector<>();
   private Vector<Long> offsetList = new Vector<>();
   private Vector<Long> cellPositions = new Vector<>();
   private Hashtable<String, Element> elementByName = new Hashtable<>();
   private Hashtable<String, Long> commentStarts = new Hashtable<>();
   private Hashtable<String, Long> commentEnds = new Hashtable<>();
   public Vector<SolidObject> solidObjects = new Vector<>();
   private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
   protected CellState cellState = new CellState();
   private Vector<String> fieldNames = new Vector<>();
   private Vector<ElementRecord> fieldStates = new Vector<>();
   private Vector<Field> fieldList = new Vector<>();
   private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
   private Vector<Long> linkEnds = new Vector<>();
   private IntList cellProps = new IntList();
   private boolean[] usedFlags = new boolean[7];
   protected ImportHandler handler;
   private String cellStr;

   private void parseFieldResult() {
      try {
         String fieldStr = this.currentField.text;
         String joined = "";
         int open = fieldStr.indexOf("(");
         int comma = fieldStr.indexOf(",");
         int tail = fieldStr.lastIndexOf(")");
         int runIndex = 0;
         ESimpleAttributeSet attrs;
         String result;
         // The two-part form needs a "(" after the first character, a comma after it and a last
         // ")" after the comma. Otherwise only the text between the first "(" and the last ")" is
         // used.
         if (open > 0 && comma > open && tail > comma) {
            int strStart = open + 1;
            String str = fieldStr.substring(strStart, comma);
            int extraStart = comma + 1;
            String extraStr = fieldStr.substring(extraStart, tail);
            // With more than one comma, each comma-separated piece is applied with its own offset
            // into fieldStr. For example, extraStr "b,c" at extraStart 6 gives "b" at 6 and "c" at
            // 8.
            if (countChar(',', fieldStr) != 1) {
               applyFieldResult(str, strStart);

               while (true) {
                  int next = extraStr.indexOf(",");
                  if (next < 0) {
                     break;
                  }

                  applyFieldResult(extraStr.substring(0, next), extraStart);
                  next++;
                  extraStr = extraStr.substring(next);
                  extraStart += next;
               }

               applyFieldResult(extraStr, extraStart);
               return;
            }

            int acIndex = fieldStr.indexOf("\\ac");
            float fontSize = 10.5F;
            // enclosed character: one part is the text, the other the enclosing mark
            if (acIndex > 0 || fieldStr.indexOf("\\ad") > 0) {
               // Either part may hold the enclosing mark. Swapping texts and offsets together
               // keeps str as the character and extraStr as the mark.
               if (BookmarkSupport.isEnclosingMark(str)) {
                  int tempStart = strStart;
                  strStart = extraStart;
                  extraStart = tempStart;
                  String tempStr = str;
                  str = extraStr;
                  extraStr = tempStr;
               }

               ESimpleAttributeSet mSet = this.currentAttrs;
               int size = this.currentField.names.size();
               int style;
               // When no run covers extraStart, or there are no runs, the block falls through with
               // style 1 and the default fontSize of 10.5.
               found: {
                  if (size > 0) {
                     int offset = 0;

                     // Run texts in names lie end to end, and strStart indexes fieldStr, so the
                     // covering run is found by summing lengths. With names "ab","cde", index 3
                     // falls in [2,5) and picks the second run's attributes.
                     for (int i = 0; i < size; i++) {
                        String name = this.currentField.names.elementAt(i);
                        if (strStart >= offset && strStart < name.length() + offset) {
                           mSet = this.currentField.attributeSets.elementAt(i);
                           break;
                        }

                        offset += name.length();
                     }

                     int extraOffset = 0;

                     for (; runIndex < size; runIndex++) {
                        String name = this.currentField.names.elementAt(runIndex);
                        if (extraStart >= extraOffset && extraStart < name.length() + extraOffset) {
                           ESimpleAttributeSet extraSet = this.currentField.attributeSets.elementAt(runIndex);
                           boolean hasPosition = AttributeUtil.hasAttribute(extraSet, -292, this.wpDocument);
                           style = 2;
                           // Style 2 needs both the -292 attribute and character position type 2
                           // on the mark's run; anything else gives style 1.
                           if (!hasPosition || this.wpModel.getCharPositionType(extraSet) != 2) {
                              style = 1;
                           }

                           fontSize = this.wpModel.getFontSize(extraSet, this.fcState.baseAttributes);
                           break found;
                        }

                        extraOffset += name.length();
                     }
                  }

                  style = 1;
               }

               // The far-east flag is set on mSet even when str is empty and nothing is appended.
               this.wpModel.setFarEastScript(mSet, true);
               if (str.length() <= 0) {
                  return;
               }

               appendText(mSet, str);
               // baseSize is read before setFontSize, so the circle size is the mark's size over
               // the text's own size. A mark of 21 over text of 10.5 gives 2.0; reading it after
               // the change would give 1.0 for style 1.
               float baseSize = this.wpModel.getFontSize(mSet, this.fcState.baseAttributes);
               if (style == 1) {
                  this.wpModel.setFontSize(mSet, fontSize);
               }

               this.wpModel.setCircledCharStyle(mSet, style);
               this.wpModel.setCircle(mSet, extraStr);
               this.wpModel.setCircleSize(mSet, fontSize / baseSize);
               return;
            }

            // combined characters
            if (fieldStr.indexOf("\\up") > 0) {
               ESimpleAttributeSet mSet = this.currentAttrs;
               int strOpen = str.indexOf(40);
               int strClose = str.indexOf(41);
               int extraOpen = extraStr.indexOf(40);
               int extraClose = extraStr.indexOf(41);
               int aboveLength;
               if (strOpen > 0 && strClose > strOpen) {
                  int upEnd = str.indexOf("\\up") + 3;
                  if (upEnd < strOpen) {
                     fontSize = NumberUtil2.parseNumber(str.substring(upEnd, strOpen).trim(), 10);
                  }

                  int innerStart = strOpen + 1;
                  joined = "" + str.substring(innerStart, strClose);
                  // This counts the characters inside str's parentheses, so "(ab)" gives 2;
                  // without that part the whole joined text counts as above.
                  aboveLength = strClose - strOpen - 1;
                  int size = this.currentField.names.size();
                  if (size > 0) {
                     // str begins at open + 1 in fieldStr, so this turns an index inside str into
                     // one inside fieldStr before the run lookup.
                     int position = innerStart + open + 1;
                     int offset = 0;

                     for (int i = 0; i < size; i++) {
                        String name = this.currentField.names.elementAt(i);
                        if (position >= offset && position < name.length() + offset) {
                           mSet = this.currentField.attributeSets.elementAt(i);
                           break;
                        }

                        offset += name.length();
                     }
                  }
               } else {
                  aboveLength = 0;
               }

               if (extraOpen > 0 && extraClose > extraOpen) {
                  joined = joined + extraStr.substring(extraOpen + 1, extraClose);
               } else if (extraStr.length() > 0) {
                  joined = joined + extraStr;
               }

               if (aboveLength == 0) {
                  aboveLength = joined.length();
               }

               if (mSet != null) {
                  fontSize = this.wpModel.getFontSize(mSet, this.fcState.baseAttributes);
               } else {
                  mSet = this.currentAttrs;
                  this.wpModel.setFontSize(mSet, fontSize);
               }

               if (joined.length() <= 0) {
                  return;
               }

               appendText(mSet, joined);
               this.wpModel.setIsUnitedChar(mSet, true);
               String fontName;
               // One font name fills both the Asian and Latin slots. It is the Asian name when
               // mSet is marked far-east or the first joined character is far-east.
               if (AttributeUtil.hasAttribute(mSet, -58, this.wpDocument) && this.wpModel.isFarEastScript(mSet) || FontUtil.isFarEastChar(joined.charAt(0), false)) {
                  fontName = this.wpModel.getAsiaNameForFC(mSet, this.fcState.baseAttributes);
               } else {
                  fontName = this.wpModel.getLatinNameForFC(mSet, this.fcState.baseAttributes);
               }

               this.wpModel.setUnitedAsiaFontName(mSet, fontName);
               this.wpModel.setUnitedLatinFontName(mSet, fontName);
               this.wpModel.setUnitedCharFontSize(mSet, fontSize);
               this.wpModel.setUnitedCharAboveLength(mSet, aboveLength);
               this.wpModel.setUnitedCharZoom(mSet, this.wpModel.getCharZoom(mSet, this.fcState.baseAttributes));
               return;
            }

            attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            if (this.currentField.attributeSets.size() > 0) {
               attrs = this.currentField.attributeSets.elementAt(0);
            }

            int slash = str.indexOf("\\");
            int paren = str.indexOf("(");
            if (slash >= 0 && paren > slash) {
               str = str.substring(paren + 1);
            }

            // A parenthesised switch group inside the second part drops the whole result; nothing
            // is appended.
            if (str.endsWith(")") && extraStr.indexOf("(") >= 0 && extraStr.indexOf(")") > 0 && extraStr.indexOf("\\") >= 0) {
               return;
            }

            // The comma is dropped: parts "a" and "b" are appended as "ab" with the first run's
            // attributes.
            result = str + extraStr;
         } else {
            if (open <= 0 || tail <= open) {
               return;
            }

            result = fieldStr.substring(open + 1, tail);
            if (result.length() <= 0) {
               return;
            }

            attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            if (this.currentField.attributeSets.size() > 0) {
               attrs = this.currentField.attributeSets.elementAt(0);
            }
         }

         appendText(attrs, result);
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   private void applyBaseStyle() {
      if (this.stylesApplied) {
         return;
      } else {
         // An explicit based-style attribute is kept; the context's base style is only a default.
         if (!AttributeUtil.hasAttribute(this.fcState.baseAttributes, -307, this.wpDocument)) {
            this.wpModel.setBasedStyle(this.fcState.baseAttributes, this.context.baseStyle);
         }

         // A pending break ends the paragraph with a form feed. The flag is cleared and the
         // segment flushed only after the layout state is synced.
         if (this.context.pendingBreak) {
            this.appendText(this.fcState.currentAttributes, TextConstants.formFeedString);
         } else {
            this.appendText(this.fcState.currentAttributes, TextConstants.newlineString);
         }

         this.syncLayoutState();
         if (this.context.pendingBreak) {
            this.context.pendingBreak = false;
            this.flushSegment();
         }

      }
   }

   private void buildCellObjects() {
      this.setSectionState(1);

      for (int i = 0; i < this.count; ++i) {
         this.processChildren(this.elementStack.get(i));
         // curPosition below maxIndex means this element's children added content. The footnote
         // spans that range, and curPosition then moves up so the next element covers only its
         // own. elementStack and offsetList must hold at least count entries.
         if (this.curPosition < this.maxIndex) {
            int cursor = this.cellState.toCharIndex(this.offsetList.get(i).longValue(), true);
            Element2 tmpElement2 = TextUtils2.newFootNote(this.wpDocument, this.curPosition, this.maxIndex, cursor);
            this.cellFormatter.setCellObjectForFC(104, i, tmpElement2);
            this.curPosition = this.maxIndex;
         }
      }
   }

   private void appendFieldText(ESimpleAttributeSet attrs, String content) {
      TextRunAttr entry = this.activeEntry;
      int type = entry.type;
      // Type 1 collects into value and type 2 into hint. The first piece's attributes are kept for
      // all later pieces, and other types are ignored.
      if (type == 1) {
         String value = entry.value;
         if (value == null) {
            entry.value = content;
            entry.attrs = attrs;
         } else {
            entry.value = value.concat(content);
         }
      } else if (type == 2) {
         String hint = entry.hint;
         if (hint == null) {
            entry.hint = content;
            entry.paraAttrs = attrs;
         } else {
            entry.hint = hint.concat(content);
         }
      }

   }

   private boolean matchFieldKeyword(String instructionText) {
      try {
         if (instructionText != null) {
            if (instructionText.length() < 1) {
               return false;
            }

            // Only the first word is matched, ignoring case: " HYPERLINK x" becomes "hyperlink".
            instructionText = instructionText.toLowerCase().trim();
            int idx = instructionText.indexOf(" ");
            if (idx > -1) {
               instructionText = instructionText.substring(0, idx);
            }

            if (instructionText.length() < 1) {
               return false;
            }

            int index = BookmarkSupport.getFieldType(instructionText);
            if (index != -1) {
               ElementRecord record = this.currentField;
               record.index = index;
               record.visible = true;
               record.startTime = this.baseOffset;
               if (this.isParagraphMode()) {
                  this.handleFieldPart(0);
               }
            }

            // This returns the record's visible flag, which may have been set earlier, not only
            // whether this keyword matched.
            return this.currentField.visible;
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
         return this.currentField.visible;
      }

      return false;
   }

   /**
    * Each push raises depth and appends one record, keeping fieldStates' size equal to depth.
    * Level 19 marks a field whose separator has not been reached.
    */
   private void pushRecord(boolean flag) {
      ++this.depth;
      this.currentField = new ElementRecord(flag);
      this.currentField.level = 19;
      this.fieldStates.addElement(this.currentField);
   }

   private void popRecord() {
      if (this.depth > 0) {
         // depth is decremented first, so this reads the innermost open record. It is removed only
         // at the end, so the handlers below still find it in fieldStates.
         this.currentField = this.fieldStates.elementAt(--this.depth);
         int type;
         if (this.currentField.visible && this.isParagraphMode()) {
            // Level 19 means finishRecord never ran for this field, so no separator was seen and
            // the result is built here from the field data.
            if (this.currentField.level == 19 && !BookmarkSupport.isExcludedField(this.currentField.index)) {
               type = this.currentField.index;
               if (type == 132) {
                  this.readFormFieldData();
               } else if (type == 133) {
                  this.readDropDownField();
               } else {
                  this.writeFieldResult();
               }
            }

            ElementRecord record = this.currentField;
            // Setting duration closes the field; linkFieldChild treats -1 as still open.
            record.duration = this.baseOffset;
            type = record.index;
            if (type == 86) {
               this.hyperlinkOpen = false;
            } else if (type == 131) {
               this.readTextFormField();
            } else if (type == 134) {
               this.applyAddinData();
            }

            this.handleFieldPart(2);
            this.popField2();
         } else if (!this.hyperlinkOpen && this.currentField.index == 66) {
            this.popHyperlink();
         } else {
            type = this.currentField.index;
            if (type == 69) {
               this.parseOleLink();
            } else if (type == 62) {
               this.parseFieldCode();
            } else if (type == 107) {
               this.handleMacroButtonField();
            } else if (this.isIndexField()) {
               this.writeHiddenGroup();
            }
         }

         this.fieldStates.removeElementAt(this.depth);
      }

      // popFieldState runs even when depth is already 0.
      this.popFieldState();
   }

   private void markFieldHidden(ESimpleAttributeSet attrs, int level) {
      this.wpModel.setIsField(attrs, true);
      // Every field run is flagged as a field, but only level 0 or text after a preceding tab
      // field is hidden.
      if (level == 0 || this.hasPrecedingTabField()) {
         this.wpModel.setFieldHidden(attrs, true);
      }

   }

   private void linkFieldChild() {
      try {
         if (this.fieldList.size() > 1) {
            Vector<Field> fields = this.fieldList;
            Field parent = fields.elementAt(fields.size() - 2);
            ElementRecord parentRecord = this.fieldHandlers.get(parent);
            // A field becomes a child only if it started after the second-to-last field and that
            // field is still open. It is appended after the last existing child, or becomes the
            // first child.
            if (parent != null && parentRecord != null && this.currentField.startTime > parentRecord.startTime && parentRecord.duration == -1L) {
               if (parent.getChild(this.wpDocument) != null) {
                  Field child;
                  for (child = parent.getChild(this.wpDocument); child.getNextField(this.wpDocument) != null; child = child.getNextField(this.wpDocument)) {
                  }

                  child.setNextField(this.currentField2);
                  this.currentField2.setPreField(child);
               } else {
                  parent.setChild(this.currentField2);
                  this.currentField2.setParent(parent);
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   private void finishRecord() {
      if (this.depth > 0) {
         // This marks the separator on the innermost record without popping it. Level 20 keeps
         // popRecord from building the result again.
         this.currentField = this.fieldStates.elementAt(this.depth - 1);
         this.currentField.level = 20;
         this.currentField.endTime = this.baseOffset;
         if (this.currentField.visible && this.isParagraphMode()) {
            this.handleFieldPart(1);
         } else if (!this.hyperlinkOpen && this.currentField.index == 66) {
            this.parseHyperlink();
         }
      }

   }

   private long writeRowObjects(DoorsSheet targetSheet, int row, long startIdx) {
      LayoutLimits limits = this.fcState.layoutLimits;
      if (limits != null) {
         this.wpModel.setTextDirection(this.fcState.baseAttributes, limits.textDirection);
         this.wpModel.setBidi(this.fcState.baseAttributes, BookmarkSupport.getBidiFlag(this.fcState.layoutLimits));
      }

      // fieldType 7 shares slot 2, so fieldType must be 0 to 7 for the seven-slot array. fieldType
      // 5 also marks slot 6.
      int flagIndex = this.fieldType == 7 ? 2 : this.fieldType;
      if (!this.usedFlags[flagIndex] && this.wpModel.getBNIndex(this.fcState.baseAttributes) >= 0) {
         this.usedFlags[flagIndex] = true;
         if (this.fieldType == 5) {
            this.usedFlags[6] = true;
         }
      }

      // Width and run merging happen before fcState.index is read, since merging can change the
      // run count that sizes the array.
      this.adjustCellWidths();
      this.mergeSimilarRuns();
      Object[] rowObjects = new Object[this.fcState.index + 1];
      long endIdx = startIdx;
      RunState state;

      for (int i = 0; i < (state = this.fcState).index; ++i) {
         String text = state.names.elementAt(i);
         endIdx += (long) text.length();
         Element2 textElement = TextUtils2.createTextElement(this.wpDocument, this.fcState.attributeHistory.elementAt(i), text.toCharArray());
         rowObjects[i + 1] = textElement;
      }

      // Slot 0 holds the block spanning startIdx to endIdx, and runs fill slots 1..index. With
      // startIdx 100 and runs "ab" and "cde", the block covers 100 to 105, and 105 is returned as
      // the next row's start.
      rowObjects[0] = TextUtils2.createBlockElement(this.wpDocument, state.baseAttributes, startIdx, endIdx);
      targetSheet.setSingleRowObjectForFC(row, rowObjects);
      return endIdx;
   }

   private void handleInstrElement(Element element) {
      try {
         String instr = element.attributeValue("instr");
         if (instr == null || instr.length() == 0) {
            return;
         }

         ESimpleAttributeSet saved = this.currentAttrs.copyAttributes();
         this.pushRecord(false);
         this.currentField.startTime = this.baseOffset;
         // For a recognised field in paragraph mode, the instruction is written as hidden text
         // between start and separator. Otherwise it is kept in the record's text to be parsed
         // when the record closes.
         if (this.matchFieldKeyword(instr) && this.isParagraphMode()) {
            this.currentAttrs = saved.copyAttributes();
            this.markFieldHidden(this.currentAttrs, 0);
            this.appendText(this.currentAttrs, instr);
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
            this.currentAttrs = saved.copyAttributes();
            this.handleFieldPart(1);
         } else {
            this.currentField.text = instr;
            this.currentField.level = 20;
            this.currentField.endTime = this.baseOffset;
         }

         // currentAttrs is reset from saved before the children, so the hidden marking on the
         // instruction does not reach the result text. popRecord runs after the children, so the
         // field end follows its result.
         this.currentAttrs = saved.copyAttributes();
         this.processChildren(element);
         this.currentAttrs = saved;
         this.popRecord();
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }

   private void setRowExtAttrs(CellAttrHolder cellAttr, int row) {
      this.sheet.setRowExtAttrIndex(row, 16262, cellAttr.visible ? 1 : 0);
      this.sheet.setRowExtAttrIndex(row, 16261, cellAttr.locked ? 1 : 0);
   }

   private void parseHyperlink() {
      try {
         String instructionText = this.currentField.text.trim();
         if (instructionText.toUpperCase().indexOf("HYPERLINK ") < 0) {
            return;
         }

         // This drops the first 10 characters, the length of "HYPERLINK ".
         instructionText = instructionText.substring(10);
         instructionText = instructionText.trim();
         if (instructionText.toUpperCase().endsWith("\\* MERGEFORMAT")) {
            // A text of 16 characters or fewer that ends in this 14-character switch leaves at
            // most 2 characters, so it is ignored.
            if (instructionText.length() <= "\\* MERGEFORMAT".length() + 2) {
               return;
            }

            instructionText = instructionText.substring(0, instructionText.length() - "\\* MERGEFORMAT".length());
            instructionText = instructionText.trim();
         }

         if (instructionText.length() < 3) {
            return;
         }

         String tooltipText = "";
         boolean isLocal = false;
         int hLinkType = 0;
         int tooltipIndex = instructionText.indexOf("\\o");
         // \o counts only after a space. Everything after it becomes the tooltip, so the \t and \s
         // cuts below see only the target part.
         if (tooltipIndex > 0 && instructionText.charAt(tooltipIndex - 1) == ' ') {
            tooltipText = instructionText.substring(tooltipIndex + 2, instructionText.length()).trim();
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         tooltipIndex = instructionText.indexOf("\\t");
         if (tooltipIndex >= 0) {
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         tooltipIndex = instructionText.indexOf("\\s");
         if (tooltipIndex >= 0) {
            instructionText = instructionText.substring(0, tooltipIndex).trim();
         }

         if (instructionText.startsWith("\\l")) {
            instructionText = instructionText.substring(2).trim();
            isLocal = true;
         }

         if (instructionText.startsWith("\"")) {
            instructionText = instructionText.substring(1).trim();
         }

         if (instructionText.endsWith("\"")) {
            instructionText = instructionText.substring(0, instructionText.length() - 1).trim();
         }

         // A local link keeps only the first token up to a quote or space. Names starting with
         // OLE_LINK are kept in fieldNames.
         if (isLocal) {
            int tailIndex = instructionText.indexOf("\"");
            if (tailIndex > 0) {
               instructionText = instructionText.substring(0, tailIndex).trim();
            }

            int spaceIndex = instructionText.indexOf(" ");
            if (spaceIndex > 0) {
               instructionText = instructionText.substring(0, spaceIndex).trim();
            }

            if (instructionText.toUpperCase().startsWith("OLE_LINK")) {
               this.fieldNames.addElement(instructionText);
            }

            hLinkType = 1;
         } else if (instructionText.indexOf("mailto:") >= 0) {
            hLinkType = 3;
         } else {
            if (instructionText.endsWith("\"")) {
               instructionText = instructionText.substring(0, instructionText.length() - 1).trim();
            }

            String lowerText = instructionText.toLowerCase();
            if (lowerText.startsWith("file:/") || lowerText.startsWith("file:\\")) {
               instructionText = instructionText.substring("file:/".length());
            }
         }

         this.createHyperlink(hLinkType, instructionText, tooltipText);
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }

   }
}
