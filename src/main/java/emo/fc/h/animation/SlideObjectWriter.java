package emo.fc.h.animation;

import com.android.java.awt.Color;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.table.model.Table;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.chart.model.ApplicationChart;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.media.Media;
import emo.commonobj.DCellAttr;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.ColorScheme;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.fc.h.effect.DrawingMlShapeWriter;
import emo.fc.h.effect.RunEffectWriter;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.Relationships;
import emo.fc.image.chart.ChartPartWriter;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.function.PathUtil;
import emo.graphics.objects.CompositeObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes the shape tree (p:spTree) of a slide, master or layout of a .pptx: groups as p:grpSp,
 * text and plain shapes as p:sp with their spPr (through DrawingMlShapeWriter) and their text,
 * connectors as p:cxnSp with the ids of the shapes their ends are joined to,
 * pictures as p:pic, tables as a p:graphicFrame holding an a:tbl, charts as a p:graphicFrame
 * related to their chart part (ChartPartWriter, ppt/charts), and what has no DrawingML form here
 * (WordArt, SmartArt, media) as a picture of the object. It remembers the id it gave each shape
 * of the tree, so that the slide's animations (AnimationXmlWriter) can target them. Each shape
 * is the inverse of what the reader (SlideShapeParser) reads.
 */
public class SlideObjectWriter extends DrawingMlShapeWriter {
    /** ph type by the model's placeholder type (SlideShapeParser's mapping read backwards). */
    private static final Map<Integer, String> PLACEHOLDER_NAMES = new HashMap<>();
    static {
        String[] names = {"1", "title", "2", "obj", "3", "title", "6", "dt", "7", "sldNum", "8", "ftr", "9", "hdr", "10", "body", "11", "sldImg", "12", "body",
                "13", "title", "14", "body", "15", "ctrTitle", "16", "subTitle", "17", "title", "18", "body",
                "19", "obj", "20", "chart", "21", "tbl", "22", "pic", "24", "media", "29", "pic"};
        for (int i = 0; i < names.length; i += 2) {
            PLACEHOLDER_NAMES.put(Integer.valueOf(names[i]), names[i + 1]);
        }
    }
    /** a:prstDash val by the model's border line style (SlideShapeParser.applyBorder read backwards). */
    private static final String[] DASH_NAMES = {"solid", "sysDot", "sysDash", "dash", "dashDot", "lgDash"};
    /** a:tcPr vert by the model's cell text direction (parseBodyAttrs read backwards; 0 is horizontal). */
    private static final String[] VERT_NAMES = {null, "eaVert", "vert270", "vert", null, "wordArtVert"};
    /** ppaction://hlinkshowjump's jump by the action option (parseHyperlinkAction read backwards). */
    private static final String[] JUMP_NAMES = {"nextslide", "previousslide", "firstslide", "lastslide", "lastslideviewed", "endshow"};
    /** The fill row of a table cell's and a slide background's fill in the shared attribute lib, as the reader keeps them. */
    private static final int CELL_FILL_ROW = 268435479;

    private final PptExporter exporter;
    private final Namespace p;
    private final Map<Integer, String> idsByColumn = new HashMap<>();
    private final Map<String, ShapeObject> objectsById = new HashMap<>();
    /** The connectors written (p:cxnSp), whose ends are written once every shape of the tree has its id. */
    private final Map<Element, ShapeObject> connectors = new HashMap<>();
    private int shapeCounter;
    private Relationships rels;
    /** Writes the outline, fill and effects of a text run's rPr. */
    private RunEffectWriter runWriter;
    /** The chart parts written so far (ppt/charts/chartN.xml, numbered across the package). */
    private int charts;

    public SlideObjectWriter(PptExporter exporter) {
        super(exporter, 29);
        this.exporter = exporter;
        this.p = exporter.pptNameSpace;
    }

    /**
     * Adds cSld's p:spTree holding objects (null entries skipped; objects may be null); images go
     * to ppt/media and are related in rels. The ids of an earlier tree are forgotten.
     */
    void writeShapeTree(Element cSld, ShapeObject[] objects, Relationships rels) {
        idsByColumn.clear();
        objectsById.clear();
        connectors.clear();
        shapeCounter = 1;
        this.rels = rels;
        setChartRelShip(rels);
        Element spTree = cSld.addElement(new QName("spTree", p));
        addNonVisual(spTree, "nvGrpSpPr", "cNvGrpSpPr", "1", "", 0);
        spTree.addElement(new QName("grpSpPr", p));
        if (objects != null) {
            for (ShapeObject obj : objects) {
                if (obj != null) {
                    writeObject(spTree, obj);
                }
            }
        }
        // a:stCxn, a:endCxn: the id written for the joined shape and its connection site (SlideShapeParser reads them)
        for (Map.Entry<Element, ShapeObject> connector : connectors.entrySet()) {
            AbsConnector line = (AbsConnector) connector.getValue().getShapeByPointer();
            ShapeObject[] aims = {line.getStartAim(), line.getEndAim()};
            for (int i = 0; i < 2; i++) {
                String aimId = aims[i] == null ? null : idsByColumn.get(aims[i].getColumnNumber());
                if (aimId != null) {
                    exporter.addAElement(connector.getKey(), i == 0 ? "stCxn" : "endCxn").addAttribute("id", aimId)
                            .addAttribute("idx", String.valueOf(i == 0 ? line.getStartIndex() : line.getEndIndex()));
                }
            }
        }
    }

