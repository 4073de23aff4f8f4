package emo.frame.shape;

import com.android.java.awt.Color;

import emo.chart.model.ApplicationChart;
import emo.commonkit.media.PGMedia;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.wp.model.WPDocument;
import emo.ss.plugins.shape.SheetShapeModel;
import app.convert.RandomAccessStream;
import app.editor.ShapeData;
import app.editor.ShapeObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.ColorUtil;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.ShapeAttributeUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads shape records from the stream and applies their attributes to the current shape, slide or
 * sheet, depending on applicationType.
 */
public class ShapeRecordReader {
    private boolean isInDrawAnchor;
    private boolean hasPendingFlag;
    private int dataSize;
    private String imageIdentifier;
    private boolean isInRowColHeaderAnchor;
    private HashMap<Integer, DoorsItem> shapesById;
    private ArrayList<Object> dataList;
    private int row;
    private AttrHelper groupState;
    private ApplicationChart applicationChart;
    private DoorsSheet sheet;
    private emo.wp.model.WPDocument document;
    private RandomAccessStream reader;
    private emo.wp.model.WPDocument attrDocument;
    private int[] bounds;
    private LayoutInfo layoutInfo;
    private ShapeFactory shapeTable;
    private ShapeObject currentShape;
    private emo.pg.model.slide.BasicSlide slide;
    private boolean fillSkipped;
    private Worksheet sheetContext;
    private Vector<int[]> anchorList;
    private boolean dirty;
    private boolean hasChanged;
    private ShapeObject[] childShapes;
    private byte applicationType = -1;

