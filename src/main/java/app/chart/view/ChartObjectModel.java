/*
 * Keeps the shapes that belong to one chart, storing each shape as a cell object of the chart's
 * sheet under key 49 and keeping their cell columns in objectColumns, whose index is the shape's
 * layer. Layer changes made by appendColumn, insertColumnAt and removeColumnIndex each end in
 * saveLayout, which writes the column list into an IndexList cell object under key 95 whose index
 * is kept in the chart's attributes, so loadFromChart can read the layout back. Adds and removes
 * return ChartDoorsUndoEdit records, object IDs come from a counter kept in the chart attributes,
 * and state changes reach registered listeners and are saved in real time.
 */
package app.chart.view;

import app.autosave.RealTimeSaver;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.editor.StateChangeListener;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import com.cydetia.swing.event.EventListenerList;

import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.undo.ChartDoorsUndoEdit;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.IndexList;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.objects.Group;
import emo.interfaces.ss.Worksheet;

public class ChartObjectModel implements ObjectManager {
	
	/**
	 * Listeners are kept as class/listener pairs, which notifyStateChanged walks two entries at a
	 * time.
	 */
	private EventListenerList listeners;
	/** 当前模型操作的工作表 */
	private Worksheet sheet;
	/** 对象存储的列号 */
	private int[] objectColumns;
	/** 对象个数 */
	private int objectCount;
	
	/**
	 * Chart whose sheet (isheet) holds the shape cells, the layout list and the object ID counter.
	 */
	private 	VChart chart;

	/**
	 * Backing list that saveLayout fills with objectColumns and stores under key 95; setChartData
	 * can replace it.
	 */
	private IndexList objectData;

	/**
	 * objectColumns starts null, so getObjects2 returns null until a layout is set or a shape is
	 * added, unless the book is recovering.
	 */
	public ChartObjectModel(VChart chart){
		DoorsSheet sheet = chart.isheet;
		if (sheet != null)
		{
			// the chart wizard's chart is in the auxiliary book: its sheet is the host's of that id
			if (sheet.getParent().isExternal()) {
				sheet = DoorsRegistry.getHostWorkbook(sheet.getParent()).getDoorsSheet(sheet.getID());
			}
			this.sheet = (Worksheet)sheet.getMainSheet();
		}
		
		objectColumns = null;
		this.chart = chart;
		listeners = new EventListenerList();
		objectData = new IndexList(49, null);
	}
	
	/**
     * 把对象保存到单元格中
     * @param graphic    要保存的对象
     * @return           保存到工作表的列号
     */
    private int saveToSheet(ShapeObject graphic)
    {
    	// The sheet picks the column, which is copied into the shape so later saves and removals
    	// find the same cell.
    	int column = chart.isheet.setCellObject(49, graphic); 
        graphic.setColumnNumber(column);
        return column;
    }
    
	/**
	 * 在单元格保存的地方移除此对象。
	 * @param graphic
	 */
	private void removeFromSheet(ShapeObject graphic) {
		chart.isheet.modifyCellObject(49, graphic.getColumnNumber(), null);
	}
	/**
	 * 保证数组的容量。
	 * @param array     需要扩充容量的数组
	 * @param length 预期长度
	 * @return 扩充容量后的数组
	 */
	private int[] ensureCapacity(int[] array, int length) {
		// Grows to twice the needed length, not by one; for example a 3-slot array that must hold
		// 4 becomes 8 slots with the first 3 copied. Spare slots past objectCount are trimmed by
		// saveLayout. A negative length returns the array unchanged.
		if (length < 0)
			return array;
		
		if (array.length < length) {
			int[] newArray = new int[2 * length];
			System.arraycopy(array, 0, newArray, 0, array.length);
			return newArray;
		}
		return array;
	}
	
	private ShapeObject[] getObjects2(int type) {
		// Without a layout, objects are loaded from the chart only while the book is recovering;
		// otherwise the result is null.
		if (objectColumns == null) {
			if (sheet == null || sheet.getBook() == null || !sheet.getBook().isRecovering()) {
				return null;
			} else {
				loadFromChart();
			}
		}
		ShapeObject[] graphics = null;
		if (objectCount > 0) {
			graphics = new ShapeObject[objectCount];
			ShapeObject graphic;
			int i,k;
			for (i = 0, k = 0; i < objectCount; i++) {
				graphic = getObjectAt(objectColumns[k++]);
				// With bit 8 of type clear every stored cell is taken; with it set, empty cells
				// and shapes of object type 10 are skipped. The unfilled slots are dropped by
				// removeNulls below.
				if ((type & 8) == 0 || graphic != null && graphic.getObjectType() != 10) {
					graphics[i] = graphic;
				}
			}
		}
		// 精简
		graphics = (ShapeObject[]) SheetUtils.removeNulls(graphics);
		return graphics;
	}
	
