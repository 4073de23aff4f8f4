/*
 * Serializes a list of ink strokes into a tagged binary stream appended to state.output, with one
 * static step per section. collectState must run first: it fills the shared EncodeState lists of
 * distinct tile keys, stroke data groups, transforms and texts, and sets the timestamp flag that
 * the other steps read. Each step builds its bytes in GrowableBuffer scratch buffers. It uses
 * prependBytes to put a tag and length in front once the payload size is known, then appends the
 * result to state.output. encodeStrokes writes per-stroke indexes into the tables that
 * encodeStyles, encodeInkChanges and encodeTransforms write from those same lists, and every step
 * returns 0.
 */
package emo.commonkit.isf;

import static emo.commonkit.isf.ValueEncoder.encodeFloat;
import static emo.commonkit.isf.ValueEncoder.encodeInt;
import static emo.commonkit.isf.ValueEncoder.encodeUInt;
import static emo.commonkit.isf.ValueEncoder.writeUInt;

import android.text.TextUtils;

import com.android.java.awt.geom.AffineTransform;

import emo.commonkit.isf.ArrayEncoder;

public class IsfEncoder {

    /**
     * Writes one record per distinct tile key, holding only the fields that differ from a freshly
     * built TileKey, each as a tag followed by a value. Each record is prefixed with its own byte
     * length. With more than one key, the whole list is wrapped in tag 2 plus the total length;
     * with one key, only tag 3 is placed in front, with no total length.
     */
    public static byte encodeStyles(EncodeState state, EncodeInput inputs) {
        GrowableBuffer nodes = new GrowableBuffer();
        GrowableBuffer nodeBuffer = new GrowableBuffer();

        TileKey defaultKey = new TileKey();

        // Guarantees at least one record, so the single-key branch below always tags a real
        // record; collectState adds the same default.
        if (state.tileKeys.isEmpty())
            state.tileKeys.add(new TileKey());

        int tileKeysSize = state.tileKeys.size();
        for (int i = 0; i < tileKeysSize; i++) {
            TileKey key = state.tileKeys.get(i);

            if (key.offset != defaultKey.offset) {
                nodeBuffer.writeBytes(encodeUInt(68L));
                // Only the low 24 bits go out under tag 68; the top byte is handled separately
                // below.
                nodeBuffer.writeBytes(encodeUInt(key.offset & 0xffffff));

                // alpha sits in the top byte and is written only when not opaque
                long alpha = (key.offset >> 24) & 0xff;
                if (alpha < 0xff) {
                    nodeBuffer.writeBytes(encodeUInt(80L));
                    nodeBuffer.writeBytes(encodeUInt(alpha));
                }
            }

            if (!key.cellSize.equals(defaultKey.cellSize)) {
                nodeBuffer.writeBytes(encodeUInt(69L));
                // Width is multiplied by 26.457245 and truncated toward zero; e.g. a width of 2.0
                // gives 52.91, written as 52.
                nodeBuffer.writeBytes(encodeUInt((long) (key.cellSize.width * 26.457245F)));
                // Height gets its own tag only when it differs from width, so a square size costs
                // a single value.
                if (key.cellSize.width != key.cellSize.height) {
                    nodeBuffer.writeBytes(encodeUInt(70L));
                    nodeBuffer.writeBytes(encodeUInt((long) (key.cellSize.height * 26.457245F)));
                }
            }

            if (key.stride != defaultKey.stride) {
                int strideFlags = key.stride;
                // Bit 0x10 is always set in the written flags, even when the stride has it clear.
                strideFlags = (strideFlags | 0x10);
                // When bit 0x200 is set, it is emitted as tag 71 with value 0 and then cleared, so
                // the value under tag 72 never carries it; e.g. stride 0x201 becomes 0x211, writes
                // tag 71, then writes flags 0x11.
                if ((strideFlags & 0x200) != 0) {
                    nodeBuffer.writeBytes(encodeUInt(71L));
                    nodeBuffer.writeBytes(encodeUInt(0L));
                    strideFlags ^= 0x200;
                }

                nodeBuffer.writeBytes(encodeUInt(72L));
                nodeBuffer.writeBytes(encodeUInt(strideFlags));
            }

            // The length is read before prepending, so it counts only the field bytes; a key equal
            // to the default still yields a record holding just the length value 0.
            nodeBuffer.prependBytes(encodeUInt(nodeBuffer.size()));
            nodes.writeBytes(nodeBuffer.toByteArray());
            nodeBuffer.rewind();
        }

        if (state.tileKeys.size() > 1) {
            nodes.prependBytes(encodeUInt(nodes.size()));
            nodes.prependBytes(encodeUInt(2L));
        } else
            nodes.prependBytes(encodeUInt(3L));

        state.output.append(nodes.toByteArray());

        return 0;
    }

