/*
 * Buffers reads and writes of a RandomAccessFile through one byte array whose first byte matches
 * file offset startPos, with pointer as the cursor inside it and maxPos as the count of valid
 * bytes, so the logical position is startPos + pointer. Writes fill the array and reach disk
 * through flushBufferW, which writes the valid bytes at startPos and moves the window to their
 * end. Reads refill it through flushBufferR, which restarts the window at the cursor. seek reuses
 * the window when the target lies inside it, and otherwise flushes and moves it, padding with
 * zeros past the end of the file. Multi-byte values come in little-endian (readInt, writeEInt,
 * writeEShort, writeEChars) and big-endian (writeInt, writeShort, writeLong) forms.
 */
package emo.commonkit.image.plugin.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带内存缓冲的随机文件读写流。
 */
public class MetaFileStream {

    /**
     * 源文件对象
     */
    public File file;
    /**
     * 读写流
     */
    public RandomAccessFile stream;

    protected byte[] buf; //数据的内存缓冲区
    private int bufSize; //buf的有效长度
    /**
     * flushBufferW writes nothing while this is false, and streamToEStream clears it for the
     * duration of a copy.
     */
    private boolean canWrite;

    /**
     * 当前缓冲内容中相对于文件流对应的起始偏移量
     */
    public long startPos; //缓冲区内容对应的随机文件流中的起始位置
    /**
     * 当前缓冲内容的最大大小
     */
    private int maxPos; //buf中从0开始的有效区大小。

    private char[] tempChar;
    private byte[] tempByte;

    /**
     * 随机文件的长度
     */
    public long ranLength;
    /**
     * 字节型指针
     */
    private int pointer; //文件流的绝对指针等于 startPos + pointer

    public MetaFileStream(String fName, String mode)
            throws FileNotFoundException, IOException {
        // Uses a 4096-byte buffer.
        this(new File(fName), mode, 4096);
    }

    public MetaFileStream(File file, String mode, int buf_Size)
            throws FileNotFoundException, IOException {
        super();
        init(file, mode, buf_Size);
    }

    private void init(File file, String mode, int buf_Size) throws IOException {
        this.file = file;
        stream = new RandomAccessFile(file, mode);
        buf = new byte[buf_Size];
        bufSize = buf_Size;
        stream.seek(0); // 移到文件开头
        // Any read-write mode ("rw", "rws", "rwd") lets flushBufferW write.
        canWrite = mode.startsWith("rw");
        // The cached length lets getLength and seek avoid querying the file; flushBufferW and
        // setLength keep it current.
        ranLength = stream.length();
    }

    /**
     * 关闭随机文件流
     */
    public void close() {
        // The finally block closes and drops the stream even if the final flush throws, and any
        // exception from either step is swallowed, so close never reports a failure.
        try {
            if (stream != null) {
                try {
                    if (canWrite) {
                        flushBufferW();
                    }
                } finally {
                    stream.close();
                    stream = null;
                }
            }
        } catch (Exception ex) {
        }
        startPos = 0;
        maxPos = 0;
        tempByte = null;
        tempChar = null;
    }

    /**
     * 按写方式移到指定位置
     */
    public void seek(int newPos) throws IOException {
        seek(newPos, false);
    }

    /**
     * 移到指定位置
     */
    public void seek(int newPos, boolean isRead) throws IOException {
        /**
         * 该算法用来优化对文件的读和写性能，以减少对 seek 的调用， 只有在必要的时候，当读和写不在临近的文件区时才调用 seek。
         */
        if (newPos < startPos) //不在缓冲后方
        {
            // For a target before the window, the read or write flush runs and the window restarts
            // at newPos below without moving the raw stream, since both flush methods seek before
            // touching the file.
            if (isRead) {
                flushBufferR();
            } else {
                flushBufferW();
            }
        } else if (newPos > startPos + maxPos) //不在缓冲前方
        {
            if (isRead) {
                flushBufferR();
            } else {
                flushBufferW();
            }
            // After the flush pointer is 0, so fillZero buffers newPos - ranLength zeros placed at
            // ranLength and the flush writes them; e.g. ranLength 1000 and newPos 1010 grow the
            // file by ten zero bytes before the cursor lands at 1010.
            if (newPos > ranLength) //新位置在随机文件长度后方
            {
                if (newPos > startPos + pointer) //新位置距当前缓冲所代表的文件位置已经有空洞
                {
                    startPos = ranLength;
                    fillZero(newPos - ((int) (ranLength) + pointer));
                    flushBufferW();
                }
            }
            stream.seek(newPos);
        } else {
            // Inside the window, its end startPos + maxPos included, only the cursor moves; e.g.
            // startPos 100 and maxPos 50 make seek(120) set pointer to 20 and seek(150) set it to
            // 50.
            pointer = newPos - (int) (startPos); //新位置在当前缓冲开头后面，仍在当前缓冲范围内
            return;
        }
        startPos = newPos; //真正修改了缓冲区的指针后，必须同步 startPos
        maxPos = pointer = 0;
    }

