package emo.fc.h.effect;

import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import orge.dom4j.Element;

/**
 * Static helpers with no state: maps names from the BorderTypes tables to ids or indexes, resolves
 * values through an ImportContext, and walks from an element under mc:Fallback to the drawing in
 * the sibling mc:Choice.
 */
public class PresetPatternMapper {
    
    // Maps a name from the tag table to its numeric id; unknown names map to 1.
    public static int lookupTagId(String value) {
        // TAG_NAMES must hold at least 181 entries. With a shorter table, any value not matched
        // earlier runs past the end and throws ArrayIndexOutOfBoundsException.
        String[] names = BorderTypes.TAG_NAMES;
        // Matching ignores case and the first index that matches wins, so if the table held the
        // same name twice only the earlier id could be returned. names[0] and names[1] both give
        // 20.
        if (names[0].equalsIgnoreCase(value) || names[1].equalsIgnoreCase(value)) {
            return 20;
        }
        if (names[2].equalsIgnoreCase(value)) {
            return 5;
        }
        if (names[3].equalsIgnoreCase(value)) {
            return 6;
        }
        // names[4] also yields 1, so from the result alone a caller cannot tell it from an unknown
        // name.
        if (names[4].equalsIgnoreCase(value)) {
            return 1;
        }
        if (names[5].equalsIgnoreCase(value)) {
            return 4;
        }
        if (names[6].equalsIgnoreCase(value)) {
            return 7;
        }
        if (names[7].equalsIgnoreCase(value)) {
            return 723;
        }
        if (names[8].equalsIgnoreCase(value)) {
            return 8;
        }
        if (names[9].equalsIgnoreCase(value)) {
            return 56;
        }
        if (names[10].equalsIgnoreCase(value)) {
            return 9;
        }
        if (names[11].equalsIgnoreCase(value)) {
            return 706;
        }
        if (names[12].equalsIgnoreCase(value)) {
            return 10;
        }
        if (names[13].equalsIgnoreCase(value)) {
            return 707;
        }
        if (names[14].equalsIgnoreCase(value)) {
            return 708;
        }
        if (names[15].equalsIgnoreCase(value)) {
            return 187;
        }
        if (names[16].equalsIgnoreCase(value)) {
            return 12;
        }
        if (names[17].equalsIgnoreCase(value)) {
            return 724;
        }
        if (names[18].equalsIgnoreCase(value)) {
            return 725;
        }
        if (names[19].equalsIgnoreCase(value)) {
            return 58;
        }
        if (names[20].equalsIgnoreCase(value)) {
            return 726;
        }
        if (names[21].equalsIgnoreCase(value)) {
            return 727;
        }
        if (names[22].equalsIgnoreCase(value)) {
            return 59;
        }
        if (names[23].equalsIgnoreCase(value)) {
            return 92;
        }
        if (names[24].equalsIgnoreCase(value)) {
            return 60;
        }
        if (names[25].equalsIgnoreCase(value)) {
            return 2;
        }
        if (names[26].equalsIgnoreCase(value)) {
            return 720;
        }
        if (names[27].equalsIgnoreCase(value)) {
            return 721;
        }
        if (names[28].equalsIgnoreCase(value)) {
            return 722;
        }
        if (names[29].equalsIgnoreCase(value)) {
            return 719;
        }
        if (names[30].equalsIgnoreCase(value)) {
            return 716;
        }
        if (names[31].equalsIgnoreCase(value)) {
            return 717;
        }
        if (names[32].equalsIgnoreCase(value)) {
            return 718;
        }
        if (names[33].equalsIgnoreCase(value)) {
            return 21;
        }
        if (names[34].equalsIgnoreCase(value)) {
            return 3;
        }
        if (names[35].equalsIgnoreCase(value)) {
            return 711;
        }
        if (names[36].equalsIgnoreCase(value)) {
            return 15;
        }
        if (names[37].equalsIgnoreCase(value)) {
            return 55;
        }
        if (names[38].equalsIgnoreCase(value)) {
            return 730;
        }
        if (names[39].equalsIgnoreCase(value)) {
            return 709;
        }
        if (names[40].equalsIgnoreCase(value)) {
            return 744;
        }
        if (names[41].equalsIgnoreCase(value)) {
            return 23;
        }
        if (names[42].equalsIgnoreCase(value)) {
            return 57;
        }
        if (names[43].equalsIgnoreCase(value)) {
            return 13;
        }
        if (names[44].equalsIgnoreCase(value)) {
            return 66;
        }
        if (names[45].equalsIgnoreCase(value)) {
            return 68;
        }
        if (names[46].equalsIgnoreCase(value)) {
            return 67;
        }
        if (names[47].equalsIgnoreCase(value)) {
            return 93;
        }
        if (names[48].equalsIgnoreCase(value)) {
            return 94;
        }
        if (names[49].equalsIgnoreCase(value)) {
            return 90;
        }
        if (names[50].equalsIgnoreCase(value)) {
            return 69;
        }
        if (names[51].equalsIgnoreCase(value)) {
            return 70;
        }
        if (names[52].equalsIgnoreCase(value)) {
            return 89;
        }
        if (names[53].equalsIgnoreCase(value)) {
            return 182;
        }
        if (names[54].equalsIgnoreCase(value)) {
            return 76;
        }
        if (names[55].equalsIgnoreCase(value)) {
            return 77;
        }
        if (names[56].equalsIgnoreCase(value)) {
            return 78;
        }
        if (names[57].equalsIgnoreCase(value)) {
            return 79;
        }
        if (names[58].equalsIgnoreCase(value)) {
            return 80;
        }
        if (names[59].equalsIgnoreCase(value)) {
            return 81;
        }
        if (names[60].equalsIgnoreCase(value)) {
            return 82;
        }
        if (names[61].equalsIgnoreCase(value)) {
            return 83;
        }
        if (names[62].equalsIgnoreCase(value)) {
            return 91;
        }
        if (names[63].equalsIgnoreCase(value)) {
            return 101;
        }
        if (names[64].equalsIgnoreCase(value)) {
            return 99;
        }
        if (names[65].equalsIgnoreCase(value)) {
            return 749;
        }
        if (names[67].equalsIgnoreCase(value)) {
            return 102;
        }
        if (names[68].equalsIgnoreCase(value)) {
            return 103;
        }
        if (names[69].equalsIgnoreCase(value)) {
            return 104;
        }
        if (names[70].equalsIgnoreCase(value)) {
            return 105;
        }
        if (names[71].equalsIgnoreCase(value)) {
            return 729;
        }
        if (names[72].equalsIgnoreCase(value)) {
            return 16;
        }
        if (names[73].equalsIgnoreCase(value)) {
            return 22;
        }
        if (names[74].equalsIgnoreCase(value)) {
            return 73;
        }
        if (names[75].equalsIgnoreCase(value)) {
            return 74;
        }
        if (names[76].equalsIgnoreCase(value)) {
            return 183;
        }
        if (names[77].equalsIgnoreCase(value)) {
            return 184;
        }
        if (names[78].equalsIgnoreCase(value)) {
            return 96;
        }
        if (names[79].equalsIgnoreCase(value)) {
            return 71;
        }
        if (names[80].equalsIgnoreCase(value)) {
            return 72;
        }
        if (names[81].equalsIgnoreCase(value)) {
            return 65;
        }
        if (names[82].equalsIgnoreCase(value)) {
            return 84;
        }
        if (names[83].equalsIgnoreCase(value)) {
            return 712;
        }
        if (names[84].equalsIgnoreCase(value)) {
            return 713;
        }
        if (names[85].equalsIgnoreCase(value)) {
            return 714;
        }
        if (names[86].equalsIgnoreCase(value)) {
            return 715;
        }
        if (names[87].equalsIgnoreCase(value)) {
            return 710;
        }
        if (names[88].equalsIgnoreCase(value)) {
            return 19;
        }
        if (names[89].equalsIgnoreCase(value)) {
            return 85;
        }
        if (names[90].equalsIgnoreCase(value)) {
            return 86;
        }
        if (names[91].equalsIgnoreCase(value)) {
            return 87;
        }
        if (names[92].equalsIgnoreCase(value)) {
            return 88;
        }
        if (names[93].equalsIgnoreCase(value)) {
            return 185;
        }
        if (names[94].equalsIgnoreCase(value)) {
            return 186;
        }
        if (names[95].equalsIgnoreCase(value)) {
            return 32;
        }
        if (names[96].equalsIgnoreCase(value)) {
            return 33;
        }
        if (names[97].equalsIgnoreCase(value)) {
            return 34;
        }
        if (names[98].equalsIgnoreCase(value)) {
            return 35;
        }
        if (names[99].equalsIgnoreCase(value)) {
            return 36;
        }
        if (names[100].equalsIgnoreCase(value)) {
            return 37;
        }
        if (names[101].equalsIgnoreCase(value)) {
            return 38;
        }
        if (names[102].equalsIgnoreCase(value)) {
            return 39;
        }
        if (names[103].equalsIgnoreCase(value)) {
            return 40;
        }
        if (names[104].equalsIgnoreCase(value)) {
            return 41;
        }
        if (names[105].equalsIgnoreCase(value)) {
            return 42;
        }
        if (names[106].equalsIgnoreCase(value)) {
            return 43;
        }
        if (names[107].equalsIgnoreCase(value)) {
            return 44;
        }
        if (names[108].equalsIgnoreCase(value)) {
            return 45;
        }
        if (names[109].equalsIgnoreCase(value)) {
            return 46;
        }
        if (names[110].equalsIgnoreCase(value)) {
            return 47;
        }
        if (names[111].equalsIgnoreCase(value)) {
            return 48;
        }
        if (names[112].equalsIgnoreCase(value)) {
            return 49;
        }
        if (names[113].equalsIgnoreCase(value)) {
            return 50;
        }
        if (names[114].equalsIgnoreCase(value)) {
            return 51;
        }
        if (names[115].equalsIgnoreCase(value)) {
            return 52;
        }
        if (names[116].equalsIgnoreCase(value)) {
            return 61;
        }
        if (names[117].equalsIgnoreCase(value)) {
            return 62;
        }
        if (names[118].equalsIgnoreCase(value)) {
            return 63;
        }
        if (names[119].equalsIgnoreCase(value)) {
            return 106;
        }
        if (names[120].equalsIgnoreCase(value)) {
            return 728;
        }
        if (names[121].equalsIgnoreCase(value)) {
            return 53;
        }
        if (names[122].equalsIgnoreCase(value)) {
            return 54;
        }
        if (names[123].equalsIgnoreCase(value)) {
            return 107;
        }
        if (names[124].equalsIgnoreCase(value)) {
            return 108;
        }
        if (names[125].equalsIgnoreCase(value)) {
            return 734;
        }
        if (names[126].equalsIgnoreCase(value)) {
            return 97;
        }
        if (names[127].equalsIgnoreCase(value)) {
            return 98;
        }
        if (names[128].equalsIgnoreCase(value)) {
            return 64;
        }
        if (names[129].equalsIgnoreCase(value)) {
            return 188;
        }
        if (names[130].equalsIgnoreCase(value)) {
            return 11;
        }
        if (names[131].equalsIgnoreCase(value)) {
            return 109;
        }
        if (names[132].equalsIgnoreCase(value)) {
            return 110;
        }
        if (names[133].equalsIgnoreCase(value)) {
            return 111;
        }
        if (names[134].equalsIgnoreCase(value)) {
            return 112;
        }
        if (names[135].equalsIgnoreCase(value)) {
            return 113;
        }
        if (names[136].equalsIgnoreCase(value)) {
            return 114;
        }
        if (names[137].equalsIgnoreCase(value)) {
            return 115;
        }
        if (names[138].equalsIgnoreCase(value)) {
            return 116;
        }
        if (names[139].equalsIgnoreCase(value)) {
            return 117;
        }
        if (names[140].equalsIgnoreCase(value)) {
            return 118;
        }
        if (names[141].equalsIgnoreCase(value)) {
            return 119;
        }
        if (names[142].equalsIgnoreCase(value)) {
            return 120;
        }
        if (names[143].equalsIgnoreCase(value)) {
            return 121;
        }
        if (names[144].equalsIgnoreCase(value)) {
            return 122;
        }
        if (names[145].equalsIgnoreCase(value)) {
            return 123;
        }
        if (names[146].equalsIgnoreCase(value)) {
            return 124;
        }
        if (names[147].equalsIgnoreCase(value)) {
            return 125;
        }
        if (names[148].equalsIgnoreCase(value)) {
            return 126;
        }
        if (names[149].equalsIgnoreCase(value)) {
            return 127;
        }
        if (names[150].equalsIgnoreCase(value)) {
            return 128;
        }
        if (names[151].equalsIgnoreCase(value)) {
            return 129;
        }
        if (names[152].equalsIgnoreCase(value)) {
            return 130;
        }
        if (names[153].equalsIgnoreCase(value)) {
            return 131;
        }
        if (names[154].equalsIgnoreCase(value)) {
            return 132;
        }
        if (names[155].equalsIgnoreCase(value)) {
            return 133;
        }
        if (names[156].equalsIgnoreCase(value)) {
            return 134;
        }
        if (names[157].equalsIgnoreCase(value)) {
            return 135;
        }
        if (names[158].equalsIgnoreCase(value)) {
            return 176;
        }
        if (names[159].equalsIgnoreCase(value)) {
            return 177;
        }
        if (names[160].equalsIgnoreCase(value)) {
            return 189;
        }
        if (names[161].equalsIgnoreCase(value)) {
            return 190;
        }
        if (names[162].equalsIgnoreCase(value)) {
            return 191;
        }
        if (names[163].equalsIgnoreCase(value)) {
            return 192;
        }
        if (names[164].equalsIgnoreCase(value)) {
            return 193;
        }
        if (names[165].equalsIgnoreCase(value)) {
            return 194;
        }
        if (names[166].equalsIgnoreCase(value)) {
            return 195;
        }
        if (names[167].equalsIgnoreCase(value)) {
            return 196;
        }
        if (names[168].equalsIgnoreCase(value)) {
            return 197;
        }
        if (names[169].equalsIgnoreCase(value)) {
            return 198;
        }
        if (names[170].equalsIgnoreCase(value)) {
            return 199;
        }
        if (names[171].equalsIgnoreCase(value)) {
            return 200;
        }
        if (names[172].equalsIgnoreCase(value)) {
            return 733;
        }
        if (names[173].equalsIgnoreCase(value)) {
            return 732;
        }
        if (names[174].equalsIgnoreCase(value)) {
            return 731;
        }
        if (names[175].equalsIgnoreCase(value)) {
            return 700;
        }
        if (names[176].equalsIgnoreCase(value)) {
            return 701;
        }
        if (names[177].equalsIgnoreCase(value)) {
            return 702;
        }
        if (names[178].equalsIgnoreCase(value)) {
            return 703;
        }
        if (names[179].equalsIgnoreCase(value)) {
            return 704;
        }
        if (names[180].equalsIgnoreCase(value)) {
            return 705;
        }
        // Reached for a null value, which equalsIgnoreCase never matches, and for any value no
        // checked entry matches.
        return 1;
    }

