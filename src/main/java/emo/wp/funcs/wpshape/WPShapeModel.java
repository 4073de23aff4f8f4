/*
 * Manages the shape objects anchored in a word-processing document. Each shape is stored in column
 * 49 of the document's aux sheet at a column index, and a shape leaf tagged with that index is
 * inserted into the text. A document position tracks that leaf's offset. Adding, inserting,
 * grouping and removing shapes keep these links and the mediator's layer list in step, wrapping
 * the work in an undo collection that closes with a shape-specific edit, several of which hold
 * before-and-after copies of aux-sheet cells (77,1) and (78,1). fireStateChangeEvent turns a
 * ShapeChangeEvent into a document change over the affected offsets, then saves, repaints anchors
 * and notifies the shape view. The mediator is fetched through the document's handler 2 on each
 * call, so the document must still be set.
 */
package emo.wp.funcs.wpshape;

import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import app.editor2.EditWordHolder;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.layout.LayoutManager;
import app.layout.BorderUtil;
import app.layout.LayoutContext;
import app.layout.ShapeLayout;
import app.layout.SimpleRootView;

import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;

import emo.commonkit.ShapeHelper;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.Group;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.EWord;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * 类职责：Word 的图形/锚点对象管理模型，负责对象增删、布局层、锚点定位和分组等组织动作。
 */
public class WPShapeModel implements ObjectManager, Comparator {

	/**
	 * Reused buffer that LayoutContext.collectShapes fills with column indices in getCurrentObjects.
	 * dispose sets it to null.
	 */
	private List<Integer> shapesInText = new ArrayList<Integer>();

	/**
	 * Every lookup of shapes, positions, attributes and handlers goes through this document;
	 * dispose sets it to null, after which those methods cannot run.
	 */
	private Document2 doc;

	/**
	 * Scratch list reused by getAllObjectsInText, created on first use with the shape count as
	 * capacity and cleared after each non-empty result, so it is empty between calls.
	 */
	private ArrayList<ShapeObject> vec;

	/**
	 * Last object ID handed out by getObjectID; the same value is written to aux-sheet cell
	 * (78,2), which is what the next call reads.
	 */
	private int shapeID;

	/**
	 * True only while group or ungroup runs. insertObject then neither starts nor ends its own
	 * undo collection and returns its bare ShapeEdit, so the grouping call's single collection
	 * takes in the group's insertion.
	 */
	private boolean isGroup;

	/**
	 * Only the document is stored; the mediator, the view and the undo manager are all reached
	 * from it later.
	 */
	public WPShapeModel(Document2 doc) {
		this.doc = doc;
	}

	/**
	 * Adds a shape that already sits in aux-sheet column i, so nothing is written to column 49
	 * here. Returns null when there is no view, and also when the document's undo flag is off.
	 * With flag true the page coordinate is left as it is and the resulting ShapeEdit is marked as
	 * a canvas edit.
	 */
	private UndoEdit2 addObject(int i, long offset, boolean fire, boolean flag) {
		SimpleTextView word = getWord();
		if (word == null) {
			return null;
		}
		UndoManager undoManager = word.getUndoManager();
		// Every document change made until endCollectEdit(2) below is gathered into one compound
		// edit, so the leaf insertion and position creation undo together.
		undoManager.startCollectEdit(2);
		WPShapeMediator mediator = getMediator();
		ShapeObject shapeObject = getShape(i);
		ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();

		AttributeSet2 inputAttributes = word.getInputAttrManager().getAttributesAt(offset);
		if (inputAttributes != null) {
			attributeSet.setAttributes(inputAttributes
					.getAttributes((Document2) doc));
			// These keys from the surrounding text's input attributes are not carried over to the
			// shape leaf.
			attributeSet.removeAttribute(-294);
			attributeSet.removeAttribute(16043);
			attributeSet.removeAttribute(16042);
		}
		STAttrStyleManager styleMgr = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		// Tagging the attribute set with column i is what links the inserted leaf back to this
		// shape; checkShapeOffset and getRangeObjects read the tag back with getAutoshape.
		styleMgr.setAutoshape(attributeSet, i);
		((WPDocument) doc).insertShapeLeaf(offset, attributeSet);
		// The returned position ID lets later code ask doc.getPosition for the leaf's current
		// offset after text edits move it.
		shapeObject.setPositionID(doc.createPosition(offset, true));
		if (!flag) {
			WPShapeUtil.setPageCoordinate(shapeObject, mediator, null);
		}
		shapeObject.setColumnNumber(i);
		shapeObject.setObjectID(getObjectID());
		shapeObject.setApplicationType(1);
		// The layer must be registered before the undo edit is built, because the ShapeEdit
		// records mediator.getLayerIndex(i).
		getMediator().addLayer(i);
		if (fire) {
			Object obj = ShapeChangeEvent.getEvent(mediator.getView(),
					shapeObject, true, 1);
			fireStateChangeEvent(obj);
		}
		ECompoundEdit edit = undoManager
				.endCollectEdit(2);
		// With undo on, reset is called on the collected compound and one ShapeEdit holding the
		// shape, column, layer index, offset and attributes is added to it; kind 1 is passed here,
		// while the public addObject for new shapes passes 0.
		if (doc.getUndoFlag()) {
			edit.reset();
			ShapeEdit objEdit = new ShapeEdit(shapeObject, i,
					mediator.getLayerIndex(i), mediator, 1,
					offset, attributeSet);
			if (flag) {
				objEdit.setCanvas(true);
			}
			edit.addEdit(objEdit);
			edit.end();
		} else {
			edit = null;
		}
		return edit;
	}

	/**
	 * Passing a null attribute set makes the public overload build the attributes from the
	 * character attributes at the offset.
	 */
	private UndoEdit2 addObject(ShapeObject shapeObject, long offset,
			boolean fire) {
		return addObject(shapeObject, offset, null, fire);
	}

