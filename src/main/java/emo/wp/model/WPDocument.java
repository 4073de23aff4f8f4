package emo.wp.model;

import app.content.ContentHolder;
import doc.model.api.AreaDirector;
import doc.model.api.AttributeSet2;
import doc.model.api.BidiStrategy;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;
import doc.model.api.Element2;
import doc.model.api.Interruptible;
import doc.model.api.LayoutInfo;
import doc.model.api.PositionTracker;
import doc.model.api.RawDocument;
import doc.model.api.UndoListener;
import app.editor2.CheckerController;
import app.editor.control.DocumentHolder;
import app.editor.control.SelectionController;
import app.editor.control.ZoomController;
import layout.view.FloatRectangle;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import app.doc.util.ShortTableSearch;
import app.solid.ViewZoomSetting;
import app.util.ErrorLogger;
import app.layout.LayoutManager;
import app.layout.SelectionHelper;

import com.cydetia.swing.event.EventListenerList;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.commonobj.TableDefaults;
import app.commonobj.style.PositionMap;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.graphics.smartart.SmartArtManager;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AccessCache;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.BidiRunCache;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SectionAreaDirector;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.TextRun;
import emo.simpletext.model.TextRunBuffer;
import emo.simpletext.model.UndoEvent;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.model.undo.WPUndoManager;
import emo.simpletext.view.DocAttrs;
import emo.system.link.ClipItem;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.model.clip.ClipItemCallback;
import emo.wp.model.clip.ClipItemHandler;
import emo.wp.model.undo.DocAttrUndo;
import emo.wp.model.undo.DocumentEventEdit;
import emo.wp.model.undo.InsertStringEdit;
import emo.wp.model.undo.LeafAttrUndo;
import emo.wp.model.undo.ParaAttrUndo;
import emo.wp.model.undo.RemoveStringEdit;
import emo.wp.model.undo.ReplaceTextEdit;
import emo.wp.model.undo.SectionAttrUndo;
import emo.wp.model.undo.ShapeMoveEdit;
import emo.wp.model.undo.StyleUndoEdit2;
import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.PasteLinkRefresher;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Vector;

/**
 * 文本文档处理实现类
 */
public class WPDocument implements RawDocument, AttributeSet2, Cloneable, TextFunction {

	public static transient boolean fc124_isConverting124Doc;

	private static final boolean isInstantSave = false;

	private static final Object[] NULL_ARRAY = new Object[0];

	private AccessCache[] accessCache;

	/** For synchronnizing the access of RawDocument. */
	private Thread accessChecker;

	/** 文档属性所引用的属性常量池的常量序号。 */
	private int attrIndex;

	private boolean canUpdateOldDoc;

	/** The thread currently writing this document */
	private Thread currWriter;

	private ClipItemCallback decorator;

	private byte docType;

	private transient boolean fc124_isAdjustCoordinate;

	private ArrayList<Table> ftList;

	private transient TextFunction[] functions;

	/** Handlers which is associative to accomplish some task(s). */
	private DocumentHolder[] handlers;

	private boolean hasOldDocDot;

	private boolean isBarAlignRemove;

	private boolean isCutRemove;

	private boolean isDataValid;

	private boolean isDocAttrIO;

	private boolean isFTStructureCopy;

	private boolean isFrameCopy;

	private transient boolean isHideInkMark;

	private boolean isHtmlTowp;

	private transient boolean isNoTrackWarning;

	public boolean isOpen;

	private boolean isPrintConstructDoc;

	private boolean isRemoveCrossPara;

	private boolean isStopPosition;

	/** 监听器中是否发生了文档修改 */
	private boolean notifyingListeners;

	/** The number of threads with arbitration to read this document. */
	private int numReaders;

	/** The number of threads with arbitration to write this document */
	private int numWriters;

	private long oldDocDot;

	private long oldDocMark;

	private boolean pasteNewStyle;

	private ProxyDocument proxyDocument;

	private DoorsSheet printAuxSheet;

	// 文档打印专用，引用原文档
	private WPDocument printOriginalDoc;

	private WPShapeView shapeView;

	private transient ShapeObject[] sourceOnShapeEvent;

	private boolean stopStructEvent;

	private ChangeEvent structEvent;

	private boolean supportFt;

	private boolean supportPageNum;

	private boolean supportTrackChange;

	private ArrayList<WPDocument> synchDoclist;

	private UndoListener undoListener;

	private int undoflags;

	private PasteLinkRefresher updateManager;

	private int revisionViewMode = -1;

	private EventListenerList listenerList = new EventListenerList();

	private LayoutInfo[] iterators = new LayoutInfo[2];

	private boolean isDelFuncData = true; //复制字段id时是否删除字段数据

	private transient Object[] areaDires = WPDocument.NULL_ARRAY;

	private transient boolean canEditByZeroFlag = true;

	public transient boolean needFindInk = true;

	private boolean fieldNeedUpdate = false;

	private long equPasteArea = -1L;

	private boolean reCalcWords = true;

	private int contentType;

	public transient boolean isFCDocument;

	private DoorsSheet mainSheet;

	private DoorsSheet auxSheet;

	SharedAttrLib attrLib;

	protected WPStyleManager attributePool;

	private DocDataHelper positionManager;

	private BidiStrategy bidiStrategy;

	private DocTrackers trackers;

	private RevisionAttrHandler trackChange;

	private PositionMap positionManager2;

	private transient boolean errorDoc;

	public WPDocument() {
	}

	public WPDocument(DoorsSheet soffice) {
		this(soffice, 0);
	}

	public WPDocument(DoorsSheet soffice, int contentType) {
		this(soffice, contentType, null);
	}

	public WPDocument(DoorsSheet soffice, int contentType, LayoutInfo iterator) {
		try {
			this.writeLock(); // lock when doc's construct

			this.contentType = contentType == -1 ? 0 : contentType;
			this.isFCDocument = contentType == -1;
			// 初始化sheet
			boolean isDataSheet = soffice.getType() == 1;
			this.mainSheet = isDataSheet ? soffice.getMainSheet() : soffice;
			this.auxSheet = isDataSheet ? soffice : soffice.getAuxSheet();
			this.getSysSheet().setProtectMustSave(true);

			this.attrLib = soffice.getParent().getSharedAttrLib();

			TextUtils2.setupIterators(this.contentType, this);

			// 创建常量池。
			this.attributePool = new WPStyleManager(this, this.contentType);

			this.positionManager = DocDataHelper.create(this);

			this.bidiStrategy = BidiRunCache.acquire(this.mainSheet);

			this.trackers = new DocTrackers(this);

			if (contentType != -1 && !fc124_isConverting124Doc) {
				TextUtils2.initDocumentIterator(this, contentType);
			}

			initTkCh(this.contentType);
			this.addDocTracker(TextUtils2.createElement(this.contentType, this), (byte) 0);
			// 初始化文档属性
			this.initDocAttr(soffice, this.contentType);

			this.setSupportFt();
			// 将132修订数据移到131
			if (!isBeanComponent(this.contentType)) {
				cf132to131();
			}
			// Model中所有的段落的结束offset
			initParaStructure();

			if (contentType == 0 || contentType == 2 || contentType == 1) {
				this.initZoom();
			}

			if (TextControl.isWordType(this.contentType)) {
				saveDefaultAttr();
			}

			if (contentType == -1 && trackChange == null || isTrackRevisions() && trackChange == null) {
				trackChange = new RevisionAttrHandler(this);
				addDocTracker(trackChange, trackChange.getTrackType());
			}
			positionManager2 = PositionMap.create(this.getSysSheet());

			if (soffice.getParent().isDirty() || 265537 == soffice.getID() || errorDoc) {
				ParagraphUtil.initParagraphs(soffice.getMainSheet(), this);
				if (errorDoc) {
					setFieldNeedUpdate(true);
					errorDoc = false;
				}
			}
			if (isSupportFt() && ElementUtil.getColumnCount(auxSheet, 89) > 0) {
				TableUtils.loadTables(this);
				repairDoc(this, this.contentType);
			}
			setSupportModule(this.contentType);

			// 用于计算范围的缓冲
			if (TextControl.isWordType(this.contentType)) {
				createAccessCache(6);
			}

			this.addDocumentListener(SmartArtManager.getInstance());
		} finally {
			this.writeUnlock();
			this.getSysSheet().setProtectMustSave(false);
		}
	}

	private synchronized void accessLock() {
		try {
			while (accessChecker != null) {
				if (Thread.currentThread() == accessChecker) {
					throw new IllegalStateException("对不起，违法了IDocTacker不允许调用IMutalbeDocument " + "的API的规则。");
				}
				wait();
			}
			accessChecker = Thread.currentThread();
		} catch (InterruptedException ie) {
			ErrorLogger.logException("WP235018", new Exception("调用IMutableDocumentAPI失败"));
		}
	}

	private synchronized void accessUnlock() {
		accessChecker = null;
		notifyAll();
	}

	private synchronized <T extends AreaDirector> void addAreaDirectorImp(Class<T> cls, AreaDirector dir) {
		if (dir == null) {
			return;
		}

		if (!cls.isInstance(dir)) {
			return;
		}

		Object[] areas = this.areaDires;
		if (areas == NULL_ARRAY) {
			this.areaDires = new Object[] { cls, dir };
		} else {
			for (int i = areas.length - 2; i >= 0; i -= 2) {
				Object entry = areas[i];
			}

			int size = this.areaDires.length;
			Object[] objects = new Object[size + 2];
			System.arraycopy(this.areaDires, 0, objects, 0, size);
			objects[size] = cls;
			objects[size + 1] = dir;
			this.areaDires = objects;
		}
	}

	/**
	 * 检查是否需要将后一段落合并到前一段落上。
	 */
	private void backJoinParaEdit(long offset, long len, ChangeEvent evt) {
		if (!getIterator(offset).isRemoveJoinPre(offset, len, evt, (short) 111)) {
			return;
		}

		Element2 para0 = getParagraph(offset);
		long end = getAreaEndOffset(offset);
		long off2 = offset + len;
		Element2 para1 = getParagraph(end > off2 ? off2 : end - 1);
		if (para0 != para1) {
			long so0 = para0.getStartOffset(this), so1 = para1.getStartOffset(this), eo1 = para1.getEndOffset(this);
			boolean r1 = so0 == offset;
			boolean r2 = so1 == off2;
			boolean r3 = eo1 == off2;
			if (!(r1 && (r2 || r3)) && !ElementFactory.hasSameAttrs(para0, para1)) {
				if (getUndoFlag()) { // 段落属性撤消
					fireUndoableEditUpdate(new ParaAttrUndo(this, para1, offset, 0L));
				}
			}
		}
	}

