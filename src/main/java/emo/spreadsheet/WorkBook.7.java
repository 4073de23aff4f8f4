package emo.spreadsheet;

import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.editor.ShapeObject;
import com.android.java.awt.ImageSource2;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.StyledItem;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.doors.object.CellAddress;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellEditorController;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.PasteLinkFactory;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetPanel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.model.ElementUtil;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.parser.token.CToken;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.DataTable;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.Name;
import emo.ss.model.format.SheetRefTable;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.groupcache.GroupedDataCache;
import emo.ss.model.state.SheetSetting;
import emo.ss.pastelink.SSLinkManager;
import emo.ss1.ReferValues;
import emo.ss1.rowview.PositionIterator;
import java.util.Vector;

/**
 * The model of spreadsheet
 * it represent the main body of Doors Spreadsheet
 * .
 */
public class WorkBook extends AbstractETableModel implements AttributedObject, SpreadsheetBook, Runnable {

    /*
     * the sheets of doors spreadsheet
     */
    private Vector<Worksheet> sheetVec;
    
    /**
     * the sheets of sub table
     */
    private Vector<Worksheet> tableSheetVec;
    
    /**
     * the sheets of format table
     */
    private IntObjectMap ftSheetVec;

    /*
     * the shared attribute library of spreadsheet
     */
    public CellAttrSource libSet;

    /*
     * the actively sheet in spreadsheet
     */
    private Worksheet actSheet;

    /*
     * the active view id of doors spreadsheet
     */
    private int activeViewID;

    /*
     * the SheetSerring array to save the view information of doors spreadsheet
     */
    private SheetSetting[] bookViewModel;

    private Vector<GroupedDataCache> pivotDataVector;
    private DoorsWorkbook parent;
    private RealTimeSaver mainSave;
    private DCellAttr standardAttr;
    private SheetRefTable edm;
    private PasteLinkFactory linkManager;
    private SheetPanel pasteManager;
    private String lastSavePath;


    /**
     * return a flag telling whether the gridline is shown on the selected
     * sheets
     * 
     * @return 0 if all selected sheets display gridline; 1 if none of them
     *         displays gridline or no sheet can be got; -1 if some sheets
     *         display gridline and some not
     */
    public int getGridlineFlag() {
        // Encodes the gridline state of the selected sheets. A null from getSelectSheets (a
        // selected index with no sheet) counts as "no gridline" and gives 1.
        Worksheet[] sheets = getSelectSheets();
        if (sheets == null) {
            return 1;
        }
        int flag = 0;
        // getSelectSheets never returns an array holding a null, so later sheets are read
        // unchecked. The first sheet sets the value every other sheet must match, and any mismatch
        // returns -1 at once.
        if ((sheets[0] != null) && sheets[0].hasGridline(activeViewID)) {
            flag = 1;
        }
        for (int i = 1; i < sheets.length; i++) {
            if (flag != (sheets[i].hasGridline(activeViewID) ? 1 : 0)) {
                return -1;
            }
        }
        // flag is 1 when the sheets show gridlines, so it is inverted to match the javadoc. All
        // shown gives 0 and none shown gives 1.
        return flag == 0 ? 1 : 0;
    }

    /**
     * return a flag which can judge whether display horizontal bar in doors
     * 
     * @return true if displays horizontal bar, otherwise false
     */
    @Override
    public boolean getHorizontalBarFlag() {
        return getHorizontalBarFlag(-1);
    }

