/*
 * Reads one property-set stream, checks its byte-order mark and set count, and decodes only the
 * first set, using the summary name table when which is 1 and the document table otherwise. Each
 * property whose id has a name is kept in insertion order in properties under that name. A first
 * pass finds the code page so that a second pass reads ANSI strings right. apply copies the kept
 * properties into the binder; finish does the same and then clears them.
 */
package emo.fc.document;

import app.convert.RandomAccessStream;
import emo.doors.DoorsWorkbook;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the property sets of a binary Office file's "\005SummaryInformation" (title, author,
 * dates ...) and "\005DocumentSummaryInformation" (category, manager, company) streams and puts
 * the properties into the binder under their names.
 */
public class SummaryInfoReader {

    /**
     * The index is the property id. Ids 0, 1 and 17, and any id past the end, have no name and are
     * skipped.
     */
    private static final String[] SUMMARY_NAMES = {null, null, "Title", "Subject", "Author", "Keywords", "Comments",
            "Template", "LastAuthor", "RevNumber", "EditTime", "LastPrinted", "Created", "LastSaved", "PageCount",
            "WordCount", "CharCount", null, "AppName", "Security"};
    private static final String[] DOCUMENT_NAMES = {null, null, "Category", "PresentationFormat", "ByteCount",
            "LineCount", "ParagraphCount", "SlideCount", "NoteCount", "HiddenCount", "MMClipCount", "ScaleCrop",
            null, null, "Manager", "Company", "LinksDirty"};

    private final DoorsWorkbook binder;
    /**
     * A later property with the same name overwrites the value but keeps its first place in the
     * order.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private Object builder;

    public SummaryInfoReader(DoorsWorkbook binder) {
        this.binder = binder;
    }

    /** The reader that asked for the properties (kept for it). */
    public void setBuilder(Object builder) {
        this.builder = builder;
    }

    public void read(RandomAccessStream stream, int which, int kind) throws IOException {
        int length = stream.getLength();
        byte[] data = new byte[length];
        stream.seek(0);
        // A short read or under 48 bytes ends with no properties; 48 bytes reach the first set's
        // offset word at 44.
        if (stream.readBytes(data, 0, length) < length || length < 48) {
            return;
        }
        if (DirectoryEntry.u16(data, 0) != 0xFFFE) {
            return;
        }
        int sets = DirectoryEntry.i32(data, 24);
        if (sets < 1) {
            return;
        }
        // The offset counts from the stream start and may be anything; readSet checks it.
        int offset = DirectoryEntry.i32(data, 44);
        readSet(data, offset, which == 1 ? SUMMARY_NAMES : DOCUMENT_NAMES);
    }

    private void readSet(byte[] data, int base, String[] names) {
        if (base < 0 || base + 8 > data.length) {
            return;
        }
        int count = DirectoryEntry.i32(data, base + 4);
        Charset charset = StandardCharsets.ISO_8859_1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < count; i++) {
                // Entries are 8 bytes: an id, then an offset from the set start. For example,
                // entry 2 starts at base + 24.
                int entry = base + 8 + i * 8;
                // A table running past the data ends the whole pass, while a bad value offset
                // below skips only that property.
                if (entry + 8 > data.length) {
                    return;
                }
                int id = DirectoryEntry.i32(data, entry);
                int at = base + DirectoryEntry.i32(data, entry + 4);
                if (at < 0 || at + 4 > data.length) {
                    continue;
                }
                if (pass == 0) {
                    // the code page comes first, so that the strings read right
                    if (id == 1 && at + 6 <= data.length && DirectoryEntry.i32(data, at) == 2) {
                        charset = charsetOf(DirectoryEntry.u16(data, at + 4));
                    }
                    continue;
                }
                if (id < 2 || id >= names.length || names[id] == null) {
                    continue;
                }
                Object value = readValue(data, at, charset);
                if (value instanceof Date && "EditTime".equals(names[id])) {
                    // the editing time is a duration, kept in milliseconds
                    value = ((Date) value).getTime() + 11644473600000L;
                }
                if (value != null) {
                    properties.put(names[id], value);
                }
            }
        }
    }

    private static Charset charsetOf(int codePage) {
        try {
            if (codePage == 1200) {
                return StandardCharsets.UTF_16LE;
            }
            if (codePage == 65001) {
                return StandardCharsets.UTF_8;
            }
            // Other pages are looked up as "Cp" plus the number. An unknown or illegal name throws
            // and falls back to ISO-8859-1.
            return Charset.forName("Cp" + codePage);
        } catch (RuntimeException e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    private static Object readValue(byte[] data, int at, Charset charset) {
        // The type is the low 16 bits of the first word.
        int type = DirectoryEntry.i32(data, at) & 0xFFFF;
        int v = at + 4;
        switch (type) {
            case 2: // VT_I2
                // The cast to short sign-extends, so 0xFFFF gives -1.
                return v + 2 > data.length ? null : (int) (short) DirectoryEntry.u16(data, v);
            case 3: // VT_I4
                return v + 4 > data.length ? null : DirectoryEntry.i32(data, v);
            case 11: // VT_BOOL
                return v + 2 > data.length ? null : DirectoryEntry.u16(data, v) != 0;
            case 30: { // VT_LPSTR
                // The count is in bytes, and trailing NULs are cut by trimZeros.
                int n = v + 4 > data.length ? -1 : DirectoryEntry.i32(data, v);
                if (n < 0 || v + 4 + n > data.length) {
                    return null;
                }
                return trimZeros(new String(data, v + 4, n, charset));
            }
            case 31: { // VT_LPWSTR, a count of characters
                // The count is in characters, so it is doubled to bytes. A negative count gives
                // null.
                int n = v + 4 > data.length ? -1 : DirectoryEntry.i32(data, v) * 2;
                if (n < 0 || v + 4 + n > data.length) {
                    return null;
                }
                return trimZeros(new String(data, v + 4, n, StandardCharsets.UTF_16LE));
            }
            case 64: { // VT_FILETIME: 100 ns steps since 1601
                if (v + 8 > data.length) {
                    return null;
                }
                long lo = DirectoryEntry.i32(data, v) & 0xFFFFFFFFL;
                long hi = DirectoryEntry.i32(data, v + 4) & 0xFFFFFFFFL;
                long ticks = hi << 32 | lo;
                // A zero time gives null, so it is not stored.
                if (ticks == 0) {
                    return null;
                }
                return new Date(ticks / 10000L - 11644473600000L);
            }
            default:
                return null;
        }
    }

    private static String trimZeros(String s) {
        int end = s.length();
        // Only trailing NULs are cut; NULs inside the text stay.
        while (end > 0 && s.charAt(end - 1) == 0) {
            end--;
        }
        return s.substring(0, end);
    }

    /** Puts the properties read into the binder. */
    public void apply() {
        // Without a binder nothing is applied, and the properties stay in the map until finish
        // clears them.
        if (binder == null) {
            return;
        }
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            binder.setProperty(e.getKey(), e.getValue());
        }
    }

    /** Puts the properties into the binder and forgets them. */
    public void finish() {
        apply();
        properties.clear();
        builder = null;
    }
}
