/*
 * Stand-in: the reader of OFD files (type 38). The program has only the callers of this
 * reader and none of its logic, and the format is not among the program's jobs. The reader is made
 * without a check; reading it (parse, buildPart) reports an unknown file type (ConvertException
 * code 4, as ConverterFactory does for an unknown compound file), and it holds no document.
 */
package emo.fc;

import app.convert.DocBuilderAdapter;
import emo.commonobj.ConvertException;
import emo.doors.DoorsWorkbook;

import java.io.File;

public class OdfFileReader extends DocBuilderAdapter {

    public OdfFileReader(File file) {
    }

    public OdfFileReader(byte[] bytes, String path) {
    }

    public void parse(int mode) throws ConvertException {
        throw new ConvertException("unsupported file type", 4);
    }

    public Object getDocument() {
        return null;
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
