package emo.fc.f.animation;

import java.io.IOException;
import java.util.HashMap;

import app.convert.RandomAccessStream;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.wp.model.WPDocument;
import text.chars.ScaleFactors;

/**
 * Maps an animation as presentation files name it (preset class and presetID/presetSubtype of
 * the p:cTn / HTML "presetclass" attributes) onto the engine's effect catalogue (AnimationInfo's
 * effect type, effect index and style). The preset class is given as the readers number it: 1
 * entrance, 2 exit, 3 emphasis, 4 motion path, 5 media call, 0 other. The index order is the one of
 * the preset tables in ScaleFactors, which the writers use the other way round. An instance reads
 * the PowerPoint 2002 timing of a .ppt slide into the same catalogue (read).
 */
public final class AnimationBuilder {

    // ---------------------------------------------------------------- the timing of a .ppt slide

    /** ExtTimeNodeContainer, TimeNodeAtom's property list, TimeVariant, begin conditions, their atom. */
    private static final int TIME_NODE = 0xF144;
    private static final int PROPERTY_LIST = 0xF13D;
    private static final int TIME_VARIANT = 0xF142;
    private static final int CONDITIONS = 0xF125;
    private static final int CONDITION = 0xF128;
    /** VisualShapeAtom: the shape a behaviour acts on. */
    private static final int VISUAL_SHAPE = 11003;

    /** TimeVariant property ids (the record instance) the effects carry. */
    private static final int PRESET_ID = 9;
    private static final int PRESET_SUBTYPE = 10;
    private static final int PRESET_CLASS = 11;
    private static final int NODE_TYPE = 20;

    /** Node types: click, with and after effects; the main and the interactive sequence. */
    private static final int MAIN_SEQUENCE = 4;
    private static final int INTERACTIVE_SEQUENCE = 5;

    private RandomAccessStream stream;
    private WPDocument outlineDoc;
    private PptImporter importer;
    private int count;

    /**
     * The reader of the PowerPoint 2002 animation of .ppt slides (PptSlideReader): the time node
     * tree kept in a slide's programmable tag data, as AnimationEffectWriter writes it.
     */
    public AnimationBuilder(RandomAccessStream stream, WPDocument outlineDoc, PptImporter importer) {
        this.stream = stream;
        this.outlineDoc = outlineDoc;
        this.importer = importer;
    }

    /** Ready for the next slide. */
    public void reset() {
        this.count = 0;
    }

    /**
     * Reads the tag data record at the stream's position (5003) for the slide's time node tree
     * and turns each effect outside the interactive sequences (the main sequence's), in order, into
     * an AnimationInfo: its preset
     * class, id and subtype through the preset tables above, its start (node type: on click, with
     * or after the previous), its delay and the shape it plays on (by file shape id). The effects
     * become the importer's main animations (PptImporter.buildAnimations); a slide whose tag data
     * has no timing keeps what the importer already had.
     */
    public void read(BasicSlide slide) throws IOException {
        int[] header = readHeader();
        int end = header[3];
        HashMap<Integer, AnimationInfo> infos = new HashMap<Integer, AnimationInfo>();
        this.count = 0;
        while (this.stream.getPosition() + 8 <= end) {
            header = readHeader();
            if (header[1] == TIME_NODE) {
                readTimeNode(header[3], 0, infos);
            }
            this.stream.seek(header[3]);
        }
        if (this.count > 0) {
            this.importer.animationInfos = infos;
            this.importer.animationCount = this.count - 1;
            this.importer.buildAnimations(this.importer.getShapeContext(), this.importer.auxSheet);
            this.importer.mainAnimations = this.importer.sequenceAnimations;
        }
    }

