/*
 * Undoes and redoes paste-link changes, with one kind per instance fixed by the constructor in
 * undoType: 1 a cell object at a row and column, 2 a shape's link data or cell object plus its
 * object type, 3 a target link's position vector, 4 like 2 but also the link row and a re-rendered
 * picture, 6 the shape ID of a list of links, 7 the link data of every shape at a link's
 * positions. redo applies the new values (tObj, tPos, new fields), undo the old ones (sObj, sPos,
 * old fields), and each kind reads only the fields its constructor set. Both return false when
 * super refuses the step. Several branches end by recomputing the global link-pasting flag from
 * whether open workbooks still hold links.
 */
package emo.system.link.pastelink;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.chart.control.ApplicationUtil;
import emo.chart.model.ApplicationChart;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.main.MainTool;
import emo.ss.model.data.LinkRangeValue;
import emo.wp.pastelink.TextPasteLink;
import emo.wp.pastelink.WPPasteLink;

import java.io.File;
import java.util.Vector;

/**
 * 粘贴链接的撤销重做管理器。
 *
 * @see EAbstractUndoableEdit
 */
public class LinkUndoEdit extends EAbstractUndoableEdit {
	
	/** 版本序列号。 */
	private static final long serialVersionUID = 1L;
	
	/** 撤销、重做类型。 */
	private int undoType;

	/** 链接对象所对应的图形。 */
	private ShapeObject shape;
	
	/** 链接对象。 */
	private Object sObj, tObj;
	
	/** 旧的、新的类型。 */
	private int oldObjType, newObjType;

	/** 旧的、新的链接行。 */
	private int oldLinkRow, newLinkRow;
	
	/** 设置链接数据。 */
	private boolean setLinkData;
	
	/** 工作表。 */
	private DoorsSheet sheet;
	
	/** 链接地址。 */
	private DocumentLinkable linkAddr;
	
	/** 原、修改后的位置信息。 */
	private Vector<Integer> sPos, tPos;
	
	/** {@code true}表示主单元格位置，否者非主单元格位置。 */
	private boolean isMain;
	
	/** 行列号。 */
	private int row, col;
	
	/** 改变链接目标 */
	private Vector<Link> links;
	
	/** 图形ID */
	private int oldShapeID, newShapeID;
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 图形链接信息修改管理器构造方法。
	 * @param shape 链接对象所对应的图形。
	 * @param sObj 原链接对象。
	 * @param tObj 修改后的链接对象。
	 * @param oldObjType 修改前的链接对象类型。
	 * @param newObjType 修改后的链接对象类型。
	 * @param oldLinkRow 修改前的链接行号。
	 * @param newLinkRow 修改后的链接行号。
	 * @param setLinkData 是否设置链接数据。
	 */
	public LinkUndoEdit(ShapeObject shape, Object sObj, Object tObj, int oldObjType, int newObjType, int oldLinkRow, int newLinkRow, boolean setLinkData) {
		// Kind 4: object type, link row, and link data or cell object of a shape.
		undoType = 4;
		this.shape = shape;
		this.sObj = sObj;
		this.tObj = tObj;
		this.oldObjType = oldObjType;
		this.newObjType = newObjType;
		this.oldLinkRow = oldLinkRow;
		this.newLinkRow = newLinkRow;
		this.setLinkData = setLinkData;
	}
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 图形链接信息修改管理器构造方法。
	 * @param shape 链接对象所对应的图形。
	 * @param sObj 原链接对象。
	 * @param tObj 修改后的链接对象。
	 * @param oldObjType 修改前的链接对象类型。
	 * @param newObjType 修改后的链接对象类型。
	 * @param setLinkData 是否设置链接数据。
	 */
	public LinkUndoEdit(ShapeObject shape, Object sObj, Object tObj, int oldObjType, int newObjType, boolean setLinkData) {
		// Kind 2: as kind 4 but the link row is not touched.
		undoType = 2;
		this.shape = shape;
		this.sObj = sObj;
		this.tObj = tObj;
		this.oldObjType = oldObjType;
		this.newObjType = newObjType;
		this.setLinkData = setLinkData;
	}
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 链接位置信息修改管理器构造方法。
	 * @param sheet 链接所在工作表。
	 * @param linkAddr 链接地址。
	 * @param sPos 原位置信息。
	 * @param tPos 修改后的位置信息。
	 */
	public LinkUndoEdit(DoorsSheet sheet, DocumentLinkable linkAddr, Vector<Integer> sPos, Vector<Integer> tPos) {
		// Kind 3: swaps the position vector of a target link kept in a sheet.
		undoType = 3;
		this.sheet = sheet;
		this.linkAddr = linkAddr;
		this.sPos = sPos;
		this.tPos = tPos;
	}
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 单元格链接信息修改管理器构造方法。
	 * @param sheet 工作表。
	 * @param isMain 是否为主单元格。
	 * @param row 行号。
	 * @param col 列号。
	 * @param sObj 原链接对象。
	 * @param tObj 修改后的链接对象。
	 */
	public LinkUndoEdit(DoorsSheet sheet, boolean isMain, int row, int col, Object sObj, Object tObj) {
		// Kind 1: swaps the object stored at one cell.
		undoType = 1;
		this.sheet = sheet;
		this.isMain = isMain;
		this.row = row;
		this.col = col;
		this.sObj = sObj;
		this.tObj = tObj;
	}
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 链接修改管理器构造方法。
	 * @param linkAddr 链接地址。
	 * @param sObj 原链接对象。
	 * @param tObj 修改后的链接对象。
	 */
	public LinkUndoEdit(PasteLink linkAddr, Object sObj, Object tObj) {
		// Kind 7: swaps link data on every shape found at the link's positions.
		undoType = 7;
		this.linkAddr = linkAddr;
		this.sObj = sObj;
		this.tObj = tObj;
	}
	
