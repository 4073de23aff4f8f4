/*
 * Reads a compound (OLE2) file from a file, an InputStream or a byte array. It rebuilds the sector
 * allocation tables and the directory tree, and hands out named streams. For Word, Excel and
 * PowerPoint documents that carry an encryption header, it also decrypts the main streams. Loading
 * runs load, then loadFromStream, which calls loadFat, readStreamSizes (this builds the directory
 * tree), loadMiniFat, loadMiniFatChain and loadEmbeddedStreams, and optionally parseStreams.
 * getDocumentType classifies the file lazily from top-level entry names, and each format-specific
 * routine branches on its result. Decrypted copies live in temporary streams that replace the
 * cached fields; getStream prefers those over raw sectors, and close disposes them.
 */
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
    /**
     * Filled only by loadSummaryStreams with decrypted copies of the two summary-information
     * streams. A failed load resets both to null.
     */
    private RandomAccessStream summaryStream;
    private RandomAccessStream documentSummaryStream;
    /**
     * Decrypted copy of the "Revision Log" stream, set by parseStreams only when copyStreamRecords
     * succeeds.
     */
    private RandomAccessStream revisionLogStream;
    /**
     * Password reported by the encryption header parser, or the password passed to saveAs. Cleared
     * when it equals the literal the Excel branches test for.
     */
    private String title;
    /**
     * keyA and keyB are copied from the parsed encryption header and only exposed through their
     * getters.
     */
    private int keyA;
    private int keyB;
    /**
     * Plain-text password set by hasText or by a successful hash match in verifyPassword. It is
     * compared directly when passwordHash is -1.
     */
    private String password;
    private int fileFlags;
    /**
     * The workbook, data, word document, table, PowerPoint and pictures fields each start as raw
     * sector streams from getStream. Once decrypted, each is replaced by a temporary stream that
     * getStream and getEntryStream then return, rewound to position 0.
     */
    private RandomAccessStream workbookStream;
    private RandomAccessStream dataStream;
    private RandomAccessStream wordDocumentStream;
    private RandomAccessStream tableStream;
    private RandomAccessStream powerPointStream;
    private RandomAccessStream picturesStream;
    public File file;
    private String fileName;
    /**
     * The whole container being read; every ErrorSink built with this reader resolves its sectors
     * through this stream.
     */
    public RandomAccessStream source;
    /**
     * Bytes per sector, computed as 1 shifted left by the header's sector shift; a shift of 9
     * gives 512.
     */
    private short sectorSize;
    /**
     * One entry per sector of the file, filled from the FAT sectors. Each entry holds the next
     * sector index, or a negative marker such as -1 or -2 that ends a chain.
     */
    public int[] fat;
    /**
     * Mini FAT entries read by loadMiniFat; left null when the header reports no mini FAT sectors.
     */
    public int[] miniFat;
    /**
     * Sector chain of the root entry's mini stream, built by loadMiniFatChain. It stays null when
     * the chain walk runs past the FAT.
     */
    public int[] miniFatChain;
    /**
     * Root of the directory tree. getDocumentType may re-point it to an "ITEM000" sub-storage,
     * after which all name lookups search only that storage.
     */
    public WriterContext directoryTree;
    /**
     * Number of children directly under directoryTree. findStream and getDocumentType scan only
     * this many top-level entries.
     */
    private int directoryCount;
    private boolean itemStorage;
    /**
     * Streams found under an "_SX_DB" or "_SX_DB_CUR" storage, keyed by entry name. In encrypted
     * workbooks, parseStreams and saveAs replace each entry with its decrypted copy.
     */
    private Hashtable<String, RandomAccessStream> embeddedStreams;
    /**
     * Keeps the insertion order of embeddedStreams keys, so decryption can walk them by index.
     */
    private Vector<String> embeddedNames;
    /**
     * Offset read from 44 bytes before the end of the PowerPoint stream; parseStreams seeks there
     * to find the encryption header record.
     */
    private int currentUserOffset;
    /**
     * -1 means not yet determined; getDocumentType fills it in lazily, and checkMagic sets 7 for
     * the non-compound case.
     */
    private int documentType;
    /**
     * -1 means no stored hash, so verifyPassword compares plain text. Any other value is the
     * 16-bit hash taken from record type 91 of a protected workbook.
     */
    private int passwordHash;

    /**
     * Both fields start at the -1 sentinel: the document type is still unknown and no password
     * hash is stored.
     */
    public CompoundDocumentReader()
    {
        this.documentType = -1;
        this.passwordHash = -1;
    }

    /**
     * Decrypts the main streams of an already loaded container in place, using only the key data
     * found in the file. Each branch replaces the raw stream fields with temporary decrypted
     * copies. Word, Excel and PowerPoint are handled separately according to getDocumentType; any
     * other type does nothing.
     */
    private void parseStreams()
            throws IOException, ConvertException
    {
        StringBuffer buffer = null;
        // Type 4 means a top-level "WordDocument" entry was found.
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);
            // Flags word at offset 10. Bit 8 set leads into the encryption path, and bit 9 picks
            // "1Table" over "0Table".
            int flags = this.wordDocumentStream.readShort();
            if ((flags >> 8 & 0x1) == 1)
            {
                String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(tableName);
                if (this.tableStream == null)
                {
                    return;
                }

                // The unsigned short at table offset 2 decides how the encryption header is
                // gathered. A value of 1 takes 52 bytes from the table start. A value of 2 takes a
                // length stored at WordDocument offset 14. Anything else builds a 6-byte header
                // from two zero bytes plus 4 bytes from offset 14.
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                byte[] header;
                if (j == 1)
                {
                    header = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, 52);
                } else if (j == 2)
                {
                    this.wordDocumentStream.seek(14);
                    int k = this.wordDocumentStream.readInt();
                    // The header length must lie between 1 and 255 and be shorter than the table
                    // stream; a length of 300, for example, aborts here.
                    if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                    {
                        throw new ConvertException(-1);
                    }
                    header = new byte[k];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, k);
                } else
                {
                    header = new byte[6];
                    this.wordDocumentStream.seek(14);
                    header[0] = 0;
                    header[1] = 0;
                    this.wordDocumentStream.readBytes(header, 2, 4);
                }

                SheetView encryption = new SheetView(4);
                // The file path (or the given name for in-memory input) goes to the parser
                // together with the header bytes. Any nonzero result aborts the load.
                if (encryption.parse(header, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                {
                    throw new ConvertException(-1);
                }
                this.title = encryption.getPassword();
                this.keyA = encryption.getKeyA();
                this.keyB = encryption.getKeyB();

                this.dataStream = getStream("Data");

                ShapeKindCheck decryptor = encryption.getDecryptor();
                RandomAccessStream stream;
                // For type 0 the decrypted body is written starting at output offset 68. The
                // preserved first 68 bytes are then written over the front.
                if (encryption.getEncryptionType() == 0)
                {
                    this.wordDocumentStream.seek(0);
                    header = new byte[68];
                    this.wordDocumentStream.readBytes(header, 0, 68);

                    // Clears the lowest bit of byte 11 in the preserved header. That byte lies
                    // inside the flags word read at offset 10.
                    header[11] = (byte) (header[11] & 0xFE);
                    stream = BitFlags.openStream(BitFlags.getTempPath(".main"), "rw", MainControl.isWeb);
                    stream.seek(68);
                    decryptor.decryptStream(this.wordDocumentStream, stream);
                    stream.seek(0);
                    stream.write(header);

                    // The raw stream is closed only after the decrypted copy is complete; the
                    // field then points at the copy, so later getStream calls return it.
                    this.wordDocumentStream.close();
                    this.wordDocumentStream = stream;

                    this.tableStream.seek(0);
                    stream = BitFlags.openStream(BitFlags.getTempPath(".table"), "rw", MainControl.isWeb);
                    decryptor.decryptStream(this.tableStream, stream);
                    this.tableStream.close();
                    this.tableStream = stream;

                    if (this.dataStream != null)
                    {
                        this.dataStream.seek(0);
                        stream = BitFlags.openStream(BitFlags.getTempPath(".data"), "rw", MainControl.isWeb);
                        decryptor.decryptStream(this.dataStream, stream);
                        this.dataStream.close();
                        this.dataStream = stream;
                    }
                } else if ((encryption.getEncryptionType() == 1) || (encryption.getEncryptionType() == 3))
                {
                    stream = BitFlags.openStream(BitFlags.getTempPath(".table"), "rw", MainControl.isWeb);
                    decryptor.decryptStream(this.tableStream, stream);
                    this.tableStream.close();
                    this.tableStream = stream;

                    this.wordDocumentStream.seek(0);
                    header = new byte[68];
                    this.wordDocumentStream.readBytes(header, 0, 68);

                    header[11] = (byte) (header[11] & 0xFE);
                    stream = BitFlags.openStream(BitFlags.getTempPath(".main"), "rw", MainControl.isWeb);
                    decryptor.decryptStream(this.wordDocumentStream, stream);
                    stream.seek(0);
                    stream.write(header);

                    this.wordDocumentStream.close();
                    this.wordDocumentStream = stream;

                    if (this.dataStream != null)
                    {
                        this.dataStream.seek(0);
                        stream = BitFlags.openStream(BitFlags.getTempPath(".data"), "rw", MainControl.isWeb);
                        decryptor.decryptStream(this.dataStream, stream);
                        this.dataStream.close();
                        this.dataStream = stream;
                    }

                    // Type 3 also keeps summary information in a stream named "encryption". If
                    // loading it fails, any partly set summary fields are reset to null.
                    if (encryption.getEncryptionType() == 3)
                    {
                        stream = getStream("encryption");
                        if ((stream != null) && (!loadSummaryStreams(decryptor, stream)))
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
            // Reads two little-endian-assembled ints at offsets 410 and 414. They are a table
            // offset and a length; this runs whether or not the document was encrypted.
            this.wordDocumentStream.seek(410);
            int k = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());


            int n = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());
            if (n > 0)
            {
                if (this.tableStream == null)
                {
                    // Reached when the document was not encrypted, so the table stream has not
                    // been fetched yet.
                    String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                    this.tableStream = getStream(tableName);
                }
                if (this.tableStream == null)
                {
                    return;
                }
                // At table offset k+2 there is a count. When it exceeds 17, the code skips 2 bytes
                // and then 17 strings, each a short length followed by that many 2-byte
                // characters. It then reads the next string, dropping zero characters.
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
                            int ch = this.tableStream.readShort();
                            if (ch != 0)
                            {
                                buffer.append((char) ch);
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
            // Excel streams may be named "Workbook" or "Book"; if neither exists the load fails
            // with code 3.
            this.workbookStream = getStream("Workbook");
            if (this.workbookStream == null)
            {

                this.workbookStream = getStream("Book");
                if (this.workbookStream == null)
                {
                    throw new ConvertException(3);
                }
            }


            // Walks records of the form (unsigned short type, unsigned short length, body). It
            // stops at record type 49 or 10, or returns at record type 47.
            int recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            boolean writeProtected = false;
            while ((recordType != 49) && (recordType != 10))
            {
                int recordLength = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                // Record type 47 carries the encryption header. Once it is seen, the method
                // returns whether or not decryption took place.
                if (recordType == 47)
                {
                    if (recordLength > 0)
                    {
                        byte[] header = new byte[recordLength];
                        this.workbookStream.readBytes(header, 0, recordLength);
                        SheetView encryption = new SheetView(5);
                        if (encryption.parse(header, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                        {
                            throw new ConvertException(-1);
                        }
                        this.keyB = encryption.getKeyB();
                        this.keyA = encryption.getKeyA();
                        this.title = encryption.getPassword();

                        // A password equal to this literal is not kept as the document title.
                        if ("VelvetSweatshop".equals(this.title))
                        {
                            this.title = null;
                        }
                        RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath(".xls"), "rw", MainControl.isWeb);
                        // processWorkbookRecords re-reads the whole stream from offset 0 into the
                        // temporary copy; the scan position in workbookStream does not matter
                        // here.
                        if (!processWorkbookRecords(encryption, this.workbookStream, decrypted, writeProtected))
                        {
                            decrypted.dispose();
                            throw new ConvertException(-1);
                        }
                        this.workbookStream.close();
                        this.workbookStream = decrypted;

                        if ((this.embeddedStreams != null) && (this.embeddedStreams.size() > 0))
                        {
                            // Embedded streams are decrypted in reverse insertion order, each
                            // replaced in the map by its rewound decrypted copy. A single failure
                            // aborts the load.
                            for (int n = this.embeddedNames.size() - 1; n >= 0; n--)
                            {
                                RandomAccessStream embedded = this.embeddedStreams.get(this.embeddedNames.elementAt(n));

                                RandomAccessStream decryptedEmbedded = decryptStream(encryption, embedded, this.embeddedNames.elementAt(n), MainControl.isWeb);
                                if (decryptedEmbedded == null)
                                {
                                    throw new ConvertException(-1);
                                }

                                embedded.close();

                                decryptedEmbedded.seek(0);
                                this.embeddedStreams.put(this.embeddedNames.elementAt(n), decryptedEmbedded);
                            }
                        }
                        if (encryption.getEncryptionType() == 3)
                        {
                            decrypted = getStream("encryption");
                            if ((decrypted != null) && (!loadSummaryStreams(encryption.getDecryptor(), decrypted)))
                            {
                                this.summaryStream = null;
                                this.documentSummaryStream = null;
                            }
                        }
                        this.revisionLogStream = getStream("Revision Log");
                        if (this.revisionLogStream != null)
                        {
                            // The revision log is replaced only if copyStreamRecords succeeds; on
                            // failure the temporary copy is disposed and the raw stream stays.
                            RandomAccessStream decryptedLog = BitFlags.openStream(BitFlags.getTempPath(".tempStream"), "rw", MainControl.isWeb);
                            if (copyStreamRecords(encryption, this.revisionLogStream, decryptedLog, writeProtected))
                            {
                                this.revisionLogStream.close();
                                this.revisionLogStream = decryptedLog;
                            } else
                            {
                                decryptedLog.dispose();
                            }
                        }
                    }
                    return;
                }
                // Record type 134 marks the workbook as protected, so a later record type 91 is
                // treated as carrying the password hash.
                if (recordType == 134)
                {
                    this.workbookStream.seekRelative(recordLength);
                    writeProtected = true;
                } else if ((recordType == 91) && (writeProtected))
                {
                    // The hash at offset 2 of the record body is read but not stored on this path;
                    // the seek to recordStart plus recordLength keeps the walk aligned.
                    int recordStart = this.workbookStream.getPosition();
                    this.workbookStream.seekRelative(2);
                    this.workbookStream.readUnsignedShort();
                    this.workbookStream.seek(recordStart + recordLength);
                } else
                {
                    this.workbookStream.seekRelative(recordLength);
                }
                recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            }
        } else if (getDocumentType() == 6)
        {
            this.powerPointStream = getStream("PowerPoint Document");
            if (this.powerPointStream != null)
            {
                // The int stored 44 bytes before the end of the stream gives the offset of the
                // record holding the encryption header.
                this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                this.currentUserOffset = this.powerPointStream.readInt();

                this.powerPointStream.seek(this.currentUserOffset);


                int recordHeader = this.powerPointStream.readInt();
                if (recordHeader == 789839887)
                {

                    int headerLength = this.powerPointStream.readInt();

                    // The header length must be non-negative and leave more than 44 bytes after
                    // the header; otherwise the load fails.
                    if ((headerLength < 0) || (headerLength >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                    {
                        throw new ConvertException(-1);
                    }

                    byte[] bytes = new byte[headerLength];
                    this.powerPointStream.readBytes(bytes, 0, headerLength);

                    SheetView encryption = new SheetView(6);

                    if (encryption.parse(bytes, this.file == null ? this.fileName : this.file.getAbsolutePath()) != 0)
                    {
                        throw new ConvertException(-1);
                    }
                    this.title = encryption.getPassword();
                    this.keyA = encryption.getKeyA();
                    this.keyB = encryption.getKeyB();

                    ShapeKindCheck decryptor = encryption.getDecryptor();

                    // Only encryption type 3 is accepted for PowerPoint.
                    if (encryption.getEncryptionType() != 3)
                    {
                        throw new ConvertException(-1);
                    }
                    // Bytes from currentUserOffset to the end are saved before decryption and
                    // written back at the same offset afterwards. The decrypted copy therefore
                    // keeps that tail exactly as stored.
                    this.powerPointStream.seek(this.currentUserOffset);

                    int tailStart = this.powerPointStream.getPosition();
                    int tailLength = this.powerPointStream.getLength() - tailStart;
                    bytes = new byte[tailLength];
                    this.powerPointStream.readBytes(bytes, 0, tailLength);


                    RandomAccessStream currentUser = getStream("Current User");
                    RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw", MainControl.isWeb);
                    // decryptDocument receives the raw stream, the output, the "Current User"
                    // stream and the header offset. A false result aborts the load.
                    if (!decryptor.decryptDocument(this.powerPointStream, decrypted, currentUser, this.currentUserOffset))
                    {
                        throw new ConvertException(-1);
                    }
                    decrypted.seek(tailStart);
                    decrypted.write(bytes);

                    this.powerPointStream.close();
                    this.powerPointStream = decrypted;
                    this.picturesStream = getStream("Pictures");
                    if (this.picturesStream != null)
                    {
                        decrypted = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);
                        if (!decryptor.decryptPictures(this.picturesStream, decrypted))
                        {
                            throw new ConvertException(-1);
                        }
                        this.picturesStream.close();
                        this.picturesStream = decrypted;
                    }
                    decryptor.release();

                    decrypted = getStream("EncryptedSummary");
                    if ((decrypted != null) && (!loadSummaryStreams(decryptor, decrypted)))
                    {
                        this.summaryStream = null;
                        this.documentSummaryStream = null;
                    }
                    // Skipped for files whose name ends in ".pps"; readTitleRecord's result is not
                    // stored here.
                    if ((this.file == null) || (!this.file.getName().toLowerCase().endsWith(".pps")))
                    {
                        readTitleRecord(this.powerPointStream);
                    }
                }
            }
        }
    }

    /**
     * Shared by all load overloads. It checks the header signatures, reads the header fields,
     * builds the FAT, directory tree and mini FAT, and finally runs parseStreams when parseContent
     * is true. Header fields are read by sequential offsets, so the skip counts below must stay in
     * step with the layout.
     */
    private void loadFromStream(RandomAccessStream stream, boolean parseContent)
            throws IOException, ConvertException
    {
        this.source = stream;
        this.source.seek(0);
        byte[] header = new byte[5];
        this.source.readBytes(header, 0, 5);
        // checkMagic throws for input that is neither compound nor matches its 5-byte prefix. For
        // the prefix match it sets type 7, and the method then returns with no FAT or directory
        // tree built.
        checkMagic(header);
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
        header = new byte[16];
        this.source.readBytes(header, 0, 16);
        // When the 16 bytes after the signature match this table exactly, loading stops early
        // without building the FAT or directory tree.
        byte[] tmpTag2 = {56, 108, 45, 78, 111, -113, -10, 78, -89, 78, -63, 84, 72, 114, 67, 103};
        int i = 1;
        for (int j = 0; j < 16; j++)
        {
            if (tmpTag2[j] != header[j])
            {
                i = 0;
                break;
            }
        }
        if (i != 0)
        {
            return;
        }
        int version = this.source.readInt();
        // The int at offset 24 is read as a whole; a value above 4 in its upper 16 bits is
        // rejected.
        if (version >> 16 > 4)
        {
            throw new ConvertException("Version Wrong", 3);
        }
        this.source.seekRelative(2);

        // Offset 30 holds the sector shift. The next skips of 2 and 10 bytes bring the read
        // position to offset 44.
        this.sectorSize = (short) (1 << this.source.readShort());
        this.source.seekRelative(2);
        this.source.seekRelative(10);
        // From offset 44 the header gives the FAT sector count, the first directory sector, the
        // mini FAT start and count, and the first DIFAT sector. The final 4-byte skip leaves the
        // position at 76, where loadFat begins reading the header's FAT sector list.
        int fatSectorCount = this.source.readInt();
        if (fatSectorCount < 1)
        {
            throw new ConvertException("No FAT!", 3);
        }
        int directorySector = this.source.readInt();
        this.source.seekRelative(4);
        this.source.seekRelative(4);
        int miniFatSector = this.source.readInt();
        int miniFatSectorCount = this.source.readInt();
        int difatSector = this.source.readInt();
        this.source.seekRelative(4);
        try
        {
            loadFat(fatSectorCount, difatSector);
            int[] rootEntry = readStreamSizes(directorySector);
            // The mini FAT is read only when the root entry reports a positive size, since the
            // root entry's size is the mini stream length.
            if (rootEntry[0] > 0)
            {
                if (miniFatSectorCount > 0)
                {
                    loadMiniFat(miniFatSector, miniFatSectorCount);
                }
                try
                {
                    // An out-of-range sector during the mini stream chain walk is swallowed,
                    // leaving miniFatChain null instead of failing the load.
                    loadMiniFatChain(rootEntry);
                } catch (ArrayIndexOutOfBoundsException e)
                {
                }
            }
        } catch (StackOverflowError e)
        {
            throw new ConvertException("Wrong File", 3);
        } catch (Exception e)
        {
            throw new ConvertException("Wrong File", 3);
        }
        // Captured after the tree is built; getDocumentType may later change it when it descends
        // into an "ITEM000" storage.
        this.directoryCount = this.directoryTree.getChildCount();
        loadEmbeddedStreams();
        if (parseContent)
        {
            parseStreams();
        }
    }

    /**
     * A first byte of 208 is taken to mean a compound file, and the real signature check happens
     * later in loadFromStream. Any other start must match the 5-byte prefix exactly or the input
     * is rejected with code 4.
     */
    private void checkMagic(byte[] header)
            throws ConvertException
    {
        int firstByte = header[0] & 0xFF;
        if (firstByte != 208)
        {
            // not a compound file; only "{\rtf" is accepted
            byte[] tmpTag1 = {123, 92, 114, 116, 102};
            for (int j = 0; j < 5; j++)
            {
                if ((header[j] & 0xFF) != tmpTag1[j])
                {
                    this.documentType = -1;
                    throw new ConvertException("Not MS File!", 4);
                }
            }
            this.documentType = 7;
        }
    }

    /**
     * Adds the child and both siblings of node's entry. Left and right siblings are attached to
     * rootContext, not to node, so a red-black sibling chain flattens into one list under the
     * parent storage. Ids 0 and -1 mean no link. An id whose sector index, id/4, lies beyond the
     * directory chain is ignored.
     */
    private void buildDirectoryTree(WriterContext rootContext, WriterContext node, IntList directorySectors)
            throws IOException, ConvertException
    {
        DirectoryEntry entry = (DirectoryEntry) node.getData();

        int childId = entry.childId;
        int leftId = entry.leftId;
        int rightId = entry.rightId;
        if ((childId != -1) &&
                (childId != 0))
        {
            buildSiblingNode(node, directorySectors);
        }
        if ((leftId != -1) &&
                (leftId != 0) &&
                (leftId / 4 < directorySectors.size()))
        {
            int leftOffset = sectorOffset(entry.leftId, directorySectors);
            // An offset outside the file, or within 128 bytes of its end, stops the walk here. The
            // right sibling of this entry is then skipped too.
            if ((leftOffset < 0) ||
                    (leftOffset > this.source.getLength() - 128))
            {
                return;
            }
            DirectoryEntry left = new DirectoryEntry();
            left.read(leftOffset, this, false);
            WriterContext leftNode = new WriterContext(left);
            rootContext.addChild(leftNode);
            buildDirectoryTree(rootContext, leftNode, directorySectors);
        }
        if ((rightId != -1) &&
                (rightId != 0) &&
                (rightId / 4 < directorySectors.size()))
        {
            int rightOffset = sectorOffset(entry.rightId, directorySectors);
            if ((rightOffset > this.source.getLength() - 128) ||
                    (rightOffset < 0))
            {
                return;
            }
            DirectoryEntry right = new DirectoryEntry();
            right.read(rightOffset, this, false);
            WriterContext rightNode = new WriterContext(right);
            rootContext.addChild(rightNode);
            buildDirectoryTree(rootContext, rightNode, directorySectors);
        }
    }

    /**
     * Reads the entry named by node's childId, attaches it directly under node, and continues the
     * walk with node as the parent for that child's siblings.
     */
    private void buildSiblingNode(WriterContext node, IntList directorySectors)
            throws IOException, ConvertException
    {
        DirectoryEntry entry = (DirectoryEntry) node.getData();
        int childId = entry.childId;

        DirectoryEntry child = new DirectoryEntry();
        // No range check on childId here: an id beyond the directory chain fails inside
        // IntList.get and surfaces through loadFromStream's catch.
        child.read(sectorOffset(childId, directorySectors), this, false);
        WriterContext childNode = new WriterContext(child);
        node.addChild(childNode);
        buildDirectoryTree(node, childNode, directorySectors);
    }

    /**
     * Reads sectorCount mini FAT sectors by following the main FAT from the first sector.
     * sectorSize/4 entries come from each sector, so 2 sectors of 512 bytes give 256 entries.
     */
    private void loadMiniFat(int sector, int sectorCount)
            throws IOException, ConvertException
    {
        int entriesPerSector = this.sectorSize / 4;
        int index = 0;
        // Rejects a count that is negative or larger than the number of sectors that fit in the
        // file.
        if ((sectorCount < 0) || (sectorCount > this.source.getLength() / this.sectorSize))
        {
            throw new ConvertException("Bad FAT", 3);
        }
        int entryCount = entriesPerSector * sectorCount;
        this.miniFat = new int[entryCount];

        for (int m = 0; m < sectorCount - 1; m++)
        {
            // Sector n starts at sectorSize + n*sectorSize, because the first sector-sized block
            // is the file header. With 512-byte sectors, sector 3 is at 2048.
            this.source.seek(this.sectorSize + sector * this.sectorSize);
            for (int n = 0; n < this.sectorSize; n += 4)
            {
                this.miniFat[index] = this.source.readInt();
                index++;
            }
            sector = this.fat[sector];
            // The next link must be a real sector or a marker from -2 to -4. A value of -1 or 0,
            // anything below -4, or anything beyond the FAT is treated as corrupt.
            if ((sector == -1) || (sector == 0) ||
                    (sector < -4) ||
                    (sector > this.fat.length))
            {
                throw new ConvertException("Bad FAT", 3);
            }
        }
        // The last sector is read only until entryCount entries exist, so no further FAT link is
        // consulted.
        this.source.seek(this.sectorSize + sector * this.sectorSize);
        while (index < entryCount)
        {
            this.miniFat[index] = this.source.readInt();
            index++;
        }
    }

    /**
     * Turns the root entry's size and start sector into a sector chain. The count is (size + 511)
     * / sectorSize, so a 1000-byte mini stream with 512-byte sectors needs 2 sectors.
     */
    private void loadMiniFatChain(int[] rootEntry)
            throws IOException
    {
        int sectorCount = (rootEntry[0] + 511) / this.sectorSize;
        if (sectorCount > 0)
        {
            this.miniFatChain = new int[sectorCount];
            this.miniFatChain = buildChain(sectorCount, this.fat, rootEntry[1]);
        }
    }

    /**
     * Collects the FAT sector numbers, then reads those sectors into fat. The first 109 come from
     * the header at offset 76 and the rest from the DIFAT sector chain. fat is sized to the number
     * of whole sectors in the file, and filling stops when it is full.
     */
    private void loadFat(int fatSectorCount, int difatSector)
            throws IOException
    {
        int index = 0;
        int fileLength = this.source.getLength();
        // The count must fit the file; 10 FAT sectors in a 4096-byte file with 512-byte sectors
        // fails, since only 8 sectors exist.
        if ((fatSectorCount < 0) || (fatSectorCount > fileLength / this.sectorSize))
        {
            throw new IOException();
        }

        int[] fatSectors = new int[fatSectorCount];

        this.source.seek(76);
        int headerCount;
        if (fatSectorCount < 109)
        {
            headerCount = fatSectorCount;
        } else
        {
            headerCount = 109;
        }
        while (headerCount > 0)
        {
            fatSectors[index] = this.source.readInt();
            headerCount--;
            index++;
        }

        if (fatSectorCount > 109)
        {
            int remaining = fatSectorCount - 109;
            // Flag set when the sectors left over after the header number one more than a multiple
            // of 127 and the DIFAT start equals that multiple. It raises the threshold for reading
            // a full DIFAT sector from 127 to 128 remaining entries.
            int i = (remaining % 127 == 1) && (difatSector == remaining / 127) ? 1 : 0;
            int n;
            while ((remaining > 0) &&
                    ((n = this.sectorSize * difatSector + 512) < fileLength))
            {
                this.source.seek(n);
                // A full DIFAT sector yields 128 ints. The 128th is the next DIFAT sector, so
                // index steps back one and the next read overwrites that link. For example, 300
                // FAT sectors leave 191 after the header: 127 come from the first DIFAT sector and
                // 64 from the second.
                if (remaining > (i != 0 ? 128 : 127))
                {
                    for (int i2 = 0; i2 < 128; i2++)
                    {
                        fatSectors[index] = this.source.readInt();
                        index++;
                    }
                    remaining -= 127;
                    index--;
                    difatSector = fatSectors[index];
                }
                else
                {
                    for (int i2 = 0; i2 < remaining; i2++)
                    {
                        fatSectors[index] = this.source.readInt();
                        index++;
                    }
                    remaining = 0;
                }
            }
        }
        int n = this.source.getLength() / this.sectorSize;
        this.fat = new int[n];
        int fatIndex = 0;

        for (int i = 0; i < fatSectorCount; i++)
        {
            // Here a sector's offset is sector*sectorSize + 512, a fixed 512-byte header. FAT
            // sectors that would lie past the end of the file are skipped.
            int offset = fatSectors[i] * this.sectorSize + 512;
            if (offset < fileLength)
            {
                this.source.seek(offset);
                for (int i2 = 0; (i2 < this.sectorSize) && (fatIndex < n); i2 += 4)
                {
                    this.fat[fatIndex] = this.source.readInt();
                    fatIndex++;
                }
            }
        }
    }

    /**
     * Follows the directory sector chain through the FAT. It reads the root entry, builds
     * directoryTree from it, and returns the root's size and start sector, which locate the mini
     * stream.
     */
    private int[] readStreamSizes(int directorySector)
            throws IOException, ConvertException
    {
        IntList chain = new IntList();
        chain.add(directorySector);
        if (this.fat.length < directorySector)
        {
            throw new ConvertException("Bad FAT", 3);
        }
        int sector = this.fat[directorySector];
        // A first link that points to itself is rejected straight away. Within the loop, a
        // two-step cycle where sector == fat[fat[sector]] is also rejected; longer cycles are not
        // caught here.
        if ((sector != -1) &&
                (sector != -2) &&
                (this.fat[sector] == sector))
        {
            throw new ConvertException("Bad FAT", 3);
        }
        while ((sector != -1) && (sector != -2))
        {
            chain.add(sector);
            if ((sector >= this.fat.length) ||
                    (sector < 0) ||
                    ((this.fat[sector] >= 0) &&
                            (this.fat[sector] < this.fat.length) &&
                            (sector == this.fat[this.fat[sector]])))
            {
                throw new ConvertException("Bad FAT", 3);
            }
            sector = this.fat[sector];
        }
        DirectoryEntry root = new DirectoryEntry();
        // Reads the root entry from the first directory sector, at offset (directorySector + 1) *
        // sectorSize.
        root.read(directorySector * this.sectorSize + this.sectorSize, this, true);
        this.directoryTree = new WriterContext(root);
        buildSiblingNode(this.directoryTree, chain);
        return new int[]{root.size,
                root.startSector};
    }

    /**
     * Rebuilds the two summary streams from an encrypted container stream. The first 8 bytes,
     * decrypted with decryptHeader, give a directory offset and length, and that directory must
     * end exactly at the stream end. Each directory entry names a stream with its offset, size and
     * block number. Matching entries are decrypted into temporary streams and the rest are
     * skipped. Any error returns false, and the temporary directory stream is disposed in every
     * case.
     */
    private boolean loadSummaryStreams(ShapeKindCheck decryptor, RandomAccessStream encrypted)
    {
        RandomAccessStream directory = null;
        try
        {
            int length = encrypted.getLength();
            if (length <= 8)
            {
                return false;
            }
            encrypted.seek(0);
            byte[] data = new byte[8];

            encrypted.readBytes(data, 0, 8);
            decryptor.decryptHeader(data);

            int directoryOffset = BitFlags.toInt(data[0], data[1], data[2], data[3]);


            int directoryLength = BitFlags.toInt(data[4], data[5], data[6], data[7]);
            // For a 4096-byte stream, a directory at offset 3968 with length 128 passes; any other
            // sum fails.
            if ((directoryOffset < 0) || (directoryLength < 0) || (directoryOffset + directoryLength != length))
            {
                return false;
            }
            encrypted.seek(directoryOffset);
            data = new byte[directoryLength];
            encrypted.readBytes(data, 0, directoryLength);
            decryptor.decryptBlock(data, 0);

            int entryCount = BitFlags.toInt(data[0], data[1], data[2], data[3]);
            if (entryCount < 0)
            {
                return false;
            }
            directory = BitFlags.openStream(BitFlags.getTempPath(".tempStream"), "rw", MainControl.isWeb);

            // The decrypted directory is copied to a temporary stream so its fields can be read
            // with the stream's int, short and byte readers, starting after the 4-byte entry
            // count.
            directory.write(data);
            directory.seek(4);
            while (entryCount > 0)
            {
                int offset = directory.readInt();
                int size = directory.readInt();
                if ((offset < 0) || (size < 0) || (offset + size > length))
                {
                    return false;
                }
                // Each entry is offset (4), size (4), block number (2), name length in characters
                // (1), flags (1), 4 skipped bytes, the UTF-16LE name and 2 trailing bytes. Both
                // branches below advance by this same total.
                int i2 = directory.readShort();
                int nameLength = directory.readByte() * 2;
                // Entries with flag bit 0 clear have their name skipped unread; only entries with
                // the bit set are compared by name.
                if ((directory.readByte() & 0x1) == 0)
                {
                    directory.seekRelative(nameLength + 4 + 2);
                    entryCount--;
                } else
                {
                    directory.seekRelative(4);
                    if (directory.getPosition() + nameLength > directoryLength)
                    {
                        return false;
                    }
                    byte[] nameBytes = new byte[nameLength];
                    directory.readBytes(nameBytes, 0, nameLength);
                    String name = new String(nameBytes, "utf-16le");
                    directory.seekRelative(2);
                    entryCount--;
                    if ("\005DocumentSummaryInformation".equals(name))
                    {
                        this.documentSummaryStream = BitFlags.openStream(BitFlags.getTempPath(".documentSummary"), "rw", MainControl.isWeb);

                        this.documentSummaryStream.seek(0);
                        encrypted.seek(offset);
                        byte[] content = new byte[size];
                        encrypted.readBytes(content, 0, size);

                        // The entry's block number is passed to decryptBlock along with the
                        // content.
                        decryptor.decryptBlock(content, i2);
                        this.documentSummaryStream.write(content);
                    } else if ("\005SummaryInformation".equals(name))
                    {
                        this.summaryStream = BitFlags.openStream(BitFlags.getTempPath(".summary"), "rw", MainControl.isWeb);
                        this.summaryStream.seek(0);
                        encrypted.seek(offset);

                        byte[] content = new byte[size];
                        encrypted.readBytes(content, 0, size);

                        decryptor.decryptBlock(content, i2);
                        this.summaryStream.write(content);
                    }
                }
            }
            return true;
        } catch (Exception e)
        {
        } finally
        {
            if (directory != null)
            {
                directory.dispose();
            }
        }
        return false;
    }

    /**
     * Decrypts a record-structured embedded stream into a temporary file named after the entry.
     * Each record's type and length go to skipTo on the output, followed by the decrypted body.
     * The loop ends at the end of input or at a record type of 0 or less. Errors are logged and
     * null is returned.
     */
    private RandomAccessStream decryptStream(SheetView encryption, RandomAccessStream source, String fileName, boolean web)
    {
        try
        {
            RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath("." + fileName), "rw", web);
            source.seek(0);
            int length = source.getLength();
            // Record bodies are read into this fixed buffer, so a body longer than 8224 bytes
            // would not fit.
            byte[] buffer = new byte[8224];
            RecordCursor cursor = new RecordCursor(source);
            StreamDecryptor decryptor = null;
            int encryptionType = encryption.getEncryptionType();
            if ((encryptionType == 1) || (encryptionType == 3))
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            } else if (encryptionType == 0)
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            }
            cursor.setDecryptor(decryptor);

            // The cursor's remaining count starts at 0 and is reduced by each decrypted body
            // length; the cursor uses it to track its place in the decryption stream.
            cursor.remaining = 0;
            int recordType;
            int recordLength;
            do
            {
                cursor.nextRecord();

                recordType = cursor.getRecordType();

                recordLength = cursor.getRecordLength();
                decrypted.skipTo(recordType);
                decrypted.skipTo(recordLength);
                if (recordLength > 0)
                {
                    decryptor.readDecrypted(source, buffer, 0, recordLength);
                    decrypted.write(buffer, 0, recordLength);
                }
                cursor.remaining -= recordLength;
            } while ((source.getPosition() < length) && (recordType > 0));
            return decrypted;
        } catch (Exception e)
        {
            FcShapeLayout.logException(e);
        }
        return null;
    }

    /**
     * Copies the revision log record by record. Only record types 315, 320 and 340 are decrypted,
     * and other bodies are copied as stored. Returns false for an unknown encryption type or on
     * any exception. The writeProtected argument is not read.
     */
    private boolean copyStreamRecords(SheetView encryption, RandomAccessStream input, RandomAccessStream output, boolean writeProtected)
    {
        try
        {
            input.seek(0);
            int length = input.getLength();

            byte[] buffer = new byte[8224];

            RecordCursor cursor = new RecordCursor(input);

            StreamDecryptor decryptor = null;
            int encryptionType = encryption.getEncryptionType();
            if ((encryptionType == 1) || (encryptionType == 3))
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            } else if (encryptionType == 0)
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            } else
            {
                return false;
            }
            cursor.setDecryptor(decryptor);
            cursor.remaining = 0;
            int recordType;
            int recordLength;
            do
            {
                cursor.nextRecord();

                recordType = cursor.getRecordType();

                recordLength = cursor.getRecordLength();

                output.skipTo(recordType);
                output.skipTo(recordLength);
                if ((recordType == 315) || (recordType == 320) || (recordType == 340))
                {
                    if (recordLength > 0)
                    {
                        decryptor.readDecrypted(input, buffer, 0, recordLength);
                        output.write(buffer, 0, recordLength);
                    }
                    cursor.remaining -= recordLength;
                } else
                {
                    if (recordLength > 0)
                    {
                        input.readBytes(buffer, 0, recordLength);

                        output.write(buffer, 0, recordLength);
                    }
                    // For bodies copied as stored, the cursor's remaining count is reset to 0
                    // rather than reduced.
                    cursor.remaining = 0;
                }
            } while ((input.getPosition() < length) && (recordType > 0));
            return true;
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Decrypts a whole workbook stream into output, record by record. The listed record types are
     * copied as stored, types 20, 21, 91 and the default are decrypted, and type 133 keeps its
     * first 4 body bytes unencrypted. It also captures the first positive password hash seen after
     * protection is marked. Returns false for an unknown encryption type or any exception.
     */
    private boolean processWorkbookRecords(SheetView encryption, RandomAccessStream input, RandomAccessStream output,
                                           boolean writeProtected)
    {
        try
        {
            input.seek(0);
            int length = input.getLength();

            byte[] buffer = new byte[8224];

            RecordCursor cursor = new RecordCursor(input);

            StreamDecryptor decryptor = null;
            int encryptionType = encryption.getEncryptionType();
            if ((encryptionType == 1) || (encryptionType == 3))
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            } else if (encryptionType == 0)
            {
                decryptor = new StreamDecryptor(encryption.getDecryptor());
            } else
            {
                return false;
            }
            cursor.setDecryptor(decryptor);
            cursor.remaining = 0;

            // Set to 0 once passwordHash has been stored, so only the first qualifying hash is
            // kept.
            int hashPending = 1;
            int hash = 0;
            int recordType;
            int recordLength;
            int position;
            do
            {
                cursor.nextRecord();
                recordType = cursor.getRecordType();

                recordLength = cursor.getRecordLength();
                output.skipTo(recordType);
                output.skipTo(recordLength);
                switch (recordType)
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
                        if (recordLength > 0)
                        {
                            input.readBytes(buffer, 0, recordLength);
                            output.write(buffer, 0, recordLength);
                        }
                        // Bodies copied as stored reset the cursor's remaining count to 0;
                        // decrypted bodies reduce it by their length instead.
                        cursor.remaining = 0;
                        break;
                    case 20:
                    case 21:
                        if (recordLength > 0)
                        {
                            decryptor.readDecrypted(input, buffer, 0, recordLength);
                            cursor.remaining -= recordLength;
                            output.write(buffer, 0, recordLength);
                        } else
                        {
                            cursor.remaining = 0;
                        }
                        break;
                    case 134:
                        if (recordLength > 0)
                        {
                            input.readBytes(buffer, 0, recordLength);
                            output.write(buffer, 0, recordLength);
                        }
                        cursor.remaining = 0;
                        writeProtected = true;
                        break;
                    case 91:
                        if (recordLength > 0)
                        {
                            decryptor.readDecrypted(input, buffer, 0, recordLength);
                            output.write(buffer, 0, recordLength);
                            // The hash is the little-endian short at body offset 2. For example,
                            // bytes 0x34 and 0x12 give 0x1234.
                            hash = (buffer[3] & 0xFF) << 8 | buffer[2] & 0xFF;
                        }
                        cursor.remaining -= recordLength;
                        break;
                    case 133:
                        // The first 4 body bytes are read as an int, which is passed to
                        // output.skipBytes, and only the remaining recordLength - 4 bytes are
                        // decrypted.
                        output.skipBytes(input.readInt());
                        recordLength -= 4;
                        decryptor.readDecrypted(input, buffer, 0, recordLength);
                        output.write(buffer, 0, recordLength);
                        cursor.remaining = 0;
                        break;
                    default:
                        if (recordLength > 0)
                        {
                            decryptor.readDecrypted(input, buffer, 0, recordLength);
                            output.write(buffer, 0, recordLength);
                        }
                        cursor.remaining -= recordLength;
                }
                position = input.getPosition();
                // The protection flag may come from the caller or from a record type 134 earlier
                // in this stream.
                if ((writeProtected) && (hash > 0) && (hashPending != 0))
                {
                    this.passwordHash = hash;
                    hashPending = 0;
                }
            } while ((position < length) && (recordType > 0));
            return true;
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Lists sectorIndex sectors starting at startSector by following fatTable. Once a negative
     * marker is reached it is repeated for the remaining slots. With fatTable {1, 2, -2}, start 0
     * and count 4, the result is {0, 1, 2, -2}.
     */
    public static int[] buildChain(int sectorIndex, int[] fatTable, int startSector)
            throws IOException
    {
        if (sectorIndex <= 0)
        {
            throw new IOException();
        }
        int[] chain = new int[sectorIndex];
        int sector = startSector;
        for (int j = 0; j < sectorIndex; j++)
        {
            chain[j] = sector;
            if (sector >= 0)
            {
                sector = fatTable[sector];
            }
        }
        return chain;
    }

    /**
     * Searches the children of a top-level "PP97_DUALSTORAGE" storage first, then the top-level
     * entries, both case-insensitively. A name present in both places therefore resolves to the
     * one inside that storage.
     */
    private DirectoryEntry findStream(String name)
    {
        DirectoryEntry entry = null;

        WriterContext parentGroup = null;
        for (int i = 0; i < this.directoryCount; i++)
        {
            entry = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            if ("PP97_DUALSTORAGE".equalsIgnoreCase(entry.name))
            {
                parentGroup = this.directoryTree.getChild(i);
                break;
            }
        }
        if (parentGroup != null)
        {

            for (int i = 0; i < parentGroup.getChildCount(); i++)
            {
                entry = (DirectoryEntry) parentGroup.getChild(i).getData();
                if (name.equalsIgnoreCase(entry.name))
                {
                    return entry;
                }
            }
        }
        for (int i = 0; i < this.directoryCount; i++)
        {
            entry = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            if (name.equalsIgnoreCase(entry.name))
            {
                return entry;
            }
        }
        return null;
    }

    /**
     * Registers, as raw sector streams, every child with a positive size and non-negative start
     * sector found under storages named exactly "_SX_DB_CUR" or "_SX_DB". Each matching storage
     * creates a new map, so when both exist only the later one's streams are kept. Failures are
     * logged and leave whatever was built so far.
     */
    private void loadEmbeddedStreams()
    {
        try
        {
            int count = this.directoryTree.getChildCount();
            for (int i = 0; i < count; i++)
            {

                WriterContext child = this.directoryTree.getChild(i);
                if (("_SX_DB_CUR".equals(((DirectoryEntry) child.getData()).name)) ||
                        ("_SX_DB".equals(((DirectoryEntry) child.getData()).name)))
                {
                    this.embeddedStreams = new Hashtable();
                    this.embeddedNames = new Vector();

                    int childCount = child.getChildCount();
                    for (int j = 0; j < childCount; j++)
                    {
                        DirectoryEntry entry = (DirectoryEntry) child.getChild(j).getData();
                        if ((entry.size > 0) && (entry.startSector >= 0))
                        {
                            this.embeddedNames.addElement(entry.name);
                            this.embeddedStreams.put(entry.name, new ErrorSink(entry.startSector, entry.size, this));
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Converts a directory entry index into a file offset, with 4 entries of 128 bytes per sector.
     * Entry 9 is slot 1 of the third directory sector, at sectorSize + sector*sectorSize + 128.
     */
    private int sectorOffset(int entryIndex, IntList directorySectors)
    {
        int sectorIndex = entryIndex / 4;
        int indexInSector = entryIndex % 4;
        int sector = directorySectors.get(sectorIndex);
        return this.sectorSize + sector * this.sectorSize + indexInSector * 128;
    }

    /**
     * Walks nested PowerPoint records from offset 0, descending through record types 1000, 2000,
     * 5000, 5002 and 5003. It returns the first type 4026 record whose length fits in the stream,
     * decoded as UTF-16LE. readRecordHeader leaves the record type in header[1], the body length
     * in header[2] and, by its use in the seeks, the end position in header[3]. After each
     * unmatched record the walk seeks to that end. Any error, or no match, returns null.
     */
    private String readTitleRecord(RandomAccessStream stream)
    {
        try
        {
            stream.seek(0);
            int[] header = new int[5];
            emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
            int documentEnd = header[3];
            if (header[1] != 1000)
            {
                return null;
            }
            do
            {
                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
                int listEnd = header[3];
                if (header[1] == 2000)
                {
                    do
                    {
                        emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
                        int tagsEnd = header[3];
                        if (header[1] == 5000)
                        {
                            do
                            {
                                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
                                int binaryTagEnd = header[3];
                                if (header[1] == 5002)
                                {
                                    do
                                    {
                                        emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
                                        int tagDataEnd = header[3];
                                        if (header[1] == 5003)
                                        {
                                            do
                                            {
                                                emo.fc.ppt.animation.ShapeKindCheck.readRecordHeader(stream, header);
                                                int recordEnd = header[3];
                                                if ((header[1] == 4026) &&
                                                        (header[2] > 0) &&
                                                        (header[2] <= stream.getLength() - stream.getPosition()))
                                                {
                                                    byte[] text = new byte[header[2]];
                                                    stream.readBytes(text, 0, header[2]);
                                                    return new String(text, "utf-16le");
                                                }
                                                stream.seek(recordEnd);
                                            }
                                            while (stream.getPosition() < tagDataEnd);
                                        }
                                        stream.seek(tagDataEnd);
                                    }
                                    while (stream.getPosition() < binaryTagEnd);
                                }
                                stream.seek(binaryTagEnd);
                            }
                            while (stream.getPosition() < tagsEnd);
                        }
                        stream.seek(tagsEnd);
                    }
                    while (stream.getPosition() < listEnd);
                }
                stream.seek(listEnd);
            } while (stream.getPosition() < documentEnd);
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * With useDecrypted, returns a cached decrypted stream rewound to 0 for the matching name.
     * Unlike getStream, it matches "Table" and "1Table" but not "0Table", and offers no
     * PowerPoint, summary or revision log case. Otherwise it wraps the entry's sectors in a new
     * ErrorSink, which here is built even for size 0.
     */
    public RandomAccessStream getEntryStream(DirectoryEntry entry, boolean useDecrypted)
            throws IOException, ConvertException
    {
        if (entry != null)
        {
            if (useDecrypted)
            {
                String name = entry.name;
                if (("WordDocument".equalsIgnoreCase(name)) && (this.wordDocumentStream != null))
                {
                    this.wordDocumentStream.seek(0);
                    return this.wordDocumentStream;
                }
                if (("Table".equalsIgnoreCase(name)) ||
                        ("1Table".equalsIgnoreCase(name)))
                {
                    if (this.tableStream != null)
                    {
                        this.tableStream.seek(0);
                        return this.tableStream;
                    }
                } else if (("Data".equalsIgnoreCase(name)) && (this.dataStream != null))
                {
                    this.dataStream.seek(0);
                    return this.dataStream;
                }
                if (("Workbook".equalsIgnoreCase(name)) && (this.workbookStream != null))
                {
                    this.workbookStream.seek(0);
                    return this.workbookStream;
                }
                if (("Pictures".equalsIgnoreCase(name)) &&
                        (this.picturesStream != null))
                {
                    this.picturesStream.seek(0);
                    return this.picturesStream;
                }
            }
            int startSector = entry.getStartSector();
            int size = entry.getSize();

            if ((startSector >= 0) &&
                    (size >= 0))
            {
                return new ErrorSink(startSector, size, this);
            }
        }
        return null;
    }

    /**
     * Same as getStream(name, true): cached decrypted streams are preferred.
     */
    public RandomAccessStream getStream(String name)
            throws IOException
    {
        return getStream(name, true);
    }

    /**
     * The cached streams are shared objects, so each is rewound to 0 before it is returned, and
     * two callers holding one see each other's position changes. Names not cached fall through to
     * findStream, and entries of size 0 yield null.
     */
    public RandomAccessStream getStream(String name, boolean useDecrypted)
            throws IOException
    {
        if (useDecrypted)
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
        DirectoryEntry entry = findStream(name);
        if ((entry != null) &&
                (entry.size > 0))
        {
            try
            {
                return new ErrorSink(entry.startSector, entry.size, this);
            } catch (Exception e)
            {
                FcShapeLayout.logException(e);
            }
        }
        return null;
    }

    /**
     * Looks for a stored password-like string and, when one is found, makes it the plain-text
     * password and clears passwordHash. verifyPassword then uses simple equality. For Word it
     * reads the string described in parseStreams from the table stream. For Excel it only reports
     * whether a hash was stored. For PowerPoint it reads the nested record found by
     * readTitleRecord.
     */
    public boolean hasText()
            throws ConvertException, IOException
    {
        String text = null;
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");

            this.wordDocumentStream.seek(10);
            int flags = this.wordDocumentStream.readShort();
            StringBuffer buffer = null;

            this.wordDocumentStream.seek(410);

            int j = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());


            int k = BitFlags.toInt(this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte(), this.wordDocumentStream.readByte());
            if (k > 0)
            {
                if (this.tableStream == null)
                {
                    String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";


                    this.tableStream = getStream(tableName);
                }
                if (this.tableStream == null)
                {
                    return false;
                }
                // Same walk as in parseStreams: 2 bytes past the offset read at 410, a count above
                // 17, then the 18th length-prefixed string with zero characters dropped.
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
                        buffer = new StringBuffer(10);

                        for (int m = 0; m < k; m++)
                        {
                            int ch = this.tableStream.readShort();

                            if (ch != 0)
                            {
                                buffer.append((char) ch);
                            }
                        }
                        buffer.trimToSize();
                    }
                }
            }
            if ((buffer != null) && (buffer.length() > 0))
            {
                text = buffer.toString();
            } else
            {
                return false;
            }
        } else
        {
            // For Excel no text is read; a stored password hash counts as a positive answer, and
            // password and passwordHash are left as they are.
            if ((getDocumentType() == 5) || (getDocumentType() == 24))
            {
                return this.passwordHash != -1;
            }
            if (getDocumentType() != 6)
            {
                return false;
            }
            text = readTitleRecord(this.powerPointStream);
            if ((text == null) || (text.length() <= 0))
            {
                return false;
            }
        }

        this.password = text;
        this.passwordHash = -1;
        return true;
    }

    public boolean isItemStorage()
    {
        return this.itemStorage;
    }

    /**
     * Repeats the decryption of parseStreams, but with a caller-supplied password, writing
     * temporary copies through RandomFile for Word and Excel. Only the Word branch rejects a wrong
     * password; the Excel and PowerPoint branches ignore verifyPassword's result. Summary and
     * revision log streams are not rebuilt here.
     */
    public void saveAs(String userPassword)
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);

            int flags = this.wordDocumentStream.readShort();
            if ((flags >> 8 & 0x1) == 1)
            {
                String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(tableName);
                if (this.tableStream == null)
                {
                    return;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                byte[] header;
                if (j == 1)
                {
                    header = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, 52);
                } else if (j == 2)
                {
                    this.wordDocumentStream.seek(14);
                    int k = this.wordDocumentStream.readInt();
                    if ((k <= 0) || (k >= 256) || (k >= this.tableStream.getLength()))
                    {
                        throw new ConvertException(-1);
                    }
                    header = new byte[k];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, k);
                } else
                {
                    header = new byte[6];
                    this.wordDocumentStream.seek(14);
                    header[0] = 0;
                    header[1] = 0;
                    this.wordDocumentStream.readBytes(header, 2, 4);
                }
                SheetView encryption = new SheetView(4);
                encryption.parse(header, this.file == null ? this.fileName : this.file.getAbsolutePath());
                if (!encryption.verifyPassword(userPassword))
                {
                    throw new ConvertException(-1);
                }
                this.title = userPassword;

                this.dataStream = getStream("Data");

                ShapeKindCheck decryptor = encryption.getDecryptor();
                RandomAccessStream stream;
                if (encryption.getEncryptionType() == 0)
                {
                    this.wordDocumentStream.seek(0);
                    header = new byte[68];
                    this.wordDocumentStream.readBytes(header, 0, 68);
                    header[11] = (byte) (header[11] & 0xFE);
                    stream = new RandomFile(BitFlags.getTempPath(".main"), "rw");

                    stream.seek(68);
                    decryptor.decryptStream(this.wordDocumentStream, stream);
                    stream.seek(0);
                    stream.write(header);

                    this.wordDocumentStream.close();
                    this.wordDocumentStream = stream;

                    this.tableStream.seek(0);
                    stream = new RandomFile(BitFlags.getTempPath(".table"), "rw");

                    decryptor.decryptStream(this.tableStream, stream);
                    this.tableStream.close();

                    this.tableStream = stream;
                    // If there is no Data stream the method returns here, right after the table
                    // stream has been replaced.
                    if (this.dataStream == null)
                    {
                        return;
                    }
                    this.dataStream.seek(0);
                    stream = new RandomFile(BitFlags.getTempPath(".data"), "rw");

                    decryptor.decryptStream(this.dataStream, stream);
                    this.dataStream.close();

                    this.dataStream = stream;
                } else if ((encryption.getEncryptionType() == 1) || (encryption.getEncryptionType() == 3))
                {
                    stream = new RandomFile(BitFlags.getTempPath(".table"), "rw");

                    decryptor.decryptStream(this.tableStream, stream);
                    this.tableStream.close();

                    this.tableStream = stream;
                    this.wordDocumentStream.seek(0);
                    header = new byte[68];
                    this.wordDocumentStream.readBytes(header, 0, 68);

                    header[11] = (byte) (header[11] & 0xFE);
                    stream = new RandomFile(BitFlags.getTempPath(".main"), "rw");

                    decryptor.decryptStream(this.wordDocumentStream, stream);
                    stream.seek(0);
                    stream.write(header);

                    this.wordDocumentStream.close();

                    this.wordDocumentStream = stream;
                    if (this.dataStream == null)
                    {
                        return;
                    }
                    this.dataStream.seek(0);
                    stream = new RandomFile(BitFlags.getTempPath(".data"), "rw");

                    decryptor.decryptStream(this.dataStream, stream);
                    this.dataStream.close();

                    this.dataStream = stream;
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
            // Scans workbook records as in parseStreams. Here, once protection is marked, the hash
            // from the latest record type 91 is stored into passwordHash after each record.
            int recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
            int hash = -1;
            int writeProtected = 0;
            while ((recordType != 49) && (recordType != 10))
            {
                int recordLength = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                byte[] header;
                if (recordType == 47)
                {
                    if (recordLength > 0)
                    {
                        header = new byte[recordLength];
                        this.workbookStream.readBytes(header, 0, recordLength);
                        SheetView encryption = new SheetView(5);
                        encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                        encryption.verifyPassword(userPassword);
                        this.title = userPassword;
                        if ("VelvetSweatshop".equals(userPassword))
                        {
                            this.title = null;
                        }
                        RandomAccessStream decrypted = new RandomFile(BitFlags.getTempPath(".xls"), "rw");

                        if (!processWorkbookRecords(encryption, this.workbookStream, decrypted, writeProtected != 0))
                        {
                            throw new ConvertException(-1);
                        }
                        this.workbookStream.close();

                        this.workbookStream = decrypted;
                        if ((this.embeddedStreams != null) && (this.embeddedStreams.size() > 0))
                        {
                            for (int m = this.embeddedNames.size() - 1; m >= 0; m--)
                            {
                                RandomAccessStream embedded = this.embeddedStreams.get(this.embeddedNames.elementAt(m));

                                RandomAccessStream decryptedEmbedded = decryptStream(encryption, embedded, this.embeddedNames.elementAt(m),
                                        MainControl.isWeb);
                                if (decryptedEmbedded == null)
                                {
                                    throw new ConvertException(-1);
                                }

                                embedded.close();

                                decryptedEmbedded.seek(0);
                                this.embeddedStreams.put(this.embeddedNames.elementAt(m), decryptedEmbedded);
                            }
                        }
                    }
                    return;
                }
                if (recordType == 134)
                {
                    this.workbookStream.seekRelative(recordLength);
                    writeProtected = 1;
                } else if ((recordType == 91) && (writeProtected != 0))
                {
                    int recordStart = this.workbookStream.getPosition();
                    this.workbookStream.seekRelative(2);
                    hash = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    this.workbookStream.seek(recordStart + recordLength);
                } else
                {
                    this.workbookStream.seekRelative(recordLength);
                }
                recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                if ((writeProtected != 0) && (hash != -1))
                {
                    this.passwordHash = hash;
                }
            }
        } else if (getDocumentType() == 6)
        {
            this.powerPointStream = getStream("PowerPoint Document");
            if (this.powerPointStream != null)
            {
                this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                int editOffset = this.powerPointStream.readInt();

                this.powerPointStream.seek(editOffset);

                int recordHeader = this.powerPointStream.readInt();
                if (recordHeader == 789839887)
                {

                    int headerLength = this.powerPointStream.readInt();
                    // An out-of-range header length returns silently here, where parseStreams
                    // throws.
                    if ((headerLength < 0) || (headerLength >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                    {
                        return;
                    }
                    byte[] header = new byte[headerLength];
                    this.powerPointStream.readBytes(header, 0, headerLength);

                    SheetView encryption = new SheetView(6);
                    encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                    encryption.verifyPassword(userPassword);
                    this.title = userPassword;
                    ShapeKindCheck decryptor = encryption.getDecryptor();
                    this.powerPointStream.seek(editOffset);
                    int tailStart = this.powerPointStream.getPosition();
                    int tailLength = this.powerPointStream.getLength() - tailStart;
                    byte[] tail = new byte[tailLength];
                    this.powerPointStream.readBytes(tail, 0, tailLength);
                    RandomAccessStream currentUser = getStream("Current User");
                    RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw", MainControl.isWeb);

                    if (!decryptor.decryptDocument(this.powerPointStream, decrypted, currentUser, editOffset))
                    {
                        throw new ConvertException(-1);
                    }
                    decrypted.seek(tailStart);
                    decrypted.write(tail);

                    this.powerPointStream.close();
                    this.powerPointStream = decrypted;
                    this.picturesStream = getStream("Pictures");
                    if (this.picturesStream != null)
                    {
                        decrypted = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);

                        if (!decryptor.decryptPictures(this.picturesStream, decrypted))
                        {
                            throw new ConvertException(-1);
                        }
                        this.picturesStream.close();
                        this.picturesStream = decrypted;
                    }
                    decryptor.release();
                }
            }
        }
    }

    /**
     * Keeps the File so that later password and type checks can pass its path or name to the
     * encryption header parser.
     */
    public void load(File sourceFile, boolean parseContent)
            throws IOException, ConvertException
    {
        this.file = sourceFile;
        loadFromStream(this.source = new RandomFile(sourceFile, "r"), parseContent);
    }

    /**
     * The whole input is read into memory first. The given name replaces the file path in later
     * parser calls.
     */
    public void load(InputStream in, String name, boolean parseContent)
            throws IOException, ConvertException
    {
        this.fileName = name;
        loadFromStream(this.source = new RandomFile(readAll(in), "r", 4096), parseContent);
    }

    /**
     * Copies the stream into a byte array in 4096-byte chunks until read returns -1.
     */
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

    /**
     * Wraps the given bytes in a RandomFile; the name plays the same role as in the InputStream
     * overload.
     */
    public void load(byte[] data, String name, boolean parseContent)
            throws IOException, ConvertException
    {
        this.fileName = name;
        loadFromStream(this.source = new RandomFile(data, "r", 4096), parseContent);
    }

    /**
     * Checks whether a password opens the document without decrypting anything. It returns true
     * when the header parser reports 0, or reports 4 and the password verifies. It returns false
     * for unencrypted Word files, for an Excel record type 47 that fails, when no such record
     * appears, or when no PowerPoint header is found.
     */
    public boolean checkPassword(String userPassword)
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);

            int flags = this.wordDocumentStream.readShort();

            if ((flags >> 8 & 0x1) == 1)
            {
                String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(tableName);
                if (this.tableStream == null)
                {
                    return false;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                byte[] header;
                if (j == 1)
                {
                    header = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, 52);
                } else
                {
                    int headerLength;
                    if (j == 2)
                    {
                        this.wordDocumentStream.seek(14);
                        headerLength = this.wordDocumentStream.readInt();
                        if ((headerLength <= 0) || (headerLength >= 256) || (headerLength >= this.tableStream.getLength()))
                        {
                            throw new ConvertException(-1);
                        }
                        header = new byte[headerLength];
                        this.tableStream.seek(0);
                        this.tableStream.readBytes(header, 0, headerLength);
                    } else
                    {
                        header = new byte[6];
                        this.wordDocumentStream.seek(14);
                        header[0] = 0;
                        header[1] = 0;
                        this.wordDocumentStream.readBytes(header, 2, 4);
                    }
                }
                SheetView encryption = new SheetView(4);
                int result = encryption.parse(header, this.file == null ? this.fileName : this.file.getAbsolutePath());
                if (result == 0)
                {
                    return true;
                }
                if ((result == 4) && (encryption.verifyPassword(userPassword)))
                {
                    encryption.setPassword(userPassword);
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


                int recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                boolean writeProtected = false;
                while ((recordType != 49) && (recordType != 10))
                {
                    int recordLength = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    if (recordType == 47)
                    {
                        if (recordLength > 0)
                        {
                            byte[] header = new byte[recordLength];

                            this.workbookStream.readBytes(header, 0, recordLength);
                            SheetView encryption = new SheetView(5);
                            int result = encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                            if (result == 0)
                            {
                                return true;
                            }
                            if ((result == 4) && (encryption.verifyPassword(userPassword)))
                            {
                                encryption.setPassword(userPassword);
                                return true;
                            }
                        }
                        return false;
                    }
                    if (recordType == 134)
                    {
                        this.workbookStream.seekRelative(recordLength);
                        writeProtected = true;
                    } else
                    {
                        if ((recordType == 91) && (writeProtected))
                        {
                            int recordStart = this.workbookStream.getPosition();
                            this.workbookStream.seekRelative(2);
                            this.workbookStream.readUnsignedShort();
                            this.workbookStream.seek(recordStart + recordLength);
                        } else
                        {
                            this.workbookStream.seekRelative(recordLength);
                        }
                    }
                    recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                }
            } else if (getDocumentType() == 6)
            {
                this.powerPointStream = getStream("PowerPoint Document");
                if (this.powerPointStream != null)
                {
                    this.powerPointStream.seek(this.powerPointStream.getLength() - 44);

                    int editOffset = this.powerPointStream.readInt();
                    this.powerPointStream.seek(editOffset);

                    int recordHeader = this.powerPointStream.readInt();
                    if (recordHeader == 789839887)
                    {

                        int headerLength = this.powerPointStream.readInt();

                        if ((headerLength < 0) || (headerLength >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                        {
                            return false;
                        }
                        byte[] header = new byte[headerLength];

                        this.powerPointStream.readBytes(header, 0, headerLength);

                        SheetView encryption = new SheetView(6);
                        int result = encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                        if (result == 0)
                        {
                            return true;
                        }
                        if ((result == 4) && (encryption.verifyPassword(userPassword)))
                        {
                            encryption.setPassword(userPassword);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null password fails. With no stored hash the password must equal the plain-text password.
     * Otherwise each character at index k is shifted left by k + 1 bits, its bits above 14 are
     * ORed into the low 15, and the result is XORed into the hash. The final hash is XORed with
     * the length and 0xCE4B. For "a", 97 becomes 194, and 194 ^ 1 ^ 0xCE4B gives 0xCE88. On a hash
     * match the password is remembered as plain text.
     */
    public boolean verifyPassword(String userPassword)
    {
        if (userPassword != null)
        {
            if (this.passwordHash == -1)
            {
                if (userPassword.equals(this.password))
                {
                    return true;
                }
            } else
            {
                // compare against the stored XOR password hash
                char[] chars = userPassword.toCharArray();
                int length = chars.length;
                int hash = 0;
                for (int k = 0; k < length; k++)
                {
                    int ch = chars[k];
                    ch <<= k + 1;
                    hash ^= (ch >>> 15 | ch & 0x7FFF);
                }
                if ((hash ^ length ^ 0xCE4B) == this.passwordHash)
                {
                    this.password = userPassword;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Detaches the children of node from last to first and recurses into entries of type 1. Every
     * removed child's entry is released; node's own entry is not, so the caller releases the root.
     */
    public void freeTree(WriterContext node)
    {
        if (node == null)
        {
            return;
        }
        for (int i = node.getChildCount() - 1; i >= 0; i--)
        {
            WriterContext child = node.getChild(i);
            DirectoryEntry entry = (DirectoryEntry) child.getData();
            node.removeChild(i);
            if (entry.getType() == 1)
            {
                freeTree(child);
            }
            entry.release();
        }
    }

    /**
     * Closes the container source, releases the directory tree, disposes every cached and embedded
     * stream and drops the tables. After this the reader must be loaded again before use.
     */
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
            DirectoryEntry root = (DirectoryEntry) this.directoryTree.getData();
            if (root != null)
            {
                root.release();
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
            for (RandomAccessStream stream : this.embeddedStreams.values())
            {
                stream.dispose();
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

    /**
     * Classifies the protection state: -999 when a password is needed or set, -998 when a password
     * string or hash is found, and 0 otherwise. Along the way it may decrypt the workbook or
     * PowerPoint stream and, through hasText, set password or passwordHash.
     */
    public int detectType()
            throws IOException, ConvertException
    {
        if (getDocumentType() == 4)
        {
            this.wordDocumentStream = getStream("WordDocument");
            this.wordDocumentStream.seek(10);
            int flags = this.wordDocumentStream.readShort();
            if ((flags >> 8 & 0x1) == 1)
            {
                String tableName = (flags >> 9 & 0x1) == 1 ? "1Table" : "0Table";

                this.tableStream = getStream(tableName);
                if (this.tableStream == null)
                {
                    return 0;
                }
                this.tableStream.seek(2);

                int j = (this.tableStream.readUnsignedShort() & 0xFFFF);
                byte[] header;
                if (j == 1)
                {
                    header = new byte[52];
                    this.tableStream.seek(0);
                    this.tableStream.readBytes(header, 0, 52);
                } else
                {
                    int headerLength;
                    if (j == 2)
                    {
                        this.wordDocumentStream.seek(14);
                        headerLength = this.wordDocumentStream.readInt();
                        if ((headerLength <= 0) || (headerLength >= 256) || (headerLength >= this.tableStream.getLength()))
                        {
                            throw new ConvertException(-1);
                        }
                        header = new byte[headerLength];
                        this.tableStream.seek(0);
                        this.tableStream.readBytes(header, 0, headerLength);
                    } else
                    {
                        header = new byte[6];
                        this.wordDocumentStream.seek(14);
                        header[0] = 0;
                        header[1] = 0;
                        this.wordDocumentStream.readBytes(header, 2, 4);
                    }
                }
                // Any encrypted Word document yields -999; the header bytes read above are not
                // parsed here.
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


                int recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                boolean writeProtected = false;
                int hash = -1;
                int result = 0;
                while ((recordType != 49) && (recordType != 10))
                {
                    int recordLength = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                    if (recordType == 47)
                    {
                        if (recordLength > 0)
                        {
                            byte[] header = new byte[recordLength];

                            this.workbookStream.readBytes(header, 0, recordLength);
                            SheetView encryption = new SheetView(5);
                            int parseResult = encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                            // Parser result 4 gives -999. Result 0 stores the header's password,
                            // and the literal tested below is cleared while the workbook is
                            // decrypted in place. A remaining non-null title also gives -999.
                            if (parseResult == 4)
                            {
                                result = -999;
                            } else if (parseResult == 0)
                            {
                                this.title = encryption.getPassword();

                                if ("VelvetSweatshop".equals(this.title))
                                {
                                    this.title = null;
                                    RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath(".xls"), "rw", MainControl.isWeb);

                                    if (!processWorkbookRecords(encryption, this.workbookStream, decrypted, writeProtected))
                                    {
                                        throw new ConvertException(-1);
                                    }
                                    this.workbookStream.close();
                                    this.workbookStream = decrypted;
                                }
                            }
                            if (this.title != null)
                            {
                                return -999;
                            }
                        }
                        return result;
                    }
                    if (recordType == 134)
                    {
                        this.workbookStream.seekRelative(recordLength);
                        writeProtected = true;
                    } else
                    {
                        if ((recordType == 91) && (writeProtected))
                        {
                            int recordStart = this.workbookStream.getPosition();
                            this.workbookStream.seekRelative(2);
                            hash = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                            this.workbookStream.seek(recordStart + recordLength);
                        } else
                        {
                            this.workbookStream.seekRelative(recordLength);
                        }
                    }
                    recordType = (this.workbookStream.readUnsignedShort() & 0xFFFF);
                }
                // Reached when record type 49 or 10 ends the scan before any record type 47. A
                // protection mark plus a hash makes the hash the stored passwordHash and yields
                // -998.
                if ((writeProtected) && (hash != -1))
                {
                    this.passwordHash = hash;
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

                        int editOffset = this.powerPointStream.readInt();
                        this.powerPointStream.seek(editOffset);

                        int recordHeader = this.powerPointStream.readInt();
                        if (recordHeader == 789839887)
                        {

                            int headerLength = this.powerPointStream.readInt();

                            if ((headerLength < 0) || (headerLength >= this.powerPointStream.getLength() - this.powerPointStream.getPosition() - 44))
                            {
                                return 0;
                            }
                            byte[] header = new byte[headerLength];

                            this.powerPointStream.readBytes(header, 0, headerLength);

                            SheetView encryption = new SheetView(6);
                            int parseResult = encryption.parse(header, this.file == null ? this.fileName : this.file.getName());
                            if (encryption.getEncryptionType() == 3)
                            {
                                if (parseResult == 4)
                                {
                                    return -999;
                                }
                                if (parseResult == 0)
                                {
                                    // With parser result 0 the title is set to a fixed literal,
                                    // the stream is decrypted in place and hasText decides between
                                    // -998 and 0.
                                    this.title = "/01Sam Example/01";
                                    ShapeKindCheck decryptor = encryption.getDecryptor();
                                    this.powerPointStream.seek(editOffset);
                                    int tailStart = this.powerPointStream.getPosition();
                                    int tailLength = this.powerPointStream.getLength() - tailStart;
                                    byte[] tail = new byte[tailLength];
                                    this.powerPointStream.readBytes(tail, 0, tailLength);
                                    RandomAccessStream currentUser = getStream("Current User");
                                    RandomAccessStream decrypted = BitFlags.openStream(BitFlags.getTempPath(".PowerPoint Document"), "rw",
                                            MainControl.isWeb);

                                    if (!decryptor.decryptDocument(this.powerPointStream, decrypted, currentUser, editOffset))
                                    {
                                        throw new ConvertException(-1);
                                    }
                                    decrypted.seek(tailStart);
                                    decrypted.write(tail);

                                    this.powerPointStream.close();
                                    this.powerPointStream = decrypted;
                                    this.picturesStream = getStream("Pictures");
                                    if (this.picturesStream != null)
                                    {
                                        decrypted = BitFlags.openStream(BitFlags.getTempPath(".Pictures"), "rw", MainControl.isWeb);

                                        if (!decryptor.decryptPictures(this.picturesStream, decrypted))
                                        {
                                            throw new ConvertException(-1);
                                        }
                                        this.picturesStream.close();
                                        this.picturesStream = decrypted;
                                    }
                                    decryptor.release();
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

    /**
     * Determined once from the top-level entry names and then cached. When no entry matches, the
     * field stays -1 and the scan runs again on the next call. "WordDocument" gives 4 and
     * "PowerPoint Document" gives 6. "Workbook" or "Book" gives 5, or 24 when the unsigned short
     * at stream offset 4 equals 1280. "EncryptionInfo" gives 37, and "PP40" throws.
     */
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

        String name = ((DirectoryEntry) this.directoryTree.getChild(0).getData()).name;

        // When the first entry's name, after its first character, starts with "ITEM000", the
        // matching storage becomes the new tree root. All later lookups then search inside it.
        if (name.substring(1).startsWith("ITEM000"))
        {
            this.itemStorage = true;
            for (int i = 0; i < this.directoryCount; i++)
            {
                String itemName = ((DirectoryEntry) this.directoryTree.getChild(i).getData()).name.substring(1);

                if ("ITEM000".equalsIgnoreCase(itemName))
                {
                    this.directoryTree = this.directoryTree.getChild(i);
                    this.directoryCount = this.directoryTree.getChildCount();
                    break;
                }
            }
        }
        for (int i = 0; i < this.directoryCount; i++)
        {
            DirectoryEntry entry = (DirectoryEntry) this.directoryTree.getChild(i).getData();
            name = entry.name;
            if ("WordDocument".equalsIgnoreCase(name))
            {
                this.documentType = 4;
                break;
            }
            if (("Workbook".equalsIgnoreCase(name)) ||
                    ("Book".equalsIgnoreCase(name)))
            {
                try
                {
                    RandomAccessStream stream = getEntryStream(entry);

                    stream.seek(4);
                    if ((stream.readUnsignedShort() & 0xFFFF) != 1280)
                    {
                        this.documentType = 5;
                        break;
                    }
                    // After setting 24 the scan does not stop, so a later matching entry can still
                    // change the type.
                    this.documentType = 24;
                } catch (Exception e)
                {
                    throw new ConvertException("Not Composite File", 3);
                }
            } else if ("PowerPoint Document".equalsIgnoreCase(name))
            {
                this.documentType = 6;
                break;
            }
            if ("PP40".equalsIgnoreCase(name))
            {
                throw new ConvertException(1);
            }
            if ("EncryptionInfo".equalsIgnoreCase(name))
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

    /**
     * Throws a NullPointerException when no embedded storage was found, since the map is then
     * never created.
     */
    public RandomAccessStream getEmbeddedStream(String name)
    {
        return this.embeddedStreams.get(name);
    }

    /**
     * Same as getEntryStream(entry, true): cached decrypted streams are preferred.
     */
    public RandomAccessStream getEntryStream(DirectoryEntry entry)
            throws IOException, ConvertException
    {
        return getEntryStream(entry, true);
    }
}
