package emo.fc.f.animation;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import emo.commonkit.CommonFiles;
import emo.commonkit.PictureStreamUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.commonkit.BitFlags;
import emo.frame.shape.ShapeContext;
import emo.frame.shape.SoundShapeWriter;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

// Writes the document, slide, build and animation records of a presentation.
public class AnimationEffectWriter implements FileDataWriter {
    protected Vector records;
    private Vector items;

    private ShapeContext shapeContext;
    public Vector<String> commandStrings;
    private DoorsSheet cellReader;
    private String auxSheetTitle;

    private boolean hasNotes;
    private byte[] buffer;
    private int animationCount;
    public Vector actions;
    private SoundShapeWriter soundWriter;
    public Vector<AnimationGroup> animationGroups;
    private int counter;

    public IntList objectTable;
    private int flags;
    public IntList commentOffsets;
    private Presentation presentation;
    private NoteMaster noteMaster;
    private HandoutMaster handoutMaster;
    public SlideTextWriter documentWriter;
    public int count;
    private SlideWriter writer;
    private SlideWriter auxWriter;
    public HashMap<Integer, AnimationInfo> animationInfos;
    private HashMap<AnimationInfo, Integer> animationIndex;
    public boolean enabled;

    public byte[] blankBytes = {};
    public byte[] defaultHeader = { 0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private void writeDocumentAtom() throws IOException {
        int noteCount;
        int masterCount;
        if (noteMaster == null && !hasNotes) {
            if (handoutMaster != null) {
                noteCount = flags + 2;
                masterCount = 0;
            } else {
                masterCount = 0;
                noteCount = 0;
            }
        } else {
            masterCount = flags + 2;
            if (handoutMaster != null)
                noteCount = flags + 3;
            else
                noteCount = 0;
        }
        auxWriter.writeSlideSizeInfo(presentation.getSlideWidth(),
            presentation.getSlideHeight(), 6,
            presentation.isTransverse(), masterCount, noteCount,
            presentation.getNumberFrom(), false,
            !presentation.isShowOnTitleSlide(), false, true);
    }

    private int mapEffectCode(int code) {
        int v;
        switch (code) {
            case 0:
                v = 1;
                return v;
            case 1:
                v = 3;
                return v;
            case 2:
                v = 2;
                return v;
            case 3:
                v = 4;
                return v;
            case 4:
                v = 6;
                return v;
            default:
                v = 0;
                return v;
        }
    }

    private int getSlideSizeCode() {
        int appType = SheetOptions.getDoorsAppType(cellReader.getParent());
        if ((appType == 3) || (appType == 6)) {
            return 13;
        } else if ((appType == 4)) {
            return 18;
        } else if ((appType == 7)) {
            return 24;
        } else if ((appType == 8)) {
            return 12;
        }
        return 1;
    }

    private void buildAnimationOrdinals(SlideAnimationHelper helper) {
        if (animationIndex == null)
            animationIndex = new HashMap();
        HashMap<Integer, Integer> countByShape = new HashMap();
        HashMap<String, Integer> countByGroup = new HashMap();
        AnimationItem item = helper.getAnimationItem();
        int length = item.getLength();
        for (int i = 0; i < length; i++) {
            AnimationInfo animation = item.getAnimation(i);
            if (animation == null)
                continue;
            int shapeID = animation.getShapeID();
            if (countByShape.containsKey(shapeID)) {
                int groupTextId = animation.getGroupTextId();
                if (groupTextId == -1) {
                    int next = ((Integer) countByShape.get(shapeID)) + 1;
                    countByShape.put(shapeID, next);
                    animationIndex.put(animation, next);
                } else {
                    String key = Integer.toString(shapeID)
                        + Integer.toString(groupTextId);
                    if (countByGroup.containsKey(key)) {
                        int existing = (Integer) countByGroup.get(key);
                        animationIndex.put(animation, existing);
                    } else {
                        int next = ((Integer) countByShape.get(shapeID)) + 1;
                        countByShape.put(shapeID, next);
                        countByGroup.put(key, next);
                        animationIndex.put(animation, next);
                    }
                }
            } else {
                countByShape.put(shapeID, 0);
                int groupTextId = animation.getGroupTextId();
                if (groupTextId != -1) {
                    String key = Integer.toString(shapeID)
                        + Integer.toString(groupTextId);
                    countByGroup.put(key, 0);
                }
                animationIndex.put(animation, 0);
            }
        }
        int[][] springs = helper.getSpringList();
        if (springs != null) {
            int springRows = springs.length;
            for (int row = 0; row < springRows; row++) {
                int springLen = springs[row].length - 1;
                for (int col = 0; col < springLen; col++) {
                    AnimationInfo springAnim = helper.getSpringAnimation(
                        row, col);
                    if (springAnim == null)
                        continue;
                    int shapeID = springAnim.getShapeID();
                    if (countByShape.containsKey(shapeID)) {
                        int groupTextId = springAnim.getGroupTextId();
                        if (groupTextId == -1) {
                            int next = ((Integer) countByShape.get(shapeID)) + 1;
                            countByShape.put(shapeID, next);
                            animationIndex.put(springAnim, next);
                        } else {
                            String key = Integer.toString(shapeID)
                                + Integer.toString(groupTextId);
                            if (countByGroup.containsKey(key)) {
                                int existing = (Integer) countByGroup
                                    .get(key);
                                animationIndex.put(springAnim, existing);
                            } else {
                                int next = ((Integer) countByShape
                                    .get(shapeID)) + 1;
                                countByShape.put(shapeID, next);
                                countByGroup.put(key, next);
                                animationIndex.put(springAnim, next);
                            }
                        }
                    } else {
                        countByShape.put(shapeID, 0);
                        int groupTextId = springAnim.getGroupTextId();
                        if (groupTextId != -1) {
                            String key = Integer.toString(shapeID)
                                + Integer.toString(groupTextId);
                            countByGroup.put(key, 0);
                        }
                        animationIndex.put(springAnim, 0);
                    }
                }
            }
        }
        countByShape.clear();
        countByGroup.clear();
    }

    private int sumTextRecordSizes(int total, int position) {
        int size = commandStrings.size();
        for (int i = 0; i < size; i++) {
            objectTable.add(position);
            int pictureSize = (int) PictureStreamUtil.getPictureSize(
                (String) commandStrings.get(i), 4);
            if (pictureSize > 0) {
                int recordSize = pictureSize + 12;
                total += recordSize;
                position += recordSize;
            }
        }
        return total;
    }

    private void copyStream(RandomAccessStream source, RandomAccessStream dest) {
        try {
            byte[] buffer = new byte[4096];
            source.skip(0);
            dest.skip(0);
            int toRead = 4096;
            int bytesRead;
            while ((bytesRead = source.readBytes(buffer, 0, toRead)) != -1) {
                dest.write(buffer, 0, bytesRead);
                int remaining = source.getLength() - source.getMark();
                if (remaining <= 0) {
                    break;
                }
                toRead = Math.min(remaining, 4096);
            }

            source.close();
            dest.skip(0);
        } catch (Exception ignored) {
        }
    }

    private void writeShapeStream(RandomAccessStream stream)
        throws IOException {
        int recordStart = auxWriter.getPosition();
        auxWriter.writeRecordHeader(0, 15, 1010, 0);
        RandomAccessStream temp = BitFlags.openStream(
            BitFlags.makePath(BitFlags.getTempDirectory(), "shapeEStream.txt"), "", false);
        SlideWriter tempWriter = new SlideWriter(temp);
        Vector levels = new Vector();
        documentWriter.writeLevelStyle(tempWriter, 4, levels, -1);
        documentWriter.writePunctuation(auxWriter, true);
        writeNameList();
        auxWriter.writeEndMarker();
        auxWriter.writeStopMarker();
        auxWriter.writeRecordHeader(0, 0, 4009, 10);
        auxWriter.writeBytes(new byte[] {});
        auxWriter.writeShortAt(2052);
        auxWriter.writeShortAt(0);
        temp.skip(0);
        stream.skip(stream.getLength());
        CommonFiles.copyBytes(temp, stream, temp.getLength());
        temp.dispose();
        auxWriter.writeRecordLength(recordStart);
    }

    private void writePrintSettings() throws IOException {
        if (presentation.isUsePrintSetting()) {
            int start = auxWriter.getPosition();
            auxWriter.writeRecordHeader(0, 0, 6000, 0);
            int printContent = presentation.getPrintContent();
            if ((printContent > 0) && (printContent <= 5))
                printContent++;
            else
                printContent = 0;
            auxWriter.writeByte(printContent);
            int colorType = presentation.getPrintColorMode();
            if (colorType == 2) {
                colorType = 0;
            } else if (colorType == 1)
                colorType = 1;
            else {
                colorType = 2;
            }
            auxWriter.writeByte(colorType);
            auxWriter.writeByte(
                presentation.isPrintHideSlide() ? 1 : 0);
            auxWriter.writeByte(
                presentation.isPrintFitPapper() ? 1 : 0);
            auxWriter.writeByte(
                presentation.isPrintBorder() ? 1 : 0);
            auxWriter.writeRecordLength(start);
        }
    }

    private void writeBuildList(int recordType, int effectCode, Vector vec) throws IOException {
        int recStartPos = writer.getPosition();
        writer.writeRecordHeader(recordType, 0, 4013, 0);
        writer.writeShortField(effectCode);
        for (int i = 0; i < effectCode; i++) {
            if (i < vec.size()) {
                if ((vec.get(i) instanceof Integer) && (((Integer) vec.get(i)).intValue() != -1)) {
                    writer.writeRecordHeader(0, 0, 896, (Integer) vec.get(i));
                    writer.writeShortAt(3);
                    writer.writeShortAt(1);
                    writer.writeCompact(4);
                } else if ((vec.get(i) instanceof int[])) {
                    int first = ((int[]) (int[]) vec.get(i))[0];
                    int second = ((int[]) (int[]) vec.get(i))[1];
                    writer.writeShortField(0);
                    writer.writeShortField(896);
                    writer.writeShortField(65535);
                    writer.writeShortField(1);
                    writer.writeShortField(first);
                    writer.writeShortField(second);
                    writer.writeCompact(4);
                } else if (vec.get(i) instanceof Integer) {
                    writer.writeCompact(8);
                }
            } else
                writer.writeCompact(8);
        }
        writer.writeRecordLength(recStartPos);
    }

    private void writeSlideHeader(SlideWriter writer) throws IOException {
        byte[] slideAtom = {};
        if (auxSheetTitle != null && 0 < auxSheetTitle.length()) {
            // patch the record lengths to include the title record
            int titleSize = auxSheetTitle.length() * 2 + 8;
            int totalSize = titleSize + 48;
            slideAtom[4] = (byte) totalSize;
            slideAtom[5] = (byte) (totalSize >>> 8);
            slideAtom[6] = (byte) (totalSize >>> 16);
            slideAtom[7] = (byte) (totalSize >>> 24);
            int innerSize = titleSize + 16;
            slideAtom[36] = (byte) innerSize;
            slideAtom[37] = (byte) (innerSize >>> 8);
            slideAtom[38] = (byte) (innerSize >>> 16);
            slideAtom[39] = (byte) (innerSize >>> 24);
        }
        writer.writeBytes(slideAtom);
        int gridSpacing = (int) (presentation.getGridSpace() * 232240.0F);
        writer.writeInt32(gridSpacing);
        writer.writeInt32(gridSpacing);
        if (auxSheetTitle != null && 0 < auxSheetTitle.length()) {
            writer.writeShortAt(0x30);
            writer.writeShortAt(0xfba);
            int length = auxSheetTitle.length();
            writer.writeInt32(length * 2);
            for (int i = 0; i < length; i++) {
                writer.writeShortAt(auxSheetTitle.charAt(i));
            }
        }
        if ((documentWriter.stringTable != null && documentWriter.stringTable.size() > 0)
                || (records != null && records.size() > 0)) {
            int start = writer.getPosition();
            writer.writeRecordHeader(0, 15, 0x138a, 0);
            writer.writeTextAtom(0, "");
            writeExtraRecords(writer);
            writer.writeRecordLength(start);
        }
    }

    private void writeSlideMarker() throws IOException {
        writer.writeRecordHeader(1, 15, 61764, 0);
        animationCount += 1;
    }

    private void writeBuildRecord(SlideWriter writer) throws IOException {
        int effectIndex = (Integer) records.get(count);
        int effectCode = (Integer) records.get(++count);
        int recType = -1;
        if (effectCode == 0 || effectCode == 6) {
            recType = 0;
        } else if (effectCode == 1 || effectCode == 5 || effectCode == 7) {
            recType = 1;
        } else if (effectCode == 9) {
            recType = 2;
            effectCode -= 2;
        }
        writer.writeRecordHeader(recType, 0, 4015, 8);
        writer.writeInt32(effectIndex);
        writer.writeInt32(effectCode);
        count++;

        int recStart = writer.getPosition();
        writer.writeRecordHeader(0, 0, 4012, 0);

        while (count < records.size()) {
            if ((records.get(count) instanceof Integer)) {
                if (((Integer) records.get(count)).intValue() == -2) {
                    count++;
                    break;
                }
                if (((Integer) records.get(count)).intValue() == -1) {
                    writer.writeBytes(defaultHeader);
                } else if (((Integer) records.get(count)).intValue() == -3) {
                    writer.writeCompact(12);
                } else {
                    writer.writeRecordHeader(0, 0, 640, (Integer) records.get(count));
                    writer.writeCompact(8);
                }
            } else if ((records.get(count) instanceof int[])) {
                int first = ((int[]) (int[]) records.get(count))[0];
                int second = ((int[]) (int[]) records.get(count))[1];
                writer.writeBytes(blankBytes);
                writer.writeShortAt(first);
                writer.writeShortAt(second);
                writer.writeCompact(8);
            } else {
                continue;
            }
            count++;
        }
        writer.writeRecordLength(recStart);
    }

    private void writeDocumentInfo(SlideWriter writer) throws IOException {
        int recStartPos = writer.getPosition();
        writer.writeRecordHeader(0, 15, 5000, 0);
        writeMeetingInfo(writer);
        writeSlideHeader(writer);
        writeCommentAuthorList(writer);
        writer.writeRecordLength(recStartPos);
    }

    private void writeSlideContent(Slide slide) throws IOException {
        int recStartPos = writer.getPosition();
        writer.writeRecordHeader(0, 15, 4057, 0);
        writeHeaderFooter(slide);
        writer.writeRecordLength(recStartPos);
    }

    private void writeShapeSection(RandomAccessStream stream) throws IOException {
        int recordStart = auxWriter.getPosition();
        boolean flag = false;

        resetLevel();
        int shapeListSize = shapeContext.getDataLength();
        int commentCount = commentOffsets.size();
        if ((shapeListSize != 0) || (commentCount != 0)) {
            flag = true;
            auxWriter.writeRecordHeader(0, 15, 1033, 0);
            auxWriter.writeRecordHeader(0, 0, 1034, 4);
            auxWriter.writeInt32((shapeListSize + commentCount / 2));

            int commentShapeId = objectTable.size();
            if (commentCount != 0) {
                byte[] writeBuffer = {};
                int commentIdx = 0;

                // entries come in pairs: offset, then config
                while (commentIdx < commentCount) {
                    int commentOffset = commentOffsets.get(commentIdx++);
                    int commentConfig = commentOffsets.get(commentIdx++);

                    writeBuffer[32] = ((byte) (commentConfig == 1 ? 0 : 1));
                    writeBuffer[40] = ((byte) commentOffset);
                    writeBuffer[41] = ((byte) (commentOffset >> 8));
                    writeBuffer[42] = ((byte) (commentOffset >> 16));
                    writeBuffer[43] = ((byte) (commentOffset >> 24));

                    commentShapeId++;

                    writeBuffer[48] = ((byte) commentShapeId);
                    writeBuffer[49] = ((byte) (commentShapeId >> 8));
                    writeBuffer[50] = ((byte) (commentShapeId >> 16));
                    writeBuffer[51] = ((byte) (commentShapeId >> 24));

                    auxWriter.writeBytes(writeBuffer);
                }
            }

            if (shapeListSize != 0) {
                RandomAccessStream shapeContextStream = shapeContext.getDataStream();
                shapeContextStream.skip(0);
                stream.skip(stream.getLength());
                CommonFiles.copyBytes(shapeContextStream, stream, shapeContextStream.getLength());
            }
            commentOffsets.clear();
            commentOffsets.reset();
            auxWriter.writeRecordLength(recordStart);
        }

        Vector groups = animationGroups;
        if (groups != null) {
            int groupCount = groups.size();
            if (groupCount != 0) {
                if (!flag) {
                    for (int i = 0; i < groupCount; i++) {
                        AnimationGroup group = (AnimationGroup) groups.get(i);
                        if (group.isEnabled()) {
                            flag = true;
                            auxWriter.writeRecordHeader(0, 15, 1033, 0);
                            auxWriter.writeRecordHeader(0, 0, 1034, 4);
                            auxWriter.writeInt32(groupCount);
                            break;
                        }
                    }
                }
                for (int i = 0; i < groupCount; i++) {
                    AnimationGroup group = (AnimationGroup) groups.get(i);
                    if (group.isEnabled()) {
                        String groupName = group.getName();
                        int nameLen = groupName.length();
                        boolean hasName = nameLen != 0;

                        int recordSize;
                        if (hasName)
                            recordSize = nameLen * 2 + 20;
                        else
                            recordSize = 12;

                        auxWriter.writeRecordHeader(0, 15, 4055, recordSize);
                        auxWriter.writeRecordHeader(0, 0, 4051, 4);
                        auxWriter.writeInt32(group.getCount());
                        if (hasName)
                            auxWriter.writeTextAtom(0, groupName);
                    }
                }
            }
        }
        auxWriter.writeRecordLength(recordStart);
    }

    private void writeMeetingInfo(SlideWriter writer) throws IOException {
        String meetingInfo = presentation.getMeetingDetail();
        int recStartPos;
        if (meetingInfo != null) {
            writer.writeRecordHeader(0, 15, 5001, meetingInfo.length() * 2 + 30);
            writer.writeBytes(new byte[] {});
            writer.writeTextAtom(1, meetingInfo);
        }
        int slideCount = presentation.getMeetingSlideCount();
        if (slideCount > 0) {
            recStartPos = writer.getPosition();
            writer.writeRecordHeader(0, 15, 5001, 0);
            writer.writeBytes(new byte[] {});
            writer.writeTextAtom(1, String.valueOf(slideCount));
            writer.writeRecordLength(recStartPos);
        }
    }

    private void writeIntRecord(int value) throws IOException {
        writer.writeBytes(new byte[] {});
        writer.writeInt32(value);
    }

    private void writeAnimationRecords(SlideAnimationHelper slideAnimationHelper) throws IOException {
        int recStartPos = writer.getPosition();
        writer.writeInt32(721551375);
        writer.writeCompact(4);

        AnimationItem items = slideAnimationHelper.getAnimationItem();
        List animationRecords = null;
        if (items != null) {
            animationRecords = new ArrayList();
            int length = items.getLength();
            for (int i = 0; i < length; i++) {
                AnimationInfo information = items.getAnimation(i);
                if ((information == null) || (information.getEffectType() == 4)) {
                    continue;
                }
                int shapeId = information.getShapeID();
                int order = (Integer) animationIndex.get(information);
                String key = Integer.toString(shapeId) + "#" + Integer.toString(order);
                if (animationRecords.contains(key)) {
                    continue;
                }
                writeAnimationInfo(information, slideAnimationHelper);
                animationRecords.add(key);
            }
        }
        int[][] springList = slideAnimationHelper.getSpringList();
        if (springList != null) {
            if (animationRecords == null) {
                animationRecords = new ArrayList();
            }
            int springRows = springList.length;
            for (int row = 0; row < springRows; row++) {
                int springLen = springList[row].length - 1;
                for (int col = 0; col < springLen; col++) {
                    AnimationInfo springAnimation = slideAnimationHelper.getSpringAnimation(row, col);
                    if ((springAnimation == null) || (springAnimation.getEffectType() == 4)) {
                        continue;
                    }
                    int shapeId = springAnimation.getShapeID();
                    int order = (Integer) animationIndex.get(springAnimation);
                    String key = Integer.toString(shapeId) + "#" + Integer.toString(order);
                    if (animationRecords.contains(key)) {
                        continue;
                    }
                    writeAnimationInfo(springAnimation, slideAnimationHelper);
                    animationRecords.add(key);
                }
            }
        }
        writer.writeRecordLength(recStartPos);
    }

    private void writeShapeRecord(int isTextShape, int shapeId) throws IOException {
        writer.writeRecordHeader(isTextShape, 15, 61733, 60);
        writer.writeBytes(new byte[] {});
        writer.writeInt32(shapeContext.mapShapeId(shapeId));
        writer.writeInt32(-1);
        writer.writeInt32(-1);
    }

    private void writeAnimationInfo(AnimationInfo information, SlideAnimationHelper helper)
        throws IOException {
        int animationTextStyle = information.getComplexTextStyle();
        if (animationTextStyle == -1) {
            return;
        }
        int shapeID = information.getShapeID();
        writer.writeBytes(new byte[] {});
        writer.writeBytes(new byte[] {});
        writer.writeInt32((Integer) animationIndex.get(information));

        writer.writeInt32(shapeContext.mapShapeId(shapeID));
        writer.writeBytes(new byte[] {});
        writer.writeBytes(new byte[] {});
        if (animationTextStyle == 0) {
            writer.writeInt32(3);
            writer.writeInt32(1);
        } else if (animationTextStyle == 1) {
            writer.writeInt32(0);
            writer.writeInt32(1);
        } else {
            writer.writeInt32(1);
            writer.writeInt32(animationTextStyle - 1);
        }
        boolean playShape = information.getPlayShape();
        boolean isReverse = information.isReverse();
        boolean needParaInterval = information.isNeedParaInterval();
        int intervalMillis = (int) (information.getParagraphIntervalTime() * 1000.0F);
        if ((!playShape) || (isReverse)) {
            if ((!playShape) && (!isReverse)) {
                writer.writeByte(0);
                writer.writeByte(0);
                writer.writeByte(1);
            } else {
                if ((playShape && isReverse)) {
                    writer.writeByte(1);
                    writer.writeByte(1);
                    writer.writeByte(0);
                } else if ((!playShape && isReverse)) {
                    writer.writeByte(0);
                    writer.writeByte(1);
                    writer.writeByte(1);
                }
            }
        } else {
            writer.writeByte(1);
            writer.writeByte(0);
            writer.writeByte(0);
        }
        writer.writeByte(needParaInterval ? 1 : 0);
        writer.writeInt32(intervalMillis);
    }

    private void writeEffectRecord(AnimationInfo animationInfo, float duration, int type) throws IOException {
        int effectFlag = 0;
        int animationType = 25;
        switch (type) {
            case 2:
                animationType = 24;
                break;
            case 3:
                break;
            default:
                effectFlag = 3;
        }
        writer.writeBytes(new byte[] {});
        writer.writeInt32(effectFlag);
        writer.writeBytes(new byte[] {});
        // -5 means no explicit duration was given
        if (duration != -5.0F)
            writer.writeInt32((int) duration);
        else
            writer.writeInt32((int) getDurationMillis(animationInfo));
        writer.writeInt32(animationType);
    }
}
