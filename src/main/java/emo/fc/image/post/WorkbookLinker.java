package emo.fc.image.post;

import app.editor.ShapeObject;
import emo.doors.DoorsWorkbook;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.shapes.AbsConnector;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.plugins.shape.SSShapeObjectManager;

import java.util.HashMap;

/**
 * Second post-read step of a workbook. The drawing reader resolves a connector's ends only after
 * every anchor of the drawing is read and keeps them for the top-level connectors in the shape
 * layout's connectorAimData, by connector object id: {start target column, end target column,
 * start site, end site}, -1 for a missing target (SheetDrawingImporter.importDrawing,
 * ConnectorRuleLoader for model type 1). Here each connector is attached to its targets, found by
 * column number on its own sheet, as the rule loader attaches a connector inside a group; the pool
 * is emptied.
 */
public class WorkbookLinker {

    public void apply(ImportContext context, DoorsWorkbook binder) {
        FcShapeLayout layout = context == null ? null : context.shapeLayout;
        if (layout == null || layout.connectorAimData == null) {
            return;
        }
        HashMap<Integer, int[]> pending = layout.connectorAimData;
        SpreadsheetBook book = binder == null ? null : binder.getDocumentInfo();
        int count = book == null ? 0 : book.getSheetCount();
        for (int i = 0; i < count && !pending.isEmpty(); i++) {
            Worksheet sheet = book.getSheetFromIndex((byte) 0, i);
            if (sheet == null || !(sheet.getShapeModel() instanceof SSShapeObjectManager)) {
                continue;
            }
            SSShapeObjectManager model = (SSShapeObjectManager) sheet.getShapeModel();
            ShapeObject[] shapes = model.getCurrentObjects();
            if (shapes == null) {
                continue;
            }
            for (ShapeObject shape : shapes) {
                int[] aim = shape == null ? null : pending.remove(shape.getObjectID());
                if (aim == null || !(shape.getShapeByPointer() instanceof AbsConnector)) {
                    continue;
                }
                AbsConnector connector = (AbsConnector) shape.getShapeByPointer();
                connector.setStartAim(shape, aim[0] < 0 ? null : model.getObjectAt(aim[0]), false);
                connector.setEndAim(shape, aim[1] < 0 ? null : model.getObjectAt(aim[1]), false);
                connector.setStartIndex(aim[2]);
                connector.setEndIndex(aim[3]);
            }
        }
        layout.connectorAimData = null;
    }
}
