/*
 * Lays a document out into pages and keeps that layout current: paragraph views for the body,
 * footnote and endnote areas live in three ViewSequences, which are shared, together with a
 * LayoutState, with a LayoutManager that fills pages step by step. initView must run first. It
 * builds the sequences, either by restoring pages cached in the system sheet or by creating fresh
 * paragraph views, and then hands them to the manager. A 200 ms timer and a refresh task drive
 * background steps, while the ensure and layoutTo methods step synchronously under the document
 * read lock. Document events pick the paragraph and page where layout restarts, and reflowDocument
 * writes finished pages back to the cache.
 */
package app.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import com.android.java.awt.TexturePaint;
import com.cydetia.swing.event.EventListenerList;

import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.Border;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.image.PictureUtil;
import emo.doors.BoundDoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.file.FilePathObject;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.ebeans.ETimer;
import emo.interfacekit.table.TableSpanUtil;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.Block;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutEvent;
import emo.simpletext.view.SolidBlock;
import emo.simpletext.view.TextBlock;
import emo.wp.control.EWord;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;

import app.editor.EditHandler;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.solid.ViewZoomSetting;

import layout.view.FloatRectangle;
import layout.view.LayoutListener;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import app.editor2.CheckerController;
import layout.view.ViewSequence;

import java.util.List;
import java.util.Vector;

/**
 * Root of the page views: its children are PageView2 pages chained through getNextView. It is also
 * the ActionListener of its own animTimer, so each timer tick arrives in actionPerformed.
 */
public class PageLayoutView extends AttrFilter implements ContainerView, ActionListener {

	/** Page numbers that include the chapter number show it (isChapterNumberEnabled). */
	private boolean chapterNumberEnabled;

	/**
	 * Hook run by updatePageView after a page event with actionType 2, only when the view is not
	 * read-only; no setter for it appears here.
	 */
	public interface Callback2 {
		void run();
	}

	/**
	 * Second LayoutManager, created on first use by getSecondaryLayout over the same sequences but
	 * with its own LayoutState; disposed together with the view.
	 */
	protected LayoutSource secondaryLayout;
	protected boolean paintPending;
	/**
	 * Index i holds the view of body paragraph i as ElementFactory.getParagraphIndex numbers it,
	 * hidden paragraphs included, so a paragraph index can be used directly with getViewAt.
	 */
	protected ViewSequence bodyChildren;		// 正文中段落元素，块元素
	protected long lastHeaderOffset;
	protected ViewSequence footNoteChildren;	// 脚注
	protected long lastFooterOffset;
	protected ViewSequence endNoteChildren;		// 尾注
	protected PageView2 firstPage;
	/**
	 * The same instance is passed to LayoutManager.init, so the manager and this view see one
	 * start index, one current page, one finished flag and the same area end offsets.
	 */
	protected LayoutState layoutState;
	/**
	 * Earliest page touched by the paragraph replacement in updateStructure; a later event keeps
	 * the lower page index, and onStructureChange clears it.
	 */
	protected PageView2 dirtyPage;
	protected ViewSequence floatingChildren;
	/**
	 * Set by updateStructure when a table change, a section change, a page-break flag or a full
	 * relayout needs a refresh; cleared again in onStructureChange.
	 */
	protected boolean needsRefresh;
	/**
	 * Last page count reported to BorderUtil.updatePageCount, where a blank page counts twice;
	 * onStructureChange sets it to -1 so the next count always differs and is reported.
	 */
	private int pageCount;
	protected boolean showMarks;
	protected boolean inDraw;
	/**
	 * Scroll origin stored by setOffset and setScrollState; onStructureChange passes offsetX and
	 * offsetY to relayout as the origin of the changed range.
	 */
	protected float offsetX;
	/**
	 * Set by stopTimer and cleared by startTimer and relayout; while it is true a timer tick does
	 * nothing.
	 */
	protected boolean timerSuspended;
	protected float offsetY;
	/**
	 * Size from the last layoutPages call with a nonzero width; updatePageView falls back to it
	 * when the container reports an empty visible rectangle.
	 */
	private float lastWidth;
	protected DocAttrs viewSettings;
	private float lastHeight;
	protected boolean hasZoom;
	/**
	 * Flag given to the constructor (7 by default); it picks the view type of the first page that
	 * initLayout and rebuild create, and getFlags returns it.
	 */
	protected short viewType;
	/**
	 * Zoom of the cached pages, read from column 0 of system sheet block 84; 0 means it has not
	 * been read yet, which scaleFloatingShapes checks.
	 */
	protected float scale;
	/**
	 * Task that runs layout steps; it is scheduled whenever layout is unfinished after a size
	 * change or a timer tick, and cancelled by close and dispose.
	 */
	LayoutTask refresh;
	private int bodyStart;
	/**
	 * Must be true for isLayoutValid, and so for runLayout to step; updateStructure clears it
	 * while views change, and the next timer tick sets it again.
	 */
	protected boolean timerActive;
	/**
	 * In multi-page mode a positive bodyLimit caps how many pages ensureLayoutTo lays out in one
	 * call.
	 */
	private int bodyLimit;
	CacheHolder cache;
	private boolean inverted;
	/**
	 * The five id counters below restart at 0 in reflowDocument and grow by one for each block
	 * written, so each id is the column of its Block in the matching system sheet block (85 to
	 * 89).
	 */
	private int pageSourceId; // 页面缓存的唯一ID
	private boolean allowMultipage;
	private int footNoteSourceId; // 脚注缓存的唯一ID
	/**
	 * Zeroed before every LayoutManager.layout call made by this view; setPendingOps lets other
	 * code set it between steps.
	 */
	private int pendingOps;
	private int endNoteSourceId; // 尾注缓存的唯一ID
	private boolean readOnly;
	private int headerSourceId; // 页眉缓存的唯一ID
	private int footerSourceId; // 页脚缓存的唯一ID
	/**
	 * Cursor through body offsets while buildSectionBlock collects text blocks. It carries over
	 * from one section view to the next, so sections must be cached in document order after
	 * reflowDocument resets it to 0.
	 */
	private long lastBlockEnd;
	/**
	 * bodyOffset and endOffset are the matching cursors of buildNoteBlock for the footnote and
	 * endnote areas; reflowDocument starts them at the base offset of those areas.
	 */
	private long bodyOffset;
	private long endOffset;
	/**
	 * Set when initLayout or the cache check has to build views anew; layoutPages then lays the
	 * whole body out once and clears it.
	 */
	protected boolean needsRebuild;
	/**
	 * Stays false until layoutPages completes without an exception, and both paint methods return
	 * at once before that.
	 */
	protected boolean ready;
	private com.android.java.awt.Paint texturePaint;
	private int lastDocFill;
	/**
	 * Picture used when the document fill is an image fill (mode 3, type 3) outside the multi-page
	 * view; loaded by updateAttributes.
	 */
	private com.android.java.awt.Image fillImage;
	private int fillMode;
	/**
	 * Fires every 200 ms with this view as listener; actionPerformed stops it on each tick, so it
	 * acts as a restartable one-shot delay.
	 */
	private ETimer animTimer;
	protected boolean layoutDirty;
	/**
	 * One event object, reused for every layoutChanged notification and refilled by changeEvent
	 * before each one.
	 */
	private LayoutEvent layoutEvent;
	private EventListenerList listeners;
	protected int tickCount;
	protected LayoutView rootChild;
	protected int tickCount2;
	protected LayoutView rootPage;
	protected int tickCount3;
	private Callback2 callback;
	protected boolean suspended;
	private DocumentEvent lastEvent;
	protected int statusFlag;
	private FloatRectangle lastRect;
	protected boolean paused;
	/**
	 * Indexed by TextUtils2.getOffsetHigh of the start of each text object's range. Slots for
	 * unused indices stay null, and the array grows to index + 5 when an index does not fit.
	 */
	private ShapeObject[] textObjects;//保存当前Layout涉及到的textobject
	protected Element2[] dirtyParagraphs;
	private Object attachment;
	protected int dirtyIndex;
	private Object tag;
	protected int savedIndex;
	protected LayoutSource layout;
	protected LayoutView pendingView;
	/**
	 * -2 until updateAttributes computes the fill type of the document background.
	 */
	private int fillType = -2;
	/**
	 * Offset of the latest structural change in each area, or -1 when there is none;
	 * isNeedLayoutAt uses it in place of the laid-out end until onStructureChange resets all five.
	 */
	protected long bodyPosition = -1L;
	protected long footNotePosition = -1L;
	protected long endNotePosition = -1L;
	private long headerPosition = -1L;
	private long footerPosition = -1L;
	/**
	 * The value 43 turns off the paged view and hidden space (setViewSizeType) and is the only
	 * size type under which checkVisibility relays the view out.
	 */
	private int viewSizeType = 10;

	/**
	 * Leaves the view uninitialised: no layout, timer, settings or sequences exist until initView
	 * runs.
	 */
	public PageLayoutView() {}

	public PageLayoutView(LayoutView parent) {
		this(parent, (short) 7);
	}

	public PageLayoutView(LayoutView parent, short flag) {
		initView(parent, true, flag);
	}

	/**
	 * Finds the top-level page whose offset range holds offset and returns it only if it has a
	 * revision view; the first matching page decides, so a match without one gives null. Positions
	 * on a boundary go by bias: with pages [0,100) and [100,200), offset 100 with backward set
	 * matches the first page, and without it matches the second. The end of the body area matches
	 * the last page in either case.
	 */
	private LayoutView findRevisionView(long offset, boolean backward) {
		LayoutView root = getChildView();
		Document2 doc = getDocument();
		if (doc == null) {
			return null;
		}
		long areaEnd = doc.getAreaEndOffset(0L);
		while (root != null) {
			long start = root.getStartOffset(doc);
			long end = root.getEndOffset(doc);
			if ((start < offset && offset < end) || (start == offset && !backward)
				|| (offset == end && (backward || end == areaEnd))) {
				PageView2 page = (PageView2) root;
				if (page.hasRevisionView()) {
					return page;
				}
				return null;
			}
			root = root.getNextView();
		}
		return null;
	}

	/**
	 * EventListenerList keeps class and listener pairs in one array, so the loop walks two slots
	 * at a time from the end and the listener added last is told first; fireLayoutChanged and
	 * fireEndLayout do the same.
	 */
	private void fireBeginLayout(long oldStart, long oldEnd) {
		if (listeners != null) {
			Object[] pairs = listeners.getListenerList();
			for (int i = pairs.length - 2; i >= 0; i -= 2) {
				if (pairs[i] == LayoutListener.class) {
					((LayoutListener) pairs[i + 1]).beginLayout(oldStart, oldEnd);
				}
			}
		}
	}

	private void fireLayoutChanged(LayoutEvent event) {
		if (listeners != null) {
			Object[] pairs = listeners.getListenerList();
			for (int i = pairs.length - 2; i >= 0; i -= 2) {
				if (pairs[i] == LayoutListener.class) {
					((LayoutListener) pairs[i + 1]).layoutChanged(event);
				}
			}
		}
	}

	private void fireEndLayout() {
		if (listeners != null) {
			Object[] pairs = listeners.getListenerList();
			for (int i = pairs.length - 2; i >= 0; i -= 2) {
				if (pairs[i] == LayoutListener.class) {
					((LayoutListener) pairs[i + 1]).endLayout();
				}
			}
		}
	}

	/**
	 * Builds the cached Block of one section view: one TextBlock per body paragraph from the
	 * cursor lastBlockEnd onward, with hidden paragraphs, which have views but no place on the
	 * page, slotted in order between the visible ones. It also stores each footnote and endnote
	 * view as its own Block in system sheet blocks 86 and 87, and its solid blocks point at those
	 * ids.
	 */
	private Block buildSectionBlock(Document2 doc, LayoutView sectionView) {
		SectionView sect = (SectionView) sectionView;
		Block boBlock = new Block();

		LayoutView child = sect.getChildView();
		Vector<TextBlock> newChildren = new Vector<>();
		while (child != null) {
			long elemStart = child.getElemStart(doc);

			// 把当前child之前的隐藏视图保存起来
			while (elemStart > lastBlockEnd) {
				int i = ElementFactory.getParagraphIndex(doc, lastBlockEnd);
				LayoutView root = bodyChildren.getViewAt(i);
				if (root != null && root.isHidden()) {
					newChildren.add(((PageContainerView) root).getTextBlock(doc));
					lastBlockEnd = root.getElemEnd(doc);
				} else {
					break;
				}
			}

			// 保存正常视图
			PageContainerView normalView = (PageContainerView) child;
			newChildren.add(normalView.getTextBlock(doc));

			// 更新lastBlockEnd到正常视图的尾部
			long elemEnd = child.getElemEnd(doc);
			long endOffset = child.getEndOffset(doc);
			// A paragraph that runs past the end of this view (elemEnd > endOffset) leaves the
			// cursor where it was, so the next view, which begins with the rest of that paragraph,
			// does not collect it again as hidden.
			if (elemEnd <= endOffset) {
				lastBlockEnd = elemEnd;
			}

			// 保存该正常视图后边可能存在的隐藏视图
			while (elemEnd < endOffset) {
				int i = ElementFactory.getParagraphIndex(doc, elemEnd);
				LayoutView root = bodyChildren.getViewAt(i);
				elemEnd = root.getElemEnd(doc);
				if (elemEnd > endOffset) {
					break;
				}
				newChildren.add(((PageContainerView) root).getTextBlock(doc));
				lastBlockEnd = elemEnd;
			}

			child = child.getNextView();
		}

		// 保存该节末尾跟着的隐藏视图
		long sectEndOffset = doc.getAreaEndOffset(lastBlockEnd);
		while (lastBlockEnd < sectEndOffset) {
			int i = ElementFactory.getParagraphIndex(doc, lastBlockEnd);
			LayoutView root = bodyChildren.getViewAt(i);
			if (root != null && root.isHidden()) {
				newChildren.add(((PageContainerView) root).getTextBlock(doc));
				lastBlockEnd = root.getElemEnd(doc);
			} else {
				break;
			}
		}

		int tcount = newChildren.size();
		if (tcount > 0) {
			TextBlock[] tBlock = new TextBlock[tcount];
			newChildren.toArray(tBlock);
			boBlock.setTextBlock(tBlock);
			newChildren.clear();
		}

		// Note views are counted first so one array can hold footnotes at indices 0 to fcount - 1
		// and endnotes right after them; the Block records where each group starts and how many it
		// has.
		int solidCount = 0;
		int fcount = 0, ecount = 0;
		child = sect.getFootNoteView();
		while (child != null) {
			child = child.getNextView();
			fcount++;
			solidCount++;
		}
		child = sect.getEndNoteView();
		while (child != null) {
			child = child.getNextView();
			ecount++;
			solidCount++;
		}
		if (solidCount > 0) {
			SolidBlock[] sBlocks = new SolidBlock[solidCount];
			child = sect.getFootNoteView();
			if (child != null) {
				boBlock.setFootNotePos(0);
				boBlock.setFootNoteCount(fcount);
			}
			int index = 0;
			while (child != null) {
				sBlocks[index] = ((BlockHolderView) child).toSolidBlock();
				sBlocks[index].setSource(footNoteSourceId);
				// The note's text goes into its own Block at column footNoteSourceId of block 86,
				// and setSource on the solid block records that column so a restore can find it.
				ElementUtil.setObject(doc, doc.getSysSheet(), 86,
					footNoteSourceId, buildNoteBlock(doc, child, footNoteChildren, true));
				footNoteSourceId++;
				child = child.getNextView();
				index++;
			}

			child = sect.getEndNoteView();
			if (child != null) {
				boBlock.setEndNotePos(index);
				boBlock.setEndNoteCount(ecount);
			}
			while (child != null) {
				sBlocks[index] = ((BlockHolderView) child).toSolidBlock();
				sBlocks[index].setSource(endNoteSourceId);

				ElementUtil.setObject(doc, doc.getSysSheet(), 87,
					endNoteSourceId, buildNoteBlock(doc, child, endNoteChildren, false));

				endNoteSourceId++;
				child = child.getNextView();
				index++;
			}
			boBlock.setSolidBlock(sBlocks);
		}

		// -1 means the section has no side set, and the Block keeps its default.
		byte side = sect.side;
		if (side != -1) {
			boBlock.setSide(side);
		}

		boBlock.setSource(sect.getElement().getAddress(doc));

		return boBlock;
	}

	/**
	 * Returns the paragraph-level view at offset in the area given by type. Text-object offsets
	 * are looked up in the simple root of the object at index getOffsetHigh(offset). Other offsets
	 * step back one when the bias is backward and not at the area start, or when at the area end,
	 * so an area [0,50] maps 50 to the paragraph holding 49. Types other than body, footnote,
	 * endnote and text object give null.
	 */
	private LayoutView findViewByType(Document2 doc, long offset, long type, boolean justified) {
		LayoutView root = null;
		if (type == 5764607523034234880L) {
			if (textObjects != null && TextUtils2.getOffsetHigh(offset) < textObjects.length) {
				ShapeObject textobj = textObjects[TextUtils2.getOffsetHigh(offset)];
				if (textobj == null || textobj.getDataByPointer() == null) {
					return null;
				}
				SimpleRootView sroot = ((TextObject) textobj.getDataByPointer()).getSimpleRoot();
				if (sroot != null) {
					root = sroot.findView(doc, offset, justified);
				}
			}
		} else {
			if ((justified && offset > doc.getAreaStartOffset(offset)) || offset == doc.getAreaEndOffset(offset)) {
				offset--;
			}
			if (type == 0L) {
				root = bodyChildren.getViewAtOffset(offset, doc);
			} else if (type == 3458764513820540928L) {
				if (footNoteChildren != null) {
					root = footNoteChildren.getViewAtOffset(offset, doc);
				}
			} else if (type == 4611686018427387904L) {
				if (endNoteChildren != null) {
					root = endNoteChildren.getViewAtOffset(offset, doc);
				}
			}
		}
		return root;
	}

