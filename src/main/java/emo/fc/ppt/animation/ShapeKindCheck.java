package emo.fc.ppt.animation;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.slide.strings.HyperlinkStrings;
import app.solid.ListLevel;
import text.chars.ScaleFactors;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.commonobj.pg.ActionInfo;
import emo.commonobj.pg.SlideLayout;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideMaster;
import emo.pg.model.slide.TitleMaster;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.IOException;
import java.util.Vector;

public class ShapeKindCheck {
    public static boolean isLineBreakText(TextObject textobject) {
        String s = textobject.getTextString();
        if (s == null || s.length() != 1) return false;
        return s.equals("\r") || s.equals("\n");
    }

    public static boolean hasNoteContent(Slide slide, DoorsSheet aux) {
        Object noteobject = slide.getNoteForFC();
        if (noteobject == null) return false;
        return !slide.isDefaultNote() || !hasEmptyParagraph(slide.getNote(), aux);
    }

    public static boolean isPlaceholderVisible(ShapeObject holder, BasicSlide slide) {
        boolean firstBody = isFirstBodyPlaceholder(holder, slide);
        return isPlaceholderVisibleAt(holder, slide, firstBody);
    }

    public static boolean isPlaceholderVisibleAt(ShapeObject holder, BasicSlide slide, boolean visible) {
        SlideLayout layout = slide.getSlideLayout();
        if (layout != null && layout.getLayoutType() == 16) {
            return false;
        }
        int index = holder.getLayoutPosition();
        if (index < 0) {
            return false;
        }
        int type = holder.getPlaceHolderType();
        if (PGRenderUtils.isOddPlaceholderType(type)) {
            return index == 0;
        }
        if (!PGRenderUtils.isEvenPlaceholderType(type)) {
            return false;
        }
        if (layout != null && !PGRenderUtils.isEvenPlaceholderType(layout.getHolderType(index))) {
            return false;
        }
        if (visible) {
            return index == 2
                    && layout != null
                    && layout.isTwoBodyLayout();
        }
        return index == 1
                || index == 2;
    }

    public static boolean isFirstBodyPlaceholder(ShapeObject holder, BasicSlide slide) {
        int type = holder.getPlaceHolderType();
        if (!PGRenderUtils.isEvenPlaceholderType(type)) {
            return false;
        }
        ShapeObject body = findPlaceholder(slide, 14, true);
        return body != null && holder.getObjectID() == body.getObjectID();
    }