	/**
	 * 更新所有对象的存储的时间
	 */
	private void updateDates() {
		// During recovery each shape's column number is reset from the layout, and shapes backed
		// by a text editor refresh their date and time fields.
		if(objectColumns != null){
			for (int i = 0; i < objectCount; i++) {
					ShapeObject so = getObjectAt(objectColumns[i]);
					if (so instanceof ShapeObject) {
						if (sheet != null && sheet.getBook() != null &&   sheet.getBook().isRecovering()){
							so.setColumnNumber(objectColumns[i]);
						}
					 	if(((so.getDataByPointer()) instanceof TextObjectEditor)){					 		
					 		((TextObjectEditor)so.getDataByPointer()).getEWord().updateDateAndTime();
					 	}
					}
				}
		}
	}

	@Override
	public UndoEdit2 addObject(ShapeObject graphic) {
		return addObjectWithUndo(graphic,true);
	}

	@Override
	public void addStateChangeListener(StateChangeListener listener) {
		// A listener equal to one already registered is not added twice.
		int count = listeners.getListenerCount();
		
		for(int i = 0; i < count; i++){
			if(listener.equals(listeners.getListeners(StateChangeListener.class)[i]))
				return;
		}	
	    listeners.add(StateChangeListener.class, listener);

	}

	@Override
	public Object call(int genre, Object val) {
		return null;
	}

	public void clearState() {
		
		objectColumns = null;
		sheet = null;
	}

	@Override
	public void fireStateChangeEvent(Object eventObj) {
		if (!(eventObj instanceof ShapeChangeEvent)) return;
		ShapeChangeEvent event = (ShapeChangeEvent)eventObj;
		
		notifyStateChanged(event);
		int type=event.getEventType();
		// Event types 101 and 102 only notify listeners; every other type also writes the changed
		// shapes and marks the book as needing a save, which requires sheet to be set.
		if (type != 101) {
			if (type != 102) {
				saveChangedObjects(event);
				sheet.getBook().mustSave();
			}
		}
		// The event is handed back through ShapeChangeEvent.putEvent after all handling.
		ShapeChangeEvent.putEvent(event);
	}

	@Override
	public void fireUndoableEditUpdate(UndoEdit2 undoAction, String presentationName) {		
		// Records the edit against the current book's name and selection ID; sheet is null after
		// clearState, so this must not be called then.
		UndoHelper.recordChartEditWithFlag(undoAction, presentationName, this.sheet.getBook().getBookName(), this.sheet.getBook().getSelectID(),true,true,true);
		this.sheet.getBook().mustSave();
	}


    public void notifyStateChanged(ShapeChangeEvent e) {

				Object[] listeners = this.listeners.getListenerList();

		        // Walks pairs from the end, so listeners are told in reverse order of
		        // registration; the chart is then flagged for a shape refresh even when no
		        // listener is registered.
		        for (int i = listeners.length-2; i>=0; i-=2) {
		            if (listeners[i]==StateChangeListener.class) {
		                ((StateChangeListener)listeners[i+1]).stateChanged(e);
		            }
		        }
		        
		        VChart chart = this.chart;
				if (chart != null) {
					ChartAttrUtil.setNeedsShapeRefresh(chart.isheet, chart.chartIndex, true);
				}
    }
	
	@Override
	public ShapeObject[] getAllObjects(boolean getRelative) {
		return null;
	}


	@Override
	public ShapeObject[] getAllObjectsForTabAction() {
		return null;
	}

	@Override
	public ShapeObject[] getCurrentObjects() {
		return getObjects2(0);
	}
	
	//设定网格大小
	@Override 
	public double getGridHeight() {
		return 1;
	}


	@Override 
	public double getGridWidth() {
		return 1;
	}

	@Override
	public int getLayer(ShapeObject graphic) {
		// The layer is the shape's index in objectColumns; -1 when no layout exists or no stored
		// shape equals the argument.
		if ( objectColumns != null )
		{
			for ( int i=0; i<objectCount; i++ )
			{
				ShapeObject shape = getObjectAt(objectColumns[i]);
				if ( shape != null && shape.equals(graphic) ) return i;
			}
		}
		return -1;
	}


	@Override
	public Point2D getOrigin() {
		return new Point(0,0);
	}

