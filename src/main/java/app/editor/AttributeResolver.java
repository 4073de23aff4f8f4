/*
 * Turns attribute flags for the selected shapes into per-attribute fields. resolve resets every
 * field to -1, maps the selection's shape type to its menu mask through two static tables, then
 * applies each flag in turn through consumeFlag, which records the attributes that flag names. The
 * graphics in use are static and shared by all instances. currentGraphics points at the base
 * graphics unless a resolve with flags swaps in the selection's attributes, and the constructor,
 * reset, setBaseGraphics and dispose point it back at the base.
 */
package app.editor;

import app.chart.ChartEventListener;

import emo.graphics.function.FunctionManager;
import emo.graphics.function.SelectionAttrs;
import emo.main.MainApp;

public class AttributeResolver {
    /**
     * Shared default graphics; it starts as an empty SelectionAttrs from the static block, and
     * currentGraphics falls back to it.
     */
    private static SelectionAttrs baseGraphics;
    /**
     * Static and public, so every instance and outside code see the same value; consumeFlag reads
     * its count for the line style.
     */
    public static ObjectProperties currentGraphics;
    /**
     * Indexed by shape type from 0 to length - 1. Entries repeat, so getShapeType returns the
     * first type with a given mask.
     */
    private static short[] shapeTypeMasks;
    /**
     * Indexed by shape type minus 700, covering types 700 to 728 (29 entries).
     */
    private static short[] extendedTypeMasks;
    /**
     * Set when any flag of the last resolve carried bit 1; reset to false at the start of each
     * resolve.
     */
    public boolean alphaSet;
    /**
     * Set when the last resolve saw a negative flag, that is one with the sign bit set.
     */
    public boolean negativeSeen;
    /**
     * Number of flags in the last resolve; 0 for null or empty input.
     */
    public int count;
    /**
     * OR of every flag the last resolve consumed, including flags that matched no attribute.
     */
    public int flagBits;
    /**
     * For this and each attribute field down to lineCap, -1 means the last resolve's flags did not
     * touch that attribute; otherwise it holds what consumeFlag set.
     */
    public int lineColor = -1;
    public int fillColor = -1;
    public int lineStyle = -1;
    public int frameColor = -1;
    public int shadowColor = -1;
    public int dashStyle = -1;
    public int gradientColor = -1;
    public int patternColor = -1;
    public int rotation = -1;
    public int arrowStyle = -1;
    public int arrowSize = -1;
    public int opacity = -1;
    public int alignment = -1;
    public int spacing = -1;
    public int indent = -1;
    public int margin = -1;
    public int lineJoin = -1;
    public int reflect = -1;
    public int softEdge = -1;
    public int glow = -1;
    public int blur = -1;
    public int lineCap = -1;
    /**
     * The index of the selected autoshape, -1 (as for every field here) when none is set; the
     * sheet's undo and redo stop shape editing only at -1 (SheetPane). No line sets it.
     */
    public int selectionIndex = -1;
    public ChartEventListener listener;
    /** The shape toolbar's active function; refreshing it brings the toolbar in line with the selection. */
    public static FunctionManager activeFunction = new FunctionManager();
    /** While set, chart range updates (SeriesRangeBuilder.updateChartRanges) are skipped. */
    public boolean busy;
    /**
     * Menu mask of the selection's shape type that applyAttributes passes to consumeFlag as the
     * value; -1 when no flags were given.
     */
    private int mappedType = -1;
    /** The outline's expand state the slide text actions last set (0 collapsed, 1 expanded). */
    private int expandState;

