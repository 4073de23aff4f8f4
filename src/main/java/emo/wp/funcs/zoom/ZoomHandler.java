/*
 * Computes, stores and applies view zoom settings for text documents. Fit modes (page width, text
 * width, whole page, multi-page) are turned into a percent by calculatePercent from the visible
 * rectangle and the paper size of the caret's section. parseString maps a user string to one of
 * those modes or to a fixed percent, and setZoomData ties parsing, storage and relayout together.
 * getCurrentViewZoomData resolves the setting for a view type from shared defaults, the show-page
 * zoom, document attributes, per-view entries in SheetOptions and the text view's three preview
 * slots, and creates one when none is found. Writes go to document attributes, or, for preview
 * view type 5, only to SheetOptions and the preview slots, while the static show-page index and
 * zoom are shared by every instance.
 */
package emo.wp.funcs.zoom;
import emo.doors.info.SheetOptions;
import emo.simpletext.control.SimpleTextView;

import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;

import app.editor.control.ZoomController;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.Units;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import app.layout.PageView2;
import app.layout.LayoutContext;
import app.layout.PageLayoutView;
import app.layout.BorderUtil;

import java.util.Vector;

import app.solid.ViewZoomSetting;

import emo.simpletext.view.PictureView;


import emo.wp.funcs.adjustWidth.DocumentSettings;

import emo.graphics.function.GraphicsMediator;
import app.editor.ShapeObject;

import app.table.control.TableEditView;

/**
 * 实现显示比例操作的接口的类.
 * 提供对显示比例的操作(按页面宽度显示，按文本宽度显示，按整页显示，按双页显示，
 * 还有放大和缩小到具体的百分比) 等等.用户对显示方式切换后、
 * 根据文档的属性设置好显示的比例.
 * <p>
 * 
 * 所完成的功能总结如下:
 * <ol>
 * <li>根据当前文档的显示比例属性，检索并返回显示比例值.
 * <li>对用户对显示比例操作时提供方便的操作接口。
 * <li>将用户的比例设置对应在文档属性中并刷新文档.
 * </ol>
 */
public class ZoomHandler implements ZoomController {

	/**
	 * Static, so the index last passed to showPageChanged is shared by every instance and every
	 * text view, and windowSizeChanged replays it.
	 */
	private static int showPageIndex;
	/**
	 * Show-page zoom as read from BorderUtil and floored at 1 by showPageChanged; a value of 0 or
	 * less tells getCurrentViewZoomData for view type 25 that showPageChanged has not run yet.
	 */
	private static short pageFormatZoom;

	/**
	 * Rounded from 5.0 × 100, so 500; with PERCENT_MIN (30) it bounds the percent parseString
	 * accepts, though app type 1 can raise the upper bound.
	 */
	private static int PERCENT_MAX = java.lang.Math.round((5.0F * 100));
	private static int PERCENT_MIN = java.lang.Math.round((0.3F * 100));
	private static final int HUNDRED = 100;

	/**
	 * Only set and read through setPageFormatGap and getPageFormatGap.
	 */
	private static int pageFormatGap;

	/**
	 * 显示页改变时记录页索引，并重新计算显示页的比例
	 */
	@Override
	public int showPageChanged(SimpleTextView tc, int index) {
		// Recorded first, so getShowPageIndex and windowSizeChanged see the new index even when
		// the root check below fails.
		showPageIndex = index;
		LayoutView root = BorderUtil.getRoot(tc);

		pageFormatZoom = BorderUtil.getShowPageZoom(tc);
		// Keeping the value positive stops getCurrentViewZoomData from calling this method again
		// on every request for view type 25.
		pageFormatZoom = pageFormatZoom <= 0 ? 1 : pageFormatZoom;

		// Only a root of type 10 is cast to PageLayoutView; within it, view size type 43 has its
		// page views rebuilt from the document.
		if (root != null && root.getType() == 10) {
			PageLayoutView wpRoot = (PageLayoutView) root;
			if (wpRoot.getViewSizeType() == 43) {
				wpRoot.updatePageViewSimple(wpRoot.getDocument(), (PageView2) wpRoot.getChildView(), 1);
			}
		}
		// The index is returned unchanged.
		return index;
	}

	/**
	 * 窗口大小变化时，按当前显示页重新计算
	 */
	@Override
	public void windowSizeChanged(SimpleTextView tc) {
		// Recomputes with the stored index so the show-page zoom follows the new window size.
		showPageChanged(tc, showPageIndex);
	}


	/**
	 * 计算显示比例
	 * 
	 * @param textControl
	 * @param zd
	 */
	public void calculatePercent(SimpleTextView textControl, ViewZoomSetting zd) {

		Document2 doc = textControl.getDocument();
		WPStyleManager wpASManager = (WPStyleManager) doc.getAttributeStyleManager();

		// The paper size comes from the caret's section; when the caret sits in an edited shape,
		// that shape's offset is used instead.
		long offset = textControl.getCaret().getDotOffset();

		// 光标在图形内时，取所编辑对象的位置
		if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
			ShapeObject shape = textControl.getMediator().getView().getEditObject();
			if (shape != null) {
				offset = TextControl.getEditObjectOffset(textControl, shape);
			}
		}
		Element2 section = doc.getSection(offset);
		AttributeSet2 atts = section.getAttributes();