    /**
     * Returns the first index in NAME_TABLE whose entry equals value ignoring case, or -1 when
     * none does. value must not be null while the table has entries, since equalsIgnoreCase is
     * called on it.
     */
    public static int indexInNameTable(String value) {
        int i = 0;
        String[] strArr;
        while (true) {
            strArr = BorderTypes.NAME_TABLE;
            if (i >= strArr.length) {
                i = -1;
                break;
            } else if (value.equalsIgnoreCase(strArr[i])) {
                break;
            } else {
                i++;
            }
        }
        if (i == strArr.length) {
            return -1;
        }
        return i;
    }

    /**
     * Same scan as indexInNameTable but over VALID_NAMES. It returns -1 without scanning when
     * HtmlUtils.isNotEmpty rejects value.
     */
    private static int indexOfValidName(String value) {
        if (!HtmlUtils.isNotEmpty(value)) {
            return -1;
        }
        int i = 0;
        String[] strArr;
        while (true) {
            strArr = BorderTypes.VALID_NAMES;
            if (i >= strArr.length) {
                i = -1;
                break;
            } else if (value.equalsIgnoreCase(strArr[i])) {
                break;
            } else {
                i++;
            }
        }
        if (i == strArr.length) {
            return -1;
        }
        return i;
    }

    /**
     * Looks up nameAttr in rels through ctx and returns the value found, converted by ctx when ctx
     * asks for it. Returns null when rels is null or the lookup gives null.
     */
    public static String resolveValue(ImportContext ctx, String nameAttr, Relationships rels) {
        String value;
        // The assignment sits inside the condition so lookupValue runs only once rels is known to
        // be non-null; the || stops before it otherwise.
        if (rels == null || (value = ctx.lookupValue(rels, nameAttr, null, 0)) == null) {
            return null;
        }
        // Only values ctx flags go through convertValue; all others are returned as found.
        if (ctx.needsConversion(value)) {
            return ctx.convertValue(value);
        }
        return value;
    }

