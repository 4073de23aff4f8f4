/*
 * Static helpers for shapes whose text flows along a chain built from getPreSolidInLink and
 * getNextSolidInLink links, together with the text, table and document lookups used by the editors
 * around those chains. Shapes are found by document position or by range through the auxiliary
 * sheet of a Document2, by scanning shape rows whose data is a TextObjectEditor. Unlinking runs
 * from unlinkSolidsForUndo to unlinkSolidGroups, which splits the shapes into one group per chain
 * head, and then to unlinkSolidAt or unlinkSolids, both of which end in unlinkSolid; each step
 * writes what undo needs into a SolidLinkUndoEdit under the group's index. The only shared state
 * is three static fields: a lazily built number formatter, a cached link array consulted while
 * undo is busy, and a disabled flag.
 */
package app.solid;

import android.view.View;

import doc.props.DocPropertyTables;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.editor.control.WordProvider;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;
import layout.view.LayoutView;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.ui.labels2.StyleLabels;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.geom.Rectangle2D;

import emo.commonkit.LinkHelper;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.number.PatternNumberFormat;
import emo.commonobj.style.ObjectSize;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.LinkRangeModel;
import emo.main.MainApp;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.undo.SolidLinkUndoEdit;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.spreadsheet.Sheet;

import java.util.ArrayList;
import java.util.Vector;

public class SolidLinkUtils {
    /**
     * Built on the first formatNumber call with a non-empty pattern and reused afterwards; nothing
     * in this class resets it.
     */
    public static PatternNumberFormat numberFormatter;
    /**
     * Read only by resolveSheetLink, and only while UndoHelper reports busy, indexed by the
     * absolute value of the target index; no method here assigns it.
     */
    public static LinkRangeModel[] linkObjects;
    /**
     * Written by setDisabled and returned by isDisabled; no other method here reads it.
     */
    public static boolean disabled;

    /**
     * 根据格式代码格式化数字。
     *
     * @param value 数值
     * @param pattern 格式代码
     * @return 格式化后的文本
     */
    public static String formatNumber(double value, String pattern) {
        // A null or empty pattern returns "" before the shared formatter is created.
        if (pattern == null || pattern.length() < 1) return "";
        if (numberFormatter == null) {
            numberFormatter = new PatternNumberFormat();
        }
        return numberFormatter.formatWithPattern(value, pattern);
    }

    /** 获取当前选区位置。 */
    public static long getSelectionPosition(SimpleTextView tc) {
        // The result is the selection start unless the caret sits in an area whose index is 5 or
        // more, or the view is in edit mode 2; in those cases the first selected object, unless it
        // is type 23, supplies its anchor position instead.
        long pos = tc.getSelectionStart();
        EditorController mediator = tc.getMediator();
        // Without a view there is no object selection to consult, so the plain selection start is
        // returned.
        if (mediator.getView() == null) return pos;
        boolean selected = mediator
                .getView().getEditMode() == 2;
        if (ElementFactory.getAreaIndex(pos) >= 5 ||
                selected) {
            ShapeObject[] objs =
                    mediator.getSelectedObjectsAndComment(0);
            // If nothing is selected, or the first entry is a type 23 object, pos keeps the
            // selection start.
            if (objs != null && objs.length > 0 && objs[0] != null
                    && objs[0].getObjectType() != 23)
                pos = getObjectPosition(tc.getDocument(), objs[0]);
        }
        return pos;
    }

    /**
     * 获取当前应用的文本控制。
     */
    public static SimpleTextView getActiveEditor() {
        // App types 1 and 3 both use the active text view; any other type falls through to the PG
        // text control.
        int type = MainApp.getInstance().getAppType();
        switch (type) {
            case 3:
                return TextControl.getActiveView();
            case 1:
                return TextControl.getActiveView();
        }
        return emo.commonpg.PGTextUtils.getCurrentTextControl();
    }

    /**
     * 获取链接中的第一个浮动对象。
     */
    public static ShapeObject getFirstSolidInLink(ShapeObject o) {
        // Walks backward through pre links until it reaches a shape with no predecessor; an
        // unlinked shape is its own head, and null yields null. For a chain A→B→C, starting at C:
        // next is B, B has predecessor A so next becomes A, and A has none so first becomes A. The
        // walk relies on the pre links coming to an end.
        if (o == null) return null;
        ShapeObject first = null;
        ShapeObject next = o.getPreSolidInLink();
        first = o;
        while (next != null) {
            if (next.getPreSolidInLink() != null)
                next = next.getPreSolidInLink();
            else {
                first = next;
                next = null;
            }
        }
        return first;
    }

    /**
     * 过滤三元组数据，只保留代码在代码表中的项。
     */
    public static short[] filterTriangles(short[] data) {
        // Passes -1 as the app mode, so TextControl.isSheetType(-1) decides which code table
        // applies.
        return filterTriangleList(data, -1);
    }

    /**
     * Reads data as consecutive triples whose first value is a code, keeps the whole triple when
     * its code is in the chosen table, and drops it otherwise, keeping order. For data {5,1,2,
     * 7,3,4} with only 7 in the table, the result is {7,3,4}. The length is expected to be a
     * multiple of three, and null data gives an empty array.
     */
    public static short[] filterTriangleList(short[] data, int appMode) {
        if (data == null) return new short[0];
        int len = data.length;
        short[] newTri = new short[len];
        // Sheet-type app modes use codeTableB; every other mode uses codeTableA.
        int[] codes = TextControl.isSheetType(appMode) ?
                DocPropertyTables.codeTableB : DocPropertyTables.codeTableA;
        int count = 0;
        for (int i = 0; i < len; i += 3) {
            if (containsInt(codes, data[i])) {
                newTri[count] = data[i];
                newTri[count + 1] = data[i + 1];
                newTri[count + 2] = data[i + 2];
                count += 3;
            }
        }
        // newTri was sized for the case where every triple is kept; copying the first count
        // entries trims the result to its exact length.
        short[] result = new short[count];
        System.arraycopy(newTri, 0, result, 0, count);
        return result;
    }

    /** 计算指定对象所在链中的对象数。 */
    public static int countSolidLinks(ShapeObject o) {
        // An unlinked shape counts 0. A linked shape counts every member from the head to the
        // tail, itself included, so A→B→C gives 3 whichever member is passed.
        int count = 0;
        if (LinkHelper.isLinked(o)) {
            ShapeObject next = getFirstSolidInLink(o).getNextSolidInLink();
            count = 1;
            for (; next != null; next = next.getNextSolidInLink())
                count++;
        }
        return count;
    }

    /**
     * 查找电子表格链。
     *
     * @param doc 文档
     * @param e 字段元素
     * @return 找到对应的表格链
     */
    public static LinkRangeModel resolveSheetLink(Document2 doc, Element2 e) {
        // A null document or element returns null. The target index comes from the attributes of
        // the leaf at the element's start offset, and its sign is dropped with Math.abs before any
        // lookup.
        if (doc == null || e == null) return null;
        STAttrStyleManager sam = doc.getAttributeStyleManager();
        long off = e.getStartOffset(doc);
        AttributeSet2 as = doc.getLeaf(off).getAttributes();
        int idx = sam.getTarget(as);
        // While undo is busy, an element in area 0 whose index is covered by the cached
        // linkObjects array returns that cached entry as it is, which skips the sheet lookup and
        // the refresh below.
        if (UndoHelper.isBusy() && linkObjects != null && linkObjects.length > Math.abs(idx)
                && ElementFactory.getAreaIndex(off) == 0) {
            return linkObjects[Math.abs(idx)];
        }
        Object o = doc.getAuxSheet().getCellObject(
                86, Math.abs(idx));
        // A stored object of another type, or no object at all, gives null.
        if (o instanceof LinkRangeModel) {
            LinkRangeModel linkObj = (LinkRangeModel) o;
            // When a spreadsheet link object is attached, the stored model is updated in place
            // from it, so later readers of the same cell see the refreshed bounds and names.
            if (linkObj.getSSLinkObj() != null) {
                SheetContainer container = DoorsRegistry
                        .findBook(linkObj.getBookName());
                // The sheet ID is replaced only if the registry finds the book and that book holds
                // the linked sheet; the range bounds and book name below are copied whether or not
                // that lookup succeeds.
                if (container != null &&
                        container.getDoorsSheet(linkObj.getSSLinkObj()
                        .getSheetID()) != null)
                    linkObj.setSheetID(container
                            .getDoorsSheet(linkObj.getSSLinkObj()
                            .getSheetID()).getMainSheet().getID());
                BasicRange range = linkObj.getSSLinkObj().getRange();
                linkObj.setStartRow(range.getStartRow());
                linkObj.setStartColumn(range.getStartColumn());
                linkObj.setEndRow(range.getEndRow());
                linkObj.setEndColumn(range.getEndColumn());
                // The book name is read above for the registry lookup before it is overwritten
                // here with the source binder name.
                linkObj.setBookName(
                        linkObj.getSSLinkObj().getSourceBinderName());
            }
            return linkObj;
        }
        return null;
    }

    /**
     * Returns the text editor of the shape that follows o in its chain, or null when o is null or
     * is the tail; the cast expects that shape's data to be a TextObjectEditor.
     */
    public static TextObjectEditor getNextObjectData(ShapeObject o) {
        if (o != null) {
            o = o.getNextSolidInLink();
            if (o != null)
                return (TextObjectEditor) o.getDataByPointer();
        }
        return null;
    }

    /**
     * 过滤三元组数据，只保留代码在另一组代码表中的项。
     */
    public static short[] filterAltTriangles(short[] data) {
        // Same as filterTriangles, but checked against the alternate tables, again with app mode
        // -1.
        return filterAltTriangleList(data, -1);
    }

