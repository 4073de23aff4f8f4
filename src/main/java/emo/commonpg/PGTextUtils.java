/*
 * Text helpers for presentation shapes. They attach a new text editor to a shape with the SHAPE1
 * style and find the text control of the active pane or of a shape list. They also collect the
 * placeholders linked to a master or notes master, and widen a text selection so that field runs
 * are selected whole. findTextControl calls flattenChildren recursively to descend into composite
 * shapes. selectTextRange reads the field type of the leaves at both ends of a range before it
 * moves the caret and highlight.
 */
package emo.commonpg;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.ClassFactory;
import emo.commonkit.ShapeHelper;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.Slide2;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

import java.util.ArrayList;
import java.util.Vector;

public class PGTextUtils {
    /**
     * Creates a text editor through ClassFactory for the shape's sheet and the host view's
     * component, stores it as the shape's data, refreshes the shape in its parent and aligns the
     * text to the rotation. The paragraph at the editor's range start then gets based style SHAPE1
     * from the presentation style table. pre must be a Presentation, or the cast fails.
     */
    public static void insertShapeText(ShapeObject object, SlideEditorHost pre) {
        TextObjectEditor textObject = (TextObjectEditor) ClassFactory.newInstance("emo.wp.control.TextObject",
                object.getCellObjectSheet(), pre.getMediator().getView().getComponent());
        object.setDataByPointer(textObject);
        if (object.getParent() != null) {
            object.getParent().refresh(object);
        }
        ShapeHandleUtil.alignTextToRotation(object, textObject);
        Document2 doc = textObject.getEWord().getDocument();
        ESimpleAttributeSet simpleAttributeSet = new ESimpleAttributeSet();
        int style = ((Presentation) pre).getPStyle().getStyleIndex("SHAPE" + String.valueOf(1), null);
        doc.getAttributeStyleManager().setBasedStyle(simpleAttributeSet, style);
        doc.setParagraphAttributes(textObject.getRange().getStartOffset(doc), 1L, simpleAttributeSet);
    }

    public static SimpleTextView getCurrentTextControl() {
        // Takes application info 0 of the current pane and returns null unless it is a
        // SimpleTextView.
        Object view2 = MainApp.getInstance().getApplicationPane().getApplicationInfo(0,
                MainApp.getInstance().getApplicationPane());
        return view2 instanceof SimpleTextView ? (SimpleTextView) view2 : null;
    }

    /**
     * Replaces each object of type 21 or 27 with its direct children, and drops it if it has none;
     * other objects are kept. Only one level is opened here before the list goes to
     * ShapeHelper.expandObjects. childs must be non-null with no null entries.
     */
    public static ShapeObject[] flattenChildren(ShapeObject[] childs) {
        ArrayList<ShapeObject> list = new ArrayList<>();
        for (int i = 0; i < childs.length; i++) {
            if (childs[i].getObjectType() != 21 && childs[i].getObjectType() != 27) {
                list.add(childs[i]);
            } else {
                ShapeObject[] children = childs[i].getDirectChild();
                if (children != null) {
                    for (int index = 0; index < children.length; index++) {
                        list.add(children[index]);
                    }
                }
            }
        }
        return ShapeHelper.expandObjects(list.toArray(new ShapeObject[0]));
    }

