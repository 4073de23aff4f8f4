/*
 * Builds and applies the character-format and column-dialog models for a SimpleTextView. Character
 * attributes are gathered by createAttributesForSelection, which seeds a TextAttribute2 from the
 * first leaf with fillAttributesFromStyle and then folds every later leaf in with
 * applyStyleDefaults, turning any property that disagrees into a mixed marker.
 * applyAttributesToSelection and setAttributesOnSelection push an edited TextAttribute2 back
 * through TextControl.applyCharFormat and the action manager. createColumnDialogModelForSelection
 * uses getSectionsInSelection to compare column settings across sections and to pick a dialog
 * mode, and getDialogStringArray maps a mode to its string set. The class keeps no state between
 * calls.
 */
package emo.simpletext.control;

import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.SolidLinkUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.font.FontNameHelper;
import app.commonobj.style.FontColorUtil;
import app.commonobj.style.TextAttribute2;
import emo.dialog.ColumnDialogModel;
import emo.dialog.DialogStrings;
import emo.interfacekit.table.TableCellUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;

import com.android.java.awt.Color;

import java.util.Arrays;
import java.util.Vector;

public class AttrDialogUtil {

    /**
     * Merges one more leaf into an already seeded result. Each property read from result is
     * compared with the style manager's value for leafAttrs and paraAttrs. On a mismatch it is
     * overwritten with that property's mixed marker: an empty string for names, -1 for sizes and
     * numeric types, null for colors, and 1 for the 0/2 on-off modes. Values already mixed stay
     * mixed, so calling this once per leaf after fillAttributesFromStyle leaves only the
     * properties every leaf shares. The same result instance is returned.
     */
    public static TextAttribute2 applyStyleDefaults(STAttrStyleManager styleManager, TextAttribute2 result, AttributeSet2 leafAttrs, AttributeSet2 paraAttrs) {
        String current = result.getHint();
        String asiaName = styleManager.getAsiaName(leafAttrs, paraAttrs);
        // An empty value means the names already disagreed on an earlier leaf, so it is not
        // compared again; the -1 guards below play the same role for the numeric properties.
        if (!current.equals("") && !current.equals(asiaName)) {
            result.setAsiaName("");
        }

        current = result.getLatinName();
        String latinName = styleManager.getLatinName(leafAttrs, paraAttrs);
        if (!current.equals("") && !current.equals(latinName)) {
            result.setLatinName("");
        }

        current = result.getTitle();
        String complexTextName = styleManager.getComplexTextName(leafAttrs, paraAttrs);
        if (!current.equals("") && !current.equals(complexTextName)) {
            result.setComplexTextName("");
        }

        float currentSize = result.getFontSizeAsia();
        float styleSize = FontColorUtil.roundHalf(styleManager.getFontSize(leafAttrs, paraAttrs));
        // For a leaf with united characters whose size differs from the rounded style size,
        // styleSize becomes -1, so any set size counts as a mismatch: result 12, style 12 and
        // united size 10 give styleSize -1, and 12 != -1 makes the size mixed.
        if (styleManager.isUnitedChar(leafAttrs) && styleManager.getUnitedCharFontSize(leafAttrs) != styleSize) {
            styleSize = -1.0F;
        }

        if (currentSize != -1.0F && currentSize != styleSize) {
            result.setFontSize(-1.0F);
        }

        currentSize = result.getHeight();
        styleSize = FontColorUtil.roundHalf(styleManager.getFontSizeComplexText(leafAttrs, paraAttrs));
        if (styleManager.isUnitedChar(leafAttrs) && styleManager.getUnitedCharFontSize(leafAttrs) != styleSize) {
            styleSize = -1.0F;
        }

        if (currentSize != -1.0F && currentSize != styleSize) {
            result.setFontSizeComplexText(-1.0F);
        }

        byte boldItalic = result.getBoldItalicType();
        int styleBoldItalic = styleManager.getBoldItalicType(leafAttrs, paraAttrs);
        if (boldItalic != -1 && boldItalic != styleBoldItalic) {
            result.setBoldItalicType((byte) -1);
        }

        int boldItalicComplex = result.getFontSize();
        int styleBoldItalicComplex = styleManager.getBoldItalicTypeComplexText(leafAttrs, paraAttrs);
        if (boldItalicComplex != -1 && boldItalicComplex != styleBoldItalicComplex) {
            result.setBoldItalicTypeComplexText(-1);
        }

        Color styleColor = styleManager.getFontColor(leafAttrs, paraAttrs);
        Color fontColor = result.getFontColor();
        // Both the differing non-null case and the null-versus-non-null case end with a null color
        // and the changed flag set; two nulls or two equal colors leave result untouched.
        if (fontColor != null ? !fontColor.equals(styleColor) : fontColor == null && styleColor != null) {
            result.setFontColor((Color) null);
            result.setChanged(true);
        }

        int i = result.getFontColorType();
        // The color type is reset to -1 on every call, and the changed flag is raised only if it
        // held a value before.
        result.setFontColorType(-1);
        if (i != -1) {
            result.setChanged(true);
        }

        Color styleUnderlineColor = styleManager.getUnderlineColor(leafAttrs, paraAttrs);
        Color underlineColor = result.getUnderlineColor();
        // Same rule as the font color, but it raises the underline-changed flag instead.
        if (underlineColor != null ? !underlineColor.equals(styleUnderlineColor) : underlineColor == null && styleUnderlineColor != null) {
            result.setUnderlineColor((Color) null);
            result.setUnderlineChanged(true);
        }

        i = result.getUnderlineColorType();
        result.setUnderlineColorType(-1);
        if (i != -1) {
            result.setChanged(true);
        }

        int underlineType = result.getUnderlineType();
        int styleUnderlineType = styleManager.getUnderlineType(leafAttrs, paraAttrs);
        if (underlineType != -1 && underlineType != styleUnderlineType) {
            result.setUnderlineTypeValue(-1);
        }

        int emphasis = result.getSpacingIndex();
        int styleEmphasis = styleManager.hasEmphasisMark(leafAttrs, paraAttrs);
        if (emphasis != -1 && emphasis != styleEmphasis) {
            result.setEmphasisMark(-1);
        }

        byte strike = result.getAlignment();
        byte doubleStrike = result.getBulletChar();
        int strikeType = styleManager.getStrikeType(leafAttrs, paraAttrs);
        // Tri-state modes use 0 for off, 2 for on and 1 for mixed, matching what
        // fillAttributesFromStyle writes. strikeType 1 sets the single-strike flag, so a stored 0
        // with strikeType 1, or a stored 2 with any other strikeType, becomes 1.
        if (strike != 1) {
            if (strike == 0 && strikeType == 1) {
                result.setStrikeThrough((byte) 1);
            }

            if (strike == 2 && strikeType != 1) {
                result.setStrikeThrough((byte) 1);
            }
        }

        // Double strike pairs with strikeType 2 and follows the same 0/2-to-1 rule.
        if (doubleStrike != 1) {
            if (doubleStrike == 0 && strikeType == 2) {
                result.setDoubleStrike((byte) 1);
            }

            if (doubleStrike == 2 && strikeType != 2) {
                result.setDoubleStrike((byte) 1);
            }
        }

        byte superscript = result.getSuperscriptMode();
        byte subscript = result.getLineSpacingMode();
        int scriptType = styleManager.getScriptType(leafAttrs, paraAttrs);
        // scriptType 1 pairs with the superscript flag and 2 with the subscript flag, as in
        // fillAttributesFromStyle.
        if (superscript != 1) {
            if (superscript == 0 && scriptType == 1) {
                result.setSuperscriptMode((byte) 1);
            }

            if (superscript == 2 && scriptType != 1) {
                result.setSuperscriptMode((byte) 1);
            }
        }

        if (subscript != 1) {
            if (subscript == 0 && scriptType == 2) {
                result.setSubscriptMode((byte) 1);
            }

            if (subscript == 2 && scriptType != 2) {
                result.setSubscriptMode((byte) 1);
            }
        }

        byte underlineMode = (byte) result.getUnderlineMode();
        byte shadowMode = result.getShadowMode();
        byte embossMode = result.getEmbossMode();
        byte engraveMode = result.getEngraveMode();
        int decorateType = styleManager.getDecorateType(leafAttrs, paraAttrs);
        // decorateType 3 counts for both underline and shadow, so underline mode matches a style
        // of 1 or 3 and shadow mode a style of 2 or 3; for example a stored underline of 2 against
        // decorateType 2 becomes 1.
        if (underlineMode != 1 && (underlineMode == 0 && (decorateType == 3 || decorateType == 1) || underlineMode == 2 && decorateType != 3 && decorateType != 1)) {
            result.setUnderlineMode((byte) 1);
        }

        if (shadowMode != 1 && (shadowMode == 0 && (decorateType == 3 || decorateType == 2) || shadowMode == 2 && decorateType != 3 && decorateType != 2)) {
            result.setShadowMode((byte) 1);
        }

        // Emboss is tied to decorateType 4 and engrave, below, to 8.
        if (embossMode != 1) {
            if (embossMode == 0 && decorateType == 4) {
                result.setEmbossMode((byte) 1);
            }

            if (embossMode == 2 && decorateType != 4) {
                result.setEmbossMode((byte) 1);
            }
        }

        if (engraveMode != 1) {
            if (engraveMode == 0 && decorateType == 8) {
                result.setEngraveMode((byte) 1);
            }

            if (engraveMode == 2 && decorateType != 8) {
                result.setEngraveMode((byte) 1);
            }
        }

        byte allCaps = result.getAllCapsMode();
        byte smallCaps = result.getSmallCapsMode();
        int capsType = styleManager.getCapsType(leafAttrs, paraAttrs);
        // capsType 1 pairs with all caps and 2 with small caps.
        if (allCaps != 1) {
            if (allCaps == 0 && capsType == 1) {
                result.setAllCapsMode((byte) 1);
            }

            if (allCaps == 2 && capsType != 1) {
                result.setAllCapsMode((byte) 1);
            }
        }

        if (smallCaps != 1) {
            if (smallCaps == 0 && capsType == 2) {
                result.setSmallCapsMode((byte) 1);
            }

            if (smallCaps == 2 && capsType != 2) {
                result.setSmallCapsMode((byte) 1);
            }
        }

        byte hiddenMode = result.getHiddenMode();
        boolean hidden = styleManager.isHidden(leafAttrs, paraAttrs);
        // Hidden follows the same rule from a boolean: 2 with a visible style, or 0 with a hidden
        // one, becomes 1.
        if (hiddenMode != 1) {
            if (hiddenMode == 2 && !hidden) {
                result.setHiddenMode((byte) 1);
            }

            if (hiddenMode == 0 && hidden) {
                result.setHiddenMode((byte) 1);
            }
        }

        float charZoom = result.getCharZoom();
        float styleCharZoom = styleManager.getCharZoom(leafAttrs, paraAttrs);
        if (charZoom != -1.0F && charZoom != styleCharZoom) {
            result.setCharZoom(-1.0F);
        }

        float charSpace = result.getCharSpace();
        int charSpaceType = result.getCharSpaceType();
        float styleCharSpace = styleManager.getCharSpace(leafAttrs, paraAttrs);
        int styleCharSpaceType = styleManager.getCharSpaceType(leafAttrs, paraAttrs);
        // Spacing is compared as a value and type pair, and a difference in either resets both to
        // 0 and -1: a stored 1.5 with type 0 against a style of 1.5 with type 1 still becomes
        // mixed.
        if (charSpaceType != -1 && (charSpace != styleCharSpace || charSpaceType != styleCharSpaceType)) {
            result.setCharSpace(0.0F);
            result.setCharSpaceType(-1);
        }

        float charPosition = result.getCharPosition();
        int charPositionType = result.getCharPositionType();
        float styleCharPosition = styleManager.getCharPosition(leafAttrs, paraAttrs);
        int styleCharPositionType = styleManager.getCharPositionType(leafAttrs, paraAttrs);
        // Character position uses the same paired reset as spacing.
        if (charPositionType != -1 && (charPosition != styleCharPosition || charPositionType != styleCharPositionType)) {
            result.setCharPosition(0.0F);
            result.setCharPositionType(-1);
        }

        float autoSpace = result.getAutoSpaceFontSize();
        // Only a positive stored size is compared, so zero or negative values pass through
        // unchanged.
        if (autoSpace > 0.0F && autoSpace != styleManager.getAutoSpaceFontSize(leafAttrs, paraAttrs)) {
            result.setAutoSpaceFontSize(-1.0F);
        }

        int snapMode = result.getIndent();
        // The style side is 2 when it snaps to grid and 0 when it does not; 1 is the mixed value
        // and is never compared.
        if (snapMode != 1 && snapMode != (styleManager.isCharSnapToGrid(leafAttrs, paraAttrs) ? 2 : 0)) {
            result.setSnapToGrid(1);
        }

        return result;
    }

