/*
 * Holds one parsed guide formula and computes its number for a shape. setExpression splits the
 * text into an operation code and up to three operand tokens. evaluate then resolves each token
 * through value, which reads the shape's adjust values, its formulaValue array, its coordinate
 * space and its frame size, and applies the operation. HandleUtil and HandlePoint also resolve
 * their tokens through value, so the operand rules here apply to path arguments and handle
 * positions too.
 */
package emo.graphics.shapes;

/**
 * One guide formula of a shape ("eqn" of a VML shape type): an operation name and up to three
 * operands, e.g. "sum #0 0 10800" or "prod @1 1 2". Operands are numbers, adjust values (#n),
 * earlier formula results (@n) or the named shape values (width, height, xcenter, ...). Angles are
 * in 1/65536 degree, as in the VML guide language.
 */
public class Formula2 implements Cloneable {

    /**
     * The index in this table is the operation code that evaluate switches on. "product" at index
     * 18 is mapped onto 2, so it computes like "prod".
     */
    private static final String[] OPERATIONS = {"val", "sum", "prod", "mid", "abs", "min", "max", "if",
            "mod", "atan2", "sin", "cos", "cosatan2", "sinatan2", "sqrt", "sumangle", "ellipse", "tan",
            "product"};

    /** Fixed-point degree unit of the guide language. */
    static final double ANGLE_UNIT = 65536.0;

    private String equation;

    private int operation;

    private String[] operands = new String[3];

    public void setExpression(String s) {
        equation = s;
        // Each call resets the operation to 0 ("val") and clears the operands first. A null or
        // blank expression therefore evaluates to 0, an unknown name returns its first operand,
        // and nothing from an earlier expression is left over.
        operation = 0;
        operands = new String[3];
        if (s == null) {
            return;
        }
        // Splits on any run of blanks and commas, so "sum #0,0 10800" and "sum #0 0 10800" give
        // the same three operands. The loop below drops a fourth operand and any after it.
        String[] parts = s.trim().split("[\\s,]+");
        if (parts.length == 0 || parts[0].length() == 0) {
            return;
        }
        String name = parts[0].toLowerCase();
        for (int i = 0; i < OPERATIONS.length; i++) {
            if (OPERATIONS[i].equals(name)) {
                operation = i == 18 ? 2 : i;
                break;
            }
        }
        for (int i = 1; i < parts.length && i <= 3; i++) {
            operands[i - 1] = parts[i];
        }
    }

    public String getEquation() {
        return equation;
    }

    public String getText() {
        return equation;
    }

    /**
     * Evaluates the formula against the shape's adjust values, earlier formula results and size.
     */
    public double evaluate(BaseShape shape) {
        // All three operands are resolved first, and an absent one is 0. E.g. "sum #0 0 10800"
        // with adj[0] = 5400 yields 5400 + 0 - 10800 = -5400.
        double v = value(shape, operands[0]);
        double p1 = value(shape, operands[1]);
        double p2 = value(shape, operands[2]);
        switch (operation) {
            case 1:
                return v + p1 - p2;
            case 2:
                // A zero divisor yields 0 instead of infinity or NaN. "prod @1 1 2" halves the
                // result of formula 1.
                return p2 == 0 ? 0 : v * p1 / p2;
            case 3:
                return (v + p1) / 2;
            case 4:
                return Math.abs(v);
            case 5:
                return Math.min(v, p1);
            case 6:
                return Math.max(v, p1);
            case 7:
                return v > 0 ? p1 : p2;
            case 8:
                return Math.sqrt(v * v + p1 * p1 + p2 * p2);
            case 9:
                // The result is in degrees scaled by 65536, so v = 0 and p1 = 1 give 90 * 65536 =
                // 5898240.
                return Math.toDegrees(Math.atan2(p1, v)) * ANGLE_UNIT;
            case 10:
                // The angle p1 is in 1/65536 degree. With v = 100 and p1 = 5898240 (90 degrees)
                // this gives 100.
                return v * Math.sin(Math.toRadians(p1 / ANGLE_UNIT));
            case 11:
                return v * Math.cos(Math.toRadians(p1 / ANGLE_UNIT));
            case 12:
                return v * Math.cos(Math.atan2(p2, p1));
            case 13:
                return v * Math.sin(Math.atan2(p2, p1));
            case 14:
                return Math.sqrt(Math.max(0, v));
            case 15:
                // p1 and p2 are whole degrees here; they are scaled into the fixed-point unit
                // before being added to v.
                return v + (p1 - p2) * ANGLE_UNIT;
            case 16: {
                if (p1 == 0) {
                    return 0;
                }
                // With x = v and semi-axis p1 this is p2 * sqrt(1 - (v/p1)^2). The clamp stops |v|
                // > |p1| from taking the root of a negative number, and p1 = 0 returns 0 early.
                double r = v / p1;
                return p2 * Math.sqrt(Math.max(0, 1 - r * r));
            }
            case 17:
                return v * Math.tan(Math.toRadians(p1 / ANGLE_UNIT));
            default:
                // Code 0 ("val") and any unmatched name return the first operand unchanged.
                return v;
        }
    }

