package emo.commonkit.caption;

import java.util.Locale;

/**
 * Addresses of hyperlinks made from typed text (automatic hyperlinks of the auto correction).
 */
public final class HyperLinkUtil {

    private HyperLinkUtil() {
    }

    /**
     * The address of a typed link text, one that opens (LinkPathUtils.openLink): an e-mail address
     * gets "mailto:", a "www." host "http://"; text with a scheme ("http://", "ftp://",
     * "mailto:", ...) and paths ("\\server\share") stay as typed. locale folds the case of the
     * prefixes compared.
     */
    public static String buildAddress(String text, Locale locale) {
        if (text == null || text.length() == 0) {
            return text;
        }
        String lower = text.toLowerCase(locale == null ? Locale.ROOT : locale);
        if (lower.startsWith("www.")) {
            return "http://" + text;
        }
        int at = text.indexOf('@');
        if (at > 0 && at < text.length() - 1 && text.indexOf(':') < 0 && text.indexOf('\\') < 0
                && text.indexOf('/') < 0) {
            return "mailto:" + text;
        }
        return text;
    }
}