	/**
	 * @Title: LinkUndoEdit
	 * @Description: 改变链接目标撤销重做对象
	 * @param links 被改变的链接
	 * @param oldShapeID 原图形ID
	 * @param newShapeID 新图形ID
	 */
	public LinkUndoEdit(Vector<Link> links, int oldShapeID, int newShapeID) {
		// Kind 6: re-points each link in the list to a shape ID.
		undoType = 6;
		this.links = links;
		this.oldShapeID = oldShapeID;
		this.newShapeID = newShapeID;
	}

	@Override
	public void clear() {
		// Drops references to the sheet, shapes, link objects and positions once super has
		// cleared; links and the IDs are kept.
		super.clear();
		sheet = null;
		sObj = tObj = null;
		shape = null;
		linkAddr = null;
		sPos = tPos = null;
	}
	
	@Override
	public boolean redo() {
		if (super.redo()) {
			if (undoType == 1) {
				// A sheet with no parent workbook is skipped, yet the step still reports success.
				if (sheet.getParent() == null) {
					return true;
				}
				if (isMain) {//主单元格用setDoorsUnit方法设置数据
					sheet.setDoorsUnit(row, col, tObj);
				} else {//非主单元格用modifyCellObject方法设置数据
					sheet.modifyCellObject(row, col, tObj);
				}
				// With no DocumentLinkable on either side the flag stays as is; otherwise control
				// drops out of the chain to recompute it at the end, and this is the only kind
				// that gets there.
				if (!(sObj instanceof DocumentLinkable) && !(tObj instanceof DocumentLinkable)) {
					return true;
				}
			} else if (undoType == 2) {
				// Without setLinkData the object goes through modifyCellObject with row 48 and the
				// shape's data pointer; a missing cell-object sheet or negative pointer writes
				// nothing.
				if (setLinkData) {
					shape.setLinkData((ShapeEditor)tObj);
				} else if (shape.getCellObjectSheet() != null && shape.getDataPointer() >= 0) {
					shape.getCellObjectSheet().modifyCellObject(48, shape.getDataPointer(), tObj);
				}
				shape.setObjectType(newObjType);
				return true;
			} else if (undoType == 3) {
				linkAddr.setPosition(tPos);
				// An empty or null vector means the link has no placements, so its cell is not
				// rewritten and the flag is recomputed; otherwise the link is stored again in its
				// column and the flag is forced on.
				if (tPos == null || tPos.size() <= 0) {
					PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
					return true;
				}
				if (sheet.getParent() != null) {
					sheet.modifyCellObject(79, linkAddr.getColNumber(), linkAddr);
				}
				PasteLinkUtils.setLinkPasting(true);
				return true;
			} else if (undoType == 4) {
				shape.setObjectType(newObjType);
				shape.setLinkRow(newLinkRow);
				if (setLinkData) {
					shape.setLinkData((ShapeEditor)tObj);
					return true;
				}
				// A Picture target is redrawn from the source editor sObj, and the image
				// overwrites the picture's file, or goes to a new temporary file whose path the
				// picture takes when that file is gone.
				if (shape.getCellObjectSheet() != null && shape.getDataPointer() >= 0) {
					if (tObj instanceof Picture && sObj != null) {
						com.android.java.awt.image.BufferedImage image = PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), shape, (ShapeEditor)sObj, false);
						((Picture) tObj).setSrcImage(image, false);
						if (new File(((Picture) tObj).getImagePath()).exists()) {
							ImageToFile.imageToFile(image, ((Picture) tObj).getImagePath());
						} else {
							String tempPath = ImageToFile.saveTempImage(image);
							((Picture) tObj).setImagePath(tempPath);
						}
					}
					shape.getCellObjectSheet().modifyCellObject(48, shape.getDataPointer(), tObj);
				}
				return true;
			} else if (undoType == 6) {
				if (links != null) {
					for (int i = 0; i < links.size(); i++) {
						// undo does the same with oldShapeID and also sets the ID directly on
						// TextPasteLink and WPPasteLink instances.
						links.get(i).linkOperate(0, newShapeID);
					}
				}
				return true;
			} else if (undoType == 7) {
				// Positions are read from the link's current state, not a saved copy; each is
				// resolved to a shape in the target workbook and sheet, positions without a shape
				// are skipped, and the last shape found stays in the shape field.
				Vector<Integer> cells = linkAddr.getPosition();
				if (cells != null && cells.size() > 0) {
					for (int i = 0; i < cells.size(); i++) {
						shape = PasteLinkUtils.findLinkObjectByBinder(linkAddr.getTargetBinderName(),
								linkAddr.getSheetID(), cells.get(i));
						if (shape != null) {
							shape.setLinkData((ShapeEditor) tObj);
						}
					}
				}
				return true;
			} else {
				return true;
			}
			PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
			return true;
		}
		return false;
	}
	
	@Override
	public boolean undo() {
		if (super.undo()) {
			if (undoType == 1) {
				if (sheet.getParent() == null) {
					return true;
				}
				if (isMain) {//主单元格用setDoorsUnit方法设置数据
					sheet.setDoorsUnit(row, col, sObj);
				} else {//非主单元格用modifyCellObject方法设置数据
					sheet.modifyCellObject(row, col, sObj);
				}
				if (!(sObj instanceof DocumentLinkable) && !(tObj instanceof DocumentLinkable)) {
					return true;
				}
			} else if (undoType == 2) {
				if (setLinkData) {
					shape.setLinkData((ShapeEditor)sObj);
				} else if (shape.getCellObjectSheet() != null && shape.getDataPointer() >= 0) {
					shape.getCellObjectSheet().modifyCellObject(48, shape.getDataPointer(), sObj);
				}
				shape.setObjectType(oldObjType);
				return true;
			} else if (undoType == 3) {
				linkAddr.setPosition(sPos);
				if (sPos == null || sPos.size() <= 0) {
					PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
					return true;
				}
				if (sheet.getParent() != null) {
					sheet.modifyCellObject(79, linkAddr.getColNumber(), linkAddr);
				}
				PasteLinkUtils.setLinkPasting(true);
				return true;
			} else if (undoType == 4) {
				if (shape.getCellObjectSheet() != null && shape.getDataPointer() >= 0) {
					shape.getCellObjectSheet().modifyCellObject(48, shape.getDataPointer(), sObj);
				}
				// Link data is restored only when setLinkData is set and the old object is null, a
				// LinkRangeValue, or a chart whose shape still has a link source; other old
				// objects come back only through the cell-object write above.
				if ((sObj == null || (sObj instanceof ApplicationChart && ApplicationUtil.getLinkSource(shape) != null) ||
						(sObj instanceof LinkRangeValue)) && setLinkData) {
					shape.setLinkData((ShapeEditor)sObj);
				}
				shape.setObjectType(oldObjType);
				shape.setLinkRow(oldLinkRow);
				return true;
			} else if (undoType == 6) {
				if (links != null) {
					for (int i = 0; i < links.size(); i++) {
						links.get(i).linkOperate(0, oldShapeID);
						if (links.get(i) instanceof TextPasteLink) {
							((TextPasteLink) links.get(i)).setShapeID(oldShapeID);
						}
						if (links.get(i) instanceof WPPasteLink) {
							((WPPasteLink) links.get(i)).setObjectID(oldShapeID);
						}
					}
				}
				return true;
			} else if (undoType == 7) {
				Vector<Integer> cells = linkAddr.getPosition();
				if (cells != null && cells.size() > 0) {
					for (int i = 0; i < cells.size(); i++) {
						shape = PasteLinkUtils.findLinkObjectByBinder(linkAddr.getTargetBinderName(),
								linkAddr.getSheetID(), cells.get(i));
						if (shape != null) {
							shape.setLinkData((ShapeEditor) sObj);
						}
					}
				}
				return true;
			} else {
				return true;
			}
			PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
			return true;
		}
		return false;
	}
	
}
