package emo.commonkit.isf;

import java.util.List;

/**
 * Packet value lists of the ink serialized format. A list starts with one header byte: 00xwwwww is
 * bit packing of w-bit two's complement values, x set when the values are second differences
 * (delta-delta) of the real ones; 10iiiii is the prefix code of table i, whose values are second
 * differences. Values follow from the high bit of each byte down; a list ends on a byte boundary.
 */
public final class ArrayEncoder {

    /** Bits read after a run of n one-bits (n >= 1) in each prefix code table. */
    private static final int[][] BIT_AMOUNTS = {
            {0, 1, 2, 4, 6, 8, 12, 16, 24, 32},
            {0, 1, 1, 2, 4, 8, 12, 16, 24, 32},
            {0, 1, 1, 1, 2, 4, 8, 14, 22, 32},
            {0, 2, 2, 3, 5, 8, 12, 16, 24, 32},
            {0, 3, 4, 5, 8, 12, 16, 24, 32},
            {0, 4, 6, 8, 12, 16, 24, 32},
            {0, 6, 8, 12, 16, 24, 32},
            {0, 7, 8, 12, 16, 24, 32}};

    private ArrayEncoder() {
    }

    /** Writes values as second differences, bit packed at the smallest width that holds them. */
    public static void encode(GrowableBuffer out, long[] values) {
        long[] dd = new long[values.length];
        long prev = 0;
        long prevPrev = 0;
        int width = 1;
        for (int i = 0; i < values.length; i++) {
            dd[i] = values[i] - 2 * prev + prevPrev;
            prevPrev = prev;
            prev = values[i];
            long v = dd[i] < 0 ? ~dd[i] : dd[i];
            width = Math.max(width, 65 - Long.numberOfLeadingZeros(v));
        }
        width = Math.min(width, 31);
        out.writeByte((byte) (0x20 | width));
        int acc = 0;
        int bits = 0;
        for (long v : dd) {
            for (int b = width - 1; b >= 0; b--) {
                acc = (acc << 1) | (int) ((v >> b) & 1);
                if (++bits == 8) {
                    out.writeByte((byte) acc);
                    acc = 0;
                    bits = 0;
                }
            }
        }
        if (bits > 0) {
            out.writeByte((byte) (acc << (8 - bits)));
        }
    }

    /** Reads count values into out; out is left short when the header is of an unknown kind. */
    public static void readList(ByteStream stream, long count, List<Long> out) {
        if (count <= 0 || stream.isAtEnd()) {
            return;
        }
        int header = stream.readByte();
        decode(new BitReader(stream, Long.MAX_VALUE), header, count, out);
    }

    /** Reads the values of a property block of limit bytes (header included) into out. */
    public static void readCompressedList(ByteStream stream, long limit, List<Long> out) {
        if (limit <= 0 || stream.isAtEnd()) {
            return;
        }
        int header = stream.readByte();
        decode(new BitReader(stream, (limit - 1) * 8), header, Long.MAX_VALUE, out);
    }

    private static void decode(BitReader in, int header, long count, List<Long> out) {
        int start = out.size();
        boolean deltaDelta;
        if ((header & 0xC0) == 0x80) {
            int table = header & 0x1F;
            if (table >= BIT_AMOUNTS.length) {
                return;
            }
            int[] amounts = BIT_AMOUNTS[table];
            long[] bases = new long[amounts.length];
            bases[1] = 1;
            for (int i = 2; i < amounts.length; i++) {
                bases[i] = bases[i - 1] + (1L << (amounts[i - 1] - 1));
            }
            for (long n = 0; n < count && in.has(1); n++) {
                int ones = 0;
                while (in.has(1) && in.read(1) == 1) {
                    ones++;
                }
                if (ones == 0) {
                    out.add(0L);
                } else if (ones < amounts.length && in.has(amounts[ones])) {
                    long offset = in.read(amounts[ones]);
                    long magnitude = (offset >>> 1) + bases[ones];
                    out.add((offset & 1) != 0 ? -magnitude : magnitude);
                } else {
                    break;
                }
            }
            deltaDelta = true;
        } else if ((header & 0xC0) == 0) {
            int width = header & 0x1F;
            deltaDelta = (header & 0x20) != 0;
            for (long n = 0; n < count && width > 0 && in.has(width); n++) {
                long v = in.read(width);
                out.add((v << (64 - width)) >> (64 - width));
            }
        } else {
            return;
        }
        if (deltaDelta) {
            long prev = 0;
            long prevPrev = 0;
            for (int i = start; i < out.size(); i++) {
                long v = out.get(i) + 2 * prev - prevPrev;
                out.set(i, v);
                prevPrev = prev;
                prev = v;
            }
        }
    }

    /** Bits of a stream from the high bit down, within a budget of bits. */
    private static final class BitReader {
        private final ByteStream stream;
        private long budget;
        private int current;
        private int left;

        BitReader(ByteStream stream, long budget) {
            this.stream = stream;
            this.budget = budget;
        }

        boolean has(int n) {
            return budget >= n && (left >= n || !stream.isAtEnd());
        }

        long read(int n) {
            long v = 0;
            for (int i = 0; i < n; i++) {
                if (left == 0) {
                    current = stream.readByte();
                    left = 8;
                }
                left--;
                v = (v << 1) | ((current >> left) & 1);
                budget--;
            }
            return v;
        }
    }
}