    /**
     * Same triple filtering as filterTriangleList, choosing codeTableD for sheet-type modes and
     * codeTableC otherwise; null data gives an empty array.
     */
    public static short[] filterAltTriangleList(short[] data, int appMode) {
        if (data == null) return new short[0];
        int len = data.length;
        short[] newTri = new short[len];
        int[] codes = TextControl.isSheetType(appMode) ?
                DocPropertyTables.codeTableD : DocPropertyTables.codeTableC;
        int count = 0;
        for (int i = 0; i < len; i += 3) {
            if (containsInt(codes, data[i])) {
                newTri[count] = data[i];
                newTri[count + 1] = data[i + 1];
                newTri[count + 2] = data[i + 2];
                count += 3;
            }
        }
        short[] result = new short[count];
        System.arraycopy(newTri, 0, result, 0, count);
        return result;
    }

    /** 获取变换后的文档保护密码。 */
    public static String getDocProtectCode2(Document2 doc) {
        // The document itself is passed as the attribute set, and the stored value is reversed and
        // shifted by transformCode; a null document or a null stored value gives null.
        if (doc != null) {
            STAttrStyleManager sam = doc.getAttributeStyleManager();
            AttributeSet2 as = (AttributeSet2) doc;
            String code = sam.getDocProtectCode(as);
            return transformCode(code);
        }
        return null;
    }

    /**
     * 填充范围对象。
     */
    public static ComposeElement[] fillRanges(ShapeObject[] sol,
                                         ComposeElement[] ranges) {
        // Stores, at each index i, the range of the i-th shape's text editor and returns the same
        // ranges array. ranges must be at least as long as sol, and each shape's data must be a
        // TextObjectEditor. unlinkSolidGroups uses this to capture ranges before unlinking changes
        // them.
        for (int i = 0; i < sol.length; i++)
            ranges[i] = ((TextObjectEditor)
                    sol[i].getDataByPointer()).getRangeForFC();
        return ranges;
    }

    /**
     * Reads the object at the given column of row 49 of the auxiliary sheet and casts it to a
     * shape.
     */
    public static ShapeObject getSolidAt(Document2 doc, int index) {
        return (ShapeObject) ElementUtil.getObject
                (doc.getAuxSheet(), 49, index);
    }

    /**
     * 获取浮动对象所在的文档位置。
     */
    public static long getObjectPosition(Document2 doc, ShapeObject o) {
        // A shape inside a group takes the position of its top-level object; a shape that
        // getTopObject maps to null uses its own position ID.
        ShapeObject super_o = ShapeHelper.getTopObject(o);
        if (super_o == null) super_o = o;
        // Type 23 objects are placed by their comment end instead, whatever their top-level object
        // is.
        if (o != null &&
                o.getObjectType() == 23) {
            return doc.getPosition(o.getWpCommentEnd());
        }
        // When both o and its top object are null, the result is 0.
        return super_o == null ? 0 : doc.getPosition(super_o.getPositionID());
    }

    /**
     * 如果有组合对象（数组），从中分解出子元素，返回平面数组。
     */
    public static ShapeObject[] flattenComposites(ShapeObject[] objs) {
        // Expands composites by one level only: [A, G(B,C), D] becomes [A, B, C, D], while a
        // composite nested inside G would stay whole. When no composite is present the same array
        // instance is returned, and null gives null.
        if (objs != null) {
            Vector v = new Vector();
            boolean found_comp = false;
            for (int i = 0; i < objs.length; i++)
                if (objs[i].isComposite()) {
                    ShapeObject[] children = objs[i].getObjects();
                    for (int k = 0; k < children.length; k++) v.add(children[k]);
                    found_comp = true;
                } else v.add(objs[i]);
            if (found_comp) {
                int len = v.size();
                ShapeObject[] newobjs = new ShapeObject[len];
                for (int k = 0; k < len; k++)
                    newobjs[k] = (ShapeObject) v.get(k);
                return newobjs;
            } else return objs;
        }
        return null;
    }

    /**
     * 找到所有处于选择状态的浮动对象。
     */
    public static ShapeObject[] getSelectedSolids(GraphicsEditView gView) {
        // Returns null unless the view is editing with a SimpleTextView editor. The selection
        // array holds the range count at index 0 and the start of range i at index 2i, so a count
        // of 2 reads the starts at indexes 2 and 4.
        if (gView == null || !gView.isEditing()) return null;
        View editor = gView.getEditor();
        if (!(editor instanceof SimpleTextView)) return null;
        SimpleTextView edit_tc = (SimpleTextView) editor;
        Document2 doc = edit_tc.getDocument();
        long[] handle = edit_tc.getSelectionArray2();
        // The result has one slot per range, but ranges without a shape store nothing, so the
        // unused slots stay null at the end instead of the array being trimmed.
        ShapeObject[] result = new ShapeObject[(int) handle[0]];
        int count = 0;
        for (int i = 1; i < handle[0] + 1; i++) {
            ShapeObject sol = SolidLinkUtils
                    .findSolidByRange(doc, handle[2 * i]);
            if (sol != null) {
                result[count] = sol;
                count++;
            }
        }
        return result;
    }

    /** The shape whose text the mediator's view is editing, or null. */
    public static ShapeObject getEditingSolid(GraphicsMediator mediator) {
        EditHandler view = mediator == null ? null : mediator.getView();
        return view == null ? null : view.getEditObject();
    }

    /** 获取当前文本控制中指定位置的浮动对象。 */
    public static ShapeObject getActiveSolid(long documentPos) {
        // Gives null when there is no active text view; otherwise it searches only the current
        // slot through findSolidAt.
        SimpleTextView tc = TextControl.getActiveView();
        if (tc == null) return null;
        return findSolidInEditor(tc, documentPos);
    }

    /** 找到当前位置的浮动对象。 */
    public static ShapeObject findSolidAt(Document2 doc, long position) {
        // Searches only the current slot and treats each editor's range as start-inclusive and
        // end-exclusive.
        return findSolidAtWithFlag(doc, position, false);
    }

    /**
     * 找到指定位置的浮动对象。当allSlot为true时，
     * 遍历所有栏，否则只查询当前栏。
     */
    public static ShapeObject findSolidAtWithFlag(Document2 doc,
                                 long position, boolean allSlot) {
        return findSolidAtPositionEx(doc, position, allSlot, false);
    }

    /**
     *
     * @param includeLastPos  ‘找到指定位置的浮动对象’中startOffset >= posToFind,
     * includeLastPos为true时,改为startOffset > posToFind
     */
    public static ShapeObject findSolidAtPositionEx(Document2 doc, long posToFind, boolean allSlot, boolean includeLastPos) {
        // Runs two passes and returns the first match. The first pass runs when a slot list exists
        // or allSlot is set, and tests the shapes of row 49: every column when allSlot is set,
        // otherwise the columns listed in the slot array, up to the count stored beside it. The
        // second pass tests the shapes of row 65. For an editor range [10,20), position 10 matches
        // and 20 does not when includeLastPos is false; when it is true, 10 fails and 20 matches.
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        if (sht == null) return null;
        int[] slot = (int[]) ElementUtil.getObject
                (sht, 77, 1);
        if (slot != null || allSlot) {
            int count = 0;
            if (allSlot) {
                count = sht.getColumnCount(49);
            } else {
                Object obj = ElementUtil.getObject(sht, 78, 1);
                // Without a stored count the first pass tests nothing and the search moves on to
                // row 65. The slot array must hold at least count entries.
                if (obj != null) count = (int) obj;
            }

            for (int i = 0; i < count; i++) {
                ShapeObject sol = (ShapeObject) ElementUtil.getObject
                        (sht, 49, allSlot ? i : slot[i]);
                if (sol != null) {
                    // Each child of a composite is tested on its own, and the matching child is
                    // returned rather than the composite; children without a text editor are
                    // skipped.
                    if (sol.isComposite()) { // 组合对象
                        ShapeObject[] children = sol.getObjects();
                        for (int cc = 0; cc < children.length; cc++) {
                            ShapeEditor obj = children[cc].getDataByPointer();
                            if (obj == null ||
                                    !(obj instanceof TextObjectEditor)) continue;
                            TextObjectEditor otd = (TextObjectEditor) obj;
                            // For a linked shape, the last child of the root layout view is
                            // checked first when its type is 4, so a position it contains matches
                            // even outside the editor's own offsets; if it does not match, the
                            // editor range test below still runs.
                            if (LinkHelper.isLinked(children[cc])) { // 链接对象
                                LayoutView lv = otd.getRootView();
                                if (lv != null) {
                                    lv = lv.getLastChild();
                                    if (lv != null
                                            && lv.getType() == 4) {
                                        if (lv.containPosition(posToFind, includeLastPos))
                                            return children[cc];
                                    }
                                }
                            }
                            long startPos = otd.getStartOffset();
                            if (includeLastPos
                                    ? posToFind > startPos && posToFind <= otd.getEndOffset()
                                    : posToFind >= startPos && posToFind < otd.getEndOffset())
                                return children[cc];
                        }
                    } else {
                        // The shape itself gets the same two tests that composite children
                        // receive.
                        ShapeEditor obj = sol.getDataByPointer();
                        if (obj == null ||
                                !(obj instanceof TextObjectEditor)) continue;
                        TextObjectEditor otd = (TextObjectEditor) obj;
                        if (LinkHelper.isLinked(sol)) { // 链接对象
                            LayoutView lv = otd.getRootView();
                            if (lv != null) {
                                lv = lv.getLastChild();
                                if (lv != null
                                        && lv.getType() == 4) {
                                    if (lv.containPosition(posToFind, includeLastPos))
                                        return sol;
                                }
                            }
                        }
                        long startPos = otd.getStartOffset();
                        if (includeLastPos
                                ? posToFind > startPos && posToFind <= otd.getEndOffset()
                                : posToFind >= startPos && posToFind < otd.getEndOffset())
                            return sol;
                    }
                }
            }
        }

        // 再到第65行中查找
        int loop = ElementUtil.getColumnCount(sht, 65);
        // This pass ignores allSlot and includeLastPos, uses a start-inclusive, end-exclusive
        // range, and casts each shape's data straight to TextObjectEditor.
        for (int i = 0; i < loop; i++) {
            ShapeObject sol = (ShapeObject) ElementUtil.getObject
                    (sht, 65, i);
            if (sol != null) {
                TextObjectEditor otd = (TextObjectEditor) sol.getDataByPointer();
                if (otd != null) {
                    if (posToFind >= otd.getStartOffset() && posToFind < otd.getEndOffset())
                        return sol;
                }
            }
        }
        return null;
    }

