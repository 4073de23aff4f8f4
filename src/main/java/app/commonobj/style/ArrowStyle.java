/*
 * Holds a set of nine line slots (end, start, mid, first, single, second, third, fourth, fifth),
 * each with an index, width and colour, plus per-slot flags for set, default (DEFAULT_HEAD) and
 * changed, and a group of shape and appearance flags. The second to fifth slots are gated by kind
 * and by four shape flags (hasEnd, hasStart, endHeadOn, startHeadOn), and the single slot is
 * reached through the second-slot accessors under kind 1. Gated setters silently drop values and
 * gated getters return null, -1 or -1.0F when the gate is closed, so setKind and the shape flags
 * must come before writing those slots. The get*Head methods build ArrowHead values from the three
 * fields, and computeHeadKind classifies the whole set from those heads. resetDefaults, run by the
 * constructor, puts indices at -1, widths at 0 and colours at null; the trailing methods read the
 * slot colours as border-side colours.
 */
package app.commonobj.style;

import com.android.java.awt.Color;

/**
 * The arrow styles.
 */
public class ArrowStyle implements Cloneable {

    // Head handed out for a slot that is marked as default.
    public static final ArrowHead DEFAULT_HEAD = new ArrowHead(0, new Color(161, 161, 161), 4.5F);

    /**
     * Decides which slots are reachable: resetDefaults sets -1, kind 1 routes the second-slot
     * accessors to the single fields when inline, kinds 2 and 3 open the second to fifth slots
     * (kind 2 only with matching shape flags), and computeHeadKind returns shapeVariant unchanged
     * for kind 0.
     */
    private int kind;
    /**
     * computeHeadKind returns this as-is for kind 0, and for any other kind returns 2 early when
     * it equals 2, provided rounded and hasMid did not answer first.
     */
    private int shapeVariant;
    private int joinStyle;
    private int capStyle;
    private int dashType;
    private int dashPattern;

    /**
     * An index of -1 means the slot holds no head, so getEndHead returns null unless endDefault is
     * on; resetDefaults and setEndHead(null) both put it back to -1.
     */
    private int endIndex; // End arrow.
    private int startIndex; // Start arrow.
    private int midIndex; // Middle arrow.
    /**
     * The first, single and second to fifth slots keep the same rule that -1 means empty; the
     * single slot is used by kind 1 with inline, through setSecondHead and getSecondHead.
     */
    private int firstIndex;
    private int singleIndex;
    private int secondIndex;
    private int thirdIndex;
    private int fourthIndex;
    private int fifthIndex;

    /**
     * Widths are 0f after resetDefaults; the -1.0F that gated getters return marks a closed slot
     * and does not depend on the stored width.
     */
    private float endWidth; // End arrow width.
    private float startWidth; // Start arrow width.
    private float midWidth; // Middle arrow width.
    private float firstWidth;
    private float singleWidth;
    private float secondWidth;
    private float thirdWidth;
    private float fourthWidth;
    private float fifthWidth;

    /**
     * Null after resetDefaults, and the sheet-dialog methods read null as the automatic colour.
     * isUniform, isIndexUniform, computeHeadKind and the *ColorChecked setters compare colours
     * with ==, while getCellColor uses equals.
     */
    private Color endColor; // End arrow color.
    private Color startColor; // Start arrow color.
    private Color midColor; // Middle arrow color.
    private Color firstColor;
    private Color singleColor;
    private Color secondColor;
    private Color thirdColor;
    private Color fourthColor;
    private Color fifthColor;

    // whether a head is set
    private boolean firstSet;
    /**
     * Set flags are written as index >= 0 by the *IndexChecked setters and the prepare methods, as
     * true by setFirstIndex and the gated setSecond/Third/Fourth/FifthIndex, and cleared by
     * clearState and resetDefaults; for kinds 2 and 3 the second to fifth getters report false
     * when all four shape flags are off.
     */
    private boolean endSet;
    private boolean startSet;
    private boolean midSet;
    private boolean singleSet;
    private boolean secondSet;
    private boolean thirdSet;
    private boolean fourthSet;
    private boolean fifthSet;

    // whether a head uses DEFAULT_HEAD
    private boolean firstDefault;
    /**
     * When on, the slot's get*Head returns DEFAULT_HEAD, and its is*Changed getters stop counting
     * baseVisible, so they depend on the slot's own change flag alone.
     */
    private boolean endDefault;
    private boolean startDefault;
    private boolean midDefault;
    private boolean secondDefault;
    private boolean thirdDefault;
    private boolean fourthDefault;
    private boolean fifthDefault;

    // change flags
    private boolean firstIndexChanged;
    private boolean firstColorChanged;
    private boolean firstWidthChanged;
    /**
     * Change flags come either from a *Checked setter, which compares the new value with the old
     * one, or from a direct setter; each is*Changed getter ORs its flag with baseVisible &&
     * !slotDefault.
     */
    private boolean endIndexChanged;
    private boolean endColorChanged;
    private boolean endWidthChanged;
    private boolean startIndexChanged;
    private boolean startColorChanged;
    private boolean startWidthChanged;
    private boolean midIndexChanged;
    private boolean midColorChanged;
    private boolean midWidthChanged;
    private boolean secondIndexChanged;
    private boolean secondColorChanged;
    private boolean secondWidthChanged;
    private boolean thirdIndexChanged;
    private boolean thirdColorChanged;
    private boolean thirdWidthChanged;
    private boolean fourthIndexChanged;
    private boolean fourthColorChanged;
    private boolean fourthWidthChanged;
    private boolean fifthIndexChanged;
    private boolean fifthColorChanged;
    private boolean fifthWidthChanged;

    // whether a slot's mixed (DEFAULT_HEAD) state was changed by the user
    private boolean midDefaultChanged;
    private boolean firstDefaultChanged;
    private boolean endDefaultChanged;
    private boolean startDefaultChanged;
    private boolean secondDefaultChanged;
    private boolean thirdDefaultChanged;
    private boolean fourthDefaultChanged;
    private boolean fifthDefaultChanged;

    /**
     * When true, every is*Changed getter reports true for any slot whose default flag is off, even
     * if that slot's own change flag is false; written through setBase.
     */
    private boolean baseVisible;
    private boolean filled;
    private boolean stroked;
    private boolean highlighted;
    /**
     * When on, and rounded is off, computeHeadKind returns 4 without looking at any slot.
     */
    private boolean hasMid;
    private boolean dashed;
    private boolean dashedEnd;
    private boolean dashedSpan;
    private boolean locked;
    private boolean mirrored;
    private boolean cornerStyled;
    private boolean outlinedStart;
    private boolean drawnAtStart;
    private boolean bordered;
    private boolean outlined;
    private boolean visibleEnd;
    private boolean filledSpan;

    // arrow shape
    private boolean hasStart;
    /**
     * hasStart, hasEnd, endHeadOn and startHeadOn open the second to fifth slots: under kind 2 the
     * second slot needs endHeadOn or startHeadOn, the third needs hasStart or startHeadOn, and the
     * fourth and fifth set and default flags need any of the four. setRangeType turns on at most
     * one pair.
     */
    private boolean hasEnd;
    private boolean startHeadOn;
    private boolean endHeadOn;
    private boolean inline;
    /**
     * flipped, outward, tailFlipped and bevel give getHeadKind's answer for kind 3, as 1 to 4 in
     * that priority; flipped and hasEnd also steer computeHeadKind's uniform-index branch.
     */
    private boolean flipped;
    private boolean tailFlipped;
    private boolean outward;
    private boolean bevel;
    private boolean rounded;

    /**
     * Constructor.
     */
    public ArrowStyle() {
        // The fields already hold zero, false and null by Java defaults; resetDefaults moves
        // indices and style codes to -1 so an empty slot reads as none rather than as index 0.
        resetDefaults();
    }

    /**
     * Checks all four arrows have the same width and color.
     */
    private boolean isUniform() {
        // Looks only at the end, start, mid and first slots; widths are compared with float == and
        // colours by reference, so two distinct Color objects with equal values do not match,
        // while two null colours do.
        return this.endWidth == this.startWidth && this.startWidth == this.midWidth
                && this.midWidth == this.firstWidth && this.endColor == this.startColor
                && this.startColor == this.midColor && this.midColor == this.firstColor;
    }

