/*
 * Keeps a registry that links documents, the text views showing them and each view's layout root,
 * and uses it to pass edits, repaints, ruler and status-bar updates and event start/stop calls to
 * every view whose document is synchronized with the source view's document. Entries live in three
 * parallel arrays that share one index, so slot i always describes a single (document, view, root)
 * triple; register, updateRegisterView and the unregister methods fill and clear all three
 * together. Every instance method works on the instance returned by getManager, which MainApp
 * keeps as a service, rather than on this. A second table maps each main sheet to its
 * word-processing document, and getDocument consults it before the arrays.
 */
package emo.wp.control;

import android.view.View;

import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;

import app.editor2.RulerController;
import app.editor2.WordViewRegistry;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import layout.view.LayoutRoot;
import layout.view.LayoutView;

import emo.commonpg.PgTextUtils;
import emo.doors.DoorsSheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.ContainerView;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.WPDocument;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 此管理类记录 Document 与 WordView 及其视图根节点之间的对应关系。
 * 一个 Document 可以对应多个 WordView，
 * 对应关系按相同下标保存在三个数组里
 */

public class WPManager implements WordViewRegistry {
    /**
     * Document of each slot; a null here marks the slot as free, and register reuses the first
     * such slot before growing the arrays.
     */
    private Object[] docArray = new Object[5];
    /**
     * View of each slot, at the same index as its document.
     */
    private Object[] wordArray = new Object[5];
    /**
     * Layout root of each slot, taken from the container passed at registration; the same view can
     * hold several slots with different roots.
     */
    private Object[] viewArray = new Object[5];

    /**
     * Static flag, so it is shared by every instance; only read and written through isIstest and
     * setIstest.
     */
    public static boolean istest = false;

    /**
     * Created lazily by registerdocSheetForWP or unregisterdocSheetForWP; keyed by the main sheet
     * when the sheet has one, so every sub-sheet of one main sheet resolves to the same document.
     */
    private Hashtable<DoorsSheet, Document2> sheetDocTable;

