/*
 * Hands out WPUndoManager objects for text views and keeps the ones it creates in a list, so that
 * every listed manager tagged with one book sheet id can be cleared together. getUndoManager tags
 * a manager with an id string made from the hash code of the view document's sheet parent.
 * clearBookSheet later matches that id against the first flag entry, and removeManager drops a
 * manager from the list.
 */
package emo.simpletext.model.undo;

import doc.model.api.Document2;
import doc.model.api.UndoListener;
import doc.model.api.UndoManager;

import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

import java.util.ArrayList;

/**
 * Undo管理器注册表
 */
public class UndoManagerRegistry {
    public static UndoManagerRegistry instance = new UndoManagerRegistry();
    private ArrayList<WPUndoManager> managers;

    public UndoManagerRegistry() {
        managers = new ArrayList<WPUndoManager>();
    }

    /**
     * 清除所有对应书页的Undo项
     */
    public void clearBookSheet(String bookSheetID) {
        // Only managers created in getUndoManager's else branch sit in this list. Each match
        // clears the active compound edit before discarding all edits, then asks MainApp to
        // refresh its undo state.
        int size = managers.size();
        for(int i=0; i<size; i++) {
            WPUndoManager manager = managers.get(i);
            if(manager.getBookSheetFlag()[0].equals(bookSheetID)) {
                manager.clearActiveCompoundEdit();
                manager.discardAllEdits();
                MainApp.getInstance().updateUndo(manager);
            }
        }
    }

    public void clearUndo(Document2 doc) {
        UndoListener undoListener = doc.getUndoListener();
        if(undoListener instanceof WPUndoManager) {
            WPUndoManager undoMan = (WPUndoManager)undoListener;
            // Flush runs before the edits are dropped; nothing happens at all when the document's
            // undo listener is not a WPUndoManager.
            TextControl.flush();
            undoMan.clearActiveCompoundEdit();
            undoMan.discardAllEdits();
            MainApp.getInstance().updateUndo(undoMan);
        }
    }

    public void removeManager(WPUndoManager manager) {
        managers.remove(manager);
        managers.trimToSize();
    }

    /**
     * 取得视图对应的Undo管理器，并设置书页标识
     */
    public WPUndoManager getUndoManager(SimpleTextView view) {
        // A view without a document, system sheet or sheet parent gets a fresh, unflagged,
        // unlisted WPUndoManager(1), which clearBookSheet never reaches.
        if(view == null || view.getDocument() == null|| view.getDocument().getSysSheet() == null){
            return new WPUndoManager(1);
        }
        if(view.getDocument().getSysSheet().getParent() == null)
        {
            return new WPUndoManager(1);
        }
        UndoManager undoManager = view.getUndoManager();
        String id = String.valueOf(view.getDocument().getSysSheet().getParent().hashCode()).intern();
        if(undoManager != null && undoManager instanceof WPUndoManager) {
            WPUndoManager manager = (WPUndoManager)undoManager;
            manager.setBookSheetFlag(new String[]{id});
            return manager;
        }else {
            WPUndoManager manager = new WPUndoManager(-1);
            manager.setBookSheetFlag(new String[]{id});
            managers.add(manager);
            managers.trimToSize();
            return manager;
        }
    }
}
