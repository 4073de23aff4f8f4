/*
 * Marks a table grouping on a slide as a solid object with object type 2006 and shape type -1. It
 * holds child types, child positions, current and previous bounds, and per-child paragraph and
 * offset maps. dispose frees these after the base class, and getObjectID gives each instance one
 * negative ID that stays fixed.
 */
package emo.frame.shape;

import emo.commonobj.IntList;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ParagraphElement;

import java.util.ArrayList;
import java.util.HashMap;

public class TableGroup extends SolidObject {
	public IntList childType;          //子对象
	public ArrayList<float[]> childPos; //位置
	public float x0, y0, x1, y1;      //数据对象的位置
	public HashMap<Integer, ParagraphElement> paragraphMap;
	public HashMap<Integer, Long> offsetMap;
    public float oldx0, oldy0, oldx1, oldy1;

	@Override
	public void dispose() {
		super.dispose();
		
		if (childType != null) {
			childType.release();
			childType = null;
		}

		if (childPos != null) {
			childPos.clear();
			childPos = null;
		}

		if (paragraphMap != null) {
			paragraphMap.clear();
			paragraphMap = null;
		}

		if (offsetMap != null) {
			offsetMap.clear();
			offsetMap = null;
		}
	}
	
	/**
	 * Starts at -2 in every instance, so the first getObjectID call returns -2.
	 */
	private int idNum = -2; 
	@Override
	public int getObjectID() {
		// Once an ID is assigned it is cached, so repeated calls return the same value and idNum
		// is not decremented again.
		if(hasSetID)return objectID;//防止重新获取id
		hasSetID = true;
		
		int id = idNum;
		idNum--;
		objectID = id;
		return id;
	}
	private boolean hasSetID;
	private int objectID;

	@Override
	public int getShapeType() {
		return -1;
	}

	@Override
	public int getObjectType() {
		return 2006;
	}
}