    /**
     * Re-parents layout roots when a view is replaced. Every slot holding oldDoc's document is
     * checked, with no early exit. A root is moved under oldDoc_new's UI view only if it is a
     * LayoutView and its root view's container is oldDoc itself, so roots that belong to other
     * views of the same document are left alone.
     */
    public void adjustRegisterView(SimpleTextView oldDoc,
                                   SimpleTextView oldDoc_new) {
        if (oldDoc == null)
            return;
        if (oldDoc_new == null)
            return;
        Document2 doc = oldDoc.getDocument();
        if (doc == null)
            return;

        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (doc.equals(pm.docArray[i])) {
                LayoutRoot root = (LayoutRoot) pm.viewArray[i];
                if (root != null) {
                    ContainerView view = (ContainerView) root.getRootView();
                    if (view != null && oldDoc == view.getContainer()
                            && root instanceof LayoutView) {
                        ((LayoutView) root).setParent(oldDoc_new.getUI().getView());
                    }
                }
            }
        }
    }

    // 检查与当前视图同步的其它视图的偏移量
    @Override
    public void checkOtherWordOffset(SimpleTextView uiText) {
        // Empty slots never pass isSynch, because a null document is not a Document2, so
        // currentView below is never read from a free slot.
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = uiText.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                // 只处理同步文档中既非当前视图也非活动视图的WordView
                SimpleTextView currentView = (SimpleTextView) pm.wordArray[i];
                // The source view and the active view are skipped; only passive views of a
                // synchronized document have their caret pulled back.
                if (!uiText.equals(currentView) && !currentView.isActive()) {
                    try {
                        /**
                         * 获取选区信息的当前偏移量
                         */
                        long sps[] = currentView.getSelectionArray2();
                        // Index 0 gives a count that selects where firstOffset is read: with
                        // sps[0] = 1 the index is 1 * 2 + 1 = 3, with sps[0] = 2 it is 5.
                        long too = sps[0];
                        long current = sps[2];
                        long firstOffset = sps[(int) (too * 2 + 1)];
                        Document2 doc = currentView.getDocument();
                        //根据当前偏移量进行类型判断并求出当前的范围值
                        if (ElementFactory.getAreaType(current) == 5764607523034234880L) {
                            if (PgTextUtils.findSolidObjectAt(doc.getAuxSheet(), current) == null)
                                current = 0;
                        } else if (ElementFactory.getAreaType(current) == 4611686018427387904L) {
                            if (doc.getEndNoteCount() == 0)
                                current = 0;
                        } else if (ElementFactory.getAreaType(current) == 3458764513820540928L) {
                            if (doc.getFootNoteCount() == 0)
                                current = 0;
                        }
                        current = EditDispatcher.M1(doc, current);
                        // Example: if EditDispatcher.M1 returns 10 and firstOffset is 12, the
                        // caret is moved to 9, the mark at 9 is cleared and the caret is redrawn;
                        // a result above firstOffset leaves the caret where it is.
                        if (current <= firstOffset) {
                            //偏移量减一，从而可以将光标移动到当前范围值的前一位。
                            ((WPCaretHandler)currentView.getCaret()).moveCaret(current-1);
                            ((WPCaretHandler)currentView.getCaret()).unmarkOffset(current-1);
                            ((WPCaretHandler)currentView.getCaret()).refreshCaret();
                        }
                    } catch (Exception e) {
                        // A failure in one view is handed to EditDispatcher.G2, and the loop goes
                        // on to the remaining views.
                        EditDispatcher.G2(e);
                    }
                }
            }
        }
    }

    public void deSelectAllLR(SimpleTextView view){
        LinkRangeUtil.deSelectAllLR(view);
    }

    public void disposeDocTable() {
        // Works on whatever instance registerService returns when given null; if that is null,
        // nothing is disposed.
        WPManager lm = (WPManager) MainApp.getInstance().registerService(
                WPManager.class, null);
        if (lm != null) {
            if (lm.sheetDocTable == null || lm.sheetDocTable.isEmpty()) {
                return;
            }
            // Every non-null document in the table is disposed before the table is emptied, so no
            // entry can be looked up again after its document is disposed.
            Iterator<DoorsSheet> itor = lm.sheetDocTable.keySet().iterator();
            // 释放表中的所有文档
            while (itor.hasNext()) {
                Document2 doc = lm.sheetDocTable.get(itor
                        .next());
                if (doc != null) {
                    doc.dispose();
                }
            }
            lm.sheetDocTable.clear();
        }
    }

    @Override
    public void disposeSameWordView(SimpleTextView uiText,
                                    ContainerView newCV) {
        // Both arguments are required; a null for either makes the call do nothing.
        if (uiText == null)
            return;
        if (newCV == null)
            return;

        // 将同一文档里与新的视图在同一文档的老视图的layoutRoot都删除
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            // Every slot owned by uiText is checked, and each stored root other than the new
            // container's root is closed. The slots themselves are left in place, with their roots
            // now closed.
            if (uiText.equals(pm.wordArray[i])) {
                if (pm.viewArray[i] != null) {
                    if (!newCV.getRoot().equals(pm.viewArray[i])) { //将以前在新注册的多余的视图删除
                        ((LayoutRoot) pm.viewArray[i]).close();
                    }
                }
            }
        }
    }

    @Override
    public void fireRulerEvent(SimpleTextView ew) {
        // Each synchronized view's ruler controller is told to fire a ruler event; views that have
        // no controller are skipped.
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                RulerController rsmgr = ((SimpleTextView) pm.wordArray[i]).getRSManager();
                if (rsmgr != null) {
                    rsmgr.fireRulerEvent();
                }
            }
        }
    }

    /**
     * Same traversal as fireRulerEvent, but each controller is reset instead of asked to fire an
     * event.
     */
    public void fireRulerEventImmediately(SimpleTextView ew) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                RulerController rsmgr = ((SimpleTextView) pm.wordArray[i]).getRSManager();
                if (rsmgr != null) {
                    rsmgr.reset();
                }
            }
        }
    }

    /**
     * Sends the full flag to setHorizontal on every synchronized view's ruler controller.
     */
    public void fireStatusBarEvent(SimpleTextView ew,boolean full) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                RulerController sm = ((SimpleTextView) pm.wordArray[i]).getRSManager();
                if (sm != null) {
                    sm.setHorizontal(full);
                }
            }
        }
    }

    /**
     * Same traversal as fireStatusBarEvent, but the flag goes to setMarginsShown.
     */
    public void fireStatusBarEventImmediately(SimpleTextView ew, boolean full) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                RulerController sm = ((SimpleTextView) pm.wordArray[i]).getRSManager();
                if (sm != null) {
                    sm.setMarginsShown(full);
                }
            }
        }
    }

    public void fireViewChangedUpdate(Document2 doc, DocumentEvent event) {
        // A synchronized registered view is passed to the three-argument overload, which then
        // delivers the event to every synchronized view.
        WPManager pm = (WPManager) getManager();
        SimpleTextView view = null;
        // The loop stops at the first synchronized slot whose view has a UI. If there is none,
        // view stays null and the overload returns at once, so the event reaches no view.
        for (int i = 0; i < pm.docArray.length && view == null; i++) {
            if (isSynch(doc, pm.docArray[i])
                    && ((SimpleTextView) pm.wordArray[i]).getUI() != null) {
                view = (SimpleTextView) pm.wordArray[i];
            }
        }
        fireViewChangedUpdate(view,doc,event);
    }

    /**
     * 向所有同步的视图派送文档事件
     */
    @Override
    public void fireViewChangedUpdate(SimpleTextView oldUIText, Document2 doc, DocumentEvent event) {
    	// A missing source view or UI drops the event before anything is delivered.
    	if (oldUIText == null || oldUIText.getUI() == null)
    		return;

        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        // The source view is updated first; the loop below then avoids sending the same event to
        // this view a second time.
        oldUIText.getUI().getView().changedUpdate(event);

        for (int i = 0; i < length; i++) {
            if (isSynch(doc, pm.docArray[i])) {
                // For the source view's own slot, a null stored root or a stored root equal to its
                // current root means the event has already been delivered, so the slot is skipped.
                if (pm.wordArray[i] == oldUIText) {//当前视图已在上面处理过
                    if (pm.viewArray[i] == null) {
                        continue;
                    }
                    LayoutRoot lr = oldUIText.getUI().getView()
                            .getRoot();
                    if (((LayoutRoot) pm.viewArray[i]).equals(lr)) {
                        continue;
                    }
                }
                // A stored root that differs from the view's current root gets the event directly
                // instead of the view. This also covers the source view's own slot when it holds
                // an older root.
                if (pm.viewArray[i] != null) {//如果之前有保存的占位，那么也进行处理
                    LayoutRoot lr = ((SimpleTextView) pm.wordArray[i])
                            .getUI().getView().getRoot();
                    if(!((LayoutRoot)pm.viewArray[i]).equals(lr)){
                        ((LayoutRoot) pm.viewArray[i]).changedUpdate(event);
                        continue;
                    }
                }
                //否则进行正常处理
                ((SimpleTextView) pm.wordArray[i])
                        .getUI().getView().changedUpdate(event);
            }
        }
    }

    @Override
    public Document2 getDocFowWP(DoorsSheet sheet) {
        // Looks up the sheet-to-document table only, never the slot arrays, and returns null when
        // the table has not been created yet.
        WPManager manager = (WPManager) getManager();
        Document2 doc = null;
        if (manager.sheetDocTable != null) {
            DoorsSheet ts = sheet;
            // The lookup uses the main sheet when there is one, matching the key that
            // registerdocSheetForWP stored.
            if (sheet.getMainSheet() != null) {
                ts = sheet.getMainSheet();
            }
            doc = manager.sheetDocTable.get(ts);
        }
        return doc;
    }

    /**
     * 根据对应的 sheet获取 document Document2 对应的文档
     */
    @Override
    public Document2 getDocument(DoorsSheet sheet) {
        // A null sheet, or a sheet of app type 0 or 2, fails with an Error instead of returning;
        // any other sheet is resolved with arid 0.
        if(sheet==null){
            throw new Error("sheet为null,请检查为何为null?");
        }
        if (sheet.getAppType() == 0
                || sheet.getAppType() == 2) {
            throw new Error("sheet.getAppType()="+sheet.getAppType()+" 所以外部传入的sheet是错误,请检查为何错误?");
        }
        return this.getDocument(sheet, 0);
    }

    /**
     * 根据对应的 sheet 获取对应的文档
     */
    @Override
    public Document2 getDocument(DoorsSheet sheet, int arid) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        // Sheets of app type 1 or 3 are looked up first in the sheet table, and fall back to the
        // slot scan when the table has no document for them.
        if (sheet.getAppType() == 1 || sheet.getAppType() == 3) {
            Document2 doc = getDocFowWP(sheet);
            if(doc != null){
                return doc;
            }
        }
        // The first registered document whose system sheet equals the sheet wins. When none
        // matches, a new WPDocument for this sheet and arid is returned.
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] != null) {
                Document2 tempDoc = (Document2) pm.docArray[i];
                if (sheet.equals(tempDoc.getSysSheet())) {
                	// 检查sheet是否一样
                    return tempDoc;
                }
            }
        }
        // 生成一个空的文档
        return new WPDocument(sheet, arid);
    }

    // 根据对应的 document 获取 对应的文档主控件 SimpleTextView
    @Override
    public SimpleTextView getEWord(Document2 doc) {
        if(doc==null)
            return null;
        // A document without a system sheet, or whose system sheet has no parent, yields null
        // without a search.
        if(doc.getSysSheet()==null||doc.getSysSheet().getParent()==null)
            return null;
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] == null)
                continue;
            // Returns the view of the first slot holding this document, even when several views
            // show it; getEWordArray returns all of them.
            if (doc == null || doc.equals(pm.docArray[i])) {
                return (SimpleTextView) pm.wordArray[i];
            }
        }
        return null;
    }

    @Override
    public SimpleTextView[] getEWordArray(Document2 doc) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        SimpleTextView[] wordArr = null;
        int wordArrayCnt = 0;
        // Example: with 5 slots and the document at slots 1 and 3, a 5-element buffer collects
        // both views and is then trimmed to a 2-element array. No match returns null, not an empty
        // array.
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] == null)
                continue;
            if (doc != null && doc.equals(pm.docArray[i])) {
                if (wordArr == null) {
                    wordArr = new SimpleTextView[length];
                }
                wordArr[wordArrayCnt] = (SimpleTextView) pm.wordArray[i];
                wordArrayCnt++;
            }
        }
        if (wordArr != null) {
            SimpleTextView[] wordArr2 = new SimpleTextView[wordArrayCnt];
            System.arraycopy(wordArr, 0, wordArr2, 0, wordArrayCnt);
            return wordArr2;
        }
        return null;
    }

    // 根据 document 和类型获取对应的版式框架的根节点LayoutRoot
    @Override
    public LayoutRoot getIRoot(Document2 doc, int arid) {
        if (doc == null) {
            return null;
        }
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        int docPos = -1;
        // Among slots holding doc, the first one whose root type equals arid is chosen. If a
        // matching slot with a null root comes first, the method returns null at once, even if a
        // later slot would match.
        for (int i = 0; i < length; i++) {
            if (doc.equals(pm.docArray[i])) {
                if (pm.viewArray[i] == null) {
                    return null;
                }
                if (((LayoutRoot) pm.viewArray[i]).getType() == arid) {
                    docPos = i;
                    break;
                }
            }
        }
        if (docPos >= 0 && docPos < length) {
            return (LayoutRoot) pm.viewArray[docPos];
        } else {
            return null;
        }
    }

    /**
     * Static counterpart of getIRoot with the same search rules; it reaches the registry through
     * getManager3, so it needs no instance.
     */
    public static LayoutRoot getIRoot2(Document2 doc, int arid){
    	if (doc == null) {
            return null;
        }
        WPManager pm = (WPManager)getManager3();
        int length = pm.docArray.length;
        int docPos = -1;
        for (int i = 0; i < length; i++) {
            if (doc.equals(pm.docArray[i])) {
                if (pm.viewArray[i] == null) {
                    return null;
                }
                
                if (((LayoutRoot) pm.viewArray[i]).getType() == arid) {
                    docPos = i;
                    break;
                }
            }
        }
        if (docPos >= 0 && docPos < length) {
            return (LayoutRoot) pm.viewArray[docPos];
        } else {
            return null;
        }
    }

    /**
     * 获得注册管理程序
     */
    public WordViewRegistry getManager() {
        // Returns the registered service and registers a new WPManager on first use, so there is
        // one shared registry for every caller that goes through this method.
        WPManager manager = (WPManager) MainApp.getInstance().getService(
                WPManager.class);
        if (manager == null) {
            manager = new WPManager();
            MainApp.getInstance().registerService(WPManager.class, manager);
        }
        return manager;
    }

    
    /**
     * Unlike getManager this creates nothing, so it returns null when no WPManager has been
     * registered.
     */
    public WordViewRegistry getManager2() {
        return (WordViewRegistry) MainApp.getInstance().getService(
                WPManager.class);
    }

    
    /**
     * Same lookup-or-create as getManager, but static, for callers that have no instance.
     */
    public static WordViewRegistry getManager3() {
        WPManager manager = (WPManager) MainApp.getInstance().getService(
                WPManager.class);
        if (manager == null) {
            manager = new WPManager();
            MainApp.getInstance().registerService(WPManager.class, manager);
        }
        return manager;
    }
    
    
    @Override
    public boolean isExistView(ContainerView newCV) {
        // True when the container's root is already stored in any slot, whatever document or view
        // that slot holds.
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (pm.viewArray[i] != null) {
                if (newCV.getRoot().equals(pm.viewArray[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isIstest() {
        return istest;
    }

    // 判断 observer 是否为与 doc 同步的文档，实际判断交给 Document 的 isSynch
    public boolean isSynch(Document2 doc, Object observer) {
        // A null document or an observer that is not a Document2 (including an empty slot) is
        // never treated as synchronized.
        boolean synch = false;
        if (observer instanceof Document2 && doc != null) {
            synch = doc.isSynch((Document2) observer);
        }
        return synch;
    }

    public void print(int type) {

    }

    @Override
    public void register(SimpleTextView uiText, Document2 doc,
                         ContainerView cv) {
    	// The view is flagged as managed even when the triple turns out to be registered already.
    	uiText.setNeedManager(true);
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        // A slot with the same document, the same view and the same root makes registration a
        // no-op. The same document and view with a different root gets a new slot.
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] != null
                    && pm.docArray[i].equals(doc)
                    && pm.wordArray[i].equals(uiText)) {
                LayoutRoot lr = (LayoutRoot) pm.viewArray[i];
                if (lr != null && lr.equals(cv.getRoot())) {
                    return;
                }
            }
        }
        int arrayOpt = -1;
        // 寻找空出来的数组位置
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] == null) {
                arrayOpt = i;
                break;
            }
        }
        // Example: with all 5 slots used, each array is copied into a new array of 10 and the
        // entry goes to index 5, the old length. The three arrays grow together, which keeps the
        // shared index valid.
        if (arrayOpt < 0) {// 如果不存在了，就额外加5
            Object[] tempObj = new Object[pm.docArray.length + 5];
            System.arraycopy(pm.docArray, 0, tempObj, 0, pm.docArray.length);
            pm.docArray = tempObj;

            tempObj = new Object[pm.wordArray.length + 5];
            System.arraycopy(pm.wordArray, 0, tempObj, 0, pm.wordArray.length);
            pm.wordArray = tempObj;

            tempObj = new Object[pm.viewArray.length + 5];
            System.arraycopy(pm.viewArray, 0, tempObj, 0, pm.viewArray.length);
            pm.viewArray = tempObj;

            arrayOpt = length;
        }
        pm.docArray[arrayOpt] = doc;
        pm.wordArray[arrayOpt] = uiText;
        pm.viewArray[arrayOpt] = cv.getRoot();
    }

    @Override
    public void registerdocSheetForWP(Document2 doc, DoorsSheet ts) {
        WPManager pm = (WPManager) getManager();
        // The table is created on first registration.
        if (pm.sheetDocTable == null) {
            pm.sheetDocTable = new Hashtable<DoorsSheet, Document2>();
        }
        DoorsSheet tempTS = ts;
        if (ts.getMainSheet() != null) {
            tempTS = ts.getMainSheet();
        }
        // Only the first document registered for a main sheet is kept; later calls for the same
        // key leave it unchanged.
        if (pm.sheetDocTable.get(tempTS) == null) {
            pm.sheetDocTable.put(tempTS, doc);
        }
    }

    public void repaint(SimpleTextView ew) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        // Every synchronized view is repainted in full.
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                ((SimpleTextView) pm.wordArray[i]).repaint();
            }
        }
    }

    public void repaint(SimpleTextView uiText, int x, int y, int x_offset,
                        int y_offset) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = uiText.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                // Example: a call with (10, 20, 100, 50) repaints only that area in uiText, while
                // every other synchronized view is repainted in full.
                if (uiText.equals(pm.wordArray[i])) {// 当前视图只刷新指定区域，其它同步视图全部刷新
                    ((SimpleTextView) pm.wordArray[i]).repaint(x, y, x_offset, y_offset);
                } else {
                    ((SimpleTextView) pm.wordArray[i]).repaint();
                }
            }
        }
    }

    public void repaint(SimpleTextView uiText, Rectangle r) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = uiText.getDocument();
        // Every synchronized view repaints the same rectangle r.
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                ((SimpleTextView) pm.wordArray[i]).repaint(r);
            }
        }
    }

    public void resetWordSize(LayoutRoot root, float newWidth, float height) {
        WPManager pm = (WPManager) getManager();
        int length = pm.viewArray.length;
        // Each slot whose stored root equals root has its view, cast to EWord, resized through the
        // SimpleTextView overload.
        for (int i = 0; i < length; i++) {
            if (root.equals(pm.viewArray[i])) {
                EWord ew = (EWord) pm.wordArray[i];
                resetWordSize(ew, newWidth, height);
            }
        }
    }

    @Override
    public void resetWordSize(SimpleTextView uiText, float newWidth, float height) {
        // Only an autofit view is resized, to its UI's preferred size, and only once it has a
        // parent. A view that is not autofit is left at its current size.
        if (uiText.isAutofit()) {
            Dimension size = uiText.getUI().getPreferredSize(uiText);
            if (uiText.getParent() != null) {
                uiText.setSize(size.width, size.height, 0);
            }
        } else {
            View pv = (View) uiText.getParent();
        }
    }

    public void setIstest(boolean istest) {
        this.istest = istest;
    }

    /*
     * 激活该视图并更新状态栏
     */
    @Override
    public void setActiveWord(SimpleTextView editPane) {
        // If the view has no word processor, nothing happens. Otherwise the editor is attached
        // first and then the status bar is refreshed with false.
        WordProcessor wp = (WordProcessor) TextControl.getWordProcessor(editPane);
        if (wp != null) {
            wp.onEditorAttached(editPane);
            editPane.fireStatusBarEvent(false);
        }
    }

    /**
     * 对该视图及所有同步的视图调用 startSingleViewEvent
     *
     */
    @Override
    public void startViewEvent(SimpleTextView ew) {
        // The given view starts first; the loop then skips it by identity so it never starts
        // twice, and empty view entries are skipped.
        ew.startSingleViewEvent();

        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                SimpleTextView tempEw = (SimpleTextView) pm.wordArray[i];
                if (ew != tempEw && tempEw != null) {
                    tempEw.startSingleViewEvent();
                }
            }
        }
    }

    /**
     * 对该视图及所有同步的视图调用 stopSingleViewEvent
     *
     */
    @Override
    public void stopViewEvent(SimpleTextView ew) {
        // Mirrors startViewEvent: the given view stops first, then each other synchronized view
        // stops once.
        ew.stopSingleViewEvent();

        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 d = ew.getDocument();
        for (int i = 0; i < length; i++) {
            if (isSynch(d, pm.docArray[i])) {
                SimpleTextView tempEw = (SimpleTextView) pm.wordArray[i];
                if (ew != tempEw && tempEw != null) {
                    tempEw.stopSingleViewEvent();
                }
            }
        }
    }

    @Override
    public void unregister(SimpleTextView uiText) {
        // Clears every slot that holds this view, whatever its document or root, with no early
        // exit; freed slots are reused by register.
        if (uiText == null)
            return;

        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (uiText.equals(pm.wordArray[i])) {
                pm.docArray[i] = null;
                pm.wordArray[i] = null;
                pm.viewArray[i] = null;
            }
        }
    }

    // 注销视图、文档与容器三者一致的那一条对应关系
    public void unregister(SimpleTextView ew, Document2 doc, ContainerView cv) {
        // Clears only the first slot where the view, the document and the container's root all
        // match, then stops.
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (ew.equals(pm.wordArray[i]) && doc.equals(pm.docArray[i])) {
                if (cv.getRoot().equals(pm.viewArray[i])) {
                    pm.docArray[i] = null;
                    pm.wordArray[i] = null;
                    pm.viewArray[i] = null;
                    break;
                }
            }
        }
    }

    public void unregister(SimpleTextView ew, LayoutRoot lr) {
        // Clears the first slot that pairs this view with this exact root; other roots of the same
        // view stay registered.
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (ew.equals(pm.wordArray[i])) {
                if (lr.equals(pm.viewArray[i])) {
                    pm.docArray[i] = null;
                    pm.wordArray[i] = null;
                    pm.viewArray[i] = null;
                    break;
                }
            }
        }
    }

    public void unregisterdocSheetForSSPrint(DoorsSheet ts) {
        if (ts == null) {
            return;
        }
        // A sheet without a parent leaves both the table and the slots untouched.
        if(ts.getParent()==null)
            return;
        WPManager pm = (WPManager) getManager();
        if (ts != null) {
            if (pm.sheetDocTable != null) {
                pm.sheetDocTable.remove(ts);
            }
            // Every slot whose document's system sheet equals ts is cleared, so all views of that
            // sheet's documents are dropped along with the table entry.
            int length = pm.docArray.length;
            // 删除与该 sheet 对应的doc和view
            for (int i = 0; i < length; i++) {
                if (pm.docArray[i] == null)
                    continue;
                Document2 d = (Document2) pm.docArray[i];
                if (pm.docArray[i] != null
                        && ts.equals(d.getSysSheet())) {
                    pm.docArray[i] = null;
                    pm.wordArray[i] = null;
                    pm.viewArray[i] = null;
                }
            }
        }
    }

    @Override
    public void unregisterdocSheetForWP(DoorsSheet ts) {
        if (ts == null) {
            return;
        }
        // Returns early for a sheet without a parent. Otherwise it creates the table if needed and
        // removes the entry keyed by ts exactly as passed.
        if(ts.getParent()==null)
            return;
        WPManager pm = (WPManager) getManager();
        if (pm.sheetDocTable == null) {
            pm.sheetDocTable = new Hashtable<DoorsSheet, Document2>();
        }
        if (ts != null) {
            pm.sheetDocTable.remove(ts);
        }
    }

    @Override
    public void updateRegisterView(SimpleTextView uiText, Document2 doc,
                                   ContainerView cv) {
    	// Replaces the root in the first slot that already pairs this document with this view. If
    	// there is no such slot, it falls back to register, which adds a new slot.
    	uiText.setNeedManager(true);
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        for (int i = 0; i < length; i++) {
            if (pm.docArray[i] != null
                    && pm.docArray[i].equals(doc)
                    && pm.wordArray[i].equals(uiText)) {
                pm.viewArray[i] = cv.getRoot();
                return;
            }
        }
        register(uiText, doc, cv);
    }

    @Override
    public void updateStructure(SimpleTextView ew, DocumentEvent ec) {
        WPManager pm = (WPManager) getManager();
        int length = pm.docArray.length;
        Document2 doc = ew.getDocument();
        // Structure changes use the same routing as fireViewChangedUpdate: a stored root that
        // differs from its view's current root is updated directly; otherwise the view's own
        // layout is updated.
        for (int i = 0; i < length; i++) {
            if (isSynch(doc, pm.docArray[i])) {
                if (pm.viewArray[i] != null) {
                    LayoutRoot lr = ((SimpleTextView) pm.wordArray[i])
                            .getUI().getView().getRoot();
                    if(!((LayoutRoot)pm.viewArray[i]).equals(lr)){
                        ((LayoutRoot) pm.viewArray[i]).updateStructure(ec);
                        continue;
                    }
                }
                ((SimpleTextView) pm.wordArray[i]).getUI()
                        .getView().updateStructure(ec);
            }
        }
    }
}
