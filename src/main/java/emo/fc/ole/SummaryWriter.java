package emo.fc.ole;

import app.convert.RandomAccessStream;
import emo.doors.DoorsWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes the property set streams of a binary Office file from the binder's properties (the
 * names SummaryInfoReader reads them under): mode 0 the "\005SummaryInformation" stream (title,
 * subject, author, keywords, comments, template, last author, revision, application, dates),
 * mode 1 the "\005DocumentSummaryInformation" stream (category, manager, company). Strings are
 * written in code page 1200 (UTF-16LE).
 */
public class SummaryWriter {

    private static final byte[] SUMMARY_FMTID = guid("F29F85E0-4FF9-1068-AB91-08002B27B3D9");
    private static final byte[] DOCUMENT_FMTID = guid("D5CDD502-2E9C-101B-9397-08002B2CF9AE");

    private static final Object[][] SUMMARY = {{2, "Title"}, {3, "Subject"}, {4, "Author"}, {5, "Keywords"},
            {6, "Comments"}, {7, "Template"}, {8, "LastAuthor"}, {9, "RevNumber"}, {18, "AppName"},
            {11, "LastPrinted"}, {12, "Created"}, {13, "LastSaved"}, {14, "PageCount"}, {15, "WordCount"},
            {16, "CharCount"}};
    private static final Object[][] DOCUMENT = {{2, "Category"}, {14, "Manager"}, {15, "Company"}};

    private int mode;

    /** 0: the summary information stream is written next; 1: the document summary information. */
    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Writes the property set of the current mode into out. The flag is the file writer's own
     * mark (a presentation that keeps animation groups); it is not a property of these sets.
     */
    public void write(RandomAccessStream out, DoorsWorkbook book, boolean flag) throws IOException {
        Object[][] names = mode == 1 ? DOCUMENT : SUMMARY;
        List<int[]> ids = new ArrayList<>();
        List<byte[]> values = new ArrayList<>();
        ids.add(new int[]{1});
        values.add(typed(2, shortBytes(1200)));
        for (Object[] e : names) {
            Object v = book == null ? null : book.getOption((String) e[1]);
            if (mode == 0 && "LastSaved".equals(e[1])) {
                v = new Date();
            }
            byte[] b = valueBytes(v);
            if (b != null) {
                ids.add(new int[]{(Integer) e[0]});
                values.add(b);
            }
        }
        int count = ids.size();
        int sectionSize = 8 + count * 8;
        for (byte[] b : values) {
            sectionSize += b.length;
        }
        ByteBuffer bb = ByteBuffer.allocate(48 + sectionSize).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0xFFFE);
        bb.putShort((short) 0);
        bb.putInt(0x00020006);
        bb.put(new byte[16]);
        bb.putInt(1);
        bb.put(mode == 1 ? DOCUMENT_FMTID : SUMMARY_FMTID);
        bb.putInt(48);
        bb.putInt(sectionSize);
        bb.putInt(count);
        int at = 8 + count * 8;
        for (int i = 0; i < count; i++) {
            bb.putInt(ids.get(i)[0]);
            bb.putInt(at);
            at += values.get(i).length;
        }
        for (byte[] b : values) {
            bb.put(b);
        }
        out.write(bb.array());
    }

    private static byte[] valueBytes(Object v) {
        if (v instanceof String) {
            String s = (String) v;
            if (s.isEmpty()) {
                return null;
            }
            byte[] chars = (s + '\0').getBytes(StandardCharsets.UTF_16LE);
            ByteBuffer b = ByteBuffer.allocate(4 + pad4(chars.length)).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(chars.length);
            b.put(chars);
            return typed(30, b.array());
        }
        if (v instanceof Date) {
            long ticks = (((Date) v).getTime() + 11644473600000L) * 10000L;
            ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt((int) ticks);
            b.putInt((int) (ticks >>> 32));
            return typed(64, b.array());
        }
        if (v instanceof Integer) {
            ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt((Integer) v);
            return typed(3, b.array());
        }
        return null;
    }

    private static int pad4(int n) {
        return (n + 3) & ~3;
    }

    private static byte[] shortBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), 0, 0};
    }

    private static byte[] typed(int type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(type >> 8);
        out.write(0);
        out.write(0);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** A GUID in its stored byte order. */
    private static byte[] guid(String s) {
        String h = s.replace("-", "");
        byte[] b = new byte[16];
        for (int i = 0; i < 16; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        // the first three fields are little-endian
        swap(b, 0, 3);
        swap(b, 1, 2);
        swap(b, 4, 5);
        swap(b, 6, 7);
        return b;
    }

    private static void swap(byte[] b, int i, int j) {
        byte t = b[i];
        b[i] = b[j];
        b[j] = t;
    }
}
