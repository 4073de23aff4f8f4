/*
 * Serializes one chart group into the record stream, using chart attributes stored in a
 * DoorsSheet. writeChart splits the options into a chart type and subtype, stores them in fields
 * along with the group index and the sheet index, and then calls the private writers in a fixed
 * order. Those fields are the shared state, so the private writers only produce meaningful output
 * after writeChart has set them. Each writer tests the type and subtype to decide whether and how
 * to emit its record. It reads attributes through ChartAttrUtil and replaces unset or out-of-range
 * values with defaults. The FillWriter taken from the ChartBiffWriter builds most line and fill
 * bytes, and its flags also pick branches; nested blocks are bracketed by matching
 * writeEndMarker(out, true) and writeEndMarker(out, false) calls.
 */
package emo.fc.chart;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.DoorsSheet;
import emo.commonkit.BitFlags;

import java.io.IOException;

/**
 * Writes the records of one chart group, built from the chart attributes
 * stored in the document.
 */
public class ChartRecordWriter {

    /**
     * The upper 16 bits of the options passed to writeChart. Most writers branch on it and return
     * early, or skip records, for types they do not handle.
     */
    private int chartType;
    /**
     * Taken from the options by BitFlags.bits in writeChart. Several writers give subtypes 2 and 5
     * a shared branch.
     */
    private int chartSubtype;
    /**
     * The group index set by writeChart. writeSeriesOrder replaces a negative value with 0 before
     * passing it on.
     */
    private int seriesOrder;
    /**
     * Passed as the row argument to most attribute reads. The value 58 also switches several reads
     * to a different attribute id, such as 16424 instead of 16425 or 16418 instead of 16419.
     */
    private int sheetIndex;
    private RandomAccessStream out;
    private DoorsSheet document;
    private int handle;
    /**
     * Kept only to hand to the CellStyleWriter created in writePlotArea.
     */
    private ChartBiffWriter context;
    /**
     * The style writer obtained from the ChartBiffWriter. Its flags (hasFillColor, lineWidth,
     * colorIsPattern, flipped) pick branches here, and it builds most of the line and fill byte
     * arrays.
     */
    private FillWriter helper;

    /**
     * Stores the collaborators only. writeChart must run afterwards to set the type, subtype,
     * order and sheet fields, because every private writer reads them.
     */
    public ChartRecordWriter(RandomAccessStream stream, DoorsSheet doc, int handleId, ChartBiffWriter bw) {
        this.out = stream;
        this.document = doc;
        this.handle = handleId;
        this.context = bw;
        this.helper = bw.getStyleWriter();
    }

    /**
     * Writes the default line, fill and marker records of the chart group,
     * with the entries that depend on the chart type and subtype.
     */
    private void writeChartHeader() throws IOException {
        // The sequence starts with record 4102. The writeEndMarker(out, true) below is closed by
        // the writeEndMarker(out, false) at the end of the method.
        out.skipTo(4102);

        out.skipTo(8);
        out.truncate(4);

        out.skipTo(65533);
        out.truncate(2);

        helper.writeEndMarker(out, true);

        out.skipTo(4191);
        out.skipTo(2);
        // Type 10 always passes 1. Types 11 and 12 start from 257 and 256, and subtypes 2 and 5
        // add 256 to that, e.g. type 11 subtype 5 passes 513. Every other type takes truncate(2)
        // instead.
        if (chartType == 10 || chartType == 11 || chartType == 12) {
            if (chartType == 10) {
                out.skipTo(1);
            } else if (chartType == 11) {
                if (chartSubtype == 2 || chartSubtype == 5) {
                    out.skipTo(513);
                } else {
                    out.skipTo(257);
                }
            } else if (chartSubtype == 2 || chartSubtype == 5) {
                out.skipTo(512);
            } else {
                out.skipTo(256);
            }
        } else {
            out.truncate(2);
        }
        byte[] borderRecord;
        // The default line spec built from index 0. For type 4 subtype 0, five bytes of the
        // returned array are overwritten in place before it is written, so the array must hold at
        // least 15 bytes.
        borderRecord = helper.buildLineSpec(0, -1, -1, 0);
        if (chartType == 4 && chartSubtype == 0) {
            borderRecord[8] = 5;
            borderRecord[10] = -1;
            borderRecord[11] = -1;
            borderRecord[12] = 8;
            borderRecord[14] = 77;
        }
        out.write(borderRecord);
        byte[] fillRecord = helper.buildFillDescriptor(0, -1, false);
        out.write(fillRecord);
        // Record 4107 is written for type 3 except subtypes 2 and 5, and for type 6. For type 3,
        // subtypes below 2 take truncate(2). Higher subtypes pass an angle read from attribute
        // 16424 on sheet 58 or 16425 elsewhere, with 25 substituted when the angle is negative.
        if (chartType == 3 && chartSubtype != 2 && chartSubtype != 5) {
            out.skipTo(4107);
            out.skipTo(2);
            if (chartSubtype < 2) {
                out.truncate(2);
            } else {
                int theta;
                if (sheetIndex == 58) {
                    theta = ChartAttrUtil.readIntSimple(document, handle, 196608, 16424);
                } else {
                    theta = ChartAttrUtil.readIntSimple(document, handle, 196608, 16425);
                }
                if (theta >= 0) {
                    out.skipTo(theta);
                } else {
                    out.skipTo(25);
                }
            }
        } else if (chartType == 6) {
            out.skipTo(4107);
            out.skipTo(2);
            if (chartSubtype != 0) {
                // Any nonzero subtype of type 6 passes 25 when the helper's patternType is
                // negative and 10 otherwise.
                out.skipTo(helper.patternType < 0 ? 25 : 10);
            } else {
                out.truncate(2);
            }
        }

        // Because && binds tighter than ||, this holds for type 4 with a subtype other than 1 or
        // 2, or for type 8 subtype 1. The type 8 case passes 2 and the type 4 case passes 1.
        if (chartType == 4 && chartSubtype != 1 && chartSubtype != 2 || chartType == 8 && chartSubtype == 1) {
            out.skipTo(4189);
            out.skipTo(2);
            if (chartType == 8 && chartSubtype == 1) {
                out.skipTo(2);
            } else {
                out.skipTo(1);
            }
        }

        out.skipTo(4105);
        out.skipTo(20);
        out.truncate(8);

        // Type 2 subtypes below 3, type 4 subtypes 2 and 4, and type 7 subtype 0 take truncate(4).
        // All other combinations pass 2 and then 1 instead.
        if (chartType == 2 && chartSubtype < 3 || chartType == 4 && chartSubtype == 2 || chartType == 4 && chartSubtype == 4 || chartType == 7 && chartSubtype == 0) {
            out.truncate(4);
        } else {
            out.skipTo(2);
            out.skipTo(1);
        }

        out.skipTo(77);
        out.skipTo(77);

        out.skipTo(100);
        out.truncate(2);

        helper.writeEndMarker(out, false);
    }

