/*
 * Stand-in: the reader of UOF files (.uot/.uos/.uop). The first commit has only the callers of this
 * reader and none of its logic, and UOF is not among the program's jobs; opening such a file reports
 * it as an unknown file type (ConvertException code 4, as ConverterFactory does for an unknown
 * compound file), which the callers show as a file that cannot be opened.
 */
package emo.fc.export2;

import app.convert.DocBuilderAdapter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;

import java.io.File;

public class UotFileReader extends DocBuilderAdapter {

    public UotFileReader(File file) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    public UotFileReader(byte[] bytes, String path) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    /** The UOF kind of the file (32 for a text document); never reached, the file is not read. */
    public int getFileType() {
        return -1;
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
