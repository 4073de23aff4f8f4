/*
 * Keeps a chart record that lives in a DoorsSheet at row chartIndex, column 0, and ties it to a
 * lazily created VChart view that paints and edits it. The owning sheet is found again from
 * binderName and sheetID by initSheet, which many getters and setters call before they read or
 * write chart attributes through ChartAttrUtil. Saving runs through getBytes: adjustBeforeSave
 * fixes the name and ID, then the parent bytes, the chart bytes, the sheet ID and the book name
 * are written, and adjustAfterSave runs last; adjustAfterOpen restores the book name when the file
 * is opened. Painting first points link charts at their source chart, then copies the sheet,
 * index, scale and size into the view, and either paints the editing view or lays out and paints a
 * shape view. beginEdit puts the view into an editor container and stopEdit takes it out, with
 * isEditing set in between.
 */
package emo.chart.model;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.autosave.RealTimeSaver;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.chart.view.ChartObjectModel;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import com.android.java.awt.Graphics;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Point2D;

import emo.chart.control.ApplicationUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.Units;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.chart.Chart;
import emo.commonobj.pg.ColorScheme;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.IndexList;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.Connector;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TextBoxLayout;
import emo.interfaces.ss.Worksheet;
import emo.main.MainTool;
import emo.spreadsheet.WorkBook;

import java.util.ArrayList;

/**
 * 应用图表对象。
 * 每一个应用图表都由一个相应的图表对象实时展示
 * 根据在文档中的不同位置，该图表可以属于工作表对象、段落对象组等等，该对象提供与之相应对象进行交互的方法
 */
public class ApplicationChart extends AbstractDoorsObject implements ShapeEditor, TextBoxLayout ,app.chart.ChartObject{
    /**
     * 图表对应的应用图表对象索引
     */
    private int chartIndex = -1;

    /**
     * 工作簿对应的名称
     */
    String binderName;


    /**
     * 应用图表所属的工作表对象
     */
    private transient DoorsSheet isheet;
    /**
     * 工作表对应的id标识
     */
    int sheetID =-1;
    /**
     * 图表视图对象
     */
    private transient VChart vChart;

    /**
     * Colour scheme copied into the view on every paint call.
     */
    private transient ColorScheme colorScheme;

    /**
     * Shape that hosts this chart; paint returns early while it is null, and clone reads its
     * application type and link type.
     */
    private transient ShapeObject solidObject;

    /**
     * Set by paint when the host shape is a link chart; clear leaves the record alone while it is
     * true.
     */
    private transient boolean isLinkChart;

    /**
     * When true, paint still draws after a link source has gone and does not push the link flag to
     * the view; a completed non-editing paint resets it to false.
     */
    private transient boolean isImage;

    /**
     * Model width and height from the last non-editing paint; a change, or a product of zero,
     * triggers a relayout of the chart record.
     */
    private transient float oldWidth;

    private transient float oldHeight;

    /**
     * Selection state, stored only for callers to read back.
     */
    private transient boolean selected;

    /**
     * Set by beginEdit or setEditing and cleared by stopEdit; paint and resetSize pick their path
     * by it.
     */
    private transient boolean isEditing;

    // 是否在编辑嵌入栅表。
    private transient boolean isEmbedTableEdit = false;

    /**
     * Leaves chartIndex at -1 and no sheet bound, so the first initSheet call resolves the sheet
     * from the active book.
     */
    public ApplicationChart() {
    }

    /**
     * Binds the sheet and index directly, so initSheet returns at once and binderName and sheetID
     * keep their defaults.
     */
    public ApplicationChart(DoorsSheet isheet, int index) {
        this.isheet = isheet;
        this.chartIndex = index;
    }

    /**
     * 让随时要用到工作表的地方，都能拿到一个非空的工作表
     */
    private void initSheet() {
        // Nothing is looked up once a sheet is bound, so a sheet bound here stays until setSheet,
        // setISheet, prepareMove or paint replaces it.
        if (isheet == null) {
            // 根据名称找到对应的工作表
            if (binderName == null) {//这种情况是无效的情况，我们尽力补偿，补偿方法是把当前激活的工作表给拿给它
                // With no stored book name, the active book takes its place.
                binderName = DoorsRegistry.getActive().getBookName();
            }
            // A stored name that no longer matches an open book is replaced by the active book's
            // name in the same way.
            if (DoorsRegistry.findBook(binderName) == null) {
                binderName = DoorsRegistry.getActive().getBookName();

            }
            // A positive sheetID is kept only if that book still has the sheet; otherwise, for
            // example when sheetID is -1, the active sheet ID takes its place.
            if (sheetID > 0 && DoorsRegistry.findBook(binderName).getSheet(sheetID) != null) {
            } else {
                sheetID = DoorsRegistry.findBook(binderName).getActiveSheetID();
            }
            // If the ID is still not positive, isheet stays null and callers such as getSheet get
            // null.
            if (sheetID > 0) {
                // The record is kept in the auxiliary sheet of the worksheet, not in the worksheet
                // itself.
                isheet = DoorsRegistry.findBook(binderName).getSheet(sheetID).getAuxSheet();
            }
        }
    }

