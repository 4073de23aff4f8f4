package emo.ebeans;

import emo.commonkit.Units;

/**
 * Lengths given in the views' base units (96 a inch) in the engine's layout units.
 */
public class UiScale {

    public static float scaled(int length) {
        return length * Units.unit;
    }
}