    /**
     * One time node up to end; sequence is the kind of the nearest sequence above it. Returns the
     * first shape its subtree acts on, -1 for none.
     */
    private int readTimeNode(int end, int sequence, HashMap<Integer, AnimationInfo> infos) throws IOException {
        int nodeType = -1;
        int presetClass = -1;
        int presetId = -1;
        int subtype = 0;
        int delay = 0;
        int shapeId = -1;
        int children = sequence;
        while (this.stream.getPosition() + 8 <= end) {
            int[] header = readHeader();
            int recEnd = header[3];
            switch (header[1]) {
                case PROPERTY_LIST:
                    while (this.stream.getPosition() + 8 <= recEnd) {
                        int[] property = readHeader();
                        if (property[1] == TIME_VARIANT && property[2] >= 5
                                && (this.stream.readByte() & 0xFF) == 1) {
                            int value = this.stream.readInt();
                            switch (property[0]) {
                                case NODE_TYPE:
                                    nodeType = value;
                                    break;
                                case PRESET_CLASS:
                                    presetClass = value;
                                    break;
                                case PRESET_ID:
                                    presetId = value;
                                    break;
                                case PRESET_SUBTYPE:
                                    subtype = value;
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.stream.seek(property[3]);
                    }
                    if (nodeType == MAIN_SEQUENCE || nodeType == INTERACTIVE_SEQUENCE) {
                        children = nodeType;
                    }
                    break;
                case CONDITIONS:
                    // instance 1: the begin conditions; the atom's fourth int is the delay in ms
                    if (header[0] == 1 && this.stream.getPosition() + 24 <= recEnd) {
                        int[] atom = readHeader();
                        if (atom[1] == CONDITION && atom[2] >= 16) {
                            this.stream.seekRelative(12);
                            delay = Math.max(delay, this.stream.readInt());
                        }
                    }
                    break;
                case TIME_NODE: {
                    int found = readTimeNode(recEnd, children, infos);
                    if (shapeId < 0) {
                        shapeId = found;
                    }
                    break;
                }
                case VISUAL_SHAPE:
                    if (header[2] >= 12) {
                        this.stream.readInt();
                        int refType = this.stream.readInt();
                        int id = this.stream.readInt();
                        if (refType == 1 && shapeId < 0) {
                            shapeId = id;
                        }
                    }
                    break;
                default:
                    if (header[4] == 15 && shapeId < 0) {
                        shapeId = findShape(recEnd);
                    }
                    break;
            }
            this.stream.seek(recEnd);
        }
        if (presetClass > 0 && nodeType >= 1 && nodeType <= 3 && sequence != INTERACTIVE_SEQUENCE && shapeId >= 0) {
            // the file numbers the media call class 6 and the verb 5; the tables above take 5 for media
            int cls = presetClass == 6 ? 5 : presetClass == 5 ? 0 : presetClass;
            AnimationInfo info = new AnimationInfo(this.importer.auxSheet);
            info.setShapeID(shapeId);
            info.setStartCondition(nodeType - 1);
            info.setEffectInfo(effectTypeOf(cls), effectIndexOf(cls, presetId));
            info.setEffectStyle(effectStyleOf(cls, presetId, subtype));
            if (delay > 0) {
                info.setPlayDelay(delay / 1000.0F);
            }
            infos.put(this.count++, info);
        }
        return shapeId;
    }

    /** The shape id of the first VisualShapeAtom on a shape inside a container up to end, -1 for none. */
    private int findShape(int end) throws IOException {
        while (this.stream.getPosition() + 8 <= end) {
            int[] header = readHeader();
            int found = -1;
            if (header[1] == VISUAL_SHAPE && header[2] >= 12) {
                this.stream.readInt();
                int refType = this.stream.readInt();
                int id = this.stream.readInt();
                if (refType == 1) {
                    found = id;
                }
            } else if (header[4] == 15) {
                found = findShape(header[3]);
            }
            this.stream.seek(header[3]);
            if (found >= 0) {
                return found;
            }
        }
        return -1;
    }

    /** A record header: {instance, type, length, end position, version}. */
    private int[] readHeader() throws IOException {
        int ver = this.stream.readUShort();
        int type = this.stream.readUShort();
        int length = this.stream.readInt();
        return new int[] {ver >>> 4, type, length, this.stream.getPosition() + length, ver & 0xF};
    }

    /** The effect type of a preset class: entrance 0, emphasis 1, exit 2, path 3, media 4. */
    public static int effectTypeOf(int presetClass) {
        switch (presetClass) {
            case 3:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The effect index of a preset: its place in the catalogue of its class. An entrance or exit
     * preset that is not catalogued plays as the plain appear (2) / disappear (17); an emphasis
     * preset that is not catalogued has no effect entry (-1). No path preset is catalogued: every
     * path is the app's own drawn path (64). Media calls number from 0 (play, pause, stop).
     */
    public static int effectIndexOf(int presetClass, int presetId) {
        switch (presetClass) {
            case 1:
            case 2: {
                int index = indexOf(presetClass == 1 ? ScaleFactors.typeZeroValues : ScaleFactors.typeTwoValues, presetId);
                return index >= 0 ? index : presetClass == 1 ? 2 : 17;
            }
            case 3:
                return indexOf(ScaleFactors.typeOneValues, presetId);
            case 4:
                return 64;
            case 5:
                return presetId - 1;
            default:
                return -1;
        }
    }

    /**
     * The style (direction) of an entrance or exit preset from its subtype: the first style that
     * the writers give that subtype (ShapeKindCheck.toEffectCode; a Zoom, preset 23, as the .pptx writer maps it), 0 when none does.
     * Of the emphasis subtypes the writers take only Grow/Shrink's (6) from the style: 16 for style 0, else 32.
     */
    public static int effectStyleOf(int presetClass, int presetId, int subtype) {
        if (presetClass != 1 && presetClass != 2) {
            return presetClass == 3 && presetId == 6 && subtype == 32 ? 1 : 0;
        }
        if (presetId == 23) {
            return Math.max(0, indexOf(presetClass == 1 ? new int[] {16, 528, 272, 32, 36, 288} : new int[] {32, 544, 288, 16, 20, 272}, subtype));
        }
        for (int style = 0; style < 8; style++) {
            if (ShapeKindCheck.toEffectCode(presetId, style) == subtype) {
                return style;
            }
        }
        return 0;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
