package emo.fc.f.animation;

import app.convert.FileDataWriter;
import emo.doors.DoorsSheet;
import emo.frame.shape.ShapeList;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter{
    private int animationCount;

    public HashMap<Integer,AnimationInfo> animationInfos;

    private List<AnimationInfo> animations;

    private ShapeList shape;

    private NoteMaster noteMaster;

    private SlideWriter writer;

    public boolean enabled;

    private SlideWriter auxWriter;

    private DoorsSheet cellReader;

    public Vector actions;

    // Writes the records of the emphasis effect selected by the animation's effect index.
    private void writeEffect(AnimationInfo anim, BasicSlide slide) throws IOException {
        int effectIdx = anim.getEffectIndex();
        String trueText = "true";
        int tPos;
        int mPos;

        switch (effectIdx) {
            case 0: {
                tPos = writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(anim, -5f, 1);
                mPos = writer.getPosition();
                writer.writeInt32(0xF130000F);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                // scale factors are written as float bits: 150%
                int scaleX = 1125515264;
                int scaleY = 1125515264;
                switch (anim.getEmphScaleSize()){
                    case -1:
                        float emphScaleCustomSize = anim.getEmphScaleCustomSize();
                        if (emphScaleCustomSize == 0f)
                            scaleX = Integer.MIN_VALUE;
                        else
                            scaleX = toFloatBits(emphScaleCustomSize * 100f);
                        scaleY = scaleX;
                        break;

                    case 0:
                        scaleX = 1103626240; // 25%
                        scaleY = scaleX;
                        break;

                    case 1:
                        scaleX = 1112014848; // 50%
                        scaleY = scaleX;
                        break;

                    case 3:
                        scaleX = 1137180672; // 400%
                        scaleY = scaleX;
                        break;

                    default:
                        break;
                }
                switch (anim.getEmphScaleDirect()){
                    case 0:
                        scaleY = 1120403456; // 100%
                        break;

                    case 1:
                        scaleX = 1120403456; // 100%
                        break;
                }
                writer.writeInt32(scaleX);
                writer.writeInt32(scaleY);
                writer.writeBytes(new byte[]{});
                writeEffectWithName(slide, anim, 0, true, null);
                writer.writeRecordLength(mPos);
                writer.writeRecordLength(tPos);
                break;
            }
            case 1:
            case 2:
            case 5: {
                String color;
                switch (effectIdx){
                    case 1:
                        color = "fillcolor";
                        writeEmphasisNode(slide, anim, -5f, -5f, null, null, color, new byte[]{}, null);
                        writeSpecialEffect(slide, anim, "solid", "fill.type", null);
                        writeSpecialEffect(slide, anim, "true", "fill.on", null);
                        break;

                    case 2:
                        writeEmphasisNode(slide, anim, -5f, -5f, null, null, "stroke.color", new byte[]{}, null);
                        break;

                    case 5:
                        writeEmphasisNode(slide, anim, -5f, -5f, null ,null ,"style.color", new byte[]{}, null);
                        break;
                }
                return;
            }
            case 3: {
                float fontScale = 0.25f;
                tPos = writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(anim, -5f, 1);
                mPos = writer.getPosition();
                writer.writeInt32(0xF12B000F);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                switch (anim.getEmphScaleSize()){
                    case -1:
                        fontScale = anim.getEmphScaleCustomSize();
                        break;

                    case 0:
                        break;

                    case 1:
                        fontScale = 0.5f;
                        break;

                    case 3:
                        fontScale = 4f;
                        break;

                    default:
                        fontScale = 1.5f;
                        break;
                }

                writeCommandNode(3, Float.toString(fontScale));

                writeEffectWithStyle(slide, anim, 4, new String[]{"style.fontSize"}, new byte[]{});
                writer.writeRecordLength(mPos);
                writer.writeRecordLength(tPos);
                break;
            }
            case 4:
                tPos = writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(anim, -5f, 1);
                mPos = writer.getPosition();
                writer.writeInt32(0xF131000F);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                writeCommandNode(1, anim.getEmphFont());
                writeEffectWithStyle(slide, anim, 4, new String[]{"style.fontFamily"}, new byte[]{});
                writer.writeRecordLength(mPos);
                writer.writeRecordLength(tPos);
                break;

            case 6: {
                int topbit = anim.getEmphFontStyle();
                String font = (topbit & 2) == 2 ? "italic" : "normal";
                String weight = (topbit & 1) == 1 ? "bold" : "normal";
                String line = (topbit & 4) != 4 ? "false" : trueText;
                byte[] dat = {};
                writeSpecialEffect(slide, anim, font, "style.fontStyle", dat);
                writeSpecialEffect(slide, anim, weight, "style.fontWeight", dat);
                writeSpecialEffect(slide, anim, line, "style.textDecorationUnderline", dat);
                return;
            }
            case 7: {
                byte[] dat = {};
                float opacity = 0.5f;
                switch (anim.getEmphScaleSize()){
                    case -1:
                        opacity = anim.getEmphScaleCustomSize();
                        break;

                    case 0:
                        opacity = 0.25f;
                        break;

                    case 2:
                        opacity = 0.75f;
                        break;

                    case 3:
                        opacity = 1f;
                        break;

                    default:
                        break;
                }
                writeSpecialEffect(slide, anim, Float.toString(opacity), "style.opacity", dat);
                return;
            }
            case 8: {
                // rotation angles are written as float bits
                int round = anim.getEmphScaleSize();
                int rotoalAngle;
                if (anim.getEmphRotoalDirect() == 0) {
                    if (round == -1) {
                        rotoalAngle = toFloatBits(anim.getEmphScaleCustomSize());
                    } else if (round == 0) {
                        rotoalAngle = 1119092736; // 90
                    } else if (round == 1) {
                        rotoalAngle = 1127481344; // 180
                    } else if (round != 2 && round == 3) {
                        rotoalAngle = 1144258560; // 720
                    } else {
                        rotoalAngle = 1135869952; // 360
                    }
                }
                else if (round == -1) {
                    rotoalAngle = toFloatBits(anim.getEmphScaleCustomSize()) + Integer.MIN_VALUE;
                } else if (round == 0) {
                    rotoalAngle = -1028390912; // -90
                } else if (round == 1) {
                    rotoalAngle = -1020002304; // -180
                } else if (round == 2) {
                    rotoalAngle = -1011613696; // -360
                } else if (round == 3) {
                    rotoalAngle = -1003225088; // -720
                } else {
                    rotoalAngle = 1135869952; // 360
                }
                tPos= writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(anim, -5f, 1);
                mPos= writer.getPosition();
                writer.writeInt32(0xF12F000F);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                writer.writeInt32(rotoalAngle);
                writer.writeInt32(0);
                writer.writeInt32(1135869952);
                writer.writeInt32(0);
                writeEffectWithName(slide, anim, 4, true, "");
                writer.writeRecordLength(mPos);
                writer.writeRecordLength(tPos);
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 15: {
                byte[] dat = effectIdx == 9
                        ? new byte[]{0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0, 0,
                        64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0}
                        : effectIdx == 10
                        ? new byte[]{0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, 85, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0}
                        : effectIdx == 11
                        ? new byte[]{0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, -85, -1, -1, -1, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0}
                        : effectIdx == 12
                        ? new byte[]{0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 76, -1, -1, -1,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0}
                        : new byte[]{0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, -128, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0};
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "style.color", new byte[]{}, null);
                byte[] word = new byte[]{};
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "fillcolor", word, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "stroke.color", word, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                return;
            }
            case 13:
            case 21: {
                String wrap1 = emphColorHex(anim);
                writeSpecialEffect(slide, anim, wrap1, "style.color", new byte[]{});
                writeSpecialEffect(slide, anim, wrap1, "fillcolor", null);
                writeSpecialEffect(slide, anim, "solid", "fill.type", null);
                return;
            }
            case 14: {
                float duration = getDurationMillis(anim);
                byte[] dat = {};
                byte[] colorData = {};
                byte[] fillData = {};
                byte[] entry = {};
                float value = 0.5f * duration;
                writeEmphasisNode(slide, anim, value, 0f, dat, null, "style.color", colorData, entry);
                writeEmphasisNode(slide, anim, value, 0f, dat, null, "fillcolor", fillData, entry);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeEffectNode(anim, slide, "true", "fill.on");
                writeShapeEffect(slide, anim, value, 0f, new byte[]{}, entry);
                return;
            }
            case 16: {
                writeAnimationEffect(slide, anim);
                byte[] dat = {};
                writeShapeEffect(slide, anim, getDurationMillis(anim) * 0.5f, -5f, dat, new byte[]{});
                return;
            }
            case 17: {
                byte[] dat = {};
                byte[] word = {};
                writeEmphasisNode(slide, anim, -5f, -5f, null, null, "style.color", dat, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, null, "fillcolor", word, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeEffectNode(anim, slide, "true", "fill.on");
                return;
            }
            case 18:
                writeTextAnimation(slide, anim, new byte[]{}, "style.fontWeight", new byte[]{});
                return;

            case 19: {
                byte[] dat = {0, 0, 53, -15, 52, 0, 0, 0, 9, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, -32, -1, -1, -1, -64,
                        -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0};
                byte[] colorData = {};
                byte[] word = {};
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "style.color", colorData, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "fillcolor", word, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, dat, "stroke.color", word, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                return;
            }
            case 20:
                writeEffectNode(anim, slide, "true", "style.textDecorationUnderline");
                return;

            case 22: {
                byte[] dat = {};
                byte[] word = {};
                writeEmphasisNode(slide, anim, -5f, -5f, null, null, "style.color", dat, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, null, "fillcolor", word, null);
                writeEmphasisNode(slide, anim, -5f, -5f, null, null, "stroke.color", word, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeTextAnimation(slide, anim, new byte[]{}, "style.fontSize", new byte[]{});
                return;
            }
            case 23: {
                float duration = getDurationMillis(anim);
                byte[] dat = {};
                byte[] fillData = {};
                float value = duration * 0.1f;
                writeEmphasisNode(slide, anim, value, -5f, null, null, "style.color", dat, null);
                writeEmphasisNode(slide, anim, value, -5f, null, null, "fillcolor", fillData, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeEffectNode(anim, slide, "true", "fill.on");
                byte[] word = new byte[]{};
                writeMotionNode(slide, anim, value, 0f, word, "", null);
                byte[] stepData = {};
                float distance = duration * 0.2f;
                writeMotionNode(slide, anim, distance, distance, stepData, "", null);
                writeMotionNode(slide, anim, distance, duration * 0.4f, new byte[]{}, "", null);
                writeMotionNode(slide, anim, distance, duration * 0.6f, stepData, "", null);
                writeMotionNode(slide, anim, distance, duration * 0.8f, word, "", null);
                return;
            }
            case 24: {
                float duration = getDurationMillis(anim);
                byte[] dat = {};
                byte[] fillData = {};
                byte[] date = {};
                float value = duration * 0.5f;
                writeEmphasisNode(slide, anim, value, -5f, null, null, "style.color", dat, date);
                writeEmphasisNode(slide, anim, value, -5f, null, null, "fillcolor", fillData, date);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeEffectNode(anim, slide, "true", "fill.on");
                return;
            }
            case 25: {
                float duration = getDurationMillis(anim);
                byte[] bs = {};
                byte[] dat = {};
                float value = duration * 0.5f;
                writeShapeEffect(slide, anim, value, 0f, dat, bs);
                writeParagraphEffect(slide, anim, value, 0f, null, new byte[]{}, "", bs);
                writeParagraphEffect(slide, anim, value, 0f, null, new byte[]{}, "", bs);
                writeMotionNode(slide, anim, value, 0f, new byte[]{}, "", bs);
                return;
            }
            case 26: {
                float duration = getDurationMillis(anim);
                byte[] dat = {};
                byte[] fillData = {};
                float y = duration * 0.95f;
                float x = duration * 0.05f;
                writeEmphasisNode(slide, anim, y, x, null, null, "style.color", dat, null);
                writeEmphasisNode(slide, anim, y, x, null, null, "fillcolor", fillData, null);
                writeEffectNode(anim, slide, "solid", "fill.type");
                writeEffectNode(anim, slide, "true", "fill.on");
                y = duration * 0.1f;
                x = y;
                writeShapeEffect(slide, anim, y, 0f, new byte[]{}, null);
                writeShapeEffect(slide, anim, y, x, new byte[]{}, null);
                writeShapeEffect(slide, anim, duration * 0.3f, duration * 0.7f, new byte[]{}, null);
                return;
            }
            case 27: {
                float duration = getDurationMillis(anim);
                tPos = writer.getPosition();
                writeSlideMarker();
                float value = duration * 0.5f;
                writeEffectRecord(anim, value, 1);
                mPos = writer.getPosition();
                writer.writeInt32(0xF12E000F);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                writeEffectWithStyle(slide, anim, 4, new String[]{"", ""}, new byte[]{});
                writer.writeRecordLength(mPos);
                writeIntRecord(0);
                writer.writeBytes(new byte[]{});
                writer.writeRecordLength(tPos);
                byte[] dat = {};
                float y = duration * 0.25f;
                writeMotionNode(slide, anim, y, 0f, dat, "", null);
                byte[] word = {};
                writeMotionNode(slide, anim, y, y, word, "", null);
                writeMotionNode(slide, anim, y, value, word, "", null);
                writeMotionNode(slide, anim, y, duration * 0.75f, dat, "", null);
                return;
            }
            case 28:
                writeSpecialEffect(slide, anim, "bold", "style.fontWeight", new byte[]{});
                return;

            case 29:
                writeParagraphEffect(slide, anim, -5f, -5f, null, new byte[]{}, "style.visibility", null);
                return;

            case 30: {
                String wrap3 = emphColorHex(anim);
                byte[] dat = {};
                writeSpecialEffect(slide, anim, wrap3, "style.color", dat);
                writeSpecialEffect(slide, anim, "italic", "style.fontStyle", dat);
                writeSpecialEffect(slide, anim, "bold", "style.fontWeight", null);
                writeSpecialEffect(slide, anim, "true", "style.textDecorationUnderline", null);
                return;
            }
            default:
                return;
        }

    }
}
