/*
 * Creates a range link from a context string, start and end rows and columns, a sheet ID and a
 * type. It also builds the undo edits for pasting either a range link or a document record into a
 * sheet.
 */
package emo.interfaces.ss;

import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.RangeLinkable;

public interface PasteLinkFactory
{
    public RangeLinkable createPasteLink(String context, int sRow, int sCol, int eRow, int eCol, int sheetID, int type);

    public UndoEdit2 createPasteObjectUndo(DoorsSheet docs,RangeLinkable obj);

    public UndoEdit2 createPasteRecordUndo(DoorsSheet docs, DocumentLinkable obj);
   
}
