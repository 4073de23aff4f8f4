/*
 * Installs and removes everything a word-processor text control needs for one view mode. install
 * dispatches on the stored view-type code to a mode routine, which wires managers into the
 * control, sets the document's and style manager's view type, and reuses or builds a layout root
 * in a fixed child slot; install then registers mouse handling and a layout listener. uninstall
 * removes the listener first and then runs the matching teardown. Managers come from the control's
 * function table, created and cached on first use, so repeated installs get the same objects.
 * Every mode teardown except that of layout view 23 saves a word-info anchor, which the next
 * normal-view install uses to restore the scroll position. setMouseTypeInfo turns a pointer
 * position into a numeric code on a cached mouse-input handler through an ordered chain of hit
 * tests, and dispose releases that handler and drops the control.
 */
package emo.wp.control;

import com.syrotro.ui.device.DeviceInfo2;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import app.layout.FitScreenView;
import app.layout.MultiPageView;
import app.layout.NavigatorHub;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.layout.RevisionState;
import app.layout.SimpleRootView;
import app.layout.BorderUtil;
import app.layout.LayoutContext;
import app.solid.SolidLinkUtils;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.ui.labels2.StyleLabels;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.syrotro.office.base.R;

import emo.commonkit.Units;
import emo.doors.info.SheetOptions;
import emo.interfacekit.table.TableCellUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.AttributeHolder;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.undo.UndoManagerRegistry;
import emo.simpletext.view.PictureView;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.tools.dialogaction.DialogAction;

import java.util.Hashtable;
import java.util.Locale;

/**
 * One instance serves one view-type code, fixed at construction and returned by getType. install
 * and uninstall pick their routines from that same stored code, so a pair of calls on one instance
 * always matches.
 */
public class WpViewModeHandler extends WordControlBase {

    /**
     * View-type code that picks the mode routines: 0, 1, 2, 23, 25, 27 and 28 each have an install
     * and an uninstall branch. With any other value, install runs only the mouse and listener
     * steps and uninstall only removes the listener.
     */
    protected int viewType;

    /**
     * Built lazily by getMVInfo and released in dispose; setMouseTypeInfo writes its click-count
     * and key-code results here.
     */
    protected MouseInputHandler mvInfoCache;

    /**
     * The same control handed to the superclass; dispose sets it to null, so no other method may
     * run on this handler after dispose.
     */
    protected SimpleTextView view;

    /**
     * Stores the control both in the superclass and in view, and records the view-type code
     * without checking it.
     */
    public WpViewModeHandler(SimpleTextView a_field, int a_viewType) {
        super(a_field);
        this.viewType = a_viewType;
        this.view = a_field;
    }

    /**
     * Creates the mouse-input handler on the first call and returns the same instance until
     * dispose releases it, so codes written by setMouseTypeInfo persist between calls.
     */
    @Override
    public MouseInputHandler getMVInfo() {
        if (this.mvInfoCache == null) {
            MouseInputHandler new_name = new MouseInputHandler(this.view);
            this.mvInfoCache = new_name;
        }
        return this.mvInfoCache;
    }

    /**
     * Builds the shape view on the control and mediator passed in, not on this handler's own view.
     */
    @Override
    public EditHandler creatShapeView(SimpleTextView a_tcontrol, EditorController a_mediator) {
        return new WPShapeView(a_tcontrol, a_mediator);
    }

    @Override
    public void install() {
        // The mode routine runs first, so loadMouse registers handlers on managers the routine has
        // just installed; phone read mode (28) even swaps in its own touch manager there.
        if (this.viewType == 0) {
            this.installNormalView();
        } else if (this.viewType == 1) {
            this.outlineViewInstall();
        } else if (this.viewType == 23) {
            this.installLayoutView();
        } else if (this.viewType == 27) {
            this.installDraftView();
        } else if (this.viewType == 2) {
            this.installPageView();
        } else if (this.viewType == 25) {
            this.installReadMode();
        } else if (this.viewType == 28) {
            this.installPhoneReadView();
        }
        // Mouse types and the popup are set on every install. After that the control is added as
        // its own layout listener, which uninstall removes first.
        loadMouse();
        installView(this.view, this.view);
    }

    @Override
    public void uninstall() {
        // Teardown reverses install: the layout listener goes before the mode routine removes the
        // managers. Codes 2 and 27 are tested in a different order than in install, but each code
        // still reaches only its own routine.
        this.uninstallView(this.view, this.view);
        if (this.viewType == 0) {
            this.uninstallNormalView();
        } else if (this.viewType == 1) {
            this.outlineViewDeinstall();
        } else if (this.viewType == 23) {
            this.uninstallLayoutView();
        } else if (this.viewType == 2) {
            this.uninstallPageView();
        } else if (this.viewType == 27) {
            this.uninstallWordView();
        } else if (this.viewType == 25) {
            this.uninstallReadMode();
        } else if (this.viewType == 28) {
            this.uninstallPhoneReadView();
        }
    }

    /**
     * Mouse types first, then popup menu mode 2, which is used for every view type.
     */
    private void loadMouse() {
        this.setMouseTypes();
        this.installPopupMenu();
    }

    /**
     * Maps the view type to a mouse-handler id. Type 0 uses 2, type 1 uses 3, and types 2 and 27
     * share 13; each of these gets handler, unlock and auto-shape registration. Type 25 registers
     * only handler 15, and types 23 and 28 register nothing here. The method is public so callers
     * can re-run it.
     */
    public void setMouseTypes() {
        if (this.viewType == 0) {
            this.view.getMouseManager().registerMouseHandler((byte) 2);
            this.view.getMouseManager().onUnlockEvent((byte) 2);
            this.view.getMouseManager().registerAutoShapeMouse((byte) 2);
        } else if (this.viewType == 1) {
            this.view.getMouseManager().registerMouseHandler((byte) 3);
            this.view.getMouseManager().onUnlockEvent((byte) 3);
            this.view.getMouseManager().registerAutoShapeMouse((byte) 3);
        } else if (this.viewType == 2 || this.viewType == 27) {
            this.view.getMouseManager().registerMouseHandler((byte) 13);
            this.view.getMouseManager().onUnlockEvent((byte) 13);
            this.view.getMouseManager().registerAutoShapeMouse((byte) 13);
        } else if (this.viewType == 25) {
            this.view.getMouseManager().registerMouseHandler((byte) 15);
        }
    }

    private void installPopupMenu() {
        this.view.getMouseManager().showPopupMenu((byte) 2);
    }

