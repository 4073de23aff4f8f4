package emo.fc.export2;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.table.model.Table;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPStyleManager;
import text.chars.CharCodes;
import text.chars.TextConstants;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractCellStyleReader {
    public double scaleFactor = 1;
    public int lastIndex2 = -1;
    protected Hashtable<String, String> attrValues = new Hashtable<String, String>();
    private int count;
    private CommentField currentField;
    private Vector<CommentField> fieldStack = new Vector<CommentField>();
    protected boolean autoFit2 = true;
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(
            CharCodes.EMPTY_ATTRS);
    private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>();
    protected IntObjectMap borderMap = new IntObjectMap(12);
    private Hashtable<String, Long> bookmarkBegins = new Hashtable<String, Long>();
    public int nestingDepth;
    private IntList autoNumbering;
    protected Hashtable<String, Integer> nameIndex;
    protected IntList attrSink;
    protected Hashtable<String, Integer> columnIndexMap;
    private Worksheet styleSheet;
    private DoorsSheet cellAttrTable;

    private SpreadsheetBook extAttrTable;
    protected CellAttrSource attrPool;
    public DoorsSheet sheet;
    private DCellAttr cellAttr;
    private HashMap<String, Long> bookmarkPositions;


    private IntList borderAttr;
    protected WPStyleManager styleManager;
    private HashMap<String, Long> bookmarkEnds;
    private HashMap<String, Integer> commentIndexes;
    private IntList attrSink2;
    protected SharedAttrLib docAttrs;
    protected int currentColumn;
    private Vector<String> commentKeys;
    private float scale;
    private int bodyLevel;

    protected boolean inReferenceBlock;


    private IntList blockMarks;
    private IntList colIndexStack;
    protected long position;
    public ShapeFactory shape;
    private String currentLinkName;

    /**
     * Makes the field at position count - 1 of fieldStack current, or null when count is zero. It
     * reads count rather than the vector size, so the two must be kept in step.
     */
    private void restoreCurrent() {
        CommentField last = null;
        if (count > 0) {
            int pos = count - 1;
            last = fieldStack.elementAt(pos);

        }
        currentField = last;
    }

    /**
     * Dispatches a reference by the type stored in attrValues under its id. Type 0 records a
     * position, 1 opens a hidden comment anchor, 2 closes the current hyperlink, and 3 records a
     * bookmark. Nothing happens when the id or its type is empty or matches none of these.
     * Exceptions are printed and dropped, so one bad reference does not stop reading.
     */
    private void applyRefAttribute(Element element) {
        try {
            String id = element.attributeValue("标识符引用_4168");
            String type = attrValues.get(id);

            if (HtmlUtils.isNotEmpty(id) && HtmlUtils.isNotEmpty(type)) {
                if (ExportConstants.REFERENCE_TYPES[0].equalsIgnoreCase(type)) {
                    recordPosition(id);
                } else if (ExportConstants.REFERENCE_TYPES[1].equalsIgnoreCase(type)) {
                    // The three comment maps are created together, so checking bookmarkEnds alone
                    // is enough for all of them.
                    if (this.bookmarkEnds == null) {
                        this.bookmarkEnds = new HashMap<String, Long>();
                        this.commentIndexes = new HashMap<String, Integer>();
                        this.commentKeys = new Vector<String>();
                    }

                    // The end is one past the current position, so position 40 gives 41, while the
                    // start below keeps 40.
                    this.bookmarkEnds.put(id, Long.valueOf(this.position + 1L));
                    this.commentIndexes.put(id, Integer.valueOf(this.currentColumn));
                    this.commentKeys.addElement(id);
                    if(bookmarkPositions == null) {
                    	bookmarkPositions =	new HashMap<String, Long>();
                    }
                    // The first start recorded for an id is kept. A repeated id overwrites its end
                    // and column, and its key is added to commentKeys again.
                    if(bookmarkPositions.get(id) == null) {
                    	bookmarkPositions.put(id, Long.valueOf(this.position));
                    }
                    this.inReferenceBlock = true;
                    // The marker is written with comment-hidden attributes on the live set, then
                    // the saved copy is put back, so the hiding does not carry over to text read
                    // afterwards.
                    ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
                    this.styleManager.setCommentHidden(this.currentAttrs, true);
                    this.appendText(TextConstants.bellString);
                    this.currentAttrs = savedAttrs;
                } else if (ExportConstants.REFERENCE_TYPES[2].equalsIgnoreCase(type)) {
                    this.applyHyperlinkState(id, false);
                    // Closing a link clears lastIndex2 and currentLinkName, so the next link
                    // starts without state from this one.
                    lastIndex2 = -1;
                    currentLinkName = null;
                } else if (ExportConstants.REFERENCE_TYPES[3].equalsIgnoreCase(type)) {
                    this.recordBookmark(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制项目符号对象及其各级设置，返回新对象的索引；没有源对象时返回 -1
     */
    private int duplicateColumnCells(int index, int level, int startValue) {
        // Slot 52 holds the list objects and slots 53 to 61 their nine levels, all looked up by
        // the same index.
        BulletCellObject source = (BulletCellObject) this.sheet.getCellObjectForFC(52, index);
        if (source != null) {
            // The copy takes the next free index in slot 52, so it is appended after every
            // existing list.
            int newIndex = this.sheet.getColumnCount(52);
            BulletCellObject copy = (BulletCellObject) source.clone();
            // A copy of a copy inherits the existing base index, so every duplicate points back to
            // the same first list rather than to its immediate source.
            if (source.getBaseIndex() > -1) {
                copy.setBaseIndex(source.getBaseIndex());
            } else {
                copy.setBaseIndex(index);
            }
            copy.setId(this.newUniqueId());
            copy.setCopied(true);

            this.sheet.setCellObjectForFC(52, newIndex, copy);
            // Single-level lists copy only slot 53; the others copy all nine level slots, skipping
            // any that are empty.
            int levelCount = copy.isSingleLevel() ? 1 : 9;

            for (int i = 0; i < levelCount; ++i) {
                ListLevel levelObject = (ListLevel) this.sheet.getCellObjectForFC(53 + i, index);
                if (levelObject != null) {
                    levelObject = (ListLevel) levelObject.clone();
                    this.sheet.setCellObjectForFC(53 + i, newIndex, levelObject);
                    // The start value goes only on the clone for the requested level, and only
                    // when it is above -1. It is set after storing, which still reaches the stored
                    // object because the same reference is stored.
                    if (level == i && startValue > -1) {
                        levelObject.setStartValue(startValue);
                    }
                }
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    /**
     * 生成一个与已用编号不重复的随机编号
     */
    private int newUniqueId() {
        Random random = new Random();
        int id = random.nextInt();
        int size = this.autoNumbering.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                if (id == this.autoNumbering.get(i)) {
                    id = random.nextInt();
                    i = 0;
                }
            }
        }
        // Each issued id is recorded, so later calls avoid it; autoNumbering must already exist.
        this.autoNumbering.add(id);
        return id;
    }

    /**
     * Reads row height and the two row flags into the row attributes of styleSheet. A child with
     * an empty or out-of-range height is skipped entirely.
     */
    private void readRowAttributes(Element element, int row) {
        List children = element.elements();
        if (children == null) {
            return;
        }

        int size = children.size();
        for (int i = 0; i < size; ++i) {
            Element child = (Element) children.get(i);
            float height;
            if (child != null) {

                String name = child.getName();
                if ("高度_41B8".equals(name)) {
                    String fixedValue = child.attributeValue("固定值_41B9");
                    if (HtmlUtils.isNotEmpty(fixedValue)) {
                        height = (float) (ValueParser.parseFloat(fixedValue, 0.0F) * this.scaleFactor);
                        if (height >= 0.0F && height <= 1584.0F) {
                            // Only a fixed height sets this flag; a minimum height stores the
                            // height alone.
                            this.styleSheet.setRowExtAttrIndex(row, '\u3f8d', 1);
                        } else {
                            continue;
                        }
                    } else {
                        String minValue = child.attributeValue("最小值_41BA");
                        if (!HtmlUtils.isNotEmpty(minValue)) {
                            continue;
                        }
                        height = (float) (ValueParser.parseFloat(minValue, 0.0F) * this.scaleFactor);
                        if (!(height >= 0.0F && height <= 1584.0F)) {
                            continue;
                        }
                    }

                    // Heights are stored in thousandths; 20.25 after scaling becomes 20250.
                    int value = Math.round(height * 1000.0F);
                    this.styleSheet.setRowExtAttrIndex(row, '\u3f84', value);
                } else if ("是否跨页_41BB".equals(name)) {
                    String text = child.getText();
                    // Flags are written only when true, so a false value never clears one set
                    // earlier.
                    if (HtmlUtils.isNotEmpty(text) && ValueParser.parseBoolean(text)) {
                        this.styleSheet.setRowExtAttrIndex(row, '\u3f85', 1);
                    }
                } else if ("是否表头行_41BC".equals(name)) {
                    String text = child.getText();
                    if (HtmlUtils.isNotEmpty(text) && ValueParser.parseBoolean(text)) {
                        this.styleSheet.setRowExtAttrIndex(row, '\u3f86', 1);
                    }
                }
            }

        }

    }

    private void applyBorderMarker(int type) {
        String marker = null;
        // Type 0 writes "{", 1 writes "|", and any other value writes "}".
        if (type == 0) {
            marker = "{";
        } else {
            marker = type == 1 ? "|" : "}";
        }

        // Field attributes are marked before appending, so the marker carries them.
        this.markFieldAttrs(this.currentAttrs, 0);
        this.appendStyledText(this.currentAttrs, marker);
    }

    /**
     * Reads table-level properties from the children of element into row 203 of cellAttrTable,
     * into table and into attributeSet. Lengths are scaled by scaleFactor, accepted only within 0
     * to 1584 and stored in thousandths, so 12.5 becomes 12500. Out-of-range or empty values leave
     * the earlier setting untouched.
     */
    private void readColumnAttributes(Element element, Table table, ESimpleAttributeSet attributeSet) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int size = children.size();
            for (int i = 0; i < size; ++i) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    float value;
                    int index;
                    if ("宽度_41A1".equals(name)) {
                        String width = child.attributeValue("绝对宽度_41BF");
                        if (HtmlUtils.isNotEmpty(width)) {
                            value = (float) (ValueParser.parseFloat(width, 0.0F) * this.scaleFactor);
                            if (value >= 0.0F && value <= 1584.0F) {
                                // Slot 8 records the width kind, 0 for absolute and 1 for
                                // relative, and slot 5 the value in thousandths.
                                this.cellAttrTable.setCellObjectForFC(203, 8, Integer.valueOf(0));
                                this.cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int) (value * 1000.0F)));
                            } else {
                                continue;
                            }
                        } else {
                            width = child.attributeValue("相对宽度_41C0");
                            if (HtmlUtils.isNotEmpty(width)) {
                                // A relative width is not scaled and may go up to 600; 50 is
                                // stored as 50000.
                                value = ValueParser.parseFloat(width, 0.0F);
                                if (value >= 0.0F && value <= 600.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 8, Integer.valueOf(1));
                                    this.cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int) (value * 1000.0F)));
                                }
                            }
                        }
                    } else {
                        if ("列宽集_41C1".equals(name)) {
                            List widths = child.elements();
                            if (widths != null) {
                                int widthCount = widths.size();
                                colIndexStack.ensureCapacity(widthCount);

                                // The column index counts every child, so a child that is not a
                                // width still takes a column number.
                                for (int col = 0; col < widthCount; ++col) {
                                    Element widthElement = (Element) widths.get(col);
                                    if (widthElement != null && "列宽_41C2".equals(widthElement.getName())) {
                                        String text = widthElement.getText();
                                        if (HtmlUtils.isNotEmpty(text)) {
                                            float colWidth = (float) (ValueParser.parseFloat(text, 100.0F) * this.scaleFactor);
                                            int colWidthValue = (int) (colWidth * 1000.0F);
                                            this.styleSheet.setColExtAttrIndex(col, '\u3f87', colWidthValue);
                                            // Each width goes both to the sheet column and to
                                            // blockMarks.
                                            this.blockMarks.add(colWidthValue);
                                        }
                                    }
                                }
                            }
                        } else if ("对齐_41C3".equals(name)) {
                            name = child.getText();
                            if (HtmlUtils.isNotEmpty(name)) {
                                index = ValueParser.indexOf(ExportConstants.ALIGN_NAMES, name);
                                // Only the first three alignment names are accepted. They set slot
                                // 9 and the paragraph alignment together.
                                if (index >= 0 && index < 3) {
                                    this.cellAttrTable.setCellObjectForFC(203, 9, Integer.valueOf(index));
                                    this.styleManager.setParaAlignType(attributeSet, index);
                                }
                            }
                        } else {
                            if ("左缩进_41C4".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                // The left indent alone may be negative, within -1080 to 1080.
                                if (!(value >= -1080.0F && value <= 1080.0F)) {
                                    continue;
                                }
                                this.cellAttrTable.setCellObjectForFC(203, 10, (int) (value * 1000.0F));
                                continue;
                            }
                            if ("文字表边框_4227".equals(name)) {
                                parseBorders(child);
                            } else if ("填充_4134".equals(name)) {
                                parseFillElement(child);
                            } else if ("是否自动调整大小_41C8".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                index = ValueParser.parseBoolean(name) ? 1 : 0;
                                this.cellAttrTable.setCellObjectForFC(203, 6, index);
                            } else if ("默认单元格边距_41CA".equals(name)) {
                                name = child.attributeValue("左_C608");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    // Each margin side is read on its own, so a missing side keeps
                                    // its previous value. Left, top, right and bottom go to slots
                                    // 3, 1, 4 and 2.
                                    value = (float) (ValueParser.parseFloat(name, 5.4F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 3, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("上_C609");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 1, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("右_C60A");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 5.4F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 4, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("下_C60B");
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }
                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                if (!(value >= 0.0F && value <= 1584.0F)) {
                                    continue;
                                }
                                this.cellAttrTable.setCellObjectForFC(203, 2, Integer.valueOf((int) (value * 1000.0F)));
                                continue;
                            }
                            if ("默认单元格间距_41CB".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                // A positive spacing is stored in thousandths and zero as -1.
                                // Negative or oversized values are ignored.
                                if (value > 0.0F && value <= 1584.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 0, (int) (value * 1000.0F));
                                } else if (value == 0.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 0, -1);
                                }
                            } else if ("绕排_41C5".equals(name)) {
                                name = child.getText();
                                // Only the text "around" has an effect: it sets slot 11 to 1,
                                // turns wrapping on and sets layout type 0.
                                if (HtmlUtils.isNotEmpty(name) && "around".equals(name)) {
                                    if ("around".equals(name)) {
                                        this.cellAttrTable.setCellObjectForFC(203, 11, Integer.valueOf(1));
                                        this.styleManager.setNeedRaoPai(attributeSet, true);
                                        table.setLayoutType((byte) 0);
                                    } else {
                                        this.cellAttrTable.setCellObjectForFC(203, 11, Integer.valueOf(0));
                                        this.styleManager.setNeedRaoPai(attributeSet, false);
                                    }
                                }
                            } else if ("绕排边距_41C6".equals(name)) {
                                name = child.attributeValue("左_C608");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        // Wrap distances go to the table in points times
                                        // Units.POINT_SCALE, not in thousandths.
                                        table.setLevelLeft(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("上_C609");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelUp(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("右_C60A");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelRight(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("下_C60B");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelDown(value * Units.POINT_SCALE);
                                    }
                                }
                            } else if ("位置_41C7".equals(name)) {
                                Element horizontal = child.element("水平_4106");
                                String relativeTo;
                                if (horizontal != null) {
                                    relativeTo = horizontal.attributeValue("相对于_410C");
                                    if (HtmlUtils.isNotEmpty(relativeTo)) {
                                        index = ValueParser.indexOf(ExportConstants.HOR_RELATIVE_NAMES, relativeTo);
                                        if (index >= 0 && index < 3) {
                                            table.setHorAlignTo((byte) index);
                                        }
                                    }

                                    List positions = horizontal.elements();
                                    // A position is read only when the direction holds exactly one
                                    // child, either absolute or relative.
                                    if (positions != null && positions.size() == 1) {
                                        Element posElement = (Element) positions.get(0);
                                        if (posElement != null) {
                                            String posName = posElement.getName();
                                            if ("绝对_4107".equals(posName)) {
                                                name = posElement.attributeValue("值_4108");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    table.setX(ValueParser.limit((float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor), 1584.0F) * Units.POINT_SCALE);
                                                    // Align type -1 marks the position as absolute, set
                                                    // after X so both describe the same placement.
                                                    table.setHorAlignType((byte) -1);
                                                }
                                            } else if ("相对_4109".equals(posName)) {
                                                name = posElement.attributeValue("参考点_410A");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    index = ValueParser.indexOf(ExportConstants.HOR_REFERENCE_NAMES, name);
                                                    // Relative reference points 0 to 2 also set slot 9
                                                    // and paragraph alignment, as the alignment element
                                                    // does. Points 3 and 4 set only the table align
                                                    // type.
                                                    if (index >= 0 && index < 3) {
                                                        table.setHorAlignType((byte) index);
                                                        this.cellAttrTable.setCellObjectForFC(203, 9, Integer.valueOf(index));
                                                        this.styleManager.setParaAlignType(attributeSet, index);
                                                    } else if (index >= 3 && index < 5) {
                                                        table.setHorAlignType((byte) index);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                Element vertical = child.element("垂直_410D");
                                if (vertical != null) {
                                    relativeTo = vertical.attributeValue("相对于_C647");
                                    if (HtmlUtils.isNotEmpty(relativeTo)) {
                                        index = ValueParser.indexOf(ExportConstants.VER_RELATIVE_NAMES, relativeTo);
                                        if (index >= 0 && index < 3) {
                                            table.setVerAlignTo((byte) index);
                                            // Any vertical anchor other than index 2 stops the
                                            // table from moving with the text.
                                            if (index != 2) {
                                                table.setMovedByText(false);
                                            }
                                        }
                                    }

                                    List positions = vertical.elements();
                                    if (positions != null && positions.size() == 1) {
                                        Element posElement = (Element) positions.get(0);
                                        if (posElement != null) {
                                            String posName = posElement.getName();
                                            if ("绝对_4107".equals(posName)) {
                                                name = posElement.attributeValue("值_4108");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    table.setY(ValueParser.limit((float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor), 1584.0F) * Units.POINT_SCALE);
                                                    table.setVerAlignType((byte) -1);
                                                }
                                            } else if ("相对_4109".equals(posName)) {
                                                name = posElement.attributeValue("参考点_410B");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    index = ValueParser.indexOf(ExportConstants.VER_REFERENCE_NAMES, name);
                                                    // Vertical reference points accept five values, 0 to
                                                    // 4, unlike the three relative anchors.
                                                    if (index >= 0 && index < 5) {
                                                        table.setVerAlignType((byte) index);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("是否允许重叠_4231".equals(name)) {
                                name = child.getText();
                                if (HtmlUtils.isNotEmpty(name)) {
                                    table.setAllowOverlap(ValueParser.parseBoolean(name));
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            // Runs even after an exception above, so whatever was collected in cellAttr is always
            // registered with attrPool and its index set on styleSheet.
            int attrIndex = this.attrPool.getAttrIndex2(this.cellAttr);
            this.styleSheet.setAttrIndex(attrIndex);
        }

    }

}
