/*
 * Static helpers that find, filter, hit-test, position and paint the floating shapes of a
 * word-processing document. Most lookups read the document's aux sheet. Row 1 of table 77 holds an
 * int array of shape column numbers in layer order, row 1 of table 78 holds how many of those
 * entries are in use, and table 49 maps a column number to its ShapeObject; tables 48, 62 and 65
 * hold further text objects and shapes. Each shape is tied to the text by an anchor leaf whose
 * autoshape attribute names its column, so offsets reach shapes through that attribute and shapes
 * reach offsets through their position ID. The static scratch fields page and viewLocation are
 * shared by the coordinate methods, so their results are overwritten by the next call.
 */
package emo.wp.funcs.wpshape;

import android.graphics.Canvas;
import android.view.View;

import app.layout.BorderUtil;
import app.layout.PageView2;
import app.layout.SelectionHelper;
import app.layout.ShapeLayout;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.ui.labels2.StyleLabels;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Composite;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.syrotro.office.base.R;

import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.ebeans.Theme;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.function.PathUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfacekit.table.TableUtils;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.BaseView;
import emo.wp.control.CommentEditor;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WPShapeUtil {
    /**
     * Composite with alpha 0.5, used for shapes dragged while isProcessObjInText is set;
     * paintAutoShapeForMove creates it on first use and reuses it afterwards.
     */
    private static Composite moveShapeAlphaComposite;

    /**
     * Shorthand with no top-object check, link-range skipping on and the merged-cell step allowed.
     */
    public static long adjustOffset(Document2 doc, long offset) {
        return adjustOffset(doc, offset, false, true);
    }

    public static long adjustOffset(Document2 doc, long offset, boolean ignoreTopObject) {
        return adjustOffset(doc, offset, ignoreTopObject, true);
    }

    public static long adjustOffset(Document2 doc, long offset, boolean ignoreTopObject, boolean applyLinkRange) {
        return adjustOffset(doc, offset, ignoreTopObject, applyLinkRange, false);
    }

    /**
     * Moves offset forward past anchor characters and link-range paragraphs so the caret lands on
     * text. The steps run in order: skip consecutive anchor leaves of shapes whose layout type is
     * not 6, then (with applyLinkRange) link-range paragraphs, then one more step into a merged
     * cell unless toPrevCell is set. Example: leaves 10 and 11 anchor such shapes and 12 is text,
     * so 10 becomes 12.
     */
    public static long adjustOffset(Document2 doc, long offset, boolean ignoreTopObject, boolean applyLinkRange, boolean toPrevCell) {
        // With ignoreTopObject, an offset that already sits on a shape anchor comes back
        // unchanged, so the caller keeps the shape position.
        if (ignoreTopObject && getShapeByOffset(doc, offset) != null) {
            return offset;
        }
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        // Checked before the loop because the loop reads the leaf's attributes; past the last leaf
        // the offset is returned as is.
        if (doc.getLeaf(offset) == null) {
            return offset;
        }
        ShapeObject obj;
        int columnNumber;
        // The loop continues while the leaf carries a non-negative autoshape column, a shape
        // exists at that column, and its layout type is not 6; the anchor of a layout-6 shape
        // stops the walk the same way plain text does.
        while ((columnNumber = sm.getAutoshape(doc.getLeaf(offset).getAttributes())) >= 0
                && (obj = SolidLinkUtils.getSolidAt(doc, columnNumber)) != null && obj.getLayoutType() != 6) {
            offset++;
            // Re-checked after every step so the walk ends at the document end instead of reading
            // a missing leaf.
            if (doc.getLeaf(offset) == null) {
                return offset;
            }
        }
        if (applyLinkRange) {
            // The area end offset bounds this walk, so it never leaves the current area; the whole
            // step is skipped when ignoreTopObject is set.
            while (LinkRangeUtil.isLRPara(doc, offset) && !ignoreTopObject && offset != doc.getAreaEndOffset(offset)) {
                offset++;
            }
        }
        // At most one extra step, and only when the comment editor asks for cell adjustment and
        // the offset is a merged cell.
        if (CommentEditor.isCellAdjustNeeded(doc) && TableUtils.isMergedCellAt(offset, doc) && !toPrevCell) {
            offset++;
        }
        return offset;
    }

    /**
     * Same anchor-skipping walk as adjustOffset without the link-range and cell steps; returns the
     * first offset whose leaf is not an anchor of a shape with layout type other than 6, or the
     * first offset with no leaf.
     */
    public static long adjustShapeOffset(Document2 doc, long offset) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(offset);
        if (leaf == null) {
            return offset;
        }
        int columnNumber;
        ShapeObject obj;
        while ((columnNumber = sm.getAutoshape(leaf.getAttributes())) >= 0
                && (obj = SolidLinkUtils.getSolidAt(doc, columnNumber)) != null && obj.getLayoutType() != 6) {
            offset++;
            leaf = doc.getLeaf(offset);
            if (leaf == null) {
                return offset;
            }
        }
        return offset;
    }

    /**
     * Steps one position past a merged cell; any other offset is returned unchanged.
     */
    public static long adjustShapeOffset1(Document2 doc, long offset) {
        if (TableUtils.isMergedCellAt(offset, doc)) {
            offset++;
        }
        return offset;
    }

    /**
     * Walks backward from offset - 1 over the run of anchor leaves just before offset and returns
     * the first offset of that run, never going below the area start. With type -2, oldType is
     * reset to each examined shape's own type, so only layout type 6, a missing shape or a
     * non-anchor leaf ends the run. Example: area start 0, offset 5, leaves 3 and 4 are anchors
     * and 2 is text, so the loop stops at 2 and 3 is returned.
     */
    public static long adjustShapeOffsetBackward(Document2 doc, long offset, int type) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        long start = doc.getAreaStartOffset(offset);
        // An offset at the area start has nothing before it to scan.
        if (offset == start) return offset;

        int columnNumber;
        ShapeObject obj;
        // Unless type is -2 this stays -1, so the equality test below then passes only for shapes
        // whose object type is -1.
        int oldType = -1;
        long index = offset - 1;
        while (index >= start) {
            columnNumber = sm.getAutoshape(doc.getLeaf(index).getAttributes());
            if (columnNumber < 0) {
                break;
            }
            obj = getShapeByColumn(doc, columnNumber);
            if (obj != null && type == -2) {
                oldType = obj.getObjectType();
            }
            if (obj != null && obj.getObjectType() == oldType && obj.getLayoutType() != 6) {
                index--;
            } else {
                break;
            }
        }
        // The pre-increment steps back over the leaf that ended the run (or over start - 1),
        // giving the run's first offset; with no anchors directly before offset, offset itself is
        // returned.
        return ++index;
    }

    /**
     * True for the fixed set of object types handled like pictures; type 0 counts only when it is
     * not a shape field, and null gives false.
     */
    public static boolean canConsiderAsPic(ShapeObject shape) {
        if (shape == null) {
            return false;
        }
        int objectType = shape.getObjectType();
        if (objectType == 5 || objectType == 17 || objectType == 6
                || (objectType == 0 && !shape.isShapeField())
                || objectType == 3
                || objectType == 14
                || objectType == 2
                || objectType == 24
                || objectType == 9
                || objectType == 30
                || objectType == 11) {
            return true;
        }
        return false;
    }

    /**
     * Brings caret, selection and revision marks in the active view in line with the anchor leaf
     * at obj's position, then optionally re-registers its layer. Does nothing without an active
     * view.
     */
    public static void changeObjectAttr(ShapeObject obj, boolean addLeaf, boolean relayer) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null) {
            return;
        }
        Document2 doc = view.getDocument();
        WPShapeMediator mediator = (WPShapeMediator) view.getMediator();
        SelectionHandler selection = view.getCaret();
        // p0 is the anchor position; every branch below works on this single offset.
        long p0 = doc.getPosition(obj.getPositionID());
        // For a newly added leaf, and only while the shape view is not editing, the anchor is
        // added to the selection and the next offset unmarked, so the selection covers just the
        // anchor.
        if (addLeaf) {
            if (!mediator.getView().isEditing()) {
                selection.addOffset(p0);
                selection.unmarkOffset(p0 + 1);
            }
            // A tracked document records the inserted anchor as a revision at p0.
            if (doc.isTrackRevisions()) { // track
                WPDocument wpDoc = (WPDocument) doc;
                wpDoc.getTracker().setRevisionAt(p0);
            }
        } else {
            // Otherwise the caret moves to the anchor (again only when not editing), and any
            // revision already on the anchor leaf is cleared.
            if (!mediator.getView().isEditing()) {
                selection.moveCaret(p0);
            }
            if (doc.getAttributeStyleManager().getRevision(doc.getLeaf(p0).getAttributes()) != null) {
                WPDocument wpDoc = (WPDocument) doc;
                wpDoc.getTracker().clearRevisionAt(p0);
            } else if (doc.isTrackRevisions()) {
            }

            // Views of component type 25 are left without a refresh here.
            if (view.getComponentType() != 25) {
                TextControl.refreshView(view);
            }
        }
        // Removing and then adding the layer for the same column re-registers the shape with the
        // mediator's layer list.
        if (relayer) {
            mediator.removeLayer(obj.getColumnNumber());
            mediator.addLayer(obj.getColumnNumber());
        }
    }

    /**
     * When a shape leaves layout 6 for another layout, its current x and y (getX(false),
     * getY(false)) are first copied into page coordinates, the coordinate state is reset to 0 and
     * the caret moves to its anchor through changeObjectAttr. The new layout type is written last,
     * so the coordinates are read under the old layout. Null does nothing.
     */
    public static void changePageCoordinateByLayout(ShapeObject shape, byte layout) {
        if (shape == null) {
            return;
        }
        int oldLayout = shape.getLayoutType();
        if (oldLayout == 6 && layout != 6) {
            shape.setPageX(shape.getX(false));
            shape.setPageY(shape.getY(false));
            shape.setCoordinateState((byte) 0);
            changeObjectAttr(shape, false, false);
        }
        shape.setLayoutType(layout);
    }

    /**
     * Returns the layered shapes in layer order: each of the first count entries of the layer
     * array is a column looked up in table 49, and empty columns are skipped. Gives null rather
     * than an empty array when there is no layer array or nothing resolves.
     */
    public static ShapeObject[] getAllObjects(Document2 doc) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return null;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        // A missing count counts as 0, which leads to null.
        int count = obj == null ? 0 : (Integer) obj;
        Vector vector = null;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(shapeObject);
            }
        }
        if (vector != null) {
            // The vector holds at least one shape here, so the one-slot array passed to toArray is
            // either filled exactly or replaced by a larger array of the vector's size.
            return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
        }
        return null;
    }

    /**
     * Same as getAllObjects but keeps only shapes whose anchor lies in the half-open range
     * [areaStart, areaEnd). Example: areaStart 100 and areaEnd 200 keep anchors 100 to 199 and
     * drop 200.
     */
    public static ShapeObject[] getAllObjects(Document2 doc, long areaStart, long areaEnd) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return null;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        Vector vector = null;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                long pos = doc.getPosition(shapeObject.getPositionID());
                if (pos >= areaEnd || pos < areaStart) {
                    continue;
                }
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(shapeObject);
            }
        }
        if (vector == null) {
            return null;
        }
        return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
    }

    /**
     * Reads every column of table 49 in column order rather than layer order, so shapes absent
     * from the layer array are included too; null when none exist.
     */
    public static ShapeObject[] getAllObjectsInDoc(Document2 doc) {
        Vector vector = null;
        int count = ElementUtil.getColumnCount(doc.getAuxSheet(), 49);
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49, i);
            if (shapeObject != null) {
                if (vector == null) {
                    vector = new Vector();
                }
                vector.add(shapeObject);
            }
        }
        if (vector != null) {
            return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
        }
        return null;
    }

    /**
     * Collects the text objects of table 48 in column order, leaving out entries whose editor type
     * is 14 and values that are not TextObjects.
     */
    public static TextObject[] getAllTextObjects(Document2 doc) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int count = ElementUtil.getColumnCount(auxSheet, 48);
        Vector vector = null;
        for (int i = 0; i < count; i++) {
            Object obj = ElementUtil.getObject(auxSheet, 48, i);
            if (obj != null && obj instanceof TextObject) {
                if (vector == null) {
                    vector = new Vector();
                }
                TextObject textObject = (TextObject) obj;
                if (textObject.getEditorType() != 14) {
                    vector.add(textObject);
                }
            }
        }
        if (vector != null) {
            return (TextObject[]) vector.toArray(new TextObject[]{null});
        }
        return null;
    }

    /**
     * Gathers shapes whose data is a TextObject: layered shapes first (for a composite, its
     * children in place of the composite), then all of table 65, then all of table 62. Without a
     * layer array the layered part is skipped but both tables are still read. Null when nothing is
     * found.
     */
    public static ShapeObject[] getEditAreaTextBox(Document2 doc) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        Vector vector = new Vector();
        if (layers != null) {
            Object obj = ElementUtil.getObject(auxSheet, 78, 1);
            int count = obj == null ? 0 : (Integer) obj;
            ShapeObject shapeObj, ss[];
            for (int i = 0; i < count; i++) {
                shapeObj = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
                if (shapeObj != null) {
                    if (shapeObj.isComposite()) {
                        ss = shapeObj.getObjects();
                        if (ss != null) {
                            int len = ss.length;
                            for (int j = 0; j < len; j++) {
                                if (ss[j].getDataByPointer() instanceof TextObject) {
                                    vector.add(ss[j]);
                                }
                            }
                        }
                    } else if (shapeObj.getDataByPointer() instanceof TextObject) {
                        vector.add(shapeObj);
                    }
                }
            }
        }
        int count = ElementUtil.getColumnCount(auxSheet, 65);
        ShapeObject temp;
        for (int i = 0; i < count; i++) {
            temp = (ShapeObject) ElementUtil.getObject(auxSheet, 65, i);
            if (temp.getDataByPointer() instanceof TextObject) {
                vector.add(temp);
            }
        }
        count = ElementUtil.getColumnCount(auxSheet, 62);
        for (int i = 0; i < count; i++) {
            temp = (ShapeObject) ElementUtil.getObject(auxSheet, 62, i);
            if (temp.getDataByPointer() instanceof TextObject) {
                vector.add(temp);
            }
        }
        if (vector.size() < 1) {
            return null;
        }
        return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
    }

    /**
     * Collects layered text-box shapes for one kind of area: with isTopAreaFields only anchors
     * whose area type is 0, otherwise only anchors with a non-zero area type. Children of a
     * composite are judged by the composite's own anchor position. Null when none match.
     */
    public static ShapeObject[] getEditAreaTextBox(Document2 doc, boolean isTopAreaFields) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return null;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        Vector tbs = null;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObj = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObj != null) {
                long pos = doc.getPosition(shapeObj.getPositionID());
                if (shapeObj.isComposite()) {
                    ShapeObject[] ss = shapeObj.getObjects();
                    if (ss != null)
                        for (ShapeObject temp : ss) {
                            tbs = getTextBox(doc, temp, tbs, isTopAreaFields, pos);
                        }
                } else {
                    tbs = getTextBox(doc, shapeObj, tbs, isTopAreaFields, pos);
                }
            }
        }

        if (tbs == null || tbs.size() < 1) {
            return null;
        }
        return (ShapeObject[]) tbs.toArray(new ShapeObject[]{null});
    }

    /**
     * All ink marks in any area, including ink children of groups and of type-21 shapes.
     */
    public static ShapeObject[] getInkMarks(Document2 doc) {
        return getInkMarks(doc, -1, true);
    }

    /**
     * Finds layered ink marks, optionally limited to one area and to a user name and mark ID. When
     * the document's needFindInk flag is false the call sets it and returns null without
     * searching, so clearing the flag skips exactly the next search.
     */
    public static ShapeObject[] getInkMarks(Document2 doc, long areaStart, String usr, String des) {
        WPDocument wpDoc = (WPDocument) doc;
        if (!wpDoc.needFindInk) {
            wpDoc.needFindInk = true;
            return null;
        }

        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return null;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        Vector vector = null;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                // areaStart is compared with the area type of each anchor; -1 turns the area
                // filter off.
                if (areaStart != -1) {
                    long pos = doc.getPosition(shapeObject.getPositionID());
                    if (ElementFactory.getAreaType(pos) != areaStart) {
                        continue;
                    }
                }

                if (ShapeHandleUtil.isInk(shapeObject)) {
                    // The user and mark-ID filters apply only to ink shapes whose shape is a Line;
                    // other ink shapes pass them. A null usr or des turns that filter off, while a
                    // Line with a null owner or ID fails an active filter.
                    if (usr != null || des != null) {
                        BaseShape bs = shapeObject.getShapeByPointer();
                        if (bs != null && bs instanceof Line) {
                            if (usr != null) {
                                String usrOwn = ((Line) bs).getOthersUserName();
                                if (usrOwn == null || !usrOwn.equals(usr)) {
                                    continue;
                                }
                            }

                            if (des != null) {
                                String usrTag = ((Line) bs).getOthersMarkID();
                                if (usrTag == null || !usrTag.equals(des)) {
                                    continue;
                                }
                            }
                        }
                    }

                    if (vector == null) {
                        vector = new Vector();
                    }
                    vector.add(shapeObject);
                }
            }
        }
        if (vector != null && vector.size() > 0) {
            return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
        }
        return null;
    }

    /**
     * Variant without user filters; with findChild it also looks one level into groups and type-21
     * shapes and adds their ink children. The same one-shot needFindInk rule applies.
     */
    public static ShapeObject[] getInkMarks(Document2 doc, long areaStart, boolean findChild) {
        WPDocument wpDoc = (WPDocument) doc;
        if (!wpDoc.needFindInk) {
            wpDoc.needFindInk = true;
            return null;
        }

        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return null;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        Vector vector = null;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                if (areaStart != -1) {
                    long pos = doc.getPosition(shapeObject.getPositionID());
                    if (ElementFactory.getAreaType(pos) != areaStart) {
                        continue;
                    }
                }
                if (ShapeHandleUtil.isInk(shapeObject)) {//直接是ink
                    if (vector == null) {
                        vector = new Vector();
                    }
                    vector.add(shapeObject);
                } else if (findChild && shapeObject.isGroup()) {
                    ShapeObject[] child = shapeObject.getDirectChild();
                    if (child != null) {
                        // Children are scanned from last to first, so they are added in reverse
                        // child order after their parent's position in layer order.
                        for (int j = child.length - 1; j >= 0; j--) {
                            if (ShapeHandleUtil.isInk(child[j])) {
                                if (vector == null) {
                                    vector = new Vector();
                                }
                                vector.add(child[j]);
                            }
                        }
                    }
                } else if (findChild && shapeObject.getObjectType() == 21) {
                    ShapeObject[] child = shapeObject.getDirectChild();
                    if (child != null) {
                        for (int j = child.length - 1; j >= 0; j--) {
                            if (ShapeHandleUtil.isInk(child[j])) {
                                if (vector == null) {
                                    vector = new Vector();
                                }
                                vector.add(child[j]);
                            }
                        }
                    }
                }
            }
        }
        if (vector != null && vector.size() > 0) {
            return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
        }
        return null;
    }

    /**
     * Scans table 49 from the highest column down and returns the editor of the first
     * non-composite shape holding a TextObject whose anchor area type equals lastLRPos, so the
     * highest such column wins. Null when none matches.
     */
    public static TextObject getLastTextObject(Document2 doc, long lastLRPos) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int oc = ElementUtil.getColumnCount(auxSheet, 49);
        SolidObject solid;
        for (int i = oc - 1; i >= 0; i--) {
            solid = (SolidObject) ElementUtil.getObject(auxSheet, 49, i);
            if (solid != null && !solid.isComposite()) {
                ShapeEditor editor = solid.getDataByPointer();
                if (editor != null && editor instanceof TextObject) {
                    long pos = getShapeOffset(doc, solid);
                    pos = ElementFactory.getAreaType(pos);
                    if (lastLRPos == pos) {
                        return (TextObject) editor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the in-use prefix of the layer array (its length from table 78, 0 when absent), so
     * callers can change the result without touching the stored array.
     */
    public static int[] getLayers(Document2 doc) {
        int[] layers = (int[]) ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
        if (layers == null) {
            return null;
        }
        Integer obj = 0;
        Object obj2 = ElementUtil.getObject(doc.getAuxSheet(), 78, 1);
        if (obj2 != null) {
            obj = (Integer) obj2;
        }
        int len = obj == null ? 0 : obj;
        int[] ls = new int[len];
        System.arraycopy(layers, 0, ls, 0, len);
        return ls;
    }

    /**
     * Returns the text object of the lowest-column non-composite shape that holds one. For
     * comments table 65 is searched and the first text object wins regardless of area; otherwise
     * table 49 is searched and the anchor's area type must equal lastLRPos.
     */
    public static TextObject getListFirstTextObject(Document2 doc, boolean commentType, long lastLRPos) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int tableType = commentType ? 65 : 49;
        int oc = ElementUtil.getColumnCount(auxSheet, tableType);
        ShapeObject solid;
        for (int i = 0; i < oc; i++) {
            solid = (ShapeObject) ElementUtil.getObject(auxSheet, tableType, i);
            if (solid != null && !solid.isComposite()) {
                ShapeEditor editor = solid.getDataByPointer();
                if (editor != null && editor instanceof TextObject) {
                    if (commentType) {
                        return (TextObject) editor;
                    } else {
                        long pos = getShapeOffset(doc, solid);
                        pos = ElementFactory.getAreaType(pos);
                        if (lastLRPos == pos) {
                            return (TextObject) editor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the neighbour of preSolid in column order within its own table: the next column when
     * preOrNext is false, the previous one when true. A candidate must be non-composite, hold a
     * TextObject that is not removed and passes isListTextObjectVoid, store its own column number,
     * and outside comments be anchored in the same area type. Type-23 shapes use table 65, the
     * rest table 49. Null when the search runs off either end.
     */
    public static ShapeObject getListSolidObjectByOffset(Document2 doc, ShapeObject preSolid, boolean preOrNext) {
        if (preSolid == null) {
            return null;
        }
        DoorsSheet auxSheet = doc.getAuxSheet();
        boolean commentType = preSolid.getObjectType() == 23;
        int columnNumber = preSolid.getColumnNumber();
        if (columnNumber < 0) {
            return null;
        }

        long pos = -1;
        if (!commentType) {
            pos = getShapeOffset(doc, preSolid);
            // A negative current position falls back to the stored old offset, so a shape without
            // a live position still yields an area type.
            pos = pos < 0 ? preSolid.getOldOffset() : pos;
            pos = ElementFactory.getAreaType(pos);
            if (pos < 0) {
                return null;
            }
        }
        TextObject textObject;
        int tableType = commentType ? 65 : 49;
        int oc = ElementUtil.getColumnCount(auxSheet, tableType);
        ShapeObject solid;
        ShapeEditor editor;
        if (!preOrNext) {
            // search forward
            int offset = columnNumber;
            do {
                offset = offset + 1;
                if (offset >= oc) {
                    return null;
                }

                solid = (ShapeObject) ElementUtil.getObject(auxSheet, tableType, offset);
                if (solid != null && !solid.isComposite()) {
                    editor = solid.getDataByPointer();
                    textObject = null;
                    if (editor != null && editor instanceof TextObject) {
                        textObject = (TextObject) editor;
                    }
                    if (textObject != null && !textObject.isRemove() && isListTextObjectVoid(textObject)) {
                        // Skips entries whose stored column number differs from the index they
                        // were read from.
                        if (solid.getColumnNumber() == offset) {
                            if (commentType) {
                                return solid;
                            } else {
                                long pos1 = getShapeOffset(doc, solid);
                                pos1 = ElementFactory.getAreaType(pos1);
                                if (pos == pos1) {
                                    return solid;
                                }
                            }
                        }
                    }
                }
            } while (true);
        }

        // search backward
        int offset = columnNumber;
        do {
            offset = offset - 1;
            if (offset < 0) {
                return null;
            }
            solid = (ShapeObject) ElementUtil.getObject(auxSheet, tableType, offset);
            if (solid != null && !solid.isComposite()) {
                editor = solid.getDataByPointer();
                textObject = null;
                if (editor != null && editor instanceof TextObject) {
                    textObject = (TextObject) editor;
                }
                if (textObject != null && !textObject.isRemove() && isListTextObjectVoid(textObject)) {
                    if (solid.getColumnNumber() == offset) {
                        if (commentType) {
                            return solid;
                        } else {
                            long pos1 = getShapeOffset(doc, solid);
                            pos1 = ElementFactory.getAreaType(pos1);
                            if (pos == pos1) {
                                return solid;
                            }
                        }
                    }
                }
            }
        } while (true);
    }

    /**
     * Fills a new rectangle with the rectangle of the page that holds the shape's anchor, through
     * BorderUtil.fillPageRect.
     */
    public static Rectangle getObjectPageRect(ShapeObject solidObject, EditHandler view) {
        SimpleTextView wordView = (SimpleTextView) view.getComponent();
        Document2 doc = wordView.getDocument();
        long objectOffset = WPShapeUtil.getShapeOffset(doc, solidObject);
        Rectangle pageRect = new Rectangle();
        BorderUtil.fillPageRect(objectOffset, false, pageRect, wordView);
        return pageRect;
    }

    // 复合图形展开为其包含的子图形
    public static ShapeObject[] getObjectsAndChildren(Document2 doc, long start, long end){
        // Replaces each composite in the range result by its children, keeping order. Example: [A,
        // G with g1 g2 g3, B] has len 5 and becomes [A, g1, g2, g3, B]. flag forces the rebuild
        // when every composite has exactly one child, because the length alone would not change
        // then.
        ShapeObject[] shapes = SolidLinkUtils.findSolidsInRange(doc, start, end);
        if (shapes != null){
            int len = 0;
            boolean flag = false;
            for (int i=0; i<shapes.length; i++){
                if (shapes[i].isComposite()){
                    if (!flag) flag = true;
                    len = len + shapes[i].getObjects().length;
                }else{
                    len ++;
                }
            }
            if (len != shapes.length || flag){
                ShapeObject[] temp = new ShapeObject[len];
                for (int i=0,off=0; i<shapes.length; i++){
                    ShapeObject[] sp = shapes[i].isComposite() ? shapes[i].getObjects() : new ShapeObject[]{shapes[i]};

                    for (int j=0; j<sp.length; j++,off++ )
                        temp[off] = sp[j];

                }
                shapes = temp;
            }
        }
        return shapes;
    }

    /**
     * Resolves each break point of the page, a column number in table 49, to its shape in list
     * order; null when the page has no break points or none resolve.
     */
    public static ShapeObject[] getObjectsInPage(PageView2 page, Document2 doc) {
        List breakPoints = page.getBreakPoints();
        if (breakPoints == null) {
            return null;
        }
        Vector vector = new Vector();
        int size = breakPoints.size();
        ShapeObject o;
        for (int i = 0; i < size; i++) {
            o = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49, (Integer) breakPoints.get(i));
            if (o != null) {
                vector.add(o);
            }
        }
        if (vector.size() < 1) {
            return null;
        }
        return (ShapeObject[]) vector.toArray(new ShapeObject[]{null});
    }

    /**
     * Shared scratch objects: getPagePoint returns viewLocation itself and several methods
     * overwrite page, so a point or rectangle taken from them stays valid only until the next call
     * into these methods.
     */
    private static Point2D viewLocation = new Point2D.Float();
    private static Rectangle page = new Rectangle();

    /**
     * Origin of the page holding objectOffset, multiplied by the zoom. Example: a page at (20,
     * 100) with zoom 1.5 gives (30, 150).
     */
    public static Point2D getPagePoint(SimpleTextView wordView, long objectOffset) {
        BorderUtil.fillPageRect(objectOffset, false, page, wordView);
        float factor = wordView.getZoom();
        viewLocation.setLocation(page.getX() * factor, page.getY() * factor);
        return viewLocation;
    }

    /**
     * Finds the page under a view point; the rectangle from getPageRectAt replaces the shared page
     * field and its origin is used as returned, without another zoom multiplication.
     */
    public static Point2D getPagePoint(SimpleTextView wordView, Point point) {
        float factor = wordView.getZoom();
        page = BorderUtil.getPageRectAt(point.x, point.y, page, wordView, factor);
        viewLocation.setLocation(page.getX(), page.getY());
        return viewLocation;
    }

    /**
     * Maps the SheetOptions iteration count to a picture layout type; 4 and any value not listed
     * fall through to 5.
     */
    public static byte getPictureLayoutType() {
        switch (SheetOptions.getIterationCount()) {
            case 0:
                return 6;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 4;
            case 5:
                return 2;
            case 6:
                return 3;
        }
        return 5;
    }

    /**
     * Converts the int point to a float point and delegates.
     */
    public static Rectangle2D getRealEditRect(SimpleTextView wodView, ShapeObject obj, Point point) {
        return getRealEditRect(wodView, obj, new Point2D.Float(point.x, point.y));
    }

    /**
     * Bounds of the shape's edit outline in view coordinates. Type-23 shapes find their page by
     * the comment end position, others by their anchor. The page origin times zoom goes into the
     * static viewLocation, which getEditShape then uses as the offset at the same zoom. The
     * parameter of the same name only helps locate the page; the class-qualified name refers to
     * the static field.
     */
    public static Rectangle2D getRealEditRect(SimpleTextView wodView, ShapeObject obj, Point2D.Float viewLocation) {
        float factor;
        if (obj.getObjectType() == 23) {
            Document2 doc = wodView.getDocument();
            factor = wodView.getZoom();
            long p = doc.getPosition(obj.getWpCommentEnd());
            page = BorderUtil.getPageRectForOffset(p, false, page, wodView, viewLocation);
        } else {
            Document2 doc = wodView.getDocument();
            factor = wodView.getZoom();
            long p = getShapeOffset(doc, obj);
            page = BorderUtil.getPageRectForOffset(p, false, page, wodView, viewLocation);
        }
        WPShapeUtil.viewLocation.setLocation(page.getX() * factor, page.getY() * factor);
        return ShapeHandleUtil.getEditShape(obj, factor, factor, WPShapeUtil.viewLocation).getBounds2D();
    }
    /**
     * Same computation at a scale of 1, giving bounds relative to the unscaled page origin.
     */
    public static Rectangle2D getRealEditRectNoZoom(SimpleTextView wodView, ShapeObject obj, Point2D.Float viewLocation) {
        float factor = 1;
        if (obj.getObjectType() == 23) {
            Document2 doc = wodView.getDocument();
            long p = doc.getPosition(obj.getWpCommentEnd());
            page = BorderUtil.getPageRectForOffset(p, false, page, wodView, viewLocation);
        } else {
            Document2 doc = wodView.getDocument();
            long p = getShapeOffset(doc, obj);
            page = BorderUtil.getPageRectForOffset(p, false, page, wodView, viewLocation);
        }
        WPShapeUtil.viewLocation.setLocation(page.getX(), page.getY());
        return ShapeHandleUtil.getEditShape(obj, factor, factor, WPShapeUtil.viewLocation).getBounds2D();
    }

    /**
     * Computes the area a shape covers and writes it into fillRect, which is also the return
     * value. It starts from the show bounds, flagged as changed first except for ink and mark
     * objects. For non-groups it adds the rotated outline or the plain rectangle bounds. When fill
     * is on and the scaled line width is at most 2, the frame grows by that width on every side,
     * halved for object types other than 0. Example: width 2, type 5, frame (10, 10, 100, 50)
     * becomes (9, 9, 102, 52).
     */
    public static final Rectangle2D.Float getRealRect(ShapeObject obj, Rectangle2D.Float fillRect) {
        if (!ShapeHandleUtil.isInk(obj) && !ShapeHandleUtil.isMarkObject(obj)) {
            obj.setShowBoundsChanged(true);
        }
        Rectangle2D.Float r2d = obj.getShowBounds();
        fillRect.setFrame(r2d.x, r2d.y, r2d.width, r2d.height);

        if (!obj.isGroup()) {
            if (obj.getViewRotateAngle() != 0.) {
                fillRect.add(ShapeHandleUtil.getTransformedShape(obj, 1, 1, null, true).getBounds2D());
            } else {
                fillRect.add(obj.getRectBounds(false));
            }
        }
        if(FillPaintKit.isFillOn(obj.getShareAttLib(), obj.getFillAttRow(), obj.getLineOtherLib())) {
            float lineWidth = BorderAttrHelper.getRadius(obj.getShareAttLib(), obj.getLineAttRow(), obj.getLineAttLib()) * Units.pixelScale;
            if (lineWidth <= 2) {
                if (obj.getObjectType() != 0) {
                    lineWidth = lineWidth / 2;
                }
                fillRect.setRect(fillRect.x - lineWidth,fillRect.y - lineWidth,  fillRect.width + lineWidth + lineWidth, fillRect.height + lineWidth + lineWidth);
            }
        }
        return fillRect;
    }

    public static Rectangle getRepaintAreaByObject(SimpleTextView wordView, ShapeObject object) {
        return null;
    }

    /**
     * Absolute position of the shape relative to relativeTo, taken from the PDF view when the
     * active view has one; 0 when there is no active view or no page for the anchor.
     */
    public static float getShapeAbsolutePosition(ShapeObject obj, int relativeTo, int style) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null) {
            return 0;
        }
        SimpleTextView pdfView = TextControl.getPdfView(view);
        if (pdfView != null) {
            view = pdfView;
        }
        Document2 doc = view.getDocument();
        long position = doc.getPosition(obj.getPositionID());
        PageView2 pv = BorderUtil.getPageForOffset(view, position, false);
        if (pv == null) {
            return 0;
        }
        return ShapeLayout.getAbsolutePosition(doc, pv, relativeTo, style, position, obj, obj);
    }

    /**
     * Direct lookup in table 49; offset is a column number, not a text offset, and is not
     * range-checked here.
     */
    public static ShapeObject getShapeByColumn(Document2 doc, int offset) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        return (ShapeObject) ElementUtil.getObject(auxSheet, 49, offset);
    }

    /**
     * Reads the autoshape column from the attributes of the leaf at offset and resolves it through
     * SolidLinkUtils.getSolidAt.
     */
    public static ShapeObject getShapeByOffset(Document2 doc, long offset) {
        return SolidLinkUtils.getSolidAt(doc, doc.getAttributeStyleManager().getAutoshape(doc.getLeaf(offset).getAttributes()));
    }

    public static long getShapeOffset(Document2 doc, ShapeObject obj) {
        return SolidLinkUtils.getObjectPosition(doc, obj);
    }

    /**
     * Maps each selected range of the editing text view to its text box, using the range start.
     * The selection array holds the range count at index 0 and range i at indices 2i and 2i+1. The
     * result has one slot per range filled from the front, so slots for ranges without a text box
     * stay null at the end. Null when not editing or when the editor is not an EWord.
     */
    public static ShapeObject[] getSolidObjBySelectArray(GraphicsEditView gcView) {
        if (gcView == null || !gcView.isEditing()) {
            return null;
        }
        View view = gcView.getEditor();
        if (view instanceof EWord) {
            SimpleTextView wordView = (EWord) view;
            Document2 doc = wordView.getDocument();
            long array[] = wordView.getSelectionArray2();
            ShapeObject[] objs = new ShapeObject[(int) array[0]];
            ShapeObject obj;
            int index = 0;
            for (int i = 1; i < array[0] + 1; i++) {
                obj = getTrueTextBoxByOffset(doc, array[i * 2]);
                if (obj != null) {
                    objs[index++] = obj;
                }
            }
            return objs;
        } else {
            return null;
        }
    }

    public static ShapeObject getSolidObjectByPoint(SimpleTextView wordView, Point point) {
        return getSolidObjectByPoint(wordView, point, false);
    }

    /**
     * Hit-tests the shapes anchored on the page under point, a view coordinate. Without
     * traversalAll the first hit in break-point order is returned. With traversalAll all hits are
     * collected and the result is chosen through the mediator's layer index of the last hit.
     */
    public static ShapeObject getSolidObjectByPoint(SimpleTextView wordView, Point point, boolean traversalAll) {
        float factor = wordView.getZoom();
        // Dividing by zoom gives document units for finding the page; the hit tests below use the
        // view point itself.
        float x = point.x / factor;
        float y = point.y / factor;
        PageView2 page = BorderUtil.getPageAt(wordView, x, y);
        if (page == null) {
            return null;
        }
        List breakPoints = page.getBreakPoints();
        if (breakPoints == null) {
            return null;
        }
        Rectangle visibleRect = wordView.getVisibleRect();
        if (visibleRect == null) {
            return null;
        }
        DoorsSheet auxSheet = wordView.getDocument().getAuxSheet();
        WPShapeMediator mediator = (WPShapeMediator) wordView.getMediator();
        EditHandler view = mediator.getView();
        Point2D pagePoint = WPShapeUtil.getPagePoint(wordView, point);
        int size = breakPoints.size();
        ShapeObject o;
        ShapeObject[] shapes;
        ArrayList objectsVector = null;
        for (int i = 0; i < size; i++) {
            o = (ShapeObject) ElementUtil.getObject(auxSheet, 49, (Integer) breakPoints.get(i));
            if (o != null && !traversalAll) {
                //如果组合图形,遍历子图形
                if (o.isComposite()) {
                    ShapeObject[] children = o.getObjects();
                    // Canvas composites test their children minus the first; other composites test
                    // their children and then the composite itself, so a child hit is found before
                    // the group.
                    if (o instanceof CanvasObject) {
                        shapes = new ShapeObject[children.length - 1];
                        System.arraycopy(children, 1, shapes, 0, children.length - 1);
                    } else {
                        shapes = new ShapeObject[children.length + 1];
                        System.arraycopy(children, 0, shapes, 0, children.length);
                        shapes[children.length] = o;
                    }
                } else {
                    shapes = new ShapeObject[]{o};
                }
                int length = shapes.length;
                Shape shapeRect;
                Shape shape;
                int corner;
                for (int j = 0; j < length; j++) {
                    Rectangle2D.Float shapeBounds = shapes[j].getShowBounds(1);
                    // Show bounds at scale 1 are scaled by zoom and offset by the page point to
                    // reach view coordinates.
                    shapeRect = ShapeHelper.transformShape(shapeBounds, factor, factor, pagePoint);
                    if (shapeRect != null) {
                        shape = shapes[j].getFinalShape();
                        Rectangle rectBounds = shapeRect.getBounds();
                        // Zero width or height is raised to 1 so flat lines still intersect the
                        // visible rectangle.
                        if (rectBounds.width == 0) {
                            rectBounds.width = 1;
                        }
                        if (rectBounds.height == 0) {
                            rectBounds.height = 1;
                        }

                        // Only a visible shape is tested against its final outline; a shape
                        // outside the visible rectangle can still be hit through its adjust point,
                        // a corner or its outline below.
                        if (visibleRect.intersects(rectBounds) || visibleRect.contains(rectBounds)) {
                            if (shape.contains(point)) {
                                return shapes[j];
                            }
                        }

                        // Further tries, in order: an adjust handle within 3 view units, then a
                        // corner handle, then the stroked outline of hittable lines.
                        Point2D p = ShapeHandleUtil.getAdjustPoint(view, null, shapes[j], 1, 1, pagePoint, false);
                        if (p != null && p.distance(point) <= ShapeHandleUtil.toViewDistance(3)) {
                            return shapes[j];
                        } else {
                            corner = ShapeHandleUtil.getHitCorner(mediator.getView(), shapes[j], point, 1, 1, pagePoint);
                            // Shapes that cannot be resized ignore corner hits 4 to 7.
                            if (!ShapeHandleUtil.isResizable(shapes[j])) {
                                if (corner > 3 && corner < 8){
                                    corner = -1;
                                }
                            }

                            if (corner == -1){
                                corner = -1;
                            }
                            // A point on the stroked outline of a line-hittable shape that has
                            // data counts as a hit, recorded as corner 14.
                            if (corner == -1 && ShapeHelper.isLineHittable(shapes[j]) && shapes[j].getDataByPointer() != null
                                    && PathUtil.getOutlineArea(ShapeHandleUtil.getTransformedShape(shapes[j], 1, 1, pagePoint, true),
                                    BorderAttrHelper.getRadius(shapes[j].getShareAttLib(), shapes[j].getLineAttRow(),
                                    shapes[j].getLineAttLib())).contains(point)) {
                                corner = 14;
                            }
                            if (corner != -1) {
                                return shapes[j];
                            }
                        }
                    }
                }
            } else if (o != null && traversalAll) { // 遍历所有图形
                // Unlike the branch above, containment is tested against the bounding rectangle
                // rather than the outline, the adjust-handle distance is a fixed 3.0, and hits are
                // collected rather than returned.
                if (objectsVector == null) {
                    objectsVector = new ArrayList();
                }
                //如果组合图形,遍历子图形
                if (o.isComposite()) {
                    ShapeObject[] children = o.getObjects();
                    if (o instanceof CanvasObject) {
                        shapes = new ShapeObject[children.length - 1];
                        System.arraycopy(children, 1, shapes, 0, children.length - 1);
                    } else {
                        shapes = new ShapeObject[children.length + 1];
                        System.arraycopy(children, 0, shapes, 0, children.length);
                        shapes[children.length] = o;
                    }
                } else {
                    shapes = new ShapeObject[]{o};
                }
                int length = shapes.length;
                Shape shapeRect;
                int corner;
                for (int j = 0; j < length; j++) {
                    Rectangle2D.Float shapeBounds = shapes[j].getShowBounds(1);
                    shapeRect = ShapeHelper.transformShape(shapeBounds, factor, factor, pagePoint);
                    if (shapeRect != null) {
                        Rectangle rectBounds = shapeRect.getBounds();
                        if (rectBounds.width == 0) {
                            rectBounds.width = 1;
                        }
                        if (rectBounds.height == 0) {
                            rectBounds.height = 1;
                        }

                        if (visibleRect.intersects(rectBounds) || visibleRect.contains(rectBounds)) {
                            if (rectBounds.contains(point)) {
                                objectsVector.add(shapes[j]);
                                // Moving on after a bounds hit keeps each shape from being added
                                // twice.
                                continue;
                            }
                        }

                        Point2D p = ShapeHandleUtil.getAdjustPoint(view, null, shapes[j], 1, 1, pagePoint, false);
                        if (p != null && p.distance(point) <= 3.0) {
                            objectsVector.add(shapes[j]);
                        } else {
                            corner = ShapeHandleUtil.getHitCorner(mediator.getView(), shapes[j], point, 1, 1, pagePoint);
                            if (!ShapeHandleUtil.isResizable(shapes[j])) {
                                if (corner > 3 && corner < 8){
                                    corner = -1;
                                }
                            }

                            if (corner == -1){
                                corner = -1;
                            }
                            if (corner == -1 && ShapeHelper.isLineHittable(shapes[j]) && shapes[j].getDataByPointer() != null
                                    && PathUtil.getOutlineArea(ShapeHandleUtil.getTransformedShape(shapes[j], 1, 1, pagePoint, true),
                                    BorderAttrHelper.getRadius(shapes[j].getShareAttLib(), shapes[j].getLineAttRow(),
                                    shapes[j].getLineAttLib())).contains(point)) {
                                corner = 14;
                            }
                            if (corner != -1) {
                                objectsVector.add(shapes[j]);
                            }
                        }
                    }
                }
            }
        }

        // 将objectsVector中需要遍历获取的对象放入维护的数组中
        if (traversalAll && objectsVector != null && objectsVector.size() > 0) {
            // Each hit's column is mapped to its layer index, but only the last hit's index
            // decides. An index of -1 returns that hit directly; otherwise the column stored at
            // that position of getShapeLayers is resolved to its shape.
            int maxIndex = objectsVector.size();
            int[] layers = new int[maxIndex];
            for (int i = 0; i < maxIndex; i++) {
                layers[i] = mediator.getLayerIndex(((ShapeObject) objectsVector.get(i)).getColumnNumber());
            }
            int maxIndexLayer = layers[maxIndex - 1];
            if (maxIndexLayer == -1) return (ShapeObject) objectsVector.get(maxIndex - 1);
            int[] sl = mediator.getShapeLayers();
            return SolidLinkUtils.getSolidAt(wordView.getDocument(), sl[maxIndexLayer]);
        }

        return null;
    }

    /**
     * Adds shape to tbs, creating the vector on first use, when its data is a TextObject and the
     * area type of pos passes the filter: 0 with isTopArea, non-zero otherwise. Callers must keep
     * the returned reference, since a new vector may be returned.
     */
    private static Vector getTextBox(Document2 doc, ShapeObject shape, Vector tbs, boolean isTopArea, long pos) {
        if (shape.getDataByPointer() instanceof TextObject) {
            if (isTopArea) {
                long position = ElementFactory.getAreaType(pos);
                if (position != 0) {
                    return tbs;
                }
                if (tbs == null) {
                    tbs = new Vector();
                }
            } else {
                long position = ElementFactory.getAreaType(pos);
                if (position == 0) {
                    return tbs;
                }
                if (tbs == null) {
                    tbs = new Vector();
                }
            }
            tbs.add(shape);
        }
        return tbs;
    }

    /**
     * Uses the active view's document; null without an active view.
     */
    public static ShapeObject getTextBoxByOffset(long offset) {
        SimpleTextView wordView = TextControl.getActiveView();
        if (wordView == null) {
            return null;
        }
        return getTextBoxByOffset(wordView, offset);
    }


    public static ShapeObject getTextBoxByOffset(Document2 doc, long offset) {
        return getTextBoxByOffset(doc, offset, false);
    }

    public static ShapeObject getTextBoxByOffset(Document2 doc, long offset, boolean traversalAll) {
        return getTextBoxByOffset(doc, offset, traversalAll, false);
    }

    /**
     * Returns the text box whose text range contains offset. Layered shapes are searched first
     * (every column of table 49 with traversalAll, even without a layer array), composites through
     * their children, then the text objects of table 65. Plain ranges are half-open: [start, end)
     * normally, (start, end] with isTextBoxEnd. Example: start 100 and end 120 match offset 100
     * only normally and 120 only with isTextBoxEnd.
     */
    public static ShapeObject getTextBoxByOffset(Document2 doc, long offset, boolean traversalAll, boolean isTextBoxEnd) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        ShapeObject shapeObj;
        long pos;
        TextObject textObj;

        int count;
        if (layers != null || traversalAll) {
            if (traversalAll) {
                count = auxSheet.getColumnCount(49);
            } else {
                Object obj = ElementUtil.getObject(auxSheet, 78, 1);
                count = obj == null ? 0 : (Integer) obj;
            }
            ShapeEditor editor;
            for (int i = 0; i < count; i++) {
                shapeObj = (SolidObject) ElementUtil.getObject(auxSheet, 49, traversalAll ? i : layers[i]);
                if (shapeObj == null) {
                    continue;
                }
                if (shapeObj.isComposite()) {
                    ShapeObject[] objs = shapeObj.getObjects();
                    for (int j = 0; j < objs.length; j++) {
                        editor = objs[j].getDataByPointer();
                        if (editor != null && editor instanceof TextObject) {
                            textObj = (TextObject) editor;
                            // For linked text boxes (ShapeHelper.isLinked), a type-4 last child of the
                            // text root view is asked first. A hit there wins before the plain
                            // range test.
                            if(ShapeHelper.isLinked(objs[j])){
                                BaseView root = textObj.getSimpleRoot();
                                if(root != null){
                                    LayoutView lastChild = root.getLastChild();
                                    if(lastChild != null && lastChild.getType() == 4){
                                        boolean contains = lastChild.containPosition(offset, isTextBoxEnd);
                                        if(contains){
                                            return objs[j];
                                        }
                                    }
                                }
                            }
                            pos = textObj.getStartOffset();
                            if (isTextBoxEnd) {
                                if (offset > pos && offset <= textObj.getEndOffset()) {
                                    return objs[j];
                                }
                            } else {
                                if (offset >= pos && offset < textObj.getEndOffset()) {
                                    return objs[j];
                                }
                            }

                        }
                    }
                } else {
                    editor = shapeObj.getDataByPointer();
                    if (editor != null && editor instanceof TextObject) {
                        textObj = (TextObject) editor;
                        // Same linked-box check through the last child of the text root as for
                        // composite children.
                        if(ShapeHelper.isLinked(shapeObj)){
                            BaseView root = textObj.getSimpleRoot();
                            if(root != null){
                                LayoutView lastChild = root.getLastChild();
                                if(lastChild != null && lastChild.getType() == 4){
                                    boolean contains = lastChild.containPosition(offset, isTextBoxEnd);
                                    if(contains){
                                        return shapeObj;
                                    }
                                }
                            }
                        }
                        pos = textObj.getStartOffset();
                        if (isTextBoxEnd) {
                            if (offset > pos && offset <= textObj.getEndOffset()) {
                                return shapeObj;
                            }
                        } else {
                            if (offset >= pos && offset < textObj.getEndOffset()) {
                                return shapeObj;
                            }
                        }
                    }
                }
            }
        }
        // Table 65 is reached only when nothing above matched and always uses [start, end),
        // whatever isTextBoxEnd says.
        count = ElementUtil.getColumnCount(auxSheet, 65);
        TextObject obj;
        for (int i = 0; i < count; i++) {
            shapeObj = (ShapeObject) ElementUtil.getObject(auxSheet, 65, i);
            if (shapeObj != null) {
                obj = (TextObject) shapeObj.getDataByPointer();
                if (obj != null) {
                    if ((offset >= obj.getStartOffset()) && (offset < obj.getEndOffset())) {
                        return shapeObj;
                    }
                }
            }
        }
        return null;
    }

    public static ShapeObject getTextBoxByOffset(SimpleTextView wordView, long offset) {
        Document2 doc = wordView.getDocument();
        return getTextBoxByOffset(doc, offset);
    }

    /**
     * Start offset of the shape's text, or -1 when it has no data; the data must be a TextObject
     * or null, since it is cast before the check.
     */
    public static long getTextBoxStartOffset(Document2 doc, ShapeObject obj) {
        TextObject textObject = (TextObject) obj.getDataByPointer();
        if (textObject != null) {
            return textObject.getStartOffset();
        }
        return -1;
    }

    /**
     * Takes bits 32 to 59 of offset (the top four bits are masked off before the shift) as a row
     * of table 23, then returns the shape of the first table-48 text object whose range is that
     * element. Null when the element or a match is missing.
     */
    public static ShapeObject getTrueTextBoxByOffset(Document2 doc, long offset) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        Element2 leaf = ElementUtil.getElement(auxSheet, 23, (int) ((offset & 0xfffffffffffffffL) >> 32));
        if (leaf != null) {
            TextObject textObject;
            int rowLength = auxSheet.getRowLength(48);
            Object tempObj;
            for (int i = 0; i < rowLength; i++) {
                tempObj = auxSheet.getCellObject(48, i);
                if (tempObj instanceof TextObject && (textObject = (TextObject) tempObj) != null && textObject.getRange() == leaf) {
                    return textObject.getSolidObject();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * View direction at the shape's anchor, taken from the PDF view when there is one; 0 with no
     * active view.
     */
    public static int getViewDirection(ShapeObject obj) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null) {
            return 0;
        }
        SimpleTextView pdfView = TextControl.getPdfView(view);
        if (pdfView != null) {
            view = pdfView;
        }
        Document2 doc = view.getDocument();
        long position = doc.getPosition(obj.getPositionID());
        return BorderUtil.getViewDirection(view, position);
    }

    /**
     * True as soon as one in-use layer entry resolves to a shape in table 49.
     */
    public static boolean hasAutoShape(Document2 doc) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return false;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        for (int i = 0; i < count; i++) {
            Object shapeObject = ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some layered shape anchored in [areaStart, areaEnd) has coordinate state 0; shapes
     * in the range with any other state do not count.
     */
    public static boolean hasObjectsInArea(Document2 doc, long areaStart, long areaEnd) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
        if (layers == null) {
            return false;
        }
        Object obj = ElementUtil.getObject(auxSheet, 78, 1);
        int count = obj == null ? 0 : (Integer) obj;
        for (int i = 0; i < count; i++) {
            ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
            if (shapeObject != null) {
                long pos = doc.getPosition(shapeObject.getPositionID());
                if (pos >= areaEnd || pos < areaStart) {
                    continue;
                }
                if (shapeObject.getCoordinateState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any layered shape is selected; false for a missing aux sheet or layer array.
     */
    public static boolean hasSelectObject(Document2 doc) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        if (auxSheet != null) {
            int[] layers = (int[]) ElementUtil.getObject(auxSheet, 77, 1);
            if (layers == null) {
                return false;
            }
            Object obj = ElementUtil.getObject(auxSheet, 78, 1);
            int count = obj == null ? 0 : (Integer) obj;
            for (int i = 0; i < count; i++) {
                ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(auxSheet, 49, layers[i]);
                if (shapeObject != null && shapeObject.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts one '\b' anchor character per shape at offset in a single insertString call. Each
     * character takes the input attributes at offset without attribute -294, plus an autoshape
     * attribute naming that shape's column, which is how getShapeByOffset finds the shape again.
     */
    protected static void insertShapeLeafs(SimpleTextView wordView, WPDocument doc, long offset, ShapeObject[] objects) {
        if (objects == null) {
            return;
        }
        AttributeSet2 as = wordView.getInputAttrManager().getAttributesAt(offset);
        String substrings[] = new String[objects.length];
        AttributeSet2 attributeSets[] = new AttributeSet2[objects.length];
        ESimpleAttributeSet simpleSet;
        for (int i = 0; i < objects.length; i++) {
            simpleSet = new ESimpleAttributeSet();
            if (as != null) {
                simpleSet.setAttributes(as.getAttributes(doc));
                simpleSet.removeAttribute(-294);
            }
            //autoshape
            doc.getAttributeStyleManager().setAutoshape(simpleSet, objects[i].getColumnNumber());
            attributeSets[i] = simpleSet;
            substrings[i] = String.valueOf('\b');
        }
        // Only the first shape decides: with wrap layout the insert follows revision tracking,
        // otherwise tracking is switched off for the insert and then set back to its earlier
        // value.
        if (objects[0] != null && SolidLinkUtils.isWrapLayout(objects[0])) {
            doc.insertString(offset, substrings, TextUtils2.joinStrings(substrings), attributeSets);
        } else {
            // insert without recording revisions
            boolean isTacking = doc.isTrackRevisions();
            doc.setTrackRevisions(false);
            doc.insertString(offset, substrings, TextUtils2.joinStrings(substrings), attributeSets);
            doc.setTrackRevisions(isTacking);
        }
    }

    /**
     * Positions in area index 5 go to the comment handler (handler 3) to check whether they lie in
     * a comment shape; other areas give false.
     */
    public static boolean isInComment(Document2 doc, long pos) {
        if (ElementFactory.getAreaIndex(pos) == 5) {
            CommentHandler handler = (CommentHandler) doc.getHandler(3);
            return handler.isInCommentShape(pos);
        }
        return false;
    }

    /**
     * True when point, in view coordinates, lies in the zoomed page of objectOffset. The result is
     * written into the shared page field, overwriting any rectangle obtained from it earlier.
     */
    public static boolean isInSamePage(SimpleTextView wordView, long objectOffset, Point point) {
        BorderUtil.fillPageRect(objectOffset, false, page, wordView);
        if (page == null) {
            return false;
        }
        float factor = wordView.getZoom();
        // Each side is scaled and truncated to int. Example: page (0, 1100, 800, 1100) at zoom 0.5
        // becomes (0, 550, 400, 550).
        page.setBounds((int) (page.x * factor), (int) (page.y * factor), (int) (page.width * factor), (int) (page.height * factor));
        if (page != null) {
            return page.contains(point);
        }
        return false;
    }

    /**
     * Same test with a fresh rectangle, leaving the shared page field alone.
     */
    public static boolean isInSamePage(SimpleTextView wordView, long objectOffset, Point2D point) {
        Rectangle rect = new Rectangle();
        BorderUtil.fillPageRect(objectOffset, false, rect, wordView);
        float factor = wordView.getZoom();
        rect.setBounds((int) (rect.x * factor), (int) (rect.y * factor), (int) (rect.width * factor), (int) (rect.height * factor));
        return rect.contains(point);
    }

    /**
     * True when every shape's anchor has the same page index as the first one; the first is
     * compared with itself, so a single shape gives true and null gives false.
     */
    public static boolean isInSamePage(WPShapeMediator mediator, ShapeObject[] objects) {
        if (objects == null) {
            return false;
        }
        Document2 doc = mediator.getDocument();
        SimpleTextView wordView = mediator.getWord();
        long solidObjectOffset = doc.getPosition(objects[0].getPositionID());
        int relPageNum = BorderUtil.getPageIndex(solidObjectOffset, false, wordView);
        for (int i = 0; i < objects.length; i++) {
            int curPageNum = BorderUtil.getPageIndex(doc.getPosition(objects[i].getPositionID()), false, wordView);
            if (relPageNum != curPageNum) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a start shape of application type 1 with an active view is compared; both anchors must
     * map to the same page index.
     */
    public static boolean isInSamePageForConnector(ShapeObject start, ShapeObject end) {
        if (start == null || end == null) {
            return false;
        }
        if (start.getApplicationType() != 1) {
            return false;
        }
        SimpleTextView wordView = TextControl.getActiveView();
        if (wordView == null) {
            return false;
        }
        Document2 doc = wordView.getDocument();
        long startObjectOffset = doc.getPosition(start.getPositionID());
        long endObjectOffset = doc.getPosition(end.getPositionID());
        int startPageNum = BorderUtil.getPageIndex(startObjectOffset, false, wordView);
        int endPageNum = BorderUtil.getPageIndex(endObjectOffset, false, wordView);
        if (startPageNum == endPageNum) {
            return true;
        }
        return false;
    }

    /**
     * True when the anchor lies in one of the half-open selection ranges; the count is at index 0
     * and range i at indices 2i and 2i+1.
     */
    public static boolean isInSelectedArea(SimpleTextView wordView, ShapeObject obj) {
        long[] selectionArray = wordView.getSelectionArray();
        if (selectionArray == null) {
            return false;
        }
        Document2 doc = wordView.getDocument();
        long position = doc.getPosition(obj.getPositionID());
        int length = (int) selectionArray[0];
        for (int i = 1; i < length + 1; i++) {
            if (position >= selectionArray[i * 2] && position < selectionArray[i * 2 + 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text object has a range whose offset column is not -1; a missing range gives
     * false.
     */
    private static boolean isListTextObjectVoid(TextObject textObject) {
        ComposeElement re = textObject.getRange();
        if (re == null) {
            return false;
        } else {
            return re.getOffsetCol() != -1;
        }
    }

    public static boolean isObjectInEditor(ShapeObject solidObject) {
        SimpleTextView livePart = TextControl.getActiveView();
        return isObjectInEditor(solidObject, livePart);
    }

    /**
     * A WPShapeView handler supplies its own EWord component; any other handler falls back to the
     * active view.
     */
    public static boolean isObjectInEditor(ShapeObject solidObject, EditHandler handler) {
        SimpleTextView livePart = handler instanceof WPShapeView ? (EWord) handler.getComponent() : TextControl.getActiveView();
        return isObjectInEditor(solidObject, livePart);
    }

    /**
     * True when the shape is anchored in area index 5; type-7 shapes, a null shape and a null view
     * give false.
     */
    public static boolean isObjectInEditor(ShapeObject solidObject, SimpleTextView wordView) {
        if (wordView == null || solidObject == null || solidObject.getObjectType() == 7) {
            return false;
        }
        Document2 doc = wordView.getDocument();
        long offset = getShapeOffset(doc, solidObject);
        return (ElementFactory.getAreaIndex(offset) == 5);
    }

    /**
     * A shape counts as in text when its layout type is 6; a missing shape gives false.
     */
    public static boolean isObjectInText(Document2 doc, int columnNum) {
        ShapeObject obj = SolidLinkUtils.getSolidAt(doc, columnNum);
        return (obj != null && obj.getLayoutType() == 6);
    }

    public static boolean isSelectObjectNoEditing(SimpleTextView word) {
        return !word.getMediator().getView().isEditing() && hasSelectObject(word.getDocument());
    }

    /**
     * Edit mode 2 needs no caret even while editing; otherwise the result is the same as
     * isSelectObjectNoEditing.
     */
    public static boolean isSelectObjectNoNeedCaret(SimpleTextView word) {
        if(word.getMediator().getView().getEditMode() == 2) {
            return true;
        }
        return !word.getMediator().getView().isEditing() && hasSelectObject(word.getDocument());
    }

    // 判断某个图形对象是否在批注中
    public static boolean isSolidObjectInComment(EditorController controller, ShapeObject solidObject) {
        if (solidObject == null || !(controller instanceof WPShapeMediator)) {
            return false;
        }
        WPShapeMediator mediator = (WPShapeMediator)controller;
        Document2 doc = mediator.getWord().getDocument();

        // Uses the same anchor lookup as getShapeOffset, then isInComment.
        long pos = SolidLinkUtils.getObjectPosition(doc, solidObject);
        return isInComment(doc, pos);
    }

    /**
     * Null and the listed object types give true.
     */
    public static boolean needDeleteLineAttLib(ShapeObject solid) {
        if (solid == null) {
            return true;
        }
        int objectType = solid.getObjectType();
        if (objectType == 5 || objectType == 17 || objectType == 6 || objectType == 3 || objectType == 8) {
            return true;
        }
        return false;
    }

    public static void paintAnchor(SimpleTextView wordView, Graphics2D g, Point2D pagePoint, boolean isText) {
    }

    public static final void paintAutoShape(EditHandler view, Graphics2D g, ShapeObject obj, float factor, boolean notDrawResizeAnchor) {
        paintAutoShape(view, g, obj, factor, notDrawResizeAnchor, 0);
    }

    /**
     * Saves paint, stroke, color and rendering hints, applies the RenderingHints.b setting while
     * the shape paints at one factor on both axes, then restores them so later drawing is
     * unaffected; hints are restored first, then paint, stroke and color.
     */
    public static final void paintAutoShape(EditHandler view, Graphics2D g, ShapeObject obj, float factor, boolean notDrawResizeAnchor, int drawLockType) {
        Paint preFS = g.getPaint();
        Stroke preS = g.getStroke();
        Color preC = g.getColor();
        RenderingHints preRH = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.b, RenderingHints.c);
        if (obj != null) {
            paintObject(g, obj, factor, factor, null, false, notDrawResizeAnchor, drawLockType, view.isDrawAbsorb());
        }
        g.setRenderingHints(preRH);
        g.setPaint(preFS);
        g.setStroke(preS);
        g.setColor(preC);
    }

    /**
     * Paints the transient feedback of a touch gesture in order: moving shape copies, rotation
     * rubbers and angle, resize rubbers, then either the dashed rubber outlines or the fixed
     * marker of paintMove. Picture-clip mode stops after the rotation step.
     */
    public static void paintAutoShapeForMove(SimpleTextView wordView, Canvas g, float zoom) {

        EditHandler view = wordView.getMediator().getView();
        ShapeObject[] shapes = view.getMoveRubbers();
        if (shapes != null) {
            // The alpha composite is applied only in application type 1 while the mouse handler is
            // processing an object in text.
            boolean processObjInText = view.getAppType() == 1 &&
                    ((WPShapeMouseEvent) wordView.getMouseManager().getAutoShapeMouse()).isProcessObjInText();
            GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
            Point2D vloc = view.getViewLocation();
            // Rubbers are painted relative to the view location, so the context is translated
            // before the loop, moved back after it and then disposed.
            if (vloc != null) {
                context.translate(vloc.getX(), vloc.getY());
            }
            int length = shapes.length;
            Composite oldAlphaComposite;
            for (int i = 0; i < length; i++) {
                oldAlphaComposite = null;
                if (processObjInText) {
                    if (moveShapeAlphaComposite == null) {
                        float alpha = 0.5f;
                        moveShapeAlphaComposite = com.android.java.awt.AlphaComposite.f.derive(alpha);
                    }
                    // The previous composite is put back after each shape so only the moving
                    // copies are faded.
                    oldAlphaComposite = context.getComposite();
                    context.setComposite(moveShapeAlphaComposite);
                }

                WPShapeUtil.paintAutoShape(view, context, shapes[i], zoom, false);

                if (processObjInText) {
                    context.setComposite(oldAlphaComposite);
                }
            }

            if (vloc != null) {
                context.translate(-vloc.getX(), -vloc.getY());
            }
            context.dispose();
        }

        ShapeTouchHandler shapeTouchHandler = wordView.getMediator().getMouseListener();

        // Handle index 10 means rotation; the angle text is drawn on its own graphics context,
        // which is disposed right after.
        if (shapeTouchHandler != null && shapeTouchHandler.getContainState().getHandleIndex() == 10 && view.getAppType() == 1) {
            WPShapeUtil.paintAutoShapeForRotate(wordView, g, zoom);
            GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
            shapeTouchHandler.getMessage().drawAngle(context);
            context.dispose();
        }

        if (view.isPictureClip()) {
            return;
        }

        if (shapeTouchHandler != null) {
            // Handle indices 0 to 6, or 7 in application type 1, paint the resize rubbers.
            if (
                    ((shapeTouchHandler.getContainState().getHandleIndex() == 0)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 1)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 2)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 3)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 4)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 5)
                    || (shapeTouchHandler.getContainState().getHandleIndex() == 6))
                    ||
                    (view.getAppType() == 1 && shapeTouchHandler.getContainState().getHandleIndex() == 7)
                    ) {
                WPShapeUtil.paintAutoShapeForResize(wordView, g, zoom);
            }
        }

        ShapeObject[] objects = wordView.getMediator().getSelectedObjects();
        // Handle indices 13, 14 and 15 draw the rubber outlines when the first selected shape does
        // not have layout type 6; every other case draws the fixed marker of paintMove.
        if(shapeTouchHandler != null &&
                (shapeTouchHandler.getContainState().getHandleIndex() == 13
                || shapeTouchHandler.getContainState().getHandleIndex() == 15
                || shapeTouchHandler.getContainState().getHandleIndex() == 14)
                && objects[0].getLayoutType() != 6) {
            WPShapeUtil.paintObjForMove(wordView, g, zoom);
        } else {
            WPShapeUtil.paintMove(wordView, g, zoom);
        }
    }

    /**
     * 绘制控制点
     */
    public static void paintAutoShapeForResize(SimpleTextView wordView, Canvas g, float zoom) {
        if (wordView.getMediator().getMouseListener() != null) {
            EditHandler view = wordView.getMediator().getView();
            // Draws each resize rubber with a dashed stroke of width 3 in the selection line
            // color, then restores the previous stroke; nothing is drawn without a mouse listener
            // or rubbers.
            Shape[] chanelShape = view.getResizeRubbers();
            if (chanelShape != null) {
                GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
                context.setColor(new Color(MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color)));
                Stroke os = context.getStroke();

                float[] dash3 = {7, 2}; // _ _ _ _ _ _ _ _ _
                context.setStroke(new com.android.java.awt.BasicStroke(3, 0, 0, 2, dash3, 4));
                Point2D vloc = view.getViewLocation();

                int length = chanelShape.length;
                for (int i = 0; i < length; i++) {
                    context.draw(chanelShape[i]);
                }
                context.setStroke(os);
                context.dispose();
            }
        }
    }

    /**
     * 绘制旋转角度
     */
    public static void paintAutoShapeForRotate(SimpleTextView wordView, Canvas g, float zoom) {
        ShapeTouchHandler mouseListener = wordView.getMediator().getMouseListener();
        // Rotation rubbers are drawn in black, and only while handle index 10 is active.
        if (mouseListener != null && mouseListener.getContainState().getHandleIndex() == 10) {
            EditHandler view = wordView.getMediator().getView();
            Shape[] chanelShape = view.getRotateRubbers();
            if (chanelShape != null) {
                GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
                Point2D vloc = view.getViewLocation();
                context.setColor(Color.BLACK);
                int length = chanelShape.length;
                for (int i = 0; i < length; i++) {
                    context.draw(chanelShape[i]);
                }
                context.dispose();
            }
        }
    }

    /**
     * Draws the selection frame of obj with the same save and restore of paint, stroke, color and
     * hints as paintAutoShape; line-edit mode comes from the view.
     */
    public static final void paintBorder(EditHandler view, Graphics2D g, ShapeObject obj, double factorX, double factorY, Point2D vloc) {
        Paint preFS = g.getPaint();
        Stroke preS = g.getStroke();
        Color preC = g.getColor();
        RenderingHints preRH = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.b, RenderingHints.c);
        ShapeHandleUtil.drawObjectSelection(view, g, obj, factorX, factorY, vloc, view.isLineEdit());
        g.setRenderingHints(preRH);
        g.setPaint(preFS);
        g.setStroke(preS);
        g.setColor(preC);
    }

    /**
     * Draws the canvas placeholder text centred in s at about 90% of its width. Starting from the
     * default font size plus 2, a text narrower than the target grows one point at a time until it
     * reaches the target and is drawn on one line. A text already at least as wide is split over
     * two lines instead.
     */
    public static void paintCanvasText(Rectangle2D s, Graphics2D g, double viewDegree) {

        int width, txtw, stringW, prevW;
        String text = StyleLabels.canvasText;
        width = (int) (s.getWidth() * 0.9);
        Font font = Theme.defaultFont;
        EIOCmpstFontMetrics fm = FontCache.getCmpstMetricsFor(FontCache.getFontBySize(font.getFamily(), font.getStyle(), font.getSize() + 2));

        stringW = fm.stringWidth(text);
        Font currentFont = fm.getFont();
        boolean b = true;
        int size = currentFont.getSize();
        prevW = stringW;
        // 放大字号直到文字宽度达到目标宽度
        while (stringW < width) {
            b = false;
            font = Theme.defaultFont;
            size++;
            currentFont = FontCache.getFontBySize(font.getFamily(), font.getStyle(), size);
            fm = FontCache.getCmpstMetricsFor(currentFont);
            prevW = stringW;
            stringW = fm.stringWidth(text);
        }
        g.setColor(Color.GRAY);
        g.setFont(currentFont);
        if (b) {
            // The split search starts at half the characters; if that half alone is wider than the
            // target, nothing is drawn.
            int s2 = text.length() / 2;
            txtw = fm.charsWidth(text.toCharArray(), 0, s2);

            if (txtw > width) {
                return;
            }

            int lineW = prevW;
            // Extends the first line one character at a time until it reaches the target, and --s2
            // then backs off to the last length that fitted, whose width lineW centres it.
            // Example: target 90, widths 80 at 10 characters and 95 at 11, so the first line is 10
            // characters centred by 80.
            while (txtw < width) {
                lineW = txtw;
                txtw = fm.charsWidth(text.toCharArray(), 0, ++s2);
            }
            // The first line's baseline is raised above the vertical centre by the descent, the
            // second's lowered below it by the ascent.
            g.drawString(text.substring(0, --s2), (float) (s.getX() + (s.getWidth() - lineW) / 2.0), (float) (s.getY() + s.getHeight() / 2.0) - fm.getDescent());
            txtw = fm.charsWidth(text.toCharArray(), s2, text.length() - s2);
            g.drawString(text.substring(s2, text.length()), (float) (s.getX() + (s.getWidth() - txtw) / 2.0), (float) (s.getY() + s.getHeight() / 2.0) + fm.getAscent());
        } else {
            // The one-line baseline sits below the centre by descent plus leading.
            g.drawString(text, (float) (s.getX() + (s.getWidth() - stringW) / 2.0), (float) (s.getY() + s.getHeight() / 2.0 + fm.getDescent() + fm.getLeading()));
        }
    }

    /**
     * Draws a fixed 60 by 60 dashed square at the touch handler's point; -1 in either coordinate
     * means there is no point and nothing is drawn.
     */
    public static void paintMove(SimpleTextView wordView, Canvas g, float zoom) {

        ShapeTouchHandler shapeTouchHandler = wordView.getMediator().getMouseListener();
        if (shapeTouchHandler == null) return;
        float shapeX = shapeTouchHandler.getPointX();
        float shapeY = shapeTouchHandler.getPointY();
        if (shapeX == -1 || shapeY == -1) return;
        GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
        context.setColor(new Color(MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color)));
        float[] dash3 = {7, 2}; // _ _ _ _ _ _ _ _ _
        context.setStroke(new com.android.java.awt.BasicStroke(3, 0, 0, 2, dash3, 4));
        context.drawRect((int) shapeTouchHandler.getPointX(), (int) shapeTouchHandler.getPointY(), 60, 60);
        context.dispose();
    }
    /**
     * 以虚线绘制移动中的调整框
     */
    public static void paintObjForMove(SimpleTextView wordView, Canvas g, float zoom) {

        // Same dashed drawing of the resize rubbers as paintAutoShapeForResize, used while a shape
        // is dragged.
        if (wordView.getMediator().getMouseListener() != null) {
            EditHandler view = wordView.getMediator().getView();
            Shape[] chanelShape = view.getResizeRubbers();
            if (chanelShape != null) {
                GraphicsContext context = GraphicsContext.createGraphics(wordView.getContext(), g);
                context.setColor(new Color(MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color)));
                Stroke os = context.getStroke();

                float[] dash3 = {7, 2}; // _ _ _ _ _ _ _ _ _
                context.setStroke(new com.android.java.awt.BasicStroke(3, 0, 0, 2, dash3, 4));
                Point2D vloc = view.getViewLocation();

                int length = chanelShape.length;
                for (int i = 0; i < length; i++) {
                    context.draw(chanelShape[i]);
                }
                context.setStroke(os);
                context.dispose();
            }
        }
    }

    /**
     * Paints one shape, then sets the transform saved before painting and passes the object from
     * GraphicsUtil.c to GraphicsUtil.restore, so nothing that paint leaves in g reaches later
     * drawing.
     */
    private final static void paintObject(Graphics2D g, ShapeObject ini, double factorX, double factorY, Point2D vloc, boolean useSV, boolean drawTraceAnchors, int draw_lock, boolean showScrawl) {
        if (ini == null) {
            return;
        }

        Object origin = com.android.java.awt.GraphicsUtil.c(g);
        AffineTransform tx = g.getTransform();
        ini.paint(g, factorX, factorY, vloc, false, false, draw_lock, drawTraceAnchors, showScrawl);
        g.setTransform(tx);
        com.android.java.awt.GraphicsUtil.restore(g, origin);
    }

    /**
     * Marks the edited shape selected in the edit handler when its object type is 7; anything else
     * does nothing.
     */
    public static void processTextBoxState(SimpleTextView part) {
        EditHandler editHandler = part.getMediator().getView();
        if (editHandler == null) {
            return;
        }
        ShapeObject solid = editHandler.getEditObject();
        if (solid == null || solid.getObjectType() != 7) {
            return;
        }
        solid.setSelected(editHandler, true);
    }

    /**
     * Removes each shape in table 49 that has a watermark string and a layout type other than 6,
     * after clearing the active view's selection. Every removal's undo edit joins one compound
     * edit; one change event for all removed shapes fires after the loop, then the edit is ended
     * and returned. Null when none is found, though the selection is still cleared.
     */
    public static UndoEdit2 removeWartermark(Document2 doc) {

        DoorsSheet auxSheet = doc.getAuxSheet();
        WPShapeMediator Waterhandler = (WPShapeMediator) doc.getHandler(2);
        WPShapeModel smodel = (WPShapeModel) Waterhandler.getModel();
        int oc = auxSheet.getColumnCount(49);
        ShapeObject shape;

        SimpleTextView textView = TextControl.getActiveView();
        SelectionHelper.clearSelection(textView);

        ECompoundEdit undo = new ECompoundEdit();
        Vector vector = new Vector();
        for (int i = 0; i < oc; i++) {
            shape = (SolidObject) ElementUtil.getObject(auxSheet, 49, i);
            if (shape != null && shape.getLayoutType() != 6 && shape.getWaterMarkStringByPointer() != null) {
                vector.add(shape);
                undo.addEdit(smodel.removeObject(shape, 0));
            }
        }
        if (vector.size() < 1) {
            return null;
        }

        SolidObject[] res = (SolidObject[]) vector.toArray(new SolidObject[]{null});
        ShapeChangeEvent event = ShapeChangeEvent.getEvent(Waterhandler.getView(), res, true);
        Waterhandler.fireStateChangeEvent(event);

        undo.end();
        return undo;
    }

    /**
     * Runs removeWartermark and reports its undo edit to the shape model's listeners, returning
     * that same edit.
     */
    public static UndoEdit2 removeWatermark(SimpleTextView wordView, Document2 doc) {
        //删除水印
        WPShapeModel smodel = (WPShapeModel) ((WPShapeMediator) doc.getHandler(2)).getModel();
        UndoEdit2 undo = removeWartermark(doc);
        smodel.fireUndoableEditUpdate(undo, null);
        return undo;
    }

    /**
     * 修正坐标
     *
     * @param queryPointOnView 选中区域的中的某个点
     */
    public static void setPageCoordinate(ShapeObject solidObject, WPShapeMediator mediator, Point queryPointOnView) {
        if (solidObject.getLayoutType() == 6) {
            return;
        }
        SimpleTextView wordView = mediator.getWord();
        // Reference rectangle for the anchor: for the two area types compared below, the page
        // under the current view location divided by zoom; otherwise the body rectangle of the
        // anchor's page. A negative anchor leaves it null.
        long columnStart = WPShapeUtil.getShapeOffset(wordView.getDocument(), solidObject);
        float factor = wordView.getZoom();
        long type = ElementFactory.getAreaType(columnStart);
        Rectangle objectRect = null;
        if (columnStart >= 0) {
            objectRect = new Rectangle();
            if (type == 2305843009213693952L || type == 1152921504606846976L) {
                Point2D prePoint = mediator.getView(wordView).getViewLocation();
                objectRect = BorderUtil.locatePageRect(((float) prePoint.getX()) / factor, ((float) prePoint.getY()) / factor, objectRect, wordView, 1);
            } else {
                BorderUtil.fillBodyRect(columnStart, false, objectRect, wordView);
            }
        }

        // With a query point, the page under it is found. When the anchor's rectangle and the
        // query page do not overlap, the page coordinates shift by the difference of their origins
        // and the view location moves to the query page. Example: object page y 0, query page y
        // 1100 and shape y 1300 give page y 200.
        if (queryPointOnView != null) {
            Rectangle queryRect = new Rectangle();
            queryRect = BorderUtil.locatePageRect(queryPointOnView.x / factor, queryPointOnView.y / factor, queryRect, wordView, 1);
            if (objectRect == null) {
                objectRect = queryRect;
            } else if (!queryRect.contains(queryPointOnView.x / factor, queryPointOnView.y / factor)) {
                queryRect = objectRect;
            }

            if (!objectRect.intersects(queryRect)) {
                solidObject.setPageX(solidObject.getX() - (queryRect.x - objectRect.x));
                solidObject.setPageY(solidObject.getY() - (queryRect.y - objectRect.y));
                mediator.getView(wordView).setViewLocation(new Point2D.Float(queryRect.x * factor, queryRect.y * factor));
                // The shifted page coordinates are also applied through setXY.
                solidObject.setXY(solidObject.getPageX(), solidObject.getPageY(), false);
            } else {
                solidObject.setPageX(solidObject.getX());
                solidObject.setPageY(solidObject.getY());
            }
        } else {
            solidObject.setPageX(solidObject.getX());
            solidObject.setPageY(solidObject.getY());
        }

        // State 0 when both horizontal and vertical alignment are -1, state 1 when either is set.
        if (solidObject.getHorAlignType() == -1 && solidObject.getVerAlignType() == -1) {
            solidObject.setCoordinateState((byte) 0);
        } else {
            solidObject.setCoordinateState((byte) 1);
        }
    }

    /**
     * Sorts layers ascending in place and applies each swap to sl too, so the pairs stay aligned.
     * sl.length sets how many entries take part, so layers must be at least that long. Example:
     * layers [3, 1, 2] and sl [30, 10, 20] become [1, 2, 3] and [10, 20, 30]. Equal layer values
     * are never swapped, so their order is kept.
     */
    public static void sortShapes(int[] layers, int[] sl, WPShapeMediator mediator) {
        // bubble sort by layers, swapping sl in step
        int length = sl.length - 1;
        for (int k = length; k > 0; k--) {
            for (int j = 0; j < k; j++) {
                if (layers[j] > layers[j + 1]) {
                    int temp = layers[j];
                    layers[j] = layers[j + 1];
                    layers[j + 1] = temp;

                    temp = sl[j];
                    sl[j] = sl[j + 1];
                    sl[j + 1] = temp;
                }
            }
        }
    }
}
