package emo.fc;

import emo.commonkit.SheetUtils;
import emo.chart.model.ApplicationChart;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saving a worksheet as a text file: one line a row, the cells' display texts between
 * separators. The separator comes from the name of the text type chosen ("...制表符分隔..." tab,
 * "...逗号..." or "CSV" comma, "...空格..." space); tab when nothing matches.
 */
public class ManageAutoSave {

    /** The result of a text save that wrote its file. */
    public static final int SAVED = 2;

    /** Writes the sheet to file; SAVED when written, 0 when not. */
    public static int saveText(Worksheet sheet, File file, String type) {
        if (sheet == null || file == null) {
            return 0;
        }
        try {
            byte[] bytes = toText(sheet, type).getBytes(StandardCharsets.UTF_8);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return SAVED;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bytes saveText would write for the file name given. */
    public static byte[] toTextBytes(Worksheet sheet, String fileName, String type) {
        if (sheet == null) {
            return null;
        }
        return toText(sheet, type).getBytes(StandardCharsets.UTF_8);
    }

    static char separatorOf(String type) {
        if (type != null) {
            String t = type.toLowerCase();
            if (t.contains("\u9017\u53f7") || t.contains("csv") || t.contains("comma")) {
                return ',';
            }
            if (t.contains("\u7a7a\u683c") || t.contains("space")) {
                return ' ';
            }
        }
        return '\t';
    }

    private static String toText(Worksheet sheet, String type) {
        char sep = separatorOf(type);
        boolean showFormula = sheet.getDisplayFormulas();
        int rows = sheet.getMaxRow();
        int cols = sheet.getMaxDataColumn();
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < rows; row++) {
            int lineStart = sb.length();
            int lastText = lineStart;
            for (int col = 0; col < cols; col++) {
                if (col > 0) {
                    sb.append(sep);
                }
                String text = cellText(sheet, row, col, showFormula);
                if (text.length() > 0) {
                    if (text.indexOf(sep) >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0) {
                        sb.append('"').append(text.replace("\"", "\"\"")).append('"');
                    } else {
                        sb.append(text);
                    }
                    lastText = sb.length();
                }
            }
            // separators after the last cell with text are left off
            sb.setLength(lastText);
            sb.append("\r\n");
        }
        return sb.toString();
    }

    private static String cellText(Worksheet sheet, int row, int col, boolean showFormula) {
        CellModel cell = sheet.getCell(row, col);
        if (cell == null) {
            return "";
        }
        Object value = cell.getCellValue();
        if (value instanceof emo.ss1.data.Formula && showFormula) {
            return sheet.revert((emo.ss1.data.Formula) value, row, col);
        }
        if (value == null || value instanceof ApplicationChart) {
            return "";
        }
        return SheetUtils.getCellText(sheet, row, col);
    }
}
