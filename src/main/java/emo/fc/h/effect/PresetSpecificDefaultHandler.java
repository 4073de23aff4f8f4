package emo.fc.h.effect;

import emo.graphics.objects.SolidObject;

import java.util.Arrays;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * The adjust values of a preset shape whose a:avLst gives none (an empty avLst, the usual form of a
 * shape drawn with its preset's defaults). DrawingML measures those defaults against the shorter
 * side, the engine's 21600 grid against each side, so a non-square shape needs them converted by
 * its aspect ratio. PresetPatternMapper.parseAdjustValues holds these conversions in the branch for
 * an element without a content list, which the XML reader never takes (an element's content list
 * is never null, only empty); this handler gives the same values for an avLst without adj guides,
 * and null otherwise (the values read from the guides stand).
 */
public class PresetSpecificDefaultHandler {

    public int[] parsePreset(SolidObject object, Element avLst, int w, int h) {
        if (object == null || hasAdjustGuide(avLst)) {
            return null;
        }
        int type = object.getShapeType();
        int[] adjust = null;
        if (type >= 32 && type <= 40) {
            adjust = new int[3];
            Arrays.fill(adjust, 10800);
        } else if (type == 102 || type == 103) {
            adjust = new int[] {5400, 10800, 5400};
            if (w != -1 && h != -1 && h != 0) {
                double v1 = adjust[1] - adjust[0];
                double v2 = w;
                adjust[0] = (int) (21600.0 - v1 * v2 / (h * 2));
                adjust[1] = (int) (21600.0 - adjust[1] * (v2 / h));
                if (21600 - adjust[0] + 128 >= adjust[0] - adjust[1]) {
                    adjust[0] += 21600 - adjust[0] - adjust[0] + adjust[1] + 128;
                }
                adjust[0] = clamp(adjust[0], 0, 21600);
                adjust[1] = clamp(adjust[1], 10800, 21440);
                int temp = adjust[0];
                adjust[0] = adjust[1];
                adjust[1] = temp;
                if (type == 102) {
                    adjust[2] = clamp(21600 - adjust[2], 0, 21600);
                }
            }
        } else if (type == 7) {
            if (w > 0 && h > 0) {
                // default 25000 of the shorter side, as a share of the width
                adjust = new int[] {(int) (5.4E8f / (w > h ? (int) (w / (h / 100000f)) : 100000))};
            }
        } else if (type == 15 || type == 13) {
            if (w > 0 && h > 0) {
                if (w <= h && type == 13) {
                    adjust = new int[] {10800};
                } else {
                    adjust = new int[] {clamp(21600 - (int) (48750f / (w < h ? 100000 : (int) (w / (h / 100000f))) * 21600.0f), 0, 21600)};
                }
            }
        } else if (type == 55) {
            adjust = new int[1];
            if (w != -1 && h != -1 && h != 0) {
                adjust[0] = clamp(21600 - (int) (50000f / (w < h ? 100000 : (int) (w / (h / 100000f))) * 21600.0f), 0, 21600);
            }
        } else if (type == 88) {
            adjust = new int[] {424};
        }
        return adjust;
    }

    /** Whether the avLst holds a gd whose name starts with "adj". */
    private static boolean hasAdjustGuide(Element avLst) {
        List list = avLst == null ? null : avLst.content();
        if (list == null) {
            return false;
        }
        for (int i = 0, n = list.size(); i < n; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && "gd".equalsIgnoreCase(node.getName())) {
                String name = ((Element) node).attributeValue("name");
                if (name != null && name.startsWith("adj")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }
}
