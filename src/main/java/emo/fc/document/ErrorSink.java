package emo.fc.document;

import emo.commonobj.RandomFile;

import java.io.IOException;

/**
 * The data of one stream of a compound file, read from its chain of sectors: streams shorter
 * than 4096 bytes lie in 64-byte sectors of the mini stream, the others in the file's sectors.
 */
public class ErrorSink extends RandomFile {

    private static final int MINI_SECTOR = 64;
    private static final int MINI_CUTOFF = 4096;

    /**
     * The file sector of each 512-byte page of the stream, for readers that address the stream's
     * data in the file itself (sector n starts at n * 512 + 512); null for a stream in the mini
     * stream or a file of other sector sizes.
     */
    private int[] mapData;

    public ErrorSink(int startSector, int size, CompoundDocumentReader reader) throws IOException {
        super(readChain(startSector, size, reader), "r", size);
        boolean mini = size < MINI_CUTOFF && reader.miniFat != null && reader.miniFatChain != null;
        if (!mini && size > 0 && reader.getSectorSize() == 512) {
            mapData = CompoundDocumentReader.buildChain((size + 511) / 512, reader.fat, startSector);
        }
    }

    public int[] getMapData() {
        return mapData;
    }

    private static byte[] readChain(int start, int size, CompoundDocumentReader reader) throws IOException {
        if (size < 0) {
            throw new IOException("bad stream size");
        }
        byte[] out = new byte[size];
        int sectorSize = reader.getSectorSize();
        boolean mini = size < MINI_CUTOFF && reader.miniFat != null && reader.miniFatChain != null;
        int unit = mini ? MINI_SECTOR : sectorSize;
        int[] table = mini ? reader.miniFat : reader.fat;
        int sector = start;
        int done = 0;
        int steps = 0;
        byte[] buf = new byte[unit];
        while (done < size && sector >= 0) {
            if (table == null || sector >= table.length || steps++ > table.length) {
                throw new IOException("bad sector chain");
            }
            long offset;
            if (mini) {
                int pos = sector * MINI_SECTOR;
                int chainIndex = pos / sectorSize;
                if (chainIndex >= reader.miniFatChain.length) {
                    throw new IOException("bad mini stream");
                }
                offset = (long) (reader.miniFatChain[chainIndex] + 1) * sectorSize + pos % sectorSize;
            } else {
                offset = (long) (sector + 1) * sectorSize;
            }
            int n = Math.min(unit, size - done);
            reader.source.seek(offset);
            int read = reader.source.readBytes(buf, 0, n);
            if (read < n) {
                throw new IOException("stream past the end of the file");
            }
            System.arraycopy(buf, 0, out, done, n);
            done += n;
            sector = table[sector];
        }
        if (done < size) {
            throw new IOException("short sector chain");
        }
        return out;
    }
}