    /**
     * Read mode installs the common managers, hides every formatting mark, switches the control
     * into read mode and shows a multi-page root in child slot 8.
     */
    private void installReadMode() {
        WordProcessor a_context = (WordProcessor) TextControl.getWordProcessor(this.view);
        this.initInstall();
        Document2 a_dc = this.view.getDocument();
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        // These two settings must follow initInstall, which turns wheel scrolling and
        // alt-selection on for every mode; read mode turns them back off.
        this.view.setNeedWheelScroll(false);
        this.view.setNeedAltSelect(false);
        this.view.setFactualPage(WPStyleManager.isFactualPage());
        this.view.setAllowMultipage(st.isAllowMultipage());
        this.view.setZoomFont(st.getZoomFont());
        this.view.setComponentType(25);
        this.setDocumentViewType(a_dc, 25);
        st.setEditorType(25);
        // The protect-must-save flag is raised only around setDocAttributes and lowered right
        // after; uninstallReadMode uses the same bracket.
        a_dc.getSysSheet().setProtectMustSave(true);

        // Builds an attribute set with show-all off and applies it to the whole document, then
        // zeroes each per-view mark flag so tab, paragraph, space and hidden marks stay hidden.
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        st.setDocShowAll(attr, false);
        a_dc.setDocAttributes(attr, false);
        a_dc.getSysSheet().setProtectMustSave(false);
        this.view.setShowTabMark(0);
        this.view.setShowParaMark(0);
        this.view.setShowSpaceMark(0);
        this.view.setShowHiddenMark(0);
        this.view.setShowAllMark(0);

        // The ruler/status manager is reset before update, so read mode starts without the
        // previous mode's ruler state.
        this.view.getRSManager().reset();
        this.view.getRSManager().update();
        if (!this.view.isReadMode()) {
            this.view.setReadMode(true);
        }
        // A root registered under id 47 is reused after a zoom refresh; a new MultiPageView is
        // built only when none exists. uninstallReadMode checks for the same type 47 before
        // calling beginUpdate.
        LayoutView root = (LayoutView) TextControl.getManager().getIRoot(a_dc, 47);
        if (root != null) {
            ((MultiPageView) root).refreshAfterZoom(false);
        }
        if (root == null) {
            root = new MultiPageView(this.view.getUI().getView());
        }
        this.view.getUI().getView().setChildView((byte) 8, root);
        // Registration must precede resetWordSize, which sizes the registered layout to the
        // control's current width and height.
        TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
        TextControl.getManager().resetWordSize(this.view, this.view.getWidth(), this.view.getHeight());
        this.refreshTextObjects(a_dc);
        // The factual-page bar is shown only when the style manager's static factual-page flag is
        // set, the same flag copied into the control above.
        if (WPStyleManager.isFactualPage()) {
            this.view.getActionManager().barFactualPage(this.view, true);
        }
    }

    /**
     * Normal view installs the common managers, reuses or builds a page-layout root in child slot
     * 0, and restores the position saved on the last exit.
     */
    private void installNormalView() {
        this.initInstall();
        this.view.setComponentType(0);
        Document2 a_dc = this.view.getDocument();

        this.setDocumentViewType(a_dc, 0);
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        st.setEditorType(0);
        // register runs here only when no root with id 10 exists yet, while updateRegisterView
        // below runs in both cases. A reused root must be a PageLayoutView, or the cast below
        // throws.
        LayoutView root = (LayoutView) TextControl.getManager().getIRoot(a_dc, 10);
        if (root == null) {
            TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
            root = new PageLayoutView(this.view.getUI().getView());
        }
        WordProcessor cp = (WordProcessor) TextControl.getWordProcessor(this.view);
        boolean isShowTabsBar = SheetOptions.isShowTabsBar();
        PageLayoutView pageRoot = (PageLayoutView) root;
        pageRoot.setPageMode(10);
        // Layout-done is signalled at once only when the tabs bar is hidden and a word processor
        // is attached.
        if (!isShowTabsBar && cp != null) {
            pageRoot.notifyLayoutDone();
        }
        this.view.getUI().getView().setChildView((byte) 0, root);
        TextControl.getManager().updateRegisterView(this.view, a_dc, this.view.getUI().getView());
        this.refreshTextObjects(a_dc);
        // When the tabs bar is shown, the ruler/status manager is repainted and then locked,
        // except when SystemConfig.IS_TXT2PDF is set.
        if (isShowTabsBar && !SystemConfig.IS_TXT2PDF) {
            this.view.getRSManager().repaint();
            this.view.getRSManager().lock();
        }
        // A pending view-type change is consumed once and triggers a full relayout before
        // scrolling, so scrollToWord measures against the new layout.
        if (this.view.getViewManager().consumeTypeChange()) {
            SelectionOps.relayout(this.view);
        }
        // scrollToWord(0) is the only call that positions the view; it reads the anchor that
        // syncWordInfo wrote when the previous mode was uninstalled.
        this.scrollToWord(0);
        TrackHandler.addListenerToView(this.view);
    }

    /**
     * Saves the top visible offset as the anchor before any editing state is cleared. It then
     * leaves header/footer and text-object editing and clears object selection, and only after
     * that removes the managers.
     */
    private void uninstallNormalView() {
        this.syncWordInfo(true);
        this.exitHeaderFooterEdit();
        this.exitTextObjectEdit();
        this.clearObjectSelection();
        this.initUninstall();
    }

    /**
     * Outline view reuses the root registered under id 14 after resetting its layout, or builds a
     * LayoutContext of type 14, and shows it in child slot 1; setMouseTypeInfo looks this root up
     * by id 14.
     */
    private void outlineViewInstall() {
        this.initInstall();
        this.view.setComponentType(1);
        Document2 a_dc = this.view.getDocument();
        this.setDocumentViewType(a_dc, 1);
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        st.setEditorType(1);
        LayoutView root = (LayoutView) TextControl.getManager().getIRoot(a_dc, 14);
        if (root != null) {
            ((LayoutContext) root).resetLayout();
        }
        if (root == null) {
            root = new LayoutContext(this.view.getDocument(), this.view.getUI().getView(), 14);
        }
        this.view.getUI().getView().setChildView((byte) 1, root);

        TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
        TextControl.getManager().resetWordSize(this.view, this.view.getWidth(), this.view.getHeight());
        this.view.getRSManager().reset();
        this.view.getRSManager().update();
        // With type 1, scrollToWord only toggles word-info focus off and on; no scrolling happens.
        this.scrollToWord(1);
    }

    /**
     * Saves the selection start as the anchor. When the length read at the selection start is 1
     * and a word processor exists outside full-screen mode, the normal text style is reapplied at
     * offset 0 before the managers are removed.
     */
    private void outlineViewDeinstall() {
        this.syncWordInfo(false);
        long docLength = this.view.getDocument().getLength(this.view.getSelectionStart());
        if (docLength == 1L) {
            WordProcessor a_wp = (WordProcessor) TextControl.getWordProcessor(this.view);
            if (a_wp != null && !a_wp.isFullScreenMode()) {
                this.view.stopViewEvent();
                // Undo is paused while the style is applied, and the earlier pause flag is
                // restored afterwards rather than forced to false.
                boolean undo = this.view.isPauseUndo();
                this.view.setPauseUndo(true);
                this.view.getCaret().moveCaret(0L);
                SelectionOps.applyStyle(this.view, StyleLabels.normalText, this.view.getUndoManager(), "\u6837\u5f0f");
                this.view.setPauseUndo(undo);
                this.view.getActionManager().actionEnd(this.view, 15);
            }
        }
        this.initUninstall();
    }

    /**
     * Layout view (23) uses root id 7, built as a PictureView when absent, in child slot 7. Unlike
     * normal, outline and page views, it neither resizes the layout nor scrolls.
     */
    private void installLayoutView() {
        this.initInstall();
        this.view.setComponentType(23);
        Document2 a_dc = this.view.getDocument();
        this.setDocumentViewType(a_dc, 23);
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        st.setEditorType(23);
        LayoutView root = (LayoutView) TextControl.getManager().getIRoot(a_dc, 7);
        if (root == null) {
            root = new PictureView(this.view.getUI().getView(), a_dc);
        }
        this.view.getRSManager().reset();
        this.view.getRSManager().update();
        this.view.getUI().getView().setChildView((byte) 7, root);
        TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
    }

