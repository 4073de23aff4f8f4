/*
 * Holds a table of short strings keyed by numeric ids from 200 to 1023 and answers per-character
 * lookups into them. The static initializer runs decodeTable once at class load and turns each
 * compact entry of encodedEntries into its full string in decodedEntries. After that,
 * lookupFirstChar and lookupChar read only the decoded form. An entry's slot comes from its own
 * first char, so a lookup by id reaches it at id - 200, and ids without an entry leave a null
 * slot.
 */
package app.calc.function;

public class StringTable {
    /**
     * Compact source entries: the first char of each is its key, the remaining chars are its
     * content, and a trailing ellipsis char marks content to be padded to a fixed length when
     * decoded.
     */
    private static String[] encodedEntries = new String[]{"\u00c8VVV", "\u00c9VVV", "\u00caVVV", "\u00cbVVV", "\u00ccVVV", "\u00cdVVV",
            "\u00ceVVV", "\u00cfVVV", "\u00d0VVV", "\u00d1VVV", "\u00d2VVV", "\u00d3RRR", "\u00d4VVV", "\u00d5VVV",
            "\u00d6RRR", "\u00d8VVV", "\u00d9VV", "\u00ffRRR", "\u01a4VV", "\u0161VVVVVVVV", "\u012cVVVVVV", "\u01a5VV",
            "\u01a6VV", "\u0258VVVVVV", "\u015cVVVVVVVV", "\u0157VVVVVVVV", "\u0317VR\u2026", "\u0259VR", "\u0294VV",
            "\u01a7VV", "\u01a8VV", "\u01a9VV", "\u01aaVVV", "\u01abVV", "\u01f4VR\u2026", "\u01f5VR\u2026",
            "\u01f6VR\u2026", "\u0307VVV", "\u0308VVV", "\u0309VVV", "\u030aVVV", "\u023dVVVVVV", "\u022fVVVVVV",
            "\u02e4VV", "\u02e6VV", "\u02e5VV", "\u01f7VVVVV", "\u01acVVV", "\u02c7VVR", "\u0295VV", "\u0230VVV",
            "\u023cVVV", "\u0231VAA", "\u025aRVR\u2026", "\u0296VV", "\u0297VV", "\u025bVR", "\u025cVr", "\u01adVVV",
            "\u02e7VVVV", "\u0298VV\u2026", "\u01f8VVVV", "\u02e8VVVV", "\u01f9VAA", "\u01aeVV", "\u01afVV",
            "\u01faVR\u2026", "\u01fbVR\u2026", "\u02c8VR", "\u01b0VRV", "\u01e0V(RV)\u2026", "\u012dVVVVV",
            "\u012eVVVVV", "\u012fVVVVV", "\u0130VVVVV", "\u0131VVVVV", "\u0132VVVVV", "\u01fcVAA", "\u01fdVVVV",
            "\u0133VVVVVVVV", "\u0134VVVVVVVV", "\u017cVVVV", "\u017dVVVV", "\u017eVV", "\u0276VRRR", "\u017fVV",
            "\u0180VVVVV", "\u0135VVVVVV", "\u029eVV", "\u0277VRRR", "\u0278VRRR", "\u0136VVVVVV", "\u02e9VVV",
            "\u02eaVVV", "\u02ebVVV", "\u01b1VV", "\u02ecVVV", "\u01feVR\u2026", "\u0279VRRR", "\u0137VVVVVV",
            "\u027aVRRR", "\u027bVRRR", "\u0138VVV", "\u0139VVV", "\u027cVRRR", "\u027dVRRR", "\u027eVRRR",
            "\u027fVRRR", "\u013aVVVVVVVV", "\u0280VRRR", "\u0281VRRR", "\u0181VVV", "\u013bVVV", "\u0182VVV",
            "\u02edVVV", "\u02eeVV", "\u02c9VV", "\u0322VV", "\u01b2VV", "\u029aVVV", "\u01b3VV", "\u01ffVVVV",
            "\u01b4VV", "\u01b5VV", "\u0316V", "\u0233VVVV", "\u029bVVVV", "\u029cVVVV", "\u0232VVVV", "\u0200VV",
            "\u0201VV", "\u029dVVV", "\u01b6VVV", "\u0202VVAA", "\u0238ARR", "\u0234VAA", "\u013cVVVVVV", "\u013dVVR",
            "\u0235VVVVV", "\u023fVVVV", "\u0203VV", "\u01b7VR\u2026", "\u0204VR\u2026", "\u02efVVV", "\u0282VV\u2026",
            "\u0205ARRRV", "\u0206VR\u2026", "\u02f0VV", "\u02f1VV", "\u02f2VV", "\u025dVVRVV", "\u0183VV", "\u025eVVV",
            "\u0207VVVVV", "\u0318RVRR", "\u02f3VV", "\u02f4VV", "\u02f5VV", "\u02f6VV", "\u02f7VV", "\u02f8VVV",
            "\u02f9VVV", "\u02faVV", "\u02fbVV", "\u02fcVV", "\u02fdVVV", "\u02feVR\u2026", "\u02ffVVV", "\u0300VV",
            "\u0301VV", "\u0302VV", "\u0303VR\u2026", "\u025fRrVVV", "\u0266RVV", "\u02caVV", "\u01b8VV", "\u0208VAA",
            "\u013eVVVVVV", "\u013fVVVVVVV", "\u0140VrV", "\u02cbVV", "\u02ccVV", "\u02cdVV", "\u02c6VV", "\u02ceVVV",
            "\u02cfVV", "\u02d0VV", "\u02d1VV", "\u02d4VV", "\u0141VVVVV", "\u02d2VR", "\u02d3VV", "\u0191V",
            "\u0209VR\u2026", "\u020aVRV", "\u01b9VR\u2026", "\u029fVVV", "\u02a0VVV", "\u02a1VV", "\u02a2VV",
            "\u0241ARRVV", "\u01baVV", "\u01bbVVV", "\u01bcVV", "\u0237ARRVV", "\u020bVVVV", "\u020cVVVV", "\u0260VVrR",
            "\u02a3VV", "\u0261VVRV", "\u020dVR\u2026", "\u020eVR\u2026", "\u01bdVA", "\u0142VVVVVVVV",
            "\u020fVR\u2026", "\u02a4VVVV", "\u02a5VVVV", "\u0210VR\u2026", "\u0211VR\u2026", "\u0184VV", "\u01beAA",
            "\u0143VRVV", "\u01bfAAA", "\u01c0VVV", "\u0212VA\u2026", "\u0185VV", "\u01c1VVV", "\u01c2VR\u2026",
            "\u02d5VV", "\u02d6V\u2026", "\u0213VVVV", "\u0186VVVR", "\u0144VVV", "\u0214VVVVV", "\u0236VVVV",
            "\u0216VV", "\u0215VV", "\u0319VV", "\u0187V\u2026", "\u0145VVVVVV", "\u0146VVR\u2026", "\u02b6VVV",
            "\u015bVVV", "\u0304VVV", "\u0305VV", "\u0306VVV", "\u01c3VV", "\u0163VVVVVVVVVV", "\u0162VVVVVVVVVV",
            "\u015dVVVVVVVVV", "\u015eVVVVVVVVV", "\u0262RRVVVV", "\u031aVR\u2026", "\u0217VAA", "\u0218VRV",
            "\u0240VRVV", "\u0219VVV", "\u01c4V", "\u0147VVVVVV", "\u021aVVVV", "\u0159VVVV", "\u01c5VVV",
            "\u0148VVVVVVV", "\u0158VVVV", "\u015fVVVVVVVV", "\u0149VVVVVV", "\u014aVVVVVVV", "\u021bVAAVV",
            "\u01c6VR\u2026", "\u02a6VV", "\u014bVVVVVV", "\u021cVRV", "\u01c7VVV", "\u01c8VV", "\u01c9V\u2026",
            "\u01caVVV", "\u0320VR", "\u021dVVRV", "\u014cVVVVVVV", "\u014dVVVVVV", "\u02a7VVVVV", "\u02a8VVVVV",
            "\u02a9VVV", "\u02aaVVV", "\u02abVVV", "\u02b4VVV", "\u01cbVVV", "\u01ccVVV", "\u01cdVVV", "\u01ceVVV",
            "\u0263VR", "\u0264Vr", "\u021eVAA", "\u02acVVVV", "\u02adVVVV", "\u0188VV", "\u01cfVVVVR", "\u01d0VV",
            "\u01d1VV", "\u01d2VV", "\u021fVR\u2026", "\u014eVVVV", "\u0220VAA", "\u0221VRV", "\u01d3VV", "\u01d4VVV",
            "\u0222VVVV", "\u0223VR\u2026", "\u0224VR\u2026", "\u0225VR\u2026", "\u0226VR\u2026", "\u0227VAA",
            "\u02aeVVVVV", "\u01d5VVR\u2026", "\u01d6VR\u2026", "\u01d7VRVR", "\u01e1VR(RV)\u2026", "\u01d8VA\u2026",
            "\u01d9VR\u2026", "\u01daVAA", "\u01dbVAA", "\u01dcVAA", "\u014fVVVVV", "\u02afVV", "\u01ddVV", "\u01deVV",
            "\u015aVVVV", "\u0150VVVV", "\u0151VVVV", "\u023eVVV", "\u02b5VVV", "\u0189VVVV", "\u018aVV", "\u023bVVV",
            "\u018bV\u2026", "\u0267AA", "\u0228ARRRV", "\u02b0VV", "\u0229VRV", "\u031bV", "\u01dfVV", "\u0239VAAVV",
            "\u02d7VV", "\u02b1VV", "\u0299VVV", "\u02b2VV", "\u022aVR\u2026", "\u022bVR\u2026", "\u022cVR\u2026",
            "\u022dVR\u2026", "\u0152VVVVVVVV", "\u0265VVRVV", "\u018cVVV", "\u018dVVV", "\u022eVVVVV", "\u018eVVVR",
            "\u0153VRRV", "\u0154VVRR", "\u018fVV", "\u0190VVVV", "\u0160VVVVVVVV", "\u0155VVVVVV", "\u0156VVVVVVV",
            "\u023aVRVV", "\u03e8VVVAA", "\u03e9VVV", "\u0192VVV", "\u0193VV", "\u01e2VV", "\u01e3VV", "\u01e4VV",
            "\u01e5VVV", "\u01e6VVV", "\u01e7VV", "\u01e8VV", "\u01e9VV", "\u01eaVV", "\u01ebVVV", "\u01ecVV",
            "\u01edVV", "\u0268VR", "\u02d8VR", "\u02d9VV", "\u02daVR", "\u031cRVR", "\u031dRVR", "\u031eVR\u2026"};
    /**
     * 824 slots, one per id from 200 to 1023, filled once by decodeTable; each holds its source
     * entry without the key char, expanded when padded.
     */
    private static String[] decodedEntries;