	/**
	 * The view of paragraph paraIndex of the area holding offset (the index that
	 * Document2.getParagraphIndex0 gives), hidden paragraph views included; null when there is
	 * no such paragraph or it has no view.
	 */
	public LayoutView getParagraphView(int paraIndex, long offset) {
		Document2 doc = getDocument();
		ComposeElement root = ElementFactory.getRootOf(doc, offset);
		if (root == null || paraIndex < 0) {
			return null;
		}
		// Area-relative index to sheet row: a root whose paragraphs start at row 40 maps paraIndex
		// 3 to row 43, and rows at or past the root's end row give null.
		int row = root.getStartParaRow(doc) + paraIndex;
		if (row >= root.getEndParaRow(doc)) {
			return null;
		}
		Element2 para = ElementUtil.getElement(root.getSheet(), row, 0);
		if (para == null) {
			return null;
		}
		long start = para.getStartOffset(doc);
		return findViewByType(doc, start, ElementFactory.getAreaType(start), false);
	}

	/**
	 * Finds the view for a header or footer position. Without a point it asks floatingChildren for
	 * a view of the paragraph, using the same one-step-back rule as findViewByType; with a point
	 * it starts from the page under that point and descends one level by offset.
	 */
	private LayoutView findPositionView(Document2 doc, long point, boolean justified,
			com.android.java.awt.geom.Point2D.Float rect) {
		LayoutView view;
		if (rect == null) {
			long offset = point;
			if ((justified && offset > doc.getAreaStartOffset(offset)) || offset == doc.getAreaEndOffset(offset)) {
				offset--;
			}
			Element2 para = ElementFactory.getParagraphAt(doc, offset);
			if (para != null && floatingChildren != null) {
				view = floatingChildren.createViewFor(para, doc);
			} else {
				view = null;
			}
		} else {
			view = BorderUtil.findPageAt(this, rect.x, rect.y);
			if (view != null) {
				view = view.getChildView(point, justified);
			}
		}
		// One more descent by offset, so a point lookup goes page, child, grandchild, while a
		// floating lookup goes view, child.
		return view != null ? view.getChildView(point, justified) : view;
	}

	/**
	 * Builds the cached Block of one footnote or endnote view, like buildSectionBlock. The cursor
	 * is bodyOffset for footnotes and endOffset for endnotes, and it is stored back at the end so
	 * the next note view of the same kind continues from it.
	 */
	private Block buildNoteBlock(Document2 doc, LayoutView note, ViewSequence list, boolean autoFoot) {
		Block boBlock = new Block();
		LayoutView child = note.getChildView();
		Vector<TextBlock> newChildren = new Vector<>();

		long lastNoteBlock;
		if (autoFoot) {
			lastNoteBlock = bodyOffset;
		} else {
			lastNoteBlock = this.endOffset;
		}
		while (child != null) {
			long nextStart = child.getElemStart(doc);
			// Every paragraph view between the cursor and this child's start is collected here
			// without a hidden check.
			while (nextStart > lastNoteBlock) {
				LayoutView hidden = list.getViewAt(ElementFactory.getParagraphIndex(doc, lastNoteBlock));
				newChildren.add(((PageContainerView) hidden).getTextBlock(doc));
				lastNoteBlock = hidden.getElemEnd(doc);
			}

			PageContainerView baseView = (PageContainerView) child;
			newChildren.add(baseView.getTextBlock(doc));

			long elemEnd = child.getElemEnd(doc);
			long endOffset = child.getEndOffset(doc);
			if (elemEnd <= endOffset) {
				lastNoteBlock = elemEnd;
			}

			// Paragraphs ending within this view's range after its own element are added in order;
			// one ending past the range stops the scan.
			while (elemEnd < endOffset) {
				int i = ElementFactory.getParagraphIndex(doc, elemEnd);
				LayoutView root = list.getViewAt(i);
				long rootEnd = root.getElemEnd(doc);
				if (rootEnd > endOffset) {
					break;
				}
				newChildren.add(((PageContainerView) root).getTextBlock(doc));
				lastNoteBlock = rootEnd;
				elemEnd = lastNoteBlock;
			}

			child = child.getNextView();
		}

		long sectEndOffset = doc.getAreaEndOffset(lastNoteBlock);
		while (lastNoteBlock < sectEndOffset) {
			int i = ElementFactory.getParagraphIndex(doc, lastNoteBlock);
			LayoutView root = list.getViewAt(i);
			if (root != null && root.isHidden()) {
				newChildren.add(((PageContainerView) root).getTextBlock(doc));
				lastNoteBlock = root.getElemEnd(doc);
			} else {
				break;
			}
		}

		if (autoFoot) {
			bodyOffset = lastNoteBlock;
		} else {
			this.endOffset = lastNoteBlock;
		}

		int tcount = newChildren.size();
		if (tcount > 0) {
			TextBlock[] tBlock = new TextBlock[tcount];
			newChildren.toArray(tBlock);
			boBlock.setTextBlock(tBlock);
			newChildren.clear();
		}

		boBlock.setSource(note.getElement().getAddress(doc));
		return boBlock;
	}

	/**
	 * 页面加入缓存，页眉页脚当做节的 header footer来处理
	 */
	private Block buildPageBlock(Document2 doc, DoorsSheet sysSheet, DoorsSheet auxSheet, LayoutView page) {
		SectionView2 sect = (SectionView2) page;
		Block boBlock = new Block();

		// Counts section views plus one slot each for a header and a footer, so the array holds
		// the header first, then the footer, then the sections.
		int i = 0;
		LayoutView child = sect.getChildView();
		while (child != null) {
			child = child.getNextView();
			i++;
		}
		if (sect.getHeaderView() != null) {
			i++;
		}
		if (sect.getFooterView() != null) {
			i++;
		}
		if (i > 0) {
			SolidBlock[] sBlocks = new SolidBlock[i];
			i = 0;
			HeaderFooterView hd = sect.getHeaderView();
			if (hd != null) {
				sBlocks[i] = hd.toSolidBlock();
				boBlock.setHeaderPos(i);

				// Only a header whose parent is this page gets its text stored in block 88 and a
				// source id; a header view held by another parent keeps its solid block without a
				// source.
				if (hd.getParent() == sect) {
					sBlocks[i].setSource(headerSourceId);
					ElementUtil.setObject(doc, sysSheet, 88, headerSourceId,
						buildHeaderBlock(doc, hd));
					headerSourceId++;
				}
				i++;
			}
			hd = sect.getFooterView();
			if (hd != null) {
				sBlocks[i] = hd.toSolidBlock();
				boBlock.setFooterPos(i);

				if (hd.getParent() == sect) {
					sBlocks[i].setSource(footerSourceId);

					ElementUtil.setObject(doc, sysSheet, 89, footerSourceId,
						buildHeaderBlock(doc, hd));
					footerSourceId++;
				}
				i++;
			}

			child = sect.getChildView();
			while (child != null) {
				sBlocks[i] = ((SectionView) child).toSolidBlock();

				// Each section's Block is stored in block 85 under the current page id;
				// buildSectionBlock itself advances the footnote and endnote ids.
				ElementUtil.setObject(doc, sysSheet, 85, pageSourceId,
					buildSectionBlock(doc, child));

				sBlocks[i].setSource(pageSourceId);
				pageSourceId++;
				child = child.getNextView();
				i++;
			}
			boBlock.setSolidBlock(sBlocks);
		}

		int solidCount = 0;
		// Solid blocks the page keeps for other objects are appended after the header, footer and
		// section blocks by copying them into the tail of a larger array.
		List<SolidBlock> solids = sect.getSolidBlocks(doc, auxSheet);
		if (solids != null) {
			solidCount = solids.size();
		}

		if (solidCount > 0) {
			SolidBlock[] sBlocks2 = null;
			SolidBlock[] sBlocks = boBlock.getSolidBlock();
			SolidBlock[] newBlocks = new SolidBlock[solidCount];
			solids.toArray(newBlocks);
			if (sBlocks != null) {
				sBlocks2 = new SolidBlock[sBlocks.length + solidCount];
				System.arraycopy(sBlocks, 0, sBlocks2, 0, sBlocks.length);
			} else {
				sBlocks2 = new SolidBlock[solidCount];
			}
			System.arraycopy(newBlocks, 0, sBlocks2, sBlocks2.length - solidCount, solidCount);
			boBlock.setSolidBlock(sBlocks2);
		}

		int count = 0;
		// Annotations are appended last, one solid block built per index, with the same
		// grow-and-copy step.
		List<Object> annotations = sect.getAnnotations();
		if (annotations != null) {
			count = annotations.size();
		}
		if (count > 0) {
			SolidBlock[] sBlocks2 = null;
			SolidBlock[] sBlocks = boBlock.getSolidBlock();
			SolidBlock[] newBlocks = new SolidBlock[count];
			for (i = 0; i < count; i++) {
				newBlocks[i] = sect.createSolidBlock(doc, auxSheet, i);
			}
			if (sBlocks != null) {
				sBlocks2 = new SolidBlock[sBlocks.length + count];
				System.arraycopy(sBlocks, 0, sBlocks2, 0, sBlocks.length);
			} else {
				sBlocks2 = new SolidBlock[count];
			}
			System.arraycopy(newBlocks, 0, sBlocks2, sBlocks2.length - count, count);

			boBlock.setSolidBlock(sBlocks2);
		}

		boBlock.setSource(sect.getElement().getAddress(doc));
		boBlock.setDirection(sect.getDirection());
		boBlock.setPageNumber(sect.getPageNumber());

		// Margins, size and hidden height are copied so a restored page can be placed without
		// laying it out again.
		boBlock.setLeftInset(sect.leftMargin);
		boBlock.setRightInset(sect.rightMargin);
		boBlock.setTopInset(sect.topMargin);
		boBlock.setBottomInset(sect.bottomMargin);
		boBlock.setPageBlank(sect.isPageBlank());

		boBlock.setWidth0(sect.getWidth());
		boBlock.setHeight0(sect.getHeight());
		boBlock.setHideHeight(sect.getHideHeight());

		return boBlock;
	}

	/**
	 * 页眉页脚，无强制换页
	 */
	private Block buildHeaderBlock(Document2 doc, LayoutView page) {
		Block boBlock = new Block();
		int i = 0;
		LayoutView child = page.getChildView();
		while (child != null) {
			child = child.getNextView();
			i++;
		}
		if (i > 0) {
			TextBlock[] tBlock = new TextBlock[i];
			child = page.getChildView();
			for (int j = 0; j < i; j++) {
				tBlock[j] = ((PageContainerView) child).getTextBlock(doc);
				child = child.getNextView();
			}
			boBlock.setTextBlock(tBlock);
		}

		boBlock.setSource(page.getElement().getAddress(doc));
		return boBlock;
	}

	/**
	 * Maps an offset to the sequence of its area. The note lists are created on first use and
	 * registered with layoutState, so the layout manager works on the same instance; any other
	 * area gives null.
	 */
	private ViewSequence getListForType(long offset) {
		long contType = ElementFactory.getAreaType(offset);
		ViewSequence list;
		if (contType == 0L) {
			list = bodyChildren;
		} else if (contType == 3458764513820540928L) {
			if (footNoteChildren == null) {
				ViewHost notes = new ViewHost();
				footNoteChildren = notes;
				layoutState.setFootNoteList(notes);
			}
			list = footNoteChildren;
		} else if (contType == 4611686018427387904L) {
			if (endNoteChildren == null) {
				ViewHost notes = new ViewHost();
				endNoteChildren = notes;
				layoutState.setEndNoteList(notes);
			}
			list = endNoteChildren;
		} else {
			list = null;
		}
		return list;
	}

	// 段落与下段同页，而其前一段不与下段同页时为真
	private boolean isSamePageBoundary(Document2 doc, WPStyleManager wpStyle, Element2 para) {
		if (para == null) {
			return false;
		}
		// A paragraph at offset 0 has no predecessor, and a missing predecessor also gives false.
		if (wpStyle.isInSamePageWithNextPara(para)) {
			long start = para.getStartOffset(doc);
			if (start > 0L) {
				Element2 prev = doc.getParagraph0(start - 1L);
				if (prev != null) {
					return !wpStyle.isInSamePageWithNextPara(prev);
				}
			}
		}
		return false;
	}

	/**
	 * Replaces paragraph views at index in list. The number removed is the total paragraph count
	 * of the removed elements, because getParagraphs0 can expand one element into several:
	 * elements of 1 and 3 paragraphs remove 4 views. Removal comes first so index still marks the
	 * insertion point; new views are parented to parent and marked for layout.
	 */
	private void fillParagraphs(Document2 doc, LayoutView parent, Element2[] added, Element2[] removed,
			ViewSequence list, int index, WPStyleManager wpStyle) {
		int removedCount = removed != null ? removed.length : 0;
		int total = 0;
		for (int i = 0; i < removedCount; i++) {
			total += doc.getParagraphs0(removed[i]).length;
		}
		if (total > 0) {
			list.removeRange(index, total);
		}
		int length;
		if (added != null) {
			length = added.length;
		} else {
			length = 0;
		}
		if (length > 0) {
			Vector<LayoutView> views = new Vector<>();
			for (int i = 0; i < length; i++) {
				Element2[] paragraphs = doc.getParagraphs0(added[i]);
				for (int j = 0; j < paragraphs.length; j++) {
					LayoutView view = PageViewFactory.createParagraphView(wpStyle, paragraphs[j], doc);
					view.setParent(parent);
					view.setInvalidate(true);
					views.add(view);
				}
			}
			LayoutView[] array = new LayoutView[views.size()];
			views.copyInto(array);
			list.insertViews(index, array);
			views.clear();
		}
	}

	/**
	 * Passes the change to the page breaks of a MultiPageView, only when this is a plain page
	 * layout (type 10) in multi-page mode, visible bounds exist, and the parent's first child is
	 * of type 47. Always returns true.
	 */
	private boolean updateTrackChange(DocumentEvent docEvent) {
		if (getType() == 10) {
			Rectangle bounds = getVisibleParentBounds();
			if (BorderUtil.isMultiPageMode(this) && bounds != null) {
				LayoutView parent = getParent();
				LayoutView child;
				if (parent != null) {
					child = parent.getChildView();
				} else {
					child = null;
				}
				if (child != null && child.getType() == 47) {
					((MultiPageView) child).updatePageBreaks(this, docEvent, bounds);
				}
			}
		}
		return true;
	}

