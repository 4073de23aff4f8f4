/*
 * Matches each registered name's bracketed book part against the book's name, ignoring case, and
 * removes matching entries from the shared static list.
 */
package emo.ss.dialog.edit;

import emo.interfaces.ss.SpreadsheetBook;

import java.util.Vector;

/**
 * Removes the registered references that belong to a book.
 */
public class SheetNameRegistry {

    private static Vector<String> sheetNames;

    public static void removeSheetName(SpreadsheetBook book) {
        if (book == null)
            return;

        if (sheetNames == null)
            return;

        int count = sheetNames.size();
        if (count <= 0)
            return;

        String bookName = book.getOnlyName();
        int bookNameLength = (bookName != null) ? bookName.length() : 0;

        // After a removal, i and count are both decremented so the element that shifted into
        // position i is checked next.
        for (int i = 0; i < count; i++) {
            String registeredName = sheetNames.get(i);
            String extractedName = extractSheetName(registeredName);
            if (bookName.equalsIgnoreCase(extractedName)) {
                sheetNames.remove(i);
                --i;
                --count;
            }
        }
    }

    /**
     * Takes the text between the first '[' and the last ']' before the first '!', so
     * "[a.eio]S1!A1" gives "a.eio"; without a '!' or a non-empty bracket pair the whole name is
     * returned.
     */
    private static String extractSheetName(String registeredName) {
        String result = registeredName;
        if (result != null) {
            int bangIndex = result.indexOf('!');
            if (bangIndex >= 0) {
                String prefix = result.substring(0, bangIndex);
                int openBracket = prefix.indexOf('[');
                int closeBracket = prefix.lastIndexOf(']');
                if (openBracket >= 0 && closeBracket > (openBracket + 1)) {
                    result = prefix.substring(openBracket + 1, closeBracket);
                }
            }
        }
        return result;
    }


}
