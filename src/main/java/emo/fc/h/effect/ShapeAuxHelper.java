package emo.fc.h.effect;

import orge.dom4j.Element;

/**
 * Line settings of a VML shape's v:stroke, written from the shape's line attributes.
 */
public final class ShapeAuxHelper {

    private ShapeAuxHelper() {
    }

    /**
     * The stroke's joinstyle for BorderAttrHelper.getJoinStyle's value: 0 miter, 1 round,
     * 2 bevel; -1 (the line sets none) writes nothing, so VML's default (round) holds.
     */
    public static void writeJoinStyle(int joinStyle, Element stroke) {
        String value;
        switch (joinStyle) {
            case 0:
                value = "miter";
                break;
            case 1:
                value = "round";
                break;
            case 2:
                value = "bevel";
                break;
            default:
                return;
        }
        stroke.addAttribute("joinstyle", value);
    }
}
