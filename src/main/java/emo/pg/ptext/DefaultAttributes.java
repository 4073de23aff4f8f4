/*
 * Builds and caches the default character and paragraph attribute sets a presentation uses for
 * notes, shapes, slide body levels, tables and titles. Every set is written through the style
 * manager of the document the constructor takes from the presentation's main sheet. Each getter
 * builds its set on the first call while the field is null, then returns that same array or
 * object. The setters replace a set outright. A getter whose set is still null needs doc, so it
 * must run before dispose.
 */
package emo.pg.ptext;

import doc.model.api.Document2;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import emo.doors.AttributedObject;
import emo.pg.model.Presentation;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPStyleManager;

public  final class DefaultAttributes implements AttributedObject {

    /**
     * Left indents per slide entry. initialSlideSet reads only indices 2 to 8, each applied to the
     * slideSet entry with the same index, so entries 0 and 1 get no left indent from this table.
     */
    static float[] SLIDEINDENT = {0, 0, 36, 72, 108, 144, 175f, 209f, 240};
    /**
     * Left indents for notes. Indices 1 to 7 go to the notesSet entries with the same index;
     * notesSet[0] and notesSet[8] get no left indent.
     */
    static float[] NOTEINDENT = {0, 36, 72, 108, 144, 180, 216, 252};
    /**
     * Step between shape levels: shape entry i gets a left indent of i times this value, so entry
     * 3 gets 54.
     */
    public static float SHAPEINDENT = 18f;

    /**
     * The arrays are indexed by entry: nine for notes, slides and titles, and eight for shapes.
     */
    private ESimpleAttributeSet[] notesSet;
    private ESimpleAttributeSet[] shapeSet;
    private ESimpleAttributeSet[] slideSet;
    private ESimpleAttributeSet tableSet;
    private ESimpleAttributeSet[] titleSet;

    /**
     * Every set is written through this document's style manager, and creatlist registers its
     * bullet lists in it; dispose sets it to null.
     */
    private Document2 doc;

    public DefaultAttributes(Presentation pres)
    {
        // All sets are built against the document of the editor that the TextControl singleton
        // returns for the main sheet with argument 14.
        doc = TextControl.getInstance().getTextEditor(pres.getMainSheet(), 14).getDocument();
    }

    // Creates a one-level bullet list: type 0 uses an en dash, other types a round bullet.
    private int creatlist(int type, Document2 doc)
    {
        // The style manager only names the bullet font here. The list itself is registered by
        // ListHandler.createListID, and the id it returns is what the slide set stores as its
        // bullet index.
        STAttrStyleManager sm =  (WPStyleManager)doc. getAttributeStyleManager();
        BulletCellObject cell = new BulletCellObject();
        cell.setListType((byte) 4);
        cell.setBulletList(true);
        // One level is enough because every slide entry that uses these lists sets its bullet
        // level to 0.
        ListLevel[] list = new ListLevel[1];
        ListLevel temp = new ListLevel();

        if(type == 0) temp.setNumberText(new char[]{'–'});
        else temp.setNumberText(new char[]{'•'});

        ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
        // Theme.arrowSign picks the bullet font: when it is 0 the first fixed font name is set for
        // all three scripts, otherwise Lucida Sans.
        if(emo.ebeans.Theme.arrowSign == 0) {
            sm.setLatinName(attrSet, "宋体");
            sm.setAsiaName(attrSet, "宋体");
            sm.setComplexTextName(attrSet, "宋体");
        }else{
            sm.setLatinName(attrSet, "Lucida Sans");
            sm.setAsiaName(attrSet, "Lucida Sans");
            sm.setComplexTextName(attrSet, "Lucida Sans");
        }
        // The bullet attributes are resolved from attrSet against doc before they are stored on
        // the level.
        temp.setBulletAttributes((attrSet.getAttributes(doc)));
        temp.setLevelFlags(new byte[9]);
        temp.setFollowType((byte) 2);
        temp.setNumberFormat((byte) 23);
        list[0] = temp;

        return ListHandler.createListID(doc, cell , list);
    }