    private void writeObject(Element parent, ShapeObject obj) {
        try {
            String id = String.valueOf(++shapeCounter);
            idsByColumn.put(obj.getColumnNumber(), id);
            objectsById.put(id, obj);
            String name = obj.getName() == null ? "" : obj.getName();
            ShapeEditor data = obj.getDataByPointer();
            int type = obj.getObjectType();
            if (obj.isComposite() && !obj.isSmartArt() && obj instanceof CompositeObject) {
                Element group = parent.addElement(new QName("grpSp", p));
                addNonVisual(group, "nvGrpSpPr", "cNvGrpSpPr", id, name, 0);
                writeXfrm(group.addElement(new QName("grpSpPr", p)), obj);
                // a flipped group's members are written unflipped (in its child space), as the reader flips them again
                FcShapeLayout.flipIfComposite(obj, true);
                ShapeObject[] children = ((CompositeObject) obj).getDirectChild();
                if (children != null) {
                    for (ShapeObject child : children) {
                        if (child != null) {
                            writeObject(group, child);
                        }
                    }
                }
                FcShapeLayout.flipIfComposite(obj, false);
            } else if (obj.isPGFreeTable() && data instanceof TextObject && writeTable(parent, obj, (TextObject) data, id, name)
                    || data instanceof ApplicationChart && writeChart(parent, obj, (ApplicationChart) data, id, name)) {
                // the table's or chart's frame is written
            } else if ((type == 0 || type == 17 || type == 2 || obj.isSmartArt()
                    || data != null && data.getContentType() != 7 && obj.getPlaceHolderType() != 11)
                    && (obj.getPlaceHolderType() != 22 && obj.getPlaceHolderType() != 29 || obj.hasContent())) { // an empty picture placeholder is a p:sp
                writePicture(parent, obj, id, name);
            } else {
                boolean cxn = PathUtil.isConnector(obj) && !obj.hasContent(); // a p:cxnSp holds no text
                Element sp = parent.addElement(new QName(cxn ? "cxnSp" : "sp", p));
                addNonVisual(sp, cxn ? "nvCxnSpPr" : "nvSpPr", cxn ? "cNvCxnSpPr" : "cNvSpPr", id, name, obj.getPlaceHolderType());
                if (cxn) {
                    connectors.put(((Element) sp.elements().get(0)).element("cNvCxnSpPr"), obj);
                }
                writeShapeProperties(sp, obj, false);
                if (data instanceof TextObject && obj.hasContent()) {
                    writeText(sp, obj, (TextObject) data);
                } else if (data instanceof TextObjectEditor && obj.hasContent()) {
                    TextObjectEditor text = (TextObjectEditor) data;
                    writeText(sp, text.getTextString(text.getStartOffset(), text.getEndOffset()));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /** p:pic with the object's picture (pictures) or a picture of the object (the rest). */
    private void writePicture(Element parent, ShapeObject obj, String id, String name) {
        String rid = saveImage(obj, null, rels, false);
        if (rid == null) {
            return;
        }
        Element pic = parent.addElement(new QName("pic", p));
        addNonVisual(pic, "nvPicPr", "cNvPicPr", id, name, obj.getPlaceHolderType());
        if (obj.getDataByPointer() instanceof Media) {
            // a video or sound: its file in ppt/media, linked from a:videoFile or a:audioFile
            String kind = obj.getObjectType() == 5 ? "audio" : "video";
            Element file = exporter.addAElement(((Element) pic.elements().get(0)).element("nvPr"), kind + "File");
            if (exporter.mediaWriter.writeMedia(file, "link", kind, ((Media) obj.getDataByPointer()).getFileName()) == null) {
                file.detach();
            }
        }
        writePicFill(pic, obj, rid);
        writeShapeProperties(pic, obj, true);
    }

    /** p:txBody with one a:p a line of text. */
    private void writeText(Element sp, String text) {
        Element body = sp.addElement(new QName("txBody", p));
        exporter.addAElement(body, "bodyPr");
        exporter.addAElement(body, "lstStyle");
        String[] lines = text == null ? new String[] {""} : text.split("\r\n|\r|\n", -1);
        int count = lines.length;
        // the text ends with its last paragraph mark
        if (count > 1 && lines[count - 1].length() == 0) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            Element para = exporter.addAElement(body, "p");
            // a vertical tab is a line break inside the paragraph; other control characters
            // have no place in XML text
            String[] parts = lines[i].replaceAll("[\\x00-\\x08\\x0c\\x0e-\\x1f]", "").split("\\x0b", -1);
            for (int j = 0; j < parts.length; j++) {
                if (j > 0) {
                    exporter.addAElement(para, "br");
                }
                if (parts[j].length() > 0) {
                    exporter.addAElement(exporter.addAElement(para, "r"), "t").setText(parts[j]);
                }
            }
        }
    }

    /**
     * p:txBody of a text object: one a:p a paragraph, one a:r a text leaf with the run properties
     * set on it (b, i, u, sz: the inverse of TextBodyParser.applyRunProperties) and, where it has a
     * text fill of its own, its outline, fill and effects (RunEffectWriter). Its a:bodyPr (wrap,
     * insets, anchor, autofit) is the base's writeBodyPr of the shape.
     */
    private void writeText(Element sp, ShapeObject obj, TextObject text) {
        Document2 doc = text.getDocument();
        long start = text.getStartOffset();
        long end = text.getEndOffset();
        if (doc == null || start < 0 || end <= start) {
            writeText(sp, text.getTextString(start, end));
            return;
        }
        Element body = sp.addElement(new QName("txBody", p));
        writeBodyPr(body, obj);
        // the base names it in the shape namespace (wps: in a document); a text body holds a:bodyPr
        ((Element) body.elements().get(0)).setQName(new QName("bodyPr", exporter.appNameSpace));
        exporter.addAElement(body, "lstStyle");
        writeParagraphs(body, doc, start, end);
    }

    /**
     * One a:p a paragraph of doc from start to end, one a:r a text leaf with its run properties: a:fld for a
     * slide number and for a date/time field's result; a field's hidden code is not written, a footer, date or header
     * placeholder field with its standard text is an a:endParaRPr.
     */
    private void writeParagraphs(Element body, Document2 doc, long start, long end) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        if (runWriter == null) {
            runWriter = new RunEffectWriter(exporter);
        }
        long pos = start;
        while (pos < end) {
            Element2 para = doc.getParagraph(pos);
            long paraEnd = para == null ? end : Math.min(para.getEndOffset(doc), end);
            if (paraEnd <= pos) {
                break;
            }
            Element a = exporter.addAElement(body, "p");
            writeParagraphProperties(a, sm, para, doc);
            String date = null;
            for (long at = pos; at < paraEnd;) {
                Element2 leaf = doc.getLeaf(at);
                long leafEnd = Math.min(doc.getLeafEndOffset(at), paraEnd);
                if (leaf == null || leafEnd <= at) {
                    break;
                }
                // the paragraph mark ends the text; a vertical tab is a line break in the paragraph
                String chars = doc.getTextString(at, leafEnd - at).replaceAll("[\\x00-\\x08\\x0a\\x0c-\\x1f]", "");
                if (sm.isFieldHidden(leaf.getAttributes())) {
                    // a field's hidden code; a date or time format of the reader's datetimeN makes its result an a:fld
                    int n = java.util.Arrays.asList(emo.fc.text.DateFormats.others).indexOf(chars.replaceAll("^\\{(DATE|TIME) \\\\@ |\\|$", ""));
                    date = n < 0 ? null : "datetime" + (n + 1);
                    at = leafEnd;
                    continue;
                }
                int field = sm.getPGFieldType(leaf.getAttributes());
                if ((field == 1 || field == 2 || field == 4) && chars.equals(field == 1 ? app.slide.strings.HeaderFooterStrings.footerText
                        : field == 2 ? app.slide.strings.HeaderFooterStrings.dateText : app.slide.strings.HeaderFooterStrings.headerText)) {
                    // a footer, date or header field with its standard text: the reader puts it back into an a:p holding only a:endParaRPr
                    writeRunProperties(exporter.addAElement(a, "endParaRPr"), sm, leaf, doc);
                    at = leafEnd;
                    continue;
                }
                String[] parts = chars.split("\\x0b", -1);
                for (int j = 0; j < parts.length; j++) {
                    if (j > 0) {
                        exporter.addAElement(a, "br");
                    }
                    if (parts[j].length() > 0) {
                        String type = sm.getPGFieldType(leaf.getAttributes()) == 3 ? "slidenum" : date;
                        Element r = exporter.addAElement(a, type != null ? "fld" : "r");
                        if (type != null) {
                            r.addAttribute("id", "{B6F15528-21DE-4FAA-801E-634DDDAF4B2B}").addAttribute("type", type);
                        }
                        writeRunProperties(exporter.addAElement(r, "rPr"), sm, leaf, doc);
                        exporter.addAElement(r, "t").setText(parts[j]);
                    }
                }
                at = leafEnd;
            }
            pos = paraEnd;
        }
    }

    /**
     * A p:graphicFrame holding the table as an a:tbl: the column widths and row heights (EMU), and
     * each grid cell as an a:tc whose merge (gridSpan, rowSpan on its first cell, hMerge, vMerge on
     * the cells it covers), text and tcPr are the inverse of SlideShapeParser.buildTable/buildRow.
     * The table and its sheet are found as the .ppt writer finds them; false when there is none.
     */
    private boolean writeTable(Element parent, ShapeObject obj, TextObject text, String id, String name) {
        ComposeElement range = text.getRange();
        Document2 doc = text.getDocument();
        Object para = range == null || doc == null ? null : range.getSheet().getCellObjectForFC(range.getStartParaRow(null), 0);
        Table table = para instanceof Element2 ? TableUtils.getOrCreateTable((Element2) para, doc) : null;
        SpreadsheetBook book = obj.getCellObjectSheet().getParent().getBook();
        Worksheet sheet = table == null || book == null ? null : book.getSheet(table.getSheetID());
        if (sheet == null) {
            return false;
        }
        Element tbl = exporter.addAElement(addGraphicFrame(parent, obj, id, name,
                "http://schemas.openxmlformats.org/drawingml/2006/table"), "tbl");
        Element tblPr = exporter.addAElement(tbl, "tblPr");
        if (FillPaintKit.isFillOn(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib())) {
            writeFill(tblPr, obj);
        }
        Element grid = exporter.addAElement(tbl, "tblGrid");
        // the last column of the model is the rows' end marks
        int columns = table.getColCount() - 1;
        for (int col = 0; col < columns; col++) {
            exporter.addAElement(grid, "gridCol").addAttribute("w", toEmu(table.getColumnWidthForGrid(col)));
        }
        Vector<BasicRange> merges = sheet.getMergeVector();
        CellAttrSource attrs = book.getLibSet();
        for (int row = 0; row < table.getRowCount(); row++) {
            Element tr = exporter.addAElement(tbl, "tr");
            tr.addAttribute("h", toEmu(table.getRowHeightForGrid(row)));
            for (int col = 0; col < columns; col++) {
                Element tc = exporter.addAElement(tr, "tc");
                BasicRange merge = null;
                for (int i = 0; merges != null && i < merges.size(); i++) {
                    if (merges.get(i) != null && merges.get(i).contains(row, col)) {
                        merge = merges.get(i);
                        break;
                    }
                }
                boolean covered = merge != null && (merge.getStartRow() != row || merge.getStartColumn() != col);
                if (merge != null && !covered) {
                    if (merge.getEndColumn() > col) {
                        tc.addAttribute("gridSpan", String.valueOf(merge.getEndColumn() - col + 1));
                    }
                    if (merge.getEndRow() > row) {
                        tc.addAttribute("rowSpan", String.valueOf(merge.getEndRow() - row + 1));
                    }
                } else if (covered) {
                    if (merge.getStartColumn() != col) {
                        tc.addAttribute("hMerge", "1");
                    }
                    if (merge.getStartRow() != row) {
                        tc.addAttribute("vMerge", "1");
                    }
                }
                Element body = exporter.addAElement(tc, "txBody");
                exporter.addAElement(body, "bodyPr");
                exporter.addAElement(body, "lstStyle");
                Object cell = covered ? null : TableUtils.getCellElement(sheet, row, col);
                if (cell instanceof ComposeElement) {
                    ComposeElement cellText = (ComposeElement) cell;
                    writeParagraphs(body, doc, cellText.getStartOffset(doc), cellText.getEndOffset(doc));
                }
                if (body.element("p") == null) {
                    exporter.addAElement(body, "p");
                }
                CellModel model = sheet.getCell(row, col);
                writeCellProperties(exporter.addAElement(tc, "tcPr"), obj,
                        model == null ? null : attrs.getCellAttr(model.getAttrIndex()));
            }
        }
        return true;
    }

    /**
     * a:tcPr of a cell: its insets, anchor and text direction (the inverse of parseBodyAttrs), its
     * borders (lnL, lnR, lnT, lnB and the diagonals, as applyBorder reads them) and its fill.
     */
    private void writeCellProperties(Element tcPr, ShapeObject obj, DCellAttr attr) {
        if (attr == null) {
            return;
        }
        if (attr.hasLeftIndent) {
            tcPr.addAttribute("marL", String.valueOf(Math.round(attr.leftIndent * 12.7F)));
        }
        if (attr.hasRightIndent) {
            tcPr.addAttribute("marR", String.valueOf(Math.round(attr.rightIndent * 12.7F)));
        }
        if (attr.hasTopIndent) {
            tcPr.addAttribute("marT", String.valueOf(Math.round(attr.topIndent * 12.7F)));
        }
        if (attr.hasBottomIndent) {
            tcPr.addAttribute("marB", String.valueOf(Math.round(attr.bottomIndent * 12.7F)));
        }
        if (attr.hasTextDirection && attr.textDirection > 0 && attr.textDirection < VERT_NAMES.length
                && VERT_NAMES[attr.textDirection] != null) {
            tcPr.addAttribute("vert", VERT_NAMES[attr.textDirection]);
        }
        if (attr.hasVerAlign && (attr.verAlign == 1 || attr.verAlign == 2)) {
            tcPr.addAttribute("anchor", attr.verAlign == 1 ? "ctr" : "b");
        }
        if (attr.hasHorAlign && attr.horAlign == 2) {
            tcPr.addAttribute("anchorCtr", "1");
        }
        writeBorder(tcPr, "lnL", attr.hasLeftB, attr.lbType, attr.lbWidth, attr.lbColor);
        writeBorder(tcPr, "lnR", attr.hasRightB, attr.rbType, attr.rbWidth, attr.rbColor);
        writeBorder(tcPr, "lnT", attr.hasTopB, attr.tbType, attr.tbWidth, attr.tbColor);
        writeBorder(tcPr, "lnB", attr.hasBottomB, attr.bbType, attr.bbWidth, attr.bbColor);
        writeBorder(tcPr, "lnTlToBr", attr.hasLTopB, attr.ltbType, attr.ltbWidth, attr.ltbColor);
        writeBorder(tcPr, "lnBlToTr", attr.hasRTopB, attr.rtbType, attr.rtbWidth, attr.rtbColor);
        if (attr.hasFillEffect && attr.fillIndex > 0) {
            writeFill(tcPr, obj.getShareAttLib(), attr.fillIndex);
        }
    }

    /** The solid, gradient, pattern or picture fill index of lib's fill row (a cell's or a slide's), when it is on. */
    private void writeFill(Element parent, SharedAttrLib lib, int index) {
        if (FillPaintKit.isFillOn(lib, CELL_FILL_ROW, index)) {
            int fillType = FillPaintKit.getFillType(lib, CELL_FILL_ROW, index);
            if (fillType == -1) {
                writeSolidFill(parent, lib, CELL_FILL_ROW, index, false, false);
            } else if (fillType == 0) {
                writeGradFill(parent, lib, CELL_FILL_ROW, index, false);
            } else if (fillType == 2) {
                writePattFill(parent, lib, CELL_FILL_ROW, index);
            } else if (fillType == 1) { // a tiled picture, as the reader keeps a blipFill with a:tile
                writeBlipFill(parent, lib, CELL_FILL_ROW, index);
            } else if (fillType == 3) { // a stretched one
                writeBlipFillFromPicture(parent, lib, CELL_FILL_ROW, index);
            }
        }
    }

    /**
     * cSld's p:bg of a slide, master or layout with a fill of its own: p:bgPr with the fill, as SlideShapeParser reads it
     * (a first child named ...Fill); a picture fill's image is related in rels, the part's.
     */
    void writeBackground(Element cSld, BasicSlide slide, Relationships rels) {
        if (slide.getFill() > 0 && slide.getFill() != Integer.MAX_VALUE) {
            setChartRelShip(rels);
            Element bg = cSld.addElement(new QName("bg", p));
            Element bgPr = bg.addElement(new QName("bgPr", p));
            writeFill(bgPr, slide.getSharedAttrLib(), slide.getFill());
            if (bgPr.elements().isEmpty()) { // a fill the writer doesn't write (off, or a picture it can't find): no p:bg
                cSld.remove(bg);
                return;
            }
            exporter.addAElement(bgPr, "effectLst");
        }
    }

    /** One border line of a cell: its width (EMU), colour and dash; nothing for a side without one. */
    private void writeBorder(Element tcPr, String name, boolean has, int type, float width, Color color) {
        if (!has || color == null || type < 0) {
            return;
        }
        Element ln = exporter.addAElement(tcPr, name);
        ln.addAttribute("w", String.valueOf(Math.round(width * 12700)));
        exporter.addAElement(exporter.addAElement(ln, "solidFill"), "srgbClr").addAttribute("val", CellAttrUtil.toHex(color));
        exporter.addAElement(ln, "prstDash").addAttribute("val", DASH_NAMES[type < DASH_NAMES.length ? type : 0]);
    }

    /**
     * A p:graphicFrame whose c:chart names the chart part written for the chart (ppt/charts,
     * related from the part being written); false when no part was written.
     */
    private boolean writeChart(Element parent, ShapeObject obj, ApplicationChart chart, String id, String name) {
        ChartPartWriter chartWriter = new ChartPartWriter(chart.getISheet(), exporter);
        chartWriter.write(obj, 0, charts + 1);
        if (chartWriter.getFileName() == null) {
            return false;
        }
        charts++;
        String rid = rels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart",
                "../charts/" + chartWriter.getFileName(), null);
        String chartNs = "http://schemas.openxmlformats.org/drawingml/2006/chart";
        addGraphicFrame(parent, obj, id, name, chartNs).addElement(new QName("chart", new Namespace("c", chartNs)))
                .addAttribute(new QName("id", exporter.relNameSpace), rid);
        return true;
    }

    /** A p:graphicFrame with the object's non-visual properties and place; gives its a:graphicData of uri. */
    private Element addGraphicFrame(Element parent, ShapeObject obj, String id, String name, String uri) {
        Element frame = parent.addElement(new QName("graphicFrame", p));
        addNonVisual(frame, "nvGraphicFramePr", "cNvGraphicFramePr", id, name, obj.getPlaceHolderType());
        writeXfrm(frame, obj);
        // a frame's xfrm is PresentationML's
        frame.element("xfrm").setQName(new QName("xfrm", p));
        Element data = exporter.addAElement(exporter.addAElement(frame, "graphic"), "graphicData");
        data.addAttribute("uri", uri);
        return data;
    }

    /** A length of the model (view units) in EMU. */
    private static String toEmu(float length) {
        return String.valueOf(Math.round(length * 12700.0F / Units.SCALE));
    }

    /**
     * a:pPr: the outline level of a body paragraph (levels 2 to 8 of the style chain; 9 is plain
     * body text), an alignment, indents and a bullet the paragraph sets itself.
     */
    private void writeParagraphProperties(Element a, STAttrStyleManager sm, Element2 para, Document2 doc) {
        if (para == null) {
            return;
        }
        int level = sm.getParaLevel(para);
        boolean leveled = level >= 2 && level <= 8;
        int align = sm.getParaAlignType(para);
        boolean aligned = AttributeUtil.hasAttribute(para, -329, doc) && align >= 0
                && align < PptExporter.ALIGN_NAMES.length;
        Element pPr = exporter.addAElement(a, "pPr");
        if (leveled) {
            pPr.addAttribute("lvl", String.valueOf(level - 1));
        }
        if (aligned) {
            pPr.addAttribute("algn", PptExporter.ALIGN_NAMES[align]);
        }
        // the paragraph's own spacing before its bullet (TextBodyParser's lnSpc, spcBef, spcAft read backwards): single,
        // 1.5, double or a multiple in percent, exactly in points; before and after in lines (percent) or points
        int lines = sm.getParaLineSpaceType(para);
        if (AttributeUtil.hasAttribute(para, -322, doc) && lines >= 0 && lines <= 5 && lines != 3) {
            writeSpacing(pPr, "lnSpc", lines == 4, lines == 4 || lines == 5 ? sm.getParaLineSpaceValue(para) : 1 + lines / 2f);
        }
        if (AttributeUtil.hasAttribute(para, -324, doc)) {
            writeSpacing(pPr, "spcBef", !sm.isParaBeforeSpaceByChar(para), sm.getParaBeforeSpace(para));
        }
        if (AttributeUtil.hasAttribute(para, -323, doc)) {
            writeSpacing(pPr, "spcAft", !sm.isParaAfterSpaceByChar(para), sm.getParaAfterSpace(para));
        }
        exporter.writeIndentAndBullet(pPr, sm, para.getAttributes(doc));
        if (pPr.attributeCount() == 0 && pPr.elements().isEmpty()) {
            a.remove(pPr);
        }
    }

    /** A spacing element of a:pPr: a:spcPts in hundredths of a point, or a:spcPct in thousandths of a percent. */
    private void writeSpacing(Element pPr, String name, boolean points, float value) {
        exporter.addAElement(exporter.addAElement(pPr, name), points ? "spcPts" : "spcPct")
                .addAttribute("val", String.valueOf(Math.round(value * (points ? 100 : 100000))));
    }

    private void writeRunProperties(Element rPr, STAttrStyleManager sm, Element2 leaf, Document2 doc) {
        if (AttributeUtil.hasAttribute(leaf, -304, doc)) {
            rPr.addAttribute("sz", String.valueOf(Math.round(sm.getFontSize(leaf) * 100)));
        }
        if (AttributeUtil.hasAttribute(leaf, -306, doc)) {
            rPr.addAttribute("b", sm.isBold(leaf) ? "1" : "0");
        }
        if (AttributeUtil.hasAttribute(leaf, -305, doc)) {
            rPr.addAttribute("i", sm.isItalic(leaf) ? "1" : "0");
        }
        if (AttributeUtil.hasAttribute(leaf, -301, doc)) {
            // the kind by the reader's names (BorderTypes.UNDERLINE_NAMES)
            int underline = sm.getUnderlineType(leaf);
            rPr.addAttribute("u", underline > 0 && underline < BorderTypes.UNDERLINE_NAMES.length
                    ? BorderTypes.UNDERLINE_NAMES[underline] : underline > 0 ? "sng" : "none");
        }
        // strike, capitals, character spacing (signed hundredths of a point) and raised or lowered text, as
        // TextBodyParser.applyRunProperties reads them (any positive baseline is superscript, any negative subscript)
        int strike = sm.getStrikeType(leaf);
        if (AttributeUtil.hasAttribute(leaf, -298, doc) && strike >= 0 && strike < BorderTypes.STRIKE_NAMES.length) {
            rPr.addAttribute("strike", BorderTypes.STRIKE_NAMES[strike]);
        }
        int caps = sm.getCapsType(leaf);
        if (AttributeUtil.hasAttribute(leaf, -295, doc) && caps >= 0 && caps < BorderTypes.CAPS_NAMES.length) {
            rPr.addAttribute("cap", BorderTypes.CAPS_NAMES[caps]);
        }
        if (AttributeUtil.hasAttribute(leaf, -293, doc)) {
            rPr.addAttribute("spc", String.valueOf(Math.round(sm.getCharSpace(leaf) * (sm.getCharSpaceType(leaf) == 2 ? -100 : 100))));
        }
        if (AttributeUtil.hasAttribute(leaf, -297, doc)) {
            int script = sm.getScriptType(leaf);
            rPr.addAttribute("baseline", script == 1 ? "30000" : script == 2 ? "-25000" : "0");
        }
        // a run with no text fill of its own (key -518) has its scheme colour (-7) or font colour (-303) as its fill, as
        // the reader reads a:solidFill; then every run its outline, own fill and effects (which put that fill behind a:ln)
        String scheme = exporter.getSchemeColorName(sm.getFontColorScheme(leaf));
        boolean ownFill = AttributeUtil.hasAttribute(leaf, -518, doc);
        if (!ownFill && AttributeUtil.hasAttribute(leaf, -7, doc) && scheme != null) {
            exporter.addAElement(exporter.addAElement(rPr, "solidFill"), "schemeClr").addAttribute("val", scheme);
        } else if (!ownFill && AttributeUtil.hasAttribute(leaf, -303, doc) && sm.getFontColor(leaf) != null) {
            exporter.addAElement(exporter.addAElement(rPr, "solidFill"), "srgbClr").addAttribute("val", CellAttrUtil.toHex(sm.getFontColor(leaf)));
        }
        runWriter.applyRunProperties(rPr, sm, leaf, rels);
        // the highlight (-287) as the reader's a:highlight/a:srgbClr
        if (AttributeUtil.hasAttribute(leaf, -287, doc) && sm.getHighlightColor(leaf) != null) {
            exporter.addAElement(exporter.addAElement(rPr, "highlight"), "srgbClr").addAttribute("val", CellAttrUtil.toHex(sm.getHighlightColor(leaf)));
        }
        // the Latin font (106), which the reader takes from a:latin
        if (AttributeUtil.hasAttribute(leaf, 106, doc)) {
            exporter.addAElement(rPr, "latin").addAttribute("typeface", sm.getLatinName(leaf));
        }
        writeAction(rPr, "hlinkClick", sm.getClickActionInfo(leaf.getAttributes()), null);
        writeAction(rPr, "hlinkMouseOver", sm.getMoveActionInfo(leaf.getAttributes()), null);
    }

    /** The non-visual properties: cNvPr id and name, the kind's cNv element, nvPr with its ph. */
    private void addNonVisual(Element parent, String nvName, String kindName, String id, String name, int placeholder) {
        Element nv = parent.addElement(new QName(nvName, p));
        Element cNvPr = nv.addElement(new QName("cNvPr", p));
        cNvPr.addAttribute("id", id);
        cNvPr.addAttribute("name", name);
        ShapeObject obj = objectsById.get(id);
        if (obj != null) {
            writeAction(cNvPr, "hlinkClick", obj.getActionClickByPointer(),
                    obj.getHyperLinkByPointer() instanceof HyperLink ? (HyperLink) obj.getHyperLinkByPointer() : null);
            writeAction(cNvPr, "hlinkHover", obj.getActionMoveByPointer(), null);
        }
        Element kind = nv.addElement(new QName(kindName, p));
        if (obj != null && isTextBox(obj)) {
            kind.addAttribute("txBox", "1");
        }
        Element nvPr = nv.addElement(new QName("nvPr", p));
        String phType = PLACEHOLDER_NAMES.get(placeholder);
        if (phType != null) {
            Element ph = nvPr.addElement(new QName("ph", p));
            ph.addAttribute("type", phType);
            if (placeholder == 17 || placeholder == 18) {
                ph.addAttribute("orient", "vert");
            }
            if (obj != null && obj.getLayoutPosition() > 0) {
                ph.addAttribute("idx", String.valueOf(obj.getLayoutPosition())); // the reader's layout position (an idx up to 10)
            }
        }
    }

    /**
     * A click or mouse-over action (a:hlinkClick, a:hlinkHover) as TextBodyParser.parseHyperlinkAction reads it back: a
     * hyperlink action's jump (options 0-5) as ppaction://hlinkshowjump, its custom show (6) as ppaction://customshow by
     * the show's id in the presentation's list, its slide (7) as ppaction://hlinksldjump to the slide's part, its file (9)
     * as ppaction://hlinkfile; a link to an address (index 0) or e-mail (3) as an r:id without action, which the reader
     * takes for a link (8) to its target. link is the shape's hyperlink, for an action that has none of its own.
     */
    private void writeAction(Element cNvPr, String name, ActionInfo action, HyperLink link) {
        int option = action == null || action.getActionType() != 1 ? -1 : action.getActionOption();
        if (option >= 0 && action.getHyperLink() != null) {
            link = action.getHyperLink();
        }
        String type = "hyperlink";
        String target = null;
        String ppaction = null;
        if (option >= 0 && option < JUMP_NAMES.length) {
            ppaction = "hlinkshowjump?jump=" + JUMP_NAMES[option];
        } else if (option == 6) {
            int show = exporter.getCustomShowId(action.getActionString());
            ppaction = show < 0 ? null : "customshow?id=" + show;
        } else if (option == 7) {
            type = "slide";
            target = exporter.getSlidePartName(exporter.presentation.getSlideIndex(action.getSlideID()));
            ppaction = target == null ? null : "hlinksldjump";
        } else if (option == 9) {
            target = action.getActionString().replace(" ", "%20");
            ppaction = "hlinkfile";
        } else if (link != null && (link.getHyperlinkIndex() == 0 || link.getHyperlinkIndex() == 3)) {
            target = (link.getHyperlinkIndex() == 3 && !link.getHyperlinkAddress().startsWith("mailto:") ? "mailto:" : "")
                    + link.getHyperlinkAddress();
        }
        if (ppaction == null && target == null) {
            return;
        }
        Element hlink = exporter.addAElement(cNvPr, name);
        hlink.addAttribute(new QName("id", exporter.relNameSpace), target == null ? "" : rels.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/" + type, target,
                "slide".equals(type) ? null : "External"));
        if (ppaction != null) {
            hlink.addAttribute("action", "ppaction://" + ppaction);
        }
    }

