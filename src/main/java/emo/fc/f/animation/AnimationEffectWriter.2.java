package emo.fc.f.animation;

import emo.fc.f.animation.FontCacheKey;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import emo.doors.DoorsSheet;
import emo.frame.shape.ShapeList;
import emo.commonkit.BitFlags;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.NoteMaster;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AnimationEffectWriter implements FileDataWriter {

    public boolean enabled;
    public Vector effectList;
    public int crc;
    private NoteMaster noteMaster;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    private RandomAccessStream currentUserOut;
    private FontCacheKey currentUser;
    private int elementCount;
    private String docName;
    private int[][] crcTable;
    private DoorsSheet cellReader;
    private DoorsSheet auxSheet;
    private HashMap<AnimationInfo, Integer> animationIndex;
    private int animationCount;
    private List<AnimationInfo> animations;
    public Vector<SheetView> animationGroups;
    private boolean exportFlag;
    private ShapeList shape;

    private void writeItemPhases(BasicSlide slide, AnimationItem item) throws IOException {
        int startPosition = writer.getPosition();
        writeSlideMarker();
        writer.writeBytes(new byte[]{});
        writer.writeBytes(new byte[]{});
        writer.writeBytes(new byte[]{});
        writer.writeBytes(new byte[]{});
        writer.writeBytes(new byte[]{});
        Vector<Integer> phases = item.getPhasePoints();
        int count = phases.size() - 1;
        for (int i = 0; i < count; i++) {
            int from = phases.get(i);
            int to = phases.get(i + 1);
            writePhaseRange(from, to, item, slide, i);
        }
        writer.writeRecordLength(startPosition);
    }

    private void writeCalmFlags(AnimationInfo info) throws IOException {
        if (info.getEffectType() == 3) {
            if (info.getCalmEnd()) {
                // 动画结束后卡住
                writer.writeBytes(new byte[]{});
            }
            if (info.getCalmStart()) {
                // 动画执行中卡住
                writer.writeBytes(new byte[]{});
            }
        }
    }

    private void writeAllAnimations(BasicSlide slide) throws IOException {
        if (animations == null || animations.size() == 0) {
            return;
        }
        byte[] visibilityBytes = new byte[]{};
        byte[] hideAfterPlayBytes = new byte[]{};
        byte[] backBytes = new byte[]{};
        byte[] hideBeforePlayBytes = new byte[]{};
        byte[] delayBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 0};
        int count = animations.size();
        for (int i = 0; i < count; i++) {
            AnimationInfo info = animations.get(i);
            // 每个动画一个体
            int begin = writer.getPosition();
            writeSlideMarker();
            writer.writeBytes(hideBeforePlayBytes);
            if (info.isBackAfterPlay()) {
                // 播放后返回
                writer.writeByte(1);
            } else {
                writer.writeByte(3);
            }
            writer.writeBytes(delayBytes);
            int listBegin = writer.getPosition();
            writer.writeInt32(-247660529);
            writer.writeCompact(4);
            writeAfterEffectHeader(2, 1);
            if (info.isZoomToAllScreen()) {
                // 全屏放大
                writeTimeNodeHeader(26, 1);
            }
            if (info.isHideMovieWhenNoPlay()) {
                // 不播放时隐藏对象
                writeTimeNodeHeader(18, 1);
            }
            int movieStop = info.getMovieStop();
            if (movieStop > 1) {
                writeAfterEffectHeader(15, info.getMovieStopAfterSlide());
            }
            writeSoundHeader(22,
                    toFloatBits(info.getSoundAmount() / 100f));
            if (info.isQuiet()) {
                writeTimeNodeHeader(23, 1);
            }
            writer.writeRecordLength(listBegin);

            writeAnimation(slide, info, true);
            writer.writeBytes(visibilityBytes);
            if (movieStop == 0) {
                writer.writeBytes(hideAfterPlayBytes);
            }
            writer.writeBytes(backBytes);

            int repeat = info.getRepeat();
            float repeatNum = info.getRepeatNum();

            writeRepeat(repeat, repeatNum);

            writer.writeRecordLength(begin);
        }
        animations.clear();
    }

    private void writeRepeat(int repeat, float repeatNum) throws IOException {
        if (repeat == 0) {
            return;
        }
        // 重复次数按 float 的位写出
        int value;
        if (repeat == -1) {
            value = toFloatBits(repeatNum);
        } else {
            switch (repeat) {
                case 1:
                    // 2次
                    value = 1073741824;
                    break;
                case 2:
                    // 3次
                    value = 1077936128;
                    break;
                case 3:
                    // 4次
                    value = 1082130432;
                    break;
                case 4:
                    // 5次
                    value = 1084227584;
                    break;
                case 5:
                    // 10次
                    value = 1092616192;
                    break;
                case 6:
                case 7:
                    // Float.MAX_VALUE
                    value = 2139095039;
                    break;
                default:
                    value = 1065353216;
                    break;
            }
        }
        if (repeat == 6) {
            writer.writeBytes(new byte[]{});
        }
        writer.writeBytes(new byte[]{});
        writer.writeInt32(value);
    }

    private void writeAnimationRuns(BasicSlide slide, int[] settings) throws IOException {
        int parent = writer.getPosition();
        writeSlideMarker();
        writer.writeBytes(new byte[]{});
        writeShapeRecord(3, settings[0]);
        writeShapeRecord(1, settings[0]);
        writer.writeBytes(new byte[]{});
        List<AnimationInfo> items = new ArrayList<>();
        int count = settings.length - 1;
        int index = 0;
        if (count == 1) {
            AnimationInfo animation = (AnimationInfo) auxSheet.getCellObject(76, settings[1]);
            items.add(animation);
        } else {
            AnimationInfo item = (AnimationInfo) auxSheet.getCellObject(76, settings[1]);
            items.add(item);
            for (int i = 1; i < count; i++) {
                item = (AnimationInfo) auxSheet.getCellObject(76, settings[i + 1]);
                if (item.getStartCondition() != 0) {
                    items.add(item);
                } else {
                    // 新的一组从此动画开始
                    writePhaseAnimations(slide, items, index);
                    items.clear();
                    items.add(item);
                    index++;
                }
            }
            if (items.size() <= 0) {
                items.clear();
                writer.writeRecordLength(parent);
                return;
            }
        }
        writePhaseAnimations(slide, items, index);
        items.clear();
        writer.writeRecordLength(parent);
    }

    private void writeVisibilityEffect(BasicSlide slide, AnimationInfo info, boolean begin, int count) throws IOException {
        int position = writer.getPosition();
        writer.writeRecordHeader(0, 15, 61738, 0);
        writer.writeRecordHeader(0, 0, 61747, 16);
        writer.writeInt32(count);
        writer.writeInt32(0);
        writer.writeInt32(0);
        writer.writeInt32(0);
        String[] strings = new String[]{begin ? "" : "style.visibility"};
        writeStrings(strings);
        int bond = writer.getPosition();
        writer.writeRecordHeader(0, 15, 61757, 0);
        writeAfterEffectHeader(6, 1);
        if (begin) {
            writeAfterEffectHeader(4, 0);
            writeAfterEffectHeader(5, 0);
        }
        writer.writeRecordLength(bond);

        writeAnimation(slide, info, true);
        writer.writeRecordLength(position);
    }

    private void writePhaseRange(int from, int to, AnimationItem item, BasicSlide slide, int phase) throws IOException {
        int position = writer.getPosition();
        writeSlideMarker();
        writer.writeBytes(new byte[]{});
        writer.writeRecordHeader(0, 15, 61757, 0);
        writer.writeBytes(new byte[]{});
        if (from == 0) {// 第一个阶段
            AnimationInfo info = item.getAnimation(0);
            if ((info.getStartCondition() == 1) || (info.getStartCondition() == 2)) {
                writer.writeBytes(new byte[]{});
            }
        }
        List<AnimationInfo> infos = new ArrayList<>();
        int count;
        if ((count = to - from) == 1) {
            AnimationInfo info = item.getAnimation(from);
            infos.add(info);
            writeEffectGroup(0f, infos, slide);
        } else {
            float min = 0f;
            int length;
            List<Integer> intervals = new ArrayList<>();
            intervals.add(0);
            count += from;
            int j = 0;
            for (int i = from; i < count; i++, j++) {
                AnimationInfo info = item.getAnimation(i);
                if (info != null) {
                    infos.add(info);
                    if (info.getStartCondition() == 2) {
                        intervals.add(j);
                    }
                }
            }
            intervals.add(infos.size());
            float[] delays = new float[length = intervals.size()];
            delays[0] = 0f;
            for (int i = 0, k, max, l, m; i < (k = length - 1); i++) {
                List<AnimationInfo> events = new ArrayList<>();
                m = intervals.get(i);
                float number = 0f;
                for (max = i + 1, l = intervals.get(max); m < l; m++) {
                    AnimationInfo animation = infos.get(m);
                    events.add(animation);
                    float total = BitFlags.getDuration(animation);
                    if (total < 0) {
                        total = animation.getEndTime();
                    }
                    if (total > number) {
                        number = total;
                    }
                }
                if (i < k - 1) {
                    float current = delays[i];
                    min = current + number;
                    delays[max] = min;
                }
                float delay = delays[i];
                writeEffectGroup(delay, events, slide);
            }
        }
        writer.writeRecordLength(position);
    }

    private void writeEffectWithName(BasicSlide slide, AnimationInfo info, int value, boolean visible, String name) throws IOException {
        int position = writer.getPosition();
        writer.writeRecordHeader(0, 15, 61738, 0);
        writer.writeRecordHeader(0, 0, 61747, 16);
        writer.writeInt32(value);
        writer.writeInt32(0);
        writer.writeInt32(0);
        writer.writeInt32(0);
        if (name != null) {
            String[] strings = new String[]{name};
            writeStrings(strings);
        }

        writeAnimation(slide, info, visible);
        writer.writeRecordLength(position);
    }

    private void writePhaseAnimations(BasicSlide slide, List<AnimationInfo> phaseInfos, int phase) throws IOException {
        int parent = writer.getPosition();
        writeSlideMarker();
        writer.writeBytes(new byte[]{});
        writer.writeRecordHeader(0, 15, 61757, 0);
        writer.writeBytes(new byte[]{});
        if (phase > 0) {
            writer.writeInt32(0xffffffff);
        } else {
            writer.writeInt32(0);
        }
        int length = phaseInfos.size();
        if (length == 1) {
            writeEffectGroup(0f, phaseInfos, slide);
        } else {
            float min = 0f;
            int j;
            List<AnimationInfo> animations = new ArrayList<>();
            List<Integer> intervals = new ArrayList<>();
            intervals.add(0);
            for (int i = 0; i < length; i++) {
                AnimationInfo animation = phaseInfos.get(i);
                animations.add(animation);
                if (animation != null) {
                    if (animation.getStartCondition() == 2) {
                        intervals.add(i);
                    }
                }
            }
            intervals.add(animations.size());
            float[] delays = new float[length = intervals.size()];
            delays[0] = 0f;
            for (int i = 0, count, k, max, l; i < (count = length - 1); i++) {
                List<AnimationInfo> events = new ArrayList<>();
                j = intervals.get(i);
                float number = 0f;
                for (k = i + 1, max = intervals.get(k); j < max; j++) {
                    AnimationInfo animation = animations.get(j);
                    events.add(animation);
                    float total = animation.getTotalRepeatTime();
                    if (total > number) {
                        number = total;
                    }
                }
                if (i < count - 1) {
                    float current = delays[i];
                    min = current + number;
                    delays[k] = min;
                }
                float delay = delays[i];
                writeEffectGroup(delay, events, slide);
            }
        }
        writer.writeRecordLength(parent);
    }

    private void writeEffectWithStyle(BasicSlide slide, AnimationInfo info, int value, String[] strings, byte[] effect) throws IOException {
        int position = writer.getPosition();
        writer.writeRecordHeader(0, 15, 61738, 0);
        writer.writeRecordHeader(0, 0, 61747, 16);
        writer.writeInt32(value);
        writer.writeInt32(0);
        writer.writeInt32(0);
        writer.writeInt32(0);
        if (strings != null) {
            writeStrings(strings);
        }
        if (effect != null) {
            writer.writeBytes(effect);
        }

        writeAnimation(slide, info, true);
        writer.writeRecordLength(position);
    }

    private void writeEffectGroup(float delay, List<AnimationInfo> infos, BasicSlide slide) throws IOException {
        // 效果组
        int begin = writer.getPosition();
        writeSlideMarker();
        writer.writeBytes(new byte[]{});
        writer.writeRecordHeader(0, 15, 61757, 0);
        writeIntRecord((int) (delay * 1000));
        int count = infos.size();
        for (int i = 0; i < count; i++) {
            AnimationInfo info = infos.get(i);
            if (info != null) {
                if (info.getPlayShape() || (info.getGroupTextId() == -1)
                        || (info.getParagraphIndex() != -1) || (info.getComplexTextStyle() != -1)) {
                    writeAnimationNode(info, slide);
                }
            }
        }
        writer.writeRecordLength(begin);
    }

    private void writeTextEffect(BasicSlide slide, AnimationInfo info, String begin, String end, String textEffect, byte[] propertyFlag) throws IOException {
        int position = writer.getPosition();
        writer.writeInt32(-248840177);
        writer.writeCompact(4);
        writer.writeBytes(new byte[]{});
        if (propertyFlag == null) {
            int parent = writer.getPosition();
            writer.writeInt32(-247529457);
            writer.writeCompact(4);
            byte[] timeBytes = new byte[]{};
            writer.writeBytes(timeBytes);
            writer.writeInt32(0);
            if (begin == null) {
                writeSoundHeader(0, 0);
            } else {
                writeCommandNode(0, begin);
            }
            writeCommandNode(1, null);
            writer.writeBytes(timeBytes);
            writer.writeInt32(1000);
            if (end == null) {
                writeSoundHeader(0, 0);
            } else {
                writeCommandNode(0, end);
            }
            writeCommandNode(1, null);
            writer.writeRecordLength(parent);
        } else {
            writer.writeBytes(propertyFlag);
        }
        writeEffectWithName(slide, info, 5, true, textEffect);
        writer.writeRecordLength(position);
    }
}