    /**
     * 订阅一个链接图表
     *
     * @param v 需要订阅的链接图表
     */
    @Override
    public void addLinkChart(ChartView v) {
        // A null view is ignored, so the list never holds null entries from this method.
        if (v == null) {
            return;
        }
        // The subscriber list is created on first use and is transient, so it is not saved.
        if (linkChartList == null) {
            linkChartList = new ArrayList();
        }
        // The chart behind the subscribed view is marked as a link chart before the view is
        // recorded.
        ChartObject AC = v.getIApplicationChart();
        if (AC != null) {
            AC.setIsLinkChart(true);
        }
        linkChartList.add(v);
    }

    /**
     * 打开后调整图表所属的工作簿名称和工作表标识
     *
     * @param pasteSheet
     * @param row
     * @param col
     */
    @Override
    public void adjustAfterOpen(DoorsSheet pasteSheet, int row, int col) {
        // The book name is always taken from the sheet that receives the chart after opening.
        binderName = pasteSheet.getParent().getBookName();
        // The sheet ID is filled only when it was unset, and only if the main sheet is a
        // spreadsheet-app or embedded worksheet; otherwise it stays -1 for initSheet to resolve.
        if (sheetID == -1) {
            if((pasteSheet.getMainSheet() instanceof Worksheet) && (((Worksheet)pasteSheet.getMainSheet()).isSpreadSheetApp() ||
                    ((Worksheet)pasteSheet.getMainSheet()).isEmbedSheet())) {
                sheetID = pasteSheet.getMainSheet().getID();
            }
        }
    }

    /**
     * Does nothing; real-time saving stores nothing extra for a chart.
     */
    public void justSave(RealTimeSaver saver, DoorsSheet dsheet, int row,
                         int col, boolean lock, int oid) {
    }

    /**
     * Prepares binderName and sheetID for serialization by getBytes.
     */
    @Override
    public void adjustBeforeSave(DoorsSheet dsheet, int row, int col) {
        // A chart in its own book, or one with no name, saves a single space as the book name; a
        // chart from another book saves that save's original name.
        if (binderName == null || binderName.equals(dsheet.getParent().getBookName())) {
            binderName = " ";
        } else {
            binderName = dsheet.getParent().getMainSave().getOriginalName();
        }
        // With no bound sheet, or one with no main sheet, the sheet being saved takes its place.
        if (isheet == null || isheet.getMainSheet() == null) {
            isheet = dsheet;
        }
        // The saved ID is the bound main sheet's ID, or the book's active sheet ID when no main
        // sheet exists.
        sheetID = isheet != null && isheet.getMainSheet() != null ? isheet
                .getMainSheet().getID() : dsheet.getParent().getActiveSheetID();
    }

    /**
     * Does nothing.
     */
    public void applyFormat(int format) {
    }

    /**
     * 应用图表到视图对象容器中
     *
     * @param editor   嵌入栅表的编辑控件。
     * @param x        应用图表所在容器的位置
     * @param y        应用图表所在容器的位置
     * @param width    应用图表的视图宽度
     * @param height   应用图表的视图高度
     * @param rotation 应用图表的视图角度
     * @param scale    比例
     */
    @Override
    public void beginEdit(ViewGroup editor, float x, float y, float width,
                          float height, double rotation, float scale) {

        // getVChart resolves the sheet first and creates the view if none exists, so this view
        // always refers to the current sheet and index.
        VChart vChart = this.getVChart();

        vChart.setParentComponent(editor);

        // The flag is set before the view is shown so that the next paint takes the editing path.
        this.isEditing = true;

        // Bounds are cut to whole pixels; for example a width of 120.8 gives 120, and resetSize
        // places the view the same way.
        int vw = (int) (width);
        int vh = (int) (height);
        vChart.setBounds((int) (x), (int) (y), vw, vh);

        editor.addView(vChart);

        // A graphics edit view is told which shape is being edited, but only when a host shape is
        // set.
        if (editor instanceof GraphicsEditView) {
            if ((solidObject != null)) {
                ((GraphicsEditView) editor).setEditObject(solidObject);
            }
        }
    }



    /**
     * 是否可以编辑
     */
    @Override
    public boolean canEdit() {

        // Always false.
        return false;
    }

    /**
     * 清除图表时执行的动作
     */
    @Override
    public void clear(DoorsSheet dsheet, int row, int col) {
        // Link charts return before anything is removed.
        if (isLinkChart) {
            return;
        }

        // Only a Chart record at row chartIndex, column 0 is cleared; any other object there
        // leaves the chart untouched.
        Object obj = dsheet.getCellObject(chartIndex, 0);
        if (!(obj instanceof Chart)) {
            return;
        }

        // The parent clears the stored object first, then dispose releases the view.
        super.clear(dsheet, row, col);

        // 清图表本身
        dispose();
    }

    /**
     * 清除对象时执行的动作
     */
    public void clearContent() {

    }

