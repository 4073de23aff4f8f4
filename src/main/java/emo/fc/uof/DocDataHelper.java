/*
 * Stand-in: the reader of the UOF formats with types 13 and 26 (the flag tells the two apart). The
 * program has only its four callers in ConverterFactory and none of its logic; no file name
 * maps to type 13 or 26, and UOF is not among the program's jobs. Opening such a file reports it as
 * an unknown file type (ConvertException code 4), as emo.fc.export2.UotFileReader does for the
 * other UOF types.
 */
package emo.fc.uof;

import emo.commonobj.ConvertException;
import emo.fc.FormatReader;

import java.io.File;

public class DocDataHelper extends FormatReader {

    public DocDataHelper(File file, boolean flag) throws ConvertException {
        super(file);
    }

    public DocDataHelper(byte[] bytes, String path, boolean flag) throws ConvertException {
        super(bytes, path);
    }
}