    /**
     * Writes the two bracketed line-and-fill blocks that are enabled by
     * attribute -120.
     */
    private void writeDataLabels() throws IOException {

        // Both blocks are written only when attribute -120 reads exactly 1. Any other value,
        // including -1, skips the whole method.
        int showValues = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, -120);
        if (showValues != 1) {
            return;
        }

        // Fill and line indices for the values block (attributes 63 and 78) and the series name
        // block (64 and 81). A value of -1 steers each branch below toward its default.
        int valueFillIdx = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, 63);
        int valueLineIdx = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, 78);

        int seriesFillIdx = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, 64);
        int seriesLineIdx = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, 81);

        out.skipTo(4157);
        out.skipTo(2);

        // Read once and passed in both 4157 records.
        int borderStyle = ChartAttrUtil.readIntAttrWithRow(document, handle, 196608, sheetIndex, -119);

        out.skipTo(borderStyle);

        helper.writeEndMarker(out, true);

        // The line color stored for the line index, read under key 268435456 | 0x1f, which is
        // 0x1000001F. A result of -1 or 0 lets the BorderStyles color for the helper's fillType
        // take over when hasFillColor is set.
        int vLineColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x1f, valueLineIdx, -155);

        // Values Line
        
        if (helper.hasFillColor && (vLineColor == -1 || vLineColor == 0)) {
        	// Branch order matters. The BorderStyles slot 26 color wins when hasFillColor is set
        	// and there is no stored color. Next comes a stored line index when lineWidth is 0,
        	// then writeColorFill(1) when lineWidth is 1, and otherwise the default spec from
        	// index 0.
        	Color color;
        	color = BorderStyles.getLineColor(helper.fillType, 26);
            out.write(helper.buildSolidFill(0, color, 1));
        } else if (valueLineIdx != -1 && helper.lineWidth == 0) {
            out.write(helper.buildLineSpec(valueLineIdx, 0, -1, 0));
        } else if (helper.lineWidth == 1) {
            writeColorFill(1, false);
        } else {
            out.write(helper.buildLineSpec(0, -1, -1, 0));
        }

        // The fill color for the fill index, read under key 268435456 | 0x17 with attribute -210.
        // A result of -1 or 0 again lets slot 26 win when hasFillColor is set.
        int vFillColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x17, valueFillIdx, -210);
        // Values Fill
        if (helper.hasFillColor && (vFillColor == -1 || vFillColor == 0)) {
            // A three-slot array passed both to getFillPaint and, with the returned paint, to
            // writeFill.
            Object[] vColorResult = new Object[3];
            Paint paint = BorderStyles.getFillPaint(helper.fillType, 26, null, vColorResult);
            helper.writeFill(out, paint, vColorResult, false);
        } else if (valueFillIdx != -1 && vFillColor != 0 || helper.lineWidth != 0) {
            // Reached when a fill index is set and its color is nonzero, or whenever lineWidth is
            // nonzero, since || binds looser than &&. lineWidth 1 writes the automatic-color fill.
            // Otherwise the stored descriptor is written, plus shape data when colorIsPattern is
            // set.
            if (helper.lineWidth == 1) {
                writeColorFill(0, true);
            } else {
                out.write(helper.buildFillDescriptor(valueFillIdx, 0, false));
                if (helper.colorIsPattern) {
                    helper.writeShapeData(out, valueFillIdx, false);
                }
            }
        } else {
            // A fallback record 4106 built inline from DEFAULT_VALUE_FILL: its red, green and blue
            // bytes, then the palette index that shapeStyle maps its RGB value to.
            out.skipTo(4106);
            out.skipTo(16);
            Color c = ColorUtil.DEFAULT_VALUE_FILL;
            out.writeByte(c.getRed());
            out.writeByte(c.getGreen());
            out.writeByte(c.getBlue());
            out.truncate(5);
            out.skipTo(1);
            out.skipTo(0);
            out.skipTo(helper.shapeStyle.toPaletteIndex(c.getRGB()));
            out.skipTo(24);
        }
        // Closes the block opened after the first 4157 record.
        helper.writeEndMarker(out, false);
        // End Values Fill

        out.skipTo(4157);
        // The series name block has the same layout as the values block, but it is fed by the
        // series indices and BorderStyles slot 27.
        out.skipTo(2);
        out.skipTo(borderStyle);

        helper.writeEndMarker(out, true);
        int seriesLineColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x1f, seriesLineIdx, -155);

        // Series Name Line

        if (helper.hasFillColor && (seriesLineColor == -1 || seriesLineColor == 0)) {
        	Color color;
                color = BorderStyles.getLineColor(helper.fillType, 27);
            out.write(helper.buildSolidFill(0, color, 1));
        } else if (seriesLineIdx != -1 && helper.lineWidth == 0) {
            out.write(helper.buildLineSpec(seriesLineIdx, 0, -1, 0));
        } else if (helper.lineWidth == 1) {
            writeColorFill(1, false);
        } else {
            out.write(helper.buildLineSpec(0, -1, -1, 0));
        }
        // 0x10000017 equals 268435456 | 0x17, the same key used for the values fill.
        int sFillColor = ChartAttrUtil.readIntAttrChecked(document, 0x10000017, seriesFillIdx, -210);
        // Series Name Fill
        if (helper.hasFillColor && (sFillColor == -1 || sFillColor == 0)) {
            Object[] sColorResult = new Object[3];
            Paint paint = BorderStyles.getFillPaint(helper.fillType, 27, null, sColorResult);
            helper.writeFill(out, paint, sColorResult, false);

        } else if (seriesFillIdx != -1 && sFillColor != 0 || helper.lineWidth != 0) {
            if (helper.lineWidth == 1) {
                // Unlike the values block, this passes forBarUp as false, which changes the
                // argument AppUtil.getAutoColor receives.
                writeColorFill(0, false);
            } else {
                out.write(helper.buildFillDescriptor(seriesFillIdx, 0, false));
                if (helper.colorIsPattern) {
                    helper.writeShapeData(out, seriesFillIdx, false);
                }
            }

        } else {
            // The same inline fallback as in the values block, but built from DEFAULT_NAME_FILL.
            out.skipTo(4106);
            out.skipTo(16);
            Color c = ColorUtil.DEFAULT_NAME_FILL;
            out.writeByte(c.getRed());
            out.writeByte(c.getGreen());
            out.writeByte(c.getBlue());
            out.truncate(5);
            out.skipTo(1);
            out.skipTo(0);
            out.skipTo(helper.shapeStyle.toPaletteIndex(c.getRGB()));
            out.skipTo(24);
        }

        helper.writeEndMarker(out, false);

        // End Series Name Fill
    }

    /**
     * Writes the position block and, when needed, the frame with its line
     * and fill settings.
     */
    private void writePlotArea(double[] pointRatio) throws IOException {
        // Record 4117 carries the size and position. The ratios from attributes 16221 to 16224 are
        // scaled by 4000, so a width ratio of 0.5 becomes 2000.
        out.skipTo(4117);
        out.skipTo(20);

        float widthRatio = ChartAttrUtil.readFloatSimple(document, handle, 0x70000, 16221);
        float heightRatio = ChartAttrUtil.readFloatSimple(document, handle, 0x70000, 16222);
        
        float xRatio = ChartAttrUtil.readFloatSimple(document, handle, 0x70000, 16223);
        float yRatio = ChartAttrUtil.readFloatSimple(document, handle, 0x70000, 16224);
        
        // The size or the offset counts as manual only when both of its ratios are positive; a
        // single positive ratio is ignored.
        boolean manualSize = widthRatio > 0 && heightRatio > 0;
        boolean manualOffset = xRatio > 0 && yRatio > 0;

        int width = (int) (widthRatio * 4000),
                height = (int) (heightRatio * 4000),
                x = (int) (xRatio * 4000),
                y = (int) (yRatio * 4000);
        // A mode outside 1 to 5 falls back to 4 unless a manual size is present. With a manual
        // size, an out-of-range mode reaches the default case, and modeNum is then replaced by 7
        // anyway.
        int mode = ChartAttrUtil.readIntSimple(document, handle, 0x70000, 16220);
        int modeNum;
        if ((mode < 1 || mode > 5) && !manualSize) {
            mode = 4;
        }

        // Modes 1, 2, 3 and 5 map to a modeNum one below the mode and fill in their own default
        // width and height, but only where the scaled value is negative. Mode 4 and the default
        // case leave this to the generic fallback below.
        switch (mode) {
            case 1:
                modeNum = 0;
                if (width < 0) {
                    width = 1509;
                }

                if (height < 0) {
                    height = 3583;
                }
                break;
            case 2:
                modeNum = 1;
                if (width < 0) {
                    width = 3580;
                }

                if (height < 0) {
                    height = 46;
                }
                break;
            case 3:
                modeNum = 2;
                if (width < 0) {
                    width = 1509;
                }

                if (height < 0) {
                    height = 46;
                }
                break;
            case 4:
            default:
                modeNum = 3;
                break;
            case 5:
                modeNum = 4;
                if (width < 0) {
                    width = 19;
                }

                if (height < 0) {
                    height = 1344;
                }
                break;

        }
        // A manual size overrides the number derived from the mode. For example, mode 2 with both
        // size ratios at 0.3 passes 7, with a width and height of 1200.
        if (manualSize) {
            modeNum = 7;
        }
        

        // Without point ratios the offset cannot be computed, so the second rectangle falls back
        // to the origin 0, 0.
        if (pointRatio == null) {
            manualOffset = false;
        }

        // The generic fallback replaces both dimensions if either one is still negative, so a
        // valid width is reset along with a negative height.
        if (width < 0 || height < 0) {
            width = 3153;
            height = 1270;
        }
        // The origin gets the same treatment: one negative coordinate replaces both.
        if (x < 0 || y < 0) {
            x = 798;
            y = 1082;
        }
        out.skipBytes(width);
        out.skipBytes(height);
        out.skipBytes(x);
        out.skipBytes(y);
        out.writeByte(modeNum);
        out.writeByte(1);

        // The flag starts at 2. An automatic size ORs in 13 to give 15, and a nonzero attribute
        // 16225 ORs in 16, so an automatic size with that attribute set passes 31.
        int flag = 2;
        if (!manualSize) {
            flag |= 13;
        }
        int pattern = ChartAttrUtil.readIntSimple(document, handle, 0x70000, 16225);
        if (pattern != 0) {
            flag |= 16;
        }

        out.skipTo(flag);

        helper.writeEndMarker(out, true);

        // Record 4175 repeats the rectangle. With a manual offset, each coordinate is the point
        // ratio times the offset ratio minus 3.5, truncated toward zero: 4000 × 0.25 − 3.5 = 996.5
        // becomes 996.
        out.skipTo(4175);
        out.skipTo(20);
        out.skipTo(5);
        int xCoord, yCoord;
        if (manualOffset) {      
            xCoord = (int) (pointRatio[0] * xRatio - 3.5);
            yCoord = (int) (pointRatio[1] * yRatio - 3.5);
            out.skipTo(1);
            // The computed coordinates replace x and y only when both point ratios are positive.
            // Otherwise the scaled or fallback values from the first rectangle are reused.
            if (pointRatio[0] > 0 && pointRatio[1] > 0) {
                x = xCoord;
                y = yCoord;
            }
        } else {
            // An automatic offset passes 2 and zeroes the origin, while the width and height keep
            // the first rectangle's values.
            out.skipTo(2);
            x = 0;
            y = 0;
        }

        out.skipBytes(width);
        out.skipBytes(height);
        out.skipBytes(x);
        out.skipBytes(y);

        int shapeStyle = 0;
        // Any nonzero stored value for attribute -184 selects shape style 1 for the cell written
        // next.
        int frameStyle = ChartAttrUtil.readIntAttrStoredFlag(document, handle, 0x70000, -184);
        if (frameStyle != 0) {
            shapeStyle = 1;
        }

        new CellStyleWriter(out, document, handle, context).writeCell(7, -1, shapeStyle);

        int insetMode = ChartAttrUtil.readIntAttrStoredFlag(document, handle, 0x70000, -185);
        // The 2 bit of attribute -185 marks automatic mode, which changes the value passed after 4
        // from 0 to 4.
        boolean autoMode = ((insetMode & 2) == 2);
        int autoColor = ChartAttrUtil.readIntAttrStoredFlag(document, handle, 0x70000, 19);
        int fillType = ChartAttrUtil.readIntAttrStoredFlag(document, handle, 0x70000, 27);
        // autoColor (attribute 19) serves as the fill index and fillType (attribute 27) as the
        // line index. The frame block is written when either index is stored, in automatic mode,
        // with a manual offset, or when the helper has a fill color.
        if (autoColor != -1 || fillType != -1 || autoMode || manualOffset || helper.hasFillColor) {
            out.skipTo(4146);
            out.skipTo(4);
            out.skipTo(autoMode ? 4 : 0);
            out.skipTo(manualOffset ? 0 : 1);
            helper.writeEndMarker(out, true);
            int vLineColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x1f, fillType, -155);

            // Border Line
            if (helper.hasFillColor && (vLineColor == -1 || vLineColor == 0)) {
                // With a helper fill color and no stored line color, the border takes both its
                // color and its weight from BorderStyles slot 2.
                Color color = BorderStyles.getLineColor(helper.fillType, 2);
                int opacity = BorderStyles.getAreaBorderWeight(helper.fillType, 2);
                out.write(helper.buildSolidFill(0, color, opacity));
            } else {
                out.write(helper.buildLineSpec(fillType, 0, -1, 0));
            }
            int vFillColor = ChartAttrUtil.readIntAttrChecked(document, 0x10000017, autoColor, -210);

            // Plot Area Fill
            if (helper.hasFillColor && (vFillColor == -1 || vFillColor == 0)) {
                Object[] colorResult = new Object[3];

                Paint paint = BorderStyles.getFillPaint(helper.fillType, 2, null, colorResult);
                helper.writeFill(out, paint, colorResult, false);
            } else {
                out.write(helper.buildFillDescriptor(autoColor, 0, false));
                if (helper.colorIsPattern) {
                    helper.writeShapeData(out, autoColor, false);
                }
            }
            helper.writeEndMarker(out, false);
        }
        // Closes the block opened after record 4117. The inner frame block, when present, has
        // already been closed just above.
        helper.writeEndMarker(out, false);
    }

    /**
     * Writes record 4154 for the chart types and subtypes that need it.
     */
    private void writeSeriesStyle() throws IOException {
        // Attribute -103 drives two flags. markerStyle is 0 when the attribute is unset (-1) for
        // types other than 5 and 13, or when isBitSet(pattern, 1) holds, and 1 otherwise. Then 4
        // is ORed in when the attribute is unset or isBitSet(pattern, 0) holds.
        int pattern = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -103);
        int markerStyle;
        if ((pattern == -1 && chartType != 5 && chartType != 13) || (pattern != -1 && BitFlags.isBitSet(pattern, 1))) {
            markerStyle = 0;
        } else {
            markerStyle = 1;
        }
        if (pattern == -1 || BitFlags.isBitSet(pattern, 0)) {
            markerStyle |= 4;
        }

        // When unset (-1), this defaults to 15 for subtype 6, for type 5 and for type 13 subtypes
        // 0 and 1, and to 0 otherwise. The value is then doubled, so the default of 15 passes 30.
        int markerSizeInt = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -69);
        int markerShapeFlag;
        if (markerSizeInt == -1) {
            if (chartSubtype == 6 || chartType == 5 || (chartType == 13 && (chartSubtype == 0 || chartSubtype == 1))) {
                markerShapeFlag = 15;
            } else {
                markerShapeFlag = 0;
            }
        } else {
            markerShapeFlag = markerSizeInt;
        }

        markerShapeFlag *= 2;

        // Defaults to 100 when unset and is clamped to the range 5 to 500, so 3 becomes 5 and 800
        // becomes 500.
        int markerSize = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -100);
        if (markerSize == -1) {
            markerSize = 100;
        }
        if (markerSize < 5) {
            markerSize = 5;
        } else if (markerSize > 500) {
            markerSize = 500;
        }
        // Record 4154 has three layouts chosen by else-if, so at most one is written. The first
        // covers type 13 and the listed type 0, 1, 5 and 2 combinations, the second type 3
        // subtypes 1 and 3, and the third types 10 to 12. Any other combination writes nothing.
        if (chartType == 13 || ((chartType == 0 || chartType == 1 || chartType == 5) && chartSubtype > 2) || (chartType == 2 && chartSubtype == 6)) {
            out.skipTo(4154);
            out.skipTo(14);

            // Both -1 and 0x7fffffff count as unset here. Type 13 subtypes 2 and 3 then pass 0,
            // and everything else passes 20.
            int lblFlag = ChartAttrUtil.readIntAttrFlagRow(document, handle, 0x30000, sheetIndex, -380, false);
            if (lblFlag == -1 || lblFlag == 0x7fffffff) {
                if (chartType == 13 && (chartSubtype == 2 || chartSubtype == 3)) {
                    out.skipTo(0);
                } else {
                    out.skipTo(20);
                }
            } else {
                out.skipTo(lblFlag);
            }

            // The same rule applies to attribute -381, with defaults of 90 and 15.
            lblFlag = ChartAttrUtil.readIntAttrFlagRow(document, handle, 0x30000, sheetIndex, -381, false);
            if (lblFlag == -1 || lblFlag == 0x7fffffff) {
                if (chartType == 13 && (chartSubtype == 2 || chartSubtype == 3)) {
                    out.skipTo(90);
                } else {
                    out.skipTo(15);
                }
            } else {
                out.skipTo(lblFlag);
            }

            out.skipTo(markerShapeFlag);

            out.skipTo(markerSize);

            // The stored -379 value is passed first. The variable is then reused for the closing
            // flag, which starts at 22, 21 or 20 depending on the type and subtype.
            int lineColorIdx = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -379);
            out.skipTo(lineColorIdx);
            out.skipTo(150);
            if (chartSubtype == 3 && chartType != 5 && chartType != 13) {
                lineColorIdx = 22;
            } else if (chartSubtype == 6 || chartType == 5 || chartType == 13) {
                lineColorIdx = 21;
            } else {
                lineColorIdx = 20;
            }

            // The masks clear flag bits according to the pattern: & 0xfe clears the 1 bit (21
            // becomes 20) and & 0xfb clears the 4 bit (22 becomes 18). markerStyle is then ORed
            // in, e.g. type 0 subtype 3 with the pattern unset gives 22 | 4 = 22.
            if (BitFlags.isBitSet(pattern, 1) && pattern != -1) {
                lineColorIdx &= 0xfe;
            }

            if (!BitFlags.isBitSet(pattern, 0) && pattern != -1) {
                lineColorIdx &= 0xfb;
            }
            out.skipTo(lineColorIdx | markerStyle);
        } else if (chartType == 3 && (chartSubtype == 1 || chartSubtype == 3)) {
            out.skipTo(4154);
            out.skipTo(14);
            out.truncate(2);

            // 0x7fffffff gives 30. Any other value, including -1, is clamped to the range 10 to
            // 80, so -1 becomes 10.
            int tlFlag = ChartAttrUtil.readIntAttrFlagRow(document, handle, 0x30000, sheetIndex, -381, false);
            if (tlFlag == 0x7fffffff) {
                tlFlag = 30;
            } else {
                if (tlFlag < 10) {
                    tlFlag = 10;
                } else if (tlFlag > 80) {
                    tlFlag = 80;
                }
            }
            out.skipTo(tlFlag);

            out.skipTo(markerShapeFlag);

            // Re-reads attribute -100 without the 5 to 500 clamp that markerSize gets; only -1 is
            // replaced, by 100.
            int saft = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -100);
            if (saft == -1) {
                saft = 100;
            }
            out.skipTo(saft);

            out.skipTo(100);
            out.skipTo(150);
            out.skipTo(markerStyle);
        } else if (chartType == 10 || chartType == 11 || chartType == 12) {
            out.skipTo(4154);
            out.skipTo(14);
            int lblFlag = ChartAttrUtil.readIntAttrFlagRow(document, handle, 0x30000, sheetIndex, -380, false);
            if (lblFlag == -1 || lblFlag == 0x7fffffff) {
                out.skipTo(20);
            } else {
                out.skipTo(lblFlag);
            }
            lblFlag = ChartAttrUtil.readIntAttrFlagRow(document, handle, 0x30000, sheetIndex, -381, false);
            if (lblFlag == -1 || lblFlag == 0x7fffffff) {
                out.skipTo(15);
            } else {
                out.skipTo(lblFlag);
            }
            out.skipTo(markerShapeFlag);

            out.skipTo(markerSize);

            int saft = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -379);
            out.skipTo(saft);
            out.skipTo(150);

            // Here subtypes 0 and 3 start at 22, subtype 6 at 21 and the rest at 20, before the
            // same masking as in the first layout.
            int flag;
            if (chartSubtype == 3 || chartSubtype == 0) {
                flag = 22;
            } else if (chartSubtype == 6) {
                flag = 21;
            } else {
                flag = 20;
            }
            
            if (BitFlags.isBitSet(pattern, 1) && pattern != -1) {
                flag &= 0xfe;
            }

            if (!BitFlags.isBitSet(pattern, 0) && pattern != -1) {
                flag &= 0xfb;
            }

            out.skipTo(flag | markerStyle);
        }
    }

    /**
     * Writes record 4122 with the subtype option, only for chart type 5.
     */
    private void writePieOptions() throws IOException {
        if (chartType != 5) {
            return;
        }
        out.skipTo(4122);
        out.skipTo(2);

        // Subtypes 1 and 4 write 5 and subtypes 2 and 5 write 7; all others take the truncate(2)
        // form.
        switch (chartSubtype) {
            case 1:
            case 4:
                out.skipTo(5);
                break;
            case 2:
            case 5:
                out.skipTo(7);
                break;
            default:
                out.truncate(2);
        }
    }

    /**
     * Writes record 4119 with the overlap, the gap width and the subtype flags.
     */
    private void writeGapWidth() throws IOException {
        // Only types 0, 1, 10, 11 and 12 get record 4119.
        if (chartType != 0 && chartType != 1 && chartType != 10 && chartType != 11 && chartType != 12) {
            return;
        }
        out.skipTo(4119);
        out.skipTo(6);
        // An overlap outside -100 to 100 becomes 0 for subtypes 0 and 3 and 100 for the others.
        // The value is passed negated, so a stored 50 passes -50.
        int overlapValue = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -132);
        if (overlapValue < -100 || overlapValue > 100) {
            if (chartSubtype == 0 || chartSubtype == 3) {
                overlapValue = 0;
            } else {
                overlapValue = 100;
            }
        }
        out.skipTo(-overlapValue);
        // A gap outside 0 to 500 becomes 150.
        int gap = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -133);
        if (gap < 0 || gap > 500) {
            gap = 150;
        }

        out.skipTo(gap);
        // Types 0 and 1 start from 8 and 9. Subtypes 1 and 4 OR in 2 (8 becomes 10), subtypes 2
        // and 5 OR in 6 (9 becomes 15), subtype 6 forces 0, and other subtypes keep the base
        // value.
        switch (chartType) {
            case 0:
            case 1:
                int opt;
                if (chartType == 1) {
                    opt = 9;
                } else {
                    opt = 8;
                }
                switch (chartSubtype) {
                    case 1:
                    case 4:
                        opt |= 2;
                        break;
                    case 2:
                    case 5:
                        opt |= 6;
                        break;
                    case 6:
                        opt = 0;
                        break;
                }
                out.skipTo(opt);
                break;
            case 10:
            case 11:
            case 12:
                // overlapValue is reused here as a subtype code after its own value has already
                // been passed. Unknown subtypes pass -1.
                switch (chartSubtype) {
                    case 1:
                        overlapValue = 2;
                        break;
                    case 2:
                        overlapValue = 6;
                        break;
                    case 3:
                        overlapValue = 1;
                        break;
                    case 4:
                        overlapValue = 3;
                        break;
                    case 5:
                        overlapValue = 7;
                        break;
                    case 0:
                    case 6:
                        overlapValue = 0;
                        break;
                    default:
                        overlapValue = -1;
                }
                out.skipTo(overlapValue);
		}
    }

    /**
     * Writes the 26-byte record for subtypes 2 and 5 of chart type 3.
     */
    private void writeDataSource() throws IOException {
        // Only type 3 subtypes 2 and 5 produce output. The buffer is assembled in full and written
        // with a single call.
        if (chartType != 3) {
            return;
        }
        if (chartSubtype == 2 || chartSubtype == 5) {
            // Unassigned bytes stay 0, such as bytes 7 and 25. Byte 4 is 1 for subtype 2 and 2 for
            // subtype 5, and byte 6 takes the low byte of the method read from attribute -114.
            byte[] buffer = new byte[26];
            buffer[0] = 'a';
            buffer[1] = 0x10;
            buffer[2] = 0x16;
            buffer[3] = 0x00;
            buffer[4] = (byte) (chartSubtype == 2 ? 1 : 2);

            int method = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -114);
            buffer[6] = (byte) method;
            int scatterOption;
            int maxIdx, autoIdx;
            // Sheet 58 uses one set of attribute ids and every other sheet uses another, for the
            // option, the numeric value and the automatic count.
            if (sheetIndex == 58) {
                scatterOption = 16418;
                maxIdx = 32683;
                autoIdx = 16420;
            } else {
                scatterOption = 16419;
                maxIdx = 32682;
                autoIdx = 16421;
            }

            // Only methods 0, 1 and 2 fill in a value. Each sets byte 5 to 1 when its value is
            // unset or equals its default (2, 2 and 10). Any other method leaves bytes 5, 8 to 11
            // and 16 to 23 at zero.
            if (method == 0) {
                int userNumericVal = ChartAttrUtil.readIntSimple(document, handle, 0x30000, scatterOption);
                int scatterOptionVal;
                if (userNumericVal == 2 || userNumericVal == -1) {
                    buffer[5] = 0x01;
                    scatterOptionVal = 2;
                } else {
                    scatterOptionVal = userNumericVal;
                }
                // A little-endian 16-bit value in bytes 8 and 9, so 300 gives 44 and 1.
                buffer[8] = (byte) scatterOptionVal;
                buffer[9] = (byte) (scatterOptionVal >> 0x08);
            } else if (method == 1) {
                Double d = ChartDataUtils.getNumericOption(document, handle, 0x30000, maxIdx);
                // A null result becomes -1 and is then treated as unset, so 2.0 is written with
                // byte 5 set.
                double minVal = d != null ? d : -1;
                if (minVal == 2 || minVal == -1) {
                    buffer[5] = 0x01;
                    minVal = (double) 2;
                }
                // The IEEE 754 bits of the double are stored little-endian in bytes 16 to 23.
                long v = Double.doubleToLongBits(minVal);
                buffer[16] = (byte) ((v));
                buffer[17] = (byte) ((v) >>> 0x08);
                buffer[18] = (byte) ((v) >>> 0x10);
                buffer[19] = (byte) ((v) >>> 0x18);
                buffer[20] = (byte) ((v) >>> 0x20);
                buffer[21] = (byte) ((v) >>> 0x28);
                buffer[22] = (byte) ((v) >>> 0x30);
                buffer[23] = (byte) ((v) >>> 0x38);
            } else if (method == 2) {
                int userNumericVal = ChartAttrUtil.readIntSimple(document, handle, 0x30000, autoIdx);
                if (userNumericVal == 10 || userNumericVal == -1) {
                    buffer[5] = 0x01;
                    userNumericVal = 10;
                }
                // Bytes 10 and 11 hold the count little-endian; the default of 10 gives 10 and 0.
                buffer[10] = (byte) (userNumericVal);
                buffer[11] = (byte) (userNumericVal >> 0x08);
            }

            // Values outside 5 to 200 become 75, stored as the low byte in byte 12 and m / 256 in
            // byte 13. Since m is at most 200 after this check, byte 13 is always 0.
            int m = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -113);
            if (m < 5 || m > 200) {
                m = 75;
            }

            buffer[12] = (byte) (m);
            buffer[13] = (byte) (m / 0x100);

            // The range is 0 to 200 with a default of 100, stored the same way in bytes 14 and 15.
            m = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -112);
            if (m < 0 || m > 200) {
                m = 100;
            }

            buffer[14] = (byte) (m);
            buffer[15] = (byte) (m / 0x100);

            buffer[24] = 0x01;
            out.write(buffer);
        }
    }

    /**
     * Writes record 4116, which ends with the series order.
     */
    private void writeSeriesOrder() throws IOException {
        out.skipTo(4116);
        out.skipTo(20);
        out.truncate(16);
        int order = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -458);
        // Passes 1 when attribute -458 is 1, or when it is unset (-1) for types 3 and 6. Anything
        // else takes truncate(2).
        if (order == 1 || (chartType == 3 || chartType == 6) && order == -1) {
            out.skipTo(1);
        } else {
            out.truncate(2);
        }

        // A negative group index is passed as 0.
        if (seriesOrder < 0) {
            seriesOrder = 0;
        }

        out.skipTo(seriesOrder);
    }

    /**
     * Writes the line records for subtypes 2 and 5 of chart type 3 and
     * the ones enabled by attributes -122 and -121.
     */
    private void writeSeriesFills() throws IOException {
        // Three independent sections follow, and each one that applies adds its own 4124 record,
        // so up to three can be written.
        if (chartType == 3 && (chartSubtype == 2 || chartSubtype == 5)) {
            out.skipTo(4124);
            out.skipTo(2);
            out.skipTo(2);

            int colorId;

            // With a helper fill color, the line comes from BorderStyles slot 43. A gradient
            // contributes its first color, and any other paint passes null as the color.
            if (helper.hasFillColor) {
                colorId = BorderStyles.getColorId(helper.fillType, 43);
                Paint paint = BorderStyles.getLineColor(helper.fillType, 43);
             
                if (paint instanceof Color) {
                    out.write(helper.buildSolidFill(colorId, (Color) paint, 1));
                } else if (paint instanceof TextureGradientPaint) {
                    out.write(helper.buildSolidFill(colorId, ((TextureGradientPaint) paint).getColors()[0], 1));
                } else {
                    out.write(helper.buildSolidFill(colorId, null, 1));
                }
            } else {
                // Without a helper fill color, a fixed record 4103 is written inline instead.
                out.skipTo(4103);
                out.skipTo(12);

                out.truncate(6);
                out.skipTo(65535);
                out.truncate(2);
                out.skipTo(79);
            }
        }

        // When attribute -122 equals 1, a record passing 0 is added, styled from the line index in
        // attribute 186 and BorderStyles slot 44. Attribute -121 below does the same, passing 1
        // with attribute 77 and slot 41.
        int xVal = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -122);
        if (xVal == 1) {
            out.skipTo(4124);
            out.skipTo(2);
            out.skipTo(0);
            int colorToken = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, 186);

            int vColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x1f, colorToken, -155);
            if (helper.hasFillColor && (vColor == -1 || vColor == 0)) {
                int colorId = BorderStyles.getColorId(helper.fillType, 44);
                int opacity = BorderStyles.getAreaBorderWeight(helper.fillType, 44);
                Paint paint = BorderStyles.getLineColor(helper.fillType, 44);
                if (paint instanceof Color) {
                    out.write(helper.buildSolidFill(colorId, (Color) paint, opacity));
                } else if (paint instanceof TextureGradientPaint) {
                    out.write(helper.buildSolidFill(colorId, ((TextureGradientPaint) paint).getColors()[0], opacity));
                } else {
                    out.write(helper.buildSolidFill(colorId, null, opacity));
                }
            } else {
                // The last argument here is 2, where the other line specs in this class pass 0.
                out.write(helper.buildLineSpec(colorToken, 0, -1, 2));
            }
        }

        if (ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -121) == 1) {
            out.skipTo(4124);
            out.skipTo(2);
            out.skipTo(1);
            int colorToken = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, 77);

            int vColor = ChartAttrUtil.readIntAttrChecked(document, 268435456 | 0x1f, colorToken, -155);
            if (helper.hasFillColor && (vColor == -1 || vColor == 0)) {
                int colorId = BorderStyles.getColorId(helper.fillType, 41);
                int opacity = BorderStyles.getAreaBorderWeight(helper.fillType, 41);
                Paint paint = BorderStyles.getLineColor(helper.fillType, 41);
                if (paint instanceof Color) {
                    out.write(helper.buildSolidFill(colorId, (Color) paint, opacity));
                } else if (paint instanceof TextureGradientPaint) {
                    out.write(helper.buildSolidFill(colorId, ((TextureGradientPaint) paint).getColors()[0], opacity));
                } else {
                    out.write(helper.buildSolidFill(colorId, null, opacity));
                }
            } else {
                out.write(helper.buildLineSpec(colorToken, 0, -1, 2));
            }
        }
    }

    /**
     * Writes record 4120 with the subtype flags, only for chart type 2.
     */
    private void writeGroupSettings() throws IOException {
        if (chartType != 2) {
            return;
        }
        out.skipTo(4120);
        out.skipTo(2);
        // Subtypes 0, 3 and 6 pass 0, subtypes 2 and 5 pass 3, and every other subtype passes 1.
        int optionKey = 0;
        if (chartSubtype != 0 && chartSubtype != 3 && chartSubtype != 6) {
            optionKey = 1;
        }
        if (chartSubtype == 2 || chartSubtype == 5) {
            optionKey |= 2;
        }
        out.skipTo(optionKey);
    }

    /**
     * Writes record 4121 with the angle settings for chart types 3 and 6.
     */
    private void writeRotation() throws IOException {
        // Type 3 (except subtypes 2 and 5) and type 6 each write record 4121; other types return
        // without writing anything.
        if (chartType == 3 && chartSubtype != 2 && chartSubtype != 5) {
            out.skipTo(4121);
            out.skipTo(6);
            int xRotation = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -126);

            // Angles outside 0 to 360 fall back to 0.
            if (xRotation < 0 || xRotation > 360) {
                xRotation = 0;
            }
            out.skipTo(xRotation);
            out.truncate(2);
            // A nonzero flag (attribute 16422 on sheet 58, 16423 elsewhere) passes 3 and returns,
            // skipping the final 1. A zero flag falls through to it.
            if (ChartAttrUtil.readIntSimple(document, handle, 0x30000, sheetIndex == 58 ? 16422 : 16423) != 0) {
                out.skipTo(3);
                return;
            }
        } else if (chartType != 6) {
            return;
        } else {
            out.skipTo(4121);
            out.skipTo(6);
            int xRotation = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -129);
            if (xRotation < 0 || xRotation > 360) {
                xRotation = 0;
            }
            out.skipTo(xRotation);

            // Values outside 10 to 90 become 50.
            int saft = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -130);
            if (saft < 10 || saft > 90) {
                saft = 50;
            }
            out.skipTo(saft);
        }

        // Reached by type 6, and by type 3 when the flag above is 0.
        out.skipTo(1);
    }

    /**
     * Writes record 4158 for chart type 7 except subtype 2.
     */
    private void writeLineMarkers() throws IOException {
        // Type 7 subtype 2 is handled by writeScatterMarkers instead, so exactly one of the two
        // writes for type 7.
        if (chartType != 7 || chartSubtype == 2) {
            return;
        }
        out.skipTo(4158);
        out.skipTo(4);
        // Any nonzero value of attribute -460, including -1, passes 3; only 0 passes 2.
        boolean style = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -460) != 0;
        out.skipTo(style ? 3 : 2);
        out.skipTo(100);

    }

    /**
     * Writes record 4160 for subtype 2 of chart type 7.
     */
    private void writeScatterMarkers() throws IOException {
        if (chartType != 7 || chartSubtype != 2) {
            return;
        }
        out.skipTo(4160);
        out.skipTo(4);
        // The same layout as writeLineMarkers, under record 4160.
        boolean style = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, sheetIndex, -460) != 0;
        out.skipTo(style ? 3 : 2);
        out.skipTo(100);

    }

    /**
     * Writes record 4123 for chart types 4 and 8.
     */
    private void writeLinePattern() throws IOException { 
        if (chartType == 4) {
            // Type 4 passes fixed values only.
            out.skipTo(4123);
            out.skipTo(6);
            out.skipTo(100);
            out.skipTo(1);
            out.truncate(2);
        } else if (chartType == 8) {
            out.skipTo(4123);
            out.skipTo(6);

            // Type 8 reads all three of its attributes with 58 in the sheetIndex position,
            // whatever the field holds.
            int scale = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, 58, -533);
            // A negative scale becomes 100, and anything above 300 is capped at 300.
            if (scale < 0) {
                scale = 100;
            } else if (scale > 300) {
                scale = 300;
            }

            int perspective = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, 58, -532);
            // Perspective is reduced to 0 or 1, which then selects 1 or 3 below.
            if (perspective < 0) {
                perspective = 0;
            } else if (perspective > 0) {
                perspective = 1;
            }

            int rightAngle = ChartAttrUtil.readIntAttrWithRow(document, handle, 0x30000, 58, -534);

            out.skipTo(scale);

            // A positive attribute -534 passes 2; zero or a negative value passes 1.
            if (rightAngle > 0) {
                out.skipTo(2);
            } else {
                out.skipTo(1);
            }

            if (perspective <= 0) {
                out.skipTo(1);
            } else if (perspective > 0) {
                out.skipTo(3);
            }
        }
    }

    /**
     * Writes a fixed line record (pattern 1) or a fill record in the
     * automatic color (pattern 0).
     */
    private void writeColorFill(int pattern, boolean forBarUp) throws IOException {
        // Pattern 1 writes a fixed line record through skipBytes and skipTo, without reading any
        // attribute or helper state.
        if (pattern == 1) {
            out.skipBytes(0x0C1007);
            out.truncate(6);
            out.skipTo(1);
            out.skipTo(9);
            out.skipTo(79);
        }
        if (pattern == 0) {
            // Pattern 0 asks AppUtil for the automatic color, using the helper's opacity and
            // lineWidth and the forBarUp argument. Any other pattern value writes nothing.
            Color lineColor = AppUtil.getAutoColor(helper.opacity, helper.lineWidth, forBarUp);

            // Bytes 3, 7 to 11, 13 to 15, 17 and 19 stay 0, byte 12 is set to 1 and byte 18 to
            // 0x4f.
            byte[] buffer = new byte[20];
            buffer[0] = 0x0A;
            buffer[1] = 0x10;
            buffer[2] = 0x10;
            int lineColorIdx = helper.shapeStyle.toPaletteIndex(lineColor.getRGB());
            // The color is stored in red, green, blue order in bytes 4 to 6, and its palette index
            // is stored in byte 16.
            buffer[4] = (byte) lineColor.getRed();
            buffer[5] = (byte) lineColor.getGreen();
            buffer[6] = (byte) lineColor.getBlue();

            buffer[12] = 1;
            // Only the low 8 bits of the palette index survive the cast.
            buffer[16] = (byte) (lineColorIdx);
            buffer[18] = 0x4f;
            out.write(buffer);
        }
    }

    /**
     * Writes record 4159 with the subtype option, only for chart type 13.
     */
    private void writeStackOption() throws IOException {
        if (chartType != 13) {
            return;
        }
        out.skipTo(4159);
        out.skipTo(2);
        // Subtypes 0 and 2 pass 1, and all others pass 0.
        out.skipTo((chartSubtype == 0 || chartSubtype == 2) ? 1 : 0);

    }

    /**
     * The entry point for one group: it decodes the options, stores the fields every private
     * writer reads, and then writes the records in a fixed order. The type is the upper 16 bits,
     * so options of 0x00070002 give type 7. The writeEndMarker(out, true) after the series order
     * is closed by the final writeEndMarker(out, false).
     */
    protected void writeChart(int index, int options, int sheetIdx, double[] posRatio) throws IOException {
        chartType = options >>> 16;
        chartSubtype = BitFlags.bits(0, 0x10, options);

        seriesOrder = index;
        sheetIndex = sheetIdx;

        writeSeriesOrder();

        helper.writeEndMarker(out, true);

        // Each of these writers checks the type and subtype itself, so all of them are called
        // unconditionally; those that do not apply write nothing.
        writeGapWidth();
        writeGroupSettings();
        writeRotation();
        writePieOptions();
        writeLinePattern();
        writeDataSource();

        writeLineMarkers();
        writeScatterMarkers();
        writeStackOption();

        // Record 4130 is written for every chart group, between the type-specific records and the
        // series style.
        out.skipTo(4130);
        out.skipTo(0x0a);
        out.truncate(8);
        out.skipTo(15);

        // Whether the series style record is written depends on the helper's flipped flag, with
        // the type and subtype then checked inside writeSeriesStyle.
        if (helper.flipped) {
            writeSeriesStyle();
        }

        // Read from the 0x30000 group, while writePlotArea itself reads its attributes from the
        // 0x70000 group.
        int hasPlot = ChartAttrUtil.readIntAttrStoredFlag(document, handle, 0x30000, -197);
        // bit 0x8 enables the position block, written for the first group only
        if (index == 0 && (hasPlot & 0x8) == 8) {
            writePlotArea(posRatio);
        }

        // The data labels, series fills and header follow in this order, and the header's own
        // closing marker comes before the group's closing marker on the last line.
        writeDataLabels();
        writeSeriesFills();
        writeChartHeader();
        helper.writeEndMarker(out, false);
    }

}
