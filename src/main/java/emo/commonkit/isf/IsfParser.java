/*
 * Reads a tagged binary ink stream from the ByteStream held in EncodeState and turns it into
 * Stroke objects collected in EncodeInput. parseTag reads one varint tag and dispatches it; each
 * list handler reads a byte length and then calls its item handler until a nonzero status comes
 * back, the length is used up or the stream ends. Attribute tables in EncodeState (tileKeys,
 * dataList, transforms, texts) grow as blocks are read, and the index tags choose the current
 * entry of each. parseStrokeRecord then builds a stroke from its point lists plus those current
 * entries, so attributes must come before the strokes that use them. A status of 0 lets parsing go
 * on; other values are returned only on the conditions noted at each return.
 */
package emo.commonkit.isf;

import com.android.java.awt.geom.AffineTransform;

import emo.commonkit.isf.ArrayEncoder;
import emo.commonkit.isf.ByteStream;
import emo.commonkit.isf.ValueEncoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class IsfParser{
    /**
     * Skips length bytes without a description, for payloads whose length the caller has already
     * read.
     */
    private static GrowableBuffer skipPayload(EncodeState state, long length) {
        return skipBytes(state, length, "");
    }

    /**
     * Moves the stream forward by length, narrowed to int, and returns a new empty buffer; the
     * description text is not read in this body.
     */
    private static GrowableBuffer skipBytes(EncodeState state, long length, String description) {
        GrowableBuffer buffer = new GrowableBuffer();
        // A zero length leaves the stream untouched.
        if (length == 0L) {
            return buffer;
        } else {
            state.stream.skip((int)length);
            return buffer;
        }
    }

    /**
     * Reads the varint length prefix of a tag payload and skips exactly that many bytes, which
     * keeps the stream aligned on the next tag.
     */
    private static GrowableBuffer skipTagPayload(EncodeState state, String description) {
        long length = ValueEncoder.readVarint(state.stream);
        return skipBytes(state, length, "Got tag: " + description + " with " + length + " bytes of payload");
    }

    /**
     * Reads one varint tag and consumes its payload. Tags with a handler read their own payload,
     * index tags read a single number, and unsupported tags are skipped through their length
     * prefix, so the next call always starts at a tag.
     */
    public static byte parseTag(EncodeState state, EncodeInput input) {
        long encodedTag = ValueEncoder.readVarint(state.stream);
        int tag = (int)encodedTag;
        switch (tag) {
            case 0:
                return parseRect(state, input);
            case 1:
                return parseUuidTable(state, input);
            case 2:
                return parseStrokeList(state, input);
            case 3:
                return parseStroke(state, input);
            case 4:
                return parseFlagList(state, input);
            case 5:
                return parseFlagItem(state, input);
            case 6:
                return parseUnsupported(state, "TAG_BUTTONS");
            case 7:
                // Tag 7 reads no payload; it only resets the cursor and closes the open group.
                input.cursor = 0;
                input.groupOpen = false;
                return 0;
            case 8:
                // Tag 8 reads no payload and only clears the pending-bits flag.
                input.bitsPending = false;
                return 0;
            case 9:
                // An index past the end of tileKeys is read and then ignored, so the earlier
                // selection stays; with two entries, index 5 leaves tileIndex as it was.
                long tileIndex = ValueEncoder.readVarint(state.stream);
                if (tileIndex < state.tileKeys.size()) {
                    state.tileIndex = tileIndex;
                }
                return 0;
            case 10:
                return parseStrokeRecord(state, input);
            case 11:
                // The status from parseUnsupported is dropped here, and 0 is returned in its
                // place.
                parseUnsupported(state, "TAG_STROKE_PROPERTY_LIST");
                return 0;
            case 12:
                return parseUnsupported(state, "TAG_POINT_PROPERTY");
            case 13:
                // Tag 13 carries one varint, which is read and dropped.
                ValueEncoder.readVarint(state.stream);
                return 0;
            case 14:
                return parseUnsupported(state, "TAG_COMPRESSION_HEADER");
            case 15:
                return parseTransformList(state, input);
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // These tags have no length prefix; parseTransform reads the floats directly. Tag
                // 22 has no case there, so it returns 5 and adds no transform.
                return parseTransform(state, input, encodedTag);
            case 23:
                long transformIndex = ValueEncoder.readVarint(state.stream);
                if (transformIndex < state.transforms.size()) {
                    state.transformIndex = transformIndex;
                }
                return 0;
            case 24:
                return parseStrokeDescriptorList(state, input);
            case 25:
                return parseStrokeDescriptor(state, input);
            case 26:
                long dataIndex = ValueEncoder.readVarint(state.stream);
                if (dataIndex < state.dataList.size()) {
                    state.dataIndex = dataIndex;
                }
                return 0;
            case 27:
                return parseUnsupported(state, "TAG_MANTISSA");
            case 28:
                return parseVersion(state, input);
            case 29:
                return parseSize(state, input);
            case 30:
                return parseUnsupported(state, "TAG_STROKE_IDS");
            case 100:
                return parseStringList(state, input);
            case 101:
                return parseStringItem(state, input);
            case 102:
                // Unlike the other index tags, this one is read as a fixed-size value rather than
                // a varint.
                long textIndex = ValueEncoder.readFixedLong(state.stream);
                if (textIndex < state.texts.size()) {
                    state.textIndex = textIndex;
                }
                return 0;
            default:
                // maxCustomTag is set by parseUuidTable to count + 99, so 5 UUIDs give 104. Tags
                // 100 to 102 are caught by the cases above, so this branch only handles 103 and
                // higher. While no table has been read, every tag that reaches here is unknown.
                if ((long)input.maxCustomTag > 0L
                    && encodedTag >= 100L
                    && encodedTag <= (long)input.maxCustomTag) {
                    return parseCompressedData(state, input, encodedTag);
                } else {
                    // Unknown tags are skipped through their varint length prefix.
                    return parseUnsupported(state, "Unknown " + String.valueOf(encodedTag));
                }
        }
    }

    /**
     * Reads one drawing-attribute block into a TileKey and appends it to state.tileKeys. The block
     * holds a varint size followed by varint property id and value pairs. A zero size returns 4
     * and adds nothing.
     */
    public static byte parseStroke(EncodeState state, EncodeInput input) {

        ByteStream stream = state.stream;
        long size = ValueEncoder.readVarint(stream);

        if (size == 0L) {
            return 4;
        }

        TileKey tile = new TileKey();
        // strokeEnd is an absolute stream position, so the loop can compare it directly against
        // position().
        long strokeEnd = stream.position() + size;
        boolean alphaApplied = false;

        while (stream.position() < strokeEnd && !stream.isAtEnd()) {

            // Each property takes two varints; for ids that have no case, the value is then used
            // as a byte count to skip.
            int propertyId = (int) ValueEncoder.readVarint(stream);
            int propertyValue = (int) ValueEncoder.readVarint(stream);

            switch (propertyId) {

                case 67:
                    break;

                case 68:
                    // The low 24 bits hold the color; the top byte is filled in later by property
                    // 80 or by the opaque default.
                    tile.offset = propertyValue & 0x00FFFFFF;
                    break;

                case 69:
                    // Width and height both get value / 26.457245 - 0.005; for example, 2646 gives
                    // about 100.005.
                    float height =
                            (float) (propertyValue / 26.457245F - 0.005);
                    tile.cellSize.setSize(height, height);
                    break;

                case 70:
                    // Only the height changes, and the result is truncated to an int; 2646 gives
                    // 100.01 - 0.05 = 99.96, stored as 99.
                    tile.cellSize.height =
                            (int) (propertyValue / 26.457245F - 0.05);
                    break;

                case 71:
                    // Any nonzero value sets bit 0x0200 of stride; zero leaves stride as it is.
                    if (propertyValue != 0) {
                        tile.stride = tile.stride | 0x0200;
                    }
                    break;

                case 72:
                    // Keeps the high byte of stride and ORs the value into the low part.
                    tile.stride = (tile.stride & 0xFF00) | ((short) propertyValue);
                    break;

                case 80:
                    // The low byte of the value becomes the alpha in bits 24 to 31; a value of
                    // 0x80 turns 0x00112233 into 0x80112233.
                    alphaApplied = true;
                    tile.offset =
                            tile.offset | ((propertyValue & 0xFF) << 24);
                    break;

                case 87:
                    break;

                default:

                    // Ids from 100 up to maxCustomTag and all other unknown ids are treated the
                    // same way: the value is taken as a payload length and skipped.
                    if (input.maxCustomTag > 0
                            && propertyId >= 100
                            && propertyId <= input.maxCustomTag) {

                        skipBytes(state, propertyValue, "TAG_PROPERTY_" + propertyId);

                    } else {

                        skipBytes(state, propertyValue, "Unknown property " + propertyId);

                    }
            }
        }

        // no alpha given: fully opaque
        if (!alphaApplied) {
            tile.offset = tile.offset | 0xFF000000;
        }

        // Position realignment
        if (stream.position() > strokeEnd) {

            // This runs only when reading went past strokeEnd, so delta is negative; end 40 and
            // position 43 give -3, which is passed to skip.
            int delta =
                    (int) (strokeEnd - stream.position());

            stream.skip(delta);

        }

        // Update maximum stroke size
        if (tile.cellSize.width > input.maxSize.width) {
            // maxSize keeps the largest pen width and height seen across all attribute blocks,
            // each dimension on its own.
            input.maxSize.setSize(tile.cellSize.width, input.maxSize.height);
        }

        if (tile.cellSize.height > input.maxSize.height) {
            input.maxSize.setSize(input.maxSize.width, tile.cellSize.height);
        }

        // The block's place in tileKeys is the number that tag 9 later uses to select it.
        state.tileKeys.add(tile);

        return 0;
    }

    /**
     * Parses attribute blocks until the list length is used up. The first nonzero status stops the
     * loop and is returned, so a nested empty block (status 4) ends the whole list.
     */
    public static byte parseStrokeList(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        if (length == 0L) {
            return 4;
        }

        long endPos = stream.position() + length;
        byte status = 0;

        while (status == 0
                && stream.position() < endPos
                && !stream.isAtEnd()) {

            status = parseStroke(state, input);
        }

        return status;
    }

    /**
     * Reads a length-prefixed string and appends it to state.texts, decoding as UTF-8 and falling
     * back to the platform default charset. A zero length adds nothing. The return is 0 in every
     * case.
     */
    public static byte parseStringItem(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);
        long end = stream.position() + length;

        // With a zero length, end equals the current position, so no bytes are read.
        if (stream.position() < end && !stream.isAtEnd()) {

            byte[] bytes =
                    stream.readBuffer((short) length).toByteArray();

            String text;

            try{//兼容
                text = new String(bytes, "UTF-8");

            } catch( UnsupportedEncodingException e){

                text = new String(bytes);
            }

            state.texts.add(text);
        }

        return 0;
    }

    /**
     * Parses string items until the list length is used up; a zero list length returns 4.
     */
    public static byte parseStringList(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        if (length == 0L) {
            return 4;
        }

        long end = stream.position() + length;
        byte status = 0;

        while (status == 0
                && stream.position() < end
                && !stream.isAtEnd()) {

            status = parseStringItem(state, input);
        }

        return status;
    }

    /**
     * Turns a custom tag into a UUID table index (tag 103 becomes index 3) and returns 3 when the
     * table has no such entry. It then reads a varint n, takes n + 1 bytes into a separate
     * ByteStream, and passes n as the limit to readCompressedList. For example, n = 9 consumes 10
     * bytes.
     */
    public static byte parseCompressedData(EncodeState state, EncodeInput input, long tag){

        long index = tag - 100L;

        // The check runs before any payload is read, so on status 3 the stream is still at the
        // length prefix.
        if (index >= input.uuids.size()) {
            return 3;
        }

        ArrayList<Long> values = new ArrayList<>();

        IsfUUID uuid =
                input.uuids.get((int) index);

        long rawLength =
                ValueEncoder.readVarint(state.stream);

        long decodedLength = rawLength + 1L;

        short bufferLength =
                (short) decodedLength;

        ByteStream payloadStream =
                new ByteStream(
                        state.stream.readBuffer(bufferLength)
                );

        long limit =
                decodedLength - 1L;

        ArrayEncoder.readCompressedList(
                payloadStream,
                limit,
                values
        );

        return 0;
    }

    /**
     * Reads the UUID table once; if any UUIDs are already stored, it returns 3 and reads nothing.
     * The varint is a byte length divided into 16-byte UUIDs: 48 gives 3 UUIDs and sets
     * maxCustomTag to 102. The loop stops early if the stream ends.
     */
    public static byte parseUuidTable(EncodeState state, EncodeInput input){

        if (!input.uuids.isEmpty()) {
            return 3;
        }

        long varintValue = ValueEncoder.readVarint(state.stream);

        short uuidCount = (short) (varintValue / 16L);

        input.maxCustomTag = uuidCount + 99;

        for (short i = 0; !state.stream.isAtEnd() && i < uuidCount; i++) {

            IsfUUID uuid =
                    new IsfUUID(
                            state.stream.readBuffer(((short) 16)).toByteArray()
                    );

            input.uuids.add(uuid);

            // Returns 6 when the number of stored UUIDs no longer matches the loop counter plus
            // one.
            if (i != input.uuids.size() - 1) {
                return 6;
            }
        }

        return 0;
    }

    /**
     * Reads the viewport size only once: it returns 4 on a zero length and 3 when a size is
     * already set. The length is only checked for zero; the two fixed-size reads decide how many
     * bytes are consumed.
     */
    public static byte parseSize(EncodeState state, EncodeInput input){

        long length = ValueEncoder.readVarint(state.stream);

        if (length == 0L) {
            return 4;
        }

        if (!state.viewport.isEmpty()) {
            return 3;
        }

        int width =
                (int) ValueEncoder.readFixedLong(state.stream);

        int height =
                (int) ValueEncoder.readFixedLong(state.stream);

        state.viewport.setSize(width, height);

        return 0;
    }

    /**
     * Reads four fixed-size values as x, y, width and height, with no length prefix, and returns 3
     * without reading when canvasRect is already filled.
     */
    public static byte parseRect(EncodeState state, EncodeInput input){

        if (!input.canvasRect.isEmpty()) {
            return 3;
        }

        ByteStream stream = state.stream;

        int x =
                (int) ValueEncoder.readFixedLong(stream);

        int y =
                (int) ValueEncoder.readFixedLong(stream);

        int width =
                (int) ValueEncoder.readFixedLong(stream);

        int height =
                (int) ValueEncoder.readFixedLong(stream);

        input.canvasRect.x = x;
        input.canvasRect.y = y;
        input.canvasRect.width = width;
        input.canvasRect.height = height;

        return 0;
    }

    /**
     * Reads one stroke descriptor into a new StrokeData, which is appended even if no entry filled
     * a slot. Each entry is a varint tag, a varint value length and a payload; a zero block length
     * returns 4.
     */
    public static byte parseStrokeDescriptor(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        if (length == 0L) {
            return 4;
        }

        StrokeData data = new StrokeData();

        long end = stream.position() + length;

        while (stream.position() < end && !stream.isAtEnd()) {

            long tag =
                    ValueEncoder.readVarint(stream);

            long valueLength =
                    ValueEncoder.readVarint(stream);

            // entries too short for a record are skipped
            if (valueLength < 7L) {

                skipPayload(state, valueLength);

                continue;
            }

            // Every entry of 7 or more bytes is read as a point record, whatever its tag: two
            // fixed-size values, one byte, then a float.
            long recordStart = stream.position();

            PointRecord record =
                    new PointRecord();

            record.x =
                    ValueEncoder.readFixedLong(stream);

            record.y =
                    ValueEncoder.readFixedLong(stream);

            record.flags =
                    (byte) stream.readByte();

            record.pressure =
                    ValueEncoder.readFloat(stream);

            // Tags 50, 51 and 56 go to slots 0, 1 and 6. For any other tag, the rest of the entry
            // is skipped: if the record read took 13 bytes of a 20-byte entry, 7 more are skipped.
            switch ((int) tag) {

                case 50:
                    data.records[0] = record;
                    break;

                case 51:
                    data.records[1] = record;
                    break;

                case 56:
                    data.records[6] = record;
                    break;

                default:
                    skipPayload(state, valueLength - (stream.position() - recordStart));
                    break;
            }
        }

        // The descriptor's place in dataList is the number that tag 26 later uses to select it.
        state.dataList.add(data);

        return 0;
    }

    /**
     * Parses descriptors until the list length is used up, returning the first nonzero status.
     */
    public static byte parseStrokeDescriptorList(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        if (length == 0L) {
            return 4;
        }

        long end =
                stream.position() + length;

        byte status = 0;

        while (status == 0
                && stream.position() < end
                && !stream.isAtEnd()) {

            status = parseStrokeDescriptor(state, input);
        }

        return status;
    }

    /**
     * Reads a length and then one varint version. It returns 4 when the length is zero and 1 when
     * the version is anything other than 65536.
     */
    public static byte parseVersion(EncodeState state, EncodeInput input){

        long versionLength =
                ValueEncoder.readVarint(state.stream);

        state.stream.position();

        if (versionLength == 0L) {
            return 4;
        }

        long versionValue =
                ValueEncoder.readVarint(state.stream);

        state.stream.position();

        if (versionValue != 65536L) {
            return 1;
        }

        return 0;
    }

    /**
     * Builds one Stroke from a record of a point count and three varint-coded lists (x, y, time),
     * and appends it to input.strokes. The stroke takes the attribute entries last selected by
     * tags 9, 26, 23 and 102. Any bytes of the record left after the lists are skipped. A zero
     * length returns 4, and mismatched list sizes return 3 before any stroke is added.
     */
    public static byte parseStrokeRecord(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);
        // start is taken after the length prefix, so the leftover count below measures only the
        // payload.
        long start = stream.position();

        if (length == 0L) {
            return 4;
        }

        long pointCount = ValueEncoder.readVarint(stream);

        ArrayList<Long> xCoords = new ArrayList<>();
        ArrayList<Long> yCoords = new ArrayList<>();
        ArrayList<Long> timestamps = new ArrayList<>();

        ArrayEncoder.readList(stream, pointCount, xCoords);
        ArrayEncoder.readList(stream, pointCount, yCoords);
        ArrayEncoder.readList(stream, pointCount, timestamps);

        // The x and y lists must both hold exactly pointCount values.
        if (xCoords.size() != pointCount
                || yCoords.size() != pointCount) {
            return 3;
        }

        // The time list may be empty, in which case defaults are used, or full; any other size
        // returns 3.
        if (timestamps.size() != 0 && timestamps.size() != pointCount) {
            return 3;
        }

        input.strokes.add(new Stroke());

        Stroke stroke =
                input.strokes.get(input.strokes.size() - 1);

        // Each attribute is applied only when its table has entries, using the entry at the index
        // currently stored in state.
        if (state.tileKeys.size() != 0) {

            TileKey tile =
                    state.tileKeys.get((int) state.tileIndex);

            stroke.setColor(tile.offset);
            stroke.setFlags(tile.stride);
            stroke.setPenSize(tile.cellSize);
        }

        if (state.dataList.size() != 0) {

            StrokeData data =
                    state.dataList.get((int) state.dataIndex);

            if (data != null) {
                stroke.setGroup(data);
            }
        }

        if (state.transforms.size() != 0 ) {

            AffineTransform transform =
                    state.transforms.get((int) state.transformIndex);

            if (transform != null) {
                stroke.setTransform(transform);
            }
        }

        if ( state.texts.size() > 0 && state.textIndex >= 0 ){

            stroke.setText(
                    state.texts.get(
                            (int) state.textIndex
                    )
            );
        }

        List<InkPoint> points =
                new java.util.ArrayList<InkPoint>();

        for (int i = 0; i < pointCount; i++) {

            points.add(new InkPoint());

            InkPoint point =
                    points.get(points.size() - 1);

            point.setPosition(
                    xCoords.get(i).longValue(),
                    yCoords.get(i).longValue()
            );

            // Without timestamps, every point gets the time 1023.
            point.setTime(
                    timestamps.size() == 0
                            ? 1023L
                            : timestamps.get(i).longValue()
            );
        }

        stroke.setPoints(points);

        // setPenSize and setPoints leave the stroke's bounds flag clear, so this call computes the
        // bounds before they are merged below.
        stroke.updateBounds();

        // The first stroke sets the overall bounds; each later stroke widens them by union.
        if (input.bounds.isEmpty()) {

            input.bounds.setBounds(stroke.getBounds());

        } else {

            input.bounds =
                    input.bounds.union(stroke.getBounds());
        }

        // Bytes of the record that were not consumed: a length of 30 with 24 bytes read leaves 6
        // to skip.
        long length_left =
                length - (stream.position() - start);

        if (length_left > 0L) {

            skipBytes(
                    state,
                    length_left,
                    "Remaining stroke data: "
                            + length_left
                            + " bytes"
            );
        }

        return 0;
    }

    /**
     * Reads varint tags until the declared length is used up. Tags 6, 7, 8 and 11 are accepted;
     * any other tag sets state.hasUnknownTag. Each tag is read without a payload, and the return
     * is 0 in every case.
     */
    public static byte parseFlagItem(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        long end = stream.position() + length;

        while (stream.position() < end && !stream.isAtEnd()) {

            int tag =
                    (int) ValueEncoder.readVarint(stream);

            if (tag == 6
                    || tag == 7
                    || tag == 8
                    || tag == 11) {
                continue;
            }

            state.hasUnknownTag = true;
        }

        return 0;
    }

    /**
     * Parses flag items until the list length is used up; a zero length returns 4.
     */
    public static byte parseFlagList(EncodeState state, EncodeInput input){

        ByteStream stream = state.stream;

        long length = ValueEncoder.readVarint(stream);

        if (length == 0L) {
            return 4;
        }

        long end =
                stream.position() + length;

        byte status = 0;

        while (status == 0
                && stream.position() < end
                && !stream.isAtEnd()) {

            status =
                    parseFlagItem(state, input);
        }

        return status;
    }

    /**
     * Builds one AffineTransform from floats read straight from the stream and appends it to
     * state.transforms; type 22 and any other unhandled type return 5 and append nothing. Scale
     * terms are divided by 26.457245, while shear and translation terms are used as read.
     */
    public static byte parseTransform(EncodeState state, EncodeInput input, long transformType){

        AffineTransform transform =
                new AffineTransform();

        ByteStream stream =
                state.stream;

        switch ((int) transformType) {

            case 16: {

                float m00 =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                float m11 =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                float m01 =
                        ValueEncoder.readFloat(stream);

                float m10 =
                        ValueEncoder.readFloat(stream);

                float m02 =
                        ValueEncoder.readFloat(stream);

                float m12 =
                        ValueEncoder.readFloat(stream);

                // The arguments follow the AffineTransform order m00, m10, m01, m11, m02, m12, so
                // the shear values read third and fourth land in m01 and m10.
                transform.setTransform(
                        m00,
                        m10,
                        m01,
                        m11,
                        m02,
                        m12
                );

                break;
            }

            case 17: {

                double uniformScale =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                transform.scale(
                        uniformScale,
                        uniformScale
                );

                break;
            }

            case 18: {

                float scaleX =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                float scaleY =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                transform.scale(
                        scaleX,
                        scaleY
                );

                break;
            }

            case 19: {

                // The stored value is in hundredths of a degree: 9000 becomes 90 degrees, or π/2
                // radians.
                transform.rotate(
                        Math.toRadians(ValueEncoder.readFloat(stream) / 100.0f)
                );

                break;
            }

            case 20: {

                float translateX =
                        ValueEncoder.readFloat(stream);

                float translateY =
                        ValueEncoder.readFloat(stream);

                transform.translate(
                        translateX,
                        translateY
                );

                break;
            }

            case 21: {

                float scaleX =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                float scaleY =
                        ValueEncoder.readFloat(stream)
                                / 26.457245F;

                float translateX =
                        ValueEncoder.readFloat(stream);

                float translateY =
                        ValueEncoder.readFloat(stream);

                // translate concatenates after the scale, so the offset is applied in unscaled
                // units and then scaled with the points.
                transform.scale(
                        scaleX,
                        scaleY
                );

                transform.translate(
                        translateX,
                        translateY
                );

                break;
            }

            default:
                return 5;
        }

        // The transform's place in the list is the number that tag 23 later uses to select it.
        state.transforms.add(transform);

        return 0;
    }

    /**
     * Each entry is a varint type followed by that type's payload. The first nonzero status, such
     * as 5 for an unhandled type, stops the loop. A zero length runs no iteration and returns 0.
     */
    public static byte parseTransformList(EncodeState state, EncodeInput input){

        ByteStream stream =
                state.stream;

        long length =
                ValueEncoder.readVarint(stream);

        long end =
                stream.position() + length;

        byte status = 0;

        while (status == 0
                && stream.position() < end
                && !stream.isAtEnd()) {

            long transformType =
                    ValueEncoder.readVarint(stream);

            status =
                    parseTransform(
                            state,
                            input,
                            transformType
                    );
        }

        return status;
    }

    /**
     * Skips a tag's payload through its varint length prefix and always reports success, so
     * parsing carries on past the tag.
     */
    public static byte parseUnsupported(EncodeState state, String tagName){

        skipTagPayload(state,tagName + " (Unsupported)");

        return 0;
    }
}
