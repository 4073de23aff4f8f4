/*
 * Undo and redo of one change to slide animations: the constructors and setters record the data
 * before and after the change, and each undo or redo replays one side. The action type picks how a
 * side is replayed. Value lists go through setValues, a type change through changeItem, a swap
 * through exChanged, spring lists through springAction, and shape id and column arrays through
 * delOrAdd. springAction and delOrAdd flip the action type after each run so the next call does
 * the reverse, and undoredo then fires a model event chosen from that flipped type. clear drops
 * the recorded data and removes aux sheet cells of path shapes or columns that the current state
 * no longer uses.
 */
package emo.pg.undo;

import android.view.View;

import app.editor.EditHandler;
import app.editor.ShapeObject;

import com.android.java.awt.Color;

import emo.doors.AttrUtil;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.pg.event.ModelEvent;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.SlideAnimationHelper;

import java.util.Vector;

public final class AnimationInfoEdit extends EAbstractUndoableEdit {
	Presentation model;
	private SlideAnimationHelper list;
	private AnimationInfo info;
	/**
	 * Path shapes kept so they can be detached and attached again; for a type change with two
	 * paths, index 0 is the path the redo detaches and index 1 the one it attaches.
	 */
	private Vector<ShapeObject> oldPaths;
	
	/**
	 * Shape id and info column arrays for the states before and after; delOrAdd hands one pair to
	 * the animation item as a whole.
	 */
	private int[] oldIds;
	private int[] newIds;
	
	private int[] oldCols;
	private int[] newCols;
	
	//deal with spring
	private int[][] oldList;
	/**
	 * Rows of the spring list; clear compares rows from slot 1 on, never slot 0.
	 */
	private int[][] newList;
	
	private int oldType, oldIndex;
	private int newType, newIndex;
	private boolean isSpringInfo;
	private BasicSlide currentSlide;

	// action
	// 0:setValues
	// 1:del path
	// 2:add path
	// 3:only change shape
	// 4:del spring
	// 5:add spring
	// 6:ex
	private int actionType;
	
	// which of the kept paths was taken over by the last change of type 3
	private int currentAction = 0;
	
	private Vector<Integer> oldObjs;
	private int curIndex, aimIndex; 
	
	/**
	 * Value records for actionType 0, each {selector, kind, value} with fractions kept as
	 * thousandths; setValues shows how kind picks the setter.
	 */
	private Vector<int[]> oldV, newV;
	
	/**
	 * -1 until addSoundPathInfo runs; setValues passes it along with a sound index entry so path
	 * and index change together.
	 */
	private int oldSoundPath = -1;
	private int newSoundPath = -1;
	
    private short[] oldOthers;
    private short[] newOthers;
    
    public AnimationInfoEdit(BasicSlide slide, SlideAnimationHelper list, int actionType) {
        	
		model = slide.getParent();
    	
    	this.currentSlide = slide;
    	this.list = list;
    	this.actionType = actionType;
    	
    }
    
    public AnimationInfoEdit(BasicSlide slide, AnimationInfo info, Presentation model, int actionType) {
    	//current animation info;
    	currentSlide = slide;
    	this.info = info;
    	this.model = model;
    	this.actionType = actionType;
    }
	
    public AnimationInfoEdit(SlideAnimationHelper indexlist, Presentation model, int actionType) {
    	
    	this.list = indexlist;
    	this.model = model;
    	this.actionType = actionType;
    	oldInfos = new Vector<AnimationInfo>();
    	oldIndexs = new Vector<Integer>();
    	
    }
    
	/**
	 * Value edit constructor: actionType stays 0, so undo and redo replay oldV or newV through
	 * setValues.
	 */
	public AnimationInfoEdit(AnimationInfo info, Presentation model) {
		this.info = info;
		this.model = model;
		
		oldV = new Vector<int[]>();
		newV = new Vector<int[]>();
	}

