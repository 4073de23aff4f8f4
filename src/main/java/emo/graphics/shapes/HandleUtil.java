/*
 * Turns a VML path string into Handle sub-paths in frame coordinates, and builds the outline of a
 * text as a single Handle. createHandles splits the string into commands and argument tokens and
 * resolves each token through Formula2.value against the shape. It then replays the commands
 * through moveTo, lineTo and curveTo, which map coordinate-space points onto the frame. The shape,
 * the frame mapping and the current point are held in fields for the length of one call, so the
 * parsing methods synchronize on the shared instance and the shape reference is cleared when a
 * call ends.
 */
package emo.graphics.shapes;

import com.android.java.awt.geom.GeneralPath;

import java.util.ArrayList;

/**
 * Builds the sub-paths of a shape from its VML path string. Values are in the shape's coordinate
 * space (coordsize, coordorigin) and are mapped onto the frame given; they may be numbers, formula
 * results (@n) or adjust values (#n). Commands: m l c x e t r v nf ns ae al at ar wa wr qx qy qb.
 */
public class HandleUtil {

    /**
     * One shared instance, created lazily by getInstance. clear drops it, so the next getInstance
     * builds a new one.
     */
    private static HandleUtil instance;

    /** Bezier factor of a quarter ellipse. */
    private static final double KAPPA = 0.5522847498307936;

    private BaseShape shape;
    /**
     * Frame mapping: a coordinate value u lands at frameX + u * scaleX, and likewise for y.
     */
    private double frameX, frameY, scaleX, scaleY;
    /**
     * The current point and the figure start are kept in coordinate space, not frame space, so
     * relative commands (t, r, v, qx, qy, qb) can add offsets to them directly.
     */
    private double curX, curY, startX, startY;
    /**
     * False until the first move of a sub-path. While it is false, lineTo and curveTo turn into a
     * move.
     */
    private boolean hasCurrent;

