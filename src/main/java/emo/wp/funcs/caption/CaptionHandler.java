package emo.wp.funcs.caption;

import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import app.layout.table.view.TableView;
import app.editor.control.DocumentHolder;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import app.layout.BorderUtil;
import app.layout.PageViewFactory;
import app.error.strings.ErrorStrings;
import app.ui.labels2.DocumentLabels;
import app.solid.SolidLinkUtils;

import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.commonkit.TextAttrUtil;
import emo.commonkit.FillPaintKit;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableSpanUtil;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.DocAttrs;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.TextUtils2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 题注功能管理器
 */
public class CaptionHandler implements DocumentHolder{

    private static ArrayList<String> oleListHasAutoCaption = new ArrayList<String>();//自动插入组件的CLSID
    private static ArrayList<String> oleListAutoCaptionLabel = new ArrayList<String>();   
    private static boolean isFirstNew = true; 
    
    /** 文档*/
    private Document2 doc;
    
    private String currentLabel; 
    
    private FloatRectangle ftBounds;    
    
    /** 域处理 */
    private FieldHandler fieldHandler;
 
    /** 样式属性管理 */
    private STAttrStyleManager attrStyleManager;
    
    private DocAttrs docAttr;
    
    /**	获取域缓存 */
	private Vector<Field> vector = new Vector<Field>();
	private Vector<Field> tempVector = new Vector<Field>();
	
	private AttributeSet2 simpleAttr = new ESimpleAttributeSet();
	
	/**
	 * 题注域的各项开关定义
	 */
	private final String switchP = "\\p";
	private final String switchR = "\\r";
	private final String switchN = "\\n";
	private final String switchW = "\\w";
	private final String switchT = "\\t";
	private final String switchS = "\\s";
	
    /**
     * 构造函数
     * 
     * @param doc
     *            Document 文档
     */
    public CaptionHandler(Document2 doc) {
        this.doc = doc;
        fieldHandler = (FieldHandler) doc.getHandler(4);
        attrStyleManager = doc.getAttributeStyleManager();
        docAttr = new DocAttrs();
        attrStyleManager.fillDocAttrForView((AttributeSet2)doc, docAttr);
        if(isFirstNew){
        	isFirstNew = false;
        	//将位置设置一下。
        	resetPositon();
        }
    }

    /**
     * 查找指定样式的大纲编号
     * @param offset 起始搜索位置
     * @param setting 样式编号
     * @return String 根据指明样式的大纲编号
     */
	private String getChapNO(long offset, int setting) {
		String ret = null;

		if (ElementFactory.getAreaType(offset) == 0) {
			// 先从上文至文首向前搜索相同的样式编号
			ret = getDistrictChapNO(offset, 0, setting);

			if (ret != null)
				return ret;

			// 从上文至文尾依次搜索相同的样式编号
			long areaEnd = doc.getAreaEndOffset(offset);
			ret = getDistrictChapNO(offset, areaEnd, setting);

			if (ret == null)
				ret = DocumentLabels.errorStyle;

		} else
			ret = ErrorStrings.seqError1;

		return ret;
	}
 
    /**
     * 在offsets至offsete之间查找setting样式所对应的编号
     * @param offsets  起始位置
     * @param offsete  终止位置
     * @param setting  查找的样式
     * @return String 找到的编号
     */
    private String getDistrictChapNO(long offsets, long offsete, int setting) {
    	int index = attrStyleManager.getStyleIndexByID(setting);
    	boolean d = offsets < offsete? true: false;
        long pos = offsets;
        while (d ? (pos < offsete) : (pos >= offsete)) {
            Element2 elem = doc.getParagraph(pos);
            AttributeSet2 attr = elem.getAttributes();
            int s = attrStyleManager.getBasedStyle(attr);
            if (s == index) {
                // 得到选中的当前样式
                String ret = BNUtility.getSpecialListText(doc, attrStyleManager, elem, 1);
                return ret;
            } else
                pos = d ? elem.getEndOffset(doc) : (elem.getStartOffset(doc) - 1);
        }
        return null;
    }
 
    /**
     * 根据setting的设置，组合成Field Code
     * @param label  题注标签
     * @param setting 题注各项设置
     * @return String 返回Field Code
     */
    private String getSeqCodeStringWithSetting(String label, long setting) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(" Seq ");
        strBuff.append(label + " ");
        strBuff.append(FieldUtility.getNumberFormatCode(CaptionUtility
                .getFormat(setting)) + " ");

