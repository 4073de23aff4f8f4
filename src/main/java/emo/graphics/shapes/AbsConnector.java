/*
 * Abstract base for connector shapes whose two ends can each be attached to another shape, the
 * "aim", at one of that shape's indexed connector points. It keeps each end's target, point index
 * and target column number, and serializes the two column numbers after the base shape's bytes.
 * During a drag, moveRubberPoint or resizeRubberPoint records a pending offset for each end whose
 * target is affected. getRubberShape applies those offsets only long enough to build a preview
 * path, then restores the stored geometry. update and updatePoints commit the change: they snap
 * the ends onto the targets' current connector points, shift the morph points, rebuild the shape
 * and refresh the owning ShapeObject, while subclasses supply the end coordinates, makeShape,
 * updateStart and updateEnd.
 */
package emo.graphics.shapes;

import com.android.java.awt.Point;

import app.editor.ShapeObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;

/**
 * Subclasses hold the actual end coordinates; this class reads and writes them only through the
 * abstract get/set StartAim/EndAim X/Y methods.
 */
public abstract class AbsConnector extends BaseShape {
    /**
     * Tolerance used by isZero, so setStartPoint and setEndPoint ignore coordinate changes smaller
     * than 0.001.
     */
    protected static final float ERROR = 0.001F;
    /**
     * Attached target shapes; transient, and cleared by clone and dispose.
     */
    private transient ShapeObject startAim;
    private transient ShapeObject endAim;
    /**
     * Index into the target's getConnectorPoints() array, with -1 for none. update and
     * updatePoints use it as an array index without a range check, so it must be valid whenever
     * that end has a target.
     */
    protected int startIndex;
    protected int endIndex;
    /**
     * Starts at -1 and is only stored and returned through getDis/setDis in this class.
     */
    private transient float dis;
    /**
     * Integer translation added to the morph points by getRubberShape and updatePoints; zeroed by
     * clearMove, by updatePoints, and by update when the target's node type is 0.
     */
    private transient int movedX;
    private transient int movedY;
    /**
     * Written by update and updatePoints: false when the whole connector is translated rigidly,
     * true when both ends are snapped independently or the selection rules call for it.
     */
    protected transient boolean needRecal;
    /**
     * Column number of the attached target, or -1 with no target; getBytes writes both columns.
     */
    protected int startAimCol;
    protected int endAimCol;
    /**
     * Pending per-end displacement for the current drag, set by moveRubberPoint or
     * resizeRubberPoint and zeroed by getRubberShape and updatePoints.
     */
    private transient float xTempStartOffset;
    private transient float yTempStartOffset;
    private transient float xTempEndOffset;
    private transient float yTempEndOffset;
    /**
     * Only stored and returned through the ID getters and setters here.
     */
    private transient int startAimID;
    private transient int endAimID;
    /**
     * True after moveRubberPoint and false after resizeRubberPoint; selects the move or resize
     * rule when deciding whether to recalculate.
     */
    private transient boolean isMove;
	
	public AbsConnector() {
        // -1 marks "no target / no point / unset" for the column, index and distance fields.
        startAimCol = -1;
        endAimCol = -1;
        startIndex = -1;
        endIndex = -1;
        dis = -1.0F;
	}
	
	/**
     * 获取最近的线性端点
     */
    public static int findAimPointIndex(double x, double y, com.android.java.awt.geom.Point2D[] infos, int lastSelected) {
        // A null or empty array gives -1. Otherwise the nearest point wins and strict < keeps the
        // lower index on ties; for points (0,0),(10,0),(0,10) and query (8,1) the distances are
        // about 8.06, 2.24 and 10.8, so 1 is returned.
        int size = infos == null ? 0 : infos.length;
        if (size == 0) {
            return -1;
        }
        // The previous choice is tested first, so if it coincides with the query it wins even when
        // another point coincides too.
        if (lastSelected >= 0 && lastSelected < size) {
        	com.android.java.awt.geom.Point2D point = infos[lastSelected];
            double dis = point.distance(x, y);
            // Distances under 1e-7 count as an exact hit and end the search at once.
            if (dis < 1e-7) {
                return lastSelected;
            }
        }
        double mindis = infos[0].distance(x, y);
        if (mindis < 1e-7) {
            return 0;
        }
        int index = 0;
        for (int i = 1; i < size; i++) {
            double dis = infos[i].distance(x, y);
            if (dis < 1e-7) {
                return i;
            }
            if (dis < mindis) {
                index = i;
                mindis = dis;
            }
        }
        return index;
    }
	
