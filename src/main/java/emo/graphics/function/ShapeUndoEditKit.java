/*
 * Records undoable edits for shape operations in an editor: deleting, grouping, ungrouping, moving
 * and changing the type of shapes, plus a set of small edits that each snapshot one kind of state.
 * The instance methods reach the view, selection and model through the held EditorController. They
 * build an ECompoundEdit or StateUndoableEdit, capture prior state into sub-edits (mostly before
 * changing the shapes) and return the compound for the caller to register. Many nested edits
 * snapshot values in their constructor and share one undoOrRedo routine that applies the stored
 * values and keeps the ones it replaced, so successive undo and redo calls alternate.
 * StateUndoableEdit runs its sub-edits and then re-establishes the selection through
 * applySelectionState on redo or restoreSelectionState on undo.
 */
package emo.graphics.function;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import app.editor2.TextObjectEditor;
import app.solid.SolidLinkUtils;
import emo.commonkit.ChartUtils;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.media.PGMedia;
import emo.commonpg.PGRenderUtils;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ObjectHitTester;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.BorderAttrHelper;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ConnectCallout;
import emo.graphics.shapes.Connector;
import emo.graphics.shapes.line.Line;
import emo.interfaces.pg.SlideEditorHost;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.simpletext.control.undo.SolidLinkUndoEdit;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Instance members need the controller; the static helpers and static nested edits work only on
 * the shapes passed to them.
 */
public class ShapeUndoEditKit {
   /**
    * Supplies view, selection and model to the instance methods. UnGroupUndoEdit also reads it
    * through the enclosing instance when it resets content sizes, so release must not run while
    * such an edit can still be undone or redone.
    */
   private EditorController mediator;

   public ShapeUndoEditKit(EditorController mediator) {
      this.mediator = mediator;
   }

   /**
    * Gathers every connector affected by deleting target and records all of them in one
    * ConnectorChangeUndoEdit before detaching them. A connector in target is recorded itself, even
    * when grouped; for any other object only its ungrouped connectors are recorded. The HashSet
    * makes a connector shared by two deleted shapes appear once. Returns null for an empty vector
    * or when no connector is found; deleteObjects adds the result to its compound edit.
    */
   public static UndoEdit2 prepareConnectorDelete(Vector<ShapeObject> target) {
      HashSet set = null;
      ConnectorChangeUndoEdit undo = null;
      int length;
      if (target.size() > 0) {
         length = target.size();

         for (int i = 0; i < length; ++i) {
            ShapeObject temp =  target.get(i);
            // isShapeTypeOf is the connector test here; the cast in the second loop relies on it
            // being true only when getShapeByPointer yields a Connector.
            if (ShapeAttributeUtils.isShapeTypeOf(temp.getShapeType())) {
               if (set == null) {
                  set = new HashSet();
               }

               set.add(temp);
            } else {
               Enumeration conEnume = temp.getConnector();
               if (conEnume != null) {
                  while (conEnume.hasMoreElements()) {
                     ShapeObject connector = (ShapeObject) conEnume.nextElement();
                     // Connectors inside a group are left out of the set, so this edit neither
                     // records nor restores their endpoints.
                     if (connector.getGroup() == null) {
                        if (set == null) {
                           set = new HashSet();
                        }
                        set.add(connector);
                     }
                  }
               }
            }
         }

         // The snapshot must be taken here, before the loop below clears aims; built afterwards it
         // would hold the detached state and undo would reattach nothing.
         if (set != null) {
            undo = new ConnectorChangeUndoEdit((ShapeObject[])set.toArray(new ShapeObject[0]));
         } else {
            undo = null;
         }

         length = target.size();

         // Second pass: ordinary shapes lose their attached connectors through detachConnectors,
         // and connectors in target have their aims cleared so they no longer reference the shapes
         // being deleted.
         for (int i = 0; i < length; ++i) {
            ShapeObject tempObj = target.get(i);
            if (!ShapeAttributeUtils.isShapeTypeOf(tempObj.getShapeType())) {
               ShapeHandleUtil.detachConnectors(tempObj);
            } else {
               AbsConnector temp1 = (Connector) tempObj.getShapeByPointer();
               // Each setter runs only for an end that is currently attached.
               if (temp1.getStartAim() != null) {
                  temp1.setStartAim(tempObj, null);
               }

               if (temp1.getEndAim() != null) {
                  temp1.setEndAim(tempObj, null);
               }
            }
         }
      }

      return undo;
   }

   /**
    * Convenience form that always asks regroupObject for a RegroupUndoableEdit.
    */
   public static UndoEdit2 addRegroupUndo(ShapeObject obj, int id) {
      return regroupObject(obj, id, true);
   }

   /**
    * Appends id to obj's regroup-ID list after trimming the list to the object's nesting depth,
    * and returns an edit holding the untouched original array when add is true, null otherwise.
    * cnt stays 0 when the object has no IDs or is not on a canvas; otherwise it is 1 plus one for
    * each further ancestor group. Example: ids [4,7,9], obj in group A inside group B: cnt becomes
    * 2, the list is cut to [4,7], then id is appended.
    */
   public static UndoEdit2 regroupObject(ShapeObject obj, int id, boolean add) {
      int[] ids = obj.getRegroupIDByPointer();
      int len = ids != null ? ids.length : 0;
      int cnt = 0;
      if (len > 0 && CanvasUtil.getCanvasOf(obj) != null) {
         Group grp = (Group)obj.getGroup();
         cnt = 1;
         while (grp != null) {
            grp = (Group)grp.getGroup();
            if (grp != null) {
               ++cnt;
            }
         }
      }

      RegroupUndoableEdit undo = null;
      // Trimming happens only on a length mismatch; with cnt 0 (no canvas) tIDs stays null and the
      // list is replaced by null before id is added.
      if (len != cnt) {
         int[] tIDs = null;
         if (cnt != 0) {
            tIDs = new int[cnt];
         }

         if (tIDs != null && ids != null) {
            System.arraycopy(ids, 0, tIDs, 0, cnt);
         }

         obj.setRegroupIDByPointer(tIDs);
      }

      obj.addRegroupID(id);
      if (add) {
         // ids is the array read before setRegroupIDByPointer, so undoing this edit puts back the
         // list as it was on entry.
         undo = new RegroupUndoableEdit(obj, ids);
      }

      return undo;
   }

   /**
    * Moves selection and chart text editing into a chart once a selection is restored. If selObjs
    * is not a single type-3 object, only the case where both the first object's application type
    * and the handler's app type are 3 acts: the outer controller deselects all, the chart's solid
    * object is selected, chart text editing starts and focus is requested for the handler's
    * component; any exception there is ignored. A single type-3 object holding an ungrouped
    * ChartObject instead gets its chart item reset and text editing started. A null array does
    * nothing; otherwise selObjs[0] is read, so the array must hold an element.
    */
   private static void selectChartObject(EditHandler editHandler, ShapeObject[] selObjs) {
      if (null != selObjs) {
         if (selObjs.length != 1 || selObjs[0].getObjectType() != 3) {
            if (selObjs[0].getApplicationType() == 3) {
               try {
                  if (editHandler.getAppType() == 3) {
                     // call(3) is expected to return an EditorController; a wrong type or null
                     // ends in the catch below and stops the sequence there.
                     EditorController v = (EditorController)editHandler.getMediator().call(3, (Object[])null);
                     v.deSelectAll(false);
                     ChartView chart = (ChartView)editHandler.getMediator().call(9, (Object[])null);
                     ChartObject ct = chart.getIApplicationChart();
                     Object solidObject = ct != null ? ct.getSolidObject() : null;
                     if (ct != null && solidObject != null && solidObject != null && solidObject instanceof ShapeObject) {
                        ShapeObject solidTemp = (ShapeObject)solidObject;
                        // With auto-hide off only the object's selected flag is set; with it on,
                        // selection goes through the controller's select.
                        if (!SheetOptions.isDoorsAutoHide()) {
                           solidTemp.setSelected(true);
                        } else {
                           v.select(solidTemp, true);
                        }

                        ChartUtils.beginChartTextEdit(solidTemp, ct, v.getView(), null);
                        editHandler.getComponent().requestFocus();
                     }
                  }
               } catch (Exception ignored) {}
            }

         } else {
            if (selObjs[0].getDataByPointer() instanceof ChartObject) {
               ChartObject chartObj = (ChartObject)selObjs[0].getDataByPointer();
               if (selObjs[0].getGroup() == null) {
                  ChartView chart = chartObj.getIVChart();
                  if (chart != null) {
                     // Item -2 is used when the chart's own mediator already has a selection;
                     // otherwise item 0, and the outer mediator's object-selected flag is cleared.
                     if (chart.getChartMediator().getSelectedObjects() != null) {
                        chart.setSelectedItem(-2);
                     } else {
                        chart.setSelectedItem(0);
                        editHandler.getMediator().setObjectSelected(false);
                     }
                  }

                  // && binds tighter than ||: text editing starts when the object's application
                  // type is 3, or when it is 0 and the chart is not already editing.
                  if (!chartObj.isEditing() && selObjs[0].getApplicationType() == 0 || selObjs[0].getApplicationType() == 3) {
                     ChartUtils.beginChartTextEdit(selObjs[0], chartObj, editHandler, null);
                  }
               }
            }
         }
      }
   }

