package emo.fc.oox.xlsx;

import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.fc.h.effect.DrawingMlShapeWriter;
import emo.fc.h.effect.ShapeStyleWriter;
import emo.fc.image.Relationships;
import emo.fc.image.chart.ChartPartWriter;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.function.PathUtil;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.AbsConnector;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes a sheet's drawing part (xl/drawings/drawingN.xml) of a .xlsx: each picture or chart as
 * an xdr:twoCellAnchor holding its cells and offsets and an xdr:pic whose image goes to xl/media
 * (DrawingMlShapeWriter.saveImage, kind 27), or an xdr:graphicFrame whose chart part
 * (ChartPartWriter) goes to xl/charts; both related in the drawing's relationships; any other
 * shape as an xdr:sp, a group as an xdr:grpSp of its members (ShapeStyleWriter, as a chart's
 * drawing has them), a connector as an xdr:cxnSp with the ids of the shapes its ends are joined
 * to. It is the inverse of what the reader (SheetDrawingImporter.importDrawing) reads.
 */
public class SheetDrawingWriter extends DrawingMlShapeWriter {
    private static final String XDR_NS = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
    private static final String CHART_NS = "http://schemas.openxmlformats.org/drawingml/2006/chart";

    private final SSToXLSX exporter;
    private final Namespace xdr = new Namespace("xdr", XDR_NS);
    /** The workbook's charts written so far (their parts are numbered across the sheets). */
    private int charts;
    /** Writes the shapes and groups (sp, grpSp) in the xdr namespace, with this writer's ids and shape properties. */
    private final ShapeStyleWriter shapes;
    /** The cNvPr id each shape and picture of the drawing was written with, for the connectors' ends. */
    private final Map<ShapeObject, String> ids = new HashMap<>();
    /** The connectors written (their cNvCxnSpPr), whose ends are written once every shape has its id. */
    private final Map<Element, ShapeObject> connectors = new LinkedHashMap<>();

    public SheetDrawingWriter(SSToXLSX exporter) {
        super(exporter, 27);
        this.exporter = exporter;
        shapes = new ShapeStyleWriter(27, exporter);
        shapes.helper = this;
    }