    static {
        // Base and current graphics start as the same empty SelectionAttrs.
        SelectionAttrs selectionAttrs = new SelectionAttrs(null);
        baseGraphics = selectionAttrs;
        currentGraphics = selectionAttrs;
        shapeTypeMasks = new short[]{3, 512, 516, 520, 515, 518, 519, 513, 514, 521, 517, 522, 1283, 768, 512, 786, 525, 1537, 1285, 536, 0, 539, 524, 529, 1, 1, 1, 1, 1, 1, 1, 1, 256, 259, 259, 259, 259, 262, 262, 262, 262, 1549, 1550, 1551, 1545, 1546, 1547, 1541, 1542, 1543, 1553, 1554, 1555, 1289, 1288, 787, 523, 530, 1284, 1285, 1287, 1536, 1537, 1538, 1294, 527, 769, 771, 770, 772, 773, 1280, 1281, 533, 532, 2048, 774, 789, 788, 790, 791, 792, 793, 794, 526, 540, 541, 542, 543, 778, 779, 776, 1286, 784, 785, 531, 528, 1292, 1293, 795, 512, 777, 780, 781, 782, 783, 1539, 1291, 1290, 1024, 1026, 1027, 1028, 1029, 1030, 1031, 1032, 1033, 1034, 1035, 1036, 1038, 1039, 1040, 1041, 1042, 1043, 1044, 1045, 0, 1046, 1048, 1049, 1050, 1051, 1047, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 39, 40, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 19, 20, 1025, 1037, 1548, 1544, 1540, 1552, 775, 534, 535, 537, 538, 1282, 1295, 1792, 1793, 1794, 1795, 1797, 1796, 1799, 1798, 1800, 1801, 1802, 1803, 2048, 2048};
        extendedTypeMasks = new short[]{3072, 3073, 3074, 3075, 3076, 3077, 554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 547, 548, 549, 550, 551, 552, 553, 546, 1296, 1297, 1298, 1299, 564};
    }

    /**
     * currentGraphics is static, so creating any instance points it back at the base graphics for
     * all of them.
     */
    public AttributeResolver() {
        currentGraphics = baseGraphics;
    }

    /**
     * Every field is reset first so nothing from an earlier resolve survives, whichever path
     * follows.
     */
    private void applyAttributes(int[] flags, ObjectProperties properties) {
        this.alphaSet = false;
        this.negativeSeen = false;
        this.lineColor = -1;
        this.fillColor = -1;
        this.lineStyle = -1;
        this.frameColor = -1;
        this.shadowColor = -1;
        this.dashStyle = -1;
        this.gradientColor = -1;
        this.patternColor = -1;
        this.rotation = -1;
        this.arrowStyle = -1;
        this.arrowSize = -1;
        this.opacity = -1;
        this.alignment = -1;
        this.flagBits = 0;
        this.mappedType = -1;
        this.spacing = -1;
        this.indent = -1;
        this.margin = -1;
        this.lineJoin = -1;
        this.reflect = -1;
        this.softEdge = -1;
        this.glow = -1;
        this.blur = -1;
        this.lineCap = -1;
        // The count is assigned inside the test. With null or empty flags it is forced to 0 and
        // current goes back to the base, or to properties when no base is set.
        if (flags == null || (this.count = flags.length) == 0) {
            this.count = 0;
            SelectionAttrs selectionAttrs = baseGraphics;
            currentGraphics = selectionAttrs;
            if (selectionAttrs == null) {
                currentGraphics = properties;
            }
            return;
        }
        // When flags are present, properties must be a SelectionAttrs or this cast throws
        // ClassCastException.
        SelectionAttrs selection = (SelectionAttrs) properties;
        // Must be set before the loop, because consumeFlag reads currentGraphics for the
        // line-style bit.
        currentGraphics = selection;
        int type = selection.getType();
        // Types 700 to 728 use the extended table, other types in range use the main one, and
        // anything else gives 2048; e.g. type 0 gives 3, type 705 gives 3077 and type -1 gives
        // 2048.
        this.mappedType = (type < 700 || type > 728) ? (type >= shapeTypeMasks.length || type < 0) ? (short) 2048 : shapeTypeMasks[type] : extendedTypeMasks[type - 700];
        int usedBits = 0;
        int distinctCount = 0;
        // Each flag is applied with the mapped type as its value, so a field a flag selects
        // usually holds that mask, and a later flag can overwrite what an earlier one set.
        for (int i = 0; i < this.count; i++) {
            int bitIndex = consumeFlag(flags[i], this.mappedType);
            if (bitIndex >= 0) {
                int bit = 1 << bitIndex;
                if ((bit & usedBits) == 0) {
                    usedBits |= bit;
                    distinctCount++;
                }
            }
        }
        if (this.count <= 1 || distinctCount > 1) {
        }
    }

