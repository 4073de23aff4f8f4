package emo.fc.f.animation;

import emo.fc.ppt.animation.ShapeKindCheck;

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
import emo.pg.comment.CommentManager;
import emo.graphics.objects.PComment;
import java.util.Calendar;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.MainMaster;
import text.chars.ScaleFactors;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.zip.InflaterInputStream;
import emo.fc.f.animation.FontCacheKey;
import emo.frame.shape.ShapeList;
import emo.pg.model.slide.BasicSlide;
import app.editor.ShapeObject;
import com.android.java.awt.Color;
import emo.commonkit.media.sound.SoundPlayer;
import app.editor2.TextObjectEditor;
import emo.file.ole.OleObject;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import com.android.java.awt.geom.PathIterator;
import emo.fc.f.animation.StreamCopier;
import emo.fc.f.writer.ExportFilter;
import emo.commonobj.pg.ColorScheme;
import emo.commonkit.Units;
import emo.doors.DoorsWorkbook;
import emo.fc.f.writer.FieldChars;
import emo.main.MainControl;
import java.text.DecimalFormat;
import doc.model.api.Element2;
import emo.commonobj.CustomShowList;
import emo.commonobj.pg.CustomShow;
import emo.commonobj.pg.SlideLayout;
import emo.frame.shape.SlideShapeWriter;
import emo.pg.ptext.PUtilities;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsRegistry;
import emo.doors.file.FileConstants;
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.DirectoryEntry;
import emo.fc.ole.SummaryWriter;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import app.table.model.Table;
import emo.doors.BasicRange;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.table.model.FTModel;

// Writes the document, slide, build and animation records of a presentation.
public class AnimationEffectWriter implements FileDataWriter, ExportFilter {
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
    public Vector<ShapeInfo> animationGroups;
    private int counter = 0;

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

