/*
 * Turns a line-style code and a scale into a LayoutResult holding strokes, the offset of each
 * stroke's centre from the start of the band, and the total band size. create converts the scale
 * to an integer base width of at least 1 and stores a fresh result in the static layout field. It
 * then dispatches on the code to one private builder, which fills that shared field and returns
 * it, so builders rely on create having set it first. Each offset is a stroke's start plus half
 * its width.
 */
package emo.dialog.layout;

import com.android.java.awt.BasicStroke;

/**
 * Builds the strokes, their offsets and the total size used to draw a line style.
 */
public class LayoutFactory
{
    /**
     * Set by create before any builder runs and read by every builder. Each create call replaces
     * it with a new object, so a result returned earlier is not altered by later calls.
     */
    protected static LayoutResult layout;

    /**
     * Three strokes of the base width with gaps of the same width. For b = 2 they cover 0-2, 4-6
     * and 8-10 with centres 1, 5 and 9. The size is five widths, 10 here, matching the end of the
     * third stroke.
     */
    private static LayoutResult buildSymmetricThree(int baseWidth)
    {
        BasicStroke cell1 = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell1, cell1, cell1 };
        float cell1Center = (float)baseWidth / 2.0F;
        float cell2Center = (float)(baseWidth * 5) / 2.0F;
        float cell3Center = (float)(baseWidth * 9) / 2.0F;
        float[] centers = new float[] { cell1Center, cell2Center, cell3Center };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth * 5);
        return layout;
    }

    /**
     * A base-width stroke from 0 to b, a one-unit gap, then a 1-wide stroke from b+1 to b+2. For b
     * = 4 the centres are 2 and 5.5 and the size is 6.
     */
    private static LayoutResult buildTwoCellsOffset(int baseWidth)
    {
        BasicStroke cell1 = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke cell2 = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell1, cell2 };
        float cell1Center = (float)baseWidth / 2.0F;
        float cell2Center = (float)baseWidth + 1.5F;
        float[] centers = new float[] { cell1Center, cell2Center };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 2);
        return layout;
    }

    /**
     * The 1-wide stroke comes first at 0-1, then a one-unit gap, then the base-width stroke from 2
     * to b+2. The centres array follows stroke order, so for b = 4 it holds 0.5 then 4, with size
     * 6.
     */
    private static LayoutResult buildTwoCellsMirrored(int baseWidth)
    {
        BasicStroke cell1 = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke cell2 = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell1, cell2 };
        float cell1Center = (float)baseWidth / 2.0F + 2.0F;
        float cell2Center = 0.5F;
        float[] centers = new float[] { cell2Center, cell1Center };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 2);
        return layout;
    }

    /**
     * No strokes are set, so getCells returns null; only a single offset of 0 and a size are
     * stored.
     */
    private static LayoutResult buildHalfSpacing(int baseWidth)
    {
        int height;
        float[] centers = new float[] { 0.0F };
        layout.setOffsets(centers);
        // The base width is at least 1 here, so this branch means exactly 1 and gives 4. Otherwise
        // the size is (b + 0.5) / 2.2 truncated: b = 5 gives 2 and b = 2 gives 1.
        if(baseWidth <= 1)
            height = baseWidth * 4;
        else
            height = (int)(((float)baseWidth + 0.5F) / 2.2F);
        layout.setSize(height);
        return layout;
    }

    /**
     * Three rows of dashes, each dash and gap as long as the width, giving centres 0.5, 1.5 and
     * 2.5 and size 3 at width 1. The middle row starts its pattern one unit in, so at width 1 it
     * is in a gap where the outer rows draw.
     */
    private static LayoutResult buildDashedThree(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell1 = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] { dashWidth, dashWidth }, 0.0F);
        BasicStroke cell2 = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] { dashWidth, dashWidth }, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell1, cell2, cell1 };
        float cell1Center = dashWidth / 2.0F;
        float cell2Center = (float)(baseWidth * 3) / 2.0F;
        float cell3Center = (float)(baseWidth * 5) / 2.0F;
        float[] centers = new float[] { cell1Center, cell2Center, cell3Center };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth * 3);
        return layout;
    }

    /**
     * For any code not listed that is 63 or below, the result has null strokes, null offsets and
     * size 0. The default branch only replaces the fresh object for codes above 63.
     */
    public static LayoutResult create(int arrowType, float scale)
    {
        layout = new LayoutResult();
        // The scale is multiplied by 4/3 and truncated: scale 3 gives 4 and scale 1.5 gives 2.
        // Anything below 0.75, including negative scales, gives 0 or less, which the clamp raises
        // to 1.
        int baseWidth = (int)((scale * 4.0F) / 3.0F);
        if(baseWidth < 1)
            baseWidth = 1;
        switch(arrowType)
        {
        case 0:
            layout = buildSingle(baseWidth);
            break;

        case 20:
            layout = buildPairSwap(baseWidth);
            break;

        case 21:
            layout = buildPairSwapAlt(baseWidth);
            break;

        case 11:
            layout = buildPairGrowing(baseWidth);
            break;

        case 12:
            layout = buildPairShrinking(baseWidth);
            break;

        case 3:
            layout = buildSingleDoubleColor(baseWidth);
            break;

        case 1:
            layout = buildSingleDashed(baseWidth);
            break;

        case 2:
            layout = buildSingleGradient(baseWidth);
            break;

        case 7:
            layout = buildSymmetricThree(baseWidth);
            break;

        case 10:
            layout = buildThreeOffset(baseWidth);
            break;

        case 13:
            layout = buildAdaptiveThree(baseWidth);
            break;

        case 18:
            layout = buildSingleWide(baseWidth);
            break;

        case 8:
            layout = buildTwoCellsOffset(baseWidth);
            break;

        case 9:
            layout = buildTwoCellsMirrored(baseWidth);
            break;

        case 17:
            layout = buildPairProportional(baseWidth);
            break;

        case 19:
            layout = buildSingleEmpty(baseWidth);
            break;

        case 22:
            layout = buildPairOffsetEight(baseWidth);
            break;

        case 23:
            layout = buildPairOffsetEightAlt(baseWidth);
            break;

        // This code ignores the scale and always builds with width 1.
        case -2:
            layout = buildDashedThree(1);
            break;

        case 16:
            layout = buildTripleStepped(baseWidth);
            break;

        case 15:
            layout = buildPairShift(baseWidth);
            break;

        case 14:
            layout = buildPairWide(baseWidth);
            break;

        case 4:
            layout = buildSingleSeven(baseWidth);
            break;

        case 5:
            layout = buildSingleSix(baseWidth);
            break;

        case 6:
            layout = buildPairFive(baseWidth);
            break;

        case 214:
            layout = buildPairScaled(baseWidth);
            break;

        case 212:
            layout = buildPairRounded(baseWidth);
            break;

        case 213:
            layout = buildPairRoundedAlt(baseWidth);
            break;

        case 211:
            layout = buildTripleDivided(baseWidth);
            break;

        default:
            // Every code above 63 not matched by a case shares the half-spacing layout.
            if(arrowType > 63)
                layout = buildHalfSpacing(baseWidth);
            break;
        }
        return layout;
    }

    /**
     * A solid stroke of the base width centred at b/2, with the size equal to the width.
     */
    private static LayoutResult buildSingle(int baseWidth)
    {
        BasicStroke cell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = (float)baseWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * Dash array {b, b}: drawn for b, skipped for b, starting at the beginning of the pattern.
     */
    private static LayoutResult buildSingleDashed(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] { dashWidth, dashWidth }, 0.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = dashWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * A 1-wide stroke, a one-unit gap, a base-width stroke, a one-unit gap, then another 1-wide
     * stroke. The spans are 0-1, 2 to b+2 and b+3 to b+4. For b = 4 the centres are 0.5, 4 and 7.5
     * and the size is 8.
     */
    private static LayoutResult buildThreeOffset(int baseWidth)
    {
        BasicStroke cell1 = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke cell2 = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell2, cell1, cell2 };
        float cell2CenterX = 0.5F;
        float cell1CenterX = (float)baseWidth / 2.0F + 2.0F;
        float cell2EndX = (float)(baseWidth + 2) + 1.5F;
        float[] centers = new float[] { cell2CenterX, cell1CenterX, cell2EndX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 4);
        return layout;
    }

    /**
     * The wide stroke comes first, then a gap and a stroke both half as wide. For b = 4 the half
     * width is 2, the spans are 0-4 and 6-8, the centres 2 and 7, and the size 8.
     */
    private static LayoutResult buildPairGrowing(int baseWidth)
    {
        // Integer halving gives 0 for b = 1, so the half width is raised to 1 to make the gap and
        // second stroke at least one unit.
        int smallWidth = baseWidth / 2;
        if(smallWidth == 0)
            smallWidth = 1;
        BasicStroke largeCell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke smallCell = new BasicStroke(smallWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { largeCell, smallCell };
        float largeCenterX = (float)baseWidth / 2.0F;
        float smallCenterX = (float)baseWidth + (float)smallWidth * 1.5F;
        float[] centers = new float[] { largeCenterX, smallCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + smallWidth * 2);
        return layout;
    }

    /**
     * The order is reversed from buildPairGrowing: the half-width stroke covers 0 to s, then a gap
     * of s, then the base-width stroke from 2s to 2s+b. For b = 4 the centres are 1 and 6 and the
     * size is 8.
     */
    private static LayoutResult buildPairShrinking(int baseWidth)
    {
        int smallWidth = baseWidth / 2;
        if(smallWidth == 0)
            smallWidth = 1;
        BasicStroke largeCell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke smallCell = new BasicStroke(smallWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { smallCell, largeCell };
        float smallCenterX = (float)smallWidth / 2.0F;
        float largeCenterX = (float)smallWidth * 2.0F + (float)baseWidth / 2.0F;
        float[] centers = new float[] { smallCenterX, largeCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(smallWidth * 2 + baseWidth);
        return layout;
    }

    private static LayoutResult buildAdaptiveThree(int baseWidth)
    {
        // Below width 2 the half width would be 0, so the method falls back to three equal
        // strokes.
        if(baseWidth < 2)
            return buildSymmetricThree(baseWidth);
        // b / 2 is integer division before the rounding, so odd widths round down: b = 5 gives 2.
        // With b = 5 the spans are 0-2, 4-9 and 11-13, the centres 1, 6.5 and 12, and the size 13.
        int smallWidth = Math.round(baseWidth / 2);
        BasicStroke largeCell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke smallCell = new BasicStroke(smallWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { smallCell, largeCell, smallCell };
        float cell1CenterX = (float)smallWidth / 2.0F;
        float cell2CenterX = (float)smallWidth * 2.0F + (float)baseWidth / 2.0F;
        float cell3CenterX = (float)smallWidth * 3.5F + (float)baseWidth;
        float[] centers = new float[] { cell1CenterX, cell2CenterX, cell3CenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(smallWidth * 4 + baseWidth);
        return layout;
    }

    /**
     * The stroke widths are fixed and only the gap follows the base width. A 2-wide stroke covers
     * 0-2, a gap of b follows, and a 1-wide stroke runs from b+2 to b+3, which is the size.
     */
    private static LayoutResult buildPairWide(int baseWidth)
    {
        BasicStroke cell1 = new BasicStroke(2.0F, 0, 0, 1.0F);
        BasicStroke cell2 = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell1, cell2 };
        float cell1CenterX = 1.0F;
        float cell2CenterX = (float)baseWidth + 2.5F;
        float[] centers = new float[] { cell1CenterX, cell2CenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 3);
        return layout;
    }

    private static LayoutResult buildTripleDivided(int baseWidth)
    {
        // Integer division by 7 makes the middle stroke width 0 for any base width below 7. With b
        // = 14 the width is 2, the spans are 0-1, 3-5 and 7-8, the centres 0.5, 4 and 7.5, and the
        // size 8.
        int maxWidth = baseWidth / 7;
        BasicStroke cell1 = new BasicStroke(maxWidth, 0, 0, 1.0F);
        BasicStroke cell2 = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell2, cell1, cell2 };
        float cell2CenterX = 0.5F;
        float cell1CenterX = (float)(maxWidth * 3) / 2.0F + 1.0F;
        float cell3CenterX = (float)(maxWidth * 3) + 1.5F;
        float[] centers = new float[] { cell2CenterX, cell1CenterX, cell3CenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(maxWidth * 3 + 2);
        return layout;
    }

    /**
     * A stroke a quarter of the base width comes first, then a gap of the rounded width plus one,
     * then a 1-wide stroke ending at the size. For b = 8 the quarter width is 2 and the rounded
     * width is 2 (2 / 1.2 = 1.67), giving centres 1 and 5.5 and size 6.
     */
    private static LayoutResult buildPairRounded(int baseWidth)
    {
        int smallWidth = baseWidth / 4;
        BasicStroke largeCell = new BasicStroke(smallWidth, 0, 0, 1.0F);
        BasicStroke smallCell = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { largeCell, smallCell };
        float largeCenterX = (float)smallWidth / 2.0F;
        // The rounded width is 0 only when the quarter width is 0, which happens for b below 4; it
        // is then raised to 1.
        int roundedWidth = Math.round((float)smallWidth / 1.2F);
        if(roundedWidth == 0)
            roundedWidth = 1;
        float smallCenterX = (float)smallWidth + 1.5F + (float)roundedWidth;
        // three offsets for two strokes; the last one stays 0
        float[] centers = new float[] { largeCenterX, smallCenterX, 0.0F };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(smallWidth + roundedWidth + 2);
        return layout;
    }

    /**
     * The 1-wide stroke comes first at 0-1, then a gap of the rounded width plus one, then the
     * quarter-width stroke ending at the size. For b = 8 the centres are 0.5 and 5 and the size is
     * 6.
     */
    private static LayoutResult buildPairRoundedAlt(int baseWidth)
    {
        int smallWidth = baseWidth / 4;
        BasicStroke largeCell = new BasicStroke(smallWidth, 0, 0, 1.0F);
        BasicStroke smallCell = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { smallCell, largeCell };
        float smallCenterX = 0.5F;
        int roundedWidth = Math.round((float)smallWidth / 1.2F);
        if(roundedWidth == 0)
            roundedWidth = 1;
        float largeCenterX = (float)smallWidth / 2.0F + (float)roundedWidth + 2.0F;
        // three offsets for two strokes; the last one stays 0
        float[] centers = new float[] { smallCenterX, largeCenterX, 0.0F };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(smallWidth + roundedWidth + 2);
        return layout;
    }

    /**
     * A 1-wide stroke at 0-1, a gap of b, then a 2-wide stroke from b+1 to b+3, which is the size.
     */
    private static LayoutResult buildPairShift(int baseWidth)
    {
        BasicStroke smallCell = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke largeCell = new BasicStroke(2.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { smallCell, largeCell };
        float smallCenterX = 0.5F;
        float largeCenterX = (float)baseWidth + 2.0F;
        float[] centers = new float[] { smallCenterX, largeCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 3);
        return layout;
    }

    /**
     * Two 1-wide strokes share one stroke object, separated by the base width divided by 2.2 and
     * truncated. For b = 5 the gap is 2, the centres 0.5 and 3.5, and the size 4. For b of 1 or 2
     * the gap is 0 and the strokes touch.
     */
    private static LayoutResult buildPairScaled(int baseWidth)
    {
        int scaledWidth = (int)(baseWidth / 2.2);
        BasicStroke cell = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, cell };
        float firstCenterX = 0.5F;
        float secondCenterX = (float)scaledWidth + 1.5F;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(scaledWidth + 2);
        return layout;
    }

    /**
     * Strokes 1, 2 and 1 units wide, each pair separated by a gap of b, with spans 0-1, b+1 to b+3
     * and 2b+3 to 2b+4. For b = 2 the centres are 0.5, 4 and 7.5 and the size is 8.
     */
    private static LayoutResult buildTripleStepped(int baseWidth)
    {
        BasicStroke smallCell = new BasicStroke(1.0F, 0, 0, 1.0F);
        BasicStroke largeCell = new BasicStroke(2.0F, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { smallCell, largeCell, smallCell };
        float smallCenterX = 0.5F;
        float largeCenterX = (float)(baseWidth + 2);
        float smallCenterX2 = (float)(baseWidth * 2) + 3.5F;
        float[] centers = new float[] { smallCenterX, largeCenterX, smallCenterX2 };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth * 2 + 4);
        return layout;
    }

    /**
     * No strokes are set, so getCells returns null. The size is 4 for width 1, otherwise 2.5 times
     * the width truncated: b = 3 gives 7.
     */
    private static LayoutResult buildPairProportional(int baseWidth)
    {
        float[] centers = new float[] { 0.0F };
        layout.setOffsets(centers);
        int height;
        if(baseWidth <= 1)
            height = baseWidth * 4;
        else
            height = (int)((float)baseWidth * 2.5F);
        layout.setSize(height);
        return layout;
    }

    /**
     * No strokes; only a zero offset and a size of six base widths.
     */
    private static LayoutResult buildSingleWide(int baseWidth)
    {
        float[] centers = new float[] { 0.0F };
        layout.setOffsets(centers);
        layout.setSize(baseWidth * 6);
        return layout;
    }

    /**
     * No strokes; only a zero offset and a size equal to the base width.
     */
    private static LayoutResult buildSingleEmpty(int baseWidth)
    {
        float[] centers = new float[] { 0.0F };
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * Dash array {4b, b}: drawn runs of four widths separated by gaps of one width.
     */
    private static LayoutResult buildSingleGradient(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] { (float)(baseWidth * 4), dashWidth }, 0.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = dashWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * The stroke width is 2 from base width 4 upward, otherwise 1, and the two strokes are
     * separated by a gap of b. For b = 4 the spans are 0-2 and 6-8, the centres 1 and 7, and the
     * size 8.
     */
    private static LayoutResult buildPairSwap(int baseWidth)
    {
        int cellWidth = baseWidth >= 4 ? 2 : 1;
        BasicStroke cell = new BasicStroke(cellWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, new BasicStroke(cellWidth, 0, 0, 1.0F) };
        float firstCenterX = (float)cellWidth / 2.0F;
        float secondCenterX = (float)baseWidth + (float)cellWidth * 1.5F;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + cellWidth * 2);
        return layout;
    }

    /**
     * Gives the same strokes, offsets and size as buildPairSwap for every base width. The two
     * array entries are separate stroke objects with equal settings.
     */
    private static LayoutResult buildPairSwapAlt(int baseWidth)
    {
        int cellWidth = baseWidth >= 4 ? 2 : 1;
        BasicStroke cell = new BasicStroke(cellWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, new BasicStroke(cellWidth, 0, 0, 1.0F) };
        float firstCenterX = (float)cellWidth / 2.0F;
        float secondCenterX = (float)baseWidth + (float)cellWidth * 1.5F;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + cellWidth * 2);
        return layout;
    }

    /**
     * Two base-width strokes whose centres are 8 apart, covering 0 to b and 8 to 8+b, with size
     * b+8. For b = 2 the centres are 1 and 9 and the size is 10.
     */
    private static LayoutResult buildPairOffsetEight(int baseWidth)
    {
        BasicStroke cell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, cell };
        float firstCenterX = (float)baseWidth / 2.0F;
        float secondCenterX = 8.0F + firstCenterX;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 8);
        return layout;
    }

    /**
     * Uses the same arithmetic as buildPairOffsetEight, and both entries are the same stroke
     * object.
     */
    private static LayoutResult buildPairOffsetEightAlt(int baseWidth)
    {
        BasicStroke cell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, cell };
        float firstCenterX = (float)baseWidth / 2.0F;
        float secondCenterX = 8.0F + firstCenterX;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth + 8);
        return layout;
    }

    /**
     * Dash array {4b, 4b}: equal drawn and skipped runs of four widths each.
     */
    private static LayoutResult buildSingleDoubleColor(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] { (float)(baseWidth * 4), (float)(baseWidth * 4) }, 0.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = dashWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * Four-entry dash array: a 7b dash, a 3b gap, a 3b dash and a 3b gap, repeating every 16
     * widths.
     */
    private static LayoutResult buildSingleSeven(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] {
            (float)(baseWidth * 7), (float)(baseWidth * 3), (float)(baseWidth * 3), (float)(baseWidth * 3)
        }, 0.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = dashWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * Six-entry dash array: a 6b dash followed by a gap, a dash, a gap, a dash and a gap of 2b
     * each, repeating every 16 widths.
     */
    private static LayoutResult buildSingleSix(int baseWidth)
    {
        float dashWidth = (float)baseWidth;
        BasicStroke cell = new BasicStroke(dashWidth, 0, 0, 1.0F, new float[] {
            (float)(baseWidth * 6), (float)(baseWidth * 2), (float)(baseWidth * 2), (float)(baseWidth * 2), (float)(baseWidth * 2), (float)(baseWidth * 2)
        }, 0.0F);
        BasicStroke[] cells = new BasicStroke[] { cell };
        float centerX = dashWidth / 2.0F;
        float[] centers = new float[] { centerX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth);
        return layout;
    }

    /**
     * Two base-width strokes with a gap of b, spanning 0-b and 2b-3b, with size 3b. Both entries
     * share one stroke object.
     */
    private static LayoutResult buildPairFive(int baseWidth)
    {
        BasicStroke cell = new BasicStroke(baseWidth, 0, 0, 1.0F);
        BasicStroke[] cells = new BasicStroke[] { cell, cell };
        float firstCenterX = (float)baseWidth / 2.0F;
        float secondCenterX = (float)(baseWidth * 5) / 2.0F;
        float[] centers = new float[] { firstCenterX, secondCenterX };
        layout.setCells(cells);
        layout.setOffsets(centers);
        layout.setSize(baseWidth * 3);
        return layout;
    }
}