    private void applyShapeAttrs(ShapeRecord rec, int[] ints, boolean flipY, int i) throws IOException {


        if (sheet == null || currentShape == null || currentShape.getObjectType() == 3) {
            return;
        }
        if (sheet.getParent() == null) {
            return;
        }

        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();

        // When resolveShapeType reports true, none of the attributes below are applied.
        if (rec.canvasIndex != -1) {

            if (resolveShapeType(rec, ints))
                return;

        }

        boolean hasparent = false;

        if (this.applicationType == 2) {


            if (rec.parentShapeId != -1 || BitFlags.isBitSet(ints[3], 5)) {


                // Line width, style, end cap and angle are captured before the libraries are
                // replaced, then written back below so the shape keeps them.
                int fillindex = currentShape.getLineAttRow();
                int fileid = currentShape.getLineAttLib();
                float width = BorderAttrHelper.getLineWidth(lib, fillindex, fileid);
                int lineStyle = BorderAttrHelper.getLineStyle(lib, fillindex, fileid);
                int endcap = BorderAttrHelper.getEndCap(lib, fillindex, fileid);
                float angle = currentShape.getRotateAngle();

                ShapeObject parentShape = shapeTable.getShape(rec.parentShapeId);
                if (parentShape != null) {
                    // Unless bit 5 of ints[3] is set, the shape's own libraries are cleared so the
                    // parent's values show through.
                    if (!BitFlags.isBitSet(ints[3], 5)) {


                        currentShape.setLineAttLib(0);
                        currentShape.setLineOtherLib(0);
                        currentShape.setShadowAttLib(0);
                        currentShape.setThreeDAttLib(0);
                        currentShape.setTextAttLib(0);

                    }

                    // Order expected by setParentLib: fill, line, shadow, 3D, shared attr index,
                    // text, line-other.
                    int[] tempint = new int[]{parentShape.getFillAttLib(), parentShape.getLineAttLib(), parentShape.getShadowAttLib(), parentShape.getThreeDAttLib(), parentShape.getSharedAttrIndex(), parentShape.getTextAttLib(), parentShape.getLineOtherLib()};

                    currentShape.setParentLib(tempint, null);
                    hasparent = true;
                } else {

                    // Placeholders without a parent shape inherit from the master's holder libraries
                    int type = currentShape.getPlaceHolderType();
                    int[] holderLib = null;
                    if (type == 15 || type == 13 || type == 17) {
                        holderLib = ((Slide) this.slide).getMaster() == null ? null : ((Slide) this.slide).getMaster().getHolderLib1();
                    } else if (type == 16 || type == 14 || type == 18 || (type == 22 && this.slide.getModelType() == 4)) {
                        holderLib = ((Slide) this.slide).getMaster() == null ? null : ((Slide) this.slide).getMaster().getHolderLib2();
                    } else if (type == 11) {
                        holderLib = ((NotePage) this.slide).getMaster() == null ? null : ((NotePage) this.slide).getMaster().getHolderLib1();
                    } else if (type == 12) {
                        holderLib = ((NotePage) this.slide).getMaster() == null ? null : ((NotePage) this.slide).getMaster().getHolderLib2();
                    }

                    if (holderLib == null) {
                        applyLibraryAttributes(currentShape, false, false);
                    } else {
                        currentShape.setParentLib(holderLib, null);
                        // Inheriting from master holder libraries does not count as having a
                        // parent for the fill, line and text steps below.
                        hasparent = false;
                    }

                }


                fileid = currentShape.getLineAttLib();

                // A width of -1 means unset: -1 + 1.0 = 0 is skipped, while 0 + 1.0 passes and is
                // written back.
                if (width + 1.0 > 0.001) {
                    fileid = BorderAttrHelper.setLineWidth(lib, fillindex, fileid, width);
                }
                if (lineStyle != -1) {
                    fileid = BorderAttrHelper.setLineStyle(lib, fillindex, fileid, lineStyle);
                }

                if (endcap != -1) {
                    fileid = BorderAttrHelper.setEndCap(lib, fillindex, fileid, endcap);
                }

                currentShape.setLineAttLib(fileid);

                // A zero or invalid angle is not written back.
                if (angle != 0f && AttrUtil.isValidAngle(angle)) {
                    currentShape.setRotateAngle(angle);
                }
            }
        }


        // Text is applied only when flipY is true and bit 0 of ints[3] is clear.
        if ((rec.textIndex != -1 || (rec.textStyleIndex != -1 && flipY)) && !BitFlags.isBitSet(ints[3], 0) && flipY) {
            rec.applyText(currentShape, lib, hasparent, this.shapeTable);
        } else if (this.applicationType == 3 && rec.textIndex != -1 && !BitFlags.isBitSet(ints[3], 0) && !flipY && ints[1] == 202) {
            if (currentShape != null && rec.textMargin == 0 && rec.textMargin == 0 && rec.textMargin == 0 && rec.textMargin == 0) {
                float[] mars = new float[]{0f, 0f, 0f, 0f};
                currentShape.setTextAttLib(TextAttrUtil.setMargins(currentShape.getShareAttLib(), currentShape.getTextAttRow(), currentShape.getTextAttLib(), mars[0], mars[1], mars[2], mars[3]));
            }

        }

        if ((this.applicationType == 3 && ShapeAttributeUtils.isTextType(ints[1], false, false) && rec.hasTextFrame)) {
            rec.applyTextFrame(currentShape);
        }

        if (ints[0] == 2) {
            rec.applyLineObject(currentShape);
        }

        if (ints[0] == 0 || ints[0] == 17 || ints[0] == 6 || (this.applicationType == 2 && ints[1] == 201)) {
            applyPictureData(rec, ints, i);
        } else if (ints[0] != 1001 && rec.pictureIndex > 0 && dataList != null && dataList.size() >= rec.pictureIndex) {
            // Replace the shape's data with a picture
            sheet.delCellObject(48, currentShape.getDataPointer());
            currentShape.setDataByPointer(new Picture());

            // ints is updated so the later checks in this method treat the shape as a picture
            // (object type 0, shape type 75).
            ints[1] = 75;
            ints[0] = 0;
            currentShape.setObjectType(ints[0]);
            currentShape.setShapeType(ints[1], true);
            applyPictureData(rec, ints, i);
        }
        Object fillobject = null;

        // For applicationType 103 the fill data index is forced to 1 for line objects and to 2 for
        // picture types.
        if (this.applicationType == 103 && rec.fillDataIndex > 1 && dataList != null) {
            if (ints[0] == 2)
                rec.fillDataIndex = 1;
            else if (ints[0] == 0 || ints[0] == 17)
                rec.fillDataIndex = 2;

        }

        // fillDataIndex is 1-based, e.g. 3 reads dataList.get(2); an out-of-range index leaves
        // fillobject null.
        if (rec.fillDataIndex > 0 && dataList != null) {
            if (dataList.size() >= rec.fillDataIndex)
                fillobject = dataList.get(rec.fillDataIndex - 1);
        }

        // Background records fill the slide (type 2) or the document attributes (type 3); the
        // shape's own fill is left alone.
        if (((this.applicationType == 2 || this.applicationType == 3) && rec.isBackground)) {
            if (this.applicationType == 2) {
                if (!this.fillSkipped) {

                    slide.setFill(rec.applyFill(slide.getFill(), 268435479, fillobject, slide.getSharedAttrLib(), null, null, null));
                }
            } else if (this.applicationType == 3) {

                int fillindex = lib.setAttrValue(268435467, attrDocument.getAttrsID(), 61, rec.createFill(currentShape.getFillAttLib(), currentShape.getFillAttRow(), fillobject, lib, currentShape, null, null, true));
                attrDocument.setAttrsID(fillindex);
            }
        } else if (hasparent && !rec.fillSet) {
            // With a parent and no fill in the record, the inherited fill is disabled whenever the
            // record is not marked filled.
            if (hasparent && !rec.fillColorSet && !rec.filled || hasparent && !rec.fillTypeSet && !rec.fillOpacitySet && !rec.filled || hasparent && !rec.filled) {
                currentShape.setFillAttLib(FillPaintKit.setEnabled(currentShape.getShareAttLib(), currentShape.getFillAttRow(), currentShape.getFillAttLib(), false));
            }
        } else {

            currentShape.setFillAttLib(rec.applyFill(currentShape.getFillAttLib(), currentShape.getFillAttRow(), fillobject, lib, currentShape, null, null));
        }

        // The shadow is applied whenever the record sets it on, with or without a parent.
        if ((!hasparent && (this.applicationType == 2 && rec.shadowSet && rec.shadowOn)) || (rec.shadowSet && rec.shadowOn)) {
            rec.applyShadow(currentShape, lib);
        }
        if (rec.threeDSet) {
            rec.applyThreeD(currentShape, lib, hasparent);
        }
        if (!rec.isBackground) {
            if (ints[1] == 201) {
                currentShape.setLineOtherLib(FillPaintKit.setEnabled(lib, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
            } else {
                // For applicationType 1 with dataSize 19 the line-other colour is white, or black
                // when hasPendingFlag is set.
                if (this.applicationType == 1 && dataSize == 19) {
                    Color color = Color.WHITE;
                    if (hasPendingFlag)
                        color = Color.BLACK;
                    currentShape.setLineOtherLib(FillPaintKit.setColor(lib, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), color));
                } else {

                    // With a parent, the line is rewritten only when the record sets one, so an
                    // inherited line survives.
                    if ((!hasparent || rec.lineSet)) {
                        int fillindex = 0;
                        // lineColorIndex is 1-based and only Integer entries are used as the fill
                        // index.
                        if (rec.lineColorType == 1 && rec.lineColorIndex > 0 && dataList.size() >= rec.lineColorIndex) {
                            Object linecolorObj = dataList.get(rec.lineColorIndex - 1);
                            if (linecolorObj instanceof Integer) {
                                fillindex = ((Integer) linecolorObj).intValue();
                            }
                        }

                        // A visible line with no colour falls back to the theme line colour, then
                        // to the default colour.
                        if (((this.applicationType == 103) && rec.lineOn && rec.lineColor == null)) {

                            rec.lineColor = (rec.themeLineColor == null) ? ColorUtil.DEFAULT_COLOR : rec.themeLineColor;
                        }

                        rec.applyLine(currentShape, fillindex, lib, hasparent);
                    }
                }
            }
        }

        rec.applyGeometry(currentShape);

        if (rec.lockAspect) {
            currentShape.setLockRatio(1);
        }

        if (rec.adjustValues != null) {
            BaseShape baseShape = currentShape.getShapeByPointer();
            if (baseShape != null) {
                int size = rec.adjustValues.length;
                for (int k = 0; k < size; k++) {

                    // -1 marks an adjust value as unset, which keeps the shape's current value.
                    if (rec.adjustValues[k] != -1) {


                        // For shape type 95, adjust value 1 is capped at 10800.
                        if (currentShape.getShapeType() == 95 && k == 1 && rec.adjustValues[k] > 10800) {
                            rec.adjustValues[k] = 10800;
                        }

                        baseShape.setAdj(k, rec.adjustValues[k]);
                    }
                }
            }
        }

        // Default media pictures get their line-other disabled and shadow attribute 13 reset.
        if (this.applicationType == 2 && currentShape != null && currentShape.getObjectType() == 6) {
            ShapeData objData = currentShape.getDataByPointer();
            if (objData != null && objData instanceof PGMedia) {
                if (((PGMedia) objData).isDefaultPic()) {
                    SharedAttrLib lib1 = currentShape.getShareAttLib();


                    currentShape.setLineOtherLib(FillPaintKit.setEnabled(lib1, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
                    currentShape.setShadowAttLib(CharAttrHelper.setAttr(lib1, currentShape.getShadowAttRow(), currentShape.getShadowAttLib(), 13, -2, -2));
                }
            }
        }
    }

    /**
     * Copies one border side from rec into attr; i selects the side (1 left, 2 top, 3 right, 4
     * bottom, 5 ltb, 6 rtb) and any other i changes nothing. With a null rec the side is visible,
     * type -2, width 0 and colour null.
     */
    private void applyBorderAttrs(DCellAttr attr, HtmlWriter rec, int i) {
        boolean visible = true;
        int styleType = -2;
        float width = 0.0f;
        Color color = null;

        if (rec != null) {
            ShapeRecord borderRec = rec.record;
            visible = borderRec.lineOn;
            // EMU to points at 12700 per point, e.g. 25400 gives 2.0.
            width = borderRec.lineWidth / 12700.0f;
            color = borderRec.lineColor;
            // Map the line dash style to a cell border type
            int styleStyle = borderRec.lineDashStyle;
            if (styleStyle == 0)
                styleType = 0;
            else if (styleStyle == 2 || styleStyle == 5)
                styleType = 1;
            else if (styleStyle == 1 || styleStyle == 6 || styleStyle == 7)
                styleType = 3;
            else if (styleStyle == 3 || styleStyle == 8)
                styleType = 4;
            else if (styleStyle == 4 || styleStyle == 9)
                styleType = 5;
            // Hidden lines, and dash styles not mapped above, leave the type at -2.
            styleType = visible ? styleType : -2;
        }

        if (i == 1) {
            attr.hasLeftB = visible;
            attr.lbType = styleType;
            attr.lbWidth = width;
            attr.lbColor = color;
        } else if (i == 2) {
            attr.hasTopB = visible;
            attr.tbType = styleType;
            attr.tbWidth = width;
            attr.tbColor = color;
        } else if (i == 3) {
            attr.hasRightB = visible;
            attr.rbType = styleType;
            attr.rbWidth = width;
            attr.rbColor = color;
        } else if (i == 4) {
            attr.hasBottomB = visible;
            attr.bbType = styleType;
            attr.bbWidth = width;
            attr.bbColor = color;
        } else if (i == 5) {
            attr.hasLTopB = visible;
            attr.ltbType = styleType;
            attr.ltbWidth = width;
            attr.ltbColor = color;
        } else if (i == 6) {
            attr.hasRTopB = visible;
            attr.rtbType = styleType;
            attr.rtbWidth = width;
            attr.rtbColor = color;
        }
    }

    public void readRecords() throws IOException {
        int mark = this.reader.getMark();
        this.reader.skip(2);
        int type = this.reader.readUShort();
        // If the stream does not start with a 61442 record, rewind to the mark so the caller sees
        // the stream unchanged.
        if (type != 61442) {
            this.reader.seek(mark);
            return;
        }

        int length = this.reader.readInt();
        // For applicationType 1 the limit is the rest of the stream less one 8-byte header (2
        // skipped + 2 type + 4 length); otherwise it is the first record's declared length.
        int limit = this.applicationType == 1 ? this.reader.getLength() - 8 : length;
        while (true) {
            switch (type) {
                case 61442:
                    // No skip here, so the next header read is this record's first child.
                    break;
                case 61443:
                    readChildRecords(length);
                    break;
                case 61444:
                    readShapeRecord(length, null, false);
                    break;
                case 61445:
                    skipRecordBlock(length);
                    break;
                case 61448:
                    int lastSheetId = this.reader.readInt();
                    // Only the first 4 bytes are used; the rest of the record is skipped.
                    this.reader.skip(length - 4);
                    if (this.applicationType == 1 && (!hasChanged && !dirty)) {
                        // The stored value is one more than the object size, e.g. 5 sets 4; zero
                        // or negative values are ignored.
                        if (lastSheetId > 0)
                            ((SheetShapeModel) this.sheetContext.getShapeModel()).setObjectSize(lastSheetId - 1);
                        // For applicationType 1 with no pending changes, the slide branch below is
                        // never reached.
                        break;
                    }
                    if (this.applicationType == 2 && lastSheetId > 0)
                        slide.setObjectSize4FC(lastSheetId - 1);
                    break;
                case 61721:
                    restoreSelection();
                    break;
                default:
                    this.reader.skip(length);
                    break;
            }

            // Stop once the bytes consumed since the mark reach the limit, or when a record claims
            // more bytes than the whole stream holds. The mark is taken before the first 8-byte
            // header, so that header counts toward the limit.
            if (this.reader.getMark() - mark >= limit || length > this.reader.getLength())
                break;

            this.reader.skip(2);
            type = this.reader.readUShort();
            length = this.reader.readInt();
        }
        if (this.applicationType == 1) {
            this.document = null;
        }
    }

}