	/**
	 * Moves floating shapes to their positions in cached page stateIndex of block 84. Coordinates
	 * stored at the cached zoom are converted by DEFAULT_SCALE / scale: with a cached scale of
	 * twice the default, a stored x of 200 becomes 100. If the shape's bounds are at x 80 and its
	 * location point at 5, the new location x is 100 - 80 + 5 = 25.
	 */
	private void scaleFloatingShapes(Document2 doc, int stateIndex) {
		DoorsSheet sysSheet = doc.getSysSheet();
		int start = 0;
		if (scale == 0.0F) {
			Object zoom;
			if (sysSheet != null) {
				zoom = ElementUtil.getObject(sysSheet, 84, 0);
			} else {
				zoom = null;
			}
			scale = zoom != null ? ((Float) zoom).floatValue() : Units.DEFAULT_SCALE;
		}
		Block block = (Block) ElementUtil.getObject(sysSheet, 84, stateIndex);
		if (block == null) {
			return;
		}
		SolidBlock[] blocks = block.getSolidBlock();
		if (blocks == null) {
			return;
		}
		// The header and footer blocks sit at the front of the array, so the shape scan starts
		// after them, and then skips any leading blocks of type -1.
		if (block.getHeaderPos() >= 0) {
			start = 1;
		}
		if (block.getFooterPos() >= 0) {
			start++;
		}
		int end = blocks.length;
		int index = start;
		while (start < end && blocks[start].getType() == -1) {
			start++;
			index++;
		}
		DoorsSheet auxSheet = doc.getAuxSheet();
		float ratio = Units.DEFAULT_SCALE / scale;
		for (; index < end; index++) {
			SolidBlock sb = blocks[index];
			if (sb == null) {
				break;
			}
			if (sb.getType() == 5 || sb.getType() == 11) {
				ShapeObject pshape = (ShapeObject) ElementUtil.getObject(auxSheet, 49, sb.getSource());
				// hasLayout is set before moving, so each shape is moved at most once even if
				// several cached pages list it.
				if (pshape != null && !pshape.isHasLayout()) {
					pshape.setHasLayout(true);
					if (pshape.getLayoutByPointer() != null) {
						float xt = sb.getX() * ratio;
						float yt = sb.getY() * ratio;
						com.android.java.awt.geom.RectangularShape rect = pshape.getShowBounds(3);
						if (rect != null) {
							float dx = (float) (xt - rect.getX());
							float dy = (float) (yt - rect.getY());
							com.android.java.awt.geom.Point2D point = pshape.getLocationPoint();
							if (point != null) {
								dx = (float) (dx + point.getX());
								dy = (float) (dy + point.getY());
							}
							pshape.setLocationPoint(new com.android.java.awt.geom.Point2D.Float(dx, dy));
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a movement direction code when the caret crosses into a view of another direction.
	 * finalDir is the direction of the view being left and oDir that of the one entered: (2, 2, 1)
	 * gives 3 and (2, 2, 0) gives 1. Any combination not listed returns direction unchanged.
	 */
	private byte resolveDirection(byte direction, short finalDir, short oDir) {
		if (direction == 0) {
			if (finalDir == 2) {
				if (oDir == 0) {
					return 3;
				}
			} else if (finalDir == 0 && oDir == 2) {
				return 2;
			}
		} else if (direction == 2) {
			if (finalDir == 2) {
				if (oDir == 1) {
					return 3;
				}
				if (oDir == 0) {
					return 1;
				}
			} else if (finalDir == 0 && oDir == 2) {
				return 0;
			}
		} else if (direction == 3) {
			if (finalDir == 2) {
				if (oDir == 1) {
					return 1;
				}
			} else if (finalDir == 1) {
				if (oDir == 2) {
					return 2;
				}
				if (oDir == 0) {
					return 1;
				}
			}
		} else if (direction == 1) {
			if (finalDir == 2) {
				if (oDir == 1) {
					return 3;
				}
			} else if (finalDir == 1) {
				if (oDir == 2) {
					return 0;
				}
				if (oDir == 0) {
					return 3;
				}
			} else if (finalDir == 0) {
				if (oDir == 2) {
					return 2;
				}
				if (oDir == 1) {
					return 3;
				}
			}
		}
		return direction;
	}

	/**
	 * Clears the slot of the object's range start. A multi-page view (type 47) also clears it in
	 * its inner view, and an object without a range changes nothing.
	 */
	public void removeTextObject(ShapeObject pObj) {
		if (pObj == null || textObjects == null) {
			return;
		}
		Document2 doc = getDocument();
		ComposeElement rgCMark = ((TextObject) pObj.getDataByPointer()).getRangeForFC();
		if (rgCMark == null) {
			return;
		}
		int index = TextUtils2.getOffsetHigh(rgCMark.getStartOffset(doc));
		if (index < textObjects.length) {
			textObjects[index] = null;
		}
		if (getType() == 47) {
			PageLayoutView page = ((MultiPageView) this).getInnerView();
			if (page != null) {
				page.removeTextObject(pObj);
			}
		}
	}

	protected void initLayout(boolean flag) {
		Document2 doc = getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		// These counts size the new sequences and later check that a restored cache produced
		// exactly one view per paragraph.
		int bodySize = doc.getParagraphCount0(0L);
		int footnoteSize = doc.getParagraphCount0(3458764513820540928L);
		int endnoteSize = doc.getParagraphCount0(4611686018427387904L);

		bodyChildren = new ViewHost(bodySize);
		footNoteChildren = new ViewHost(footnoteSize);
		endNoteChildren = new ViewHost(endnoteSize);
		floatingChildren = new ViewHost();
		// The start index is set very high before any page exists; resetLayout and updateStructure
		// lower it to the paragraph layout must restart from.
		layoutState = new LayoutState(this.bodyChildren, this.endNoteChildren, this.footNoteChildren, doc);
		layoutState.setStartIndex(Integer.MAX_VALUE);
		DoorsSheet sysSheet = doc.getSysSheet();
		// Column 1 of block 84 holds the page count that reflowDocument cached. It is reset to 0
		// with the save flag off, and the flag is then restored, so the count is consumed once:
		// only a new reflowDocument makes the cache usable again.
		Object ver = ElementUtil.getObject(sysSheet, 84, 1);
		int cpage = 0;
		if (ver instanceof Integer) {
			cpage = ((Integer) ver).intValue();
			boolean save = sysSheet.getSaveFlag();

			sysSheet.setSaveFlag(false);
			ElementUtil.setObject(doc, sysSheet, 84, 1, new Integer(0));

			sysSheet.setSaveFlag(save);
		}
		// A read-only view stops here with empty sequences, no page mode and no pages.
		if (readOnly) {
			return;
		}
		// Pairs of (page threshold, mode): the first threshold above the cached count picks the
		// mode, so 120 cached pages give 200. At 5000 or more no pair matches, and the last mode,
		// 1000, is used if no mode was set before.
		int[] limits = { 50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000 };

		for (int i = 0; i < 5; i++) {
			if (cpage < limits[2 * i]) {
				setPageMode(limits[2 * i + 1]);
				break;
			}
		}
		if (pageModeState == null) {
			setPageMode(limits[9]);
		}

		SimpleTextView container = (SimpleTextView) getContainer();
		if (container == null) {
			return;
		}

		// 检测页缓存是否可直接使用
		DoorsWorkbook book = DoorsRegistry.getActive();
		boolean dirty;
		// The cache is used only when a workbook is active, the caller allowed it, pages were
		// cached, the system sheet is not dirty, no field needs an update, the book is unmodified,
		// fonts are unchanged and the document is not a hidden-autoshape one.
		if (book != null && flag && cpage > 0 && !((BoundDoorsSheet) doc.getSysSheet()).dirty
			&& !((WPDocument) doc).getFieldNeedUpdate() && !book.isModified() && !FontUtil.hasFontChanged(book)
			&& !isHiddenAutoShapeDoc(doc, sm)) {
			dirty = false;
		} else {
			dirty = true;
		}

		int stateIndex = 2;
		if (!dirty) {
			Object zoom = ElementUtil.getObject(doc.getSysSheet(), 84, 0);
			if (zoom != null) {
				if ((scale = ((Float) zoom).floatValue()) != Units.DEFAULT_SCALE) {
					hasZoom = true;
				}
			} else {
				scale = Units.DEFAULT_SCALE;
			}
			// Cached pages start at column 2 of block 84, so 3 cached pages are read from columns
			// 2, 3 and 4.
			cpage += 2;
			int pageIndex = 2;
			SectionView2 prev = null;
			SectionView2 page = null;
			// 从页缓存恢复各页的排版结果
			while (pageIndex < cpage) {
				try {
					page = new SectionView2();
					page.setPageIndex(pageIndex - 2);
					insertChild(page, prev);
					// restoreLayout returns false when the page cannot be restored, which ends the
					// loop and marks the cache unusable.
					dirty = !page.restoreLayout(doc, this, pageIndex);
					if (!dirty) {
						float hideHeight = page.getHideHeight();
						if (page.getHideHeight() <= 0.0F
							|| hideHeight > page.getHeight() - page.getTopMargin() - page.getBottomSpace()) {
							page.fitHiddenSpace(pageIndex == cpage - 1);
						}
						pageIndex++;
						prev = page;
						continue;
					}
				} catch (Exception e) {
					dirty = true;
				}
				break;
			}
			// The restored views must match the paragraph counts exactly. Otherwise all sequences
			// are cleared and built afresh below, while pages restored so far stay as children,
			// and the first page's child becomes the parent of the new body views.
			if (!dirty && bodyChildren.getSize() == bodySize && footNoteChildren.getSize() == footnoteSize
				&& endNoteChildren.getSize() == endnoteSize) {
				if (container == null) {
					return;
				}
				container.setOffFinishLayout(true);
				// Tells the shared layout state that layout finished from the cache, so no
				// background steps are needed.
				layoutState.finishFromCache();
				needsRebuild = false;
				BorderUtil.updateLineNumbers(this, page);
			} else {
				bodyChildren.clearAll();
				footNoteChildren.clearAll();
				endNoteChildren.clearAll();
				floatingChildren.clearAll();
				dirty = true;
			}
		}

		if (dirty) {
			// Even when the cache was not used as a whole, the cached pages still position
			// floating shapes; the first page that fails stops the loop.
			if (flag && cpage > 0) {
				int count = cpage + 2;
				while (stateIndex < count) {
					try {
						scaleFloatingShapes(doc, stateIndex);
						stateIndex++;
					} catch (Exception e) {
						break;
					}
				}
			}

			Element2 sectElem = doc.getSection(0L);

			// Without pages, a first page of type viewType with a child view of type 6 is created;
			// body paragraph views are parented to that child.
			LayoutView root = getChildView();
			LayoutView froot = null;
			if (root == null) {
				root = PageViewFactory.createView(sectElem, viewType, null);
				appendChild(root);
				root.setInvalidate(true);
				((PageView2) root).setPageIndex(0);
				froot = PageViewFactory.createView(sectElem, (short) 6, null);
				root.appendChild(froot);
			} else {
				froot = root.getChildView();
			}

			// One view per paragraph from getParagraphBase to getLastIndex of each area; only body
			// views get a parent here, and note views are left without one.
			int start = ElementFactory.getParagraphBase(doc, 0L);
			int end = ElementFactory.getLastIndex(doc, 0L);
			for ( ; start < end; start++) {
				LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
				bodyChildren.addView(view);
				view.setInvalidate(true);
				view.setParent(froot);
			}

			start = ElementFactory.getParagraphBase(doc, 3458764513820540928L);
			end = ElementFactory.getLastIndex(doc, 3458764513820540928L);
			for ( ; start < end; start++) {
				LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
				footNoteChildren.addView(view);
				view.setInvalidate(true);
			}

			start = ElementFactory.getParagraphBase(doc, 4611686018427387904L);
			end = ElementFactory.getLastIndex(doc, 4611686018427387904L);
			for ( ; start < end; start++) {
				LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
				endNoteChildren.addView(view);
				view.setInvalidate(true);
			}

			// These flags make layoutPages lay the whole body out once and let the manager start
			// over from dirty state.
			needsRebuild = true;
			layoutState.setDirty(true);
			layoutDirty = true;
		}
		updateAttributes(doc);// 文档排布属性初始化
	}

	/**
	 * Lays the document out again (LayoutRoot: "redo the layout"; the frame calls it when a read
	 * ends): the views are marked for layout and the pages laid out for the container's size.
	 */
	@Override
	public void relayout() {
		super.relayout();
		notifyLayoutDone();
	}

	/**
	 * Lays the pages out at the container's visible size and sends one layoutChanged event.
	 * Read-only views report the whole body as done and the note areas at their base offsets;
	 * others report the layout state's progress. The header and footer ranges are those of their
	 * whole areas.
	 */
	public void notifyLayoutDone() {
		layoutPages(0.0F, 0.0F);
		LayoutView pageview = getChildView();
		if (layoutEvent == null) {
			layoutEvent = new LayoutEvent(pageview);
		}
		Document2 doc = getDocument();
		long end;
		long footEnd;
		long endNoteEnd;
		if (readOnly) {
			end = doc.getAreaEndOffset(0L);
			footEnd = 3458764513820540928L;
			endNoteEnd = 4611686018427387904L;
		} else {
			end = layoutState.getBodyEnd();
			footEnd = footNoteChildren != null ? layoutState.getFootNoteEnd() : 3458764513820540928L;
			if (endNoteChildren != null) {
				endNoteEnd = layoutState.getEndNoteEnd();
			} else {
				endNoteEnd = 4611686018427387904L;
			}
		}
		layoutEvent.changeEvent(pageview, 3, end, footEnd, endNoteEnd);
		layoutEvent.headerStart = doc.getAreaStartOffset(1152921504606846976L);
		layoutEvent.headerEnd = doc.getAreaEndOffset(1152921504606846976L);
		layoutEvent.footerStart = doc.getAreaStartOffset(2305843009213693952L);
		layoutEvent.footerEnd = doc.getAreaEndOffset(2305843009213693952L);
		layoutEvent.setEventType(0);
		fireLayoutChanged(layoutEvent);
	}

	/**
	 * Places pages for a given size, or for the container's visible size when width is 0; a
	 * nonzero size is remembered in lastWidth and lastHeight. Everything runs under read lock 2,
	 * and the finally block releases it on the early return too. An exception leaves ready
	 * unchanged.
	 */
	public void layoutPages(float width, float height) {
		Document2 doc = getDocument();
		try {
			if (width != 0.0F) {
				lastWidth = width;
				lastHeight = height;
			}
			doc.readLock(2);
			SimpleTextView container = (SimpleTextView) getContainer();
			if (container == null) {
				return;
			}
			// Hidden space is on only when the document asks for it and this view allows it;
			// setViewSizeType(43) forbids it.
			viewSettings.hideSpace = doc.getAttributeStyleManager().isDocHideSpace((AttributeSet2) doc)
				&& viewSettings.allowHideSpace;
			// After a rebuild the multi-page view drops its pages, while a plain view resets the
			// revision finder and lays out the whole body range once before pages are placed.
			if (needsRebuild) {
				if (getType() == 47) {
					((MultiPageView) this).clearPages(false);
				} else {
					((TrackHandler) doc.getHandler(22)).getTrackerFind().reset();
					layout.layoutView(0.0F, 0.0F, 0.0F, 0.0F, 0L, getDocument().getAreaEndOffset(0L), this);
				}
			}
			if (width == 0.0F) {
				Rectangle visibleRect = container.getVisibleRect();
				width = visibleRect.width;
				height = visibleRect.height;
			}
			relayoutView(container, width, height);
			needsRebuild = false;
			// Work left after placement goes to the refresh task rather than being done here.
			if (!layoutState.isFinished()) {
				refresh.schedule();
			}
			if (FUtilities.hasAutoshape(container.getDocument())) {
				EditHandler view = ((WPShapeMediator) container.getMediator()).getView();
				// In editing modes 2, 4 and 5 the autoshape editor bounds must follow the moved
				// pages.
				if (view.getEditMode() == 2 || view.getEditMode() == 4 || view.getEditMode() == 5) {
					view.resetEditorBounds();
				}
			}
			ready = true;
			layoutState.isFinished();
		} catch (Exception e) {
		} finally {
			doc.readUnlock(2);
		}
	}

	/**
	 * Steps layout synchronously until each requested end is laid out or layout finishes; a
	 * negative end means that area is not needed. With the body laid out to 320 and bodyEnd 500,
	 * another step runs. An exception stops the loop quietly, and the read lock is released in the
	 * finally block.
	 */
	@Override
	public synchronized void layoutTo(long bodyEnd, long footNoteEnd, long endNoteEnd) {
		if (!readOnly && !layoutState.isFinished()) {
			Document2 doc = getDocument();
			doc.readLock();
			layoutState.layoutRequested = true;
			try {
				while (true) {
					boolean more = false;
					try {
						pendingOps = 0;
						((LayoutManager) layout).layout();
						if (bodyEnd >= 0L && layoutState.getBodyEnd() < bodyEnd) {
							more = true;
						}
						if (!more && footNoteEnd >= 0L && footNoteChildren != null
							&& layoutState.getFootNoteEnd() < footNoteEnd) {
							more = true;
						}
						if (!more && endNoteEnd >= 0L && endNoteChildren != null
							&& layoutState.getEndNoteEnd() < endNoteEnd) {
							more = true;
						}
						if (!layoutState.isFinished() && more) {
							continue;
						}
					} catch (Exception e) {
					}
					return;
				}
			} finally {
				doc.readUnlock();
			}
		}
	}

	/**
	 * Lays out the changed range, brackets it with begin and end events (end only when layout
	 * finished), and restarts the timer so background steps continue 200 ms later; read-only views
	 * skip the timer.
	 */
	public synchronized void relayout(float x, float y, float width, float height, long start, long end) {
		if ((SimpleTextView) getContainer() == null) {
			return;
		}
		fireBeginLayout(start, end);
		layout.layoutView(x, y, width, height, start, end, this);
		if (layoutState.isFinished()) {
			fireEndLayout();
		}
		timerSuspended = false;
		if (readOnly) {
			return;
		}
		if (animTimer.isRunning()) {
			animTimer.restart();
		} else {
			animTimer.start();
		}
	}

	/**
	 * Paints pages when hidden space fixes the page size. The clip is shifted into layout
	 * coordinates by the offsets and insets times scale, and grown 5 units above and 10 in height,
	 * so page edges just outside it still paint. Only pages whose scaled box meets the clip are
	 * drawn.
	 */
	public void paintPages(Canvas g, GraphicsContext rc, ScaleProvider provider, float dx, float dy,
			float scale) {
		if (!ready) {
			return;
		}
		Object gsave = com.android.java.awt.GraphicsUtil.c(rc);
		if (viewSettings.showFormatMark) {
			rc.setShowFormatMark(true, true, true);
		}
		dx += leftInset;
		dy += topInset;
		Rectangle clipBounds = rc.getClipBounds();
		clipBounds.x = (int) (clipBounds.x - dx * scale);
		clipBounds.y = (int) (clipBounds.y - (5.0F + dy) * scale);
		clipBounds.height = (int) (clipBounds.height + 10.0F * scale);
		LayoutView pageview = getChildView();
		while (pageview != null) {
			float x = pageview.getLayoutLocation((byte) 0);
			float y = pageview.getLayoutLocation((byte) 1);
			float right = pageview.getLayoutSpan((byte) 0);
			float bottom = pageview.getLayoutSpan((byte) 1);

			if (clipBounds.intersects(x * scale, y * scale, right * scale, bottom * scale)) {
				PageView2 view = (PageView2) pageview;
				view.paintPage(g, rc, provider, dx, dy, scale, showMarks);
			}
			pageview = pageview.getNextView();
		}

		com.android.java.awt.GraphicsUtil.restore(rc, gsave);
	}

	/**
	 * Drops every paragraph view and builds them again from the document, as initLayout does
	 * without the cache, then lays everything out. The cached page count is read but not consumed.
	 * timerActive stays false until the next timer tick, which relayout starts.
	 */
	public synchronized void rebuild() {
		if (animTimer != null && animTimer.isRunning()) {
			animTimer.stop();
		}
		timerActive = false;

		Document2 doc = getDocument();
		WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();

		bodyChildren.clearAll();
		footNoteChildren.clearAll();
		endNoteChildren.clearAll();
		if (floatingChildren != null) {
			floatingChildren.clearAll();
		}
		layoutState.setStartIndex(Integer.MAX_VALUE);
		layoutState.setStartView(null);

		Object ver = ElementUtil.getObject(doc.getSysSheet(), 84, 1);
		int cpage = 0;
		if (ver instanceof Integer) {
			cpage = ((Integer) ver).intValue();
		}

		int[] limits = { 50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000 };

		for (int i = 0; i < 5; i++) {
			if (cpage < limits[2 * i]) {
				setPageMode(limits[2 * i + 1]);
				break;
			}
		}
		if (pageModeState == null) {
			setPageMode(limits[9]);
		}

		Element2 elem = doc.getSection(0L);
		LayoutView root = getChildView();
		LayoutView subroot = null;
		if (root == null) {
			root = PageViewFactory.createView(elem, viewType, null);
			appendChild(root);
			root.setInvalidate(true);
			((PageView2) root).setPageIndex(0);
			subroot = PageViewFactory.createView(elem, (short) 6, null);
			root.appendChild(subroot);
		} else {
			subroot = root.getChildView();
		}

		int start = ElementFactory.getParagraphBase(doc, 0L);
		int end = ElementFactory.getLastIndex(doc, 0L);
		for ( ; start < end; start++) {
			LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
			bodyChildren.addView(view);
			view.setInvalidate(true);
			view.setParent(subroot);
		}

		start = ElementFactory.getParagraphBase(doc, 3458764513820540928L);
		end = ElementFactory.getLastIndex(doc, 3458764513820540928L);
		for ( ; start < end; start++) {
			LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
			footNoteChildren.addView(view);
			view.setInvalidate(true);
		}

		start = ElementFactory.getParagraphBase(doc, 4611686018427387904L);
		end = ElementFactory.getLastIndex(doc, 4611686018427387904L);
		for ( ; start < end; start++) {
			LayoutView view = PageViewFactory.createParagraphView(sm, doc.getElement(start, 0), doc);
			endNoteChildren.addView(view);
			view.setInvalidate(true);
		}

		layoutState.setDirty(true);
		layoutDirty = true;
		updateAttributes(doc);
		relayout(0.0F, 0.0F, Float.MAX_VALUE, Float.MAX_VALUE, 0L, 0L);
	}

	@Override
	public int getFillType() {
		return fillType;
	}

	public void removeLayoutListener(LayoutListener lister) {
		if (listeners != null) {
			listeners.remove(LayoutListener.class, lister);
		}
	}

	protected void clearLastEvent() {
		lastEvent = null;
	}

	/**
	 * Runs layout to completion and then writes the page cache. Component type 25, or an exception
	 * during layout, still clears the old cache but writes none. Each page goes to block 84 from
	 * column 2 on, with the default zoom in column 0 and the page count in column 1; a failure
	 * sets the count to null, so initLayout finds no cache.
	 */
	public void reflowDocument() {
		Document2 doc = getDocument();
		SimpleTextView sp = (SimpleTextView) getContainer();
		boolean isFragment = sp != null && sp.getComponentType() == 25;
		int prod = 2;
		doc.readLock(2);
		try {
			while (!isLayoutComplete()) {
				pendingOps = 0;
				((LayoutManager) layout).layout();
				if (isLayoutComplete()) {
					notifyLayoutDone();
				}
			}
		} catch (Exception e) {
			isFragment = true;
		} finally {
			doc.readUnlock(2);
		}
		pageSourceId = 0;
		footNoteSourceId = 0;
		endNoteSourceId = 0;
		headerSourceId = 0;
		footerSourceId = 0;
		lastBlockEnd = 0L;
		// Note cursors start at the base offsets of the footnote and endnote areas, the same
		// values notifyLayoutDone reports for areas with nothing laid out.
		bodyOffset = 3458764513820540928L;
		endOffset = 4611686018427387904L;

		DoorsSheet sysSheet = doc.getSysSheet();
		boolean save = sysSheet.getSaveFlag();
		try {
			sysSheet.setSaveFlag(false);
			DoorsSheet auxSheet = doc.getAuxSheet();

			//清空页缓存 减轻保存负担 BEGIN
			ElementUtil.clearBlockData(doc, sysSheet, 84, 0, ElementUtil.getColumnCount(sysSheet, 84), null);
			ElementUtil.clearBlockData(doc, sysSheet, 85, 0, ElementUtil.getColumnCount(sysSheet, 85), null);
			ElementUtil.clearBlockData(doc, sysSheet, 86, 0, ElementUtil.getColumnCount(sysSheet, 86), null);
			ElementUtil.clearBlockData(doc, sysSheet, 87, 0, ElementUtil.getColumnCount(sysSheet, 87), null);
			ElementUtil.clearBlockData(doc, sysSheet, 88, 0, ElementUtil.getColumnCount(sysSheet, 88), null);
			ElementUtil.clearBlockData(doc, sysSheet, 89, 0, ElementUtil.getColumnCount(sysSheet, 89), null);
			//清空页缓存 END

			if (isFragment) {
				sysSheet.setSaveFlag(save);
				return;
			}

			LayoutView page = getChildView();
			while (page != null) {
				ElementUtil.setObject(doc, sysSheet, 84, prod, buildPageBlock(doc, sysSheet, auxSheet, page));
				page = page.getNextView();
				prod++;
			}
			int cpage = prod - 2;
			ElementUtil.setObject(doc, sysSheet, 84, 0, new Float(Units.DEFAULT_SCALE));
			ElementUtil.setObject(doc, sysSheet, 84, 1, new Integer(cpage));

			sysSheet.setSaveFlag(save);
		} catch (Exception e) {
			ElementUtil.setObject(doc, sysSheet, 84, 1, null);
			sysSheet.setSaveFlag(save);
		}
	}

	/**
	 * One background layout step under the read lock; exceptions are dropped so a failing step
	 * cannot stop the caller.
	 */
	public synchronized void layoutStep() {
		if (readOnly) {
			return;
		}
		Document2 doc = getDocument();
		doc.readLock();
		try {
			pendingOps = 0;
			((LayoutManager) layout).layout();
		} catch (Exception e) {
		} finally {
			doc.readUnlock();
		}
	}

	public void setShowMarks(boolean showMark) {
		this.showMarks = showMark;
	}

	@Override
	public Object getAttachment() {
		return attachment;
	}

	@Override
	public LayoutView getViewAt(long offset, boolean justified) {
		return findViewForOffset(offset, justified, null);
	}

	/**
	 * Steps layout until the page before the current one ends at or below maxY, there is no
	 * current page, or layout finishes. maxY is turned into this view's coordinates by subtracting
	 * its own y and its parent's y. It does nothing while runLayout is stepping (inDraw), after
	 * layout has finished, or in a read-only view.
	 */
	public void layoutUntilVisible(SimpleTextView con, float maxX, float maxY, boolean wait) {
		// 布局完毕、正在布局或只读时不再处理
		if (layoutState.isFinished() || inDraw || readOnly) {
			return;
		}
		getX();
		getParent().getX();
		maxY = maxY - (getY() + getParent().getY());

		Document2 doc = getDocument();
		doc.readLock();

		try {
			synchronized (this) {
				int pageCount = 0;
				do {
					if (wait) {
						pageCount++;
					}
					pendingOps = 0;
					((LayoutManager) layout).layout();

					LayoutView current = layoutState.getCurrentPage();
					if (current == null) {
						break;
					}
					LayoutView pre = current.getPreView();
					if (pre != null && maxY <= pre.getY() + pre.getHeight()) {
						break;
					}

					if (wait && pageCount >= 3 && con != null) {
						wait = false;
					}
				} while (!layoutState.isFinished());
			}
		} catch (Exception e) {
		} finally {
			doc.readUnlock();
		}
	}

	public void setScrollState(boolean showMark, float x, float y) {
		this.showMarks = showMark;
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * Lays the document out again from its first paragraph: every body view waits for layout and
	 * the next layout steps drop the pages and start over (the view switched back to pages).
	 */
	public void resetLayout() {
		if (bodyChildren != null) {
			for (int i = 0; i < bodyChildren.getSize(); i++) {
				LayoutView v = bodyChildren.getViewAt(i);
				if (v != null) {
					v.setInvalidate(true);
				}
			}
		}
		if (layoutState != null) {
			layoutState.setStartIndex(0);
			layoutState.setFinished(false);
			layoutState.setDirty(true);
		}
	}

	/**
	 * One timer-driven step. inDraw is held during the step so layoutUntilVisible does not step at
	 * the same time, and the manager's finish runs after the last step. Without a container, or
	 * while it is being disposed, timerActive is cleared, so isLayoutValid stops further steps.
	 */
	@Override
	public void runLayout() {
		if (readOnly) {
			return;
		}
		SimpleTextView container = (SimpleTextView) getContainer();
		if (container != null && !container.isBeginDispose()) {
			Document2 doc = getDocument();
			doc.readLock();
			try {
				synchronized (this) {
					inDraw = true;
					if (!isLayoutValid()) {
						inDraw = false;
						return;
					}
					pendingOps = 0;
					((LayoutManager) layout).layout();
					if (layoutState.isFinished()) {
						((LayoutManager) layout).finish();
					}
				}
			} catch (Exception e) {
			} finally {
				inDraw = false;
				doc.readUnlock();
			}
			return;
		}
		timerActive = false;
	}

	@Override
	public int getFillMode() {
		return fillMode;
	}

	/**
	 * Restarts background layout: clears the suspension, marks the timer active and starts or
	 * restarts the 200 ms timer. No effect on read-only views.
	 */
	public void startTimer() {
		if (readOnly) {
			return;
		}
		timerSuspended = false;
		timerActive = true;
		if (animTimer != null) {
			if (animTimer.isRunning()) {
				animTimer.restart();
			} else {
				animTimer.start();
			}
		}
	}

	public void setOffset(float startX, float startY) {
		this.offsetX = startX;
		this.offsetY = startY;
	}

	@Override
	public void ensureVisibleLayout(float x, float y) {
		View container = getContainer();
		layoutUntilVisible(container instanceof SimpleTextView ? (SimpleTextView) container : null, x, y, false);
	}

	/**
	 * Suspends background layout until startTimer or relayout; actionPerformed ignores ticks
	 * meanwhile.
	 */
	public void stopTimer() {
		if (readOnly) {
			return;
		}
		timerSuspended = true;
		timerActive = false;
		if (animTimer != null && animTimer.isRunning()) {
			animTimer.stop();
		}
	}

	public void setTag(Object object) {
		this.tag = object;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	protected void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public ViewSequence getEndNoteChildren() {
		return endNoteChildren;
	}

	protected void setBodyRange(int start, int limit) {
		bodyStart = start;
		bodyLimit = limit;
	}

	@Override
	public DocumentEvent getLastEvent() {
		return lastEvent;
	}

	/**
	 * Root of the text object holding offset, or null when none is registered there; linked shapes
	 * are not resolved here, unlike findTextObjectRoot.
	 */
	public SimpleRootView getTextObjectRoot(long offset) {
		int index = TextUtils2.getOffsetHigh(offset);
		if (textObjects != null && index < textObjects.length && textObjects[index] != null) {
			return ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
		}
		return null;
	}

	public void setViewSizeType(int type) {
		this.viewSizeType = type;
		boolean enabled;
		if (type == 43) {
			enabled = false;
		} else {
			enabled = true;
		}
		viewSettings.pagedView = enabled;
		viewSettings.allowHideSpace = enabled;
	}

	public ViewSequence getFootNoteChildren() {
		return footNoteChildren;
	}

	public void setPendingOps(int actionFlag) {
		this.pendingOps = actionFlag;
	}

	protected int getBodyLimit() {
		return bodyLimit;
	}

	public void setShowAll(boolean showAll) {
		viewSettings.showAll = showAll;
	}

	/**
	 * True when layout is unfinished and y lies below the bottom of the page before the current
	 * one, or when no such page exists. With that page at y 0 and height 800, a converted y of 900
	 * gives true and 700 gives false.
	 */
	@Override
	public boolean isLayoutBehind(float x, float y) {
		if (layoutState.isFinished()) {
			return false;
		}
		getX();
		getParent().getX();
		float maxY = y - (getY() + getParent().getY());
		LayoutView current = layoutState.getCurrentPage();
		LayoutView pre;
		if (current != null) {
			pre = current.getPreView();
		} else {
			pre = null;
		}
		return pre == null || !(maxY <= pre.getY() + pre.getHeight());
	}

	/**
	 * Replaces removed.length views at index with added in the area's list. Unlike getListForType,
	 * a note list created here is not handed to layoutState.
	 */
	public void updateNotes(long offset, int index, LayoutView[] added, LayoutView[] removed) {
		long type = ElementFactory.getAreaType(offset);
		ViewSequence list;
		if (type == 0L) {
			list = bodyChildren;
		} else if (type == 3458764513820540928L) {
			if (footNoteChildren == null) {
				footNoteChildren = new ViewHost();
			}
			list = footNoteChildren;
		} else if (type == 4611686018427387904L) {
			if (endNoteChildren == null) {
				endNoteChildren = new ViewHost();
			}
			list = endNoteChildren;
		} else {
			list = null;
		}
		if (list == null) {
			return;
		}
		if (removed != null && removed.length > 0) {
			list.removeRange(index, removed.length);
		}
		if (added != null && added.length > 0) {
			list.insertViews(index, added);
		}
	}

	/**
	 * View at index target in the sequence of offset's area; header, footer and other areas give
	 * null.
	 */
	@Override
	public LayoutView getChildAt(int target, long offset) {
		long contType = ElementFactory.getAreaType(offset);
		ViewSequence list;
		if (contType == 0L) {
			list = bodyChildren;
		} else if (contType == 3458764513820540928L) {
			if (footNoteChildren == null) {
				ViewHost notes = new ViewHost();
				footNoteChildren = notes;
				layoutState.setFootNoteList(notes);
			}
			list = footNoteChildren;
		} else {
			if (contType != 4611686018427387904L) {
				int compare = contType < 1152921504606846976L ? -1 : contType == 1152921504606846976L ? 0 : 1;
				return null;
			}
			if (endNoteChildren == null) {
				ViewHost notes = new ViewHost();
				endNoteChildren = notes;
				layoutState.setEndNoteList(notes);
			}
			list = endNoteChildren;
		}
		return list.getViewAt(target);
	}

	protected int getBodyStart() {
		return bodyStart;
	}

	public long hitTestPosition(long offset, float x, float y, boolean[] feasible, boolean exaggerated) {
		return hitTestModel(offset, x, y, feasible, exaggerated);
	}

	/**
	 * Offset-to-view lookup behind getViewAt and getViewByOffset; negative offsets give null, and
	 * header and footer offsets go through findPositionView.
	 */
	public LayoutView findViewForOffset(long offset, boolean justified, com.android.java.awt.geom.Point2D.Float point) {
		Document2 doc = getDocument();
		if (offset < 0L) {
			return null;
		}
		long type = ElementFactory.getAreaType(offset);
		LayoutView view;
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			view = findPositionView(doc, offset, justified, point);
		} else {
			view = findViewByType(doc, offset, type, justified);
		}
		// A hidden view of type 66 is replaced by the nearest earlier sibling that is not hidden,
		// which can be null.
		if (view != null && view.getType() == 66 && view.isHidden()) {
			do {
				view = view.getPreView();
			} while (view != null && view.isHidden());
			return view;
		}
		return view;
	}

	/**
	 * Finds the page under the point, removes the insets and clamps the point into that page's
	 * layout box: with the page left at 20 and width 600, an x of 700 becomes 620. The page then
	 * resolves the page-relative point. No page gives 0.
	 */
	public long hitTest(long offset, float x, float y, boolean[] feasible, boolean exaggerated) {
		PageView2 pg = BorderUtil.findPageAt(this, x, y);
		float xx = x - leftInset;
		float yy = y - topInset;
		if (pg == null) {
			return 0L;
		}
		float left = pg.getLayoutLocation((byte) 0);
		float px = BorderUtil.clamp(left, pg.getLayoutSpan((byte) 0) + left, xx);
		float top = pg.getLayoutLocation((byte) 1);
		float py = BorderUtil.clamp(top, pg.getLayoutSpan((byte) 1) + top, yy);
		if (pg instanceof PageView2) {
			return pg.hitTestPage(offset, px - pg.getX(), py - pg.getY(), feasible, exaggerated, showMarks);
		}
		return pg.viewToModel(px, py, feasible, exaggerated);
	}

	public ViewSequence getBodyChildren() {
		return bodyChildren;
	}

	/**
	 * Maps a point to a position inside the text object of offset; for linked shapes the root
	 * holding offset answers, and -1 means none was found. Without a registered object, offset
	 * comes back unchanged.
	 */
	public long hitTestTextObject(long offset, float x, float y, boolean[] feasible, boolean exaggerated) {
		if (textObjects == null) {
			return offset;
		}
		int index = TextUtils2.getOffsetHigh(offset);
		if (index < textObjects.length && textObjects[index] != null) {
			TextObject textobject = (TextObject) textObjects[index].getDataByPointer();
			if (textobject == null) {
				return offset;
			}
			SimpleRootView root = textobject.getSimpleRoot();
			if (root != null) {
				if (ShapeHelper.isLinked(root.getOwnerShape())) {
					root = SolidLinkUtil.findRootAtOffset(getDocument(), offset, false, root);
					if (root == null) {
						return -1L;
					}
				}
				offset = root.viewToModel(x, y, feasible, exaggerated);
			}
		}
		return offset;
	}

	/**
	 * Computes the caret position one step away in direction from offset. Revision regions and
	 * text objects answer for themselves, and positions not yet laid out are returned unchanged.
	 * Otherwise the start view is normalised and the move goes either page by page (outSide
	 * nonzero) or view by view, crossing into neighbours when a view returns a negative result.
	 * feasible[1] tells callers which branch ran.
	 */
	public long nextVisualPosition(long offset, boolean justified, boolean[] feasible, byte direction,
			float dsrc, float asc, boolean brc, com.android.java.awt.geom.Point2D.Float dup, boolean end) {
		SimpleTextView sp = (EWord) getContainer();
		if (sp == null) {
			return -1L;
		}
		SelectionHandler caret = sp.getCaret();
		PageView2 pageview = BorderUtil.findPageAt(this, dsrc, asc);
		if (pageview == null) {
			return -1L;
		}
		// 判断当前offset 是否位于书写保护域
		RevisionState revisionState = NavigatorHub.getInstance().findRevisionAt(pageview, offset, caret.isReversed());
		if (revisionState != null) {
			return revisionState.getNextVisualPosition(offset, justified, feasible, direction, dsrc, asc, brc, end);
		}
		if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
			return nextVisualPositionInTextObject(offset, justified, feasible, direction, dsrc, asc, brc, dup, end);
		}
		if (!isNeedLayoutAt(offset, justified)) {
			return offset;
		}
		Document2 doc = getDocument();
		long type = ElementFactory.getAreaType(offset);
		long areaEnd = doc.getAreaEndOffset(offset);
		boolean frm = type == 1152921504606846976L || type == 2305843009213693952L;
		LayoutView root;
		// Header and footer positions with a known point start two levels below the page under
		// that point.
		if (dup != null && frm) {
			root = BorderUtil.findPageAt(this, dup.x, dup.y);
			if (root != null) {
				root = root.getChildView(offset, justified);
				if (root != null) {
					root = root.getChildView(offset, justified);
				}
			}
		} else {
			root = getViewAt(offset, justified);
		}
		if (root == null) {
			return -1L;
		}
		long start;
		// When the view is not a type 4 or 66 view holding offset, the start is normalised. An
		// offset before the view starts at the view's start and drops the bias; an offset past its
		// end moves to the next view's start; the view's end with no bias and direction 3 stays
		// put with the bias dropped.
		if ((root.getType() != 4 && root.getType() != 66) || !root.containPosition(offset, justified)) {
			start = root.getStartOffset(doc);
			if (offset >= start) {
				if (offset != root.getEndOffset(doc) || justified || direction != 3) {
					if (offset <= root.getEndOffset(doc)) {
						start = offset;
					} else {
						root = root.getNextView();
						if (root == null) {
							start = offset;
						} else {
							offset = root.getStartOffset(doc);
							start = offset;
							justified = false;
						}
					}
				} else {
					start = offset;
					justified = false;
				}
			} else {
				justified = false;
			}
		} else {
			start = offset;
		}
		if (root == null) {
			return -1L;
		}
		// outSide depends on the root's direction code and the move. For a root of direction 0,
		// direction 1 gives 2, 3 gives 1 and others 0. For a root of direction 2, directions 2 and
		// 4 give 2, 0 gives 1 and others 0.
		short oppDir = root.getDirection();
		int outSide;
		if (oppDir != 2) {
			if (oppDir == 1) {
				if (direction != 3) {
					if (direction == 1) {
						outSide = 1;
					} else {
						outSide = 0;
					}
				} else {
					outSide = 2;
				}
			} else if (oppDir != 3) {
				if (direction == 1) {
					outSide = 2;
				} else if (direction == 3) {
					outSide = 1;
				} else {
					outSide = 0;
				}
			} else if (direction != 2) {
				if (direction == 0) {
					outSide = 1;
				} else {
					outSide = 0;
				}
			} else {
				outSide = 2;
			}
		} else if (direction != 2 && direction != 4) {
			if (direction == 0) {
				outSide = 1;
			} else {
				outSide = 0;
			}
		} else {
			outSide = 2;
		}

		// The page-relative point is what the views below expect.
		float x = dsrc - pageview.getX();
		float y = asc - pageview.getY();
		caret.setAutoScroll(false);
		long result;
		// Page-by-page branch. It climbs to the enclosing page, or for header and footer to the
		// page under dup, and asks each page in turn. A result of -1 moves to the previous page
		// and another negative result to the next; running out of pages returns the normalised
		// start.
		if (outSide != 0) {
			feasible[1] = false;
			boolean isFoot = frm && dup != null;
			if (isFoot) {
				root = BorderUtil.findPageAt(this, dup.x, dup.y);
			} else {
				while (root != null && !(root instanceof PageView2)) {
					root = root.getParent();
				}
			}
			LayoutView current = root;
			long pos = start;
			result = -1L;
			while (current != null) {
				// Entering a page of another direction remaps direction, using the first
				// descendant of type 3 on each side when one exists.
				if (current.getDirection() != root.getDirection()) {
					LayoutView temp;
					for (temp = root.getChildView(); temp != null && temp.getType() != 3; temp = temp.getChildView()) {}
					short finalDir = temp == null ? root.getDirection() : temp.getDirection();
					LayoutView other;
					for (other = current.getChildView(); other != null && other.getType() != 3; other = other.getChildView()) {}
					direction = resolveDirection(direction, finalDir, other == null ? current.getDirection() : other.getDirection());
					root = current;
				}
				result = current.getNextVisualPosition(pos, justified, feasible, direction, x, y, brc, end);
				if (result >= 0L) {
					break;
				}
				current = result == -1L ? current.getPreView() : current.getNextView();
				if (current == null) {
					feasible[0] = justified;
					return start;
				}
				// In a header or footer the search continues in the adjacent page, and dup is
				// moved to that page's footer when going back or its header when going forward, so
				// the next call starts there.
				if (isFoot) {
					PageView2 rt = (PageView2) current;
					long found = rt.findOffset(result, justified, feasible, direction, x, y, brc, end);
					dup.x = current.getX() + leftInset;
					dup.y = current.getY() + topInset;
					LayoutView et;
					if (result == -1L) {
						et = rt.getFooterView();
					} else {
						et = rt.getHeaderView();
					}
					if (et != null) {
						dup.x += et.getX();
						dup.y += et.getY();
					}
					return found;
				}
				pos = result;
			}
			return result;
		}
		// View-by-view branch: a positive result is final, -2 means the move ran past the view's
		// end, and any other negative result means it ran before its start.
		feasible[1] = true;
		LayoutView current = root;
		long pos = start;
		result = -1L;
		while (current != null) {
			if (current.getDirection() != root.getDirection()) {
				direction = resolveDirection(direction, root.getDirection(), current.getDirection());
				root = current;
			}
			float cx;
			float cy;
			// Type 4 views take coordinates relative to their parents, so every ancestor below the
			// page is subtracted.
			if (current.getType() == 4) {
				LayoutView pt = current.getParent();
				cx = x;
				cy = y;
				for (; pt != null && !(pt instanceof PageView2); pt = pt.getParent()) {
					cx -= pt.getX();
					cy -= pt.getY();
				}
			} else {
				cx = x;
				cy = y;
			}
			result = current.getNextVisualPosition(pos, justified, feasible, direction, cx, cy, brc, end);
			if (result > 0L) {
				return result;
			}
			if (result == -2L) {
				pos = current.getEndOffset(doc);
				// A one-position forward move in direction 1 inside a root of direction 2 ends at
				// the view's end offset.
				if (start + 1L == pos && direction == 1 && oppDir == 2) {
					return pos;
				}
				// In headers and footers the move stops at a paragraph start or after the last
				// view, with feasible[0] set.
				if (frm) {
					Element2 para = ElementFactory.getParagraphAt(doc, pos);
					if ((para != null && para.getStartOffset(doc) == pos) || current.getNextView() == null) {
						feasible[0] = true;
						break;
					}
				}
				// Finds the next view at or after pos that differs from the current one, skipping
				// a paragraph at a time until the area end; none gives null and ends the loop.
				LayoutView r = getViewAt(pos, false);
				while (true) {
					if (r != current) {
						current = r;
						break;
					}
					Element2 paragraph = doc.getParagraph(pos);
					if (paragraph == null) {
						current = null;
						break;
					}
					if (pos < areaEnd) {
						pos = paragraph.getEndOffset(doc);
						r = getViewAt(pos, false);
						continue;
					}
					r = null;
				}
				justified = false;
				continue;
			}
			pos = current.getStartOffset(doc);
			if (frm) {
				Element2 para = ElementFactory.getParagraphAt(doc, pos);
				if ((para != null && para.getStartOffset(doc) == pos) || current.getPreView() == null) {
					feasible[0] = false;
					break;
				}
			}
			// Going back, the view at the current start is looked up with backward bias; finding
			// the same view again ends the loop.
			LayoutView r = getViewAt(pos, true);
			if (r != current) {
				current = r;
			} else {
				current = null;
			}
			justified = true;
		}
		return result;
	}

	/**
	 * Tries the section page's own hit test first. When that gives a negative result, text-object
	 * offsets go to hitTestTextObject with inset-free clamped coordinates, and others to hitTest.
	 */
	public long hitTestModel(long offset, float x, float y, boolean[] feasible, boolean exaggerated) {
		PageView2 pg = BorderUtil.findPageAt(this, x, y);
		float xx = x - leftInset;
		float yy = y - topInset;
		if (pg == null) {
			return 0L;
		}
		if (pg instanceof PageView2) {
			float left = pg.getLayoutLocation((byte) 0);
			xx = BorderUtil.clamp(left, pg.getLayoutSpan((byte) 0) + left, xx);
			float top = pg.getLayoutLocation((byte) 1);
			yy = BorderUtil.clamp(top, pg.getLayoutSpan((byte) 1) + top, yy);
			long pos;
			if (pg instanceof SectionView2) {
				pos = ((SectionView2) pg).hitTestInPage(xx - pg.getX(), yy - pg.getY(), feasible, exaggerated, pg.getPages());
			} else {
				pos = -1L;
			}
			if (pos >= 0L) {
				return pos;
			}
		}
		if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
			return hitTestTextObject(offset, xx, yy, feasible, exaggerated);
		}
		return hitTest(offset, x, y, feasible, exaggerated);
	}

	/**
	 * Caret movement inside the text object of offset; a linked shape whose chain has no root for
	 * offset leaves offset unchanged.
	 */
	public long nextVisualPositionInTextObject(long offset, boolean justified, boolean[] feasible, byte direction,
			float dsrc, float asc, boolean brc, com.android.java.awt.geom.Point2D.Float point, boolean end) {
		if (textObjects == null) {
			return offset;
		}
		int index = TextUtils2.getOffsetHigh(offset);
		if (index < textObjects.length && textObjects[index] != null) {
			SimpleRootView root = ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
			if (root != null) {
				if (ShapeHelper.isLinked(root.getOwnerShape())) {
					SimpleRootView newroot = SolidLinkUtil.findRootAtOffset(getDocument(), offset, justified, root);
					if (newroot != null) {
						return newroot.getNextVisualPosition(offset, justified, feasible, direction, dsrc, asc, brc, end);
					}
					return offset;
				}
				return root.getNextVisualPosition(offset, justified, feasible, direction, dsrc, asc, brc, end);
			}
		}
		return offset;
	}

	public int getViewSizeType() {
		return viewSizeType;
	}

	public PageView2 getPage(int index) {
		LayoutView view = getChildViewAt(index);
		if (view != null) {
			return (PageView2) view;
		}
		return null;
	}

	/**
	 * Timer tick: unless suspended or read-only, it marks background layout active, stops the
	 * timer and schedules the refresh task if layout is unfinished.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (!timerSuspended && !readOnly) {
			timerActive = true;
			animTimer.stop();
			if (!layoutState.isFinished()) {
				refresh.schedule(); // 马上启动刷新任务
			}
		}
	}

	@Override
	public LayoutSource getLayoutSource() {
		return layout;
	}

	public int getPendingOps() {
		return pendingOps;
	}

	/**
	 * Root that should handle offset inside a text object: for linked shapes it is the linked root
	 * holding offset, which can be null.
	 */
	public SimpleRootView findTextObjectRoot(long offset, boolean justified) {
		int index = TextUtils2.getOffsetHigh(offset);
		if (textObjects != null && index < textObjects.length && textObjects[index] != null) {
			SimpleRootView root = ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
			if (root != null) {
				return ShapeHelper.isLinked(root.getOwnerShape())
					? SolidLinkUtil.findRootAtOffset(getDocument(), offset, justified, root) : root;
			}
		}
		return null;
	}

	/**
	 * Handles attribute changes under read lock 2. Event types 32, 64 and 2048 are ignored, a
	 * multi-page view ignores header and footer changes, and flag 8388608 only rechecks
	 * visibility. The same event object arriving twice is handled once, through the tag slot.
	 * updateStructure keeps its own slot in the attachment.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		Document2 doc = getDocument();

		try {
			doc.readLock(2);
			((TrackHandler) doc.getHandler(22)).getTrackerFind().reset();

			if (event.getType() == 32 || event.getType() == 64 || event.getType() == 2048) {
				return;
			}
			long offset = event.getOffset();
			long type = ElementFactory.getAreaType(offset);
			if (getType() == 47 && (type == 2305843009213693952L || type == 1152921504606846976L)) {
				return;
			}

			if (event.getFlags() == 8388608) {
				checkVisibility();
				return;
			}

			if (event.equals(getTag())) {
				return;
			}

			setTag(event);

			// Changes inside a text object go to its simple root and do not relayout the pages.
			if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
				int index = TextUtils2.getOffsetHigh(offset);
				if (textObjects != null && index < textObjects.length && textObjects[index] != null) {
					LayoutView root = ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
					if (root != null) {
						root.changedUpdate(event);
					}
				}
				return;
			}
			// Bits 0x2000 and 0x4000 lay out each text object listed as an editor; bits 0x100 and
			// 0x200 invalidate and repaint each editor's top root.
			if ((event.getType() & 0x2000) != 0) {
				ShapeObject[] pObj = event.getEditors();
				if (pObj != null) {
					for (int i = 0; i < pObj.length; i++) {
						if (pObj[i] != null) {
							((TextObject) pObj[i].getDataByPointer()).dolayout();
						}
					}
				}
			} else if ((event.getType() & 0x4000) != 0) {
				ShapeObject[] pObj = event.getEditors();
				if (pObj != null) {
					for (int i = 0; i < pObj.length; i++) {
						if (pObj[i] != null) {
							((TextObject) pObj[i].getDataByPointer()).dolayout();
						}
					}
				}
			} else if ((event.getType() & 0x100) != 0 || (event.getType() & 0x200) != 0) {
				ShapeObject[] pObj = event.getEditors();
				if (pObj != null) {
					for (int i = 0; i < pObj.length; i++) {
						if (pObj[i] != null) {
							TextObject temp = (TextObject) pObj[i].getDataByPointer();
							if (temp.getSimpleRoot() != null) {
								SimpleRootView pRootView = temp.getSimpleRoot().getTopRoot();
								if (pRootView != null) {
									pRootView.invalidateLayout();
									pRootView.repaintRect(null); // the whole root (range -1..-1)
								}
							}
						}
					}
				}
			}
			lastEvent = event;
			lastRect = null;
			// Bit 4 with flag 0x100000 reloads the document's view attributes into viewSettings
			// before the relayout.
			if ((event.getType() & 4) != 0 && (event.getFlags() & 0x100000) != 0) {
				doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, viewSettings);
				viewSettings.hideSpace &= true;
			}

			onStructureChange(event);
		} finally {
			doc.readUnlock(2);
		}
	}

	/**
	 * Stops and detaches the timer and cancels the refresh task before the superclass closes, so
	 * no tick or task reaches a closed view.
	 */
	@Override
	public void close() {
		if (animTimer != null) {
			if (animTimer.isRunning()) { // 若正在运行，先终止计时器
				animTimer.stop();
			}
			animTimer.removeListener(this); // 断开计时器监听
			animTimer = null;
		}
		timerActive = false;
		if (refresh != null) {
			refresh.cancel();
			refresh = null;
		}
		super.close();
	}

	@Override
	public void dispose() {
		if (animTimer != null) {
			if (animTimer.isRunning()) {
				animTimer.stop();
			}
			animTimer.removeListener(this);
			animTimer = null;
		}
		timerActive = false;
		if (refresh != null) {
			// Cancelling under the view's monitor waits for any synchronized layout step in
			// progress to end first.
			synchronized (this) {
				refresh.cancel();
				refresh = null;
			}
		}
		super.dispose();
		if (layout != null) {
			layout.dispose();
			layout = null;
		}
		if (cache != null) {
			cache.release();
			cache = null;
		}
		if (secondaryLayout != null) {
			secondaryLayout.dispose();
			secondaryLayout = null;
		}
		if (bodyChildren != null) {
			bodyChildren.dispose();
			bodyChildren = null;
		}
		if (footNoteChildren != null) {
			footNoteChildren.dispose();
			footNoteChildren = null;
		}
		if (endNoteChildren != null) {
			endNoteChildren.dispose();
			endNoteChildren = null;
		}
		if (floatingChildren != null) {
			floatingChildren.dispose();
			floatingChildren = null;
		}
		if (layoutEvent != null) {
			layoutEvent.dispose();
			layoutEvent = null;
		}

		// Releases the simple root of each registered text object before the array is dropped.
		if (textObjects != null) {
			for (int i = textObjects.length - 1; i >= 0; i--) {
				if (textObjects[i] != null && textObjects[i].getDataByPointer() instanceof TextObject) {
					SimpleRootView root = ((TextObject) textObjects[i].getDataByPointer()).getSimpleRoot();
					if (root != null) {
						root.release();
					}
					textObjects[i] = null;
				}
			}
			textObjects = null;
		}

		if (listeners != null) {
			Object[] pairs = listeners.getListenerList();
			for (int i = pairs.length - 2; i >= 0; i -= 2) {
				pairs[i] = null;
				pairs[i + 1] = null;
			}
			listeners = null;
		}

		rootChild = null;
		rootPage = null;
		dirtyParagraphs = null;
		firstPage = null;
		pendingView = null;
		texturePaint = null;
		fillImage = null;
		dirtyPage = null;
		if (layoutState != null) {
			layoutState.release();
			layoutState = null;
		}
		if (viewSettings != null) {
			viewSettings.dispose();
			viewSettings = null;
		}
		lastEvent = null;
	}

	@Override
	public void documentChanged(Document2 doc) {}

	@Override
	public FloatRectangle getVisibleBounds() {
		return lastRect;
	}

	public boolean isSizeFixed() {
		return viewSettings.hideSpace;
	}

	@Override
	public DocAttrs getDocumentBounds() {
		return viewSettings;
	}

	/**
	 * Container parent bounds turned into layout units by dividing by the zoom: at 150 percent a
	 * width of 900 becomes 600. Null when there is no container, zoom or positive size.
	 */
	protected Rectangle getVisibleParentBounds() {
		SimpleTextView sp = (SimpleTextView) getContainer();
		if (sp != null) {
			float zoom = TextControl.getInstance().getCurrentViewZoomData(sp).getZoom() / 100.0F;
			Rectangle bounds = sp.getParentBounds();
			if (bounds != null && zoom > 0.0F) {
				int width = bounds.width;
				if (width > 0) {
					int height = bounds.height;
					if (height > 0) {
						bounds.x = (int) (bounds.x / zoom);
						bounds.y = (int) (bounds.y / zoom);
						bounds.width = (int) (width / zoom);
						bounds.height = (int) (height / zoom);
						return bounds;
					}
				}
			}
		}
		return null;
	}

	@Override
	public com.android.java.awt.Paint getBackgroundPaint() {
		return texturePaint;
	}

	@Override
	public Border getBorder() {
		return null;
	}

	@Override
	public long getEndOffset(Document2 doc) {
		// Both offset getters assume at least one page child exists.
		return getLastChild().getEndOffset(doc);
	}

	@Override
	public long getNextVisualPosition(long offset, boolean justified, boolean[] feasible, byte direction,
			float x, float y, boolean biasBackward, boolean skipHidden) {
		return nextVisualPosition(offset, justified, feasible, direction, x, y, biasBackward, null, skipHidden);
	}

	@Override
	public LayoutRoot getRoot() {
		return this;
	}

	@Override
	public LayoutView getRootView() {
		if (getParent() != null) {
			return getParent();
		}
		return null;
	}

	@Override
	public long getStartOffset(Document2 doc) {
		return getChildView().getStartOffset(doc);
	}

	@Override
	public int getType() {
		return 10;
	}

	/**
	 * Derives the page background from the document fill. A fill index of 0 or below clears the
	 * picture and paint. Otherwise a picture fill (mode 3, type 3) loads fillImage, except in the
	 * multi-page view, which uses mode 2 instead, and a texture fill (mode 3, type 1) builds a
	 * TexturePaint. Any other case, or a texture that fails to load, uses the general fill paint.
	 */
	public void updateAttributes(Document2 doc) {
		int docFill = doc.getAttributeStyleManager().getDocFill((AttributeSet2) doc);
		com.android.java.awt.image.BufferedImage bimg = null;
		if (docFill > 0) {
			SharedAttrLib fill = ElementUtil.getAttrLib(doc);
			fillType = FillPaintKit.getFillType(fill, 268435479, docFill);
			int mode = fill.getInt(268435479, docFill, -214);
			fillMode = mode;
			if (mode == 3 && fillType == 3) {
				// 页帧中不平铺背景
				if (getType() == 47) {
					fillMode = 2;
				} else {
					FilePathObject image = FillPaintKit.getPictureFile(fill, 268435479, docFill);
					if (image != null) {
						fillImage = image.loadImage(doc.getAuxSheet().getParent());
					} else {
						String path = FillPaintKit.getPictureFilePath(fill, 268435479, docFill);
						if (path != null) {
							fillImage = ImageKit.getImage(path, false, null, false);
						}
					}
				}
			} else if (mode == 3 && fillType == 1) {
				FilePathObject image = FillPaintKit.getPictureFile(fill, 268435479, docFill);
				String path;
				if (image != null) {
					path = image.getPath();
				} else {
					path = FillPaintKit.getPictureFilePath(fill, 268435479, docFill);
				}
				if (path != null) {
					IMetedata metadata = PictureUtil.getPictureService().getMetedata(path);
					if (metadata != null) {
						int width = metadata.getWidth();
						int height = metadata.getHeight();
						float xDpi = metadata.getPhysicalWidthDpi();
						float yDpi = metadata.getPhysicalHeightDpi();
						// A DPI of -1 means the picture gives none, and the screen DPI is used.
						// With a screen DPI of 96, an image 600 pixels wide at 300 DPI becomes 600
						// * 96 / 300 + 0.5, so 192 pixels.
						if (xDpi == -1.0F) {
							xDpi = Units.SCREEN_DPI;
						}
						if (yDpi == -1.0F) {
							yDpi = Units.SCREEN_DPI;
						}
						int dpi = (int) Units.SCREEN_DPI;
						if (xDpi != dpi || yDpi != dpi) {
							width = (int) (width * dpi / xDpi + 0.5F);
							height = (int) (height * dpi / yDpi + 0.5F);
						}
						bimg = PictureUtil.getPictureService().getImage(path, width, height, 0);
						// The service may return the picture at another size; it is then scaled to
						// the computed size.
						if (bimg == null || bimg.getWidth() != width || bimg.getHeight() != height) {
							bimg = ImageRenderer.getZoomImage(bimg, width, height);
						}
					}
					if (bimg != null) {
						texturePaint = new TexturePaint(bimg, new Rectangle(0, 0, bimg.getWidth(), bimg.getHeight()));
						return;
					}
				}
			}
			// The general fill paint is built with background image loading switched off, and it
			// is switched back on afterwards.
			MainApp.getInstance().setNoThreadLoadImage(false);
			texturePaint = FillPaintKit.createFillPaintWithFlag(fill, 268435479, docFill, null, false, null, 0, false, 0, false);
			MainApp.getInstance().setNoThreadLoadImage(true);
		} else {
			fillImage = null;
			texturePaint = null;
		}
	}

	@Override
	public com.android.java.awt.Image getFillImage() {
		return fillImage;
	}

	/**
	 * Registers a text object at the index of its range start. The same object is not added twice,
	 * and an object without a range is ignored. The array is created or grown to index + 5, so
	 * index 6 in an array of 4 gives 11 slots; a multi-page view mirrors the change to its inner
	 * view.
	 */
	public void addTextObject(ShapeObject pObj) {
		if (pObj == null) {
			return;
		}
		if (textObjects != null && textObjects.length > 0) {
			for (int i = textObjects.length - 1; i >= 0; i--) {
				if (textObjects[i] != null && textObjects[i] == pObj) {
					return;
				}
			}
		}
		Document2 doc = getDocument();
		Element2 rgCMark = ((TextObject) pObj.getDataByPointer()).getRangeForFC();
		if (rgCMark == null) {
			return;
		}
		int index = TextUtils2.getOffsetHigh(rgCMark.getStartOffset(doc));
		if (textObjects == null) {
			textObjects = new ShapeObject[index + 5];
			textObjects[index] = pObj;
		} else {
			if (textObjects.length <= index) {
				ShapeObject[] newb = new ShapeObject[index + 5];
				System.arraycopy(textObjects, 0, newb, 0, textObjects.length);
				textObjects = newb;
				textObjects[index] = pObj;
			} else {
				textObjects[index] = pObj;
			}
		}
		if (getType() == 47) {
			PageLayoutView page = ((MultiPageView) this).getInnerView();
			if (page != null) {
				page.addTextObject(pObj);
			}
		}
	}

	/**
	 * Gives the shared secondary LayoutManager, creating it on first use. While it is busy, a new
	 * manager with its own LayoutState over the same sequences is returned instead, and that one
	 * is not kept.
	 */
	@Override
	public LayoutSource getSecondaryLayout() {
		LayoutSource source = secondaryLayout;
		if (source == null) {
			secondaryLayout = new LayoutManager();
			LayoutState state = new LayoutState(bodyChildren, endNoteChildren, footNoteChildren, getDocument());
			((LayoutManager) secondaryLayout).init(this, bodyChildren, footNoteChildren, endNoteChildren,
				floatingChildren, state);
			return secondaryLayout;
		}
		if (source.isBusy()) {
			LayoutManager manager = new LayoutManager();
			LayoutState state = new LayoutState(bodyChildren, endNoteChildren, footNoteChildren, getDocument());
			manager.init(this, bodyChildren, footNoteChildren, endNoteChildren, floatingChildren, state);
			return manager;
		}
		return secondaryLayout;
	}

	protected boolean isInverted() {
		return inverted;
	}

	/**
	 * Tests whether child overlaps the visible part of the container in layout units, zoom handled
	 * as in getVisibleParentBounds. The child's position adds each ancestor's offset up to and
	 * including the first of type 11; touching edges do not count as overlap.
	 */
	protected boolean isInVisibleArea(LayoutView child) {
		SimpleTextView sp = (SimpleTextView) getContainer();
		boolean visible = false;
		if (sp != null) {
			float zoom = TextControl.getInstance().getCurrentViewZoomData(sp).getZoom() / 100.0F;
			Rectangle bounds = sp.getParentBounds();
			if (bounds != null && zoom > 0.0F) {
				int width = bounds.width;
				if (width > 0) {
					int height = bounds.height;
					if (height > 0) {
						bounds.x = (int) (bounds.x / zoom);
						bounds.y = (int) (bounds.y / zoom);
						bounds.width = (int) (width / zoom);
						bounds.height = (int) (height / zoom);
						float x = child.getX();
						float y = child.getY();
						float right = child.getWidth();
						float bottom = child.getHeight();
						// 累加到页面视图为止的坐标
						do {
							child = child.getParent();
							if (child == null) {
								break;
							}
							x += child.getX();
							y += child.getY();
						} while (child.getType() != 11);
						right += x;
						bottom += y;
						int left = bounds.x;
						if (right > left) {
							int top = bounds.y;
							if (bottom > top && left + bounds.width > x && top + bounds.height > y) {
								return true;
							}
						}
						return visible;
					}
				}
			}
		}
		return visible;
	}

	public boolean isLayoutComplete() {
		return layoutState.isFinished();
	}

	/**
	 * Background steps may run only with a container, no ink mark waiting to be inserted, the
	 * timer active and layout unfinished.
	 */
	@Override
	public boolean isLayoutValid() {
		SimpleTextView container = (SimpleTextView) getContainer();
		if (container == null) {
			return false;
		}
		EditHandler view = container.getMediator().getView();
		if (view != null && view.isNeedInsertInkMarkLater()) {
			return false;
		}
		return timerActive && !layoutState.isFinished();
	}

	/**
	 * Documents opened with view type 25 that hold autoshapes never use the page cache.
	 */
	protected boolean isHiddenAutoShapeDoc(Document2 doc, WPStyleManager wpStyle) {
		return wpStyle != null && wpStyle.getOpenDocViewType() == 25 && WPShapeUtil.hasAutoShape(doc);
	}

	@Override
	public FloatRectangle modelToView(long offset, boolean justified, FloatRectangle box0) {
		return modelToViewRect(offset, justified, null, box0);
	}

	@Override
	public int getPageIndexOf(LayoutView view) {
		return ((PageView2) view).getPageIndex();
	}

	public boolean isShowAll() {
		return viewSettings.showAll;
	}

	/** Whether page numbers of this view may carry the chapter number (PNUtility). */
	public boolean isChapterNumberEnabled() {
		return chapterNumberEnabled;
	}

	/**
	 * Whether offset lies in laid-out content. For body offsets, a pending change position takes
	 * the place of the layout end: with the body laid out to 400, offset 399 gives true, 400 with
	 * backward bias true, and 400 without it false. Note areas need strictly greater, and header
	 * and footer are true unless a pending change lies at or before offset.
	 */
	protected boolean isNeedLayoutAt(long offset, boolean justified) {
		long type = ElementFactory.getAreaType(offset);
		if (type == 0L) {
			long pos = bodyPosition;
			if (pos < 0L) {
				pos = layoutState.getBodyEnd();
			}
			return pos > offset || (pos == offset && justified);
		}
		if (type == 3458764513820540928L) {
			if (footNoteChildren != null) {
				long pos = footNotePosition;
				return (pos < 0L ? layoutState.getFootNoteEnd() : pos) > offset;
			}
		} else if (type == 4611686018427387904L) {
			if (endNoteChildren != null) {
				long pos = endNotePosition;
				return (pos < 0L ? layoutState.getEndNoteEnd() : pos) > offset;
			}
		} else {
			if (type == 1152921504606846976L) {
				long pos = headerPosition;
				if (pos >= 0L) {
					return pos > offset;
				}
				return true;
			}
			if (type == 2305843009213693952L) {
				long pos = footerPosition;
				if (pos >= 0L) {
					return pos > offset;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public LayoutView getViewByOffset(long offset) {
		return findViewForOffset(offset, false, null);
	}

	/**
	 * Makes sure page pageNum has a page after it: done when the current page or the one before it
	 * has an index of pageNum or more. With wait it steps until then or until layout finishes;
	 * without wait it wakes the timer and returns false. An exception counts as done.
	 */
	public synchronized boolean ensureLayoutBefore(int pageNum, boolean wait) {
		if (layoutState.isFinished()) {
			return true;
		}
		Document2 doc = getDocument();
		doc.readLock();
		try {
			PageView2 currentPage = layoutState.getCurrentPage();
			LayoutView pre;
			if (currentPage != null) {
				pre = currentPage.getPreView();
			} else {
				pre = null;
			}
			if ((currentPage != null && currentPage.getPageIndex() + 1 > pageNum)
				|| (pre != null && ((PageView2) pre).getPageIndex() + 1 > pageNum)) {
				return true;
			}
			if (wait) {
				boolean more;
				do {
					((LayoutManager) layout).layout();
					PageView2 page = layoutState.getCurrentPage();
					LayoutView prev;
					if (page != null) {
						prev = page.getPreView();
					} else {
						prev = null;
					}
					more = !((page != null && page.getPageIndex() + 1 > pageNum)
						|| (prev != null && ((PageView2) prev).getPageIndex() + 1 > pageNum));
				} while (!layoutState.isFinished() && more);
				return true;
			}
			startTimer();// 唤醒布局线程
		} catch (Exception e) {
			return true;
		} finally {
			doc.readUnlock();
		}
		return false;
	}

	/**
	 * Paints the pages meeting the clip. With hidden space on, paintPages handles it. Otherwise
	 * the clip is turned into unscaled layout coordinates and widened by 2 units before and 5 in
	 * size. Pages are tested in order and the loop stops at the first page outside the clip after
	 * a painted one, so pages are taken to lie in chain order down the view.
	 */
	@Override
	public void paint(Canvas g, GraphicsContext rc, ScaleProvider provider, float dx, float dy,
			float scale) {
		if (!ready) {
			return;
		}
		ScaleProvider scaleObj = layout.getScaleProvider();
		if (isSizeFixed()) {
			paintPages(g, rc, scaleObj, dx, dy, scale);
			return;
		}

		Object gsave = com.android.java.awt.GraphicsUtil.c(rc);
		if (viewSettings.showFormatMark) {
			rc.setShowFormatMark(true, true, true);
		}
		dx += leftInset;
		dy += topInset;
		Rectangle clipBounds = rc.getClipBounds();
		int clipX = clipBounds.x = (int) (clipBounds.x - dx * scale);
		int clipY = clipBounds.y = (int) (clipBounds.y - dy * scale);
		clipBounds.x = (int) (clipX / scale) - 2;
		clipBounds.y = (int) (clipY / scale) - 2;
		clipBounds.width = (int) (clipBounds.width / scale) + 5;
		clipBounds.height = (int) (clipBounds.height / scale) + 5;
		boolean startPaint = false;
		LayoutView pageview = getChildView();
		while (pageview != null) {
			if (pageview.isInPaintArea(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height)) {
				int save = g.save();
				((PageView2) pageview).paintPage(g, rc, scaleObj, dx, dy, scale, showMarks);
				g.restoreToCount(save);
				startPaint = true;
			} else if (startPaint) {
				break;
			}
			pageview = pageview.getNextView();
		}
		com.android.java.awt.GraphicsUtil.restore(rc, gsave);
	}

	/**
	 * Makes sure layout has gone past offset: done when the current page or the one before it is
	 * valid and starts after offset. With wait it steps until then, and a negative offset steps
	 * until layout finishes; without wait it wakes the timer and returns false.
	 */
	public synchronized boolean ensureLayoutAfter(long offset, boolean wait) {
		if (layoutState.isFinished()) {
			return true;
		}
		Document2 doc = getDocument();
		doc.readLock();
		try {
			LayoutView currentPage = layoutState.getCurrentPage();
			LayoutView pre;
			if (currentPage != null) {
				pre = currentPage.getPreView();
			} else {
				pre = null;
			}
			if ((currentPage != null && currentPage.getStartOffset(doc) > offset && !currentPage.isInvalidate())
				|| (pre != null && pre.getStartOffset(doc) > offset && !pre.isInvalidate())) {
				return true;
			}
			if (wait) {
				boolean more;
				do {
					((LayoutManager) layout).layout();
					LayoutView page = layoutState.getCurrentPage();
					LayoutView prev;
					if (page != null) {
						prev = page.getPreView();
					} else {
						prev = null;
					}
					more = !(offset >= 0L
						&& ((page != null && !page.isInvalidate() && page.getStartOffset(doc) > offset)
						|| (prev != null && !prev.isInvalidate() && prev.getStartOffset(doc) > offset)));
				} while (!layoutState.isFinished() && more);
				return true;
			}
			startTimer();// 唤醒布局线程
		} catch (Exception e) {
			return true;
		} finally {
			doc.readUnlock();
		}
		return false;
	}

	public void addLayoutListener(LayoutListener lister) {
		if (listeners == null) {
			listeners = new EventListenerList();
		}
		listeners.add(LayoutListener.class, lister);
	}

	public void notifyPageLayout(Document2 doc, PageView2 page, int actionType) {
		updatePageView(doc, page, actionType, true);
	}

	/**
	 * Reacts to one page being laid out. actionType 2 only repaints the container. actionType 1
	 * re-places all pages, resizes the container and reports a changed page count. Other types
	 * re-place pages and repaint just the changed page. A layoutChanged event carrying the
	 * progress and this page's header and footer ranges then goes out, with endLayout when layout
	 * finished or for type 1.
	 */
	public void updatePageView(Document2 doc, PageView2 page, int actionType, boolean layoutComplete) {
		EWord container = (EWord) getContainer();
		MainApp.getInstance().changePageInfo(
			new float[] {page.getX(), page.getY(), page.getX() + page.getWidth(), page.getY() + page.getHeight(),
				page.getPageIndex()});
		if (layoutEvent == null) {
			layoutEvent = new LayoutEvent(page);
		}
		if (!readOnly && doc.getAttributeStyleManager().hasLineNumber(page.getElement())) {
			BorderUtil.updateLineNumbers(this, page);
		}
		if (container != null) {
			ViewZoomSetting zoomData = TextControl.getInstance().getCurrentViewZoomData(container);
			float zoom = zoomData.getZoom() / 100.0F;
			if (actionType != 2) {
				Rectangle bounds = container.getVisibleRect();
				float wx = (float) bounds.getWidth();
				// An empty visible rectangle falls back to the size of the last layoutPages call.
				float width = wx <= 0.0F ? lastWidth : wx;
				float hy = (float) bounds.getHeight();
				float height = hy <= 0.0F ? lastHeight : hy;
				// The pages are placed again from the first (a page's place depends on all above it).
				((LayoutManager) layout).relayoutPages(this, (PageView2) getChildView(), container.getViewPageSpace(),
					width, height, zoomData.getZoomType(), zoomData.getViewMode(), zoomData.getRatio());
				getParent().setSize(layoutWidth, layoutHeight);
				if (actionType == 1) {
					container.resetSize(layoutWidth, layoutHeight);
					// 排布完成后更新页数
					int tpageCount = 0;
					LayoutView child = getChildView();
					for (; child != null; child = child.getNextView()) {
						tpageCount++;
						// A blank page counts twice, so three pages with one blank report 4.
						if (((PageView2) child).isPageBlank()) {
							tpageCount++;
						}
					}
					if (pageCount != tpageCount) {
						BorderUtil.updatePageCount(this, tpageCount);
						pageCount = tpageCount;
					}
					container.repaint2();
				} else {
					LayoutView last = page.getNextView();
					// The container is resized when this page's next page is the last one, when
					// the page changed size and the layout height differs, or when the layout
					// width differs.
					if ((last != null && last.getNextView() == null)
						|| (BorderUtil.isPageResized(page) && layoutHeight != container.getHeight())
						|| layoutWidth != container.getWidth()) {
						container.resetSize(layoutWidth, layoutHeight);
					}
					FloatRectangle re = BorderUtil.getPageBounds(page, PageViewFactory.getTempRect());
					re.height = page.getLayoutSpan((byte) 1);
					float spanWidth = re.width = page.getLayoutSpan((byte) 0);
					re.x *= zoom;
					re.y *= zoom;
					re.width = spanWidth * zoom;
					re.height *= zoom;
					if (re.intersectsRect(bounds.x, bounds.y, bounds.width, bounds.height)) {
						float x = Math.min(bounds.x, re.x);
						float y = Math.min(bounds.y, re.y);
						float rx = re.x;
						float rw = re.width;
						float ry = re.y;
						float rh = re.height;
						// The repaint spans from the visible origin to the page's zoomed right and
						// bottom edges. With the view at x 0 and width 800 and a page at x 100 and
						// width 600, right is 700; because 800 - 600 = 200 is less than 700, right
						// becomes 800, the visible right edge.
						float space = bounds.width + bounds.x - rw;
						float right = rx + rw - x;
						float bottom = ry + rh - y;
						if (space < right) {
							right = bounds.x + bounds.width - x;
						}
						container.repaint2((int) x, (int) y, (int) right, (int) bottom);
					}
					re.dispose();
				}
			} else {
				container.repaint();
			}
		}
		if (readOnly) {
			layoutEvent.changeEvent(page, actionType, doc.getAreaEndOffset(0L), 3458764513820540928L,
				4611686018427387904L);
		} else {
			layoutEvent.changeEvent(page, actionType, layoutState.getBodyEnd(),
				footNoteChildren != null ? layoutState.getFootNoteEnd() : 3458764513820540928L,
				endNoteChildren != null ? layoutState.getEndNoteEnd() : 4611686018427387904L);
			if (callback != null && actionType == 2) {
				callback.run();
			}
		}

		HeaderFooterView header = page.getHeaderView();
		if (header != null) {
			layoutEvent.headerStart = header.getStartOffset(doc);
			layoutEvent.headerEnd = header.getEndOffset(doc);
		} else {
			layoutEvent.headerStart = -1L;
			layoutEvent.headerEnd = -1L;
		}

		HeaderFooterView footer = page.getFooterView();
		if (footer != null) {
			layoutEvent.footerStart = footer.getStartOffset(doc);
			layoutEvent.footerEnd = footer.getEndOffset(doc);
		} else {
			layoutEvent.footerStart = -1L;
			layoutEvent.footerEnd = -1L;
		}

		if (layoutComplete) {
			layoutEvent.setEventType(0);
		} else {
			layoutEvent.setEventType(1);
		}

		fireLayoutChanged(layoutEvent);
		if (getType() == 47) {
			((MultiPageView) this).onPageSelected(container);
		}
		if (layoutState.isFinished() || actionType == 1) {
			fireEndLayout();
		}
	}

	/**
	 * Same page placement and repaint as updatePageView, with no events, line numbers or page
	 * info. It sizes with the container's parent bounds, and the width does not trigger a resize.
	 */
	public void updatePageViewSimple(Document2 doc, PageView2 page, int actionType) {
		SimpleTextView container = (SimpleTextView) getContainer();
		if (container == null) {
			return;
		}
		if (container != null) {
			ViewZoomSetting zoomData = TextControl.getInstance().getCurrentViewZoomData(container);
			float zoom = zoomData.getZoom() / 100.0F;
			if (actionType != 2) {
				Rectangle bounds = container.getParentBounds();
				float wx = (float) bounds.getWidth();
				float width = wx <= 0.0F ? lastWidth : wx;
				float hy = (float) bounds.getHeight();
				float height = hy <= 0.0F ? lastHeight : hy;
				((LayoutManager) layout).relayoutPages(this, (PageView2) getChildView(), container.getViewPageSpace(),
					width, height, zoomData.getZoomType(), zoomData.getViewMode(), zoomData.getRatio());
				getParent().setSize(layoutWidth, layoutHeight);
				if (actionType == 1) {
					container.resetSize(layoutWidth, layoutHeight);
					int tpageCount = 0;
					LayoutView child = getChildView();
					for (; child != null; child = child.getNextView()) {
						tpageCount++;
						if (((PageView2) child).isPageBlank()) {
							tpageCount++;
						}
					}
					if (pageCount != tpageCount) {
						BorderUtil.updatePageCount(this, tpageCount);
						pageCount = tpageCount;
					}
					container.repaint2();
				} else {
					LayoutView last = page.getNextView();
					if ((last != null && last.getNextView() == null)
						|| (BorderUtil.isPageResized(page) && layoutHeight != container.getHeight())) {
						container.resetSize(layoutWidth, layoutHeight);
					}
					FloatRectangle re = BorderUtil.getPageBounds(page, PageViewFactory.getTempRect());
					re.height = page.getLayoutSpan((byte) 1);
					float spanWidth = re.width = page.getLayoutSpan((byte) 0);
					re.x *= zoom;
					re.y *= zoom;
					re.width = spanWidth * zoom;
					re.height *= zoom;
					if (re.intersectsRect(bounds.x, bounds.y, bounds.width, bounds.height)) {
						// 局部重画
						float x = Math.min(bounds.x, re.x);
						float y = Math.min(bounds.y, re.y);
						float right = re.x + re.width - x;
						float bottom = re.y + re.height - y;
						if (bounds.x + bounds.width - re.width < right) {
							right = bounds.x + bounds.width - x;
						}
						container.repaint2((int) x, (int) y, (int) right, (int) bottom);
					}
					re.dispose();
				}
			}
		}
	}

	@Override
	public CheckerController getChecker() {
		return ((SimpleTextView) getContainer()).getChecker();
	}

	/**
	 * Lays out page by page until the visible area is filled and the area holding offset is laid
	 * out past it. When the area end has not passed offset once the visible area is full, one more
	 * page is laid out. In multi-page mode a positive bodyLimit caps the page count, and the loop
	 * also ends when the layout state reports it stopped.
	 */
	protected void ensureLayoutTo(long offset) {
		SimpleTextView texCt = (SimpleTextView) getContainer();
		if (texCt == null) {
			return;
		}
		float zoom = TextControl.getInstance().getCurrentViewZoomData(texCt).getZoom() / 100.0F;
		Rectangle bounds = texCt.getVisibleRect();
		boolean multiPage = BorderUtil.isMultiPageMode(this);
		int pageCount = 0;
		boolean flag = multiPage && bodyLimit > 0;
		if (bounds == null) {
			return;
		}
		Document2 doc = getDocument();
		long type = ElementFactory.getAreaType(offset);
		long next = offset + 1L;
		// Bottom of the visible area in this view's layout units: the visible rectangle's bottom
		// divided by the zoom, less this view's and its parent's y.
		float maxY = (bounds.y + bounds.height) / zoom - (getY() + getParent().getY());
		doc.readLock();
		boolean found = false;
		try {
			do {
				((LayoutManager) layout).layoutPage();
				LayoutView top = layoutState.getCurrentPage();
				pageCount++;
				if (top == null || (flag && pageCount >= bodyLimit)) {
					break;
				}
				LayoutView prev = top.getPreView();
				if (prev != null) {
					float prevY;
					float prevH;
					// With hidden space on, a page's visible part starts below its top margin and
					// is as tall as its hidden height.
					if (isSizeFixed()) {
						prevY = prev.getY() + ((PageView2) prev).getTopMargin();
						prevH = ((PageView2) prev).getHideHeight();
					} else {
						prevY = prev.getY();
						prevH = prev.getHeight();
					}

					if (maxY <= prevY + prevH) {
						if (found) {
							break;
						}
						if (type == 0L) {
							next = layoutState.getBodyEnd();
						} else if (type == 3458764513820540928L) {
							next = layoutState.getFootNoteEnd();
						} else if (type == 4611686018427387904L) {
							next = layoutState.getEndNoteEnd();
						}
						if (next > offset) {
							break;
						}
						found = true;
					}
				}
			} while (!layoutState.isStopped());
		} catch (Exception e) {
		} finally {
			doc.readUnlock();
		}
	}

	/**
	 * Turns a structural change into view updates and a restart point for layout. Paragraph views
	 * of the changed area are replaced, note and floating views rebound, and table changes
	 * applied. The method then works back from the change to a paragraph and page where relayout
	 * can safely start and stores them in layoutState. The actual relayout happens in
	 * onStructureChange.
	 */
	@Override
	public void updateStructure(DocumentEvent event) {
		if (event.getType() == 32 || event.getType() == 64 || event.getType() == 2048
			|| event.getFlags() == 8388608) {
			return;
		}

		long offset = event.getOffset();
		long type = ElementFactory.getAreaType(offset);
		if (getType() == 47 && (type == 2305843009213693952L || type == 1152921504606846976L)) {
			return;
		}

		// The same event object arriving twice is handled once, through the attachment slot.
		if (event.equals(getAttachment())) {
			return;
		}
		setAttachment(event);

		Document2 doc = getDocument();

		if (type == 5764607523034234880L) {
			int index = TextUtils2.getOffsetHigh(offset);
			if (textObjects != null && index < textObjects.length && textObjects[index] != null) {
				SimpleRootView root = ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
				if (root != null) {
					root.updateStructure(event);
				}
			}
			return;
		}
		// Background steps are held off while views change; the next timer tick sets timerActive
		// again.
		synchronized (this) {
			timerActive = false;
		}

		// Records where each area changed, so isNeedLayoutAt treats later content as not laid out
		// until onStructureChange clears these.
		if (type == 0L) {
			bodyPosition = offset;
		} else if (type == 3458764513820540928L) {
			footNotePosition = offset;
		} else if (type == 4611686018427387904L) {
			endNotePosition = offset;
		} else if (type == 1152921504606846976L) {
			headerPosition = offset;
		} else if (type == 2305843009213693952L) {
			footerPosition = offset;
		}

		WPStyleManager wpStyle = (WPStyleManager) doc.getAttributeStyleManager();

		boolean nextFlag = false;
		// New footnote views take as parent the view now at the changed index, or this view when
		// there is none.
		ComposeState footnotePkt = event.getFootNoteChange(); // 有脚注
		if (footnotePkt != null) {
			int index = TextUtils2.countFootNoteMatches(doc, footnotePkt.getIndex());
			LayoutView root = footNoteChildren.getViewAt(index);
			if (root == null) {
				root = this;
			}
			fillParagraphs(doc, root, footnotePkt.getAddedElements(), footnotePkt.getRemovedElements(),
				footNoteChildren, index, wpStyle);
			layoutState.setDirty(true);
			if (!layoutDirty) {
				layoutDirty = true;
			}
			nextFlag = true;
		}

		ComposeState endnotePkt = event.getEndNoteChange(); // 有尾注
		if (endnotePkt != null) {
			int index = TextUtils2.countEndNoteMatches(doc, endnotePkt.getIndex());
			LayoutView root = endNoteChildren.getViewAt(index);
			if (root == null) {
				root = this;
			}
			fillParagraphs(doc, root, endnotePkt.getAddedElements(), endnotePkt.getRemovedElements(),
				endNoteChildren, index, wpStyle);
			layoutState.setDirty(true);
			if (!layoutDirty) {
				layoutDirty = true;
			}
			nextFlag = true;
		}

		// Floating insertions and deletions both rebind each removed element's floating view, from
		// last to first.
		ComposeState floatInsertPkt = event.getFloatInsertChange();
		if (floatInsertPkt != null) {
			Element2[] elements = floatInsertPkt.getRemovedElements();
			if (elements != null) {
				for (int i = elements.length - 1; i >= 0; i--) {
					if (elements[i] != null && floatingChildren != null) {
						floatingChildren.bindElement(elements[i], doc);
					}
				}
			}
			layoutState.setDirty(true);
			if (!layoutDirty) {
				layoutDirty = true;
			}
		}
		ComposeState floatDeletePkt = event.getFloatDeleteChange();
		if (floatDeletePkt != null) {
			Element2[] elements = floatDeletePkt.getRemovedElements();
			if (elements != null) {
				for (int i = elements.length - 1; i >= 0; i--) {
					if (elements[i] != null && floatingChildren != null) {
						floatingChildren.bindElement(elements[i], doc);
					}
				}
			}
			layoutState.setDirty(true);
			if (!layoutDirty) {
				layoutDirty = true;
			}
		}

		// -1 means no table change; 7 asks for a refresh and any positive result marks the layout
		// dirty. Plain paragraph replacement below runs only without a table change.
		int tableResult = TableSpanUtil.checkTableChange(event, this, nextFlag);
		if (tableResult != -1) {
			BorderUtil.applyTableChange(tableResult, event, this);
			needsRefresh = tableResult == 7; // 需要重新布局
			if (tableResult > 0) {
				layoutState.setDirty(true);
			}
			if (!layoutDirty) {
				layoutDirty = true;
			}
		}

		ComposeState translatePkt = event.getCurrentElement();
		if (translatePkt != null && tableResult == -1) {
			int tind = translatePkt.getIndex();
			Element2[] oldPkts = translatePkt.getRemovedElements();
			Element2[] newPkts = translatePkt.getAddedElements();
			long pos = event.getOffset();
			// Only the length of this array matters: updateNotes removes that many views and never
			// reads the entries.
			LayoutView[] srootList = new LayoutView[oldPkts.length];
			LayoutView[] lrootList = new LayoutView[newPkts.length];
			ViewSequence patList = getListForType(pos);
			if (patList != null) {
				// New views take the parent of the view just before the change, and dirtyPage
				// keeps the earlier of the old and new touched pages.
				LayoutView tmpUpdateRoot = patList.getViewAt(tind > 0 ? tind - 1 : 0);
				LayoutView pgView;
				if (tmpUpdateRoot != null) {
					pgView = tmpUpdateRoot.getParent();
				} else {
					pgView = null;
				}
				PageView2 oldDirtyPage = dirtyPage;
				if ((dirtyPage = BorderUtil.getPageView(pgView)) != null && oldDirtyPage != null
					&& oldDirtyPage.getPageIndex() < dirtyPage.getPageIndex()) {
					dirtyPage = oldDirtyPage;
				}
				for (int i = 0; i < newPkts.length; i++) {
					lrootList[i] = PageViewFactory.createParagraphView(wpStyle, newPkts[i], doc);
					lrootList[i].setParent(pgView);
					lrootList[i].setInvalidate(true);
				}
				updateNotes(pos, tind, lrootList, srootList);
			}

			if (!layoutDirty) {
				layoutDirty = true;
			}
			layoutState.setDirty(true);
		}

		int updateFlag = event.getFlags();
		if (getType() == 47) {
			((MultiPageView) this).setForceRefresh(false);
		}
		// Flag 0x100000 relays out everything from the first paragraph. Text objects are first all
		// invalidated, then all relaid out, in two passes so no root lays out against one still
		// holding old layout; event type 4096 skips them.
		if ((updateFlag & 0x100000) != 0) { // 重新排版
			if (getType() == 47) {
				((MultiPageView) this).setForceRefresh(true);
			}
			layoutState.setDirty(true);
			if (textObjects != null && textObjects.length > 0 && event.getType() != 4096) {
				for (int j = 0; j < 2; j++) {
					for (int i = textObjects.length - 1; i >= 0; i--) {
						if (textObjects[i] != null && textObjects[i].getDataByPointer() instanceof TextObject) {
							SimpleRootView root = ((TextObject) textObjects[i].getDataByPointer()).getSimpleRoot();
							if (root != null) {
								if (j == 0) {
									root.invalidateLayout();
								} else if (j == 1) {
									root.relayout();
								}
							}
						}
					}
				}
			}
			layoutState.setStartIndex(0);
			layoutState.setStartView(null);
			layoutState.setStartPage(null);

			if (!layoutDirty) {
				layoutDirty = true;
			}
			needsRefresh = true;
			return;
		}

		long newpos;
		// Flag 0x40000, a section change, restarts from the section start: one past it when that
		// is not the area start and the section type is not 1. Every text object root is
		// invalidated.
		if ((updateFlag & 0x40000) != 0) {
			Element2 section = doc.getSection(offset);
			if (section != null) {
				newpos = section.getStartOffset(doc);
				if (newpos > doc.getAreaStartOffset(newpos)) {
					if (wpStyle.getSectionType((ComposeElement) section) != 1) {
						newpos += 1L;
					}
				} else {
					newpos = doc.getAreaStartOffset(newpos);
				}
			} else {
				newpos = offset;
			}
			layoutState.setDirty(true);
			if (textObjects != null && textObjects.length > 0) {
				for (int i = textObjects.length - 1; i >= 0; i--) {
					if (textObjects[i] != null && (TextObject) textObjects[i].getDataByPointer() != null) {
						SimpleRootView root = ((TextObject) textObjects[i].getDataByPointer()).getSimpleRoot();
						if (root != null) {
							root.invalidateLayout();
						}
					}
				}
			}

			if (!layoutDirty) {
				layoutDirty = true;
			}
			needsRefresh = true;
		} else {
			newpos = offset;
		}
		int pageBreak = updateFlag & 0x20000;
		// Page-break flags 0x20000 and 0x80000 mark layout dirty, except for event type 1024.
		if ((pageBreak != 0 || (updateFlag & 0x80000) != 0) && event.getType() != 1024) {
			if (!layoutDirty) {
				layoutDirty = true;
			}
			layoutState.setDirty(true);
			needsRefresh = true;
		}

		// A changed background fill reloads the page paint, and the view attributes are refreshed
		// while a texture paint exists.
		if ((updateFlag & 0x400000) != 0) { // 文档属性发生改变
			AttributeSet2 aset = (AttributeSet2) doc;
			if (wpStyle.getDocFill(aset) != lastDocFill) { // 背景发生变化
				updateAttributes(doc);
				getContainer();
			}
			if (texturePaint != null) {
				wpStyle.fillDocAttrForView(aset, viewSettings);
			}
		}

		// Outside the body the restart is found through the body. Notes map to the location of
		// their reference, headers and footers to their section start, and text objects step back
		// one.
		if (type != 0L) {
			if (type == 3458764513820540928L) {
				Element2 pElement = doc.getFootNote(newpos);
				if (pElement != null) {
					newpos = ((ComposeElement) pElement).getLocation(doc);
				}
			} else if (type == 4611686018427387904L) {
				Element2 pElement = doc.getEndNote(newpos);
				if (pElement != null) {
					newpos = ((ComposeElement) pElement).getLocation(doc);
				}
			} else if (type == 1152921504606846976L) {
				Element2 pElement = doc.getSection(newpos);
				if (pElement != null) {
					newpos = pElement.getStartOffset(doc);
				}
			} else if (type == 2305843009213693952L) {
				Element2 pElement = doc.getSection(newpos);
				if (pElement != null) {
					newpos = pElement.getStartOffset(doc);
				}
			} else {
				newpos--;
			}
		} else if (pageBreak != 0) {
			// Page-break change in the body: offsets at or past the area end are clamped to its
			// last position, and the restart moves to the paragraph start.
			if (newpos >= doc.getAreaEndOffset(type)) {
				newpos = doc.getAreaEndOffset(type) - 1L;
			}
			Element2 pPara = doc.getParagraph0(newpos);
			if (pPara != null) {
				newpos = pPara.getStartOffset(doc);
			}
			LayoutView page = BorderUtil.getPageView(bodyChildren.getViewAtOffset(newpos, doc));
			if (page != null) {
				page = page.getPreView();
			}
			// 向前找到与下段同页且不在同一页的段落
			while (newpos > 0L) {
				newpos--;
				pPara = doc.getParagraph0(newpos);
				if (!wpStyle.isInSamePageWithNextPara(pPara)
					|| page == BorderUtil.getPageView(bodyChildren.getViewAtOffset(newpos, doc))) {
					break;
				}
				newpos = pPara.getStartOffset(doc);
			}
		} else {
			if (newpos >= doc.getAreaEndOffset(type)) {
				newpos = doc.getAreaEndOffset(type) - 1L;
			}
			Element2 pElement = doc.getParagraph0(newpos);
			if (pElement != null) {
				// The restart goes one position before the change. It goes before the paragraph
				// start instead when the paragraph forbids a page break inside it, has widow
				// control, or its view is the first in its parent.
				if (!wpStyle.isNoNewPageInPara(pElement) && !wpStyle.isIsolatedParaControl(pElement)) {
					int index = ElementFactory.getParagraphIndex(doc, newpos);
					LayoutView body = bodyChildren.getViewAt(index);
					if (body == null || body.getPreView() != null) {
						newpos--;
					} else {
						newpos = pElement.getStartOffset(doc);
						newpos--;
					}
				} else {
					newpos = pElement.getStartOffset(doc);
					newpos--;
				}
			} else {
				newpos--;
			}
		}

		int index;
		if (newpos < 0L) {
			index = ElementFactory.getParagraphIndex(doc, offset);
		} else {
			index = ElementFactory.getParagraphIndex(doc, newpos);
		}

		LayoutView pg = BorderUtil.getPageView(bodyChildren.getViewAt(index));

		// The navigator gives the final restart position from the candidate newpos; a positive
		// result is moved to its paragraph start.
		long endpos = NavigatorHub.getInstance().findRelayoutStart((EWord) getContainer(), newpos, offset,
			layoutState, pg, doc);
		if (endpos > 0L) {
			Element2 pPara = doc.getParagraph0(endpos);
			if (pPara != null) {
				endpos = pPara.getStartOffset(doc);
			}
		}

		// No usable restart position means layout starts over from the first paragraph.
		if (endpos <= 0L) {
			layoutState.setStartIndex(0);
			layoutState.setStartView(null);
			layoutState.setStartPage(null);
			return;
		}

		// A change at or after the current layout index lies in content not laid out yet, so the
		// existing restart point stands.
		if (index >= layoutState.getLayoutIndex()) { // 在页集后，或未布局部分
			return;
		}

		if (pg != null && pg.getPreView() != null) {
			// 向前后退页，找到可作为重排起点的要素
			LayoutView root = pg.getChildView().getChildView();
			while (root != null && (root.isInvalidate() || root.isFrag()
				|| isSamePageBoundary(doc, wpStyle, root.getElement()))) {
				pg = pg.getPreView();
				if (pg != null && pg.getChildView() != null) {
					root = pg.getChildView().getChildView();
				} else {
					root = null;
				}
			}
			if (root == null) {
				layoutState.setStartPage(null);
				return;
			}
			long rootStartPos = root.getStartOffset(doc);
			int rootIndex = ElementFactory.getParagraphIndex(doc, rootStartPos);
			if (rootIndex < layoutState.getLayoutIndex()) {
				layoutState.setStartIndex(rootIndex);
				PageView2 pgView = (PageView2) pg;
				layoutState.setStartPage(pgView);
				// The restart page takes the section element at the restart position.
				pgView.setElement(doc.getSection(rootStartPos)); // 保持页的原有要素
			}
			return;
		}

		layoutState.setStartIndex(0);
		layoutState.setStartView(null);
		layoutState.setStartPage(null);
	}

	/**
	 * Repaints re scaled by zoom and widened by 1 pixel on each side. A null rectangle repaints
	 * everything, but only in a plain page layout (type 10), and a container that needs no repaint
	 * gets none. lastEvent is cleared in each case except that last skip.
	 */
	@Override
	public void repaintRect(FloatRectangle re) {
		EWord container = (EWord) getContainer();
		if (container != null && !container.getIsNeedRepaint()) {
			return;
		}
		if (container != null) {
			if (re != null) {
				float zoom = TextControl.getInstance().getCurrentViewZoomData(container).getZoom() / 100.0F;
				container.repaint2((int) (re.x * zoom) - 1, (int) (re.y * zoom) - 1, (int) (re.width * zoom) + 2,
					(int) (re.height * zoom) + 2);
			} else if (getType() == 10) {
				container.repaint2();
			}
		}
		lastEvent = null;
	}

	/**
	 * For size type 43 on a factual page, flips allowMultipage when it no longer matches the
	 * container and places the pages again for the new mode.
	 */
	protected void checkVisibility() {
		SimpleTextView container = (SimpleTextView) getContainer();
		if (viewSizeType == 43 && container != null && container.isFactualPage()
			&& allowMultipage != !container.isAllowMultipage()) {
			allowMultipage = !container.isAllowMultipage();
			Rectangle visibleRect = container.getVisibleRect();
			relayoutView(container, visibleRect.width, visibleRect.height);
		}
	}

	@Override
	public long viewToModel(float x, float y, boolean[] feasible, boolean exaggerated) {
		return hitTest(-1L, x, y, feasible, exaggerated);
	}

	@Override
	public short getFlags() {
		return viewType;
	}

	/**
	 * Same progress test as layoutTo: true when layout is unfinished and any requested end,
	 * negative meaning not needed, lies past what has been laid out.
	 */
	@Override
	public boolean hasRange(long pos1, long pos2, long pos3) {
		if (layoutState.isFinished()) {
			return false;
		}
		if (pos1 >= 0L && layoutState.getBodyEnd() < pos1) {
			return true;
		}
		if (pos2 >= 0L && footNoteChildren != null && layoutState.getFootNoteEnd() < pos2) {
			return true;
		}
		return pos3 >= 0L && endNoteChildren != null && layoutState.getEndNoteEnd() < pos3;
	}

	/**
	 * Cuts child and every page after it from the page chain, removes their floating views from
	 * floatingChildren, then releases them.
	 */
	public void removeChildView(LayoutView child) {
		if (child == null) {
			return;
		}
		if (getChildView() == child) {
			setChildView(null);
		} else {
			child.getPreView().setNextView(null);
		}
		LayoutView next;
		for (LayoutView page = child; page != null; page = next) {
			next = page.getNextView();
			((PageView2) page).removeFloatingViews(floatingChildren, getDocument());
		}
		releaseViews(child, true);
	}

	/**
	 * Component type 25 goes through windowSizeChanged; other containers have the manager place
	 * pages with the current zoom settings.
	 */
	protected void relayoutView(SimpleTextView container, float width, float height) {
		if (container.getComponentType() == 25) {
			TextControl.getInstance().windowSizeChanged(container);
		} else {
			ViewZoomSetting zoomData = TextControl.getInstance().getCurrentViewZoomData(container);
			((LayoutManager) layout).relayoutPages(this, (PageView2) getChildView(), container.getViewPageSpace(),
				width, height, zoomData.getZoomType(), zoomData.getViewMode(), zoomData.getRatio());
		}
	}

	/**
	 * Setup that every working instance needs. readOnly is worked out before initLayout, because
	 * initLayout returns early for read-only documents. initLayout creates the sequences and
	 * layoutState, so layout.init must follow it.
	 */
	protected void initView(LayoutView parent, boolean useCache, short tag) {
		viewType = tag;
		setParent(parent);
		viewState = 2;
		refresh = new LayoutTask(this);
		animTimer = new ETimer(200, this);
		timerActive = true;
		cache = new CacheHolder();
		viewSettings = new DocAttrs();
		Document2 doc = getDocument();
		readOnly = doc.getSysSheet().getID() == 265537;
		layout = createLayout();
		doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, viewSettings);// 文档缺省属性初始化
		viewSettings.hideSpace = true & viewSettings.hideSpace;
		initLayout(useCache);
		((LayoutManager) layout).init(this, bodyChildren, footNoteChildren, endNoteChildren, floatingChildren,
			layoutState);
	}

	/**
	 * Relays out the range of a change and clears the change bookkeeping. The range end adds the
	 * event length, except for type 2, which subtracts it: 5 characters at 100 give 105, or 95 for
	 * type 2.
	 */
	protected void onStructureChange(DocumentEvent evt) {
		long pos = evt.getOffset();
		long end = pos + evt.getLength() * (evt.getType() != 2 ? 1 : -1);
		updateTrackChange(evt);
		pendingOps = 0;
		relayout(offsetX, offsetY, Float.MAX_VALUE, Float.MAX_VALUE, pos, end);
		dirtyPage = null;
		needsRefresh = false;
		bodyPosition = -1L;
		footNotePosition = -1L;
		endNotePosition = -1L;
		headerPosition = -1L;
		footerPosition = -1L;
		pageCount = -1;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	/**
	 * Marks background layout active and schedules the refresh task at once if layout is
	 * unfinished.
	 */
	public synchronized void resumeLayout() {
		timerActive = true;
		if (!layoutState.isFinished()) {
			refresh.schedule(); // 马上启动刷新任务
		}
	}

	/**
	 * Caret rectangle for pos. Text-object positions use the revision view of a type 8 section
	 * page when one exists, falling back to the object's root. Positions not laid out return box0.
	 * Other positions find their paragraph view, normalise the bias as nextVisualPosition does,
	 * climb to the type 8 page and ask it; with no page, the superclass answers.
	 */
	public FloatRectangle modelToViewRect(long pos, boolean justified, com.android.java.awt.geom.Point2D.Float point,
			FloatRectangle box0) {
		if (ElementFactory.getAreaType(pos) == 5764607523034234880L) {
			SimpleTextView control = TextControl.getActiveView();
			if (control == null) {
				return box0;
			}
			PageView2 pg = BorderUtil.getPageView(control, pos);
			if (pg == null) {
				return box0;
			}
			if (pg.hasRevisionView() && pg.getType() == 8) {
				FloatRectangle region = ((SectionView2) pg).getCaretRect(pos, justified, box0);
				if (region.width == 0.0F && region.height == 0.0F) {
					return modelToViewTextObject(pos, justified, point, box0);
				}
				region.x += leftInset;
				region.y += topInset;
				return region;
			}
			return modelToViewTextObject(pos, justified, point, box0);
		}
		if (!isNeedLayoutAt(pos, justified)) {
			return box0;
		}
		Document2 doc = getDocument();
		long startapos = doc.getAreaStartOffset(pos);
		boolean bias = false;
		boolean useBias;
		// At an area start a backward bias has nothing before it, so it is dropped.
		if (startapos == pos) {
			useBias = false;
		} else {
			useBias = justified;
		}
		long type = ElementFactory.getAreaType(pos);
		LayoutView root;
		long newoffs;
		if (point != null && (type == 1152921504606846976L || type == 2305843009213693952L)) {
			root = BorderUtil.findPageAt(this, point.x, point.y);
			newoffs = pos;
		} else {
			root = getViewAt(pos, useBias);
			if (root != null && (root.getType() != 4 || !root.containPosition(pos, useBias))) {
				newoffs = root.getStartOffset(doc);
				if (pos >= newoffs) {
					newoffs = root.getEndOffset(doc);
					if (pos > newoffs || (pos == newoffs && !useBias)) {
						root = root.getNextView();
						if (root != null) {
							if (root.getType() != 66) {
								newoffs = root.getStartOffset(doc);
							}
						} else {
							root = findRevisionView(pos, useBias);
							if (root == null) {
								return box0;
							}
							newoffs = pos;
							bias = useBias;
						}
					} else {
						newoffs = pos;
						bias = useBias;
					}
				}
			} else {
				newoffs = pos;
				bias = useBias;
			}
			while (root != null && root.getType() != 8) {
				root = root.getParent();
			}
			useBias = bias;
		}
		if (root != null) {
			FloatRectangle region;
			if (((PageView2) root).hasRevisionView() && root.getType() == 8) { // 先判断是否在包含上下页文本域的节 段首或段末
				region = ((SectionView2) root).getCaretRect(pos, justified, box0);
				if (region.width == 0.0F && region.height == 0.0F) {
					region = root.modelToView(newoffs, useBias, box0);
				}
			} else {
				region = root.modelToView(newoffs, useBias, box0);
			}
			if (region == null) {
				return box0;
			}
			region.x += leftInset;
			region.y += topInset;
			return region;
		}
		return super.modelToView(newoffs, useBias, box0);
	}

	/**
	 * Reuses an existing manager, so a subclass can assign layout first.
	 */
	protected LayoutSource createLayout() {
		if (layout == null) {
			layout = new LayoutManager();
		}
		return layout;
	}

	/**
	 * Caret rectangle inside a text object. A linked shape with no root for pos gives an empty
	 * rectangle when box0 is null, and without a registered object box0 comes back unchanged.
	 */
	public FloatRectangle modelToViewTextObject(long pos, boolean justified, com.android.java.awt.geom.Point2D.Float point,
			FloatRectangle box0) {
		if (textObjects == null) {
			return box0;
		}
		int index = TextUtils2.getOffsetHigh(pos);
		if (index < textObjects.length && textObjects[index] != null) {
			SimpleRootView root = ((TextObject) textObjects[index].getDataByPointer()).getSimpleRoot();
			if (root != null) {
				if (ShapeHelper.isLinked(root.getOwnerShape())) {
					root = SolidLinkUtil.findRootAtOffset(getDocument(), pos, justified, root);
					if (root == null) {
						return box0 == null ? new FloatRectangle() : box0;
					}
				}
				return root.modelToViewInRoot(pos, justified, point, box0);
			}
		}
		return box0;
	}
}
