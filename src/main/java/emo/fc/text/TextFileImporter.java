/*
 * Imports a plain text file as one word-processing document placed on a newly created sheet.
 * buildPart drives the work by creating the sheet and document and calling loadTextInto. That
 * method detects the file's character set, reads the file line by line and inserts the text in
 * batches. For encodings in the Asian range of the table, it also sets extra attributes on the
 * text. On success the sheet's parent becomes the binder that getBinder returns. dispose drops the
 * file, so buildPart has to run before it.
 */
package emo.fc.text;

import app.convert.DocBuilder;
import app.convert.DocBuilderAdapter;
import app.util.ErrorLogger;
import doc.model.api.Document2;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.commonkit.BitFlags;
import emo.main.SystemConfig;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class TextFileImporter extends DocBuilderAdapter implements DocBuilder {
    /**
     * Only positions in this table matter, to isAsianEncoding, where indices 11 through 26
     * (GB18030 through x-Johab) count as Asian. KOI8_R appears twice, and findEncodingIndex
     * returns the first hit.
     */
    private String[] encodingNames = new String[]{"Cp1257", "Cp775", "MacCentralEurope", "KOI8_R", "Cp1251",
            "ISO8859_2", "Cp1250", "Cp1253", "Cp875", "Cp1255", "ISO8859_15", "GB18030",
            "GBK", "EUC_CN", "MS936", "Big5", "EUC_TW", "MS950", "Cp950", "SJIS", "ISO2022JP",
            "EUC_JP", "JISAutoDetect", "EUC_KR", "ISO2022KR", "MS949", "x-Johab",
            "KOI8_R", "Cp866", "MS874", "Cp874",
            "MacThai", "UTF-16LE", "UTF-16BE", "UTF-8", "UTF-16", "CP1258",
            "ISO8859_1", "Cp1252", "Cp850", "ISO8859_6", "Cp420", "MacArabic", SystemConfig.DEFAULTENCODE};
    private File file;
    private DoorsWorkbook binder;

    public TextFileImporter(File file) {
        this.file = file;
    }
    /*此段将0x05转为响铃字符，0x0C转为0x0F，0x0F转为空格*/
    private char[] normalizeChars(char[] chars) {

        for (int i = 0; i < chars.length; i++) {
            char chatTemp = chars[i];
            switch (chatTemp) {
                case 0x05:
                    chatTemp = 0x07;//响铃
                    break;
                case 0x0C:
                    chatTemp = 0x0F;
                    break;
                case 0x0F:
                    chatTemp = (char) 0x20;//转为空格
                    break;
                default:
                    break;
            }
            chars[i] = chatTemp;
        }

        return chars;
    }

    /**
     * Uses endsWith, so a name with a prefix still matches. The first matching entry wins, and a
     * name matching none returns 0, which isAsianEncoding treats as non-Asian. Example: "x-Johab"
     * gives 26 and "UTF-8" gives 34.
     */
    private int findEncodingIndex(String name) {
        int i;
        for (i = 0; i < this.encodingNames.length; ++i) {
            if (name.endsWith(this.encodingNames[i])) {
                return i;
            }
        }
        return 0;
    }

    private boolean isAsianEncoding(String name) {
        int idx = this.findEncodingIndex(name);
        return idx > 10 && idx < 27;
    }

    /**
     * Returns false only when encoding detection or opening the file throws. Once reading has
     * started, exceptions from the read loop are caught and the method goes on to return true.
     */
    private boolean loadTextInto(String fileName, Document2 doc) {
        String enc = SystemConfig.DEFAULTENCODE;
        long fileSize;
        String bufEnc;
        InputStreamReader isr;
        try {
            File textFile = new File(fileName);
            // The detected name is tried first. If the runtime does not support it, the reader
            // falls back to the platform default and enc takes that reader's reported name, so the
            // Asian check below uses the charset actually read with.
            enc = bufEnc = BitFlags.detectEncoding(textFile);
            FileInputStream stream = new FileInputStream(textFile);
            fileSize = textFile.length();
            try {
                isr = new InputStreamReader(stream, bufEnc);
            } catch (UnsupportedEncodingException e) {
                isr = new InputStreamReader(stream);
                enc = isr.getEncoding();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException("WP235033", e);
            return false;
        }
        BufferedReader buf = new BufferedReader(isr);
        StringBuffer stringBuffer = null;
        // Only the initial capacity depends on the file size; the buffer grows as needed.
        if (fileSize > 10000L) {
            stringBuffer = new StringBuffer(10000);
        } else {
            stringBuffer = new StringBuffer(1000);
        }

        long offset = 0;
        try {
            doc.writeLock();
            String tmp = buf.readLine();
            int lineNumber = 1;
            // Lines are joined with '\n' between them but not after the last one, so the line
            // endings that readLine strips come back as single newlines.
            while (tmp != null) {
                if (lineNumber % 1000 == 0) {
                    char[] chars = new char[stringBuffer.length()];
                    stringBuffer.getChars(0, stringBuffer.length(), chars, 0);
                    /*此段将0x05转为响铃字符，0x0C转为0x0F，0x0F转为空格*/
                    normalizeChars(chars);
                    TextUtils2.insertText(doc, offset, chars, null);

                    offset += stringBuffer.length();
                    stringBuffer.length();
                    stringBuffer.setLength(0);
                }
                stringBuffer.append(tmp);
                tmp = buf.readLine();
                if (tmp != null) {
                    stringBuffer.append('\n');
                }
                ++lineNumber;
            }
        } catch (Exception e) {

        } finally {
            // The lock is released and the reader closed even if reading throws.
            doc.writeUnlock();
            try {
                buf.close();
            } catch (Exception e) {
            }
        }

        // Inserts whatever is left after the last batch. For a file under 1000 lines, this is the
        // whole text.
        char[] arr = new char[stringBuffer.length()];
        stringBuffer.getChars(0, stringBuffer.length(), arr, 0);
        /*此段将0x05转为响铃字符，0x0C转为0x0F，0x0F转为空格*/
        normalizeChars(arr);
        TextUtils2.insertText(doc, offset, arr, null);
        new WeakReference<>(stringBuffer);
        // For an Asian encoding, the name that getAsiaName returns for the first leaf is set as
        // the Latin name over the whole document, from 0 to its length.
        if (this.isAsianEncoding(enc)) {
            STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
            String latinName = styleManager.getAsiaName(doc.getLeaf(0L));
            if (latinName != null) {
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                styleManager.setLatinName(attrs, latinName);
                doc.setLeafAttributes(0L, doc.getLength(0L), attrs);
            }
        }

        return true;
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public void dispose() {
        this.encodingNames = null;
        this.file = null;
        this.binder = null;
    }

    /**
     * pid is not used, and each call builds a fresh sheet and document from the file's absolute
     * path. The binder is set and registered only when loading succeeds, so getBinder stays null
     * after a failed load.
     */
    @Override
    public void buildPart(int pid) throws Exception {
        String fileName = this.file.getAbsolutePath();
        DoorsSheet sheet = DoorsRegistry.createSheet(fileName);
        WPDocument mainDocument = new WPDocument(sheet);
        if (this.loadTextInto(fileName, mainDocument)) {
            this.binder = sheet.getParent();
            DoorsRegistry.updateBinder(this.binder, -1, null, false, 3);
        }
    }

    @Override
    public int getPartCount() {
        // Reports zero parts whatever the file holds.
        return 0;
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }
}
