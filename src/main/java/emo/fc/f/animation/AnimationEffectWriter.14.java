package emo.fc.f.animation;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import emo.fc.f.animation.FontCacheKey;
import emo.commonkit.CommonFiles;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CustomShowList;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.file.FileConstants;
import app.convert.BuildPolicy;
import emo.fc.document.CompoundFileWriter;
import emo.fc.document.DocumentStreamWriter;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeContext;
import emo.frame.shape.ShapeList;
import emo.frame.shape.SlideShapeWriter;
import emo.frame.shape.SoundShapeWriter;
import emo.commonkit.BitFlags;
import emo.file.ole.OleObject;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.HandoutMaster;
import emo.pg.model.slide.NoteMaster;
import emo.pg.model.slide.Slide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * PPT文档Writer
 */
public class AnimationEffectWriter implements FileDataWriter {

    public Vector<ShapeInfo> animationGroups;
    public HashMap<Integer, AnimationInfo> animationInfos;
    byte[] emptyBytes = {};
    public byte[] blankBytes = {};
    protected Vector records;
    private Vector items;
    private ShapeContext docContext;
    private int size;
    private String filePath;
    /** AnimationInfo 缓存 */
    private HashMap<AnimationInfo, Integer> animationIndex;
    /** 声音工具类 */
    private SoundShapeWriter soundWriter;
    private ShapeList shape;
    /** Pictures 流 */
    private RandomAccessStream outputStream;
    public Vector bitmaps;
    public Vector effectList;
    public Vector layoutList;
    public Vector masterGroupList;
    public Vector actions;
    private Presentation presentation;
    public IntList objectTable;
    public boolean enabled;
    private FontCacheKey currentUser;
    private RandomAccessStream currentUserOut;
    private Vector<Object[]> entries;
    public Vector<String> commandStrings;
    public IntList commentOffsets;
    public SlideTextWriter documentWriter;
    private int flags;
    private int counter;
    /** 用于计算校验和 */
    private int[][] crcTable;
    private boolean hasNotes;
    private String fontName;
    private String docName;
    private Vector<OleObject> oleObjects;
    private DoorsSheet auxSheet;
    private String auxSheetTitle;

    public CustomShowList customShows;

    private SlideShapeWriter masterSettings;

