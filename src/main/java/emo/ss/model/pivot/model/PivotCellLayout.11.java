package emo.ss.model.pivot.model;

import com.android.java.awt.Color;
import emo.commonkit.ColorUtil;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import java.util.Vector;

/**
 * Builds the table of cell attribute indices for a pivot layout, and folds nested rows into
 * totals.
 */
public class PivotCellLayout implements AttributedObject, SheetObjects {
    private int currentIndex;

    public int flags;

    // Registers the cell attributes of the given pivot style and returns their indices; unset slots stay -2.
    private int[] buildHeaderStyles(SpreadsheetBook book, int detailLevel, boolean hasMergedCell, int hierLevel) {
        CellAttrSource attrSource;
        DCellAttr attr;
        int[] attrs = new int[] {
                -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2
        };
        attrSource = book.getLibSet();
        // One DCellAttr is reused for every slot. Settings pile up on it between getAttrIndex2
        // calls and are dropped only by clear(). Each slot therefore gets everything set since the
        // last clear(), and moving a line across a getAttrIndex2 call or a clear() changes which
        // slots carry that setting.
        attr = new DCellAttr();
        if (detailLevel != -1) {
            switch (detailLevel) {
                case 10:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, Color.BLACK);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    // Slot 1 is taken before the left border is added. Slots 0 and 2 get the same
                    // font, background and top border, plus the left border and, when merged, the
                    // merge flag.
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // The chained assignment makes slots 0 and 2 share one index. Changing one
                    // means splitting the assignment.
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.setBackground(book, Color.WHITE);
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.hasRightB = true;
                    attr.hasBottomB = true;
                    attr.rbType = 0;
                    attr.bbType = 0;
                    attr.rbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasSize = true;
                    attr.size = 11.0F;
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 11:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.grayHeaderFontColor;
                    attr.setBackground(book, Color.LIGHT_GRAY);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    // The bottom border set here for hierLevel below 2 carries into slots 0 and 2
                    // as well, since nothing clears attr before they are taken.
                    if (hierLevel < 2) {
                        attr.hasBottomB = true;
                        attr.bbType = 0;
                        attr.bbWidth = 0.25F;
                    }
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.hasRightB = true;
                    attr.hasBottomB = true;
                    attr.rbType = 0;
                    attr.bbType = 0;
                    attr.rbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attrs[9] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 11.0F;
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 12:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, ColorUtil.darkHeaderBackground);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Unlike cases 10 and 11, only slot 0 takes this index; slot 2 is built from
                    // the white-background group below.
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    // There is no clear() here, so slot 2 keeps slot 3's white background and left
                    // border and adds bold, a top border and alignment.
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.lbWidth = 2.0F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    // Slot 6 has a 2.0 left border. Slot 5 is the same plus the merge flag.
                    // Without a merged cell, slots 5 and 6 end up with the same attributes through
                    // two separate calls.
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);

                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    // Slot 7 is slot 8 plus the merge flag when merged; otherwise the two have the
                    // same attributes.
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 13:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
                    // There is no clear() here, so slots 0, 2, 5 and 7 inherit the white
                    // background and top border of slots 1 and 6, then add bold and a left border.
                    // All four share one index.
                    attr.setBold(true);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = ((attrs[7] = (attrs[2] = (attrs[0] = attrSource.getAttrIndex2(attr)))));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 14:
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 1.5F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 1;
                    attr.setDegree(90);
                    // When merged, this block replaces the horAlign of 1 set just above with 2.
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    // Only the left border width and a new top border change from slot 0. The
                    // 16-point size, bold, rotation and alignment carry over into slot 2.
                    attr.lbWidth = 0.25F;
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    // Slot 1 has only a white background; the left border is added next for slots
                    // 3 and 8.
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = (attrs[7] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = Color.WHITE;
                    attr.setBackground(book, Color.BLACK);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 3;
                    // For hierLevel below 2, slot 10 also gets the 90-degree rotation and the
                    // 16-point size on top of the white-on-black style.
                    if (hierLevel < 2) {
                        attr.setDegree(90);
                        attr.hasSize = true;
                        attr.size = 16.0F;
                    }
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 15:
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.accentFontColor;
                    attr.setBackground(book, ColorUtil.accentBackground);
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBackground(book, ColorUtil.accentBackground);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Slots 6 and 7 share the white background, and slot 7 adds the merge flag
                    // only when merged.
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.hasRightB = true;
                    attr.lbType = 0;
                    attr.rbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    // Slot 3 has left and right borders; adding the bottom border here gives slots
                    // 4 and 9.
                    attr.hasBottomB = true;
                    attr.bbType = 0;
                    attr.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.bbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 16:
                    attr.setBackground(book, Color.LIGHT_GRAY);
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    // From here on, case 16 builds every slot after 1 on attrCopy, and attr,
                    // holding only the light gray background, is not touched again.
                    DCellAttr attrCopy = (DCellAttr) attr.clone();
                    attrCopy.setBold(true);
                    attrCopy.hasLeftB = true;
                    attrCopy.lbType = 0;
                    attrCopy.lbWidth = 1.5F;
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attrCopy);
                    attrCopy.clear();
                    attrCopy.setBold(true);
                    attrCopy.hasLeftB = true;
                    attrCopy.lbType = 0;
                    attrCopy.lbWidth = 1.5F;
                    attrCopy.setBackground(book, Color.WHITE);
                    attrs[3] = attrSource.getAttrIndex2(attrCopy);
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[5] = (attrs[2] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.clear();
                    attrCopy.hasBottomB = true;
                    attrCopy.hasRightB = true;
                    attrCopy.hasLeftB = true;
                    attrCopy.bbType = 0;
                    attrCopy.rbType = 0;
                    attrCopy.lbType = 0;
                    attrCopy.rbWidth = 1.5F;
                    attrCopy.lbWidth = 1.5F;
                    attrCopy.bbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.clear();
                    attrCopy.setBackground(book, Color.WHITE);
                    // Slots 6 and 8 carry only the white background. Bold, and the merge flag when
                    // merged, are added next for slot 7.
                    attrs[6] = (attrs[8] = attrSource.getAttrIndex2(attrCopy));
                    attrCopy.setBold(true);
                    if (hasMergedCell) {
                        attrCopy.setMerge(true);
                        attrCopy.hasHorAlign = true;
                        attrCopy.horAlign = 2;
                    }
                    attrs[7] = attrSource.getAttrIndex2(attrCopy);
                    attrCopy.clear();
                    attrCopy.setBackground(book, Color.WHITE);
                    attrCopy.setBold(true);
                    attrCopy.hasFGround = true;
                    attrCopy.fontColor = Color.WHITE;
                    attrCopy.setBackground(book, Color.BLACK);
                    attrs[10] = attrSource.getAttrIndex2(attrCopy);
                    break;

                case 17:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    // The accent font colour reaches slot 0 only when hierLevel is above 1. The
                    // clear() before slot 2 means slot 2 never gets it.
                    if (hierLevel > 1) {
                        attr.hasFGround = true;
                        attr.fontColor = ColorUtil.accentFontColor;
                    }
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    // hasHorAlign is always set here. horAlign is 2 when merged and 1 otherwise,
                    // so the alignment of this slot depends on the merge flag.
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasSize = true;
                    attr.size = 16.0F;
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    // After this clear() slot 5 has no background and a left border of type 1.
                    attr.clear();
                    attr.hasLeftB = true;
                    attr.lbType = 1;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.setBackground(book, Color.WHITE);
                    // Slot 7 keeps slot 5's merge state but adds the white background and top
                    // border, and resets the left border type to 0.
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.hasTopB = true;
                    attr.tbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 18:
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
                    attr.setBold(true);
                    // The 16-point size and the 1.5 left border reach slots 2 and 0 only when
                    // hierLevel is above 1.
                    if (hierLevel > 1) {
                        attr.hasSize = true;
                        attr.size = 16.0F;
                        attr.hasLeftB = true;
                        attr.lbType = 0;
                        attr.lbWidth = 1.5F;
                    }
                    attr.setDegree(90);
                    attr.hasHorAlign = true;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.horAlign = 2;
                    } else {
                        attr.horAlign = 1;
                    }
                    attrs[2] = attrSource.getAttrIndex2(attr);
                    // Slot 0 is slot 2 plus either a light gray background, when hierLevel is
                    // above 1, or a bottom border.
                    if (hierLevel > 1) {
                        attr.setBackground(book, Color.LIGHT_GRAY);
                    } else {
                        attr.hasBottomB = true;
                        attr.bbType = 0;
                        attr.bbWidth = 0.25F;
                    }
                    attrs[0] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 1.5F;
                    attrs[3] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    attr.rbWidth = 1.5F;
                    attr.lbWidth = 1.5F;
                    attr.bbWidth = 0.25F;
                    attrs[4] = attrSource.getAttrIndex2(attr);
                    // Slots 4 and 9 differ only in side border widths: 1.5 for slot 4 and 0.25 for
                    // slot 9.
                    attr.rbWidth = 0.25F;
                    attr.lbWidth = 0.25F;
                    attrs[9] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.setBold(true);
                    attr.hasTopB = true;
                    attr.hasLeftB = true;
                    attr.tbType = 0;
                    attr.lbType = 0;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 1.5F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    // Slot 7 is slot 5 with the left border narrowed to 0.25, keeping bold, the
                    // top border and any merge flag.
                    attr.lbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[8] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.setBold(true);
                    attr.hasLeftB = true;
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.lbType = 0;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.lbWidth = 1.5F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                case 19:
                    attr.setBackground(book, Color.BLACK);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[1] = attrSource.getAttrIndex2(attr);
                    attr.setBold(true);
                    attr.hasFGround = true;
                    attr.fontColor = ColorUtil.darkHeaderFontColor;
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    attrs[0] = (attrs[2] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.hasBottomB = true;
                    attr.hasRightB = true;
                    attr.hasLeftB = true;
                    attr.bbType = 0;
                    attr.rbType = 0;
                    attr.lbType = 0;
                    // The three borders of slots 4 and 9 are 1.0 wide here, against 0.25 in the
                    // other cases.
                    attr.bbWidth = 1.0F;
                    attr.rbWidth = 1.0F;
                    attr.lbWidth = 1.0F;
                    attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
                    attr.clear();
                    attr.setBackground(book, Color.WHITE);
                    attr.hasTopB = true;
                    attr.tbType = 0;
                    attr.tbWidth = 0.25F;
                    attrs[6] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 1;
                    attr.lbWidth = 0.25F;
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                    }
                    // Slot 5 uses left border type 1, and slot 7 switches it back to 0. Both keep
                    // the white background, the top border and any merge flag.
                    attrs[5] = attrSource.getAttrIndex2(attr);
                    attr.hasLeftB = true;
                    attr.lbType = 0;
                    attr.lbWidth = 0.25F;
                    attrs[7] = attrSource.getAttrIndex2(attr);
                    attr.clear();
                    attr.setBold(true);
                    attr.setBackground(book, Color.WHITE);
                    attr.hasBottomB = true;
                    attr.hasTopB = true;
                    attr.bbType = 0;
                    attr.tbType = 0;
                    attr.bbWidth = 0.25F;
                    attr.tbWidth = 0.25F;
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                    attrs[10] = attrSource.getAttrIndex2(attr);
                    break;

