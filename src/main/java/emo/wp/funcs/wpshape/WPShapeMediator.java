package emo.wp.funcs.wpshape;

import app.layout.BorderUtil;
import app.layout.PageContainerView;
import app.layout.PageView2;
import doc.model.api.AttributeSet2;
import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.editor.EditorObserver;
import app.editor.ObjectManager;
import app.editor.ShapeEditor;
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

public class WPShapeMediator extends GraphicsMediator implements ClipboardListener, Comparator {
	protected static final int DOC_FIELD_COUNT = 200;
	private ShapeObject[] clonedObjs;
	private ShapeObject[] objs;
	private SimpleTextView textEditor; //当前显示的编辑器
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
		shapeLayers = (int[]) ElementUtil.getAuxAttribute(getDocument().getAuxSheet(), 77, 1);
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
		PageContainerView cv1 = BorderUtil.getContainerView(word, loc, false);
		if (cv1 != null) {
			Element2 para = doc.getParagraph(loc);
			if (para != null) {
				// The offset is moved to the paragraph start. If that start sits on another page,
				// the next paragraph is tried and must start on the original page.
				loc = para.getStartOffset(doc);
				PageContainerView cv2 = BorderUtil.getContainerView(word, loc, false);
				if (cv1 != cv2) {
					PageView2 pg1 = BorderUtil.getPageView(cv1);
					PageView2 pg2 = BorderUtil.getPageView(cv2);
					if (pg1 != null && pg2 != null && pg1 != pg2) {
						if (para.getEndOffset(doc) < SelectionOps.getViewEndOffset(word, loc)) {
							Element2 nextPara = TextUtils2.getParagraphByIndex(doc, loc,
									ElementFactory.getParagraphIndex(doc, loc) + 1);
							if (nextPara != null) {
								loc = nextPara.getStartOffset(doc);
								if (pg1 == BorderUtil.getPageView(BorderUtil.getContainerView(word, loc, false)))
									return loc;
							}
						}
						// Otherwise the start of the original container view is used.
						loc = cv1.getStartOffset(doc);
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
		ElementUtil.setAuxAttribute(doc, doc.getAuxSheet(),
				77, 1, null);
		ElementUtil.setAuxAttribute(doc, doc.getAuxSheet(),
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
		int type = TextControl.getAreaType(loc);
		AttributeSet2 sas;
		STAttrStyleManager sam = doc.getAttributeStyleManager();
		Table table = TableUtils.findTableAt(loc, doc);
		// Only type-0 objects in a non-floating table take the cell width. If the cell is missing
		// they fall through to the section-based width.
		if (table != null && !table.getTableAttr().isFloating() && (obj.getObjectType() == 0)) {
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
		return TextUnitUtil.convertUnit(textwidth);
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
	
}
