/*
 * Sets up a SimpleTextView for editing presentation text, and works out which mouse type code a
 * pointer position should report. install picks a set-up path by the stored view type. Each path
 * runs initInstall, which attaches the key, action, status, mouse and delete-check managers and
 * fixes the display flags. loadMouse then sets the popup menu and the mouse handlers. The managers
 * are cached in the view's function table under string keys, so installing again on the same view
 * reuses the same instances. setMouseTypeInfo stores its result as the click count of a
 * MouseInputHandler that is created on first use and released by dispose.
 */
package emo.pg.ptext;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import app.layout.SimpleRootView;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.commonpg.PGRenderUtils;
import emo.graphics.GraphicsEditView;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.pg.model.Presentation;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.MouseState;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.CommentEditor;
import emo.wp.control.DeleteGuard;
import emo.wp.control.TextStyleControl;
import emo.wp.control.WPEditActions;
import emo.wp.control.WordControlBase;
import emo.wp.control.WpShortcutControl;
import emo.wp.model.WPStyleManager;
import emo.interfacekit.table.TableCellUtil;

import java.util.Hashtable;
import java.util.Locale;

public final class PGViewState extends WordControlBase {
	/**
	 * Default shortcut keys handed to the key manager in initInstall; the text-box path sets them
	 * a second time after initInstall.
	 */
	private static final int[] PGDEFAULTKEY = new int[] { 0, 'C' };
	/**
	 * 键盘映射表关键字
	 */
	private static final int[] PGDEFAULTKEY1 = new int[] { 0, 27, 0, 113, 0, 118, 0, 38, 0, 40, 0, 33, 0, 34, 0, 9,
			0, 8, 0, 36, 0, 35, 0, 10, 0, 155, 0, 39, 0, 37, 0, 39, 0, 37, 0, 38, 0, 38, 0, 40, 0, 40, 0, 525, 2, 48,
			2, 49, 2, 50, 2, 53, 2, 113, 2, 114, 2, 9, 2, 45, 2, 91, 2, 93, 2, 32, 2, 8, 2, 127, 2, 37, 2, 37, 2, 39,
			2, 39, 2, 38, 2, 38, 2, 40, 2, 40, 2, 36, 2, 35, 2, 10, 3, 69, 3, 68, 3, 75, 3, 84, 3, 67, 3, 86, 3, 79,
			3, 116, 3, 118, 3, 120, 3, 56, 3, 37, 3, 37, 3, 39, 3, 39, 3, 38, 3, 38, 3, 40, 3, 40, 3, 36, 3, 35, 3,
			45, 3, 33, 3, 34, 3, 44, 3, 46, 8, 88, 8, 112, 8, 114, 8, 118, 8, 120, 10, 67, 10, 68, 10, 70, 10, 73, 10,
			75, 10, 77, 10, 78, 10, 79, 10, 80, 10, 82, 10, 83, 10, 84, 10, 44, 8, 36, 8, 35, 8, 33, 8, 34, 8, 101, 9,
			49, 9, 57, 9, 65, 9, 68, 9, 84, 9, 77, 9, 78, 9, 112, 9, 37, 9, 39, 9, 38, 9, 40, 9, 61, 9, 45, 9, 107,
			9, 109, 1, 114, 1, 115, 1, 116, 1, 118, 1, 119, 1, 120, 1, 121, 1, 122, 1, 123, 1, 36, 1, 35, 1, 33, 1,
			34, 1, 38, 1, 38, 1, 40, 1, 40, 1, 8, 1, 9, 1, 10, 1, 37, 1, 37, 1, 39, 1, 39 };
	/**
	 * Created on demand by getMVInfo and released in dispose; setMouseTypeInfo writes its mouse
	 * type result into this handler's click count.
	 */
	private MouseInputHandler mvInfo;
	// 视图类型
	private int viewType;
	/**
	 * Kept beside the view passed to the base class; dispose sets it to null, so the install and
	 * mouse methods need a live view.
	 */
	private SimpleTextView word;

	/**
	 * 构造器，传入视图类型参数
	 * 
	 * @param word
	 * @param type
	 *            - 视图类型
	 */
	public PGViewState(SimpleTextView word, int type) {
		super(word);
		this.viewType = type;
		this.word = word;
	}