    private SlideWriter writer;
    private SlideWriter auxWriter;
    public boolean autoReveal;
    private int masterCount;
    private NoteMaster noteMaster;
    private DoorsSheet cellReader;
    private HandoutMaster handoutMaster;
    public int currentIndex;
    public byte[] defaultHeader = {0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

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
                        fields.append(out.getMark());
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
                                otherStream.setBoolAt(end, true);
                                CommonFiles.copy(otherStream, out, oleSize);
                                otherStream.close();
                                continue;
                            }
                        }
                        oleObjectStream.setBoolAt(end, true);
                        CommonFiles.copy(oleObjectStream, out, oleSize);
                    }
                } else {
                    File file = new File(command);
                    if (file.exists()) {
                        out.skipBytes(269549584);
                        out.skipBytes((int) file.length() + 4);
                        out.skipBytes(285212671);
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
                out.truncate(4);
            }
        } else {
            out.truncate(4);
        }
        out.skipBytes(50334364);
        out.truncate(4);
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
        int off = out.getMark();
        /** PPDrawing */
        FcShapeLayout.writePointPair(0x040C, 0xf,
                0, out);
        /** DgContainer */
        FcShapeLayout.writePointPair(0xF002, 0xf,
                0, out);
        int mark = out.getMark();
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
        out.truncate(16);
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
        out.truncate(4);
        out.writeInt(184572163);
        this.writeNotesSlide(out, slide, placeholderId);
        out.writeRange(mark + 20, out.getMark() - mark - 24);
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
        out.writeRange(mark - 4, out.getMark() - mark);
        out.writeRange(off + 4, out.getMark() - off - 8);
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
        out.skipTo(size << 4);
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
        this.writeViewProps(zoom, new byte[]{}, newViewProps ? 1 : 0, 0, out);
    }

    /**
     * 写入只含背景的幻灯片 PPDrawing 容器
     *
     * @param out   流
     * @param slide 幻灯片
     * @throws IOException
     */
    public void writeSlideMaster(RandomAccessStream out, Slide slide) throws IOException {
        int off = out.getMark();
        /** PPDrawing */
        FcShapeLayout.writePointPair(0x040C, 0xf,
                0, out);
        /** DgContainer */
        FcShapeLayout.writePointPair(0xF002, 0xf,
                0, out);
        int mark = out.getMark();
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
        out.skipBytes(cap + 1);
        this.docContext.setShapeId(cap + 0);
        /** SpgrContainer */
        FcShapeLayout.writePointPair(0xF003, 0xf,
                0, out);
        FcShapeLayout.writePointPair(0xF004, 0xf,
                40, out);
        FcShapeLayout.writePointPair(0xF009, 0, 16, out);
        out.truncate(16);
        FcShapeLayout.writePointPair(0xF00A, 0, 8, out);
        out.skipBytes(docContext.getShapeId());
        out.writeInt(83886080);
        out.writeRange(mark + 20, out.getMark() - mark - 24);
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
        out.writeRange(mark - 4, out.getMark() - mark);
        out.writeRange(off + 4, out.getMark() - off - 8);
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
            sSoundPath = sound[idx];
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
            pptDoc2Out.writeBytes(new byte[]{});
        } else {
            pptDoc2Out.writeInt32(Double.valueOf(1000000000 * vScale).intValue());
        }

        byte[] customViewPanelIndex = new byte[]{}; // 没找到这个值
        pptDoc2Out.writeBytes(customViewPanelIndex);

        if (hScale == 0.0) {
            pptDoc2Out.writeBytes(new byte[]{});
        } else {
            pptDoc2Out.writeInt32(Double.valueOf(1000000000 * hScale).intValue());
        }

        byte[] snappingViews = new byte[]{}; // 没找到这个值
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
        currentUserOut.write(new byte[]{});

        int lenOff = currentUserOut.getMark();
        currentUserOut.truncate(4);

        currentUserOut.skipBytes(0x00000014);

        currentUserOut.write(new byte[]{});

        currentUserOut.skipBytes(docSize);

        currentUserOut.skipTo(8);

        currentUserOut.write(new byte[]{});
        currentUserOut.writeByte(3);
        currentUserOut.writeByte(0);
        currentUserOut.skipTo(0);
        currentUserOut.writeBytes("unknowns");
        currentUserOut.skipBytes(8);

        int hivemask = currentUserOut.getMark();

        // 回填记录长度
        currentUserOut.skip(lenOff);

        currentUserOut.skipBytes(hivemask - lenOff - 4);

        currentUserOut.skip(hivemask);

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
            this.objectTable.dispose();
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
            this.commentOffsets.dispose();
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

    private byte[] buffer;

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

            BuildPolicy config = new BuildPolicy();
            config.setName("Root Entry");
            config.setType(5);
            config.setState(3);
            config.setClassId(new byte[]{});
            WriterContext ctx = new WriterContext(config);
            CompoundFileWriter compoundOut = new CompoundFileWriter();
            compoundOut.setWriter(this);

            ctx.add(compoundOut.createEntry("Current User", 2,
                    currentUserOut, -1, 0));
            ctx.add(compoundOut.createEntry("", 2, sumInfoOut, -1, 0));
            ctx.add(compoundOut.createEntry("PowerPoint Document", 2,
                    pptDocOut, -1, 0));
            ctx.add(compoundOut.createEntry("", 2, docSumInfoOut, -1, 0));

            this.writer = new SlideWriter(pptDoc2Out);
            this.auxWriter = new SlideWriter(pptDocOut);
            this.customShows = this.presentation.getCustomList();
            writeDocument(pptDoc2Out, pptDocOut);
            writeUnknowns(this.size - 36, currentUserOut);
            this.currentUserOut = currentUserOut;
            DoorsRegistry.prepare(book);
            DocumentStreamWriter doc = new DocumentStreamWriter();
            doc.setWriter(this);
            doc.write(sumInfoOut, book, false);
            doc.setMode(1);
            doc.write(docSumInfoOut, book, this.pruneEntries());
            doc.setMode(0);

            if (this.outputStream.getAvailable() > 0) {
                ctx.insert(compoundOut.createEntry("Pictures", 2, this.outputStream, -1, 0), 0);
            } else {
                this.outputStream.dispose();
            }
            if (!enabled && autoReveal && currentUser != null) {
                copyDocumentStream(pptDocOut, currentUserOut);
            }
            boolean flg = compoundOut.save(ctx, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.buffer = compoundOut.toByteArray();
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

    /**
     * 计算CheckSum
     */
    public int crc;

    public void updateCrc(byte bytes[], int seed) {
        if (crcTable == null) {
            crcTable = SlideUtils.createSeedTable();
        }
        int len = bytes.length;
        for (int i = 0; i < len; ) {
            int index = (seed * (++i)) % 256;
            crc = crc ^ crcTable[index][bytes[i - 1] & 0xff];
        }
    }
}