    /**
     * Layout view saves no anchor on exit, so the next normal-view install scrolls to whatever
     * anchor an earlier teardown saved.
     */
    private void uninstallLayoutView() {
        this.initUninstall();
    }

    /**
     * Draft view (27) calls installCommon(true), which skips the status, ruler and undo managers.
     * It always builds a fresh SimpleRootView on the section at offset 0 instead of looking up a
     * registered root, and it shares child slot 2 with page view.
     */
    private void installDraftView() {
        this.installCommon(true);
        this.view.setComponentType(27);
        Document2 a_doc = this.view.getDocument();
        this.setDocumentViewType(a_doc, 27);
        a_doc.getAttributeStyleManager().setEditorType(27);
        SimpleRootView root2 = new SimpleRootView(a_doc.getSection(0L), this.view.getUI().getView(), a_doc, (short) 1, (short) 0, true);
        this.view.getUI().getView().setChildView((byte) 2, root2);
        TextControl.getManager().register(this.view, a_doc, this.view.getUI().getView());
        TextControl.getManager().resetWordSize(this.view, this.view.getWidth(), this.view.getHeight());
    }

    /**
     * Teardown for draft view (27): the anchor comes from the selection start, then the managers
     * are removed.
     */
    private void uninstallWordView() {
        this.syncWordInfo(false);
        this.initUninstall();
    }

    /**
     * Page view (2) uses root id 16, reset when reused or otherwise built as a LayoutContext of
     * type 16, and shown in child slot 2.
     */
    private void installPageView() {
        this.initInstall();
        this.view.setComponentType(2);
        Document2 a_dc = this.view.getDocument();
        this.setDocumentViewType(a_dc, 2);
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        st.setEditorType(2);
        LayoutView root2 = (LayoutView) TextControl.getManager().getIRoot(a_dc, 16);
        if (root2 != null) {
            ((LayoutContext) root2).resetLayout();
        }
        if (root2 == null) {
            root2 = new LayoutContext(this.view.getDocument(), this.view.getUI().getView(), 16);
        }
        this.view.getUI().getView().setChildView((byte) 2, root2);

        TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
        TextControl.getManager().resetWordSize(this.view, this.view.getWidth(), this.view.getHeight());
        // Only update runs here, without the reset used by outline and read modes; a repaint
        // follows when the tabs bar is shown.
        this.view.getRSManager().update();
        WordProcessor cp = (WordProcessor) TextControl.getWordProcessor(this.view);
        if (SheetOptions.isShowTabsBar()) {
            this.view.getRSManager().repaint();
        }
        this.scrollToWord(2);
    }

    private void uninstallPageView() {
        this.syncWordInfo(true);
        this.initUninstall();
    }

    /**
     * Phone read view (28) first replaces the installed mouse manager with the phone-read touch
     * manager. setMouseTypes registers nothing for 28, so this manager stays as installed.
     */
    private void installPhoneReadView() {
        this.initInstall();
        this.view.uninstallMouseManager();
        this.view.installMouseManager(getPhoneReadTouchManager());
        this.view.setComponentType(28);
        Document2 a_dc = this.view.getDocument();
        this.setDocumentViewType(a_dc, 28);
        WPStyleManager st = (WPStyleManager) a_dc.getAttributeStyleManager();
        st.setEditorType(28);
        LayoutView root = (LayoutView) TextControl.getManager().getIRoot(a_dc, 68);

        // Scrolls to the origin before the root is picked. A reused FitScreenView (id 68) has its
        // caret reset; otherwise a new one is built. Either way the root is shown in child slot 9.
        this.view.scrollTo(0, 0);
        if (root != null) {
            ((FitScreenView) root).resetCaret();
        }
        if (root == null) {
            root = new FitScreenView(this.view.getDocument(), this.view.getUI().getView(), 68);
        }
        this.view.getUI().getView().setChildView((byte) 9, root);
        TextControl.getManager().register(this.view, a_dc, this.view.getUI().getView());
        this.view.getRSManager().update();
        WordProcessor cp = (WordProcessor) TextControl.getWordProcessor(this.view);
        if (SheetOptions.isShowTabsBar()) {
            this.view.getRSManager().repaint();
        }
        this.scrollToWord(9);
    }

    /**
     * Saves the top visible offset as the anchor, as normal and page views do, then removes the
     * managers.
     */
    private void uninstallPhoneReadView() {
        this.syncWordInfo(true);
        this.initUninstall();
    }

    /**
     * Read-mode teardown saves the selection start as the anchor and applies an empty attribute
     * set under the protect-must-save bracket. If the current root is a multi-page root (type 47),
     * it is put into update mode before read mode is left.
     */
    private void uninstallReadMode() {
        Document2 a_dc = this.view.getDocument();
        this.syncWordInfo(false);
        WordProcessor cp = (WordProcessor) TextControl.getWordProcessor(this.view);
        a_dc.getSysSheet().setProtectMustSave(true);
        a_dc.setDocAttributes(new ESimpleAttributeSet(), false);
        a_dc.getSysSheet().setProtectMustSave(false);
        LayoutRoot root = this.view.getUI().getView().getRoot();
        if (root != null && root.getType() == 47) {
            ((MultiPageView) root).beginUpdate();
        }
        // Read mode is cleared only if still set, mirroring the guarded switch-on in
        // installReadMode.
        if (this.view.isReadMode()) {
            this.view.setReadMode(false);
        }
        this.initUninstall();
    }

    /**
     * Shared install for every mode except draft view, which calls installCommon(true) directly.
     */
    private void initInstall() {
        this.installCommon(false);
    }

    /**
     * Defaults and default state come first, then the managers the mode needs. With a_draftMode
     * true, the status, ruler and undo managers are left out. Action, key and check managers
     * always come from the function-table caches, so repeated installs reuse the same objects.
     */
    private void installCommon(boolean a_draftMode) {
        this.installDefault();
        this.installDefaultState();

        if (!a_draftMode) {
            this.view.installStatusManager(this.getStatusManager());
            RulerController rsm = this.obtainRSManager();
            this.view.installRSManager(rsm);
            this.view.installUndoManager(UndoManagerRegistry.instance.getUndoManager(this.view));
        }
        WPEditActions actions = this.getActionManager();
        this.view.installActionManager(actions);
        this.view.installKeyManager(this.getKeyManager());
        this.view.getKeyManager().setDefaultShortcutKey(WpShortcutControl.defaultShortcutKey);
        DeleteGuard chk = this.getSecurityCheck();
        this.view.setCheckManager(chk);
        this.view.setNeedAutoCorrect(true);
        this.view.setNeedAltSelect(true);
        this.view.setNeedCtrlSelect(true);
        this.view.setNeedTextClick(true);
        this.view.setNeedWheelScroll(true);
        // The view-change listener is taken from the mediator's view, so a mediator must be
        // present at install.
        this.view.addViewChangeListener(this.view.getMediator().getView().getViewChangeListener());
        // Spell/grammar checking is considered only when tips or preview are shown. A checker is
        // then installed only if none is attached, the preview type is not 2 and the control wants
        // spelling. Because the checker is cached, a later install gets the same started instance
        // and turns it on again with mode 1.
        boolean isShowTips = SheetOptions.isShowTips();
        boolean isNeedSpell = isShowTips || SheetOptions.isShowPreview();

        if (isNeedSpell) {
            if (this.view.getChecker() == null && this.view.getPreviewType() != 2 && this.view.isNeedSpell()) {
                EngSpGmChecker spGm = this.createSpGmChecker();
                this.view.installSpGmChecker(Locale.ENGLISH, spGm);
                this.view.getChecker().turnOnChecker(true, 1);
            }
        }
    }