	/**
	 * 将132文档的修订数据元素数据转到131的存储格式下.
	 */
	private void cf132to131() {
		if (auxSheet != null && ElementUtil.getObject(auxSheet, 1, 6) != null) {
			try {
				Class<?> c = Class.forName("emo.wp.cf.TextP132to131");
				Class[] paraType = { DoorsSheet.class, Document2.class };
				Object[] paras = { mainSheet, this };
				c.getConstructor(paraType).newInstance(paras);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void checkBidiAttribute(DoorsSheet auxSheet) {
		if (attributePool.getDocLanguageType(this) == 1) {
			final Boolean bidi = Boolean.TRUE;
			if (!bidi.equals(ElementUtil.getObject(auxSheet, 1, 5))) {
				ElementUtil.setObject(this, auxSheet, 1, 5, bidi);
			}
		}
	}

	/**
	 * 检查 offset 的有效性。
	 */
	private long checkOffset(long offset) {
		long value = 0;
		if (offset < value) {
			value = 0;
		} else {
			long end = getAreaEndOffset(offset);
			if (offset >= end) {
				value = end - 1;
				value = value > 0 ? value : 0;
			} else {
				value = offset;
			}
		}
		return value;
	}

	private void createAccessCache(int len) {
		len = 6;
		accessCache = new AccessCache[len];
	}

	private void dump(Element2 e, int indentAmount) {
		long endIndex = e.getEndIndex(this);
		long startIndex = e.getStartIndex(this);
		long i = startIndex;
		Element2 child;
		while (i <= endIndex) {
			child = e.getChildOfIndex(this, i);
			if (child.getType(this) == 3) {
				indent(indentAmount);
				System.out.print("para1" + child);
				DoorsSheet sheet = e.getSheet(this);
				int cellCount = ElementUtil.getColumnCount(sheet, (int) i);
				for (int j = 1; j < cellCount; j++) {
					System.out.print("][Run:" + ElementUtil.getElement(sheet, (int) i, j));
				}
				System.out.println();
			} else {
				dump(child, indentAmount + 2);
			}
			i = e.getNextIndex(this, i);
		}
	}

	/**
	 * 计算范围时采用缓存的数据。
	 */
	private AccessCache getAccessCache(long offset) {
		if (accessCache == null) {
			return null;
		}

		int index = (int) (offset >> 60);
		if (index < 0 || index > 5) {
			return null;
		}

		if (accessCache[index] == null) {
			accessCache[index] = new AccessCache();
		}

		return accessCache[index];
	}

	@SuppressWarnings("unchecked")
	private <T extends AreaDirector> T getAreaDirectorImp(Class<T> cls) {
		Object[] areas = areaDires;
		for (int i = areas.length - 2; i >= 0; i -= 2) {
			if (areas[i] == cls) {
				return (T) areas[i + 1];
			}
		}

		return null;
	}

	private long getHiddenTextLen(AttributeSet2 parentAS, AttributeSet2 eleAs, DocAttrs printAttrs, long len) {
		if (attributePool.isHiddenForView(eleAs, parentAS, printAttrs, true)) {
			return len;
		}
		if (attributePool.isFieldHidden(eleAs)) {
			return len;
		}
		return 0;
	}

	/**
	 * 根元素最后一个段落的结束偏移。
	 */
	private long getRootEndOffs(Element2 root) {
		long index1;
		long index2;
		Element2 elt;
		long endOffs = 0;
		if (root == null) {
			return 0;
		}
		index1 = root.getEndIndex(this);
		index2 = root.getStartIndex(this);
		while (index1 >= index2) {
			elt = root.getChildOfIndex(this, index1);
			if (elt == null) {
				index1 = root.getPrevIndex(this, index1);
				continue;
			}

			if (elt.getType(this) == 3) {
				endOffs = ((ParagraphElement) elt).getStartOffset(this)
						+ ParagraphUtil.getParaTextLength(this, root.getSheet(this), (int) index1);
				break;
			} else {
				endOffs = getRootEndOffs(elt);
				break;
			}
		}
		return endOffs;
	}

	private final void indent(int indentAmount) {
		for (int j = 0; j < indentAmount; j++)
			System.out.print("  ");
	}

	private void initDocAttr(DoorsSheet sheet, int docType) {
		if (!(sheet.getDoorsUnit(1, 0) instanceof Integer)) {
			return;
		}
		Integer obj = null;
		if (isDocAttrIO) {
			obj = (Integer) sheet.getDoorsUnit(1, 0);
		}

		short emptyarray[] = {};

		this.attrIndex = obj != null ? obj.intValue() : this.attributePool.addAttrToPool(emptyarray, 268435467);

		if (isDocAttrIO) {
			WPStyleManager.setWPSheetData(this, getSysSheet(), 1, 0, new Integer(this.attrIndex));
		}
		this.attrLib.updateAttrRef(-1, -1, -1, 268435467, this.attrIndex, this.getSysSheet().getID());
		checkBidiAttribute(sheet.getAuxSheet());
	}

	private void initParaStructure() {
		int cnt;
		Element2 elt;
		if (mainSheet.getAppType() != 0) {
			for (int i = 0; i < 5; i++) {
				elt = getRoot(i * 1152921504606846976L);
				if (elt != null) {
					if (errorDoc) {
						break;
					}
					addParaEndOffset(this, elt);
				}
			}
		}

		cnt = ElementUtil.getColumnCount(auxSheet, 23);
		for (int i = 0; i < cnt; i++) {
			elt = ElementUtil.getElement(auxSheet, 23, i);
			if (elt != null) {
				if (errorDoc) {
					return;
				}
				addParaEndOffset(this, elt);
			}
		}
	}

	private void initTkCh(int docType) {
		isDocAttrIO = (docType != 12 && docType != 7 && docType != 19 && docType != 6
				&& getSysSheet().getAppType() != 0);
		if (isDocAttrIO && ElementUtil.getObject(getSysSheet(), 19, 3) == null) {
			int[] ps = SheetOptions.getPrintSettings();
			WPStyleManager.setWPSheetData(this, getSysSheet(), 19, 3, ps);
		}
	}

	private void initZoom() {
		ViewZoomSetting tmpZoomSetting = getZoomDate();
		if (tmpZoomSetting != null) {
			ESimpleAttributeSet tmpEAS = new ESimpleAttributeSet();
			attributePool.setPageViewZoom(tmpEAS, tmpZoomSetting);
			short tmpS[] = attributePool.addAttrToShortArray(getAttributes(this), tmpEAS);
			this.setAttrsID(attributePool.addAttrToPool(tmpS, 268435467));
		}
	}

	private void insertUpdate(long offset, long len, Element2[] vals, int type, ChangeEvent changes) {
		TextModelUtil.INSTANCE.applyInsert(offset, len, vals, type, changes);
		bidiStrategy.reverseBidi(this, offset, len, true);
	}

	private void insertUpdate(long offset, long len, Element2[] vals, ChangeEvent changes) {
		insertUpdate(offset, len, vals, -2, changes);
	}

	/**
	 * 递归修复根元素中各段落的结束偏移，无法修复时标记为错误文档。
	 */
	private void interatorRoot(Element2 root, long[] endOffs) {
		long index1;
		long index2;
		Element2 elt;
		if (root == null) {
			return;
		}
		index1 = root.getEndIndex(this);
		index2 = root.getStartIndex(this);
		for (; index1 >= index2; index1 = root.getPrevIndex(this, index1)) {
			elt = root.getChildOfIndex(this, index1);
			if (elt == null || elt.getType(this) != 3
					|| attributePool.getParaSpecialType(elt.getAttributes()) == 0) {
				if (elt == null || elt.getType(this) != 0
						&& attributePool.getParaSpecialType(elt.getAttributes()) != 0) {
					interatorRoot(elt, endOffs);
					continue;
				}

				TableElement tableElt = TableUtils.getTableOfElement(elt, this);

				if (tableElt != null) {
					DoorsSheet sheet = root.getSheet(this);
					if (!(sheet.getElement((int) index1, 1) instanceof Text)) {
						sheet.delCellObject((int) index1, 1);
					}
				}

				if (tableElt != null && TableUtils.getWorkBook(this) != null
						&& TableUtils.getSheetByID(this, tableElt.getSheetID()) != null) {
					interatorRoot(elt, endOffs);
					continue;
				}

				int prop = ShortTableSearch.findValue(elt.getOtherAttr(), 16048);
				// 清除段落特殊类型属性
				ESimpleAttributeSet tempSet = new ESimpleAttributeSet();
				attributePool.setParaSpecialType(tempSet, Integer.MIN_VALUE);
				elt.setAttrsID(attributePool.addAttrToElement(elt, null, tempSet), this);
				attributePool.resetAttrMemory();
				if (elt.getOtherAttr() != null) {
					elt.setOtherAttr(null);
					ElementUtil.setObject(this, getAuxSheet(), 89, prop, null);
				}
			} else {
				ParagraphElement para = (ParagraphElement) elt;
				long temp = para.getStartOffset(this);
				// 段落长度是否正确。
				if (ParagraphUtil.getParaTextLength(this, root.getSheet(this), (int) index1) == endOffs[0] - temp) {
					para.setEndOffs(endOffs[0]);
					endOffs[0] = temp;
					continue;
				}
			}
			errorDoc = true;
		}
	}

	private boolean isBeanComponent(int docType) {
		return docType == 15 || docType == 16 || docType == 17 || docType == 18;
	}

	private boolean isLoginSynch(Document2 doc) {
		return synchDoclist != null && synchDoclist.size() != 0 && synchDoclist.indexOf(doc) != -1;
	}

	private void preRemoveFucUpdate(DocumentEvent chevt) {
		long offset = chevt.getOffset();
		long range = chevt.getLength();
		if (ElementFactory.getAreaType(offset) == 0) {
			TextUtils2.clearNoteRange(this, offset, range);
			TextUtils2.updateHeaderRange(this, offset, range);
		}
	}

	private final synchronized void readLock0(int mode) {
		try {
			// 等待现在的writelock的释放。
			while (currWriter != null) {
				if (currWriter == Thread.currentThread()) {
					if (mode == 2) {
						setDataValid(true);
					}
					return;
				}
				wait();
			}
			if (mode == 2) {
				setDataValid(true);
			}
			numReaders += 1;
		} catch (InterruptedException e) {
			ErrorLogger.logException("WP235019", new Exception("获去Document读请求失败。"));
		}
	}

	private final synchronized void readUnlock0(int mode) {

		if (currWriter == Thread.currentThread()) {
			if (mode == 2) {
				setDataValid(false);
			}
			return;
		}

		if (numReaders <= 0) {
			ErrorLogger.logException("WP235020", new Exception("调用读锁定的写法不配对。"));
		}
		numReaders -= 1;
		if (mode == 2) {
			setDataValid(false);
		}
		notifyAll();
	}

	private void removeUpdate(long offset, long len, ChangeEvent chg) {
		TextModelUtil.INSTANCE.applyRemove(offset, len, chg);
		bidiStrategy.resolveBidi(this, offset, len, true);
	}

	private void repairDoc(Document2 docImpl, int con) {
		if (TextControl.isWordType(con)) {
			ComposeElement section = (ComposeElement) docImpl.getSectionElement(docImpl.getSectionCount() - 1);
			if (section == null) {
				return;
			}
			int index = section.getEndRow();
			Element2 para = (Element2) section.getSheet().getElement(index, 0);

			if (para.getType(docImpl) == 0) {
				Element2[] oldItems = new Element2[0];
				long start = docImpl.getLength(0);
				Element2[] newItems = new Element2[1];

				newItems[0] = ElementFactory.createParagraph(docImpl, null, start, start + 1);
				replace(section, docImpl, section.getEndRow() + 1, 0, 1, oldItems, newItems);

				ElementFactory.insertSection(docImpl, 101, docImpl.getSectionCount() - 1, 1, false);

				newItems = new Element2[1];
				newItems[0] = ElementFactory.newText(docImpl, null, new char[] { '\n' });
				replace(section, docImpl, section.getEndRow(), 1, 0, oldItems, newItems);
			}
		}
	}

	private void replace(ComposeElement section, Document2 docImpl, int start, int mode, int remove,
			Element2[] oldItems, Element2[] newEles) {
		DoorsSheet sheet = section.getSheet();

		if (remove == 0) {
			ElementUtil.replaceElements(docImpl, sheet, start, mode, oldItems.length, newEles);
		} else if (remove == 1) {
			ElementUtil.replaceElementsInElement(section, docImpl, sheet, start, oldItems.length, newEles);
		}
	}

	private void saveDefaultAttr() {
		if (ShortTableSearch.findValue(getAttributes(this), -372) == Integer.MIN_VALUE) {
			ESimpleAttributeSet eas = new ESimpleAttributeSet();
			attributePool.setDocFullAngleHalfAngle(eas, AttributeUtil.getDefaultValue(-372, contentType) == 1);
			short[] defaultattr = attributePool.addAttrToShortArray(getAttributes(this), eas);
			this.setAttrsID(attributePool.addAttrToPool(defaultattr, 268435467));
		}
	}

	private void setDataValid(boolean isValid) {
		isDataValid = isValid;
		if (accessCache != null) {
			for (int i = accessCache.length - 1; i >= 0; i--) {
				if (accessCache[i] != null) {
					accessCache[i].clear();
				}
			}
		}
	}

	private void setSupportModule(int contentType) {
		supportTrackChange = contentType >= 0 && contentType <= 5;
		supportPageNum = contentType >= 0 && contentType <= 5;
	}

	@Override
	public void onChangeA(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onChangeA(offset, len);
		}
	}

	@Override
	public void onInsertA(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onInsertA(offset, len);
		}
	}

	@Override
	public void onRemoveA(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onRemoveA(offset, len);
		}
	}

	public void accessUnlockInRevision() {
		accessChecker = null;
	}

	@Override
	public void addDocTracker(Interruptible add, byte type) {
		if (add == null) {
			return;
		}
		trackers.addDocTracker(add, type);
	}

	@Override
	public void addDocumentListener(DocumentListener listener) {
		getEventListenerList().add(DocumentListener.class, listener);
	}

	/**
	 * 添加文本编辑时触发的监听事件。
	 *
	 * @param function
	 *            the listener object
	 */
	public void addFunction(TextFunction function) {
		if (functions == null) {
			functions = new TextFunction[] { function };
		} else {
			for (int i = functions.length - 1; i >= 0; i--) {
				if (functions[i] == function) {
					return;
				}
			}
			int oldLen = functions.length;
			TextFunction[] tempFunctions = new TextFunction[oldLen + 1];
			System.arraycopy(functions, 0, tempFunctions, 0, oldLen);
			tempFunctions[oldLen] = function;
			functions = tempFunctions;
		}
	}

	@Override
	public void addHandler(int hType, DocumentHolder hdr) {
		if (handlers == null) {
			handlers = new DocumentHolder[26];
		}
		handlers[hType] = hdr;
	}

	/**
	 * 修复一个根元素下各段落的结束偏移。
	 */
	@Override
	public void addParaEndOffset(Document2 docImpl, Element2 para) {
		if (para == null) {
			return;
		}
		final long[] endOffs = new long[1];
		endOffs[0] = ((WPDocument) docImpl).getRootEndOffs(para);
		((WPDocument) docImpl).interatorRoot(para, endOffs);
	}

	/**
	 * add style to document.
	 *
	 * @param defaultAttributes
	 *            style attributes.
	 * @param name
	 *            new style name.
	 * @param styleType
	 *            style type.
	 */
	@Override
	public int addStyle(ESimpleAttributeSet defaultAttributes, String name, int styleType) {
		int t = -1;
		short[] attr = defaultAttributes.getAttributes(this);
		t = attributePool.addStyle(attr, name, styleType);
		if (getUndoFlag()) {
			StyleUndoEdit2 editRun = new StyleUndoEdit2(this, 3, null, name, -1, styleType, null, attr, null, null);
			fireUndoableEditUpdate(editRun);
		}
		return t;
	}

	/**
	 * Adds an undoable edit listener.
	 *
	 * @param listener
	 *            the listener object
	 */
	@Override
	public void addUndoListener(UndoListener listener) {
		if (listener == null) {
			return;
		}
		EventListener[] t = listenerList.getListeners(UndoListener.class);
		for (int i = 0; i < t.length; i++) {
			if (t[i].equals(listener)) {
				return;
			}
		}
		for (int i = 0; i < t.length; i++) {
			removeUndoListener((UndoListener) t[i]);
		}
		getEventListenerList().add(UndoListener.class, listener);
		undoListener = listener;
	}