    /**
     * Writes tag 29, a length, then the right edge (x + width) and bottom edge (y + height) of
     * inputs.bounds as signed values.
     */
    public static byte encodeBounds(EncodeState state, EncodeInput inputs) {
        GrowableBuffer contexts = new GrowableBuffer();

        contexts.writeBytes(encodeInt(inputs.bounds.x + inputs.bounds.width));
        contexts.writeBytes(encodeInt(inputs.bounds.y + inputs.bounds.height));

        writeUInt(state.output, 29L);
        writeUInt(state.output, contexts.size());
        state.output.append(contexts.toByteArray());

        return 0;
    }


    /**
     * Writes one record per stroke data group. Each point slot j is compared with the same slot of
     * a fresh StrokeData that is never reassigned, so the baseline is always the default. A
     * differing point is written as x, y, a flags byte and pressure, behind tag j + 50 and its
     * length; matching slots are left out. With more than one group, tag 24 and the total length
     * are prepended; with exactly one, tag 25; with none, nothing is written.
     */
    public static byte encodeInkChanges(EncodeState state, EncodeInput inputs) {
        GrowableBuffer buffer = new GrowableBuffer();
        GrowableBuffer nodes = new GrowableBuffer();
        GrowableBuffer nodeBuffer = new GrowableBuffer();

        StrokeData prevStrokeData = new StrokeData();

        // for each stroke
        int j;

        int strokeDataSize = state.strokeData.size();
        for (int i = 0; i < strokeDataSize; i++) {
            StrokeData currentStrokeData = state.strokeData.get(i);

            //check points
            for (j = 0; j < currentStrokeData.points.length; j++) {
                // e.g. the third point slot (j = 2) is tagged 52.
                long nodeType = j + 50;

                PointRecord currentPoint = currentStrokeData.points[j];
                PointRecord prevPoint = prevStrokeData.points[j];

                if (prevPoint.x != currentPoint.x ||
                        prevPoint.y != currentPoint.y ||
                        prevPoint.flags != currentPoint.flags ||
                        prevPoint.pressure != currentPoint.pressure) {

                    nodeBuffer.writeBytes(encodeInt(currentPoint.x));
                    nodeBuffer.writeBytes(encodeInt(currentPoint.y));
                    nodeBuffer.writeByte(currentPoint.flags);
                    nodeBuffer.writeBytes(encodeFloat(currentPoint.pressure));

                    //nodes
                    nodeBuffer.prependBytes(encodeUInt(nodeBuffer.size()));
                    // The length is prepended first and the tag second, so the record reads tag,
                    // length, payload.
                    nodeBuffer.prependBytes(encodeUInt(nodeType));

                    buffer.writeBytes(nodeBuffer.toByteArray());
                    nodeBuffer.rewind();
                }
            }

            // strokes
            nodes.writeBytes(encodeUInt(buffer.size()));
            nodes.writeBytes(buffer.toByteArray());
            buffer.rewind();
        }

        // strokeData
        if (state.strokeData.size() > 1) {
            nodes.prependBytes(encodeUInt(nodes.size()));
            nodes.prependBytes(encodeUInt(24L));
        } else if (state.strokeData.size() == 1) {
            nodes.prependBytes(encodeUInt(25L));
        }

        state.output.append(nodes.toByteArray());

        return 0;
    }