    /** A text box (not a placeholder, a rectangle or a .ppt's text box shape) has no geometry: the reader reads a p:sp without one as a text box. */
    @Override
    protected void writeGeomPreset(Element parent, ShapeObject obj) {
        if (!isTextBox(obj)) {
            super.writeGeomPreset(parent, obj);
        }
    }

    private static boolean isTextBox(ShapeObject obj) {
        return obj.getObjectType() == 7 && obj.getPlaceHolderType() == 0 && (obj.getShapeType() == 1 || obj.getShapeType() == 202);
    }

    /** As the base writes it; a shape outside any group also gets its place on the slide. */
    @Override
    protected void writeXfrm(Element parent, ShapeObject shape) {
        super.writeXfrm(parent, shape);
        Element xfrm = parent.element("xfrm");
        if (shape.getParentObject() == null && xfrm != null && xfrm.element("off") != null) {
            Element off = xfrm.element("off");
            off.addAttribute("x", Integer.toString((int) (shape.getX() * 12700.0F / Units.SCALE)));
            off.addAttribute("y", Integer.toString((int) (shape.getY() * 12700.0F / Units.SCALE)));
        }
    }

    /** The id written for the shape of cell column, or null when the tree has none. */
    public String getShapeId(int column) {
        return idsByColumn.get(column);
    }

    /** True when id is a group's: its effects apply to the group as a whole. */
    public boolean isGroupLevel(String id) {
        ShapeObject obj = objectsById.get(id);
        return obj != null && obj.isComposite();
    }

    /** The shape written under id, or null. */
    public ShapeObject findObject(String id) {
        return objectsById.get(id);
    }

    /** A motion path's path text, as the reader handed it to the path shape. */
    public String getPathData(BaseShape shape) {
        return shape == null ? null : shape.getPath();
    }

    /** The colour of scheme index of the part being written, or null. */
    public Color getSchemeColor(int index) {
        ColorScheme scheme = exporter.getColorScheme();
        return scheme == null ? null : scheme.getSchemeValue(index);
    }
}
