package emo.fc.f.animation;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doors.DoorsSheet;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter {
    private DoorsSheet cellReader;
    private DoorsSheet auxSheet;
    private NoteMaster noteMaster;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    private Vector items;
    private RandomAccessStream currentUserOut;
    public boolean enabled;
    public int crc;
    private int[][] crcTable;
    private HashMap<AnimationInfo, Integer> animationIndex;
    private List<AnimationInfo> animations;
    private String fontName;

    /**
     * 写入一个动画效果的完整记录
     */
    private void writeSlideMarker(AnimationInfo info2, BasicSlide slide) throws IOException {
        int pos = writer.getPosition();
        writeLeadingRecord();
        writer.writeRecordHeader(0, 0, 61735, 32); // Record header
        writer.writeCompact(12);
        if (info2.getEffectType() == 1 && (info2.getEffectIndex() == 4 || info2.getEffectIndex() == 6 || info2.getEffectIndex() == 7 || info2.getEffectIndex() == 28 || info2.getEffectIndex() == 30)) {
            writer.writeInt32(0); //动画运行设置
        } else if (info2.getEffectType() != 4 && info2.isBackAfterPlay()) { // 不是播放影音
            writer.writeInt32(1); //动画运行设置
        } else {
            writer.writeInt32(3); //动画运行设置
        }
        // --------------动画效果设置信息
        writer.writeCompact(12);
        writer.writeInt32(1);
        int pos2 = writer.getPosition();
        writer.writeInt32(-247660529);
        writer.writeCompact(4);
        writeAfterEffectHeader(20, info2.getStartCondition() + 1);
        int deepType = SlideUtils.lookupColorTable(info2.getEffectType(), info2.getEffectIndex());
        writeAfterEffectHeader(9, info2.getEffectType() == 4 ? info2.getEffectIndex() + 1 : deepType);
        writeAfterEffectHeader(10, SlideUtils.getEffectCode(deepType, info2));
        writeAfterEffectHeader(11, mapEffectCode(info2.getEffectType()));
        if (info2.getEffectType() != 4 && animationIndex.containsKey(info2)) {
            writeAfterEffectHeader(19, animationIndex.get(info2));
        }
        writer.writeRecordLength(pos2);

        // ---------------动画文字效果设置
        int letterPlay = info2.getTextStyle();
        if (letterPlay > 0) {
            if (info2.getEffectType() == 1 && info2.getEffectIndex() == 28) {
                byte[] bytes = new byte[0];
                writer.writeBytes(bytes);
            } else {
                byte[] bytes = new byte[0];
                writer.writeBytes(bytes);
                int value = toFloatBits(info2.getLetterDelay());
                writer.writeInt32(value);
                writer.write(letterPlay);//逐字播放 (动画设置)
                bytes = new byte[0];
                writer.writeBytes(bytes);
            }
        } else if (letterPlay == 0 && info2.getEffectType() == 0 && info2.getEffectIndex() == 21 && info2.getParagraphIndex() != -1) {
            ShapeObject shapeObject = (ShapeObject) auxSheet.getCellObjectForFC(49, info2.getShapeID());
            if (shapeObject != null && shapeObject.getObjectType() == 7 && shapeObject.getPlaceHolderType() != 0 && shapeObject.getPlaceHolderType() != -1) {
                byte[] bytes = new byte[0];
                writer.writeBytes(bytes);
            }
        }
        byte[] bytes = new byte[0];
        writer.writeBytes(bytes);
        float iPlayDelay = info2.getPlayDelay(); // 动画延迟
        int playD = (int) (iPlayDelay * 1000);
        writer.writeInt32(playD);

        if (info2.getSpeed() == 5) {
            //操作块(动画自定义速度)
            bytes = new byte[0];
            writer.writeBytes(bytes);
        }

        writeCalmFlags(info2);
        if (info2.getEffectType() != 4) {
            writeRepeat(info2.getRepeat(), info2.getRepeatNum());
        }
        if (info2.getEffectType() == 3) {
            if (info2.getAutoFlip()) {
                // -------自动翻转
                bytes = new byte[0];
                writer.writeBytes(bytes);
            }
        }
        //后续动作
        if (info2.getEffectAfterPlay() != 2) {
            writeAfterPlayNode(slide, info2);
        }

        int soundIndex = info2.getSoundIndex();
        int soundPath;
        if (soundIndex > 0) {
            if (soundIndex == 1) {
                soundPath = -1;
                writeSoundEffectNode(slide, info2, soundIndex, soundPath);
            } else {
                int soundId = getSoundId(soundIndex);
                if (soundId == -1) {
                    int soundIndex2 = info2.getSoundPath();
                    if (soundIndex2 != -1) {
                        soundId = soundIndex2 + SoundPlayer.soundNames.length;
                    }
                }

                if (soundId > 0) {
                    writeSoundEffectNode(slide, info2, soundIndex, soundId);
                }
            }
        }

        if (info2.getEffectType() == 0) {
            writeEffect2(info2, slide);
        } else if (info2.getEffectType() == 1) {
            writeEffect(info2, slide);
        } else if (info2.getEffectType() == 2) {
            writeEffect3(info2, slide);
        } else if (info2.getEffectType() == 3) {
            writePathAnimationNode(slide, info2);
        } else if (info2.getEffectType() == 4) {
            writeMoviePlayNode(slide, info2);
            if (animations == null) {
                animations = new ArrayList<AnimationInfo>();
            }
            animations.add(info2);
        }
        writer.writeRecordLength(pos);
    }

    /**
     * 動畫隐藏后颜色
     */
    private void writeAfterPlayColor(BasicSlide slide, AnimationInfo info) throws IOException {
        int pos2 = writer.getPosition();
        writer.writeRecordHeader(0, 15, 61740, 0);
        writer.writeRecordHeader(0, 0, 61749, 52);
        writer.writeInt32(4);
        writer.writeCompact(32);
        if (info.getAfterPlayColorIndex() == -1) {
            Color color = new Color(info.getAfterPlayColor());
            writer.writeInt32(0);
            writer.writeInt32(color.getRed());
            writer.writeInt32(color.getGreen());
            writer.writeInt32(color.getBlue());
        } else {
            writer.writeInt32(2);
            writer.writeInt32(info.getAfterPlayColorIndex());
            writer.writeCompact(8);
        }
        writeVisibilityEffect(slide, info, true, 4);
        writer.writeRecordLength(pos2);
    }
}
