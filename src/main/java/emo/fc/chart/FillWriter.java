/*
 * Moves chart fill, line and font formatting between a record stream and the attribute model of a
 * DoorsSheet, for one shape. The read side starts at readPrefix, which walks the record sequence
 * and hands line, fill and embedded property-table records to readLineProps, readFillProps and
 * readEmbeddedFile; these fill the scratch int arrays that applyFillSpec and applyLine then store
 * on the sheet. The write side reads the same attributes back and packs them into fixed 16- or
 * 20-byte records, and into property tables whose entry counts and lengths are filled in after
 * their bodies are written. setResources and setShapeStyle must be called before any method that
 * looks up palette colours, fonts or palette indexes, and clear drops those references again. The
 * scratch arrays and recordBuffer are reused from call to call, so a returned record is only valid
 * until the next build call.
 */
package emo.fc.chart;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;
import com.android.java.awt.TexturePaint;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonkit.FillPaintKit;
import emo.commonobj.IntList;
import app.commonobj.style.TextAttribute2;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.biff.CellValueCodec;
import emo.fc.biff.ConverterImpl;
import emo.fc.biff.WorkbookReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.FillSpec;
import emo.frame.shape.PictureReader;
import emo.frame.shape.ShapeRecordWriter2;
import emo.frame.shape.TextureBytes;
import emo.commonkit.BitFlags;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.model.AttributeUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * One instance serves one shape (shapeIndex) of one sheet; the stream passed to the constructor is
 * the one readPrefix and the other read and skip helpers consume.
 */
public class FillWriter {

    /**
     * 文本基准字体
     */
    protected int defaultIndex;

    protected int secondaryIndex;

    /**
     * 文字放大缩小处理参数
     */
    private float scale;

    /**
     * Chart attribute read once in the constructor; lookupColor passes it to every BorderStyles
     * lookup, and Integer.MAX_VALUE here counts as no fill colour.
     */
    protected int fillType;

    protected boolean hasFillColor;

    protected int lineWidth;

    protected int opacity;

    protected int patternType;

    protected boolean flipped;
    /**
     * Used by resolveColor as a flat list of triples (font id, brush index, result) that caches
     * addFont results; it is never created in this class, so it must be assigned before
     * resolveColor runs.
     */
    protected IntList pairList;
    /**
     * Set by readPrefix when the prefix record's first short equals 4, and by readFlags when its
     * flags have bit value 4; readPrefix also copies it into autoSize.
     */
    protected boolean hasFlag;
    /** The frame's shadow (FRAME frt 4, as hasFlag), set by readPrefix: SheetLoader keeps it in -199 bit 1, the shadow VChart draws. */
    protected boolean autoSize;
    /**
     * Fill description: entry 0 is the kind (0, 1 or 2), 1 the style, 2 the weight, 3 the colour
     * and, as readFillProps fills it, 4 a flag. buildLineSpec allocates four entries and
     * readFillProps five, and readPrefix resets the array to null.
     */
    protected int[] attrValues;
    /**
     * Layout depends on the writer: readLineProps and readEmbeddedFile use entry 2 for the kind (1
     * or 2), 3 for a shared style id and 4 and 5 for the two colours read first from the record;
     * buildFillDescriptor uses 0, 2 and 3 for values read from the sheet.
     */
    protected int[] lineAttrs;
    /**
     * Seven entries filled by readLineDefinition: kind, gradient style, width, two colours and two
     * markers that are -2 when a colour was replaced by Integer.MAX_VALUE and -1 otherwise.
     */
    protected int[] fillAttrs;
    /**
     * The record most recently built by buildLineSpec, buildSolidFill, writeFill or
     * buildFillDescriptor; each of these replaces it with a new array.
     */
    protected byte[] recordBuffer;
    /**
     * Set by buildFillDescriptor when the fill is a paint other than a plain colour, in which case
     * the descriptor carries no RGB and the paint has to be written separately.
     */
    protected boolean colorIsPattern;
    /**
     * The colour that replaces a series' automatic colour in a styled chart's fill and line
     * (BorderStyles.createFillPaint / getLineColor). Nothing in the chart model names one: the
     * cell-style writer (CellStyleWriter, BorderStyles.createPaint) writes the same styled fills
     * with none, so it stays null and the automatic colour is written.
     */
    protected Color accentColor;
    /** Set by the chart sheet reader (SheetLoader) for a DATAFORMAT record and a non-default chart group style. */
    protected boolean modified;

    /**
     * 样式的缓存
     */
    private HashMap<Integer, TextAttribute2> styleCache;
    /**
     * Size of the last font built by resolveColor, in twentieths of its raw size.
     */
    private int lineHeight;

    /**
     * Converts RGB values to palette indexes and registers fonts; every build and write method
     * except writeShapeData dereferences it without a null check.
     */
    protected ConverterImpl shapeStyle;

    /**
     * 调色板
     */
    private WorkbookReader palette;

    /**
     * Supplies scaleMap to getStyle; set through setResources.
     */
    private SheetLoader styleInfo;

    /**
     * -1 means the last readColorRef call saw no index form.
     */
    private int indexedColor = -1;

    /**
     * Output of readColorRef: the resolved colour, or null when the four bytes named no colour it
     * can resolve.
     */
    private Color pendingColor;

    private RandomAccessStream stream;
    private DoorsSheet document;
    private int shapeIndex;
    /**
     * Attribute library of the sheet's parent, taken once in the constructor and used to build
     * fonts, fills and shape records.
     */
    private SharedAttrLib sharedAttrs;