                // Any other detailLevel leaves every slot at -2 unless the cell is merged. In that
                // case slots 0, 2 and 5 share one index holding only the merge flag and alignment.
                default:
                    if (hasMergedCell) {
                        attr.setMerge(true);
                        attr.hasHorAlign = true;
                        attr.horAlign = 2;
                        attrs[5] = (attrs[2] = (attrs[0] = attrSource.getAttrIndex2(attr)));
                    }
                    break;
            }
        } else {
            // This branch sets no background or font. Slots 1 and 6 carry only a top border, and
            // the left border is added next for slots 0, 5 and 7.
            attr.hasTopB = true;
            attr.tbType = 0;
            attr.tbWidth = 0.25F;
            attrs[1] = (attrs[6] = attrSource.getAttrIndex2(attr));
            attr.hasLeftB = true;
            attr.lbType = 0;
            attr.lbWidth = 0.25F;
            attrs[7] = (attrs[5] = (attrs[0] = attrSource.getAttrIndex2(attr)));
            // Slot 2 matches slot 0 unless the cell is merged, in which case it also gets a bottom
            // border.
            if (!hasMergedCell) {
                attrs[2] = attrSource.getAttrIndex2(attr);
            } else {
                attr.hasBottomB = true;
                attr.bbType = 0;
                attr.bbWidth = 0.25F;
                attrs[2] = attrSource.getAttrIndex2(attr);
            }
            attr.clear();
            attr.hasLeftB = true;
            attr.lbType = 0;
            attr.lbWidth = 0.25F;
            attrs[3] = (attrs[8] = attrSource.getAttrIndex2(attr));
            attr.clear();
            attr.hasBottomB = true;
            attr.hasRightB = true;
            attr.hasLeftB = true;
            attr.bbType = 0;
            attr.rbType = 0;
            attr.lbType = 0;
            attr.bbWidth = 0.25F;
            attr.rbWidth = 0.25F;
            attr.lbWidth = 0.25F;
            attrs[4] = (attrs[9] = attrSource.getAttrIndex2(attr));
            attr.clear();
            attr.hasBottomB = true;
            attr.hasTopB = true;
            attr.bbType = 0;
            attr.tbType = 0;
            attr.bbWidth = 0.25F;
            attr.tbWidth = 0.25F;
            // A merged cell also gives slot 10 a left border.
            if (hasMergedCell) {
                attr.hasLeftB = true;
                attr.lbType = 0;
                attr.lbWidth = 0.25F;
                attr.lbWidth = 0.25F;
            }
            attrs[10] = attrSource.getAttrIndex2(attr);
            attr.clear();
            // Slot 11, with top, left and bottom borders, is set only in this branch.
            attr.hasBottomB = true;
            attr.hasLeftB = true;
            attr.hasTopB = true;
            attr.bbType = 0;
            attr.lbType = 0;
            attr.tbType = 0;
            attr.bbWidth = 0.25F;
            attr.lbWidth = 0.25F;
            attr.tbWidth = 0.25F;
            attrs[11] = attrSource.getAttrIndex2(attr);
        }
        return attrs;
    }

    /**
     * Adds the numeric columns of leaf rows into rowData, walking nested Vectors. A Vector whose
     * first element is an Object[] counts as a leaf, and only that first element is read. At depth
     * 0 only the child at index number is followed; at any other depth every child is walked.
     * Depth drops by one per level, so after the depth-0 step it is negative and every lower level
     * is walked in full. For example, depth 1 walks all children at depth 0, and each of those
     * follows only its child at number.
     */
    private void accumulateTotals(Vector vector, Object[] rowData, int depth, int number) {
        int m = vector.size();
        // An empty Vector adds nothing and leaves rowData unchanged.
        if (m == 0) {
            return;
        }
        if (vector.get(0) instanceof Object[]) {
            Object[] obj = (Object[])vector.get(0);
            int n = obj.length;
            // rowData must be at least as long as the leaf row, or indexing throws
            // ArrayIndexOutOfBoundsException. The walk runs from the last column to the first.
            while (--n >= 0) {
                if (obj[n] instanceof Number) {
                    // The first number seen in a column is stored as it is and keeps its type, for
                    // example an Integer 3. A later addition replaces it with a Double, so 3 plus
                    // 4 gives 7.0.
                    if (rowData[n] == null) {
                        rowData[n] = obj[n];
                    } else if (rowData[n] instanceof Number) {
                        rowData[n] = new Double(((Number) rowData[n]).doubleValue() +
                                ((Number) obj[n]).doubleValue());
                    }
                }
            }
            return;
        }
        if (depth == 0) {
            // At depth 0, vector.get throws if number lies outside 0 to m-1. Every non-leaf
            // element must be a Vector, or the cast throws ClassCastException.
            accumulateTotals((Vector)(vector.get(number)), rowData, depth - 1, number);
        } else {
            for (int i = 0; i < m; i++) {
                accumulateTotals((Vector)(vector.get(i)), rowData, depth - 1, number);
            }
        }
    }

}
