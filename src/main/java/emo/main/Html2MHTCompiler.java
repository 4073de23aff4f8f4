/*
 * Turns an MHT archive into an HTML page plus a folder of its resources. The archive is read as
 * ISO-8859-1, so each byte maps to one char, and split on the boundary named in its top headers.
 * The first text/html part becomes the page, decoded in its declared charset. Each other part with
 * a Content-Location is decoded and written under a numbered name. After all parts are written,
 * each recorded location in the page is replaced by its relative path, and the page is saved in
 * the same charset.
 */
package emo.main;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unpacks a web archive (MHT, MIME multipart/related) into an HTML file for the web view: the
 * HTML part becomes the file, the other parts are written beside it in a "<name>_files" folder
 * and the page's references to them point there.
 */
public class Html2MHTCompiler {

    public static void mht2html(String mhtPath, String htmlPath) throws IOException {
        String archive = new String(Files.readAllBytes(new File(mhtPath).toPath()), Charset.forName("ISO-8859-1"));
        // The top headers end at the first "\n\n", else at the first "\r\n\r\n". With neither,
        // Math.max turns the -1 into an empty header, no boundary is found, and the whole archive
        // becomes one part.
        String boundary = headerParameter(archive.substring(0, Math.max(0, archive.indexOf("\n\n") < 0 ? archive.indexOf("\r\n\r\n") : archive.indexOf("\n\n"))), "boundary");
        List<String> parts = new ArrayList<>();
        if (boundary == null) {
            parts.add(archive);
        } else {
            // Piece 0 is the preamble before the first boundary; a piece starting with "--"
            // follows the closing "--boundary--". Both are dropped.
            String[] pieces = archive.split("--" + java.util.regex.Pattern.quote(boundary));
            for (int i = 1; i < pieces.length; i++) {
                if (!pieces[i].startsWith("--")) {
                    parts.add(pieces[i]);
                }
            }
        }
        File html = new File(htmlPath);
        String stem = html.getName().lastIndexOf('.') > 0 ? html.getName().substring(0, html.getName().lastIndexOf('.')) : html.getName();
        File resourceDir = new File(html.getParentFile(), stem + "_files");
        String page = null;
        String pageCharset = "UTF-8";
        Map<String, String> locations = new LinkedHashMap<>();
        int count = 0;
        for (String part : parts) {
            // A part's headers end at its first blank line, CRLF form first; a part with no blank
            // line is skipped.
            int split = part.indexOf("\r\n\r\n") >= 0 ? part.indexOf("\r\n\r\n") : part.indexOf("\n\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String body = part.substring(split).trim();
            String type = headerValue(headers, "Content-Type");
            byte[] data = decode(body, headerValue(headers, "Content-Transfer-Encoding"));
            // Only the first HTML part becomes the page; later HTML parts fall through and are
            // saved as resources if they carry a location.
            if (page == null && type != null && type.toLowerCase(Locale.ROOT).startsWith("text/html")) {
                String charset = headerParameter(headers, "charset");
                // An absent or unsupported charset leaves pageCharset at UTF-8, and that charset
                // also encodes the page when it is written.
                if (charset != null && Charset.isSupported(charset)) {
                    pageCharset = charset;
                }
                page = new String(data, Charset.forName(pageCharset));
                continue;
            }
            String location = headerValue(headers, "Content-Location");
            if (location == null) {
                continue;
            }
            // The name is the text after the last '/'; it becomes "part<count>" when that text is
            // empty or has a query.
            String name = location.substring(location.lastIndexOf('/') + 1);
            if (name.isEmpty() || name.contains("?")) {
                name = "part" + count;
            }
            name = name.replace('%', '_');
            // The prefix keeps names distinct when locations end alike: the third saved part,
            // ".../img/a.png", becomes "2_a.png", and the page links to "<stem>_files/2_a.png".
            name = (count++) + "_" + name;
            resourceDir.mkdirs();
            write(new File(resourceDir, name), data);
            locations.put(location, resourceDir.getName() + "/" + name);
        }
        if (page == null) {
            page = "";
        }
        // Replacements run in part order, and each swaps every occurrence of the full location
        // string.
        for (Map.Entry<String, String> entry : locations.entrySet()) {
            page = page.replace(entry.getKey(), entry.getValue());
        }
        write(html, page.getBytes(Charset.forName(pageCharset)));
    }

    private static void write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static String headerValue(String headers, String name) {
        // Folded lines, continued by a tab or space after the break, are joined before names are
        // matched case-insensitively.
        for (String line : headers.replace("\r\n\t", " ").replace("\r\n ", " ").replace("\n\t", " ").replace("\n ", " ").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String headerParameter(String headers, String name) {
        String lower = headers.toLowerCase(Locale.ROOT);
        int at = lower.indexOf(name.toLowerCase(Locale.ROOT) + "=");
        if (at < 0) {
            return null;
        }
        // The value starts after "name=". A quoted value ends at the next quote; otherwise it ends
        // at ';', CR, LF or space, so "charset=utf-8; x" gives "utf-8".
        String value = headers.substring(at + name.length() + 1).trim();
        if (value.startsWith("\"")) {
            return value.substring(1, value.indexOf('"', 1));
        }
        int end = 0;
        while (end < value.length() && ";\r\n ".indexOf(value.charAt(end)) < 0) {
            end++;
        }
        return value.substring(0, end);
    }

    private static byte[] decode(String body, String encoding) {
        // ISO-8859-1 turns each char back into its own byte, so an unencoded body comes out
        // unchanged.
        byte[] raw = body.getBytes(Charset.forName("ISO-8859-1"));
        if (encoding == null) {
            return raw;
        }
        if (encoding.equalsIgnoreCase("base64")) {
            return Base64.decode(body, Base64.DEFAULT);
        }
        if (encoding.equalsIgnoreCase("quoted-printable")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length; i++) {
                // A "=" before a line break is a soft break and is dropped with the break, CRLF
                // counting as one. A "=" with two hex digits, such as "=41", becomes one byte; any
                // other byte is copied.
                if (raw[i] == '=' && i + 1 < raw.length && (raw[i + 1] == '\r' || raw[i + 1] == '\n')) {
                    i += raw[i + 1] == '\r' && i + 2 < raw.length && raw[i + 2] == '\n' ? 2 : 1;
                } else if (raw[i] == '=' && i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                    out.write(Integer.parseInt(new String(raw, i + 1, 2, Charset.forName("ISO-8859-1")), 16));
                    i += 2;
                } else {
                    out.write(raw[i]);
                }
            }
            return out.toByteArray();
        }
        return raw;
    }
}