    /**
     * Removes the ruler, action, undo, mouse and key managers, clears the check manager and
     * detaches the English checker; the undo manager to remove is looked up in the registry by
     * this control.
     */
    private void initUninstall() {
        this.view.uninstallRSManager();
        this.view.uninstallActionManager();
        this.view.uninstallUndoManager(UndoManagerRegistry.instance.getUndoManager(this.view));
        this.view.uninstallMouseManager();
        this.view.uninstallKeyManager();
        this.view.setCheckManager(null);
        this.view.uninstallSpGmChecher(Locale.ENGLISH);
    }

    /**
     * Adds the control as a layout listener on itself through BorderUtil; subclasses can override
     * this method and uninstallView as a pair.
     */
    protected void installView(SimpleTextView a_tcontrol, LayoutListener a_layoutListener) {
        BorderUtil.addLayoutListener(a_tcontrol, a_tcontrol);
    }

    protected void uninstallView(SimpleTextView a_tcontrol, LayoutListener a_layoutListener) {
        BorderUtil.removeLayoutListener(a_tcontrol, a_tcontrol);
    }

    /**
     * Function-table cache: returns the object stored under "WpActionManager", or creates, stores
     * and returns a new one. An object of another type stored under that key makes the cast throw.
     * The same pattern backs the ruler, key, security-check and checker getters below.
     */
    private WPEditActions getActionManager() {
        Hashtable list = this.view.getFuncTable();
        Object value = list.get("WpActionManager");
        if (value != null) {
            return (WPEditActions) value;
        }
        WPEditActions new_data = new WPEditActions();
        list.put("WpActionManager", new_data);
        return new_data;
    }

    /**
     * Ruler/status manager cached under "RSManager". It is protected so subclasses can supply
     * their own, which installCommon then installs for every non-draft mode.
     */
    protected RulerController obtainRSManager() {
        Hashtable list = this.view.getFuncTable();
        Object value = list.get("RSManager");
        if (value != null) {
            return (RulerController) value;
        }
        RulerController new_data = new RulerController(this.view);
        list.put("RSManager", new_data);
        return new_data;
    }

    private WpShortcutControl getKeyManager() {
        Hashtable list = this.view.getFuncTable();
        Object value = list.get("EKeyManager");
        if (value != null) {
            return (WpShortcutControl) value;
        }
        WpShortcutControl new_data = new WpShortcutControl();
        list.put("EKeyManager", new_data);
        return new_data;
    }

    /**
     * Delete guard cached under "SecurityCheck" and installed as the control's check manager;
     * initUninstall clears the check manager, but the cached guard stays in the table.
     */
    protected DeleteGuard getSecurityCheck() {
        Hashtable list = this.view.getFuncTable();
        Object value = list.get("SecurityCheck");
        if (value != null) {
            return (DeleteGuard) value;
        }
        DeleteGuard new_data = new DeleteGuard(this.view);
        list.put("SecurityCheck", new_data);
        return new_data;
    }

    /**
     * Despite the create prefix, this returns the cached checker when one is present; startChecker
     * runs only once, when the checker is first built and stored.
     */
    protected EngSpGmChecker createSpGmChecker() {
        Hashtable list = this.view.getFuncTable();
        Object value = list.get("EngSpGmChecker");
        if (value != null) {
            return (EngSpGmChecker) value;
        }
        EngSpGmChecker new_name = new EngSpGmChecker(this.view);
        new_name.startChecker();
        list.put("EngSpGmChecker", new_name);
        return new_name;
    }

    @Override
    public int getType() {
        return this.viewType;
    }

    /**
     * Releases the mouse-input cache once and drops the control. A second call does nothing
     * harmful, because the cache is null-checked and the control is only reassigned.
     */
    @Override
    public void dispose() {
        if (this.mvInfoCache != null) {
            this.mvInfoCache.release();
            this.mvInfoCache = null;
        }
        this.view = null;
    }

    /**
     * Ends object editing and selection before a mode switch. It stops shape editing, deselects
     * objects unless the early-return test below matches, ends comment editing at the caret, and
     * re-places the caret at the first visible offset each time something was cleared.
     */
    private void clearObjectSelection() {
        EditorController controller = this.view.getMediator();
        if (controller != null) {
            // Selected shapes and comments are fetched before editing stops, so the later checks
            // see the selection as it was.
            ShapeObject[] types = controller.getSelectedObjectsAndComment(2);
            LinkRangeView linkReader = LinkRangeUtil.getCurrentLR(this.view);
            boolean isEdit = controller.getView().isEditing();
            // While editing, the link-range selection is cleared first; then editing stops and the
            // caret moves to the start of the visible area.
            if (isEdit) {
                if (linkReader != null) {
                    LinkRangeUtil.deSelectAllLR(this.view);
                }
                controller.getView().stopEdit();
                this.view.getCaret().addOffset(this.getVisibleStartOffset());
            }

            if (types != null) {
                // A single object in area type 0 with object type 0 or 2 and layout type 6 ends
                // the method at once. Nothing is deselected, and the comment and text-frame steps
                // below are skipped.
                if (types.length == 1) {
                    long long1 = WPShapeUtil.getShapeOffset(this.view.getDocument(), types[0]);
                    if (ElementFactory.getAreaType(long1) == 0L &&
                            (types[0].getObjectType() == 0 || types[0].getObjectType() == 2) &&
                            types[0].getLayoutType() == 6) {
                        return;
                    }
                    // For the one area type handled through SolidLinkUtils, the linked solid's own
                    // area decides. Header/footer editing is turned off when that area, or the
                    // object's own area in the other case, is one of the two types that
                    // exitHeaderFooterEdit also checks.
                    long type = ElementFactory.getAreaType(long1);
                    if (type == 5764607523034234880L) {
                        ShapeObject shape = SolidLinkUtils.findSolidInEditor(this.view, long1);
                        long shapeType = ElementFactory.getAreaType(WPShapeUtil.getShapeOffset(this.view.getDocument(), shape));
                        if (shapeType == 1152921504606846976L || shapeType == 2305843009213693952L) {
                            this.view.setHFEditing(false);
                        }
                    } else if (type == 1152921504606846976L || type == 2305843009213693952L) {
                        this.view.setHFEditing(false);
                    }
                }
                // Any non-null array, even an empty one, deselects all, restarts view events and
                // moves the caret to the first visible offset.
                controller.deSelectAll();
                this.view.startViewEvent();
                this.view.getCaret().addOffset(this.getVisibleStartOffset());
            }
        }

        // Comment editing is stopped only when the document has comments at the caret's focus
        // offset and a comment shape is being edited.
        if (FUtilities.hasComments(this.view.getDocument(), this.view.getCaret().getFocusOffset())
                && ((CommentHandler) this.view.getDocument().getHandler(3)).getEditCommentShape(this.view) != null) {
            FUtilities.stopEditingComment(this.view, 1);
        }

        // A text-frame selection offset of -1 means none; any other value restarts view events and
        // re-places the caret.
        if (this.view.getTextFrameSelectOffset() > -1L) {
            this.view.startViewEvent();
            this.view.getCaret().addOffset(this.getVisibleStartOffset());
        }
    }

