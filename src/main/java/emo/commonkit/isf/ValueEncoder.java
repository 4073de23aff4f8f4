package emo.commonkit.isf;

/**
 * Scalar values of the ink serialized format: unsigned integers as little-endian groups of 7 bits
 * (the high bit of a byte says another byte follows), signed integers with the sign in the lowest
 * bit of that form, floats as 4 little-endian IEEE bytes.
 */
public final class ValueEncoder {

    private ValueEncoder() {
    }

    public static byte[] encodeUInt(long value) {
        byte[] buf = new byte[10];
        int n = 0;
        do {
            int b = (int) (value & 0x7F);
            value >>>= 7;
            if (value != 0) {
                b |= 0x80;
            }
            buf[n++] = (byte) b;
        } while (value != 0);
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    public static byte[] encodeUInt(int value) {
        return encodeUInt(value & 0xFFFFFFFFL);
    }

    /** Magnitude shifted up by one, the sign in bit 0: -3 gives 7, 3 gives 6. */
    public static byte[] encodeInt(long value) {
        return value < 0 ? encodeUInt((-value << 1) | 1) : encodeUInt(value << 1);
    }

    public static byte[] encodeInt(int value) {
        return encodeInt((long) value);
    }

    public static byte[] encodeFloat(float value) {
        int bits = Float.floatToIntBits(value);
        return new byte[]{(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)};
    }

    /** Appends the unsigned form of value to out. */
    public static void writeUInt(GrowableBuffer out, long value) {
        out.append(encodeUInt(value));
    }

    public static long readVarint(ByteStream stream) {
        long value = 0;
        int shift = 0;
        while (!stream.isAtEnd() && shift < 64) {
            int b = stream.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    /** The signed form written by encodeInt. */
    public static long readFixedLong(ByteStream stream) {
        long u = readVarint(stream);
        long magnitude = u >>> 1;
        return (u & 1) != 0 ? -magnitude : magnitude;
    }

    public static float readFloat(ByteStream stream) {
        int bits = stream.readByte() | stream.readByte() << 8 | stream.readByte() << 16 | stream.readByte() << 24;
        return Float.intBitsToFloat(bits);
    }
}