        boolean isInclude = CaptionUtility.getInclude(setting);
        if (isInclude)
            strBuff.append("\\s " + (CaptionUtility.getStyleNO(setting) + 1)
                    + " ");
        return strBuff.toString();
    }

    /**
     * 获取指定题注标签的设置
     * @param label 题注标签
     * @return long 题注各项设置
     */
    public static long getSetting(String label) {
        String captionLabel = (String) DoorsRegistry.getSetting(0, 48, 0);
        int i = 0;
        // 遍历缓存找到对应的题注标签
        while (captionLabel != null && !label.equalsIgnoreCase(captionLabel)) {
            i++;
            captionLabel = (String) DoorsRegistry.getSetting(0, 48, i);
        }
        return (Long) DoorsRegistry.getSetting(0, 49, i);
    }
 
    /**
     * 获取相同类型的题注在选中的样式内的序号。
     * 
     * @param offset 排序起始点
     * @param label 题注标签
     * @param restrictToStyle
     *            是否被限制在相同的样式内。	
     * @param userStyle 样式编号
     */
    private int getSortIndex(long offset, String label, boolean restrictToStyle, int userStyle, boolean isSort) {
    	int index = attrStyleManager.getStyleIndexByID(userStyle);
    	long startOffset = doc.getAreaStartOffset(offset);
    	boolean isShape = offset >= 5764607523034234880L;
    	if(isShape){
    		ShapeObject shape = SolidLinkUtils.findSolidAt(doc, offset);
    		if(shape == null){
    			return -1;
    		}
    		offset = WPShapeUtil.getShapeOffset(doc, shape);
    		if (offset > 1152921504606846976L) {
    			if(isSort){
    				return 0;
    			}
    			//移至shape后面
    			tempVector = fieldHandler.getSeriesFields(59, label,
    					1152921504606846976L, offset+1-1152921504606846976L, tempVector, false);
    			return tempVector==null? 1:getValidCaptionVector(tempVector).size()+1;
    		}
    		offset++;
    		startOffset = 0;
    	}
    	
        if (restrictToStyle) { //限制在相同样式内
            long i;
            for (i = offset; i >= startOffset;) {
                Element2 elem = doc.getParagraph(i);
                AttributeSet2 attr = elem.getAttributes();
                int s = attrStyleManager.getBasedStyle(attr);
                if (s <= index && s != 0) { // 如果样式相同或者样式不为空
                    startOffset = elem.getStartOffset(doc);
                    break;
                }
                i = elem.getStartOffset(doc) - 1;
            }
            if (i < startOffset) { // 未找到匹配的样式
                startOffset = -1;
            }
            startOffset = startOffset < 0 ? 0 : startOffset;
        }

        tempVector = fieldHandler.getSeriesFields(59, label,
                startOffset, offset - startOffset, tempVector, true);
        int value = 1;
        if (tempVector != null) {
            tempVector = getValidCaptionVector(tempVector);
            value += tempVector.size();
        }
        if(isSort && isShape){
        	value--;
        }
        return value;
    }
    
    /**
     * 根据不同的样式设置，组合成STYLEREF的Field Code
     * @param setting 题注各项设置
     * @return String 返回Field Code
     */
    private String getStylerefCodeString(long setting) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(" StyleRef ");
        strBuff.append(CaptionUtility.getStyleNO(setting) + 1);
        strBuff.append(" \\s ");
        return strBuff.toString();
    }
    
    /**
     * 去除修订隐藏的域
     * @param vector
     * @return vector
     */
    private Vector<Field> getValidCaptionVector(Vector<Field> vector){
		final int DEL_REVIS = 2;
    	for(int i = 0; i< vector.size(); i++){
    		Field field = vector.get(i);
    		long offset = field.getMiddleOffset(doc);
    		AttributeSet2 attr = doc.getLeaf(offset).getAttributes();
    		int[] revis = attrStyleManager.getRevision(attr);
    		if(null != revis){
                int index = ((WPDocument)doc).getTracker().indexOfRevisionType(revis, DEL_REVIS);
                if(index != -1){
                	vector.remove(i);
                	i--;
                }
    		}
    	}
    	return vector;
    }
    
    /**
     * 为多个blip的题注在选中的图片的Bounds内生成域
     * @param tv
     * @param label
     * @param text 用户输入的题注文本
     * @param selectedObjects 选中的对象
     */
    private long insertCaptionWithObjects(SimpleTextView tv, String label, ShapeObject[] selectedObjects, String text) {
        ShapeObject textbox = tv.getMediator().getSolidObject(7);
        float minX = selectedObjects[0].getX(), minY = selectedObjects[0].getY();
        float maxX = minX + selectedObjects[0].getWidth();
        float maxY = minY + selectedObjects[0].getHeight();
        //获取选中的所有对象的Bounds
        for (int i= 1; i< selectedObjects.length; i++) {
            float x = selectedObjects[i].getX(), y = selectedObjects[i].getY();
            float x1 = x + selectedObjects[i].getWidth();
            float y1 = y + selectedObjects[i].getHeight();
            if (x < minX)
                minX = x;
            if (x1 > maxX) 
                maxX = x1;
            if (y1 > maxY)
                maxY = y1;
            if (y < minY)
                minY = y;
        }

        // insert textbox after selected shape
        long setting = getSetting(label);
        if (CaptionUtility.getAbove(setting)) { // 题注位置在上面
            textbox.setXY(minX, minY-48.0F);
            textbox.setSize(maxX-minX, 48.0F);
        } else {
            textbox.setXY(minX,maxY+6);
            textbox.setSize(maxX-minX, 10);
        }

        // adjust inner gap and font size
        textbox.setTextAttLib(TextAttrUtil.adjustInnerGap(
        		textbox.getShareAttLib(), textbox.getTextAttRow(), 
        		textbox.getTextAttLib(), false));

        textbox.setTextAttLib(TextAttrUtil.adjustFontSize(
        		textbox.getShareAttLib(), textbox.getTextAttRow(), 
        		textbox.getTextAttLib(), true));

        textbox.setLineOtherLib(FillPaintKit.setPaint(textbox.getShareAttLib(), 
        		textbox.getFillAttRow(), textbox.getFillAttLib(), null));

        textbox.setLayoutType(selectedObjects[0].getLayoutType());
        doc.fireUndoableEditUpdate(tv.getMediator().addObject(textbox));
        TextObject tb = (TextObject) textbox.getDataByPointer();
        long ret;
        long offset = tb.getStartOffset();
        ret = insertCaptionWithStartEnd(label, offset, offset, text);
        tb.dolayout();

        // resize textbox
        tv.getMediator().getView().recalcTextBox(textbox, 1);
        return ret;
    }
   
    /**
     * 为文档内要插入题注的区域生成域
     * @param label
     * @param start 标题行起始位置
     * @param end  标题行终止位置
     * @param text 用户输入的题注文本
     */
    private long insertCaptionWithStartEnd(String label, long start, long end, String text) {
        long location = 0;
        long setting = getSetting(label);
    	TextControl tc = TextControl.getInstance();
    	tc.getEWord(doc);

        if (start != end) { 
            if (!CaptionUtility.getAbove(setting)) { // 题注位置在下面
            	int index = doc.getPM2().addPosition(end, true);
                // do insert
                if (end != doc.getParagraph(end-1).getEndOffset(doc)) {
                	doc.insertString(end, "\n", simpleAttr);
                    end++;
                }
                if (end == doc.getAreaEndOffset(end))
                	doc.insertString(end-1, "\n", simpleAttr);
                if (end != doc.getParagraph(end).getEndOffset(doc)-1)
                	doc.insertString(end, "\n", simpleAttr);
                location = insertOnlyCaption(end, label, text);
                doc.getPM2().removePosition(index);
            } else {
            	if(CaptionUtility.isNeedToInsertParaOutOfTable(start, end, doc)){
            		//start使选中区域的起始位置, start-1是表格前的位置
            		long startPos = start - 1;
            		if(TableUtils.isMergedCellAt(startPos, doc)){
    					this.insertParagraph(start);
            		} else {
    					this.insertParagraph(startPos);
            		}
					location = insertOnlyCaption(start, label, text);
            	} else {
	            	// before paragraph start need a '\n'
                    long pos = doc.getParagraph(start).getStartOffset(doc);
                    if(start!=pos && !CaptionUtility.isAllReversionHidden(doc, attrStyleManager, pos, start)) {
                    	doc.insertString(start, "\n", simpleAttr);
                    	start++;
                    }
                    this.insertParagraph(start);
                    location = insertOnlyCaption(start, label, text);
            	}
            }
        } else { // 无需要分段
    		location = insertOnlyCaption(start, label, text);
        }
        //更新filed的更新标志
    	int index = doc.getPM2().addPosition(location, true);
        boolean isInclude = CaptionUtility.getInclude(setting);
        if(isInclude) {
        	updateAllFields(label, null, setting);
        } else {
        	updateAllResult(label, false);
        }
        long ret = doc.getPM2().getPosition(index);
        doc.getPM2().removePosition(index);
        return ret;
    }
    
    /**
     * 在图文框或表格上面或下面添加文本框。
     * @param label
     * @param close
     * @return 返回represent 域的 mixState
     */
	private long insertCaptionWrapFT(SimpleTextView tv, String label, String text, boolean close) {			
		// 确定图文框插入区域大小和位置
		float minX, minY;

		if (close && ftBounds != null) {
			Rectangle offset = new Rectangle();
			Rectangle rc = BorderUtil.toViewBounds(new Point((int)ftBounds.x, (int)ftBounds.y),
					offset, tv);
			minX = ftBounds.x - rc.x;
			minY = ftBounds.y + ftBounds.height - rc.y+25;
		} else {
			Table table = TableCellUtil.getTable(tv.getDocument(), tv.getSelectionArray2());
			if(table == null){
				return 0;
			}
			TableView tableView = TableSpanUtil.getTableView(table, tv);
			if(tableView == null){
				return 0;
			}
			
			FloatRectangle r = BorderUtil.getViewInComponent(tableView, PageViewFactory.getInstance());
			minX = r.getX();
			minY = r.getY() + r.getHeight() + 5;
			r.dispose();
		}

		ShapeObject textbox = tv.getMediator().getSolidObject(7);

		// set attributes of the textbox
		textbox.setLineOtherLib(FillPaintKit.setPaint(textbox.getShareAttLib(), textbox
				.getFillAttRow(), textbox.getFillAttLib(), null));
		textbox.setLayoutType((byte) 0);
		textbox.setXY(minX, minY);
		textbox.setSize(70, 30);

		// adjust font size
		textbox.setTextAttLib(TextAttrUtil.adjustFontSize(
				textbox.getShareAttLib(), textbox.getTextAttRow(), textbox
				.getTextAttLib(), true));

		doc.fireUndoableEditUpdate(tv.getMediator().addObject(textbox));
		TextObject tb = (TextObject) textbox.getDataByPointer();
		long ret;
		long offset = tb.getStartOffset();
		if (offset == -1) {
			return 0;
		}
		ret = insertCaptionWithStartEnd(label, offset, offset, text);
		tb.dolayout();

		// resize textbox
		tv.getMediator().getView().recalcTextBox(textbox, 1);
		return ret;
	}

	/**
	 * 插入题注域
	 * @param offset
	 * @param label
	 * @return long 域结束处的offset
	 */
	private long insertFields(long offset, String label) {
		long setting = getSetting(label);
		return insertFields(offset, label, setting);
	}
	
    /**	
     * 在指定位置插入题注域。
     * 插入样式域——插入Seq域
     * @param offset
     * @param label 标签
     * @param setting 样式设置
     * @return long 域结束处的offset
     */
    private long insertFields(long offset, String label, long setting) {   	
	    long index = offset;
	    boolean isInclude = CaptionUtility.getInclude(setting);
	    if(isInclude) {
	        index = fieldHandler.insertField(offset, 74, getStylerefCodeString(setting)).getEndOffset(doc);
            String s = NumberPictures.SEPARATORS[CaptionUtility.getSeparator(setting)];
	       	doc.insertString(index, s, simpleAttr);
	       	index++;
	    }  
	    // Caution!不能在StyleRef域内嵌入Seq域
        offset = fieldHandler.insertField(index, 59, getSeqCodeStringWithSetting(label, setting), new ESimpleAttributeSet()).getEndOffset(doc);
            
        return offset;
    }
    
	/**
	 * 插入题注内容
	 * @param offset
	 * @param label
	 * @param text 题注文本
	 * @return long 文本插入后offset
	 */
    private long insertOnlyCaption(long offset, String label, String text){
		setCurrentLabel(label);
    	//题注前面不能挨着LR，否则无法修改
		if(LinkRangeUtil.isLRPara(doc, offset)){
			this.insertParagraph(offset);
		}
		doc.insertString(offset, label + " ", simpleAttr);
		long start = offset + (label.length()+1);
        offset = insertFields(start, label);
        if(text != null){
        	doc.insertString(offset, text, simpleAttr);
        	offset += text.length();
		}
        // Set style after fiels inserted
        doc.setParagraphStyle(start, 1, attrStyleManager.getStyleIndexByID(34));
        return offset;
    }
    
	/**
	 * 在指定位置插入了一个空段.
	 * @param offset
	 */
	private void insertParagraph(long offset){
		SimpleTextView tv = TextControl.getActiveView();
		if(tv == null || CaptionUtility.isFT(tv)) {
			doc.insertString(offset, "\n", simpleAttr);	
		} else {
			doc.insertString(offset, "\n", simpleAttr, null, -2);	
		}
	}
    
    /**
     * 如果题注设置为"题注位置","上方"，判断FT对应的自动插入图表类型的
     * 题注标签是否被设置为是否自动插入
     * @return true： 设置为自动插入；false: 不自动插入
     */
    public static boolean isAutoCaptionUpOfFT(){
		SimpleTextView tv = TextControl.getActiveView();
		CaptionHandler ch = (CaptionHandler) tv.getDocument().getHandler(16);
		String[] keys = CaptionConstantsObj.CHECK;
		boolean isAuto = ch.isAutoCaption(keys[3]);//对应图文框
		if(!isAuto){
			return false;
		}
		String captionLabel = ch.getAutoCaptionLabel(keys[3]);
		long setting = CaptionHandler.getSetting(captionLabel);
		if(!CaptionUtility.getAbove(setting)){
			return false;
		}
		return true;
	}
    
	private void resetPositon() {
		DoorsSheet sheet = DoorsRegistry.table(0);
		int rows = sheet.getRowDataLength(48);
		for(int i = 0; i < rows; i++){
			String[] cld = CaptionConstantsObj.LABELDATA;
			if(cld[0].equalsIgnoreCase((String)DoorsRegistry.getSetting(0, 48, i))
					|| cld[1].equalsIgnoreCase((String)DoorsRegistry.getSetting(0, 48, i))){
				Long setting = (Long) DoorsRegistry.getSetting(0, 49, i);
				setting = CaptionUtility.setAbove(setting, true);
				DoorsRegistry.setValue(0, 49, i, setting);
			}else{
				DoorsRegistry.setValue(0, 49, i, CaptionUtility.setAbove((Long) DoorsRegistry.getSetting(0, 49, i), false));
			}
		}
	}
	
    /**
     * 设置当前题注标签
     * @param currentLabel
     */
	private void setCurrentLabel(String currentLabel) {
		this.currentLabel = currentLabel;
	}

	/**
     * 取消自动插入题注标签
     */
    public void cancelAutoInsert(){
        oleListHasAutoCaption.clear();
        oleListAutoCaptionLabel.clear();
    }
    
    @Override
    public void dispose(){
    	doc = null;
    	docAttr = null;
    	fieldHandler = null;
    	vector = null;
    	tempVector = null;
    	attrStyleManager = null;
    	simpleAttr = null;
    	currentLabel = null;
    }

    /**
     * 实际执行每一个序号域，每一个Field的result内容
     * 
     * @param field
     *            SEQ类型的一个Field
     * @param fieldCode
     *            题注标签
     * @param simpleAttr
     *            属性集
     */
    public String doSeqResult(Field field, String fieldCode, ESimpleAttributeSet simpleAttr) {
        String ret = "";
        boolean bSameStyle = false;
        int style = 0;
        long offset = field.getStartOffset(doc);
        
        if ((offset <= 1152921504606846976L) || (offset >= 5764607523034234880L)) {
            if ("".equalsIgnoreCase(fieldCode)) { //题注域不允许为空
            	doc.getAttributeStyleManager().setBold(simpleAttr, true);
                ret = ErrorStrings.seqError2; 
            } 
            else {
                String code = FieldUtility.getFieldCode(doc, field);
                // 判断fieldcode中是否有\s标志
                bSameStyle = FieldUtility.hasSwitch(code, "\\s", true);
                if (bSameStyle) { 
                    String tmp = FieldUtility.getSEQStyleNO(code);
                    try {
                        style = Integer.valueOf(tmp);
                    } catch (NumberFormatException e) {
                        bSameStyle = false;
                    }
                }
                int index = getSortIndex(offset, fieldCode, bSameStyle, style, true);
                if(index == -1){
        			long bodymark = field.getMiddleOffset(doc);
        			String code1 = doc.getTextString(bodymark, field.getEndOffset(doc)-1L-bodymark);
        			return code1;
				}
                
                int format = FieldUtility.getNumberFormat(code);
                if (format != -1) {
                    ret = FieldUtility.getFormatedNum(format, index);
                } else {
                    int tformat = FieldUtility.getTextFormat(code);
                    ret = FieldUtility.getFormatedText(tformat, String
                        .valueOf(index));
                }
            }
        } else {
        	doc.getAttributeStyleManager().setBold(simpleAttr, true);
            ret = ErrorStrings.seqError1;
        }
        return ret;
    }
    
    /**
     * 实际执行每一个stylref域，每一个Field的result内容
     * 
     * @param offset
     *            域所在位置
     * @param fieldCode
     *            STYLEREF的域代码
     * @param field
     *            STYLEREF类型的一个Field
     * @param simpleAttr
     *            属性集
     */
	public String doStylerefResult(long offset, String fieldCode, Field field,
			ESimpleAttributeSet simpleAttr) {
		String ret = null;
		int format = FieldUtility.getTextFormat(fieldCode);
		int style;

		// 通过fieldCode的样式编号或者样式字符串 获得对应的样式
		String result = FieldUtility.getCustomText(fieldCode, 74);
		try {
			int num = Integer.parseInt(result);
			style = attrStyleManager.getStyleIndexByID(num);
		} catch (Exception e) {
			style = attrStyleManager.getStyleIndex(result);
		}

		if (style == -1) { // 无匹配样式
			doc.getAttributeStyleManager().setBold(simpleAttr, true);
			ret = ErrorStrings.error2;
		} else {
			// 判断当前域是否在样式范围内
			int type = attrStyleManager.getStyleType(style);
			boolean inSameStyle = type == 0
					|| type == 2 ? true : false;
			long l = ElementFactory.getAreaType(offset);
			long posStart = offset;
			Object[] obj = null;
			if (l == 1152921504606846976L
					|| l == 2305843009213693952L) {
				return "a";
			} else if (l == 3458764513820540928L) {
				// 当添加题注的offset在frame中,找到寄主
				Element2 obj1 = TextUtils2.getFootNote(doc, offset);
				if (obj1 != null && obj1 instanceof ComposeElement) {
					posStart = ((ComposeElement) obj1).getLocation(doc);
				}
			} else if (l == 4611686018427387904L) {
				Element2 obj1 = TextUtils2.getEndNote(doc, offset);
				if (obj1 != null && obj1 instanceof ComposeElement) {
					posStart = ((ComposeElement) obj1).getLocation(doc);
				}
			} else if (l == 5764607523034234880L) {
				ShapeObject shapeObject = SolidLinkUtils.findSolidAt(doc, offset);
				if (shapeObject != null) {
					posStart = doc.getPosition(shapeObject.getPositionID());
					l = ElementFactory.getAreaType(posStart);
					if (l == 1152921504606846976L || l == 2305843009213693952L) {
						return "a";
					}
				} else {
					posStart = 0;
				}
			} else {
				// 如果希望在区域外搜索，应该把posStart设为区域前一位
				// 修改时是从区域行头向上找到大纲
				if (!inSameStyle) {
					posStart = field.getStartOffset(doc) - 1;
				}
			}
			
			if (posStart > 0) {
				obj = CaptionUtility.searchElement(doc, posStart, 0, style,
						inSameStyle);
			}

			if (obj == null) {
				// 在区域后搜索
				obj = CaptionUtility.searchElement(doc, posStart + 1,
						doc.getAreaEndOffset(offset), style, inSameStyle);
			}

			if (null != obj) {
				boolean bSeperator = false;// 分隔符
				boolean bPos = false;// 上下位置
				boolean bNo = false; // 序号
				boolean bText = false; // 标题内容
				boolean bWholeText = false;// 整个标题

				bSeperator = FieldUtility.hasSwitch(fieldCode, switchT, true);
				bNo = FieldUtility.hasSwitch(fieldCode, switchS, true);
				if (bNo) { // 提取序号
					String str = BNUtility.getSpecialListText(doc, attrStyleManager,
						(Element2) obj[3], 1);
					if (str != "") {
						ret = str;
					} else
						ret = "0";
				} else if (bText = FieldUtility.hasSwitch(fieldCode, switchR,
								true)) { // 提取标题内容
					String str = BNUtility.getSpecialListText(doc,
							attrStyleManager,
							(Element2) obj[3], 4, offset, bSeperator);
					if (str != "") {
						ret = str;
					} else
						ret = "0";
				} else if (bWholeText = FieldUtility.hasSwitch(fieldCode,
						switchN, true)) { // 提取段落编号和内容
					String str = BNUtility.getSpecialListText(doc,
							attrStyleManager,
							(Element2) obj[3], 5, -1, bSeperator);
					if (str != "") {
						ret = str;
					} else
						ret = "0";
				} else if (bNo = FieldUtility.hasSwitch(fieldCode, switchW,
						true)) { // 提取编号全称
					String str = BNUtility.getSpecialListText(doc,
							attrStyleManager,
							(Element2) obj[3], 6, -1, bSeperator);
					if (str != "") {
						ret = str;
					} else
						ret = "0";
				} else {
					ret = "";
				}
				bPos = FieldUtility.hasSwitch(fieldCode, switchP, true); // 提取上下位置
				long startPos = (Long) obj[0];
				long endPos = (Long) obj[1];
				String str = ret;
				if (bPos) {
					String strPos = startPos < offset && offset < endPos ? ErrorStrings.error1
							: offset > startPos ? "\u89c1\u4e0a\u65b9" : offset < endPos ? "\u89c1\u4e0b\u65b9" : "";
					if ("".equalsIgnoreCase(str)) {
						str = strPos;
					} else if (strPos != ErrorStrings.error1) {
						str += " " + strPos; // 有提取位置的要求时,添加空格
					}
				}
				ret = str;
				if (ret == "") {
					if (startPos < offset && offset < endPos) {
						ret = ErrorStrings.error1;
					} else {
						// 其它可能会提取到的内容：list或list之外的全部内容。
						ESegment seg = ElementFactory.getSegment(doc, startPos,
								endPos - startPos);
						if (seg != null) {
							ret = seg.toString().trim().replaceAll("[\u0002\b]", " "); // 有时提取到的内容有Charactor.COMBINE,这里全部换掉
						} 
					}
				}
				return FieldUtility.getFormatedText(format, ret);
			} else {
				doc.getAttributeStyleManager().setBold(simpleAttr, true);
				ret = ErrorStrings.error3;
			}
		}
		ret = FieldUtility.getFormatedText(format, ret);
		return ret;
	}
	
    /**
     * 获取所有题注的序号
     * @param offset  当前位置，确认题注序号的基础位置
     * @param labels  需要更新题注 label 的Vector集合
     * @return Vector<Integer> 包含有所有序号的Vector集合
     */
    public Vector<Integer> getAllIndex(long offset, Vector labels) {
        String label;
        Vector<Integer> vector = new Vector<Integer>(3);
        
        for (Enumeration e = labels.elements(); e.hasMoreElements();) {
            label = (String) e.nextElement();
            long setting = getSetting(label);
            vector.add(getSortIndex(offset, label, CaptionUtility.getInclude(setting), 
                CaptionUtility.getStyleNO(setting) + 1, false));
        }
        return vector;
    }

    /**
     * @return Vector<String> 包含有所有Caption项的Vector集合
     */
	public Vector<String> getAllLabel() {
		Vector<String> all = new Vector<String>(3);

		// 获取字符流
		String label = (String) DoorsRegistry.getSetting(0, 48, 0);
		if (label == null) { // 初次直接调用插入题注的对象
			Vector<Long> settings = new Vector<Long>(3);
			for (int i = 0; i < CaptionConstantsObj.LABELDATA.length; i++) {
				all.add(CaptionConstantsObj.LABELDATA[i]);
				settings.add(CaptionUtility.createSetting(0, false, 0, false, 0));
			}
			setLabelAndSetting(all, settings);
		} else { // 在已存在缓存的前提下，直接遍历缓存
			int index = 0;
			while (label != null) {
				all.add(label); // 添加进Vector
				index++;
				label = (String) DoorsRegistry.getSetting(0, 48, index);
			}
		}
		return all;
	}
    
    /**
     * 
     * @return Vector<Long> 包含有所有设置对象的Vector集合
     */
    public Vector<Long> getAllSetting() {
    	Vector<Long> vector = new Vector<Long>(3);
        Long setting = (Long) DoorsRegistry.getSetting(0, 49, 0);        
        int index = 0;
        while(setting != null) {
        	vector.add(setting);
        	index++;
        	setting = (Long) DoorsRegistry.getSetting(0, 49, index);
        }
        return vector;
    }

	/**
	 * 提取各个样式对应的大纲的编号作为新建样式的默认值
     * @param offset 查找起始位置
     * @return String[] 9个样式的大纲编号数组
     */
	public String[] getAllStyleString(long offset) {
		String[] styles = new String[9];
		for (int i = 1; i <= styles.length; i++) {
			String ret= getChapNO(offset, i); // 找出各个层级对应的chapterNO
			// 默认全为1,ret若为errorStyle,表明在doc中找不到对应的样式
			if(ret == DocumentLabels.errorStyle){
				styles[i-1] = "1";
			}else if(ret.equalsIgnoreCase("0")){
				styles[i-1] = "1";
			}else{
				styles[i-1] = ret;
			}
		}
		return styles;
	}
	
	/**
	 * 获取自动插入题注相关数组数据
	 * @param clsids
	 * @param hasAutoCaption
	 * @param autoCaptionLabels
	 */
	public void getAutoCaptionInfo(String[] clsids, boolean[] hasAutoCaption, String[] autoCaptionLabels){
		int index;
		for(int i = 0; i< clsids.length; i++){
			String clsid = clsids[i];
			index = oleListHasAutoCaption.indexOf(clsid);
			hasAutoCaption[i] = index !=-1;
			autoCaptionLabels[i] = hasAutoCaption[i] ? oleListAutoCaptionLabel.get(index) : null;
		}
	}
	
	/**
	 * 获取指定clsid的题注类型
	 * @param clsid
	 */
	public String getAutoCaptionLabel(String clsid) {
		int index = oleListHasAutoCaption.indexOf(clsid);
		if(index == -1) {
			return null;
		}
		return oleListAutoCaptionLabel.get(index);
	}
	
	/**
     * @return 返回自动插入的题注标签数量
     */
    public int getCount() {
        return oleListAutoCaptionLabel.size();
    }
    
    
    /**
     * 获取当前使用的题注标签
     * @param tv
     * @return String 当前题注类型
     */
    public String getCurrentLable(SimpleTextView tv){
    	if(currentLabel != null && hasLabel(currentLabel)) {
    		return currentLabel;
    	} else {
    		if(LinkRangeUtil.getCurrentLR(tv) != null) {
    			return CaptionConstantsObj.LABELDATA[3];
    		}
    		else return CaptionUtility.isInTableAndSelectCol(tv)? CaptionConstantsObj.LABELDATA[0] : CaptionConstantsObj.LABELDATA[2];
    	}
    }
    
    /**
     * @return 返回 document
     */
    @Override
    public Document2 getDocument() {
        return doc;
    }
    
    public int getHandlerType() {
        return 16;
    }
    
    /**
     * 根据label项的内容，判断该Label是否已被插入过
     * 
     * @param label
     * @return
     */
    public boolean hasLabel(String label) {
        // 获取字符流
        String captionLabel = (String) DoorsRegistry.getSetting(0, 48, 0);     
        if (captionLabel == null) { // 初次直接调用插入题注的对象
            getAllLabel();
            captionLabel = (String) DoorsRegistry.getSetting(0, 48, 0);
        }
        if(captionLabel == null)
            return false;
        // 在已存在缓存的前提下，直接遍历缓存
        int index = 0;
        while(captionLabel != null) {
            if (captionLabel.equals(label))
                return true;
            index++;
            captionLabel =  (String)DoorsRegistry.getSetting(0, 48, index);
        }
        
        return false;
    }
    
	/**
	 * 为指定对象自动插入题注
	 * @param tv
	 * @param editObj
	 * @return 返回represent 域的 mixState
	 */
	public long insertAutoCaption(String clsid, SimpleTextView tv, Object editObj) {
		
		CommentHandler ch = (CommentHandler) doc.getHandler(3);
		long offset = tv.getSelectionEnd();
		long ret = offset;
		if (ch != null && ch.isInCommentShape(offset))
			return offset;
		
		// 插入对象为null，直接返回
		if (editObj == null) {
			return offset;
		}

		// 获取当前使用的题注标签
		if (isAutoCaption(clsid)) {
			tv.stopViewEvent();
			String autoLabel = getAutoCaptionLabel(clsid);
            int index;
			
			String[] labels = CaptionConstantsObj.CHECK;
			if (labels[3].equalsIgnoreCase(clsid)) { //FT
				offset = tv.getSelectionStart();
	            index = doc.getPM2().addPosition(offset, true);
	            if(editObj instanceof Table){
	            	Table table = (Table)editObj;
	            	offset = table.getStartOffset();
	            	//自动插入的对象是表格,并且当前题注位置下方，则要判断是否有FT
		            if(this.ftBounds != null && this.ftBounds.width> 0 && !CaptionUtility.getAbove(getSetting(autoLabel)) && ElementFactory.getAreaType(offset) != 5764607523034234880L) {
			            insertCaptionWrapFT(tv, autoLabel, "", true);
		            } else {
		            	long end = table.getEndOffset();
		            	ret = insertCaptionWithStartEnd(autoLabel, offset, end, null);
		            }
	            }else{
	            	offset = (Long)editObj;
	                long s = doc.getParagraph(offset).getStartOffset(doc);
		            if(offset != s){//起始位于edit的后面
		            	doc.insertString(offset, "\n", simpleAttr);
		            	offset++;
		            }
	            	ret = insertCaptionWithStartEnd(autoLabel, offset, offset, null);
	            }
			}else if(labels[1].equalsIgnoreCase(clsid) || labels[0].equalsIgnoreCase(clsid)){ //表格或者表格中的行或列
				offset = tv.getSelectionStart();
	            index = doc.getPM2().addPosition(offset, false);
	            offset = (Long)editObj;
				ret = insertCaptionWithStartEnd(autoLabel, offset, offset + 1, null);
			}
			else {
				offset = tv.getSelectionEnd();
                index = doc.getPM2().addPosition(offset, false);
                ShapeObject shapeObject = (ShapeObject)editObj;
                if(shapeObject.getLayoutType() == 6){
                	int positionID = shapeObject.getPositionID();
                	offset = doc.getPosition(positionID);
        			ret = insertCaptionWithStartEnd(autoLabel, offset, offset+1, null);
                }else{
        			ret = insertCaptionWithObjects(tv, autoLabel,
        					new ShapeObject[] { (ShapeObject) editObj }, null);
                }
				if(!labels[4].equalsIgnoreCase(clsid)){
    				tv.getMediator().deSelect(shapeObject);
				}
			}
			// restore caret postion
			tv.startViewEvent();
			tv.getCaret().moveCaret(doc.getPM2().getPosition(index));
            doc.getPM2().removePosition(index);
		}
		
		return ret;
	}
	
	/**
	 * 为选中的blips自动插入题注。
	 * @param tv
	 * @param selectedObjects
	 */
	public void insertAutoCaption(SimpleTextView tv, ShapeObject[] selectedObjects) {
		// 只选中一个组合对象时使用CHECK[4]，否则使用CHECK[5]
		boolean isGroup = selectedObjects.length > 1? false: true;
		if (isGroup) {
			if (selectedObjects[0].getObjectType() == 15) { 
				isGroup = true;
			} else isGroup = false;
		}
		int labelType = isGroup ? 4 : 5;
		String[] labels = CaptionConstantsObj.CHECK;
		
		//index是在ShapeObject[]中的坐标
		int index = 0;
        String autoLabel = null;

        String clsid = labels[labelType];
    	if (isAutoCaption(clsid)) {
    		autoLabel = getAutoCaptionLabel(clsid);            
    	}
    		
    	//根据不同的题注位置决定一个ShapeObject
    	if (autoLabel != null) {
    		long setting = getSetting(autoLabel);
    		boolean isAbove = CaptionUtility.getAbove(setting);
    		if (!isAbove) {
    			index = selectedObjects.length-1;
    		}
    		insertAutoCaption(clsid, tv, selectedObjects[index]);
		}
	}
	
	/**
	 * 插入图表题注
	 * @param tv
	 * @param label  
	 * @param text   用户输入的题注内容
	 * @return mixstate 题注域
	 */
	public long insertCaption(String label, SimpleTextView tv, String text) {
		WPShapeMediator wpMediator = (WPShapeMediator)tv.getMediator();
		ShapeObject[] selectedObjects = wpMediator.getSelectedObjects(0);
		// deSelect selected TextBox
		if (selectedObjects != null
				&& wpMediator.getTextBoxState() != 0) {
			//取消选中子图形
			for (ShapeObject shape : selectedObjects) {
				wpMediator.deSelect(shape);
			}
		}
		
		LinkRangeUtil.deSelectAllLR(tv);
		
		if (selectedObjects != null
				&& wpMediator.getTextBoxState() != 0
				&& selectedObjects[0].getLayoutType() != 6) {
			return insertCaptionWithObjects(tv, label, selectedObjects, text);
		} else {
			// check if FT selected
			if (CaptionUtility.isFTandWrap(tv) && !CaptionUtility.getAbove(getSetting(label))) {
				return insertCaptionWrapFT(tv, label, text, false);
			} else {	
			    long start, end;
	            long[] selectedCells = tv.getSelectionArray(); 
			    if (selectedCells != null && TableUtils.isCompleteTable(selectedCells, doc)){
	                start = selectedCells[0] * 2 + 1;
	                long sp = selectedCells[(int) start]-1;
	                TableElement table = TableUtils.findTableAt(sp, doc);
	                start = table.getStartOffset();
	                end = table.getEndOffset();
		        } else {
	                start = tv.getSelectionStart();
	                end = tv.getSelectionEnd();  
		        }
				return insertCaptionWithStartEnd(label, start, end, text);
			}
		}
	}

	/**
	 * 判断指定clsid是否设置为自动插入题注
	 * @param clsid
	 */
	public boolean isAutoCaption(String clsid) {
		if (clsid == null) {
			return false;
		}
		return oleListHasAutoCaption.contains(clsid);
	}

	/**
	 * 移除指定clsid的自动插入题注
	 * @param clsid
	 */
	public void removeAutoCaption(String clsid) {
		int index = oleListHasAutoCaption.indexOf(clsid);
		if (index >= 0) {
			oleListHasAutoCaption.remove(index);
			oleListAutoCaptionLabel.remove(index);
		}
	}

	/**
	 * 设置自动插入题注的clsid及对应的题注标签
	 * @param clsid
	 * @param label
	 */
	public void setAutoCaptionOleAndAutoLabel(String clsid, String label) {
		if (!oleListHasAutoCaption.contains(clsid)) {
			oleListHasAutoCaption.add(clsid);
			oleListAutoCaptionLabel.add(label);
		}
	}

	/**
	 * 重新设置所有自动插入题注的clsid及对应的题注标签
	 * @param clsids
	 * @param labels
	 */
	public void setAutoCaptionOleAndAutoLabel(String[] clsids, String[] labels) {
		oleListHasAutoCaption.clear();
		oleListAutoCaptionLabel.clear();
		for (int i = 0; i < clsids.length; i++) {
			oleListHasAutoCaption.add(clsids[i]);
			oleListAutoCaptionLabel.add(labels[i]);
		}
	}

	/**
	 * 设置图文框的位置
	 * @param ftBounds
	 */
	public void setFTLocation(FloatRectangle ftBounds) {
		this.ftBounds = ftBounds;
	}
	
    /**
     * 为题注标签项设置标签值
     * 
     * @param vector 标签类型向量
     * @param setting 标签值向量
     */
	public void setLabelAndSetting(Vector<String> vector, Vector<Long> setting) {
        int len = vector.size();
		String[] labels = new String[len];
        Long[] settings = new Long[setting.size()];
		vector.toArray(labels);
		setting.toArray(settings);
		
		DoorsSheet sheet = DoorsRegistry.table(0);
		sheet.clearRow(48);
		sheet.clearRow(49);
		for(int i = 0; i < len; i++) {
			DoorsRegistry.setValue(0, 48, i, labels[i]);
			DoorsRegistry.setValue(0, 49, i, settings[i]);
		}
	}
	
    /**
     * 更新题注的内容设置。
     * @param label  题注标签
     * @param setting 题注内容设置
     */
    public void setSetting(String label, long setting) {
    	int i = 0;
        // 获取字符流
        String captionLabel = (String) DoorsRegistry.getSetting(0, 48, i);
        // 在已存在缓存的前提下，遍历缓存找到需要更新的题注
        while (captionLabel != null) {
        	// 找到需要更新的题注
            if (label.equalsIgnoreCase(captionLabel)) {
            	break;
            } else {
            	i++;
                captionLabel =  (String) DoorsRegistry.getSetting(0, 48, i);
            }
        }
        DoorsRegistry.setValue(0, 49, i, setting);
    }
    
	/**
	 * 更新指定题注标签的所有Seq域的内容。
	 * 会分为有无STYLEREF域两种情况:
	 * 1. 无STYLEREF域--即题注不包括章节号。
	 * 2. 有STYLEREF域--应该保证存在相应的域。 　
	 * @param label
	 * @param tv
	 * @param setting
	 */
	public void updateAllFields(String label, SimpleTextView tv, long setting) {
		long startOffset = doc.getAreaStartOffset(0);
		long endOffset = doc.getAreaEndOffset(0);
		vector = fieldHandler.getSeriesFields(59, label,
				startOffset, endOffset-startOffset, vector, true);
		Field rField, fld;
		if (vector == null) {
			return;
		}
		Enumeration<Field> e = vector.elements();
		long offset, startOff, endOff;
		boolean hasST;

		while (e.hasMoreElements()) {
			hasST = false;
			fld = e.nextElement();
			startOffset = fld.getStartOffset(doc);
			endOffset = fld.getEndOffset(doc);
			startOff =startOffset-2;
			rField = null;
			if (startOff > 0) {
				rField = fieldHandler.getOutsideField(startOff);
			}
			if (rField != null && rField.getFieldID() == 74
					&& startOff == rField.getEndOffset(doc)-1) {
				// 与当前题注同一样本的StyleRef域
				// 更新列表样式和格式
				fieldHandler.changeCode(rField,
						getStylerefCodeString(setting), true);
				offset = rField.getEndOffset(doc);
				endOff = fld.getStartOffset(doc);
				//删除之间的chat.nothing
				doc.remove(offset, endOff-offset);
				hasST = true;
			} 

			//不存在StyleRef域，则要求插入StyleRef域
			if (!hasST && rField == null && CaptionUtility.getInclude(setting)) {
				rField = fieldHandler.insertField(startOffset, 74, getStylerefCodeString(setting));
				hasST = true;
			}

			//更新Seq域代码
			fieldHandler.changeCode(fld, getSeqCodeStringWithSetting(label, setting), true);
			
			//插入Separator
			if (hasST && rField != null) {
				String s = NumberPictures.SEPARATORS[CaptionUtility.getSeparator(setting)];
                doc.insertString(rField.getEndOffset(doc), s, simpleAttr);
			}
		}		
	}
	
	/**
	 * 更新指定题注标签的所有的Seq域Result值。 
	 * @param label
	 * @param isInsert
	 */
	public void updateAllResult(String label, boolean isInsert) {
		long s = doc.getAreaStartOffset(0), e = doc.getAreaEndOffset(0);
		vector = fieldHandler.getSeriesFields(59, label,
				s, e - s, vector, true); // 无论SEQ是否有域结束符，都是有效的SEQ
		if (vector == null) {
			return;
		}
		vector = getValidCaptionVector(vector);
		Field fld;
		for (Enumeration<Field> enu = vector.elements(); enu.hasMoreElements();) {
			fld = enu.nextElement();
			if (isInsert) {
				fieldHandler.setThreadFild(fld);
			} else {
				fieldHandler.update(fld);
			}
		}
	}
}