    /**
     * Called after a mode has set its root: attaches the solid object of each text object in the
     * document to the root view. A null array, null entries and entries without a solid are
     * skipped.
     */
    protected void refreshTextObjects(Document2 a_doc) {
        TextObject[] objects = WPShapeUtil.getAllTextObjects(a_doc);
        if (objects != null) {
            int len = objects.length;
            for (int i = 0; i < len; i++) {
                if (objects[i] != null && objects[i].getSolidObject() != null) {
                    this.view.getUI().getView().attachTo(objects[i].getSolidObject());
                }
            }
        }
    }

    /**
     * Turns off header/footer editing when the selection start lies in either of the two area
     * types tested; any other area leaves the flag unchanged. Unlike the other exit helpers, it is
     * public.
     */
    public void exitHeaderFooterEdit() {
        long long1 = ElementFactory.getAreaType(this.view.getSelectionStart());
        if (long1 == 1152921504606846976L || long1 == 2305843009213693952L) {
            this.view.setHFEditing(false);
        }
    }

    /**
     * For the two text-object area types, moves the caret to the offset from getTopOffset, which
     * for these types comes from the layout view at the top-left corner of the visible area.
     */
    private void exitTextObjectEdit() {
        long long1 = ElementFactory.getAreaType(this.view.getSelectionStart());
        if (long1 == 3458764513820540928L || long1 == 4611686018427387904L) {
            this.view.getCaret().moveCaret(this.getTopOffset());
        }
    }

    /**
     * Word-info focus is switched off while scrolling and switched back on both after a normal run
     * and after any exception, so a failed lookup never leaves focus off. Only type 0 does any
     * scrolling.
     */
    private void scrollToWord(int a_type) {
        try {
            this.view.getWordInfo().onFocusChanged(false);
            if (a_type == 0) {
                // When word info is disabled (syncWordInfo found the top offset unchanged) and
                // both anchor row and column are set, those values are passed to scrollTo and
                // reset to -1 instead of computing a position.
                if (!this.view.getWordInfo().isEnabled()) {
                    int row = this.view.getWordInfo().getAnchorRow();
                    int colunm = this.view.getWordInfo().getAnchorColumn();
                    if (row != -1 && colunm != -1) {
                        this.view.scrollTo(this.view.getWordInfo().getAnchorRow(), this
                                .view.getWordInfo().getAnchorColumn());
                        this.view.getWordInfo().setAnchor(-1, -1);
                        return;
                    }
                }
                // For the horizontal target, right is how far the zoomed page extends past the
                // visible width remaining after scrollX, or 0 when the page fits. Example: page
                // width 600 at zoom 1.5 gives 900; visible width 800 with scrollX 100 gives 700,
                // so right is 200. A caret at x 350 then yields sx 200, and a caret at x 150
                // yields 150.
                long off = this.view.getWordInfo().getAnchorOffset();
                float zoom = this.view.getZoom();
                Rectangle rp = this.view.getUI().getCaretRect(this.view.getWordInfo().getAnchorOffset(), false);
                Rectangle r2 = this.view.getVisibleRect();
                Rectangle rd = new Rectangle();
                BorderUtil.getPageBounds(off, false, rd, this.view);
                float right = rd.width * zoom - (r2.width - this.view.getScrollX());
                if (rd.width * zoom <= r2.width - this.view.getScrollX()) {
                    right = 0;
                }
                float sx = 0;
                if (rp.x > right) {
                    sx = right;
                } else {
                    sx = rp.x;
                }

                Document2 doc = this.view.getDocument();
                Element2 els = doc.getSection(off);
                STAttrStyleManager a_sc = (WPStyleManager) doc.getAttributeStyleManager();
                AttributeSet2 sec = els.getAttributes();
                float secMargins = a_sc.getRightMargin(a_sc.getSectionMargin(sec));
                float marginWidth = secMargins * Units.marginScale * zoom;
                // When sx was clamped to right, it moves left by the section's right margin,
                // scaled by Units.marginScale and the zoom.
                if (sx == right) {
                    sx -= marginWidth;
                }
                // Clamps the vertical target so the visible area does not run past the end of the
                // content: with content height 5000 and visible height 1200, a caret y of 4200
                // becomes 3800.
                if (rp.y + r2.height >= this.view.getContentHeight()) {
                    rp.y = this.view.getContentHeight() - r2.height;
                }
                // The page width in pixels is pageSize[0] scaled by Units.pageScale, minus twice
                // the page margin resource (the folded-device variant when folded), times the
                // zoom. A page narrower than the app is centered: width 900 in an app 1080 wide
                // gives a left bound of 90. Otherwise the bound is the scaled pageSize[4] minus
                // the margin.
                int margin = this.view.getContext().getResources().getDimensionPixelSize(DeviceInfo2.isFolded(this.view.getContext()) ? R.dimen.nex_phone_page_margin : R.dimen.phone_page_margin);
                float[] pageSize = DialogAction.getPageSizeAndMargins(this.view);
                double left = pageSize[4];
                double pageScale = Units.pageScale;
                float leftMargin = 0f;
                int width = (int) ((pageSize[0] * pageScale - 2 * margin) * this.view.getZoom());
                if (width < MainApp.getInstance().getWidth()) {
                    // page narrower than the screen: center it
                    leftMargin = (MainApp.getInstance().getWidth() - width) / 2;
                } else {
                    leftMargin = (int) (left * pageScale - margin);
                }

                // sx is never left of that bound.
                sx = sx > leftMargin ? sx : leftMargin;

                int scrollType = BorderUtil.getScrollMode(this.view);
                if (scrollType == 1) {
                    this.view.scrollTo((int) sx, rp.y);
                } else {
                    this.view.scrollTo((int) sx, rp.y);
                }
            }

            this.view.getWordInfo().onFocusChanged(true);
        } catch (Exception e) {
            this.view.getWordInfo().onFocusChanged(true);
        }
    }

    /**
     * Saves the anchor offset that scrollToWord reads on the next normal-view install. With
     * a_ignort_key true, the anchor is the top visible offset, and word info is enabled only when
     * that offset differs from the previous anchor. With false, the anchor is the selection start
     * and the enabled flag is left as it was.
     */
    private void syncWordInfo(boolean a_ignort_key) {
        long offset = 0L;
        AttributeHolder infoData = this.view.getWordInfo();
        if (a_ignort_key) {
            offset = this.getTopOffset();
            infoData = this.view.getWordInfo();
            infoData.setEnabled(offset != this.view.getWordInfo().getAnchorOffset());
            infoData = this.view.getWordInfo();
        } else {
            offset = this.view.getSelectionStart();
        }
        infoData.setAnchorOffset(offset);
    }

