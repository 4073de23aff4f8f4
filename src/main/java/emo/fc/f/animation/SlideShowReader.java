/*
 * Walks the record tree of a PowerPoint binary stream and copies document-level settings into a
 * Presentation, the PptImporter context and a PptSlideReader helper. load is the entry point. It
 * checks the top-level container found through persist directory entry 1 and first makes a pass
 * over that container's first 2000 child with parseViewRecord. It then rewinds and dispatches
 * every child through parseRecord. Most readers share one shape: read a header into the shared
 * context.recordHeader, handle a few record types, seek to the record's end offset (slot 3) and
 * recurse while the position is below the caller's limit. Because every nested read overwrites
 * recordHeader, each reader copies the slots it needs into locals first. Results also land in
 * shared context maps (colorStore, styleStore, fontStore, slideNames, stringIndex), which later
 * records read back.
 */
package emo.fc.f.animation;

import emo.fc.ppt.animation.ShapeKindCheck;

import app.convert.RandomAccessStream;
import app.solid.ListLevel;
import emo.commonkit.CommonFiles;
import emo.commonkit.ColorUtil;
import emo.commonkit.media.Media;
import emo.commonkit.media.PGCDTrack;
import emo.commonkit.media.PGMedia;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.commonobj.pg.CustomShow;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.document.NameManager;
import emo.frame.shape.ShapeParser;
import emo.frame.shape.SlideRecordReader;
import emo.commonkit.BitFlags;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.model.ESimpleAttributeSet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SlideShowReader 解析演示文稿中的 PowerPoint 二进制格式 (PPT)。
 */
public class SlideShowReader {

    /**
     * 当前正在解析的演示文稿。
     */
    protected Presentation presentation;

    /**
     * 用于读取 PowerPoint 二进制数据的流。
     */
    private RandomAccessStream stream;

    /**
     * 当前 PptImporter 上下文。
     */
    private PptImporter context;

    /**
     * Font names gathered by readTextRecord. parseSettingsRecord creates a fresh vector for each
     * 2005 record before reading into it, so this must be non-null before readTextRecord runs.
     */
    Vector<String> strings;

    /**
     * 当前读取的自定义放映。
     */
    private CustomShow customShow;

    /**
     * Created in load before any record is parsed. Many parseRecord and parseSettingsRecord
     * branches delegate to it, so it must exist before the dispatch starts.
     */
    public PptSlideReader helper;

    /**
     * 当前正在解析的幻灯片。
     */
    int slideIndex = -1;

    /**
     * Set in readDocumentSize from two unsigned ints. The 1035 branch of parseRecord passes each
     * non-zero value to helper.objectId before calling readSlideRecord, so a zero skips that call.
     */
    int pageHeightUnits, pageWidthUnits;

    /**
     * 下一个自定义放映的列号。
     */
    private int customShowIndex;

    /**
     * 暂存自定义放映的名称。
     */
    private String customShowName;

    /**
     * Position just after a 4040 header seen inside the settings container, which is the start of
     * its children. parseRecord later seeks back here to read the string pair; zero means no such
     * record was found.
     */
    private int savedPosition;

    /**
     * 暂存文本。
     */
    private StringBuffer textBuffer;

    /**
     * Reads sibling records up to limit and fills pair. A 4026 string goes to pair[0] when header
     * slot 0 is 0 and to pair[1] otherwise. A 4050 record holds an int: when it equals 2 with flag
     * true, or 72 with flag false, both entries become empty strings. Any other value returns at
     * once without seeking. parseRecord passes true and parseDocumentRecords passes false, and
     * both seek to their own end afterwards.
     */
    private void readStringPair(int limit, String[] pair, boolean flag) throws IOException {
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] rh = context.recordHeader;
        int skip = rh[3];
        int len = rh[2];
        int type = rh[1];
        int state = rh[0];

        if (type == 4026) {
            // The header length is in bytes and each character takes two, so a 10-byte record
            // yields 5 characters.
            String value = stream.readString(len / 2, 1);
            if (state == 0) {
                pair[0] = value;
            } else {
                pair[1] = value;
            }
        } else if (type == 4050) {
            int values = stream.readInt();
            if ((values == 2 && flag) || (values == 72 && !flag)) {
                pair[0] = "";
                pair[1] = "";
            } else {
                return;
            }
        }

