/*
 * Builds and caches BaseShape templates for preset shape types from the string table below, one
 * row per type. createCachedShape builds a type on its first request and stores it by type number;
 * getShape hands out template.clone(false) instead of the cached object. build finds the row with
 * a linear scan and feeds its columns to the shape in a fixed order. Handle definitions go through
 * createHandler, which reads name="value" pairs into a ShapeFormulas. clear empties the cache, so
 * the next request for any type builds it again.
 */
package emo.graphics.shapes;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The preset shape types: each is built from its path, guide formulas, default adjust values,
 * adjust handles, connection sites with their angles and text box, in the 21600 x 21600
 * coordinate space of the VML shape language. Types without a definition here are drawn as their
 * frame rectangle. Built shapes are cached by type; {@link #getShape(int)} hands out copies.
 */
public class HandlerFactory {

    /**
     * type, adjust values, path, formulas (';'), handles ('|'), connection sites, their angles,
     * text box.
     */
    private static final String[][] PRESETS = {
            {"2", "3600", "m@0,0l@1,0qx21600,@0l21600,@1qy@1,21600l@0,21600qx0,@1l0,@0qy@0,0xe",
                    "val #0;sum 21600 0 #0;prod #0 29289 100000;sum 21600 0 @2",
                    "position=\"#0,topLeft\" xrange=\"0,10800\"",
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "@2,@2,@3,@3"},
            {"3", null, "al10800,10800,10800,10800,0,23592960xe", null, null,
                    "10800,0;3163,3163;0,10800;3163,18437;10800,21600;18437,18437;21600,10800;18437,3163",
                    "270,270,180,90,90,90,0,270", "3163,3163,18437,18437"},
            {"4", null, "m10800,0l0,10800,10800,21600,21600,10800xe", null, null,
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "5400,5400,16200,16200"},
            {"5", "10800", "m@0,0l0,21600,21600,21600xe",
                    "val #0;prod #0 1 2;sum @1 10800 0",
                    "position=\"#0,topLeft\" xrange=\"0,21600\"",
                    "@0,0;@1,10800;0,21600;10800,21600;21600,21600;@2,10800", "270,180,90,90,90,0",
                    "@1,10800,@2,18000"},
            {"6", null, "m0,0l0,21600,21600,21600xe", null, null,
                    "0,0;0,10800;0,21600;10800,21600;21600,21600;10800,10800", "270,180,90,90,90,0",
                    "1800,12600,12600,19800"},
            {"7", "5400", "m@0,0l0,21600,@1,21600,21600,0xe",
                    "val #0;sum 21600 0 #0;prod #0 1 2;sum 21600 0 @2",
                    "position=\"#0,topLeft\" xrange=\"0,21600\"",
                    "@3,0;10800,0;@2,10800;10800,21600;@2,21600;21600,10800", "270,270,180,90,90,0",
                    "@2,@2,@3,@3"},
            {"8", "5400", "m0,0l@0,21600,@1,21600,21600,0xe",
                    "val #0;sum 21600 0 #0;prod #0 1 2;sum 21600 0 @2",
                    "position=\"#0,bottomRight\" xrange=\"0,10800\"",
                    "10800,0;@2,10800;10800,21600;@3,10800", "270,180,90,0", "@2,@2,@3,@3"},
            {"9", "5400", "m@0,0l0,10800,@0,21600,@1,21600,21600,10800,@1,0xe",
                    "val #0;sum 21600 0 #0",
                    "position=\"#0,topLeft\" xrange=\"0,10800\"",
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "@0,@0,@1,@1"},
            {"10", "6326", "m@0,0l0,@0,0,@1,@0,21600,@1,21600,21600,@1,21600,@0,@1,0xe",
                    "val #0;sum 21600 0 #0;prod #0 1 2;sum 21600 0 @2",
                    "position=\"#0,topLeft\" xrange=\"0,10800\"",
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "@2,@2,@3,@3"},
            {"11", "5400",
                    "m@0,0l@1,0,@1,@0,21600,@0,21600,@1,@1,@1,@1,21600,@0,21600,@0,@1,0,@1,0,@0,@0,@0xe",
                    "val #0;sum 21600 0 #0",
                    "position=\"#0,topLeft\" xrange=\"0,10800\"",
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "0,@0,21600,@1"},
            {"12", null,
                    "m10800,0l13350,8250,21600,8250,14926,13350,17475,21600,10800,16501,4125,21600,6674,13350,0,8250,8250,8250xe",
                    null, null, "10800,0;0,8250;4125,21600;17475,21600;21600,8250", "270,180,90,90,0",
                    "6674,8250,14926,16501"},
            {"13", "16200,5400", "m@0,0l@0,@1,0,@1,0,@2,@0,@2,@0,21600,21600,10800xe",
                    "val #0;val #1;sum 21600 0 #1;sum 21600 0 #0",
                    "position=\"#0,#1\" xrange=\"0,21600\" yrange=\"0,10800\"",
                    "@0,0;0,10800;@0,21600;21600,10800", "270,180,90,0", "0,@1,@0,@2"},
            {"15", "16200", "m@0,0l0,0,0,21600,@0,21600,21600,10800xe",
                    "val #0;prod #0 1 2",
                    "position=\"#0,topLeft\" xrange=\"0,21600\"",
                    "@1,0;0,10800;@1,21600;21600,10800", "270,180,90,0", "0,0,10800,21600"},
            {"23", "5400", "al10800,10800,10800,10800,0,23592960xal10800,10800,@0,@0,0,-23592960xe",
                    "sum 10800 0 #0",
                    "position=\"#0,center\" xrange=\"0,10800\"",
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "3163,3163,18437,18437"},
            {"55", "16200", "m@0,0l0,0,@1,10800,0,21600,@0,21600,21600,10800xe",
                    "val #0;sum 21600 0 #0",
                    "position=\"#0,topLeft\" xrange=\"0,21600\"",
                    "@0,0;@1,10800;@0,21600;21600,10800", "270,180,90,0", "0,0,10800,21600"},
            {"56", null, "m10800,0l0,8250,4125,21600,17475,21600,21600,8250xe", null, null,
                    "10800,0;0,8250;4125,21600;10800,21600;17475,21600;21600,8250", "270,180,90,90,90,0",
                    "4125,8250,17475,21600"},
            {"66", "5400,5400", "m@0,0l0,10800,@0,21600,@0,@2,21600,@2,21600,@1,@0,@1xe",
                    "val #0;val #1;sum 21600 0 #1",
                    "position=\"#0,#1\" xrange=\"0,21600\" yrange=\"0,10800\"",
                    "@0,0;0,10800;@0,21600;21600,10800", "270,180,90,0", "@0,@1,21600,@2"},
            {"67", "16200,5400", "m0,@0l@1,@0,@1,0,@2,0,@2,@0,21600,@0,10800,21600xe",
                    "val #0;val #1;sum 21600 0 #1",
                    "position=\"#1,#0\" xrange=\"0,10800\" yrange=\"0,21600\"",
                    "10800,0;0,@0;10800,21600;21600,@0", "270,180,90,0", "@1,0,@2,@0"},
            {"68", "5400,5400", "m0,@0l10800,0,21600,@0,@2,@0,@2,21600,@1,21600,@1,@0xe",
                    "val #0;val #1;sum 21600 0 #1",
                    "position=\"#1,#0\" xrange=\"0,10800\" yrange=\"0,21600\"",
                    "10800,0;0,@0;10800,21600;21600,@0", "270,180,90,0", "@1,@0,@2,21600"},
            {"69", "4320,5400",
                    "m0,10800l@0,0,@0,@1,@2,@1,@2,0,21600,10800,@2,21600,@2,@3,@0,@3,@0,21600xe",
                    "val #0;val #1;sum 21600 0 #0;sum 21600 0 #1",
                    "position=\"#0,#1\" xrange=\"0,10800\" yrange=\"0,10800\"",
                    "@2,0;10800,@1;@0,0;0,10800;@0,21600;10800,@3;@2,21600;21600,10800",
                    "270,270,270,180,90,90,90,0", "@0,@1,@2,@3"},
            {"70", "5400,4320",
                    "m10800,0l21600,@1,@2,@1,@2,@3,21600,@3,10800,21600,0,@3,@0,@3,@0,@1,0,@1xe",
                    "val #0;val #1;sum 21600 0 #0;sum 21600 0 #1",
                    "position=\"#0,#1\" xrange=\"0,10800\" yrange=\"0,10800\"",
                    "10800,0;0,@1;10800,21600;21600,@1", "270,180,90,0", "@0,@1,@2,@3"},
            {"109", null, "m0,0l0,21600,21600,21600,21600,0xe", null, null,
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "0,0,21600,21600"},
            {"110", null, "m10800,0l0,10800,10800,21600,21600,10800xe", null, null,
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "5400,5400,16200,16200"},
            {"111", null, "m4321,0l21600,0,17204,21600,0,21600xe", null, null,
                    "12961,0;10800,0;2161,10800;8602,21600;10800,21600;19402,10800", "270,270,180,90,90,0",
                    "4321,0,17204,21600"},
            {"116", null, "m3475,0qx0,10800,3475,21600l18125,21600qx21600,10800,18125,0xe", null, null,
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "1018,3163,20582,18437"},
            {"120", null, "al10800,10800,10800,10800,0,23592960xe", null, null,
                    "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0", "3163,3163,18437,18437"},
            {"187", null, "m10800,0l13091,8509,21600,10800,13091,13091,10800,21600,8509,13091,0,10800,8509,8509xe",
                    null, null, "10800,0;0,10800;10800,21600;21600,10800", "270,180,90,0",
                    "8509,8509,13091,13091"},
    };

    /**
     * Group 1 is the attribute name and group 2 the text between the quotes, with spaces allowed
     * around '='; for position="#0,topLeft" this gives name position and value #0,topLeft.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * Templates keyed by type number, kept until clear(). Types without a row are cached too, as
     * their fallback rectangle.
     */
    private final HashMap<Integer, BaseShape> cache = new HashMap<>();

    /**
     * A new shape of the preset type, or null for type -1.
     */
    public BaseShape getShape(int type) {
        // Any negative type comes back null from here, not only -1.
        BaseShape template = createCachedShape(type);
        if (template == null) {
            return null;
        }
        // Callers get a clone, so the cached template is not handed out through this method;
        // createCachedShape, by contrast, returns the shared template itself.
        return template.clone(false);
    }

    /**
     * The cached template of the preset type, built on first use.
     */
    public BaseShape createCachedShape(int type) {
        // Negative types are turned away before the cache lookup, so no negative key is ever
        // stored.
        if (type < 0) {
            return null;
        }
        BaseShape shape = cache.get(type);
        // build never returns null, so each type is built at most once between calls to clear().
        if (shape == null) {
            shape = build(type);
            cache.put(type, shape);
        }
        return shape;
    }

    private BaseShape build(int type) {
        BaseShape shape = new BaseShape();
        shape.setType(type);
        String[] preset = null;
        // Parses the first column of each row until one matches. For type 3 the second row
        // matches; type 1 has no row and falls through to the rectangle below.
        for (String[] p : PRESETS) {
            if (Integer.parseInt(p[0]) == type) {
                preset = p;
                break;
            }
        }
        if (preset == null) {
            // Fallback for types without a row: a rectangle over the whole 21600 x 21600 space,
            // miter joins, connection kind "rect" and the frame as text box.
            shape.setPath("m0,0l0,21600,21600,21600,21600,0xe");
            shape.setJoinStyle("miter");
            shape.setPathElement(6, "rect");
            shape.setTextBoxForRect();
            return shape;
        }
        // The adjust values go in as one comma-separated string, e.g. "16200,5400" for type 13
        // sets two values.
        if (preset[1] != null) {
            shape.setAdj(preset[1]);
        }
        shape.setPath(preset[2]);
        // Formulas must be added in row order because @n names the result of the n-th formula. For
        // type 2 with adjust 3600: @0 = 3600, @1 = 21600 - 3600 = 18000, @2 = 3600 * 29289 /
        // 100000 ≈ 1054, @3 = 21600 - @2 ≈ 20546.
        if (preset[3] != null) {
            for (String f : preset[3].split(";")) {
                shape.setFormula(f);
            }
        }
        if (preset[4] != null) {
            // The pipe is escaped because split takes a regular expression, and a bare "|" would
            // split between every character. A row with no pipe, like all rows here, gives one
            // handle.
            String[] defs = preset[4].split("\\|");
            ShapeFormulas[] handlers = new ShapeFormulas[defs.length];
            for (int i = 0; i < defs.length; i++) {
                handlers[i] = createHandler(defs[i]);
            }
            shape.setHandler(handlers);
        }
        // Columns 5, 6 and 7 (connection sites, their angles and text box) go to path elements 4,
        // 5 and 3. A null column leaves that element as the new shape has it.
        if (preset[5] != null) {
            shape.setPathElement(4, preset[5]);
        }
        if (preset[6] != null) {
            shape.setPathElement(5, preset[6]);
        }
        if (preset[7] != null) {
            shape.setPathElement(3, preset[7]);
        }
        return shape;
    }

    /**
     * An adjust handle from its definition: position, xrange, yrange, polar, radiusrange and
     * switch attributes as in a VML "h" element (name="value" pairs, case ignored).
     */
    public ShapeFormulas createHandler(String definition) {
        // A null definition still yields a handle, just one with nothing set.
        ShapeFormulas handler = new ShapeFormulas();
        if (definition == null) {
            return handler;
        }
        Matcher m = ATTRIBUTE.matcher(definition);
        // Every name="value" pair is handled in order. Names are lowercased first, so xRange and
        // XRANGE both match.
        while (m.find()) {
            String name = m.group(1).toLowerCase();
            String value = m.group(2).trim();
            // Pairs whose value has no comma are skipped, except switch. For example,
            // xrange="10800" is dropped, while xrange="0,10800" is kept.
            if (value.indexOf(',') < 0 && !name.equals("switch")) {
                continue;
            }
            switch (name) {
                case "position":
                    // The two parts of the position, such as "#0,topLeft", become the handle's
                    // start formula.
                    handler.setStartFormula(value);
                    break;
                case "xrange":
                    // The boolean picks the axis: true for the x range here, false for the y range
                    // below.
                    handler.setFormulaByFlag(value, true);
                    break;
                case "yrange":
                    handler.setFormulaByFlag(value, false);
                    break;
                case "polar":
                    // A polar value also sets the handle's polar mark, which computePoints uses to
                    // skip its frame mapping.
                    handler.setValueFormula(value);
                    handler.markPolar();
                    break;
                case "radiusrange":
                    handler.setMaxFormula(value);
                    break;
                case "switch":
                    // An empty switch value adds nothing, since only non-empty values reach
                    // parseFlag.
                    if (value.length() > 0) {
                        handler.parseFlag(value, 0);
                    }
                    break;
                // Unknown attribute names are ignored.
                default:
                    break;
            }
        }
        return handler;
    }

    /**
     * Shapes already returned by getShape or createCachedShape stay with their callers; only the
     * cache forgets them, and later requests rebuild the types.
     */
    public void clear() {
        cache.clear();
    }
}
