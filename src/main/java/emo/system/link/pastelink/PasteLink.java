/*
 * PasteLink ties one pasted link to the target shapes that show the source's content, keeping
 * their object IDs in a position list. That list is transient, so adjustBeforeSave copies it into
 * savedPositions and adjustAfterOpen rebuilds it. addPosition, targetDelete and
 * buildChangePositionEdit change the list and return LinkUndoEdit records that hold copies of the
 * list before and after the change. openFile and update walk every position, find the shape with
 * PasteLinkUtils.findLinkObjectByBinder, and rebind or re-render it by the kind of source object:
 * slide, cell range, chart or shape. goTo runs run on a timer thread to select a target shape,
 * while disconnectCell, sourceDelete and closeFile detach shapes from the link.
 */
package emo.system.link.pastelink;

import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import com.android.java.awt.image.BufferedImage;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SheetContainer;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.file.formatinfo.FormatInfoHelper;
import emo.interfaces.pg.Slide2;
import emo.interfaces.ss.LinkRangeModel;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PasteLink extends DocumentLink implements Runnable {
   /**
    * Serialized copy of positions. adjustBeforeSave fills it and adjustAfterOpen reads it back,
    * because positions itself is transient and is not written.
    */
   private int[] savedPositions;
   /**
    * Index into positions that goTo stores and run reads later on the timer thread.
    */
   private transient int targetIndex;
   /**
    * Object IDs of the target shapes bound to this link. It stays null until a position is added
    * or restored, and addPosition never appends a value that is already present.
    */
   private transient Vector<Integer> positions;
   /**
    * The last position given to a constructor, addPosition or buildChangePositionEdit. relink
    * re-adds it, and buildChangePositionEdit looks it up to find the entry it replaces.
    */
   private transient int position;

   public PasteLink() {
   }

   /**
    * Takes the sheet ID and binder from doorsInfo. Only link type 6 also copies the binder's
    * author as project name and calls relink, which adds pos without an undo edit because it
    * passes a null sheet. For every other type, pos is only kept in position and positions stays
    * null.
    */
   public PasteLink(DoorsSheet doorsInfo, int pos, int type) {
      this.position = pos;
      this.setLinkType(type);
      this.setSheetID(doorsInfo.getMainSheet().getID());
      this.setBinder(doorsInfo.getParent());
      if (type == 6) {
         this.setProjectName(doorsInfo.getParent().getAuthor());
         this.relink();
      }

   }

   /**
    * The target binder is found by name in DoorsRegistry. pos is added at once through addPosition
    * with a null sheet, so no undo edit is built here.
    */
   public PasteLink(String sourceBinderName, String targetBinderName, int targetSheetID, int pos, int type, short sourceAppType) {
      this.sourceBinderName = sourceBinderName;
      this.setBinder(DoorsRegistry.findBook(targetBinderName));
      this.setSheetID(targetSheetID);
      this.setLinkType(type);
      this.setSourceAppType(sourceAppType);
      this.addPosition((DoorsSheet)null, pos);
   }

   /**
    * Forwards the new source data to the link shape handler registered under key 2. If no handler
    * is registered, nothing happens.
    */
   private void notifyLinkShape(RangeLinkable linkData) {
      LinkShapeHandler handler = PasteLinkUtils.getLinkShapeHandler(2);
      if (handler != null) {
         handler.handleLinkShape(2, this, linkData);
      }

   }

   /**
    * A null mediator is accepted, because update passes the result of getCurrentMediator to this
    * method without checking it.
    */
   private void handleLinkCell(EditorController mediator, ShapeObject shape) {
      if (mediator != null) {
         mediator.handleLink(0, shape);
      }

   }

   public Vector<Integer> getPositions() {
      return this.positions;
   }

   /**
    * Re-adds the stored position. If it is already in the list, addPosition changes nothing and
    * returns null, but it still sets the global link-pasting flag.
    */
   public void relink() {
      this.addPosition((DoorsSheet)null, this.position);
   }

   @Override
   public void adjustAfterOpen(DoorsSheet linkSheet, int sourceBinderNameCol, int colNumber) {
      super.adjustAfterOpen(linkSheet, sourceBinderNameCol, colNumber);
      // A null or empty saved array leaves positions as it is, which stays null after
      // deserialization because the field is transient.
      if (this.savedPositions != null && this.savedPositions.length > 0) {
         this.positions = new Vector();

         for(int i = 0; i < this.savedPositions.length; ++i) {
            this.positions.add(this.savedPositions[i]);
         }

      }
   }

   @Override
   public void adjustBeforeSave(DoorsSheet linkSheet, int sourceBinderNameCol, int colNumber) {
      super.adjustBeforeSave(linkSheet, sourceBinderNameCol, colNumber);
      // Only a non-empty list is copied into the array. Unboxing each Integer gives the plain int
      // values that savedPositions stores.
      if (this.positions != null) {
         int length = this.positions.size();
         if (length > 0) {
            this.savedPositions = new int[length];

            for(int i = 0; i < length; ++i) {
               this.savedPositions[i] = this.positions.get(i);
            }
         }

      }
   }

   /**
    * Sets the global link-pasting flag and records pos as the current position on every path. An
    * undo edit is built only when doorsInfo is non-null, and its before and after lists are
    * separate copies, so later changes to positions do not alter them. A duplicate pos returns
    * null and leaves the list unchanged.
    */
   protected UndoEdit2 addPosition(DoorsSheet doorsInfo, int pos) {
      PasteLinkUtils.setLinkPasting(true);
      this.position = pos;
      int i;
      // First position: the list is created, and the undo edit records a null before-list with an
      // after-list of [pos].
      if (this.positions == null) {
         this.positions = new Vector(1);
         this.positions.add(pos);
         Vector arrayAfterModify = new Vector(this.positions.size());

         for(i = 0; i < this.positions.size(); ++i) {
            arrayAfterModify.add(this.positions.get(i));
         }

         return (UndoEdit2)(doorsInfo != null ? new LinkUndoEdit(doorsInfo, this, (Vector)null, arrayAfterModify) : null);
      } else if (!this.positions.contains(pos)) {
         Vector arrayBeforeModify = new Vector(this.positions.size());

         for(i = 0; i < this.positions.size(); ++i) {
            arrayBeforeModify.add(this.positions.get(i));
         }

         this.positions.add(pos);
         Vector arrayAfterModify = new Vector(this.positions.size());

         for(i = 0; i < this.positions.size(); ++i) {
            arrayAfterModify.add(this.positions.get(i));
         }

         return (UndoEdit2)(doorsInfo != null ? new LinkUndoEdit(doorsInfo, this, arrayBeforeModify, arrayAfterModify) : null);
      } else {
         return null;
      }
   }

   @Override
   public Object clone() {
      // When PasteLinkFlags is disabled, the same instance is returned, so the caller shares its
      // position list. Otherwise the copy gets its own clone of the vector, and later adds or
      // removes stay independent.
      if (!PasteLinkFlags.getEnabled()) {
         return this;
      } else {
         PasteLink pasteLink = (PasteLink)super.clone();
         pasteLink.setPosition((Vector)this.positions.clone());
         return pasteLink;
      }
   }

   @Override
   public void closeFile(DoorsWorkbook workbook, boolean quitting) {
      // Acts only for embedded links whose source binder name column is set. The loop runs
      // backwards over the list, and positions whose shape is not found are skipped.
      if (this.positions != null) {
         if (this.getSourceBinderNameCol() != -1) {
            if (PasteLinkUtils.isEmbeddedLink(this)) {
               for(int i = this.positions.size() - 1; i >= 0; --i) {
                  int pos = this.positions.get(i);
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), pos);
                  if (linkShape == null) {
                     continue;
                  }

                  // A shape that still holds link data or a LinkRangeModel gets a picture rendered
                  // into it before the link data is cleared. When both the link and the shape have
                  // type 9, the shape's link row and column are also reset to -1.
                  if (linkShape.getLinkData() != null || linkShape.getDataByPointer() instanceof LinkRangeModel) {
                     int oldLinkType = linkShape.getObjectType();
                     PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), linkShape, (BufferedImage)null, true);
                     if (this.getLinkType() == 9 && oldLinkType == 9) {
                        linkShape.setLinkCol(-1);
                        linkShape.setLinkRow(-1);
                     }
                  }

                  // Link data is cleared for every shape found, including those that needed no
                  // render above.
                  linkShape.setLinkData((ShapeEditor)null);
               }
            }

         }
      }
   }

   @Override
   public void disConnection(int index) {
      // An index outside the list is ignored. A valid one is resolved to its object ID before
      // disconnectCell removes that shape from the link.
      if (index >= 0 && index < this.positions.size()) {
         this.disconnectCell(this.positions.get(index));
      }
   }

   @Override
   public int getCount() {
      // A list that was never created counts as zero positions.
      return this.positions == null ? 0 : this.positions.size();
   }

   @Override
   public int getDoorsObjectType() {
      return 2097152;
   }

   @Override
   public Vector<Integer> getPosition() {
      return this.positions;
   }

   @Override
   public void goTo(int index) {
      if (this.getBinder() != null) {
         this.goToApp();
      }

      this.targetIndex = index;
      final Timer timer = new Timer(true);
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            try {
               PasteLink.this.run();
            } finally {
               timer.cancel();
            }
         }
      }, 20L);
   }

   /**
    * If the shape is gone, only its entry is dropped from the list, with no undo edit. Otherwise
    * the shape is detached inside one compound edit, and that edit includes targetDelete, which
    * removes the ID from positions.
    */
   public void disconnectCell(int pos) {
      ShapeObject targetObj = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), pos);
      if (targetObj == null) {
         if (this.positions != null) {
            this.positions.remove(ColorUtil.valueOf(pos));
         }
      } else {
         EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getTargetBinderName(), this.getSheetID());
         // Without a mediator for the target sheet, nothing is detached and the position stays in
         // the list.
         if (mediator == null) {
            return;
         }

         // When the mediator's app type is 0 but the shape's app type is 1, the handler registered
         // under key 0 supplies another mediator through action 5. If that returns null, the
         // method stops.
         if (mediator.getAppType() == 0 && targetObj.getApplicationType() == 1) {
            LinkShapeHandler wpHandler = PasteLinkUtils.getLinkShapeHandler(0);
            if (wpHandler != null) {
               mediator = (EditorController)wpHandler.handleLinkShape(5, this.getTargetBinderName(), this.getSheetID());
               if (mediator == null) {
                  return;
               }
            }
         }

         ShapeEditor oldObject = targetObj.getDataByPointer();
         ShapeEditor oldLinkData = targetObj.getLinkData();
         int oldLinkType = targetObj.getObjectType();
         // For embedded links, a picture is rendered into the shape first, unless it is shown as
         // an icon, and then its link data is cleared.
         boolean needForceSnapshootPic = PasteLinkUtils.isEmbeddedLink(this);
         if (needForceSnapshootPic) {
            if (targetObj.getIsShowIcon() != 1) {
               PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObj, (BufferedImage)null, true);
            }

            targetObj.setLinkData((ShapeEditor)null);
         }

         // The state edit is taken from the shape before its link row and object type change
         // below. The following edits in the compound record those changes.
         ECompoundEdit comp = mediator.getStateUndoEdit(new ShapeObject[]{targetObj}, new ShapeObject[]{targetObj}, true);
         targetObj.setLinkRow(-1);
         // Records the old data object, the new data and the old object type, with 0 as the new
         // type, and notes whether the shape had link data.
         comp.addEdit(new LinkUndoEdit(targetObj, oldObject, targetObj.getDataByPointer(), oldLinkType, 0, 79, -1, oldLinkData != null));
         targetObj.setObjectType(0);
         // targetDelete removes this shape's ID from positions. If the list becomes empty, it also
         // clears the link's cell object and unregisters the link from the source binder.
         comp.addEdit(this.targetDelete(targetObj.getObjectID()));
         comp.end();
         mediator.fireUndoableEditUpdate(comp, "断开链接");
         DoorsSheet doorsInfo = (DoorsSheet)MainApp.getInstance().getApplicationPane().getApplicationInfo(15, this);
         // State is synchronized only when the shape belongs to the auxiliary sheet of the link's
         // doors sheet. For shapes with app type 2, the shape must also be the only selected
         // object.
         if (doorsInfo != null && doorsInfo.getAuxSheet().getID() == targetObj.getCellObjectSheet().getID()) {
            if (targetObj.getApplicationType() == 2) {
               ShapeObject[] selObjs = mediator.getSelectedObjects();
               if (selObjs != null && selObjs.length == 1 && selObjs[0] == targetObj) {
                  mediator.synchronizeState(targetObj);
               }
            } else {
               mediator.synchronizeState(targetObj);
            }
         }

         mediator.fireChangeEvent(targetObj);
      }
   }

   @Override
   public boolean hasLink() {
      return false;
   }

   /**
    * A null range never matches. Binder names are compared null-safely, and the sheet ID and row
    * must also be equal.
    */
   public boolean isTarget(RangeLinkable sourceRange, int sheetID) {
      // A null range never matches.
      return sourceRange != null && this.getSheetID() == sheetID && java.util.Objects.equals(sourceRange.getSourceBinderName(), this.getSourceBinderName()) && sourceRange.getRow() == this.getRow();
   }

   @Override
   public void linkOperate(int operateFlag, Object... args) {
      // Flag 3 runs the no-argument update, and flag 4 expects the source data as args[0]. Any
      // other flag is ignored.
      switch (operateFlag) {
         case 3:
            this.update();
            break;
         case 4:
            RangeLinkable linkData = (RangeLinkable)args[0];
            this.notifyLinkShape(linkData);
      }

   }

   @Override
   public void openFile(DoorsWorkbook workbook, boolean needUpdate) {
      // Nothing happens unless positions exist and the source workbook is open. The source link
      // comes from the source binder's link manager, and the false argument is passed through
      // unchanged.
      if (this.positions != null) {
         DoorsWorkbook doorsBook = DoorsRegistry.findBook(this.getSourceBinderName());
         if (doorsBook != null) {
            PasteLinkSheet linkManager = doorsBook.getLinkManager();
            RangeLinkable linkData = linkManager.getSourceLinkOf(this, false);
            // The source link is missing, so every target shape is unbound. Link data is cleared,
            // and the data pointer is cleared too, except for shapes of object type 7 or those
            // holding a Picture, which keep their content.
            if (linkData == null) {
               for(int i = 0; i < this.positions.size(); ++i) {
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                  if (linkShape != null) {
                     linkShape.setLinkData((ShapeEditor)null);
                     if (linkShape.getObjectType() != 7 && !(linkShape.getDataByPointer() instanceof Picture)) {
                        linkShape.setDataByPointer((ShapeEditor)null);
                     }
                  }
               }

            } else {
               // The source link takes on this link's type before any shape is rebound.
               linkData.setLinkType(this.getLinkType());
               // With needUpdate set, only shapes that are not shown as icons and whose data is a
               // Picture or null are rebound. Shapes that already hold live linked content are
               // left alone.
               if (needUpdate) {
                  Object temp = linkData.getSource();

                  for(int i = 0; i < this.positions.size(); ++i) {
                     ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                     if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                        ShapeEditor oldObject = linkShape.getDataByPointer();
                        if (oldObject instanceof Picture || oldObject == null) {
                           Object linkObj;
                           // A slide's link object comes from the handler registered under key 2
                           // through action 3. If that handler is missing, the shape is skipped.
                           if (temp instanceof Slide2) {
                              LinkShapeHandler ppHandler = PasteLinkUtils.getLinkShapeHandler(2);
                              if (ppHandler == null) {
                                 continue;
                              }

                              linkObj = ppHandler.handleLinkShape(3, temp);
                           } else if (temp instanceof BasicRange) {
                              BasicRange range = (BasicRange)temp;
                              // The range model is created by class name through ClassFactory. It
                              // gets the source book, sheet and range bounds, and a back reference
                              // to the source link.
                              LinkRangeModel backupModel = (LinkRangeModel)ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", linkData.getSourceBinderName(), linkData.getSheetID(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                              linkObj = backupModel;
                              backupModel.setSSLinkObj(linkData);
                           } else if (temp instanceof ChartObject) {
                              ChartObject backupObj = (ChartObject)temp;
                              ChartObject cloneChartObject = backupObj.getLinkIApplicationChart();
                              cloneChartObject.setSolidObject(linkShape);
                              ChartView ck = cloneChartObject.getLinkIVChart();
                              cloneChartObject.setIVChart(ck);
                              backupObj.addLinkChart(ck);
                              linkShape.setObjectType(14);
                              // When the source binder name column is -1, the clone becomes the
                              // shape's own data. It is written through the sheet's cell object
                              // table if the shape has a data pointer, and set directly if not.
                              // Link data is not set on this path.
                              if (this.getSourceBinderNameCol() == -1) {
                                 if (linkShape.getDataPointer() > -1) {
                                    linkShape.getCellObjectSheet().modifyCellObject(48, linkShape.getDataPointer(), cloneChartObject);
                                 } else {
                                    linkShape.setDataByPointer(cloneChartObject);
                                 }
                                 continue;
                              }

                              linkShape.setLinkData(cloneChartObject);
                              continue;
                           } else if (temp instanceof ShapeObject) {
                              ShapeObject sourceObj = (ShapeObject)temp;
                              ShapeEditor oldPicture = sourceObj.getDataByPointer();
                              // Only a source shape that wraps a chart can be rebound here, and
                              // any other shape is skipped. When the source binder name column is
                              // set, this path falls through to setLinkData below.
                              if (!(oldPicture instanceof ChartObject)) {
                                 continue;
                              }

                              ChartObject oldChartObject = (ChartObject)oldPicture;
                              ChartObject cloneChartObject = oldChartObject.getLinkIApplicationChart();
                              linkObj = cloneChartObject;
                              cloneChartObject.setSolidObject(linkShape);
                              ChartView ck = cloneChartObject.getLinkIVChart();
                              cloneChartObject.setIVChart(ck);
                              oldChartObject.addLinkChart(ck);
                              linkShape.setObjectType(14);
                              if (this.getSourceBinderNameCol() == -1) {
                                 if (linkShape.getDataPointer() > -1) {
                                    linkShape.getCellObjectSheet().modifyCellObject(48, linkShape.getDataPointer(), linkObj);
                                 } else {
                                    linkShape.setDataByPointer((ShapeEditor)linkObj);
                                 }
                                 continue;
                              }
                           } else {
                              continue;
                           }

                           // Reached by slide and range sources, and by shape-wrapped charts whose
                           // source binder name column is set.
                           linkShape.setLinkData((ShapeEditor)linkObj);
                        }
                     }
                  }
               } else {
                  Object temp = linkData.getSource();
                  // Unlike charts, which get a clone per shape, one slide link object is built and
                  // stored in every shape. It stays null when no handler is registered.
                  if (temp instanceof Slide2) {
                     LinkShapeHandler ppHandler = PasteLinkUtils.getLinkShapeHandler(2);
                     ShapeEditor linkObj = null;
                     if (ppHandler != null) {
                        linkObj = (ShapeEditor)ppHandler.handleLinkShape(3, temp);
                     }

                     for(int i = 0; i < this.positions.size(); ++i) {
                        ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                        if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                           if (this.getSourceBinderNameCol() == -1) {
                              if (linkShape.getDataPointer() > -1) {
                                 linkShape.getCellObjectSheet().modifyCellObject(48, linkShape.getDataPointer(), linkObj);
                              } else {
                                 linkShape.setDataByPointer(linkObj);
                              }
                           } else {
                              linkShape.setLinkData(linkObj);
                           }
                        }
                     }
                  } else if (temp instanceof ChartObject) {
                     // Same per-shape chart cloning as in the needUpdate branch, but here every
                     // shape not shown as an icon is rebound, whatever data it currently holds.
                     ChartObject backupObj = (ChartObject)temp;

                     for(int i = 0; i < this.positions.size(); ++i) {
                        ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                        if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                           ChartObject cloneChartObject = backupObj.getLinkIApplicationChart();
                           cloneChartObject.setSolidObject(linkShape);
                           ChartView ck = cloneChartObject.getLinkIVChart();
                           cloneChartObject.setIVChart(ck);
                           cloneChartObject.getIVChart();
                           backupObj.addLinkChart(ck);
                           linkShape.setObjectType(14);
                           if (this.getSourceBinderNameCol() == -1) {
                              if (linkShape.getDataPointer() > -1) {
                                 linkShape.getCellObjectSheet().modifyCellObject(48, linkShape.getDataPointer(), cloneChartObject);
                              } else {
                                 linkShape.setDataByPointer(cloneChartObject);
                              }
                           } else {
                              linkShape.setLinkData(cloneChartObject);
                           }
                        }
                     }
                  } else if (temp instanceof BasicRange) {
                     for(int i = 0; i < this.positions.size(); ++i) {
                        ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                        if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                           ShapeEditor oldObject = linkShape.getDataByPointer();
                           // An existing LinkRangeModel is reused, and only its source link is
                           // refreshed. Other shapes get a new model stored as link data.
                           if (!(oldObject instanceof LinkRangeModel)) {
                              BasicRange range = (BasicRange)temp;
                              LinkRangeModel backupModel = (LinkRangeModel)ClassFactory.newInstance("emo.ss.model.data.LinkRangeValue", linkData.getSourceBinderName(), linkData.getSheetID(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                              backupModel.setSSLinkObj(linkData);
                              linkShape.setLinkData((ShapeEditor)backupModel);
                           } else {
                              ((LinkRangeModel)oldObject).setSSLinkObj(linkData);
                           }
                        }
                     }
                  } else if (temp instanceof ShapeObject) {
                     ShapeObject sourceShape = (ShapeObject)temp;
                     ShapeEditor dataByPointer = sourceShape.getDataByPointer();
                     if (dataByPointer instanceof ChartObject) {
                        ChartObject backupObj = (ChartObject)dataByPointer;

                        for(int i = 0; i < this.positions.size(); ++i) {
                           ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                           if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                              ChartObject cloneChartObject = backupObj.getLinkIApplicationChart();
                              // A clone without a sheet ends the whole method, so positions later
                              // in the list are left unbound.
                              if (cloneChartObject.getSheet() == null) {
                                 return;
                              }

                              cloneChartObject.setSolidObject(linkShape);
                              ChartView ck = cloneChartObject.getLinkIVChart();
                              cloneChartObject.setIVChart(ck);
                              backupObj.addLinkChart(ck);
                              linkShape.setObjectType(14);
                              if (this.getSourceBinderNameCol() == -1) {
                                 if (linkShape.getDataPointer() > -1) {
                                    linkShape.getCellObjectSheet().modifyCellObject(48, linkShape.getDataPointer(), cloneChartObject);
                                 } else {
                                    linkShape.setDataByPointer(cloneChartObject);
                                 }
                              } else {
                                 linkShape.setLinkData(cloneChartObject);
                              }
                           }
                        }
                     } else if (dataByPointer.getContentType() == 7) {
                        DoorsSheet sourceDoorsInfo = doorsBook.getDoorsSheet(linkData.getSheetID());
                        // If the source sheet is not linkable, the method ends without rendering
                        // any shape.
                        if (!PasteLinkUtils.isSheetLinkable(sourceDoorsInfo)) {
                           return;
                        }

                        BufferedImage srcImage = null;
                        float w = 0.0F;
                        String imgPath = "";
                        float h = 0.0F;

                        // Shapes of the same size share the image rendered for the previous one.
                        for(int i = 0; i < this.positions.size(); ++i) {
                           ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                           if (linkShape != null) {
                              // The cache holds only the size of the last shape actually rendered.
                              // Sizes 100x50, 100x50, 80x40 render twice, while 100x50, 80x40,
                              // 100x50 render three times. Reuse also requires the shape to
                              // already hold a Picture.
                              if (linkShape.getWidth() == w && linkShape.getHeight() == h && linkShape.getDataByPointer() instanceof Picture) {
                                 Picture picture = (Picture)linkShape.getDataByPointer();
                                 picture.setSrcImage(srcImage, false);
                                 picture.setImagePath(imgPath);
                              } else {
                                 w = linkShape.getWidth();
                                 h = linkShape.getHeight();
                                 int oldST = linkShape.getShapeType();
                                 int sourceST = sourceShape.getShapeType();
                                 // When the shape types differ, rendering happens while the link
                                 // shape temporarily has the source's shape type and object type
                                 // 1. Afterwards its old shape type is restored and its object
                                 // type is set to 0.
                                 if (oldST != sourceST) {
                                    linkShape.setObjectType(1);
                                    linkShape.setShapeType(sourceST, true);
                                 }

                                 srcImage = PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), linkShape, sourceShape.getDataByPointer(), true);
                                 PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), linkShape, srcImage, false);
                                 // Depends on renderLinkPicture leaving a Picture as the shape's
                                 // data, because the cast reads its image path for reuse by
                                 // same-sized shapes that follow.
                                 imgPath = ((Picture)linkShape.getDataByPointer()).getImagePath();
                                 if (oldST != sourceST) {
                                    linkShape.setShapeType(oldST, true);
                                    linkShape.setObjectType(0);
                                 }
                              }
                           }
                        }
                     }
                  }
               }

            }
         }
      }
   }

   public int getLinkPosition() {
      return this.position;
   }

   @Override
   public void run() {
      if (this.positions == null) {
         SheetContainer tempDoorsBook = DoorsRegistry.findBook(this.getTargetBinderName());
         if (tempDoorsBook != null) {
            DoorsSheet sheet = tempDoorsBook.getDoorsSheet(this.getSheetID());
            if (sheet != null) {
               sheet.modifyCellObject(79, this.getColNumber(), (Object)null);
            }

         }
      } else {
         // For row 0, the handler registered under key 2 may handle the selection itself through
         // action 0. A true result means it did, and the method stops.
         if (this.getRow() == 0) {
            SheetContainer dm = DoorsRegistry.findBook(this.getTargetBinderName());
            if (dm != null) {
               DoorsSheet sheet = dm.getDoorsSheet(this.getSheetID());
               if (sheet != null) {
                  LinkShapeHandler ppHandler = PasteLinkUtils.getLinkShapeHandler(2);
                  if (ppHandler != null) {
                     boolean select = (Boolean)ppHandler.handleLinkShape(0, sheet, this.getLinkPosition());
                     if (select) {
                        return;
                     }
                  }
               }
            }
         }

         ShapeObject targetObj = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(this.targetIndex));
         if (targetObj != null) {
            int sheetType = AttrUtil.getSheetAppType(this.getSheetID());
            // On sheets of app type 2, the handler registered under key 2 shows the shape through
            // action 1, and no mediator is used.
            if (sheetType == 2) {
               LinkShapeHandler ppHandler = PasteLinkUtils.getLinkShapeHandler(2);
               if (ppHandler != null) {
                  ppHandler.handleLinkShape(1, targetObj);
               }

               return;
            }

            EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getTargetBinderName(), this.getSheetID());
            if (mediator != null && mediator.getView() != null) {
               if (this.positions == null) {
                  return;
               }

               // For sheet app type 1, the caret is moved to the shape's offset in the document
               // only when the leaf there carries a revision. Then the handler registered under
               // key 1 handles the shape through action 4.
               if (sheetType == 1) {
                  Document2 doc = ((WPShapeMediator)mediator).getDocument();
                  long offset = WPShapeUtil.getShapeOffset(doc, targetObj);
                  if (doc.getAttributeStyleManager().getRevision(doc.getLeaf(offset)) != null) {
                     mediator.getWord().getCaret().moveCaret(offset);
                  }

                  LinkShapeHandler wordHandler = PasteLinkUtils.getLinkShapeHandler(1);
                  if (wordHandler != null) {
                     wordHandler.handleLinkShape(4, mediator, targetObj);
                  }
               }

               // Mediators of app type 0 go through the handler registered under key 0. All other
               // mediators select the shape directly.
               if (mediator.getAppType() == 0) {
                  LinkShapeHandler wpFactory = PasteLinkUtils.getLinkShapeHandler(0);
                  if (wpFactory != null) {
                     wpFactory.handleLinkShape(4, mediator, targetObj);
                  }
               } else {
                  mediator.select(targetObj, true, false, true);
               }

            }
         }
      }
   }

   @Override
   public void setPosition(Vector<Integer> positions) {
      // Stores a copy of the given list, so later changes by the caller do not reach this link. A
      // null argument clears the list.
      this.positions = positions == null ? null : (Vector)positions.clone();
   }

   @Override
   public UndoEdit2 sourceDelete() {
      ECompoundEdit comp = null;
      if (this.positions != null && this.positions.size() > 0) {
         EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getTargetBinderName(), this.getSheetID());
         if (mediator == null) {
            return null;
         } else {
            comp = new ECompoundEdit();
            boolean shouldDelete = false;
            Integer[] positionsClone = this.positions.toArray(new Integer[0]);
            int count = this.positions.size();

            for(int i = 0; i < count; ++i) {
               ShapeObject targetObj = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), positionsClone[i]);
               if (targetObj != null) {
                  ShapeEditor oldObject = targetObj.getDataByPointer();
                  // For links that are not embedded, the Picture's image is written to disk. A
                  // missing or nonexistent path gets a new temp image file, and an existing path
                  // is overwritten.
                  if (!PasteLinkUtils.isEmbeddedLink(this)) {
                     if (oldObject instanceof Picture) {
                        Picture picture = (Picture)oldObject;
                        String imagePath = picture.getImagePath();
                        if (imagePath == null || !(new File(imagePath)).exists()) {
                           picture.setImagePath(ImageToFile.saveTempImage(picture.getSrcImage()));
                        } else {
                           ImageToFile.imageToFile(picture.getSrcImage(), picture.getImagePath());
                        }
                     }
                  } else {
                     // For embedded links, a picture is rendered into the shape and its link data
                     // is cleared. When both the link and the shape have type 9, the link row and
                     // column are reset, the shape's ID is removed through targetDelete, and
                     // shouldDelete is set.
                     int oldLinkType = targetObj.getObjectType();
                     ShapeEditor oldLinkData = targetObj.getLinkData();
                     PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), targetObj, (BufferedImage)null, true);
                     if (this.getLinkType() == 9 && oldLinkType == 9) {
                        targetObj.setLinkCol(-1);
                        targetObj.setLinkRow(-1);
                        comp.addEdit(this.targetDelete(targetObj.getObjectID()));
                        shouldDelete = true;
                     }

                     targetObj.setLinkData((ShapeEditor)null);
                     if (mediator.getView() != null) {
                        mediator.fireChangeEvent(targetObj);
                     }

                     // Records the old data object and type and the new ones, so undo can restore
                     // the shape's linked state.
                     LinkUndoEdit undoEdit = new LinkUndoEdit(targetObj, oldObject, targetObj.getDataByPointer(), oldLinkType, targetObj.getObjectType(), oldLinkData != null);
                     comp.addEdit(undoEdit);
                  }
               }
            }

            comp.end();
            // After any type-9 removal, handleLink(1) is sent to the mediator, and the compound
            // edit is cleared and dropped, so the caller receives null instead of an edit.
            if (shouldDelete) {
               mediator.handleLink(1);
               comp.clear();
               comp = null;
            }
         }
      }

      return comp;
   }

   @Override
   public UndoEdit2 targetDelete(Object info) {
      ECompoundEdit comp = null;
      DoorsWorkbook workbook = DoorsRegistry.findBook(this.getTargetBinderName());
      if (workbook != null) {
         Vector arrayBeforeModify = new Vector(this.positions.size());

         int i;
         for(i = 0; i < this.positions.size(); ++i) {
            arrayBeforeModify.add(this.positions.get(i));
         }

         // The value is cast to Integer so that Vector.remove removes that object ID. Calling
         // remove with a plain int would remove by index instead.
         if (info instanceof Integer) {
            if (this.positions != null && this.positions.contains(info)) {
               this.positions.remove((Integer)info);
            }
         } else if (info instanceof int[]) {
            // Example: with positions [3, 7] and info {3, 7}, both IDs are removed and the list
            // becomes empty. IDs that are not in the list are ignored.
            int[] ids = (int[])info;
            for(int i2 = 0; i2 < ids.length; ++i2) {
               Integer id = ids[i2];
               if (this.positions != null && this.positions.contains(id)) {
                  this.positions.remove(id);
               }
            }
         }

         comp = new ECompoundEdit();
         DoorsSheet ds = workbook.getSheetByIndex(this.getSheetID());
         Vector arrayAfterModify = new Vector(this.positions.size());

         for(i = 0; i < this.positions.size(); ++i) {
            arrayAfterModify.add(this.positions.get(i));
         }

         LinkUndoEdit undoEdit = new LinkUndoEdit(ds, this, arrayBeforeModify, arrayAfterModify);
         comp.addEdit(undoEdit);
         // The last position is gone, so the link's cell object is cleared with an undo record.
         // The link is also removed from the source binder's link manager when that binder is
         // open.
         if (this.positions.size() == 0) {
            ds.modifyCellObject(79, this.getColNumber(), (Object)null);
            comp.addEdit(new LinkUndoEdit(ds, false, 79, this.getColNumber(), this, (DocumentLink)null));
            DoorsWorkbook sourceBinder = DoorsRegistry.findBook(this.getSourceBinderName());
            if (sourceBinder != null) {
               UndoEdit2 edit = sourceBinder.getLinkManager().removeTargetLink(this);
               comp.addEdit(edit);
            } else {
               // When the source binder is not open, the global link-pasting flag is reset from
               // whether any open binder still has links.
               PasteLinkUtils.setLinkPasting(PasteLinkUtils.hasOpenBinderLinks());
            }
         }

         comp.end();
      }

      return comp;
   }

   @Override
   public boolean update(RangeLinkable sourceRange) {
      if (sourceRange != null && this.positions != null) {
         if (sourceRange.getType() == 1) {
            // Text sources: the source is told about this link and its positions first. Then the
            // source text view is drawn into an image sized to each shape, and that image is
            // rendered into the shape.
            sourceRange.linkOperate(3, this, this.positions);
            SimpleTextView view = PasteLinkUtils.getTextViewForSheet(sourceRange.getSourceBinderName(), sourceRange.getSheetID());
            if (view == null) {
               return false;
            } else {
               EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getTargetBinderName(), this.getSheetID());

               for(int i = 0; i < this.positions.size(); ++i) {
                  int pos = this.positions.get(i);
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), pos);
                  if (linkShape != null && linkShape.getIsShowIcon() != 1) {
                     BufferedImage renderImage = FormatInfoHelper.createImage(view, 0, (int)linkShape.getWidth(), (int)linkShape.getHeight());
                     PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), linkShape, renderImage, false);
                     this.handleLinkCell(mediator, linkShape);
                  }
               }

               return true;
            }
         } else {
            EditorController mediator = PasteLinkUtils.getCurrentMediator(this.getTargetBinderName(), this.getSheetID());
            Object sourceCell = sourceRange.getSource();
            if (sourceCell instanceof ShapeObject) {
               ShapeObject sourceShape = (ShapeObject)sourceCell;
               ShapeEditor dataByPointer = sourceShape.getDataByPointer();
               // A source shape with content type 7 is re-rendered into every link shape, with the
               // same temporary change of shape type as in openFile.
               if (dataByPointer.getContentType() == 7) {
                  for(int i = 0; i < this.positions.size(); ++i) {
                     ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                     if (linkShape != null) {
                        linkShape.getWidth();
                        linkShape.getHeight();
                        int oldST = linkShape.getShapeType();
                        int sourceST = sourceShape.getShapeType();
                        if (oldST != sourceST) {
                           linkShape.setObjectType(1);
                           linkShape.setShapeType(sourceST, true);
                        }

                        BufferedImage renderImage = PasteLinkUtils.renderLinkImage(MainTool.getCanvas(), linkShape, sourceShape.getDataByPointer(), true);
                        PasteLinkUtils.renderLinkPicture(MainTool.getCanvas(), linkShape, renderImage, false);
                        if (oldST != sourceST) {
                           linkShape.setShapeType(oldST, true);
                           linkShape.setObjectType(0);
                        }

                        this.handleLinkCell(mediator, linkShape);
                     }
                  }
               } else if (dataByPointer instanceof ChartObject) {
                  ChartObject backupObj = (ChartObject)dataByPointer;

                  for(int i = 0; i < this.positions.size(); ++i) {
                     ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                     if (linkShape != null) {
                        ShapeEditor dataPo = linkShape.getDataByPointer();
                        if (dataPo instanceof ChartObject) {
                           ChartObject oldChartobj = (ChartObject)dataPo;
                           // An existing chart clone is retargeted only when its sheet or index
                           // differs from the source chart. Its view is then marked as a link
                           // chart and registered with the source again.
                           if (oldChartobj.getSheet() != backupObj.getSheet() || oldChartobj.getIndex() != backupObj.getIndex()) {
                              linkShape.setObjectType(14);
                              oldChartobj.setIndex(backupObj.getIndex());
                              oldChartobj.setSheet(backupObj.getSheet());
                              oldChartobj.getIVChart().setChartIndex(oldChartobj.getSheet(), oldChartobj.getIndex());
                              oldChartobj.getIVChart().setIsLinkChart(true);
                              backupObj.addLinkChart(oldChartobj.getIVChart());
                           }
                        } else if (linkShape.getDataPointer() == -1) {
                           ChartObject cloneChartObject = backupObj.getLinkIApplicationChart();
                           cloneChartObject.setSolidObject(linkShape);
                           ChartView ck = cloneChartObject.getLinkIVChart();
                           cloneChartObject.setIVChart(ck);
                           backupObj.addLinkChart(ck);
                           linkShape.setObjectType(14);
                           linkShape.setDataByPointer(cloneChartObject);
                        }

                        this.handleLinkCell(mediator, linkShape);
                     }
                  }
               }
            } else if (sourceCell instanceof ChartObject) {
               ChartObject backupObj = (ChartObject)sourceCell;

               for(int i = 0; i < this.positions.size(); ++i) {
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                  if (linkShape != null) {
                     ShapeEditor dataPo = linkShape.getDataByPointer();
                     if (dataPo instanceof ChartObject) {
                        ChartObject oldChartobj = (ChartObject)dataPo;
                        if (oldChartobj.getSheet() != backupObj.getSheet() || oldChartobj.getIndex() != backupObj.getIndex()) {
                           oldChartobj.setIndex(backupObj.getIndex());
                           oldChartobj.setSheet(backupObj.getSheet());
                           oldChartobj.getIVChart().setChartIndex(oldChartobj.getSheet(), oldChartobj.getIndex());
                           oldChartobj.getIVChart().setIsLinkChart(true);
                           backupObj.addLinkChart(oldChartobj.getIVChart());
                        }
                     }

                     this.handleLinkCell(mediator, linkShape);
                  }
               }
            } else if (sourceCell instanceof BasicRange) {
               // Carried across iterations: a model whose origin range is Integer.MAX_VALUE takes
               // the origin of the last earlier model that had a real one. For example, origins
               // [4, MAX_VALUE] become [4, 4], while a leading MAX_VALUE is left unchanged.
               int sheetId = -1;

               for(int i = 0; i < this.positions.size(); ++i) {
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                  if (linkShape != null) {
                     Object rangeValue = linkShape.getDataByPointer();
                     if (rangeValue instanceof LinkRangeModel) {
                        LinkRangeModel b = (LinkRangeModel)rangeValue;
                        if (b.getOriginRange() != Integer.MAX_VALUE) {
                           sheetId = b.getOriginRange();
                        }

                        if (sheetId != -1 && b.getOriginRange() != sheetId) {
                           b.setOriginRange(sheetId);
                        } else {
                           linkShape.getCellObjectSheet();
                        }

                        // Each range model gets the source range's current bounds, book name and
                        // link object, so it follows the changed source range.
                        BasicRange range = (BasicRange)sourceCell;
                        b.setStartRow(range.getStartRow());
                        b.setStartColumn(range.getStartColumn());
                        b.setEndRow(range.getEndRow());
                        b.setEndColumn(range.getEndColumn());
                        b.setBookName(sourceRange.getSourceBinderName());
                        b.setSSLinkObj(sourceRange);
                     }
                  }

                  this.handleLinkCell(mediator, linkShape);
               }
            } else if (sourceCell instanceof Slide2) {
               // Slide sources need no rebinding here, so each found shape is only passed to the
               // mediator.
               for(int i = 0; i < this.positions.size(); ++i) {
                  ShapeObject linkShape = PasteLinkUtils.findLinkObjectByBinder(this.getTargetBinderName(), this.getSheetID(), this.positions.get(i));
                  if (linkShape != null) {
                     this.handleLinkCell(mediator, linkShape);
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * The link's shape got the new object ID pos (the shape was replaced): the current position is
    * replaced by pos in the list, undoably.
    */
   public UndoEdit2 buildChangePositionEdit(DoorsSheet doorsInfo, int pos) {
      // Example: with positions [4, 8], current position 8 and pos 11, the list becomes [4, 11].
      // If the current position is not listed, pos is appended unless it is already present.
      // Unlike addPosition, this always returns an edit, whose before-list is null when there was
      // no list.
      Vector before = this.positions == null ? null : (Vector) this.positions.clone();
      if (this.positions == null) {
         this.positions = new Vector(1);
      }
      int index = this.positions.indexOf(this.position);
      if (index >= 0) {
         this.positions.set(index, pos);
      } else if (!this.positions.contains(pos)) {
         this.positions.add(pos);
      }
      this.position = pos;
      return new LinkUndoEdit(doorsInfo, this, before, (Vector) this.positions.clone());
   }
}
