/*
 * Stand-in: the writer of UOF files (.uof, and .uot/.uos/.uop). The program has only the
 * callers of this writer and none of its logic, and UOF is not among the program's jobs; writeTo
 * writes nothing and returns false, the failed-save result its callers already handle.
 */
package emo.fc;

import app.convert.FileDataWriter;

import java.io.File;

public class UotExporter implements FileDataWriter {

    public UotExporter(int extension) {
    }

    @Override
    public boolean writeTo(Object object, File file, String type) {
        return false;
    }

    @Override
    public void open() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
