/*
 * Holds shape import helpers. The one implemented method replaces a shape's fill and line library
 * indexes with values computed by FillPaintKit.
 */
package emo.fc.h.effect;

import app.editor.ShapeObject;
import emo.commonkit.FillPaintKit;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.image.ImportContext;

import orge.dom4j.Element;

public class ShapeAttrBuilder {

    public ShapeObject createShape(Element element, DoorsSheet sheet, ImportContext context) {
        throw null;
    }

    /**
     * Each index is passed to FillPaintKit.setFillOn with false, together with the shape's shared
     * library and its fill row. The returned index replaces the old one. A null shape is ignored.
     */
    public static void applyShareAttLib(ShapeObject sp) {
        if (sp == null) {
            return;
        }
        SharedAttrLib shareLib = sp.getShareAttLib();
        int row = sp.getFillAttRow();
        int lineLib = sp.getFillAttLib();
        int lineop = FillPaintKit.setFillOn(shareLib, row, lineLib, false);
        sp.setFillAttLib(lineop);
        row = sp.getFillAttRow();
        lineLib = sp.getLineOtherLib();
        lineop = FillPaintKit.setFillOn(shareLib, row, lineLib, false);
        sp.setLineOtherLib(lineop);
    }

    public void readAttr(Element element, ShapeObject shape) {
        throw null;
    }
}