    /**
     * Checks if the four arrows form a symmetrical pair.
     */
    private boolean isSymmetricPair() {
        // True in two cases, both needing isUniform: the indices alternate within one of the pairs
        // 8/9, 11/12, 14/15, 20/21 or 22/23 (mid equals end, start equals first, the two being the
        // pair's members in either order), or all four indices are equal, non-negative and outside
        // those ten values. Example: mid 11, start 12, end 11, first 12 gives true; all four 5
        // gives true; all four 8 gives false.
        if (isUniform()) {
            if ((this.midIndex == 8 && this.startIndex == 9 && this.endIndex == 8
                    && this.firstIndex == 9)
                    || (this.midIndex == 9 && this.startIndex == 8 && this.endIndex == 9
                    && this.firstIndex == 8) || (this.midIndex == 11 && this.startIndex == 12
                    && this.endIndex == 11 && this.firstIndex == 12) || (this.midIndex == 12
                    && this.startIndex == 11 && this.endIndex == 12 && this.firstIndex == 11)
                    || (this.midIndex == 14 && this.startIndex == 15 && this.endIndex == 14
                    && this.firstIndex == 15) || (this.midIndex == 15 && this.startIndex == 14
                    && this.endIndex == 15 && this.firstIndex == 14) || (this.midIndex == 20
                    && this.startIndex == 21 && this.endIndex == 20 && this.firstIndex == 21)
                    || (this.midIndex == 21 && this.startIndex == 20 && this.endIndex == 21
                    && this.firstIndex == 20) || (this.midIndex == 22 && this.startIndex == 23
                    && this.endIndex == 22 && this.firstIndex == 23) || (this.midIndex == 23
                    && this.startIndex == 22 && this.endIndex == 23 && this.firstIndex == 22)) {
                return true;
            }
            // The second case: isIndexUniform repeats the width and colour check and adds that
            // every index is equal and at least 0.
            if (isIndexUniform() && this.midIndex != 8 && this.midIndex != 9 && this.midIndex != 11
                    && this.midIndex != 12 && this.midIndex != 14 && this.midIndex != 15
                    && this.midIndex != 20 && this.midIndex != 21 && this.midIndex != 22
                    && this.midIndex != 23) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if all four arrows are set with the same index, stroke
     * width and color.
     */
    private boolean isIndexUniform() {
        // Needs every index >= 0, so any empty slot (-1) makes this false; the width and colour
        // tests are the same as isUniform's, with colours compared by reference.
        if (this.midIndex >= 0 && this.firstIndex >= 0 && this.endIndex >= 0 && this.startIndex >= 0
                && (this.midIndex == this.firstIndex && this.firstIndex == this.endIndex
                && this.endIndex == this.startIndex)
                && this.endWidth == this.startWidth && this.startWidth == this.midWidth
                && this.midWidth == this.firstWidth && this.endColor == this.startColor
                && this.startColor == this.midColor && this.midColor == this.firstColor) {
            return true;
        }
        return false;
    }

    /**
     * Gated by kind only: kinds 2 and 3 return the stored colour and any other kind gets null
     * whatever is stored. getFourthIndex (-1), getFourthWidth (-1.0F) and the fifth-slot getters
     * follow the same pattern.
     */
    public Color getFourthColor() {
        if (this.kind == 2) {
            return fourthColor;
        }
        if (this.kind == 3) {
            return fourthColor;
        }
        return null;
    }

    /**
     * Example: after setBase(true) with endDefault false this returns true even if
     * setEndIndexChanged was never called; once endDefault is on it depends on endIndexChanged
     * alone.
     */
    public boolean isEndIndexChanged() {
        return endIndexChanged || this.baseVisible && !endDefault;
    }

    public void setFirstDefault(boolean firstDefault) {
        this.firstDefault = firstDefault;
    }

    /**
     * Ignored unless kind is 2 or 3, so kind must be set first; setOutlinedStart, setMirrored,
     * setDrawnAtStart, setBordered, setOutlined, setVisibleEnd and setFilledSpan use the same
     * kind-only gate.
     */
    public void setCornerStyled(boolean cornerStyled) {
        if (this.kind == 3 || this.kind == 2) {
            this.cornerStyled = cornerStyled;
        }
    }

    /**
     * No gate and no set flag: this writes the single slot directly under any kind, and singleSet
     * changes only through setSecondSet under kind 1.
     */
    public void setSingleIndex(int singleIndex) {
        this.singleIndex = singleIndex;
    }

    public int getFourthIndex() {
        if (this.kind == 2) {
            return fourthIndex;
        }
        if (this.kind == 3) {
            return fourthIndex;
        }
        return -1;
    }

    public boolean isEndWidthChanged() {
        return endWidthChanged || this.baseVisible && !endDefault;
    }

    public void setOutlinedStart(boolean outlinedStart) {
        if (this.kind == 3 || this.kind == 2) {
            this.outlinedStart = outlinedStart;
        }
    }

    /**
     * Gate: kind 2 needs hasStart or startHeadOn, kind 3 always passes, and any other kind drops
     * the value. The following setThirdSet call always passes for kind 2, but for kind 3 it needs
     * one of the four shape flags, so with all of them off the index is stored while thirdSet
     * stays as it was.
     */
    public void setThirdIndex(int thirdIndex) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdIndex = thirdIndex;
            setThirdSet(true);
        }
    }

    public void setSingleWidth(float singleWidth) {
        this.singleWidth = singleWidth;
    }

    /**
     * Kind 1 answers with singleSet. Kind 2 returns false unless startHeadOn, endHeadOn or hasEnd
     * is on; kind 3 also accepts hasStart; any other kind gives false.
     */
    public boolean isSecondSet() {
        if (this.kind == 1) {
            return singleSet;
        }
        if (this.kind == 2) {
            if (!startHeadOn && !endHeadOn && !hasEnd) {
                return false;
            }
            return secondSet;
        }
        if (this.kind == 3) {
            if (!startHeadOn && !endHeadOn && !hasStart && !hasEnd) {
                return false;
            }
            return secondSet;
        }
        return false;
    }

    public void setFirstIndexChanged(boolean firstIndexChanged) {
        this.firstIndexChanged = firstIndexChanged;
    }