    /**
     * Writes the character format in result to the current target: the first selected editable
     * solid object, or the leaves in sel. With sel null and ignoreInput false, outside special
     * content types and without editable solids, the view's own input attributes are edited in
     * place, so the format applies to the next typed text; every other case starts from a fresh
     * ESimpleAttributeSet. keepLeaf is passed through to setLeafAttributes.
     */
    public static void applyAttributesToSelection(SimpleTextView tv, long[] sel, TextAttribute2 result, boolean ignoreInput, boolean keepLeaf) {
        Document2 document = tv.getDocument();
        STAttrStyleManager attrManager = document.getAttributeStyleManager();
        // Selected objects come from the view's editor when it has one; with no editor a null
        // array is handed to ShapeHelper.expandObjects.
        ShapeObject[] selectedObjs = ShapeHelper.expandObjects(tv.getActionManager().getMeditor(tv) != null ? tv.getActionManager().getMeditor(tv).getSelectedObjects(2) : null);
        boolean isSpecialContent;
        isSpecialContent = TextControl.isSpecialContentType(tv.getDocument().getContentType());
        // Special content types never route through solids, even when solids are selected.
        boolean hasEditableSolids = !isSpecialContent && SolidLinkUtils.hasEditableSolids(selectedObjs);
        ESimpleAttributeSet attrs;
        if(hasEditableSolids) {
            attrs = new ESimpleAttributeSet();
        } else {
            if(sel != null || ignoreInput || TextControl.isSpecialContentType(document.getContentType())) {
                attrs = new ESimpleAttributeSet();
            } else {
                // The cast requires the view's input attributes to be an ESimpleAttributeSet.
                attrs = (ESimpleAttributeSet) tv.getInputAttributes();
            }
        }

        TextControl.applyCharFormat(attrManager, attrs, result);
        if(hasEditableSolids) {
            // Only the first of the expanded objects receives the format.
            tv.getActionManager().setSelectTextObject(tv, new ShapeObject[] {ShapeHelper.getFirstObject(selectedObjs)}, attrs, 0);
        } else {
            tv.getActionManager().setLeafAttributes(tv, sel, attrs, keepLeaf);
        }

    }