    /**
     * 在指定文本控制的文档中查找位置所在的浮动对象。
     */
    public static ShapeObject findSolidInEditor(SimpleTextView tc, long position) {
        // Searches only the current slot, because findSolidAt passes allSlot as false.
        Document2 doc = tc.getDocument();
        return findSolidAt(doc, position);
    }

    /**
     * Selects, in the active mediator, the object standing at the editor's selection position:
     * after a paste that brought an object into the text (CopyHelper.pasteAutoshapeObject) the
     * pasted object is the selected one. Nothing happens when no object stands there.
     */
    public static void selectAutoshape(SimpleTextView tc) {
        // The position comes from getSelectionPosition, so when a shape is selected its anchor
        // position is searched rather than the caret.
        ShapeObject object = findSolidInEditor(tc, getSelectionPosition(tc));
        EditorController mediator = getActiveMediator();
        if (object != null && mediator != null) {
            mediator.select(object, true);
        }
    }

    public static long getSolidStartOffset(Document2 doc, ShapeObject o) {
        // Returns -1 when the shape has no editor data, otherwise the editor's start offset; the
        // cast expects the data to be a TextObjectEditor.
        TextObjectEditor otd = (TextObjectEditor) o.getDataByPointer();
        if (otd != null) return otd.getStartOffset();
        return -1l;
    }

    /**
     * 根据给定的Range找到对应的Solid。
     */
    public static ShapeObject findSolidByRange(Document2 doc,
                                               long rangeHandler) {
        // The handler keeps its element index in bits 32 to 59: the mask clears the top four bits
        // and the shift drops the low 32, so 0x0000000500000001 selects element 5 of row 23.
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        ShapeObject solid;
        Element2 range = ElementUtil.getElement
                (sht, 23, (int) ((rangeHandler & 0xfffffffffffffffL) >> 32));
        if (range != null) {
            // Scans row 48 in order for the editor whose range is the very same element object,
            // compared by identity, and returns that editor's shape; the result is null when the
            // element is missing or no editor matches.
            int rows = sht.getRowLength(48);
            for (int i = 0; i < rows; i++) {
                Object o = sht.getCellObject(48, i);
                if (o instanceof TextObjectEditor)
                    if (((TextObjectEditor) o).getRange() == range) {
                        solid = ((TextObjectEditor) o).getSolidObject();
                        return solid;
                    }
            }
        }
        return null;
    }

    /**
     * 获取活动编辑对象的Mediator。
     */
    public static EditorController getActiveMediator() {
        // Only app types 1 and 3 give a mediator here. The active view is first mapped through
        // getMainTextControl, and a null result gives null.
        if (MainApp.getInstance().getAppType() == 1
                || MainApp.getInstance().getAppType() == 3) {
            SimpleTextView tc = TextControl.getActiveView();
            tc = TextControl.getMainTextControl(tc);
            if (tc == null) return null;
            return tc.getMediator();
        } else return null;
    }


    /**
     * Looks up row 90 at the column given by the link's extended attribute 32713 and casts the
     * result; the result is null when nothing is stored there.
     */
    public static ObjectSize getSheetLinkValue(Document2 doc, LinkRangeModel linkObj) {
        Object obj = ElementUtil.getObject(doc.getAuxSheet(), 90,
                linkObj.getExtAttrValue(32713));
        return (ObjectSize) obj;
    }

    /** 在ArrayList中添加唯一的值。 */
    public static void addUniqueIndex(ArrayList<Integer> indexes, int value) {
        // Null lists and negative values are ignored, and a value already present is not added
        // again, compared by Integer equality. Adding 5 to [3,5] leaves the list unchanged; adding
        // 7 gives [3,5,7].
        if (indexes == null || value < 0) return;
        Integer i = new Integer(value);
        if (indexes.size() < 1 || !indexes.contains(i))
            indexes.add(i);
    }