    // -------------------------写操作方法------------------------------------------
    /**
     * 写一个数据序列。
     */
    public final void write(byte[] from, int offset, int length) throws IOException {
        // While the request fills or overflows the free tail, that tail is filled and the whole
        // buffer written as one block, an exact fit included; with bufSize 4096, pointer 4000 and
        // length 200, 96 bytes are flushed and the other 104 land at pointer 0.
        while (length >= bufSize - pointer) {
            System.arraycopy(from, offset, buf, pointer, bufSize - pointer); //先填满缓冲区剩余部分。
            length -= (bufSize - pointer);
            offset += (bufSize - pointer);
            maxPos = pointer = bufSize;
            flushBufferW(); //把整个缓冲区写成一个 block，就提高了效率。
        }
        if (length != 0) {
            System.arraycopy(from, offset, buf, pointer, length);
            if ((pointer += length) > maxPos) {
                maxPos = pointer;
            }
        }
    }

    /**
     * 写文件流缓冲区数据到文件系统
     */
    public void flushBufferW() throws IOException {
        // Seeking first keeps this correct after modifyByte or a read refill moved the raw stream.
        // Afterwards the window starts where the written data ended, so a cursor below maxPos ends
        // up at the end of the written bytes; with nothing written it returns to startPos.
        stream.seek(startPos);
        if (maxPos > 0 && canWrite) {
            stream.write(buf, 0, maxPos);
        }
        maxPos = 0;
        startPos = stream.getFilePointer();
        pointer = 0;
        ranLength = stream.length();
    }

    /**
     * 返回当前文件指针，等于 startPos + pointer。
     */
    public int getFilePointer() {
        return (int) (startPos + pointer);
    }

    /**
     * 得到本数据流的长度
     */
    public int getLength() throws IOException {
        // Unflushed buffered bytes can reach past the cached file length, so the larger end is the
        // length.
        long len = startPos + maxPos;
        if (ranLength > len) {
            len = ranLength;
        }
        return (int) len;
    }

    /**
     * 仅更改指定处的数据，它必须确保在指定处的现有数据已经写入。
     */
    public void modifyByte(int index, byte b) throws IOException {
        // Bytes before the window are taken to be on disk and are written straight to the file;
        // the raw position this leaves does not matter because both flush methods seek first.
        // Bytes in the valid window change in buf, and anything from startPos + maxPos on throws.
        if (index < startPos) {
            stream.seek(index);
            stream.write(b);
        } else if (index >= startPos && index < (startPos + maxPos)) {
            // The accepted range is the buffered bytes, startPos up to startPos + maxPos exclusive.
            buf[index - (int) (startPos)] = b;
        } else {
            throw new IOException();
        }
    }

    public void modifyIntValue(int index, int value) throws IOException {
        // Stores little-endian as two shorts, so 0x12345678 becomes bytes 78 56 34 12; each byte
        // must already be written or buffered.
        modifyShortValue(index, value);
        modifyShortValue(index + 2, value >>> 16);
    }

    public void modifyShortValue(int index, int value) throws IOException {
        modifyByte(index, (byte) value);
        modifyByte(index + 1, (byte) (value >>> 8));
    }

    /**
     * 读取一个数据序列到指定的偏移量
     */
    public final int readArray(byte[] buffer, int pos, int size) throws IOException {

        if (pointer >= maxPos) {
            flushBufferR();
        }
        if (pointer + size <= maxPos) {
            System.arraycopy(buf, pointer, buffer, pos, size);
            pointer += size;
            return size;
        } else {
            // The request crosses the window: the remainder is copied, then the loop refills and
            // copies until restSize is met or a refill finds end of file, so the result can be
            // below size. With a 4096-byte buffer, pointer 4000 and size 10000: 96, 4096, 4096,
            // then 1712, returning 10000.
            int retValue = (maxPos - pointer);
            int restSize = size - retValue;

            System.arraycopy(buf, pointer, buffer, pos, retValue);
            pointer += retValue;
            pos += retValue;

            for (;;) {
                flushBufferR();
                if (restSize <= 0 || maxPos <= 0) {
                    break;
                }
                if (restSize < maxPos) {
                    System.arraycopy(buf, pointer, buffer, pos, restSize);
                    retValue += restSize;
                    pointer += restSize;
                    break;
                } else {
                    // A refill exactly equal to restSize also lands here; restSize becomes 0 and
                    // the next pass breaks after one more refill.
                    System.arraycopy(buf, pointer, buffer, pos, maxPos);
                    retValue += maxPos;
                    pos += maxPos;
                    restSize = size - retValue;
                    pointer += maxPos;
                }
            }
            return retValue;
        }
    }

