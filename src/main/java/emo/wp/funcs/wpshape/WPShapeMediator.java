package emo.wp.funcs.wpshape;

import emo.wp.control.LinkRangeView;
import app.editor.ShapeEditor;
import doc.model.api.Document2;
import app.layout.BorderUtil;
import app.layout.PageContainerView;
import app.layout.PageView2;
import doc.model.api.AttributeSet2;
import doc.model.api.ClipboardListener;
import doc.model.api.Element2;
import app.editor.EditorObserver;
import app.editor.ObjectManager;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableElement;
import app.ui.labels2.MenuLabels;
import com.android.java.awt.Rectangle;
import emo.commonkit.media.PGMedia;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.LayoutState;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.system.link.pastelink.RangeLinkable;
import emo.wp.control.SelectionOps;
import emo.wp.control.TextObject;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import app.content.ContentHolder;
import app.editor2.TextObjectEditor;
import doc.model.api.DocumentMetadata;
import layout.view.LayoutView;
import emo.doors.AttrUtil;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.wp.control.EWord;
import emo.wp.control.SolidLinkUtil;
import emo.wp.control.WPClipManager;
import emo.wp.funcs.caption.CaptionHandler;
import com.android.java.awt.Point;
import com.android.java.awt.geom.Point2D;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PGClipItemInfo;
import app.commonobj.style.FontColorUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.CommentEditor;
import emo.wp.model.WPStyleManager;
import java.util.Vector;
import app.table.model.TableCell;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import emo.commonkit.ClassFactory;
import emo.commonkit.ShapeHelper;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.file.ole.OleObject;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.shapes.BaseShape;
import emo.graphics.wordart.WordArt;
import emo.interfacekit.table.TableCellUtil;
import emo.pg.undo.TextRecalcEdit;
import emo.table.model.TableRangeEditor;
import emo.commonkit.Units;
import layout.view.FloatingObject;
import app.doc.util.ShortTableSearch;
import emo.commonobj.Picture;
import emo.graphics.function.ShapeUndoEditKit;
import emo.simpletext.model.ParagraphUtil;
import emo.ss.model.copy.CopyHelper;
import java.util.ArrayList;
import app.editor2.EditWordHolder;
import app.editor2.SelectionHandler;
import emo.graphics.objects.SolidObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.pastelink.PasteLinkHandler;
import layout.view.FloatRectangle;
import emo.commonkit.FillPaintKit;
import emo.commonkit.ColorUtil;
import emo.commonkit.media.Media;
import emo.commonkit.media.MediaFormats;
import emo.commonpg.ViewChange;
import emo.doors.SharedAttrLib;
import emo.commonobj.PaintCache;
import emo.ebeans.Theme;
import emo.graphics.attr.BorderAttrHelper;
import java.io.File;
import layout.view.LayoutInfo;
import doc.model.api.UndoManager;
import com.android.java.awt.geom.Rectangle2D;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.Text;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import app.editor.EditHandler;
import emo.simpletext.control.undo.SolidLinkUndoEdit;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.pastelink.PasteLinkHelper;
import android.view.MotionEvent;
import app.commonobj.style.TextAttribute2;
import emo.simpletext.model.ESegment;
import emo.wp.tools.dialogaction.DialogAction;
import app.layout.LayoutManager;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.pastelink.PasteLinkRefresher;

/**
 * 图形调停者
 */
/**
 * 此类是WPShapeView的中介类。
 */
// 文字处理文档中图形对象的 Mediator 类
/**
 * 文字处理模块对图形类对象操作的中介类
 */
/**
 * Coordinates shapes in a word processing document. As a Comparator it orders FloatingObjects by
 * their slot in the document layer array.
 */
