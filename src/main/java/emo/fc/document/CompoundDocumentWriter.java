package emo.fc.document;

import app.convert.RandomAccessStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes a compound file (version 3, 512-byte sectors) from a directory tree: streams of 4096
 * bytes and more get sectors of their own, shorter ones go into the mini stream; the directory
 * keeps each storage's children in a balanced tree ordered the way the format compares names.
 */
public class CompoundDocumentWriter {

    private static final int SECTOR = 512;
    private static final int MINI_SECTOR = 64;
    private static final int MINI_CUTOFF = 4096;
    private static final int END_OF_CHAIN = -2;
    private static final int FREE = -1;
    private static final int FAT_SECTOR = -3;
    private static final int DIFAT_SECTOR = -4;

    private final List<WriterContext> collected = new ArrayList<>();
    private int sequence;
    private byte[] bytes;

    /**
     * A new node for the tree: type 1 storage, 2 stream; stream holds a stream's data; sequence
     * orders the stream among those written (-1: in tree order); flags are the entry's state bits.
     */
    public WriterContext createEntry(String name, int type, RandomAccessStream stream, int sequence, int flags) {
        DirectoryEntry entry = new DirectoryEntry();
        entry.setName(name);
        entry.setType(type);
        entry.setStream(stream);
        entry.setSequence(sequence);
        entry.setFlags(flags);
        WriterContext node = new WriterContext(entry);
        if (type == 1 && flags != 0) {
            collected.add(node);
        }
        return node;
    }

    /** Moves the storages made with non-zero flags (embedded objects) under pool. */
    public void collect(WriterContext pool) {
        for (WriterContext node : collected) {
            if (node != pool && node.getParent() == null) {
                pool.addChild(node);
            }
        }
        collected.clear();
    }

    /** The sequence the next written stream gets. */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** A copy of the tree read from reader below node, with each stream's data. */
    public WriterContext copyEntry(WriterContext node, CompoundDocumentReader reader, boolean withRoot) throws IOException {
        DirectoryEntry from = node.getData();
        RandomAccessStream data = null;
        if (from.type == 2) {
            try {
                data = reader.getEntryStream(from, false);
            } catch (emo.commonobj.ConvertException e) {
                throw new IOException(e.getMessage());
            }
        }
        WriterContext copy = createEntry(from.name, from.type == 5 && !withRoot ? 1 : from.type, data, -1, 0);
        copy.getData().setClassId(from.getClassId());
        for (int i = 0; i < node.getChildCount(); i++) {
            copy.addChild(copyEntry(node.getChild(i), reader, withRoot));
        }
        return copy;
    }