		double rectWidth = 0;
		double rectHeight = 0;
		// Every mode other than page width reserves 65 horizontally and 20 vertically, so an 865 ×
		// 620 view becomes 800 × 600.
		if (zd.getZoomType() == 1)  //按页面宽度显示时，不扣除页面四周的留白
		{
			rectWidth = textControl.getVisibleRect().getWidth();
			rectHeight = textControl.getVisibleRect().getHeight();
		} else {
			rectWidth = textControl.getVisibleRect().getWidth() - 65.0;
			rectHeight = textControl.getVisibleRect().getHeight() - 20.0;
		}
		short[] paper = wpASManager.getSectionPaper(atts);
		// Paper size is scaled with Units.UNIT_SCALE so it can be divided straight into the
		// visible rectangle.
		float w = wpASManager.getPaperWidth(paper) * Units.UNIT_SCALE;
		float h = wpASManager.getPaperHeight(paper) * Units.UNIT_SCALE;
		int printOption = wpASManager.getMultiPageType((AttributeSet2) doc);
		int marginOption = wpASManager.getMarginDirection(wpASManager.getSectionMargin(atts));
        // When handler 3 exists, its balloon width is added to the page width, so fit modes leave
        // room for comment balloons.
        if(doc.existHandler(3)) {
            CommentHandler handler=(CommentHandler)doc.getHandler(3);
            w+=handler.getAddWidthForBalloon();
        }

		// 多页排版时只按其中一页计算
		switch (printOption) {
		// Print option 2 halves the height when the margin direction is non-zero and the width
		// otherwise; options 3 and 4 halve the width; other options keep the full sheet.
		case 2:

			if (marginOption != 0) {
				h /= 2;
			} else {
				w /= 2;
			}
			break;
		case 3:
		case 4:

			w /= 2;
			break;
		}

		int byZoomMode = (int) (zd.getZoomType());