    /**
     * Returns true as soon as any column of row 64 holds a non-null object.
     */
    public static boolean hasSolidLinks(emo.doors.DoorsSheet sht) {
        int rows = ElementUtil.getColumnCount(sht, 64);
        for (int i = 0; i < rows; i++)
            if (ElementUtil.getObject(sht, 64, i) != null)
                return true;
        return false;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    /**
     * Returns true when row 52 has at least one column, without checking whether the stored
     * entries are null.
     */
    public static boolean hasLinkRows(emo.doors.DoorsSheet sheet) {
        return ElementUtil.getColumnCount(sheet, 52) >= 1;
    }

    /**
     * Calls adjustAfterOpen with this sheet on every text editor stored in row 48 and skips other
     * entries.
     */
    public static void adjustSolidsAfterOpen(emo.doors.DoorsSheet sht) {
        int rows = ElementUtil.getColumnCount(sht, 48);
        for (int i = 0; i < rows; i++) {
            Object o = ElementUtil.getObject(sht, 48, i);
            if (o != null && o instanceof TextObjectEditor)
                ((TextObjectEditor) o).adjustAfterOpen(sht);
        }
    }

    /**
     * 检查链接行的情况。
     *
     * @param all true时，只要有链接行即返回1
     * @return 0，无链接行；1，有链接行；2，有级别使用了编号格式
     */
    public static int countLinkedRows(Document2 doc, boolean all) {
        // Returns 2 as soon as any level of any entry in row 52 uses a numbering format other than
        // 23 or 127; negative formats are ignored. Returns 1 when some entry exists but none
        // qualifies, and 0 when row 52 holds no non-null entry.
        int rows = ElementUtil.getColumnCount(doc.getAuxSheet(), 52);
        int count = 0;
        for (int i = 0; i < rows; i++) {
            BulletCellObject data = (BulletCellObject) ElementUtil.getObject
                    (doc.getAuxSheet(), 52, i);
            if (data == null) continue;
            // When all is set, the first non-null entry returns 1 without its levels being
            // examined, so that mode cannot return 2.
            if (all) return 1;

            // A single-level entry checks only row 53; otherwise rows 53 to 61 hold levels 0 to 8
            // at the same column.
            boolean rowInfoOnly = data.isSingleLevel();
            int loop = rowInfoOnly ? 1 : 9;
            for (int j = 0; j < loop; j++) {
                Object o = ElementUtil.getObject(doc.getAuxSheet(), 53 + j, i);
                if (o != null) {
                    ListLevel info = (ListLevel) o;
                    byte code = info.getNumberFormat();
                    if (code < 0) continue;
                    else if (code == 23 ||
                            code == 127) continue;
                    else return 2;
                }
            }
            count = 1;
        }
        return count;
    }

    /**
     * 浮动对象能否作为链接的目标。
     */
    public static int getLinkTargetRank(ShapeObject o) {
        // Null shapes, types 28 and 18, and shapes without a text editor all rank 2; otherwise the
        // editor's canLinkAsTarget value is returned.
        if (o == null
                || o.getObjectType() == 28
                || o.getObjectType() == 18)
            return 2;
        Object obj = o.getDataByPointer();
        if (obj != null && obj instanceof TextObjectEditor)
            return ((TextObjectEditor) obj).canLinkAsTarget();
        return 2;
    }

    /**
     * The head of a chain, or an unlinked shape, counts as having content. Any other member has
     * content only when its editor range has positive length, so an empty or inverted range gives
     * false. The shape's data must be a TextObjectEditor.
     */
    public static boolean hasContent(ShapeObject o) {
        if (isFirstSolid(o)) return true;
        TextObjectEditor otd = (TextObjectEditor) o.getDataByPointer();
        if (otd.getEndOffset() - otd.getStartOffset() <= 0) return false;
        return true;
    }

    /**
     * 将指定位置的字符减去或加上48。
     */
    public static char[] shiftDigits(char[] chars, byte[] value, boolean reverse) {
        // value lists up to nine one-based positions and ends at the first value below 1. A null
        // argument gives an empty array, and a first value of 0 or less returns chars itself
        // unchanged.
        if (chars == null || value == null)
            return "".toCharArray();
        if (value[0] <= 0) return chars;

        // The shifts are made on a copy, so the caller's array is not altered.
        chars = chars.clone();
        for (int i = 0; i < 9; i++) {
            // 从1算起
            int index = (int) value[i] - 1;
            if (index < 0) return chars;
            else if (reverse) {
                // Reverse subtracts 48 and forward adds 48, which maps between a digit value and
                // its digit character: a stored 5 becomes '5' (53) going forward, and '5' becomes
                // 5 in reverse.
                chars[index] -= 48;
            } else {
                chars[index] += 48;
            }
        }
        return chars;
    }

    /**
     * 链接两个对象。
     */
    public static ShapeObject[] linkSolids(ShapeObject from,
                                           ShapeObject to) {
        // The returned array starts with from. from is added again when it heads its chain and its
        // text attributes are Chinese or not Japanese, and to is then added under the same test on
        // its own attributes. So two non-Japanese shapes, where from is a head, give [from, from,
        // to].
        Vector solids_1 = new Vector();
        solids_1.addElement(from);
        // A target in the middle or at the tail of another chain is first cut from its
        // predecessor; the shapes after it stay attached and join the new link with it.
        if (LinkHelper.isLinked(to) && !isFirstSolid(to)) {
            ShapeObject pre = to.getPreSolidInLink();
            pre.setNextSolidInLink(null);
            to.setPreSolidInLink(null);
        }
        from.setNextSolidInLink(to);
        to.setPreSolidInLink(from);

        // The test on to's attributes is made before the test on from's, and both reuse the same
        // locals.
        SharedAttrLib attLib = to.getShareAttLib();
        int row = to.getTextAttRow();
        int col = to.getTextAttLib();
        boolean bLeftzh = TextAttrUtil.isChineseText(attLib, row, col);
        boolean bLeft = bLeftzh || !TextAttrUtil.isJapaneseText(attLib, row, col);

        if (from.getPreSolidInLink() == null) {
            attLib = from.getShareAttLib();
            row = from.getTextAttRow();
            col = from.getTextAttLib();
            bLeftzh = TextAttrUtil.isChineseText(attLib, row, col);
            boolean bRightPause = bLeftzh || !TextAttrUtil.isJapaneseText(attLib, row, col);
            if (bRightPause)
                solids_1.addElement(from);
        }
        if (bLeft) solids_1.addElement(to);
        return (ShapeObject[]) solids_1.toArray(new ShapeObject[0]);
    }

    /**
     * 将级别中单独保存的字体名写入其属性中。
     */
    public static void applyFontNames(STAttrStyleManager asm,
                                       ListLevel data) {
        // Moves the font names stored separately on the level into its attribute array and clears
        // each stored name afterwards; a level with no stored names is left as it is.
        if (data == null) return;
        String fontEn = data.getLatinName();
        String fontCn = data.getAsiaName();
        String fontWt = data.getComplexName();
        if (fontEn == null && fontCn == null
                && fontWt == null) return;

        short[] styles = data.getAttributes();
        ESimpleAttributeSet temp = new ESimpleAttributeSet(styles);
        // Far East script is turned on for the Asia name but turned off again by a Latin or
        // complex name, because those are applied later; with both an Asia name and a Latin name
        // the script ends off.
        if (fontCn != null) {
            asm.setAsiaName(temp, fontCn);
            data.setAsiaName(null);
            asm.setFarEastScript(temp, true);
        }
        if (fontEn != null) {
            asm.setLatinName(temp, fontEn);
            data.setLatinName(null);
            asm.setFarEastScript(temp, false);
        }
        if (fontWt != null) {
            asm.setComplexTextName(temp, fontWt);
            data.setComplexName(null);
            asm.setFarEastScript(temp, false);
        }
        // An empty attribute result is stored as null rather than as an empty array.
        short[] allAtt = temp.getAttributes(null);
        data.setAttributes(allAtt.length > 0 ? allAtt : null);
    }

    /** 检查选区是否在表格范围内 */
    public static boolean isRangeInTable(SimpleTextView tc, long[] selection) {
        // Uses the same selection layout as getSelectedSolids: the count at index 0, and range i
        // at indexes 2i and 2i+1.
        Document2 doc = tc.getDocument();
        if (selection == null) return false;
        // For a single collapsed caret, the method only asks whether a table exists at that
        // position.
        if (selection[0] == 1 && selection[2] == selection[3]) {
            return TableUtils.hasTableAt(doc, selection[2]);
        } else {
            long startOffset, endOffset;
            TableElement pTableElement;
            int nCount = (int) selection[0];
            // Every range must lie in the root table found at its start, checked against the range
            // end, and any range outside returns false. A count of 0 skips the loop and returns
            // true.
            for (int i = 1; i <= nCount; i++) {
                startOffset = selection[i * 2];
                endOffset = selection[i * 2 + 1];
                pTableElement = TableUtils.findRootTable(startOffset, doc);
                if (pTableElement == null || pTableElement.getStartOffset() > endOffset
                        || pTableElement.getEndOffset() < endOffset)
                    return false;
            }
        }
        return true;
    }

    /**
     * Clears the entry in row 52 and the nine level rows 53 to 61 at that column, the same rows
     * that hasSolidAtSlot and countLinkedRows read.
     */
    public static void clearSolidAt(Document2 doc, int index) {
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        ElementUtil.setObject(doc, sht, 52, index, null);
        for (int i = 0; i < 9; i++)
            ElementUtil.setObject(doc, sht, 53 + i, index, null);
    }

    /** @return true，包含整型 */
    public static boolean containsInt(int[] array, int value) {
        // A null array contains nothing.
        for (int i = 0; array != null && i < array.length; i++)
            if (array[i] == value) return true;
        return false;
    }

    /**
     * Rescales in place every ObjectSize stored in row 90 of target, by Units.defaultScale divided
     * by the float stored at row 84, column 0 of source. If that float is half of
     * Units.defaultScale, widths and heights double. Nothing changes when source holds no Float or
     * target has no entries, and a stored 0 makes the float rate infinite.
     */
    public static void scaleLinkSizes(emo.doors.DoorsSheet source,
                                      emo.doors.DoorsSheet target) {
        Object o = ElementUtil.getObject(source, 84, 0);
        if (o instanceof Float) {
            float sourceSize = (Float) o;
            int targetCount = target.getRowLength(90);
            if (targetCount > 0) {
                float rate = Units.defaultScale / sourceSize;
                for (int i = 0; i < targetCount; i++) {
                    o = target.getCellObject(90, i);
                    if (o instanceof ObjectSize) {
                        ObjectSize size = (ObjectSize) o;
                        float w = size.getWidth() * rate;
                        float h = size.getHeight() * rate;
                        size.setSize(w, h);
                    }
                }
            }
        }
    }

    /**
     * True for a chain head and for an unlinked shape, since each is its own first shape; null
     * gives false.
     */
    public static boolean isFirstSolid(ShapeObject o) {
        ShapeObject first = getFirstSolidInLink(o);
        return first != null && first == o;
    }

    /**
     * 按照first中对象之间的链接关系，在second中对应的对象之间重建链接。
     */
    public static void relinkSolids(
            ShapeObject[] first, ShapeObject[] second) {
        // Copies the chain links among first onto the shapes at the same indexes in second, so
        // once both are flattened second must be at least as long as first. id[] gives each shape
        // the number of the copied chain it joined, or 0 for none.
        if (first == null || second == null) return;
        first = flattenComposites(first);
        second = flattenComposites(second);
        int size = first.length;
        if (size > 1) {
            int[] id = new int[size];
            int newChainID = 1;
            boolean changed = false;
            // From each unassigned shape, the forward walk follows next links, finds each
            // successor's index in first, and links the matching shapes in second; the walk stops
            // at a successor that is absent or already assigned. The backward walk then does the
            // same along pre links.
            for (int i = 0; i < size; i++) {
                ShapeObject curFirst = first[i].getPreSolidInLink();
                ShapeObject nextFirst = first[i].getNextSolidInLink();
                if (id[i] != 0) continue;
                boolean anyLinked = false;
                int current = i;
                while (nextFirst != null) {
                    boolean found = false;
                    for (int k = 0; k < size; k++) {
                        if (nextFirst != first[k] || id[k] != 0)
                            continue;
                        second[current].setNextSolidInLink(second[k]);
                        second[k].setPreSolidInLink(second[current]);
                        // These id rules merge the pair: two unassigned shapes start a fresh chain
                        // number, and an assigned shape hands its number to an unassigned one.
                        if (id[current] == 0 && id[k] == 0) {
                            id[current] = newChainID;
                            id[k] = newChainID;
                            newChainID++;
                        } else if (id[current] == 0 && id[k] != 0) {
                            id[current] = id[k];
                        } else if (id[current] != 0 && id[k] == 0) {
                            id[k] = id[current];
                        }
                        current = k;
                        found = true;
                        anyLinked = true;
                        changed = true;
                        break;
                    }
                    if (found) nextFirst = nextFirst.getNextSolidInLink();
                    else nextFirst = null;
                }
                current = i;
                while (curFirst != null) {
                    for (int k = 0; k < size; k++) {
                        if (curFirst != first[k] || id[k] != 0)
                            continue;
                        second[current].setPreSolidInLink(second[k]);
                        second[k].setNextSolidInLink(second[current]);
                        if (id[current] == 0 && id[k] == 0) {
                            id[current] = newChainID;
                            id[k] = newChainID;
                            newChainID++;
                        } else if (id[current] == 0 && id[k] != 0) {
                            id[current] = id[k];
                        } else if (id[current] != 0 && id[k] == 0) {
                            id[k] = id[current];
                        }
                        current = k;
                        anyLinked = true;
                        changed = true;
                        break;
                    }
                    if (anyLinked) curFirst = curFirst.getPreSolidInLink();
                    else curFirst = null;
                }
            }
            // A copied chain whose member count differs from the full length of its source chain
            // is taken apart again: each member's next link and its successor's pre link are
            // cleared, and its id is reset. With first holding A and B of a chain A→B→C, A'→B' is
            // built, counted as 2 against 3, and cut.
            if (changed) {
                // 取消与原链对象数不一致的链接。
                for (int i = 0; i < size; i++) {
                    int cID = id[i];
                    if (cID <= 0) continue;
                    int[] count = new int[size];
                    count[i] = 1;
                    for (int k = 0; k < size; k++)
                        if (id[k] == cID && k != i)
                            count[i]++;
                    if (count[i] != countSolidLinks(first[i])) {
                        for (int k = 0; k < size; k++)
                            if (id[k] == cID) {
                                if (second[k].getNextSolidInLink() != null)
                                    second[k].getNextSolidInLink()
                                            .setPreSolidInLink(null);
                                second[k].setNextSolidInLink(null);
                                id[k] = 0;
                            }
                    }
                }
            }
        }
    }

    /**
     * @return 两个对象是否属于同一链 true，相关
     */
    public static boolean isLinkedTo(ShapeObject one, ShapeObject another) {
        // Two linked shapes are related when a walk along next links from the head of one's chain
        // reaches the other; an unlinked shape relates only to itself.
        if (one == another) return true;
        if (LinkHelper.isLinked(another) && LinkHelper.isLinked(one)) {
            ShapeObject sol = getFirstSolidInLink(one);
            do {
                if (sol == another) return true;
                sol = sol.getNextSolidInLink();
            } while (sol != null);
        }
        return false;
    }

    /**
     * Loads the word info of tc with the character attributes at one position, its paragraph
     * attributes, and a second paragraph set; the current document is registered with
     * AttributeHolder before any attributes are applied.
     */
    public static void updateWordInfo(SimpleTextView tc,
                                      long[] selection,
                                      boolean solid) {
        Document2 doc = tc.getDocument();
        AttributeSet2 as;
        tc.getWordInfo();
        AttributeHolder.setCurrentDocument(doc);

        // For shapes, the last range of the selection is used, its start sitting at index count*2,
        // so selection must not be null here.
        if (solid) {
            int index = (int) selection[0] * 2;
            AttributeSet2[] temp = getAttributesPair
                    (doc, selection[index], selection[index + 1]);
            tc.getWordInfo().applyCharAttributes(temp[0], temp[1]);
            ESimpleAttributeSet pattr = TextControl.createAttributeSet(doc, temp[1]);
            tc.getWordInfo().setSecondSet(pattr);
            return;
        }

        AttributeSet2 pas;
        // With no selection, the caret position supplies both the leaf and the paragraph.
        if (selection == null) {
            long pos = tc.getCaret().getDotOffset();
            as = doc.getLeaf(pos).getAttributes();
            pas = doc.getParagraph(pos).getAttributes();
            ESimpleAttributeSet pattr = TextControl.createAttributeSet(doc, pas);
            tc.getWordInfo().applyCharAttributes(as, pas);
            tc.getWordInfo().setSecondSet(pattr);
        } else {
            // Otherwise the start of the last range is used. The paragraph set is passed as the
            // second set only when isSelectionWithinParagraph accepts the range, and the second
            // set is cleared with null otherwise.
            int offset = (int) selection[0] * 2;
            long startPos = selection[offset];
            long endPos = selection[offset + 1];
            Element2 cell = doc.getLeaf(startPos);
            Element2 para = doc.getParagraph(startPos);
            long paraStart = para.getStartOffset(doc);
            long paraEnd = para.getEndOffset(doc);
            pas = para.getAttributes();
            as = cell.getAttributes();
            boolean selectOnlyOneWord = isSelectionWithinParagraph
                    (startPos, endPos, paraStart, paraEnd);
            if (selectOnlyOneWord) {
                ESimpleAttributeSet pattr = TextControl.createAttributeSet(doc, pas);
                tc.getWordInfo().applyCharAttributes(as, pas);
                tc.getWordInfo().setSecondSet(pattr);
            } else {
                tc.getWordInfo().applyCharAttributes(as, pas);
                tc.getWordInfo().setSecondSet(null);
            }
        }
    }

    /** 判断指定行是否有链接数据及第0级数据。 */
    public static boolean hasSolidAt(Document2 doc, int index) {
        // Checks level slot 0.
        return hasSolidAtSlot(doc, index, (byte) 0);
    }

    /**
     * Cuts the link between from and its successor on both sides and returns that successor, now
     * the head of the remaining chain, or null when from is the tail.
     */
    public static ShapeObject detachNext(ShapeObject from) {
        ShapeObject next = from.getNextSolidInLink();
        from.setNextSolidInLink(null);
        if (next != null) next.setPreSolidInLink(null);
        return next;
    }

    /**
     * Slots 0 to 8 map to rows 53 to 61, and a slot counts only when row 52 also holds an entry at
     * that column. A negative index, or a slot outside 0 to 8, gives false.
     */
    public static boolean hasSolidAtSlot(Document2 doc,
                           int index, byte slot) {
        if (index < 0 || slot < 0 || slot > 8) return false;
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        if (ElementUtil.getObject(sht, 52, index) == null) return false;
        return ElementUtil.getObject(sht, 53 + slot, index) != null;
    }

    /**
     * 将对象从链中移除，返回链中相应的对象。
     */
    public static ShapeObject unlinkSolid(
            ShapeObject from, SolidLinkUndoEdit edit, int index) {
        // Removes from its chain and returns the shape that now leads layout for that part. A tail
        // returns its predecessor. A middle shape is spliced out and returns its predecessor,
        // keeping its own pre and next references. A lone shape returns null. A head hands its
        // range to its successor and returns that successor.
        ShapeObject pre = from.getPreSolidInLink();
        ShapeObject next = from.getNextSolidInLink();
        if (next == null) {
            if (pre != null) {
                pre.setNextSolidInLink(null);
                from.setPreSolidInLink(null);
                return pre;
            } else {
                // For a lone shape, the view is detached from it only when the edit's first-delete
                // flag is set for this index, and the recorded first object is then cleared.
                if (edit.isFirstDeleteInIndex(index)) {
                    TextObjectEditor otd = (TextObjectEditor)
                            from.getDataByPointer();
                    otd.getEWord().getUI().getView().detachFrom(from);
                    edit.setFirstObjAfterDelOfIndex(null, index);
                }
                return null;
            }
        }
        if (pre != null) {
            pre.setNextSolidInLink(next);
            next.setPreSolidInLink(pre);
            return pre;
        }
        // Head case: the successor takes over the head's text range. Before that, the edit records
        // the successor, the successor's range, and the head's range with clones of its share and
        // other attributes.
        TextObjectEditor nextOTD = (TextObjectEditor)
                next.getDataByPointer();
        TextObjectEditor otd = (TextObjectEditor)
                from.getDataByPointer();

        // 保存删除前的一些信息
        edit.setFirstDeleteInIndex(true, index);
        edit.setFirstObjAfterDelOfIndex(next, index);
        edit.setFirstRangeAfterDelOfIndext(nextOTD.getRangeForFC(), index);

        // The attribute clones are taken before syncRange and changeRange run, so the edit holds
        // the values from before the range moves.
        ComposeElement firstRange = otd.getRangeForFC();
        int firstShareAttr = firstRange.cloneShareAttr();
        short[] firsttOtherAttr = firstRange.cloneOtherAttr();
        edit.setRangeBeforeDelOfIndext(firstRange, index);
        edit.setFirstRangeShareAttBeforeDelInIndex
                (firstShareAttr, index);
        edit.setFirstRangeOtherAttBeforeDelInIndex
                (firsttOtherAttr, index);

        // The successor's editor view is detached from it, the ranges are synced and switched, the
        // old head loses its editing range, and the view is then attached to the successor again.
        from.setNextSolidInLink(null);
        next.setPreSolidInLink(null);
        nextOTD.getEWord().getUI().getView().detachFrom(next);

        ElementFactory.syncRange(
                nextOTD.getRangeForFC(), otd.getRangeForFC());
        nextOTD.changeRange(otd.getRangeForFC(), false);
        otd.setEditingRange(null, otd.getRootView());

        // 激活浮动对象
        nextOTD.getEWord().getUI().getView()
                .attachTo(next);

        return next;
    }

    /**
     * 选区超出段落结尾或覆盖整个段落时返回true
     */
    public static boolean isSelectionWithinParagraph(long startPos,
                                                     long endPos, long paraStart, long paraEnd) {
        // 选择结束位置大于段落结尾
        if (endPos > paraEnd) {
            // For a paragraph from 10 to 20: a selection ending at 25 gives true; 10 to 19 and 10
            // to 20 give true; 19 to 20 gives true; 12 to 15 gives false.
            return true;
        }
        // 选择了整个段落
        if (startPos == paraStart && (endPos == (paraEnd - 1) || endPos == paraEnd)) {
            return true;
        }
        // 选择了段落末尾到段落结尾
        if (startPos == (paraEnd - 1) && endPos == paraEnd) {
            return true;
        }
        // 否则为false
        return false;
    }

    /**
     * 删除多个浮动对象的链接。
     *
     * @return 删除后链的起始对象
     */
    public static ShapeObject unlinkSolids(
            ShapeObject[] objs, SolidLinkUndoEdit edit, int index) {
        // Null or empty input gives null, and a single shape goes straight through unlinkSolidAt,
        // which also records the start object.
        if (objs == null || objs.length < 1) return null;
        if (objs.length == 1) {
            return unlinkSolidAt(objs[0], edit, index);
        }
        // 提前获取链
        ShapeObject startSolid = getFirstSolidInLink(objs[0]);
        // startSolid is taken before any unlinking, so it still names the original head if no
        // survivor can be found.
        ShapeObject[] newSols = new ShapeObject[objs.length];
        // Shapes are unlinked in array order, so each later call sees the chain as the earlier
        // calls left it. For A→B→C→D with [B, C]: B is spliced out and returns A, then C is
        // spliced out and returns A, leaving A→D.
        for (int i = 0; i < objs.length; i++)
            newSols[i] = unlinkSolid(objs[i], edit, index);

        // 去掉已删除的浮动对象
        int count = 0;
        // Returned neighbours that are themselves among the removed shapes are dropped.
        for (int i = 0; i < newSols.length; i++) {
            for (int k = 0; k < objs.length; k++)
                if (newSols[i] == objs[k]) {
                    newSols[i] = null;
                    break;
                }
            if (newSols[i] != null) count++;
        }
        ShapeObject[] realSols = new ShapeObject[count];
        int cc = 0;
        for (int i = 0; i < newSols.length; i++) {
            if (newSols[i] != null) {
                realSols[cc] = newSols[i];
                cc++;
            }
            // The copy stops once all count survivors are placed.
            if (cc >= count) break;
        }

        // 找出最靠近链头的对象
        int shortest = Integer.MAX_VALUE;
        // Picks the survivor nearest the head of the chain that holds the first survivor, counting
        // next steps from that head; a survivor at step 0 ends the search at once. Survivors in
        // another chain never match and are skipped.
        int actualStartIndex = -1;
        boolean found = false;
        for (int i = 0; i < count; i++) {
            ShapeObject checking = realSols[0];
            checking = getFirstSolidInLink(checking);
            int checkStep = 0;
            do {
                if (checking == realSols[i]) {
                    if (checkStep < shortest) {
                        actualStartIndex = i;
                        shortest = checkStep;
                    }
                    if (checkStep == 0) {
                        found = true;
                    }
                    break;
                }
                checking = checking.getNextSolidInLink();
                checkStep++;
            } while (checking != null);
            if (found) break;
        }

        // The chosen survivor becomes the start layout object. With no survivor, the original head
        // is recorded and null is returned.
        if (actualStartIndex >= 0) {
            edit.setStartLayoutObjOfIndex(realSols[actualStartIndex],
                    index);
            return realSols[actualStartIndex];
        } else {
            edit.setStartLayoutObjOfIndex(startSolid, index);
            return null;
        }
    }

    /**
     * False unless the shape's cell object sheet has a parent; then the shape is tested against
     * the active text view in the same way as isSolidInSelection.
     */
    public static boolean isInSheet(ShapeObject o) {
        if (o == null || o.getCellObjectSheet() == null
                || o.getCellObjectSheet()
                .getParent() == null) return false;
        SimpleTextView tc = TextControl.getActiveView();
        if (tc == null) return false;
        return isSolidInSelection(o, tc);
    }

    /**
     * 删除记录的浮动对象的链接，并把撤销所需的信息保存到edit中。
     *
     * @return 删除后各链的起始对象
     */
    public static ShapeObject[] unlinkSolidsForUndo(
            Vector recordedObjs, UndoEdit2 undo) {
        // Returns null when nothing is recorded or when a single recorded shape is unlinked;
        // otherwise it returns one start shape per unlinked chain.
        ShapeObject[] oldSols = null;
        if (recordedObjs != null && recordedObjs.size() > 0) {
            SolidLinkUndoEdit edit = (SolidLinkUndoEdit) undo;
            ShapeObject[] startSols =
                    (ShapeObject[]) recordedObjs.toArray(new ShapeObject[0]);
            // 组合对象，把子对象也加入
            Vector v = new Vector();
            // Children of composites are appended to the caller's vector, which changes
            // recordedObjs; the composites themselves stay in it.
            for (int i = 0; i < startSols.length; i++) {
                if (!startSols[i].isComposite()) continue;
                ShapeObject c[] = startSols[i].getObjects();
                for (ShapeObject child : c) v.add(child);
            }
            if (v.size() > 0) recordedObjs.addAll(v);

            // 一个对象的情况
            if (recordedObjs.size() == 1) {
                // The single-shape path fills one-slot arrays on the edit, unlinks at index 0, and
                // records the chain after removal, as unlinkSolidGroups does for a single shape.
                boolean linked = LinkHelper.isLinked((ShapeObject)recordedObjs.get(0));
                if (linked) {
                    oldSols = new ShapeObject[1];
                    // 1. 删除前，构建冗余数据
                    ShapeObject[][] linkObj = new ShapeObject[1][];
                    // The chain is captured from its head before unlinking.
                    linkObj[0] = toSolidArrayFromHead((ShapeObject)recordedObjs.get(0));
                    boolean[] firstDeleteFlag = new boolean[1];
                    ShapeObject[] startLayoutObj = new ShapeObject[1];
                    ShapeObject[] objectAtZero = new ShapeObject[1];
                    ComposeElement[] firstRangeAt0 = new ComposeElement[1];
                    ComposeElement[] rangeBeforeDel = new ComposeElement[1];
                    int[] attrBeforeDel = new int[1];
                    short[][] FA = new short[1][];

                    edit.setOldLinkObj(linkObj);
                    edit.setFirstDeleteFlag(firstDeleteFlag);
                    edit.setStartLayoutObj(startLayoutObj);
                    edit.setFirstObjectAfterDel(objectAtZero);
                    edit.setFirstRangeAfterDel(firstRangeAt0);
                    edit.setRangeBeforeDelOfIndext(rangeBeforeDel);
                    edit.setFirstRangeShareAttBeforeDel(attrBeforeDel);
                    edit.setFirstRangeOtherAttBeforeDel(FA);

                    // 2. 删除链
                    oldSols[0] = unlinkSolidAt((ShapeObject)recordedObjs.get(0), edit, 0);

                    // 3. 新生成的链
                    ShapeObject[][] newLink = new ShapeObject[1][];
                    // A null start gives an empty array, because both the head lookup and the walk
                    // stop at null.
                    newLink[0] = toSolidArrayFromHead(oldSols[0]);

                    edit.setLinkObjAfterDelete(newLink);
                }
            } else if (recordedObjs.size() > 1) {
                // Several shapes, children included, go to unlinkSolidGroups.
                ShapeObject[] solidInRanges =
                        new ShapeObject[recordedObjs.size()];
                for (int i = 0; i < recordedObjs.size(); i++) {
                    solidInRanges[i] = (ShapeObject) recordedObjs.get(i);
                }

                oldSols = unlinkSolidGroups(solidInRanges, edit);
            }

        }
        return oldSols;
    }

    /**
     * A WordProvider handler supplies its own component as the text view; any other handler uses
     * the active view.
     */
    public static boolean isSolidInComponent(ShapeObject o,
                                              EditHandler handler) {
        SimpleTextView tc;
        if (handler instanceof WordProvider) {
            tc = (SimpleTextView) handler.getComponent();
        } else {
            tc = TextControl.getActiveView();
        }
        return isSolidInSelection(o, tc);
    }

    public static boolean isSolidInSelection(ShapeObject o, SimpleTextView tc){
        // Null inputs and type 7 objects give false; otherwise the object's anchor position must
        // lie in area 5 of the view's document.
        if (tc == null || o == null
                || o.getObjectType() == 7)
            return false;
        long position = getObjectPosition(tc.getDocument(), o);
        return ElementFactory.getAreaIndex(position) == 5;
    }

    /**
     * Whether the selected object keeps the active text's caret hidden while objects are edited:
     * it is anchored in a text box's text, the case in which WPShapeMediator.synchronizeState
     * hides the caret.
     */
    public static boolean isCaretHidingObject(ShapeObject o) {
        return isSolidInSelection(o, TextControl.getActiveView());
    }

    /**
     * 按链分组删除浮动对象的链接，并把撤销所需的信息保存到edit中。
     *
     * @return 删除后各链的起始对象
     */
    public static ShapeObject[] unlinkSolidGroups(
            ShapeObject[] recordedObjs, SolidLinkUndoEdit edit) {
        // Null or empty input gives null, and so does a single unlinked shape.
        ShapeObject[] oldSols = null;
        if (recordedObjs == null || recordedObjs.length < 1)
            return oldSols;

        boolean isOnlyOneObject = recordedObjs.length == 1;

        // 一个对象的情况
        if (isOnlyOneObject) {
            boolean linked = LinkHelper.isLinked(recordedObjs[0]);
            if (linked) {
                oldSols = new ShapeObject[1];
                // 1. 删除前，构建冗余数据
                ShapeObject[][] objectAt0 = new ShapeObject[1][];
                objectAt0[0] = toSolidArrayFromHead(recordedObjs[0]);

                boolean[] firstDeleteFlag = new boolean[1];
                ShapeObject[] startLayoutObj = new ShapeObject[1];
                ShapeObject[] objectAtZero = new ShapeObject[1];
                ComposeElement[] firstRangeAt0 = new ComposeElement[1];
                ComposeElement[] rangeBeforeDel = new ComposeElement[1];
                int[] attrBeforeDel = new int[1];
                short[][] FA = new short[1][];

                edit.setOldLinkObj(objectAt0);
                edit.setFirstDeleteFlag(firstDeleteFlag);
                edit.setStartLayoutObj(startLayoutObj);
                edit.setFirstObjectAfterDel(objectAtZero);
                edit.setFirstRangeAfterDel(firstRangeAt0);
                edit.setFirstRangeShareAttBeforeDel(attrBeforeDel);
                edit.setFirstRangeOtherAttBeforeDel(FA);
                edit.setRangeBeforeDelOfIndext(rangeBeforeDel);

                // 2. 删除链
                oldSols[0] = unlinkSolidAt(recordedObjs[0], edit, 0);

                // 3. 新生成的链
                ShapeObject[][] newLink = new ShapeObject[1][];
                newLink[0] = toSolidArrayFromHead(oldSols[0]);

                edit.setLinkObjAfterDelete(newLink);
            }
            return oldSols;
        }
        // With several shapes, only the linked ones are kept, each paired with the head of its
        // chain, and they are then grouped so that each chain gets one group index.
        ShapeObject[] starts = new ShapeObject[recordedObjs.length];
        ShapeObject[] allLinks =
                new ShapeObject[recordedObjs.length];
        Vector[] group = null;
        int count = 0;
        for (int i = 0; i < recordedObjs.length; i++) {
            if (LinkHelper.isLinked(recordedObjs[i])) {
                allLinks[count] = recordedObjs[i];
                starts[count] = getFirstSolidInLink(recordedObjs[i]);
                count++;
            }
        }
        group = new Vector[count];

        int at = 0; // 分组数
        // Later entries that share entry i's head join the current group, and their head slots are
        // cleared so they start no group of their own; entry i is added last. For [B, X, C], with
        // B and C under head A and X under head Y: group 0 is [C, B], group 1 is [X], and entry 2
        // adds nothing.
        for (int i = 0; i < count; i++) {
            for (int cc = i + 1; cc < count; cc++) {
                // 将起始对象相同的放在同一组
                if (starts[i] != null && starts[i] == starts[cc]) {
                    if (group[at] == null) {
                        group[at] = new Vector();
                    }
                    group[at].add(allLinks[cc]);
                    starts[cc] = null;
                }
            }

            if (starts[i] != null) {
                if (group[at] == null) {
                    group[at] = new Vector();
                }
                group[at].add(allLinks[i]);
                starts[i] = null;
            }

            // at advances only past a non-empty group, so the group indexes stay dense.
            if (group[at] != null && group[at].size() > 0) at++;
        }

        // If no shape is linked, the result is null.
        if (at <= 0) return oldSols;
        oldSols = new ShapeObject[at];
        // 1. 删除前，构建冗余数据
        ShapeObject[][] oldLinkObj = new ShapeObject[at][];
        ShapeObject[][] linkObjAfterDelete = new ShapeObject[at][];

        ShapeObject[][] deleteLinkobj = new ShapeObject[at][];
        boolean[] firstDeleteFlag = new boolean[at];
        ShapeObject[] startLayoutObj = new ShapeObject[at];
        ShapeObject[] objectAtZero = new ShapeObject[at];
        ComposeElement[] firstRangeAt0 = new ComposeElement[at];
        // 删除前要被删除的RANGE
        ComposeElement[] rangeBeforeDel = new ComposeElement[at];
        ComposeElement[][] deleteLinkRange = new ComposeElement[at][];

        int[] attrBeforeDel = new int[at];
        short[][] FA = new short[at][];

        // Each array is handed to the edit before the loop fills it by group index through the
        // per-index setters.
        edit.setOldLinkObj(oldLinkObj);
        edit.setDeleteLinkobj(deleteLinkobj);
        edit.setLinkObjAfterDelete(linkObjAfterDelete);
        edit.setFirstDeleteFlag(firstDeleteFlag);
        edit.setStartLayoutObj(startLayoutObj);
        edit.setFirstObjectAfterDel(objectAtZero);
        edit.setFirstRangeAfterDel(firstRangeAt0);

        edit.setRangeBeforeDelOfIndext(rangeBeforeDel);
        edit.setDeleteLinkRange(deleteLinkRange);
        edit.setFirstRangeShareAttBeforeDel(attrBeforeDel);
        edit.setFirstRangeOtherAttBeforeDel(FA);

        // One-member groups use unlinkSolidAt. Larger groups snapshot their members and ranges
        // first and then use unlinkSolids. Both paths record the chain before and after removal
        // under the group's index.
        for (int i = 0; i < at; i++) {
            int length = group[i].size();
            if (length == 1) {
                edit.setOldLinkObjInIndex(toSolidArrayFromHead((ShapeObject) group[i].get(0)), i);
                oldSols[i] = unlinkSolidAt((ShapeObject) group[i].get(0), edit, i);
                ShapeObject[] solids = toSolidArrayFromHead(oldSols[i]);
                edit.setLinkObjAfterDeleteInIndex(solids, i);
            } else if (length > 1) {
                edit.setOldLinkObjInIndex(toSolidArrayFromHead((ShapeObject) group[i].get(0)), i);

                ShapeObject[] objs = new ShapeObject[length];
                deleteLinkobj[i] = new ShapeObject[length];
                // 记录没有删除之前对象的range
                deleteLinkRange[i] = new ComposeElement[length];

                for (int cc = 0; cc < length; cc++) {
                    ShapeObject dd = (ShapeObject) group[i].get(cc);
                    objs[cc] = dd;
                    deleteLinkobj[i][cc] = (ShapeObject) group[i].get(cc);
                }
                ShapeObject[] delLinkObj = deleteLinkobj[i];
                ComposeElement[] delRange = deleteLinkRange[i];
                // Ranges are captured before unlinking because unlinkSolid moves a head's range to
                // its successor.
                fillRanges(delLinkObj, delRange);
                edit.setDeleteRangeInIndex(delRange, i);

                oldSols[i] = unlinkSolids(objs, edit, i);
                ShapeObject[] solids = toSolidArrayFromHead(oldSols[i]);
                edit.setLinkObjAfterDeleteInIndex(solids, i);
            }
            group[i].removeAllElements();
        }

        return oldSols;
    }

    /**
     * Unlinks through unlinkSolid and records the returned shape, which may be null, as the start
     * layout object for index.
     */
    public static ShapeObject unlinkSolidAt(
            ShapeObject o, SolidLinkUndoEdit edit, int index) {
        ShapeObject startLayout = unlinkSolid(o, edit, index);
        edit.setStartLayoutObjOfIndex(startLayout, index);
        return startLayout;
    }

    /** 是否为跟随文字边界 */
    public static boolean isWrapLayout(ShapeObject o) {
        // Only layout type 6 gives true.
        return o.getLayoutType() == 6;
    }

    /**
     * 对字母和数字做移位变换。
     */
    public static char transformChar(char in) {
        // Letters move back four places with wraparound, and digits move back three: 'e' becomes
        // 'a', 'a' becomes 'w' (97 + 26 − 4 = 119), '5' becomes '2', and '1' becomes '8'. Other
        // characters pass unchanged.
        if (in >= 'a' && in <= 'z' || in >= 'A' && in <= 'Z') {
            if (in >= 'a' && in <= 'd' || in >= 'A' && in <= 'D') in += 26;
            in -= 4;
        } else if (in >= '0' && in <= '9') {
            if ((in -= 3) < '0') in += 10;
        }
        return in;

    }

    /**
     * 判断指定的集合中是否有未处于编辑状态的文本对象。
     */
    public static boolean hasEditableSolids(ShapeObject[] sols) {
        // Null input, or a slide editing view, gives false.
        if (sols == null || emo.commonpg.PGRenderUtils.isSlideEditingView()) return false;
        // Composite shapes are expanded by ShapeHelper.expandObjects before testing.
        sols = ShapeHelper.expandObjects(sols);
        int len = sols != null ? sols.length : 0;
        for (int i = 0; i < len; i++) {
            // Returns true at the first shape whose data is a TextObjectEditor that is not
            // editing.
            ShapeEditor obj = sols[i].getDataByPointer();
            if (sols != null && obj instanceof TextObjectEditor &&
                    !(((TextObjectEditor) obj).isEditing()))
                return true;
        }

        return false;
    }

    /**
     * 将保护密码反转并变换每个字符。
     */
    public static String transformCode(String code) {
        // Reverses the string and shifts each character with transformChar, so "ab1" becomes
        // "8xw"; null stays null.
        if (code == null) return null;
        int len = code.length();
        char[] value = new char[len];
        for (int i = 0, k = len - 1; i < len; i++, k--)
            value[i] = transformChar(code.charAt(k));
        return new String(value);
    }

    /**
     * 逐步增大字号，直到文字宽度达到对象宽度的九成；过宽时分两行绘制。
     */
    public static void drawPlaceholderText(Rectangle2D drawBounds,
                                           Graphics2D g, double factor) {
        // Starting two sizes above the theme default font, the size grows by one until the text is
        // at least 90% of the bounds' width; with a width of 200 the target is 180.
        String text = StyleLabels.canvasText;
        int width = (int) (drawBounds.getWidth() * 0.9);
        Font f = Theme.defaultFont;
        EIOCmpstFontMetrics metrics = emo.commonkit.font.FontCache.getCmpstMetricsFor(emo.commonkit
                .font.FontCache.getFontBySize(f.getFamily(), f.getStyle(), f.getSize() + 2));
        int w = metrics.stringWidth(text);
        Font font = metrics.getFont();
        int l = font.getSize();
        boolean flag = true;
        int lastWidth = w;
        // If the first size already reaches the target, the loop never runs and flag stays true,
        // which sends the text to the two-line branch at that size.
        while (w < width) {
            Font base = Theme.defaultFont;
            l++;
            font = emo.commonkit.font.FontCache.getFontBySize(base.getFamily(), base.getStyle(), l);
            metrics = emo.commonkit.font.FontCache.getCmpstMetricsFor(font);
            int newWidth = metrics.stringWidth(text);
            flag = false;
            lastWidth = w;
            w = newWidth;
        }
        g.setColor(Color.GRAY);
        g.setFont(font);
        if (flag) {
            // The first line starts as the first half of the text; if that half alone is wider
            // than the target, nothing is drawn at all.
            int len = text.length() / 2;
            char[] array = text.toCharArray();
            int cw = metrics.charsWidth(array, 0, text.length() / 2);
            if (cw > width) {
                return;
            }
            int w1;
            // The prefix grows one character at a time until its width reaches the target. w1
            // keeps the width of the prefix that is one character shorter, which becomes the first
            // line, split at len - 1. The loop ends at the full length at the latest, since the
            // whole text already reaches the target.
            while (true) {
                w1 = lastWidth;
                lastWidth = cw;
                if (lastWidth >= width) {
                    break;
                }
                char[] chars = text.toCharArray();
                len++;
                cw = metrics.charsWidth(chars, 0, len);
            }
            int split = len - 1;
            String str = text.substring(0, split);
            // The first line's baseline sits one descent above the vertical center and the second
            // line's sits one ascent below it; each line is centered horizontally by its own
            // width.
            g.drawString(str,
                    (float) (drawBounds.getX() + (drawBounds.getWidth() - w1) / 2.0),
                    (float) (drawBounds.getY() + drawBounds.getHeight() / 2.0) - metrics.getDescent());
            int w2 = metrics.charsWidth(array, split, text.length() - split);
            str = text.substring(split, text.length());
            g.drawString(str,
                    (float) (drawBounds.getX() + (drawBounds.getWidth() - w2) / 2.0),
                    (float) (drawBounds.getY() + drawBounds.getHeight() / 2.0) + metrics.getAscent());
            return;
        }
        // Single line: the baseline sits below the center by descent plus leading, and the
        // horizontal offset is taken from lastWidth.
        g.drawString(text,
                (float) (drawBounds.getX() + (drawBounds.getWidth() - lastWidth) / 2.0),
                (float) (drawBounds.getY() + drawBounds.getHeight() / 2.0 + metrics.getDescent() + metrics.getLeading()));
    }

    // 获取元素所在表格范围内各单元格中的段落元素
    public static Element2[] getLinkedParagraphs(
            Element2 e, Document2 doc) {
        // Returns null when e is not in a table. Otherwise every cell within the table's row and
        // column bounds on sheet sheetID is read. For each ComposeElement cell, the paragraph rows
        // from its start row up to, but not including, its end row are read from the sheet whose
        // ID is sheetID + 100000.
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        Table pt = ParagraphUtil.getTable(doc, e);
        if (pt == null) return null;
        int startRow = pt.getStartRow();
        int endRow = pt.getEndRow();
        int startCol = pt.getStartCol();
        int endCol = pt.getEndCol();
        int sheetID = pt.getSheetID();
        DoorsSheet ds = sht.getParent().getDoorsSheet(sheetID);
        DoorsSheet slavedSht = sht.getParent().getDoorsSheet(sheetID + 100000);
        ArrayList<Element2> es = new ArrayList<Element2>();
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                Object obj = TableUtils.getCellObject((Sheet)ds,row,col);
                if (obj != null && obj instanceof ComposeElement) {
                    ComposeElement cell = (ComposeElement)obj;
                    int startPara = cell.getStartParaRow(null);
                    int endPara = cell.getEndParaRow(null);
                    for (int k = startPara; k < endPara; k++) {
                        obj = ElementUtil.getObject(slavedSht, k, 0);
                        if (obj instanceof Element2)
                            es.add((Element2)obj);
                        // In each paragraph row, column 0 is read first, then columns 1 through
                        // that row's column count.
                        int count = ElementUtil.getColumnCount(slavedSht, k);
                        for (int i = 0; i < count; i++) {
                            obj = ElementUtil.getObject(slavedSht, k, i + 1);
                            if (obj instanceof Element2)
                                es.add((Element2)obj);
                        }
                    }
                }
            }
        }

