/*
 * Stand-in: the reader of UOF files (.uot/.uos/.uop). The program has only the callers of this
 * reader and none of its logic, and UOF is not among the program's jobs; opening such a file reports
 * it as an unknown file type (ConvertException code 4, as ConverterFactory does for an unknown
 * compound file), which the callers show as a file that cannot be opened.
 */
package emo.fc.export2;

import emo.commonobj.ConvertException;
import emo.fc.FormatReader;

import java.io.File;

public class UotFileReader extends FormatReader {

    public UotFileReader(File file) throws ConvertException {
        super(file);
    }

    public UotFileReader(byte[] bytes, String path) throws ConvertException {
        super(bytes, path);
    }

    /** The UOF kind of the file (32 for a text document); never reached, the file is not read. */
    public int getFileType() {
        return -1;
    }
}
