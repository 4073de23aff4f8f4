/*
 * Links a sheet-level object, found by a pointer within a sheet, as the source of a paste link.
 * Its identity is the source binder name, the main sheet's ID and the pointer, and the link type
 * picks how the object is resolved. Link type 11 goes through a shape handler, and every other
 * type goes through a lookup by binder, sheet and pointer. registSource and sourceDelete write
 * this link into the sheet's cell-object slot 80 or clear it there. Each returns an undo edit for
 * that change. goTo brings the linked object into view and selects it.
 */
package emo.system.link.pastelink;

import java.util.Objects;

import com.cydetia.swing.SwingUtilities;

import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.util.AwManager;
import emo.commonkit.ChartUtils;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

public class SheetLink extends RangeLink {

	/**
	 * Locates the linked object within its sheet; compared by equals, matches and intersect.
	 */
	private int pointer;
	/**
	 * Reused scratch buffer for getProjectName, created on first use; transient, so it is not
	 * serialized.
	 */
	private transient StringBuffer nameBuffer;

	public SheetLink() {
		super();
	}

	/**
	 * The sheet ID stored is the main sheet's, so a link made from any view of that sheet gets the
	 * same identity.
	 */
	public SheetLink(DoorsSheet sheet, int pointer, int type) {
		this.pointer = pointer;
		setBinder(sheet.getParent());
		setSheetID(sheet.getMainSheet().getID());
		setLinkType(type);
	}

	/**
	 * Link type is not compared here, so two links to the same object with different types are
	 * equal.
	 */
	@Override
	public boolean equals(RangeLinkable linkable) {

		if (linkable instanceof SheetLink) {
			SheetLink sheetLink = (SheetLink)linkable ;
			return Objects.equals(this.getSourceBinderName(), linkable.getSourceBinderName()) &&
					this.getSheetID() == linkable.getSheetID() &&
						this.pointer == sheetLink.getPointer();
		} else {
			return false ;

		}
	}

	/**
	 * Unlike equals, this ignores the binder name and does compare the link type.
	 */
	public boolean matches(int sheetID, int pointer, int type) {

		if (this.getSheetID() == sheetID && this.getPointer() == pointer &&
				this.getLinkType() == type) {
			return true;
		}

		return false;
	}

	@Override
	public int getDoorsObjectType() {
		return 2162688;
	}

	@Override
	public String getProjectName() {

		SheetContainer sc = PasteLinkUtils.findBinder(
				this.getSourceBinderName(), false) ;
		if (sc != null) {
			DoorsSheet sheet = sc.getDoorsSheet(this.getSheetID());
			if (sheet != null) {
				// Cleared before each use so the buffer holds only the current name.
				if (nameBuffer == null) {
					nameBuffer = new StringBuffer();
				}
				nameBuffer.delete(0, nameBuffer.length()) ;
				nameBuffer.append(sheet.getMainSheet().getName());
				nameBuffer.append("!");
				nameBuffer.append("\u5bf9\u8c61");
				// The column number is shown one-based: column 0 gives the suffix 1, column 4
				// gives 5.
				int pos = this.getColNumber() ;
				nameBuffer.append(pos + 1);
				return nameBuffer.toString() ;
			}
		}

		// A single space is returned when the binder or the sheet cannot be found.
		return " ";
	}

	@Override
	public BasicRange getRange() {
		return null ;
	}