public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {
	protected static final int DOC_FIELD_COUNT = 200;
	private ShapeObject[] clonedObjs;
	private ShapeObject[] objs;
	/** The selected objects collected by getSelectedObjects (shared, used under its lock). */
	private final List<ShapeObject> select = new ArrayList<ShapeObject>();
	private SimpleTextView textEditor;
//当前显示的编辑器
	protected WPDocument doc;
	private boolean isMouseInEditor;
	private List<Object> list;
	private int[] shapeLayers;
	private int layerSize;
	int pasteNum = 0;
	int tempdeltaX = 0;
	private boolean isBatChCopyPaste;
	private Hashtable viewCollection;
	private Rectangle page;
	/**
	 * @param m model
	 */
	public WPShapeMediator(ObjectManager m) {
		super(m);
		viewCollection = new Hashtable<>();
		page = new Rectangle();
		shapeLayers = (int[]) ElementUtil.getObject(getDocument().getAuxSheet(), 77, 1);
		WPShapeModel wpm = (WPShapeModel) m;
		doc = (WPDocument) wpm.getDocument();
		//控制类需要注册组件
		ShapeObject[] so = wpm.getAllObjects(true);
		if (so != null) {
			for (int i = 0; i < so.length; i++) {
				ShapeEditor se = so[i].getDataByPointer();
				if (se != null && se instanceof EditorObserver)
					((EditorObserver) se).registerListener(this);
			}
		}
	}
	
	//将objs对象加入到光标处，并激活，再退出
	private void addWordArtObject(ShapeObject obj, String editName) {
		SimpleTextView word = getWord();
		if (word == null)
			return;
		if(word.isTextClick())
			word.setTextClick(false);
		// If the action cannot begin, nothing has been stopped yet, so returning here leaves no
		// state to restore.
		if (!word.getActionManager().actionBegin(word, 1023))
			return;
		word.stopViewEvent();
		word.initActiveCompoundEdit();
		//保存被替换的默认对象
		if((MainApp.getInstance().getAppType()!=1)&&(MainApp.getInstance().getAppType()!=3)) {
		ShapeEdit.SelectEdit edit = new ShapeEdit.SelectEdit(this,
				getSelectedObjects(), new ShapeObject[] { obj });
		edit.setType(0);
		doc.fireUndoableEditUpdate(edit);
		}
		//插入艺术字对象
		addWordArtObject(obj, -1);
		//添加UNDO
		word.fireUndoableEditUpdate(editName);
		word.startViewEvent();
		word.getActionManager().actionEnd(word, 15);
	}

	//获得一个适合插入浮动对象的偏移量，
	private long checkShapeOffset(long loc) {
		SimpleTextView word = getWord();
		Document2 doc = word.getDocument();
		PageContainerView startView = BorderUtil.getContainerView(word, loc, false);
		if (startView != null) {
			Element2 para = doc.getParagraph(loc);
			if (para != null) {
				// The offset is moved to the paragraph start. If that start sits on another page,
				// the next paragraph is tried and must start on the original page.
				loc = para.getStartOffset(doc);
				PageContainerView paraView = BorderUtil.getContainerView(word, loc, false);
				if (startView != paraView) {
					PageView2 startPage = BorderUtil.getPageView(startView);
					PageView2 paraPage = BorderUtil.getPageView(paraView);
					if (startPage != null && paraPage != null && startPage != paraPage) {
						if (para.getEndOffset(doc) < SelectionOps.getViewEndOffset(word, loc)) {
							Element2 nextPara = doc.getParagraph0(loc,
									ElementFactory.getParagraphIndex(doc, loc) + 1);
							if (nextPara != null) {
								loc = nextPara.getStartOffset(doc);
								if (startPage == BorderUtil.getPageView(BorderUtil.getContainerView(word, loc, false)))
									return loc;
							}
						}
						// Otherwise the start of the original container view is used.
						loc = startView.getStartOffset(doc);
					}
				}
			}
		} else {
			// With no container view, an offset past the area end moves to the paragraph at the
			// area end.
			if (loc > doc.getAreaEndOffset(loc)) {
				Element2 next = doc.getParagraph(doc.getAreaEndOffset(loc));
				if (next != null)
					loc = next.getStartOffset(doc);
			}
		}
		return loc;
	}

	//删除图元布局辅助属性
	private void clearLayer() {
		// Attribute 77 is also read as the shape layer array in the constructor.
		ElementUtil.setObject(doc, doc.getAuxSheet(),
				77, 1, null);
		ElementUtil.setObject(doc, doc.getAuxSheet(),
				78, 1, null);
	}

	//将PG复合文本图元转换为WP浮动文本图元，i表示pg媒体对象的开始插入序号
	private int convertPGSolidObject(Document2 doc, ShapeObject obj, int i, WPClipItemInfo info) {
		obj.setPlaceHolderType(0);
		WPClipItemInfo[] cil = info.getTextObjectNodes();
		if (obj.isMasterHolder()) {
			obj.setIsMasterHolder(false);
			ShapeHandleUtil.reassignAttLibs(obj);
		}
		if (obj.isComposite()) {
			ShapeObject[] obs = obj.getObjects();
			//对所有子图元进行处理
			for (int j = 0; j < obs.length; j++) {
				obs[j].setPlaceHolderType(0);
				ShapeEditor se = obs[j].getDataByPointer();
				if (se != null && se instanceof TextObject) {
					TextObject to = (TextObject) se;
					to.setEditorType(13);
					to.setDefaultTextType((byte) -1);
					SimpleTextView word = to.getEWord();
					ComposeElement docp = to.getRange();
					//将媒体对象中的剪切板内容贴入
					((WPDocument) word.getDocument()).paste(cil[i], docp);
					obs[j].setApplicationType(1);
					i++;
				}
				else if (se instanceof PGMedia) {
					PGMedia pgMedia = (PGMedia) se;
					String pgPictureFile = pgMedia.getFileName();
					if (obs[j] != null && pgPictureFile != null && obs[j].getObjectType() == 6) {
						try {
							pgMedia.setMediaFileName(pgPictureFile, false);
						} catch (Exception e) {
						}
					}
				}
			}
		}
		else {
			ShapeEditor se = obj.getDataByPointer();
			if (se != null && se instanceof TextObject) {
				TextObject to = (TextObject) se;
				to.setEditorType(13);
				to.setDefaultTextType((byte) -1);
				SimpleTextView word = to.getEWord();
				ComposeElement docp = to.getRange();
				((WPDocument) word.getDocument()).paste(cil[i], docp);
				i++;
			} else if (se instanceof PGMedia) {
				PGMedia pgMedia = (PGMedia) se;
				String pgPictureFile = pgMedia.getFileName();
				// A media object with no file becomes an empty floating text box. Composite
				// children with no file are left as they are.
				if(pgPictureFile == null) {
					obj.setDataByPointer(new TextObject(doc.getAuxSheet(), getView().getComponent()));
					obj.setObjectType(7);
					obj.setLayoutType((byte) 5);
				} else if (obj.getObjectType() == 6) {
					try {
						pgMedia.setMediaFileName(pgPictureFile, false);
					} catch (Exception e) {
					}
				}
			}
		}
		obj.setApplicationType(1);
		// The returned index is where the next object's text nodes start.
		return i;
	}

	//给整个文档发送撤销事件
	private void fireUndoUpdate(UndoEdit2 edit) {
		SimpleTextView word = getWord();
		if (word != null)
			word.getDocument().fireUndoableEditUpdate(edit);
	}

	//根据对象和偏移量信息，计算可用的文本宽度
	private float getCanvasWidth(ShapeObject obj, long loc) {
		SimpleTextView word = getWord();
		Document2 doc = word.getDocument();
		float textwidth = 0f;
		float paperHeight, paperWidth;
		int type = ElementFactory.getAreaIndex(loc);
		AttributeSet2 sas;
		STAttrStyleManager sam = doc.getAttributeStyleManager();
		Table table = TableUtils.findTableAt(loc, doc);
		// Only type-0 objects in a non-floating table take the cell width. If the cell is missing
		// they fall through to the section-based width.
		if (table != null && !table.getTableAttr().isSurrounded() && (obj.getObjectType() == 0)) {
			SelectionOps.getCurrentSection(word).getAttributes();
			TableElement te = table.getCell(loc, doc);
			if (te != null) {
				// Cell width less 15 is returned without unit conversion, unlike the final return.
				textwidth = te.getWidth() - 15F;
				return textwidth;
			}
		}
		// Type-21 objects use the cell width in any table, floating or not.
		if (table != null && (obj.getObjectType() == 21)) {
			  sas = SelectionOps.getCurrentSection(word).getAttributes();
              TableElement te = table.getCell(loc, doc);
              if(te != null){
            	  textwidth = te.getWidth() - 15F;
                  return textwidth;
              }
			
		} else if (type != 1 && type != 2) {
			sas = doc.getSection(loc).getAttributes();
			//获取页面属性，并赋值
			LayoutState lstate = new LayoutState();
			sam.fillPageAttrForView((ComposeElement) sas, lstate);
			
			switch (lstate.layoutMode) {
			case 2:
				if (lstate.layoutOption != 0)
					break;
			// Case 2 falls through to here only when layoutOption is 0, so only that mode and
			// modes 3 and 4 halve the page width; other case-2 options skip to the column widths
			// below.
			case 3:
			case 4:
				lstate.pageWidth /= 2;
				// Only column types 0 and 4 return here; any other type falls through to the
				// section's column widths after the switch.
				switch (lstate.columnType) {
				case 0:
				case 4:
					if (lstate.columnCount > 1) {
						float availableSpace = lstate.pageWidth
								- lstate.leftMargin - lstate.rightMargin;
						if (lstate.gutterPosition == 0
								|| lstate.gutterPosition == 8) {
							availableSpace -= lstate.gutter;
						}
						float totalLenOfBetweenColumnWidth = 0f;

						for (int i = 0, n = lstate.columnSpacings.length; i < n; i++) {
							availableSpace -= lstate.columnSpacings[i];
						}
						for (int i = 0, n = lstate.columnWidths.length; i < n; i++) {
							totalLenOfBetweenColumnWidth += lstate.columnWidths[i];
						}
						// Each column is scaled to its share of the space left after margins,
						// gutter and spacings. Widths 100 and 300 with 200 available become 50 and
						// 150. The negated test also turns NaN into 1.
						for (int i = 0, m = lstate.columnWidths.length; i < m; i++) {
							lstate.columnWidths[i] = lstate.columnWidths[i]
									* availableSpace
									/ totalLenOfBetweenColumnWidth;
							if (!(lstate.columnWidths[i] > 1)) {
								lstate.columnWidths[i] = 1;
							}
						}
						// Sorting puts the narrowest column first, so the shape is sized to fit
						// every column.
						Arrays.sort(lstate.columnWidths);
						return lstate.columnWidths[0];
					}
					return lstate.pageWidth - lstate.leftMargin - lstate.rightMargin;
				}
			}
			float[] cwidth = sam.getColumnWidth(sas);
			if (cwidth == null) {
				short[] sms = sam.getSectionMargin(sas);
				short[] sps = sam.getSectionPaper(sas);
				float imLeft = sam.getLeftMargin(sms);
				float imRight = sam.getRightMargin(sms);
				textwidth = sam.getPaperWidth(sps) - imLeft - imRight;
			} else {
				// The clone is sorted so the array handed back by the style manager keeps its
				// order.
				cwidth = cwidth.clone();
				Arrays.sort(cwidth);
				textwidth = cwidth[0];
			}
		} else {
			sas = SelectionOps.getCurrentSection(word).getAttributes();
			short[] sms = sam.getSectionMargin(sas);
			short[] sps = sam.getSectionPaper(sas);
			float imLeft = sam.getLeftMargin(sms);
			float imRight = sam.getRightMargin(sms);
			textwidth = sam.getPaperWidth(sps) - imLeft - imRight;
		}

		paperWidth = sam.getPaperWidth(sas.getAttributes(doc));
		paperHeight = sam.getPaperHeight(sas.getAttributes(doc));
		// For wide paper (height under 0.6 of width) the width comes from the height instead.
		// Height 500 and width 1000 give 500 * 5 / 3, about 833.
		if (paperHeight / paperWidth < 0.6) {
			textwidth = paperHeight * 5F / 3F;
		}
		return TextUnitUtil.toPixel(textwidth);
	}

	//载入或粘贴的PG Chart对象、Excel对象、Word对象的连接关系信息的设置
	private UndoEdit2 handleSolidLink(RangeLinkable solid, String editor, DoorsSheet sheet, ShapeObject obj, long loc, int layerId) {
		// && binds tighter than ||, so the no-active-link check applies only to link type 9.
		if (MenuLabels.insertChart.equals(editor)
				|| solid.getLinkType() == 3
				|| solid.getLinkType() == 9
				&& PasteLinkUtils.getActiveLinkObject() == null) {
			if (sheet.getAppType() == 1)
				loc = WPShapeUtil.adjustShapeOffset1(
						getWord().getDocument(), loc);
			addWordArtObject2(obj, -1, loc);
			return null;
		} else {
			// -1 means use the selection start. The branch above passes -1 on unchanged.
			if (loc == -1) loc = getWord().getSelectionStart();
			setObjectLocation(obj, loc);
			loc = WPShapeUtil.adjustShapeOffset1(getWord().getDocument(), loc);
			WPShapeModel model = (WPShapeModel) getModel();
			//插入到指定图层或指定偏移量的图层下
			return (layerId != -1) ? model.addObject(layerId, loc)
					: model.addObjectToModel(obj, loc);
		}
	}

    /**
	 * 把剪贴板中的自动图形粘贴到文档中。
	 * @param dd 文档对象。
	 * @param cItem 剪贴板对象。
	 * @param crPos 粘贴的位置。
	 * @param info 剪贴板中的图形信息。
	 * @param isCopy 粘贴后是否选中对象。
	 */
    private void pasteShapeOfSelected(Document2 dd, ClipItem cItem, long crPos,WPClipItemInfo info,boolean isCopy) {
    	SimpleTextView st = getWord();
    	int [][] roots = info.getAutoshapeRoots();
    	if (roots == null){
    		return;
    	}
    	int length =roots.length;
    	ShapeObject[] objects =new ShapeObject[length];
    	ShapeObject[] oldObject = new ShapeObject[roots.length];
    	if (isCopy || view.isEditing()){
    		ShapeObject editObj = getView().getEditObject();
        	CanvasUtil.deselectChildren(view, getCurrentCanvas());
        	if (editObj!=null){
        		editObj.setSelected(view, true);
        	}
    	}else{
    		deSelectAll();
    	}
        // The edit is recorded before pasteNum is incremented, so undoing it can restore the count
        // from before this paste.
        if (dd.getUndoFlag()) {
            dd.fireUndoableEditUpdate(new PasteNumberEdit(this));
        }
        pasteNum++;//粘贴的次数递增
        // Each paste moves further from the source: the third paste in a row shifts by 30 on both
        // axes.
        int deltaX= pasteNum*10;
        boolean isLink = false;
        long copyPosAttr = ElementFactory.getAreaType(crPos);
        if(!isCopy){
        	// These three offset types make the paste a link only when the objects are not being
        	// selected after pasting.
        	if(copyPosAttr == ElementFactory.ENDNOTE || copyPosAttr == ElementFactory.FOOTNOTE || copyPosAttr == ElementFactory.CELL){
        		isLink = true;
        	}
        }
        // Clip mode 1 always pastes as a link. For the last offset type, the position is taken
        // from the object being edited instead of the caret.
        if(ClipboardHelper.getClipMode() == 1){
        	if(copyPosAttr == ElementFactory.CELL && getView()!=null){
        		crPos = dd.getPosition(getView().getEditObject().getPositionID());
            }
        	isLink = true;
        }
		int sysComT = info.getApptype();//系统标识
		int textIndex = 0;
		Hashtable<Integer, double[]> locationPointTabel = info.getSolidLocationPointTable();
		boolean shapeState = cItem.isCopyAutoShape();
		int collectMode = 1;
		if((st instanceof EWord)&&((EWord)st).isCollectMode()){
			collectMode = 2;
		}
		for (int i = 0, solidNum = 0;roots != null && i < roots.length; i++) {
            int strucLen = roots[i][0];
            int attlibRow = roots[i][2];
            int fillAttRow = roots[i][3];
            int shapeIndex = roots[i][4];
            DoorsSheet dataSh = info.getClipBinder().getSheet(attlibRow);
            oldObject[i] = (ShapeObject) info.getRootObject(attlibRow, strucLen, fillAttRow, shapeIndex);
			// With a single root, a root object that cannot be rebuilt ends the paste before
			// anything is added to the model.
			if(length == 1 && oldObject[i] == null){
				return;
			}
            if (locationPointTabel != null) {
            	double[] locaionPoints = locationPointTabel.get(shapeIndex);
            	if (locaionPoints != null) {
            		oldObject[i].setLocationPoint(new Point2D.Double(locaionPoints[0], locaionPoints[1]));
            	}
			}
		    if(sysComT == 2){//pg
				ColorScheme colorschm = (ColorScheme) info.getRootObject(attlibRow, strucLen, 36, ((PGClipItemInfo) cItem.getAssistant()).getColorSchemecol());
				if(oldObject[i].isComposite()){//带组合
	            	ShapeObject[] objects_temp = oldObject[i].getObjects();
	            	int len = objects_temp.length;
	            	for (int k = 0; k < len; k++) {
	            		ShapeFunctions.applyColorScheme(objects_temp[k], colorschm);
	            		objects_temp[k].setTextAttLib(TextAttrUtil.copyTextAttLib(objects_temp[k].getShareAttLib(), objects_temp[k].getTextAttRow(), objects_temp[k].getTextAttLib(), true));
	            	}
	            }else{
	            	ShapeFunctions.applyColorScheme(oldObject[i], colorschm);
	            }
			}
			int type = oldObject[i].getObjectType();
			// Type 21 clears the selection and forces the non-copy branch, so the object is added
			// to the model instead of being selected.
			if(type == 21){
				this.deSelectAll();
				isCopy = false;
			}
			int compareMode = -1;
			boolean copiedFromSystem = false;
			if( cItem != null &&cItem.isFromSystem() ){
				// Types 3, 14 and 9 are copied through CopyHelper2 with the binder file name. All
				// other types go through copyCellObject below.
				if(type == 3 || type == 14 || type == 9){
					objects[i] = CopyHelper2.copyShape(this,dd.getAuxSheet(), oldObject[i],cItem.getBinderFileName());
					compareMode = dd.getAuxSheet().setCellObject(49, objects[i]);
					copiedFromSystem = true;
				}
				else if(oldObject[i].isComposite() && oldObject[i]instanceof Group){
					ShapeObject[] children=((Group)oldObject[i]).getObjects();
					 boolean parseFlag = false;
			         for (int k = 0; k < children.length; k++) {//检查组合中是否含有需要单独复制的对象
			             if (children[k].getObjectType() == 3 || children[k].getObjectType() == 14 || children[k].getObjectType()== 9) {
			            	 parseFlag = true;
			            	 break;
			             }
			         }
			         // The group is rebuilt only if at least one child has one of those types.
			         // Otherwise the whole group is copied by the general path.
			         if(parseFlag){//组合了有特殊对象的
					   	Group newGroup=new Group(dd.getAuxSheet(), children.length);
					   	ShapeObject[] newChildren=new ShapeObject[children.length];
						for (int k = 0; k < newChildren.length; k++) {//复制
							if(children[k].getObjectType() == 3 || children[k].getObjectType() == 14|| children[k].getObjectType()== 9){
								ShapeObject copied = CopyHelper2.copyShape(this,dd.getAuxSheet(), children[k],cItem.getBinderFileName());
								// Each child gets its own column in the auxiliary sheet before it
								// is grouped.
								copied.setColumnNumber(dd.getAuxSheet().setCellObject(49, copied));
								newChildren[k] = copied;
								continue;
							}
							ShapeObject childClone= (ShapeObject)children[k].clone(dataSh, dd.getAuxSheet(), 536870912, false);
							childClone.setColumnNumber(dd.getAuxSheet().setCellObject(49, childClone));//复制
							newChildren[k]=childClone;
						}
						newGroup.group(newChildren, 0);
						compareMode = dd.getAuxSheet().setCellObject(49, newGroup);
						objects[i] = newGroup;
						copiedFromSystem = true;
					}
				}
			}
			if(!copiedFromSystem){
				compareMode = AttrUtil.copyCellObject(dataSh, fillAttRow, shapeIndex, dd.getAuxSheet(), 49, -1, 536870912);
				objects[i] = (ShapeObject) dd.getAuxSheet().getCellObject(49, compareMode);
				// When the clipboard marks copied autoshapes, state 0 is raised to 1.
				if(shapeState && objects[i].getState() == 0)
				objects[i].setState((byte) 1);
				// Media pasted from the pg application is given a 16 by 16 size.
				if(sysComT == 2 && type == 6 && ((PGMedia)objects[i].getDataByPointer())!=null){
					objects[i].setSize(16.0f, 16.0f);
				}
			}
			objects[i].clearOrganizeInfo();
            ShapeEditor editorRef = objects[i].getDataByPointer();
            if (editorRef != null && editorRef instanceof EditorObserver) {
                ((EditorObserver) editorRef).registerListener(this);
            }
            objects[i].setColumnNumber(compareMode);
            int oType = ElementFactory.getAreaIndex(crPos);
            Point2D aPoint = objects[i].getLocationPointForUndo();
            int appType = objects[i].getApplicationType();
            if (sysComT == 0 && oType == 0 && !isCopy && (aPoint != null || appType != 1) && objects[i].getLayoutType() != 6 && TextControl.getDocType(dd) != 6) {
            	float zoomVal = st.getZoom();
    			Point2D windowOrigin = getView().getViewLocation();//原来的窗口起始点
    	    	Point shapePoint=new Point();
    	    	shapePoint.setLocation(objects[i].getX(), objects[i].getY());
    	    	LayoutView curPage=null;
    	    	PageView2 pageview=null;
    			// The window origin is moved to the page of crPos only when neither the shape's
    			// old position nor the window is on that page.
    			if(!WPShapeUtil.isInSamePage(st, crPos,shapePoint)){//不跟自动图形原来占的页在同一页,需要更新页位置信息
    				Point windowPoint=new Point();
    				windowPoint.setLocation(windowOrigin.getX(), windowOrigin.getY());
    				if(!WPShapeUtil.isInSamePage(st, crPos,windowPoint)){//不与窗口在同一页,改成窗口所在页
    					curPage = BorderUtil.getPageView(st, crPos,false);
    					if (curPage!=null) {
    						windowOrigin.setLocation(curPage.getX(), curPage.getY());
						}
    				}
    			}
    			if (BorderUtil.getViewMode(st, 0)==47&&SelectionOps.isPageView(st)) {
    				pageview=BorderUtil.getPageView(st, crPos,false);
    				if(!WPShapeUtil.isInSamePage(st, crPos,windowOrigin) && pageview!=null){//不与窗口在同一页,改成页所在位置
        				// The page position is multiplied by the zoom so that it is in the same
        				// view units as the window origin, which is divided by the zoom again
        				// below.
        				windowOrigin = new Point2D.Float();
        				windowOrigin.setLocation(pageview.getX()*st.getZoom(),pageview.getY()*st.getZoom());
    				}
    				Point2D pasteEnd = new Point2D.Float();
    				// The window origin is kept in zoomed view units, so it is divided by the zoom
    				// to get document units. For example, an origin x of 200 at zoom 2 adds 100.
    				pasteEnd.setLocation((double)objects[i].getX()+objects[i].getWidth()+(double)deltaX+(float)windowOrigin.getX()/zoomVal, (double)objects[i].getY()+objects[i].getHeight()+(double)deltaX+(float)windowOrigin.getY()/zoomVal);
    				if (BorderUtil.containsPoint(pageview, pasteEnd)){
    					// On the first paste inside the page this stays 0 (deltaX 10 minus 10), so
    					// the shape goes unshifted. On a later paste it freezes at deltaX minus 10
    					// (for example 10 on the second paste) and is reused until revertPasteNum
    					// clears it.
    					if (tempdeltaX==0) {
    						tempdeltaX=deltaX-10;
    					}
    					deltaX = tempdeltaX;
    				}
				}
    			// In collect mode the caret offset is kept. Otherwise the offset is taken from the
    			// shifted shape position.
    			if (collectMode!=2) {
    				crPos = BorderUtil.viewToModel(st,
    						objects[i].getX() + deltaX + (float) windowOrigin.getX() / zoomVal,
    						objects[i].getY() + deltaX + (float) windowOrigin.getY() / zoomVal);
				}
    			// A point outside the text can give a negative offset, so it is clamped to the
    			// document start.
    			if (crPos < 0)
    				crPos = 0;
    		}

    		objects[i].setPositionID(dd.createPosition(crPos, true));
    		objects[i].setOldOffset(crPos);
    		
    		// Objects with layout type 6 and objects of type 28 are never shifted by the paste
    		// offset.
    		if(objects[i].getLayoutType() != 6 && objects[i].getObjectType() != 28){
    			objects[i].moveByValue(deltaX, deltaX, deltaX, deltaX, 0);
            }
            
            if (isLink) {
            	if(ElementFactory.getAreaIndex(crPos) == 5){
            		if(WPShapeUtil.needDeleteLineAttLib(objects[i])){
    					objects[i].setLineOtherLib(objects[i].getLineInfo().setVisible(objects[i].getShareAttLib(), objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
    				}
            	}
				objects[i].setLayoutType((byte) 6);
			}else{
				if(sysComT != 0 && roots.length == 1&&WPShapeUtil.canConsiderAsPic(objects[i])){
				objects[i].setLayoutType(WPShapeUtil.getPictureLayoutType());
				}else if(sysComT == 0){
					if(copiedFromSystem){
						objects[i].setLayoutType((byte) 6);
					}
				}else{
					objects[i].setLayoutType((byte) 5);
				}
			}
            // Layout mode 6 overrides every layout type chosen above.
            if(TextControl.getDocType(dd)==6){
            	objects[i].setLayoutType((byte) 6);
            }
            if(sysComT == 2){
            	solidNum = convertPGSolidObject(dd, objects[i], solidNum, info);
			}else{
				ShapeObject[] objs;
				if(objects[i].isComposite()){
					objs = objects[i].getObjects();
					// Children of a pasted group get new IDs so that they do not share IDs with
					// the source objects.
					for(int k=0;k<objs.length;k++){
						objs[k].resetObjectID();
						((WPShapeModel)getModel()).setObjectID(objs[k]);
					}
				}else{
					objs = new ShapeObject[1];
					objs[0] = objects[i];
				}
	            for(int k=0;k<objs.length;k++){
	            	ShapeEditor selectShape = objs[k].getDataByPointer();
					if (selectShape != null && selectShape instanceof TextObject) {
	                	TextObject textObject = (TextObject) selectShape;
	                	// textIndex counts text objects across all roots, in the same order as the
	                	// text nodes stored in info.
	                	pasteTextObject(dd, textObject, objs[k],info,textIndex++);
	                	if(sysComT != 0){
	                	   TextControl.setValidated(textObject, false);
	                	   TextControl.attachMediator(objs[k], this);
	                	}
		            }
	            	objs[k].setApplicationType(1);
	            	objs[k].setHide(0);
	            }
			}
        }
        if(sysComT != 0){
        	setObjectToCenter(objects, deltaX);
        }else{
        	setObjectToCenterForWP(objects, deltaX);
        }
       
        boolean selectObject = false;
        if(isCopy){
        	UndoEdit2 redoStack = null;
			// A single object with layout type 6 that counts as a picture is left unselected. A
			// null redoStack then clears the selection.
			if (!(length == 1 && objects[0].getLayoutType() == 6 && WPShapeUtil.canConsiderAsPic(objects[0]))) {//单个可作为图片的对象不被选中
				redoStack = CanvasUtil.selectObjects(this, objects);
			}
            if (redoStack != null) {
                if (dd.getUndoFlag()) {
                    dd.fireUndoableEditUpdate(redoStack);
                }
                selectObject = true;//设置选中态标记
            } else {
                deSelectAll(); 
            }
            SolidLinkUtil.copyLinkStructure(oldObject, objects);
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), objects, true));//通知图形状态改变
        }
        TextObjectEditor tx = st.getTextObject();
        if(!selectObject){
        	for(int i=0;i<length;i++){
        		int type = objects[i].getObjectType();
	        	if (objects[i].getLayoutType() != 6 && !isLink) {
					PageContainerView pageLV = BorderUtil.getContainerView(st, crPos, false);
					if (pageLV != null) {
						crPos = pageLV.getStartOffset(dd);
					}
				}
	        	// crPos is adjusted on each pass and carried into the next object and into
	        	// addObjectForPaste.
	        	crPos = WPShapeUtil.adjustShapeOffset1(dd, crPos);
	        	if(tx!=null && (type!=24 && type!=8) && objects[i].getObjectType()!=2){
	        		dd.fireUndoableEditUpdate(autoFit(objects[i], tx, objects[i].getWidth(), objects[i].getHeight(), false));
	        	}
	        	
	        	if (objects[i].getLayoutType() == 6) {
	        		objects[i].setSelected(view, false);
	        	}

	        	if(type==18){
	        		ShapeAttributeUtils.assignDocFieldName(this, objects[i]);
	        	}
        	}
        	
        	int type = objects[0].getObjectType();
        	if (length == 1 && objects[0].getLayoutType()==6) {
				String captionType = null;
				if (type == 0) {
					captionType = CaptionConstantsObj.CHECK[2];
				} else if (type == 3) {
					captionType = CaptionConstantsObj.CHECK[0];
				} else if (type == 15) {
					captionType = CaptionConstantsObj.CHECK[4];
				} else if (type == 5) {
					captionType = CaptionConstantsObj.CHECK[6];
				} else if (type == 6) {
					captionType= CaptionConstantsObj.CHECK[7];
				}
				if (null != captionType) {//添加自动标题
					 ((CaptionHandler) dd.getHandler(16)).insertAutoCaption(captionType, st, objects[0]);
				}
			}
        	
            UndoEdit2 undoStack = ((WPShapeModel) getModel()).addObjectForPaste(objects, crPos);
            if (dd.getUndoFlag()) {
                dd.fireUndoableEditUpdate(undoStack);
            }
            if (objects[0].getLayoutType() == 6) {
                // With layout type 6, one offset per pasted object is added. For example, 3
                // objects at offset 100 move the bound to 103.
                WPClipManager.INSTANCE.moveBound(crPos+length);
            }
            SolidLinkUtil.copyLinkStructure(oldObject,objects);
            fireStateChangeEvent2(ShapeChangeEvent.getEvent(getView(), objects, false), false);
        }
        // Connectors are rebound and afterPaste runs on both the selected and the unselected
        // branch.
        ShapeHandleUtil.rebindConnectors(oldObject , objects);
        UndoEdit2 redoStack =dd.getSysSheet().getParent().getLinkInfo().pasteLinkObjects(cItem, oldObject, objects, dd.getAuxSheet());
        if (dd.getUndoFlag()) {
            dd.fireUndoableEditUpdate(redoStack);
        }
    }

	private void pasteTextObject(Document2 ec, TextObject tx, final ShapeObject sobj,final DocumentMetadata info, int index) {
		ComposeElement range = tx.getRangeForPaste(sobj);
		tx.setEditorType(13);
		ContentHolder[] docs = (ContentHolder[]) info.getTextObjectNodes();
		// A missing node at this index leaves the text object without pasted content.
		if (docs != null && index < docs.length && docs[index] != null) {
			((WPDocument) ec).paste(docs[index], range);
		}
	}

    /**
     * Resetting all three counters makes the next paste start again at an offset of 10.
     */
    private void revertPasteNum(){
   		tempdeltaX=0;
   		pasteNum = 0;
   		CanvasUtil.resetOffsetCount();
    }

    /**
     * Turns the shape into a drop-cap frame for the paragraph at offset. Index 1 of data is the
     * font name, 2 the drop-cap type, 3 the line count and 4 the spacing; a null data vector
     * changes nothing.
     */
    private void setDropcapBoxAttr(SimpleTextView sptv, long offset, ShapeObject shape, boolean isPageAction, Vector data, boolean isNextPageAction) {

        if (data == null) {
            return;
        }

        Document2 doc = sptv.getDocument();
        WPStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();

        // 首字下沉的类型
        shape.setDropcapType(((Integer) data.get(2)).byteValue());
        // 首字下沉的行数
        shape.setDropcapLineNum(((Integer) data.get(3)).byteValue());

        boolean isRTL = sm.getDirection(doc.getParagraph(offset).getAttributes()) == 1;

        int type = (Integer) data.get(2);
        int direction = doc.getAttributeStyleManager().getTextDirection(doc.getSection(offset).getAttributes());
        float space = (Float) data.get(4) ;

        shape.setApplicationType(1);
        shape.setLockRatio(1);

        if (isPageAction) {
            // 设置线型
            shape.setLineOtherLib(shape.getLineInfo().setVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
            // 设置填充
            shape.setFillAttLib(shape.getLineInfo().setVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
        }

        // 设置文本属性
        shape.setTextAttLib(TextAttrUtil.setTextDirection(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), direction));
        shape.setTextAttLib(TextAttrUtil.setWrapText(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), false));
        shape.setTextAttLib(TextAttrUtil.setAutoFit(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
        shape.setTextAttLib(TextAttrUtil.setInsets(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(),
                0f, 0f, 0f, 0f));

        // 设置位置
        shape.setXY(0, 0, true);
        // 设置环绕属性
        shape.setLayoutType((byte) 0);

        // 设置布局, 类型不支持时跳过对齐与间距设置
        layout:
        {
            // Directions 0 and 4 put the spacing on the left and right sides, and every other
            // handled direction puts it above and below. A type other than 1 or 2, or a direction
            // outside 0 to 4, skips alignment and spacing, so the shape keeps its earlier values.
            if (direction != 0 && direction != 4) {
                if (direction == 2) {
                    if (type == 1) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 0);
                        // Under direction 2, RTL gives vertical align type 0. Under directions 1
                        // and 3 the mapping is reversed, as below.
                        if (isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else if (type == 2) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 1);
                        if (isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else {
                        break layout;
                    }
                } else if (direction == 1 || direction == 3) {
                    if (type == 1) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 0);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 0);
                        if (!isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else if (type == 2) {
                        // 水平参照
                        shape.setHorAlignTo((byte) 3);
                        shape.setHorAlignType((byte) 2);
                        // 垂直参照
                        shape.setVerAlignTo((byte) 1);
                        if (!isRTL) {
                            shape.setVerAlignType((byte) 0);
                        } else {
                            shape.setVerAlignType((byte) 2);
                        }
                    } else {
                        break layout;
                    }
                } else {
                    break layout;
                }
                shape.setLevelUp(space);
                shape.setLevelDown(space);
                shape.setLevelLeft(0);
                shape.setLevelRight(0);
            } else {
                if (type == 1) {
                    // 水平参照
                    shape.setHorAlignTo((byte) 2);
                    // 水平对齐方式
                    if (!isRTL) {
                        shape.setHorAlignType((byte) 0);
                    } else {
                        shape.setHorAlignType((byte) 2);
                    }
                } else if (type == 2) {
                    // 水平参照
                    shape.setHorAlignTo((byte) 1);
                    // 水平对齐方式
                    if (!isRTL) {
                        shape.setHorAlignType((byte) 0);
                    } else {
                        shape.setHorAlignType((byte) 2);
                    }
                } else {
                    break layout;
                }
                // 垂直参照
                shape.setVerAlignTo((byte) 2);

                shape.setLevelUp(0);
                shape.setLevelDown(0);
                shape.setLevelLeft(space);
                shape.setLevelRight(space);
            }
        }

        // 根据段落格式计算首字文本的格式
        float[] attr = CommentEditor.getDropcapMetrics(sptv, offset, (Integer) data.get(3));
        TextObject to = (TextObject) shape.getDataByPointer();
        SimpleTextView word = to.getEWord();
        WPStyleManager wordSM = (WPStyleManager) word.getDocument().getAttributeStyleManager();

        Document2 wordDoc = to.beginEditDoc();
        long wordOffset = to.getRange().getStartOffset(wordDoc);
        // This is a length, not an end offset. Both attribute calls take it as the span, as in
        // setParagraphAttributes(offset, 1, o).
        long wordEnd = to.getRange().getLength(wordDoc);

        ESimpleAttributeSet as = new ESimpleAttributeSet();
        wordSM.setFontSize(as, attr[1]);
        wordSM.setFontSizeComplexText(as, attr[1]);

        String fName = (String) data.get(1);
        // Only a valid name becomes the Asian font, but the Latin font is always set to fName.
        if (FontColorUtil.isFontNameValid(fName)) {
            wordSM.setAsiaName(as, fName);
        }
        wordSM.setLatinName(as, fName);

        // 首字下沉文本去除超链接
        wordSM.setHyperLink(as, null);

        word.getDocument().setLeafAttributes(wordOffset, wordEnd, as);
        // 正文段落属性
        ESimpleAttributeSet sas = new ESimpleAttributeSet(doc.getParagraph(offset).getAttributes(), doc);
        // View events are paused only around the body paragraph update. If setParagraphAttributes
        // throws, startViewEvent is never reached.
        sptv.stopViewEvent();

        // Changes to the body paragraph go to this clone, so sas still holds the paragraph's
        // original attributes for the drop-cap text.
        ESimpleAttributeSet o = (ESimpleAttributeSet) sas.clone();
        // 保存现在的特殊格式
        int preSpecial = sm.getParaSpecialIndentType(o);
        float preSpecialValue = sm.getParaSpecialIndentValue(o);
        // A special indent measured in characters becomes points here, e.g. 2 chars × 10.5 = 21.
        if (sm.isParaSpecialIndentByChar(o)) {
            float cha = BorderUtil.getCharWidth(doc, offset);
            preSpecialValue *= cha;
        }
        sm.setParaSpecialIndentType(o, 0);
        // A positive type-2 special indent becomes the body's left indent and replaces any left
        // indent it had. The special indent itself is always reset to 0 above.
        if (preSpecial == 2 && preSpecialValue > 0) {
            sm.setParaLeftIndent(o, preSpecialValue);
        }
        if (isPageAction) {
            // 设置段前分页
            sm.setNewPageBeforePara(o, isNextPageAction);
        }
        doc.setParagraphAttributes(offset, 1, o);
        sptv.startViewEvent();

        // 清除编号
        sm.setBNIndex(sas, -1);
        sm.setBNLevel(sas, (byte) -1);

        // 清除边框
        sm.setParaAboveBorder(sas, null);
        sm.setParaLeftBorder(sas, null);
        sm.setParaRightBorder(sas, null);
        sm.setParaBelowBorder(sas, null);
        sm.setParaCentreBorder(sas, null);

        // 设置行距
        wordSM.setParaLineSpaceType(sas, 4);
        wordSM.setParaLineSpaceValue(sas, attr[0]);
        // 设置亚洲文字与数字之间的间距
        wordSM.setChineseAlignType(sas, 1);
        // 设置与下段落同页
        wordSM.setInSamePageWithNextPara(sas, true);
        // 设置段前分页
        if (isPageAction && isNextPageAction) {
            wordSM.setNewPageBeforePara(sas, true);
        }

        // 设置左缩进
        if (sm.getParaLeftIndent(o) < 0) {  // 若是负缩进,设置为 0
            sm.setParaLeftIndent(sas, 0);
        }
        // 设置右缩进
        wordSM.setParaRightIndent(sas, 0);
        // 设置特殊格式
        wordSM.setParaSpecialIndentType(sas, preSpecial);
        wordSM.setParaSpecialIndentValue(sas, preSpecialValue);
        // 设置段前
        long prevLength = offset - 1;
        float prevSpacing = (prevLength < 0) ?
                0 : sm.getParaAfterSpace(doc.getParagraph(prevLength).getAttributes());
        float pSpacing = sm.getParaBeforeSpace(o) - prevSpacing;
        if (pSpacing > 0) {
            wordSM.setParaBeforeSpace(sas, pSpacing);
        } else {
            wordSM.setParaBeforeSpace(sas, 0);
        }
        wordSM.setParaAfterSpace(sas, 0);

        word.getDocument().setParagraphAttributes(wordOffset, wordEnd, sas);

        // This runs after every attribute change, so layout, content size and text boxes all use
        // the new attributes.
        to.dolayout();
        shape.resetContentSize(this);
        ShapeHandleUtil.recalcTextBoxes(shape, view);
    }

    /***
     * 若图形的四个角都不在起始位置所在的区域内，则把这些图形整体移到该区域的中央。
     * @param shapes shape
     * @param offset 移动后附加的坐标偏移
     */
    private void setObjectToCenterForWP(ShapeObject[] shapes, int offset) {
        // Callers must pass a non-empty array, because firstShape is dereferenced after the loop.
        if (shapes == null) {
            return;
        }
        SimpleTextView word = getWord();
        long start = word.getMinOffset();
        ShapeObject firstShape = null;
        float x = 0, y = 0;
        // The shape with the smallest page X is the reference shape. NaN coordinates count as 0.
        for (int i = 0; i < shapes.length; i++) {
            float tempX = shapes[i].getPageX();
            float tempY = shapes[i].getPageY();
            if (Float.isNaN(tempX) || Float.isNaN(tempY)) {
                tempX = tempY = 0f;
            }
            if (i == 0) {
                firstShape = shapes[0];
                x = tempX;
                y = tempY;
            } else {
                if (tempX < x) {
                    firstShape = shapes[i];
                    x = tempX;
                    y = tempY;
                } else if (tempX == x) {
                    if (!(tempY > y)) {
                        y = tempY;
                    }
                    firstShape = shapes[i];
                }
            }
        }

        // The reference shape's corners are shifted by the origin of the content area at the
        // document's first offset. The shapes move only when all four corners fall outside it.
        Rectangle showrec = new Rectangle();
        BorderUtil.fillBodyRect(start, false, showrec, word);
        Point point = new Point();
        point.setLocation(x + showrec.x, y + showrec.y);
        Point topRight = new Point();
        topRight.setLocation(x + firstShape.getWidth() + showrec.x, y + showrec.y);
        Point bottomRight = new Point();
        bottomRight.setLocation(x + firstShape.getWidth() + showrec.x, y + firstShape.getHeight() + showrec.y);
        Point bottomLeft = new Point();
        bottomLeft.setLocation(x + showrec.x, y + firstShape.getHeight() + showrec.y);

        if (!showrec.contains(point) && !showrec.contains(topRight) && !showrec.contains(bottomRight) && !showrec.contains(bottomLeft)) {
            // For example, an area 500 wide and a shape 100 wide give wc = 200.
            float wc = (showrec.width - firstShape.getWidth()) / 2;
            float hc = (showrec.height - firstShape.getHeight()) / 2;
            float objx = x - wc;
            float objy = y - hc;
            for (int j = 0; j < shapes.length; j++) {
                float f1 = Math.abs(shapes[j].getX() - objx);
                float f2 = offset;
                shapes[j].setXY(f1 + f2, Math.abs(shapes[j].getY() - objy) + f2, true);
                WPShapeUtil.setPageCoordinate(shapes[j], this, null);
            }
        }
    }

    // 按编辑状态或光标所在区域确定艺术字宽度，高度取宽度的 3/5
    private void setWordArtBounds(ShapeObject shape, int crtMode) {
        float width;
        if (crtMode == 0) {
            // In edit mode 1 the width is the edited shape's inner width: its width minus the left
            // and right insets in points.
            if (this.view.getEditMode() == 1) {
                ShapeObject editShape = this.view.getEditObject();
                float shape_left_inset = TextUnitUtil.toPoint(TextAttrUtil.getLeftInset(editShape.getShareAttLib(), editShape.getTextAttRow(), editShape.getTextAttLib()));
                float shape_right_inset = TextUnitUtil.toPoint(TextAttrUtil.getRightInset(editShape.getShareAttLib(), editShape.getTextAttRow(), editShape.getTextAttLib()));
                width = editShape.getWidth() - shape_left_inset - shape_right_inset;
            } else {
                width = getCanvasWidth(shape);
            }
        } else {
            SimpleTextView wordViewer = this.getWord();
            Rectangle showRectangle = new Rectangle();
            BorderUtil.fillBodyRect(wordViewer.getCaret().getDotOffset(), false, showRectangle, wordViewer);
            width = showRectangle.width;
        }
        // For example, a width of 400 gives a height of 240.
        float height = 3 * width / 5;
        shape.setSize(width, height);
    }

    /***
     * 将图形对象加入层叠顺序。
     * @param shapeIndex index为对象id
     */
    public void addLayer(int shapeIndex) {
        Document2 doc = getDocument();
        // The first call seeds the separators -100 and -50 and stores the array under aux key 77
        // and the count under 78. Later calls reload both from aux data, so the fields only mirror
        // that data.
        if (shapeLayers == null) {
            // 初始化两个分隔层
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        } else {
            shapeLayers = (int[]) ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
            layerSize = (Integer) ElementUtil.getObject(doc.getAuxSheet(), 78, 1);
        }

        // 容量不足时扩容
        if (layerSize >= shapeLayers.length) {
            int[] tmp = new int[shapeLayers.length + 100];
            System.arraycopy(shapeLayers, 0, tmp, 0, shapeLayers.length);
            shapeLayers = tmp;
        }

        // 获取图形对象的环绕类型
        ShapeObject shape = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49, shapeIndex);
        // A shape missing from aux data counts as layout type 6 and goes to the -50 separator's
        // position.
        byte layerType = (shape == null) ? 6 : shape.getLayoutType();

        if (layerType == 4) {
            // 放到 -100 分隔层的位置
            int index = getLayerIndex(-100);
            insertLayer(index, shapeIndex);
        } else if (layerType == 6) {
            // 放到 -50 分隔层的位置
            int index = getLayerIndex(-50);
            insertLayer(index, shapeIndex);
        } else {
            // Other layout types go after both separators, and the store is written back right
            // away.
            shapeLayers[layerSize++] = shapeIndex;
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            ElementUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        }
    }

    @Override
    public void addNewShape(int shapetype, int x, int y) {
        SimpleTextView stv = getWord();
        float rate = stv.getZoom();
        Rectangle visibleRect = stv.getVisibleRect();
        // The centre of the visible area is divided by the zoom to get layout coordinates, e.g.
        // 800 at zoom 2 gives 400. The page origin is scaled back by the zoom for the view
        // location.
        int xx = (visibleRect.x + visibleRect.width / 2);
        int yy = (visibleRect.y + visibleRect.height / 2);
        LayoutView curLayout = BorderUtil.getPageViewAt(stv, (float) xx / rate, (float) yy / rate);
        if (curLayout != null) {
            ((WPShapeView) this.view).setViewLocation(new Point2D.Float(curLayout.getX() * rate, curLayout.getY() * rate));
        }
        // The view location must be set before the base class places the new shape.
        super.addNewShape(shapetype, x, y);
    }

    @Override
    public UndoEdit2 addObject(int shapetype) {
        return ((WPShapeModel) this.getModel()).addObject(shapetype);
    }


    @Override
    public UndoEdit2 addObject(int shapetype, boolean index) {
        return ((WPShapeModel) this.getModel()).addObject(shapetype, index);
    }


    public void addWordArtObject(int shape_type) {
        addWordArtObject(null, shape_type);
    }

    @Override
    public void addWordArtObject(ShapeObject shape) {
        addWordArtObject(shape, "\u63d2\u5165\u827a\u672f\u5b57");
    }

    public void addWordArtObject(ShapeObject shape, int mainordoc) {
        addWordArtObject(shape, mainordoc, -1);
    }

    public void addWordArtObject(ShapeObject shape, int mainorpage, long wd_offset) {
        addWordArtObject2(shape, mainorpage, wd_offset);
    }

	

	
	/**
	 * 在给定的位置添加一个艺术字对象。
	 * 该方法同时负责对艺术字对象进行设置
	 * @param art 艺术字对象
	 * @param pos 复制粘贴过来的对象的索引，新增对象时为-1
	 * @param embedPos 艺术字对象位置，为-1时自动计算
	 * @return 是否成功
	 */
	public boolean addWordArtObject2(ShapeObject art, int pos, long embedPos) {
		SimpleTextView word = getWord();
		if (word == null)
			return false;
		if(word.isTextClick()){
			word.setTextClick(false);
		}
		Document2 doc = word.getDocument();
		// stype picks the layout type in the switch below. It is forced to 0 when the component
		// does not support floating objects.
		int stype = SheetOptions.getIterationCount();
		if (!TextControl.isFloatSupported(word.getComponentType()))
			stype = 0;
		// For a pasted object the art argument is ignored and replaced by element pos of kind 49
		// from the auxiliary sheet.
		if (pos != -1) // 是复制粘贴过来的对象
			art = (ShapeObject) ElementUtil.getElement(doc.getAuxSheet(), 49,
					pos);
		/*
		 * 在将艺术字对象添加到文档中前先接收一个艺术字对象，并设置好艺术字对象所需要的数据
		 */
		BaseShape wordArtPointer = art.getShapeByPointer();
		if (wordArtPointer instanceof WordArt) {
			WordArt ws = (WordArt) wordArtPointer;
			String wordText = ws.getText();
			boolean noContent = true;
			// An empty text, or one made only of line breaks, leaves noContent true, so the bounds
			// are recomputed for the current layout type.
			for (int i = 0; i < wordText.length(); i++) {
				if (wordText.charAt(i) != '\n') {
					noContent = false;
					break;
				}
			}
			if (noContent)
				setWordArtBounds(art, stype);
		}
		// 画布足够大时，把对象加入当前画布
		com.android.java.awt.geom.RectangularShape rect = art.getRectBounds();
		float embedWidth = (float) rect.getWidth();
		float embedHeight = (float) rect.getHeight();
		CanvasObject canvas = getCurrentCanvas();
		// The object goes to the canvas only when the canvas is strictly larger in both dimensions
		// and the edit mode is not 1. This returns early, so no layout type, position, undo merge
		// or caption is applied.
		if (canvas != null && (view.getEditMode() != 1)
			&&canvas.getWidth() > embedWidth && canvas.getHeight() > embedHeight) {
			doc.fireUndoableEditUpdate(CanvasUtil
				.addShapeToCanvas(this, art, canvas));
			return true;
		}
		
		float scale = 1f;
		TextObjectEditor to = word.getTextObject();
		// With no text box being edited, a single selected text box is used and its text range
		// selected. Zero or several selected objects leave to null.
		if (to == null) { // 没有选择文本框，选择一个TextObject
			ShapeObject[] gs = getSelectedObjects();
			if (gs != null && gs.length == 1) {
				ShapeEditor editor = gs[0].getDataByPointer();
				if (editor instanceof TextObject) {
					to = (TextObject) editor;
					long startOff = to.getStartOffset();
					long endOff = to.getEndOffset();
					if (startOff != -1 && endOff != -1) {
						SelectionOps.select(word, startOff, endOff, true);
					}
				}
			}
		}
		if (embedPos == -1) {
			embedPos = getPictureOffset(art, stype, embedWidth, embedHeight);
		}
		// Fails with nothing added, though a text box range chosen above may already be selected.
		if (embedPos == -1)
			return false;

		ECompoundEdit edit = null;
		if (to != null && (!TextControl.isFloatSupported(word.getComponentType()) || stype == 0)
			&&(!ShapeHelper.isLinked(to.getSolidObject())||SolidLinkUtils.hasContent(to.getSolidObject()))) {
			edit = autoFit(art, to, embedWidth, embedHeight, false);
		} else {
			view.stopEdit();
			if (stype == 0) {// 表面里的图形对象做适应操作
				float canvasWidth = getCanvasWidth(art);
				// This only shrinks: a canvas 300 wide and art 400×200 give scale 0.75 and size
				// 300×150.
				if (canvasWidth < embedWidth)
					scale = canvasWidth / embedWidth;
				art.setSize(embedWidth * scale, embedHeight * scale);
			}
		}

		// stype maps to layout type as 0→6, 1→0, 2→1, 3→4, 4→5, 5→2, 6→3. Only 0 leaves the new
		// object unselected. Other values set neither.
		switch (stype) {
		case 0:
			art.setLayoutType((byte) 6);
			art.setSelected(view, false);
			if (ElementFactory.getAreaIndex(embedPos) != 5) {
				deSelectAll();
			} else {
				ShapeObject[] gs = getSelectedObjects();
				if (gs != null) {
					for (int i = 0; i < gs.length; i++) {
						gs[i].setSelected(view, false);
					}
				}
				if (view.getEditObject() != null)
					view.getEditObject().setSelected(view, true);
			}
			break;
		case 1:
			art.setLayoutType((byte) 0);
			select(art, true);
			break;
		case 2:
			art.setLayoutType((byte) 1);
			select(art, true);
			break;
		case 3:
			art.setLayoutType((byte) 4);
			select(art, true);
			break;
		case 4:
			art.setLayoutType((byte) 5);
			select(art, true);
			break;
		case 5:
			art.setLayoutType((byte) 2);
			select(art, true);
			break;
		case 6:
			art.setLayoutType((byte) 3);
			select(art, true);
			break;
		}
		art.setPositionID(getDocument().createPosition(embedPos, false));

		/** 进行可撤销事务的触发* */
		UndoEdit2 firstEdit;
		if (pos == -1) { // 新增艺术字对象
			// Only new objects trigger the cell format reset; pasted ones go through addObject
			// without it.
			if(TableCellUtil.isInTable(doc, embedPos)){
			    Table table = TableUtils.findTableAt(embedPos, doc);
			    if(table!=null){
			        TableCell cell = table.getCell(embedPos, doc);
			        if(cell !=null && cell.getFormat().isUnderline()){
			            TableRangeEditor.resetCellFormat(doc, table, cell);
			        }
			    }
			}
			
			firstEdit = ((WPShapeModel) model).addObjectToModel(art, embedPos);
		} else { // 复制粘贴出来的对象
			firstEdit = ((WPShapeModel) model).addObject(pos);
		}

		// The autoFit edit and the add edit are merged so one undo reverts both. autoFit leaves
		// its edit open, and it is ended here.
		if (edit != null) {
			edit.addEdit(firstEdit);
			edit.end();
			doc.fireUndoableEditUpdate(edit);
		} else {
			doc.fireUndoableEditUpdate(firstEdit);
		}
		if (stype == 0) {
			// For inline objects the caret is put one position past the object.
			word.getCaret().moveCaret(embedPos + 1);
		}
		// Auto caption runs only for positions below 2^60 or at or above 5 * 2^60. Only object
		// type 17 gets one, and its data is cast to OleObject.
		if (embedPos < 1152921504606846976L
			|| embedPos >= 5764607523034234880L) {
			CaptionHandler captionHandler = (CaptionHandler) (word.getDocument()).getHandler(16);
			if (art.getObjectType() == 17) {
				OleObject oleObj = (OleObject) art.getDataByPointer();
				String res = oleObj.processOleType();
				captionHandler.insertAutoCaption(res, word, art);
			}
		}
		return true;
	}

	/**
	 * 把给定的图形对象作为剪贴项粘贴到文档中。
	 * 
	 * @param art
	 * @param wordText
	 */
	public void afterInsertObject(ShapeObject art, String wordText) {

		// The item holds one child of kind 111 wrapping art. Its source is this document's system
		// sheet, and it is pasted with wordText.
		ClipItem item = ClipboardHelper.newItem();
		WPClipItemInfo assist = new WPClipItemInfo();
		assist.setFlag(0, true);
		WPClipItemInfo child = new WPClipItemInfo((short) 111, item.getDataBinder(),
				doc);
		copyShapeOfSelected(doc, item, child, art);
		assist.appendChild(child);
		item.setRoots(new int[][][] { child.getNormalRoots() });

		item.setTextObjectNodes(assist.getNormalNode_2());

		item.setAssistant(assist);
		// 设置源信息
		item.setSourceObjectType(1);
		item.setSourceBinderName(doc.getSysSheet().getParent().getBookName());
		item.setSourceSheetID(doc.getSysSheet().getID());

		// 粘过去
		((EWord) getWord()).getCtrlYHandler().copypaste(item, wordText);

	}

	/**
	 * 对选中对象中的文本重新应用格式并更新布局。
	 * @param objects 图形对象
	 * @return 可撤销事务
	 */
	@Override
	protected UndoEdit2 applyTextFormat(ShapeObject[] objects) {
		Object[] params = new Object[2];
		Vector<ShapeObject> linkHeads = null;
		params[0] = null;
		params[1] = objects;
		// Built through ClassFactory with a null first argument and the objects as the second.
		// Every range edit below is added to it.
		ECompoundEdit edit = (ECompoundEdit) ClassFactory.newInstance("emo.pg.undo.TextRecalcEdit", params);
		for (int i = 0; i < objects.length; i++) {
			ShapeEditor editor = objects[i].getDataByPointer();
			if (editor instanceof TextObject) {
				TextObject to = (TextObject) editor;
				long startOff = to.getStartOffset();
				long endOff = to.getEndOffset();
				// Objects whose text range has an end of -1 get neither format nor layout.
				if (startOff != -1 && endOff != -1) {
					edit.addEdit(SelectionOps.formatRange(to.getEWord(), new long[]{1L, 0L, startOff, endOff}, false, false));
					if (ShapeHelper.isLinked(objects[i])) {
						// 链接的文本框最后从链头统一布局
						if (linkHeads == null) {
							linkHeads = new Vector<>();
						}
						// A linked box is laid out partially here. Each distinct link head is laid
						// out once after the loop, so the chain flows from its head.
						to.dolayout(false);
						ShapeObject head = SolidLinkUtils.getFirstSolidInLink(objects[i]);
						if (!linkHeads.contains(head)) {
							linkHeads.add(head);
						}
					} else {
						to.dolayout();
					}
				}
			}
		}
		if (linkHeads != null) {
			for (int i = 0; i < linkHeads.size(); i++) {
				((TextObject) linkHeads.get(i).getDataByPointer()).dolayout();
			}
		}
		view.repaint(objects, false);
		edit.end();
		return edit;
	}



	 /**
     * 根据文本对象的适应属性调整图形对象的大小。
     * @param art 图形对象
     * @param to 文本对象
     * @param width 图形的宽度
     * @param height 图形的高度
     * @param isSingle 为true时同时设置文本对象的适应与对齐属性
     * @return 可撤销事务
     */
    @SuppressWarnings("deprecation")
	protected ECompoundEdit autoFit(ShapeObject art, TextObjectEditor to, float width, float height, boolean isSingle){

      	ECompoundEdit edit = null;
        ShapeObject obj = to.getSolidObject();
        edit = new TextRecalcEdit(null, obj);
       

       
        boolean isFitW =
        	TextAttrUtil.isFitWidth(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        boolean isFitH =
        	TextAttrUtil.isFitHeight(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
        // Width fit with a one-character range sizes the content to the box width minus the left
        // and right insets.
        if (isFitW && to.getRange().getLength(to.getEWord().getDocument())==1L) { // 宽度适应，仅一个字符
            // 对象宽度
            float embedObjW = obj.getWidth();
            if (isSingle) {
                if (width > embedObjW) {
                    // 一个字符时，表情或image宽度偏大
                    float ins = TextUnitUtil.toPixel(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
                    		obj.getTextAttRow(), obj.getTextAttLib()));
                    float ine = TextUnitUtil.toPixel(TextAttrUtil.getRightInset(obj.getShareAttLib(),
                    		obj.getTextAttRow(), obj.getTextAttLib()));
                    // For a box 100 wide with insets 5 and 5, content 180×90 gives scale 0.5 and
                    // size 90×45.
                    float scale = (obj.getWidth() - ins - ine) / width;
                    width *= scale;
                    height = height * scale;
                }
                
            	// Created before the width-fit and alignment changes below and added to the edit
            	// after them; keep it ahead of them.
            	SolidObjectUndoKit solidUndo = new SolidObjectUndoKit(this, new ShapeObject[]{obj}, 
            			7, false, false, true);
            	obj.setWidthFit(obj.getWidth());
            	int alignment;
            	// Node type 0 with a parent and art of type 2 gets the same flags as other node
            	// types (horizontal true, vertical false). Other node-0 objects get the opposite.
            	if (obj.getNodeType() == 0) {
            		ShapeObject parent = ShapeHelper.getParentObject(obj);
            		 if(art.getObjectType() == 2&& parent != null){
            			 alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
            		 }else{
            			 alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
            		 }
                } else {
                	alignment = TextAttrUtil.applyHorizontalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
                }
            	obj.setTextAttLib(alignment);
            	if(!isFitH){
            		obj.setHeightBeforeFit(obj.getHeight());
                }
            	int vAlignment ;
            	if (obj.getNodeType() == 0) {
            		ShapeObject parent = ShapeHelper.getParentObject(obj);
            		 if(art.getObjectType() == 2&& parent != null){
            			 vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
             		}else{
             			vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);
             		}
                } else {
                	vAlignment = TextAttrUtil.applyVerticalAlign(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false);
                }
                obj.setTextAttLib(vAlignment);
            	
                if(to.getEWord().getComponentType() == 12) {
            		obj.setCellPosition(1);
            	}
            	edit.addEdit(solidUndo);
            	if (obj.getObjectType() != 23) {
		                // 更新布局
		            	to.dolayout();
            	}
            	
            } else if (embedObjW > 0) {
                float ins = TextUnitUtil.toPixel(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
                		obj.getTextAttRow(), obj.getTextAttLib()));
                float ine = TextUnitUtil.toPixel(TextAttrUtil.getRightInset(obj.getShareAttLib(),
                		obj.getTextAttRow(), obj.getTextAttLib()));

                float scale = (obj.getWidth() - ins - ine) / width;
                // Outside single mode the content is only shrunk, never enlarged.
                if (scale < 1) {
                    width *= scale;
                    height *= scale;
                }
            }


        } else if(isFitW || !isFitH){
        	if (isFitW) {
        		if (width > obj.getWidth()) {
        			float ins = TextUnitUtil.toPixel(TextAttrUtil.getLeftInset(obj.getShareAttLib(),
        					obj.getTextAttRow(), obj.getTextAttLib()));
        			float ine = TextUnitUtil.toPixel(TextAttrUtil.getRightInset(obj.getShareAttLib(),
        					obj.getTextAttRow(), obj.getTextAttLib()));
        			float scale = (obj.getWidth() - ins - ine) / width;
        			// After scaling, the width loses a further 2. For content 200 wide, a box 100
        			// wide and insets totalling 10, scale is 0.45 and width is 88.
        			width = width * scale - 2;
        			height = height * scale;
        		}
        	} else if (height > obj.getHeight()) {
        		 float ins = TextUnitUtil.toPixel(TextAttrUtil.getTopInset(obj.getShareAttLib(),
        	                obj.getTextAttRow(), obj.getTextAttLib()));
        		 float ine = TextUnitUtil.toPixel(TextAttrUtil.getBottomInset(obj.getShareAttLib(),
                         obj.getTextAttRow(), obj.getTextAttLib()));
        		 float scale =  (obj.getHeight() - ins - ine) / height;
        		 width = width * scale;
        		 height = height * scale;
        	}
        	
        }else{
        	// With height fit only, the width is capped at the container's maximum width, keeping
        	// the aspect ratio.
        	float maxW = to.getMaxWidth();
            if (width > maxW) {
                float scale = maxW / width;
                width *= scale;
                height *= scale;
            }
        }
        // The size is always set. The returned edit holds only the single-mode undo kit, if any,
        // and is not ended here.
        art.setSize(width, height);
        return edit;
    }

	 /**
	  * Connector binding runs before link handling.
	  */
	 public void batchCopyPasteEnd(boolean inEditorCopy) {
        // 管好图形的连接信息
        ShapeHandleUtil.rebindConnectors(objs, clonedObjs);
        // Copies inside the editor copy the link pointers onto the clones when a source is linked
        // (the paste-side routine); other copies relink the solids into new chains.
        if (inEditorCopy) {
            SolidLinkUtil.copyLinkStructure(objs, clonedObjs);
        } else {
        	SolidLinkUtils.relinkSolids(objs, clonedObjs);
        }
        // The arrays are dropped here so the next batch starts empty.
        isBatChCopyPaste = false;
        objs = null;
        clonedObjs = null;
    }
	 
	/**
	 * Formats the selected bar code (EWord.formatBarCode): the shape format, from a bar code.
	 */
	public void formatBarCode() {
		formatAutoShape(true);
	}

	 public void batchCopyPasteStart() {
		    isBatChCopyPaste = true;
	        objs = null;
	        clonedObjs = null;
	    }
	 /**
     * 给定范围内的图形对象能否做文本转换。
     * @param doc
     * @return
     */
    public boolean canDragForFT(Document2 doc, long embedPos, long end) {
		return canDragForFT(((WPShapeModel) model)
            .getRangeObjects(embedPos, end));
    }
    
    /**
     * 所有对象都须为嵌入型且能当作图片处理。
     */
    protected boolean canDragForFT(ShapeObject[] objs) {
		// A null or empty array counts as draggable.
		for(int i = 0; objs != null && i < objs.length; i++) {
	    	// Layout type 6 is the one set for stype 0 in addWordArtObject2.
	    	if (objs[i].getLayoutType() != 6 ||
	    			!WPShapeUtil.canConsiderAsPic(objs[i]))
	    		return false;
	    }
	    
		return true;
    }

    public boolean canText2Box(Document2 doc, long embedPos, long end){
        if(canDragForFT(doc, embedPos, end)){
            TableUtils.getStartOffsetOfRange(doc, embedPos, embedPos + end);
            // A range spanning two sections shows error w10161 and fails.
            if(doc.getSectionIndex(embedPos) != doc.getSectionIndex(embedPos +end)){
            	AwManager.showErrorKey("w10161");
                return false;
            }
            return true;
        }
        return false;
    }

	/**
	 * 当Word水平垂直对齐方式改变时，需要计算图形的坐标
	 */
	public void changeObjectsDirection(int fromVAlignOrHAlign, int toVAlignOrHAlign, long start, long end) {
		// The swaps 0↔4 and 1↔3 need no repositioning. For them no undo kit is built and no event
		// is fired.
		if ((fromVAlignOrHAlign != 0 || toVAlignOrHAlign != 4) && (fromVAlignOrHAlign != 4 || toVAlignOrHAlign != 0)
				&& (fromVAlignOrHAlign != 1 || toVAlignOrHAlign != 3)
				&& (fromVAlignOrHAlign != 3 || toVAlignOrHAlign != 1)) {
			// Without a view there is no document to search, so nothing changes.
			SimpleTextView view = getWord();
			if (view == null) {
				return;
			}
			Document2 doc = view.getDocument();
			ShapeObject[] solid = SolidLinkUtils.findSolidsInRange(doc, start, end);
			// A null result returns with nothing recorded. An empty array still builds the kit and
			// fires the event, connector refresh and undo edit.
			if (solid == null) {
				return;
			}
			// The kit is built before the loop changes any shape and is handed to the document
			// only after the event and the connector refresh.
			SolidObjectUndoKit ukit = new SolidObjectUndoKit(this, solid, 10);
			STAttrStyleManager m = doc.getAttributeStyleManager();
			// Margins and paper size come from the section at start only, and they are used for
			// every shape in the range.
			AttributeSet2 attr = SelectionOps.getSectionElement(getWord(), start).getAttributes();
			short[] section = m.getSectionMargin(attr);
			short[] paper = m.getSectionPaper(attr);
			float aboveMargin = m.getAboveMargin(section);
			// Margins and paper size are scaled by Units.scale, so every derived offset below is
			// in shape coordinates.
			float rate = Units.scale;
			float topSimpText = aboveMargin * rate;
			float bottomSimpText = m.getBelowMargin(section) * rate;
			float leftSimpText = m.getLeftMargin(section) * rate;
			float rightSimpText = m.getRightMargin(section) * rate;
			float widthPaper = m.getPaperWidth(paper) * rate;
			float heightPaper = m.getPaperHeight(paper) * rate;

			// move each shape's alignment and position over to the new text direction
			for(int i = 0; i < solid.length; ++i) {
				// All four values are read before any setter runs. The branches below therefore
				// test and swap the original alignment, and a later if never sees what an earlier
				// one wrote.
				byte horAlignType = solid[i].getHorAlignType();
				byte horAlignTo = solid[i].getHorAlignTo();
				byte verAlignType = solid[i].getVerAlignType();
				byte verAlignTo = solid[i].getVerAlignTo();
				// The coordinates are read with the same true flag that setXY is given, so read
				// and write use one coordinate mode.
				float x = solid[i].getX(true);
				float y = solid[i].getY(true);
				float h = solid[i].getHeight();
				float w = solid[i].getWidth();
				// Changes from 0 or 4 to 1 or 3 exchange the two axes. Each shape's horizontal
				// settings come from its vertical ones, and the reverse.
				if (fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 1 || fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 3
						|| fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 1
						|| fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 3) {
					// The four branches split on which alignment types are -1. An axis whose type
					// is -1 keeps a numeric offset that is recomputed here. An axis that gets a
					// type has its coordinate written as 0. A shape with any alignTo of -1 matches
					// no branch and only gets the steps after the chain.
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo >= 0 && horAlignTo <= 3 && verAlignTo == 0) {
							// The old y is mirrored across the text width and becomes the new x,
							// and the old x becomes the new y. Example: widthPaper 600, left and
							// right margins 90, y 50, w 100 gives x = 600 - 90 - 90 - 50 - 100 =
							// 270.
							solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - w, x, true);
						} else if (horAlignTo >= 0 && horAlignTo <= 3 && verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - w, x, true);
						} else {
							// Any other alignTo, including verAlignTo 2 or 3, measures the new x
							// as -(y + w).
							solid[i].setXY(-(y + w), x, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)2);
							solid[i].setHorAlignTo(verAlignTo);
						} else {
							if (verAlignType == 1) {
								solid[i].setHorAlignType((byte)1);
							} else if (verAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						solid[i].setXY(0.0F, x, true);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						if (verAlignTo == 0) {
							solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - w, 0.0F, true);
						} else if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - w, 0.0F, true);
						} else if (verAlignTo == 2 || verAlignTo == 3) {
							solid[i].setXY(-(y + w), 0.0F, true);
						}
						if (horAlignType == 0) {
							if (horAlignTo == 0) {
								// Both values are 0 here, so crossing the arguments has no effect.
								solid[i].setVerAlignTo(horAlignType);
								solid[i].setVerAlignType(horAlignTo);
							} else if (horAlignTo == 1) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo((byte)3);
							}
						} else {
							solid[i].setVerAlignType(horAlignType);
							solid[i].setVerAlignTo(horAlignTo);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)2);
							solid[i].setHorAlignTo(verAlignTo);
						}
						if (verAlignType == 1) {
							if (verAlignTo == 3) {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						if (verAlignType == 2) {
							if (verAlignTo == 3) {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo(verAlignTo);
							}
						} else {
							if (verAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						}
						solid[i].setVerAlignType(horAlignType);
						solid[i].setVerAlignTo(horAlignTo);
					}
				} else if (fromVAlignOrHAlign == 0 && toVAlignOrHAlign == 2 || fromVAlignOrHAlign == 4 && toVAlignOrHAlign == 2) {
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo != 0 && horAlignTo != 2) {
							if (horAlignTo == 1) {
								solid[i].setXY(y, heightPaper - x - h, true);
							} else if (horAlignTo == 3) {
								solid[i].setXY(y, -x - h, true);
							}
						} else {
							// Example: heightPaper 800, top and bottom margins 70, x 40, h 60
							// gives y = 800 - 70 - 70 - 40 - 60 = 560.
							solid[i].setXY(y, heightPaper - topSimpText - bottomSimpText - x - h, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						if (verAlignType == 0) {
							solid[i].setHorAlignType((byte)0);
							solid[i].setHorAlignTo(verAlignTo);
						} else if (verAlignType == 1) {
							solid[i].setHorAlignType((byte)1);
							if (verAlignTo == 3) {
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignTo(verAlignTo);
							}
						} else if (verAlignType == 2) {
							solid[i].setHorAlignTo(verAlignTo);
							solid[i].setHorAlignType((byte)2);
						} else {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
						}
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo != 0 && horAlignTo != 2) {
							if (horAlignTo == 1) {
								solid[i].setXY(0.0F, heightPaper - x - h, true);
							} else if (horAlignTo == 3) {
								solid[i].setXY(0.0F, -x - h, true);
							}
						} else {
							solid[i].setXY(0.0F, heightPaper - topSimpText - bottomSimpText - x - h, true);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setXY(y, 0.0F, true);
						if (horAlignType == 0) {
							solid[i].setVerAlignType((byte)2);
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						solid[i].setHorAlignType(verAlignType);
						solid[i].setHorAlignTo(verAlignTo);
						if (horAlignType == 0) {
							solid[i].setVerAlignType((byte)2);
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					}
				} else if (fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 0 || fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 4
						|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 0
						|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 4) {
					if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo == 0 && verAlignTo >= 0 && horAlignTo <= 3) {
							solid[i].setXY(y, heightPaper - topSimpText - bottomSimpText - x - w, true);
						} else if (horAlignTo == 1 && verAlignTo >= 0 && horAlignTo <= 3) {
							solid[i].setXY(y, heightPaper - x - w, true);
						} else {
							solid[i].setXY(y, -x - w, true);
						}
					} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
						solid[i].setHorAlignType(verAlignType);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setVerAlignType((byte)-1);
						solid[i].setVerAlignTo(horAlignTo);
						if (horAlignTo == 0) {
							solid[i].setXY(0.0F, heightPaper - topSimpText - bottomSimpText - x - h, true);
						} else if (horAlignTo == 1) {
							solid[i].setXY(0.0F, heightPaper - x - h, true);
						} else if (horAlignTo == 2 || horAlignTo == 3) {
							solid[i].setXY(0.0F, -x - w, true);
						}
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
						solid[i].setHorAlignType((byte)-1);
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setXY(y, 0.0F, true);
						if (horAlignType == 0) {
							if (horAlignTo == 0 || horAlignTo == 1) {
								solid[i].setVerAlignType((byte)2);
							} else if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)2);
							} else if (horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
							}
						} else if (horAlignType == 1) {
							solid[i].setVerAlignType(horAlignType);
						} else if (horAlignType == 2) {
							solid[i].setVerAlignType((byte)0);
						} else if (horAlignType == 3) {
							solid[i].setVerAlignType((byte)4);
						} else if (horAlignType == 4) {
							solid[i].setVerAlignType((byte)3);
						}
						solid[i].setVerAlignTo(horAlignTo);
					} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
						// These are three independent ifs, not an else chain. A shape whose types
						// fall outside 0..4 or whose verAlignTo is 2 matches none and keeps its
						// old alignment.
						if (horAlignType == 0 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							if (verAlignType == 1 && verAlignTo == 3) {
								solid[i].setHorAlignType((byte)0);
								solid[i].setHorAlignTo((byte)2);
							} else {
								solid[i].setHorAlignType(verAlignType);
								solid[i].setHorAlignTo(verAlignTo);
							}
							if (horAlignTo == 0) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo(horAlignType);
							} else if (horAlignTo == 1) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo(horAlignTo);
							} else if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)2);
								solid[i].setVerAlignTo((byte)3);
							} else if (horAlignTo == 3) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
						if (horAlignType == 1 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
							if (horAlignTo == 2) {
								solid[i].setVerAlignType(horAlignType);
								solid[i].setVerAlignTo((byte)3);
							} else {
								solid[i].setVerAlignType(horAlignType);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
						if (horAlignType == 2 && horAlignTo >= 0 && horAlignTo <= 3 && verAlignType >= 0 && verAlignType <= 4
								&& (verAlignTo == 0 || verAlignTo == 1 || verAlignTo == 3)) {
							solid[i].setHorAlignType(verAlignType);
							solid[i].setHorAlignTo(verAlignTo);
							if (horAlignTo == 2) {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo((byte)3);
							} else {
								solid[i].setVerAlignType((byte)0);
								solid[i].setVerAlignTo(horAlignTo);
							}
						}
					}
				} else if ((fromVAlignOrHAlign != 2 || toVAlignOrHAlign != 0)
						&& (fromVAlignOrHAlign != 2 || toVAlignOrHAlign != 4)) {
					if (fromVAlignOrHAlign == 2 && toVAlignOrHAlign == 1 || fromVAlignOrHAlign == 2 && toVAlignOrHAlign == 3
							|| fromVAlignOrHAlign == 1 && toVAlignOrHAlign == 2
							|| fromVAlignOrHAlign == 3 && toVAlignOrHAlign == 2) {
						if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
							// All three candidate y offsets are computed up front, and verAlignTo
							// picks one below. Example: heightPaper 800, y 100, h 50 gives paperY
							// 650 and pageY -150.
							float marginY = heightPaper - topSimpText - bottomSimpText - y - h;
							float paperY = heightPaper - y - h;
							float pageY = -y - h;
							float newX;
							if (horAlignTo == 0) {
								newX = widthPaper - leftSimpText - rightSimpText - x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							} else if (horAlignTo == 1) {
								newX = widthPaper - x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								newX = -x - w;
								if (verAlignTo != 0 && verAlignTo != 2) {
									if (verAlignTo == 1) {
										solid[i].setXY(newX, paperY, true);
									} else if (verAlignTo == 3) {
										solid[i].setXY(newX, pageY, true);
									}
								} else {
									solid[i].setXY(newX, marginY, true);
								}
							}
						} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
							if (horAlignTo == 0) {
								solid[i].setXY(widthPaper - leftSimpText - rightSimpText - x - w, 0.0F, true);
							} else if (horAlignTo == 1) {
								solid[i].setXY(widthPaper - x - w, 0.0F, true);
							} else if (horAlignTo == 2 || horAlignTo == 3) {
								solid[i].setXY(-x - w, 0.0F, true);
							}
							// Between code 2 and codes 1 and 3, types are mirrored: 0↔2 and 3↔4,
							// while 1 and every alignTo stay unchanged.
							if (verAlignType == 0) {
								solid[i].setVerAlignType((byte)2);
							} else if (verAlignType == 2) {
								solid[i].setVerAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setVerAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setVerAlignType((byte)3);
							}
						} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
							if (horAlignType == 0) {
								solid[i].setHorAlignType((byte)2);
							} else if (horAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (horAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (horAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							float marginY = heightPaper - topSimpText - bottomSimpText - y - h;
							float paperY = heightPaper - y - h;
							float pageY = -y - h;
							if (verAlignTo != 0 && verAlignTo != 2) {
								if (verAlignTo == 1) {
									solid[i].setXY(0.0F, paperY, true);
								} else if (verAlignTo == 3) {
									solid[i].setXY(0.0F, pageY, true);
								}
							} else {
								solid[i].setXY(0.0F, marginY, true);
							}
						} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
							if (horAlignType == 0) {
								solid[i].setHorAlignType((byte)2);
							} else if (horAlignType == 2) {
								solid[i].setHorAlignType((byte)0);
							} else if (horAlignType == 3) {
								solid[i].setHorAlignType((byte)4);
							} else if (horAlignType == 4) {
								solid[i].setHorAlignType((byte)3);
							}
							if (verAlignType == 0) {
								solid[i].setVerAlignType((byte)2);
							} else if (verAlignType == 2) {
								solid[i].setVerAlignType((byte)0);
							} else if (verAlignType == 3) {
								solid[i].setVerAlignType((byte)4);
							} else if (verAlignType == 4) {
								solid[i].setVerAlignType((byte)3);
							}
						}
					}
				} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType == -1) {
					solid[i].setHorAlignTo(verAlignTo);
					solid[i].setVerAlignTo(horAlignTo);
					if (verAlignTo != 0 && verAlignTo != 2) {
						if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - h, x, true);
						} else if (verAlignTo == 3) {
							solid[i].setXY(-y, x, true);
						}
					} else {
						solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - h, x, true);
					}
				} else if (horAlignTo != -1 && horAlignType == -1 && verAlignTo != -1 && verAlignType != -1) {
					if (verAlignType == 0) {
						solid[i].setHorAlignType((byte)2);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 1) {
						solid[i].setHorAlignType((byte)1);
						if (verAlignTo == 3) {
							solid[i].setHorAlignTo((byte)3);
						} else {
							solid[i].setHorAlignTo(verAlignTo);
						}
					} else if (verAlignType == 2) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setHorAlignType((byte)0);
					} else if (verAlignType == 3) {
						solid[i].setHorAlignType((byte)4);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 4) {
						solid[i].setHorAlignType((byte)3);
						solid[i].setHorAlignTo(verAlignTo);
					}
					solid[i].setVerAlignType((byte)-1);
					solid[i].setVerAlignTo(horAlignTo);
					solid[i].setXY(0.0F, x, true);
				} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType == -1) {
					solid[i].setHorAlignType((byte)-1);
					solid[i].setHorAlignTo(verAlignTo);
					if (verAlignTo != 0 && verAlignTo != 2) {
						if (verAlignTo == 1) {
							solid[i].setXY(widthPaper - y - h, 0.0F, true);
						} else if (verAlignTo == 3) {
							solid[i].setXY(-y, 0.0F, true);
						}
					} else {
						solid[i].setXY(widthPaper - leftSimpText - rightSimpText - y - h, 0.0F, true);
					}

					if (horAlignType == 0) {
						solid[i].setVerAlignType((byte)0);
					} else if (horAlignType == 1) {
						solid[i].setVerAlignType(horAlignType);
					} else if (horAlignType == 2) {
						solid[i].setVerAlignType((byte)2);
					} else {
						solid[i].setVerAlignType(horAlignType);
					}
					solid[i].setVerAlignTo(horAlignTo);
				} else if (horAlignTo != -1 && horAlignType != -1 && verAlignTo != -1 && verAlignType != -1) {
					if (verAlignType == 0) {
						solid[i].setHorAlignType((byte)2);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 1) {
						solid[i].setHorAlignType((byte)1);
						if (verAlignTo == 3) {
							solid[i].setHorAlignTo((byte)3);
						} else {
							solid[i].setHorAlignTo(verAlignTo);
						}
					} else if (verAlignType == 2) {
						solid[i].setHorAlignTo(verAlignTo);
						solid[i].setHorAlignType((byte)0);
					} else if (verAlignType == 3) {
						solid[i].setHorAlignType((byte)4);
						solid[i].setHorAlignTo(verAlignTo);
					} else if (verAlignType == 4) {
						solid[i].setHorAlignType((byte)3);
						solid[i].setHorAlignTo(verAlignTo);
					}

					if (horAlignType == 0) {
						solid[i].setVerAlignType((byte)0);
					} else if (horAlignType == 1) {
						solid[i].setVerAlignType(horAlignType);
					} else if (horAlignType == 2) {
						solid[i].setVerAlignType((byte)2);
					} else {
						solid[i].setVerAlignType(horAlignType);
					}
					solid[i].setVerAlignTo(horAlignTo);
				}
				// Every shape in the range gets coordinate state 1, including one that no branch
				// changed.
				solid[i].setCoordinateState((byte)1);
				ShapeEditor obj = solid[i].getDataByPointer();
				// A text box is refitted to its new width and height after it is moved.
				if(obj instanceof TextObject){
					TextObject to = (TextObject) obj;
					to.fitTextBoxByWH(solid[i], getView(), true);
				}
			}

			this.fireStateChangeEvent(ShapeChangeEvent.getEvent(this.getView(), solid));
			// This runs once, after every shape has moved, so a connector between two shapes in
			// the range sees both new positions.
			ShapeFunctions.refreshConnectors(solid);
			doc.fireUndoableEditUpdate(ukit);
		}
	}