    /**
     * return a flag which can judge whether display horizontal bar in doors
     * 
     * @param viewID
     *            the view ID
     * @return true if displays horizontal bar, otherwise false
     */
    @Override
    public boolean getHorizontalBarFlag(int viewID) {
        // With no view settings or no active sheet, the bar counts as shown. On a chart sheet
        // whose chart is resizing with the window, the bar is hidden even when the view enables
        // it.
        SheetSetting viewSet = getBookViewModel(viewID);
        Worksheet activeSheet = getSheet();
        if (viewSet != null && activeSheet != null) {
            boolean free = true;
            if (activeSheet.getSheetChartFlag()) {
                ChartObject e = getIApplicationChart(activeSheet.getID());
                if (e != null) {
                    DoorsSheet doorsSheet = activeSheet.getBook().getDoorsSheet(
                            activeSheet.getID());
                    free = !(e.isResizingByWindow(doorsSheet));
                }
            }
            return viewSet.isEnabled() && free;
        } else {
            return true;
        }
    }

    @Override
    public ChartObject getIApplicationChart(int sheetId) {
        return getApplicationChart(sheetId);
    }

    @Override
    public String getLastSavePath() {
        return lastSavePath;
    }

    @Override
    public CellAttrSource getLibSet() {
        return libSet;
    }

    /**
     * get link manger.
     */
    @Override
    public PasteLinkFactory getLinkManager() {
        // Created on first use and then reused for the life of this workbook.
        if (linkManager == null) {
            linkManager = new SSLinkManager(this);
        }
        return linkManager;
    }

    @Override
    public RealTimeSaver getMainSave() {
        return mainSave;
    }

    public int getMultiCalculationType(int row, int col) {
        return MultiCalculationSupport.getMultiCalculationType(this, row, col);
    }