    // For an element inside mc:Fallback, finds the group element in the matching mc:Choice drawing.
    public static Element getWgpFromFallback(Element wps) {
        // wps must not be null. Names are compared with getName, which in dom4j is the local name,
        // so any prefix on Fallback, AlternateContent, Choice, drawing, graphic and graphicData is
        // accepted. Each step of the chain that is missing or misnamed returns null.
        Element fallback = wps.getParent();
        if (fallback == null || !"Fallback".equals(fallback.getName())) {
            return null;
        }
        Element alternateContent = fallback.getParent();
        if (alternateContent == null || !"AlternateContent".equals(alternateContent.getName())) {
            return null;
        }
        // element returns only the first child of that name, so with several Choice branches only
        // the first one is searched.
        Element choice = alternateContent.element("Choice");
        if (choice == null) {
            return null;
        }
        Element drawingTag = choice.element("drawing");
        Element graphic = null;
        if (drawingTag != null) {
            // Only the last element child of drawing decides the result. Each element child
            // replaces graphic, with null when it has no graphic child, so an earlier match does
            // not survive a later sibling. content() also yields text and other nodes, which the
            // instanceof test skips.
            for (Object num : drawingTag.content()) {
                if (num != null && (num instanceof Element)) {
                    graphic = ((Element) num).element("graphic");
                }
            }
        }
        if (graphic == null) {
            return null;
        }
        Element graphicData = graphic.element("graphicData");
        if (graphicData != null) {
            // The only step where this method differs from getWspFromFallback, which walks the
            // same chain. Keep the two in step when either changes.
            return graphicData.element("wgp");
        }
        return null;
    }

