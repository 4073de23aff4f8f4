package emo.fc.document;

import app.convert.RandomAccessStream;
import emo.commonobj.RandomFile;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.main.MainControl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class CompoundDocumentReader
{
    private RandomAccessStream summaryStream;
    private RandomAccessStream documentSummaryStream;
    private RandomAccessStream revisionLogStream;
    private String title;
    private int keyA;
    private int keyB;
    private String password;
    private int fileFlags;
    private RandomAccessStream workbookStream;
    private RandomAccessStream dataStream;
    private RandomAccessStream wordDocumentStream;
    private RandomAccessStream tableStream;
    private RandomAccessStream powerPointStream;
    private RandomAccessStream picturesStream;
    public File file;
    private String fileName;
    public RandomAccessStream source;
    private short sectorSize;
    public int[] fat;
    public int[] miniFat;
    public int[] miniFatChain;
    public WriterContext directoryTree;
    private int directoryCount;
    private boolean itemStorage;
    private Hashtable<String, RandomAccessStream> embeddedStreams;
    private Vector<String> embeddedNames;
    private int currentUserOffset;
    private int documentType;
    private int passwordHash;

    public CompoundDocumentReader()
    {
        this.documentType = -1;
        this.passwordHash = -1;
    }

    private void parseStreams()
            throws IOException, ConvertException
    {
        StringBuffer buffer = null;
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);
            int i = this.wordDocumentStream.readShort();
            if ((i >> 8 & 0x1) == 1)
            {
                String str = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(str);
                if (this.tableStream == null)
                {
                    return;
                }

                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                byte[] arrayOfByte;
                if (j == 1)
                {
                    arrayOfByte = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(arrayOfByte, 0, 52);
                } else if (j == 2)
                {
                    this.wordDocumentStream.seek(14);
                    int k = this.wordDocumentStream.readInt();
                    if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                    {
                        throw new ConvertException(-1);
                    }
                    arrayOfByte = new byte[k];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(arrayOfByte, 0, k);
                } else
                {
                    arrayOfByte = new byte[6];
                    this.wordDocumentStream.seek(14);
                    arrayOfByte[0] = 0;
                    arrayOfByte[1] = 0;
                    this.wordDocumentStream.readBytes(arrayOfByte, 2, 4);
                }

                SheetView localSheetView = new SheetView(4);
                if (localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                {
                    throw new ConvertException(-1);
                }
                this.title = localSheetView.getPassword();
                this.keyA = localSheetView.getKeyA();
                this.keyB = localSheetView.getKeyB();

                this.dataStream = getStream("Data");

                ShapeKindCheck localShapeKindCheck = localSheetView.getDecryptor();
                RandomAccessStream localRandomAccessStream;
                if (localSheetView.getEncryptionType() == 0)
                {
                    this.wordDocumentStream.seek(0);
                    arrayOfByte = new byte[68];
                    this.wordDocumentStream.readBytes(arrayOfByte, 0, 68);

                    arrayOfByte[11] = (byte) (arrayOfByte[11] & 0xFE);
                    localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".main"), "rw", MainControl.isWeb);
                    localRandomAccessStream.seek(68);
                    localShapeKindCheck.decryptStream(this.wordDocumentStream, localRandomAccessStream);
                    localRandomAccessStream.seek(0);
                    localRandomAccessStream.write(arrayOfByte);

                    this.wordDocumentStream.close();
                    this.wordDocumentStream = localRandomAccessStream;

                    this.tableStream.seek(0);
                    localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".table"), "rw", MainControl.isWeb);
                    localShapeKindCheck.decryptStream(this.tableStream, localRandomAccessStream);
                    this.tableStream.close();
                    this.tableStream = localRandomAccessStream;

                    if (this.dataStream != null)
                    {
                        this.dataStream.seek(0);
                        localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".data"), "rw", MainControl.isWeb);
                        localShapeKindCheck.decryptStream(this.dataStream, localRandomAccessStream);
                        this.dataStream.close();
                        this.dataStream = localRandomAccessStream;
                    }
                } else if ((localSheetView.getEncryptionType() == 1) || (localSheetView.getEncryptionType() == 3))
                {
                    localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".table"), "rw", MainControl.isWeb);
                    localShapeKindCheck.decryptStream(this.tableStream, localRandomAccessStream);
                    this.tableStream.close();
                    this.tableStream = localRandomAccessStream;

                    this.wordDocumentStream.seek(0);
                    arrayOfByte = new byte[68];
                    this.wordDocumentStream.readBytes(arrayOfByte, 0, 68);

                    arrayOfByte[11] = (byte) (arrayOfByte[11] & 0xFE);
                    localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".main"), "rw", MainControl.isWeb);
                    localShapeKindCheck.decryptStream(this.wordDocumentStream, localRandomAccessStream);
                    localRandomAccessStream.seek(0);
                    localRandomAccessStream.write(arrayOfByte);

                    this.wordDocumentStream.close();
                    this.wordDocumentStream = localRandomAccessStream;

                    if (this.dataStream != null)
                    {
                        this.dataStream.seek(0);
                        localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".data"), "rw", MainControl.isWeb);
                        localShapeKindCheck.decryptStream(this.dataStream, localRandomAccessStream);
                        this.dataStream.close();
                        this.dataStream = localRandomAccessStream;
                    }

                    if (localSheetView.getEncryptionType() == 3)
                    {
                        localRandomAccessStream = getStream("encryption");
                        if ((localRandomAccessStream != null) && (!loadSummaryStreams(localShapeKindCheck, localRandomAccessStream)))
                        {
                            this.summaryStream = null;
                            this.documentSummaryStream = null;
                        }
                    }
                } else
                {
                    throw new IOException();
                }
            }
            this.wordDocumentStream.seek(410);
            int k = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());


            int n = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());
            if (n > 0)
            {
                if (this.tableStream == null)
                {
                    String str = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                    this.tableStream = getStream(str);
                }
                if (this.tableStream == null)
                {
                    return;
                }
                this.tableStream.seek(k + 2);
                int m = this.tableStream.readShort();

                if (m > 17)
                {
                    this.tableStream.seekRelative(2);
                    for (int i1 = 0; i1 < 17; i1++)
                    {
                        m = this.tableStream.readShort();
                        if (m > 0)
                        {
                            this.tableStream.seekRelative(m * 2);
                        }
                    }
                    m = this.tableStream.readShort();
                    if (m > 0)
                    {
                        buffer = new StringBuffer(10);

                        for (int i1 = 0; i1 < m; i1++)
                        {
                            int i2 = this.tableStream.readShort();
                            if (i2 != 0)
                            {
                                buffer.append((char) i2);
                            }
                        }
                        buffer.trimToSize();
                    }
                }
            }
            if (buffer != null)
            {
                buffer.length();
            }
        } else if ((getDocumentType() == 5) || (getDocumentType() == 24))
        {
            this.workbookStream = getStream("Workbook");
            if (this.workbookStream == null)
            {

                this.workbookStream = getStream("Book");
                if (this.workbookStream == null)
                {
                    throw new ConvertException(3);
                }
            }


            int k = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            boolean bool = false;
            while ((k != 49) && (k != 10))
            {
                int j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                if (k == 47)
                {
                    if (j > 0)
                    {
                        byte[] arrayOfByte = new byte[j];
                        this.workbookStream.readBytes(arrayOfByte, 0, j);
                        SheetView localSheetView = new SheetView(5);
                        if (localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                        {
                            throw new ConvertException(-1);
                        }
                        this.keyB = localSheetView.getKeyB();
                        this.keyA = localSheetView.getKeyA();
                        this.title = localSheetView.getPassword();

                        if ("VelvetSweatshop".equals(this.title))
                        {
                            this.title = null;
                        }
                        RandomAccessStream localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".xls"), "rw", MainControl.isWeb);
                        if (!processWorkbookRecords(localSheetView, this.workbookStream, localRandomAccessStream, bool))
                        {
                            localRandomAccessStream.dispose();
                            throw new ConvertException(-1);
                        }
                        this.workbookStream.close();
                        this.workbookStream = localRandomAccessStream;

                        if ((this.embeddedStreams != null) && (this.embeddedStreams.size() > 0))
                        {
                            for (int n = this.embeddedNames.size() - 1; n >= 0; n--)
                            {
                                RandomAccessStream localRandomAccessStream2 = (RandomAccessStream) this.embeddedStreams.get(this.embeddedNames.elementAt(n));

                                RandomAccessStream localRandomAccessStream3 = decryptStream(localSheetView, localRandomAccessStream2, (String) this.embeddedNames.elementAt(n), MainControl.isWeb);
                                if (localRandomAccessStream3 == null)
                                {
                                    throw new ConvertException(-1);
                                }

                                localRandomAccessStream2.close();

                                localRandomAccessStream3.seek(0);
                                this.embeddedStreams.put((String) this.embeddedNames.elementAt(n), localRandomAccessStream3);
                            }
                        }
                        if (localSheetView.getEncryptionType() == 3)
                        {
                            localRandomAccessStream = getStream("encryption");
                            if ((localRandomAccessStream != null) && (!loadSummaryStreams(localSheetView.getDecryptor(), localRandomAccessStream)))
                            {
                                this.summaryStream = null;
                                this.documentSummaryStream = null;
                            }
                        }
                        this.revisionLogStream = getStream("Revision Log");
                        if (this.revisionLogStream != null)
                        {
                            RandomAccessStream localRandomAccessStream1 = BitFlags.openStream(BitFlags.getTempPath(".tempStream"), "rw", MainControl.isWeb);
                            if (copyStreamRecords(localSheetView, this.revisionLogStream, localRandomAccessStream1, bool))
                            {
                                this.revisionLogStream.close();
                                this.revisionLogStream = localRandomAccessStream1;
                            } else
                            {
                                localRandomAccessStream1.dispose();
                            }
                        }
                    }
                    return;
                }
                if (k == 134)
                {
                    this.workbookStream.seekRelative(j);
                    bool = true;
                } else if ((k == 91) && (bool))
                {
                    int n = this.workbookStream.getPosition();
                    this.workbookStream.seekRelative(2);
                    this.workbookStream.readUnsignedShort();
                    this.workbookStream.seek(n + j);
                } else
                {
                    this.workbookStream.seekRelative(j);
                }
                k = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            }
        } else if (getDocumentType() == 6)
        {
            this.powerPointStream = getStream("PowerPoint Document");
            if (this.powerPointStream != null)
            {
                this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                this.currentUserOffset = this.powerPointStream.readInt();

                this.powerPointStream.seek(this.currentUserOffset);


                int i = this.powerPointStream.readInt();
                if (i == 789839887)
                {

                    int j = this.powerPointStream.readInt();

                    if ((j < 0) || (j >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                    {
                        throw new ConvertException(-1);
                    }

                    byte[] arrayOfByte = new byte[j];
                    this.powerPointStream.readBytes(arrayOfByte, 0, j);

                    SheetView localSheetView = new SheetView(6);

                    if (localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                    {
                        throw new ConvertException(-1);
                    }
                    this.title = localSheetView.getPassword();
                    this.keyA = localSheetView.getKeyA();
                    this.keyB = localSheetView.getKeyB();

                    ShapeKindCheck localShapeKindCheck = localSheetView.getDecryptor();

                    if (localSheetView.getEncryptionType() != 3)
                    {
                        throw new ConvertException(-1);
                    }
                    this.powerPointStream.seek(this.currentUserOffset);

                    int k = this.powerPointStream.getPosition();
                    int m = this.powerPointStream.getLength() - k;
                    arrayOfByte = new byte[m];
                    this.powerPointStream.readBytes(arrayOfByte, 0, m);


                    ShapeKindCheck localStreamCopier = localShapeKindCheck;

                    RandomAccessStream localRandomAccessStream = getStream("Current User");
                    RandomAccessStream streamHolder = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw", MainControl.isWeb);
                    if (!localStreamCopier.decryptDocument(this.powerPointStream, streamHolder, localRandomAccessStream, this.currentUserOffset))
                    {
                        throw new ConvertException(-1);
                    }
                    streamHolder.seek(k);
                    streamHolder.write(arrayOfByte);

                    this.powerPointStream.close();
                    this.powerPointStream = streamHolder;
                    this.picturesStream = getStream("Pictures");
                    if (this.picturesStream != null)
                    {
                        streamHolder = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);
                        if (!localStreamCopier.decryptPictures(this.picturesStream, streamHolder))
                        {
                            throw new ConvertException(-1);
                        }
                        this.picturesStream.close();
                        this.picturesStream = streamHolder;
                    }
                    localStreamCopier.release();

                    streamHolder = getStream("EncryptedSummary");
                    if ((streamHolder != null) && (!loadSummaryStreams(localShapeKindCheck, streamHolder)))
                    {
                        this.summaryStream = null;
                        this.documentSummaryStream = null;
                    }
                    if ((this.file == null) || (!this.file.getName().toLowerCase().endsWith(".pps")))
                    {
                        readTitleRecord(this.powerPointStream);
                    }
                }
            }
        }
    }

    private void loadFromStream(RandomAccessStream paramRandomAccessStream, boolean paramBoolean)
            throws IOException, ConvertException
    {
        this.source = paramRandomAccessStream;
        this.source.seek(0);
        byte[] arrayOfByte = new byte[5];
        this.source.readBytes(arrayOfByte, 0, 5);
        checkMagic(arrayOfByte);
        if (this.documentType == 7)
        {
            return;
        }
        this.source.seek(0);

        // compound file signature
        byte[] tmpTag1 = {-48, -49, 17, -32, -95, -79, 26, -31};
        for (int i = 0; i < 8; i++)
        {
            if (this.source.readByte() != tmpTag1[i])
            {
                throw new ConvertException("Not Composite File", 3);
            }
        }
        arrayOfByte = new byte[16];
        this.source.readBytes(arrayOfByte, 0, 16);
        byte[] tmpTag2 = {56, 108, 45, 78, 111, -113, -10, 78, -89, 78, -63, 84, 72, 114, 67, 103};
        int i = 1;
        for (int j = 0; j < 16; j++)
        {
            if (tmpTag2[j] != arrayOfByte[j])
            {
                i = 0;
                break;
            }
        }
        if (i != 0)
        {
            return;
        }
        int m = this.source.readInt();
        if (m >> 16 > 4)
        {
            throw new ConvertException("Version Wrong", 3);
        }
        this.source.seekRelative(2);

        this.sectorSize = (short) (1 << this.source.readShort());
        this.source.seekRelative(2);
        this.source.seekRelative(10);
        int k = this.source.readInt();
        if (k < 1)
        {
            throw new ConvertException("No FAT!", 3);
        }
        int n = this.source.readInt();
        this.source.seekRelative(4);
        this.source.seekRelative(4);
        int i2 = this.source.readInt();
        int i1 = this.source.readInt();
        int i3 = this.source.readInt();
        this.source.seekRelative(4);
        try
        {
            loadFat(k, i3);
            int[] arrayOfInt = readStreamSizes(n);
            if (arrayOfInt[0] > 0)
            {
                if (i1 > 0)
                {
                    loadMiniFat(i2, i1);
                }
                try
                {
                    loadMiniFatChain(arrayOfInt);
                } catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException)
                {
                }
            }
        } catch (StackOverflowError localStackOverflowError)
        {
            throw new ConvertException("Wrong File", 3);
        } catch (Exception localException)
        {
            throw new ConvertException("Wrong File", 3);
        }
        this.directoryCount = this.directoryTree.getChildCount();
        loadEmbeddedStreams();
        if (paramBoolean)
        {
            parseStreams();
        }
    }

    private void checkMagic(byte[] paramArrayOfByte)
            throws ConvertException
    {
        int i = paramArrayOfByte[0] & 0xFF;
        if (i != 208)
        {
            // not a compound file; only "{\rtf" is accepted
            byte[] tmpTag1 = {123, 92, 114, 116, 102};
            for (int j = 0; j < 5; j++)
            {
                if ((paramArrayOfByte[j] & 0xFF) != tmpTag1[j])
                {
                    this.documentType = -1;
                    throw new ConvertException("Not MS File!", 4);
                }
            }
            this.documentType = 7;
        }
    }

    private void buildDirectoryTree(WriterContext rootContext, WriterContext paramWriterContext, IntList paramIntList)
            throws IOException, ConvertException
    {
        DirectoryEntry localDirectoryEntry1 = (DirectoryEntry) paramWriterContext.getData();

        int i = localDirectoryEntry1.childId;
        int j = localDirectoryEntry1.leftId;
        int k = localDirectoryEntry1.rightId;
        if ((i != -1) &&
                (i != 0))
        {
            buildSiblingNode(paramWriterContext, paramIntList);
        }
        if ((j != -1) &&
                (j != 0) &&
                (j / 4 < paramIntList.size()))
        {
            int m = sectorOffset(localDirectoryEntry1.leftId, paramIntList);
            if ((m < 0) ||
                    (m > this.source.getLength() - 128))
            {
                return;
            }
            DirectoryEntry localDirectoryEntry2 = new DirectoryEntry();
            localDirectoryEntry2.read(m, this, false);
            WriterContext localWriterContext1 = new WriterContext(localDirectoryEntry2);
            rootContext.addChild(localWriterContext1);
            buildDirectoryTree(rootContext, localWriterContext1, paramIntList);
        }
        if ((k != -1) &&
                (k != 0) &&
                (k / 4 < paramIntList.size()))
        {
            int n = sectorOffset(localDirectoryEntry1.rightId, paramIntList);
            if ((n > this.source.getLength() - 128) ||
                    (n < 0))
            {
                return;
            }
            DirectoryEntry localDirectoryEntry3 = new DirectoryEntry();
            localDirectoryEntry3.read(n, this, false);
            WriterContext localWriterContext2 = new WriterContext(localDirectoryEntry3);
            rootContext.addChild(localWriterContext2);
            buildDirectoryTree(rootContext, localWriterContext2, paramIntList);
        }
    }

    private void buildSiblingNode(WriterContext paramWriterContext, IntList paramIntList)
            throws IOException, ConvertException
    {
        DirectoryEntry localDirectoryEntry1 = (DirectoryEntry) paramWriterContext.getData();
        int i = localDirectoryEntry1.childId;

        DirectoryEntry localDirectoryEntry2 = new DirectoryEntry();
        localDirectoryEntry2.read(sectorOffset(i, paramIntList), this, false);
        WriterContext localWriterContext = new WriterContext(localDirectoryEntry2);
        paramWriterContext.addChild(localWriterContext);
        buildDirectoryTree(paramWriterContext, localWriterContext, paramIntList);
    }

    private void loadMiniFat(int paramInt1, int paramInt2)
            throws IOException, ConvertException
    {
        int i = this.sectorSize / 4;
        int j = 0;
        if ((paramInt2 < 0) || (paramInt2 > this.source.getLength() / this.sectorSize))
        {
            throw new ConvertException("Bad FAT", 3);
        }
        int k = i * paramInt2;
        this.miniFat = new int[k];

        for (int m = 0; m < paramInt2 - 1; m++)
        {
            this.source.seek(this.sectorSize + paramInt1 * this.sectorSize);
            for (int n = 0; n < this.sectorSize; n += 4)
            {
                this.miniFat[j] = this.source.readInt();
                j++;
            }
            paramInt1 = this.fat[paramInt1];
            if ((paramInt1 == -1) || (paramInt1 == 0) ||
                    (paramInt1 < -4) ||
                    (paramInt1 > this.fat.length))
            {
                throw new ConvertException("Bad FAT", 3);
            }
        }
        this.source.seek(this.sectorSize + paramInt1 * this.sectorSize);
        while (j < k)
        {
            this.miniFat[j] = this.source.readInt();
            j++;
        }
    }

    private void loadMiniFatChain(int[] paramArrayOfInt)
            throws IOException
    {
        int i = (paramArrayOfInt[0] + 511) / this.sectorSize;
        if (i > 0)
        {
            this.miniFatChain = new int[i];
            this.miniFatChain = buildChain(i, this.fat, paramArrayOfInt[1]);
        }
    }

    private void loadFat(int paramInt1, int paramInt2)
            throws IOException
    {
        int j = 0;
        int k = this.source.getLength();
        if ((paramInt1 < 0) || (paramInt1 > k / this.sectorSize))
        {
            throw new IOException();
        }

        int[] arrayOfInt1 = new int[paramInt1];

        this.source.seek(76);
        int i1;
        if (paramInt1 < 109)
        {
            i1 = paramInt1;
        } else
        {
            i1 = 109;
        }
        while (i1 > 0)
        {
            arrayOfInt1[j] = this.source.readInt();
            i1--;
            j++;
        }

        if (paramInt1 > 109)
        {
            int m = paramInt1 - 109;
            int i = (m % 127 == 1) && (paramInt2 == m / 127) ? 1 : 0;
            int n;
            while ((m > 0) &&
                    ((n = this.sectorSize * paramInt2 + 512) < k))
            {
                this.source.seek(n);
                if (m > (i != 0 ? 128 : 127))
                {
                    for (int i2 = 0; i2 < 128; i2++)
                    {
                        arrayOfInt1[j] = this.source.readInt();
                        j++;
                    }
                    m -= 127;
                    j--;
                    paramInt2 = arrayOfInt1[j];
                }
                else
                {
                    for (int i2 = 0; i2 < m; i2++)
                    {
                        arrayOfInt1[j] = this.source.readInt();
                        j++;
                    }
                    m = 0;
                }
            }
        }
        int n = this.source.getLength() / this.sectorSize;
        this.fat = new int[n];
        int i4 = 0;

        for (int i = 0; i < paramInt1; i++)
        {
            int i3 = arrayOfInt1[i] * this.sectorSize + 512;
            if (i3 < k)
            {
                this.source.seek(i3);
                for (int i2 = 0; (i2 < this.sectorSize) && (i4 < n); i2 += 4)
                {
                    this.fat[i4] = this.source.readInt();
                    i4++;
                }
            }
        }
    }

    private int[] readStreamSizes(int paramInt)
            throws IOException, ConvertException
    {
        IntList localIntList = new IntList();
        localIntList.add(paramInt);
        if (this.fat.length < paramInt)
        {
            throw new ConvertException("Bad FAT", 3);
        }
        int i = this.fat[paramInt];
        if ((i != -1) &&
                (i != -2) &&
                (this.fat[i] == i))
        {
            throw new ConvertException("Bad FAT", 3);
        }
        while ((i != -1) && (i != -2))
        {
            localIntList.add(i);
            if ((i >= this.fat.length) ||
                    (i < 0) ||
                    ((this.fat[i] >= 0) &&
                            (this.fat[i] < this.fat.length) &&
                            (i == this.fat[this.fat[i]])))
            {
                throw new ConvertException("Bad FAT", 3);
            }
            i = this.fat[i];
        }
        DirectoryEntry localDirectoryEntry = new DirectoryEntry();
        localDirectoryEntry.read(paramInt * this.sectorSize + this.sectorSize, this, true);
        this.directoryTree = new WriterContext(localDirectoryEntry);
        buildSiblingNode(this.directoryTree, localIntList);
        return new int[]{localDirectoryEntry.size,
                localDirectoryEntry.startSector};
    }

    private boolean loadSummaryStreams(ShapeKindCheck paramm, RandomAccessStream paramRandomAccessStream)
    {
        RandomAccessStream localRandomAccessStream = null;
        try
        {
            int i = paramRandomAccessStream.getLength();
            if (i <= 8)
            {
                return false;
            }
            paramRandomAccessStream.seek(0);
            byte[] arrayOfByte = new byte[8];

            paramRandomAccessStream.readBytes(arrayOfByte, 0, 8);
            paramm.decryptHeader(arrayOfByte);

            int j = BitFlags.toInt(arrayOfByte[0], arrayOfByte[1], arrayOfByte[2], arrayOfByte[3]);


            int k = BitFlags.toInt(arrayOfByte[4], arrayOfByte[5], arrayOfByte[6], arrayOfByte[7]);
            if ((j < 0) || (k < 0) || (j + k != i))
            {
                return false;
            }
            paramRandomAccessStream.seek(j);
            arrayOfByte = new byte[k];
            paramRandomAccessStream.readBytes(arrayOfByte, 0, k);
            paramm.decryptBlock(arrayOfByte, 0);

            int m = BitFlags.toInt(arrayOfByte[0], arrayOfByte[1], arrayOfByte[2], arrayOfByte[3]);
            if (m < 0)
            {
                return false;
            }
            localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".tempStream"), "rw", MainControl.isWeb);

            localRandomAccessStream.write(arrayOfByte);
            localRandomAccessStream.seek(4);
            while (m > 0)
            {
                int n = localRandomAccessStream.readInt();
                int i1 = localRandomAccessStream.readInt();
                if ((n < 0) || (i1 < 0) || (n + i1 > i))
                {
                    return false;
                }
                int i2 = localRandomAccessStream.readShort();
                int i3 = localRandomAccessStream.readByte() * 2;
                if ((localRandomAccessStream.readByte() & 0x1) == 0)
                {
                    localRandomAccessStream.seekRelative(i3 + 4 + 2);
                    m--;
                } else
                {
                    localRandomAccessStream.seekRelative(4);
                    if (localRandomAccessStream.getPosition() + i3 > k)
                    {
                        return false;
                    }
                    byte[] arrayOfByte2 = new byte[i3];
                    localRandomAccessStream.readBytes(arrayOfByte2, 0, i3);
                    String str = new String(arrayOfByte2, "utf-16le");
                    localRandomAccessStream.seekRelative(2);
                    m--;
                    if ("\005DocumentSummaryInformation".equals(str))
                    {
                        this.documentSummaryStream = BitFlags.openStream(BitFlags.getTempPath(".documentSummary"), "rw", MainControl.isWeb);

                        this.documentSummaryStream.seek(0);
                        paramRandomAccessStream.seek(n);
                        byte[] arrayOfByte1 = new byte[i1];
                        paramRandomAccessStream.readBytes(arrayOfByte1, 0, i1);

                        paramm.decryptBlock(arrayOfByte1, i2);
                        this.documentSummaryStream.write(arrayOfByte1);
                    } else if ("\005SummaryInformation".equals(str))
                    {
                        this.summaryStream = BitFlags.openStream(BitFlags.getTempPath(".summary"), "rw", MainControl.isWeb);
                        this.summaryStream.seek(0);
                        paramRandomAccessStream.seek(n);

                        byte[] arrayOfByte1 = new byte[i1];
                        paramRandomAccessStream.readBytes(arrayOfByte1, 0, i1);

                        paramm.decryptBlock(arrayOfByte1, i2);
                        this.summaryStream.write(arrayOfByte1);
                    }
                }
            }
            return true;
        } catch (Exception localException)
        {
        } finally
        {
            if (localRandomAccessStream != null)
            {
                localRandomAccessStream.dispose();
            }
        }
        return false;
    }

    private RandomAccessStream decryptStream(SheetView paramSheetView, RandomAccessStream source, String fileName, boolean paramBoolean)
    {
        try
        {
            RandomAccessStream localRandomAccessStream1 = BitFlags.openStream(BitFlags.getTempPath("." + fileName), "rw", paramBoolean);
            source.seek(0);
            int i = source.getLength();
            byte[] arrayOfByte = new byte[8224];
            RecordCursor localRecordCursor = new RecordCursor(source);
            StreamDecryptor localStreamDecryptor = null;
            int j = paramSheetView.getEncryptionType();
            if ((j == 1) || (j == 3))
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            } else if (j == 0)
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            }
            localRecordCursor.setDecryptor(localStreamDecryptor);

            localRecordCursor.remaining = 0;
            int k;
            int m;
            do
            {
                localRecordCursor.nextRecord();

                k = localRecordCursor.getRecordType();

                m = localRecordCursor.getRecordLength();
                localRandomAccessStream1.skipTo(k);
                localRandomAccessStream1.skipTo(m);
                if (m > 0)
                {
                    localStreamDecryptor.readDecrypted(source, arrayOfByte, 0, m);
                    localRandomAccessStream1.write(arrayOfByte, 0, m);
                }
                localRecordCursor.remaining -= m;
            } while ((source.getPosition() < i) && (k > 0));
            return localRandomAccessStream1;
        } catch (Exception localException)
        {
            FcShapeLayout.logException(localException);
        }
        return null;
    }

    private boolean copyStreamRecords(SheetView paramSheetView, RandomAccessStream a, RandomAccessStream b, boolean paramBoolean)
    {
        try
        {
            a.seek(0);
            int i = a.getLength();

            byte[] arrayOfByte = new byte[8224];

            RecordCursor localRecordCursor = new RecordCursor(a);

            StreamDecryptor localStreamDecryptor = null;
            int j = paramSheetView.getEncryptionType();
            if ((j == 1) || (j == 3))
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            } else if (j == 0)
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            } else
            {
                return false;
            }
            localRecordCursor.setDecryptor(localStreamDecryptor);
            localRecordCursor.remaining = 0;
            int k;
            int m;
            do
            {
                localRecordCursor.nextRecord();

                k = localRecordCursor.getRecordType();

                m = localRecordCursor.getRecordLength();

                b.skipTo(k);
                b.skipTo(m);
                if ((k == 315) || (k == 320) || (k == 340))
                {
                    if (m > 0)
                    {
                        localStreamDecryptor.readDecrypted(a, arrayOfByte, 0, m);
                        b.write(arrayOfByte, 0, m);
                    }
                    localRecordCursor.remaining -= m;
                } else
                {
                    if (m > 0)
                    {
                        a.readBytes(arrayOfByte, 0, m);

                        b.write(arrayOfByte, 0, m);
                    }
                    localRecordCursor.remaining = 0;
                }
            } while ((a.getPosition() < i) && (k > 0));
            return true;
        } catch (Exception localException)
        {
        }
        return false;
    }

    private boolean processWorkbookRecords(SheetView paramSheetView, RandomAccessStream a, RandomAccessStream b,
                                           boolean paramBoolean)
    {
        try
        {
            a.seek(0);
            int i = a.getLength();

            byte[] arrayOfByte = new byte[8224];

            RecordCursor localRecordCursor = new RecordCursor(a);

            StreamDecryptor localStreamDecryptor = null;
            int j = paramSheetView.getEncryptionType();
            if ((j == 1) || (j == 3))
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            } else if (j == 0)
            {
                localStreamDecryptor = new StreamDecryptor(paramSheetView.getDecryptor());
            } else
            {
                return false;
            }
            localRecordCursor.setDecryptor(localStreamDecryptor);
            localRecordCursor.remaining = 0;

            int k = 1;
            int m = 0;
            int n;
            int i1;
            int i2;
            do
            {
                localRecordCursor.nextRecord();
                n = localRecordCursor.getRecordType();

                i1 = localRecordCursor.getRecordLength();
                b.skipTo(n);
                b.skipTo(i1);
                switch (n)
                {
                    case 16:
                    case 17:
                    case 47:
                    case 64:
                    case 66:
                    case 92:
                    case 140:
                    case 141:
                    case 156:
                    case 193:
                    case 215:
                    case 218:
                    case 225:
                    case 226:
                    case 239:
                    case 255:
                    case 317:
                    case 352:
                    case 353:
                    case 439:
                    case 448:
                    case 449:
                    case 523:
                    case 2057:
                    case 2147:
                        if (i1 > 0)
                        {
                            a.readBytes(arrayOfByte, 0, i1);
                            b.write(arrayOfByte, 0, i1);
                        }
                        localRecordCursor.remaining = 0;
                        break;
                    case 20:
                    case 21:
                        if (i1 > 0)
                        {
                            localStreamDecryptor.readDecrypted(a, arrayOfByte, 0, i1);
                            localRecordCursor.remaining -= i1;
                            b.write(arrayOfByte, 0, i1);
                        } else
                        {
                            localRecordCursor.remaining = 0;
                        }
                        break;
                    case 134:
                        if (i1 > 0)
                        {
                            a.readBytes(arrayOfByte, 0, i1);
                            b.write(arrayOfByte, 0, i1);
                        }
                        localRecordCursor.remaining = 0;
                        paramBoolean = true;
                        break;
                    case 91:
                        if (i1 > 0)
                        {
                            localStreamDecryptor.readDecrypted(a, arrayOfByte, 0, i1);
                            b.write(arrayOfByte, 0, i1);
                            m = (arrayOfByte[3] & 0xFF) << 8 | arrayOfByte[2] & 0xFF;
                        }
                        localRecordCursor.remaining -= i1;
                        break;
                    case 133:
                        b.skipBytes(a.readInt());
                        i1 -= 4;
                        localStreamDecryptor.readDecrypted(a, arrayOfByte, 0, i1);
                        b.write(arrayOfByte, 0, i1);
                        localRecordCursor.remaining = 0;
                        break;
                    default:
                        if (i1 > 0)
                        {
                            localStreamDecryptor.readDecrypted(a, arrayOfByte, 0, i1);
                            b.write(arrayOfByte, 0, i1);
                        }
                        localRecordCursor.remaining -= i1;
                }
                i2 = a.getPosition();
                if ((paramBoolean) && (m > 0) && (k != 0))
                {
                    this.passwordHash = m;
                    k = 0;
                }
            } while ((i2 < i) && (n > 0));
            return true;
        } catch (Exception localException)
        {
        }
        return false;
    }

    public static int[] buildChain(int sectorIndex, int[] fatTable, int startSector)
            throws IOException
    {
        if (sectorIndex <= 0)
        {
            throw new IOException();
        }
        int[] localObject = new int[sectorIndex];
        int i = startSector;
        for (int j = 0; j < sectorIndex; j++)
        {
            localObject[j] = i;
            if (i >= 0)
            {
                i = fatTable[i];
            }
        }
        return localObject;
    }

    private DirectoryEntry findStream(String name)
    {
        Object localObject2 = null;

        WriterContext parentGroup = null;
        for (int i = 0; i < this.directoryCount; i++)
        {
            localObject2 = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            if ("PP97_DUALSTORAGE".equalsIgnoreCase(((DirectoryEntry) localObject2).name))
            {
                parentGroup = this.directoryTree.getChild(i);
                break;
            }
        }
        if (parentGroup != null)
        {

            for (int i = 0; i < parentGroup.getChildCount(); i++)
            {
                localObject2 = (DirectoryEntry) parentGroup.getChild(i).getData();
                if (name.equalsIgnoreCase(((DirectoryEntry) localObject2).name))
                {
                    return (DirectoryEntry) localObject2;
                }
            }
        }
        for (int i = 0; i < this.directoryCount; i++)
        {
            localObject2 = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            if (name.equalsIgnoreCase(((DirectoryEntry) localObject2).name))
            {
                return (DirectoryEntry) localObject2;
            }
        }
        return null;
    }

    private void loadEmbeddedStreams()
    {
        try
        {
            int m = this.directoryTree.getChildCount();
            for (int i = 0; i < m; i++)
            {

                WriterContext localObject2 = this.directoryTree.getChild(i);
                if (("_SX_DB_CUR".equals(((DirectoryEntry) ((WriterContext) localObject2).getData()).name)) ||
                        ("_SX_DB".equals(((DirectoryEntry) ((WriterContext) localObject2).getData()).name)))
                {
                    this.embeddedStreams = new Hashtable();
                    this.embeddedNames = new Vector();

                    int n = ((WriterContext) localObject2).getChildCount();
                    for (int j = 0; j < n; j++)
                    {
                        DirectoryEntry localObject3 = (DirectoryEntry) ((WriterContext) localObject2).getChild(j).getData();
                        if ((((DirectoryEntry) localObject3).size > 0) && (((DirectoryEntry) localObject3).startSector >= 0))
                        {
                            this.embeddedNames.addElement(((DirectoryEntry) localObject3).name);
                            this.embeddedStreams.put(((DirectoryEntry) localObject3).name, new ErrorSink(((DirectoryEntry) localObject3).startSector, ((DirectoryEntry) localObject3).size, this));
                        }
                    }
                }
            }
        } catch (Exception localException)
        {
            FcShapeLayout.logException(localException);
        }
    }

    private int sectorOffset(int paramInt, IntList paramIntList)
    {
        int i = paramInt / 4;
        int j = paramInt % 4;
        int k = paramIntList.get(i);
        return this.sectorSize + k * this.sectorSize + j * 128;
    }

    private String readTitleRecord(RandomAccessStream paramRandomAccessStream)
    {
        try
        {
            paramRandomAccessStream.seek(0);
            int[] arrayOfInt = new int[5];
            emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
            int i = arrayOfInt[3];
            if (arrayOfInt[1] != 1000)
            {
                return null;
            }
            do
            {
                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
                int j = arrayOfInt[3];
                if (arrayOfInt[1] == 2000)
                {
                    do
                    {
                        emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
                        int k = arrayOfInt[3];
                        if (arrayOfInt[1] == 5000)
                        {
                            do
                            {
                                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
                                int m = arrayOfInt[3];
                                if (arrayOfInt[1] == 5002)
                                {
                                    do
                                    {
                                        emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
                                        int n = arrayOfInt[3];
                                        if (arrayOfInt[1] == 5003)
                                        {
                                            do
                                            {
                                                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(paramRandomAccessStream, arrayOfInt);
                                                int i1 = arrayOfInt[3];
                                                if ((arrayOfInt[1] == 4026) &&
                                                        (arrayOfInt[2] > 0) &&
                                                        (arrayOfInt[2] <= paramRandomAccessStream.getLength() - paramRandomAccessStream.getPosition()))
                                                {
                                                    byte[] arrayOfByte = new byte[arrayOfInt[2]];
                                                    paramRandomAccessStream.readBytes(arrayOfByte, 0, arrayOfInt[2]);
                                                    return new String(arrayOfByte, "utf-16le");
                                                }
                                                paramRandomAccessStream.seek(i1);
                                            }
                                            while (paramRandomAccessStream.getPosition() < n);
                                        }
                                        paramRandomAccessStream.seek(n);
                                    }
                                    while (paramRandomAccessStream.getPosition() < m);
                                }
                                paramRandomAccessStream.seek(m);
                            }
                            while (paramRandomAccessStream.getPosition() < k);
                        }
                        paramRandomAccessStream.seek(k);
                    }
                    while (paramRandomAccessStream.getPosition() < j);
                }
                paramRandomAccessStream.seek(j);
            } while (paramRandomAccessStream.getPosition() < i);
        } catch (Exception localException)
        {
        }
        return null;
    }

    public RandomAccessStream getEntryStream(DirectoryEntry localDirectoryEntry, boolean paramBoolean)
            throws IOException, ConvertException
    {
        if (localDirectoryEntry != null)
        {
            if (paramBoolean)
            {
                String str = localDirectoryEntry.name;
                if (("WordDocument".equalsIgnoreCase(str)) && (this.wordDocumentStream != null))
                {
                    this.wordDocumentStream.seek(0);
                    return this.wordDocumentStream;
                }
                if (("Table".equalsIgnoreCase(str)) ||
                        ("1Table".equalsIgnoreCase(str)))
                {
                    if (this.tableStream != null)
                    {
                        this.tableStream.seek(0);
                        return this.tableStream;
                    }
                } else if (("Data".equalsIgnoreCase(str)) && (this.dataStream != null))
                {
                    this.dataStream.seek(0);
                    return this.dataStream;
                }
                if (("Workbook".equalsIgnoreCase(str)) && (this.workbookStream != null))
                {
                    this.workbookStream.seek(0);
                    return this.workbookStream;
                }
                if (("Pictures".equalsIgnoreCase(str)) &&
                        (this.picturesStream != null))
                {
                    this.picturesStream.seek(0);
                    return this.picturesStream;
                }
            }
            int i = localDirectoryEntry.getStartSector();
            int j = localDirectoryEntry.getSize();

            if ((i >= 0) &&
                    (j >= 0))
            {
                return new ErrorSink(i, j, this);
            }
        }
        return null;
    }

    public RandomAccessStream getStream(String name)
            throws IOException
    {
        return getStream(name, true);
    }

    public RandomAccessStream getStream(String name, boolean paramBoolean)
            throws IOException
    {
        if (paramBoolean)
        {
            if (("WordDocument".equalsIgnoreCase(name)) && (this.wordDocumentStream != null))
            {
                this.wordDocumentStream.seek(0);
                return this.wordDocumentStream;
            }
            if ((("Table".equalsIgnoreCase(name)) ||
                    ("1Table".equalsIgnoreCase(name)) ||
                    ("0Table".equalsIgnoreCase(name))) && (this.tableStream != null))
            {
                this.tableStream.seek(0);
                return this.tableStream;
            }
            if (("Data".equalsIgnoreCase(name)) && (this.dataStream != null))
            {
                this.dataStream.seek(0);
                return this.dataStream;
            }
            if ((("Workbook".equalsIgnoreCase(name)) || ("Book".equalsIgnoreCase(name))) && (this.workbookStream != null))
            {
                this.workbookStream.seek(0);
                return this.workbookStream;
            }
            if (("PowerPoint Document".equalsIgnoreCase(name)) && (this.powerPointStream != null))
            {
                this.powerPointStream.seek(0);
                return this.powerPointStream;
            }
            if (("Pictures".equalsIgnoreCase(name)) && (this.picturesStream != null))
            {
                this.picturesStream.seek(0);
                return this.picturesStream;
            }
            if (("\005SummaryInformation".equalsIgnoreCase(name)) && (this.summaryStream != null))
            {
                this.summaryStream.seek(0);
                return this.summaryStream;
            }
            if (("\005DocumentSummaryInformation".equalsIgnoreCase(name)) && (this.documentSummaryStream != null))
            {
                this.documentSummaryStream.seek(0);
                return this.documentSummaryStream;
            }
            if (("Revision Log".equalsIgnoreCase(name)) && (this.revisionLogStream != null))
            {
                this.revisionLogStream.seek(0);
                return this.revisionLogStream;
            }
        }
        DirectoryEntry localDirectoryEntry = findStream(name);
        if ((localDirectoryEntry != null) &&
                (localDirectoryEntry.size > 0))
        {
            try
            {
                return new ErrorSink(localDirectoryEntry.startSector, localDirectoryEntry.size, this);
            } catch (Exception localException)
            {
                FcShapeLayout.logException(localException);
            }
        }
        return null;
    }

    public boolean hasText()
            throws ConvertException, IOException
    {
        String str = null;
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");

            this.wordDocumentStream.seek(10);
            int i = this.wordDocumentStream.readShort();
            StringBuffer localStringBuffer2 = null;

            this.wordDocumentStream.seek(410);

            int j = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());


            int k = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());
            if (k > 0)
            {
                if (this.tableStream == null)
                {
                    String localObject2 = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";


                    this.tableStream = getStream((String) localObject2);
                }
                if (this.tableStream == null)
                {
                    return false;
                }
                this.tableStream.seek(j + 2);

                k = this.tableStream.readShort();

                if (k > 17)
                {
                    this.tableStream.seekRelative(2);
                    for (int m = 0; m < 17; m++)
                    {
                        k = this.tableStream.readShort();

                        if (k > 0)
                        {
                            this.tableStream.seekRelative(k * 2);
                        }
                    }
                    k = this.tableStream.readShort();

                    if (k > 0)
                    {
                        localStringBuffer2 = new StringBuffer(10);

                        for (int m = 0; m < k; m++)
                        {
                            int n = this.tableStream.readShort();

                            if (n != 0)
                            {
                                localStringBuffer2.append((char) n);
                            }
                        }
                        localStringBuffer2.trimToSize();
                    }
                }
            }
            if ((localStringBuffer2 != null) && (localStringBuffer2.length() > 0))
            {
                str = localStringBuffer2.toString();
            } else
            {
                return false;
            }
        } else
        {
            if ((getDocumentType() == 5) || (getDocumentType() == 24))
            {
                return this.passwordHash != -1;
            }
            if (getDocumentType() != 6)
            {
                return false;
            }
            str = readTitleRecord(this.powerPointStream);
            if ((str == null) || (str.length() <= 0))
            {
                return false;
            }
        }

        this.password = str;
        this.passwordHash = -1;
        return true;
    }

    public boolean isItemStorage()
    {
        return this.itemStorage;
    }

    public void saveAs(String paramString)
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);

            int i = this.wordDocumentStream.readShort();
            if ((i >> 8 & 0x1) == 1)
            {
                String str = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(str);
                if (this.tableStream == null)
                {
                    return;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                Object localObject1;
                if (j == 1)
                {
                    localObject1 = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes((byte[]) localObject1, 0, 52);
                } else if (j == 2)
                {
                    this.wordDocumentStream.seek(14);
                    int k = this.wordDocumentStream.readInt();
                    if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                    {
                        throw new ConvertException(-1);
                    }
                    localObject1 = new byte[k];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes((byte[]) localObject1, 0, k);
                } else
                {
                    localObject1 = new byte[6];
                    this.wordDocumentStream.seek(14);
                    ((byte[]) localObject1)[0] = 0;
                    ((byte[]) localObject1)[1] = 0;
                    this.wordDocumentStream.readBytes((byte[]) localObject1, 2, 4);
                }
                SheetView localSheetView = new SheetView(4);
                localSheetView.parse((byte[]) localObject1, this.file == null ? this.fileName : this.file.getAbsolutePath());
                if (!localSheetView.verifyPassword(paramString))
                {
                    throw new ConvertException(-1);
                }
                this.title = paramString;

                this.dataStream = getStream("Data");

                ShapeKindCheck localShapeKindCheck = localSheetView.getDecryptor();
                Object localObject2;
                if (localSheetView.getEncryptionType() == 0)
                {
                    this.wordDocumentStream.seek(0);
                    localObject1 = new byte[68];
                    this.wordDocumentStream.readBytes((byte[]) localObject1, 0, 68);
                    ((byte[]) localObject1)[11] = ((byte) (((byte[]) localObject1)[11] & 0xFE));
                    localObject2 = new RandomFile(BitFlags.getTempPath(".main"), "rw");

                    ((RandomAccessStream) localObject2).seek(68);
                    localShapeKindCheck.decryptStream(this.wordDocumentStream, (RandomAccessStream) localObject2);
                    ((RandomAccessStream) localObject2).seek(0);
                    ((RandomAccessStream) localObject2).write((byte[]) localObject1);

                    this.wordDocumentStream.close();
                    this.wordDocumentStream = ((RandomAccessStream) localObject2);

                    this.tableStream.seek(0);
                    localObject2 = new RandomFile(BitFlags.getTempPath(".table"), "rw");

                    localShapeKindCheck.decryptStream(this.tableStream, (RandomAccessStream) localObject2);
                    this.tableStream.close();

                    this.tableStream = ((RandomAccessStream) localObject2);
                    if (this.dataStream == null)
                    {
                        return;
                    }
                    this.dataStream.seek(0);
                    localObject2 = new RandomFile(BitFlags.getTempPath(".data"), "rw");

                    localShapeKindCheck.decryptStream(this.dataStream, (RandomAccessStream) localObject2);
                    this.dataStream.close();

                    this.dataStream = ((RandomAccessStream) localObject2);
                } else if ((localSheetView.getEncryptionType() == 1) || (localSheetView.getEncryptionType() == 3))
                {
                    localObject2 = new RandomFile(BitFlags.getTempPath(".table"), "rw");

                    localShapeKindCheck.decryptStream(this.tableStream, (RandomAccessStream) localObject2);
                    this.tableStream.close();

                    this.tableStream = ((RandomAccessStream) localObject2);
                    this.wordDocumentStream.seek(0);
                    localObject1 = new byte[68];
                    this.wordDocumentStream.readBytes((byte[]) localObject1, 0, 68);

                    ((byte[]) localObject1)[11] = ((byte) (((byte[]) localObject1)[11] & 0xFE));
                    localObject2 = new RandomFile(BitFlags.getTempPath(".main"), "rw");

                    localShapeKindCheck.decryptStream(this.wordDocumentStream, (RandomAccessStream) localObject2);
                    ((RandomAccessStream) localObject2).seek(0);
                    ((RandomAccessStream) localObject2).write((byte[]) localObject1);

                    this.wordDocumentStream.close();

                    this.wordDocumentStream = ((RandomAccessStream) localObject2);
                    if (this.dataStream == null)
                    {
                        return;
                    }
                    this.dataStream.seek(0);
                    localObject2 = new RandomFile(BitFlags.getTempPath(".data"), "rw");

                    localShapeKindCheck.decryptStream(this.dataStream, (RandomAccessStream) localObject2);
                    this.dataStream.close();

                    this.dataStream = ((RandomAccessStream) localObject2);
                } else
                {
                    throw new IOException();
                }
            }
        } else if ((getDocumentType() == 5) || (getDocumentType() == 24))
        {
            this.workbookStream = getStream("Workbook");
            if (this.workbookStream == null)
            {

                this.workbookStream = getStream("Book");
                if (this.workbookStream == null)
                {
                    throw new ConvertException(3);
                }
            }
            int n = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            int j = -1;
            int k = 0;
            while ((n != 49) && (n != 10))
            {
                int k1 = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                Object localObject1;
                if (n == 47)
                {
                    if (k1 > 0)
                    {
                        localObject1 = new byte[k1];
                        this.workbookStream.readBytes((byte[]) localObject1, 0, k1);
                        SheetView localSheetView = new SheetView(5);
                        localSheetView.parse((byte[]) localObject1, this.file == null ? this.fileName : this.file.getName());
                        localSheetView.verifyPassword(paramString);
                        this.title = paramString;
                        if ("VelvetSweatshop".equals(paramString))
                        {
                            this.title = null;
                        }
                        RandomAccessStream localRandomAccessStream1 = new RandomFile(BitFlags.getTempPath(".xls"), "rw");

                        if (!processWorkbookRecords(localSheetView, this.workbookStream, localRandomAccessStream1, k != 0))
                        {
                            throw new ConvertException(-1);
                        }
                        this.workbookStream.close();

                        this.workbookStream = localRandomAccessStream1;
                        if ((this.embeddedStreams != null) && (this.embeddedStreams.size() > 0))
                        {
                            for (int m = this.embeddedNames.size() - 1; m >= 0; m--)
                            {
                                RandomAccessStream localRandomAccessStream2 = (RandomAccessStream) this.embeddedStreams.get(this.embeddedNames.elementAt(m));

                                RandomAccessStream localRandomAccessStream3 = decryptStream(localSheetView, localRandomAccessStream2, (String) this.embeddedNames.elementAt(m),
                                        MainControl.isWeb);
                                if (localRandomAccessStream3 == null)
                                {
                                    throw new ConvertException(-1);
                                }

                                localRandomAccessStream2.close();

                                localRandomAccessStream3.seek(0);
                                this.embeddedStreams.put((String) this.embeddedNames.elementAt(m), localRandomAccessStream3);
                            }
                        }
                    }
                    return;
                }
                if (n == 134)
                {
                    this.workbookStream.seekRelative(k1);
                    k = 1;
                } else if ((n == 91) && (k != 0))
                {
                    int i1 = this.workbookStream.getPosition();
                    this.workbookStream.seekRelative(2);
                    j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    this.workbookStream.seek(i1 + k1);
                } else
                {
                    this.workbookStream.seekRelative(k1);
                }
                n = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                if ((k != 0) && (j != -1))
                {
                    this.passwordHash = j;
                }
            }
        } else if (getDocumentType() == 6)
        {
            this.powerPointStream = getStream("PowerPoint Document");
            if (this.powerPointStream != null)
            {
                this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                int i = this.powerPointStream.readInt();

                this.powerPointStream.seek(i);

                int j = this.powerPointStream.readInt();
                if (j == 789839887)
                {

                    int k = this.powerPointStream.readInt();
                    if ((k < 0) || (k >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                    {
                        return;
                    }
                    byte[] arrayOfByte1 = new byte[k];
                    this.powerPointStream.readBytes(arrayOfByte1, 0, k);

                    SheetView localSheetView = new SheetView(6);
                    localSheetView.parse(arrayOfByte1, this.file == null ? this.fileName : this.file.getName());
                    localSheetView.verifyPassword(paramString);
                    this.title = paramString;
                    ShapeKindCheck localShapeKindCheck = localSheetView.getDecryptor();
                    this.powerPointStream.seek(i);
                    int m = this.powerPointStream.getPosition();
                    int i1 = this.powerPointStream.getLength() - m;
                    byte[] arrayOfByte2 = new byte[i1];
                    this.powerPointStream.readBytes(arrayOfByte2, 0, i1);
                    ShapeKindCheck localStreamCopier = localShapeKindCheck;
                    RandomAccessStream localRandomAccessStream3 = getStream("Current User");
                    RandomAccessStream localRandomAccessStream4 = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw", MainControl.isWeb);

                    if (!localStreamCopier.decryptDocument(this.powerPointStream, localRandomAccessStream4, localRandomAccessStream3, i))
                    {
                        throw new ConvertException(-1);
                    }
                    localRandomAccessStream4.seek(m);
                    localRandomAccessStream4.write(arrayOfByte2);

                    this.powerPointStream.close();
                    this.powerPointStream = localRandomAccessStream4;
                    this.picturesStream = getStream("Pictures");
                    if (this.picturesStream != null)
                    {
                        localRandomAccessStream4 = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);

                        if (!localStreamCopier.decryptPictures(this.picturesStream, localRandomAccessStream4))
                        {
                            throw new ConvertException(-1);
                        }
                        this.picturesStream.close();
                        this.picturesStream = localRandomAccessStream4;
                    }
                    localStreamCopier.release();
                }
            }
        }
    }

    public void load(File paramFile, boolean paramBoolean)
            throws IOException, ConvertException
    {
        this.file = paramFile;
        loadFromStream(this.source = new RandomFile(paramFile, "r"), paramBoolean);
    }

    public void load(InputStream paramInputStream, String paramString, boolean paramBoolean)
            throws IOException, ConvertException
    {
        this.fileName = paramString;
        loadFromStream(this.source = new RandomFile(readAll(paramInputStream), "r", 4096), paramBoolean);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void load(byte[] paramArrayOfByte, String paramString, boolean paramBoolean)
            throws IOException, ConvertException
    {
        this.fileName = paramString;
        loadFromStream(this.source = new RandomFile(paramArrayOfByte, "r", 4096), paramBoolean);
    }

    public boolean checkPassword(String paramString)
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);

            int i = this.wordDocumentStream.readShort();

            if ((i >> 8 & 0x1) == 1)
            {
                String localObject1 = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream((String) localObject1);
                if (this.tableStream == null)
                {
                    return false;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                Object localObject2;
                if (j == 1)
                {
                    localObject2 = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes((byte[]) localObject2, 0, 52);
                } else
                {
                    int k;
                    if (j == 2)
                    {
                        this.wordDocumentStream.seek(14);
                        k = this.wordDocumentStream.readInt();
                        if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                        {
                            throw new ConvertException(-1);
                        }
                        localObject2 = new byte[k];
                        this.tableStream.seek(0);
                        this.tableStream.readBytes((byte[]) localObject2, 0, k);
                    } else
                    {
                        localObject2 = new byte[6];
                        this.wordDocumentStream.seek(14);
                        ((byte[]) localObject2)[0] = 0;
                        ((byte[]) localObject2)[1] = 0;
                        this.wordDocumentStream.readBytes((byte[]) localObject2, 2, 4);
                    }
                }
                SheetView localSheetView = new SheetView(4);
                int k = localSheetView.parse((byte[]) localObject2, this.file == null ? this.fileName : this.file.getAbsolutePath());
                if (k == 0)
                {
                    return true;
                }
                if ((k == 4) && (localSheetView.verifyPassword(paramString)))
                {
                    localSheetView.setPassword(paramString);
                    return true;
                }
            }
        } else
        {
            if ((getDocumentType() == 5) || (getDocumentType() == 24))
            {
                this.workbookStream = getStream("Workbook");
                if (this.workbookStream == null)
                {

                    this.workbookStream = getStream("Book");
                    if (this.workbookStream == null)
                    {
                        throw new ConvertException(3);
                    }
                }


                int j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                boolean bool = false;
                while ((j != 49) && (j != 10))
                {
                    int k = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    if (j == 47)
                    {
                        if (k > 0)
                        {
                            byte[] arrayOfByte = new byte[k];

                            this.workbookStream.readBytes(arrayOfByte, 0, k);
                            SheetView localSheetView = new SheetView(5);
                            int i1 = localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getName());
                            if (i1 == 0)
                            {
                                return true;
                            }
                            if ((i1 == 4) && (localSheetView.verifyPassword(paramString)))
                            {
                                localSheetView.setPassword(paramString);
                                return true;
                            }
                        }
                        return false;
                    }
                    if (j == 134)
                    {
                        this.workbookStream.seekRelative(k);
                        bool = true;
                    } else
                    {
                        if ((j == 91) && (bool))
                        {
                            int n = this.workbookStream.getPosition();
                            this.workbookStream.seekRelative(2);
                            this.workbookStream.readUnsignedShort();
                            this.workbookStream.seek(n + k);
                        } else
                        {
                            this.workbookStream.seekRelative(k);
                        }
                    }
                    j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                }
            } else if (getDocumentType() == 6)
            {
                this.powerPointStream = getStream("PowerPoint Document");
                if (this.powerPointStream != null)
                {
                    this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                    int i = this.powerPointStream.readInt();
                    this.powerPointStream.seek(i);

                    int j = this.powerPointStream.readInt();
                    if (j == 789839887)
                    {

                        int k = this.powerPointStream.readInt();

                        if ((k < 0) || (k >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                        {
                            return false;
                        }
                        byte[] arrayOfByte = new byte[k];

                        this.powerPointStream.readBytes(arrayOfByte, 0, k);

                        SheetView localSheetView = new SheetView(6);
                        int i1 = localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getName());
                        if (i1 == 0)
                        {
                            return true;
                        }
                        if ((i1 == 4) && (localSheetView.verifyPassword(paramString)))
                        {
                            localSheetView.setPassword(paramString);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean verifyPassword(String paramString)
    {
        if (paramString != null)
        {
            if (this.passwordHash == -1)
            {
                if (paramString.equals(this.password))
                {
                    return true;
                }
            } else
            {
                // compare against the stored XOR password hash
                char[] arrayOfChar = paramString.toCharArray();
                int i = arrayOfChar.length;
                int j = 0;
                for (int k = 0; k < i; k++)
                {
                    int m = arrayOfChar[k];
                    m <<= k + 1;
                    j ^= (m >>> 15 | m & 0x7FFF);
                }
                if ((j ^ i ^ 0xCE4B) == this.passwordHash)
                {
                    this.password = paramString;
                    return true;
                }
            }
        }
        return false;
    }

    public void freeTree(WriterContext paramWriterContext)
    {
        if (paramWriterContext == null)
        {
            return;
        }
        for (int i = paramWriterContext.getChildCount() - 1; i >= 0; i--)
        {
            WriterContext localWriterContext = paramWriterContext.getChild(i);
            DirectoryEntry localDirectoryEntry = (DirectoryEntry) localWriterContext.getData();
            paramWriterContext.removeChild(i);
            if (localDirectoryEntry.getType() == 1)
            {
                freeTree(localWriterContext);
            }
            localDirectoryEntry.release();
        }
    }

    public void close()
    {
        if (this.source != null)
        {
            this.source.close();
            this.source = null;
        }
        if (this.directoryTree != null)
        {
            freeTree(this.directoryTree);
            Object localObject = this.directoryTree.getData();
            if (localObject != null)
            {
                ((DirectoryEntry) localObject).release();
            }
            this.directoryTree = null;
        }
        if (this.wordDocumentStream != null)
        {
            this.wordDocumentStream.dispose();
            this.wordDocumentStream = null;
        }
        if (this.dataStream != null)
        {
            this.dataStream.dispose();
            this.dataStream = null;
        }
        if (this.tableStream != null)
        {
            this.tableStream.dispose();
            this.tableStream = null;
        }
        if (this.workbookStream != null)
        {
            this.workbookStream.dispose();
            this.workbookStream = null;
        }
        if (this.powerPointStream != null)
        {
            this.powerPointStream.dispose();
            this.powerPointStream = null;
        }
        if (this.picturesStream != null)
        {
            this.picturesStream.dispose();
            this.picturesStream = null;
        }
        if (this.summaryStream != null)
        {
            this.summaryStream.dispose();
            this.summaryStream = null;
        }
        if (this.documentSummaryStream != null)
        {
            this.documentSummaryStream.dispose();
            this.documentSummaryStream = null;
        }
        if (this.revisionLogStream != null)
        {
            this.revisionLogStream.dispose();
            this.revisionLogStream = null;
        }
        if (this.embeddedStreams != null)
        {
            for (RandomAccessStream localEmbeddedStream : this.embeddedStreams.values())
            {
                localEmbeddedStream.dispose();
            }
            this.embeddedStreams.clear();
        }
        this.miniFatChain = null;

        this.miniFat = null;

        this.fat = null;

        this.title = null;

        this.password = null;
    }

    public String getPassword()
    {
        return this.password;
    }

    public int detectType()
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);
            int i = this.wordDocumentStream.readShort();
            if ((i >> 8 & 0x1) == 1)
            {
                String str = (i >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(str);
                if (this.tableStream == null)
                {
                    return 0;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                Object localObject1;
                if (j == 1)
                {
                    localObject1 = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes((byte[]) localObject1, 0, 52);
                } else
                {
                    int k;
                    if (j == 2)
                    {
                        this.wordDocumentStream.seek(14);
                        k = this.wordDocumentStream.readInt();
                        if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                        {
                            throw new ConvertException(-1);
                        }
                        localObject1 = new byte[k];
                        this.tableStream.seek(0);
                        this.tableStream.readBytes((byte[]) localObject1, 0, k);
                    } else
                    {
                        localObject1 = new byte[6];
                        this.wordDocumentStream.seek(14);
                        ((byte[]) localObject1)[0] = 0;
                        ((byte[]) localObject1)[1] = 0;
                        this.wordDocumentStream.readBytes((byte[]) localObject1, 2, 4);
                    }
                }
                return -999;
            }
            return hasText() ? -998 : 0;
        } else
        {
            if ((getDocumentType() == 5) || (getDocumentType() == 24))
            {
                this.workbookStream = getStream("Workbook");
                if (this.workbookStream == null)
                {

                    this.workbookStream = getStream("Book");
                    if (this.workbookStream == null)
                    {
                        throw new ConvertException(3);
                    }
                }


                int j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                boolean bool = false;
                int k = -1;
                int i1 = 0;
                while ((j != 49) && (j != 10))
                {
                    int m = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    if (j == 47)
                    {
                        if (m > 0)
                        {
                            byte[] arrayOfByte = new byte[m];

                            this.workbookStream.readBytes(arrayOfByte, 0, m);
                            SheetView localSheetView = new SheetView(5);
                            int i3 = localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getName());
                            if (i3 == 4)
                            {
                                i1 = -999;
                            } else if (i3 == 0)
                            {
                                this.title = localSheetView.getPassword();

                                if ("VelvetSweatshop".equals(this.title))
                                {
                                    this.title = null;
                                    RandomAccessStream localRandomAccessStream = BitFlags.openStream(BitFlags.getTempPath(".xls"), "rw", MainControl.isWeb);

                                    if (!processWorkbookRecords(localSheetView, this.workbookStream, localRandomAccessStream, bool))
                                    {
                                        throw new ConvertException(-1);
                                    }
                                    this.workbookStream.close();
                                    this.workbookStream = localRandomAccessStream;
                                }
                            }
                            if (this.title != null)
                            {
                                return -999;
                            }
                        }
                        return i1;
                    }
                    if (j == 134)
                    {
                        this.workbookStream.seekRelative(m);
                        bool = true;
                    } else
                    {
                        if ((j == 91) && (bool))
                        {
                            int n = this.workbookStream.getPosition();
                            this.workbookStream.seekRelative(2);
                            k = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                            this.workbookStream.seek(n + m);
                        } else
                        {
                            this.workbookStream.seekRelative(m);
                        }
                    }
                    j = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                }
                if ((bool) && (k != -1))
                {
                    this.passwordHash = k;
                    return -998;
                }
                return 0;
            } else
            {
                if (getDocumentType() == 6)
                {
                    this.powerPointStream = getStream("PowerPoint Document");
                    if (this.powerPointStream != null)
                    {
                        this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                        int i = this.powerPointStream.readInt();
                        this.powerPointStream.seek(i);

                        int j = this.powerPointStream.readInt();
                        if (j == 789839887)
                        {

                            int k = this.powerPointStream.readInt();

                            if ((k < 0) || (k >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                            {
                                return 0;
                            }
                            byte[] arrayOfByte = new byte[k];

                            this.powerPointStream.readBytes(arrayOfByte, 0, k);

                            SheetView localSheetView = new SheetView(6);
                            int i2 = localSheetView.parse(arrayOfByte, this.file == null ? this.fileName : this.file.getName());
                            if (localSheetView.getEncryptionType() == 3)
                            {
                                if (i2 == 4)
                                {
                                    return -999;
                                }
                                if (i2 == 0)
                                {
                                    this.title = "/01Sam Example/01";
                                    ShapeKindCheck localShapeKindCheck = localSheetView.getDecryptor();
                                    this.powerPointStream.seek(i);
                                    int m = this.powerPointStream.getPosition();
                                    int n = this.powerPointStream.getLength() - m;
                                    byte[] arrayOfByte1 = new byte[n];
                                    this.powerPointStream.readBytes(arrayOfByte1, 0, n);
                                    ShapeKindCheck localStreamCopier = localShapeKindCheck;
                                    RandomAccessStream localRandomAccessStream1 = getStream("Current User");
                                    RandomAccessStream localRandomAccessStream2 = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw",
                                            MainControl.isWeb);

                                    if (!localStreamCopier.decryptDocument(this.powerPointStream, localRandomAccessStream2, localRandomAccessStream1, i))
                                    {
                                        throw new ConvertException(-1);
                                    }
                                    localRandomAccessStream2.seek(m);
                                    localRandomAccessStream2.write(arrayOfByte1);

                                    this.powerPointStream.close();
                                    this.powerPointStream = localRandomAccessStream2;
                                    this.picturesStream = getStream("Pictures");
                                    if (this.picturesStream != null)
                                    {
                                        localRandomAccessStream2 = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);

                                        if (!localStreamCopier.decryptPictures(this.picturesStream, localRandomAccessStream2))
                                        {
                                            throw new ConvertException(-1);
                                        }
                                        this.picturesStream.close();
                                        this.picturesStream = localRandomAccessStream2;
                                    }
                                    localStreamCopier.release();
                                    if (hasText())
                                    {
                                        return -998;
                                    }
                                }
                            }
                        }
                    }
                } else if (getDocumentType() == 37)
                {
                    return -999;
                }
            }
        }
        return 0;
    }

    public int getKeyB()
    {
        return this.keyB;
    }

    public int getKeyA()
    {
        return this.keyA;
    }

    public short getSectorSize()
    {
        return this.sectorSize;

    }

    public int getDocumentType()
            throws ConvertException
    {
        if (this.documentType != -1)
        {
            return this.documentType;
        }
        if (this.documentType == 7)
        {
            return this.documentType;
        }

        String str = ((DirectoryEntry) this.directoryTree.getChild(0).getData()).name;

        if (str.substring(1).startsWith("ITEM000"))
        {
            this.itemStorage = true;
            for (int i = 0; i < this.directoryCount; i++)
            {
                String str2 = ((DirectoryEntry) this.directoryTree.getChild(i).getData()).name.substring(1);

                if ("ITEM000".equalsIgnoreCase(str2))
                {
                    this.directoryTree = this.directoryTree.getChild(i);
                    this.directoryCount = this.directoryTree.getChildCount();
                    break;
                }
            }
        }
        for (int i = 0; i < this.directoryCount; i++)
        {
            DirectoryEntry localDirectoryEntry = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            str = localDirectoryEntry.name;
            if ("WordDocument".equalsIgnoreCase(str))
            {
                this.documentType = 4;
                break;
            }
            if (("Workbook".equalsIgnoreCase(str)) ||
                    ("Book".equalsIgnoreCase(str)))
            {
                try
                {
                    RandomAccessStream localRandomAccessStream1 = getEntryStream(localDirectoryEntry);

                    localRandomAccessStream1.seek(4);
                    if ((localRandomAccessStream1.readUnsignedShort() & 0xFFFF) != 1280)
                    {
                        this.documentType = 5;
                        break;
                    }
                    this.documentType = 24;
                } catch (Exception localException)
                {
                    throw new ConvertException("Not Composite File", 3);
                }
            } else if ("PowerPoint Document".equalsIgnoreCase(str))
            {
                this.documentType = 6;
                break;
            }
            if ("PP40".equalsIgnoreCase(str))
            {
                throw new ConvertException(1);
            }
            if ("EncryptionInfo".equalsIgnoreCase(str))
            {
                this.documentType = 37;
                break;
            }
        }
        return this.documentType;
    }

    public String getTitle()
    {
        return this.title;
    }

    public int getFileFlags()
    {
        return this.fileFlags;
    }

    public RandomAccessStream getEmbeddedStream(String paramString)
    {
        return (RandomAccessStream) this.embeddedStreams.get(paramString);
    }

    public RandomAccessStream getEntryStream(DirectoryEntry localDirectoryEntry)
            throws IOException, ConvertException
    {
        return getEntryStream(localDirectoryEntry, true);
    }
}