    /**
     * 读取一个 byte, 指针后移一位。
     */
    public final byte readByte() throws IOException {
        if (pointer >= maxPos) {
            flushBufferR();
        }
        return buf[pointer++];
    }

    /**
     * 读取字符，指针后移两位
     */
    public final char readChar() throws IOException {
        return (char) readUShort();
    }

    /**
     * 读取整数型，指针后移四位。
     */
    public final int readInt() throws IOException {
        // With fewer than four valid bytes left, the refill restarts the window at the cursor so
        // all four are contiguous; bytes 01 02 03 04 read as 0x04030201.
        if (pointer + 4 > maxPos) {
            flushBufferR();
        }
        return (buf[pointer++] & 0xff)
                + ((buf[pointer++] & 0xff) << 8)
                + ((buf[pointer++] & 0xff) << 16)
                + ((buf[pointer++] & 0xff) << 24);
    }

    /**
     * 读取长整形
     */
    public final long readLong() throws IOException {
        // Operands evaluate left to right, so the first int is the low half; the masks keep a
        // negative low half from subtracting from the high half.
        return ((long) readInt() & 0xffffffffL) + (((long) readInt() & 0xffffffffL) << 32);
    }

    /**
     * 读取一个短整形（两字节），指针后移两位。
     */
    public final int readUShort() throws IOException {
        // Unsigned little-endian, 0..65535; readChar reuses it.
        if (pointer + 2 > maxPos) {
            flushBufferR();
        }
        return (buf[pointer++] & 0xff)
                + ((buf[pointer++] & 0xff) << 8);
    }

    /**
     * 将文件流的尺寸设为指定的长度，流必须开放为 ReadWrite 方式。
     */
    public final void setLength(long newLength) throws IOException {
        // The valid part and cursor are cut back so a later flushBufferW does not rewrite bytes
        // past the new end; e.g. startPos 1000, maxPos 300 and newLength 1200 leave maxPos 200.
        if (startPos + maxPos > newLength) {
            maxPos = (int) (newLength - startPos);
            if (pointer > maxPos) {
                pointer = maxPos;
            }
        }
        stream.setLength(newLength);
        ranLength = newLength;
    }

