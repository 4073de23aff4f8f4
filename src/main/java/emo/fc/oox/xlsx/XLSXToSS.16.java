package emo.fc.oox.xlsx;

import android.util.Log;

import app.convert.BuildPolicy;
import text.chars.CharCodes;

import com.android.java.awt.Color;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.common.FcUtils;
import emo.fc.common.FilePartBuilder;
import emo.fc.format.VbaKit;
import emo.fc.image.ColorResolver;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.effect.SheetDrawingImporter;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements FilePartBuilder, BuildPolicy {

	private int aID;

	private CellReference address;

	private LayoutEngine attr;

	private Hashtable<String, Element> bordersTab;

	private boolean breakSheetReader;

	private int buildCount;

	private Vector<String> cacheDefPathVec;

	private IntList cacheIdVec;

	private ColorResolver colorHandle;

	private Hashtable<Long, Cell> composeHash;

	private Vector<String> defineStr;

	private WPDocument doc;

	private Hashtable<String, Element> dxfsHash;

	private Hashtable<String, Element> fillsTab;

	private IntList[] filterRows;

	private Hashtable<String, Element> fontsTab;

	private IntList hideCol;

	private IntList hideRow;

	private DoorsWorkbook iBinder;

	private DoorsSheet iSheet;

	private Color[] indexedColors;

	private boolean[] isNotBuildArray;

	private boolean isOle;

	private boolean isRC;

	private Vector<Vector<String[]>> listAreasVec;

	private IntList listRows;

	private SheetThread mSheetThread;

	public Vector<Name> nameVec;

	private Hashtable<String, String> numFmtsTab;

	private HashMap<Integer, SolidObject> oleMap;

	private int paraAttr;

	private Vector<String> pathVec;

	private ReadPivot pivots;

	private Vector<String> refBookNames;

	private Relationships relationShip;

	private SharedAttrLib sal;

	private SheetDrawingImporter shapeReader;

	private Sheet sheet;

	private Vector<String> sheetId;

	private IntObjectMap sheetIdIndexTab;

	private IntObjectMap sheetIdPathTab;

	private Vector<String> sheetName;

	private Vector<String> sheetRID;

	private Vector<String> sheetState;

	private Hashtable<Integer, Hashtable<Integer, String>> solvers;

	private IntObjectMap sstHash;

	private Hashtable<Long, Cell> stringHash;

	private Hashtable<Integer, Element> styleXFS;

	private Vector<Element> stylesVec;

	private int textAttr;

	private VbaKit vbaKit;

	private Element vmlNode;

	private WorkBook workBook;

	private Hashtable<Integer, Element> xfsTab;

	private StringBuffer buffer = new StringBuffer();

	private IntObjectMap blankTable = new IntObjectMap(5);

	private Hashtable<String, Connection> connections = null;

	private HashMap<String, Object[]> cfMap = new HashMap<>();

	private boolean isReadAll = false;

	private ImportContext ooxReader;

	public DoorsWorkbook processMain(int idx) {
		try {
			// The post-read steps run in this order, each working on the binder left by the one
			// before. Any exception is only logged, so a partly built binder can still be
			// returned.
			try {
				processWorkBook(idx, false);
				new emo.fc.image.post.WorkbookFixup().apply(ooxReader, iBinder);
				new emo.fc.image.post.WorkbookLinker().apply(ooxReader, iBinder);
				new emo.fc.image.post.WorkbookResolver().apply(ooxReader, iBinder);
				ooxReader.finishRead(iBinder);
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
		}
		finally {
			// Disposal runs only when the whole workbook was read in one pass; otherwise the
			// parsed tables stay alive for later buildFilePart calls.
			if (isReadAll) {
				dispose();
			}
		}
		return iBinder;
	}

	public void dispose() {
		if (solvers != null) {
			solvers.clear();
			solvers = null;
		}
		if (sheetRID != null) {
			sheetRID.clear();
			sheetRID = null;
		}
		if (sheetName != null) {
			sheetName.clear();
			sheetName = null;
		}
		if (sheetState != null) {
			sheetState.clear();
			sheetState = null;
		}
		if (sheetId != null) {
			sheetId.clear();
			sheetId = null;
		}
		if (numFmtsTab != null) {
			numFmtsTab.clear();
			numFmtsTab = null;
		}
		if (fontsTab != null) {
			fontsTab.clear();
			fontsTab = null;
		}
		if (fillsTab != null) {
			fillsTab.clear();
			fillsTab = null;
		}
		if (bordersTab != null) {
			bordersTab.clear();
			bordersTab = null;
		}
		if (xfsTab != null) {
			xfsTab.clear();
			xfsTab = null;
		}
		if (styleXFS != null) {
			styleXFS.clear();
			styleXFS = null;
		}
		if (indexedColors != null) {
			for (int i = indexedColors.length - 1; i >= 0; i--) {
				indexedColors[i] = null;
			}
			indexedColors = null;
		}
		buffer = null;
		if (colorHandle != null) {
			colorHandle.dispose();
			colorHandle = null;
		}
		if (hideRow != null) {
			hideRow.clear();
			hideRow = null;
		}
		if (hideCol != null) {
			hideCol.clear();
			hideCol = null;
		}
		if (sstHash != null) {
			sstHash.clear();
			sstHash = null;
		}
		blankTable.clear();
		blankTable = null;
		if (stringHash != null) {
			stringHash.clear();
			stringHash = null;
		}
		if (composeHash != null) {
			composeHash.clear();
			composeHash = null;
		}
		if (stylesVec != null) {
			stylesVec.clear();
			stylesVec = null;
		}
		if (defineStr != null) {
			defineStr.clear();
			defineStr = null;
		}
		if (dxfsHash != null) {
			dxfsHash.clear();
			dxfsHash = null;
		}
		// blankTable, relationShip and cfMap are used without a null check, so this must run at
		// most once per instance and only after relationShip has been set.
		relationShip.clear();
		relationShip = null;
		if (refBookNames != null) {
			refBookNames.clear();
			refBookNames = null;
		}
		if (nameVec != null) {
			nameVec.clear();
			nameVec = null;
		}
		if (pathVec != null) {
			pathVec.clear();
			pathVec = null;
		}
		if (connections != null) {
			connections.clear();
			connections = null;
		}
		if (pivots != null) {
			pivots.dipose();
		}
		doc = null;
		if (shapeReader != null) {
			shapeReader.dispose();
			shapeReader = null;
		}
		if (filterRows != null) {
			int length = filterRows.length;
			for (int i = 0; i < length; i++) {
				if (filterRows[i] != null) {
					filterRows[i].clear();
					filterRows[i] = null;
				}
			}
			filterRows = null;
		}
		if (listRows != null) {
			listRows.clear();
			listRows = null;
		}
		if (listAreasVec != null) {
			int size = listAreasVec.size();
			for (int i = 0; i < size; i++) {
				Vector<String[]> areas = listAreasVec.elementAt(i);
				if (areas != null) {
					areas.clear();
				}
			}
			listAreasVec = null;
		}
		if (cacheIdVec != null) {
			cacheIdVec.clear();
			cacheIdVec = null;
		}
		if (cacheDefPathVec != null) {
			cacheDefPathVec.clear();
			cacheDefPathVec = null;
		}
		if (oleMap != null) {
			oleMap.clear();
			oleMap = null;
		}
		cfMap.clear();
		cfMap = null;
		vbaKit = null;
	}

	public ComposeElement getComPoseElement(Object runs[]) {
		if (doc == null) {
			doc = new WPDocument(iSheet, -1, null);

			aID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

			paraAttr = doc.getAttributeStyleManager().addAttrToPool(CharCodes.emptyShorts, 268435469);
			textAttr = doc.getAttributeStyleManager().addAttrToPool(CharCodes.emptyShorts, 268435470);

			if (sal == null) {
				sal = iBinder.getSharedAttrLib();
			}
			if (attr == null) {
				attr = new LayoutEngine(36);
			}
			attr.init(doc, sal, iSheet.getID(), 0);

		}
		
		// The rich text is written into a scratch row below the sheet's data, at least row 251.
		// The paragraph goes in column 0 and run i in column i + 1.
		int row = iSheet.getMaxRow();

		int max_Row = row;
		 if (max_Row < 250) {
			 max_Row = 251;
		 }
		int max_Col = iSheet.getColumnCount(23);
		ParagraphElement para = new ParagraphElement(paraAttr, 0L, 1L, doc);
		para.setOffsetCol(max_Col, iSheet);
		iSheet.setCellObjectForFC(max_Row, 0, para);

		int length = runs.length;
		Text[] texts = new Text[length];
		int last = length - 1;
		for (int i = 0; i < length; i++) {
			Object[] objs = (Object[]) runs[i];
			Object rProp = objs[0];
			String str = objs[1].toString();
			char[] cs = str.toCharArray();
			int attrId = textAttr;

			// The attr object is reused for every run; a run with no rPr keeps the default
			// textAttr.
			if (rProp != null) {
			    attr = getAttribute((Element)rProp, attr);
			    attrId = sal.addAttrs(attr.getAttrs(), 268435470);
			}

			Text text = null;
			// Only the last run gets the paragraph terminator. For example "ab" becomes "ab\r",
			// "ab\n" becomes "ab\r", and an empty run becomes "\r".
			if (i != last) {
				text = new Text(attrId, cs, iSheet);
			} else {
				int len = cs.length;
				if (len > 0) {
					char ch = cs[len - 1];
					if (ch != '\r'
							&& ch != '\n') {
						char[] nCs = new char[len + 1];
						System.arraycopy(cs, 0, nCs, 0, len);
						nCs[len] = '\r';
						cs = nCs;
					} else if (ch == '\n') {
						cs[len - 1] = '\r';
					}
				}else{
					cs = new char[]{'\r'};
				}
				text = new Text(attrId, cs, iSheet);
			}
			texts[i] = text;
		}

		for (int i = last; i >= 0; i--) {
			iSheet.setCellObjectForFC(max_Row, i + 1, texts[i]);
		}

		ComposeElement compose = new ComposeElement(iSheet, max_Row, max_Row+1, aID, (short)350, false);
		iSheet.setCellObjectForFC(23, max_Col, compose);

		doc.addParaEndOffset(doc, compose);
		return compose;
	}

	public Node getVmlNode() {
		return vmlNode;
	}

	public void setVmlNode(Element vmlNode) {
		this.vmlNode = vmlNode;
	}

	public String getHtmlContent(String url, String encode) {
		if (!url.toLowerCase().startsWith("http://")) {
			url = "http://" + url;
		}

		try {
			return getHtmlContent(new URL(url), encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null on a connection failure, an HTTP error or an IOException. Lines are joined
	 * without line breaks.
	 */
	public String getHtmlContent(URL url, String encode) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) url.openConnection();
			http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			http.setConnectTimeout(60000);// 60秒连接超时
			http.setReadTimeout(60000);// 60秒读数据超时
			// 得到响应码
			int responseCode = http.getResponseCode();
			// getResponseCode gives -1 when the reply is not valid HTTP.
			if (responseCode == -1) {
				System.out.println(url.toString() + " : connection is failure...");
				if (http != null) {
					http.disconnect();
					http = null;
				}
				return null;
			} else if (responseCode >= 400) {
				System.out.println("请求失败:get response code: " + responseCode);
				if (http != null) {
					http.disconnect();
					http = null;
				}
				return null;
			} else {
			    // 取得输入流，并使用Reader读取
				InputStream is = http.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is, encode));
				String line = null;
				while ((line = br.readLine()) != null) {
			        sb.append(line);
				}
				is.close();
			}
		} catch (IOException e) {
			sb = null;
		}
		finally {
			if (http != null) {
		        http.disconnect();
		        http = null;
		    }
		}
		return sb != null ? sb.toString() : null;
	}

	public CellReference getCameraAddress(String ref, Worksheet wksheet) {
		if (FcUtils.isNotEmpty(ref)) {
			// Absolute references are parsed directly. A reference with '[' points to another
			// workbook and yields null.
			if (ref.indexOf("$") != -1) {
				if (ref.indexOf("[") == -1) {
					return parseAddress(ref);
				}
				return null;
			}
			String sheetName = "";
			int index = ref.indexOf("!");
			// index > 0 means a leading '!' is not taken as a sheet separator, so the whole string
			// is looked up as a name.
			if (index > 0 && index < ref.length()) {
				sheetName = ref.substring(0, index);
				ref = ref.substring(index + 1);
			}
			
			if (nameVec != null && nameVec.size() > 0) {
				int sheetId = wksheet.getParent().getSheetTable()
						.getSheetID(sheetName);
				int size = nameVec.size();
				for (int i = 0; i < size; i++) {
					Name name = (Name) nameVec.elementAt(i);
					if (name != null && ref.equals(name.getName())) {
						int id = name.getSheetID();
						// A name with sheet ID -1 matches any sheet, and a lookup result of -100
						// accepts a name of any scope. Only the first address of the first match
						// is returned.
						if (id == -1 || sheetId == -100 || id == sheetId) {
							CellReference[] as = name.getAddress(wksheet);
							if (as != null && as.length > 0) {
								return as[0];
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public emo.fc.format.record.dos.DosRecord getDos() {
		return null;
	}
    
    public int getBuildCount(){
        return buildCount;
    }

	@Override
	public boolean buildFilePart(int sheetID) {
		// Only sheets listed in sheetIdIndexTab can be built. The background reader must finish
		// first so it does not share parser state with this call.
		if (sheetIdIndexTab != null && sheetIdIndexTab.get(sheetID) != null) {
			// 等待读取线程结束
			if (mSheetThread != null) {
				try {
					mSheetThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mSheetThread = null;
			}
			
			int index = (Integer) sheetIdIndexTab.get(sheetID);
			// isNotBuildArray marks sheets not yet built. A sheet is built at most once, and
			// buildCount rises even if the checks below then return false.
			if (isNotBuildArray == null || !isNotBuildArray[index]) {
				return false;
			} else {
				buildCount++;
				isNotBuildArray[index] = false;
			}
			String path_ = (String) sheetIdPathTab.get(sheetID);
			if (path_ == null || path_.length() <= 0) {
				return false;
			}
			sheet = (Sheet) workBook.getSheetVector().elementAt(index);
			if (sheet == null) {
				return false;
			}
			
			iSheet = sheet.getAuxSheet();				

			try {
				// 分步读取时，只读取请求的表单
				readSheet(path_, isOle);
				
				// 全部表单读完后读取数据透视表
				if (isBuildAll()) {
					readPivot();
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}	
			
			if (isBuildAll() && isRC) {
				workBook.setDoorsUnit(0, 1, 6, true);
			}
			
			workBook.setFCFlag(27);
			sheet.setRecoverFlag(false);
			
			// The first sheet built goes through recoverData; every later sheet is only adjusted
			// into the existing model.
			if (buildCount < 2) {
				sheet.recoverData(this);
			} else {
				adjustDataToSS(sheet);
			}
			
			workBook.registerSheetNameID(sheet);
			
			processSmartArt();
			
			// 是否分部读取结束
			if (!isBuildAll()) {
				workBook.setFCFlag(-1);
			}
			
			// The next sheet is read ahead on a background thread; the next call joins it before
			// going on.
			if (breakSheetReader) {
				mSheetThread = new SheetThread(path_);
				mSheetThread.start();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isBuildAll() {
		// With no tracking array, every sheet counts as built.
		if (isNotBuildArray != null) {
			for (int i = 0; i < isNotBuildArray.length; i++) {
				if (isNotBuildArray[i]) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public int getType() {
		return 0;
	}
	
    @Override
    public void buildDispos() {
        // 结束读取线程
        if (mSheetThread != null && mSheetThread.isReading) {
        	try {
        		Log.d("XLSXToSS", "------------------buildDispos-------mSheetThread.interrupt()----------------");
        		// interrupt alone may not stop the reader, so join waits for it before dispose
        		// clears the tables it reads.
        		mSheetThread.interrupt();
        		Log.d("XLSXToSS", "------------------buildDispos-------mSheetThread.join()----------------");
				mSheetThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	mSheetThread = null;
        }
        
        dispose();
		// dispose leaves these lookup tables in place, because buildFilePart still needs them
		// between sheets.
		if (sheetIdPathTab != null) {
			sheetIdPathTab.clear();
			sheetIdPathTab = null;
		}
		if (sheetIdIndexTab != null) {
			sheetIdIndexTab.clear();
			sheetIdIndexTab = null;
		}
		isNotBuildArray = null;
	}

	/**
	 * Returns a String for a plain item, or an Object[] with one {rPr, text} pair per run for rich
	 * text. Returns null when there is no child list and "" when there are no children.
	 */
	public Object processSi(Element siNode) {
		Object siElement;
		Element node = siNode.element("t");
		if (node != null) {
			siElement = getConvertStr(node.getText());
		} else {
			List rList = siNode.elements("r");
			// The array is sized by the number of r children, and m counts only r elements, so
			// every slot gets filled.
			Object rPr[] = new Object[rList.size()];
			List eles = siNode.elements();
			if (eles == null) {
				return null;
			}
			int eSize = eles.size();
			if(eSize == 0){
				return "";	
			}
			int m = 0;
			for (int i = 0; i < eSize; i++) {
				// 增加对文本节点的过滤
				thisLoop: {
					Object o = eles.get(i);
					if (!(o instanceof Element)) {
						// Breaking out of the labeled block skips this child, like continue.
						break thisLoop;
					}
					Element e = (Element) o;
					String localName_ = e.getName();
					if (!"r".equalsIgnoreCase(localName_)) {
						break thisLoop;
					}
					List ele = e.elements();
					if (ele == null) {
						break thisLoop;
					}
					Object[] t = new Object[2];
					int cnt = ele.size();
					for (int j = 0; j < cnt; j++) {
						Object e2 = ele.get(j);
						// 过滤掉节点里的文本
						if (e2 instanceof Element) {
							String name = ((Element) e2).getName();
							if ("rPr".equalsIgnoreCase(name)) {
								t[0] = (Element) e2;
							} else if ("t".equalsIgnoreCase(name)) {
								t[1] = getConvertStr(((Element) e2).getText());
							}
						}
					}
					rPr[m] = t;
					m++;
				}
			}
			siElement = rPr;
		}
		return siElement;
	}
}
