package emo.chart.control;

import emo.chart.control.ChartRangeOps;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;
import com.android.java.awt.c0_2;

import emo.wp.funcs.list.ClipboardData;
import doc.model.api.Document2;
import emo.commonkit.AttrIndexLookup;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleTextContent;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.chart.control.GroupObject;

import java.util.ArrayList;

import emo.chart.control.DrawObject;
import app.editor.ShapeContent;
import emo.chart.control.EditableTextObject;
import emo.chart.control.PasteData;

/**
 * Static helpers for a chart's text indexes and for painting selection handles. Every handle is a
 * 6x6 square placed at offset -3, so it is centred on the point it marks.
 */
public class ChartCommage {
    private static Color handlerColor3 = new Color(136, 136, 136);
    private static Color handlerColor4 = new Color(87, 124, 164);
    private static Color handlerColor5 = new Color(157, 230, 230, 128);

    public static void setFontIndex(VChart chart, String fontName, int type) {
        setFontIndex(chart, fontName, -1.0F, false, -1, null, type);
    }

    /**
     * Each listed attrId picks the value passed with it for every index. Any other attrId does
     * nothing, and a null array does nothing.
     */
    private static void clearPoint(VChart chart, int[] indices, int attrId) {
        if (indices != null) {
            int count = indices.length;
            for (int i = 0; i < count; i++) {
                // These four ids go with 75, and -173/-176 go with -1. -255..-259 go with 26,
                // which is also the value deleteLabelVHIndex uses for -259/-258.
                if (attrId == -153 || attrId == -154 || attrId == -155 || attrId == -151) {
                    ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], 75, attrId, true);
                } else if (attrId == 69 || attrId == 75 || attrId == -173
                        || attrId == -176 || attrId == 26 || attrId == 10) {
                    ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], -1, attrId, true);
                } else if (attrId == -259 || attrId == -258 || attrId == -255 || attrId == -256) {
                    ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000,
                            indices[i], 26, attrId, true);
                }
            }
        }
    }

    // Copies the text of every text box in the source object and pastes it, in order,
    // into the text boxes of the target object.
    public static void cloneTextBox(DoorsSheet sourceSheet, int sourceObjectIndex, DoorsSheet targetSheet, int targetObjectIndex) {
        // An exception at any step ends the whole copy. Target boxes pasted before it keep their
        // new text; the rest stay unchanged.
        try {
            ArrayList clipboardDatas = new ArrayList();
            DrawObject[] objs = AttrIndexLookup.getDrawObjects(sourceSheet, sourceObjectIndex);
            if (objs != null) {
                int count = objs.length;
                // One clip-data object is fetched once and shared by every copy in the loop.
                ClipItem insertPosition = ClipboardHelper.getClipData();
                for (int n = 0; n < count; n++) {
                    ShapeContent shapeContent = objs[n].getShapeContent();
                    // Text content is tested before object type. An object whose content is type 7
                    // is copied as one text box and is never walked as a group.
                    if (shapeContent != null && shapeContent.getContentType() == 7) {
                        EditableTextObject ewordD = (EditableTextObject) shapeContent;
                        ComposeElement range = ewordD.getRange();
                        clipboardDatas.add((ClipboardData) ewordD.getEWord().getDocument().copy(insertPosition.getDocumentData(), range));
                    } else if (objs[n].getObjectType() == 22) {
                        DrawObject[] groupDrawObjects = objs[n].getGroupObjects();
                        if (groupDrawObjects != null) {
                            for (DrawObject shapContent2 : groupDrawObjects) {
                                ShapeContent ewordD2 = shapContent2.getShapeContent();
                                if (ewordD2 != null && ewordD2.getContentType() == 7) {
                                    EditableTextObject ewordD = (EditableTextObject) ewordD2;
                                    ComposeElement range = ewordD.getRange();
                                    clipboardDatas.add((ClipboardData) ewordD.getEWord().getDocument().copy(insertPosition.getDocumentData(), range));
                                }
                            }
                        }
                    } else if (objs[n].getObjectType() == 21) {
                        // A type-21 object is walked through getCurrentObjects, and type-22
                        // members inside it are walked one level further. Deeper nesting is not
                        // visited.
                        DrawObject[] groupDrawObjects2 = ((GroupObject) objs[n]).getCurrentObjects();
                        if (groupDrawObjects2 != null) {
                            int innerCount = groupDrawObjects2.length;
                            for (int m = 0; m < innerCount; m++) {
                                ShapeContent shapeContent2 = groupDrawObjects2[m].getShapeContent();
                                if (shapeContent2 != null && shapeContent2.getContentType() == 7) {
                                    EditableTextObject ewordD = (EditableTextObject) shapeContent2;
                                    ComposeElement range = ewordD.getRange();
                                    clipboardDatas.add((ClipboardData) ewordD.getEWord().getDocument().copy(insertPosition.getDocumentData(), range));
                                } else if (groupDrawObjects2[m].getObjectType() == 22) {
                                    DrawObject[] groupDrawObjects = groupDrawObjects2[m].getGroupObjects();
                                    if (groupDrawObjects != null) {
                                        for (DrawObject shapContent2 : groupDrawObjects) {
                                            ShapeContent innerContent = shapContent2.getShapeContent();
                                            if (innerContent != null && innerContent.getContentType() == 7) {
                                                EditableTextObject ewordD = (EditableTextObject) innerContent;
                                                ComposeElement range = ewordD.getRange();
                                                clipboardDatas.add((ClipboardData) ewordD.getEWord().getDocument().copy(insertPosition.getDocumentData(), range));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The target is walked in the same order as the source, and copies are handed out by
            // position. The n-th text box found in the target gets the n-th copy, so both objects
            // must share the same layout for the text to land in matching boxes.
            objs = AttrIndexLookup.getDrawObjects(targetSheet, targetObjectIndex);
            if (objs != null) {
                int count = objs.length;
                int i = 0;
                for (int l = 0; l < count; l++) {
                    ShapeContent shapContent = objs[l].getShapeContent();
                    if (shapContent != null && shapContent.getContentType() == 7) {
                        // i moves only after a paste. Once the copies run out, later target boxes
                        // are skipped, and copies left over when the target ends are dropped.
                        if (i < clipboardDatas.size()) {
                            EditableTextObject ewordD3 = (EditableTextObject) shapContent;
                            ComposeElement range = ewordD3.getRange();
                            Document2 document = ewordD3.getEWord().getDocument();
                            // Every branch sets this flag on the target document right before its
                            // paste. Keep the two calls in this order.
                            document.setPrintConstructDoc(true);
                            document.paste((PasteData) clipboardDatas.get(i), range);
                            i++;
                        }
                    } else if (objs[l].getObjectType() == 22) {
                        DrawObject[] objs2 = objs[l].getGroupObjects();
                        if (objs2 != null) {
                            for (DrawObject groupMember : objs2) {
                                ShapeContent ewordD4 = groupMember.getShapeContent();
                                if (ewordD4 != null && ewordD4.getContentType() == 7 && i < clipboardDatas.size()) {
                                    EditableTextObject ewordD5 = (EditableTextObject) ewordD4;
                                    ComposeElement range = ewordD5.getRange();
                                    Document2 document2 = ewordD5.getEWord().getDocument();
                                    document2.setPrintConstructDoc(true);
                                    document2.paste((PasteData) clipboardDatas.get(i), range);
                                    i++;
                                }
                            }
                        }
                    } else if (objs[l].getObjectType() == 21) {
                        DrawObject[] objs3 = ((GroupObject) objs[l]).getCurrentObjects();
                        if (objs3 != null) {
                            int innerCount = objs3.length;
                            for (int k = 0; k < innerCount; k++) {
                                ShapeContent ewordD6 = objs3[k].getShapeContent();
                                if (ewordD6 != null && ewordD6.getContentType() == 7) {
                                    if (i < clipboardDatas.size()) {
                                        EditableTextObject textObject = (EditableTextObject) ewordD6;
                                        ComposeElement range = textObject.getRange();
                                        Document2 document3 = textObject.getEWord().getDocument();
                                        document3.setPrintConstructDoc(true);
                                        document3.paste((PasteData) clipboardDatas.get(i), range);
                                        i++;
                                    }
                                } else if (objs3[k].getObjectType() == 22) {
                                    DrawObject[] objs4 = objs3[k].getGroupObjects();
                                    if (objs4 != null) {
                                        for (DrawObject ewordD7 : objs4) {
                                            ShapeContent ewordD8 = ewordD7.getShapeContent();
                                            if (ewordD8 != null && ewordD8.getContentType() == 7 && i < clipboardDatas.size()) {
                                                EditableTextObject ewordD9 = (EditableTextObject) ewordD8;
                                                ComposeElement range = ewordD9.getRange();
                                                Document2 document4 = ewordD9.getEWord().getDocument();
                                                document4.setPrintConstructDoc(true);
                                                document4.paste((PasteData) clipboardDatas.get(i), range);
                                                i++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * i is not an index here. It is passed to deleteChartTitleIndex as the reset flag and on to
     * deleteSeriesTextIndex. The op runs with 10 at fixed ids 0x70000 (-1), legends, 0x20000 for
     * 0..4, titles 0..9, every point id at 0xD0000, 0x60000 and then series.
     */
    private static void deleteChartTextIndex(VChart chart, int i) {
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x70000, -1, -1, 10, true);
        deleteLegendTextIndex(chart);
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x20000, 0, -1, 10, true);
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x20000, 1, -1, 10, true);
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x20000, 2, -1, 10, true);
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x20000, 3, -1, 10, true);
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x20000, 4, -1, 10, true);
        int pos = 0;
        // Title slots 0 through 9 are always visited, whether or not a slot holds an object.
        for (int titleIndex = 0; titleIndex < 10; titleIndex++) {
            deleteChartTitleIndex(chart, 0xC0000, i, titleIndex);
        }
        // A null or empty id array skips the per-point step; the rest still runs.
        int[] ids = ChartRangeOps.getPointIndexes(chart.isheet, chart.chartIndex);
        if (ids != null) {
            int count = ids.length;
            if (count > 0) {
                while (pos < count) {
                    deleteChartTitleIndex(chart, 0xD0000, i, ids[pos]);
                    pos++;
                }
            }
        }
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x60000, -1, -1, 10, true);
        deleteSeriesTextIndex(chart, i);
    }

    /**
     * The op runs first, and the object is read afterwards. An object of type 3670016 then has its
     * current text written back with -1, and one of type 4325376 is reset with resetFlag. Any
     * other type, or null, gets the op only.
     */
    private static void deleteChartTitleIndex(VChart chart, int attrId, int resetFlag, int index) {
        ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, attrId, index, -1, 10, true);
        DoorsAttribute obj = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, attrId, index);
        if (obj != null) {
            if (obj.getDoorsObjectType() == 3670016) {
                ChartRangeOps.setTextIndex(chart.isheet, chart.chartIndex, attrId, index, ((EditableTextObject) obj).getTextString(), -1);
            } else if (obj.getDoorsObjectType() == 4325376) {
                ((SimpleTextContent) obj).resetText(resetFlag, chart.isheet);
            }
        }
    }

    /**
     * Only an object of type 3670016 has its text written back. Null or any other type is left
     * alone.
     */
    private static void deleteDataPointTextIndex(VChart chart, int i) {
        DoorsAttribute obj = ChartRangeOps.getDoorsObject(chart.isheet, chart.chartIndex, 0x50000, i);
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            ChartRangeOps.setTextIndex(chart.isheet, chart.chartIndex, 0x50000, i, ((EditableTextObject) obj).getTextString(), -1);
        }
    }

    private static void deleteLabelTextIndex(VChart chart, int i) {
        // The series number is the upper 16 bits of the data index minus one. For example, a data
        // index of 0x30005 gives 3 - 1 = 2.
        int[] ids = ChartRangeOps.getDataPointIndexes(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (ids != null) {
            int count = ids.length;
            for (int index = 0; index < count; index++) {
                // For each point, the text is written back before the op with 10 is applied.
                deleteDataPointTextIndex(chart, ids[index]);
                ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000, ids[index], -1, 10, true);
            }
        }
    }

    /**
     * Uses the same series derivation as deleteLabelTextIndex. Horizontal passes -259 and
     * otherwise -258, both paired with 26.
     */
    private static void deleteLabelVHIndex(VChart chart, boolean isHorizontal) {
        int[] ids = ChartRangeOps.getDataPointIndexes(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (ids != null) {
            int count = ids.length;
            for (int index = 0; index < count; index++) {
                if (isHorizontal) {
                    ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000, ids[index], 26, -259, true);
                } else {
                    ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x50000, ids[index], 26, -258, true);
                }
            }
        }
    }

    private static void deleteLegendTextIndex(VChart chart) {
        int[] indexes = ChartRangeOps.getLegendIndexes(chart.isheet, chart.chartIndex);
        if (indexes != null) {
            int count = indexes.length;
            for (int i = 0; i < count; i++) {
                ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0x80000, indexes[i], -1, 10, true);
            }
        }
    }

    private static void deleteSeriesTextIndex(VChart chart, int i) {
        // Label text is handled before the series ids at 0xA0000.
        deleteLabelTextIndex(chart, i);
        int[] indexes = ChartRangeOps.getSeriesIndexes(chart.isheet, chart.chartIndex);
        if (indexes != null) {
            int count = indexes.length;
            for (int k = 0; k < count; k++) {
                ChartRangeOps.applyIndexOp(chart.isheet, chart.chartIndex, 0xA0000, indexes[k], -1, 10, true);
            }
        }
    }

    /**
     * Draws the frame plus up to eight handles. The color in effect on entry is restored at the
     * end. For rect (10,20,40,30) the bottom-middle handle starts at (27,47).
     */
    public static void drawHandler(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(Color.f);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(rect.x - 3, rect.y - 3, 6, 6);
        // Zero width or height collapses the frame to a line or a point. Handles that would repeat
        // are skipped: zero width keeps only the top, middle and bottom of the line, and zero
        // width and height keeps one handle.
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + (rect.width / 2)) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + (rect.width / 2)) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + (rect.width / 2)) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + (rect.width / 2)) - 3, rect.y - 3, 6, 6);
        }
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        }
        g.setColor(styleForeground);
    }

    /**
     * The area is filled with a half-transparent color (alpha 128), then a full 0-360 arc outlines
     * it as an ellipse.
     */
    public static void drawHandler2(Graphics g, int x, int y, int width, int height) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor5);
        g.fillRect(x, y, width, height);
        g.setColor(handlerColor4);
        g.drawArc(x, y, width, height, 0, 360);
        g.setColor(styleForeground);
    }

    /**
     * In XOR mode, painting the same squares a second time puts the pixels back. That lets a
     * repeat call erase these left and right mid-edge handles. Paint mode is restored after the
     * color.
     */
    public static void drawHandler3(Graphics g, Rectangle rect) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect((rect.x + rect.width) - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        g.fillRect(rect.x - 3, (rect.y + (rect.height / 2)) - 3, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * Handles are inset so they stay inside the view. With a width of 100, the middle handle
     * starts at 98/2-2 = 47 and the right one covers 93..98, leaving a 1-pixel margin.
     */
    public static void drawHandler4(Graphics g, VChart chart) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        int width = chart.getViewWidth();
        int height = chart.getViewHeight();
        g.fillRect(1, 1, 6, 6);
        g.fillRect(((width - 2) / 2) - 2, 1, 6, 6);
        g.fillRect(width - 7, 1, 6, 6);
        g.fillRect(1, ((height - 2) / 2) - 2, 6, 6);
        g.fillRect(width - 7, ((height - 2) / 2) - 2, 6, 6);
        g.fillRect(1, height - 7, 6, 6);
        g.fillRect(((width - 2) / 2) - 2, height - 7, 6, 6);
        g.fillRect(width - 7, height - 7, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * The four corners of the given box, with no zero-size check. A zero-size box puts all four
     * squares on one spot, and under XOR they cancel out in pairs.
     */
    public static void drawHandler5(Graphics g, int x, int y, int width, int height) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect(x - 3, y - 3, 6, 6);
        g.fillRect((x + width) - 3, y - 3, 6, 6);
        g.fillRect(x - 3, (y + height) - 3, 6, 6);
        g.fillRect((x + width) - 3, (y + height) - 3, 6, 6);
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * This is the XOR form of the corner handles of drawHandler_1, without the outline. The
     * zero-size rules match.
     */
    public static void drawHandler6(Graphics g, Rectangle rect) {
        g.setXORMode(Color.f);
        Color styleForeground = g.getColor();
        g.setColor(Color.j);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        g.setColor(styleForeground);
        g.setPaintMode();
    }

    /**
     * Like drawHandler, but with corner handles only.
     */
    public static void drawHandler_1(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(Color.f);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(rect.x - 3, rect.y - 3, 6, 6);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        if (rect.width != 0) {
            g.setColor(Color.f);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
        }
        if (rect.height != 0) {
            g.setColor(Color.f);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
        }
        g.setColor(styleForeground);
    }

    /**
     * Corner handles only, each a translucent square with a round outline. The zero-size rules are
     * the same as drawHandler_1.
     */
    public static void drawHandler_2(Graphics g, Rectangle rect) {
        Color styleForeground = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(handlerColor5);
        g.fillRect(rect.x - 3, rect.y - 3, 6, 6);
        g.setColor(handlerColor4);
        g.drawArc(rect.x - 3, rect.y - 3, 6, 6, 0, 360);
        if (!(rect.width == 0 || rect.height == 0)) {
            g.setColor(handlerColor5);
            g.fillRect((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc((rect.x + rect.width) - 3, (rect.y + rect.height) - 3, 6, 6, 0, 360);
        }
        if (rect.width != 0) {
            g.setColor(handlerColor5);
            g.fillRect((rect.x + rect.width) - 3, rect.y - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc((rect.x + rect.width) - 3, rect.y - 3, 6, 6, 0, 360);
        }
        if (rect.height != 0) {
            g.setColor(handlerColor5);
            g.fillRect(rect.x - 3, (rect.y + rect.height) - 3, 6, 6);
            g.setColor(handlerColor4);
            g.drawArc(rect.x - 3, (rect.y + rect.height) - 3, 6, 6, 0, 360);
        }
        g.setColor(styleForeground);
    }

    public static void drawRubberBand(VChart obj, c0_2 startPoint, c0_2 endPoint) {
    }
}