    public static int toEffectCode(int type, int effect) {
        switch (type) {
            case 2: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                    case 4: {
                        return 12;
                    }
                    case 5: {
                        return 6;
                    }
                    case 6: {
                        return 9;
                    }
                    case 7: {
                        return 3;
                    }
                }
                return 0;
            }
            case 3: {
                return effect == 0 ? 10 : 5;
            }
            case 4:
            case 6: {
                return effect == 0 ? 16 : 32;
            }
            case 5: {
                return effect == 1 ? 5 : 10;
            }
            case 8:
            case 13: {
                return effect == 1 ? 32 : 16;
            }
            case 7: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 12: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 17: {
                switch (effect) {
                    case 0: {
                        return 10;
                    }
                    case 1: {
                        return 4;
                    }
                    case 2: {
                        return 8;
                    }
                    case 3: {
                        return 2;
                    }
                    case 4: {
                        return 1;
                    }
                }
                return 0;
            }
            case 18: {
                switch (effect) {
                    case 0: {
                        return 12;
                    }
                    case 1: {
                        return 9;
                    }
                    case 2: {
                        return 6;
                    }
                    case 3: {
                        return 3;
                    }
                }
                return 0;
            }
            case 16: {
                switch (effect) {
                    case 0: {
                        return 26;
                    }
                    case 1: {
                        return 42;
                    }
                    case 2: {
                        return 21;
                    }
                    case 3: {
                        return 37;
                    }
                }
                return 0;
            }
            case 19:
            case 14: {
                return effect == 1 ? 5 : 10;
            }
            case 21: {
                switch (effect) {
                    case 0: {
                        return 1;
                    }
                    case 1: {
                        return 2;
                    }
                    case 2: {
                        return 3;
                    }
                    case 3: {
                        return 4;
                    }
                    case 4: {
                        return 8;
                    }
                }
                return 0;
            }
            case 22: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 23: {
                switch (effect) {
                    case 0: {
                        return 16;
                    }
                    case 1: {
                        return 528;
                    }
                    case 2: {
                        return 272;
                    }
                    case 3: {
                        return 20;
                    }
                    case 4: {
                        return 24;
                    }
                    case 5: {
                        return 120;
                    }
                }
                return 0;
            }
        }
        return 0;
    }

    public static int getEffectCode(int type, AnimationInfo info) {
        int effect = info.getEffectStyle();
        int opEffect = info.getEffectType();
        switch (type) {
            case 2: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                    case 4: {
                        return 12;
                    }
                    case 5: {
                        return 6;
                    }
                    case 6: {
                        return 9;
                    }
                    case 7: {
                        return 3;
                    }
                }
                return 0;
            }
            case 3: {
                return effect == 0 ? 10 : 5;
            }
            case 4: {
                if (opEffect == 0) {
                    return effect == 0 ? 16 : 32;
                }
                if (opEffect == 1) {
                    return 2;
                }
                return 0;
            }
            case 12: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 6: {
                return effect == 0 ? 16 : 32;
            }
            case 8:
            case 13: {
                return effect == 1 ? 32 : 16;
            }
            case 14: 
            case 19: {
                return effect == 1 ? 5 : 10;
            }
            case 5: {
                if (opEffect == 0 || opEffect == 2) {
                    return effect == 0 ? 10 : 5;
                }
                if (opEffect == 1) {
                    return info.getEmphFontStyle();
                }
                return 0;
            }
            case 7: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 17: {
                switch (effect) {
                    case 0: {
                        return 10;
                    }
                    case 1: {
                        return 4;
                    }
                    case 2: {
                        return 8;
                    }
                    case 3: {
                        return 2;
                    }
                    case 4: {
                        return 1;
                    }
                }
                return 0;
            }
            case 18: {
                switch (effect) {
                    case 0: {
                        return 12;
                    }
                    case 1: {
                        return 9;
                    }
                    case 2: {
                        return 6;
                    }
                    case 3: {
                        return 3;
                    }
                }
                return 0;
            }
            case 16: {
                switch (effect) {
                    case 0: {
                        return 26;
                    }
                    case 1: {
                        return 42;
                    }
                    case 2: {
                        return 21;
                    }
                    case 3: {
                        return 37;
                    }
                }
                return 0;
            }
            case 21: {
                switch (effect) {
                    case 0: {
                        return 1;
                    }
                    case 1: {
                        return 2;
                    }
                    case 2: {
                        return 3;
                    }
                    case 3: {
                        return 4;
                    }
                    case 4: {
                        return 8;
                    }
                }
                return 0;
            }
            case 22: {
                switch (effect) {
                    case 0: {
                        return 4;
                    }
                    case 1: {
                        return 8;
                    }
                    case 2: {
                        return 2;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 23: {
                if (opEffect == 0) {
                    if (effect == 0) return 16;
                    if (effect == 1) {
                        return 528;
                    }
                    if (effect == 2) {
                        return 272;
                    }
                    if (effect == 3) {
                        return 32;
                    }
                    if (effect == 4) {
                        return 36;
                    }
                    if (effect == 5) {
                        return 288;
                    }
                    return 0;
                }
                if (opEffect != 2) return 0;
                if (effect == 0) return 32;
                if (effect == 1) {
                    return 544;
                }
                if (effect == 2) {
                    return 288;
                }
                if (effect == 3) {
                    return 16;
                }
                if (effect == 4) {
                    return 20;
                }
                if (effect == 5) {
                    return 272;
                }
                return 0;
            }
        }
        return 0;
    }

    public static int lookupColorTable(int table, int index) {
        if (table == 0 && index < ScaleFactors.typeZeroValues.length) {
            return ScaleFactors.typeZeroValues[index];
        }
        if (table == 2 && index < ScaleFactors.typeTwoValues.length) {
            return ScaleFactors.typeTwoValues[index];
        }
        if (table == 1 && index < ScaleFactors.typeOneValues.length) {
            return ScaleFactors.typeOneValues[index];
        }
        if (table == 3 && index < ScaleFactors.typeThreeValues.length) {
            return ScaleFactors.typeThreeValues[index];
        }
        if (table == 4) {
            return 1;
        }
        return 0;
    }

    public static int parseDateFormatId(String format, IntList ids) {
        String val;
        int one = format.indexOf('|');
        int a = format.indexOf('@');
        if (one == -1) {
            val = format.substring(a + 1).trim();
        } else if (a < one) {
            val = format.substring(format.indexOf('@') + 1, format.indexOf('|')).trim();
        } else {
            ids.add(0);
            return 17;
        }
        if ('@' == val.charAt(0)) {
            val = val.substring(1, val.length() - 1);
        }
        if (val.charAt(0) == '\"') {
            val = val.substring(1, val.length() - 1);
        }
        if ("".equals(val) || "yyyy-M-d".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 0;
        }
        if ("d/M/yyyy".equals(val) || "yyyy/M/d".equals(val) || "yyyy/MM/dd".equals(val)) {
            ids.add(2052);
            return 4;
        }
        if ("".equals(val)) {
            ids.add(2052);
            return 6;
        }
        if ("".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 1;
        }
        if ("[DBNum1]yyyy\u5e74M\u6708".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 5;
        }
        if ("aaaa".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 2;
        }
        if ("".equals(val)) {
            ids.add(2052);
            return 7;
        }
        if ("[DBNum1]yyyy\u5e74M\u6708d\u65e5".equals(val) || "".equals(val)) {
            ids.add(1028);
            return 7;
        }
        if ("".equals(val)) {
            ids.add(2052);
            return 8;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1028);
            return 8;
        }
        if ("".equals(val)) {
            ids.add(2052);
            return 8;
        }
        if ("".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 9;
        }
        if ("".equals(val) || "".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(1028);
            return 9;
        }
        if ("".equals(val)) {
            ids.add(1028);
            return 11;
        }
        if ("".equals(val)) {
            ids.add(1028);
            return 12;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 10;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1028);
            return 10;
        }
        if ("".equals(val) || "".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(2052);
            return 11;
        }
        if ("".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(1028);
            return 11;
        }
        if ("".equals(val)) {
            ids.add(2052);
            return 12;
        }
        if ("".equals(val)) {
            ids.add(1028);
            return 12;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 9;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 10;
        }
        if ("M/d/yyyy".equals(val) || "".equals(val) || "M.d.yyyy".equals(val) || "yyyy-MM-d".equals(val)) {
            ids.add(1033);
            return 0;
        }
        if ("".equals(val) || "d-MMM".equals(val) || "MMM-yy".equals(val) || "".equals(val)) {
            ids.add(1033);
            return 6;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 5;
        }
        if ("".equals(val) || "".equals(val) || "dd-MMM-yy".equals(val) || "".equals(val) || "d-MMM-yy".equals(val)) {
            ids.add(1033);
            return 4;
        }
        if ("".equals(val) || "MMM. d, yy".equals(val) || "".equals(val)) {
            ids.add(1033);
            return 3;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 2;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 1;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1033);
            return 7;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1033);
            return 8;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 11;
        }
        if ("".equals(val)) {
            ids.add(1033);
            return 12;
        }
        if ("[$-411]yyyy/m/d".equals(val)) {
            ids.add(1041);
            return 0;
        }
        if ("[$-411]yyyy\u5e74m\u6708d\u65e5".equals(val)) {
            ids.add(1041);
            return 3;
        }
        if ("".equals(val)) {
            ids.add(1041);
            return 1;
        }
        if ("".equals(val)) {
            ids.add(1041);
            return 7;
        }
        if ("".equals(val)) {
            ids.add(1041);
            return 8;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1041);
            return 11;
        }
        if ("".equals(val) || "".equals(val)) {
            ids.add(1041);
            return 12;
        }
        if ("[$-411]ggge\u5e74m\u6708d\u65e5".equals(val) || "".equals(val) || "".equals(val)) {
            ids.add(1041);
            return 2;
        }
        if ("[$-411]ggge\u5e74m\u6708".equals(val)) {
            ids.add(1041);
            return 5;
        }
        if ("".equals(val)) {
            ids.add(1041);
            return 6;
        }
        ids.add(0);
        return 17;
    }

    public static void setGuideLines(Presentation slideDoc, int gtype, IntList h, IntList v) {
        float[] values;
        int count;
        if (h != null && ((count = h.size()) > 0)) {
            values = new float[count];
            for (int i = 0; i < count; ++i) {
                values[i] = h.get(i) >> 3;
            }
            if (gtype == 0) {
                slideDoc.setSlideGuideLineH(values);
            } else {
                slideDoc.setNoteGuideLineH(values);
            }
            h.clear();
        }
        if (v != null && ((count = v.size()) > 0)) {
            values = new float[count];
            for (int j = 0; j < count; ++j) {
                values[j] = v.get(j) >> 3;
            }
            if (gtype == 0) {
                slideDoc.setSlideGuideLineV(values);
            } else {
                slideDoc.setNoteGuideLineV(values);
            }
            v.clear();
        }
    }

    /**
     * The engine's automatic date/time format index of PowerPoint's date/time format no (0-12) in
     * language lang: the inverse of mapNumberFormatCode, which the .ppt writer uses the other way
     * (same language branches; of several engine formats written as one number the first, those it
     * writes as its default 0 included, and 0 for a number the writer never writes).
     */
    public static int getNumberChar(int no, short lang) {
        if (lang == 0 || lang == 1031) {
            lang = 2052;
        }
        if (lang == 1028) {
            if (no < 0 || no > 12) {
                return 0;
            }
            int[] code = {0, 1, 0, 0, 4, 0, 0, 2, 3, 0, 0, 0, 5};
            return code[no];
        }
        if (lang == 1041) {
            if (no < 0 || no > 12) {
                return 0;
            }
            int[] code = {0, 2, 11, 1, 0, 13, 14, 5, 6, 0, 0, 7, 8};
            return code[no];
        }
        if (lang == 2052) {
            if (no < 0 || no > 12) {
                return 0;
            }
            int[] code = {3, 0, 10, 0, 1, 8, 4, 11, 12, 19, 18, 23, 25};
            return code[no];
        }
        if (no < 0 || no > 12) {
            return 0;
        }
        int[] code = {0, 16, 0, 10, 4, 2, 3, 17, 18, 19, 20, 21, 22};
        return code[no];
    }

    public static int mapNumberFormatCode(int type, int lang) {
        int actlang = getLangIdForCode(lang);
        if (actlang == 1041) {
            switch (type) {
                case 1:
                case 3: {
                    return 3;
                }
                case 2:
                case 4: {
                    return 1;
                }
                case 5: {
                    return 7;
                }
                case 6: {
                    return 8;
                }
                case 7:
                case 9: {
                    return 11;
                }
                case 8:
                case 10: {
                    return 12;
                }
                case 11:
                case 12:
                case 15: {
                    return 2;
                }
                case 13: {
                    return 5;
                }
                case 14: {
                    return 6;
                }
            }
            return 0;
        }
        if (actlang == 1028) {
            switch (type) {
                case 1: {
                    return 1;
                }
                case 2: {
                    return 7;
                }
                case 3: {
                    return 8;
                }
                case 4: {
                    return 4;
                }
                case 5: {
                    return 12;
                }
            }
            return 0;
        }
        if (actlang == 2052) {
            switch (type) {
                case 0:
                case 9:
                case 14:
                case 16: {
                    return 1;
                }
                case 1:
                case 2:
                case 5: {
                    return 4;
                }
                case 4: {
                    return 6;
                }
                case 10:
                case 13:
                case 17: {
                    return 2;
                }
                case 11: {
                    return 7;
                }
                case 12: {
                    return 8;
                }
                case 8:
                case 15: {
                    return 5;
                }
                case 18:
                case 22: {
                    return 10;
                }
                case 19:
                case 20:
                case 21: {
                    return 9;
                }
                case 26:
                case 23:
                case 24:
                case 27: {
                    return 11;
                }
                case 25: {
                    return 12;
                }
            }
            return 0;
        }
        switch (type) {
            case 4:
            case 5:
            case 8:
            case 9: {
                return 4;
            }
            case 16: {
                return 1;
            }
            case 17: {
                return 7;
            }
            case 18: {
                return 8;
            }
            case 19: {
                return 9;
            }
            case 20: {
                return 10;
            }
            case 21: {
                return 11;
            }
            case 22: {
                return 12;
            }
            case 10:
            case 14:
            case 15: {
                return 3;
            }
            case 2: {
                return 5;
            }
            case 3:
            case 7:
            case 11:
            case 12:
            case 13: {
                return 6;
            }
        }
        return 0;
    }

    private static void writeAnimationList(RandomAccessStream rs, Vector animationlist) throws IOException {
        int startmark = rs.getMark();
        FcShapeLayout.writePointPair(4012, 0, 0, rs);
        for (int i = 0; i < animationlist.size(); ++i) {
            if (animationlist.get(i) instanceof Integer) {
                if (((Integer)animationlist.get(i)).intValue() == -2) {
                    break;
                }
                int m = (Integer)animationlist.get(i);
                if (m == -1) {
                    rs.truncate(12);
                    continue;
                }
                rs.truncate(2);
                if (m == -4) {
                    rs.writeShort(32770);
                    rs.writeShort(65535);
                    rs.truncate(10);
                    continue;
                }
                rs.skipTo(128);
                rs.skipBytes(m);
                rs.truncate(6);
                continue;
            }
            if (!(animationlist.get(i) instanceof int[])) continue;
            int vx = ((int[])animationlist.get(i))[0];
            int vy = ((int[])animationlist.get(i))[1];
            rs.truncate(3);
            rs.writeByte(3);
            rs.writeByte(1);
            rs.truncate(1);
            rs.skipTo(vx);
            rs.skipTo(vy);
            rs.truncate(8);
        }
        int n = rs.getMark();
        int size = n - startmark - 8;
        int points = startmark + 4;
        rs.writeRange(points, size);
    }

    public static int getPaperSizeCode(int x, int y, int vswbev, String prstxml) {
        if (x == 5760 && y == 4320 || x == 4320 && y == 5760) {
            if (vswbev == 0 || "screen".equals(prstxml)) {
                return 0;
            }
            if (vswbev == 1 || "letterPaper".equals(prstxml)) {
                return 1;
            }
            if (vswbev == 4 || "overhead".equals(prstxml)) {
                return 8;
            }
            return 0;
        }
        if (x == 7672 && y == 5754 || x == 5754 && y == 7672) {
            return 2;
        }
        if ((x == 8064 || x == 8065) && y == 6048 || x == 6048 && (y == 8064 || y == 8065)) {
            return 3;
        }
        if (x <= 6240 && x >= 6238 && y == 4320 || x == 4320 && y <= 6240 && y >= 6238) {
            return 4;
        }
        if (x == 6820 && (y == 5115 || y == 5114) || (x == 5115 || x == 5114) && y == 6820) {
            return 5;
        }
        if ((x == 4515 || x == 4516) && (y == 3387 || y == 3386) || (x == 3387 || x == 3386) && (y == 4515 || y == 4516)) {
            return 6;
        }
        if ((x == 6480 || x == 6479) && y == 4320 || x == 4320 && (y == 6480 || y == 6479)) {
            return 7;
        }
        if (x == 4608 && y == 576 || x == 576 && y == 4608) {
            return 9;
        }
        return -1;
    }

    public static void setOtherSoundPaths(Presentation pres, Vector<String> soundpaths) {
        if (soundpaths != null) {
            String[] nsoundpaths = new String[soundpaths.size()];
            for (int i = 0; i < nsoundpaths.length; ++i) {
                nsoundpaths[i] = soundpaths.get(i);
            }
            pres.setOtherSoundPath(nsoundpaths);
        }
    }

    /**
     * Reads a record header: rhead receives the upper bits of the first word, the second word,
     * the length, the end offset and the lower four bits of the first word.
     */
    public static void readRecordHeader(RandomAccessStream rs, int[] rhead) throws IOException {
        int ver = rs.readVarInt();
        rhead[0] = ver & 0xFFF0;
        rhead[1] = rs.readVarInt();
        rhead[2] = rs.readInt();
        rhead[3] = rs.getMark() + rhead[2];
        rhead[4] = ver & 0xF;
    }

    public static void resetTextRun(ListLevel list, char[] tx) {
        if (list.isPictureBullet()) {
            list.setPictureBullet(false);
        }
        if (list.getBulletFlags() != null && list.getBulletFlags()[0] != 0) {
            list.getBulletFlags()[0] = 0;
        }
        if (list.getNumberType() != 23) {
            list.setNumberType((byte)23);
        }
        list.setNumberText(tx);
    }

    public static void applyBulletFont(char c, WPStyleManager parss, String extName, ESimpleAttributeSet attr) {
        if (FontUtil.isAsianChar(c, false, 65)) {
            parss.setAsiaName(attr, extName);
        } else if (FontUtil.isComplexChar(c) || FontUtil.isComplexChar(c)) {
            parss.setComplexTextName(attr, extName);
        }
        parss.setLatinName(attr, extName);
    }

    public static void initTextRun(ListLevel list, String text) {
        list.setNumberText(new char[]{});
        list.setNumberType((byte)23);
        list.setPictureBullet(true);
        list.setPictureName(text);
        list.setModified(true);
    }

    public static int updateBodyIndex(ShapeObject so, boolean setLayout) {
        if (so == null) {
            return 0;
        }
        if (setLayout && so.getLayoutPosition() > 0) {
            so.setBodyIndex(so.getLayoutPosition());
            return so.getLayoutPosition();
        }
        so.setBodyIndex(-1);
        return -1;
    }

    public static void setNoSpaceForShift(WPDocument wpdoc, WPStyleManager parss) {
        parss.isFc = true;
        ESimpleAttributeSet attrs = new ESimpleAttributeSet(wpdoc.getAttributes(null));
        parss.setAddNoSpaceForShift(attrs, false);
        wpdoc.setDocAttributes(attrs);
    }

    public static void applyNumberingScheme(ListLevel level, String scheme) {
        byte numbertype;
        int numberchars;
        char[] chars;
        String[] schemes = BorderTypes.autoNumberSchemes;
        if (schemes[0].equalsIgnoreCase(scheme)) {
            numberchars = 4;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[1].equalsIgnoreCase(scheme)) {
            numberchars = 3;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[2].equalsIgnoreCase(scheme)) {
            numberchars = 4;
            chars = new char[]{'\u0000', '\u0029'};
            numbertype = 1;
        } else if (schemes[3].equalsIgnoreCase(scheme)) {
            numberchars = 3;
            chars = new char[]{'\u0000', '\u0029'};
            numbertype = 1;
        } else if (schemes[4].equalsIgnoreCase(scheme)) {
            numberchars = 4;
            chars = new char[]{'\u0000', '\uff0e'};
            numbertype = 1;
        } else if (schemes[5].equalsIgnoreCase(scheme)) {
            numberchars = 3;
            chars = new char[]{'\u0000', '\uff0e'};
            numbertype = 1;
        } else if (schemes[6].equalsIgnoreCase(scheme)) {
            numberchars = 0;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[7].equalsIgnoreCase(scheme)) {
            numberchars = 0;
            chars = new char[]{'\u0000', '\u0029'};
            numbertype = 1;
        } else if (schemes[8].equalsIgnoreCase(scheme)) {
            numberchars = 0;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[9].equalsIgnoreCase(scheme)) {
            numberchars = 0;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[10].equalsIgnoreCase(scheme)) {
            numberchars = 2;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[11].equalsIgnoreCase(scheme)) {
            numberchars = 1;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[12].equalsIgnoreCase(scheme)) {
            numberchars = 2;
            chars = new char[]{'\u0000', '\u0029'};
            numbertype = 1;
        } else if (schemes[13].equalsIgnoreCase(scheme)) {
            numberchars = 1;
            chars = new char[]{'\u0000', '\u0029'};
            numbertype = 1;
        } else if (schemes[14].equalsIgnoreCase(scheme)) {
            numberchars = 2;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[15].equalsIgnoreCase(scheme)) {
            numberchars = 1;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[16].equalsIgnoreCase(scheme)) {
            numberchars = 28;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[17].equalsIgnoreCase(scheme)) {
            numberchars = 18;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[18].equalsIgnoreCase(scheme)) {
            numberchars = 18;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[19].equalsIgnoreCase(scheme)) {
            numberchars = 14;
            chars = new char[]{'\u0000', '\uff0e'};
            numbertype = 1;
        } else if (schemes[20].equalsIgnoreCase(scheme)) {
            numberchars = 14;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[21].equalsIgnoreCase(scheme)) {
            numberchars = 37;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[22].equalsIgnoreCase(scheme)) {
            numberchars = 39;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[23].equalsIgnoreCase(scheme)) {
            numberchars = 35;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[24].equalsIgnoreCase(scheme)) {
            numberchars = 35;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[25].equalsIgnoreCase(scheme)) {
            numberchars = 36;
            chars = new char[]{'\u0000', '\uff0e'};
            numbertype = 1;
        } else if (schemes[26].equalsIgnoreCase(scheme)) {
            numberchars = 36;
            chars = new char[]{'\u0000'};
            numbertype = 1;
        } else if (schemes[27].equalsIgnoreCase(scheme)) {
            numberchars = 17;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[28].equalsIgnoreCase(scheme)) {
            numberchars = 46;
            chars = new char[]{'\u0000', '-'};
            numbertype = 1;
        } else if (schemes[29].equalsIgnoreCase(scheme)) {
            numberchars = 48;
            chars = new char[]{'\u0000', '-'};
            numbertype = 1;
        } else if (schemes[30].equalsIgnoreCase(scheme)) {
            numberchars = 47;
            chars = new char[]{'\u0000', '-'};
            numbertype = 1;
        } else if (schemes[31].equalsIgnoreCase(scheme)) {
            numberchars = 53;
            chars = new char[]{'\u0000', '\uff0e'};
            numbertype = 1;
        } else if (schemes[32].equalsIgnoreCase(scheme)) {
            numberchars = 53;
            chars = new char[]{'\u0000', ')'};
            numbertype = 1;
        } else if (schemes[33].equalsIgnoreCase(scheme)) {
            numberchars = 53;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[34].equalsIgnoreCase(scheme)) {
            numberchars = 54;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[35].equalsIgnoreCase(scheme)) {
            numberchars = 54;
            chars = new char[]{'\u0000', ')'};
            numbertype = 1;
        } else if (schemes[36].equalsIgnoreCase(scheme)) {
            numberchars = 54;
            chars = new char[3];
            chars[0] = 40;
            chars[2] = 41;
            numbertype = 2;
        } else if (schemes[37].equalsIgnoreCase(scheme)) {
            numberchars = 50;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[38].equalsIgnoreCase(scheme)) {
            numberchars = 51;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else if (schemes[39].equalsIgnoreCase(scheme)) {
            numberchars = 51;
            chars = new char[]{'\u0000', ')'};
            numbertype = 1;
        } else if (schemes[40].equalsIgnoreCase(scheme)) {
            numberchars = 49;
            chars = new char[]{'\u0000', '.'};
            numbertype = 1;
        } else {
            numberchars = 0;
            chars = new char[]{'\u0000', '0'};
            numbertype = 1;
        }
        level.setNumberType((byte)numberchars);
        level.setNumberText(chars);
        level.setPlaceholderOffsets(new byte[]{numbertype, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    public static void mapFontName(String altName, int pitch, int charset, int family, DoorsSheet sheet) {
        String name;
        if ("Monotype Sorts".equals(altName)) {
            name = pitch != 2 || charset != 4 && charset != 6 && family != 2 && family != 0 ? (pitch == 0 && charset == 0 && family == 0 ? "Arial" : "Times New Roman") : "Wingdings";
        } else if ("MT Extra".equals(altName) || "Wingdings 2".equals(altName) || "".equals(altName)) {
            name = "Symbol";
        } else if ("".equals(altName) || "".equals(altName) || "".equals(altName)) {
            name = "";
        } else if ("".equals(altName) || "".equals(altName)) {
            if ("".equals(altName)) {
                FontUtil.addFontMapping(sheet.getParent(), new FontInfo(null, "", (byte)charset, "", new byte[]{(byte)pitch, (byte)family}));
            } else {
                FontUtil.addFontMapping(sheet.getParent(), new FontInfo(null, "", (byte)charset, "", new byte[]{(byte)pitch, (byte)family}));
            }
            FontUtil.addFontMapping(sheet.getParent(), new FontInfo(null, "", (byte)0, "Arial Unicode MS", new byte[]{0, 0}));
            name = "";
        } else if ("FrizQuadrata BT".equals(altName) || "Times".equals(altName) || "Siemens Sans".equals(altName) || "".equals(altName) || "Goudy".equals(altName) || "times new roman".equals(altName) || "".equals(altName) || "Goudy Old Style".equals(altName) || "pinyin".equals(altName)) {
            name = "Times New Roman";
        } else if ("OpenSymbol".equals(altName) || "Arial MT Black".equals(altName) || "Staccato222 BT".equals(altName) || "Anastasia".equals(altName) || "Times-Roman".equals(altName) || "Helvetica-Bold".equals(altName) || "Helvetica 55 Roman".equals(altName) || "MS UI Gothic".equals(altName)) {
            name = "Arial";
        } else if ("CourierPS".equals(altName) || "Courier (W1)".equals(altName) || "Andale Mono".equals(altName)) {
            name = "Courier New";
        } else if ("Arial OUP".equals(altName) || "Math B".equals(altName) || "Sports".equals(altName) || "Map Symbols".equals(altName) || "Legend".equals(altName) || "CommonBullets".equals(altName) || "ScriptBlack".equals(altName) || "ZapfDingbats".equals(altName) || "Zapf Dingbats".equals(altName) || "MS Outlook".equals(altName)) {
            name = "Wingdings";
        } else if ("".equals(altName)) {
            name = "";
        } else if ("".equals(altName) || "".equals(altName)) {
            name = "Arial Unicode MS";
        } else if ("".equals(altName) || "STKaiti".equals(altName)) {
            name = "";
        } else if ("\u65b9\u6b63\u9b4f\u7891\u7b80\u4f53".equals(altName) || "".equals(altName) || "".equals(altName) || "".equals(altName)) {
            name = "";
        } else if ("Arial Unicode MS".equals(altName) || "".equals(altName)) {
            name = "";
        } else if ("\u65b9\u6b63\u5f69\u4e91\u7b80\u4f53".equals(altName) || "Shruti".equals(altName)) {
            name = "";
        } else if ("\u65b9\u6b63\u5c0f\u6807\u5b8b\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u7c97\u5b8b\u7b80\u4f53".equals(altName) || "".equals(altName)) {
            name = "";
        } else if ("\u7ecf\u5178\u7a7a\u53e0\u5706\u7b80".equals(altName) || "\u65b9\u6b63\u7efc\u827a\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u5927\u9ed1\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u7425\u73c0\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u51c6\u5706\u7b80\u4f53".equals(altName)) {
            name = "";
        } else if ("".equals(altName) || "\u6587\u9f0e\u7279\u7c97\u5b8b\u7b80".equals(altName) || "\u6c49\u9f0e\u7b80\u4e2d\u884c\u4e66".equals(altName) || "\u65b9\u6b63\u8d85\u7c97\u9ed1\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u7c97\u5706\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u65b0\u8212\u4f53\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u884c\u6977\u7b80\u4f53".equals(altName) || "\u65b9\u6b63\u5eb7\u4f53\u7b80\u4f53".equals(altName)) {
            name = "";
        } else if ("".equals(altName) || "\u65b9\u6b63\u9ec4\u8349\u7b80\u4f53".equals(altName)) {
            name = "";
        } else if (!("".equals(altName) || "Segoe Light".equals(altName) || "Segoe Semibold".equals(altName) || "Arial Euro".equals(altName) || "Segoe".equals(altName))) {
            if ("\uac00\ub294\uac01\uc9c4\uc81c\ubaa9\uccb4".equals(altName) || "".equals(altName)) {
                name = "Batang";
            } else if ("CordiaUPC".equals(altName)) {
                name = "Tahoma";
            } else if ("Arial MT Black".equals(altName)) {
                if (pitch == 0 && charset == 0 && family == 0) {
                    name = "MS Mincho";
                } else {
                    name = "Arial";
                }
            } else {
                name = "".equals(altName) ? "MS PMincho" : ("Papyrus".equals(altName) ? "Comic Sans MS" : ("".equals(altName) ? "Gulim" : ("Benguiat Bk BT".equals(altName) ? "Book Antiqua" : null)));
            }
        } else {
            name = "";
        }
        FontUtil.addFontMapping(sheet.getParent(), new FontInfo(null, altName, (byte)charset, name, new byte[]{(byte)pitch, (byte)family}));
    }

    public static void setActionInfo(SolidObject so, boolean onclick, ActionInfo actionobj) {
        int pointer = onclick ? so.getActionClickPointer() : so.getActionMovePointer();
        if (pointer != Integer.MAX_VALUE) {
            so.getCellObjectSheet().delCellObject(29, pointer);
        }
        if (onclick) {
            so.setActionClickByPointer(actionobj);
            so.getActionClickPointer();
            int hcol = actionobj.getHyperlinkCol();
            if (hcol >= 0 && hcol != Integer.MAX_VALUE) {
                so.setHyperLinkPointer(hcol);
            }
        } else {
            so.setActionMoveByPointer(actionobj);
            so.getActionMovePointer();
        }
        if (onclick && so.getActionMovePointer() == Integer.MAX_VALUE) {
            so.setActionMoveByPointer(new ActionInfo(so.getCellObjectSheet(), 1));
        } else if (!onclick && so.getActionClickPointer() == Integer.MAX_VALUE) {
            so.setActionClickByPointer(new ActionInfo(so.getCellObjectSheet(), 0));
        }
    }

    public static void setShowRange(Presentation slidedoc, int numslides, int showstart, int showend) {
        if (showstart < 1) {
            showstart = 1;
        } else if (showstart > numslides) {
            showstart = numslides;
        }
        slidedoc.setShowStart(showstart + slidedoc.getNumberFrom() - 1);
        if (showend < 1) {
            showend = 1;
        } else if (showend > numslides) {
            showend = numslides;
        }
        slidedoc.setShowEnd(showend + slidedoc.getNumberFrom() - 1);
    }

    /**
     * Writes the nested container records and patches each record length once its content is written.
     */
    public static void writeAnimationRecord(RandomAccessStream rs, Vector animationlist) throws IOException {
        int n = rs.getMark();
        FcShapeLayout.writePointPair(5000, 15, 0, rs);
        int n2 = rs.getMark();
        FcShapeLayout.writePointPair(5002, 15, 0, rs);
        FcShapeLayout.writePointPair(4026, 0, 14, rs);
        rs.writeString("___PPT9");
        int n3 = rs.getMark();
        FcShapeLayout.writePointPair(5003, 0, 0, rs);
        ShapeKindCheck.writeAnimationList(rs, animationlist);
        int n4 = rs.getMark();
        int animationln = n4 - n3 - 8;
        rs.writeRange(n3 + 4, animationln);
        animationln = n4 - n2 - 8;
        rs.writeRange(n2 + 4, animationln);
        animationln = n4 - n - 8;
        rs.writeRange(n + 4, animationln);
    }

    public static void clearAnimationColumns(Vector<AnimationItem> animatlist, DoorsSheet sheet) {
        if (animatlist != null && animatlist.size() > 0) {
            for (int j = 0; j < animatlist.size(); ++j) {
                AnimationItem aitem = animatlist.get(j);
                for (int k = 0; k < aitem.getLength(); ++k) {
                    AnimationInfo ainfo = aitem.getAnimation(k);
                    if (ainfo == null) continue;
                    sheet.modifyCellObject(76, ainfo.getColNumber(), null);
                }
            }
        }
    }

    public static Vector<String> addSoundPath(AnimationInfo animatinfo, String soundpath, Vector<String> soundpaths) {
        int pathid;
        if (soundpaths == null) {
            soundpaths = new Vector<>();
        }
        if (soundpaths.contains(soundpath)) {
            pathid = soundpaths.indexOf(soundpath);
        } else {
            soundpaths.add(soundpath);
            pathid = soundpaths.size() - 1;
        }
        animatinfo.setSoundPath(pathid);
        animatinfo.setSoundIndex(-1);
        return soundpaths;
    }

    public static byte toNumberingType(short mn) {
        switch (mn) {
            case 0:
            case 8:
            case 9: {
                return 4;
            }
            case 16: {
                return 39;
            }
            case 17: {
                return 39;
            }
            case 18: {
                return 28;
            }
            case 19:
            case 20: {
                return 18;
            }
            case 21:
            case 22: {
                return 35;
            }
            case 23: {
                return 46;
            }
            case 24: {
                return 48;
            }
            case 25: {
                return 47;
            }
            case 26:
            case 27:
            case 38: {
                return 10;
            }
            case 1:
            case 10:
            case 11: {
                return 3;
            }
            case 28:
            case 29: {
                return 14;
            }
            case 30:
            case 31:
            case 32: {
                return 53;
            }
            case 33:
            case 34:
            case 35: {
                return 54;
            }
            case 37:
            case 39: {
                return 51;
            }
            case 36: {
                return 50;
            }
            case 40: {
                return 49;
            }
            case 4:
            case 5:
            case 6: {
                return 2;
            }
            case 7:
            case 14:
            case 15: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Builds a 256x256 table from a linear congruential generator seeded with 1.
     */
    public static int[][] createSeedTable() {
        int[][] seedtable = new int[256][256];
        int seed = 1;
        for (int i = 0; i < 256; ++i) {
            for (int j = 0; j < 256; ++j) {
                int k0 = seed * 214013 + 2531011 >> 16 & 0x7fff;
                int k1 = k0 * 214013 + 2531011 >> 16 & 0x7fff;
                int k2 = k1 * 214013 + 2531011 >> 16 & 0x7fff;
                seed = k2 * 214013 + 2531011 >> 16 & 0x7fff;
                int p0 = k0 % 256;
                int p1 = k1 % 256;
                int p2 = k2 % 256;
                int p3 = seed % 256;
                seedtable[i][j] = p0 |= p3 << 24 | p2 << 16 | p1 << 8;
            }
        }
        return seedtable;
    }

    public static int mapSoundFlag(short fl) {
        if (fl == 1) {
            return 0;
        }
        if (fl == 2) {
            return 1;
        }
        if (fl == 3) {
            return 3;
        }
        return 2;
    }

    public static byte toPlaceholderKind(int placeholderType) {
        if (placeholderType == 15 || placeholderType == 13 || placeholderType == 17) {
            return 0;
        }
        if (placeholderType == 16) {
            return 1;
        }
        if (placeholderType == 14 || placeholderType == 18) {
            return 2;
        }
        return -1;
    }

    public static byte[] getFontSignature(String name, DoorsSheet sheet) {
        FontInfo fi = FontUtil.findFontMapping(sheet.getParent(), name);
        if (fi == null && "".equals(name)) {
            fi = FontUtil.findFontMapping(sheet.getParent(), "");
        }
        if (fi != null && fi.getPitchFamily() != null && fi.getPitchFamily().length > 1) {
            return new byte[]{fi.getPitchFamily()[0], fi.getCharset(), fi.getPitchFamily()[1]};
        }
        return null;
    }

    public static int isNonStandardLang(int lang) {
        if (lang == 0 || lang == 1028 || lang == 1031 || lang == 1041 || lang == 2052) {
            return 0;
        }
        return 1;
    }

    public static int getLangIdForCode(int num) {
        if (num == 0) {
            return 2052;
        }
        if (num == 1) {
            return 1033;
        }
        if (num == 2) {
            return 2052;
        }
        return 0;
    }

    public static ShapeObject findPlaceholder(BasicSlide slide, int type, boolean second) {
        int count = 0;
        int i = 0;
        while (i < slide.getObjectCount()) {
            ShapeObject sp = slide.getObject(i);
            if (sp.isComposite()) {
                ShapeObject[] objs = ((CompositeObject)sp).getObjects();
                int j = 0;
                int len = objs.length;
                while (j < len) {
                    if (objs[j].getPlaceHolderType() == type) {
                        if (!second) {
                            return objs[j];
                        }
                        if (second && count != 0) {
                            return objs[j];
                        }
                        count = 1;
                    }
                    ++j;
                }
            } else if (sp.getPlaceHolderType() == type) {
                if (!second) {
                    return sp;
                }
                if (second && count != 0) {
                    return sp;
                }
                count = 1;
            }
            ++i;
        }
        return null;
    }

    public static ShapeObject findPlaceholderWithLayout(BasicSlide slide, int type, boolean second, boolean useLayout) {
        int count = 0;
        int i = 0;
        while (i < slide.getObjectCount()) {
            ShapeObject sp = slide.getObject(i);
            if (sp.isComposite()) {
                ShapeObject[] objs = ((CompositeObject)sp).getObjects();
                int j = 0;
                int len = objs.length;
                while (j < len) {
                    if (objs[j].getPlaceHolderType() == type && (useLayout && objs[j].getLayoutPosition() >= 0 || !useLayout)) {
                        if (!second) {
                            return objs[j];
                        }
                        if (second && count != 0) {
                            return objs[j];
                        }
                        count = 1;
                    }
                    ++j;
                }
            } else if (sp.getPlaceHolderType() == type && (useLayout && sp.getLayoutPosition() >= 0 || !useLayout)) {
                if (!second) {
                    return sp;
                }
                if (second && count != 0) {
                    return sp;
                }
                count = 1;
            }
            ++i;
        }
        return null;
    }

    public static int getNumberingCode(short numbertype, char[] numberchars) {
        int len = 0;
        len = numberchars.length;
        switch (numbertype) {
            case 0: {
                if (len == 3) {
                    return 12;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 2;
                }
                if (len == 1) {
                    return 13;
                }
                return 3;
            }
            case 1: {
                if (len == 3) {
                    return 14;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 15;
                }
                return 7;
            }
            case 2: {
                if (len == 3) {
                    return 4;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 5;
                }
                return 6;
            }
            case 3: {
                if (len == 3) {
                    return 10;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 11;
                }
                return 1;
            }
            case 4: {
                if (len == 3) {
                    return 8;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 9;
                }
                return 0;
            }
            case 10:
            case 17: 
            case 36: {
                if (len == 1) {
                    return 26;
                }
                return 27;
            }
            case 14: {
                if (len == 1) {
                    return 28;
                }
                return 29;
            }
            case 28: {
                return 18;
            }
            case 18: {
                return 19;
            }
            case 33:
            case 35: {
                if (len == 1) {
                    return 21;
                }
                return 22;
            }
            case 37:
            case 39: {
                if (len == 1) {
                    return 16;
                }
                return 17;
            }
            case 53: {
                if (len == 3) {
                    return 32;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 31;
                }
                return 30;
            }
            case 54: {
                if (len == 3) {
                    return 35;
                }
                if (len == 2 && numberchars[1] == ')') {
                    return 34;
                }
                return 33;
            }
            case 49: {
                return 40;
            }
            case 50: {
                return 36;
            }
            case 46: {
                return 23;
            }
            case 51: {
                if (len == 2 && numberchars[1] == ')') {
                    return 39;
                }
                return 37;
            }
            case 48: {
                return 24;
            }
            case 47: {
                return 25;
            }
        }
        return 3;
    }

    public static ShapeObject createNoteShape(ComposeElement ce, Presentation slideDoc) {
        ShapeObject sp;
        int[] mir = null;
        DoorsSheet sheet = slideDoc.getMainSheet();
        BasicSlide master = slideDoc.getNoteMaster();
        if (master != null && (sp = master.getHolder(5)) != null) {
            mir = sp.getMasterAtt();
        }
        DoorsSheet aux = slideDoc.getAuxSheet();
        TextObject to = new TextObject(ce, null, sheet.getParent().getSharedAttrLib(), aux, 14);
        sp = new SolidObject(aux, to, 1, mir, null);
        sp.setFCReadFlag(true);
        to.setSolidObject(sp);
        sp.setPlaceHolderType(12);
        return sp;
    }

    public static int getPlaceholderIndex(Slide slide, ShapeObject sp) {
        int index = 0;
        ShapeObject sp2 = ShapeKindCheck.findBodyPlaceholderInLayout(slide, 0, true);
        if (sp2 != null && ShapeKindCheck.isPlaceholderVisibleAt(sp2, slide, false)) {
            if (sp2.getObjectID() == sp.getObjectID()) {
                return 0;
            }
            index = 1;
        } else if (sp2 == null && slide.getSlideLayout().hasTitle()) {
            index = 1;
        }
        sp2 = ShapeKindCheck.findBodyPlaceholderInLayout(slide, 1, true);
        if (sp2 != null && ShapeKindCheck.isPlaceholderVisibleAt(sp2, slide, false)) {
            if (sp2.getObjectID() == sp.getObjectID()) {
                return index;
            }
            ++index;
        } else if (sp2 == null && slide.getSlideLayout().hasText()) {
            ++index;
        }
        sp2 = ShapeKindCheck.findBodyPlaceholderInLayout(slide, 2, true);
        if (sp2 != null && ShapeKindCheck.isPlaceholderVisibleAt(sp2, slide, true) && sp2.getObjectID() == sp.getObjectID()) {
            return index;
        }
        return 0;
    }

    public static long getTextLength(int row, DoorsSheet sheet) {
        int col = 1;
        long length = 0L;
        while (true) {
            Object obj;
            if ((obj = sheet.getCellObjectForFC(row, col++)) == null) break;
            length += ((Text)obj).getLength(null);
        }
        return length;
    }

    public static int[] computeRange(int start, int end, int len) {
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = 0;
        }
        if (start != 0 || end != 0) {
            start -= len - 1;
            end -= len - 1;
            if (end <= 0) {
                end = start;
            }
        }
        return new int[]{start, end};
    }

    public static ShapeObject findBodyPlaceholder(BasicSlide slide, int level) {
        ShapeObject sp = null;
        switch (level) {
            case 0: {
                if ((sp = ShapeKindCheck.findPlaceholder(slide, 13, false)) != null) break;
                sp = ShapeKindCheck.findPlaceholder(slide, 15, false);
                if (sp != null) break;
                sp = ShapeKindCheck.findPlaceholder(slide, 17, false);
                break;
            }
            case 1: {
                if ((sp = ShapeKindCheck.findPlaceholder(slide, 14, false)) != null) break;
                sp = ShapeKindCheck.findPlaceholder(slide, 16, false);
                if (sp != null) break;
                sp = ShapeKindCheck.findPlaceholder(slide, 18, false);
                break;
            }
            case 2: {
                if (slide.getSlideLayout() == null || !slide.getSlideLayout().isTwoBodyLayout()) break;
                sp = ShapeKindCheck.findPlaceholder(slide, 14, true);
            }
        }
        return sp;
    }

    public static ShapeObject findBodyPlaceholderInLayout(BasicSlide slide, int level, boolean inlayout) {
        ShapeObject sp = null;
        switch (level) {
            case 0: {
                if ((sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 13, false, inlayout)) != null) break;
                sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 15, false, inlayout);
                if (sp != null) break;
                sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 17, false, inlayout);
                break;
            }
            case 1: {
                if ((sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 14, false, inlayout)) != null) break;
                sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 16, false, inlayout);
                if (sp != null) break;
                sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 18, false, inlayout);
                break;
            }
            case 2: {
                if (slide.getSlideLayout() == null || !slide.getSlideLayout().isTwoBodyLayout()) break;
                sp = ShapeKindCheck.findPlaceholderWithLayout(slide, 14, true, inlayout);
            }
        }
        return sp;
    }

    public static void setActionLink(DoorsSheet pptsheet, ActionInfo actioninfo, int actiontype, int actionindex, String actionstring, int soundindex, String soundpath, String screentip) {
        HyperLink hyperlink = null;
        DoorsSheet auxsheet = pptsheet.getAuxSheet();
        actioninfo.setActionType(actiontype);
        actioninfo.setActionString(actionstring);
        if (actiontype == 1) {
            actioninfo.setActionOption(actionindex);
            if (actionindex >= 0 && actionindex <= 5) {
                if (actionindex == 4) {
                    hyperlink = null;
                } else {
                    hyperlink = new HyperLink();
                    int index = actionindex == 5 ? 4 : actionindex;
                    hyperlink.setShowText(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[index]);
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[index]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(actionindex);
                    hyperlink.setSlideSheetID(pptsheet.getID());
                }
            } else if (actionindex == 6) {
                hyperlink = new HyperLink();
                hyperlink.setShowText(actionstring);
                hyperlink.setHyperlink(1, actionstring);
                hyperlink.setHyperlinkType(2);
                hyperlink.setPGType(1);
                hyperlink.setActionIndex(32);
                hyperlink.setSlideSheetID(pptsheet.getID());
            } else if (actionindex == 7) {
                hyperlink = new HyperLink();
                actioninfo.setSlideID(0);
                hyperlink.setSlideID(0);
                hyperlink.setHyperlink(1, "");
                hyperlink.setHyperlinkType(2);
                hyperlink.setPGType(0);
                hyperlink.setActionIndex(7);
                hyperlink.setSlideSheetID(pptsheet.getID());
            } else if (actionindex == 9) {
                hyperlink = new HyperLink();
                hyperlink.setShowText(actionstring);
                hyperlink.setHyperlink(0, actionstring);
                hyperlink.setSheet(auxsheet);
                actioninfo.setHyperLink(hyperlink);
            } else if (actionindex == 8) {
                hyperlink = new HyperLink();
                hyperlink.setShowText(actionstring);
                boolean isEmail = false;
                if (HtmlUtils.isNotEmpty(actionstring) && actionstring.startsWith("mailto:")) {
                    isEmail = true;
                    actionstring = actionstring.substring(7);
                }
                hyperlink.setHyperlink(isEmail ? 3 : 0, actionstring);
            }
        } else if (actiontype == 4) {
            actioninfo.setActionString(HyperlinkStrings.objectComboTitle);
        } else if (actiontype == 8) {
            hyperlink = new HyperLink();
            hyperlink.setHyperlinkType(2);
            hyperlink.setPGType(2);
            hyperlink.setSlideSheetID(pptsheet.getID());
            hyperlink.setHyperlink(0, actionstring);
            hyperlink.setShowText(actionstring);
        }
        if (hyperlink != null) {
            hyperlink.setSheet(auxsheet);
            if (screentip != null) {
                hyperlink.setTipText(screentip);
            }
            actioninfo.setHyperLink(hyperlink);
        }
        if (soundindex > 0) {
            actioninfo.setPlaySound(true);
            actioninfo.setSoundOption(soundindex);
            if (soundindex > 1) {
                actioninfo.setSoundPath(soundpath);
            }
        }
    }

    public static BasicSlide createSlideForType(DoorsSheet pptsheet, Presentation slideDoc, int slidenum, int type, boolean inFC, SlideMaster master) {
        BasicSlide slide;
        Object cellobject;
        switch (type) {
            case 0: {
                SlideMaster smaster = new SlideMaster(master);
                pptsheet.setCellObjectForFC(101, slidenum, smaster);
                slide = smaster;
                break;
            }
            case 2: {
                HandoutMaster handoutmaster = new HandoutMaster();
                pptsheet.setCellObjectForFC(100, slidenum, handoutmaster);
                slide = handoutmaster;
                break;
            }
            case 3: {
                NoteMaster notemaster = new NoteMaster();
                if (inFC) {
                    notemaster.setShowDateTime(false);
                    notemaster.setShowFooter(false);
                    notemaster.setShowHeader(false);
                    notemaster.setShowNumber(true);
                }
                pptsheet.setCellObjectForFC(103, slidenum, notemaster);
                slide = notemaster;
                break;
            }
            case 5: {
                NotePage notepage = new NotePage();
                pptsheet.setCellObjectForFC(105, slidenum, notepage);
                slide = notepage;
                break;
            }
            case 1: {
                TitleMaster t = new TitleMaster(master);
                t.setPairMaster(master);
                pptsheet.setCellObjectForFC(101, slidenum, t);
                slide = t;
                break;
            }
            default: {
                slide = new Slide();
                pptsheet.setCellObjectForFC(104, slidenum, slide);
            }
        }
        slide.setParent(slideDoc);
        slide.setSheet(pptsheet.getAuxSheet());
        slide.setCol(slidenum);
        if (type == 5 && (cellobject = pptsheet.getCellObjectForFC(103, 0)) != null) {
            ((NotePage)slide).setMaster((NoteMaster)cellobject);
        }
        return slide;
    }

    public static void storeAttributes(DoorsSheet pptsheet, int slidenum, ESimpleAttributeSet attrs) {
        pptsheet.setCellObjectForFC(50, slidenum, attrs.getAttributes(null));
    }

    public static WPDocument createOutlineDoc(DoorsSheet pptsheet, Presentation slideDoc) {
        WPDocument wpdoc = new WPDocument(pptsheet, 8);
        WPStyleManager parss = (WPStyleManager)wpdoc.getAttributeStyleManager();
        ShapeKindCheck.setNoSpaceForShift(wpdoc, parss);
        slideDoc.setOutlineDoc(wpdoc);
        return wpdoc;
    }

    public static Presentation createPresentation(DoorsSheet pptsheet) {
        Presentation slideDoc = new Presentation(pptsheet);
        slideDoc.setNoteZoom(100);
        slideDoc.setOutlineZoom(33);
        slideDoc.setSlideSortZoom(66);
        slideDoc.setSlideFit(true);
        slideDoc.setHandoutFit(true);
        slideDoc.setOutlineTabIndex(1);
        slideDoc.setFromPpt();
        return slideDoc;
    }

    public static boolean isNonDefaultFont(String fname) {
        return !fname.equals("Times New Roman") && !fname.equals("Tahoma") && !fname.equals("Arial");
    }
    public static boolean isNotEmpty(String str){
        return str.equals("") ? false : true;
    }

    public static boolean hasEmptyParagraph(ComposeElement ce, DoorsSheet pptsheet) {
        int row = ce.getStartParaRow(null);
        SharedAttrLib attrLib = pptsheet.getParent().getSharedAttrLib();
        ParagraphElement para = (ParagraphElement)pptsheet.getAuxSheet().getCellObjectForFC(row, 0);
        short[] paraattr = attrLib.attrs(268435469, para.getSharedAttrIndex());
        Text run = (Text)pptsheet.getAuxSheet().getCellObjectForFC(row, 1);
        short[] runattr = attrLib.attrs(268435470, run.getSharedAttrIndex());
        return runattr.length == 0 && (paraattr.length == 3 || paraattr.length == 6 && AttributeUtil.hasAttr(paraattr, -328));
    }
}
