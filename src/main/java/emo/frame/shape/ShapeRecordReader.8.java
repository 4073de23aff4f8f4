package emo.frame.shape;

import com.android.java.awt.Color;

import app.editor.ShapeData;
import app.editor.ShapeObject;
import app.convert.RandomAccessStream;
import app.util.ErrorLogger;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.chart.SheetLoader;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.biff.WorkbookReader;
import emo.commonkit.BitFlags;
import emo.fc.LayoutEngine;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.shapes.Arc;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.line.Line;
import emo.interfaces.ss.Worksheet;
import emo.pg.model.slide.BasicSlide;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 图形记录的经典对象
 */

public class ShapeRecordReader {

    private byte applicationType = -1;//现在的程序类型, 1WPShapeObject, 2PPShapeObject, 3SSShapeObject
    private int dataSize;
    private int kindCode;
    private boolean hasLineRecord;
    private DoorsSheet sheet; //ss用来读chart等其他图形
    private ShapeObject currentShape;
    private RandomAccessStream reader;
    private int[] bounds;
    private GroupState groupState;
    private LayoutEngine fcContext;
    private WPDocument document;
    private ApplicationChart applicationChart;
    private ShapeFactory shapeTable;
    private Worksheet sheetContext;
    private int chartIndex = -1;
    private CompoundDocumentReader exportState;
    private IntList commonObject;
    private ShapeObject[] shapes;
    private boolean dirty;
    private WorkbookReader cacheContext;
    private RandomAccessStream reader2;//图表
    private BasicSlide slide;

    private void applyStyleFormats(ShapeObject shape, StyleRef styleRef, ShapeProperties fills, boolean isShape) {
        if (styleRef == null)
            return;

        byte fillIndex = styleRef.getFillIndex();
        byte lineIndex = styleRef.getLineIndex();

        if (fills != null) {
            // Style indices from styleRef are kept unless fills sets its own. A fill or line style
            // of -1 means "not set".
            if (fillIndex == 1 && fills.fillStyle == -1 && isShape && styleRef.hasFillFlag()) {
                fillIndex = 2;
            } else if (fillIndex == 1 && fills.fillStyle == -1 && isShape && shape.getShapeType() == 20) {
                fillIndex = 2;
            }
            // For header type 164, unset fill and line indices of 1 are both raised to 2. For
            // other types, only shapes with the fill flag or shape type 20 are raised, and only
            // for fill.
            if (shapeTable.header.type == 164) {
                if (fillIndex == 1 && fills.fillStyle == -1) {
                    fillIndex = 2;
                } else if (fills.fillStyle != -1) {
                    fillIndex = (byte) fills.fillStyle;
                }
                if (lineIndex == 1 && fills.lineStyle == -1) {
                    lineIndex = 2;
                } else if (fills.lineStyle != -1) {
                    lineIndex = (byte) fills.lineStyle;
                }
            } else {
                if (fills.fillStyle != -1) {
                    fillIndex = (byte) fills.fillStyle;
                }
                if (fills.lineStyle != -1) {
                    lineIndex = (byte) fills.lineStyle;
                }
            }
        }

        int value = 10;
        short[] other = FcShapeLayout.extendOthers(shape, value);

        // fillRef and lineRef count from 1, so 3 is written as 2. Zero or less is written as -1.
        if (fills != null && fills.fillRef > 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16297, fills.fillRef - 1);
        } else {
            other = FcShapeLayout.insertFormulaOp(other, 16297, -1);
        }

