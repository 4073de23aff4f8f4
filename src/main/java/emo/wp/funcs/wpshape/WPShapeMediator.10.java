package emo.wp.funcs.wpshape;

import app.solid.SolidLinkUtils;
import app.editor.EditHandler;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.WriteContext;
import emo.simpletext.control.undo.SolidLinkUndoEdit;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.PositionUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.TextObject;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHelper;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {

	private Hashtable viewCollection;

	private int[] shapeLayers;

	private int layerSize;

	private boolean isBatChCopyPaste;

	private ShapeObject[] objs;

	private ShapeObject[] clonedObjs;

	@Override
	public void paste(final Document2 doc, long pos, long p1, final DocumentMetadata win) {

		int[][] indexs = win.getAutoshapeRoots();
		// With no clipboard roots the method returns before touching the document.
		if (indexs == null || indexs.length < 1) {
			return;
		}
		long leafPos;
		boolean forceFloat;
		{
			// pasted shapes become floating in these text regions
			long pas = PositionUtil.getRegion(pos);
			forceFloat = pas == 4611686018427387904L || pas == 3458764513820540928L || pas == 5764607523034234880L || WriteContext.getDocType(doc) == 6;
		}
		Element2[] es = null;
		es = ParagraphUtil.getElements(doc, pos, p1);
		leafPos = doc.getLeafStartOffset(pos);

		boolean printConstructDoc = ((WPDocument) doc).isPrintConstructDoc();

		// With revisions tracked while editing in area type 5, all selected shapes are deselected
		// if the edited object itself is not selected.
		if (doc.isTrackRevisions()) {
			if (view != null && view.isEditing()) {
				int k = WriteContext.getAreaType(pos);
				if (k == 5) {
					ShapeObject editObj = view.getEditObject();
					if (editObj != null && !editObj.isSelected()) {
						ShapeObject[] obj = getSelectedObjects();
						if (obj != null) {
							int len = obj.length;
							for (int i = 0; i < len; i++) {
								obj[i].setSelected(view, false);
							}
						}
					}
				}
			}
		}
		long[] positions = new long[indexs.length];
		ShapeObject[] sourceObjects = new ShapeObject[indexs.length];
		ShapeObject[] objects = new ShapeObject[indexs.length];
		int k = 0, x = 0, v = 0;
		int a[] = new int[indexs.length];
		int b[] = new int[indexs.length];
		int autoCount = 0;
		ClipItem cl = WPClipManager.instance.getCurrentItem();
		DoorsSheet auxSheet = doc.getAuxSheet();
		while (es != null && k < es.length) {
			int rawIndex = 0, attrCode = 0;
			STAttrStyleManager styles = doc.getAttributeStyleManager();
			if (styles.getAutoshape(es[k].getAttributes()) >= 0) {
				// Autoshape elements beyond the number of clipboard roots are skipped. Their
				// length still moves leafPos.
				if (autoCount < indexs.length) {
					rawIndex = indexs[autoCount][0];
					attrCode = indexs[autoCount][2];
					int col = indexs[autoCount][3];
					int row = indexs[autoCount][4];
					DoorsSheet meta = ((DocumentMetadata) win).getClipBinder().getSheet(attrCode);
					sourceObjects[autoCount] = (ShapeObject) ((DocumentMetadata) win).getRootObject(attrCode, rawIndex, col, row);
					int index = -1;
					boolean copied = false;
					// Items from the system clipboard of object type 3, 14 or 9 are copied through
					// CopyHelper2 with the binder file name. A group with any such child is
					// rebuilt child by child. Everything else falls through to createCellObject
					// from the clip sheet.
					if (cl != null && cl.isFromSystem()) {
						if (sourceObjects[autoCount].getObjectType() == 3 || sourceObjects[autoCount].getObjectType() == 14
								|| sourceObjects[autoCount].getObjectType() == 9) {
							objects[autoCount] = CopyHelper2.copyShape(this, doc.getAuxSheet(), sourceObjects[autoCount], cl.getBinderFileName());
							index = doc.getAuxSheet().setCellObject(49, objects[autoCount]);
							copied = true;
						} else if (sourceObjects[autoCount].isComposite() && sourceObjects[autoCount] instanceof Group) {
							ShapeObject[] temps = ((Group) sourceObjects[autoCount]).getObjects();
							boolean isGroup = false;
							for (int m = 0; m < temps.length; m++) {
								if (temps[m].getObjectType() == 3 || temps[m].getObjectType() == 14
										|| temps[m].getObjectType() == 9) {
									isGroup = true;
									break;
								}
							}
							if (isGroup) {
								Group g = new Group(doc.getAuxSheet(), temps.length);
								ShapeObject[] r1 = new ShapeObject[temps.length];
								for (int m = 0; m < temps.length; m++) {
									if (temps[m].getObjectType() == 3 || temps[m].getObjectType() == 14
											|| temps[m].getObjectType() == 9) {
										r1[m] = CopyHelper2.copyShape(this, auxSheet, temps[m], cl.getBinderFileName());
										int indexT = doc.getAuxSheet().setCellObject(49, r1[m]);
										r1[m].setColumnNumber(indexT);
									} else {
										// Each child is registered as its own aux-sheet cell, and
										// its column number is set to that index before the group
										// is formed. The group then takes a cell of its own.
										r1[m] = (ShapeObject) temps[m].clone(meta, auxSheet, 536870912, false);
										int indexT = doc.getAuxSheet().setCellObject(49, r1[m]);
										r1[m].setColumnNumber(indexT);
									}
								}
								g.group(r1, 0);
								index = doc.getAuxSheet().setCellObject(49, g);
								copied = true;
								objects[autoCount] = g;
							}
						}
					}
					if (!copied) {
						index = AttrUtil.createCellObject(meta, col, row, auxSheet, 49, -1, 536870912);
						objects[autoCount] = ((ShapeObject) auxSheet.getCellObject(49, index));
					}
					x = index;
					ShapeEditor editor = objects[autoCount].getDataByPointer();
					if (editor != null && editor instanceof EditorObserver) {
						((EditorObserver) editor).registerListener(WPShapeMediator.this);
					}
					if (getWord() != null && objects[autoCount].getObjectType() == 18) {
						ShapeAttributeUtils.assignDocFieldName(this, objects[autoCount]);
					}
					// The source position id is read before the copy gets its own position, so the
					// bookmark handler can move bookmarks from the old id to the new one.
					int id = sourceObjects[autoCount].getPositionID();
					if (PasteLinkHelper.isSuppressed() || CrossRefHandler.getCrossRefPasteState()) {
						objects[autoCount].setSelected(view, false);
					}
					objects[autoCount].setPositionID(doc.createPosition(leafPos, true));
					objects[autoCount].setColumnNumber(x);
					// A fresh object id is assigned so the copy never shares an id with its
					// source. Children of composites other than type 27 are renumbered the same
					// way.
					objects[autoCount].resetObjectID();
					objects[autoCount].setObjectID(((WPShapeModel)getModel()).getObjectID());
					addLayer(x);
					// Forced-float regions and system-clipboard copies always get layout type 6
					// and are left unselected.
					if (forceFloat || copied) {
						objects[autoCount].setLayoutType((byte) 6);
						objects[autoCount].setSelected(view, false);
					}
					if (objects[autoCount].isComposite() && objects[autoCount].getObjectType() != 27) {
						ShapeObject[] sh = objects[autoCount].getObjects();
						for (int i = 0,len=sh.length; i < len; i++) {
							sh[i].resetObjectID();
							getModel().setObjectID(sh[i]);
							ShapeEditor editor1 = sh[i].getDataByPointer();
							if (editor1 != null && editor1 instanceof TextObject) {
								// v is a running count of text objects across all pasted shapes,
								// not a per-shape index.
								pasteTextObject(doc, (TextObject) editor1, sh[i], win, v);
								v++;
							}
						}
					} else {
						editor = objects[autoCount].getDataByPointer();
						if (editor != null && editor instanceof TextObject) {
							pasteTextObject(doc, (TextObject) editor, objects[autoCount], win, v);
							v++;
						}
					}

					positions[autoCount] = leafPos;
					b[autoCount] = x;
					short[] attru = es[k].getOtherAttr();
					// Other attributes are stored as triples. The first entry with code 49 is
					// rewritten to x, the aux-sheet index of the copy, so the element now points
					// at the pasted shape rather than the clipboard one. Later code-49 entries are
					// left unchanged.
					for (int i = 0; i < attru.length; i += 3) {
						if (AttrUtil.getAttrCode(attru[i]) == 49) {
							AttrUtil.setAttrValue(attru, i + 1, x);
							break;
						}
					}
					// bookmark update
					if (doc.existHandler(0)) {
						BookmarkHandler bH = (BookmarkHandler) (doc.getHandler(0));
						bH.changeBMPostion(id, objects[autoCount].getPositionID());
					}
					autoCount++;
				}
			}
			// This advances over every element, shape or not, so each shape is anchored at the
			// start of its own element.
			leafPos += es[k].getLength(doc);
			k++;
		}

		WPShapeView v1 = (WPShapeView) getView();
		for (int h = 0; h < objects.length; h++) {
			if (objects[h] != null) {
				ShapeEditor editor2 = objects[h].getDataByPointer();
				if (editor2 != null && editor2 instanceof TextObject) {
					v1.beginEdit(objects[h], false);
					v1.stopEdit(objects[h]);
				} else if (objects[h].isComposite()) {
					ShapeObject[] shs = objects[h].getObjects();
					for (int i = 0; i < shs.length; i++) {
						editor2 = shs[i].getDataByPointer();
						if (editor2 != null && editor2 instanceof TextObject) {
							v1.beginEdit(shs[i], false);
							v1.stopEdit(shs[i]);
						}
					}
				}
			}
		}

		// a single shape pasted into a linked text box resizes that box
		if (es != null && es.length == 1 && objects.length == 1 && objects[0] != null) {
			ShapeObject linkShape = SolidLinkUtils.findSolidAt(doc, pos);
			if (linkShape != null) {
				TextObject text = (TextObject)linkShape.getDataByPointer();
				if (text != null) {
					ECompoundEdit edit = autoFit(objects[0], text, objects[0].getWidth(), objects[0].getHeight(), false);
					doc.fireUndoableEditUpdate(edit);
				}
			}
		}

		// In batch mode, sources and copies are appended to objs and clonedObjs across calls, and
		// relinkClones is not run here. A null objs marks the first call of a batch.
		if (isBatChCopyPaste) {
			if (this.objs == null) {
				this.objs = new ShapeObject[sourceObjects.length];
				System.arraycopy(sourceObjects, 0, this.objs, 0, objs.length);
				this.clonedObjs = new ShapeObject[objects.length];
				System.arraycopy(objects, 0, this.clonedObjs, 0, clonedObjs.length);
			} else {
				ShapeObject[] temp = new ShapeObject[this.objs.length + sourceObjects.length];
				System.arraycopy(this.objs, 0, temp, 0, this.objs.length);
				System.arraycopy(sourceObjects, 0, temp, this.objs.length, sourceObjects.length);
				this.objs = temp;

				temp = new ShapeObject[this.clonedObjs.length + objects.length];
				System.arraycopy(this.clonedObjs, 0, temp, 0, this.clonedObjs.length);
				System.arraycopy(objects, 0, temp, this.clonedObjs.length, objects.length);
				this.clonedObjs = temp;
			}
		} else {
			ShapeHandleUtil.relinkClones(sourceObjects, objects);
		}
		// The arrays were sized to the number of clipboard roots, but only autoCount entries were
		// filled. When the selection has fewer autoshape elements than roots, they are cut to
		// autoCount here, so linking, sorting and the undo edits never see trailing null slots.
		if (sourceObjects.length != autoCount) {
			ShapeObject[] temp = new ShapeObject[autoCount];
			ShapeObject[] shapes2 = new ShapeObject[autoCount];
			int[] btemp = new int[autoCount];
			int[] atemp = new int[autoCount];
			long[] posi = new long[autoCount];
			for (int i = 0; i < autoCount; i++) {
				temp[i] = objects[i];
				shapes2[i] = sourceObjects[i];
				btemp[i] = b[i];
				atemp[i] = a[i];
				posi[i] = positions[i];
			}
			sourceObjects = shapes2;
			objects = temp;
			a = atemp;
			b = btemp;
			positions = posi;
		}

		SolidLinkUtil.copyLinkStructure(sourceObjects, objects);

		// Each copy was appended to the layer list by addLayer(x) in the loop. Taking them out,
		// sorting b by the clipboard's old layer order and adding them back restores the source
		// stacking among the pasted shapes. The array is cloned so the sort does not reorder the
		// clip info's own array.
		for (int i = 0; i < b.length; i++) {
			removeLayer(b[i]);
		}
		WPShapeUtil.sortShapes((int[]) ((WPClipItemInfo) win).oldLayers.clone(), b, this);
		WPShapeModel model = (WPShapeModel) getModel();
		// Sorting reorders b, so a, objects and positions are rebuilt from b afterwards to stay
		// index-aligned with it. Until now a held only zeros.
		for (int i = 0; i < b.length; i++) {
			addLayer(b[i]);
			a[i] = getLayerIndex(b[i]);
			objects[i] = model.getShape(b[i]);
			positions[i] = doc.getPosition(objects[i].getPositionID());
		}
		// The link paste edit is built even when undo is off. It is fired before PasteShapeEdit,
		// so undo reverts the shapes first.
		UndoEdit2 edit = doc.getSysSheet().getParent().getLinkKit().createPasteEdit((WPClipItemInfo) win, sourceObjects, objects, doc.getAuxSheet());
		if (doc.getUndoFlag()) {

			doc.fireUndoableEditUpdate(edit);

			doc.fireUndoableEditUpdate(new PasteShapeEdit(objects, a, positions, doc, this));

		}
		// Print-construct documents get no state change event.
		if (!printConstructDoc) {
			fireStateChangeEvent2(ShapeChangeEvent.getEvent(getView(), objects, false), false);
		}
	}

	/**
	 * Pastes the clipboard shapes into a canvas.
	 */
	public void pasteShapeIncanvas(Document2 doc, ClipItem clipItem, long spos, WPClipItemInfo sourceMetadata) {
		// Passes true for the canvas case. pasteShapeOfSelected below passes false.
		pasteShapeOfSelected(doc, clipItem, spos, sourceMetadata, true);
	}

	public void pasteShapeOfSelected(Document2 doc, ClipItem items, long pos, WPClipItemInfo win) {
		pasteShapeOfSelected(doc, items, pos, win, false);
	}

	@Override
	public void registerView(EditHandler view) {
		// The first view registered, or any view of component type 0, becomes the main view.
		// Others are only recorded.
		if (this.view == null || ((SimpleTextView) view.getComponent()).getComponentType() == 0) {
			this.view = view;
		}
		if (!viewCollection.contains(view))
			viewCollection.put(view.getComponent(), this.view);
		// Registering an auxiliary component clears the layer list.
		if (WriteContext.isAuxiliaryComponent(((SimpleTextView) view.getComponent()).getComponentType())) {
			clearLayer();
		}
	}

	@Override
	public void remove(long spos, long epos) {
		Document2 doc = getDocument();
		int status = doc.getContentType();

		// Only shape content types or status 12 remove shapes; other removals leave the model
		// alone.
		if (WriteContext.isShapeContentType(status) || status == 12) {
			Element2[] es = ParagraphUtil.getElements(doc, spos, epos);
			if (es != null) {
				WPShapeModel model = (WPShapeModel) getModel();
				Vector<ShapeObject> vec_ShapeObject = null;
				STAttrStyleManager styles = doc.getAttributeStyleManager();
				for (int i = 0; i < es.length; i++) {
					int autograph = styles.getAutoshape(es[i].getAttributes());
					if (autograph >= 0) {
						ShapeObject object = (ShapeObject) ElementUtil.getSheetValue(doc.getAuxSheet(), 49, autograph);
						if (object != null) {
							if (vec_ShapeObject == null)
								vec_ShapeObject = new Vector<ShapeObject>();
							vec_ShapeObject.add(object);
						}
					}
				}

				if (vec_ShapeObject != null) {
					doBeforeRemove(vec_ShapeObject);
					getUndoEditKit();
					UndoEdit2 removeEdit = ShapeUndoEditKit.createRemoveEdit(vec_ShapeObject);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(removeEdit);
					}
					ShapeObject[] nproxies_link = (ShapeObject[]) vec_ShapeObject.toArray(new ShapeObject[0]);
					// break the solid links of the removed shapes, recording it for undo
					ECompoundEdit link_edit = new SolidLinkUndoEdit(this, 2);
					ShapeObject[] linked = SolidLinkUtils.unlinkSolidsForUndo(vec_ShapeObject, link_edit);
					link_edit.end();
					if (linked != null) {
						ShapeChangeEvent evt = ShapeChangeEvent.getEvent(getView(), nproxies_link, true, 2);
						evt.setLayoutObjForLink(linked);
						fireStateChangeEvent(evt);
					}
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(link_edit);
					}
					UndoEdit2 edit = model.removeObjects(nproxies_link, 0, false);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(edit);
					}
				}
			}
		}
	}

	@Override
	public boolean removeAutoCanvas() {
		boolean remove = super.removeAutoCanvas();
		// The caret moves to the selection start only when a canvas was removed.
		if (remove) {
			SimpleTextView textView = getWord();
			textView.getCaret().moveTo(textView.getSelectionStart());
		}
		return remove;
	}

	public void removeLayer(int idx) {
		// idx is a shape cell index. If it is not in the layer list, nothing changes.
		int index = getLayerIndex(idx);
		if (index == -1)
			return;
		Document2 doc = getDocument();
		DoorsSheet doorsSheet = doc.getAuxSheet();
		// The layer array and its size are reloaded from the aux sheet before shifting, so the
		// sheet copy is the one edited. For example, with [5,8,2] and size 3, removing 8 at index
		// 1 gives [5,2,0] and size 2.
		shapeLayers = (int[]) ElementUtil.getSheetValue(doorsSheet, 77, 1);
		layerSize = (Integer) ElementUtil.getSheetValue(doorsSheet, 78, 1);
		System.arraycopy(shapeLayers, index + 1, shapeLayers, index, layerSize - index - 1);
		layerSize--;
		shapeLayers[layerSize] = 0;
		ElementUtil.setSheetValue(doc, doorsSheet, 77, 1, shapeLayers);
		ElementUtil.setSheetValue(doc, doorsSheet, 78, 1, layerSize);
	}

	public void removeObjectInCanvas(CanvasObject object) {
		Document2 doc = getDocument();
		doc.fireUndoableEditUpdate(deleteSelectObjects(true));
	}

	@Override
	public void setDefaultOthers(ShapeObject sp) {
		super.setDefaultOthers(sp);
		// Ink mark lines keep their aspect ratio and get half-drag 0. Every shape gets application
		// type 1.
		if (ShapeHandleUtil.isInkMarkLine(sp)) {
			sp.setLockRatio(1);
			sp.setHalfDrag(0);
		}
		sp.setApplicationType(1);
	}

	@Override
	public void setDocFieldCount(final int max) {
		DoorsSheet sheet = getActiveCellSheet().getParent().getDoorsSheet(600001);
		sheet.setDoorsUnit(4, 200, max);
	}
}
