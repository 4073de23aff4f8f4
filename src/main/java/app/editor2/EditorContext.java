/*
 * Gives editor components the services they work against: the document, Android Context,
 * controller, key manager and action maps, selection bounds as long offsets, zoom, sizing, repaint
 * and ruler hooks.
 */
package app.editor2;

import android.content.Context;

import com.android.java.awt.Color;

import java.util.Hashtable;

import app.editor.EditorController;
import doc.model.api.Document2;
import emo.simpletext.control.WordKeyManager;

/**
 * 视图服务上下文.
 */
public interface EditorContext {

	Document2 getDocument();
	
	boolean isEnabled();

	Hashtable getDefaultActionMap();

	Hashtable getKeyActionMap();

	void resetSize(float width, float height);

	float getZoom();

	WordKeyManager getKeyManager();
	
	void repaint2();
	
	/**
	 * Overload of repaint2 that takes an integer region as x, y, width and height.
	 */
	void repaint2(int texteditorx, int texteditory, int width, int height);
	
	void hideTip();

	Context getContext();

	EditorController getMediator();

	boolean isEditable();

	long getSelectionStart();

	long getSelectionEnd();

	int getComponentType();

	void adjustRulerPort();

	void fireRulerEvent();

	boolean isNeedAutoCorrect();

	Color getDisabledTextColor();
	
	public SelectionHandler getCaret();

}