    /**
     * Writes tag 28, the byte length of the encoded value, then the value 65536.
     */
    public static byte encodeHeader(EncodeState state, EncodeInput inputs) {
        GrowableBuffer buffer = new GrowableBuffer();

        buffer.writeBytes(encodeUInt(65536L));

        buffer.prependBytes(encodeUInt(buffer.size()));
        buffer.prependBytes(encodeUInt(28L));

        state.output.append(buffer.toByteArray());

        return 0;
    }

    /**
     * Writes a 0 value followed by the viewport's x, y, width and height as signed values, with no
     * length field.
     */
    public static byte encodeViewport(EncodeState state, EncodeInput inputs) {
        GrowableBuffer nodeData = new GrowableBuffer();
        // bounding box
        nodeData.writeBytes(encodeInt(inputs.viewport.x));
        nodeData.writeBytes(encodeInt(inputs.viewport.y));
        nodeData.writeBytes(encodeInt(inputs.viewport.width));
        nodeData.writeBytes(encodeInt(inputs.viewport.height));

        writeUInt(state.output, 0L);
        state.output.append(nodeData.toByteArray());

        return 0;
    }

    /**
     * Only when some stroke carries timestamps, writes tag 5, a length, then the value 56;
     * otherwise nothing is written.
     */
    public static byte encodeAnimationFlag(EncodeState state, EncodeInput inputs) {
        if (state.hasTimestamps) {
            GrowableBuffer nodeData = new GrowableBuffer(3);
            nodeData.writeBytes(encodeUInt(56L));
            nodeData.prependBytes(encodeUInt(nodeData.size()));
            nodeData.prependBytes(encodeUInt(5L));
            state.output.append(nodeData.toByteArray());
        }

        return 0;
    }