	/**
	 * For link type 11 with the handler present, operation 7 supplies the object. Otherwise, or
	 * when the binder, sheet or handler is missing, the binder lookup is used.
	 */
	@Override
	public Object getSource() {
		if (getLinkType() == 11) {
			SheetContainer doc = PasteLinkUtils.findBinder(this.getSourceBinderName(), false);
			if (doc != null) {
				DoorsSheet doorsSheet = doc.getDoorsSheet(this.getSheetID());
				if (doorsSheet != null) {
					LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(2);
					if (handler != null) {
						return handler.handleLinkShape(7, doorsSheet, getPointer());
					}
				}
			}
		}
		return PasteLinkUtils.findLinkObjectByBinder(this.getSourceBinderName(), this.getSheetID(), this.pointer) ;
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * When the object is found, or the link is type 11, the application is brought forward first.
	 * If the object cannot be found for another type, the link's slot is cleared and a warning is
	 * shown instead.
	 */
	@Override
	public void goTo() {
		ShapeObject object = PasteLinkUtils.findLinkObjectByBinder(this.getSourceBinderName(),
				this.getSheetID(), this.pointer) ;
		if (object != null || getLinkType() == 11) {
			goToApp();
			// The empty branch means the rest only runs when auto-hide is on or the sheet's app
			// type is not 0; otherwise goTo stops after bringing the application forward.
			if ((SheetOptions.isDoorsAutoHide())
					|| (AttrUtil.getSheetAppType(getSheetID()) != 0)) {
			} else {
				return;
			}
			if (getLinkType() == 11) {
				SheetContainer doc = PasteLinkUtils.findBinder(this.getSourceBinderName(), false);
				if (doc != null) {
					DoorsSheet doorsSheet = doc.getDoorsSheet(this.getSheetID());
					if (doorsSheet != null) {
						LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(2);
						if (handler != null) {
							if ((Boolean) handler.handleLinkShape(0, doorsSheet,
									getPointer())) {
								//TODO 如果指针对应shape是有效的，则处理跳转
							}
						}
					}
				}
			} else {
				int type = AttrUtil.getSheetAppType(this.getSheetID());
				// App type 2 hands selection entirely to handler 2, operation 1, and skips the
				// selection steps below.
				if (type == 2) {
					LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(2);
					if (handler != null) {
						handler.handleLinkShape(1, object);
					}
					return;
				}

				ShapeObject[] shapes = null;
				EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getSourceBinderName(), this.getSheetID());
				if (mediator != null) {
					shapes = mediator.getSelectedObjects();
				}

				// Charts among the currently selected shapes (object type 3) are unselected first,
				// so only the target ends up selected.
				if (shapes != null) {
					for (int i = 0, c = shapes.length; i < c; i++) {
						if (shapes[i] != null && shapes[i].isSelected()
								&& shapes[i].getObjectType() == 3) {
							if (shapes[i].getDataByPointer() instanceof ChartObject) {

								ChartObject chart = (ChartObject) shapes[i].getDataByPointer() ;
								chart.setSelected(false);
							}
						}
					}
				}

				DoorsWorkbook doorsDocument = PasteLinkUtils.findBinder(this.getSourceBinderName(), false) ;
				if (doorsDocument != null) {
					SpreadsheetBook workbook = doorsDocument.getDocumentInfo();
					if (workbook != null) {
						Worksheet sheet = workbook.getSheet();
						// On a chart sheet the sheet chart's selected item is cleared as well.
						if (sheet != null && sheet.getSheetChartFlag()) {
							Object oc = workbook.getIApplicationChart(sheet.getID());
							if (oc != null && oc instanceof ChartObject) {
								((ChartObject) oc).getIVChart()
										.setSelectedItem(-1);
							}
						}
					}
				}

				if (mediator != null && mediator.getView() != null) {
					if (type == 1) {
						LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(1);
						if (handler != null) {
							handler.handleLinkShape(4, mediator, object);
						}
					} else if (type == 0) {
						Worksheet tableModel = (Worksheet) mediator.getModel().call(0, null);
						if (tableModel != null && tableModel.isProtected()) {
							// A protected sheet whose protect options lack bit 0x2000 refuses the
							// selection, shows a warning and stops before select.
							if ((tableModel.getProtectOption() & 0x2000) == 0) {
								AwManager.showErrorKey("w11393");
								return;
							}
						}
					}

					mediator.select(object, true, false, true);
					if (mediator.getAppType() == 0) {
						// Runs later and looks the mediator and shape up again at that time,
						// rather than using the ones held now.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								EditorController mediator = PasteLinkUtils.getCurrentMediator(SheetLink.this.getSourceBinderName(), SheetLink.this.getSheetID());
								LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(0);
								if (handler != null) {
									ShapeObject shapeObject = PasteLinkUtils.findLinkObjectByBinder(SheetLink.this.getSourceBinderName(), SheetLink.this.getSheetID(), SheetLink.this.pointer);
									handler.handleLinkShape(6, mediator,shapeObject);
								}
							}
						});
						// A chart that is not inside a group is selected, its first item is
						// chosen, and text editing starts unless the chart is already editing.
						if (object.getDataByPointer() instanceof ChartObject && object.getGroup() == null) {
							ChartObject chart = (ChartObject) object.getDataByPointer();
							ChartView chartIV = chart.getIVChart();
							chart.setSelected(true);
							chartIV.setSelectedItem(0);
							Object object2 = chart.getSolidObject();
							if (object2 != null && object2 instanceof ShapeObject) {
								ShapeObject chartShape = (ShapeObject) object2;
								if (!chart.isEditing()) {
									ChartUtils.beginChartTextEdit(
											chartShape , chart, mediator.getView(), null);
								}
							}
						}
					}
				}
			}
		} else {
			DoorsSheet sheet = null ;
			SheetContainer doc = PasteLinkUtils.findBinder(this.getSourceBinderName(), false);
			if (doc != null) {
				sheet = doc.getDoorsSheet(this.getSheetID());
				if (sheet != null) {
					sheet.modifyCellObject(80, getColNumber(), null);
				}
			}
			AwManager.showErrorKey("w10507");
		}
	}

	public int getPointer() {
		return pointer;
	}

	/**
	 * True only for a PasteLink whose target binder is this link's source binder, on the same
	 * sheet, where this link has type 11 and its pointer equals the paste link's position.
	 */
	@Override
	public boolean intersect(DocumentLinkable linkable) {

		if (linkable instanceof PasteLink) {
			return Objects.equals(this.getSourceBinderName(), linkable.getTargetBinderName()) &&
					this.getSheetID() == linkable.getSheetID() &&
						this.getLinkType() == 11 &&
							this.getPointer() == ((PasteLink)linkable).getLinkPosition() ;
		}

		return false;
	}

	/**
	 * Stores this link as the object in slot 80 of the sheet, keeps the column the sheet returned,
	 * and returns an undo edit going from null to this link. Returns null, changing nothing, when
	 * the binder or sheet is missing.
	 */
	@Override
	public UndoEdit2 registSource() {

		DoorsSheet sheet = null ;
		DoorsWorkbook doc = PasteLinkUtils.findBinder(this.getSourceBinderName(), false) ;
		if (doc != null) {
			sheet = doc.getSheetByIndex(this.getSheetID());
			if (sheet != null){
				int col = sheet.setCellObject(80, this);
				setColNumber(col);
				return new LinkUndoEdit(sheet, false,
						80,
							col, null, this) ;
			}
		}
		return null ;
	}

	/**
	 * Reverse of registSource: clears the stored column in slot 80 and returns an undo edit going
	 * from this link back to null, or null when the binder or sheet is missing.
	 */
	@Override
	public UndoEdit2 sourceDelete() {
		DoorsSheet sheet = null;
		DoorsWorkbook doc = PasteLinkUtils.findBinder(
				this.getSourceBinderName(), false);
		if (doc != null) {
			sheet = doc.getSheetByIndex(this.getSheetID());
			if (sheet != null) {
				sheet.modifyCellObject(
						80,
						this.getColNumber(), null);
				return new LinkUndoEdit(sheet, false,
						80,
						this.getColNumber(), this, null);
			}
		}
		return null;
	}
}
