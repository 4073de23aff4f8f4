package emo.fc.h.docx;

import com.android.java.awt.Color;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.fc.export.ValueParser;
import emo.fc.rtf.StyleState;
import emo.fc.ParagraphProperties;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Imports fields, hyperlinks and borders from DOCX elements into a WPDocument. Open field records
 * sit on elementList up to stackDepth, and the matching Field objects sit on fieldStack.
 */
public class FieldImporter implements BuildPolicy {
    private static final String HYPERLINK_STR = "HYPERLINK ";
    private boolean hasPendingField;
    private int fieldDepth;
    private HyperLink hyperLink;
    private int currentLinkIndex;
    private int anchorIndex;
    private DrawingConverter altContentState;
    protected WPDocument document;
    protected WPStyleManager attrBuilder;
    private DCellAttr cellAttr;
    private boolean fieldPending;
    protected long bookmarkOffset;
    private int counter;
    private boolean buildDone;
    private int stackDepth;
    private ElementRecord currentField;
    private Field currentField2;
    protected StyleState attrHolder = new StyleState();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private IntList auxBuffer = new IntList();
    /**
     * The top record is elementList[stackDepth - 1], not the last element.
     */
    private Vector<ElementRecord> elementList = new Vector<>();
    private Vector<Field> fieldStack = new Vector<>();
    /**
     * Maps each field to its record, so linkChildFields can check that the enclosing field is
     * still open.
     */
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
    private Vector<String> bookmarkIds = new Vector<>();
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private Vector<String> keyList = new Vector<>();
    private Vector<int[]> intArrayList = new Vector<>();
    private Vector<HyperLink> hyperLinks = new Vector<>();
    private IntList linkIndex = new IntList();
    private Vector<Long> linkPositions = new Vector<>();
    private Vector<String> oleLinks = new Vector<>();
    private Vector<String> pendingNames = new Vector<>();
    protected long fieldFlags = 0L;
    protected int defaultLevel = 111;
    protected long defaultFlagsHigh = 1152921504606846976L;
    protected int bodyIndex = 111;
    protected long defaultBits = 3458764513820540928L;
    private ParagraphProperties fieldState = new ParagraphProperties();
    public ImportContext context2;

    private void parseBorder(Element element, int position, DCellAttr attr) {
        String tag = element.attributeValue("val");
        int blockType;
        if (HtmlUtils.hasText(tag)) {
            if ("none".equalsIgnoreCase(tag) || "nil".equalsIgnoreCase(tag)) {
                blockType = -2;
            } else {
                blockType = ValueParser.indexOf(BorderTypes.names, tag);
            }
        } else {
            blockType = 0;
        }
        String text = element.attributeValue("sz");
        int value;
        // A missing or unparsable sz, or one outside 1 to 48, falls back to 2, giving a width of
        // 0.25. An sz of 12 gives 1.5.
        if (!HtmlUtils.hasText(text) || (value = NumberUtil2.parseInt(text, 0)) < 1 || value > 48) {
            value = 2;
        }
        String colorText = element.attributeValue("color");
        Color color;
        if (HtmlUtils.hasText(colorText)) {
            color = CellAttrUtil.parseColor(colorText);
        } else {
            color = null;
        }
        // A type of -1 leaves attr untouched. "none" and "nil" still set the side's flag, with
        // type -2.
        if (blockType != -1) {
            // border sizes are given in eighths of a point
            if (position == 0) {
                attr.hasTopB = true;
                attr.tbType = blockType;
                attr.tbWidth = value / 8.0F;
                attr.tbColor = color;
            } else if (position == 1) {
                attr.hasLeftB = true;
                attr.lbType = blockType;
                attr.lbWidth = value / 8.0F;
                attr.lbColor = color;
            } else if (position == 2) {
                attr.hasBottomB = true;
                attr.bbType = blockType;
                attr.bbWidth = value / 8.0F;
                attr.bbColor = color;
            } else if (position == 3) {
                attr.hasRightB = true;
                attr.rbType = blockType;
                attr.rbWidth = value / 8.0F;
                attr.rbColor = color;
            } else if (position == 4 || position == 6) {
                attr.hasLTopB = true;
                attr.ltbType = blockType;
                attr.ltbWidth = value / 8.0F;
                attr.ltbColor = color;
            } else if (position == 5 || position == 7) {
                attr.hasRTopB = true;
                attr.rtbType = blockType;
                attr.rtbWidth = value / 8.0F;
                attr.rtbColor = color;
            }
        }
    }

