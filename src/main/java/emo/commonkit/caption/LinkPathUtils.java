package emo.commonkit.caption;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Paths of hyperlinks: relative addresses against the document's folder, relationship targets
 * against a base path, sheet names of "Sheet!A1" addresses, and opening a link.
 */
public final class LinkPathUtils {

    private LinkPathUtils() {
    }

    /** Whether the text starts with a URI scheme such as http:, mailto: or file: (not a drive letter). */
    private static boolean hasScheme(String s) {
        int colon = s.indexOf(':');
        if (colon < 2) {
            return false;
        }
        for (int i = 0; i < colon; i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    /** The folder of a path: the path itself when it is a folder or ends with a separator. */
    private static File folderOf(String base) {
        File f = new File(base);
        if (base.endsWith("/") || base.endsWith(File.separator) || f.isDirectory()) {
            return f;
        }
        File parent = f.getParentFile();
        return parent != null ? parent : f;
    }

    /**
     * The absolute address of a hyperlink: file links (kinds 0 and 2) with a relative address are
     * resolved against the folder of basePath; other kinds and absolute addresses stay.
     */
    public static String toAbsolute(int hyperlinkIndex, String basePath, String address) {
        if (address == null || (hyperlinkIndex != 0 && hyperlinkIndex != 2)) {
            return address;
        }
        if (address.startsWith("#")) {
            return basePath != null && basePath.length() > 0 ? basePath + address : address;
        }
        return toAbsolutePath(address, basePath);
    }

    /** A relationship or link target as an absolute path (or as it is when it is a URI). */
    public static String toAbsolutePath(String target, String basePath) {
        if (target == null || target.length() == 0 || hasScheme(target)) {
            if (target != null && target.startsWith("file:")) {
                String path = Uri.parse(target).getPath();
                return path != null ? path : target;
            }
            return target;
        }
        File f = new File(target);
        if (f.isAbsolute() || basePath == null || basePath.length() == 0) {
            return f.getPath();
        }
        try {
            return new File(folderOf(basePath), target).getCanonicalPath();
        } catch (java.io.IOException e) {
            return new File(folderOf(basePath), target).getAbsolutePath();
        }
    }

    /**
     * The path of absolute relative to the folder of base ("../b/c.doc"); the absolute path when
     * base is missing or the two share no folder.
     */
    public static String toRelative(String absolute, String base) {
        if (absolute == null || base == null || base.length() == 0 || hasScheme(absolute)) {
            return absolute;
        }
        String[] to = new File(absolute).getAbsolutePath().split("/");
        String[] from = folderOf(base).getAbsolutePath().split("/");
        int common = 0;
        while (common < to.length && common < from.length && to[common].equals(from[common])) {
            common++;
        }
        if (common <= 1) {
            return absolute;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = common; i < from.length; i++) {
            if (from[i].length() > 0) {
                sb.append("../");
            }
        }
        for (int i = common; i < to.length; i++) {
            sb.append(to[i]);
            if (i < to.length - 1) {
                sb.append('/');
            }
        }
        return sb.toString();
    }

    /**
     * An absolute file path of a link (a drive path "C:\\a\\b.doc", a network path "\\\\host\\share"
     * or "//host/share", a "file:" URI, a path on this device) in this device's form: the "file:"
     * scheme dropped, back slashes turned into "/" and repeated separators joined (a network path
     * keeps its leading "//").
     */
    public static String handleFilePath(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }
        String p = path;
        if (p.regionMatches(true, 0, "file:", 0, 5)) {
            String uriPath = Uri.parse(p).getPath();
            p = uriPath != null ? uriPath : p.substring(5);
        }
        p = p.replace('\\', '/');
        boolean network = p.startsWith("//");
        p = p.replaceAll("/{2,}", "/");
        return network ? "/" + p : p;
    }

    /** The sheet name of an address part: 'It''s' gives It's, Data gives Data. */
    public static String toSheetName(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim();
        if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
            s = s.substring(1, s.length() - 1).replace("''", "'");
        }
        return s;
    }

    /** Whether the address is one of the defined names (case does not matter). */
    public static boolean containsName(String address, String[] names) {
        if (address == null || names == null) {
            return false;
        }
        for (String n : names) {
            if (address.equalsIgnoreCase(n)) {
                return true;
            }
        }
        return false;
    }

    /** Opens a web, mail or file link with the app that views it. */
    public static void openLink(Context context, HyperLink link) {
        if (context == null || link == null) {
            return;
        }
        String address = link.getAbsoluteAddress();
        if (address == null || address.length() == 0 || address.startsWith("#")) {
            return;
        }
        Uri uri = hasScheme(address) ? Uri.parse(address) : Uri.fromFile(new File(address));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // no app views this kind of link
        }
    }
}
