/*
 * Tracks a single active absorb point together with the editor view, the shape it belongs to and a
 * one-element target array, all in static fields shared by every caller. setAbsorbState(true, ...)
 * must be called before the delete and current-point drawing paths can act, and
 * setAbsorbState(false, ...) clears everything except the view. The drawing and region builders
 * map flat x,y point arrays into screen space by scaling each coordinate and adding the scroll
 * offset. The markPointChanged pair flags a shape and, for composites, every nested child
 * recursively.
 */
package emo.graphics.function;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Point2D;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.objects.CompositeObject;

import java.util.ArrayList;

public class AbsorbPointHelper{

  /**
   * With undoable set, the compound edit records the state and the point before deleting, and the
   * state is cleared only after the delete has read target and absorbPointXY; view survives the
   * clear, so the edit can still be fired on it.
   */
  public static void deleteAbsorbPoints(boolean undoable){
    if(undoable){
      ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(view, targets, targets);
      edit.addEdit(new ShapeUndoEditKit.absorbPointUndoEdit(target));
      edit.end();
      target.deleteAbsorbPoint(absorbPointXY[0], absorbPointXY[1], true);
      setAbsorbState(false, view, target, true);
      view.fireUndoableEditUpdate(edit, "删除吸附点");
    }else{
      target.deleteAbsorbPoint(absorbPointXY[0], absorbPointXY[1], undoable);
    }
  }

  /**
   * Points hold x,y pairs; each becomes a small X mark 4 px wide, e.g. (100,40) at ratio 0.5 with
   * offset (10,20) maps to (60,40). Adding 0.5 before the int cast rounds non-negative results.
   */
  public static void drawAbsorbPoints(Graphics2D g, int[] points,
      double halfPercentx, double halfPercenty,
      Point2D scrollOffset, int index){
    if(points == null){
      return;
    }
    g.setStroke(new BasicStroke(1.0F));
    g.setColor(index == 0 ? Color.blue : Color.black);
    for(int i = 0; i < points.length; i += 2){
      int x = (int)(points[i] * halfPercentx + (scrollOffset == null ? 0 : scrollOffset.getX()) + 0.5);
      int y = (int)(points[i + 1] * halfPercenty + (scrollOffset == null ? 0 : scrollOffset.getY()) + 0.5);
      g.drawLine(x - 2, y - 2, x + 2, y + 2);
      g.drawLine(x - 2, y + 2, x + 2, y - 2);
    }
  }

  /**
   * Recurses into the selected members of composites, then walks up from the first object's
   * parent, drawing each enclosing group's points, and stops at the first ancestor that is not a
   * group, is selected or has no absorb points.
   */
  public static void drawObjectsAbsorbPoints(Graphics2D g,
      ShapeObject[] objects, double ratiox, double ratioy, Point2D scrollOffset, int flag){
    if(objects == null){
      return;
    }
    for(int i = 0, cnt = objects.length; i < cnt; ++i){
      if(!objects[i].isEditing() && objects[i].hasAbsorbPoint()){
        drawAbsorbPoints(g, objects[i].getAbsorbPointsXY(), ratiox, ratioy, scrollOffset, flag);
      }
      if(objects[i].isComposite()){
        drawObjectsAbsorbPoints(g, ((CompositeObject)objects[i]).getSelectedObjects(), ratiox, ratioy, scrollOffset,
            flag);
      }
    }
    Object p = objects[0].getParentObject();
    ShapeObject parent = (p != null && p instanceof ShapeObject) ? (ShapeObject)p : null;
    while(parent != null && parent.isGroup()){
      if(!(!parent.isSelected() && parent.hasAbsorbPoint())){
        break;
      }
      drawAbsorbPoints(g, parent.getAbsorbPointsXY(), ratiox, ratioy, scrollOffset, flag);
      p = parent.getParentObject();
      parent = (p != null && p instanceof ShapeObject) ? (ShapeObject)p : null;
    }
  }

  /**
   * Refreshing absorbPointXY through getValidAbsorbPoints drops a stale point, and only the view
   * stored by setAbsorbState draws it. The wider stroke is restored afterwards, but the colour is
   * not.
   */
  public static void drawCurrentAbsorbPoint(Graphics2D g, EditorController view,
      double xpercent, double ypercent, Point2D offset, int flag){
    if((absorbPointXY = getValidAbsorbPoints()) == null){
      return;
    }
    if(view == null || !view.equals(AbsorbPointHelper.view)){
      return;
    }
    Stroke stroke = g.getStroke();
    g.setStroke(new BasicStroke(2.0F));
    g.setColor((flag == 0 ? Color.blue : Color.black));
    int x = (int)(absorbPointXY[0] * xpercent + (offset == null ? 0 : offset.getX()) + 0.5);
    int y = (int)(absorbPointXY[1] * ypercent + (offset == null ? 0 : offset.getY()) + 0.5);
    g.drawLine(x - 2, y - 2, x + 2, y + 2);
    g.drawLine(x - 2, y + 2, x + 2, y - 2);
    g.setStroke(stroke);
  }