	/*
	 * offset：指粘贴后开始对象插入点位置的重置。
	 */
	private UndoEdit2 addObjectForPaste(ShapeObject[] shapeObjects,
			long offset, boolean fire, boolean flag) {
		SimpleTextView word = getWord();
		if (word == null) {
			return null;
		}
		WPShapeMediator mediator = getMediator();
		// Layers are reset on the mediator before any pasted column is added with addLayer below.
		mediator.initLayer();

		DoorsSheet docAuxSheet = doc.getAuxSheet();
		Object column = ElementUtil.getObject(docAuxSheet, 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		Object objCount = ElementUtil.getObject(docAuxSheet, 78, 1);
		// Copies of cell (77,1) and the count in (78,1) are taken before anything changes, so
		// PasteObjectsEdit can put both back; the Integer count needs no copy.
		int[] oldIntArr = (int[]) auxSheetColumn77Arr.clone();
		Integer oldCount = (Integer) objCount;
		UndoManager undoManager = word.getUndoManager();
		undoManager.startCollectEdit(2);

		AttributeSet2 inputAttributes = null; // 获取输入属性
		ESimpleAttributeSet attributeSet = new ESimpleAttributeSet(); // 调整默认属性
		inputAttributes = word.getInputAttrManager().getAttributesAt(offset);
		if (inputAttributes != null) {
			attributeSet.setAttributes(inputAttributes
					.getAttributes((Document2) doc));
			attributeSet.removeAttribute(-294);
			attributeSet.removeAttribute(16042);
		}

		WPShapeUtil.insertShapeLeafs(word, (WPDocument) doc, offset,
				shapeObjects); // 向 文件中插入 ShapeLeaf

		ShapeObject shapeObject = null;
		for (int i = 0; i < shapeObjects.length; i++) {
			int columnIndex = shapeObjects[i].getColumnNumber();
			shapeObject = getShape(columnIndex);
			// offset++ gives each shape the next offset, matching the consecutive leaves inserted
			// above.
			shapeObject.setPositionID(doc.createPosition(offset++, true));
			if (!flag) {
				WPShapeUtil.setPageCoordinate(shapeObject, mediator, null);
			}
			shapeObject.setColumnNumber(columnIndex);
			shapeObject.setObjectID(getObjectID());
			shapeObject.setApplicationType(1);
			getMediator().addLayer(columnIndex);
		}
		// One change event is fired, for the last shape handled by the loop.
		if (fire) {
			Object obj = ShapeChangeEvent.getEvent(mediator.getView(),
					shapeObject, true, 1);
			fireStateChangeEvent(obj);
		}
		ECompoundEdit edit = undoManager
				.endCollectEdit(2);
		if (doc.getUndoFlag()) {
			edit.reset();
			// The arrays read again after the paste are cloned so the undo edit holds both states
			// independently of later changes to the sheet.
			Object auxSheetColumn77ArrTmp = ElementUtil.getObject(
					doc.getAuxSheet(), 77, 1);
			int[] auxSheetColumn77ArrNew = (int[]) ((int[]) auxSheetColumn77ArrTmp)
					.clone();
			Object objCountTmp = ElementUtil.getObject(doc.getAuxSheet(),
					78, 1);
			Integer newCount = (Integer) objCountTmp;

			UndoEdit2 shapeEdit = new ShapeEdit.PasteObjectsEdit(shapeObjects,
					mediator, oldIntArr, oldCount, auxSheetColumn77ArrNew,
					newCount);
			edit.addEdit(shapeEdit);
			edit.end();
		} else {
			edit = null;
		}
		return edit;
	}

	/**
	 * Scrolls the view to a shape's anchor before grouping or ungrouping. BorderUtil.modelToView
	 * gives the anchor box in unzoomed units, and each value is multiplied by the zoom before use:
	 * an anchor at x 100 with zoom 1.5 becomes view location x 150. A null shape does nothing.
	 */
	private void adjustViewLocationForGroupOrUngroup(ShapeObject shapeObject) {
		if (shapeObject == null) {
			return;
		}

		SimpleTextView word = getWord();
		long pos = word.getDocument()
				.getPosition(shapeObject.getPositionID());
		Rectangle rect = new Rectangle();
		BorderUtil.modelToView(pos, false, rect, word);

		float oldzoom = word.getZoom();
		rect.setBounds((int) (rect.x * oldzoom), (int) (rect.y * oldzoom),
				(int) (rect.width * oldzoom), (int) (rect.height * oldzoom));
		getMediator().getView(word).setViewLocation(
				new Point2D.Float(rect.x, rect.y));
	}

	/**
	 * Repairs a shape whose position no longer points at its own leaf. If the leaf at the position
	 * carries the shape's column tag, nothing changes. Otherwise every tagged leaf in the
	 * position's paragraph has its shape's position reset to that leaf's running offset; if the
	 * shape was not among them, the same pass runs over the whole area. If it is still not found,
	 * a new tagged leaf is inserted at the shape's position. Null document or shape, or a negative
	 * position, returns at once.
	 */
	protected static void checkShapeOffset(Document2 doc, ShapeObject so) {
		if (doc == null || so == null)
			return;
		long offset = doc.getPosition(so.getPositionID());
		if (offset < 0)
			return;
		STAttrStyleManager manager = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		Element2 leaf = doc.getLeaf(offset);
		if (leaf != null && manager.getAutoshape(leaf.getAttributes()) == so
				.getColumnNumber())
			return;

		Element2 parent = doc.getParagraph(offset);
		if (parent == null)
			return;
		DoorsSheet sheet = doc.getAuxSheet();
		long start = parent.getStartOffset(doc);
		// End offsets are exclusive, so end is the last offset inside the paragraph and the loop
		// stops at the first leaf starting past it.
		long end = parent.getEndOffset(doc) - 1;
		ElementCursor cursor = doc.getLeafPath(start);
		ElementCursor bottomLeft = cursor;
		boolean exist = false;
		// start is advanced by each leaf's length, so it always equals the current leaf's start
		// and is the value written into tagged shapes' positions.
		while (cursor != null && cursor.getStartOffset3() <= end) {
			Element2 current = cursor.getCurrent();
			int id = manager.getAutoshape(current.getAttributes());
			if (id >= 0) {
				// Column 49 of the aux sheet maps the tag read from the leaf back to its shape
				// object.
				ShapeObject temp = (ShapeObject) ElementUtil
						.getObject(sheet, 49, id);
				if (temp == so) {
					exist = true;
				}
				if (temp != null) {
					doc.setPosition(temp.getPositionID(), start);
				}
			}
			start += current.getLength(doc);
			cursor = cursor.next();
			if (cursor != null) {
				bottomLeft = cursor;
			}
		}
		// cursor.next() returns null at the end, so bottomLeft holds the last non-null cursor,
		// which is the one passed to recycle.
		ElementCursor.recycle(bottomLeft);

		if (exist)
			return;

		// 在整个区域内按段落逐个检查叶子，偏移从区域起点累计
		start = doc.getAreaStartOffset(offset);
		// start is set once to the area start and then only grows by leaf lengths across all
		// paragraphs, so it keeps tracking each leaf's offset through the whole area.
		end = doc.getAreaEndOffset(offset) - 1;
		cursor = doc.getParagraphPath(start);
		ElementCursor lastParagraph = cursor;
		while (cursor != null && cursor.getStartOffset3() <= end) {
			parent = (Element2) cursor.getCurrent();
			long paraStart = parent.getStartOffset(doc);
			ElementCursor.recycle(bottomLeft);
			ElementCursor leafCursor = doc.getLeafPath(paraStart);
			long paraEnd = parent.getEndOffset(doc) - 1;
			bottomLeft = leafCursor;
			while (leafCursor != null && leafCursor.getStartOffset3() <= paraEnd) {
				Element2 current = leafCursor.getCurrent();
				int id = manager.getAutoshape(current.getAttributes());
				if (id >= 0) {
					ShapeObject temp = (ShapeObject) ElementUtil
							.getObject(sheet, 49, id);
					if (temp == so) {
						exist = true;
					}
					if (temp != null) {
						doc.setPosition(temp.getPositionID(), start);
					}
				}
				start += current.getLength(doc);
				leafCursor = leafCursor.next();
				if (leafCursor != null) {
					bottomLeft = leafCursor;
				}
			}
			ElementCursor.recycle(bottomLeft);
			cursor = cursor.next();
			if (cursor != null) {
				lastParagraph = cursor;
			}
		}
		ElementCursor.recycle(lastParagraph);
		if (exist)
			return;
		// Reached only when no leaf in the area carries this shape's column, so a fresh leaf with
		// just the column tag is inserted.
		ESimpleAttributeSet attr = new ESimpleAttributeSet();
		manager.setAutoshape(attr, so.getColumnNumber());
		long offset2 = doc.getPosition(so.getPositionID());
		long end2 = doc.getAreaEndOffset(offset2);
		// A position past the area end is pulled back inside it: with area end 500 and position
		// 520, the leaf goes in at 499.
		if (offset2 > end2) {
			offset2 = end2 - 1;
		}
		doc.insertShapeLeaf(offset2, attr);
		doc.setPosition(so.getPositionID(), offset2);
	}

	/**
	 * Runs the single-shape check on each element in order; a null array is ignored and null
	 * elements return at once in the single version.
	 */
	protected static void checkShapeOffset(Document2 doc,
			ShapeObject[] shapeObjects) {
		if (shapeObjects == null)
			return;
		for (int i = 0; i < shapeObjects.length; i++) {
			checkShapeOffset(doc, shapeObjects[i]);
		}
	}

	/**
	 * Builds a shape list for type 0 (all), 1 (layout type 6 and not in the excluded area type), 2
	 * (layout type other than 6), 3 (anchored in area type 0) or 4 (anchored in any other area
	 * type). Column indices come from the first count entries of cell (77,1), with count taken
	 * from (78,1). Returns null when the sheet or those cells are missing or nothing matches,
	 * never an empty array. Synchronized because the shared vec buffer is filled and cleared here.
	 */
	private synchronized ShapeObject[] getAllObjectsInText(int type) {
		if (doc == null || doc.getAuxSheet() == null) {
			return null;
		}
		DoorsSheet sheet = doc.getAuxSheet();
		Object column = ElementUtil.getObject(sheet, 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		if (auxSheetColumn77Arr == null) {
			return null;
		}
		Object objCount = ElementUtil.getObject(sheet, 78, 1);
		if (objCount == null) {
			return null;
		}
		int count = (Integer) objCount;
		if (vec == null) {
			vec = new ArrayList<ShapeObject>(count);
		}
		ShapeObject obj = null;
		for (int i = 0; i < count; i++) {
			obj = getShape(auxSheetColumn77Arr[i]);
			if (obj != null) {
				if (type == 0) { // 获取所有对象
					vec.add(obj);
				} else if (type == 1) { // 获取 在文本流的所有对象
					if (obj.getLayoutType() != 6) {
						continue;
					} else {
						long start = doc
								.getPosition(obj.getPositionID());
						long mode = ElementFactory.getAreaType(start);
						// Objects whose anchor lies in the area type given by this constant are
						// left out of type 1.
						if (mode == 5764607523034234880L) {
							continue;
						}
					}
					vec.add(obj);
				} else if (type == 2) { // 获取页面布局模式的所有对象
					if (obj.getLayoutType() == 6) {
						continue;
					}
					vec.add(obj);
				} else if (type == 3) { // 获取tab键所有对象
					long offset = doc.getPosition(obj.getPositionID());

					long mode2 = ElementFactory.getAreaType(offset);
					if (mode2 == 0L) {
						// Layout-type-6 objects that canConsiderAsPic accepts are skipped for tab
						// navigation in both types 3 and 4.
						if ((obj.getLayoutType() == 6)
								&& WPShapeUtil.canConsiderAsPic(obj)) {
							continue;
						}

						// Document type 6 keeps only objects in the caret's current area, type 7
						// drops objects in another area, and other types keep every object that
						// reaches this point.
						if (TextControl.getDocType(doc) == 6) {
							if (SelectionOps
									.isInCurrentArea(getWord(), offset, true)) {
								vec.add(obj);
							}
						} else if (TextControl.getDocType(doc) == 7) {
							if (!SelectionOps.isInOtherArea(getWord(),
									offset)) {
								vec.add(obj);
							}
						} else {
							vec.add(obj);
						}
					}
				} else if (type == 4) {
					if (ElementFactory.getAreaType(doc.getPosition(obj
							.getPositionID())) != 0L) {
						if ((obj.getLayoutType() == 6)
								&& WPShapeUtil.canConsiderAsPic(obj)) {
							continue;
						}
						vec.add(obj);
					}
				}
			}
		}
		if (vec.size() == 0) {
			return null;
		} else {
			// A zero-length array lets toArray allocate one of exactly the right size, and vec is
			// cleared so the next call starts empty.
			ShapeObject[] array = new ShapeObject[] {};
			ShapeObject[] objects = vec.toArray(array);
			vec.clear();
			return objects;
		}
	}

	/**
	 * Reached through the mediator each time; several callers check the result for null before
	 * use.
	 */
	private SimpleTextView getWord() {
		WPShapeMediator mediator = getMediator();
		return mediator.getWord();
	}

	/**
	 * Writes each shape to the aux sheet so it is saved with the document. The listed event types
	 * skip saving entirely, as does a null array. A shape that has a top object is saved through
	 * that top object instead. Object type 23 uses style ID 65 and every other type uses 49. The
	 * last justSave argument is true only for event type 2.
	 */
	private void instanceSave(ShapeObject[] objects, int eventType) {
		if (objects == null
				|| eventType == 141
				|| eventType == 101
				|| eventType == 102
				|| eventType == 10000
				|| eventType == 142
				|| eventType == 144
				|| eventType == 146) {
			return;
		}

		DoorsSheet sheet = doc.getAuxSheet();
		int styleID;
		for (ShapeObject shapeObject : objects) {
			ShapeObject master = ShapeHelper.getTopObject(shapeObject);
			if (master != null) {
				shapeObject = master;
			}
			// Type 23 objects are saved with style ID 65; every other type uses 49.
			if (shapeObject.getObjectType() == 23) {
				styleID = 65;
			} else {
				styleID = 49;
			}
			int columnIndex = shapeObject.getColumnNumber();

			shapeObject.justSave(sheet.getParent().getMainSave(), sheet,
					styleID, columnIndex,
					eventType == 2, -1);

			// 触发Document的保存
			sheet.mustSave(true);
		}
	}

	/**
	 * Only the first element is tested; null or empty arrays give false.
	 */
	private boolean objectsIsInLink(ShapeObject[] objects) {
		if (objects != null && objects.length > 0) {
			if (ShapeHelper.isLinked(objects[0])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints the 24 by 24 anchor mark that sits just left of a shape's anchor point, and for
	 * event types 103 and 143 also the old mark when it moved. Layout type 6 shapes draw no mark
	 * and return at once, as does an anchor with no leaf view. Example: anchor x 100 at zoom 2
	 * gives x1 = 200 - 24 = 176, then the leaf view's zoomed x is added.
	 */
	private void paintAnchorImmed(ShapeObject shapeObject,
			SimpleTextView word, int eventType) {
		if (shapeObject == null || shapeObject.getLayoutType() == 6) {
			return;
		}
		float zoom = word.getZoom();
		long offset = doc.getPosition(shapeObject.getPositionID());
		long oldOffset = shapeObject.getOldOffset();
		LayoutView view = BorderUtil.getLeafView(word, offset, false);
		if (view == null) {
			return;
		}
		Point2D shapeCoord = ShapeLayout.getAnchorPoint(word, view,
				shapeObject, offset);
		double x1,x2;
		int y1,y2;
		Point2D oldShapeCoord = null;
		if (eventType == 103
				|| eventType == 143) {
			// For moves, the old anchor point is computed from the stored old offset, with one
			// added when the old offset lies after the current one.
			offset = oldOffset > offset ? oldOffset + 1 : oldOffset;
			oldShapeCoord = ShapeLayout.getAnchorPoint(word, view,
					shapeObject, offset);
		}

		x1 = shapeCoord.getX();
		y1 = (int) (shapeCoord.getY() * zoom);

		x1 = (int) (x1 * zoom) - 24;

		// The old mark is repainted only when its point differs from the new one and a leaf view
		// exists at the old offset.
		if (oldShapeCoord != null && !oldShapeCoord.equals(shapeCoord)) {
			x2 =  oldShapeCoord.getX();
			y2 = (int) (oldShapeCoord.getY() * zoom);
			LayoutView oldView = BorderUtil.getLeafView(word, oldOffset, false);
			x2 = (int) (x2 * zoom) - 24;
			if (oldView != null) {
				word.repaint((int) x2 + (int) (oldView.getX() * zoom),
						y2 + (int) (oldView.getY() * zoom), 24, 24);
			}
		}

		word.repaint((int) x1 + (int) (view.getX() *	zoom),
				y1 + (int) (view.getY() * zoom), 24, 24);
	}

	/**
	 * Asks the link info of the aux sheet's parent to delete the shape's linked data and returns
	 * the undo edit it gives back.
	 */
	private UndoEdit2 removeAdjust(ShapeObject shapeObject) {
		DoorsSheet docAuxSheet = (DoorsSheet) doc.getAuxSheet();
		UndoEdit2 edit = docAuxSheet.getParent().getLinkInfo()
				.deleteLinkedObject(docAuxSheet, shapeObject);
		return edit;
	}

	/**
	 * Batches leaf removals so adjacent leaves go in one removeShapeLeaf call. It relies on
	 * callers passing offsets in descending order. With offsets 12, 11, 10 and totalSize 3: the
	 * first call sets the range to [12,13), the next two extend the start to 11 and 10, and the
	 * last call removes 3 characters from 10. A non-adjacent offset first removes the pending
	 * range and then starts a new one. The AW handler is asked before each removal, while the
	 * range still exists, and is told afterwards only when havTextObjFunc is true.
	 */
	private void removeShapeLeafByOptimum(int currentIndex, int totalSize,
			long offset, boolean havTextObjFunc) {
		if (removeStart != -1 || removeEnd != -1) {
			if (offset == removeStart - 1) {
				removeStart = offset;
			} else {
				AWHandler handler = (AWHandler) doc
						.getHandler(21);
				boolean flag = handler.isNeedHandlerRemoved(removeStart,
						removeEnd - removeStart);
				doc.removeShapeLeaf(removeStart, removeEnd
						- removeStart);
				if (flag && havTextObjFunc) {
					handler.handlerAfterRemoved(getWord(), offset, 1);
				}
				removeStart = offset;
				removeEnd = offset + 1;
			}
		} else {
			removeStart = offset;
			removeEnd = offset + 1;
		}
		// The last index always flushes whatever is pending and resets both fields to -1, so no
		// range leaks into the next batch.
		if (currentIndex == totalSize - 1) {
			AWHandler handler = (AWHandler) doc
					.getHandler(21);
			boolean flag = handler.isNeedHandlerRemoved(removeStart, removeEnd
					- removeStart);
			doc.removeShapeLeaf(removeStart, removeEnd
					- removeStart);
			if (flag && havTextObjFunc) {
				handler.handlerAfterRemoved(getWord(), offset, 1);
			}
			removeStart = -1;
			removeEnd = -1;
		}
	}

	/**
	 * Pending half-open range [removeStart, removeEnd) of shape leaves waiting for removal, shared
	 * by removeShapeLeafByOptimum and removeObjects; both are -1 when nothing is pending.
	 */
	long removeStart = -1;
	long removeEnd = -1;

	/**
	 * Removes one leaf, asking the AW handler before the removal and calling its after-removal
	 * hook only when it said so.
	 */
	private void remveShapeLeaf(Document2 doc, SimpleTextView word, long offset) {
		AWHandler handler = (AWHandler) doc
				.getHandler(21);
		boolean flag = handler.isNeedHandlerRemoved(offset, 1);
		doc.removeShapeLeaf(offset);
		if (flag) {
			handler.handlerAfterRemoved(word, offset, 1);
		}
	}

	/**
	 * Writes a shape into aux-sheet column 49 at columnIndex, with the sheet's save flag off
	 * during the write and restored to its earlier value afterwards. While a hyperlink paste is
	 * pending with paste attributes, the shape first receives the hyperlink pointer read from key
	 * 32728 of those attributes. A null shape clears the column.
	 */
	private void setShape(int columnIndex, ShapeObject shape) {
		// 设置过程中暂时关闭 AuxSheet 的保存标记，完成后恢复
		DoorsSheet docAuxSheet = (DoorsSheet) doc.getAuxSheet();
		boolean b = docAuxSheet.getSaveFlag();
		docAuxSheet.setSaveFlag(false);

		// 粘贴超链接功能
		if (shape != null && PasteLinkHelper.getHyperLink() != null) {
			if (PasteLinkHelper.getPasteAttributes() != null) {
				STAttrStyleManager styleMgr = (STAttrStyleManager) doc
						.getAttributeStyleManager();
				shape.setHyperLinkPointer(styleMgr.getAttribute(
						PasteLinkHelper.getPasteAttributes().getOtherAttr(),
						32728));
			}
		}
		ElementUtil.setObject(doc, docAuxSheet, 49, columnIndex, shape);

		docAuxSheet.setSaveFlag(b);
	}

	/**
	 * Sorts in place with compare, so the shape with the largest current offset comes first; null
	 * or empty arrays are left alone.
	 */
	private void sortShapes(ShapeObject[] shapeObject, Document2 doc) {
		if (shapeObject != null && shapeObject.length > 0) {
			Arrays.sort(shapeObject, this);
		}
	}

	/**
	 * Adds the shape already stored in this column at the mediator's insert offset, without firing
	 * an event.
	 */
	public UndoEdit2 addObject(int columnIndex) {
		return addObject(columnIndex, getMediator()
				.getInsertObjectOffset(getShape(columnIndex)), false, false);
	}

	/**
	 * Same as above but at the given offset, and the change event is fired.
	 */
	public UndoEdit2 addObject(int columnIndex, long offset) {
		return addObject(columnIndex, offset, true, false);
	}

	/**
	 * Mediator's insert offset, with the caller choosing whether to fire the event.
	 */
	public UndoEdit2 addObject(int columnIndex, boolean fire) {
		return addObject(columnIndex, getMediator()
				.getInsertObjectOffset(getShape(columnIndex)), fire, false);
	}

	/**
	 * Adds a new shape at the offset the mediator picks for it and fires the change event.
	 */
	@Override
	public UndoEdit2 addObject(ShapeObject shapeObject) {
		return addObject(shapeObject, getMediator()
				.getInsertObjectOffset(shapeObject));
	}

	public UndoEdit2 addObject(ShapeObject shapeObject, long offset) {
		return addObject(shapeObject, offset, true);
	}

	/**
	 * Adds a new shape in the first column past the current count: with columns 0 to 4 in use it
	 * goes into column 5. When attributeSet is null, the character attributes at the offset are
	 * copied with six keys removed. Returns null without a view. Returns the collected compound
	 * edit, which stays null when the view has no undo manager; a ShapeEdit of kind 0 is added to
	 * it only when undo is on.
	 */
	public UndoEdit2 addObject(ShapeObject shapeObject, long offset,
			ESimpleAttributeSet attributeSet, boolean fire) {
		SimpleTextView word = getWord();
		if (word == null) {
			return null;
		}
		UndoManager undoManager = word.getUndoManager();
		ECompoundEdit edit = null;
		if (undoManager != null) {
			undoManager.startCollectEdit(2);
		}
		WPShapeMediator mediator = getMediator();
		int columnIndex = getShapeCount();
		setShape(columnIndex, shapeObject);

		if (attributeSet  == null) {
			attributeSet = new ESimpleAttributeSet();
			AttributeSet2 attributeSet2 = word.getCharacterAttributes(offset);
			if (attributeSet2 != null) {
				LayoutManager.getInstance().updateAttrs(attributeSet2, doc);
				attributeSet.setAttributes(attributeSet2
						.getAttributes((Document2) doc));
				attributeSet.removeAttribute(-294);
				attributeSet.removeAttribute(16043);
				attributeSet.removeAttribute(-141);
				attributeSet.removeAttribute(32733);
				attributeSet.removeAttribute(-287);
				attributeSet.removeAttribute(16042);
			}
		}

		STAttrStyleManager styleMgr = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		styleMgr.setAutoshape(attributeSet, columnIndex);
		AWHandler handler = (AWHandler) doc
				.getHandler(21);
		// The AW handler is given a one-character string with code 8 and the leaf's attributes
		// before the leaf goes in.
		handler.handlerBreak(word, offset, String.valueOf((char) 8), attributeSet);
		((WPDocument) doc).insertShapeLeaf(offset, attributeSet);
		shapeObject.setPositionID(doc.createPosition(offset, true));
		WPShapeUtil.setPageCoordinate(shapeObject, mediator, null);
		shapeObject.setColumnNumber(columnIndex);
		shapeObject.setObjectID(getObjectID());
		shapeObject.setApplicationType(1);
		getMediator().addLayer(columnIndex);
		// 如果是墨迹那么不发图形绘制事件
		if (!(ShapeHandleUtil.isInkMarkLine(shapeObject) && shapeObject
				.getObjectType() == 1001)) {
			Object obj = ShapeChangeEvent.getEvent(mediator.getView(),
					shapeObject, true, 1);
			fireStateChangeEvent(obj, fire);
		}
		if (undoManager != null) {
			edit = undoManager.endCollectEdit(2);
		}
		if (doc.getUndoFlag() && edit != null) {
			edit.reset();
			edit.addEdit(new ShapeEdit(shapeObject, columnIndex, mediator
					.getLayerIndex(columnIndex), mediator, 0,
					offset, attributeSet));
			edit.end();
		}
		return edit;
	}

	
/**
 * Paste with no event, and with page coordinates set for every pasted shape.
 */
public UndoEdit2 addObjectForPaste(ShapeObject[] objs, long offset) {
	return addObjectForPaste(objs, offset, false, false);
}
	

	public UndoEdit2 addObjectNoFire(ShapeObject shapeObject) {
		return addObject(shapeObject, getMediator().getInsertObjectOffset(
				shapeObject), false);
	}

	/**
	 * Same as addObjectNoFire except the offset comes from the mediator's getInsertObjectOffset1.
	 */
	public UndoEdit2 addObjectNoFire1(ShapeObject shapeObject) {
		return addObject(shapeObject, getMediator().getInsertObjectOffset1(
				shapeObject), false);
	}

	public UndoEdit2 addObjectToModel(ShapeObject shapeObject,
			long offset) {
		return addObject(shapeObject, offset);
	}

	public UndoEdit2 addObjectToModel(ShapeObject shapeObject,
			long offset, boolean fire) {
		return addObject(shapeObject, offset, fire);
	}

	/**
	 * Adds shapes at positions given by their own x and y plus a view location. The location is
	 * divided by zoom first: location (300,150) at zoom 1.5 gives gaps (200,100), so a shape at
	 * (10,20) is mapped from model point (210,120) to a text offset. Negative offsets become 0
	 * before WPShapeUtil.adjustOffset. Columns are consecutive from the current count. A null
	 * array returns null.
	 */
	public UndoEdit2 addObjects(WPShapeMediator mediator, SimpleTextView word,
			Point2D location, ShapeObject[] shapeArr) {
		if (shapeArr != null) {
			UndoManager undoManager = word.getUndoManager();
			undoManager.startCollectEdit(2);
			int columnIndex = getShapeCount() - 1;
			ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();
			AttributeSet2 attrSet2 = word.getInputAttributes();
			if (attrSet2 != null) {
				LayoutManager.getInstance().updateAttrs(attrSet2, (Document2) doc);
				attributeSet.setAttributes(attrSet2
						.getAttributes((Document2) doc));
				attributeSet.removeAttribute(-294);
				attributeSet.removeAttribute(16042);
			}
			STAttrStyleManager styleMgr = (STAttrStyleManager) doc
					.getAttributeStyleManager();
			// The collection is closed before the loop, so ShapeEdits are added straight into the
			// returned compound, which is then closed with end.
			ECompoundEdit edit = undoManager
					.endCollectEdit(2);

			float zoom = word.getZoom();
			float xGap = (float) (location.getX() / zoom);
			float yGap = (float) (location.getY() / zoom);
			for (int i = 0; i < shapeArr.length; i++) {
				columnIndex = columnIndex + 1;
				setShape(columnIndex, shapeArr[i]);
				styleMgr.setAutoshape(attributeSet, columnIndex);
				long offset = BorderUtil.viewToModel(word,
						shapeArr[i].getX() + xGap,
						shapeArr[i].getY() + yGap);
				if (offset < 0) {
					offset = 0;
				}
				offset = WPShapeUtil.adjustOffset((Document2) doc, offset);
				((WPDocument) doc).insertShapeLeaf(offset, attributeSet);
				shapeArr[i].setPositionID(doc.createPosition(offset, true));
				WPShapeUtil.setPageCoordinate(shapeArr[i], mediator, null);
				shapeArr[i].setColumnNumber(columnIndex);
				shapeArr[i].setObjectID(getObjectID());
				shapeArr[i].setApplicationType(1);
				mediator.addLayer(columnIndex);
				if (doc.getUndoFlag())
					edit
							.addEdit(new ShapeEdit(shapeArr[i], columnIndex,
									mediator.getLayerIndex(columnIndex),
									mediator, 0, offset,
									attributeSet));
			}
			if (edit != null) {
				edit.end();
			}
			return edit;
		}
		return null;
	}

	/**
	 * No listeners are kept; change events go directly to the shape view in fireStateChangeEvent.
	 */
	@Override
	public void addStateChangeListener(StateChangeListener l) {
	}

	@Override
	public Object call(int arg0, Object arg1) {
		return null;
	}

	protected void changePositionType(ShapeObject shapeObject) {

	}

	/**
	 * Orders shapes by descending current offset: positions 10 and 30 give 30 - 10 = 20 > 0, so
	 * the shape at 10 sorts after the one at 30. Only the sign of the long difference is returned,
	 * so large offsets cannot overflow an int result.
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		ShapeObject obj1 = (ShapeObject) arg0;
		ShapeObject obj2 = (ShapeObject) arg1;
		long p1 = doc.getPosition(obj1.getPositionID());
		long p2 = doc.getPosition(obj2.getPositionID());
		long result = p2 - p1;
		if (result > 0) {
			return 1;
		}
		if (result < 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Any later call that reads the document or the shapesInText buffer will fail, so no further
	 * calls should reach this model.
	 */
	public void dispose() {
		doc = null;
		shapesInText = null;
	}

	@Override
	public void fireStateChangeEvent(Object gevent) {
		fireStateChangeEvent(gevent, true);
	}

	/**
	 * Runs in order: pick the objects, notify the document over their offset range, save them,
	 * repaint anchors, notify the shape view, then fire ruler and status-bar events. For most
	 * event types, a first source shape with a top object is replaced by that top object, and
	 * non-null link objects from the event are added to the saved set. The document is notified
	 * for every event type except 141. If the first saved object has no position, the method
	 * returns early, before saving or repainting.
	 */
	public void fireStateChangeEvent(Object obj, boolean fireEvent) {

		if (!(obj instanceof ShapeChangeEvent))
			return;
		ShapeChangeEvent event = (ShapeChangeEvent) obj;
		SimpleTextView word = getWord();
		int actionType = event.getEventType();
		GraphicsMediator mediator = getMediator();
		ShapeObject[] shapeObjects = event.getSourceObjects();
		// 需要保存的对象，包含联动元素
		ShapeObject[] saveObjects = shapeObjects;
		boolean isWordDocument = (word.getDocument() instanceof WPDocument);
		long start2 = -1;
		// 增加联动元素的处理
		if (shapeObjects != null
				&& shapeObjects.length > 0
				&& actionType != 101
				&& actionType != 102
				&& actionType != 10000
				&& actionType != 144
				&& actionType != 146
				&& shapeObjects[0].getObjectType() != 23) {
			// start2 remembers where the original linked member sits, so the document range below
			// still covers it after the top object replaces it.
			ShapeObject sObject = ShapeHelper.getTopObject(shapeObjects[0]);
			if (sObject != null) { // 联动对象情况
				start2 = doc.getPosition(shapeObjects[0]
						.getPositionID());
				shapeObjects = new ShapeObject[1];
				shapeObjects[0] = sObject;
			}
			saveObjects = shapeObjects;
			ShapeObject[] linkObjects = event.getLayoutObjForLink();
			if (linkObjects != null) {
				Vector<ShapeObject> vect = new Vector<ShapeObject>();
				for (int i = 0; i < linkObjects.length; i++) {
					if (linkObjects[i] != null) {
						vect.add(linkObjects[i]);
					}
				}
				if (vect.size() > 0) {
					linkObjects = vect.toArray(new ShapeObject[] {});
					ShapeObject[] struct = new ShapeObject[shapeObjects.length
							+ linkObjects.length];
					System.arraycopy(shapeObjects, 0, struct, 0,
							shapeObjects.length);
					System.arraycopy(linkObjects, 0, struct,
							shapeObjects.length, linkObjects.length);
					saveObjects = struct;
				}
			}
			if (actionType != 141) {
				WPDocument wpdoc = (WPDocument) getDocument();
				long position = wpdoc.getPosition(saveObjects[0]
						.getPositionID());
				// Only event type 2 with fireEvent false and a known old offset notifies the
				// document, at that single old offset; every case here returns before saving or
				// repainting.
				if (position < 0) {// 当前的sturcture已经被删除
					long offset = saveObjects[0].getOldOffset();
					if (offset >= 0 && !fireEvent
							&& actionType == 2) {
						wpdoc.fireShapeChangeEvent(offset, offset,
								linkObjects, actionType);
						return;
					}
					return;
				}
				// end starts at the area start, and the loop widens [start,end] to cover each
				// object's old and current offsets. Example: A old 20 now 25, B no old offset and
				// now 10 gives [10,25].
				long start = wpdoc.getAreaStartOffset(position);
				long end = start;
				for (int j = 0; j < saveObjects.length; j++) {
					int seqID = saveObjects[j].getPositionID();
					long startTmp;
					if (saveObjects[j].getOldOffset() < 0) {
						startTmp = wpdoc.getPosition(seqID);
					} else {
						startTmp = saveObjects[j].getOldOffset();
					}
					long endTmp = wpdoc.getPosition(seqID);

					if (j == 0) {
						start = startTmp;
					}
					if (startTmp < start) {
						start = startTmp;
					}
					if (endTmp < start) {
						start = endTmp;
					}
					if (startTmp > end) {
						end = startTmp;
					}
					if (endTmp > end) {
						end = endTmp;
					}
				}
				// The range end is clamped to the end of the area containing start.
				if (end > wpdoc.getAreaEndOffset(start)) {
					end = wpdoc.getAreaEndOffset(start);
				}
				try {
					if (shapeObjects.length > 0) {
						for (int i = 0; i < shapeObjects.length; i++) {
							// For layout type 5 on event 103 or 143, repainting is switched off
							// during the notification; the finally block switches it on again in
							// every case.
							if (shapeObjects[i].getLayoutType() == 5
									&& (actionType == 103 || actionType == 143)) {
								word.setIsNeedRepaint(false);
								break;
							}
						}
					}
					if (fireEvent) {
						word.stopViewEvent();
					}

					// This leaves start as the smaller of start and start2, and start2 as the
					// larger of end and start2: with range [10,25] and start2 5 the document gets
					// [5,25]; with start2 40 it gets [10,40].
					if (start2 != -1) {
						if (start > start2) {
							start = start2;
						}
						if (end > start2) {
							start2 = end;
						}
					} else {
						start2 = end;
					}
					wpdoc.fireShapeChangeEvent(start, start2, linkObjects,
							actionType);
					// View events stopped above restart only in mark-rubber mode, outside ink
					// marking, or when the event asks for revalidation; otherwise they stay
					// stopped.
					if (fireEvent ) {
						if (mediator.getMarkRubberMode()
								|| !mediator.isInkMark()
								|| event.shouldRevalidate())
							word.startViewEvent();
					}
				} finally {
					word.setIsNeedRepaint(true);
				}
			}
		}

		instanceSave(saveObjects, actionType);

		boolean flag1 = false;
		// 更新锚点
		if (shapeObjects != null
				&& (actionType == 101
						|| actionType == 102
						|| actionType == 103 || actionType == 143)) {
			for (int i = 0; i < shapeObjects.length; i++) {
				// A moved text object whose root view has child views sets flag1, which sends this
				// event to updateAllViews instead of the shape view.
				if ((actionType == 103 || actionType == 143)
						&& (shapeObjects[i].getDataByPointer()) instanceof TextObject) {
					SimpleRootView view = ((TextObject) shapeObjects[i]
							.getDataByPointer()).getView();
					if (view != null && view.getChildViews() != null
							&& view.getChildViews().getSize() > 0) {
						flag1 = true;
					}
				}
				paintAnchorImmed(shapeObjects[i], word,
						actionType);
			}
			// Adds and deletes also repaint using the caret's index, mode and selection count.
			if (actionType == 101
					|| actionType == 102) {

				SelectionHandler handler = word.getCaret();
				word.repaint(handler.getCaretIndex() - 1,
						handler.getCaretMode(), 2,
						handler.getSelectionCount());
			}
		}
		if (actionType != 10
				&& actionType != 11
				&& (actionType != 104 || !objectsIsInLink(shapeObjects))
				&& !flag1) {
			// Exceptions from the shape view are caught and ignored, so the ruler and status-bar
			// events below still fire.
			try {
				((WPShapeView) mediator.getView()).stateChanged(event);
			} catch (Exception e) {
			}
		} else {
			// 刷新文档显示&图形绘制及属性
			updateAllViews(null);
		}
		// When this view is not active, the ruler and status-bar events go to the edit-word
		// holder's last word, if a holder exists.
		if (!word.isActive()) {
			EditWordHolder ew = TextControl.getEditWordHolder(word);
			if (ew != null) {
				word = ew.getLastWord();
			}
		}

		word.fireRulerEvent();
		word.fireStatusBarEvent(false); 
	}

	/**
	 * Null edits are ignored; an EWord view also gets its show-layout flag set after the edit is
	 * posted.
	 */
	@Override
	public void fireUndoableEditUpdate(UndoEdit2 edit, String s) {
		if (edit != null) {
			SimpleTextView word = getWord();
			word.fireUndoableEditUpdate(edit,s);
			if(word instanceof EWord){
				((EWord)word).setShowLayoutFlag();
			}
		}
	}

	/**
	 * The mark-layer argument is not consulted; every stored shape is returned, or null when there
	 * is none.
	 */
	@Override
	public ShapeObject[] getAllObjects(boolean isMarkLayer) {
		return getAllObjectsInText(0);
	}

	/**
	 * Type 3 lists body-text shapes and is used outside header/footer editing; type 4 lists shapes
	 * anchored elsewhere and is used while editing headers or footers.
	 */
	@Override
	public synchronized ShapeObject[] getAllObjectsForTabAction() {
		SimpleTextView word = getWord();
		if (word == null) {
			return null;
		}
		if (!word.getHFEditing()) {
			return getAllObjectsInText(3);
		} else {
			return getAllObjectsInText(4);
		}
	}

	/**
	 * The argument is not consulted; this returns type 1 of getAllObjectsInText.
	 */
	public synchronized ShapeObject[] getAllObjectsInText(boolean isMarkLayer) {
		 // 获取 在文本流的所有对象
		return getAllObjectsInText(1);
	}

	public ShapeObject[] getAllObjectsNotInText() {
		return getAllObjectsInText(2); // 获取页面布局模式的所有对象
	}

	/**
	 * When the selection starts in area index 5, solids are collected either over the active text
	 * object's range or over the whole area. If that finds nothing on a shape component with the
	 * mouse outside the editor, shapes come from the layout instead. View types 1 and 2 use the
	 * root layout context, with roots 14 and 16; other view types use the page's comments and
	 * shape columns. Only columns with a layer index of 0 or more and a stored shape are kept.
	 * Empty results come back as null.
	 */
	@Override
	public ShapeObject[] getCurrentObjects() {
		SimpleTextView word = getWord();

		if (word == null)
			return null;
		long offset = word.getSelectionStart();
		// select the objects in the area
		ShapeObject[] obj = null;
		if (ElementFactory.getAreaIndex(offset) == 5) {
			if (getMediator().isMouseInEditor()
					|| !TextControl.isShapeComponent(word.getComponentType())) {
				TextObjectEditor textObject = word.getTextObject();
				long offset2 = 0;
				if (textObject != null) {
					offset = textObject.getStartOffset();
					offset2 = textObject.getEndOffset();
				} else {
					// The area end is read before offset is overwritten with the area start, since
					// both lookups must use the original selection offset.
					offset2 = doc.getAreaEndOffset(offset);
					offset = doc.getAreaStartOffset(offset);
				}
				obj = SolidLinkUtils.findSolidsInRange(
						doc, offset, offset2);
			}
		}
		if (TextControl.isShapeComponent(word.getComponentType()) && obj == null
				&& !getMediator().isMouseInEditor()) {
			int type = word.getViewType();
			Object[] shapeObjects = null;
			if (type == 2
					|| type == 1) {
				LayoutContext rootCtx = (LayoutContext) TextControl.getManager()
						.getIRoot(
								word.getDocument(),
								type == 1 ? 14
										: 16);
				if (rootCtx == null) {
					return null;
				}
				// Column indices are collected into the reused shapesInText list.
				rootCtx.collectShapes(shapesInText);
				if (shapesInText != null) {
					int size = shapesInText.size();
					if (size < 1) {
						return null;
					}
					Vector<ShapeObject> vector = new Vector<ShapeObject>();
					int columnIndex;
					for (int i = 0; i < size; i++) {
						columnIndex = shapesInText.get(i);
						if (getMediator().getLayerIndex(columnIndex) >= 0) {
							ShapeObject shape = getShape(columnIndex);
							if (shape != null) {
								vector.add(shape);
							}
						}
					}
					if (vector.size() < 1) {
						return null;
					}
					// The vector holds at least one shape here, so the one-slot array passed to
					// toArray is either filled exactly or replaced by a larger one, leaving no
					// trailing null.
					shapeObjects = vector.toArray(new ShapeObject[]{null});
				} else {
					return null;
				}
			} else {
				Vector<ShapeObject> vector = new Vector<ShapeObject>();
				// 添加批注
				WPShapeView shapeView = (WPShapeView) getMediator().getView();
				// Page comments come first in the result, followed by shapes from the page's shape
				// columns.
				List commentShapeList = shapeView.getPageCommentsList();
				if (commentShapeList != null && commentShapeList.size() > 0) {
					for (int j = 0; j < commentShapeList.size(); j++) {
						vector.add((ShapeObject) commentShapeList.get(j));
					}
				}

				List<Integer> colIndexList = shapeView.getPageShapeCols();
				if (colIndexList != null && colIndexList.size() >= 1) {
					int size = colIndexList.size();
					int columnIndex;
					for (int i = 0; i < size; i++) {
						columnIndex = colIndexList.get(i);
						if (getMediator().getLayerIndex(columnIndex) >= 0) {
							ShapeObject shape = getShape(columnIndex);
							if (shape != null) {
								vector.add(shape);
							}
						}
					}
					if (vector.size() < 1) {
						return null;
					}
					shapeObjects = vector.toArray(new ShapeObject[]{null});
				} else {
					// With no shape columns the result is just the comments, or null when there
					// are none.
					if (vector.size() < 1) {
						return null;
					}
					shapeObjects = vector.toArray(new ShapeObject[]{null});
				}

			}
			return (ShapeObject[]) shapeObjects;
		}

		return obj;
	}

	public Document2 getDocument() {
		return doc;
	}

	/**
	 * Vertical grid spacing from the document's attributes, converted to points.
	 */
	@Override
	public double getGridHeight() {
		STAttrStyleManager attrManager = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		return TextUnitUtil.toPoint(attrManager
				.getGridVerticalSpace((AttributeSet2) doc));
	}

	/**
	 * Horizontal spacing also depends on the section at the selection start, so a view must be
	 * available.
	 */
	@Override
	public double getGridWidth() {
		STAttrStyleManager attrManager = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		return TextUnitUtil.toPoint(attrManager.getGridHorizontalSpace(
				(AttributeSet2) doc, doc.getSection(getWord()
						.getSelectionStart()).getAttributes()));
	}

	@Override
	public int getLayer(ShapeObject shapeObject) {
		WPShapeMediator mediator = getMediator();
		return mediator.getLayerIndex(shapeObject.getColumnNumber());
	}

	public int[] getLayers() {
		return WPShapeUtil.getLayers(doc);
	}

	/**
	 * The mediator is the document's handler 2, so all layer, view and offset work in this class
	 * depends on that handler being registered.
	 */
	public WPShapeMediator getMediator() {
		Object obj = doc
				.getHandler(2);
		return (WPShapeMediator) obj;
	}

	/**
	 * Linear scan of column 49 that skips empty columns and returns the first shape with this
	 * object ID; negative IDs return null without scanning.
	 */
	public ShapeObject getObjectByID(int id) {
		if (id < 0) {
			return null;
		}
		DoorsSheet sheet = (DoorsSheet) doc.getAuxSheet();
		int count = ElementUtil.getColumnCount(sheet, 49);
		ShapeObject object = null;
		for (int i = 0; i < count; i++) {
			object = (ShapeObject) ElementUtil.getObject(sheet, 49, i);
			if (object == null) {
				continue;
			}
			int columnIndex = object.getObjectID();
			if (columnIndex == id) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Returns the next object ID and stores it in cell (78,2). With a stored counter of 7 the
	 * result is 8. With no counter, it is 1 when column 49 is empty; otherwise it is the highest
	 * existing ID plus one, so IDs 3 and 9 give 10.
	 */
	public int getObjectID() {
		DoorsSheet sheet = (DoorsSheet) doc.getAuxSheet();

		Object obj = sheet.getCellObject(78, 2);
		if (obj != null) {
			shapeID = (Integer) obj;
			shapeID++;
		} else {
			int count = sheet.getColumnCount(49);
			if (count <= 0) {
				shapeID = 1;
			} else {
				count = ElementUtil.getColumnCount(sheet, 49);
				shapeID = 0;
				ShapeObject shapeObject = null;
				for (int i = 0; i < count; i++) {
					shapeObject = (ShapeObject) ElementUtil.getObject(sheet, 49, i);
					if (shapeObject == null) {
						continue;
					}
					shapeID = shapeObject.getObjectID() > shapeID ? shapeObject
							.getObjectID()
							: shapeID;
				}
				shapeID++;
			}
		}
		sheet.modifyCellObject(78, 2, shapeID);
		return shapeID;
	}

	/**
	 * The grid start is converted in place by convertPoint before it is returned.
	 */
	@Override
	public Point2D getOrigin() {
		STAttrStyleManager attrManager = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		float x = attrManager.getGridHorizontalStart((AttributeSet2) doc);
		float y = attrManager.getGridVerticalStart((AttributeSet2) doc);
		Point2D.Float origin = new Point2D.Float(x, y);
		TextUnitUtil.convertPoint(origin);
		return origin;
	}

	public long getPosition(ShapeObject shapeObject) {
		return doc.getPosition(shapeObject.getPositionID());
	}

	/**
	 * Returns the shapes whose tagged leaves fall in the range, in leaf order, or null when no
	 * leaf carries a tag.
	 */
	public ShapeObject[] getRangeObjects(long start, long end) {
		Element2[] elements = ParagraphUtil.getLeaves(doc, start, end);
		Vector<ShapeObject> v = null;
		for (int i = 0; elements != null && i < elements.length; i++) {
			STAttrStyleManager styleMgr = (STAttrStyleManager) doc
					.getAttributeStyleManager();
			int columnIndex = styleMgr.getAutoshape(elements[i].getAttributes());
			if (columnIndex >= 0) {
				if (v == null) {
					v = new Vector<ShapeObject>();
				}
				v.add(this.getShape(columnIndex));
			}
		}
		if (v != null) {
			ShapeObject[] result = new ShapeObject[] {};
			return v.toArray(result);
		}
		return null;
	}

	/**
	 * Column 49 of the aux sheet holds the shapes by column index; this is the single lookup used
	 * throughout the class.
	 */
	protected ShapeObject getShape(int index) {
		DoorsSheet sheet = (DoorsSheet) doc.getAuxSheet();
		ShapeObject shapeObject = (ShapeObject) ElementUtil.getObject(sheet,
				49, index);
		return shapeObject;
	}

	/**
	 * New shapes are appended at this count, so it is also the next free column index.
	 */
	protected int getShapeCount() {
		return ElementUtil.getColumnCount(doc.getAuxSheet(), 49);
	}

	public ShapeObject getShapeForIsf(int index) {
		return getShape(index);
	}

	/**
	 * Replaces the given shapes with objGrp in one undo step. objects must be non-empty, because
	 * its first sorted element drives scrolling and bookmark transfer. Offsets are checked first,
	 * and the children are sorted by descending offset. The group is inserted, which takes a new
	 * column unless it is already stored at its own. Then each child's layer, bookmarks, leaf and
	 * position are removed. The leaf removals are batched, which the descending order allows. The
	 * returned WPGroupEdit of kind 0 holds the before and after copies of (77,1) and (78,1).
	 */
	protected UndoEdit2 group(ObjectManager manager, int insertIndex,
			ShapeObject objGrp, ShapeObject[] objects) {

		checkShapeOffset(doc, objects);
		// Set before insertObject is called so that call joins this undo collection instead of
		// opening its own.
		isGroup = true;

		UndoManager undoManager = getWord().getUndoManager();
		undoManager.startCollectEdit(2);

		Object column = ElementUtil.getObject(
				doc.getAuxSheet(), 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		auxSheetColumn77Arr = (int[]) auxSheetColumn77Arr.clone();

		Object objCount = ElementUtil.getObject(doc.getAuxSheet(),
				78, 1);
		Integer oldCount = (Integer) objCount;

		ShapeObject[] nobjects = (ShapeObject[]) objects.clone();
		sortShapes(nobjects, doc);
		int len = nobjects.length;

		long[] start = new long[len];
		adjustViewLocationForGroupOrUngroup(nobjects[0]);
		// Child offsets are read after the group's leaf is inserted, so start[] holds positions in
		// the text as it stands after the insertion.
		insertObject(insertIndex, objGrp, 0);

		long[] end = { doc.getPosition(objGrp.getPositionID()) };
		for (int i = 0; i < nobjects.length; i++) {
			start[i] = doc.getPosition(nobjects[i].getPositionID());
			// Child object type 28 is changed to 7 when it goes into a group.
			if (nobjects[i].getObjectType() == 28) {
				nobjects[i].setObjectType(7);
			}
		}

		// 分组后的bounds采取子对象的layoutype，除非所有对象的layoutype都一样才是那样
		byte ftype = nobjects[0].getLayoutType();

		for (int i = 1; i < nobjects.length; i++) {
			if (ftype != nobjects[i].getLayoutType()) {
				ftype = -1;
				break;
			}
		}

		// Example: three children of layout type 6 give the group type 6, while types 6 and 5 give
		// -1 and the group keeps its own layout type.
		if (ftype >= 0) {
			objGrp.setLayoutType(ftype);
		}
		BookmarkHandler bmHandler = (BookmarkHandler) doc
				.getHandler(0);
		// Bookmarks on the first sorted child, the one with the largest offset, move to the group.
		bmHandler.changeBMPostion(nobjects[0].getPositionID(), objGrp
				.getPositionID());
		len = nobjects.length;
		for (int i = 0; i < len; i++) {
			getMediator()
					.removeLayer(nobjects[i].getColumnNumber());
			// 删除其中的书签
			bmHandler.deleteBookmaraForObject((Document2)doc, doc.getPosition(nobjects[i].getPositionID()));
			//优化对象删除
			removeShapeLeafByOptimum(i,len,start[i],false);
			// 删除位置
			doc.getPM().setPosition(nobjects[i].getPositionID(), -1);
		}

		Object column1 = ElementUtil.getObject(doc.getAuxSheet(),
				77, 1);
		int[] newAuxSheetColumn77Arr = (int[]) column1;
		newAuxSheetColumn77Arr = (int[]) newAuxSheetColumn77Arr.clone();

		Object obj = ElementUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer newCount = (Integer) obj;

		ECompoundEdit edit = undoManager
				.endCollectEdit(2);
		WPGroupEdit groupEdit = new WPGroupEdit(doc, objGrp, nobjects, end,
				start, 0, auxSheetColumn77Arr, oldCount,
				newAuxSheetColumn77Arr, newCount);
		edit.reset();
		edit.addEdit(groupEdit);
		edit.end();
		isGroup = false;

		// Because start[] follows the descending sort, start[0] is the largest child offset and
		// start[len - 1] the smallest.
		if (len > 0) {
			WPDocument wpDoc = (WPDocument) doc;
			wpDoc.fireShapeChangeEvent(start[0], start[len - 1], null,
					2);
		}
		return edit;

	}

	/**
	 * Inserts at the offset the mediator chooses for this shape.
	 */
	@Override
	public UndoEdit2 insertObject(int insertIndex, ShapeObject shapeObject,
			int flag) {
		return insertObject(insertIndex, shapeObject, flag, getMediator()
				.getInsertObjectOffset(shapeObject));
	}

	/**
	 * A shape already stored at its own column number keeps that column and is inserted into the
	 * layers at insertIndex, with ShapeEdit kind 1. Any other shape gets the next free column, a
	 * new object ID and kind 0. The leaf's attribute set holds only the column tag. Outside
	 * grouping the ShapeEdit is wrapped in its own compound edit; during grouping it is returned
	 * alone.
	 */
	public UndoEdit2 insertObject(int insertIndex, ShapeObject shapeObject,
			int flag, long offset) {

		SimpleTextView word = getWord();
		UndoManager undoManager = null;
		if (!isGroup) {
			undoManager = word.getUndoManager();
			undoManager.startCollectEdit(2);
		}
		WPShapeMediator mediator = getMediator();
		int columnIndex = getShapeCount();
		int columnIndexTemp = shapeObject.getColumnNumber();
		int eventType = 0;
		if (shapeObject == getShape(columnIndexTemp)) {
			columnIndex = columnIndexTemp;
			getMediator().insertLayer(insertIndex, columnIndex);
			eventType = 1;
		} else {
			shapeObject.setColumnNumber(columnIndex);
			shapeObject.setObjectID(getObjectID());
			setShape(columnIndex, shapeObject);
			getMediator()
					.insertLayer(insertIndex, columnIndex);
		}
		ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();

		STAttrStyleManager styleMgr = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		styleMgr.setAutoshape(attributeSet, columnIndex);
		((WPDocument) doc).insertShapeLeaf(offset, attributeSet);

		shapeObject.setPositionID(doc.createPosition(offset, true));

		WPShapeUtil.setPageCoordinate(shapeObject, mediator, null);

		ShapeEdit edit = new ShapeEdit(shapeObject, columnIndex, mediator
				.getLayerIndex(columnIndex), mediator, eventType, offset,
				attributeSet);
		if (!isGroup) {
			ECompoundEdit e = undoManager
					.endCollectEdit(2);
			e.reset();
			e.addEdit(edit);
			e.end();
			return e;
		} else {
			return edit;
		}
	}

	/**
	 * The isGroup parameter, not the field, decides whether undo is collected; when it is false
	 * nothing is collected and null is returned. A column number of -1, or a column already
	 * holding another object, sends the shape to the next free column. fire 2 skips page
	 * coordinates. The object ID is replaced only when it is not -1. layerIndex -1 appends layers;
	 * otherwise they go in at consecutive indices, so 3 with two objects uses 3 and 4.
	 */
	@Override
	public UndoEdit2 insertObjects(ShapeObject[] objects, int layerIndex,
			int fire, boolean isGroup) {
		SimpleTextView word = getWord();
		UndoManager undoManager = null;

		if (isGroup) {
			undoManager = word.getUndoManager();
			undoManager.startCollectEdit(2);
		}
		Object column = ElementUtil.getObject(
				doc.getAuxSheet(), 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		auxSheetColumn77Arr = (int[]) auxSheetColumn77Arr.clone();

		Object objCount = ElementUtil.getObject(doc.getAuxSheet(),
				78, 1);
		Integer oldCount = (Integer) objCount;

		int len = objects.length;
		ESimpleAttributeSet[] attrSets = new ESimpleAttributeSet[len];
		long[] offsets = new long[len];

		WPShapeMediator mediator = getMediator();
		DoorsSheet sheet = doc.getAuxSheet();
		int columnIndex;
		ShapeObject shapeObject;
		for (int i = 0, count = objects.length; i < count; i++) {
			columnIndex = objects[i].getColumnNumber();
			if (columnIndex == -1) {
				columnIndex = getShapeCount();
				setShape(columnIndex, objects[i]);
			} else {
				shapeObject = (ShapeObject) ElementUtil.getObject(
						sheet, 49, columnIndex);
				if (shapeObject != null && shapeObject != objects[i]) {
					columnIndex = getShapeCount();
					setShape(columnIndex, objects[i]);
				}
			}

			long offset = mediator.getInsertObjectOffset(objects[i]);
			offsets[i] = offset;
			ESimpleAttributeSet attributeSet = new ESimpleAttributeSet();
			if (word != null && word.getInputAttributes() != null) {
				attributeSet.setAttributes(word.getInputAttributes()
						.getAttributes((Document2) doc));
			}

			STAttrStyleManager styleMgr = (STAttrStyleManager) doc
					.getAttributeStyleManager();
			styleMgr.setAutoshape(attributeSet, columnIndex);
			attrSets[i] = attributeSet;

			((WPDocument) doc).insertShapeLeaf(offset,
					attributeSet);

			objects[i].setPositionID(doc.createPosition(offset,
					true));
			if (fire != 2) {
				WPShapeUtil.setPageCoordinate(objects[i],
						mediator, null);
			}
			objects[i].setColumnNumber(columnIndex);
			if (objects[i].getObjectID() != -1) {
				objects[i].setObjectID(getObjectID());
			}
			objects[i].setApplicationType(1);
			if (layerIndex == -1) {
				mediator.addLayer(columnIndex);
			} else {
				mediator.insertLayer(layerIndex++,
						columnIndex);
			}
		}
		// One change event covers all inserted objects.
		Object obj = ShapeChangeEvent.getEvent(
				mediator.getView(), objects, true);
		fireStateChangeEvent(obj);
		if (isGroup) {
			Object column1 = ElementUtil.getObject(doc.getAuxSheet(),
					77, 1);
			int[] newAuxSheetColumn77Arr = (int[]) column1;
			newAuxSheetColumn77Arr = (int[]) newAuxSheetColumn77Arr.clone();
			Object objCountTmp = ElementUtil.getObject(doc.getAuxSheet(),
					78, 1);
			Integer newCount = (Integer) objCountTmp;

			ECompoundEdit edit = undoManager
					.endCollectEdit(2);
			if (doc.getUndoFlag()) {
				edit.reset();

				// The undo edit receives a copy of the objects sorted by sortShapes, along with
				// the offsets sorted by Arrays.sort.
				ShapeObject[] tempObjs = (ShapeObject[]) objects.clone();
				sortShapes(tempObjs, doc);
				Arrays.sort(offsets);
				edit.addEdit(new ShapeEdit.InsertObjectsEdit(tempObjs,
						mediator, fire, auxSheetColumn77Arr, oldCount,
						newAuxSheetColumn77Arr, newCount, attrSets, offsets));
				edit.end();
			}
			return edit;

		}
		return null;
	}

	@Override
	public boolean isConstrainGrid() {
		return false;
	}

	public boolean isConstrainObject() {
		return false;
	}

	/**
	 * The leaf is always removed first. Type 0 deletes the shape. For a group, this also covers
	 * every child: their text objects, layers and columns. Under tracked revisions, a layout type
	 * 6 shape with no solid at its offset and outside comments is only deselected, and the
	 * collected edit is returned while its column and layer stay. Type 1 clears the layer, the
	 * column and the text object, using ShapeEdit kind 6. Type 2 removes only the layer and keeps
	 * the column, using kind 3. Returns null without a view or with undo off.
	 */
	@Override
	public UndoEdit2 removeObject(ShapeObject shapeObject, int type) {

		SimpleTextView word = getWord();

		if (word == null) {
			return null;
		}
		checkShapeOffset(doc, shapeObject);
		UndoManager undoManager = word.getUndoManager();
		undoManager.startCollectEdit(2);
		long offset = doc.getPosition(shapeObject.getPositionID());
		int columnIndex = shapeObject.getColumnNumber();
		WPShapeMediator mediator = getMediator();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);
		// 删除对象所在位置的书签
		handler.deleteBookmaraForObject((Document2)doc, doc.getPosition(shapeObject.getPositionID()));
		boolean hasSol = TextControl.hasSolid(word, offset);
		// The leaf's attributes are copied before removeShapeLeaf, while the leaf still exists, so
		// the undo edit can recreate it.
		ESimpleAttributeSet attrs = new ESimpleAttributeSet(doc
				.getLeaf(offset).getAttributes(), (Document2) doc);
		doc.removeShapeLeaf(offset);
		ShapeEdit edit = null;
		UndoEdit2 edit2 = null;
		ECompoundEdit compoundEdit = null;
		DoorsSheet sheet = (DoorsSheet) doc.getAuxSheet();
		if (type == 0) {

			if (doc.isTrackRevisions()  && !hasSol && shapeObject.getLayoutType() == 6) {
				if (!WPShapeUtil.isInComment(doc, offset)) {
					if (ElementFactory.getAreaIndex(offset) != 5) {
						shapeObject.setSelected(
								getMediator().getView(), false); // 取消图形的选中状态
					}
					return undoManager.endCollectEdit(2);
				}
			}
			if (shapeObject.isGroup()) {
				Object obj = shapeObject;
				ShapeObject[] shapes = ((Group) obj).getObjects();
				int[] columns = new int[shapes.length + 1];
				int[] oldLayers = new int[shapes.length + 1];
				long[] offsets = new long[shapes.length + 1];
				for (int i = 1; i <= shapes.length; i++) {
					columns[i] = shapes[i - 1].getColumnNumber();
					oldLayers[i] = mediator.getLayerIndex(columns[i]);
					offsets[i] = offset;
				}
				// Index 0 holds the group's own column and indices 1 onward its children, so the
				// loop below clears the group and all children from layers and column 49.
				columns[0] = columnIndex;
				oldLayers[0] = mediator.getLayerIndex(columnIndex);
				for (int i = 0; i < shapes.length; i++) {
					ShapeEditor ebean = shapes[i].getDataByPointer();
					if (ebean instanceof TextObject) {
						((TextObject) ebean).remove();
					}
				}
				if (doc.getUndoFlag())
					edit = new ShapeEdit(shapeObject, columnIndex,
							mediator.getLayerIndex(columnIndex), mediator,
							2, offset, attrs);
				for (int i = 0; i < columns.length; i++) {
					// 当对数据结构改变时，要同步映射关系的改变。
					mediator.removeLayer(columns[i]);
					ElementUtil.setObject(doc, sheet, 49, columns[i], null);
				}
			} else {
				ShapeEditor ebean = shapeObject.getDataByPointer();
				if (ebean instanceof TextObject) {
					((TextObject) ebean).remove();
				}
				
				if(doc.getUndoFlag()){
					edit = new ShapeEdit(shapeObject, columnIndex,mediator.getLayerIndex(columnIndex), mediator, 2, offset, attrs);
				}else{
					edit = null;
				}
				mediator.removeLayer(columnIndex);
				ElementUtil.setObject(doc, sheet, 49, columnIndex, null);
			}
			compoundEdit = undoManager.endCollectEdit(2);
			edit2 = removeAdjust(shapeObject);
			
		} else if (type == 1) {
			edit = new ShapeEdit(shapeObject, columnIndex, mediator
					.getLayerIndex(columnIndex), mediator, 6,
					offset, attrs);
			mediator.removeLayer(columnIndex);
			ElementUtil.setObject(doc, sheet, 49, columnIndex, null);
			ShapeEditor ebean = shapeObject.getDataByPointer();
			if (ebean instanceof TextObject) {
				((TextObject) ebean).remove();
			}
			
			compoundEdit = undoManager.endCollectEdit(2);
		} else if (type == 2) {
			edit = new ShapeEdit(shapeObject, columnIndex, mediator
					.getLayerIndex(columnIndex), mediator,
					3, offset, attrs);
			mediator.removeLayer(shapeObject.getColumnNumber());
			compoundEdit = undoManager.endCollectEdit(2);
		}

		// The compound edit is reset and then given the ShapeEdit and the link-removal edit.
		if (doc.getUndoFlag()) {
			compoundEdit.reset();
			compoundEdit.addEdit(edit);
			compoundEdit.addEdit(edit2);
			compoundEdit.end();
			return compoundEdit;
		} else {
			return null;
		}

	}

	@Override
	public UndoEdit2 removeObjects(ShapeObject[] objects, int type) {
		
		// Delegates with havTextObjFunc true, so leaves are removed and the AW handler's hooks
		// run.
		return removeObjects(objects, type, true);
	}
	
	/**
	 * Repeated references are dropped by identity, so [A,B,A,C,B] becomes [A,B,C]. The rest are
	 * sorted by descending offset, which lets removeShapeLeafByOptimum merge adjacent leaves and
	 * keeps earlier offsets in place as later leaves go. A RemoveObjectsEdit is posted before any
	 * change and filled by reinit at the end with the objects, kind, copies, attributes and
	 * offsets. Without an undo listener the removals still run, but null is returned.
	 */
	public UndoEdit2 removeObjects(ShapeObject[] objects, int type,
			boolean havTextObjFunc) {
		Document2 doc = getDocument();
		checkShapeOffset(doc, objects);

		WPShapeMediator mediator = getMediator();
		SimpleTextView word = mediator.getWord();
		UndoManager um = (UndoManager) doc
				.getUndoListener();

		if (um != null) {
			um.startCollectEdit(2);
		}
		ShapeEdit.RemoveObjectsEdit edit = null;
		if (doc.getUndoFlag()) {
			edit = new ShapeEdit.RemoveObjectsEdit();
			doc.fireUndoableEditUpdate(edit);
		}
		ShapeObject[] tmps = (ShapeObject[]) objects.clone();
		int length = tmps.length;
		for (int i = 0, count = tmps.length; i < count; i++) {
			if (tmps[i] != null) {
				for (int j = i + 1; j < count; j++) {
					if (tmps[i] == tmps[j]) {
						tmps[j] = null;
						length--;
					}
				}
			}
		}
		if (length != tmps.length) {
			ShapeObject[] newTmp = new ShapeObject[length];
			for (int i = 0, id = 0, count = tmps.length; i < count; i++) {
				if (tmps[i] != null) {
					newTmp[id++] = tmps[i];
				}
			}
			objects = newTmp;
		} else {
			objects = tmps;
		}
		tmps = null;

		sortShapes(objects, doc);

		Object column = ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		auxSheetColumn77Arr = (int[]) auxSheetColumn77Arr.clone();
		
		Object objCount = ElementUtil.getObject(doc.getAuxSheet(),
				78, 1);
		Integer oldCount = (Integer) objCount;
				
		int len = objects.length;
		ESimpleAttributeSet[] attrs = new ESimpleAttributeSet[len];
		long[] offsets = new long[len];
		if (type == 0) {
			BookmarkHandler bmHandler = (BookmarkHandler) doc
					.getHandler(0);
			for (int i = 0; i < len; i++) {
				
				long offset = doc.getPosition(objects[i].getPositionID());
				// Type 0 stores each object's current offset as its old offset, which
				// fireStateChangeEvent later uses to widen its range.
				objects[i].setOldOffset(offset);
				offsets[i] = offset;
				int columnIndex = objects[i].getColumnNumber();
				// 删除其中的书签
				bmHandler.deleteBookmaraForObject(doc, offset);
				boolean hasSol = TextControl.isSolidAt(doc,
						offset);
				attrs[i] = new ESimpleAttributeSet(doc.getLeaf(offset)
						.getAttributes(), (Document2) doc);
				
				// In type 0 leaves are removed only when havTextObjFunc is true and the offset is
				// valid; with false they stay in the text.
				if(havTextObjFunc&&offset>=0)
					removeShapeLeafByOptimum(i,len,offset,havTextObjFunc);		
				if (doc.isTrackRevisions() && !hasSol && objects[i].getLayoutType() == 6) {
					if (!WPShapeUtil.isInComment(doc, offset)) {
						// Before returning on the tracked-revision path, any batched range is
						// removed so no pending leaves are left behind.
						if (removeStart != -1 || removeEnd != -1) {
							AWHandler awHandler = (AWHandler) doc
									.getHandler(21);
							boolean awFlag = awHandler.isNeedHandlerRemoved(
									removeStart, removeEnd - removeStart);
							doc.removeShapeLeaf(removeStart, removeEnd
									- removeStart);
							if (awFlag && havTextObjFunc) {
								awHandler.handlerAfterRemoved(getWord(), offset, 1);
							}
							removeStart = -1;
							removeEnd = -1;
						}
						objects[i].setSelected(getMediator()
								.getView(), false); // 将图形的反选标识去掉
						if (um == null) {
							return null;
						}
						
						if (edit != null) {
							edit.end();
						}
						
																
						UndoEdit2 edit2 = null;
						// Object types 3, 14 and 9 skip link removal on this path.
						if(objects[i].getObjectType() != 3 &&objects[i].getObjectType() != 14&&objects[i].getObjectType() != 9)
							edit2 = removeAdjust(objects[i]);
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(edit2);
						}
						return um.endCollectEdit(2);
					}
				}
				// Composite objects have the text objects of their children removed, not their
				// own.
				if (objects[i].isComposite()) {
					ShapeObject[] group = objects[i].getObjects();

					for (int k = 0; k < group.length; k++) {
						ShapeEditor ebean = group[k].getDataByPointer();
						if (ebean instanceof TextObject) {
							((TextObject) ebean).remove();
						}
					}
				} else {
					ShapeEditor ebean = objects[i].getDataByPointer();
					if (ebean instanceof TextObject) {
						((TextObject) ebean).remove();
					}
					
				}
				mediator.removeLayer(columnIndex);
				UndoEdit2 edit2 = removeAdjust(objects[i]);
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(edit2);
				}
			}
		} else if (type == 1) {
			BookmarkHandler bmHandler = (BookmarkHandler) doc
					.getHandler(0);
			// Types 1 and 2 remove leaves one at a time; the descending sort means each removal is
			// at a lower offset than the one before.
			for (int i = 0; i < len; i++) {
				long offset = doc.getPosition(objects[i].getPositionID());
				offsets[i] = offset;
				int columnIndex = objects[i].getColumnNumber();
				// 删除其中的书签
				bmHandler.deleteBookmaraForObject(doc, objects[i].getPositionID());
				attrs[i] = new ESimpleAttributeSet(doc.getLeaf(offset)
						.getAttributes(), (Document2) doc);
				remveShapeLeaf(doc, word, offset);
				mediator.removeLayer(columnIndex);
				
			}
		} else if (type == 2) {
			BookmarkHandler bmHandler = (BookmarkHandler) doc
					.getHandler(0);
			for (int i = 0; i < len; i++) {
				long offset = doc.getPosition(objects[i].getPositionID());
				offsets[i] = offset;
				int columnIndex = objects[i].getColumnNumber();
				// 删除其中的书签
				bmHandler.deleteBookmaraForObject(doc, objects[i].getPositionID());
				attrs[i] = new ESimpleAttributeSet(doc.getLeaf(offset)
						.getAttributes(), (Document2) doc);
				remveShapeLeaf(doc, word, offset);
				mediator.removeLayer(columnIndex);
				
			}
		}
		if (um == null) {
			return null;
		}
		Object column1 = ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
		int[] newAuxSheetColumn77Arr = (int[]) column1;
		newAuxSheetColumn77Arr = (int[]) newAuxSheetColumn77Arr.clone();
		
		Object objCountTmp = ElementUtil.getObject(doc.getAuxSheet(),
				78, 1);
		Integer newCount = (Integer) objCountTmp;
		
		if (edit != null) {
			edit.reinit(objects, mediator, type, auxSheetColumn77Arr, oldCount,
					newAuxSheetColumn77Arr, newCount, attrs, offsets,havTextObjFunc);
			edit.end();
		}
		UndoEdit2 rHTED = um.endCollectEdit(2);
		
		return rHTED;
	}

	@Override
	public void removeStateChangeListener(StateChangeListener l) {

	}

	/**
	 * Assigns the next ID from getObjectID, which also advances the stored counter.
	 */
	@Override
	public void setObjectID(ShapeObject object) {
		object.setObjectID(getObjectID());
	}

	/**
	 * Replaces objGrp with its children in one undo step. objects must be non-empty, since the
	 * group's bookmarks move to objects[0]. Each child is inserted at insertIndex + i with
	 * ShapeEdit kind 1, and its coordinate state is reset to 0. Then the group's layer, leaf,
	 * column-49 entry and position are removed. The WPGroupEdit of kind 1 holds the children in
	 * descending-offset order, their offsets, and the before and after copies of (77,1) and
	 * (78,1).
	 */
	protected UndoEdit2 ungroup(ObjectManager manager, ShapeObject objGrp,
			int insertIndex, ShapeObject[] objects) {
		checkShapeOffset(doc, objGrp);

		isGroup = true;
		if (objGrp != null && objGrp.getPositionID() < 0) {
			objGrp.setPositionID(doc.createPosition(doc
					.getPosition(objGrp.getPositionID()), true));
		}
		UndoManager undoManager = getWord().getUndoManager();
		undoManager.startCollectEdit(2);

		Object column = ElementUtil.getObject(
				doc.getAuxSheet(), 77, 1);
		int[] auxSheetColumn77Arr = (int[]) column;
		auxSheetColumn77Arr = (int[]) auxSheetColumn77Arr.clone();

		DoorsSheet sheet = (DoorsSheet) doc.getAuxSheet();
		Object objCount = ElementUtil.getObject(sheet, 78, 1);
		Integer oldCount = (Integer) objCount;

		long[] start = new long[objects.length];
		int[] layers = new int[objects.length];

		int groupIndex = objGrp.getColumnNumber();
		adjustViewLocationForGroupOrUngroup(objGrp);
		for (int i = 0; i < objects.length; i++) {
			insertObject(insertIndex + i, objects[i],
					1);
			objects[i].setCoordinateState((byte) 0);
		}
		BookmarkHandler bmHandler = (BookmarkHandler) doc
				.getHandler(0);
		bmHandler.changeBMPostion(objGrp.getPositionID(), objects[0]
				.getPositionID());
		// The group's offset is read while its position is still valid, before the position is set
		// to -1 below.
		long[] end = { doc.getPosition(objGrp.getPositionID()) };
		ShapeObject[] tmp2 = (ShapeObject[]) objects.clone();
		sortShapes(tmp2, doc);

		for (int i = 0; i < tmp2.length; i++) {
			start[i] = doc.getPosition(tmp2[i].getPositionID());
			layers[i] = getLayer(tmp2[i]);
		}

		getMediator().removeLayer(groupIndex);
		// The leaf is removed using the group's position before that position is set to -1, so the
		// offset still resolves here.
		doc.removeShapeLeaf(doc.getPosition(objGrp.getPositionID()));

		// 当对数据结构改变时，要同步映射关系的改变。
		ElementUtil.setObject(doc, sheet, 49, groupIndex, null);
		doc.getPM().setPosition(objGrp.getPositionID(), -1);

		Object column1 = ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
		int[] newAuxSheetColumn77Arr = (int[]) column1;
		newAuxSheetColumn77Arr = (int[]) newAuxSheetColumn77Arr.clone();

		Object objCountObj = ElementUtil.getObject(doc.getAuxSheet(),
				78, 1);
		Integer newCount = (Integer) objCountObj;

		ECompoundEdit ue = undoManager
				.endCollectEdit(2);
		WPGroupEdit groupEdit = new WPGroupEdit(doc, objGrp, tmp2, end, start,
				1, auxSheetColumn77Arr, oldCount,
				newAuxSheetColumn77Arr, newCount);
		ue.reset();
		ue.addEdit(groupEdit);
		ue.end();

		isGroup = false;

		int len = objects.length;
		if (len > 0) {
			WPDocument wpDoc = (WPDocument) doc;
			wpDoc.fireShapeChangeEvent(start[0], start[len - 1], null,
					1);
		}
		return ue;

	}

	/**
	 * The argument is not consulted; the mediator's view is repainted with a null region and
	 * false.
	 */
	public void updateAllViews(WPShapeView shapeView) {
		getMediator().getView().repaint(null, false);
	}

}