	/**
	 * Looks up the key manager under "EKeyManager" in the view's function table; when it is
	 * absent, a PKeyManager is created and stored there, so later calls on the same view get the
	 * same instance.
	 */
	private WpShortcutControl getKeyManager() {
		Hashtable ts = word.getFuncTable();
		WpShortcutControl keymanager = (WpShortcutControl) ts.get("EKeyManager");
		if (keymanager == null) {
			keymanager = new PKeyManager();
			ts.put("EKeyManager", keymanager);
		}
		return keymanager;
	}

	/**
	 * Same lazy lookup-or-create pattern as getKeyManager, under the key "PGActionManager".
	 */
	private WPEditActions getPGActionManager() {
		Hashtable ts = word.getFuncTable();
		WPEditActions actionManager = (WPEditActions) ts.get("PGActionManager");
		if (actionManager == null) {
			actionManager = new PGActionManager();
			ts.put("PGActionManager", actionManager);
		}
		return actionManager;
	}

	/**
	 * Same pattern under "SecurityCheck"; the guard is built for this view.
	 */
	private DeleteGuard getSecurityCheck() {
		Hashtable ts = word.getFuncTable();
		DeleteGuard guard = (DeleteGuard) ts.get("SecurityCheck");
		if (guard == null) {
			guard = new DeleteGuard(word);
			ts.put("SecurityCheck", guard);
		}
		return guard;
	}

	// 装入缺省视图
	private void initInstall() {
		// The inherited defaults run before the managers and flags below are set, so the settings
		// made here are the ones left in place.
		installDefault();
		installDefaultState();
		// For types 14 and 10, the presentation view of the document's host is requested; a null
		// host is skipped.
		if (viewType == 14 || viewType == 10) {
			SlideEditorHost host = PGRenderUtils.getPresentationFromSheet(word.getDocument());
			if (host != null) {
				host.getPresentationView();
			}
		}
		word.installStatusManager(getStatusManager());
		word.installActionManager(getPGActionManager());
		word.installMouseManager(word.getMouseManager());
		word.installKeyManager(getKeyManager());
		// Runs after installKeyManager, so the default keys go to the key manager in place at that
		// point.
		word.getKeyManager().setDefaultShortcutKey(PGDEFAULTKEY);
		word.setCheckManager(getSecurityCheck());

		word.setNeedAutoCorrect(true);
		word.setNeedAltSelect(false);
		word.setNeedCtrlSelect(false);
		word.setNeedTextClick(false);
		word.setNeedWheelScroll(false);
		word.setViewBackground(Color.white);
		word.setShowAllMark(0);
		word.setShowParaMark(0);
		word.setShowSpaceMark(0);
		word.setShowTabMark(0);
		word.getCaret().setCaretWidth(1.0F);
		word.setNeedShowNullParaList(true);
		word.getMouseManager().registerMouseHandler((byte) 10);
	}

	// 卸载缺省视图
	private void initUninstall() {
		// Undoes most of initInstall; only outlineViewDeinstall calls it, so in practice only type
		// 8 is ever uninstalled.
		word.uninstallRSManager();
		word.uninstallActionManager();
		word.uninstallMouseManager();
		word.uninstallKeyManager();
		word.setCheckManager(null);
		word.uninstallSpGmChecher(Locale.ENGLISH);
	}

	// 安装鼠标样式
	private void installMouseCursor() {
	}

	// 安装鼠标弹出菜单
	private void installPopupMenu() {
		// Popup menu id by view type: 8 gets 10, 11 gets 11, and 9, 10 and 14 get 12; any other
		// type keeps the menu already set.
		if (viewType == 8) {
			word.getMouseManager().showPopupMenu((byte) 10);
			return;
		}
		if (viewType == 11) {
			word.getMouseManager().showPopupMenu((byte) 11);
			return;
		}
		if (viewType == 10 || viewType == 9 || viewType == 14) {
			word.getMouseManager().showPopupMenu((byte) 12);
			return;
		}
	}

	private void loadMouse() {
		installMouseCursor();
		installPopupMenu();
		word.getMouseManager().onUnlockEvent((byte) 2);
		word.getMouseManager().registerAutoShapeMouse((byte) 2);
	}