    public FillWriter(RandomAccessStream stream, DoorsSheet document, int shapeIndex) {
        this.stream = stream;
        this.document = document;
        this.shapeIndex = shapeIndex;

        this.sharedAttrs = document.getParent().getSharedAttrLib();

        // A scale of exactly 1 means resolveColor leaves fonts unscaled; getStyle multiplies raw
        // sizes by it.
        this.scale = 1.0F;

        this.fillType = ChartAttrUtil.getChartAttr16630(document, shapeIndex);
        // Both non-positive values and Integer.MAX_VALUE count as no fill colour; for example 0
        // and MAX_VALUE give false and 3 gives true.
        this.hasFillColor = (this.fillType > 0 && this.fillType != Integer.MAX_VALUE);
        this.lineWidth = ChartAttrUtil.getChartAttr16431(document, shapeIndex);
        this.opacity = ChartAttrUtil.getLabelFlag(document, shapeIndex);
        this.patternType = ChartAttrUtil.getChartAttr16629(document, shapeIndex);
        this.flipped = ChartDataUtils.isChartTypeWithLabel(document, shapeIndex);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Reads a complex gradient-stop property of size bytes starting at the current mark: a count,
     * two skipped bytes, an element length, then count entries of RGB, a pad byte and a 16.16
     * fixed-point position. The count is capped by what fits after the 6-byte header; for example
     * size 30 and element length 8 allow (30-6)/8 = 3 stops even if the count says more.
     */
    private void readGradientStops(RandomAccessStream f, int size, FillSpec attrs) throws IOException {
        int p0 = f.getMark();
        int subCount = f.readVarInt();
        f.seekRelative(2);
        int elemLen = f.readVarInt();
        int subMaxCount = elemLen > 0 ? (size - 6) / elemLen : 0;
        if (subMaxCount < subCount) subCount = subMaxCount;
        if (subCount < 0) subCount = 0;
        Color[] colors = new Color[subCount];
        // Positions are stored as differences between neighbouring stops, so n stops give n-1
        // factors; stops at 0, 32768 and 65536 (0, 0.5, 1.0) become {0.5, 0.5}.
        float[] factor = new float[Math.max(subCount - 1, 0)];
        float lastFactor = 0.0F;
        for (int i = 0; i < subCount; i++) {
            int red = f.readByte() & 255;
            int green = f.readByte() & 255;
            int blue = f.readByte() & 255;
            f.seekRelative(1);
            float curFactor = f.readInt() / 65536F;
            colors[i] = ColorUtil.fromRgb(red, green, blue);
            if (i != 0) factor[i - 1] = curFactor - lastFactor;
            lastFactor = curFactor;
        }

        // Seeks to the property's end whatever the element length was, so the next complex
        // property is read from its own start even when the count was capped.
        f.skip(p0 + size);
        attrs.gradientColors = colors;
        attrs.gradientFractions = factor;
    }

    /**
     * Reads the 4-byte value of one simple property-table entry whose id was already read, storing
     * it in the matching FillSpec field. Every case consumes exactly four bytes, keeping the
     * 6-byte entries of readEmbeddedFile's table aligned; unknown ids are skipped.
     */
    private void readFillAttribute(RandomAccessStream f, int attrId, FillSpec attrs) throws IOException {
        switch (attrId) {
            case 384:
                attrs.colorRef = f.readInt();
                break;
            case 385:
                // readColorRef uses the colorRef set by id 384 earlier in the same table, or
                // FillSpec's initial value when 384 came later or not at all.
                readColorRef(f, attrs.colorRef);
                attrs.color1 = pendingColor;
                break;
            case 386:
                attrs.styleValue = f.readInt();
                break;
            case 387:
                readColorRef(f, attrs.colorRef);
                attrs.color2 = pendingColor;
                // An index-form colour leaves color2 null and stores the index instead; for
                // example green 2 and blue 10 give index 500.
                if (indexedColor != -1) {
                    attrs.color2Index = indexedColor;
                }
                break;
            case 388:
                attrs.opacity = f.readInt();
                break;
            case 390:
                attrs.angle = f.readInt();
                break;
            case 406:
                attrs.extraFlags = f.readInt();
                break;
            case 412:
                attrs.patternMode = f.readInt();
                break;
            case 395:
                // Integer division keeps only the whole part of the 16.16 value: 196608 gives 3
                // and 98304 gives 1.
                attrs.scaleFactor = f.readInt() / 65536;
                break;
            case 396:
                attrs.offsetX = f.readInt();
                break;
            case 397:
                attrs.offsetY = f.readInt();
                break;
            case 398:
                attrs.offsetZ = f.readInt();
                break;
            case 447:
                // Each of the three line flags is changed only when FcShapeLayout.isRangeVisible
                // called with true accepts it; otherwise the FillSpec field keeps its earlier
                // value.
                int rangeFlags = f.readInt();
                if (FcShapeLayout.isRangeVisible(rangeFlags, 443, 447, true)) {
                    attrs.lineStyle = FcShapeLayout.isRangeVisible(rangeFlags, 443, 447, false);
                }

                if (FcShapeLayout.isRangeVisible(rangeFlags, 441, 447, true)) {
                    attrs.lineFlagA = FcShapeLayout.isRangeVisible(rangeFlags, 441, 447, false);
                }

                if (FcShapeLayout.isRangeVisible(rangeFlags, 442, 447, true)) {
                    attrs.lineFlagB = FcShapeLayout.isRangeVisible(rangeFlags, 442, 447, false);
                }
                break;
            default:
                f.seekRelative(4);
        }

    }

    /**
     * Decodes a 4-byte colour value (red, green, blue, then an encoding byte) into pendingColor or
     * indexedColor, resetting both first so that a value naming no colour leaves pendingColor null
     * and indexedColor at -1. Encodings below 8 are plain RGB, 8 makes the red byte a palette
     * index, 16 makes green and blue an index, and 18 gives white only when colorRef is 0.
     */
    private void readColorRef(RandomAccessStream f, int colorRef) throws IOException {
        pendingColor = null;
        indexedColor = -1;

        int red = f.readByte() & 255;
        int green = f.readByte() & 255;
        int blue = f.readByte() & 255;
        int encoding = f.readByte() & 255;
        Color color;
        if (encoding < 8) {
            color = ColorUtil.fromRgb(red, green, blue);
        } else if (encoding == 8) {
            // Palette indexes 8 to 63 come from the workbook palette; 64 gives black, 65 and 78
            // white, 80 a fixed light colour, and any other index returns with no colour.
            if (red >= 8 && red <= 63) {
                color = palette.backColors[red];
            } else if (red != 65 && red != 78) {
                if (red == 64) {
                    color = Color.BLACK;
                } else {
                    if (red != 80) {
                        return;
                    }

                    color = ColorUtil.fromRgb(254, 255, 204);
                }
            } else {
                color = Color.WHITE;
            }
        } else {
            if (encoding == 16) {
                indexedColor = green == 2 ? 510 - blue : blue;
                return;
            }

            if (colorRef != 0 || encoding != 18) {
                return;
            }

            color = Color.WHITE;
        }

        pendingColor = color;
    }

    /**
     * Writes the shape's fill as a property table, first into a temporary stream, then copies it
     * into dst split into blocks of at most 8216 bytes (is97) or 8224 bytes. The first block is
     * preceded by record id 4198 and later ones by 60; with is97 each block is also wrapped in a
     * 2129 record that carries blockSize + 8.
     */
    protected void writeShapeData(RandomAccessStream dst, int shapeId, boolean is97) throws IOException {
        RandomAccessStream artReader = BitFlags.openStream(BitFlags.getTempPath(".txt"), "rw", false);
        artReader.truncate(2);
        artReader.skipTo(61451);
        artReader.truncate(4);
        ShapeRecordWriter2 shapeWriter = new ShapeRecordWriter2((byte) 103);
        if (shapeStyle != null) {
            shapeWriter.setColorMap(shapeStyle);
        }

        shapeWriter.writeFillOnly(artReader, this.sharedAttrs, shapeId, 268435479);
        // The first 8 bytes of the temporary stream are the header written just above, so an empty
        // fill leaves artSize 0 and the count and length stay unpatched.
        int artSize = artReader.getLength() - 8;
        if (artSize != 0) {
            // Entries are 6 bytes each; the bytes reported by getWrittenBytes are left out before
            // dividing, and the count goes above the low four bits, which hold 3, the same layout
            // readEmbeddedFile decodes.
            int shapes = (artSize - shapeWriter.getWrittenBytes()) / 6;
            artReader.writeWords(0, shapes << 4 | 3);
            artReader.writeRange(4, artSize);
        }

        // Seeks back to the start so copyStream reads the table from its first byte.
        artReader.skip(0);
        int remaining = artReader.getLength();
        int maxBlock = is97 ? 8216 : 8224;

        int blockSize;
        // For example 20000 bytes with maxBlock 8224 go out as blocks of 8224, 8224 and 3552.
        for (boolean first = true; remaining > 0; remaining -= blockSize) {
            if (remaining > maxBlock) {
                blockSize = maxBlock;
            } else {
                blockSize = remaining;
            }

            if (is97) {
                dst.skipTo(2129);
                dst.skipTo(blockSize + 8);
                dst.skipTo(2129);
                dst.truncate(2);
            }

            if (first) {
                dst.skipTo(4198);
                first = false;
            } else {
                dst.skipTo(60);
            }

            dst.skipTo(blockSize);
            CommonFiles.copyStream(artReader, dst, blockSize);
        }

        artReader.dispose();
    }

    /**
     * Builds the 16-byte line record for the attribute set attrIndex by reading the -155, -154,
     * -153 and -151 attributes that applyFillSpec writes. In mode 0 a missing index (-1 or
     * MAX_VALUE) rebuilds from index 0; any other mode returns a fixed record whose style byte 5
     * and flag 8 depend on weight 3. The array is also kept in recordBuffer.
     */
    protected byte[] buildLineSpec(int attrIndex, int mode, int colorIndex, int weight) {
        byte[] buffer = new byte[16];
        recordBuffer = buffer;
        if (attrValues == null) {
            attrValues = new int[4];
        }

        if (mode == 0) {
            if (attrIndex != -1 && attrIndex != Integer.MAX_VALUE) {
                attrValues[0] = ChartAttrUtil.readIntAttrChecked(document, 268435487, attrIndex, -155);
                if (attrValues[0] == 2) {
                    attrValues[1] = ChartAttrUtil.readIntAttrChecked(document, 268435487, attrIndex, -154);
                    attrValues[2] = ChartAttrUtil.readIntAttrOrDefault(document, 268435487, attrIndex, -153, false);
                    attrValues[3] = ChartAttrUtil.readIntAttrOrDefault(document, 268435487, attrIndex, -151, false);
                }

                byte[] header = recordBuffer;
                header[0] = 7;
                header[1] = 16;
                header[2] = 12;
                attrValues[3] = ChartAttrUtil.readIntAttrOrDefault(document, 268435487, attrIndex, -151, false);
                // Kind 0 with no stored colour and kind 1 both produce a record with no RGB and
                // reference 77 in byte 14; other cases encode colour, style and weight.
                if (attrValues[0] == 0 && attrValues[3] == Integer.MAX_VALUE) {
                    header = recordBuffer;
                    header[12] = 9;
                    header[14] = 77;
                } else if (attrValues[0] == 1) {
                    header = recordBuffer;
                    header[8] = 5;
                    header[14] = 77;
                } else {
                    boolean usedAutoColor = false;
                    int value;
                    if (attrValues[3] == Integer.MAX_VALUE) {
                        if (colorIndex == -1) {
                            attrValues[3] = ColorUtil.autoColor.getRGB();
                            usedAutoColor = true;
                        } else {
                            // With no colour and a series index, the index is offset by 32 and
                            // folded into the palette range: 30 gives 62, 40 gives 72 and then 16,
                            // and -30 gives 2 and then 10.
                            for (value = colorIndex + 32; value >= 64; value -= 56) {
                            }

                            if (value < 8) {
                                value += 8;
                            }

                            attrValues[3] = BitFlags.defaultPalette[value].getRGB();
                            usedAutoColor = false;
                        }
                    }

                    if (attrValues[3] != Integer.MAX_VALUE) {
                        recordBuffer[4] = (byte) (attrValues[3] >>> 16);
                        recordBuffer[5] = (byte) (attrValues[3] >>> 8);
                        recordBuffer[6] = (byte) attrValues[3];
                    }

                    // Inverse of readFillProps' style mapping: stored styles 1 to 5 are written as
                    // 0 to 4, and 6 and 7 are swapped, so a stored 3 becomes 2 and a stored 6
                    // becomes 7.
                    if (attrValues[1] < 6 && attrValues[1] > 0) {
                        recordBuffer[8] = (byte) (attrValues[1] - 1);
                    } else if (attrValues[1] == 6) {
                        recordBuffer[8] = 7;
                    } else if (attrValues[1] == 7) {
                        recordBuffer[8] = 6;
                    } else {
                        recordBuffer[8] = (byte) attrValues[1];
                    }

                    // Without a stored weight, the weight argument decides: 1 gives 3, 2 gives 1
                    // and any other gives 2, before the common subtraction of 2 below.
                    if (attrValues[2] == Integer.MAX_VALUE) {
                        if (weight == 1) {
                            attrValues[2] = 3;
                        } else if (weight == 2) {
                            attrValues[2] = 1;
                        } else {
                            attrValues[2] = 2;
                        }
                    }

                    attrValues[2] -= 2;
                    // After the subtraction, 3 becomes 1, 2 becomes 0, and 1 becomes -1, which is
                    // written as two 0xFF bytes; readFillProps reads that short as -1 and adds 2
                    // back, giving 1.
                    if (attrValues[2] == -1) {
                        recordBuffer[10] = -1;
                        recordBuffer[11] = -1;
                    } else {
                        value = attrValues[2] >= 0 ? attrValues[2] : 0;
                        recordBuffer[10] = (byte) value;
                    }

                    if (attrValues[3] != Integer.MAX_VALUE) {
                        value = shapeStyle.toPaletteIndex(attrValues[3]);
                        recordBuffer[14] = (byte) value;
                    } else {
                        recordBuffer[14] = 77;
                    }

                    // ColorUtil.autoColor was used because neither a colour nor a series index was
                    // available, so byte 14 gets 79 instead of the converted palette index.
                    if (usedAutoColor) {
                        recordBuffer[14] = 79;
                    }
                }

                return recordBuffer;
            } else {
                return buildLineSpec(0, -1, colorIndex, weight);
            }
        } else {
            buffer[0] = 7;
            buffer[1] = 16;
            buffer[2] = 12;
            if (weight == 3) {
                buffer[8] = 5;
                buffer[12] = 8;
            } else {
                buffer[12] = 9;
            }

            buffer[10] = 1;
            buffer[14] = 79;
            return buffer;
        }
    }

    /**
     * Drops every scratch array, cache and resource reference; setResources and setShapeStyle must
     * be called again before building, reading palette colours or resolving fonts.
     */
    protected void clear() {
        attrValues = null;
        lineAttrs = null;
        fillAttrs = null;
        recordBuffer = null;
        pendingColor = null;
        pairList = null;
        styleCache = null;
        palette = null;
        shapeStyle = null;
        styleInfo = null;
    }

    /**
     * Looks up font index, style, size and colour for value under this shape's fillType and
     * returns the text style that ChartAttrUtil creates for them on the sheet.
     */
    protected int lookupColor(int value) {
        return ChartAttrUtil.createTextStyle(document,
                BorderStyles.getFontIndex(fillType, value),
                BorderStyles.getFontStyle(fillType, value),
                BorderStyles.getFontSize(fillType, value),
                BorderStyles.getFontColor(fillType, value));
    }

    /**
     * Returns the cached text attribute for font index, building it from the palette on the first
     * request; negative indexes give null.
     */
    protected TextAttribute2 getStyle(int index) {
        if (index < 0) return null;
        if (styleCache == null) styleCache = new HashMap<>();
        Object cache = styleCache.get(index);
        if (cache != null) return (TextAttribute2) cache;

        TextAttribute2 textAttribute = palette.buildFont(index);
        Float scaleValue = (styleInfo.scaleMap != null ? styleInfo.scaleMap.get(index) : null);
        // A size recorded in styleInfo.scaleMap takes precedence; otherwise the raw size times
        // scale is used, so 10 with scale 1.5 gives 15.
        textAttribute.setScale(scaleValue != null ? scaleValue : textAttribute.getRawSize() * scale);
        textAttribute.setAutoScale(true);
        // Auto-scaling is switched off for fonts with a raw size of 0.01 or less.
        if (textAttribute.isAutoScale() && textAttribute.getRawSize() <= 0.01D)
            textAttribute.setAutoScale(false);

        styleCache.put(index, textAttribute);
        return textAttribute;
    }

    protected int getLineHeight() {
        return lineHeight;
    }

    /**
     * Builds a 16-byte solid record from one colour. A null colour gives style byte 5 and
     * reference 77 with no RGB; otherwise byte 8 is 2 for any positive fillType and fillType
     * itself for zero or negative ones.
     */
    protected byte[] buildSolidFill(int fillType, Color fillColor, int lineStyle) throws IOException {
        byte[] result = new byte[16];
        recordBuffer = result;

        result[0] = 7;
        result[1] = 16;
        result[2] = 12;

        if (fillColor == null) {
            result[8] = 5;
            result[14] = 77;
        } else {
            result[4] = (byte) fillColor.getRed();
            result[5] = (byte) fillColor.getGreen();
            result[6] = (byte) fillColor.getBlue();

            result[14] = (byte) shapeStyle.toPaletteIndex(fillColor.getRGB());

            if (fillType > 0) {
                result[8] = 2;
            } else {
                result[8] = (byte) fillType;
            }

            // The weight is capped at 3 and stored less one: 5 gives 2, 2 gives 1, and 1 gives 0.
            lineStyle = lineStyle > 3 ? 3 : lineStyle;
            result[10] = (byte) (lineStyle - 1);
        }
        return result;
    }

    /**
     * Collects, for each series of the shape whose -180 type differs from skipValue, a pair (key,
     * colour) into pairList at position slot * 2, with key = -slot - 1 so slot 0 gives -1 and slot
     * 2 gives -3. A series colour of -1 falls back to the shape-level 16209 value; it returns
     * whether any series had type 0, including skipped ones.
     */
    protected boolean buildColorPairs(IntList pairList, int skipValue) {
        boolean hasZero = false;
        int[] seriesIndices = ChartDataUtils.getSeriesIndices(this.document, this.shapeIndex, false);
        int i;
        if (seriesIndices != null) {
            int count = seriesIndices.length;

            for (i = 0; i < count; ++i) {
                int type = ChartAttrUtil.readIntAttrStored(this.document, this.shapeIndex, 655360, seriesIndices[i], -180);
                if (type == 0) {
                    hasZero = true;
                }

                if (type != skipValue) {
                    int slot = ChartAttrUtil.readIntOthers(this.document, this.shapeIndex, 655360, seriesIndices[i], 16242);
                    if (slot < 0) {
                        slot = 0;
                    }

                    int colorValue = ChartAttrUtil.readIntOthers(this.document, this.shapeIndex, 655360, seriesIndices[i], 16243);
                    if (colorValue == -1) {
                        colorValue = ChartAttrUtil.readIntSimple(this.document, this.shapeIndex, 196608, 16209);
                    }

                    int key = -slot - 1;
                    // A key already in the list keeps its colour, so the first series seen for a
                    // slot wins.
                    if (pairList.indexOf(key) == -1) {
                        // grow the list until the slot's pair fits
                        while (slot * 2 > pairList.size() - 2) {
                            // Grows in pairs until index slot * 2 + 1 exists: for slot 2 an empty
                            // list grows to sizes 2, 4 and 6, and the pair lands at 4 and 5.
                            pairList.add(0);
                            pairList.add(0);
                        }

                        pairList.set(slot * 2, key);
                        pairList.set(slot * 2 + 1, colorValue);
                    }
                }
            }
        }

        // drop empty trailing pairs
        for (i = pairList.size() - 1; i > 0; i -= 2) {
            // Scanning backwards in steps of two, pairs with key and value both 0 are removed
            // wherever they stand, so later pairs move down and their slot has to be read from the
            // key, not from the position.
            if (pairList.get(i) == 0 && pairList.get(i - 1) == 0) {
                pairList.remove(i);
                pairList.remove(i - 1);
            }
        }

        return hasZero;
    }

    /**
     * Writes a 20-byte fill record for a Color, TexturePaint or TextureGradientPaint, followed,
     * where needed, by a property table whose length and entry count are filled in once its body
     * is written. needAlpha sets bit value 2 in byte 14; a null paint writes a white record with
     * references 78 and 77.
     */
    protected void writeFill(RandomAccessStream stream, Paint paintSource, Object[] paintObjects, boolean needAlpha) throws IOException {
        int len;
        byte[] fillBuffer = new byte[20];
        recordBuffer = fillBuffer;
        if (needAlpha) {
            fillBuffer[14] |= 2;
        }
        if (paintSource != null) {
            if (paintSource instanceof Color) {
                Color cFill = (Color) paintSource;
                int fillColor = cFill.getRGB();

                fillBuffer[0] = 10;
                fillBuffer[1] = 16;
                fillBuffer[2] = 16;

                int fillColorIndex = shapeStyle.toPaletteIndex(fillColor);
                fillBuffer[4] = (byte) (fillColor >>> 16);
                fillBuffer[5] = (byte) (fillColor >>> 8);
                fillBuffer[6] = (byte) fillColor;
                fillBuffer[12] = 0x01;
                fillBuffer[16] = (byte) fillColorIndex;
                fillBuffer[18] = 0x4F;
                stream.write(fillBuffer);

                int alpha = cFill.getAlpha();
                // Only translucent colours get a property table; the colour goes in as a palette
                // index with encoding byte 8, the form readColorRef resolves through the palette.
                if (alpha < 255) {
                    stream.skipTo(4198);
                    int offset = stream.getMark();

                    stream.skipTo(0);
                    stream.truncate(2);
                    stream.skipTo(61451);
                    stream.truncate(4);
                    stream.skipTo(385);
                    stream.writeByte(fillColorIndex);
                    stream.truncate(2);
                    stream.writeByte(8);
                    stream.skipTo(386);
                    // Alpha is scaled to a fraction of 65536: 255 would give 65536, and 128 gives
                    // 8388608 / 255 = 32896.
                    stream.skipBytes(alpha * 65536 / 255);
                    stream.skipTo(447);
                    stream.skipBytes(1048592);

                    // The table length is counted from the mark taken after the 4198 id, less two;
                    // the entry count then uses the remaining length less the 8-byte header,
                    // divided by the 6 bytes per entry.
                    len = stream.getMark() - offset - 2;
                    stream.writeRange(offset, len);
                    len = len - 8;
                    stream.writeWords(offset + 2, len / 6 << 4 | 3);
                    stream.writeRange(offset + 6, len);
                }
            } else if (paintSource instanceof TexturePaint) {
                // paintObjects must hold the texture id at 0 and the two colours at 1 and 2;
                // without it nothing but nothing is written, not even the 20-byte record.
                if (paintObjects == null) return;

                int index;
                int offset;
                fillBuffer[0] = 10;
                fillBuffer[1] = 16;
                fillBuffer[2] = 16;
                fillBuffer[12] = 0x01;

                stream.write(fillBuffer);

                stream.skipTo(4198);
                offset = stream.getMark();
                stream.skipTo(0);
                stream.truncate(2);
                stream.skipTo(61451);
                stream.truncate(4);

                stream.skipTo(384);
                stream.skipBytes(1);
                Color fillColorStart = (Color) paintObjects[1];
                index = shapeStyle.toPaletteIndex(fillColorStart.getRGB());
                stream.skipTo(385);
                stream.writeByte(index);
                stream.truncate(2);
                stream.writeByte(8);

                Color fillColorEnd = (Color) paintObjects[2];
                index = shapeStyle.toPaletteIndex(fillColorEnd.getRGB());
                stream.skipTo(387);
                stream.writeByte(index);
                stream.truncate(2);
                stream.writeByte(8);

                stream.skipTo(49542);
                int len2 = stream.getMark();
                stream.truncate(4);
                int textureId = (Integer) paintObjects[0];
                String textureName = BitFlags.getName(TextureConstantsObj.key1, textureId);
                if (textureName != null)
                    len = textureName.length();
                else
                    len = 0;
                if (len > 0) {
                    stream.skipTo(49543);
                    // The name is stored as two bytes per character plus a two-byte terminator, so
                    // a 5-character name takes 12 bytes.
                    stream.skipBytes((len + 1) * 2); // 纹理名称 + \0
                }
                stream.skipTo(447);
                stream.writeInt(469769984);
                int len1 = stream.getMark();
                byte[] textureValue = TextureBytes.encodeTexture(textureId);
                stream.write(textureValue);
                len1 = stream.getMark() - len1;
                // len1 is the size of the complex data written after the table, so it is left out
                // when the entry count is computed below.
                stream.writeRange(len2, len1);
                if (len > 0) {
                    stream.writeString(textureName);
                    stream.truncate(4);
                    len1 = len1 + (len + 1) * 2;
                }

                len = stream.getMark() - offset - 2;
                stream.writeRange(offset, len);
                len = len - 8;
                stream.writeWords(offset + 2, ((len - len1) / 6 << 4 | 3));
                stream.writeRange(offset + 6, len);
            } else if (paintSource instanceof TextureGradientPaint) {
                fillBuffer[0] = 10;
                fillBuffer[1] = 16;
                fillBuffer[2] = 16;
                fillBuffer[12] = 0x01;

                stream.write(fillBuffer);

                int paintType;
                int gradientLen = 0;
                int fractionValue;

                TextureGradientPaint gradient = (TextureGradientPaint) paintSource;
                paintType = gradient.getGradientType();
                Color[] colors = gradient.getColors();
                float[] factors = gradient.getFactor();
                int len1 = colors.length;
                // When the first stop is not at 0, the first colour is repeated at position 0:
                // colours {A, B} at {0.3, 1.0} become {A, A, B} at {0, 0.3, 1.0}, so the stop list
                // starts at 0.
                if (factors[0] != 0F) {
                    len1++;

                    Color[] tmp = new Color[len1];
                    tmp[0] = colors[0];
                    System.arraycopy(colors, 0, tmp, 1, len1 - 1);
                    colors = tmp;

                    float[] factors1 = new float[len1];
                    factors1[0] = 0F;
                    System.arraycopy(factors, 0, factors1, 1, len1 - 1);
                    factors = factors1;
                }

                stream.skipTo(4198);
                int offset = stream.getMark();
                stream.skipTo(0);
                stream.truncate(2);
                stream.skipTo(61451);
                stream.truncate(4);

                stream.skipTo(384);
                if (paintType == 0) {
                    stream.skipBytes(7);
                } else {
                    stream.skipBytes(6);
                }

                stream.skipTo(385);
                int index = shapeStyle.toPaletteIndex(colors[0].getRGB());
                stream.writeByte(index);
                stream.truncate(2);
                stream.writeByte(8);

                stream.skipTo(387);
                index = shapeStyle.toPaletteIndex(colors[len1 - 1].getRGB());
                stream.writeByte(index);
                stream.truncate(2);
                stream.writeByte(8);

                if (paintType == 0) {
                    stream.skipTo(396);
                    fractionValue = 1677721600;
                } else {
                    stream.skipTo(396);
                    stream.skipBytes(100);

                    stream.skipTo(397);
                    stream.writeInt(8388608);
                    stream.skipTo(398);
                    stream.writeInt(8388608);
                    stream.skipTo(399);
                    stream.writeInt(8388608);
                    stream.skipTo(400);
                    fractionValue = 8388608;
                }
                stream.writeInt(fractionValue);

                // More than two stops also need the complex stop list, whose size is 6 header
                // bytes plus 8 per stop (3 stops give 30), the layout readGradientStops reads
                // back.
                if (len1 > 2) {
                    stream.skipTo(406);
                    stream.skipBytes(136);
                    stream.skipTo(49559);
                    gradientLen = (len1 * 8 + 6);
                    stream.skipBytes(gradientLen);

                    stream.skipTo(412);
                    stream.writeInt(0);
                }

                stream.skipTo(447);
                stream.skipBytes(1310740);

                if (len1 > 2) {
                    stream.skipTo(len1);
                    stream.skipTo(len1);
                    stream.skipTo(8);
                    for (int i = 0; i < len1; i++) {
                        stream.writeByte(colors[i].getRed());
                        stream.writeByte(colors[i].getGreen());
                        stream.writeByte(colors[i].getBlue());
                        stream.writeByte(0x00);

                        int gradientValue = (int) (factors[i] * 65536F);
                        stream.skipBytes(gradientValue);
                    }
                }

                len1 = stream.getMark() - offset - 2;
                stream.writeRange(offset, len1);
                len1 = len1 - 8;
                // The stop list is complex data after the table, so gradientLen is left out before
                // dividing by the 6 bytes per entry.
                stream.writeWords(offset + 2, ((len1 - gradientLen) / 6 << 4 | 0x03));
                stream.writeRange(offset + 6, len1);
            }
        } else {
            fillBuffer[0] = 10;
            fillBuffer[1] = 16;
            fillBuffer[2] = 16;
            fillBuffer[4] = (byte) 255;
            fillBuffer[5] = (byte) 255;
            fillBuffer[6] = (byte) 255;

            fillBuffer[16] = 78;
            fillBuffer[18] = 77;
            stream.write(fillBuffer);
        }
    }

    /**
     * Reads a line record into lineAttrs, reusing the array and zeroing it. If bit value 1 of the
     * flags is set, the kind stays 0; otherwise style 0 gives kind 1 and any other style gives
     * kind 2 with a palette colour. Entry 0 records bit value 2.
     */
    protected void readLineProps(boolean ignoreInvalid) throws IOException {
        if (lineAttrs == null) {
            lineAttrs = new int[6];
        } else {
            lineAttrs[0] = 0;
            lineAttrs[1] = 0;
            lineAttrs[2] = 0;
            lineAttrs[3] = 0;
            lineAttrs[4] = 0;
            lineAttrs[5] = 0;
        }

        int recLen = stream.readVarInt();
        int mark = stream.getMark();

        lineAttrs[4] = stream.readInt();
        lineAttrs[5] = stream.readInt();

        short style = stream.readShort();
        short lineFlags = stream.readShort();
        short colorRef = stream.readShort();
        short highlightedColorRef = stream.readShort();


        // Seeks past the whole record using its length, so bytes after the fields read here are
        // skipped.
        stream.skip(mark + recLen);
        if ((lineFlags & 1) != 1) {
            if (style == 0) {
                lineAttrs[2] = 1;
            } else {
                lineAttrs[2] = 2;

                if ((lineFlags & 16) == 16)
                    colorRef = highlightedColorRef;

                // References 77, 78 and 79 are not palette entries and turn the line into kind 1;
                // others are folded into 8 to 63, so 70 becomes 14 and 3 becomes 11.
                if (colorRef != 77 && colorRef != 78 && colorRef != 79) {
                    while (colorRef > 63) colorRef -= 56;
                    while (colorRef < 8) colorRef += 8;
                    lineAttrs[3] = palette.backColors[colorRef].getRGB();
                    lineAttrs[3] = ChartDataUtils.findSeriesStyleId(document, 2, lineAttrs[3]);
                } else {
                    lineAttrs[2] = 1;
                }
            }

            if (ignoreInvalid && lineAttrs[2] == 0) {
                lineAttrs[2] = 2;
                lineAttrs[3] = ChartDataUtils.buildSharedAttrOf(document, 2, lineAttrs[4]);
            }
        }

        lineAttrs[0] = (lineFlags & 2) != 2 ? 0 : 1;
    }

    /**
     * Parses the prefix record (returning the short after its first one as opacity, or 0 when the
     * record is shorter than 4 bytes) and then every record up to id 4148. Ids 4106, 4103 and 4198
     * are decoded, and other ids are skipped by their length; all scratch arrays are reset first
     * so only values from this sequence remain.
     */
    protected int readPrefix(boolean ignoreInvalid) throws IOException {
        hasFlag = false;
        attrValues = null;
        lineAttrs = null;
        fillAttrs = null;

        int recLen = stream.readShort();
        int mark = stream.getMark();

        hasFlag = (stream.readShort() == 4);

        short opacity;
        if (recLen >= 4)
            opacity = stream.readShort();
        else
            opacity = 0;
        autoSize = hasFlag;


        stream.skip(recLen + mark);


        boolean isCont = false;
        int blockLength = -1;

        int recordType;
        do {
            // leave a continuation block once a record after its header was handled
            if (blockLength != -1 && isCont) {
                stream.skip(blockLength + mark);
                blockLength = -1;
            }

            recordType = stream.readVarInt();
            isCont = (recordType != 2129);

            // A 2129 record marks a continuation block; its length and start are kept, and the
            // following record is read from inside it.
            if (recordType == 2129) {
                blockLength = stream.readVarInt();
                mark = stream.getMark();
                stream.seekRelative(4);
            } else if (recordType == 4106) {
                readLineProps(ignoreInvalid);
            } else if (recordType == 4103) {
                readFillProps();
            } else {
                if (recordType == 4198) {
                    readEmbeddedFile();
                } else if (blockLength == -1) {
                    stream.seekRelative(stream.readShort());
                } else {
                    stream.skip(blockLength + mark);
                }
                blockLength = -1;
            }
        } while (recordType != 4148);

        return opacity;
    }

    /**
     * Gathers the payloads of consecutive 4198, 60 and 2129 records into a temporary file, then
     * decodes the property table in it into a FillSpec and stores the built fill in lineAttrs.
     * lineAttrs must already exist, as readLineProps creates it, and its entries 4 and 5 supply
     * the two colours passed to build.
     */
    protected void readEmbeddedFile() throws IOException {
        RandomAccessStream data = BitFlags.openStreamFile(new File(BitFlags.getTempPath(".data")), "rw", false);
        boolean isRepeat = false;

        int recType;
        for (recType = 4198; recType == 4198 || recType == 60 || recType == 2129; recType = stream.readVarInt()) {
            int recLen;
            if (recType == 2129) {
                stream.seekRelative(6);
                isRepeat = true;
            } else {
                recLen = stream.readVarInt();
                // A length below zero or beyond the remaining bytes throws before anything is
                // allocated, closing the temporary file first.
                if (recLen < 0 || recLen > stream.getLength() - stream.getMark()) {
                    data.close();
                    throw new IOException("Invalid record length: " + recLen);
                }
                byte[] temp = new byte[recLen];
                stream.readBytes(temp, 0, recLen);
                data.write(temp, 0, recLen);
                isRepeat = false;
            }
        }

        if (recType == 4147) {
            if (isRepeat)
                skipRecords(2);
            else
                skipBlock(false);
        } else {
            // Any other id is stepped back over, two bytes, so readPrefix's loop reads it again.
            stream.skip(stream.getMark() - 2);
        }

        try {
            data.skip(0);
            // The entry count sits above the low four bits of the first word: 0x0043 gives (67 &
            // 0xFFF0) >> 4 = 4 entries; the six skipped bytes complete the 8-byte header.
            int attrNum = (data.readShort() & 0xffff & 0xfff0) >> 4;
            data.seekRelative(6);

            FillSpec attrs = new FillSpec();
            attrs.setVersion((byte) 1);
            Object imageData = null;
            IntList attrIdList = null;
            IntList attrLenList = null;

            int attrId;
            int j;
            int recVal;
            for (j = 0; j < attrNum; ++j) {
                recVal = data.readShort() & 0xffff;
                // The low 14 bits are the property id and bit 15 marks complex data: 0x8186 is id
                // 390 with complex data.
                attrId = recVal & 16383;
                int val = (recVal & 0x8000) >> 15;
                // complex properties carry their data after the property table
                if (val == 1) {
                    if (attrIdList == null) {
                        attrIdList = new IntList();
                        attrLenList = new IntList();
                    }

                    attrIdList.add(attrId);
                    attrLenList.add(data.readInt());
                } else {
                    readFillAttribute(data, attrId, attrs);
                }
            }
            int attrLen;
            if (attrIdList != null) {
                j = attrIdList.size();

                // Complex data follows the whole table in the order the entries were listed, so
                // each item is read or skipped in turn by its recorded length.
                for (recVal = 0; recVal < j; ++recVal) {
                    attrId = attrIdList.get(recVal);
                    attrLen = attrLenList.get(recVal);
                    PictureReader image;
                    if (attrId == 390 && attrLen >= 2) {
                        image = new PictureReader();
                        int readResult = image.readFrom(data, data.getMark(), attrLen, document.getParent());
                        if (readResult == 7) {
                            imageData = image.getValue();
                        } else {
                            imageData = image.getObject();
                        }
                    } else if (attrId == 391 && attrLen >= 2) {
                        // The string is read as (attrLen - 2) / 2 two-byte characters and its
                        // two-byte terminator is skipped; a 12-byte value gives 5 characters.
                        attrs.textRef = data.readString((attrLen - 2) / 2, 1);
                        data.seekRelative(2);
                    } else if (attrId == 407 && attrLen > 6) {
                        readGradientStops(data, attrLen, attrs);
                    } else {
                        data.seekRelative(attrLen);
                    }
                }
            }

            lineAttrs[1] = 1;
            lineAttrs[2] = 2;
            lineAttrs[3] = attrs.build(0, 268435479, imageData, this.sharedAttrs, null, ColorUtil.toColor(lineAttrs[4]), ColorUtil.toColor(lineAttrs[5]));
        } finally {
            data.close();
        }
    }

    /**
     * Reads a fill record into attrValues: style 5 gives kind 1, bit value 1 of the flags gives
     * kind 0, and any other gives kind 2 with style, weight and colour. Entry 4 records bit value
     * 4. Together with buildLineSpec this maps values in both directions.
     */
    protected void readFillProps() throws IOException {
        int recLen = stream.readVarInt();
        int mark = stream.getMark();

        stream.seekRelative(4);

        int style = stream.readShort();
        short fillFlags = stream.readShort();
        short lineFlags = stream.readShort();
        short lineType = stream.readShort();
        stream.skip(mark + recLen);
        if (attrValues == null) {
            attrValues = new int[5];
        }

        if (style == 5) {
            attrValues[0] = 1;
        } else if ((lineFlags & 1) == 1) {
            attrValues[0] = 0;
        } else {
            attrValues[0] = 2;
        }

        if (attrValues[0] == 2) {
            // Inverse of buildLineSpec: file styles 0 to 4 become 1 to 5, and 6 and 7 are swapped,
            // so 2 becomes 3.
            if (style < 5) {
                style += 1;
            } else if (style == 5) {
                style = 0;
            } else if (style == 6) {
                style = 7;
            } else if (style == 7) {
                style = 6;
            }

            attrValues[1] = style;
            // Adding 2 undoes the subtraction in buildLineSpec: a stored short of -1 becomes 1 and
            // 0 becomes 2.
            attrValues[2] = fillFlags + 2;
            attrValues[3] = lineType;
        }

        if ((lineFlags & 4) == 4) {
            attrValues[4] = 1;
        } else {
            attrValues[4] = 0;
        }
    }

    /**
     * Reads a line-definition record (two RGB colours, style, flags, two colour references, width)
     * into fillAttrs, which is zeroed when it already exists.
     */
    protected void readLineDefinition(int lineType) throws IOException {
        int recLen = stream.readVarInt();
        int mark = stream.getMark();

        int lineColor = (stream.readUByte() << 16) + (stream.readUByte() << 8) + stream.readUByte();
        stream.seekRelative(1);

        int highlightColor = (stream.readUByte() << 16) + (stream.readUByte() << 8) + stream.readUByte();
        stream.seekRelative(1);

        int style = stream.readShort();
        short lineFlags = stream.readShort();
        short colorRef = stream.readShort();
        short highlightedColorRef = stream.readShort();
        // Width is read in twentieths and clamped to 2 through 32: 60 gives 3, 20 gives 1 and then
        // 2, and 700 gives 35 and then 32.
        int width = stream.readShort() / 20;
        width = width > 32 ? 32 : width;
        width = width < 2 ? 2 : width;
        stream.skip(mark + recLen);
        if (fillAttrs == null) {
            fillAttrs = new int[7];
        } else {
            fillAttrs[0] = 0;
            fillAttrs[1] = 0;
            fillAttrs[2] = 0;
            fillAttrs[3] = 0;
            fillAttrs[4] = 0;
            fillAttrs[5] = 0;
            fillAttrs[6] = 0;
        }

        if ((lineFlags & 1) == 1) {
            fillAttrs[0] = 0;
        } else if (style == 0) {
            fillAttrs[0] = 1;
        } else {
            fillAttrs[0] = 2;

            if ((lineFlags & 1) != 1) {
                // Styles are remapped before GradientUtil.toGradientStyle: 1 stays 1, 2 becomes 0,
                // 3 to 5 drop by one, 6 and 7 rise by one, and 8 or more drop by three, so 9
                // becomes 6; negative results are clamped to 0.
                if (style == 1) {
                    style = 1;
                } else if (style == 2) {
                    style = 0;
                } else if (style < 6) {
                    style -= 1;
                } else if (style < 8) {
                    style += 1;
                } else {
                    style -= 3;
                }

                fillAttrs[1] = GradientUtil.toGradientStyle(style >= 0 ? style : 0);
                fillAttrs[2] = width;

                // References 77, 78 and 79 use ColorUtil.autoColor instead of the RGB read from
                // the record.
                if (colorRef == 77 || colorRef == 78 || colorRef == 79) {
                    fillAttrs[3] = ColorUtil.autoColor.getRGB();
                } else {
                    fillAttrs[3] = lineColor;
                }
                fillAttrs[5] = -1;
                if (highlightedColorRef == 77 || highlightedColorRef == 78 || highlightedColorRef == 79) {
                    fillAttrs[4] = ColorUtil.autoColor.getRGB();
                } else {
                    fillAttrs[4] = highlightColor;
                }

                fillAttrs[6] = -1;

                // These bits replace a colour with Integer.MAX_VALUE, and the matching marker in
                // entry 5 or 6 becomes -2 instead of -1.
                if (BitFlags.isBitSet(lineFlags, 4)) {
                    fillAttrs[4] = Integer.MAX_VALUE;
                    fillAttrs[6] = -2;
                }

                if (BitFlags.isBitSet(lineFlags, 5)) {
                    fillAttrs[3] = Integer.MAX_VALUE;
                    fillAttrs[5] = -2;
                }
            } else if (lineType >= 0) {
                fillAttrs[1] = GradientUtil.toGradientStyle(lineType);
                fillAttrs[2] = width;
                int paletteIndex;
                for (paletteIndex = lineType + 32; paletteIndex > 63; paletteIndex -= 56) {
                }
                fillAttrs[3] = palette.backColors[paletteIndex].getRGB();
                fillAttrs[4] = fillAttrs[3];
            } else {
                fillAttrs[0] = 0;
            }
        }
    }


    /**
     * Reads a flags record: bit value 1 is returned and bit value 4 sets hasFlag; the stream is
     * left at the record's end.
     */
    protected boolean readFlags(RandomAccessStream input) throws IOException {
        int recLen = input.readVarInt();
        int mark = input.getMark();

        short flags = input.readShort();
        boolean isSame = (flags & 1) == 1;
        hasFlag = (flags & 4) == 4;

        input.skip(mark + recLen);
        return isSame;
    }

    /**
     * Stores a line kind on the sheet, together with its style id when the kind is 2; index -1
     * writes the row-level attributes and any other index writes the stored ones at that index. A
     * null array does nothing.
     */
    protected void applyLine(int colorIndex, int index, int colorPaletteIndex, int[] lineAttrs) {
        if (lineAttrs == null) return;
        if (index == -1) {
            if (lineAttrs[2] == 2) {
                ChartAttrUtil.setIntAttrSimple(document, shapeIndex, colorIndex, colorPaletteIndex, lineAttrs[3]);
            }

            ChartAttrUtil.setIntAttrRow(document, shapeIndex, colorIndex, colorPaletteIndex, -210, lineAttrs[2]);
        } else {
            if (lineAttrs[2] == 2) {
                ChartAttrUtil.setIntAttrWithDefaults(document, shapeIndex, colorIndex, index, colorPaletteIndex, lineAttrs[3]);
            }
            ChartAttrUtil.setIntAttrStored(document, shapeIndex, colorIndex, index, colorPaletteIndex, -210, lineAttrs[2]);
        }
    }

    /**
     * Returns the addFont result for a font and brush pair, reusing a cached triple in pairList
     * when one matches; a negative font id falls back to defaultIndex. On a miss the new font's
     * raw size sets lineHeight (10 gives 200) and, when scale is not 1, the font is scaled and set
     * to auto-scale.
     */
    protected int resolveColor(int fontId, int brushIndex) throws IOException {
        if (fontId < 0) {
            fontId = this.defaultIndex;
        }

        int result = -1;
        int size = this.pairList.size();

        for (int i = 0; i < size; i += 3) {
            if (this.pairList.get(i) == fontId && this.pairList.get(i + 1) == brushIndex) {
                result = this.pairList.get(i + 2);
                break;
            }
        }

        if (result >= 0) {
            return result;
        } else {
            TextAttribute2 font = AttributeUtil.getTextAttribute(fontId, this.sharedAttrs, null);
            this.lineHeight = (int) (font.getRawSize() * 20.0F);
            if (this.scale != 1.0D) {
                font.setScale(font.getRawSize() * this.scale);
                font.setAutoScale(true);
            }

            result = this.shapeStyle.addFont(font, brushIndex);
            this.pairList.add(fontId);
            this.pairList.add(brushIndex);
            this.pairList.add(result);
            return result;
        }
    }

    /**
     * NaN is ignored so the previous scale stays in effect.
     */
    protected void setScale(float value) {
        if (!Double.isNaN((double) value)) {
            this.scale = value;
        }
    }

    /**
     * Stores a fill description on the sheet as the -155 kind, and, for kind 2, the -154 style,
     * -153 weight and -151 colour that buildLineSpec reads back. Entry 3 is a palette reference:
     * values above 63 other than 77, 78 and 79 are folded down by 56, so 70 gives 14.
     */
    protected void applyFillSpec(int colorIndex, int index, int colorPaletteIndex, int[] lineAttrs) {
        if (lineAttrs == null) return;
        int paletteIndex = lineAttrs[3];
        if (paletteIndex != 77 && paletteIndex != 78 && paletteIndex != 79) {
            while (paletteIndex > 63) {
                paletteIndex -= 56;
            }
        }

        int rgb;
        // Only indexes 8 to 63 name palette entries; anything else leaves the colour attribute
        // unwritten.
        if (paletteIndex > 7 && paletteIndex < 64) {
            rgb = palette.backColors[paletteIndex].getRGB();
        } else {
            rgb = Integer.MAX_VALUE;
        }

        if (index == -1) {
            ChartAttrUtil.setIntAttrRow(document, shapeIndex, colorIndex, colorPaletteIndex, -155, lineAttrs[0]);
            if (lineAttrs[0] == 2) {
                ChartAttrUtil.setIntAttrRow(document, shapeIndex, colorIndex, colorPaletteIndex, -154, lineAttrs[1]);
                ChartAttrUtil.setIntAttrRow(document, shapeIndex, colorIndex, colorPaletteIndex, -153, lineAttrs[2]);

                if (rgb != Integer.MAX_VALUE) {
                    ChartAttrUtil.setIntAttrRow(document, shapeIndex, colorIndex, colorPaletteIndex, -151, rgb);
                }
            }
        } else {
            ChartAttrUtil.setIntAttrStored(document, shapeIndex, colorIndex, index, colorPaletteIndex, -155, lineAttrs[0]);
            if (lineAttrs[0] == 2) {
                ChartAttrUtil.setIntAttrStored(document, shapeIndex, colorIndex, index, colorPaletteIndex, -154, lineAttrs[1]);
                ChartAttrUtil.setIntAttrStored(document, shapeIndex, colorIndex, index, colorPaletteIndex, -153, lineAttrs[2]);
                if (rgb != Integer.MAX_VALUE) {
                    ChartAttrUtil.setIntAttrStored(document, shapeIndex, colorIndex, index, colorPaletteIndex, -151, rgb);
                }
            }
        }
    }

    protected void setShapeStyle(ConverterImpl shapeStyle) {
        this.shapeStyle = shapeStyle;
    }

    protected void setResources(WorkbookReader palette, SheetLoader info) {
        this.palette = palette;
        this.styleInfo = info;
    }

    /**
     * Skips records up to and including the next 4148, entering nested 4147 blocks recursively and
     * stepping over 2129 headers. Mode 1 first skips one length-prefixed record plus 16 bytes, and
     * mode 2 skips one plus 4; any other mode starts at the current position.
     */
    protected void skipRecords(int skipMode) throws IOException {
        if (skipMode == 1) {
            stream.seekRelative(stream.readShort());
            stream.seekRelative(16);
        } else if (skipMode == 2) {
            stream.seekRelative(stream.readShort() + 4);
        }

        boolean isRepeat = false;

        short recId;
        do {
            recId = stream.readShort();
            if (recId == 4147) {
                if (isRepeat) {
                    skipRecords(2);
                } else {
                    skipBlock(false);
                }
            } else if (recId == 2129) {
                stream.seekRelative(6);
                isRepeat = true;
            } else if (recId != 0) {
                stream.seekRelative(stream.readShort());
                isRepeat = false;
            }
        } while (recId != 4148);

        stream.seekRelative(4);
    }

    /**
     * Skips a 4147 block up to its closing 4148, recursing into nested blocks. With skip set, it
     * first passes one length-prefixed record and, when the next id is not 4147, steps back two
     * bytes and returns without skipping anything else.
     */
    protected void skipBlock(boolean skip) throws IOException {
        if (skip) {
            stream.seekRelative(stream.readShort());
            if (stream.readVarInt() != 4147) {
                stream.skip(stream.getMark() - 2);
                return;
            }
        }

        stream.seekRelative(2);
        boolean isRepeat = false;

        short recId;
        do {
            recId = stream.readShort();
            if (recId == 4147) {
                if (isRepeat) {
                    skipRecords(2);
                } else {
                    skipBlock(false);
                }

            } else if (recId == 2129) {
                isRepeat = true;
                stream.seekRelative(6);
            } else {
                stream.seekRelative(stream.readShort());
                isRepeat = false;
            }

        } while (recId != 4148);
    }

    /**
     * Builds the 20-byte fill descriptor for attribute set index and sets colorIsPattern. Mode 0
     * reads the -212 and -210 attributes and, for a plain colour, -229; forceFill makes the kind
     * 2, and any other mode returns a fixed record with references 78 and 77.
     */
    protected byte[] buildFillDescriptor(int index, int mode, boolean forceFill) {
        this.colorIsPattern = false;
        byte[] buffer = new byte[20];
        this.recordBuffer = buffer;
        if (this.lineAttrs == null) {
            this.lineAttrs = new int[4];
        }

        if (mode == 0) {
            if (index != -1 && index != Integer.MAX_VALUE) {
                this.lineAttrs[0] = ChartAttrUtil.readIntAttrChecked(this.document, 268435479, index, -212);
                this.lineAttrs[2] = ChartAttrUtil.readIntAttrChecked(this.document, 268435479, index, -210);
                if (forceFill) {
                    this.lineAttrs[2] = 2;
                }

                // With kind 0, a valid -229 colour on a plain fill (paint type -1) still promotes
                // the fill to kind 2.
                if (this.lineAttrs[2] == 0) {
                    int paintType = FillPaintKit.getFillType(this.sharedAttrs, 268435479, index);
                    if (paintType == -1) {
                        this.lineAttrs[3] = ChartAttrUtil.readIntAttrChecked(this.document, 268435479, index, -229);
                        if (this.lineAttrs[3] != -1 && this.lineAttrs[3] != Integer.MAX_VALUE) {
                            this.lineAttrs[2] = 2;
                        }
                    }
                } else if (this.lineAttrs[2] == 2) {
                    int paintType = FillPaintKit.getFillType(this.sharedAttrs, 268435479, index);
                    if (paintType == -1) {
                        this.lineAttrs[3] = ChartAttrUtil.readIntAttrChecked(this.document, 268435479, index, -229);
                    } else if (paintType == 3 && FillPaintKit.getTextureFile(this.sharedAttrs, 268435479, index) == null) {
                        this.lineAttrs[2] = 0;
                    } else {
                        this.colorIsPattern = true;
                    }
                }
            } else {
                this.lineAttrs[2] = 0;
            }

            buffer = this.recordBuffer;
            buffer[0] = 10;
            buffer[1] = 16;
            buffer[2] = 16;
            if (this.lineAttrs[2] == 0) {
                buffer[12] = 1;
                buffer[14] = 1;
                buffer[16] = 78;
                buffer[18] = 77;
            } else if (this.lineAttrs[2] == 1) {
                buffer[4] = -1;
                buffer[5] = -1;
                buffer[6] = -1;
                buffer[16] = 78;
                buffer[18] = 77;
            } else if (!this.colorIsPattern) {
                index = this.shapeStyle.toPaletteIndex(this.lineAttrs[3]);
                this.recordBuffer[4] = (byte) (this.lineAttrs[3] >>> 16);
                this.recordBuffer[5] = (byte) (this.lineAttrs[3] >>> 8);
                this.recordBuffer[6] = (byte) (this.lineAttrs[3]);
                this.recordBuffer[12] = 1;
                this.recordBuffer[16] = (byte) index;
                this.recordBuffer[18] = 79;
            } else {
                buffer[12] = 1;
            }

            return this.recordBuffer;
        } else {
            buffer[0] = 10;
            buffer[1] = 16;
            buffer[2] = 16;
            buffer[14] = 1;
            buffer[16] = 78;
            buffer[18] = 77;
            return buffer;
        }
    }

    /**
     * Writes the 4147 id when shortFormat is set and 4148 otherwise, the two ids skipBlock and
     * skipRecords use to enter and close a block.
     */
    protected void writeEndMarker(RandomAccessStream output, boolean shortFormat) throws IOException {
        int code = (shortFormat ? 4147 : 4148);
        output.skipTo(code);
        output.truncate(2);
    }

}
