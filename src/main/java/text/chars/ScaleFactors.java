package text.chars;

/**
 * Unit factors and fixed records of the file formats. Shapes keep their lengths in points; the
 * formats count in twips (1/20 point: Word documents, RTF), in master units (1/8 point, 576 an
 * inch: presentations) or in layout pixels (96 dpi, 6 master units each). Each factor goes from
 * the model to the format by multiplication (or from the format to the model by division) unless
 * its comment says otherwise; the callers know the factors under the names below.
 */
public interface ScaleFactors {

    /** Points to presentation master units (escher anchors, VML coordinates, ink paths). */
    float scale = 8f;
    /** A slide's coordinates (layout pixels, 96 an inch) to master units (576 an inch). */
    float presentationScale = 6f;
    float slideScale = 8f;
    float divideScale = 8f;
    float UNIT_SCALE = 8f;
    float eighthPointScale = 8f;
    float zoomRatio = 8f;
    float defaultScale = 8f;
    float rotationScale = 8f;
    /** Presentation units read from HTML/VML, divided by these to give points. */
    float divisor = 8f;
    float reduceScale = 8f;
    float shrinkRatio = 8f;
    float reduceFactor = 8f;
    float tableScale = 8f;

    /** Points to twips (Word documents, RTF). */
    float wordScale = 20f;
    float twipScale = 20f;
    float twipsFactor = 20f;
    float pixelRatio = 20f;
    float docScale = 20f;
    float COORD_SCALE = 20f;

    /** Twips to points, by multiplication (Word coordinates read from files). */
    float documentScale = 1f / 20f;
    /** Twips to the engine's units (96 an inch): a .doc shape's anchor (FSPA). */
    float multiplyScale = 1f / 15f;
    float multiplier = 1f / 20f;
    float enlargeScale = 1f / 20f;
    float growRatio = 1f / 20f;
    float enlargeFactor = 1f / 20f;
    float writerScale = 1f / 20f;
    float ratio = 1f / 20f;
    float factor = 1f / 20f;

    /** Layout pixels (96 dpi) to master units: group coordinates of presentations. */
    float groupScale = 6f;

    /** Class id of a wave sound object (Sound Recorder). */
    byte[] WAVE_CLASS_ID = Clsids.of("00020C01-0000-0000-C000-000000000046");

