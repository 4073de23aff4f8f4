/*
 * Walks chains of linked text frames, where each shape points to its previous and next frame and
 * holds a TextObject whose SimpleRootView covers one slice of the document. The root helpers step
 * along a chain. findRootAtOffset uses them to walk until a root's range holds an offset.
 * findFrameAtOffset and selectLinkAtOffset turn that root into a shape and move editing there, and
 * copyLinkStructure repeats the chain wiring on copied shapes.
 */
package emo.wp.control;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.layout.SimpleRootView;
import app.solid.SolidLinkUtils;
import doc.model.api.Document2;
import emo.commonkit.ShapeHelper;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import layout.view.LayoutView;

public final class SolidLinkUtil {
	
	/**
	 * Walks backward, starting from the given shape itself, to the nearest frame holding at least
	 * one content position; when all are empty it falls back to the chain's first solid. For A
	 * with text and B and C empty, starting at C gives A.
	 */
	public static ShapeObject findLeadingLink(ShapeObject shapeObj) {
		if (ShapeHelper.isLinked(shapeObj)) {
			ShapeObject solid = SolidLinkUtils.getFirstSolidInLink(shapeObj);
			Document2 doc = ((TextObject) shapeObj.getDataByPointer()).getEWord().getDocument();
			do {
				SimpleRootView root = ((TextObject) shapeObj.getDataByPointer()).getSimpleRoot();
				if (root.getContentEnd(doc) - root.getContentStart(doc) >= 1) {
					break;
				}
				shapeObj = shapeObj.getPreSolidInLink();
			} while (shapeObj != null);
			if (shapeObj == null)
				shapeObj = solid;
		}
		return shapeObj;
	}