	// 装入备注视图
	private void noteViewInstall() {
		initInstall();
		// Type 11 path: after the common install it selects popup menu 11 and attaches a new
		// SimpleRootView as child view 6 of the UI root view.
		word.getMouseManager().showPopupMenu((byte) 11);
		SimpleRootView noteview = new SimpleRootView(word.getUI().getView(), (short) 0, (short) 2);
		word.getUI().getView().setChildView((byte) 6, noteview);
	}

	// 卸载大纲视图
	private void outlineViewDeinstall() {
		initUninstall();
	}

	// 装入大纲视图
	private void outlineViewInstall() {
		initInstall();
	}

	// 装入ppt的文本框对象视图
	private void pgTextBoxViewInstall() {
		initInstall();
		word.getKeyManager().setDefaultShortcutKey(PGDEFAULTKEY);
	}

	@Override
	public void dispose() {
		// The handler is released once and then set to null, so a second dispose does nothing
		// more.
		word = null;
		if (mvInfo != null) {
			mvInfo.release();
			mvInfo = null;
		}
	}

	@Override
	public MouseInputHandler getMVInfo() {
		if (mvInfo == null) {
			mvInfo = new MouseInputHandler(word);
		}
		return mvInfo;
	}

	// 得到视图类型
	@Override
	public int getType() {
		return viewType;
	}

	// 装入视图
	@Override
	public void install() {
		// In conversion mode only the four mark flags are cleared; no managers or mouse handlers
		// are installed.
		if (MainControl.forEIOConvert) {
			word.setShowAllMark(0);
			word.setShowParaMark(0);
			word.setShowSpaceMark(0);
			word.setShowTabMark(0);
			return;
		}
		// Types 8 and 11 have their own paths; every other type, including 9, 10 and 14, takes the
		// text-box path, and loadMouse runs after all three.
		if (viewType == 8) {
			outlineViewInstall();
		} else if (viewType == 11) {
			noteViewInstall();
		} else {
			pgTextBoxViewInstall();
		}
		loadMouse();
	}

	// 装载自定义形状鼠标
	public void installAutoShapeMouse() {
		word.getMouseManager().registerAutoShapeMouse((byte) 2);
	}

