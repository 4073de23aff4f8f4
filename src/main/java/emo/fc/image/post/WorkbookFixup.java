package emo.fc.image.post;

import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.doors.DoorsWorkbook;
import emo.fc.h.effect.SheetDrawingImporter;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.Connector;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.util.HashMap;

/**
 * First post-read step of the OOXML readers, run once the binder is built (XLSXToSS.processMain,
 * FieldImporter.openDocument, PptSlideImporter.run: the same three steps over the same pair, in
 * this order: fix-up, link, resolve; the pools they empty are filled by the workbook's drawing and
 * sheet readers, so for the other two they find nothing to do). The drawing
 * reader computes a connector inside a group at once from its bounds, but keeps the adjust values
 * of every other connector in the shape layout's connectorData, by object id, "for later use"
 * (SheetDrawingImporter.applyConnectorAdjust). Once the whole book is read, those connectors stand
 * at their anchors; this step gives them their geometry the same way the group branch does and
 * empties the pool.
 */
public class WorkbookFixup {

    public void apply(ImportContext context, DoorsWorkbook binder) {
        FcShapeLayout layout = context == null ? null : context.shapeLayout;
        if (layout == null || layout.connectorData == null) {
            return;
        }
        HashMap<Integer, int[]> pending = layout.connectorData;
        SpreadsheetBook book = binder == null ? null : binder.getDocumentInfo();
        int count = book == null ? 0 : book.getSheetCount();
        for (int i = 0; i < count && !pending.isEmpty(); i++) {
            Worksheet sheet = book.getSheetFromIndex((byte) 0, i);
            ObjectManager model = sheet == null ? null : sheet.getShapeModel();
            ShapeObject[] shapes = model == null ? null : model.getCurrentObjects();
            if (shapes == null) {
                continue;
            }
            for (ShapeObject shape : shapes) {
                int[] adjs = shape == null ? null : pending.remove(shape.getObjectID());
                if (adjs != null && shape.getShapeByPointer() instanceof Connector) {
                    Connector connector = (Connector) shape.getShapeByPointer();
                    SheetDrawingImporter.layoutConnector(connector, (SolidObject) shape, connector.getType(), adjs);
                }
            }
        }
        layout.connectorData = null;
    }

    /** The top-level shape of the sheet with that object id, or null. */
    static ShapeObject findObject(Worksheet sheet, int objectId) {
        ObjectManager model = sheet == null ? null : sheet.getShapeModel();
        ShapeObject[] shapes = model == null ? null : model.getCurrentObjects();
        if (shapes != null) {
            for (ShapeObject shape : shapes) {
                if (shape != null && shape.getObjectID() == objectId) {
                    return shape;
                }
            }
        }
        return null;
    }
}