    private void initialNotesSet()
    {
        // Nine notes entries with paragraph levels 1 to 9, sharing colour schemes, fonts and a
        // size of Theme.scaleDp(12); only the left indents set after the loop differ.
        notesSet = new ESimpleAttributeSet[9];
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        for(int i = 0; i < 9; i++){
            notesSet[i] = new ESimpleAttributeSet();
            sm.setFontColorScheme(notesSet[i], 1);
            sm.setHyperlinkFontColorScheme(notesSet[i], 6);
            sm.setHyperlinkUnderlineColorScheme(notesSet[i]
                    , 6);
            sm.setTouchedHyperlinkFontColorScheme(notesSet[i]
                    , 7);
            sm.setTouchedHyperlinkUnderlineColorScheme(notesSet[i]
                    , 7);
            sm.setLatinName(notesSet[i], emo.ebeans.Theme.fontFamilies[2]);
            sm.setAsiaName(notesSet[i], emo.ebeans.Theme.fontFamilies[0]);
            sm.setComplexTextName(notesSet[i]
                    , "Times New Roman");
            sm.setFontSize(notesSet[i], emo.ebeans.Theme.scaleDp(12));
            sm.setFontSizeComplexText(notesSet[i]
                    , emo.ebeans.Theme.scaleDp(12));
            sm.setParaLevel(notesSet[i], i + 1);
            sm.setParaAlignType(notesSet[i]
                    , 0);
        }
        sm.setParaLeftIndent(notesSet[1], NOTEINDENT[1]);
        sm.setParaLeftIndent(notesSet[2], NOTEINDENT[2]);
        sm.setParaLeftIndent(notesSet[3], NOTEINDENT[3]);
        sm.setParaLeftIndent(notesSet[4], NOTEINDENT[4]);
        sm.setParaLeftIndent(notesSet[5], NOTEINDENT[5]);
        sm.setParaLeftIndent(notesSet[6], NOTEINDENT[6]);
        sm.setParaLeftIndent(notesSet[7], NOTEINDENT[7]);
    }

    private void initialShapeSet()
    {
        // Eight shape entries at 24 points with paragraph level i + 1. The indent grows by
        // SHAPEINDENT per entry, so entry 0 has 0 and entry 7 has 126.
        shapeSet = new ESimpleAttributeSet[8];
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        for(int i = 0; i < 8; i++){
            shapeSet[i] = new ESimpleAttributeSet();
            sm.setFontColorScheme(shapeSet[i]
                    , 1);
            sm.setHyperlinkFontColorScheme(shapeSet[i]
                    , 6);
            sm.setHyperlinkUnderlineColorScheme(shapeSet[i]
                    , 6);
            sm.setTouchedHyperlinkFontColorScheme(shapeSet[i]
                    , 7);
            sm.setTouchedHyperlinkUnderlineColorScheme(shapeSet[i]
                    , 7);
            sm.setLatinName(shapeSet[i], emo.ebeans.Theme.fontFamilies[2]);
            sm.setAsiaName(shapeSet[i], emo.ebeans.Theme.fontFamilies[0]);
            sm.setComplexTextName(shapeSet[i]
                    , "Times New Roman");
            sm.setFontSize(shapeSet[i], 24F);
            sm.setFontSizeComplexText(shapeSet[i], 24F);
            sm.setParaLevel(shapeSet[i], i + 1);
            sm.setParaLeftIndent(shapeSet[i], i * SHAPEINDENT);
            sm.setParaAlignType(shapeSet[i]
                    , 0);
        }
    }