	@Override
	public void setMouseTypeInfo(Point pt) {
		// -1 is set first and stays as the result whenever a check below returns early without
		// setting another value.
		if (word.getViewState() == null) {
			return;
		}
		MouseInputHandler mvInfo = getMVInfo();
		mvInfo.setClickCount(-1);
		// Non-editable views, and editable ones with no parent, stop here with -1.
		if (word.isEditable()) {
			if (word.getParent() == null) {
				return;
			}
			Presentation presentation = (Presentation) PGRenderUtils
					.getPresentationFromSheet(word.getDocument());
			if (presentation != null && presentation.getMediator() != null) {
				GraphicsEditView view = (GraphicsEditView) presentation.getMediator().getView();
				if (view != null) {
					view.getMouseEvent();
				}
			}
		} else {
			return;
		}
		Document2 doc = word.getDocument();
		// While mouse state is not inhibited and the active view is editing, table handling comes
		// first: an active FT state supplies its move state; otherwise, if the document has
		// tables, the point is located in the table and its mouse type is read. Any result other
		// than -1 is final.
		if (MouseState.getInhibit() == false && MainApp.getInstance().getActiveMediator().getView().isEditing()){
			int location = -1;
			if (word.getFTState() != null && word.getFTState().isActive()) {
				location = word.getFTState().getMoveState();
			} else if (word.getFTState() != null && emo.interfacekit.table.TableUtils.hasTables(doc)) {
				TableCellUtil.locate(pt.x, pt.y, word.getFTState().getTable(), word.getZoom());
				location = TableCellUtil.getMouseType(word, word.getFTState().getTable(), word.getFTState());
			}
			if (location != -1) {
				mvInfo.setClickCount(location);
				return;
			}
		}
		long pos = -1;
		// Any exception from hit testing ends the method with -1 left in place.
		try {
			pos = mvInfo.selectAtPoint(false);
		} catch (Exception ex) {
			return;
		}
		// 判断是否点中项目符号图标，这种情况应该直接返回
		LayoutView layout = word.getUI().getView().getChildView();
		// A hit on a bullet icon gives 11 before the position is checked, except for component
		// type 8.
		if (word.getComponentType() != 8 && PUtilities.isInBulletIcon(layout, pt)) {
			mvInfo.setClickCount(11);
			return;
		}
		if (pos < 0) {
			return; // 防止越界
		}
		if (doc.getIterator(pos) == null) // 判断在字的区域中才进行下面的操作
		{
			return;
		}
		Element2 root = doc.getSection(pos);
		if (root == null) {
			return;
		}

		STAttrStyleManager attrSet = (WPStyleManager) doc.getAttributeStyleManager();
		// The direction is taken from the table cell first and falls back to the section's
		// attribute. Directions 0 and 4 count as left-to-right; direction 2 later flips the
		// vertical comparisons.
		int direction = TableCellUtil.getTextDirection(word, pos);
		if (direction == -1) {
			direction = attrSet.getTextDirection(root);
		}
		boolean ltr = direction == 0
				|| direction == 4;
		// An active format painter overrides the hyperlink and selection checks.
		if (word.getWordInfo().getPainterMode() > 0) {
			// 44 for left-to-right text, 66 otherwise, and the touch is ended.
			mvInfo.setClickCount(ltr ? 44 : 66);
			mvInfo.onTouchEnd(true);
			return;
		}

		if (word.hasFocus() && TextStyleControl.isQuickMode()) {
			// Quick style mode on a focused view gives 45.
			mvInfo.setClickCount(45);
			mvInfo.onTouchEnd(true);
			return;
		}

		// Base value: 0 for left-to-right text or component types 8 and 11, 14 otherwise; the
		// hyperlink and selection checks below build on it.
		if (ltr || word.getComponentType() == 8
				|| word.getComponentType() == 11) {
			mvInfo.setClickCount(0);
		} else {
			mvInfo.setClickCount(14);
		}
		// 处理是否点中超链接
		Element2 leaf = doc.getLeaf(pos);
		// A leaf with a non-zero target attribute counts as a link: base 0 becomes 40 and base 14
		// becomes 64, and the selection check is skipped.
		boolean isTarget = (leaf != null ? attrSet.getTarget(leaf.getAttributes()) : 0) != 0;
		if (isTarget) {
			mvInfo.setClickCount(mvInfo.getClickCount() == 0 ? 40
					: 64);
			return;
		}
		// 在原来的选择区域
		boolean inSelection = false;
		// selends[0] holds the number of ranges, and range j spans selends[2j] to selends[2j+1].
		// For example, count 1 with 5 and 12 puts pos 8 inside, while pos 5 or 12 is decided by
		// the caret rectangle.
		long selends[] = word.getSelectionArray();
		if (selends != null) {
			for (int j = 1; j <= (int) selends[0]; ++j) {
				long selst = selends[2 * j];
				long seled = selends[2 * j + 1];
				if ((selst != seled) && (pos > selst && pos < seled)) {
					inSelection = true;
				} else {
					inSelection = false;
				}
				if (!inSelection) {
					// At a boundary of a non-empty range the caret rectangle decides. At the
					// start, the point must lie past it: right of x for left-to-right text, above
					// y for direction 2, below y otherwise. At the end the tests are reversed. If
					// modelToView fails, the boundary counts as outside.
					if ((selst != seled) && (pos == selst || pos == seled)) {
						Rectangle stread = null;
						try {
							stread = word.modelToView(pos, false);
						} catch (Exception ex) {
						}
						boolean fround = direction == 2;
						if (stread != null) {
							if (pos == selst) {
								if (ltr ? pt.x > stread.x : (fround ? pt.y < stread.y : pt.y > stread.y)) {
									inSelection = true;
								}
							}
							if (!inSelection && pos == seled) {
								if (ltr ? pt.x < stread.x : (fround ? pt.y > stread.y : pt.y < stread.y)) {
									inSelection = true;
								}
							}
						}
					}
				}
				if (inSelection) {
					break;
				}
			}
		}
		// Inside any selection range the result becomes 1, replacing the 0 or 14 base value.
		if (inSelection) {
			mvInfo.setClickCount(1);
		}
	}

	public void setType(int t) {
		// Changes only the stored type; the installed managers and menus stay as they are until
		// install or uninstall runs again.
		this.viewType = t;
	}

	@Override
	public void uninstall() {
		// Only type 8 is torn down; other types leave their managers installed.
		if (viewType == 8) {
			outlineViewDeinstall();
		}
	}

}
