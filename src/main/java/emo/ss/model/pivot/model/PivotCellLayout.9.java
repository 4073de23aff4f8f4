package emo.ss.model.pivot.model;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;

/**
 * Cell layout for pivot tables; the style builder below returns one cell attribute per slot, and
 * several slots may hold the same object.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    public int flags;

    /**
     * Builds the eleven cell attribute slots of a pivot table style; some slots may share
     * one attribute object. Unknown style numbers use the default layout.
     */
    private DCellAttr[] createStyleAttrs(SpreadsheetBook book, int style) {
        // All eleven slots start null, and a style that never assigns a slot returns null there.
        // Styles 0 and 2 leave slot 7 unset and style 5 leaves slot 8 unset, so readers of the
        // array must allow for null entries.
        DCellAttr[] cellStyles = new DCellAttr[11];
        // Every case, default included, starts from this fresh attribute. Each case then fills the
        // remaining slots with new objects or clones.
        DCellAttr attr = new DCellAttr();
        DCellAttr attr1, attr2;
        // Only 0 through 9 have their own layouts. Any other value, negative or larger, takes the
        // default branch, which fills all eleven slots.
        switch (style) {
            case 0:
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.hasSize = true;
                attr.size = 14.0F;
                cellStyles[0] = attr;
                // Each variant is cloned from a finished base and then altered, so the base slot
                // keeps its settings. Assigning instead of cloning would make both slots one
                // object, and every later change would show in both.
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = false;
                // The copy clears every left-border field, with -1 as the type and null as the
                // color. It keeps the bottom border, bold and size 14 from slot 0.
                attr1.lbType = -1;
                attr1.lbWidth = 0.0F;
                attr1.lbColor = null;
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[3] = attr1;
                // Slots 3 and 6 differ only by the white background set on this second copy; slot
                // 3 has no background set.
                attr2 = (DCellAttr) attr1.clone();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[6] = attr2;

                attr = new DCellAttr();
                attr.hasSize = true;
                attr.size = 14.0F;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[4] = attr1;


                // clear() acts on a fresh copy, so slot 4 keeps its borders, background and
                // alignment.
                attr1 = (DCellAttr) attr1.clone();
                attr1.clear();
                attr1.setBackground(book,Color.LIGHT_GRAY);
                attr1.setBold(true);
                cellStyles[2] = attr1;

                // Slot 8 starts from slot 2's copy, so it keeps the light gray background while
                // bold is switched off and italic on.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.setBold(false);
                attr1.setItalic(true);
                cellStyles[8] = attr1;
                // Slots 5 and 8 hold the same object, so changing one after this point changes
                // both.
                cellStyles[5] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[9] = attr;
                attr = (DCellAttr) attr.clone();
                // Only the copy's background is set to null; slot 9 holds the original and keeps
                // white.
                attr.setBackground(book, null);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[10] = attr;
                break;

            case 1:
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.fromRgb(0xFF, 0xFF, 204));
                attr.hasSize = true;
                attr.size = 14.0F;
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                // Slots 3 and 6 share this centered copy of slot 0.
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[7] = attr1;
                cellStyles[5] = attr1;
                // Slots 4, 5 and 7 share one object.
                cellStyles[4] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[2] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;



                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[10] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[9] = attr1;

                break;
            case 2:

                attr.setBold(true);
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[1] = attr;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, Color.WHITE);
                cellStyles[4] = attr;

                // Slot 6 copies slot 4, so it is bold with a white background and adds only a
                // bottom border.
                attr = (DCellAttr) attr.clone();
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[6] = attr;

                // Slots 0 and 3 copy slot 6, so they inherit its bold and bottom border. The dark
                // background and white font then replace the white background.
                attr = (DCellAttr) attr.clone();
                attr.setBackground(book, ColorUtil.DARK_ACCENT);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;

                cellStyles[3] = attr;
                cellStyles[0] = attr;

                // This reads from the array rather than a local, because attr now refers to slots
                // 0 and 3. The copy keeps slot 1's borders, but its bottom border color is set to
                // null.
                attr1 = (DCellAttr) cellStyles[1].clone();
                attr1.bbColor = null;
                cellStyles[8] = attr1;
                cellStyles[2] = attr1;

                // Slot 5 copies the object shared by slots 2 and 8, keeping its borders, and adds
                // the light fill.
                attr1 = (DCellAttr) attr1.clone();
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[5] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[9] = attr;

                attr = new DCellAttr();
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[10] = attr;

                break;
            case 3:
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 14.0F;
                attr.setBackground(book, ColorUtil.TITLE_FILL);
                cellStyles[0] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                // This bottom border is nine times the 0.25 width used for the left border (2.25 /
                // 0.25 = 9).
                attr.bbWidth = 2.25F;
                attr.lbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[1] = attr;
                // Slot 4 copies slot 1, keeping the thick bottom border, but recolors it.
                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book,Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.bbColor = ColorUtil.STRONG_ACCENT;
                cellStyles[4] = attr1;

                // Slot 7 copies slot 4 to keep its white background and alignment. It restores
                // slot 1's bottom border color.
                attr1 = (DCellAttr) attr1.clone();
                attr1.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[7] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.DARK_BORDER;
                cellStyles[5] = attr;
                // Slot 2 copies slot 5, so bold and the font color carry over. It adds left, top
                // and thick bottom borders.
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = true;
                attr1.hasTopB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.tbType = 0;
                attr1.bbType = 0;
                attr1.bbWidth = 2.25F;
                attr1.bbColor = ColorUtil.DARK_BORDER;
                attr1.lbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.tbColor = ColorUtil.DARK_BORDER;
                attr1.lbColor = Color.WHITE;
                cellStyles[2] = attr1;
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.STRONG_ACCENT;
                attr.hasBottomB = true;
                attr.hasLeftB = true;
                attr.bbType = 0;
                attr.lbType = 0;
                attr.bbWidth = 0.25F;
                attr.lbWidth = 0.25F;
                attr.bbColor = Color.WHITE;
                attr.lbColor = Color.WHITE;
                cellStyles[10] = attr;
                // Slots 9 and 10 share one object.
                cellStyles[9] = attr;

                break;
            case 4:
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasTopB = true;
                attr.tbType = 0;
                attr.tbWidth = 0.25F;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[7] = attr1;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, Color.WHITE);
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                cellStyles[4] = attr;
                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasFGround = true;
                attr.fontColor = Color.GRAY;
                cellStyles[5] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasLeftB = true;
                attr1.hasBottomB = true;
                attr1.hasTopB = true;
                attr1.tbType = 1;
                attr1.lbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.lbColor = Color.WHITE;
                attr1.bbColor = Color.WHITE;
                attr1.tbColor = Color.GRAY;
                cellStyles[2] = attr1;

                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;

                attr = new DCellAttr();
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.DARK_ACCENT;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[10] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[9] = attr1;
                break;
            case 5:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.THEME_ACCENT);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;


                attr = new DCellAttr();
                attr.setBackground(book, Color.GRAY);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                cellStyles[1] = attr;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                attr2.setBold(true);
                attr2.hasBottomB = true;
                attr2.bbType = 0;
                attr2.bbWidth = 0.25F;
                attr2.bbColor = ColorUtil.RULE_LINE;
                cellStyles[4] = attr2;
                cellStyles[7] = attr2;

                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                cellStyles[2] = attr2;
                // Slot 5 copies slot 2, keeping bold and the accent font color, and adds a 2.25
                // bottom border. Slot 2 itself stays without a border.
                attr1 = (DCellAttr) attr2.clone();
                attr1.hasBottomB = true;
                attr1.bbType = 0;
                attr1.bbWidth = 2.25F;
                attr1.bbColor = ColorUtil.DARK_BORDER;
                cellStyles[5] = attr1;

                attr2 = new DCellAttr();
                attr2.hasLeftB = true;
                attr2.lbType = 1;
                attr2.lbWidth = 0.25F;
                attr2.lbColor = ColorUtil.THEME_ACCENT;
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                attr2.setBackground(book, Color.WHITE);
                cellStyles[9] = attr2;
                attr2 = new DCellAttr();
                attr2.hasFGround = true;
                attr2.fontColor = ColorUtil.THEME_ACCENT;
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;
                break;
            case 6:

                attr.setBackground(book, Color.BLACK);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 16.0F;
                cellStyles[6] = attr;
                cellStyles[3] = attr;
                // Slots 0, 3 and 6 share one object.
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[7] = attr1;
                cellStyles[1] = attr1;

                // Slot 4 copies the object shared by slots 1 and 7, so those two stay without
                // borders.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                cellStyles[4] = attr1;

                attr2 = new DCellAttr();
                attr2.hasTopB = true;
                attr2.tbType = 0;
                attr2.tbWidth = 1.0F;
                attr2.setBold(true);
                cellStyles[8] = attr2;
                cellStyles[2] = attr2;

                // Slot 5 copies the object shared by slots 2 and 8, so its 1.0 top border and bold
                // carry over before the left and bottom borders are added.
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasLeftB = true;
                attr2.hasBottomB = true;
                attr2.lbType = 0;
                attr2.bbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                cellStyles[5] = attr2;
                attr1 = new DCellAttr();
                attr1.setBackground(book, Color.WHITE);
                attr1.hasFGround = true;
                attr1.fontColor = ColorUtil.DARK_ACCENT;
                cellStyles[10] = attr1;

                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.lbType = 1;
                attr1.lbWidth = 0.25F;
                cellStyles[9] = attr1;
                break;
            case 7:
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.STRONG_ACCENT);
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;
                cellStyles[3] = attr1;


                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.hasLeftB = true;
                attr1.hasTopB = true;
                attr1.hasBottomB = true;
                attr1.lbType = 0;
                attr1.tbType = 0;
                attr1.bbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.tbWidth = 0.25F;
                attr1.bbWidth = 0.25F;
                attr1.lbColor = Color.WHITE;
                cellStyles[1] = attr1;
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                attr1.setBackground(book, Color.WHITE);
                cellStyles[7] = attr1;


                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.setBackground(book, Color.WHITE);
                cellStyles[4] = attr1;

                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasLeftB = true;
                attr2.hasBottomB = true;
                attr2.hasTopB = true;
                attr2.bbType = 1;
                attr2.tbType = 1;
                attr2.lbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                attr2.tbWidth = 0.25F;
                attr2.lbColor = Color.WHITE;
                cellStyles[2] = attr2;
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[8] = attr2;


                attr2 = new DCellAttr();
                attr2.setBold(true);
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[5] = attr2;

                attr2 = new DCellAttr();
                attr2.hasFGround = true;
                attr2.fontColor = Color.GRAY;
                attr2.hasLeftB = true;
                attr2.hasTopB = true;
                attr2.lbType = 0;
                attr2.tbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.tbWidth = 0.25F;
                attr2.lbColor = Color.WHITE;
                attr2.tbColor = Color.WHITE;
                cellStyles[10] = attr2;
                attr2 = (DCellAttr) attr2.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[9] = attr2;
                break;
            case 8:
                attr.setBackground(book, Color.GRAY);

                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 16.0F;

                cellStyles[6] = attr;
                cellStyles[3] = attr;
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.setBold(true);
                attr1.setBackground(book, ColorUtil.LIGHT_FILL);
                cellStyles[7] = attr1;
                cellStyles[1] = attr1;

                // Slot 4 copies the object shared by slots 1 and 7. Only slot 4 gets the 2.25 left
                // border.
                attr1 = (DCellAttr) attr1.clone();
                attr1.hasLeftB = true;
                attr1.lbType = 0;
                attr1.lbWidth = 2.25F;
                cellStyles[4] = attr1;


                attr2 = new DCellAttr();
                attr2.hasTopB = true;
                attr2.hasBottomB = true;
                attr2.tbType = 0;
                attr2.bbType = 0;
                attr2.tbWidth = 0.25F;
                attr2.bbWidth = 0.25F;
                cellStyles[8] = attr2;
                cellStyles[2] = attr2;
                // Slot 5 copies the object shared by slots 2 and 8, keeping the top and bottom
                // borders. It adds a black background, white font and a thick left border.
                attr2 = (DCellAttr) attr2.clone();
                attr2.setBackground(book, Color.BLACK);
                attr2.hasFGround = true;
                attr2.fontColor = Color.WHITE;
                attr2.hasLeftB = true;
                attr2.lbType = 0;
                attr2.lbWidth = 2.25F;
                attr2.lbColor = ColorUtil.EDGE_LINE;
                cellStyles[5] = attr2;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;

                attr2 = (DCellAttr) attr2.clone();
                attr2.setItalic(true);
                cellStyles[9] = attr2;

                break;
            case 9:
                attr.setBold(true);
                attr.hasSize = true;
                attr.size = 20.0F;
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.lbWidth = 0.25F;
                attr.bbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                attr.bbColor = Color.WHITE;
                cellStyles[0] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[6] = attr1;

                // Slot 3 copies slot 6, which already has a white left border. Only the border
                // color changes here.
                attr2 = (DCellAttr) attr1.clone();
                attr2.hasLeftB = true;
                attr2.lbType = 0;
                attr2.lbWidth = 0.25F;
                attr2.lbColor = ColorUtil.BOLD_ACCENT;
                cellStyles[3] = attr2;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.setBackground(book, ColorUtil.BOLD_ACCENT);
                attr.hasFGround = true;
                attr.fontColor = Color.WHITE;
                cellStyles[1] = attr;

                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[4] = attr1;

                attr = new DCellAttr();
                attr.hasBottomB = true;
                attr.bbType = 1;
                attr.bbWidth = 0.25F;
                attr.bbColor = ColorUtil.BOLD_ACCENT;
                cellStyles[7] = attr;

                attr = new DCellAttr();
                attr.setBold(true);
                attr.hasLeftB = true;
                attr.hasBottomB = true;
                attr.lbType = 0;
                attr.bbType = 0;
                attr.bbWidth = 2.25F;
                attr.lbWidth = 0.25F;
                attr.lbColor = Color.WHITE;
                cellStyles[2] = attr;
                attr1 = (DCellAttr) attr.clone();
                attr1.hasHorAlign = true;
                attr1.horAlign = 1;
                cellStyles[8] = attr1;
                // Slots 5 and 8 share this centered copy of slot 2.
                cellStyles[5] = attr1;
                attr = new DCellAttr();
                attr.hasFGround = true;
                attr.fontColor = ColorUtil.BOLD_ACCENT;
                attr.setBackground(book, Color.WHITE);
                cellStyles[10] = attr;

                attr2 = (DCellAttr) attr.clone();
                attr2.hasHorAlign = true;
                attr2.horAlign = 1;
                cellStyles[9] = attr2;
                break;
            default:
                attr.hasBottomB = true;
                attr.hasTopB = true;
                attr.bbType = 0;
                attr.tbType = 0;
                attr.bbWidth = 0.25F;
                attr.tbWidth = 0.25F;
                attr.setBackground(book, Color.WHITE);
                cellStyles[2] = attr;
                cellStyles[1] = attr;
                // Slots 0, 1 and 2 share one object. Slots 3 to 5 and slots 6 to 8 are likewise
                // shared below.
                cellStyles[0] = attr;

                attr1 = new DCellAttr();
                attr1.hasLeftB = true;
                attr1.lbType = 0;
                attr1.lbWidth = 0.25F;
                attr1.setBackground(book, Color.WHITE);
                cellStyles[5] = attr1;
                cellStyles[4] = attr1;
                cellStyles[3] = attr1;

                attr = new DCellAttr();
                attr.setBackground(book, Color.WHITE);
                cellStyles[8] = attr;
                cellStyles[7] = attr;
                cellStyles[6] = attr;

                attr2 = new DCellAttr();
                // Slot 9 has left and right borders but no background, unlike every other default
                // slot.
                attr2.hasRightB = true;
                attr2.hasLeftB = true;
                attr2.rbType = 0;
                attr2.lbType = 0;
                attr2.rbWidth = 0.25F;
                attr2.lbWidth = 0.25F;
                cellStyles[9] = attr2;

                attr2 = new DCellAttr();
                attr2.setBackground(book, Color.WHITE);
                cellStyles[10] = attr2;

                break;
        }
        return cellStyles;
    }
}
