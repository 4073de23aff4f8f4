/*
 * Keeps the fields of a text document as a tree of linked Field objects. Each field spans an
 * opening marker, its code, a separator character, its result and a closing marker in the text,
 * and is stored in a column set of the document's aux sheet, 64 in most calls. getFirstField finds
 * the head of the top-level chain from the sheet; most queries walk next links from there and
 * descend through child links for nested fields. Insertion writes the markers, the code and a
 * result, which doNormal computes or doSpecial hands to another handler; update recomputes results
 * from the code, updating children in the code part first. Copy stores each field's offsets
 * relative to the copied range in a clipboard binder, and paste re-creates positions from them at
 * the paste offset. The static isShowCode flag, shared by all instances, decides whether new or
 * updated fields show their code or their result.
 */
package emo.wp.funcs.field;

import doc.props.DocPropertyTables;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.HighlightPainter;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentMetadata;
import doc.model.api.RawDocument;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import emo.fc.export2.DocumentStatistics;
import app.layout.BorderUtil;
import app.layout.PageView2;
import app.layout.CharView;

import app.calc.function.DateFunctions;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.info.SheetOptions;
import emo.interfacekit.table.TableSpanUtil;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.control.CommentEditor;
import emo.wp.control.EditorUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.indexandtoc.IndexHandler;
import emo.wp.funcs.indexandtoc.TOCHandler;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Manages the fields of a document: insertion, update, switching between code and result,
 * copy and paste.
 */
public class FieldHandler extends AbstractHandler implements IFieldHandler, Runnable{

    /**
     * Scratch list that changeFieldsToNormalText(int) creates and clears around its work; dispose
     * also clears it and drops it.
     */
    private Vector tempVector;
    /**
     * Queue filled by setThreadFild and drained by run, which updates each field in it and then
     * sets the list to null, so the next setThreadFild starts a new queue.
     */
    private ArrayList<Field> threadField;
    /**
     * When true, canRemove refuses a range that holds a field with ID 48 and shows a keyed error
     * message; setCheck changes it.
     */
    private boolean isCheck = true;
    /**
     * Flag read and written only through getCanPaint and setCanPaint; no other method here
     * consults it.
     */
    private boolean canPaint = true;
    /**
     * When true, the one-argument getSuitedOffset returns its offset unchanged instead of moving
     * it off hidden code or closing markers.
     */
    private boolean ignoreCaret = false;
    /**
     * When set, getSuitedSelection(SimpleTextView, long[]) returns the selection unchanged.
     */
    private boolean ignoreSel = false;
    public static boolean canSwitchCode;
    // set while a field is being turned into plain text, so removals are not tracked
    private boolean cancelLink;

    /**
     * Global display mode shared by every instance: insertField and updateSingleField give fields
     * this show-code state, and insertThreeSymbols, insertCode and insertResult set hidden flags
     * from it.
     */
    private static boolean isShowCode;

    /**
     * Document whose text holds the fields; dispose sets it to null, after which run returns at
     * once.
     */
    private Document2 doc;
    /**
     * Optional view. When it is null, methods fall back to TextControl.getActiveView() for layout,
     * and several property results read the document's own workbook instead of
     * DoorsRegistry.getActive().
     */
    private SimpleTextView handWord;

    /**
     * Changes only the shared mode; fields already in the document keep their display state until
     * they are switched or updated.
     */
    public static void setShowCode(boolean isShow){

        isShowCode = isShow;
    }

    /**
     * Handler bound only to a document: handWord stays null, so layout queries use the active view
     * and property lookups use the document's own workbook.
     */
    public FieldHandler(Document2 doc){
        this.doc = doc;
    }

    /**
     * Binds the handler to a view and takes the document from that view.
     */
    public FieldHandler(SimpleTextView handWord){
        this.handWord = handWord;
        this.doc = this.handWord.getDocument();
    }

    /**
     * Depth-first search of the descendants of field for ID id lying wholly inside [begin,
     * begin+length), appending hits to v in document order. A matching child is not searched
     * further, so a match nested inside another match is not collected.
     */
    private void addFieldToVector(Field field, int id, long begin, long length, Vector<Field> v){

        Field childField = field.getChild(doc);
        while(childField != null){
            if(childField.getFieldID() == id){
                if(childField.getStartOffset(doc) >= begin && childField.getEndOffset(doc) <= begin + length){
                    v.add(childField);
                }
            }
            else{
                addFieldToVector(childField, id, begin, length, v);
            }
            childField = childField.getNextField(doc);
        }
    }