    /**
     * Seeds result from a single attribute set, writing each property with a concrete value taken
     * from the style manager. Enumerated style values are unpacked into the 0/2 flag pairs that
     * applyStyleDefaults later compares against: strikeType 1 gives strike 2 and double strike 0,
     * and decorateType 3 gives underline and shadow 2 with emboss and engrave 0.
     */
    public static TextAttribute2 fillAttributesFromStyle(STAttrStyleManager styleManager, TextAttribute2 result, AttributeSet2 attrs) {
        result.setAsiaName(styleManager.getAsiaName(attrs));
        result.setLatinName(styleManager.getLatinName(attrs));
        result.setComplexTextName(styleManager.getComplexTextName(attrs));
        result.setBoldItalicType((byte) styleManager.getBoldItalicType(attrs));
        result.setBoldItalicTypeComplexText((byte) styleManager.getBoldItalicTypeComplexText(attrs));
        result.setFontSize(styleManager.getFontSize(attrs));
        result.setFontSizeComplexText(styleManager.getFontSizeComplexText(attrs));
        result.setFontColor(styleManager.getFontColor(attrs));
        result.setUnderlineColor(styleManager.getUnderlineColor(attrs));
        result.setUnderlineTypeValue(styleManager.getUnderlineType(attrs));
        result.setEmphasisMark(styleManager.hasEmphasisMark(attrs));
        int strikeType = styleManager.getStrikeType(attrs);
        // A strikeType other than 0, 1 or 2 leaves both strike flags as result held them;
        // scriptType and capsType below behave the same way.
        if (strikeType == 1) {
            result.setStrikeThrough((byte) 2);
            result.setDoubleStrike((byte) 0);
        }

        if (strikeType == 2) {
            result.setStrikeThrough((byte) 0);
            result.setDoubleStrike((byte) 2);
        }

        if (strikeType == 0) {
            result.setStrikeThrough((byte) 0);
            result.setDoubleStrike((byte) 0);
        }

        int scriptType = styleManager.getScriptType(attrs);
        if (scriptType == 1) {
            result.setSuperscriptMode((byte) 2);
            result.setSubscriptMode((byte) 0);
        }

        if (scriptType == 2) {
            result.setSuperscriptMode((byte) 0);
            result.setSubscriptMode((byte) 2);
        }

        if (scriptType == 0) {
            result.setSuperscriptMode((byte) 0);
            result.setSubscriptMode((byte) 0);
        }

        int decorateType = styleManager.getDecorateType(attrs);
        // decorateType 1 and 2 set only their own flag plus emboss and engrave, leaving the other
        // of underline and shadow as result held it.
        if (decorateType == 1) {
            result.setUnderlineMode((byte) 2);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 0);
        }

