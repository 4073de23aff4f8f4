package emo.system.link.pastelink;

import emo.doors.DoorsWorkbook;
import emo.doors.WorkBookDocument;

import java.util.Vector;

/**
 * Keeps paste links current when books change: targets are updated from their sources when a
 * book asks for it or a modified source book closes, and the link-pasting state is refreshed
 * after sheets are removed, copied or moved between books.
 */
public class LinkUpdater {

    /** Link update 1 (opening source sheets to update targets) runs unless links are suspended or deleted. */
    public static boolean isEnabled(int kind) {
        return kind == 1 && PasteLinkFlags.getEnabled() && !PasteLinkFlags.getSuspended() && !PasteLinkFlags.getDeleting();
    }

    /** Updates every target link of the book from its source. */
    public static void updateLinks(WorkBookDocument book) {
        PasteLinkSheet manager = book == null ? null : book.getLinkManager();
        Vector<DocumentLinkable> targets = manager == null ? null : manager.getAllTargetLinks();
        if (targets != null && isEnabled(1)) {
            for (DocumentLinkable target : targets) {
                target.update();
            }
        }
    }

    /**
     * A modified source book closes: the targets in other open books that take their content
     * from it are updated from it first.
     */
    public static void removeBook(WorkBookDocument book) {
        DocumentLinkable[] links = PasteLinkUtils.getAllLinkObjects();
        if (book == null || links == null || !isEnabled(1)) {
            return;
        }
        String name = book.getAuthor();
        for (DocumentLinkable link : links) {
            if (name != null && name.equals(link.getSourceBinderName()) && link.getBinder() != book) {
                link.update();
            }
        }
    }

    /** After sheets were removed from book: whether any open book still holds links. */
    public static void refresh(DoorsWorkbook book) {
        PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
    }

    /** Sheets of source were copied into target (ids: the new sheet ids). */
    public static void onSheetsInserted(DoorsWorkbook source, DoorsWorkbook target, int[] ids) {
        refresh(target);
    }

    /** Sheets of source were moved into target: links of both books are brought up to date. */
    public static void onSheetsMoved(DoorsWorkbook source, DoorsWorkbook target, int[] ids) {
        if (source instanceof WorkBookDocument) {
            updateLinks((WorkBookDocument) source);
        }
        if (target instanceof WorkBookDocument) {
            updateLinks((WorkBookDocument) target);
        }
        refresh(target);
    }
}