  /**
   * Returns one 10x10 square per mapped point, centred on it, as a single path. Returns null when
   * the array is null.
   */
  public static GeneralPath buildAbsorbPointRegion(int[] on_points, double halfRatioX, double halfRatioY,
                                                   Point2D scrollPt) {
    if (on_points == null) {
      return null;
    }
    GeneralPath path = new GeneralPath();
    for (int i = 0; i < on_points.length; i += 2) {
      int x = (int) (on_points[i] * halfRatioX + (scrollPt == null ? 0 : scrollPt.getX()) + 0.5);
      int y = (int) (on_points[i + 1] * halfRatioY + (scrollPt == null ? 0 : scrollPt.getY()) + 0.5);
      path.append(new Rectangle(x - 5, y - 5, 10, 10), false);
    }
    return path;
  }

  /**
   * Uses the same mapping as buildAbsorbPointRegion but builds open 6x6 X strokes from a boxed
   * list.
   */
  public static GeneralPath buildAbsorbPointRegionFromList(ArrayList<Integer> currentIntList, double halfRatioX,
                                                           double halfRatioY, Point2D scrollPt) {
    if (currentIntList == null) {
      return null;
    }
    GeneralPath path = new GeneralPath();
    for (int i = 0; i < currentIntList.size(); i += 2) {
      int x = (int) (currentIntList.get(i) * halfRatioX + (scrollPt == null ? 0 : scrollPt.getX()) + 0.5);
      int y = (int) (currentIntList.get(i + 1) * halfRatioY + (scrollPt == null ? 0 : scrollPt.getY()) + 0.5);
      path.moveTo(x - 3, y - 3);
      path.lineTo(x + 3, y + 3);
      path.moveTo(x - 3, y + 3);
      path.lineTo(x + 3, y - 3);
    }
    return path;
  }

  /**
   * Has a side effect: when the state is inactive it nulls absorbPointXY, so a later reactivation
   * needs a new point.
   */
  public static int[] getValidAbsorbPoints() {
    return isAbsorbPointActive() ? absorbPointXY : (absorbPointXY = null);
  }

  /**
   * Requires all four pieces of shared state: a view, the editing flag, a point and a target.
   */
  public static boolean isAbsorbPointActive() {
    return view != null && editing && absorbPointXY != null && target != null;
  }


  public static void setAbsorbState(boolean active, EditorController view,
                                    ShapeObject target, boolean repaint) {
    if (editing != active) {
      editing = active;
    }
    if (active) {
      AbsorbPointHelper.view = view;
      AbsorbPointHelper.target = target;
      if (targets == null) {
        targets = new ShapeObject[1];
      }
      // An unselected group target is replaced by the result of CanvasUtil.getGroupOf; otherwise
      // the target itself goes in slot 0.
      targets[0] = target.isGroup() && !AbsorbPointHelper.target.
          isSelected() ? CanvasUtil.getGroupOf(AbsorbPointHelper.target) : AbsorbPointHelper.target;
    }
    // The repaint runs before the inactive branch clears target, so deactivating still refreshes
    // the shape that had the point.
    if (repaint) {
      if (AbsorbPointHelper.view != null && AbsorbPointHelper.target != null) {
        AbsorbPointHelper.view.getModel().fireStateChangeEvent(
            ShapeChangeEvent.getEvent(AbsorbPointHelper.view.getView(), AbsorbPointHelper.target));
      }
    }
    if (!active) {
      AbsorbPointHelper.target = null;
      AbsorbPointHelper.targets = null;
      absorbPointXY = null;
    }
  }


  /**
   * Null targets are ignored; composites pass the flag down to each direct child, depth first.
   */
  public static void markPointChanged(ShapeObject target, boolean b) {
    if (target != null) {
      target.setPointIsChanged(b);
      if (target.isComposite()) {
        ShapeObject[] objects = target.getDirectChild();
        if (objects == null || objects.length == 0) {
          return;
        }
        for (int i = 0; i < objects.length; i++) {
          markPointChanged(objects[i], b);
        }
      }
    }
  }

  /**
   * 设置是否调整点标志
   */
  public static void markPointsChanged(ShapeObject[] targets, boolean b) {
    if (targets == null || targets.length == 0) {
      return;
    }
    for (int i = 0; i < targets.length; i++) {
      markPointChanged(targets[i], b);
    }

  }

  /**
   * Read as [0]=x, [1]=y by the delete and draw paths.
   */
  protected static int[] absorbPointXY;
  static {
    Color absorbPointColor = Color.BLUE;
  }
  private static EditorController view;
  private static boolean editing;
  private static ShapeObject target;
  private static ShapeObject[] targets;
}