    /**
     * Requires a WPDocument; any other Document2 makes the cast throw. Each mode routine calls
     * this before setting the style manager's editor type to the same code.
     */
    protected void setDocumentViewType(Document2 a_dc, int a_viewType) {
        WPDocument doc2 = (WPDocument) a_dc;
        doc2.setViewType(a_viewType);
    }

    /**
     * Used to re-place the caret after editing or selection is cleared; the zoom comes from the
     * zoom manager, not from the control.
     */
    private long getVisibleStartOffset() {
        float fx = 0;
        float fy = 0;
        long offset = 0;
        Rectangle r2 = this.view.getVisibleRect();
        // Both x and y are divided by the zoom before the lookup. Returns 0 when
        // no view is found.
        fx = r2.x / TextControl.getZoomManager().getCurrentViweZoom(this.view);
        fy = r2.y / TextControl.getZoomManager().getCurrentViweZoom(this.view);
        LayoutView lv = BorderUtil.getViewAtPoint(this.view, fx, fy);
        if (lv != null) {
            offset = lv.getStartOffset(this.view.getDocument());
        }
        return offset;
    }

    /**
     * Takes the offset at the visible area's top-left corner, hit-tested in control coordinates; a
     * failed hit test leaves the offset at 0.
     */
    private long getTopOffset() {
        float fx = 0;
        float fy = 0;
        long offset = 0L;
        Rectangle r2 = this.view.getVisibleRect();
        fx = r2.x;
        fy = r2.y;
        boolean sel = this.view.getCaret().isSelecting();
        try {
            offset = this.view.getUI().getOffsetAtXY(fx, fy, new boolean[]{sel}, false);
        } catch (Exception ex) {
        }
        // Area type 0 returns the hit offset unchanged; other area types are resolved through the
        // layout view found at the same corner in unzoomed coordinates.
        long flag = ElementFactory.getAreaType(offset);
        if (flag == 0) {
            return offset;
        }
        float zoom = this.view.getZoom();
        fx = fx / zoom;
        fy = fy / zoom;
        LayoutView lv = BorderUtil.getViewAtPoint(this.view, fx, fy);
        if (lv != null) {
            // For the first header/footer area type, the view's start is used. For the other three
            // listed types, the view's end is used, unless it lies past the end of area 0, in
            // which case the start is used. Any other area type, or no view at the corner, gives
            // 0.
            if (flag == 1152921504606846976L) {
                return lv.getStartOffset(this.view.getDocument());
            } else if (flag == 2305843009213693952L ||
                    flag == 4611686018427387904L || flag == 3458764513820540928L) {
                long endOffset = lv.getEndOffset(this.view.getDocument());
                long secEnd = CommentEditor.getAreaEnd(this.view.getDocument(), 0L);
                return endOffset > secEnd ? lv.getStartOffset(this.view.getDocument()) : endOffset;
            }
        }
        return 0L;
    }

