package emo.wp.funcs.wpshape;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import emo.doors.DoorsSheet;
import emo.graphics.ShapeChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.WPDocument;

/**
 * The undo step of grouping (type 0) or ungrouping (type 1) shapes in a text document
 * (WPShapeModel.group / ungroup). Grouped, the group's anchor leaf stands at groupPos[0] and the
 * children have no leaf; ungrouped, each child's anchor leaf stands at childPos[i] and the group
 * has none. Both offsets were taken with every leaf present, the children's in descending order,
 * so leaves go in ascending and come out descending. The stacking order (aux cells 77/78) is put
 * back from the arrays taken before and after the step.
 */
public class WPGroupEdit extends UndoEdit2 {

    private Document2 doc;
    private ShapeObject group;
    private ShapeObject[] children;
    private long[] groupPos;
    private long[] childPos;
    private int type;
    private int[] oldLayers;
    private Integer oldCount;
    private int[] newLayers;
    private Integer newCount;

    public WPGroupEdit(Document2 doc, ShapeObject group, ShapeObject[] children, long[] groupPos,
            long[] childPos, int type, int[] oldLayers, Integer oldCount, int[] newLayers,
            Integer newCount) {
        this.doc = doc;
        this.group = group;
        this.children = children;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.type = type;
        this.oldLayers = oldLayers;
        this.oldCount = oldCount;
        this.newLayers = newLayers;
        this.newCount = newCount;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || doc == null) {
            return false;
        }
        apply(type != 0, oldLayers, oldCount);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || doc == null) {
            return false;
        }
        apply(type == 0, newLayers, newCount);
        return true;
    }

    private void apply(boolean grouped, int[] layers, Integer count) {
        doc.getPM().setTracking(false);
        if (grouped) {
            putGroup();
        } else {
            putChildren();
        }
        DoorsSheet sheet = doc.getAuxSheet();
        ElementUtil.setCellObject(doc, sheet, 77, 1, layers.clone());
        ElementUtil.setCellObject(doc, sheet, 78, 1, count);
        doc.getPM().setTracking(true);
        WPShapeMediator mediator = (WPShapeMediator) doc.getHandler(2);
        if (mediator != null) {
            ShapeObject[] shown = grouped ? new ShapeObject[] {group} : children;
            mediator.fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator.getView(), shown, true), false);
            mediator.synchronizeState(mediator.getSelectedObjects());
        }
    }

    /** From the ungrouped state: the group's entry and leaf back, the children's leaves out. */
    private void putGroup() {
        DoorsSheet sheet = doc.getAuxSheet();
        ElementUtil.setCellObject(doc, sheet, 49, group.getColumnNumber(), group);
        insertLeaf(group, groupPos[0]);
        for (int i = 0; i < children.length; i++) {
            ((WPDocument) doc).hremoveShapeLeaf(childPos[i]);
            doc.getPM().setPosition(children[i].getPositionID(), -1);
        }
    }

    /** From the grouped state: the children's leaves back, the group's leaf and entry out. */
    private void putChildren() {
        for (int i = children.length - 1; i >= 0; i--) {
            insertLeaf(children[i], childPos[i]);
        }
        ((WPDocument) doc).hremoveShapeLeaf(groupPos[0]);
        doc.getPM().setPosition(group.getPositionID(), -1);
        ElementUtil.setCellObject(doc, doc.getAuxSheet(), 49, group.getColumnNumber(), null);
    }

    private void insertLeaf(ShapeObject shape, long offset) {
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setAutoshape(attr, shape.getColumnNumber());
        ((WPDocument) doc).hinsertShapeLeaf(offset, attr);
        doc.getPM().setPosition(shape.getPositionID(), offset);
    }

    @Override
    public void clear() {
        doc = null;
        group = null;
        children = null;
        groupPos = null;
        childPos = null;
        oldLayers = null;
        newLayers = null;
    }
}