    /**
     * Same gate as setThirdIndex; a call made while the gate is closed leaves the flag as it was
     * instead of clearing it.
     */
    public void setThirdIndexChanged(boolean thirdIndexChanged) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdIndexChanged = thirdIndexChanged;
        }
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public float getFourthWidth() {
        if (this.kind == 2) {
            return fourthWidth;
        }
        if (this.kind == 3) {
            return fourthWidth;
        }
        return -1.0F;
    }

    /**
     * Kind 2 with neither endHeadOn nor startHeadOn returns false before reading any flag; every
     * other kind, including 1 and -1, falls through to the flag-or-baseVisible test.
     */
    public boolean isSecondColorChanged() {
        if (this.kind == 2 && !endHeadOn && !startHeadOn) {
            return false;
        }
        return secondColorChanged || this.baseVisible && !secondDefault;
    }

    /**
     * Writes the index only: setFirstIndex also marks firstSet, and setFirstIndexChecked also
     * records the change flag.
     */
    public void setFirstIndexRaw(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setThirdWidth(float thirdWidth) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdWidth = thirdWidth;
        }
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Kind 2 returns the flag when startHeadOn, endHeadOn or hasEnd is on. For every other kind
     * the flag is returned when kind is 1 with inline or when any of the four shape flags is on,
     * so kinds 0 and -1 can report it too.
     */
    public boolean isSecondDefault() {
        if (this.kind == 2) {
            if (!startHeadOn && !endHeadOn && !hasEnd) {
                return false;
            }
            return secondDefault;
        }
        if (this.kind == 1 && inline || startHeadOn || endHeadOn || hasStart || hasEnd) {
            return secondDefault;
        }
        return false;
    }

    public void setFirstWidth(float firstWidth) {
        this.firstWidth = firstWidth;
    }

    public void setThirdWidthChanged(boolean thirdWidthChanged) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdWidthChanged = thirdWidthChanged;
        }
    }

    public float getEndWidth() {
        return endWidth;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setFirstWidthChanged(boolean firstWidthChanged) {
        this.firstWidthChanged = firstWidthChanged;
    }

    public void setJoinStyle(int joinStyle) {
        this.joinStyle = joinStyle;
    }

    /**
     * secondDefault is checked before any gate, so DEFAULT_HEAD comes back even when the slot is
     * otherwise closed. Kind 1 with inline builds from the single fields; kind 3, and kind 2 with
     * endHeadOn or startHeadOn, build from the second fields; an index of -1 or any other case
     * gives null. Each call builds a new ArrowHead.
     */
    public ArrowHead getSecondHead() {
        if (secondDefault) {
            return DEFAULT_HEAD;
        }
        if (this.kind == 1 && inline) {
            if (singleIndex == -1) {
                return null;
            }
            return new ArrowHead(singleIndex, singleColor, singleWidth);
        }
        // Reached by kind 1 without inline and by every other kind; only kind 3, or kind 2 with
        // endHeadOn or startHeadOn, gets past this.
        if (this.kind != 3 && (this.kind != 2 || !startHeadOn && !endHeadOn)) {
            return null;
        }
        if (secondIndex == -1) {
            return null;
        }
        return new ArrowHead(secondIndex, secondColor, secondWidth);
    }

    public boolean isSecondIndexChanged() {
        if (this.kind == 2 && !endHeadOn && !startHeadOn) {
            return false;
        }
        return secondIndexChanged || this.baseVisible && !secondDefault;
    }

    public void setConnected(boolean connected) {
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    /**
     * Kind 1 gets null here; its single-slot colour comes from getSecondHead or getSingleColor.
     */
    public Color getSecondColor() {
        if (this.kind == 2) {
            if (!endHeadOn && !startHeadOn) {
                return null;
            }
            return secondColor;
        }
        if (this.kind == 3) {
            return secondColor;
        }
        return null;
    }

    public boolean isSecondWidthChanged() {
        if (this.kind == 2 && !endHeadOn && !startHeadOn) {
            return false;
        }
        return secondWidthChanged || this.baseVisible && !secondDefault;
    }

    public void setHasStart(boolean hasStart) {
        this.hasStart = hasStart;
    }

    public void setCapStyle(int capStyle) {
        this.capStyle = capStyle;
    }

    /**
     * Kind 1 reads singleIndex without checking inline; kind 2 returns -1 unless endHeadOn or
     * startHeadOn is on; kind 3 returns the stored index; any other kind gets -1.
     */
    public int getSecondIndex() {
        if (this.kind == 1) {
            return singleIndex;
        }
        if (this.kind == 2) {
            if (!endHeadOn && !startHeadOn) {
                return -1;
            }
            return secondIndex;
        }
        if (this.kind == 3) {
            return secondIndex;
        }
        return -1;
    }

    /**
     * Kind 2 accepts startHeadOn, hasStart or hasEnd but not endHeadOn alone, the same test as
     * setThirdSet; kind 3 accepts any of the four flags; other kinds give false.
     */
    public boolean isThirdSet() {
        if (this.kind == 2) {
            if (!startHeadOn && !hasStart && !hasEnd) {
                return false;
            }
            return thirdSet;
        }
        if (this.kind == 3) {
            if (!startHeadOn && !hasStart && !endHeadOn && !hasEnd) {
                return false;
            }
            return thirdSet;
        }
        return false;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setDashedEnd(boolean dashedEnd) {
        this.dashedEnd = dashedEnd;
    }

    public float getSecondWidth() {
        if (this.kind == 2) {
            if (!endHeadOn && !startHeadOn) {
                return -1.0F;
            }
            return secondWidth;
        }
        if (this.kind == 3) {
            return secondWidth;
        }
        return -1.0F;
    }

    /**
     * Built like the second-slot version, but kind 2's gate here is hasStart or startHeadOn, as in
     * getThirdIndex.
     */
    public boolean isThirdColorChanged() {
        if (this.kind == 2 && !hasStart && !startHeadOn) {
            return false;
        }
        return thirdColorChanged || this.baseVisible && !thirdDefault;
    }

    public void setTailFlipped(boolean tailFlipped) {
        this.tailFlipped = tailFlipped;
    }

    public void setDashType(int dashType) {
        this.dashType = dashType;
    }

    /**
     * thirdDefault is checked first; after that only kind 3, or kind 2 with startHeadOn or
     * hasStart, builds a head, and an index of -1 gives null.
     */
    public ArrowHead getThirdHead() {
        if (thirdDefault) {
            return DEFAULT_HEAD;
        }
        if (this.kind != 3 && (this.kind != 2 || !startHeadOn && !hasStart)) {
            return null;
        }
        if (thirdIndex == -1) {
            return null;
        }
        return new ArrowHead(thirdIndex, thirdColor, thirdWidth);
    }

    /**
     * Kind 2 returns the flag when startHeadOn, hasStart or hasEnd is on. Every other kind, not
     * only 3, returns it when any shape flag is on.
     */
    public boolean isThirdDefault() {
        if (this.kind == 2) {
            if (!startHeadOn && !hasStart && !hasEnd) {
                return false;
            }
            return thirdDefault;
        }
        if (!startHeadOn && !endHeadOn && !hasStart && !hasEnd) {
            return false;
        }
        return thirdDefault;
    }

    public void setOutward(boolean outward) {
        this.outward = outward;
    }

    public void setDashedSpan(boolean dashedSpan) {
        this.dashedSpan = dashedSpan;
    }

    public Color getThirdColor() {
        if (this.kind == 2) {
            if (!hasStart && !startHeadOn) {
                return null;
            }
            return thirdColor;
        }
        if (this.kind == 3) {
            return thirdColor;
        }
        return null;
    }

    public boolean isCornerStyled() {
        return cornerStyled;
    }

    public void setBevel(boolean bevel) {
        this.bevel = bevel;
    }

    public void setDashPattern(int dashPattern) {
        this.dashPattern = dashPattern;
    }

    public int getThirdIndex() {
        if (this.kind == 2) {
            if (!hasStart && !startHeadOn) {
                return -1;
            }
            return thirdIndex;
        }
        if (this.kind == 3) {
            return thirdIndex;
        }
        return -1;
    }

    public boolean isThirdIndexChanged() {
        if (this.kind == 2 && !hasStart && !startHeadOn) {
            return false;
        }
        return thirdIndexChanged || this.baseVisible && !thirdDefault;
    }

    public void setHasEnd(boolean hasEnd) {
        this.hasEnd = hasEnd;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public float getThirdWidth() {
        if (this.kind == 2) {
            if (!hasStart && !startHeadOn) {
                return -1.0F;
            }
            return thirdWidth;
        }
        if (this.kind == 3) {
            return thirdWidth;
        }
        return -1.0F;
    }

    public boolean isThirdWidthChanged() {
        if (this.kind == 2 && !hasStart && !startHeadOn) {
            return false;
        }
        return thirdWidthChanged || this.baseVisible && !thirdDefault;
    }

    /**
     * Changing a shape flag does not move stored values: a second or third slot value written
     * earlier shows up in the getters again once its flags are turned back on.
     */
    public void setStartHeadOn(boolean startHeadOn) {
        this.startHeadOn = startHeadOn;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public int getJoinStyle() {
        return joinStyle;
    }

    public boolean isDashed() {
        return dashed;
    }

    public void setEndHeadOn(boolean endHeadOn) {
        this.endHeadOn = endHeadOn;
    }

    /**
     * Null sets only the index to -1 and leaves the previous colour and width in the fields; a
     * non-null head has its index, colour and width read into the three fields.
     */
    public void setStartHead(ArrowHead startHead) {
        if (startHead == null) {
            this.startIndex = -1;
        } else {
            this.startIndex = startHead.getIndex();
            this.startColor = startHead.getColor();
            this.startWidth = startHead.getWidth();
        }
    }

    public int getCapStyle() {
        return capStyle;
    }

    public boolean isDashedEnd() {
        return dashedEnd;
    }

    public void setEndHead(ArrowHead endHead) {
        if (endHead == null) {
            this.endIndex = -1;
        } else {
            this.endIndex = endHead.getIndex();
            this.endColor = endHead.getColor();
            this.endWidth = endHead.getWidth();
        }
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
    }

    public int getDashType() {
        return dashType;
    }

    public boolean isDashedSpan() {
        return dashedSpan;
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
    }

    public void setStartColorChanged(boolean startColorChanged) {
        this.startColorChanged = startColorChanged;
    }

    public int getDashPattern() {
        return dashPattern;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setEndColorChanged(boolean endColorChanged) {
        this.endColorChanged = endColorChanged;
    }

    public void setStartSet(boolean startSet) {
        this.startSet = startSet;
    }

    /**
     * The start, end, mid and first heads have no kind gate: the default flag is checked first, an
     * index of -1 gives null, and otherwise a new ArrowHead is built from the three fields.
     */
    public ArrowHead getStartHead() {
        if (startDefault) {
            return DEFAULT_HEAD;
        }
        if (startIndex == -1) {
            return null;
        }
        return new ArrowHead(startIndex, startColor, startWidth);
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setEndSet(boolean endSet) {
        this.endSet = endSet;
    }

    /**
     * The change flag is recorded before the store so the comparison sees the old colour; the
     * comparison is by reference, so an equal but distinct Color counts as a change. Example: old
     * null and new null give false.
     */
    public void setStartColorChecked(Color startColorChecked) {
        setStartColorChanged(this.startColor != startColorChecked);
        setStartColor(startColorChecked);
    }

    public Color getStartColor() {
        return startColor;
    }

    public boolean isStartSet() {
        return startSet;
    }

    /**
     * Order matters because the change flag compares with the value before it is overwritten.
     * Example: endIndex -1, call with 3 gives endIndexChanged true, endIndex 3, endSet true;
     * calling again with 3 gives changed false; calling with -1 then gives changed true and endSet
     * false.
     */
    public void setEndIndexChecked(int endIndexChecked) {
        setEndIndexChanged(this.endIndex != endIndexChecked);
        setEndIndexRaw(endIndexChecked);
        setEndSet(endIndexChecked >= 0);
    }

    public void setStartIndexChecked(int startIndexChecked) {
        setStartIndexChanged(this.startIndex != startIndexChecked);
        setStartIndexRaw(startIndexChecked);
        setStartSet(startIndexChecked >= 0);
    }

    /**
     * Same as getFourthHead: fifthDefault first, then kinds 2 and 3 only, with -1 giving null; no
     * shape flag is needed here, unlike setFifthSet and setFifthDefault.
     */
    public ArrowHead getFifthHead() {
        if (fifthDefault) {
            return DEFAULT_HEAD;
        }
        if (this.kind != 2 && this.kind != 3) {
            return null;
        }
        if (fifthIndex == -1) {
            return null;
        }
        return new ArrowHead(fifthIndex, fifthColor, fifthWidth);
    }

    public boolean isStartColorChanged() {
        return startColorChanged || this.baseVisible && !startDefault;
    }

    /**
     * Float != compares exact values, so any difference in the last bits counts as a change; width
     * setters never touch a set flag.
     */
    public void setEndWidthChecked(float endWidthChecked) {
        setEndWidthChanged(this.endWidth != endWidthChecked);
        setEndWidth(endWidthChecked);
    }

    public void setStartWidthChecked(float startWidthChecked) {
        setStartWidthChanged(this.startWidth != startWidthChecked);
        setStartWidth(startWidthChecked);
    }

    public Color getFifthColor() {
        if (this.kind == 2) {
            return fifthColor;
        }
        if (this.kind == 3) {
            return fifthColor;
        }
        return null;
    }

    /**
     * No kind check: the shape-flag test alone decides here, while setFifthSet writes the flag
     * only under kinds 2 and 3.
     */
    public boolean isFifthSet() {
        if (!startHeadOn && !hasStart && !endHeadOn && !hasEnd) {
            return false;
        }
        return fifthSet;
    }

    /**
     * The whole call is ignored unless kind is 2 or 3; null sets only the index to -1 and keeps
     * the previous colour and width.
     */
    public void setFourthHead(ArrowHead fourthHead) {
        if (this.kind == 2 || this.kind == 3) {
            if (fourthHead == null) {
                this.fourthIndex = -1;
            } else {
                this.fourthIndex = fourthHead.getIndex();
                this.fourthColor = fourthHead.getColor();
                this.fourthWidth = fourthHead.getWidth();
            }
        }
    }

    public void setFifthHead(ArrowHead fifthHead) {
        if (this.kind == 2 || this.kind == 3) {
            if (fifthHead == null) {
                this.fifthIndex = -1;
            } else {
                this.fifthIndex = fifthHead.getIndex();
                this.fifthColor = fifthHead.getColor();
                this.fifthWidth = fifthHead.getWidth();
            }
        }
    }

    public int getFifthIndex() {
        if (this.kind == 2) {
            return fifthIndex;
        }
        if (this.kind == 3) {
            return fifthIndex;
        }
        return -1;
    }

    /**
     * No kind or shape gate, unlike the second- and third-slot versions; the fourth-slot change
     * getters work the same way.
     */
    public boolean isFifthColorChanged() {
        return fifthColorChanged || this.baseVisible && !fifthDefault;
    }

    public void setFourthColor(Color fourthColor) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthColor = fourthColor;
        }
    }

    public void setFifthColor(Color fifthColor) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthColor = fifthColor;
        }
    }

    public float getFifthWidth() {
        if (this.kind == 2) {
            return fifthWidth;
        }
        if (this.kind == 3) {
            return fifthWidth;
        }
        return -1.0F;
    }

    public boolean isFifthDefault() {
        if (!startHeadOn && !endHeadOn && !hasStart && !hasEnd) {
            return false;
        }
        return fifthDefault;
    }

    public void setFourthColorChanged(boolean fourthColorChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthColorChanged = fourthColorChanged;
        }
    }

    public void setFifthColorChanged(boolean fifthColorChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthColorChanged = fifthColorChanged;
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isSpanFilled() {
        return filledSpan;
    }

    /**
     * Writes only under kind 2 or 3 with at least one shape flag on; otherwise the flag keeps its
     * previous value.
     */
    public void setFourthSet(boolean fourthSet) {
        if (this.kind == 2 && (startHeadOn || hasStart || endHeadOn || hasEnd)) {
            this.fourthSet = fourthSet;
        }
        if (this.kind == 3 && (startHeadOn || hasStart || endHeadOn || hasEnd)) {
            this.fourthSet = fourthSet;
        }
    }

    public void setFifthSet(boolean fifthSet) {
        if (this.kind == 2 && (startHeadOn || hasStart || endHeadOn || hasEnd)) {
            this.fifthSet = fifthSet;
        }
        if (this.kind == 3 && (startHeadOn || hasStart || endHeadOn || hasEnd)) {
            this.fifthSet = fifthSet;
        }
    }

    public float getStartWidth() {
        return startWidth;
    }

    public boolean isFifthIndexChanged() {
        return fifthIndexChanged || this.baseVisible && !fifthDefault;
    }

    /**
     * Same gate as setFourthSet, written as one conditional: kind 2 or 3 and any of the four shape
     * flags.
     */
    public void setFourthDefault(boolean fourthDefault) {
        if (this.kind == 2 ? startHeadOn || endHeadOn || hasStart || hasEnd
                : this.kind == 3 && (startHeadOn || endHeadOn || hasStart || hasEnd)) {
            this.fourthDefault = fourthDefault;
        }
    }

    public void setFifthDefault(boolean fifthDefault) {
        if (this.kind == 2 ? startHeadOn || endHeadOn || hasStart || hasEnd
                : this.kind == 3 && (startHeadOn || endHeadOn || hasStart || hasEnd)) {
            this.fifthDefault = fifthDefault;
        }
    }

    /**
     * Kind 1 returns -1 with inline, else 0. Kind 2 checks hasEnd, hasStart, endHeadOn,
     * startHeadOn in that order and returns 1 to 4 for the first one that is on; kind 3 does the
     * same with flipped, outward, tailFlipped, bevel. Example after setRangeType(3): kind 2 finds
     * endHeadOn and returns 3, kind 3 finds tailFlipped and returns 3. No flag on, or any other
     * kind, gives 0.
     */
    public int getHeadKind() {
        if (this.kind == 1) {
            return this.inline ? -1 : 0;
        }
        if (this.kind == 2) {
            if (hasEnd) return 1;
            if (hasStart) return 2;
            if (endHeadOn) return 3;
            if (startHeadOn) return 4;
            return 0;
        }
        if (this.kind == 3) {
            if (flipped) return 1;
            if (outward) return 2;
            if (tailFlipped) return 3;
            if (bevel) return 4;
        }
        return 0;
    }

    public boolean isFifthWidthChanged() {
        return fifthWidthChanged || this.baseVisible && !fifthDefault;
    }

    public void setVisibleEnd(boolean visibleEnd) {
        if (this.kind == 2) {
            this.visibleEnd = visibleEnd;
        }
        if (this.kind == 3) {
            this.visibleEnd = visibleEnd;
        }
    }

    public void setFilledSpan(boolean filledSpan) {
        if (this.kind == 2) {
            this.filledSpan = filledSpan;
        }
        if (this.kind == 3) {
            this.filledSpan = filledSpan;
        }
    }

    public ArrowHead getMidHead() {
        if (midDefault) {
            return DEFAULT_HEAD;
        }
        if (midIndex == -1) {
            return null;
        }
        return new ArrowHead(midIndex, midColor, midWidth);
    }

    public boolean isStartDefault() {
        return startDefault;
    }

    /**
     * Stores the index under kinds 2 and 3 and then calls setFourthSet(true), which also needs a
     * shape flag; with all four flags off the index is kept but fourthSet does not change.
     */
    public void setFourthIndex(int fourthIndex) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthIndex = fourthIndex;
            setFourthSet(true);
        }
    }

    public void setFifthIndex(int fifthIndex) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthIndex = fifthIndex;
            setFifthSet(true);
        }
    }

    public Color getMidColor() {
        return midColor;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setFourthIndexChanged(boolean fourthIndexChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthIndexChanged = fourthIndexChanged;
        }
    }

    public void setFifthIndexChanged(boolean fifthIndexChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthIndexChanged = fifthIndexChanged;
        }
    }

    /**
     * Shallow copy from Object.clone: primitive fields are copied, while the Color references stay
     * shared with the original. Since the class implements Cloneable the exception cannot arise in
     * practice, so it is rethrown as InternalError.
     */
    @Override
    public Object clone() {
        try {
            return (ArrowStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getKindAlias() {
        return getKind();
    }

    public int getMidIndex() {
        return midIndex;
    }

    public boolean isStartIndexChanged() {
        return startIndexChanged || this.baseVisible && !startDefault;
    }

    public void setFourthWidth(float fourthWidth) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthWidth = fourthWidth;
        }
    }

    public void setFifthWidth(float fifthWidth) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthWidth = fifthWidth;
        }
    }

    public int getShapeVariant() {
        return shapeVariant;
    }

    public float getMidWidth() {
        return midWidth;
    }

    public boolean isStartWidthChanged() {
        return startWidthChanged || this.baseVisible && !startDefault;
    }

    public void setFourthWidthChanged(boolean fourthWidthChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fourthWidthChanged = fourthWidthChanged;
        }
    }

    public void setFifthWidthChanged(boolean fifthWidthChanged) {
        if (this.kind == 2 || this.kind == 3) {
            this.fifthWidthChanged = fifthWidthChanged;
        }
    }

    public int getKind() {
        return kind;
    }

    public Color getSingleColor() {
        return singleColor;
    }

    public boolean isStroked() {
        return stroked;
    }

    public void setEndDefault(boolean endDefault) {
        this.endDefault = endDefault;
    }

    public void setStartDefault(boolean startDefault) {
        this.startDefault = startDefault;
    }

    public int getVariantCopy() {
        return getShapeVariant();
    }

    public float getSingleWidth() {
        return singleWidth;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setDrawnAtStart(boolean drawnAtStart) {
        if (this.kind == 3 || this.kind == 2) {
            this.drawnAtStart = drawnAtStart;
        }
    }

    public void setBordered(boolean bordered) {
        if (this.kind == 3 || this.kind == 2) {
            this.bordered = bordered;
        }
    }

    public ArrowHead getFirstHead() {
        if (firstDefault) {
            return DEFAULT_HEAD;
        }
        if (firstIndex == -1) {
            return null;
        }
        return new ArrowHead(firstIndex, firstColor, firstWidth);
    }

    public boolean isInline() {
        return inline;
    }

    public boolean isMidSet() {
        return midSet;
    }

    public void setEndIndexRaw(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndexRaw(int startIndex) {
        this.startIndex = startIndex;
    }

    public boolean isFilled() {
        return filled;
    }

    public boolean isMidColorChanged() {
        return midColorChanged || this.baseVisible && !midDefault;
    }

    public void setEndIndexChanged(boolean endIndexChanged) {
        this.endIndexChanged = endIndexChanged;
    }

    public void setStartIndexChanged(boolean startIndexChanged) {
        this.startIndexChanged = startIndexChanged;
    }

    public Color getFirstColor() {
        return firstColor;
    }

    public boolean isBaseVisible() {
        return baseVisible;
    }

    public boolean isMidDefault() {
        return midDefault;
    }

    public void setEndWidth(float endWidth) {
        this.endWidth = endWidth;
    }

    public void setStartWidth(float startWidth) {
        this.startWidth = startWidth;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public boolean isFirstSet() {
        return firstSet;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public void setEndWidthChanged(boolean endWidthChanged) {
        this.endWidthChanged = endWidthChanged;
    }

    public void setStartWidthChanged(boolean startWidthChanged) {
        this.startWidthChanged = startWidthChanged;
    }

    public float getFirstWidth() {
        return firstWidth;
    }

    public boolean isFirstColorChanged() {
        return firstColorChanged || this.baseVisible && !firstDefault;
    }

    public boolean isMidIndexChanged() {
        return midIndexChanged || this.baseVisible && !midDefault;
    }

    /**
     * Two separate blocks: kind 1 with inline writes the single fields, and kind 3, or kind 2 with
     * endHeadOn or startHeadOn, writes the second fields; any other case does nothing. Null sets
     * only the index to -1.
     */
    public void setSecondHead(ArrowHead secondHead) {
        if (this.kind == 1 && inline) {
            if (secondHead == null) {
                this.singleIndex = -1;
            } else {
                this.singleIndex = secondHead.getIndex();
                this.singleColor = secondHead.getColor();
                this.singleWidth = secondHead.getWidth();
            }
        }
        if (this.kind == 3 || this.kind == 2 && (startHeadOn || endHeadOn)) {
            if (secondHead == null) {
                this.secondIndex = -1;
            } else {
                this.secondIndex = secondHead.getIndex();
                this.secondColor = secondHead.getColor();
                this.secondWidth = secondHead.getWidth();
            }
        }
    }

    public void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    /**
     * Classifies the slots as a code from 0 to 4 through a fixed order of tests, and the first
     * test that applies returns: rounded gives 0, then hasMid gives 4, kind 0 returns
     * shapeVariant, and shapeVariant 2 gives 2. A non-null fourth or fifth head, including
     * DEFAULT_HEAD from a default flag under any kind, skips everything below and ends at 4.
     */
    public int computeHeadKind() {
        if (rounded) {
            return 0;
        }
        if (hasMid) {
            return 4;
        }
        if (this.kind == 0) {
            return shapeVariant;
        }
        if (shapeVariant == 2) {
            return 2;
        }
        // The head getters apply the kind and shape gates, so a stored second or third index
        // behind a closed gate counts as absent here. With every getter returning null the result
        // is 0.
        if (getFourthHead() == null && getFifthHead() == null) {
            if (getEndHead() == null && getStartHead() == null && getMidHead() == null
                    && getFirstHead() == null && getSecondHead() == null && getThirdHead() == null) {
                return 0;
            }
            // case: all four arrows the same
            if (isIndexUniform() && getSecondHead() == null && getThirdHead() == null) {
                // All four main slots share index, width and colour and there is no second or
                // third head. An index outside the ten paired values gives 2 when flipped is on,
                // else 1. Example: all indices 5 with flipped off gives 1.
                int midIdx = this.midIndex;
                if (midIdx != 8 && midIdx != 9 && midIdx != 11 && midIdx != 12
                        && midIdx != 14 && midIdx != 15 && midIdx != 20 && midIdx != 21
                        && midIdx != 22 && midIdx != 23) {
                    if (getFlipped()) {
                        return 2;
                    }
                    return 1;
                }
                // The index is one of the paired values. Kind 0 has already returned, so only kind
                // 1 or a negative kind reaches 3; kinds 2 and 3 give 4 unless flipped or hasEnd is
                // on, in which case they give 2.
                if (this.kind < 2) {
                    return 3;
                }
                if (!getFlipped() && !getHasEnd()) {
                    return 4;
                }
                return 2;
            }
            // case: same width and color on all four arrows
            if (isUniform() && getSecondHead() == null && getThirdHead() == null) {
                // Same width and colour but unequal indices: 1 when the indices alternate within
                // one pair, else 4. isSymmetricPair's second case cannot hold here, because
                // isIndexUniform already failed. Example: mid 8, start 9, end 8, first 9 gives 1.
                if (isSymmetricPair()) {
                    return 1;
                }
                return 4;
            }
            // case: second/third present
            if (getSecondHead() != null || getThirdHead() != null) {
                // A second or third head exists. With hasStart or outward on, the third head is
                // compared with the end head; otherwise the second head is. Without endHeadOn or
                // tailFlipped, the second head must also match the third head, and thirdIndex must
                // also be 0, for 2 and 3 respectively.
                if (!hasStart && !outward) {
                    if (!endHeadOn && !tailFlipped) {
                        // 2 needs uniform indices and a head that matches the end head through
                        // ArrowHead.matches; 3 needs an index of 0, a width of exactly 0.5, a
                        // colour that is the same reference as endColor, and symmetric main slots.
                        if (getSecondHead() != null && getSecondHead().matches(getThirdHead())
                                && isIndexUniform() && getSecondHead() != null
                                && getSecondHead().matches(getEndHead())) {
                            return 2;
                        }
                        if (secondIndex == 0 && thirdIndex == 0 && isSymmetricPair()
                                && getSecondHead() != null && secondWidth == 0.5
                                && secondColor == endColor) {
                            return 3;
                        }
                    } else {
                        if (isIndexUniform() && getSecondHead() != null
                                && getSecondHead().matches(getEndHead())) {
                            return 2;
                        }
                        if (secondIndex == 0 && isSymmetricPair() && getSecondHead() != null
                                && secondWidth == 0.5 && secondColor == endColor) {
                            return 3;
                        }
                    }
                } else {
                    if (isIndexUniform() && getThirdHead() != null
                            && getThirdHead().matches(getEndHead())) {
                        return 2;
                    }
                    if (thirdIndex == 0 && isSymmetricPair() && getThirdHead() != null
                            && thirdWidth == 0.5 && thirdColor == endColor) {
                        return 3;
                    }
                }
            }
        }
        // Reached when a fourth or fifth head exists, or when no earlier test returned.
        return 4;
    }

    public boolean isFirstDefault() {
        return firstDefault;
    }

    public boolean isMidWidthChanged() {
        return midWidthChanged || this.baseVisible && !midDefault;
    }

    public void setSecondColor(Color secondColor) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondColor = secondColor;
        }
    }

    public void setHasMid(boolean hasMid) {
        this.hasMid = hasMid;
    }

    public boolean getHasStart() {
        return hasStart;
    }

    public boolean isOutlinedStart() {
        return outlinedStart;
    }

    /**
     * Reset default values.
     */
    public void resetDefaults() {
        // Puts the kind, the style codes and every index at -1, widths at 0 and colours at null,
        // and clears the set, default and change flags and most shape flags. mirrored,
        // cornerStyled, outlinedStart, drawnAtStart, bordered, outlined, visibleEnd, filledSpan,
        // the *DefaultChanged flags and the table and sheet border fields are left as they were,
        // so on a reused object they keep their values across a reset.
        kind = -1;
        shapeVariant = -1;
        dashPattern = -1;
        capStyle = -1;
        joinStyle = -1;
        dashType = -1;
        endIndex = -1;
        startIndex = -1;
        midIndex = -1;
        firstIndex = -1;
        singleIndex = -1;
        secondIndex = -1;
        thirdIndex = -1;
        fourthIndex = -1;
        fifthIndex = -1;
        endWidth = 0f;
        startWidth = 0f;
        midWidth = 0f;
        firstWidth = 0f;
        singleWidth = 0f;
        secondWidth = 0f;
        thirdWidth = 0f;
        fourthWidth = 0f;
        fifthWidth = 0f;
        endColor = null;
        midColor = null;
        firstColor = null;
        startColor = null;
        singleColor = null;
        secondColor = null;
        thirdColor = null;
        fourthColor = null;
        fifthColor = null;
        midSet = false;
        endSet = false;
        startSet = false;
        firstSet = false;
        singleSet = false;
        secondSet = false;
        thirdSet = false;
        fourthSet = false;
        fifthSet = false;
        filled = false;
        baseVisible = false;
        firstIndexChanged = false;
        firstColorChanged = false;
        firstWidthChanged = false;
        endIndexChanged = false;
        endColorChanged = false;
        endWidthChanged = false;
        startIndexChanged = false;
        startColorChanged = false;
        startWidthChanged = false;
        midIndexChanged = false;
        midColorChanged = false;
        midWidthChanged = false;
        secondIndexChanged = false;
        secondColorChanged = false;
        secondWidthChanged = false;
        thirdIndexChanged = false;
        thirdColorChanged = false;
        thirdWidthChanged = false;
        fourthIndexChanged = false;
        fourthColorChanged = false;
        fourthWidthChanged = false;
        fifthIndexChanged = false;
        fifthColorChanged = false;
        fifthWidthChanged = false;
        endDefault = false;
        midDefault = false;
        startDefault = false;
        firstDefault = false;
        secondDefault = false;
        thirdDefault = false;
        fourthDefault = false;
        fifthDefault = false;
        dashed = false;
        dashedEnd = false;
        dashedSpan = false;
        locked = false;
        startHeadOn = false;
        hasEnd = false;
        hasStart = false;
        endHeadOn = false;
        outward = false;
        tailFlipped = false;
        flipped = false;
        bevel = false;
        inline = false;
        stroked = false;
        hasMid = false;
        rounded = false;
        highlighted = false;
    }

    public void setSecondColorChanged(boolean secondColorChanged) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondColorChanged = secondColorChanged;
        }
    }

    public void setMidHead(ArrowHead midHead) {
        if (midHead == null) {
            this.midIndex = -1;
        } else {
            this.midIndex = midHead.getIndex();
            this.midColor = midHead.getColor();
            this.midWidth = midHead.getWidth();
        }
    }

    public boolean isFirstIndexChanged() {
        return firstIndexChanged || this.baseVisible && !firstDefault;
    }

    /**
     * Clears the selection.
     */
    public void clearState() {
        // Clears every set flag directly, then empties the heads through the set*Head methods.
        // Those keep their gates, so the single and second to fifth indices reset only when kind
        // and shape flags open them. Colours, widths and default flags are untouched, so a slot
        // whose default flag is on still returns DEFAULT_HEAD.
        this.midSet = false;
        this.endSet = false;
        this.startSet = false;
        this.firstSet = false;
        this.singleSet = false;
        this.secondSet = false;
        this.thirdSet = false;
        this.fourthSet = false;
        this.fifthSet = false;
        setMidHead(null);
        setEndHead(null);
        setStartHead(null);
        setFirstHead(null);
        setSecondHead(null);
        setThirdHead(null);
        setFourthHead(null);
        setFifthHead(null);
    }

    /**
     * Kind 1 writes singleSet; kind 2 needs startHeadOn, endHeadOn or hasEnd; kind 3 needs any of
     * the four flags. So setSecondIndex under kind 3 with all flags off stores the index without
     * marking the slot set.
     */
    public void setSecondSet(boolean secondSet) {
        if (this.kind == 1) {
            this.singleSet = secondSet;
        }
        if (this.kind == 2 && (startHeadOn || endHeadOn || hasEnd)) {
            this.secondSet = secondSet;
        }
        if (this.kind == 3 && (startHeadOn || endHeadOn || hasStart || hasEnd)) {
            this.secondSet = secondSet;
        }
    }

    public void setMidColor(Color midColor) {
        this.midColor = midColor;
    }

    public boolean getFlipped() {
        return flipped;
    }

    public boolean isFirstWidthChanged() {
        return firstWidthChanged || this.baseVisible && !firstDefault;
    }

    public void setShapeVariant(int shapeVariant) {
        this.shapeVariant = shapeVariant;
    }

    /**
     * Kind 1 with inline passes, kind 2 needs startHeadOn or endHeadOn, and kind 3 needs any shape
     * flag; every other case leaves the flag unchanged.
     */
    public void setSecondDefault(boolean secondDefault) {
        if (this.kind == 1 && inline || (this.kind == 2 ? startHeadOn || endHeadOn
                : this.kind == 3 && (startHeadOn || endHeadOn || hasStart || hasEnd))) {
            this.secondDefault = secondDefault;
        }
    }

    public void setMidColorChanged(boolean midColorChanged) {
        this.midColorChanged = midColorChanged;
    }

    public boolean getTailFlipped() {
        return tailFlipped;
    }

    public boolean isEndSet() {
        return endSet;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setMirrored(boolean mirrored) {
        if (this.kind == 3 || this.kind == 2) {
            this.mirrored = mirrored;
        }
    }

    public void setMidSet(boolean midSet) {
        this.midSet = midSet;
    }

    public boolean isOutward() {
        return outward;
    }

    public boolean isEndColorChanged() {
        return endColorChanged || this.baseVisible && !endDefault;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Gate: kind 2 needs endHeadOn or startHeadOn and kind 3 always passes. Kind 1 is dropped
     * here, so its single slot is written through setSingleIndex or setSecondHead.
     */
    public void setSecondIndex(int secondIndex) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondIndex = secondIndex;
            setSecondSet(true);
        }
    }

    /**
     * Same order as setEndIndexChecked: the change flag compares with the old midIndex before the
     * raw write, and midSet follows whether the new index is at least 0.
     */
    public void setMidIndexChecked(int midIndexChecked) {
        setMidIndexChanged(this.midIndex != midIndexChecked);
        setMidIndexRaw(midIndexChecked);
        setMidSet(midIndexChecked >= 0);
    }

    public boolean isBevel() {
        return bevel;
    }

    public boolean isFourthSet() {
        if (!startHeadOn && !hasStart && !endHeadOn && !hasEnd) {
            return false;
        }
        return fourthSet;
    }

    public void setBase(boolean baseVisible) {
        this.baseVisible = baseVisible;
    }

    public void setSecondIndexChanged(boolean secondIndexChanged) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondIndexChanged = secondIndexChanged;
        }
    }

    public void setMidWidthChecked(float midWidthChecked) {
        setMidWidthChanged(this.midWidth != midWidthChecked);
        setMidWidth(midWidthChecked);
    }

    public boolean getHasEnd() {
        return hasEnd;
    }

    public boolean isFourthColorChanged() {
        return fourthColorChanged || this.baseVisible && !fourthDefault;
    }

    public void setFirstHead(ArrowHead firstHead) {
        if (firstHead == null) {
            this.firstIndex = -1;
        } else {
            this.firstIndex = firstHead.getIndex();
            this.firstColor = firstHead.getColor();
            this.firstWidth = firstHead.getWidth();
        }
    }

    public void setSecondWidth(float secondWidth) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondWidth = secondWidth;
        }
    }

    public void setMidDefault(boolean midDefault) {
        this.midDefault = midDefault;
    }

    public boolean isStartHeadOn() {
        return startHeadOn;
    }

    /**
     * The shape flags decide here, not kind, while setFourthDefault writes only under kinds 2 and
     * 3.
     */
    public boolean isFourthDefault() {
        if (!startHeadOn && !endHeadOn && !hasStart && !hasEnd) {
            return false;
        }
        return fourthDefault;
    }

    public void setFirstColor(Color firstColor) {
        this.firstColor = firstColor;
    }

    public void setSecondWidthChanged(boolean secondWidthChanged) {
        if (this.kind == 2 ? endHeadOn || startHeadOn : this.kind == 3) {
            this.secondWidthChanged = secondWidthChanged;
        }
    }

    public void setOutlined(boolean outlined) {
        if (this.kind == 3 || this.kind == 2) {
            this.outlined = outlined;
        }
    }

    public boolean isEndHeadOn() {
        return endHeadOn;
    }

    public boolean isVisibleEnd() {
        return visibleEnd;
    }

    public void setFirstColorChanged(boolean firstColorChanged) {
        this.firstColorChanged = firstColorChanged;
    }

    /**
     * Gate matches setThirdIndex (kind 3, or kind 2 with startHeadOn or hasStart); null resets
     * only the index.
     */
    public void setThirdHead(ArrowHead thirdHead) {
        if (this.kind == 3 || this.kind == 2 && (startHeadOn || hasStart)) {
            if (thirdHead == null) {
                this.thirdIndex = -1;
            } else {
                this.thirdIndex = thirdHead.getIndex();
                this.thirdColor = thirdHead.getColor();
                this.thirdWidth = thirdHead.getWidth();
            }
        }
    }

    public void setMidIndexRaw(int midIndex) {
        this.midIndex = midIndex;
    }

    public ArrowHead getEndHead() {
        if (endDefault) {
            return DEFAULT_HEAD;
        }
        if (endIndex == -1) {
            return null;
        }
        return new ArrowHead(endIndex, endColor, endWidth);
    }

    public boolean isFourthIndexChanged() {
        return fourthIndexChanged || this.baseVisible && !fourthDefault;
    }

    public void setFirstSet(boolean firstSet) {
        this.firstSet = firstSet;
    }

    public void setThirdColor(Color thirdColor) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdColor = thirdColor;
        }
    }

    public void setMidIndexChanged(boolean midIndexChanged) {
        this.midIndexChanged = midIndexChanged;
    }

    public Color getEndColor() {
        return endColor;
    }

    public boolean isFourthWidthChanged() {
        return fourthWidthChanged || this.baseVisible && !fourthDefault;
    }

    public void setFirstColorChecked(Color firstColorChecked) {
        setFirstColorChanged(this.firstColor != firstColorChecked);
        setFirstColor(firstColorChecked);
    }

    public void setThirdColorChanged(boolean thirdColorChanged) {
        if (this.kind == 2 ? hasStart || startHeadOn : this.kind == 3) {
            this.thirdColorChanged = thirdColorChanged;
        }
    }

    public void setMidWidth(float midWidth) {
        this.midWidth = midWidth;
    }

    public boolean isEndDefault() {
        return endDefault;
    }

    public void setFirstIndexChecked(int firstIndexChecked) {
        setFirstIndexChanged(this.firstIndex != firstIndexChecked);
        setFirstIndexRaw(firstIndexChecked);
        setFirstSet(firstIndexChecked >= 0);
    }

    public void setThirdSet(boolean thirdSet) {
        if (this.kind == 2 && (startHeadOn || hasStart || hasEnd)) {
            this.thirdSet = thirdSet;
        }
        if (this.kind == 3 && (startHeadOn || hasStart || endHeadOn || hasEnd)) {
            this.thirdSet = thirdSet;
        }
    }

    public void setMidWidthChanged(boolean midWidthChanged) {
        this.midWidthChanged = midWidthChanged;
    }

    /**
     * computeHeadKind calls this first; fourthDefault returns DEFAULT_HEAD before the kind test,
     * so it counts as present under any kind.
     */
    public ArrowHead getFourthHead() {
        if (fourthDefault) {
            return DEFAULT_HEAD;
        }
        if (this.kind != 2 && this.kind != 3) {
            return null;
        }
        if (fourthIndex == -1) {
            return null;
        }
        return new ArrowHead(fourthIndex, fourthColor, fourthWidth);
    }

    public boolean isDrawnAtStart() {
        return drawnAtStart;
    }

    public void setFirstWidthChecked(float firstWidthChecked) {
        setFirstWidthChanged(this.firstWidth != firstWidthChecked);
        setFirstWidth(firstWidthChecked);
    }

    public void setThirdDefault(boolean thirdDefault) {
        if (this.kind == 2 ? startHeadOn || hasStart
                : this.kind == 3 && (startHeadOn || endHeadOn || hasStart || hasEnd)) {
            this.thirdDefault = thirdDefault;
        }
    }

    public void setSingleColor(Color singleColor) {
        this.singleColor = singleColor;
    }

    public int getSingleIndex() {
        return singleIndex;
    }

    /** Sets the first slot's index and marks the slot as set. */
    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
        setFirstSet(true);
    }

    public boolean isMidDefaultChanged() {
        return midDefaultChanged;
    }

    public void setMidDefaultChanged(boolean changed) {
        this.midDefaultChanged = changed;
    }

    public boolean isFirstDefaultChanged() {
        return firstDefaultChanged;
    }

    public void setFirstDefaultChanged(boolean changed) {
        this.firstDefaultChanged = changed;
    }

    public boolean isEndDefaultChanged() {
        return endDefaultChanged;
    }

    public void setEndDefaultChanged(boolean changed) {
        this.endDefaultChanged = changed;
    }

    public boolean isStartDefaultChanged() {
        return startDefaultChanged;
    }

    public void setStartDefaultChanged(boolean changed) {
        this.startDefaultChanged = changed;
    }

    public boolean isSecondDefaultChanged() {
        return secondDefaultChanged;
    }

    public void setSecondDefaultChanged(boolean changed) {
        this.secondDefaultChanged = changed;
    }

    public boolean isThirdDefaultChanged() {
        return thirdDefaultChanged;
    }

    public void setThirdDefaultChanged(boolean changed) {
        this.thirdDefaultChanged = changed;
    }

    public boolean isFourthDefaultChanged() {
        return fourthDefaultChanged;
    }

    public void setFourthDefaultChanged(boolean changed) {
        this.fourthDefaultChanged = changed;
    }

    public boolean isFifthDefaultChanged() {
        return fifthDefaultChanged;
    }

    public void setFifthDefaultChanged(boolean changed) {
        this.fifthDefaultChanged = changed;
    }

    /**
     * Kind 2: no inner horizontal line, because the selection spans one row (the second slot is
     * open only with startHeadOn or endHeadOn, as in setSecondIndex).
     */
    public boolean isMidHorHidden() {
        // Reads only the flags and not kind, so it also returns a value when kind is other than 2.
        return !startHeadOn && !endHeadOn;
    }

    /** Kind 2: no inner vertical line, because the selection spans one column (as setThirdIndex). */
    public boolean isMidVerHidden() {
        return !hasStart && !startHeadOn;
    }

    /** A single cell: none of the selection-shape flags is on, so there are no inner lines. */
    public boolean isMidLinesHidden() {
        return !startHeadOn && !endHeadOn && !hasStart && !hasEnd;
    }

    // ------------------------------------------------------------------ table border state
    // What the table controller (getCellRange) and the text borders (BorderAttrUtil) record
    // beside the slots above: a collapsed selection, which sides are the same in every selected
    // cell (…Same, …On) or differ (…Mixed) and the text's inside line.

    private boolean legacyFlag;
    /**
     * Only topHeadOn has a getter in this class; these fields are written through their setters,
     * and resetDefaults does not clear them.
     */
    private boolean topHeadOn;
    private boolean startHeadMixed;
    private boolean fillStart;
    private boolean fillEnd;
    private boolean endHeadFilled;
    private boolean startLocked;
    private int thirdHeadIndex;
    private boolean innerRowSame;
    private boolean innerRowMixed;
    private int innerRowIndex;
    private Color innerRowColor;
    private float innerRowWidth;

    /** The selection is one collapsed caret (styles of one cell). */
    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    /** The top border is the same in every selected cell. */
    public void setTopHeadOn(boolean topHeadOn) {
        this.topHeadOn = topHeadOn;
    }

    public boolean isTopHeadOn() {
        return topHeadOn;
    }

    /** The left border differs between the selected rows. */
    public void setStartHeadMixed(boolean startHeadMixed) {
        this.startHeadMixed = startHeadMixed;
    }

    /** The bottom border is the same in every selected cell. */
    public void setFillStart(boolean fillStart) {
        this.fillStart = fillStart;
    }

    /** The bottom border differs between the selected cells. */
    public void setFillEnd(boolean fillEnd) {
        this.fillEnd = fillEnd;
    }

    /** The right border is the same in every selected row. */
    public void setEndHeadFilled(boolean endHeadFilled) {
        this.endHeadFilled = endHeadFilled;
    }

    /** The right border differs between the selected rows. */
    public void setStartLocked(boolean startLocked) {
        this.startLocked = startLocked;
    }

    /** Line type of the bottom border (its colour and width are the fourth slot's). */
    public void setThirdHeadIndex(int thirdHeadIndex) {
        this.thirdHeadIndex = thirdHeadIndex;
    }

    /**
     * Skips the kind gate of setFifthIndex and leaves fifthSet alone, so the value is stored under
     * any kind; getFifthIndex still returns -1 unless kind is 2 or 3.
     */
    public void setFifthIndexRaw(int fifthIndex) {
        this.fifthIndex = fifthIndex;
    }

    public void setInnerRowSame(boolean same) {
        this.innerRowSame = same;
    }

    public void setInnerRowMixed(boolean mixed) {
        this.innerRowMixed = mixed;
    }

    public void setInnerRowIndex(int index) {
        this.innerRowIndex = index;
    }

    public void setInnerRowColor(Color color) {
        this.innerRowColor = color;
    }

    public void setInnerRowWidth(float width) {
        this.innerRowWidth = width;
    }

    // ------------------------------------------------------------------ sheet border dialog
    // Sides as the sheet's border commands name them: top = Mid, bottom = First, left = End,
    // right = Start, inside horizontal = Second, inside vertical = Third, diagonal down = Fifth,
    // diagonal up = Fourth. A null colour is the automatic colour (the cell has none of its own).

    private boolean rangeTypeChanged;
    private boolean applyModeChanged;

    public boolean isTopColorAuto() {
        return midColor == null;
    }

    public boolean isBottomColorAuto() {
        return firstColor == null;
    }

    public boolean isLeftColorAuto() {
        return endColor == null;
    }

    public boolean isRightColorAuto() {
        return startColor == null;
    }

    /**
     * These read the fields directly rather than through the gated getters, so under kind 1, where
     * getSecondColor returns null, this still reflects the stored secondColor.
     */
    public boolean isInsideHorizontalColorAuto() {
        return secondColor == null;
    }

    public boolean isInsideVerticalColorAuto() {
        return thirdColor == null;
    }

    public boolean isDiagonalDownColorAuto() {
        return fifthColor == null;
    }

    public boolean isDiagonalUpColorAuto() {
        return fourthColor == null;
    }

    /**
     * Sets the selection shape that getHeadKind reports for kind 2 (1 single cell, 2 one row, 3
     * one column, 4 several rows and columns) with the same flag pairs the border scan sets.
     */
    public void setRangeType(int rangeType) {
        // Each assignment is a comparison, so every call rewrites all eight flags: the matching
        // pair is turned on and the other six are turned off. A value outside 1 to 4 turns all
        // eight off, and getHeadKind then returns 0 for kinds 2 and 3.
        hasEnd = rangeType == 1;
        flipped = rangeType == 1;
        hasStart = rangeType == 2;
        outward = rangeType == 2;
        endHeadOn = rangeType == 3;
        tailFlipped = rangeType == 3;
        startHeadOn = rangeType == 4;
        bevel = rangeType == 4;
    }

    public void setRangeTypeChanged(boolean rangeTypeChanged) {
        this.rangeTypeChanged = rangeTypeChanged;
    }

    public void setApplyModeChanged(boolean applyModeChanged) {
        this.applyModeChanged = applyModeChanged;
    }

    // A single cell has no mixed sides: prepare<Side> clears the side's mixed mark and sets its
    // set flag from its style (set when the style is 0 or more), as the *IndexChecked setters do.

    public void prepareTop() {
        // Example: midIndex 2 gives midSet true and midIndex -1 gives midSet false. Clearing the
        // default flag makes getMidHead build from the slot's fields instead of returning
        // DEFAULT_HEAD.
        midDefault = false;
        midSet = midIndex >= 0;
    }

    public void prepareBottom() {
        firstDefault = false;
        firstSet = firstIndex >= 0;
    }

    public void prepareLeft() {
        endDefault = false;
        endSet = endIndex >= 0;
    }

    public void prepareRight() {
        startDefault = false;
        startSet = startIndex >= 0;
    }

    // Border colour the table border colour picker shows (event 384 of the text and slide
    // editors; the picker casts the value to an int RGB and shows -1 as black). The side colours
    // are the slots the border readers fill, a table's (FTTableController.getCellRange) as the
    // sheet dialog's: top Mid, bottom First, left End, right Start, the diagonals Fourth and Fifth.

    /** The one colour all sides that have a colour share, as RGB; null when they differ or none has one. */
    public Integer getCellColor() {
        // Goes through mid, end, first, start, fourth, fifth; null sides are skipped and the rest
        // are compared with equals rather than ==. Example: mid red, end null, first red and the
        // rest null give red's getRGB; mid red and end blue return null as soon as blue is
        // reached; all null gives null.
        Color shared = null;
        for (Color side : new Color[]{midColor, endColor, firstColor, startColor, fourthColor, fifthColor}) {
            if (side == null) {
                continue;
            }
            if (shared == null) {
                shared = side;
            } else if (!shared.equals(side)) {
                return null;
            }
        }
        // shared is still null only when every side was null.
        return shared == null ? null : shared.getRGB();
    }

    /** The colour of the first side that has one (top, left, bottom, right), as RGB; -1 for the automatic colour. */
    public Integer getBorderColor() {
        // Same order as getCellColor, so the diagonals count after the four sides. Example: mid
        // null and end green give green's getRGB; -1 comes back only when all six are null.
        for (Color side : new Color[]{midColor, endColor, firstColor, startColor, fourthColor, fifthColor}) {
            if (side != null) {
                return side.getRGB();
            }
        }
        return -1;
    }
}