    /**
     * Applies one flag and returns the index it counts under: 0 for every negative flag, and -1
     * when a non-negative flag names none of the bits checked and lacks 8192.
     */
    private int consumeFlag(int flag, int value) {
        // Recorded before any branch, so flagBits also includes flags that return -1.
        this.flagBits |= flag;
        int newDashStyle = -1;
        // A negative flag applies every attribute bit it carries at once, not only the first.
        if (flag < 0) {
            boolean rotationSet = true;
            this.negativeSeen = true;
            this.alphaSet = (flag & 1) > 0 ? true : this.alphaSet;
            this.lineColor = (flag & 2) > 0 ? value : this.lineColor;
            this.fillColor = (flag & 4) > 0 ? value : this.fillColor;
            // In this branch bits 8 and 64 clear line and dash style to -1 instead of setting
            // them, and bit 8192 sets rotation to 1.
            this.lineStyle = (flag & 8) > 0 ? -1 : this.lineStyle;
            this.frameColor = (flag & 16) > 0 ? value : this.frameColor;
            this.shadowColor = (flag & 32) > 0 ? value : this.shadowColor;
            if ((flag & 64) <= 0) {
                newDashStyle = this.dashStyle;
            }
            this.dashStyle = newDashStyle;
            this.lineJoin = (flag & 128) > 0 ? value : this.lineJoin;
            this.gradientColor = (flag & 256) > 0 ? value : this.gradientColor;
            this.patternColor = (flag & 512) > 0 ? value : this.patternColor;
            this.arrowStyle = (flag & 2048) > 0 ? value : this.arrowStyle;
            this.arrowSize = (flag & 4096) > 0 ? value : this.arrowSize;
            if ((flag & 8192) <= 0) {
                rotationSet = false;
            }
            this.rotation = rotationSet ? 1 : this.rotation;
            this.opacity = (131072 & flag) > 0 ? value : this.opacity;
            this.alignment = (1048576 & flag) > 0 ? value : this.alignment;
            this.spacing = (flag & 2097152) > 0 ? value : this.spacing;
            this.indent = (flag & 8388608) > 0 ? value : this.indent;
            this.margin = (flag & 4194304) > 0 ? value : this.margin;
            this.lineCap = (flag & 16777216) > 0 ? value : this.lineCap;
            this.reflect = (flag & 33554432) > 0 ? value : this.reflect;
            this.softEdge = (flag & 67108864) > 0 ? value : this.softEdge;
            this.glow = (flag & 134217728) > 0 ? value : this.glow;
            this.blur = (flag & 268435456) > 0 ? value : this.blur;
            return 0;
        }
        // Bit 1 only marks alpha and never decides the return; e.g. flag 1 alone sets alphaSet and
        // returns -1.
        this.alphaSet = (flag & 1) > 0 ? true : this.alphaSet;
        // From here the first matching bit in this order wins and the rest are ignored; e.g. flag
        // 6 (bits 2 and 4) sets only lineColor and returns 1.
        if ((flag & 2) > 0) {
            this.lineColor = value;
            return 1;
        }
        if ((flag & 4) > 0) {
            this.fillColor = value;
            return 2;
        }
        if ((flag & 8) > 0) {
            // The current graphics' count goes into bits 8 to 15; e.g. a count of 3 gives 768.
            this.lineStyle = currentGraphics.getCount() << 8 & 65280;
            return 3;
        }
        if ((flag & 16) > 0) {
            this.frameColor = value;
            return 4;
        }
        if ((flag & 32) > 0) {
            this.shadowColor = value;
            return 5;
        }
        if ((flag & 64) > 0) {
            this.dashStyle = 255;
            return 6;
        }
        if ((flag & 128) > 0) {
            this.lineJoin = value;
            return 7;
        }
        if ((flag & 256) > 0) {
            this.gradientColor = value;
            return 8;
        }
        if ((flag & 512) > 0) {
            this.patternColor = value;
            return 9;
        }
        // Bits 1024, 16384, 32768, 65536, 262144 and 524288 are only reported by index; no field
        // changes.
        if ((flag & 1024) > 0) {
            return 10;
        }
        if ((flag & 2048) > 0) {
            this.arrowStyle = value;
            return 11;
        }
        if ((flag & 4096) > 0) {
            this.arrowSize = value;
            return 12;
        }
        if ((flag & 16384) > 0) {
            return 14;
        }
        if ((32768 & flag) > 0) {
            return 15;
        }
        if ((65536 & flag) > 0) {
            return 16;
        }
        // From this bit on, a matched field is set to 1 rather than to value.
        if ((131072 & flag) > 0) {
            this.opacity = 1;
            return 17;
        }
        if ((262144 & flag) > 0) {
            return 18;
        }
        if ((524288 & flag) > 0) {
            return 19;
        }
        if ((1048576 & flag) > 0) {
            this.alignment = 1;
            return 20;
        }
        if ((2097152 & flag) > 0) {
            this.spacing = 1;
            return 21;
        }
        if ((4194304 & flag) > 0) {
            this.margin = 1;
            return 22;
        }
        if ((8388608 & flag) > 0) {
            this.indent = 1;
            return 23;
        }
        if ((33554432 & flag) > 0) {
            this.reflect = 1;
            return 24;
        }
        if ((16777216 & flag) > 0) {
            this.lineCap = 1;
            return 25;
        }
        if ((67108864 & flag) > 0) {
            this.softEdge = 1;
            return 26;
        }
        if ((134217728 & flag) > 0) {
            this.glow = 1;
            return 27;
        }
        if ((268435456 & flag) > 0) {
            this.blur = 1;
            return 28;
        }
        // Bit 8192 is checked last, so only flags with no other checked attribute bit reach the
        // rotation step.
        if ((flag & 8192) <= 0) {
            return -1;
        }
        // The first rotation flag stores its bits without 8192, and later ones OR theirs in, but a
        // 0 on either side makes the result 0. E.g. 8193 then 8192 leave rotation at 1 and then at
        // 0.
        int currentRotation = this.rotation;
        if (currentRotation != -1) {
            int rotationBits = flag & ~8192;
            this.rotation = (currentRotation == 0 || rotationBits == 0) ? 0 : currentRotation | rotationBits;
        } else {
            this.rotation = flag & ~8192;
        }
        if (currentGraphics.isSelectable() || (1 & flag) != 0) {
            return 13;
        }
        return 13;
    }

