package emo.fc.filter;

import app.convert.RandomAccessStream;
import app.ui.labels2.DocumentLabels;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;

import java.io.File;

/**
 * Reads the hyperlink of a shape of a binary Office file (property 898 of an OfficeArt shape in
 * .xls and .doc files): the class id of the standard hyperlink and its stream version (20 bytes),
 * then the hyperlink object - flags, display name, target frame, the moniker of the target (a URL
 * or a file path) and the location in the target (a bookmark or a cell reference).
 */
public final class HyperlinkReader {

    private static final int HAS_MONIKER = 0x01;
    private static final int HAS_LOCATION = 0x08;
    private static final int HAS_DISPLAY_NAME = 0x14;
    private static final int HAS_FRAME_NAME = 0x80;
    private static final int MONIKER_SAVED_AS_STRING = 0x100;
    /** First ints of the class ids of the URL moniker and of the file moniker. */
    private static final int URL_MONIKER = 0x79EAC9E0;
    private static final int FILE_MONIKER = 0x00000303;

    private HyperlinkReader() {
    }

    /**
     * The link of len bytes at the stream's position, for a shape of a sheet (appType 0) or of a
     * text document (1) on sheet; null when the data holds no target.
     */
    public static HyperLink readHyperlink(int appType, int len, RandomAccessStream in, DoorsSheet sheet) {
        try {
            int end = in.getPosition() + len;
            in.seekRelative(20);
            int flags = in.readInt();
            String displayName = null;
            String target = null;
            String location = null;
            if ((flags & HAS_DISPLAY_NAME) != 0) {
                displayName = readString(in, end);
            }
            if ((flags & HAS_FRAME_NAME) != 0) {
                readString(in, end);
            }
            if ((flags & HAS_MONIKER) != 0) {
                target = (flags & MONIKER_SAVED_AS_STRING) != 0 ? readString(in, end) : readMoniker(in, end);
            }
            if ((flags & HAS_LOCATION) != 0) {
                location = readString(in, end);
            }
            if (isEmpty(target) && isEmpty(location)) {
                return null;
            }

            HyperLink link = new HyperLink();
            link.setSheet(sheet);
            if (isEmpty(target)) {
                if (appType == 1) {
                    // a bookmark of the document, as the .docx reader keeps it
                    if (location.equalsIgnoreCase("_Top")) {
                        link.setWPTarget(0);
                        link.setWPType(0);
                        link.setWPBookmarkName(location);
                        location = DocumentLabels.topDocument;
                    } else if (location.startsWith("_")) {
                        link.setWPTarget(1);
                        link.setWPType(1);
                        link.setWPBookmarkName(location);
                        location = location.substring(1);
                    } else {
                        link.setWPTarget(2);
                        link.setWPType(2);
                        link.setWPBookmarkName(location);
                    }
                }
                link.setHyperlink(1, location);
            } else {
                if (!isEmpty(location)) {
                    target = target + "#" + location;
                }
                link.setHyperlink(target.startsWith("mailto:") ? 3 : 0, target);
            }
            if (!isEmpty(displayName)) {
                link.setShowText(displayName);
            }
            link.setHyperlinkType(appType == 1 ? 1 : 0);
            return link;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    /** A string of a count of UTF-16 characters (the count takes the closing NUL in). */
    private static String readString(RandomAccessStream in, int end) throws Exception {
        int count = in.readInt();
        if (count <= 0 || in.getPosition() + count * 2 > end) {
            return null;
        }
        return readChars(in, count);
    }

    /** count UTF-16 characters, up to the first NUL. */
    private static String readChars(RandomAccessStream in, int count) throws Exception {
        int start = in.getPosition();
        StringBuilder text = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            char c = in.readChar();
            if (c == '\0') {
                break;
            }
            text.append(c);
        }
        in.seek(start + count * 2);
        return text.toString();
    }

    /** The target named by a URL or a file moniker (its class id, 16 bytes, comes first). */
    private static String readMoniker(RandomAccessStream in, int end) throws Exception {
        int classId = in.readInt();
        in.seekRelative(12);
        if (classId == URL_MONIKER) {
            int size = in.readInt();
            if (size <= 0 || in.getPosition() + size > end) {
                return null;
            }
            int start = in.getPosition();
            String url = readChars(in, size / 2);
            in.seek(start + size);
            return url;
        }
        if (classId != FILE_MONIKER) {
            return null;
        }
        // the parent steps, the 8-bit path, 24 bytes of markers, then the UTF-16 path if any
        int parents = in.readUShort();
        int ansiLength = in.readInt();
        if (ansiLength < 0 || in.getPosition() + ansiLength > end) {
            return null;
        }
        StringBuilder ansi = new StringBuilder(ansiLength);
        for (int i = 0; i < ansiLength; i++) {
            int b = in.readByte() & 0xff;
            if (b == 0) {
                in.seekRelative(ansiLength - i - 1);
                break;
            }
            ansi.append((char) b);
        }
        in.seekRelative(24);
        String path = ansi.toString();
        if (in.getPosition() + 4 <= end) {
            int unicodeSize = in.readInt();
            if (unicodeSize > 0 && in.getPosition() + unicodeSize <= end) {
                int bytes = in.readInt();
                in.seekRelative(2);
                if (bytes > 0) {
                    path = readChars(in, bytes / 2);
                }
            }
        }
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < parents; i++) {
            prefix.append("..").append(File.separator);
        }
        return prefix + path;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
