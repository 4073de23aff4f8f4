package emo.fc.export2;

import text.chars.CharCodes;
import text.chars.TextConstants;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.export2.drawing.DocumentDrawingReader;
import emo.fc.export2.drawing.DrawingReader;
import emo.fc.export2.drawing.HeaderFooterDrawingReader;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.util.DateParser;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

// Reads document bodies, text boxes and document properties from the XML tree into the text model.
public abstract class AttrFilter {
  private int fieldColumn;

  private Field currentField;

  private int charIndex;

  protected int filePos;

  private IntList auxState;

  private IntList autoNumbering;

  protected Hashtable<String, Integer> columnIndexMap;

  private int attrsLength;

  protected HashMap<String, String> aliases;

  private Worksheet currentWorksheet;

  private ArrayList<String> revisionAuthors;

  private DoorsSheet sheetRef;

  private ArrayList<int[]> revisionRanges;

  private SpreadsheetBook extAttrTable;

  private ESimpleAttributeSet defaultAttrs;

  protected CellAttrSource attrSource;

  public DoorsSheet sheet;

  private ESimpleAttributeSet paraAttrs;

  protected HashMap<String, Element> commentElements;

  public WPDocument document;

  private HashMap<String, Long> bookmarkPositions;

  protected WPStyleManager styleManager;

  private Vector<Worksheet> cellList;

  protected DoorsWorkbook context;

  private HashMap<String, Integer> nameIndexes;

  private IntList markList;

  protected SharedAttrLib docAttrs;

  protected int defaultStyleIndex;

  private float scale;

  private Vector<Boolean> flags;

  protected long position;

  protected long lastPos;

  protected int mode;

  private ESimpleAttributeSet lastSentenceAttrs;

  public ShapeFactory shape;

  public DrawingReader drawingReader;

  protected boolean pageMarkerEnabled;

  protected Vector<HyperLink> hyperLinks;

  protected int charStart;

  protected int charEnd;

  public double scaleFactor = 1.0;

  protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();

  protected Vector<String> bookmarkNames = new Vector<String>();

  protected Vector<String> bookmarkTypes = new Vector<String>();

  protected Hashtable<String, String> attrValues = new Hashtable<String, String>();

  private Vector<CommentField> fieldStack = new Vector<CommentField>();

  private Vector<Field> fieldObjects = new Vector<Field>();

  protected Vector<Field> fieldRefs = new Vector<>();

  /**
   * This equals 5 * 2^60, one 2^60 step above the level-4 base. applyTextBoxes clears its low 32
   * bits and adds 2^32 per text box. The first box therefore starts at 5 * 2^60 and the second at
   * 5 * 2^60 + 2^32.
   */
  protected long flagBits = 5764607523034234880L;

  protected int defaultWidth = 251;

  protected int cellEnd = 251;

  protected int defaultRowHeight = 111;

  protected int defaultHeight = 111;

  protected boolean autoFit = true;

  protected AttributeState borderBuilder = new AttributeState();

  protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

  private Stack<ESimpleAttributeSet> attrStack = new Stack<>();

  private Vector<Long> chartOffsets = new Vector<>();

  protected IntList lineMarks = new IntList();

  protected LayoutEngine deferred = new LayoutEngine(24);

  public int docType;

  protected void applyTextBoxes(int k) {
    DrawingReader reader = this.drawingReader;
    if (reader != null && reader.shapes != null) {
      HashMap map = reader.getTextBoxElements();

      if (map != null) {
        int size = map.size();
        // The keys are copied to an array so both maps are looked up by the same key in a fixed
        // order.
        String[] keys = (String[]) map.keySet().toArray(new String[size]);
        for (int i = 0; i < size; ++i) {
          Element child = (Element) map.get(keys[i]);
          ShapeObject shapeObj = this.drawingReader.shapes.get(keys[i]);

          if (child != null && shapeObj != null) {
            // each text box gets its own block of positions in the high 32 bits
            flagBits &= ~0xffffffffL;
            // Level 6 sets position and lastPos to the current flagBits, so the box's text is
            // numbered from the base just computed.
            setLevel(6);
            parseBodyElements(child);

            int start = defaultWidth;
            int end = cellEnd;
            // An empty body leaves start == end. In that case no element is built, and flagBits is
            // not advanced, so the next box reuses the same base.
            if (start < end) {
              ComposeElement ee = new ComposeElement(sheet, start, end, 0, (short) 350);
              sheet.setCellObject(23, ee);

              ShapeEditor editor = shapeObj.getDataByPointer();
              // An existing TextObject is kept and only retargeted; any other editor is replaced
              // by a new TextObject.
              if (editor != null && editor instanceof TextObject) {
                TextObject textObject = (TextObject) editor;
                textObject.setEditorType(k);
                textObject.setEditingRange(ee, null);
              } else {
                shapeObj.setDataByPointer(new TextObject(ee, null, docAttrs, sheet, k));
              }

              shapeObj.setRecalcText(true);
              // The next box's range begins where this one ended.
              defaultWidth = cellEnd;
              flagBits += 4294967296L;
            }
          }
        }

        // The map is emptied, so a second call finds no boxes and adds nothing.
        map.clear();
      }
    }
  }