   /**
    * Redo-side selection restore shared by StateUndoableEdit and StateUndoableEdit1. It finds the
    * current edit state, resumes editing on text when another controller was editing at edit
    * creation, decides whether the current selection differs from objects and clears it if so,
    * then selects objects, fires one ShapeChangeEvent, replays the caret edit and synchronizes
    * state. Objects of type 10 whose getCommentVisible is 0 are not selected.
    */
   private static void applySelectionState(EditorController mediator, ShapeObject[] objects, ShapeObject text, boolean valid, int type, CaretHighlightEdit caretEdit) {
      ShapeObject[] selectObjs = mediator.getSelectedObjects();
      EditHandler eHandler = mediator.getView();
      int len;
      if (eHandler != null && eHandler.getAppType() == 2) {
         mediator.call(0, (Object[])null);
      }

      boolean isEdit = false;
      if (eHandler != null) {
         isEdit = eHandler.isEditing();
      }

      ShapeObject editObj = null;
      if (eHandler != null) {
         // App type 3 reads the edit object from the controller that call(3) returns; any failure
         // there leaves editObj null.
         if (eHandler.getAppType() != 3) {
            editObj = eHandler.getEditObject();
         } else {
            try {
               EditorController c = (EditorController)eHandler.getMediator().call(3, (Object[])null);
               editObj = c.getView().getEditObject();
            } catch (Exception e) {
               editObj = null;
            }
         }
      }

      // text is a shape another controller was editing when the edit was built; editing resumes on
      // it in the active controller.
      if (text != null) {
         EditorController editor = MainApp.getInstance().getActiveMediator();
         editor.select(text, true);
         editor.getView().beginEdit();
      }

      boolean changeEdit = false;
      // changeEdit becomes true when the arrays differ in length, differ by identity at any index,
      // or the current selection holds a composite; with text set or either array null it stays
      // false and nothing is deselected.
      if (text == null && selectObjs != null && objects != null) {
         len = selectObjs.length;
         if (len == objects.length) {
            for (int i = 0; i < len; ++i) {
               if (selectObjs[i] != objects[i] || selectObjs[i].isComposite()) {
                  changeEdit = true;
                  break;
               }
            }
         } else {
            changeEdit = true;
         }
      }

      // Since && binds before ||, the selection is kept when changeEdit is false, or when an edit
      // is active and objects is the single object already first in the selection; in every other
      // case with changeEdit set, everything is deselected.
      if ((!isEdit && editObj == null || objects == null || objects.length != 1 || selectObjs == null || selectObjs[0] != objects[0]) && changeEdit) {
         mediator.deSelectAll(false);
      }

      // Without a view the method stops here, after any deselect, and no event is fired.
      if (mediator.getView() == null) {
         return;
      }

      if (objects != null) {
         mediator.getView().getAppType();
         selectChartObject(eHandler, objects);
         len = objects.length;

         for (int j = 0; j < len; ++j) {
            // Objects of type 10 are selected only when getCommentVisible is non-zero.
            if (objects[j].getObjectType() != 10 || objects[j].getCommentVisible() != 0) {
               objects[j].setSelected(true);
               CanvasUtil.markSelected(eHandler, objects[j]);
            }
         }

         // Text content size is recomputed against the active controller once selection is in
         // place; restoreSelectionState does this after firing the event instead.
         if (text != null) {
            text.resetContentSize(MainApp.getInstance().getActiveMediator());
         }
      } else if (mediator.isObjectSelect()) {
         mediator.setObjectSelected(false);
      }

      mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objects, valid, type));
      // Redoing the caret edit reapplies the text caret state captured when the edit was created.
      if (caretEdit != null) {
         caretEdit.redo();
      }

      mediator.resetCursor();
      // App type 1 synchronizes only for a non-null array, app type 0 skips synchronization, and
      // every other type also synchronizes the chart's inner selection.
      if (mediator.getView().getAppType() == 1) {
         if (objects != null) {
            mediator.synchronizeState(objects);
         }
      } else if (mediator.getView().getAppType() != 0) {
         mediator.synchronizeState(objects);
         synchronizeChartState(objects);
      }
   }

   /**
    * Undo-side restore for StateUndoableEdit1; revertType -1 keeps restoreSelectionState from
    * deselecting the active controller.
    */
   private static void revertSelectionState(GraphicsMediator mediator, ShapeObject[] objects, ShapeObject text, boolean valid, int type, CaretHighlightEdit caretEdit) {
      restoreSelectionState(mediator, objects, text, valid, type, caretEdit, -1);
   }

   /**
    * Undo counterpart of applySelectionState with the same difference test and selection loop.
    * Extra steps: with nothing selected but an edit active, all editing stops first; with
    * revertType 100 (passed by deleteObjects) and an active edit, the active controller deselects
    * everything; a chart whose selected item was 0 before the deselect shows its chart area source
    * afterwards. The event fires before the text content reset, the caret edit is undone rather
    * than redone, and state and chart state are always synchronized.
    */
   private static void restoreSelectionState(EditorController mediator, ShapeObject[] objects, ShapeObject text, boolean valid, int type, CaretHighlightEdit caretEdit, int revertType) {
      EditHandler eHandler = mediator.getView();
      if (eHandler != null && eHandler.getAppType() == 2) {
         mediator.call(0, (Object[])null);
      }

      boolean isEdit = false;
      boolean changeEdit = false;
      ShapeObject editObj = null;
      if (eHandler != null) {
         isEdit = eHandler.isEditing();
         if (eHandler.getAppType() != 3) {
            editObj = eHandler.getEditObject();
         } else {
            try {
               EditorController c = (EditorController)eHandler.getMediator().call(3, (Object[])null);
               editObj = c.getView().getEditObject();
            } catch (Exception e) {
               editObj = null;
            }
         }
      }

      ShapeObject[] selectObjs = mediator.getSelectedObjects();
      // stopAll ends editing when there is no selection left to return to.
      if (selectObjs == null && (isEdit || editObj != null)) {
         mediator.stopAll();
      }

      if (isEdit && revertType == 100) {
         MainApp.getInstance().getActiveMediator().deSelectAll();
      }

      if (text != null) {
         EditorController editor = MainApp.getInstance().getActiveMediator();
         editor.select(text, true);
         editor.getView().beginEdit();
      }

      int len;
      if (text == null && selectObjs != null && objects != null) {
         if (selectObjs.length == objects.length) {
            len = selectObjs.length;

            for (int i = 0; i < len; ++i) {
               if (selectObjs[i] != objects[i] || selectObjs[i].isComposite()) {
                  changeEdit = true;
                  break;
               }
            }
         } else {
            changeEdit = true;
         }
      }

      // Same keep-or-clear rule as in applySelectionState; changeEdit is only set with objects
      // non-null, so objects is non-null inside.
      if ((!isEdit && editObj == null || objects == null || objects.length != 1 || selectObjs == null || selectObjs[0] != objects[0]) && changeEdit) {
         // The chart's selected item is read before deSelectAll runs, so the test after it uses
         // the value from before the restore.
         int selectItem = -1;
         if (objects[0].getObjectType() == 3) {
            ShapeEditor data = objects[0].getDataByPointer();
            if (data instanceof ChartObject) {
               ChartObject chartObj = (ChartObject)data;
               if (chartObj != null) {
                  ChartView chart = chartObj.getIVChart();
                  if (chart != null) {
                     selectItem = chart.getSelectItem();
                  }
               }
            }
         }

         mediator.deSelectAll(false);
         if (objects != null && objects.length == 1) {
            if (objects[0].getObjectType() == 3) {
               ShapeEditor data = objects[0].getDataByPointer();
               if (data instanceof ChartObject) {
                  ChartObject chartObj = (ChartObject)data;
                  if (chartObj != null) {
                     ChartView chart = chartObj.getIVChart();
                     // Only a single restored chart whose selected item was 0 gets
                     // showChartAreaSource.
                     if (chart != null && selectItem == 0) {
                        chart.showChartAreaSource();
                     }
                  }
               }
            }
         }
      }

      if (objects != null) {
         len = objects.length;
         selectChartObject(eHandler, objects);

         for (int i = 0; i < len; ++i) {
            if (objects[i].getObjectType() != 10 || objects[i].getCommentVisible() != 0) {
               // Uses the handler-aware setSelected overload, where applySelectionState calls
               // setSelected(true).
               objects[i].setSelected(eHandler, true);
               CanvasUtil.markSelected(eHandler, objects[i]);
            }
         }
      }

      // Fired before the text content size reset, the reverse of the redo path.
      mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), objects, valid, type));
      if (text != null) {
         text.resetContentSize(MainApp.getInstance().getActiveMediator());
      }

      if (caretEdit != null) {
         caretEdit.undo();
      }

      mediator.resetCursor();
      mediator.synchronizeState(objects);
      synchronizeChartState(objects);
   }

   /**
    * For exactly one type-3 object holding a ChartObject, pushes the chart mediator's own current
    * selection into that mediator's state; any other input does nothing.
    */
   private static void synchronizeChartState(ShapeObject[] objects) {
      if (objects != null && objects.length == 1 && objects[0] != null && objects[0].getObjectType() == 3 && objects[0].getDataByPointer() instanceof ChartObject) {
         ChartObject chartOb = (ChartObject)objects[0].getDataByPointer();
         ChartView chart = chartOb.getIVChart();
         if (chart != null) {
            ShapeObject[] selObjs = chart.getChartMediator().getSelectedObjects();
            if (selObjs != null) {
               chart.getChartMediator().synchronizeState(selObjs);
            }
         }
      }
   }

   /**
    * Changes every connectable child of objs to newShapeType inside one compound edit. Order: a
    * WrapPointUndo first; then, for each child whose type actually changes, its attached
    * connectors (each recorded once via conSet) and a kind-9 SolidObjectUndoKit, both built before
    * changeType; after the change each attached connector's aim type is updated and the child's
    * content size reset. Connectors are refreshed and the fill invalidated for every matching
    * child, changed or not, and clearPoint runs on each object. objs must hold at least one
    * element.
    */
   public UndoEdit2 changeShapeType(ShapeObject[] objs, int newShapeType) {
      ECompoundEdit compu = new ECompoundEdit();
      // Only the first object's canvas is used for the resize and organization steps.
      CanvasObject group = CanvasUtil.getCanvasOf(objs[0]);
      HashSet conSet = null;
      // Built before any type change, so it holds the canvas bounds from the start; it is null
      // when objs[0] is not in a canvas, and is added to the compound only after the loop.
      CanvasUtil.ResizeUndoEdit rUndo1 = group != null ? new CanvasUtil.ResizeUndoEdit(group, false) : null;
      compu.addEdit(new ShapeUndoEditKit.WrapPointUndo(objs));
      int len = objs.length;

      for (int i = 0; i < len; ++i) {
         ShapeObject[] temps = ShapeHelper.getChildObjects(objs[i]);
         if (temps != null) {
            int cnt = temps.length;

            for (int j = 0; j < cnt; ++j) {
               if (ShapeHandleUtil.hasConnectableShapeOfType(temps[j], newShapeType)) {
                  boolean isConnector = temps[j].getShapeByPointer() instanceof Connector;
                  if (temps[j].getShapeType() != newShapeType) {
                     Enumeration em = temps[j].getConnector();

                     while (em.hasMoreElements()) {
                        if (conSet == null) {
                           conSet = new HashSet();
                        }

                        ShapeObject temp = (ShapeObject) em.nextElement();
                        // add returns false for a connector already recorded, so a connector
                        // joining two changed shapes gets one snapshot.
                        if (conSet.add(temp)) {
                           compu.addEdit(new ConnectorChangeUndoEdit(new ShapeObject[]{temp}));
                        }
                     }

                     // Constructed before changeType, so any state it reads at construction is the
                     // pre-change state.
                     compu.addEdit(new SolidObjectUndoKit(mediator, new ShapeObject[]{temps[j]}, 9));
                     temps[j].changeType(newShapeType);
                     Enumeration<ShapeObject> em1 = temps[j].getConnector();

                     while (em1.hasMoreElements()) {
                        // Every connector attached to the changed child gets changeAimType with
                        // that child after the type change.
                        Connector con = (Connector) em1.nextElement().getShapeByPointer();
                        con.changeAimType(temps[j]);
                     }

                     temps[j].resetContentSize(mediator);
                  }

                  ShapeFunctions.refreshConnectors(temps);
                  temps[j].getFillInfo().invalidate();
               }
            }
         }

         objs[i].clearPoint();
      }

      compu.addEdit(rUndo1);
      // Organization canvases get an organization edit and a second resize edit, then are resized
      // to enclose their direct children. Auto layout is switched off around the resize and
      // switched back on only if it was on before.
      if (group != null && group.isOrganization()) {
         compu.addEdit(CanvasUtil.createOrganizationUndo(mediator, new SolidObject[]{group}));
         boolean autoLayout = group.isAutoLayout();
         if (autoLayout) {
            group.setAutoLayout(false);
         }

         compu.addEdit(new CanvasUtil.ResizeUndoEdit(group, false));
         Rectangle2D bounds = ShapeHelper.getObjectsBounds(group.getDirectChild());
         float gx = group.getX();
         float gy = group.getY();
         float gw = group.getWidth();
         float gh = group.getHeight();
         // The global paint-skip flag is forced off for expandByOffset and returned to its saved
         // value afterwards.
         boolean paintSkip = ShapeHelper.isPaintSkipped();
         ShapeHelper.setPaintSkipped(false);
         // Each argument is the gap between a children-bounds edge and the matching canvas edge.
         // Example: canvas x 100, width 200, children x 90, width 230: left gap 90 - 100 = -10,
         // right gap (90 + 230) - (100 + 200) = 20; gaps of 0 mean that edge already matches.
         group.expandByOffset((float)(bounds.getX() - gx), (float)(bounds.getY() - gy), (float)(bounds.getX() + bounds.getWidth() - (gx + gw)), (float)(bounds.getY() + bounds.getHeight() - (gy + gh)), 3);
         ShapeHelper.setPaintSkipped(paintSkip);
         if (autoLayout) {
            group.setAutoLayout(autoLayout);
         }
      }

      compu.end();
      return compu;
   }

   /**
    * Deletes objects and returns the edit that restores them, or null when nothing counts as
    * deleted. Already-deleted objects are filtered out first; organization nodes go to
    * OrganizationLayout.deleteSelection; objects inside a canvas are removed through the canvas
    * with selection moving to the canvas. Otherwise placeholder content, connectors, link data and
    * the objects themselves are recorded into a StateUndoableEdit of type 100, and a
    * ShapeChangeEvent is fired only when the deletion counts (isIa).
    */
   public UndoEdit2 deleteObjects(ShapeObject[] objects, ObjectManager model, boolean isPlaceholder, boolean fireShapeEvent) {
      objects = ShapeHandleUtil.filterDeleted(objects);
      if (objects != null && objects.length >= 1) {
         // Deleting a chart refreshes the active table only when the chart's sheet has a page
         // view.
         if (objects[0] != null && objects[0].getObjectType() == 3) {
            DoorsSheet sheet = objects[0].getCellObjectSheet();
            if (sheet.getParent().getPageView() != null) {
               ChartUtils.refreshActiveTable();
            }
         }

         // Only objects[0] decides the branch, so a mixed selection follows its first object.
         if (objects[0].getNodeType() != 0) {
            return OrganizationLayout.deleteSelection(this.mediator);
         } else {
            CompositeObject group = CanvasUtil.getCanvasOf(objects[0]);
            if (group != null) {
               // The event is built before removeSelected, which receives it, and is fired only
               // after the edit is ended.
               ShapeChangeEvent e = ShapeChangeEvent.getEvent(this.mediator.getView(), group, 2);
               // Undo reselects objects; redo selects the canvas; valid is true.
               StateUndoableEdit rent2 = new StateUndoableEdit(this.mediator, objects, new ShapeObject[]{group}, true);
               rent2.addEdit(group.removeSelected(e, this.mediator));
               rent2.addEdit(new CanvasUtil.ResizeUndoEdit(group, false));
               rent2.end();
               this.mediator.getModel().fireStateChangeEvent(e);
               return rent2;
            } else {
               // selType 100 makes undo deselect the active controller while an edit is active
               // (see restoreSelectionState).
               StateUndoableEdit undo = new StateUndoableEdit(this.mediator, objects, null, false, 100);
               // isIa decides whether the edit is returned and the event fired; placeholder
               // handling sets it, and the removal step below overrides it.
               boolean isIa = false;
               ShapeChangeEvent evt = null;
               if (objects != null) {
                  String name = SheetOptions.getUserDisplayName();
                  String id = SheetOptions.getCachedUserName();
                  // With doors not visible, name and id are null, so the ink-ownership filter
                  // below keeps every line.
                  if (!SheetOptions.isDoorsVisible()) {
                     name = null;
                     id = null;
                  }

                  int len = objects.length;
                  Vector localSelectObjs = new Vector();

                  for (int i = 0; i < len; ++i) {
                     ShapeObject temp = objects[i];
                     // Placeholders are cleared in addition to the normal removal path; model must
                     // be a SlideEditorHost in this mode.
                     if (isPlaceholder) {
                        SlideEditorHost host = (SlideEditorHost)model;
                        UndoEdit2 rent;
                        // Type 12 always clears content. Types 13 to 18 clear content when
                        // present; without content, a layout position other than -1 and an odd
                        // type per isOddPlaceholderType, the format is cleared; the remaining
                        // cases only mark the deletion as done. Types 20, 21, 22 and 24 clear
                        // content only with content and a layout position other than -1. Types 19,
                        // 23 and any others record nothing and leave isIa as it was.
                        switch (temp.getPlaceHolderType()) {
                           case 12:
                              rent = host.getMediator().clearContent(temp);
                              undo.addEdit(rent);
                              isIa = true;
                              break;
                           case 13:
                           case 14:
                           case 15:
                           case 16:
                           case 17:
                           case 18:
                              if (temp.getLayoutPosition() != -1) {
                                 if (temp.hasContent()) {
                                    rent = host.getMediator().clearContent(temp);
                                    undo.addEdit(rent);
                                    isIa = true;
                                 } else if (PGRenderUtils.isOddPlaceholderType(temp.getPlaceHolderType())) {
                                    rent = host.getMediator().clearFormat(temp);
                                    undo.addEdit(rent);
                                    isIa = true;
                                 } else {
                                    isIa = true;
                                 }
                              } else if (temp.hasContent()) {
                                 rent = host.getMediator().clearContent(temp);
                                 undo.addEdit(rent);
                                 isIa = true;
                              } else {
                                 isIa = true;
                              }
                              break;
                           case 19:
                           case 23:
                           default:
                              break;
                           case 20:
                           case 21:
                           case 22:
                           case 24:
                              if (temp.hasContent() && temp.getLayoutPosition() != -1) {
                                 rent = host.getMediator().clearContent(temp);
                                 undo.addEdit(rent);
                                 isIa = true;
                              } else {
                                 isIa = true;
                              }
                        }

                        // Runs for every object when isPlaceholder is true, whatever its
                        // placeholder type.
                        temp.setPositionModify(false);
                     }

                     boolean isFlag;
                     // Base objects are treated as lines. An ink mark owned by another user is
                     // kept out of localSelectObjs and so is not deleted: a stored user name
                     // different from name, or a stored mark ID different from id, excludes it,
                     // while a null stored value counts as a match.
                     if (ShapeHelper.isBaseObjectType(temp.getShapeType())) {
                        isFlag = true;
                        Line line = (Line)temp.getShapeByPointer();
                        if (line.isInkMark()) {
                           if (name != null || id != null) {
                              BaseShape shape = temp.getShapeByPointer();
                              if (shape != null && shape instanceof Line) {
                                 Line l = (Line)shape;
                                 isFlag = true;
                                 if (name != null) {
                                    String username = l.getOthersUserName();
                                    if (username != null && !username.equals(name)) {
                                       isFlag = false;
                                    }
                                 }

                                 // The mark-ID test runs only if the name test has not already
                                 // excluded the line.
                                 if (id != null && isFlag) {
                                    String markID = l.getOthersMarkID();
                                    if (markID != null && !markID.equals(id)) {
                                       isFlag = false;
                                    }
                                 }
                              }
                           }
                        }
                     } else {
                        isFlag = true;
                     }

                     if (isFlag) {
                        localSelectObjs.add(objects[i]);
                     }
                  }

                  evt = ShapeChangeEvent.getEvent(this.mediator.getView(), objects, true, 2);
                  // Everything below applies only when at least one object survived the ink
                  // filter; isIa then depends only on the type-16 test.
                  if (localSelectObjs.size() > 0) {
                     // Connectors are recorded and detached before the objects leave the model.
                     undo.addEdit(prepareConnectorDelete(localSelectObjs));
                     boolean isInMark = false;
                     boolean isEdit = false;
                     // isChange marks a text-document controller, the only case in which revision
                     // tracking is examined.
                     boolean isChange = this.mediator instanceof ClipboardListener;
                     if (localSelectObjs.size() > 0) {
                        Document2 doc = null;
                        if (this.mediator instanceof ClipboardListener) {
                           SimpleTextView nControl = this.mediator.getWord();
                           if (nControl != null) {
                              doc = nControl.getDocument();
                              ShapeObject[] solidObjects = (ShapeObject[]) localSelectObjs.toArray(new ShapeObject[0]);
                              // Only the first surviving object's position is checked for a
                              // revision mark.
                              isInMark = TextControl.isRevisionAt(doc, SolidLinkUtils.getObjectPosition(doc, solidObjects[0]));
                           }
                        }

                        isEdit = doc != null && doc.isTrackRevisions();
                        // Link entries are deleted unless the controller is a text-document
                        // controller, the object lies outside a revision mark and revisions are
                        // being tracked.
                        if (!isChange || isInMark || !isEdit) {
                           DoorsSheet sheet = ((ShapeObject)localSelectObjs.get(0)).getCellObjectSheet();
                           undo.addEdit(sheet.getParent().getLinkInfo().deleteObjectList(sheet, localSelectObjs));
                        }
                     }

                     ShapeObject[] sel = (ShapeObject[])localSelectObjs.toArray(new ShapeObject[0]);
                     // A single object of type 16 is removed without recording the removal and the
                     // text selection is reset; since isIa becomes false below, the method returns
                     // null for it.
                     boolean isFlag = localSelectObjs.size() == 1 && sel[0].getObjectType() == 16;
                     if (isFlag) {
                        model.removeObjects(sel, 0);
                        SelectionOps.resetSelection(this.mediator.getWord());
                     } else {
                        UndoEdit2 rUndo = model.removeObjects(sel, 0);
                        undo.addEdit(rUndo);
                     }

                     // sel[0] alone decides isTextFrame.
                     boolean isTextFrame = sel != null && sel.length > 0 && sel[0].getLayoutType() == 6;
                     ShapeObject[] layoutObjs = null;
                     // Link-action deletion is skipped only for a text frame in a text-document
                     // controller, outside a revision mark, with revisions tracked; otherwise the
                     // returned layout objects are attached to the event.
                     if (!isChange || isInMark || !isEdit || !isTextFrame) {
                        SolidLinkUndoEdit uUndo5 = new SolidLinkUndoEdit(this.mediator, 2);
                        layoutObjs = this.mediator.deleteLinkAction(localSelectObjs, uUndo5);
                        undo.addEdit(uUndo5);
                        evt.setLayoutObjForLink(layoutObjs);
                     }

                     isIa = !isFlag;
                  }

                  // After removal, redo selects whatever the controller has selected now instead
                  // of the deleted objects.
                  localSelectObjs.removeAllElements();
                  undo.setRedoObjects(this.mediator.getSelectedObjects());
               }

               if (isIa) {
                  undo.end();
                  // App type 1 fires through the WPShapeMediator variant with false as its second
                  // argument; other types fire through the model.
                  if (this.mediator.getView().getAppType() == 1) {
                     ((WPShapeMediator)this.mediator).fireStateChangeEvent2(evt, false);
                  } else {
                     this.mediator.getModel().fireStateChangeEvent(evt);
                  }
               } else {
                  undo = null;
               }

               this.mediator.resetCursor();
               return undo;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Deletes the controller's current selection with the same flags.
    */
   public UndoEdit2 deleteSelectedObjects(ObjectManager model, boolean isPlaceHolderEdit, boolean needBroadcast) {
      return this.deleteObjects(this.mediator.getSelectedObjects(), model, isPlaceHolderEdit, needBroadcast);
   }

   /**
    * Drops the controller; later instance calls and UnGroupUndoEdit operations find it null.
    */
   public void release() {
      this.mediator = null;
   }

   /**
    * Groups selectObjs into a new Group and returns one compound edit. Each member gets a
    * regroup-ID edit with the shared ShapeHelper.groupIdCounter and is deselected; connectors
    * among the members are snapshotted, and those with neither end on a member lose both aims. The
    * placement steps (group edit, cell positions, connector edit, the controller's group step,
    * ending the compound) run only when the last member's layer is not -1. The counter is
    * incremented on every call, so each call uses a new ID.
    */
   public UndoEdit2 groupObjects(ObjectManager model, ShapeObject[] selectObjs, boolean fireEvent) {
      Group group = new Group(this.mediator.getActiveCellSheet(), selectObjs.length);
      Vector<ShapeObject> addObjs = new Vector();
      ECompoundEdit compound = new StateUndoableEdit(this.mediator, selectObjs, new ShapeObject[]{group});
      // App type 1 records a kind-6 SolidObjectUndoKit for the members before anything changes.
      if (this.mediator.getView().getAppType() == 1) {
         compound.addEdit(new SolidObjectUndoKit(this.mediator, selectObjs, 6));
      }

      int len2 = selectObjs.length;
      this.mediator.getView();
      ConnectorChangeUndoEdit rend = null;
      HashSet conSet = null;

      for (int i = 0; i < len2; ++i) {
         compound.addEdit(addRegroupUndo(selectObjs[i], ShapeHelper.groupIdCounter));
         selectObjs[i].setSelected(false);
         addObjs.add(selectObjs[i]);
         if (ShapeAttributeUtils.isShapeTypeOf(selectObjs[i].getShapeType())) {
            if (conSet == null) {
               conSet = new HashSet();
            }

            conSet.add(selectObjs[i]);
         }
      }

      // Layer of the last selected member, read before group.group runs; it is where the group is
      // placed, and -1 skips placement.
      int layer = model.getLayer(selectObjs[len2 - 1]);
      group.group(selectObjs, 0);
      if (conSet != null) {
         rend = new ConnectorChangeUndoEdit((ShapeObject[])conSet.toArray(new ShapeObject[0]));
         ShapeObject[] children = ShapeHelper.expandObjects(selectObjs);

         for (ShapeObject next : (HashSet<ShapeObject>) conSet) {
            AbsConnector con = (Connector)next.getShapeByPointer();
            // A connector is detached only when neither aim is among the expanded members; if
            // either end is on a member, both aims stay.
            if (ObjectHitTester.indexOf(con.getStartAim(), children) < 0 && ObjectHitTester.indexOf(con.getEndAim(), children) < 0) {
               con.setStartAim(next, null, false);
               con.setEndAim(next, null, false);
            }
         }
      }

      if (layer != -1) {
         int len = selectObjs.length + 1;
         ShapeObject[] children = new ShapeObject[len];
         System.arraycopy(selectObjs, 0, children, 0, len - 1);
         children[len - 1] = group;
         group.setSelected(true);
         // Constructed before the loop below zeroes cell positions, so it records the positions to
         // put back.
         compound.addEdit(new GroupUndoEdit(group, selectObjs));
         // For application type 3 or 0, checked on the first member, every member's cell position
         // becomes 0 while grouped.
         if (selectObjs[0].getApplicationType() == 3 || selectObjs[0].getApplicationType() == 0) {
            for (int i = 0; i < len2; ++i) {
               selectObjs[i].setCellPosition(0);
            }
         }

         if (rend != null) {
            compound.addEdit(rend);
         }

         // Bounds are flagged for recalculation before the controller places the group at layer;
         // the controller's returned edit joins the compound.
         group.setRecalcBounds(true);
         compound.addEdit(((GraphicsMediator)this.mediator).group(model, layer, group, addObjs.toArray(new ShapeObject[0])));
         // An object ID is assigned only when the target model is itself a canvas.
         if (model instanceof CanvasObject) {
            this.mediator.getModel().setObjectID(group);
         }

         compound.end();
      }

      // Incremented after use, so the ID passed to addRegroupUndo above belongs to this grouping.
      ++ShapeHelper.groupIdCounter;
      return compound;
   }

   /**
    * Moves objects by (offX, offY) and returns an edit restoring positions, connectors and canvas
    * state, or null. Within a canvas, unless the selection contains a canvas, organization nodes
    * under auto layout are not moved, and the offset first goes through computeObjectOffset; a
    * resulting 0,0 offset returns null. Connectors are snapshotted first, each object is moved
    * with its animation path, absorb points and cell anchors updated, and connectors attached to
    * moved objects are then processed in three passes. A null array returns null.
    */
   public UndoEdit2 moveObjects(GraphicsMediator mediator, ShapeObject[] objects, float offX, float offY, int dragType) {
      if (objects != null) {
         CanvasObject group = CanvasUtil.getCanvasOf(objects[0]);
         if (group != null && !CanvasUtil.containsCanvasObject(objects)) {
            if (group.isOrganization() && group.isAutoLayout() && objects[0].getNodeType() != 0) {
               return null;
            }

            Point2D.Float offset = CanvasUtil.computeObjectOffset(group, objects, offX, offY);
            offX = offset.x;
            offY = offset.y;
            if (offX == 0.0F && offY == 0.0F) {
               return null;
            }
         }

         ECompoundEdit compound = new StateUndoableEdit(mediator, objects, objects);
         // Built before any move so it holds the starting positions, but added only after the move
         // steps.
         SolidObjectUndoKit rUndo1 = new SolidObjectUndoKit(mediator, objects, 4);
         compound.addEdit(ShapeHandleUtil.createConnectorUndoForAll(objects));
         int mediatorType = mediator.getView().getAppType();
         int len = objects.length;
         HashSet conSet = null;

         for (int i = 0; i < len; ++i) {
            BaseShape shape = objects[i].getShapeByPointer();
            // Center taken before the move, so changeAnimationPathPos receives the old center.
            Point2D p = shape.getCenterPoint();
            float x = (float)p.getX();
            float y = (float)p.getY();
            // Objects passing isChartShapeType(..., false) are treated as connectors and cast to
            // Connector.
            if (ShapeHelper.isChartShapeType(objects[i].getShapeType(), false)) {
               AbsConnector con = (Connector)objects[i].getShapeByPointer();
               ShapeObject start = con.getStartAim();
               ShapeObject end = con.getEndAim();
               ShapeObject startGroup = start;
               if (start != null) {
                  for (; startGroup.getGroup() != null; startGroup = (Group)startGroup.getGroup()) {
                     ;
                  }
               }

               ShapeObject endGroup = end;
               if (end != null) {
                  for (; endGroup.getGroup() != null; endGroup = (Group)endGroup.getGroup()) {
                     ;
                  }
               }

               // A connector is moved by the offset only when neither end is attached to a
               // selected shape or to that shape's selected outermost group, and it is then
               // detached from both. Example: with its start on a selected shape it is not moved
               // here; only the connector passes below can reach it, and only if it is attached to
               // a moved object.
               if ((start == null || !start.isSelected() && !startGroup.isSelected()) && (end == null || !end.isSelected() && !endGroup.isSelected())) {
                  con.setStartAim(objects[i], null);
                  con.setEndAim(objects[i], null);
                  objects[i].moveByValue(offX, offY, offX, offY, 0);
               }
            } else {
               objects[i].moveByValue(offX, offY, offX, offY, 0);
               if (mediatorType == 2 && ShapeHandleUtil.isMediaObject(objects[i])) {
                  PGMedia media = (PGMedia)objects[i].getDataByPointer();
                  if (media.isPlaying()) {
                     ObjectManager manager = mediator.getModel();
                     if (manager instanceof Presentation) {
                        ((Presentation)manager).getPresentationView();
                     }
                  }
               }
            }

            AbsorbPointHelper.markPointChanged(objects[i], true);
            objects[i].changeAnimationPathPos(shape, x, y);
            ShapeHandleUtil.updateCellAnchorsFromBook(objects[i]);
            // In app type 2 the container of the outermost parent object is flagged changed.
            if (mediatorType == 2) {
               ShapeObject outermost;
               for (outermost = objects[i]; outermost.getParentObject() != null; outermost = (ShapeObject)outermost.getParentObject()) {
                  ;
               }

               outermost.getParent().setChanged(true);
            }

            // Ungrouped connectors of each moved object are gathered once each in conSet and get
            // resizeRubberPoint for that object.
            Enumeration<ShapeObject> em = objects[i].getConnector();

            while (em.hasMoreElements()) {
               ShapeObject con = em.nextElement();
               if (con.getGroup() == null) {
                  if (conSet == null) {
                     conSet = new HashSet();
                  }

                  conSet.add(con);
                  ((Connector)con.getShapeByPointer()).resizeRubberPoint(objects[i]);
               }
            }
         }

         // After every object has moved, each gathered connector rebuilds its rubber shape once.
         if (conSet != null) {
            for (ShapeObject next : (HashSet<ShapeObject>) conSet) {
               Connector connector = (Connector)next.getShapeByPointer();
               connector.getRubberShape(next);
            }
         }

         // Final pass: every ungrouped connector updates its points against each moved object it
         // is attached to, so a connector between two moved objects is updated twice.
         for (int ip = 0; ip < len; ++ip) {
            Enumeration<ShapeObject> em = objects[ip].getConnector();
            if (em != null) {
               while (em.hasMoreElements()) {
                  ShapeObject next = em.nextElement();
                  if (next.getGroup() == null) {
                     Connector connector = (Connector)next.getShapeByPointer();
                     connector.updatePoints(next, objects[ip]);
                  }
               }
            }
         }

         mediator.resetEditorBounds();
         mediator.resetCursor();
         compound.addEdit(rUndo1);
         // The canvas edit is built after the move, unlike rUndo1.
         if (group != null) {
            compound.addEdit(new SolidObjectUndoKit(mediator, new ShapeObject[]{group}, 6));
         }

         // The move-finish edit for dragType closes the sequence.
         compound.addEdit(CanvasUtil.createMoveFinishUndo(mediator, objects, dragType));
         compound.end();
         return compound;
      }

      return null;
   }

   /**
    * Ungroups each selected composite in objs that is not of object type 27 and not an
    * organization, returning a compound edit or null. Candidate children (direct children of
    * groups, plus non-group type-21 objects that are not organizations) are gathered first and
    * their connectors and state snapshotted before any ungroup. Each ungrouped composite's freed
    * children are selected, connector children finish the ungroup, and the controller's ungroup
    * edit is added; objects that are not ungrouped are deselected. A connector snapshot, when
    * present, is wrapped with the state edit in a new compound.
    */
   public UndoEdit2 ungroupObjects(ObjectManager model, ShapeObject[] objs) {
      ArrayList<ShapeObject[]> removeList = new ArrayList();
      ArrayList<ShapeObject> selList = new ArrayList();
      ArrayList<ShapeObject> addList = new ArrayList();
      int selLen = objs.length;

      int i;
      int j;
      for (i = 0; i < selLen; ++i) {
         if (!objs[i].isGroup()) {
            if (objs[i].getObjectType() == 21 && !objs[i].isOrganization()) {
               addList.add(objs[i]);
            }
         } else {
            ShapeObject[] directChildren = objs[i].getDirectChild();
            if (directChildren != null) {
               int index = 0;

               for (j = directChildren.length; index < j; ++index) {
                  addList.add(directChildren[index]);
               }
            }
         }
      }

      // Constructed before any ungroup call below.
      ShapeObject[] children = addList.toArray(new ShapeObject[0]);
      addList.clear();
      ConnectorChangeUndoEdit rUndo = ShapeHandleUtil.createConnectorUndoForAll(children);
      UndoEdit2[] undo = null;
      if (removeList.size() > 0) {
         undo = removeList.toArray(new UngroupObjectUndo[0]);
      }

      // children comes from toArray and is never null, so this yields a single kind-10
      // SolidObjectUndoKit over the candidate children.
      if (undo == null && children != null) {
         undo = new UndoEdit2[]{new SolidObjectUndoKit(this.mediator, children, 10, false)};
      }

      removeList.clear();

      for (i = 0; i < selLen; ++i) {
         if (objs[i].isSelected()) {
            objs[i].isComposite();
         }
      }

      EditHandler editHandler = this.mediator.getView();

      StateUndoableEdit uUndo1;
      for (i = 0; i < selLen; ++i) {
         // Type-27 composites and organizations are never ungrouped here and end up deselected.
         if (objs[i].isSelected() && objs[i].isComposite() && objs[i].getObjectType() != 27 && !objs[i].isOrganization()) {
            ShapeObject[] r = ((CompositeObject)objs[i]).ungroup();
            removeList.add(r);
            selList.add(objs[i]);
            if (r != null) {
               boolean isGroup = objs[i].isGroup();
               int position = 0;

               for (j = r.length; position < j; ++position) {
                  // Freed children go into addList in reverse order: r [a, b, c] adds c, b, a;
                  // members of a group also take the group's lock-ratio setting.
                  addList.add(r[j - 1 - position]);
                  if (isGroup) {
                     r[j - 1 - position].setLockRatio(objs[i].getLockRatio());
                  }
               }
            }
         } else {
            objs[i].setSelected(false);
         }
      }

      if (selList.size() > 0) {
         CompositeObject[] r = new CompositeObject[selList.size()];
         ShapeObject[][] rShapes = new ShapeObject[selList.size()][];
         selList.toArray(r);
         removeList.toArray(rShapes);
         // Undo reselects objs and redo selects the freed children; setIsUngroup makes the edit
         // skip its reserveClip step.
         uUndo1 = new StateUndoableEdit(this.mediator, objs, addList.toArray(new ShapeObject[]{null}));
         uUndo1.setIsUngroup(true);
         addList.clear();
         // The kind-10 snapshot becomes a sub-edit of UnGroupUndoEdit, so it is undone and redone
         // together with the membership change.
         ECompoundEdit undo1 = new UnGroupUndoEdit(r, rShapes);
         if (undo != null) {
            int len2 = undo.length;

            for (j = 0; j < len2; ++j) {
               undo1.addEdit(undo[j]);
            }
         }

         undo1.end();
         uUndo1.addEdit(undo1);
         j = selList.size();

         // removeList and selList share indices, so entry l of each belongs to the same composite.
         for (int l = 0; l < j; ++l) {
            ShapeObject[] freedChildren = removeList.get(l);
            if (freedChildren != null && freedChildren.length > 0) {
               ShapeObject unGroup = selList.get(l);
               // A non-zero rotation of the removed composite is passed to each freed connector's
               // ungroupFinish.
               boolean isHandle = unGroup.getRotateAngle() != 0.0F;
               int layer = model.getLayer(unGroup);
               // When the application type is 2, freed children have their object IDs reset.
               if (MainApp.getInstance().getAppType() == 2) {
                  for (int m = 0; m < freedChildren.length; ++m) {
                     freedChildren[m].resetObjectID();
                  }
               }

               int len2 = freedChildren.length;

               for (int m = 0; m < len2; ++m) {
                  freedChildren[m].setSelected(true);
                  CanvasUtil.markSelected(editHandler, freedChildren[m]);
                  if (ShapeHelper.isChartShapeType(freedChildren[m].getShapeType(), false)) {
                     Connector con = (Connector)freedChildren[m].getShapeByPointer();
                     con.ungroupFinish(isHandle);
                     freedChildren[m].changeParentPos();
                  }
               }

               UndoEdit2 rUndo2 = ((GraphicsMediator)this.mediator).ungroup(model, unGroup, layer, freedChildren);
               uUndo1.addEdit(rUndo2);
            }
         }

         uUndo1.end();
      } else {
         uUndo1 = null;
      }

      // rUndo may be null; when it is not, it is added after the state edit in a new compound.
      if (rUndo != null) {
         ECompoundEdit uUndo = new ECompoundEdit();
         uUndo.addEdit(uUndo1);
         uUndo.addEdit(rUndo);
         uUndo.end();
         return uUndo;
      } else {
         return uUndo1;
      }
   }

   /**
    * Holds no stored state: undo and redo both call clearPoint on every captured object, the same
    * call changeShapeType makes after changing types, so that step repeats in either direction.
    */
   public static class WrapPointUndo extends EAbstractUndoableEdit {
      ShapeObject[] objects;

      public WrapPointUndo(ShapeObject[] objs) {
         this.objects = objs;
      }

      private void undoOrRedo() {
         int len = this.objects.length;

         for (int i = 0; i < len; ++i) {
            this.objects[i].clearPoint();
         }

      }

      public void clear() {
         this.objects = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Swaps an object's absorb-point array. The constructor captures the current array; each undo
    * or redo installs the stored array, keeps the one it replaced for the next call and resets the
    * shared absorb state with setAbsorbState(false, null, null, false).
    */
   public static class absorbPointUndoEdit extends EAbstractUndoableEdit {
      float[] old;
      private ShapeObject object;
      float[] current;

      public absorbPointUndoEdit(ShapeObject obj) {
         this.object = obj;
         this.current = obj.getAbsorbPoints();
      }

      private void undoOrRedo() {
         // old holds the replaced array only for the duration of the swap.
         this.old = this.object.getAbsorbPoints();
         this.object.setAbsorbPoints(this.current);
         AbsorbPointHelper.setAbsorbState(false, null, null, false);
         this.current = this.old;
      }

      public void clear() {
         this.object = null;
         this.current = null;
         this.old = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Records x, y, width and height of every object in the expanded hierarchy and swaps them back
    * in on undo or redo. At construction a resizable child with a negative extent is normalized: x
    * 50, width -20 becomes x 30, width 20. Later swaps store the raw values without normalizing.
    */
   public static class ChangeSizeUndoEdit extends EAbstractUndoableEdit {
      EditorController mediator;
      ShapeObject[] objects;
      ShapeObject[] child;
      float[] x;
      float[] y;
      float[] width;
      float[] height;

      public ChangeSizeUndoEdit(EditorController mediator, ShapeObject[] objects) {
         this.mediator = mediator;
         this.objects = objects;
         this.child = ShapeHelper.expandObjects(objects);
         int cnt = this.child.length;
         this.x = new float[cnt];
         this.y = new float[cnt];
         this.width = new float[cnt];
         this.height = new float[cnt];

         for (int i = 0; i < cnt; ++i) {
            this.x[i] = this.child[i].getX();
            this.y[i] = this.child[i].getY();
            this.width[i] = this.child[i].getWidth();
            this.height[i] = this.child[i].getHeight();
            if (this.child[i].isResize()) {
               if (this.width[i] < 0.0F) {
                  this.x[i] += this.width[i];
                  this.width[i] = -this.width[i];
               }

               if (this.height[i] < 0.0F) {
                  this.y[i] += this.height[i];
                  this.height[i] = -this.height[i];
               }
            }
         }

      }

      private void undoOrRedo() {
         int cnt = this.child.length;

         int i;
         for (i = 0; i < cnt; ++i) {
            float tx = this.child[i].getX();
            float ty = this.child[i].getY();
            float tw = this.child[i].getWidth();
            float th = this.child[i].getHeight();
            // After setBounds the child's previous bounds are kept for the next call, and its cell
            // anchors follow the new bounds.
            this.child[i].setBounds(this.x[i], this.y[i], this.width[i], this.height[i]);
            this.x[i] = tx;
            this.y[i] = ty;
            this.width[i] = tw;
            this.height[i] = th;
            ShapeHandleUtil.updateCellAnchorsFromBook(this.child[i]);
         }

         // Identity check: when expandObjects returned a different array, the top-level objects
         // are flagged to recalculate their bounds from the changed children.
         if (this.objects != this.child) {
            i = 0;

            for (cnt = this.objects.length; i < cnt; ++i) {
               this.objects[i].setRecalcBounds(true);
            }
         }

      }

      public void clear() {
         super.clear();
         this.child = null;
         this.height = null;
         this.width = null;
         this.y = null;
         this.x = null;
         this.objects = null;
         this.mediator = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Snapshot of a group's direct children (bounds and position IDs) and of the group's flips and
    * rotation, used to replay an ungroup. redo adds the group's angle to each child's view angle,
    * toggles each flip the group had, detaches the child from its parent and swaps bounds and
    * position ID; undo subtracts the angle, flips type-21 children through RotateOrFlipSupport and
    * toggles the others, clears the location point and swaps the same values.
    */
   class UngroupObjectUndo extends EAbstractUndoableEdit {
      ShapeObject[] child;
      float[] x;
      float[] y;
      float[] width;
      float[] height;
      int[] positionId;
      boolean horizon;
      boolean vertical;
      float angle;

      public UngroupObjectUndo(Group group) {
         this.child = group.getDirectChild();
         int cnt = this.child.length;
         this.x = new float[cnt];
         this.y = new float[cnt];
         this.width = new float[cnt];
         this.height = new float[cnt];
         this.positionId = new int[cnt];

         for (int i = 0; i < cnt; ++i) {
            this.x[i] = this.child[i].getX();
            this.y[i] = this.child[i].getY();
            this.width[i] = this.child[i].getWidth();
            this.height[i] = this.child[i].getHeight();
            this.positionId[i] = this.child[i].getPositionID();
         }

         this.horizon = group.isHorizontalFlip();
         this.vertical = group.isVerticalFlip();
         this.angle = group.getRotateAngle();
      }

      public void clear() {
         this.child = null;
         this.height = null;
         this.width = null;
         this.y = null;
         this.x = null;
         this.positionId = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            for (int i = 0; i < this.child.length; ++i) {
               this.child[i].setRecalcBounds(true);
               this.child[i].setViewRotateAngle(this.child[i].getViewRotateAngle() + this.angle);
               if (this.horizon) {
                  this.child[i].setHorizontalFlip(!this.child[i].isHorizontalFlip());
               }

               if (this.vertical) {
                  this.child[i].setVerticalFlip(!this.child[i].isVerticalFlip());
               }

               this.child[i].setParentObject(null);
               float tx = this.child[i].getX();
               float ty = this.child[i].getY();
               float tw = this.child[i].getWidth();
               float th = this.child[i].getHeight();
               int tpositionId = this.child[i].getPositionID();
               this.child[i].setChangeContent(false);
               this.child[i].setBounds(this.x[i], this.y[i], this.width[i], this.height[i]);
               this.child[i].setChangeContent(true);
               this.x[i] = tx;
               this.y[i] = ty;
               this.width[i] = tw;
               this.height[i] = th;
               // In redo the position ID is swapped after the bounds; undo swaps it before them.
               this.child[i].setPositionID(this.positionId[i]);
               this.positionId[i] = tpositionId;
               ShapeHandleUtil.updateCellAnchorsFromBook(this.child[i]);
            }

            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            for (int i = 0; i < this.child.length; ++i) {
               this.child[i].setRecalcBounds(true);
               this.child[i].setViewRotateAngle(this.child[i].getViewRotateAngle() - this.angle);
               if (this.child[i].getObjectType() == 21) {
                  RotateOrFlipSupport.flipShape(this.child[i], this.horizon, this.vertical);
               } else {
                  if (this.horizon) {
                     this.child[i].setHorizontalFlip(!this.child[i].isHorizontalFlip());
                  }

                  if (this.vertical) {
                     this.child[i].setVerticalFlip(!this.child[i].isVerticalFlip());
                  }
               }

               this.child[i].setLocationPoint(null);
               float tx = this.child[i].getX();
               float ty = this.child[i].getY();
               float tw = this.child[i].getWidth();
               float th = this.child[i].getHeight();
               int tpositionId = this.child[i].getPositionID();
               this.child[i].setPositionID(this.positionId[i]);
               this.child[i].setChangeContent(false);
               this.child[i].setBounds(this.x[i], this.y[i], this.width[i], this.height[i]);
               this.child[i].setChangeContent(true);
               this.x[i] = tx;
               this.y[i] = ty;
               this.width[i] = tw;
               this.height[i] = th;
               this.positionId[i] = tpositionId;
               ShapeHandleUtil.updateCellAnchorsFromBook(this.child[i]);
            }

            return true;
         }
      }
   }

   /**
    * Restores a text flag and the bounds of one object. The constructor records both; undoOrRedo
    * acts only when the current flag differs from the stored one: it writes the stored flag, puts
    * back the recorded bounds, marks the shape changed, resets content size, updates attached
    * connectors, relays out a TextObject editor and keeps the replaced flag for the next call. The
    * bounds fields are never replaced, so both directions restore the bounds taken at
    * construction.
    */
   public static class WrapTextUndoEdit extends EAbstractUndoableEdit {
      boolean oldFlag;
      private EditorController mediator;
      private ShapeObject obj;
      boolean newFlag;
      float x;
      float y;
      float w;
      float h;

      public WrapTextUndoEdit(EditorController mediator, ShapeObject obj) {
         this.mediator = mediator;
         this.obj = obj;
         this.newFlag = TextAttrUtil.hasTextFlag(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
         this.x = obj.getX();
         this.y = obj.getY();
         this.w = obj.getWidth();
         this.h = obj.getHeight();
      }

      private void undoOrRedo() {
         this.oldFlag = TextAttrUtil.hasTextFlag(this.obj.getShareAttLib(), this.obj.getTextAttRow(), this.obj.getTextAttLib());
         // Equal flags mean nothing is touched, bounds included.
         if (this.newFlag != this.oldFlag) {
            this.obj.setTextAttLib(TextAttrUtil.setTextFlag(this.obj.getShareAttLib(), this.obj.getTextAttRow(), this.obj.getTextAttLib(), this.newFlag));
            this.obj.setChangeContent(false);
            this.obj.setBounds(this.x, this.y, this.w, this.h);
            this.obj.setChangeContent(true);
            this.obj.setShapeChanged(0);
            this.obj.resetContentSize(this.mediator);
            Enumeration em = this.obj.getConnector();
            if (em != null) {
               while (em.hasMoreElements()) {
                  ShapeObject object = (ShapeObject) em.nextElement();
                  AbsConnector line = (AbsConnector)object.getShapeByPointer();
                  line.updatePoints(object, this.obj);
               }
            }

            ShapeEditor editor = this.obj.getDataByPointer();
            if (editor != null && editor instanceof TextObject) {
               TextObject tedit = (TextObject)editor;
               tedit.dolayout();
            }

            this.newFlag = this.oldFlag;
         }
      }

      public void clear() {
         this.mediator = null;
         this.obj = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Changes no data: on undo and on redo, if the view's edit object is of type 3 and is one of
    * copyObjects, editing on it stops and the cursor is reset. Both methods return true whether or
    * not a match is found.
    */
   public static class CopyUndoEdit extends EAbstractUndoableEdit {
      EditorController mediator;
      ShapeObject[] copyObjects;

      public CopyUndoEdit(EditorController mediator, ShapeObject[] copyObjects) {
         this.mediator = mediator;
         this.copyObjects = copyObjects;
      }

      public void clear() {
         this.mediator = null;
         this.copyObjects = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            ShapeObject obj = this.mediator.getView().getEditObject();
            if (obj != null && obj.getObjectType() == 3 && this.copyObjects != null) {
               for (int i = this.copyObjects.length - 1; i >= 0; --i) {
                  if (obj == this.copyObjects[i]) {
                     this.mediator.getView().stopEdit(obj);
                     this.mediator.resetCursor();
                     return true;
                  }
               }
            }
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            ShapeObject obj = this.mediator.getView().getEditObject();
            if (obj != null && obj.getObjectType() == 3 && this.copyObjects != null) {
               for (int i = this.copyObjects.length - 1; i >= 0; --i) {
                  if (obj == this.copyObjects[i]) {
                     this.mediator.getView().stopEdit(obj);
                     this.mediator.resetCursor();
                     return true;
                  }
               }
            }
            return true;
         }
      }
   }

   /**
    * Swaps one attribute set of an object: type 0 the fill attributes, type 1 the line-other
    * attributes, both read and stored with the fill attribute row. Each call installs the stored
    * values through storeAttrs and keeps the replaced ones for the next call. Any other type
    * writes nothing back to the object.
    */
   public static class AttrUndoEdit extends EAbstractUndoableEdit {
      short[] oldAttrs;
      private EditHandler view;
      private SharedAttrLib attrLib;
      private ShapeObject obj;
      int type;
      short[] attrs;

      public AttrUndoEdit(SharedAttrLib attrLib, ShapeObject obj, int type) {
         // Without a view no editor background refresh takes place.
         this((EditHandler)null, attrLib, obj, type);
      }

      public AttrUndoEdit(EditHandler view, SharedAttrLib attrLib, ShapeObject obj, int type) {
         this.view = view;
         this.attrLib = attrLib;
         this.obj = obj;
         this.type = type;
         if (type == 0) {
            this.attrs = attrLib.getAttrs(obj.getFillAttRow(), obj.getFillAttLib());
         } else if (type == 1) {
            this.attrs = attrLib.getAttrs(obj.getFillAttRow(), obj.getLineOtherLib());
         }

      }

      private void undoOrRedo() {
         // The fill on/off state is sampled before and after the write; only a change between the
         // two, on a 3D shape whose isArrowOK holds, marks the shape changed.
         boolean flag = FillPaintKit.isFillOn(this.attrLib, this.obj.getFillAttRow(), this.obj.getFillAttLib());
         if (this.type == 0) {
            this.oldAttrs = this.attrLib.getAttrs(this.obj.getFillAttRow(), this.obj.getFillAttLib());
            this.obj.setFillAttLib(this.attrLib.storeAttrs(this.attrs, this.obj.getFillAttRow()));
         } else if (this.type == 1) {
            this.oldAttrs = this.attrLib.getAttrs(this.obj.getFillAttRow(), this.obj.getLineOtherLib());
            this.obj.setLineOtherLib(this.attrLib.storeAttrs(this.attrs, this.obj.getFillAttRow()));
         }

         this.attrs = this.oldAttrs;
         boolean flag1 = FillPaintKit.isFillOn(this.attrLib, this.obj.getFillAttRow(), this.obj.getFillAttLib());
         if (flag1 != flag && PathUtil.hasThreeDEffect(this.obj) && this.obj.getShapeByPointer().isArrowOK()) {
            this.obj.setShapeChanged(1);
         }

         if (this.view != null) {
            this.view.changeEditorBackground();
         }

      }

      public void clear() {
         this.view = null;
         this.attrLib = null;
         this.obj = null;
         this.attrs = null;
         this.oldAttrs = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Swaps one border value per object: type -202 style, -201 width, -200 radius, each read with
    * BorderAttrHelper from the line attribute row. Values are held as floats; style and width are
    * cast to int when written back, so a recorded 2.5 would be written as 2, while radius is
    * written unchanged. Other type codes read and write no attribute.
    */
   public static class ValueUndoEdit extends EAbstractUndoableEdit {
      float[] oldAttrs;
      private SharedAttrLib attrLib;
      private ShapeObject[] objects;
      int type;
      private int len;
      float[] attrs;

      public ValueUndoEdit(SharedAttrLib attrLib, ShapeObject[] objects, int type) {
         this.attrLib = attrLib;
         this.objects = objects;
         this.type = type;
         this.len = objects.length;
         this.attrs = new float[this.len];

         for (int i = 0; i < this.len; ++i) {
            if (type == -202) {
               this.attrs[i] = BorderAttrHelper.getStyle(attrLib, objects[i].getLineAttRow(), objects[i].getLineAttLib());
            } else if (type == -201) {
               this.attrs[i] = BorderAttrHelper.getWidth(attrLib, objects[i].getLineAttRow(), objects[i].getLineAttLib());
            } else if (type == -200) {
               this.attrs[i] = BorderAttrHelper.getRadius(attrLib, objects[i].getLineAttRow(), objects[i].getLineAttLib());
            }
         }

      }

      private void undoOrRedo() {
         this.oldAttrs = new float[this.len];

         for (int i = 0; i < this.len; ++i) {
            if (this.type == -202) {
               this.oldAttrs[i] = BorderAttrHelper.getStyle(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib());
               this.objects[i].setLineAttLib(BorderAttrHelper.setStyle(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib(), (int)this.attrs[i]));
            } else if (this.type == -201) {
               this.oldAttrs[i] = BorderAttrHelper.getWidth(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib());
               this.objects[i].setLineAttLib(BorderAttrHelper.setWidth(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib(), (int)this.attrs[i]));
            } else if (this.type == -200) {
               this.oldAttrs[i] = BorderAttrHelper.getRadius(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib());
               // A radius change also marks the shape changed and, for an ISF line, sets the line
               // width to the same value.
               this.objects[i].setLineAttLib(BorderAttrHelper.setRadius(this.attrLib, this.objects[i].getLineAttRow(), this.objects[i].getLineAttLib(), this.attrs[i]));
               this.objects[i].setShapeChanged(1);
               BaseShape tempShape = this.objects[i].getShapeByPointer();
               if (tempShape != null && tempShape instanceof Line) {
                  Line line = (Line)tempShape;
                  if (line.isIsf()) {
                     line.setLineWidth(this.attrs[i]);
                     line.setIsChanged(true);
                  }
               }
            }

            // 3D shapes refresh their drawer after each write, whatever the type.
            if (PathUtil.hasThreeDEffect(this.objects[i])) {
               ((SolidObject)this.objects[i]).getDrawer().refresh(true);
            }

            this.attrs[i] = this.oldAttrs[i];
         }

      }

      public void clear() {
         this.attrLib = null;
         this.objects = null;
         this.attrs = null;
         this.oldAttrs = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Reattaches or removes the text editor that obj held at construction. redo puts the editor
    * back as obj's data, starts editing it and resets the cursor; undo stops editing, marks the
    * editor removed, disposes its view and calls modifyCellObject with code 48 and a null value on
    * the object's sheet.
    */
   public static class AddTextUndo extends EAbstractUndoableEdit {
      ShapeObject object;
      EditorController mediator;
      TextObjectEditor text;

      public AddTextUndo(ShapeObject obj, EditorController mediator) {
         this.object = obj;
         this.mediator = mediator;
         this.text = (TextObjectEditor)obj.getDataByPointer();
      }

      public void clear() {
         this.object = null;
         this.mediator = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.object.setDataByPointer(this.text);
            this.mediator.getView().beginEdit(this.object);
            this.mediator.resetCursor();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.mediator.getView().stopEdit();
            if (this.text != null) {
               this.text.setRemoveFlag(true);
               this.text.disposeView();
            }

            this.object.getCellObjectSheet().modifyCellObject(48, this.object.getDataPointer(), null);
            return true;
         }
      }
   }

   /**
    * Swaps rotation angles for a set of objects. The constructor receives the angles to apply on
    * the first call, index-aligned with objects; each call reads the current angles, sets only the
    * ones that differ and keeps the read angles for the next call.
    */
   public static class ConnectorRotateUndo extends EAbstractUndoableEdit {
      float[] rotateAngles;
      ShapeObject[] objects;

      public ConnectorRotateUndo(ShapeObject[] objects, float[] rotateAngles) {
         this.rotateAngles = rotateAngles;
         this.objects = objects;
      }

      private void undoOrRedo() {
         float[] tempAngles = ShapeHandleUtil.getRotateAngles(this.objects);
         int length = this.objects.length;

         for (int i = 0; i < length; ++i) {
            if (this.objects[i].getRotateAngle() != this.rotateAngles[i]) {
               this.objects[i].setRotateAngle(this.rotateAngles[i]);
            }
         }

         this.rotateAngles = tempAngles;
      }

      public void clear() {
         this.objects = null;
         this.rotateAngles = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Swaps a line object's Line shape with a clone. The constructor marks the live line changed
    * and clones it, so the clone carries that flag and the geometry at that moment. Each call
    * installs the stored Line and keeps the removed one; when angle is non-zero, undo sets the
    * rotation to angle and redo sets it to 0. It then reselects the object, synchronizes state,
    * fires an event and refreshes connectors.
    */
   public static class LineEditUndo extends EAbstractUndoableEdit {
      EditorController mediator;
      ShapeObject object;
      Line line;
      float angle;

      public LineEditUndo(EditorController mediator, ShapeObject object, float angle) {
         this.mediator = mediator;
         this.object = object;
         ((Line)object.getShapeByPointer()).setIsChanged(true);
         this.line = (Line)object.getShapeByPointer().clone();
         this.angle = angle;
      }

      private void undoOrRedo(boolean undo) {
         Line temp = (Line)this.object.getShapeByPointer();
         this.object.replaceShape(this.line);
         this.line.setBoundsChange(true);
         this.object.setShapeChanged(0);
         if (this.angle != 0.0F) {
            this.object.setRotateAngle(undo ? this.angle : 0.0F);
         }

         this.line = temp;
         // temp is the line just taken off the object; when it is an ink mark the selection is
         // left as it is.
         if (!temp.isInkMark()) {
            this.mediator.select(this.object, true);
         }

         this.object.setPointIsChanged(true);
         this.mediator.synchronizeState(this.object);
         this.mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this.mediator.getView(), this.object, true));
         this.line.setIsChanged(true);
         ShapeFunctions.refreshConnectors(new ShapeObject[]{this.object});
      }

      public void clear() {
         this.line = null;
         this.object = null;
         this.mediator = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo(false);
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo(true);
            return true;
         }
      }
   }
   /**
    * Non-compound version of StateUndoableEdit: it carries no sub-edits and only restores
    * selection, applying redoObjects on redo and undoObjects on undo with event type -1. When the
    * arrays are the same or either is null, both go through resolveObjects. text is set when a
    * different controller was editing at construction, so the restore resumes editing there.
    */
   public static class StateUndoableEdit1 extends EAbstractUndoableEdit {
      private ShapeObject text;

      private CaretHighlightEdit caretEdit;

      private ShapeObject[] undoObjects;

      private ShapeObject[] redoObjects;

      private boolean valid;

      private GraphicsMediator mediator;

      public StateUndoableEdit1(GraphicsMediator mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs) {
         this(mediator, undoObjs, redoObjs, false);
      }

      public StateUndoableEdit1(GraphicsMediator mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs, boolean valid) {
         this.undoObjects = undoObjs;
         this.redoObjects = redoObjs;
         if (undoObjs == redoObjs || undoObjs == null || redoObjs == null) {
            this.undoObjects = ShapeHelper.resolveObjects(undoObjs);
            this.redoObjects = ShapeHelper.resolveObjects(this.redoObjects);
         }

         this.valid = valid;
         this.mediator = mediator;
         // mediator is assigned just above because initCaretEdit reads it.
         this.initCaretEdit();
         EditorController cur = MainApp.getInstance().getActiveMediator();
         if (cur != mediator && cur.getView().isEditing()) {
            this.text = cur.getView().getEditObject();
         }

      }

      private int getEventType() {
         return -1;
      }

      /**
       * Only app type 1 gets a caret highlight edit; it is seeded with an empty edit, ended and
       * told not to select objects.
       */
      private void initCaretEdit() {
         if(mediator.getView().getAppType() == 1) {
            this.caretEdit = CaretHighlightEdit.getCaretHighlightEdit(mediator.getWord());
            this.caretEdit.addEdit(new EAbstractUndoableEdit() {
            });
            this.caretEdit.end();
            this.caretEdit.setSelectObjects(false);
         }
      }

      public void clear() {
         this.undoObjects = null;
         this.redoObjects = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            applySelectionState(this.mediator, this.redoObjects, this.text, this.valid, this.getEventType(), this.caretEdit);
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            revertSelectionState(this.mediator, this.undoObjects, this.text, this.valid, this.getEventType(), this.caretEdit);
            return true;
         }
      }
   }

   /**
    * Compound edit whose sub-edits carry the actual changes and which restores selection around
    * them. Undo and redo first call ShapeChangeEvent.reserveClip for the objects (unless flagged
    * as ungroup), then run the sub-edits, then restore the selection, re-layout an organization
    * canvas when one was given, and reset editor bounds. type (the selType argument) goes to
    * restoreSelectionState, where 100 makes undo deselect an active edit.
    */
   public static class StateUndoableEdit extends ECompoundEdit {
      private ShapeObject text;
      private int type;
      CanvasObject organize;
      private CaretHighlightEdit caretEdit;
      private ShapeObject[] undoObjects;
      private ShapeObject[] redoObjects;
      private boolean valid;
      private EditorController mediator;
      private boolean isUngroup;

      public StateUndoableEdit(EditorController mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs) {
         this(mediator, undoObjs, redoObjs, false);
      }

      /**
       * This form sets only the controller, arrays and organize: no resolveObjects, no caret edit,
       * no text, valid false and type 0.
       */
      public StateUndoableEdit(EditorController mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs, CanvasObject organize) {
         this.mediator = mediator;
         this.undoObjects = undoObjs;
         this.redoObjects = redoObjs;
         this.organize = organize;
      }

      public StateUndoableEdit(EditorController mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs, boolean valid) {
         this(mediator, undoObjs, redoObjs, valid, -1);
      }

      /**
       * Arrays that are identical or null go through resolveObjects; the shorter constructors pass
       * valid false and selType -1.
       */
      public StateUndoableEdit(EditorController mediator, ShapeObject[] undoObjs, ShapeObject[] redoObjs, boolean valid, int selType) {
         this.undoObjects = undoObjs;
         this.redoObjects = redoObjs;
         if (undoObjs == redoObjs || undoObjs == null || redoObjs == null) {
            this.undoObjects = ShapeHelper.resolveObjects(undoObjs);
            this.redoObjects = ShapeHelper.resolveObjects(this.redoObjects);
         }

         this.valid = valid;
         this.mediator = mediator;
         this.initCaretEdit();
         EditorController cur = MainApp.getInstance().getActiveMediator();
         if (cur != mediator && cur.getView().isEditing()) {
            this.text = cur.getView().getEditObject();
         }

         this.type = selType;
      }

      private int getEventType() {
         return -1;
      }

      /**
       * For app type 1 the caret edit targets the word view of a text box holding one of
       * undoObjects when one is found: the first undo object with a link row other than -1 that
       * isSolidInSelection and lies in a text box whose editor is a TextObjectEditor. Otherwise
       * the controller's own word view is used. The casts require the controller to be a
       * GraphicsMediator and a ClipboardListener here.
       */
      private void initCaretEdit() {
         if (this.mediator.getView().getAppType() == 1) {
            SimpleTextView nControl = null;
            if(this.undoObjects != null) {
               for(int i = 0, len = this.undoObjects.length; i < len; i++) {
                  if(this.undoObjects[i].getLinkRow() != -1) {
                     if (SolidLinkUtils.isSolidInSelection(this.undoObjects[i], ((GraphicsMediator)this.mediator).getWord())) {
                        Document2 solid = ((ClipboardListener)this.mediator).getDocument();
                        ShapeObject textBoxTmp = SolidLinkUtils.findSolidAtWithFlag(solid, SolidLinkUtils.getObjectPosition(((ClipboardListener)this.mediator).getDocument(), this.undoObjects[i]), true);
                        if (textBoxTmp != null) {
                           ShapeEditor editor = textBoxTmp.getDataByPointer();
                           if (editor instanceof TextObjectEditor) {
                              nControl = ((TextObjectEditor)editor).getEWordAdjustOffset(true);
                              break;
                           }
                        }
                     }
                  }
               }
            }

            this.caretEdit = CaretHighlightEdit.getCaretHighlightEdit(nControl == null ? ((GraphicsMediator)this.mediator).getWord() : nControl);
            this.caretEdit.addEdit(new EAbstractUndoableEdit() {
            });
            this.caretEdit.end();
            this.caretEdit.setSelectObjects(false);
         }
      }

      public void clear() {
         this.undoObjects = null;
         this.redoObjects = null;
      }

      /**
       * When canUndo reports false at end time, setbackActionInfo is called on the caret edit with
       * the view's component (cast to SimpleTextView) before the compound is ended.
       */
      public void end() {
         if (!this.canUndo()) {
            if (this.caretEdit != null) {
               this.caretEdit.setbackActionInfo((SimpleTextView)this.mediator.getView().getComponent());
            }
         }

         super.end();
      }

      public boolean redo() {
         // Each object's state is set to 1 only while reserveClip runs and then put back; ungroup
         // edits skip this.
         if (!this.isUngroup) {
            if (this.redoObjects != null && this.mediator.getView() != null) {
               int len = this.redoObjects.length;
               byte[] states = new byte[len];

               for (int i = 0; i < len; ++i) {
                  states[i] = this.redoObjects[i].getState();
                  this.redoObjects[i].setState((byte) 1);
               }

               ShapeChangeEvent.reserveClip(this.redoObjects, this.mediator.getView());

               for (int i = 0; i < len; ++i) {
                  this.redoObjects[i].setState(states[i]);
               }
            }
         }

         // Selection is restored only after the sub-edits have been redone, and not at all when
         // the base redo refuses.
         if (!super.redo()) {
            return false;
         } else {
            applySelectionState(this.mediator, this.redoObjects, this.text, this.valid, this.getEventType(), this.caretEdit);
            if (this.organize != null) {
               OrganizationLayout.layoutCanvas(this.organize);
            }

            this.mediator.getView().resetEditorBounds();
            return true;
         }
      }

      public void setIsUngroup(boolean ung) {
         this.isUngroup = ung;
      }

      /**
       * Replaces the objects selected on redo; deleteObjects passes the selection left after
       * removal.
       */
      public void setRedoObjects(ShapeObject[] undoObjs) {
         this.redoObjects = undoObjs;
      }

      public boolean undo() {
         if (!this.isUngroup) {
            if (this.undoObjects != null && this.mediator.getView() != null) {
               int len = this.undoObjects.length;
               byte[] states = new byte[len];

               for (int i = 0; i < len; ++i) {
                  states[i] = this.undoObjects[i].getState();
                  this.undoObjects[i].setState((byte) 1);
               }

               ShapeChangeEvent.reserveClip(this.undoObjects, this.mediator.getView());

               for (int i = 0; i < len; ++i) {
                  this.undoObjects[i].setState(states[i]);
               }
            }
         }

         if (!super.undo()) {
            return false;
         } else {
            restoreSelectionState(this.mediator, this.undoObjects, this.text, this.valid, this.getEventType(), this.caretEdit, this.type);
            if (this.organize != null) {
               OrganizationLayout.layoutCanvas(this.organize);
            }

            this.mediator.getView().resetEditorBounds();
            return true;
         }
      }
   }

   /**
    * Membership edit for ungroup, holding per composite the children freed from it. redo, after
    * its sub-edits, removes every child from each composite and, for groups, resets the freed
    * children's content size; undo, after its sub-edits, puts children back: groups get their sub
    * list reset, all children re-added and their own content size reset, while other composites
    * with more than one entry re-add from index 1 on. Composites are processed from last to first.
    */
   class UnGroupUndoEdit extends ECompoundEdit {
      private CompositeObject[] group;
      private ShapeObject[][] selectedObjects;

      public UnGroupUndoEdit(CompositeObject[] group, ShapeObject[][] selectedObjects) {
         this.group = group;
         this.selectedObjects = selectedObjects;
      }

      private void undoOrRedo(boolean redo) {
         if (redo) {
            for (int i = this.group.length - 1; i >= 0; --i) {
               this.group[i].removeAll();
               if (this.group[i].isGroup()) {
                  for (int j = this.selectedObjects[i].length - 1; j >= 0; --j) {
                     this.selectedObjects[i][j].resetContentSize(ShapeUndoEditKit.this.mediator);
                  }
               }
            }
         } else {
            for (int i = this.group.length - 1; i >= 0; --i) {
               boolean isGroup = this.group[i].isGroup();
               if (this.selectedObjects[i] != null) {
                  int len = this.selectedObjects[i].length;
                  if (isGroup) {
                     this.group[i].setSubByPointer(null, true);
                     this.group[i].addObjects(this.selectedObjects[i]);
                     this.group[i].resetContentSize(ShapeUndoEditKit.this.mediator);
                  } else if (len - 1 > 0) {
                     int len2 = this.selectedObjects[i].length;

                     // Index 0 is skipped for non-group composites: entries [c0, c1, c2] re-add
                     // only c1 and c2.
                     for (int j = 1; j < len2; ++j) {
                        this.group[i].addObject(this.selectedObjects[i][j], false);
                     }
                  }
               }
            }
         }
      }

      public void clear() {
         if (this.group != null) {
            for (int index = this.group.length - 1; index >= 0; --index) {
               this.group[index] = null;
               if (this.selectedObjects[index] != null && this.selectedObjects[index].length > 0) {
                  for (int i = this.selectedObjects[index].length - 1; i >= 0; --i) {
                     this.selectedObjects[index][i] = null;
                  }
               }

               this.selectedObjects[index] = null;
            }

            this.group = null;
            this.selectedObjects = null;
         }
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo(true);
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo(false);
            return true;
         }
      }
   }

   /**
    * Membership edit for grouping, the inverse of UnGroupUndoEdit: undo empties each composite and
    * redo puts the recorded children back, skipping index 0 for non-group composites. Cell
    * positions are captured when the first member's application type is 3 or 0 and swapped with
    * the current ones on every undo and redo.
    */
   public class GroupUndoEdit extends EAbstractUndoableEdit {
      private CompositeObject[] group;
      private ShapeObject[][] selectedObjects;
      private int[][] cellPosition;

      public GroupUndoEdit(CompositeObject group, ShapeObject[] selectedObjects) {
         this(new CompositeObject[]{group}, new ShapeObject[][]{selectedObjects});
      }

      public GroupUndoEdit(CompositeObject[] group, ShapeObject[][] selectedObjects) {
         this.group = group;
         this.selectedObjects = selectedObjects;
         // selectedObjects[0][0] decides whether cell positions are tracked, so the first array
         // must be non-empty.
         if (selectedObjects != null && (selectedObjects[0][0].getApplicationType() == 3 || selectedObjects[0][0].getApplicationType() == 0)) {
            int len = selectedObjects.length;
            this.cellPosition = new int[len][];

            for (int i = 0; i < len; ++i) {
               int len2 = selectedObjects[i].length;
               this.cellPosition[i] = new int[len2];

               for (int j = 0; j < len2; ++j) {
                  this.cellPosition[i][j] = selectedObjects[i][j].getCellPosition();
               }
            }

         }
      }

      private void undoOrRedo(boolean undo) {
         int i;
         if (undo) {
            for (i = this.group.length - 1; i >= 0; --i) {
               this.group[i].removeAll();
            }
         } else {
            for (i = this.group.length - 1; i >= 0; --i) {
               boolean isGroup = this.group[i].isGroup();
               int len = this.selectedObjects[i].length;
               if (isGroup) {
                  this.group[i].setSubByPointer(null, true);
                  this.group[i].addObjects(this.selectedObjects[i]);
               } else if (len - 1 > 0) {
                  int len2 = this.selectedObjects[i].length;

                  for (int j = 1; j < len2; ++j) {
                     this.group[i].addObject(this.selectedObjects[i][j], false);
                  }
               }
            }
         }

         if (this.cellPosition != null) {
            i = this.cellPosition.length;

            for (int j = 0; j < i; ++j) {
               int len3 = this.cellPosition[j].length;

               for (int k = 0; k < len3; ++k) {
                  int temp = this.selectedObjects[j][k].getCellPosition();
                  this.selectedObjects[j][k].setCellPosition(this.cellPosition[j][k]);
                  this.cellPosition[j][k] = temp;
               }
            }
         }

      }

      public void clear() {
         if (this.group != null) {
            int index;
            for (index = this.group.length - 1; index >= 0; --index) {
               this.group[index] = null;

               for (int i = this.selectedObjects[index].length - 1; i >= 0; --i) {
                  this.selectedObjects[index][i] = null;
               }

               this.selectedObjects[index] = null;
            }

            this.group = null;
            this.selectedObjects = null;
         }

         this.cellPosition = (int[][])null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo(false);
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo(true);
            return true;
         }
      }
   }

   /**
    * Snapshot of connectors' geometry and attachment, swapped in on each undo or redo. Per
    * connector it keeps start and end coordinates, direction, morph points, aims with their
    * indices, connect points for curve connectors and, for organization nodes, the leader and
    * employee-target values. A morphPoint row stores the count as Point(n, n) in slot 0 and clones
    * in slots 1..n; rows have 4 slots, so 2 morph points give [Point(2,2), m0, m1, null].
    * connectorPoint rows work the same way with 3 slots.
    */
   public static class ConnectorChangeUndoEdit extends EAbstractUndoableEdit {
      private ShapeObject[] connectorParent;
      private float[] startX;
      private float[] startY;
      private float[] endX;
      private float[] endY;
      private int[] direction;
      private Point2D[][] morphPoint;
      private Point2D[][] connectorPoint;
      ShapeObject[] startAim;
      ShapeObject[] endAim;
      int[] startIndex;
      int[] endIndex;
      boolean isOrganizeNode;
      int[] leaderColumn;
      int[] targetColumn;

      public ConnectorChangeUndoEdit(ShapeObject[] objects) {
         this.connectorParent = objects;
         int len = objects.length;
         this.startX = new float[len];
         this.startY = new float[len];
         this.endX = new float[len];
         this.endY = new float[len];
         this.direction = new int[len];
         this.morphPoint = (Point2D[][])Array.newInstance(Point2D.class, new int[]{len, 4});
         this.connectorPoint = (Point2D[][])Array.newInstance(Point2D.class, new int[]{len, 3});
         this.startAim = new ShapeObject[len];
         this.endAim = new ShapeObject[len];
         this.startIndex = new int[len];
         this.endIndex = new int[len];
         // Only the first object's node type decides whether organization values are kept for all
         // of them.
         this.isOrganizeNode = objects[0].getNodeType() != 0;
         if (this.isOrganizeNode) {
            this.leaderColumn = new int[len];
            this.targetColumn = new int[len];
         }

         for (int i = 0; i < len; ++i) {
            Connector connectorObject = (Connector)objects[i].getShapeByPointer();
            this.startX[i] = connectorObject.getStartX();
            this.startY[i] = connectorObject.getStartY();
            this.endX[i] = connectorObject.getEndX();
            this.endY[i] = connectorObject.getEndY();
            this.direction[i] = connectorObject.getDirection();
            Point2D[] morphTemp = connectorObject.getMorphPoint();
            int morphlen = morphTemp != null ? morphTemp.length : 0;
            this.morphPoint[i][0] = new Point(morphlen, morphlen);

            for (int j = 0; j < morphlen; ++j) {
               this.morphPoint[i][j + 1] = (Point2D)morphTemp[j].clone();
            }

            this.startAim[i] = connectorObject.getStartAim();
            this.startIndex[i] = connectorObject.getStartIndex();
            this.endAim[i] = connectorObject.getEndAim();
            this.endIndex[i] = connectorObject.getEndIndex();
            if (ShapeAttributeUtils.isCurveConnector(objects[i].getShapeType())) {
               Point2D[] connectorTemp = connectorObject.getConnectPoint();
               int connectLen = connectorTemp != null ? connectorTemp.length : 0;
               this.connectorPoint[i][0] = new Point(connectLen, connectLen);

               for (int j = 0; j < connectLen; ++j) {
                  this.connectorPoint[i][j + 1] = (Point2D)connectorTemp[j].clone();
               }
            }

            if (this.isOrganizeNode) {
               this.leaderColumn[i] = objects[i].getLeader();
               this.targetColumn[i] = objects[i].getEmployeeTarget();
            }
         }

      }

      /**
       * Reads each connector's current values into fresh arrays, applies the stored ones, then
       * replaces the stored arrays with the read ones, so the next call returns to the state
       * before this one.
       */
      private void undoOrRedo() {
         int len = this.connectorParent.length;
         float[] resetStartX = new float[len];
         float[] resetStartY = new float[len];
         float[] resetEndX = new float[len];
         float[] resetEndY = new float[len];
         int[] tempDir = new int[len];
         Point2D[][] tempMorph = (Point2D[][])Array.newInstance(Point2D.class, new int[]{len, 4});
         Point2D[][] tempConnect = (Point2D[][])Array.newInstance(Point2D.class, new int[]{len, 3});
         ShapeObject[] tempStartAim = new ShapeObject[len];
         ShapeObject[] tempEndAim = new ShapeObject[len];
         int[] tempStartIndex = new int[len];
         int[] tempEndIndex = new int[len];
         int[] tempLeaderColumn = this.isOrganizeNode ? new int[len] : null;
         int[] tempTargetColumn = this.isOrganizeNode ? new int[len] : null;

         int index;
         for (index = 0; index < len; ++index) {
            Connector connectorObject = (Connector)this.connectorParent[index].getShapeByPointer();
            // Center read before any change, so changeAnimationPathPos gets the pre-swap center.
            Point2D rec = connectorObject.getCenterPoint();
            float x = (float)rec.getX();
            float y = (float)rec.getY();
            resetStartX[index] = connectorObject.getStartX();
            resetStartY[index] = connectorObject.getStartY();
            resetEndX[index] = connectorObject.getEndX();
            resetEndY[index] = connectorObject.getEndY();
            tempDir[index] = connectorObject.getDirection();
            Point2D[] morphTemp = connectorObject.getMorphPoint();
            int morphlen = morphTemp != null ? morphTemp.length : 0;
            tempMorph[index][0] = new Point(morphlen, morphlen);

            for (int j = 0; j < morphlen; ++j) {
               tempMorph[index][j + 1] = (Point2D)morphTemp[j].clone();
            }

            tempStartAim[index] = connectorObject.getStartAim();
            tempStartIndex[index] = connectorObject.getStartIndex();
            tempEndAim[index] = connectorObject.getEndAim();
            tempEndIndex[index] = connectorObject.getEndIndex();
            if (ShapeAttributeUtils.isCurveConnector(this.connectorParent[index].getShapeType())) {
               Point2D[] connectorTemp = connectorObject.getConnectPoint();
               int connectLen = connectorTemp != null ? connectorTemp.length : 0;
               tempConnect[index][0] = new Point(connectLen, connectLen);

               for (int j = 0; j < connectLen; ++j) {
                  tempConnect[index][j + 1] = (Point2D)connectorTemp[j].clone();
               }
            }

            connectorObject.setStartPoint(this.startX[index], this.startY[index], false);
            connectorObject.setEndPoint(this.endX[index], this.endY[index], false);
            connectorObject.setDirection(this.direction[index]);
            Point2D[] morphTemp1 = this.morphPoint[index];
            int len2 = (int)morphTemp1[0].getX();
            // newMorphPoints sizes the array to the stored count; only non-null slots are then
            // written into it.
            connectorObject.newMorphPoints(len2);

            for (int j = 0; j < len2; ++j) {
               if (morphTemp1[j + 1] != null) {
                  connectorObject.setMorphPoint(morphTemp1[j + 1], j);
               }
            }

            connectorObject.setStartAim(this.connectorParent[index], this.startAim[index], false);
            connectorObject.setEndAim(this.connectorParent[index], this.endAim[index], false);
            connectorObject.setStartIndex(this.startIndex[index]);
            connectorObject.setEndIndex(this.endIndex[index]);
            // Connect points are read and written only for curved connectors (a ConnectCallout). For
            // other types the row stays null and its header is never read.
            if (ShapeAttributeUtils.isCurveConnector(this.connectorParent[index].getShapeType())) {
               int connectLen = (int)this.connectorPoint[index][0].getX();
               ConnectCallout callout = (ConnectCallout)this.connectorParent[index].getShapeByPointer();

               for (int j = 0; j < connectLen; ++j) {
                  if (this.connectorPoint[index][j + 1] != null) {
                     callout.setConnectPoint(this.connectorPoint[index][j + 1], j);
                  }
               }
            }

            if (this.isOrganizeNode) {
               tempLeaderColumn[index] = this.connectorParent[index].getLeader();
               tempTargetColumn[index] = this.connectorParent[index].getEmployeeTarget();
               this.connectorParent[index].setLeader(this.leaderColumn[index]);
               this.connectorParent[index].setEmployeeTarget(this.targetColumn[index]);
            }

            connectorObject.setChanged(true);
            connectorObject.undoFinish();
            this.connectorParent[index].changeParentPos();
            // Flips follow the stored coordinates just applied: startX 120 with endX 40 sets the
            // horizontal flip, startX 40 with endX 120 clears it. The stored arrays are replaced
            // only after the loop, so these reads see the applied values.
            this.connectorParent[index].setHorizontalFlip(this.startX[index] > this.endX[index]);
            this.connectorParent[index].setVerticalFlip(this.startY[index] > this.endY[index]);
            this.connectorParent[index].changeAnimationPathPos(connectorObject, x, y);
            ShapeHandleUtil.updateCellAnchorsFromBook(this.connectorParent[index]);
         }

         this.startX = resetStartX;
         this.startY = resetStartY;
         this.endX = resetEndX;
         this.endY = resetEndY;
         this.direction = tempDir;
         this.morphPoint = tempMorph;
         this.startAim = tempStartAim;
         this.startIndex = tempStartIndex;
         this.endAim = tempEndAim;
         this.endIndex = tempEndIndex;
         this.connectorPoint = tempConnect;
         this.leaderColumn = tempLeaderColumn;
         this.targetColumn = tempTargetColumn;
      }

      public void clear() {
         this.connectorParent = null;
         this.startX = null;
         this.startY = null;
         this.endX = null;
         this.endY = null;
         this.direction = null;
         this.morphPoint = (Point2D[][])null;
         this.startIndex = null;
         this.endIndex = null;
         this.startAim = null;
         this.endAim = null;
      }

      /**
       * Clears the stored aims, so applying this snapshot later leaves the connectors unattached
       * instead of reattaching them.
       */
      protected void isInsert() {
         for (int i = 0; i < this.connectorParent.length; ++i) {
            this.startAim[i] = null;
            this.endAim[i] = null;
         }

      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }

   /**
    * Swaps an object's regroup-ID array with the stored one; regroupObject builds it with the
    * array from before it trimmed and appended, so the first undo restores that list.
    */
   public static class RegroupUndoableEdit extends EAbstractUndoableEdit {
      private ShapeObject object;
      private int[] groupID;

      public RegroupUndoableEdit(ShapeObject object, int[] regroupID) {
         this.object = object;
         this.groupID = regroupID;
      }

      /**
       * The current array is kept for the next call, so undo and redo alternate.
       */
      private void undoOrRedo() {
         int[] regroupIDs = this.object.getRegroupIDByPointer();
         this.object.setRegroupIDByPointer(this.groupID);
         this.groupID = regroupIDs;
      }

      public void clear() {
         this.object = null;
         this.groupID = null;
      }

      public boolean redo() {
         if (!super.redo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }

      public boolean undo() {
         if (!super.undo()) {
            return false;
         } else {
            this.undoOrRedo();
            return true;
         }
      }
   }
}
