package emo.fc.export2;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.table.model.Table;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.StoragePaths;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.FormatUtil;
import emo.fc.export.ValueParser;
import emo.fc.export2.shape.ShapeFieldHandler;
import emo.fc.export.shape.ShapeXmlExporter;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPStyleManager;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public abstract class AbstractCellXmlWriter {
      private int bulletIndexCounter; //项目符号计数器
      private boolean bulletSetFlag;

      private IntList bulletSet; // 存放项目符号属性相关的key
      private IntList borderColor;
      private Vector<Long> cellIds;
      protected Vector<Long> cellIds2;
      public Namespace textNamespace;
      public Namespace bodyNs;
      public Namespace rangeNs;

      public DoorsSheet docContext2;
      public Namespace borderNamespace;
      public Document2 context;
      public STAttrStyleManager styleManager;
      public DoorsSheet cellStore;
      public Element rootElement2;
      public Document outputDocument;
      public Element bodyElement2;

      public int docType = -1; // 文档的类型

      public String basePath;
      public Element autoNumberSetElement; //自动编号属性集合元素

      public Document document;
      public String outputDir;

      private CommentField borderState;
      private Stack<FormatUtil> stateStack;

      private Element currentElement;
      protected Vector<String> fieldNames;
      private int attrIndex;
      protected Vector<String> commentAnchorIds;

      protected ESimpleAttributeSet defaultAttributes;


      private boolean hasFrozenRows, hasFrozenColumns;

      public ShapeXmlExporter fieldHandler;

      protected int[] defaultLineSpacing;

      private Vector<Boolean> flags;

      private TreeSet<Long> sortedPositions;

      protected String latinFontName;

      private IntList cellAttrs;

      private CharBuffer charWriter;


      private Element extRoot;

    /**
     * Builds the cell-properties element under parent and returns it. If anything throws, the
     * exception is logged and null is returned. The partly filled element stays attached to
     * parent, because it is added before any other step runs.
     */
    private Element createCellElement(Element parent, DoorsSheet doorsSheet, Worksheet ws,
            int[] padding, AttributeSet2 segAttr, Table table, DCellAttr borders, int colCount,
            int innerHType, float innerHWidth, com.android.java.awt.Color innerHColor,
            int innerVType, float innerVWidth, com.android.java.awt.Color innerVColor,
            Integer defaultSpacing) {
          try {
              Element cell = parent.addElement(new QName("\u6587\u5b57\u8868\u5c5e\u6027_41CC", textNamespace));
              //宽度属性集
              Integer width = (Integer) doorsSheet.getCellObjectForFC(203, 5);
              // Width is written only when it is positive. Relative width (type 1) is divided by
              // 1000 and capped at 600, so 50000 gives 50.0 and 2000000 gives 600.0. Otherwise the
              // raw units are converted first and the result is capped at 1584.
              if (width != null && width.intValue() > 0) {
                  Element widthCE = cell.addElement(new QName("\u5bbd\u5ea6_41A1", textNamespace));

                  Object widthType = doorsSheet.getCellObjectForFC(203, 8);
                  float widthValue;
                  if (widthType != null && ((Integer) widthType).intValue() == 1) {
                      widthValue = width.intValue() / 1000F;
                      if (widthValue > 600) widthValue = 600;
                      widthCE.addAttribute("\u76f8\u5bf9\u5bbd\u5ea6_41C0", Float.toString(widthValue));
                  } else {
                      widthValue = BookmarkSupport.fromRawUnits(width) / 1000F;
                      if (widthValue > 1584) widthValue = 1584;
                      widthCE.addAttribute("\u7edd\u5bf9\u5bbd\u5ea6_41BF", Float.toString(widthValue));
                  }
              }

              //列宽集
              float[] v = new float[colCount];
              for (int index = 0; index < colCount; index++) {
                  int colWidth = ws.getColExtAttrIndex(index, 16263);
                  // Integer.MAX_VALUE from the worksheet is replaced with 25000, which is written
                  // as 25.0.
                  if (Integer.MAX_VALUE == colWidth) {
                      colWidth = 25000;
                  }
                  v[index] = colWidth / 1000F;
              }
              Element widthSetCE = cell.addElement(new QName("\u5217\u5bbd\u96c6_41C1", textNamespace));
              for (int i = 0; i < colCount; i++) {
                  widthSetCE.addElement(new QName("\u5217\u5bbd_41C2", textNamespace))
                          .addText(Float.toString(v[i]));
              }

              Object object;
              // Wrapped positioning is written only when the style manager asks for it and the
              // stored value equals 1. Integer.valueOf(1).equals also treats a null value as
              // false.
              if (styleManager.isNeedRaoPai(segAttr)
                      && Integer.valueOf(1).equals(doorsSheet.getCellObjectForFC(203, 11))) {
                  Element aroundCE = cell.addElement(new QName("\u7ed5\u6392_41C5", textNamespace));
                  aroundCE.addText("around");
                  //边距
                  Element bjCE = cell.addElement(new QName("\u7ed5\u6392\u8fb9\u8ddd_41C6", textNamespace));

                  // Negative margins are left out. The others are divided by Units.scale before
                  // writing.
                  float value = table.getLevelLeft();
                  if (value >= 0)
                      bjCE.addAttribute("\u5de6_C608", Float.toString(value / Units.scale));

                  value = table.getLevelUp();
                  if (value >= 0)
                      bjCE.addAttribute("\u4e0a_C609", Float.toString(value / Units.scale));

                  value = table.getLevelRight();
                  if (value >= 0)
                      bjCE.addAttribute("\u53f3_C60A", Float.toString(value / Units.scale));

                  value = table.getLevelDown();
                  if (value >= 0)
                      bjCE.addAttribute("\u4e0b_C60B", Float.toString(value / Units.scale));

                  //位置集合
                  Element positionCE = cell.addElement(new QName("\u4f4d\u7f6e_41C7", textNamespace));
                  Element hPosition = positionCE.addElement(new QName("\u6c34\u5e73_4106", borderNamespace));
                  int horAlignValue = table.getHorAlignTo();
                  // Any horizontal anchor other than 0 or 1 uses entry 2 of horRelativeTo.
                  if (horAlignValue == 0 || horAlignValue == 1) {
                      hPosition.addAttribute("\u76f8\u5bf9\u4e8e_410C", ExportConstants.horRelativeTo[horAlignValue]);
                  } else {
                      hPosition.addAttribute("\u76f8\u5bf9\u4e8e_410C", ExportConstants.horRelativeTo[2]);
                  }

                  horAlignValue = table.getHorAlignType();
                  // Alignment types 0..4 write a relative reference point. Any other value writes
                  // the absolute X instead.
                  if (horAlignValue == 0 || horAlignValue == 1 || horAlignValue == 2
                          || horAlignValue == 3 || horAlignValue == 4) {
                      Element xCE = hPosition.addElement(new QName("\u76f8\u5bf9_4109", borderNamespace));
                      xCE.addAttribute("\u53c2\u8003\u70b9_410A", ExportConstants.horRefPoint[horAlignValue]);
                  } else {
                      value = table.getX();
                      hPosition.addElement(new QName("\u7edd\u5bf9_4107", borderNamespace))
                              .addAttribute("\u503c_4108", Float.toString(value / Units.scale));
                  }

                  Element vPosition = positionCE.addElement(new QName("\u5782\u76f4_410D", borderNamespace));
                  int verAlignValue = table.getVerAlignTo();
                  if (verAlignValue == 0 || verAlignValue == 1) {
                      vPosition.addAttribute("\u76f8\u5bf9\u4e8e_C647", ExportConstants.verRelativeTo[verAlignValue]);
                  } else {
                      vPosition.addAttribute("\u76f8\u5bf9\u4e8e_C647", ExportConstants.verRelativeTo[2]);
                  }

                  // This mirrors the horizontal case: types 0..4 are relative and anything else
                  // writes the absolute Y. The reference-point attribute key here differs from the
                  // horizontal one.
                  verAlignValue = table.getVerAlignType();
                  if (verAlignValue == 0 || verAlignValue == 1 || verAlignValue == 2
                          || verAlignValue == 3 || verAlignValue == 4) {
                      Element yCE = vPosition.addElement(new QName("\u76f8\u5bf9_4109", borderNamespace));
                      yCE.addAttribute("\u53c2\u8003\u70b9_410B", ExportConstants.verRefPoint[verAlignValue]);
                  } else {
                      value = table.getY();
                      vPosition.addElement(new QName("\u7edd\u5bf9_4107", borderNamespace))
                              .addAttribute("\u503c_4108", Float.toString(value / Units.scale));
                  }
                  if (table.isAllowOverlap()) {
                      //是否允许重叠
                      cell.addElement(new QName("\u662f\u5426\u5141\u8bb8\u91cd\u53e0_4231", textNamespace)).addText("true");
                  }
              } else {
                  //对齐方式
                  boolean isTableVertical = styleManager.getDirection(segAttr) == 1 ? true : false;
                  int align = BookmarkSupport.resolveAlignment(segAttr,
                          doorsSheet, isTableVertical, context, (WPStyleManager) styleManager);
                  // An alignment outside 0..2 is forced to 0 before alignNames is indexed.
                  if (align < 0 || align > 2) {
                      align = 0;
                  }
                  cell.addElement(new QName("\u5bf9\u9f50_41C3", textNamespace)).addText(ExportConstants.alignNames[align]);

                  // A left indent is written only for alignment 0, and only when a value is
                  // stored.
                  if (align == 0) {
                      //左缩进
                      object = doorsSheet.getCellObjectForFC(203, 10);
                      if (object != null) {
                          int li = ((Integer) object).intValue();
                          float leftIndent = BookmarkSupport.fromRawUnits(li) / 1000F;
                          cell.addElement(new QName("\u5de6\u7f29\u8fdb_41C4", textNamespace))
                                  .addText(Float.toString(leftIndent));
                      }
                  }
              }

              // Borders and fill are added after the positioning or alignment children. dom4j
              // appends children in call order, so moving these calls changes the element order in
              // the output.
              writeBorders(cell, borders, innerHType, innerHWidth, innerHColor,
                      innerVType, innerVWidth, innerVColor);
              writeFillAttr(cell, borders);

              object = doorsSheet.getCellObjectForFC(203, 6);
              // A missing value counts the same as 1, so auto-size is written unless the stored
              // value is something else.
              if (object == null || Integer.valueOf(1).equals(object)) {
                  cell.addElement(new QName("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u5927\u5c0f_41C8", textNamespace)).addText("true");
              }
              // The padding array is read as [top, left, bottom, right], and the attributes are
              // written in left, top, right, bottom order. Values that are zero or below become
              // "0". For example, {100, 200, 0, -5} gives left 0.2, top 0.1, right 0 and bottom 0.
              if (padding != null && padding.length == 4) {
                  Element defaultPadding = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u8fb9\u8ddd_41CA", textNamespace));
                  defaultPadding.addAttribute("\u5de6_C608", padding[1] > 0 ? Float.toString(padding[1] / 1000F) : "0");
                  defaultPadding.addAttribute("\u4e0a_C609", padding[0] > 0 ? Float.toString(padding[0] / 1000F) : "0");
                  defaultPadding.addAttribute("\u53f3_C60A", padding[3] > 0 ? Float.toString(padding[3] / 1000F) : "0");
                  defaultPadding.addAttribute("\u4e0b_C60B", padding[2] > 0 ? Float.toString(padding[2] / 1000F) : "0");
              }

              // A positive spacing is converted and written. Exactly -1 writes "0". Zero and all
              // other negatives write no spacing element.
              if (defaultSpacing != null) {
                  if (defaultSpacing.intValue() > 0) {
                      Element spacing = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd_41CB", textNamespace));
                      float value = BookmarkSupport.fromRawUnits(defaultSpacing.intValue()) / 1000F;
                      spacing.addText(Float.toString(value));
                  } else if (defaultSpacing.intValue() == -1) {
                      Element spacing = cell.addElement(new QName("\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd_41CB", textNamespace));
                      spacing.addText("0");
                  }
              }
              return cell;
          } catch (Exception e) {
              FcShapeLayout.logException(e);
          }
          return null;
      }

      private void writeBorders(Element parent, DCellAttr cellAttr, int innerHType, float innerHWidth,
            com.android.java.awt.Color innerHColor, int innerVType, float innerVWidth,
            com.android.java.awt.Color innerVColor) {
          Element borderCS = parent.addElement(new QName("\u6587\u5b57\u8868\u8fb9\u6846_4227", textNamespace));
          Element border;
          // An outer side is written only when its has-flag is set and its type is not -1.
          if (cellAttr.hasLeftB && cellAttr.lbType != -1) {
              border = borderCS.addElement(new QName("\u5de6_C613", borderNamespace));
              writeLineAttrs(border, cellAttr.lbType, cellAttr.lbColor, cellAttr.lbWidth);
          }
          if (cellAttr.hasTopB && cellAttr.tbType != -1) {
              border = borderCS.addElement(new QName("\u4e0a_C614", borderNamespace));
              writeLineAttrs(border, cellAttr.tbType, cellAttr.tbColor, cellAttr.tbWidth);
          }
          if (cellAttr.hasRightB && cellAttr.rbType != -1) {
              border = borderCS.addElement(new QName("\u53f3_C615", borderNamespace));
              writeLineAttrs(border, cellAttr.rbType, cellAttr.rbColor, cellAttr.rbWidth);
          }
          if (cellAttr.hasBottomB && cellAttr.bbType != -1) {
              border = borderCS.addElement(new QName("\u4e0b_C616", borderNamespace));
              writeLineAttrs(border, cellAttr.bbType, cellAttr.bbColor, cellAttr.bbWidth);
          }
          // For the inner lines, -2 means no element. A type of -1 is still written, unlike the
          // four outer sides, which skip -1.
          if (innerHType != -2) {
              border = borderCS.addElement(new QName("\u5185\u90e8\u6a2a\u7ebf_C619", borderNamespace));
              writeLineAttrs(border, innerHType, innerHColor, innerHWidth);
          }
          if (innerVType != -2) {
              border = borderCS.addElement(new QName("\u5185\u90e8\u7ad6\u7ebf_C61A", borderNamespace));
              writeLineAttrs(border, innerVType, innerVColor, innerVWidth);
          }
      }


      /**
       * Must run after cellStore is set. writeNumbering later uses fieldHandler to resolve
       * picture-bullet paths.
       */
      public void init() {
          hasFrozenRows = cellStore.getColumnCount(86) > 0;
          hasFrozenColumns = cellStore.getColumnCount(91) > 0;
          fieldHandler = new ShapeFieldHandler(this);
      }

    /**
     * Both locals start at 4 and 8 on purpose. Cases 8, 11 and 14 set only the dash value and keep
     * line type 4, and cases 17 and 18 keep dash value 8. Changing these defaults changes those
     * cases.
     */
    public void writeLineAndDash(Element parent, int borderType) {
          // 线型
          int lineType = 4;
          // 虚实
          int dashType = 8;
          // A negative border type writes only line type 0. Its dash value of -1 fails the range
          // check below, so no dash attribute is added.
          if (borderType >= 0) {
              switch (borderType) {
                  case 1:
                      lineType = 1;
                      dashType = 2;
                      break;
                  case 2:
                      lineType = 6;
                      dashType = 2;
                      break;
                  case 3:
                      lineType = 1;
                      dashType = 3;
                      break;
                  case 4:
                      lineType = 1;
                      dashType = 4;
                      break;
                  case 5:
                      lineType = 1;
                      dashType = 7;
                      break;
                  case 6:
                  case 7:
                      lineType = 2;
                      dashType = -1;
                      break;
                  case 8:
                  case 11:
                  case 14:
                      dashType = -1;
                      break;
                  case 9:
                  case 12:
                  case 15:
                      lineType = 3;
                      dashType = -1;
                      break;
                  case 10:
                  case 13:
                  case 16:
                      lineType = 5;
                      dashType = -1;
                      break;
                  case 17:
                      lineType = 1;
                      break;
                  case 18:
                      lineType = 2;
                      break;
                  default:
                      lineType = 1;
                      dashType = -1;
                      break;
              }
          } else {
              lineType = 0;
              dashType = -1;
          }
          // These range checks keep the lookups inside lineTypeNames (0..6) and virtualRealNames
          // (0..8). A dash value of -1 deliberately leaves the attribute out.
          if (lineType >= 0 && lineType < 7) {
              parent.addAttribute("\u7ebf\u578b_C60D", ExportConstants.lineTypeNames[lineType]);
          }
          if (dashType >= 0 && dashType < 9) {
              parent.addAttribute("\u865a\u5b9e_C60E", ExportConstants.virtualRealNames[dashType]);
          }
      }

    /**
     * pushState and popState must stay paired around the row writing. The range filter is set from
     * this paragraph's offsets before any rows are written.
     */
    public void writeElement(Element parent, ComposeElement paragraph, int paragraphIndex, String paraName) {
          pushState(paragraphIndex);
          filterRange(paragraph.getStartOffset(context), paragraph.getEndOffset(context));
          writeParagraphRows(parent, paragraph, paraName);
          popState();
      }

    /**
     * Returns without adding anything when there is no user array or it is empty. Null entries are
     * skipped, but n still advances, so identifiers keep each user's array position. For example,
     * {"a", null, "b"} writes identifiers built from indexes 0 and 2.
     */
    protected void writeUsers() {
        Object object = docContext2.getCellObjectForFC(19, 0);
        String[] users = (String[]) object;
        if (users == null || users.length == 0) return;
        Branch parent = rootElement2.addElement(new QName("\u7528\u6237\u96c6_B667", bodyNs));
        for (int n = 0, area = users.length; n < area; n++) {
            if (users[n] != null) {
                Element user = parent.addElement(new QName("\u7528\u6237_B668", bodyNs));
                user.addAttribute("\u6807\u8bc6\u7b26_4100", ValueParser.indexedName("auth", n));
                user.addAttribute("\u59d3\u540d_41DC", users[n]);
            }
        }
    }

      /**
       * Uses different attribute keys from writeLineAndDash. Case 0 writes only line type 0, and
       * unlisted values, including 1 and 2, fall to line type 1 with no dash.
       */
      public void writeBorderStyle(Element parent, int fillBorder) {
          // 线型
          int lineType;
          // 虚实
          int dashType;

          switch (fillBorder) {
              case 0:
                  lineType = 0;
                  dashType = -1;
                  break;
              case 3:
                  lineType = 2;
                  dashType = -1;
                  break;
              case 4:
                  lineType = 6;
                  dashType = -1;
                  break;
              case 5:
                  lineType = 1;
                  dashType = 2;
                  break;
              case 6:
                  lineType = 6;
                  dashType = 2;
                  break;
              case 7:
                  lineType = 1;
                  dashType = 3;
                  break;
              case 8:
                  lineType = 6;
                  dashType = 3;
                  break;
              case 9:
                  lineType = 1;
                  dashType = 5;
                  break;
              case 10:
                  lineType = 6;
                  dashType = 5;
                  break;
              case 11:
                  lineType = 1;
                  dashType = 4;
                  break;
              case 12:
                  lineType = 6;
                  dashType = 4;
                  break;
              case 13:
                  lineType = 1;
                  dashType = 7;
                  break;
              case 14:
                  lineType = 6;
                  dashType = 7;
                  break;
              case 15:
                  lineType = 1;
                  dashType = 8;
                  break;
              case 16:
                  lineType = 6;
                  dashType = 8;
                  break;
              case 17:
                  lineType = 2;
                  dashType = 8;
                  break;
              default:
                  lineType = 1;
                  dashType = -1;
                  break;
          }
          if (lineType >= 0 && lineType < 7) {
              parent.addAttribute("\u7ebf\u578b_4137", ExportConstants.lineTypeNames[lineType]);
          }
          if (dashType >= 0 && dashType < 9) {
              parent.addAttribute("\u865a\u5b9e_4138", ExportConstants.virtualRealNames[dashType]);
          }
      }

    /**
     * A null or empty border writes only a "none" line type. Width and margin are written only
     * when they are non-negative. The color is always written.
     */
    public void writeBorder(Element parent, short[] border, float margin) {
        if (border == null || border.length == 0) {
            parent.addAttribute("\u7ebf\u578b_C60D", "none");
            return;
        }
        int lineType = styleManager.getBorderLineType(border);
        writeLineAndDash(parent, lineType);
        float bw = styleManager.getBorderWidth(border);
        if (bw >= 0)
            parent.addAttribute("\u5bbd\u5ea6_C60F", Float.toString(bw));
        if (margin >= 0)
            parent.addAttribute("\u8fb9\u8ddd_C610", Float.toString(margin));
        parent.addAttribute("\u989c\u8272_C611",
                ValueParser.toHexColor(styleManager.getBorderColor(border)));
    }

      /**
       * Writes one automatic-numbering element for each of the first bulletIndexCounter keys in
       * bulletSet. The loop bound is read again on every pass, so a parent key appended inside the
       * loop is handled later in the same run. For example, with bulletSet = [5] and key 5 having
       * parent 9, key 9 is appended at index 1, the counter becomes 2, "bn" for index 1 is written
       * as the parent reference, and key 9 then gets its own element. An exception stops the
       * remaining entries, but elements already added stay in autoNumberSetElement.
       */
      public void writeNumbering() {
          try {
              if (bulletIndexCounter == 0) {
                  return;
              }
              for (int i = 0; i < bulletIndexCounter; i++) {
                  int id = bulletSet.get(i);
                  BulletCellObject bulletCellObject = (BulletCellObject) cellStore
                          .getCellObjectForFC(52, id);
                  if (bulletCellObject == null) {
                      continue;
                  }
                  Element listEle = autoNumberSetElement.addElement(new QName("\u81ea\u52a8\u7f16\u53f7_4124", textNamespace));
                  // The identifier comes from the list position i, not the key. A skipped null
                  // entry still uses up its index, so later identifiers keep their positions.
                  String bn = ValueParser.indexedName("bn", i);
                  listEle.addAttribute("\u6807\u8bc6\u7b26_4100", bn);
                  listEle.addAttribute("\u540d\u79f0_4122", bn);
                  int parentIndex = bulletCellObject.getParentIndex();
                  if (parentIndex >= 0 && cellStore.getCellObjectForFC(52, parentIndex) != null) {
                      // A parent already listed reuses its index. A new parent is appended at the
                      // current counter value, so the reference written here always points to an
                      // index the loop will reach.
                      int index = bulletSet.indexOf(parentIndex);
                      if (index == -1) {
                          bulletSet.add(parentIndex);
                          index = bulletIndexCounter;
                          bulletIndexCounter = index + 1;
                      }
                      listEle.addAttribute("\u7236\u7f16\u53f7\u5f15\u7528_4123", ValueParser.indexedName("bn", index));
                  }
                  listEle.addAttribute("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125", Boolean.toString(bulletCellObject.getLevelMode() == 0));
                  // A single-level list writes one level, and any other list writes nine. A
                  // missing level object falls back to the object for k = 0, so every written
                  // level has data. Only k + 1 tells the levels apart.
                  int levelNumber = bulletCellObject.isSingleLevel() ? 1 : 9;
                  for (int k = 0; k < levelNumber; k++) {
                      Object levelCellObject = cellStore.getCellObjectForFC(
                              53 + k, id);
                      if (levelCellObject == null) {
                          levelCellObject = cellStore
                                  .getCellObjectForFC(53, id);
                      }
                      if (levelCellObject == null) {
                          continue;
                      }
                      ListLevel levelObj = (ListLevel) levelCellObject;


                      Element levelEle = listEle.addElement(new QName("\u7ea7\u522b_4112", textNamespace));
                      levelEle.addAttribute("\u7ea7\u522b\u503c_4121", Integer.toString(k + 1));
                      // 对齐方式
                      byte alignType = levelObj.getAlignType();
                      // Out-of-range alignment and suffix codes fall back to index 0 so the
                      // name-array lookups stay in bounds.
                      if (alignType < 0 || alignType >= ExportConstants.numberAlignNames.length) {
                          alignType = 0;
                      }
                      levelEle.addElement(new QName("\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f_4113", textNamespace))
                              .addText(ExportConstants.numberAlignNames[alignType]);
                      // 尾随字符
                      byte endType = levelObj.getSuffixType();
                      if (endType < 0 || endType >= ExportConstants.suffixNames.length) {
                          endType = 0;
                      }
                      levelEle.addElement(new QName("\u5c3e\u968f\u5b57\u7b26_4114", textNamespace))
                              .addText(ExportConstants.suffixNames[endType]);
                      // Format code 23 marks a bullet level. Picture bullets write no label text
                      // here, and their picture reference is added further down.
                      boolean isBullets = levelObj.getFormatCode() == 23;
                      // 设置项目符号
                      if (isBullets && !levelObj.isPicture()) {
                          levelEle.addElement(new QName("\u9879\u76ee\u7b26\u53f7_4115", textNamespace))
                                  .addText(String.valueOf(levelObj.getLabelChars()));
                      }
                      int size = levelObj.getFontSize();
                      short[] fonts = levelObj.getFontStyle();
                      // 符号字体
                      if (fonts != null && fonts.length > 0) {
                          writeFont(levelEle.addElement(new QName("\u7b26\u53f7\u5b57\u4f53_4116", textNamespace)), fonts, null, size);
                      }else if (docType == 2 && size > 0) {
                          levelEle.addElement(new QName("\u7b26\u53f7\u5b57\u4f53_4116", textNamespace))
                                  .addElement(new QName("\u5b57\u4f53_4128", textNamespace))
                                  .addAttribute("\u76f8\u5bf9\u5b57\u53f7_412E", Integer.toString(size));
                      }
                      int styleId = levelObj.getStyleRef();
                      // Only docType 1 writes a style reference. One element is added for each
                      // matching entry in defaultLineSpacing, so a repeated value there produces
                      // repeated elements.
                      if (docType == 1 && styleId != -1) {
                          int length = defaultLineSpacing != null ? defaultLineSpacing.length : 0;
                          for (int i1 = 0; i1 < length; i1++) {
                              if (styleId == defaultLineSpacing[i1]) {
                                  levelEle.addElement(new QName("\u94fe\u63a5\u5f0f\u6837\u5f15\u7528_4118", textNamespace))
                                          .addText(ValueParser.indexedName("id", styleId));
                              }
                          }
                      }
                      if (isBullets) {
                          if (levelObj.isPicture()) {
                              String file = levelObj.getPicturePath();
                              if (file != null && file.length() > 0) {
                                  // A relative picture path is prefixed with the default storage
                                  // path. If the file is still not found, the path is resolved
                                  // again from the level object.
                                  if (!levelObj.isAbsolute()) {
                                      file = StoragePaths.getDefaultPath().concat(file);
                                  }
                                  if (!PictureStreamUtil.fileExists(file)) {
                                      file = PictureStreamUtil.resolvePicturePath(levelObj, 2);
                                  }
                                  String url = fieldHandler.resolveMediaPath(file);
                                  // 图片项目符号
                                  Element tuCS = levelEle.addElement(new QName("\u56fe\u7247\u7b26\u53f7_411B", textNamespace));
                                  tuCS.addAttribute("\u5f15\u7528_411C", url);
                              }
                          }
                      } else {
                          int formatCode = levelObj.getFormatCode();
                          // 设置级别编号格式
                          if (formatCode > -1 && formatCode != 127) {
                              String format = ValueParser.numberingFormat(formatCode);
                              if (format.length() == 0)
                                  format = ExportConstants.defaultNumberFormat[0];
                              levelEle.addElement(new QName("\u7f16\u53f7\u683c\u5f0f_4119", textNamespace))
                                      .addText(format);
                          }
                          char[] number = levelObj.getLabelChars();
                          if (number != null && number.length > 0) {
                              StringBuffer hex = new StringBuffer();
                              for (int index = 0, C = number.length; index < C;
                                   index++) {
                                  // Label chars 0..8 stand for level placeholders and are written
                                  // as %1..%9. Every other char is copied as it is. For example,
                                  // {0, '.', 1} becomes "%1.%2".
                                  if (number[index] >= 0 && number[index] <= 8) {
                                      hex.append("%"
                                              + (number[index] + 1));
                                  } else {
                                      hex.append(number[index]);
                                  }
                              }
                              levelEle.addElement(new QName("\u7f16\u53f7\u683c\u5f0f\u8868\u793a_411A", textNamespace))
                                      .addText(hex.toString());
                          }
                      }
                      Element intentCS = levelEle.addElement(new QName("\u7f29\u8fdb_411D", textNamespace));
                      float indent = levelObj.getIndent();
                      Element at = intentCS.addElement(new QName("\u5de6_410E", textNamespace));
                      at.addElement(new QName("\u7edd\u5bf9_4107", textNamespace))
                              .addAttribute("\u503c_410F", Float.toString(indent));
                      // The first-line value is the indent minus the hanging indent. For example,
                      // an indent of 21 and a hanging indent of 21 give 0.0.
                      at = intentCS.addElement(new QName("\u9996\u884c_4111", textNamespace));
                      at.addElement(new QName("\u7edd\u5bf9_4107", textNamespace))
                              .addAttribute("\u503c_410F", Float.toString(indent -
                                      levelObj.getHangingIndent()));
                      if (!levelObj.hasTabStop()) {
                          levelEle.addElement(new QName("\u5236\u8868\u7b26\u4f4d\u7f6e_411E", textNamespace))
                                  .addText(Float.toString(levelObj.getTabPosition()));
                      }
                      int start = levelObj.getStartNumber();
                      // A negative start number is written as 1.
                      if (start < 0) {
                          start = 1;
                      }
                      levelEle.addElement(new QName("\u8d77\u59cb\u7f16\u53f7_411F", textNamespace))
                              .addText(Integer.toString(start));

                      // 是否使用正规格式
                      if (levelObj.isNormalFormat()) {
                          levelEle.addElement(new QName("\u662f\u5426\u4f7f\u7528\u6b63\u89c4\u683c\u5f0f_4120", textNamespace))
                                  .addText("true");
                      }

                  }
              }
          } catch (Exception e) {
              FcShapeLayout.logException(e);
          }
      }


}
