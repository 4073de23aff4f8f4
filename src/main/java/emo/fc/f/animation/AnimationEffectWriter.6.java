package emo.fc.f.animation;

import emo.frame.shape.ShapeList;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Writes slide animation effect records.
 */
public class AnimationEffectWriter implements app.convert.FileDataWriter {

    private SlideWriter slideWriter;
    private SlideWriter writer;
    public Vector effectList;
    public boolean reverse;
    public boolean active;
    private int autoReveal;
    private NoteMaster master;
    private ShapeList shapes;
    public HashMap<Integer, AnimationInfo> effectInfoTable;

    /**
     * Writes the records of one animation effect, chosen by the effect index.
     */
    private void writeEffect(AnimationInfo effect, BasicSlide slide) throws IOException {
        if (!tryWriteSimpleEffect(effect, slide)) {
            // Effects that leave this block finish with the shared animation record.
            withAnimation: {
                String finalName;
                String finalAttribute;
                String finalValue;
                switch (effect.getEffectIndex()) {
                    case 31:
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        break withAnimation;

                    case 32:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextAnimation(slide, effect, new byte[0], "style.color", new byte[0]);
                        writeTextAnimation(slide, effect, new byte[0], "fillcolor", null);
                        writeEffectNode(effect, slide, "solid", "fill.type");
                        return;

                    case 33:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        finalName = "";
                        finalAttribute = "";
                        finalValue = "";
                        break;

                    case 34: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        float duration = getDurationMillis(effect);
                        float pt1 = duration * 0.4f;
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, null);
                        byte[] startData = new byte[0];
                        byte[] sharedData = new byte[0];
                        float pt2 = duration * 0.6f;
                        writeParagraphEffect(slide, effect, pt2, pt1, null, startData, "", sharedData);
                        writeParagraphEffect(slide, effect, pt2, pt1, null, new byte[0], "", sharedData);
                        return;
                    }

                    case 35: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        byte[] startData = new byte[0];
                        byte[] endData = new byte[0];
                        float duration = getDurationMillis(effect);
                        writeParagraphEffect(slide, effect, duration * 0.911f, -5.0f, startData, endData, "", null);
                        byte[] secondStart = new byte[0];
                        byte[] secondEnd = new byte[0];
                        float pt1 = duration * 0.332f;
                        writeParagraphEffect(slide, effect, pt1, -5.0f, secondStart, secondEnd, "", null);
                        writeParagraphEffect(slide, effect, pt1, pt1, new byte[0], new byte[0], "", null);
                        writeParagraphEffect(slide, effect, duration * 0.166f, duration * 0.662f,
                                new byte[0], new byte[0], "", null);
                        writeParagraphEffect(slide, effect, duration * 0.082f, duration * 0.828f,
                                new byte[0], new byte[0], "", null);
                        byte[] shortData = new byte[0];
                        float shortLength = duration * 0.013f;
                        writeShapeEffect(slide, effect, shortLength, duration * 0.325f, shortData, null);
                        byte[] longStart = new byte[0];
                        byte[] longEnd = new byte[0];
                        float longLength = duration * 0.083f;
                        writeShapeEffect(slide, effect, longLength, duration * 0.338f, longStart, longEnd);
                        writeShapeEffect(slide, effect, shortLength, duration * 0.656f, new byte[0], null);
                        writeShapeEffect(slide, effect, longLength, duration * 0.669f, longStart, longEnd);
                        writeShapeEffect(slide, effect, shortLength, duration * 0.821f, new byte[0], null);
                        writeShapeEffect(slide, effect, longLength, duration * 0.834f, longStart, longEnd);
                        writeShapeEffect(slide, effect, shortLength, duration * 0.904f, new byte[0], null);
                        writeShapeEffect(slide, effect, longLength, duration * 0.917f, longStart, longEnd);
                        return;
                    }

                    case 36: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        float duration = getDurationMillis(effect);
                        float pt1 = duration * 0.385f;
                        writeShapeEffect(slide, effect, pt1, -5.0f, new byte[0], new byte[0]);
                        byte[] sharedData = new byte[0];
                        byte[] startData = new byte[0];
                        float pt2 = duration * 0.615f;
                        writeShapeEffect(slide, effect, pt2, pt1, startData, sharedData);
                        writeChartEffect(slide, effect, pt1, -5.0f, new byte[0], "", null);
                        byte[] endData = new byte[0];
                        writeParagraphEffect(slide, effect, pt2, pt1, null, endData, "", sharedData);
                        writeChartEffect(slide, effect, pt1, -5.0f, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, pt2, pt1, null, new byte[0], "", sharedData);
                        return;
                    }

