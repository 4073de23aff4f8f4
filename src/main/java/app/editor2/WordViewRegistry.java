/*
 * Declares a registry that binds a SimpleTextView to the Document2 and ContainerView it shows;
 * register adds the binding, unregister removes it and updateRegisterView rebinds it. Lookups go
 * from a document to one editor or all of them, and from a DoorsSheet, with or without a range
 * address, to a document or LayoutRoot. The remaining methods forward per-editor view events,
 * ruler events, resizing and document updates.
 */
package app.editor2;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.doors.DoorsSheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.ContainerView;
import layout.view.LayoutRoot;

/**
 * 文档 视图注册接口.
 */
public interface WordViewRegistry {

    /**
     * 注册.
     */
    void register(SimpleTextView ewd, Document2 doc, ContainerView view);

    /**
     * 取消注册.
     */
    void unregister(SimpleTextView ewd);

    /**
     * 释放同一文档的视图.
     */
    void disposeSameWordView(SimpleTextView ewd, ContainerView view);

    /**
     * 判断view是否存在.
     */
    boolean isExistView(ContainerView view);

    /**
     * 更新注册的视图.
     */
    void updateRegisterView(SimpleTextView ewd, Document2 doc, ContainerView containerView);

    /**
     * 结构的重新设置.
     */
    void updateStructure(SimpleTextView ewd, DocumentEvent de);

    /**
     * 获取文档.
     */
    Document2 getDocument(DoorsSheet rs, int rangeAddr);

    /**
     * 获取文档的编辑器.
     */
    SimpleTextView getEWord(Document2 doc);

    //设置活动的编辑框
    void setActiveWord(SimpleTextView ewd);
    
    LayoutRoot getIRoot(Document2 doc, int rangeAddr);

    void fireRulerEvent(SimpleTextView ewd);

    SimpleTextView[] getEWordArray(Document2 doc);

    void startViewEvent(SimpleTextView ewd);

    void stopViewEvent(SimpleTextView ewd);

    void checkOtherWordOffset(SimpleTextView ewd);

    void resetWordSize(SimpleTextView ewd, float width, float height);
    

    /**
     * Sheet-to-document mapping; unregisterdocSheetForWP removes it by sheet and getDocFowWP looks
     * it up by sheet.
     */
    void registerdocSheetForWP(Document2 doc, DoorsSheet ds);

    void unregisterdocSheetForWP(DoorsSheet ds);

    Document2 getDocFowWP(DoorsSheet ds);

    void fireViewChangedUpdate(SimpleTextView ewd, Document2 et, DocumentEvent de);

    Document2 getDocument(DoorsSheet doors);
}