    // Value of a decimal digit or a lowercase hex digit.
    private int hexDigit(char c) {
        // 'W' is 'a' minus 10, so 'c' gives 12 and '7' gives 7.
        return c - (c < 'a' ? '0' : 'W');
    }

    private void linkChildFields() {
        try {
            if (fieldStack.size() > 1) {
                Vector<Field> vector = fieldStack;
                Field field = vector.elementAt(vector.size() - 2);
                ElementRecord record = fieldHandlers.get(field);
                // The enclosing field, second from the top of fieldStack, takes the new field only
                // if it started earlier and its record's duration is still -1. Otherwise
                // currentField2 stays unlinked.
                if (field != null && record != null && currentField.startTime > record.startTime && record.duration == -1L) {
                    if (field.getChild(document) != null) {
                        Field child = field.getChild(document);
                        // Appends at the end of the sibling chain so nested fields keep document
                        // order.
                        while (child.getNextField(document) != null) {
                            child = child.getNextField(document);
                        }
                        child.setNextField(currentField2);
                        currentField2.setPreField(child);
                        return;
                    }
                    field.setChild(currentField2);
                    currentField2.setParent(field);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void parseBorders(Element element, DCellAttr attr, boolean tableState) {
        List children = element.content();
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Node childNode = (Node) children.get(i);
                // Only element children are read; text and other nodes are skipped.
                if (childNode.getNodeType() == 1) {
                    String trim = childNode.getName();
                    Element childElement = (Element) childNode;
                    if ("top".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 0, attr);
                    } else if ("left".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 1, attr);
                    } else if ("bottom".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 2, attr);
                    } else if ("right".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 3, attr);
                    } else if (tableState && "insideH".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 4, attr);
                    } else if (tableState && "insideV".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 5, attr);
                    } else if (!tableState && "tl2br".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 6, attr);
                    } else if (!tableState && "tr2bl".equalsIgnoreCase(trim)) {
                        parseBorder(childElement, 7, attr);
                    }
                }
            }
        }
    }

    private void popFieldStack() {
        int size = fieldStack.size();
        // Popping an empty stack does nothing.
        if (size > 0) {
            fieldStack.removeElementAt(size - 1);
        }
    }

    private void finishInstruction() {
        if (stackDepth > 0) {
            ElementRecord record = elementList.elementAt(stackDepth - 1);
            currentField = record;
            int recordType = record.index;
            // Records of types 132 and 133 are not closed here.
            if (recordType != 132 && recordType != 133) {
                record.level = 20;
                record.endTime = bookmarkOffset;
                // Only a visible field in a writable document gets a boundary. A type-66 record
                // with no pending field is parsed as a hyperlink instead.
                if (record.visible && isWritable()) {
                    handleFieldBoundary(1);
                } else if (!hasPendingField && currentField.index == 66) {
                    parseHyperlink();
                }
            }
        }
    }

    private void processText(String str) {
        try {
            if (HtmlUtils.hasText(str)) {
                // Level 19 collects instruction text into currentField.text; level 20 marks the
                // result part.
                if (currentField != null && currentField.enabled && currentField.level == 19) {
                    currentField.text = currentField.text.concat(str);
                    // A hidden field re-runs applyToken on the whole accumulated instruction each
                    // time a piece arrives.
                    if (!currentField.visible) {
                        applyToken(currentField.text);
                    }
                    // Until the field is visible and writable, pieces are queued in names, with
                    // their attribute set at the same index in attributeSets. They are written in
                    // order before the next piece that is written, then both lists are cleared.
                    if (!currentField.visible || !isWritable()) {
                        currentField.names.add(str);
                        currentField.attributeSets.add(currentAttrs);
                        return;
                    }
                    int previousListSize = currentField.names.size();
                    if (previousListSize > 0) {
                        for (int i = 0; i < previousListSize; i++) {
                            ESimpleAttributeSet set = currentField.attributeSets.elementAt(i);
                            setFieldFlags(set, 0);
                            appendText(set, currentField.names.elementAt(i));
                        }
                        currentField.names.removeAllElements();
                        currentField.attributeSets.removeAllElements();
                    }
                    // Every piece of a type-86 instruction sets hasPendingField and adds one to
                    // fieldDepth.
                    if (currentField.index == 86) {
                        hasPendingField = true;
                        fieldDepth++;
                    }
                    setFieldFlags(currentAttrs, 0);
                    appendText(currentAttrs, str);
                } else if (currentField != null && currentField.level == 20) {
                    if (currentField.visible && isWritable()) {
                        setFieldFlags(currentAttrs, 1);
                        if (hasPendingField) {
                            int fieldType = currentField.index;
                            // While a field is pending, result text of types 66, 71 and 73 loses
                            // attribute -307 when its based style has ID 85.
                            if ((fieldType == 66 || fieldType == 71 || fieldType == 73) && AttributeUtil.hasAttribute(currentAttrs, -307, document)) {
                                short[] nameArray = attrBuilder.getStyle(attrBuilder.getBasedStyle(currentAttrs));
                                if (nameArray != null && attrBuilder.getStyleID(nameArray) == 85) {
                                    currentAttrs.removeAttribute(-307);
                                }
                            }
                        }
                    }
                    int targetIndex = currentField.index;
                    // Types 107, 62, 132 and 133 drop their result text.
                    if (!(targetIndex == 107 || targetIndex == 62 || targetIndex == 132 || targetIndex == 133)) {
                        appendText(currentAttrs, str);
                    }
                } else {
                    appendText(currentAttrs, str);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void popItem() {
        ElementRecord topRecord = null;
        if (stackDepth > 0) {
            topRecord = elementList.elementAt(stackDepth - 1);
        }
        // currentField becomes null when stackDepth is 0.
        currentField = topRecord;
    }

    private void parseFieldInstr(Element element) {
        try {
            String token = element.attributeValue("instr");
            if (token != null && token.length() != 0) {
                ESimpleAttributeSet previous = currentAttrs.copyAttributes();
                pushState(false);
                currentField.startTime = bookmarkOffset;
                // If the token is accepted and the document is writable, the instruction is
                // written at once and the children become the field result. Otherwise the token is
                // only kept as text.
                if (applyToken(token) && isWritable()) {
                    ESimpleAttributeSet snapshot = previous.copyAttributes();
                    currentAttrs = snapshot;
                    setFieldFlags(snapshot, 0);
                    appendText(currentAttrs, token);
                    currentField.level = 20;
                    currentField.endTime = bookmarkOffset;
                    currentAttrs = previous.copyAttributes();
                    handleFieldBoundary(1);
                } else {
                    currentField.text = token;
                }
                // Children start from a copy, so their run properties do not carry past the field.
                // previous is restored before popState.
                currentAttrs = previous.copyAttributes();
                readElements(element);
                currentAttrs = previous;
                popState();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void mergeSolidLinks() {
        if (altContentState != null) {
            Hashtable<String, ShapeObject> namedParts = altContentState.getNamedParts();
            Hashtable<String, ShapeObject> namedObjects = altContentState.getNamedObjects();
            Enumeration<String> enumeration = null;
            if (namedObjects != null) {
                enumeration = namedObjects.keys();
            }
            if (!(enumeration == null || namedParts == null)) {
                while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
                    ShapeObject shapeObject = namedObjects.get(key);
                    ShapeObject shapeObject2 = namedParts.get(key);
                    // Links shapes that share a key. The entry from getNamedObjects comes before
                    // the one from getNamedParts, and only when the latter holds a
                    // TextObjectEditor.
                    if (!(shapeObject == null || shapeObject2 == null || shapeObject2.getDataByPointer() == null || !(shapeObject2.getDataByPointer() instanceof TextObjectEditor))) {
                        shapeObject.setNextSolidInLink(shapeObject2);
                        shapeObject2.setPreSolidInLink(shapeObject);
                    }
                }
                // Both tables are cleared only when both exist; idMap is cleared in any case.
                namedParts.clear();
                namedObjects.clear();
            }
            Hashtable<Integer, String> idMap = altContentState.getIdMap();
            if (idMap != null) {
                idMap.clear();
            }
        }
    }

    /**
     * hyperLinks and linkIndex are parallel stacks, and after a pop the previous entry becomes
     * current. When the stack empties, hyperLink is null and currentLinkIndex keeps its old value.
     */
    private void popLink() {
        hyperLink = null;
        int size = hyperLinks.size();
        if (size > 0) {
            hyperLinks.removeElementAt(size - 1);
            linkIndex.remove(size - 1);
            if (size - 1 > 0) {
                hyperLink = hyperLinks.elementAt(size - 2);
                currentLinkIndex = linkIndex.get((size - 1) - 1);
            }
        }
    }

    // Splits a HYPERLINK field instruction into its target and its screen tip.
    private void parseHyperlink() {
        try {
            String str = currentField.text.trim();
            if (str.toUpperCase().indexOf(HYPERLINK_STR) < 0) {
                return;
            }
            // 10 is the length of HYPERLINK_STR, so this drops the keyword and its space.
            String substring = str.substring(10).trim();
            int status = 0;
            String trim = "";
            if (substring.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                if (substring.length() <= 16) {
                    return;
                }
                // 14 is the length of "\* MERGEFORMAT". The length check above leaves at least 3
                // characters, which the check below also requires.
                substring = substring.substring(0, substring.length() - 14).trim();
            }
            if (substring.length() < 3) {
                return;
            }
            int num1 = substring.indexOf("\\o");
            // \o counts only as a separate switch, after a space. Everything after it becomes the
            // tip, and the target is only what precedes it, so \t and \s are searched in the
            // target alone.
            if (num1 > 0 && substring.charAt(num1 - 1) == ' ') {
                trim = substring.substring(num1 + 2, substring.length()).trim();
                if (trim.length() > 0) {
                    if (trim.startsWith("\"")) {
                        trim = trim.substring(1);
                    }
                    int length = trim.length();
                    if (length >= 3) {
                        StringBuffer stringBuffer = new StringBuffer();
                        char[] charArray = trim.toCharArray();
                        int length2 = charArray.length;
                        // Drops the backslash of \", \\ and \' and any closing quote, so a \"b\"
                        // c" becomes a "b" c. The last character is added inside the loop only
                        // when it is not a quote.
                        for (int i = 0; i < length2 - 1; i++) {
                            if (charArray[i] == '\\' && (charArray[i + 1] == '\"' || charArray[i + 1] == '\\' || charArray[i + 1] == '\'')) {
                                i++;
                            }
                            stringBuffer.append(charArray[i]);
                            if (i == length2 - 2 && charArray[length2 - 1] != '\"') {
                                stringBuffer.append(charArray[length2 - 1]);
                            }
                        }
                        trim = stringBuffer.toString();
                    } else if (trim.endsWith("\"")) {
                        trim = trim.substring(0, length - 1);
                    }
                }
                substring = substring.substring(0, num1).trim();
            }
            int num2 = substring.indexOf("\\t ");
            if (num2 >= 0) {
                substring = substring.substring(0, num2).trim();
            }
            int num3 = substring.indexOf("\\s");
            if (num3 >= 0) {
                substring = substring.substring(0, num3).trim();
            }
            boolean status2 = false;
            // A \l target gets status 1 and is cut at its first quote or space. OLE_LINK names are
            // also kept in oleLinks.
            if (substring.startsWith("\\l")) {
                substring = substring.substring(2).trim();
                status2 = true;
            }
            if (substring.startsWith("\"")) {
                substring = substring.substring(1).trim();
            }
            if (substring.endsWith("\"")) {
                substring = substring.substring(0, substring.length() - 1).trim();
            }
            if (status2) {
                status = 1;
                int num4 = substring.indexOf("\"");
                if (num4 > 0) {
                    substring = substring.substring(0, num4).trim();
                }
                int num5 = substring.indexOf(" ");
                if (num5 > 0) {
                    substring = substring.substring(0, num5).trim();
                }
                if (substring.toUpperCase().startsWith("OLE_LINK")) {
                    oleLinks.addElement(substring);
                }
            } else if (substring.indexOf("mailto:") >= 0) {
                status = 3;
            } else {
                if (substring.endsWith("\"")) {
                    substring = substring.substring(0, substring.length() - 1).trim();
                }
                String str2 = substring.toLowerCase();
                // Removes the six-character file:/ or file:\ prefix.
                if (str2.startsWith("file:/") || str2.startsWith("file:\\")) {
                    substring = substring.substring(6);
                } else if (str2.indexOf(92) >= 0 && !str2.startsWith("http://")) {
                    // collapse doubled backslashes in local paths
                    StringBuffer stringBuffer2 = new StringBuffer();
                    char[] charArray2 = substring.toCharArray();
                    int length3 = charArray2.length;
                    for (int i2 = 0; i2 < length3 - 1; i2++) {
                        stringBuffer2.append(charArray2[i2]);
                        if (!(charArray2[i2] == '\\' && charArray2[i2 + 1] == '\\')) {
                            if (i2 == length3 - 2) {
                                stringBuffer2.append(charArray2[length3 - 1]);
                            }
                        } else {
                            i2++;
                        }
                    }
                    substring = stringBuffer2.toString();
                }
            }
            setHyperlink(status, substring, trim);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void insertTabInstruction() {
        String wordSeparator;
        try {
            if (stackDepth > 0) {
                currentField = elementList.elementAt(stackDepth - 1);
                int tabCount = 1;
                // A type-86 field gets \l "n" appended, where n is the type of the paragraph's
                // rightmost tab stop. With no tabset n is 1, and a type of 0 appends nothing. For
                // example, a rightmost type 2 gives \l "2", with a space in front when the text
                // does not end in one.
                if (currentField.index == 86) {
                    wordSeparator = "\\l \"";
                    short[] tabsetArray = attrBuilder.getTabset(attrHolder.paraAttr);
                    if (tabsetArray != null) {
                        float maxX = -1.0f;
                        int avlCount = AttributeUtil.getTabCount(tabsetArray);
                        for (int i = 0; i < avlCount; i++) {
                            float posX = AttributeUtil.getTabPosition(tabsetArray, i);
                            if (posX > maxX) {
                                tabCount = AttributeUtil.getTabType(tabsetArray, i);
                                maxX = posX;
                            }
                        }
                    }
                    if (tabCount == 0) {
                        return;
                    }
                    if (!currentField.text.endsWith(" ")) {
                        wordSeparator = " " + wordSeparator;
                    }
                    setFieldFlags(currentAttrs, 0);
                    appendText(currentAttrs, (wordSeparator + String.valueOf(tabCount)) + "\"");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * s must not be empty, because charAt(0) throws on "".
     */
    private String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private void applyFieldData() {
        try {
            FieldHandler fieldHandler = (FieldHandler) document.getHandler(4);
            // The field is popped even without an element or handler, so every call consumes one
            // fieldStack entry.
            Field popField = popField();
            currentField2 = popField;
            Element elAt = currentField.element;
            if (elAt != null && fieldHandler != null && popField != null) {
                String text = elAt.getText();
                if (HtmlUtils.hasText(text)) {
                    // The decoded bytes are read as UTF-16LE. Clearing element stops the data from
                    // being applied twice.
                    byte[] bytes = BitFlags.decode(text);
                    if (bytes != null) {
                        fieldHandler.setAddinData(currentField2, new String(bytes, "utf-16le"));
                        currentField.element = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a type-66 field whose instruction is str2 and whose result is read from elAt's
     * children. The order is start boundary, instruction, separator boundary, result, then
     * popState.
     */
    private void addFieldResult(String str2, Element elAt) {
        ESimpleAttributeSet previous = currentAttrs.copyAttributes();
        pushState(false);
        currentField.startTime = bookmarkOffset;
        currentField.index = 66;
        currentField.visible = true;
        handleFieldBoundary(0);
        currentAttrs = previous.copyAttributes();
        setFieldFlags(currentAttrs, 0);
        appendText(currentAttrs, str2);
        currentField.level = 20;
        currentField.endTime = bookmarkOffset;
        currentAttrs = previous.copyAttributes();
        handleFieldBoundary(1);
        currentAttrs = previous.copyAttributes();
        readElements(elAt);
        currentAttrs = previous;
        popState();
    }

    private void applyFormField() {
        try {
            FormFieldHandler formFieldHandler = (FormFieldHandler) document.getHandler(25);
            Field popField = popField();
            currentField2 = popField;
            Element elAt = currentField.element;
            if (elAt != null && formFieldHandler != null && popField != null) {
                Element element = elAt.element("name");
                if (element != null) {
                    String attributeValue = element.attributeValue("val");
                    formFieldHandler.setFormBookmark(currentField2, attributeValue);
                }
                Element element2 = currentField.element.element("enabled");
                boolean checked = true;
                // enabled and calcOnExit default to true when absent or unparsable, because the
                // parse default is -1. Only an explicit 0 turns them off.
                formFieldHandler.setEnabled(currentField2, element2 == null || NumberUtil2.parseInt(element2.attributeValue("val"), -1) != 0);
                Element element3 = currentField.element.element("calcOnExit");
                formFieldHandler.setCalculateOnExit(currentField2, element3 == null || NumberUtil2.parseInt(element3.attributeValue("val"), -1) != 0);
                Element element4 = currentField.element.element("statusText");
                if (element4 != null) {
                    formFieldHandler.setHelpText(currentField2, element4.attributeValue("val"));
                }
                int i = 10;
                Element element5 = currentField.element.element("checkBox");
                boolean auto;
                if (element5 != null) {
                    Element element6 = element5.element("size");
                    String v;
                    if (element6 == null || !HtmlUtils.hasText(v = element6.attributeValue("val"))) {
                        auto = true;
                    } else {
                        auto = false;
                        // size is halved: 24 gives 12, and an unparsable value gives 10. With no
                        // size the box is auto with 10.
                        i = NumberUtil2.parseInt(v, 20) / 2;
                    }
                    // An explicit checked element wins. Otherwise a default element other than "0"
                    // checks the box, and no default leaves it unchecked.
                    Element element7 = element5.element("checked");
                    if (element7 != null) {
                        if ("0".equals(element7.attributeValue("val"))) {
                            checked = false;
                        }
                    } else {
                        Element element8 = element5.element("default");
                        if (element8 == null) {
                            checked = false;
                        } else if ("0".equals(element8.attributeValue("val"))) {
                            checked = false;
                        }
                    }
                } else {
                    auto = true;
                }
                formFieldHandler.setAuto(currentField2, auto);
                formFieldHandler.setExactlyValue(currentField2, i);
                formFieldHandler.setChecked(currentField2, checked);
                ESimpleAttributeSet previous = currentAttrs.copyAttributes();
                currentField.level = 20;
                currentField.endTime = bookmarkOffset;
                currentAttrs = previous.copyAttributes();
                // Ends the instruction and writes a single space as the result, flagged 1.
                handleFieldBoundary(1);
                ESimpleAttributeSet snapshot = previous.copyAttributes();
                setFieldFlags(snapshot, 1);
                appendText(snapshot, " ");
                currentAttrs = previous.copyAttributes();
                currentField.element = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDivSection(String str2) {
        // Only top-level divs elements of the loaded part are read.
        Branch rootElement = context2.loadPart(str2);
        if (rootElement != null) {
            List children = rootElement.content();
            if (children != null) {
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) children.get(i);
                    if (node.getNodeType() == 1) {
                        Element element = (Element) node;
                        if ("divs".equalsIgnoreCase(element.getName())) {
                            readDivChildren(element, null);
                        }
                    }
                }
            }
        }
    }
}