    /** Writes the pictures, charts and shapes to path with their relationships in rels; false when none of them was written. */
    boolean writeDrawing(List<ShapeObject> pictures, String path, Relationships rels) {
        setXlRelShip(rels);
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("wsDr", xdr));
        root.add(exporter.appNameSpace);
        root.add(exporter.relNameSpace);
        int id = 1;
        ids.clear();
        connectors.clear();
        for (ShapeObject obj : pictures) {
            boolean chart = obj.getDataByPointer() instanceof ApplicationChart;
            boolean shape = !chart && obj.getObjectType() != 0 && obj.getObjectType() != 17;
            String rid = null;
            if (chart) {
                ChartPartWriter chartWriter = new ChartPartWriter(((ApplicationChart) obj.getDataByPointer()).getISheet(), exporter);
                chartWriter.write(obj, 0, charts + 1);
                rid = chartWriter.getFileName() == null ? null : rels.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                        "../charts/" + chartWriter.getFileName(), null);
                charts += rid == null ? 0 : 1;
            } else if (!shape) {
                rid = saveImage(obj, null, rels, false);
            }
            if (rid == null && !shape) {
                continue;
            }
            Element anchor = root.addElement(new QName("twoCellAnchor", xdr));
            // moved with its cells (1) or neither moved nor sized (2), as the reader's editAs gives them
            if (obj.getCellPosition() > 0) {
                anchor.addAttribute("editAs", obj.getCellPosition() == 1 ? "oneCell" : "absolute");
            }
            writeCell(anchor, "from", obj.getStartColumn(), obj.getStartCellHorScale(), obj.getStartRow(),
                    obj.getStartCellVerScale());
            writeCell(anchor, "to", obj.getEndColumn(), obj.getEndCellHorScale(), obj.getEndRow(),
                    obj.getEndCellVerScale());
            id++;
            if (shape) {
                writeShape(anchor, obj);
                anchor.addElement(new QName("clientData", xdr));
                continue;
            }
            if (chart) {
                Element frame = anchor.addElement(new QName("graphicFrame", xdr));
                Element nvPr = frame.addElement(new QName("nvGraphicFramePr", xdr));
                Element cNvPr = nvPr.addElement(new QName("cNvPr", xdr));
                cNvPr.addAttribute("id", String.valueOf(nextId()));
                cNvPr.addAttribute("name", obj.getName() == null ? "Chart " + charts : obj.getName());
                nvPr.addElement(new QName("cNvGraphicFramePr", xdr));
                // the frame's size in EMU (its place is the anchor's), as writeXfrm gives a top-level shape's
                Element xfrm = frame.addElement(new QName("xfrm", xdr));
                exporter.addAElement(xfrm, "off").addAttribute("x", "0").addAttribute("y", "0");
                exporter.addAElement(xfrm, "ext").addAttribute("cx", String.valueOf((int) (obj.getWidth() * 12700.0F / Units.SCALE)))
                        .addAttribute("cy", String.valueOf((int) (obj.getHeight() * 12700.0F / Units.SCALE)));
                Element data = exporter.addAElement(exporter.addAElement(frame, "graphic"), "graphicData");
                data.addAttribute("uri", CHART_NS);
                data.addElement(new QName("chart", new Namespace("c", CHART_NS)))
                        .addAttribute(new QName("id", exporter.relNameSpace), rid);
                anchor.addElement(new QName("clientData", xdr));
                continue;
            }
            Element pic = anchor.addElement(new QName("pic", xdr));
            Element nvPicPr = pic.addElement(new QName("nvPicPr", xdr));
            Element cNvPr = nvPicPr.addElement(new QName("cNvPr", xdr));
            ids.put(obj, String.valueOf(nextId()));
            cNvPr.addAttribute("id", ids.get(obj));
            cNvPr.addAttribute("name", obj.getName() == null ? "Picture " + (id - 1) : obj.getName());
            writeLink(cNvPr, obj);
            nvPicPr.addElement(new QName("cNvPicPr", xdr));
            Element blipFill = pic.addElement(new QName("blipFill", xdr));
            exporter.addAElement(blipFill, "blip").addAttribute(new QName("embed", exporter.relNameSpace), rid);
            exporter.addAElement(exporter.addAElement(blipFill, "stretch"), "fillRect");
            Element spPr = pic.addElement(new QName("spPr", xdr));
            writeXfrm(spPr, obj);
            writeGeomPreset(spPr, obj);
            anchor.addElement(new QName("clientData", xdr));
        }
        for (Map.Entry<Element, ShapeObject> connector : connectors.entrySet()) {
            AbsConnector line = (AbsConnector) connector.getValue().getShapeByPointer();
            writeEnd(connector.getKey(), "stCxn", line.getStartAim(), line.getStartIndex());
            writeEnd(connector.getKey(), "endCxn", line.getEndAim(), line.getEndIndex());
        }
        if (id == 1) {
            return false;
        }
        exporter.createXmlFile(path, document);
        return true;
    }

    /**
     * A group as xdr:grpSp with its members (a flipped group's members unflipped in its child space, as the
     * reader flips them again), a WordArt or SmartArt as a picture of it, a connector as an xdr:cxnSp (the reader
     * joins only those to shapes), else an xdr:sp with its text.
     */
    private void writeShape(Element parent, ShapeObject obj) {
        int count = parent.elements().size();
        if (!(obj.isComposite() && !obj.isSmartArt() && obj instanceof CompositeObject)) {
            shapes.writeShape(obj, parent, obj.getObjectType() == 2 || obj.isSmartArt(), true);
        } else {
            writeGroup(parent, obj);
        }
        if (parent.elements().size() > count) {
            Element written = (Element) parent.elements().get(count);
            Element nv = (Element) written.elements().get(0);
            Element cNvPr = (Element) nv.elements().get(0);
            ids.put(obj, cNvPr.attributeValue("id"));
            // the shape writer adds the id to the name (as a .docx names them); a sheet's shape keeps its own, as its pictures do
            if (obj.getName() != null) {
                cNvPr.addAttribute("name", obj.getName());
            }
            writeLink(cNvPr, obj);
            if ("sp".equals(written.getName()) && PathUtil.isConnector(obj)) {
                written.setQName(new QName("cxnSp", xdr));
                nv.setQName(new QName("nvCxnSpPr", xdr));
                Element cNvCxnSpPr = (Element) nv.elements().get(1);
                cNvCxnSpPr.setQName(new QName("cNvCxnSpPr", xdr));
                connectors.put(cNvCxnSpPr, obj);
            }
        }
    }

    /** a:hlinkClick: the shape's link as a relationship of the drawing (a place in the book after "#"), as the reader reads it. */
    private void writeLink(Element cNvPr, ShapeObject obj) {
        HyperLink link = (HyperLink) obj.getHyperLinkByPointer();
        if (link != null && link.getHyperlinkAddress() != null) {
            Element click = exporter.addAElement(cNvPr, "hlinkClick");
            exporter.addRAttribute(click, "id", getXlRelShip().addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                    (link.getHyperlinkIndex() == 1 ? "#" : "") + link.getHyperlinkAddress(), "External"));
            if (link.getTipText() != null) {
                click.addAttribute("tooltip", link.getTipText());
            }
        }
    }

    /** a:stCxn or a:endCxn: the id of the shape a connector's end is joined to and its connection site. */
    private void writeEnd(Element cNvCxnSpPr, String name, ShapeObject aim, int index) {
        String aimId = aim == null ? null : ids.get(aim);
        if (aimId != null) {
            exporter.addAElement(cNvCxnSpPr, name).addAttribute("id", aimId).addAttribute("idx", String.valueOf(index));
        }
    }

    private void writeGroup(Element parent, ShapeObject obj) {
        Element group = parent.addElement(new QName("grpSp", xdr));
        shapes.inGroup = true;
        shapes.writeGroupProperties(obj, group, xdr, false, false);
        shapes.inGroup = false;
        shapes.writeGroupShapeProperties(group, xdr, obj);
        FcShapeLayout.flipIfComposite(obj, true);
        ShapeObject[] children = ((CompositeObject) obj).getDirectChild();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] != null) {
                writeShape(group, children[i]);
            }
        }
        FcShapeLayout.flipIfComposite(obj, false);
    }

    /** xdr:from or xdr:to: the cell and the offsets in it (EMU), the inverse of the reader's scales. */
    private void writeCell(Element anchor, String name, int col, float colScale, int row, float rowScale) {
        Element cell = anchor.addElement(new QName(name, xdr));
        cell.addElement(new QName("col", xdr)).setText(String.valueOf(col));
        cell.addElement(new QName("colOff", xdr)).setText(String.valueOf(Math.round(colScale / Units.pointScale * 12700)));
        cell.addElement(new QName("row", xdr)).setText(String.valueOf(row));
        cell.addElement(new QName("rowOff", xdr)).setText(String.valueOf(Math.round(rowScale / Units.pointScale * 12700)));
    }
}