    /**
     * Writes each stroke as optional switch records followed by a point record. A switch record is
     * a tag plus an index into a list built by collectState. It is written only when that list has
     * more than one entry, and only when the stroke's group, tile key or transform differs from
     * the one in effect. Transforms switch whenever at least one is listed.
     */
    public static byte encodeStrokes(EncodeState state, EncodeInput inputs) {
        GrowableBuffer nodeBuffer = new GrowableBuffer();
        GrowableBuffer strokes = new GrowableBuffer();

        // lastTile starts as a default TileKey, so the first stroke whose style differs from that
        // default emits tag 9.
        TileKey lastTile = new TileKey();
        StrokeData lastStrokeData = null;
        AffineTransform transform = null;

        int strokeSize = inputs.strokes.size();
        for (int i = 0; i < strokeSize; i++) {
            Stroke stroke = inputs.strokes.get(i);

            // add stylus ctx if necessary...
            // keep track of current style and update when necessary

            if (state.strokeData.size() > 1) {
                if (lastStrokeData == null) {
                    // The group in effect starts as the first listed group, so a stroke in that
                    // group emits no tag 26.
                    lastStrokeData = state.strokeData.get(0);
                }

                StrokeData strokeData = stroke.getGroup();

                if (strokeData != null) {
                    if (lastStrokeData == null || !lastStrokeData.equals(strokeData)) {
                        nodeBuffer.writeBytes(encodeUInt(26L));
                        // Tag 26 carries the group's position in state.strokeData.
                        nodeBuffer.writeBytes(encodeUInt(state.strokeData.indexOf(strokeData)));

                        lastStrokeData = strokeData;
                    }
                }
            }

            if (state.tileKeys.size() > 1) {
                if (lastTile.offset != stroke.getColor() ||
                        lastTile.stride != stroke.getFlags() ||
                        !lastTile.cellSize.equals(stroke.getPenSize())) {

                    // lastTile is updated before the lookup, so indexOf searches with this
                    // stroke's color, flags and pen size, the same values collectState used to
                    // build each key.
                    lastTile.offset = stroke.getColor();
                    lastTile.stride = stroke.getFlags();
                    lastTile.cellSize = stroke.getPenSize();

                    nodeBuffer.writeBytes(encodeUInt(9L));
                    nodeBuffer.writeBytes(encodeUInt(state.tileKeys.indexOf(lastTile)));
                }
            }


            if (state.transforms.size() > 0) {
                if (transform == null)
                    transform = state.transforms.get(0);
                // A stroke with a null transform never switches and keeps the transform already in
                // effect.
                if (stroke.getTransform() != null &&
                        !transform.equals(stroke.getTransform())) {

                    transform = stroke.getTransform();
                    nodeBuffer.writeBytes(encodeUInt(23L));
                    nodeBuffer.writeBytes(encodeUInt(state.transforms.indexOf(stroke.getTransform())));
                }
            }

            // Switch records are flushed first, so nodeBuffer then holds only this stroke's point
            // data when its length is measured.
            if (nodeBuffer.size() > 0) {
                strokes.writeBytes(nodeBuffer.toByteArray());
                nodeBuffer.rewind();
            }

            int pointSize = stroke.getPoints().size();
            long[] x = new long[pointSize];
            long[] y = new long[pointSize];

            if (stroke.isRawData()) {
                for (int j = 0; j < x.length; j++) {
                    InkPoint point = stroke.getPoints().get(j);
                    // Raw points are scaled by 50 and truncated; e.g. x = 1.25 becomes 62. The
                    // other branch only truncates.
                    x[j] = (long) (point.getX() * 50.0F);
                    y[j] = (long) (point.getY() * 50.0F);
                }
            } else {
                for (int j = 0; j < x.length; j++) {
                    InkPoint point = stroke.getPoints().get(j);
                    x[j] = (long) point.getX();
                    y[j] = (long) point.getY();
                }
            }

            ArrayEncoder.encode(nodeBuffer, x);
            ArrayEncoder.encode(nodeBuffer, y);

            // timestamps
            if (state.hasTimestamps) {
                // The shared flag is set if any stroke has timestamps, so every stroke then gets a
                // time array.
                long time[] = new long[pointSize];
                for (int j = 0; j < time.length; j++) {
                    InkPoint point = stroke.getPoints().get(j);
                    time[j] = point.getTime();
                }

                ArrayEncoder.encode(nodeBuffer, time);
            }

            // The prepends run innermost first: the point count, then the length of count plus
            // arrays, then tag 10. The record reads tag, length, count, arrays.
            nodeBuffer.prependBytes(encodeUInt(pointSize));
            nodeBuffer.prependBytes(encodeUInt(nodeBuffer.size()));
            nodeBuffer.prependBytes(encodeUInt(10L));


            strokes.writeBytes(nodeBuffer.toByteArray());
            nodeBuffer.rewind();
        }

        state.output.append(strokes.toByteArray());

        return 0;
    }


