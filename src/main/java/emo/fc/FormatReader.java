/*
 * Stand-in: the reader of the format with type 36. The program has only the callers of this
 * reader and none of its logic, and the format is not among the program's jobs; opening such a file
 * reports it as an unknown file type (ConvertException code 4, as ConverterFactory does for an
 * unknown compound file).
 */
package emo.fc;

import app.convert.DocBuilderAdapter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;

import java.io.File;

public class FormatReader extends DocBuilderAdapter {

    public FormatReader(File file) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    public FormatReader(byte[] bytes, String path) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    @Override
    public DoorsWorkbook getBinder() {
        return null;
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public void buildPart(int index) throws Exception {
        throw new ConvertException("unsupported file type", 4);
    }

    @Override
    public int getPartCount() {
        return 0;
    }

    @Override
    public void dispose() {
    }
}
