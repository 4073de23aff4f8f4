package emo.fc.rtf;

import app.editor.ShapeObject;

import java.util.ArrayList;

/**
 * Reads a shape ({\shp ...}) nested in a shape group, and parses the point arrays of shape
 * properties ("8;3;(0,0);(10,0);(10,10)": element size, count, then the points). The nested
 * shape's group is consumed, so its properties and text stay out of the document; building the
 * shape object for members waits on the shape engine's factory.
 */
public class PointListParser extends BaseHandler {

    private final int keyId;
    private final ArrayList<ShapeObject> members;

    public PointListParser(WordDocumentReader reader, int keyId, ArrayList<ShapeObject> members) {
        super(reader);
        this.keyId = keyId;
        this.members = members;
    }

    /**
     * The points of an RTF array property value, each as {x, y}. The element size and count
     * fields come first; text that is not a point is skipped.
     */
    public static ArrayList<float[]> parsePointList(String value) {
        ArrayList<float[]> points = new ArrayList<>();
        if (value == null) {
            return points;
        }
        int i = 0;
        int n = value.length();
        while (i < n) {
            int open = value.indexOf('(', i);
            if (open < 0) {
                break;
            }
            int close = value.indexOf(')', open);
            if (close < 0) {
                break;
            }
            String[] xy = value.substring(open + 1, close).split(",");
            if (xy.length == 2) {
                try {
                    points.add(new float[]{Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())});
                } catch (NumberFormatException ignored) {
                    // not a point
                }
            }
            i = close + 1;
        }
        return points;
    }
}