    /**
     * Writes each distinct transform as a type tag followed by floats, chosen by whether
     * translation and scale exceed 1e-05 in magnitude. Translation with scale gives type 21: both
     * scales, then each translation divided by its scale. Translation alone gives 20, a uniform
     * scale 17, unequal scales 18, and neither gives 16 with six values. Scales are multiplied by
     * 26.457245, and no per-transform length is written.
     */
    public static byte encodeTransforms(EncodeState state, EncodeInput inputs) {
        GrowableBuffer nodeBuffer = new GrowableBuffer();
        GrowableBuffer nodes = new GrowableBuffer();

        int transformsSize = state.transforms.size();
        for (int i = 0; i < transformsSize; i++) {
            AffineTransform transform = state.transforms.get(i);

            final long transformType;
            if (Math.abs(transform.getTranslateX()) > 1e-05 ||
                    Math.abs(transform.getTranslateY()) > 1e-05) {

                if (Math.abs(transform.getScaleX()) > 1e-05 ||
                        Math.abs(transform.getScaleY()) > 1e-05) {

                    transformType = 21L;
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleX() * 26.457245F));
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleY() * 26.457245F));
                    nodeBuffer.writeBytes(encodeFloat((float) (transform.getTranslateX() / transform.getScaleX())));
                    nodeBuffer.writeBytes(encodeFloat((float) (transform.getTranslateY() / transform.getScaleY())));
                } else {
                    // translation only
                    transformType = 20L;
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getTranslateX()));
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getTranslateY()));
                }
            } else // no translation
            {
                if (Math.abs(transform.getScaleX()) > 1e-05 ||
                        Math.abs(transform.getScaleY()) > 1e-05) {

                    // e.g. scaleX 2 and scaleY 2.000001 count as uniform and emit one value, 2 ×
                    // 26.457245 ≈ 52.91.
                    if (Math.abs(transform.getScaleX() - transform.getScaleY()) < 1e-05) {
                        // uniform scale
                        transformType = 17L;
                        nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleX() * 26.457245F));
                    } else {
                        transformType = 18L;
                        nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleX() * 26.457245F));
                        nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleY() * 26.457245F));
                    }
                } else {
                    transformType = 16L;
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleX() * 26.457245F));
                    nodeBuffer.writeBytes(encodeFloat(0.0f));
                    nodeBuffer.writeBytes(encodeFloat(0.0f));
                    nodeBuffer.writeBytes(encodeFloat((float) transform.getScaleY() * 26.457245F));
                    nodeBuffer.writeBytes(encodeFloat((float) (transform.getTranslateX() / transform.getScaleX())));
                    nodeBuffer.writeBytes(encodeFloat((float) (transform.getTranslateY() / transform.getScaleY())));
                }
            }

            nodeBuffer.prependBytes(encodeUInt(transformType));
            nodes.writeBytes(nodeBuffer.toByteArray());
            nodeBuffer.rewind();
        }

        // With no collected transforms, one type-17 record for an identity scale is written,
        // carrying 1 × 26.457245. With more than one, the list is wrapped in tag 15 and the total
        // length; exactly one is written bare.
        if (state.transforms.size() == 0) {
            AffineTransform transform = new AffineTransform();
            transform.scale(1.0, 1.0);
            transform.translate(0.0, 0.0);
            nodes.writeByte((byte) 17);
            nodes.writeBytes(encodeFloat((float) transform.getScaleX() * 26.457245F));
        } else if (state.transforms.size() > 1) {
            nodes.prependBytes(encodeUInt(nodes.size()));
            nodes.prependBytes(encodeUInt(15L));
        }

        state.output.append(nodes.toByteArray());

        return 0;
    }


    /**
     * Clears the tile key, stroke data and transform lists and refills them with the distinct
     * values seen across inputs.strokes, in first-seen order, which fixes the indexes
     * encodeStrokes writes. It also sets hasTimestamps if any stroke has them and adds each
     * distinct non-empty text. texts and hasTimestamps are only added to here, never cleared.
     */
    public static byte collectState(EncodeState state, EncodeInput inputs) {
        state.tileKeys.clear();
        state.strokeData.clear();
        state.transforms.clear();

        int strokesSize = inputs.strokes.size();
        for (int strokeId = 0; strokeId < strokesSize; strokeId++) {
            TileKey tile = new TileKey();

            Stroke stroke = inputs.strokes.get(strokeId);
            tile.offset = stroke.getColor();
            tile.stride = stroke.getFlags();
            tile.cellSize = stroke.getPenSize();
            StrokeData group = stroke.getGroup();
            AffineTransform transform = stroke.getTransform();

            if (group != null && !state.strokeData.contains(group))
                state.strokeData.add(group);
            String text = stroke.getText();

            if (!state.hasTimestamps && stroke.hasTimestamps())
                state.hasTimestamps = true;

            // Duplicates are found with contains, so each key is kept once under TileKey's equals.
            if (!state.tileKeys.contains(tile))
                state.tileKeys.add(tile);


            if (transform != null && !state.transforms.contains(transform))
                state.transforms.add(transform);

            if (!TextUtils.isEmpty(text) && !state.texts.contains(text))
                state.texts.add(text);
        }

        // With no strokes, a single default key is added, so encodeStyles always has a record to
        // write.
        if (state.tileKeys.isEmpty())
            state.tileKeys.add(new TileKey());

        return 0;
    }

}