        return (Element2[])es.toArray(new Element2[0]);
    }

    public static void setDisabled(boolean disabled) {
        SolidLinkUtils.disabled = disabled;
    }

    /**
     * 将链转换为数组。head开始。
     */
    public static ShapeObject[] toSolidArray(ShapeObject shape) {
        // Walks forward from the given shape only, so shapes before it are left out; null gives an
        // empty array.
        Vector v = new Vector();
        while(shape != null) {
            v.addElement(shape);
            shape = shape.getNextSolidInLink();
        }
        return (ShapeObject[])v.toArray(new ShapeObject[0]);
    }

    /**
     * 设置文档保护方式。
     * @param doc
     * @param mode 保护方式，0到7
     */
    public static void setDocProtectMode(Document2 doc, int mode) {
        // Null documents and modes outside 0 to 7 are ignored; the mode is put into a fresh
        // attribute set, which is applied through setDocAttributes with false.
        if (doc == null) return;
        if (mode < 0
                || mode > 7)
            return;
        STAttrStyleManager sam = doc.getAttributeStyleManager();
        ESimpleAttributeSet temp = new ESimpleAttributeSet();
        sam.setDocProtectMode(temp, mode);
        doc.setDocAttributes(temp, false);
    }

    /**
     * 将链转换为数组。获取最前面的。
     */
    public static ShapeObject[] toSolidArrayFromHead(ShapeObject sol) {
        // Starts from the head whichever member is passed; an unlinked shape gives a one-element
        // array and null gives an empty one.
        sol = getFirstSolidInLink(sol);
        Vector v = new Vector();
        while(sol != null) {
            v.addElement(sol);
            sol = sol.getNextSolidInLink();
        }
        return (ShapeObject[])v.toArray(new ShapeObject[0]);
    }

    /**
     * 按当前选中的对象同步控制器的状态。
     *
     * @param tc
     */
    public static void refreshMediator(SimpleTextView tc) {
        // Only presentation component types are synchronized, using the mediator's selection
        // fetched with argument 2.
        if (TextControl.isPresentationType(tc.getComponentType())) {
            EditorController m = tc.getMediator();
            ShapeObject[] objs = m.getSelectedObjectsAndComment(2);
            m.synchronizeState(objs);
        }
    }

    /**
     * 查找范围内的对象
     */
    public static ShapeObject[] findSolidsInRange(Document2 doc, long startOffset, long endOffset) {
        // Searches the current slot only and returns the shapes whose anchor position lies in
        // [startOffset, endOffset). Returns null, not an empty array, when there is no slot list
        // or no match.
        int[] slot;
        emo.doors.DoorsSheet sht = doc.getAuxSheet();
        slot = (int[]) ElementUtil.getObject
                (sht, 77, 1);
        if (slot == null) return null;
        int count = 0;
        Object obj = ElementUtil.getObject(sht, 78, 1);
        if (obj != null) count = (int) obj;
        Vector v = null;
        for (int i = 0; i < count; i++) {
            ShapeObject sol = (ShapeObject) ElementUtil.getObject
                    (sht, 49, slot[i]);
            if (sol != null) {
                long pos = doc.getPosition(sol.getPositionID());
                if (pos < endOffset && pos >= startOffset) {
                    if (v == null) v = new Vector();
                    v.add(sol);
                }
            }
        }
        if (v == null) return null;
        // Vector.toArray with a one-slot array returns that same array when exactly one shape
        // matched, and a new, exactly sized array otherwise.
        return (ShapeObject[]) v.toArray(new ShapeObject[]{null});
    }

    /**
     * 获取应用程序当前活跃视图
     */
    public static View getActiveView(EditorController ec) {
        // Type 0 derives the view from ec's selected objects, types 1 and 3 use the active text
        // view, and type 2 uses the application view. ec is read only for type 0, and any other
        // type gives null.
        int type = MainApp.getInstance().getAppType();
        View view = null;
        switch (type) {
            case 0:
                view = emo.commonpg.PGTextUtils.findTextControl(ec.getSelectedObjectsAndComment(0));
                break;
            case 1:
            case 3:
                view = TextControl.getActiveView();
                break;
            case 2:
                view = emo.commonpg.PgTextUtils.getApplicationView();
                break;
        }
        return view;
    }

    /**
     * 获取开始位置的字符属性和段落属性。组成数组返回。
     * @param from 起始位置
     * @param to 结束位置
     * @return 返回长度为2的数组，0为字符属性，1为段落属性
     */
    public static AttributeSet2[] getAttributesPair(Document2 doc, long from, long to) {
        // Both attribute sets are read at from: index 0 from the leaf and index 1 from the
        // paragraph.
        AttributeSet2 as = doc.getLeaf(from).getAttributes();
        AttributeSet2 pas = doc.getParagraph(from).getAttributes();
        AttributeSet2[] temp = {as, pas};
        return temp;
    }

    /**
     * 获取选区所在表格单元格的文本方向；方向不一致时返回-1。
     */
    public static int getTextDirection2(Document2 doc, long[] selection) {
        // A null selection gives 0.
        if (selection == null)
            return 0;
        // A single collapsed caret returns the text direction of the cell at that position, or 0
        // when the position is outside a table or cell.
        if (selection != null && selection[0] == 1
                && selection[2] == selection[3]) {
            final long pos = selection[2];
            Table t = TableUtils.findTableAt(pos, doc);
            if (t != null) {
                TableCell tc = t.getCell(pos, doc);
                if (tc != null) {
                    return tc.getFormat().getTextDirection();
                }
            }
        } else {
            boolean startTime = true;
            int start = 1;
            long startPos, endPos;
            TableCell tc;
            int dir = 0;
            Table t;
            final long count = selection[0];
            for (int i = start; i <= count; i++) {
                int x = i * 2;
                startPos = selection[x];
                endPos = selection[x + 1];
                // Ranges that do not lie wholly inside one table are skipped.
                t = TableUtils.findTableInRange(doc, startPos, endPos);
                if (t == null || t.getStartOffset() > startPos
                        || t.getEndOffset() < endPos) continue;
                // Starting from the cell at the range start, cells are visited through getPrevCell
                // until one ends at or after the range end. Selected, formula and hidden cells are
                // skipped, but they still end the walk when they reach the end.
                tc = t.getCell(startPos, doc);
                fa:
                while (tc != null) {
                    if (tc.isSelected()
                            || tc.isFormula()
                            || tc.getFormat().isHide()) {
                        if (tc.getEndOffset() >= endPos) break;
                        tc = tc.getPrevCell();
                        continue;
                    }

                    // The first counted cell sets the direction, and any later counted cell with a
                    // different direction returns -1 at once. If no cell is counted, the result is
                    // 0.
                    if (startTime) {
                        dir = tc.getFormat().getTextDirection();
                        startTime = false;
                    } else if (dir != tc.getFormat().getTextDirection()) {
                        return -1;
                    }

                    if (tc.getEndOffset() >= endPos) {
                        break fa;
                    }

                    tc = tc.getPrevCell();
                }
            }
            return dir;
        }

        return 0;
    }

    /**
     * 获取编号格式代码对应的示例文本。
     * @param code 编号代码
     */
    public static String getNumberingPattern(byte code) {
        // Returns a sample string for each listed code. Several codes share one sample (0 and 40;
        // 10, 17, 33 and 37; 18 and 28), codes 5 to 7 use ShapeHelper constants, and any code not
        // listed, such as 15 or 19, gives null.
        switch (code) {
            case 0:
            case 40:
                return "1,2,3,\u2026";

            case 1:
                return "I,II,III,\u2026";

            case 2:
                return "i,ii,iii,\u2026";

            case 3:
                return "A,B,C,\u2026";

            case 4:
                return "a,b,c,\u2026";

            case 5:
                return ShapeHelper.LINK_NUMBERING_5;

            case 6:
                return ShapeHelper.LINK_NUMBERING_6;

            case 7:
                return ShapeHelper.LINK_NUMBERING_7;

            case 8:
                return "hex \u2026";

            case 9:
                return "*,\u2020,\u2021,\u00a7,\u2026";

            case 10:
            case 17:
            case 33:
            case 37:
                return "\u4e00,\u4e8c,\u4e09 \u2026";

            case 11:
                return "\u4e00,\u5341,\u767e \u2026";

            case 12:
                return "\uff71,\uff72,\uff73 \u2026";

            case 13:
                return "\uff72,\uff9b,\uff8a \u2026";

            case 14:
                return "\u5168\u89d2 \u2026";

            case 16:
                return "\u58f1,\u5f10,\u53c2 \u2026";

            case 18:
            case 28:
                return "\u2460,\u2461,\u2462 \u2026";

            case 20:
                return "\u30a2,\u30a4,\u30a6 \u2026";

            case 21:
                return "\u30a4,\u30ed,\u30cf \u2026";

            case 22:
                return "01,02,03,\u2026";

            case 26:
                return "\u2488,\u2489,\u248a \u2026";

            case 27:
                return "\u2474,\u2475,\u2476 \u2026";

            case 29:
                return "\u3220,\u3221,\u3222 \u2026";

            case 30:
                return "\u7532,\u4e59,\u4e19 \u2026";

            case 31:
                return "\u5b50,\u4e11,\u5bc5 \u2026";

            case 32:
                return "\u7532\u5b50,\u4e59\u4e11,\u4e19\u5bc5 \u2026";

            case 34:
                return "\u58f9,\u8cb3,\u53c3 \u2026";

            case 35:
                return "\u4e00,\u4e8c,\u4e09(\u7e41) \u2026";

            case 36:
                return "\u4e00,\u4e8c,\u4e09, \u4e07\u2026";

            case 38:
                return "\u58f9,\u8d30,\u53c1 \u2026";

            case 39:
                return "\u4e00,\u4e8c,\u4e09(\u7b80) \u2026";

            case 57:
                return "- 1 -,- 2 -,- 3 - \u2026";

            case 98:
                return "\u0628\u0649\u0631,\u0626\u0649\u0643\u0643\u0649,\u0626\u06c8\u0686, \u2026";

            case 99:
                return "\ufbea,\ufbec,\ufe8f, \u2026";
        }
        return null;
    }

}
