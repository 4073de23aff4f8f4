package emo.file.ole;

import app.autosave.RealTimeSaver;
import app.convert.RandomAccessStream;

import emo.commonkit.FileCompare;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.DoorsSheet;
import emo.doors.file.FileConstants;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.DirectoryEntry;
import emo.commonkit.BitFlags;
import text.chars.ScaleFactors;

import app.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OleObject extends Picture implements AttributedObject,Runnable {

    /**
     * 上次保存的ole.eof文件路径.
     */
    private String oleMetaId;

    private String olePicId;
    public static final transient String EMF = ".emf";

    public static final transient String WMF = ".wmf";

    public static final transient String EZF = ".ezf";

    public static final transient String EOF = ".eof";

    public static final transient String PZF = ".pzf";


    /**
     * ole对象的类型
     */
    private transient int oleObjectType = -1;

    /**
     * 当前的ole path有没有经过 eof处理的,0:没有处理过的 或者 新添加的,1:处理过的
     */
    private transient boolean isPathInit = false;

    public transient static final int OLE_PIC = 0;
    public transient static final int OLE_META = 1;
    public transient static final int OLE_TYPE_FILE = 2;

    /**
     * OLE对象名称
     */
    private transient String oleName;

    /**
     * OLE 对象的标记.即是否显示为 Ole控件.提供了设置接口.  <br>
     * 0x00000010 ,OLE控件 <br>
     * 0x00000002,OLE文件   <br>
     * 0x00000001,OLE静态图片  <br>
     */
    private int isDisAsIcon;

    private transient boolean isEdited;

    private transient int nOleType;

    private String meta_Path;

    /**
     * 临时的元文件路径
     */
    private transient String tempMetaPath;

    /**
     * 临时的美工图片路径
     */
    private transient String tempPicPath;

    private transient int nMainFrmHwnd;

    private static transient String temp_Dir;

    public OleObject() {
        this(true);
    }

    public OleObject(boolean init) {
        if (!init) {
            meta_Path = getOleFilePath(OLE_META);
            setImagePath(meta_Path.substring(0, meta_Path.lastIndexOf(".")).concat(EMF));
        }
    }

    public OleObject(String metaPath, String imagePath) {
        this.meta_Path = metaPath;
        setImagePath(imagePath);
    }

    public String processOleType() {
        return null;
    }

    /**
     * 保存前将当前的元文件(.eof或者.ezf)登记到文档中,并更新oleMetaId.
     */
    @Override
    public void adjustBeforeSave(DoorsSheet sheet, int options, int options1) {
        super.adjustBeforeSave(sheet, options, options1);

        try {
            if (isPathInit || tempMetaPath != null || meta_Path != null) {
                meta_Path = getMetaPath();
                if (FileConstants.isPathMatched(oleMetaId, meta_Path)) {
                    tempMetaPath = meta_Path;
                }
                if (meta_Path != null) {
                    File file = new File(meta_Path);
                    if (file.exists()) {
                        if (meta_Path.endsWith(EOF)) {  //当前路径已经是需要的文件 .eof,那么就直接替换旧的oleMetaId就即可

                            if (!file.exists()) {
                                return;
                            }
                            String imgId = FileCompare.companionName(meta_Path);
                            oleMetaId = FileConstants.saveFile(oleMetaId, imgId, false, sheet);

                        } else {  //编辑过且存在同名的.eof文件时,使用.eof文件
                            String path = meta_Path.substring(0, meta_Path.length() - 4).concat(EOF);
                            if (new File(path).exists() && isEdited) {
                                String imgId = FileCompare.companionName(path);
                                oleMetaId = FileConstants.saveFile(oleMetaId, imgId, false, sheet);
                                meta_Path = null;
                                isEdited = false;
                                return;
                            }
                            String imgId = FileConstants.saveFile(oleMetaId, meta_Path, false, sheet);
                            oleMetaId = imgId;
                        }

                    } else {
                        String imgId = FileConstants.saveFile(oleMetaId, meta_Path, false, sheet);
                        oleMetaId = imgId;
                    }
                    meta_Path = null;
                }
            } else {

                String imgId = FileConstants.saveFile(oleMetaId, FileConstants.getFilePath(oleMetaId, meta_Path), false, sheet);
                oleMetaId = imgId;
            }

        } catch (IOException e) {
        }

    }

    @Override
    public void adjustAfterSave(DoorsSheet sheet, int options, int options1) {
        if (tempMetaPath != null && (FileConstants.isPathMatched(oleMetaId, tempMetaPath) || tempMetaPath.endsWith(EZF))) {
            meta_Path = tempMetaPath;
        }
    }

    @Override
    public void adjustAfterOpen(DoorsSheet sheet, int options, int options1) {
        meta_Path = null;
        super.adjustAfterOpen(sheet, options, options1);
        oleMetaId = FileConstants.updateId(oleMetaId, meta_Path);
        FileConstants.use(oleMetaId, sheet);
    }

    /**
     * 保存ole文件的信息.
     *
     * @param sheet   DoorsSheet
     * @param options int
     */
    @Override
    public byte[] getBytes(DoorsSheet sheet, int options) {
        adjustBeforeSave(sheet, -1, -1);
        GrowableBytes gb = new GrowableBytes();
        byte[] picData = super.getBytes(sheet, options);
        if (picData != null) {
            gb.appendBytes(picData);
        }
        picData = PrimitiveBytes.toUtf16Bytes(getPicFilePath());
        if (picData != null) {
            gb.appendBytes(picData);
        }
        picData = PrimitiveBytes.toUtf16Bytes(getMetaFile());
        if (picData != null) {
            gb.appendBytes(picData);
        }
        gb.reserve(4);
        PrimitiveBytes.writeInt(gb.buffer, gb.size - 4, isDisAsIcon);
        String str = idPath;
        if (str != null) {
            gb.appendBytes(PrimitiveBytes.toUtf16Bytes(str));
        }
        if (oleMetaId != null) {
            gb.appendBytes(PrimitiveBytes.toUtf16Bytes(oleMetaId));
        }
        adjustAfterSave(sheet, -1, -1);
        return gb.toByteArray();
    }

    protected String getOleFilePath(int type) {
        if (temp_Dir == null) {
            temp_Dir = StoragePaths.getPathByType(6).concat("/Temp/ole/");
        }
        File file = new File(temp_Dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        String prefix = "";
        String suffix = "";
        try {
            String ram = Long.toString(nextStamp());
            suffix = ram + EOF;
            prefix = ram + EMF;

            if (type == OLE_META) {
                return temp_Dir.concat(suffix);
            } else {
                return temp_Dir.concat(prefix);
            }
        } catch (Exception e) {
            return "";
        }
    }

    private static long lastStamp;

    private static synchronized long nextStamp() {
        long now = System.currentTimeMillis();
        lastStamp = now > lastStamp ? now : lastStamp + 1;
        return lastStamp;
    }

    /**
     * @return 返回Meta文件
     */
    public String getMetaFile() {
        String path;
        boolean sign = false;
        String temp_File = null;
        if ((isPathInit && meta_Path != null) || (oleMetaId == null)) {

        } else {
            meta_Path = FileConstants.getFilePath(oleMetaId, meta_Path);
            File file = new File(meta_Path);
            if (file.exists()) {
                String nPath = BitFlags.getTempPath(EZF);
                boolean flag = RealTimeSaver.writeData(file, new File(nPath), 0, file.length());
                if (flag) {
                    meta_Path = nPath;
                }
            }
            isPathInit = true;
        }

        if (!FileConstants.isIdMatched(oleMetaId, meta_Path)) {
            if (meta_Path != null && meta_Path.endsWith(EZF)) {
                if (!FileConstants.isPathMatched(oleMetaId, meta_Path)) {
                    path = getOleFilePath(OLE_META);
                    temp_File = meta_Path.substring(0, meta_Path.lastIndexOf('.'));
                    sign = true;
                } else {
                    temp_File = meta_Path;
                    path = meta_Path.substring(0, meta_Path.lastIndexOf(".")) + EOF;
                }
            } else {
                return meta_Path;
            }
        } else {
            if (!FileConstants.isPathMatched(oleMetaId, meta_Path)) {
                if (oleMetaId.endsWith(EZF)) {
                    path = FileConstants.getTempDir() + oleMetaId.substring(0, oleMetaId.lastIndexOf('.')) + EOF;
                    temp_File = meta_Path;
                } else {
                    return meta_Path;
                }
            } else {
                if (meta_Path != null && meta_Path.endsWith(EZF)) {
                    path = meta_Path.substring(0, meta_Path.length() - 4).concat(EOF);
                    if (!new File(path).exists()) {
                        temp_File = meta_Path;
                    } else {
                        meta_Path = path;
                        return meta_Path;
                    }
                } else {
                    return meta_Path;
                }
            }
        }
        try {
            if (sign && temp_File != null && path != null) {   //从组合路径中截取数据写入,否则直接复制文件
                unitStream4overWrite(temp_File, path);
                meta_Path = path;
                isPathInit = true;
            } else if (temp_File != null && path != null) {
                if (FileCompare.copyFile(temp_File, path)) {
                    meta_Path = path;
                    isPathInit = true;
                }
            }
        } catch (IOException e) {
        }
        return meta_Path;
    }

    /**
     * 组合路径的格式为: 文件路径 + 分隔符 + 偏移 + 分隔符 + 长度.
     * 从该文件中截取这段数据写入目标文件,目标文件已有内容时不处理.
     */
    private void unitStream4overWrite(String temp_File, String path) throws IOException {
        RandomAccessFile accessFile = null;
        int begin;
        int end;
        RandomAccessFile accessFile_temp = null;
        try {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                return;
            }
            String metafile = temp_File.trim();
            begin = metafile.indexOf(FileConstants.SEPARATOR);
            if (begin != -1) {
                String oleMetaPath = metafile.substring(0, begin);
                file = new File(oleMetaPath);
                if (file.exists()) {
                    end = metafile.indexOf(FileConstants.SEPARATOR, begin + 1);
                    int offset = Integer.parseInt(metafile.substring(begin + 1, end));
                    begin = Integer.parseInt(metafile.substring(end + 1, metafile.length()));
                    accessFile_temp = new RandomAccessFile(oleMetaPath, "r");
                    accessFile_temp.seek(offset);
                    byte[] meta_read_buff = new byte[begin];
                    accessFile_temp.readFully(meta_read_buff);
                    accessFile = new RandomAccessFile(path, "rw");
                    accessFile.write(meta_read_buff);
                } else {
                    throw new IOException(oleMetaPath);
                }
            } else {
                throw new IOException(metafile);
            }
        } catch (Exception e) {
            if (accessFile != null) {
                accessFile.close();
                accessFile = null;
                new File(path).delete();
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            if (accessFile_temp != null) {
                accessFile_temp.close();
            }
            if (accessFile != null) {
                accessFile.close();
            }
        }
    }

    /**
     * 获取ole元文件
     *
     * @return
     */
    public String getMetaPath() {
        if (meta_Path == null) {
            meta_Path = FileConstants.getFilePath(oleMetaId, meta_Path);
        }
        return meta_Path;
    }

    /**
     * 设置文件路径.
     *
     * @param path 元文件路径
     */
    public void setMetaFilePath(String path) {
        meta_Path = path;
    }


    /**
     * 设置文件路径.
     *
     * @param path 图片文件路径
     */
    public void setPicFilePath(String path, boolean type) {
        setImagePath(path);
    }

    /**
     * 设置文件路径.
     *
     * @param path 图片文件路径
     */
    public void setPicFilePath(String path) {
        if (path.endsWith(PZF)) {
            File file = new File(path);
            if (file.exists()) {

                String nPath;
                if ((isDisAsIcon & 0x2) != 0) {
                    nPath = path.substring(0, path.length() - 4).concat(EMF);
                } else {
                    nPath = path.substring(0, path.length() - 4).concat(WMF);
                }
                file = new File(nPath);
                if (!file.exists()) {
                    try {
                        if (FileCompare.copyFile(path, nPath)) {
                            path = nPath;
                        } else {
                            path = null;
                        }
                    } catch (IOException e) {
                        path = null;
                    }
                } else {
                    path = nPath;
                }
            }
        }
        setPicFilePath(path, true);
    }


    /**
     * 获取文件路径.
     *
     * @return String
     */
    public String getPicFilePath() {
        return getImagePath();
    }


    public boolean getCanTranslate() {
        if (oleObjectType == -1) {
            oleObjectType = getOleObjectType();
        }
        return oleObjectType == 0 || oleObjectType == 1 || oleObjectType == 3 || oleObjectType == 5 || oleObjectType == 6;
    }

    @Override
    public int getDoorsObjectType() {
        return 1708032;
    }

    @Override
    public boolean hasContent() {
        return true;
    }


    @Override
    public Object clone() {
        OleObject object = (OleObject) super.clone();
        //Meta文件
        String source = getMetaFile();
        if (source != null) {
            File metaFile = new File(source);
            if (metaFile.exists()) {
                String suffix = source.substring(source.lastIndexOf("."), source.length());
                int type = OLE_META;
                String destination = getOleFilePath(type);
                destination = destination.substring(0, destination.lastIndexOf(".")).concat(suffix);
                if (copyOleFile(metaFile, destination)) {
                    object.setMetaFilePath(destination);
                } else {
                    object.setMetaFilePath(null);
                }
            }
        }
        //美工图片文件
        if (getPicFilePath() != null) {
            File picfFile = new File(getPicFilePath());
            if (picfFile.exists()) {
                String suffix = getPicFilePath().substring(getPicFilePath().lastIndexOf("."), getPicFilePath().length());
                int type = OLE_PIC;
                String destination = getOleFilePath(type);
                destination = destination.substring(0, destination.lastIndexOf(".")).concat(suffix);
                if (copyOleFile(picfFile, destination)) {
                    object.setPicFilePath(destination);
                }
            }
        }
        return object;
    }


    /**
     * 复制.元文件和emf文件到新的路径下面
     *
     * @param file        源文件
     * @param destination 拷贝到的目标路径
     */
    private static boolean copyOleFile(File file, String destination) {
        return RealTimeSaver.writeData(file, new File(destination), 0, -1L);
    }

    /**
     * 设置OLE图标显示还是内容显示. 0x40 按 0x1 处理.
     */
    public void setDisType(int type) {
        if (type == 0x40) {
            type = 0x1;
        }
        isDisAsIcon = (isDisAsIcon & (~0x1)) + (type & 0x1);
    }

    public int getDisTpye() {
        return isDisAsIcon & 0x1;
    }

    /**
     * 设置OLE 控件; 默认是非OLE控件 <br>
     *
     * @param isOleCom 是否是ole控件.true 是<br>
     *                 false 不是<br>
     */
    public void setOleCom(boolean isOleCom) {
        isDisAsIcon = isOleCom ? isDisAsIcon | 0x10 : isDisAsIcon & (~0x10);
    }

    /**
     * @return 返回是不是ole控件.
     */
    public boolean isOleCom() {
        return (isDisAsIcon & 0x10) != 0;
    }

    @Override
    public void dispose() {
        super.dispose();
        meta_Path = null;
        oleName = null;
        temp_Dir = null;
    }

    public int getOleObjectType() {
        if (oleObjectType == -1) {
            int type = 0x02;
            CompoundDocumentReader CompoundDocumentReader = null;
            RandomAccessStream entry = null;
            try {
                File file = new File((getMetaFile()));
                if (!file.exists()) {
                    return -1;
                }
                CompoundDocumentReader = new CompoundDocumentReader();
                CompoundDocumentReader.load(file, false);
                DirectoryEntry dir = CompoundDocumentReader.directoryTree.getRoot();
                byte[] flags = dir.getClassId();
                if (flags != null) {
                    if (equals(flags, ScaleFactors.CLSID_TYPE_0, true)) {
                        type = 0x000000;
                        oleObjectType = type;
                    } else if (equals(flags, ScaleFactors.CLSID_TYPE_2, true) || equals(flags, ScaleFactors.CLSID_TYPE_2_ALT, true)) {
                        type = 0x2;
                        oleObjectType = type;
                    } else if (equals(flags, ScaleFactors.CLSID_TYPE_1, true) || equals(flags, ScaleFactors.CLSID_TYPE_1_ALT, true)) {
                        type = 0x1;
                        oleObjectType = type;
                    } else if (equals(flags, ScaleFactors.CLSID_TYPE_3, true)) {
                        type = 0x3;
                        oleObjectType = type;
                    } else if (equals(flags, ScaleFactors.CLSID_TYPE_4, true)) {
                        type = 0x4;
                        oleObjectType = type;
                    } else if (equals(flags, ScaleFactors.CLSID_TYPE_5, false)) {
                        type = 0x5;
                        oleObjectType = type;
                    }else if (equals(flags, ScaleFactors.CLSID_TYPE_6, false)) {
                        type = 0x6;
                        oleObjectType = type;
                    }
                    else {
                        oleObjectType = 100;
                    }
                    //ole对象类型识别后, 记录了该Ole对象项中,当前的显示是 Icon 还是 Content.
                    entry = CompoundDocumentReader.getStream("\u0003ObjInfo");
                    if (entry != null && entry.getLength() > 1) {
                        entry.skip(0);
                        isDisAsIcon |= entry.readByte() == 0x40 ? 0x1 : 0x0;
                    }
                }

            } catch (Exception e) {
            } finally {
                if (CompoundDocumentReader != null) {
                    CompoundDocumentReader.close();
                }
                if (entry != null) {
                    entry.dispose();
                }
            }
        }
        return oleObjectType;
    }


    @Override
    public int getContentType() {
        return 0x11;
    }

    private boolean equals(byte[] start, byte[] end, boolean sign) {
        int l1 = start.length;
        int l2 = end.length;
        if (l1 != l2) {
            return false;
        } else {
            for (int i = sign ? 0 : 1; i < l1; i++) {
                if (start[i] != end[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean isEdited() {
        return isEdited;
    }


    @Override
    public void run() {
    }
}