        if (decorateType == 2) {
            result.setShadowMode((byte) 2);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 0);
        }

        if (decorateType == 3) {
            result.setUnderlineMode((byte) 2);
            result.setShadowMode((byte) 2);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 0);
        }

        if (decorateType == 4) {
            result.setUnderlineMode((byte) 0);
            result.setShadowMode((byte) 0);
            result.setEmbossMode((byte) 2);
            result.setEngraveMode((byte) 0);
        }

        if (decorateType == 8) {
            result.setUnderlineMode((byte) 0);
            result.setShadowMode((byte) 0);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 2);
        }

        if (decorateType == 0) {
            result.setUnderlineMode((byte) 0);
            result.setShadowMode((byte) 0);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 0);
        }

        if (decorateType == 0) {
            result.setUnderlineMode((byte) 0);
            result.setEmbossMode((byte) 0);
            result.setEngraveMode((byte) 0);
        }

        int capsType = styleManager.getCapsType(attrs);
        if (capsType == 1) {
            result.setAllCapsMode((byte) 2);
            result.setSmallCapsMode((byte) 0);
        }

        if (capsType == 2) {
            result.setAllCapsMode((byte) 0);
            result.setSmallCapsMode((byte) 2);
        }

        if (capsType == 0) {
            result.setAllCapsMode((byte) 0);
            result.setSmallCapsMode((byte) 0);
        }

        // Hidden is written as 2 or 0 from the boolean, never as the mixed 1.
        if (styleManager.isHidden(attrs)) {
            result.setHiddenMode((byte) 2);
        } else {
            result.setHiddenMode((byte) 0);
        }

        result.setCharZoom(styleManager.getCharZoom(attrs));
        float charSpace = styleManager.getCharSpace(attrs);
        int charSpaceType = styleManager.getCharSpaceType(attrs);
        result.setCharSpace(charSpace);
        result.setCharSpaceType(charSpaceType);
        float charPosition = styleManager.getCharPosition(attrs);
        int charPositionType = styleManager.getCharPositionType(attrs);
        result.setCharPosition(charPosition);
        result.setCharPositionType(charPositionType);
        result.setAutoSpaceFontSize(styleManager.getAutoSpaceFontSize(attrs));
        // Snap to grid is written as 2 or 0, the values applyStyleDefaults compares against.
        if (styleManager.isCharSnapToGrid(attrs)) {
            result.setSnapToGrid(2);
        } else {
            result.setSnapToGrid(0);
        }

        return result;
    }


    /**
     * Builds the column model for the view's current selection as returned by getSelectionArray2.
     */
    public static ColumnDialogModel createColumnDialogModel(SimpleTextView sv) {
        return createColumnDialogModelForSelection(sv, sv.getSelectionArray2());
    }

    /**
     * Returns null for a null or disabled view. Otherwise sel must hold at least one range, since
     * getSectionsInSelection reads sel[2] and sel[3]. The differ flags report whether any section
     * after the first disagrees with it, and the mode encodes the editing context.
     */
    public static ColumnDialogModel createColumnDialogModelForSelection(SimpleTextView tv, long[] sel) {
        if (tv != null && tv.isEnabled()) {
            Document2 doc = tv.getDocument();
            STAttrStyleManager attrManager = doc.getAttributeStyleManager();
            ColumnDialogModel model = new ColumnDialogModel();
            Vector<Element2> sectionElements = getSectionsInSelection(tv, sel);
            model.setLinesDiffer(false);
            model.setSameWidthDiffer(false);
            model.setDirectionDiffer(false);
            // compare the first section's column settings with the other sections
            if (sectionElements.size() != 1) {
                // getSectionsInSelection adds at least one section here, so a count other than 1
                // means two or more and index 0 exists.
                AttributeSet2 attributes = sectionElements.get(0).getAttributes();
                boolean hasLines = attrManager.getColumnHasLines(attributes);
                boolean sameWidth = attrManager.getColumnIsSameWidth(attributes);
                boolean vertical = isVerticalDirection(attrManager.getDirection(attributes));

                /**
                 * check hasLines from other sectionElements
                 */
                for (int i = 1; i < sectionElements.size(); ++i) {
                    if (hasLines != attrManager.getColumnHasLines(sectionElements.get(i).getAttributes())) {
                        model.setLinesDiffer(true);
                        break;
                    }
                }

                /**
                 * check sameWidth from other sectionElements
                 */
                for (int i = 1; i < sectionElements.size(); ++i) {
                    if (sameWidth != attrManager.getColumnIsSameWidth(sectionElements.get(i).getAttributes())) {
                        model.setSameWidthDiffer(true);
                        break;
                    }
                }

                /**
                 * check dir from other sectionElements
                 */
                for (int i = 1; i < sectionElements.size(); ++i) {
                    if (vertical != isVerticalDirection(attrManager.getDirection(sectionElements.get(i).getAttributes()))) {
                        model.setDirectionDiffer(true);
                        break;
                    }
                }

                // Spacing and widths are compared as whole arrays with Arrays.equals, so a
                // different column count, any differing element or one null array counts as a
                // difference.
                float[] columnSpace = attrManager.getColumnSpace(attributes);
                float[] columnWidth = attrManager.getColumnWidth(attributes);

                for (int i = 1; i < sectionElements.size(); ++i) {
                    AttributeSet2 other = sectionElements.get(i).getAttributes();
                    float[] otherSpace = attrManager.getColumnSpace(other);
                    float[] otherWidth = attrManager.getColumnWidth(other);
                    if (!Arrays.equals(columnSpace, otherSpace) || !Arrays.equals(columnWidth, otherWidth)) {
                        model.setSpacingDiffer(true);
                        break;
                    }
                }
            }

            // whether the selection is inside a table
            boolean inTable = TableCellUtil.isInTable(tv);

            //判断编辑环境
            int sectionCount = doc.getSectionCount();
            // Whether a selection exists is judged from the view's getSelectionArray, not from
            // sel.
            long[] selectionArr = tv.getSelectionArray();
            // Mode codes: one section gives 0 without and 1 with a selection; several sections
            // give 2 without a selection, 3 when the selection lies in one section and 4 when it
            // spans several; inside a table 0 to 3 become 5 to 8, while 4 is not shifted.
            if (sectionCount == 1) {
                if (selectionArr == null) {
                    model.setMode(inTable ? 5 : 0);
                } else {
                    model.setMode(inTable ? 6 : 1);
                }
            } else {
                if (selectionArr == null) {

                    model.setMode(inTable ? 7 : 2);
                } else {
                    if (sectionElements.size() == 1) {
                        model.setMode(inTable ? 8 : 3);
                        long sectionEndOffset = sectionElements.get(0).getEndOffset(doc);
                        // A selection in one section still gets mode 4, even in a table, when it
                        // ends exactly at that section's end and that end is not the end of the
                        // area containing sel[2].
                        if (sectionEndOffset != doc.getAreaEndOffset(sel[2])) {
                            if (sectionEndOffset == sel[3]) {
                                model.setMode(4);
                            }
                        }
                    } else {
                        model.setMode(4);
                    }
                }
            }

            // The displayed values come from the last section in the list, whether or not the
            // sections differ.
            AttributeSet2 lastAttr = sectionElements.get(sectionElements.size() - 1).getAttributes();
            model.setColumnSpace(attrManager.getColumnSpace(lastAttr));
            model.setColumnWidth(attrManager.getColumnWidth(lastAttr));
            model.setSameWidth(attrManager.getColumnIsSameWidth(lastAttr));
            model.setHasLines(attrManager.getColumnHasLines(lastAttr));
            model.setTextDirection(attrManager.getTextDirection(lastAttr));
            model.setVertical(isVerticalDirection(attrManager.getDirection(lastAttr)));
            return model;
        } else {
            return null;
        }
    }

    /**
     * Maps a dialog mode to its string set: -2 and 0 share DEFAULT, 4 to 7 each have their own
     * array, and every other value, including -1, 1 to 3 and 8, gets FALLBACK.
     */
    public static String[] getDialogStringArray(int mode) {
        switch (mode) {
            case -2:
            case 0:
                return DialogStrings.DEFAULT;
            case -1:
                return DialogStrings.FALLBACK;
            default:
                return DialogStrings.FALLBACK;
            case 4:
                return DialogStrings.MODE_4;
            case 5:
                return DialogStrings.MODE_5;
            case 6:
                return DialogStrings.MODE_6;
            case 7:
                return DialogStrings.MODE_7;
        }
    }

    /**
     * Builds the TextAttribute2 shown for sel. sel[0] holds the number of ranges and range i spans
     * sel[2*i] to sel[2*i+1]; sel[1] is not read. The first leaf visited seeds result, and each
     * later leaf across all ranges is merged with applyStyleDefaults using its paragraph's
     * attributes, so only shared properties survive. With sel null, or when no leaf is visited,
     * result is filled from a single attribute set instead.
     */
    public static Object createAttributesForSelection(SimpleTextView tv, long[] sel) {
        TextAttribute2 result = new TextAttribute2();
        Document2 document = tv.getDocument();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        boolean empty = true;
        AttributeSet2 attrs;
        AttributeSet2 paraAttrs;
        if (sel == null) {
            attrs = tv.getInputAttributes();
        } else {
            boolean isStart = true;

            // Example: sel = {2, x, 0, 10, 30, 40} walks the leaves of 0..10 and then those of
            // 30..40.
            for (int i = 1; i <= sel[0]; ++i) {
                long start = sel[2 * i];
                long end = sel[2 * i + 1];
                long sectionEndOffset = document.getAreaEndOffset(start);
                ElementCursor leaf = document.getLeafPath(start);
                ElementCursor lastLeaf = leaf;

                // The walk stops at the range end or at the end of the area holding start, so a
                // range reaching past its area is cut at that area's end.
                while (leaf != null && leaf.getStartOffset3() < end && leaf.getStartOffset3() < sectionEndOffset) {
                    attrs = leaf.getCurrent().getAttributes();
                    if (empty) {
                        fillAttributesFromStyle(styleManager, result, attrs);
                        empty = false;
                    } else {
                        paraAttrs = document.getParagraph(leaf.getStartOffset3()).getAttributes();
                        applyStyleDefaults(styleManager, result, attrs, paraAttrs);
                    }

                    leaf = leaf.next();
                    if (leaf != null) {
                        // leaf is null once the walk runs past the last leaf, so lastLeaf keeps
                        // the last non-null cursor, and that cursor is handed to
                        // ElementCursor.recycle after the range.
                        lastLeaf = leaf;
                    }

                    isStart = false;
                }

                ElementCursor.recycle(lastLeaf);
            }

            // isStart stays true only when no range visited a leaf, for example when every range
            // starts at or after its own end, and then the attributes of one leaf are used.
            if (!isStart) {
                return result;
            }

            long offset;
            // For a single range the leaf at its start is used; with several ranges the view's
            // selection start decides.
            if (sel[0] == 1L) {
                offset = sel[2];
            } else {
                offset = tv.getSelectionStart();
            }

            attrs = document.getLeaf(offset).getAttributes();
        }

        // Reached with the input attributes when sel is null, or with the fallback leaf's
        // attributes.
        fillAttributesFromStyle(styleManager, result, attrs);
        return result;
    }

    /**
     * Lists the sections touched by the range sel[2] to sel[3], or returns null for a disabled
     * view. When TextControl.getSectionType gives a non-zero value for the caret's anchor, only
     * the section at sel[2] is returned. Otherwise sections are collected by jumping from each
     * section's end offset to the section at that offset until the offset reaches sel[3].
     */
    public static Vector<Element2> getSectionsInSelection(SimpleTextView tv, long[] sel) {
        SelectionHandler caret = tv.getCaret();
        if (tv != null && tv.isEnabled()) {
            int n = TextControl.getSectionType(caret.getAnchorOffset());
            Vector<Element2> sectionElements = new Vector<>();
            Document2 document = tv.getDocument();
            if (n != 0) {
                sectionElements.addElement(document.getSection(sel[2]));
                return sectionElements;
            } else {
                Element2 section = document.getSection(sel[2]);
                sectionElements.addElement(section);
                long p;
                // Example: sections 0..100 and 100..250 with sel[2] 50 and sel[3] 180 give the
                // first section, then the one at 100, whose end 250 ends the loop.
                for (long selectionEnd = section.getEndOffset(document); selectionEnd < sel[3]; selectionEnd = p) {
                    Element2 element2 = document.getSection(selectionEnd);
                    sectionElements.addElement(element2);
                    p = element2.getEndOffset(document);
                    // An end offset that does not move past the previous one stops the walk, so a
                    // section that does not advance cannot loop forever.
                    if (p <= selectionEnd) {
                        break;
                    }
                }

                return sectionElements;
            }
        } else {
            return null;
        }
    }

    /**
     * Direction value 1 counts as vertical; every other value as horizontal.
     */
    public static boolean isVerticalDirection(int dir) {
        return dir == 1;
    }

    /**
     * Replaces the current selection with s in the given font as one action, places the caret just
     * after the inserted text and records an undoable edit with the label shown. The caret move
     * happens between actionBegin and actionEnd, so it belongs to the same action: offset 5 with
     * an s of length 1 leaves the caret at 6. After the edit, three attribute keys are removed
     * from the input attributes so later typing does not pick them up.
     */
    public static void insertSymbol(SimpleTextView tv, String font, String s, boolean isSymbol) {
        tv.getActionManager().actionBegin(tv, 1023);
        long offset = tv.getSelectionStart();
        FontNameHelper.replaceWithFont(tv, font, s, offset, tv.getSelectionEnd(), isSymbol);
        tv.getCaret().moveCaret(offset + s.length());
        tv.getActionManager().actionEnd(tv, 15);
        tv.fireUndoableEditUpdate("插入符号");
        ESimpleAttributeSet attrs = (ESimpleAttributeSet) tv.getInputAttributes();
        attrs.removeAttribute(107);
        attrs.removeAttribute(106);
        attrs.removeAttribute(109);
    }

    /**
     * Applies attr's character format to sel, or with sel null to the view's input attributes in
     * place. Unlike applyAttributesToSelection it never considers selected solid objects and
     * always passes keepLeaf as false.
     */
    public static void setAttributesOnSelection(SimpleTextView tv, Object attr, int attrId, long[] sel) {
        STAttrStyleManager attrManager = tv.getDocument().getAttributeStyleManager();
        TextAttribute2 result = attr != null ? (TextAttribute2) attr : null;
        ESimpleAttributeSet attrs;
        if (sel == null) {
            attrs = (ESimpleAttributeSet) tv.getInputAttributes();
        } else {
            attrs = new ESimpleAttributeSet();
        }

        TextControl.applyCharFormat(attrManager, attrs, result);
        tv.getActionManager().setLeafAttributes(tv, sel, attrs, false);
    }
}
