package emo.fc.html;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.biff.CellRecordReader;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.AttrIndexer;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.wp.control.TextObject;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Imports spreadsheet-style HTML markup into the FC sheet model.
 */
public class HtmlImporter implements IProcessor, HtmlImportHandler {

    private SpreadsheetBook book;
    private Worksheet sheet;
    private int sheetCount;
    private int currentRow;
    private int colIndex2;
    /**
     *   document model.
     */
    private Document2 context2;
    private SharedAttrLib bookAttrRange;
    private CellRecordReader cellMerger;
    private Hashtable<AttributeSet2, Integer> sheetIndexMap;
    private int rowStep;

    private DoorsSheet sheet2;
    private DoorsSheet auxSheet;

    /** text runs and their attributes */
    private Vector<String> texts;
    private Vector<AttributeSet2> cellStyles;

    /** the buffer used to build the paths of linked resources. */
    private StringBuffer textBuffer;

    private WStyleSheet styleSheet2;
    /** the hashtable of CSS class name and cell attr.*/
    private Hashtable<String, DCellAttr> styleByName = new Hashtable<String, DCellAttr>();
    /** the hashtable of CSS class name and style index*/
    private Hashtable<String, Integer> classIndexes = new Hashtable<String, Integer>();

    private boolean hasFormulas;
    /** the import context, used to resolve resources.*/
    private ImportContext context;
    private boolean cancelled;
    /** the base directory, used to get the full path of resources.*/
    private String baseDir;
    /** the array of class names, written to the book's row array.*/
    private String[] classNames;
    private boolean hasShapes;

    private int[]colIndexes;
    private IntList hiddenRows,hiddenCols;
    private Vector<String> arrayRanges;
    private AttrIndexer attrIndexer;

