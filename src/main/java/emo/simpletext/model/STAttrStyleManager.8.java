package emo.simpletext.model;

import com.android.java.awt.Color;
import app.doc.util.ShortTableSearch;
import app.solid.PinYinInfo;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.ColorUtil;
import emo.doors.DoorsSheet;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;

// Getters for paragraph, section, revision, font and shading attributes read from attribute sets.
public class STAttrStyleManager {

    protected int printType;

    protected Document2 doors;

    protected int editorType;

    /**
     * Attributes are read as triples of key, high and low short, so the array length must be a
     * multiple of three. A later duplicate key overwrites an earlier one. A direct -327 value wins
     * over the paragraph style (-307), and the style wins over the editor default.
     */
    public float getParaLeftIndent(short[] attrs) {
        int p = Integer.MIN_VALUE;
        int t = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            // entries are stored as a key followed by a value split over two shorts
            int i = 0;
            while (i < attrs.length) {
                if(attrs[i] == -327){
                    p = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if(attrs[i] == -307){
                    t = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        int r;
        if (p != Integer.MIN_VALUE) {
            // Stored values are doubled and in hundredths, so 2400 becomes 1200 and then 12.0.
            r = p >> 1;
        } else if (t != Integer.MIN_VALUE) {
            // The style result is already scaled, so it is returned as is rather than halved
            // again.
            return getParaLeftIndent(new ESimpleAttributeSet(getStyle(t)));
        } else {
            r = AttrHelper.getDefault(-327, editorType) >> 1;
        }
        return ((float) r) / 100;
    }

    public int getParaLevel(AttributeSet2 attrSet) {
        return getParaLevel(attrSet.getAttributes(doors));
    }

    public int getParaLevel(short[] attrs) {
        return getAttribute(attrs, -328);
    }

    public int getParaLineSpaceType(AttributeSet2 c) {
        return getParaLineSpaceType(c.getAttributes(doors));
    }

    public int getParaLineSpaceType(short[] c) {
        return getAttribute(c, -322);
    }

    public float getParaLineSpaceValue(AttributeSet2 c) {
        return getParaLineSpaceValue(c.getAttributes(doors));
    }

    public float getParaLineSpaceValue(short[] c) {
        // Stored in hundredths without halving, so 150 gives 1.5.
        return ((float) getAttribute(c, -321)/ 100f);
    }

    public int getParaListSequence(AttributeSet2 attrSet,byte level) {
        // Levels 0 to 8 map to keys 16372 to 16380, so level 3 reads key 16375.
        if(level < 0 || level > 8) {
            return 0;
        }
        short[] attr=attrSet.getOtherAttr();
        int nameIndex=level+16372;
        if(AttrHelper.hasAttr(attr, nameIndex)) {
            return getAttribute(attr,nameIndex);
        }
        return 0;
    }

    /**
     * The level is clamped to 0..8. The result always has nine slots, and slots above the level,
     * or for absent keys, stay 0. Null is returned whenever the level-0 key is absent, whatever
     * the other levels hold.
     */
    public int[] getParaListSequences(AttributeSet2 attrSet,byte level) {
        short[] attr=attrSet.getOtherAttr();
        int maxLevel;
        if(level < 0) {
            maxLevel=0;
        }else if(level > 8) {
            maxLevel=8;
        }else {
            maxLevel=level;
        }

        if(AttrHelper.hasAttr(attr, 16372)) {
            int[] flags=new int[8+1];
            flags[0]=getAttribute(attr,16372);

            for(int i=1;i<maxLevel+1;i++) {
                int nameIndex=i+16372;
                if(AttrHelper.hasAttr(attr, nameIndex)) {
                    flags[i]=getAttribute(attr,nameIndex);
                }
            }
            return flags;
        }

        return null;
    }

    public short[] getParaRightBorder(AttributeSet2 c) {
        return getParaRightBorder(c.getAttributes(doors));
    }

    public short[] getParaRightBorder(short[] c) {
        int d = getAttribute(c, 50);
        // A negative index means the border is absent, so null is returned instead of a lookup.
        return d < 0 ? null : getLib().getShortArray(268435478, d);
    }

    public float getParaRightIndent(AttributeSet2 c) {
        // Same halving and hundredths as the left indent, but there is no style fallback.
        return (getAttribute(c, -326) >> 1) / 100f;
    }

    public short[] getParaShading(AttributeSet2 c) {
        return getParaShading(c.getAttributes(doors));
    }

    public short[] getParaShading(short[] c) {
        int d = getAttribute(c, 154);
        return d < 0 ? null : getLib().getShortArray(268435479, d);
    }

    public int getParaSpecialIndentType(AttributeSet2 c) {
        return getParaSpecialIndentType(c.getAttributes(doors));
    }

    /**
     * Same scan as getParaLeftIndent; n stays -1 unless a -54 entry is present.
     */
    public int getParaSpecialIndentType(short[] attrs) {
        boolean noLeftf = false;
        byte n = -1;
        int r = Integer.MIN_VALUE;
        int s = Integer.MIN_VALUE;
        int t = Integer.MIN_VALUE;
        int noLeft = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            int i = 0;
            while (i < attrs.length) {
                if (attrs[i] == -325) {
                    r = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -307) {
                    s = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -10) {
                    t = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                    noLeftf = true;
                } else if (attrs[i] == -54) {
                    n = (byte) ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -312) {
                    noLeft = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        // A direct -325 entry decides by sign alone: zero gives 0, positive gives 1, negative
        // gives 2.
        if (r != Integer.MIN_VALUE) {
            if (r == 0) {
                return 0;
            } else if (r > 0) {
                return 1;
            } else {
                return 2;
            }
        }
        // A -312 value of 1 discards the -10 value and turns it into Integer.MIN_VALUE, which is
        // negative, so the check below then passes whenever -10 was present.
        int left = noLeft == 1 ? Integer.MIN_VALUE : t;
        boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
        // Outside editor types 8, 9, 10, 11 and 14, a -10 entry with a negative value (or a
        // non-negative -54 level) means no special indent, and the paragraph style is not
        // consulted.
        if (!otherEditor && (left < 0 || n >= 0) && noLeftf) {
            return 0;
        }
        if (s == Integer.MIN_VALUE) {
            return 0;
        }
        return getParaSpecialIndentType(new ESimpleAttributeSet(getStyle(s)));
    }

    public float getParaSpecialIndentValue(AttributeSet2 c) {
        return getParaSpecialIndentValue(c.getAttributes(doors));
    }

    public float getParaSpecialIndentValue(short[] attrs) {
        int value = Integer.MIN_VALUE, listType = Integer.MIN_VALUE, n = Integer.MIN_VALUE, n2 = Integer.MIN_VALUE;
        boolean noLeftf = false;
        if (attrs != null && attrs.length != 0) {
            int i = 0;
            while (i < attrs.length) {
                if (attrs[i] == -325) {
                    value = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -307) {
                    n = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -10) {
                    n2 = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                    noLeftf = true;
                } else if (attrs[i] == -54) {
                    byte level = (byte) ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                } else if (attrs[i] == -312) {
                    listType = ShortTableSearch.packPair(attrs[i + 1], attrs[i + 2]);
                }
                i += 3;
            }
        }
        if (value != Integer.MIN_VALUE) {
            // The sign is dropped, so -1500 becomes -750 and then 7.5; getParaSpecialIndentType
            // tells the sign apart.
            return Math.abs((value >> 1) / 100f);
        }
        int t = (listType == 1 ? Integer.MIN_VALUE : n2);
        boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
        if (!otherEditor && t < 0 && noLeftf) {
            return 0.0f;
        }
        if (n == Integer.MIN_VALUE) {
            // Absent both a direct value and a style, the editor default is halved and scaled the
            // same way.
            return Math.abs(AttrHelper.getDefault(-325, editorType) >> 1) / 100f;
        }
        return getParaSpecialIndentValue(new ESimpleAttributeSet(getStyle(n)));
    }

    /**
     * Like getParaSpecialIndentValue, but it keeps the sign, so a stored -1500 yields -7.5.
     */
    public float getParaSpecialTrueValue(AttributeSet2 c) {
        short[] attr = c.getAttributes(doors);
        int t = Integer.MIN_VALUE, list = Integer.MIN_VALUE, pstyle = Integer.MIN_VALUE, ParaLeftIndent = Integer.MIN_VALUE;
        boolean noLeftf = false;
        if (attr != null && attr.length != 0) {
            int i = 0;
            while (i < attr.length) {
                if (attr[i] == -325) {
                    t = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -307) {
                    pstyle = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -10) {
                    ParaLeftIndent = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                    noLeftf = true;
                } else if (attr[i] == -54) {
                    byte level = (byte) ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                } else if (attr[i] == -312) {
                    list = ShortTableSearch.packPair(attr[i + 1], attr[i + 2]);
                }
                i += 3;
            }
        }
        if (t == Integer.MIN_VALUE) {
            ParaLeftIndent = (list == 1 ? Integer.MIN_VALUE : ParaLeftIndent);
            boolean otherEditor = editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14;
            if (!otherEditor && ParaLeftIndent < 0 && noLeftf) {
                return 0.0f;
            }
            if (pstyle != Integer.MIN_VALUE) {
                return getParaSpecialTrueValue(new ESimpleAttributeSet(getStyle(pstyle)));
            }
            t = AttrHelper.getDefault(-325, editorType);
            t >>= 1;
        } else {
            t >>= 1;
        }

        return (float) t / 100f;
    }

    public int getParaSpecialType(AttributeSet2 c) {
        return getParaSpecialType(c.getAttributes(doors));
    }

    public int getParaSpecialType(short[] attrs) {
        return ShortTableSearch.findValue(attrs, -311);
    }

    public String[] getParaStyleNames() {
        DoorsSheet sheet = this.doors.getAuxSheet();
        String[] names = (String[])this.getData(sheet, 50, 0);
        int count = 0;

        int i;
        // The first pass only counts, so the result array can be sized exactly. Only non-null
        // names of style type 1 or 3 are taken.
        for(i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getStyleType(i) == 1 || this.getStyleType(i) == 3)) {
                ++count;
            }
        }

        String[] result = new String[count];
        count = 0;

        for(i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getStyleType(i) == 1 || this.getStyleType(i) == 3)) {
                // The first character of each stored name is dropped.
                result[count++] = names[i].substring(1);
            }
        }

        return result;
    }

    public int getParaVerAlignType(AttributeSet2 c) {
        return getAttribute(c, -258);
    }

    public int getParaWorkTable(AttributeSet2 c) {
        return getAttribute(c, -48);
    }

    public final int getParentPosition(AttributeSet2 c) {
        return getAttribute(c.getOtherAttr(), 16527);
    }

    public PinYinInfo getPinYin(AttributeSet2 attrSet) {
        int index=getOtherAttribute(attrSet,32733);
        // A negative index means no pinyin is attached.
        if(index<0) {
            return null;
        }else {
            return (PinYinInfo)getData(this.doors.getAuxSheet(),33,index);
        }
    }

    public byte getPlaceHolder(AttributeSet2 attrSet) {
        return (byte)getAttribute(attrSet,-5);
    }

    /**
     * Types 0 to 5, 13, 23 and 25 give 0. The secondary-product test runs before the 6, 7 and 12
     * check, so it takes precedence. Of the remaining types, 6, 7 and 12 give 1 and all others
     * give 3.
     */
    public int getProductType(int type) {
        if (type < 0 || type > 5) {
            if (type != 13 && type != 23 && type != 25) {
                if (TextControl.isSecondaryProduct(type)) {
                    return 2;
                } else {
                    return type != 6 && type != 7 && type != 12 ? 3 : 1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public int getRangeShareCount(AttributeSet2 c) {
        return getOtherAttribute(c, 16291);
    }

    public String getReplaceFontName(AttributeSet2 c) {
        int n = 109;
        int i = getAttribute(c, n);
        // A negative index means no replacement font, and the third theme family is used.
        if (i < 0) return Theme.fontFamilies[2];
        return ((String)this.getObject(536870972, i));
    }

    public String getReplaceFontName(AttributeSet2 c,
                                        AttributeSet2 c1) {
        int n = 109;
        int i = getAttribute(c, c1, n);
        if (i < 0) return Theme.fontFamilies[2];
        return ((String)this.getObject(536870972, i));
    }

    public int getReplaceFontNameIndex(AttributeSet2 c) {
        int n = 109;
        return getAttribute(c, n);
    }

    public int[] getRevision(AttributeSet2 c) {
        return c != null ? getRevision(c.getOtherAttr()) : null;
    }

    public int[] getRevision(short[]c) {
        if (c == null){
            return null;
        }
        int n = 16042;
        int i = getAttr(c, n);
        // A negative index means no revision data, so null is returned.
        if (i < 0) {
            return null;
        }else {
            return ((int[])this.getObject(536870967, i));
        }
    }

    // each revision takes four ints: author index, type, and the time split into high and low parts
    public String getRevisionAuthor(int[] revisions, int index) {
        if(revisions != null && revisions.length >= (index + 1) * 4){
            Object[] authors = (Object[])this.getData(this.doors.getSysSheet(), 19, 0);
            if (authors != null) {
                // index * 4 >= 0 rejects a negative index, and the author slot must fall inside
                // the author table from the system sheet.
                if(revisions[index * 4] < authors.length && index * 4 >= 0 && revisions[index * 4] >= 0){
                    return (String)authors[revisions[index * 4]];
                }
            }
        }
        return null;
    }

    public int getRevisionBalloon(AttributeSet2 c) {
        return getAttribute(c, -390);
    }

    public int getRevisionCount(int[] attr) {
        return attr == null ? 0 : attr.length / 4;
    }

    public long getRevisionTime(int[]attr, int i) {
        long data=getRevisionTime_exact(attr,i);
        if(data>0) {
            // Truncated to whole minutes: 125,000 ms becomes 120,000. Zero, which means no entry,
            // and negative values pass through unchanged.
            return data/60000L*60000L;
        }
        return data;
    }

    public long getRevisionTime_exact(int[] attr, int i) {
        // A missing or too short revision array yields 0 rather than an exception.
        if(attr == null || attr.length == 0 || attr.length < (i + 1) * 4) {
            return 0L;
        }
        // Slot 2 holds the high 32 bits of the time and slot 3 the low part.
        long time=(long)attr[i * 4 + 2]<<32;
        if(attr[i * 4 + 3]<0){
            time+=(-attr[i * 4 + 3])+(long) Integer.MAX_VALUE;
        }else{
            time+=attr[i * 4 + 3];
        }
        return time;
    }

    public int getRevisionType(int[] attr, int i) {
        if(attr == null || attr.length == 0) {
            return 0;
        }else{
            if((i + 1) * 4 >= 0 && attr.length >= (i + 1) * 4) {
                return attr[i * 4 + 1];
            }else{
                return 0;
            }
        }
    }

    public int getRevisionViewMode(final AttributeSet2 attrSet) {
        int mode = this.getAttribute(attrSet, -394);
        // Print type 2 maps modes 1 to 0 and 3 to 2. Print type 0 maps 0 to 1 and 2 to 3. Any
        // other print type leaves the mode unchanged.
        if (this.printType == 2) {
            if (mode == 1) {
                mode = 0;
            } else if (mode == 3) {
                mode = 2;
            }
        } else if (this.printType == 0) {
            if (mode == 0) {
                mode = 1;
            } else if (mode == 2) {
                mode = 3;
            }
        }

        return mode;
    }

    public float getRightMargin(short[] c) {
        return (float) getAttribute(c, -44) / 100;
    }

    public int getScriptType(AttributeSet2 c) {
        return getAttribute(c, -297);
    }

    public int getScriptType(AttributeSet2 a, AttributeSet2 b) {
        return getAttribute(a, b, -297);
    }

    public int getScriptType(short[] a, short[] b, boolean orig) {
        return getAttribute(a, b, -297, orig);
    }

    public short[] getSectAboveBorder(AttributeSet2 c) {
        return getSectAboveBorder(c.getAttributes(doors));
    }

    public short[] getSectAboveBorder(short[] c) {
        int d = getAttribute(c, 146);
        return d < 0 ? null : getLib().getShortArray(268435478, d);
    }

    public short[] getSectBelowBorder(AttributeSet2 c) {
        return getSectBelowBorder(c.getAttributes(doors));
    }

    public short[] getSectBelowBorder(short[] c) {
        int d = getAttribute(c, 147);
        return d < 0 ? null : getLib().getShortArray(268435478, d);
    }

    public short[] getSectLeftBorder(AttributeSet2 c) {
        return getSectLeftBorder(c.getAttributes(doors));
    }

    public short[] getSectLeftBorder(short[] c) {
        int d = getAttribute(c, 148);
        return d < 0 ? null : getLib().getShortArray(268435478, d);
    }

    public short[] getSectRightBorder(AttributeSet2 c) {
        return getSectRightBorder(c.getAttributes(doors));
    }

    public short[] getSectRightBorder(short[] c) {
        int d = getAttribute(c, 149);
        return d < 0 ? null : getLib().getShortArray(268435478, d);
    }

    public int getSectionAlignType(AttributeSet2 c) {
        return getSectionAlignType(c.getAttributes(doors));
    }

    public int getSectionAlignType(short[] a) {
        return getAttribute(a, -333);
    }

    public int getSectionDirection(AttributeSet2 c) {
        return getDirection(c);
    }

    public boolean getSectionFirstPage(AttributeSet2 a) {
        // With no entry the default 4 is used, and 4 & 1 is 0, so the result is false.
        return (getAttribute(a, -365, 4) & 1) == 1;
    }

    public short[] getSectionGrid(AttributeSet2 c) {
        return getSectionGrid(c.getAttributes(doors));
    }

    public short[] getSectionGrid(short[] c) {
        int d = getAttribute(c, 90);
        // Unlike the borders, an absent grid gives an empty array, never null.
        return d < 0 ? new short[0] : (short[])getObject(536870963, d);
    }

    public short[] getSectionMargin(AttributeSet2 c) {
        int n = getAttribute(c, 113);
        return n < 0 ? new short[0] : ((short[])getObject(536870964, n));
    }

    public boolean getSectionOddEvenPage(AttributeSet2 a) {
        // With no entry the default 8 is used, and 8 & 2 is 0, so the result is false.
        return (getAttribute(a, -365, 8) & 2) == 2;
    }

    public short[] getSectionPaper(AttributeSet2 c) {
        int n = getAttribute(c, 114);
        return n < 0 ? new short[0] : (short[])getObject(536870965, n);
    }

    public int getSectionPaperFirst(AttributeSet2 c) {
        return getAttribute(c, -28);
    }

    public int getSectionPaperOther(AttributeSet2 c) {
        return getAttribute(c, -27);
    }

    public int getSectionTitlePosition(AttributeSet2 c) {
        return getSectionTitlePosition(c.getAttributes(doors));
    }

    public int getSectionTitlePosition(short[] a) {
        return getAttribute(a, -2);
    }

    public int getSectionType(AttributeSet2 c) {
        return getAttribute(c, -363);
    }

    public Color getShadingBackground(short[] attrs) {
        int r = ShortTableSearch.findValue(attrs, -212);
        // This value (Integer.MIN_VALUE + 1) is treated as no colour, and null is returned.
        if (r == -2147483647) {
            return null;
        } else {
            return ColorUtil.toColor(r);
        }
    }

    public Color getShadingForeground(short[] attrs) {
        int r = ShortTableSearch.findValue(attrs, -229);
        // The same no-colour value as the background.
        if (r == Integer.MIN_VALUE + 1) {
            return null;
        } else {
            return ColorUtil.toColor(r);
        }
    }

    public int getShadingIndex(short[] attrs) {
        return ShortTableSearch.findValue(attrs, -230);
    }

    public int getShowBNIndex(AttributeSet2 attrSet) {
        short[] attr = attrSet.getAttributes(doors);
        return getShowBNIndex(attr);
    }

    public int getShowBNIndex(short[] attr) {
        // A hidden bullet or number reports Integer.MIN_VALUE instead of its index.
        return isHideBulletNumber(attr) ? Integer.MIN_VALUE : getBNIndex(attr);
    }

}
