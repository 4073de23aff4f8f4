package emo.fc.html;

import app.editor.ShapeObject;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureUtil;
import emo.commonobj.pg.ActionInfo;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.info.DoorsInfoAccessor;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.Formula2;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.wp.control.TextObject;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;

/**
 * Writes the VML elements of a shape, its connector rules and its compressed picture data.
 */
public class VmlShapeWriter {
    private ShapeObject shape;
    private BasicSlide slide;
    private Worksheet sheet;
    private IntObjectMap document;
    protected HtmlWriter context;
    private ObjectOps formatter;
    private ImageWriter imageWriter;
    private TextWriter basePath;
    private int counter2;
    private int columnCount;
    private int stage;
    // 1: spreadsheet export, 2: word-processor export, other values: presentation export
    private int exportMode;
    private String unit = "pt";
    private boolean cellObjects;
    private boolean exportFlag;
    private boolean dirtyFlag;
    private CellWriter cachedDir;

    private String compressPicture(String name, byte[] compressedImage, String igzip) throws IOException {
        GZIPOutputStream remote = null;
        // Null data returns null before any image name is prepared or any file is opened.
        if (compressedImage == null)
            return null;
        FileOutputStream fo = null;
        IMetedata met = null;
        ByteArrayInputStream bi = null;
        String localName;
        try {
            // 图片名称
            context.prepareImageName();
            localName = context.getImagePath(context.unit, igzip);
            bi = new ByteArrayInputStream(compressedImage);
            fo = new FileOutputStream(localName);
            remote = new GZIPOutputStream(fo);
            int len = 1024;
            byte[] b = new byte[len];
            if (".wmz".equals(igzip)) {
                len = bi.read(b, 0, 1024);
                // 如果识别到是标准的wmf或wmz的头文件，就把它放回去；否则放过文件
                if (len > 4) {
                    // When the first four bytes match this pattern, a 22-byte header is written
                    // ahead of the data. Otherwise the data goes out unchanged.
                    if (b[0] == 1 && b[1] == 0 && b[2] == 9 && b[3] == 0) {
                        int i;
                        byte[] header = new byte[22];
                        header[0] = (byte) 0xd7;
                        header[1] = (byte) 0xcd;
                        header[2] = (byte) 0xc6;
                        header[3] = (byte) 0x9a;
                        met = PictureUtil.getPictureService().getMetedata(name);
                        // Width and height are stored as 16-bit little-endian values, and any
                        // higher bits are dropped. For example, width 640 (0x0280) gives byte 10 =
                        // 0x80 and byte 11 = 0x02.
                        header[10] = (byte) met.getWidth();
                        header[11] = (byte) (met.getWidth() >> 8);
                        header[12] = (byte) met.getHeight();
                        header[13] = (byte) (met.getHeight() >> 8);
                        header[14] = 96;
                        int csum = 0;
                        for (i = 0; i < 10; i++) {
                            // XOR of the first ten 16-bit little-endian words of the header (bytes
                            // 0 to 19), stored little-endian in bytes 20 and 21. Width and height
                            // must be set before this loop, because they are part of the sum.
                            csum ^= (((header[i * 2 + 1] & 0xff) << 8) + (header[i * 2] & 0xff));
                        }
                        header[20] = (byte) csum;
                        header[21] = (byte) (csum >> 8);
                        remote.write(header);
                    }
                    // The first chunk is written only here. The loop below resumes from the
                    // current stream position, so the header always comes before all image bytes.
                    remote.write(b, 0, len);
                }
            }
            while ((len = bi.read(b, 0, 1024)) > 0) {
                remote.write(b, 0, len);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
            if (remote != null) {
                remote.close();
            }
            if (fo != null) {
                fo.close();
            }
            if (bi != null) {
                bi.close();
            }
            return name;
        } catch (Throwable err) {
            if (remote != null) {
                remote.close();
            }
            if (fo != null) {
                fo.close();
            }
            if (bi != null) {
                bi.close();
            }
            throw err;
        }
        // The GZIP stream must be closed first, because closing it writes the gzip trailer into
        // fo. Closing fo first would leave a truncated file.
        remote.close();
        fo.close();
        bi.close();
        return localName;
    }

    private void writeShapeXml(Element shapeEle, Element spele, int transform, boolean inGroupDraw) {
        Element scenee3d, vmlE;
        Element sh;
        QName qname;
        BaseShape shap;
        int type = shape.getObjectType();
        Branch temp = shapeEle;

        // Each child element is added before its writer runs and is removed when the writer fails
        // or reports nothing. A failing part therefore leaves no partial element and does not stop
        // the remaining children. Children appear in the order they are added here.
        if (ShapeAttributeUtils.isTextAttrTypeExtended(shape.getShapeType(), false, false)) {
            scenee3d = spele.addElement(new QName("CALLOUT", context.officeNamespace));
            try {
                writeCallout(scenee3d);
            } catch (Exception callOutEX) {
                spele.remove(scenee3d);
                FcShapeLayout.logException(callOutEX);
            }
        }

        if (type == 1 || type == 7 || type == 18 || type == 2 || type == 10) {
            vmlE = spele.addElement(new QName("EXTRUSION", context.officeNamespace));
            try {
                if (!writeThreeD(vmlE)) {
                    spele.remove(vmlE);
                }
            } catch (Exception threeDEx) {
                FcShapeLayout.logException(threeDEx);
            }
        }

        scenee3d = spele.addElement(new QName("FILL", context.vmlNamespace));
        try {
            // A free table skips writeFill and keeps an empty FILL element. When writeFill reports
            // nothing, the element is kept with detectmouseclick only for type 21 in
            // word-processor export, or for presentation placeholder types 19 to 24. In every
            // other case it is removed.
            if (!shape.isPGFreeTable() && !writeFill(scenee3d, shape.getCellObjectSheet().getParent().getSharedAttrLib(), shape.getFillAttRow(), shape.getFillAttLib())) {
                if (exportMode == 1 || exportMode == 2) {
                    if (exportMode == 2 && shape.getObjectType() == 21) {
                        qname = new QName("detectmouseclick", context.officeNamespace);
                        scenee3d.addAttribute(qname, "t");
                    } else {
                        spele.remove(scenee3d);
                    }
                } else {
                    int phType = shape.getPlaceHolderType();
                    if (phType == 19 || phType == 20 || phType == 22 || phType == 21 || phType == 24 || phType == 23) {
                        qname = new QName("detectmouseclick", context.officeNamespace);
                        scenee3d.addAttribute(qname, "t");
                    } else {
                        spele.remove(scenee3d);
                    }
                }
            }
        } catch (Exception ex) {
            spele.remove(scenee3d);
            FcShapeLayout.logException(ex);
        }

        exportFlag = false;
        // Types 11, 13 and 14 are exported as pictures only when transform is 75. Charts in
        // spreadsheet export are exported as pictures only when chartAsImage is set.
        if (type == 0 || type == 17 || type == 5 || type == 6 || type == 12 || type == 16
                || (type == 11 && transform == 75) || type == 8
                || (formatter != null && formatter.exportsAsPicture(shape))
                || type == 31 || type == 32 || type == 9 || type == 24
                || FcShapeLayout.getEmbeddedIndex(shape) != -1
                || shape.isPGFreeTable()
                || (exportMode == 1 && type == 3 && context.chartAsImage)
                || ((type == 13 || type == 14) && transform == 75)) {
            scenee3d = spele.addElement(new QName("IMAGEDATA", context.vmlNamespace));
            try {
                writePicture(scenee3d);
            } catch (Exception ex) {
                spele.remove(scenee3d);
                FcShapeLayout.logException(ex);
            }
        }

        if (shape.getLockRatio() == 1) {
            vmlE = spele.addElement(new QName("LOCK", context.officeNamespace));
            try {
                vmlE.addAttribute("aspectratio", "t");
            } catch (Exception ex) {
                spele.remove(vmlE);
                FcShapeLayout.logException(ex);
            }
        }

        if (type == 1 && shape.getShapeType() == 0) {
            // Line type 3 gets no arrow path. Ink marks are written only for lines that are not
            // type 3.
            if (((Line) shape.getShapeByPointer()).getLineType() != 3) {
                vmlE = spele.addElement(new QName("PATH", context.vmlNamespace));
                try {
                    writeArrowOk(vmlE);
                } catch (Exception arrowEX) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(arrowEX);
                }
                if (((Line) shape.getShapeByPointer()).isInkMark()) {
                    sh = spele.addElement(new QName("INK", context.officeNamespace));
                    sh.addAttribute("annotation", "t");
                }
            }
        } else if (type == 1 && shape.getShapeType() == 100) {
            shap = shape.getShapeByPointer();
            StringBuffer sb = new StringBuffer();

            // coordsize and coordorigin are written as "x,y", for example "21600,21600". The
            // buffer is cleared between the two, and path is omitted when it is null.
            sb.append(shap.getCoordWidth());
            sb.append(",");
            sb.append(shap.getCoordHeight());
            spele.addAttribute("coordsize", sb.toString());
            sb.setLength(0);
            sb.append(shap.getOriginX());
            sb.append(",");
            sb.append(shap.getOriginY());
            spele.addAttribute("coordorigin", sb.toString());
            String pathcode = shap.getPath();
            if (pathcode != null)
                spele.addAttribute("path", pathcode);
        } else if (exportMode == 7) {
            if (shape != null && shape.getPlaceHolderType() == 4) {
                vmlE = spele.addElement(new QName("PATH", context.vmlNamespace));
                vmlE.addAttribute("gradientshapeok", "t");
                vmlE.addAttribute("fillok", "f");
                vmlE.addAttribute(new QName("connecttype", context.officeNamespace), "rect");
            }
        }

        vmlE = spele.addElement(new QName("SHADOW", context.vmlNamespace));
        try {
            if (!writeShadow(vmlE)) {
                spele.remove(vmlE);
            }
        } catch (Exception ex) {
            spele.remove(vmlE);
            FcShapeLayout.logException(ex);
        }
        vmlE = spele.addElement(new QName("STROKE", context.vmlNamespace));
        // Pasted links, embedded objects and free tables get a stroke that is switched off, and
        // writeStroke is never called for them.
        if (FcShapeLayout.isPastedLink(shape) || FcShapeLayout.getEmbeddedIndex(shape) != -1 || shape.isPGFreeTable()) {
            vmlE.addAttribute("on", "f");
        } else {
            try {
                writeStroke(vmlE);
            } catch (Exception ex) {
                spele.remove(vmlE);
                FcShapeLayout.logException(ex);
            }
        }

        // A textbox is written only for content type 7 with a positive text attribute index, and
        // never for free tables.
        if (shape.getDataByPointer() != null && shape.getDataByPointer().getContentType() == 7 && shape.getTextAttLib() > 0 && !shape.isPGFreeTable()) {
            sh = spele.addElement(new QName("TEXTBOX", context.vmlNamespace));
            try {
                writeStyle(spele, sh);
            } catch (Exception ex) {
                spele.remove(sh);
                FcShapeLayout.logException(ex);
            }

        }
        if (type == 1 && shape.getShapeType() == 100) {
            shap = shape.getShapeByPointer();
            writeHandles(shap, spele);
            ArrayList<Formula2> formulas = shap.getFormula();
            if (formulas != null && formulas.size() > 0) {
                Element formulaElement = spele.addElement(new QName("FORMULAS", context.vmlNamespace));
                // Formulas with a null equation are skipped, but the FORMULAS element stays even
                // if every formula is skipped.
                for (int i2 = 0, len = formulas.size(); i2 < len; i2++) {
                    String fmlaCode = formulas.get(i2).getEquation();
                    if (fmlaCode != null) {
                        Element fE = formulaElement.addElement(new QName("F", context.vmlNamespace));
                        fE.addAttribute("eqn", fmlaCode);
                    }
                }
            }
            if (shap.isLimo()) {
                sh = spele.addElement(new QName("PATH", context.vmlNamespace));
                sh.addAttribute("limo", "500,500");
            }
        }
        if (type == 2) {
            vmlE = spele.addElement(new QName("TEXTPATH", context.vmlNamespace));
            try {
                if (!writeWordArt(vmlE)) {
                    spele.remove(vmlE);
                }
            } catch (Exception txPathE) {
                spele.remove(vmlE);
                FcShapeLayout.logException(txPathE);
            }
        }
        if (type == 17) {
            if (exportMode == 2 || exportMode == 1) {
                // In word-processor and spreadsheet export, the OLEObject is wrapped in a
                // conditional block. In other modes it is added directly to shapeEle, not to
                // spele.
                temp = shapeEle.addIFElement("[if gte mso 9]", (short) 15);
            }
            vmlE = temp.addElement(new QName("OLEObject", context.officeNamespace));
            try {
                writeOle(vmlE);
            } catch (Exception oleEx) {
                temp.remove(vmlE);
                FcShapeLayout.logException(oleEx);
            }
        }
        if (exportMode != 1 && exportMode != 2) {
            int phType = shape.getPlaceHolderType();
            // Only placeholder types 1 to 29 get the text lock and the placeholder element.
            if (phType > 0 && phType < 30) {
                vmlE = spele.addElement(new QName("LOCK", context.officeNamespace));
                try {
                    vmlE.addAttribute(new QName("ext", context.vmlNamespace), "edit");
                    vmlE.addAttribute("text", "f");
                } catch (Exception lockEx2) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(lockEx2);
                }

                vmlE = spele.addElement(new QName("PLACEHOLDER", context.powerPointNamespace));
                try {
                    writeTypeAndPosition(vmlE, phType, shape);
                } catch (Exception tpex) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(tpex);
                }
            }
            int actionpPointer;
            //将动作储存到节点对象中
            actionpPointer = shape.getActionClickPointer();
            // A click pointer counts as set only when it is non-negative and not MAX_VALUE. When
            // it is unset, the hyperlink pointer is used instead. Kind 30 is read as a HyperLink
            // and kind 29 as an ActionInfo.
            if (actionpPointer == Integer.MAX_VALUE || actionpPointer < 0) { //未设置单击动作，就检查超链接动作
                actionpPointer = shape.getHyperLinkPointer();
                if (actionpPointer != Integer.MAX_VALUE && actionpPointer >= 0) {
                    try {
                        HyperLink hyp = (HyperLink) formatter.objectSheet.getCellObjectForFC(30, actionpPointer);
                        if (hyp != null) {
                            ActionInfo info = PGRenderUtils.buildActionInfo(formatter.objectSheet, hyp);
                            formatter.writeAction(spele, spele, 0, info, hyp);
                        }
                    } catch (Exception ex) {
                        FcShapeLayout.logException(ex);
                    }
                }
            } else {
                try {
                    ActionInfo info = (ActionInfo) formatter.objectSheet.getCellObjectForFC(29, actionpPointer);
                    if (info != null) {
                        formatter.writeAction(spele, spele, 0, info, info.getHyperLink());
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            }
            // The move action is written with slot 1; click and hyperlink actions use slot 0.
            actionpPointer = shape.getActionMovePointer();
            if (actionpPointer != Integer.MAX_VALUE && actionpPointer >= 0) {
                try {
                    ActionInfo info = (ActionInfo) formatter.objectSheet.getCellObjectForFC(29, actionpPointer);
                    if (info != null) {
                        formatter.writeAction(spele, spele, 1, info, info.getHyperLink());
                    }
                } catch (Exception ex) {
                    FcShapeLayout.logException(ex);
                }
            }
            if (formatter != null && formatter.animationMap != null) {
                if (formatter.animationMap.get(shape.getObjectID()) != null) {
                    addAnimation(spele, formatter.animationMap.get(shape.getObjectID()));
                }
            }
            if (type == 5 || type == 6 || type == 12) {
                vmlE = spele.addElement(new QName("MEDIA", context.powerPointNamespace));
                try {
                    writeMedia(vmlE);
                } catch (Exception vedioEx) {
                    spele.remove(vmlE);
                    FcShapeLayout.logException(vedioEx);
                }
            }
        } else if (exportMode == 2 && !inGroupDraw) {
            writeWrap(spele, shape);
            // Anchorlock is written when the anchor lock is set, or for a rotated type 0 or 1
            // shape with layout type 6. This happens only outside group drawing.
            if (shape.isAnchorLock() || (shape.getLayoutType() == 6
                    && (type == 0 || type == 1) && shape.getRotateAngle() != 0)) {
                spele.addElement(new QName("anchorlock", context.wordNamespace));
            }
        } else if (exportMode == 1) {
            vmlE = spele.addElement(new QName("ClientData", context.excelNamespace));
            int anchorType = shape.getCellPosition();
            if (type == 10) {
                vmlE.addAttribute("ObjectType", "Note");
                // Anchor type 1 sizes with cells, and type 2 both moves and sizes with cells. Any
                // other value adds neither element.
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
                Element afill = vmlE.addElement(new QName("AutoFill", context.excelNamespace));
                afill.addText("False");
                int hAlign = imageWriter != null ? imageWriter.getHorizontalAlign() : basePath.getHorizontalAlign();
                int vAlign = imageWriter != null ? imageWriter.getVerticalAlign() : basePath.getVerticalAlign();
                // For notes, an alignment of 0 is omitted. Text objects below always write both
                // alignments and fall back to the first name when lookup gives null.
                if (hAlign != 0) {
                    Element hAE = vmlE.addElement(new QName("TextHAlign", context.excelNamespace));
                    hAE.addText(BitFlags.getName(SlideConstants.horizontalAlignNames, hAlign));
                }
                if (vAlign != 0) {
                    Element VAE = vmlE.addElement(new QName("TextVAlign", context.excelNamespace));
                    VAE.addText(BitFlags.getName(SlideConstants.verticalAlignNames, vAlign));
                }
                Element rowE = vmlE.addElement(new QName("Row", context.excelNamespace));
                rowE.addText(Integer.toString(shape.getCommentRow()));
                Element colE = vmlE.addElement(new QName("Column", context.excelNamespace));
                colE.addText(Integer.toString(shape.getCommentColumn()));
                // The author text comes from getVersion and is written only when it is non-empty.
                String author = DoorsInfoAccessor.getVersion(sheet.getParent());
                if (author != null && author.length() != 0) {
                    Element auditE = vmlE.addElement(new QName("Author", context.excelNamespace));
                    auditE.addText(author);
                }
                if (shape.getCommentVisible() == 1) {
                    vmlE.addElement(new QName("Visible", context.excelNamespace));
                }
            } else if (shape.getDataByPointer() instanceof TextObject) {
                vmlE.addAttribute("ObjectType", shape.getShapeType() == 202 ? "Text" : "Shape");
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
                String hAlp = BitFlags.getName(SlideConstants.horizontalAlignNames, imageWriter != null ? imageWriter.getHorizontalAlign() : basePath.getHorizontalAlign());
                String vAlp = BitFlags.getName(SlideConstants.verticalAlignNames, imageWriter != null ? imageWriter.getVerticalAlign() : basePath.getVerticalAlign());

                Element thae = vmlE.addElement(new QName("TextHAlign", context.excelNamespace));
                thae.addText(hAlp != null ? hAlp : SlideConstants.horizontalAlignNames[0]);
                thae = vmlE.addElement(new QName("TextVAlign", context.excelNamespace));
                thae.addText(vAlp != null ? vAlp : SlideConstants.verticalAlignNames[0]);
            } else if (type == 3 && !this.context.chartAsImage && imageWriter != null) {
                vmlE.addAttribute("ObjectType", "Chart");
                DoorsSheet dSheet = sheet.getAuxSheet();
                int chartIndex = ((ApplicationChart) shape.getDataByPointer()).getIndex();
                EditDispatcher ed = new EditDispatcher(dSheet, chartIndex, this, imageWriter);
                float extWidth = shape.getWidth();
                float extHeight = shape.getHeight();
                int imgWidth = ChartAttrUtil.readIntSimple(dSheet, chartIndex, 196608, 16197);
                int imgHeight = ChartAttrUtil.readIntSimple(dSheet, chartIndex, 196608, 16198);
                float zoomFactor = 1.0f;
                // MAX_VALUE and non-positive sizes are treated as having no image size, and zoom
                // then stays 1.0. Otherwise the chart is scaled by the smaller of the two fit
                // ratios. For example, 400 px of width over a 800 px image gives 0.5, and 300 over
                // 400 gives 0.75, so zoom is 0.5.
                if (imgWidth > 0 && imgHeight > 0 && imgWidth != Integer.MAX_VALUE && imgHeight != Integer.MAX_VALUE &&
                        extWidth > 0 && extHeight > 0) {
                    float hf = extWidth / Units.pixelScale / imgWidth;
                    float vf = extHeight / Units.pixelScale / imgHeight;
                    zoomFactor = hf < vf ? hf : vf;
                }
                Element vElement = vmlE.addElement(new QName("WebChart", context.excelNamespace));
                ed.writeWebChart(vElement, 0, zoomFactor);
            } else {
                vmlE.addAttribute("ObjectType", type == 17 ? "Pict" : "Shape");
                if (anchorType == 1) {
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                } else if (anchorType == 2) {
                    vmlE.addElement(new QName("MoveWithCells", context.excelNamespace));
                    vmlE.addElement(new QName("SizeWithCells", context.excelNamespace));
                }
            }
            // The anchor text starts with a space and lists start column, start horizontal scale,
            // start row, start vertical scale, then the same four values for the end. The scales
            // are rounded, for example " 1, 15, 2, 10, 4, 30, 6, 5".
            if (shape.getHide() == 2) {
                String anStr = " ";
                anStr += shape.getStartColumn() + ", ";
                anStr += Math.round(shape.getStartCellHorScale()) + ", ";
                anStr += shape.getStartRow() + ", ";
                anStr += Math.round(shape.getStartCellVerScale()) + ", ";
                anStr += shape.getEndColumn() + ", ";
                anStr += Math.round(shape.getEndCellHorScale()) + ", ";
                anStr += shape.getEndRow() + ", ";
                anStr += Math.round(shape.getEndCellVerScale());

                Element and = vmlE.addElement(new QName("Anchor", context.excelNamespace));
                and.addText(anStr);
            }
            // Only child elements count here. A ClientData that has just the ObjectType attribute,
            // such as a plain shape with anchor type 0 and no Anchor, is removed.
            if (vmlE.elements().size() == 0)
                spele.remove(vmlE);
        }
    }