        if (fills != null && fills.lineRef > 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16299, fills.lineRef - 1);
        } else {
            other = FcShapeLayout.insertFormulaOp(other, 16299, -1);
        }

        other = FcShapeLayout.insertFormulaOp(other, 16298, fillIndex);
        other = FcShapeLayout.insertFormulaOp(other, 16300, lineIndex);

        // Line indices 0 and 1 clear this flag. Every other index sets it.
        if (lineIndex == 0 || lineIndex == 1)
            other = FcShapeLayout.applyFormulaFlag(other, 16301, false);
        else
            other = FcShapeLayout.applyFormulaFlag(other, 16301, true);


        other = FcShapeLayout.insertFormulaOp(other, 16306, styleRef.getDashStyle());
        other = FcShapeLayout.applyFormulaFlag(other, 16302, styleRef.hasLineFlag());

        byte outlineType = styleRef.getOutlineType();
        if (outlineType == 0) {
            other = FcShapeLayout.insertFormulaOp(other, 16305, 0);
        } else {
            switch (outlineType) {
                case 0x01:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 3);
                    break;
                case 0x02:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 0);
                    break;
                case 0x03:
                    // Outline type 3 gives 5 by default, 4 with outlineFlag, and 6 when
                    // clearLineFlag meets a style line flag; that case also clears 16302. A sealed
                    // shape with object type 20000 or more always gets 5.
                    int outlineValue = 5;
                    if (fills != null && fills.outlineFlag)
                        outlineValue = 4;
                    if (fills != null && fills.clearLineFlag && styleRef.hasLineFlag()) {
                        outlineValue = 6;
                        other = FcShapeLayout.applyFormulaFlag(other, 16302, false);
                    }
                    other = FcShapeLayout.insertFormulaOp(other, 16305, shape.getObjectType() < 20000 || !shape.isSeal() ? outlineValue : 5);
                    break;
                case 0x04:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 1);
                    break;
                case 0x05:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 2);
                    break;
                default:
                    other = FcShapeLayout.insertFormulaOp(other, 16305, 5);
                    break;
            }
        }

        int id = shapeTable.header.type;
        boolean b = id == 164 || id == 108;
        if (b)
            other = FcShapeLayout.applyFormulaFlag(other, 16304, true);
        else
            other = FcShapeLayout.applyFormulaFlag(other, 16304, false);

        other = FcShapeLayout.applyFormulaFlag(other, 16303, true);

        // The first array is stored here before the second extendOthers call, which takes the
        // shape and not the local array.
        FcShapeLayout.setOthers2(shape, other);

        if (fills != null) {
            shape.setTableLayout(fills.tableLayout);
            shape.setAllowOverlap(fills.allowOverlap);
            int m = 4;
            other = FcShapeLayout.extendOthers(shape, m);
            float unit = Units.scale;
            // 环绕距离以 EMU 为单位，换算为磅后再乘以缩放比例
            value = 16309;
            // For example, a distance of 127000 EMU becomes 10 points times Units.scale.
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapLeft / 12700.0F * unit);
            value = 16310;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapRight / 12700.0F * unit);
            value = 16307;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapTop / 12700.0F * unit);
            value = 16308;
            other = FcShapeLayout.scaleFormula(other, value, fills.wrapBottom / 12700.0F * unit);
            FcShapeLayout.setOthers2(shape, other);
        }
    }

    private boolean hasHiddenOption() throws IOException {
        // This only peeks ahead. The stream is returned to this mark before returning, whatever
        // was found.
        int mark = reader.getMark();
        reader.seekRelative(2);
        int type = reader.readVarInt();
        boolean isHiddenFlag = false;
        int retrieveSize = reader.readInt();
        if (type == 61444) {
            while (retrieveSize > 0) {
                int pid = reader.readVarInt();
                int value = reader.readVarInt();
                int size = reader.readInt();
                // Each record header is counted as 8 bytes against the remaining size.
                retrieveSize = retrieveSize - 8;
                // 在属性表中查找 927/928 属性
                if (value == 61730) {
                    // Bits 4 to 15 of pid give the property count. For example, pid 0x0033 gives 3
                    // properties.
                    int info = (pid & 0xfff0) >> 4;
                    for (int i = 0; i < info; i++) {
                        value = reader.readVarInt();
                        // Only the low 14 bits are compared, so flag bits above them do not hide a
                        // match.
                        value = value & 0x3fff;
                        if (value == 927 || value == 928) {
                            isHiddenFlag = true;
                            break;
                        } else {
                            // A non-matching property's 4-byte value is skipped so the next id is
                            // read in line.
                            reader.seekRelative(4);
                        }
                    }
                    // The search stops after the first property table, whether or not a match was
                    // found.
                    break;
                }
                //不是容器记录时跳过记录内容
                if ((pid & 0x000F) != 15) {
                    retrieveSize -= size;
                    reader.seekRelative(size);

                }
            }
        }
        reader.skip(mark);
        return isHiddenFlag;
    }

    private void applyShapeProperties(boolean rotateFlag, boolean vml, boolean withPrv, ShapeBounds shapeBounds,
                                      ShapeProperties fill, boolean am) throws IOException {
        // In word processing without withPrv, the rotation is kept as given. Otherwise bounds at
        // roughly 90 or 270 degrees, for example 100, are swapped to the turned quad.
        if (rotateFlag && !vml) {
            if (!withPrv && applicationType == 1) {
                shapeBounds.rotation = fill.rotation;
            } else if (fill.rotation >= 45 && fill.rotation < 135 || fill.rotation >= 225 && fill.rotation < 315) {
                float[] ret = FcShapeLayout.rotateQuad(new float[]{shapeBounds.x1, shapeBounds.y1,
                        shapeBounds.x2, shapeBounds.y2});
                shapeBounds.x1 = ret[0];
                shapeBounds.y1 = ret[1];
                shapeBounds.x2 = ret[2];
                shapeBounds.y2 = ret[3];
            }
        }

        // With no current shape, only shapeBounds is updated.
        if (currentShape == null)
            return;

        if (applicationType == 1) {
            int wpAtom = reader.readVarInt();
            if (wpAtom == 438 && bounds[0] != 2) {
                ShapeData data = currentShape.getDataByPointer();
                if (am) {
                    TextObject to = null;
                    data = currentShape.getDataByPointer();
                    if (data != null && data.getContentType() == 7) {
                        to = (TextObject) data;
                    }
                    // An existing text object is reused. Otherwise the old data pointer is
                    // released first, when it is valid, so it is not left behind when new text is
                    // attached.
                    if (to == null) {
                        int pointer = currentShape.getDataPointer();
                        if (pointer >= 0 && pointer != Integer.MAX_VALUE)
                            sheet.modifyCellObject(48, pointer, null);

                        to = new TextObject(sheet, 12);
                        currentShape.setDataByPointer(to);
                    }
                    // 读取图形中的文本
                    readTextRecord(to, reader.readVarInt());
                    int shapeType = currentShape.getShapeType();
                    // Shape types 75 and 201 become type 1 once they carry text.
                    if (shapeType == 75 || shapeType == 201) {
                        currentShape.setShapeType(1);
                    }
                    if (dataSize == 7) {
                        SharedAttrLib obj2 = sheet.getParent().getSharedAttrLib();
                        currentShape.setFillAttLib(FillPaintKit.setFillColor(obj2, currentShape.getFillAttRow(),
                                currentShape.getFillAttLib(), ColorUtil.getColor(236, 233, 216)));
                        currentShape.setShadowAttLib(CharAttrHelper.setShadowAttr(obj2, currentShape.getShadowAttRow(),
                                currentShape.getShadowAttLib(), true, 13, -1, -1, -1, Color.LIGHT_GRAY, -1));
                        currentShape.setLineOtherLib(FillPaintKit.setFlagInt(obj2, currentShape.getFillAttRow(), currentShape.getLineOtherLib(), false));
                    }
                } else {
                    skipRecord(reader.readVarInt());
                }
            } else {
                if (wpAtom != 438) {
                    // Moves back two bytes so the atom that was read stays in place for the next
                    // reader.
                    reader.skip(reader.getMark() - 2);
                } else {
                    skipRecord(reader.readVarInt());
                }
            }
            // If a chart fails to load, the error is logged and the shape becomes type 201, so one
            // broken chart does not stop the whole load.
            if (currentShape.getObjectType() == 3) {
                try {
                    SheetLoader oi = new SheetLoader(reader2, sheetContext, sheet, chartIndex, 0);
                    oi.bindSheet(cacheContext);
                    oi.load();
                    if (!dirty) {
                        ((SSShapeObjectManager) sheetContext.getShapeModel()).addObjectWithEdit(currentShape, false);
                    } else {
                        applicationChart.getShapeModel().addObject(currentShape, false);
                    }
                    int offset = oi.getOffsetMark();
                    if (offset != -1) {
                        // reader2's position is saved and restored around the cell data, so later
                        // chart reads continue from where they left off.
                        int cur = reader2.getMark();
                        CellWriter sw = new CellWriter();
                        reader2.skip(offset);
                        sw.read(cacheContext, reader2, BitFlags.openRandomFile(new File(BitFlags.getTempFilePath("xlschartshape.data")), "rw", false));
                        sw.apply(sheetContext, cacheContext.palette, exportState, true, (ApplicationChart) currentShape.getDataByPointer());
                        reader2.skip(cur);
                    }
                } catch (Exception fce) {
                    ErrorLogger.writeException(fce);
                    currentShape.changeType(201, false);
                }
            }

        } else if (applicationType == 2 && !am) {
            int type = currentShape.getPlaceHolderType();
            // These placeholder types drop their text object and lose the placeholder mark.
            if ((type == 13 || type == 14 || type == 17 || type == 18 || type == 16 || type == 15) && currentShape.getDataByPointer() instanceof TextObject) {
                currentShape.setDataByPointer(null);
                currentShape.setPlaceHolderType(-1);
            }
        }
        //图形自身旋转的角度如果在45~135和225-315之间，按90或270度进行计算，保证图形中心点长宽不变
        float rotateAngle;
        float[] rotates;
        if (!rotateFlag) {
            rotateAngle = currentShape.getRotateAngle();
            rotates = null;
            if (rotateAngle >= 45 && rotateAngle < 135 || rotateAngle >= 225 && rotateAngle < 315) {
                float x = currentShape.getX();
                float y = currentShape.getY();
                rotates = FcShapeLayout.rotateQuad(new float[]{x, y, x + currentShape.getWidth(),
                        y + currentShape.getHeight()});
                if (applicationType == 3) {
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
                else if (applicationType == 1 && withPrv) {
                    setObjectBounds(currentShape, rotates[0], rotates[1], rotates[2], rotates[3]);
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
                else if (applicationType == 2) {
                    currentShape.setStartEnd(rotates[0], rotates[1], rotates[2], rotates[3], true);
                }
            }
            if (fill.notSelectable) {
                currentShape.setCanSelect(false);
            }
            // bounds[1] values of 0x14 and 0 are handled as lines in the else branch below.
            if (bounds[1] != 0x14 && bounds[1] != 0) {
                if (bounds[1] >= 32 && bounds[1] <= 40 && fill != null) {
                    if (rotates == null) {
                        float x = currentShape.getX();
                        float y = currentShape.getY();
                        rotates = new float[]{x, y, x + currentShape.getWidth(), y + currentShape.getHeight()};
                    }
                    applyConnectorLine(bounds[1], rotates, fill.adjustValues, withPrv);
                    // Adjust values are used up by the connector and cleared so they are not
                    // applied again.
                    fill.adjustValues = null;
                } else if (bounds[1] == 0x13 && fill != null) {
                    // In word processing without withPrv, arc data is only stored, keyed by object
                    // id, for later use. Nothing is stored when cacheContext is null.
                    if (!withPrv && applicationType == 1) {
                        int[] paras = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0};//0-9 弧线数据; 10 arcStart; 11 arcEnd; 12 水平翻转; 13 垂直翻转
                        if (fill.arcData != null)
                            System.arraycopy(fill.arcData, 0, paras, 0, 10);

                        paras[10] = fill.arcStart;
                        paras[11] = fill.arcEnd;
                        paras[12] = BitFlags.isBitSet(bounds[3], 6) ? 1 : 0;
                        paras[13] = BitFlags.isBitSet(bounds[3], 7) ? 1 : 0;
                        if (cacheContext != null) {
                            if (cacheContext.drawingManager.arcData == null)
                                cacheContext.drawingManager.arcData = new HashMap<>();
                            cacheContext.drawingManager.arcData.put(currentShape.getObjectID(), paras);
                        }
                    } else {
                        Arc arc = (Arc) currentShape.getShapeByPointer();
                        if (fill.arcData != null) {
                            fill.applyArcData(currentShape);
                        } else {
                            float x = currentShape.getX();
                            float y2 = currentShape.getY2();
                            float width = currentShape.getWidth();
                            float height = currentShape.getHeight();
                            // With no arc data, the arc is drawn as a quarter of an oval twice the
                            // shape's size, running from the top left (x, y2 - height) to the
                            // bottom right (x + width, y2).
                            arc.setOvalData(width * 2, height * 2, x, y2);
                            arc.setMorphPoint(new com.android.java.awt.geom.k.b_2(x, y2 - height), 0);
                            arc.setMorphPoint(new com.android.java.awt.geom.k.b_2(x + width, y2), 1);
                        }
                        arc.initData(currentShape, 0x13);
                        // Bits 6 and 7 of bounds[3] hold the horizontal and vertical flips.
                        boolean hFlip = BitFlags.isBitSet(bounds[3], 6);
                        boolean vFlip = BitFlags.isBitSet(bounds[3], 7);
                        if (hFlip || vFlip) {
                            arc.flip(hFlip, vFlip);
                            if (hFlip) currentShape.setHorizontalFlip(true);
                            if (vFlip) currentShape.setVerticalFlip(true);
                        }
                    }
                }
            } else {
                Line liner = (Line) currentShape.getShapeByPointer();
                // The line is rebuilt as type 3 only outside word processing or with withPrv, and
                // only for 0x14 or a line that has no points.
                if ((withPrv || applicationType != 1) && (bounds[1] == 0x14 || liner.getPointsList() == null)) {
                    liner.setLineType(3);
                    liner.redressList();
                }
                // Only bounds[1] value 0 can be an ink mark.
                if (bounds[1] == 0 && fill.inkMark) {
                    liner.setIsInkMark(true);
                    currentShape.setLineAttLib(BorderAttrHelper.setLineAttr(sheet.getParent().getSharedAttrLib(), currentShape.getLineAttRow(), currentShape.getLineAttLib(), 1));
                }
            }
        }
    }

    private int[] readIntArray() throws IOException {
        int len = reader.readVarInt();
        // The bound keeps len * 2 from overflowing. The stored count is doubled, so a count of 3
        // yields 6 values.
        if (len < 0 || len > Integer.MAX_VALUE / 2) {
            throw new IOException("Invalid array length: " + len);
        }
        len *= 2;
        reader.seekRelative(2);
        int type = reader.readVarInt();
        // Type 0xFFF0 is read the same way as type 4, one var int per value. Any other type reads
        // full ints.
        if (type == 0x0000FFF0) type = 4;
        // Capacity starts at no more than 1024 and grows only as values are actually read, so a
        // large length from the stream does not force a large allocation up front.
        int[] im = new int[Math.min(len, 1024)];

        if (type == 4) {
            for (int i = 0; i < len; i++) {
                if (i == im.length) {
                    im = Arrays.copyOf(im, nextCapacity(im.length, len));
                }
                im[i] = reader.readVarInt();
            }
        } else {
            for (int i = 0; i < len; i++) {
                if (i == im.length) {
                    im = Arrays.copyOf(im, nextCapacity(im.length, len));
                }
                im[i] = reader.readInt();
            }
        }
        return im;
    }

    /**
     * Grows a buffer toward total: doubles while doubling stays below total, then jumps straight
     * to total, so capacity never passes total and current * 2 cannot overflow. For total 3000 the
     * steps are 1024, 2048, 3000.
     */
    private static int nextCapacity(int current, int total) {
        return current >= total - current ? total : current * 2;
    }

    private void skipRecord(int type) throws IOException {
        int localStartPos = reader.getMark();
        // The length fields sit 10 bytes into the record. After reading them, the stream jumps to
        // the record start plus type, so type acts as a byte offset here.
        reader.seekRelative(10);
        int len = reader.readVarInt();
        int cbExtra = reader.readVarInt();
        reader.skip(localStartPos + type);
        if (len > 0) {
            int hasLight = reader.readByte() & 0xFF;
            int max = 0;
            if (hasLight == 1) {
                max = 8222;
            } else {
                max = 8224;
            }
            // Character data is skipped in chunks of at most max bytes. When the flag is 1, each
            // unit takes two bytes. For example, len 5000 with flag 1 gives 10000 bytes: a step of
            // 8222, then 1778.
            if (len > max) {
                // This branch steps back over the flag byte before skipping. The shorter branch
                // skips after it.
                reader.skip(reader.getMark() - 1);
                len *= hasLight + 1;
                while (len > max) {
                    reader.seekRelative(max);
                    len -= max;
                }
                reader.seekRelative(len);
            } else {
                reader.seekRelative(len * (hasLight + 1));
            }
        }
        if (cbExtra > 0) {
            reader.seekRelative(cbExtra);
        }
    }

    private int[] readGuideValues(int[] adj, int shapetype) throws IOException {
        if (adj == null)
            return null;

        // Shape type 0 reads nothing from the stream and gets the default set. Its second entry is
        // (adj.length - 2) / 2, so 10 adjust values give 4.
        if (shapetype == 0)
            return new int[]{16384, (adj.length - 2) / 2, 24576, 32768};

        int[] result = null;
        int len = reader.readVarInt();
        reader.seekRelative(2);
        int type = reader.readVarInt();
        if (type == 0x00000002) {
            if (len == 0) {
                result = new int[]{16384, (adj.length - 2) / 2, 24576, 32768};
            } else {
                if (len < 0) {
                    throw new IOException("Invalid array length: " + len);
                }
                result = new int[Math.min(len, 1024)];
                for (int i = 0; i < len; i++) {
                    if (i == result.length) {
                        result = Arrays.copyOf(result, nextCapacity(result.length, len));
                    }
                    result[i] = reader.readVarInt();
                }
            }
        } else if (type == 4 || type == 8) {
            if (len == 0) {
                currentShape.getShapeByPointer().setPathElementForFC(2, "true");
            }
            result = new int[]{16384, (adj.length - 2) / 2, 24576, 32768};
        }
        return result;
    }

    /**
     * 读取图形的控制点(handle)并生成对应的 v:h 描述
     *
     * @throws IOException
     */
    private void appendHandlers(StringBuffer sb, BaseShape shape) throws IOException {
        int count = reader.readVarInt();
        // A zero or negative count leaves both the shape and sb untouched.
        if(count <= 0) return;

        String[] rs = new String[Math.min(count, 1024)];
        reader.seekRelative(4);
        int range;
        // Every layout consumes the same 36 bytes per handle: the range int plus eight more ints.
        // The 8200 and 36 layouts get their last four bytes from the seek of 8 below. The read
        // order must follow the record layout.
        for (int i = 0; i < count; i++) {
            if (i == rs.length) {
                rs = Arrays.copyOf(rs, nextCapacity(rs.length, count));
            }
            range = reader.readInt();
            // sb is shared and cleared for each handle, so the caller's buffer holds only the last
            // handle's text afterwards.
            sb.setLength(0);
            sb.append("<v:h ");
            sb.append("position=\"");
            if (range == 8200) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("polar=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("radiusrange=\"");
            } else if (range == 36) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("switch=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("xrange=\"");
            } else {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                int polarX = reader.readInt();
                int polarY = reader.readInt();
                // polar is written only when either coordinate is nonzero.
                if (polarX != 0 || polarY != 0) {
                    sb.append("polar=\"");
                    sb.append(FcShapeLayout.alignmentName(polarX));
                    sb.append(",");
                    sb.append(FcShapeLayout.alignmentName(polarY));
                    sb.append("\" ");
                }
                sb.append("xrange=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                sb.append("yrange=\"");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\"/>");
            }
            // radiusrange 或 xrange 的取值
            if (range == 8200 || range == 36) {
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append(",");
                sb.append(FcShapeLayout.alignmentName(reader.readInt()));
                sb.append("\" ");
                reader.seekRelative(8);
            }
            rs[i] = sb.toString();
        }
        shape.setHandlerForFC(rs, true);
    }
}