    /**
     * Order among siblings matters: a DIV or VML block is applied only to a shape parsed earlier
     * in the same list. When several xml children appear, the last one parsed is returned. The
     * result of a nested SPAN is dropped.
     */
    private ShapeObject parseCellContent(Element element) throws Exception {
        List list = element.content(false);
        if (list == null) {
            return null;
        }
        int size = list.size();
        ShapeObject data2 = null;
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            String name = node.getName();

            if ("a".equalsIgnoreCase(name)) {
                // anchors are skipped
            } else if ("SPAN".equalsIgnoreCase(name)) {
                parseCellContent((Element) node);
            } else if ("xml".equalsIgnoreCase(name)) {
                data2 = parseShapeObject((Element) node);
                if (data2 != null && data2.getObjectType() == 10) {
                    cellMerger.setExtendedAttr(data2.getCommentRow(),
                            data2.getCommentColumn(), 32716, data2.getColumnNumber());
                }
            } else if ("![IF !VML]".equalsIgnoreCase(name) || "DIV".equalsIgnoreCase(name)) {
                if (data2 != null) {
                    applyCellTextBlock((Element) node, data2);
                }
            } else if ("table".equalsIgnoreCase(name)) {
                parseRows((Element) node);
            }
        }
        return data2;
    }

    /**
     * Nested tables move the row and column cursors while they import, so both are saved and
     * restored to keep the outer table's position. Returns false once any TABLE child was
     * imported, and true for a null or empty list.
     */
    private boolean processTablesIn(List childNodes) throws Exception {
        boolean flag = true;
        if (childNodes != null) {
            int size = childNodes.size();
            if (size != 0) {
                int tempIndex = currentRow;
                int tempIndex2 = colIndex2;
                for (int i = 0; i < size; i++) {
                    Node node2 = (Node) childNodes.get(i);
                    if ("TABLE".equals(node2.getName())) {
                        importTable(node2);
                        flag = false;
                    }
                }
                currentRow = tempIndex;
                colIndex2 = tempIndex2;
            }
        }
        return flag;
    }

    /**
     * Works on a clone, so the caller's attr is unchanged. The result is always struck through. If
     * several SUP, SUB or text children appear, the last one supplies the text. Returns -2 when
     * there is no text.
     */
    private int addFormattedText(Element element, DCellAttr attr) {
        DCellAttr attr2 = (DCellAttr) attr.clone();
        String value = null;
        List childs = element.content(false);
        if (childs != null && childs.size() > 0) {
            int size2 = childs.size();
            for (int i = 0; i < size2; i++) {
                Node node = (Node) childs.get(i);
                String name = node.getName();
                if ("SUP".equals(name)) {
                    value = node.getText();
                    attr2.hasSupSub = true;
                    attr2.supSub = 1;
                } else if ("SUB".equals(name)) {
                    value = node.getText();
                    attr2.hasSupSub = true;
                    attr2.supSub = 2;
                } else if (node.getNodeType() == Node.TEXT_NODE) {
                    value = node.getText();
                }
            }
        } else {
            value = element.getText();
        }
        attr2.hasDelLine = true;
        attr2.delLineType = 1;
        if (value != null && value.length() > 0) {
            texts.addElement(value);
            cellStyles.addElement(createCharAttrSet(attr2, context2));
            return registerStyle(attr2);
        }
        return -2;
    }

    /**
     * When a SPAN child exists, only its DIV child is imported; a SPAN without a DIV imports
     * nothing. An existing TextObject on the shape is reused, otherwise a new one is attached.
     */
    private void applyCellTextBlock(Element element, ShapeObject data) {
        Node node = HtmlUtils.findChildNode(element, "SPAN");
        if (node != null) {
            Node node1 = HtmlUtils.findChildNode(node, "DIV");
            if (node1 != null) {
                element = (Element) node1;
            } else {
                element = null;
            }
        }
        if (element != null) {
            ShapeEditor obj2 = data.getDataByPointer();
            TextObject ctl;
            if (obj2 instanceof TextObject) {
                ctl = (TextObject) obj2;
            } else {
                ctl = new TextObject(sheet2, 12);
                data.setDataByPointer(ctl);
            }
            importRichText(element, ctl, sheet2);
        }
    }

    /**
     * texts and cellStyles are parallel vectors: every text added here is paired with one style at
     * the end of the loop. Branches that continue must not add text, or the two vectors drift
     * apart.
     */
    private void addRunsFromNodes(List childNodes,
                                  DCellAttr attr) throws Exception {
        if (childNodes == null) {
            return;
        }
        int size = childNodes.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Node node2 = (Node) childNodes.get(i);
                String name = node2.getName();
                String text = null;
                if (node2.getNodeType() == Node.TEXT_NODE) {
                    text = node2.getStringValue();
                    // A text node made only of non-breaking spaces is skipped.
                    if (text == null || text.replaceAll("\\u00A0", "").length() <= 0) {
                        continue;
                    }
                    texts.addElement(replaceNbsp(text));

                } else if ("FONT".equals(name)) {
                    addStyledRun((Element) node2, attr);
                    continue;
                } else if ("TABLE".equals(name)) {
                    importTable(node2);
                    continue;
                } else if ("SPAN".equals(name)) {
                    text = node2.getText();
                    if (text == null || text.length() <= 0) {
                        continue;
                    }
                    texts.addElement(replaceNbsp(text));

                } else if ("B".equals(name)) {
                    text = node2.getText();
                    if (text == null || text.length() <= 0) {
                        continue;
                    }
                    texts.addElement(replaceNbsp(text));
                    // This marks the caller's attr bold, not a copy, so later runs from the same
                    // list stay bold.
                    attr.setBold(true);
                    attr.isBold = true;
                } else {
                    continue;
                }
                cellStyles.addElement(createCharAttrSet(attr, context2));
            }
        }
    }

    /**
     * The class is looked up on the element, then on its parent. A cached class style is cloned so
     * this run's changes never reach styleByName. Returns -2 when no text was found.
     */
    private int addStyledRun(Element element, DCellAttr attr) {
        String attrValue = element.attributeValue("class", true);
        if (attrValue == null) {
            attrValue = element.getParent().attributeValue("class", true);
        }
        String value = null;
        DCellAttr attr2 = null;
        if (attrValue != null) {
            attr2 = (DCellAttr) styleByName.get(attrValue);
        }
        if (attr2 == null) {
            if (attr == null) {
                attr2 = new DCellAttr();
            } else {
                attr2 = (DCellAttr) attr.clone();
            }
        } else {
            attr2 = (DCellAttr) attr2.clone();
        }
        attrValue = element.attributeValue("color", true);
        if (attrValue != null) {
            Color color = HtmlUtils.parseColor(attrValue);
            if (color != null) {
                attr2.hasFGround = true;
                attr2.fontColor = color;
            }
        }
        attrValue = element.attributeValue("size", true);
        if (attrValue != null) {
            attr2.hasFont = true;
            attr2.hasStyle = true;
            attr2.hasSize = true;
            // A non-numeric size throws NumberFormatException.
            attr2.size = getFontSizeByCode(Integer.parseInt(attrValue));
        }
        List childs = element.content(false);
        if (childs != null) {
            int size2 = childs.size();
            if (size2 > 0) {
                // attr2 is shared by all children, so formatting set by one child carries over to
                // the runs that follow. Each child that yields text adds its own run.
                for (int i = 0; i < size2; i++) {
                    Node node = (Node) childs.get(i);
                    String name = node.getName();
                    if ("S".equals(name)) {
                        List childs2 = ((Element) node).content(false);
                        if (childs2 != null && childs2.size() > 0) {
                            int size3 = childs2.size();
                            for (int j = 0; j < size3; j++) {
                                Node node2 = (Node) childs2.get(j);
                                String name2 = node2.getName();
                                if ("SUP".equals(name2)) {
                                    value = node2.getText();
                                    attr2.hasSupSub = true;
                                    attr2.supSub = 1;
                                } else if ("SUB".equals(name2)) {
                                    value = node2.getText();
                                    attr2.hasSupSub = true;
                                    attr2.supSub = 2;
                                } else if (node2.getNodeType() == Node.TEXT_NODE) {
                                    value = node.getText();
                                }
                            }
                        } else {
                            value = node.getText();
                        }
                        attr2.hasDelLine = true;
                        attr2.delLineType = 1;
                    } else if ("SUP".equals(name)) {
                        value = node.getText();
                        attr2.hasSupSub = true;
                        attr2.supSub = 1;
                    } else if ("SUB".equals(name)) {
                        value = node.getText();
                        attr2.hasSupSub = true;
                        attr2.supSub = 2;
                    } else if ("SPAN".equals(name)) {
                        value = node.getText();
                    } else if ("BR".equals(name)) {
                        value = String.valueOf('\n');
                    } else if ("U".equals(name)) {
                        value = node.getText();
                    } else if ("B".equals(name)) {
                        attr2.setBold(true);
                        attr2.isBold = true;
                        value = node.getText();
                    } else if (node.getNodeType() == Node.TEXT_NODE) {
                        value = node.getText();
                    } else if ("strong".equalsIgnoreCase(name)) {
                        attr2.isBold = true;
                        attr2.setBold(true);
                        value = node.getText();
                        attr2.hasSize = true;
                        // A bold run still at size 12 takes the default font size unless the
                        // import is cancelled.
                        if (!cancelled && attr2.size == 12) {
                            attr2.size = defaultFontSize();
                        }
                    } else {
                        continue;
                    }
                    if (value != null && value.length() > 0) {
                        texts.addElement(replaceNbsp(value));
                        cellStyles.addElement(createCharAttrSet(attr2, context2));
                    }
                }
                // Once the element has children, the final attr2 is registered even if no child
                // produced text.
                return registerStyle(attr2);
            }
        }
        value = element.getText();
        if (value != null && value.length() > 0) {
            texts.addElement(value);
            cellStyles.addElement(createCharAttrSet(attr2, context2));
            return registerStyle(attr2);
        }
        return -2;
    }

    /**
     * Builds a rule row: slot 1 is 1 when no Qualifier was given and 0 otherwise, slots 3 and 4
     * hold Value1 and Value2, and slot 5 holds the Format style index.
     */
    private void collectValidationRules(Node node,
                                        Vector<Object[]> vector) throws Exception {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element element = (Element) node;
        List childs = element.content(false);
        if (childs == null) {
            return;
        }
        int size = childs.size();
        // cleared once a qualifier is given
        boolean flag = true;
        Object[] obj = {null, null,
                ColorUtil.DEFAULT_VALUE, null, null,
                ColorUtil.DEFAULT_INDEX};
        for (int i = 0; i < size; i++) {
            Node node2 = (Node) childs.get(i);
            String name = node2.getName();
            if ("Qualifier".equalsIgnoreCase(name)) {
                obj[2] = toConditionOperator(node2.getText());
                flag = false;
            } else if ("Value1".equalsIgnoreCase(name)) {
                obj[3] = node2.getText();
            } else if ("Value2".equalsIgnoreCase(name)) {
                obj[4] = node2.getText();
            } else if ("Format".equalsIgnoreCase(name)) {
                String[] styles = HtmlUtils.splitChar(((Element) node2).attributeValue("style", true), ';', ' ');
                // A Format without a style attribute drops the whole rule; nothing is added to the
                // vector.
                if (styles == null) {
                    return;
                }
                DCellAttr attr = new DCellAttr();
                String[] strs = styles;
                int length = styles.length;
                for (int j = 0; j < length; j++) {
                    applyStyleDeclaration(strs[j], attr);
                }
                obj[5] = registerStyle(attr);
            }
        }
        obj[1] = flag ? 1 : 0;
        vector.addElement(obj);
    }

    /**
     * -1 here stands for a missing attr, kept apart from the -2 that callers return for empty
     * text.
     */
    private int registerStyle(DCellAttr attr) {
        if (attr == null) {
            return -1;
        }
        return attrIndexer.getAttrIndex2(attr);
    }

    /**
     * Looks up the full name first, then the part after the first dot, e.g. "td.x" becomes "x".
     * The style is built from the ".x" selector and cached under the shortened name.
     */
    private int classStyleIndex(String className) {
        Integer integer = (Integer) classIndexes.get(className);
        if (integer != null) {
            return integer.intValue();
        }
        int pos = className.indexOf(".");
        if (pos >= 0) {
            className = className.substring(pos + 1);
        }
        DCellAttr attr = (DCellAttr) styleByName.get(className);
        if (attr == null) {
            attr = new DCellAttr();
            applyNamedStyle(attr, "." + className);
            styleByName.put(className, attr);
        }
        int index = registerStyle(attr);
        classIndexes.put(className, index);
        return index;
    }

    private void importStyleSheetLink(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        String value = ((Element) node).attributeValue("href", true);
        if (value == null) {
            return;
        }
        // Only the file name of the link is kept, e.g. "files/sheet.css" becomes "sheet.css". It
        // is then resolved through the resource store, or against baseDir.
        value = value.replace('/', '\\');
        int index = value.lastIndexOf('\\');
        String path;
        if (index >= 0) {
            value = value.substring(index + 1);
        }
        if (context.hasResourceStore()) {
            path = context.getResourceStore().getPath(value);
        } else {
            textBuffer.setLength(0);
            textBuffer.append(baseDir);
            textBuffer.append(File.separator);
            textBuffer.append(value);
            path = textBuffer.toString();
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                styleSheet2.importStyleSheet(file.toURL());
                loadStyleSheet(styleSheet2);
                // Class names collected before the sheet loaded are resolved again so they pick up
                // its rules.
                if (arrayRanges != null) {
                    for (int i = arrayRanges.size(); --i >= 0; ) {
                        classStyleIndex((String) arrayRanges.elementAt(i));
                    }
                }
            } catch (MalformedURLException exception) {
                FcShapeLayout.logException(exception);
            }
        }
        // The class-name row is written even when the linked file is missing, unless the import is
        // cancelled.
        if (!cancelled) {
            if (classNames != null) {
                book.setDoorsRowArray(0, 22, classNames);
            }
        }
        return;
    }

    /**
     * Clones the attr so the style at the given index stays as it is. Returns a new index for a
     * blue, underlined copy.
     */
    private int linkStyleIndex(int index) {
        DCellAttr attr = (DCellAttr) attrIndexer.getCellAttr(index).clone();
        attr.hasFGround = true;
        attr.fontColor = com.android.java.awt.Color.blue;
        attr.hasUType = true;
        attr.underLineType = 2;
        index = registerStyle(attr);
        return index;
    }

    /**
     * Children are read from last to first, so when a tag repeats, or Value and Min both set
     * obj[3], the one earliest in the markup wins. A flag tag that is present (UseBlank,
     * ComboHide, InputHide, ErrorHide) sets its slot to false, whatever its text. Nothing is
     * stored unless a Range child parses.
     */
    private void applyDataValidation(Node node, IntList objList) throws Exception {
        boolean b = false;
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element element = (Element) node;
        List childs = element.content(false);
        if (childs == null) {
            return;
        }
        int size = childs.size();
        Object[] obj = {ColorUtil.DEFAULT_VALUE, ColorUtil.DEFAULT_VALUE, ColorUtil.DEFAULT_VALUE, null, null, true, true,
                true, "", "", true, ColorUtil.DEFAULT_VALUE, "", ""};
        BasicRange[] rangeArr = null;
        while (--size >= 0) {
            Node node2 = (Node) childs.get(size);
            String name = node2.getName();
            if ("Range".equalsIgnoreCase(name)) {
                rangeArr = parseRanges(node2.getText());
            } else if ("Type".equalsIgnoreCase(name)) {
                obj[1] = parseValidationType(node2);
            } else if ("Qualifier".equalsIgnoreCase(name)) {
                obj[2] = toConditionOperator(node2.getText());
            } else if ("UseBlank".equalsIgnoreCase(name)) {
                obj[5] = b;
            } else if ("CellRangeList".equalsIgnoreCase(name)) {
                // not used
            } else if ("ComboHide".equalsIgnoreCase(name)) {
                obj[6] = b;
            } else if ("Value".equalsIgnoreCase(name)) {
                Object val = null;
                String value2 = node2.getText();
                // A leading or a trailing quote strips one character from each end, e.g. "\"abc\""
                // becomes "abc", and the rest is parsed as a constant. Unquoted text that still
                // parses to a String is parsed again with "=" in front, so it is read as a
                // formula.
                if (value2.startsWith("\"") || value2.endsWith("\"")) {
                    value2 = value2.substring(1, value2.length() - 1);
                    val = sheet.parse(value2, 0, 0);
                } else {
                    val = sheet.parse(value2, 0, 0);
                    if (val instanceof String) {
                        val = sheet.parse("=".concat(value2), 0, 0);
                    }
                }
                obj[3] = val;
            } else if ("Min".equalsIgnoreCase(name)) {
                Object val = null;
                String value2 = node2.getText();
                val = sheet.parse(value2, 0, 0);
                if (val instanceof String) {
                    val = sheet.parse("=".concat(value2), 0, 0);
                }
                obj[3] = val;
            } else if ("Max".equalsIgnoreCase(name)) {
                Object val = null;
                String value2 = node2.getText();
                val = sheet.parse(value2, 0, 0);
                if (val instanceof String) {
                    val = sheet.parse("=".concat(value2), 0, 0);
                }
                obj[4] = val;
            } else if ("InputHide".equalsIgnoreCase(name)) {
               obj[7] = b;
            } else if ("InputTitle".equalsIgnoreCase(name)) {
                String value2 = node2.getText();
                if (value2 != null) {
                   obj[8] = value2;
                }
            } else if ("InputMessage".equalsIgnoreCase(name)) {
                String value2 = node2.getText();
                if (value2 != null) {
                   obj[9] = value2;
                }
            } else if ("ErrorHide".equalsIgnoreCase(name)) {
                obj[10] = b;
            } else if ("ErrorStyle".equalsIgnoreCase(name)) {
                String value2 = node2.getText();
                if ("Warn".equalsIgnoreCase(value2)) {
                   obj[11] = 1;
                } else if ("Info".equalsIgnoreCase(value2)) {
                   obj[11] = 2;
                }
            } else if ("ErrorMessage".equalsIgnoreCase(name)) {
                String value2 = node2.getText();
                if (value2 != null) {
                   obj[13] = value2;
                }
            } else if ("ErrorTitle".equalsIgnoreCase(name)) {
                String value2 = node2.getText();
                if (value2 != null) {
                   obj[12] = value2;
                }
            }
        }
        if (rangeArr == null) {
            return;
        }
        // Range row layout: slots 1 to 4 hold start row, start column, end row and end column;
        // slot 5 holds the location of the rule row.
        Object[] arrayRanges = new Object[]{
                ColorUtil.DEFAULT_VALUE, null, null, null, null, null};
        BasicRange range;
        // Every range stores its own copy of the rule row plus a range row whose slot 5 points to
        // it. Each stored row also gets its own index in column 0. Only the range rows go into
        // objList.
        for (int i = 0, imax = rangeArr.length; i < imax; i++) {
            if (imax == 1) {
                int nLoc = sheet2.setSingleRowObject(obj);
                sheet2.setCellObjectForFC(nLoc, 0, Integer.valueOf(nLoc));
                arrayRanges[1] = rangeArr[i].getStartRow();
                arrayRanges[2] = rangeArr[i].getStartColumn();
                arrayRanges[3] = rangeArr[i].getEndRow();
                arrayRanges[4] = rangeArr[i].getEndColumn();
                arrayRanges[5] = nLoc;
                nLoc = sheet2.setSingleRowObject(arrayRanges);
                sheet2.setCellObjectForFC(nLoc, 0, Integer.valueOf(nLoc));
                objList.add(nLoc);
            } else {
                // The template is cloned because each range row needs its own array. With a single
                // range the template itself is stored.
                Object[] arrays = (Object[]) arrayRanges.clone();
                range = rangeArr[i];
                arrays[1] = range.getStartRow();
                arrays[2] = range.getStartColumn();
                arrays[3] = range.getEndRow();
                arrays[4] = range.getEndColumn();
                int nLoc = sheet2.setSingleRowObject(obj);
                sheet2.setCellObjectForFC(nLoc, 0, Integer.valueOf(nLoc));
                arrays[5] = nLoc;
                nLoc = sheet2.setSingleRowObject(arrays);
                sheet2.setCellObjectForFC(nLoc, 0, Integer.valueOf(nLoc));
                objList.add(nLoc);
            }
        }
    }

}
