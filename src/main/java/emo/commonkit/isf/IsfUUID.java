package emo.commonkit.isf;

import java.util.Arrays;

/** A 16-byte GUID of the stream's GUID table; custom tags from 100 index the table. */
public class IsfUUID {
    private final byte[] bytes;

    public IsfUUID(byte[] bytes) {
        this.bytes = bytes == null ? new byte[16] : bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IsfUUID && Arrays.equals(bytes, ((IsfUUID) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