                    case 37: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        byte[] sharedData = new byte[0];
                        byte[] rotationData = new byte[0];
                        float pt1 = getDurationMillis(effect) * 0.5f;
                        writeParagraphEffect(slide, effect, pt1, -5.0f, null, rotationData, "style.rotation", sharedData);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, sharedData);
                        byte[] delayedData = new byte[0];
                        writeTextEffect(slide, pt1, effect, "", "", "", null, pt1, delayedData);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, sharedData);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, sharedData);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, pt1, delayedData);
                        break withAnimation;
                    }

                    case 38: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        byte[] rotationData = new byte[0];
                        byte[] sharedData = new byte[0];
                        float duration = getDurationMillis(effect);
                        float pt1 = duration * 0.8f;
                        writeParagraphEffect(slide, effect, pt1, -5.0f, null, rotationData, "style.rotation", sharedData);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, sharedData);
                        writeTextEffect(slide, pt1, effect, "", "", "", null, -5.0f, sharedData);
                        byte[] delayedData = new byte[0];
                        float pt2 = duration * 0.2f;
                        writeTextEffect(slide, pt2, effect, "", "", "", null, pt1, delayedData);
                        writeTextEffect(slide, pt2, effect, "", "", "", null, pt1, delayedData);
                        return;
                    }

                    case 39: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        byte[] startData = new byte[0];
                        float duration = getDurationMillis(effect);
                        writeParagraphEffect(slide, effect, duration * 0.7f, -5.0f, null, startData, "", null);
                        byte[] shearData = new byte[0];
                        float pt1 = duration * 0.2f;
                        float pt2 = duration * 0.6f;
                        writeParagraphEffect(slide, effect, pt1, pt2, null, shearData, "xshear", new byte[0]);
                        byte[] sharedData = new byte[0];
                        writeShapeEffect(slide, effect, pt1, pt2, new byte[0], sharedData);
                        writeParagraphEffect(slide, effect, pt1, pt2, null, new byte[0], "", sharedData);
                        return;
                    }

                    case 40:
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        break withAnimation;

                    case 41:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        break withAnimation;

                    case 42: {
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        float duration = getDurationMillis(effect);
                        byte[] rotationData = new byte[0];
                        float pt1 = duration * 0.455f;
                        writeChartEffect(slide, effect, pt1, -5.0f, rotationData, "style.rotation", null);
                        writeParagraphEffect(slide, effect, pt1, pt1, null, new byte[0], "style.rotation", null);
                        writeParagraphEffect(slide, effect, pt1, -5.0f, null, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, duration * 0.156f, pt1, null, new byte[0], "", new byte[0]);
                        writeParagraphEffect(slide, effect, duration * 0.136f, duration * 0.864f, null,
                                new byte[0], "", null);
                        return;
                    }

                    case 43: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        int currentPos = writer.getPosition();
                        writeSlideMarker();
                        float pt1 = getDurationMillis(effect) * 0.5f;
                        writeEffectRecord(effect, pt1, 3);
                        int lengthPos = writer.getPosition();
                        writer.writeInt32(0xF12B000F);
                        writer.writeCompact(4);
                        writer.writeBytes(new byte[0]);
                        writeCommandNode(1, "");
                        writeShapeClipEffect(slide, effect, 4, new String[]{""}, new byte[0]);
                        writer.writeRecordLength(lengthPos);
                        writer.writeBytes(new byte[0]);
                        writer.writeRecordLength(currentPos);
                        writeParagraphEffect(slide, effect, pt1, -5.0f, null, new byte[0], "", new byte[0]);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        int tagPos = writer.getPosition();
                        writeSlideMarker();
                        writeEffectRecord(effect, -5.0f, 3);
                        writeEffectTag(slide, effect, new byte[0], "");
                        writeIntRecord(0);
                        writer.writeRecordLength(tagPos);
                        return;
                    }

                    case 44:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextEffect(slide, -5.0f, effect, null, "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, null, "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        return;

                    case 45: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        byte[] startData = new byte[0];
                        byte[] endData = new byte[0];
                        writeShapeEffect(slide, effect, -5.0f, -5.0f, startData, endData);
                        int currentPos = writer.getPosition();
                        writeSlideMarker();
                        writeEffectRecord(effect, -5.0f, 1);
                        int lengthPos = writer.getPosition();
                        writer.writeInt32(0xF12E000F);
                        writer.writeCompact(4);
                        writer.writeBytes(new byte[0]);
                        writeShapeClipEffect(slide, effect, 4, new String[]{"", ""}, new byte[0]);
                        writer.writeRecordLength(lengthPos);
                        writer.writeBytes(endData);
                        writer.writeRecordLength(currentPos);
                        break withAnimation;
                    }

                    case 46:
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        break withAnimation;

                    case 47:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeAnimationEffect(slide, effect);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
                        finalName = null;
                        writeTextEffect(slide, -5.0f, effect, null, "", "", null, -5.0f, null);
                        finalAttribute = "";
                        finalValue = "";
                        break;

                    case 48:
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        finalName = "";
                        finalAttribute = "";
                        finalValue = "";
                        break;

                    case 49: {
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        int effectStyle = effect.getEffectStyle();
                        if (effectStyle != 0) {
                            if (effectStyle != 1) {
                                return;
                            }
                            writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                            writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                            return;
                        }
                        writeParagraphEffect(slide, effect, -5.0f, -5.0f, null, new byte[0], "", null);
                        finalName = "";
                        finalAttribute = "";
                        finalValue = "";
                        break;
                    }

                    case 50:
                        writer.writeBytes(new byte[0]);
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        break withAnimation;

                    case 51:
                        writeEffectNode(effect, slide, "visible", "style.visibility");
                        writeTextEffect(slide, -5.0f, effect, "", "", "", null, -5.0f, null);
                        finalName = "";
                        finalAttribute = "";
                        finalValue = "";
                        break;

                    default:
                        return;
                }
                // Effects that leave the switch finish with one more text effect.
                writeTextEffect(slide, -5.0f, effect, finalName, finalAttribute, finalValue, null, -5.0f, null);
                return;
            }
            writeAnimationEffect(slide, effect);
        }
    }

}