    // For an element inside mc:Fallback, finds the shape element in the matching mc:Choice drawing.
    public static Element getWspFromFallback(Element wps) {
        // Same chain and checks as getWgpFromFallback; a change to one walk belongs in both.
        Element fallback = wps.getParent();
        if (fallback == null || !"Fallback".equals(fallback.getName())) {
            return null;
        }
        Element alternateContent = fallback.getParent();
        if (alternateContent == null || !"AlternateContent".equals(alternateContent.getName())) {
            return null;
        }
        Element choice = alternateContent.element("Choice");
        if (choice == null) {
            return null;
        }
        Element drawingTag = choice.element("drawing");
        Element graphic = null;
        if (drawingTag != null) {
            // Same rule as in getWgpFromFallback: the last element child of drawing sets graphic,
            // and a later child without a graphic child resets it to null.
            for (Object num : drawingTag.content()) {
                if (num != null && (num instanceof Element)) {
                    graphic = ((Element) num).element("graphic");
                }
            }
        }
        if (graphic == null) {
            return null;
        }
        Element graphicData = graphic.element("graphicData");
        if (graphicData != null) {
            // Returns wsp where getWgpFromFallback returns wgp; null when graphicData has no such
            // child.
            return graphicData.element("wsp");
        }
        return null;
    }
}
