/*
 * Writes an object to a File under a type string, or hands its output back as bytes, with open,
 * flush and dispose steps around the writing.
 */
package app.convert;

import java.io.File;

public interface FileDataWriter {
    public abstract boolean writeTo(Object object, File file, String type) throws Exception ;

    public abstract void open() ;
    public abstract void flush() ;
    public abstract void dispose();
    public byte[] toBytes();
}