    /** The bytes written by the last save made in memory. */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Writes the tree below root to file, or keeps it in memory (getBytes) when inMemory is set.
     * False when the file cannot be written.
     */
    public boolean save(WriterContext root, File file, boolean web, boolean inMemory) {
        try {
            byte[] out = build(root);
            if (inMemory || file == null) {
                bytes = out;
                return true;
            }
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(out);
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] dataOf(DirectoryEntry e) throws IOException {
        RandomAccessStream s = e.getStream();
        return s == null ? new byte[0] : s.getData();
    }

    private byte[] build(WriterContext root) throws IOException {
        // number the entries: the root first, then the tree depth first
        List<WriterContext> nodes = new ArrayList<>();
        root.getData().setType(5);
        for (WriterContext n = root; n != null; n = n.next()) {
            n.getData().setDirectoryId(nodes.size());
            nodes.add(n);
        }
        List<byte[]> data = new ArrayList<>();
        for (WriterContext n : nodes) {
            data.add(n.getData().type == 2 ? dataOf(n.getData()) : new byte[0]);
        }
        // the mini stream
        ByteArrayOutputStream mini = new ByteArrayOutputStream();
        List<Integer> miniFat = new ArrayList<>();
        for (int i = 1; i < nodes.size(); i++) {
            DirectoryEntry e = nodes.get(i).getData();
            byte[] d = data.get(i);
            e.size = d.length;
            if (e.type != 2 || d.length == 0) {
                e.startSector = e.type == 2 ? END_OF_CHAIN : 0;
                continue;
            }
            if (d.length < MINI_CUTOFF) {
                int first = miniFat.size();
                int count = (d.length + MINI_SECTOR - 1) / MINI_SECTOR;
                for (int k = 0; k < count; k++) {
                    miniFat.add(k == count - 1 ? END_OF_CHAIN : first + k + 1);
                }
                mini.write(d);
                mini.write(new byte[count * MINI_SECTOR - d.length]);
                e.startSector = first;
            }
        }
        // lay out the big streams, the mini stream, the mini FAT and the directory in sectors
        List<Integer> fat = new ArrayList<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 1; i < nodes.size(); i++) {
            DirectoryEntry e = nodes.get(i).getData();
            byte[] d = data.get(i);
            if (e.type == 2 && d.length >= MINI_CUTOFF) {
                e.startSector = place(fat, body, d);
            }
        }
        byte[] miniBytes = mini.toByteArray();
        DirectoryEntry rootEntry = root.getData();
        rootEntry.size = miniBytes.length;
        rootEntry.startSector = miniBytes.length == 0 ? END_OF_CHAIN : place(fat, body, miniBytes);
        byte[] miniFatBytes = new byte[miniFat.size() * 4];
        for (int i = 0; i < miniFat.size(); i++) {
            DirectoryEntry.put32(miniFatBytes, i * 4, miniFat.get(i));
        }
        int miniFatStart = miniFat.isEmpty() ? END_OF_CHAIN : place(fat, body, pad(miniFatBytes, SECTOR, (byte) 0xFF));
        int miniFatSectors = (miniFatBytes.length + SECTOR - 1) / SECTOR;
        for (WriterContext n : nodes) {
            link(n);
        }
        byte[] dir = new byte[((nodes.size() + 3) / 4) * 4 * DirectoryEntry.ENTRY_SIZE];
        for (int i = 0; i < dir.length / DirectoryEntry.ENTRY_SIZE; i++) {
            byte[] entry;
            if (i < nodes.size()) {
                entry = nodes.get(i).getData().toBytes();
            } else {
                DirectoryEntry empty = new DirectoryEntry();
                empty.setType(0);
                empty.color = 0;
                empty.startSector = 0;
                entry = empty.toBytes();
            }
            System.arraycopy(entry, 0, dir, i * DirectoryEntry.ENTRY_SIZE, DirectoryEntry.ENTRY_SIZE);
        }
        int dirStart = place(fat, body, dir);
        // the FAT covers itself: count its sectors until they fit
        int fatSectors = 0;
        while ((fat.size() + fatSectors) > fatSectors * (SECTOR / 4)) {
            fatSectors++;
        }
        if (fatSectors > 109) {
            throw new IOException("file too large");
        }
        int firstFat = fat.size();
        for (int i = 0; i < fatSectors; i++) {
            fat.add(FAT_SECTOR);
        }
        byte[] fatBytes = new byte[fatSectors * SECTOR];
        java.util.Arrays.fill(fatBytes, (byte) 0xFF);
        for (int i = 0; i < fat.size(); i++) {
            DirectoryEntry.put32(fatBytes, i * 4, fat.get(i));
        }
        byte[] header = new byte[SECTOR];
        byte[] magic = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
        System.arraycopy(magic, 0, header, 0, 8);
        DirectoryEntry.put16(header, 24, 0x3E);
        DirectoryEntry.put16(header, 26, 3);
        DirectoryEntry.put16(header, 28, 0xFFFE);
        DirectoryEntry.put16(header, 30, 9);
        DirectoryEntry.put16(header, 32, 6);
        DirectoryEntry.put32(header, 44, fatSectors);
        DirectoryEntry.put32(header, 48, dirStart);
        DirectoryEntry.put32(header, 56, MINI_CUTOFF);
        DirectoryEntry.put32(header, 60, miniFatStart);
        DirectoryEntry.put32(header, 64, miniFatSectors);
        DirectoryEntry.put32(header, 68, END_OF_CHAIN);
        DirectoryEntry.put32(header, 72, 0);
        for (int i = 0; i < 109; i++) {
            DirectoryEntry.put32(header, 76 + i * 4, i < fatSectors ? firstFat + i : FREE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(body.toByteArray());
        out.write(fatBytes);
        return out.toByteArray();
    }

    private static byte[] pad(byte[] b, int unit, byte fill) {
        int n = ((b.length + unit - 1) / unit) * unit;
        byte[] r = new byte[n];
        java.util.Arrays.fill(r, b.length, n, fill);
        System.arraycopy(b, 0, r, 0, b.length);
        return r;
    }

    /** Appends d in whole sectors, chains them in the FAT and gives the first sector. */
    private static int place(List<Integer> fat, ByteArrayOutputStream body, byte[] d) throws IOException {
        int first = fat.size();
        int count = Math.max(1, (d.length + SECTOR - 1) / SECTOR);
        for (int k = 0; k < count; k++) {
            fat.add(k == count - 1 ? END_OF_CHAIN : first + k + 1);
        }
        body.write(d);
        body.write(new byte[count * SECTOR - d.length]);
        return first;
    }

    /** Links the children of a storage as a balanced tree, ordered by name length, then by name. */
    private static void link(WriterContext node) {
        DirectoryEntry e = node.getData();
        List<WriterContext> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add(node.getChild(i));
        }
        Collections.sort(children, (a, b) -> {
            String x = a.getData().name == null ? "" : a.getData().name;
            String y = b.getData().name == null ? "" : b.getData().name;
            if (x.length() != y.length()) {
                return x.length() - y.length();
            }
            return x.toUpperCase().compareTo(y.toUpperCase());
        });
        for (WriterContext c : children) {
            c.getData().color = 1;
        }
        e.childId = subtree(children, 0, children.size() - 1);
        if (e.type == 2) {
            e.childId = -1;
        }
    }

    private static int subtree(List<WriterContext> sorted, int lo, int hi) {
        if (lo > hi) {
            return -1;
        }
        int mid = (lo + hi) >>> 1;
        DirectoryEntry e = sorted.get(mid).getData();
        e.leftId = subtree(sorted, lo, mid - 1);
        e.rightId = subtree(sorted, mid + 1, hi);
        return e.directoryId;
    }
}
