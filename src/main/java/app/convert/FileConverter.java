/*
 * Converts between files and DoorsWorkbook binders. Two methods read a File over a start and end
 * range, and two write methods take a binder with text contents and a codepage name.
 */
package app.convert;

import emo.doors.DoorsWorkbook;

import java.io.File;
import java.io.IOException;

public interface FileConverter {

    byte[] writeContents(DoorsWorkbook binder, String contents, String codepage) throws IOException;

    DoorsWorkbook processOtherFile(File file, int start, int end, int engindex) throws Exception;

    boolean writeFile(DoorsWorkbook data, String contents, String codepage) throws IOException;

    /**
     * Returns an Object array, not a DoorsWorkbook as processOtherFile does, and takes a boolean
     * where that method takes an int.
     */
    Object[] processMSFile(File file, int start, int end, boolean max) throws Exception;
}