        // Slot 3 is an absolute end offset, so this step lands on the next sibling however much of
        // the record was read.
        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readStringPair(limit, pair, flag);
        }
    }

    /**
     * Scales by 125 in double arithmetic, so 5760 becomes 720000. A result past the int range is
     * clamped by the cast to Integer.MAX_VALUE or MIN_VALUE rather than wrapping.
     */
    private int toSlideUnits(double value) {
        return (int) (value * 125 / 1);
    }

    /**
     * 读取字体记录。
     */
    private void readTextRecord(int endMark) throws IOException {
        // For a 4023 record, reads a zero-terminated UTF-16 name one unit at a time into the
        // shared textBuffer and adds it to strings. For every record, including those of other
        // types, the last four bytes (charset, a reserved byte, two family bytes) go to
        // mapFontName; a non-4023 record passes an empty name.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int skip = hdr[3];

        String fontName = "";
        if (state == 4023) {
            short ch = stream.readShort();
            if (textBuffer == null) {
                textBuffer = new StringBuffer();
            } else {
                textBuffer.setLength(0);
            }

            // The endMark bound stops the scan at the container end when no zero terminator
            // appears.
            while (ch != 0 && stream.getPosition() < endMark) {
                textBuffer.append((char) ch);
                ch = stream.readShort();
            }

            strings.add(textBuffer.toString());
            fontName = textBuffer.toString();
        }

        // skip is the record's end offset, so skip - 4 addresses its last four bytes wherever the
        // name ended.
        stream.seek(skip - 4);
        // charset
        byte charset = stream.readByte();
        // reserved
        stream.seekRelative(1);
        // fontFamilyType
        byte fontFamilyType = stream.readByte();
        // currentFamilyType
        byte currentFamilyType = stream.readByte();

        ShapeKindCheck.mapFontName(fontName, charset, fontFamilyType, currentFamilyType, context.document);

        stream.seek(skip);
        if (stream.getPosition() < endMark) {
            readTextRecord(endMark);
        }
    }

    /**
     * 解析记录。
     */
    private void parseRecord(int limit, SlideRecordReader drawingContainer) throws IOException {
        // Dispatcher for the children of the top-level container. Slot 1 picks the handler, slot 0
        // is passed on as len, and slot 3 (state2) is the child's end. Later branches read what
        // earlier ones stored. readShowRange uses the numberFrom set by a 1001 record, and the
        // 1035 branch uses the page ids from that record too, so those values only take effect
        // when the 1001 record comes first.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int len = headers[0];
        int state2 = headers[3];

        if (state == 1001) {
            readDocumentSize();
        } else if (state == 1033) {
            parseSlideRecords(state2);
        } else if (state == 1010) {
            // The settings child is read twice. parseSettingsRecord walks it and may set
            // savedPosition; the string pair is then read from that saved spot up to the same end.
            parseSettingsRecord(state2);
            if (savedPosition != 0) {
                stream.seek(savedPosition);
                String[] pair = new String[2];
                readStringPair(state2, pair, true);
                // Only a pair with at least one entry reaches the helper. Entries that stay null
                // mean no 4026 or matching 4050 record was found.
                if (pair[0] != null || pair[1] != null) {
                    helper.setPunctuation(pair);
                }
            }
            // Restores the child's end, because readStringPair can stop early and leave the stream
            // inside the record.
            stream.seek(state2);
        } else if (state == 2020) {
            readSlideListRecords(state2);
        } else if (state == 1035) {
            // Reads the drawing container through the shared SlideRecordReader. The two page ids
            // from readDocumentSize are then handed to the helper, width with argument 3 and
            // height with 2.
            drawingContainer.readRecord(null, false, null);
            int index;
            if (pageWidthUnits != 0) {
                index = pageWidthUnits;
                helper.objectId = index;
                helper.readSlideRecord(3);
            }
            if (pageHeightUnits != 0) {
                index = pageHeightUnits;
                helper.objectId = index;
                helper.readSlideRecord(2);
            }
        } else if (state == 4080) {
            helper.readSlideContainer(len, state2);
        } else if (state == 2000) {
            // pendingStyles holds groups of four ints: a stream position, two arguments for
            // readBulletRecords and a key for cell 101. size >> 2 is the group count, so size 8
            // gives groups at c = 0 and c = 4, and two extra trailing ints would be ignored.
            if (helper.pendingStyles != null) {
                len = helper.pendingStyles.size() >> 2;
                for (int i = 0; i < len; i++) {
                    int c = i << 2;
                    stream.seek(helper.pendingStyles.get(c));
                    helper.readBulletRecords(helper.pendingStyles.get(c + 1), helper.pendingStyles.get(c + 2));
                    // currentSlide is set after the bullet read of each group, so it holds the
                    // slide of the last group when the loop ends.
                    helper.currentSlide = (BasicSlide) context.document.getCellObjectForFC(101, helper.pendingStyles.get(c + 3));
                }
            }
        } else if (state == 4057) {
            helper.readHeaderFooterFormat(state2, len);
        } else if (state == 1025) {
            readShowRange();
        } else if (state == 1040) {
            // Custom Show 容器
            parseCustomShows(state2);
            // Cleared so a later readCustomShowList cannot attach slide ids to a show from this
            // container.
            customShow = null;
        } else if (state == 6000) {
            // Print setting 记录
            readPrintSettings();
        }

        // Seeks to the child's end whatever the handler consumed. This keeps the sibling walk
        // aligned when a handler stops early or swallows an exception.
        stream.seek(state2);
        if (stream.getPosition() < limit) {
            parseRecord(limit, drawingContainer);
        }
    }

    /**
     * Turns collected guide positions into floats. Each value is shifted right by 3, i.e. divided
     * by 8 rounding down: 4000 gives 500.0 and -9 gives -2.0. state 0 writes slide guides and any
     * other value writes note guides. iList feeds the H setters and iList1 the V setters. Each
     * list is cleared after use, and an empty or null list leaves the presentation unchanged.
     */
    private void applyGuideLines(int state, IntList iList, IntList iList1) {
        if (iList != null) {
            int count = iList.size();
            if (count > 0) {
                float[] guideLines = new float[count];
                for (int i = 0; i < count; i++) {
                    guideLines[i] = iList.get(i) >> 3;
                }
                if (state == 0) {
                    presentation.setSlideGuideLineH(guideLines);
                } else {
                    presentation.setNoteGuideLineH(guideLines);
                }
                iList.clear();
            }
        }

        if (iList1 != null) {
            int count = iList1.size();
            if (count > 0) {
                float[] guideLines = new float[count];
                for (int i = 0; i < count; i++) {
                    guideLines[i] = iList1.get(i) >> 3;
                }
                if (state == 0) {
                    presentation.setSlideGuideLineV(guideLines);
                } else {
                    presentation.setNoteGuideLineV(guideLines);
                }
                iList1.clear();
            }
        }
    }

    /**
     * 解析 view 数据。
     */
    private void parseViewRecord(int limit) throws IOException {
        // Reads children of a view container and routes each by type. Slot 0 is kept as length
        // because it selects between the slide and the notes/handout variants of a ViewSetting
        // record.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int length = headers[0];
        int skip = headers[3];

        if (state == 1044) {
            // SplitterLayout
            readSplitterLayout(skip);
        } else if (state == 1018) {
            // ViewSetting
            IntList temp1 = new IntList();
            IntList temp2 = new IntList();
            // Slot 0 of 0 reads settings as handler 0, which sets slide fit and zoom, and applies
            // guides as slide guides. 0x10 uses handler 1 for handout fit and zoom, with the
            // guides going to the note setters. Any other value reads nothing.
            if (length == 0) {
                readViewSettings(skip, 0, temp1, temp2);
                // guide line
                applyGuideLines(0, temp1, temp2);
            } else if (length == 0x10) {
                readViewSettings(skip, 1, temp1, temp2);
                applyGuideLines(1, temp1, temp2);
            }
        } else if (state == 1031) {
            // The three zoom records share readZoomPercent, which returns 0 when the inner record
            // is not 1021.
            int result = readZoomPercent(skip);
            presentation.setOutlineZoom(result);
        } else if (state == 1043) {
            int result = readZoomPercent(skip);
            presentation.setNoteZoom(result);
        } else if (state == 1032) {
            int result = readZoomPercent(skip);
            presentation.setSlideSortZoom(result);
        } else if (state == 1023) {
            // VBA project 记录
            readVbaProject(skip);
        } else if (state == 5000) {
            // 5000 children hold grid and meeting-detail records, handled by parseAuxRecords.
            parseAuxRecords(skip);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseViewRecord(limit);
        }
    }

    /**
     * Scans siblings for a 2000 record and parses its children as view records. Skipped records
     * advance by their end offset, and the recursion continues the scan from there. load runs this
     * before parseRecord, so view defaults and view records are applied before the main pass. In
     * that later pass parseRecord gives the same 2000 type a different meaning.
     */
    private void findViewRecord(int limit) throws IOException {
        while (stream.getPosition() < limit) {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] headers = context.recordHeader;
            int state = headers[1];
            int skip = headers[3];

            if (state == 2000) {
                parseViewRecord(skip);
                break;
            } else {
                stream.seek(skip);
                findViewRecord(limit);
            }
        }
    }

    /**
     * Reads one media container. count 12 builds a PGCDTrack and any other value builds a PGMedia
     * marked as video, so 5 and 6 act the same. omitCount starts at the container's content
     * length. Each header costs 8, and a child whose slot 4 is not 15 also costs its length and is
     * skipped. A slot 4 of 15 makes the next header read come from inside that child. The loop
     * runs while the budget is zero or more, and seek(limit) then puts the stream at the container
     * end.
     */
    private void readMediaRecord(int count, int omitCount, int limit) throws IOException {
        int uid = 0;
        Media media = null;

        do {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] hdr = context.recordHeader;
            int state = hdr[1];
            int length = hdr[2];
            int skip = hdr[3];
            int len = hdr[4];

            // A 4100 child must come first. The 4114, 4115 and 4026 branches call methods on
            // media, which is null until this branch runs.
            if (state == 4100) {
                // MediaUID
                uid = stream.readInt();
                short flag = stream.readShort();
                if (count == 12) {
                    media = new PGCDTrack();
                } else {
                    PGMedia pgMedia = new PGMedia();
                    media = pgMedia;
                    pgMedia.setPGVideo(true);
                }

                // Bits 0, 1 and 2 of the flag short switch on loop, rewind and narration. Clear
                // bits leave the media defaults alone.
                if (BitFlags.isBitSet(flag, 0)) {
                    // MediaRepeat
                    media.setLoop(true);
                }

                if (BitFlags.isBitSet(flag, 1)) {
                    // MediaRewind
                    media.setRewind(true);
                }

                if (BitFlags.isBitSet(flag, 2)) {
                    media.setNarration(true);
                }

                // 存储媒体
                if (context.colorStore == null) {
                    context.colorStore = new IntObjectMap();
                }

                context.colorStore.put(uid, media);
            } else if (state == 4114) {
                // Only the low byte of each int is kept, so 0x1234 becomes 0x34, which is 52.
                int media_start = stream.readInt() & 0xff;
                media.setStart(media_start);
                int media_end = stream.readInt() & 0xff;
                media.setEnd(media_end);
            } else if (state == 4115) {
                // SoundCollectionIndex
                int type = stream.readInt();
                // styleStore maps sound ids to temp file paths and is filled by readSoundFiles.
                // When the id resolves, the media gets that path. The cast fails for a PGCDTrack,
                // and the catch then falls back to setFileName.
                if (context.styleStore != null) {
                    Object value = context.styleStore.get(type);
                    if (value != null) {
                        try {
                            ((PGMedia) media).setMediaFileName((String) value, true);
                        } catch (Exception e) {
                            media.setFileName((String) value);
                        }

                    } else {
                        // With no path for the id, the Integer id replaces the Media stored under
                        // uid in colorStore.
                        context.colorStore.put(uid, type);
                    }
                } else {
                    context.colorStore.put(uid, type);
                }
            } else if (state == 4026) {
                // A name given inline goes through the same PGMedia-or-plain setter fallback as a
                // resolved sound path.
                String name = stream.readString(length / 2, 1);
                try {
                    ((PGMedia) media).setMediaFileName(name, true);
                } catch (Exception e) {
                    media.setFileName(name);
                }
            }

            // Header size of 8 matches the mark - 8 rewind in load.
            omitCount -= 8;
            if (len != 15) {
                omitCount -= length;
                stream.seek(skip);
            }
        } while (omitCount >= 0);

        stream.seek(limit);
    }

    /**
     * 解析自定义放映列表。
     *
     * @param limit limit
     */
    private void parseCustomShows(int limit) {
        // Walks the custom show container and reads each 1041 child as one show list. Every
        // exception is swallowed, so a malformed list ends the walk quietly. parseRecord still
        // seeks to the container end afterwards.
        try {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] hdr = context.recordHeader;
            int state = hdr[1];
            int skip = hdr[3];

            if (state == 1041) {
                readCustomShowList(skip);
            }

            stream.seek(skip);
            if (stream.getPosition() < limit) {
                parseCustomShows(limit);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Reads five bytes of print settings in order: content, colour mode, hide-slide, fit-to-paper
     * and border. The use flag is set first, so it stays on even if a later read fails and the
     * catch drops the rest.
     */
    private void readPrintSettings() {
        try {
            presentation.setUsePrintSetting(true);
            int content = stream.readByte();
            // Content bytes 2 to 6 map to 1 to 5, and everything else maps to 0, including 1 and
            // negative signed bytes. For example, 3 becomes 2.
            if (content > 1 && content <= 6) {
                content--;
            } else {
                content = 0;
            }
            presentation.setPrintContent(content);

            int value = stream.readByte();
            // 打印色彩
            if (value == 0) {
                value = 2;
            } else if (value != 1) {
                value = 0;
            }
            presentation.setPrintColorMode(value);

            // 打印时隐藏幻灯片
            presentation.setPrintHideSlide(stream.readByte() != 0);

            // 缩放到纸张
            presentation.setPrintFitPapper(stream.readByte() != 0);

            // 根据纸张打印框
            presentation.setPrintBorder(stream.readByte() != 0);

        } catch (Exception ex) {

        }
    }

    /**
     * 读取幻灯片播放的范围。
     */
    private void readShowRange() {
        // Reads the show range record: pen colour, 4 reserved bytes, start and end shorts, a
        // 64-byte name field, then a flags short and 2 more bytes. Any exception is swallowed,
        // leaving whatever was already set.
        try {
            readPenColor();
            // reserved
            stream.seekRelative(4);
            int start = stream.readShort();
            // Clamps start to 1 .. slide count. Without flagStatic the count is
            // slideRecords.size() / 5, because the helper keeps five entries per slide; with it,
            // helper.slideCount is used. With 20 entries and a start of 7, start becomes 4, and
            // with numberFrom 10 showStart is 4 + 10 - 1 = 13.
            if (start < 1) {
                start = 1;
            } else if (!PptImporter.flagStatic) {
                if (start > helper.slideRecords.size() / 5) {
                    start = helper.slideRecords.size() / 5;
                }
            } else if (start > helper.slideCount) {
                start = helper.slideCount;
            }
            presentation.setShowStart(start + presentation.getNumberFrom() - 1);

            // The end value gets the same clamp and the same numberFrom offset as start.
            int end = stream.readShort();
            if (end < 1) {
                end = 1;
            } else if (!PptImporter.flagStatic) {
                if (end > helper.slideRecords.size() / 5) {
                    end = helper.slideRecords.size() / 5;
                }
            } else if (end > helper.slideCount) {
                end = helper.slideCount;
            }
            presentation.setShowEnd(end + presentation.getNumberFrom() - 1);

            // The name is zero-terminated inside a fixed 64-byte field, so the read resumes at
            // mark + 64 whatever the name length. readString itself has no bound and relies on the
            // terminator.
            int mark = stream.getPosition();
            customShowName = readString();
            stream.seek(mark + 64);

            int flags = stream.readShort();
            stream.seekRelative(2);
            applyShowFlags(flags);
        } catch (Exception ex) {

        }
    }

    /**
     * 读取文档尺寸记录。
     *
     * @throws IOException 当读取出现问题时抛出。
     */
    private void readDocumentSize() throws IOException {
        // Slide width and height are scaled by toSlideUnits. The second pair is only compared:
        // when it is wider than tall the presentation is set transverse, and nothing here clears
        // that flag.
        int w = stream.readInt();
        int h = stream.readInt();

        presentation.setSlideWidth(toSlideUnits(w));
        presentation.setSlideHeight(toSlideUnits(h));

        int wt = stream.readInt();
        int ht = stream.readInt();
        if (wt > ht) {
            presentation.setTransverse(true);
        }
        stream.seekRelative(8);
        // Stored as int, so values of 2^31 and above turn negative but are still non-zero for the
        // 1035 check in parseRecord.
        pageWidthUnits = (int) stream.readUnsignedInt();
        pageHeightUnits = (int) stream.readUnsignedInt();
        presentation.setNumberFrom(stream.readShort());
        stream.readShort();
        stream.seekRelative(1);
        // 1 -- 表示不显示， 0 -- 表示显示
        presentation.setShowOnTitleSlide(stream.readUByte() != 1);

        stream.seekRelative(1);
        // Sets the shared context flag, which later importer code can read.
        context.hasAnimations = stream.readUByte() == 1;
    }

    /**
     * 解析记录。
     */
    private void parseSettingsRecord(int limit) throws IOException {
        // Walks the settings container. 2005 collects font records into a new strings vector. 4009
        // with a 10-byte body reads a language id, and 4003 goes to the helper. 4040 only records
        // its position, because its string pair is read afterwards by parseRecord.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state2 = headers[3];
        int state = headers[1];

        if (state == 2005) {
            strings = new Vector<String>();
            readTextRecord(state2);
        } else if (state == 4009) {
            if (headers[2] == 10) {
                // reserved1
                stream.seekRelative(2);
                // reserved2
                stream.seekRelative(2);
                // reserved3
                stream.seekRelative(2);
                // LanguageID
                helper.outlineBuilder.languageId = stream.readShort();

                // The second short is read only when the first id is 1033, because &&
                // short-circuits. 1033 followed by 2052 keeps 1033. Otherwise the ids 1033, 2057
                // and 0 become 2052, so 1033 followed by 1041 ends as 2052, and other ids stay as
                // read.
                if (helper.outlineBuilder.languageId == 1033 && stream.readShort() == 2052) {
                    helper.outlineBuilder.languageId = 1033;
                } else if (helper.outlineBuilder.languageId == 1033 || helper.outlineBuilder.languageId == 2057 || helper.outlineBuilder.languageId == 0) {
                    helper.outlineBuilder.languageId = 2052;
                }
            }
        } else if (state == 4003) {
            helper.readOutlineLevels();
        } else if (state == 4040) {
            savedPosition = stream.getPosition();
        }

        stream.seek(state2);
        if (stream.getPosition() < limit) {
            parseSettingsRecord(limit);
        }
    }

    /**
     * 读取字体 id 映射记录。
     */
    private void readSlideTimingRecord(int limit) throws IOException {
        // For a 4035 record stores {value1, value2, index} in fontStore under fontId. index is 0
        // when the first int is 1 and 1 for any other value. A repeated fontId overwrites the
        // earlier entry. Other record types only advance the stream.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int skip = headers[3];
        PptImporter context1 = context;
        if (state == 4045) {
            stream.seekRelative(4);
        } else if (state == 4035) {
            if (context1.fontStore == null) {
                context1.fontStore = new IntObjectMap();
            }
            int index = stream.readInt() == 1 ? 0 : 1;
            // reserved
            stream.seekRelative(4);
            int fontId = stream.readInt();
            int value1 = stream.readInt();
            int value2 = stream.readInt();
            context.fontStore.put(fontId, new int[]{value1, value2, index});
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readSlideTimingRecord(limit);
        }
    }

    /**
     * 幻灯片名字记录。
     */
    private void readSlideNameRecord(int limit, int index) throws IOException {
        // A 4051 record maps its unsigned id to the current slideIndex in colorStore. The id is
        // then passed down the recursion, so a later 4026 sibling's string is stored in slideNames
        // under that id. Until a 4051 record is seen the id is -1 and names are dropped.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int skip = headers[3];
        PptImporter context1 = context;
        if (state == 4051) {
            if (context1.colorStore == null) {
                context1.colorStore = new IntObjectMap();
            }
            index = (int) stream.readUnsignedInt();
            context.colorStore.put(index, slideIndex);
        } else if (state == 4026) {
            if (index != -1) {
                if (context1.slideNames == null) {
                    context1.slideNames = new HashMap<Integer, String>();
                }
                // The string length comes straight from the header slot, so this read depends on
                // recordHeader not having been overwritten since this record's header.
                context.slideNames.put(index, stream.readString(context.recordHeader[2] / 2, 1));
            }
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readSlideNameRecord(limit, index);
        }
    }

    /**
     * 解析幻灯片相关记录。
     */
    private void parseSlideRecords(int limit) throws IOException {
        // Walks the slide list iteratively rather than by recursion. Each handler gets its child's
        // end, and the stream is moved there afterwards whatever was read. slideIndex is raised
        // before each 4055 child is read, so the first slide's names and ids use index 0.
        while (stream.getPosition() < limit) {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] headers = context.recordHeader;
            int state = headers[1];
            int skip = headers[3];

            if (state == 4044 || state == 4046) {
                readSlideTimingRecord(skip);
            } else if (state == 4055) {
                slideIndex++;
                readSlideNameRecord(skip, -1);
            } else if (state == 4078) {
                readSlideTimingRecord(skip);
            } else if (state == 4102 || state == 4103) {
                // 视频
                readMediaRecord(6, headers[2], skip);
            } else if (state == 4073 || state == 4074 || state == 4075) {
                readMediaRecord(6, headers[2], skip);
            } else if (state == 4110) {
                // CD 音轨
                readMediaRecord(12, headers[2], skip);
            } else if (state == 4109 || state == 4111 || state == 4112) {
                readMediaRecord(5, headers[2], skip);
            }
            stream.seek(skip);
        }
    }

    /**
     * 读取记录，获得对象 id 与字符串在文档中的位置。
     */
    private void readOffsetMap(int limit) throws IOException {
        // Maps each 4015 record to the stream position just after its two leading ints. The key
        // text is "place,key,length", where place is the first int minus 256 and length is header
        // slot 0; ints 260 and 7 with slot 0 of 0 give "4,7,0". The do-while reads at least one
        // header even when the start is already at limit. stringIndex must exist first, and
        // parseDocumentRecords creates it.
        do {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] hdr = context.recordHeader;
            int state = hdr[1];
            int length = hdr[0];
            int skip = hdr[3];

            if (state == 4015) {
                int place = stream.readInt() - 256;
                int key = stream.readInt();
                int index = stream.getPosition();

                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                } else {
                    textBuffer.setLength(0);
                }
                // The key is built in the shared textBuffer, which readString and readTextRecord
                // also reset and reuse.
                textBuffer.append(place).append(',').append(key).append(',').append(length);

                context.stringIndex.put(textBuffer.toString(), index);
            }

            stream.seek(skip);
        } while (stream.getPosition() < limit);
    }

    /**
     * Looks for a 4026 string equal to "minutes" in any letter case and reads the record right
     * after it as the meeting detail text. skip still holds the end of the first string record, so
     * the detail record is reached again as the next sibling.
     */
    private void readMeetingDetail(int limit) throws IOException {
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int length = hdr[2];
        int skip = hdr[3];

        if (state == 4026) {
            String info = stream.readString(length / 2, 1);
            if (info.equalsIgnoreCase("minutes")) {
                ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
                String name = stream.readString(context.recordHeader[2] / 2, 1);
                presentation.setMeetingDetail(name);
            }
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readMeetingDetail(limit);
        }
    }

    /**
     * 解析文档内不同的视图。
     *
     * @throws IOException 当读取出现问题时抛出。
     */
    public void parseAuxRecords(int limit) throws IOException {
        // Dispatches 5002 children to the grid reader and 5001 children to the meeting reader,
        // recursing over siblings until limit.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int skip = headers[3];

        if (state == 5002) {
            parseGridRecords(skip);
        } else if (state == 5001) {
            // MeetingDetail
            readMeetingDetail(skip);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseAuxRecords(limit);
        }
    }

    /**
     * 解析视图设置数据。
     */
    public void readViewSettings(int limit, int handler, IntList temp1, IntList temp2) throws IOException {
        // Reads one view-settings container. handler 0 targets slide fit and zoom, any other value
        // targets handout fit and zoom. Guide entries go into the caller's lists for
        // applyGuideLines.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int skip = hdr[3];

        if (state == 1021) {
            int divide = stream.readInt();
            int dividend = stream.readInt();
            // Zoom percent is truncated: 2 and 3 give 66. A 0/0 ratio gives NaN, which the cast
            // turns into 0, so fit is chosen.
            int t = (int) (divide * 100.0 / dividend);
            // reserved
            stream.seekRelative(10 + 10 + 10 + 10);
            int viewType = stream.readUByte();

            if (handler == 0) {
                // slide
                if (viewType != 0 || t <= 0) {
                    presentation.setSlideFit(true);
                } else {
                    presentation.setSlideFit(false);
                    presentation.setSlideZoom(t);
                }
            } else {
                if (viewType != 0 || t <= 0) {
                    presentation.setHandoutFit(true);
                } else {
                    presentation.setHandoutFit(false);
                    presentation.setHandoutZoom(t);
                }
            }
        } else if (state == 1019) {
            // GuideEntry
            int type = stream.readInt();
            // Entry type 0 goes to temp1, later applied by the H setters; any other type goes to
            // temp2 for the V setters.
            if (type == 0) {
                temp1.add(stream.readInt());
            } else {
                temp2.add(stream.readInt());
            }
        } else if (state == 1022) {
            // reserved
            stream.seekRelative(1);
            presentation.setGridAlign(stream.readByte() == 1);
            presentation.setShapeAlign(stream.readByte() == 1);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readViewSettings(limit, handler, temp1, temp2);
        }
    }

    /**
     * 读取声音文件路径，并把内嵌的声音数据写入文件。
     */
    public void readSoundFiles(int len, int limit) throws IOException {
        // Walks a sound container and resolves each sound's file path in the temp folder. The path
        // in url carries over between entries. For 4026 strings, slot 0 says how the string is
        // used: 0 starts a new path from the name, 16 appends to it, and 32 gives the id under
        // which url is stored in styleStore. A 2023 record's bytes are written to url. The byte
        // budget and 8-byte header cost work as in readMediaRecord.
        String url = null;
        do {
            ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
            int[] hdr = context.recordHeader;
            int state = hdr[1];
            int length = hdr[2];
            int skip = hdr[3];
            PptImporter pptImporter = context;

            if (state == 4026) {
                String name = stream.readString(length / 2, 1);
                int info = context.recordHeader[0];
                if (info == 0) {
                    url = BitFlags.getTempPath().concat(name);
                    // A name that resolves outside the temp folder, such as "../x.wav", is
                    // replaced by a freshly created temp .wav file.
                    boolean valid = isInsideFolder(url, BitFlags.getTempPath());
                    if (!valid) {
                        url = BitFlags.createTempFile(BitFlags.getTempPath(), ".wav").getAbsolutePath();
                    }
                } else if (info == 16 && url != null) {
                    // The suffix is appended only when url does not already end with it, ignoring
                    // case. The result is kept only if it still lies inside the temp folder.
                    if (!url.toLowerCase().endsWith(name.toLowerCase())) {
                        String candidate = url + name;
                        if (isInsideFolder(candidate, BitFlags.getTempPath())) {
                            url = candidate;
                        }
                    }
                } else if (info == 32) {
                    int re = NumberUtil2.parseInt(name, 0);
                    if (pptImporter.styleStore == null) {
                        pptImporter.styleStore = new IntObjectMap();
                    }
                    // An id with no path yet is not stored. readMediaRecord then keeps the numeric
                    // id in colorStore instead of a file name.
                    if (url != null) {
                        pptImporter.styleStore.put(re, url);
                    }
                }

            } else if (state == 2023) {
                if (url != null) {
                    File f = new File(url);
                    // Data is written only when the file does not exist, so two sounds with the
                    // same resolved path share the first one's bytes. Copy errors are swallowed,
                    // and the finally block closes the output.
                    if (!f.exists()) {
                        RandomAccessStream ras = null;
                        try {
                            ras = BitFlags.openStream(url, "rw", MainControl.isWeb);
                            CommonFiles.copyBytes(stream, ras, length);
                        } catch (Exception ex) {

                        } finally {
                            if (ras != null) {
                                ras.close();
                                ras = null;
                            }
                        }
                    }
                }

            }
            len -= 8;
            if (context.recordHeader[4] != 15) {
                len -= length;
                stream.seek(skip);
            }
        } while (len >= 0);

        stream.seek(limit);
    }

    /**
     * 判断路径是否位于指定文件夹之内。
     */
    private static boolean isInsideFolder(String path, String folder) {
        // Canonicalises both paths, which resolves ".." and links, then climbs the parents of path
        // until one equals folder. For folder /tmp, "/tmp/a/b.wav" returns true and
        // "/tmp/../b.wav" returns false. A path equal to the folder itself returns false, because
        // the climb starts at its parent. Any exception also returns false.
        try {
            File base = new File(folder).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(base)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * 解析声音和媒体文件。
     */
    public void readSlideListRecords(int limit) throws IOException {
        // 2021 replaces styleStore with a new map sized from the stored count, dropping earlier
        // entries. 2022 reads one sound container. readMediaRecord only resolves sound names if
        // these records were read before the media records.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int skip = headers[3];
        PptImporter context1 = context;

        if (state == 2021) {
            int count = stream.readInt();
            context1.styleStore = new IntObjectMap(count);
        } else if (state == 2022) {
            readSoundFiles(headers[2], skip);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readSlideListRecords(limit);
        }
    }

    /**
     * 解析 VBA 项目
     */
    public void readVbaProject(int limit) throws IOException {
        // For a 1024 child, looks up the persist id in the persist directory, jumps to that offset
        // and reads the record there. If it is a 4113 record, all of its bytes are stored through
        // NameManager under "VBA_PG" for this document's id. A missing id reads nothing, and the
        // stream is afterwards returned to this child's end.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int skip = hdr[3];

        if (state == 1024) {
            int offset = stream.readInt();
            Object idOffset = context.persistDirectory.get(ColorUtil.valueOf(offset));
            if (idOffset != null) {
                stream.seek((Integer) idOffset);
                ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
                hdr = context.recordHeader;
                state = hdr[1];
                int length = hdr[2];
                if (state == 4113) {
                    byte[] buf = new byte[length];
                    stream.readBytes(buf, 0, length);

                    DoorsWorkbook dwb = context.document.getParent();
                    new NameManager().storeBytes(dwb, context.document.getID(), buf, "VBA_PG");
                }
            }
        }
        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseAuxRecords(limit);
        }
    }

    /**
     * 读取显示比例记录。
     */
    public int readZoomPercent(int limit) throws IOException {
        // Returns divide * 100 / dividend truncated, so 1 and 3 give 33. The defaults 0 and 100
        // make a non-1021 record return 0. The stream ends at limit whether or not the inner
        // record was read.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int state = context.recordHeader[1];
        int divide = 0;
        int dividend = 100;

        if (state == 1021) {
            divide = stream.readInt();
            dividend = stream.readInt();
        }

        stream.seek(limit);

        return (int) (divide / (dividend * 1.0) * 100);
    }

    /**
     * 读取分割布局。
     */
    public void readSplitterLayout(int limit) throws IOException {
        // Reads the splitter record: two width ratios, two height ratios, two mode bytes and a
        // flag short. Later steps overwrite earlier ones, so the order matters. The ratios are set
        // first, then the outline and slide modes, then flag bit 9, and bit 0 last of all.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int skip = hdr[3];
        if (state == 1045) {
            float dividend0 = (float) stream.readInt();
            float dividend1 = (float) stream.readInt();
            float divide0 = (float) stream.readInt();
            float divide1 = (float) stream.readInt();
            // -1 - x + 1 equals -x, so a negative numerator is folded to its magnitude: -300
            // becomes 300.
            if (dividend0 < 0) {
                dividend0 = -1f - dividend0 + 1f;
            }
            if (divide0 < 0) {
                divide0 = -1f - divide0 + 1f;
            }
            byte outlineMode = stream.readByte();
            byte slideMode = stream.readByte();
            short flag = stream.readShort();
            int outlineTab;

            boolean closeSlide;
            // With bit 8 set, outline mode 0 selects tab 1 and marks closeSlide; any other mode
            // selects tab 0. With bit 8 clear, tab 1 is used and closeSlide stays false.
            if (BitFlags.isBitSet(flag, 8)) {
                outlineTab = outlineMode == 0 ? 1 : 0;
                closeSlide = outlineTab != 0;
            } else {
                outlineTab = 1;
                closeSlide = false;
            }
            presentation.setOutlineTabIndex(outlineTab);
            // 设置区域宽度
            float division = dividend0 / dividend1;
            if (division != 0) {
                if (outlineTab == 0) {
                    presentation.setVSplitScale(division);
                } else {
                    presentation.setSortVSplitScale(division);
                }
            }
            // 设置区域高度
            division = divide0 / divide1;
            if (division != 0) {
                // closeSlide sends the height ratio to the outline split, like tab 0, and also
                // pins the sorter height split to a fixed value.
                if (outlineTab == 0 || closeSlide) {
                    presentation.setHSplitScale(division);
                    if (closeSlide) {
                        presentation.setSortHSplitScale(.9466f);
                    }
                } else {
                    presentation.setSortHSplitScale(division);
                }
            }
            // View type
            if (outlineMode == 0) {
                if (outlineTab == 0) {
                    presentation.setVSplitPositionForOutline(2);
                } else {
                    if (closeSlide) {
                        presentation.setVSplitPositionForBrowse(0);
                        presentation.setSortVSplitScale(.15f);
                    } else {
                        presentation.setVSplitPositionForBrowse(2);
                    }
                }
            } else if (outlineMode == 2) {
                if (outlineTab == 0) {
                    presentation.setVSplitPositionForOutline(0);
                    presentation.setVSplitScale(.75f);
                } else {
                    presentation.setVSplitPositionForBrowse(0);
                    presentation.setSortVSplitScale(.267f);
                }
            }
            if (slideMode == 0) {
                if (outlineTab == 0) {
                    presentation.setHSplitScale(.335f);
                } else {
                    presentation.setSortHSplitScale(.335f);
                }
            } else if (slideMode == 2) {
                if (outlineTab == 0) {
                    presentation.setHSplitScale(.995f);
                } else {
                    presentation.setSortHSplitScale(.995f);
                }
            }

            if (BitFlags.isBitSet(flag, 9)) {
                if (outlineTab == 0) {
                    presentation.setVSplitPositionForOutline(1);
                } else {
                    presentation.setVSplitPositionForBrowse(1);
                }
            }

            // Bit 0 is applied last. It overrides the ratios and positions set above for the
            // active tab.
            if (BitFlags.isBitSet(flag, 0)) {
                if (outlineTab == 0) {
                    presentation.setVSplitPositionForOutline(1);
                    presentation.setHSplitScale(.995f);
                    presentation.setVSplitScale(0f);
                } else {
                    presentation.setVSplitPositionForBrowse(1);
                    presentation.setSortHSplitScale(.995f);
                    presentation.setSortVSplitScale(0);
                }
            }
        }
        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseViewRecord(limit);
        }
    }

    /**
     * 释放资源。
     */
    public void release() {
        // Drops the helper after releasing its outline builder, and clears the strings vector and
        // every other reference. load calls this before throwing on a bad header. A later load
        // sets the stream, context, presentation and helper again.
        if (helper != null) {
            if (helper.outlineBuilder != null) {
                helper.outlineBuilder.release();
                helper.outlineBuilder = null;
            }
            helper.dispose();
            helper = null;
        }
        presentation = null;
        helper = null;
        if (strings != null) {
            strings.clear();
            strings = null;
        }
        stream = null;
        customShowName = null;
        customShow = null;
        context = null;
        textBuffer = null;
    }

    /**
     * 读取自定义放映列表。
     */
    public void readCustomShowList(int limit) throws IOException {
        // A non-empty 4026 string starts a new CustomShow; an empty one keeps the current show. A
        // 1042 record holds length / 4 ints. Each minus 256 is looked up in
        // helper.slideIndexByKey, the same offset readOffsetMap uses. The show is stored under 81
        // at the next customShowIndex, where load searches for it by name.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] hdr = context.recordHeader;
        int state = hdr[1];
        int length = hdr[2];
        int skip = hdr[3];
        if (state == 4026) {
            String name = stream.readString(length / 2, 1);
            if (name != null && name.length() > 0) {
                customShow = new CustomShow();
                customShow.setName(name);
            }
        } else if (state == 1042) {
            int len = length / 4;
            Vector<Integer> urls = new Vector<Integer>(len);
            while (--len >= 0) {
                int place = stream.readInt() - 256;
                // A key missing from slideIndexByKey makes get return null and intValue throw.
                // parseCustomShows swallows that and stops reading the remaining lists.
                urls.addElement(helper.slideIndexByKey.get(place).intValue());
            }
            customShow.setSlideID(urls);
            context.auxSheet.setCellObjectForFC(81, customShowIndex++, customShow);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            readCustomShowList(limit);
        }
    }

    /**
     * 读取演示时笔尖颜色。
     */
    public void readPenColor() throws IOException {
        // Reads a 4-byte colour value whose fourth byte selects the meaning. 254 means the first
        // three bytes are RGB, so the code steps back 4 and reads them, ending at the same
        // position. 0 to 7 sets a colour index and returns, leaving the pen colour as it was. Any
        // other value falls back to the default colour. Both colour cases reset the index to -1.
        stream.seekRelative(3);
        int index = stream.readUByte();
        if (index == 254) {
            stream.seek(stream.getPosition() - 4);
            int r = stream.readUByte();
            int g = stream.readUByte();
            int b = stream.readUByte();
            stream.seekRelative(1);

            presentation.setPenColor(ColorUtil.toColor(r, g, b));
        } else {
            if (index >= 0 && index <= 7) {
                // 颜色索引
                presentation.setPenColorIndex(index);
                return;
            }

            presentation.setPenColor(ColorUtil.DEFAULT_COLOR);
        }

        presentation.setPenColorIndex(-1);
    }

    /**
     * Each set bit changes one show setting and clear bits keep the defaults, except bit 0, where
     * clear means manual. List type is 1 for 0x04, 2 for 0x08 (which wins when both are set), and
     * 0 for neither. So 0x0C gives list type 2, and 0x81 gives a looping, non-manual show with
     * list type 0.
     */
    public void applyShowFlags(int flags) {
        if ((flags & 0x01) == 0) {
            presentation.setManualShow(true);
        }
        if ((flags & 0x02) == 0x02) {
            presentation.setShowWithAnimation(false);
        }
        if ((flags & 0x04) == 0x04) {
            presentation.setListType(1);
        }
        if ((flags & 0x08) == 0x08) {
            presentation.setListType(2);
        }

        if ((flags & 0x04) != 0x04 && (flags & 0x08) != 0x08) {
            presentation.setListType(0);
        }
        if ((flags & 0x20) == 0x20) {
            presentation.setShowType(1);
        }
        if ((flags & 0x40) == 0x40) {
            presentation.setShowWithNarration(false);
        }
        if ((flags & 0x80) == 0x80) {
            presentation.setShowLoop(true);
        }
    }

    /**
     * Reads the whole document container. The header found at persist entry 1 must have slot 4 of
     * 15 and type 1000, otherwise the reader is released and ConvertException(3) is thrown. View
     * defaults are set before parsing so records can override them. The view pass and the full
     * dispatch then run in turn, followed by post-processing of custom shows, sounds, list levels
     * and pages.
     */
    public void load(RandomAccessStream stream, Presentation presentation, PptImporter context) throws IOException, ConvertException {
        this.stream = stream;
        this.context = context;
        // The persist directory value is cast to Integer, so a missing entry 1 fails here with a
        // NullPointerException.
        stream.seek((Integer) context.persistDirectory.get(1));
        ShapeKindCheck.readRecordHeader(this.stream, context.recordHeader);
        int[] headers = context.recordHeader;
        if (headers[4] != 15 || headers[1] != 1000) {
            release();
            throw new ConvertException(3);
        }
        this.presentation = presentation;
        // 默认的视图数据。
        presentation.setNoteZoom(100);
        presentation.setOutlineZoom(33);
        presentation.setSlideSortZoom(66);
        presentation.setSlideFit(true);
        presentation.setHandoutFit(true);
        presentation.setOutlineTabIndex(1);
        // 实例化
        helper = new PptSlideReader(this, this.stream, presentation, context);
        // The header is 8 bytes, so mark is the container's start. The second read restores
        // recordHeader after findViewRecord has overwritten it.
        int mark = this.stream.getPosition() - 8;
        findViewRecord(context.recordHeader[3]);
        this.stream.seek(mark);
        ShapeKindCheck.readRecordHeader(this.stream, context.recordHeader);
        parseRecord(context.recordHeader[3], context.drawingContainer);
        // customShowName comes from readShowRange. Its index is the first stored show with an
        // equal name, e.g. 1 when the second of three shows matches. When there are no shows or
        // none match, a list type of 2 is reset to 0.
        if (customShowName != null) {
            int len = context.auxSheet.getColumnCount(81);
            if (len == 0 && presentation.getListType() == 2) {
                presentation.setListType(0);
            }
            for (int i = 0; i < len; i++) {
                if (customShowName.equals(((CustomShow) context.auxSheet.getCellObjectForFC(81, i)).getName())) {
                    presentation.setCustomListIndex(i);
                    break;
                } else if (i == len - 1) {
                    // 当前文档不存在该自定义放映的时候，取消所有
                    if (presentation.getListType() == 2) {
                        presentation.setListType(0);
                    }
                }
            }
        }

        helper.outlineBuilder.fixSlideIds();
        if (PptImporter.flagStatic) {
            helper.readNotePages();
        }
        if (context.sourceNames != null) {
            int len = context.sourceNames.size();
            String[] files = new String[len];
            for (int i = 0; i < len; i++) {
                files[i] = context.sourceNames.get(i);
            }
            presentation.setOtherSoundPath(files);
        }
        // Each index refers to a ListLevel at cell 53 of the aux sheet. Every one found has its
        // size percent set to 100, and missing cells are skipped.
        if (context.summaryStorage != null) {
            for (int i = context.summaryStorage.size() - 1; i >= 0; i--) {
                Object content = context.auxSheet.getCellObjectForFC(53, context.summaryStorage.get(i));
                if (content != null) {
                    ((ListLevel) content).setSizePercent(100);
                }
            }
        }
        if (context.documentSummaryStorage != null) {
            for (int i = context.documentSummaryStorage.size() - 1; i >= 0; i--) {
                Object content = context.auxSheet.getCellObjectForFC(53, context.documentSummaryStorage.get(i));
                if (content != null) {
                    // Attributes are copied into a new set, given "Times New Roman" as complex and
                    // latin font, and written back to the list level.
                    ESimpleAttributeSet set = new ESimpleAttributeSet(((ListLevel) content).getAttributes());
                    helper.attrManager.setComplexTextName(set, "Times New Roman");
                    helper.attrManager.setLatinName(set, "Times New Roman");
                    ((ListLevel) content).setAttributes(set.getAttributes(null));
                }
            }
        }

        // Without flagStatic, pending slides are read here and the page count is
        // slideRecords.size() / 5, or 0 when the list is null; so 15 entries give 3 pages.
        if (!PptImporter.flagStatic) {
            helper.readPendingSlides(1);
            if (helper.slideRecords != null) {
                presentation.setPageCount(helper.slideRecords.size() / 5);
            } else {
                presentation.setPageCount(0);
            }
        } else {
            helper.readNotePages();
        }
    }

    /**
     * 解析文档记录。
     */
    public void parseDocumentRecords(int limit) throws IOException {
        // 2040 creates a new shapeList and reads shapes into it. 4014 creates a new stringIndex
        // and fills it from offset records. 4040 reads a string pair with flag false. Each map is
        // replaced when its record repeats, so only the last such record's entries remain.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        PptImporter context1 = context;
        int[] headers = context1.recordHeader;
        int state = headers[1];
        int skip = headers[3];

        if (state == 2040) {
            context1.shapeList = new Vector<>();
            readSlideRecords(skip);
        } else if (state == 4014) {
            context1.stringIndex = new Hashtable<>();
            readOffsetMap(skip);
        } else if (state == 4040) {
            String[] pair = new String[2];
            readStringPair(skip, pair, false);
            if (pair[0] != null || pair[1] != null) {
                helper.setPunctuation(pair);
            }
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseDocumentRecords(limit);
        }
    }

    /**
     * Every child except 4015 is parsed as a shape. Its first 2 bytes are skipped and the
     * remaining length - 2 bytes are handed to ShapeParser, whose shape is added to shapeList. The
     * recursion compares skip with limit instead of the stream position.
     */
    public void readSlideRecords(int limit) throws IOException {
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        PptImporter context1 = context;
        int[] headers = context.recordHeader;
        int state = headers[1];
        int length = headers[2];
        int skip = headers[3];

        if (state != 4015) {
            stream.seekRelative(2);
            ShapeParser shap = new ShapeParser();
            shap.parse(stream, stream.getPosition(), length - 2, context.auxSheet.getParent());
            context1.shapeList.add(shap.getShape());
        }

        stream.seek(skip);
        if (skip < limit) {
            readSlideRecords(limit);
        }
    }

    /**
     * 读取字符串(MS UNICODE)
     *
     * @return 字符串。
     */
    public String readString() throws IOException {
        // Reads UTF-16 units until a zero unit, with no length bound. It reuses textBuffer, and
        // toString gives the caller its own string before the buffer is reset by the next read.
        if (textBuffer == null) {
            textBuffer = new StringBuffer();
        } else {
            textBuffer.setLength(0);
        }

        while (true) {
            short read = stream.readShort();
            if (read == 0) {
                break;
            }
            textBuffer.append((char) read);
        }

        return textBuffer.toString();
    }

    /**
     * 测量和网格记录。
     *
     * @param limit limit
     */
    public void parseGridRecords(int limit) throws IOException {
        // A 16-byte 4026 string is skipped to peek at the next record. If that record is 5003, the
        // int 12 bytes into it divided by 232240 becomes the grid spacing, so 464480 gives 2.0.
        // The stream then goes back to the string's end, so that 5003 record is visited again as
        // the next sibling and parsed as document records.
        ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
        int[] headers = context.recordHeader;
        int state = headers[1];
        int length = headers[2];
        int skip = headers[3];
        if (state == 4026) {
            if (length == 16) {
                stream.seekRelative(length);
                ShapeKindCheck.readRecordHeader(stream, context.recordHeader);
                if (context.recordHeader[1] == 5003) {
                    stream.seekRelative(12);
                    int intValue = stream.readInt();
                    presentation.setGridSpace(intValue / 232240.0F);
                    stream.seek(skip);
                }
            }
        } else if (state == 5003) {
            parseDocumentRecords(skip);
        }

        stream.seek(skip);
        if (stream.getPosition() < limit) {
            parseGridRecords(limit);
        }
    }
}