	/**
	 * The add overloads write into these lists, so they must be non-null here.
	 */
	public AnimationInfoEdit(AnimationInfo info, Presentation model, Vector<int[]> oldV, Vector<int []> newV) {
		this.info = info;
		this.model = model;
		this.oldV = oldV;
		this.newV = newV;
	}

	/**
	 * Fractions are stored as thousandths truncated toward zero: 0.75 becomes 750 and setValues
	 * turns it back into 0.75f, while 0.0004 becomes 0.
	 */
	public void add(int sr, int sc, float o, float n) {
		oldV.add(new int[]{sr, sc, (int) (1000*o)});
		newV.add(new int[]{sr, sc, (int) (1000*n)});
	}

	public void add(int sr, int sc, boolean o, boolean n) {
		oldV.add(new int[]{sr, sc, o? 1 : 0});
		newV.add(new int[]{sr, sc, n? 1 : 0});
	}

	public void add(int sr, int sc, int o, int n) {
		oldV.add(new int[]{sr, sc, o});
		newV.add(new int[]{sr, sc, n});
	}


	public void add(int sr, int sc, Color o, Color n) {

		// A null color records nothing on that side, so oldV and newV can differ in length.
		if(o != null)
			oldV.add(new int[]{sr, sc, o.getRGB()});

		if(n != null)
			newV.add(new int[]{sr, sc, n.getRGB()});
	}
	
	public void add(ShapeObject shape) {
		if(oldPaths == null)
			oldPaths = new Vector<ShapeObject>();
	
		oldPaths.add(shape);
	}
	
	/**
	 * Records the effect type and index before and after; a type of 3 carries a path shape in
	 * oldPaths, which changeItem removes or attaches.
	 */
	public void changed(int oldType, int oldIndex, int newType, int newIndex, boolean isSpringInfo) {
		this.oldType = oldType;
		this.oldIndex = oldIndex;
		this.newType = newType;
		this.newIndex = newIndex;
		this.isSpringInfo = isSpringInfo;
	}

	public void addOldSpringList(int[][] oldList) {
		this.oldList = oldList;
	}
	
	public void addNewSpringList(int[][] newList) {
		this.newList = newList;
	}
	
	public void addOld(int[] oldIds, int[] oldCols) {
		this.oldIds = oldIds;
		this.oldCols = oldCols;
	}
	
	public void addNew(int[] newIds, int[] newCols) {
		this.newIds = newIds;
		this.newCols = newCols;
	}
	 
    public void addOldOthers(short[] oldOthers) {
        this.oldOthers = oldOthers;
    }
    
    public void addNewOthers(short[] newOthers) {
        this.newOthers = newOthers;
    }
	
	public void add(int index) {
		if(oldObjs == null)
			oldObjs = new Vector<Integer>();
		
		oldObjs.addElement(index);
		
	}

	/**
	 * Positions of an exchange for actionType 6; exChanged swaps these two fields each time it
	 * runs.
	 */
	public void add(int curIndex, int dex) {
		this.curIndex = curIndex;
		aimIndex = dex;
	}
	
	public void addSoundPathInfo(int oldSoundPath, int newSoundPath){
		this.oldSoundPath = oldSoundPath;
		this.newSoundPath = newSoundPath;
	}
	