	public ShapeObject getObjectAt(int column) {
		// Shapes are read from key 49 at the given column; an empty cell gives null.
		if (chart.isheet == null) {
			return null;
		}
		Object obj = chart.isheet.getCellObject(49, column);
		return obj != null ? ((ShapeObject)obj) : null;
	}

	@Override
	public UndoEdit2 insertObject(int layer, ShapeObject graphic, int docType) {
		return this.insertObjectAt(layer, graphic,false);
	}

	
	@Override
	public UndoEdit2 insertObjects(ShapeObject[] graphics, int layer, int docType, boolean undoneable) {
		ECompoundEdit edit = new ECompoundEdit();
		int length = graphics.length;
		for (int i = 0; i < length; i++) {
			// Layer -1 appends each shape on top; otherwise shapes take consecutive layers, for
			// example layer 2 with three shapes gives layers 2, 3 and 4.
			if (layer == -1) {
				edit.addEdit(addObject(graphics[i]));
			} else {
				edit.addEdit(insertObjectAt(layer++, graphics[i], false));
			}
		}
		edit.end();
		
		// When the caller wants no undo the compound is killed and null returned, though the
		// inserts stay done.
		if(!undoneable){
			edit.die();
			return null;
		}
		return edit;
	}

	@Override
	public boolean isConstrainGrid() {
		return false;
	}
	

