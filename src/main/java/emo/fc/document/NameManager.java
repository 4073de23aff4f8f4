package emo.fc.document;

import app.convert.RandomAccessStream;
import emo.commonobj.RandomFile;
import emo.doors.DoorsWorkbook;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the macro (VBA) storages and data of a binary Office file with the binder, so that a
 * save writes them back: registerProject and readMacros copy a storage of the compound file,
 * storeBytes keeps one block of data; createStorage and getStreamData give them back to the
 * writers.
 */
public class NameManager {

    /** One stream of a kept storage: its path below the storage and its data. */
    private static final class StoredStream {
        final String[] path;
        final byte[] data;

        StoredStream(String[] path, byte[] data) {
            this.path = path;
            this.data = data;
        }
    }

    private static String key(String name, int id) {
        return "vba:" + name + ":" + id;
    }

    /** Copies the storage named name of the compound file into the binder. */
    public void registerProject(DoorsWorkbook binder, int id, CompoundDocumentReader reader, String name) {
        if (binder == null || reader == null || reader.directoryTree == null) {
            return;
        }
        WriterContext root = reader.directoryTree;
        for (int i = 0; i < root.getChildCount(); i++) {
            WriterContext child = root.getChild(i);
            DirectoryEntry entry = child.getData();
            if (entry != null && name.equalsIgnoreCase(entry.name) && entry.type == 1) {
                List<StoredStream> streams = new ArrayList<>();
                collect(child, new ArrayList<String>(), reader, streams);
                if (!streams.isEmpty()) {
                    binder.setProperty(key(name, id), streams);
                }
                return;
            }
        }
    }

    private static void collect(WriterContext node, List<String> path, CompoundDocumentReader reader,
                                List<StoredStream> out) {
        for (int i = 0; i < node.getChildCount(); i++) {
            WriterContext child = node.getChild(i);
            DirectoryEntry entry = child.getData();
            List<String> p = new ArrayList<>(path);
            p.add(entry.name);
            if (entry.type == 1) {
                collect(child, p, reader, out);
            } else if (entry.type == 2) {
                try {
                    RandomAccessStream s = reader.getEntryStream(entry, false);
                    out.add(new StoredStream(p.toArray(new String[0]), s == null ? new byte[0] : s.getData()));
                    if (s != null) {
                        s.close();
                    }
                } catch (Exception e) {
                    // a stream that cannot be read is left out
                }
            }
        }
    }

    /** Keeps one block of data with the binder under name. */
    public void storeBytes(DoorsWorkbook binder, int id, byte[] data, String name) {
        if (binder != null && data != null) {
            binder.setProperty(key(name, id), data.clone());
        }
    }

    /** The data kept with storeBytes, or null. */
    public byte[] getStreamData(DoorsWorkbook binder, int id, String name) {
        Object o = binder == null ? null : binder.getOption(key(name, id));
        return o instanceof byte[] ? ((byte[]) o).clone() : null;
    }

    /** The storage kept under name as a directory tree for the compound file writer, or null. */
    @SuppressWarnings("unchecked")
    public WriterContext createStorage(DoorsWorkbook binder, int id, String name) {
        Object o = binder == null ? null : binder.getOption(key(name, id));
        if (!(o instanceof List) || ((List<?>) o).isEmpty()) {
            return null;
        }
        WriterContext root = new WriterContext(entry(name, 1, null));
        for (StoredStream s : (List<StoredStream>) o) {
            WriterContext parent = root;
            for (int i = 0; i < s.path.length - 1; i++) {
                parent = storage(parent, s.path[i]);
            }
            RandomFile data = new RandomFile(s.data, "r", s.data.length);
            parent.addChild(new WriterContext(entry(s.path[s.path.length - 1], 2, data)));
        }
        return root;
    }

    private static WriterContext storage(WriterContext parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DirectoryEntry e = parent.getChild(i).getData();
            if (e.type == 1 && name.equals(e.name)) {
                return parent.getChild(i);
            }
        }
        WriterContext node = new WriterContext(entry(name, 1, null));
        parent.addChild(node);
        return node;
    }

    private static DirectoryEntry entry(String name, int type, RandomAccessStream stream) {
        DirectoryEntry e = new DirectoryEntry();
        e.setName(name);
        e.setType(type);
        e.setStream(stream);
        e.size = stream == null ? 0 : stream.getData().length;
        return e;
    }
}
