/*
 * Stand-in: the reader of the format with type 10. The program has only the two callers of
 * this reader in ConverterFactory and none of its logic; no file name maps to type 10, and the
 * format is not among the program's jobs. Opening such a file reports it as an unknown file type
 * (ConvertException code 4), as emo.fc.FormatReader does for type 36.
 */
package emo.fc.dbf;

import emo.commonobj.ConvertException;
import emo.fc.FormatReader;

import java.io.File;

public class AwManager extends FormatReader {

    public AwManager(File file) throws ConvertException {
        super(file);
    }

    public AwManager(byte[] bytes, String path) throws ConvertException {
        super(bytes, path);
    }
}
