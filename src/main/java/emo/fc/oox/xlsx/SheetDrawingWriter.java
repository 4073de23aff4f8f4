package emo.fc.oox.xlsx;

import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.Units;
import emo.fc.h.effect.DrawingMlShapeWriter;
import emo.fc.image.Relationships;
import emo.fc.image.chart.ChartPartWriter;

import java.util.List;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes a sheet's drawing part (xl/drawings/drawingN.xml) of a .xlsx: each picture or chart as
 * an xdr:twoCellAnchor holding its cells and offsets and an xdr:pic whose image goes to xl/media
 * (DrawingMlShapeWriter.saveImage, kind 27), or an xdr:graphicFrame whose chart part
 * (ChartPartWriter) goes to xl/charts; both related in the drawing's relationships. It is the
 * inverse of what the reader (SheetDrawingImporter.importDrawing) reads.
 */
public class SheetDrawingWriter extends DrawingMlShapeWriter {
    private static final String XDR_NS = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
    private static final String CHART_NS = "http://schemas.openxmlformats.org/drawingml/2006/chart";

    private final SSToXLSX exporter;
    private final Namespace xdr = new Namespace("xdr", XDR_NS);
    /** The workbook's charts written so far (their parts are numbered across the sheets). */
    private int charts;

    public SheetDrawingWriter(SSToXLSX exporter) {
        super(exporter, 27);
        this.exporter = exporter;
    }

    /** Writes the pictures and charts to path with their relationships in rels; false when none of them was written. */
    boolean writeDrawing(List<ShapeObject> pictures, String path, Relationships rels) {
        setXlRelShip(rels);
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("wsDr", xdr));
        root.add(exporter.appNameSpace);
        root.add(exporter.relNameSpace);
        int id = 1;
        for (ShapeObject obj : pictures) {
            boolean chart = obj.getDataByPointer() instanceof ApplicationChart;
            String rid;
            if (chart) {
                ChartPartWriter chartWriter = new ChartPartWriter(((ApplicationChart) obj.getDataByPointer()).getISheet(), exporter);
                chartWriter.write(obj, 0, charts + 1);
                rid = chartWriter.getFileName() == null ? null : rels.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                        "../charts/" + chartWriter.getFileName(), null);
                charts += rid == null ? 0 : 1;
            } else {
                rid = saveImage(obj, null, rels, false);
            }
            if (rid == null) {
                continue;
            }
            Element anchor = root.addElement(new QName("twoCellAnchor", xdr));
            writeCell(anchor, "from", obj.getStartColumn(), obj.getStartCellHorScale(), obj.getStartRow(),
                    obj.getStartCellVerScale());
            writeCell(anchor, "to", obj.getEndColumn(), obj.getEndCellHorScale(), obj.getEndRow(),
                    obj.getEndCellVerScale());
            if (chart) {
                Element frame = anchor.addElement(new QName("graphicFrame", xdr));
                Element nvPr = frame.addElement(new QName("nvGraphicFramePr", xdr));
                Element cNvPr = nvPr.addElement(new QName("cNvPr", xdr));
                cNvPr.addAttribute("id", String.valueOf(++id));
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
            cNvPr.addAttribute("id", String.valueOf(++id));
            cNvPr.addAttribute("name", obj.getName() == null ? "Picture " + (id - 1) : obj.getName());
            nvPicPr.addElement(new QName("cNvPicPr", xdr));
            Element blipFill = pic.addElement(new QName("blipFill", xdr));
            exporter.addAElement(blipFill, "blip").addAttribute(new QName("embed", exporter.relNameSpace), rid);
            exporter.addAElement(exporter.addAElement(blipFill, "stretch"), "fillRect");
            Element spPr = pic.addElement(new QName("spPr", xdr));
            writeXfrm(spPr, obj);
            writeGeomPreset(spPr, obj);
            anchor.addElement(new QName("clientData", xdr));
        }
        if (id == 1) {
            return false;
        }
        exporter.createXmlFile(path, document);
        return true;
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