		short percent;
		switch (byZoomMode) {
		case 1: // 页面宽度
		{
			// Example: visible width 800 and page width 400 give 200 percent.
			percent = (short) (rectWidth / w * HUNDRED);
			break;
		}
		case 2: // 文本宽度
		{
			// Text width is the page width minus both margins plus 10, so a narrower text area
			// gives a larger percent.
			short[] margins = wpASManager.getSectionMargin(atts);
			float sizeW = w - (wpASManager.getLeftMargin(margins) * Units.UNIT_SCALE)
					- (wpASManager.getRightMargin(margins))
					* Units.UNIT_SCALE + 10.0F;
			percent = (short) (rectWidth / sizeW * HUNDRED);
			break;
		}
		case 3: // 整页
		{
			// Whole page takes the tighter ratio: 800 × 600 against a 400 × 600 page gives
			// min(2.0, 1.0), so 100.
			percent = (short) (Math.min(rectWidth / w, rectHeight / h) * HUNDRED);
			break;
		}
		case 4: { // 多页
			// Each ratio is divided by the column or row count; 2 columns of a 400 wide page in
			// 800 give at most 100.
			percent = (short) (Math.min(rectWidth / w / zd.getColumnCount(), rectHeight / h / zd.getRowCount()) * HUNDRED);
			break;
		}
		default:
			// Zoom type 0 and unknown types fall back to 100 here, overwriting any percent already
			// held by zd.
			percent = HUNDRED;
		}
		// Clamped to 10..500 before being written back into zd; the short casts above truncate, so
		// 199.7 becomes 199.
		zd.setZoom((short) Math.min(Math.max(percent, 10), 500));
	}

	/**
	 * 计算多页显示时各页的位置和大小.
	 * 
	 * @param rootView
	 *            根视图
	 * @param zoomData
	 *            显示比例
	 * @return 每页依次为x、y、宽、高；根视图类型不符时返回null
	 */
	public int[][] layoutAllPages(LayoutView rootView, ViewZoomSetting zoomData) {
		// Only a root of type 10 is laid out; any other root gives null.
		if (rootView.getType() != 10) {
			return null;
		}
		SimpleTextView container = (SimpleTextView) rootView.getContainer();
		// Positions are in unzoomed units because the visible width is divided by the zoom factor:
		// at 200 percent a 1000 wide view offers 500.
		float zoom = zoomData.getPercent() / 100.0F;
		LayoutView childView = rootView.getChildView();
		float y = container.getViewPageSpace();
		float pageSpace = container.getViewPageSpace();
		// Multiplying and dividing by zoom cancel out, so halfSpace is half the page gap.
		float halfSpace = pageSpace * zoom / 2.0F / zoom;
		float availableWidth = container.getVisibleRect().width / zoom - halfSpace;
		// One {x, y, width, height} entry per child page in child order; span index 0 is width and
		// 1 is height.
		int[][] bounds = new int[rootView.getChildCount()][4];
		// Rows of several pages are built only when at least one gap of width is available and the
		// column count is not 1; otherwise the single-column loop below runs.
		if (!(availableWidth < pageSpace) && zoomData.getColumnCount() != 1) {
			Vector<LayoutView> rowViews = new Vector<>();
			float maxRowWidth = 0.0F;
			int index = 0;
			while (childView != null) {
				// rowWidth starts as the first page plus a gap on each side, and remainWidth is
				// what is left for further pages.
				float rowWidth = pageSpace * 2.0F + childView.getLayoutSpan((byte) 0);
				float remainWidth = availableWidth - rowWidth;
				if (remainWidth <= 0.0F) {
					// 一页已占满可见宽度，该行只放这一页
					bounds[index][0] = (int) pageSpace;
					bounds[index][1] = (int) y;
					bounds[index][2] = (int) childView.getLayoutSpan((byte) 0);
					bounds[index][3] = (int) childView.getLayoutSpan((byte) 1);
					index++;
					y += childView.getHeight() + pageSpace;
					childView = childView.getNextView();
					maxRowWidth = Math.max(maxRowWidth, rowWidth);
					continue;
				}
				float rowHeight = childView.getLayoutSpan((byte) 1);
				float step = rowWidth - pageSpace;
				// The estimate assumes every further page matches the first: gap 10, available
				// 1000 and pages 300 wide give rowWidth 320, remain 680, step 310, so expected 2 ×
				// 310 + 320 = 940, and the row starts at (1000 − 940)/2 + 10 + 2.5, truncated to
				// 42.
				float expectedWidth = (int) (remainWidth / step) * step + rowWidth;
				int colCount = 0;
				boolean unevenHeight = false;
				float x = (availableWidth - expectedWidth) / 2.0F + pageSpace + halfSpace / 2.0F;
				// Each pass places one page, moves x by step, then recomputes step from the next
				// page's width. A positive column count ends the row after that many pages, and
				// once pages run out, empty columns are still counted so rowWidth can keep
				// growing.
				while (remainWidth > 0.0F) {
					if (childView != null) {
						rowViews.add(childView);
						bounds[index][0] = (int) x;
						bounds[index][1] = (int) y;
						bounds[index][2] = (int) childView.getLayoutSpan((byte) 0);
						bounds[index][3] = (int) childView.getLayoutSpan((byte) 1);
						index++;
						x += step;
						float pageHeight = childView.getLayoutSpan((byte) 1);
						if (rowHeight != pageHeight) {
							if (rowHeight < pageHeight) {
								rowHeight = pageHeight;
							}
							unevenHeight = true;
						}
						childView = childView.getNextView();
						colCount++;
						if (colCount >= zoomData.getColumnCount() && zoomData.getColumnCount() > 0) {
							break;
						}
						if (childView != null) {
							float pageWidth = childView.getLayoutSpan((byte) 0);
							step = pageWidth + (pageWidth > 0.0F ? pageSpace : 0.0F);
						}
					} else {
						if (colCount >= zoomData.getColumnCount() - 1 && zoomData.getColumnCount() > 0) {
							break;
						}
						colCount++;
					}
					// In the example, 680 − 310 leaves 370 with rowWidth 630, then 60 with 940;
					// the third subtraction goes negative, so rowWidth stays 940 and the loop
					// ends.
					remainWidth -= step;
					rowWidth += remainWidth > 0.0F ? step : 0.0F;
				}
				// 行宽或页高与预计不同时，重新居中排列该行
				if (unevenHeight || rowWidth != expectedWidth || zoomData.getColumnCount() > 0) {
					int size = rowViews.size();
					if (size > 0) {
						float startX = (availableWidth - rowWidth) / 2.0F + pageSpace;
						// index is rewound by the row's page count, so the entries just written
						// are overwritten in place.
						index -= size;
						for (int i = 0; i < size; i++) {
							LayoutView view = rowViews.get(i);
							float pageHeight = view.getLayoutSpan((byte) 1);
							bounds[index][0] = (int) startX;
							bounds[index][1] = (int) ((rowHeight - pageHeight) / 2.0F + y);
							bounds[index][2] = (int) view.getLayoutSpan((byte) 0);
							bounds[index][3] = (int) view.getLayoutSpan((byte) 1);
							index++;
							float pageWidth = view.getLayoutSpan((byte) 0);
							startX += pageWidth > 0.0F ? pageWidth + pageSpace : 0.0F;
						}
					}
				}
				rowViews.clear();
				// The next row starts below the tallest page of this row plus one gap.
				y += rowHeight + pageSpace;
			}
			return bounds;
		}
		// 每行一页
		float maxRowWidth = 0.0F;
		int index = 0;
		for (; childView != null; childView = childView.getNextView()) {
			float pageWidth = childView.getLayoutSpan((byte) 0);
			// Each page is centred but never starts left of halfSpace, and y advances by the page
			// height plus the gap.
			float x = (availableWidth - pageWidth) / 2.0F + halfSpace / 2.0F;
			if (x < halfSpace) {
				x = halfSpace;
			}
			bounds[index][0] = (int) x;
			bounds[index][1] = (int) y;
			bounds[index][2] = (int) childView.getLayoutSpan((byte) 0);
			bounds[index][3] = (int) childView.getLayoutSpan((byte) 1);
			index++;
			y += childView.getLayoutSpan((byte) 1) + pageSpace;
			maxRowWidth = Math.max(maxRowWidth, pageWidth + x * 2.0F);
		}
		return bounds;
	}

	/**
	 * 获取当前显示比例<br>
	 * 
	 * @param textControl
	 * @return 当前显示比例
	 */
	@Override
	public ViewZoomSetting getCurrentViewZoomData(SimpleTextView textControl) {
		// Delegates with the text view's own zoom view type.
		return getCurrentViewZoomData(textControl, textControl.getViewTypeForZoom());
	}

	/**
	 * Returns null only when the document has no attribute style manager. Otherwise the result may
	 * be a shared object, a cached preview or per-view setting, or a newly built one.
	 */
	public ViewZoomSetting getCurrentViewZoomData(SimpleTextView textControl, int viewType) {

		Document2 doc = textControl.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		if (manager == null) {
			return null;
		}

		// View types 15 to 18 share the default setting unless the view is the FE text type, in
		// which case they fall through to the document lookup.
		if (viewType == 16 || viewType == 15
				|| viewType == 17 || viewType == 18) {
			if (!textControl.isFEtextComType()) {
				// This returns the shared DEFAULT_ZOOM_DATA instance itself, so callers must clone
				// before changing it.
				return DEFAULT_ZOOM_DATA;
			}
		}
		// View type 25 ignores document attributes: it uses pageFormatZoom for a factual page and
		// 100 otherwise, and the first scale value is 2 when multipage is allowed, else 1, keeping
		// the row count.
		if (viewType == 25) {
			if (pageFormatZoom <= 0) {
				showPageChanged(textControl, 0);
			}
			short zoom = textControl.isFactualPage() ? pageFormatZoom : 100;

			// FIT_ZOOM_DATA is one shared object that is overwritten on every call for this view type,
			// so its values are valid only until the next call.
			ViewZoomSetting showPage = FIT_ZOOM_DATA;
			showPage.setZoom(zoom);
			showPage.setScaleRatio(textControl.isAllowMultipage() ? (byte) 2 : 1, showPage.getRowCount());
			return showPage;
		}

		// The document itself is the attribute set holding document-level zoom settings.
		AttributeSet2 sysSet = (AttributeSet2) doc;
		ViewZoomSetting zd = manager.getPageViewZoom(sysSet);
		int previewType = textControl.getPreviewType();
		// When the stored page-view setting belongs to another mode, view type 5 reads the preview
		// slot for its preview type, with SheetOptions as a fallback only for type 1, while other
		// WP views read SheetOptions; any of these may be null, which is handled below.
		if (zd != null && viewType != zd.getViewMode() && isWPView(viewType)) {
			if (viewType == 5) {
				if (previewType == -1) {
					zd = textControl.getPreViewZDSS();
				} else if (previewType == 1) {
					zd = textControl.getPreViewZDWP() != null ? textControl.getPreViewZDWP() : SheetOptions
							.getCellStyle(viewType);
				} else if (previewType == 2) {
					zd = textControl.getPreViewZDPG();
				}
			} else {
				zd = SheetOptions.getCellStyle(viewType);
			}
		} else if (viewType == 5) {
			if (previewType == -1) {
				if (textControl.getPreViewZDSS() != null) {
					return textControl.getPreViewZDSS();
				}
			} else if (previewType == 1) {
				if (textControl.getPreViewZDWP() != null) {
					return textControl.getPreViewZDWP();
				}
			} else if (previewType == 2) {
				if (textControl.getPreViewZDPG() != null) {
					return textControl.getPreViewZDPG();
				}
			}
		} else if (viewType == 8) {
			zd = ((WPStyleManager) manager).getDraftViewZoom(sysSet);
		} else if (viewType == 14) {
			zd = ((WPStyleManager) manager).getOutlineViewZoom(sysSet);
		} else if (viewType == 10) {
			zd = ((WPStyleManager) manager).getReadViewZoom(sysSet);
		} else if (viewType == 11) {
			zd = ((WPStyleManager) manager).getWebViewZoom(sysSet);
		}

		if (zd == null) {
			// A missing preview setting gets percent 100 and a computed fit, then goes into the
			// current preview slot, so the next call returns it from the branch above.
			if (viewType == 5) {
				zd = new ViewZoomSetting(Short.valueOf((short) 100), Byte.valueOf((byte) 3), Byte.valueOf((byte) 1),
						Byte.valueOf((byte) 1), viewType);
				calculatePercent(textControl, zd);
				if (previewType == -1) {
					textControl.setPreViewZDSS(zd);
				} else if (previewType == 1) {
					textControl.setPreViewZDWP(zd);
				} else if (previewType == 2) {
					textControl.setPreViewZDPG(zd);
				}
			} else {
				// Other views get a private copy of the default, stamped with this view type; WP
				// views also register it in SheetOptions, where the mismatch branch above finds it
				// later.
				zd = (ViewZoomSetting) DEFAULT_ZOOM_DATA.clone();
				zd.setViewType(viewType);
				if (isWPView(viewType)) {
					SheetOptions.setCellStyle(viewType, zd);
				}
			}
		}

		return zd;
	}

	/**
	 * 设置当前显示比例.<br>
	 * <br>
	 * 由父窗口刷新文档
	 */
	@Override
	public void setCurrentViewZoomData(SimpleTextView wpTC, ViewZoomSetting newData) {
		// Passes layout false, so the setting is stored but the view is not invalidated here.
		setCurrentViewZoomData(wpTC, newData, false);
	}

	/**
	 * 设置文本框文字的显示比例
	 * 
	 * @param wpTC
	 * @param tbObj
	 * @param zd
	 */
	@Override
	public void setTextBoxZoomData(SimpleTextView wpTC, TextObjectEditor tbObj, ViewZoomSetting zd) {
		ComposeElement range = tbObj.getRange();
		int viewType = wpTC.getViewTypeForZoom();
		// zd is changed in place: its view type becomes the text view's current one before the
		// comparison and the write.
		zd.setViewType(viewType);

		Document2 doc = wpTC.getDocument();
		WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		// 防止进行相同的显示比例设置，为此需要获取上一次的显示比例，并进行比较
		ViewZoomSetting oldData = null;
		// WP views compare with the document's page-view setting and others with the resolved
		// current setting; an equal setting writes nothing.
		if (isWPView(viewType)) {
			oldData = asm.getPageViewZoom((AttributeSet2) doc);
		} else {
			oldData = getCurrentViewZoomData(wpTC);
		}
		if (oldData == null || !oldData.equals(zd)) {
			ESimpleAttributeSet docAttrs = new ESimpleAttributeSet();
			// Types other than 8, 14, 10 and 11 are stored as page-view zoom.
			switch (viewType) {
			case 8: {
				asm.setDraftViewZoom(docAttrs, zd);
				break;
			}
			case 14: {
				asm.setOutlineViewZoom(docAttrs, zd);
				break;
			}
			case 10: {
				asm.setReadViewZoom(docAttrs, zd);
				break;
			}
			case 11: {
				asm.setWebViewZoom(docAttrs, zd);
				break;
			}
			default:
				asm.setPageViewZoom(docAttrs, zd);
			}
			// The attributes go to the text box's range, from its start offset over its length,
			// not to the whole document.
			doc.setTBDocAttribute(range.getStartOffset(doc), range.getLength(doc), docAttrs);
		}
	}

	/**
	 * 解析显示比例字符串并应用到当前视图.
	 * 
	 * @param value
	 *            显示比例的字符串表达式
	 * @return 新的显示比例，无法解析时返回1000
	 */
	@Override
	public short setZoomData(SimpleTextView tc, String value) {
		// Uses layout true, so the new setting is also written through setCurrentViewZoomData.
		return setZoomData(tc, value, true);
	}

	/**
	 * 解析显示比例字符串并应用到当前视图.
	 * 
	 * @param tc
	 * @param source
	 *            显示比例的文字表达
	 * @param layout
	 *            为true时写入显示比例并刷新，否则只重新布局并刷新
	 * @return 新的显示比例，无法解析时返回1000
	 */
	@Override
	public short setZoomData(SimpleTextView tc, String source, boolean layout) {
		// Captured before anything changes, because the balloon caret lookup below converts screen
		// points with the old zoom.
		float oldZoom = tc.getZoom(); // 记录比较旧的显示比例值
		ViewZoomSetting oldData = getCurrentViewZoomData(tc);
		// Parsing works on a clone, so old and new can be compared afterwards.
		ViewZoomSetting newData = (ViewZoomSetting) oldData.clone();

		// 解析字符串
		if (parseString(tc, source, newData) == 1000) {
			return 1000;
		}
		// 应用界面刷新
		if (!oldData.equals(newData)) {
			if (layout) { // 是否需要刷新布局
				this.setCurrentViewZoomData(tc, newData, true);
			}
			// In the document zoom mode, zoomType tells relayout whether either side of the change
			// is at or above 100 percent; otherwise it stays false.
			boolean zoomType = false;
			int viewType = tc.getViewTypeForZoom();
			if (DocumentSettings.isZoomMode()){
				zoomType = newData.getPercent() >= 100 || oldData.getPercent() >= 100;
			}

			// 记录预览模式的显示比例
			int previewType = tc.getPreviewType();
			// Preview view type 5 also remembers the new setting in the slot for the current
			// preview type.
			if (viewType == 5) {
				if (previewType == -1) {
					tc.setPreViewZDSS(newData);
				} else if (previewType == 1) {
					tc.setPreViewZDWP(newData);
				} else if (previewType == 2) {
					tc.setPreViewZDPG(newData);
				}
			}
			if (viewType == 0 || viewType == 5) {

				SelectionHandler cr = tc.getCaret();
				// For caret area indexes 1 and 2, the page view under the caret is found before
				// relayout, using the old zoom to convert the caret point to unzoomed units.
				int caretState = ElementFactory.getAreaIndex(cr.getDotOffset());
				PageView2 curBalloonView = null;
				if (caretState == 1 || caretState == 2) {
					// 查找当前所在批注文本框的view，若存在，重新布局后，需要重新给curpoint赋值
					com.android.java.awt.Point curPointInfo = cr.getCaretPoint();
					curBalloonView = BorderUtil.getPageViewAt(tc, (int) (curPointInfo.x / oldZoom),
							(int) (curPointInfo.y / oldZoom));
				}
				// View types 0 and 5 relayout root 10; types 1 and 2 relayout roots 14 and 68,
				// passing zoomType.
				PageLayoutView wpRootView = (PageLayoutView) TextControl.getManager().getIRoot(tc.getDocument(), 10);
				wpRootView.relayout();
				if (curBalloonView != null) {
					// 根据之前找到的批注所在的view，重新赋值curpoint
					FloatRectangle backPoint = BorderUtil.getViewInComponent(curBalloonView, new FloatRectangle());
					if (backPoint != null) {
						// The caret moves to the view's new position scaled by the new zoom, plus
						// one on each axis.
						cr.setCaretPoint(new com.android.java.awt.Point((int) (backPoint.x * tc.getZoom() + 1), (int) (backPoint.y * tc.getZoom() + 1)));
					}
				}
			} else if (viewType == 1) {
				((LayoutContext) TextControl.getManager().getIRoot(tc.getDocument(), 14))
						.relayout(zoomType);
			} else if (viewType == 2) {
				((LayoutContext) TextControl.getManager().getIRoot(tc.getDocument(), 68))
						.relayout(zoomType);
			}
			// Without layout the setting was not written to the document above, so the ruler,
			// layout and painter are refreshed here directly.
			if (!layout) {
				tc.fireRulerEvent();
				tc.forceLayout();
				TextControl.getPainter(tc).invalidate();
			}

			tc.repaint2();
		}
		// The new percent, or the old one when the string was an out-of-range number.
		return newData.getPercent();
	}

	/**
	 * 解析比例字符串.
	 * <p>
	 * 
	 * 字符串为空或无法解析时返回1000；百分比超出有效范围时不作设置，直接返回该百分比；
	 * 否则返回当前有效的显示比例值
	 * <p>
	 * @param source
	 * @param zoomData
	 * @return
	 */
	@Override
	public short parseString(SimpleTextView tc, final String source, ViewZoomSetting zoomData) {
		// A null string is treated the same as an unparsable one.
		if (source == null) {
			return 1000;
		}
		// Each named mode sets a scale ratio and a zoom type and lets calculatePercent fill in the
		// percent; two names map to whole page, and the two-page mode uses ratio (1, 2).
		if (source.equals("\u9875\u9762\u5bbd\u5ea6")) { // 页面宽度
			zoomData.setScaleRatio((byte) 1, (byte) 1);
			zoomData.setZoomType((byte) 1);
			calculatePercent(tc, zoomData);
		} else if (source.equals("\u6587\u672c\u5bbd\u5ea6")) { // 文本宽度
			zoomData.setScaleRatio((byte) 1, (byte) 1);
			zoomData.setZoomType((byte) 2);
			calculatePercent(tc, zoomData);
		} else if (source.equals("\u6574\u9875")
				|| source.equals("\u6700\u4f73\u5927\u5c0f")) { // 整页
			zoomData.setScaleRatio((byte) 1, (byte) 1);
			zoomData.setZoomType((byte) 3);
			calculatePercent(tc, zoomData);
		} else if (source.equals("\u53cc\u9875")) { // 双页
			zoomData.setScaleRatio((byte) 1, (byte) 2);
			zoomData.setZoomType((byte) 4);

			calculatePercent(tc, zoomData);
		} else { // 百分比
			// A single trailing '%' is stripped and the rest trimmed, so "150 %" gives "150"; a
			// '%' anywhere else is kept, and parsing then fails.
			int pos = source.indexOf("%");
			int endpos = source.lastIndexOf("%");
			String tmp;
			if (pos >= 0 && source.endsWith("%") && pos == endpos) {
				tmp = source.substring(0, source.indexOf("%")).trim();
			} else {
				tmp = source;
			}

			try {
				// Parsed as a float and truncated, so "150.7" gives 150; empty or non-numeric text
				// throws and yields 1000.
				short newPercent = new Float((new Float(tmp)).floatValue()).shortValue();
				int max;
				// App type 1 raises the upper bound to five times the fit zoom when that exceeds
				// 500.
				if (MainApp.getInstance().getAppType() == 1) {
					max = java.lang.Math.max(PERCENT_MAX, MainApp.getInstance().getWpFitZoom(true) * 5);
				} else {
					max = PERCENT_MAX;
				}

				// Out-of-range values are returned without touching zoomData, so "20%" returns 20.
				if (newPercent < PERCENT_MIN || newPercent > max) {
					return newPercent;
				}
				zoomData.setZoom(newPercent);
				// A fixed percent sets the scale ratio to -1, -1 and zoom type 0, so
				// wordResizeSetZoom will not refit it.
				zoomData.setScaleRatio((byte) -1, (byte) -1);
				zoomData.setZoomType((byte) 0);
			} catch (NumberFormatException e) {
				return 1000;
			}

		}
		return zoomData.getPercent();
	}

	/**
	 * 页面比例三个等级的计算：页面宽度、文本宽度、整页
	 * @param textControl
	 * @return
	 */
	public short[] getThreeZoomPercent(SimpleTextView textControl) {
		short[] result = new short[3];
		Document2 doc = textControl.getDocument();
		WPStyleManager wpASManager = (WPStyleManager) doc.getAttributeStyleManager();
		long offset = textControl.getCaret().getDotOffset();

		if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
			ShapeObject shape = textControl.getMediator().getView().getEditObject();
			if (shape != null) {
				offset = TextControl.getEditObjectOffset(textControl, shape);
			}
		}
		Element2 section = doc.getSection(offset);
		AttributeSet2 atts = section.getAttributes();
		// Same formulas as calculatePercent for types 1 to 3, but all three use the reduced
		// rectangle, and neither balloon width nor multi-page halving applies.
		double rectWidth = textControl.getVisibleRect().getWidth() - 65.0;
		double rectHeight = textControl.getVisibleRect().getHeight() - 20.0;
		short[] paper = wpASManager.getSectionPaper(atts);
		float w = wpASManager.getPaperWidth(paper) * Units.UNIT_SCALE;
		float h = wpASManager.getPaperHeight(paper) * Units.UNIT_SCALE;

		result[0] = (short) (rectWidth / w * HUNDRED); //页面宽度

		short[] margins = wpASManager.getSectionMargin(atts);
		float sizeW = w - (wpASManager.getLeftMargin(margins) * Units.UNIT_SCALE)
				- (wpASManager.getRightMargin(margins))
				* Units.UNIT_SCALE + 10.0F;
		result[1] = (short) (rectWidth / sizeW * HUNDRED); //文本宽度
		result[2] = (short) (Math.min(rectWidth / w, rectHeight / h) * HUNDRED); //整页
		// Clamped to 10..500 like calculatePercent; index 0 is page width, 1 text width and 2
		// whole page.
		result[0] = (short) (Math.min((Math.max(result[0], 10)), 500));
		result[1] = (short) (Math.min((Math.max(result[1], 10)), 500));
		result[2] = (short) (Math.min((Math.max(result[2], 10)), 500));

		return result;
	}

	/**
	 * 按当前视图类型设置显示比例
	 * 
	 * @param wpTC
	 * @param newData
	 *            显示比例的数据对象
	 * @param layout
	 *            是否刷新
	 * @see ViewZoomSetting
	 */
	@Override
	public void setCurrentViewZoomData(SimpleTextView wpTC, ViewZoomSetting newData, boolean layout) {
		// Uses the text view's current zoom view type.
		int viewType = wpTC.getViewTypeForZoom();
		setCurrentViewZoomData(wpTC, viewType, newData, layout);
	}

	/**
	 * Sets newData's view type in place, skips settings equal to the stored one, and with layout
	 * true invalidates the view and its painter.
	 */
	public void setCurrentViewZoomData(SimpleTextView wpTC, int viewType, ViewZoomSetting newData, boolean layout) {
		newData.setViewType(viewType);
		// isWPView(5) is true, so this is just the preview case: the setting goes to SheetOptions
		// and the current preview slot, never to document attributes, and the method returns
		// early.
		if (viewType == 5 && isWPView(viewType)) {
			SheetOptions.setCellStyle(viewType, newData);
			int previewType = wpTC.getPreviewType();
			if (previewType == -1) {
				wpTC.setPreViewZDSS(newData);
			} else if (previewType == 1) {
				wpTC.setPreViewZDWP(newData);
			} else if (previewType == 2) {
				wpTC.setPreViewZDPG(newData);
			}
			if (layout == true) {
				wpTC.fireRulerEvent();
				wpTC.invalidate();
				TextControl.getPainter(wpTC).invalidate();
			}
			return;
		}

		Document2 doc = wpTC.getDocument();
		WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		// 防止进行相同的显示比例设置，为此需要获取上一次的显示比例，并进行比较
		ViewZoomSetting oldData = null;
		if (isWPView(viewType)) {
			oldData = asm.getPageViewZoom((AttributeSet2) doc);
		} else {
			oldData = getCurrentViewZoomData(wpTC);
		}
		if (oldData != null && oldData.equals(newData)) {
			return;
		}
		ESimpleAttributeSet docAttrs = new ESimpleAttributeSet();
		// All attributes are collected in a fresh set and applied to the whole document in one
		// setDocAttributes call.
		switch (viewType) {
		case 8: {
			asm.setDraftViewZoom(docAttrs, newData);
			break;
		}
		case 14: {
			asm.setOutlineViewZoom(docAttrs, newData);
			break;
		}
		case 10: {
			asm.setReadViewZoom(docAttrs, newData);
			break;
		}
		case 11: {
			asm.setWebViewZoom(docAttrs, newData);
			break;
		}
		default:
			asm.setPageViewZoom(docAttrs, newData);
		}
		doc.getSysSheet();
		((WPDocument) doc).setDocAttributes(docAttrs, false);
		isWPView(viewType);

		if (layout == true) {
			wpTC.invalidate();
			TextControl.getPainter(wpTC).invalidate();
		}

		// An existing table edit state is updated after the zoom is stored.
		TableEditView ftState = wpTC.getFTState();
		if (ftState != null) {
			ftState.update();
		}

		LayoutView root = BorderUtil.getRoot(wpTC);
		if (root != null) {
			root.getType();
		}

		GraphicsMediator mediator = wpTC.getMediator();
		if (mediator != null) {
			mediator.getView(wpTC);
		}
	}

	/**
	 * 判断当前是否为文档。
	 * 
	 * @param type
	 *            type of the view
	 * @return true if this view is a word view.
	 */
	private static boolean isWPView(int type) {
		// View types 0 to 5 count as WP views; 8, 10, 11, 14 and all others do not.
		return (type == 0 || type == 2
				|| type == 1 || type == 4
				|| type == 3 || type == 5);
	}

	/**
	 * 按指定的列数和行数设置预览的显示比例
	 * @param textControl
	 * @param colNum
	 *            列数
	 * @param rowNum
	 *            行数
	 */
	public void setZoomDataForPreview(SimpleTextView textControl, int colNum, int rowNum) {
		ViewZoomSetting oldData = getCurrentViewZoomData(textControl);
		// Zoom type 4 with the given column and row counts; the percent is computed before the
		// equality test, so an unchanged layout writes nothing.
		ViewZoomSetting newData = new ViewZoomSetting((short) 100, (byte) 4, (byte) colNum,
				(byte) rowNum, textControl.getViewTypeForZoom());
		calculatePercent(textControl, newData);
		if(oldData.equals(newData)){
			return;
		}
		int previewType = textControl.getPreviewType();
		if (previewType == -1) {
			textControl.setPreViewZDSS(newData);
		} else if (previewType == 1) {
			textControl.setPreViewZDWP(newData);
		} else if (previewType == 2) {
			textControl.setPreViewZDPG(newData);
		}
		// With layout true this invalidates the view, and view type 5 also relayouts root 10
		// because that path returns before any layout.
		setCurrentViewZoomData(textControl, newData, true);
		if (textControl.getViewTypeForZoom() == 5) {
			((PageLayoutView) TextControl.getManager().getIRoot(textControl.getDocument(), 10))
					.relayout();
		}
		textControl.repaint2();
	}

	public void dispose(int type, SimpleTextView tc) {
		if (tc != null) {
			// Type 1 clears the SS slot, 3 the WP slot and 5 the PG slot; other types and a null
			// view do nothing. These codes differ from the preview types -1, 1 and 2 used
			// elsewhere.
			if (type == 1) {
				tc.setPreViewZDSS(null);
			} else if (type == 3) {
				tc.setPreViewZDWP(null);
			} else if (type == 5) {
				tc.setPreViewZDPG(null);
			}
		}
	}

	/**
	 * 以1%为步长连续放大或缩小五次
	 * 
	 * @param wc
	 * @param isZoomIn
	 *            是否放大
	 */
	public static void setZoom(SimpleTextView wc, boolean isZoomIn) {
		double zoom = wc.getZoom();

		// Each of the five steps is applied at once through setZoomData, so the view relayouts
		// five times. The value is clamped to 0.3..5, so stepping in from 500 percent stays at
		// 500.
		for (int i = 0; i < 5; i++) {
			if (isZoomIn) {
				zoom = zoom + 0.01;
			} else {
				zoom = zoom - 0.01;
			}
			if (zoom < 0.3f) {
				zoom = 0.3f;
			} else if (zoom > 5) {
				zoom = 5f;
			}
			// The string ends in '%', so parseString takes its percentage branch; the percent is
			// truncated to a whole number.
			TextControl.getZoomManager().setZoomData(wc, String.valueOf((int) (zoom * 100)) + "%", true);
		}

	}

	/**
	 * 计算简单页面预览的显示比例，结果限制在0.1到5之间
	 */
	public float calculatePerForSimplePagePreview(float rectWidth, float rectHeight, float wpWidth, float wpHeight) {
		// Smaller of (wpWidth − 50) / rectWidth and (wpHeight − 20) / rectHeight, truncated to two
		// decimals through a short percent: 1.237 becomes 1.23, and 850 × 620 against 400 × 300
		// gives 2.0.
		float a = Math.min((wpWidth - 50) / rectWidth, (wpHeight - 20) / rectHeight);
		short b = (short) (a * HUNDRED);
		a = b / 100f;
		a = Math.min(a, 5.0F);
		a = Math.max(0.1f, a);

		return a;
	}

	/**
	 * 获得当前显示比例的行数，无显示比例时返回-1
	 * 
	 * @param tc
	 * @return
	 */
	public byte getCurrentViweRowNum(SimpleTextView tc) {
		ViewZoomSetting zd = getCurrentViewZoomData(tc);
		// Null only when the document has no style manager.
		if (zd == null) {
			return (byte) -1;
		}
		return zd.getRowCount();
	}

	/**
	 * 获取当前显示比例的列数，无显示比例时返回-1
	 * 
	 * @param tc
	 * @return
	 */
	public byte getCurrentViweColNum(SimpleTextView tc) {
		ViewZoomSetting zd = getCurrentViewZoomData(tc);
		if (zd == null) {
			return (byte) -1;
		}

		return zd.getColumnCount();
	}

	/**
	 * 按可见区域大小返回最大的行数和列数(行0-列1)
	 * 
	 * @param tc
	 * @return
	 */
	public int[] getMaxRowNumColNum(SimpleTextView tc) {
		Document2 doc = tc.getDocument();
		WPStyleManager wpASManager = (WPStyleManager) doc.getAttributeStyleManager();
		// The defaults of 2 rows and 3 columns are returned when no section is found, and they
		// also replace any smaller computed count.
		int[] result = new int[] { 2, 3 };
		long offset = tc.getCaret().getDotOffset();

		if (ElementFactory.getAreaType(offset) == 5764607523034234880L) {
			ShapeObject shape = tc.getMediator().getView().getEditObject();
			if (shape != null) {
				offset = TextControl.getEditObjectOffset(tc, shape);
			}
		}
		Element2 section = doc.getSection(offset);
		if (section == null) {
			return result;
		}
		AttributeSet2 atts = section.getAttributes();
		double rectWidth = tc.getVisibleRect().getWidth();
		double rectHeight = tc.getVisibleRect().getHeight();
		short[] paper = wpASManager.getSectionPaper(atts);
		float w = wpASManager.getPaperWidth(paper) * Units.UNIT_SCALE;
		float h = wpASManager.getPaperHeight(paper) * Units.UNIT_SCALE;
		float viewpagespace = tc.getViewPageSpace() * 0.25f;
		// Pages count at a tenth of paper size, with a quarter of the view page gap between
		// columns: width 1000, gap 40 and paper 600 give (1000 + 10) / (60 + 10), truncated to 14;
		// rows add no gap to the divisor.
		int colnum = (int) ((rectWidth + viewpagespace) / (w * 0.1 + viewpagespace));
		int rownum = (int) ((rectHeight + viewpagespace) / (h * 0.1));
		result[0] = rownum <= 2 ? result[0] : rownum;
		result[1] = colnum <= 3 ? result[1] : colnum;

		return result;
	}

	/**
	 * 取得当前VIEWTYPE下的Zoom值
	 * 
	 * @param tc
	 * @return
	 */
	@Override
	public float getCurrentViweZoom(SimpleTextView tc) {
		float cuzoom = 1;
		int viewType = tc.getViewTypeForZoom();
		// View type 23 takes the scale of picture root 7 directly; others use percent / 100, and 1
		// is returned when neither is available.
		if (viewType == 23) {
			Document2 doc = tc.getDocument();
			LayoutView root = (LayoutView) TextControl.getManager().getIRoot(doc, 7);
			if (root != null) {
				cuzoom = ((PictureView) root).scale;
			}
		} else {
			ViewZoomSetting zd = getCurrentViewZoomData(tc);
			if (zd != null) {
				cuzoom = zd.getPercent() / 100f;
			}
		}
		return cuzoom;
	}

	/**
	 * The gap is static, so setting it through any instance changes it for all.
	 */
	public void setPageFormatGap(int pfg) {
		pageFormatGap = pfg;
	}

	public int getPageFormatGap() {
		return pageFormatGap;
	}


	/**
	 * Returns the static index last recorded by showPageChanged.
	 */
	@Override
	public int getShowPageIndex() {
		return showPageIndex;
	}
	
	
	/**
	 * Only fit modes (zoom type above 0) are refitted after a resize, and a fixed percent is left
	 * alone. The refitted clone is stored only when it differs, and for view type 5 the preview
	 * slot is set again afterwards.
	 */
	public void wordResizeSetZoom(SimpleTextView tc){
		ViewZoomSetting attZoomData = getCurrentViewZoomData(tc);
		if (attZoomData != null && attZoomData.getZoomType() > 0) {
			ViewZoomSetting newData = (ViewZoomSetting) attZoomData.clone();
			tc.getViewTypeForZoom();
			calculatePercent(tc, newData);
			if (!attZoomData.equals(newData)) {
				setCurrentViewZoomData(tc, newData, true);
				if (tc.getViewTypeForZoom() == 5) {
					int previewType = tc.getPreviewType();
					if (previewType == -1) {
						tc.setPreViewZDSS(newData);
					} else if (previewType == 1) {
						tc.setPreViewZDWP(newData);
					} else if (previewType == 2) {
						tc.setPreViewZDPG(newData);
					}
				}
			}
		}
	}
}
