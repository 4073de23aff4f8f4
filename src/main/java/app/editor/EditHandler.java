/*
 * Lists what an editing host exposes: its mediator, its Android view and ViewGroup, its scale and
 * app type, and its view location. It also carries begin and stop edit overloads, repaint
 * requests, and getter and setter pairs for editing marks such as insert, ink, ISF and line edit.
 * Rubber shapes for resizing, rotating and moving are kept here too.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;

import com.android.java.awt.Shape;

import doc.model.api.Document2;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.SimpleTextView;

public interface EditHandler
{
	public abstract EditorController getMediator();
	public abstract View getEditor();
	public abstract double getViewScale();
	public abstract int getAppType();
	public abstract void paintSlideViewRuler(int x, int y, SimpleTextView tview);

	/**
	 * Has no arguments. The overload near the end locates against a pivot cell provider, a
	 * worksheet and a sheet index instead.
	 */
	public abstract com.android.java.awt.geom.Point2D getViewLocation();

	/**
	 * Repaints a given array of ShapeObjects with a focus flag. repaintDelay below takes no
	 * arguments.
	 */
	public abstract void repaint(ShapeObject[] objects, boolean focus);

	public abstract void repaintDelay();

	public abstract boolean isEditing();

	/**
	 * There are four beginEdit overloads plus beginEditWP. They differ in whether a ShapeObject is
	 * given and in the force, deactivate, remember and keep-selection flags passed with it.
	 */
	public abstract void beginEdit();
	public abstract void beginEdit(ShapeObject object, boolean force);
	public abstract void beginEdit(ShapeObject object);
	public abstract void beginEdit(boolean deactive);
	public abstract void beginEditWP(ShapeObject dos, boolean remember, boolean keepSelection);

	/**
	 * The stopEdit overloads run parallel to beginEdit: one with no target, one with two flags,
	 * and one for a given ShapeObject. Chart editing has its own stop and set calls.
	 */
	public abstract void stopEdit();
	public abstract void stopEdit(boolean kc, boolean select);
	public abstract void stopEdit(ShapeObject object);
	public abstract void stopChartEdit();
	public abstract void setChartEdit(boolean chart);
	public abstract void processEscAction();

	public abstract ShapeObject getEditObject();
	public abstract void recalcView(Document2 doc, long startOffset, long endOffset);
	public abstract void recalcTextBox(ShapeObject object, int txid) ;

	public abstract void insertInkMarkNow();

	public abstract void setChanged(boolean changed);

	public abstract boolean isSelected();

	public abstract boolean isInsertMark();
	public abstract void setInsertMark(boolean insertMark);
	
	public abstract boolean isIsfMark();
	public abstract void setIsfMark(boolean isfMark);
	
	public abstract boolean isDrawAbsorb();
	
	public abstract boolean isLineEdit();
	public abstract void setLineEdit(boolean lineEdit);
	
	public abstract boolean isNeedInsertLink();
	public abstract void setNeedInsertLink(boolean needInsert);

	/**
	 * Resize and rotate rubbers are Shape arrays, while move rubbers come back as ShapeObject
	 * arrays. Move rubbers therefore have both a ShapeObject setter and a Shape setter.
	 */
	public abstract Shape[] getResizeRubbers();
	public abstract Shape[] getRotateRubbers();

	public abstract ShapeObject[] getMoveRubbers();
	public abstract void setMoveRubbers(ShapeObject[] rubbers);
	
	public abstract void setResizeRubbers(Shape[] rubbers);
	/**
	 * The rotate rubbers' setter is named setRotateShape, so a search for setRotateRubbers finds
	 * nothing.
	 */
	public abstract void setRotateShape(Shape[] rubbers);
	public abstract void setMoveRubbersShape(Shape[] rubbers);
	
	public abstract com.android.java.awt.geom.Point2D getViewLocation(PivotCellProvider sheet, Worksheet view, int sheetIndex);
	public abstract int getEditMode();
	public abstract boolean isNeedInsertInkMarkLater();
	public abstract boolean isPictureClip();
	public abstract boolean isInkMark();
	public abstract void setInkMark(boolean mark);
	public abstract void setPictureClip(boolean clip);
	public abstract double getWHScale();
	public abstract void resetEditorBounds();
	public abstract void changeEditorBackground();
	public abstract emo.simpletext.control.TextChangeListener getViewChangeListener();
	public abstract ViewGroup getComponent();

}