    public static boolean isZero(float f) {
        return Math.abs(f) < ERROR;
    }
    
    public void changeAimType(ShapeObject object) {
        // If the same object is both targets, both indices are reset and both subclass updates
        // run.
        if (getStartAim() == object) {
            startIndex = -1;
            updateStart();
        }
        if (getEndAim() == object) {
            endIndex = -1;
            updateEnd();
        }
    }

    public void clearMove() {
        // Discards the translation gathered during a drag without applying it.
        movedX = 0;
        movedY = 0;
    }

    @Override
    public DoorsAttribute clone(DoorsSheet src, int srcSid, DoorsSheet dest, int destSid, int compatible) {
    	AbsConnector clone = (AbsConnector) super.clone(src, srcSid, dest,	destSid, compatible);
        // The copy starts unattached, so it never shares target references with the source
        // connector.
        clone.startAim = null;
        clone.endAim = null;
        return clone;
    }

    @Override
    public void dispose() {
        super.dispose();
        startAim = null;
        endAim = null;
    }

	@Override
	public byte[] getBytes(DoorsSheet sheet, int flag) {
        // Layout is the base shape's bytes, then a 4-byte start column, then a 4-byte end column.
        // Each int is written at size - 4, which is the slot the preceding reserve(4) opened.
        GrowableBytes bytes = new GrowableBytes();
        byte[] properties = super.getBytes(sheet, flag);
        if (properties != null) {
            bytes.appendBytes(properties);           
        }
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, (bytes.size - 4), startAimCol);
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, (bytes.size - 4), endAimCol);
        return bytes.toByteArray();
	}

    public float getDis() {
        return dis;
    }

    @Override
    public ShapeObject getEndAim() {
        return endAim;
    }

    public int getEndAimID() {
        return endAimID;
    }

    protected abstract float getEndAimX();
    
    protected abstract float getEndAimY();

    @Override
    public int getEndIndex() {
        return endIndex;
    }
    
    public com.android.java.awt.geom.GeneralPath getRubberShape(ShapeObject object) {
        // Connectors whose owner sits in a group get no rubber-band preview.
        if ((object != null) && (object.getGroup() != null)) {
            return null;
        }
        ShapeObject start = getStartAim();
        ShapeObject end = getEndAim();
        // An unattached end takes the other end's offset, so the connector translates rigidly.
        // With end offset (12.7,-3.2) and no start target, both offsets become (12.7,-3.2) and
        // movedX/movedY become (12,-3) after the int cast.
        if (start == null) {
            xTempStartOffset = xTempEndOffset;
            yTempStartOffset = yTempEndOffset;
            movedX = (int) xTempStartOffset;
            movedY = (int) yTempStartOffset;
        }
        if (end == null) {
            xTempEndOffset = xTempStartOffset;
            yTempEndOffset = yTempStartOffset;
            movedX = (int) xTempEndOffset;
            movedY = (int) yTempEndOffset;
        }
        else if (start != null) {
            boolean isSel1 = start.isSelected();
            if (!isSel1) {
            	ShapeObject par = CanvasUtil.getGroupOf(start);
                if (par != null) {
                    isSel1 = par.isSelected();
                }
            }
            boolean isSel2 = end.isSelected();
            if (!isSel2) {
            	ShapeObject par = CanvasUtil.getGroupOf(end);
                if (par != null) {
                    isSel2 = par.isSelected();
                }
            }
            if (isSel1 && isSel2) {
                movedX = (int) xTempStartOffset;
                movedY = (int) yTempStartOffset;
            }
        }
        // Temporary shift of the end coordinates for building the preview; the subtraction after
        // makeShape undoes it.
        setStartAimX(getStartAimX() + xTempStartOffset);
        setStartAimY(getStartAimY() + yTempStartOffset);
        setEndAimX(getEndAimX() + xTempEndOffset);
        setEndAimY(getEndAimY() + yTempEndOffset);
        com.android.java.awt.geom.Point2D[] points = morphPoint;
        int size = points == null ? 0 : points.length;
        com.android.java.awt.geom.Point2D[] oldPoints = null;
        int[] adj0 = null;
        // Snapshot of the morph points and adj so the preview leaves the stored bend geometry
        // unchanged.
        if (size != 0) {
            oldPoints = new Point[size];
            adj0 = new int[size];
            System.arraycopy(adj, 0, adj0, 0, size);
        }
        for (int i = 0; i < size; i++) {
            oldPoints[i] = new Point();
            oldPoints[i].setLocation(morphPoint[i]);
            // Morph points are shifted by the whole-unit translation, not by the float offsets.
            morphPoint[i].setLocation(morphPoint[i].getX() + movedX, morphPoint[i].getY() + movedY);
        }
        boolean changeVer = false;
        if ((start != null) && (end != null)) {
            boolean isSel1 = start.isSelected();
            if (!isSel1) {
            	ShapeObject par = CanvasUtil.getGroupOf(start);
                if (par != null) {
                    isSel1 = par.isSelected();
                }
            }
            boolean isSel2 = end.isSelected();
            if (!isSel2) {
            	ShapeObject par = CanvasUtil.getGroupOf(end);
                if (par != null) {
                    isSel2 = par.isSelected();
                }
            }
            // While moving, recalculate only when exactly one target is selected, since one end
            // moves and the other stays. While resizing, recalculate when either target is
            // selected.
            if (isMove) {
                changeVer = isSel1 ^ isSel2;
            } else if (isSel1 || isSel2) {
                changeVer = true;
            }
        }
        if (changeVer) {
            // recalMorphPoint is empty in this class.
            recalMorphPoint();
        }
        // Builds the preview path from the shifted ends and morph points into the shape field that
        // is returned.
        makeShape();
        setStartAimX(getStartAimX() - xTempStartOffset);
        setStartAimY(getStartAimY() - yTempStartOffset);
        setEndAimX(getEndAimX() - xTempEndOffset);
        setEndAimY(getEndAimY() - yTempEndOffset);
        if (size != 0) {
            // Fresh arrays of the original size receive the snapshot, so the restored geometry
            // does not depend on what recalMorphPoint or makeShape left in morphPoint and adj.
            newMorphPoints(size);
            System.arraycopy(adj0, 0, adj, 0, size);
        }
        for (int i = 0; i < size; i++) {
            morphPoint[i].setLocation(oldPoints[i]);
        }
        // Offsets are zeroed, so each value recorded by moveRubberPoint or resizeRubberPoint
        // affects a single preview.
        xTempStartOffset = 0;
        yTempStartOffset = 0;
        xTempEndOffset = 0;
        yTempEndOffset = 0;
        setChanged(true);
        return shape;
    }
    
    @Override
    public ShapeObject getStartAim() {
        return startAim;
    }

    public int getStartAimID() {
        return startAimID;
    }

    protected abstract float getStartAimX();
    
    protected abstract float getStartAimY();

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public void initData(ShapeObject object, int type) {
        super.initData(object, type);
    }

    public abstract void makeShape();
    
    public void moveRubberPoint(ShapeObject object, float offx, float offy, boolean isMove) {
        // object is the shape being dragged; an end reacts if its target or that target's group is
        // object.
        ShapeObject start = getStartAim();
        ShapeObject end = getEndAim();
        if (start != null) {
        	ShapeObject par = CanvasUtil.getGroupOf(start);
            if ((object == start) || (par == object)) {                
                BaseShape obj = start.getShapeByPointer();
				// If the target is itself a connector and this end sits on its fixed point, the
				// offset is chosen so the end lands on the target's current connector point. For a
				// point at (50,40) and an end at (45,40), the offset is (5,0). Otherwise the raw
				// drag offset is used.
				if (ShapeAttributeUtils.isConnector(obj
						.getType(), true, false)
						&& obj.isConnectedFixPoint(startIndex)) {
                	com.android.java.awt.geom.Point2D point = start
                            .getConnectorPoints()[startIndex];
                    xTempStartOffset = (float) (point.getX() - getStartAimX());
                    yTempStartOffset = (float) (point.getY() - getStartAimY());
                } else {
                    xTempStartOffset = offx;
                    yTempStartOffset = offy;
                }
            }            
        }
        if (end != null) {
        	ShapeObject par = CanvasUtil.getGroupOf(end);
            if ((object == end) || (par == object)) {
            	BaseShape obj = end.getShapeByPointer();
                if (ShapeAttributeUtils.isConnector(obj.getType(), true, false)
                        && obj.isConnectedFixPoint(endIndex)) {
                	com.android.java.awt.geom.Point2D point = end.getConnectorPoints()[endIndex];
                    xTempEndOffset = (float) (point.getX() - getEndAimX());
                    yTempEndOffset = (float) (point.getY() - getEndAimY());
                } else {
                    xTempEndOffset = offx;
                    yTempEndOffset = offy;
                }
            }
        }        
        // Tells getRubberShape and updatePoints to apply the move rules.
        this.isMove = true;
    }

    public void newMorphPoints(int size) {
        // Creates zero-valued Point objects and a zero-filled adj array, replacing any existing
        // arrays.
        morphPoint = new Point[size];
        adj = new int[size];
        for(int i = 0; i < size; i++) {
        	morphPoint[i] = new Point();
        }
    }

    /**
     * Empty hook here; getRubberShape calls it when the selection rules require recalculation.
     */
    public void recalMorphPoint() {
    }
    
    public void resizeRubberPoint(ShapeObject object) {
        ShapeObject start = getStartAim();
        ShapeObject end = getEndAim();
        if (start != null) {
        	// A grouped target is matched through its group, an ungrouped one directly.
        	ShapeObject startObj = (start.getGroup() != null) ? CanvasUtil.getGroupOf(start) : start;
            if ((object == start) || (startObj == object)) {
                com.android.java.awt.geom.Point2D[] arr = start.getConnectorPoints();
                // If the resized target now has fewer connector points than the index needs, the
                // end falls back to point 0. For example, index 5 with 4 points becomes 0.
                if (startIndex >= arr.length) {
                    startIndex = 0;
                }
                com.android.java.awt.geom.Point2D point = arr[startIndex];
                // On resize the offset always lands the end on the target's connector point,
                // whatever the drag offset was.
                xTempStartOffset = (float) (point.getX() - getStartAimX());
                yTempStartOffset = (float) (point.getY() - getStartAimY());
            }            
        }
        if (end != null) {
        	ShapeObject endObj = (end.getGroup() != null) ? CanvasUtil.getGroupOf(end) : end;
            if ((object == end) || (endObj == object)) {
            	com.android.java.awt.geom.Point2D[] arr = end.getConnectorPoints();
                if (endIndex >= arr.length) {
                    endIndex = 0;
                }
                com.android.java.awt.geom.Point2D point = arr[endIndex];
                xTempEndOffset = (float) (point.getX() - getEndAimX());
                yTempEndOffset = (float) (point.getY() - getEndAimY());
            }
        }
        isMove = false;
    }

    public void setDis(float dis) {
        this.dis = dis;
    }

    public void setEndAim(ShapeObject object, ShapeObject param) {
        setEndAim(object, param, true);
    }

    public void setEndAim(ShapeObject object, ShapeObject param, boolean update) {
        // object is the connector's own ShapeObject, which gets registered with targets. The old
        // target is detached only if it is not also the start target. The new target is registered
        // if the old one was detached or if it differs from the start target. With start=A and
        // end=A, setEndAim(obj,B) keeps obj on A and adds it to B.
        if (endAim != param) {
            boolean removeFlag = false;
            // 有连接关系的处理
            if (object != null) {
                if ((endAim != null) && (startAim != endAim)) {
                    removeFlag = true;
                    endAim.removeConnector(object);
                }                
            }
            endAimCol = (param != null) ? param.getColumnNumber() : -1;
            endAim = param;
            // 有连接关系的处理
            if (object != null) {
                if ((param != null) && (removeFlag || (startAim != endAim))) {
                	param.addConnector(object);
                }                
            }            
        } else {
            // Re-setting the same non-null target keeps the stored column; a null target always
            // clears it.
            if (param == null) {
                endAimCol = -1;
            }
        }
        if (update) {
            updateEnd();
        }         
    }    
    
    @Override
    public void setEndAimID(int endAimID) {
        this.endAimID = endAimID;
    }

    protected abstract void setEndAimX(float x);

    protected abstract void setEndAimY(float y);

    public void setEndCol(int endAimCol) {
        this.endAimCol = endAimCol;
    }
    
    @Override
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public void setEndPoint(float x, float y) {
        setEndPoint(x, y, true);
    }

    public void setEndPoint(float x, float y, boolean update) {
        // The position and changed flag are updated only when x or y moves by at least ERROR.
        if (!isZero(xEnd - x) || !isZero(yEnd - y)) {
            xEnd = x;
            yEnd = y;            
            setChanged(true);
        }
    }
    
    public void setHorAndVer(ShapeObject object) {
        // Flips follow the direction of the line: start (100,20) and end (40,80) give a horizontal
        // flip but no vertical flip.
        boolean flag1 = xStart > xEnd;
        boolean flag2 = yStart > yEnd;
        object.setHorizontalFlip(flag1);
        object.setVerticalFlip(flag2);
    }
    
    public void setStartAim(ShapeObject object, ShapeObject param) {
        setStartAim(object, param, true);
    }

    public void setStartAim(ShapeObject object, ShapeObject param, boolean update) {
        // Mirrors setEndAim, detaching from the old start target only when it is not also the end
        // target.
        if (startAim != param) {
            boolean removeFlag = false;
            if (object != null) {
                if ((startAim != null) && (startAim != endAim)) {
                	removeFlag = true;
                    startAim.removeConnector(object);
                }                
            }
            startAimCol = (param != null) ? param.getColumnNumber() : -1;
            startAim = param;
            if (object != null) {
                if ((param != null) && (removeFlag || (startAim != endAim))) {
                	param.addConnector(object);
                }                
            }            
        } else {
            if (param == null) {
                startAimCol = -1;
            }
        }
        if (update) {
            updateStart();
        }               
    }
    
    @Override
    public void setStartAimID(int startAimID) {
        this.startAimID = startAimID;
    }

    protected abstract void setStartAimX(float x);

    protected abstract void setStartAimY(float y);

    public void setStartCol(int startAimCol) {
        this.startAimCol = startAimCol;
    }
    
    @Override
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public void setStartPoint(float x, float y) {
        setStartPoint(x, y, true);
    }

    public void setStartPoint(float x, float y, boolean update) {
        // As in setEndPoint, sub-ERROR changes are ignored.
        if (!isZero(xStart - x) || !isZero(yStart - y)) {
            xStart = x;
            yStart = y;
            setChanged(true);
        }     
    }

    public abstract void updateEnd();

    public void update(ShapeObject object) {
        ShapeObject start = getStartAim();
        ShapeObject end = getEndAim();
        float tx1 = getStartAimX();
        float ty1 = getStartAimY();
        float tx2 = getEndAimX();
        float ty2 = getEndAimY();
        boolean resetTag1 = false;
        Group par = null;
        Group newPar = null;
        ShapeObject startObj = null; 
        ShapeObject endObj = null;
        // Group containing the connector's owner, if any.
        Group asSheet = (object.getGroup() != null) ? (Group) object.getGroup() : null;
        // Walks up the start target's group chain until it reaches that group, then walks the end
        // target's chain up to the result. par ends up non-null only when both targets lie inside
        // the owner's group.
        if ((asSheet != null) && (start != null) && (end != null)) {          
            Group obj = (Group) start.getGroup();
            while ((obj != null) && (asSheet != obj)) {
                obj = (Group) obj.getGroup();
            }
            newPar = obj;
            obj = (Group) end.getGroup();
            while ((obj != null) && (newPar != obj)) {
            	obj = (Group) obj.getGroup();
            }
            par = obj;
            // Detaches the direct child of par on each target's side for the duration of the
            // update. Every exit taken while par is non-null restores it; the other early returns
            // happen only with one end unattached, when par stays null.
            if (par != null) {
                ShapeObject temp = start;
                while ((temp != null) && (temp.getParentObject() != par)) {
                    temp = (ShapeObject) temp.getParentObject();
                }
                startObj = temp;
                startObj.setParentObject(null);
                temp = (start != end) ? end : null;
                if (start != end) {
                    while ((temp != null) && (temp.getParentObject() != par)) {
                        temp = (ShapeObject) temp.getParentObject();
                    }
                    if (temp != null) {
                        temp.setParentObject(null);
                    }
                }
                endObj = temp;
            }
        }
        if ((start != null) && (start.getConnectorPoints() != null)) {
        	com.android.java.awt.geom.Point2D[] arr = start.getConnectorPoints();
        	com.android.java.awt.geom.Point2D point = arr[startIndex];
            // Only the start is attached. A target movement under 1 unit in both axes is ignored.
            // Otherwise the whole connector, including the end and the morph points, shifts by the
            // start's delta: aim (10,10) and point (13,14) give a shift of (3,4).
            if (end == null) {
                if ((Math.abs(point.getX() - tx1) < 1)
                        && (Math.abs(point.getY() - ty1) < 1)) {
                    return;
                }
                float dx = (float) (point.getX() - tx1);
                float dy = (float) (point.getY() - ty1);
                setStartAimX((float) point.getX());
                setStartAimY((float) point.getY());
                setEndAimX(getEndAimX() + dx);
                setEndAimY(getEndAimY() + dy);
                needRecal = false;
                int size = (morphPoint != null) ? morphPoint.length : 0;
                for (int i = 0; i < size; i++) {
                    morphPoint[i].setLocation(morphPoint[i].getX() + dx, morphPoint[i].getY() + dy);
                }   
                // For a target with node type 0 the pending drag translation is dropped, since the
                // shift above already moved the connector.
                if (start.getNodeType() == 0) {
                    movedX = 0;
                    movedY = 0;
                }                
                resetTag1 = true;
            }
            else {
                // Both ends are attached: nothing happens when both are within 1 unit of their
                // connector points. Otherwise each end snaps independently and the path needs
                // recalculating.
                if ((Math.abs(point.getX() - tx1) < 1)
                        && (Math.abs(point.getY() - ty1) < 1)) {
                	com.android.java.awt.geom.Point2D endPoint = end.getConnectorPoints()[endIndex];
                    if ((Math.abs(endPoint.getX() - tx2) < 1)
                            && (Math.abs(endPoint.getY() - ty2) < 1)) {
                        if (par != null) {
                            startObj.setParentObject(par);
                            if (endObj != null) {
                                endObj.setParentObject(par);
                            }
                        }
                        return;
                    }
                }
                point = start.getConnectorPoints()[startIndex];
                setStartAimX((float) point.getX());
                setStartAimY((float) point.getY());
                point = end.getConnectorPoints()[endIndex];
                setEndAimX((float) point.getX());
                setEndAimY((float) point.getY());
                needRecal = true;
                resetTag1 = true;
            }           
        }
        else if ((end != null) && (end.getConnectorPoints() != null)) {
            com.android.java.awt.geom.Point2D[] endArr = end.getConnectorPoints();
            com.android.java.awt.geom.Point2D point = endArr[endIndex];
            if ((Math.abs(point.getX() - tx2) < 1)
                    && (Math.abs(point.getY() - ty2) < 1)) {              
                return;
            }
            setEndAimX((float) point.getX());
            setEndAimY((float) point.getY());
            float dx = (float) (point.getX() - tx2);
            float dy = (float) (point.getY() - ty2);
            setStartAimX(getStartAimX() + dx);
            setStartAimY(getStartAimY() + dy);
            needRecal = false;
            int size = (morphPoint != null) ? morphPoint.length : 0;
            for (int i = 0; i < size; i++) {
                morphPoint[i].setLocation(morphPoint[i].getX() + dx, morphPoint[i].getY() + dy);
            }
            if (end.getNodeType() == 0) {
                movedX = 0;
                movedY = 0;
            }
            resetTag1 = true;
        }
        // After a snap, the shape is rebuilt and the owner's position, flips (ungrouped only),
        // type, path flag and cell anchors are refreshed.
        if (resetTag1) {
            setChanged(true);
            getShape();
            object.changeParentPos();
            if (object.getGroup() == null) {
                object.setHorizontalFlip(xStart > xEnd);
                object.setVerticalFlip(yStart > yEnd);
            }
			object.setShapeType(getType());
            object.setRecalPath(true);
            ShapeHandleUtil.updateCellAnchorsFromBook(object);
        }
        if (par != null) {
            startObj.setParentObject(par);
            if (endObj != null) {
                endObj.setParentObject(par);
            }
        }
    }

    public void updatePoints(ShapeObject object, ShapeObject param) {
        // Grouped owners are skipped entirely, so their drag offsets and translation are left
        // untouched.
        if (object.getGroup() != null) {
            return;
        }
        float tx1 = getStartAimX();
        float ty1 = getStartAimY();
        float tx2 = getEndAimX();
        float ty2 = getEndAimY();
        ShapeObject start = getStartAim();
        ShapeObject end = getEndAim();
        boolean resetTag2 = false;
        // Each attached end snaps to its current connector point. If the dragged object is the
        // start target or its group, the end is shifted by movedX/movedY: moved (5,-2) takes an
        // end at (100,50) to (105,48), unless an attached end target then overwrites it.
        if (start != null) {
        	Group par = CanvasUtil.getGroupOf(start);
        	com.android.java.awt.geom.Point2D[] arr = start.getConnectorPoints();
        	com.android.java.awt.geom.Point2D point = arr[startIndex];
            tx1 = (float) point.getX();
            ty1 = (float) point.getY();
            if ((param == start) || (par == param)) {
                tx2 += movedX;
                ty2 += movedY;
                resetTag2 = true;
            }
        }
        if (end != null) {
            Group par = CanvasUtil.getGroupOf(end);
            com.android.java.awt.geom.Point2D[] arr = end.getConnectorPoints();
            com.android.java.awt.geom.Point2D point = arr[endIndex];
            tx2 = (float) point.getX();
            ty2 = (float) point.getY();
            // resetTag2 ensures the translation is applied to at most one end.
            if (((param == end) || (par == param)) && !resetTag2) {
                tx1 += movedX;
                ty1 += movedY;
            }
        }
        setStartAimX(tx1);
        setStartAimY(ty1);
        setEndAimX(tx2);
        setEndAimY(ty2);
        // Stays false unless both ends are attached.
        needRecal = false;
        if ((start != null) && (end != null)) {
            boolean isSel1 = start.isSelected();
            int mode = 0; // 0:对象本身；1：对象模式。
            Group startObj = null;
            // An unselected grouped target takes its group's selection state. An ungrouped one
            // counts as selected only when its canvas object is param and is selected.
            if (!isSel1) {
            	ShapeObject startSub = start;
                if (start.getGroup() != null) {
                	// 子对象在选中组、页面状态下都要考虑其所在对象
                    startObj = CanvasUtil.getGroupOf(startSub);
                    isSel1 = startObj.isSelected();
                    mode = 1;
                }
                if (mode == 0) {
                	SolidObject dobj = CanvasUtil.getCanvasOf(startSub);
                    if ((dobj != null) && (dobj == param)) {
                        isSel1 = dobj.isSelected();
                    }                    
                }
            }
            else {
                // 还应该考虑选中是否为端点的情况
                BaseShape nobj = start.getShapeByPointer();
                isSel1 = !nobj.isConnectedFixPoint(startIndex);
            }
            
            boolean isSel2 = end.isSelected();
            mode = 0;
            Group endObj = null;
            if (!isSel2) {
            	ShapeObject endSub = end;
                if (end.getGroup() != null) {
                    endObj = CanvasUtil.getGroupOf(endSub);
                    isSel2 = endObj.isSelected();
                    mode = 1;
                }                
                if (mode == 0) {
                	SolidObject dobj = CanvasUtil.getCanvasOf(endSub);
                    if ((dobj != null) && (dobj == param)) {
                        isSel2 = dobj.isSelected();
                    }                    
                }               
            }
            else {
                // 还应该考虑选中是否为端点的情况
                BaseShape nobj = end.getShapeByPointer();
                isSel2 = !nobj.isConnectedFixPoint(endIndex);
            }
            
            // Rules apply in order: moving uses XOR, resizing forces true, a non-zero node type
            // forces true, and resizing with both ends selected forces false last. So a resize
            // with both selected and node type 1 ends with false.
            if (isMove) {
                needRecal = isSel1 ^ isSel2;
            }
            else {
                needRecal = true;
            }
            
            if ((start.getNodeType() != 0) || (end.getNodeType() != 0)) {
                needRecal = true;
            }
            
            if (!isMove && isSel1 && isSel2) {
                needRecal = false;
            }
        }
        int size = (morphPoint == null) ? 0 : morphPoint.length; 
        // The accumulated drag translation is committed into the morph points, then every piece of
        // transient drag state is zeroed, so the next drag starts clean.
        for (int i = 0; i < size; i++) {
            morphPoint[i].setLocation(morphPoint[i].getX() + movedX, morphPoint[i].getY() + movedY);
        }
        setChanged(true);
        getShape();
        movedX = 0;
        movedY = 0;
        xTempStartOffset = 0;
        yTempStartOffset = 0;
        xTempEndOffset = 0;
        yTempEndOffset = 0;
        // Same owner refresh as in update, with flips set through setHorAndVer.
        object.changeParentPos();
        if (object.getGroup() == null) {
            setHorAndVer(object);
        }
        object.setShapeType(getType());
        object.setRecalPath(true);
        ShapeHandleUtil.updateCellAnchorsFromBook(object);
    }

    public abstract void updateStart();
    

}