    /** Drops the records from index size on (a placeholder whose paragraphs turned out to have no bullets). */
    private void truncateRecords(int size) {
        while (records.size() > size) {
            records.remove(records.size() - 1);
        }
    }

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
        switch (code) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 6;
            default:
                return 0;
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
                    int next = countByShape.get(shapeID) + 1;
                    countByShape.put(shapeID, next);
                    animationIndex.put(animation, next);
                } else {
                    String key = Integer.toString(shapeID)
                        + Integer.toString(groupTextId);
                    if (countByGroup.containsKey(key)) {
                        int existing = countByGroup.get(key);
                        animationIndex.put(animation, existing);
                    } else {
                        int next = countByShape.get(shapeID) + 1;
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
                            int next = countByShape.get(shapeID) + 1;
                            countByShape.put(shapeID, next);
                            animationIndex.put(springAnim, next);
                        } else {
                            String key = Integer.toString(shapeID)
                                + Integer.toString(groupTextId);
                            if (countByGroup.containsKey(key)) {
                                int existing = countByGroup
                                    .get(key);
                                animationIndex.put(springAnim, existing);
                            } else {
                                int next = countByShape
                                    .get(shapeID) + 1;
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
                commandStrings.get(i), 4);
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
            source.seek(0);
            dest.seek(0);
            int toRead = 4096;
            int bytesRead;
            while ((bytesRead = source.readBytes(buffer, 0, toRead)) != -1) {
                dest.write(buffer, 0, bytesRead);
                int remaining = source.getLength() - source.getPosition();
                if (remaining <= 0) {
                    break;
                }
                toRead = Math.min(remaining, 4096);
            }

            source.close();
            dest.seek(0);
        } catch (Exception ignored) {
        }
    }

    private void writeShapeStream(RandomAccessStream stream)
        throws IOException {
        int recordStart = auxWriter.getPosition();
        auxWriter.writeRecordHeader(0, 15, 1010, 0);
        RandomAccessStream temp = BitFlags.openStream(
            BitFlags.joinPath(BitFlags.getTempDir(), "shapeEStream.txt"), "", false);
        SlideWriter tempWriter = new SlideWriter(temp);
        Vector levels = new Vector();
        documentWriter.writeLevelStyle(tempWriter, 4, levels, -1);
        documentWriter.writePunctuation(auxWriter, true);
        writeNameList();
        auxWriter.writeEndMarker();
        auxWriter.writeStopMarker();
        auxWriter.writeRecordHeader(0, 0, 4009, 10);
        // TextSIException: masks fSpell | fLang | fAltLang, spellInfo 0, then lid and altLid
        auxWriter.writeInt32(7);
        auxWriter.writeShortAt(0);
        auxWriter.writeShortAt(2052);
        auxWriter.writeShortAt(0);
        temp.seek(0);
        stream.seek(stream.getLength());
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
                    int first = ((int[]) vec.get(i))[0];
                    int second = ((int[]) vec.get(i))[1];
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
        // ProgBinaryTag (5002, length 48) { CString tag name (4026, 16 bytes: 8 characters, the length the
        // reader checks; left zero), BinaryTagDataBlob (5003, length 16) { GridSpacing10Atom (1037, 8): the
        // two grid spacings written below } }, the lengths patched when the title record follows
        byte[] slideAtom = {
            15, 0, (byte) 0x8A, 0x13, 48, 0, 0, 0,
            0, 0, (byte) 0xBA, 0x0F, 16, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, (byte) 0x8B, 0x13, 16, 0, 0, 0,
            0, 0, 0x0D, 0x04, 8, 0, 0, 0 };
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
            writeBuildRecord(writer);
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
                int first = ((int[]) records.get(count))[0];
                int second = ((int[]) records.get(count))[1];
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

    /**
     * The comment authors of the presentation, one CommentIndex10Container (12004) each: the
     * author's name (CString instance 0), initials (instance 1, from the author's comments) and
     * the CommentIndex10Atom (12005): the author's colour index (its place in the list) and the
     * index the author's next comment gets.
     */
    private void writeCommentAuthorList(SlideWriter writer) throws IOException {
        // the comments are kept in the book; the manager that lists them is made (and loaded) when the
        // view has not made it yet, as SlideEditor.prepareComments does
        CommentManager manager = presentation.getCommentHandler(true);
        if (manager == null || manager.getAuthorIndexes() == null || manager.getAuthorIndexes().isEmpty()) {
            return;
        }
        HashMap<String, String> initials = new HashMap<String, String>();
        java.util.Hashtable<Integer, java.util.Hashtable<Integer, Integer>> slides = manager.getCommentsBySlide();
        if (slides != null) {
            for (Integer slideId : slides.keySet()) {
                PComment[] comments = manager.getCommentsOfSlide(slideId);
                if (comments == null) {
                    continue;
                }
                for (PComment comment : comments) {
                    if (comment != null && comment.getAuthor() != null && comment.getInitials() != null) {
                        initials.put(comment.getAuthor(), comment.getInitials());
                    }
                }
            }
        }
        List<String> authors = new ArrayList<String>(manager.getAuthorIndexes().keySet());
        java.util.Collections.sort(authors);
        int colorIndex = 0;
        for (String author : authors) {
            int pos = writer.getPosition();
            writer.writeRecordHeader(0, 15, 12004, 0);
            writer.writeTextAtom(0, author);
            String authorInitials = initials.get(author);
            if (authorInitials != null) {
                writer.writeTextAtom(1, authorInitials);
            }
            writer.writeRecordHeader(0, 0, 12005, 8);
            writer.writeInt32(colorIndex++);
            writer.writeInt32(manager.getAuthorIndexes().get(author) + 1);
            writer.writeRecordLength(pos);
        }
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
        int shapeListSize = docContext.getSoundCount();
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
                // its embedded objects' storages take the persist ids after the ones written
                docContext.placeEmbedded(objectTable.size() + 1);
                RandomAccessStream shapeContextStream = docContext.getStream();
                shapeContextStream.seek(0);
                stream.seek(stream.getLength());
                CommonFiles.copyBytes(shapeContextStream, stream, shapeContextStream.getLength());
            }
            commentOffsets.clear();
            commentOffsets.clear();
            auxWriter.writeRecordLength(recordStart);
        }

        Vector groups = animationGroups;
        if (groups != null) {
            int groupCount = groups.size();
            if (groupCount != 0) {
                if (!flag) {
                    for (int i = 0; i < groupCount; i++) {
                        ShapeInfo group = (ShapeInfo) groups.get(i);
                        if (group.isVisible()) {
                            flag = true;
                            auxWriter.writeRecordHeader(0, 15, 1033, 0);
                            auxWriter.writeRecordHeader(0, 0, 1034, 4);
                            auxWriter.writeInt32(groupCount);
                            break;
                        }
                    }
                }
                for (int i = 0; i < groupCount; i++) {
                    ShapeInfo group = (ShapeInfo) groups.get(i);
                    if (group.isVisible()) {
                        // a jump to a slide is located by the slide's persist id and number (SlideTextWriter: slide index in size)
                        String groupName = group.getWidth() == 4 && group.getHeight() == 7 ? (256 + presentation.getSlide(group.getSize()).getCol())
                                + "," + (group.getSize() + 1) + "," : group.getText();
                        int nameLen = groupName.length();
                        boolean hasName = nameLen != 0;

                        int recordSize;
                        if (hasName)
                            recordSize = nameLen * 2 + 20;
                        else
                            recordSize = 12;

                        auxWriter.writeRecordHeader(0, 15, 4055, recordSize);
                        auxWriter.writeRecordHeader(0, 0, 4051, 4);
                        auxWriter.writeInt32(group.getLength());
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
                int order = animationIndex.get(information);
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
                    int order = animationIndex.get(springAnimation);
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
        writer.writeInt32(docContext.mapShapeId(shapeId));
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
        writer.writeInt32(animationIndex.get(information));

        writer.writeInt32(docContext.mapShapeId(shapeID));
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

    public Vector effectList;

    public int crc;

    private RandomAccessStream currentUserOut;

    private FontCacheKey currentUser;

    private int elementCount;

    private String docName;

    private int[][] crcTable;

    private DoorsSheet auxSheet;

    private List<AnimationInfo> animations;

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

            writeAnimationEffect(slide, info, true);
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

        writeAnimationEffect(slide, info, true);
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

        writeAnimationEffect(slide, info, visible);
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

        writeAnimationEffect(slide, info, true);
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
                    writeSlideMarker(info, slide);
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

    private String fontName;

    /**
     * 写入一个动画效果的完整记录
     */
    private void writeSlideMarker(AnimationInfo info2, BasicSlide slide) throws IOException {
        int pos = writer.getPosition();
        writeSlideMarker();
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
        int deepType = ShapeKindCheck.lookupColorTable(info2.getEffectType(), info2.getEffectIndex());
        writeAfterEffectHeader(9, info2.getEffectType() == 4 ? info2.getEffectIndex() + 1 : deepType);
        writeAfterEffectHeader(10, ShapeKindCheck.getEffectCode(deepType, info2));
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
                writer.writeByte(letterPlay);//逐字播放 (动画设置)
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

    /**
     * Writes the records of one animation effect, chosen by the effect index.
     */
    private void writeEffect2(AnimationInfo effect, BasicSlide slide) throws IOException {
        if (!writeEffectByIndex(effect, slide)) {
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
                        writeEffectWithStyle(slide, effect, 4, new String[]{""}, new byte[0]);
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
                        writeEffectWithStyle(slide, effect, 4, new String[]{"", ""}, new byte[0]);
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

    /**
     * Writes one transition record: a header, a fixed 16-byte block, an optional command node
     * naming the effect, and then the effect itself. The record length is filled in last from the
     * start position, so everything written in between is counted in it.
     */
    private void writeTransition(BasicSlide slide, AnimationInfo info) throws IOException {
        // Captured before the header so that writeRecordLength at the end can patch the length of
        // this record. It must stay the first step.
        int startPos = writer.getPosition();
        writer.writeInt32(0xF12D000F);
        writer.writeCompact(4);
        // 动画类型 动画索引 动画样式
        int effectType = info.getEffectType();
        int effectIndex = info.getEffectIndex();
        int effectStyle = info.getEffectStyle();

        // Fixed 16-byte block. Only byte 12 varies, and only by effect type.
        byte[] buf = {0, 0, 0X36, (byte) 0XF1, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0};
        // Byte 12 is 1 only for effect types 1 and 2. For type 0 and any other type it stays 0.
        if (effectType == 1 || effectType == 2) {
            buf[12] = 1;
        }
        writer.writeBytes(buf);

        // null: no effect node is written for this index/style
        String effectName = "wipe(down)";
        // Type 0 and type 2 use different index numbers for the same names. For example, diamond
        // is 7 here but 6 under type 2, and box is 4 here but 3 there. Edits to one table do not
        // carry over to the other.
        if (effectType == 0) {
            switch (effectIndex) {
                case 4:
                    if (effectStyle == 0) {
                        effectName = "box(in)";
                    } else if (effectStyle == 1) {
                        effectName = "box(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 7:
                    if (effectStyle == 0) {
                        effectName = "diamond(in)";
                    } else if (effectStyle == 1) {
                        effectName = "diamond(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 8:
                    if (effectStyle == 0) {
                        effectName = "wheel(1)";
                    } else if (effectStyle == 1) {
                        effectName = "wheel(2)";
                    } else if (effectStyle == 2) {
                        effectName = "wheel(3)";
                    } else if (effectStyle == 3) {
                        effectName = "wheel(4)";
                    } else if (effectStyle == 4) {
                        effectName = "wheel(8)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 10:
                    if (effectStyle == 0) {
                        effectName = "checkerboard(across)";
                    } else if (effectStyle == 1) {
                        effectName = "checkerboard(down)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 18:
                    if (effectStyle == 0) {
                        effectName = "circle(in)";
                    } else if (effectStyle == 1) {
                        effectName = "circle(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 15:
                    if (effectStyle == 0) {
                        effectName = "randombar(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "randombar(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 25 maps to wipe(right) for every style. It is also the one case that later
                // goes through writeEffectWithStyle with the fixed byte table.
                case 25:
                    effectName = "wipe(right)";
                    break;
                case 11:
                    if (effectStyle == 0) {
                        effectName = "slide(fromBottom)";
                    } else if (effectStyle == 1) {
                        effectName = "slide(fromLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "slide(fromRight)";
                    } else if (effectStyle == 3) {
                        effectName = "slide(fromTop)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 6:
                    if (effectStyle == 0) {
                        effectName = "strips(downLeft)";
                    } else if (effectStyle == 1) {
                        effectName = "strips(upLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "strips(downRight)";
                    } else if (effectStyle == 3) {
                        effectName = "strips(upRight)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 1:
                    if (effectStyle == 0) {
                        effectName = "wipe(down)";
                    } else if (effectStyle == 1) {
                        effectName = "wipe(left)";
                    } else if (effectStyle == 2) {
                        effectName = "wipe(right)";
                    } else if (effectStyle == 3) {
                        effectName = "wipe(up)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 9:
                    if (effectStyle == 0) {
                        effectName = "barn(inHorizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "barn(outHorizontal)";
                    } else if (effectStyle == 2) {
                        effectName = "barn(inVertical)";
                    } else if (effectStyle == 3) {
                        effectName = "barn(outVertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 14:
                    if (effectStyle == 0) {
                        effectName = "plus(in)";
                    } else if (effectStyle == 1) {
                        effectName = "plus(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 35 ignores effectStyle.
                case 35:
                    effectName = "wipe(down)";
                    break;
                case 0:
                    if (effectStyle == 0) {
                        effectName = "blinds(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "blinds(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // The fade lists are not the same for both types. Type 0 includes 23 and 47 but
                // not 25 or 48. Type 2 includes 25 and 48 but not 23 or 47.
                case 30:
                case 31:
                case 40:
                case 41:
                case 33:
                case 34:
                case 20:
                case 22:
                case 21:
                case 24:
                case 27:
                case 38:
                case 19:
                case 46:
                case 50:
                case 23:
                case 45:
                case 37:
                case 47:
                case 26:
                case 28:
                case 36:
                    effectName = "fade";
                    break;
                case 13:
                    effectName = "wedge";
                    break;
                case 17:
                    effectName = "dissolve";
                    break;
                // Any index not listed writes no command node, but the effect below is still
                // written.
                default:
                    effectName = null;
                    break;
            }
            // The command node is written after the fixed block and before the effect. It sits
            // inside the record, so it counts toward the patched length.
            if (effectName != null) {
                writeCommandNode(1, effectName);
            }
        } else if (effectType == 2) {
            switch (effectIndex) {
                case 6:
                    if (effectStyle == 0) {
                        effectName = "diamond(in)";
                    } else if (effectStyle == 1) {
                        effectName = "diamond(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 7:
                    if (effectStyle == 0) {
                        effectName = "wheel(1)";
                    } else if (effectStyle == 1) {
                        effectName = "wheel(2)";
                    } else if (effectStyle == 2) {
                        effectName = "wheel(3)";
                    } else if (effectStyle == 3) {
                        effectName = "wheel(4)";
                    } else if (effectStyle == 4) {
                        effectName = "wheel(8)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 9:
                    if (effectStyle == 0) {
                        effectName = "checkerboard(across)";
                    } else if (effectStyle == 1) {
                        effectName = "checkerboard(down)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 18:
                    if (effectStyle == 0) {
                        effectName = "circle(in)";
                    } else if (effectStyle == 1) {
                        effectName = "circle(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 14:
                    if (effectStyle == 0) {
                        effectName = "randombar(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "randombar(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 1:
                    if (effectStyle == 0) {
                        effectName = "wipe(down)";
                    } else if (effectStyle == 1) {
                        effectName = "wipe(left)";
                    } else if (effectStyle == 2) {
                        effectName = "wipe(right)";
                    } else if (effectStyle == 3) {
                        effectName = "wipe(up)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 10:
                    if (effectStyle == 0) {
                        effectName = "slide(fromBottom)";
                    } else if (effectStyle == 1) {
                        effectName = "slide(fromLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "slide(fromRight)";
                    } else if (effectStyle == 3) {
                        effectName = "slide(fromTop)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 5:
                    if (effectStyle == 0) {
                        effectName = "strips(downLeft)";
                    } else if (effectStyle == 1) {
                        effectName = "strips(upLeft)";
                    } else if (effectStyle == 2) {
                        effectName = "strips(downRight)";
                    } else if (effectStyle == 3) {
                        effectName = "strips(upRight)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 8:
                    if (effectStyle == 0) {
                        effectName = "barn(inHorizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "barn(outHorizontal)";
                    } else if (effectStyle == 2) {
                        effectName = "barn(inVertical)";
                    } else if (effectStyle == 3) {
                        effectName = "barn(outVertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 13:
                    if (effectStyle == 0) {
                        effectName = "plus(in)";
                    } else if (effectStyle == 1) {
                        effectName = "plus(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                case 0:
                    if (effectStyle == 0) {
                        effectName = "blinds(horizontal)";
                    } else if (effectStyle == 1) {
                        effectName = "blinds(vertical)";
                    } else {
                        effectName = null;
                    }
                    break;
                // Index 25 is fade here, while under type 0 it is wipe(right). Only type 0 takes
                // the byte-table path below for index 25.
                case 26:
                case 27:
                case 25:
                case 36:
                case 37:
                case 46:
                case 30:
                case 31:
                case 38:
                case 45:
                case 19:
                case 40:
                case 24:
                case 20:
                case 28:
                case 21:
                case 48:
                case 33:
                case 22:
                case 50:
                case 34:
                case 41:
                    effectName = "fade";
                    break;
                case 12:
                    effectName = "wedge";
                    break;
                case 16:
                    effectName = "dissolve";
                    break;
                case 3:
                    if (effectStyle == 0) {
                        effectName = "box(in)";
                    } else if (effectStyle == 1) {
                        effectName = "box(out)";
                    } else {
                        effectName = null;
                    }
                    break;
                // As with type 0, index 35 ignores effectStyle.
                case 35:
                    effectName = "wipe(down)";
                    break;
                default:
                    effectName = null;
                    break;
            }
            if (effectName != null) {
                writeCommandNode(1, effectName);
            }
        } else if (effectType == 1 && effectIndex == 16) {
            writeCommandNode(1, "fade");
        }
        // Only the pair type 0 and index 25 passes this fixed byte table as extra data. Every
        // other combination, including type 2 with index 25, takes writeEffectWithName.
        if (effectType == 0 && effectIndex == 25) {
            byte temp[] = {15, 0, 61, -15, 45, 0, 0, 0, 16, 0, 66, -15, 37, 0, 0, 0, 3, 103,
                    0, 114, 0, 97, 0, 100, 0, 105, 0, 101, 0, 110, 0, 116, 0, 83, 0, 105, 0, 122, 0,
                    101, 0, 58, 0, 32, 0, 48, 0, 46, 0, 49, 0, 0, 0};
            writeEffectWithStyle(slide, info, 0, null, temp);
        } else {
            writeEffectWithName(slide, info, 0, true, null);
        }

        // This must stay the last write. Anything written after it falls outside the recorded
        // length.
        writer.writeRecordLength(startPos);
    }

    private SlideWriter slideWriter;

    public boolean reverse;

    public boolean active;

    private boolean autoReveal;

    private NoteMaster master;

    private ShapeList shapes;

    public HashMap<Integer, AnimationInfo> effectInfoTable;

	private void writeEffectTag(BasicSlide slide, AnimationInfo animation, byte[] data, String name) throws IOException {
		int length = writer.getPosition();
		writer.writeInt32(0xf12f000f);
		writer.writeCompact(4);
		if (data != null) {
			writer.writeBytes(data);
		}
		writeEffectWithName(slide, animation, 4, true, name);
		writer.writeRecordLength(length);
	}

	/**
	 * Writes the effect records for the animation's effect index and style.
	 *
	 * @return false if the effect index is not handled
	 */
	private boolean writeEffectByIndex(AnimationInfo animation, BasicSlide slide) throws IOException {
		int effectIndex = animation.getEffectIndex();
		switch (effectIndex) {
		case 0:
		case 1:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeAnimationEffect(slide, animation);
			return true;
		case 2:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			return true;
		case 3:
		case 5:
			switch (animation.getEffectStyle()) {
			case 0:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 6:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 5:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 4:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 7:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 3:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 2:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:
				writeEffectNode(animation, slide, "visible", "style.visibility");
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 12:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			return true;
		case 16:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeBuildEffect(slide, animation);
			return true;
		case 20:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			
			writeAnimationEffect(slide, animation);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			return true;
		case 21:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);
			return true;
		case 22:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);

			return true;
		case 23:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
			writeAnimationEffect(slide, animation);
			return true;
		case 24:
			writer.writeBytes(new byte[0]);

			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
			writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "style.rotation", null);
			writeAnimationEffect(slide, animation);
			return true;
		case 25:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeAnimationEffect(slide, animation);
			return true;
		case 26:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			writeAnimationEffect(slide, animation);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			
			return true;
		case 27:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			switch (animation.getEffectStyle()) {
			case 4:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				return true;
			case 3:
			case 2:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:

				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);

				return true;
			case 0:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 28:
			writeEffectNode(animation, slide, "visible", "style.visibility");
			writeAnimationEffect(slide, animation);

			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);

			final float duration = getDurationMillis(animation);

			writeTextEffect(slide, duration * 0.9f, animation, "", "", "", null, -5.0f, new byte[0]);
			writeTextEffect(slide, duration * 0.1f, animation, "", "", "", null, duration * 0.9f, new byte[0]);

			return true;
		case 29:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			switch (animation.getEffectStyle()) {
			case 5:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 3:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			case 1:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				return true;
			case 0:
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, null, "", "", null, -5.0f, null);
				return true;
			case 4:
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				writeParagraphEffect(slide, animation, -5.0f, -5.0f, null, new byte[0], "", null);
				return true;
			case 2:
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
				return true;
			}
			return true;
		case 30:
			writeEffectNode(animation, slide, "visible", "style.visibility");

			writeAnimationEffect(slide, animation);

			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);
			writeTextEffect(slide, -5.0f, animation, "", "", "", null, -5.0f, null);

			return true;
		default:
			return false;
		}
	}

	public Vector par;

	private int position;

	private emo.frame.shape.ShapeContext shapeIdTable;

	public boolean isMultiple;

	
	/**
	 * Writes one animation-effect record. For scripts, the 28 declared after the 8-byte header
	 * holds a 20-byte inner record, which is exactly five int32 values on every path.
	 */
	private void writeAnimationEffect(BasicSlide shape, AnimationInfo r, boolean isScript) throws IOException
	{
		int complexTextType = 0;
		if (isScript)
		{
			int groupShapeId = r.getShapeID();
			int n = r.getParagraphIndex();
			boolean wholeGroup = r.getPlayShape();
			
			// Keep 28 and 20 in step with the five int32 values each branch writes.
			writer.writeRecordHeader(0, 15, 61756, 28);
			writer.writeRecordHeader(0, 0, 11003, 20);// record header：0-0-2afb-14
			
			if (n == -1)
			{
				if (r.getEffectType() == 4)
				{
					writer.writeInt32(3);
				}
				else if (r.getGroupTextId() != -1)
				{
					writer.writeInt32(6);
				}
				else
				{
					if (r.getComplexTextStyle() == -1)
					{
						app.editor.ShapeObject sh = (app.editor.ShapeObject) auxSheet
								.getCellObjectForFC(49, groupShapeId);
						// A missing shape or one with attached data gets type 6; otherwise the
						// type stays 0.
						if (sh == null || sh.getDataByPointer() != null)
						{
							// 整体对象，复杂文本结构体类型为： 6
							complexTextType = 6;
						}
					}
					else if (!wholeGroup)
					{
						int q;
						app.editor.ShapeObject ol = (app.editor.ShapeObject) auxSheet.getCellObjectForFC(49,
								groupShapeId);
						if (ol != null)
						{
							app.editor.ShapeEditor ev = ol.getDataByPointer();
							if (ev == null || !(ev instanceof TextObjectEditor))
							{
								writer.writeInt32(8);
								writer.writeInt32(1);
								writer.writeInt32(docContext.getColumnShapeId(groupShapeId));
								writer.writeInt32(0);
								writer.writeInt32(1);
								q = 0;
							}
							else
							{
								ComposeElement composeEle = ((TextObjectEditor) ev).getRange();
								if (composeEle == null)
								{
									q = 1;
								}
								else
								{
									DoorsSheet sm = composeEle.getSheet();
									int startPara = (int) ((ParagraphElement) sm
											.getCellObjectForFC(composeEle.getStartParaRow(null), 0))
											.getStartOffset();
									// The end row is stepped back by one before lookup, so the
									// range's last paragraph supplies the end offset.
									ParagraphElement p2 = ((ParagraphElement) sm
											.getCellObjectForFC(composeEle.getEndParaRow(null) - 1, 0));
									
									if (p2 == null)
									{
										q = 1;
									}
									else
									{
										// The end is measured from the range's first paragraph
										// start, e.g. start 10 and end 25 gives 15.
										int endPara = (int) p2.getEndOffset() - startPara;
										writer.writeInt32(8);
										writer.writeInt32(1);
										writer.writeInt32(docContext.getColumnShapeId(groupShapeId));
										writer.writeInt32(0);
										writer.writeInt32(endPara);
										q = 0;
									}
								}
							}
						}
						else
						{
							q = 1;
						}
						// the text range has been written in full
						if (q == 0)
						{
							// Five values are already written; falling through would add five more
							// past the declared 20 bytes.
							return;
						}
					}
					writer.writeInt32(complexTextType);
				}
			}
			else
			{
				int q;
				app.editor.ShapeObject ol = (app.editor.ShapeObject) auxSheet.getCellObjectForFC(49,
						groupShapeId);
				if (ol != null)
				{
					app.editor.ShapeEditor ev = ol.getDataByPointer();
					if (ev == null || !(ev instanceof TextObjectEditor))
					{
						q = 1;
					}
					else
					{
						ComposeElement composeEle = ((TextObjectEditor) ev).getRange();
						if (composeEle == null)
						{
							q = 1;
						}
						else
						{
							DoorsSheet sm = composeEle.getSheet();
							int startPara = (int) ((ParagraphElement) sm
									.getCellObjectForFC(composeEle.getStartParaRow(null), 0)).getStartOffset();
							int endPara;

							ParagraphElement p2 = (ParagraphElement) sm
									.getCellObjectForFC(composeEle.getStartParaRow(null) + n, 0);
							if (p2 == null)
							{
								q = 1;
							}
							else
							{
								// Offsets are relative to the range start, e.g. start 10 and
								// paragraph n spanning 30..42 gives 20 and 32.
								int p2s = (int) p2.getStartOffset() - startPara;
								endPara = (int) p2.getEndOffset() - startPara;

								writer.writeInt32(2);
								writer.writeInt32(1);
								writer.writeInt32(docContext.getColumnShapeId(groupShapeId));
								writer.writeInt32(p2s);
								writer.writeInt32(endPara);
								q = 0;
							}
						}
					}
				}
				else
				{
					q = 1;
				}
				if (q == 0)
				{
					return;
				}
				writer.writeInt32(complexTextType);
			}
			writer.writeInt32(1);
			writer.writeInt32(docContext.getColumnShapeId(groupShapeId));
			// With no resolved text range, both offsets are written as -1.
			writer.writeInt32(-1);
			writer.writeInt32(-1);
		}
		else
		{
			writer.writeRecordHeader(0, 15, 61756, 12);
			// This 12-byte body matches the length 12 in the header above.
			byte[] bus = new byte[] { 0, 0, 1, 43, 4, 0, 0, 0, 1, 0, 0, 0, };
			writer.writeBytes(bus);
		}

	}

	/**
	 * Calls getMetaFile, discarding its result, only for type-17 OLE shapes whose meta path
	 * contains tag.
	 */
	private void extractOleMetaFile(String tag)
	{

		int col = auxSheet.getColumnCount(49);
		for (int i = 0; i < col; i++)
		{

			Object o = auxSheet.getCellObject(49, i);
			if (o != null)
			{
				int idx = ((app.editor.ShapeObject) o).getObjectType();
				if (idx == 17 && ((app.editor.ShapeObject) o).getDataByPointer() instanceof OleObject)
				{
					// 寻找对应的oleobject
					OleObject o2 = (OleObject) ((app.editor.ShapeObject) o).getDataByPointer();
					String metaPath = o2.getMetaPath();
					if (metaPath != null && metaPath.contains(tag))
					{
						o2.getMetaFile();
					}

				}
			}
		}
	}

    
    // Effects 44 to 51; each one ends by hiding the shape.
    private void writeEffect3(AnimationInfo ai, BasicSlide slide) throws IOException {
        if (writeExitEffect(ai, slide)) return;

        int effectIndex = ai.getEffectIndex();
        switch (effectIndex) {
            case 44:
                writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
				writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
				writeParagraphEffect(slide, ai, -5.0F, -5.0F, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0F, -5.0F, null, (new byte[] { }), "", null);
                break;
            
            case 50:
                writer.writeBytes(new byte[]{});
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeAnimationEffect(slide, ai);
                break;
            
            case 45:
                writer.writeBytes(new byte[]{});
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "style.rotation", null);
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeAnimationEffect(slide, ai);
                break;
            
            case 46:
                writeAnimationEffect(slide, ai);
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "style.rotation", null);
                writeTextEffect(slide, -5.0f, ai, "", null, "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", null, "", null, -5.0f, null);
                break;
            
            case 47:
                writer.writeBytes(new byte[]{});
                writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[] { }), "", null);
				writeTextEffect(slide, -5.0F, ai, "", "", "", null, -5.0F, null);
                break;
               
            case 48:
                byte[] shapeBytes = new byte[]{};
                byte[] trailingBytes = new byte[]{};
                writeShapeEffect(slide, ai, -5.0f, -5.0f, shapeBytes, trailingBytes);
                int pos = writer.getPosition();
                writeSlideMarker();
                writeEffectRecord(ai, -5.0f, 3);
                int pos2 = writer.getPosition();
                writer.writeInt32(-248643569);
                writer.writeCompact(4);
                writer.writeBytes(new byte[]{});
                writeEffectWithStyle(slide, ai, 4, new String[] { "", "" }, new byte[]{});
                writer.writeRecordLength(pos2);
                writeIntRecord(0);
                writer.writeBytes(trailingBytes);
                writer.writeRecordLength(pos);
                writeAnimationEffect(slide, ai);
                break;
            
            case 49:
                int effectStyle = ai.getEffectStyle();
                switch (effectStyle) {
                    case 0:
                        writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                        break;
                        
                    case 1:
                        writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                        writeParagraphEffect(slide, ai, -5.0f, -5.0f, null, (new byte[]{}), "", null);
                        break;
                    
                    default:
                        break;
                    
                }
                break;
                
            case 51:
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                writeTextEffect(slide, -5.0f, ai, "", "", "", null, -5.0f, null);
                break;
        	default:
        		return;
        }
        writeEffectNode(ai, slide, "hidden", "style.visibility");
    }

    // Writes one command node per string inside a single record.
    private void writeStrings(String[] strings)
            throws IOException {
        if (strings == null || strings.length == 0)
            return;
        int pos = writer.getPosition();
        writer.writeRecordHeader(1, 15, 61758, 0);
        for (String value : strings)
            writeCommandNode(0, value);
        writer.writeRecordLength(pos);
    }

   // Writes the behaviours of the given effect, ending with the shape hidden; returns false for an unknown effect index.
   private boolean writeExitEffect(AnimationInfo info, BasicSlide slide) throws IOException {
      switch (info.getEffectIndex()) {
         case 0:
         case 1:
         case 3:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 12:
         case 13:
         case 14:
         case 16:
         case 18:
         case 19:
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 2:
         case 4: {
            String styleValue;
            switch (info.getEffectStyle()) {
               case 0:
                  styleValue = "";
                  break;
               case 1:
                  styleValue = "";
                  break;
               case 2:
                  styleValue = "";
                  break;
               case 3:
                  styleValue = "";
                  break;
               case 4:
                  styleValue = "";
                  break;
               case 5:
                  styleValue = "";
                  break;
               case 6:
                  styleValue = "";
                  break;
               case 7:
                  styleValue = "";
                  break;
               default:
                  styleValue = "";
                  break;
            }

            this.writeTextEffect(slide, -5.0F, info, "", styleValue, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 11:
            this.writeTextEffect(slide, -5.0F, info, "hidden", "visible", "style.visibility", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 15:
            this.writeBuildEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 17:
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 20:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 21:
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 22:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 23: {
            String lastValue;
            switch (info.getEffectStyle()) {
               case 0:
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  lastValue = "";
                  break;
               case 1:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  lastValue = null;
                  break;
               case 2:
               case 3:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  lastValue = "";
                  break;
               case 4:
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  lastValue = null;
                  break;
               default:
                  return true;
            }

            this.writeTextEffect(slide, -5.0F, info, "", lastValue, "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 24:
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "style.rotation", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 25:
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, null, null, "style.rotation", new byte[0], -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 26:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 27:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 28:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 29: {
            byte[] values = null;
            String toValue = null;
            String fromValue = null;
            String attributeName = "";
            int effectStyle = info.getEffectStyle();
            switch (effectStyle) {
               case 0:
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 1:
                  toValue = null;
                  values = new byte[0];
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", null, "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, null, null, "", new byte[0], -5.0F, null);
                  fromValue = null;
                  attributeName = "";
                  break;
               case 2:
               case 3:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 4:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               case 5:
                  toValue = "";
                  values = null;
                  this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
                  fromValue = "";
                  attributeName = "";
                  break;
               default:
                  return true;
            }

            this.writeTextEffect(slide, -5.0F, info, fromValue, toValue, attributeName, values, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 30:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 31:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 32:
            this.writeTextAnimation(slide, info, new byte[0], "style.color", new byte[0]);
            this.writeTextAnimation(slide, info, new byte[0], "fillcolor", null);
            this.writeEffectNode(info, slide, "solid", "fill.type");
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 33:
            this.writeAnimationEffect(slide, info);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 34: {
            float duration = this.getDurationMillis(info);
            byte[] firstValues = new byte[0];
            String attributeName = "";
            byte[] timing = new byte[0];
            float longPart = duration * 0.6F;
            this.writeTextEffect(slide, longPart, info, null, null, attributeName, firstValues, 0.0F, timing);
            float shortPart = duration * 0.4F;
            this.writeTextEffect(slide, shortPart, info, "", "", "", null, longPart, null);
            this.writeTextEffect(slide, longPart, info, null, null, attributeName, new byte[0], 0.0F, timing);
            this.writeTextEffect(slide, shortPart, info, "", "", "", null, longPart, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 35: {
            this.writeAnimationEffect(slide, info);
            float duration = this.getDurationMillis(info);
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            String attributeName = "";
            byte[] timing = new byte[0];
            float mainPart = duration * 0.91F;
            float mainLength = mainPart + 1.0F;
            this.writeParagraphEffect(slide, info, mainLength, 0.0F, fromValues, toValues, attributeName, null);
            float endPart = duration * 0.09F;
            this.writeTextEffect(slide, endPart - 1.0F, info, "", "", "", null, mainLength, null);
            byte[] thirdFromValues = new byte[0];
            byte[] thirdToValues = new byte[0];
            float third = duration / 3.0F;
            this.writeParagraphEffect(slide, info, third, 0.0F, thirdFromValues, thirdToValues, attributeName, null);
            this.writeParagraphEffect(slide, info, third, third, new byte[0], new byte[0], attributeName, null);
            byte[] sixthFromValues = new byte[0];
            byte[] sixthToValues = new byte[0];
            float sixth = duration / 6.0F;
            this.writeParagraphEffect(slide, info, sixth, third * 2.0F, sixthFromValues, sixthToValues, attributeName, null);
            this.writeParagraphEffect(slide, info, duration / 12.0F, sixth * 5.0F, new byte[0], new byte[0], attributeName, null);
            this.writeTextEffect(slide, endPart, info, "", "", "", null, mainPart, timing);
            byte[] firstShapeValues = new byte[0];
            float shortStep = duration * 0.013F;
            this.writeShapeEffect(slide, info, shortStep, duration * 0.31F, firstShapeValues, null);
            byte[] repeatedShapeValues = new byte[0];
            float longStep = duration * 0.083F;
            this.writeShapeEffect(slide, info, longStep, duration * 0.323F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.656F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.669F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.821F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.834F, repeatedShapeValues, timing);
            this.writeShapeEffect(slide, info, shortStep, duration * 0.904F, new byte[0], null);
            this.writeShapeEffect(slide, info, longStep, duration * 0.917F, repeatedShapeValues, timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 36: {
            this.writeAnimationEffect(slide, info);
            byte[] shapeValues = new byte[0];
            float duration = this.getDurationMillis(info);
            float firstPart = duration * 0.385F;
            float secondPart = duration * 0.615F;
            this.writeShapeEffect(slide, info, firstPart, secondPart, shapeValues, new byte[0]);
            this.writeShapeEffect(slide, info, secondPart, -5.0F, new byte[0], new byte[0]);
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            byte[] timing = new byte[0];
            this.writeParagraphEffect(slide, info, secondPart, -5.0F, fromValues, toValues, "", timing);
            byte[] nextToValues = new byte[0];
            this.writeParagraphEffect(slide, info, firstPart, secondPart, fromValues, nextToValues, "", null);
            this.writeParagraphEffect(slide, info, secondPart, -5.0F, fromValues, new byte[0], "", timing);
            this.writeParagraphEffect(slide, info, firstPart, secondPart, fromValues, new byte[0], "", null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 37: {
            this.writeAnimationEffect(slide, info);
            byte[] timing = new byte[0];
            float half = this.getDurationMillis(info) * 0.5F;
            this.writeTextEffect(slide, half, info, "", "", "", null, 0.0F, timing);
            byte[] secondTiming = new byte[0];
            this.writeTextEffect(slide, half, info, "", "", "", null, half, secondTiming);
            this.writeTextEffect(slide, half, info, "", "", "", null, half, timing);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, half, info, "", "", "", null, 0.0F, timing);
            this.writeTextEffect(slide, half, info, "", "", "", null, half, secondTiming);
            byte[] toValues = new byte[0];
            this.writeParagraphEffect(slide, info, half, half, new byte[0], toValues, "style.rotation", timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 38: {
            this.writeAnimationEffect(slide, info);
            byte[] timing = new byte[0];
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            float duration = this.getDurationMillis(info);
            float rotationLength = duration * 0.8F;
            float startPart = duration * 0.2F;
            this.writeParagraphEffect(slide, info, rotationLength, startPart, fromValues, toValues, "style.rotation", timing);
            byte[] startTiming = new byte[0];
            this.writeTextEffect(slide, startPart, info, "", "", "", null, -5.0F, startTiming);
            this.writeTextEffect(slide, startPart, info, "", "", "", null, -5.0F, startTiming);
            this.writeTextEffect(slide, rotationLength, info, "", "", "", null, startPart, timing);
            this.writeTextEffect(slide, rotationLength, info, "", "", "", null, startPart, timing);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 39: {
            byte[] fromValues = new byte[0];
            byte[] toValues = new byte[0];
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, fromValues, toValues, "", null);
            byte[] shearValues = new byte[0];
            float duration = this.getDurationMillis(info);
            this.writeParagraphEffect(slide, info, duration * 0.2F, 0.0F, fromValues, shearValues, "xshear", new byte[0]);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         case 40:
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 41:
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, -5.0F, null);
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeParagraphEffect(slide, info, -5.0F, -5.0F, null, new byte[0], "", null);
            this.writeAnimationEffect(slide, info);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 42:
            this.writer.writeBytes(new byte[0]);
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, null, new byte[0], "style.rotation", null);
            this.writeTextEffect(slide, -5.0F, info, "", "", "", null, 0.0F, null);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         case 43: {
            int outerStart = this.writer.getPosition();
            this.writeSlideMarker();
            float half = this.getDurationMillis(info) * 0.5F;
            this.writeEffectRecord(info, half, 3);
            int innerStart = this.writer.getPosition();
            this.writer.writeInt32(-248840177);
            this.writer.writeCompact(4);
            this.writer.writeBytes(new byte[0]);
            this.writeCommandNode(2, "");
            this.writeCommandNode(3, "");
            this.writeEffectWithStyle(slide, info, 4, new String[]{""}, new byte[0]);
            this.writer.writeRecordLength(innerStart);
            this.writeIntRecord(0);
            this.writer.writeBytes(new byte[0]);
            this.writer.writeRecordLength(outerStart);
            this.writeParagraphEffect(slide, info, half, 0.0F, null, new byte[0], "", new byte[0]);
            this.writeParagraphEffect(slide, info, -5.0F, 0.0F, null, new byte[0], "", null);
            int tagStart = this.writer.getPosition();
            this.writeSlideMarker();
            this.writeEffectRecord(info, -5.0F, 3);
            this.writeEffectTag(slide, info, new byte[0], "");
            this.writeIntRecord(0);
            this.writer.writeRecordLength(tagStart);
            this.writeEffectNode(info, slide, "hidden", "style.visibility");
            return true;
         }
         default:
            return false;
      }
   }

    public Vector bitmaps;



    private void writeTimeNodeHeader(int duration, int retriggerCount) throws IOException {
        this.writer.writeRecordHeader(duration, 0, 61762, 2);
        this.writer.writeByte(0);
        this.writer.writeByte(retriggerCount);
    }

    
    private void writeMoviePlayNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, 1.0f, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int contentStart = this.writer.getPosition();

        this.writer.writeInt32(-248381425);
        this.writer.writeCompact(4);
        this.writer.writeBytes(new byte[]{});

        String playCommand;
        if (info.getEffectIndex() == 0) {
            // Media play
            switch (info.getMoviePlayStart()) {
                case 0: // From beginning
                    playCommand = "playFrom(0.0)";
                    this.writeCommandNode(1, playCommand);
                    break;
                case 1: // Resume
                    playCommand = "play";
                    this.writeCommandNode(1, playCommand);
                    break;
                case 2: // From specific time
                    playCommand = "playFrom(" + Integer.toString(info.getMoviePlayStartTime()) + ")";
                    this.writeCommandNode(1, playCommand);
                    break;
            }
        } else {
            // Media pause
            playCommand = "togglePause";
            this.writeCommandNode(1, playCommand);
        }

        this.writeEffectWithName(slide, info, 0, true, null);

        this.writer.writeRecordLength(contentStart);
        this.writer.writeRecordLength(containerStart);
    }

    private void writeAfterEffectHeader(int key, int value) throws IOException {
        this.writer.writeRecordHeader(key, 0, 61762, 5);
        this.writer.writeByte(1);
        this.writer.writeInt32(value);
    }

    private void writePathAnimationNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();

        this.writeEffectRecord(info, -5.0f, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int contentStart = this.writer.getPosition();

        this.writer.writeInt32(-248643569);
        this.writer.writeCompact(4);

        ShapeObject pathShape = (ShapeObject)this.auxSheet.getCellObject(49, info.getPathID());
        boolean isPathLocked = false;
        boolean isPathReversed = false;

        if (pathShape != null) {
            this.writer.writeBytes(new byte[]{});

            isPathLocked = pathShape.isPathLock();
            isPathReversed = pathShape.isPathReverse();

            PathIterator pathIterator = pathShape.getShapeByPointer().getShape().getPathIterator(null);
            StringBuilder pathBuilder = new StringBuilder();

            // Scaled slide size; path coordinates are written relative to it
            float slideWidthEMU = 1.0f * Units.scale * this.presentation.getSlideWidth();
            float slideHeightEMU = 1.0f * Units.scale * this.presentation.getSlideHeight();

            boolean hasMoveTo = false;
            float[] coords = new float[6];

            while (!pathIterator.isDone()) {
                int segmentType = pathIterator.currentSegment(coords);

                switch (segmentType) {
                    case 0: // MOVETO
                        if (hasMoveTo) {
                            pathBuilder.append(" ");
                        }
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        hasMoveTo = true;
                        break;
                    case 1: // LINETO
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        break;
                    case 3: // CUBICTO (Bezier curve)
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[0] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[1] / slideHeightEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[2] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[3] / slideHeightEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[4] / slideWidthEMU));
                        pathBuilder.append(" ");
                        pathBuilder.append(new DecimalFormat("###,###,###.#####").format(1000.0f * coords[5] / slideHeightEMU));
                        break;
                    case 4: // CLOSE (Close path)
                        pathBuilder.append(" ");
                        pathBuilder.append("");
                        break;
                }
                pathIterator.next();
            }

            this.writeCommandNode(1, pathBuilder.toString());
        }

        byte[] pathFormat;
        if (isPathLocked) {
            pathFormat = new byte[]{
                0x0F, 0x00, 0x3D, (byte)0xF1, 0x15, 0x00, 0x00, 0x00,
                0x30, 0x00, 0x42, (byte)0xF1, 0x02, 0x00, 0x00, 0x00,
                0x00, 0x00, (byte)0xA0, 0x00, 0x42, (byte)0xF1, 0x03, 0x00,
                0x00, 0x00, 0x03, 0x00, 0x00
            };
        } else {
            pathFormat = new byte[]{
                0x0F, 0x00, 0x3D, (byte)0xF1, 0x15, 0x00, 0x00, 0x00,
                0x30, 0x00, 0x42, (byte)0xF1, 0x02, 0x00, 0x00, 0x00,
                0x00, 0x01, (byte)0xA0, 0x00, 0x42, (byte)0xF1, 0x03, 0x00,
                0x00, 0x00, 0x03, 0x00, 0x00
            };
        }
        this.writeEffectWithStyle(slide, info, 4, new String[]{"", ""}, pathFormat);

        this.writer.writeRecordLength(contentStart);

        if (isPathReversed) {
            pathFormat = new byte[]{};
            this.writer.writeBytes(pathFormat);
        }

        this.writer.writeRecordLength(containerStart);
    }

    
    private void writeSoundHeader(int duration, int retriggerCount) throws IOException {
        this.writer.writeRecordHeader(duration, 0, 61762, 5);
        this.writer.writeByte(2);
        this.writer.writeInt32(retriggerCount);
    }

    
    private void writeEffectNode(AnimationInfo info, BasicSlide slide, String param, String effectCategory) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();

        int effectPresetID = info.getEffectIndex();
        int presetClass = info.getEffectType();
        float duration = -5.0f;

        if (presetClass == 0 && effectPresetID == 12) {
            this.writeEffectRecord(info, -5.0f, 3);
        } else if (presetClass == 1) {
            // Some effects of this class use a share of the effect duration
            if (effectPresetID == 23) {
                duration = 0.1f * getDurationMillis(info);
            } else if (effectPresetID == 26) {
                duration = 0.95f * getDurationMillis(info);
            }
            this.writeEffectRecord(info, duration, 1);
        } else {
            this.writeEffectRecord(info, 1.0f, 1);
        }

        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int audioStart = this.writer.getPosition();
        this.writer.writeRecordHeader(0, 15, 61745, 0);
        this.writer.writeRecordHeader(0, 0, 61754, 8);
        this.writer.writeInt32(1);
        this.writer.writeInt32(1);
        this.writeCommandNode(1, param);

        this.writeEffectWithName(slide, info, 4, true, effectCategory);
        this.writer.writeRecordLength(audioStart);
        
        switch (presetClass) {
            case 0:
                this.writeIntRecord(0);
                break;
            case 1:
                if (effectPresetID == 26) {
                    duration = 0.05f * getDurationMillis(info);
                    this.writeIntRecord((int)duration);
                }

                break;
            case 2:
                if (effectPresetID == 15 || effectPresetID == 17) {
                    this.writeIntRecord(0);
                } else {
                    duration = getDurationMillis(info) - 1.0f;
                    this.writeIntRecord((int)duration);
                }

                break;
        }
        this.writer.writeRecordLength(containerStart);
    }

    
    private void writeCommandNode(int containerType, String command) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writer.writeRecordHeader(containerType, 0, 61762, 0);
        this.writer.writeByte(3);

        if (command != null) {
            this.writer.writeChars(command.toCharArray(), 2);
        }

        this.writer.writeShortAt(0);
        this.writer.writeRecordLength(containerStart);
    }

    
    private void writeEmphasisNode(BasicSlide slide, AnimationInfo info, float duration, float repeatCount, byte[] customParams, byte[] colorOptions, String effectName, byte[] additionalParams, byte[] auxContent) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, duration, 1);
        if (customParams != null) {
            this.writer.writeBytes(customParams);
        } else {
            this.writer.writeRecordHeader(0, 15, 61757, 0);
        }

        int colorNodeStart = this.writer.getPosition();
        this.writer.writeInt32(-248774641);
        this.writer.writeCompact(4);

        if (colorOptions != null) {
            this.writer.writeBytes(colorOptions);
        } else {
            this.writer.writeBytes(new byte[]{});

            int emphColorIndex = info.getEmphColorIndex();
            if (emphColorIndex > -1) {
                this.writer.writeInt32(2);
                this.writer.writeInt32(emphColorIndex);
                this.writer.writeInt32(0);
                this.writer.writeInt32(0);
            } else {
                Color emphColor = new Color(info.getEmphColor());
                this.writer.writeInt32(0);
                this.writer.writeInt32(emphColor.getRed());
                this.writer.writeInt32(emphColor.getGreen());
                this.writer.writeInt32(emphColor.getBlue());
            }
        }

        this.writeEffectWithStyle(slide, info, 4, new String[]{effectName}, additionalParams);

        this.writer.writeRecordLength(colorNodeStart);
        if (repeatCount != -5.0f) {
            this.writeIntRecord((int)repeatCount);
        }

        if (auxContent != null) {
            this.writer.writeBytes(auxContent);
        }
        this.writer.writeRecordLength(containerStart);
    }

    private void copyDocumentStream(RandomAccessStream source, RandomAccessStream dest) {
        try {
            source.seek(source.getLength() - 44);
            int firstSeekOffset = source.readInt();
            source.seek(firstSeekOffset);
            int pptStreamLength = source.getLength() - firstSeekOffset;
            byte[] pptStreamContent = new byte[pptStreamLength];
            source.readBytes(pptStreamContent, 0, pptStreamLength);

            StreamCopier streamCopier = new StreamCopier(this.currentUser);
            RandomAccessStream currentUserIn = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "", MainControl.isWeb);

            if (streamCopier.copy(source, currentUserIn, dest, firstSeekOffset)) {
                currentUserIn.seek(firstSeekOffset);
                currentUserIn.write(pptStreamContent);
                this.copyStream(currentUserIn, source);
            }
            streamCopier.close();
        }
        catch (Exception ex) {
        }
    }

    
    private void writeAfterPlayNode(BasicSlide slide, AnimationInfo info) throws IOException {
        int containerStart = this.writer.getPosition();

        this.writer.writeInt32(-247136225);
        this.writer.writeCompact(4);
        byte[] additionalData = new byte[]{};
        this.writer.writeBytes(additionalData);
        this.writer.writeBytes(additionalData);

        this.writeTimeNodeHeader(13, 1);
        this.writeAfterEffectHeader(2, 1);
        this.writeAfterEffectHeader(6, 1);

        int afterPlayType = info.getEffectAfterPlay();
        int afterPlayValue = (afterPlayType == 0 || afterPlayType == 1 || afterPlayType == 4) ? 2 : 0;
        this.writeAfterEffectHeader(5, afterPlayValue);

        if (afterPlayType == 3 || afterPlayType == 4) {
            int effectStart = this.writer.getPosition();
            this.writer.writeInt32(-248446961);
            this.writer.writeCompact(4);
            additionalData = new byte[]{};
            this.writer.writeBytes(additionalData);
            
            // Hide the shape after animation
            this.writeCommandNode(1, "hidden");
            this.writeVisibilityEffect(slide, info, false, 4);
            this.writer.writeRecordLength(effectStart);

            if (afterPlayType == 3) {
                additionalData = new byte[]{};
                this.writer.writeBytes(additionalData);
            }
        } else if (afterPlayType <= 1) {
            this.writeAfterPlayColor(slide, info);
        }
        
        this.writer.writeRecordLength(containerStart);
    }

    
    private void writeMotionNode(BasicSlide slide, AnimationInfo info, float duration, float repeatCount, byte[] styleParams, String pathData, byte[] auxContent) throws IOException {
        int containerStart = this.writer.getPosition();
        this.writeSlideMarker();
        this.writeEffectRecord(info, duration, 1);
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        int pathStart = this.writer.getPosition();

        this.writer.writeInt32(-248578033);
        this.writer.writeCompact(4);
        this.writer.writeBytes(styleParams);

        this.writeEffectWithName(slide, info, 4, true, pathData);
        this.writer.writeRecordLength(pathStart);

        if (repeatCount != -5.0f) {
            this.writeIntRecord((int) repeatCount);
        }

        if (auxContent != null) {
             this.writer.writeBytes(auxContent);
        }
        
        this.writer.writeRecordLength(containerStart);
    }

    
    private void initFontCache(DoorsWorkbook workbook, boolean useCustomFont) {
        try {
            this.autoReveal = false;
            this.currentUser = new FontCacheKey(6);
            int appType = SheetOptions.getDoorsAppType(workbook);
            int docType = 40;

            if (useCustomFont && appType >= 2 && appType <= 9) {
                this.docName = FieldChars.TYPE_NAMES[appType];
                int columnCount = SheetOptions.getDoorsColumnCount(workbook);
                // Accept only 40..128 in steps of 8, else keep the default of 40
                if (useCustomFont && columnCount >= 40 && columnCount <= 128 && columnCount % 8 == 0) {
                    docType = columnCount;
                }
            } else {
                this.docName = FieldChars.TYPE_NAMES[2];
            }

            this.currentUser.reset();
            this.currentUser.initialize();
            if (this.currentUser.derive(docType, this.fontName) == null) return;
            this.elementCount = this.docName.length() * 2 + 114;
            this.autoReveal = true;
        }
        catch (Exception ex) {
        }
    }

    
    private void writeSoundEffectNode(BasicSlide slide, AnimationInfo info, int soundType, int soundIndex) throws IOException {
        int audioContainerStart = this.writer.getPosition();

        this.writer.writeInt32(-247136225);
        this.writer.writeCompact(4);
        byte[] audioParams = new byte[]{
            0x00, 0x00, 0x27, (byte)0xF1, 0x20, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte)(soundType <= 1 ? 3 : 4), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00};
        this.writer.writeBytes(audioParams);

        int effectNodeStart = this.writer.getPosition();
        this.writer.writeRecordHeader(0, 15, 61757, 0);
        this.writeAfterEffectHeader(2, 1);
        this.writeAfterEffectHeader(6, 1);
        this.writeAfterEffectHeader(5, 0);

        if (soundType > 1) {
            this.writeSoundHeader(22, 1056964608);
        }

        this.writer.writeRecordLength(effectNodeStart);

        if (soundType > 1) {
            audioParams = new byte[]{};
            this.writer.writeBytes(audioParams);
        } else {
            int animStart = this.writer.getPosition();
            this.writer.writeInt32(-248381425);
            this.writer.writeCompact(4);
            audioParams = new byte[]{};
            this.writer.writeBytes(audioParams);
            this.writeCommandNode(1, "onstopaudio");
            this.writeEffectWithName(slide, info, 0, false, null);
            this.writer.writeRecordLength(animStart);
        }

        this.writer.writeRecordHeader(1, 15, 61733, 24);
        this.writer.writeRecordHeader(0, 0, 61736, 16);
        this.writer.writeInt32(2);
        this.writer.writeInt32(3);
        this.writer.writeInt32(this.animationCount);
        this.writer.writeInt32(0);

        if (soundType > 1) {
            int volumeStart = this.writer.getPosition();
            audioParams = new byte[0];
            this.writer.writeBytes(audioParams);
            this.writer.writeRecordLength(volumeStart);
        }

        this.writer.writeRecordLength(audioContainerStart);
    }

    public HashMap<Integer, AnimationInfo> animationMap;

    private String text;

    public Vector entries;

    private void writeAnimationEffect(BasicSlide slide, AnimationInfo shapeInfo) throws IOException {
		int saveBase = this.writer.getPosition();
		this.writeSlideMarker();
		int typeDesc=shapeInfo.getEffectType();
		int effectSubtype = shapeInfo.getEffectIndex();

        boolean stopAfter = true;
        float durationAttr = -5f;
		float timeOffset2=-5f;
		byte[] animationData=null;
		switch(typeDesc){
		case 0: if(effectSubtype==41)
				animationData=new byte[]{};
		    else switch(effectSubtype){
		    case 34:timeOffset2=0.1f*getDurationMillis(shapeInfo);break;
		    case 36:timeOffset2=0.385f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    case 35:timeOffset2=0.29f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    case 37: stopAfter = false;
		    		break;
		    case 38:timeOffset2=0.8f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		break;
		    default:}
        break;
            case 2: if(effectSubtype==41)
                animationData=new byte[]{};
                    else switch(effectSubtype){
                    case 34:durationAttr=0.9f*getDurationMillis(shapeInfo);
		    		timeOffset2=0.1f*getDurationMillis(shapeInfo);
		    		break;
                    case 36:durationAttr=0.615f*getDurationMillis(shapeInfo);
		    		stopAfter = false;
		    		timeOffset2=0.385f*getDurationMillis(shapeInfo);
		    		break;
                    case 37: stopAfter = false;
		    		break;
                    case 38:durationAttr=0.2f*getDurationMillis(shapeInfo);
                    stopAfter = false;
		    		timeOffset2=0.8f*getDurationMillis(shapeInfo);
		    		break;
                    case 35:durationAttr=0.91f*getDurationMillis(shapeInfo);
		    		stopAfter = false;
		    		timeOffset2=0.09f*getDurationMillis(shapeInfo);
		    		break;
                    default:}
        break;
            case 1:if(effectSubtype==16){
                animationData=new byte[]{};
            }
        }
		this.writeEffectRecord(shapeInfo, timeOffset2, 2);
		if(animationData!=null)
			this.writer.writeBytes(animationData);
		else
			this.writer.writeRecordHeader(0, 15, 61757, 0);
		this.writeTransition(slide, shapeInfo);
		if(durationAttr!=-5)
		    this.writeIntRecord((int)durationAttr);
        if(!stopAfter)
            this.writer.writeBytes(new byte[]{});
        this.writer.writeRecordLength(saveBase);
	}

	private int getTransitionFlags(BasicSlide slide) {
		int flags = slide.isTransitionClick()	?1:0;
        if (slide.isHide()) {
            flags |= 4;
        }
        if (slide.isTransitionSoundLoop()) {
            flags |= 0x40;
        }
		if (slide.isTransitionAuto()) {
			flags |= 1024;
		}
        if (slide.getTransitionSoundEffect() != 0) {
            flags |= 16;
        }
		return flags;
	}

	private void writeTextEffect(BasicSlide slide, float rootTime, AnimationInfo shapeInfo, String durationStr, String timingStr, String timingExt, byte[] targetPath, float rawTime, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo,rootTime,1);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
        this.writeTextEffect(slide, shapeInfo, durationStr, timingStr, timingExt, targetPath);
        if(rawTime!=-5)
			this.writeIntRecord((int)(rawTime));
        if(pathDef!=null)
        	this.writer.writeBytes(pathDef);
		this.writer.writeRecordLength(endPos);
	}

	// Builds the IEEE 754 single-precision bit pattern of a positive value
	private int toFloatBits(float floatVal) {
	    if (floatVal <= 0){
	        return 0;
	    }
	    float temp = (float)(Math.log(floatVal) / Math.log(2));
	    if(floatVal>0&&floatVal<=1){
	        temp = temp-1;
	    }
	    int intTemp = (int)temp;
	    float floatTemp = (float) (floatVal / Math.pow(2.0, intTemp) - 1.0f);
	    return  1065353216+(int)((intTemp + floatTemp) * 8388608);
	}

	private void writeShowSettings() throws IOException{
		int flags = presentation.isManualShow() ? 0: 1;
		if(!presentation.isShowWithAnimation()){
		    flags |= 2;
		}
		int listStyle = presentation.getListType();
		if(listStyle==1){
		    flags |= 4;
		}else if(listStyle==2){
		    flags |= 8;
		}
		if(presentation.getShowType()==1){
		    flags |= 32;
		}
		if(!presentation.isShowWithNarration()){
		    flags |= 64;
		}
		if(presentation.isShowLoop()){
		    flags |= 128;
		}
		this.auxWriter.writeShortCount(flags);
	}

	private void writeBuildEffect(BasicSlide slide, AnimationInfo shapeInfo) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo, 1f, 3);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(new byte[]{});
		this.writeCommandNode(3,null);
        this.writeEffectWithName(slide, shapeInfo, 4, true, "");
		this.writer.writeRecordLength(highPos);
		this.writer.writeRecordLength(endPos);
	}

	private void writeNameList() throws IOException{
		int listSize = this.documentWriter.fontNameList.size();
		byte[] pad=new byte[68]; // the FontEntityAtom, zero-filled: the name (from its start) and the last four bytes are written over it
		this.auxWriter.writeRecordHeader(0, 15, 0x7d5, listSize*76);
		for (int i = 0; i < listSize; i++) {
			String name = this.documentWriter.fontNameList.get(i);
			this.auxWriter.writeRecordHeader(i, 0, 0xfb7, 68);
			this.auxWriter.writeBytes(pad);
			int endIndex = this.auxWriter.getPosition();
			this.auxWriter.writeOffsetValue(endIndex-68);
			this.auxWriter.writeString(this.documentWriter.fontNameList.get(i));
			this.auxWriter.writeShortAt(0);
			this.auxWriter.writeOffsetValue(endIndex-4);
            byte[] fontSig = ShapeKindCheck.getFontSignature(name, this.cellReader);
			if(fontSig!=null){
            	this.auxWriter.writeByte(fontSig[0]);
            	this.auxWriter.writeByte(0);
            	this.auxWriter.writeByte(fontSig[1]);
            	this.auxWriter.writeByte(fontSig[2]);
			}
			else{
				this.auxWriter.writeCompact(4);
			}
			this.auxWriter.writeOffsetValue(endIndex);
		}
	}

	private void writeParagraphEffect(BasicSlide slide, AnimationInfo shapeInfo, float  rootTime, float rawTime, byte[] targetPath, byte[] zList, String styleStr, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo,rootTime,1);
		if(targetPath != null)
			this.writer.writeBytes(targetPath);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(zList);
		this.writeEffectWithName(slide, shapeInfo, 4, true, styleStr);
		this.writer.writeRecordLength(highPos);
		if(rawTime!=-5)
			this.writeIntRecord((int)(rawTime));
		if(pathDef!=null)
        	this.writer.writeBytes(pathDef);
		this.writer.writeRecordLength(endPos);
	}

	private void writeGuideLines(int kind, SlideWriter writer2) throws IOException {
		float[] hValues;
		float[] vValues;
		if(kind==0){
			hValues=presentation.getSlideGuideLineH();
			vValues=presentation.getSlideGuideLineV();
		}
		else{
			hValues=presentation.getNoteGuideLineH();
			vValues=presentation.getNoteGuideLineV();
		}
		if(hValues!=null){
			writeGuideArray(hValues,0,writer2);
		}
		if(vValues!=null){
			writeGuideArray(vValues,1,writer2);
		}
	}

	private void writeShapeEffect(BasicSlide slide, AnimationInfo shapeInfo, float rootTime, float timeOffset2, byte[] targetPath, byte[] zList) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		if(shapeInfo.getEffectType()==1){
			this.writeEffectRecord(shapeInfo,rootTime,1);
		}else{
		    this.writeEffectRecord(shapeInfo,rootTime,3);
		}
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248512497);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);
		this.writeEffectWithName(slide, shapeInfo, 0, true, null);
		this.writer.writeRecordLength(highPos);
		if(timeOffset2!=-5)
			this.writeIntRecord((int)timeOffset2);
		if(zList!=null)
        	this.writer.writeBytes(zList);
		this.writer.writeRecordLength(endPos);
	}

	private void writeGuideArray(float[] src, int key, SlideWriter writer2) throws IOException{
		int num = src.length;
		for(int i=0;i<num;++i){
			writer2.writeRecordHeader(7, 0, 0x3fb, 8);
			writer2.writeInt32(key);
			writer2.writeInt32((int)(src[i]*8));
		}
	}

	private void writeTextAnimation(BasicSlide slide, AnimationInfo shapeInfo, byte[] targetPath, String paraStr, byte[] pathDef) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();
		if(shapeInfo.getEffectType()==1){
			this.writeEffectRecord(shapeInfo,-5f,1);
		}else{
		    this.writeEffectRecord(shapeInfo,-5f,3);
		}
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248840177);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);
		String[] nameStr={paraStr};
		this.writeEffectWithStyle(slide, shapeInfo, 4, nameStr, pathDef);
		this.writer.writeRecordLength(highPos);
		this.writer.writeRecordLength(endPos);
	}

	private void writeHeaderFlags(int rawDid, int style) throws IOException {
		this.auxWriter.writeRecordHeader(0, 0, 4058, 4);
		this.auxWriter.writeShortPair(rawDid, style);
	}

	private void writeChartEffect(BasicSlide slide, AnimationInfo shapeInfo, float rootTime, float rawTime, byte[] targetPath, String paraStr, byte[] zList) throws IOException {
		int startPos = this.writer.getPosition();
		this.writeSlideMarker();
		this.writeEffectRecord(shapeInfo, rootTime, 1);
		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int midPos = this.writer.getPosition();
		this.writer.writeInt32(-248446961);
		this.writer.writeCompact(4);
		this.writer.writeBytes(targetPath);

		this.writeEffectWithName(slide, shapeInfo, 4, true, paraStr);
		this.writer.writeRecordLength(midPos);
		if(rawTime!=-5){
			this.writeIntRecord((int)(rawTime));
		}
		if(zList!=null){
			this.writer.writeBytes(zList);
		}
		this.writer.writeRecordLength(startPos);
	}

	private void writeHeaderFooter(BasicSlide slide, int kind) throws IOException{
		boolean hasDate;
		boolean autoDate;
		boolean hasHead=false;
		boolean hasFoot;
		boolean hasSlideNum;
		int didIndex;
		int languageFormat;
		String dateStr="";
		String headStr="";
		String footStr="";
		int atomNum=12;
		int rawDid=0;
		int style=0;
		if(slide==null){
			hasDate=presentation.isShowDateTime();
			autoDate=presentation.isAutoUpdateDateTime();
			hasFoot=presentation.isShowFooter();
			hasSlideNum=presentation.isShowNumber();
		}
		else{
			hasDate=slide.isShowDateTime();
			autoDate=slide.isAutoUpdateDateTime();
			if(slide.getModelType()==3)
				hasHead=slide.isShowHeader();
			hasFoot=slide.isShowFooter();
			hasSlideNum=slide.isShowNumber();
		}
		if(hasDate){
			if(autoDate){
				if(slide==null){
					didIndex=presentation.getDateTimeAutoIndex();
					languageFormat=presentation.getHeaderLanuageFormat();
				}
				else{
					didIndex=slide.getDateTimeAutoIndex();
					languageFormat=slide.getHeaderLanuageFormat();
				}
				rawDid=ShapeKindCheck.mapNumberFormatCode(didIndex,languageFormat);
				style = 3;
			}
			else{
				if(slide==null)
	     			dateStr=presentation.getDateTimeString();
				else
					dateStr=slide.getDateTimeString();
				if(dateStr!=null&&dateStr.length()!=0){
		    		atomNum=12+dateStr.length()*2+8;
		    	}
				style=5;
			}
		}
		if(hasHead){
			if(slide==null)
     			headStr=presentation.getHeaderContent();
			else
				headStr=slide.getHeaderContent();
			if(headStr!=null&&headStr.length()!=0){
	    		atomNum+=8+headStr.length()*2;
	    	}
			style |=0x12;
		}
		if(hasFoot){
			if(slide==null)
     			footStr=presentation.getFooterContent();
			else
				footStr=slide.getFooterContent();
			if(footStr!=null&&footStr.length()!=0){
	    		atomNum+=8+footStr.length()*2;
	    	}
			if(kind==4)
     			style |=0x22;
     		else if(kind==3)
     			style |=0x24;
		}
		if(kind==4){
			if(hasSlideNum){
				style |=0xa;
			}
		}else if(kind==3){
			if(hasSlideNum){
				style |=0xc;
			}
			if(style==0){
				style=2;
			}
		}
		auxWriter.writeRecordHeader(kind, 15, 4057, atomNum);

		if(kind==4){
	     	if(hasDate&&!autoDate&&(hasSlideNum||hasFoot||hasHead))
	     		style -= 2;
     	}else if(kind==3){
     		if(hasDate&&autoDate&&(hasSlideNum||hasFoot))
     			style -= 4;
     	}

    	writeHeaderFlags(rawDid, style);
		if(hasDate&&!autoDate){
			if(dateStr!=null&&dateStr.length()!=0)
				this.auxWriter.writeTextAtom(0, dateStr);
		}
		if(hasHead){
			if(headStr!=null&&headStr.length()!=0)
				this.auxWriter.writeTextAtom(1, headStr);
		}
		if(hasFoot){
			if(footStr!=null&&footStr.length()!=0)
				this.auxWriter.writeTextAtom(2, footStr);
		}
	}

	private void writeSpecialEffect(BasicSlide slide, AnimationInfo shapeInfo, String paraStr, String styleStr, byte[] zList) throws IOException {
		int endPos = this.writer.getPosition();
		this.writeSlideMarker();

		int mainPoi = shapeInfo.getEffectType();
		int detailPoi = shapeInfo.getEffectIndex();
		if(mainPoi == 1) {
			if(detailPoi == 13) {
				this.writeEffectRecord(shapeInfo,getDurationMillis(shapeInfo)*0.5f,1);
			} else if(detailPoi != 28) {
				this.writeEffectRecord(shapeInfo,-5f,1);
			} else {
				this.writeEffectRecord(shapeInfo,-5f,3);
			}
		} else {
			this.writeEffectRecord(shapeInfo,-5f,3);
		}

		this.writer.writeRecordHeader(0, 15, 61757, 0);
		int highPos = this.writer.getPosition();
		this.writer.writeInt32(-248446961);
		this.writer.writeCompact(4);
		this.writer.writeBytes(new byte[]{});
		this.writeCommandNode(1,paraStr);
		String[] nameStr={styleStr};
		this.writeEffectWithStyle(slide, shapeInfo, 4, nameStr, zList);
		this.writer.writeRecordLength(highPos);
		if(mainPoi == 1 && detailPoi == 13) {
			this.writer.writeBytes(new byte[]{});
		}
		this.writer.writeRecordLength(endPos);
	}

	private float getDurationMillis(AnimationInfo shapeInfo) {
		int speedIndex = shapeInfo.getSpeed();
		float effectDuration = 1000F;
		if(speedIndex == 0) {
			effectDuration = 5000F;
		} else if(speedIndex == 1) {
			effectDuration = 3000F;
		} else if(speedIndex == 2) {
			effectDuration = 2000F;
		} else if(speedIndex != 3) {
			if(speedIndex == 5 || speedIndex == 6) {
				effectDuration = -1F;
			} else if(speedIndex == -1) {
				effectDuration = (shapeInfo.getEndTime()-shapeInfo.getStartTime())*1000F;
			} else {
				effectDuration = 500F;
			}
		}
		return effectDuration;
	}

	// Keeps only the groups of type 3 (details 0-3), type 4 (details 7-10) and type 7
	private boolean pruneEntries() {
		if(animationGroups == null)
			return false;
		int num = animationGroups.size();
		for (int i = 0; i < num; ++i) {
			ShapeInfo group = animationGroups.get(i);
			int groupMainPoi = group.getWidth();
			int groupDetailPoi = group.getHeight();
			if(groupMainPoi == 3
					&& (groupDetailPoi == 0 || groupDetailPoi == 1
					|| groupDetailPoi == 2 || groupDetailPoi == 3)
					|| (groupMainPoi == 4
					&& (groupDetailPoi == 7 || groupDetailPoi == 8
					|| groupDetailPoi == 9 || groupDetailPoi ==10))
					|| groupMainPoi == 7){
			} else {
				animationGroups.remove(i);
				--i;
				--num;
			}
		}
		return animationGroups.size() > 0;
	}

	private String emphColorHex(AnimationInfo shapeInfo) {
		String hexStr;
		switch (shapeInfo.getEmphColorIndex()) {
		case 0:
			hexStr = "";
			break;
		case 1:
			hexStr = "";
			break;
		case 2:
			hexStr = "";
			break;
		case 3:
			hexStr = "";
			break;
		case 4:
			hexStr = "";
			break;
		case 5:
			hexStr = "";
			break;
		case 6:
			hexStr = "";
			break;
		case 7:
			hexStr = "";
			break;
		default:
			Color color = new Color(shapeInfo.getEmphColor());
			String ziStr = "";
			hexStr = ziStr + (color.getRed() > 15 ? Integer.toHexString(color.getRed()) : ("" + Integer.toHexString(color.getRed())));
			hexStr = hexStr + (color.getGreen() > 15 ? Integer.toHexString(color.getGreen()) : ("" + Integer.toHexString(color.getGreen())));
			hexStr = hexStr + (color.getBlue() > 15 ? Integer.toHexString(color.getBlue()) : ("" + Integer.toHexString(color.getBlue())));
		}
		return hexStr;
	}

	private int masterCount;

	public CustomShowList customShows;

	private SlideShapeWriter masterSettings;

	public Vector layoutList;

	public Vector masterGroupList;

	
	/** ViewInfoAtom's prevScale, viewSize and origin (32 bytes of the record's 0x34), left zero. */
	byte[] emptyBytes = new byte[32];

	
	private int meetingCounter = 1;

	
	/**
	 * 写放映设置的RECORD：笔的颜色、放映范围和自定义放映的名字。
	 * Then the custom shows' record.
	 * @throws IOException
	 */
	private void writeShowSettings2() throws IOException {
		auxWriter.writeRecordHeader(0, 1, 1025, 80);

		int c = presentation.getPenColorIndex();
		if (c >= 0 && c <= 7) {
			byte[] penBuffer = { 0, 0, 0, (byte) c };
			auxWriter.writeBytes(penBuffer);
			
		} else {
			Color penColor = presentation.getPenColor();
			if (penColor != null) {
				auxWriter.writeByte(penColor.getRed());
				auxWriter.writeByte(penColor.getGreen());
				auxWriter.writeByte(penColor.getBlue());
			} else {
				auxWriter.writeByte(0);
				auxWriter.writeByte(0);
				auxWriter.writeByte(0);
			}
			auxWriter.writeByte(254); // FE：用rgb颜色
		}

		auxWriter.writeFlag(!presentation.isManualShow());
		
		// put slide numbers 
		int s = presentation.getShowStart();
		int e = presentation.getShowEnd();
		int t = presentation.getNumberFrom();
		int[] page = ShapeKindCheck.computeRange(s, e, t);
		auxWriter.writeIntPair(page[0], page[1]);

		// load show name
		CustomShow[] array = customShows.getAll();
		String showName = null;
		if (array != null) {
			int index = presentation.getCustomListIndex();
			if (index < array.length) {
				showName = array[index].getName();
			}
		}

		// 先填充，后重新定位写入值
		int start = auxWriter.getPosition();
		for (int i = 0; i < 64; i++) {
			auxWriter.writeByte(0);
		}
		if (showName != null) {
			auxWriter.writeOffsetValue(start);
			if (showName.length() > 32) {
				showName = showName.substring(0, 32);
			}
			auxWriter.writeString(showName);
			auxWriter.writeOffsetValue(start + 64);
		}
		
		writeShowSettings(); 
		
		auxWriter.writeShortAt(0);
		// the custom shows (NamedShows 1040): each NamedShow (1041) its name and its slides' ids (SlideShowReader.readCustomShowList)
		if (array != null) {
			int shows = auxWriter.getPosition();
			auxWriter.writeRecordHeader(0, 15, 1040, 0);
			for (CustomShow show : array) {
				int pos = auxWriter.getPosition();
				auxWriter.writeRecordHeader(0, 15, 1041, 0);
				auxWriter.writeTextAtom(0, show.getName());
				auxWriter.writeRecordHeader(0, 0, 1042, show.getLength() * 4);
				for (int i = 0; i < show.getLength(); i++) {
					auxWriter.writeInt32(show.getSlideID(i) + 0x100);
				}
				auxWriter.writeRecordLength(pos);
			}
			auxWriter.writeRecordLength(shows);
		}
	}

	private int mapSpeedCode(int i) {
		switch (i) {
		case 0:
			i = 1;
			break;
		case 3:
			i = 8;
			break;
		case 4:
			i = 0;
			break;
		case 5:
			i = 2;
			break;
		case 6:
			i = 10;
			break;
		case 7:
			i = 4;
			break;
		case 8:
			i = 5;
			break;
		case 9:
			i = 3;
			break;
		default:
			i = 7;
		}
		return i;
	}

	private void writeViewContents(SlideWriter pout) throws IOException {
		int pos = pout.getPosition();
		pout.writeRecordHeader(0, 15, 2000, 0);

		writeOutlineView(pout);
		writeMaster(0, pout);
		writeOutlineZoom(pout);
		writeNoteZoom(pout);
		if (noteMaster != null || handoutMaster != null) {
			writeMaster(1, pout);
		}
		writeSlideSorter(pout);

		pout.writeRecordHeader(1, 15, 1023, 20);
		pout.writeRecordHeader(0, 2, 1024, 12);
		byte[] pic = new emo.fc.document.NameManager().getStreamData(cellReader.getParent(), cellReader.getID(), "VBA_PG");
		if (pic != null) {
			pout.writeInt32(objectTable.size() + 1);
			pout.writeInt32(1);
			pout.writeInt32(2);

			int c = writer.getPosition();
			objectTable.add(c);
			writer.writeRecordHeader(1, 0, 4113, 0);
			writer.writeBytes(pic);

			writer.writeRecordLength(c);
		} else {
			pout.writeCompact(4);
			pout.writeCompact(4);
			pout.writeInt32(2);
		}

		writeDocumentInfo( pout );
		Vector<String> buffer = documentWriter.stringTable;
		if (buffer != null) {
			buffer.clear();
		}
		documentWriter.stringTable = null;

		pout.writeRecordLength(pos);
	}

	private void writeTransition(BasicSlide slide) throws IOException {
		int pos = writer.getPosition();
		int effect = slide.getTransitionSoundEffect();
		int s;
		if (effect > 1) { // 只有除 0 和 1 以外的才为声音
			s = getSoundId(effect);
		} else {
			s = 0;
		}
		int transition = slide.getTransitionType();
		// 切换类型映射为记录中的方向和效果类型
		int dir = 8;
		int type = 10;
		switch (transition) {
		case 0: dir = 2; type = 0; break;
		case 1: type = 2; dir = 1; break;
		case 2: type = 2; dir = 0; break;
		case 3: type = 11; dir = 1; break;
		case 4: type = 11; dir = 0; break;
		case 5: type = 3; dir = 0; break;
		case 6: type = 3; dir = 1; break;
		case 7: type = 21; dir = 0; break;
		case 8: type = 21; dir = 1; break;
		case 9: dir = 3; type = 4; break;
		case 10: dir = 0; type = 4; break;
		case 11: dir = 2; type = 4; break;
		case 12: dir = 1; type = 4; break;
		case 13: dir = 6; type = 4; break;
		case 14: dir = 4; type = dir; break;
		case 15: dir = 7; type = 4; break;
		case 16: dir = 5; type = 4; break;
		case 18: dir = 1; type = 0; break;
		case 19: dir = 0; type = 5; break;
		case 20: dir = 0; type = 23; break;
		case 21: dir = 0; type = 6; break;
		case 22: dir = 0; type = 22; break;
		case 23: dir = 3; type = 20; break;
		case 24: dir = 0; type = 20; break;
		case 25: dir = 2; type = 20; break;
		case 26: dir = 1; type = 20; break;
		case 27: dir = 0; type = 8; break;
		case 28: dir = 1; type = 8; break;
		case 29: dir = 0; type = 27; break;
		case 30: dir = 0; type = 17; break;
		case 31: dir = 0; type = 18; break;
		case 32: dir = 1; type = 13; break;
		case 33: dir = 0; type = 13; break;
		case 34: dir = 3; type = 13; break;
		case 35: dir = 2; type = 13; break;
		case 36: dir = 6; type = 9; break;
		case 37: dir = 4; type = 9; break;
		case 38: dir = 7; type = 9; break;
		case 39: dir = 5; type = 9; break;
		case 40: dir = 3; type = 7; break;
		case 41: dir = 0; type = 7; break;
		case 42: dir = 2; type = 7; break;
		case 43: dir = 1; type = 7; break;
		case 44: dir = 6; type = 7; break;
		case 45: dir = 4; type = 7; break;
		case 46: dir = 7; type = dir; break;
		case 47: dir = 5; type = 7; break;
		case 48: dir = 0; type = 19; break;
		case 49: dir = 1;
		case 53: type = 26; break;
		case 50: dir = 2; type = 26; break;
		case 51: dir = 3; type = 26; break;
		case 52: dir = 4; type = 26; break;
		case 54: dir = 3; break;
		case 55: dir = 0; break;
		case 56: dir = 2; break;
		case 57: dir = 1; break;
		case 58: dir = 1; type = dir; break;
		default: dir = 0; type = dir; break;
		}
		int speed = slide.getTransitionSpeed();
		int flags = getTransitionFlags(slide);
		if (effect == 1) {
			flags |= 0x0100;
		}
		
		int time = slide.getTransitionTime();
		writer.writeGeometryRecord(time, s, dir, type, speed, flags);
		writer.writeRecordLength(pos);
	}

	/**
	 * 写各个主母版的列表记录。
	 * 
	 * @throws IOException
	 */
	private void writeSlideIdList() throws IOException {
		int pos = auxWriter.getPosition();
		auxWriter.writeRecordHeader(1, 15, 4080, 0);
		int len = masterCount;
		int order = 0;
		int flag = 0;
		for (int i = 0; i < len; i++) {
			BasicSlide slide = presentation.getMainMaster_2(i);  
			if (slide.getObjectCount() != 0) {
				flag = 4;
			}
			auxWriter.writeRecordRect(i + 2, flag, order,
					slide.getCol() + 0x80000000);
		}
		auxWriter.writeRecordLength(pos);
	}

	/** The slide's colour scheme atom (type 2032, instance 1: eight colours), as PptSlideReader reads it back. */
	private void writeColorScheme(BasicSlide slide) throws IOException {
		ColorScheme scheme = slide.getColorScheme();
		if (scheme == null) {
			return;
		}
		// recInstance 1, recVer 0: the first argument is the instance (see SlideWriter.writeRecordHeader).
		writer.writeRecordHeader(1, 0, 2032, 32);
		writer.writeColorScheme(scheme);
	}

	/**
	 * The slide's comments as PowerPoint 2002 keeps them, the records PptSlideReader.readComment reads
	 * back: in the slide's programmable tags (5000 / binary tag 5002 / tag data 5003) one Comment10
	 * container (12000) per comment holding the author (text atom 4026, instance 0), the text
	 * (instance 1), the initials (instance 2) and the Comment10 atom (12001: the one-based index, the
	 * creation time as a SYSTEMTIME, the anchor in master units, 576 per inch). Nothing is written
	 * for a slide without comments.
	 */
	private void writeCommentList(int slideId) throws IOException {
		CommentManager manager = presentation.getCommentHandler(true);
		if (manager == null || !manager.hasComments(slideId)) {
			return;
		}
		PComment[] comments = manager.getCommentsOfSlide(slideId);
		if (comments == null) {
			return;
		}
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5000, 0);
		int sp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5002, 0);
		writer.writeTextAtom(0, "___PPT10");
		int tp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5003, 0);
		Calendar calendar = Calendar.getInstance();
		float dpi = Units.DPI;
		for (PComment comment : comments) {
			if (comment == null) {
				continue;
			}
			int cp = writer.getPosition();
			writer.writeRecordHeader(0, 15, 12000, 0);
			String author = comment.getAuthor();
			if (author != null) {
				writer.writeTextAtom(0, author);
			}
			String note = comment.getNote();
			if (note != null) {
				writer.writeTextAtom(1, note);
			}
			String initials = comment.getInitials();
			if (initials != null) {
				writer.writeTextAtom(2, initials);
			}
			writer.writeRecordHeader(0, 0, 12001, 28);
			writer.writeInt32(comment.getIndex() + 1);
			calendar.setTimeInMillis(comment.getCreateDate());
			writer.writeShortAt(calendar.get(Calendar.YEAR));
			writer.writeShortAt(calendar.get(Calendar.MONTH) + 1);
			writer.writeShortAt(calendar.get(Calendar.DAY_OF_WEEK) - 1);
			writer.writeShortAt(calendar.get(Calendar.DAY_OF_MONTH));
			writer.writeShortAt(calendar.get(Calendar.HOUR_OF_DAY));
			writer.writeShortAt(calendar.get(Calendar.MINUTE));
			writer.writeShortAt(calendar.get(Calendar.SECOND));
			writer.writeShortAt(calendar.get(Calendar.MILLISECOND));
			writer.writeInt32(Math.round(comment.getX() / dpi * 576.0F));
			writer.writeInt32(Math.round(comment.getY() / dpi * 576.0F));
			writer.writeRecordLength(cp);
		}
		writer.writeRecordLength(tp);
		writer.writeRecordLength(sp);
		writer.writeRecordLength(pos);
	}

	private void writeSlide(Slide slide, int id) throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 1006, 0);

		int flags = slideFlags( slide );
		renderRange( slide, slide.getMasterID() + 0x80000000, id, flags );
		writeTransition(slide);

		if( !slide.isHeaderFollow() ) {
			writeSlideContent( slide );
		}
		masterSettings.writeSlide( slide, writer.getOutput() ); 
		writeColorScheme( slide );
		
		writeCommentList( slide.getID() ); 

		SlideAnimationHelper animationHelper = slide.getAnimationList();
		if ( animationHelper != null && ( animationHelper.getAnimationItem().getLength() > 0 || animationHelper.getSpringList() != null )) {
			writeAnimations2( slide );
		}
		
		if (slide.isMeeting()) {
			int p = writer.getPosition( );
			writer.writeRecordHeader( 3, 0, 0x0FBA, 0 );
			writer.writeBytes( new byte[]{} );
			writer.writeString( String.valueOf( meetingCounter++ ) );
			writer.writeRecordLength( p );

			writer.writeBytes( new byte[] {  } );
		}

		writer.writeRecordLength( pos );
	}

		
	private void loadShapeLists(int kind) throws IOException {
	    layoutList = new Vector();
	    masterGroupList = new Vector();
	    actions = new Vector();
		bitmaps = new Vector();
		effectList = new Vector();

		documentWriter.writeLevelStyle(writer, 0, layoutList, kind);
		if (layoutList.size() == 0) {
			layoutList = null;
		}
		documentWriter.writeLevelStyle(writer, 1, masterGroupList, kind);
		if (masterGroupList.size() == 0) {
			masterGroupList = null;
		}
		documentWriter.writeLevelStyle(writer, 2, actions, -1);
		if (actions.size() == 0) {
			actions = null;
		}
		documentWriter.writeLevelStyle(writer, 5, effectList, kind);
		if (effectList.size() == 0) {
			effectList = null;
		}
		documentWriter.writeLevelStyle(writer, 6, bitmaps, kind);
		if (bitmaps.size() == 0) {
			bitmaps = null;
		}
		documentWriter.writeLevelStyle(writer, 7, null, kind);
		documentWriter.writeLevelStyle(writer, 8, null, kind); 
	}

	private int slideFlags(Slide slide) {
		int flags = 0;
		if (!slide.isIgnore()) {
			flags |= 0x00000001;
		}
		if (slide.isSchemeFollowMaster()) {
			flags |= 0x00000002;
		}
		if (slide.isBackgroundFollowMaster()) {
			flags |= 0x00000004;
		}
		return flags;
	}

	/**
	 * 判断区域内（从第二列起）是否有属性16524的值为10001的单元格。
	 * 
	 * @param sheet
	 * @param startRow
	 * @param endRow
	 * @return
	 */
	private boolean hasTimingAttribute(DoorsSheet sheet, int startRow, int endRow) { 
		for (int row = startRow; row < endRow; row++) {
			int colcount = sheet.getRowDataLength( row );
			Object[] data = sheet.getSingleRowObjectForFC(row);
			if( data != null ) {
				for( int col = 1; col < colcount; col++ ) {
					short[] attrs = ((Element2) data[col]).getOtherAttr();
					if( attrs != null &&
						attrs.length > 0 &&
						documentWriter.attrManager.getAttribute( attrs, 16524 ) == 10001
						) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void writeShapeLists() throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 0, 5003, 0);
		Vector list = layoutList;
		if (list != null) {
			writeBuildList(0, 1, list);
		}
		list = masterGroupList;
		if (list != null) {
			writeBuildList(1, 5, list);
		}
		list = actions;
		if (list != null) {
			writeBuildList(2, 5, list);
		}
		list = effectList;
		if (list != null) {
			writeBuildList(5, 5, list);
		}
		list = bitmaps;
		if (list != null) {
			writeBuildList(6, 1, list);
		}
		list = masterGroupList;
		if (list != null) {
			writeBuildList(7, 5, list);
			writeBuildList(8, 5, masterGroupList);
		}
		writer.writeRecordLength(pos);
	}

	private void writeAnimations2(BasicSlide slide) throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5000, 0);
		
		int sp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5002, 0);
		writer.writeTextAtom(0, "");
		
		int tp = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5003, 0);
		writeAllAnimations(slide);
		
		writer.writeRecordLength(tp);
		writer.writeRecordLength(sp);
		writer.writeRecordLength(pos);
	}

	/**
	 * 写5002记录，其中包含5003的各个列表。
	 */
	private void writeTagsSection() throws IOException {
		int pos = writer.getPosition();
		writer.writeRecordHeader(0, 15, 5002, 0);
		writer.writeTextAtom(0, "");
		writeShapeLists();
		writer.writeRecordLength(pos);
	}

	private void writeHeaderFooter(BasicSlide slide) throws IOException {
		// HeaderFooter
		int pos = writer.getPosition();
		int format = slide.getDateTimeAutoIndex();
		int language = slide.getHeaderLanuageFormat();
		format= ShapeKindCheck.mapNumberFormatCode(format, language);
		
		int flags = 0;
		String dateText = null;
		String footerContent = null;

		if (slide.isShowDateTime()) {
			flags |= 0x01;
		}

		if (slide.isAutoUpdateDateTime()) {
			flags |= 0x02;
		} else {
			flags |= 0x04;
			dateText = slide.getDateTimeString();
		}

		if (slide.isShowFooter()) {
			flags |= 0x20;
			footerContent = slide.getFooterContent();
		}

		if (slide.isShowNumber()) {
			flags |= 0x08;
		}
		writer.writeSlideRef( flags, format );
		writer.writeRecordLength( pos );
		// 先写RECORD再写内容
		if( dateText != null && dateText.length() > 0 ) {
			writer.writeTextAtom( 0, dateText); // 日期
		}
		if( footerContent != null && footerContent.length() > 0 ) {
			writer.writeTextAtom( 2, footerContent ); // 页脚
		}
	}

	private void writeSlides(SlideWriter pout) throws IOException {
		int masterCount = this.masterCount;
		int pos = pout.getPosition();
		Slide[] slideList = presentation.getSlides();

		pout.writeRecordHeader(0, 15, 4080, 0);

		if (handoutMaster != null) {
			masterCount++;
		}
		if (noteMaster != null || hasNotes) {
			masterCount++;
		}

		records = new Vector();
		for (int i = 0; i < slideList.length; i++) {
			int masterId = slideList[i].getCol() + 0x100;
			pout.writeRecordHeader(0, 0, 1011, 20);
			pout.writeInt32(i + 2 + masterCount);
			ShapeObject object = slideList[i].getTitle();
			
			ParagraphElement pe = null;
			if(object!=null){
				pe = (ParagraphElement) cellReader.getCellObjectForFC(((TextObject) object.getDataByPointer()).getRange().getStartRow(), 0);
			}else{
				WPDocument outlineDoc = documentWriter.outlineDoc;
				pe = (ParagraphElement) outlineDoc.getParagraph(PUtilities.getCaretPositionBySlideIndex(i, outlineDoc));
			}
			if (pe != null && documentWriter.attrManager.isParaCollapse(pe)) {// 记录了是1
				pout.writeInt32( BitFlags.setBit(0, 1, true) );
			} else {
				pout.writeInt32(0); // 记录了是0
			}

			SlideLayout layout = slideList[i].getSlideLayout();
			int placeholderCount = documentWriter.countTextHolders(layout);
			pout.writeInt32(placeholderCount);
			pout.writeInt32(masterId);
			pout.writeInt32(0);

			int count = 0;

			// title placeholder
			object = ShapeKindCheck.findBodyPlaceholderInLayout(slideList[i], 0, true);
			if (object != null && ShapeKindCheck.isPlaceholderVisibleAt(object, slideList[i], false)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 0, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
				count++;
			} else if (object == null && layout.hasTitle()) {
				pout.writeRecordHeader(0, 0, 3999, 4);
				pout.writeSizedValue(0, 4);
				count++;
			}

			// text placeholder
			object = ShapeKindCheck.findBodyPlaceholderInLayout(slideList[i], 1, true);
			if (object != null && ShapeKindCheck.isPlaceholderVisibleAt(object, slideList[i], false)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 1, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
				count++;
			} else if (object == null && layout.hasText()) {
				pout.writeRecordHeader(count, 0, 3999, 4);
				pout.writeSizedValue(count, 4);
				count++;
			}
			// second text placeholder
			object = ShapeKindCheck.findBodyPlaceholderInLayout(slideList[i], 2, true);
			if (object != null && ShapeKindCheck.isPlaceholderVisibleAt(object, slideList[i], true)) {
				int idx = records.size();
				records.add(masterId);
				documentWriter.writeSlidePlaceholder( pout.getOutput(), slideList[i], object, 2, records, true );	

				if(!documentWriter.hasBullets)
					truncateRecords(idx);
				else{
					records.add(-2);
					documentWriter.hasBullets=false;
				}
			} else if (object == null && layout.isTwoTextLayout()) {
				pout.writeRecordHeader(count, 0, 3999, 4);
				if (count == 2) {
					pout.writeSizedValue(7, 4);
				} else {
					pout.writeSizedValue(count, 4);
				}
			}
		}

		pout.writeRecordLength(pos);
	}

	private void writeSlideAnimations(BasicSlide slide, boolean transition,
			boolean animation) throws IOException {
		if (transition || animation) {
			int pos = writer.getPosition();
			writer.writeRecordHeader(0, 15, 5002, 0);
			writer.writeTextAtom(0, "");

			int tp = writer.getPosition();
			writer.writeRecordHeader(0, 15, 5003, 0);

			if (transition) {
				writer.writeRecordHeader(0, 0, 0x2EEA, 4);
				writer.writeInt32(1);
			}
			if (animation) {
				writeAllAnimations(slide);
			}

			writer.writeRecordLength(tp);
			writer.writeRecordLength(pos);
		}
	}

	private void writeMaster(int drawAtomCount, SlideWriter pout) throws IOException {
		int pos = pout.getPosition();
		pout.writeRecordHeader(drawAtomCount, 15, 1018, 0);
		writeGridSettings(pout);

		Presentation sp = presentation;
		if (drawAtomCount == 0) {
			writeViewProperties(sp.isSlideFit(), 0, pout);
		} else {
			writeViewProperties(sp.isHandoutFit(), 1, pout);
		}
		writeGuideLines( drawAtomCount, pout ); 

		pout.writeRecordLength(pos);
	}

	public void writeGridSettings(SlideWriter pout) throws IOException {
		pout.writeRecordHeader(0, 0, 1022, 3);
		pout.writeByte(presentation.isShowGrid()
				|| !presentation.isShowGuide() ? 1 : 0);
		pout.writeByte(presentation.isGridAlign() ? 1 : 0);
		pout.writeByte(presentation.isShapeAlign() ? 1 : 0);
	}

	/**
	 * The outline view's record (the zoom that SlideShowReader reads back from record 1031); 33
	 * when no zoom is set.
	 */
	private void writeOutlineZoom(SlideWriter pout) throws IOException {
		int zoom = presentation.getOutlineZoom();
		if (zoom <= 0) zoom = 33;

		pout.writeRecordHeader(1, 15, 1031, 60);
		writeViewProps(zoom, emptyBytes, 0, 0, pout);
	}

	/**
	 * The notes text view's record (the zoom that SlideShowReader reads back from record 1043);
	 * 100 when no zoom is set.
	 */
	private void writeNoteZoom(SlideWriter pout) throws IOException {
		int zoom = presentation.getNoteZoom();
		if (zoom <= 0) zoom = 100;

		pout.writeRecordHeader(1, 15, 1043, 60);
		writeViewProps(zoom, emptyBytes, 0, 0, pout);
	}

	/**
	 * 写幻灯片浏览视图的记录，缩放值为0时用66。
	 */
	public void writeSlideSorter(SlideWriter pout) throws IOException {
		int zoom = presentation.getSlideSortZoom();
		if (zoom == 0) zoom = 66;
		
		pout.writeRecordHeader( 1, 15, 1032, 60 );
		writeViewProps(zoom, emptyBytes, 0, 18, pout);
	}

    private ShapeContext docContext;

    private int size;

    private String filePath;

    /** Pictures 流 */
    private RandomAccessStream outputStream;

    private Vector<OleObject> oleObjects;

    public int currentIndex;

    /**
     * 追加嵌入的OLE对象数据
     *
     * @param out
     * @throws IOException
     */
    public void writeEmbeddedFiles(RandomAccessStream out) throws IOException {
        int size = this.commandStrings.size();
        StringBuilder fields;
        int length, size2, end, equal;
        byte[] bytes = new byte[4096];
        String command, filePath;
        RandomAccessStream oleObjectStream = null;
        if (size > 0)
            for (int i = 0, index = 0; i < size; ++i) {
                command = this.commandStrings.get(i);
                end = 0;
                if ((length = command.indexOf(FileConstants.SEPARATOR)) != -1) {
                    filePath = command.substring(end, length);
                    size2 = length + 1;
                    equal = command.indexOf(FileConstants.SEPARATOR, size2);
                    end = NumberUtil2.parseInt(command.substring(size2, equal));
                    int oleSize = NumberUtil2.parseInt(command.substring(equal + 1));
                    File file = new File(filePath);
                    if (file.exists() && end > 0 && file.length() >= end + oleSize) {
                        out.skipBytes(269549584);
                        out.skipBytes(oleSize + 4);
                        out.skipBytes(285212671);
                        fields = new StringBuilder();
                        fields.append(this.filePath);
                        fields.append(FileConstants.SEPARATOR);
                        fields.append(out.getPosition());
                        fields.append(FileConstants.SEPARATOR);
                        fields.append(oleSize);
                        fields.append("");
                        filePath = fields.toString();
                        if (this.oleObjects != null) {
                            OleObject oleObject = this.oleObjects.elementAt(index);
                            oleObject.setMetaFilePath(filePath);
                            index++;
                        }
                        if (oleObjectStream == null) {
                            oleObjectStream = BitFlags.openStream(file, "", MainControl.isWeb);
                        } else {
                            if (!oleObjectStream.getFile().getAbsolutePath()
                                    .equals(file.getAbsolutePath())) {
                                RandomAccessStream otherStream = BitFlags.openStream(file, "", MainControl.isWeb);
                                otherStream.seek(end);
                                CommonFiles.copy(otherStream, out, oleSize);
                                otherStream.close();
                                continue;
                            }
                        }
                        oleObjectStream.seek(end);
                        CommonFiles.copy(oleObjectStream, out, oleSize);
                    }
                } else {
                    File file = new File(command);
                    if (file.exists()) {
                        out.skipBytes(269549584);
                        out.skipBytes((int) file.length() + 4);
                        // decompressedSize: the size of the deflated data once inflated
                        InputStream inflater = new InflaterInputStream(new FileInputStream(file));
                        int inflated = 0;
                        while ((end = inflater.read(bytes)) != -1) {
                            inflated += end;
                        }
                        inflater.close();
                        out.skipBytes(inflated);
                        InputStream inputStream = new FileInputStream(file);
                        end = 0;
                        while ((end = inputStream.read(bytes)) != -1) {
                            out.write(bytes, 0, end);
                        }
                        inputStream.close();
                    }
                }
            }
        if (oleObjectStream != null) {
            oleObjectStream.close();
        }
        this.commandStrings.clear();
    }

    /**
     * 写入 UserEditAtom
     *
     * @param out
     * @throws IOException
     */
    public void writeDocumentInfo(RandomAccessStream out) throws IOException {
        int size2 = this.objectTable.size();
        out.skipTo(0);
        out.skipTo(0xFF5);
        if (this.autoReveal) {
            out.skipBytes(0x20);
        } else {
            out.skipBytes(0x1C);
        }
        if (this.presentation.getViewIndex() == 5) {
            BasicSlide tmp = this.presentation.getMainMaster_2(this.presentation.getCurMainMasterIndex());
            if (tmp != null) {
                out.skipBytes(tmp.getCol() - 0x80000000);
            } else {
                out.fillByte(4, (byte) 0);
            }
        } else {
            out.fillByte(4, (byte) 0);
        }
        out.skipBytes(50334364);
        out.fillByte(4, (byte) 0);
        out.skipBytes((this.enabled ? this.size - 36 : this.size)
                - (size2 + 3) * 4);
        out.skipBytes(1);
        out.skipBytes(size2);
        out.skipTo(this.mapSpeedCode(this.presentation.getViewIndex()));
        out.skipTo(222);
        if (this.autoReveal) {
            out.skipBytes(size2);
        }
    }

    /**
     * 写入带占位符的幻灯片 PPDrawing 容器
     *
     * @param out   流
     * @param slide 幻灯片
     * @throws IOException
     */
    public void writeSlide(RandomAccessStream out, Slide slide) throws IOException {
        int off = out.getPosition();
        /** PPDrawing */
        FcShapeLayout.writePointPair(0x040C, 0xf,
                0, out);
        /** DgContainer */
        FcShapeLayout.writePointPair(0xF002, 0xf,
                0, out);
        int mark = out.getPosition();
        int cap = this.docContext.getShapeId();
        if (docContext.getDrawings() != null) {
            FcShapeLayout.writePointPair(0xF008, (docContext.getDrawings().size() + 1) << 4,
                    8, out);
        } else {
            FcShapeLayout.writePointPair(0xF008, (0 + 1) << 4,
                    8, out);
        }
        cap += 1024;
        int shapeId = cap + 1;
        docContext.addCount(4);
        out.skipBytes(3);
        out.skipBytes(cap + 3);
        this.docContext.setShapeId(cap + 0);
        /** SpgrContainer */
        FcShapeLayout.writePointPair(0xF003, 0xf,
                0, out);
        FcShapeLayout.writePointPair(0xF004, 0xf,
                40, out);
        FcShapeLayout.writePointPair(0xF009, 0, 16, out);
        out.fillByte(16, (byte) 0);
        FcShapeLayout.writePointPair(0xF00A, 0, 8, out);
        out.skipBytes(this.docContext.getShapeId());
        out.writeInt(83886080);
        FcShapeLayout.writePointPair(0xF004, 0xf, 82, out);
        FcShapeLayout.writePointPair(0xF00A, 18, 8, out);
        int placeholderId = shapeId + 1;
        out.skipBytes(placeholderId);
        out.writeInt(537001984);
        FcShapeLayout.writePointPair(0xF00B, 51, 18, out);
        out.writeInt(2130707456);
        out.writeInt(67157761);
        out.writeInt(16781568);
        out.writeInt(-16711424);
        out.writeShort(256);
        FcShapeLayout.writePointPair(0xF010, 0, 8, out);
        out.writeInt(-1342058494);
        out.writeInt(269361162);
        FcShapeLayout.writePointPair(0xF011, 0xf, 16, out);
        FcShapeLayout.writePointPair(0x0BC3, 0, 8, out);
        out.fillByte(4, (byte) 0);
        out.writeInt(184572163);
        this.writeNotesSlide(out, slide, placeholderId);
        out.writeIntAt(mark + 20, out.getPosition() - mark - 24);
        FcShapeLayout.writePointPair(0xF004, 0xf, 0x48, out);
        FcShapeLayout.writePointPair(0xF00A, 18, 8, out);
        out.skipBytes(this.docContext.getShapeId() + 1);
        out.skipBytes(0x0e00);
        FcShapeLayout.writePointPair(0xF00B, 0x83, 64, out);
        out.writeInt(-2130640896);
        out.writeInt(557825);
        out.writeInt(83886088);
        out.writeInt(-1828593987);
        out.writeInt(1744868353);
        out.writeInt(-1902146816);
        out.writeInt(-1090448896);
        out.writeInt(302055169);
        out.writeInt(2048);
        out.writeInt(67307776);
        out.writeInt(16131);
        out.writeInt(16777472);
        out.writeIntAt(mark - 4, out.getPosition() - mark);
        out.writeIntAt(off + 4, out.getPosition() - off - 8);
    }

    /**
     * The notes body of a notes page's drawing (writeSlide(out, slide)): one shape after the slide
     * image placeholder, shape id placeholderId + 1 (the last id the drawing's FDG counts), anchored
     * where the notes page's body placeholder stands, its client data the OEPlaceholderAtom of the
     * notes body (placement 12, [MS-PPT] PlaceholderEnum) and its client text box the notes text,
     * written by the text writer as for a slide's placeholders. Nothing is written for a slide
     * without a notes page or a notes page without a body placeholder.
     */
    private void writeNotesSlide(RandomAccessStream out, Slide slide, int placeholderId) throws IOException {
        NotePage notePage = slide.getNotePage();
        ShapeObject[] objects = notePage != null ? notePage.getObjects() : null;
        ShapeObject body = null;
        if (objects != null) {
            for (ShapeObject object : objects) {
                if (object != null && object.getPlaceHolderType() == 12) {
                    body = object;
                    break;
                }
            }
        }
        if (body == null) {
            return;
        }
        int start = out.getPosition();
        /** SpContainer */
        FcShapeLayout.writePointPair(0xF004, 0xf, 0, out);
        /** FSP: a rectangle with anchor and shape type */
        FcShapeLayout.writePointPair(0xF00A, 0x12, 8, out);
        out.writeIntLE(placeholderId + 1);
        out.writeIntLE(0x0A00);
        /** OPT: no fill, no line (the booleans ShapePropertyWriter writes for a shape without them) */
        FcShapeLayout.writePointPair(0xF00B, 0x23, 12, out);
        out.writeShortLE(0x01BF);
        out.writeIntLE(1 << 20);
        out.writeShortLE(0x01FF);
        out.writeIntLE(1 << 19);
        /** ClientAnchor in master units: top, left, right, bottom */
        FcShapeLayout.writePointPair(0xF010, 0, 8, out);
        out.writeShortLE((int) (body.getY() * ScaleFactors.presentationScale));
        out.writeShortLE((int) (body.getX() * ScaleFactors.presentationScale));
        out.writeShortLE((int) ((body.getX() + body.getWidth()) * ScaleFactors.presentationScale));
        out.writeShortLE((int) ((body.getY() + body.getHeight()) * ScaleFactors.presentationScale));
        /** ClientData: OEPlaceholderAtom (position 1, notes body, full size) */
        FcShapeLayout.writePointPair(0xF011, 0xf, 16, out);
        FcShapeLayout.writePointPair(0x0BC3, 0, 8, out);
        out.skipBytes(1);
        out.writeByte(12);
        out.writeByte(0);
        out.skipTo(0);
        /** ClientTextbox: the notes text */
        int textStart = out.getPosition();
        FcShapeLayout.writePointPair(0xF00D, 0xf, 0, out);
        documentWriter.writeSlidePlaceholder(out, notePage, body, 0, null, false);
        out.writeIntAt(textStart + 4, out.getPosition() - textStart - 8);
        out.writeIntAt(start + 4, out.getPosition() - start - 8);
    }

    /**
     * The "PowerPoint Document" stream ([MS-PPT] 2.1.2). The persist objects are written first to
     * the persist stream (writer, pptDoc2Out) in persist id order - the main masters (ids 2..), the
     * notes master, the handout master, the slides, the notes pages - their offsets kept in
     * objectTable (id 1 is the DocumentContainer, at offset 0 of the saved stream). Then the
     * DocumentContainer goes to the saved stream (auxWriter, pptDocOut), with what the slides' drawings
     * and the slide list's text collected (objects, sounds, hyperlinks, pictures; the slide list is
     * written ahead into a temporary stream and copied into its place); the persist stream is
     * appended after it, and the PersistDirectoryAtom and the UserEditAtom end the stream.
     * this.size is left at the UserEditAtom's offset + 36, as the Current User stream takes it.
     */
    private void writeDocument(RandomAccessStream pptDoc2Out, RandomAccessStream pptDocOut) throws IOException {
        objectTable = new IntList();
        commentOffsets = new IntList();
        commandStrings = new Vector<String>();
        animationGroups = new Vector<ShapeInfo>();
        masterSettings = new SlideShapeWriter(docContext, this);
        noteMaster = presentation.getNoteMaster();
        handoutMaster = presentation.getHandoutMaster_2();
        masterCount = presentation.getMainMasterCount();
        flags = masterCount;
        Slide[] slides = presentation.getSlides();
        hasNotes = false;
        for (Slide slide : slides) {
            if (slide.getNotePage() != null) {
                hasNotes = true;
            }
        }
        objectTable.add(0);

        // main masters (a title master is a slide container naming its slide master)
        for (int i = 0; i < masterCount; i++) {
            MainMaster master = presentation.getMainMaster_2(i);
            int pos = writer.getPosition();
            objectTable.add(pos);
            boolean title = master.getModelType() == 1;
            writer.writeRecordHeader(0, 15, title ? 1006 : 1016, 0);
            MainMaster pair = title ? master.getPairMaster() : null;
            renderRange(master, pair != null ? pair.getCol() + 0x80000000 : 0, 0, 0);
            if (!title) {
                loadShapeLists(master.getTextStyle());
            }
            masterSettings.writeSlide(master, writer.getOutput());
            writeColorScheme(master);
            if (!title) {
                int tags = writer.getPosition();
                writer.writeRecordHeader(0, 15, 5000, 0);
                writeTagsSection();
                writer.writeRecordLength(tags);
            }
            writer.writeRecordLength(pos);
        }
        // notes master: NotesAtom naming no slide
        if (noteMaster != null || hasNotes) {
            int pos = writer.getPosition();
            objectTable.add(pos);
            writer.writeRecordHeader(0, 15, 1008, 0);
            writer.writeBlob(0, 0, new byte[2]);
            if (noteMaster != null) {
                masterSettings.writeSlide(noteMaster, writer.getOutput());
                writeColorScheme(noteMaster);
            } else {
                writeSlideMaster(writer.getOutput(), null);
            }
            writer.writeRecordLength(pos);
        }
        if (handoutMaster != null) {
            int pos = writer.getPosition();
            objectTable.add(pos);
            writer.writeRecordHeader(0, 15, 4041, 0);
            masterSettings.writeSlide(handoutMaster, writer.getOutput());
            writeColorScheme(handoutMaster);
            writer.writeRecordLength(pos);
        }
        // slides (their ids as writeSlides gives them), then the notes pages (a notes id is its slide's id)
        for (Slide slide : slides) {
            objectTable.add(writer.getPosition());
            writeSlide(slide, slide.getNotePage() != null ? slide.getCol() + 0x100 : 0);
        }
        IntList notesList = new IntList();
        for (Slide slide : slides) {
            if (slide.getNotePage() == null) {
                continue;
            }
            int pos = writer.getPosition();
            objectTable.add(pos);
            notesList.add(objectTable.size());
            notesList.add(slide.getCol() + 0x100);
            writer.writeRecordHeader(0, 15, 1008, 0);
            // follows the master's objects, scheme and background
            writer.writeBlob(slide.getCol() + 0x100, 7, new byte[2]);
            writeSlide(writer.getOutput(), slide);
            writer.writeRecordLength(pos);
        }

        // the slide list's text before ExObjList: its hyperlinks take their serials (the counter
        // writeShapeSection resets) and join animationGroups; it is copied into place below
        RandomAccessStream slideList = BitFlags.openStream(
            BitFlags.joinPath(BitFlags.getTempDir(), "pptSlideList.txt"), "", false);
        writeSlides(new SlideWriter(slideList));

        // DocumentContainer
        int docStart = auxWriter.getPosition();
        auxWriter.writeRecordHeader(0, 15, 1000, 0);
        writeDocumentAtom();
        int soundSeed = counter + 1;
        writeShapeSection(pptDocOut);
        // the embedded objects ExObjList names take the next persist ids, in the persist stream
        sumTextRecordSizes(0, pptDoc2Out.getPosition());
        writeEmbeddedFiles(pptDoc2Out);
        writeShapeStream(pptDocOut);
        if (docContext.getSoundDataCount() > 0) {
            RandomAccessStream sounds = docContext.getSoundDataStream();
            sounds.writeRange(4, sounds.getLength() - 8);
            sounds.writeRange(16, soundSeed);
            sounds.seek(0);
            CommonFiles.copyBytes(sounds, pptDocOut, sounds.getLength());
        }
        masterSettings.writeBody(pptDocOut);
        writeSlideIdList();
        writeViewContents(auxWriter);
        writeHeaderFooter(null, 3);
        writeHeaderFooter(null, 4);
        slideList.seek(0);
        CommonFiles.copyBytes(slideList, pptDocOut, slideList.getLength());
        slideList.dispose();
        if (notesList.size() > 0) {
            int pos = auxWriter.getPosition();
            auxWriter.writeRecordHeader(2, 15, 4080, 0);
            for (int i = 0; i < notesList.size(); i += 2) {
                auxWriter.writeRecordRect(notesList.get(i), 0, 0, notesList.get(i + 1));
            }
            auxWriter.writeRecordLength(pos);
        }
        writeShowSettings2();
        writePrintSettings();
        auxWriter.writeEndSlide();
        auxWriter.writeRecordLength(docStart);

        // the persist objects after the DocumentContainer: writeSlideIdList(out) moves their
        // offsets by masterCount, from here on the DocumentContainer's length
        int documentLength = pptDocOut.getPosition();
        pptDoc2Out.seek(0);
        CommonFiles.copyBytes(pptDoc2Out, pptDocOut, pptDoc2Out.getLength());
        masterCount = documentLength;
        if (autoReveal) {
            objectTable.add(pptDocOut.getPosition() - documentLength);
            writeDocumentAtom(pptDocOut);
        }
        writeSlideIdList(pptDocOut);
        size = pptDocOut.getPosition();
        writeDocumentInfo(pptDocOut);
        size += 36;
    }

    /**
     * 写入 PersistDirectoryAtom
     */
    public void writeSlideIdList(RandomAccessStream out) throws IOException {
        int size = this.objectTable.size();
        for (int i = 1; i < size; ++i) {
            int tmp = this.objectTable.get(i) + this.masterCount;
            this.objectTable.set(i, tmp);
        }
        out.skipTo(0);
        out.skipTo(0x1772);
        out.skipBytes(size * 4 + 4);
        out.skipTo(1);
        out.writeShortLE(size << 4);
        for (int i = 0; i < size; ++i) {
            out.skipBytes(this.objectTable.get(i));
        }
    }

    /**
     * @param newViewProps 是否需要重新定义视图参数，1-是，0-否 type 0- ViewProps（视图属性）；1-HandoutViewProps
     * @throws IOException
     */
    public void writeViewProperties(boolean newViewProps, int type, SlideWriter out) throws IOException {
        int zoom;
        if (type == 0) {// ViewProps
            zoom = presentation.getSlideZoom();
        } else {// HandoutViewProps
            zoom = presentation.getHandoutZoom();
        }
        if (zoom <= 0) {
            newViewProps = true;
            zoom = 100;
        }
        this.writeViewProps(zoom, new byte[32], newViewProps ? 1 : 0, 0, out);
    }

    /**
     * 写入只含背景的幻灯片 PPDrawing 容器
     *
     * @param out   流
     * @param slide 幻灯片
     * @throws IOException
     */
    public void writeSlideMaster(RandomAccessStream out, Slide slide) throws IOException {
        int off = out.getPosition();
        /** PPDrawing */
        FcShapeLayout.writePointPair(0x040C, 0xf,
                0, out);
        /** DgContainer */
        FcShapeLayout.writePointPair(0xF002, 0xf,
                0, out);
        int mark = out.getPosition();
        int cap = this.docContext.getShapeId();
        if (docContext.getDrawings() != null) {
            FcShapeLayout.writePointPair(0xF008, (docContext.getDrawings().size() + 1) << 4,
                    8, out);
        } else {
            FcShapeLayout.writePointPair(0xF008,
                    (0 + 1) << 4, 8, out);
        }
        cap += 1024;
        docContext.addCount(2);
        out.skipBytes(1);
        out.writeIntLE(cap + 1);
        this.docContext.setShapeId(cap + 0);
        /** SpgrContainer */
        FcShapeLayout.writePointPair(0xF003, 0xf,
                0, out);
        FcShapeLayout.writePointPair(0xF004, 0xf,
                40, out);
        FcShapeLayout.writePointPair(0xF009, 0, 16, out);
        out.fillByte(16, (byte) 0);
        FcShapeLayout.writePointPair(0xF00A, 0, 8, out);
        out.skipBytes(docContext.getShapeId());
        out.writeInt(83886080);
        out.writeIntAt(mark + 20, out.getPosition() - mark - 24);
        FcShapeLayout.writePointPair(0xF004, 0xf, 0x48, out);
        FcShapeLayout.writePointPair(0xF00A, 18, 8, out);
        out.skipBytes(this.docContext.getShapeId() + 1);
        out.skipBytes(0x0e00);
        FcShapeLayout.writePointPair(0xF00B, 0x83, 64, out);
        out.writeInt(-2130640896);
        out.writeInt(557825);
        out.writeInt(83886088);
        out.writeInt(-1828593987);
        out.writeInt(1744868353);
        out.writeInt(-1902146816);
        out.writeInt(-1090448896);
        out.writeInt(302055169);
        out.writeInt(2048);
        out.writeInt(67307776);
        out.writeInt(16131);
        out.writeInt(16777472);
        out.writeIntAt(mark - 4, out.getPosition() - mark);
        out.writeIntAt(off + 4, out.getPosition() - off - 8);
    }

    /**
     * 写 ViewProps 和 HandoutViewProps
     *
     * @param zoom       缩放率, 单位百分比
     * @param scaleProp  比例属性
     * @param isDefLevel 是否是默认级别
     * @param flags
     * @throws IOException
     */
    public void writeViewProps(int zoom, byte[] scaleProp, int isDefLevel, int flags, SlideWriter out) throws IOException {
        /**recInstance=0，recVer=0，recLen=34h*/
        out.writeRecordHeader(0, 0, 1021, 0x34);
        out.writeInt32(zoom);
        out.writeInt32(100);
        out.writeInt32(zoom);
        out.writeInt32(100);
        out.writeBytes(scaleProp);
        out.writeByte(isDefLevel);
        out.writeByte(0);
        out.writeByte(flags);
        out.writeByte(0);
    }

    public int getSoundId(int format) throws IOException {
        if (format < 1) {
            return 0;
        } else if (format == 1) {
            return 1;
        }
        int idx;
        String[] sound = this.presentation.getOtherSoundPath();
        String sSoundPath = null;
        SoundShapeWriter util = this.getLayout();
        if (format < SoundPlayer.soundNames.length) {
            util.setSound(format, null, this.docContext);
        } else if (sound == null || sound.length == 0) {
            return 0;
        } else {
            idx = format - SoundPlayer.soundNames.length;
            // the list holds the sounds' names; the writer copies the file each names
            sSoundPath = this.presentation.getRealSoundPath(sound[idx]);
            util.setSound(21, sSoundPath, this.docContext);
        }
        return util.getSoundId();
    }

    /**
     * 重置计数
     */
    public void resetLevel() {
        this.counter = 0;
    }

    /**
     * 计数减一
     */
    public void exitLevel() {
        --this.counter;
    }

    /**
     * 写入大纲视图信息
     */
    public void writeOutlineView(SlideWriter pptDoc2Out) throws IOException {
        double hScale = 0;
        double vScale = 0;

        int selectedView = presentation.getOutlineTabIndex();
        if (selectedView == 0) {
            vScale = presentation.getVSplitScale();
            hScale = presentation.getHSplitScale();
        } else {
            vScale = presentation.getSortVSplitScale();
            hScale = presentation.getSortHSplitScale();

        }


        pptDoc2Out.writeRecordHeader(1, 0xf, 0x0414, 0x1c);
        pptDoc2Out.writeRecordHeader(0, 0, 0x0415, 0x14);

        int vSplitPositionForOutline = presentation.getVSplitPositionForOutline();
        int vSplitPositionForBrowse = presentation.getVSplitPositionForBrowse();

        if ((selectedView == 0 && (vSplitPositionForOutline == 1 || vSplitPositionForOutline == 2))
                || (selectedView == 1 && (vSplitPositionForBrowse == 1 || vSplitPositionForBrowse == 2))) {
            pptDoc2Out.writeCompact(4);
        } else {
            pptDoc2Out.writeInt32(Double.valueOf(1000000000 * vScale).intValue());
        }

        byte[] customViewPanelIndex = new byte[4]; // 没找到这个值 (a 4-byte slot of the atom, left zero)
        pptDoc2Out.writeBytes(customViewPanelIndex);

        if (hScale == 0.0) {
            pptDoc2Out.writeCompact(4);
        } else {
            pptDoc2Out.writeInt32(Double.valueOf(1000000000 * hScale).intValue());
        }

        byte[] snappingViews = new byte[4]; // 没找到这个值 (a 4-byte slot of the atom, left zero)
        pptDoc2Out.writeBytes(snappingViews);

        if ((selectedView == 0 && (vSplitPositionForOutline == 1 || vSplitPositionForOutline == 2))
                || (selectedView == 1 && (vSplitPositionForBrowse == 1 || vSplitPositionForBrowse == 2))) {
            pptDoc2Out.writeByte(0);
        } else {
            pptDoc2Out.writeByte(1);
        }
        pptDoc2Out.writeByte(1);

        int paneState = 0;
        if (selectedView == 0) {
            //按大纲视图
            paneState = BitFlags.setBit(paneState, 8, true);
        }
        if ((selectedView == 0 && vSplitPositionForOutline == 1) || (selectedView == 1 && vSplitPositionForBrowse == 1)) {
            paneState = BitFlags.setBit(paneState, 9, true);
        }
        pptDoc2Out.writeShortAt(paneState);
    }

    public void setDrawing(ShapeContext context) {
        this.docContext = context;
    }

    /**
     * 写入加密会话信息
     */
    public void writeDocumentAtom(RandomAccessStream pptDoc2Out) {
        try {
            if (autoReveal) {
                int len = docName.length() * 2;
                pptDoc2Out.skipBytes(789839887);
                pptDoc2Out.skipBytes(len + 0x6a);
                pptDoc2Out.skipTo(2);
                pptDoc2Out.skipTo(0x02);
                pptDoc2Out.skipBytes(0x0c);
                pptDoc2Out.skipBytes(len + 0x22);
                pptDoc2Out.skipBytes(0xc);
                pptDoc2Out.skipBytes(0);
                pptDoc2Out.skipBytes(0x00006801);
                pptDoc2Out.skipBytes(0x00008004);
                pptDoc2Out.skipBytes(currentUser.getKeySize());
                pptDoc2Out.skipBytes(getSlideSizeCode());
                pptDoc2Out.skipBytes(0);
                pptDoc2Out.skipBytes(0);
                pptDoc2Out.writeChars(docName.toCharArray());
                pptDoc2Out.skipTo(0);
                pptDoc2Out.skipBytes(16);
                pptDoc2Out.write(currentUser.getSalt());
                pptDoc2Out.write(currentUser.getEncryptedVerifier());
                pptDoc2Out.skipBytes(20);
                pptDoc2Out.write(currentUser.getVerifierHash());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 写入 Current User 流
     *
     * @param docSize
     * @param currentUserOut
     * @throws IOException
     */
    public void writeUnknowns(int docSize, RandomAccessStream currentUserOut) throws IOException {
        // CurrentUserAtom's header: recVer/recInstance 0, recType 4086 (the type PptImporter checks)
        currentUserOut.write(new byte[]{0, 0, (byte) 0xF6, 0x0F});

        int lenOff = currentUserOut.getPosition();
        currentUserOut.fillByte(4, (byte) 0);

        currentUserOut.skipBytes(0x00000014);

        // headerToken of a plain document, 0xE391C05F (StreamCopier puts the encrypted one here)
        currentUserOut.write(new byte[]{0x5F, (byte) 0xC0, (byte) 0x91, (byte) 0xE3});

        currentUserOut.skipBytes(docSize);

        currentUserOut.skipTo(8);

        // docFileVersion 0x03F4
        currentUserOut.write(new byte[]{(byte) 0xF4, 0x03});
        currentUserOut.writeByte(3);
        currentUserOut.writeByte(0);
        currentUserOut.skipTo(0);
        currentUserOut.writeBytes("unknowns");
        currentUserOut.skipBytes(8);

        int hivemask = currentUserOut.getPosition();

        // 回填记录长度
        currentUserOut.seek(lenOff);

        currentUserOut.skipBytes(hivemask - lenOff - 4);

        currentUserOut.seek(hivemask);

        currentUserOut.writeString("unknowns");
    }

    /**
     * 释放内存
     */
    @Override
    public void dispose() {
        shape = null;
        hasNotes = false;
        this.presentation = null;

        if (this.objectTable != null) {
            this.objectTable.release();
            this.objectTable = null;
        }
        if (this.entries != null) {
            this.entries.clear();
            this.entries = null;
        }
        if (this.commandStrings != null) {
            this.commandStrings.clear();
            this.commandStrings = null;
        }
        if (this.commentOffsets != null) {
            this.commentOffsets.release();
            this.commentOffsets = null;
        }
        if (this.docContext != null) {
            this.docContext.dispose();
        }
        this.outputStream = null;
        this.auxWriter = null;
        this.customShows = null;
        if (this.enabled) {
            this.enabled = false;
        }
        if (this.documentWriter != null) {
            this.documentWriter.dispose();
            this.documentWriter = null;
        }
        this.noteMaster = null;
        this.handoutMaster = null;
        this.writer = null;
        this.auxWriter = null;
        this.customShows = null;
        this.masterSettings = null;
        this.cellReader = null;
        this.soundWriter = null;
        if (this.animationGroups != null) {
            this.animationGroups.clear();
            this.animationGroups = null;
        }
        if (this.animationInfos != null) {
            this.animationInfos.clear();
            this.animationInfos = null;
        }
        if (this.bitmaps != null) {
            this.bitmaps.clear();
            this.bitmaps = null;
        }
        if (this.effectList != null) {
            this.effectList.clear();
            this.effectList = null;
        }
        if (this.layoutList != null) {
            this.layoutList.clear();
            this.layoutList = null;
        }
        if (this.masterGroupList != null) {
            this.masterGroupList.clear();
            this.masterGroupList = null;
        }
        if (this.actions != null) {
            this.actions.clear();
            this.actions = null;
        }
        this.emptyBytes = null;
        if (this.records != null) {
            this.records.clear();
            this.records = null;
        }
        this.blankBytes = null;
        this.defaultHeader = null;
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (this.animationGroups != null) {
            this.animationGroups.clear();
            this.animationGroups = null;
        }
        if (this.oleObjects != null) {
            this.oleObjects.clear();
            this.oleObjects = null;
        }
        if (this.animationIndex != null) {
            this.animationIndex.clear();
            this.animationIndex = null;
        }
        this.fontName = null;
        this.auxSheetTitle = null;
        this.docName = null;
        this.currentUser = null;
        this.currentUserOut = null;
        this.crcTable = null;

    }

    /**
     * 返回以字节数组形式保存的文件内容
     *
     * @return
     */
    @Override
    public byte[] toBytes() {
        return this.buffer;
    }

    /**
     * 将该对象写入文件
     *
     * @param object    要写入的对象
     * @param file      文件
     * @param parameter 附加的参数, 可随意扩展
     * @return boolean
     * @throws IOException
     */
    @Override
    public boolean writeTo(Object object, File file, String parameter) throws IOException {
        try {
            filePath = file.getAbsolutePath();
            presentation = (Presentation) object;
            cellReader = presentation.getMainSheet();
            DoorsWorkbook book = cellReader.getParent();
            auxSheet = cellReader.getAuxSheet();
            fontName = book.getDisplayName();
            if (fontName != null && fontName.length() > 0) {
                initFontCache(book, true);
            }
            auxSheetTitle = book.getSavePath();
            if (!autoReveal && auxSheetTitle != null && auxSheetTitle.length() > 0) {
                fontName = "/01Alex Sample/01";
                initFontCache(book, false);
            }
            extractOleMetaFile(filePath);
            if (docContext == null) {
                docContext = new ShapeContext();
            }
            documentWriter = new SlideTextWriter(this, presentation, docContext, file, cellReader);
            File pptDoc2File = BitFlags.getFile(BitFlags.getTempDir(), "pptDoc2.txt");
            RandomAccessStream pptDoc2Out = BitFlags.openStream(pptDoc2File,
                    "", false);
            File pptDocFile = BitFlags.getFile(BitFlags.getTempDir(), "pptDoc.txt");
            RandomAccessStream pptDocOut = BitFlags.openStream(pptDocFile,
                    "", false);
            File currentUserFile = BitFlags.getFile(BitFlags.getTempDir(), "Current User.txt");
            RandomAccessStream currentUserOut = BitFlags.openStream(currentUserFile,
                    "", false);
            File sumInfoFile = BitFlags.getFile(BitFlags.getTempDir(), "sumInfo.txt");
            RandomAccessStream sumInfoOut = BitFlags.openStream(sumInfoFile,
                    "", false);
            File docSumInfoFile = BitFlags.getFile(BitFlags.getTempDir(), "docSumInfo.txt");
            RandomAccessStream docSumInfoOut = BitFlags.openStream(docSumInfoFile,
                    "", false);
            File pictureStreamFile = BitFlags.getFile(BitFlags.getTempDir(), "pictureStream.txt");
            outputStream = BitFlags.openStream(pictureStreamFile,
                    "", MainControl.isWeb);

            DirectoryEntry config = new DirectoryEntry();
            config.setName("Root Entry");
            config.setType(5);
            config.setFlags(3);
            config.setClassId(new byte[]{});
            WriterContext ctx = new WriterContext(config);
            CompoundDocumentWriter compoundOut = new CompoundDocumentWriter();

            ctx.addChild(compoundOut.createEntry("Current User", 2,
                    currentUserOut, -1, 0));
            ctx.addChild(compoundOut.createEntry("\u0005SummaryInformation", 2, sumInfoOut, -1, 0));
            ctx.addChild(compoundOut.createEntry("PowerPoint Document", 2,
                    pptDocOut, -1, 0));
            ctx.addChild(compoundOut.createEntry("\u0005DocumentSummaryInformation", 2, docSumInfoOut, -1, 0));

            this.writer = new SlideWriter(pptDoc2Out);
            this.auxWriter = new SlideWriter(pptDocOut);
            this.customShows = this.presentation.getCustomList();
            writeDocument(pptDoc2Out, pptDocOut);
            writeUnknowns(this.size - 36, currentUserOut);
            this.currentUserOut = currentUserOut;
            DoorsRegistry.register(book);
            SummaryWriter doc = new SummaryWriter();
            doc.write(sumInfoOut, book, false);
            doc.setMode(1);
            doc.write(docSumInfoOut, book, this.pruneEntries());
            doc.setMode(0);

            writeEntries();
            if (this.outputStream.getLength() > 0) {
                ctx.insertChild(compoundOut.createEntry("Pictures", 2, this.outputStream, -1, 0), 0);
            } else {
                this.outputStream.dispose();
            }
            if (!enabled && autoReveal && currentUser != null) {
                copyDocumentStream(pptDocOut, currentUserOut);
            }
            boolean flg = compoundOut.save(ctx, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.buffer = compoundOut.getBytes();
            pptDoc2Out.dispose();
            return flg;
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return false;
        }
    }


    @Override
    public void open() {
        CommonFiles.init();
    }

    public void addOleObject(OleObject ole) {
        if (oleObjects == null) {
            oleObjects = new Vector<>();
        }
        oleObjects.addElement(ole);
    }

    @Override
    public void flush() {
    }

    public void updateCrc(byte bytes[], int seed) {
        if (crcTable == null) {
            crcTable = ShapeKindCheck.createSeedTable();
        }
        int len = bytes.length;
        for (int i = 0; i < len; ) {
            int index = (seed * (++i)) % 256;
            crc = crc ^ crcTable[index][bytes[i - 1] & 0xff];
        }
    }

	private Vector objectList;

	private String label;

	private String caption;

	
	// 将 [offset, end) 区段经临时文件处理后写回原流
	public void swapDocumentStream(RandomAccessStream in, int offset, int end){
		int length = end - offset;
		RandomAccessStream out;

		try{
			// Nothing happens without a current user or when the range is empty or reversed.
			if(currentUser == null) return;
			if(length <= 0) return;
			out = BitFlags.openFile(BitFlags.getTempFilePath(".DocumentStream"), "rw", MainControl.isWeb);
			// Reads never exceed 4096 bytes, and `bytesToRead` only shrinks after this, so the
			// buffer is never overrun.
			int bytesToRead = length > 4096 ? 4096 : length;
			byte[] bt = new byte[bytesToRead];
			int outOffset ;
			in.seek(offset);
			out.seek(0);
			int ch;
			while((ch = in.readBytes(bt, 0, bytesToRead)) != -1){
				out.write(bt, 0, ch);
				// Bytes left are counted from the read mark against `end`, so the last read stops
				// exactly at `end`. For example, offset 100 and end 10000 read 4096, 4096 and then
				// 1708 bytes.
				outOffset = end - in.getPosition();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.seek(0);
			copyDocumentStream(out, currentUserOut);
			// Rewinding to `offset` makes the processed bytes overwrite the original range in
			// place, and at most `length` bytes are written back.
			in.seek(offset);
			out.seek(0);
			bytesToRead = length > 4096 ? 4096 : length;
			while((ch = out.readBytes(bt, 0, bytesToRead)) != -1){
				in.write(bt, 0, ch);
				// The temp file starts at position 0, so its mark is compared with `length` rather
				// than `end`.
				outOffset = length - out.getPosition();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.close();
		}catch(Exception e){}
	}

	
	public void transferPictures(RandomAccessStream in, int offset, int end){
		int length = end - offset;
		try{
			if(currentUser == null) return;
			if(length <= 0) return;
			RandomAccessStream out = BitFlags.openFile(BitFlags.getTempFilePath(".Pictures"), "rw", MainControl.isWeb);
			int bytesToRead = length > 4096 ? 4096 : length;
			byte[] bt = new byte[bytesToRead];
			int outOffset ;
			in.seek(offset);
			out.seek(0);
			int ch;
			while((ch = in.readBytes(bt, 0, bytesToRead)) != -1){
				out.write(bt, 0, ch);
				outOffset = end - in.getPosition();
				if(outOffset <= 0) break;
				bytesToRead = outOffset > 4096 ? 4096 : outOffset;
			}
			out.seek(0);
			
			final StreamCopier fileCopier = new StreamCopier(currentUser);
			RandomAccessStream outCurrentUser = BitFlags.openFile(BitFlags.getTempFilePath(".Pictures"), "rw", MainControl.isWeb);
			// The range is rewritten only when the copy succeeds; otherwise the input stream is
			// left untouched.
			if(fileCopier.copy(out, outCurrentUser)){
				in.seek(offset);
				outCurrentUser.seek(0);
				bytesToRead = length > 4096 ? 4096 : length;
				while((ch = outCurrentUser.readBytes(bt, 0, bytesToRead)) != -1){
					in.write(bt, 0, ch);
					outOffset = length - outCurrentUser.getPosition();
					if(outOffset <= 0) break;
					bytesToRead = outOffset > 4096 ? 4096 : outOffset;
				}
				outCurrentUser.close();
				outputStream.close();
			}
		}catch(Exception e){}
	}

	
	public int nextSerial(){
		// This uses pre-increment, so the first serial returned is 1.
		return ++counter;
	}

	public ShapeList getShapes(){
		if(shape == null){
			shape = new ShapeList();
		}
		return shape;
	}

	
	public Vector<Object[]> getEntries(){
		if(entries == null){
			entries = new Vector<Object[]>();
		}
		return entries;
	}

	/**
	 * Writes the pictures ShapeImageWriter queued (each entry its bytes, then by its kind the file
	 * (0), the picture (1) or the attached picture (2) it names) into the Pictures stream from its
	 * start, over the room reserved for them, so each lands at the offset its BSE record names.
	 */
	private void writeEntries() throws IOException {
		if (entries == null) {
			return;
		}
		outputStream.seek(0);
		for (Object entry : entries) {
			Object[] objs = (Object[]) entry;
			if (objs[0] instanceof byte[]) {
				outputStream.write((byte[]) objs[0]);
			}
			int kind = objs[2] instanceof Integer ? (Integer) objs[2] : -1;
			if (kind == 0) {
				RandomAccessStream data = BitFlags.openFile((String) objs[1], "r", false);
				CommonFiles.copy(data, outputStream, data.getLength());
				data.close();
			} else if (kind == 1 || kind == 2) {
				PictureStreamUtil.writePicture(objs[1], outputStream, kind == 1 ? 0 : 3);
			}
		}
		entries.clear();
	}

	public RandomAccessStream getPictureFile() throws IOException{
		if(outputStream == null){
			// The file is opened once and the same stream is returned on later calls.
			outputStream = BitFlags.openFile(BitFlags.getTempFilePath("pptPictures.txt"), "rw", MainControl.isWeb);
		}
		return outputStream;
	}

	
	public SoundShapeWriter getLayout(){
		if(soundWriter == null){
			soundWriter = new SoundShapeWriter(this);
		}
		return soundWriter;
	}

	/**
	 * 检查文本对象所在的段落范围。
	 * @param ctrl  控件对象。
	 */
	public boolean overlapsText(ShapeObject ctrl){
		// Content type 7 must be checked before the data is cast to TextObject below.
		if(ctrl == null || ctrl.getDataByPointer() == null || ctrl.getDataByPointer().getContentType() != 7){
			return false;
		}
		// Unless exporting, a placeholder shape of any type other than -1 or 0 is never checked.
		if(!exportFlag && ctrl.getPlaceHolderType() != -1 && ctrl.getPlaceHolderType() != 0){
			return false;
		}
		ComposeElement es = ((TextObject)ctrl.getDataByPointer()).getRange();
		return hasTimingAttribute(es.getSheet(), es.getStartParaRow(null), es.getEndParaRow(null));
	}

	
	/**
	 * 检查自由表格中各单元格区域所占的行。
	 * @param ctrl  表格对象。
	 */
	public boolean overlapsTable(ShapeObject ctrl){
		if(ctrl == null || ctrl.getObjectType() != 7 || !ctrl.isPGFreeTable()){
			return false;
		}
		Table module = documentWriter.getTableStyle((TextObject) ctrl.getDataByPointer());					
		if(module == null || !(module instanceof FTModel)){
			return false;
		}
		FTModel mod = (FTModel) module;
		
		Worksheet nws = ctrl.getCellObjectSheet().getParent().getBook().getSheet(mod.getSheetID());
		if(nws == null || nws.getAuxSheet() == null){
			return false;
		}
		if(nws.getMergeVector() != null){
			nws.getMergeVector();
		}
		
		int rc = mod.getRowCount();
		int cc = mod.getColCount() - 1;
		
		for(int i = 0; i < rc; i++){
			for(int c = 0; c < cc; c++){
				Object ce;
				ce = TableUtils.getCellElement(nws, i, c);// 获得单元格对象

				if(ce == null || !(ce instanceof BasicRange)){
					continue;
				}
				
				BasicRange ctl = (BasicRange) ce;
				int row = ctl.getStartRow(); 
				// The end row is passed as one past the range's last row.
				int endRow = ctl.getEndRow() + 1;
				// This returns on the first merged cell whose rows carry a timing attribute.
				if(hasTimingAttribute(nws.getAuxSheet(), row, endRow)){
					return true;
				}
			}
		}
		return false;
	}

	public void renderRange(BasicSlide slide, int pid, int sid, int mark) throws IOException{
		writer.writeSlideAtom(slide, pid, sid, mark);
	}
}