  public void readBody(Element element) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      int count = list.size();
      boolean inRevision = false;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();

        // Inside a revision, the attributes as they were before this style are kept in
        // defaultAttrs, and the revision marks are then applied to the new set.
        if ("句属性_4158".equals(name)) {
          if (inRevision) {
            defaultAttrs = currentAttrs.copyAttributes();
          }

          applyStyleReference(child, currentAttrs, false);
          if (inRevision) {
            applyRevisionsWithNote(currentAttrs);
          }
        } else if ("文本串_415B".equals(name)) {
          // The snapshot is restored after the run, so a page field type set for this text does
          // not carry over to later runs.
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          String text = child.getText();
          // Only these four exact strings become page fields. Any other text is appended
          // unchanged.
          if (pageMarkerEnabled) {
            if ("<页脚>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 1);
            } else if ("<日期/时间>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 2);
            } else if ("<#>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 3);
            } else if ("<页眉>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 4);
            }
          }

          appendText(text);
          currentAttrs = saved;
        } else if ("脚注_4159".equals(name)) {
          parseNote(child, true);
        } else if ("尾注_415A".equals(name)) {
          parseNote(child, false);
        } else if ("引文符号_4164".equals(name)) {
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          // Mode 4 is set by setLevel(4). Note references in that story get note type 1, all
          // others type 2.
          if (mode == 4) {
            styleManager.setNoteType(currentAttrs, 1);
          } else {
            styleManager.setNoteType(currentAttrs, 2);
          }

          styleManager.setNoteTextType(currentAttrs, 1);
          appendText(TextConstants.startTextString);
          currentAttrs = saved;
        } else if ("锚点_C644".equals(name)) {
          ShapeObject shapeObj = null;
          // Other document types leave shapeObj null, so no anchor is added.
          if (docType == 32) {
            shapeObj = ((DocumentDrawingReader) drawingReader).readAnchor(child);
          } else if (docType == 33) {
            Node parent = element.getParent();
            boolean isInPage = false;
            // The anchor counts as in-page only when its enclosing element is a 段落_416B directly
            // inside 页眉页脚_E7C6.
            if (parent != null && parent.getName().equals("段落_416B")) {
              Node grandParent = parent.getParent();
              if (grandParent != null && grandParent.getName().equals("页眉页脚_E7C6")) {
                isInPage = true;
              }
            }
            shapeObj = ((HeaderFooterDrawingReader) drawingReader).readHeaderFooterAnchor(child, isInPage);
          }

          // Grouped shapes and shapes with a negative column number get no anchor character.
          if (shapeObj != null && shapeObj.getGroup() == null) {
            int colNum = shapeObj.getColumnNumber();
            if (colNum > -1) {
              // The position is created before the placeholder is appended, so it points at the
              // placeholder character.
              int posID = document.createPosition(position, true);
              shapeObj.setPositionID(posID);
              int type = shapeObj.getObjectType();
              // For types 22 and 21, the same position id is also set recursively on contained
              // shapes.
              if (type == 22 || type == 21) {
                FcShapeLayout.setPositionIdRecursive(shapeObj, posID);
              }
              shapeObj.setCoordinateState((byte) 1);

              ESimpleAttributeSet saved = currentAttrs.copyAttributes();
              styleManager.setAutoshape(currentAttrs, colNum);
              appendText(TextConstants.backspaceString);
              currentAttrs = saved;
            }
          }
        } else if ("区域开始_4165".equals(name)) {
          parseFieldDef(child);
        } else if ("区域结束_4167".equals(name)) {
          applyRefAttribute(child);
        } else if ("制表符_415E".equals(name)) {
          appendText("\t");
        } else if ("换行符_415F".equals(name)) {
          appendText(TextConstants.verticalTabString);
        } else if ("分栏符_4160".equals(name)) {
          appendText(TextConstants.shiftOutString);
        } else if ("空格符_4161".equals(name)) {
          // A count of zero or less appends nothing.
          int spaceCount = NumberUtil2.parseInt(child.attributeValue("个数_4162"), 1);
          for (int j = 0; j < spaceCount; j++) {
            appendText(" ");
          }
        } else if ("分页符_4163".equals(name)) {
          appendText(TextConstants.shiftInString);
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, true);
          inRevision = true;
        } else if ("修订结束_4223".equals(name)) {
          removeRevision(child);
          inRevision = false;
        } else if ("转义序列_4250".equals(name)) {
          String value = child.attributeValue("值_4251");
          String[] charCodes = ValueParser.splitValues(value);
          // Each value becomes one char; the cast keeps only the low 16 bits of the parsed int.
          for (String code : charCodes) {
            int val = NumberUtil2.parseInt(code, 32);
            appendText(String.valueOf((char) val));
          }
        }
      }

      // A revision still open at the end of the list is closed here by dropping its deleted runs.
      if (inRevision) {
        removeDeletedRevisions();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  /**
   * The old set is pushed and the working set becomes a copy, so changes made while reading one
   * child do not reach the saved set. This pairs with popAttributes in readElement's loop.
   */
  public void pushAttributes() {
    attrStack.push(currentAttrs);

    currentAttrs = currentAttrs.copyAttributes();
  }

  protected void readDocProperties() {
    try {
      // The created time defaults to now. It is overwritten below only if 创建日期_5207 parses to a
      // positive value.
      DoorsInfoAccessor.setCreatedTime(context, System.currentTimeMillis());
      context.setDoorsUnitValue(600001, 1, 6, System.currentTimeMillis());

      Element metaPart = getMetaPart();
      if (metaPart == null) {
        return;
      }

      List<?> list = metaPart.elements();
      if (list == null) {
        return;
      }

      int n = list.size();

      for (int i = 0; i < n; ++i) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();
        String value = child.getText();

        if (!HtmlUtils.isNotEmpty(name) || !HtmlUtils.isNotEmpty(value)) {
          continue;
        }

        if ("标题_5201".equals(name)) {
          DoorsInfoAccessor.setTitle(context, value);
        } else if ("主题_5202".equals(name)) {
          DoorsInfoAccessor.setSubject(context, value);
        } else if ("创建者_5203".equals(name) || "作者_5204".equals(name)) {
          DoorsInfoAccessor.setAuthor(context, value);
        } else if ("最后作者_5205".equals(name)) {
          DoorsInfoAccessor.setLastAuthor(context, value);
        } else if ("摘要_5206".equals(name)) {
          DoorsInfoAccessor.setSummary(context, value);
        } else if ("创建日期_5207".equals(name)) {
          long time = DateParser.parseDate(value);
          if (time > 0) {
            DoorsInfoAccessor.setCreatedTime(context, time);
          }
        } else if ("编辑次数_5208".equals(name)) {
          int revisions = ValueParser.parseInt(value, 0);
          if (revisions > 0) {
            DoorsInfoAccessor.setRevisionCount(context, revisions);
          }
        } else if ("编辑时间_5209".equals(name)) {
          // The seconds value is truncated to a long; zero, negative and unparsable values are
          // ignored.
          float sec = ValueParser.parseFloat(value);
          if (sec > 0) {
            DoorsInfoAccessor.setEditingTime(context, (long) sec);
          }
        } else if ("分类_520B".equals(name)) {
          DoorsInfoAccessor.setCategory(context, value);
        } else if ("关键字集_520D".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          value = null;
          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("关键字_520E".equals(sName)) {
              // Keywords are joined with single spaces in document order.
              if (value != null) {
                txt = value + " " + txt;
              }
              value = txt;
            }
          }

          if (value != null) {
            DoorsInfoAccessor.setKeywords(context, value);
          }
        } else if ("公司名称_5213".equals(name)) {
          DoorsInfoAccessor.setCompany(context, value);
        } else if ("经理名称_5214".equals(name)) {
          DoorsInfoAccessor.setManager(context, value);
        } else if ("用户自定义元数据集_520F".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("用户自定义元数据_5210".equals(sName)) {
              String attrName = elem.attributeValue("名称_5211");
              if (HtmlUtils.isNotEmpty(attrName)) {
                int type = ValueParser.indexOf(ExportConstants.PROPERTY_TYPES, elem.attributeValue("类型_5212"));
                // A type that is not found, or is outside 0..3, falls back to 0 so the TYPE_ARRAY
                // lookup stays in range.
                if (type < 0 || type > 3) {
                  type = 0;
                }

                DoorsInfoAccessor.addCustomProperty(context, attrName, null,
                        PropertiesConstantsObj.TYPE_ARRAY[type], txt);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  public abstract void setPageMode(int k);

  protected void appendTextRun(ESimpleAttributeSet attrs, String text) {
    // Null or empty text adds no run and does not move position. Otherwise position advances by
    // exactly the text length.
    if (HtmlUtils.isNotEmpty(text)) {
      applyAutoshape(attrs);
      applyRevisionsWithNote(attrs);

      borderBuilder.attributeHistory.addElement(attrs);
      borderBuilder.names.addElement(text);
      borderBuilder.index++;
      position += text.length();
    }
  }

  protected void finishBody() {
    // The body ends with a newline run whose paragraph base style is reset to 0.
    styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
    appendTextRun(currentAttrs.copyAttributes(), TextConstants.newlineString);
    advanceSequence();
  }

  public void readElement(Element element, boolean inlineMode, int captionHeight) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      if (inlineMode) {
        String attr = element.attributeValue("标识符_4169");
        // Identifiers are recorded only for docType 34, mapping the identifier to captionHeight.
        if (docType == 34 && HtmlUtils.isNotEmpty(attr)) {
          if (columnIndexMap == null) {
            columnIndexMap = new Hashtable<String, Integer>();
          }
          columnIndexMap.put(attr, captionHeight);
        }

        Element paragraph = element.element("段落属性_419B");
        if (paragraph != null) {
          applyStyleRef(paragraph);
        }
        // For docType 32, base style 0 is applied only when the paragraph has no attribute -307
        // yet.
        if (docType == 32 && !AttributeUtil.hasAttribute(borderBuilder.baseAttributes, -307)) {
          styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
        }
      }

      int count = list.size();
      byte localFlag = 0;
      byte localFlag2 = 0;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        pushAttributes();
        String name = child.getName();

        if ("段落属性_419B".equals(name)) {
          // While inside a revision, the paragraph attributes before this style are kept in
          // paraAttrs.
          if (localFlag2 != 0) {
            paraAttrs = borderBuilder.baseAttributes.copyAttributes();
          }

          applyStyleRef(child);
          if (localFlag2 != 0) {
            applyRevisions(borderBuilder.baseAttributes);
          }
        } else if ("句_419D".equals(name)) {
          readBody(child);
          if (inlineMode) {
            lastSentenceAttrs = currentAttrs;
            // Records that a sentence was read, so the closing newline reuses that sentence's
            // attributes.
            localFlag = 1;
          }
        } else if ("域开始_419E".equals(name)) {
          beginField(child);
        } else if ("域代码_419F".equals(name)) {
          Element paragraph = child.element("段落_416B");
          if (paragraph != null) {
            // The nested paragraph is read with inlineMode false, so it adds no newline of its
            // own.
            readElement(paragraph, false, 0);
          } else {
            closeField();
          }

          applyTabLeader();
          closeCurrentItem();
        } else if ("域结束_41A0".equals(name)) {
          endField();
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, false);
          localFlag2 = 1;
        } else if ("修订结束_4223".equals(name)) {
          // When the revision ends the element, the marks go onto lastSentenceAttrs, the set the
          // closing newline will use.
          if (i == count - 1) {
            applyRevisionsWithNote(lastSentenceAttrs);
          }

          removeRevision(child);
          localFlag2 = 0;
        }
        popAttributes();
      }

      if (inlineMode) {
        ESimpleAttributeSet attrs;
        // With no sentence read, the newline takes a copy of the current attributes instead.
        if (localFlag != 0) {
          attrs = lastSentenceAttrs;
        } else {
          attrs = currentAttrs.copyAttributes();
        }
        appendTextRun(attrs, TextConstants.newlineString);

        advanceSequence();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  // Each story type starts its positions in its own range of the high bits.
  protected void setLevel(int level) {
    // Level n starts at n * 2^60: level 1 at 2^60, level 2 at 2^61, level 3 at 3 * 2^60 and level
    // 4 at 2^62. Levels 5 and 6 start at flagBits instead. An unknown level returns early and
    // leaves mode, position and autoFit unchanged.
    switch (level) {
    case 0:
      mode = level;
      position = lastPos = 0L;
      break;
    case 1:
      mode = level;
      position = lastPos = 1152921504606846976L;
      break;
    case 2:
      mode = level;
      position = lastPos = 2305843009213693952L;
      break;
    case 3:
      mode = level;
      position = lastPos = 3458764513820540928L;
      // Only levels 3 and 4 reset defaultHeight to defaultRowHeight.
      defaultHeight = defaultRowHeight;
      break;
    case 4:
      mode = level;
      position = lastPos = 4611686018427387904L;
      defaultHeight = defaultRowHeight;
      break;
    case 5:
    // Text-box and shared-block stories continue from flagBits and turn autoFit off. The early
    // return keeps the final autoFit = true from running for them.
    case 6:
      mode = level;
      lastPos = position = flagBits;
      autoFit = false;
      return;
    default:
      return;
    }
    autoFit = true;
  }
}
