package emo.fc.f.animation;

import text.chars.ScaleFactors;

/**
 * Maps an animation as presentation files name it (preset class and presetID/presetSubtype of
 * the p:cTn / HTML "presetclass" attributes) onto the engine's effect catalogue (AnimationInfo's
 * effect type, effect index and style). The preset class is given as the readers number it: 1
 * entrance, 2 exit, 3 emphasis, 4 motion path, 5 media call, 0 other. The index order is the one of
 * the preset tables in ScaleFactors, which the writers use the other way round.
 */
public final class AnimationBuilder {

    private AnimationBuilder() {
    }

    /** The effect type of a preset class: entrance 0, emphasis 1, exit 2, path 3, media 4. */
    public static int effectTypeOf(int presetClass) {
        switch (presetClass) {
            case 3:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The effect index of a preset: its place in the catalogue of its class. An entrance or exit
     * preset that is not catalogued plays as the plain appear/disappear (0); an emphasis or path
     * preset that is not catalogued has no effect entry (-1). Media calls number from 0 (play,
     * pause, stop).
     */
    public static int effectIndexOf(int presetClass, int presetId) {
        switch (presetClass) {
            case 1:
                return Math.max(0, indexOf(ScaleFactors.typeZeroValues, presetId));
            case 2:
                return Math.max(0, indexOf(ScaleFactors.typeTwoValues, presetId));
            case 3:
                return indexOf(ScaleFactors.typeOneValues, presetId);
            case 4:
                return indexOf(ScaleFactors.typeThreeValues, presetId);
            case 5:
                return presetId - 1;
            default:
                return -1;
        }
    }

    /**
     * The style (direction) of an entrance or exit preset from its subtype: Fly (presetID 2) from
     * bottom, left, right, top, bottom-left, bottom-right, top-left, top-right (subtypes 4, 8, 2, 1,
     * 12, 6, 9, 3) gives 0 to 7; Stretch (17) across (10) 0 and vertical (5) 1. Every other preset
     * has the one style 0.
     */
    public static int effectStyleOf(int presetClass, int presetId, int subtype) {
        if (presetClass != 1 && presetClass != 2) {
            return 0;
        }
        if (presetId == 2) {
            int style = indexOf(new int[] {4, 8, 2, 1, 12, 6, 9, 3}, subtype);
            return Math.max(0, style);
        }
        if (presetId == 17) {
            return subtype == 5 ? 1 : 0;
        }
        return 0;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