	public synchronized int nextObjectId() {
		// The last ID is read from the chart attributes; -1 means none was issued, so the first ID
		// is 1, and a stored 5 gives 6. The new value is written back before returning, and
		// synchronized keeps two callers from receiving the same ID.
		int lastId = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16383);
		if (lastId == -1) lastId=1;
		else lastId++;
		ChartAttrUtil.setOthersInt(chart.isheet, chart.chartIndex, 196608, 16383, lastId);
		return lastId;
	}

	public VChart getChart() {
		return chart;
	}
	
	public void loadFromChart() {
		Chart chartObj = (Chart)chart.isheet.getRowObject(chart.chartIndex)[0];
		// The attribute holds the key-95 column of the layout list written by saveLayout; when it
		// names no list, objectColumns is left as it was.
		int Index = AttrUtil.getInt(chartObj.getOthers(),32703);
		IndexList idx = (IndexList) chart.isheet.getCellObject(95, Index);
		if(idx != null){
			objectColumns = idx.getIndexes(); 
			if (objectColumns != null){
				objectCount = objectColumns.length;
			}
		}
		this.updateDates();
	}

	public void setChartData(IndexList indexList) {
		// A null list keeps the current layout; otherwise its columns become the layout and each
		// stored shape's column number is resynced.
		if (indexList == null) 
			return;
		this.objectData = indexList;
		objectColumns = objectData.getIndexes();
		if (objectColumns!= null)
		{
			objectCount = objectColumns.length;
			for (int i=0;i<objectCount;i++)
			{
				ShapeObject shape = getObjectAt(objectColumns[i]);
				if (shape != null)
				{
					shape.setColumnNumber(objectColumns[i]);
				}
			}
		}
	}

	public UndoEdit2 insertObjectAt(int layer, ShapeObject graphic, boolean isUndoRedo) {
		// A negative layer or a null shape returns null with nothing changed.
		if (layer < 0 || graphic == null) {
			return null;
		}
		// IDs are only assigned to a shape without one (-1), and group members without one get
		// their own.
		if (graphic.getObjectID() == -1) 
		{	
			graphic.setObjectID(nextObjectId());
			if (graphic instanceof Group) {
				ShapeObject[] objs = ((Group) graphic).getObjects();
				for (int i = 0; i < objs.length; i++) {
					if (objs[i].getObjectID() == -1) objs[i].setObjectID(nextObjectId());
				}
			}
		}
		ChartCommage.setRelativePlace(graphic, chart);
		int col = graphic.getColumnNumber();
		ChartDoorsUndoEdit edit;
		// On a normal insert a shape not already stored at its own column is saved into a new cell
		// (undo kind 0); during undo/redo, or when the cell already holds this shape, the column
		// is reused (kind 2).
		if (!isUndoRedo && (col == -1 || graphic!= chart.isheet.getCellObject(49, col))) {					
			col = saveToSheet(graphic);
			edit = new ChartDoorsUndoEdit(0, -1, chart, layer, col);
		} else {			
			edit = new ChartDoorsUndoEdit(2, -1, chart, layer, col);		
		}
		insertColumnAt(layer, col);
		return edit;
	}

	/**
	 * 在末尾追加一列
	 * @param column 追加对象的列号
	 * @return 追加位置的索引
	 */
	public int appendColumn(int column) {
		// The returned value is the new top layer, objectCount - 1.
		if (objectColumns == null) {
			objectColumns = new int[1];
			objectColumns[0] = column;
			objectCount = 1;
		} else {
			objectColumns = ensureCapacity(objectColumns, objectCount + 1);
			objectColumns[objectCount] = column;
			objectCount++;
		}
		saveLayout();
		return objectCount - 1;
	}
	
	/**
	 * 在指定位置插入一列
	 * @param layer  插入位置
	 * @param column 插入对象的列号
	 */
	public void insertColumnAt(int layer, int column) {
		
		if (objectColumns == null) {
			objectColumns = new int[1];
			objectColumns[0] = column;
			objectCount = 1;
		} else {
			objectColumns = ensureCapacity(objectColumns, objectCount + 1);
			// Entries from layer upward move one slot right; for example [7,9,4] with column 5 at
			// layer 1 gives [7,5,9,4]. Layer must lie between 0 and objectCount; with no layout
			// yet the layer is ignored.
			for (int i = objectCount; i > layer; i--) {
				objectColumns[i] = objectColumns[i - 1];
			}
			objectColumns[layer] = column;
			objectCount++;
		}
		saveLayout();
	}
	
	/**
	 * 从列号映射数组中移除指定列号。
	 * 列号数组索引即为对象的图层。
	 * @param column 单元格列号
	 * @return 所移除的列号的索引, 如果找不到, 则为 -1
	 */
	public int removeColumnIndex(int column) {
		int i;
		// Only the first matching column is removed and the array is rebuilt at exact size; for
		// example [7,5,9] without 5 gives [7,9] and returns 1.
		for (i = 0; i < objectCount; i++) {
			if (objectColumns[i] == column) {
				--objectCount;
				int[] tmp = new int[objectCount];
				System.arraycopy(objectColumns, 0, tmp, 0, i);
				System.arraycopy(objectColumns, i + 1, tmp, i, objectCount - i);
				objectColumns = tmp;
				saveLayout();
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * 保存改变的图形数据.
	 * 
	 * @param evt
	 * 			图形状态改变事件
	 */
	public void saveChangedObjects(ShapeChangeEvent evt) {
		
		if (objectColumns == null) {
			return;
		}

		ShapeObject[] objs = evt.getSourceObjects();
		if (objs == null) {
			return;
		}
		
		RealTimeSaver saver = sheet.getBook().getMainSave();

		for (int i = 0, length = objs.length; i < length; i++) {
			if (objs[i] == null) {
				continue;
			}
			// Each non-null source shape rewrites its own cell, passing true only for event type
			// 2; for type 1 the canvas containing the shape is saved as well.
			objs[i].justSave(saver, chart.isheet, 49, objs[i].getColumnNumber(), (evt.getEventType() == 2),0);
			
			if (evt.getEventType() == 1 && CanvasUtil.getCanvasOf(objs[i])!=null){
				CanvasUtil.getCanvasOf(objs[i]).justSave(saver, chart.isheet, 49, CanvasUtil.getCanvasOf(objs[i]).getColumnNumber(), false,0);
			}
		}
	}

	@Override
	public UndoEdit2 removeObject(ShapeObject graphic, int docType) {
		if (graphic == null) {
			return null;
		}
		// The layer entry is removed first so the undo edit can record where the shape sat; a
		// shape absent from the layout yields no edit.
		int n = removeColumnIndex(graphic.getColumnNumber());
		// For any docType other than 0, a type-10 shape drops its object ID.
		if (docType != 0 
				&& graphic.getObjectType() == 10) {
			graphic.resetObjectID();
		}
		ECompoundEdit edit = new ECompoundEdit();
		if (n != -1) {
			edit.addEdit(new ChartDoorsUndoEdit(1, docType, chart, n, graphic.getColumnNumber()));
			edit.end();
		} else {
			edit = null;
		}
		// docType 2 keeps the cell, so only the layer entry goes.
		if (docType != 2) {
			removeFromSheet(graphic);
		}
		return edit;
	}

	@Override
	public UndoEdit2 removeObjects(ShapeObject[] graphics, int docType) {
		ECompoundEdit edit = new ECompoundEdit();
		int length = graphics.length;
		for (int i = 0; i < length; i++) {
			// Shapes are removed in array order, each with the same docType, into one compound
			// edit.
			edit.addEdit(removeObject(graphics[i], docType));
		}
		edit.end();
		return edit;
	}

	/**
	 * Removes the shapes that a chart shape table lists (the columns of their cell objects), as a
	 * delete does (doc type 0); null when the list names none.
	 */
	public UndoEdit2 removeObjects(IndexList list) {
		int[] columns = list == null ? null : list.getIndexes();
		if (columns == null) {
			return null;
		}
		java.util.ArrayList<ShapeObject> shapes = new java.util.ArrayList<ShapeObject>();
		for (int column : columns) {
			// Columns with no stored shape are skipped; if none remain nothing is removed.
			ShapeObject shape = getObjectAt(column);
			if (shape != null) {
				shapes.add(shape);
			}
		}
		return shapes.isEmpty() ? null : removeObjects(shapes.toArray(new ShapeObject[shapes.size()]), 0);
	}

	@Override
	public void removeStateChangeListener(StateChangeListener arg0) {
		listeners.remove(StateChangeListener.class, arg0);
	}
	
	public void setChart(VChart chart) {
		this.chart = chart;
		// Unlike the constructor this takes the main sheet directly, without redirecting an
		// external book to its host.
		this.sheet = (Worksheet)chart.isheet.getMainSheet();
	}

	@Override
	public void setObjectID(ShapeObject graphic) {
		graphic.setObjectID(nextObjectId());
	}

	public UndoEdit2 addObjectWithUndo(ShapeObject graphic, boolean undoable) {
		ChartDoorsUndoEdit edit = null;
		if (graphic == null) {
			return edit;
		}
		// Undoable adds always issue fresh IDs, replacing any existing one, for a group and each
		// member; non-undoable adds keep IDs and skip placement, the undo edit and the canvas
		// clamp.
		if (undoable) {
			if (graphic instanceof Group) {
				graphic.setObjectID(nextObjectId());
				ShapeObject[] objs = ((Group) graphic).getObjects();
				for (int i = 0; i < objs.length; i++) {
					objs[i].setObjectID(nextObjectId());
				}
			} else {
				graphic.setObjectID(nextObjectId());
			}
		}
		graphic.setApplicationType(3);
		if (graphic.isGroup()) {
			((Group)graphic).resetSubObjectsParentID();
		}
		if(undoable)ChartCommage.setRelativePlace(graphic, chart);
		// The shape gets a new cell and is appended as the top layer, which is the layer the undo
		// edit records.
		int col = saveToSheet(graphic);
		appendColumn(col);
		if (undoable) edit = new ChartDoorsUndoEdit(0, -1, chart, objectCount - 1, graphic.getColumnNumber());
		chart.stopTitleEdit();
		// The shape is kept inside the chart canvas bounds taken from ChartGeometry.
		if(undoable)CanvasUtil.keepInsideCanvas(ChartGeometry.getShapeInfo(chart.getChartCanvas()), graphic);
		return edit;
	}
	
	
	/**
	 * 保存图形列号到单元格中
	 * 
	 */
	public void saveLayout() {
		if (objectColumns == null) {
			return;
		}
		// Trims spare capacity left by ensureCapacity so the stored list has exactly objectCount
		// columns.
		if (objectCount < objectColumns.length) {
			int[] tmp = new int[objectCount];
			System.arraycopy(objectColumns, 0, tmp, 0, objectCount);
			objectColumns = tmp;
		}
		
		//保存数据到单元格中	
		Chart chartObj = (Chart)chart.isheet.getRowObject(chart.chartIndex)[0];
		objectData.setIndexes(objectColumns);
		int Index = AttrUtil.getInt(chartObj.getOthers(),32703);
		// 获取该对象
		IndexList idx = (IndexList) chart.isheet.getCellObject(95, Index);
		// With no list at the stored index a new key-95 cell is created and its column written to
		// the chart attributes; otherwise the existing cell is replaced.
		if (idx == null) {
			Index = chart.isheet.setCellObject(95, objectData);
		} else {
			chart.isheet.modifyCellObject(95, Index, objectData);
		}
		chartObj.setOthers(AttrUtil.setInt(chartObj.getOthers(), 32703, Index,false));					
				
		// The updated chart object is put back in its row and saved so the new index persists.
		this.chart.isheet.modifyCellObject(this.chart.chartIndex, 0, chartObj);
		RealTimeSaver mainSave = this.chart.isheet.getParent().getMainSave();
		chartObj.justSave(mainSave, this.chart.isheet, this.chart.chartIndex, 0, false, 0);
	}

	/**
	 * Only swaps the chart; sheet and layout are kept, unlike setChart.
	 */
	public void attachChart(VChart chart) {
		this.chart = chart;
	}
	
}
