package emo.fc.image.post;

import app.editor.ObjectManager;
import app.editor.ShapeObject;
import emo.doors.DoorsWorkbook;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.plugins.shape.SSAutoShapeUtil;

/**
 * Last post-read step of a workbook. The sheet reader keeps the hidden row and column ranges of
 * each sheet in the shape layout's rowAnchorMap/columnAnchorMap, by sheet id (XLSXToSS
 * readSheetEnd). The shapes of those sheets get the hidden state the sheet gives them when rows or
 * columns are hidden, by the rule the sheet applies itself (SSAutoShapeUtil.applyToRange: shapes
 * that move and size with their cells, and comments that are shown or already hidden, unless the
 * shape is hidden on its own, hide value 1). The two maps are emptied.
 */
public class WorkbookResolver {

    public void apply(ImportContext context, DoorsWorkbook binder) {
        FcShapeLayout layout = context == null ? null : context.shapeLayout;
        if (layout == null || (layout.rowAnchorMap == null && layout.columnAnchorMap == null)) {
            return;
        }
        SpreadsheetBook book = binder == null ? null : binder.getDocumentInfo();
        int count = book == null ? 0 : book.getSheetCount();
        for (int i = 0; i < count; i++) {
            Worksheet sheet = book.getSheetFromIndex((byte) 0, i);
            if (sheet == null) {
                continue;
            }
            Integer id = sheet.getID();
            boolean hidden = (layout.rowAnchorMap != null && layout.rowAnchorMap.containsKey(id))
                    || (layout.columnAnchorMap != null && layout.columnAnchorMap.containsKey(id));
            ObjectManager model = hidden ? sheet.getShapeModel() : null;
            ShapeObject[] shapes = model == null ? null : model.getCurrentObjects();
            if (shapes == null) {
                continue;
            }
            for (ShapeObject shape : shapes) {
                if (shape == null || shape.getHide() == 1) {
                    continue;
                }
                if (shape.getCellPosition() == 0
                        || (shape.getObjectType() == 10 && (shape.getCommentVisible() == 1 || shape.getHide() > 0))) {
                    SSAutoShapeUtil.applyHidden(sheet, shape);
                }
            }
        }
        layout.rowAnchorMap = null;
        layout.columnAnchorMap = null;
    }
}
