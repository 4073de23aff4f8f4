/*
 * Groups lookup tables of names, suffixes and colour codes, plus one byte array, as constants of
 * an interface with no methods, so any class can read them by qualified name or by implementing
 * it. Entry order fixes the index of each string, so inserting or removing an entry moves every
 * later one. Some tables pair up by position or share a shape.
 */
package emo.fc.html;

public interface SlideConstants {
     /**
      * Interface fields are implicitly public, static and final; final fixes only the array
      * reference, so an element written through any of these arrays changes it for every reader.
      * Eight names, from "schemeBackground" at index 0 to "schemeFollowed" at 7.
      */
     static final String[] schemeColorNames = new String[]{"schemeBackground", "schemeText", "schemeShadow", "schemeTitle", "schemeFill", "schemeAccent", "schemeHyperlink", "schemeFollowed"};
     /**
      * Eight view names, from "slideView" at index 0 to "handout" at 7.
      */
     static final String[] viewNames = new String[]{"slideView", "outline", "notes", "slideSorter", "slideMaster", "titleMaster", "notesMaster", "handout"};
     /**
      * Thirteen names: the four single directions come first, then compound ones such as "leftUp",
      * with "toBlack" last at index 12.
      */
     static final String[] transitionDirections = new String[]{"left", "up", "right", "down", "leftUp", "rightUp", "leftDown", "rightDown", "horizontal", "vertical", "in", "out", "toBlack"};
     /**
      * Six suffixes: ".t" alone, then ".b" and ".b1" to ".b4", so index n from 2 to 5 holds ".b"
      * plus the digit n - 1.
      */
     static final String[] headerSuffixes = new String[]{".t", ".b", ".b1", ".b2", ".b3", ".b4"};
     /**
      * Five suffixes, the plain ".n" and then ".n1" to ".n4", so index k from 1 to 4 ends in the
      * digit k.
      */
     static final String[] numberSuffixes = new String[]{".n", ".n1", ".n2", ".n3", ".n4"};
     /**
      * Same six-entry shape as headerSuffixes with "c" after each dot, so one index picks matching
      * entries in both, e.g. index 3 gives ".b2" there and ".cb2" here.
      */
     static final String[] textColumnSuffixes = new String[]{".ct", ".cb", ".cb1", ".cb2", ".cb3", ".cb4"};
     /**
      * Five entries following the numberSuffixes pattern: ".hb", then ".hb1" to ".hb4".
      */
     static final String[] headerBodySuffixes = new String[]{".hb", ".hb1", ".hb2", ".hb3", ".hb4"};
     /**
      * Five entries following the numberSuffixes pattern: ".o", then ".o1" to ".o4".
      */
     static final String[] outlineSuffixes = new String[]{".o", ".o1", ".o2", ".o3", ".o4"};
     /**
      * Twenty-three names ending in "random"; several also appear in slideTransitionNames at other
      * positions, e.g. "blinds" is index 0 here and index 2 there, so an index from one list does
      * not pick the same name in the other.
      */
     static final String[] transitionNames = new String[]{"blinds", "zoom", "checker", "comb", "cover", "cut", "dissolve", "alphafade", "fade", "newsflash", "push", "randomBar", "circle", "diamond", "plus", "splitIn", "splitOut", "strips", "pull", "wedge", "wheel", "wipe", "random"};
     /**
      * 98 names paired by position with colorHexValues, which has the same length; e.g. "red" at
      * index 71 pairs with "#FF0000" and "white" at index 86 with "#FFFFFF".
      */
     static final String[] colorNames = new String[]{"aqua", "aquamarine", "auto", "black", "blue", "blue-gray", "blueviolet", "brown", "brightgreen", "cadctblue", "cornflowerblue", "chartreuse", "dodgerblue", "darkblue", "darkcyan", "darkred", "darkgray", "darkgreen", "darkmagenta", "darkseagreen", "darkolivegreen", "darkred", "darkteal", "darkturquoise", "darkyellow", "darkslategray", "darkslateblue", "darkviolet", "deepskyblue", "dimgray", "fuchsia", "gold", "gray", "gray-25%", "gray-40%", "gray-50%", "gray-80%", "green", "greenyellow", "indigo", "lavender", "lawngreen", "lightblue", "lightorange", "lightgreen", "lightseagreen", "lightskyblue", "lightslategray", "lightyellow", "lightturquoise", "lime", "limegreen", "maroon", "midnightblue", "mediumblue", "mediumaquamarine", "mediumpurple", "mediumseagreen", "mediumspringgreen", "mediumturquoise", "mediumslateblue", "navy", "olive", "olivegreen", "orange", "paleblue", "palegreen", "paleturquoise", "purple", "pink", "plum", "red", "rose", "royalblue", "seagreen", "springgreen", "sienna", "silver", "skyblue", "slateblue", "slategray", "steelblue", "tan", "teal", "turquoise", "violet", "white", "yellow", "yellowgreen", "deeppink", "darkorchid", "crimson", "khaki", "salmon", "magenta", "cornsilk", "gainsboro", "peachpuff"};
     /**
      * Codes are '#' plus six hex digits in colorNames order; adding or removing an entry in only
      * one of the two arrays shifts every later pair. Letter case varies, so a case-sensitive
      * comparison treats "#00ff00" at index 50 as different from "#00FF00" at index 8.
      */
     static final String[] colorHexValues = new String[]{"#00FFFF", "#7CFC00", "#000000", "#000000", "#0000FF", "#666699", "#8A2BE2", "#A52A2A", "#00FF00", "#5F9EA0", "#6495ED", "#7FFF00", "#1E90FF", "#00008B", "#008B8B", "#8B0000", "#A9A9A9", "#006400", "#8B008B", "#8FBC8B", "#6495ED", "#800000", "#003366", "#00CED1", "#808000", "#2F4F4F", "#433D8B", "#9400D3", "#00BFFF", "#696969", "#FF00FF", "#FFCC00", "#808080", "#C0C0C0", "#969696", "#808080", "#333333", "#008000", "#ADFF2F", "#4B0082", "#CC99FF", "#7CFC00", "#ADD8E6", "#FF9900", "#90EE90", "#20B2AA", "#87CEFA", "#778899", "#FFFFE0", "#CCFFFF", "#00ff00", "#32CD32", "#800000", "#191970", "#0000CD", "#66CDAA", "#9370DB", "#3CB371", "#00FA9A", "#48D1CC", "#7B68EE", "#000080", "#808000", "#333300", "#FF6600", "#99CCFF", "#98FB98", "#AFEEEE", "#800080", "#FF00FF", "#993366", "#FF0000", "#FF99CC", "#4169E1", "#2E6B57", "#00FF7F", "#A0522D", "#C0C0C0", "#87CEEB", "#6A5ACD", "#708090", "#4682B4", "#FFCC99", "#008080", "#40E0D0", "#800080", "#FFFFFF", "#FFFF00", "#9ACD32", "#FF1493", "#9932CC", "#DC143C", "#F0E68C", "#FA8072", "#FF00FF", "#FFF8DC", "#DCDCDC", "#FFDAB9"};
     /**
      * Twenty-five entries, where the position is the type number; the blank entries hold their
      * places so that "title" stays at index 13 and "media" at 24.
      */
     static final String[] placeholderTypes = new String[]{"", "", "", "", "", "", "dateTime", "slideNumber", "footer", "header", "", "slideImage", "", "title", "body", "centerTitle", "subTitle", "verticalTitle", "verticalBody", "object", "graph", "table", "clipart", "orgchart", "media"};
     /**
      * Five capitalized names; indices 1, 3 and 4 hold the same words as verticalAlignNames.
      */
     static final String[] horizontalAlignNames = new String[]{"Left", "Center", "Right", "Justify", "Distributed"};
     /**
      * Matches horizontalAlignNames at indices 1, 3 and 4, with "Top" and "Bottom" at 0 and 2
      * where that list has "Left" and "Right".
      */
     static final String[] verticalAlignNames = new String[]{"Top", "Center", "Bottom", "Justify", "Distributed"};
     /**
      * Six lowercase names in their own order, with "left" at index 2, unlike the capitalized
      * lists above.
      */
     static final String[] justifyAlignNames = new String[]{"stretch-justify", "center", "left", "right", "justify", "letter-justify"};
     /**
      * Eighteen names, from "none" at index 0 to "wavy-double" at 17; a heavy variant follows its
      * base style, e.g. "dotted" at 5 and then "dotted-heavy" at 6.
      */
     static final String[] underlineStyleNames = new String[]{"none", "words", "single", "double", "thick", "dotted", "dotted-heavy", "dash", "dashed-heavy", "dash-long", "dash-long-heavy", "dot-dash", "dash-dot-heavy", "dot-dot-dash", "dash-dot-dot-heavy", "wave", "wavy-heavy", "wavy-double"};
     /**
      * A one-element array that holds only the line-feed character.
      */
     static final char[] newlineChars = new char[]{'\n'};
     /**
      * Nineteen names, from "cut" at index 0 to "random" at 18.
      */
     static final String[] slideTransitionNames = new String[]{"cut", "fly", "blinds", "zoom", "checker", "crawl", "dissolve", "flash", "peek", "randomBar", "spiral", "splitIn", "splitOut", "stretch", "strips", "rotate", "wipe", "zoomFly", "random"};
     /**
      * Twenty-four names; the "Small" and "Large" variants sit on either side of the unsuffixed
      * ones, e.g. "thinThickSmall" at 8, "thinThick" at 11 and "thinThickLarge" at 14.
      */
     static final String[] lineStyleNames = new String[]{"single", "dot", "dashedSmall", "dash", "dotDash", "dashDotDot", "double", "triple", "thinThickSmall", "thickThinSmall", "thickBetweenThinSmall", "thinThick", "thickThin", "thickBetweenThin", "thinThickLarge", "thickThinLarge", "thickBetweenThinLarge", "wave", "doubleWave", "dashDotStroked", "threeDEmboss", "threeDEngrave", "thickThinLarge", "thinThickLarge"};
     /**
      * Twenty entries: the bracketed ones at indices 0 and 1 name no file, and indices 2 to 19 are
      * .wav file names.
      */
     static final String[] soundNames = new String[]{"[No Sound]", "[Stop Previous Sound]", "Ding.wav", "Explosion.wav", "Drumroll.wav", "CashRegister.wav", "Chime.wav", "Laser.wav", "ClangingMetal.wav", "Caution.wav", "MetalPress.wav", "Ding2.wav", "Horn.wav", "Horn2.wav", "Horn3.wav", "Bubble.wav", "Gun.wav", "ScreechingBreaks.wav", "Applause.wav", "Camera.wav"};
     /**
      * Lowercase names joined by hyphens, such as "balloons-3-colors" at index 10.
      */
     static final String[] clipartNames = new String[]{"apples", "maple-muffins", "cake-slice", "candy-corn", "ice-cream-cones", "champagne-bottle", "party-glass", "christmas-tree", "trees", "palms-color", "balloons-3-colors", "balloons-hot-air", "party-favor", "confetti-streamers", "hearts", "heart-balloon", "stars-3d", "stars-shadowed", "stars", "sun", "earth-2", "earth-1", "people-hats", "sombrero", "pencils", "packages", "clocks", "firecrackers", "rings", "map-pins", "confetti", "creatures-butterfly", "creatures-lady-bug", "creatures-fish", "birds-flight", "scared-cat", "bats", "flowers-roses", "flowers-red-rose", "poinsettias", "holly", "flowers-tiny", "flowers-pansy", "flowers-modern-2", "flowers-modern-1", "white-flowers", "vine", "flowers-daisies", "flowers-block-print", "deco-arch-color", "fans", "film", "lightning-1", "compass", "double-d", "classical-wave", "shadowed-squares", "twisted-lines-1", "waveline", "quadrants", "checked-bar-color", "swirligig", "push-pin-note-1", "push-pin-note-2", "pumpkin-1", "eggs-black", "cup", "heart-gray", "gingerbread-man", "baby-pacifier", "baby-rattle", "cabins", "house-funky", "stars-black", "snowflakes", "snowflake-fancy", "skyrocket", "seattle", "music-notes", "palms-black", "maple-leaf", "paper-clips", "shorebird-tracks", "people", "people-waving", "eclipsing-squares-2", "hypnotic", "diamonds-gray", "deco-arch", "deco-blocks", "circles-lines", "papyrus", "woodwork", "weaving-braid", "weaving-ribbon", "weaving-angles", "arched-scallops", "safari", "celtic-knotwork", "crazy-maze", "eclipsing-squares-1", "birds", "flowers-teacup", "northwest", "southwest", "tribal-6", "tribal-4", "tribal-3", "tribal-2", "tribal-5", "x-illusions", "zany-triangles", "pyramids", "pyramids-above", "confetti-grays", "confetti-outline", "confetti-white", "mosaic", "lightning-2", "heebie-jeebies", "light-bulb", "gradient", "triangle-party", "twisted-lines-2", "moons", "ovals", "double-diamonds", "chain-link", "triangles", "tribal-1", "marquee-toothed", "sharks-teeth", "sawtooth", "sawtooth-gray", "postage-stamp", "weaving-strips", "zig-zag", "cross-stitch", "gems", "circles-rectangles", "corner-triangles", "creatures-insects", "zig-zag-stitch", "checkered", "checked-bar-black", "marquee", "basic-white-dots", "basic-wide-midline", "basic-wide-outline", "basic-wide-inline", "basic-thin-lines", "basic-white-dashes", "basic-white-squares", "basic-black-squares", "basic-black-dashes", "basic-black-dots", "stars-top", "certificate-banner", "handmade-1", "handmade-2", "torn-paper", "torn-paper-black", "coupon-cutout-dashes", "coupon-cutout-dots"};
     /**
      * Signed Java byte values written as decimal literals.
      */
     static final byte[] flagBytes = new byte[]{-1, -1, -1, -1, 101, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     /**
      * Fourteen colours as six hex digits with no leading '#'; putting '#' in front gives the form
      * used in colorHexValues.
      */
     static final String[] themeColorHexes = new String[]{"B1BDE5", "A9C8FF", "FFABAB", "DDFFAB", "CEB6F2", "ADE8FF", "FFD6C1", "A8A59C", "2A5890", "952A27", "6F8E32", "583D79", "258099", "C2661A"};
     /**
      * Seven names: "tx2" at index 0, then "accent1" to "accent6" at indices 1 to 6.
      */
     static final String[] textSchemeNames = new String[]{"tx2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6"};
     /**
      * Differs from textSchemeNames only at index 0, where it has "bg2" in place of "tx2", so
      * indices 1 to 6 give the same accent names in both.
      */
     static final String[] backgroundSchemeNames = new String[]{"bg2", "accent1", "accent2", "accent3", "accent4", "accent5", "accent6"};
}
