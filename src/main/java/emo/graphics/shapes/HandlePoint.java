package emo.graphics.shapes;

/**
 * A pair of expressions of an adjust handle (its position, a range, the polar centre or the
 * radius range) and their values after the last evaluation, in the shape's coordinate space.
 */
public class HandlePoint implements Cloneable {

    String firstExpr;

    String secondExpr;

    double firstValue;

    double secondValue;

    /**
     * Evaluates both expressions. In a position, topLeft and bottomRight stand for the edges of
     * the coordinate space on the axis they are written for, center for its middle.
     */
    void evaluate(BaseShape shape) {
        firstValue = valueOf(shape, firstExpr, true);
        secondValue = valueOf(shape, secondExpr, false);
    }

    private static double valueOf(BaseShape shape, String expr, boolean x) {
        if (expr == null) {
            return 0;
        }
        String name = expr.trim().toLowerCase();
        int origin = x ? shape.originX : shape.originY;
        int size = x ? shape.coordWidth : shape.coordHeight;
        if (name.equals("topleft")) {
            return origin;
        } else if (name.equals("bottomright")) {
            return origin + size;
        } else if (name.equals("center")) {
            return origin + size / 2.0;
        }
        return Formula2.value(shape, expr);
    }

    /**
     * The index of the adjust value that the first (x) or second (y) expression reads directly
     * ("#n"), or -1.
     */
    int getAdjIndex(boolean x) {
        String expr = x ? firstExpr : secondExpr;
        if (expr == null) {
            return -1;
        }
        expr = expr.trim();
        if (expr.length() < 2 || expr.charAt(0) != '#') {
            return -1;
        }
        return HandleUtil.parseInt(expr, 1, -1);
    }

    /**
     * Exchanges the two expressions and their values.
     */
    void swap() {
        String s = firstExpr;
        firstExpr = secondExpr;
        secondExpr = s;
        double d = firstValue;
        firstValue = secondValue;
        secondValue = d;
    }

    public String getFirst() {
        return firstExpr;
    }

    public String getSecond() {
        return secondExpr;
    }

    public String getX() {
        return firstExpr;
    }

    public String getY() {
        return secondExpr;
    }

    public String getXFormula() {
        return firstExpr;
    }

    public String getYFormula() {
        return secondExpr;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
