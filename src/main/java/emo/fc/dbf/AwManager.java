/*
 * Stand-in: the reader of the format with type 10. The first commit has only the two callers of
 * this reader in ConverterFactory and none of its logic; no file name maps to type 10, and the
 * format is not among the program's jobs. Opening such a file reports it as an unknown file type
 * (ConvertException code 4), as emo.fc.FormatReader does for type 36.
 */
package emo.fc.dbf;

import app.convert.DocBuilderAdapter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;

import java.io.File;

public class AwManager extends DocBuilderAdapter {

    public AwManager(File file) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    public AwManager(byte[] bytes, String path) throws ConvertException {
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
