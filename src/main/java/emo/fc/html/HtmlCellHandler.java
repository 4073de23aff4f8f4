package emo.fc.html;

import emo.interfaces.ss.Worksheet;

/**
 * A workbook reader that adjusts a sheet's data after the sheet has recovered the data the reader
 * stored in it (Worksheet.recoverData, SpreadsheetBook.recoverSSData).
 */
public interface HtmlCellHandler {

    void adjustDataToSS(Worksheet sheet);
}
