/*
 * Reports whether an Office file needs a password. It loads the file with CompoundDocumentReader
 * and, for one document type, checks encryption with OoxmlFileReader. Any failure while checking,
 * including an unrecognized file type, is reported as no password.
 */
package com.syrotro.utils;

import emo.commonobj.ConvertException;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.image.OoxmlFileReader;
import emo.main.SystemConfig;

import java.io.File;
import java.io.IOException;

public class MSFileUtil {
    public static boolean checkFileHasPassword(String path) {
        try {
            CompoundDocumentReader reader = new CompoundDocumentReader();
            return checkMsHasPassword(new File(path), reader);
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Document type 37 counts as protected unless OoxmlFileReader finds it unencrypted. For other
     * types, a detect result of -999 means protected outside conversion mode, and every other
     * outcome returns false. The reader is closed on every path.
     */
    private static boolean checkMsHasPassword(File file, CompoundDocumentReader reader) throws IOException, ConvertException {
        boolean isRead = false;
        try {
            reader.load(file, isRead);
            int doctype = reader.getDocumentType();
            if (doctype == -1) {
                throw new ConvertException("unknown MS file type", 4);
            }

            if (doctype == 37) {
                OoxmlFileReader docreader = new OoxmlFileReader(reader, reader.file);
                return !docreader.isUnencrypted();
            } else {
                int detectType = reader.detectType();
                if ((detectType == -999 || detectType == -998) && SystemConfig.IS_DOCUMENT_CONVERSION) {
                    return false;
                } else if (detectType == -999) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (ConvertException e) {
            e.printStackTrace();
            throw e;
        } finally {
            reader.close();
        }
        return isRead;
    }
}
