package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.RawDocument;
import emo.doors.DoorsSheet;

/**
 * Keeps ranges of a document aside for undo and puts them back: {@link #extract} copies the text
 * and formats of a range into an {@link ItemBin.Entry} (the range itself stays; the edit then
 * removes it), {@link #insertBin} inserts the kept text at an offset with its leaf formats and
 * gives its paragraphs their paragraph formats again. The inserts go round the document's undo.
 */
public class ProxyDocument {

    private final Document2 document;

    public ProxyDocument(Document2 document) {
        this.document = document;
    }

    public Document2 getDocument() {
        return document;
    }

    /** A copy of the text and formats of [offset, offset + length). */
    public ItemBin.Entry extract(Document2 doc, long offset, long length) {
        ItemBin.Entry entry = new ItemBin.Entry();
        long end = offset + length;
        long pos = offset;
        while (pos < end) {
            Element2 leaf = doc.getLeaf(pos);
            if (leaf == null) {
                break;
            }
            long leafEnd = Math.min(end, doc.getLeafEndOffset(pos));
            if (leafEnd <= pos) {
                break;
            }
            String text = doc.getTextString(pos, leafEnd - pos);
            entry.addRun(text, new ESimpleAttributeSet(leaf.getAttributes(), doc));
            for (int i = 0; i < text.length(); i++) {
                if (ElementFactory.isParagraphMark(text.charAt(i))) {
                    Element2 para = doc.getParagraph(pos + i);
                    if (para != null) {
                        entry.addMark(pos + i - offset, new ESimpleAttributeSet(para.getAttributes(), doc));
                    }
                }
            }
            pos = leafEnd;
        }
        return entry;
    }

    /**
     * Keeps the count sections from startIndex of the range holding offset (elements, paragraph
     * rows and formats) for a later insertSections; the undo of the section paste then unlinks
     * them from the range sheet.
     */
    public SectionRemoval.Record removeSections(Document2 doc, long offset, int startIndex, int count) {
        ComposeElement[] sections = new ComposeElement[Math.max(count, 0)];
        int[][] rows = new int[sections.length][];
        for (int i = 0; i < sections.length; i++) {
            ComposeElement section = (ComposeElement) doc.getSectionElement(startIndex + i);
            sections[i] = section;
            rows[i] = new int[] { section.getStartParaRow(doc), section.getEndParaRow(doc), section.getAttrsID() };
        }
        return new SectionRemoval.Record(sections, rows);
    }

    /**
     * Puts kept sections back at startIndex of the range holding offset, with their rows and
     * formats, gives the section after them (newSection = {index, start row, end row, attrs id})
     * its state after the paste again, and fires the structure change as the paste did.
     */
    public void insertSections(Document2 doc, long offset, int startIndex, int[] newSection,
            SectionRemoval.Record record) {
        if (record == null || record.getSections() == null) {
            return;
        }
        ComposeElement[] sections = record.getSections();
        int[][] rows = record.getRows();
        doc.writeLock();
        try {
            int rangeRow = doc.getIterator(offset).getRangeRow(0);
            DoorsSheet sheet = doc.getIterator(offset).getRangeSheet(offset);
            for (int i = 0; i < sections.length; i++) {
                sections[i].setStartParaRow(rows[i][0]);
                sections[i].setEndParaRow(rows[i][1]);
                sections[i].setAttrsID(rows[i][2], doc);
            }
            if (sections.length > 0) {
                ElementUtil.replaceElements(doc, sheet, rangeRow, startIndex, 0, sections);
            }
            Element2[] changed = new Element2[0];
            long length = 0;
            if (newSection != null && newSection.length >= 4) {
                ComposeElement target = (ComposeElement) doc.getSectionElement(newSection[0]);
                target.setStartParaRow(newSection[1]);
                target.setEndParaRow(newSection[2]);
                target.setAttrsID(newSection[3], doc);
                changed = new Element2[] { target };
                length = target.getEndOffset(doc) - offset;
            }
            ChangeEvent event = doc.createSpecialEvent(doc, offset, length, 1, 0x40000);
            event.addChange(new ComposeState(doc, rangeRow, startIndex, (short) 101, new Element2[0], sections, changed));
            doc.fireStructureUpdate(event);
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * Inserts the kept content at offset: each run with its leaf format, then each paragraph that
     * ends at a kept mark gets its paragraph format back. Returns the insert's change.
     */
    public ChangeEvent insertBin(Document2 doc, long offset, ItemBin.Entry entry, int level) {
        RawDocument raw = (RawDocument) doc;
        long pos = offset;
        int n = entry.texts.size();
        // whole last paragraphs took the mark before them (TextModelUtil.applyRemove): it comes back, their last stayed
        boolean last = n > 0 && pos > 0 && pos == doc.getAreaEndOffset(pos - 1);
        if (last) {
            raw.hinsertString(pos - 1, "\n", entry.leafAttrs.get(n - 1));
        }
        for (int i = 0; i < n; i++) {
            String text = entry.texts.get(i);
            if (last && i == n - 1) {
                text = text.substring(0, text.length() - 1);
            }
            if (!text.isEmpty()) {
                raw.hinsertString(pos, text, entry.leafAttrs.get(i));
                pos += text.length();
            }
        }
        for (int i = 0; i < entry.markOffsets.size(); i++) {
            raw.hsetParagraphAttributes(offset + entry.markOffsets.get(i), 1, entry.paraAttrs.get(i));
        }
        return new ChangeEvent(doc, offset, entry.length(), 1, 0);
    }
}