    /**
     * Returns the char one position past charPos in the decoded entry for id, or 0 when id is
     * outside 200..1023 or the shifted position falls outside the entry.
     */
    public static char lookupChar(int id, int charPos) {
        if (id < 200 || id > 1023)
            return 0;
        String str = decodedEntries[id - 200];
        // The shift makes charPos 0 address decoded index 1, the char after the one
        // lookupFirstChar returns. For a three-char entry, charPos 0 and 1 read indices 1 and 2,
        // while charPos 2 and any negative charPos give 0.
        charPos++;
        return (charPos <= 0 || charPos >= str.length()) ? (char)0 : str.charAt(charPos);
    }

    /**
     * Returns decoded index 0 for id, or 0 for ids outside 200..1023. Unlike lookupChar it has no
     * length check, so the slot must hold a non-empty string.
     */
    public static char lookupFirstChar(int id) {
        if (id < 200 || id > 1023)
            return 0;
        return decodedEntries[id - 200].charAt(0);
    }

    // The first char of an entry is its id + 200; an entry ending in '\u2026' is padded by repeating
    // its trailing "(...)" group or its last char.
    private static void decodeTable() {
        StringBuffer buffer = new StringBuffer(10);
        // Sized so that index id - 200 covers every id up to 1023. An entry's key char less 200
        // chooses its slot, and a later entry with the same key replaces an earlier one.
        decodedEntries = new String[824];
        for (int entryIndex = 0, entryCount = encodedEntries.length; entryIndex < entryCount; entryIndex++) {
            String encodedStr = encodedEntries[entryIndex];
            int id = encodedStr.charAt(0) - 200;
            int lastCharPos = encodedStr.length() - 1;
            // Padded entries are rebuilt in buffer; all others only drop their key char.
            if (encodedStr.charAt(lastCharPos) == '\u2026') {
                buffer.setLength(0);
                int bracketPos = lastCharPos - 1;
                // A ')' just before the ellipsis means a bracketed group is repeated; the brackets
                // themselves are not copied.
                if (encodedStr.charAt(bracketPos) == ')') {
                    int openBracketPos = encodedStr.lastIndexOf('(', bracketPos);
                    int startRepeatPos = openBracketPos + 1;
                    String repeatedStr = encodedStr.substring(startRepeatPos, bracketPos);
                    buffer.append(encodedStr.substring(1, openBracketPos));
                    // Fills up to 255 chars with whole copies of the group after a prefix of
                    // openBracketPos - 1 chars. For a seven-char entry of key, one char, '(', two
                    // chars, ')', ellipsis: openBracketPos is 2, the group has 2 chars,
                    // repeatCount is (255 - 1) / 2 = 127 and the result has 1 + 254 = 255 chars. A
                    // remainder too short for a whole group is left unfilled.
                    int repeatCount = (255 - (openBracketPos - 1)) / (bracketPos - startRepeatPos);
                    for (int i = 0; i < repeatCount; i++)
                        buffer.append(repeatedStr);
                } else {
                    // The copied prefix already ends with the char that is then repeated.
                    buffer.append(encodedStr.substring(1, lastCharPos));
                    char repeatedChar = encodedStr.charAt(bracketPos);
                    // The loop runs trailingCount + 1 times, so these entries come to 256 chars:
                    // for a four-char entry of key, two chars, ellipsis, bracketPos is 2, the
                    // prefix has 2 chars and 254 copies follow.
                    int trailingCount = 255 - bracketPos;
                    while (trailingCount >= 0) {
                        buffer.append(repeatedChar);
                        trailingCount--;
                    }
                }
                decodedEntries[id] = buffer.toString();
                continue;
            }
            // Unpadded entries keep their content as written, minus the key char.
            decodedEntries[id] = encodedStr.substring(1);
        }
    }

    static {
        // Runs once at class initialization, so both lookups see a filled table.
        decodeTable();
    }
}