    /**
     * 向文件中写入字节
     */
    public final void writeByte(int b) throws IOException {
        if (pointer >= bufSize) //缓冲区已满时先写入文件。
        {
            flushBufferW();
        }
        buf[pointer++] = (byte) b;
        // maxPos is a high-water mark, so overwriting earlier bytes in the window does not shrink
        // it.
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    /**
     * 将指定字符串转换为字节流写入到随机文件流中
     */
    public void writeBytes(String buffer) throws IOException {
        // Each char keeps only its low eight bits. The fast path needs the whole string to fit
        // with room to spare, so it skips per-byte checks and updates maxPos once.
        int count = buffer.length();
        if (pointer + count >= bufSize) {
            for (int i = 0; i < count; i++) {
                if (pointer >= bufSize) {
                    flushBufferW();
                }
                buf[pointer++] = (byte) buffer.charAt(i);
                if (pointer > maxPos) {
                    maxPos = pointer;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                buf[pointer++] = (byte) buffer.charAt(i);
            }
            if (pointer > maxPos) {
                maxPos = pointer;
            }
        }
    }

    /**
     * 把本流从当前位置起指定长度的数据复制到目标流中。
     */
    public void streamToEStream(MetaFileStream target, int length) throws IOException {
        boolean orgCanWrite = canWrite;
        // canWrite is cleared while copying and restored before each return, including when an
        // exception escapes.
        canWrite = false;
        try {
        // Valid bytes after the cursor; when none remain, the window is refilled at the cursor.
        int restLen = maxPos - pointer;
        if (restLen <= 0) {
            flushBufferR();
            restLen = maxPos - pointer;
        }

        // For 4096 bytes or more, the target buffer is written out first so raw writes to its file
        // land after its pending data, and whole windows bypass the target buffer.
        if (length >= 4096) {
            target.flushBufferW();
            RandomAccessFile tarStream = target.stream;
            while (length > 0) {
                if (length >= restLen) {
                    tarStream.write(buf, pointer, restLen);
                    length -= restLen;
                    // This target is the window end, which seek treats as inside and only sets
                    // pointer to maxPos; flushBufferR then moves startPos past the copied bytes
                    // and loads the next window.
                    seek((int) startPos + pointer + restLen, true);
                    flushBufferR();
                    restLen = maxPos - pointer;
                } else {
                    break;
                }
            }
            // The target buffer was emptied by its flush, so its window restarts at the raw stream
            // position and its length is re-read.
            target.startPos = tarStream.getFilePointer();
            target.ranLength = tarStream.length();

            if (length > 0) {
                target.write(buf, pointer, length);
                pointer += length;
            }
            canWrite = orgCanWrite;
            return;
        }

        // Shorter copies pass each chunk through target.write, staying in the target buffer until
        // it flushes.
        while (length >= restLen & length > 0) {
            target.write(buf, pointer, restLen);
            length -= restLen;
            seek((int) startPos + pointer + restLen, true);
            flushBufferR();
            restLen = maxPos - pointer;
        }
        if (length > 0) {
            target.write(buf, pointer, length);
            pointer += length;
        }
        canWrite = orgCanWrite;
        } finally {
            canWrite = orgCanWrite;
        }
    }

    public final void writeEChars(String buffer) throws IOException {
        if (buffer == null) {
            return;
        }
        // Each char becomes two bytes, low first; null writes nothing.
        int count = buffer.length();
        if (pointer + count * 2 >= bufSize) {
            for (int i = 0; i < count; i++) {
                int val = buffer.charAt(i);
                if (pointer + 2 > bufSize) {
                    flushBufferW();
                }
                buf[pointer++] = (byte) val;
                buf[pointer++] = (byte) (val >>> 8);

                if (pointer > maxPos) {
                    maxPos = pointer;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                int val = buffer.charAt(i);
                buf[pointer++] = (byte) val;
                buf[pointer++] = (byte) (val >>> 8);
            }
            if (pointer > maxPos) {
                maxPos = pointer;
            }
        }
    }

    /**
     * 写入一个整数型，指针后移四位。
     */
    public final void writeEInt(int v) throws IOException {
        // Flushing when fewer than four bytes are free keeps the value contiguous; 0x01020304 is
        // stored as 04 03 02 01.
        if (pointer + 4 > bufSize) {
            flushBufferW();
        }
        buf[pointer++] = (byte) v;
        buf[pointer++] = (byte) (v >>> 8);
        buf[pointer++] = (byte) (v >>> 16);
        buf[pointer++] = (byte) (v >>> 24);
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    public final void writeEShort(int v) throws IOException {
        if (pointer + 2 > bufSize) {
            flushBufferW();
        }
        buf[pointer++] = (byte) v;
        buf[pointer++] = (byte) (v >>> 8);
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    /**
     * 写入一个整型数，按高字节在前
     */
    public final void writeInt(int v) throws IOException {
        // Big-endian, unlike writeEInt: 0x01020304 is stored as 01 02 03 04.
        if (pointer + 4 > bufSize) {
            flushBufferW();
        }
        buf[pointer++] = (byte) (v >>> 24);
        buf[pointer++] = (byte) (v >>> 16);
        buf[pointer++] = (byte) (v >>> 8);
        buf[pointer++] = (byte) (v);
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    public final void writeLong(long v) throws IOException {
        if (pointer + 8 > bufSize) {
            flushBufferW();
        }
        buf[pointer++] = (byte) (v >>> 56);
        buf[pointer++] = (byte) (v >>> 48);
        buf[pointer++] = (byte) (v >>> 40);
        buf[pointer++] = (byte) (v >>> 32);
        buf[pointer++] = (byte) (v >>> 24);
        buf[pointer++] = (byte) (v >>> 16);
        buf[pointer++] = (byte) (v >>> 8);
        buf[pointer++] = (byte) (v);
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    public final void writeShort(int v) throws IOException {
        if (pointer + 2 > bufSize) {
            flushBufferW();
        }
        buf[pointer++] = (byte) (v >>> 8);
        buf[pointer++] = (byte) (v);
        if (pointer > maxPos) {
            maxPos = pointer;
        }
    }

    /**
     * 写入整个字节数组。
     */
    public final void write(byte[] from) throws IOException {
        write(from, 0, from.length);
    }

    private void flushBufferR() throws IOException {
        // The window restarts at the cursor's file offset, dropping consumed bytes and reloading
        // unread ones; buf is overwritten without being written, so pending writes must pass
        // through flushBufferW first. End of file reads -1, kept as 0 valid bytes.
        startPos += pointer;
        stream.seek(startPos);
        maxPos = stream.read(buf, 0, bufSize);
        if (maxPos < 0) {
            maxPos = 0;
        }
        pointer = 0;
    }

    public final void fillZero(int size) throws IOException {

        // Same buffering as writeBytes with zero bytes; seek uses it to fill a gap past the end of
        // the file.
        if (pointer + size >= bufSize) {
            for (int i = 0; i < size; i++) {
                if (pointer >= bufSize) {
                    flushBufferW();
                }
                buf[pointer++] = 0;
                if (pointer > maxPos) {
                    maxPos = pointer;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                buf[pointer++] = 0;
            }
            if (pointer > maxPos) {
                maxPos = pointer;
            }
        }
    }
}
