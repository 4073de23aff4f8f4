package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

/**
 * Cell formats for pivot table layouts. Each value field (border type and width, font color, size,
 * alignment) is written together with its has- flag. A removed border is written as flag false,
 * type -1 and width 0.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {

    public int flags;

    /**
     * Slots 0 to 16 of the format array. The styled layouts fill at most 0 to 15; the style -1
     * layout also fills slot 16.
     */
    private static final int STYLE_COUNT = 17;

    // Builds the cell formats of one pivot table style; style -1 is the plain bordered layout.
    private DCellAttr[] createCellStyles(SpreadsheetBook book, Worksheet sheet, int style, boolean multiRow, boolean merge, int row) {
        // One format per slot. A slot that a style never assigns stays null, and slot 16 is filled
        // only on the style -1 path, so readers of the array must allow null entries. The same
        // instance is often stored in several slots. Clone a slot before changing it, as the code
        // does, or the change shows up in every slot that shares the object.
        DCellAttr[] attr = new DCellAttr[STYLE_COUNT];
        // Created before the branch so that every style, including the fallback for unknown
        // numbers, starts from this object.
        DCellAttr attr0 = new DCellAttr();
        // In most styles, slots 6 to 8 are slots 9 to 11 plus a left border (and merged when merge
        // is set), and slots 12 to 14 are slots 9 to 11 plus a right border. Slots 3 to 5 mostly
        // share one body format. In styles 10 to 14 and 16, slot 15 also depends on row.
        if (style != -1) {
            switch (style) {
                case 10: {
                    attr0.setBold(true);
                    attr0.hasFGround = true;
                    Color color = Color.WHITE;
                    attr0.fontColor = color;
                    Color color1 = Color.BLACK;
                    attr0.setBackground(book, color1);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    attr0.lbWidth = 0.25F;
                    // A merged format is given horAlign 2 along with the merge. Keep the two
                    // together when adding a style.
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.setBackground(book, color);
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[2] = attr1;

                    // The clone copies attr1 after its merge settings are applied, so slot 1
                    // differs from slot 2 only by bold.
                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(true);
                    if (merge) {
                        attr2.setMerge(true);
                        attr2.hasHorAlign = true;
                        attr2.horAlign = 2;
                    }
                    attr[1] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    // Slots 3, 4 and 5 hold one shared instance.
                    attr[5] = attr3;
                    attr[4] = attr3;
                    attr[3] = attr3;

                    // Slot 15 is cloned so that its right border does not reach the shared 3 to 5
                    // format.
                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    if (row == 0) {
                        attr4.hasLeftB = true;
                        attr4.lbType = 0;
                        attr4.lbWidth = 0.25F;
                    }
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.hasFGround = true;
                    attr5.fontColor = color;
                    attr5.setBackground(book, color1);
                    // Slots 6, 9 and 12 share attr5. With merge, only slot 6 is replaced by a
                    // merged copy, so 9 and 12 stay unmerged.
                    attr[12] = attr5;
                    attr[9] = attr5;
                    attr[6] = attr5;
                    if (merge) {
                        DCellAttr attr6 = (DCellAttr) attr5.clone();
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr[6] = attr6;
                    }

                    // This is a new local; the attr6 above exists only inside the merge block.
                    DCellAttr attr6 = new DCellAttr();
                    attr6.setBold(true);
                    attr6.setBackground(book, color);
                    attr6.hasBottomB = true;
                    attr6.hasTopB = true;
                    attr6.bbType = 0;
                    attr6.tbType = 0;
                    attr6.bbWidth = 0.25F;
                    attr6.tbWidth = 0.25F;
                    attr[10] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr6.clone();
                    attr7.hasLeftB = true;
                    attr7.lbType = 0;
                    attr7.lbWidth = 0.25F;
                    if (merge) {
                        attr7.setMerge(true);
                        attr7.hasRightB = true;
                        attr7.rbType = 0;
                        attr7.rbWidth = 0.25F;
                        attr7.hasHorAlign = true;
                        attr7.horAlign = 2;
                    }
                    attr[7] = attr7;

                    // Cloned from slot 10 rather than attr7, so slot 13 gets neither slot 7's left
                    // border nor its merge.
                    DCellAttr attr8 = (DCellAttr) attr[10].clone();
                    attr8.hasRightB = true;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr[13] = attr8;

                    DCellAttr attr9 = new DCellAttr();
                    attr9.setBackground(book, color);
                    attr9.hasBottomB = true;
                    attr9.hasTopB = true;
                    attr9.bbType = 0;
                    attr9.tbType = 0;
                    attr9.bbWidth = 0.25F;
                    attr9.tbWidth = 0.25F;
                    attr[11] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr9.clone();
                    attr10.hasLeftB = true;
                    attr10.lbType = 0;
                    attr10.lbWidth = 0.25F;
                    if (merge) {
                        attr10.setMerge(true);
                        attr10.hasRightB = true;
                        attr10.rbType = 0;
                        attr10.rbWidth = 0.25F;
                        attr10.hasHorAlign = true;
                        attr10.horAlign = 2;
                    }
                    attr[8] = attr10;

                    // Unlike slot 13, slot 14 is cloned from slot 8. It therefore carries slot 8's
                    // left border and, when merge is set, its merge settings as well.
                    DCellAttr attr11 = (DCellAttr) attr[8].clone();
                    attr11.hasRightB = true;
                    attr11.rbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr[14] = attr11;
                    break;
                }
                case 11: {
                    attr0.setBold(true);
                    attr0.hasSize = true;
                    // Title slot: 14 pt bold in the accent color over light gray, with a 1.5
                    // bottom border against 0.25 on the other sides.
                    attr0.size = 14.0F;
                    attr0.hasFGround = true;
                    attr0.fontColor = ColorUtil.ACCENT_COLOR;
                    Color color = Color.LIGHT_GRAY;
                    attr0.setBackground(book, color);
                    attr0.hasTopB = true;
                    attr0.hasBottomB = true;
                    attr0.hasLeftB = true;
                    attr0.tbType = 0;
                    attr0.bbType = 0;
                    attr0.lbType = 0;
                    attr0.tbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    attr0.bbWidth = 1.5F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                        attr1.hasTopB = true;
                        attr1.tbType = 0;
                        attr1.tbWidth = 0.25F;
                    }
                    attr[2] = attr1;

                    // Cloned after attr1's merge block, so slot 1 carries the same merge settings
                    // as slot 2.
                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(true);
                    attr[1] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    Color color1 = Color.WHITE;
                    attr3.setBackground(book, color1);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;
                    attr[3] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    // For rows after the first, slot 15 loses the left border it copied from the
                    // body format. Row 0 keeps it and colors it with the sheet's gridline color,
                    // or light gray when the sheet reports none.
                    if (row > 0) {
                        attr4.hasLeftB = false;
                        attr4.lbType = -1;
                        attr4.lbWidth = 0.0F;
                    } else {
                        attr4.lbColor = sheet.getGridlineColor() == null ? color : sheet.getGridlineColor();
                    }
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    attr4.hasHorAlign = true;
                    attr4.horAlign = 3;
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.hasSize = true;
                    attr5.size = 14.0F;
                    attr5.hasFGround = true;
                    attr5.fontColor = color1;
                    attr5.setBackground(book, ColorUtil.ACCENT_COLOR);
                    attr5.hasBottomB = true;
                    attr5.bbType = 0;
                    attr5.bbWidth = 1.5F;
                    // Slots 9 and 12 start as one shared object.
                    attr[12] = attr5;
                    attr[9] = attr5;
                    if (merge) {
                        // Slots 9 and 12 share attr5 up to this point. With merge, attr5 is
                        // rebound to a merged copy that only slot 9 takes. Slot 6 is then cloned
                        // from that rebound attr5, so slot 6 is merged too, while slot 12 keeps
                        // the unmerged original.
                        attr5 = (DCellAttr) attr5.clone();
                        attr[9] = attr5;
                        attr[9].setMerge(true);
                        attr[9].hasHorAlign = true;
                        attr[9].horAlign = 2;
                    }

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    attr[6] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBold(true);
                    attr7.hasBottomB = true;
                    attr7.hasTopB = true;
                    attr7.bbType = 0;
                    attr7.tbType = 0;
                    attr7.bbWidth = 0.25F;
                    attr7.tbWidth = 0.25F;
                    attr7.setBackground(book, color);
                    attr[10] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr7.clone();
                    attr8.hasLeftB = true;
                    attr8.lbType = 0;
                    attr8.lbWidth = 0.25F;
                    if (merge) {
                        attr8.hasRightB = true;
                        attr8.rbType = 0;
                        attr8.rbWidth = 0.25F;
                        attr8.setMerge(true);
                        attr8.hasHorAlign = true;
                        attr8.horAlign = 2;
                    }
                    attr[7] = attr8;

                    // Cloned from slot 10, not attr8, so slot 13 has no left border or merge.
                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 0.25F;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setBackground(book, color1);
                    attr10.hasBottomB = true;
                    attr10.hasTopB = true;
                    attr10.bbType = 0;
                    attr10.tbType = 0;
                    attr10.bbWidth = 0.25F;
                    attr10.tbWidth = 0.25F;
                    attr[11] = attr10;

                    DCellAttr attr11 = (DCellAttr) attr10.clone();
                    attr11.hasLeftB = true;
                    attr11.lbType = 0;
                    attr11.lbWidth = 0.25F;
                    if (merge) {
                        attr11.hasRightB = true;
                        attr11.rbType = 0;
                        attr11.rbWidth = 0.25F;
                        attr11.setMerge(true);
                        attr11.hasHorAlign = true;
                        attr11.horAlign = 2;
                    }
                    attr[8] = attr11;

                    // Cloned from slot 11, not attr11, for the same reason.
                    DCellAttr attr12 = (DCellAttr) attr[11].clone();
                    attr12.hasRightB = true;
                    attr12.rbType = 0;
                    attr12.rbWidth = 0.25F;
                    attr[14] = attr12;
                    break;
                }
                case 12: {
                    attr0.setBold(true);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.hasLeftB = false;
                        attr1.lbType = -1;
                        attr1.lbWidth = 0.0F;
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                        attr[2] = attr1;
                    }
                    attr[2] = attr1;
                    // Slots 1 and 2 both hold attr1 here, so clearing the left border through slot
                    // 1 also clears it on slot 2 and on attr1. With merge they stay one merged
                    // object; without it, slot 2 is swapped below for its own copy with the same
                    // cleared border.
                    attr[1] = attr1;
                    attr[1].hasLeftB = false;
                    attr[1].lbType = -1;
                    attr[1].lbWidth = 0.0F;
                    if (!merge) {
                        DCellAttr attr2 = (DCellAttr) attr1.clone();
                        attr2.hasLeftB = false;
                        attr2.lbType = -1;
                        attr2.lbWidth = 0.0F;
                        attr[2] = attr2;
                    }

                    // A new local; the attr2 above exists only inside the preceding if block.
                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBackground(book, color);
                    attr[5] = attr2;
                    attr[4] = attr2;

                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[3] = attr3;

                    // Slot 15 starts from the borderless slot 4 format, not the left-bordered slot
                    // 3.
                    DCellAttr attr4 = (DCellAttr) attr[4].clone();
                    attr4.setItalic(true);
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    // Row 0 clears the bottom border, including its color, and adds a left border.
                    // Other rows keep only the right border and italic font.
                    if (row == 0) {
                        attr4.setBackground(book, color);
                        attr4.hasBottomB = false;
                        attr4.bbType = -1;
                        attr4.bbWidth = 0.0F;
                        attr4.bbColor = null;
                        attr4.hasLeftB = true;
                        attr4.lbType = 0;
                        attr4.rbWidth = 0.25F;
                        attr4.lbWidth = 0.25F;
                    }
                    attr[15] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasBottomB = true;
                    attr5.bbType = 0;
                    attr5.bbWidth = 1.5F;
                    // Slots 7 to 12 start as one shared object with a 1.5 bottom border. Every
                    // later change in this style clones a slot first, so this base stays as set
                    // here.
                    attr[8] = attr5;
                    attr[12] = attr5;
                    attr[11] = attr5;
                    attr[10] = attr5;
                    attr[9] = attr5;
                    attr[7] = attr5;
                    // With merge, slots 7, 8 and 9 share one merged copy with a 1.5 right border;
                    // slots 10 to 12 keep the unmerged base.
                    if (merge) {
                        attr[7] = (DCellAttr) attr5.clone();
                        attr[7].hasRightB = true;
                        attr[7].rbType = 0;
                        attr[7].rbWidth = 1.5F;
                        attr[7].setMerge(true);
                        attr[7].hasHorAlign = true;
                        attr[7].horAlign = 2;
                        attr[9] = attr[8] = attr[7];
                    }

                    // Slot 6 is copied from slot 9 before slot 9 gets its top border, so slot 6
                    // has no top border. With merge, slot 6 also inherits the merge and the 1.5
                    // right border from slot 9.
                    DCellAttr attr6 = (DCellAttr) attr[9].clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    attr[6] = attr6;

                    // Slot 9 is cloned again so the 1.5 top border lands on slot 9 alone. Without
                    // the copy it would also reach 7, 8, 10, 11 and 12, or 7 and 8 when merging.
                    attr[9] = (DCellAttr) attr[9].clone();
                    attr[9].hasTopB = true;
                    attr[9].tbType = 0;
                    attr[9].tbWidth = 1.5F;

                    // Slot 12 still shares one object with slots 10 and 11, so it is copied before
                    // its right border is added.
                    attr[12] = (DCellAttr) attr[12].clone();
                    attr[12].hasRightB = true;
                    attr[12].rbType = 0;
                    attr[12].rbWidth = 0.25F;

                    // Slot 10 is still the shared base here, so slots 13 and 14 share one copy
                    // with a 2.0 right border and no merge.
                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 2.0F;
                    attr[14] = attr7;
                    attr[13] = attr7;
                    break;
                }
                case 13: {
                    attr0.setBold(true);
                    attr0.setBackground(book, ColorUtil.LIGHT_FILL);
                    attr0.hasRightB = true;
                    attr0.hasBottomB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.bbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.bbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.setBold(true);
                    attr1.hasTopB = true;
                    attr1.tbType = 0;
                    attr1.tbWidth = 0.25F;
                    if (merge) {
                        attr1.hasLeftB = false;
                        attr1.lbType = -1;
                        attr1.lbWidth = 0.0F;
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[1] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBackground(book, color);
                    if (merge) {
                        attr2.setMerge(true);
                        attr2.hasHorAlign = true;
                        attr2.horAlign = 2;
                    }
                    attr[2] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasLeftB = true;
                    attr4.lbType = 0;
                    attr4.lbWidth = 0.25F;
                    attr[3] = attr4;

                    // The bottom border (2.0) is heavier than the top (0.25).
                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setItalic(true);
                    attr5.setBackground(book, ColorUtil.LIGHT_FILL);
                    attr5.hasTopB = true;
                    attr5.hasBottomB = true;
                    attr5.tbType = 0;
                    attr5.bbType = 0;
                    attr5.bbWidth = 2.0F;
                    attr5.tbWidth = 0.25F;
                    attr[9] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 0.25F;
                    }
                    attr[6] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[9].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 0.25F;
                    attr[12] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBold(true);
                    attr8.setBackground(book, color);
                    attr8.hasTopB = true;
                    attr8.hasBottomB = true;
                    attr8.tbType = 0;
                    attr8.bbType = 0;
                    attr8.tbWidth = 0.25F;
                    attr8.bbWidth = 0.25F;
                    attr[10] = attr8;
                    // Slots 7 and 10 share attr8 until a merge gives slot 7 its own copy.
                    attr[7] = attr8;
                    if (merge) {
                        attr[7] = (DCellAttr) attr8.clone();
                        attr[7].setMerge(true);
                        attr[7].hasHorAlign = true;
                        attr[7].horAlign = 2;
                        attr[7].hasRightB = true;
                        attr[7].rbType = 0;
                        attr[7].rbWidth = 0.25F;
                    }

                    // attr8 is still the unmerged base, so slot 13 is never merged.
                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 0.25F;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setBackground(book, color);
                    attr10.hasBottomB = true;
                    attr10.bbType = 0;
                    attr10.bbWidth = 0.25F;
                    attr[8] = attr10;
                    // Slots 8 and 11 share attr10 until a merge gives slot 8 its own copy.
                    attr[11] = attr10;
                    if (merge) {
                        attr[8] = (DCellAttr) attr10.clone();
                        attr[8].setMerge(true);
                        attr[8].hasHorAlign = true;
                        attr[8].horAlign = 2;
                        attr[8].hasRightB = true;
                        attr[8].rbType = 0;
                        attr[8].rbWidth = 0.25F;
                    }

                    DCellAttr attr11 = (DCellAttr) attr10.clone();
                    attr11.hasRightB = true;
                    attr11.rbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr[14] = attr11;

                    DCellAttr attr12 = new DCellAttr();
                    attr12.setBackground(book, color);
                    attr12.hasRightB = true;
                    attr12.rbType = 0;
                    attr12.rbWidth = 0.25F;
                    // Only row 0 gets a left border, colored with the sheet's gridline color or
                    // light gray when there is none.
                    if (row == 0) {
                        attr12.hasLeftB = true;
                        attr12.lbType = 0;
                        attr12.lbWidth = 0.25F;
                        attr12.lbColor = sheet.getGridlineColor() == null ? Color.LIGHT_GRAY : sheet.getGridlineColor();
                    }
                    attr[15] = attr12;
                    break;
                }
                case 14: {
                    attr0.setBold(true);
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    Color color = Color.WHITE;
                    // The white left border on slots 1 and 2 sits on the default background; no
                    // fill is set for them.
                    attr1.lbColor = color;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    attr[2] = attr1;
                    // Slots 1 and 2 share one instance.
                    attr[1] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.hasTopB = true;
                    attr2.tbType = 0;
                    attr2.tbWidth = 0.25F;
                    attr2.tbColor = color;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color);
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBold(true);
                    attr4.setBackground(book, color);
                    attr4.hasTopB = true;
                    attr4.tbType = 0;
                    attr4.tbWidth = 0.25F;
                    attr[9] = attr4;

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasLeftB = true;
                    attr5.lbType = 0;
                    attr5.lbWidth = 0.25F;
                    if (merge) {
                        attr5.hasRightB = true;
                        attr5.rbType = 0;
                        // The merged copy uses the same 2.0 right border as slots 12 to 15 in this
                        // style.
                        attr5.rbWidth = 2.0F;
                        attr5.setMerge(true);
                        attr5.hasHorAlign = true;
                        attr5.horAlign = 2;
                    }
                    attr[6] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr[9].clone();
                    attr6.hasRightB = true;
                    attr6.rbType = 0;
                    attr6.rbWidth = 2.0F;
                    attr[12] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBackground(book, color);
                    attr7.hasTopB = true;
                    attr7.tbType = 0;
                    attr7.tbWidth = 0.25F;
                    attr[11] = attr7;
                    // Slots 10 and 11 share attr7; below, 7 and 8 share attr8, and 13 and 14 share
                    // attr9.
                    attr[10] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr7.clone();
                    attr8.hasLeftB = true;
                    attr8.lbType = 0;
                    attr8.lbWidth = 0.25F;
                    if (merge) {
                        attr8.hasRightB = true;
                        attr8.rbType = 0;
                        attr8.rbWidth = 2.0F;
                        attr8.setMerge(true);
                        attr8.hasHorAlign = true;
                        attr8.horAlign = 2;
                    }
                    attr[8] = attr8;
                    attr[7] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasRightB = true;
                    attr9.rbType = 0;
                    attr9.rbWidth = 2.0F;
                    attr[14] = attr9;
                    attr[13] = attr9;

                    DCellAttr attr10 = new DCellAttr();
                    attr10.setItalic(true);
                    // Row 0 gets a white bottom border and no fill; other rows get a white fill
                    // instead. Both keep the 2.0 right border.
                    if (row == 0) {
                        attr10.hasBottomB = true;
                        attr10.bbType = 0;
                        attr10.bbWidth = 0.25F;
                        attr10.bbColor = color;
                    } else {
                        attr10.setBackground(book, color);
                    }
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 2.0F;
                    attr[15] = attr10;
                    break;
                }
                case 15: {
                    attr0.hasTopB = true;
                    attr0.hasLeftB = true;
                    attr0.tbType = 0;
                    attr0.lbType = 0;
                    attr0.tbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    // Slots 1 and 2 share attr0; slot 0 is a separate object.
                    attr[1] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    attr1.hasTopB = true;
                    attr1.hasLeftB = true;
                    attr1.tbType = 0;
                    attr1.lbType = 0;
                    attr1.tbWidth = 0.25F;
                    attr1.lbWidth = 0.25F;
                    if (merge) {
                        attr1.setMerge(true);
                        attr1.hasHorAlign = true;
                        attr1.horAlign = 2;
                    }
                    // Chained assignment: color is gray and also colors slot 3's left border
                    // below. Slots 4 and 5 keep the default border color.
                    Color color = attr1.lbColor = Color.GRAY;
                    attr[0] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    Color color1 = Color.WHITE;
                    attr2.setBackground(book, color1);
                    attr2.hasLeftB = true;
                    attr2.lbType = 0;
                    attr2.lbWidth = 0.25F;
                    attr2.lbColor = color;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBackground(book, color1);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBold(true);
                    attr4.setBackground(book, ColorUtil.HEADER_FILL);
                    attr[6] = attr4;
                    attr[9] = attr4;
                    if (merge) {
                        attr[6] = (DCellAttr) attr4.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                        attr[6].hasBottomB = true;
                        attr[6].rbType = 0;
                        attr[6].rbWidth = 0.25F;
                    }

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasRightB = true;
                    attr5.rbType = 0;
                    attr5.rbWidth = 0.25F;
                    attr[12] = attr5;

                    DCellAttr attr6 = new DCellAttr();
                    attr6.setBackground(book, color1);
                    attr6.hasTopB = true;
                    attr6.tbType = 0;
                    attr6.tbWidth = 0.25F;
                    attr[10] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr6.clone();
                    attr7.hasLeftB = true;
                    attr7.lbType = 0;
                    attr7.lbWidth = 0.25F;
                    if (merge) {
                        attr7.setMerge(true);
                        attr7.hasHorAlign = true;
                        attr7.horAlign = 2;
                        attr7.hasBottomB = true;
                        attr7.rbType = 0;
                        attr7.rbWidth = 0.25F;
                    }
                    attr[7] = attr7;

                    DCellAttr attr8 = (DCellAttr) attr[10].clone();
                    attr8.hasRightB = true;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr[13] = attr8;

                    // Slot 11 is slot 10 plus a bottom border, and slots 8 and 14 below build on
                    // slot 11.
                    DCellAttr attr9 = (DCellAttr) attr[10].clone();
                    attr9.hasBottomB = true;
                    attr9.bbType = 0;
                    attr9.bbWidth = 0.25F;
                    attr[11] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[11].clone();
                    attr10.hasLeftB = true;
                    attr10.lbType = 0;
                    attr10.lbWidth = 0.25F;
                    attr[8] = attr10;
                    if (merge) {
                        attr[8] = (DCellAttr) attr10.clone();
                        attr[8].hasHorAlign = true;
                        attr[8].horAlign = 2;
                        attr[8].hasRightB = true;
                        attr[8].rbType = 0;
                        attr[8].rbWidth = 0.25F;
                    }

                    DCellAttr attr11 = (DCellAttr) attr[11].clone();
                    attr11.hasRightB = true;
                    attr11.hasBottomB = true;
                    attr11.rbType = 0;
                    attr11.bbType = 0;
                    attr11.rbWidth = 0.25F;
                    attr11.bbWidth = 0.25F;
                    attr[14] = attr11;

                    DCellAttr attr12 = new DCellAttr();
                    attr12.setBackground(book, color1);
                    attr12.hasLeftB = true;
                    attr12.hasRightB = true;
                    attr12.lbType = 0;
                    attr12.rbType = 0;
                    attr12.lbWidth = 0.25F;
                    attr12.rbWidth = 0.25F;
                    attr[15] = attr12;
                    break;
                }
                case 16: {
                    attr0.setBold(true);
                    attr0.hasLeftB = true;
                    attr0.lbType = 0;
                    // Slot 0 and slot 3 use a 1.5 left border; the slots cloned from them drop
                    // back to 0.25.
                    attr0.lbWidth = 1.5F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[0] = attr0;

                    // Each slot is cloned from the previous one, so slots 1 and 2 inherit slot 0's
                    // merge settings. Slot 2 differs from slot 1 only by not being bold.
                    DCellAttr attr1 = (DCellAttr) attr0.clone();
                    attr1.lbWidth = 0.25F;
                    attr[1] = attr1;

                    DCellAttr attr2 = (DCellAttr) attr1.clone();
                    attr2.setBold(false);
                    attr[2] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr3.setBackground(book, color);
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    attr[5] = attr3;
                    attr[4] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.lbWidth = 1.5F;
                    attr[3] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    Color color1 = Color.LIGHT_GRAY;
                    attr5.setBackground(book, color1);
                    attr[9] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 1.5F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 1.5F;
                    }
                    attr[6] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[9].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 1.5F;
                    attr[12] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBold(true);
                    attr8.setBackground(book, color);
                    attr8.hasBottomB = true;
                    attr8.hasTopB = true;
                    attr8.bbType = 0;
                    attr8.tbType = 0;
                    attr8.bbWidth = 0.25F;
                    attr8.tbWidth = 0.25F;
                    attr[10] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasLeftB = true;
                    attr9.lbType = 0;
                    attr9.lbWidth = 0.25F;
                    if (merge) {
                        attr9.setMerge(true);
                        attr9.hasHorAlign = true;
                        attr9.horAlign = 2;
                        attr9.hasRightB = true;
                        attr9.rbType = 0;
                        attr9.rbWidth = 1.5F;
                    }
                    attr[7] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[10].clone();
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 1.5F;
                    attr[13] = attr10;

                    DCellAttr attr11 = new DCellAttr();
                    attr11.setBackground(book, color);
                    attr11.hasBottomB = true;
                    attr11.hasTopB = true;
                    attr11.bbType = 0;
                    attr11.tbType = 0;
                    attr11.bbWidth = 0.25F;
                    attr11.tbWidth = 0.25F;
                    attr[11] = attr11;

                    DCellAttr attr12 = (DCellAttr) attr11.clone();
                    attr12.hasLeftB = true;
                    attr12.lbType = 0;
                    attr12.lbWidth = 0.25F;
                    if (merge) {
                        attr12.setMerge(true);
                        attr12.hasHorAlign = true;
                        attr12.horAlign = 2;
                        attr12.hasRightB = true;
                        attr12.rbType = 0;
                        attr12.rbWidth = 1.5F;
                    }
                    attr[8] = attr12;

                    DCellAttr attr13 = (DCellAttr) attr[11].clone();
                    attr13.hasRightB = true;
                    attr13.rbType = 0;
                    attr13.rbWidth = 1.5F;
                    attr[14] = attr13;

                    DCellAttr attr14 = new DCellAttr();
                    attr14.setBackground(book, color);
                    attr14.hasRightB = true;
                    attr14.rbType = 0;
                    attr14.rbWidth = 1.5F;
                    // Only row 0 gets a left border, colored with the sheet's gridline color or
                    // light gray when there is none.
                    if (row == 0) {
                        attr14.hasLeftB = true;
                        attr14.lbType = 0;
                        attr14.lbWidth = 0.25F;
                        attr14.lbColor = sheet.getGridlineColor() != null ? sheet.getGridlineColor() : color1;
                    }
                    attr[15] = attr14;
                    break;
                }
                case 17: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;
                    // Slots 0, 1 and 2 share one instance, and slots 3 to 5 share the next.
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    attr[5] = attr1;
                    attr[4] = attr1;
                    attr[3] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBold(true);
                    attr2.setBackground(book, Color.LIGHT_GRAY);
                    attr[6] = attr2;
                    // Slots 6 and 9 share attr2 until a merge gives slot 6 its own copy.
                    attr[9] = attr2;
                    if (merge) {
                        attr[6] = (DCellAttr) attr2.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                        attr[6].hasRightB = true;
                        attr[6].rbType = 0;
                        attr[6].rbWidth = 0.25F;
                    }

                    // Cloned from the unmerged attr2, so slot 12 is never merged.
                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasRightB = true;
                    attr3.rbType = 0;
                    attr3.rbWidth = 0.25F;
                    attr[12] = attr3;

                    DCellAttr attr4 = new DCellAttr();
                    attr4.setBackground(book, color);
                    attr4.hasBottomB = true;
                    attr4.hasTopB = true;
                    attr4.bbType = 0;
                    attr4.tbType = 0;
                    attr4.bbWidth = 0.25F;
                    attr4.tbWidth = 0.25F;
                    attr[11] = attr4;
                    attr[10] = attr4;

                    DCellAttr attr5 = (DCellAttr) attr4.clone();
                    attr5.hasLeftB = true;
                    attr5.lbType = 0;
                    attr5.lbWidth = 0.25F;
                    if (merge) {
                        attr5 = (DCellAttr) attr5.clone();
                        attr5.setMerge(true);
                        attr5.hasHorAlign = true;
                        attr5.horAlign = 2;
                        attr5.hasRightB = true;
                        attr5.rbType = 0;
                        attr5.rbWidth = 0.25F;
                    }
                    attr[8] = attr5;
                    // Slots 7 and 8 share one instance, as do 10 and 11, and 13 and 14.
                    attr[7] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr[10].clone();
                    attr6.hasRightB = true;
                    attr6.rbType = 0;
                    attr6.rbWidth = 0.25F;
                    attr[14] = attr6;
                    attr[13] = attr6;

                    DCellAttr attr7 = new DCellAttr();
                    attr7.setBackground(book, color);
                    attr7.hasLeftB = true;
                    attr7.hasRightB = true;
                    attr7.lbType = 0;
                    attr7.rbType = 0;
                    attr7.lbWidth = 0.25F;
                    attr7.rbWidth = 0.25F;
                    attr[15] = attr7;
                    break;
                }
                case 18: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;

                    // Cloned after attr0's merge block, so bold slot 0 carries the same merge
                    // settings as slots 1 and 2.
                    DCellAttr attr1 = (DCellAttr) attr0.clone();
                    attr1.setBold(true);
                    attr[0] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr2.setBackground(book, color);
                    attr2.hasLeftB = true;
                    attr2.lbType = 0;
                    attr2.lbWidth = 0.25F;
                    attr[5] = attr2;
                    attr[4] = attr2;
                    attr[3] = attr2;

                    DCellAttr attr3 = new DCellAttr();
                    attr3.setBold(true);
                    attr3.hasFGround = true;
                    attr3.fontColor = color;
                    // Dark fill with a white bold font on slots 6, 9 and 12. The right-edge
                    // variants use a 1.5 right border against 0.25 elsewhere.
                    attr3.setBackground(book, ColorUtil.DARK_FILL);
                    attr[9] = attr3;
                    attr[6] = attr3;
                    if (merge) {
                        attr[6] = (DCellAttr) attr3.clone();
                        attr[6].setMerge(true);
                        attr[6].hasHorAlign = true;
                        attr[6].horAlign = 2;
                    }

                    // attr3 is still the unmerged original, so slot 12 is not merged.
                    DCellAttr attr4 = (DCellAttr) attr3.clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 1.5F;
                    attr[12] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasTopB = true;
                    attr5.tbType = 0;
                    attr5.tbWidth = 0.25F;
                    attr[10] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 1.5F;
                    }
                    attr[7] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 1.5F;
                    attr[13] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBackground(book, color);
                    attr8.hasBottomB = true;
                    attr8.hasTopB = true;
                    attr8.bbType = 0;
                    attr8.tbType = 0;
                    attr8.bbWidth = 0.25F;
                    attr8.tbWidth = 0.25F;
                    attr[11] = attr8;

                    DCellAttr attr9 = (DCellAttr) attr8.clone();
                    attr9.hasLeftB = true;
                    attr9.lbType = 0;
                    attr9.lbWidth = 0.25F;
                    if (merge) {
                        attr9.setMerge(true);
                        attr9.hasHorAlign = true;
                        attr9.horAlign = 2;
                        attr9.hasRightB = true;
                        attr9.rbType = 0;
                        attr9.rbWidth = 1.5F;
                    }
                    attr[8] = attr9;

                    DCellAttr attr10 = (DCellAttr) attr[11].clone();
                    attr10.hasRightB = true;
                    attr10.rbType = 0;
                    attr10.rbWidth = 1.5F;
                    attr[14] = attr10;

                    DCellAttr attr11 = new DCellAttr();
                    attr11.setBackground(book, color);
                    attr11.hasLeftB = true;
                    attr11.hasRightB = true;
                    attr11.lbType = 0;
                    attr11.rbType = 0;
                    attr11.rbWidth = 1.5F;
                    attr11.lbWidth = 0.25F;
                    attr[15] = attr11;
                    break;
                }
                case 19: {
                    attr0.hasRightB = true;
                    attr0.hasLeftB = true;
                    attr0.rbType = 0;
                    attr0.lbType = 0;
                    attr0.rbWidth = 0.25F;
                    attr0.lbWidth = 0.25F;
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                    }
                    attr[2] = attr0;
                    attr[1] = attr0;
                    attr[0] = attr0;

                    DCellAttr attr1 = new DCellAttr();
                    Color color = Color.WHITE;
                    attr1.setBackground(book, color);
                    attr1.hasLeftB = true;
                    attr1.lbType = 0;
                    attr1.lbWidth = 0.25F;
                    attr[5] = attr1;
                    attr[4] = attr1;
                    attr[3] = attr1;

                    DCellAttr attr2 = new DCellAttr();
                    attr2.setBold(true);
                    attr2.setBackground(book, ColorUtil.BAND_FILL);
                    // Slot 9 is a separate object here, unlike slots 10 and 11, which share one.
                    attr[9] = attr2;

                    DCellAttr attr3 = (DCellAttr) attr2.clone();
                    attr3.hasLeftB = true;
                    attr3.lbType = 0;
                    attr3.lbWidth = 0.25F;
                    if (merge) {
                        attr3.setMerge(true);
                        attr3.hasHorAlign = true;
                        attr3.horAlign = 2;
                        attr3.hasRightB = true;
                        attr3.rbType = 0;
                        attr3.rbWidth = 0.25F;
                    }
                    attr[6] = attr3;

                    DCellAttr attr4 = (DCellAttr) attr[9].clone();
                    attr4.hasRightB = true;
                    attr4.rbType = 0;
                    attr4.rbWidth = 0.25F;
                    attr[12] = attr4;

                    DCellAttr attr5 = new DCellAttr();
                    attr5.setBold(true);
                    attr5.setBackground(book, color);
                    attr5.hasBottomB = true;
                    attr5.hasTopB = true;
                    attr5.bbType = 0;
                    attr5.tbType = 0;
                    attr5.bbWidth = 0.25F;
                    attr5.tbWidth = 0.25F;
                    attr[11] = attr5;
                    attr[10] = attr5;

                    DCellAttr attr6 = (DCellAttr) attr5.clone();
                    attr6.hasLeftB = true;
                    attr6.lbType = 0;
                    attr6.lbWidth = 0.25F;
                    if (merge) {
                        attr6.setMerge(true);
                        attr6.hasHorAlign = true;
                        attr6.horAlign = 2;
                        attr6.hasRightB = true;
                        attr6.rbType = 0;
                        attr6.rbWidth = 0.25F;
                    }
                    attr[8] = attr6;
                    attr[7] = attr6;

                    DCellAttr attr7 = (DCellAttr) attr[10].clone();
                    attr7.hasRightB = true;
                    attr7.rbType = 0;
                    attr7.rbWidth = 0.25F;
                    attr[14] = attr7;
                    attr[13] = attr7;

                    DCellAttr attr8 = new DCellAttr();
                    attr8.setBackground(book, color);
                    attr8.hasLeftB = true;
                    attr8.hasRightB = true;
                    attr8.lbType = 0;
                    attr8.rbType = 0;
                    attr8.rbWidth = 0.25F;
                    attr8.lbWidth = 0.25F;
                    attr[15] = attr8;
                    break;
                }
                default:
                    // Style numbers not handled above get no formatting. Without merge every slot
                    // stays null. With merge, slots 0, 1, 2, 6, 7 and 8 share one object that
                    // carries only the merge and horAlign.
                    if (merge) {
                        attr0.setMerge(true);
                        attr0.hasHorAlign = true;
                        attr0.horAlign = 2;
                        attr[8] = attr0;
                        attr[7] = attr0;
                        attr[6] = attr0;
                        attr[2] = attr0;
                        attr[1] = attr0;
                        attr[0] = attr0;
                    }
                    break;
            }
        } else {
            // Plain bordered layout: borders only, with no fill, font or color.
            attr0.hasRightB = true;
            attr0.hasLeftB = true;
            attr0.rbType = 0;
            attr0.lbType = 0;
            attr0.rbWidth = 0.25F;
            attr0.lbWidth = 0.25F;
            if (merge) {
                attr0.setMerge(true);
                attr0.hasHorAlign = true;
                attr0.horAlign = 2;
            }
            // Slots 0, 1 and 2 share one instance, and slots 3 to 5 share the next.
            attr[2] = attr0;
            attr[1] = attr0;
            attr[0] = attr0;

            DCellAttr attr1 = new DCellAttr();
            attr1.hasLeftB = true;
            attr1.lbType = 0;
            attr1.lbWidth = 0.25F;
            attr[5] = attr1;
            attr[4] = attr1;
            attr[3] = attr1;

            DCellAttr attr2 = new DCellAttr();
            attr2.hasLeftB = true;
            attr2.hasRightB = true;
            attr2.lbType = 0;
            attr2.rbType = 0;
            attr2.lbWidth = 0.25F;
            attr2.rbWidth = 0.25F;
            attr[15] = attr2;

            DCellAttr attr3 = new DCellAttr();
            attr3.hasBottomB = true;
            attr3.hasTopB = true;
            attr3.bbType = 0;
            attr3.tbType = 0;
            attr3.bbWidth = 0.25F;
            attr3.tbWidth = 0.25F;
            attr[9] = attr3;

            DCellAttr attr4 = (DCellAttr) attr3.clone();
            attr4.hasLeftB = true;
            attr4.lbType = 0;
            attr4.lbWidth = 0.25F;
            if (merge) {
                attr4.setMerge(true);
                attr4.hasHorAlign = true;
                attr4.horAlign = 2;
                attr4.hasRightB = true;
                attr4.rbType = 0;
                attr4.rbWidth = 0.25F;
            }
            attr[6] = attr4;

            // Cloned from slot 9, not attr4, so slot 12 gets neither the left border nor the
            // merge.
            DCellAttr attr5 = (DCellAttr) attr[9].clone();
            attr5.hasRightB = true;
            attr5.rbType = 0;
            attr5.rbWidth = 0.25F;
            attr[12] = attr5;

            DCellAttr attr6 = new DCellAttr();
            attr6.hasBottomB = true;
            attr6.hasTopB = true;
            attr6.bbType = 0;
            attr6.tbType = 0;
            attr6.bbWidth = 0.25F;
            attr6.tbWidth = 0.25F;
            attr[10] = attr6;

            DCellAttr attr7 = (DCellAttr) attr6.clone();
            attr7.hasLeftB = true;
            attr7.lbType = 0;
            attr7.lbWidth = 0.25F;
            if (merge) {
                attr7.setMerge(true);
                attr7.hasHorAlign = true;
                attr7.horAlign = 2;
                attr7.hasRightB = true;
                attr7.rbType = 0;
                attr7.rbWidth = 0.25F;
            }
            attr[7] = attr7;

            DCellAttr attr8 = (DCellAttr) attr[10].clone();
            attr8.hasRightB = true;
            attr8.rbType = 0;
            attr8.rbWidth = 0.25F;
            attr[13] = attr8;

            DCellAttr attr9 = new DCellAttr();
            attr9.hasBottomB = true;
            attr9.hasTopB = true;
            attr9.bbType = 0;
            attr9.tbType = 0;
            attr9.bbWidth = 0.25F;
            attr9.tbWidth = 0.25F;
            attr[11] = attr9;

            DCellAttr attr10 = (DCellAttr) attr9.clone();
            attr10.hasLeftB = true;
            attr10.lbType = 0;
            attr10.lbWidth = 0.25F;
            if (merge) {
                attr10.setMerge(true);
                attr10.hasHorAlign = true;
                attr10.horAlign = 2;
                attr10.hasRightB = true;
                attr10.rbType = 0;
                attr10.rbWidth = 0.25F;
            }
            attr[8] = attr10;

            DCellAttr attr11 = (DCellAttr) attr[11].clone();
            attr11.hasRightB = true;
            attr11.rbType = 0;
            attr11.rbWidth = 0.25F;
            attr[14] = attr11;

            // Slot 16 starts as a copy of slot 14 and is cleared before its left and right borders
            // are set. The copy is made first, so slot 14 keeps its own object.
            attr11 = (DCellAttr) attr11.clone();
            attr11.clear();
            attr11.hasRightB = true;
            attr11.hasLeftB = true;
            attr11.rbType = 0;
            attr11.lbType = 0;
            attr11.rbWidth = 0.25F;
            attr11.lbWidth = 0.25F;
            attr[16] = attr11;
        }
        return attr;
    }
}