    /**
     * 克隆操作的相关方法
     *
     * @param oldSheet 待克隆的应用图表所在的工作表对象
     * @param oldOid   待克隆的应用图表的 oid
     * @param newSheet 目标工作表对象
     * @param newOid   目标工作表对象的 oid
     * @param info     克隆操作的相关标识
     * @return 得到的目标 ApplicationChart 对象
     */
    @Override
    public DoorsAttribute clone(DoorsSheet oldSheet, int oldOid, DoorsSheet newSheet, int newOid, int info) {
        // Debug log of the source and target sheet IDs and object IDs.
        Log.d("图表---","克隆--extraInfo="+info+", srcSheet.Id="+oldSheet.getID()+", srcRow="+oldOid
                +"; destSheet.Id="+newSheet.getID()+", destRow="+newOid);

        // The copy carries only the sheet and index; every other field starts fresh.
        ApplicationChart newC = (ApplicationChart) this.clone();
        // When info equals the source sheet's ID and that ID is 300000, the copy keeps the source
        // sheet and index and no data is copied.
        if(info==oldSheet.getID()
                && oldSheet.getID()==300000 ){
            return newC;
        }
        // A host shape of link-chart type means the copy shares its source, so no data is copied
        // for it.
        boolean c = solidObject != null && solidObject.isLinkChartType();
        // The copy moves to the new sheet if that sheet has no main sheet or its main sheet is a
        // spreadsheet-app or embedded worksheet.
        if (!c && newSheet != null //
                && (newSheet.getMainSheet() == null || //
                newSheet.getMainSheet() instanceof Worksheet
                        && (((Worksheet) newSheet.getMainSheet()).isSpreadSheetApp()
                        || ((Worksheet) newSheet.getMainSheet()).isEmbedSheet()))) {
            newC.isheet = newSheet;
        }
        // The flag packed into info decides whether the chart data is cloned; flag 3 skips all of
        // it.
        if (AbstractDoorsObject.getFlag(info) != 3 && !c) {
            // 如果不是处理嵌入对象 进行数据源的克隆工作
            ShapeObject[] rawsources = new ShapeObject[0];
            // Series sources are gathered before copying so the connectors can be rebound to the
            // new sources later; a failure, including a null host shape, is printed and leaves the
            // empty array.
            try{
                // Application type 0 reads the sources from the old sheet; any other type reads
                // them from the copy's sheet.
                if (this.solidObject.getApplicationType() == 0) {
                    rawsources = ChartAttrUtil.getSeriesSources(oldSheet, chartIndex);
                } else {
                    rawsources = ChartAttrUtil.getSeriesSources(newC.isheet, chartIndex);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // 只有是嵌入栅表(嵌入图表跟表格)，并且拷贝之后的图表和原图表不在一个表格中才进行此操作
            if (this.solidObject != null
                    && (this.solidObject.getApplicationType() == 2
                    || this.solidObject.getApplicationType() == 1 && info != oldSheet.getID())) {
                Log.d("图表---","克隆--cloneTableSheet");
                // The source table's main sheet must be a Worksheet here, or the cast throws.
                Worksheet vsheet = (Worksheet) this.isheet.getMainSheet();
                SpreadsheetBook wb = newSheet.getParent().getSpreadsheetBook();
                // A workbook wrapper is created around the target book when it has none yet.
                if (wb == null) {
                    wb = new WorkBook(newSheet.getParent());
                }
                // The table sheet is copied whole and the copy switches to its auxiliary sheet,
                // keeping the same chartIndex.
                Worksheet tableSheet = wb.cloneTableSheet(vsheet, -1);
                newC.isheet = tableSheet.getAuxSheet();
            } else {
                // Otherwise only the chart record is copied into the new sheet; the -1 target lets
                // the copy choose the row, and the new row becomes the copy's index. The extra bit
                // in info goes to the copy.
                newC.chartIndex = AttrUtil.copyObject(oldSheet,
                        chartIndex, newSheet, -1,
                        info | 0x8000000);
            }
            // 克隆文本框
            try{
                // Text boxes come from the old sheet for application type 0 and from the copy's
                // sheet otherwise, and land in the new sheet at the copy's index; failures are
                // printed and ignored.
                ChartCommage.cloneTextBox(this.solidObject.getApplicationType() == 0
                                ?oldSheet:newC.isheet, chartIndex,
                        newSheet, newC.chartIndex);
            } catch (Exception ex){
                ex.printStackTrace();
            }

            // New sources are loaded from the new sheet at the copy's index to pair with the raw
            // ones.
            ShapeObject[] objs = ChartAttrUtil.loadSeriesSources(
                    newSheet, newC.chartIndex, true);
            // Rebinding runs only when both arrays exist.
            if (rawsources != null && objs != null) {
                final int len = objs.length;
                for (int i = 0; i < len; i++) {
                    // Each source that is a shape type and has a connector attached is detached
                    // from both ends of that connector first.
                    if (ShapeAttributeUtils.isShapeTypeOf(objs[i].getShapeType())
                            && objs[i].getShapeByPointer() != null) {
                        AbsConnector s = (Connector) objs[i].getShapeByPointer();
                        s.setStartAim(objs[i], null, false);
                        s.setEndAim(objs[i], null, false);
                    }
                }
                // Both the old and the new source arrays are then passed to
                // ShapeHandleUtil.rebindConnectors.
                ShapeHandleUtil.rebindConnectors(rawsources, objs);
            }
        }
        return newC;
    }

    /**
     * 返回当前对象的克隆对象
     */
    @Override
    public Object clone() {
        // Only the sheet and index carry over; the host shape, view, book name, sheet ID and flags
        // are not copied.
        ApplicationChart newO = new ApplicationChart(isheet, chartIndex);
        return newO;
    }

    /**
     * A separate view for printing, not cached in vChart.
     */
    public VChart createPrintVChart(DoorsSheet dsheet) {
        return new VChart(dsheet, chartIndex, this);
    }

    /**
     * Creates a view for the given sheet and stores it as this chart's view, replacing any earlier
     * one.
     */
    public VChart createVChart(DoorsSheet dsheet) {
        return vChart = new VChart(dsheet, chartIndex, this);
    }

    /**
     * Does nothing when no view exists yet.
     */
    public void delChartText() {
        if (vChart != null) {
            vChart.disTextObject();
        }
    }

    /**
     * Does nothing; touch events are not handled here.
     */
    public void dispatchEvent(MotionEvent event, View view, float x, float y, float width, float height,
                              double angle, float scaleX, float scaleY) {
    }

    /**
     * 设置图表的颜色风格
     *
     * @param scheme 待设置的图表的颜色风格
     */
    public void setColorScheme(ColorScheme scheme) {
        colorScheme = scheme;
    }

    /**
     * 触发属性变化事件时调用的方法。
     */
    @Override
    public void fireAttrChange(int sid) {

    }

    /**
     * 获得图表的类型
     *
     * @return 图表的类型
     */
    @Override
    public int getAttrType() {

        // Always -1.
        return -1;
    }

    /**
     * 获得图表视图与单元格的缩放比例
     */
    @Override
    public float getBothScale() {
        // Resolves the sheet but always returns 1.
        initSheet();
        return 1;
    }

    /**
     * 获得图表的显示类型
     *
     * @return 图表的显示类型
     */
    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public int getContentType() {
        // Always 3.
        return 3;
    }

    /**
     * 获得应用图表对象的二进制值
     */
    @Override
    public byte[] getBytes(DoorsSheet dsheet, int oid) {
        // Output layout: parent bytes if any, then chart bytes if the record is a Chart, then the
        // 4-byte sheet ID, then the book name as UTF-16.
        adjustBeforeSave(dsheet, -1, -1);
        GrowableBytes bs = new GrowableBytes();
        //获取对象本身的二进制数据
        byte[] bd = super.getBytes(dsheet, oid);
        if (bd != null) {
            bs.appendBytes(bd);
        }
        // The Chart record is looked up in the sheet passed in, not in isheet.
        Object cell = dsheet.getCellObject(chartIndex, 0);
        if (cell instanceof emo.commonobj.chart.Chart) {
            Chart chart = (Chart) cell;
            bs.appendBytes(chart.getBytes(dsheet, oid));
        }
        // 将工作表对应ID写入
        bs.reserve(4);
        PrimitiveBytes.writeInt(bs.buffer, bs.size - 4, sheetID);
        // After adjustBeforeSave the name is a single space or the book's original save name.
        if (binderName != null) {
            bs.appendBytes(PrimitiveBytes.toUtf16Bytes(binderName));
        }
        // Runs after serialization as the pair of adjustBeforeSave.
        adjustAfterSave(dsheet, -1, -1);
        return bs.toByteArray();
    }

    /**
     * 获得图表子类型（低16位）
     */
    public int getChartSubType(DoorsSheet dsheet) {
        if (dsheet != null) {
            // Reads one packed int and keeps its low 16 bits; for example 0x00030002 gives subtype
            // 2. A null sheet gives 0.
            return ChartAttrUtil.readIntSimple(dsheet, chartIndex, 196608, 16209) & 0xffff;
        }
        return 0;
    }

    /**
     * 获得图表类型（高16位）
     */
    public int getChartType(DoorsSheet dsheet) {
        if (dsheet != null) {
            // The same packed int shifted right by 16 and masked; 0x00030002 gives type 3.
            return ChartAttrUtil.readIntSimple(dsheet, chartIndex, 196608, 16209) >> 16 & 0xffff;
        }
        return 0;
    }

    /**
     * 获取图表本身的大小
     */
    @Override
    public long getDoorsObjectSize(int count) {
        // Always 0.
        return 0;
    }

    /**
     * 获取对象的类型
     */
    @Override
    public int getDoorsObjectType() {
        // Always 65536, the same value getInternalType returns.
        return 65536;
    }

    /**
     * 获得图表的位置。
     */
    @Override
    public int getIndex() {
        return chartIndex;
    }

    /**
     * 获得图表空间利用方法。
     *
     * @param dsheet 操作所在的表格
     * @return 图表空间使用方法
     */
    public int getDrawingSpaceMethod(DoorsSheet dsheet) {
        // Always 0 whatever the sheet.
        return 0;
    }

    /**
     * 获得解析后的模型对象实例。
     *
     * @return
     */
    public Chart getModelChart() {
        // Does not call initSheet, so it returns null until a sheet is bound, and also when the
        // record is not a Chart.
        if (isheet != null) {
            Object cObj = isheet.getCellObject(chartIndex, 0);
            if (cObj instanceof Chart) {
                return (Chart) cObj;
            }
        }
        return null;
    }

    @Override
    public View getEditor() {
        // The cached view as is; it is null until a view has been created.
        return vChart;
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0, 0);
    }

    /**
     * 获得图表的高度
     */
    @Override
    public int getHeight() {
        // Reads the stored height attribute from the resolved sheet.
        initSheet();
        int h = 0;
        h = ChartAttrUtil.readIntSimple(isheet, chartIndex,
                196608, 16278);
        return h;
    }

    /**
     * 获得物体与单元格水平缩放比例。
     *
     * @return 水平缩放比例。
     */
    @Override
    public float getHoriScale() {
        // Resolves the sheet but always returns 1.
        initSheet();
        return 1f;
    }

    /**
     * 获得图表在单元格内水平对齐方式。
     */
    @Override
    public int getHorizontalAlign() {
        // Resolves the sheet but always returns 1.
        initSheet();
        return 1;
    }

    @Override
    public DoorsSheet getISheet() {
        return this.isheet;
    }

    @Override
    public ChartView getIVChart() {
        return this.getVChart();
    }

    @Override
    public ChartView getIVChart(DoorsSheet dsheet) {
        return this.getVChart(dsheet);
    }

    public Image getImage() {
        // Goes through getVChart, so it creates the view if none exists.
        return getVChart().getImage();
    }

    public int getInitWidth(DoorsSheet dsheet) {
        if (dsheet != null) {
            // The stored width is scaled by Units.scale; with a scale of 2, a stored 100 gives
            // 200. A null sheet gives 0.
            return (int) (ChartAttrUtil.readIntSimple(//读取图表宽度
                    dsheet, chartIndex, 196608, 16197) * Units.scale);
        }
        return 0;
    }

    public int getInitHeight(DoorsSheet dsheet) {
        if (dsheet != null) {
            // Same as getInitWidth but for the stored height.
            return (int) (ChartAttrUtil.readIntSimple(
                    dsheet, chartIndex, 196608, 16198) * Units.scale);
        }
        return 0;
    }

    @Override
    public int getInternalType() {
        return 65536;
    }

    /**
     * 获得图表的左边距(稍后实现)。
     */
    @Override
    public int getLeftMargin() {
        // Resolves the sheet but always returns 0.
        initSheet();
        return 0;
    }

    /**
     * 获得链接图表列表
     *
     * @return 链接图表列表
     */
    public ArrayList getLinkChartList() {
        return linkChartList;
    }

    /**
     * 获得对应的链接图表对象
     *
     * @return 对应的链接图表对象
     */
    @Override
    public ChartObject getLinkIApplicationChart() {
        // Builds a fresh chart on every call that shares this chart's sheet and index.
        return new ApplicationChart(getSheet(), this.getIndex());
    }

    /**
     * 获得链接图表对应的图表视图
     *
     * @return 链接图表对应的图表视图
     */
    @Override
    public ChartView getLinkIVChart() {
        // Builds a fresh view on every call; nothing is cached.
        return new VChart(getSheet(), this.getIndex(), this);
    }

    /**
     * 订阅的链接图表列表
     */
    private transient ArrayList linkChartList;

    /**
     * 链接图表是否需要绘制边框
     */
    private transient boolean isLinkDrawBorder = true;

    /**
     * 说明该链接图表是否为链接图表的成员
     */
    private transient boolean isMemberOfLinkChart;

    /**
     * 获取旋转的角度
     */
    @Override
    public int getRotation() {
        // Resolves the sheet but always returns 0.
        initSheet();
        return 0;
    }

    public ChartObjectModel getShapeModel() {
        // Creates the view if needed before reading its shape model.
        VChart vChart = getVChart();
        return vChart.getXlsShapeModel();
    }

    /**
     * 获得图表所在的工作表
     */
    @Override
    public DoorsSheet getSheet() {
        // Any exception from initSheet is dropped, so the result may be null or a sheet that was
        // bound earlier.
        try {
            initSheet();
        } catch (Exception e) {

        }
        return isheet;
    }

    public int getSheetID() {
        return sheetID;
    }

    /**
     * 返回和应用图表关联对象
     */
    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    /**
     * 获得图表的上边距(稍后实现)
     */
    @Override
    public int getTopMargin() {
        initSheet();
        return 0;
    }

    /**
     * 获得应用图表的视图模型
     */
    public VChart getVChart() {
        // A reused view gets the current index and sheet copied into it, so a later setIndex or
        // setSheet reaches it.
        initSheet();
        if (vChart == null) {
            vChart = new VChart(isheet, chartIndex, this);
        } else {
            vChart.chartIndex = chartIndex;
            vChart.isheet = isheet;
        }
        return vChart;
    }

    public VChart getVChart(DoorsSheet dsheet) {
        // Unlike the no-argument form, an existing view is returned without taking on the sheet
        // passed in.
        if (vChart == null) {
            vChart = new VChart(dsheet, chartIndex, this);
        }
        return vChart;
    }

    @Override
    public float getVertScale() {
        initSheet();
        return 1f;
    }

    @Override
    public int getVerticalAlign() {
        initSheet();
        return 1;
    }

    public int getViewX() {
        // Pixel offset from the last paint, after the near-zero snap and the scaling.
        return viewX;
    }

    private int viewX;
    private int viewY;

    public int getViewY() {
        return viewY;
    }

    @Override
    public int getWidth() {
        // Reads the stored width attribute from the resolved sheet.
        initSheet();
        return ChartAttrUtil.readIntSimple(isheet, chartIndex,
                196608, 16277);
    }

    /**
     * 是否含有内容
     */
    @Override
    public boolean hasContent() {
        // Always true.
        return true;
    }

    /**
     * 图表视图是否要跟随单元格一起变化
     */
    @Override
    public boolean isBoth() {
        initSheet();
        return true;
    }

    /**
     * 当前图表视图是否需要显示
     */
    @Override
    public boolean isDisplay() {
        // Resolves the sheet but always returns true.
        initSheet();
        return true;
    }

    private transient boolean isDrawBorder = true;

    public boolean isDrawBorder() {
        return isDrawBorder;
    }

    public boolean isDrawingVisibleData(DoorsSheet dsheet) {
        // Always false.
        return false;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    /**
     * 图表视图是否要跟随单元格大小变化
     */
    @Override
    public boolean isFitToCell() {
        // Resolves the sheet but always returns true.
        initSheet();
        return true;
    }

    /**
     * 返回是否链接图表
     */
    public boolean isLinkChart() {
        return isLinkChart;
    }

    public boolean isMemberOfLinkChart() {
        return isMemberOfLinkChart;
    }

    @Override
    public boolean isResizingByWindow(DoorsSheet dsheet) {
        // Always false.
        return false;
    }

    /**
     * 是否被选中
     */
    public boolean isSelected() {
        return selected;
    }

    private transient boolean isShowChartArea;

    public boolean isShowChartArea() {
        return isShowChartArea;
    }

    /**
     * 把界面上显示的内容绘制进内存
     */
    @Override
    public void paint(Graphics g, float x, float y, float w, float h,
                      float angle, int flag, float scaleX, float scaleY,
                      boolean onlyDrawWaterMark, int mode, boolean onlyList) {
        // 将AndroidCanvasPainter转换为GraphicsContext
        if (g instanceof com.android.java.awt.GraphicsContext) {
            // Canvas wrappers are rebuilt as a font-aware GraphicsContext on the same canvas
            // before drawing.
            g = GraphicsContext.createGraphics(emo.main.MainTool.getContext(), ((com.android.java.awt.GraphicsContext) g).getCanvas());
        }

        Object so = getSolidObject();
        if (so == null) {
            return;
        }
        // Offsets whose integer part is within 1 of zero are snapped to 0; for example 1.9 and
        // -1.5 become 0, while 2.3 is kept.
        if (Math.abs((int) x) < 2) {
            x = 0;
        }
        if (Math.abs((int) y) < 2) {
            y = 0;
        }

        // The double negation means this branch runs only for link-chart shapes.
        boolean isChartType = ((ShapeObject) so).isLinkChartType();
        if (!(!isChartType))
        {
            isLinkChart = true;
            // A link chart draws its source's data by adopting the source's sheet and index.
            ApplicationChart srcChart = (ApplicationChart) ApplicationUtil.getLinkSource(((ShapeObject) so));
            if (srcChart != null) {
                isheet = srcChart.isheet;
                if (vChart != null) {
                    vChart.isheet = isheet;
                    // When the index changes, the view is told to refresh data and shape and to
                    // lay out again.
                    if (this.chartIndex != srcChart.chartIndex) {
                        vChart.setNeedRefreshData(true);
                        vChart.setNeedRefreshShape(true);
                        vChart.setNeedLayout(true);
                    }
                    vChart.chartIndex = srcChart.chartIndex;
                }
                this.chartIndex = srcChart.chartIndex;
            } else {// 链接图表的源已被删除
                // With the source gone, nothing is drawn unless the chart is marked as an image.
                if (!isImage) {
                    return;
                }
            }
        }

        // The transform is saved so the catch block can restore it if painting throws.
        AffineTransform savedTransform = null;
        if (g instanceof GraphicsContext) {
            savedTransform = ((GraphicsContext) g).getTransform();
        }
        try {
            initSheet();
            if (isLinkChart) {
                // The border setting of a link chart is read through a stored-flag offset; a
                // checked value above -1 means a border is drawn.
                int alloff = ChartAttrUtil.readIntAttrStoredFlag(isheet, chartIndex,
                        196608, 27);
                boolean isDrawBorder = (ChartAttrUtil.readIntAttrChecked(
                        isheet, 268435487, alloff, -155)
                        > -1);
                // A relayout is requested only when the border setting has changed since the last
                // paint.
                if (isDrawBorder != isLinkDrawBorder) {
                    isLinkDrawBorder = isDrawBorder;
                    if (vChart != null) {
                        vChart.setNeedLayout(true);
                    }
                }
            }
            if (vChart == null) {
                vChart = new VChart(isheet, chartIndex, this);
            }
            if (!isImage) {
                vChart.setIsLinkChart(isLinkChart);
            }
            // Scale, model size and colours are pushed into the view before each paint.
            vChart.setWidthScale(scaleX);
            vChart.setHeightScale(scaleY);
            vChart.setModelWidth((int) w);
            vChart.setModelHeight((int) h);
            vChart.setColorScheme(colorScheme);
            // The view counts as split when the active view has a split or freeze, or when the
            // sheet has more than one view model.
            boolean isSplit = false;
            if (isheet != null) {
                SpreadsheetBook wb = isheet.getParent().getSpreadsheetBook();
                if (wb != null && wb.getSheet() != null) {
                    isSplit = wb.getSheet().getSplitFreezeType(wb.getActiveViewID()) > 0;
                    PivotCellProvider[] v = wb.getSheet().getAllSheetViewModel();
                    if (v != null && v.length > 1) {
                        isSplit = true;
                    }
                }
            }
            // Offsets are scaled and floored; x of 10.6 with scaleX of 1.5 gives 15.9, then 15.
            int dx = (int) Math.floor(x * scaleX);
            int dy = (int) Math.floor(y * scaleY);
            viewX = dx;
            viewY = dy;
            // The translation is undone at the end of the try block so the caller's origin is
            // kept.
            g.translate(dx, dy);
            // The editing path draws the view directly, only when not split, the border is on and
            // no image is being rendered.
            if (isEditing && !isSplit && isDrawBorder && !ShapeHandleUtil.renderingImage) {//
                if (isEditing) {
                    vChart.paintChart(g, false, 0);
                }
            } else {
                // Otherwise a shape view sized to the scaled width and height is added before
                // painting.
                vChart.addShapeView((int) (w * scaleX), (int) (h * scaleY));
                // The first paint has old sizes of zero, so it always marks the chart record for a
                // new layout.
                if (w != oldWidth || h != oldHeight || oldWidth * oldHeight == 0) {
                    // 如果大小发生变化了，就需要重新布局
                    ChartAttrUtil.setNeedsLayOut(isheet, chartIndex,
                            true);
                }
                oldWidth = w;
                oldHeight = h;

                // Four is subtracted once at most; mode 5 becomes 1 and mode 9 becomes 5.
                if (mode >= 4) {
                    mode -= 4;
                }
                vChart.paintChart(g, onlyList, mode, isLinkDrawBorder, scaleX, scaleY);
                isImage = false;//绘制完毕后置为默认false
            }
            g.translate(-dx, -dy);
        } catch (Exception e) {
            if (savedTransform != null) {
                ((GraphicsContext) g).setTransform(savedTransform);
            }
        }
    }

    @Override
    public void prepareMove(DoorsSheet fromDsheet, int oid, DoorsSheet toDsheet,
                            int from, int to, int flag) {
        // The record is copied into the target sheet at a row it chooses, and this chart then
        // points at that copy and sheet.
        chartIndex = AttrUtil.copyObject(fromDsheet, chartIndex,
                toDsheet, -1, flag);
        isheet = toDsheet;
    }

    /**
     * 从 linkChartList 中删除某一个链接图表对象。
     *
     * @param view
     */
    public void removeLinkChart(VChart view) {
        // A null view is ignored, and so is a list that was never created.
        if (view == null) {
            return;
        }
        if (linkChartList != null) {
            linkChartList.remove(view);
        }
    }

    /**
     * 设置图表的大小，这里不改变图表的大小
     */
    @Override
    public void resetSize(float width, float height) {

    }

    @Override
    public void resetSize(float x, float y, float width, float height,
                          double angle) {
        // While the chart is edited its view follows the object (SheetShapeView.refreshChartEdit),
        // placed in whole pixels as beginEdit places it.
        if (isEditing && vChart != null) {
            vChart.setBounds((int) x, (int) y, (int) width, (int) height);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // The view is released and dropped, so the next getVChart builds a new one.
        if (vChart != null) {
            vChart.dispose();
            vChart = null;
        }
    }

    /**
     * 设置效果图表是否跟随单元格一起变化
     */
    @Override
    public void setBoth(boolean isBoth) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,//图表属性
                196608,
                16282, 1);
    }

    /**
     * 设置图表视图与单元格的缩放比例
     */
    @Override
    public void setBothScale(float scale) {
        // Resolves the sheet and writes a float attribute on this chart's record; the argument is
        // not read.
        initSheet();
        ChartAttrUtil.setFloatAttrDefault(isheet, chartIndex,//图表属性
                196608,
                16283, 1);
    }

    public void setBounds(ShapeObject solidObject, ShapeObject[] linkChartList) {
        // Default bounds come from the stored initial size, which is 0 by 0 while no sheet is
        // bound; current bounds come from the shape's size cut to ints.
        Rectangle defaultBounds = new Rectangle(0, 0, getInitWidth(this.isheet), this.getInitHeight(this.isheet));
        Rectangle currentBounds = new Rectangle(0, 0, (int) solidObject.getWidth(), (int) solidObject.getHeight());
        ChartCommage.setBounds(linkChartList, defaultBounds, currentBounds);
    }

    public void setChart(VChart vChart) {
        // Unlike setVChart, the view is stored without being marked as a link chart.
        this.vChart = vChart;
    }

    /**
     * 设置图表视图是否显示
     */
    @Override
    public void setDisplay(boolean isDisplay) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16280, 1);

    }

    /**
     * 设置是否需要绘制边框
     *
     * @param isDrawBorder 是否需要绘制边框
     */
    public void setDrawBorder(boolean isDrawBorder) {
        this.isDrawBorder = isDrawBorder;
    }

    public void setDrawingSpaceMethod(DoorsSheet dsheet, int spaceMethod) {
    }

    public void setDrawingVisibleData(DoorsSheet dsheet, boolean visible) {
    }

    public void setDrawingVisibleData(DoorsSheet dsheet, boolean visible, int spaceMethod) {
    }

    /**
     * 设置图表的编辑状态
     *
     * @param editing 是否处于编辑状态
     */
    @Override
    public void setEditing(boolean editing) {
        this.isEditing = editing;
    }

    /**
     * 设置应用图表处于嵌入编辑状态
     *
     * @param embedTableEdit 应用图表是否处于嵌入编辑状态
     */
    public void setEmbedTableEdit(boolean embedTableEdit) {
        // Stored only; nothing shown here reads it.
        isEmbedTableEdit = embedTableEdit;
    }

    /**
     * 设置图表视图是否要跟随单元格大小变化
     */
    @Override
    public void setFitToCell(boolean isFitCell) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16281, 1);
    }

    /**
     * @see #getHoriScale()
     */
    @Override
    public void setHoriScale(float scale) {
        initSheet();
        ChartAttrUtil.setFloatAttrDefault(isheet, chartIndex,
                196608,
                16284, 1);
    }

    /**
     * @see #getHorizontalAlign()
     */
    @Override
    public void setHorizontalAlign(int hAlign) {
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16288, 1);
    }

    @Override
    public void setISheet(DoorsSheet dsheet) {
        this.isheet = dsheet;
    }

    @Override
    public void setIVChart(ChartView iv) {
        // The view must be a VChart, or the cast throws; setVChart also marks it as a link chart.
        this.setVChart((VChart) iv);
    }

    /**
     * 设置图表的位置。
     */
    @Override
    public void setIndex(int chartIndex) {
        // The cached view takes this index the next time getVChart is called.
        this.chartIndex = chartIndex;
    }

    public void setInitWidth(DoorsSheet dsheet, int initW) {
        // Non-positive sizes and a null sheet are ignored; the pixel value is divided by
        // Units.scale, so 200 at a scale of 2 stores 100, the inverse of getInitWidth with
        // truncation.
        if (dsheet != null && initW > 0) {
            ChartAttrUtil.setOthersInt(dsheet, chartIndex,
                    196608, 16197, (int) (initW / Units.scale));
        }
    }

    public void setInitHeight(DoorsSheet dsheet, int initH) {
        // Same as setInitWidth but for the stored height.
        if (dsheet != null && initH > 0) {
            ChartAttrUtil.setOthersInt(dsheet, chartIndex,
                    196608, 16198, (int) (initH / Units.scale));

        }
    }

    /**
     * 当前对象是效果图表
     */
    @Override
    public void setIsImage(boolean isImage) {
        // Set before a paint that must draw even when a link source is missing; paint clears it
        // after drawing.
        this.isImage = isImage;
    }

    /**
     * 修改是否为链接图表
     *
     * @param isLinkChart 是否为链接图表
     */
    @Override
    public void setIsLinkChart(boolean isLinkChart) {
        this.isLinkChart = isLinkChart;
    }

    @Override
    public void setIsShow(boolean showChartArea) {
        this.isShowChartArea = showChartArea;
    }

    /**
     * 设定链接图表是否为链接图表的成员
     */
    public void setMemberOfLinkChart(boolean _isMemberOfLinkChart) {
        this.isMemberOfLinkChart = _isMemberOfLinkChart;
    }

    /**
     * 设置左边距。
     */
    @Override
    public void setLeftMargin(int leftMargin) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16286, 0);
    }

    public void setResizingByWindow(DoorsSheet dsheet, boolean resizing) {
    }

    /**
     * 设置上边距。
     */
    @Override
    public void setTopMargin(int topMargin) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16287, 0);
    }

    /**
     * 修改旋转角度
     */
    @Override
    public void setRotation(int angle) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16279, 0);

    }

    /**
     * 设置是否被选中
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 设置工作表
     *
     * @param d 需要设置的工作表
     */
    @Override
    public void setSheet(DoorsSheet d) {
        // A null sheet is ignored and leaves the current binding.
        if (d == null) {
            return;
        }
        this.isheet = d;
        // Book name and sheet ID are taken from the new sheet so that saving and initSheet find it
        // again; the main sheet must be non-null.
        binderName = d.getParent().getBookName();
        sheetID = d.getMainSheet().getID();
        // The view takes the new sheet, and its shape model is rebound to the view and, when
        // present, to the chart's row table.
        VChart v = getVChart();
        v.setISheet(d);
        ChartObjectModel m = v.getChartShapeModel();
        if (m != null) {
            m.setChart(v);
            IndexList table = ChartAttrUtil.getRowTable(d, chartIndex);
            if (table != null) {
                m.setChartData(table);
            }
        }
    }

    public void setSheetID(int id) {
        this.sheetID = id;
    }

    /**
     * 设置和应用图表关联的对象
     *
     * @param obj 和应用图表关联的对象
     */
    @Override
    public void setSolidObject(Object obj) {
        // The argument must be a ShapeObject or null, or the cast throws.
        this.solidObject = (ShapeObject) obj;
    }

    /**
     * 设置应用图表对应的视图模型
     *
     * @param vChart 需要设置的视图模型
     */
    public void setVChart(VChart vChart) {
        // Every view set this way is marked as a link chart before it is stored.
        vChart.setIsLinkChart(true);
        this.vChart = vChart;
    }

    /**
     * @see #getVertScale()
     */
    @Override
    public void setVertScale(float scale) {
        initSheet();
        ChartAttrUtil.setFloatAttrDefault(isheet, chartIndex,
                196608,
                16285, 1);

    }

    /**
     * @see #getVerticalAlign()
     */
    @Override
    public void setVerticalAlign(int vAlign) {
        // Resolves the sheet so the write lands on this chart's record; the argument is not read.
        initSheet();
        ChartAttrUtil.setOthersInt(isheet, chartIndex,
                196608,
                16289, 1);
    }

    /**
     * 结束编辑
     *
     * @param editor 图表对应的嵌入栅表的可视控件
     */
    @Override
    public void stopEdit(ViewGroup editor) {
        // Same as stopEdit with repaint false.
        stopEdit(editor, false);
    }

    @Override
    public void stopEdit(ViewGroup editor, boolean repaint) {
        // getVChart creates the view if needed before editing is ended on it.
        VChart vChart = getVChart();
        if (vChart == null) {
            return;
        }
        this.isEditing = false;
        // Transparency is switched off only when no repaint is asked for.
        if (!repaint) {
            vChart.setTrans(false);
        }
        vChart.stopEdit();
        // The edit object is cleared only when the graphics edit view reports that it is no longer
        // editing.
        if (editor instanceof GraphicsEditView && !((GraphicsEditView) editor).isEditing()) {
            ((GraphicsEditView) editor).setEditObject(null);
        }
        // Removal from the container undoes the addView done in beginEdit.
        editor.removeView(vChart);
    }

}