    /**
     * The shape type of an item of the shape menus, (group << 8) | index as the masks keep it (0
     * lines, 1 connectors, 2 basic shapes, 3 block arrows, 4 flowchart, 5 stars and banners, 6
     * callouts; the index from 0): the first type whose mask it is, -1 when none.
     */
    public static int getShapeType(int item) {
        for (int type = 0; type < shapeTypeMasks.length; type++) {
            if (shapeTypeMasks[type] == item) {
                return type;
            }
        }
        for (int i = 0; i < extendedTypeMasks.length; i++) {
            if (extendedTypeMasks[i] == item) {
                return 700 + i;
            }
        }
        return -1;
    }

    /**
     * Resets the auto-shape manager held by the main application's control; nothing in this class
     * changes.
     */
    public static void resetAutoShapeManager() {
        MainApp.getInstance().getMainControl().getAutoShapeManager().reset();
    }

    /**
     * Returns the shared static base, the same for every instance.
     */
    public SelectionAttrs getBaseGraphics() {
        return baseGraphics;
    }

    /**
     * Replaces the shared base and also makes it current, dropping any selection attributes a
     * resolve set.
     */
    public void setBaseGraphics(SelectionAttrs selectionAttrs) {
        baseGraphics = selectionAttrs;
        currentGraphics = selectionAttrs;
    }

    public void setMode(int mode) {
    }

    public void setExpandState(int expandState) {
        this.expandState = expandState;
    }

    /**
     * After this call the public fields describe the given flags.
     */
    public void resolve(int[] flags, ObjectProperties properties) {
        applyAttributes(flags, properties);
    }

    /**
     * Disposes the base and the current graphics, which are the same object unless a resolve with
     * flags replaced current, then points current back at the base.
     */
    public void dispose() {
        baseGraphics.dispose();
        currentGraphics.dispose();
        currentGraphics = baseGraphics;
    }

    /** Back to the base graphics' attributes, with no shape type resolved. */
    public void reset() {
        currentGraphics = baseGraphics;
        mappedType = -1;
    }

    public void update() {
        update(true);
    }

    public void update(boolean full) {
    }
}