    /**
     * Classifies the pointer at point into a code stored on the mouse-input handler: most results
     * go into the click count, while image and text-area hits go into the key code. Tests run in a
     * fixed order and the first match returns, so moving a test changes which code wins when
     * several apply.
     */
    @Override
    public void setMouseTypeInfo(Point point) {
        // Without a view state nothing is written, so the handler keeps its previous codes.
        if (this.view.getViewState() == null) {
            return;
        }
        MouseInputHandler mivi = this.getMVInfo();
        Document2 doc = this.view.getDocument();
        STAttrStyleManager st = (WPStyleManager) doc.getAttributeStyleManager();
        // Offsets under the pointer: touchCurrOffset feeds the out-of-page test, and hitOffset
        // feeds every later area and hit test.
        long touchCurrOffset = mivi.updateSelectionToPointer(false);
        long hitOffset = mivi.selectAtPoint(false);
        final boolean isTouchEvent = mivi.isPressed();
        float zoom = this.view.getZoom();

        // fx and fy are unzoomed document coordinates used only for the page-rectangle lookup;
        // later tests use the raw point.
        float fx = point.x / zoom;
        float fy = point.y / zoom;
        // type is the area index of the hit and selType that of the selection start; indexes 1 and
        // 2 select the header and footer elements further down.
        int type = ElementFactory.getAreaIndex(hitOffset);
        long offpoint = this.view.getSelectionStart();
        int selType = ElementFactory.getAreaIndex(offpoint);
        boolean isInGrayZone = BorderUtil.isInGrayZone(this.view, point.x, point.y);
        // In the gray zone with neither coordinate 0, an active gray zone in view-state type 0
        // with no preview yields 9 and stops. With a 0 coordinate, only a pending 72 is turned
        // into 9, and the tests continue.
        if (isInGrayZone) {
            if (point.x != 0 && point.y != 0) {
                if (SelectionOps.isGrayZoneActive(this.view)) {
                    if (this.view.getViewState().getType() == 0 && this.view.getPreviewType() == 0) {
                        mivi.setClickCount(9);
                        return;
                    }
                }
            } else if (mivi.getClickCount() == 72) {
                mivi.setClickCount(9);
            }
        }

        // A control that is neither editable nor selectable gets -1 and no further tests.
        if (!this.view.isEditable() && !this.view.isEdit_Selectable()) {
            mivi.setClickCount(-1);
            return;
        }
        boolean hasComment = CommentEditor.hasComment(doc);
        int mouseType;
        // Table-cell mouse types are the table state's move state while a table is dragged, or from the cell
        // under the point outside edit mode 2. When CommentEditor.hasComment is false, the result
        // is -1.
        if (hasComment && this.view.getFTState().isDragging()) {
            mouseType = this.view.getFTState().getMoveState();
        } else if (hasComment && this.view.getMediator().getView().getEditMode() != 2) {
            TableCellUtil.locateCell(point.x, point.y, this.view.getFTState().getHitInfo(), zoom);
            mouseType = TableCellUtil.getMouseType(this.view, this.view.getFTState().getTable(), this.view.getFTState());
        } else {
            mouseType = -1;
        }
        // Cell types 22 and 23 become the italic flag, 71 or 0, unless formatting is locked; a 0
        // still counts as a result and is stored before returning.
        if (!EditorUtil.isFormatLocked(this.view, false) && (mouseType == 22 || mouseType == 23)) {
            mouseType = this.getItalicFlag(hitOffset, doc);
        }
        if (mouseType != -1) {
            mivi.setClickCount(mouseType);
            return;
        }
        // From here the default is -1 with touch end not flagged, and each later match overwrites
        // it. A negative hit offset stops with that default.
        mivi.setClickCount(-1);
        mivi.onTouchEnd(false);
        if (hitOffset < 0L) {
            return;
        }
        // A pointer outside any page gives 9.
        if (BorderUtil.isOutOfPage(this.view, touchCurrOffset)) {
            mivi.setClickCount(9);
            return;
        }

        // Normal, read and component type 5 check the pointer against the page rectangle, which is
        // looked up at scale 1.0 and zoomed here by truncating each edge.
        if (this.view.getComponentType() == 0 ||
                this.view.getComponentType() == 25
                || this.view.getComponentType() == 5) {
            Rectangle rectInternal = BorderUtil.getPageRect(fx, fy, new Rectangle(), this.view, 1.0F);
            if (rectInternal == null) {
                return;
            }

            int l = (int) (rectInternal.x * zoom);
            int t = (int) (rectInternal.y * zoom);
            int w = (int) (rectInternal.width * zoom);
            int h = (int) (rectInternal.height * zoom);
            // Above or below the page gives 9. Left of the page gives 47 and right of it gives 48,
            // but either side gives 37 when the selection is in area index 1 or 2.
            if (point.getY() < t || point.getY() > t + h) {
                mivi.setClickCount(9);
                return;
            }
            if (point.getX() < l) {
                if (selType != 1 && selType != 2) {
                    mivi.setClickCount(47);
                } else {
                    mivi.setClickCount(37);
                }
                return;
            }
            if (point.getX() > l + w) {
                if (selType != 1 && selType != 2) {
                    mivi.setClickCount(48);
                } else {
                    mivi.setClickCount(37);
                }
                return;
            }
            // When the selection is in area 5 and an object is being edited in edit mode 1, the
            // edited object's own area replaces selType.
            if (selType == 5) {
                ShapeObject object;
                if (this.view.getMediator().getView().getEditMode() == 1) {
                    object = this.view.getMediator().getView().getEditObject();
                } else {
                    object = null;
                }
                if (object != null) {
                    selType = ElementFactory.getAreaIndex(WPShapeUtil.getShapeOffset(doc, object));
                }
            }
            // From the main text, a hit in area 1 gives 5 and a hit in area 2 gives 6. From area 1
            // or 2, a hit outside areas 1, 2 and 5 gives 50 when header/footer editing is on and
            // autoscroll is off, otherwise 37.
            if (selType != 1 && selType != 2) {
                if (type == 1 || type == 2) {
                    mivi.setClickCount(type == 1 ? 5 : 6);
                    return;
                }
            } else if (type != 1 && type != 2 && type != 5) {
                boolean autoScroll = this.view.getAutoscrolls();
                if (this.view.getHFEditing() && !autoScroll) {
                    mivi.setClickCount(50);
                } else {
                    mivi.setClickCount(37);
                }
                return;
            }

            // Revision balloons whose type is neither 1 nor 2 give 78.
            RevisionState state = TrackHandler.getRvBallByPointExceptInorRe(this.view, new com.android.java.awt.geom.Point2D.Float(point.x, point.y));
            if (state != null && state.getRevisionType() != 1 && state.getRevisionType() != 2) { // 气泡
                mivi.setClickCount(78);
                return;
            }
        } else if (this.view.getComponentType() == 1
                && ((LayoutContext) this.view.getUI().getView().findChildView(14)).containsPoint(point)) {
            // In outline view (component type 1), a point inside the outline root, child id 14,
            // gives 11.
            this.mvInfoCache.setClickCount(11);
            return;
        }

        // hf is the header or footer element at the hit for area index 1 or 2, otherwise null.
        Element2 hf;
        if (type != 1 && type != 2) {
            hf = null;
        } else if (type == 1) {
            hf = doc.getHeader(hitOffset);
        } else {
            hf = doc.getFooter(hitOffset);
        }

        // cellDirection is the text direction that governs the hit. It comes from the table cell
        // when TableCellUtil finds one; otherwise from the header/footer or edit area, switching
        // to the hit paragraph when the leaf view has type 66; outside both areas it is 0.
        // isHorizontal is set only for a cell direction other than 0 and 4 inside an area whose
        // own direction is 0 or 4.
        Element2 cell = CommentEditor.getEditArea(this.view, hitOffset, true);
        int cellDirection;
        // set when the enclosing text flows horizontally while the cell text is vertical
        boolean isHorizontal;
        if (hf != null) {
            byte direction = TableCellUtil.getCellDirection(this.view, hitOffset);
            if (direction != -1) {
                if (direction != 0 && direction != 4) {
                    int c = st.getTextDirection(hf);
                    isHorizontal = c == 0 || c == 4;
                    cellDirection = direction;
                } else {
                    cellDirection = direction;
                    isHorizontal = false;
                }
            } else {
                LayoutView tfv = BorderUtil.getLeafView(this.view, hitOffset, false);
                if (tfv != null && tfv.getType() == 66) {
                    hf = doc.getParagraph0(hitOffset);
                }
                cellDirection = st.getTextDirection(hf);
                isHorizontal = false;
            }
        } else if (cell == null) {
            cellDirection = 0;
            isHorizontal = false;
        } else {
            if (hasComment) {
                cellDirection = TableCellUtil.getCellDirection(this.view, hitOffset);
            } else {
                cellDirection = -1;
            }
            if (cellDirection != -1) {
                if (cellDirection != 0 && cellDirection != 4) {
                    int c = st.getTextDirection(cell);
                    isHorizontal = c == 0 || c == 4;
                } else {
                    isHorizontal = false;
                }
            } else {
                LayoutView tfv = BorderUtil.getLeafView(this.view, hitOffset, false);
                if (tfv == null || tfv.getType() != 66) {
                    cellDirection = st.getTextDirection(cell);
                } else {
                    hf = doc.getParagraph0(hitOffset);
                    cellDirection = st.getTextDirection(hf);
                }
                isHorizontal = false;
            }
        }

        final PageView2 pv = BorderUtil.getPageView(this.view, hitOffset);
        SelectionHandler carmanager = this.view.getCaret();

        // Outline and page component types, or a revision at the hit, force direction 0, so every
        // test below treats the line as horizontal.
        if (this.view.getComponentType() == 1 ||
                this.view.getComponentType() == 2 ||
                (pv != null && NavigatorHub.getInstance().findRevisionAt(pv, hitOffset, ((WPCaretHandler) carmanager).isMarkedBack()) != null)) {
            cellDirection = 0;
        }

        // TEMP_RECT is cleared and then filled by getLineView, and the margin tests below compare
        // the point with its edges using a 5-pixel tolerance. If there is no line view, or no
        // paragraph at its start, the method stops with the codes set so far.
        this.TEMP_RECT.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
        LayoutView lineView = CommentEditor.getLineView(this.view, hitOffset, this.mvInfoCache.isPressed(),
                this.TEMP_RECT, cellDirection, this.TEMP_RECT, point);
        if (lineView == null) {
            return;
        }
        Element2 paraElement = doc.getParagraph(lineView.getStartOffset(doc));
        if (paraElement == null) {
            return;
        }
        AttributeSet2 pAttr = paraElement.getAttributes();
        boolean isLeftToRight;
        // Paragraph direction 0 means left-to-right; any other value is treated as right-to-left.
        if (((WPStyleManager) doc.getAttributeStyleManager()).getDirection(pAttr) == 0) {
            isLeftToRight = true;
        } else {
            isLeftToRight = false;
        }

        // For vertical directions (anything but 0 and 4), a comment object under the point gives
        // the italic flag; otherwise 14 is stored, and a margin hit below may override it.
        if (cellDirection != 0 && cellDirection != 4) {
            boolean isShape = ElementFactory.getAreaIndex(offpoint) == 5;
            if (FUtilities.hasComments(doc, 0L) &&
                    ((CommentHandler) doc.getHandler(3)).getCommentSolidObejct(this.view, point.x, point.y) != null) {
                mivi.setClickCount(this.getItalicFlag(hitOffset, doc));
                return;
            }
            mivi.setClickCount(14);
            // For horizontal enclosing flow around vertical text, x is tested: more than 5 left of
            // the line in left-to-right text gives 2, and more than 5 right of it in right-to-left
            // text gives 4.
            if (isHorizontal) {
                if (isLeftToRight) {
                    if (point.getX() < this.TEMP_RECT.x - 5) {
                        mivi.setClickCount(2);
                        mivi.onTouchEnd(true);
                        return;
                    }
                } else {
                    if (point.getX() > this.TEMP_RECT.x + this.TEMP_RECT.width + 5) {
                        mivi.setClickCount(4);
                        mivi.onTouchEnd(true);
                        return;
                    }
                }
            } else if (isShape == false) {
                if (cellDirection == 2) {
                    if (isLeftToRight) {
                        if (point.getY() > this.TEMP_RECT.y + this.TEMP_RECT.height + 5) {
                            mivi.setClickCount(2);
                            mivi.onTouchEnd(true);
                            return;
                        }
                    }

                    if (!isLeftToRight) {
                        if (point.getY() < this.TEMP_RECT.y - 5) {
                            mivi.setClickCount(2);
                            mivi.onTouchEnd(true);
                            return;
                        }
                    }
                } else {

                    if (!isLeftToRight) {
                        if (point.getY() > this.TEMP_RECT.y + this.TEMP_RECT.height + 5) {
                            mivi.setClickCount(2);
                            mivi.onTouchEnd(true);
                            return;
                        }
                    }
                    if (isLeftToRight) {
                        if (point.getY() < this.TEMP_RECT.y - 5) {
                            mivi.setClickCount(2);
                            mivi.onTouchEnd(true);
                            return;
                        }
                    }
                }
            }
        } else {
            // Horizontal text starts from the italic flag. In left-to-right text, x more than 5
            // left of the line with no revision there gives 2: for a line at x 100, x 94 gives 2
            // but x 95 does not. In right-to-left text, x more than 5 past the right edge gives 4.
            mivi.setClickCount(this.getItalicFlag(hitOffset, doc));
            if (isLeftToRight) {
                if (point.getX() < this.TEMP_RECT.x - 5 && NavigatorHub.getInstance().findRevisionAt(pv, hitOffset, false) == null) {
                    mivi.setClickCount(2);
                    mivi.onTouchEnd(true);
                    return;
                }
            } else {
                if (point.getX() > this.TEMP_RECT.x + this.TEMP_RECT.width + 5) {
                    mivi.setClickCount(4);
                    mivi.onTouchEnd(true);
                    return;
                }
            }
        }

        // An active format painter gives 46; after it, proofreading marks give 10 and field links
        // that can jump give 41.
        if (this.view.getMediator().getFormatPainterMode() != 0) {
            mivi.setClickCount(46);
            mivi.onTouchEnd(true);
            return;
        }

        if (SelectionOps.hitsProofreadMark(this.view, hitOffset, point)) {
            mivi.setClickCount(10);
            mivi.onTouchEnd(true);
            return;
        }

        if (FUtilities.hasField(doc) &&
                ((FieldHandler) doc.getHandler(4)).canGotoAim(hitOffset) &&
                SelectionOps.hitsFieldLink(this.view, hitOffset, point)) {
            mivi.setClickCount(41);
            mivi.onTouchEnd(true);
            return;
        }

        // Selection-handle hits count only while the control has focus: handles 0 and 1 give 7 and
        // 8 in horizontal text, and 68 and 69 in vertical text.
        int isHitedLow = SelectionOps.getHandleHit(this.view, hitOffset, point);

        if (this.view.hasFocus()) {
            if (isHitedLow == 0 || isHitedLow == 1) {
                if (cellDirection != 0 && cellDirection != 4) {
                    mivi.setClickCount(isHitedLow == 0 ? 68 : 69);
                } else {
                    mivi.setClickCount(isHitedLow == 0 ? 7 : 8);
                }
                mivi.onTouchEnd(true);
                return;
            }
        }

        int mouseOnImage;
        // Images are tested only in page-layout component types. Hit kind 1 sets key 95, kind 2
        // sets key 96, and any positive hit stops here.
        if (TextControl.isPageLayoutType(this.view.getComponentType())) {
            mouseOnImage = SelectionOps.getImageHit(this.view, hitOffset, point, cellDirection, false, isTouchEvent);
            if (mouseOnImage > 0) {
                if (mouseOnImage == 1) {
                    this.mvInfoCache.setKeyCode(95);
                } else if (mouseOnImage == 2) {
                    this.mvInfoCache.setKeyCode(96);
                }
                mivi.onTouchEnd(true);
                return;
            }
        } else {
            mouseOnImage = 0;
        }

        // A text-area hit sets click count 1 and stops unless a solid object lies under the point;
        // in both cases key 97 is set when no image was hit.
        if (SelectionOps.hitsTextArea(this.view, hitOffset, point, cellDirection, isTouchEvent)) {
            this.mvInfoCache.setClickCount(1);
            mivi.onTouchEnd(true);
            if (mouseOnImage == 0) {
                this.mvInfoCache.setKeyCode(97);
            }
            ShapeObject sh = WPShapeUtil.getSolidObjectByPoint(this.view, point);
            if (sh == null) {
                return;
            }
        } else {
            if (mouseOnImage == 0) {
                this.mvInfoCache.setKeyCode(97);
            }
        }

        // Then, in order: a default type size above 0 gives 44 (66 in vertical text), quick style
        // mode gives 45 (67 in vertical text), and a marker hit gives 40 (64 in vertical text).
        if (this.view.getWordInfo().getDefaultTypeSize() > 0) {
            mivi.setClickCount(cellDirection != 0 && cellDirection != 4 ? 66 : 44);
            mivi.onTouchEnd(true);
            return;
        }

        if (TextStyleControl.isQuickMode()) {
            mivi.setClickCount(cellDirection != 0 && cellDirection != 4 ? 67 : 45);
            mivi.onTouchEnd(true);
            return;
        }

        if (SelectionOps.hitsMarker(this.view, hitOffset, point)) {
            mivi.setClickCount(cellDirection != 0 && cellDirection != 4 ? 64 : 40);
            mivi.onTouchEnd(true);
            return;
        }
        if (this.view.getComponentType() == 0) {
            mivi.isDragging();
        }
        // Key 97 is set while dragging over no object, or over any object of layout type 4; the
        // click count keeps whatever was set above.
        ShapeObject shape = WPShapeUtil.getSolidObjectByPoint(this.view, point);
        if (mivi.isDragging() && shape == null
                || shape != null && shape.getLayoutType() == 4) {
            mivi.setKeyCode(97);
        }
    }

    /**
     * Returns 71 when the style manager reports the leaf at a_offset as italic within its
     * paragraph, otherwise 0; a missing leaf or paragraph gives 0.
     */
    private int getItalicFlag(long a_offset, Document2 a_doc) {
        Element2 leaf = a_doc.getLeaf(a_offset);
        Element2 paraloot = a_doc.getParagraph(a_offset);
        if (leaf != null && paraloot != null) {
            WPStyleManager a_sc = (WPStyleManager) a_doc.getAttributeStyleManager();
            if (a_sc.isItalic(leaf, paraloot)) {
                return 71;
            }
        }
        return 0;
    }

}