    /**
     * Class ids that tell the kind of an embedded OLE object (OleObject.getOleObjectType):
     * 0 Excel worksheet, 1 Word document (97 and 6.0), 2 Excel chart (8 and 5), 3 PowerPoint
     * presentation, 4 equation, 5 Excel 2007 workbook family (first byte not compared), 6 Word 2007
     * document.
     */
    byte[] CLSID_TYPE_0 = Clsids.of("00020820-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_1 = Clsids.of("00020906-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_1_ALT = Clsids.of("00020900-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_2 = Clsids.of("00020821-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_2_ALT = Clsids.of("00020811-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_3 = Clsids.of("64818D10-4F9B-11CF-86EA-00AA00B929E8");
    byte[] CLSID_TYPE_4 = Clsids.of("0002CE02-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_5 = Clsids.of("00020830-0000-0000-C000-000000000046");
    byte[] CLSID_TYPE_6 = Clsids.of("F4754C9B-64F5-4B40-8AF4-679732AC0607");

    /** The "\1Ole" stream of an embedded object: version 0x02000001, no link, no moniker. */
    byte[] COMP_OBJ_HEADER = {1, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** The "\1CompObj" stream of an embedded Excel worksheet. */
    byte[] COMP_OBJ_DATA = Clsids.compObj(CLSID_TYPE_0, "Microsoft Excel Worksheet", "Biff8",
            "Excel.Sheet.8");
    byte[] compObjData = COMP_OBJ_DATA;
    byte[] factors = COMP_OBJ_DATA;

    /**
     * The presentation animation presets (presetID of PowerPoint files) of the effect catalogue by
     * effect type (the order the slide reader and writers number the effects in): entrance (0)
     * Blinds, Wipe, Appear, Fly In, Box, Crawl In, Strips, Diamond, Wheel, Split, Checkerboard,
     * Peek In, Flash Once, Wedge, Plus, Random Bars, Random Effects, Dissolve In, Circle, Fade,
     * Faded Swivel, Faded Zoom, Expand, Grow & Turn, Spinner, Ease In, Ascend, Stretch, Rise Up,
     * Zoom, Descend, Compress, Color Typewriter, Unfold, Center Revolve, Bounce, Magnify,
     * Boomerang, Float, Light Speed, Glide, Whip, Swish, Flip, Spiral In, Curve Up, Sling,
     * Pinwheel, Thin Line, Swivel, Fold, Credits; exit (2) the same presets in its own order;
     * emphasis (1) Grow/Shrink, Fill Color, Line Color, Font Size, Font, Font Color, Font Style,
     * Transparency, Spin, Lighten, Complementary Color, Complementary Color 2, Desaturate, Color
     * Wave, Vertical Highlight, Contrasting Color, Flicker, Color Blend, Bold Flash, Darken,
     * Underline, Brush On Color, Grow With Color, Teeter, Shimmer, Flash Bulb, Blast, Wave, Bold
     * Reveal, Blink, Style Emphasis. No motion path preset is catalogued, so paths (3) are
     * written as custom paths (presetID 0).
     */
    int[] typeZeroValues = {3, 22, 1, 2, 4, 7, 18, 8, 21, 16, 5, 12, 11, 20, 13, 14, 24, 9, 6, 10, 45, 53, 55, 31, 49,
            29, 42, 17, 37, 23, 47, 50, 27, 40, 43, 26, 51, 25, 30, 34, 54, 41, 38, 56, 15, 52, 48, 35, 39, 19, 58, 28};
    int[] typeOneValues = {6, 1, 7, 4, 2, 3, 5, 9, 8, 30, 21, 22, 25, 20, 33, 23, 27, 19, 10, 24, 18, 16, 28, 32, 36, 26,
            14, 34, 15, 35, 31};
    int[] typeTwoValues = {3, 22, 2, 4, 7, 18, 8, 21, 16, 5, 12, 11, 20, 13, 14, 24, 9, 1, 6, 10, 45, 53, 55, 17, 31,
            49, 29, 42, 50, 23, 37, 47, 27, 40, 43, 26, 51, 25, 30, 34, 54, 41, 38, 56, 15, 48, 35, 39, 52, 19, 58, 28};
    int[] typeThreeValues = {};

    /**
     * The model's pattern type of a file's pattern fill index (0..47 in the order of the pattern
     * names, ExportConstants.PATTERN_TYPES): the model numbers the patterns by the pattern page's
     * columns of eight, the files by its rows of six - the inverse of
     * ShapeXmlWriter.patternIndex (pattern type t -> (t % 8) * 6 + t / 8).
     */
    int[] patternIndexes = {0, 8, 16, 24, 32, 40, 1, 9, 17, 25, 33, 41, 2, 10, 18, 26, 34, 42, 3, 11, 19, 27, 35,
            43, 4, 12, 20, 28, 36, 44, 5, 13, 21, 29, 37, 45, 6, 14, 22, 30, 38, 46, 7, 15, 23, 31, 39, 47};

    /**
     * The file's pattern fill index (the pattern name and built-in picture, TextureConstantsObj.key1
     * / ErrorSink) of a model pattern type: t -> (t % 8) * 6 + t / 8, the inverse of patternIndexes.
     * The .xls note writer indexes it up to 60; types past 47 have no pattern and take picture 0,
     * as ShapeImageWriter does for indexes outside 0..47.
     */
    int[] textureIndexes = {0, 6, 12, 18, 24, 30, 36, 42, 1, 7, 13, 19, 25, 31, 37, 43, 2, 8, 14, 20, 26, 32, 38, 44,
            3, 9, 15, 21, 27, 33, 39, 45, 4, 10, 16, 22, 28, 34, 40, 46, 5, 11, 17, 23, 29, 35, 41, 47,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** Builds the byte forms above. */
    final class Clsids {
        private Clsids() {
        }

        /** A class id in its stored form: the first three groups little-endian. */
        static byte[] of(String text) {
            String hex = text.replace("-", "");
            byte[] raw = new byte[16];
            for (int i = 0; i < 16; i++) {
                raw[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            byte[] id = raw.clone();
            id[0] = raw[3];
            id[1] = raw[2];
            id[2] = raw[1];
            id[3] = raw[0];
            id[4] = raw[5];
            id[5] = raw[4];
            id[6] = raw[7];
            id[7] = raw[6];
            return id;
        }

        /** A CompObj stream: header with the class id, user type, clipboard format, program id. */
        static byte[] compObj(byte[] clsid, String userType, String format, String progId) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            writeInt(out, 0xFFFE0001);
            writeInt(out, 0x00000A03);
            writeInt(out, -1);
            out.write(clsid, 0, clsid.length);
            writeAnsi(out, userType);
            writeAnsi(out, format);
            writeAnsi(out, progId);
            writeInt(out, 0x71B239F4);
            writeInt(out, 0);
            writeInt(out, 0);
            writeInt(out, 0);
            return out.toByteArray();
        }

        private static void writeAnsi(java.io.ByteArrayOutputStream out, String s) {
            byte[] b = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            writeInt(out, b.length + 1);
            out.write(b, 0, b.length);
            out.write(0);
        }

        private static void writeInt(java.io.ByteArrayOutputStream out, int v) {
            out.write(v);
            out.write(v >>> 8);
            out.write(v >>> 16);
            out.write(v >>> 24);
        }
    }
}