    /**
     * Null when src is null, is not a text placeholder, or has no parent. On a main master, it
     * gathers every slide-holder object of each linked slide. On a notes master, it gathers
     * placeholders of type 11 or 12 from each existing notes page. Any other slide gives an empty
     * vector.
     */
    public static Vector<ShapeObject> getLinkedPlaceholders(ShapeObject src) {
        if (src == null)
            return null;
        if (!PGRenderUtils.isTextPlaceholderType(src.getPlaceHolderType()))
            return null;
        Slide2 slide = src.getParent();
        if (slide == null)
            return null;
        Vector<ShapeObject> vector = new Vector<>();
        if (slide.isMainMaster()) {
            Slide2[] slides = slide.getLinkSlides(false);
            if (slides != null) {
                for (int i = 0; i < slides.length; i++) {
                    int itr = slides[i].getObjectCount();
                    for (int j = 0; j < itr; j++) {
                        ShapeObject object = slides[i].getObject(j);
                        if (object.isSlideHolder()) {
                            vector.add(object);
                        }
                    }
                }
            }
        } else if (slide.isNoteMaster()) {
            SlideEditorHost pre = slide.getParent();
            int c = pre.getSlideCount();
            for (int i = 0; i < c; i++) {
                Slide2 slide2 = pre.getNotePage(i);
                if (slide2 == null) {
                    continue;
                }
                int itr = slide2.getObjectCount();
                for (int j = 0; j < itr; j++) {
                    ShapeObject object = slide2.getObject(j);
                    if (object.getPlaceHolderType() == 11 || object.getPlaceHolderType() == 12) {
                        vector.add(object);
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Returns the first control found in array order, skipping null entries. Composites of type
     * 21, 27 or 22 are searched through their flattened children by recursion. Any other shape
     * yields a control only if its editor is a TextObjectEditor. Null input, or no match, gives
     * null.
     */
    public static SimpleTextView findTextControl(ShapeObject[] shapes) {
        SimpleTextView control = null;
        if (shapes == null)
            return null;
        for (ShapeObject o : shapes) {
            if(o == null){
                continue;
            }

            if (o.isComposite()) {
                if (o.getObjectType() == 21 || o.getObjectType() == 27 || o.getObjectType() == 22) {

                    // A result from a composite ends the scan; otherwise the scan goes on.
                    control = findTextControl(flattenChildren(new ShapeObject[] { o }));
                    if (control != null) {
                        break;
                    }
                    continue;
                }
            }
                ShapeEditor editor = o.getDataByPointer();
                if (editor instanceof TextObjectEditor) {
                    control = ((TextObjectEditor) editor).getEWordAdjustOffset(false);
                    if (control != null) {
                        break;
                    }
                }

        }
        return control;
    }

    /**
     * Works only on word-type controls. Anchor and pos are ordered first. If the leaf at start is
     * a PG field of type 1..4, start moves back to that leaf's start; if the leaf before end is
     * such a field, end moves to that leaf's end. The caret and highlight change only when a bound
     * touched a field; e.g. anchor 5 and pos 8 with a field over 3..6 select 3..8.
     */
    public static void selectTextRange(SimpleTextView control, long anchor, long pos) {
        if (!TextControl.isWordType(control.getComponentType()))
            return;

        long start = Math.min(anchor, pos);
        long end = Math.max(anchor, pos);

        Document2 doc = control.getDocument();

        STAttrStyleManager manager = doc.getAttributeStyleManager();

        boolean ok = false;

        // A PG field (types 1..4) must be selected as a whole, so widen the range to its bounds.
        AttributeSet2 att = doc.getLeaf(start).getAttributes();
        int type = manager.getPGFieldType(att);
        if (type > 0 && type <= 4) {
            start = Math.min(start, doc.getLeafStartOffset(start));
            // Only an empty range that lies at a field's start gives start == end here; e.g.
            // anchor = pos = 3 with a field over 3..6 selects nothing.
            if (end == start) {
                return;
            }
            ok = true;
        }

        // For a non-empty range the last selected character is at end - 1; e.g. 2..5 checks the
        // leaf at 4.
        long index = end > start ? end - 1 : end;
        Element2 element = doc.getLeaf(index);
        if (element == null)
            return;
        att = element.getAttributes();
        type = manager.getPGFieldType(att);
        if (type > 0 && type <= 4) {
            end = Math.max(end, doc.getLeafEndOffset(index));
            ok = true;
        }

        if (ok) {
            SelectionHandler h = control.getCaret();
            // Uses start then end when the selection ran forward, and end then start when it ran
            // backward, so the widened selection keeps its original direction.
            if (anchor < pos) {
                h.removeAt(start);
                h.markOffset(end);
            } else {
                h.removeAt(end);
                h.markOffset(start);
            }
            control.getHighlighter().setRange(true, start, end, false, false);
        }
    }
}