	@Override
	public void clear() {
		super.clear();
		
		if(oldPaths != null) {
			int len = oldPaths.size();
			ShapeObject so;
			
			// currentAction names the kept path that the last undo or redo detached: 1 means index
			// 0 after redo, 2 means index 1 after undo, and 3 means none. With 0 neither has run,
			// so index 0 is detached only when the old type was a path. Only that shape's cell
			// object is removed from the aux sheet.
			if(actionType == 3) {
				for(int i = 0; i < len; i++) {
					so = oldPaths.get(i);
					if(so != null && ((currentAction == 1 && i == 0) || (currentAction == 2 && i == 1)
							|| (i == 0 && currentAction == 0 && oldType == 3)))
						AttrUtil.removeCellObject(model.getAuxSheet(), 49, so.getColumnNumber(), model.getAuxSheet().getID());
				}
				
			} else {
				for(int i = 0; i < len; i++) {
					so = oldPaths.get(i);
					// actionType 2 or 5 means the next delOrAdd or springAction would add the
					// paths, so they are detached now and their cells go.
					if(so != null && (actionType == 2 || actionType == 5))
						AttrUtil.removeCellObject(model.getAuxSheet(), 49, so.getColumnNumber(), model.getAuxSheet().getID());
				}	
			}
			
			oldPaths.clear();
			oldPaths = null;
		}
		
		if(oldV != null) {
			oldV.clear();
			oldV = null;
		}
		
		if(newV != null) {
			newV.clear();
			newV = null;
		}
		
		if(oldIndexs != null) {
			oldIndexs.clear();
			oldIndexs = null;
		}
		
		if(oldInfos != null) {
			oldInfos.clear();
			oldInfos = null;
		}
		
        if(oldOthers != null) {
            oldOthers = null;
            newOthers = null;
        }
		
		// With actionType 2, columns that exist only in the longer array are removed, so a column
		// shared by both states survives.
		if(oldCols != null || newCols != null) {
			//deal with old cols & new cols = null
			if(actionType == 2) {
				int len1 = oldCols == null ? 0 : oldCols.length;
				int len2 = newCols == null ? 0 : newCols.length;
				
				if(len1 > len2) {
					clearAnimationInfo(oldCols, newCols, len1, len2, false);
				} else if(len1 < len2) {
					clearAnimationInfo(newCols, oldCols, len2, len1, false);
				}
			}
			
			oldCols = newCols = oldIds = newIds = null;
		}
		
		if(oldList != null || newList != null) {
			if(actionType == 5) {
				int len1 = oldList == null ? 0 : oldList.length;
				int len2 = newList == null ? 0 : newList.length;
				
				// If one side is empty, every entry of the other side is dropped; with equal row
				// counts each pair of rows is compared, and different counts drop nothing.
				if(len1 == 0) {
					clearSpringList(newList);
				} else if(len2 == 0) {
					clearSpringList(oldList);
				} else if(len1 == len2) {					
					for(int i = 0; i < len1; i++) {
						// A null row counts as length 1, that is slot 0 only, so with flag set it
						// has no entries to compare.
						int oldLen = oldList[i] == null ? 1: oldList[i].length;
						int newLen = newList[i] == null ? 1 : newList[i].length;
						
						if(oldLen > newLen) {
							clearAnimationInfo(oldList[i], newList[i], oldLen, newLen, true);
						} else if(oldLen < newLen) {
							clearAnimationInfo(newList[i], oldList[i], newLen, oldLen, true);
						}
					}
				}
			}
		}
	}
	
    /**
     * Removes every entry of every row from slot 1 on; each row must be non-null.
     */
    public void clearSpringList(int[][] items1) {
		int len = items1.length;
		int[] temp1 = null;
		int len2 = 0;
		
		for(int i =0; i < len; i++) {
			temp1 = items1[i];
			len2 = temp1.length;
			
			for(int j = 1; j < len2; j++) {
				AttrUtil.removeCellObject(model.getAuxSheet(), 76, temp1[j], model.getAuxSheet().getID());
			}
		}
    }
    
	/**
	 * Removes each entry of items1 that does not occur in items2, starting at slot 1 when flag is
	 * set. Example: items1 {5,7,9}, items2 {5,9}, flag false removes only 7. When len2 equals
	 * start, items2 has nothing to match, so all of items1 from start on is removed.
	 */
	public void clearAnimationInfo(int[] items1, int[] items2, int len1, int len2, boolean flag) {
		boolean del = true;
		int start = flag ? 1 : 0;
		
		for(int i = start; i < len1; i++) {
			del = true;
			if(len2 != start) {
				for(int j = start; j < len2; j++) {
					if(items1[i] == items2[j]) {
						del = false;
						break;
					}
				}
				
				if(!del)
					continue;
				
				AttrUtil.removeCellObject(model.getAuxSheet(), 76, items1[i], model.getAuxSheet().getID());
			} else {
				AttrUtil.removeCellObject(model.getAuxSheet(), 76, items1[i], model.getAuxSheet().getID());
			}
		}
	}

