package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.file.FilePathObject;
import emo.fc.html.HtmlUtils;
import emo.fc.html.HtmlCellHandler;
import emo.fc.biff.CellRecordReader;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.SheetDrawingImporter;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.main.MainControl;
import emo.ss.model.data.Name;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;
import orge.dom4j.io.ISpecailFlag;
import orge.dom4j.io.SAXReader;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy{
	
	public Vector<Name> nameVec;
	private WorkBook workBook;
	private Sheet sheet;
	private DoorsSheet iSheet;
	private IntList listRows;
	private ImportContext ooxReader;
	private CellReference address;
	private Hashtable<Integer, Hashtable<Integer, String> > solvers;
	private DoorsSheet printSys;
	private int properties;
	private int reportIndex;
	private double virTopMargin;
	private double virBottomMargin;
	private int sheetIndex;
	private int curIndex;
	private DoorsSheet bookISheet;
	private boolean breakSheetReader;
	private boolean hasFilter;
	private Vector<Vector<String[]>> listAreasVec;
	private boolean hasrl;
	private boolean hascl;
	private IntList[] filterRows;
	private CellRecordReader cellData;
	private Hashtable<String, String[]> pivotTablePaths;
	private String[][] headerFooter;
	private SolidObject[][] solids;
	private HashMap<Integer, SolidObject> oleMap;
	private IntList shareFormulaRows;
	private Hashtable<String, Connection> connections = null;
	private IntList hideRow;
	private IntList hideCol;
	private Vector<BasicRange> tableFormulaRange;
	private Element vmlNode;
	
	private SheetDrawingImporter shapeReader;
	
	/**
	 * Excel2007以上版超高行行数大于65536时的处理类
	 */
	private class Removeafter65536data implements ElementHandler, ISpecailFlag {
		boolean flag=false;

		@Override
		public boolean onStart(ElementPath elementPath) {
			return true;
		}

		@Override
		public boolean onEnd(ElementPath elementPath) {
			Element e=elementPath.getCurrent();
			if(flag){
				e.detach();
				throw new RuntimeException("bigthan65536");
			}
			Attribute r=e.attribute("r");
			if(r!=null&&"65536".equals(r.getValue()))
				flag=true;
			return false;
		}

		@Override
		public boolean returnbooleanFlag() {
			return false;
		}
	}
	
	private void readSheetEle(String sheetPath, boolean outputCutImage, Element nodeSheet) throws Exception{
		Relationships sheetRelationships = ooxReader.getRelationships(sheetPath);
		int type = 0;		
		if(sheetPath.indexOf("xl/chartsheets/") != -1){
			type = 1;
		}
		IntList condfmtId = new IntList();
		IntList dvId = new IntList();
		String tag = nodeSheet.getName();
		if("worksheet".equalsIgnoreCase(tag)) {
			iSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));
		} else if("xl/chartsheets/".equalsIgnoreCase(tag)) {
			iSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
		}
		vmlNode=null;
		Node node=HtmlUtils.findChildNode(nodeSheet, "legacyDrawing");
		String vmlPath = null;
		if(node!=null&&node.getNodeType()==Node.ELEMENT_NODE) { 
			Element tempEle=(Element) node;
			String rId;
			rId = sheetRelationships.getTargetById(tempEle.attributeValue("id"));
			if(rId!=null) {
				vmlPath=rId;
				vmlPath = "xl/" + vmlPath.substring(vmlPath.indexOf("/") + 1);
				vmlNode = ooxReader.readElement(vmlPath);
				if(vmlNode==null) {
					ooxReader.prependToEntry("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", vmlPath);
					vmlNode = ooxReader.readElement(vmlPath);
				}
			}
		}
		if(sheetRelationships != null && connections != null && connections.size() > 0) {
			// 重的读外部数据信息
			String path = sheetRelationships.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/queryTable");
			if(path != null) {
				path = "xl/" + path.substring(path.indexOf("/") + 1);
				Element ele = ooxReader.readElement(path);
				String tName = ele.attributeValue("name");
				String connectionId = ele.attributeValue("connectionId");
				Connection conn = connections.get(connectionId);
				if(conn != null && conn.url != null) {
					int sheetId = sheet.getID();
					Object[] valueBinding = new Object[4];
					String url = conn.url;
					valueBinding[0] = url;
					valueBinding[1] = getHtmlContent(url, "GBK");
					valueBinding[2] = new String[]{"body--0"};
					boolean[] params = {false, false, true, true, true, false, false, false};
					valueBinding[3] = params;
					BasicRange range = new BasicRange(0, 0, 0, 0);
					if(nameVec != null) {
						int j = nameVec.size();
						for(int i = 0; i < j; i++) {
							Name temp = nameVec.get(i);
							if(temp.getName().equalsIgnoreCase("_" + tName)) {
								CellReference[] addresses = temp.getAddress(sheet);
								if(addresses.length > 0) {
									range = new BasicRange(addresses[0].startRow, addresses[0].startColumn, addresses[0].endRow, addresses[0].endColumn);
									break;
								}
							}
						}
					}
					
					Object[] bindingAttr = new Object[4];
					bindingAttr[0] = tName;
					bindingAttr[1] = sheetId;
					bindingAttr[2] = range;
					bindingAttr[3] = null;
					
					Object[] valuebinding = new Object[3];
					valuebinding[0] = valueBinding;
					valuebinding[1] = bindingAttr;
					Object[] bindingTitles = new Object[14];
					bindingTitles[0] = tName;
					bindingTitles[1] = conn.interval;
					bindingTitles[2] = 1;
					bindingTitles[3] = true;
					bindingTitles[4] = true;
					bindingTitles[5] = conn.background;
					bindingTitles[6] = true;
					bindingTitles[7] = false;
					bindingTitles[8] = true;
					bindingTitles[9] = true;
					bindingTitles[10] = true;
					bindingTitles[11] = true;
					bindingTitles[12] = true;
					bindingTitles[13] = true;
					valuebinding[2] = workBook.setDoorsRowObject(sheetId, bindingTitles);
					int rowIndex = sheet.setDoorsRowObject(valuebinding);
					if(sheet.getDoorsObject(210, 18) == null) {
						sheet.setDoorsObject(210, 18, new int[]{rowIndex});
					}
				}
			}
		}
		boolean showDraw=false;
		List list = nodeSheet.elements();
		if(list != null) {
			int j = list.size();
			boolean fitToWindow = false;
			for(int i = 0; i < j; i++) {
				Node node2 = (Node) list.get(i);
				if(node2.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element ele = (Element) node2;
				String tagName = ele.getName();
				if ("drawing".equalsIgnoreCase(tagName)) {
					if(type != 0) {
						initSheetView(false);
					}
					String path = sheetRelationships.getTargetById(ele.attributeValue("id"));
				if(path!=null&&path.startsWith("/xl/"))
						path=path.substring(path.indexOf("/")+1);
				else if(path!=null&&path.startsWith("drawings/"))
					path=sheetPath.substring(0,sheetPath.lastIndexOf("/")+1)+path;
				else
					path="xl/" + path.substring(path.indexOf("/") + 1);
					ooxReader.getShapeContext().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
					if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader.getRelationships(path), ooxReader, vmlPath);
					else shapeReader.init(sheet, ooxReader.getRelationships(path), ooxReader, vmlPath);
					showDraw=shapeReader.importDrawing(ooxReader.readElement(path), type != 0 ? (outputCutImage ? 3 : 1) : 0, fitToWindow, this);
					HashMap<Integer, SolidObject> obhects=shapeReader.getObjectsById();
					if(obhects!=null) oleMap=(HashMap<Integer, SolidObject>) obhects.clone();
					shapeReader.clearCaches();
				} else if("legacyDrawing".equalsIgnoreCase(tagName)) {
					String path = ele.attributeValue("id");
					path = sheetRelationships.getTargetById(path);
					if(path!=null)
						path="xl/" + path.substring(path.indexOf("/") + 1);
					String oleVmlPath=sheetRelationships.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
					if(oleVmlPath!=null)
						oleVmlPath="xl/" + oleVmlPath.substring(oleVmlPath.indexOf("/") + 1);
					ooxReader.getShapeContext().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
					Element oleObj=nodeSheet.element("oleObjects");//找到oleObject标签
					if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader);
					else shapeReader.setSheet(sheet);
					shapeReader.readLegacyDrawing(this,oleObj,sheetRelationships,vmlNode,path,oleVmlPath,cellData);
					HashMap<Integer, SolidObject> obhects=shapeReader.getObjectsById();
					if(obhects!=null) oleMap=(HashMap<Integer, SolidObject>) obhects.clone();
					shapeReader.clearCaches();
					showDraw=true;
				} else if ("oleObjects".equalsIgnoreCase(tagName)) {
					if(oleMap!=null)
					processOleObjectElement(ele,sheetRelationships);
					continue;
				}else if("legacyDrawingHF".equalsIgnoreCase(tagName)) {
					if(solids!=null){
						String path = ele.attributeValue("id");
						path = sheetRelationships.getTargetById(path );
						if(path!=null)
						path = "xl/" + path.substring(path.indexOf("/") + 1);
						ooxReader.getShapeContext().setSharedAttrLib(iSheet.getParent().getSharedAttrLib());
						if(shapeReader==null) shapeReader=new SheetDrawingImporter(sheet, ooxReader);
						else shapeReader.setSheet(sheet);
						solids[sheetIndex]=shapeReader.readHeaderFooterImages(path);
					}
				} else if ("sheetViews".equalsIgnoreCase(tagName)) {
					if(type != 0) {
						Element view = ele.element("sheetView");
						if(view != null) {
							String temp = view.attributeValue("zoomToFit");
							fitToWindow = NumberUtil2.parseInt(temp, 0) == 1;
						}
					}
				} else if ("cols".equalsIgnoreCase(tagName)) {
					processNode(ele);
				} else if ("dataValidations".equalsIgnoreCase(tagName)) {
					readDV(ele, dvId);
				} else if ("scenarios".equalsIgnoreCase(tagName)) {
					readScenario(ele);
				} else if  ("hyperlinks".equalsIgnoreCase(tagName)) {
					readHyperLinks(ele, sheetRelationships);
				} else if  ("mergeCells".equalsIgnoreCase(tagName)) {
					readMergeCells(ele);
				} else if  ("pageMargins".equalsIgnoreCase(tagName)) {
					readPageMargins(ele);
				} else if  ("pageSetup".equalsIgnoreCase(tagName)) {
					readPageSetup(ele);
				} else if  ("printOptions".equalsIgnoreCase(tagName)) {
					readPrintOptions(ele);
				}else if  ("headerFooter".equalsIgnoreCase(tagName)) {
					processNode(ele);
				} else if  ("conditionalFormatting".equalsIgnoreCase(tagName)) {
					readCondfmt(ele, condfmtId);
				} else if  ("dataConsolidate".equalsIgnoreCase(tagName)) {
					readDcon(ele, sheetRelationships);
				} else if ("rowBreaks".equalsIgnoreCase(tagName) || "colBreaks".equalsIgnoreCase(tagName)) {
					boolean col = "colBreaks".equalsIgnoreCase(tagName);
					readBreakPage(ele, col);
				} else if  ("cellWatches".equalsIgnoreCase(tagName)) {
					readCellWatches(ele);
				} else if("sheetProtection".equalsIgnoreCase(tagName)) {    //保护方式
					processProtected(ele);
				}else if("protectedRanges".equalsIgnoreCase(tagName)) {	
					procssPotectedRangs(ele);
				}
				else if ("picture".equalsIgnoreCase(tagName)) {
					if (sheetRelationships != null && sheetRelationships.hasRelationships()) {
						String targetPath = sheetRelationships.getTargetById(ele.attributeValue("id"));
						targetPath = "xl/" + targetPath.substring(targetPath.indexOf("/") + 1);
						if (ooxReader.hasEntry(targetPath)) {
							targetPath = ooxReader.resolveEntry(targetPath);
						}
						iSheet.setCellObjectForFC(201, 26, new FilePathObject(targetPath));
					}
				}else if("extLst".equalsIgnoreCase(tagName)) {//扩展功能
					ptgExtLst(ele,condfmtId,dvId);
				}else if ("controls".equalsIgnoreCase(tagName)) {//表单控件
					if(shapeReader!=null) shapeReader.bindControls(ele,oleMap,sheetRelationships);
				}
			}
		}
		if(showDraw){
			SSShapeObjectManager manager = (SSShapeObjectManager)(sheet.getShapeModel());
			manager.saveObjectIds();
		}
		printSys.setDoorsUnit(reportIndex, app.doors.unit.DoorsUnitUtil.PROPERTIES, Integer.valueOf(properties));
		if(headerFooter==null || (headerFooter[0][sheetIndex]==null && headerFooter[1][sheetIndex]==null)){
			virBottomMargin = 0;
			virTopMargin=0;
		}
		printSys.setDoorsUnit(reportIndex, app.doors.unit.DoorsUnitUtil.TOP_MARGIN, app.doors.unit.NumberUtil.toUnit(virTopMargin));
		printSys.setDoorsUnit(reportIndex, app.doors.unit.DoorsUnitUtil.BOTTOM_MARGIN, app.doors.unit.NumberUtil.toUnit(virBottomMargin));
		if (solvers != null) {
			Hashtable<Integer, String> solver = solvers.get(sheet.getID() - 1);
			if (solver != null) {
				saveSolver(solver);
			}
		}
		//定义名称
		cellData.removeDatabaseName(sheet.getParent(), sheet.getID(), bookISheet);
		if(hasrl){
			emo.ss.beans.group.GroupEditFactory.createGroups(workBook,sheet, true);
		}
		if(hascl){
			emo.ss.beans.group.GroupEditFactory.createGroups(workBook,sheet, false);
		}
		if(hasrl||hascl) emo.ss.beans.group.GroupEditFactory.finishGroups();
		//处理表格公式
		Vector recoders=cellData.recordedRanges;
		if(recoders!=null){
			int size=recoders.size();
			int[] objectRowIndexes=new int[size];
			for(int n=size-1;n>=0;--n){
				Object[] o={recoders.elementAt(n)};
				objectRowIndexes[n]=iSheet.setSingleRowObject(o);
			}
			if(size>0) iSheet.setCellObjectForFC(210, 14, objectRowIndexes);
			//清空集合
			tableFormulaRange.clear();
			tableFormulaRange=null;
		}
		//处理条件格式优先级
		if(condfmtId.size()>0) {
			iSheet.setCellObjectForFC(210, 7, condfmtId.toArray());
			IntList rangeList = new IntList();
			int j = condfmtId.size();
			while (--j >= 0) {
				int k = condfmtId.get(j);
				int[] r = (int[]) iSheet.getCellObjectForFC(k, 5);
				int i = r.length;
				while (--i >= 0) {
					rangeList.add(r[i]);
				}
			}
			int[] ranges = rangeList.toArray();
			double[] priority = new double[ranges.length];
			int j1 = ranges.length;
			while (--j1 >= 0) {
				priority[j1] = ((Integer) iSheet.getCellObjectForFC(ranges[j1], 6)).intValue();
			}
			sort(ranges, priority);
			j1 = ranges.length;
			while (--j1 >= 0) {
				iSheet.setCellObjectForFC(ranges[j1], 6, Integer.valueOf((int) priority[j1]));
			}
			condfmtId.clear();
		}
		// 处理自动筛选
		if(filterRows[curIndex]!=null){
			iSheet.setCellObjectForFC(210, 9, filterRows[curIndex].toArray()); // 筛选区域
			filterRows[curIndex].clear();
			filterRows[curIndex]=null;
		}
		
		if(hasFilter){
			filterRow();
		}
		
		
		
		if(oleMap!=null){
			oleMap.clear();
			oleMap=null;
		}
		if (sheetRelationships != null && sheetRelationships.hasRelationships()) {
			String[] targets = sheetRelationships.getTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
			if (targets != null && targets.length > 0) {
				if (pivotTablePaths == null) {
					pivotTablePaths = new Hashtable<String, String[]>();
				}
				pivotTablePaths.put(sheet.getName(), targets);
			}
		}
		readSheetEnd(!breakSheetReader);
	}

	private void readSheetEnd(boolean isClose) {
		IntList temp = null;
		if(hideRow != null && hideRow.size() != 0) {
			FcShapeLayout shapeLayout = ooxReader.shapeLayout;
			if(shapeLayout.rowAnchorMap == null) {
				shapeLayout.rowAnchorMap = new HashMap<>();
			}
			temp = hideRow;
			shapeLayout.rowAnchorMap.put(sheet.getID(), FcShapeLayout.extractRanges(temp));
		}
		if(hideCol != null && hideCol.size() != 0) {
			FcShapeLayout shapeLayout = ooxReader.shapeLayout;
			if(shapeLayout.columnAnchorMap == null) {
				shapeLayout.columnAnchorMap = new HashMap<>();
			}
			temp = hideCol;
			shapeLayout.columnAnchorMap.put(sheet.getID(), FcShapeLayout.extractRanges(temp));
		}
		// 共享公式
		if(shareFormulaRows != null && shareFormulaRows.size() > 0) {
			int rows[] = shareFormulaRows.toArray();
			iSheet.setCellObjectForFC(210, 15, rows);
		}
		if(isClose){
			if(shareFormulaRows != null) {
				shareFormulaRows.clear();
				shareFormulaRows = null;
			}
			if(hideRow != null) {
				hideRow.clear();
			}
			if(hideCol != null) {
				hideCol.clear();
			}
		}
	}
	
	 private void readSheetTable(String sheetPath) throws Exception{
		if(sheetPath != null && ooxReader.hasEntry(sheetPath)) {
			Relationships relationships = ooxReader.getRelationships(sheetPath);
			SAXReader xmlReader = new ESAXReader();
			if (MainControl.forEIOConvert) {
				xmlReader.addHandler("/worksheet/sheetData/row", new Removeafter65536data());
			}
			HashMap<String, ElementHandler> readHandlers = new HashMap<String, ElementHandler>();
			readHandlers.put("/worksheet/sheetData/row/", new ElementHandler() {
				@Override
				public boolean onStart(ElementPath path) {
					return false;
				}
				@Override
				public boolean onEnd(ElementPath path) {
					return true;
				}
			});
			Document document = xmlReader.read(ooxReader.getInputStream(sheetPath), readHandlers);
			Element el = document.getRootElement();
			List list = el.elements();
			if(list == null) {
				return;
			}
			Vector<String[]> areas = null;
			int j = list.size();
			for(int i = 0; i < j; i++) {
				el = (Element) list.get(i);
				if (el == null) {
					continue;
				}
				String tagName = el.getName();
				if("tableParts".equalsIgnoreCase(tagName)) {
					if(areas == null) {
						areas = new Vector<String[]>();
					}
					List nodes = el.elements();
					if(nodes != null) {
						int k = nodes.size();
						for(int m = 0; m < k; m++) {
							el = (Element) nodes.get(m);
							if (el == null) {
								continue;
							}
							tagName = el.getName();
							if("tablePart".equalsIgnoreCase(tagName)) {
								readTablePart(el, relationships, areas);
							}
						}
					}
				}
			}
			if(listAreasVec == null) {
				listAreasVec = new Vector<Vector<String[]>>();
			}
			listAreasVec.add(areas);
			if(listRows != null) {
				iSheet.setCellObjectForFC(210, 16, listRows.toArray());
				listRows.clear();
				listRows = null;
				if(filterRows[curIndex]!=null){
					filterRows[curIndex].clear();
					filterRows[curIndex]=null;
				}
			}
		}
	}		
}
