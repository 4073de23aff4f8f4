package emo.wp.model;

import android.util.Log;

import app.content.ContentHolder;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.autosave.BinderFile;
import app.doc.util.ShortTableSearch;
import app.solid.SolidLinkUtils;
import app.solid.PinYinInfo;
import app.util.ErrorLogger;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.simpletext.view.DocAttrs;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.RangeLinkable;
import emo.table.model.copy.FTClipInfo;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.list.BNUtility;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class WPClipItemInfo implements DoorsAttribute, Serializable, DocumentMetadata, ContentHolder {

    private static final long serialVersionUID = -8933283491388494226L;
    private static final boolean isDebug = false;
    private static final int ISTEXT = 0;
    private static final int ISFT = 1;
    private static final int TYPE_INT_ARRAYT = 1;
    private static final int TYPE_INT_ARRAY = 9;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_STRING = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_IMAGE = 6;
    private static final int TYPE_TEXT = 5;
    private static final int TYPE_SHORT = 7;
    private static final int TYPE_LONG_ARRAYT = 8;
    private static final int TYPE_LONG_ARRAY = 10;
    private static final int TYPE_DOUBLE_ARRAY = 0xb;
    private static final int INITIAL_ARRAY_CAPACITY = 4096;

    private ArrayList<Integer> basedStyleList;
    private ArrayList<long[]> bookmarksedlist;
    private transient boolean canMerge;
    private WPClipItemInfo child;
    private int colorSchemeSheetID;
    private String[] commentAbbAuthor;
    private String[] commentAuthor;
    private transient long commentCharLength;
    private WPClipItemInfo[] commentNodes;
    private int[] commentNodesC;
    private long[][] commentPostionOffs;
    private int[][] contentRoots;
    private int copyFucFlag;
    private transient int[] copyOffsetIDs;
    private long[][] equPos;
    private boolean extraEquPlace;
    private int falgs;
    private Vector fieldVec;
    private ArrayList<long[]> fieldsmedlist;
    private HashMap<String, Integer> formFieldHash;
    private ArrayList<long[]> formFieldOffs;
    private int[][] funcRoots;
    private boolean hasFormField;
    private ArrayList<int[]> hiddenLists;
    private transient ArrayList<Integer> hyperlinkCols;
    private transient ArrayList<Long> hyperlinkCopys;
    private transient ArrayList<Long> hyperlinkLens;
    public String imagefile;
    private boolean isCopylastSec;
    private transient boolean isPasteSpecailPara;
    private transient boolean isPasteinSrcCopyDoc;
    private boolean lastCopyDataisPara;
    private transient int[] lastpara;
    private long length;
    private transient ArrayList<Integer> linkAddressCols;
    private transient Vector<RangeLinkable> linkObjs;
    public int[] listIndex;
    private transient ArrayList<Object> listobjs;
    private HashMap<int[], String> listsmap;
    private transient Bookmark mark;
    private WPClipItemInfo next;
    public long[] noFieldRanges;
    private long[] notePositionsoffs;
    private int[] notesposid;
    private long offset;
    public int[] oldLayers;
    private WPClipItemInfo parent;
    private transient int partTableMergerCell;
    private transient PasteState pasteState;
    private transient ArrayList<Integer> pastelinkPositionsoffs;
    private transient long[] selectionArray;
    private long[] separatedTextLengths;
    private long[] separatedTextOffsets;
    public transient ShapeObject sobj;
    private Hashtable solidLocationPointTable;
    private ArrayList<Integer> styleListIndex;
    private ArrayList<Integer> styleListNewIndex;
    private ArrayList<String> styleNameList;
    private ArrayList<Integer> styleTypeList;
    private ArrayList<Integer> stylecolList;
    private transient int stylerefCharLength;
    private Vector tempListObj;
    private ArrayList textAndFtList;
    public boolean textFrameSelect;
    private WPClipItemInfo[] textObjectNodes;
    private int[] textObjectNodesC;
    private Hashtable trackTable;
    private transient long trackerRemovedLength;
    private int lastParabaseStyle = -1;
    private byte[] forCompatible = null;
    private int ownC = -1;
    private int parC = -1;
    private int childC = -1;
    private int nextC = -1;
    private float defaultTabstop = -1.0F;
    private int colorSchemecol = -1;
    private ArrayList<Integer> leaveStyleList = new ArrayList<Integer>();
    private transient long pasteoffset = -1L;
    private transient DoorsWorkbook clipBinder;
    private short area;
    private int sheetID;
    private int auxSheetID;
    private String fileName;
    private int apptype;
    private int srcDochashCode;
    private boolean isTrackRevisions;
    private int contentType;
    private int sheetAppType;

    /**
     * Paragraph state recorded for pasting.
     */
    private static class PasteState {
        public transient boolean onlyOneParaOrBlankDoc;
        public transient boolean blankSection;
        public transient boolean hasHF;
        public transient boolean lastSection;
        public ArrayList<Integer> newBasedStyleList;
    }

    public WPClipItemInfo() {
    }

    public WPClipItemInfo(DoorsWorkbook clipBinder) {
        this.clipBinder = clipBinder;
        area = 111;
    }

    public WPClipItemInfo(short area, DoorsWorkbook clipBinder, Document2 document) {
        this.clipBinder = clipBinder;
        this.area = area;
        this.sheetID = document.getSysSheet().getID();
        this.auxSheetID = document.getAuxSheet().getID();
        this.fileName = document.getSysSheet().getParent().getAuthor();
        int type = document.getContentType();
        this.apptype = TextControl.isSheetType(type) ? 2 :
                (TextControl.isPresentationType(type) || type == 12 ? 1 : 0);
        this.srcDochashCode = System.identityHashCode(document);
        this.isTrackRevisions = document.isTrackRevisions();
        this.contentType = type;
        this.sheetAppType = document.getSysSheet().getAppType();
    }

    /**
     * Appends a one-element header {index} followed by the given roots.
     */
    private int[][] addGivenRootData(int[][] data, int[][] givenData,
            int index) {
        setCopyFucFlag(true, index);
        if (null == givenData || 0 == givenData.length) return data;
        int oldLenth = null == data ? 0 : data.length;
        int[][] reData = new int[oldLenth + 1 + givenData.length][];
        int i = 0;
        for (; null != data && i < data.length; i++) {
            reData[i] = data[i];
        }
        reData[i++] = new int[] { index };

        for (int j = i; j < reData.length; j++) {
            reData[j] = givenData[j - 1 - oldLenth];
        }
        return reData;
    }

    private static int[] getKey(HashMap listsmap, int sheetID2, int para, int pos) {
        Set<int[]> key = listsmap.keySet();
        for (int[] keyElement : key) {
            if (keyElement[1] == para && keyElement[0] == sheetID2
                    && keyElement[2] == pos) {
                return keyElement;
            }
        }
        return null;
    }

    private static boolean isContain(ArrayList<int[]> list, int sheetId, int para, int pos) {
        for (int[] item : list) {
            if (item[1] == para && item[2] == pos && item[0] == sheetId) {
                return true;
            }
        }
        return false;
    }

    public static void collectFTStringInfo(Document2 document,
                                          DoorsSheet proDs, Table pt,
                                          DoorsSheet templeDs, Table tpt, ArrayList<int[]> hiddenList,
                HashMap<int[], String> listsmap, DocAttrs view) {
        collectFTStringInfo(document, proDs, pt,
                templeDs, tpt, hiddenList, listsmap, view, 0, 0);
    }

    public static void collectFTStringInfo(Document2 document,
                                          DoorsSheet proDs, Table pt,
                                          DoorsSheet templeDs, Table tpt, ArrayList<int[]> hiddenList,
                HashMap<int[], String> listsmap, DocAttrs view, int index,
            int index2) {
        if (null == pt || null == tpt) {
            return;
        }

        WPStyleManager attributeStyleManager = (WPStyleManager) document.getAttributeStyleManager();
        int startRow = pt.getStartRow() + index;
        int endRow = pt.getEndRow() - index2;
        int startCol = pt.getStartCol();
        int endCol = pt.getEndCol();
        int auxTable = pt.getSheetID();
        int dsID = tpt.getSheetID();
        DoorsSheet ds = proDs.getParent().getDoorsSheet(auxTable);
        DoorsSheet paraSheet = proDs.getParent().getDoorsSheet(auxTable + 100000);
        DoorsSheet tds = templeDs.getParent().getDoorsSheet(dsID);
        DoorsSheet tparaSheet = templeDs.getParent().getDoorsSheet(dsID + 100000);
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                Object obj = TableUtils.getCellElement((Worksheet) ds, row, col);
                Object obj2 = TableUtils.getCellElement(
						(Worksheet) tds, row - index, col);
                if (obj == null || !(obj instanceof ComposeElement)) {
                    continue;
                }
                ComposeElement cpe = (ComposeElement) obj;
                ComposeElement cpetemp = (ComposeElement) obj2;
                int startParaRow = cpe.getStartParaRow(null);
                int endParaRow = cpe.getEndParaRow(null);
                int dstParaRow = cpetemp.getStartParaRow(null);
                for (; startParaRow < endParaRow; startParaRow++) {
                    ParagraphElement para = (ParagraphElement) ElementUtil.getElement(paraSheet, startParaRow,
                            0);
                    ParagraphElement dstPara = (ParagraphElement) ElementUtil.getElement(tparaSheet, dstParaRow,
                            0);
                    int ftPosition = ShortTableSearch.findValue(para
                            .getOtherAttr(), 16048);
                    int dstFtPosition = ShortTableSearch.findValue(dstPara
                            .getOtherAttr(), 16048);
                    Table subTable = (Table) proDs.getCellObject(
                            89, ftPosition);
                    Table dstTable = (Table) templeDs.getCellObject(
                            89, dstFtPosition);
                    if (subTable != null) {
                        collectFTStringInfo(document, proDs, subTable, templeDs,
                                dstTable, hiddenList, listsmap, view);
                    } else {
                        int showBNIndex = attributeStyleManager.getShowBNIndex(para);
                        byte bnLevel = attributeStyleManager.getBNLevel(para);
                        if (SolidLinkUtils.hasSolidAtSlot(document, showBNIndex, bnLevel)
                                && !attributeStyleManager.isHideBulletNumber(para)
                                && !BNUtility.isInPG(document.getContentType())) {
                            Object str = BNUtility.getListText(document, showBNIndex, bnLevel,
                                    attributeStyleManager.getParaListSequences(para, bnLevel), true);
                            if (str instanceof String) {
                                listsmap.put(new int[] { tparaSheet.getID(),
                                        dstParaRow, 0 }, (String) str);
                            }
                        }

                        int count = ElementUtil.getColumnCount(paraSheet, startParaRow);
                        for (int poor = 0; poor < count; poor++) {
                            Object obk = ElementUtil.getElement(paraSheet, startParaRow, poor + 1);
                            if (obk instanceof Text) {
                                if (attributeStyleManager.isHiddenForView((Text) obk, para, view,
                                        true)) {
                                    hiddenList.add(new int[] { tparaSheet.getID(),
                                            dstParaRow, poor + 1 });
                                    Text dstText = (Text) tparaSheet.getCellObject(dstParaRow, poor + 1);
                                }
                            }
                        }
                    }
                    dstParaRow++;
                }
            }
        }
    }

    public static int[][] convertCliptoData(ArrayList<Integer> in, int auxsheetid,int type) {
        if(in.size()<1)return null;
        int[][] out = new int[in.size()/3][7];
        int or = 0;
        for(int i=0;i<out.length;i++){
            for(int j=0;j<out[i].length;j++){
                if(j==0){
                    out[i][j] = type;
                }else if(j==1||j==3||j==4){
                    if(or<in.size()){
                        out[i][j] = in.get(or);
                        or++;
                    }else
                        out[i][j] = -1;
                }else if(j==2){
                    out[i][j] = auxsheetid;
                }else{
                    out[i][j] = -1;
                }
            }
        }
        return out;
    }

    /**
     * Replaces control characters of the copied text with plain-text equivalents.
     */
    private static StringBuffer convertStringBuffer(StringBuffer buffer) {
        for (int i = buffer.length() - 1; i >= 0; i--) {
            char ch = buffer.charAt(i);
            if (ch <= '\u0013' && ch != '\n' && ch != '\t') {
                buffer.deleteCharAt(i);
                if (ch == '\r' || ch == '\u000b') {
                    buffer.insert(i, '\n');
                } else if (ch == '\u000f') {
                    buffer.insert(i, '\f');
                } else if (ch == '\u0002') {
                    buffer.insert(i, ' ');
                }
            }
        }
        return buffer;
    }

    public static String getCommentString(DoorsWorkbook proModel, WPClipItemInfo info) {
        if (info.isSingleCopyWorKTable() || info.isSingleCopyLinkRange() || info.isSingleCopyAutoShape()) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int[][] origin = null;
        ArrayList textAndFtList = info.textAndFtList;
        if (textAndFtList != null) {
            int count = textAndFtList.size();
            for (int i = 0; i < count; i++) {
                Object content = info.textAndFtList.get(i);
                if (content instanceof int[][]) {
                    origin = info.arrayUnit(origin, (int[][]) content);
                }
            }
        }
        if (origin != null && origin.length > 0) {
            addText(proModel, origin, info, buffer, -1);
            if (buffer.length() > 1) {
                char lastChar = buffer.charAt(buffer.length() - 1);
                if (lastChar != '\n' && lastChar != '\r' && lastChar != '\u000b' && lastChar != '\u000f'
                        && lastChar != '\f') {
                    buffer.append('\n');
                }
            }
        }
        StringBuffer result = convertStringBuffer(buffer);
        if (result.length() == 0) {
            return null;
        }
        return result.toString();
    }

    public static String toString1(ClipItem item) {
        return toString1(item, -1);
    }

    public static String toString1(ClipItem item, int maxLength) {
        ContentHolder assistant = item.getAssistant();
        if (!(assistant instanceof WPClipItemInfo)) {
            if (assistant instanceof FTClipInfo) {
                return (String) assistant.getContent(28, item);
            }
            return "";
        }
        if (item.getDataBinder() == null) {
            return "";
        }
        WPClipItemInfo info = (WPClipItemInfo) item.getAssistant();
        if (info.isSingleCopyWorKTable() || info.isSingleCopyLinkRange() || info.isSingleCopyAutoShape()) {
            return null;
        }
        int childCount = info.getChildCount();
        StringBuffer buffer = new StringBuffer();
        for (int c = 0; c < childCount; c++) {
            WPClipItemInfo childInfo = (WPClipItemInfo) info.getChildInfo(c);
            int[][] origin = null;
            ArrayList textAndFtList = childInfo.textAndFtList;
            if (textAndFtList != null) {
                int count = textAndFtList.size();
                for (int i = 0; i < count; i++) {
                    Object content = childInfo.textAndFtList.get(i);
                    if (content instanceof int[][]) {
                        origin = childInfo.arrayUnit(origin, (int[][]) content);
                    }
                }
            }
            if (origin != null && origin.length > 0) {
                addText(item.getDataBinder(), origin, childInfo, buffer, maxLength);
                if (childCount > 1 && c != childCount - 1 && buffer.length() > 1) {
                    char lastChar = buffer.charAt(buffer.length() - 1);
                    if (lastChar != '\n' && lastChar != '\r' && lastChar != '\u000b' && lastChar != '\u000f'
                            && lastChar != '\f') {
                        buffer.append('\n');
                    }
                }
            }
        }
        StringBuffer result = convertStringBuffer(buffer);
        if (result.length() == 0) {
            return null;
        }
        return maxLength > 0 && result.length() > maxLength ? result.substring(0, maxLength) : result.toString();
    }

    /**
     * Collects the plain text of the given roots; a single 0x08 character becomes a space.
     */
    private static void addText(DoorsWorkbook proModel, int[][] orgin,WPClipItemInfo info,StringBuffer sb,int maxLenth){

        ArrayList hiddenList = info.hiddenLists;
        HashMap listsmap = info.listsmap;
        StringBuffer buffer = sb;
        int tsbstart = -1;
        String listText = null;
        int textCount = 0;
        HashMap formFieldHash = info.formFieldHash;
        boolean hasFormField = (null != formFieldHash && !formFieldHash.isEmpty());

        SharedAttrLib pattr = proModel.getSharedAttrLib();

        for(int q = 0;q<orgin.length;q++){
            Object obj = info.getRootObject(proModel, orgin[q][2], orgin[q][0], orgin[q][3], orgin[q][4]);
            DoorsSheet auxSheet = proModel.getDoorsSheet(orgin[q][2]).getAuxSheet();
            if(obj instanceof ParagraphElement){
                // insert the list text of the previous paragraph once it has text
                if (tsbstart!=-1&&textCount!=0&&null!=listText) {
                    buffer.insert(tsbstart, listText);
                }
                int formulaObj = ShortTableSearch.findValue(
                        ((ParagraphElement)obj).getOtherAttr(), 16048);
                if (formulaObj >= 0) {
                    Table t = (Table)auxSheet.getCellObject(89, formulaObj);
                    if (t != null) {
                        addFTModelString(proModel, t, info, buffer);
                    }
                    listText = null;
                    tsbstart = -1;
                }
                else if(listsmap!=null){
                    listText = (String) listsmap.get(getKey(listsmap, orgin[q][2],orgin[q][3], orgin[q][4]));
                    if(listText!=null){
                        tsbstart = buffer.length();
                    }else {
                        listText = null;
                        tsbstart = -1;
                    }
                }else {
                    listText = null;
                    tsbstart = -1;
                }
                textCount = 0;
            }else if(obj instanceof Text){
                Text textObj = (Text)obj;
                boolean isTrackRevision = false;
                if (info.isTrackRevisions) {
                	isTrackRevision = TrackRevisionUtil
            				.hasRevisionOfType(proModel.getSharedAttrLib(), 
            						textObj,
            						2);
                }

                if(isTrackRevision) {
                    // deleted revisions are not copied
                    continue;
                }
                if( textObj.getChars() != null && textObj.getChars().length == 1 && textObj.getChars()[0] == '\b') {
                    buffer.append(' ');
                }

                if(hiddenList!=null&&isContain(hiddenList, orgin[q][2], orgin[q][3], orgin[q][4])){
                    continue;
                }
                char[] textChar = textObj.getChars();
                short[] attr = textObj.getOtherAttr();
                int index = ShortTableSearch
                .findValue(attr, 16043);

                int pinyin = ShortTableSearch.findValue(attr, 32733);
                boolean isFormField = hasFormField && (0x1 == (index&1)) && (0x2 != (index&2));
                if (!(info.getCopyLength()==1 && textChar.length==1 && textChar[0]=='\u0002') )  {
                    if(isFormField){
                        Object fieldIndex = formFieldHash.get(String.valueOf(orgin[q][3])+","+orgin[q][4]);
                        int obj2 = (fieldIndex==null)?-1:(Integer) fieldIndex;
                        Field field = null;
                        if (-1!=obj2) {
                            field = (Field)auxSheet.getCellObject(64, obj2);
                        }
                        buffer.append(textChar);
                    }else if (pinyin >= 0){
                        buffer.append(textChar);
                        PinYinInfo pyinfo = (PinYinInfo) auxSheet.getCellObject(33, pinyin);
                        String py = "(" + pyinfo.getPinyin() + ")";
                        buffer.append(py);
                    }else{
                        boolean isUpper = (ShortTableSearch.findValue(
                                pattr.getAttributes(268435470, textObj.getAttrsID()), -295) > 0);
                        if(isUpper) {
                            char[] newChars = textChar.clone();
                            int len = newChars.length;
                            for(int i = 0; i < len; i ++) {
                                newChars[i] = TextUtils2.toUpperChar(newChars[i]);
                            }
                            buffer.append(newChars);

                        } else {
                            buffer.append(textChar);
                        }
                    }

                }

                textCount ++;
            }

            if(maxLenth>0&&buffer.length()>maxLenth){
                if (tsbstart!=-1&&textCount!=0&&null!=listText) {
                    buffer.insert(tsbstart, listText);
                }
                return;
            }
        }
        if (tsbstart!=-1&&textCount!=0&&null!=listText) {
            buffer.insert(tsbstart, listText);
        }
    }

    private static void addFTModelString(DoorsWorkbook doorsAttr, Table t,
			WPClipItemInfo objcInfo, StringBuffer buffer) {

        ArrayList hiddenList = objcInfo.hiddenLists;
        HashMap listsMap = objcInfo.listsmap;

		int rStart = t.getStartRow();
		int rEnd = t.getEndRow();
		int cStart = t.getStartCol();
		int cEnd = t.getEndCol();

		int auxsheet = t.getSheetID();
		DoorsSheet ds = objcInfo.getClipBinder().getDoorsSheet(auxsheet);
		DoorsSheet ds1 = objcInfo.getClipBinder().getDoorsSheet(auxsheet + 100000);
		DoorsSheet ds5 = objcInfo.getClipBinder().getDoorsSheet(ds1.getParentDoorsData().getSheetID());

		for (; rStart <= rEnd; rStart++) {
			int textLength = 0;
			for (int j = cStart; j <= cEnd; j++) {
				Object cell = TableUtils.getCellElement((Worksheet) ds, rStart, j);
				if (cell == null || !(cell instanceof ComposeElement)) {
					continue;
				}
				if (textLength == 1 || (j != cStart && j != cEnd)) {
					buffer.append('\t');
				}
				ComposeElement cpe = (ComposeElement) cell;
				int start = cpe.getStartParaRow(null);
				int end = cpe.getEndParaRow(null);
				int tStart = -1;
				textLength = 0;
				int tEnd = 0;
				String listTxt = null;
				for (; start < end; start++) {
					ParagraphElement para = (ParagraphElement) ElementUtil.getElement(ds1, start, 0);
					if (tStart != -1 && tEnd != 0 && null != listTxt) {
						buffer.insert(tStart, listTxt);
					}
					int ftPosition = ShortTableSearch.findValue(para.getOtherAttr(), 16048);
					if (ftPosition >= 0) {
						Table tt = (Table) ds5.getCellObject(89, ftPosition);
						if (tt != null) {
							addFTModelString(doorsAttr, tt, objcInfo, buffer);
						}
						listTxt = null;
						tStart = -1;
						tEnd = 0;
						continue;
					}

					if (null != listsMap && (listTxt = (String) listsMap.get(getKey(listsMap, ds1.getID(), start, 0))) != null) {
						tStart = buffer.length();
					} else {
						tStart = -1;
						listTxt = null;
					}
					int textObjectsCount = ElementUtil.getColumnCount(ds1, start);
					tEnd = 0;
					for (int poor = 0; poor < textObjectsCount; poor++) {
						Object obj = ElementUtil.getElement(ds1, start, poor + 1);
						if (!(obj instanceof Text))
							continue;
						if (hiddenList != null && isContain(hiddenList, ds1.getID(), start, poor + 1)) {
							continue;
						}
						Text t2 = (Text) obj;
						char[] c = t2.getChars();
						buffer.append(c);
						tEnd++;
						textLength += c.length;
						if (buffer.length() >= 1) {
							char lastChar = buffer.charAt(buffer.length() - 1);
							if (lastChar == '\r') {
								buffer.deleteCharAt(buffer.length() - 1);
								buffer.append('\n');
							}
						}
					}
				}
				if (tStart != -1 && tEnd != 0 && null != listTxt) {
					buffer.insert(tStart, listTxt);
				}
				if (j < cEnd) {
					if (buffer.length() < 1) {
						continue;
					}
					char charat = buffer.charAt(buffer.length() - 1);
					if (charat == '\n' || charat == '\r') {
						buffer.deleteCharAt(buffer.length() - 1);
                    }
                }
            }
        }
    }

    private long[] arrayGrow(long[] data) {
        if (data == null) {
            return new long[1];
        }
        long[] grown = new long[data.length + 1];
        System.arraycopy(data, 0, grown, 0, data.length);
        return grown;
    }

    /**
     * Removes the group with the given header value.
     */
    private int[][] arrayRemove(int[][] order,int val){
        if(null == order){
            return null;
        }
        ArrayList<int[]> list = new ArrayList<int[]>();
        boolean flag = false;
        for(int i=0;i<order.length;++i){
            if(order[i].length < 7 && order[i][0] == val){
                    flag = true;
            }else if(order[i].length < 7 && order[i][0] != val){
                flag = false;
            }
            if(!flag){
                list.add(order[i]);
            }

        }
        int[][] end = list.toArray(new int[0][0]);

        return end;
    }

    /**
     * Joins two arrays.
     */
    private int[][] arrayUnit(int[][] s,int[][] d){
        if (null==s)
        {
            return d;
        }
        if (null==d) {
            return s;
        }
        int[][] out = new int[s.length+d.length][];
        System.arraycopy(s, 0, out, 0, s.length);
        System.arraycopy(d, 0, out, s.length, d.length);
        return out;
    }

    public void addSectionRoots(int[][] data) {
        if (data != null) {
            this.setFlag(8, true);
        }
        this.contentRoots = data;
    }

    @Override
    public void addBookMarkRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 0);
    }

    @Override
    public void addFieldRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 4);
    }

    public void addGivenFuncsRoots(int[][] ids, int index) {
        funcRoots = addGivenRootData(funcRoots, ids, index);
    }

    @Override
    public void addListRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 5);
    }

    @Override
    public void addListObjs(ArrayList<Object> listobjs) {
        this.listobjs = listobjs;
    }

    @Override
    public void addWorkTableRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 20);
    }

    public void addPGWorkTableRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, -17);
    }

    @Override
    public void addHyperlinkRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 18);
    }

    @Override
    public void addAutoshapeRoots(int[][] ids) {
        funcRoots = addGivenRootData(funcRoots, ids, 2);
    }

    /**
     * Marks the copied content as containing the given kind of object.
     */
    @Override
    public void setCopyFucFlag(boolean flag, int index){
        if(index < 0)return;
        int mask = ~(1 << index);
        copyFucFlag = flag ? (copyFucFlag|(1 << index)) : (copyFucFlag & mask);
    }

    @Override
    public boolean isCopyFucFlag(int index){
        return copyFucFlag == (copyFucFlag |(1 << index));
    }

    private boolean getFlag(int index) {
        return falgs == (falgs | (1 << index));
    }

    @Override
    public void setFlag(int index, boolean flag) {
        falgs = flag ? (falgs | (1 << index)) : (falgs & ~(1 << index));
    }

    boolean isCanMerge() {
		return canMerge;
	}
	void setMergeTable(boolean merge) {
		this.canMerge = merge;
	}

    @Override
    public DoorsAttribute clone(DoorsSheet ds0, int index, DoorsSheet ds,
            int SheetID, int appArea) {
        return null;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public void adjustAfterOpen(DoorsSheet ds, int sheetOffset, int newOffset) {
    }

    @Override
    public void adjustAfterSave(DoorsSheet ds, int sheetOffset, int newOffset) {
    }

    @Override
    public void adjustBeforeSave(DoorsSheet ds, int sheetOffset, int newOffset) {
    }

    @Override
    public int getColorSchemecol() {
        return colorSchemecol;
    }

    @Override
    public ArrayList<Integer> getBasedStyleList() {
        if(basedStyleList==null){
            basedStyleList = new ArrayList<Integer>();
        }
        return basedStyleList;
    }
    public float getDefaultTabstop(){
        return defaultTabstop;
    }

    public int getOwnCol() {
        return ownC;
    }

    public int getNextCol() {
        return nextC;
    }

    public int getChildCol() {
        return childC;
    }

    public void setDefaultTabstop(float tabStop){
        defaultTabstop = tabStop;
    }
    public void setBasedStyleList(ArrayList<Integer> basedStyleList) {
        this.basedStyleList = basedStyleList;
    }
    public void setColorSchemecol(int colorSchemecol, int sheetid) {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.area == 111) {
                    next.setColorSchemecol(colorSchemecol, sheetid);
                }
                next = next.getNextInfo();
            }
        }
        this.colorSchemecol = colorSchemecol;
        this.colorSchemeSheetID = sheetid;
    }
    public void setOwnCol(int col) {
        this.ownC = col;
    }

    public void setNextCol(int col) {
        this.nextC = col;
    }

    public void setChildCol(int col) {
        this.childC = col;
    }

    public int getParCol() {
        return parC;
    }
    
    public void setParCol(int col) {
        this.parC = col;
    }
    
    @Override
    public ArrayList<Integer> getStylecolList() {
        if(this.stylecolList==null){
            this.stylecolList = new ArrayList<Integer>();
        }
             return this.stylecolList;
    }

    public ArrayList<Integer> getLeaveStyleList() {
        if(this.leaveStyleList==null){
            this.leaveStyleList = new ArrayList<Integer>();
        }
        return leaveStyleList;
    }

    public ArrayList<Integer> getStyleTypeList() {
        if(styleTypeList==null){
            styleTypeList = new ArrayList<Integer>();
        }
        return this.styleTypeList;
    }

    public void setStylecolList(ArrayList<Integer> stylecolList) {
        this.stylecolList = stylecolList;
    }

    public void setLeaveStyleList(ArrayList<Integer> leaveStyleList) {
        this.leaveStyleList = leaveStyleList;
    }

    public void setStyleTypeList(ArrayList<Integer> styleTypeList) {
        this.styleTypeList = styleTypeList;
    }

    @Override
    public ArrayList<Integer> getStyleListIndex() {
        if (this.styleListIndex == null) {
        	this.styleListIndex = new ArrayList<Integer>();
        }
    	return this.styleListIndex;
    }

    public void setStyleListIndex(ArrayList<Integer> styleListIndex) {
        this.styleListIndex = styleListIndex;
    }
    @Override
    public ArrayList<Integer> getStyleListNewIndex() {
        if(this.styleListNewIndex==null){
            this.styleListNewIndex = new ArrayList<Integer>();
        }
             return styleListNewIndex;
    }
    public void setStyleListNewIndex(ArrayList<Integer> list){
        this.styleListNewIndex = list;
    }

    protected void setPartTableMergerCellLength(int cellChg) {
    	partTableMergerCell = cellChg;
	}
    
    @Override
    public String[] getCommentAbbAuthor() {
		return commentAbbAuthor;
	}

	@Override
	public void setCommentAbbAuthor(String[] commentAbbAuthor) {
		this.commentAbbAuthor = commentAbbAuthor;
	}

	@Override
	public String[] getCommentAuthor() {
		return commentAuthor;
	}

	@Override
	public void setCommentAuthor(String[] commentAuthor) {
		this.commentAuthor = commentAuthor;
	}

	@Override
	public long[][] getCommentPostionOffs() {
         return commentPostionOffs;
     }

	@Override
	public void setCommentPostionOffs(long[][] commentPostionOffs) {
         setCopyFucFlag(true, 3);
         this.commentPostionOffs = commentPostionOffs;
     }

	@Override
	public void addCommentRoots(int[][] data) {
        this.funcRoots = addGivenRootData(funcRoots, data, 3);
    }
    
    @Override
    public int[][] getCommentRoots() {
    	 return getGivenFuncRootData(funcRoots, 3);
    }
    
    public int[][] getGivenFuncsRoots(int index){
    	return getGivenFuncRootData(funcRoots, index);
    }
    
    /**
     * Returns the roots that follow the header {type} up to the next header.
     */
    private int[][] getGivenFuncRootData(int[][] valuess, int type) {
    	if(valuess == null)return null;
    	int count=0;
    	int head = -1;
    	int tail = 0;
    	for (int i = 0; i < valuess.length; i++) {
    		if(valuess[i].length == 1 && valuess[i][0] == type){
    			head= i;
    		}else if(head >= 0 && ( valuess[i].length == 1 || i == valuess.length - 1 || valuess[i].length == 2)){
    			tail = i;
    			break;
    		}
		}
		tail = tail - head - (tail == valuess.length - 1 ? 0 : 1);
		if(tail <= 0){
			return null;
		}else {
        	int[][] newValuess = new int[tail][];
        	for (int j = head + 1;count<newValuess.length; j++) {
    			newValuess[count] = valuess[j];
    			count++;
    		}
        	return newValuess;
		}
	}
    
    public int[][] getNormalRoots(){
        if(this.area != 111){
            return null;
        }
        ArrayList<int[]> list = new ArrayList<int[]>();
        int[][] data = this.arrayRemove(funcRoots, 3);
        for(int i=0;data != null && i<data.length;++i){
            if(data[i].length == 7){
                list.add(data[i]);
            }
        }
        if(this.contentRoots == null&&this.getSeparatedCount()==0){
            int[][] end = new int[list.size()][];
            list.toArray(end);
            return end;
        }else{
            int count = textAndFtList == null ? 0 : textAndFtList.size();
            int [][] origin = null;
            for(int i=0;i<count;++i){
                Object content = textAndFtList.get(i);
                if(content instanceof int[][]){
                    origin = arrayUnit(origin, (int[][])content);
                }
            }
            if(origin == null){
                return null;
            }else{
                int[][] end = new int[origin.length+list.size()][];
                System.arraycopy(origin, 0, end, 0, origin.length);
                if(list.size() != 0){
                    int len = list.size();
                    int[][] data2 = new int[len][];
                    list.toArray(data2);
                    System.arraycopy(data2, 0, end, origin.length,len);
                }
                return end;
            }
        }
    }
    
    @Override
    public void addCommentTextObjectNodes(DocumentMetadata[] nodes){
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            ((WPClipItemInfo) nodes[i]).setParent(this);
        }
        this.commentNodes = (WPClipItemInfo[]) nodes;
    }
    
    @Override
    public WPClipItemInfo[] getCommentTextObjectNodes(){
        return this.commentNodes;
    }

    @Deprecated
    protected void addTextRoots(int[][] data){
        ErrorLogger.writeException(new Exception("error method"));
    }
    
    protected final int[][] getRoots(){
    	return this.contentRoots;
    }
    
    protected int[][] getNoteTextRoots() {
        return contentRoots;
    }

    protected int[][] getHFTextRoots() {
        return contentRoots;
    }

    protected void setHFTextRoots(int[][] newRoots) {
        this.contentRoots = newRoots;
    }

    final int[][] getFuncRoots() {
        return funcRoots;
    }

    public void appendChild(DocumentMetadata childInfo) {
        WPClipItemInfo ci=(WPClipItemInfo)childInfo;
        if ((ci==null)||(null== ci.contentRoots && null== ci.funcRoots && null==ci.textAndFtList && 0== ci.getChildCount()))
        {
            return ;
        }
        ci.setParent(this);

        WPClipItemInfo last=(WPClipItemInfo) getLastChild();
        if (last == null) {
            this.setChildInfo(ci);
        } else {
            last.setNextInfo(ci);
        }
        ci.setNextInfo(null);
        
    }

    private DocumentMetadata getLastChild() {
        WPClipItemInfo last = getChildInfo();
        while (last != null && last.getNextInfo() != null) {
            last = last.getNextInfo();
        }
        return last;
    }

    public StringBuffer appendStringBuffer(StringBuffer buffer) {
        int[][] origin = null;
        if (buffer == null) {
            return null;
        }
        ArrayList textAndFtList = this.textAndFtList;
        if (textAndFtList != null) {
            int count = textAndFtList.size();
            for (int i = 0; i < count; i++) {
                Object content = this.textAndFtList.get(i);
                if (content instanceof int[][]) {
                    origin = arrayUnit(origin, (int[][]) content);
                }
            }
        }
        if (origin != null && origin.length > 0) {
            addText(clipBinder, origin, this, buffer, -1);
        }
        return buffer;
    }
    
    @Override
    public boolean isHasTextProtected() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(14)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(14)) {
            return true;
        }
        return false;
    }   
    
    @Override
    public WPClipItemInfo getParent() {
        return this.parent;
    }

    public void setParent(WPClipItemInfo parent) {
        this.parent = parent;
    }
    
    @Override
    public int getInternalType() {
        return 17;
    }
    
    @Override
    public int getSharedAttrIndex() {
        return 0;
    }
    public boolean isTrackRevisions() {
        return isTrackRevisions;
    }
    public void setIsTrackRevisions(boolean isTrackRevisions) {
        if (area == 0) {
            WPClipItemInfo wpclip = getChildInfo();
            while (wpclip != null) {
                wpclip.isTrackRevisions = isTrackRevisions;
                WPClipItemInfo[] textNodes = wpclip.textObjectNodes;
                for (int i = 0; textNodes != null && i < textNodes.length; i++) {
                    textNodes[i].isTrackRevisions = isTrackRevisions;
                }
                wpclip = wpclip.getNextInfo();
            }
        } else {
            this.isTrackRevisions = isTrackRevisions;
            WPClipItemInfo[] textNodes =textObjectNodes;
            for (int i = 0; textNodes != null && i < textNodes.length; i++) {
                textNodes[i].isTrackRevisions = isTrackRevisions;
            }
        }
    }
    public long getDoorsObjectSize(int area) {
    	return 0;
    }
    @Override
    public int getDoorsObjectType() {
        return 17;
    }
    
	@Override
	public byte[] getBytes(DoorsSheet ds, int row) {
	    return null;
	}
	protected void setNoteTextRoots(int[][] newRoots){
	    this.contentRoots = newRoots;
	}
    public long adjustDOORSAddress(int AddressType,int sheetID,int column,int row,long modify){
        return 0;
    }

    public long readContentSciedu(BinderFile srcbf, DoorsSheet table) throws IOException {
        this.funcRoots = readIntArray(srcbf);
        this.area = srcbf.readShort();
        this.textAndFtList = (ArrayList)readArrayList_old(srcbf);
        this.separatedTextOffsets = readLongArray(srcbf);
        this.separatedTextLengths = readLongArray(srcbf);
        this.apptype = srcbf.readInt();
        this.basedStyleList = (ArrayList<Integer>)readArrayList_old(srcbf);
        this.stylecolList = (ArrayList<Integer>)readArrayList_old(srcbf);
        this.styleTypeList = (ArrayList<Integer>)readArrayList_old(srcbf);
        this.styleListIndex = (ArrayList<Integer>)readArrayList_old(srcbf);
        this.styleNameList = (ArrayList<String>)readArrayList_old(srcbf);
        
        lastParabaseStyle = srcbf.readInt();
        sheetID = srcbf.readInt();
        auxSheetID = srcbf.readInt();
        this.fileName = srcbf.readString();
        forCompatible = readCompatibleData(srcbf);
        unpackCompatibleData();
        if ((table.getParent().getMainSave().getFormat() & 0xFF)>= 0x03 && table.getParent().getMainSave().getFormat() > 0x1000) {
            int dataCount = srcbf.readInt();
            if(dataCount>0){
                equPos = new long[dataCount][];
                for(int i=0;i<dataCount;i++){
                    equPos[i] = readLongArray(srcbf);
                }
            }
            this.extraEquPlace = srcbf.readBoolean();
        }
        return 0;
    }
    
    public long readContent(BinderFile srcbf, long offset,DoorsSheet table,int auxSheetOffset,int newAddOffset) throws IOException {
        // older saved formats use the previous layout
        if ((table.getParent().getMainSave().getFormat() & 0xFF)< 0x05 || table.getParent().getMainSave().getFormat() <= 0x1000) {
            return readContentSciedu(srcbf, table);
        }
        this.contentRoots = (int[][])readArrayTwo(srcbf);
        this.funcRoots = (int[][])readArrayTwo(srcbf);
        this.area = srcbf.readShort();
        this.srcDochashCode = srcbf.readInt();
        textAndFtList =(ArrayList) readArrayList(srcbf);
        this.separatedTextOffsets = (long[])readArray(srcbf);
        this.separatedTextLengths = (long[])readArray(srcbf);
        this.apptype = srcbf.readInt();
        this.basedStyleList = (ArrayList<Integer>)readArrayList(srcbf);
        this.stylecolList = (ArrayList<Integer>)readArrayList(srcbf);
        this.styleTypeList = (ArrayList<Integer>)readArrayList(srcbf);
        this.styleListIndex = (ArrayList<Integer>)readArrayList(srcbf);
        this.styleListNewIndex = (ArrayList<Integer>)readArrayList(srcbf);
        this.styleNameList = (ArrayList<String>)readArrayList(srcbf);
        this.linkAddressCols = (ArrayList<Integer>)readArrayList(srcbf);
        this.pastelinkPositionsoffs = (ArrayList<Integer>)readArrayList(srcbf);
        lastParabaseStyle = srcbf.readInt();
        sheetID = srcbf.readInt();
        auxSheetID = srcbf.readInt();
        this.fileName = srcbf.readString();
        forCompatible = readCompatibleData(srcbf);
        unpackCompatibleData();
        
        isTrackRevisions = srcbf.readBoolean();

        parC = srcbf.readInt();
        ownC = srcbf.readInt();
        childC = srcbf.readInt();
        nextC = srcbf.readInt();
        this.textObjectNodesC = (int[])readArray(srcbf);
        this.commentNodesC = (int[])readArray(srcbf);
        isCopylastSec = srcbf.readBoolean();

        selectionArray = (long[])readArray(srcbf);
        this.length = srcbf.readLong();
        this.offset = srcbf.readLong();
        this.notePositionsoffs = (long[])readArray(srcbf);
        this.notesposid = (int[])readArray(srcbf);
        noFieldRanges = (long[])readArray(srcbf);
        srcbf.readInt();
        this.commentAuthor = (String[])readArray(srcbf);
        this.commentAbbAuthor = (String[])readArray(srcbf);
        this.commentPostionOffs = (long[][])readArrayTwo(srcbf);
        listIndex = (int[])readArray(srcbf);
        listobjs = (ArrayList)readArrayList(srcbf);
        sheetAppType = srcbf.readInt();
        isPasteSpecailPara = srcbf.readBoolean();
        trackerRemovedLength = srcbf.readLong();
        lastCopyDataisPara = srcbf.readBoolean();
        colorSchemecol = srcbf.readInt();
        colorSchemeSheetID = srcbf.readInt();
        falgs = srcbf.readInt();
        copyFucFlag = srcbf.readInt();
        pasteState = readPasteState(srcbf);
        trackTable = readHashtable(srcbf);
        solidLocationPointTable = readHashtable(srcbf);
        oldLayers = (int[])readArray(srcbf);
        bookmarksedlist = (ArrayList)readArrayList(srcbf);
        fieldsmedlist = (ArrayList)readArrayList(srcbf);
        contentType = srcbf.readInt();
        partTableMergerCell = srcbf.readInt();
        textFrameSelect = srcbf.readBoolean();
        hiddenLists = (ArrayList<int[]>)readArrayList(srcbf);
        listsmap = readHashMap(srcbf);
        if(table.getParent().getMainSave().getFormat()>=0x2009){
        	formFieldHash = readHashMap(srcbf);
        }
        int posLength = srcbf.readInt();
        if(posLength > 0){
            equPos = new long[posLength][];
            for(int i=0;i<equPos.length;i++){
                equPos[i] = (long[])readArray(srcbf);
            }
        }
        extraEquPlace = srcbf.readBoolean();
        if(table.getParent().getMainSave().getFormat()>=0x2009){
        	hasFormField = srcbf.readBoolean();
        }
        hyperlinkCols = (ArrayList<Integer>)readArrayList(srcbf);
        hyperlinkLens = (ArrayList<Long>)readArrayList(srcbf);
        hyperlinkCopys = (ArrayList<Long>)readArrayList(srcbf);
        defaultTabstop = srcbf.readFloat();

        return 0;
    }
    
    private Object readArrayTwo(BinderFile srcbf) throws IOException {
        int length = srcbf.readInt();
        if (length == -1) {
            return null;
        }
        int capacity = initialCapacity(length);
        Object obj = null;
        int type = srcbf.readInt();
        if (type == TYPE_INT_ARRAYT){
        	obj = new int[capacity][];
        }else if(type == TYPE_LONG_ARRAYT){
			obj = new long[capacity][];
        }
        for (int i = 0; i < length; i++) {
            if (obj != null) {
                obj = ensureCapacity(obj, i, length);
            }
            Object obj2 = null;
            int k = srcbf.readInt();
            if (k == -1) {
                continue;
            }
            int innerCapacity = initialCapacity(k);
            if (type == TYPE_INT_ARRAYT)
            {
                obj2 = new int[innerCapacity];
            }else if(type == TYPE_LONG_ARRAYT){
				obj2 = new long[innerCapacity];
            }
            for (int j = 0; j < k; j++) {
                if (obj2 != null) {
                    obj2 = ensureCapacity(obj2, j, k);
                }
                if (type == TYPE_INT_ARRAYT) {
                    ((int[]) obj2)[j] = srcbf.readInt();
                    ((int[][]) obj)[i] = (int[]) obj2;
                } else if(type == TYPE_LONG_ARRAYT){
					((long[]) obj2)[j] = srcbf.readLong();
					((long[][]) obj)[i] = (long[]) obj2;
                }

            }

        }
        return obj;
    }
    
    public long writeContent(BinderFile writeBuf, DoorsSheet ds,
			int auxDS, int offset) throws IOException {
        writeArrayTwo(writeBuf, contentRoots);
        writeArrayTwo(writeBuf, funcRoots);
        writeBuf.writeShort(area);
        writeBuf.writeInt(srcDochashCode);
        writeArrayList(writeBuf, textAndFtList);
        writeArray(writeBuf, separatedTextOffsets);
        writeArray(writeBuf, separatedTextLengths);
        writeBuf.writeInt(apptype);
        writeArrayList(writeBuf, basedStyleList);
        writeArrayList(writeBuf, stylecolList);
        writeArrayList(writeBuf, styleTypeList);
        writeArrayList(writeBuf, styleListIndex);
        writeArrayList(writeBuf, styleListNewIndex);
        writeArrayList(writeBuf, styleNameList);
        writeArrayList(writeBuf, linkAddressCols);
        writeArrayList(writeBuf, pastelinkPositionsoffs);
        writeBuf.writeInt(lastParabaseStyle);
        writeBuf.writeInt(sheetID);
        writeBuf.writeInt(auxSheetID);
        writeBuf.writeString(fileName);
        packCompatibleData();
        writeCompatibleData(writeBuf, forCompatible);

        writeBuf.writeBoolean(isTrackRevisions);
        writeBuf.writeInt(parC);
        writeBuf.writeInt(ownC);
        writeBuf.writeInt(childC);
        writeBuf.writeInt(nextC);
        writeArray(writeBuf, textObjectNodesC);
        writeArray(writeBuf, commentNodesC);
        writeBuf.writeBoolean(isCopylastSec);
        
        writeArray(writeBuf, selectionArray);
        writeBuf.writeLong(length);
        writeBuf.writeLong(this.offset);
		writeArray(writeBuf, notePositionsoffs);
        writeArray(writeBuf, notesposid);
        writeArray(writeBuf, noFieldRanges);
        writeBuf.writeInt(-1);
        writeArray(writeBuf, commentAuthor);
        writeArray(writeBuf, commentAbbAuthor);
        writeArrayTwo(writeBuf, commentPostionOffs);
        writeArray(writeBuf, listIndex);
        writeArrayList(writeBuf, listobjs);
        writeBuf.writeInt(sheetAppType);
        writeBuf.writeBoolean(isPasteSpecailPara);
        writeBuf.writeLong(trackerRemovedLength);
        writeBuf.writeBoolean(lastCopyDataisPara);
        writeBuf.writeInt(colorSchemecol);
        writeBuf.writeInt(colorSchemeSheetID);
        writeBuf.writeInt(falgs);
        writeBuf.writeInt(copyFucFlag);
        writePasteState(writeBuf, pasteState);
        writeHashtable(writeBuf, trackTable);
        writeHashtable(writeBuf, solidLocationPointTable);
        writeArray(writeBuf, oldLayers);
        writeArrayList(writeBuf, bookmarksedlist);
        writeArrayList(writeBuf, fieldsmedlist);
        writeBuf.writeInt(contentType);
        writeBuf.writeInt(partTableMergerCell);
        writeBuf.writeBoolean(textFrameSelect);
        writeArrayList(writeBuf, hiddenLists);
        writeHashMap(writeBuf, listsmap);
        writeHashMap(writeBuf, formFieldHash);
        if(equPos!=null){
            writeBuf.writeInt(equPos.length);
            for(int i=0;i<equPos.length;i++){
				writeArray(writeBuf, equPos[i]);
            }
        }else{
            writeBuf.writeInt(0);
        }
        writeBuf.writeBoolean(extraEquPlace);
        writeBuf.writeBoolean(hasFormField);
        writeArrayList(writeBuf, hyperlinkCols);
        writeArrayList(writeBuf, hyperlinkLens);
        writeArrayList(writeBuf, hyperlinkCopys);
        writeBuf.writeFloat(defaultTabstop);
        return 0;
    }
    
    @Override
    public void clear(DoorsSheet oldds, int SourceSheetID, int ContentLength) {
    }
    
	@Override
	public void prepareMove(DoorsSheet from, int SourceOffset, DoorsSheet to,
			int targetOffset, int length, int caches) {
	}
    
    public void refClone(DoorsSheet sheet, int length, DoorsWorkbook targetMainBinder, int targetSheetOffset) {

    }

    private void packCompatibleData(){
        forCompatible = new byte[4];
        forCompatible[0] = (byte)(copyFucFlag>>24);
        forCompatible[1] = (byte)(copyFucFlag>>16);
        forCompatible[2] = (byte)(copyFucFlag>>8);
        forCompatible[3] = (byte)(copyFucFlag);
    }
    
    private void unpackCompatibleData(){
        if(null == forCompatible){
           return;
       }
        copyFucFlag =  (((int)forCompatible[0]) << 24)|((((int)forCompatible[1]) & 0xff) << 16)|
        ((((int)forCompatible[2]) & 0xff) << 8)|(((int)forCompatible[3]) & 0xff);

    }

    private byte[] readCompatibleData(BinderFile srcbf) throws IOException {
        int size = srcbf.readInt();
        if (size == -1) {
            return null;
        }
        byte[] data = new byte[initialCapacity(size)];
        int total = 0;
        while (total < size) {
            data = (byte[]) ensureCapacity(data, total, size);
            int count = srcbf.read(data, total, data.length - total);
            if (count <= 0) {
                Log.e("WPClipItemInfo", "Read data error in emo.wp.model.WPClipItemInfo.readCompatibleData()");
                return null;
            }
            total += count;
        }
        return data;
    }

    private static int initialCapacity(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        return Math.min(length, INITIAL_ARRAY_CAPACITY);
    }

    private static Object ensureCapacity(Object array, int index, int length) {
        int capacity = Array.getLength(array);
        if (index < capacity) {
            return array;
        }
        int newCapacity = (int) Math.min(length, Math.max(1L, (long) capacity * 2));
        Object grown = Array.newInstance(array.getClass().getComponentType(), newCapacity);
        System.arraycopy(array, 0, grown, 0, capacity);
        return grown;
    }

    private void writeCompatibleData(BinderFile writeBuf, byte[] data) throws IOException {
        if (data == null) {
            writeBuf.writeInt(-1);
            return;
        }
        int size = data.length;
        writeBuf.writeInt(size);
        writeBuf.write(data, 0, size);
    }

    // sheetType: 0 text unit, 1 cell object, 2 row object
    public Object getRootObject(DoorsWorkbook proModel, int SheetID,int SheetType, int offsetPosition, int columns) {
        DoorsSheet sheet = proModel.getDoorsSheet(SheetID);
        if (SheetType==0) {
            return sheet.getDoorsUnit(offsetPosition, columns);
        }
        else if (SheetType==1) {
            return sheet.getCellObject(offsetPosition, columns);
        }
        else if (SheetType==2) {
            return sheet.getRowObject(offsetPosition);
        }
        return null;
    }
    
    @Override
    public Object getRootObject(int SheetID,int SheetType, int offsetPosition, int columns) {
        DoorsSheet sheet = clipBinder.getDoorsSheet(SheetID);
        if (SheetType==0) {
            return sheet.getDoorsUnit(offsetPosition, columns);
        }
        else if (SheetType==1) {
            return sheet.getCellObject(offsetPosition, columns);
        }
        else if (SheetType==2) {
            return sheet.getRowObject(offsetPosition);
        }
        return null;
    }

	@Deprecated
	public int[][] getTextRoots() {
		int count = textAndFtList.size();
        int [][] origin = null;
        for(int i=0;i<count;++i){
            Object content = textAndFtList.get(i);
            if(content instanceof int[][]){
                origin = arrayUnit(origin, (int[][])content);
            }
        }
		return origin;
	}
	
	@Override
	public int[][] getWorkTableRoots() {
        return getGivenFuncRootData(funcRoots, 20);
	}

    public int[][] getPGWorkTableRoots() {
        return getGivenFuncRootData(funcRoots, -17);
    }
	
    @Override
    public int[][] getFieldRoots ()
    {
        return this.getGivenFuncRootData(funcRoots, 4);
    }

	@Override
	public int[][] getHyperlinkRoots() {
        return getGivenFuncRootData(funcRoots,
                18);
    }
    
    @Override
    public int[][] getListRoots (){
       return this.getGivenFuncRootData(funcRoots, 5);
    }

    @Override
    public int[][] getBookMarkRoots()
    {
        return this.getGivenFuncRootData(funcRoots,0);
    }

    public Element2[] getRootElements(Document2 document, int[][] num) {
		if (num == null || num.length == 0) {
			return null;
		}

		int len = num.length;
		Element2[] ele = new Element2[len];
		DoorsSheet desTab = document.getSysSheet();
		SheetContainer dataBinder = getClipBinder();
		for (int i = 0; i < len; i++) {
			ele[i] = (Element2) this.getRootObject(num[i][2], num[i][0],
					num[i][3], num[i][4]);
            int[] oldForMillion = null;
            if(ele[i] instanceof Text) {
                int index = document.getAttributeStyleManager().getAttribute(ele[i].getOtherAttr(), 16042);
                if(index >= 0) {
                    Object tmpObj = clipBinder.getSharedAttrLib().getEntry(536870967, index);
                    if(tmpObj instanceof int[]) {
                        oldForMillion = (int[]) tmpObj;
                    }
                }
            }
            ele[i] = (Element2) AttrUtil.copyObject(ele[i],
                    dataBinder.getSheetByType(num[i][2]), -1, desTab, -1, 536870912);
            if (oldForMillion != null) {
                // register the font value in the target document again
                int newIndex = document.getSharedAttrLib().addSharedObject(oldForMillion, 536870967);
                AttributeUtil.setAttr(ele[i].getOtherAttr(), 16042, newIndex);
            }
			if(ele[i]!=null&&ele[i].getType(document)==0){
				Table table = TableUtils.getTableOfElement(ele[i],document);
				if(table != null && table.getDocument() == null){
					table.setTempData(document, ele[i]);
				}
			}
		}
		return ele;
	}
    
    @Override
    public void operateContent(int commandCode, Object ... content) {
        switch (commandCode) {
        case 0:
        case 1:
        	setClipBinder(
            		(DoorsWorkbook)content[0]);
            break;
        case 6:
            setColorSchemecol(
                    (Integer) content[0], (Integer) content[1]);
            break;
        case 7:
            setLastParabaseStyle((Integer) content[0]);
            break;
        case 8:
            appendChild((DocumentMetadata) content[0]);
            break;
        case 10:
            saveAssistant((DoorsSheet) content[0], (Integer) content[1]);
            break;
        case 11:
            openAssistant((DoorsSheet) content[0], (Integer) content[1]);
            break;
        }
    }
    @Override
    public Object getContent(int contentCode, Object... args) {
        switch (contentCode) {
        case 28:
            return toString1((ClipItem) args[0]);
        case 29:
            return getCopyOffsetIDs();
        case 30:
            return getClipBinder();
        case 31:
        	return getSourceBinderName();
        case 32:
            return getSheetID();
        case 33:
            return getLengths();
        case 34:
            return getChildInfo(((Short) args[0]).shortValue());
        case 35:
            return getBasedStyleList();
        case 36:
            return getStylecolList();
        case 37:
            return getNormalRoots();
        case 38:
            return getTextObjectNodes();
        case 39:
            return getAutoshapeRoots();
        case 40:
            return getApptype();
        case 41:
        	return getContentType();
        case 42:
            return getAusSheetID();
        case 43:
            return getStyleListIndex();
        case 44:
            return getStyleListNewIndex();
        case 45:
            return getChildCount();
        case 46:
            return getCopyLength();
        case 47:
            return getRootElements((Document2) args[0], (int[][]) args[1]);
        case 48:
            return getTextRoots();
        case 49:
            return getSectionRoots();
        case 50:
            return getListObjs();
        case 51:
            return getLastParabaseStyle();
        case 52:
            return getSrcDochashCode();
        case 53:
        	return getSolidObject();
        default:
            return null;
        }
    }

    private void saveAssistant(DoorsSheet doorsAttr, int sheetOffset){
            WPClipHelper.storeClipInfo(this, doorsAttr,sheetOffset);
    }

    private void openAssistant(DoorsSheet doorsAttr, int sheetOffset) {        
        WPClipHelper.restoreClipInfo(this, doorsAttr,sheetOffset);        
    }

    /**
     * Applies the attribute IDs of Text objects read from the stream, then drops the temporary list.
     */
    public void structureWPClipItemInfo_last() {
        if (tempListObj != null) {
            int size = tempListObj.size();
            for (int i = 0; i < size; i += 2) {
                ((Text) tempListObj.get(i)).setAttrsID(((Integer) tempListObj.get(i + 1)).intValue(),
                        clipBinder.getDoorsSheet(sheetID));
            }
        }
        if (tempListObj != null) {
            tempListObj.clear();
            tempListObj = null;
        }
    }

    public long getCopyLength() {
        if(area == 0){
            long lengths = 0;
            WPClipItemInfo child = getChildInfo();
            while(null != child){
                if(child.area == 111){
                    lengths += child.length;
                }
                child = child.getNextInfo();
            }
            return lengths;
        }
        return length;
    }

    public long getCopyOffset() {
        return offset;
    }

    public int[] getCopyOffsetIDs() {
        return copyOffsetIDs;
    }

    public Bookmark getCustomFieldObjects() {
        return mark;
    }

    public void setCustomFieldObjects(Bookmark mark) {
        this.mark = mark;
    }

    @Override
    public DoorsWorkbook getClipBinder() {
        return clipBinder;
    }
    
    @Override
    public ArrayList<Integer> getLinkAddressCols() {
        return linkAddressCols;
    }

	@Override
	public void setHyperlinkCols(ArrayList<Integer> linkAddressCols) {
        this.hyperlinkCols=linkAddressCols;
    }
	@Override
	public ArrayList<Integer> getHyperlinkCols() {
        return hyperlinkCols;
    }
	@Override
	public ArrayList<Long> getHyperlinkLens() {
        return hyperlinkLens;
    }

	@Override
	public void setHyperlinkLens(ArrayList<Long> hyperlinkLens) {
        this.hyperlinkLens = hyperlinkLens;
    }
	@Override
	public ArrayList<Long> getHyperlinkCopys() {
        return hyperlinkCopys;
    }

	@Override
	public void setHyperlinkCopys(ArrayList<Long> hyperlinkCopys) {
        this.hyperlinkCopys = hyperlinkCopys;
    }

	@Override
	public void setLinkAddressCols(ArrayList<Integer> linkAddressCols) {
        this.linkAddressCols=linkAddressCols;
    }
    @Override
    public ArrayList<Integer> getPastelinkPositionsoffs()
    {
        return pastelinkPositionsoffs;
    }
    @Override
    public void setPastelinkPositionsoffs(ArrayList<Integer> pastelinkPositionsoffs)
    {
        this.pastelinkPositionsoffs=pastelinkPositionsoffs;
    }
    
    @Override
    public ArrayList<long[]> getBookmarksedlist() {
        return bookmarksedlist;
    }

	@Override
	public void setBookmarksedlist(ArrayList<long[]> bookmarksedlist) {
		setCopyFucFlag(true, 0);
        this.bookmarksedlist = bookmarksedlist;
	}

    @Override
    public ArrayList<long[]> getFieldsmedlist() {
        return fieldsmedlist;
    }
	
	@Override
	public void setFieldsmedlist(ArrayList<long[]> fieldsmedlist) {
        this.fieldsmedlist = fieldsmedlist;
    }

    @Override
    public ArrayList<long[]> getFormFieldOffs() {
        return formFieldOffs;
    }

    public void setFormFieldOffs(ArrayList<long[]> formFieldOffs) {
        this.formFieldOffs = formFieldOffs;
    }
    
    public void setNotePositionsoffs(long[] pos) {
        this.notePositionsoffs = pos;
    }

    public void setEquPos(long[][] equPos) {
        this.equPos = equPos;
    }

    public long[][] getEquPos() {
        return equPos;
    }

    public boolean isExtraEquPlace() {
        return extraEquPlace;
    }

    public void setExtraEquPlace(boolean extraEquPlace) {
        this.extraEquPlace = extraEquPlace;
    }
    
    public long[] getNotePositionsoffs() {
        return notePositionsoffs;
    }
    public void setNotesposid(int[] notesposid) {
        this.notesposid = notesposid;
    }
    public int[] getNotesposid() {
        return notesposid;
    }
    long getSeparatedTextOffset(int index){
        if(index>=this.separatedTextOffsets.length||index<0){
            ErrorLogger.writeException(new Exception("Illegimate index"));
        }
        return this.separatedTextOffsets[index];
    }
    void addSeparatedTextOffset(long offset){
        separatedTextOffsets = arrayGrow(separatedTextOffsets);
        separatedTextOffsets[separatedTextOffsets.length-1] = offset;
    }
    
    void addSeparatedTextLength(long offset){
        separatedTextLengths = arrayGrow(separatedTextLengths);
        separatedTextLengths[separatedTextLengths.length-1] = offset;
    }

    void addSeparatedTextRoots(int[][] roots) {
        if (textAndFtList == null) {
            textAndFtList = new ArrayList();
        }
        textAndFtList.add(roots);
        textAndFtList.trimToSize();
    }

    public long getSeparatedTextLength(int index){
        if(index>=this.separatedTextLengths.length||index<0){
            ErrorLogger.writeException(new Exception("Illegimate index"));
        }
        return this.separatedTextLengths[index];
    }
    int getSeparatedDataType(int index){
    	if(this.textAndFtList ==null){
    		ErrorLogger.writeException(new Exception("copy error"));
    	}
        if(index>=this.textAndFtList.size()||index<0){
            ErrorLogger.writeException(new Exception("Illegimate index"));
        }
        if(this.textAndFtList.get(index) instanceof int[][])return 0;
        else return 1;
    }
    public Object getSeparatedData(int index){
    	if(this.textAndFtList ==null){
    		ErrorLogger.writeException(new Exception("copy error"));
    	}
        if(index>=this.textAndFtList.size()||index<0){
            ErrorLogger.writeException(new Exception("Illegimate index"));
        }
        return this.textAndFtList.get(index);
    }

    protected int getSeparatedCount(){
        if(textAndFtList==null){
            return 0;
        }
        return textAndFtList.size();
    }

    @Override
    public  short getArea() {
        return area;
    }

    public boolean isOnlyCopyFTCell() {
        if (area != 0) {
            return false;
        }
        return getFlag(7);
    }

    public boolean isAutoShapeToImage() {
        return area == 0 && getFlag(0) && getFlag(2);
    }

    /**
     * Whether an autoshape was copied or cut on its own.
     */
    public boolean isSingleCopyAutoShape() {
        if (area != 0) {
            return false;
        }
        boolean isCopyed = getFlag(0);
        if(!isCopyed)return false;
        if(getChildCount()==1){
        	WPClipItemInfo singleChild = (WPClipItemInfo)getChildInfo(0);
        			if(null==singleChild.getAutoshapeRoots()){
        				isCopyed = false;
        			}
        }
        return isCopyed;
    }
    
    public boolean isSingleCopyLinkRange() {
        if (area != 0) {
            return false;
        }
        return getFlag(1);
    }

    public boolean isHasLinkRange() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(13)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(13)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasChart() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(12)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(12)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasEquTex() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getEquPos() != null) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getEquPos() != null) {
            return true;
        }
        return false;
    }
    
    public boolean isHasFT() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(10)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(10)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasSolid() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getAutoshapeRoots() != null) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getAutoshapeRoots() != null) {
            return true;
        }
        return false;
    }
    
    public boolean isHasSecs() {
         if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(8) && !(next.contentRoots.length==1&&next.isCopylastSec)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(8) && !(contentRoots.length==1&&isCopylastSec)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasAutoShapeAndText() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(3) || next.getFlag(4)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(3) || getFlag(4)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasFormTable() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(15)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(15)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasReTable() {
        if (area == 0) {
            WPClipItemInfo next = getChildInfo();
            while (next != null) {
                if (next.getFlag(16)) {
                    return true;
                }
                next = next.getNextInfo();
            }
        } else if (getFlag(16)) {
            return true;
        }
        return false;
    }
    
    public boolean isHasHALFFT(){
		if(area == 0){
			WPClipItemInfo next = getChildInfo();
			while(next != null){
				if(next.getFlag(17)||next.getFlag(18)){
					return true;
				}
				next = next.getNextInfo();
			}
		}else if(getFlag(17)||getFlag(18)){
			return true;
		}
		return false;
	}
    
    public boolean hasCanvasObject(){
    	
    	if (area == 0) {
            return getFlag(4);
        }
    	return false;
    }
    
    public boolean isStartFT() {
        boolean isstartFT = getFlag(11);
        if(isstartFT){
            return true;
        }
        return false;

    }

    public boolean isBlankSection(){
        if(pasteState==null){
            return false;
        }
        return pasteState.blankSection;
    }
    public boolean isIsonlyOneParaorBlankDoc() {
        if(pasteState==null){
            return false;
        }
        return pasteState.onlyOneParaOrBlankDoc;
    }

    public boolean isHasHF() {
        if (pasteState == null) {
            return false;
        }
        return pasteState.hasHF;
    }
    
    protected boolean isIsSpecialPara(){
        return getFlag(6);
    }

    protected void setIsSpecialPara(boolean specialPara) {
        setFlag(6, specialPara);
    }
    
	void setArea(short area) {
		this.area = area;
	}

	void setCopyLength(long length) {
		this.length = length;
	}

	void setCopyOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Accepts null or an array of two IDs.
	 */
	public void setCopyOffsetIDs(int[] exportClipInfo) {
		if (exportClipInfo != null && exportClipInfo.length != 2) {
			return;
		}
		this.copyOffsetIDs = exportClipInfo;
	}

	public void setNextInfo(WPClipItemInfo next) {
		this.next = next;
	}

    void setPasteOffset(long off){
		this.pasteoffset = off;
	}

    public  long getPasteOffset() {
    	return this.pasteoffset;
	}
    
	public void setClipBinder(DoorsWorkbook clipBinder) {
		this.clipBinder = clipBinder;
		if (child != null) {
			child.setClipBinder(clipBinder);
		}
        if (next != null) {
            next.setClipBinder(clipBinder);
        }
        if (textObjectNodes != null) {
            for(int i = 0; i < textObjectNodes.length; i++) {
                textObjectNodes[i].setClipBinder(clipBinder);
            }
        }
        if (commentNodes != null) {
            for(int i = 0; i < commentNodes.length; i++) {
            	commentNodes[i].setClipBinder(clipBinder);
            }
        }
	}
    
    @Override
    public boolean isSingleCopyWorKTable() {
        if (area != 0) {
            return false;
        }
        return getFlag(9);
    }

    @Override
    public boolean isType(int type) {
        switch (type) {
            case 0:
                return isSingleCopyAutoShape();
            case 12:
                return isSingleCopyLinkRange();
            case 13:
                return isSingleCopyWorKTable();
            case 14:
                return isTrackRevisions();
            case 15:
                return isSingleCopyAutoShape() || isSingleCopyLinkRange() || isSingleCopyWorKTable();
            default:
                return false;
        }
    }
    
    public DocumentMetadata[] getNormalNode(){
    	return getNormalNode_2();
    }
    
    public WPClipItemInfo[] getNormalNode_2(){
   	 if (area != 0) {
             return null;
         }
         int total = 0;
         WPClipItemInfo childfo = getChildInfo();
         while (childfo != null) {
             if (childfo.textObjectNodes != null) {
                 total += childfo.textObjectNodes.length;
             }
             childfo = childfo.getNextInfo();
         }
         WPClipItemInfo[] nodes = new WPClipItemInfo[total];
         childfo = getChildInfo();
         int index = 0;
         while (childfo != null) {
             if (childfo.textObjectNodes != null) {
                 System.arraycopy(childfo.textObjectNodes, 0, nodes, index,
                         childfo.textObjectNodes.length);
                 index += childfo.textObjectNodes.length;
             }
             childfo = childfo.getNextInfo();
         }
         return nodes;

   }
    
    @Override
    public WPClipItemInfo[] getTextObjectNodes(){
    	return textObjectNodes;
    }

    @Override
    public void addTextObjectNodes(ContentHolder[] nodes){
        if(nodes!= null&&nodes.length>0){
            textObjectNodes= new WPClipItemInfo[nodes.length];
        }
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            WPClipItemInfo nod =(WPClipItemInfo)nodes[i];
            textObjectNodes[i] = nod;
            nod.setParent(this);
        }
    }
   
    public int[] getTextObjectNodesCol() {
        return textObjectNodesC;
    }
    public void setTextObjectNodesCol(int[] col) {
        this.textObjectNodesC = col;
    }
	public int[] getCommentNodesCol() {
		 return commentNodesC;
	}
	public void setCommentNodesCol(int[] col) {
		this.commentNodesC = col;
	}
	
	public void setStylerefCharLength(int len){
		this.stylerefCharLength = len;
	}
	public long getStylerefCharLength() {
		return stylerefCharLength;
	}

    public long getCommentCharLength() {
        return commentCharLength;
    }
    
    public void setCommentCharLength(long length) {
        commentCharLength = length;
    }

	public long getTrackerRemovedLength() {
		return trackerRemovedLength;
	}

	public void setTrackerRemovedLength(long trackerRemovedLength) {
		this.trackerRemovedLength = trackerRemovedLength;
	}
	
	public void setPasteStateArguments(boolean onlyOneParaOrBlankDoc,boolean blankSection, boolean hasHF, boolean lastSection){
        if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.onlyOneParaOrBlankDoc = onlyOneParaOrBlankDoc;
        pasteState.blankSection = blankSection;
        pasteState.hasHF = hasHF;
        pasteState.lastSection = lastSection;
	}

	public void setHasHF(boolean hasHF) {
        if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.hasHF = hasHF;
	}

	public void setIslastSection(boolean lastSection) {
        if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.lastSection = lastSection;
	}

	public void setBlankSection(boolean blankSection) {
		if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.blankSection = blankSection;
	}

	public void setIsonlyOneParaorBlankDoc(boolean onlyOneParaOrBlankDoc){
        if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.onlyOneParaOrBlankDoc = onlyOneParaOrBlankDoc;
	}

    protected void setlastCopyDataisPara(boolean isPara) {
        this.lastCopyDataisPara = isPara;
    }
    
    public boolean islastCopyDataisPara(){
        return this.lastCopyDataisPara;
    }

    @Override
    public int getApptype() {
        return apptype;
    }

    public void setApptype(int apptype) {
        this.apptype = apptype;
    }

    @Override
    public int[][] getAutoshapeRoots() {
        return getGivenFuncRootData(funcRoots, 2);
    }
    public int[][] getSectionRoots() {
        return contentRoots;
    }
    @Override
    public int getAusSheetID() {
        return auxSheetID ;
    }
    @Override
    public String getSourceBinderName() {
        return fileName;
    }

    public void setSourceBinderName(String fileName) {
        this.fileName = fileName;
    }

	public int getLastParabaseStyle() {
		return lastParabaseStyle;
	}

	@Override
	public void setLastParabaseStyle(int lastParabaseStyle) {
		this.lastParabaseStyle = lastParabaseStyle;
	}
	
	@Override
	public int getColorSchemeSheetID(){
	    return this.colorSchemeSheetID;
	}

    @Override
    public int getSheetID() {
        return sheetID;
    }

    public long[] getSelectionArray() {
        return selectionArray;
    }
    public long getLengths() {
    	if(this.area == 0){
    		long lengths = 0;
            WPClipItemInfo child = getChildInfo();
            while(null != child){
                if(child.area == 111){
                    long len = lengths + child.length;
                    if (child.isPasteSpecailPara) {
                        len += 1;
                    }
                    lengths = len - child.trackerRemovedLength - child.commentCharLength
                            + child.partTableMergerCell + child.stylerefCharLength;
                }
                child = child.getNextInfo();
            }
            return lengths;
    	}else if(this.area == 111){
            return (isPasteSpecailPara ? length + 1 : length) - trackerRemovedLength - commentCharLength
                    + partTableMergerCell + stylerefCharLength;
    	}
        return length;
    }

    @Override
    public Vector getFieldVec() {
        return fieldVec;
    }

    @Override
    public void setFieldVec(Vector fieldVec) {
        this.fieldVec = fieldVec;
    }

	public long getCompatibleIndex() {
        return -10000;
    }
    public void setCompatibleIndex(long compatibleIndex) {
       
    } 

    public int[] getLastpara() {
        return lastpara;
    }

    public void setLastpara(int[] lastpara) {
        this.lastpara = lastpara;
    }

    public void setCopyAutoShape(boolean copyAutoShape) {
        setFlag(0, copyAutoShape);
    }

    public void setHiddenLists(ArrayList<int[]> hiddenList) {
        this.hiddenLists = hiddenList;
    }

	public void setListsmap(HashMap<int[], String> listsmap) {
		this.listsmap=listsmap;
	}

    @Override
	public void setLinkObjs(Vector<RangeLinkable> date) {
		this.linkObjs = date;
	}

	@Override
	public Vector<RangeLinkable> getLinkObjs() {
		return linkObjs;
	}
    public ShapeObject getSolidObject() {
        return sobj;
    }

    public HashMap<String, Integer> getFormFieldHash() {
        return formFieldHash;
    }

    @Override
    public void setFormFieldHash(HashMap<String, Integer> formFieldHash) {
        this.formFieldHash = formFieldHash;
    }

    public void setSelectionArray(long[] selectionArray) {
        this.selectionArray = new long[selectionArray.length];
        System.arraycopy(selectionArray, 0, this.selectionArray, 0, selectionArray.length);
    }

    public void setPasteinSrcCopyDoc(boolean isPasteinSrcCopyDoc) {
        this.isPasteinSrcCopyDoc = isPasteinSrcCopyDoc;
    }

    protected boolean isPasteinSrcCopyDoc() {
        return isPasteinSrcCopyDoc;
    }

    public boolean isIslastSection() {
        if(pasteState==null){
            return false;
        }
        return pasteState.lastSection;
    }

    public static class ClipItemNode extends WPClipItemInfo
    {
    	public ClipItemNode()
    	{
    	}
    	public ClipItemNode(short area, DoorsWorkbook clipBinder, Document2 document) {
            super(area, clipBinder, document);
        }
    	@Override
    	public int getDoorsObjectType() {
    		return 18;
    	}
    	@Override
    	public int getInternalType(){
    		return 18;
    	}
    	@Override
    	public boolean isIsonlyOneParaorBlankDoc(){
    		if(this.getParent()==null){
    			return false;
    		}
    		return this.getParent().isIsonlyOneParaorBlankDoc();
    	}
    	@Override
    	public DocumentMetadata[] getNormalNode(){
    		return super.getNormalNode_2();
    	}
    }

    private void writePasteState(BinderFile writeBuf,
            PasteState pasteState2) throws IOException {
        int flag= pasteState2==null?-1:0;
        writeBuf.writeInt(flag);
        if(flag==-1){
            return ;
        }
        writeBuf.writeBoolean(pasteState2.onlyOneParaOrBlankDoc);
        writeBuf.writeBoolean(pasteState2.blankSection);
        writeBuf.writeBoolean(pasteState2.hasHF);
        writeBuf.writeBoolean(pasteState2.lastSection);
        writeArrayList(writeBuf, pasteState2.newBasedStyleList);
    }

    private PasteState readPasteState(BinderFile bf) throws IOException {
        int flag = bf.readInt();
        if(flag == -1){
            return null;
        }
        PasteState rt = new PasteState();
        rt.onlyOneParaOrBlankDoc = bf.readBoolean();
        rt.blankSection = bf.readBoolean();
        rt.hasHF = bf.readBoolean();
        rt.lastSection = bf.readBoolean();
        rt.newBasedStyleList = (ArrayList)readArrayList(bf);
        return rt;
    }
    private void writeHashMap(BinderFile buffer, HashMap map) throws IOException{
    	if(map==null){
    		buffer.writeInt(-1);
            return;
    	}
    	Set keyset = map.keySet();
    	int size = map.size();
    	buffer.writeInt(size);
    	for(Object key  : keyset){
    		Object obj = map.get(key);
    		if(key instanceof int[]){
    			buffer.writeInt(TYPE_INT_ARRAY);
        		writeArray(buffer, key);
    		}else if(key instanceof Integer){
    			buffer.writeInt(TYPE_INTEGER);
    			buffer.writeInt((Integer) key);
    		}else if(key instanceof String){
    			buffer.writeInt(TYPE_STRING);
    			buffer.writeString((String) key);
    		}else if(key instanceof Long){
    			buffer.writeInt(TYPE_LONG);
    			buffer.writeLong((Long) key);
    		}else {
                System.out.println("Not supported type: " + key.getClass().getName());
                Thread.dumpStack();
            }
    		
    		if(obj instanceof Integer){
    			buffer.writeInt(TYPE_INTEGER);
    			buffer.writeInt((Integer) obj);
    		}else if(obj instanceof String){
    			buffer.writeInt(TYPE_STRING);
    			buffer.writeString((String) obj);
    		}else if(obj instanceof Long){
    			buffer.writeInt(TYPE_LONG);
    			buffer.writeLong((Long) obj);
    		}else {
                System.out.println("Not supported type: " + obj.getClass().getName());
                Thread.dumpStack();
            }
    	}
    }
    
    private HashMap readHashMap(BinderFile buffer) throws IOException{
    	int size = buffer.readInt();
    	Object key =null;
    	if(size <=0){
    		return null;
    	}
    	HashMap map = new HashMap();
    	Object value = null;
    	for(int i=0;i<size;i++){
    		int type = buffer.readInt();
            if (type == TYPE_INT_ARRAY) {
                key = readArray(buffer);
            }
            else if(type == TYPE_INTEGER){
    			key = buffer.readInt();
    		}else if(type == TYPE_STRING){
    			key = buffer.readString();
    		}else if(type == TYPE_LONG){
    			key = buffer.readLong();
    		}
    		
    		type = buffer.readInt();
    		if(type == TYPE_INTEGER){
    			value = buffer.readInt();
    		}else if(type == TYPE_STRING){
    			value = buffer.readString();
    		}else if(type == TYPE_LONG){
    			value = buffer.readLong();
    		}
    		map.put(key, value);
    	}
    	return map;
    }

    private void writeHashtable(BinderFile buffer, Hashtable h)
            throws IOException {
        if (h == null) {
            buffer.writeInt( -1);
            return;
        }
        buffer.writeInt( h.size());
        Enumeration keys = h.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = h.get(key);
            if (key instanceof Integer) {
                buffer.writeInt( TYPE_INTEGER);
                buffer.writeInt(((Integer) key).intValue());
            } else if (key instanceof String) {
                buffer.writeInt( TYPE_STRING);
                buffer.writeString( (String) key);
            } else if (key instanceof Long) {
                buffer.writeInt( TYPE_LONG);
                buffer.writeLong((Long) key);
            } else {
                System.out.println("Not supported type: " + key.getClass().getName());
                Thread.dumpStack();
            }
            
            if(value instanceof Integer){
            	buffer.writeInt( TYPE_INTEGER);
                buffer.writeInt(((Integer) value).intValue());
            }
            else if (value instanceof String) {
                buffer.writeInt( TYPE_STRING);
                buffer.writeString( (String) value);
            } else if (value instanceof Long) {
                buffer.writeInt( TYPE_LONG);
				buffer.writeLong((Long) value);
            }else if (value instanceof double[]) {
                buffer.writeInt( TYPE_DOUBLE_ARRAY);
                writeArray(buffer, value);
            }else {
                System.out.println("Not supported type: " + value.getClass().getName());
                Thread.dumpStack();
            }
            
        }
    }

    private Hashtable readHashtable(BinderFile buffer) throws IOException {
        int count = buffer.readInt();
        if (count <= 0) {
            return null;
        }
        Hashtable ht = new Hashtable();
        Object key = null;
        Object value = null;
        for (int i = 0; i < count; i++) {
            int type = buffer.readInt();
            if (type == TYPE_INTEGER) {
                key = buffer.readInt();
            } else if (type == TYPE_STRING) {
                key = buffer.readString();
            } else if (type == TYPE_LONG) {
                key = buffer.readLong();
            }
            type = buffer.readInt();
            if (type == TYPE_INTEGER) {
                value = buffer.readInt();
            } else if (type == TYPE_STRING) {
                value = buffer.readString();
            } else if (type == TYPE_LONG) {
				value = buffer.readLong();
            }else if (type == TYPE_DOUBLE_ARRAY) {
                value = readArray(buffer);
            }
            ht.put(key, value);
        }
        return ht;
    }

    private int[][] readIntArray(BinderFile buffer)
            throws IOException {
        int length = buffer.readInt();
        if (length == -1) {
            return null;
        }
        int[][] o = new int[initialCapacity(length)][];
        for (int i = 0; i < length; i++) {
            o = (int[][]) ensureCapacity(o, i, length);
            int innerLength = buffer.readInt();
            if (innerLength != -1) {
                int[] current = new int[initialCapacity(innerLength)];
                for (int j = 0; j < innerLength; j++) {
                    current = (int[]) ensureCapacity(current, j, innerLength);
                    current[j] = buffer.readInt();
                }
                o[i] = current;
            }
        }
        return o;
    }
    private long[] readLongArray(BinderFile buffer)
    throws IOException {
        int length = buffer.readInt();
        if (length == -1) {
            return null;
        }
        long[] o = new long[initialCapacity(length)];
        for (int i = 0; i < length; i++) {
            o = (long[]) ensureCapacity(o, i, length);
            o[i] = buffer.readLong();
        }   
        return o;
    }
    private Object readArrayList_old(BinderFile buffer)
    throws IOException {
        int size = buffer.readInt();
        if (size == -1) {
            return null;
        }
        ArrayList store = new ArrayList();
        int type = buffer.readInt();
        for (int i = 0; i < size; i++) {
            if (type == TYPE_INT_ARRAYT) {
                store.add(readIntArray(buffer));
            }
            else if(type == TYPE_INTEGER) {
                store.add(buffer.readInt());
            }
            else if(type == TYPE_STRING) {
                store.add(buffer.readString());
            }
        }
        return store;
    }

    private ArrayList readArrayList(BinderFile binaryCache) throws IOException {
    	int size = binaryCache.readInt();
    	if(size == -1){
    		return null;
    	}
    	ArrayList store = new ArrayList();
    	for(int i = 0; i < size; i++){
    		int type = binaryCache.readInt();
    		switch(type){
    		case -1:
    		    store.add(null);
    		    break;
    		case TYPE_INT_ARRAYT:
    		    store.add(readArrayTwo(binaryCache));
    		    break;
    		case TYPE_INT_ARRAY:
    		case TYPE_LONG_ARRAY:
    			store.add(readArray(binaryCache));
    			break;
    		case TYPE_INTEGER:
    			store.add(binaryCache.readInt());
    			break;
    		case TYPE_STRING:
    			store.add(binaryCache.readString());
    			break;
    		case TYPE_LONG:
    			store.add(binaryCache.readLong());
    			break;
    		case TYPE_TEXT:
    		    Text date = new Text();
    		    int index = binaryCache.readInt();
    		    char[] chars = binaryCache.readString().toCharArray();
    		    date.setText(chars);
    		    short[] attrs = (short[]) readArray(binaryCache);
    		    date.setOtherAttr(attrs);
    		    
    		    // attribute IDs are applied later in structureWPClipItemInfo_last
    		    if(tempListObj == null){
    		        tempListObj = new Vector();
    		    }
    		    tempListObj.add(date);
    		    tempListObj.add(index);
    		    store.add(date);
    		    break;
    		default:
    			
    		}
    	}
    	return store;
    }

    private Object readArray(BinderFile buffer)
    throws IOException {
		int length = buffer.readInt();
		if (length == -1) {
			return null;
		}
		int capacity = initialCapacity(length);
		Object o = null;
		int type = buffer.readInt();
		switch (type) {
		case TYPE_INTEGER:
		    o = new int[capacity];
			break;
		case TYPE_SHORT:
		    o = new short[capacity];
			break;
		case TYPE_STRING:
		    o = new String[capacity];				
			break;
		case TYPE_LONG:
		    o = new long[capacity];				
			break;				
		case TYPE_DOUBLE_ARRAY:
		    o = new double[capacity];	
			break;
		default:

		}
		for (int i = 0; i < length; i++) {
			if (o != null) {
				o = ensureCapacity(o, i, length);
			}
			switch (type) {
			case TYPE_INTEGER:
				((int[]) o)[i] = buffer.readInt();
				break;
			case TYPE_SHORT:
				((short[]) o)[i] = buffer.readShort();
				break;
			case TYPE_STRING:
				((String[]) o)[i] = buffer.readString();
				break;
			case TYPE_LONG:
			    ((long[])o)[i] = buffer.readLong();
				break;
			case TYPE_DOUBLE_ARRAY:
			    ((double[])o)[i] = buffer.readDouble();
				break;
			default:

			}
		}
		return o;
	}

    private void writeArray(BinderFile buffer, Object o) 
    throws IOException {
		if (o == null) {
			buffer.writeInt(-1);
			return;
		}
		int array_flag = -1;
		int array_type = -1;
		if (o instanceof int[]) {
			array_flag = ((int[]) o).length;
			array_type = TYPE_INTEGER;
		} else if (o instanceof long[]) {
		    array_flag = ((long[]) o).length;
			array_type = TYPE_LONG;
		} else if (o instanceof short[]) {
			array_flag = ((short[]) o).length;
			array_type = TYPE_SHORT;
		} else if (o instanceof String[]) {
			array_flag = ((String[]) o).length;
			array_type = TYPE_STRING;
		} else if (o instanceof double[]) {
		    array_flag = ((double[]) o).length;
			array_type = TYPE_DOUBLE_ARRAY;
		}
		buffer.writeInt(array_flag);
		buffer.writeInt(array_type);
		for (int i = 0; i < array_flag; i++) {
			switch (array_type) {
			case TYPE_INTEGER:
				buffer.writeInt(((int[]) o)[i]);
				break;
			case TYPE_SHORT:
				buffer.writeShort(((short[]) o)[i]);
				break;
			case TYPE_STRING:
				buffer.writeString(((String[]) o)[i]);
				break;
			case TYPE_LONG:
			    buffer.writeLong(((long[])o)[i]);
				break;
			case TYPE_DOUBLE_ARRAY:
			    buffer.writeDouble(((double[])o)[i]);
				break;
			default:

			}
		}
	}
    
    private void writeArrayTwo(BinderFile buffer, Object o) 
    throws IOException {
            if (o == null) {
                buffer.writeInt(-1);
                return;
            }
            int array_flag__a = -1;
            int array_type = -1;
            if (o instanceof int[][]) {
                array_flag__a = ((int[][]) o).length;
                array_type = TYPE_INT_ARRAYT;
            }else if (o instanceof long[][]) {
                array_flag__a = ((long[][]) o).length;
                array_type = TYPE_LONG_ARRAYT;
            }
            else {
                System.out.println("Not supported type: " + o.getClass().getName());
                Thread.dumpStack();
            }
            buffer.writeInt(array_flag__a);
            buffer.writeInt(array_type);
            for (int i = 0; i < array_flag__a; i++) {
                int array_flag = -1;
                if(array_type == TYPE_INT_ARRAYT){
                    if(((int[][])o)[i]!=null){
                    array_flag = ((int[][])o)[i].length;
                    }
                }
                else if(array_type == TYPE_LONG_ARRAYT){
                    if(((long[][])o)[i]!=null){
                        array_flag = ((long[][])o)[i].length;
                        }
                }
                buffer.writeInt(array_flag);

                for (int j = 0; j < array_flag; j++) {                    
                    switch (array_type) {
                    case TYPE_INT_ARRAYT:
                        buffer.writeInt(((int[][])o)[i][j]);
                        break;
                    case TYPE_LONG_ARRAYT:
						buffer.writeLong(((long[][])o)[i][j]);
						break;
                    default:
                    }
                }   
            }
    }

	private void writeArrayList(BinderFile buffer, ArrayList vector)
			throws IOException {
		if (vector == null) {
			buffer.writeInt(-1);
		} else {
			int size = vector.size();
			buffer.writeInt(size);
			for (int i = 0; i < size; i++) {
				Object obj = vector.get(i);
				if (obj instanceof int[][]){
				    buffer.writeInt(TYPE_INT_ARRAYT);
				    writeArrayTwo(buffer, obj);
				}else if (obj instanceof int[]) {
					buffer.writeInt(TYPE_INT_ARRAY);
					writeArray(buffer, obj);
                }else if (obj instanceof long[]) {
                    buffer.writeInt(TYPE_LONG_ARRAY);
                    writeArray(buffer, obj);
				} else if (obj instanceof Integer) {
					buffer.writeInt(TYPE_INTEGER);
					buffer.writeInt(((Integer) obj).intValue());
				} else if (obj instanceof String) {
					buffer.writeInt(TYPE_STRING);
					buffer.writeString((String) obj);
				} else if (obj instanceof Long) {
					buffer.writeInt(TYPE_LONG);
					buffer.writeLong((Long) obj);
				} else if (obj instanceof Text) {
				    buffer.writeInt(TYPE_TEXT);
				    Text t = (Text) obj;
				    buffer.writeInt(t.getAttrsID());
				    String  text = t.getText();
				    buffer.writeString(text);
				    short[] attr = t.getOtherAttr();
				    writeArray(buffer, attr);
                } else {
					buffer.writeInt(-1);
					if (obj != null) {
						System.out.println("Not supported type: "
								+ obj.getClass().getName());
					}
				}
			}
		}
	}

    public int getContentType() {
		return this.contentType;
	}

	public ArrayList<Integer> getNewBasedStyleList() {
        if(pasteState==null){
            return null;
        }
        return pasteState.newBasedStyleList;
    }

    public void setNewBasedStyleList(ArrayList<Integer> newBasedStyleList){
        if(pasteState==null){
            pasteState = new PasteState();
        }
        pasteState.newBasedStyleList = newBasedStyleList;
    }
    
    public int getSheetAppType() {
        return sheetAppType;
    }
    
    public boolean isCopylastSec() {
        return isCopylastSec;
    }

    public void setCopylastSec(boolean isCopylastSec) {
        this.isCopylastSec = isCopylastSec;
    }

	void setPasteSpecailPara(boolean isSpecailPara) {
		this.isPasteSpecailPara = isSpecailPara;
	}

	boolean isPasteSpecailPara() {
		return isPasteSpecailPara;
	}

	public boolean hasCopyFormField() {
		return hasFormField;
	}

	public void setCopyFormField(boolean hasFormField) {
		this.hasFormField = hasFormField;
	}

    public boolean isCopyFormField(){
		if(area == 0){
			WPClipItemInfo next = getChildInfo();
			while(next != null){
				if(next.hasCopyFormField()){
					return true;
				}
				next = next.getNextInfo();
			}
		}else if(hasCopyFormField()){
			return true;
		}
		return false;
	}

    public ArrayList getListObjs(){
        if(area != 0){
            return listobjs;
        }
        ArrayList<Object> total = new ArrayList<Object>();
        WPClipItemInfo wpclip = getChildInfo();
        while(wpclip != null){
            if(wpclip.area == 111 && wpclip.listobjs != null){
                total.addAll(wpclip.listobjs);
            }	
            wpclip = wpclip.getNextInfo();
        }
        return total;
    }

    @Override
    public int getSrcDochashCode() {
        return srcDochashCode;
    }

    public ArrayList<String> getStyleNameList() {
        if(this.styleNameList==null){
            this.styleNameList = new ArrayList<String>();
        }
        return styleNameList;
    }

	public void setStyleNameList(ArrayList<String> styleNameList) {
		this.styleNameList = styleNameList;
	}

    public DocumentMetadata getChildInfo(int index) {
        WPClipItemInfo target = getChildInfo();
        int count = 0;
        while (target != null) {
            if (index == count) {
                return target;
            } else {
                count++;
                target = target.getNextInfo();
            }
        }
        return null;
    }
    
    public int getChildCount(){
        WPClipItemInfo child = getChildInfo();
        int count = 0;
        while(child != null){
            count ++;
            child = child.getNextInfo();
        }
        return count;
    }

    public DocumentMetadata getChildInfo(short area) {
        WPClipItemInfo target = getChildInfo();
        while (target != null) {
            if (target.area == area) {
                return target;
            }
            target = target.getNextInfo();
        }
        return null;
    }

    public WPClipItemInfo getChildInfo() {
    	return child;
    }
    
    public WPClipItemInfo getNextInfo() {
    	return next;
    }
    
    public void setChildInfo(WPClipItemInfo child) {
        this.child = child;
    }

	public void addFTData(Object ftData) {
		if(textAndFtList==null){
			textAndFtList = new ArrayList();
		}
		textAndFtList.add(ftData);
		textAndFtList.trimToSize();
	}

	public Hashtable getSolidLocationPointTable() {
		return solidLocationPointTable;
	}

	public void setSolidLocationPointTable(Hashtable solidLocationPointTable) {
		this.solidLocationPointTable = solidLocationPointTable;
	}

	@Override
	public Hashtable getTrackTable() {
		Hashtable trackAtr = null;
		if(trackTable == null){
			return null;
		}
		trackAtr = (Hashtable) trackTable.clone();
		return trackAtr;
	}

	@Override
	public void setTrackTable(Hashtable trackTable) {
		this.trackTable = trackTable;
	}
}