    /**
     * Same search limited to IDs 59 and 117 whose code label from FieldUtility.getSEQLabel equals
     * mPfield, ignoring case. Children come in document order, so the first matching child that
     * starts at or after the range end returns at once and ends the scan of this level.
     */
    private void addFieldToVector(Field field, int id, String mPfield, long begin, long length, Vector<Field> v){

        Field childField = field.getChild(doc);
        while(childField != null){
            if(childField.getFieldID() == id
                    && (id == 59 && mPfield.equalsIgnoreCase(FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc,
                    childField))) || id == 117
                    && mPfield.equalsIgnoreCase(FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc, childField))))){
                long fbegin = childField.getStartOffset(doc);
                long fend = childField.getEndOffset(doc);
                if(fbegin >= begin + length){
                    return;
                }
                if(begin <= fbegin && begin + length >= fend){
                    v.add(childField);
                }
            }
            else{
                addFieldToVector(childField, id, mPfield, begin, length, v);
            }
            childField = childField.getNextField(doc);
        }
    }

    /**
     * Variant that matches any ID in the fieldID vector; a null or empty vector matches nothing,
     * through isSameFieldID.
     */
    private void addFieldToVector(Field field, Vector<Integer> fieldID, long begin, long length, Vector<Field> v){

        Field childField = field.getChild(doc);
        while(childField != null){
            if(isSameFieldID(childField.getFieldID(), fieldID)){
                if(childField.getStartOffset(doc) >= begin && childField.getEndOffset(doc) <= begin + length){
                    v.add(childField);
                }
            }
            else{
                addFieldToVector(childField, fieldID, begin, length, v);
            }
            childField = childField.getNextField(doc);
        }
    }

    /**
     * Writes fields into the aux sheet under column set sheetIndex. addFields passes forceRevision
     * as isPaste, and a true value skips every write. Otherwise new fields go to consecutive
     * columns col, col+1 and so on; when isUndoRedo is set, each field goes back to the column
     * recorded by getOwnCol.
     */
    private void addFieldsToDoors(Field[] fields, int sheetIndex, int col,
            boolean isPaste, boolean isUndoRedo){
        if(isPaste){
            return;
        }
        for(int i = 0; i < fields.length; i++){
            if(!isUndoRedo){
                ElementUtil.setObject(
                        doc, doc.getAuxSheet(), sheetIndex, col + i, fields[i]);
            }
            else{
                ElementUtil.setObject(
                        doc, doc.getAuxSheet(), sheetIndex, fields[i].getOwnCol(), fields[i]);
            }
        }
    }

    /**
     * For each copied root row in p, fetches the field from the binder and records its start,
     * separator and end deltas as one long[3]. paste reads this list by the same root index, so
     * the order must match. The binder is also flagged when any root has ID 131, 132 or 133.
     */
    private void addTempLongArray(int[][] p, DocumentMetadata binder){
        boolean formFlag = false;
        ArrayList<long[]> list = new ArrayList<long[]>();
        for(int i = 0; i < p.length; i++){
            // getRootObject takes the row's columns 2, 0, 3 and 4 in that order, the same order
            // paste uses.
            Object obj = binder.getRootObject(p[i][2], p[i][0], p[i][3], p[i][4]);
            Field f = (Field)obj;
            int fieldId = f.getFieldID();
            if(formFlag == false && isFormField(fieldId)){
                formFlag = true;
            }
            long[] delArray = new long[3];
            delArray[0] = f.getStartDelta();
            delArray[1] = f.getMiddleDelta();
            delArray[2] = f.getEndDelta();
            list.add(delArray);
        }
        binder.setFieldsmedlist(list);
        ((WPClipItemInfo)binder).setCopyFormField(formFlag);
    }

    /**
     * Rebuilds the chain of one column set from what the sheet holds. A stored field is removed
     * from the sheet when its start is below 0, its separator is at or before its start, or its
     * end is at or before its separator; each survivor gets its column number corrected. Survivors
     * are then relinked one at a time through addField with both flags true, which neither assigns
     * new columns nor stores the added field again.
     */
    private void buildChain(int fieldIndex){
        int colCount = doc.getAuxSheet().getColumnCount(fieldIndex);
        int m = 0;
        Vector<Field> fs = new Vector<Field>();
        while(m < colCount){
            Field field = (Field)ElementUtil.getObject(
                    doc.getAuxSheet(), fieldIndex, m);
            if(field != null){
                long begin = field.getStartOffset(doc);
                long sep = field.getMiddleOffset(doc);
                long end = field.getEndOffset(doc);
                if(begin < 0 || sep <= begin || end <= sep){
                    ElementUtil.setObject(
                            doc, doc.getAuxSheet(), fieldIndex, m, null);
                }
                else{
                    fs.add(field);
                    if(field.getOwnCol() != m){
                        field.setOwnCol(m);
                    }
                }
            }
            m++;
        }
        int fsSize = fs.size();

        for(int n = 0; n < fsSize; n++){
            addField(fs.get(n), fieldIndex, true, true);
        }
    }

    /**
     * Links an array into a sibling chain in array order by setting previous and next references
     * between neighbours; the two ends keep their outer links. Null or empty input does nothing.
     */
    private void buildChain(Field[] fields){
        if(fields == null || fields.length < 1){
            return;
        }
        Field preField = null;
        int len = fields.length;
        for(int i = 0; i < len; i++){
            if(preField != null){
                fields[i].setPreField(preField);
                preField.setNextField(fields[i]);
            }
            preField = fields[i];
        }
    }

    /**
     * Decides whether deleting [begin, begin+length) leaves parent consistent. A range covering
     * the field completely is allowed. A range touching only the start or end edge, or running
     * from the code part into the result part, is refused. Otherwise the range lies strictly
     * inside and the children decide. Example for start 10, separator 20, end 30: [12,17) goes on
     * to the child checks, [15,25) is refused, [5,35) is allowed.
     */
    private boolean canRemove(Field parent, long begin, long length){
        if(begin <= parent.getStartOffset(doc)
                && begin + length >= parent.getEndOffset(doc)){
            return true;
        }
        else if(begin <= parent.getStartOffset(doc) || begin + length >= parent
                .getEndOffset(doc)){
            return false;
        }
        else if(begin > parent.getStartOffset(doc)
                && begin < parent.getMiddleOffset(doc)
                && begin + length >= parent.getMiddleOffset(doc)
                && begin + length < parent.getEndOffset(doc)){
            return false;
        }
        else if(parent.getChild(doc) == null){
            return true;
        }
        else{
            // Children nearest the range edges: the first child ending after begin and the last
            // child starting before the range end.
            Field field1 = getNearbyInsideField(parent, begin, true);
            Field field2 = getNearbyInsideField(parent, begin + length, false);

            // When both edges fall in one child, the same test is repeated inside it. A range
            // spanning several children is allowed only if it covers the first and last of them
            // completely. When no child is touched, the range hits only the parent's own text and
            // is allowed.
            if(field1 != null && field2 != null
                    && field1.getStartOffset(doc) <= field2.getStartOffset(doc)){
                if(field1 == field2){
                    return canRemove(field1, begin, length);
                }
                else{
                    return field1.getStartOffset(doc) >= begin
                            && field2.getEndOffset(doc) <= begin + length;
                }
            }
            else{
                return true;
            }
        }
    }

    /**
     * Post-order conversion to plain text: every child is processed before its parent. A field
     * with ID 76 or 80 whose start and end lie in the same paragraph is kept; every other field in
     * the subtree is turned into text.
     */
    private void changeSpecialFieldsForPG(Field field){

        Field childField = field.getChild(doc);
        if(childField != null){
            while(childField != null){

                changeSpecialFieldsForPG(childField);
                childField = childField.getNextField(doc);
            }
        }

        if(field.getFieldID() == 76
                || field.getFieldID() == 80){

            if(doc.getParagraph(field.getStartOffset(doc))
                    .equals(doc.getParagraph(field.getEndOffset(doc)))){
                return;
            }

        }
        changeFieldToNormalText(field);

    }

    /**
     * Accepts a field only when start >= 0 and start < separator < end. copy and copyFields skip a
     * field that fails, for example one whose separator has collapsed onto its start.
     */
    private boolean checkPosition(Field field){
        long startOffset = field.getStartOffset(doc);

        if(startOffset < 0){
            return false;
        }
        if(field.getMiddleOffset(doc) <= startOffset){
            return false;
        }
        long middleOffset = field.getMiddleOffset(doc);
        if(field.getEndOffset(doc) <= middleOffset){
            return false;
        }
        return true;
    }

    // copies a field and all of its children to the clipboard binder
    private void copyField(long begin, Field f, DoorsSheet sheet, int flag, int fieldIndex,
            DoorsWorkbook binder, int parentFlag, int parentIndex, ArrayList<Integer> p, HashMap<String, Integer> map, ArrayList<long[]> o){
        // copyObject places the field in the binder and returns its index there. The triple
        // appended to p (a fixed tag, the parent flag and that index) is what convertCliptoData
        // later turns into root rows.
        int index = AttrUtil.copyObject(doc.getAuxSheet(),
                flag, f.getOwnCol(), binder,
                parentFlag, -1,
                doc.getSysSheet().getID());
        p.add(Integer.valueOf(3801088));
        p.add(Integer.valueOf(parentFlag));
        p.add(Integer.valueOf(index));
        dealFormField(f, o, index, map);
        // Children are copied recursively into the same lists, depth first, so p lists a parent
        // before its descendants.
        int childIndex = f.getChildCol();
        Field child = f.getChild(doc);
        while(child != null && childIndex != -1){
            copyField(begin, child, sheet, flag, fieldIndex, binder, parentFlag, index, p, map, o);
            childIndex = child.getNextFieldCol();
            child = child.getNextField(doc);
        }
    }

    /**
     * Used when one field strictly encloses the copied range: copies the children of f that the
     * range touches, recursing while a single child still encloses the range. Returns the array of
     * touched children, or null when f has no children or none lies in the range, so copy can
     * compute the text gaps between them.
     */
    private Field[] copyFields(Field f, long begin, long length,
            DoorsWorkbook binder, ArrayList<Integer> p, int flag, HashMap<String, Integer> map, ArrayList<long[]> o){

        if(f.getChild(doc) == null){
            return null;
        }
        Field startField = getNearbyInsideField(f, begin, true);
        Field endField = getNearbyInsideField(f, begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return null;
        }
        if(startField == endField && startField.getStartOffset(doc) < begin
                && startField.getEndOffset(doc) > begin + length){
            return copyFields(startField, begin, length, binder, p, flag, map, o);
        }
        Field[] fields = Field.getFields(startField, endField, doc);
        int len = fields.length;
        for(int i = 0; i < len; i++){
            if(checkPosition(fields[i]) == false){
                continue;
            }
            // initDelta receives the copy start; paste later places positions at the paste offset
            // plus these deltas, so the deltas are relative to the copied range.
            fields[i].initDelta(begin, doc);
            copyField(begin, fields[i], doc.getAuxSheet(), flag, fields[i].getOwnCol(), binder, flag, -1, p, map, o);
        }
        return fields;
    }

    /**
     * Matches a copied form field to an entry of o whose third value equals the field's separator
     * offset. The key built from the entry's first two values (3 and 7 give "3,7") is mapped to
     * the field's binder index, and the entry is removed so it cannot match again. The scan runs
     * from the end so the removal does not shift entries still to be visited; a null o does
     * nothing.
     */
    private void dealFormField(Field f, ArrayList<long[]> o, int index, HashMap<String, Integer> map){
        if(o == null){
            return;
        }
        long middleOff = f.getMiddleOffset(doc);
        for(int i = o.size() - 1; i >= 0; i--){
            if(FormFieldUtility.isFormField(f) && o.get(i)[2] == middleOff){
                String key = ((int)(o.get(i)[0])) + "," + (int)(o.get(i)[1]);
                map.put(key, index);
                o.remove(i);
                return;
            }
        }
    }

    /**
     * Computes the result text for the IDs in isNormalField from the field code. Returns null when
     * the code is null, for ID 87 after the index handler has written its own result, and for IDs
     * without a case; insertResult turns null into an empty result. Cases 90 and 94 return
     * directly, and return a fixed error string set in bold when the property name is unknown.
     */
    private String doNormal(long begin, String field, ESimpleAttributeSet a, Field f){
        int fieldID = f.getFieldID();
        if(field == null){
            return null;
        }
        String code = field.trim();
        // h is the view used for page layout queries; the active view is used when the handler has
        // none.
        SimpleTextView h = handWord;
        if(h == null){
            h = TextControl.getActiveView();
        }
        String s = null;
        switch(fieldID){
            case 71:
            {
                CrossRefHandler crh = (CrossRefHandler)doc.getHandler(15);
                s = crh.doPageRefResult(begin, code, f, a);
                break;
            }
            case 134:
            {
                s = FieldUtility.getCustomText(code, 134);
                break;
            }
            case 46:
            {
                int textFormat = FieldUtility.getTextFormat(code);
                // The path comes from the document's own workbook when the handler has no view, or
                // from the active workbook otherwise. Only the directory part up to and including
                // the last separator is kept, for example a/b/c.x gives a/b/ when the separator is
                // /.
                String bookName = (handWord == null ? doc.getSysSheet().getParent()
                        : DoorsRegistry.getActive()).getBookName();
                int index = bookName.lastIndexOf(File.separator);
                if(index != -1){
                    bookName = bookName.substring(0, index + 1);
                }
                s = FieldUtility.getFormatedText(textFormat, bookName);
                break;
            }
            case 47:
            {
                s = FieldUtility.getShowNameOrAlias(field, true);
                break;
            }
            case 48:
            {
                s = FieldUtility.getCustomText(field);
                break;
            }
            case 49:
            {
                // The worksheet name comes from the active workbook when a view is bound,
                // otherwise from the sheet at the section index of begin.
                Worksheet sheet;
                if(handWord != null){
                    sheet = DoorsRegistry.getActive().getDocumentInfo().getSheet();
                }
                else{
                    int sectionIndex = doc.getSectionIndex(begin);
                    sheet = doc.getSysSheet().getParent().getDocumentInfo().getSheetFromIndex(sectionIndex);
                }
                String sheetName = sheet.getName();
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), sheetName);
                break;
            }
            case 55:
            {
                s = PNUtility.getPageNumStr(f.getStartOffset(doc), code, getDocument());
                break;
            }
            case 56:
            {
                s = doDocProtities(code, "RevNum");
                break;
            }
            case 57:
            {
                // Section numbers start at 1, so the first section gives 1. Formatting follows the
                // rule used throughout: a numeric format switch wins, then a non-blank picture
                // format, then plain decimal.
                int index = doc.getSectionIndex(begin) + 1;
                int pictureFlag = FieldUtility.getNumberFormat(code);
                if(pictureFlag != -1){
                    s = FieldUtility.getFormatedNum(pictureFlag, index);
                }
                else{
                    String pictureFormat = FieldUtility.getNumberPictureFormat(code);
                    if(pictureFormat != null && !pictureFormat.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(pictureFormat, index);
                    }
                    else{
                        s = "" + index;
                    }
                }
                break;
            }
            case 58:
            {
                // Pages in the section: page index of its last character minus page index of its
                // first character plus 1. For example, a section that starts on page 3 and ends on
                // page 5 gives 3.
                int startPage = BorderUtil.getPageIndex(doc.getSection(begin)
                        .getStartOffset(doc),
                        false,
                        h, 10);
                int pageCount = BorderUtil.getPageIndex(doc.getSection(begin)
                        .getEndOffset(doc) - 1, false,
                        h, 10) - startPage + 1;
                int pictureFlag = FieldUtility.getNumberFormat(code);
                if(pictureFlag != -1){
                    s = FieldUtility.getFormatedNum(pictureFlag, pageCount);
                }
                else{
                    String pictureFormat = FieldUtility.getNumberPictureFormat(code);
                    if(pictureFormat != null && !pictureFormat.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(pictureFormat, pageCount);
                    }
                    else{
                        s = "" + pageCount;
                    }
                }
                break;
            }
            case 59:
            {
                CaptionHandler ch = (CaptionHandler)doc.getHandler(16);
                s = ch.doSeqResult(f, FieldUtility.getSEQLabel(code), a);
                break;
            }
            case 60:
            {
                // The custom text is first parsed as an integer, for example "42", and formatted
                // like the other numbers.
                String str = FieldUtility.getCustomText(field);
                try{
                    int data = Integer.parseInt(str);
                    int numberFormat = FieldUtility.getNumberFormat(code);
                    if(numberFormat != -1){
                        s = FieldUtility.getFormatedNum(numberFormat, data);
                    }
                    else{
                        String formatedField = FieldUtility.getNumberPictureFormat(code);
                        if(formatedField != null && !formatedField.trim().equals("")){
                            s = FieldUtility.getFormatedNumberPicture(formatedField, data);
                        }
                        else{
                            s = "" + data;
                        }
                    }
                } catch(Exception e){
                    // not a plain number: evaluate it as a formula
                    s = FieldUtility.executeFormula(str, FieldUtility.getNumberPictureFormat(field), false);
                }
                break;
            }
            case 74:
            {
                CaptionHandler ch = (CaptionHandler)doc.getHandler(16);
                s = ch.doStylerefResult(begin, code, f, a);
                break;
            }
            case 75:
            {
                s = doDocProtities(code, "CreateDate");
                break;
            }
            case 76:
            {
                // The current time as a serial number, formatted with the code's date format or,
                // when none is given, with the default read from the registry setting.
                double time = DateFunctions.nowSerial(false);
                String format = FieldUtility.getTimeDateFormat(code);
                if(format == null || format.trim().equals("")){
                    format = (String)DoorsRegistry.getSetting(0, 36, 2);
                }
                s = SolidLinkUtils.formatNumber(time, format);
                break;
            }
            case 77:
            {
                s = doDocProtities(code, "EditTime");
                break;
            }
            case 78:
            {
                s = doDocProtities(code, "PrintDate");
                break;
            }
            case 79:
            {
                s = doDocProtities(code, "SaveDate");
                break;
            }
            case 80:
            {
                // Same as ID 76, except that an "am/pm" marker in the format becomes "AM/PM"
                // before formatting.
                double time = DateFunctions.nowSerial(false);
                String format = FieldUtility.getTimeDateFormat(code);
                if(format == null || format.trim().equals("")){
                    format = (String)DoorsRegistry.getSetting(0, 36, 2);
                }
                if(format != null){
                    format = format.replaceAll("am/pm", "AM/PM");
                }
                s = SolidLinkUtils.formatNumber(time, format);
                break;
            }
            case 87:
            {
                ((IndexHandler)doc.getHandler(12)).xeResult(f);
                // The index handler writes this result itself, so nothing is returned for
                // insertion.
                s = null;
                break;
            }
            case 88:
            {
                s = doDocProtities(code, "Author");
                break;
            }
            case 89:
            {
                s = doDocProtities(code, "Comments");
                break;
            }
            case 90:
            {
                // The property name is the code's custom text. It is compared, ignoring case, with
                // the entries of DocPropertyTables.documentSummaryNames by position. Most
                // positions map to a doDocProtities key; a few read workbook info or counts
                // directly.
                String customText = FieldUtility.getCustomText(code, 90);
                if(customText != null && !customText.trim().equals("")){
                    String name = customText.trim();
                    String[] names = DocPropertyTables.documentSummaryNames;
                    if(name.equalsIgnoreCase(names[0])){
                        return doDocProtities(code, "Author");
                    }
                    if(name.equalsIgnoreCase(names[1])){
                        return doDocProtities(code, "FileSize");
                    }
                    if(name.equalsIgnoreCase(names[2])){
                        String value = DoorsInfoAccessor.getComment(doc.getAuxSheet().getParent());
                        return FieldUtility.getFormatedText(FieldUtility.getTextFormat(code), value);
                    }
                    if(name.equalsIgnoreCase(names[3])){
                        return doDocProtities(code, "NumChars");
                    }
                    if(name.equalsIgnoreCase(names[4])){
                        int count = DocumentStatistics.countChars(doc, false, false);
                        return FieldUtility.getFormatedNum(FieldUtility.getNumberFormat(code), count);
                    }
                    if(name.equalsIgnoreCase(names[5])){
                        return doDocProtities(code, "Comments");
                    }
                    if(name.equalsIgnoreCase(names[6])){
                        String value = DoorsInfoAccessor.getSubject(handWord == null
                                ? doc.getSysSheet().getParent()
                                : DoorsRegistry.getActive());
                        return FieldUtility.getFormatedText(FieldUtility.getTextFormat(code), value);
                    }
                    if(name.equalsIgnoreCase(names[7])){
                        return doDocProtities(code, "CreateDate");
                    }
                    if(name.equalsIgnoreCase(names[8])){
                        return doDocProtities(code, "Keywords");
                    }
                    if(name.equalsIgnoreCase(names[9])){
                        return doDocProtities(code, "PrintDate");
                    }
                    if(name.equalsIgnoreCase(names[10])){
                        return doDocProtities(code, "LastSavedBy");
                    }
                    if(name.equalsIgnoreCase(names[11])){
                        return doDocProtities(code, "SaveDate");
                    }
                    if(name.equalsIgnoreCase(names[12])){
                        return String.valueOf(BorderUtil.getPageCount(h));
                    }
                    if(name.equalsIgnoreCase(names[13])){
                        String value = DoorsInfoAccessor.getAuthor(doc.getAuxSheet().getParent());
                        return FieldUtility.getFormatedText(FieldUtility.getTextFormat(code), value);
                    }
                    if(name.equalsIgnoreCase(names[14])){
                        return name;
                    }
                    if(name.equalsIgnoreCase(names[15])){
                        return doDocProtities(code, "NumPages");
                    }
                    if(name.equalsIgnoreCase(names[16])){
                        int count = doc.getParagraphCount0(0L);
                        return FieldUtility.getFormatedNum(FieldUtility.getNumberFormat(code), count);
                    }
                    if(name.equalsIgnoreCase(names[17])){
                        return doDocProtities(code, "RevNum");
                    }
                    if(name.equalsIgnoreCase(names[18])){
                        return doDocProtities(code, "Subject");
                    }
                    if(name.equalsIgnoreCase(names[19])){
                        return doDocProtities(code, "Template");
                    }
                    if(name.equalsIgnoreCase(names[20])){
                        return doDocProtities(code, "Title");
                    }
                    if(name.equalsIgnoreCase(names[21])){
                        return doDocProtities(code, "EditTime");
                    }
                    if(name.equalsIgnoreCase(names[22])){
                        return doDocProtities(code, "NumWords");
                    }
                    // A name that matches no table entry is looked up as a workbook option named
                    // after it with ".value" appended.
                    Object value = doc.getSysSheet().getParent().getOption(name.concat(".value"));
                    if(value != null){
                        return value.toString();
                    }
                }
                // A blank name, or an unknown name with no option value, gives a fixed error
                // string with bold set on its attributes.
                doc.getAttributeStyleManager().setBold(a, true);
                return "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
            }
            case 91:
            {
                s = doDocProtities(code, "FileName");
                break;
            }
            case 92:
            {
                int textFormat = FieldUtility.getTextFormat(code);
                String bookName = (handWord == null ? doc.getSysSheet().getParent()
                        : DoorsRegistry.getActive()).getBookName();
                s = FieldUtility.getFormatedText(textFormat, bookName);
                break;
            }
            case 93:
            {
                s = doDocProtities(code, "FileSize");
                break;
            }
            case 94:
            {
                // The property name is accepted only from the fixed list of keys that
                // doDocProtities handles; the code passed on drops its first four characters.
                String filed = FieldUtility.getCustomText(code, 94);
                if(filed != null && !filed.trim().equals("")){
                    filed = filed.trim();
                    if(filed.equalsIgnoreCase("Author") || filed.equalsIgnoreCase("Comments")
                            || filed.equalsIgnoreCase("CreateDate")
                            || filed.equalsIgnoreCase("EditTime")
                            || filed.equalsIgnoreCase("FileName")
                            || filed.equalsIgnoreCase("FileSize")
                            || filed.equalsIgnoreCase("Keywords")
                            || filed.equalsIgnoreCase("LastSavedBy")
                            || filed.equalsIgnoreCase("NumChars")
                            || filed.equalsIgnoreCase("NumPages")
                            || filed.equalsIgnoreCase("NumWords")
                            || filed.equalsIgnoreCase("PrintDate")
                            || filed.equalsIgnoreCase("RevNum")
                            || filed.equalsIgnoreCase("SaveDate")
                            || filed.equalsIgnoreCase("Subject")
                            || filed.equalsIgnoreCase("Template")
                            || filed.equalsIgnoreCase("Title")){
                        return doDocProtities(code.substring(4).trim(), filed);
                    }
                }
                doc.getAttributeStyleManager().setBold(a, true);
                return "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
            }
            case 95:
            {
                s = doDocProtities(code, "Keywords");
                break;
            }
            case 96:
            {
                s = doDocProtities(code, "LastSavedBy");
                break;
            }
            case 97:
            {
                s = doDocProtities(code, "NumChars");
                break;
            }
            case 98:
            {
                s = doDocProtities(code, "NumPages");
                break;
            }
            case 99:
            {
                s = doDocProtities(code, "NumWords");
                break;
            }
            case 100:
            {
                s = doDocProtities(code, "Subject");
                break;
            }
            case 101:
            {
                s = doDocProtities(code, "Template");
                break;
            }
            case 102:
            {
                s = doDocProtities(code, "Title");
                break;
            }
            case 109:
            {
                int textFormat = FieldUtility.getTextFormat(code);
                // A name given in the code takes priority; blank or missing custom text falls back
                // to the SheetOptions value, and IDs 110 and 111 follow the same pattern.
                String username = FieldUtility.getCustomText(code, 109);
                if(username == null || username.trim().equals("")){
                    username = SheetOptions.getUserDisplayName();
                }
                s = FieldUtility.getFormatedText(textFormat, username);
                break;
            }
            case 110:
            {
                int textFormat = FieldUtility.getTextFormat(code);
                String username = FieldUtility.getCustomText(code, 110);
                if(username == null || username.trim().equals("")){
                    username = SheetOptions.getUserInitial();
                }
                s = FieldUtility.getFormatedText(textFormat, username);
                break;
            }
            case 111:
            {
                int textFormat = FieldUtility.getTextFormat(code);
                String username = FieldUtility.getCustomText(code, 111);
                if(username == null || username.trim().equals("")){
                    username = SheetOptions.getLocaleName();
                }
                s = FieldUtility.getFormatedText(textFormat, username);
                break;
            }
            case 124:
            {
                // The template text index depends on the switch: 1 when it is present, otherwise 0
                // for ID 124 and 2 for ID 125. The attributes also receive a fixed replacement
                // font name.
                s = FieldUtility.getFormatedTemplateText(FieldUtility.hasSwitch(code, "\\& selecte", true) ? 1 : 0);
                doc.getAttributeStyleManager().setReplaceFontName(a, "Wingdings 2");
                break;
            }
            case 125:
            {
                s = FieldUtility.getFormatedTemplateText(FieldUtility.hasSwitch(code, "\\& positive", true) ? 1 : 2);
                doc.getAttributeStyleManager().setReplaceFontName(a, "Wingdings 2");
                break;
            }
            case 126:
            {
                // Blank custom text is returned unchanged, without text formatting.
                s = FieldUtility.getCustomText(code, 126);
                if(s != null && !s.trim().equals("")){
                    s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(code), s);
                }
                break;
            }
            default:
                break;
        }
        return s;
    }

    /**
     * Hands a special field to the handler that owns it; that handler writes the result into the
     * document itself. An ID without a case here, such as 117, does nothing.
     */
    private void doSpecial(long begin, String field, AttributeSet2 a, Field f){
        int fieldID = f.getFieldID();
        switch(fieldID){
            case 64:
            {
                AutoTextHandler ath = (AutoTextHandler)doc.getHandler(11);
                ath.precessError(field, a, f);
                break;
            }
            case 70:
            {
                CrossRefHandler crh = (CrossRefHandler)doc.getHandler(15);
                crh.doNoteRefResult(field, a, f);
                break;
            }
            case 73:
            {
                CrossRefHandler crh = (CrossRefHandler)doc.getHandler(15);
                crh.doRefResult(field, a, f);
                break;
            }
            case 81:
            {
                IndexHandler ih = (IndexHandler)doc.getHandler(12);
                ih.indexResult(f);
                break;
            }
            case 86:
            {
                TOCHandler tch = (TOCHandler)doc.getHandler(13);
                tch.tocResult(f);
                break;
            }
            case 87:
            {
                IndexHandler ih = (IndexHandler)doc.getHandler(12);
                ih.xeResult(f);
                break;
            }
            case 131:
            case 132:
            case 133:
            {
                FormFieldHandler formHandler = (FormFieldHandler)doc.getHandler(25);
                formHandler.doFormFieldResult(f, field, a);
                break;
            }
            default:
                break;
        }
    }

    /**
     * For each triple in vec, replaces the offset with the characters shown at that offset in the
     * header, footer or text-box layout, so the text displayed by STYLEREF fields travels with a
     * copy. An entry whose view chain does not end in a character view keeps its Long.
     */
    private void doStyleRef_copy(long beginPos, Vector vec){
        LayoutView layoutInfo = null;
        // A text box at the offset supplies its own layout. Otherwise the page under the caret is
        // used: its header view when the area type equals 2^60, and its footer view otherwise.
        ShapeObject object = SolidLinkUtils.findSolidAt(doc, beginPos);
        if(object != null){
            if(object.getDataByPointer() instanceof TextObject){
                layoutInfo = ((TextObject)object.getDataByPointer()).getView();
            }
        }
        else{
            SimpleTextView h = handWord;
            if(h == null){
                h = TextControl.getActiveView();
            }
            // Caret coordinates are divided by the zoom factor to get page coordinates, for
            // example 300 at zoom 1.5 gives 200.
            float z = TextControl.getZoomManager().getCurrentViweZoom(h);
            PageView2 pageObj = BorderUtil.getPageAt(h, h.getCaret().getCaretIndex() / z, h.getCaret().getCaretMode() / z);
            if(ElementFactory.getAreaType(beginPos) == 1152921504606846976L){
                layoutInfo = pageObj.getHeaderView();
            }
            else{
                layoutInfo = pageObj.getFooterView();
            }
        }
        LayoutView v = null;
        int len = vec.size();
        // entries are (column, field, offset) triples
        int step = 3;
        if(layoutInfo != null){
            // The loop starts at 2 because the offset is the third entry of each triple.
            for(int i = 2; i < len; i += step){
                Long lobj = (Long)vec.get(i);
                if(lobj != null){
                    long off = lobj.longValue();
                    v = layoutInfo.getChildView(off, false);
                    if(v != null){
                        // A type-4 view is resolved through TableSpanUtil, a type-3 view is
                        // descended two levels, and only a type-48 CharView supplies text.
                        if(v.getType() == 4){
                            v = TableSpanUtil.resolveSpan(v, off, false);
                        }
                        if(v != null && v.getType() == 3){
                            v = v.getChildView(off, false);
                            if(v != null){
                                v = v.getChildView(off, false);
                                if(v != null && v.getType() == 48){
                                    vec.set(i, String.valueOf(((CharView)v).getChars()));
                                }
                            }
                        }
                    }
                }


            }
        }
    }

    /**
     * Puts the pasted field into the middle slot of the first triple whose first entry equals col,
     * so that pasteUpdate can later write the stored text into it. paste passes the root index,
     * the same number copy stored as the first entry.
     */
    private void doStyleRef_paste(Field f, int col, Vector vec){
        int len = vec.size();
        int step = 3;
        int colOff = 1;
        for(int i = 0; i < len - colOff; i += step){
            Object obj = vec.get(i);
            if(obj instanceof Integer){
                int colIndex = ((Integer)obj).intValue();
                if(colIndex == col){
                    vec.set(i + colOff, f);
                    return;
                }
            }
        }
    }

    /**
     * Fires a change event of type 4 over the whole of each of the two areas that start at 2^60
     * and 2^61 so their views refresh. insertResult calls it when an ID-74 result comes out
     * unchanged.
     */
    private void fireViewEventHF(){
        long begin = CommentEditor.getAreaStart(doc, 1152921504606846976L);
        long end = CommentEditor.getAreaEnd(doc, 1152921504606846976L);

        ChangeEvent event = new ChangeEvent(doc, begin, end - begin, 4, 0);
        ((WPDocument)doc).fireChangedUpdate(event);

        begin = CommentEditor.getAreaStart(doc, 2305843009213693952L);
        end = CommentEditor.getAreaEnd(doc, 2305843009213693952L);
        event = new ChangeEvent(doc, begin, end - begin, 4, 0);
        ((WPDocument)doc).fireChangedUpdate(event);
    }

    /**
     * Returns the child of parent whose span contains off, or parent itself when off lies in no
     * child or parent has none. Children are checked in order, and the walk stops at the first one
     * that starts after off.
     */
    private Field getCurrentFieldInField(Field parent, long off){
        Field field = parent.getChild(doc);
        if(field == null){
            return parent;
        }
        while(field != null && off >= field.getStartOffset(doc)){
            if(field.getEndOffset(doc) > off){
                return field;
            }
            field = field.getNextField(doc);
        }
        return parent;
    }

    /**
     * Like getNearbyInsideField, but returns parent instead of null when parent has no children or
     * when, going forward, no child ends after begin. Going backward it can still return null when
     * no child starts before begin.
     */
    private Field getCurrentNearbyInsideField(Field parent, long begin, boolean isNext){
        Field child = parent.getChild(doc);
        if(child == null){
            return parent;
        }
        if(isNext){
            while(child != null){
                if(child.getEndOffset(doc) > begin){
                    return child;
                }
                child = child.getNextField(doc);
            }
            return parent;
        }
        else{
            Field previousField = null;
            while(child != null && child.getStartOffset(doc) < begin){
                if(child.getEndOffset(doc) >= begin){
                    return child;
                }
                previousField = child;
                child = child.getNextField(doc);
            }
            return previousField;
        }
    }

    // milliseconds since 1970 (UTC) to a local serial day number
    private double getDoubleTime(long lTime){
        // Adds the default time zone's offset at that instant, converts milliseconds to days
        // (86,400,000 per day) and adds 25569. In a zone with offset 0, an input of 0 gives
        // 25569.0 and 43,200,000 gives 25569.5.
        return (lTime + TimeZone.getDefault().getOffset(lTime)) / 8.64E07 + 25569.0;
    }

    /**
     * Descends to the deepest field that contains pos: a child strictly around pos is entered
     * recursively, and with isShowCode set a child starting exactly at pos is returned as well. A
     * child starting after pos ends the scan, and parent is the answer.
     */
    private Field getInsideFieldInField(Field parent, long pos, boolean isShowCode){
        if(parent == null){
            return null;
        }
        Field childField = parent.getChild(doc);
        if(childField != null){
            while(childField != null){

                if(childField.getStartOffset(doc) <= pos){

                    if(childField.getStartOffset(doc) == pos && isShowCode == true){
                        return childField;
                    }
                    if(childField.getStartOffset(doc) < pos
                            && childField.getEndOffset(doc) > pos){

                        return getInsideFieldInField(childField,
                                pos, isShowCode);
                    }
                }
                else{
                    return parent;
                }
                childField = childField.getNextField(doc);
            }
        }
        return parent;
    }

    /**
     * Edge lookup among parent's children, by the same rule getNearbyOutsideField applies to
     * top-level fields. Forward, it returns the first child ending after begin. Backward, it
     * returns the last child starting before begin, preferring one that ends at or after begin. It
     * returns null when there are no children or when, going forward, no child ends after begin.
     */
    private Field getNearbyInsideField(Field parent, long begin, boolean isNext){
        Field child = parent.getChild(doc);
        if(child == null){
            return null;
        }
        if(isNext){
            while(child != null){
                if(child.getEndOffset(doc) > begin){
                    return child;
                }
                child = child.getNextField(doc);
            }
            return null;
        }
        else{
            Field previousField = null;
            while(child != null && child.getStartOffset(doc) < begin){
                if(child.getEndOffset(doc) >= begin){
                    return child;
                }
                previousField = child;
                child = child.getNextField(doc);
            }
            return previousField;
        }
    }

    /**
     * Walks the top-level chain for fields with ID 59 or 117 and label mPfield, adds those lying
     * wholly inside the range to v, and searches the children of every other field. A matching
     * field that starts at or after the range end stops the walk. Returns null only when the
     * document has no fields.
     */
    private Vector<Field> getSeriesFields(int fieldID, String mPfield, long begin,
            long length, Vector<Field> v){
        Field f = getFirstField(64);
        if(f == null){
            return null;
        }
        while(f != null){
            if(f.getFieldID() == fieldID
                    && (fieldID == 59 && mPfield.equalsIgnoreCase(FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc, f)))
                    || fieldID == 117 && mPfield.equalsIgnoreCase(FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc,
                            f))))){
                long fbegin = f.getStartOffset(doc);
                long fend = f.getEndOffset(doc);
                if(fbegin >= begin + length){
                    break;
                }
                if(begin <= fbegin && begin + length >= fend){
                    v.add(f);
                }
            }
            else{
                addFieldToVector(f, fieldID, mPfield, begin, length, v);
            }
            f = f.getNextField(doc);
        }
        return v;
    }

    /**
     * Widens or narrows [begin, end) around field f so the selection does not split the field's
     * markers, and writes the result into sels[0] and sels[1]. newbegin starts at begin and newend
     * at the field end, so a branch that sets only newbegin selects through to the end of the
     * field.
     */
    private long[] getSuitedSelection(Field f, long[] sels, long begin, long end){

        int fieldID = f.getFieldID();
        boolean isFormField = false;
        if(fieldID == 131 || fieldID == 132 || fieldID == 133){
            isFormField = true;
        }
        long start = f.getStartOffset(doc);
        long newend = f.getEndOffset(doc);
        long sep = f.getMiddleOffset(doc);
        long newbegin = begin;
        // A non-form selection from the field start to the separator or one character past it
        // keeps only the result part. For start 10 and separator 20, [10,21) becomes [20,21).
        if(isFormField == false && begin == start && (end == sep + 1 || end == sep)){
            newbegin = sep;
            newend = end;
        }
        else if(begin == sep && end == newend - 1 || (begin < start && end > start || begin < sep && end > sep)
                && end < newend){
            newbegin = start;
        }
        else if(begin > start && begin < newend && end >= newend){
            newbegin = start;
            newend = end;
        }
        else if(begin > start && begin < sep && end >= sep && end < newend){
            newbegin = start;
        }
        else if(f.getChild(doc) != null){
            long off1 = begin;
            long off2 = end - 1;
            Field f1 = getCurrentFieldInField(f, off1);
            Field f2 = getCurrentFieldInField(f, off2);
            if(f1 == f){
                f1 = null;
            }
            if(f2 == f || f2.getStartOffset(doc) == end){
                f2 = null;
            }
            if(f1 == null && f2 != null){
                newend = f2.getEndOffset(doc);
            }
            else if(f2 == null){
                if(end == newend - 1){
                    if(((begin + 1 == end) && (WPShapeUtil.getShapeByOffset(doc, begin) != null))){
                        newbegin = begin;
                        newend = end;
                    }
                    else{
                        newbegin = start;
                    }
                }
                else{
                    if(f1 != null){
                        newbegin = f1.getStartOffset(doc);
                    }
                    newend = end;
                }
            }
            else if(f1 != null && f2 != null){
                // When both ends are in the same child, the decision is repeated against that
                // child.
                if(f1 == f2){
                    return getSuitedSelection(f1, sels, begin, end);
                }
                else{
                    newend = f2.getEndOffset(doc);
                    newbegin = start;
                }
            }
            else{
                newend = end;
            }
        }
        else if(f.isShowCode()){

            if(end < sep){
                newend = end;
            }
            else{
                newbegin = start;
            }
        }
        else{

            if(begin >= sep){
                newend = end;
            }
            else{
                newbegin = start;
            }
        }
        sels[0] = newbegin;
        sels[1] = newend;
        return sels;
    }

    /**
     * Returns the visible result text of field for the range. The part before the separator is
     * dropped, and each child in the rest contributes getValidText instead of its raw span. With
     * separator 20, begin 15 and len 10 become begin 20 and len 5.
     */
    private String getText(Field field, long begin, long len){

        if(begin + len < field.getMiddleOffset(doc)){
            return "";
        }
        if(begin < field.getMiddleOffset(doc)){
            len = len - field.getMiddleOffset(doc) + begin;
            begin = field.getMiddleOffset(doc);
        }
        Field child = field.getChild(doc);
        if(child == null){
            return doc.getTextString(begin, len);
        }
        Field begField = getNearbyInsideField(field, begin, true);
        long end = begin + len;
        Field endField = getNearbyInsideField(field, end, false);
        if(begField == null || endField == null){
            return doc.getTextString(begin, len);
        }
        if(begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return doc.getTextString(begin, len);
        }
        if(begField == endField && begField.getStartOffset(doc) < begin
                && begField.getEndOffset(doc) > end){
            // A single child that strictly encloses the range takes over, and the same rule is
            // applied inside it.
            return getText(begField, begin, len);
        }
        String s = "";
        while(begField != null
                && begField.getStartOffset(doc) < end){
            s = s + doc.getTextString(begin, begField.getStartOffset(doc)
                    - begin);
            s = s + begField.getValidText(doc);
            begin = begField.getEndOffset(doc);
            begField = begField.getNextField(doc);
        }
        s = s + doc.getTextString(begin, end - begin);
        return s;
    }

    /**
     * Turns a date format into the text shown when no time is known. Some fixed tokens are removed
     * or replaced with x, then every character in the final character class becomes 0, so
     * yyyy/mm/dd gives 0000/00/00.
     */
    private String getZeroFormat(String format){
        format = format.replaceAll("\\[DBNum1\\]", "").replaceAll("\\[\\$-411\\]", "").replaceAll("AM/PM", "xx")
                .replaceAll("aaaa", "xxx").replaceAll("\u661f\u671fW", "xxx")
                .replaceAll("[y|Y|m|M|d|D|h|H|m|M|s|S|o|O|a|A|e|E|ggge|gggE]", "0");
        return format;
    }

    /**
     * Finds the next field starting after begin: f itself if it does, else its first such child.
     * Otherwise the search climbs to the parent, whose remaining children are checked, and from a
     * top-level field it moves on to the next top-level field.
     */
    private Field gotoNextField(Field f, long begin){
        if(f == null || f.getStartOffset(doc) > begin){
            return f;
        }
        Field child = f.getChild(doc);
        while(child != null){
            if(child.getStartOffset(doc) > begin){
                return child;
            }
            child = child.getNextField(doc);
        }
        if(f.getParent(doc) == null){
            return gotoNextField(f.getNextField(doc), begin);
        }
        else{
            return gotoNextField(f.getParent(doc), begin);
        }
    }

    /**
     * Mirror of gotoNextField for a field starting before begin: f itself if it does, else its
     * last child starting before begin. Otherwise it climbs to the parent or, for a top-level
     * field, continues with Field.getLastField applied to the previous top-level field.
     */
    private Field gotoPreField(Field f, long begin){
        if(f == null || f.getStartOffset(doc) < begin){
            return f;
        }
        Field child = f.getChild(doc);
        Field previouField = null;
        while(child != null && child.getStartOffset(doc) < begin){
            previouField = child;
            child = child.getNextField(doc);
        }
        if(previouField != null){
            return previouField;
        }
        else{
            if(f.getParent(doc) == null){
                return gotoPreField(Field.getLastField(f.getPreField(doc), doc), begin);
            }
            else{
                return gotoPreField(f.getParent(doc), begin);
            }
        }
    }

    /**
     * True when some ID-48 field lies in the range: either it starts at or after begin and its
     * closing marker is at or before the end, or the range runs exactly from its separator to its
     * closing marker. canRemove uses this to block such deletions.
     */
    private boolean hasDocumentField(long begin, long length){
        long end = length + begin;
        Field[] jfield = FUtilities.getAllFields(doc, begin, end);
        if(jfield == null || jfield.length <= 0){
            return false;
        }
        int len = jfield.length;
        for(int i = 0; i < len; i++){
            if(jfield[i].getFieldID() == 48
                    && (jfield[i].getStartOffset(doc) >= begin && jfield[i].getEndOffset(doc) - 1 <= end
                    || jfield[i].getMiddleOffset(doc) == begin && jfield[i].getEndOffset(doc) - 1 == end)){
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first test for a descendant of f with the given ID; f's own ID is not checked.
     */
    private boolean hasSeriesField(Field f, int fieldID){

        Field chlidField = f.getChild(doc);
        while(chlidField != null){
            if(chlidField.getFieldID() == fieldID){
                return true;
            }
            if(hasSeriesField(chlidField, fieldID)){
                return true;
            }
            chlidField = chlidField.getNextField(doc);
        }
        return false;
    }

    /**
     * True when a top-level field with ID 74, or one holding an ID-74 descendant, starts in [2^60,
     * 2^61). The test uses the top-level field's start, not the nested field's.
     */
    private boolean hasStyleRefHF(){
        Field field = getFirstField(64);
        while(field != null){
            long begin = field.getStartOffset(doc);
            if(field.getFieldID() == 74 || hasSeriesField(field, 74)){
                if(begin >= 1152921504606846976L && begin < 2305843009213693952L){
                    return true;
                }
                if(ElementFactory.getAreaType(begin) == 5764607523034234880L){
                    ShapeObject shape = PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), begin);
                    if(doc.getPosition(shape.getPositionID()) >= 1152921504606846976L
                            && begin < 2305843009213693952L){
                        return true;
                    }
                }
            }
            field = field.getNextField(doc);
        }
        return false;
    }

    /**
     * Copies a start, separator and end delta triple, as stored by addTempLongArray, onto the
     * field; resetFieldsPosition then turns the deltas into positions.
     */
    private void initField(Field field, long[] delArray){
        field.setStartDelta(delArray[0]);
        field.setMiddleDelta(delArray[1]);
        field.setEndDelta(delArray[2]);
    }

    /**
     * Writes the result for f at begin, which is the separator offset. With removeFirst set, the
     * existing result is replaced, but locked fields and IDs 87, 66 and 134 are left as they are.
     * Without it, the result is inserted fresh, through hinsertString when isInsert is false.
     */
    private void insertResult(long begin, String field, ESimpleAttributeSet a, Field f, boolean removeFirst, boolean isInsert){
        if((removeFirst && f.isLocked())
                || removeFirst
                        && (f.getFieldID() == 87 || f.getFieldID() == 66 || f.getFieldID() == 134)){
            return;
        }
        ESimpleAttributeSet newAttr = a.copyAttributes();
        // The result is hidden while codes are shown. It is also hidden while results are shown if
        // f sits in its parent's code part, which is hidden in that mode.
        boolean tmpIsFieldHidden = isShowCode;
        Field parentField = f.getParent(doc);
        if(isShowCode == false && parentField != null && parentField.getMiddleOffset(doc) > begin){
            tmpIsFieldHidden = true;
        }
        doc.getAttributeStyleManager().setFieldHidden(newAttr, tmpIsFieldHidden);

        // IDs 64 and 87 appear in both ID lists; the special branch takes them because it is
        // tested first.
        if(isSpecialField(f)){
            if(removeFirst){
                // The old result runs from begin up to the closing marker, which is kept: end -
                // begin - 1 characters.
                doc.remove(begin, f.getEndOffset(doc) - begin - 1);
            }
            doSpecial(begin, field, newAttr, f);
        }
        else if(isNormalField(f)){

            String fd = doNormal(begin, field, newAttr, f);
            if(fd == null){
                fd = "";
            }
            if(removeFirst == false){
                if(fd == null){
                    return;
                }
                if(isInsert == false){
                    ((WPDocument)doc).hinsertString(begin, fd, newAttr);
                    return;
                }
            }
            else{
                // Old result length; separator 20 and end 24 give 3 characters, with the closing
                // marker at 23.
                long len = f.getEndOffset(doc) - begin - 1;
                if(len > 0){
                    Element2[] vc = ElementUtil.getRangeLeaves(doc,
                            begin, len);
                    if(vc != null && vc.length > 0){
                        // a result made only of deleted revisions is left untouched
                        boolean noChange = true;
                        for(int m = 0; m < vc.length; m++){
                            int[] revision = doc.getAttributeStyleManager().getRevision(vc[m].getAttributes());
                            if(revision == null
                                    || doc.getAttributeStyleManager().getRevisionType(revision, 0) != 2){
                                noChange = false;
                                break;
                            }
                        }
                        if(noChange){
                            return;
                        }
                    }
                }
                ESegment segment = OffsetUtil.getSegment(doc, begin, len);
                if(segment != null){
                    String value = segment.toString();
                    if(value == null){
                        return;
                    }
                    // An identical result leaves the text alone; for ID 74 the header and footer
                    // views are still refreshed.
                    if(value.equals(fd)){
                        if(f.getFieldID() == 74){
                            fireViewEventHF();
                        }
                        return;
                    }
                    Element2[] vc = ElementUtil.getRangeLeaves(doc,
                            begin, len);
                    // With tracking off and an old result that is a single leaf with equal
                    // attributes, replaceText swaps the text in one step. Otherwise the old result
                    // is removed and the new one is inserted below.
                    if(vc != null && vc.length == 1 && !doc.isTrackRevisions()){
                        ESimpleAttributeSet a2 = new ESimpleAttributeSet(vc[0].getAttributes(), doc);
                        if(a2.isEqual(newAttr)){
                            doc.replaceText(begin, len, fd);
                            return;
                        }
                    }
                    doc.remove(begin, len);
                }
                else{
                    if(len > 0){
                        doc.remove(begin, len);
                    }
                }
            }
            doc.insertString(begin, fd, newAttr);
        }
        else if(f.getFieldID() == 2){
            if(removeFirst){
                doc.remove(begin, f.getEndOffset(doc) - begin - 1);
            }
            doc.getAttributeStyleManager().setBold(newAttr, true);
            doc.insertString(begin, "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u4e66\u7b7e\u3002", newAttr);
        }
    }

    /**
     * Inserts the opening marker, the separator and the closing marker at begin and registers a
     * Field over them. Its start is the opening marker, its separator offset is just after the
     * separator character and its end is just after the closing marker, so begin 10 gives 10, 12
     * and 13. The separator character is always hidden; the outer markers are hidden unless codes
     * are shown. insertField then inserts the code at start+1 and the result at the separator.
     */
    private Field insertThreeSymbols(long begin, AttributeSet2 a, boolean isInsert, int fieldID){

        doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)a, !isShowCode);
        if(isInsert){
            // insertString returns the offset it actually used, and the other two markers are
            // placed relative to that offset.
            begin = doc.insertString(begin, "{", a);
            doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)a, true);
            doc.insertString(begin + 1, "|", a);
            doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)a, !isShowCode);
            doc.insertString(begin + 2, "}", a);
        }
        else{
            ((WPDocument)doc).hinsertString(begin, "{", a);
            doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)a, true);
            ((WPDocument)doc).hinsertString(begin + 1, "|", a);
            doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)a, !isShowCode);
            ((WPDocument)doc).hinsertString(begin + 2, "}", a);
        }

        Field f = new Field(begin, begin + 2, begin + 3, doc);
        f.setFieldID(fieldID);
        addField(f, 64, false, false);
        return f;
    }

    private boolean isFormField(int fieldId){
        return fieldId == 131
                || fieldId == 132 || fieldId == 133;
    }

    /**
     * True only when pos lies strictly between a top-level field's start and end; a position on
     * the opening marker does not count.
     */
    private boolean isInField(long pos){
        Field field = getOutsideField(pos);
        if(field != null && pos > field.getStartOffset(doc)
                && pos < field.getEndOffset(doc)){
            return true;
        }
        return false;
    }

    /**
     * IDs whose result doNormal computes; updateSingleField and insertResult use this list to
     * decide whether a result applies.
     */
    private boolean isNormalField(Field f){
        int fieldID = f.getFieldID();
        switch(fieldID){
            case 64:
            case 71:
            case 134:
            case 46:
            case 47:
            case 48:
            case 49:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 109:
            case 110:
            case 111:
            case 124:
            case 125:
            case 126:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Linear membership test; a null or empty vector gives false.
     */
    private boolean isSameFieldID(int ID, Vector<Integer> fieldID){
        int len = fieldID == null ? 0 : fieldID.size();
        Integer nID;
        for(int i = 0; i < len; i++){
            nID = fieldID.get(i);
            if(ID == nID.intValue()){
                return true;
            }
        }
        return false;
    }

    /**
     * IDs whose result another handler produces through doSpecial rather than doNormal.
     */
    private boolean isSpecialField(Field f){
        int fieldId = f.getFieldID();
        switch(fieldId){
            case 64:
            case 70:
            case 73:
            case 81:
            case 117:
            case 86:
            case 87:
            case 131:
            case 132:
            case 133:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Sets the lock flag on field and on every descendant, firing one undo edit per field that
     * carries its property bits before and after the change.
     */
    private void lockFields(final Field field, final boolean lock){
        long oldProtities = field.getProtities();
        field.setLocked(lock);
        doc.fireUndoableEditUpdate(
                new FieldUndoEdit(field, oldProtities, field.getProtities()));
        for(Field child = field.getChild(doc); child != null; child = child
                .getNextField(doc)){
            lockFields(child, lock);
        }
    }

    /**
     * Lists the pieces of the copied range that lie outside the copied fields, as [from, to) pairs
     * relative to the range start. For length 50 and fields with deltas [5,12) and [20,30) the
     * result is 0,5, 12,20, 30,50. With no fields, the whole range 0 to length is one piece.
     */
    private long[] recordRange(long rangeLength, Field[] fields){
        long[] rangeArray = null;
        if(fields == null || fields.length == 0){
            rangeArray = new long[2];
            rangeArray[0] = 0;
            rangeArray[1] = rangeLength;
            return rangeArray;
        }
        int len = fields.length;
        rangeArray = new long[(len + 1) * 2];
        long end = 0;
        for(int i = 0; i < len; i++){
            if(i == 0){
                rangeArray[i * 2] = 0;
                rangeArray[i * 2 + 1] = fields[i].getStartDelta();
            }
            else{
                rangeArray[i * 2] = end;
                rangeArray[i * 2 + 1] = fields[i].getStartDelta();
            }
            end = fields[i].getEndDelta();
        }
        rangeArray[len * 2] = fields[len - 1].getEndDelta();
        rangeArray[len * 2 + 1] = rangeLength;
        return rangeArray;
    }

    /**
     * Hides either the code or the result of the field, depending on its show-code state.
     */
    private void setCharacterAttributes(Field field, ESimpleAttributeSet inputAttr){
        // Showing code: the separator and result [separator-1, end-1) are hidden, while the
        // opening marker, the code and the closing marker are shown, and children inside the code
        // part get the same treatment. For start 0, separator 6 and end 8, offsets 5 and 6 are
        // hidden and 0 to 4 and 7 are shown.
        if(field.isShowCode()){
            doc.getAttributeStyleManager().setFieldHidden(inputAttr, true);
            doc.setLeafAttributes(field.getMiddleOffset(doc) - 1, field.getEndOffset(doc) - field.getMiddleOffset(doc), inputAttr);
            doc.getAttributeStyleManager().setFieldHidden(inputAttr, false);
            doc.setLeafAttributes(field.getStartOffset(doc), field.getMiddleOffset(doc) - field.getStartOffset(doc) - 1, inputAttr);
            doc.setLeafAttributes(field.getEndOffset(doc) - 1, 1, inputAttr);
            Field child = field.getChild(doc);
            while(child != null && child.getStartOffset(doc) < field.getMiddleOffset(doc)){
                setCharacterAttributes(child, inputAttr);
                child = child.getNextField(doc);
            }
        }
        else{
            // Showing the result: [start, separator) and the closing marker are hidden and the
            // result is shown, and children inside the result get the same treatment. For the same
            // field, offsets 0 to 5 and 7 are hidden and 6 is shown.
            doc.getAttributeStyleManager().setFieldHidden(inputAttr, true);
            doc.setLeafAttributes(field.getStartOffset(doc), field.getMiddleOffset(doc) - field.getStartOffset(doc), inputAttr);
            doc.setLeafAttributes(field.getEndOffset(doc) - 1, 1, inputAttr);
            doc.getAttributeStyleManager().setFieldHidden(inputAttr, false);
            doc.setLeafAttributes(field.getMiddleOffset(doc), field.getEndOffset(doc) - field.getMiddleOffset(doc) - 1, inputAttr);
            Field child = field.getChild(doc);
            while(child != null){
                if(child.getStartOffset(doc) >= field.getMiddleOffset(doc)){
                    setCharacterAttributes(child, inputAttr);
                }
                child = child.getNextField(doc);
            }
        }

    }

    /**
     * Writes the field again into its own column of the given set; addFields calls it for
     * neighbours whose links it has just changed.
     */
    private void setData(Field field, int fieldType){
        ElementUtil.setObject(doc, doc.getAuxSheet(), fieldType, field.getOwnCol(), field);
    }

    /**
     * The ID is taken from the field name in the code, so editing the code can change the field's
     * type at the next update.
     */
    private void setFieldID(Field f, String code){
        f.setFieldID(FieldUtility.getSuitedFieldIDForName(code));
    }

    /**
     * Assigns consecutive columns from index when neither flag is set; otherwise fields keep the
     * columns they record. addFields passes forceRevision as isUndoRedo and redo as isPaste.
     */
    private void setFieldsIndexInAdvance(Field[] fields, int index, boolean isUndoRedo, boolean isPaste){
        if(!isUndoRedo && !isPaste){
            for(int i = 0; i < fields.length; i++){
                fields[i].setOwnCol(index + i);
            }
        }
    }

    /**
     * Toggles code or result display below f for a range strictly inside it. A leaf toggles
     * itself. Otherwise the child at begin and the last child reaching the range end bound a run
     * of siblings that is toggled, or the work recurses when one child strictly encloses the
     * range. When begin lies in no child, f itself toggles. Returns the start of the first toggled
     * field, or -1 when the end lookup fails.
     */
    private long switchTo(Field f, long begin, long length, ESimpleAttributeSet a){
        if(f.getChild(doc) == null){
            f.setShowCode(!f.isShowCode());
            setCharacterAttributes(f, a);
            return f.getStartOffset(doc);
        }
        Field firstField = getCurrentFieldInField(f, begin);
        Field parent = f;
        if(firstField != null && parent != firstField){
            boolean isFinished = false;
            Field endField = getCurrentNearbyInsideField(parent, begin + length, false);
            if(endField != null && endField != parent
                    && firstField.getStartOffset(doc) <= endField.getStartOffset(doc)){
                if(firstField == endField && begin > firstField.getStartOffset(doc)
                        && begin + length < firstField.getEndOffset(doc)){

                    return switchTo(firstField, begin, length, a);
                }
                Field nextField = firstField;
                while(isFinished == false && nextField != null){
                    if(nextField == endField){
                        isFinished = true;
                    }
                    nextField.setShowCode(!nextField.isShowCode());
                    setCharacterAttributes(nextField, a);
                    nextField = nextField.getNextField(doc);
                }

                return firstField.getStartOffset(doc);
            }
            else{
                return -1;
            }
        }
        else{
            parent.setShowCode(!parent.isShowCode());
            setCharacterAttributes(parent, a);
            return parent.getStartOffset(doc);
        }
    }

    /**
     * Recomputes parent after its children. Only children in the code part are updated, because
     * their results feed the code that getValidFieldCode reads; children in the result part are
     * not visited. fieldID must be sorted for binarySearch, and null updates every ID. Every
     * visited field is appended to vec, whether it matched or not.
     */
    private void update(Field parent, int[] fieldID, Vector<Field> vec){
        if(parent == null){
            return;
        }
        Field childField = parent.getChild(doc);
        if(childField != null){
            while(childField != null
                    && childField.getStartOffset(doc) < parent.getMiddleOffset(doc)){
                update(childField, fieldID, vec);
                childField = childField.getNextField(doc);
            }
            if((fieldID == null || Arrays.binarySearch(fieldID, parent.getFieldID()) >= 0)){
                // With children, the code is rebuilt from the text with child results substituted
                // (keepResult false); a leaf reads its raw code text.
                updateSingleField(parent, false);
            }
        }
        else{
            if(fieldID == null || Arrays.binarySearch(fieldID, parent.getFieldID()) >= 0){
                updateSingleField(parent, true);
            }
        }
        if(vec != null){
            vec.add(parent);
        }
    }

    /**
     * Searches parent's descendants for fields whose ID is in the sorted array and updates each
     * hit together with its subtree; non-matching children are searched further down.
     */
    private void updateFieldsInField(Field parent, int[] fieldID, Vector<Field> vec){
        Field childField = parent.getChild(doc);
        while(childField != null){
            if(Arrays.binarySearch(fieldID, childField.getFieldID()) >= 0){
                update(childField, fieldID, vec);
            }
            else{
                updateFieldsInField(childField, fieldID, vec);
            }
            childField = childField.getNextField(doc);
        }
    }

    /**
     * Rebuilds one field's result from its current code. Fields outside both ID lists, and fields
     * with empty code, are skipped. The ID is refreshed from the code first, so an ID-86 field
     * goes to the table handler and returns before any display or result change.
     */
    private void updateSingleField(Field f, boolean keepResult){
        if(isSpecialField(f) == false && isNormalField(f) == false){
            return;
        }

        long realBegin = f.getStartOffset(doc);
        long realEnd = f.getMiddleOffset(doc);

        String fieldCode = null;
        if(keepResult){
            // The raw code length excludes the opening marker and the separator character; start 0
            // and separator 6 give 4 characters read from offset 1.
            long len = realEnd - realBegin - 2;
            if(len > 0){
                fieldCode = doc.getTextString(realBegin + 1, len);
            }
            else{
                fieldCode = "";
            }
        }
        else{
            fieldCode = getValidFieldCode(f);
        }
        if(fieldCode == null || fieldCode.length() < 1){
            return;
        }
        setFieldID(f, fieldCode);
        if(f.getFieldID() == 86){
            ((TOCHandler)doc.getHandler(13)).update(f);
            return;
        }
        // The field is brought to the global display mode before its result is rewritten.
        if(f.isShowCode() != isShowCode){
            f.setShowCode(isShowCode);
            setCharacterAttributes(f, new ESimpleAttributeSet());
        }
        ESimpleAttributeSet newAttr = null;

        // With the merge-format switch, the new result takes the attributes of the old result's
        // first character; otherwise it takes those of the character at start+2, inside the code.
        if(FieldUtility.hasSwitch(fieldCode, "\\* mergeformat", true)){
            newAttr = new ESimpleAttributeSet(doc.getLeaf(f.getMiddleOffset(doc)).getAttributes(), doc);
        }
        else{
            newAttr = new ESimpleAttributeSet(doc.getLeaf(f.getStartOffset(doc) + 2).getAttributes(), doc);
        }
        insertResult(f.getMiddleOffset(doc), fieldCode, newAttr, f, true, true);
        // Clears the formatted mark that setStates sets.
        f.setFormated(false);


    }

    /**
     * Single-field form of addFields.
     */
    public void addField(Field f, int fieldType, boolean forceRevision, boolean redo){
        addFields(new Field[] { f }, fieldType, forceRevision, redo);
    }

    /**
     * Links the given fields into the field chain and stores them in the aux sheet.
     */
    public void addFields(Field[] fields, int fieldType, boolean forceRevision, boolean redo){
        // fields must be in document order and form one run, since only the first and last
        // elements are used to place it in the chain.
        if(fields == null || fields.length <= 0){
            return;
        }

        // Current column count; new fields are numbered from here.
        int colIndex = ElementUtil.getColumnCount(doc.getAuxSheet(), fieldType);

        Field firstField = getFirstField(fieldType);

        setFieldsIndexInAdvance(fields, colIndex, forceRevision, redo);

        if(firstField != null){

            Field field1 = fields[0];
            Field field2 = fields[fields.length - 1];
            long preBegin = field1.getStartOffset(doc);
            long nextEnd = field2.getEndOffset(doc);
            // Walks the top-level chain once. An existing field that starts before the new run
            // either encloses it, so the run becomes its children, or is passed over; after the
            // last field the run is appended. At the first field starting at or after the run
            // start, the run is inserted before it.
            while(firstField != null){
                if(firstField.getStartOffset(doc) < preBegin){

                    // Enclosing case, for example an existing [0,100) and a new run [10,20): the
                    // run becomes children of the existing field, and the neighbours and parent
                    // whose links changed are written back with setData.
                    if(firstField.getEndOffset(doc) > nextEnd){
                        firstField.addChildren(fields, doc);
                        addFieldsToDoors(fields, fieldType, colIndex,
                                forceRevision, redo);
                        Field field = field1.getPreField(doc);
                        if(field != null){
                            setData(field, fieldType);
                        }
                        if(field2.getNextField(doc) != null){
                            setData(field2.getNextField(doc), fieldType);
                        }
                        if(field1.getParent(doc) != null
                                && field != field1.getParent(doc)
                                && field1.getParent(doc) != field2.getNextField(doc)){
                            setData(field1.getParent(doc), fieldType);
                        }
                        break;
                    }
                    else{
                        if(firstField.getNextField(doc) != null){
                            firstField = firstField.getNextField(doc);
                            continue;
                        }
                        else{
                            // The last top-level field was reached without an enclosing field, so
                            // the run is appended after it.
                            firstField.setNextField(field1);
                            field1.setPreField(firstField);
                            addFieldsToDoors(fields, fieldType, colIndex,
                                    forceRevision, redo);
                        }
                    }
                }
                else{
                    // Inserts the run before the current field and links it after that field's
                    // predecessor, if there is one.
                    field2.setNextField(firstField);
                    Field preField = firstField.getPreField(doc);
                    field1.setPreField(preField);
                    if(preField != null){
                        setData(preField, fieldType);
                        preField.setNextField(field1);
                    }
                    firstField.setPreField(field2);
                    addFieldsToDoors(fields, fieldType, colIndex,
                            forceRevision, redo);
                }
                // The field where the walk stopped is written back too, since one of its links
                // changed.
                setData(firstField, fieldType);
                break;
            }
        }
        else{
            addFieldsToDoors(fields, fieldType, colIndex,
                    forceRevision, redo);
        }

        // The undo edit records the added fields and their column set.
        if(doc.getUndoFlag()){
            doc.fireUndoableEditUpdate(
                    new FieldUndoEdit(this, fields, fieldType, true));
        }
    }

    /**
     * Highlights whole fields, never parts of them. A collapsed range highlights the top-level
     * field at that offset; a non-empty one highlights every top-level field from the first ending
     * after its start to the last reaching its end. The two offsets may come in either order.
     */
    public void addHighlight(long p0, long p1,
            HighlightPainter p){
        long endOffset;
        long beginOffset;
        if(p0 <= p1){
            endOffset = p1;
            beginOffset = p0;
        }
        else{
            endOffset = p0;
            beginOffset = p1;
        }

        if(p0 == p1){
            Field f = getOutsideField(beginOffset);
            if(f != null){
                p.setRange(true,
                        f.getStartOffset(doc), f.getEndOffset(doc), false, false);
            }
        }
        else{
            Field begField = getNearbyOutsideField(beginOffset, true);
            Field endField = getNearbyOutsideField(endOffset, false);
            if(begField == null || endField == null
                    || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
                return;
            }
            Field[] fields = Field.getFields(begField, endField, doc);
            int len = fields.length;
            for(int i = 0; i < len; i++){
                p.setRange(true,
                        fields[i].getStartOffset(doc),
                        fields[i].getEndOffset(doc), false, false);
            }
        }
    }

    /**
     * Public no-argument form with an empty body; the private overloads do the chain rebuilding.
     */
    public void buildChain(){
    }

    /**
     * Format changes are allowed for every ID except 86, 81, 87 and 59.
     */
    public boolean canChangeFormat(int fieldId){
        return fieldId != 86 && fieldId != 81 && fieldId != 87
                && fieldId != 59;
    }

    /**
     * True only in a word-type document that has fields, in a paragraph longer than one character,
     * when the innermost field at begin is ID 66 with the \l switch, or ID 71, 73 or 70 with the
     * \h switch. getFiledTypeObject_Hyperlink applies the same test and returns the field.
     */
    public boolean canGotoAim(long begin){

        if(TextControl.isWordType(doc.getContentType())){
            Element2 para = doc.getParagraph(begin);
            if(FUtilities.hasField(doc)){
                if(doc.getTextString(para.getStartOffset(doc), para.getLength(doc)).length() > 1){
                    Field f = getInsideField(begin, false);
                    if(f != null){
                        int fieldID = f.getFieldID();
                        if(fieldID == 66){
                            String field = FieldUtility.getFieldCode(doc, f);
                            if(field != null
                                    && FieldUtility.hasSwitch(field, "\\l", true)){
                                return true;
                            }

                        }
                        else if(fieldID == 71 || fieldID == 73
                                || fieldID == 70){
                            String field = FieldUtility.getFieldCode(doc, f);
                            if(field != null
                                    && FieldUtility.hasSwitch(field, "\\h", true)){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Decides whether [begin, begin+length) may be deleted. It returns true while cancelLink is
     * set, when the document has no fields, or when the range touches no field.
     */
    public boolean canRemove(long begin, long length){

        if(cancelLink){
            return true;
        }
        Field firstField = getFirstField(64);
        if(firstField == null){
            return true;
        }
        // With fields [10,20) and [30,40), the range [22,28) gives a start field of [30,40) and an
        // end field of [10,20); the start field begins after the end field, so no field is
        // touched.
        Field startField = getNearbyOutsideField(begin, true);
        Field endField = getNearbyOutsideField(begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return true;
        }
        else{
            // Document fields with ID 48 block the deletion while checking is on, and a keyed
            // error message is shown.
            if(isCheck() && hasDocumentField(begin, length)){
                AwManager.showErrorKey("w11142");
                return false;
            }
            // A single touched field is checked by the private rules; several fields must be
            // covered completely, from the first field's start to the last field's end.
            if(startField == endField){
                return canRemove(startField, begin, length);
            }
            else{
                if(startField.getStartOffset(doc) >= begin
                        && endField.getEndOffset(doc) <= begin + length){

                    return true;
                }
                else{
                    return false;
                }
            }
        }
    }

    /**
     * Replaces the code text between the opening marker and the separator, using the attributes of
     * the first code character, and optionally recomputes the result. For start 0 and separator 6,
     * the 4 characters at offsets 1 to 4 are replaced.
     */
    public void changeCode(Field field, String newCode, boolean isUpdate){
        long offset;
        offset = field.getStartOffset(doc) + 1;
        ESimpleAttributeSet a = new ESimpleAttributeSet(doc.getLeaf(offset)
                .getAttributes(), doc);
        doc.remove(offset, field.getMiddleOffset(doc)
                - 1 - offset);
        doc.insertString(offset, newCode, a);
        if(isUpdate){
            update(field);
        }
    }

    /**
     * Replaces the code of every field with fieldId that FUtilities finds in the range, then
     * updates only that ID over the range. Revision tracking is turned off for the edit and
     * restored afterwards; when no fields are found, nothing happens.
     */
    public void changeFieldCode(long begin,long length,int fieldId,String newCode){
    	Field[] fields = FUtilities.getAllFields(this.doc, begin, begin+length);
    	if(fields != null){
    		boolean isTrackRevisions = doc.isTrackRevisions();
    		doc.setTrackRevisions(false);
    		for(int i=0;i<fields.length;i++){
    			if(fields[i] == null){
    				continue;
    			}
    			if(fields[i].getFieldID()==fieldId){
    				long offset = fields[i].getStartOffset(doc)+1;
    				ESimpleAttributeSet a = new ESimpleAttributeSet(doc.getLeaf(offset)
                            .getAttributes(), doc);
    				doc.remove(offset, fields[i].getMiddleOffset(doc)
                            - 1 - offset);
    				doc.insertString(offset, newCode, a);
    			}
    		}
    		update(begin, length, new int[]{fieldId});
    		doc.setTrackRevisions(isTrackRevisions);
    	}
    }

    /**
     * Turns a field into ordinary text and removes it from the chain and the sheet. A top-level
     * field's span is marked as neither hidden nor a field, and IDs 73, 71 and 70 also have their
     * target set to 0. A nested field gets an empty attribute set over its span.
     */
    @Override
    public void changeFieldToNormalText(Field field){
        long begin = field.getStartOffset(doc);
        long end = field.getEndOffset(doc);
        ESimpleAttributeSet newAttrs = new ESimpleAttributeSet();
        if(field.getParent(doc) == null){
            doc.getAttributeStyleManager().setFieldHidden(newAttrs, false);
            doc.getAttributeStyleManager().setIsField(newAttrs, false);
            if(field.getFieldID() == 73
                    || field.getFieldID() == 71
                    || field.getFieldID() == 70){
                doc.getAttributeStyleManager().setTarget(newAttrs, 0);
            }
        }
        doc.setLeafAttributes(begin, end - begin, newAttrs);
        // While cancelLink is set, remove and canRemove step aside during the text edits, because
        // removeField unlinks this field directly afterwards.
        cancelLink = true;
        // a drop-down form field is replaced by the text of its items
        if (FormFieldHandler.isDropDownField(field)) {
            String str = FormFieldHandler.getDropDownItems(field, doc.getSharedAttrLib());
            long start = field.getStartOffset(doc);
            Element2 attr = doc.getLeaf(start);
            ((RawDocument) doc).hremove(start, field.getEndOffset(doc) - start);
            ((RawDocument) doc).hinsertString(start, str, attr.getAttributes());
        } else
            field.changeFieldToNormalText(doc);
        cancelLink = false;
        removeField(field, 64);
    }

    /**
     * Converts every field with ID flag, in all areas, to plain text. getSeriesFields collects
     * them first, so the conversions, which unlink fields, do not disturb the walk.
     */
    public void changeFieldsToNormalText(int flag){
        if(tempVector == null){
            tempVector = new Vector<Field>();
        }
        else{
            tempVector.clear();
        }

        Vector<Field> v = getSeriesFields(flag);
        if(v == null){
            return;
        }
        int size = v.size();
        for(int i = 0; i < size; i++){
            changeFieldToNormalText(v.get(i));
        }
        tempVector.clear();
        tempVector = null;
    }

    /**
     * Converts each top-level field the range touches. The next field is read before converting,
     * because conversion unlinks the current one. The loop ends at the end field or at the first
     * field starting at or after the range end.
     */
    public void changeFieldsToNormalText(long begin, long length){

        Field startField = getNearbyOutsideField(begin, true);
        Field endField = getNearbyOutsideField(begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }

        boolean finish = false;
        Field next;
        while(startField != null){

            finish = (startField == endField || startField.getStartOffset(doc) >= begin + length);
            next = startField.getNextField(doc);
            changeFieldToNormalText(startField);
            if(finish){
                return;
            }
            startField = next;
        }
    }

    /**
     * Same walk, converting only IDs 131, 132 and 133 and leaving other fields in place.
     */
    public void changeFormFieldsToNormalText(long begin, long length){

        Field startField = getNearbyOutsideField(begin, true);
        Field endField = getNearbyOutsideField(begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }
        boolean finish = false;
        Field next;
        while(startField != null){
            finish = (startField == endField || startField.getStartOffset(doc) >= begin + length);
            next = startField.getNextField(doc);
            if(isFormField(startField.getFieldID())){
                changeFieldToNormalText(startField);
            }
            if(finish){
                return;
            }
            startField = next;
        }

    }

    /**
     * Toggles the selection switch of the ID-124 field at pos: "\& selecte" becomes "\&
     * unselected" and back, matched ignoring case. Returns the field end after the change, or pos
     * when there is no such field or no switch to toggle.
     */
    public long changeOption(long pos, long end){

        boolean changed = true;
        // p and p1 test the whole code for the switch preceded by spaces; p2 and p3 rewrite only
        // the switch text.
        Pattern p = Pattern.compile(".* +\\\\\\& +selecte.*", Pattern.CASE_INSENSITIVE);
        Pattern p1 = Pattern.compile(".* +\\\\\\& +(unselected).*", Pattern.CASE_INSENSITIVE);
        Pattern p2 = Pattern.compile("\\\\\\& +selecte", Pattern.CASE_INSENSITIVE);
        Pattern p3 = Pattern.compile("\\\\\\& +unselected", Pattern.CASE_INSENSITIVE);
        String str = "";
        Field field = getInsideField(pos, true);
        if(field == null || field.getFieldID() != 124){
            return pos;
        }

        str = FieldUtility.getFieldCode(doc, field);
        if(p.matcher(str).matches()){
            str = p2.matcher(str).replaceAll("\\\\\\& unselected");
        }
        else if(p1.matcher(str).matches()){
            str = p3.matcher(str).replaceFirst("\\\\\\& selecte");
        }
        else{
            changed = false;
        }
        if(changed){

            // With revision tracking on, a new field with the changed code is inserted after the
            // old one and the old field is removed as a whole, instead of editing the code in
            // place; the returned offset is the new field's end.
            if(doc.isTrackRevisions()){
                ESimpleAttributeSet oldAttrs = new ESimpleAttributeSet(doc.getLeaf(field.getMiddleOffset(doc)).getAttributes(), doc);
                Field newField = insertField(field.getEndOffset(doc), 124, str);
                doc.remove(field.getStartOffset(doc), field.getEndOffset(doc) - field.getStartOffset(doc));
                return newField.getEndOffset(doc);
            }

            ESimpleAttributeSet a = new ESimpleAttributeSet(doc.getLeaf(
                    field.getStartOffset(doc) + 1).getAttributes(), doc);
            // In-place edit: the code [start+1, separator-1) is replaced and the result is
            // recomputed from it.
            doc.remove(field.getStartOffset(doc) + 1,
                    field.getMiddleOffset(doc) - 2 - field.getStartOffset(doc));
            doc.insertString(field.getStartOffset(doc) + 1, str, a);
            update(field);
            return field.getEndOffset(doc);
        }
        return pos;
    }

    /**
     * Runs the private per-field conversion on every top-level field the range touches, reading
     * the next field before each call.
     */
    public void changeSpecialFieldsForPG(long begin, long length){

        Field startField = getNearbyOutsideField(begin, true);
        Field endField = getNearbyOutsideField(begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }
        boolean finish;
        Field next;
        while(startField != null){
            finish = (startField == endField || startField.getStartOffset(doc) >= begin + length);
            next = startField.getNextField(doc);
            changeSpecialFieldsForPG(startField);
            if(finish){
                return;
            }
            startField = next;
        }
    }

    public void changedUpdate(DocumentEvent e){
    }

    /**
     * Records the fields touched by [begin, begin+length) in the clipboard binder and returns
     * their root rows, or null when the range touches no field or nothing was copied. A range
     * strictly inside one field copies only the enclosed children and stores the plain-text gaps
     * between them. Otherwise each touched top-level field is copied with its subtree.
     */
    @Override
    public int[][] copy(Document2 doc1, long begin, long length,
            DocumentMetadata binder){
        Field startField = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field endField = getNearbyOutsideField(end, false);

        if(startField == null || endField == null
                || startField.getStartOffset(doc1) > endField.getStartOffset(doc1)){
            return null;
        }
        ArrayList<Integer> data = new ArrayList<Integer>();
        // dealFormField matches the binder's form field offsets to copied form fields and fills
        // hmap, which the binder already holds.
        ArrayList<long[]> list = binder.getFormFieldOffs();
        HashMap<String, Integer> hmap = new HashMap<String, Integer>();
        binder.setFormFieldHash(hmap);
        if(startField == endField && startField.getStartOffset(doc1) < begin
                && startField.getEndOffset(doc1) > end){
            long[] noFieldRange = recordRange(length, copyFields(startField, begin, length, binder.getClipBinder(), data,
                    64, hmap, list));
            if(noFieldRange != null){
                ((WPClipItemInfo)binder).noFieldRanges = noFieldRange;
                // Marks the binder as carrying a partial copy under flag 4, the value getFlag
                // returns.
                binder.setCopyFucFlag(true, 4);
            }
        }
        else{
            Field[] fields = Field.getFields(startField, endField,
                    doc1);
            int len = fields.length;
            for(int i = 0; i < len; i++){
                if(checkPosition(fields[i]) == false){
                    continue;
                }
                fields[i].initDelta(begin, doc1);
                copyField(begin, fields[i], doc1.getAuxSheet(),
                        64, fields[i].getOwnCol(),
                        binder.getClipBinder(), 64,
                        -1, data, hmap, list);
            }
        }
        if(data.size() <= 0){
            return null;
        }

        // Converts the recorded triples into root rows tied to the aux sheet's id.
        int[][] rtn = WPClipItemInfo.convertCliptoData(data, doc1.getAuxSheet()
                .getID(), 1);

        if(isInHF(begin) && rtn != null && rtn.length > 0){
            // remember the paragraph text shown by STYLEREF fields in headers and footers
            Vector vector = new Vector();
            // Each ID-74 root adds a triple: its root index, an empty slot for the pasted field,
            // and its separator offset, which doStyleRef_copy then replaces with the displayed
            // text.
            for (int i = 0; i < rtn.length; i++) {
                Object obj = binder.getRootObject(rtn[i][2], rtn[i][0], rtn[i][3], rtn[i][4]);
                Field f = (Field) obj;
                if(f.getFieldID() == 74){
                    vector.add(Integer.valueOf(i));
                    vector.add(null);
                    vector.add(Long.valueOf(f.getMiddleOffset(doc1)));
                }
            }
            if(vector.size() > 0){
                doStyleRef_copy(begin, vector);
                binder.setFieldVec(vector);
            }
        }

        // addTempLongArray must see the same order of rtn as paste, which reads the deltas by root
        // index.
        binder.addFieldRoots(rtn);
        addTempLongArray(rtn, binder);
        return rtn;
    }

    /**
     * Builds fields from offset triples in delArray, used directly as start, separator and end, as
     * children of parent. All go into column set 64 with consecutive new columns and one undo edit
     * each. With one ID, every triple becomes a sibling child of parent. With two IDs, triples
     * come in pairs and the second becomes the only child of the first; for example six offsets
     * and IDs {a, b} give one field a holding field b, in an array of length 2.
     */
    public Field[] createFields(Field parent, long[] delArray,
            int[] fieldIDs){

        int childCount = fieldIDs.length;
        Field[] fields = new Field[delArray.length / 3];
        int colIndex = ElementUtil.getColumnCount(
                getDocument().getAuxSheet(), 64);
        Field preField = null;
        Field currentField;
        int m = 0;
        for(int i = 0; i < delArray.length;){
            currentField = new Field(delArray[i], delArray[i + 1], delArray[i + 2], doc);
            currentField.setShowCode(false);
            currentField.setFieldID(fieldIDs[0]);
            currentField.setOwnCol(colIndex + m++);
            currentField.setParent(parent);
            if(preField != null){
                currentField.setPreField(preField);
                preField.setNextField(currentField);
            }
            else{
                // The first outer field becomes parent's child; later outer fields are linked
                // after the previous outer field.
                parent.setChild(currentField);
            }
            ElementUtil.setObject(
                    doc, doc.getAuxSheet(), 64, colIndex + m
                            - 1, currentField);
            doc.fireUndoableEditUpdate(
                    new FieldUndoEdit(this, new Field[] { currentField },
                            64, true));
            fields[m - 1] = currentField;
            preField = currentField;
            if(childCount > 1){
                currentField = new Field(delArray[i + 3], delArray[i + 4], delArray[i + 5], doc);
                currentField.setShowCode(false);
                currentField.setFieldID(fieldIDs[1]);
                currentField.setOwnCol(colIndex + m++);
                currentField.setParent(preField);
                preField.setChild(currentField);
                ElementUtil.setObject(
                        doc, doc.getAuxSheet(), 64, colIndex + m
                                - 1, currentField);
                doc.fireUndoableEditUpdate(
                        new FieldUndoEdit(this, new Field[] { currentField },
                                64, true));
                fields[m - 1] = currentField;
            }
            i += 3 * childCount;
        }

        return fields;
    }

    @Override
    public int[][] cut(Document2 doc1, long begin, long length,
            DocumentMetadata binder){
        // Cut records fields in the same way as copy.
        return copy(doc1, begin, length, binder);
    }

    /**
     * Removes the whole text of the first ID-48 field whose stored name equals name; an unknown
     * name changes nothing.
     */
    public void deleteDocumentField(String name){
        Field field = getDocumentField(name);
        if(field != null){
            doc.remove(field.getStartOffset(doc), field.getEndOffset(doc)
                    - field.getStartOffset(doc));
        }
    }

    @Override
    public void dispose(){
        // After this, run returns at once because doc is null.
        doc = null;
        if(tempVector != null){
            tempVector.clear();
            tempVector = null;
        }
    }

    /**
     * Computes a document property result for key from the code in field, formatting numbers and
     * text according to the code's switches. For Author, Comments, Keywords, Subject and Title, a
     * custom value in the code is also written into the workbook info before it is shown, so such
     * a field both sets and displays the value. Null arguments or an unknown key give null.
     */
    public String doDocProtities(String field, String key){
        String s = null;
        DoorsWorkbook book = null;
        if(field != null && key != null){
            SimpleTextView h = handWord;
            if(h == null){
                h = TextControl.getActiveView();
            }
            // Author reads and writes the active workbook when a view is bound, and the document's
            // own workbook otherwise.
            if("Author".equalsIgnoreCase(key)){
                String author = FieldUtility.getCustomText(field, 88);
                if (handWord == null)
                    book = (doc.getSysSheet().getParent());
                else
                    book = (DoorsRegistry.getActive());
                if(author != null && !author.trim().equals("")){
                    DoorsInfoAccessor.setVersion(book, author.trim());
                }
                else{
                    author = DoorsInfoAccessor.getVersion(book);
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), author);
            }
            else if("Comments".equalsIgnoreCase(key)){
                String comments = FieldUtility.getCustomText(field, 89);
                if(comments != null && !comments.trim().equals("")){
                    DoorsInfoAccessor.setKeywords(doc.getAuxSheet().getParent(),
                            comments.trim());
                }
                else{
                    comments = DoorsInfoAccessor.getKeywords(doc.getAuxSheet()
                            .getParent());
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), comments);
            }
            else if("CreateDate".equalsIgnoreCase(key)){
                if (handWord == null)
                    book = doc.getSysSheet().getParent();
                else
                    book = DoorsRegistry.getActive();
                // A zero stored time that has a text form is parsed from that text as a number;
                // otherwise the stored milliseconds go through getDoubleTime.
                double r = DoorsInfoAccessor.getModifiedTime(book) == 0
                        && DoorsInfoAccessor.getModifiedTimeText(book) != null
                        ? MainApp.getInstance().getMainControl().getSsMainControl().parseNumber(
                                DoorsInfoAccessor.getModifiedTimeText(book), null, 3)
                        : getDoubleTime(DoorsInfoAccessor.getModifiedTime(book));
                String format = FieldUtility.getTimeDateFormat(field);
                if(format == null || format.trim().equals("")){
                    format = (String)DoorsRegistry.getSetting(0, 36, 2);
                }

                s = SolidLinkUtils.formatNumber(r, format);
            }
            else if("EditTime".equalsIgnoreCase(key)){
                int fullFlag = FieldUtility.getNumberFormat(field);
                // The stored total is divided by 60 in integer arithmetic, so 150 gives 2.
                int anim = (int)DoorsInfoAccessor.getTotalTime(DoorsRegistry.getActive()) / 60;
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, anim);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)anim);
                    }
                    else{
                        s = anim + "";
                    }
                }
            }
            else if("FileName".equalsIgnoreCase(key)){
                int fullFlag = FieldUtility.getTextFormat(field);
                boolean hasPathFlag = FieldUtility.hasSwitch(field, "\\p", true);
                if (this.handWord == null)
                    book = doc.getSysSheet().getParent();
                else
                    book = DoorsRegistry.getActive();
                String fullData;
                // The \p switch keeps the full book name; without it only the last path element is
                // kept, so dir/a.x gives a.x.
                if(hasPathFlag){
                    fullData = book.getBookName();
                }
                else{
                    File file = new File(book.getBookName());
                    fullData = file.getName();
                }
                s = FieldUtility.getFormatedText(fullFlag, FieldUtility.getFormatedText(fullFlag, fullData));
            }
            else if("FileSize".equalsIgnoreCase(key)){
                // With \k the size is in whole kilobytes, so 3,145,728 bytes give 3072; with \m it
                // is in whole megabytes, giving 3; with neither it stays in bytes.
                long length = doc.getSysSheet().getParent().getMainSave().getSourceFile().length();
                int anim = 0;
                if(FieldUtility.hasSwitch(field, "\\k", true)){
                    anim = (int) length / 1024;
                }
                else{
                    boolean inMegabytes = FieldUtility.hasSwitch(field, "\\m", true);
                    anim = (int) length;
                    if(inMegabytes){
                        anim = anim / (1024 * 1024);
                    }
                }
                int fullFlag = FieldUtility.getNumberFormat(field);
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, anim);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)anim);
                    }
                    else{
                        s = anim + "";
                    }
                }
            }
            else if("Keywords".equalsIgnoreCase(key)){
                String keywords = FieldUtility.getCustomText(field, 95);
                if(keywords != null && !keywords.trim().equals("")){
                    DoorsInfoAccessor.setOwner(doc.getAuxSheet().getParent(),
                            keywords.trim());
                }
                else{
                    keywords = DoorsInfoAccessor.getOwner(doc.getAuxSheet()
                            .getParent());
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), keywords);
            }
            else if("LastSavedBy".equalsIgnoreCase(key)){
                s = DoorsInfoAccessor.getRemark(doc.getAuxSheet().getParent());
                if(s != null && !s.trim().equals("")){
                    s = FieldUtility.getFormatedText(FieldUtility
                            .getTextFormat(field), s);
                }
            }
            else if("NumChars".equalsIgnoreCase(key)){
                int fullFlag = FieldUtility.getNumberFormat(field);
                int n = DocumentStatistics.countChars(doc, false, false);
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, n);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)n);
                    }
                    else{
                        s = n + "";
                    }
                }
            }
            else if("NumPages".equalsIgnoreCase(key)){
                int fullFlag = FieldUtility.getNumberFormat(field);
                // The page count is 1 when there is no view, and the code's page number adjustment
                // from FieldUtility.getPageNumber is added.
                int n = 1;
                if(h != null){
                    n = BorderUtil.getPageCount(h, 10);
                }
                n += FieldUtility.getPageNumber(field);
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, n);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)n);
                    }
                    else{
                        s = n + "";
                    }
                }
            }
            else if("NumWords".equalsIgnoreCase(key)){
                int fullFlag = FieldUtility.getNumberFormat(field);
                int n = DocumentStatistics.countWords(h);
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, n);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)n);
                    }
                    else{
                        s = n + "";
                    }
                }
            }
            else if("PrintDate".equalsIgnoreCase(key)){
                double r = 0;
                // true while no print time is known: the format is then shown with zeros
                boolean flag = true;
                // A zero stored time with a non-empty text form is parsed, and a non-zero time is
                // converted. When neither applies, flag stays true and the format is shown as
                // zeros through getZeroFormat.
                if(DoorsInfoAccessor.getSavedTime(DoorsRegistry.getActive()) == 0
                        && DoorsInfoAccessor.getSavedTimeText(DoorsRegistry.getActive()) != null){
                    String time = DoorsInfoAccessor.getSavedTimeText(DoorsRegistry.getActive());
                    if(time.length() >= 1){
                        r = MainApp.getInstance().getMainControl().getSsMainControl().parseNumber(time, null, 3);
                        flag = false;
                    }
                }
                else{
                    if(DoorsInfoAccessor.getSavedTime(DoorsRegistry.getActive()) != 0){
                        flag = false;
                    }
                    r = getDoubleTime(DoorsInfoAccessor.getSavedTime(DoorsRegistry.getActive()));
                }


                String format = FieldUtility.getTimeDateFormat(field);
                if(format == null || format.trim().equals("")){
                    format = (String)DoorsRegistry.getSetting(0, 36, 2);
                }
                if(flag == true){
                    s = getZeroFormat(format);
                }
                else{
                    s = SolidLinkUtils.formatNumber(r, format);
                }
            }
            else if("RevNum".equalsIgnoreCase(key)){
                int anim = DoorsInfoAccessor
                        .getPages(doc.getAuxSheet().getParent());
                int fullFlag = FieldUtility.getNumberFormat(field);
                if(fullFlag != -1){
                    s = FieldUtility.getFormatedNum(fullFlag, anim);
                }
                else{
                    String halfFlag = FieldUtility.getNumberPictureFormat(field);
                    if(halfFlag != null && !halfFlag.trim().equals("")){
                        s = FieldUtility.getFormatedNumberPicture(halfFlag, (double)anim);
                    }
                    else{
                        s = anim + "";
                    }
                }
            }
            else if("SaveDate".equalsIgnoreCase(key)){
                double r = getDoubleTime(DoorsInfoAccessor.getCreateTime(DoorsRegistry.getActive()));
                // When the stored time is zero and a text form exists, that text is returned as it
                // is, without formatting.
                if(DoorsInfoAccessor.getCreateTime(DoorsRegistry.getActive()) == 0
                        && DoorsInfoAccessor.getCreateTimeText(DoorsRegistry.getActive()) != null){
                    s = DoorsInfoAccessor.getCreateTimeText(DoorsRegistry.getActive());
                }
                else{
                    String format = FieldUtility.getTimeDateFormat(field);
                    if(format == null || format.trim().equals("")){
                        format = (String)DoorsRegistry.getSetting(0, 36, 2);
                    }
                    s = SolidLinkUtils.formatNumber(r, format);
                }
            }
            else if("Subject".equalsIgnoreCase(key)){
                String subject = FieldUtility.getCustomText(field, 100);
                if(subject != null && !subject.trim().equals("")){
                    DoorsInfoAccessor.setLocation(doc.getAuxSheet().getParent(),
                            subject.trim());
                }
                else{
                    subject = DoorsInfoAccessor.getLocation(doc.getAuxSheet()
                            .getParent());
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), subject);
            }
            else if("Template".equalsIgnoreCase(key)){
                // The template path is fixed: the registry template directory plus Normal.eit.
                // Without \p, only the file name is shown.
                String prolongurl = "Normal.eit";
                String templet = DoorsRegistry.getTemplateDir() + File.separator + prolongurl;
                boolean hasPathFlag = FieldUtility.hasSwitch(field, "\\p", true);

                if(templet != null && !hasPathFlag){
                    File fileName = new File(templet);
                    templet = fileName.getName();
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), templet);

            }
            else if("Title".equalsIgnoreCase(key)){
                String ti = FieldUtility.getCustomText(field, 102);
                if(ti != null && !ti.trim().equals("")){
                    DoorsInfoAccessor.setTitle(doc.getAuxSheet().getParent(),
                            ti.trim());
                }
                else{
                    ti = DoorsInfoAccessor.getTitle(doc.getAuxSheet().getParent());
                }
                s = FieldUtility.getFormatedText(FieldUtility.getTextFormat(field), ti);

            }
        }
        return s;
    }

    @Override
    public long filter(long begin, long length){

        // A position created at the range end follows the text edits. The returned value is the
        // new length; for example, a range [10,30) whose end moves to 27 gives 17.
        int lastPos = doc.createPosition(begin + length, true);
        changeFieldsToNormalText(begin, length);
        return doc.getPosition(lastPos) - begin;
    }

    public SimpleTextView getActiveMainEditor(){
        return TextControl.getActiveView();
    }

    /**
     * Only for ID 134: the field's extra attributes hold, under key 16652, an index into the
     * shared attribute library, and the string stored there is returned. Returns null when there
     * is none; setAddinData writes it.
     */
    public String getAddinData(final Field field){
        if(field == null){
            return null;
        }
        String addinName = null;
        if(field.getFieldID() == 134){
            int index = AttributeUtil.getAttr(field.getOthers(), 16652);
            if(index >= 0){
                addinName = (String)doc.getSysSheet().getParent().getSharedAttrLib().getEntry(536870966, index);
            }
        }
        return addinName;

    }

    public boolean getCanPaint(){
        return this.canPaint;
    }

    @Override
    public Document2 getDocument(){
        return doc;
    }

    /**
     * Returns the first ID-48 field, in any area, whose stored name equals name exactly, or null
     * if there is none.
     */
    public Field getDocumentField(String name){
        Vector<Field> documentFields = getSeriesFields(48);
        if(documentFields != null && documentFields.size() > 0){
            int size = documentFields.size();
            for(int i = 0; i < size; i++){
                Field field = documentFields.get(i);
                String fileName = field.getDocumentFieldName();
                if(fileName != null && fileName.equals(name)){
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * All ID-48 fields, or null when there are none.
     */
    public Field[] getDocumentFields(){
        Vector<Field> documentFields = getSeriesFields(48);
        if(documentFields != null && documentFields.size() > 0){
            return documentFields.toArray(new Field[] { null });
        }
        return null;
    }

    /**
     * Top-level fields touched by the range, or only the enclosing field when the range lies
     * strictly inside one; null when no field is touched.
     */
    public Field[] getFields(long begin, long length){

        Field startField = getNearbyOutsideField(begin, true);
        Field endField = getNearbyOutsideField(begin + length, false);
        if(startField == null || endField == null
                || startField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return null;
        }
        if(startField == endField && startField.getStartOffset(doc) < begin
                && startField.getEndOffset(doc) > begin + length){
            return new Field[] { startField };
        }
        else{
            Field[] fields = Field.getFields(startField, endField,
                    doc);
            return fields;
        }

    }

    /**
     * Same test as canGotoAim, returning the field instead of true.
     */
    public Field getFiledTypeObject_Hyperlink(long pos){
        if(TextControl.isWordType(doc.getContentType())){
            Element2 para = doc.getParagraph(pos);
            if(FUtilities.hasField(doc)){
                if(doc.getTextString(para.getStartOffset(doc), para.getLength(doc)).length() > 1){
                    Field f = getInsideField(pos, false);
                    if(f != null){
                        int fieldID = f.getFieldID();
                        if(fieldID == 66){
                            String field = FieldUtility.getFieldCode(doc, f);
                            if(field != null
                                    && FieldUtility.hasSwitch(field, "\\l", true)){
                                return f;
                            }

                        }
                        else if(fieldID == 71 || fieldID == 73
                                || fieldID == 70){
                            String field = FieldUtility.getFieldCode(doc, f);
                            if(field != null
                                    && FieldUtility.hasSwitch(field, "\\h", true)){
                                return f;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first top-level field of the chain stored in the given sheet column set.
     */
    public Field getFirstField(int fieldType){
        // Any top-level field found in the sheet leads to the head by following previous links, so
        // the column order in the sheet does not matter. Returns null when the set holds no
        // top-level field.
        int count = ElementUtil.getColumnCount(
                doc.getAuxSheet(), fieldType);
        Field field = null;
        for(int i = 0; i < count; i++){
            Field candidate = (Field)ElementUtil.getObject(
                    doc.getAuxSheet(), fieldType, i);
            if(candidate != null && candidate.getParent(doc) == null){
                field = candidate;
                break;
            }
        }
        while(field != null && field.getPreField(doc) != null){
            field = field.getPreField(doc);
        }
        return field;
    }

    /**
     * Handler flag 4, the same value copy passes to setCopyFucFlag.
     */
    @Override
    public int getFlag(){
        return 4;
    }

    /**
     * Jumps to the bookmark named by the field at pos. ID 66 reads the name from its hyperlink
     * code, and IDs 73, 70 and 71 read it from the custom text when \h is present. An unknown
     * bookmark collapses the selection to offset 0 instead. Every path returns -1.
     */
    public long getGotoAim(long pos){

        if(FUtilities.hasField(doc)){
            Field f = getInsideField(pos, false);
            String label = null;
            if(f != null){
                int fieldID = f.getFieldID();
                if(fieldID == 66){
                    label = FieldUtility.getHyperlinkBookmark(FieldUtility.getFieldCode(doc, f));
                }
                else if(fieldID == 73 || fieldID == 70 || fieldID == 71){
                    String str = FieldUtility.getFieldCode(doc, f);
                    if(FieldUtility.hasSwitch(str, "\\h", true)){
                        label = FieldUtility.getCustomText(str, fieldID);
                    }
                }
            }
            if(label != null && !label.equals("")){
                Bookmark[] bookmarks = ((BookmarkHandler)doc.getHandler(0)).getBookmarks();
                boolean found = false;
                for(int i = 0; bookmarks != null && i < bookmarks.length; i++){
                    if(bookmarks[i].getName().equals(label)){
                        found = true;
                        break;
                    }
                }
                if(found){
                    ((BookmarkHandler)doc.getHandler(0)).gotoBookmark(getActiveMainEditor(), label, false);
                    return -1;
                }
                SelectionOps.select(getActiveMainEditor(), 0L, 0L, false);
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int getHandlerType(){
        return 4;
    }

    /**
     * Innermost field at pos. On a top-level field's opening marker, the field is returned only
     * when isShowCode is set; otherwise the descent through children follows
     * getInsideFieldInField.
     */
    @Override
    public Field getInsideField(long pos, boolean isShowCode){

        Field field = getOutsideField(pos);
        if(field == null){
            return null;
        }
        if((field.getStartOffset(doc) == pos && isShowCode == false)){
            return null;
        }
        if((field.getStartOffset(doc) == pos && isShowCode == true)){
            return field;
        }
        else{
            return getInsideFieldInField(field, pos, isShowCode);
        }
    }

    /**
     * Moves an offset out of a field by whole paragraphs. Going forward from strictly inside a
     * top-level field, it moves to the end of the paragraph holding the field's end; going
     * backward, to the start of the paragraph holding the field's start. Outside any field the
     * offset is returned unchanged.
     */
    public long getMoveOffset(long offset, boolean isNext){
        Field field = getOutsideField(offset);
        if(field != null){
            if(isNext == true){
                if(field.getEndOffset(doc) > offset
                        && field.getStartOffset(doc) < offset){
                    return doc.getParagraph(field.getEndOffset(doc))
                            .getEndOffset(doc);
                }
            }
            else{
                if(field.getStartOffset(doc) < offset){
                    return doc.getParagraph(field.getStartOffset(doc))
                            .getStartOffset(doc);
                }
            }
        }
        return offset;
    }

    /**
     * Edge lookup among top-level fields. Forward, it returns the first field ending after begin.
     * Backward, it returns the last field starting before begin, preferring one that ends at or
     * after begin. With [10,20) and [30,40), begin 25 gives [30,40) forward and [10,20) backward,
     * and begin 35 gives [30,40) both ways.
     */
    public Field getNearbyOutsideField(long begin, boolean isNext){
        Field field = getFirstField(64);
        if(isNext){
            while(field != null){
                if(field.getEndOffset(doc) > begin){
                    return field;
                }
                field = field.getNextField(doc);
            }
            return null;
        }
        else{
            Field previousField = null;
            while(field != null && field.getStartOffset(doc) < begin){
                if(field.getEndOffset(doc) >= begin){
                    return field;
                }
                previousField = field;
                field = field.getNextField(doc);
            }
            return previousField;
        }
    }

    /**
     * Top-level field containing pos, counting the opening marker and excluding the end offset;
     * null when there is none.
     */
    @Override
    public Field getOutsideField(long pos){
        Field f = getFirstField(64);
        while(f != null){
            if(f.getStartOffset(doc) <= pos && f.getEndOffset(doc) > pos){
                return f;
            }
            f = f.getNextField(doc);
        }
        return null;
    }

    /**
     * Collects fields with the ID from six areas whose bases are 0 and multiples of 2^60. The last
     * base, 5·2^60, is searched through the text objects of shapes by the two-argument overload.
     * The result is never null but can be empty.
     */
    @Override
    public Vector<Field> getSeriesFields(int fieldID){
        Vector vec = new Vector();
        for(int i = 0; i < 6; i++){
            long beginPos = 0;
            switch(i){
                case 0:
                    beginPos = 0;
                    break;
                case 1:
                    beginPos = 1152921504606846976L;
                    break;
                case 2:
                    beginPos = 2305843009213693952L;
                    break;
                case 3:
                    beginPos = 3458764513820540928L;
                    break;
                case 4:
                    beginPos = 4611686018427387904L;
                    break;
                case 5:
                    beginPos = 5764607523034234880L;
                    break;
            }
            Vector<Field> rtv = getSeriesFields(fieldID, beginPos);
            if(rtv != null && rtv.size() > 0){
                vec.addAll(rtv);
            }
        }
        return vec;
    }

    public Vector<Field> getSeriesFields(int fieldID, long beginPos){
        // The shape area is searched text object by text object and the results are merged; other
        // areas are searched from their start offset over their length. Returns null when nothing
        // matches.
        if(ElementFactory.getAreaType(beginPos) == 5764607523034234880L){
            TextObject[] objs = WPShapeUtil.getAllTextObjects(doc);
            Vector retVec = null;

            if(objs != null){
                for(TextObject txbx : objs){
                    Vector<Field> vec = getSeriesFields(fieldID, txbx.getStartOffset(), txbx.getEndOffset() - txbx.getStartOffset());
                    if(vec != null){
                        if(retVec == null){
                            retVec = vec;
                        }
                        else{
                            retVec.addAll(vec);
                        }
                    }
                }
            }
            return retVec;
        }
        else{
            long begin = doc.getAreaStartOffset(beginPos);
            long length = doc.getLength(beginPos);
            return getSeriesFields(fieldID, begin, length);
        }
    }

    public Vector<Field> getSeriesFields(int fieldID, long begin, long length){
        // Top-level walk that collects fields with the ID lying wholly inside the range. A
        // matching field starting at or after the range end ends the walk, and other fields have
        // their children searched. Returns null when there are no fields or no matches.
        Field f = getFirstField(64);
        if(f == null){
            return null;
        }
        Vector v = new Vector();
        while(f != null){
            if(f.getFieldID() == fieldID){
                long fbegin = f.getStartOffset(doc);
                long fend = f.getEndOffset(doc);
                if(fbegin >= begin + length){
                    break;
                }
                if(fbegin >= begin && fend <= begin + length){
                    if(v == null){
                        v = new Vector();
                    }
                    v.add(f);
                }
            }
            else{
                addFieldToVector(f, fieldID, begin, length, v);
            }
            f = f.getNextField(doc);
        }
        return v.isEmpty() ? null : v;
    }

    /**
     * Gathers fields with ID 59 or 117 and label mPfield from five areas and then from every shape
     * text object. headerV is reused and cleared by each call, so its contents are copied into vec
     * before the next call.
     */
    public Vector<Field> getSeriesFields(int fieldID, String mPfield){
        Vector vec = new Vector();
        Vector<Field> headerV = new Vector<Field>();
        for(int i = 0; i < 5; i++){
            long beginPos = 0;
            switch(i){
                case 0:
                    beginPos = 0;
                    break;
                case 1:
                    beginPos = 1152921504606846976L;
                    break;
                case 2:
                    beginPos = 2305843009213693952L;
                    break;
                case 3:
                    beginPos = 3458764513820540928L;
                    break;
                case 4:
                    beginPos = 4611686018427387904L;
                    break;
            }
            long end = doc.getAreaEndOffset(beginPos);
            headerV = getSeriesFields(fieldID, mPfield, beginPos, end - beginPos, headerV, false);
            if(headerV.size() > 0){
                vec.addAll(headerV);
            }
        }
        TextObject[] texts = WPShapeUtil.getAllTextObjects(doc);
        if(texts != null){
            for(int i = 0; i < texts.length; i++){
                long beginPos = texts[i].getRange().getStartOffset(doc);
                long end = doc.getAreaEndOffset(beginPos);
                headerV = getSeriesFields(fieldID, mPfield, beginPos, end - beginPos, headerV, false);
                if(headerV.size() > 0){
                    vec.addAll(headerV);
                }
            }
        }
        return vec;
    }

    /**
     * Clears v, or creates it, fills it from the range and, when isShape is set, also from the
     * text objects of shapes in the range, and returns v.
     */
    public Vector<Field> getSeriesFields(int fieldID, String mPfield, long begin, long length, Vector<Field> v, boolean isShape){
        if(v == null){
            v = new Vector<Field>();
        }
        else{
            v.clear();
        }
        getSeriesFields(fieldID, mPfield, begin, length, v);
        if(isShape){
            ShapeObject[] objs = WPShapeUtil.getObjectsAndChildren(doc, begin, begin + length);
            if(objs != null && objs.length > 0){
                ShapeEditor data;
                for(ShapeObject f : objs){
                    data = f.getDataByPointer();
                    if(data != null && data instanceof TextObject){
                        ComposeElement range = ((TextObject)data).getRange();
                        getSeriesFields(fieldID, mPfield, range.getStartOffset(doc), range.getEndOffset(doc) - range.getStartOffset(doc), v);
                    }
                }
            }
        }
        return v;
    }

    /**
     * Same six-area collection as the single-ID form, for any of several IDs.
     */
    public Vector<Field> getSeriesFields(Vector<Integer> fieldID){

        Vector vec = new Vector();

        for(int i = 0; i < 6; i++){
            long beginPos = 0;
            switch(i){
                case 0:
                    beginPos = 0;
                    break;
                case 1:
                    beginPos = 1152921504606846976L;
                    break;
                case 2:
                    beginPos = 2305843009213693952L;
                    break;
                case 3:
                    beginPos = 3458764513820540928L;
                    break;
                case 4:
                    beginPos = 4611686018427387904L;
                    break;
                case 5:
                    beginPos = 5764607523034234880L;
                    break;
            }
            Vector<Field> rtv = getSeriesFields(fieldID, beginPos);
            if(rtv != null && rtv.size() > 0){
                vec.addAll(rtv);
            }
        }
        return vec;
    }

    public Vector<Field> getSeriesFields(Vector<Integer> fieldID, long beginPos){
        if(ElementFactory.getAreaType(beginPos) == 5764607523034234880L){
            TextObject[] objs = WPShapeUtil.getAllTextObjects(doc);
            Vector retVec = null;

            if(objs != null){
                for(TextObject txbx : objs){
                    Vector<Field> vec = getSeriesFields(fieldID, txbx.getStartOffset(), txbx.getEndOffset() - txbx.getStartOffset());
                    if(vec != null){
                        if(retVec == null){
                            retVec = vec;
                        }
                        else{
                            retVec.addAll(vec);
                        }
                    }
                }
            }
            return retVec;
        }
        else{
            long begin = doc.getAreaStartOffset(beginPos);
            long length = doc.getLength(beginPos);
            return getSeriesFields(fieldID, begin, length);
        }
    }

    public Vector<Field> getSeriesFields(Vector<Integer> fieldID, long begin, long length){

        Field f = getFirstField(64);
        if(f == null){
            return null;
        }
        Vector v = new Vector();
        while(f != null){
            if(isSameFieldID(f.getFieldID(), fieldID)){
                long fbegin = f.getStartOffset(doc);
                long fend = f.getEndOffset(doc);
                if(fbegin >= begin + length){
                    break;
                }
                if(fbegin >= begin && fend <= begin + length){
                    if(v == null){
                        v = new Vector<Field>();
                    }
                    v.add(f);
                }
            }
            else{
                addFieldToVector(f, fieldID, begin, length, v);
            }
            f = f.getNextField(doc);
        }
        return v.isEmpty() ? null : v;
    }

    /**
     * Column in set 64 that holds this exact object, found by identity; -1 when it is absent.
     */
    public int getSheetColumnIndex(Field field){
        int count = ElementUtil.getColumnCount(
                doc.getAuxSheet(), 64);
        for(int i = 0; i < count; i++){
            if(field == ElementUtil.getObject(
                    doc.getAuxSheet(), 64, i)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Adjusts an offset inside an extended selection so the selection does not cut a field near
     * the focus. In a forward selection, a field at focus-1 that starts between anchor and offset
     * pulls offset back to its start. In a backward selection, a field at focus that ends between
     * offset and anchor pushes offset to its end.
     */
    public long getShiftDot(final SimpleTextView book, long offset){
        long anchor = book.getCaret().getAnchorOffset();
        long focus = book.getCaret().getFocusOffset();
        if(anchor < focus && anchor < offset && offset < focus){
            Field f = getInsideField(focus - 1, true);
            if(f != null && f.getStartOffset(doc) >= anchor
                    && f.getStartOffset(doc) < offset){
                offset = f.getStartOffset(doc);
            }
        }
        else if(anchor > focus && anchor > offset && offset > focus){
            Field f = getInsideField(focus, true);
            if(f != null && f.getEndOffset(doc) <= anchor
                    && f.getEndOffset(doc) > offset){
                offset = f.getEndOffset(doc);
            }
        }
        return offset;
    }

    /**
     * Start (type true) or end of the top-level field containing pos, or -1.
     */
    public long getStartOrEndOffset(long pos, boolean type){
        Field field = getFirstField(64);
        while(field != null){
            if(pos >= field.getStartOffset(doc)
                    && pos < field.getEndOffset(doc)){
                return type ? field.getStartOffset(doc) : field.getEndOffset(doc);
            }
            field = field.getNextField(doc);
        }
        return -1;
    }

    public long getSuitedOffset(long offset){

        if(ignoreCaret){
            return offset;
        }
        Field f = getInsideField(offset, true);
        if(f != null){
            // With the code shown, an offset in the result part moves to separator-1, where the
            // separator character sits.
            if(f.isShowCode()){
                if(offset >= f.getMiddleOffset(doc)
                        && offset < f.getEndOffset(doc)){
                    return f.getMiddleOffset(doc) - 1;
                }
            }
            else if(offset <= f.getMiddleOffset(doc)){
                long beginOffset = f.getStartOffset(doc);
                while(true){
                    f = getInsideField(beginOffset, false);
                    if(f == null
                            || beginOffset > f.getMiddleOffset(doc)){
                        return beginOffset;
                    }
                    beginOffset = f.getStartOffset(doc);
                }
            }
            else if(offset == f.getEndOffset(doc) - 1){
                do{
                    offset = f.getEndOffset(doc);
                    f = getInsideField(offset, true);
                } while(f != null
                        && offset == f.getEndOffset(doc) - 1);
            }
        }
        return offset;
    }

    /**
     * Snaps an offset to a field boundary, backward when b is true and forward otherwise. IDs 126
     * and 47, and ID 98 in an area starting at 2^60 or 2^61, always snap to the field start or
     * end.
     */
    @Override
    public long getSuitedOffset(long offset, boolean b){
        Field f = getInsideField(offset, true);

        long event = this.doc.getAreaStartOffset(offset);


        if(f != null){
            if(f.getFieldID() == 126
                    || f.getFieldID() == 47
                    || ((event == 1152921504606846976L || event == 2305843009213693952L) && f.getFieldID() == 98)){
                return b ? f.getStartOffset(doc) : f.getEndOffset(doc);
            }
            if(f.isShowCode()){
                if(offset >= f.getMiddleOffset(doc)
                        && offset < f.getEndOffset(doc)){
                    return b ? f.getMiddleOffset(doc) - 1
                                : f.getEndOffset(doc);
                }
            }
            else{
                // With the result shown, the separator, a code position or the closing marker
                // snaps to the start or to separator+1. On the closing marker going backward, the
                // previous character is used unless it lies in the code. For start 0, separator 6
                // and end 8, offset 7 gives 6 backward and 8 forward.
                if(offset == f.getMiddleOffset(doc)){
                    return b ? f.getStartOffset(doc)
                                : f.getMiddleOffset(doc) + 1;
                }
                else if(offset == f.getEndOffset(doc) - 1){
                    if(b){
                        return (offset - 1) < f.getMiddleOffset(doc)
                                ? f.getStartOffset(doc) : offset - 1;
                    }
                    return f.getEndOffset(doc);
                }
                else if(offset < f.getMiddleOffset(doc)
                        && offset > f.getStartOffset(doc)){
                    return b ? f.getStartOffset(doc)
                                : f.getMiddleOffset(doc) + 1;
                }
            }
        }
        return offset;
    }

    @Override
    public long[] getSuitedSelection(SimpleTextView book, long[] pos){

        // Adjusts a selection so it covers fields whole or keeps out of their hidden parts. pos is
        // changed in place and returned with its direction kept. ignoreSel, a document without
        // fields, or an empty selection leaves it unchanged.
        if(this.ignoreSel){
            return pos;
        }
        long lastBegin = pos[0];
        long lastEnd = pos[1];
        Document2 doc1 = book.getDocument();

        if(ElementUtil.getColumnCount(
                doc1.getAuxSheet(), 64) <= 0){
            return pos;
        }
        if(pos == null || pos.length < 2 || pos[0] == pos[1]){
            return pos;
        }
        boolean forward = pos[0] < pos[1];
        long begin;
        long end;
        begin = forward ? pos[0] : pos[1];
        end = forward ? pos[1] : pos[0];

        Field field1 = getOutsideField(begin);
        Field field2 = getOutsideField(end);

        // With a field [10,20) and no field at 5, the selection [5,15) becomes [5,20); a selection
        // that ends exactly on a field start is left alone.
        if(field1 == null && field2 == null){
            return pos;
        }
        if(field1 == null && field2 != null){
            if(end == field2.getStartOffset(doc1)){
                return pos;
            }
            else if(field2.getStartOffset(doc1) < end){
                end = field2.getEndOffset(doc1);
            }
        }
        else if(field1 != null && field2 == null){
            if(begin == field1.getStartOffset(doc1)){
                return pos;
            }
            // An end exactly at the field end, except for ID 126, is pulled back by one, off the
            // closing marker; otherwise the start moves to the field start.
            if(end == field1.getEndOffset(doc1)
                    && field1.getFieldID() != 126){
                end = end - 1;
            }
            else{
                begin = field1.getStartOffset(doc1);
            }
        }
        else if(field1 != null && field2 != null){
            // When both ends are in one top-level field, IDs 126 and 47 are selected whole and
            // other IDs follow the private rules.
            if(field1 == field2){
                if(field1.getFieldID() == 126
                        || field1.getFieldID() == 47){
                    begin = field1.getStartOffset(doc1);
                    end = field1.getEndOffset(doc1);
                }
                else{
                    long[] newPos = getSuitedSelection(field1, pos, begin, end);
                    begin = newPos[0];
                    end = newPos[1];
                }
            }
            else if(field2.getStartOffset(doc1) < end){
                begin = field1.getStartOffset(doc1);
                end = field2.getEndOffset(doc1);
            }
            else{
                begin = field1.getStartOffset(doc1);
            }
        }
        pos[0] = forward ? begin : end;
        pos[1] = forward ? end : begin;

        // Multi-select is turned off when the focus sits exactly at the start of its layout view.
        LayoutView layout = BorderUtil.getViewAt(book, pos[1], false);

        if(layout != null && pos[1] == layout.getStartOffset(doc1)){
            book.getCaret().setMultiSelect(false);
        }
        else{
            book.getCaret().setMultiSelect(true);
        }

        // the selection changed: move the shape selection along with it
        if(pos[0] != lastBegin || pos[1] != lastEnd){
            // The shape at the old focus is deselected. When the new focus is in a text-box area,
            // the text-box editor's shape is selected and synchronised instead.
            ShapeObject obj = WPShapeUtil.getShapeByOffset(doc1, lastEnd - 1);
            if(obj != null){
                obj.setSelected(book.getMediator().getView(),
                        false);
                if(ElementFactory.getAreaType(pos[1]) == 5764607523034234880L){
                    TextObjectEditor txbxEditor = book.getTextObject();
                    if(txbxEditor != null){
                        ShapeObject newObj = txbxEditor.getSolidObject();
                        if(newObj != null && newObj.isSelected() == false){
                            newObj.setSelected(book.getMediator()
                                    .getView(), true);
                            book.getMediator().synchronizeState(newObj);
                        }
                    }
                }
            }
        }
        return pos;
    }

    /** Returns the text of the range with each field replaced by its visible text. */
    @Override
    @Deprecated
    public String getText(long begin, long length){

        // Works through the document's registered handler. A range refused by canRemove yields
        // empty text, and a range touching no field yields the raw text. Otherwise each touched
        // field contributes getValidText between stretches of raw text.
        if(doc.existHandler(4)){
            FieldHandler fhandler = (FieldHandler)doc.getHandler(4);
            if(!fhandler.canRemove(begin, length)){
                return "";
            }
            Field begField = fhandler.getNearbyOutsideField(begin, true);
            Field endField = fhandler.getNearbyOutsideField(begin + length, false);
            if(begField == null || endField == null
                    || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
                return doc.getTextString(begin, length);
            }
            if(begField == endField && begField.getStartOffset(doc) < begin
                    && begField.getEndOffset(doc) > begin + length){
                return fhandler.getText(begField, begin, length);
            }
            String s = "";
            long end = begin + length;
            while(begField != null
                    && begField.getStartOffset(doc) < end){
                if(begField.getStartOffset(doc) - begin > 0){
                    String s1 = doc.getTextString(begin,
                            begField.getStartOffset(doc) - begin);
                    if(s1 != null){
                        s = s.concat(s1);
                    }
                }
                String s2 = begField.getValidText(doc);
                if(s2 != null){
                    s = s.concat(s2);
                }
                begin = begField.getEndOffset(doc);
                begField = begField.getNextField(doc);

            }
            if(end > begin){
                String s3 = doc.getTextString(begin, end - begin);
                if(s3 != null){
                    s = s.concat(s3);
                }
            }
            return s;
        }
        else{
            return doc.getTextString(begin, length);
        }
    }

    /**
     * Returns the code text of f with each child in the code part replaced by its result text
     * [separator, end-1). For "{A {B|x} C|r}" starting at offset 0, it returns "A x C".
     */
    public String getValidFieldCode(Field f){
        StringBuffer buf = new StringBuffer();
        Field childField = f.getChild(doc);
        long len = 0;
        if(childField != null){
            long begin = f.getStartOffset(doc) + 1;
            while(childField != null
                    && childField.getStartOffset(doc) < f.getMiddleOffset(doc)){
                len = childField.getStartOffset(doc) - begin;
                if(len > 0){
                    buf.append(doc.getTextString(begin, len));
                }
                begin = childField.getMiddleOffset(doc);
                len = childField.getEndOffset(doc) - begin - 1;
                if(len > 0){
                    buf.append(doc.getTextString(begin, len));
                }
                begin = childField.getEndOffset(doc);
                childField = childField.getNextField(doc);
            }
            len = f.getMiddleOffset(doc) - begin - 1;
            if(len > 0){
                String s = doc.getTextString(begin, len);
                buf.append(s);
            }
        }
        else{
            len = f.getMiddleOffset(doc) - f.getStartOffset(doc) - 2;
            if(len > 0){
                String s = doc.getTextString(f.getStartOffset(doc) + 1, len);
                buf.append(s);
            }
        }

        return buf.toString();
    }

    /**
     * Next field after pos. With no field at pos (code positions counted), this is the next
     * top-level field ending after pos; otherwise it comes from the private walk starting at the
     * innermost field.
     */
    @Override
    public Field gotoNextField(long pos){
        Field field = getInsideField(pos, true);
        if(field == null){
            field = getNearbyOutsideField(pos, true);
        }
        else{
            field = gotoNextField(field, pos);
        }
        return field;
    }

    /**
     * Previous field before begin, by the mirrored rules.
     */
    @Override
    public Field gotoPreField(long begin){
        Field field = getInsideField(begin, false);
        if(field == null){
            field = getNearbyOutsideField(begin, false);
        }
        else{
            field = gotoPreField(field, begin);
        }

        return field;
    }

    /**
     * Searches the whole chain for the ID at any depth; begin and length are not consulted.
     */
    @Override
    public boolean hasSeriesField(int fieldID, long begin, long length){
        Field f = getFirstField(64);
        if(f == null){
            return false;
        }
        while(f != null){
            if(f.getFieldID() == fieldID){
                return true;
            }
            if(hasSeriesField(f, fieldID)){
                return true;
            }
            f = f.getNextField(doc);
        }
        return false;
    }

    /**
     * Code text is hidden unless codes are shown; isInsert chooses between insertString and
     * hinsertString, as elsewhere.
     */
    public void insertCode(long begin, String code, AttributeSet2 attr,
            boolean isInsert){
        doc.getAttributeStyleManager().setFieldHidden((ESimpleAttributeSet)attr, !isShowCode);
        if(isInsert){
            doc.insertString(begin, code, attr);
        }
        else{
            ((WPDocument)doc).hinsertString(begin, code, attr);
        }
    }

    /**
     * Inserts an ID-48 field with the code DocumentField "name" and records the name on the field;
     * name X gives DocumentField "X". A begin inside a top-level field moves to that field's end,
     * so document fields are not placed inside another field.
     */
    public Field insertDocumentField(long begin, String docFieldName){
        Field field = getOutsideField(begin);
        begin = field != null ? field.getEndOffset(doc) : begin;
        String code = (new StringBuffer()).append("DocumentField").append(" \"").append(docFieldName).append(
                "\"").toString();
        field = insertField(begin, 48, code);

        field.setDocumentFieldName(docFieldName);
        return field;
    }

    @Override
    public Field insertField(long begin, int fieldID, String code){
        return insertField(begin, fieldID, code, null);
    }

    public Field insertField(long begin, int fieldID, String code,
            ESimpleAttributeSet attr){
        return this.insertField(begin, fieldID, code, attr, true);
    }

    /**
     * Inserts a complete field at begin: markers, then code, then result. The order matters
     * because insertResult reads the separator position created with the markers. Missing
     * attributes come from the view's input attributes, with attribute 16040 removed when they
     * carry a note type, or from an empty set when there is no view.
     */
    public Field insertField(long begin, int fieldID, String code,
            ESimpleAttributeSet attr, boolean isInsert){
        if(attr == null){
            SimpleTextView h = handWord;
            if(h == null){
                h = TextControl.getActiveView();
            }
            if(h != null){
                attr = (ESimpleAttributeSet)h.getInputAttributes();
                if(doc.getAttributeStyleManager().getNoteType(attr) > 0){
                    attr = new ESimpleAttributeSet(AttributeUtil.removeAttr(attr.getAttributes(doc), 16040));
                }
            }
            else{
                attr = new ESimpleAttributeSet();
            }
        }
        doc.getAttributeStyleManager().setIsField(attr, true);

        Field f = insertThreeSymbols(begin, attr, isInsert, fieldID);
        f.setShowCode(isShowCode);

        begin = f.getStartOffset(doc) + 1;
        insertCode(begin, code, attr, isInsert);

        insertResult(f.getMiddleOffset(doc), code, attr, f, false, isInsert);
        // Cross-reference IDs 73, 70 and 71 are registered with their handler for automatic
        // update.
        if((fieldID == 73
                || fieldID == 70 || fieldID == 71)){
            CrossRefHandler crh = (CrossRefHandler)doc.getHandler(15);
            crh.registerAutoUpdate(f, fieldID);
        }
        return f;
    }

    public boolean isCheck(){
        return isCheck;
    }

    /**
     * True when offset lies strictly inside the innermost field there and that field has ID 126,
     * 48 or 47.
     */
    public boolean isInCustomField(SimpleTextView book, long offset){
        Field field = getInsideField(offset, true);
        if(field != null){
            if((field.getFieldID() == 126
                    || field.getFieldID() == 48 || field
                    .getFieldID() == 47)
                    && field.getStartOffset(doc) < offset
                    && field.getEndOffset(doc) > offset){
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the offset lies in a header or footer, directly or inside a shape anchored there.
     */
    public boolean isInHF(long offset){
        // Offsets in [2^60, 3·2^60) count directly; offsets from 5·2^60 up count when the shape
        // found there is anchored in that range.
        if(offset >= 1152921504606846976L && offset < 3458764513820540928L){
            return true;
        }
        else if(offset >= 5764607523034234880L){
            ShapeObject f = SolidLinkUtils.findSolidAt(doc, offset);
            if(f != null){
                offset = doc.getPosition(f.getPositionID());
                if(offset >= 1152921504606846976L && offset < 3458764513820540928L){
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * True when the innermost field at begin has ID 124 and covers begin through end.
     */
    public boolean isInOptionField(long begin, long end){
        Field f = getInsideField(begin, true);
        if(f != null){
            if(f.getFieldID() == 124){
                if(f.getStartOffset(doc) <= begin && f.getEndOffset(doc) > end){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when pos is not strictly inside a top-level field, so a position on an opening marker
     * also gives true.
     */
    public boolean isRemoveFieldAttr(long pos){
        Field field = getOutsideField(pos);
        if(field == null || field.getStartOffset(doc) >= pos
                || field.getEndOffset(doc) <= pos){
            return true;
        }
        return false;
    }

    /**
     * Locks or unlocks each top-level field the range touches, together with all its descendants.
     */
    public void lockFields(long begin, long length, final boolean lock){
        Field begField = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field endField = getNearbyOutsideField(end, false);
        if(begField == null || endField == null
                || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }
        boolean finish;
        while(begField != null){
            lockFields(begField, lock);
            finish = (begField == endField || begField.getStartOffset(doc) >= end);
            begField = begField.getNextField(doc);
            if(finish){
                return;
            }
        }
    }

    /**
     * Re-creates copied fields at begin from the binder. Each root object is pasted into column
     * set 64, given the deltas stored at the same index, placed by resetFieldsPosition and linked
     * with addField.
     */
    @Override
    public void paste(Document2 book, long begin, long length, DocumentMetadata binder){

        int[][] rootIds = binder.getFieldRoots();
        ArrayList onelonglist = binder.getFieldsmedlist();
        boolean isInField = isInField(begin);
        if(rootIds != null && rootIds.length >= 1){
            DoorsWorkbook bak = book.getAuxSheet().getParent();
            for(int i = 0; i < rootIds.length; i++){
                int index = rootIds[i][0];
                int flag = rootIds[i][2];
                Object obj = binder.getRootObject(flag, index, rootIds[i][3],
                        rootIds[i][4]);
                int bid = book.getSysSheet().getID();
                Field f = (Field)AttrUtil.pasteFromClip(
                        obj, binder.getClipBinder().getSheet(flag), 63, bak, 64, bid);
                // Only for application type 1: the existing form fields are scanned for the pasted
                // field's bookmark name.
                if(FormFieldUtility.isFormField(f) && MainApp.getInstance().getAppType() == 1) {
                    // a pasted form field loses its bookmark when the name is already in use
                    FormFieldHandler handler = (FormFieldHandler) book.getHandler(25);
                    String bookmarName = handler
                        .getFormBookmark(f);
                    if (bookmarName != null) {
                        for (Field field : handler.getAllFormFields()) {
                            if (field == null) {
                                continue;
                            }
                            String value = handler
                                .getFormBookmark(field);
                            if (bookmarName.equals(value)) {
                                handler.setFormBookmark(f,
                                    null);
                                break;
                            }
                        }
                    }
                }
                initField(f, (long[])onelonglist.get(i));
                resetFieldsPosition(f, begin);

                addField(f, 64, false, false);

                if(f.getFieldID() == 74 && binder.getFieldVec() != null){
                    doStyleRef_paste(f, i, binder.getFieldVec());
                }
            }
        }


        // Text pasted inside a field is marked as field text throughout. Outside a field, the gaps
        // between copied fields recorded by recordRange are marked as not field text.
        if(isInField){
            ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
            book.getAttributeStyleManager().setIsField(newAttr, true);
            ((WPDocument)book).msetLeafAttributes(begin, length, newAttr);
        }
        else{
            long[] nofieldRanges = ((WPClipItemInfo)binder).noFieldRanges;
            if(nofieldRanges != null){
                final ESimpleAttributeSet newAttr2 = new ESimpleAttributeSet();
                book.getAttributeStyleManager().setIsField(newAttr2, false);
                for(int i = 0; i < nofieldRanges.length; i += 2){
                    if(nofieldRanges[i] < nofieldRanges[i + 1]){
                        ((WPDocument)book).hsetLeafAttributes(nofieldRanges[i]
                                + begin, nofieldRanges[i + 1] - nofieldRanges[i],
                                newAttr2);
                    }
                }
            }
        }

        // For other application types, copied form fields are turned into plain text after
        // pasting.
        if(MainApp.getInstance().getAppType() != 1 && ((WPClipItemInfo)binder).isCopyFormField()) {
            changeFormFieldsToNormalText(begin, length);
        }
    }

    /**
     * Writes the header and footer text stored by copy into pasted ID-74 fields. For each triple
     * holding a Field and a String, the field's result [separator, end-1) is replaced, keeping the
     * attributes of the first result character. Returns the length change of the last result
     * replaced; a 3-character result replaced by 5 characters gives 2.
     */
    public int pasteUpdate(Vector vec){

        int len;
        int moveLen = 0;
        if(vec == null){
            return moveLen;
        }
        else{
            len = vec.size();
            if(len < 1){
                return moveLen;
            }
        }

        // i starts at 1, the field slot of the first triple, and i+1 is the text slot.
        for(int i = 1, end = vec.size(); i + 1 < end; i += 3){
            if(!(vec.get(i) instanceof Field) || !(vec.get(i + 1) instanceof String)){
                continue;
            }
            Field field = (Field)vec.get(i);
            String content = (String)vec.get(i + 1);
            long begin = field.getMiddleOffset(doc);
            long length = field.getEndOffset(doc) - 1 - begin;
            // A field at offset 0, or one with an empty result, is skipped.
            if(begin > 0 && length > 0){
                ESimpleAttributeSet oldAttr = new ESimpleAttributeSet(doc.getLeaf(begin), doc);
                ((WPDocument)doc).mremove(begin, length);
                ((WPDocument)doc).minsertString(begin, content, oldAttr);
                moveLen = (int)(content.length() - length);
            }


        }
        return moveLen;
    }

    public void printData(Document2 doc){
        Field f = getFirstField(64);
        while(f != null){
            f.printData(doc, 1);
            f = f.getNextField(doc);
        }

    }

    /**
     * Drops fields from the chain and the sheet when text [begin, begin+length) is removed. Inside
     * one enclosing field, only its children in the range are dropped; otherwise every top-level
     * field from the first touched to the last touched is dropped. While cancelLink is set, this
     * is skipped.
     */
    @Override
    public void remove(long begin, long length){
        if(cancelLink){
            return;
        }
        Field begField = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field endField = getNearbyOutsideField(end, false);
        if(begField == null || endField == null
                || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }
        else{
            if(begField == endField && begField.getStartOffset(doc) < begin
                    && begField.getEndOffset(doc) > begin + length){
                removeFieldsInField(begField, begin, length, 64);
            }
            else{
                removeFields(Field.getFields(begField, endField, doc), 64);
            }
        }
    }

    public void removeField(Field f, int col){
        removeFields(new Field[] { f }, col);
    }

    /**
     * Unlinks the run from fields[0] to the last element out of the chain, then clears the sheet
     * slot and the start, separator and end positions of each field and of all its descendants.
     * The undo edit is built before the unlinking, while the fields are still in place, and fired
     * last.
     */
    public void removeFields(Field[] fields, int col){
        if(fields == null || fields.length <= 0){
            return;
        }

        FieldUndoEdit edit = null;
        if(doc.getUndoFlag()){
            edit = new FieldUndoEdit(this, fields, col, false);
        }

        Field.removeFields(fields[0],
                fields[fields.length - 1], doc);

        int len = fields.length;
        Vector<Field> vec = new Vector<Field>();
        for(int i = 0; i < len; i++){
            ElementUtil.setObject(
                    doc, doc.getAuxSheet(), col, fields[i].getOwnCol(), null);
            ((WPDocument)doc).removePosition(fields[i].getStartID(), -1);
            if(fields[i].getMiddleID() != 0){
                ((WPDocument)doc).removePosition(fields[i].getMiddleID(), -1);
            }
            ((WPDocument)doc).removePosition(fields[i].getEndID(), -1);
            fields[i].getChildren(vec, doc);
            int size = vec.size();
            if(size > 0){
                for(int j = 0; j < size; j++){
                    Field tmpField = vec.get(j);
                    ElementUtil.setObject(
                            doc, doc.getAuxSheet(), col, tmpField.getOwnCol(), null);
                    ((WPDocument)doc).removePosition(tmpField.getStartID(), -1);
                    if(tmpField.getMiddleID() != 0){
                        ((WPDocument)doc).removePosition(tmpField.getMiddleID(), -1);
                    }
                    ((WPDocument)doc).removePosition(tmpField.getEndID(), -1);
                }
                vec.clear();
            }
        }
        if(doc.getUndoFlag()){
            doc.fireUndoableEditUpdate(edit);
        }
    }

    /**
     * Recursive form of remove that works among parent's children.
     */
    protected void removeFieldsInField(Field parent, long begin, long length, int col){
        if(parent.getChild(doc) == null){
            return;
        }
        Field begField = getNearbyInsideField(parent, begin, true);
        long end = begin + length;
        Field endField = getNearbyInsideField(parent, end, false);
        if(begField == null || endField == null
                || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return;
        }
        else{

            if(begField == endField && begField.getStartOffset(doc) < begin
                    && begField.getEndOffset(doc) > begin + length){
                removeFieldsInField(begField, begin, length, col);
            }
            else{
                removeFields(Field.getFields(begField, endField, doc), col);
            }
        }

    }

    /**
     * Creates the field's positions at offset plus its deltas; offset 100 with deltas 2, 8 and 11
     * gives 102, 108 and 111. A separator position is created only for a positive delta, which
     * matches removeFields skipping a zero separator id.
     */
    public void resetFieldsPosition(Field f, long offset){
        f.setStartID(doc.createPosition(
                offset + f.getStartDelta(), true));
        if(f.getMiddleDelta() > 0){
            f.setMiddleID(doc.createPosition(
                    offset + f.getMiddleDelta(), false));
        }
        f.setEndID(doc.createPosition(
                offset + f.getEndDelta(), false));
    }

    /**
     * Updates the fields queued by setThreadFild, then restores the selection and restyles the
     * range that was touched.
     */
    @Override
    public void run(){
        if(doc == null){
            return;
        }
        if(threadField == null || threadField.size() == 0){
            return;
        }

        SimpleTextView h = handWord;
        if(h == null){
            h = TextControl.getActiveView();
        }
        // The selection is kept as document positions because rewriting results changes the text
        // around it.
        int key1 = h == null ? 0 : doc.createPosition(h.getSelectionStart(), true);
        int key2 = h == null ? 0 : doc.createPosition(h.getSelectionEnd(), true);
        long preBegin = 0;
        long nextEnd = 0;

        for(int i = 0; i < threadField.size(); i++){

            Field f = threadField.get(i);
            if(f == null){
                continue;
            }
            update(f);
            long begin = f.getStartOffset(doc);
            // nextEnd grows to the largest field end; preBegin starts at 0 and is lowered only by
            // a field starting at or before it.
            if(preBegin >= begin){
                preBegin = begin;
            }
            long end = f.getEndOffset(doc);
            if(nextEnd <= end){
                nextEnd = end;
            }
        }

        if(h != null && preBegin != nextEnd){
            SelectionHandler sh = h.getCaret();
            sh.moveCaret(doc.getPosition(key1));
            sh.jumpTo(doc.getPosition(key2));

            h.getDocument().styleChanged(preBegin, nextEnd);
        }

        // The queue is discarded; the next setThreadFild creates a new one.
        threadField.clear();
        threadField = null;
    }

    /**
     * This check never refuses a removal.
     */
    @Override
    public boolean securityCheckForRemove(long begin, long length){
        return true;
    }

    /**
     * Stores non-empty text for an ID-134 field in the shared attribute library and records the
     * returned index under key 16652 in the field's extra attributes.
     */
    public void setAddinData(final Field f, final String insertText){
        if(f != null && f.getFieldID() == 134 && insertText != null
                && insertText.length() > 0){
            int offset = doc.getSysSheet().getParent().getSharedAttrLib().addAttribute(
                    insertText, 536870966);
            f.setOthers(AttributeUtil.setAttr(f.getOthers(), 16652, offset));
        }
    }

    public void setCanPaint(boolean canPaint){
        this.canPaint = canPaint;
    }

    public void setCheck(boolean isCheck){
        this.isCheck = isCheck;
    }

    /**
     * For an innermost field with ID 126, 48 or 47 strictly around pos, selects the whole field
     * and returns true, but only when decreaseLink is set or nothing is selected yet.
     */
    public boolean setCustomFieldArea(SimpleTextView book, long pos,
            boolean decreaseLink){
        Field field = getInsideField(pos, true);
        if(field != null){
            if(((field.getFieldID() == 126
                    || field.getFieldID() == 48 || field
                    .getFieldID() == 47)
                    && field.getStartOffset(doc) < pos
                    && field.getEndOffset(doc) > pos)){
                if(decreaseLink
                        || (!decreaseLink && book.getSelectionStart() == book
                                .getSelectionEnd())){
                    book.getCaret().moveCaret(field.getStartOffset(doc));
                    book.getCaret().expandTo(field.getEndOffset(doc), true);
                    return true;
                }
            }
        }
        return false;
    }

    public void setIgnoreCaret(boolean ignoreCaret){
        this.ignoreCaret = ignoreCaret;
    }

    public void setIgnoreSel(Boolean ignoreSel){
        this.ignoreSel = ignoreSel;
    }

    /**
     * A range strictly inside one top-level field marks that field as formatted; updateSingleField
     * clears the mark.
     */
    public void setStates(long begin, long length){

        Field field = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field field2 = getNearbyOutsideField(end, false);
        if(field == null || field2 == null
                || field.getStartOffset(doc) > field2.getStartOffset(doc)){
            return;
        }
        else{
            if(field == field2 && begin > field.getStartOffset(doc)
                    && end < field.getEndOffset(doc)){

                field.setFormated(true);
            }
        }
    }

    /**
     * Queues a field for run, creating the queue on first use; a field queued twice is kept twice
     * and updated twice.
     */
    public void setThreadFild(Field field){
        if(threadField == null){
            threadField = new ArrayList<Field>();
        }
        threadField.add(field);
    }

    /**
     * Toggles between code and result. An empty range toggles the innermost field at begin (code
     * positions counted) and returns its start, or -1 when there is none. A range strictly inside
     * one top-level field is handled by the private overload. Otherwise every touched top-level
     * field toggles, and the return value is begin, or the first field's start if that is earlier.
     */
    @Override
    public long switchTo(long begin, long length){

        ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        if(length <= 0){
            Field parent = getInsideField(begin, true);
            long newBegin = -1;
            if(parent != null){
                parent.setShowCode(!parent.isShowCode());
                setCharacterAttributes(parent, newAttr);
                return parent.getStartOffset(doc);
            }
            return newBegin;
        }
        Field begField = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field endField = getNearbyOutsideField(end, false);
        if(begField == null || endField == null
                || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return -1;
        }
        if(begField == endField && begin > begField.getStartOffset(doc)
                && end < begField.getEndOffset(doc)){
            return switchTo(begField, begin, length, newAttr);
        }
        Field[] fields = Field.getFields(begField, endField, doc);

        for(int i = 0; i < fields.length; i++){
            fields[i].setShowCode(!fields[i].isShowCode());
            setCharacterAttributes(fields[i], newAttr);
        }
        if(begField.getStartOffset(doc) < begin) {
          begin = begField.getStartOffset(doc);
        }
        return begin;

    }

    /**
     * Gives every top-level field the mode through setShowCodeForAll and reapplies the hidden
     * flags.
     */
    @Override
    public void switchTo(boolean showCode){
        Field field = getFirstField(64);
        ESimpleAttributeSet newAttr = new ESimpleAttributeSet();
        while(field != null){
            field.setShowCodeForAll(showCode, doc);
            setCharacterAttributes(field, newAttr);
            field = field.getNextField(doc);
        }
    }

    @Override
    public long update(long begin, long length){
        return update(begin, length, null);
    }

    /**
     * Updates the fields the range touches, optionally limited to the IDs in fieldID, which is
     * sorted in place. The table handler is told the range first whenever ID 86 may be updated. An
     * empty range updates the top-level field at begin; a non-empty one returns the end of the
     * last field updated; -1 means no field was found.
     */
    public long update(long begin, long length, int[] fieldID){
        if(fieldID != null){
            Arrays.sort(fieldID);
        }
        if(length <= 0){
            Field field = getOutsideField(begin);
            if(field == null){
                return -1;
            }

            if(fieldID == null || Arrays.binarySearch(fieldID, 86) >= 0){
                ((TOCHandler)doc.getHandler(13)).setUpdateInfo(
                        field, begin, length);
            }

            update(field, fieldID, null);
            // For field [10,20), begin 10 returns 10 and begin 15 returns 20.
            return begin == field.getStartOffset(doc) ? field
                    .getStartOffset(doc) : field.getEndOffset(doc);
        }
        Field begField = getNearbyOutsideField(begin, true);
        long end = begin + length;
        Field endField = getNearbyOutsideField(end, false);
        if(begField == null || endField == null
                || begField.getStartOffset(doc) > endField.getStartOffset(doc)){
            return -1;
        }
        else{

            if(fieldID == null || Arrays.binarySearch(fieldID, 86) >= 0){
                ((TOCHandler)doc.getHandler(13)).setUpdateInfo(
                        begField, begin, length);
            }

            Field mfield = begField;
            Field next;
            while(begField != null){

                update(begField, fieldID, null);
                mfield = begField;
                if(begField == endField || begField
                        .getStartOffset(doc) >= end){
                    break;
                }
                next = begField.getNextField(doc);
                begField = next;
            }
            return mfield.getEndOffset(doc);
        }
    }

    @Override
    public void update(final int fieldID){
        update(new int[] { fieldID });
    }

    @Override
    public void update(Field field){
        update(field, null, null);
    }

    /**
     * Updates every field in the document whose ID is in the array, sorting the array in place,
     * and reports whether any field was updated. Null or empty input returns false.
     */
    public boolean update(int[] fieldID){
        if(fieldID == null || fieldID.length < 1){
            return false;
        }
        Arrays.sort(fieldID);
        Vector<Field> vec = new Vector<Field>();
        Field field = getFirstField(64);
        while(field != null){
            if(Arrays.binarySearch(fieldID, field.getFieldID()) >= 0){
                update(field, fieldID, vec);
            }
            else{
                updateFieldsInField(field, fieldID, vec);
            }
            field = field.getNextField(doc);
        }
        if(TextControl.getInstance().getEWord(doc) != null){
            return vec.size() > 0;
        }
        else{
            if(vec.size() > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the table handler the range from 0 over the length of area 0, then updates every
     * top-level field with its subtree.
     */
    public void updateAll(){
        Field field = getFirstField(64);
        ((TOCHandler)doc.getHandler(13)).setUpdateInfo(
                field, 0, doc.getLength(0));

        while(field != null){
            update(field);
            field = field.getNextField(doc);
        }
    }

    public void updateStructure(DocumentEvent e){
    }

}
