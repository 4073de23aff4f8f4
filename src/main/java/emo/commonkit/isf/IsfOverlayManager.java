/*
 * Keeps an ink overlay over the active spreadsheet (appType 0), text document (appType 1, an
 * EWord) or presentation (appType 2), or drives a hosted slide-show ink view (SlideInkView).
 * attach reads the active mediator's view, model and component, hides the soft keyboard, puts an
 * InkView into the frame and hands the controller a bitmap snapshot of the editor. updateOverlay
 * keeps the overlay's offset, scale and, for text, its page regions in step with scrolling and
 * zoom. mergeStrokes turns each stroke that has points and no shape yet into a SolidObject in the
 * sheet, slides or document, either inline or on an AsyncTask behind a progress dialog. Pen
 * settings live in IsfPenConfig and reach the IsfDrawingController through setBrush; dismiss
 * undoes attach and, with clearData, drops the stored ink, the controller and the pen config.
 */
package emo.commonkit.isf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import app.editor.EditHandler;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import layout.view.LayoutView;
import app.layout.PageContainerView;
import app.layout.BorderUtil;
import app.layout.PageView2;
import app.layout.SectionView;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.commonkit.FillPaintKit;
import emo.commonkit.isf.undo.IsfUndoManager;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeFactory;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.pg.event.ModelEvent;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.slide.BasicSlide;
import emo.pg.ptext.PUtilities;
import emo.pg.view.PgOutlineView;
import emo.pg.view.SlideEditView;
import emo.pg.view.SlideView;
import emo.ss.ctrl.SheetView;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.Sheet;
import emo.table.view.FTView;
import emo.wp.control.EWord;
import emo.wp.control.WPDocumentViewMouse;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class IsfOverlayManager {
	/**
	 * InkView that attach adds to the frame; it is null before attach and after dismiss, and many
	 * methods test it to see whether the overlay is showing.
	 */
	protected InkView overlayView;
	/**
	 * Key into objectsByType used by cacheObjects, and the id that refreshView hands to the host.
	 */
	protected int stateKey;
	/**
	 * Editor component from view.getComponent(). Text mode casts it to EWord, sheet mode uses its
	 * parent SheetView, and slide mode casts it to SlideEditView.
	 */
	protected ViewGroup container;
	private FrameLayout frame;
	/**
	 * Controller that records and draws the strokes; dismiss(true) sets it to null.
	 */
	protected IsfDrawingController isfManager = new IsfDrawingController(this);
	/**
	 * 0 sheet, 1 text document, 2 presentation, going by the casts each branch makes. attach and
	 * attachTo overwrite it with view.getAppType().
	 */
	protected int appType;
	/**
	 * Pen settings read from the app context; the constructor reads customType to choose tool type
	 * 1 or 0.
	 */
	protected IsfPenConfig isfState;
	private ObjectManager model;
	private EditHandler view;
	private GraphicsMediator mediator;
	/**
	 * Ink object lists per stateKey, filled by cacheObjects. While it is null, removeObject and
	 * addObject2 flip the stroke's deleted flag instead of editing a list.
	 */
	private Hashtable<Integer, List<Object>> objectsByType;
	/**
	 * Slide-show ink view set by attachTo. When it is non-null, getStrokeScale, getMode, setColor,
	 * restoreSlide, release and dismiss switch to their slide-show behaviour.
	 */
	private SlideInkView host;
	/**
	 * Value of action 363 read in sheet mode. Above -1, the sheet's freeze divider is unfrozen
	 * before the overlay goes on.
	 */
	private int freezeState;

	/**
	 * Only stores the frame and type and picks the initial tool. mediator, view, model and
	 * container stay null until attach or attachTo runs.
	 */
	public IsfOverlayManager(FrameLayout frame, int appType) {
		this.frame = frame;
		this.appType = appType;
		isfState = new IsfPenConfig(MainApp.getInstance().getContext());
		if (isfState.customType) {
			isfManager.setToolType(1);
		} else {
			isfManager.setToolType(0);
		}
	}

	/**
	 * 判断是否有笔墨等待进入 Word
	 */
	private boolean hasPendingStrokes() {
		// Only text documents keep their strokes in isfManager.drawings, so every other type
		// reports nothing pending.
		if (appType != 1) {
			return false;
		}
		// Flushing first puts the group still being written into drawings, so it is counted too.
		isfManager.flushPendingGroup();
		int size = isfManager.drawings == null ? 0 : isfManager.drawings.size();
		if (size <= 0) {
			return false;
		}
		// Walking backwards lets an empty group be removed without shifting the indexes still to
		// be visited. Each kept group is sorted by descending y, so its last stroke is the topmost
		// one, which convertWordStrokes relies on.
		for (int j = size - 1; j >= 0; j--) {
			@SuppressWarnings("unchecked")
			ArrayList<EncodeInput> tempList = (ArrayList<EncodeInput>) (isfManager.drawings.get(j));
			if (tempList != null && tempList.size() != 0) {
				Collections.sort(tempList, new StrokeYComparator());
			} else {
				isfManager.drawings.remove(j);
				// Keeps size equal to drawings.size() after the removal, for the scan below.
				size--;
			}
		}
		if (size <= 0) {
			return false;
		}
		// Returns true at the first stroke that has a state but no shape, meaning it has not been
		// converted yet; pointCount is not looked at here.
		for (int i = 0; i < size; i++) {
			@SuppressWarnings("unchecked")
			ArrayList<EncodeInput> list = (ArrayList<EncodeInput>) (isfManager.drawings.get(i));
			int num = list == null ? 0 : list.size();
			for (int k = 0; k < num; k++) {
				if (list.get(k).getState() != null
						&& list.get(k).getState().getShape() == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 将PPT中的笔墨对象转换成图形
	 */
	private void convertSlides() {
		// Goes through the ids in getSlideList, fetches each slide with getSlideByCol, and
		// converts only slides whose ink list is non-empty.
		if (model != null && model instanceof Presentation) {
			int[] list = ((Presentation) model).getSlideList();
			int size = list == null ? 0 : list.length;
			for (int i = 0; i < size; i++) {
				BasicSlide slide = ((Presentation) model).getSlideByCol(list[i]);
				if (slide != null && !slide.getList().isEmpty()) {
					convertSlideStrokes(slide, list[i], slide.getList());
				}
			}
		}
	}

	/**
	 * 将PPT中的笔墨对象转换成图形
	 *
	 * @param index 幻灯片编号
	 * @param inks  当前Slide 的所有笔墨对象
	 */
	private void convertSlideStrokes(final BasicSlide slide, int index, List<EncodeInput> inks) {
		// A null or empty list returns at once, with no event fired.
		int size = inks == null ? 0 : inks.size();
		if (size <= 0) {
			return;
		}
		ArrayList<ShapeObject> shapes = null;
		// Strokes that already have a shape were converted by an earlier merge, and strokes with
		// no points give nothing to draw; both are skipped.
		for (int i = size - 1; i >= 0; i--) {
			EncodeInput strokes = inks.get(i);
			InkPenState state = strokes.getState();
			if (state != null) {
				if (state.getShape() != null) {
					continue;
				}
				if (state.pointCount == 0) {
					continue;
				}
				// The shape is built around an IsfDataObject that wraps the stroke and its encoded
				// bytes. initShape runs before the data is attached.
				IsfDataObject data = new IsfDataObject(strokes, state.getData());
				ShapeObject shape = new SolidObject(mediator.getActiveCellSheet(), 1001,
						ShapeFactory.createShape(1), mediator.getActiveMasterLibs(), mediator);
				initShape(shape);
				shape.setDataByPointer(data);
				// The data's bounds come from the stroke state, and the shape's bounds are then
				// read back from that data.
				data.getInfo().setBounds(state.getX(), state.getY(), state.getWidth(), state.getHeight());
				shape.setChangeContent(false);
				shape.setBounds(data.getInfo().getX(), data.getInfo().getY(), data.getInfo().getBoundRight(),
						data.getInfo().getHeight());
				shape.setChangeContent(true);
				if (shapes == null) {
					shapes = new ArrayList<ShapeObject>();
				}
				shapes.add(shape);
				// Linking the stroke to its shape marks it converted, so later merges and
				// hasPendingStrokes skip it.
				state.setShape(shape);
			}
		}
		final int num = shapes == null ? 0 : shapes.size();
		if (num == 0) {
			return;
		}
		// All of the slide's new shapes are added in one call with one change event. The array
		// runs from the last stroke to the first because the loop went backwards.
		ShapeObject[] newShapes = shapes.toArray(new ShapeObject[num]);
		slide.addObject(newShapes);
		mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(view, newShapes, 1));
	}

	/**
	 * 将Excel中的笔墨对象转换成图形
	 */
	private void convertSheetStrokes() {
		// Works on the active sheet of the active table, not on the model field.
		Sheet sheet = (Sheet) MainApp.getInstance().getActiveTable().getActiveSheet();
		ArrayList<ShapeObject> shapes = null;
		List inks = sheet.getList();
		int size = inks == null ? 0 : inks.size();
		// With no ink there is nothing to convert, so it only redraws the overlay.
		if (size <= 0) {
			refreshView();
			return;
		}
		for (int i = size - 1; i >= 0; i--) {
			EncodeInput strokes = (EncodeInput) inks.get(i);
			InkPenState state = strokes.getState();
			if (state != null) {
				if (state.getShape() != null) {
					continue;
				}
				if (state.pointCount == 0) {
					continue;
				}
				IsfDataObject data = new IsfDataObject(strokes, state.getData());
				ShapeObject shape = new SolidObject(mediator.getActiveCellSheet(), 1001,
						ShapeFactory.createShape(1), mediator.getActiveMasterLibs(), mediator);
				initShape(shape);
				shape.setDataByPointer(data);
				data.getInfo().setBounds(state.getX(), state.getY(), state.getWidth(), state.getHeight());
				shape.setChangeContent(false);
				shape.setBounds(data.getInfo().getX(), data.getInfo().getY(), data.getInfo().getBoundRight(),
						data.getInfo().getHeight());
				shape.setChangeContent(true);
				// Each shape is added to the model as it is made; one change event for all of them
				// follows the loop.
				model.addObject(shape);
				if (shapes == null) {
					shapes = new ArrayList<ShapeObject>();
				}
				shapes.add(shape);
			}
		}
		int shape_num = shapes == null ? 0 : shapes.size();
		if (shape_num > 0) {
			mediator.getModel().fireStateChangeEvent(
					ShapeChangeEvent.getEvent(view, shapes.toArray(new ShapeObject[shape_num]), 1));
		}
	}

	/**
	 * 将Word中的笔墨对象转换成图形
	 */
	private void convertWordStrokes() {
		EWord word = (EWord) container;
		// hasPendingStrokes also flushes the pending group, sorts every group by y and drops empty
		// groups; with nothing to convert it just redraws.
		if (!hasPendingStrokes()) {
			refreshView();
			return;
		}
		List<List<EncodeInput>> mgroups = null;
		List<EncodeInput> group = null;
		int size = isfManager.drawings == null ? 0 : isfManager.drawings.size();
		if (size == 0) {
			return;
		}
		// First pass: each drawings block gives one group of its convertible strokes (no shape,
		// points above zero). A block with none of these adds no group.
		for (int block = 0; block < size; block++) {
			@SuppressWarnings("unchecked")
			List<EncodeInput> strokesList = (List<EncodeInput>) isfManager.drawings.get(block);
			int length = strokesList == null ? 0 : strokesList.size();
			if (length <= 0) {
				continue;
			}
			for (int j = 0; j < length; j++) {
				EncodeInput inkInfo = strokesList.get(j);
				InkPenState state = inkInfo.getState();
				if (state != null) {
					if (state.getShape() != null) {
						continue;
					}
					if (state.pointCount == 0) {
						continue;
					}
					if (group == null) {
						group = new ArrayList<EncodeInput>();
					}
					group.add(inkInfo);
				}
			}
			if (group != null) {
				if (mgroups == null) {
					mgroups = new ArrayList<List<EncodeInput>>();
				}
				mgroups.add(group);
				group = null;
			}
		}
		int groupNum = mgroups == null ? 0 : mgroups.size();
		if (groupNum == 0) {
			return;
		}
		// View events stay stopped until startViewEvent at the end. The early returns above all
		// happen before this point.
		word.stopViewEvent();
		// Orders the groups by the y of their last (topmost) stroke, largest first. Groups whose
		// tops are at y 200 and 80 come out 200 then 80.
		Collections.sort(mgroups, new ListBottomComparator());
		PageView2 page = null;
		long r = 0;
		List<Object> covertBlock = null;
		ArrayList<List<Object>> covertBlocks = null;
		List<Long> list = null;
		Document2 doc = ((EWord) container).getDocument();
		for (int i = 0; i < groupNum; i++) {
			List<EncodeInput> strokesList = mgroups.get(i);
			int length = strokesList == null ? 0 : strokesList.size();
			if (length > 0) {
				InkPenState state = strokesList.get(length - 1).getState();
				// The page is looked up again only when the topmost stroke lies outside the page
				// found for the previous group.
				if (page == null || !page.contains(state.getX(), state.getY())) {
					page = BorderUtil.getPageAt((EWord) container, state.getX(), state.getY());
				}
				// With two or more groups, the anchor point is midway between the topmost stroke's
				// origin and the bottom-right corner of the first (lowest) stroke. Top at (100,40)
				// and first at x 300 w 50 y 120 h 30 give (225,95). A lone group uses the centre
				// of its topmost stroke instead.
				if (groupNum >= 2) {
					InkPenState first = strokesList.get(0).getState();
					float x = (state.getX() + (first.getX() + first.getWidth())) / 2;
					float y = (state.getY() + (first.getY() + first.getHeight())) / 2;

					r = BorderUtil.viewToModel((EWord) container, x, y);
				} else {
					r = BorderUtil.viewToModel((EWord) container, state.getX() + state.getWidth() / 2,
							state.getY() + state.getHeight() / 2);
				}
				// Document offset where the page ends, used below to keep r inside the page.
				long end = page.getEndOffset(doc);
				LayoutView pg = page.getLastChild();
				// r is adjusted only when the page's last child is a SectionView whose last child
				// is a PageContainerView; FTView takes the table path and the rest take the text
				// path.
				if (pg != null && (pg instanceof SectionView)) {
					LayoutView sec = pg.getLastChild();
					if (sec != null && (sec instanceof PageContainerView)) {
						if (sec instanceof FTView) {
							LayoutView rowView = null;
							// Inside a table, the row view holding r is used, or the last row when
							// no row holds it.
							Table table = TableUtils.findTableAt(r, doc);
							if (table != null) {
								rowView = sec.getChildView(r);
								if (rowView == null) {
									rowView = sec.getChildView();
									if (rowView != null) {
										LayoutView next = rowView.getNextView();
										while (next != null) {
											rowView = next;
											next = rowView.getNextView();
										}
									}
								}
								if (rowView != null) {
									// Within that row, the child view holding r is used. Failing
									// that, it steps from the first child until one ends at or
									// after r, for at most sec.getChildCount() steps, and falls
									// back to the first child.
									LayoutView tmp = rowView.getChildView(r);
									if (tmp == null) {
										tmp = rowView.getChildView();
										for (int row = 0; row < sec.getChildCount(); row++) {
											if (tmp == null || tmp.getEndOffset(doc) >= r) {
												break;
											}
											tmp = tmp.getNextView();
										}
									}
									if (tmp == null) {
										rowView = rowView.getChildView();
									} else {
										rowView = tmp;
									}
								}
								if (rowView != null) {
									// If the cell at r is selected, the anchor moves to the start
									// of the view before the found one, or to r - 1 when there is
									// none. Otherwise it moves to the found view's start.
									TableCell newCell = table.getCell(r, doc);
									if (newCell != null && newCell.isSelected()) {
										LayoutView preView = rowView.getPreView();
										if (preView != null) {
											r = preView.getStartOffset(doc);
										} else {
											r = r - 1;
										}
									} else {
										r = rowView.getStartOffset(doc);
									}
								}
							}
						} else {
							// If the page's last character is one of the four listed control
							// characters, the page end is taken one position earlier.
							if (end > 0) {
								String ch = doc.getTextString(end - 1, 1);
								if (ch != null && (ch.equals(String.valueOf((char) 0x0a))
										|| ch.equals(String.valueOf((char) 0x0e))
										|| ch.equals(String.valueOf((char) 0x0f))
										|| ch.equals(String.valueOf((char) 0x0c)))) {
									end = end - 1;
								}
							}
							// An anchor at or past the end moves back one, but never before the
							// page start. With start 500 and end 800, r 800 becomes 799.
							if (r >= end) {
								r = r - 1;
								long start = page.getStartOffset(doc);
								if (r >= start) {
									r = r;
								} else {
									r = start;
								}
							}
						}
					}
				}
				// Block layout: index 0 the page, index 1 the offset r, then the group's strokes.
				covertBlock = new ArrayList<Object>();
				covertBlock.add(page);
				covertBlock.add(r);
				covertBlock.addAll(strokesList);
			}
			if (covertBlock != null) {
				if (covertBlocks == null) {
					covertBlocks = new ArrayList<List<Object>>();
				}
				if (list == null) {
					list = new ArrayList<Long>();
				}
				// Keeps the blocks sorted by offset. The offsets 300, 120, 200 are inserted at 0,
				// 0 and 1, giving 120, 200, 300. For a repeated offset, indexOf finds the earlier
				// copy, so the new block goes in front of it.
				list.add(r);
				Collections.sort(list);
				covertBlocks.add(list.indexOf(r), covertBlock);
				covertBlock = null;
			}
		}
		ArrayList<ShapeObject> shapes = null;
		int allRectsNum = covertBlocks == null ? 0 : covertBlocks.size();
		// Blocks are handled from the highest offset down. Adding a shape moves later offsets up
		// by one (see r + 1 below), so the lower offsets still waiting keep their stored values.
		for (int j = allRectsNum - 1; j >= 0; j--) {
			List<Object> cover = covertBlocks.get(j);
			int covernum = cover == null ? 0 : cover.size();
			// A block with fewer than three entries holds no strokes.
			if (covernum < 3) {
				continue;
			}
			PageView2 pv = (PageView2) cover.get(0);
			r = (Long) cover.get(1);
			// The anchor is checked again against the table: a selected cell moves it back by one.
			Table table = TableUtils.findTableAt(r, doc);
			if (table != null) {
				TableCell newCell = table.getCell(r, doc);
				if (newCell != null) {
					r = newCell.isSelected() ? r - 1 : r;
				}
			}
			((WPShapeView) view).setViewLocation(new Point2D.Float(pv.getX() * ((EWord) container).getZoom(),
					pv.getY() * ((EWord) container).getZoom()));
			for (int k = 2; k < covernum; k++) {
				EncodeInput inks = (EncodeInput) cover.get(k);
				InkPenState state = inks.getState();
				byte[] box = state.getData();
				IsfDataObject data = new IsfDataObject(inks, box);
				ShapeObject shape = new SolidObject(
						mediator.getActiveCellSheet(), 1001,
						ShapeFactory.createShape(1), mediator.getActiveMasterLibs(), mediator);
				initShape(shape);
				shape.setDataByPointer(data);
				data.getInfo().setBounds(state.getX(), state.getY() - pv.getY(),
						state.getWidth(), state.getHeight());
				shape.setChangeContent(false);
				shape.setBounds(data.getInfo().getX() - pv.getX(), data.getInfo().getY(),
						data.getInfo().getBoundRight(), data.getInfo().getHeight());
				shape.setChangeContent(true);
				shape.setLayoutType((byte) 5);

				// Inserting the shape takes one document position at offset, so an anchor after it
				// moves up by one to stay on the same text.
				long offset = ((WPShapeModel) model).getMediator().getInsertObjectOffset1(shape);
				((WPShapeModel) model).addObject(shape, offset, null, false);
				if (r > offset) {
					r = r + 1;
				}
				shape.setHorAlignTo((byte) 3);
				shape.setVerAlignTo((byte) 3);
				shape.setTableLayout(true);
				shape.setMovedByText(true);
				shape.setCoordinateState((byte) 0);
				shape.setPageX(shape.getX());
				shape.setPageY(shape.getY());
				// Moves the shape's anchor leaf from its insert position to r, with the alignment
				// and coordinate settings applied just above.
				doc.moveShapeLeaf(doc.getPosition(shape.getPositionID()), r);
				// Inside a table, each shape gets its own change event right away, besides the
				// combined one below.
				if (table != null) {
					mediator.getModel().fireStateChangeEvent(
							ShapeChangeEvent.getEvent(view, shape, true));
				}
				if (shapes == null) {
					shapes = new ArrayList<ShapeObject>();
				}
				shapes.add(shape);
			}
		}
		int size1 = shapes == null ? 0 : shapes.size();
		if (size1 > 0) {
			((WPShapeMediator) mediator).fireStateChangeEvent2(ShapeChangeEvent.getEvent(mediator.getView(),
					shapes.toArray(new ShapeObject[size1]), false), false);
			shapes.clear();
		}
		word.startViewEvent();
	}

	/**
	 * Draws the sheet view into a transparent ARGB bitmap of the same size and gives it to the
	 * controller as its cached background. A zero width or height is skipped, since
	 * Bitmap.createBitmap rejects it.
	 */
	private void captureSnapshot(SheetView sheetView) {
		if (sheetView == null) {
			return;
		}
		int width = sheetView.getWidth();
		int height = sheetView.getHeight();
		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT);
			sheetView.draw(canvas);
			isfManager.setCacheBitmap(bitmap);
		}
	}

	private float getStrokeScale() {
		try {
			// getStateType yields only 0, 1 or -1, so with a host the scale is 4.0. Otherwise it
			// is the configured pen width, and -1 if reading it throws.
			if (host != null && getStateType() != 3) {
				return 4.0F;
			}
			return isfState.getPenWidthValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The shape's fill and line are turned off through FillPaintKit, and it takes the user's
	 * display name. Ink shapes are made non-selectable.
	 */
	private void initShape(ShapeObject shape) {
		shape.setFillAttLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(),
				shape.getFillAttLib(), false));
		shape.setLineOtherLib(FillPaintKit.setFillOn(shape.getShareAttLib(), shape.getFillAttRow(),
				shape.getLineOtherLib(), false));
		shape.setName(SheetOptions.getUserDisplayName());
		shape.setIsDefaultName(false);
		shape.setCanSelect(false);
	}

	/**
	 * 功能:添加笔墨显示层
	 */
	public void attach() {
		// The mediator field is set before the frame check, so a null frame still leaves it
		// assigned.
		if ((mediator = MainApp.getInstance().getActiveMediator()) == null) {
			return;
		}
		if (frame == null) {
			return;
		}
		view = mediator.getView();
		model = mediator.getModel();
		container = view.getComponent();

		// The selection is noted before deSelectAll clears it; only then does the app-specific
		// action 462 run below.
		boolean selected = false;
		if (mediator.getSelectedObjects() != null) {
			selected = true;
		}
		mediator.deSelectAll(false);
		// From here on the type comes from the view, not from the constructor argument.
		appType = view.getAppType();

		// 进人笔墨状态时强制隐藏输入法键盘
		InputMethodManager manager = (InputMethodManager) container.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(container.getWindowToken(), 0);

		((GraphicsEditView) view).invalidate();

		// Slide mode: on MINI_PAD the note editor, quick layout and outline are hidden. The
		// overlay is inserted at frame index 1 and cached with a capture of the slide view at app
		// view size.
		if (appType == 2) {
			PgOutlineView outlineView = ((Presentation) model).getPresentationView()
					.getNormalView();
			if (SystemConfig.MINI_PAD) {
				// 隐藏输入内容
				outlineView.hideNoteEditor();
				// 隐藏快速布局
				outlineView.setQuickLayoutVisible(false);
				// 隐藏大纲
				outlineView.outlineVisible = false;
				outlineView.setOutlineVisible(false);
				MainApp.getInstance().actionEvent(852, null);
			}
			if (selected) {
				YozoApplication.getInstance().performActionFromApplication(462,
						new Object[]{4, 99, null});
			}
			int width = MainApp.getInstance().getViewWidth();
			int height = MainApp.getInstance().getViewHeight();
			// Slide and text overlays are built with false here, while the sheet overlay passes
			// true.
			overlayView = new InkView(container.getContext(), isfManager, false);
			isfManager.attachView(overlayView);
			isfManager.setOffset(0, 0);
			outlineView.setAddButtonState(false);
			// 插入笔墨视图到 FrameLayout 中
			frame.addView(overlayView, 1, new ViewGroup.LayoutParams(-1, -1));
			isfManager.setCacheBitmap(((SlideEditView) container).captureBitmap(width, height));

		} else if (appType == 0) {
			// Sheet mode: drawing offsets start after the row and column headers, so ink
			// coordinates exclude them.
			SheetView sheetView = (SheetView) container.getParent();
			freezeState = (Integer) MainApp.getInstance().getActionValue(363);
			if (freezeState > -1) {
				sheetView.getFreezeDivider().unfreeze();
				((SheetShapeView) view).setViewScaleInternal(sheetView.getZoom(), true);
			}
			if (selected) {
				YozoApplication.getInstance().performActionFromApplication(462,
						new Object[]{3, 99, null});
			}
			MainApp.getInstance().actionEvent(584, Boolean.FALSE);

			overlayView = new InkView(container.getContext(), isfManager, true);
			isfManager.attachView(overlayView);
			isfManager.setOffset(sheetView.getRowHeaderWidth(),
					sheetView.getColumnHeaderHeight());
			frame.addView(overlayView, 1, new ViewGroup.LayoutParams(-1, -1));
			captureSnapshot(sheetView);

		} else if (appType == 1) {
			// Text mode: the caret is hidden and paused, focus is dropped, composition is finished
			// and the IME connection is cut and restarted, so typing cannot reach the document
			// while drawing. dismiss reverses each step.
			if (selected) {
				YozoApplication.getInstance().performActionFromApplication(462,
						new Object[]{1, 99, null});
			}
			MainApp.getInstance().actionEvent(834, null);
			((EWord) container).getCaret().setVisible(false);
			((EWord) container).getCaret().setPaused(true);
			((WPShapeMediator) mediator).setMouseInEditor(false);
			((EWord) container).repaint();

			container.setFocusable(false);
			container.setFocusableInTouchMode(false);
			((EWord) container).getInput().finishComposingText();
			((EWord) container).bInputConnect = false;
			manager.restartInput(container);
			int width = container.getWidth();
			int height = container.getHeight();
			overlayView = new InkView(container.getContext(), isfManager, false);
			isfManager.attachView(overlayView);
			isfManager.setOffset(0, 0);
			frame.addView(overlayView, 1, new ViewGroup.LayoutParams(-1, -1));

			// The canvas is shifted by the scroll position, so the document paints the part now on
			// screen into view coordinates.
			int sx = container.getScrollX();
			int sy = container.getScrollY();
			Bitmap bitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT);
			canvas.translate(-sx, -sy);
			((WPDocumentViewMouse) ((EWord) container).getUI()).paint(canvas);
			isfManager.setCacheBitmap(bitmap);
		}
		// 初始化可视区域
		refreshOverlay();

		// Pen type 6 is replaced by 4 on entry, as setColor also does under a host.
		if (isfState.penType == 6) {
			isfState.penType = 4;
		}

		if (appType == 0 || appType == 2) {
			// 表格和演示中不保留笔型 7、8、9
			if (isfState.penType == 7
					|| isfState.penType == 8
					|| isfState.penType == 9) {
				isfState.penType = 10;
			}
		}

		// Pen type 10 gets no brush setup. Otherwise input mode 3 without a custom tool falls back
		// to tool 0, and the brush is only set in input mode 0.
		if (isfState.penType != 10) {
			if (isfManager.getInputMode() == 3
					&& !isfState.customType) {
				isfManager.setToolType(0);
			}
			if (isfManager.getInputMode() == 0) {
				isfManager.setBrush(isfState.penType, getStrokeCount(),
						getStrokeScale());
			}
		}
	}

	/**
	 * 重新设置 Slide 的笔墨状态
	 */
	public void restoreSlide(BasicSlide slide, int activeSlide) {
		// Does nothing outside a slide show, or when the controller is already in input mode 0.
		// Otherwise it sets the pen, tool 0 and host state 0, and loads the slide's ink for
		// activeSlide.
		if (host == null
				|| isfManager.getInputMode() == 0) {
			return;
		}
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
		isfManager.setToolType(0);
		host.setStateType(0);
		if (slide != null) {
			isfManager.setDrawingsForPage((List) slide.getList(),
					activeSlide, false);
		}
	}

	/**
	 * 创建图形
	 */
	public void mergeStrokesAsync() {
		// Takes the path with the background task and progress dialog.
		mergeStrokes(true);
	}

	/**
	 * 创建图形
	 */
	public void mergeStrokes(final boolean mergeAnimator) {
		// Inline path: converts on the calling thread for the current type, then resets the
		// controller with init.
		if (!mergeAnimator) {
			if (appType == 0) {
				convertSheetStrokes();
			} else if (appType == 2) {
				convertSlides();
			} else if (appType == 1) {
				convertWordStrokes();
			}
			if (isfManager != null) {
				isfManager.init();
			}
			return;
		}
		// The text group being written is flushed on the calling thread before the background task
		// reads drawings.
		if (appType == 1) {
			isfManager.flushPendingGroup();
		}
		Dialog megerDlg = ProgressDialogUtil.Instance().getMegerDlg();
		// A dialog already showing means a merge is running, so this call is ignored.
		if (megerDlg != null && megerDlg.isShowing())
		{
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// Conversion runs on the AsyncTask worker thread; the returned time is capped at
				// 500 ms.
				long start = System.currentTimeMillis();
				if (appType == 0) {
					convertSheetStrokes();
				} else if (appType == 2) {
					convertSlides();
				} else if (appType == 1) {
					convertWordStrokes();
				}
				long end = System.currentTimeMillis();
				long time = end - start;
				if (time >= 500) {
					time = 500;
				}
				return time;
			}

			@Override
			protected void onPreExecute() {
				// The dialog only appears when the controller reports that a redraw is needed.
				if (mergeAnimator) {
					if (isfManager != null && isfManager.isRedrawNeeded()) {
						ProgressDialogUtil.Instance().showMegerDlg(container.getContext());
					}
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (isfManager != null) {
					isfManager.init();
				}
				// The dialog is closed after 500 - spend ms, so it stays up for about half a
				// second in all. A 120 ms merge closes it 380 ms later, and a 700 ms merge is
				// capped to 500, which gives no delay.
				long spend = (Long) result;
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtil.Instance().dissmissMegeringDialog();
					}
				};
				handler.postDelayed(run, 500 - spend);
			}
		}.execute();
	}

	/**
	 * 重绘笔墨层
	 */
	public void refreshView() {
		// View.postInvalidate may be called from any thread, which matters when conversion runs on
		// the background task. The host is given stateKey as its view id before it redraws.
		if (overlayView != null) {
			overlayView.postInvalidate();
		}
		if (host != null) {
			host.setViewId(stateKey);
			host.invalidate();
		}
	}

	/**
	 * 移除笔墨对象
	 */
	public void removeObject(int key, Object obj) {
		// Without a cache, the copy/paste dialog is closed, editing stops and the stroke is only
		// flagged deleted. With a cache, the object is taken out of the list for key, if that list
		// exists.
		if (objectsByType == null) {
			CopyPasteDialog.closeCopyPasteInstance();
			view.stopEdit();
			((EncodeInput) obj).getState().setDeleted(true);
			return;
		}
		List<Object> list = null;
		if (objectsByType != null) {
			list = objectsByType.get(key);
		}
		if (list == null) {
			return;
		}
		list.remove(obj);
		refreshView();
	}

	public void reset() {
		// Restores the pen config's saved pens, then picks tool 1 or 0 from customType, as the
		// constructor does.
		isfState.restorePen();
		isfManager.setToolType(isfState.customType ? 1 : 0);
	}

	public void flush() {
		if (isfState != null) {
			isfState.saveToDb();
		}
	}

	/**
	 * 设置笔型
	 */
	public void setTool(int value) {
		// Passes the stored penType to setBrush (setPenType passes value itself). Either way the
		// tool returns to state 0, which clears customType.
		isfState.setPenType(value);
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
		setStateType(0);
	}

	/**
	 * 设置画笔颜色
	 */
	public void setColor(int value) {
		// In a slide show, pen type 6 changes to pen 4 with width index 1 and the controller is
		// reset before the colour is applied.
		if (host != null) {
			if (isfState.penType == 6) {
				isfState.penType = 4;
				isfState.setPenWidthIndex(1);
				isfManager.init();
			}
		}
		isfState.setPenColor(value);
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
		setStateType(0);
	}

	/**
	 * 设置画笔名称
	 */
	public void setPenName(String value) {
		isfState.setPenColorString(value);
	}

	/**
	 * 设置笔的状态.
	 */
	public void setStateType(int state) {
		// customType is true only for state 1. The same state goes to the config, the controller
		// and the host, so all three agree.
		if (isfState != null) {
			isfState.customType = state == 1;
		}
		isfManager.setToolType(state);
		if (host != null) {
			host.setStateType(state);
		}
	}

	/**
	 * 设置笔型类别
	 */
	public void setPenType(int value) {
		isfState.setPenType(value);
		isfManager.setBrush(value, getStrokeCount(), getStrokeScale());
		setStateType(0);
	}

	/**
	 * 设置画笔宽度
	 */
	public void setWidth(int value) {
		// Changes only the width and brush; the tool state stays as it is.
		isfState.setPenWidthIndex(value);
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
	}

	/**
	 * Ends the group of strokes being written: a text document keeps the strokes written one after
	 * the other as one pending group (one undo step, IsfDrawingController.flushPendingGroup); the
	 * next stroke starts a new group. The text view calls it when a touch that scrolled ends.
	 */
	public void endStroke() {
		if (isfManager != null) {
			isfManager.flushPendingGroup();
		}
	}

	/**
	 * Inactive (after an undo or redo of the text document in the sign view): the pending stroke
	 * group is closed, so that no later stroke joins a group from before the step, and the overlay
	 * is drawn again for the document's new state, as the sheet and slide views refresh it after
	 * an undo. Active changes nothing here: the next stroke opens its group.
	 */
	public void setActive(boolean active) {
		if (!active) {
			endStroke();
		}
		refreshView();
	}

	public void refreshOverlay() {
		updateOverlay(false, false, false);
	}

	/**
	 * 更新显示区域
	 */
	public void updateOverlay(boolean updateScroll, boolean updateSnapshot, boolean onlyUpdateNodeBounds) {
		// Does nothing while no overlay exists.
		if (overlayView == null)
			return;
		if (appType == 1) {
			if (!onlyUpdateNodeBounds) {
				// Text mode: the pending group is closed and highlights are cleared. The overlay
				// is then shifted by minus the scroll and scaled by zoom.
				isfManager.flushPendingGroup();
				((EWord) container).getHighlighter().clearAll();
				float x = container.getScrollX();
				float y = container.getScrollY();
				float zoom = ((EWord) container).getZoom();
				overlayView.updateRect(-x, -y, zoom, zoom);

				// Scroll position in document units. With zoom 2 and scroll y 400, the visible top
				// is 200.
				float x1 = x / zoom;
				float y1 = y / zoom;
				Vector<IsfRegion> r = new Vector<IsfRegion>();
				float width1 = overlayView.getWidth() / zoom;
				float height1 = overlayView.getHeight() / zoom;
				PageView2 pv = BorderUtil.getPageAt((EWord) container, x1, y1);
				// 当前页可见部分的顶部
				float top = y1;

				HashMap<Integer, Float> map = null;
				// Builds one region per visible page, starting at the page under the visible
				// top-left. Width is clipped to the view width. Height runs from the visible top,
				// or from the page top for later pages, to the page bottom. The loop stops when a
				// region is taller than the view, or when the next page starts below the visible
				// area.
				while (pv != null) {
					float width2 = pv.getWidth() - x1;
					if (width2 > width1) {
						width2 = width1;
					}
					float height2 = pv.getY() + pv.getHeight() - top;
					r.add(new IsfRegion(pv.getX() + x1, top, width2, height2, pv.getPageIndex(), pv.getX(),
							pv.getY()));
					if (map == null) {
						map = new HashMap<Integer, Float>();
					}
					// Maps each visible page index to its page x, handed to the controller with
					// the regions.
					map.put(pv.getPageIndex(), pv.getX());
					if (height2 > height1) {
						break;
					}
					pv = (PageView2) pv.getNextView();
					if ((pv != null) && (pv.getY() - y1 >= height1)) {
						pv = null;
					} else if (pv != null) {
						top = pv.getY();
					}

				}
				IsfRegion[] regionList = r.toArray(new IsfRegion[r.size()]);
				isfManager.setRegions(regionList, map);
			} else {
				// Bounds-only update: the rect follows scroll and zoom, while the regions and the
				// pending group stay as they are.
				float x = container.getScrollX();
				float y = container.getScrollY();
				float zoom = ((EWord) container).getZoom();
				overlayView.updateRect(-x, -y, zoom, zoom);
			}
		} else if (appType == 0) {
			// Sheet mode: sheet focus is turned off. Either flag refreshes the header offset, and
			// only updateSnapshot without updateScroll takes a new snapshot. The vertical scale is
			// divided by getWHScale.
			float zoom = (float) (view.getViewScale());
			SheetView sheetView = (SheetView) container.getParent();
			sheetView.setGainFocus(false);

			if (updateScroll) {
				isfManager.setOffset(sheetView.getRowHeaderWidth(),
						sheetView.getColumnHeaderHeight());
			} else if (updateSnapshot) {
				isfManager.setOffset(sheetView.getRowHeaderWidth(),
						sheetView.getColumnHeaderHeight());
				captureSnapshot(sheetView);
			}

			Point point = sheetView.getCurrViewOffsetXY();
			overlayView.updateRect(point.x, point.y, zoom, (float) (zoom / view.getWHScale()));

		} else if (appType == 2) {
			// Slide mode: the overlay follows the view's location and scale.
			float zoom = (float) view.getViewScale();
			Point2D location = view.getViewLocation();
			overlayView.updateRect((float) location.getX(), (float) location.getY(), zoom, zoom);
		}
		overlayView.postInvalidate();
	}

	/**
	 * 重新获取笔模型、图层
	 */
	public void refreshTarget() {
		// Reads view and model again from the mediator set by attach or attachTo, and clears the
		// selection.
		if (mediator == null) {
			return;
		}
		view = mediator.getView();
		model = mediator.getModel();
		mediator.deSelectAll(false);
	}

	/**
	 * 增加笔墨对象
	 */
	public void addObject2(int key, Object obj) {
		// Counterpart of removeObject. Without a cache it clears the deleted flag; with one it
		// adds the object to the list for key.
		if (objectsByType == null) {
			CopyPasteDialog.closeCopyPasteInstance();
			view.stopEdit();
			((EncodeInput) obj).getState().setDeleted(false);
			return;
		}
		List<Object> list = null;
		if (objectsByType != null) {
			list = objectsByType.get(key);
		}
		if (list == null) {
			return;
		}
		list.add(obj);
		refreshView();
	}

	public void release(boolean fullRelease) {
		// Acts only in slide-show mode. A full release recycles the host's bitmaps and drops it;
		// otherwise the tool goes to state 3.
		if (host != null) {
			if (fullRelease) {
				host.recycleBitmaps();
				host = null;
			} else {
				setStateType(3);
			}
			// Discards the edits of every IsfUndoManager in the shared table, not only this
			// manager's, and then empties the table.
			Hashtable<Integer, IsfUndoManager> ht = IsfUndoManager.getHashtable();
			if (ht != null) {
				for (Enumeration<IsfUndoManager> it = ht.elements(); it
						.hasMoreElements();) {
					IsfUndoManager undo = it.nextElement();
					undo.discardAllEdits();
				}
				ht.clear();
			}
			// Strokes not yet converted are released and removed; converted strokes keep their
			// shapes. The cache is then cleared and set to null.
			if (objectsByType != null) {
				Enumeration<Integer> r = objectsByType.keys();
				while (r.hasMoreElements()) {
					int key = r.nextElement();
					List<Object> list = objectsByType.get(key);
					int listsize = list == null ? 0 : list.size();
					for (int k = listsize - 1; k >= 0; k--) {
						EncodeInput object = ((EncodeInput) list.get(k));
						if (object != null && object.getState() != null
								&& object.getState().getShape() == null) {
							object.release();
							list.remove(k);
						}
					}
				}
				objectsByType.clear();
				objectsByType = null;
			}
		}
	}

	public void setOverlayVisible(boolean visible) {
		if (overlayView != null) {
			// The flag is stored as the view's skipNextDraw, and the view redraws.
			overlayView.skipNextDraw = visible;
			overlayView.postInvalidate();
		}
	}

	/**
	 * 关闭笔墨显示层
	 */
	public void dismiss(boolean clearData) {
		// Overlay mode (no host): the view is removed and released, then each type gets its editor
		// state back, such as sheet focus, the text caret and focus, or the slide outline.
		if (overlayView != null && host == null) {
			setOverlayVisible(true);
			if (frame != null) {
				frame.removeView(overlayView);
			}
			overlayView.release();
			overlayView = null;
			if (appType == 0) {
				SheetView sheetView = (SheetView) container.getParent();
				if (sheetView != null) {
					sheetView.setGainFocus(true);
				}
				MainApp.getInstance().actionEvent(584, Boolean.TRUE);
			} else if (appType == 1) {
				EWord docView = (EWord) container;
				if (docView != null) {
					docView.getCaret().setVisible(true);
					docView.getCaret().setPaused(false);
					docView.setFocusable(true);
					docView.setFocusableInTouchMode(true);
					docView.refresh();
					// Focus and the IME connection come back only when the ink is kept; a clearing
					// dismiss leaves them off.
					if (!clearData) {
						docView.requestFocus();
						docView.bInputConnect = true;
						InputMethodManager manager = (InputMethodManager) container
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (manager != null) {
							manager.restartInput(container);
						}
					}
				}
			} else if (appType == 2) {
				PgOutlineView outlineView = ((Presentation) model).getPresentationView()
						.getNormalView();
				outlineView.setAddButtonState(true);
				outlineView.outlineVisible = true;
				((SlideView) view).setAutoFitScale(false);
				((SlideView) view).invalidate();
			}
		} else if (overlayView == null && host != null) {
			release(true);
		}
		if (clearData) {
			// Clearing needs mediator, container and model. It saves the pen config, then empties
			// the stored ink of every sheet, of the text mediator, or of every slide. Afterwards
			// isfManager and isfState are null, so methods that use them, such as attach or
			// setTool, cannot be used on this manager any more.
			if (mediator != null && container != null && model != null) {
				isfState.saveToDb(); // 释放数据.
				if (appType == 0) {
					SheetView sheetView = (SheetView) container.getParent();
					if (sheetView != null) {
						SpreadsheetBook book = sheetView.getModel();
						int[] sheetIds = book.getSheetIDArray();
						for (int id = 0; id < sheetIds.length; id++) {
							Sheet sheet = (Sheet) book.getSheet(sheetIds[id]);
							if (sheet != null) {
								sheet.clearList();
							}
						}
					}
				} else if (appType == 1) {
					((WPShapeMediator) mediator).clearList();
				} else if (appType == 2) {
					int[] sides = ((Presentation) model).getSlideList();
					int len = sides == null ? 0 : sides.length;
					for (int j = 0; j < len; j++) {
						BasicSlide slide = ((Presentation) model).getSlideByCol(sides[j]);
						if (slide != null) {
							slide.clearList();
						}
					}
				}
				isfManager = null;
				InkPathBuilder.reset();
				isfState.clearPens();
				isfState = null;
			}
		}
	}

	public void scrollToRect(RectF rect, int slideNo) {
		// Text: rect is in document units and is scaled by zoom to scroll. Only when scrolling
		// succeeds does the caret move to the rect's top-left and the selection go to that model
		// position.
		if (rect != null
				&& (container != null && container instanceof EWord)) {
			EWord docView = (EWord) container;
			float zoom = docView.getZoom();
			Rectangle r = new Rectangle();
			r.setRect(rect.left * zoom, rect.top * zoom, rect.width() * zoom,
					rect.height() * zoom);
			if (docView.scrollRectToVisible(r, true)) {
				SelectionHandler caret = docView.getCaret();
				caret.moveTo2(rect.left * zoom,
						rect.top * zoom);
				boolean[] changePageStart = new boolean[]{true, true};
				long position = docView.getUI().getView()
						.viewToModel(rect.left, rect.top, changePageStart, false);
				docView.setProperty("editArea", 0);
				caret.updateSelection(position, changePageStart[0], false,
						false, false);
				// A full document refresh runs only when no overlay is showing.
				if (overlayView == null) {
					docView.refresh();
				}
			}
		} else if (slideNo != -1
				&& model instanceof Presentation) {
			if (((Presentation) model).getCurrentSlideIndex() != slideNo) {
				PUtilities.changeSlideNo((Presentation) model, slideNo);
				PgOutlineView outlineView = ((Presentation) model).getPresentationView()
						.getNormalView();
				outlineView.refreshNoteHint(true);
			} else if (overlayView != null) {
				isfManager.setDrawingsForPage(
						(List) ((Presentation) model).getSlide(slideNo).getList(), slideNo, false);
			}
			((SlideView) view).setAutoFitScale(true);
		} else if (model instanceof SSShapeObjectManager) {
			SheetView sheetView = (SheetView) container.getParent();
			Worksheet worksheet = sheetView.getActiveSheet();
			sheetView.postRangeUpdate(sheetView.getSheetViewModel().getZoomPercent(),
					rect);
			if (overlayView != null && worksheet instanceof Sheet) {
				refreshView();
			}
			return;
		} else {
			return;
		}
		refreshOverlay();
	}

	protected void postUndoEdit(UndoEdit2 e) {
		// Sends the edit to the model's undo listeners. For presentations, the outline view also
		// gets model event 107.
		if (model != null) {
			model.fireUndoableEditUpdate(e, null);
			if (appType == 2
					&& model instanceof Presentation) {
				ModelEvent event = new ModelEvent(this, 107);
				PgOutlineView ovi = ((Presentation) model).getPresentationView()
						.getNormalView();
				ovi.getOutlineView().modelChanged(event);
			}
		}
	}

	/**
	 * Pen state of a hosted slide show: 0 pen, 1 eraser, -1 neither (the show's own touch
	 * handling).
	 */
	public int getMode() {
		// State 3 is reported as -1 here, since getStateType maps every mode except 0 and 1 to -1.
		return host == null ? -1 : getStateType();
	}

	/**
	 * Starts drawing on the shown slide: pen tool, the slide's ink loaded for its index.
	 */
	public void startInk(BasicSlide slide, int slideIndex) {
		if (host == null || isfManager == null) {
			return;
		}
		// The host and controller must be set, by attachTo and not yet cleared by dismiss.
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
		setStateType(0);
		if (slide != null) {
			isfManager.setDrawingsForPage((List) slide.getList(), slideIndex, false);
		}
		refreshView();
	}

	/**
	 * Leaves drawing in the slide show; the ink stays on the slides. With discardUndo the ink
	 * steps can no longer be undone.
	 */
	public void stopInk(boolean discardUndo) {
		if (host == null) {
			return;
		}
		if (discardUndo) {
			release(false);
		} else {
			setStateType(3);
		}
		refreshView();
	}

	/** Ends the slide show's ink: the host is released. */
	public void clear() {
		release(true);
	}

	/**
	 * Returns the pen colour from getPenColor(true); every setBrush call here takes it as its
	 * second argument.
	 */
	public int getStrokeCount() {
		return getCount(true);
	}

	public int getCount(boolean dataState) {
		// Forwards dataState to getPenColor; getColorValue and getIsfColor use false and true.
		return isfState.getPenColor(dataState);
	}

	/**
	 * 获取笔名称
	 */
	public String getPenName() {
		return isfState.getPenColorString();
	}

	/**
	 * 获取当前笔型数组
	 */
	public int[] getPenArray() {
		return isfState.getAllPenColors();
	}

	/**
	 * 获取颜色值
	 */
	public int getColorValue() {
		return isfState.getPenColor(false);
	}

	/**
	 * 获取更新重绘视图
	 */
	public InkView getOverlayView() {
		return overlayView;
	}

	/**
	 * 获取视图标志
	 * 
	 * @return stateKey
	 */
	public int getViewId() {
		return stateKey;
	}

	/**
	 * Colour (ARGB) of the text-marking brush in use: highlight 7, underline 8 or strike 9, else
	 * the active pen.
	 */
	public int getMarkColor() {
		int type = isfManager != null ? isfManager.brushType : isfState.penType;
		PenSetting pen = isfState.penTable == null ? null : isfState.penTable.get(type);
		return pen != null ? pen.toArgb(false) : isfState.getPenColor(true);
	}

	public int getIsfColor() {
		return isfState.getPenColor(true);
	}

	/**
	 * 获取笔类型(0/1)
	 * 
	 * @return 0 或 1，其他情况返回 -1
	 */
	public int getStateType() {
		if (isfManager == null) {
			return -1;
		}
		// Only input modes 0 and 1 map to themselves; any other mode, such as the 3 set by
		// attachTo, gives -1.
		int mode = isfManager.getInputMode();
		if (mode == 0) {
			return 0;
		}
		if (mode == 1) {
			return 1;
		}
		return -1;
	}

	/**
	 * 获取笔型
	 */
	public int getTool() {
		return isfState.getPenType();
	}

	/**
	 * 得到笔墨管理器
	 * 
	 * @return 笔墨管理器
	 */
	public IsfDrawingController getIsfManager() {
		return isfManager;
	}

	/**
	 * 获取画笔宽度
	 */
	public int getWidth() {
		return isfState.getPenWidthIndex();
	}

	/**
	 * 缓存当前视图的笔墨对象
	 */
	protected void cacheObjects(List<Object> list) {
		// The first list cached for a stateKey stays in place: later lists for the same key and
		// null lists are ignored.
		if (list != null) {
			if (objectsByType == null) {
				objectsByType = new Hashtable<Integer, List<Object>>();
			} else if (objectsByType.get(stateKey) != null) {
				return;
			}
			objectsByType.put(stateKey, list);
		}
	}

	public void attachTo(SlideInkView target) {
		// Takes the same mediator, view, model, container and type as attach, but adds no overlay.
		// Pens are reset to type 4, the host gets the controller, and tool type 3 stays on until
		// startInk.
		if (isfManager == null || target == null) {
			return;
		}
		mediator = MainApp.getInstance().getActiveMediator();
		if (mediator == null) {
			return;
		}
		view = mediator.getView();
		model = mediator.getModel();
		container = view.getComponent();
		appType = view.getAppType();

		isfState.initPens();
		isfState.penType = 4;
		host = target;

		host.setIsfUtil(isfManager);
		isfManager.setBrush(isfState.penType, getStrokeCount(), getStrokeScale());
		isfManager.setToolType(3);
		target.setStateType(3);
	}

	/**
	 * Sorts strokes by descending y: compare returns 1 when o2 is lower. The y values 10, 50, 30
	 * come out 50, 30, 10. A null second item or a missing state counts as equal.
	 */
	private class StrokeYComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			EncodeInput strokes1 = (EncodeInput) o1;
			InkPenState state1 = strokes1.getState();
			InkPenState state2 = o2 == null ? null : ((EncodeInput) o2).getState();
			if (state1 != null && state2 != null) {
				float value = state2.getY()
						- state1.getY();
				if (value > 0) {
					return 1;
				} else if (value < 0) {
					return -1;
				}
			}
			return 0;
		}
	}

	/**
	 * Sorts stroke groups by their last stroke's y, largest first. An empty or null group counts
	 * as equal to any other.
	 */
	private class ListBottomComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			Object obj1 = o1;
			Object obj2 = o2;
			List<EncodeInput> lis1 = (List<EncodeInput>) obj1;
			List<EncodeInput> lis2 = (List<EncodeInput>) obj2;
			int num1 = lis1 == null ? 0 : lis1.size();
			int num2 = lis2 == null ? 0 : lis2.size();
			if (num1 == 0 || num2 == 0) {
				return 0;
			}
			EncodeInput strokes1 = lis1.get(num1 - 1);
			EncodeInput strokes2 = lis2.get(num2 - 1);
			InkPenState state1 = strokes1.getState();
			InkPenState state2 = strokes2.getState();
			float value = state1.getY() - state2.getY();
			if (value > 0) {
				return -1;
			} else if (value < 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