//自选图形页层号数组

	/** The mediator's kit of shape undo edits. */
	protected ShapeUndoEditKit getUndoEditKit() {
		return undoKit;
	}

	/**
	 * Undo lowers the count but never below 0, and redo raises it by one.
	 */
	public void changePasteNumEdit(boolean undo) {
		if(undo){
			pasteNum--;
			if(pasteNum < 0){
				pasteNum = 0;
			}
		}else{
			pasteNum++;
		}
    }

	@Override
	public void changePosition(int type, ShapeObject[] objs){
		if (objs == null) {
			objs = getSelectedObjects();
		}

		int[] layers =new int[objs.length];
		int[] hhs=new int[objs.length];

		String type_name = "";
		SimpleTextView view = getWord();
		Document2 document = view.getDocument();
		DoorsSheet auxSheet = view.getDocument().getAuxSheet();

		if (type == 3) {
			type_name = "置于底层";
		}else if(type == 2){
			type_name = "上移一层";
		}else if(type == 1){
			type_name = "下移一层";
		}else if(type == 4){
			type_name = "置于顶层";
		}else if(type == 5){
			type_name = MenuLabels.bringToFront;
		}else if(type == 6){
			type_name = MenuLabels.sendToBack;
		}
		if (!CanvasUtil.changeObjectLayer(this, objs, type, type_name)) {
			view.initActiveCompoundEdit();
			ShapeUndoEditKit.StateUndoableEdit stateEdit = new ShapeUndoEditKit.StateUndoableEdit(this,objs,objs,true);
			if (type == 5 || type == 6) {
				SolidObjectUndoKit edit = new SolidObjectUndoKit(this, objs, 2);
				stateEdit.addEdit(edit);
			}

			// The change methods below swap entries inside the array held by the sheet and write
			// the same array back, so the old layer order must be cloned before any move or undo
			// would restore the new order.
			Object oldLayers=((int[])ElementUtil.getObject(auxSheet,77,1)).clone();//自选图形文档图层数组
			Integer oldLayerSize=(Integer)ElementUtil.getObject(auxSheet, 78, 1);//自选图形的文档图层数组大小

			int objs_size = objs.length;
			// Bottom and down-one moves walk the selection from the end, while top and up-one walk
			// it from the start. For bottom this leaves objs[0] lowest, and for top it leaves the
			// last object highest.
			for (int i = 0; i < objs_size; i++) {
				switch(type){
					case 3:
						hhs[i]=objs[objs_size-1-i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToLastLayer(hhs[i]);
						break;
					case 2:
						hhs[i]=objs[i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToUpLayer(hhs[i]);
						break;
					case 1:
						hhs[i]=objs[objs_size-1-i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToDownLayer(hhs[i]);
						break;
					case 4:
						hhs[i]=objs[i].getColumnNumber();
						layers[i]=getLayerIndex(hhs[i]);
						changeToFirstLayer(hhs[i]);
						break;
					case 6:
						hhs[i] = objs[i].getColumnNumber();
						// The layer slot depends on the layout type, so the entry is removed
						// before the type changes and added again afterwards. A shape that already
						// has the target type is left alone.
						if (objs[i].getLayoutType() != 4) {
							removeLayer(hhs[i]);
							objs[i].setLayoutType((byte) 4);
							addLayer(hhs[i]);
						}
						break;
					case 5:
						hhs[i] = objs[i].getColumnNumber();
						if (objs[i].getLayoutType() != 5) {
							removeLayer(hhs[i]);
							objs[i].setLayoutType((byte) 5);
							addLayer(hhs[i]);
						}
						break;
				}
			}
			Object newLayers=((int[])ElementUtil.getObject(auxSheet, 77, 1)).clone();//自选图形文档图层数组
			Integer newLayerSize=(Integer)ElementUtil.getObject(auxSheet, 78, 1);//自选图形的文档图层数组大小
			WPShapeUndoEdit edit=new WPShapeUndoEdit(auxSheet,oldLayers,oldLayerSize,newLayers,newLayerSize);//自选图形撤销编辑
			stateEdit.addEdit(edit);
			stateEdit.end();//把上述添加的edit作为一种edit
			document.fireUndoableEditUpdate(stateEdit);//元素内容被修改之后，知会监听者，即通过监听者来把修改记录到撤消管理器

			view.fireUndoableEditUpdate(type_name);
		}
		// Fired even when changeObjectLayer handled the move and no undo edit was recorded here.
		fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), objs,false));

	}

	public void changeToDownLayer(int id) {
		int layerIndex = getLayerIndex(id); //此自选图形的层号
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 document = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49,id);
		byte layoutType =obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		// Swaps with the entry one slot below. Nothing happens at slot 0 or for an id not in the
		// array (-1). A shape that is not type 4 never moves below the slot right above the
		// cz_index entry. A missing shape counts as layout type 6.
		if (layerIndex != 0 && layerIndex != -1&&(layoutType ==4 ||layerIndex != cz_index+1)) {
			shapeLayers = (int[])ElementUtil.getObject(document.getAuxSheet(), 77, 1); //自选图形页面图层的号码数组
			layerSize=(Integer) ElementUtil.getObject(document.getAuxSheet(),78, 1);//自选图形页面图层数组大小
			int i = shapeLayers[layerIndex - 1];
			shapeLayers[layerIndex - 1] = shapeLayers[layerIndex];
			shapeLayers[layerIndex] = i;
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 77, 1, shapeLayers);//设置自选图形页面图层的号码数组
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToFirstLayer(int id) {
		int layerIndex = getLayerIndex(id); //此自选图形的层号
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 document = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49,id);
		byte wrapDrawingPrefer =obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		if (layerIndex != layerSize && layerIndex != -1&&(wrapDrawingPrefer !=4 ||layerIndex != cz_index-1)) {
			shapeLayers = (int[])ElementUtil.getObject(document.getAuxSheet(), 77, 1); //自选图形页面图层的号码数组
			layerSize=(Integer) ElementUtil.getObject(document.getAuxSheet(),78, 1);//自选图形页面图层数组大小
			// A type 4 shape goes only to the slot just below the cz_index entry. For example
			// [a,b,X,c] with id=a gives a count of 2-0-1=1 and ends as [b,a,X,c]. Other shapes go
			// to the last slot.
			if(wrapDrawingPrefer ==4){
				System.arraycopy(shapeLayers,layerIndex+1,shapeLayers,layerIndex,(cz_index-layerIndex-1));
				shapeLayers[cz_index-1] = id;
			}else{
				System.arraycopy(shapeLayers,layerIndex+1,shapeLayers,layerIndex,(layerSize-layerIndex-1));
				shapeLayers[layerSize-1] = id;

			}
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 77, 1, shapeLayers);
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToLastLayer(int id) {
		int layerIndex = getLayerIndex(id);
		int cz_index=getLayerIndex(-50); //不是自选图形的数据在文档图层数组中的层号
		Document2 document = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49,id);
		byte layoutType = obj==null?(byte) 6:obj.getLayoutType();
		if (layerIndex != 0 && layerIndex != -1&&(layoutType ==4 ||layerIndex != cz_index+1) ) {
			shapeLayers = (int[])ElementUtil.getObject(document.getAuxSheet(), 77, 1);
			layerSize=(Integer) ElementUtil.getObject(document.getAuxSheet(),78, 1);
			// Type 4 shapes, or shapes already below the cz_index entry, shift slots
			// 0..layerIndex-1 up by one and take slot 0. For example [a,b,c] with id=c gives
			// [c,a,b].
			if(layoutType ==4 || layerIndex<cz_index){
				System.arraycopy(shapeLayers,0,shapeLayers,1,layerIndex);
				shapeLayers[0] = id;
			}else{
				// Other shapes stop just above the cz_index entry. For example [X,a,b,c] with
				// cz_index=0 and id=c gives len=2 and ends as [X,c,a,b]. A shape already right
				// above X gives len 0 and nothing moves.
				int len = layerIndex-cz_index-1;
				if(len>0) {
					System.arraycopy(shapeLayers, cz_index + 1, shapeLayers, cz_index + 2, len);
					shapeLayers[cz_index + 1] = id;
				}
			}
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 77, 1, shapeLayers);
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 78, 1, layerSize);
		}
	}

	public void changeToUpLayer(int id) {
		int layerIndex = getLayerIndex(id);
		int cz_index=getLayerIndex(-100);
		Document2 document = getDocument();
		ShapeObject obj=(ShapeObject) ElementUtil.getObject(document.getAuxSheet(), 49,id);
		byte wrapDrawingPrefer = obj==null?(byte) 6:obj.getLayoutType(); //自选图形的环绕类型
		// Swaps with the entry one slot above. Nothing happens at the top slot or for an id not in
		// the array. A type 4 shape stops right below the cz_index entry.
		if (layerIndex != layerSize - 1 && layerIndex != -1&&(wrapDrawingPrefer !=4 ||layerIndex!=cz_index-1)) {
			shapeLayers = (int[])ElementUtil.getObject(document.getAuxSheet(), 77, 1);
			layerSize=(Integer) ElementUtil.getObject(document.getAuxSheet(),78, 1);
			int i = shapeLayers[layerIndex + 1];
			shapeLayers[layerIndex + 1] = shapeLayers[layerIndex];
			shapeLayers[layerIndex] = i;
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 77, 1, shapeLayers);//设置自选图形页面图层的号码数组
			ElementUtil.setSheetValue(document, document.getAuxSheet(), 78, 1, layerSize);//设置自选图形页面图层的的图层大小
		}
	}

	public long checkInsert(long offset) {
		Document2 document = getDocument();

		long rslt = offset;
		boolean canMove = true;
		// Skips a run of autoshape leaves. For example, leaves at 10 and 11 are autoshapes and 12
		// is not: the loop ends with 13, which drops back to 12. A non-autoshape leaf at the
		// offset gives the offset itself.
		while (canMove) {
			Element2 elem = document.getLeaf(rslt);
			STAttrStyleManager ss = document.getAttributeStyleManager();
			canMove = ss.isAutoshape(elem);
			rslt++;
		}
		rslt--;

		return rslt;
	}

	/**
	 * Only single-character removals are adjusted. Backspace onto an autoshape leaf returns -1. A
	 * forward delete skips the autoshape run the same way checkInsert does.
	 */
	public long checkRemove(long offset, long length, boolean backSpace){

		if (length != 1) {
			return offset;
		}

		Document2 document = getDocument();

		if (backSpace) {

			Element2 paraElem = document.getLeaf(offset);

			STAttrStyleManager ss = document.getAttributeStyleManager();

			if (ss.isAutoshape(paraElem)) {
				return -1;
			}
			else {
				return offset;
			}

		}
		else {
			long rslt = offset;
			boolean canMove = true;
			while (canMove) {
				Element2 elem = document.getLeaf(rslt);
				STAttrStyleManager ss = document.getAttributeStyleManager();
				canMove = ss.isAutoshape(elem);
				rslt++;
			}
			rslt--;

			return rslt;
		}
	}

	/**
	 * True only for sync event types while the app type is 1 or 3.
	 */
	protected boolean checkSynchronizeState(int eventType) {
		if (!TextControl.isWordType(eventType)) {
			return false;
		}

		if (TextControl.isWordType(eventType)) {
			int tag = emo.main.MainApp.getInstance().getAppType();
			if (tag == 1 || tag == 3) {
				return true;
			}
		}

		return false;
	}

	public void clearList(){
		if (list != null) {
			list.clear();
			// The list is dropped as well as emptied, so later users must handle null.
			list = null;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {

		FloatingObject picElem1 = (FloatingObject) o1;
		int pos1 = getLayerIndex(picElem1.getCol());

		FloatingObject picElem2 =	(FloatingObject)o2;
		int pos2 = getLayerIndex(picElem2.getCol());

		// Orders by layer index, and ties go by start offset in doc. With doc null, a tie compares
		// as equal. Only the sign of the difference is returned.
		int rlt = pos1 - pos2;

		if (rlt == 0) {
			if (doc != null) {
				rlt = Long.compare(picElem1.getStartOffset(doc), picElem2.getStartOffset(doc));
			}
		}

		if (rlt > 0) {
			return 1;
		}
		else if (rlt < 0) {
			return -1;
		}
		else {
			return 0;
		}
	}

	@Override
	public void copy(ShapeObject obj){
		SimpleTextView word = getWord();
		if (word != null) {
			word.getActionManager().editCopy(word);
		}
	}

	@Override
	public int[][] copy(Document2 sourceDoc, long startIndex, long endIndex, DocumentMetadata data) {

		DoorsSheet sheet = sourceDoc.getAuxSheet();
		if (ElementUtil.countSheetItems(sheet, 49) == 0) {
			return null;
		}

		Element2 es[] = ParagraphUtil.getParagraphElements(sourceDoc, startIndex, endIndex);
		if (es == null || es.length == 0) {
			return null;
		}

		revertPasteNum();
		STAttrStyleManager styleSheet = sourceDoc.getAttributeStyleManager();

		DoorsSheet auxSheet = sheet;

		int docId = auxSheet.getID();
		DoorsSheet destSheet = data.getClipBinder().getSheetByID(docId);

		ClipItem clipItem = WPClipManager.INSTANCE.getClipItem();
		int isPic = 0;
		// An image path goes on the clip item only when the copy is one element, or three elements
		// whose first and third carry the 16659 flags 1 and 2. In that case the single or middle
		// element must be a Picture shape.
		if(es.length==3||es.length==1){
			int ind = es.length==3 ? 1 : 0;
			if(ind==1){
				Element2 first = es[0];
				Element2 third = es[2];
				int flag1 = ShortTableSearch.findValue(first.getOtherAttr(), 16659);
				int flag2 = ShortTableSearch.findValue(third.getOtherAttr(), 16659);
				if(!(flag1==1&&flag2==2)){
					ind = -1;
				}
			}
			if(ind>=0){
				int type = styleSheet.getAutoshape(es[ind].getAttributes());
				if(type>=0){
					ShapeObject obj = (ShapeObject)ElementUtil.getObject(auxSheet, 49, type);
					if(obj!=null&&obj.getDataByPointer() instanceof Picture){
						isPic = 1;
					}
				}
			}

		}
		ArrayList<Integer> aList2 = null;
		Vector v1 = null;
		Vector clonedList = null;
		ArrayList<WPClipItemInfo> infos = null;
		ArrayList<Integer> indexs = null;
		for (int i=0; i<es.length; i++) {

			int type = styleSheet.getAutoshape(es[i].getAttributes());
			if (type < 0) {
				continue;
			}

			// The attribute is copied into the clip binder first, and the returned id is then used
			// to look up the clone in destSheet.
			int id = AttrUtil.copyAttribute(sheet, 49, type, data.getClipBinder(), 49, -1, 0x10000000);

			ShapeObject obj = (ShapeObject)ElementUtil.getObject(sheet, 49, type);
			if (obj == null) {
				continue;
			}
			int objType = obj.getObjectType();
			if(objType == 16 || objType == 1001){//组合文本框不可拷贝
				continue;
			}
			   if(aList2 == null){
				   aList2 = new ArrayList<Integer>();
				   v1 = new Vector();
				   clonedList = new Vector();
				   indexs = new ArrayList<Integer>();
				   infos = new ArrayList<WPClipItemInfo>();
			   }
				if(isPic==1&&clipItem!=null){
					clipItem.setData("Image",((Picture)obj.getDataByPointer()).getImagePath());
				}
		       ShapeObject clonedObj = (ShapeObject)ElementUtil.getObject(destSheet, 49, id);
		       v1.add(obj);
		       // The clone takes its new id as its column number, so later layer lookups use the
		       // clipboard id.
		       clonedObj.setColumnNumber(id);
		       clonedList.add(clonedObj);

				aList2.add(1769472);
				aList2.add(49);
				aList2.add(id);
				// The source layer index of each shape is kept in the same order as the ids, and
				// is stored as oldLayers below.
				indexs.add(getLayerIndex(type));

				if(!WPShapeUtil.canConsiderAsPic(obj)){
					data.setFlag(3, true);
				}
				if (objType == 21){
					data.setFlag(4, true);
				}

			// For grouped shapes every child is checked. Text boxes copy their text range into the
			// clip binder as text object nodes. Images are rendered only when the parent type is
			// 3, 14 or 9.
			if (obj.isComposite()) {
				 ShapeObject[] cobjs = obj.getObjects();
				 for (int j=0; j<cobjs.length; j++) {
					 ShapeEditor cse = cobjs[j].getDataByPointer();
					 if (cse != null && cse instanceof TextObject) {
						 TextObject to = (TextObject)cse;
						 ComposeElement ce = to.getRange();
							WPClipItemInfo info = (WPClipItemInfo)sourceDoc.copy(data.getClipBinder() , ce);
							infos.add(info);
					 }
					 int type2 = cobjs[j].getObjectType();
					 if(type2 == 14 || type2 == 3){
		            	 data.setFlag(12, true);
		            }
					 if(clipItem!=null && (objType == 3 || objType == 14 || objType == 9)){
						 int id2 = cobjs[j].getObjectID();
						 ShapeObject shapeobj = cobjs[j];
						 ShapeObject[] shapeobj2 = new ShapeObject[]{shapeobj};
						 com.android.java.awt.Image img = ShapeHelper.renderObjects(shapeobj2,true);
						 if(img!=null){
							 CopyHelper2.addPicture(img, clipItem, id2, -1);
						 }
					 }
				 }
			 } else {
				 ShapeEditor cse = obj.getDataByPointer();
				 if (cse != null && cse instanceof TextObject) {
					 TextObject to = (TextObject)cse;
					    ComposeElement ce = to.getRange();
						WPClipItemInfo info = (WPClipItemInfo)sourceDoc.copy(data.getClipBinder() , ce);
						infos.add(info);
				 }
				 int type2 = obj.getObjectType();
				 if(type2 == 14 || type2 == 3){
	            	 data.setFlag(12, true);
	             }
				 if(clipItem!=null && (objType == 3 || objType == 14 || objType == 9)){
					 int id2 = obj.getObjectID();
					 ShapeObject shapeobj = obj;
					 ShapeObject[] sktobj =new ShapeObject[]{shapeobj};
					 com.android.java.awt.Image img = ShapeHelper.renderObjects(sktobj,true);
					 if(img!=null){
						 CopyHelper2.addPicture(img, clipItem, id2, -1);
					 }
				 }
			 }

		}
		   // Returns null when no shape in the range could be copied, such as only grouped text
		   // boxes.
		   if(aList2 == null){
			    return null;
		   }
		   ShapeObject[] objs = (ShapeObject[])v1.toArray(new ShapeObject[0]);
		   ShapeObject[] clonedArray = (ShapeObject[])clonedList.toArray(new ShapeObject[0]);
		   // In batch copy, originals and clones build up in the fields across calls. The first
		   // call stores copies of the arrays, and later calls append to them.
		   if(isBatChCopyPaste){
			   if(this.objs == null){
				   this.objs = objs == null?null:objs.clone();
				   this.clonedObjs = clonedArray == null?null:
					   clonedArray.clone();
			   }else{
				   ShapeObject[] old = this.objs;
				   this.objs = new ShapeObject[old.length+objs.length];
				   System.arraycopy(old, 0, this.objs, 0, old.length);
				   System.arraycopy(objs, 0, this.objs, old.length, objs.length);
				   old = this.clonedObjs;
				   this.clonedObjs = new ShapeObject[old.length+clonedArray.length];
				   System.arraycopy(old, 0, this.clonedObjs, 0, old.length);
				   System.arraycopy(clonedArray, 0, this.clonedObjs, old.length, clonedArray.length);
			   }
		   }else{
			   ShapeHandleUtil.rebindConnectors(objs, clonedArray); //连接符重新绑定到指定的图形对象
		   }

		   ShapeHandleUtil.rebindConnectors(objs, clonedArray);

		   sheet.getParent().getLinkInfo().copyLinks(ClipboardHelper.createItem(data.getClipBinder()), sheet, objs, clonedArray);
		   SolidLinkUtils.relinkSolids(objs, clonedArray);

			int[][] move = WPClipItemInfo.convertCliptoData(aList2, docId, 1);
			data.addAutoshapeRoots(move);
			int l = indexs.size();
			int[] indice = new int[l];
			for(int i=0;i<l;i++){
				indice[i] = indexs.get(i);
			}
			((WPClipItemInfo)data).oldLayers = indice;

			if(infos.size()>0){
				data.addTextObjectNodes(infos.toArray(new WPClipItemInfo[0]));
			}
			return move;

	}

	public WPClipItemInfo copyShapeOfSelected(Document2 doc, ClipItem item, WPClipItemInfo info){
		return copyShapeOfSelected(doc, item, info, getSelectedObjects());
	}

	public WPClipItemInfo copyShapeOfSelected(Document2 doc, ClipItem item, WPClipItemInfo info, ShapeObject obj){
		return copyShapeOfSelected(doc, item, info, new ShapeObject[]{obj});
	}
    /**
     * Copies every selected shape that has a non-negative column into the clip binder's sheet. It
     * also records each copy's location point, text ranges and preview pictures. Returns null when
     * no shape has a column, and clipInfo is then left unchanged.
     */
    public WPClipItemInfo copyShapeOfSelected(Document2 doc,
            ClipItem clipItem, WPClipItemInfo clipInfo, ShapeObject[] shapes) {
        this.revertPasteNum();
        DoorsSheet sheet1 = doc.getAuxSheet();
        int auxSheetId = sheet1.getID();
        clipInfo.getClipBinder().getSheet(doc.getSysSheet().getID());
        DoorsSheet sheet2 = clipInfo.getClipBinder()
                .getSheet(auxSheetId);
        int app;
        ShapeObject[] shapes_from = new ShapeObject[shapes.length];
        List<WPClipItemInfo> textObjectNodes = new ArrayList<WPClipItemInfo>();
        ArrayList<Integer> chunk = null;
        Hashtable<Integer, double[]> pts = null;
        int j = 0;
        int count = shapes.length;
        // Shapes with a negative column are skipped and j does not advance, so entries 0..j-1 of
        // shapes and shapes_from end up as compacted pairs of original and copy.
        for (int i = 0; i < count; i++) {
            int column = shapes[i].getColumnNumber();
            if (column >= 0) {
                if (chunk == null) {
                    chunk = new ArrayList<Integer>();
                }
                int c1 = AttrUtil.copyObject(sheet1,
                        49, column, clipInfo
                                .getClipBinder(), 49,
                        -1, 268435456);
                // This overwrites the caller's shapes array in place with the object read back
                // from sheet1 at the same column.
                shapes[j] = (ShapeObject) ElementUtil
                        .getObject(sheet1,
                                49,
                                column);
                shapes_from[j] = (ShapeObject) ElementUtil.getObject(sheet2,
                        49, c1);
                // The copy gets the column it was given in the clip sheet (c1), not the source
                // column, so later lookups on the clip side find it.
                shapes_from[j].setColumnNumber(c1);
                Point2D pt = ((SolidObject) shapes_from[j])
                        .locationPoint;
                if (pt != null) {
                    if (pts == null) {
                        pts = new Hashtable<Integer, double[]>();
                    }
                    // Points are stored as {x, y} keyed by the copy's column. The table stays null
                    // when no copy has a location point, and that null is what reaches
                    // setSolidLocationPointTable.
                    pts.put(c1, new double[] { pt.getX(), pt.getY() });
                }
                // Each copied shape adds three ints to chunk: a fixed first value, the column type
                // 49 and the new column. Two copied shapes give six entries.
                int[] chth = new int[3];
                chth[0] = 1769472;
                chth[1] = 49;
                chth[2] = c1;
                for (int c : chth) {
                    chunk.add(c);
                }
                // app is the outer shape's type and keeps that value while its children are
                // scanned, so the test at 144 still checks app == 9 against the outer shape.
                app = shapes[j].getObjectType();
                if (app == 21) {
                    clipInfo.setFlag(
                            4,
                            true);
                } else if (clipItem != null && (app == 3 || app == 14 || app == 9)) {
                    int objId = shapes_from[j].getObjectID();

                    com.android.java.awt.Image img = ShapeHelper
                            .renderObjects(
                                    new ShapeObject[] { shapes_from[j] }, true);
                    if (img != null) {
                        CopyHelper2.addPicture(img, clipItem,
                                        objId, -1);
                    }

                }
                ShapeObject[] objects;
                if (shapes[j].isComposite()) {
                    objects = shapes[j].getObjects();
                } else {
                    objects = new ShapeObject[] { shapes[j] };
                }
                // A composite shape's children are scanned one by one, and a plain shape is
                // treated as a one-element group. Text copying and picture rendering therefore run
                // once per child.
                for (int k = 0, length = objects.length; k < length; k++) {
                    ShapeEditor editor = objects[k].getDataByPointer();
                    if (editor != null && editor instanceof TextObject) {
                        TextObject ro = (TextObject) editor;
                        ComposeElement root = ro.getRange();
                        WPClipItemInfo info1 = (WPClipItemInfo) doc.copy(clipInfo.getClipBinder(), root);
                        textObjectNodes.add(info1);
                    }
                    int app1 = objects[k].getObjectType();
                    if ((app1 == 14) || (app1 == 3)) {
                        clipInfo.setFlag(
                                12, true);
                    }
                    if (clipItem != null && (app1 == 14 || app1 == 3 || app == 9)) {
                        int objId = shapes_from[j].getObjectID();

                        com.android.java.awt.Image img = ShapeHelper
                                .renderObjects(new ShapeObject[] { objects[k] },
                                        true);
                        if (img != null) {
                            CopyHelper2.addPicture(img, clipItem,
                                            objId, -1);
                        }

                    }
                }
                j++;
            }
        }
        if (chunk == null) {
            return null;
        }

        // Relinking, shape copying and link copying run only after every copy exists, so links
        // between selected shapes can be matched to their copies.
        ShapeHandleUtil.relinkShapes(shapes, shapes_from);
        sheet1.getParent().getLinkInfo()
                .copyLinks(clipItem, sheet1, shapes,
                        shapes_from);
        SolidLinkUtils.relinkSolids(shapes, shapes_from);
        // Paste-link is turned off when the first copy's offset lies inside the paste-link
        // handler's range.
        if(doc.existHandler(1)){
        	PasteLinkHandler handler = (PasteLinkHandler)doc.getHandler(1);
        	if(handler.isInsideRange(WPShapeUtil.getShapeOffset(doc, shapes_from[0])))clipItem.setCanPasteLink(false);
        }
        // Sheets of app type 0 never allow paste-link.
        if (sheet1.getAppType() == 0)
            clipItem.setCanPasteLink(false);
        clipInfo.addAutoshapeRoots(WPClipItemInfo.convertCliptoData(chunk,
                auxSheetId, 1));
        if (textObjectNodes.size() > 0) {
            clipInfo.addTextObjectNodes(textObjectNodes
                    .toArray(new WPClipItemInfo[0]));
        }
        clipInfo.setSolidLocationPointTable(pts);
        return clipInfo;
    }

    /**
     * Only text objects whose start and end offsets are both known are updated.
     */
    @Override
    protected void copyTextFormat(ShapeObject shape) {
        ShapeEditor editor = shape.getDataByPointer();
        if (editor instanceof TextObject) {
            TextObject ro = (TextObject) editor;
            SimpleTextView tv = ro.getEWord();
            long start = ro.getStartOffset();
            long end = ro.getEndOffset();
            if (start != -1 && end != -1) {
                long[] range = new long[] { 1, 0, start + 0,
                        end + 0 };
                SolidLinkUtils.updateWordInfo(tv, range, true);
            }
        }
    }

    @Override
    public void cut(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        if (tv != null) {
            tv.getActionManager().editCut(tv);
        }
    }

    /**
     * The copy must come before the removal; otherwise the range would already be empty. The
     * selections returned are the copy's.
     */
    @Override
    public int[][] cut(Document2 doc, long start, long end,
            DocumentMetadata metadata) {
        int[][] sels = this.copy(doc, start, end, metadata);
        this.remove(start, end);
        this.revertPasteNum();
        return sels;
    }

    /**
     * Does nothing without a view or while the text view converts a clip item to a picture. The
     * base deselection runs only for component types 14, 12 and nested editors.
     */
    @Override
    public void deSelectAll(boolean sendEvent) {
    	if(view==null) return;
        SimpleTextView tv = ((WPShapeView) view).getWord();
        if (tv.isClipItemToPic())
            return;
        this.getSelectedObjects();
        int componentType = tv.getComponentType();
        if ((componentType == 14)
                || (componentType == 12)
                || TextControl.isNestedEditor(componentType)) {
            super.deSelectAll(sendEvent);
        }
        // The shape mouse flag is kept only in shape mode 4.
        if(MainApp.getInstance().getShapeMode()!=4){
        	tv.setShapeMouseFlag(false);
        }
    }

    /**
     * Table, comment and editor state is captured before deleting, because the shapes are gone
     * afterwards.
     */
    @Override
    public void delete(ShapeObject shape) {
        SimpleTextView tv = getWord();
        if (tv != null) {
        	ShapeObject[] temps =tv.getMediator().getSelectedObjects();
        	if(temps==null)return;
        	tv.initActiveCompoundEdit();
            long pos = SelectionOps.getObjectsOffset(doc, temps);
            boolean isSelectInEditor = WPShapeUtil.isObjectInEditor(temps[0]);
            //当前浮动对象是否位于表格内部
            boolean isObjectInTable = TextControl.isInTable(tv,pos);
            //当前浮动对象是否位于批注框内部
            boolean inComment = WPShapeUtil.isInComment(doc,pos);
            UndoEdit2 ue = tv.getMediator().deleteSelectObjects(doc.isCutRemove());
            //获取删除后光标应该放置的偏移位置
            pos = SelectionOps.getObjectsOffset(doc,temps);
            // The caret is moved and a text box at the old anchor is reselected, except inside a
            // tracked-revision editor, a comment or a table.
            if(!((isSelectInEditor && doc.isTrackRevisions()) || inComment || isObjectInTable)){
            	ShapeObject shapObj = WPShapeUtil.getTextBoxByOffset(WPShapeUtil.getShapeOffset(tv.getDocument(), temps[0]));
                if(shapObj != null){
                    shapObj.setSelected(true);
                    tv.getMediator().synchronizeState(shapObj);
                }
                // Insert mode is off while selecting, so selectAt places the caret without
                // inserting, and auto-scroll is off so the view does not jump. Insert mode is
                // restored afterwards.
                tv.getCaret().setInsertMode(false);
                tv.getCaret().selectAt(pos, false);
            	tv.getCaret().setAutoScroll(false);
            	tv.getCaret().setInsertMode(true);
            }
            tv.setAdjustVisible(true);
            doc.fireUndoableEditUpdate(ue);
    		tv.startViewEvent();
            tv.fireUndoableEditUpdate(MenuLabels.clear);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        shapeLayers = null;
        textEditor=null;
        viewCollection=null;
    }

    protected void doBeforeRemove(Vector<ShapeObject> body) {
    }

    /**
     * Returns unless the view is ink-marking. Yutong modes 2 and 6 keep the mark state.
     */
    @Override
    public void endInkMark() {
    		if (view.isInkMark() == false)
    			return;
    		if(this.getYutongMode() != 2 &&
    				this.getYutongMode() != 6){
    			this.getView().setInsertMark(false);
    			this.setSelectMarkMode(false);
    			this.setMarkRubberMode(false);
    			if(this.getWord() != null)
    				this.getWord().setShapeMouseFlag(false);
    			this.synchronizeState(getSelectedObjects());
    		}
    }

    /**
     * Ink marking is cleared first, then any mark modes are ended, and the caret collapses to its
     * focus offset.
     */
    @Override
    public void endMark() {
        this.getView().setInkMark(false);
        if (this.getView().isInsertMark())
            this.endInkMark();
        if (this.isSelectMarkMode())
            this.setSelectMarkMode(false, false);
        if (this.getMarkRubberMode())
            this.setMarkRubberMode(false);
        SimpleTextView wpe = this.getWord();
        if (wpe != null) {
            SelectionHandler caret = wpe.getCaret();
            caret.selectOffset(caret.getFocusOffset());
        }
        this.synchronizeState(this.getSelectedObjects());
    }

	/**
	 * Always returns 0, whatever the range.
	 */
	@Override
	public long filter(long start, long end) {
		return 0;
	}

    /**
     * The event is handed to putEvent only after the model has fired it.
     */
    public void fireStateChangeEvent(ShapeChangeEvent event) {
        this.model.fireStateChangeEvent(event);
        ShapeChangeEvent.putEvent(event);
    }

    public void fireStateChangeEvent2(ShapeChangeEvent event,
            boolean updateImmediately) {
        ((WPShapeModel) this.model).fireStateChangeEvent(event,
                updateImmediately);
        ShapeChangeEvent.putEvent(event);
    }

    @Override
    public DoorsSheet getActiveCellSheet() {
        return this.getDocument().getAuxSheet();
    }

    @Override
    public int getAppType() {
        return 1;
    }

    public float getCanvasWidth(ShapeObject obj) {
        long pos = this.getWord().getCaret().getFocusOffset();
        return this.getCanvasWidth(obj, pos);
    }

    @Override
    public int getDefaultColumn() {
        return 11;
    }

    public int getDefaultTextAttr(Document2 doc) {
        short[] area = new short[0];
        return ElementUtil.getAttrLib(doc)
                .addAttributes(area, 268435470);
    }

    /**
     * A missing field-count cell counts as 0.
     */
    @Override
    public int getDocFieldCount() {
        Object obj = this.getActiveCellSheet().getParent().getDoorsSheet(
                600001).getDoorsUnit(
                4,
                200);
        return obj == null ? 0 : (Integer) obj;
    }

    /**
     * An assigned doc field takes precedence over the model's document.
     */
    @Override
    public Document2 getDocument() {
    	if (doc != null)
    		return doc;
    	else 
    		return ((WPShapeModel) this.getModel()).getDocument();
    }

    public int getFlag() {
        return 2;
    }

    public int getHandlerType() {
        return 2;
    }

    /**
     * Page coordinates are in view pixels and are divided by zoom before being added to the shape
     * position. For example, zoom 2, page x 200 and shape x 10 probe x = 10 + 100 = 110.
     */
    public long getInsertObjectOffset(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        Document2 doc = tv.getDocument();
        float zoom = tv.getZoom();
        float x = shape.getPageX();
        float y = shape.getPageY();
        // A shape with no page position (NaN) falls back to the view location.
        if (Float.isNaN(x) || Float.isNaN(y)) {
        	Point2D canvasPt = this.view.getViewLocation();
        	x = (float) canvasPt.getX();
        	y = (float) canvasPt.getY();
        }
        long pos = BorderUtil.viewToModel(tv,
                shape.getX() + x / zoom,
                shape.getY() + y / zoom);
        pos = pos < 0 ? 0 : pos; // 如果放在文档最左端坐标可能为负值
        Point pt = new Point();
        // x and y are replaced only when both differ from this view's location; a match on either
        // axis keeps the page coordinates.
        if (x != getView(tv).getViewLocation().getX()
                && y != getView(tv).getViewLocation().getY()) {
            x = (float) getView(tv).getViewLocation().getX();
            y = (float) getView(tv).getViewLocation().getY();
        }
        pt.setLocation(x, y);
        // When the hit offset is on a different page from the point, the page under the point is
        // looked up, probing 5 units below its top.
        if (!WPShapeUtil.isInSamePage(tv, pos, pt)) {
            PageView2 pv = BorderUtil.getPageViewAt(tv, (float) pt
                    .getX()
                    / zoom, (float) pt.getY()
                    / zoom + 5);
            if (pv != null) {
                // For right-aligned wrapped pictures the probe uses the shape's right edge instead
                // of its left.
                if (BorderUtil.getViewMode(tv, 0) == 47
                        && SelectionOps.isRightAlignedWrap(tv)) { // 右对齐的环绕文字图片
                    long pos2 = BorderUtil.viewToModel(tv,
                            shape.getX() + shape.getWidth() + x / zoom,
                            shape.getY() + y / zoom);
                    // A fallback offset is used only when it has the same offset type as pos, so
                    // the result stays in the same kind of text.
                    if (pos2 != -1 && ElementFactory.getAreaType(pos) == ElementFactory.getAreaType(pos2)) {
                        return pos2;
                    }
                } else {
                    long pos2 = pv.getStartOffset2();
                    if (pos2 != -1 && ElementFactory.getAreaType(pos) == ElementFactory.getAreaType(pos2)) {
                        return pos2;
                    }
                }
            }
        }
        pos = WPShapeUtil.adjustOffset(doc, checkShapeOffset(pos));
        return pos;
    }

    /**
     * Same as getInsertObjectOffset, but it always uses the view location and ignores the shape's
     * page X/Y.
     */
    public long getInsertObjectOffset1(ShapeObject shape) {
        SimpleTextView tv = this.getWord();
        Document2 doc = tv.getDocument();
        float zoom = tv.getZoom();
		Point2D canvasPt = this.view.getViewLocation();
        long pos = BorderUtil.viewToModel(tv, shape.getX() + (float) canvasPt.getX() / zoom,
                shape.getY() + (float) canvasPt.getY() / zoom);
        pos = pos < 0 ? 0 : pos; // 如果放在文档最左端坐标可能为负值
        Point pt = new Point();
        pt.setLocation(canvasPt.getX(), canvasPt.getY());
        if (!WPShapeUtil.isInSamePage(tv, pos, pt)) {
            PageView2 pv = BorderUtil.getPageViewAt(tv, (float) pt
                    .getX()
                    / zoom, (float) pt.getY()
                    / zoom + 5);
            if (pv != null) {
                if (BorderUtil.getViewMode(tv, 0) == 47
                        && SelectionOps.isRightAlignedWrap(tv)) { // 右对齐的环绕文字图片
                    long pos2 = BorderUtil.viewToModel(tv,
                            shape.getX() + shape.getWidth() + (float) canvasPt.getX() / zoom,
                            shape.getY() + (float) canvasPt.getY() / zoom);
                    if (pos2 != -1 && ElementFactory.getAreaType(pos) == ElementFactory.getAreaType(pos2)) {
                        return pos2;
                    }
                } else {
                    long pos2 = pv.getStartOffset2();
                    if (pos2 != -1 && ElementFactory.getAreaType(pos) == ElementFactory.getAreaType(pos2)) {
                        return pos2;
                    }
                }
            }
        }
        pos = WPShapeUtil.adjustOffset(doc, checkShapeOffset(pos));
        return pos;
    }

    /**
     * Reloads layers and layerSize from the aux sheet on every call. Only the first layerSize
     * entries are searched, and -1 means there are no layers or no match.
     */
    public int getLayerIndex(int layer) {
        Document2 doc = this.getDocument();
        DoorsSheet sheet = doc.getAuxSheet();
        shapeLayers = (int[]) sheet
                .getCellObject(77, 1);
        if (shapeLayers == null)
            return -1;
        layerSize = (Integer) sheet
                .getCellObject(78, 1);
        for (int i = 0; i < layerSize; i++) {
            if (shapeLayers[i] == layer)
                return i;
        }
        return -1;
    }

    public List<Object> getList() {
        if (list == null)
            list = new ArrayList<Object>();
        return list;
    }

    /**
     * stype 0 places the picture at the selection and replaces any selected text. Any other stype
     * places it at the anchor of the shape being edited, or at the checked selection start, and
     * moves the shape there. Returns -1 when insertion is refused.
     */
    protected long getPictureOffset(ShapeObject shape, int stype, float x, float y) {
        SimpleTextView tv = this.getWord();
        long pos = 0;
        if (stype == 0) {

            long start = 0;
            long end = 0;
            Document2 doc = tv.getDocument();
            start = tv.getSelectionStart();
            end = tv.getSelectionEnd();

            if (!this.view.isEditing()) {
                ShapeObject[] selectedObjs = this.getSelectedObjects(2);

                selectedObjs = ShapeHelper.expandObjects(selectedObjs);
                if (selectedObjs != null && selectedObjs.length == 1) {
                    ShapeEditor editor = selectedObjs[0].getDataByPointer();
                    if (editor instanceof TextObject) {
                        TextObject ro = (TextObject) editor;
                        // A single selected text object supplies its own range. Unknown offsets
                        // collapse to the shape's anchor.
                        start = ro.getStartOffset();
                        end = ro.getEndOffset();
                        if (start == -1 || end == -1) {
                            start = WPShapeUtil.getShapeOffset(doc, ro.getSolidObject());
                            end = start;
                        }
                    } else if (selectedObjs[0].getLayoutType() == 6) {
                        // Shapes of layout type 6 give a one-character range starting at their
                        // anchor.
                        start = WPShapeUtil.getShapeOffset(doc, selectedObjs[0]);
                        end = start + 1;
                    }
                }
            }
            if (!tv.checkInsert(start, (end - start))) {
                return -1;
            }
            if (start != end) {
                Table tab = TableUtils.findTableAt(start, doc);
                if (tab != null) {
                    TableElement ce1 = tab.getCell(start, doc);
                    TableElement ce2 = tab.getCell(end, doc);

                    // A range spanning two table cells is cut back to the first cell's bounds.
                    if (ce1 != ce2) {
                        start = ce1.getStartOffset();
                        end = ce1.getEndOffset();
                    }
                }
                ShapeObject[] selectedShape = this.getSelectedObjects(0);
                boolean isCanvas = selectedShape != null
                        && selectedShape[0] instanceof CanvasObject;
                // Text is not removed when the first selected shape is a canvas.
                if (!isCanvas)
                    tv.remove(start, (end - start), true, true, false);
                selectedShape = this.getSelectedObjects(4);
                // Under track revisions, selected shapes other than type 7 are deselected.
                if (selectedShape != null && doc.isTrackRevisions()) {
                    for (int n = 0; n < selectedShape.length; n++) {
                        if (selectedShape[n].getObjectType() != 7)
                            selectedShape[n].setSelected(this.view, false);
                    }
                }
                tv.getCaret().refresh();
            }
            pos = WPShapeUtil.adjustOffset(doc, start);
        } else {
            Document2 doc = tv.getDocument();
            long start = tv.getSelectionStart();
            long offset;
            if (this.view.isEditing())
                offset = WPShapeUtil.getShapeOffset(doc, this.view
                        .getEditObject());
            else
                offset = checkShapeOffset(start);
            pos = WPShapeUtil.adjustShapeOffset1(doc, offset);
            this.setObjectLocation(shape, pos);
        }
        return pos;
    }

    /** The selected objects of the whole document (no narrowing); null when nothing is selected. */
    @Override
    public ShapeObject[] getSelectedObjects() {
        return getSelectedObjects(0);
    }

    /**
     * Bit 4 of type asks the model for objects in priority order, and bit 2 converts the
     * selection. The shared select buffer is filled and cleared under its lock. Returns null when
     * nothing is selected.
     */
    @Override
    public ShapeObject[] getSelectedObjects(int type) {
    	if(getModel()==null) return null;
        boolean priority = (type & 4) != 0;
        ShapeObject[] all = ((WPShapeModel) this.getModel())
                .getAllObjects(priority);
        if (all == null)
            return all;

        synchronized (select) {
            for (int i = 0; i < all.length; i++) {
                if (all[i] != null && all[i].isSelected())
                    select.add(all[i]);
            }
            if (select.size() < 1)
                return null;
            ShapeObject[] objs = null;
            if ((type & 2) != 0) {
                objs = this.convertSelect(select);
            }
            if (objs == null) {
                objs = new ShapeObject[select.size()];
                select.toArray(objs);
            }
            select.clear();
            return objs;
        }
    }

    /**
     * Returns null when the document has neither autoshapes nor comments. With no selected shape,
     * the comment shape being edited is returned instead.
     */
    @Override
    public ShapeObject[] getSelectedObjectsAndComment(int type) {
        Document2 doc = this.getWord().getDocument();
        boolean autoshape = FUtilities.hasAutoshape(doc, -1);
        boolean comments = FUtilities.hasComments(doc, -1);
        if (!(autoshape || comments))
            return null;
        ShapeObject[] objs = this.getSelectedObjects(type);
        if (objs == null && comments) {
            ShapeObject csp = ((CommentHandler) this.getWord().getDocument().getHandler(3))
            		.getEditCommentShape(this.getWord());
            if(csp!=null)
            	objs=new ShapeObject[]{csp};
        }
        return objs;
    }

    public int[] getShapeLayers() {
        return shapeLayers;
    }

    /**
     * The document changed its sheets (WPDocument.changeSheet): the layer order is taken again
     * from the new aux sheet, the array under 77 and its size under 78 as the constructor and
     * getLayerIndex read them; null and 0 when that sheet has none, so that initLayer and
     * addLayer seed it there instead of reusing the old sheet's array.
     */
    public void setCustomAttr() {
        DoorsSheet sheet = getDocument().getAuxSheet();
        shapeLayers = (int[]) ElementUtil.getObject(sheet, 77, 1);
        Object size = ElementUtil.getObject(sheet, 78, 1);
        layerSize = size instanceof Integer ? ((Integer) size).intValue() : 0;
    }

    @Override
    public int getTextBoxState(){
    	int type=this.getWord().getViewType();
    	if(type==1||type==2)  return 2;
    	else
    		return super.getTextBoxState();
    }
    
    /**
     * Created once over the system sheet and reused until dispose clears it.
     */
    public SimpleTextView getTextEditor() {
        if (textEditor == null) {
            Document2 doc = getDocument();
            DoorsSheet aux = doc.getSysSheet();
            textEditor = SelectionOps.createTextEditor(aux, 13);
        }
        return textEditor;
    }

    @Override
    public WPShapeView getView(SimpleTextView tv) {
        WPShapeView view = (WPShapeView) this.viewCollection.get(tv);
        return view;
    }

    @Override
    public Rectangle getViewPortSize() {
        return getWord().getVisibleRect();
    }

	/**
	 * For a nested editor the holder's last word is returned; without a holder the outer view is
	 * returned.
	 */
	@Override
	public SimpleTextView getWord() {
		SimpleTextView word=null;
		if(view==null)return null;
		word=((SimpleTextView) this.view.getComponent());
		if(!TextControl.isNestedEditor(word.getComponentType()))return word;
		EditWordHolder holder=TextControl.getEditWordHolder(word);
        if(holder!=null){
        	word=holder.getLastWord();
        }
		return word;
	}

    /**
     * Grouping inside a canvas goes to the base class. Otherwise the model groups the shapes, and
     * the new group is selected only when a text view exists.
     */
    @Override
    protected UndoEdit2 group(ObjectManager manager, int oldAttr, Group ho,
            ShapeObject[] others) {
        if (this.getCurrentCanvas() != null)
            return super.group(manager,oldAttr, ho, others);
        UndoEdit2 ue = ((WPShapeModel) manager).group(manager,
                oldAttr, ho, others);
        if (getWord() != null) {
        	this.select(ho, true, true, true);
		}
        return ue;
    }

    public boolean hasPageNum(Element2 ele) {
        Document2 doc = this.getWord().getDocument();
        ShapeObject[] objs = ((WPShapeModel) this.model).getRangeObjects(ele.getStartOffset(doc), ele.getLength(doc));
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                ShapeEditor editor = objs[i].getDataByPointer();
                if (editor instanceof TextObject) {
                    if (BorderUtil.hasPageNumber((TextObject)editor)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs only when no layers are loaded. It creates room for 100 layers with the defaults -100
     * and -50 and stores them in the same cells that getLayerIndex reads.
     */
    protected void initLayer() {
        if (shapeLayers == null) {
            Document2 doc = this.getDocument();
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            ElementUtil.setCellObject(doc,
                    doc.getAuxSheet(),
                    77, 1, shapeLayers);
            ElementUtil.setCellObject(doc,
                    doc.getAuxSheet(),
                    78, 1, layerSize);
        }
    }
	
	/**
	 * Kind 9 draws a red line of width 2.25 and kind 24 a black line of width 1. Both are 442 wide
	 * and flat, starting at the caret. Other kinds get no color or bounds but are still inserted.
	 */
	public void insertCustomFieldLine(SimpleTextView view, int kind) {
		ShapeObject line = new SolidObject(getActiveCellSheet(), 1, 20, null, this);
		SharedAttrLib analyzer = line.getShareAttLib();
		int fillAttRow = line.getFillAttRow();
		line.getFillAttLib();
		Point pi1 = view.getCaret().getCaretPoint();
		if (kind == 9) {
			int lineTempInfo = line.getLineOtherLib();
			// setLineColor returns a new attribute index that must be stored back, or the color is
			// lost.
			lineTempInfo = line.getLineInfo().getFillIndex(analyzer, fillAttRow, lineTempInfo,
					ColorUtil.getColor(255, 0, 0));
			line.setLineOtherLib(lineTempInfo);
			int lineAttRow = line.getLineAttRow();
			int lineAttLib = line.getLineAttLib();
			int result = BorderAttrHelper.createBorder(analyzer,
					lineAttRow, lineAttLib, 0,
					0, 2.25f);

			line.setLineAttLib(result);
			line.setBounds(pi1.x, pi1.y, 442.0f, 0.0f);
		} else if (kind == 24) {
			int lineTempInfo = line.getLineOtherLib();
			lineTempInfo = line.getLineInfo().getFillIndex(analyzer, fillAttRow, lineTempInfo,
					ColorUtil.getColor(0, 0, 0));
			line.setLineOtherLib(lineTempInfo);
			int lineAttRow = line.getLineAttRow();
			int lineAttLib = line.getLineAttLib();
			int result = BorderAttrHelper.createBorder(analyzer,
					lineAttRow, lineAttLib, 0,
					0, 1f);
			line.setLineAttLib(result);
			line.setBounds(pi1.x, pi1.y, 442.0f, 0.0f);
		}
		int otherLib = TextAttrUtil.setAttrValue(analyzer,
				line.getTextAttRow(), line.getTextAttLib(),
				4);
		line.setTextAttLib(otherLib);

		ViewChange.recalcTextBox(line, getView(), 1);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(line, view
				.getSelectionStart(), true);
		doc.fireUndoableEditUpdate(edit);
		getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), line));
	}

	public void insertLayer(int layer, int core){
		if (layer == -1)
			return;
		Document2 doc = getDocument();
		// the aux sheet keeps the layer array under 77 and the layer count under 78
		shapeLayers = (int[]) ElementUtil.getObject(doc.getAuxSheet(), 77, 1);
		layerSize = (Integer) ElementUtil.getObject(doc.getAuxSheet(), 78, 1);
		// The array grows by 100 once size+1 reaches its length, for example from length 100 at
		// size 99 to length 200. Both values are written back because the array instance may have
		// been replaced.
		if( (layerSize + 1)>= shapeLayers.length){
			int[] temp = new int[shapeLayers.length+100];
			System.arraycopy(shapeLayers, 0, temp, 0, shapeLayers.length);
			shapeLayers = temp; 
		}				
		// Inserting at or past the end goes to addLayer and returns before the aux values below
		// are written.
		if (layer >= layerSize) {
			addLayer(core);
			return;
		}
		// This shifts the entries from layer onward one slot right. For example, with size 5 and
		// layer 2, entries 2..4 move to 3..5 before core is written at 2.
		System.arraycopy(shapeLayers, layer,
				shapeLayers, layer + 1, layerSize - layer);
		shapeLayers[layer] = core;
		layerSize++;
		ElementUtil.setAuxValue(doc, 
            			doc.getAuxSheet(), 77, 1, shapeLayers);
		ElementUtil.setAuxValue(doc, 
        			doc.getAuxSheet(), 78, 1, layerSize);		
	}
	
	public void insertMedia(SimpleTextView view, long offset,
			ShapeObject media, float w, float h, boolean setCaret) {
		if(view == null){
			return;
		}
		
		if(view.isTextClick()){
			view.setTextClick(false);
		}
		Media value = (Media) media.getDataByPointer();
		String mediaName = value.getFileName();
		if(MediaFormats.getMediaKind(mediaName)==3 && Theme.arrowSign != 0){
			AwManager.showErrorKey("c10387");
			return;
		}
		// The selection undo is recorded for every app type except 1 and 3.
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3 )
		{
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { media });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		value.setISheet(getActiveCellSheet());
		value.setMediaName(mediaName);
		value.syncImage();
		if(mediaName != null){
			// The alias is the file name without folder or extension, for example "/a/b/clip.mp4"
			// gives "clip".
			value.setPictureAlias(getActiveCellSheet(), mediaName.substring(mediaName.lastIndexOf(File.separator)+1, mediaName.lastIndexOf(".")));
		}
		Document2 doc = view.getDocument();
		// If either dimension is -1, both are replaced by the media's basic size.
		if(w == -1 || h == -1){
			w = value.getBasicWidth();
			h = value.getBasicHeight();
		}
		// -1 asks getPictureOffset for a position. If that also yields -1, nothing is inserted.
		if (offset == -1) {
			offset = getPictureOffset(null, 0, w, h);
		}
		if (offset == -1)
			return;

		media.setLayoutType((byte) 6);
		// At an offset of type 5, only selected objects not holding a TextObject are deselected,
		// so an edited text box stays selected. Otherwise everything is deselected.
		if (setCaret) {
			if (ElementFactory.getAreaIndex(offset) == 5) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (!(objs[i].getDataByPointer() instanceof TextObject))
							objs[i].setSelected(this.view, false);
					}
				}
			} else
				deSelectAll();
		}
		// The adjusted offset is used for the position, the model and the caret alike.
		offset = WPShapeUtil.adjustOffset(doc, offset);
		media.setPositionID(getDocument().createPosition(offset, false));
		SharedAttrLib _analyzer = doc.getAuxSheet().getParent().getSharedAttrLib();
		media.setFillAttLib(FillPaintKit.setFillOn(_analyzer, media.getFillAttRow(),
				media.getFillAttLib(), false));
		media.setLineOtherLib(FillPaintKit.setFillOn(_analyzer, media
				.getFillAttRow(), media.getLineOtherLib(), false));
		media.setSize(w, h);

		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(media,
				offset);
		doc.fireUndoableEditUpdate(edit);
		
		if (setCaret)
			view.getCaret().moveCaret(offset + 1);
		
		// A caption is added only when the offset lies outside [2^60, 5·2^60), that is below
		// 1152921504606846976 or at or above 5764607523034234880. Media types 1 and 2 get CHECK[6]
		// and CHECK[7]; any other type returns with no caption.
		if(offset < 1152921504606846976L || offset >= 5764607523034234880L){
			CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);			
			String title;
			if(value.getMediaType() == 1){
				title = CaptionConstantsObj.CHECK[6];
			}else if(value.getMediaType() == 2){
				title = CaptionConstantsObj.CHECK[7];
			}else{
				return;
			}
			sHandler.insertAutoCaption(title, view, media);
		}
	}

	public void insertMedia(SimpleTextView view, long offset,
			String filename, float w, float h, boolean setCaret) {
		ShapeObject media = getSolidObject(5);
		PGMedia value = (PGMedia) media.getDataByPointer();
		try {
			if (value == null) {
				value = new PGMedia(filename);
				media.setDataByPointer(value);
			} else {
				value.setMediaFileName(filename, false);
			}
		} catch (Exception e) {

			return;
		}
		insertMedia(view, offset, media, w, h, setCaret);
	}

	/**
	 * The align argument comes from SheetOptions.getIterationCount(), and setCaret and autoTitle
	 * are both true.
	 */
	public ShapeObject insertPicture(SimpleTextView view, long offset,
			String filename, float width, float height) {
		ShapeObject obj = insertPicture2(view, offset, false, null, filename, width,
				height, SheetOptions.getIterationCount(), true, true);
		return obj;
	}
	
	/**
	 * Insertion runs between initActiveCompoundEdit and fireUndoableEditUpdate(name), so the edits
	 * fired inside are collected under name. Rotation is read only when the view has a mediator.
	 */
	public ShapeObject insertPicture(SimpleTextView view, long offset, boolean isEncrypt,
			String filename, float width, float height, String name) {
		view.initActiveCompoundEdit();
		ShapeObject obj = insertPicture2(view, offset, isEncrypt, null, filename, width, height, SheetOptions.getIterationCount(), true, true);
		if (view.getMediator() != null)
			obj.setViewRotateAngle(view.getMediator().readPictureDegree(filename));
		view.fireUndoableEditUpdate(name);
		boolean needSetStartCharRHS=false;
		if(view instanceof EWord){ 
			needSetStartCharRHS=true;
		}
		
		return obj;
	}

	public void insertPicture(SimpleTextView view, long offset,
			String filename, float width, float height, String name) {
		insertPicture(view, offset, false, filename, width, height, name);
	}

	@Override
	public void insertPicture(String filename) {
		insertPicture(getWord(), -1, filename, -1, -1, "插入图片");
	}

	public ShapeObject insertPicture2(SimpleTextView view, long offset,
			ShapeObject picture, String filename, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		return insertPicture2(view, offset, false, picture, filename, w, h, align, setCaret, autoTitle);
	}

	public ShapeObject insertPicture2(SimpleTextView view, long offset, boolean isenctyp,
			ShapeObject picture, String filename, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		if(view == null){
			return null;
		}
		
		if(view.isTextClick()){
			view.setTextClick(false);
		}
		
		Document2 doc = view.getDocument();
		DoorsSheet sheet = getDocument().getAuxSheet();
		if (picture == null){
			picture = getSolidObject(0);
		}
		Picture value = (Picture) picture.getDataByPointer();
		// An existing Picture is repointed only when a filename is given.
		if (value == null) {
			value = new Picture(filename);
			picture.setDataByPointer(value);
		} else if (filename != null) {
			value.setImagePath(filename);
		}
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3){
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { picture });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		value.setISheet(sheet);
		// A negative width means natural size; the passed height is then replaced as well.
		if (w < 0) {
			w = value.getBasicWidth();
			h = value.getBasicHeight();
			float rate = 1;
			// When no text object is being edited and exactly one text box is selected, its whole
			// range is selected first.
			if (view.getTextObject() == null) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null && objs.length == 1 && objs[0] != null && objs[0].getDataByPointer() instanceof TextObject) {
					   TextObjectEditor textObject = (TextObject) objs[0].getDataByPointer();
					   long tas = textObject.getStartOffset();
					   long tae = textObject.getEndOffset();
					   if (tas != -1L && tae != -1L){ 
						   SelectionOps.select(view, tas, tae, true);
					   }
				}
			}
			float cw;
			// Inline pictures (align 0) are capped at half the canvas width, and align 3 and 4
			// keep their natural size. Others are capped at the full width. Scaling keeps the
			// aspect ratio: canvas 400 caps inline at 200, so 500x300 becomes 200x120.
			if(align == 0){
				cw = getCanvasWidth(picture)/2;
				if( cw< w) {
					rate = cw / w;
				} 
				w *= rate;
				h *= rate;
				picture.setSize(w, h);
			}else if(align == 3 || align == 4){
				picture.setSize(w, h);
			}else{
				cw = getCanvasWidth(picture);
				if( cw< w) {
					rate = cw / w;
				} 
				w *= rate;
				h *= rate;
				picture.setSize(w, h);
			}
		}else{
			picture.setSize(w, h);
		}
		// The picture is placed relative to its page, then scaled to fit the printable height,
		// even for explicit sizes. For example, page 800 minus margins 72 and 72 gives 656, so
		// 200x1000 becomes 131.2x656.
		PageView2 page = BorderUtil.getPageView(view, offset);			
		if (page!=null)	{			
			FloatRectangle localRect = page.modelToView(offset, true, null);
			if(localRect!=null ){
				float x = localRect.x - page.getX();
				float y = localRect.y - page.getY();
				picture.setXY(x, y);
			}
			float height = page.getHeight() - page.getTopMargin() - page.getBottomMargin();				
			if(height<h){ 
				float rate = height / h;							
				w *= rate;
				h *= rate;
				picture.setSize(w, h);								
			}	
		}	
		
		// When a canvas is current and edit mode is not 1, the picture goes to the canvas centre
		// and the caption attaches to the canvas. It returns before layout, caret and model
		// insertion.
		CanvasObject canvas = getCurrentCanvas();
		if(canvas != null && this.view.getEditMode() != 1){
			doc.fireUndoableEditUpdate(CanvasUtil.addObjectAtCenter(this, canvas, picture));
			offset = doc.getPosition(canvas.getPositionID());
			
			if(offset < 1152921504606846976L || offset >= 5764607523034234880L){
				CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);
				sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view, canvas);
			}
			return picture;
		}
		
		// If no offset can be found, the picture is returned without being added to the model.
		if (offset == -1L)
			offset = getPictureOffset(picture, align, w, h);
		if (offset == -1)
			return picture;
		// Align maps to layout type: 0→6, 1→0, 2→1, 3→4, 4→5, 5→2, 6→3. Other values leave the
		// layout untouched.
		switch (align) {
		case 0:
			picture.setLayoutType((byte) 6);
			if (isenctyp)
				select(picture, true, false, true);
			else {
				// At an offset of type 5, the selection is cleared and the view's edit object is
				// reselected.
				if (ElementFactory.getAreaIndex(offset) == 5) {
					ShapeObject[] objs = getSelectedObjects();
					if (objs != null) {
						for (int i = 0; i < objs.length; i++)
							objs[i].setSelected(this.view, false);
					}
					if (this.view.getEditObject() != null)
						this.view.getEditObject().setSelected(this.view, true);
				} else
					deSelectAll();
			}
			break;
		case 1:
			picture.setLayoutType((byte) 0);
			break;

		case 2:
			picture.setLayoutType((byte) 1);
			break;
		case 3:
			picture.setLayoutType((byte) 4);
			break;
		case 4:
			picture.setLayoutType((byte) 5);
			break;

		case 5:
			picture.setLayoutType((byte) 2);
			break;

		case 6:
			picture.setLayoutType((byte) 3);
			break;

		default:
			break;
		}
		offset = WPShapeUtil.adjustOffset(doc, offset);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(picture,	offset, autoTitle);
		doc.fireUndoableEditUpdate(edit);
		
		// The caret moves past the picture only for inline align 0, whatever setCaret says.
		if (align == 0) {
			view.getCaret().moveCaret(offset + 1);
		}	
		// A caption also needs setCaret and an app type other than 0.
		if(setCaret && (offset < 1152921504606846976L || offset >= 5764607523034234880L) && MainApp.getInstance().getAppType()!=0){
			CaptionHandler sHandler = (CaptionHandler)view.getDocument().getHandler(16);
			sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view, picture);			
		}
		return picture;
	}

	/**
	 * This inserts an in-memory image. A null view or image does nothing, and pictures that are
	 * not inline are selected after layout.
	 */
	public void insertPicture3(SimpleTextView view, long offset,
			ShapeObject picture, com.android.java.awt.image.BufferedImage image, float w, float h, int align,
			boolean setCaret, boolean autoTitle) {
		if (view == null) {
			return;
		}
		if (image == null) {
			return;
		}
		if (view.isTextClick()) {
			view.setTextClick(false);
		}
		Document2 doc = view.getDocument();
		DoorsSheet sheet = getDocument().getAuxSheet();
		if (picture == null)
			picture = getSolidObject(0);
		Picture value = (Picture) picture.getDataByPointer();
		if (value == null) {
			value = new Picture();
			picture.setDataByPointer(value);
		}
		value.setISheet(sheet);
		value.setSrcImage(image, false);
		if (MainApp.getInstance().getAppType()!=1 && MainApp.getInstance().getAppType()!=3){
			ShapeEdit.SelectEdit undo = new ShapeEdit.SelectEdit(this, getSelectedObjects(),
					new ShapeObject[] { picture });
			undo.setType(0);
			doc.fireUndoableEditUpdate(undo);
		}
		TextObjectEditor text = null;
		ECompoundEdit cedit = null;
		if (w < 0) {
			w = value.getBasicWidth();
			h = value.getBasicHeight();
			float rate = 1;
			text = view.getTextObject();
			if (text == null) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null && objs.length == 1
						&& objs[0].getObjectType() == 7) {
					text = (TextObject) objs[0].getDataByPointer();
					long ts = text.getStartOffset();
					long te = text.getEndOffset();
					if (ts != -1L && te != -1L)
						SelectionOps.select(view, ts, te, true);
				}
			}
			// A text object that is unlinked, or linked and holding content, makes the picture fit
			// the text box and forces inline align 0. The resulting compound edit later absorbs
			// the model edit, so both are fired together.
			if (text != null
					&& (!ShapeHelper.isLinked(text.getSolidObject()) || SolidLinkUtils
							.hasContent(text.getSolidObject()))) {
				// 图片照文本框大小
				cedit = autoFit(picture, text, w, h, true);
				align = 0;
			} else {
				float cw = getCanvasWidth(picture);
				if (cw < w) {
					rate = cw / w;
				}
				w *= rate;				
				h *= rate;
				picture.setSize(w, h);
			}

		} else {
			picture.setSize(w, h);
		}
		CanvasObject canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasUtil.addObjectAtCenter(this, canvas, picture));
			offset = doc.getPosition(canvas.getPositionID());
			if (offset < 1152921504606846976L
					|| offset >= 5764607523034234880L) {
				CaptionHandler sHandler = (CaptionHandler) view.getDocument()
						.getHandler(16);
				sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view,
						canvas);
			}
			return;
		}
		if (offset == -1L)
			offset = getPictureOffset(picture, align, w, h);
		if (offset == -1)
			return;
		switch (align) {
		case 0:
			picture.setLayoutType((byte) 6);
			if (ElementFactory.getAreaIndex(offset) == 5) {
				ShapeObject[] objs = getSelectedObjects();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++)
						objs[i].setSelected(this.view, false);
				}
				if (this.view.getEditObject() != null)
					this.view.getEditObject().setSelected(this.view, true);
			} else
				deSelectAll();
			break;
		case 1:
			picture.setLayoutType((byte) 0);
			select(picture, true);
			break;

		case 2:
			picture.setLayoutType((byte) 1);
			select(picture, true);
			break;
		case 3:
			picture.setLayoutType((byte) 4);
			select(picture, true);
			break;
		case 4:
			picture.setLayoutType((byte) 5);
			select(picture, true);
			break;
		case 5:
			picture.setLayoutType((byte) 2);
			select(picture, true);
			break;
		case 6:
			picture.setLayoutType((byte) 3);
			select(picture, true);
			break;

		default:
			break;
		}
		offset = WPShapeUtil.adjustOffset(doc, offset);
		UndoEdit2 edit = ((WPShapeModel) getModel()).addObjectToModel(picture,
				offset, autoTitle);
		// The add-to-model edit joins the autoFit edit so that both are fired as one.
		if (cedit != null) {
			cedit.addEdit(edit);
			cedit.end();
			doc.fireUndoableEditUpdate(cedit);
		} else
			doc.fireUndoableEditUpdate(edit);
		if (align == 0) {
			view.getCaret().moveCaret(offset + 1);
		}
		if (setCaret
				&& (offset < 1152921504606846976L || offset >= 5764607523034234880L)
				&& MainApp.getInstance().getAppType()!=0) {
			CaptionHandler sHandler = (CaptionHandler) view.getDocument()
					.getHandler(16);
			sHandler.insertAutoCaption(CaptionConstantsObj.CHECK[2], view,
					picture);
		}
	}
	/**
	 * isEncrypt true makes an inline insertion select the picture itself.
	 */
	public void insertSinglePicture(String filename) {
		insertPicture(getWord(), -1, true, filename, -1, -1, "插入图片");
	}
	
	
	/**
	 * 在指定的某个页脚或页眉的范围 插入一个新的 页码 文本框
	 * @param setting
	 * @return 引起该次操作生成的对象
	 */
	public ShapeObject[] insertTextBox4PageNum(List setting, long offset, boolean anyPageNumber, String modifyString,ESimpleAttributeSet alignmentAttrs) {
		SimpleTextView word = getWord();
		Document2 doc = word.getDocument();
		int sect_num = doc.getSectionIndex(offset);
		// setting index 0 is the header/footer kind (0 means header, anything else footer), index
		// 1 the horizontal alignment, and index 17, if present, asks to reuse an existing
		// page-number box.
		int header_footer = (Integer)setting.get(0);
		byte alignType = ((Integer)setting.get(1)).byteValue();
		
		FieldHandler fHandler = (FieldHandler)doc.getHandler(4);
		ShapeObject[] shape = new ShapeObject[2];
		
		// Two passes per section; the loop index selects which header or footer area of the
		// section is used, and fills shape[i].
		for (int i=0; i<=1; i++){
			ShapeObject shd = null;
			Element2 area = null;
			if (header_footer == 0){
				area = doc.getHeaderElement(TextUtils2.findNoteArea(doc, sect_num, i, 102));
			} else	{
				area = doc.getFooterElement(TextUtils2.findNoteArea(doc, sect_num, i, 103));
			}
			long pageNumberStart = area.getStartOffset(doc);
			long length = area.getLength(doc);
			
			PageContainerView page = BorderUtil.getContainerView(word, pageNumberStart,false);
			long position = pageNumberStart;
			if (page != null)
				position = page.getStartOffset(doc);
			
			ShapeObject[] objs = ((WPShapeModel)model).getRangeObjects(pageNumberStart, length);
			TextObject pn = null;
			
			
			// 替换页码文本框
			boolean replaced = false;
			// An existing page-number box in the area is kept, and only its field code is changed.
			// If none is found, replaced stays false and a new box is built below.
			if (objs != null && setting.size() > 17 && (Boolean)setting.get(17)) {
				// 页码占位符, 修改样式
				for (int j=0; j<objs.length; j++) {
					shd = objs[j];
					ShapeEditor obj = shd.getDataByPointer();
					if (obj instanceof TextObject) {
						pn = (TextObject)obj;
						if (BorderUtil.isPageNumberObject(pn)) {
							// 修改这个占位符的内容
							Element2 range = pn.getRange();
							long rangeStart = range.getStartOffset(doc);
							fHandler.changeFieldCode(rangeStart, range.getEndOffset(doc) - rangeStart, 55, "Page");
							replaced = true;
							break;
						}
					}
				}
			}
			
			if (replaced) {
				// The undo edit is posted before the layout fields are changed.
				doc.fireUndoableEditUpdate(new SolidObjectUndoKit(this, new ShapeObject[]{shd},2));
				LayoutInfo layoutInfo = shd.getLayoutByPointer();
				layoutInfo.setLayoutType((byte) 0);
				layoutInfo.setHorAlignType(alignType);
				layoutInfo.setHorAlignTo((header_footer == 2) ? (byte) 1 : (byte) 0);
				if (header_footer >= 2) {
					// Vertical alignment type: kind 2 gives 1, kind 3 gives 3, any higher kind
					// gives 4.
					layoutInfo.setVerAlignType((byte) ((header_footer == 2) ? 1 : ((header_footer == 3) ? 3 : 4)));
					layoutInfo.setVerAlignTo((byte) 1);
				} else
					layoutInfo.setVerAlignTo((byte) 2);
				shd.setXY(0,0,true);
				PNUtility.setParaIndent(doc, doc.getPosition(shd.getPositionID()), alignType);
				pn.dolayout();
				ShapeHandleUtil.recalcTextBoxes(shd, getView());
				shape[i] = shd;
			}
			
			if (!replaced)
			{
				// 在之前插入换行
				if(TableUtils.hasTableAt(doc, position) || LinkRangeUtil.isLRPara(doc, pageNumberStart)){
					doc.insertString(position, "\n", new ESimpleAttributeSet());
				}
				long offset2 = position;
				offset2 = WPShapeUtil.adjustOffset(doc, offset2);
				shd = getSolidObject(7);
				shd.setXY(0,0);
				LayoutInfo layoutInfo = shd.getLayoutByPointer();
				layoutInfo.setLayoutType((byte) 0);
				layoutInfo.setHorAlignType(alignType);
				layoutInfo.setHorAlignTo((header_footer == 2) ? (byte) 1 : (byte) 0);
				if (header_footer >= 2) {
					layoutInfo.setVerAlignType((byte) ((header_footer == 2) ? 1 : ((header_footer == 3) ? 3 : 4)));
					layoutInfo.setVerAlignTo((byte) 1);
				}
				shd.setApplicationType(1);
				int fillAttRow = shd.getFillAttRow();
				int fillAttLib = shd.getFillAttLib();
				fillAttLib = FillPaintKit.setFillOn(doc.getAuxSheet().getParent().getSharedAttrLib(), fillAttRow, fillAttLib, false);
				shd.setFillAttLib(fillAttLib);
				shd.setLayoutType((byte) 0);
				PaintCache lineInfo = shd.getLineInfo();
				int lineOtherLib = shd.getLineOtherLib();
				SharedAttrLib libIndex = shd.getShareAttLib();
				lineOtherLib = lineInfo.setVisible(shd.getShareAttLib(), shd.getFillAttRow(), lineOtherLib, false);
				shd.setLineOtherLib(lineOtherLib);
				shd.setLevelUp(0);
				shd.setLevelDown(0);
				shd.setLevelLeft(0);
				shd.setLevelRight(0);
				shd.setPositionID(doc.createPosition(offset2, false));
				//获得文本框中的文本对象
				pn = (TextObject)shd.getDataByPointer();
				//开始文档的编辑
				Document2 newDoc = pn.beginEditDoc();
				ESimpleAttributeSet attr = new ESimpleAttributeSet();
				long pos = pn.getRange().getStartOffset(newDoc);
				if (anyPageNumber){
					ESimpleAttributeSet pattr = new ESimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(pattr, true);
					doc.setParagraphAttributes(pos, 1, pattr);

					// A null text becomes two spaces. The prefix is then "  —  " (5 chars) and pos
					// advances by 5, so the field lands after it; the suffix is "  —  " plus a
					// no-break space.
					if (modifyString == null)
						modifyString = "  ";
					String tempTxt = "  —" + modifyString;
					((WPDocument)doc).minsertString(pos, tempTxt, alignmentAttrs != null ? alignmentAttrs : attr);
					pos += tempTxt.length();

				}
				Field f = fHandler.insertField(pos, 55,
						"Page", new ESimpleAttributeSet());
				STAttrStyleManager _attr = (WPStyleManager)doc.getAttributeStyleManager();
				int code = _attr.getStyleIndexByID(41);

				pos = f.getStartOffset(doc);
				WPDocument wpDoc = (WPDocument)doc;
				wpDoc.msetLeafStyle(pos, f.getEndOffset(doc) - pos, code);
				if(alignmentAttrs != null)
					wpDoc.msetLeafAttributes(pos, f.getEndOffset(doc) - pos, alignmentAttrs);
				
				// The field end is read after styling, so the suffix goes directly after the
				// field.
				long end = f.getEndOffset(doc);
				if (anyPageNumber){
					String tempTxt = modifyString+"—  "+"\u00a0";
					wpDoc.minsertString(end, tempTxt,alignmentAttrs != null ? alignmentAttrs : attr);
				}
				
				_attr.addStyleInUse(code);
				_attr.addStyleValid(code);

				//修改段落和文本框的样式属性

				code = _attr.getStyleIndexByID((header_footer == 0)?31:32);
				_attr.addStyleInUse(code);
				_attr.addStyleValid(code);
				Element2 p = doc.getParagraph(pos);
				if (p != null)
					wpDoc.msetParagraphStyle(p.getStartOffset(doc), p.getLength(doc), code);

				int textAttRow = shd.getTextAttRow();
				int textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttr(libIndex, textAttRow, textAttLib, false);
				shd.setTextAttLib(textAttLib);

				// Each of the three text-attribute builds starts from the lib value the previous
				// one stored, so they must stay in this order.
				textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttrAlt(libIndex, textAttRow, textAttLib, true);
				shd.setTextAttLib(textAttLib);

				textAttLib = shd.getTextAttLib();
				libIndex = shd.getShareAttLib();
				textAttLib = TextAttrUtil.buildTextAttrScaled(libIndex, textAttRow, textAttLib, 0.0f, 0.0f, 1.0f, 1.0f);
				shd.setTextAttLib(textAttLib);

				//重排文本框中的文本
				pn.dolayout();
				ShapeHandleUtil.recalcTextBoxes(shd, view);
				// Layout and text-box recalculation come before resetSize, which reads the shape's
				// final position and size.
				pn.resetSize((int) shd.getX(), (int) shd.getY(), (int) shd.getWidth(), (int) shd.getHeight(), word.getZoom());
				
				//添加到模型中进行记录
				UndoEdit2 edit = ((WPShapeModel)getModel()).addObjectToModel(shd, offset2);
				doc.fireUndoableEditUpdate(edit);
				PNUtility.setParaIndent(doc, offset2, alignType);
			}
			shape[i] = shd;
		}
		return shape;
	}

	/**
	 * 插入一个水印文本框 返回UndoEdit
	 *
	 * @param picture
	 * @param shd
	 */
	public UndoEdit2 insertWaterMark(Picture picture, ShapeObject shd, float x, float y, float width, float height, long offset) {
		Document2 doc = getDocument();
		if (picture != null)
			shd.setWaterMarkStringByPointer(picture.getImagePath());
		//水印类型
		shd.setLayoutType((byte) 4);
		//获得偏移量
		long position = WPShapeUtil.adjustOffset(doc, offset);
		shd.setPositionID(doc.createPosition(position, false));
		//设置图片的尺寸
		shd.setSize(width, height);
		//设置坐标位置
		shd.setXY(x, y);

		shd.setTableLayout(false);

		shd.setHorAlignType((byte) 1);
		shd.setHorAlignTo((byte) 0);
		shd.setVerAlignType((byte) 1);
		shd.setVerAlignTo((byte) 0);

		// The edit is returned rather than fired here.
		UndoEdit2 edit = ((WPShapeModel)getModel()).addObjectToModel(shd, position);
		return edit;
	}
	

	public void insertWaterMark1(ShapeObject shd, float x, float y, float width, float height, long offset){
	}

	public boolean isDragAnchor() {
		return false;
	}
	
	@Override
	public boolean isMarkHide()
	{
		Object selAction = getActiveCellSheet().getParent().getDoorsSheet(600001).getDoorsUnit(4, 1);
		// True only when the stored unit is the Integer 1; a missing unit gives false.
		return selAction != null ? ((Integer) selAction).intValue() == 1 : false;
	}

	@Override
	public boolean isMouseInEditor() {
		return isMouseInEditor;
	}


	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType) {
		return moveShapeLeaf(objs, opType, (Point)null);
	}

	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point) {
		return moveShapeLeaf(objs, opType, point, null);
	}
	
	@Override
	public UndoEdit2 moveShapeLeaf(ShapeObject[] objs, int opType, Point point, Long movePos) {

		if (objs == null)
			return null;
		// Shapes on a canvas are not moved here. If the canvas sits in a table cell, table editing
		// is started at its anchor instead, and null is returned with no edit collected.
		SolidObject canvas = CanvasUtil.getCanvasOf(objs[0]);
		if (canvas != null) {
			long pos2 = doc.getPosition(canvas.getPositionID());
			if (TableCellUtil.isTableCellAt(doc, pos2)) {
				SimpleTextView word = getWord();
				word.getTableManager().getTableActionManager().selectTable(word, pos2);
			}
			return null;
		}

		SimpleTextView word = getWord();
		UndoManager undoManager = word.getUndoManager();
		// All inserts and moves below are collected into one compound edit, returned at the end,
		// so the whole move undoes as one step.
		undoManager.startCollectEdit(2);
		WPShapeView view = (WPShapeView)getView();
		WPDocument doc = (WPDocument) getDocument();
		STAttrStyleManager wpAttr = doc.getAttributeStyleManager();

		if (objs != null) {
			long caretPos;
			if (movePos == null) {
				ShapeObject inBoxShape = CanvasUtil.getCanvasOf(objs[0]);
				float zoom = word.getZoom();
				// 先记录每个图形的目标位置，再统一移动图形叶子
				int[] indexes = new int[objs.length];
				int tracked = 0;
				for (int i = 0; i < objs.length && getLayerIndex(objs[i].getColumnNumber()) != -1; i++) {
					WPShapeModel.checkShapeOffset(doc, objs[i]);
					int positionID = objs[i].getPositionID();
					Point2D viewLocation = view.getViewLocation();
					long pos = doc.getPosition(positionID);
					if (BorderUtil.getViewMode(word, 0) == 47 && SelectionOps.isSelectionActive(word)
							&& !WPShapeUtil.isInSamePage(word, pos, viewLocation)) {
						PageView2 pageView = BorderUtil.getPageView(word, pos, false);
						if (pageView != null) {
							Point2D location = new Point2D.Float();
							location.setLocation(pageView.getX() * word.getZoom(), pageView.getY() * word.getZoom());
							view.setViewLocation(location);
							viewLocation = view.getViewLocation();
						}
					}
					Text leaf = (Text) doc.getLeaf(pos);
					// Unless the anchor leaf is exactly one '\b' character, a shape leaf carrying
					// the column number as autoshape is inserted at the anchor.
					if (leaf.getLength(doc) > 1L || leaf.getChar(0) != '\b') {
						ESimpleAttributeSet attr = new ESimpleAttributeSet();
						wpAttr.setAutoshape(attr, objs[i].getColumnNumber());
						long areaEnd = doc.getAreaEndOffset(pos);
						// Clamps an offset past the area end to the last offset inside the area.
						if (pos > areaEnd)
							pos = areaEnd - 1L;
						doc.insertShapeLeaf(pos, attr);
					}
					if (!objs[i].isAnchorLock() && doc.getParagraph(pos) != null) {
						long viewToModel;
						if (ElementFactory.getAreaIndex(pos) == 5) {
							viewToModel = word.viewToModel((int) (objs[i].getX() + viewLocation.getX()),
									(int) (objs[i].getY() + (int) viewLocation.getY()));
						} else if (inBoxShape != null && inBoxShape.getLayoutType() == 6) {
							viewToModel = pos;
						} else {
							Rectangle2D.Float realRect = WPShapeUtil.getRealRect(objs[i], new Rectangle2D.Float());
							if (SelectionOps.isSelectionActive(word) && realRect.getX() < 0.0)
								realRect.x = 0.0F;
							viewToModel = BorderUtil.viewToModel(word, (float) realRect.getX() + (float) viewLocation.getX() / zoom,
									(float) realRect.getY() + (float) viewLocation.getY() / zoom);
						}
						// A negative hit-test result falls back to the current anchor.
						if (viewToModel < 0L)
							viewToModel = pos;
						if (inBoxShape == null || inBoxShape.getLayoutType() != 6) {
							viewToModel = checkShapeOffset(viewToModel);
							// An offset on a table row end is stepped back one character, but
							// never below 0.
							if (TableUtils.isTableRowEnd(viewToModel, doc)) {
								viewToModel -= 1L;
								if (viewToModel < 0L)
									viewToModel = 0L;
							}
						}
						long areaEnd = doc.getAreaEndOffset(viewToModel);
						if (viewToModel > areaEnd)
							viewToModel = areaEnd - 1L;
						// For op type 143 the anchor follows the drop point only when both lie on
						// the same page.
						if (opType == 143) {
							if (BorderUtil.getPageIndex(pos, false, word) == BorderUtil.getPageIndex(viewToModel, false, word))
								pos = viewToModel;
						} else if (point != null && ElementFactory.getAreaType(pos) == 0) {
							// Dropped outside the page bounds while moving backward: re-anchor at
							// the start of the anchor's page if it is found, otherwise at the
							// hit-test offset.
							if (!BorderUtil.getPageBounds(point.x, point.y, page, word, zoom).contains(point)) {
								if (viewToModel < pos) {
									PageView2 pageView = BorderUtil.getPageView(word, pos, false);
									if (pageView != null) {
										pos = WPShapeUtil.adjustShapeOffset1(doc,
												checkShapeOffset(pageView.getStartOffset(doc)));
									} else {
										pos = viewToModel;
									}
								} else {
									pos = viewToModel;
								}
							} else {
								int targetPage = BorderUtil.getPageIndex(viewToModel, false, word);
								// The drop point is on a different page than the hit-test result,
								// so the point itself is mapped to a model offset. A negative
								// result leaves the anchor as it was.
								if (BorderUtil.getPageIndexAt((int) (point.x / zoom), (int) (point.y / zoom), word) != targetPage) {
									long pointPos = BorderUtil.viewToModel(word, point.x / zoom, point.y / zoom);
									if (pointPos >= 0L)
										pos = WPShapeUtil.adjustShapeOffset1(doc, checkShapeOffset(pointPos));
								} else {
									pos = viewToModel;
								}
							}
						} else {
							pos = viewToModel;
						}
					}
					// Each target offset is registered as a tracked position rather than kept as a
					// raw long. The leaves are moved only in the next loop, and every move shifts
					// later offsets, so the tracked positions stay correct across earlier moves.
					indexes[i] = doc.getPM2().addPosition(pos, true);
					tracked++;
					if (objs[i] != null)
						objs[i].setCoordinateState((byte) 0);
				}
				caretPos = -1L;
				// Second pass: read each tracked offset back, move that leaf, then drop the
				// tracked position so none are left registered.
				for (int i = 0; i < tracked; i++) {
					long pos = doc.getPosition(objs[i].getPositionID());
					caretPos = doc.getPM2().getPosition(indexes[i]);
					doc.moveShapeLeaf(pos, caretPos);
					doc.getPM2().removePosition(indexes[i]);
				}
			} else {
				// With an explicit target, every object goes to the same offset, and objects
				// already there are skipped.
				caretPos = -1L;
				for (int i = 0; i < objs.length; i++) {
					long pos = doc.getPosition(objs[i].getPositionID());
					caretPos = movePos;
					if (pos != caretPos)
						doc.moveShapeLeaf(pos, caretPos);
				}
			}
			// Stays -1 only when nothing was processed; the caret then stays put.
			if (caretPos != -1L)
				word.getCaret().moveCaret(caretPos);
		}
		return undoManager.endCollectEdit(2);
	}
	
	
	@Override
	public void paste(ShapeObject shape) {
		SimpleTextView word = getWord();
		// Delegates to the editor's paste action; nothing happens without an editor view.
		if(word!=null) {
			word.getActionManager().editPaste(word, 0);
		}
	}

	@Override
	public void paste(final Document2 doc, long pos, long p1, final DocumentMetadata win) {

		int[][] indexs = win.getAutoshapeRoots();
		// With no clipboard roots the method returns before touching the document.
		if (indexs == null || indexs.length < 1) {
			return;
		}
		long leafPos;
		boolean forceFloat;
		{
			// pasted shapes become floating in these text regions
			long pas = ElementFactory.getAreaType(pos);
			forceFloat = pas == ElementFactory.ENDNOTE || pas == ElementFactory.FOOTNOTE || pas == ElementFactory.CELL || TextControl.getDocType(doc) == 6;
		}
		Element2[] es = null;
		es = ParagraphUtil.getLeaves(doc, pos, p1);
		leafPos = doc.getLeafStartOffset(pos);

		boolean printConstructDoc = ((WPDocument) doc).isPrintConstructDoc();

		// With revisions tracked while editing in area type 5, all selected shapes are deselected
		// if the edited object itself is not selected.
		if (doc.isTrackRevisions()) {
			if (view != null && view.isEditing()) {
				int k = ElementFactory.getAreaIndex(pos);
				if (k == 5) {
					ShapeObject editObj = view.getEditObject();
					if (editObj != null && !editObj.isSelected()) {
						ShapeObject[] obj = getSelectedObjects();
						if (obj != null) {
							int len = obj.length;
							for (int i = 0; i < len; i++) {
								obj[i].setSelected(view, false);
							}
						}
					}
				}
			}
		}
		long[] positions = new long[indexs.length];
		ShapeObject[] sourceObjects = new ShapeObject[indexs.length];
		ShapeObject[] objects = new ShapeObject[indexs.length];
		int k = 0, x = 0, v = 0;
		int a[] = new int[indexs.length];
		int b[] = new int[indexs.length];
		int autoCount = 0;
		ClipItem cl = WPClipManager.INSTANCE.getClipItem();
		DoorsSheet auxSheet = doc.getAuxSheet();
		while (es != null && k < es.length) {
			int rawIndex = 0, attrCode = 0;
			STAttrStyleManager styles = doc.getAttributeStyleManager();
			if (styles.getAutoshape(es[k].getAttributes()) >= 0) {
				// Autoshape elements beyond the number of clipboard roots are skipped. Their
				// length still moves leafPos.
				if (autoCount < indexs.length) {
					rawIndex = indexs[autoCount][0];
					attrCode = indexs[autoCount][2];
					int col = indexs[autoCount][3];
					int row = indexs[autoCount][4];
					DoorsSheet meta = win.getClipBinder().getSheet(attrCode);
					sourceObjects[autoCount] = (ShapeObject) win.getRootObject(attrCode, rawIndex, col, row);
					int index = -1;
					boolean copied = false;
					// Items from the system clipboard of object type 3, 14 or 9 are copied through
					// CopyHelper2 with the binder file name. A group with any such child is
					// rebuilt child by child. Everything else falls through to createCellObject
					// from the clip sheet.
					if (cl != null && cl.isFromSystem()) {
						if (sourceObjects[autoCount].getObjectType() == 3 || sourceObjects[autoCount].getObjectType() == 14
								|| sourceObjects[autoCount].getObjectType() == 9) {
							objects[autoCount] = CopyHelper2.copyShape(this, doc.getAuxSheet(), sourceObjects[autoCount], cl.getBinderFileName());
							index = doc.getAuxSheet().setCellObject(49, objects[autoCount]);
							copied = true;
						} else if (sourceObjects[autoCount].isComposite() && sourceObjects[autoCount] instanceof Group) {
							ShapeObject[] temps = ((Group) sourceObjects[autoCount]).getObjects();
							boolean isGroup = false;
							for (int m = 0; m < temps.length; m++) {
								if (temps[m].getObjectType() == 3 || temps[m].getObjectType() == 14
										|| temps[m].getObjectType() == 9) {
									isGroup = true;
									break;
								}
							}
							if (isGroup) {
								Group g = new Group(doc.getAuxSheet(), temps.length);
								ShapeObject[] r1 = new ShapeObject[temps.length];
								for (int m = 0; m < temps.length; m++) {
									if (temps[m].getObjectType() == 3 || temps[m].getObjectType() == 14
											|| temps[m].getObjectType() == 9) {
										r1[m] = CopyHelper2.copyShape(this, auxSheet, temps[m], cl.getBinderFileName());
										int indexT = doc.getAuxSheet().setCellObject(49, r1[m]);
										r1[m].setColumnNumber(indexT);
									} else {
										// Each child is registered as its own aux-sheet cell, and
										// its column number is set to that index before the group
										// is formed. The group then takes a cell of its own.
										r1[m] = (ShapeObject) temps[m].clone(meta, auxSheet, 536870912, false);
										int indexT = doc.getAuxSheet().setCellObject(49, r1[m]);
										r1[m].setColumnNumber(indexT);
									}
								}
								g.group(r1, 0);
								index = doc.getAuxSheet().setCellObject(49, g);
								copied = true;
								objects[autoCount] = g;
							}
						}
					}
					if (!copied) {
						index = AttrUtil.copyCellObject(meta, col, row, auxSheet, 49, -1, 536870912);
						objects[autoCount] = ((ShapeObject) auxSheet.getCellObject(49, index));
					}
					x = index;
					ShapeEditor editor = objects[autoCount].getDataByPointer();
					if (editor != null && editor instanceof EditorObserver) {
						((EditorObserver) editor).registerListener(WPShapeMediator.this);
					}
					if (getWord() != null && objects[autoCount].getObjectType() == 18) {
						ShapeAttributeUtils.assignDocFieldName(this, objects[autoCount]);
					}
					// The source position id is read before the copy gets its own position, so the
					// bookmark handler can move bookmarks from the old id to the new one.
					int id = sourceObjects[autoCount].getPositionID();
					if (PasteLinkHelper.isSuppressed() || CrossRefHandler.getCrossRefPasteState()) {
						objects[autoCount].setSelected(view, false);
					}
					objects[autoCount].setPositionID(doc.createPosition(leafPos, true));
					objects[autoCount].setColumnNumber(x);
					// A fresh object id is assigned so the copy never shares an id with its
					// source. Children of composites other than type 27 are renumbered the same
					// way.
					objects[autoCount].resetObjectID();
					objects[autoCount].setObjectID(((WPShapeModel)getModel()).getObjectID());
					addLayer(x);
					// Forced-float regions and system-clipboard copies always get layout type 6
					// and are left unselected.
					if (forceFloat || copied) {
						objects[autoCount].setLayoutType((byte) 6);
						objects[autoCount].setSelected(view, false);
					}
					if (objects[autoCount].isComposite() && objects[autoCount].getObjectType() != 27) {
						ShapeObject[] sh = objects[autoCount].getObjects();
						for (int i = 0,len=sh.length; i < len; i++) {
							sh[i].resetObjectID();
							getModel().setObjectID(sh[i]);
							ShapeEditor editor1 = sh[i].getDataByPointer();
							if (editor1 != null && editor1 instanceof TextObject) {
								// v is a running count of text objects across all pasted shapes,
								// not a per-shape index.
								pasteTextObject(doc, (TextObject) editor1, sh[i], win, v);
								v++;
							}
						}
					} else {
						editor = objects[autoCount].getDataByPointer();
						if (editor != null && editor instanceof TextObject) {
							pasteTextObject(doc, (TextObject) editor, objects[autoCount], win, v);
							v++;
						}
					}

					positions[autoCount] = leafPos;
					b[autoCount] = x;
					short[] attru = es[k].getOtherAttr();
					// Other attributes are stored as triples. The first entry with code 49 is
					// rewritten to x, the aux-sheet index of the copy, so the element now points
					// at the pasted shape rather than the clipboard one. Later code-49 entries are
					// left unchanged.
					for (int i = 0; i < attru.length; i += 3) {
						if (AttrUtil.getSubAttrType(attru[i]) == 49) {
							AttrUtil.setAttrValue(attru, i + 1, x);
							break;
						}
					}
					// bookmark update
					if (doc.existHandler(0)) {
						BookmarkHandler bH = (BookmarkHandler) (doc.getHandler(0));
						bH.changeBMPostion(id, objects[autoCount].getPositionID());
					}
					autoCount++;
				}
			}
			// This advances over every element, shape or not, so each shape is anchored at the
			// start of its own element.
			leafPos += es[k].getLength(doc);
			k++;
		}

		WPShapeView v1 = (WPShapeView) getView();
		for (int h = 0; h < objects.length; h++) {
			if (objects[h] != null) {
				ShapeEditor editor2 = objects[h].getDataByPointer();
				if (editor2 != null && editor2 instanceof TextObject) {
					v1.beginEdit(objects[h], false);
					v1.stopEdit(objects[h]);
				} else if (objects[h].isComposite()) {
					ShapeObject[] shs = objects[h].getObjects();
					for (int i = 0; i < shs.length; i++) {
						editor2 = shs[i].getDataByPointer();
						if (editor2 != null && editor2 instanceof TextObject) {
							v1.beginEdit(shs[i], false);
							v1.stopEdit(shs[i]);
						}
					}
				}
			}
		}

		// a single shape pasted into a linked text box resizes that box
		if (es != null && es.length == 1 && objects.length == 1 && objects[0] != null) {
			ShapeObject linkShape = SolidLinkUtils.findSolidAt(doc, pos);
			if (linkShape != null) {
				TextObject text = (TextObject)linkShape.getDataByPointer();
				if (text != null) {
					ECompoundEdit edit = autoFit(objects[0], text, objects[0].getWidth(), objects[0].getHeight(), false);
					doc.fireUndoableEditUpdate(edit);
				}
			}
		}

		// In batch mode, sources and copies are appended to objs and clonedObjs across calls, and
		// rebindConnectors is not run here. A null objs marks the first call of a batch.
		if (isBatChCopyPaste) {
			if (this.objs == null) {
				this.objs = new ShapeObject[sourceObjects.length];
				System.arraycopy(sourceObjects, 0, this.objs, 0, objs.length);
				this.clonedObjs = new ShapeObject[objects.length];
				System.arraycopy(objects, 0, this.clonedObjs, 0, clonedObjs.length);
			} else {
				ShapeObject[] temp = new ShapeObject[this.objs.length + sourceObjects.length];
				System.arraycopy(this.objs, 0, temp, 0, this.objs.length);
				System.arraycopy(sourceObjects, 0, temp, this.objs.length, sourceObjects.length);
				this.objs = temp;

				temp = new ShapeObject[this.clonedObjs.length + objects.length];
				System.arraycopy(this.clonedObjs, 0, temp, 0, this.clonedObjs.length);
				System.arraycopy(objects, 0, temp, this.clonedObjs.length, objects.length);
				this.clonedObjs = temp;
			}
		} else {
			ShapeHandleUtil.rebindConnectors(sourceObjects, objects);
		}
		// The arrays were sized to the number of clipboard roots, but only autoCount entries were
		// filled. When the selection has fewer autoshape elements than roots, they are cut to
		// autoCount here, so linking, sorting and the undo edits never see trailing null slots.
		if (sourceObjects.length != autoCount) {
			ShapeObject[] temp = new ShapeObject[autoCount];
			ShapeObject[] shapes2 = new ShapeObject[autoCount];
			int[] btemp = new int[autoCount];
			int[] atemp = new int[autoCount];
			long[] posi = new long[autoCount];
			for (int i = 0; i < autoCount; i++) {
				temp[i] = objects[i];
				shapes2[i] = sourceObjects[i];
				btemp[i] = b[i];
				atemp[i] = a[i];
				posi[i] = positions[i];
			}
			sourceObjects = shapes2;
			objects = temp;
			a = atemp;
			b = btemp;
			positions = posi;
		}

		SolidLinkUtil.copyLinkStructure(sourceObjects, objects);

		// Each copy was appended to the layer list by addLayer(x) in the loop. Taking them out,
		// sorting b by the clipboard's old layer order and adding them back restores the source
		// stacking among the pasted shapes. The array is cloned so the sort does not reorder the
		// clip info's own array.
		for (int i = 0; i < b.length; i++) {
			removeLayer(b[i]);
		}
		WPShapeUtil.sortShapes(((WPClipItemInfo) win).oldLayers.clone(), b, this);
		WPShapeModel model = (WPShapeModel) getModel();
		// Sorting reorders b, so a, objects and positions are rebuilt from b afterwards to stay
		// index-aligned with it. Until now a held only zeros.
		for (int i = 0; i < b.length; i++) {
			addLayer(b[i]);
			a[i] = getLayerIndex(b[i]);
			objects[i] = model.getShape(b[i]);
			positions[i] = doc.getPosition(objects[i].getPositionID());
		}
		// The link paste edit is built even when undo is off. It is fired before PasteShapeEdit,
		// so undo reverts the shapes first.
		UndoEdit2 edit = doc.getSysSheet().getParent().getLinkInfo().pasteFromClipData((WPClipItemInfo) win, sourceObjects, objects, doc.getAuxSheet());
		if (doc.getUndoFlag()) {

			doc.fireUndoableEditUpdate(edit);

			doc.fireUndoableEditUpdate(new PasteShapeEdit(objects, a, positions, doc, this));

		}
		// Print-construct documents get no state change event.
		if (!printConstructDoc) {
			fireStateChangeEvent2(ShapeChangeEvent.getEvent(getView(), objects, false), false);
		}
	}

	/**
	 * Pastes the clipboard shapes into a canvas.
	 */
	public void pasteShapeIncanvas(Document2 doc, ClipItem clipItem, long spos, WPClipItemInfo sourceMetadata) {
		// Passes true for the canvas case. pasteShapeOfSelected below passes false.
		pasteShapeOfSelected(doc, clipItem, spos, sourceMetadata, true);
	}

	public void pasteShapeOfSelected(Document2 doc, ClipItem items, long pos, WPClipItemInfo win) {
		pasteShapeOfSelected(doc, items, pos, win, false);
	}

	@Override
	public void registerView(EditHandler view) {
		// The first view registered, or any view of component type 0, becomes the main view.
		// Others are only recorded.
		if (this.view == null || ((SimpleTextView) view.getComponent()).getComponentType() == 0) {
			this.view = view;
		}
		if (!viewCollection.contains(view))
			viewCollection.put(view.getComponent(), this.view);
		// Registering an auxiliary component clears the layer list.
		if (TextControl.isSecondaryProduct(((SimpleTextView) view.getComponent()).getComponentType())) {
			clearLayer();
		}
	}

	@Override
	public void remove(long spos, long epos) {
		Document2 doc = getDocument();
		int status = doc.getContentType();

		// Only shape content types or status 12 remove shapes; other removals leave the model
		// alone.
		if (TextControl.isEmbeddedComponent(status) || status == 12) {
			Element2[] es = ParagraphUtil.getLeaves(doc, spos, epos);
			if (es != null) {
				WPShapeModel model = (WPShapeModel) getModel();
				Vector<ShapeObject> vec_ShapeObject = null;
				STAttrStyleManager styles = doc.getAttributeStyleManager();
				for (int i = 0; i < es.length; i++) {
					int autograph = styles.getAutoshape(es[i].getAttributes());
					if (autograph >= 0) {
						ShapeObject object = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49, autograph);
						if (object != null) {
							if (vec_ShapeObject == null)
								vec_ShapeObject = new Vector<ShapeObject>();
							vec_ShapeObject.add(object);
						}
					}
				}

				if (vec_ShapeObject != null) {
					doBeforeRemove(vec_ShapeObject);
					getUndoEditKit();
					UndoEdit2 removeEdit = ShapeUndoEditKit.prepareConnectorDelete(vec_ShapeObject);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(removeEdit);
					}
					ShapeObject[] nproxies_link = vec_ShapeObject.toArray(new ShapeObject[0]);
					// break the solid links of the removed shapes, recording it for undo
					ECompoundEdit link_edit = new SolidLinkUndoEdit(this, 2);
					ShapeObject[] linked = SolidLinkUtils.unlinkSolidsForUndo(vec_ShapeObject, link_edit);
					link_edit.end();
					if (linked != null) {
						ShapeChangeEvent evt = ShapeChangeEvent.getEvent(getView(), nproxies_link, true, 2);
						evt.setLayoutObjForLink(linked);
						fireStateChangeEvent(evt);
					}
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(link_edit);
					}
					UndoEdit2 edit = model.removeObjects(nproxies_link, 0, false);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(edit);
					}
				}
			}
		}
	}

	@Override
	public boolean removeAutoCanvas() {
		boolean remove = super.removeAutoCanvas();
		// The caret moves to the selection start only when a canvas was removed.
		if (remove) {
			SimpleTextView textView = getWord();
			textView.getCaret().moveCaret(textView.getSelectionStart());
		}
		return remove;
	}

	public void removeLayer(int idx) {
		// idx is a shape cell index. If it is not in the layer list, nothing changes.
		int index = getLayerIndex(idx);
		if (index == -1)
			return;
		Document2 doc = getDocument();
		DoorsSheet doorsSheet = doc.getAuxSheet();
		// The layer array and its size are reloaded from the aux sheet before shifting, so the
		// sheet copy is the one edited. For example, with [5,8,2] and size 3, removing 8 at index
		// 1 gives [5,2,0] and size 2.
		shapeLayers = (int[]) ElementUtil.getObject(doorsSheet, 77, 1);
		layerSize = (Integer) ElementUtil.getObject(doorsSheet, 78, 1);
		System.arraycopy(shapeLayers, index + 1, shapeLayers, index, layerSize - index - 1);
		layerSize--;
		shapeLayers[layerSize] = 0;
		ElementUtil.setSheetValue(doc, doorsSheet, 77, 1, shapeLayers);
		ElementUtil.setSheetValue(doc, doorsSheet, 78, 1, layerSize);
	}

	public void removeObjectInCanvas(CanvasObject object) {
		Document2 doc = getDocument();
		doc.fireUndoableEditUpdate(deleteSelectObjects(true));
	}

	@Override
	public void setDefaultOthers(ShapeObject sp) {
		super.setDefaultOthers(sp);
		// Ink mark lines keep their aspect ratio and get half-drag 0. Every shape gets application
		// type 1.
		if (ShapeHandleUtil.isInkMarkLine(sp)) {
			sp.setLockRatio(1);
			sp.setHalfDrag(0);
		}
		sp.setApplicationType(1);
	}

	@Override
	public void setDocFieldCount(final int max) {
		DoorsSheet sheet = getActiveCellSheet().getParent().getDoorsSheet(600001);
		sheet.setDoorsUnit(4, 200, max);
	}

    public boolean setDropCap(Object attr) {
        if (attr == null) {
            return false;
        }
        Vector dropcapAttrs = (Vector) attr;
        SimpleTextView simpleTextView = getWord();
        if (simpleTextView == null) {
            return false;
        }
        simpleTextView.stopViewEvent();
        Document2 doc = simpleTextView.getDocument();
        boolean isTrackChanges = doc.isTrackRevisions();
        doc.setTrackRevisions(false);
        simpleTextView.initActiveCompoundEdit();
        long offset = simpleTextView.getCaret().getDotOffset() >= simpleTextView.getCaret().getAnchorOffset() ? simpleTextView.getCaret().getAnchorOffset() : simpleTextView.getCaret().getDotOffset();
        long[] selectedArray = simpleTextView.getSelectionArray();
        ArrayList list = new ArrayList();
        if (selectedArray != null && selectedArray[0] > 1) {
            for (int i = 1; i < selectedArray[0]; i++) {
                Element2 eleStart = doc.getParagraph(selectedArray[2 * i]);
                Element2 eleEnd = doc.getParagraph(selectedArray[2 * (i + 1)]);
                if (!eleStart.equals(eleEnd)) {
                    list.add(doc.getParagraph(selectedArray[2 * i]).getStartOffset(doc));
                }
            }
            offset = selectedArray[2 * (int)selectedArray[0]];
        }
        list.add(Long.valueOf(doc.getParagraph(offset).getStartOffset(doc)));
        int len = list.size();
        boolean isEndnote = false;
        ShapeObject shape = null;
        ShapeObject cur;
        long pOff;
        for (int i = 0; i < len; i++) {
            long eleOffset = (Long) list.get(i);
            if (simpleTextView.getMediator().getSelectedObjects(0) != null) {
                eleOffset = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, simpleTextView.getMediator().getSelectedObjects(0)[0])).getStartOffset(doc);
            }
            if (ElementFactory.getAreaIndex(eleOffset) == 5) {
                cur = SolidLinkUtils.findSolidAt(doc, eleOffset);
                pOff = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, cur)).getStartOffset(doc);
                eleOffset = pOff;
            } else {
                cur = WPShapeUtil.getShapeByOffset(doc, eleOffset);
                pOff = eleOffset;
                while (cur != null && cur.getObjectType() != 28) {
                    cur = WPShapeUtil.getShapeByOffset(doc, ++pOff);
                }
            }
            if (cur != null && cur.getObjectType() == 28) {
                if ((Integer) dropcapAttrs.get(2) == 0) {
                    TextObject textObj = (TextObject) cur.getDataByPointer();
                    long startTo = CommentEditor.getParagraphBreak(simpleTextView, pOff) + 1;
                    Element2 leafEle = doc.getLeaf(startTo);
                    long pos = doc.getLeafStartOffset(startTo);
                    AttributeSet2 be = leafEle.getAttributes();
                    STAttrStyleManager manager = (WPStyleManager) simpleTextView.getDocument().getAttributeStyleManager();
                    while (manager.divideAttrs(be.getAttributes(doc))[1] != null) {
                        pos = doc.getLeafEndOffset(pos);
                        be = doc.getLeaf(pos).getAttributes();
                    }
                    long[] range = new long[] { 1, 0, pos, pos };
                    TextAttribute2 attr2 = (TextAttribute2) DialogAction.createAttributesForSelection(simpleTextView, range);
                    AttributeSet2 ftAttr = doc.getParagraph(pOff).getAttributes();
                    ESimpleAttributeSet newEleAttr = new ESimpleAttributeSet();
                    DialogAction.resetCharFormat(attr2);
                    attr2.setSuppressed(false);
                    TextControl.applyCharFormat(manager, newEleAttr, attr2);
                    
                    manager.setCharBorder(newEleAttr, manager.getCharBorder(be, ftAttr));
                    manager.setCharShading(newEleAttr, manager.getCharShading(be, ftAttr));
                    
                    Document2 aDoc = textObj.beginEditDoc();
                    long so = textObj.getRange().getStartOffset(aDoc), eo = textObj.getRange().getEndOffset(aDoc);
                    long[] range2 = new long[] { so, eo - 1 };
                    long po = CommentEditor.getParagraphOffset(aDoc, range2[0]);
                    long len2 = eo - po - 1;
                    simpleTextView.initActiveCompoundEdit();
                    ESimpleAttributeSet attr3 = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
                    aDoc.setLeafAttributes(po, len2, attr3);
                    aDoc.setParagraphAttributes(po, len2, attr3);

                    ClipItem io = WPClipManager.INSTANCE.copyRange(simpleTextView, range2);
                    getView().stopEdit();
                    simpleTextView.remove(pOff, 1);
                    WPClipManager.INSTANCE.paste(simpleTextView, io, new long[] { pOff, pOff });
                    WPDocument aDoc2 = (WPDocument) doc;
                    aDoc2.setLeafAttributes(pOff, len2, newEleAttr);
                    aDoc2.setParagraphAttributes(pOff, len2, ftAttr);
                    SelectionOps.select(simpleTextView, pOff, pOff, false);
                    simpleTextView.fireUndoableEditUpdate("\u9996\u5b57\u4e0b\u6c89");
                    doc.setTrackRevisions(isTrackChanges);
                    simpleTextView.startViewEvent();
                    return true;
                } else {
                    ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(this, new ShapeObject[] { cur }, new ShapeObject[] { cur }, true);
                    SolidObjectUndoKit editKit = new SolidObjectUndoKit(this, new ShapeObject[] { cur }, 10, true, false, true);
                    setDropcapBoxAttr(simpleTextView, pOff, cur, false, dropcapAttrs, isEndnote);
                    ((TextObject) cur.getDataByPointer()).dolayout();
                    fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), cur));
                    edit.addEdit(editKit);
                    edit.end();
                    doc.fireUndoableEditUpdate(edit);
                }
            } else if ((Integer) dropcapAttrs.get(2) == 0) {
                doc.setTrackRevisions(isTrackChanges);
                simpleTextView.startViewEvent();
                return true;
            } else {
                simpleTextView.getCaret().resetSelection();
                long startOffset = CommentEditor.getParagraphBreak(simpleTextView, pOff);
                if (startOffset == -1) {
                    continue;
                }
                ESegment gt1 = doc.getText(startOffset, 1);
                if (gt1 != null && gt1.first() == '\u000f') {
                    doc.remove(startOffset, 1);
                    doc.insertString(startOffset, "\n", null);
                    startOffset = CommentEditor.nextNonHeaderOffset(simpleTextView, startOffset + 1);
                    eleOffset = doc.getParagraph(startOffset).getStartOffset(doc);
                    isEndnote = true;
                    pOff = eleOffset;
                }
                ClipItem clipItem = ClipboardHelper.newItem();
                STAttrStyleManager manager = (WPStyleManager) doc.getAttributeStyleManager();
                int e = 1;
                Field beforeField = null;
                Element2 le = doc.getLeaf(startOffset);
                if (manager.isField(le.getAttributes())) {
                    beforeField = ((FieldHandler)doc.getHandler(4)).getOutsideField(startOffset);
                    if (beforeField != null && beforeField.getFieldID() != 86) {
                        long end = beforeField.getEndOffset(doc);
                        long w = end - 1 - beforeField.getMiddleOffset(doc);
                        if (w == 1) {
                            startOffset = beforeField.getStartOffset(doc);
                            e = (int) (end - startOffset);
                        }
                    }
                }
                Element2 paraEle = doc.getParagraph(pOff);
                int paraStyleIndex = manager.getBasedStyle(paraEle);
                doc.cut(startOffset, e, clipItem);
                simpleTextView.startViewEvent();
                simpleTextView.stopViewEvent();
                cur = getSolidObject(28);
                WPShapeModel model = (WPShapeModel) getModel();
                doc.fireUndoableEditUpdate(model.addObjectToModel(cur, doc.getParagraph(eleOffset).getStartOffset(doc)));
                getView(simpleTextView).beginEdit(cur);
                Document2 aDoc = ((TextObject) cur.getDataByPointer()).beginEditDoc();
                long objOffset = ((TextObject) cur.getDataByPointer()).getRange().getStartOffset(aDoc);
                aDoc.paste(objOffset, clipItem);
                doc.setParagraphStyle(objOffset, 1, paraStyleIndex);
                getView().stopEdit();
                setDropcapBoxAttr(simpleTextView, pOff, cur, true, dropcapAttrs, isEndnote);
            }
            if (i == 0) {
                shape = cur;
            }
        }
        if (shape != null) {
            select(shape, true, false, true);
        }
        simpleTextView.fireUndoableEditUpdate("\u9996\u5b57\u4e0b\u6c89");
        doc.setTrackRevisions(isTrackChanges);
        return true;
    }

    public void setMarkHide(boolean state) {
        getActiveCellSheet().getParent().getDoorsSheet(600001).setDoorsUnit(4, 1, state ? 1 : 0);
        if (state) {
            setMarkRubberMode(false);
        }
        synchronizeState(getSelectedObjects());
        ShapeObject[] shapes = WPShapeUtil.getInkMarks(getDocument());
        fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        shapes = WPShapeUtil.getInkMarks(getDocument(), ElementFactory.getAreaIndex(1152921504606846976L), true);
        if (shapes != null) {
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        shapes = WPShapeUtil.getInkMarks(getDocument(), ElementFactory.getAreaIndex(2305843009213693952L), true);
        if (shapes != null) {
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        initData();
    }

    public void setMouseInEditor(boolean isMouseInEditor) {
        this.isMouseInEditor = isMouseInEditor;
    }

    public void setObjectLocation(ShapeObject obj, long offset) {
        SimpleTextView word = getWord();
        Rectangle rectangle = word.modelToView(offset, false);
        if (rectangle != null && obj != null) {
            Point2D tmpPoint = WPShapeUtil.getPagePoint(word, offset);
            float zoom = word.getZoom();
            float centerX = (float) (rectangle.x - tmpPoint.getX()) / zoom;
            float centerY = (float) (rectangle.y - tmpPoint.getY()) / zoom;
            obj.setXY(centerX, centerY);
        }
    }

    public void setObjectToCenter(ShapeObject[] objs, int offset) {
        if (objs == null) {
            return;
        }
        SimpleTextView word = getWord();
        long start = word.getMinOffset();
        ShapeObject selectObj = null;
        float tempX = 0f;
        float tempY = 0f;
        for (int i = 0; i < objs.length; i++) {
            if (i == 0) {
                tempX = objs[i].getX();
                tempY = objs[i].getY();
                selectObj = objs[i];
            } else if (objs[i].getX() < tempX) {
                tempX = objs[i].getX();
                tempY = objs[i].getY();
                selectObj = objs[i];
            } else if (objs[i].getX() == tempX) {
                if (objs[i].getY() > tempY) {
                    selectObj = objs[i];
                    continue;
                }
                tempY = objs[i].getY();
                selectObj = objs[i];
            }
        }
        Rectangle rectangle = new Rectangle();
        BorderUtil.fillPageRect(start, false, rectangle, word);
        float width = selectObj.getWidth();
        float height = selectObj.getHeight();
        if (!(height > 0.0f)) {
            height = 5.0f;
        }
        Rectangle selectRec = new Rectangle((int) tempX, (int) tempY, (int) width, (int) height);
        if (rectangle.intersects(selectRec)) {
            return;
        }
        float tempW = (rectangle.width - selectObj.getWidth()) / 2;
        float tempH = (rectangle.height - selectObj.getHeight()) / 2;
        float tx = tempX - tempW;
        float ty = tempY - tempH;
        for (int i = 0; i < objs.length; i++) {
            ShapeObject obj = objs[i];
            float sx = Math.abs(objs[i].getX() - tx);
            float sy = Math.abs(objs[i].getY() - ty);
            obj.setXY(sx + offset, sy + offset, true);
            WPShapeUtil.setPageCoordinate(objs[i], this, null);
        }
    }

    /**
     * 设置图形或图片的操作模式
     */
    @Override
    public void setShapeMode(int param, int type) {
        TextControl.getTextHelper().setHlightState(false);
        super.setShapeMode(param, type);
    }

    /**
     * 根据鼠标位置设置视图位置。
     */
    public void setViewLocation(SimpleTextView tempComponent, MotionEvent event) {
        if (!TextControl.isWordType(tempComponent.getComponentType())) {
            return;
        }
        float zoom = tempComponent.getZoom();

        float x = event.getX() / zoom;
        float y = event.getY() / zoom;
        LayoutView layView = BorderUtil.getViewAt(tempComponent, x, y);
        if (layView == null) {
            return;
        }
        ((WPShapeView) view).setViewLocation(new Point2D.Float(layView.getX() * zoom, layView.getY() * zoom));
    }

    /**
     * 开始进行墨迹笔画操作
     */
    @Override
    public void startInkMark() {
        startMark();
        ShapeObject[] shapes = getSelectedObjects();
        if (shapes != null && shapes.length > 0) {
            for (int i = 0; i < shapes.length; i++) {
                CanvasObject canvas = CanvasUtil.getCanvasOf(shapes[i]);
                if (shapes[i].getObjectType() == 21) {
                    canvas = (CanvasObject) shapes[i];
                }
                if (canvas != null) {
                    CanvasUtil.deselectChildren(view, canvas);
                } else {
                    shapes[i].setSelected(view, false);
                }
            }
            fireStateChangeEvent(ShapeChangeEvent.getEvent(getView(), shapes, true));
        }
        SimpleTextView simpleTextView = getWord();
        if (simpleTextView != null) {
            simpleTextView.getCaret().resetSelection();
            simpleTextView.getCaret().setVisible(false);
        }
        if (simpleTextView != null) {
            LinkRangeView lr = LinkRangeUtil.getCurrentLR(simpleTextView);
            if (lr != null && lr.selected) {
                long offset = lr.getEndOffset(simpleTextView.getDocument());
                simpleTextView.getCaret().moveCaret(offset);
            }
        }
        getView().setInsertMark(true);
        setMarkRubberMode(false);
        setShapeType(new int[] { 1, 0, 5 });
        resetCursor();
        synchronizeState(getSelectedObjects());
    }

    @Override
    public void synchronizeState(ShapeObject[] shapes) {
        SimpleTextView word = getWord();
        if (word == null) {
            return;
        }
        int componentType = word.getComponentType();
        if (componentType == 14 || componentType == 12) {
            GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
            if (mediator == null) {
                return;
            }
            EditHandler tempView = mediator.getView();
            if (tempView != null) {
                super.synchronizeState(shapes, tempView.isEditing() ? tempView.getEditObject() : null);
            }
            if (shapes != null && shapes.length > 0) {
                LinkRangeUtil.deSelectAllLR(word);
                if (tempView != null && tempView.isEditing() && !SolidLinkUtils.isSolidInSelection(shapes[0], word)) {
                    word.getCaret().setVisible(true);
                } else
                    word.getCaret().setVisible(false);
                word.fireRulerEvent();
                word.fireStatusEvent();
            } else {
                word.getCaret().setVisible(true);
            }
            return;
        } else {
            if (!checkSynchronizeState(componentType)) {
                return;
            }
            if (shapes != null && shapes.length > 0) {
                LinkRangeUtil.deSelectAllLR(word);
                if (view.isEditing()) {
                    if (!SolidLinkUtils.isSolidInSelection(shapes[0], word)) {
                        word.getCaret().setVisible(true);
                    } else
                        word.getCaret().setVisible(false);
                } else {
                    word.getCaret().setVisible(false);
                    ShapeObject parent = ShapeHelper.getTopObject(shapes[0]);
                    if (parent == null)
                        parent = shapes[0];
                    if (parent.getLayoutType() != 6) {
                        if (!word.isCtrlPressed()) {
                            word.getCaret().resetSelection();
                        }
                    }
                }
                word.fireRulerEvent();
                word.getInputAttrManager().refresh();
                word.fireStatusEvent();
            } else {
                if (!isInkMark())
                    word.getCaret().setVisible(true);
            }
            super.synchronizeState(shapes);
        }
    }


    /**
     * 将当前选中的文字转换为文本框
     */
    public boolean text2TextBox() {
        // Turns the view's current selection into a text box that holds the selected content.
        // Returns true only when the shape has been added, filled and selected. Every refusal
        // returns false, and once the caret has been made visible, each exit hides it again.
        SimpleTextView txtView = getWord();
        if (txtView == null) return false;
        txtView.initActiveCompoundEdit();
        Document2 doc = txtView.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        SelectionHandler sh;
        long[] selInfo = txtView.getSelectionArray2();
        ((WPDocument) doc).setInstantsaveValid();
        // selInfo[0] must be 1. Entries 2 and 3 are the start and end offsets, with the end
        // exclusive.
        if (selInfo == null || selInfo[0] != 1) {
            return false;
        }
        //起始位置类型为5时不处理
        long start = selInfo[2];
        if (ElementFactory.getAreaIndex(start) == 5) {
            txtView.getCaret().refresh();
            return false;
        }
        long len = selInfo[3] - selInfo[2];
        /*1.如果没有选中任何文字则不处理*/
        if (len == 0) return false;
        long end = selInfo[3];
        //选区最后一个字符的位置
        long last = selInfo[3] - 1;
        String last1 = doc.getTextString(last, 1);
        //选区到达区域末尾时为true
        boolean needPara;
        // Selection types 2, 3, 4, 8 and 9, and ranges that wrap an LR, are refused below.
        int type = TableCellUtil.getSelectionType(txtView);

        /*2.选择区域选中表格,不处理*/
        if (LinkRangeUtil.hasWrapLRInRange(doc, start, len) || type == 2 || type == 8
                || type == 9 || type == 3 || type == 4) {
            return false;
        }

        /*3.不能转换为文本框时不处理*/
        if (!canText2Box(doc, start, len)) return false;

        /*4.处理选取到结尾段落时的情况*/
        if (start + len >= CommentEditor.getAreaEnd(doc, start)) {
            // The range reaches the end of its area, so its last character is left out of the box.
            // With the area ending at 15, a selection from 10 to 15 becomes length 4, ending at
            // 14. A one-character selection trims to zero and is refused.
            len = len - 1;
            if (len == 0) {
                return false;
            }
            needPara = true;
            end = last;
        } else {  /*5.处理表格开始位置上一段落再选中的情况*/
            TableElement table = TableUtils.findTableAt(end, doc);
            // When the selection ends exactly where a table starts and does not begin inside a
            // table, the character before the table is dropped in the same way. needPara stays
            // false here, so a trailing line break is later removed from the box.
            if (!TableUtils.hasTableAt(doc, start) && table != null && table.getStartOffset() == end) {
                len = len - 1;
                if (len == 0) {
                    return false;
                }
                end = last;
            }
            needPara = false;
        }
        /*6.包含批注、脚注或尾注时提示*/
        txtView.getCaret().setVisibleFlag(true);
        // Comments, footnotes or endnotes in the range raise prompt c21030, and answer 2 cancels.
        // The table prompt q21009 is asked only in this case, and any answer but 0 cancels.
        if (((CommentHandler) doc.getHandler(3)).hasComment(start, end) || TextUtils2.getFootNotes(doc, start, len).length > 0 || TextUtils2.getEndNotes(doc, start, len).length > 0) {
            if (AwManager.showErrorKey("c21030") == 2) {
                txtView.getCaret().setVisibleFlag(false);
                return false;
            }
            /*7.包含表格且确定不对表格进行处理则不处理*/
            long endOffset = start + len;
            if ((TableUtils.intersectsTable(doc, start, endOffset) || TableUtils.containsTableInRange(doc, start, endOffset)) && AwManager.showErrorKey("q21009") != 0) {
                sh = txtView.getCaret();
                sh.setVisibleFlag(false);
                return false;
            }
        }
        // Protected ranges are not converted. The range is reselected with insert mode off, and
        // sel1 and sel2 are read back from the view rather than reused from start and end.
        if (!SelectionOps.isProtected(txtView, start, end)) {
            sh = txtView.getCaret();
            sh.setInsertMode(false);
            sh.moveCaret(Math.min(start, end));
            sh.expandTo(Math.max(start, end), true);
            sh.setInsertMode(true);
            long sel1 = txtView.getSelectionStart();
            long sel2 = txtView.getSelectionEnd();
            // When textToTextFrame returns true, no shape is made here: the caret is hidden and
            // false is returned.
            if (!TextFrameUtil.textToTextFrame(txtView, sel1, sel2)) {
                /**
                 * 首先将选择区内容存入图形对象文字的控制中
                  */
                PageContainerView pageBean = BorderUtil.getContainerView(txtView, sel2, false);
                // Without a page container at sel2, nothing is inserted and false is returned.
                if (pageBean != null) {
                    // View events stay stopped until the box is finished and selected. They are
                    // restarted just before returning true.
                    txtView.stopViewEvent();
                    //当前页索引
                    long offset = pageBean.getStartOffset(doc);
                    int index = doc.getPM2().addPosition(offset, false);
                    // Paragraph and leaf attributes are read before the shape is added or any text
                    // is pasted, while sel1 and sel2 still point at the selected text.
                    ESimpleAttributeSet paFirstAttr = new ESimpleAttributeSet(doc.getParagraph(sel1).getAttributes(), doc);//第一个段落属性
                    ESimpleAttributeSet paLastAttr = new ESimpleAttributeSet(doc.getParagraph(sel2 - 1).getAttributes(), doc);//最后一个段落属性
                    // Cloned so the edits below change only this copy, which is then applied to
                    // the last character of the box.
                    ESimpleAttributeSet leafAttr = (ESimpleAttributeSet) new ESimpleAttributeSet(doc.getLeaf(sel2 - 1).getAttributes(), doc).clone();
                    // The paste-link initialized flag stays true across the copy and the paste,
                    // and is cleared once the paste is done.
                    PasteLinkFlags.setInitialized(true);
                    deSelectAll();
                    ShapeObject shapeObj = getSolidObject(7);
                    ClipItem item = WPClipManager.INSTANCE.copySelection(txtView);
                    txtView.getCaret().refresh();
                    /**
                     * 重设shapeobj 
                     */
                    int pIndex = index;
                    // The page index becomes that page's start offset and is released straight
                    // away.
                    long insPosition = doc.getPM2().getPosition(pIndex);
                    doc.getPM2().removePosition(pIndex);
                    insPosition = WPShapeUtil.adjustOffset(doc, insPosition);
                    // Steps the anchor back until it lies before the end of the area holding
                    // start. An anchor at 122 in an area ending at 120 becomes 119.
                    while (insPosition >= doc.getAreaEndOffset(start)) {
                        insPosition--;
                    }
                    TextObject textObject = (TextObject) shapeObj.getDataByPointer();
                    //获得节的文字排列方向
                    int dir = styleManager.getTextDirection(doc.getSection(start));
                    // Direction 1 or 3 places a 192 by 192 box at x -192. Direction 0 or 4
                    // rebuilds the text attributes, lays out, and uses 168 by 168 at the origin.
                    // Any other value puts a 192 by 192 box at the bottom of the page container,
                    // so a height of 800 gives y 608.
                    if (dir == 1 || dir == 3) {
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(-192, 0);
                    }
                    else if (dir == 0 || dir == 4) {
                        shapeObj.setTextAttLib(TextAttrUtil.mergeShareAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), false));
                        shapeObj.setTextAttLib(TextAttrUtil.buildTextAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), true));
                        textObject.dolayout();
                        shapeObj.setXY(0f, 0f);
                        shapeObj.setSize(168, 168);
                    } else {
                        float h = pageBean.getHeight();
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(0, h - 192);
                    }

                    shapeObj.setApplicationType(1);
                    shapeObj.setLayoutType((byte) 0);
                    WPShapeModel model = (WPShapeModel) getModel();
                    // Adding the shape yields an undo edit, which is posted at once. The link
                    // group gets its own edit after the paste.
                    UndoEdit2 undo = model.addObjectToModel(shapeObj, insPosition, false);
                    shapeObj.setCoordinateState((byte) 1);
                    doc.fireUndoableEditUpdate(undo);
                    // 开始编辑
                    view.beginEdit(shapeObj);
                    /**
                     * 关闭修订模式
                     */
                    boolean isTrackRevisions = doc.isTrackRevisions();
                    // Revision tracking is switched off so that the paste and the attribute
                    // changes below are not recorded as revisions. The saved value is put back
                    // once the leaf attributes are set.
                    if (isTrackRevisions) {
                        doc.setTrackRevisions(false);
                    }

                    long textBoxAreaStart = textObject.getRange().getStartOffset(doc);
                    // The finally block clears the pasting flag even if the paste throws. The clip
                    // item is disposed only after pasteItem returns.
                    try {
                        WPClipManager.INSTANCE.pasting = true;
                        WPClipManager.INSTANCE.paste(txtView, item, new long[]{textBoxAreaStart, textBoxAreaStart});
                        if (item != null) {
                            item.dispose();
                        }
                    } finally {
                        WPClipManager.INSTANCE.pasting = false;
                    }
                    PasteLinkFlags.setInitialized(false);
                    doc.fireUndoableEditUpdate(PasteLinkUtils.createGroupLinkEdit(new ShapeObject[]{shapeObj}));
                    if (!needPara) {	//用户没有选取到结尾,原文字末尾删除\n
                        if (last1 != null && last1.endsWith("\n")) {
                            // A one-character selection whose box starts in an LR paragraph keeps
                            // its line break.
                            if (sel2 - sel1 == 1 && LinkRangeUtil.isLRPara(doc, textBoxAreaStart)) {
                                //do nothing
                            } else {
                                PasteLinkRefresher.setVerbose(true);
                                // The pasted text starts at textBoxAreaStart, so its last
                                // character sits at textBoxAreaStart + len - 1. A box starting at
                                // 500 with len 4 gives 503. That character is removed only when it
                                // is not in an LR paragraph.
                                long lastTextOffset = textBoxAreaStart + len - 1;
                                if (!LinkRangeUtil.isLRPara(doc, lastTextOffset)) {
                                    txtView.remove(lastTextOffset, 1);
                                }
                                PasteLinkRefresher.setVerbose(false);
                            }
                        }
                    }
                    //恢复文本框外段落属性
                    if (styleManager.getParaSpecialType(paFirstAttr) != -48
                            && styleManager.getParaSpecialType(paFirstAttr) != 1) {
                        // Paragraph types -48 and 1 are left as pasted. Any other type gets the
                        // first paragraph's attributes back at the box start.
                        doc.setParagraphAttributes(textBoxAreaStart, 1, paFirstAttr);
                    }
                    if (styleManager.getParaSpecialType(paLastAttr) != -48
                            && styleManager.getParaSpecialType(paLastAttr) != 1) {
                        // The last paragraph's attributes go to the character just before the
                        // box's area end.
                        doc.setParagraphAttributes(doc.getAreaEndOffset(textBoxAreaStart) - 1, 1, paLastAttr);
                    }
                    // The last selected character's leaf attributes are reused for the box's final
                    // character. Autoshape, field, revision, link, target, pinyin, bold, circled,
                    // united, comment and note properties are reset first so they do not carry
                    // into the box.
                    styleManager.setAutoshape(leafAttr, -1);
                    styleManager.setFieldHidden(leafAttr, false);
                    styleManager.setIsField(leafAttr, false);
                    styleManager.setRevision(leafAttr, null);
                    styleManager.setHyperLink(leafAttr, null);
                    styleManager.setTarget(leafAttr, 0);
                    styleManager.setPinYin(leafAttr, null);
                    styleManager.setBold(leafAttr, false);
                    //将文本框内文字加圈属性去掉
                    if (styleManager.getCircledCharStyle(leafAttr) > 0) {
                        leafAttr.removeAttribute(-282);
                        leafAttr.removeAttribute(-292);
                    }
                    //把文本框中的合并字符去掉
                    if (styleManager.isUnitedChar(leafAttr)) {
                        leafAttr.removeAttribute(-277);
                        leafAttr.removeAttribute(111);
                        leafAttr.removeAttribute(110);
                        leafAttr.removeAttribute(-276);
                    }
                    //将插入进来的批注标记去掉
                    if (styleManager.isCommentHidden(leafAttr)) {
                        leafAttr.removeAttribute(-141);
                    }
                    //将内容中存在的脚注，尾注和相关下标去掉
                    if (styleManager.getNoteType(leafAttr) > 0 || styleManager.getNoteTextType(leafAttr) > 0) {
                        styleManager.setNoteTextType(leafAttr, 0);
                        styleManager.setNoteType(leafAttr, 0);
                        styleManager.setScriptType(leafAttr, 0);
                    }
                    styleManager.setTextAdjustWidth(leafAttr, (short) 0);
                    LayoutManager.getInstance().updateAttrs(leafAttr, doc);
                    doc.setLeafAttributes(textObject.getRange().getEndOffset(doc) - 1, 1, leafAttr);
                    doc.setTrackRevisions(isTrackRevisions);
                    // Layout is redone after the attribute changes so the text boxes can be
                    // recalculated and resized from the shape's position and size at the view's
                    // zoom.
                    textObject.dolayout();
                    ShapeHandleUtil.recalcTextBoxes(shapeObj, view);
                    textObject.resetSize((int) shapeObj.getX(), (int) shapeObj.getY(), (int) shapeObj.getWidth(), (int) shapeObj.getHeight(), txtView.getZoom());
                    select(shapeObj, true);
                    synchronizeState(new ShapeObject[]{shapeObj});
                    ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(view, shapeObj);
                    fireStateChangeEvent(changeEvent);
                    // Posted under the name 插入文本框, meaning "insert text box".
                    txtView.fireUndoableEditUpdate("插入文本框");
                    txtView.startViewEvent();
                    txtView.getCaret().setVisibleFlag(false);
                    CommentEditor.refreshEditor(txtView);
                    return true;
                }
            }
            sh = txtView.getCaret();
            sh.setVisibleFlag(false);
        }
        return false;
    }

    /**
     * 将指定范围内的文字转换为文本框
     *
     * @param word  文本视图
     * @param start 起始位置
     * @param end   结束位置
     * @return 是否已转换为文本框
     */
    public boolean text2TextBox(SimpleTextView word, long start, long end) {
        // Converts the range from start to end in the given view into a text box, with the same
        // steps and results as text2TextBox(). A null view, an empty range or a start of kind 5
        // returns false.
        if (word == null) return false;
        if (start == end) return false;
        if (ElementFactory.getAreaIndex(start) == 5) {
            word.getCaret().refresh();
            return false;
        }
        word.initActiveCompoundEdit();
        Document2 doc = word.getDocument();
        WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
        SelectionHandler sh;
        ((WPDocument) doc).setInstantsaveValid();
        // end is exclusive: start 10 and end 15 give len 5 and last 14.
        long len = end - start;
        //选区最后一个字符的位置
        long last = end - 1;
        String last1 = doc.getTextString(last, 1);
        //选区到达区域末尾时为true
        boolean needPara;
        int type = TableCellUtil.getSelectionType(word);

        /*2.选择区域选中表格,不处理*/
        if (LinkRangeUtil.hasWrapLRInRange(doc, start, len) || type == 2 || type == 8
                || type == 9 || type == 3 || type == 4) {
            return false;
        }

        /*3.不能转换为文本框时不处理*/
        if (!canText2Box(doc, start, len)) return false;

        /*4.处理选取到结尾段落时的情况*/
        if (start + len >= CommentEditor.getAreaEnd(doc, start)) {
            // Same trimming as above: reaching the area end drops the last character, and a
            // one-character range is refused.
            len = len - 1;
            if (len == 0) {
                return false;
            }
            needPara = true;
            end = last;
        } else {  /*5.处理表格开始位置上一段落再选中的情况*/
            TableElement table = TableUtils.findTableAt(end, doc);
            // A range ending exactly at a table start, and not starting in a table, drops its last
            // character as well.
            if (!TableUtils.hasTableAt(doc, start) && table != null && table.getStartOffset() == end) {
                len = len - 1;
                if (len == 0) {
                    return false;
                }
                end = last;
            }
            needPara = false;
        }
        /*6.包含批注、脚注或尾注时提示*/
        word.getCaret().setVisibleFlag(true);
        if (((CommentHandler) doc.getHandler(3)).hasComment(start, end) || TextUtils2.getFootNotes(doc, start, len).length > 0 || TextUtils2.getEndNotes(doc, start, len).length > 0) {
            if (AwManager.showErrorKey("c21030") == 2) {
                word.getCaret().setVisibleFlag(false);
                return false;
            }
            /*7.包含表格且确定不对表格进行处理则不处理*/
            long endOffset = start + len;
            if ((TableUtils.intersectsTable(doc, start, endOffset) || TableUtils.containsTableInRange(doc, start, endOffset)) && AwManager.showErrorKey("q21009") != 0) {
                sh = word.getCaret();
                sh.setVisibleFlag(false);
                return false;
            }
        }
        // Protected ranges are left alone. The range is reselected, and the view's own bounds are
        // used from here on.
        if (!SelectionOps.isProtected(word, start, end)) {
            sh = word.getCaret();
            sh.setInsertMode(false);
            sh.moveCaret(Math.min(start, end));
            sh.expandTo(Math.max(start, end), true);
            sh.setInsertMode(true);
            long sel1 = word.getSelectionStart();
            long sel2 = word.getSelectionEnd();
            if (!TextFrameUtil.textToTextFrame(word, sel1, sel2)) {
                /**
                 * 首先将选择区内容存入图形对象文字的控制中
                 */
                PageContainerView pageBean = BorderUtil.getContainerView(word, sel2, false);
                if (pageBean != null) {
                    word.stopViewEvent();
                    //当前页索引
                    long offset = pageBean.getStartOffset(doc);
                    int index = doc.getPM2().addPosition(offset, false);
                    ESimpleAttributeSet paFirstAttr = new ESimpleAttributeSet(doc.getParagraph(sel1).getAttributes(), doc);//第一个段落属性
                    ESimpleAttributeSet paLastAttr = new ESimpleAttributeSet(doc.getParagraph(sel2 - 1).getAttributes(), doc);//最后一个段落属性
                    ESimpleAttributeSet leafAttr = (ESimpleAttributeSet) new ESimpleAttributeSet(doc.getLeaf(sel2 - 1).getAttributes(), doc).clone();
                    PasteLinkFlags.setInitialized(true);
                    deSelectAll();
                    ShapeObject shapeObj = getSolidObject(7);
                    ClipItem item = WPClipManager.INSTANCE.copySelection(word);
                    word.getCaret().refresh();
                    /**
                     * 重设shapeobj
                     */
                    int pIndex = index;
                    long insPosition = doc.getPM2().getPosition(pIndex);
                    doc.getPM2().removePosition(pIndex);
                    insPosition = WPShapeUtil.adjustOffset(doc, insPosition);
                    // Keeps the anchor before the end of the area holding start, for example 122
                    // becomes 119 when the area ends at 120.
                    while (insPosition >= doc.getAreaEndOffset(start)) {
                        insPosition--;
                    }
                    TextObject textObject = (TextObject) shapeObj.getDataByPointer();
                    //获得节的文字排列方向
                    int dir = styleManager.getTextDirection(doc.getSection(start));
                    if (dir == 1 || dir == 3) {
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(-192, 0);
                    }
                    else if (dir == 0 || dir == 4) {
                        shapeObj.setTextAttLib(TextAttrUtil.mergeShareAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), false));
                        shapeObj.setTextAttLib(TextAttrUtil.buildTextAttLib(shapeObj.getShareAttLib(), shapeObj.getTextAttRow(), shapeObj.getTextAttLib(), true));
                        textObject.dolayout();
                        shapeObj.setXY(0f, 0f);
                        shapeObj.setSize(168, 168);
                    } else {
                        float h = pageBean.getHeight();
                        shapeObj.setSize(192, 192);
                        shapeObj.setXY(0, h - 192);
                    }

                    shapeObj.setApplicationType(1);
                    shapeObj.setLayoutType((byte) 0);
                    WPShapeModel model = (WPShapeModel) getModel();
                    UndoEdit2 undo = model.addObjectToModel(shapeObj, insPosition, false);
                    shapeObj.setCoordinateState((byte) 1);
                    doc.fireUndoableEditUpdate(undo);
                    // 开始编辑
                    view.beginEdit(shapeObj);
                    /**
                     * 关闭修订模式
                     */
                    boolean isTrackRevisions = doc.isTrackRevisions();
                    // Revisions stay off during the paste and the attribute edits, and the saved
                    // value is restored afterwards.
                    if (isTrackRevisions) {
                        doc.setTrackRevisions(false);
                    }

                    long textBoxAreaStart = textObject.getRange().getStartOffset(doc);
                    try {
                        WPClipManager.INSTANCE.pasting = true;
                        WPClipManager.INSTANCE.paste(word, item, new long[]{textBoxAreaStart, textBoxAreaStart});
                        if (item != null) {
                            item.dispose();
                        }
                    } finally {
                        WPClipManager.INSTANCE.pasting = false;
                    }
                    PasteLinkFlags.setInitialized(false);
                    doc.fireUndoableEditUpdate(PasteLinkUtils.createGroupLinkEdit(new ShapeObject[]{shapeObj}));
                    if (!needPara) {	//用户没有选取到结尾,原文字末尾删除\n
                        if (last1 != null && last1.endsWith("\n")) {
                            if (sel2 - sel1 == 1 && LinkRangeUtil.isLRPara(doc, textBoxAreaStart)) {
                                //do nothing
                            } else {
                                PasteLinkRefresher.setVerbose(true);
                                // Same offset rule: a box starting at 500 with len 4 removes
                                // offset 503.
                                long lastTextOffset = textBoxAreaStart + len - 1;
                                if (!LinkRangeUtil.isLRPara(doc, lastTextOffset)) {
                                    word.remove(lastTextOffset, 1);
                                }
                                PasteLinkRefresher.setVerbose(false);
                            }
                        }
                    }
                    //恢复文本框外段落属性
                    if (styleManager.getParaSpecialType(paFirstAttr) != -48
                            && styleManager.getParaSpecialType(paFirstAttr) != 1) {
                        doc.setParagraphAttributes(textBoxAreaStart, 1, paFirstAttr);
                    }
                    if (styleManager.getParaSpecialType(paLastAttr) != -48
                            && styleManager.getParaSpecialType(paLastAttr) != 1) {
                        doc.setParagraphAttributes(doc.getAreaEndOffset(textBoxAreaStart) - 1, 1, paLastAttr);
                    }
                    styleManager.setAutoshape(leafAttr, -1);
                    styleManager.setFieldHidden(leafAttr, false);
                    styleManager.setIsField(leafAttr, false);
                    styleManager.setRevision(leafAttr, null);
                    styleManager.setHyperLink(leafAttr, null);
                    styleManager.setTarget(leafAttr, 0);
                    styleManager.setPinYin(leafAttr, null);
                    styleManager.setBold(leafAttr, false);
                    //将文本框内文字加圈属性去掉
                    if (styleManager.getCircledCharStyle(leafAttr) > 0) {
                        leafAttr.removeAttribute(-282);
                        leafAttr.removeAttribute(-292);
                    }
                    //把文本框中的合并字符去掉
                    if (styleManager.isUnitedChar(leafAttr)) {
                        leafAttr.removeAttribute(-277);
                        leafAttr.removeAttribute(111);
                        leafAttr.removeAttribute(110);
                        leafAttr.removeAttribute(-276);
                    }
                    //将插入进来的批注标记去掉
                    if (styleManager.isCommentHidden(leafAttr)) {
                        leafAttr.removeAttribute(-141);
                    }
                    //将内容中存在的脚注，尾注和相关下标去掉
                    if (styleManager.getNoteType(leafAttr) > 0 || styleManager.getNoteTextType(leafAttr) > 0) {
                        styleManager.setNoteTextType(leafAttr, 0);
                        styleManager.setNoteType(leafAttr, 0);
                        styleManager.setScriptType(leafAttr, 0);
                    }
                    styleManager.setTextAdjustWidth(leafAttr, (short) 0);
                    LayoutManager.getInstance().updateAttrs(leafAttr, doc);
                    doc.setLeafAttributes(textObject.getRange().getEndOffset(doc) - 1, 1, leafAttr);
                    doc.setTrackRevisions(isTrackRevisions);
                    textObject.dolayout();
                    ShapeHandleUtil.recalcTextBoxes(shapeObj, view);
                    textObject.resetSize((int) shapeObj.getX(), (int) shapeObj.getY(), (int) shapeObj.getWidth(), (int) shapeObj.getHeight(), word.getZoom());
                    select(shapeObj, true);
                    synchronizeState(new ShapeObject[]{shapeObj});
                    ShapeChangeEvent changeEvent = ShapeChangeEvent.getEvent(view, shapeObj);
                    fireStateChangeEvent(changeEvent);
                    word.fireUndoableEditUpdate("插入文本框");
                    word.startViewEvent();
                    word.getCaret().setVisibleFlag(false);
                    CommentEditor.refreshEditor(word);
                    return true;
                }
            }
            sh = word.getCaret();
            sh.setVisibleFlag(false);
        }
        return false;
    }

    /**
     * Shapes on a canvas ungroup through the parent mediator. Otherwise the WP model does the
     * ungrouping.
     */
    @Override
    protected UndoEdit2 ungroup(ObjectManager model, ShapeObject shapeObject, int op, ShapeObject[] resultIds) {
        if (getCurrentCanvas() != null) {
            return super.ungroup(model, shapeObject, op, resultIds);
        }
        return ((WPShapeModel) model).ungroup(model, shapeObject, op, resultIds);
    }
	
}