    private void initialSlideSet()
    {
        // Nine slide entries whose paragraph level equals the index, 0 to 8.
        slideSet = new ESimpleAttributeSet[9];
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        // Each build registers two new lists in doc, one for the en dash and one for the round
        // bullet, so a rebuild after setSlideSet(null) adds two more list ids.
        int lalfdot = creatlist(0, doc);
        int ldot2 = creatlist(1, doc);
        for (int i = 0; i < 9; i++) {
            slideSet[i] = new ESimpleAttributeSet();
            sm.setParaLevel(slideSet[i], i);
            // Entries alternate lists: 0, 2, 4, 6 and 8 use the en dash, and 1, 3, 5 and 7 the
            // round bullet.
            if(i % 2 == 0)
                sm.setBNIndex(slideSet[i], lalfdot);
            else
                sm.setBNIndex(slideSet[i], ldot2);
            sm.setBNLevel(slideSet[i], (byte) 0);
            // Only entry 0 hides its bullet.
            if(i == 0)
                sm.setHideBulletNumber(slideSet[i], true);
            else
                sm.setHideBulletNumber(slideSet[i], false);
            sm.setLatinName(slideSet[i], emo.ebeans.Theme.fontFamilies[2]);
            sm.setAsiaName(slideSet[i], emo.ebeans.Theme.fontFamilies[0]);
            sm.setComplexTextName(slideSet[i]
                    , "Times New Roman");
            sm.setFontColorScheme(slideSet[i]
                    , 1);
            sm.setHyperlinkFontColorScheme(slideSet[i]
                    , 6);
            sm.setHyperlinkUnderlineColorScheme(slideSet[i]
                    , 6);
            sm.setTouchedHyperlinkFontColorScheme(slideSet[i]
                    , 7);
            sm.setTouchedHyperlinkUnderlineColorScheme(slideSet[i]
                    , 7);
        }

        // After the loop, entry 0 gets its own alignment type, colour scheme 3 in place of the
        // loop's 1, and 44 points.
        sm.setParaAlignType(slideSet[0]
                , 1);
        sm.setFontColorScheme(slideSet[0]
                , 3);
        sm.setFontSize(slideSet[0], 44F);
        sm.setFontSizeComplexText(slideSet[0], 44F);
        // Entries 1 to 8 each get special indent type 2 with their own value, and a
        // before-paragraph spacing of 0.2 by character. Entry 1 is 32 points and has no left
        // indent.
        sm.setFontSize(slideSet[1], 32F);
        sm.setFontSizeComplexText(slideSet[1], 32F);
        sm.setParaSpecialIndentType(slideSet[1]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[1], 27F);
        sm.setParaBeforeSpaceByChar(slideSet[1], 0.2F);
        // Sizes step down: 28 for entry 2, 24 for entry 3 and 20 for entries 4 to 8. The left
        // indents come from SLIDEINDENT at the same index.
        sm.setFontSize(slideSet[2], 28F);
        sm.setFontSizeComplexText(slideSet[2], 28F);
        sm.setParaLeftIndent(slideSet[2], SLIDEINDENT[2]);
        sm.setParaSpecialIndentType(slideSet[2], 2);
        sm.setParaSpecialIndentValue(slideSet[2], 22.6F);
        sm.setParaBeforeSpaceByChar(slideSet[2], 0.2F);
        sm.setFontSize(slideSet[3], 24F);
        sm.setFontSizeComplexText(slideSet[3], 24F);
        float indent = SLIDEINDENT[3];
        sm.setParaLeftIndent(slideSet[3], indent);
        sm.setParaSpecialIndentType(slideSet[3]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[3], 18F);
        sm.setParaBeforeSpaceByChar(slideSet[3], 0.2F);
        sm.setFontSize(slideSet[4], 20F);
        sm.setFontSizeComplexText(slideSet[4], 20F);
        indent = SLIDEINDENT[4];
        sm.setParaLeftIndent(slideSet[4], indent);
        sm.setParaSpecialIndentType(slideSet[4]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[4], 18F);
        sm.setParaBeforeSpaceByChar(slideSet[4], 0.2F);
        sm.setFontSize(slideSet[5], 20F);
        sm.setFontSizeComplexText(slideSet[5], 20F);
        indent = SLIDEINDENT[5];
        sm.setParaLeftIndent(slideSet[5], indent);
        sm.setParaSpecialIndentType(slideSet[5]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[5], 18F);
        sm.setParaBeforeSpaceByChar(slideSet[5], 0.2F);
        sm.setFontSize(slideSet[6], 20F);
        sm.setFontSizeComplexText(slideSet[6], 20F);
        indent = SLIDEINDENT[6];
        sm.setParaLeftIndent(slideSet[6], indent);
        sm.setParaSpecialIndentType(slideSet[6]
                , 2);
        // Entries 6 to 8 use a larger special indent value than entries 3 to 5.
        sm.setParaSpecialIndentValue(slideSet[6], 28.35F);
        sm.setParaBeforeSpaceByChar(slideSet[6], 0.2F);
        sm.setFontSize(slideSet[7], 20F);
        sm.setFontSizeComplexText(slideSet[7], 20F);
        sm.setParaSpecialIndentType(slideSet[7]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[7], 28.35F);
        indent = SLIDEINDENT[7];
        sm.setParaLeftIndent(slideSet[7], indent);
        sm.setParaBeforeSpaceByChar(slideSet[7], 0.2F);
        sm.setFontSize(slideSet[8], 20F);
        sm.setFontSizeComplexText(slideSet[8], 20F);
        indent = SLIDEINDENT[8];
        sm.setParaLeftIndent(slideSet[8], indent);
        sm.setParaSpecialIndentType(slideSet[8]
                , 2);
        sm.setParaSpecialIndentValue(slideSet[8], 28.35F);
        sm.setParaBeforeSpaceByChar(slideSet[8], 0.2F);
    }