    private Vector<AnimationInfo> oldInfos;
    private Vector<Integer> oldIndexs;
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		// Dispatch on actionType: 0 values, 3 type change, 6 swap, 4 and 5 spring, and anything
		// else (1 or 2) shape and column arrays.
		if(actionType == 0) {
			setValues(newV, newSoundPath);
		} else if(actionType == 3) {
			ShapeObject oldShape2 = null, newShape = null;
			
    		// With two kept paths, index 0 is dropped and index 1 attached; with one, it belongs
    		// to whichever side is of type 3. currentAction records the choice for clear.
    		if(oldPaths != null) {
    			if(oldPaths.size() > 1) {
    				currentAction = 1;
    				oldShape2 = oldPaths.get(0);
    				newShape = oldPaths.get(1);
    			} else {
    				if(oldType == 3) {
    					currentAction = 1;
    					oldShape2 = oldPaths.get(0);
    				} else if(this.newType == 3) {
    					currentAction = 3;
    					newShape = oldPaths.get(0);
    				}
    			}
    			
    		}
    		
			changeItem(oldType, oldIndex, this.newType, newIndex, newOthers, oldShape2, newShape);
		} else if(actionType == 6) {
			exChanged(curIndex, aimIndex);
		} else if(actionType > 3) {
			//redo for spring;
			springAction(newList);
		} else {
			delOrAdd(newIds, newCols);
		}
		
		undoredo();
		return true;
	}

	/**
	 * Kind -1 routes the selector to a named setter and kind 3 to a float value; kinds -2 and -3
	 * flip path reverse or lock, and any other kind sets an int value. Because -2 and -3 toggle
	 * instead of set, undo and redo each flip them once.
	 */
	private void setValues(Vector<int[]> v, int soundPath) {
		int len = v == null ? 0 : v.size(), t;
		int obj = -1, col = -1;
		int[] items;
		
		for(int i = 0; i < len; i++) {
			items = v.get(i);
			if(items[1] == -1) {
				switch(items[0]) {
				case -1:
					t = items[2];
					info.setScope(0, t / 1000f);
					break;
				case 0:
					obj = items[2];
				break;
				case 1:
					info.setEffectStyle(items[2]);
				break;
				case 2:
					info.setStartCondition(items[2]);
				break;
				case 3:
					info.setSpeed(items[2]);
				break;
				case 4:
					info.setRepeat(items[2]);
				break;
				case 5:
					// The count was stored as thousandths, e.g. 3 as 3000, and is truncated back
					// to an int.
					info.setRepeatNum((int) (items[2] / 1000f));
				break;
				case 6:
					info.setBackAfterPlay(items[2] == 1);
				break;
				case 7:
					info.setSoundIndex(items[2]);
					info.setSoundPath(soundPath);
				break;
				case 8:
					info.setEffectAfterPlay(items[2]);
				break;
				case 9:
					col = items[2];
				break;	
				case 10:
					info.setParagraphIndex(items[2]);
				break;
				case 11:
					info.setPlayDelay(items[2] / 1000f);
				break;
				case 13:
					info.setReferPointType(items[2]);
				break;
				default:
				break;
				}
				
				// Effect info needs both selector 0 and selector 9; it is set once both are seen
				// and again after each later kind -1 entry.
				if(obj != -1 && col != -1) {
					info.setEffectInfo(obj, col);
				}
			} else if(items[1] == 3) {
				info.setFloatValue(items[0], (items[2] / 1000f));
			} else if(items[1] == -2) {
				if(oldPaths != null) {	
					// Reverse and lock act on the first kept path only.
					ShapeObject shape = oldPaths.get(0);
					shape.setPathReverse(!shape.isPathReverse());
					
					GraphicsMediator mediator = model.getMediator();
					if(mediator != null && mediator.getView() != null)
						((View) mediator.getView()).invalidate();
				}
			} else if(items[1] == -3) {
				if(oldPaths != null) {
					ShapeObject shape = oldPaths.get(0);
					shape.setPathLock(!shape.isPathLock());	
				}
			} else {
				info.setIntValue(items[0], items[2]);
			}
		}
	}
	
	@Override
	public boolean undo() {
		if(!super.undo())
			return false;
		
		if(actionType == 0) {
			setValues(oldV, oldSoundPath);
		} else if(actionType == 3) {
			ShapeObject oldShape2 = null, newShape = null;
			
    		if(oldPaths != null) {
    			// Undo mirrors redo: with two paths, index 1 is dropped and index 0 attached
    			// again, recorded as currentAction 2.
    			if(oldPaths.size() == 2) {
    				currentAction = 2;
    				
    				oldShape2 = oldPaths.get(1);
    				newShape = oldPaths.get(0);
    			} else {
    				if(this.oldType == 3) {
    					currentAction = 3;
    					
    					newShape = oldPaths.get(0);
    				} else if(newType == 3) {
    					currentAction = 1;
    					
    					oldShape2 = oldPaths.get(0);
    				}
    			}
    			
    		}
    		
			// Old and new arguments are swapped so changeItem goes back to the earlier type, index
			// and others.
			changeItem(newType, newIndex, oldType, oldIndex, oldOthers, oldShape2, newShape);
	
		} else if(actionType == 6) {
			exChanged(curIndex, aimIndex);
		} else if(actionType > 3) {
			//undo for spring
			springAction(oldList);
		} else {
			delOrAdd(oldIds, oldCols);
		}
		
		undoredo();
		return true;
	}
	