    @Override
    public SheetFormula getNameFormula(Worksheet sheet, String name) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getFormula() : null;
    }

    @Override
    public String[] getNameList() {
        return NameFunction.getNameList(this);
    }

    @Override
    public String getNamePath() {
        return parent.getNamePath();
    }

    public byte[] getNameStack(Worksheet sheet, int fx, int fy, String name, byte flag) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getStack() : null;
    }

    /**
     * get name stack of a name.
     * 
     * <pre>
     * </pre>
     * 
     * @param sheet
     *            the sheet.
     * @param name
     *            the name string.
     * @return see above.
     */
    @Override
    public byte[] getNameStack(Worksheet sheet, String name) {
        NameFunction func = NameFunction.getFunction(this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        return (n != null) ? n.getStack() : null;
    }

    @Override
    public DefinedName getNamedRange(int sheetIndex, String name) {
        return NameFunction.findName(this, sheetIndex, name);
    }

    @Override
    public Vector<DefinedName> getNamedVector() {
        // Null when no function is registered under this key.
        NameFunction func = (NameFunction) getFunction(3);
        Vector<DefinedName> v = null;
        if (func != null) {
            v = func.getAllNames();
        }
        return v;
    }

    @Override
    public int getNamesIndex(String name1, String name2, String sheetName,
            String postFix) {
        if (edm == null) {
            edm = new SheetRefTable(this);
        }
        return edm.findNameIndex(name1, name2, sheetName,
                postFix);
    }

    @Override
    public String getOnlyName() {
        return parent.getOnlyName();
    }

    @Override
    public DoorsWorkbook getParent() {
        return parent;
    }

    @Override
    public SheetPanel getPasteManager() {
        // Created on first use and then reused.
        if (pasteManager == null) {
            pasteManager = new ErrorSink(this);
        }
        return pasteManager;
    }

    /**
     * get active sheet picture.
     * 
     * @return active sheet picture.
     */
    @Override
    public ImageSource2 getPicture() {
        Worksheet sheet = getSheet();
        return sheet != null ? sheet.getSheetPicture() : null;
    }

    public Vector<GroupedDataCache> getPivotData() {
        return pivotDataVector;
    }

    public CellAddress getPrintAreaAddress(Worksheet sheet) {
        return NameFunction.getPrintAreaAddress(this, sheet);
    }

    public String getPrintAreaString(Worksheet sheet) {
        return NameFunction.getPrintArea(this, sheet);
    }

    public CellAddress getPrintColumnTitleAddress(Worksheet sheet) {
        return NameFunction.getPrintTitleRowsAddress(this, sheet);
    }

    public String getPrintColumnTitleString(Worksheet sheet) {
        return NameFunction.getPrintTitleRows(this, sheet);
    }

    public CellAddress getPrintRowTitleAddress(Worksheet sheet) {
        return NameFunction.getPrintTitleColumnsAddress(this, sheet);
    }

    public String getPrintRowTitleString(Worksheet sheet) {
        return NameFunction.getPrintTitleColumns(this, sheet);
    }

    /**
     * get range address, used for range name.
     * 
     * @param area
     *            the range
     * @return the range address.
     */
    public CellAddress getRangeAddress(String area) {
        return NameFunction.parseRange(this, area);
    }

    @Override
    public String getRangeName(int index) {
        if (libSet != null) {
            return ((EditDispatcher) libSet).getRangeName(index);
        }
        return null;
    }

    @Override
    public int getRangeNameIndex(SpreadsheetBook book, Worksheet sheet, String name) {
        // A null book means the names of this workbook are used.
        NameFunction func = NameFunction.getFunction(book != null ? book : this);
        Name n = null;
        if (func != null) {
            n = func.getName2(sheet, name);
        }
        // When no defined name matches, the given text itself is looked up as a range name.
        String str = (n != null) ? n.getRangeName() : name;
        // Requires libSet to be a non-null EditDispatcher.
        return ((EditDispatcher) libSet).getRangeNameIndex(str);
    }

    @Override
    public int getRangeNameIndex(String name) {
        return getRangeNameIndex(this, null, name);
    }

    public Vector getRangeVectors(String rangeAddress, boolean fromUI) {
        return RangeEditHelper.parseRangesSimple(this, rangeAddress, fromUI);
    }

    @Override
    public int getRecalcType() {
        // A stored value that is not an Integer is cleared and the type falls back to 0, so later
        // calls read null.
        Object value = this.getDoorsUnit(0, 1, 7);
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value != null) {
            this.setDoorsUnit(0, 1, 7, null);
        }
        return 0;
    }

    // The reference methods below read from the table built by getNamesIndex.
    @Override
    public int getRefSheetMaxDataRow(int index, int sheetIndex) {
        // The field is read once into a local, so the null check and the call see the same table.
        // The table only exists after getNamesIndex has run, and until then these methods return
        // -1, NO_DATA, empty text or null.
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return -1;
        }
        return edm.getMaxDataRow(index, sheetIndex);
    }

    @Override
    public String[] getRefText(int index) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            // With no table yet, four empty strings are returned.
            return new String[] { "", "", "", "" };
        }
        return edm.getRefText(index);
    }

    @Override
    public Object getReferData(int index, int row, int col) {
        return getReferData(index, -1, row, col);
    }

    public Object getReferData(int index, int sheetIndex, int row, int col) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return ReferValues.NO_DATA;
        }
        return edm.getReferData(index, sheetIndex, row, col);
    }

    @Override
    public Object[][] getReferData(int index, int startRow, int startCol, int endRow, int endCol) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return null;
        }
        return edm.getReferDataArray(index, startRow, startCol, endRow, endCol);
    }

    public PositionIterator<Object> getReferIterator(int index, int startRow, int startCol, int endRow, int endCol) {
        return getReferIterator(index, -1, -1, startRow, startCol, endRow, endCol);
    }

    public PositionIterator<Object> getReferIterator(int index, int sheetIndex, int endSheetIndex, int startRow,
            int startCol, int endRow, int endCol) {
        SheetRefTable edm = this.edm;
        if (edm == null) {
            return null;
        }
        return edm.getReferIterator(index, sheetIndex, endSheetIndex, startRow, startCol, endRow, endCol);
    }

    @Override
    public Object[] getReference(int index) {
        SheetRefTable edm = this.edm;
        return edm != null ? edm.getReference(index) : null;
    }

    /**
     * whether the active sheet is laid out right to left
     * 
     * @return false if there is no active sheet
     */
    @Override
    public boolean getRightToLeftForTable() {
        Worksheet sheet = getSheet();
        if (sheet != null) {
            return sheet.getRightToLeftForTable();
        } else
            return false;
    }

    public int getRowColumnHeaderFlag() {
        Worksheet[] sheets = getSelectSheets();
        if (sheets == null) {
            return 1;
        }
        int flag = 0;
        // A sheet without a header that follows one with a header returns -1 at once. Sheets
        // without a header before the first one with a header leave flag at 0. Past that early
        // return, the result is 0 if any sheet has a header and 1 if none does.
        for (int i = 0; i < sheets.length; i++) {
            if ((sheets[i] != null) && sheets[i].hasHeader()) {
                flag = 1;
            } else if (flag != 0) {
                return -1;
            }
        }
        return (flag == 0) ? 1 : 0;
    }

    public int getRowCount() {
        // Fixed count, the same for every sheet and independent of the data.
        return 65536;
    }

    @Override
    public boolean getRowSelectedFlag(DoorsSheet e) {
        return GroupEditFactory.isRowSelected(e);
    }

    /**
     * get second comment of an track oprate.
     * 
     * @param record
     *            the change record.
     * @return the second comment.
     */
    public String getSecondComment(ChangeRecord record) {
        return TrackOperate.describeChange(this, record);
    }

    /**
     * get IDs of selected sheets.
     * 
     * @return IDs of the sheets.
     */
    @Override
    public int[] getSelectID() {
        return getSheetID(getSelectSheets());
    }

    @Override
    public Vector<Integer> getSelectSheetID() {
        Vector<Integer> ids = new Vector<Integer>();
        int[] indexs = getSelectSheetsIndex();
        int len = indexs.length;
        // Sorting works on a copy, so the array from getSelectSheetsIndex keeps its order.
        int[] clone = new int[len];
        for (int i = 0; i < len; i++) {
            clone[i] = indexs[i];
        }
        // After the inner loop clone[i] holds the smallest remaining index, so it is turned into
        // an id straight away. Example: selected indexes {3, 0, 2} give the ids of sheets 0, 2 and
        // 3, in that order.
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (clone[i] > clone[j]) {
                    int tmp = clone[i];
                    clone[i] = clone[j];
                    clone[j] = tmp;
                }
            }
            ids.add(ColorUtil.getInteger(getSheetID(clone[i])));
        }
        return ids;
    }

    @Override
    public Worksheet[] getSelectSheets() {
        int[] indexs = getSelectSheetsIndex();
        int length = indexs.length;
        Worksheet[] sheets = new Worksheet[length];
        for (int i = 0; i < length; i++) {
            sheets[i] = getSheetFromIndex(indexs[i]);
            if (sheets[i] == null) {
                return null;
            }
        }
        return sheets;
    }

    @Override
    public int[] getSelectSheetsIndex() {
        return getSelectSheetsIndex(activeViewID);
    }

    @Override
    public int[] getSelectSheetsIndex(int viewID) {
        SheetSetting model = getBookViewModel(viewID);
        // With no view settings, only the first sheet counts as selected.
        return (model == null) ? new int[] { 0 } : model.getWidths();
    }

    @Override
    public Vector<BasicRange> getSelectVector() {
        Worksheet sheet = getSheet();
        return (sheet != null) ? sheet.getSelectVector() : null;
    }

    @Override
    public SharedAttrLib getSharedAttrLib() {
        return parent.getSharedAttrLib();
    }

    /**
     * get active sheet in spreadsheet
     * 
     * @return the sheet is being displayed.
     */
    @Override
    public Worksheet getSheet() {
    	// The active sheet is read again from the active view on every call, so actSheet only
    	// holds the result of the last call. When the view has none, the first sheet is used, and
    	// null comes back only when there are no sheets at all.
    	actSheet = getViewSheet(getActiveViewID());
        if (actSheet == null && sheetVec != null && sheetVec.size() > 0) {
            actSheet = sheetVec.get(0);
        }
        return actSheet;
    }

    @Override
    public Worksheet getSheet(int id) {
        // The id's type picks the store. Format table sheets sit in a map keyed by id, while
        // sheets and sub table sheets are found by id in their vectors.
        byte type = SheetUtils.getNumberType(id);
        // 0: sheets, 20: format table sheets, 10: sub table sheets
        if (type == 0) {
            return getSheet(sheetVec, id);
        } else if (type == 20) {
            return ftSheetVec != null ? (Worksheet) ftSheetVec.get(id) : null;
        } else if (type == 10) {
            return getSheet(tableSheetVec, id);
        } else {
            return null;
        }
    }

    /**
     * get sheet by searching sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return sheet object.
     */
    @Override
    public Worksheet getSheet(String sheetName) {
        return getSheet(sheetVec, sheetName);
    }

    /**
     * get the sheet count of spreadsheet
     * 
     * @return the sheet count
     */
    @Override
    public int getSheetCount() {
        return (sheetVec != null) ? sheetVec.size() : 0;
    }

    @Override
    public Worksheet getSheetFromIndex(byte type, int index) {
        Vector<Worksheet> sheetV = null;
        if (type==0) {
            sheetV = sheetVec;
        } else if (type==10) {
            sheetV = tableSheetVec;
        } else {
            return null;
        }

        return getSheetFromIndex(sheetV, index);
    }

    @Override
    public Worksheet getSheetFromIndex(int sheetIdx) {
        // The index is read in the collection of the active sheet's type. If the active sheet is a
        // sub table sheet, index 0 is the first sub table sheet. A type other than 0 or 10 gives
        // null.
        Worksheet sheet = this.getSheet();
        if (sheet != null) {
            return getSheetFromIndex(SheetUtils.getNumberType(sheet.getID()), sheetIdx);
        }

        return null;
    }

    @Override
    public int getSheetID(byte type, int index) {
        Worksheet sheet = getSheetFromIndex(type, index);
        return (sheet != null) ? sheet.getID() : -1;
    }

    @Override
    public int getSheetID(int index) {
        Worksheet activeSheet = getSheet();
        if (getSheet() == null) {
            return -1;
        }
        return getSheetID(SheetUtils.getNumberType(activeSheet.getID()), index);
    }

    /**
     * get sheet id by searching the sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return sheet id.
     */
    @Override
    public int getSheetID(String sheetName) {
        Worksheet sheet = getSheet(sheetName);
        // Not found gives -100 here, where the index lookups use -1.
        return (sheet == null) ? -100 : sheet.getID();
    }

    /**
     * get the sheet IDs by sheets
     * 
     * @param sheets
     *            the vector of the sheet objects
     * @return the sheet id array
     */
    public int[] getSheetID(Worksheet[] sheets) {
        if (sheets == null) {
            return null;
        }
        int count = sheets.length;
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = sheets[i].getID();
        }

        return ids;
    }

    @Override
    public int[] getSheetIDArray() {
        // Needs sheetVec to be set; getSheetCount alone treats a missing vector as zero sheets.
        int len = sheetVec.size();
        int[] idx = new int[len];
        for (int i = 0; i < len; i++) {
            idx[i] = sheetVec.get(i).getID();
        }
        return idx;
    }

    /**
     * get sheet index by id.
     * 
     * @param sheetId
     *            the sheet id.
     * @return index, -1 if not exists.
     */
    @Override
    public int getSheetIndex(int sheetId) {
        byte type = SheetUtils.getNumberType(sheetId);
        // Format table ids have no index and give -1.
        if (type == 0) {
            return getSheetIndex(sheetVec, sheetId);
        } else if (type == 10) {
            return getSheetIndex(tableSheetVec, sheetId);
        } else {
            return -1;
        }
    }

    @Override
    public int getSheetIndex(Worksheet sheet) {
        if (sheet == null) {
            return -1;
        }

        Vector<Worksheet> sheetV = null;
        // The collection is chosen by the sheet's kind, not by its id. A sheet of neither kind
        // gives -1.
        if (sheet.isSpreadSheetApp()) {
            sheetV = sheetVec;
        } else if (sheet.isEmbedSheet()) {
            sheetV = tableSheetVec;
        } else {
            return -1;
        }

        return getSheetIndex(sheetV, sheet);
    }

    /**
     * get sheet index by searching sheet name.
     * 
     * @param sheetName
     *            the sheet name.
     * @return index, -1 if not exists.
     */
    @Override
    public int getSheetIndex(String sheetName) {
        if (sheetName == null || sheetName.length() == 0) {
            return -1;
        }

        int rank = sheetVec.size();
        // The search runs from the end, so when several names match under equalsSheetName, the
        // last index wins. Empty or null names give -1.
        while (--rank >= 0) {
            String sn = sheetVec.get(rank).getName();
            if (SheetUtils.equalsSheetName(sheetName, sn)) {
                return rank;
            }
        }
        return -1;
    }

    @Override
    public String getSheetName(int id) {
        Worksheet _obj = getSheet(id);
        return (_obj != null) ? _obj.getName() : null;
    }

    @Override
    public boolean getSheetTabFlag() {
        // With no view settings at all, the sheet tab counts as shown.
        return (bookViewModel == null) ? true : getSheetTabFlag(activeViewID);
    }

    @Override
    public boolean getSheetTabFlag(int viewID) {
        SheetSetting model = getBookViewModel(viewID);
        return (model == null) ? true : model.isShowSheetTab();
    }

    /**
     * get all the sheet objects of spreadsheet
     * 
     * @return the Vector of sheet objects
     */
    @Override
    public Vector<Worksheet> getSheetVector() {
        return sheetVec;
    }

    /**
     * get sheet ID of sheets between the specified sheets
     * 
     * @param start
     *            the start sheet id
     * @param end
     *            the end sheet id
     * @return the sub sheetid array
     */
    public int[] getSheetsID(int start, int end) {
        // Ids of zero or below give an empty array.
        if (start <= 0 || end <= 0) {
            return new int[0];
        }

        int i = this.getSheetIndex(start);
        int l = this.getSheetIndex(end);

        // The ends may come in either order. Example: start at index 4 and end at index 1 give
        // four ids, for indexes 1 to 4.
        if (i > l) {
            int temp = i;
            i = l;
            l = temp;
        }

        int[] ret = new int[l - i + 1];
        int index = 0;
        for (; i <= l; i++) {
            // getSheetID(int) reads the index in the active sheet's collection, while i and l come
            // from the types of start and end.
            ret[index++] = getSheetID(i);
        }

        return ret;
    }

    /**
     * get the property of all sheet, including color.
     * 
     * <pre>
     * </pre>
     * 
     * @return an array of sheet's above mentioned property
     */
    @Override
    public StyledItem[] getSheetsProperty() {
        int size = sheetVec.size();
        StyledItem[] property = new StyledItem[size];
        for (int i = 0; i < size; i++) {
            Worksheet sheet = sheetVec.get(i);
            property[i] = new StyledItem(sheet.getID(), sheet.getName());
            // The locked mark carries the sheet's hidden state.
            property[i].setLocked(sheet.isHide());
            property[i].setFillColor(sheet.getTabColor());
            property[i].setTextColor(sheet.getTabFontColor());
        }
        return property;
    }

    /**
     * get spreadsheet manage panel.
     * 
     * @return ss main control.
     */
    @Override
    public CellEditorController getSsMainControl() {
        return MainApp.getInstance().getMainControl().getSsMainControl();
    }

    @Override
    public DCellAttr getStandardAttribute() {
        // Created on first use, so every caller gets the same attribute object.
        if (standardAttr == null) {
            standardAttr = new DCellAttr();
        }
        return standardAttr;
    }

    @Override
    public SheetFormula getTableCellValue(Object value, CToken[] tokens) {
        return DataTable.getTableCellValue(value, tokens);
    }

    @Override
    public Worksheet getTableSheet(String sheetName) {
        return getSheet(tableSheetVec, sheetName);
    }

    @Override
    public Vector<Worksheet> getTableSheetVector() {
        return tableSheetVec;
    }

    @Override
    public int getUnCompatibleAttributeWithMSOffice() {
        // Result bits: 2 when the book has doors unit 0, 1 for any shape of type 24, and 0x10 for
        // any shape of type 25, 26 or 27. Example: the unit plus one type 24 shape and one type 26
        // shape give 2 | 1 | 0x10 = 0x13.
        int state = 0;
        if (SheetOptions.hasDoorsUnit(parent, 0)) {
            state = 2;
        }
        int count = sheetVec.size();
        while (--count >= 0) {
            Worksheet s = sheetVec.elementAt(count);
            if (s == null) {
                continue;
            }
            DoorsSheet sheet = s.getAuxSheet();
            // Sheets without value 77 are skipped. Its entries are the keys used to fetch shapes
            // from value 49.
            int[] pOrder = (int[]) ElementUtil.getValue(sheet, 77, 1);
            // The loop continues past sheets that hold no order value.
            if (pOrder == null) {
                continue;
            }
            Object cnt = ElementUtil.getValue(sheet, 78, 1);
            int num = (cnt == null) ? 0 : ((Integer) cnt).intValue();
            // The count from value 78 bounds the walk, so pOrder must hold at least that many
            // entries. A missing count means no shapes are read.
            for (int i = 0; i < num; i++) {
                ShapeObject shape = (ShapeObject) ElementUtil.getValue(sheet,
                        49, pOrder[i]);
                if ((shape!=null) && (shape.getObjectType() == 24)){
                	state = state | 1;
                } else if ((shape!=null) && (shape.getObjectType() == 26 ||
                		shape.getObjectType() == 25 ||
                		shape.getObjectType() == 27)){
                	state = state | 0x10;
                }
            }
        }
        return state;
    }

    /**
     * return a flag which can judge whether display vertical bar in doors
     * 
     * @return true if displays vertical bar, otherwise false
     */
    @Override
    public boolean getVerticalBarFlag() {
        return getVerticalBarFlag(-1);
    }

    /**
     * return a flag which can judge whether display vertical bar in doors
     * 
     * @param viewID
     *            the view ID
     * @return true if displays vertical bar, otherwise false
     */
    @Override
    public boolean getVerticalBarFlag(int viewID) {
        SheetSetting viewSet = getBookViewModel(viewID);
        Worksheet activeSheet = getSheet();
        if (viewSet != null && activeSheet != null) {
            boolean free = true;
            if (activeSheet.getSheetChartFlag()) {
                ChartObject e = getIApplicationChart(activeSheet.getID());
                if (e != null) {
                    DoorsSheet doorsSheet = activeSheet.getBook().getDoorsSheet(activeSheet.getID());
                    free = !(e.isResizingByWindow(doorsSheet));
                }
            }
            // The vertical bar follows isShowHeader, while the horizontal bar follows isEnabled.
            return viewSet.isShowHeader() && free;
        } else {
            return true;
        }
    }

    /**
     * view column width
     * 
     * @param iColumn
     *            the column index
     * @param viewID
     *            the view ID
     * @param sheet
     *            the workbook to refer the column width
     * 
     * @return the width of the column
     */
    public int getViewColumnWidth(Worksheet sheet, int iColumn, int viewID) {
        // A null sheet gives width 0.
        return (sheet != null) ? sheet.getViewColumnWidth(iColumn, viewID) : 0;
    }
}
