package emo.fc.html;
import app.editor.ShapeObject;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.pg.model.slide.BasicSlide;
import java.util.HashMap;
import orge.dom4j.Element;
import org.dom4j.QName;

public class VmlShapeWriter {

    protected boolean inline;
    protected HtmlWriter context;
    private ObjectOps formatter;
    private CellWriter cachedDir;
    private IntObjectMap document;
    protected HashMap<Integer, String> idToName;
    private boolean relativePaths;
    private boolean cellObjects;
    private BasicSlide slide;
    private ShapeObject shape;
    private int exportMode;

    public void writeObject(Element textbox, ShapeObject shape, boolean flag) {
        // This returns before the flip, so nothing needs undoing.
        if (shape == null || shape.getShapeByPointer() == null) {
            return;
        }
        // This is only ever switched on, never off, so it stays set for later calls.
        if ((context.relativePaths)) {
            relativePaths = true;
        }
        this.shape = shape;
        if (idToName == null) {
            idToName = new HashMap<Integer, String>();
        }

        Element e = textbox;
        // undone in the finally block below
        FcShapeLayout.flipIfComposite(shape, true);

        try {
            int type = shape.getObjectType();
            if (this.exportMode == 4) {
                if (type == 8 || type == 31
                    || (this.formatter != null && this.formatter.isNonVmlShape(shape)) || type == 32) {
                    e = textbox.addIFComment("[if !vml]").addElement(new QName("SHAPERANGE", this.context.shapeRangeNamespace));
                } else {
                    e = textbox.addElement(new QName("SHAPERANGE", this.context.shapeRangeNamespace));
                }
            } else if (this.exportMode == 5 || this.exportMode == 6) {
                e = textbox;
            } else if (this.exportMode == 3 || this.exportMode == 7) {
                if (type == 8 || type == 31
                    || (this.formatter != null && this.formatter.isNonVmlShape(shape)) || type == 32) {
                    e = textbox.addIFComment("[if !vml]");
                }
            } else if (this.exportMode == 1 && type == 10) {
                e = textbox.addIFComment("[if gte mso 9]").addElement("xml");
            } else {
                String ifc;
                // cellObjects takes precedence over inline when both are set.
                if (this.cellObjects) {
                    ifc = "[if excel]";
                } else if (this.inline) {
                    e = textbox;
                    ifc = null;
                } else {
                    ifc = "[if gte vml 1]";
                }
                if (ifc != null) {
                    e = textbox.addIFComment(ifc);
                }
            }
            if (this.exportMode == 2 && shape.getLayoutType() == 3) {
                e = e.addElement(new QName("wrapblock", this.context.wrapblockNamespace));
            }
            boolean newCanvas;
            if (type == 22 || type == 21) {
                // Only mode 5 groups that need a text fill get a new canvas, and their image then
                // goes under e instead of textbox.
                newCanvas = this.exportMode == 5 && this.needsTextFill(shape);
                Element gel = writeGroup(e, shape, false, newCanvas);
                if (this.exportMode == 2) {
                    writeWrap(gel, shape);
                    if (shape.isAnchorLock()) {
                        gel.addElement(new QName("anchorlock", this.context.anchorlockNamespace));
                    }
                } else if ((this.exportMode == 1) && shape.getHide() == 2) {
                    Element clientData = gel.addElement(new QName("ClientData", this.context.clientDataNamespace));
                    clientData.addAttribute("ObjectType", "Group");
                    // Anchor holds eight comma-separated values with a leading space, start then
                    // end: column, rounded horizontal scale, row, rounded vertical scale, e.g. "
                    // 1, 20, 3, 40, 5, 60, 7, 80".
                    String str = " " + shape.getStartColumn() + ", ";
                    str += Math.round(shape.getStartCellHorScale()) + ", ";
                    str += shape.getStartRow() + ", ";
                    str += Math.round(shape.getStartCellVerScale()) + ", ";
                    str += shape.getEndColumn() + ", ";
                    str += Math.round(shape.getEndCellHorScale()) + ", ";
                    str += shape.getEndRow() + ", ";
                    str += Math.round(shape.getEndCellVerScale());
                    clientData.addElement(new QName("Anchor", this.context.clientDataNamespace)).addText(str);
                }
            } else {
                // The types that modes 3, 4 and 7 wrap in [if !vml], plus type 1 with shape type
                // 100, get no VML shape, but slide shapes are still written.
                if (type != 8 && type != 31 && (type != 1 || shape.getShapeType() != 100)
                    && (this.formatter == null || !this.formatter.isNonVmlShape(shape)) && (type != 32)) {
                    writeShape(e, flag);
                }
                writeSlideShapes(e, false);
                newCanvas = false;
            }

            // && binds tighter than ||, so this reads (mode 1 and type not 10) or (mode 2 and not
            // inline) or newCanvas.
            if (this.exportMode == 1 && type != 10 || this.exportMode == 2
                && !this.inline || newCanvas) {
                this.shape = shape;
                writeImageElement(newCanvas ? e : textbox, true, true);
            }

            byte layoutType = shape.getLayoutType();
            if (this.cachedDir != null && (layoutType == 4 || layoutType == 5)) {
                this.cachedDir.closed = true;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        } finally {
            FcShapeLayout.flipIfComposite(shape, false);
        }
    }
}