//------------ special method ---------------------------------------------		
	private void exChanged(int aimIndex, int curIndex) {
		//exchange element;
		list.getAnimationItem().exchangeAnimation(aimIndex, curIndex);
		// The caller passes curIndex as aimIndex, so the fields end up swapped and the next call
		// exchanges in the reverse order.
		this.aimIndex = aimIndex;
		this.curIndex = curIndex;
	}
	
	// use for spring
	private void springAction(int[][] info) {
		//1. change spring info
		//2. add path or remove path
		int len;
		ShapeObject shape1;
		
		// The slide's spring list is replaced with the stored rows before paths are removed or
		// added.
		currentSlide.setSpringListForUndoRedo(info);
		
		if(actionType == 4) {
			if(oldPaths != null) {
				len = oldPaths.size();
				
				for(int i = 0; i < len; i++) {
					shape1 = oldPaths.elementAt(i);
					if(shape1 != null) {
						((ShapeObject)shape1.getParentObject()).removeAnimationPath(shape1);	
					}
				}
				
			}
			
			//next call should add what this one removed
			actionType = 5;
		} else if(actionType == 5) {
			if(oldPaths != null) {
				len = oldPaths.size();
				
				for(int i = 0; i < len; i++) {
					shape1 = oldPaths.elementAt(i);
					if(shape1 != null) {
						((ShapeObject)shape1.getParentObject()).addAnimationPath(shape1);
					}
				}
			}

			//next call should remove the paths again;
			actionType = 4;
		}
		
		if(oldPaths != null) {
			//refresh sheet;
			GraphicsMediator mediator = model.getMediator();
			if(mediator != null && mediator.getView() != null)
				((View) mediator.getView()).invalidate();
		}
	}

	/**
	 * Sets both arrays on the animation item, then removes (1) or re-adds (2) the kept paths and
	 * flips actionType so the next call does the opposite.
	 */
	private void delOrAdd(int[] ids, int[] items) {
		
		list.getAnimationItem().setShapeID(ids);
		
		list.getAnimationItem().setAnimationInfoCol(items);
		
		int j = oldPaths == null ? 0 : oldPaths.size();
		if(actionType == 1) {
			ShapeObject shape1;
			for(int i = 0; i < j; i++) {
				shape1 = oldPaths.elementAt(i);
				if(shape1 != null) {
					if(i == 0) {
						GraphicsMediator mediator = model.getMediator();
						if(mediator != null && mediator.getView() != null) {
							// Line editing is switched off once, before the first path is removed.
							mediator.getView().setLineEdit(false);
						}
					}
					((ShapeObject)shape1.getParentObject()).removeAnimationPath(shape1);
				}
			}
			
			actionType = 2;
		} else if(actionType == 2) {
			ShapeObject shape1;
			EditHandler view = model.getMediator().getView();
			// Paths are re-added in reverse order; a parent selected together with its path is
			// deselected first.
			for(int i = j - 1; i >= 0; i--) {
				shape1 = oldPaths.elementAt(i);
				
				if(shape1 != null) {
					ShapeObject parent = (ShapeObject)shape1.getParentObject();
					if(parent.isSelected() && shape1.isSelected())
						parent.setSelected(view, false);
					parent.addAnimationPath(shape1);
				}
			}
			
			actionType = 1;
		}
		
		// Only when paths were kept is a shape change event with no shapes fired, so the view
		// refreshes the animations.
		if(j > 0) {
			//refresh anim;
			GraphicsMediator mediator = model.getMediator();
			if(mediator != null && mediator.getView() != null)
				mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), (ShapeObject[])null, true));
		}
	}

	private void changeItem(int oldType, int oldIndex, int newType, int newIndex, short[] oldOthers, ShapeObject oldShape2, ShapeObject newShape) {
		// Edits built without an AnimationInfo have nothing to change here.
		if(info == null) {
			return;
		}
		
		// beforeModify runs only when the effect's type or index actually changes.
		if(newType != oldType || newIndex != oldIndex) {
			info.beforeModify();
		}
		
		// Spring infos find their object by spring object id, others by shape id.
		ShapeObject object = isSpringInfo ? currentSlide.getObjectByID(info.getSpringObject()) : 
							currentSlide.getObjectByID(info.getShapeID());
		
		
		// The old path shape is removed; the view is redrawn here only if no new path follows,
		// since the next branch redraws in that case.
		if(oldType == 3) {
		    //remove old path;
			object.removeAnimationPath(oldShape2);
			
			if(newType != 3) {
				GraphicsMediator mediator = model.getMediator();
				
				if(mediator != null && mediator.getView() != null) {
					((View) mediator.getView()).invalidate();
				}
			}
		}
		
		if(newType == 3) {
			object.addAnimationPath(newShape);
			
			//refresh sheet;
			GraphicsMediator mediator = model.getMediator();
			if(mediator != null && mediator.getView() != null) {
				((View) mediator.getView()).invalidate();
			}
		}
		
		info.setEffectInfo(newType, newIndex);
		// Despite its name, oldOthers holds whichever side the caller passed: new on redo, old on
		// undo.
		info.setOthers(oldOthers);
	}
	
	private void undoredo() {
		ModelEvent modelEvent;
		
		// The code follows the flipped actionType, e.g. a delOrAdd that removed paths leaves 2 and
		// fires 116.
		if(actionType == 2 || actionType == 5)
			modelEvent = new ModelEvent(model, 116);
		else if(actionType == 1 || actionType == 4)
			modelEvent = new ModelEvent(model, 117);
		else if(actionType == 3)
			modelEvent = new ModelEvent(model, 118);
		else
			modelEvent = new ModelEvent(model, 115);
		
		GraphicsMediator mediator = model.getMediator();
		EditHandler view = mediator != null ? mediator.getView() : null;
		
		// Any edit in progress is stopped before listeners see the change.
		if(view != null)
			view.stopEdit();
		model.fireModelChanged(modelEvent);
	}
	
}