    public static HandleUtil getInstance() {
        if (instance == null) {
            instance = new HandleUtil();
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Parses the integer in s from start to end (-1: the end of the string). Blanks are skipped;
     * an empty field is 0 and anything after the digits is ignored.
     */
    public static int parseInt(String s, int start, int end) {
        if (s == null) {
            return 0;
        }
        // A negative end, or one past the string, means the end of the string; a negative start
        // means 0.
        if (end < 0 || end > s.length()) {
            end = s.length();
        }
        if (start < 0) {
            start = 0;
        }
        while (start < end && s.charAt(start) <= ' ') {
            start++;
        }
        boolean negative = false;
        // One sign is accepted, and only '-' negates. E.g. parseInt("#-12x", 1, -1) skips '#',
        // reads the sign and the digits 12, stops at 'x' and returns -12.
        if (start < end && (s.charAt(start) == '-' || s.charAt(start) == '+')) {
            negative = s.charAt(start) == '-';
            start++;
        }
        long value = 0;
        while (start < end) {
            char c = s.charAt(start);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
            start++;
        }
        // Digits accumulate in a long and are then cast, so a value beyond the int range keeps
        // only its low 32 bits.
        return (int) (negative ? -value : value);
    }

    /**
     * The sub-paths of the shape's path string, on the shape's own frame.
     */
    public synchronized Handle[] parsePath(BaseShape shape, String path, Handle[] reuse) {
        return createHandles(shape, path, shape.getStartX(), shape.getStartY(), shape.width, shape.height, reuse);
    }

    /**
     * The sub-paths of the given path string, with the coordinate space mapped onto the frame x, y,
     * w, h. The paths of reuse are cleared and refilled when the count matches.
     */
    public synchronized Handle[] createHandles(BaseShape shape, String path, float x, float y, float w, float h,
                                               Handle[] reuse) {
        // A null path returns reuse untouched, and reuse may itself be null.
        if (path == null) {
            return reuse;
        }
        this.shape = shape;
        // A zero coordinate size falls back to 21600 on that axis, which keeps the scale finite.
        double cw = shape.coordWidth == 0 ? 21600 : shape.coordWidth;
        double ch = shape.coordHeight == 0 ? 21600 : shape.coordHeight;
        scaleX = w / cw;
        scaleY = h / ch;
        // The origin is subtracted so that coordinate originX lands at x. E.g. origin 0, coordsize
        // 21600 and w = 216 give scaleX = 0.01, and coordinate 10800 maps to x + 108.
        frameX = x - shape.originX * scaleX;
        frameY = y - shape.originY * scaleY;
        hasCurrent = false;
        curX = curY = startX = startY = 0;

        ArrayList<Handle> list = new ArrayList<>();
        Handle current = new Handle();
        // Stays true until a command of the current sub-path draws something, so a sub-path
        // holding only flags or closes is dropped.
        boolean empty = true;
        int len = path.length();
        int i = 0;
        String command = null;
        ArrayList<String> args = new ArrayList<>();
        // The loop runs one step past the end so the last pending command is applied. A command is
        // applied only when the next command letter or the end is reached, because only then are
        // all its arguments collected.
        while (i <= len) {
            char c = i < len ? path.charAt(i) : 0;
            if (i == len || Character.isLetter(c)) {
                if (command != null) {
                    empty &= !apply(current, command, args);
                    // "e" ends a sub-path. A non-empty sub-path is kept, and the next one starts
                    // with a fresh Handle and no current point, so its first drawing command
                    // becomes a move.
                    if (command.equals("e")) {
                        if (!empty) {
                            list.add(current);
                        }
                        current = new Handle();
                        empty = true;
                        hasCurrent = false;
                    }
                }
                if (i == len) {
                    break;
                }
                int start = i;
                i++;
                // two-letter commands
                if (i < len && Character.isLetter(path.charAt(i))) {
                    // A letter pair is one command only when it is a known pair. Otherwise, e.g.
                    // "xe", the first letter is the command and the second starts the next one.
                    String two = path.substring(start, i + 1).toLowerCase();
                    if (isTwoLetter(two)) {
                        i++;
                    }
                }
                command = path.substring(start, i).toLowerCase();
                args.clear();
                continue;
            }
            // A token starts with a marker, sign, digit or dot and continues over digits and dots
            // only, so "10-5" yields "10" and "-5", and "@12" keeps its index.
            if (c == '@' || c == '#' || c == '-' || c == '+' || Character.isDigit(c) || c == '.') {
                int start = i;
                i++;
                while (i < len) {
                    char d = path.charAt(i);
                    if (Character.isDigit(d) || d == '.') {
                        i++;
                    } else {
                        break;
                    }
                }
                args.add(path.substring(start, i));
                continue;
            }
            if (c == ',') {
                // an empty field between two commas (or after the command) stands for 0
                int prev = i - 1;
                while (prev >= 0 && path.charAt(prev) == ' ') {
                    prev--;
                }
                // The field counts as empty when the comma follows another comma, a command letter
                // or the start of the string, with blanks skipped. E.g. "l ,5" gives the arguments
                // 0 and 5.
                if (prev < 0 || path.charAt(prev) == ',' || Character.isLetter(path.charAt(prev))) {
                    args.add("0");
                }
            }
            i++;
        }
        if (!empty) {
            list.add(current);
        }
        Handle[] result = list.toArray(new Handle[0]);
        // The caller's handles are refilled in place and returned only when the counts match; they
        // keep their identity and their own colorMode. Otherwise the new array is returned.
        if (reuse != null && reuse.length == result.length) {
            for (int k = 0; k < result.length; k++) {
                reuse[k].path.reset();
                reuse[k].path.append(result[k].path, false);
                reuse[k].closed = result[k].closed;
                reuse[k].fillable = result[k].fillable;
                reuse[k].strokable = result[k].strokable;
            }
            result = reuse;
        }
        this.shape = null;
        return result;
    }

    /**
     * ha to hi are recognised so that each stays a single token, but apply has no case for them,
     * so they draw nothing.
     */
    private static boolean isTwoLetter(String s) {
        switch (s) {
            case "nf":
            case "ns":
            case "ae":
            case "al":
            case "at":
            case "ar":
            case "wa":
            case "wr":
            case "qx":
            case "qy":
            case "qb":
            case "ha":
            case "hb":
            case "hc":
            case "hd":
            case "he":
            case "hf":
            case "hg":
            case "hh":
            case "hi":
                return true;
            default:
                return false;
        }
    }

    private double val(ArrayList<String> args, int i) {
        // A missing argument reads as 0.
        return i < args.size() ? Formula2.value(shape, args.get(i)) : 0;
    }

    private float px(double x) {
        return (float) (frameX + x * scaleX);
    }

    private float py(double y) {
        return (float) (frameY + y * scaleY);
    }

    private void moveTo(Handle h, double x, double y) {
        h.path.moveTo(px(x), py(y));
        curX = startX = x;
        curY = startY = y;
        hasCurrent = true;
    }

    private void lineTo(Handle h, double x, double y) {
        if (!hasCurrent) {
            moveTo(h, x, y);
            return;
        }
        h.path.lineTo(px(x), py(y));
        curX = x;
        curY = y;
    }

    private void curveTo(Handle h, double x1, double y1, double x2, double y2, double x3, double y3) {
        if (!hasCurrent) {
            // Without a current point the curve starts at its first control point.
            moveTo(h, x1, y1);
        }
        h.path.curveTo(px(x1), py(y1), px(x2), py(y2), px(x3), py(y3));
        curX = x3;
        curY = y3;
    }

    /**
     * Applies one command; returns true when it drew something.
     */
    private boolean apply(Handle h, String cmd, ArrayList<String> args) {
        int n = args.size();
        switch (cmd) {
            case "m":
                moveTo(h, val(args, 0), val(args, 1));
                // Pairs after the first point are drawn as lines, so "m 0 0 10 10" moves and then
                // draws one segment.
                for (int k = 2; k + 1 < n; k += 2) {
                    lineTo(h, val(args, k), val(args, k + 1));
                }
                return true;
            case "t":
                // Moves relative to the current point, which is 0,0 at the start of a sub-path.
                moveTo(h, curX + val(args, 0), curY + val(args, 1));
                return true;
            case "l":
                for (int k = 0; k + 1 < n; k += 2) {
                    lineTo(h, val(args, k), val(args, k + 1));
                }
                return n > 0;
            case "r":
                for (int k = 0; k + 1 < n; k += 2) {
                    // Each pair is relative to the point reached by the previous pair, because
                    // lineTo updates curX and curY.
                    lineTo(h, curX + val(args, k), curY + val(args, k + 1));
                }
                return n > 0;
            case "c":
                for (int k = 0; k + 5 < n; k += 6) {
                    curveTo(h, val(args, k), val(args, k + 1), val(args, k + 2), val(args, k + 3), val(args, k + 4),
                            val(args, k + 5));
                }
                return n > 0;
            case "v":
                for (int k = 0; k + 5 < n; k += 6) {
                    // All three points of a segment are offset from the point where that segment
                    // begins.
                    double x0 = curX, y0 = curY;
                    curveTo(h, x0 + val(args, k), y0 + val(args, k + 1), x0 + val(args, k + 2),
                            y0 + val(args, k + 3), x0 + val(args, k + 4), y0 + val(args, k + 5));
                }
                return n > 0;
            case "x":
                // Closes the figure back to its start point but counts as not drawing, so a
                // sub-path needs another drawing command to be kept.
                if (hasCurrent) {
                    h.path.closePath();
                    curX = startX;
                    curY = startY;
                }
                h.closed = true;
                return false;
            case "nf":
                h.fillable = false;
                return false;
            case "ns":
                h.strokable = false;
                return false;
            case "ae":
            case "al":
                for (int k = 0; k + 5 < n; k += 6) {
                    // Start and sweep angles arrive in 1/65536 degree. ae joins the arc to the
                    // current point with a line, al starts a new figure for its first arc, and any
                    // further arc in the same command is joined.
                    double start = val(args, k + 4) / Formula2.ANGLE_UNIT;
                    double sweep = val(args, k + 5) / Formula2.ANGLE_UNIT;
                    ellipseArc(h, val(args, k), val(args, k + 1), val(args, k + 2), val(args, k + 3), start, sweep,
                            cmd.equals("ae") || k > 0);
                }
                return n > 0;
            case "at":
            case "ar":
            case "wa":
            case "wr":
                for (int k = 0; k + 7 < n; k += 8) {
                    double l = val(args, k), t = val(args, k + 1), r = val(args, k + 2), b = val(args, k + 3);
                    double cx = (l + r) / 2, cy = (t + b) / 2, rx = (r - l) / 2, ry = (b - t) / 2;
                    // The start and end are given as points. Their direction from the centre,
                    // corrected for the radii, fixes the angles.
                    double a1 = angleOf(val(args, k + 4) - cx, val(args, k + 5) - cy, rx, ry);
                    double a2 = angleOf(val(args, k + 6) - cx, val(args, k + 7) - cy, rx, ry);
                    boolean clockwise = cmd.charAt(0) == 'w';
                    double sweep = a2 - a1;
                    // wa and wr sweep clockwise within (0, 360], at and ar counter-clockwise
                    // within [-360, 0). E.g. a1 = 0 and a2 = 90 give 90 for wa but -270 for at,
                    // and equal angles give a full turn.
                    if (clockwise) {
                        while (sweep <= 0) {
                            sweep += 360;
                        }
                    } else {
                        while (sweep >= 0) {
                            sweep -= 360;
                        }
                    }
                    // at and wa join the current point to the arc; ar and wr start a new figure
                    // for their first arc.
                    ellipseArc(h, cx, cy, rx, ry, a1, sweep, cmd.equals("at") || cmd.equals("wa") || k > 0);
                }
                return n > 0;
            case "qx":
            case "qy": {
                boolean xFirst = cmd.equals("qx");
                for (int k = 0; k + 1 < n; k += 2) {
                    double x = val(args, k), y = val(args, k + 1);
                    double x0 = curX, y0 = curY;
                    if (xFirst) {
                        // Each quarter ellipse leaves along one axis and arrives along the other,
                        // using the quarter-ellipse Bezier factor. qx leaves horizontally, qy
                        // vertically, and the direction alternates for each following point.
                        curveTo(h, x0 + KAPPA * (x - x0), y0, x, y - KAPPA * (y - y0), x, y);
                    } else {
                        curveTo(h, x0, y0 + KAPPA * (y - y0), x - KAPPA * (x - x0), y, x, y);
                    }
                    xFirst = !xFirst;
                }
                return n > 0;
            }
            case "qb": {
                // Fewer than two points draw nothing, and an odd last argument is dropped by n /
                // 2.
                if (n < 4) {
                    return false;
                }
                // control points with the implied on-curve midpoints between them
                int points = n / 2;
                double px0 = val(args, 0), py0 = val(args, 1);
                for (int k = 1; k < points; k++) {
                    double qx = val(args, 2 * k), qy = val(args, 2 * k + 1);
                    double ex, ey;
                    // Only the last point is an end point; between two control points the curve
                    // passes through their midpoint. E.g. points P0, P1, P2 give a quadratic with
                    // control P0 from the current point to the midpoint of P0 and P1, then one
                    // with control P1 to P2.
                    if (k == points - 1) {
                        ex = qx;
                        ey = qy;
                    } else {
                        ex = (px0 + qx) / 2;
                        ey = (py0 + qy) / 2;
                    }
                    if (k == points - 1) {
                        quadTo(h, px0, py0, ex, ey);
                    } else {
                        quadTo(h, px0, py0, ex, ey);
                        px0 = qx;
                        py0 = qy;
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void quadTo(Handle h, double cx, double cy, double x, double y) {
        double x0 = curX, y0 = curY;
        // The quadratic is raised to a cubic by placing each cubic control point two thirds of the
        // way from its end point towards the quadratic control.
        curveTo(h, x0 + 2.0 / 3 * (cx - x0), y0 + 2.0 / 3 * (cy - y0), x + 2.0 / 3 * (cx - x), y + 2.0 / 3 * (cy - y),
                x, y);
    }

    /**
     * The angle in degrees of the point (dx, dy) on an ellipse with the given radii.
     */
    private static double angleOf(double dx, double dy, double rx, double ry) {
        // Dividing by the radii gives the ellipse's parametric angle, not its visual one. A zero
        // radius zeroes that component, so with rx = 0 a point below the centre gives 90.
        return Math.toDegrees(Math.atan2(ry == 0 ? 0 : dy / ry, rx == 0 ? 0 : dx / rx));
    }

    /**
     * Adds the arc of the ellipse centred at cx, cy from start over sweep degrees (positive
     * clockwise on screen), as cubic Bezier pieces of at most 90 degrees. With connect a line
     * joins the current point to the arc's start, otherwise a new figure begins there.
     */
    private void ellipseArc(Handle h, double cx, double cy, double rx, double ry, double start, double sweep,
                            boolean connect) {
        double a = Math.toRadians(start);
        double sx = cx + rx * Math.cos(a);
        double sy = cy + ry * Math.sin(a);
        if (connect && hasCurrent) {
            lineTo(h, sx, sy);
        } else {
            moveTo(h, sx, sy);
        }
        // The small subtraction keeps rounding from splitting a sweep of exactly 90 or 180 into an
        // extra piece. 91 degrees gives 2 pieces, and a zero sweep only moves or draws to the
        // start point.
        int pieces = (int) Math.ceil(Math.abs(sweep) / 90.0 - 1e-9);
        if (pieces < 1) {
            return;
        }
        double step = Math.toRadians(sweep) / pieces;
        // The control distance for a circular arc of one step, scaled by rx and ry below; for a
        // 90-degree piece it equals KAPPA (4/3 * tan(22.5 degrees)).
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < pieces; i++) {
            double a1 = a + step;
            double cos0 = Math.cos(a), sin0 = Math.sin(a), cos1 = Math.cos(a1), sin1 = Math.sin(a1);
            // The control points lie along the tangents at both ends: (-sin a, cos a) at the start
            // and the same direction at the end, each scaled by k and the radii.
            curveTo(h, cx + rx * (cos0 - k * sin0), cy + ry * (sin0 + k * cos0),
                    cx + rx * (cos1 + k * sin1), cy + ry * (sin1 - k * cos1),
                    cx + rx * cos1, cy + ry * sin1);
            a = a1;
        }
    }

    /**
     * The outline of a text as one sub-path, fitted into the frame x, y, w, h (at most maxLength
     * characters; 0 or less for all).
     */
    public Handle[] createTextShapes(Object font, String text, float x, float y, int w, int h, boolean bold,
                                     Object style, int maxLength) {
        String s = text == null ? "" : text;
        if (maxLength > 0 && s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // The text size is the frame height, at least 1, and the outline is built at the origin
        // before it is fitted.
        paint.setTextSize(Math.max(1, h));
        if (bold) {
            paint.setFakeBoldText(true);
        }
        android.graphics.Path p = new android.graphics.Path();
        paint.getTextPath(s, 0, s.length(), 0, 0, p);
        android.graphics.RectF b = new android.graphics.RectF();
        p.computeBounds(b, true);
        // The outline is stretched to fill the frame on each axis independently. Empty text, an
        // outline with no area or a zero-sized frame leaves it unscaled at the origin.
        if (b.width() > 0 && b.height() > 0 && w > 0 && h > 0) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setRectToRect(b, new android.graphics.RectF(x, y, x + w, y + h), android.graphics.Matrix.ScaleToFit.FILL);
            p.transform(m);
        }
        Handle handle = new Handle();
        handle.path = new GeneralPath(p);
        return new Handle[]{handle};
    }
}
