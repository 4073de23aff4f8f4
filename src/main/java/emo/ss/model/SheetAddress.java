/*
 * Parses and validates a reference string of the form name or sheet!name, keeping the sheet part
 * and the name part apart. The constructor splits at the first '!', removes the quotes around a
 * quoted sheet part and validates it through SheetUtils. It checks the name part with isValidName
 * and throws a bare Exception on any failure. isValidName is public, so a name can also be checked
 * on its own.
 */
package emo.ss.model;

import emo.commonkit.SheetUtils;
import emo.doors.AttributedObject;
import emo.doors.CellAttributeSet;

public class SheetAddress implements CellAttributeSet, AttributedObject {
    private String sheetName;
    private String address;

    public SheetAddress(String addr) throws Exception {
        if (addr == null || addr.length() == 0) {
            throw new Exception();
        }
        int len = addr.length();
        int index = -1;
        // Scanning downward and overwriting index leaves the position of the first '!', so
        // everything after it becomes the name. Example: "'My Sheet'!A1" gives index 10.
        for (int i = len - 1; i >= 0; i--) {
            if (addr.charAt(i) == '!') {
                index = i;
            }
        }
        // A '!' at the very start or the very end would leave one side empty, so it is rejected.
        if (index == 0 || index == len - 1) {
            throw new Exception();
        }
        if (index > 0) {
            sheetName = extractSheetName(addr, index);
            if (sheetName == null || sheetName.length() == 0 || !isValidSheetName(sheetName)) {
                sheetName = null;
                throw new Exception();
            }

            address = extractAddress(addr, index);
            if (address == null || address.length() == 0 || !isValidName(address)) {
                address = null;
                throw new Exception();
            }
        } else {
            if (!isValidName(addr)) {
                throw new Exception();
            }
            address = addr;
        }
    }

    /**
     * Rejects null or empty text, a leading digit or '.', and the single letters r, c, R and C. It
     * also rejects TRUE and FALSE in any case after trimming, any character in
     * SheetUtils.nonIdentifierChars, and text made only of underscores. Example: "__" fails, while
     * "_a" passes once 'a' sets validName.
     */
    public static boolean isValidName(String addr) {
        int length = addr == null ? 0 : addr.length();
        if (addr == null || length == 0 || Character.isDigit(addr.charAt(0))) {
            return false;
        }

        if (length == 1 && (addr.charAt(0) == 'r' || addr.charAt(0) == 'c' || addr.charAt(0) == 'R' || addr.charAt(0) == 'C')) {
            return false;
        }

        // trim all whitespace at start and end
        String trimAddr = addr.trim().toUpperCase();
        if (trimAddr.equals("TRUE") || trimAddr.equals("FALSE")) {
            return false;
        }
        if (addr.charAt(0) == '.') {
            return false;
        }
        char c;
        boolean validName = false;
        for (int j = 0; j < length; j++) {
            c = addr.charAt(j);
            if (isForbiddenChar(c)) {
                return false;
            }
            if (!validName) {
                validName = c != '_';
            }
        }
        return validName;
    }

    private boolean isValidSheetName(String sheetName) {
        return SheetUtils.isValidSheetName(sheetName);
    }

    private String extractAddress(String addr, int index) {
        String address = null;
        if (addr != null && index > 0) {
            int length = addr.length();
            if (length > index + 1) {
                address = addr.substring(index + 1);
            }
        }
        return address;
    }

    /**
     * If the sheet part contains a quote anywhere, its first and last characters are dropped, so
     * "'My Sheet'" becomes "My Sheet". A quoted part of two characters or fewer yields null, which
     * the constructor rejects.
     */
    private String extractSheetName(String addr, int index) {
        String sheetName = null;
        if (addr != null && addr.length() > 0 && index > 0) {
            String shName = addr.substring(0, index);
            if (shName.indexOf('\'') < 0) {
                sheetName = shName;
            } else {
                if (shName.length() > 2) {
                    sheetName = shName.substring(1, shName.length() - 1);
                }
            }
        }
        return sheetName;
    }

    private static boolean isForbiddenChar(char c) {
        for (int i = 0; i < SheetUtils.nonIdentifierChars.length; i++) {
            if (c == SheetUtils.nonIdentifierChars[i]) {
                return true;
            }
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return this;
    }

    @Override
    public void dispose() {
        sheetName = null;
        address = null;
    }

    public String getSheetName() {
        return sheetName;
    }

}
