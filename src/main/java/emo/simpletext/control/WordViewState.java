/*
 * Holds the selection offsets, bounds and flags for a SimpleTextView, and reacts to property
 * changes. Every onPropertyChange call resets the view's click type and the right-click flag. On
 * an "editArea" change it calls onEditAreaEnter when the old area is 1 and onEditAreaLeave when
 * the new area is 1. Both hooks are empty in this class.
 */
package emo.simpletext.control;

import app.editor.ShapeObject;

import com.android.java.awt.geom.Point2D;

public class WordViewState{
	protected SimpleTextView word;
	protected long startOffset;
	protected long endOffset;
	protected boolean dirty;
	protected int lastStart = -1;
	protected int lastEnd = -1;
	protected Point2D.Float bounds;

	protected boolean enabled;
	protected int state;

	protected ShapeObject fontInfo;

	public void onPropertyChange(String key, Object oldValue, Object newValue) {
		word.getWordInfo().setClickType(0);
		word.getWordInfo();
		Window.setRightClick(false);

		if(key.equals("editArea")){
			// Both values must be Integers; equal areas return before either hook runs.
			int oldArea = (Integer)oldValue;
			int newArea = (Integer)newValue;
			if(oldArea == newArea) return;
			if(oldArea == 1){
				onEditAreaEnter();
			}
			if(newArea == 1){
				onEditAreaLeave();
			}
		}
		if(key.equals("viewMode")){
			String oldMode = (String)oldValue;
			String newMode = (String)newValue;
			if(oldMode.equals(newMode)){
			}
		}
	}

	public long getStartOffset(){
		return startOffset;
	}

	public long getEndOffset(){
		return endOffset;
	}

	protected void onEditAreaEnter(){
	}

	protected void onEditAreaLeave(){
	}

	/**
	 * Setting an offset resets its cached last value to -1.
	 */
	public void setStartOffset(long start){
		this.lastStart = -1;
		this.startOffset = start;
	}

	public void setEndOffset(long end){
		this.lastEnd = -1;
		this.endOffset = end;
	}

	public void setDirty(boolean dirty){
		this.dirty = dirty;
	}

	public void setBounds(Point2D.Float r){
		this.bounds = r;
	}

	public void setWord(SimpleTextView comp, String msg){
		this.word = comp;
	}

	public void setEnabled(boolean b){
		enabled = b;
	}

}