    /**
     * The value of one operand token for the shape: a number, #n (adjust value), @n (result of an
     * earlier formula) or a named shape value. A missing or unknown token is 0.
     */
    static double value(BaseShape shape, String token) {
        if (token == null) {
            return 0;
        }
        token = token.trim();
        int len = token.length();
        if (len == 0) {
            return 0;
        }
        char c = token.charAt(0);
        if (c == '#') {
            // parseInt starts after the marker, so "#12" reads adjust value 12. An index outside
            // shape.adj, or a missing adj array, gives 0; @n below follows the same rule against
            // formulaValue.
            int index = HandleUtil.parseInt(token, 1, -1);
            int[] adj = shape.adj;
            return adj != null && index >= 0 && index < adj.length ? adj[index] : 0;
        }
        if (c == '@') {
            int index = HandleUtil.parseInt(token, 1, -1);
            double[] values = shape.formulaValue;
            return values != null && index >= 0 && index < values.length ? values[index] : 0;
        }
        // A token that looks numeric but fails Double.parseDouble falls back to its leading
        // integer, e.g. "12x" gives 12 and a lone "-" gives 0.
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            try {
                return Double.parseDouble(token);
            } catch (NumberFormatException e) {
                return HandleUtil.parseInt(token, 0, -1);
            }
        }
        String name = token.toLowerCase();
        switch (name) {
            case "width":
            case "xrange":
                return shape.coordWidth;
            case "height":
            case "yrange":
                return shape.coordHeight;
            case "xcenter":
                // These centre values include the coordinate origin, while "center" further down
                // is half the width measured from 0.
                return shape.originX + shape.coordWidth / 2.0;
            case "ycenter":
                return shape.originY + shape.coordHeight / 2.0;
            case "xlimo":
                return shape.originX + shape.coordWidth / 2.0;
            case "ylimo":
                return shape.originY + shape.coordHeight / 2.0;
            case "pixelwidth":
                return Math.abs(shape.width);
            case "pixelheight":
                return Math.abs(shape.height);
            case "pixellinewidth":
            case "linedrawn":
            case "hasstroke":
            case "hasfill":
                return 1;
            case "emuwidth":
                return Math.abs(shape.width) * 9525;
            case "emuheight":
                return Math.abs(shape.height) * 9525;
            case "emuwidth2":
                return Math.abs(shape.width) * 9525 / 2;
            case "emuheight2":
                return Math.abs(shape.height) * 9525 / 2;
            case "topleft":
            case "left":
            case "top":
                return 0;
            case "center":
                return shape.coordWidth / 2.0;
            case "bottomright":
            case "right":
                return shape.coordWidth;
            case "bottom":
                return shape.coordHeight;
            default:
                return 0;
        }
    }

    @Override
    public Object clone() {
        try {
            Formula2 f = (Formula2) super.clone();
            // The operands array is copied so the clone never shares it with this formula; the
            // equation string is immutable and can be shared.
            f.operands = operands.clone();
            return f;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