	@Override
	public void onChangeB(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onChangeB(offset, len);
		}
	}

	@Override
	public void onInsertB(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onInsertB(offset, len);
		}
	}

	@Override
	public void onRemoveB(long offset, long len) {
		if (functions == null) {
			return;
		}
		for (int i = 0; i < functions.length; i++) {
			functions[i].onRemoveB(offset, len);
		}
	}

	@Override
	public void changeCase(long start, long length, final int flag) {
		try {
			accessLock();
			trackers.changeCase(start, length, flag);
		} finally {
			accessUnlock();
		}
	}

	/**
	 * A method to change this RawDocument's workSheet.
	 *
	 * @param workSheet
	 *            another workSheet to use.
	 */
	@Override
	public void changeSheet(DoorsSheet workSheet) {
		boolean isDataSheet = workSheet.getType() == 1;
		this.mainSheet = isDataSheet ? workSheet.getMainSheet() : workSheet;
		this.auxSheet = isDataSheet ? workSheet : workSheet.getAuxSheet();
		this.attrLib = workSheet.getParent().getSharedAttrLib();

		TextUtils2.setupIterators(this.contentType, this);

		((WPShapeMediator) getHandler(2)).setCustomAttr();
	}

	public void checkEditForSpGmFlag(long offset, long len, String sText, ClipItem cliper) {
		if (getEditor() != null) {
			CheckerController checker = getEditor().getChecker();
			if (checker != null && checker instanceof EngSpGmChecker) {
				if (!SheetOptions.isShowTips() && !SheetOptions.isShowCellBorders()) {
					if (((EngSpGmChecker) checker).isOpenSpGmFlag()) {
						return;
					}
				}
				((EngSpGmChecker) checker).checkEditForSpGmFlag(offset, len, sText, cliper);
			}
		}
	}

	/**
	 * 为打印复制一个文档,内部储存数据不变,其它重新生成.
	 *
	 * @return 克隆打印文档
	 */
	public Object cloneForPrint(boolean isSubThread) {
		try {
			WPDocument cloneDoc = (WPDocument) super.clone();
			cloneDoc.handlers = new DocumentHolder[26];
			cloneDoc.handlers[2] = this.handlers != null ? this.handlers[2] : null;
			cloneDoc.currWriter = null;
			cloneDoc.accessChecker = null;
			cloneDoc.numReaders = 0;
			cloneDoc.currWriter = null;
			cloneDoc.numWriters = 0;
			cloneDoc.attributePool = new WPStyleManager(cloneDoc, getContentType());
			cloneDoc.trackers = new DocTrackers(cloneDoc);
			cloneDoc.revisionViewMode = -1;
			cloneDoc.trackChange = new RevisionAttrHandler(cloneDoc);
			cloneDoc.addDocTracker(cloneDoc.trackChange, cloneDoc.trackChange.getTrackType());
			// 设置文档类型
			cloneDoc.setDocType(!isSubThread ? (byte) 1 : (byte) 2);
			cloneDoc.printOriginalDoc = this; // 缓存原文档

			return cloneDoc;
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	/**
	 * 关闭打印专用文档
	 */
	public void closeForPrint() {
		if (attributePool != null) {
			attributePool.closeForPrint();
		}
		currWriter = null;
		accessChecker = null;
		attributePool = null;
		printOriginalDoc = null;
	}

	@Override
	public ContentHolder copy(long offset, long length, DoorsWorkbook book) {
		ClipItemHandler cop = WPClipHelper.getClipOperator(this, (short) 111);
		return cop.copy(this, offset, length, book);
	}

	@Override
	public ContentHolder copy(DoorsWorkbook dataBinder, ComposeElement composeElt) {
		ClipItemHandler cop = WPClipHelper.getClipOperator(this, (short) 111, 3);
		return cop.copy(this, composeElt.getStartOffset(this), composeElt.getLength(this), dataBinder);
	}

	@Override
	public void copy(long offset, long length, ClipItem clipItem) {
		copy(new long[] { offset, offset + length }, clipItem);
	}

	@Override
	public void copy(long[] texts, ClipItem clipItem) {
		try {
			accessLock();
			trackers.copy(texts, clipItem);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public synchronized int createPosition(long offset, boolean qualifier) {
		return getPM().findMark(offset, qualifier);
	}

	@Override
	public ChangeEvent createSpecialEvent(Document2 document, long offset, long length, int type, int size) {
		return new ChangeEvent(document, offset, length, type, size);
	}

	@Override
	public void cut(long offset, long length, ClipItem clipItem) {
		cut(new long[] { offset, offset + length }, clipItem);
	}

	public void cut(long[] signs, final ClipItem clipItem) {
		setCutRemove(true);
		copy(signs, clipItem);
		for (int i = signs.length - 1, j; (j = i - 1) >= 0; i = j - 1) {
			long offset = signs[j];
			long length = signs[i] - signs[j];
			long areaOffset = getIterator(offset).getAreaStartOffset(this, offset);
			long areaEndOffset = getIterator(offset).getAreaEndOffset(this, offset);
			if (length <= 0 || length >= areaEndOffset - areaOffset) {
				length -= 1;
			}
			setCutRemove(true);
			remove(offset, length);
		}
		setCutRemove(false);
		clipItem.setCut(true);
	}

	@Override
	public void dispose() {

		SmartArtManager.resetFor(this);

		if (synchDoclist != null) {
			synchDoclist.clear();
			synchDoclist = null;
		}

		if (listenerList != null) {
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				listeners[i] = null;
				listeners[i + 1] = null;
			}
			listenerList = null;
		}

		currWriter = null;
		accessChecker = null;

		if (iterators != null) {
			for (int i = 0; i < iterators.length; i++) {
				if (iterators[i] != null) {
					iterators[i].dispose();
				}
				iterators[i] = null;
			}
			iterators = null;
		}

		if (bidiStrategy != null) {
			BidiRunCache.release(mainSheet, (BidiRunCache) bidiStrategy);
			TextRun.clearPool();
		}
		bidiStrategy = null;

		if (attributePool != null) {
			attributePool.dispose();
		}
		attributePool = null;

		if (positionManager != null) {
			positionManager.release();
		}
		positionManager = null;

		if (trackChange != null) {
			trackChange.dispose();
			trackChange = null;
		}

		if (trackers != null) {
			trackers.dispose();
			trackers = null;
		}

		if (handlers != null && handlers.length > 0) {
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i] != null) {
					handlers[i].dispose();
					handlers[i] = null;
				}
			}
			handlers = null;
		}

		positionManager2 = null;
		mainSheet = null;
		auxSheet = null;

		if (undoListener != null && undoListener instanceof WPUndoManager) {
			((WPUndoManager) undoListener).dispose();
		}
		undoListener = null;

		if (ftList != null) {
			ftList.clear();
			ftList = null;
		}

		if (updateManager != null) {
			updateManager.dispose();
			updateManager = null;
		}

		shapeView = null;
		areaDires = null;
		printOriginalDoc = null;

		if (accessCache != null) {
			for (int i = accessCache.length - 1; i >= 0; i--) {
				if (accessCache[i] != null) {
					accessCache[i].clear();
				}
			}
			accessCache = null;
		}

		proxyDocument = null;
		decorator = null;
		functions = null;
	}

	public void disposeFindHandle(int findHandle) {
		if (handlers[findHandle] != null) {
			handlers[findHandle] = null;
		}
	}

	/**
	 * 输出文档中的层次结构.
	 *
	 * @param elt
	 *            所操作的根元素或者子元素.
	 */
	public void dump(Element2 elt) {
		dump(elt, 0);
	}

	@Override
	public boolean existHandler(int hdrType) {
		return handlers != null && handlers[hdrType] != null;
	}

	@Override
	public void fireChangedUpdate(DocumentEvent evt) {
		if ((undoflags & 1024) != 0) {
			return;
		}
		fireStructureUpdate(evt);
		notifyingListeners = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();

			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DocumentListener.class) {
					((DocumentListener) listeners[i + 1]).changedUpdate(evt);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}

	@Override
	public void fireInsertUpdate(DocumentEvent evt) {
		fireStructureUpdate(evt);
		notifyingListeners = true;
		reCalcWords = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DocumentListener.class) {
					((DocumentListener) listeners[i + 1]).insertUpdate(evt);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}

	public void fireRemoveUpdate(DocumentEvent evt) {
		fireStructureUpdate(evt);
		notifyingListeners = true;
		reCalcWords = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DocumentListener.class) {
					((DocumentListener) listeners[i + 1]).removeUpdate(evt);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}

	public void fireShapeChangeEvent(long start, long end, ShapeObject[] shapesArray, int type) {
		long offset;
		long len;
		offset = start > end ? end : start;
		len = start > end ? start : end;

		offset = getParagraph(offset).getStartOffset(this);
		Element2 paraEnd = null;
		while ((paraEnd = getParagraph(len)) == null) {
			len--;
		}
		len = paraEnd.getEndOffset(this) - offset;

		ChangeEvent changeEvent;
		if (type == 10) {
			changeEvent = new ChangeEvent(this, offset, len, 8192, 0, shapesArray);
			changeEvent.setSourceShapes(getSourceOnShapeEvent());
		} else if (type == 11) {
			changeEvent = new ChangeEvent(this, offset, len, 16384, 0, shapesArray);
			changeEvent.setSourceShapes(getSourceOnShapeEvent());
		} else if (type == 1) {
			changeEvent = new ChangeEvent(this, offset, len, 128, 0);
			changeEvent.setSourceShapes(getSourceOnShapeEvent());
			fireInsertUpdate(changeEvent);
			getUpdatemanager().isSelectable(start, end, 0);
			return;
		} else if (type == 2) {
			changeEvent = new ChangeEvent(this, offset, len, 256, 0, shapesArray);
			changeEvent.setSourceShapes(getSourceOnShapeEvent());
			fireRemoveUpdate(changeEvent);
			if (start == offset) {
				getUpdatemanager().isSelectable(offset, offset + len, 2);
				return;
			}
			getUpdatemanager().isSelectable(start, end, 2);
			return;
		} else {
			changeEvent = new ChangeEvent(this, offset, len, 512, 0, shapesArray);
			changeEvent.setSourceShapes(getSourceOnShapeEvent());
			fireChangedUpdate(changeEvent);
			end = start == end ? end + 1 : end;
			getUpdatemanager().isSelectable(start, end, 2);
			return;
		}
		fireChangedUpdate(changeEvent);
	}

	@Override
	public void fireStructureUpdate(DocumentEvent evt) {

		if (stopStructEvent) {
			if (structEvent == null || structEvent.getOffset() > evt.getOffset()) {
				ChangeEvent old = structEvent;
				structEvent = (ChangeEvent) evt;
				if (old != null) {
					evt = old;
				}
			}
			if (structEvent != null && structEvent != evt) {
				long maxEnd = Math.max(evt.getOffset() + evt.getLength(), structEvent.getOffset() + structEvent.getLength());
				structEvent.setLength(maxEnd - structEvent.getOffset());
			}
			return;
		}

		notifyingListeners = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();

			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DocumentListener.class) {
					((DocumentListener) listeners[i + 1]).updateStructure(evt);
				}
			}
		} catch (IllegalStateException e) {
			ErrorLogger.writeException(e);
		} finally {
			notifyingListeners = false;
		}
	}

	@Override
	public void fireUndoableEditUpdate(UndoEdit2 edit) {
		if (edit != null) {
			fireUndoableEditUpdate(new UndoEvent(this, edit));
		}
	}

	protected void fireUndoableEditUpdate(UndoEvent evt) {
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == UndoListener.class) {
				((UndoListener) listeners[i + 1]).addUndoableEdit(evt);
			}
		}
	}

	@Override
	public final synchronized Thread getAccessThread() {
		return accessChecker;
	}

	public boolean getAdjustCoordinate_fc124() {
		return fc124_isAdjustCoordinate;
	}

	public Vector<Integer> getAllFPSheetID() {
		return null;
	}

	public ClipItemCallback getAreaCopierDecorator() {
		return decorator;
	}

	@Override
	public AreaDirector getAreaDirector(short flag) {
		AreaDirector dir = null;
		if (flag == 105) {
			dir = getAreaDirectorImp(NoteAreaDirector.EndNote.class);
			if (dir == null) {
				dir = new NoteAreaDirector.EndNote(this);
				addAreaDirectorImp(NoteAreaDirector.EndNote.class, dir);
			}
		} else if (flag == 104) {
			dir = getAreaDirectorImp(NoteAreaDirector.FootNote.class);
			if (dir == null) {
				dir = new NoteAreaDirector.FootNote(this);
				addAreaDirectorImp(NoteAreaDirector.FootNote.class, dir);
			}
		} else if (flag == 102) {
			dir = getAreaDirectorImp(HeaderFooterDirector.HeaderDirector.class);
			if (dir == null) {
				dir = new HeaderFooterDirector.HeaderDirector(this);
				addAreaDirectorImp(HeaderFooterDirector.HeaderDirector.class, dir);
			}
		} else if (flag == 103) {
			dir = getAreaDirectorImp(HeaderFooterDirector.FooterDirector.class);
			if (dir == null) {
				dir = new HeaderFooterDirector.FooterDirector(this);
				addAreaDirectorImp(HeaderFooterDirector.FooterDirector.class, dir);
			}
		} else if (flag == 101) {
			dir = getAreaDirectorImp(SectionAreaDirector.class);
			if (dir == null) {
				dir = new WPAreaDirector(this);
				addAreaDirectorImp(SectionAreaDirector.class, dir);
			}
		}

		return dir;
	}

	@Override
	public long getAreaEndOffset(long offset) {
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeAreaEnd(this, offset);
		}
		return ParagraphUtil.computeAreaEnd(this, offset);
	}

	@Override
	public long getAreaStartOffset(long offset) {
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeAreaStart(this, offset);
		}
		return ParagraphUtil.computeAreaStart(this, offset);
	}

	@Override
	public STAttrStyleManager getAttributeStyleManager() {
		return attributePool;
	}

	@Override
	public short[] getAttributes(Document2 target) {
		return attrLib.attrs(268435467, this.getAttrsID());
	}

	@Override
	public int getAttrsID() {
		if (!isDocAttrIO) {
			return this.attrIndex;
		}
		Object auxSheetAttr = ElementUtil.getObject(getSysSheet(), 1, 0);
		if (auxSheetAttr != null && auxSheetAttr instanceof Integer) {
			int sindex = (Integer) auxSheetAttr;
			if (sindex != attrIndex) {
				attrLib.updateAttrRef(-1, -1, -1, 268435467, this.attrIndex, getSysSheet().getID());
				setAttrsID(sindex);
			}
			return this.attrIndex;
		}
		return attrIndex;
	}

	@Override
	public DoorsSheet getAuxSheet() {
		return auxSheet;
	}

	public DoorsSheet getAuxSheet(int flag) {
		if (docType != 0 && flag == 2) {
			return this.printAuxSheet;
		}
		return this.auxSheet;
	}

	@Override
	public Element2 getBidiRun(long offset) {
		return bidiStrategy.getBidiRun(this, offset);
	}

	@Override
	public BidiStrategy getBidiStrategy() {
		return bidiStrategy;
	}

	@Override
	public char getChar(long offset) {
		offset = checkOffset(offset);
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeChar(this, offset);
		}
		return ParagraphUtil.computeChar(this, offset);
	}

	public int getComplexTextMonth() {
		return 0;
	}

	@Override
	public int getComplexTextNumber() {
		return SheetOptions.getPageCountLimit() + 1;
	}

	@Override
	public int getContentType() {
		return contentType;
	}

	@Override
	public final synchronized Thread getCurrentWriter() {
		return currWriter;
	}

	public byte getDocType() {
		return docType;
	}

	public DocumentListener[] getDocumentListeners() {
		return listenerList.getListeners(DocumentListener.class);
	}

	public SimpleTextView getEditor() {
		return TextControl.getInstance().getEWord(this);
	}

	/**
	 * Obtains the element for the given row and column.
	 *
	 * @param row
	 *            The row of the element.
	 * @param column
	 *            the column of the element.
	 * @return the element at row, column.
	 */
	@Override
	@Deprecated
	public Element2 getElement(int row, int column) {
		return (Element2) mainSheet.getElement(row, column);
	}

	@Override
	public Element2 getElement(long offset, int row, int col) {
		return (Element2) getSheet(offset).getElement(row, col);
	}

	@Override
	public Element2 getEndNote(long offset) {
		return getAreaDirector((short) 105).getAreaAt(offset);
	}

	@Override
	public int getEndNoteCount() {
		return getAreaDirector((short) 105).getAreaCount();
	}

	@Override
	public Element2 getEndNoteElement(int index) {
		return getAreaDirector((short) 105).getArea(index);
	}

	@Override
	public int getEndNoteIndex(long offset) {
		return getAreaDirector((short) 105).getAreaIndex(offset);
	}

	@Override
	public Element2[] getEndNotes(long start, long end) {
		return getAreaDirector((short) 105).getAreas(start, end);
	}

	/** Returns the event listener list. */
	public EventListenerList getEventListenerList() {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		return listenerList;
	}

	/**
	 * 获取页眉页脚域更新状态
	 */
	public boolean getFieldNeedUpdate() {
		return fieldNeedUpdate;
	}

	@Override
	public Element2 getFootNote(long offset) {
		return getAreaDirector((short) 104).getAreaAt(offset);
	}

	@Override
	public int getFootNoteCount() {
		return getAreaDirector((short) 104).getAreaCount();
	}

	@Override
	public Element2 getFootNoteElement(int index) {
		return getAreaDirector((short) 104).getArea(index);
	}

	@Override
	public int getFootNoteIndex(long offset) {
		return getAreaDirector((short) 104).getAreaIndex(offset);
	}

	@Override
	public Element2[] getFootNotes(long start, long end) {
		return getAreaDirector((short) 104).getAreas(start, end);
	}

	@Override
	public Element2 getFooter(long offset) {
		return getAreaDirector((short) 103).getAreaAt(offset);
	}

	@Override
	public int getFooterCount() {
		return getAreaDirector((short) 103).getAreaCount();
	}

	@Override
	public Element2 getFooterElement(int index) {
		return getAreaDirector((short) 103).getArea(index);
	}

	public int getFooterIndex(long offset) {
		return getAreaDirector((short) 103).getAreaIndex(offset);
	}

	public String getFormID() {
		return null;
	}

	@Override
	public TextRunBuffer getFormattedText(long offset, long len, DocAttrs docAttrs, TextRunBuffer receive) {
		Element2 mark = getLeaf(offset);

		long markStart = getLeafStartOffset(offset), markEnd = markStart + mark.getLength(this);
		int start = (int) (offset - markStart);
		if (offset < markStart || start + len > markEnd - markStart) {
			long index = offset + (len > 0 ? len - 1 : 0);
			ArrayList<Element2> list = new ArrayList<Element2>();
			IntList textInfo = new IntList(5 * 10);
			IntList paraStart = new IntList();
			ArrayList<AttributeSet2> paraAttrs = new ArrayList<AttributeSet2>();
			int index1 = 0;
			int count = 0;
			long start1 = offset;

			while (start1 <= index) {
				index1 += 1;
				Element2 para = getParagraph(start1);
				long p_start = para.getStartOffset(this);
				paraStart.add((int) (p_start - markStart));
				AttributeSet2 paraAttr = para.getAttributes();
				paraAttrs.add(paraAttr);
				start1 = para.getEndOffset(this);
				long para_index = start1 - 1;

				ElementCursor path = getLeafPath(p_start);
				long p = path != null ? path.getStartOffset3() : 0;
				ElementCursor temp = path;
				while (path != null && p <= para_index && p < offset + len) {
					Element2 e = path.getCurrent();
					count++;
					list.add(e);
					textInfo.add((int) (p_start - markStart));
					textInfo.add((int) getHiddenTextLen(paraAttr, e, docAttrs, e.getLength(this)));
					textInfo.add(attributePool.getLanguageMark(e, paraAttr));
					textInfo.add(attributePool.isFarEastScript(e, paraAttr) ? 1 : 0);
					p_start += e.getLength(this);
					path = path.next();
					if (path != null) {
						temp = path;
					}
					if (path != null) {
						p = path.getStartOffset3();
					}
				}
				ElementCursor.recycle(temp);
			}
			int[] parStarts = new int[index1];
			AttributeSet2[] paraAttrArray = new AttributeSet2[index1];
			for (int i = 0; i < index1; i++) {
				parStarts[i] = paraStart.get(i);
				paraAttrArray[i] = paraAttrs.get(i);
			}

			char[][] chars = new char[count][];
			AttributeSet2[] attrs = new AttributeSet2[count];
			int[] starts = new int[count];
			int[] lengths = new int[count];
			int[] langMarks = new int[count];
			boolean[] farEastScripts = new boolean[count];
			int runCount = 0;
			for (int i = 0; i < count; i++) {
				Element2 t = list.get(i);
				chars[i] = ((Text) t).getChars(this);
				runCount += chars[i].length;
				attrs[i] = t.getAttributes();
				starts[i] = textInfo.get(i * 4);
				lengths[i] = textInfo.get(i * 4 + 1);
				langMarks[i] = textInfo.get(i * 4 + 2);
				farEastScripts[i] = textInfo.get(i * 4 + 3) == 1;
			}
			ESegment seg = ESegment.getSegment().reinit(chars, offset, start, runCount);
			receive.setup(seg, attrs, paraAttrArray, starts, lengths, parStarts, langMarks, farEastScripts);
			return receive;
		} else {
			char[] array = ((Text) mark).getChars();
			ESegment seg = ESegment.getSegment().reinit(array, offset, start, (int) len);
			AttributeSet2[] attrs = new AttributeSet2[] { mark.getAttributes() };
			AttributeSet2[] paraAttrs = new AttributeSet2[] { getParagraph(offset).getAttributes() };
			int[] starts = new int[] { 0 };
			int[] parStarts = new int[] { 0 };
			int[] lengths = new int[] { (int) getHiddenTextLen(paraAttrs[0], attrs[0], docAttrs, len) };
			int[] langMarks = new int[] { attributePool.getLanguageMark(attrs[0], paraAttrs[0]) };
			boolean[] farEastScripts = new boolean[] { attributePool.isFarEastScript(attrs[0], paraAttrs[0]) };
			receive.setup(seg, attrs, paraAttrs, starts, lengths, parStarts, langMarks, farEastScripts);
			return receive;
		}
	}

	@Override
	public DocumentHolder getHandler(int hType) {
		if (handlers == null) {
			handlers = new DocumentHolder[26];
		}
		if (handlers[hType] == null) {
			handlers[hType] = FUtilities.createHandler(hType, this);
		}
		return handlers[hType];
	}

	public int getHasBalloon() {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		return trackChange.getCurrentIndex();
	}

	@Override
	public Element2 getHeader(long offset) {
		return getAreaDirector((short) 102).getAreaAt(offset);
	}

	@Override
	public int getHeaderCount() {
		return getAreaDirector((short) 102).getAreaCount();
	}

	@Override
	public Element2 getHeaderElement(int index) {
		return getAreaDirector((short) 102).getArea(index);
	}

	public int getHeaderIndex(long offset) {
		return getAreaDirector((short) 102).getAreaIndex(offset);
	}

	@Override
	public LayoutInfo getIterator(long offset) {
		if (offset >= 5764607523034234880L) {
			return iterators[1];
		}
		return iterators[0];
	}

	@Override
	public Element2 getLeaf(long offset) {
		offset = checkOffset(offset);
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeLeaf(this, offset);
		}
		return ParagraphUtil.computeLeaf(this, offset);
	}

	public Element2 getLeaf0(long parentOffset, int index, int type) {
		return getElement(parentOffset, ElementFactory.getParagraphBase(this, parentOffset) + index, type + 1);
	}

	@Override
	public int getLeafCount0(Element2 parent) {
		return ElementFactory.getLeafCount(this, parent);
	}

	@Override
	public long getLeafEndOffset(long offset) {
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeLeafEnd(this, offset);
		}
		return ParagraphUtil.computeLeafEnd(this, offset);
	}

	public int getLeafIndex0(long offset) {
		return ElementFactory.getLeafIndex(this, offset);
	}

	@Override
	public ElementCursor getLeafPath(long textOffset) {
		return ElementCursor.createChainAt(this, textOffset);
	}

	@Override
	public long getLeafStartOffset(long offset) {
		offset = checkOffset(offset);
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeLeafStart(this, offset);
		}
		return ParagraphUtil.computeLeafStart(this, offset);
	}

	@Override
	public long getLength(long offset) {
		return getAreaEndOffset(offset) - getAreaStartOffset(offset);
	}

	public int getLevel() {
		return 0;
	}

	public long getOldDocDot() {
		return oldDocDot;
	}

	public long getOldDocMark() {
		return oldDocMark;
	}

	@Override
	public short[] getOtherAttr() {
		return null;
	}

	@Override
	public PositionTracker getPM() {
		if (positionManager == null) {
			positionManager = DocDataHelper.create(this);
		}
		positionManager.refresh(this);
		return positionManager;
	}

	@Override
	public PositionMap getPM2() {
		return positionManager2;
	}

	@Override
	public Element2 getParagraph(long offset) {
		offset = checkOffset(offset);
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeParagraph(this, offset);
		}
		return ParagraphUtil.computeParagraph(this, offset);
	}

	@Override
	public Element2 getParagraph0(long offset) {
		return ElementFactory.getParagraphAt(this, offset);
	}

	@Override
	public Element2 getParagraph0(long parentOffset, int index) {
		return getElement(parentOffset, ElementFactory.getParagraphBase(this, parentOffset) + index, 0);
	}

	@Override
	public int getParagraphCount0(long offset) {
		return getIterator(offset).getParagraphCount(offset);
	}

	@Override
	public int getParagraphIndex0(long offset) {
		return ElementFactory.getParagraphIndex(this, offset);
	}

	@Override
	public ElementCursor getParagraphPath(long textOffset) {
		return ElementCursor.createChain(this, textOffset);
	}

	@Override
	public Element2[] getParagraphs0(Element2 parent) {
		if (!(parent instanceof ComposeElement)) {
			ErrorLogger.logException("WP235023", new Exception("获取段落Element时发生异常"));
			return null;
		}
		return ElementFactory.getParagraphsOf(this, (ComposeElement) parent);
	}

	@Override
	public synchronized long getPosition(int id) {
		return getPM().getPosition(id);
	}

	@Override
	public ProxyDocument getProxyDocument() {
		if (proxyDocument == null) {
			proxyDocument = new ProxyDocument(this);
		}
		return proxyDocument;
	}

	@Override
	public Element2 getRange(long offset) {
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeRange(this, offset);
		}
		return ElementFactory.findSection(this, offset);
	}

	@Override
	public final int getRevisionViewMode() {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}

		if (revisionViewMode == -1) {
			this.revisionViewMode = trackChange.getRevisionViewMode();
		}
		return revisionViewMode;
	}

	@Override
	public Element2 getRoot(long offset) {
		LayoutInfo iter = getIterator(offset);
		if (iter != null) {
			return iter.getRootElement(offset);
		}
		return null;
	}

	@Override
	public Element2 getSection(long offset) {
		offset = checkOffset(offset);
		if (ElementFactory.getAreaType(offset) == 0) {
			LayoutInfo iter = getIterator(offset);
			if (iter != null) {
				return iter.getRange(offset, iter.getRangeIndex(offset));
			}
			return null;
		}
		return ElementFactory.findSection(this, offset);
	}

	@Override
	public int getSectionCount() {
		return getIterator(0).getRangeCount(0);
	}

	@Override
	public int getSectionCount(long offset) {
		return getIterator(offset).getRangeCount(offset);
	}

	@Override
	public Element2 getSectionElement(int index) {
		return getIterator(0).getRange(0, index);
	}

	@Override
	public Element2 getSectionElement(long offset, int index) {
		return getIterator(offset).getRange(offset, index);
	}

	@Override
	public int getSectionIndex(long offset) {
		offset = checkOffset(offset);
		long type = ElementFactory.getAreaType(offset);
		if (type == 0) {
			return getIterator(offset).getRangeIndex(offset);
		} else if (type == 1152921504606846976L || type == 2305843009213693952L) {
			return ElementFactory.getPositionIndex(this, offset) / 3;
		} else if (type == 3458764513820540928L || type == 4611686018427387904L) {
			int id = ((ComposeElement) ElementFactory.findSection(this, offset)).getPositionID();
			return ElementFactory.getPositionIndex(this, getPM().getPosition(id));
		} else {
			return getIterator(offset).getRangeIndex(offset);
		}
	}

	public WPShapeView getShapeView() {
		return shapeView;
	}

	@Override
	public SharedAttrLib getSharedAttrLib() {
		return attrLib;
	}

	@Override
	public DoorsSheet getSheet(long offset) {
		return getIterator(offset).getParagraphSheet(offset);
	}

	public ShapeObject[] getSourceOnShapeEvent() {
		return sourceOnShapeEvent;
	}

	public String getStringForSaveTxt(long start, long end) {
		return ParagraphTextUtil.getDisplayText(this, start, end).toString();
	}

	@Override
	public DoorsSheet getSysSheet() {
		return mainSheet == null ? auxSheet : mainSheet;
	}

	@Override
	public ArrayList<Table> getTableList() {
		if (ftList == null) {
			ftList = new ArrayList<Table>();
		}
		return ftList;
	}

	@Override
	public ESegment getText(long offset, long length) {
		AccessCache accessCache = getAccessCache(offset);
		if (accessCache != null) {
			return accessCache.computeText(this, offset, length);
		}
		return ParagraphUtil.computeText(this, offset, length);
	}

	@Override
	public Element2 getTextRange(long offset) {
		return getIterator(offset).getRootElement(offset);
	}

	@Override
	public String getTextString(long offset, long length) {
		if ((int) offset < 0 || length < 0 || offset + length > getAreaEndOffset(offset)) {
			return null;
		}
		ESegment text = getText(offset, length);
		if (text == null) {
			return null;
		}
		char[] cs = new char[(int) length];
		text.getChars(0, (int) length, cs);
		ESegment.releaseSegment(text);
		return new String(cs);
	}

	public RevisionAttrHandler getTracker() {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		return trackChange;
	}

	@Override
	public ArrayList getTrackerState() {
		return trackers.getTrackerState();
	}

	/**
	 * 是否存在MS Office所不能兼容的属性
	 */
	@Override
	public int getUnCompatibleAttributeWithMSOffice() {
		int num = 0;
		if (SheetOptions.hasDoorsUnit(mainSheet.getParent(), mainSheet.getID())) {
			num |= 2;
		}
		if (FUtilities.hasBarcodeShape(this)) {
			num |= 1;
		}

		if (FUtilities.hasFunc_graphShape(this)) {
			num |= 16;
		}

		if (FUtilities.hasGridLetter(this)) {
			num |= 4;
		}
		return num;
	}

	@Override
	public boolean getUndoFlag() {
		return undoflags == 0 && undoListener != null && !undoListener.getFlag(1);
	}

	@Override
	public UndoListener getUndoListener() {
		return undoListener;
	}

	@Override
	public SelectionController getUpdatemanager() {
		if (updateManager == null) {
			updateManager = new PasteLinkRefresher(this);
			PasteLinkHandler handler = (PasteLinkHandler) getHandler(1);
			if (handler != null) {
				addFunction(handler);
			}
		}
		return updateManager;
	}

	protected ViewZoomSetting getZoomDate() {
		if (!attributePool.getPageViewZoom(this).equals(ZoomController.DEFAULT_ZOOM_DATA)) {
			return null;
		}

		ViewZoomSetting tmpZoomSetting = SheetOptions.getCellStyle(0);

		return tmpZoomSetting == null ? new ViewZoomSetting((short) 100, (byte) -1, (byte) -1, (byte) -1, 0)
				: tmpZoomSetting;
	}

	public void hchangeCase(long s, long l, int detailflag) {
		trackers.changeCaseInternal(s, l, detailflag);
	}

	public void hcopy(long[] textOffsets, ClipItem clipData) {
		trackers.copyInternal(textOffsets, clipData);
	}

	public void hinsertBreak(long offset, AttributeSet2 eas, int type, final int mode) {
		trackers.insertBreakInternal(offset, eas, type, mode);
	}

	public void hinsertNote(long offset, AttributeSet2 attrs, int type, String theNoteContent, int offset2) {
		trackers.insertNoteInternal(offset, attrs, type, theNoteContent, offset2);
	}

	public void hinsertShapeLeaf(long offset, AttributeSet2 eas) {
		trackers.insertShapeLeafInternal(offset, eas);
	}

	@Override
	public void hinsertString(long offset, String text, AttributeSet2 leafAttrs) {
		trackers.hinsertString(offset, text, leafAttrs);
	}

	public void hinsertString(long offset, String text, AttributeSet2 leafattr, AttributeSet2 paraAttr, int mode) {
		trackers.insertStringInternal(offset, text, leafattr, paraAttr, mode);
	}

	public void hinsertString(long offset, String[] tokens, String sorts, AttributeSet2[] attrs) {
		trackers.insertStringArrayInternal(offset, tokens, sorts, attrs);
	}

	public void hmoveShapeLeaf(long from, long to) {
		trackers.moveShapeLeafInternal(from, to);
	}

	public void hpaste(long offset, ClipItem clipData) {
		trackers.pasteInternal(offset, clipData);
	}

	/**
	 * Removes some content from the document.
	 *
	 * @param offset
	 *            The offset from the beginning &gt;= 0
	 * @param length
	 *            The number of characters to remove &gt;= 0
	 */
	@Override
	public void hremove(long offset, long length) {
		trackers.hremove(offset, length);
	}

	public void hremoveShapeLeaf(long offset) {
		hremoveShapeLeaf(offset, 1);
	}

	public void hremoveShapeLeaf(long offset, long length) {
		trackers.removeShapeLeafInternal(offset, length);
	}

	public void hsetDocAttributes(AttributeSet2 docAttr) {
		trackers.setDocAttributesInternal(docAttr);
	}

	@Override
	public void hsetLeafAttributes(long start, long length, AttributeSet2 eas) {
		trackers.hsetLeafAttributes(start, length, eas);
	}

	public void hsetLeafStyle(long start, long length, int styleIndex) {
		trackers.setLeafStyleInternal(start, length, styleIndex);
	}

	@Deprecated
	public void hsetParagraphAttributes(long offset, int start, int end, AttributeSet2 attrs) {
		trackers.setParagraphAttributesInternal(offset, start, end, attrs);
	}

	@Override
	public void hsetParagraphAttributes(long start, long length, AttributeSet2 eas) {
		trackers.hsetParagraphAttributes(start, length, eas);
	}

	public void hsetParagraphStyle(long offset, long length, int styleIndex) {
		trackers.setParagraphStyleInternal(offset, length, styleIndex);
	}

	public void hsetSectionAttributes(long offset, long length, AttributeSet2 eas) {
		trackers.setSectionAttributesInternal(offset, length, eas);
	}

	@Override
	public void insertBreak(long offset, AttributeSet2 eas, int type, final int mode) {
		try {
			ParagraphTextUtil.handleBreakChar(this, offset, type, eas);
			LayoutManager.getInstance().updateAttrs(eas, this);
			accessLock();
			trackers.insertBreak(offset, eas, type, mode);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public Table insertFreeTable(long offset, AttributeSet2 attr, TableDefaults tableDefault, FloatRectangle insertRect,
			float angle, boolean doubl) {
		return null;
	}

	@Override
	public void insertNote(long offset, final AttributeSet2 eas, int type, final String theNoteContent, final int mode) {
		try {
			accessLock();
			trackers.insertNote(offset, eas, type, theNoteContent, mode);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void insertOffset(long offset, long length, boolean qualifier) {
		insertOffset(offset, length, qualifier, true);
	}

	public void insertOffset(long offset, long length, boolean qualifier, boolean keepLength) {
		insertOffset(offset, length, qualifier, keepLength, true);
	}

	public void insertOffset(long offset, long length, boolean qualifier, boolean keepLength, boolean tracking) {
		if (keepLength) {
			getPM().removeMarks(offset, length);
		}
		ParagraphUtil.insertIntoRoot(this, getRoot(offset), offset, length, qualifier);

		if (tracking) {
			getPM().moveMark(offset, length);
		}
	}

	@Override
	public void insertShapeLeaf(long offset, AttributeSet2 eas) {
		try {
			accessLock();
			trackers.insertShapeLeaf(offset, eas);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public long insertString(long offset, String text, AttributeSet2 leafAttrs) {
		String text2 = getIterator(offset).preInsertString(offset, text, leafAttrs);

		try {
			accessLock();
			if (text2 == null || !text2.endsWith("\n")) {
				offset = WPShapeUtil.adjustOffset(this, offset, false, false);
			}
			Element2 e = getLeaf(offset);
			while (e != null && attributePool.isCommentHidden(e)) {
				++offset;
				e = getLeaf(offset);
			}
			SelectionHelper.fixFontNames(this, leafAttrs, text2);
			trackers.insertString(offset, text2, leafAttrs);
		} finally {
			accessUnlock();
		}

		return offset;
	}

	@Override
	public void insertString(long offset, String text, AttributeSet2 leafattr, AttributeSet2 paraAttr, int mode) {
		String text2 = getIterator(offset).preInsertString(offset, text, leafattr);

		try {
			accessLock();
			trackers.insertString(offset, text2, leafattr, paraAttr, mode);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void insertString(long offset, String text, AttributeSet2 leafattr, boolean paraFlag) {
		insertString(offset, text, leafattr, null, paraFlag ? -1 : -2);
	}

	@Override
	public void insertString(long offset, String[] texts, String textAttr, AttributeSet2[] textsAttr) {
		try {
			accessLock();
			trackers.insertString(offset, texts, textAttr, textsAttr);
		} finally {
			accessUnlock();
		}
	}

	/**
	 * 插入一段文本,字符属性统一.
	 *
	 * @param offset
	 *            插入的偏移位置,&gt;=0
	 * @param leafAttrs
	 *            插入文本的字符属性
	 */
	public void insertStringForFC(long offset, String theNoteContent, AttributeSet2 leafAttrs) {
		if (theNoteContent == null || theNoteContent.length() == 0 || getAreaEndOffset(offset) < offset) {
			return;
		}
		long tempLength = theNoteContent.length();
		try {
			writeLock();
			ChangeEvent changes = new ChangeEvent(this, offset, tempLength, 1, 0);
			int mode = theNoteContent.length() == 1 && theNoteContent.charAt(0) == '\n' ? -1 : -2;
			InsertStringEdit edit = null;
			if (getUndoFlag()) {
				edit = InsertStringEdit.getInsertStringEdit(this, offset, theNoteContent, leafAttrs, mode);
				fireUndoableEditUpdate(edit);
			}
			insertUpdate(offset, tempLength, ElementFactory.createElements(changes, theNoteContent, leafAttrs), mode,
					changes);
			if (edit != null) {
				edit.setControlEditLevel(changes.getControlEditLevel());
				edit.end();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeUnlock();
		}
	}

	@Override
	public void insertWorkTable(long offset, String serviceCode, AttributeSet2 attr) {
		insertString(offset, serviceCode, new ESimpleAttributeSet(), attr, -2);
	}

	public boolean isBarAlignRemove() {
		return isBarAlignRemove;
	}

	@Override
	public boolean isCanEditByZeroFlag() {
		return canEditByZeroFlag;
	}

	public boolean isCanUpdateOldDoc() {
		return canUpdateOldDoc;
	}

	public boolean isCreateNewStylePaste() {
		return pasteNewStyle;
	}

	public boolean isCutRemove() {
		return isCutRemove;
	}

	@Override
	public boolean isDataValid() {
		return isDataValid && accessChecker == null;
	}

	public boolean isDelFuncData() {
		return isDelFuncData;
	}

	public boolean isFTStructureCopy() {
		return isFTStructureCopy;
	}

	public boolean isFrameCopy() {
		return isFrameCopy;
	}

	public boolean isHasOldDocDot() {
		return hasOldDocDot;
	}

	public boolean isHideInkMark() {
		return isHideInkMark;
	}

	public boolean isHtmlTowp() {
		return isHtmlTowp;
	}

	public boolean isInEquPaste(long offset) {
		if (equPasteArea == -1) {
			return false;
		}
		return ElementFactory.getAreaType(offset) == ElementFactory.getAreaType(equPasteArea);
	}

	public boolean isInstantSave() {
		return isInstantSave;
	}

	public boolean isNoTrackWarning() {
		return isNoTrackWarning;
	}

	public boolean isPrintConstructDoc() {
		return isPrintConstructDoc;
	}

	public boolean isReCalcWords() {
		return reCalcWords;
	}

	public boolean isRemoveCrossPara() {
		return isRemoveCrossPara;
	}

	public boolean isStopPosition() {
		return isStopPosition;
	}

	@Override
	public boolean isSupportFt() {
		return supportFt;
	}

	@Override
	public boolean isSupportPageNum() {
		return supportPageNum;
	}

	@Override
	public boolean isSupportTrackChange() {
		return supportTrackChange;
	}

	/**
	 * 用于判断是否为同步文档对象.
	 */
	@Override
	public boolean isSynch(Document2 doc) {
		return this == doc ? true : isLoginSynch(doc);
	}

	@Override
	public boolean isTrackRevisions() {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		return trackChange.isTrackRevisions();
	}

	@Override
	public void loginSynch(Document2 doc) {
		if (!(doc instanceof WPDocument)) {
			throw new IllegalArgumentException("非同类型的Document不支持，目前是WPDocument。");
		}
		if (this.synchDoclist == null) {
			synchDoclist = new ArrayList<WPDocument>();
		}
		if (synchDoclist.indexOf(doc) == -1) {
			synchDoclist.add((WPDocument) doc);
		}
	}

	@Override
	public void logoutSynch(Document2 doc) {
		if (synchDoclist == null || synchDoclist.size() == 0 || synchDoclist.indexOf(doc) == -1) {
			return;
		}
		synchDoclist.remove(doc);
	}

	protected void mchangeCase(long s, long l, int detailflag) {
		try {
			writeLock();
			if (l == 0) {
				return;
			}
			ChangeEvent e = new ChangeEvent(this, s, l, 4, 0);
			if (detailflag == 20 || detailflag == 21) {
				TextUtils2.changeCaseRange(this, s, l, detailflag);
			} else {
				TextUtils2.changeCaseWithUndo(this, s, l, detailflag);
			}
			fireChangedUpdate(e);
		} finally {
			writeUnlock();
		}
	}

	protected void mcopy(long[] sign, ClipItem clipData) {
		DoorsWorkbook workSheet = clipData.getDataBinder();
		WPClipItemInfo item = null;
		int len = sign.length / 2;
		int[][][] roots = new int[len][][];
		if (clipData.getAssistant() == null) {
			item = new WPClipItemInfo();
			clipData.setAssistant(item);
		} else {
			item = (WPClipItemInfo) clipData.getAssistant();
		}
		if (getParagraph(sign[sign.length - 1]).getEndOffset(this) == sign[sign.length - 1]) {
			item.setlastCopyDataisPara(true);
		} else {
			item.setlastCopyDataisPara(false);
		}

		item.setSelectionArray(sign);
		for (int i = 0; i < len; i += 1) {
			int j = 2 * i;
			long offset = sign[j];
			long length = sign[j + 1] - sign[j];
			if (length > 0) {
				WPClipItemInfo ii = WPClipHelper.getClipOperator(this, (short) 111).copy(this, offset, length, workSheet);

				item.appendChild(ii);
				boolean header_footer = (ElementFactory.getAreaType(offset) == 0
						&& TextUtils2.isHeaderRange(this, offset));
				if (header_footer) {
					ii.appendChild(WPClipHelper.getClipOperator(this, (short) 104).copy(this, offset, length, workSheet));
					ii.appendChild(WPClipHelper.getClipOperator(this, (short) 105).copy(this, offset, length, workSheet));
					ii.appendChild(WPClipHelper.getClipOperator(this, (short) 102).copy(this, offset, length, workSheet));
					ii.appendChild(WPClipHelper.getClipOperator(this, (short) 103).copy(this, offset, length, workSheet));
				}
				roots[i] = ii.getNormalRoots();
			}
		}

		WPClipHelper.copyFontAttrs(getSysSheet().getParent(), workSheet, item);
		clipData.setRoots(roots);
		clipData.setTextObjectNodes(item.getNormalNode_2());
		clipData.setSourceObjectType(1);
		clipData.setSourceBinderName(mainSheet.getParent().getBookName());
		clipData.setSourceSheetID(mainSheet.getID());

		if (sign.length == 2) {
			item.setCopyOffsetIDs(new int[] { getPM2().addPosition(sign[0], true), getPM2().addPosition(sign[1], false) });
		}
	}

	public void mcut(long offset, long length, ClipItem clipItem) {
		mcut(new long[] { offset, offset + length }, clipItem);
	}

	public void mcut(long[] sign, final ClipItem clipItem) {
		setCutRemove(true);
		copy(sign, clipItem);
		for (int i = sign.length - 1, j; (j = i - 1) >= 0; i = j - 1) {
			long offset = sign[j];
			long length = sign[i] - sign[j];
			long areaOffset = getIterator(offset).getAreaStartOffset(this, offset);
			long areaEndOffset = getIterator(offset).getAreaEndOffset(this, offset);
			if (length <= 0 || length >= areaEndOffset - areaOffset) {
				length -= 1;
			}
			mremove(offset, length);
		}
		setCutRemove(false);
		clipItem.setCut(true);
	}

	public void minsertBreak(long offset, AttributeSet2 eas, int type, final int mode) {
		try {
			boolean isToCloseAttr = getUndoFlag();
			DocumentEventEdit edit = null;
			if (isToCloseAttr) {
				edit = new DocumentEventEdit();
				fireUndoableEditUpdate(edit);
			}
			writeLock();
			char seg = TextUtils2.controlCharFor(type);
			ChangeEvent chg = new ChangeEvent(this, offset, 1, 1, 0);
			Element2[] elt = ElementFactory.createElements(chg, String.valueOf(seg), eas);
			int fsti = type == 3 ? 1 : -2;
			InsertStringEdit edit0 = null;
			if (getUndoFlag()) {
				edit0 = InsertStringEdit.getInsertStringEdit(this, offset, String.valueOf(seg), eas, fsti);
				fireUndoableEditUpdate(edit0);
			}

			insertUpdate(offset, 1, elt, fsti, chg);
			if (edit0 != null) {
				edit0.setControlEditLevel(chg.getControlEditLevel());
				edit0.end();
			}
			if (type == 3) {
				TextUtils2.refreshHeaderAndSection(this, offset);
			}

			fireInsertUpdate(chg);

			if (edit != null) {
				edit.setEvt(chg);
				edit.end();
			}
			if (type == 3) {
				ESimpleAttributeSet sectionAttr = new ESimpleAttributeSet();
				attributePool.setSectionType(sectionAttr, mode);
				hsetSectionAttributes(offset + 1, 1, sectionAttr);
			}
			onInsertA(offset, 1);
		} finally {
			writeUnlock();
		}
	}

	public void minsertNote(long offset, AttributeSet2 eas, int type, String theNoteContent, int mode) {
		try {
			writeLock();
			DocumentEventEdit edit = null;
			if (getUndoFlag()) {
				edit = new DocumentEventEdit();
				fireUndoableEditUpdate(edit);
			}
			long length = theNoteContent.length();
			ChangeEvent chg = new ChangeEvent(this, offset, length, 1, 0);
			// 注脚样式
			attributePool.setNoteType((ESimpleAttributeSet) eas, type == 1 ? 1 : 2);
			attributePool.setScriptType((ESimpleAttributeSet) eas, 1);

			int paraIndex = type == 1 ? attributePool.getStyleIndexByID(42) : attributePool.getStyleIndexByID(38);
			attributePool.setBasedStyle((ESimpleAttributeSet) eas, paraIndex);
			attributePool.addStyleInUse(paraIndex);
			attributePool.addStyleValid(paraIndex);
			attributePool.getNoteTextType(eas);
			int mode1 = 2;
			if (theNoteContent.equals(String.valueOf((char) 2)) || theNoteContent.equals(String.valueOf((char) 2))) {
				mode1 = 1;
			}
			attributePool.setNoteTextType((ESimpleAttributeSet) eas, mode1);
			Element2[] elt = ElementFactory.createElements(chg, theNoteContent, eas);

			InsertStringEdit edit0 = null;
			if (getUndoFlag()) {
				edit0 = InsertStringEdit.getInsertStringEdit(this, offset, theNoteContent, eas, -2);
				fireUndoableEditUpdate(edit0);
			}
			insertUpdate(offset, length, elt, chg);
			if (edit0 != null) {
				edit0.setControlEditLevel(chg.getControlEditLevel());
				edit0.end();
			}
			long region = type == 0 ? 3458764513820540928L : 4611686018427387904L;
			ESimpleAttributeSet noteAttr = new ESimpleAttributeSet();

			int[] oldrevision = attributePool.getRevision(eas);
			if (oldrevision != null) {
				attributePool.setRevision(noteAttr, oldrevision);
			}
			attributePool.setScriptType(noteAttr, 1);

			String fontName = attributePool.getReplaceFontName(eas);
			if (FontUtil.isValidFontName(fontName)) {
				attributePool.setReplaceFontName(noteAttr, fontName);
			}

			attributePool.setBasedStyle(noteAttr, paraIndex);
			attributePool.setNoteType(noteAttr, type == 1 ? 1 : 2);
			attributePool.setNoteTextType(noteAttr, mode1);

			TextUtils2.insertNote(this, offset, region, theNoteContent, noteAttr, createPosition(offset, true));
			fireInsertUpdate(chg);
			if (edit != null) {
				edit.setEvt(chg);
				edit.end();
			}

			onInsertA(offset, length);
		} finally {
			writeUnlock();
		}
	}

	public void minsertShapeLeaf(long offset, AttributeSet2 eas) {
		if (getAreaEndOffset(offset) <= offset)
			return;
		String ftest = String.valueOf('\b');
		try {
			writeLock();
			ChangeEvent chg = new ChangeEvent(this, offset, 1, 128, 0);
			Element2[] a = ElementFactory.createElements(chg, ftest, eas);
			a[0].setOtherAttr(eas.getAttributes(this).clone());
			TextModelUtil.INSTANCE.applyInsert(offset, 1L, a, -2, chg);
		} finally {
			writeUnlock();
		}
	}

	public void minsertString(long offset, String theNoteContent, AttributeSet2 leafAttr) {
		minsertString(offset, theNoteContent, leafAttr, null, -1);
	}

	public void minsertString(long offset, String text, AttributeSet2 leafAttr, AttributeSet2 eas, final int mode) {
		if (text == null || text.length() == 0 || getAreaEndOffset(offset) < offset) {
			return;
		}

		if (!FUtilities.canInsert(offset, leafAttr, this)) {
			return;
		}
		ListHandler gh = null;
		if (eas != null && AttributeUtil.hasAttribute(eas, -311, this)) {
			gh = FUtilities.existHandler(5, this) ? (ListHandler) getHandler(5) : null;
			if (gh != null) {
				BNUtility.addListUpdateEdit(this, gh, true);
				gh.updateLock();
			}
		}
		long length = text.length();
		if (length == 1 && (text.charAt(0) == ' ' || text.charAt(0) == '\n' || text.charAt(0) == '\t')) {
			if (getEditor() != null) {
				CheckerController checker = getEditor().getChecker();
				if (checker != null) {
					checker.setCheckerFinshed(false);
					checker.resumeCheck(offset, 1);
				}
			}
		}
		try {
			checkEditForSpGmFlag(offset, text.length(), text, null);
			writeLock();
			ChangeEvent chg = new ChangeEvent(this, offset, length, 1, 0);
			int fsti = mode;
			if (fsti >= -1 && (text.length() != 1 || text.charAt(0) != '\n')) {
				fsti = -2;
			}
			InsertStringEdit edit = null;
			if (getUndoFlag()) {
				edit = InsertStringEdit.getInsertStringEdit(this, offset, text, leafAttr, fsti);
				fireUndoableEditUpdate(edit);
			}
			insertUpdate(offset, length, ElementFactory.createElements(chg, text, leafAttr), fsti, chg);
			fireInsertUpdate(chg);
			if (edit != null) {
				edit.setControlEditLevel(chg.getControlEditLevel());
				edit.end();
			}
			onInsertA(offset, length);
		} finally {
			writeUnlock();
			if (gh != null) {
				gh.updateUnlock();
			}
		}
		// 必须放在writeUnlock()后面
		if (eas != null) {
			msetParagraphAttributes(offset, 1, eas, AttributeUtil.hasAttribute(eas, -311, this));
		}
		if (gh != null) {
			BNUtility.addListUpdateEdit(this, gh, false);
		}
	}

	public void minsertString(long offset, char[] chars, AttributeSet2 attr) {
		TextUtils2.insertText(this, offset, chars, attr);
	}

	public void minsertString(long offset, String[] tokens, String sorts, AttributeSet2[] attrs) {
		if (tokens == null || tokens.length == 0 || getAreaEndOffset(offset) < offset) {
			return;
		}
		if (tokens.length != attrs.length) {
			throw new IllegalArgumentException("texts.length != textsAttr.length");
		}
		long length = sorts.length();
		try {
			this.checkEditForSpGmFlag(offset, length, sorts, null);
			writeLock();
			ChangeEvent chg = new ChangeEvent(this, offset, length, 1, 0);
			InsertStringEdit edit = null;
			if (getUndoFlag()) {
				edit = InsertStringEdit.getInsertStringEdit(this, offset, sorts, null, -2);
				fireUndoableEditUpdate(edit);
			}
			insertUpdate(offset, length, ElementFactory.createElementsFromTexts(this, offset, tokens, attrs), -2, chg);
			bidiStrategy.adjustBidi(this, offset, 1, true);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			fireInsertUpdate(chg);
			if (edit != null) {
				edit.setControlEditLevel(chg.getControlEditLevel());
				edit.end();
			}
			onInsertA(offset, length);
		} finally {
			writeUnlock();
		}
	}

	public void mmoveShapeLeaf(long oldOffset, long newOffset) {
		try {
			writeLock();

			Text t = (Text) getLeaf(oldOffset);
			int index = attributePool.getAutoshape(t);
			ShapeObject mso = (ShapeObject) ElementUtil.getObject(getAuxSheet(), 49, index);
			if (oldOffset != newOffset && mso != null && t.getLength(this) <= 1) {
				long l = t.getLength(this);
				if (l > 1) {
					return;
				}

				boolean rightward = ElementFactory.getAreaType(oldOffset) == ElementFactory.getAreaType(newOffset)
						&& newOffset > oldOffset;
				long target = newOffset - (rightward ? l : 0);
				ChangeEvent chg = new ChangeEvent(this, oldOffset, 1, 2, 0);
				removeUpdate(oldOffset, 1, chg);
				fireRemoveUpdate(chg);

				chg = new ChangeEvent(this, target, 1, 1, 0);
				insertUpdate(target, 1, new Element2[] { t }, chg);
				fireInsertUpdate(chg);
				if (getUndoFlag()) {
					fireUndoableEditUpdate(new ShapeMoveEdit(this, oldOffset, newOffset, l));
				}

				if (mso != null) {
					this.setPosition(mso.getPositionID(), rightward ? newOffset - 1 : newOffset);
					mso.setOldOffset(oldOffset);
				}
				return;
			}
			if (mso != null) {
				mso.setOldOffset(oldOffset);
			}
		} catch (Exception e) {
			return;
		} finally {
			writeUnlock();
		}
	}

	@Override
	public void moveShapeLeaf(long from, long to) {
		try {
			accessLock();
			trackers.moveShapeLeaf(from, to);
		} finally {
			accessUnlock();
		}
	}

	public void mpaste(long offset, ClipItem clipData) {
		long areaOffset = getIterator(offset).getAreaStartOffset(this, offset);
		long areaEndOffset = getIterator(offset).getAreaEndOffset(this, offset);
		if (offset < areaOffset || offset > areaEndOffset) {
			ErrorLogger.logException("WP235018", new Exception("paste的offset有问题"));
			return;
		}
		try {
			checkEditForSpGmFlag(offset, 1, null, clipData);
			writeLock();

			boolean isCopyFooter = TextUtils2.isHeaderRange(this, offset);
			boolean notCrosspara = this.getParagraphCount0(offset) == 1 && this.getParagraph(offset).getType(this) != 0;

			WPClipItemInfo il = (WPClipItemInfo) clipData.getAssistant();
			int len = il.getChildCount();
			if (len == 0) {
				return;
			}

			WPClipHelper.copyFontAttrsIfDifferent(clipData.getDataBinder(), getSysSheet().getParent(),
					(WPClipItemInfo) il.getChildInfo(0), this);

			DocumentEventEdit ee = null;
			FontCache.resetFontArrays(null);
			if (getUndoFlag()) {
				ee = new DocumentEventEdit();
				fireUndoableEditUpdate(ee);
			}
			TextControl.getInstance().getEWord(this);
			long forfieldoffset = offset;
			long tempOffset = 0;
			for (int i = 0; i < len; i += 1) {
				boolean isNewPage = TextUtils2.isSectionStart(this, forfieldoffset);
				boolean isLastPara = getSectionIndex(forfieldoffset) == getSectionCount(offset) - 1;
				WPClipItemInfo child = (WPClipItemInfo) il.getChildInfo(i);
				child.setPasteStateArguments(notCrosspara, isNewPage, isCopyFooter, isLastPara);
				ClipItemHandler clipop = WPClipHelper.getClipOperator(this, (short) 111);
				if (clipop instanceof WPPasteHandler) {
					((WPPasteHandler) clipop).deferPaste = true;
				}
				clipop.paste(this, forfieldoffset, child);

				if (ElementFactory.getAreaType(forfieldoffset) == 0 && isCopyFooter) {
					WPClipItemInfo foot = (WPClipItemInfo) child.getChildInfo((short) 104);
					if (foot != null) {
						foot.setPasteStateArguments(notCrosspara, isNewPage, isCopyFooter, isLastPara);
						WPClipHelper.getClipOperator(this, (short) 104).paste(this, forfieldoffset, foot);
					}

					WPClipItemInfo end = (WPClipItemInfo) child.getChildInfo((short) 105);
					if (end != null) {
						end.setPasteStateArguments(notCrosspara, isNewPage, isCopyFooter, isLastPara);
						WPClipHelper.getClipOperator(this, (short) 105).paste(this, forfieldoffset, end);
					}

					WPClipItemInfo header = (WPClipItemInfo) child.getChildInfo((short) 102);
					if (header != null) {
						header.setPasteStateArguments(notCrosspara, isNewPage, isCopyFooter, isLastPara);
						WPClipHelper.getClipOperator(this, (short) 102).paste(this, forfieldoffset, header);
					}

					WPClipItemInfo footer = (WPClipItemInfo) child.getChildInfo((short) 103);
					if (footer != null) {
						footer.setPasteStateArguments(notCrosspara, isNewPage, isCopyFooter, isLastPara);
						WPClipHelper.getClipOperator(this, (short) 103).paste(this, forfieldoffset, footer);
					}
				}
				// 处理延迟粘贴的数据
				if (clipop instanceof WPPasteHandler && ((WPPasteHandler) clipop).deferPaste) {
					((WPPasteHandler) clipop).flushDeferredPaste(child);
				}
				tempOffset += child.getLengths();
				forfieldoffset += child.getLengths();
			}

			ChangeEvent chg = new ChangeEvent(this, offset, tempOffset, 1, 0);
			fireInsertUpdate(chg);
			if (ee != null) {
				ee.setEvt(chg);
				ee.end();
			}
			onInsertA(offset, tempOffset);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	public void mremove(long offset, long length) {

		long areaOffset = getIterator(offset).getAreaStartOffset(this, offset);
		long areaEndOffset = getIterator(offset).getAreaEndOffset(this, offset);
		if (offset < areaOffset || length <= 0 || offset + length > areaEndOffset) {
			return;
		}

		long tempLength = ParagraphUtil.getRemovableLength(this, offset, length);

		if (tempLength != length) {
			return;
		}

		if (length == areaEndOffset - areaOffset) {
			length -= 1;
		}

		if (!ParagraphTextUtil.isRangeInOneBlock(this, offset, length)) {
			return;
		}

		if (!FUtilities.canRemove(offset, length, this)) {
			return;
		}

		long end = offset + length;
		if (!FUtilities.canRemoveSeal(this, offset, end)) {
			return;
		}

		try {
			onRemoveB(offset, length);
			checkEditForSpGmFlag(offset, 1, null, null);
			DocumentEventEdit e = null;
			if (getUndoFlag()) {
				e = new DocumentEventEdit();
				fireUndoableEditUpdate(e);
			}
			writeLock();
			ChangeEvent chg = new ChangeEvent(this, offset, length, 2, 0);

			preRemoveFucUpdate(chg);

			Element2 e0 = getParagraph(offset);
			Element2 e1 = getParagraph(end);
			if (e0 != e1) {
				isRemoveCrossPara = true;
			}

			FUtilities.remove(offset, length, this);
			getIterator(offset).removeSection(offset, length);
			preRemoveUpdate(chg);
			RemoveStringEdit edit = null;
			if (getUndoFlag()) {
				edit = new RemoveStringEdit(this, offset, length);
				fireUndoableEditUpdate(edit);
			}

			backJoinParaEdit(offset, length, chg);
			removeUpdate(offset, length, chg);
			if (edit != null) {
				edit.setLevel(chg.getEditLevel());
			}

			fireRemoveUpdate(chg);
			if (e != null) {
				e.setEvt(chg);
				e.end();
			}

			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	public void mremoveShapeLeaf(long offset) {
		mremoveShapeLeaf(offset, 1);
	}

	public void mremoveShapeLeaf(long offset, long length) {
		if (!FUtilities.canRemoveSeal(this, offset, offset + length)) {
			return;
		}
		Text t;
		int[] count = new int[(int) length];
		long index = offset;
		for (int i = 0; i < length; i++) {
			t = (Text) getLeaf(index);
			count[i] = attributePool.getAutoshape(t);
			index++;
		}
		try {
			writeLock();
			((PasteLinkHandler) getHandler(1)).remove(offset, length);
			removeUpdate(offset, length, new ChangeEvent(this, offset, length, 256, 0));
			for (int i = 0; i < count.length; i++) {
				getAuxSheet().setCellForWP(49, count[i], null);
			}
		} finally {
			writeUnlock();
		}
	}

	public void msetDocAttributes(final AttributeSet2 docAttr) {
		msetDocAttributes(docAttr, true);
	}

	public void msetDocAttributes(final AttributeSet2 docAttr, boolean isFireChangeEvent) {
		try {
			writeLock();
			if (getUndoFlag()) {
				fireUndoableEditUpdate(new DocAttrUndo(this, docAttr, isFireChangeEvent));
			}
			short[] newAttr = attributePool.addAttrToShortArray(getAttributes(this), docAttr);
			setAttrsID(attributePool.addAttrToPool(newAttr, 268435467));
			if (!isFireChangeEvent) {
				return;
			}
			long end;
			long start;
			if (iterators[0] == null) {
				start = 5764607523034234880L;
			} else {
				start = getAreaStartOffset(0);
			}

			if (getSection(start) == null) {
				newAttr = attributePool.addAttrToShortArray(getAttributes(this), docAttr);
				setAttrsID(attributePool.addAttrToPool(newAttr, 268435467));
				return;
			}
			if (iterators[0] == null) {
				end = 5764607523034234881L;
			} else {
				end = getAreaEndOffset(0);
			}
			ChangeEvent chg = new ChangeEvent(this, start, end - start, 4, 1048576);
			chg.setChangeInfo(2, BNUtility.hasChangeListDoc(docAttr, this));
			fireChangedUpdate(chg);
			attributePool.resetAttrMemory();
			if (isDocAttrIO) {
				WPStyleManager.setWPSheetData(this, getSysSheet(), 1, 0, new Integer(this.attrIndex));
			}
		} finally {
			writeUnlock();
		}
	}

	public void msetLeafAttributes(long offset, long length, AttributeSet2 inputAttrs) {
		msetLeafAttributes(offset, length, inputAttrs, -1);
	}

	public void msetLeafAttributes(long offset, long length, AttributeSet2 inputAttrs, int mode) {
		try {
			writeLock();
			if (length == 0) {
				return;
			}
			attributePool.setShareCountSave(false);
			ChangeEvent chg = new ChangeEvent(this, offset, length, 4, 65536);
			TextModelUtil.INSTANCE.applyAttributes(offset, length, chg, inputAttrs);
			if (getUndoFlag()) {
				LeafAttrUndo edit = LeafAttrUndo.obtainLeafAttrs(this, offset, length, inputAttrs);
				if (mode != -1) {
					edit.setLeafIndex(mode);
				}
				fireUndoableEditUpdate(edit);
			}
			offset += length;
			int newRef = -1;
			ElementCursor ep = getLeafPath(offset - length);
			ElementCursor e = ep, ec = ep;
			int temp = -1;
			while (e != null && e.getStartOffset3() < offset) {
				Element2 p = e.getOwner();
				Element2 element = e.getCurrent();
				int oldRef = element.getAttrsID();
				int leafIndex = p != null ? attributePool.getBasedStyle(p) : -1;
				if (temp != leafIndex) {
					attributePool.resetAttrMemory();
				}
				newRef = attributePool.addAttrToElement(element, p, inputAttrs);
				if (mode != -1) {
					newRef = mode;
				}
				element.setAttrsID(newRef, this);
				if (newRef == oldRef) {
					attributePool.resetAttrMemory();
				}
				e = e.next();
				if (e != null) {
					ec = e;
				}
				temp = leafIndex;
			}
			ElementCursor.recycle(ec);
			TextModelUtil.INSTANCE.refreshRange(this, offset - length, length);

			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			short[] otherprops = inputAttrs.getOtherAttr();
			if (otherprops == null || !AttributeUtil.hasAttr(otherprops, 16369)) {
				onChangeA(offset - length, length);
			}
			// 如果当前是拼写检查就更新拼写标志
			if (getEditor() != null) {
				CheckerController checker = getEditor().getChecker();
				if (checker != null && checker instanceof EngSpGmChecker) {
					((EngSpGmChecker) checker).checkEditForSpGmFlag(offset - length, length, null, null);
					checker.setCheckerFinshed(false);
					checker.resumeCheck(offset - length, 1);
				}
			}
		} finally {
			writeUnlock();
		}
	}

	public void msetLeafStyle(long position, long length, int styleIndex) {
		try {
			writeLock();
			if (length == 0) {
				return;
			}
			attributePool.setShareCountSave(false);
			ChangeEvent chg = new ChangeEvent(this, position, length, 4, 65536);
			TextModelUtil.INSTANCE.applyStyle(position, length, chg);
			if (getUndoFlag()) {
				fireUndoableEditUpdate(LeafAttrUndo.obtainLeafStyle(this, position, length, styleIndex));
			}

			position += length;
			ElementCursor ep = getLeafPath(position - length);
			ElementCursor e = ep, ee = ep;
			while (e != null && e.getStartOffset3() < position) {
				Element2 element = e.getCurrent();
				element.setAttrsID(attributePool.addStyleToElement(element, styleIndex, null), this);
				e = e.next();
				if (e != null)
					ee = e;
			}
			ElementCursor.recycle(ee);
			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(position - length, length);
		} finally {
			writeUnlock();
		}
	}

	public void msetLeafStyle(long position, long length, int styleIndex, AttributeSet2 attrs) {
		try {
			writeLock();
			if (length == 0) {
				return;
			}
			attributePool.setShareCountSave(false);
			ChangeEvent chg = new ChangeEvent(this, position, length, 4, 65536);
			TextModelUtil.INSTANCE.applyStyle(position, length, chg);
			if (getUndoFlag()) {
				LeafAttrUndo edit = LeafAttrUndo.obtainLeafStyle(this, position, length, styleIndex);
				edit.setStyleAttrs(attrs);
				fireUndoableEditUpdate(edit);
			}

			position += length;
			ElementCursor ep = getLeafPath(position - length);
			ElementCursor e = ep, ee = ep;
			while (e != null && e.getStartOffset3() < position) {
				Element2 element = e.getCurrent();
				element.setAttrsID(attributePool.addStyleToElement(element, styleIndex, attrs), this);
				e = e.next();
				if (e != null) {
					ee = e;
				}
			}
			ElementCursor.recycle(ee);
			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(position - length, length);
		} finally {
			writeUnlock();
		}
	}

	@Deprecated
	protected void msetParagraphAttributes(long offset, int start, int end, AttributeSet2 paraAttr) {
		try {
			writeLock();
			if (start > end)
				return;
			attributePool.setShareCountSave(false);
			long firstOffset = getParagraph0(offset, start).getStartOffset(this);
			long lastOffset = getParagraph0(offset, end).getEndOffset(this);
			long length = lastOffset - firstOffset;
			ChangeEvent chg = new ChangeEvent(this, firstOffset, length, 4, 131072);
			chg.setChangeInfo(0, FUtilities.saveListIndexChangeParaAttr(this, chg.getOffset(), chg.getLength()));
			chg.setChangeInfo(2, BNUtility.hasChangeList(paraAttr, this));
			if (getUndoFlag()) {
				fireUndoableEditUpdate(new ParaAttrUndo(this, firstOffset, length, paraAttr, true));
			}

			while (start <= end) {
				Element2 para = getParagraph0(offset, start);
				para.setAttrsID(attributePool.addAttrToElement(para, null, paraAttr), this);
				start += 1;
			}
			if (attributePool.getDirection(paraAttr) == 1) {
				this.setRequiresBidi(true);
			}
			this.bidiStrategy.adjustBidi(this, firstOffset, length, true);
			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(firstOffset, length);
		} finally {
			writeUnlock();
		}
	}

	public void msetParagraphAttributes(long offset, long length, AttributeSet2 paraAttr) {
		msetParagraphAttributes(offset, length, paraAttr, AttributeUtil.hasAttribute(paraAttr, -311, this));
	}

	public void msetParagraphAttributes(long offset, long length, AttributeSet2 paraAttr, boolean changeNumber) {
		msetParagraphAttributes(offset, length, paraAttr, changeNumber, -1);
	}

	public void msetParagraphAttributes(long offset, long length, AttributeSet2 paraAttr, boolean changeNumber,
			int styleIndex) {
		long paraOffset = getIterator(offset).getAreaStartOffset(this, offset);
		long paraEndOffset = getIterator(offset).getAreaEndOffset(this, offset);
		if (offset < paraOffset || length <= 0) {
			return;
		}
		long rangeEnd = offset + length;
		if (rangeEnd > paraEndOffset) {
			return;
		}
		try {
			writeLock();

			attributePool.setShareCountSave(false);
			int paraParaType = AttributeUtil.isParagraphSpecial(paraAttr.getAttributes(this)) ? 1024 : 4;

			ChangeEvent chg = new ChangeEvent(this, offset, length, paraParaType, 131072);

			chg.setChangeInfo(0, FUtilities.saveListIndexChangeParaAttr(this, chg.getOffset(), chg.getLength()));
			chg.setChangeInfo(2, BNUtility.hasChangeList(paraAttr, this));

			int sysDocId = getSysSheet().getID();
			ArrayList<Integer> ids = null;
			ArrayList<short[]> datas = null;
			if (getUndoFlag()) {
				ids = new ArrayList<Integer>();
				datas = new ArrayList<short[]>();
				ParaAttrUndo edit = new ParaAttrUndo(this, offset, length, paraAttr, ids, datas);
				if (styleIndex != -1) {
					edit.setListType(styleIndex);
				}
				fireUndoableEditUpdate(edit);
			}

			long end = offset + (length > 0 ? length - 1 : 0); // 查找的段落起点和终点
			long pstart = offset;

			int paraType = attributePool.getParaSpecialType(paraAttr);
			boolean needFire = false; // 是否需要触发结构更新事件
			while (pstart <= end) {
				Element2 para = ParagraphUtil.computeParagraph(this, pstart);
				pstart = para.getEndOffset(this);
				if (getUndoFlag()) {
					int attrId = para.getAttrsID();
					attrLib.updateAttrRef(-1, -1, -1, 268435469, attrId, sysDocId);
					ids.add(Integer.valueOf(attrId));
					short[] datass = para.getOtherAttr();
					if (datass == null) {
						datas.add(null);
					} else {
						datas.add(datass.clone());
					}
				}
				int refid = this.attributePool.addAttrToElement(para, null, paraAttr);
				if (styleIndex != -1) {
					refid = styleIndex;
				}
				if (!needFire && this.attributePool.getParaSpecialType(para) != paraType) {
					needFire = true;
				}
				para.setAttrsID(refid, this);
			}

			if (attributePool.getAttr(paraAttr.getAttributes(this), -8) != Integer.MIN_VALUE) {
				long startOffset = getParagraph(offset).getStartOffset(this);
				long areaEnd = this.getAreaEndOffset(offset);
				long lastEnd = rangeEnd < areaEnd ? this.getParagraph(rangeEnd).getEndOffset(this) : areaEnd;

				chg.setOffset(startOffset);
				chg.setLength(lastEnd - startOffset);
				if (attributePool.getDirection(paraAttr) == 1) {
					this.setRequiresBidi(true);
				}
			}
			if (changeNumber && needFire && !TableUtils.intersectsTable(this, offset, end)) {
				ArrayList<Element2> paras = new ArrayList<Element2>();
				pstart = offset;
				while (pstart <= end) {
					Element2 para = getParagraph(pstart);
					pstart = para.getEndOffset(this);
					paras.add(para);
				}
				ChangeEvent cg = new ChangeEvent(this, offset, length, 1, 0);
				Element2[] oldArgs = paras.toArray(new Element2[0]);
				boolean end_para = getAreaEndOffset(offset) == offset;
				ComposeElement sect = (ComposeElement) getRange(end_para ? offset - 1 : offset);

				int cellindex = (int) sect.getChildIndex(this, end_para ? offset - 1 : offset);
				ElementCursor[] cursors = cg.getCursors();
				Element2[] owners = new Element2[] { cursors[cursors.length - 1].owner };
				int rowOffset = cellindex - ParagraphUtil.getRowOffset(this, offset, owners[0]);
				ComposeState state = new ComposeState(this, sect, cellindex, rowOffset, oldArgs, oldArgs);
				cg.setOldElements(owners);
				cg.setComposeState(state);
				cg.setRecordable(false);
				this.fireStructureUpdate(cg);
			}
			this.bidiStrategy.adjustBidi(this, offset, length, true);
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(offset, length);
		} finally {
			writeUnlock();
		}
	}

	public void msetParagraphStyle(long position, long length, int styleIndex) {
		try {
			writeLock();
			attributePool.setShareCountSave(false);
			long end = position + (length > 0 ? length - 1 : 0);
			long posStart = getParagraph(position).getStartOffset(this);
			long posEnd = getParagraph(end).getEndOffset(this);
			length = posEnd - posStart;
			ChangeEvent chg = new ChangeEvent(this, posStart, length, 4, 131072);
			int[] oldListIndex = FUtilities.saveListIndexChangeParaAttr(this, chg.getOffset(), chg.getLength());
			chg.setChangeInfo(0, oldListIndex);
			chg.setChangeInfo(2,
					(oldListIndex != null && oldListIndex.length > 0) || BNUtility.hasListInStyle(this, styleIndex));

			if (getUndoFlag()) {
				fireUndoableEditUpdate(new ParaAttrUndo(this, posStart, length, styleIndex));
			}

			while (position <= end) {
				Element2 para = ParagraphUtil.computeParagraph(this, position);
				position = para.getEndOffset(this);
				para.setAttrsID(attributePool.addStyleToElement(para, styleIndex, null), this);
			}

			this.bidiStrategy.adjustBidi(this, posStart, length, true);
			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(posStart, length);
		} finally {
			writeUnlock();
		}
	}

	public void msetParagraphStyle(long position, long length, int styleIndex, AttributeSet2 attrs) {
		try {
			writeLock();
			attributePool.setShareCountSave(false);
			long end = position + (length > 0 ? length - 1 : 0);
			long posStart = getParagraph(position).getStartOffset(this);
			long posEnd = getParagraph(end).getEndOffset(this);
			length = posEnd - posStart;
			ChangeEvent chg = new ChangeEvent(this, posStart, length, 4, 131072);
			int[] oldListIndex = FUtilities.saveListIndexChangeParaAttr(this, chg.getOffset(), chg.getLength());
			chg.setChangeInfo(0, oldListIndex);
			chg.setChangeInfo(2,
					(oldListIndex != null && oldListIndex.length > 0) || BNUtility.hasListInStyle(this, styleIndex));

			if (getUndoFlag()) {
				ParaAttrUndo edit = new ParaAttrUndo(this, posStart, length, styleIndex);
				edit.setStyleAttrs(attrs);
				fireUndoableEditUpdate(edit);
			}

			while (position <= end) {
				Element2 para = ParagraphUtil.computeParagraph(this, position);
				position = para.getEndOffset(this);
				para.setAttrsID(attributePool.addStyleToElement(para, styleIndex, attrs), this);
			}
			bidiStrategy.adjustBidi(this, posStart, length, true);
			chg.finish();
			fireChangedUpdate(chg);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			onChangeA(posStart, length);
		} finally {
			writeUnlock();
		}
	}

	public void msetSectionAttributes(long offset, long length, AttributeSet2 paraAttr) {
		msetSectionAttributes(offset, length, paraAttr, -1);
	}

	public synchronized void msetSectionAttributes(long offset, long length, AttributeSet2 paraAttr, int styleIndex) {
		try {
			writeLock();
			if (getSectionCount(offset) < 0) {
				return;
			}
			ChangeEvent chg = new ChangeEvent(this, offset, length, 4, 262144);

			if (getUndoFlag()) {
				SectionAttrUndo edit = SectionAttrUndo.obtain(this, offset, length, paraAttr);
				if (styleIndex != -1) {
					edit.setModeIndex(styleIndex);
				}
				fireUndoableEditUpdate(edit);
			}

			long lastOffset = (length > 0 ? length - 1 : 0) + offset;
			int startIndex = getSectionIndex(offset);
			int endIndex = getSectionIndex(lastOffset);

			while (startIndex <= endIndex) {
				Element2 para = getSectionElement(offset, startIndex);
				int oldAttrId = para.getAttrsID();

				int tempRef = attributePool.addAttrToElement(para, null, paraAttr);
				if (styleIndex != -1) {
					tempRef = styleIndex;
				}
				if (oldAttrId != tempRef) {
					para.setAttrsID(tempRef, this);
				}

				startIndex += 1;
			}
			chg.finish();

			fireChangedUpdate(chg);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	@Override
	public void paste(long offset, ContentHolder clipData) {
		FontCache.resetFontArrays(null);
		ClipItemHandler clipop = WPClipHelper.getClipOperator(this, (short) 111);
		clipop.paste(this, offset, (WPClipItemInfo) clipData);
		ComposeElement section = (ComposeElement) this.getRange(offset);
	}

	@Override
	public void paste(long offset, ClipItem clipData) {
		LayoutInfo iteratorBefore = getIterator(offset);
		iteratorBefore.prevPaste(offset, clipData);

		trackers.paste(offset, clipData);

		LayoutInfo iterator = getIterator(offset);
		iterator.postPaste(offset, clipData);
	}

	@Override
	public void paste(ContentHolder clipData, ComposeElement section) {
		FontCache.resetFontArrays(null);
		TextUtils2.setupComposeElement(this, section);
		ClipItemHandler clipop = WPClipHelper.getClipOperator(this, (short) 111, 3);
		clipop.paste(this, section.getStartOffset(this), (WPClipItemInfo) clipData);
		if (getEditor() != null) {
			CheckerController checker = getEditor().getChecker();
			if (checker != null && checker instanceof EngSpGmChecker) {
				checker.setCheckerFinshed(false);
				checker.resumeCheck(section.getStartOffset(this), 1);
			}
		}
	}

	public void pasteInPGTextOjbect(long offset, ClipItem clipItem) {
		if (!(clipItem.getAssistant() instanceof WPClipItemInfo)) {
			return;
		}
		paste(offset, clipItem);
		WPClipItemInfo assistant = (WPClipItemInfo) clipItem.getAssistant();
		int childCount = assistant.getChildCount();
		assistant.getLengths();
		char c = 0;
		if (childCount > 1) {
			for (int i = 0; i < childCount; i++) {
				offset += ((WPClipItemInfo) assistant.getChildInfo(i)).getLengths();
				c = getChar(offset - 1);
				// 如果粘贴的末尾没有回车符
				if (c != '\n' && c != '\u000b') {
					insertString(offset, getContentType() != 10 && getContentType() != 8 ? String.valueOf('\n')
							: String.valueOf('\u000b'), null);
					offset++;
				}
			}
		}
	}

	public void pastePH(long offset, boolean behind, ContentHolder clipData, Element2 compElt) {
		try {
			final WPClipItemInfo info = (WPClipItemInfo) clipData;
			FontCache.resetFontArrays(null);
			writeLock();
			long end = info.getCopyLength();
			Element2 lastPH = ElementFactory.findSection(this, offset);
			long paraOffset = behind ? lastPH.getEndOffset(this) : offset;
			Element2[] roots = info.getRootElements(this, info.getTextRoots());
			TextUtils2.composeParagraphs(this, offset, behind, end, roots, (ComposeElement) compElt);
			FUtilities.paste(this, paraOffset, end, info);
			TableUtils.sortTables(this);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	/**
	 * What a remove does to the document before the text goes (redo of a remove): the notes,
	 * headers and sections of the range and the handlers' objects in it are let go.
	 */
	public void beforeRemove(long offset, long length) {
		ChangeEvent chg = new ChangeEvent(this, offset, length, 2, 0);
		preRemoveFucUpdate(chg);
		FUtilities.remove(offset, length, this);
		getIterator(offset).removeSection(offset, length);
		preRemoveUpdate(chg);
		getPM().removeMarks(offset, -length);
	}

	/**
	 * After text was put back with the marks held (undo of a remove, redo of an insert): the marks
	 * after the text move by its length.
	 */
	public void afterInsert(long offset, long length) {
		getPM().removeMarks(offset, length);
		getPM().moveMark(offset, length);
	}

	public void preRemoveUpdate(DocumentEvent chg) {
		final long offset = chg.getOffset();
		final long range = chg.getLength();
		if (ElementFactory.getAreaType(offset) == 0) {
			TextUtils2.removeNotes(this, offset, range);
			TextUtils2.removeHeader(this, offset, range);
			TextUtils2.removeSections(this, offset, range);
		}
	}

	@Override
	public final synchronized void readLock() {
		readLock(0);
	}

	@Override
	public final synchronized void readLock(int mode) {
		readLock0(mode);
		if (printOriginalDoc != null) {
			printOriginalDoc.readLock0(mode);
		}
	}

	@Override
	public final synchronized void readUnlock() {
		readUnlock(0);
	}

	@Override
	public final synchronized void readUnlock(int mode) {
		readUnlock0(mode);
		if (printOriginalDoc != null) {
			printOriginalDoc.readUnlock0(mode);
		}
	}

	@Override
	public void remove(long offset, long length) {
		long len = ParagraphUtil.getRemovableLength(this, offset, length);
		boolean post = ParagraphUtil.needsPostRemove(this, offset, len);
		if (len == 0) {
			return;
		}
		try {
			accessLock();
			trackers.remove(offset, len);
		} finally {
			accessUnlock();
			isCutRemove = false;
		}

		if (post) {
			getIterator(offset).postRemove(offset, len);
		}
	}

	public void removeDocTracker(Interruptible remove, byte type) {
		trackers.removeTracker(remove, type);
	}

	@Override
	public void removeDocumentListener(DocumentListener listener) {
		getEventListenerList().remove(DocumentListener.class, listener);
	}

	public void removeDocumentListeners() {
		EventListenerList el = getEventListenerList();
		if (el != null && el.getListenerCount(DocumentListener.class) > 0) {
			DocumentListener[] listeners = el.getListeners(DocumentListener.class);
			for (int i = 0; i < listeners.length; i++) {
				el.remove(DocumentListener.class, listeners[i]);
			}
		}
	}

	public void removeForFC(long offset, long lengthration) {
		try {
			writeLock();
			DocumentEventEdit edit = null;
			if (getUndoFlag()) {
				edit = new DocumentEventEdit();
				fireUndoableEditUpdate(edit);
			}
			ChangeEvent changes = new ChangeEvent(this, offset, lengthration, 2, 0);
			if (getUndoFlag()) {
				fireUndoableEditUpdate(new RemoveStringEdit(this, offset, lengthration));
			}

			TextModelUtil.INSTANCE.applyRemove(offset, lengthration, changes);
			this.getBidiStrategy().resolveBidi(this, offset, lengthration, true);
			if (edit != null) {
				edit.setEvt(changes);
				edit.end();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			writeUnlock();
		}
	}

	public void removeForFtRevision(long offset, long length) {
		long len = ParagraphUtil.getRemovableLength(this, offset, length);
		boolean post = ParagraphUtil.needsPostRemove(this, offset, len);
		if (len == 0) {
			return;
		}
		try {
			hremove(offset, len);
		} finally {
			isCutRemove = false;
		}

		if (post) {
			getIterator(offset).postRemove(offset, len);
		}
	}

	public void removeLastPara(final ComposeElement sect) {
		if (sect.getRowCount() < 2) {
			return;
		}
		try {
			writeLock();
			if (getUndoFlag()) {
				class RemoveLastParaEdit extends UndoEdit2 {
					private Element2 paragraph;
					private long paragraphLength;
					private Element2[] cells;
					private ComposeElement section;

					RemoveLastParaEdit(ComposeElement eb, Document2 doc) {
						int row = eb.getEndRow();
						DoorsSheet sheet = eb.getSheet();
						int count = ElementUtil.getColumnCount(sheet, row);
						this.paragraphLength = (paragraph = (Element2) sheet.getElement(row, 0)).getLength(WPDocument.this);
						cells = new Element2[count - 1];
						for (int i = 1; i < count; i++) {
							cells[i - 1] = (Element2) sheet.getElement(row, i);
						}
						section = eb;
					}

					@Override
					public boolean redo() {
						try {
							WPDocument.this.writeLock();
							WPDocument.this.getPM().setTracking(false);
							int row = section.getEndRow();
							int startrow = section.getEndRow() - section.getStartRow();
							DoorsSheet sheet = section.getSheet();
							int count = ElementUtil.getColumnCount(sheet, row);
							paragraph = (Element2) sheet.getElement(row, 0);
							cells = new Element2[count - 1];
							for (int i = 1; i < count; i++) {
								cells[i - 1] = (Element2) sheet.getElement(row, i);
							}
							Element2 element = ElementUtil.getElement(section.getSheet(), row, 0);
							long start = element.getStartOffset(WPDocument.this);
							long end = element.getLength(WPDocument.this);
							long offset = start - 1;
							ChangeEvent chg = new ChangeEvent(WPDocument.this, offset, end, 2, 0);
							WPDocument.this.removeOffset(start, end, true);

							Element2[] oldEle = new Element2[] { element };
							Element2[] newEle = new Element2[0];
							ParagraphUtil.replaceCells(section, WPDocument.this, row, 0, 1, oldEle, newEle);
							chg.setComposeState(new ComposeState(WPDocument.this, section, row, startrow, oldEle, newEle));
							chg.setOldElements(new Element2[] { section });
							WPDocument.this.bidiStrategy.resolveBidi(WPDocument.this, start, end, true);
							chg.setOffset(offset);
							WPDocument.this.fireRemoveUpdate(chg);
							WPDocument.this.isInstantSave();
						} finally {
							WPDocument.this.getPM().setTracking(true);
							WPDocument.this.writeUnlock();
						}
						return true;
					}

					@Override
					public boolean undo() {
						try {
							WPDocument.this.writeLock();
							WPDocument.this.getPM().setTracking(false);
							int row = section.getEndRow();
							long endoffset = ElementUtil.getElement(section.getSheet(), row, 0)
									.getEndOffset(WPDocument.this);
							ChangeEvent chg = new ChangeEvent(WPDocument.this, endoffset - 1, paragraphLength, 1, 0);
							chg.setOffset(endoffset);
							Element2[] oldEle = new Element2[0];
							Element2[] newEle = new Element2[] { paragraph };
							WPDocument.this.insertOffset(endoffset, paragraphLength, true);
							ParagraphUtil.replaceCells(section, WPDocument.this, section.getEndRow() + 1, 0, 1, oldEle, newEle);
							ParagraphUtil.replaceCells(section, WPDocument.this, section.getEndRow(), 1, 0, oldEle, cells);
							int startrow = section.getEndRow() - section.getStartRow();
							chg.setComposeState(new ComposeState(WPDocument.this, section, row, startrow, oldEle, newEle));
							chg.setOldElements(new Element2[] { section });
							WPDocument.this.bidiStrategy.reverseBidi(WPDocument.this, endoffset, paragraphLength, true);
							WPDocument.this.fireInsertUpdate(chg);
							WPDocument.this.isInstantSave();
						} finally {
							WPDocument.this.getPM().setTracking(true);
							WPDocument.this.writeUnlock();
						}
						return true;
					}
				}
				fireUndoableEditUpdate(new RemoveLastParaEdit(sect, this));
			}
			int row = sect.getEndRow();
			int startrow = sect.getEndRow() - sect.getStartRow();
			Element2 element = ElementUtil.getElement(sect.getSheet(), row, 0);
			long start = element.getStartOffset(this);
			long end = element.getLength(this);
			ChangeEvent chg = new ChangeEvent(this, start, end, 2, 0);
			Element2[] oldEle = new Element2[] { element };
			Element2[] newEle = new Element2[0];
			removeOffset(start, end, true);
			ParagraphUtil.replaceCells(sect, this, row, 0, 1, oldEle, newEle);
			ComposeState state0 = new ComposeState(this, sect, row, startrow, oldEle, newEle);
			chg.setOldElements(new Element2[] { sect });
			chg.setComposeState(state0);
			chg.setOffset(start - 1);
			fireRemoveUpdate(chg);
			bidiStrategy.resolveBidi(this, start, end, true);
			isInstantSave();
		} finally {
			writeUnlock();
		}
	}

	@Override
	public void removeOffset(long offset, long length, boolean qualifier) {
		removeOffset(offset, length, qualifier, true);
	}

	public void removeOffset(long offset, long length, boolean qualifier, boolean keepLength) {
		removeOffset(offset, length, qualifier, keepLength, true);
	}

	public void removeOffset(long offset, long length, boolean qualifier, boolean keepLength, boolean tracking) {
		if (keepLength) {
			getPM().removeMarks(offset, -length);
		}
		ParagraphUtil.removeFromRoot(this, getRoot(offset), offset + length, length, qualifier);

		if (tracking) {
			getPM().moveMark(offset, -length);
		}
	}

	public void removePH(long offset) {
		try {
			writeLock();
			getUndoFlag();

			ComposeElement eb = (ComposeElement) getSection(offset);
			long start = eb.getStartOffset(this);
			long end = eb.getEndOffset(this);
			ChangeEvent chg = new ChangeEvent(this, start, end, 2, 0);

			FUtilities.remove(start, end, this);
			TextUtils2.removeComposeElement(this, start, end, eb, chg);
			fireRemoveUpdate(chg);

			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	public synchronized void removePosition(int mark, long offset) {
		getPM().setMarkAt(mark, offset);
	}

	@Override
	public void removeShapeLeaf(long offset) {
		removeShapeLeaf(offset, 1);
	}

	@Override
	public void removeShapeLeaf(long offset, long length) {
		try {
			accessLock();
			trackers.removeShapeLeaf(offset, length);
		} finally {
			accessUnlock();
		}
	}

	public void removeStyle(String name) {
		if (attributePool.getStyle(name) == null) {
			return;
		}
		if (getUndoFlag()) {
			int index = attributePool.getStyleIndex(name);
			short[] styleAttr = (short[]) ElementUtil.getObject(getAuxSheet(), 50, index + 2);
			StyleUndoEdit2 editRun = new StyleUndoEdit2(this, 4, null, name,
					(attributePool.isStyleInUse(index)) ? 1 : -1,
					attributePool.getStyleType(index), null, styleAttr, null, null);
			fireUndoableEditUpdate(editRun);
		}
		attributePool.removeStyle(name);
	}

	@Override
	public void removeUndoListener(UndoListener listener) {
		getEventListenerList().remove(UndoListener.class, listener);
		if (listener == this.undoListener) {
			undoListener = null;
		}
	}

	@Override
	public void replace(long offset, long length, String text, AttributeSet2 leafAttr) {
		LayoutInfo li = this.getIterator(offset);
		li.replace(offset, length, text, leafAttr);
	}

	public void replaceForFC(long offset, long length, String text, AttributeSet2 leafAttr) {
		removeForFC(offset, length);
		insertStringForFC(offset, text, leafAttr);
	}

	@Override
	public boolean replaceText(long offset, long length, String text) {
		return replaceText(offset, length, text, true);
	}

	public boolean replaceText(long offset, long length, String text, boolean reoreder) {
		if (text != null && text.length() != 0 && text.indexOf('\n') == -1 && text.indexOf('\r') == -1) {

			ElementCursor element = this.getLeafPath(offset);
			Element2 mark = element.getCurrent();

			long end = offset + length;
			if (end > element.getEndOffset()) {
				ElementCursor.recycle(element);
				return false;
			} else if (end == (element.getEndOffset())) {
				char[] charArray = ((Text) mark).getChars();
				char id = charArray[charArray.length - 1];
				if (id == '\n' || id == '\r' || id == '\f') {
					char textchar = text.charAt(text.length() - 1);
					if (textchar != '\n' && textchar != '\r' && textchar != '\f') {
						ElementCursor.recycle(element);
						return false;
					}
				}
			}
			try {
				this.writeLock();
				ChangeEvent chg = new ChangeEvent(this, offset, length, 4, 0);
				long sart = element.getStartOffset3();
				long reflength = text.length() - length;
				boolean start = offset == element.getOwner().getStartOffset(this);
				this.getPM().removeMarks(offset, -length);
				if (reflength > 0) {
					this.insertOffset(offset, reflength, start == false, false, reoreder);
				} else if (reflength < 0) {
					this.removeOffset(offset, -reflength, true, false, reoreder);
				}
				this.getPM().removeMarks(offset, text.length());
				char[] charArray = ((Text) mark).getChars();
				String beforeText = new String(charArray, (int) (offset - sart), (int) length);
				((Text) mark).replace((int) (offset - sart), (int) length, text.toCharArray(), 0, text.length());
				if (getUndoFlag()) {
					this.fireUndoableEditUpdate(new ReplaceTextEdit(this, offset, length, beforeText, text));
				}
				this.fireChangedUpdate(chg);
				onInsertA(offset, length);
			} finally {
				ElementCursor.recycle(element);
				this.writeUnlock();
			}
			return true;
		}
		return false;
	}

	public boolean requiresBidi() {
		final Boolean bidi = Boolean.TRUE;
		return bidi.equals(ElementUtil.getObject(auxSheet, 1, 5))
				|| attributePool.getDocLanguageType(this) == 1;
	}

	@Override
	public void resetNoTrackWarning() {
		isNoTrackWarning = false;
	}

	@Override
	public void resumeFireStructureUpdate() {
		stopStructEvent = false;
		if (structEvent != null) {
			fireStructureUpdate(structEvent);
		}
		structEvent = null;
	}

	public void setAdjustCoordinate_fc124(boolean isAdjustCoor) {
		fc124_isAdjustCoordinate = isAdjustCoor;
	}

	public void setAreaCopierDecorator(ClipItemCallback c) {
		decorator = c;
	}

	void setAttributeStyleManager(WPStyleManager aM) {
		this.attributePool = aM;
	}

	@Override
	public void setAttrsID(int id) {
		attrLib.updateAttrRef(268435467, attrIndex, getSysSheet().getID(), 268435467, id, getSysSheet().getID());
		this.attrIndex = id;
		if (isDocAttrIO) {
			WPStyleManager.setWPSheetData(this, getSysSheet(), 1, 0, new Integer(this.attrIndex));
		}
	}

	public void setBarAlignRemove(boolean isBarAlignRemove) {
		this.isBarAlignRemove = isBarAlignRemove;
	}

	public void setCanEditByZeroFlag(boolean canEditByZeroFlag) {
		this.canEditByZeroFlag = canEditByZeroFlag;
	}

	public void setCanUpdateOldDoc(boolean canUpdate) {
		canUpdateOldDoc = canUpdate;
	}

	/**
	 * 设置文档对应的文本类型。
	 */
	@Override
	public void setContentType(int type) {
		contentType = type;
		attributePool.setEditorType(type);
		if (trackChange != null) {
			trackChange.refreshEnabled();
		}
		setSupportFt();
		setSupportModule(type);
	}

	public void setCreateNewStylePaste(boolean isCreateNew) {
		pasteNewStyle = isCreateNew;
	}

	public void setCutRemove(boolean iscut) {
		this.isCutRemove = iscut;
	}

	public void setDelFuncData(boolean isDel) {
		isDelFuncData = isDel;
	}

	@Override
	public void setDocAttributes(AttributeSet2 docAttr) {
		try {
			accessLock();
			trackers.setDocAttributes(docAttr);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setDocAttributes(AttributeSet2 docAttr, boolean isFireChangeEvent) {
		msetDocAttributes(docAttr, isFireChangeEvent);
	}

	public void setDocType(byte type) {
		this.docType = type;
	}

	public void setFTStructureCopy(boolean copyFormID) {
		isFTStructureCopy = copyFormID;
	}

	public void setFieldNeedUpdate(boolean update) {
		fieldNeedUpdate = update;
	}

	@Override
	public void setFlag(int flag, boolean mode) {
		undoflags = mode ? (undoflags & ~(1 << flag)) | (1 << flag) : (undoflags & ~(1 << flag));
	}

	public void setFrameCopy(boolean isFrameCopy) {
		this.isFrameCopy = isFrameCopy;
	}

	public void setHasBalloon(int hasBalloon) {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		trackChange.setCurrentIndex(hasBalloon);
	}

	public void setHasOldDocDot(boolean hasDot) {
		hasOldDocDot = hasDot;
	}

	public void setHideInkMark(boolean inkMark) {
		this.isHideInkMark = inkMark;
	}

	public void setHtmlTowp(boolean isHtmlTowp) {
		this.isHtmlTowp = isHtmlTowp;
	}

	@Override
	public void setInEquPaste(long area) {
		if (area < -1) {
			area = -1;
		} else if (area == -1) {
			area = 0;
		} else {
			area = 1;
		}
		equPasteArea = area;
	}

	public void setInstantSave(boolean isInstantSave) {
	}

	public void setInstantsaveValid() {
	}

	protected void setIterator(long offset, LayoutInfo iterator) {
		if (offset >= 5764607523034234880L) {
			iterators[1] = iterator;
		} else {
			iterators[0] = iterator;
		}
	}

	@Override
	public void setLeafAttributes(long startOffset, long length, AttributeSet2 eas) {
		if (startOffset < 0 || length <= 0) {
			return;
		}
		try {
			accessLock();
			trackers.setLeafAttributes(startOffset, length, eas);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setLeafStyle(long offset, long length, int styleIndex) {
		if (offset < 0 || length <= 0) {
			return;
		}
		try {
			accessLock();
			trackers.setLeafStyle(offset, length, styleIndex);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setNoTrackWarning() {
		isNoTrackWarning = true;
	}

	public void setOldDocDot(long dot) {
		oldDocDot = dot;
	}

	public void setOldDocMark(long oldDocMark) {
		this.oldDocMark = oldDocMark;
	}

	@Override
	@Deprecated
	public void setParagraphAttributes(long offset, int start, int end, AttributeSet2 paraAttr) {
		if (offset < 0) {
			return;
		}
		try {
			accessLock();
			trackers.setParagraphAttributes(offset, start, end, paraAttr);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setParagraphAttributes(long start, long length, AttributeSet2 paraAttrs) {
		if (start < 0 || length <= 0) {
			return;
		}
		try {
			accessLock();
			trackers.setParagraphAttributes(start, length, paraAttrs);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setParagraphStyle(long offset, long length, int styleIndex) {
		if (offset < 0 || length <= 0) {
			return;
		}
		try {
			accessLock();
			trackers.setParagraphStyle(offset, length, styleIndex);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public synchronized void setPosition(int mark, long offset) {
		getPM().setPosition(mark, offset);
	}

	/**
	 * 设置打印修订副本信息
	 */
	public void setPrintAuxSheet(DoorsSheet auxsheet) {
		printAuxSheet = auxsheet;
	}

	@Override
	public void setPrintConstructDoc(boolean isPrintConstructDoc) {
		this.isPrintConstructDoc = isPrintConstructDoc;
	}

	public void setReCalcWords(boolean recalcWords) {
		reCalcWords = recalcWords;
	}

	public void setRemoveCrossPara(boolean isRemoveCrossPara) {
		this.isRemoveCrossPara = isRemoveCrossPara;
	}

	public void setRequiresBidi(boolean b) {
		if (b && b != (attributePool.getDocLanguageType(this) == 1)) {
			ESimpleAttributeSet eas = new ESimpleAttributeSet();
			attributePool.setDocLanguageType(eas, 1);
			msetDocAttributes(eas, false);
		}
		if (b) {
			final Boolean bidi = Boolean.TRUE;
			if (!bidi.equals(ElementUtil.getObject(auxSheet, 1, 5))) {
				ElementUtil.setObject(this, auxSheet, 1, 5, bidi);
			}
		}
	}

	@Override
	public final void setRevisionViewMode(int mode) {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		revisionViewMode = mode;
		trackChange.setRevisionViewMode(mode);
	}

	@Override
	public void setSectionAttributes(long offset, long length, AttributeSet2 docAttr) {
		try {
			accessLock();
			trackers.setSectionAttributes(offset, length, docAttr);
		} finally {
			accessUnlock();
		}
	}

	public void setShapeView(WPShapeView shapeView) {
		this.shapeView = shapeView;
	}

	public void setSourceOnShapeEvent(ShapeObject[] shapeEvent0) {
		sourceOnShapeEvent = shapeEvent0;
	}

	public void setStopPosition(boolean stopPosition) {
		this.isStopPosition = stopPosition;
	}

	// 是否支持FT。
	public void setSupportFt() {
		supportFt = (contentType != 10 && contentType != 11 && contentType != 8 && contentType != 9
				&& contentType != 15 && contentType != 16 && contentType != 17 && contentType != 18
				&& contentType != 19 && contentType != 24 && contentType != 7);
	}

	@Override
	public void setTBAttribute(long startOffset, long length, AttributeSet2 docAttr) {
		if (getSectionCount(startOffset) < 0) {
			return;
		}
		ChangeEvent chg = new ChangeEvent(this, startOffset, length, 4, 262144);

		long tmpoffset = startOffset + (length > 0 ? length - 1 : 0);
		int startIndex = getSectionIndex(startOffset);
		int endIndex = getSectionIndex(tmpoffset);
		while (startIndex <= endIndex) {
			Element2 para = getSectionElement(startOffset, startIndex);
			int oldAttrId = para.getAttrsID();
			int newAttrId = attributePool.addAttrToElement(para, null, docAttr);
			if (oldAttrId != newAttrId) {
				para.setAttrsID(newAttrId, this);
			}
			startIndex++;
		}
		chg.finish();
		fireChangedUpdate(chg);
		attributePool.resetAttrMemory();
		this.getSysSheet().mustSave(true);
	}

	@Override
	public void setTBDocAttribute(long offset, long length, AttributeSet2 docAttr) {
		Element2 para = getTextRange(offset);
		if (para == null) {
			return;
		}
		long start = para.getStartOffset(this);
		long end = para.getLength(this);
		ChangeEvent chg = new ChangeEvent(this, start, end, 4, 1048576);
		getUndoFlag();
		short[] newAttr = attributePool.addAttrToShortArray(getAttributes(this), docAttr);
		setAttrsID(attributePool.addAttrToPool(newAttr, 268435467));
		chg.finish();
		fireChangedUpdate(chg);
		attributePool.resetAttrMemory();
		if (isDocAttrIO) {
			WPStyleManager.setWPSheetData(this, getSysSheet(), 1, 0, new Integer(this.attrIndex));
		}
	}

	@Override
	public void setTableList(ArrayList<Table> tables) {
		ftList = tables;
	}

	@Override
	public void setTrackRevisions(boolean isTrackRevisions) {
		if (trackChange == null) {
			trackChange = new RevisionAttrHandler(this);
			addDocTracker(trackChange, trackChange.getTrackType());
		}
		trackChange.setTrackRevisions(isTrackRevisions);
	}

	public void setTracker(RevisionAttrHandler ra) {
		removeDocTracker(this.trackChange, this.trackChange.getTrackType());
		this.trackChange = ra;
		if (ra != null) {
			addDocTracker(ra, ra.getTrackType());
		}
	}

	public void setViewType(int viewType) {
		mainSheet.setProtectMustSave(true);
		try {
			writeLock();
			setAttrsID(getAttrsID());
			short[] tempAttrs = AttributeUtil.setAttr(getAttributes(this), -387, viewType);
			setAttrsID(attributePool.addAttrToPool(tempAttrs, 268435467));
		} finally {
			writeUnlock();
			mainSheet.setProtectMustSave(false);
		}
	}

	@Override
	@Deprecated
	public void styleChanged(long start, long end) {
		try {
			writeLock();
			fireChangedUpdate(new ChangeEvent(this, start, end, 4, 1048576));
		} finally {
			writeUnlock();
		}
	}

	/**
	 * 暂停发送区域结构变换通知
	 */
	@Override
	public void suspendFireStructureUpdate() {
		stopStructEvent = true;
		structEvent = null;
	}

	@Override
	public String toString() {
		return "Type:" + this.getContentType() + "Doc: " + mainSheet.getID() + "Aux:" + auxSheet.getID()
				+ "Editing Range: ";
	}

	@Override
	public final synchronized void writeLock() {
		try {
			// 等待所有的reader全部结束。
			while (numReaders > 0 || currWriter != null) {
				if (Thread.currentThread() == currWriter) {
					if (notifyingListeners) {
						ErrorLogger.logException("WP235018", new Exception("监听过程试图修改Document"));
					}
					numWriters += 1;
					return;
				}
				wait();
			}
			currWriter = Thread.currentThread();
			numWriters = 1;
		} catch (InterruptedException ie) {
			ErrorLogger.logException("WP235018", new Exception("获去Document写请求失败"));
		}
	}

	@Override
	public final synchronized void writeUnlock() {
		numWriters -= 1;
		if (numWriters <= 0) {
			numWriters = 0;
			currWriter = null;
			notifyAll();
			if (getEditor() != null) {
				CheckerController checker = getEditor().getChecker();
				if (checker != null && checker instanceof EngSpGmChecker) {
					if (!SheetOptions.isShowTips() && !SheetOptions.isShowCellBorders()) {
						if (((EngSpGmChecker) checker).isOpenSpGmFlag()) {
							try {
								mainSheet.mustSave(true);
							} catch (Exception e) {
							}
							return;
						}
					}
					((EngSpGmChecker) checker).resetChecker();
				}
			}
		}
		try {
			mainSheet.mustSave(true);
		} catch (Exception e) {
		}
	}
}
