package app.autosave;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Brings a document source, a binder file or its bytes in memory, into the form the saver needs:
 * a file of its own to read (and later restore) the document from, or the bytes of the document.
 */
public class FormatHandler {

    /**
     * True for bytes in memory: they are read from a file copy. A file is read in place.
     *
     * @throws IOException for a source that is neither
     */
    public boolean needsConversion(Object source) throws IOException {
        if (source instanceof File) {
            return false;
        }
        if (source instanceof byte[]) {
            return true;
        }
        throw new IOException("not a document source: " + source);
    }

    /**
     * Writes the source's bytes to target.
     *
     * @return false when the source cannot be read or target cannot be written
     */
    public boolean convert(Object source, File target) {
        try {
            Files.write(target.toPath(), convert(source));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The bytes of the source (a copy for bytes in memory). */
    public byte[] convert(Object source) throws IOException {
        if (source instanceof File) {
            return Files.readAllBytes(((File) source).toPath());
        }
        if (source instanceof byte[]) {
            return ((byte[]) source).clone();
        }
        throw new IOException("not a document source: " + source);
    }
}
