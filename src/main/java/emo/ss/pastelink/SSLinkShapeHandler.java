/*
 * Answers link-shape requests for spreadsheets through one dispatch method, handleLinkShape, which
 * selects by a request code. Code 5 returns the text-editor controller of a sheet's auxiliary
 * sheet. Code 4 selects a shape and brings it into view. Code 6 only scrolls to a shape. Code 12
 * returns a pane's controller. Codes 4 and 6, and any unknown code, return null.
 */
package emo.ss.pastelink;

import app.editor.EditorController;
import app.editor.ShapeObject;
import app.solid.SolidLinkUtils;

import emo.doors.DoorsSheet;
import emo.doors.SheetContainer;
import emo.main.ApplicationPane;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.ctrl.SheetPane;
import emo.ss.plugins.shape.SheetShapeController;
import emo.system.link.pastelink.LinkShapeHandler;
import emo.system.link.pastelink.PasteLinkUtils;

public class SSLinkShapeHandler implements LinkShapeHandler {

    public int getType() {
        return 0;
    }

    /**
     * Returns null when the binder, the sheet or the text view for the auxiliary sheet is not
     * found.
     */
    private EditorController getInnerMediator(String binder, int sheetID) {
        SheetContainer container = PasteLinkUtils.findBinderByName(binder);
        if (container != null) {
            DoorsSheet sheet = container.getDoorsSheet(sheetID);
            if (sheet != null) {
                SimpleTextView view = TextControl.getTextManager().getTextEditor(sheet.getAuxSheet(), 12);
                if (view != null) {
                    return view.getMediator();
                }
            }
        }
        return null;
    }

    private EditorController getMediator(ApplicationPane pane) {
        // The pane's own controller is used unless its view reports application type 3 and the
        // pane is a SheetPane with a sheet view; then the sheet view's value for 21 replaces it.
        EditorController mediator = (EditorController) pane.getApplicationInfo(18, null);
        if (mediator.getView() != null && mediator.getView().getAppType() == 3) {
            if (pane instanceof SheetPane) {
                SheetPane spane = (SheetPane) pane;
                if (spane.getSheetView() != null) {
                    mediator = (EditorController) spane.getSheetView().getPivotValue(21, null);
                }
            }

        }
        return mediator;
    }

    private void gotoPos(EditorController mediator, ShapeObject target) {
        // For application type 1, the shape sits inside a text box. The box is found from the
        // shape's position in the document, selected and put into edit mode, then the shape is
        // selected in the inner text view and the state is synchronized. Otherwise the shape is
        // selected directly and scrolled into view, which requires the controller to be a
        // SheetShapeController.
        if (target.getApplicationType() == 1) {
            SimpleTextView view = TextControl.getTextManager().getTextEditor(mediator.getActiveCellSheet(), 12);
            ShapeObject cadre = TextControl.getTextHelper().getTextBoxByOffset(view.getDocument(),
                    SolidLinkUtils.getObjectPosition(view.getDocument(), target), true);
            mediator.select(cadre, true, false, true);
            mediator.getView().beginEdit(cadre);
            view.getMediator().select(target, true);
            view.fireStatusEvent();
            mediator.synchronizeState(target);
        } else {
            mediator.select(target, true, false, true);
            SheetShapeController mediator1 = (SheetShapeController) mediator;
            mediator1.scrollShapeToVisible(mediator1.getView(), target);
        }
    }

    private void scrollToShape(EditorController mediator, ShapeObject target) {
        mediator.scrollShapeToVisible(mediator.getView(), target);
    }

    @Override
    public Object handleLinkShape(int type, Object... parameter) {
        // The parameters are read by position: code 5 takes a binder name and a sheet ID; codes 4
        // and 6 take a controller and a shape; code 12 takes a pane.
        switch (type) {
            case 5:
                String binder = (String) parameter[0];
                int sheetID = (int) parameter[1];
                return getInnerMediator(binder, sheetID);
            case 4:
                EditorController mediator = (EditorController) parameter[0];
                ShapeObject target = (ShapeObject) parameter[1];
                gotoPos(mediator, target);
                break;
            case 6:
                EditorController mediator1 = (EditorController) parameter[0];
                ShapeObject target1 = (ShapeObject) parameter[1];
                scrollToShape(mediator1, target1);
                break;
            case 12:
                return getMediator((ApplicationPane) parameter[0]);
        }
        return null;
    }
}