    /**
     * shape must hold a Connector, otherwise the cast fails. Ids are looked up in document by
     * column number. The rule id is "V:Rule" plus count, for example count 3 gives "V:Rule3".
     */
    private void writeConnectorRule(ShapeObject shape, Element ruleContainer, int count) {
        Element rule, proxy;
        rule = ruleContainer.addElement(new QName("R", context.officeNamespace));
        rule.addAttribute("type", "connector");
        rule.addAttribute("id", "V:Rule" + count);
        String uid = (String) document.get(shape.getColumnNumber());
        rule.addAttribute("idref", uid);
        AbsConnector conn = (Connector) shape.getShapeByPointer();

        // A start or end proxy is written only when that end is attached to a shape, and
        // connectloc gives the connection index on it.
        ShapeObject aimShape = conn.getStartAim();

        if (aimShape != null) {
            proxy = rule.addElement(new QName("PROXY", context.officeNamespace));
            proxy.addAttribute("start", "");
            proxy.addAttribute("connectloc", String.valueOf(conn.getStartIndex()));
            uid = (String) document.get(aimShape.getColumnNumber());
            proxy.addAttribute("idref", uid);
        }

        aimShape = conn.getEndAim();
        if (aimShape != null) {
            proxy = rule.addElement(new QName("PROXY", context.officeNamespace));
            proxy.addAttribute("end", "");
            proxy.addAttribute("connectloc", String.valueOf(conn.getEndIndex()));
            uid = (String) document.get(aimShape.getColumnNumber());
            proxy.addAttribute("idref", uid);
        }
    }
}
