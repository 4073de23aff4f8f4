package emo.graphics.shapes;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

/**
 * The path attributes of a shape type beside the path itself: connection sites
 * ("x,y;x,y;..."), their angles ("270,180,..."), the text box rectangle ("l,t,r,b[;...]") and the
 * connection kind ("rect", "segments", "custom", "none"). Values are in the shape's coordinate
 * space and may name formula results (@n) or adjust values (#n).
 */
public class PathElement implements Cloneable {

    String connectorString;

    String connectorAngleString;

    String connectorPointString;

    String textRectString;

    String rectString;

    String extraString;

    boolean arrowOK;

    boolean allow3D = true;

    boolean connectTypeForFC;

    boolean specialGradient;

    private boolean rectTextBox;

    private boolean dirty = true;

    private Point2D[] connectors;

    private Rectangle2D.Float textBounds;

    private int[] angles;

    /** "true"/"t" marks a shape whose gradient follows its outline. */
    public void setGuideString(String s) {
        specialGradient = s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t"));
    }

    public void setConnectorAngleString(String s) {
        connectorAngleString = s;
        angles = null;
    }

    public void setConnectorString(String s) {
        connectorString = s;
        dirty = true;
    }

    public void setConnectorPointString(String s) {
        connectorPointString = s;
    }

    public void setRectString(String s) {
        rectString = s;
    }

    public void setTextRectString(String s) {
        textRectString = s;
        rectTextBox = false;
        dirty = true;
    }

    public void setExtraString(String s) {
        extraString = s;
    }

    /**
     * The text box is the whole frame of the shape.
     */
    public void setRectTextBox() {
        rectTextBox = true;
        textRectString = null;
        dirty = true;
    }

    public void setArrowOK(boolean ok) {
        arrowOK = ok;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasConnectors() {
        return connectorString != null && connectorString.length() > 0;
    }

    /**
     * The angle of connection site index, or -1 when the shape gives none.
     */
    public int connectAngle(int index) {
        if (connectorAngleString == null) {
            return -1;
        }
        if (angles == null) {
            String[] parts = connectorAngleString.split(",");
            angles = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                angles[i] = HandleUtil.parseInt(parts[i], 0, -1);
            }
        }
        return index >= 0 && index < angles.length ? angles[index] : -1;
    }

    /**
     * The connection sites of the shape in view coordinates.
     */
    public Point2D[] computeConnectors(BaseShape shape) {
        if (!hasConnectors()) {
            return null;
        }
        String[] sites = connectorString.split(";");
        if (connectors == null || connectors.length != sites.length) {
            connectors = new Point2D[sites.length];
            for (int i = 0; i < sites.length; i++) {
                connectors[i] = new Point2D.Double();
            }
        }
        for (int i = 0; i < sites.length; i++) {
            String[] xy = sites[i].split(",");
            double x = xy.length > 0 ? Formula2.value(shape, xy[0]) : 0;
            double y = xy.length > 1 ? Formula2.value(shape, xy[1]) : 0;
            connectors[i].setLocation(toViewX(shape, x), toViewY(shape, y));
        }
        dirty = false;
        return connectors;
    }

    /**
     * The text box of the shape in view coordinates: the first rectangle of the text box string,
     * or the shape's frame.
     */
    public Rectangle2D.Float computeTextBounds(BaseShape shape) {
        if (textBounds == null) {
            textBounds = new Rectangle2D.Float();
        }
        double x1 = shape.xStart, y1 = shape.yStart, x2 = shape.xEnd, y2 = shape.yEnd;
        if (textRectString != null && !rectTextBox) {
            String first = textRectString;
            int semi = first.indexOf(';');
            if (semi >= 0) {
                first = first.substring(0, semi);
            }
            String[] v = first.split(",");
            if (v.length >= 4) {
                x1 = toViewX(shape, Formula2.value(shape, v[0]));
                y1 = toViewY(shape, Formula2.value(shape, v[1]));
                x2 = toViewX(shape, Formula2.value(shape, v[2]));
                y2 = toViewY(shape, Formula2.value(shape, v[3]));
            }
        }
        textBounds.setRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        dirty = false;
        return textBounds;
    }

    private static double toViewX(BaseShape shape, double x) {
        double cw = shape.coordWidth == 0 ? 21600 : shape.coordWidth;
        return shape.xStart + (x - shape.originX) * shape.width / cw;
    }

    private static double toViewY(BaseShape shape, double y) {
        double ch = shape.coordHeight == 0 ? 21600 : shape.coordHeight;
        return shape.yStart + (y - shape.originY) * shape.height / ch;
    }

    @Override
    public Object clone() {
        try {
            PathElement e = (PathElement) super.clone();
            e.connectors = null;
            e.textBounds = null;
            e.angles = null;
            return e;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
}