	/**
	 * A root without an owner shape is its own first root; null comes back for a null root or a
	 * missing first solid or data.
	 */
	public static SimpleRootView getFirstLinkRoot(SimpleRootView root) {
		SimpleRootView result = null;
		if (root != null) {
			ShapeObject shapeObj = root.getOwnerShape();
			if (shapeObj == null)
				result = root;
			else {
				ShapeObject solid = SolidLinkUtils.getFirstSolidInLink(shapeObj);
				if (solid != null) {
					ShapeEditor shape = solid.getDataByPointer();
					if (shape != null) {
						result = ((TextObject) shape).getSimpleRoot();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Null at the chain's end or for a root with no owner shape; getPreLinkRoot mirrors this
	 * backward.
	 */
	public static SimpleRootView getNextLinkRoot(SimpleRootView root) {
		SimpleRootView result = null;
		if (root != null) {
			ShapeObject shapeObj = root.getOwnerShape();
			if (shapeObj != null) {
				ShapeObject nextShapeObj = shapeObj.getNextSolidInLink();
				if (nextShapeObj != null) {
					result = ((TextObject) nextShapeObj.getDataByPointer()).getSimpleRoot();
				}
			}
		}
		return result;
	}

	public static SimpleRootView getPreLinkRoot(SimpleRootView root) {
		SimpleRootView result = null;
		if (root != null) {
			ShapeObject shapeObj = root.getOwnerShape();
			if (shapeObj != null) {
				ShapeObject nextShapeObj = shapeObj.getPreSolidInLink();
				if (nextShapeObj != null) {
					result = ((TextObject) nextShapeObj.getDataByPointer()).getSimpleRoot();
				}
			}
		}
		return result;
	}

	/**
	 * A null root or one whose owner is unlinked comes back unchanged; a removed host, or walking
	 * off the chain, gives null. An offset shared by two frames goes to the earlier frame when
	 * priorityEnd is true and to the later one otherwise.
	 */
	public static SimpleRootView findRootAtOffset(Document2 doc, long pos,
			boolean priorityEnd, SimpleRootView root) {
		if (root != null && ShapeHelper.isLinked(root.getOwnerShape())) {
			if (root.getHost().isRemoved()) {
				return null;
			}
			long startOffset = root.getContentStart(doc);
			long endOffset = root.getContentEnd(doc);
			LayoutView tableOrSect = root.getLastChild();
			if (tableOrSect != null && (tableOrSect.getType() == 4)
					&& tableOrSect.containPosition(pos, priorityEnd)) {
				return root;
			}
			long docStart = root.getElement().getStartOffset(doc);
			// an empty root never matches by its range
			if (startOffset == endOffset) {
				// With both bounds at Long.MAX_VALUE every pos is below the start, so the backward
				// walk moves off this root.
				startOffset = Long.MAX_VALUE;
				endOffset = Long.MAX_VALUE;
			}
			if (pos >= startOffset) {
				if (pos == startOffset) {
					if (priorityEnd) {
						SimpleRootView pre = getPreLinkRoot(root);
						if (pre != null && pre.getContentEnd(doc) == pos) {
							return pre;
						}
					}
					return root;
				}
				// The end is re-read from each next root: for [10,20) then [20,30), pos 25 stops
				// at the second root, while pos 20 with priorityEnd stays on the first.
				for (; pos >= endOffset; endOffset = root.getContentEnd(doc)) {
					if (pos == endOffset && priorityEnd) {
						return root;
					}
					root = getNextLinkRoot(root);
					if (root == null) {
						return null;
					}
					
					tableOrSect = root.getLastChild();
					if (tableOrSect != null && (tableOrSect.getType() == 4)
							&& tableOrSect.containPosition(pos, priorityEnd)) {
						return root;
					}
				}
			} else {
				// For [20,30) with previous [10,20), pos 15 steps back once and stops because 15 >
				// 10; the reached root's end is not checked.
				for (; pos <= startOffset; startOffset = root.getContentStart(doc)) {
					if (pos == startOffset && !priorityEnd) {
						return root;
					}
					root = getPreLinkRoot(root);
					if (root == null) {
						return null;
					}
				}
			}
		}
		return root;
	}

	public static ShapeObject findFrameAtOffset(Document2 doc, long pos,
			boolean priorityEnd, ShapeObject shape) {
		if (ShapeHelper.isLinked(shape)) {
			SimpleRootView root = findRootAtOffset(doc, pos, priorityEnd,
					((TextObject) shape.getDataByPointer()).getSimpleRoot());
			if (root != null) {
				return root.getOwnerShape();
			}
		}
		return null;
	}

	/**
	 * Moves editing only when destOffset has the area type 5764607523034234880L and falls in
	 * another frame of the chain; the result tells whether focus moved.
	 */
	public static boolean selectLinkAtOffset(SimpleTextView view, ShapeObject shape,
			long soff, long destOffset, boolean priorityEnd) {
		if (ShapeHelper.isLinked(shape)) {
			if (ElementFactory.getAreaType(destOffset) == 5764607523034234880L) {
				ShapeObject dest = findFrameAtOffset(view.getDocument(), destOffset,
						priorityEnd, shape);
				if (dest != null && dest != shape) {
					if (shape.isSelected() || shape.isEditing()) {
						view.getMediator().deSelectAll();
					}
					dest.setSelected(view.getMediator().getView(), true);
					TextControl.setLinkEditing(true);
					view.getMediator().getView().beginEdit(dest, true);
					TextControl.setLinkEditing(false);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null root gives true, as getFirstLinkRoot(null) is null too.
	 */
	public static boolean isFirstLinkRoot(SimpleRootView root) {
		return root == getFirstLinkRoot(root);
	}

	/**
	 * dest must hold index-aligned copies of source after flattening. The first pass returns early
	 * when no top-level shape and no direct composite child is linked.
	 */
	public static void copyLinkStructure(ShapeObject[] source, ShapeObject[] dest) {
		if (source == null || dest == null)
			return;
		boolean containsLink = false;
		int len = source.length;
		for (int i = 0; i < len; i++) {
			if (source[i].isComposite()) {
				ShapeObject[] objs = source[i].getObjects();
				if (objs != null) {
					for (int j = 0; j < objs.length; j++) {
						if (ShapeHelper.isLinked(objs[j])) {
							containsLink = true;
							break;
						}
					}
				}
			} else {
				if (ShapeHelper.isLinked(source[i])) {
					containsLink = true;
					break;
				}
			}
		}
		if (!containsLink) {
			return;
		}
		source = SolidLinkUtils.flattenComposites(source);
		dest = SolidLinkUtils.flattenComposites(dest);

		len = source.length;
		if (len > 1) {
			// Each source frame's next frame is located by its index j, and dest[i] and dest[j]
			// are linked both ways; a next frame outside source, or a copy without TextObject
			// data, gets no link.
			for (int i = 0; i < len; i++) {
				ShapeObject shapeObj = source[i].getNextSolidInLink();
				if (shapeObj != null) {
					if (dest[i].getDataByPointer() instanceof TextObject) {
						for (int j = 0; j < len; j++) {
							if (shapeObj == source[j]) {
								if (dest[j].getDataByPointer() instanceof TextObject) {
									dest[i].setNextSolidInLink(dest[j]);
									dest[j].setPreSolidInLink(dest[i]);
								}
								break;
							}
						}
					}
				}
			}
		}
	}
}