    private void initialTableSet()
    {
        // A single table set at 32 points with the same fonts and colour schemes as the others,
        // but no paragraph level or indent.
        tableSet = new ESimpleAttributeSet();
        STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        sm.setLatinName(tableSet, emo.ebeans.Theme.fontFamilies[2]);
        sm.setAsiaName(tableSet, emo.ebeans.Theme.fontFamilies[0]);
        sm.setComplexTextName(tableSet, "Times New Roman");
        sm.setFontColorScheme(tableSet
                , 1);
        sm.setHyperlinkFontColorScheme(tableSet
                , 6);
        sm.setHyperlinkUnderlineColorScheme(tableSet
                , 6);
        sm.setTouchedHyperlinkFontColorScheme(tableSet
                , 7);
        sm.setTouchedHyperlinkUnderlineColorScheme(tableSet
                , 7);
        sm.setFontSize(tableSet, 32F);
        sm.setFontSizeComplexText(tableSet, 32F);
        sm.setParaBeforeSpaceByChar(tableSet, 0.2F);
    }

    private void initialTitleSet()
    {
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
        // Title sets carry only paragraph settings. Every entry gets special indent type 2 with
        // value 0, and entries 1 to 8 also get alignment type 1 and a hidden bullet, while entry 0
        // keeps the default alignment.
        titleSet = new ESimpleAttributeSet[9];
        for(int i = 0; i < 9; i++){
            titleSet[i] = new ESimpleAttributeSet();
            if(i != 0)
                sm.setParaAlignType(titleSet[i], 1);
            if(i > 0)
                sm.setHideBulletNumber(titleSet[i], true);
            sm.setParaSpecialIndentType(titleSet[i]
                    , 2);
            sm.setParaSpecialIndentValue(titleSet[i], 0F);
        }
    }

    @Override
    public void dispose() {
        // Only the document reference is dropped; sets already built stay cached and are still
        // returned by the getters.
        doc = null;
    }

    /**
     * Each getter returns the cached array itself, not a copy, so changes a caller makes alter the
     * defaults every later caller sees.
     */
    public ESimpleAttributeSet[] getNotesSet() {
        if(notesSet == null)
            initialNotesSet();
        return notesSet;
    }

    public ESimpleAttributeSet[] getShapeSet() {
        if(shapeSet == null)
            initialShapeSet();
        return shapeSet;
    }

    /**
     * The first call also registers the two bullet lists through creatlist.
     */
    public ESimpleAttributeSet[] getSlideSet() {
        if(slideSet == null)
            initialSlideSet();
        return slideSet;
    }

    public ESimpleAttributeSet getTableSet() {
        if(tableSet == null)
            initialTableSet();
        return tableSet;
    }

    public ESimpleAttributeSet[] getTitleSet() {
        if(titleSet == null)
            initialTitleSet();
        return titleSet;
    }

    /**
     * The setters store the given value without copying it; passing null makes the matching getter
     * rebuild the default on its next call.
     */
    public void setNotesSet(ESimpleAttributeSet[] notesSet) {
        this.notesSet = notesSet;
    }

    public void setShapeSet(ESimpleAttributeSet[] shapeSet) {
        this.shapeSet = shapeSet;
    }

    public void setSlideSet(ESimpleAttributeSet[] slideSet) {
        this.slideSet = slideSet;
    }

    public void setTableSet(ESimpleAttributeSet tableSet) {
        this.tableSet = tableSet;
    }

    public void setTitleSet(ESimpleAttributeSet[] titleSet) {
        this.titleSet = titleSet;
    }
}
