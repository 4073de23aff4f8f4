/*
 * Keeps bulleted, numbered and outline list definitions for one document and applies them to
 * paragraphs. Each list is stored in the document's aux sheet as a BulletCellObject in column 52,
 * with one ListLevel per level in columns 53 onward (1 column for a single-level list, 9
 * otherwise), and paragraphs refer to a list by its row index and a level. Editing operations
 * write those attributes inside an addListUpdateEdit pair and then recompute each paragraph's
 * per-level sequence numbers through updateBNSequence, which searches backwards for the previous
 * item of the same list. As a registered DocumentListener the handler also renumbers after inserts
 * and deletions: remove must run before the deletion so removeUpdate can consume the list indexes
 * it saved in removeIdx. The copy, cut and paste hooks move list rows between the aux sheet and a
 * clipboard binder, matching lists by their random list id.
 */
package emo.wp.funcs.list;

import emo.commonkit.TextAttrUtil;
import emo.simpletext.model.ElementUtil;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.DocumentListener;
import doc.model.api.Element2;
import doc.model.api.ClipboardListener;
import doc.model.api.DocumentMetadata;
import app.doc.util.ShortTableSearch;
import app.layout.BorderAttrUtil;
import emo.pg.dialog.ListUtil;
import emo.wp.funcs.list.SelectionHelper;
import app.solid.SolidLinkUtils;
import app.solid.BulletCellObject;
import app.solid.ListLevel;

import com.android.java.awt.Color;
import com.android.java.awt.Image;

import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.style.ListSelectionProperty;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.interfacekit.table.TableCellUtil;
import emo.interfaces.pg.SlideEditorHost;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.SelectionOps;
import emo.wp.funcs.FUtilities;
import emo.wp.model.RevisionAttrHandler;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

/**
 * Serves three roles: list commands called by the UI, a document listener that keeps numbering
 * current after edits, and a clipboard listener that carries list rows through copy and paste.
 * Both constructors register it on the document, so every edit of that document reaches
 * insertUpdate, removeUpdate and changedUpdate.
 */
public class ListHandler implements IListHandler, DocumentListener, ClipboardListener {

	protected Document2 doc;
	protected WPStyleManager asm;
	/**
	 * True while this handler is itself changing paragraph attributes; changedUpdate returns early
	 * on it so the handler's own writes do not start another renumbering, and updateBNSequence and
	 * adjustBNSequence clear it only if they were the ones that set it.
	 */
	protected boolean isListChangeUpdate;
	/**
	 * Set by updateLock and cleared by updateUnlock; while true, insertUpdate, changedUpdate and
	 * both remove methods return without collecting or renumbering lists.
	 */
	protected boolean forbidListUpdate;
	/**
	 * Set through setListUndoFlag; when it is true and the document's undo flag is off, the
	 * listener methods skip their work.
	 */
	protected boolean isUndoChange;
	/**
	 * Chosen from the content type or by the caller; when true, list levels are forced to 0,
	 * paragraph indents and tabs are left alone, linked styles are ignored and pasted lists are
	 * always copied in as new rows.
	 */
	protected boolean isSpecialPG;
	/**
	 * Row indexes of lists touched by a pending deletion: remove fills it before text is deleted
	 * and removeUpdate renumbers those lists and then sets it back to null.
	 */
	protected ArrayList<Integer> removeIdx; //保存要删除的所有项目列表的索引值
	/**
	 * Only the value 0 sends adjustBNSequence to the older adjustBNSequence131 path; any other
	 * value uses the cached per-list walk.
	 */
	protected int adjustType = -1; //0: 低版本的处理方式

	/**
	 * Per-list rows cached during one adjustBNSequence pass, laid out by the FC_ constants;
	 * created by adjustListBegin or getListFCData and emptied by adjustListEnd.
	 */
	protected ArrayList<Object> listFC; //调整序列时缓存的列表数据
	
	/**
	 * When true, updateBNSequence still renumbers but does not fire the ChangeEvent that tells the
	 * view which range changed.
	 */
	protected boolean isForbidFireEvent; //是否禁止触发事件
	/**
	 * Filled by updateListCommonData from the revision tracker's show options.
	 */
	protected int[] revisionSetting; //记录修订设置
	protected int viewMode; //记录视图模式
	/**
	 * True only while paste runs its final updateBNSequence call.
	 */
	protected boolean isUpdatePaste;
	
	// 记录新建的bullet列表设置
	ListLevel bullet;
	// 记录新建的number列表设置
	ListLevel number;
	// 记录新建的outline列表设置
	ListLevel[] outline;
	
	protected boolean isRead124;
	/**
	 * Positions inside one listFC row: list row index, the BulletCellObject, its ListLevel array,
	 * the first paragraph seen for this list in the current pass, the last paragraph processed for
	 * it, and a slot that getListFCData fills with -1.
	 */
	protected static final int FC_INDEX = 0; //项目符号ID
    protected static final int FC_LISTOBJECT = 1; //列表对象
    protected static final int FC_LISTLEVEL = 2; //项目设置数组
    protected static final int FC_PARAFIRST = 3; //项目的第一段
    protected static final int FC_PARALAST = 4; //项目最近处理的一段
    protected static final int FC_PARALAST_MOD = 5;
	
	/**
	 * The special flag comes from BNUtility.isPG_SSText on the content type; registering as a
	 * listener here means the handler receives every later edit of this document.
	 */
	public ListHandler(Document2 doc) {
		this.doc = doc;
		this.asm = (WPStyleManager) doc.getAttributeStyleManager();
		isSpecialPG = BNUtility.isPG_SSText(doc.getContentType());
		doc.addDocumentListener(this);
	}
	
	/**
	 * Same as the other constructor, but the caller decides the special flag instead of deriving
	 * it from the content type.
	 */
	public ListHandler(Document2 doc, boolean specialPG) {
		this.doc = doc;
		this.asm = (WPStyleManager) doc.getAttributeStyleManager();
		isSpecialPG = specialPG;
		doc.addDocumentListener(this);
	}
	
	/**
	 * Recomputes sequence numbers for paragraphs whose start lies in [areas[0], areas[1]), using
	 * the listFC cache so each paragraph is numbered from the last paragraph of the same list seen
	 * in this pass rather than by a fresh backward search. For example, if A is level 0 with
	 * sequence [3,0,...] and B, the next level-0 item of that list, follows, searchBufferList
	 * turns A's sequence into [4,0,...] for B. Returns true when the cursor reaches a position
	 * with no element, false when it stops at the end offset or runs out of paragraphs.
	 */
	private boolean adjustBNSequence(long[] areas) {
		if (adjustType == 0) {
			return adjustBNSequence131(areas);
		}

		long offset = areas[0];
		// A negative start offset yields no cursor, so the loop does nothing and the method
		// returns false.
		ElementCursor cursor = areas[0] < 0 ? null : doc.getParagraphPath(areas[0]);
		ElementCursor co = cursor;
		try {
			while (cursor != null) {
				Element2 e = cursor.getCurrent();
				if (e == null) {
					return true;
				}
				// Despite its name this is the start offset of the current paragraph, compared
				// against the exclusive end of the range.
				long pEnd = cursor.getStartOffset3();
				if (pEnd >= areas[1]) {
					break;
				}
				
				// The cursor is moved on before the paragraph is processed so that co always holds
				// the last non-null cursor, which the finally block recycles.
				cursor = cursor.next();
				if (cursor != null) {
					co = cursor;
				}
				int bnIndex = asm.getShowBNIndex(e);
				byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(e);
				if (bnLevel >= 0 && bnIndex >= 0) {
					ArrayList<Object> list = getListFCData(bnIndex);
					if (list != null) {
						BulletCellObject bullet = (BulletCellObject)list.get(FC_LISTOBJECT);
						ListLevel[] levels = (ListLevel[])list.get(FC_LISTLEVEL);
						Element2 firstElement = (Element2)list.get(FC_PARAFIRST);
						Element2 lastElment = (Element2)list.get(FC_PARALAST);
						if (firstElement == null) {
							list.set(FC_PARAFIRST, e);
						}
						//改变最后一段
						list.set(FC_PARALAST, e);
						int[] sequences;
						if (lastElment == null) {
							// The first paragraph of a list met in this pass gets an all-zero
							// sequence and no backward search; sequence values count from 0, so it
							// is shown as the list's first item.
							sequences = new int[9];
						} else {
							//根据上一个处理过的段落获取序列
							sequences = searchBufferList(lastElment, bullet, levels, bnIndex, bnLevel, asm.getParaLevel(e));
						}
						// searchBufferList returns null when the last processed paragraph belongs
						// to another list or has no stored sequence; the backward search then
						// starts from the list's first paragraph in this pass, or from the range
						// start if there is none.
						if (sequences == null) {
							sequences = getListSequence(bullet, levels, bnIndex, bnLevel, pEnd, asm.getParaLevel(e),
									firstElement != null ? firstElement.getStartOffset(doc) : offset, 1);
						}
						BNUtility.changeListSequences(e, sequences, bnLevel);
					}
				}
			}
		} finally {
			// Recycles the last cursor that was not null, whether the loop ended normally or
			// returned early.
			ElementCursor.recycle(co);
		}
		return false;
	}
	
	/**
	 * 显示列表数字
	 * */
	public static void applyListNumber(SimpleTextView view, long[] areas, ListLevel[] levels, boolean create, int listID, byte saveTo, int codepage) {
		// Numbers lists for the paragraphs in areas with an explicit level array instead of the
		// remembered settings; saveTo 3 builds an outline list from all levels, any other value
		// builds a number or bullet list from levels[0] alone.
		Document2 doc = view.getDocument();
		// The list handler is registered on the document under key 5, the value getHandlerType
		// returns.
		ListHandler listHandler = (ListHandler) doc.getHandler(5);
		ListSelectionProperty p = SelectionHelper.getSelectedProperty(view, areas,
				listHandler.isSpecialPG);
		
		// A codepage below 1 is raised to 1 before it keys the saved last-used setting.
		int tempOIndex = Math.max(codepage, 1);
		if (saveTo == 3) {
			createOutlineList(view, areas, levels, create, listID, listHandler,
					p, tempOIndex, true);
		} else {
			createNumberList(view, areas, levels[0], create, listID, listHandler,
					p, tempOIndex, true);
		}
	}
	
	/**
     * 用于复制列表索引的引用到另一个文档对象上
     * @param srcDoc 源文档对象
     * @param srcListID 源列表索引
     * @param dstDoc 目标文档对象
     * @return int索引
     */
    public static int cloneList(Document2 srcDoc, int srcListID, Document2 dstDoc) {
        // A negative index means no list, so nothing is copied and -1 is returned.
        if (srcListID < 0) {
            return -1;
        }
        return copyPasteStyle(srcDoc, srcListID, dstDoc);
    }
    
    /**
     * Copies every list recorded in the clip info into the clipboard binder's aux sheet and
     * returns one 7-int root entry per list. A list is copied only when the binder has no row with
     * the same list id, except in non-word documents, where every list is copied. The row for a
     * copied multi-level list written to clip row 4 is {1, 3932160, auxID, 52, 4, 61, -1}: paste
     * later reads the sheet id from slot 2, the column from slot 3 and the row from slot 4.
     */
    private static int[][] copy(Document2 doc, long offset, DocumentMetadata object)  {
    	if (object == null) {
    		return null;
    	}
    	int[] srcList = ((WPClipItemInfo)object).listIndex;
    	if (srcList == null) {
    		return null;
    	}
    	int lastIndex;
    	BulletCellObject[] bullets;
    	int auxID, listID;
    	boolean isPaste;
    	ArrayList<Integer> listEntryData;
    	DoorsSheet auxSheet;
    	DoorsSheet dstAuxSheet;
    	
    	boolean removeNonList = false;

        lastIndex = srcList.length;
        bullets = new BulletCellObject[lastIndex];

        auxID = doc.getAuxSheet().getID();
        listEntryData = new ArrayList<Integer>();

        auxSheet = doc.getAuxSheet();
        dstAuxSheet = object.getClipBinder().getSheetByType(auxID);
        removeNonList = !TextControl.isWordType(doc.getContentType());
        
        // Each list adds three values to listEntryData in a fixed order, which the second loop
        // reads back three at a time with j.
        for (int i = 0; i < lastIndex; i++) {
            bullets[i] = (BulletCellObject) ElementUtil.getObject(auxSheet, 52, srcList[i]);

            //如果目标中没有该列表就复制过去
            listID = searchListID(dstAuxSheet, bullets[i]);
            // Non-word documents do not reuse a matching binder row, so each list gets its own
            // copy there.
            isPaste = listID == -1 || removeNonList;
            if (isPaste) {
                listID = AttrUtil.copyObject(auxSheet, 52, srcList[i],
                        object.getClipBinder(), 52, -1, 0);
            }
            listEntryData.add(Integer.valueOf(3932160));
            listEntryData.add(Integer.valueOf(52));
            listEntryData.add(Integer.valueOf(listID));
            // The linked list index is a row in the document's aux sheet; it must be re-pointed to
            // that list's row in the binder, copying the linked list over first if the binder
            // lacks it.
            int randomListID = bullets[i].getLinkedListIndex();
            if (!removeNonList && randomListID >= 0) {
                //目标端列表单元格
                BulletCellObject randomList = (BulletCellObject) ElementUtil.getObject(
                        dstAuxSheet, 52, listID);
                //源端关联列表单元格
                BulletCellObject srcBullet = (BulletCellObject) ElementUtil.getObject(
                        auxSheet, 52, randomListID);
                int index = searchListID(dstAuxSheet, srcBullet);
                if (index == -1) {
                    index = AttrUtil.copyObject(auxSheet, 52,
                            randomListID, object.getClipBinder(), 52,
                            -1, 0);
                    // A single-level list owns only column 53; a multi-level one owns columns 53
                    // to 61, and each column is copied into the binder row.
                    int len = srcBullet.isSingleLevel() ? 1 : 9;
                    for (int n = 0; n < len; n++) {
                        int columnIndex = 53 + n;
                        dstAuxSheet.modifyCellObject(columnIndex, index,
                                AttrUtil.copyObject(auxSheet.getCellObject(columnIndex, randomListID), auxSheet, -1,
                                        dstAuxSheet, -1, 0));
                    }
                }
                randomList.setLinkedListIndex(index);
            }
            // Level columns are copied only for lists whose root was just copied; a reused binder
            // row already has its levels.
            if (isPaste) {
                int len = bullets[i].isSingleLevel() ? 1 : 9;
                for (int n = 0; n < len; n++) {
                    int columnIndex = 53 + n;
                    dstAuxSheet.modifyCellObject(columnIndex, listID,
                            AttrUtil.copyObject(auxSheet.getCellObject(columnIndex, srcList[i]), auxSheet, -1,
                                    dstAuxSheet, -1, 0));
                }
            }
        }

        // Slot 5 is the column just past the list's last level column: 53 for a single-level list,
        // 61 for a nine-level one.
        int[][] entries = new int[lastIndex][7];
        for (int i = 0, j = 0; i < lastIndex; i++) {
            int len = bullets[i].isSingleLevel() ? 1 : 9;
            entries[i][0] = 1;
            entries[i][1] = listEntryData.get(j++);
            entries[i][2] = auxID;
            entries[i][3] = listEntryData.get(j++);
            entries[i][4] = listEntryData.get(j++);
            entries[i][5] = entries[i][3] + len;
            entries[i][6] = -1;
        }
        return entries;
    }
    
    /**
     * 复制源样式表属性到目标文档。
     * @param srcDoc 源文档对象
     * @param listIndex 被引用的列表
     * @param dstDoc 目标文档对象，如果相同的列表已存在返回其索引，否则创建列表索引
     * @return 列表索引
     */
	public static int copyPasteStyle(Document2 srcDoc, int listIndex, Document2 dstDoc) {
		if (listIndex < 0) {
			return -1;
		}
		DoorsSheet srcAuxSheet = srcDoc.getAuxSheet();
		// The source root decides the level count, 1 or 9, and every level is cloned so later
		// changes in the destination do not touch the source list.
		BulletCellObject listDataOrg = (BulletCellObject) ElementUtil.getObject(srcAuxSheet, 52, listIndex);
		int lsettingCount = listDataOrg.isSingleLevel() ? 1 : 9;
		ListLevel[] settings = new ListLevel[lsettingCount];
		STAttrStyleManager srcAsm = (WPStyleManager) srcDoc.getAttributeStyleManager();
		STAttrStyleManager dstAsm = (WPStyleManager) dstDoc.getAttributeStyleManager();
		for (int i = 0; i < lsettingCount; i++) {
			settings[i] = (ListLevel) ElementUtil.getObject(srcAuxSheet, i + 53, listIndex);
			settings[i] = (ListLevel) settings[i].clone();
			//对链接的样式进行处理, 按照名称检索
            int styleIndex = settings[i].getStyleIndex();
            if (styleIndex >= 0) {
                // Style indexes differ between documents, so a linked style is looked up in the
                // destination by its name in the source.
                styleIndex = dstAsm.getStyleIndex(srcAsm.getStyleName(styleIndex));
                settings[i].setStyleIndex(styleIndex);
            }
		}
		//列表设置已经存在
        int newListID = BNUtility.canPasteStyle(dstDoc, settings);
        if (newListID >= 0) {
        	return newListID;
        }
		// Otherwise a clone of the source root is saved as a new list in the destination through
		// the instance createListID, which reuses a row with the same list id if one exists.
		return createListID(dstDoc, (BulletCellObject) listDataOrg.clone(), settings);
	}
	
	/**
	 * Copies one list into the clipboard binder and returns its row there; the sheet named
	 * srcSheet is the binder's sheet, the destination of the copy.
	 */
	public static int copyStyle(Document2 doc, int listIndex, DocumentMetadata object) {
		if (listIndex < 0) {
			return -1;
		}
		DoorsSheet auxSheet = doc.getAuxSheet();
        int dstID = auxSheet.getID();
		DoorsSheet srcSheet = object.getClipBinder().getSheet(dstID);
		BulletCellObject listDataOrg = (BulletCellObject) ElementUtil.getObject(auxSheet, 52, listIndex);
		
        // As in the static copy, non-word documents always get a fresh row in the binder even when
        // a row with the same list id exists.
        boolean removeNonList = !TextControl.isWordType(doc.getContentType());
        int listID = searchListID(srcSheet, listDataOrg);
        int bulletIndex = listDataOrg.getLinkedListIndex();
        
        boolean isPaste = listID == -1 || removeNonList;
		if (isPaste) {
			listID = AttrUtil.copyObject(auxSheet, 52, listIndex,
	        		object.getClipBinder(), 52, -1, 0);
			
			STAttrStyleManager srcAsm = (WPStyleManager) doc.getAttributeStyleManager();
			int lsettingCount = listDataOrg.isSingleLevel() ? 1 : 9;
			SharedAttrLib dstStyleLib = srcSheet.getParent().getSharedAttrLib();
			// Each copied level is cloned and stored in the binder row; a linked style is not kept
			// as an index, because indexes do not carry across documents, but as a name plus an
			// entry in the binder's shared attribute library that pasteStyle reads back.
			for (int i = 0; i < lsettingCount; i++) {
				int columnIndex = 53 + i;
				ListLevel listLevel = (ListLevel) ((ListLevel) AttrUtil.copyObject(
						auxSheet.getCellObject(columnIndex, listIndex), auxSheet, -1, srcSheet, -1, 0)).clone();
    			srcSheet.modifyCellObject(columnIndex, listID, listLevel);
				//对链接的样式进行处理, 按照名称保存
	            int styleIndex = listLevel.getStyleIndex();
	            if (styleIndex >= 0) {
	            	String name = styleIndex >= 0 ? srcAsm.getStyleName(styleIndex) : null;
	            	// The entry is added under the same key that pasteStyle passes to getEntry
	            	// when it turns the library index back into a style name.
	            	int dstStyleIndex = dstStyleLib.addEntry(name, 536870966);
	            	listLevel.setStyleIndex(-1);
	            	listLevel.setStyleName(name);
	            	listLevel.setStyleLibIndex(dstStyleIndex);
	            }
			}
		}
		// In word documents a linked list is carried along: found in the binder by list id or
		// copied with its levels, and the copied list is re-pointed to that row.
		if (!removeNonList && bulletIndex >= 0) {
			BulletCellObject randomList = (BulletCellObject) ElementUtil.getObject(
					srcSheet, 52, listID);
			BulletCellObject bullet = (BulletCellObject) ElementUtil.getObject(auxSheet, 52, bulletIndex);
			int newListID = searchListID(srcSheet, bullet);
			if (newListID == -1) {
				newListID = AttrUtil.copyObject(auxSheet, 52, bulletIndex,
						object.getClipBinder(), 52, -1, 0);
				int len = bullet.isSingleLevel() ? 1 : 9;
				for (int i = 0; i < len; i++) {
					int columnIndex = 53 + i;
					srcSheet.modifyCellObject(columnIndex, newListID,
							AttrUtil.copyObject(auxSheet.getCellObject(columnIndex, bulletIndex), auxSheet, -1, srcSheet, -1, 0));
				}
			}
			randomList.setLinkedListIndex(newListID);
		}
		return listID;
	}
	
	/**
	 * 创建项目符号或者项目编号
	 * @param view
	 * @param lld BulletCellObject
	 * @param setting ListLevel[]
	 * */
	public static void createList(SimpleTextView view, BulletCellObject lld, ListLevel[] setting, boolean create, int listId, ListSelectionProperty selectedProperty) {
		// When text objects such as shapes are selected in a document that is not special PG or SS
		// text, the list is created inside those objects; otherwise it goes onto the selected text
		// areas through the document's list handler.
		ShapeObject[] shapes = ShapeHelper.expandObjects(view.getActionManager().getMeditor(view).getSelectedObjects(2));
    	if(SelectionOps.hasTextObject(shapes) && !BNUtility.isPG_SSText(view.getDocument().getContentType())) {
    		BNUtility.createListSelectTextObject(view, shapes, lld, setting, create, listId);
    	} else {
    		long[] areas = view.getSelectionArray2();
    		ListHandler listHandler = ((ListHandler) view.getDocument().getHandler(5));
    		listHandler.createList(view, areas, lld, setting, create, listId, selectedProperty);
    	}
	}
	
	/**
	 * Writes the list row listId and a level onto every paragraph of every selected area, then
	 * renumbers all lists that were involved. areas holds the area count in slot 0 and then a
	 * start/end pair per area at slots 2i and 2i+1, for i from 1 to the count.
	 */
	private void createList(long[] areas, ListSelectionProperty p, BulletCellObject lld, ListLevel[] setting, int listId, boolean create, int saveTo) {
		// Several selection getters here are called only for their values, which are discarded.
		p.isNumberOrOutlineList();
		boolean isHidden = p.isHidden();
		boolean isOutlineLevel = p.isOutlineLevel();
		byte outlineLevel;
		if (!isHidden) {
			if (isOutlineLevel) {
				p.getListIndex();
			}
			// A visible selection supplies one level for all paragraphs; a hidden one uses -1,
			// meaning each paragraph keeps its own level.
			outlineLevel = p.getListLevel();
		} else {
			outlineLevel = -1;
		}
		//如果是Bullet添加Outline级数，那么当做Bullet处理
		boolean isChangeOutlineToBullet = lld.getListKind() == 0;
		if (isChangeOutlineToBullet) {
			outlineLevel = -1;
		}
		// Collects the new list, each paragraph's former list and that list's linked list, so
		// numbering is redone for both the lists paragraphs join and those they leave.
		ArrayList<Integer> rootIndexes = new ArrayList<Integer>();
		SolidLinkUtils.addUniqueIndex(rootIndexes, listId);

		long[] secondAreas;
		secondAreas = resetSelectRange(doc, areas);
		// The addListUpdateEdit call with true is made before the attribute changes and the one
		// with false after renumbering; both get the same merged start offsets and the same
		// rootIndexes list.
		BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, true, true);
		long firstEndOffset = doc.getAreaEndOffset(areas[2]);

		try {
			isListChangeUpdate = true;
			for (int i = 1, len = (int) areas[0]; i <= len; i++) {
				long startOffset = areas[2 * i];
				long endOffset = i == 1 ? firstEndOffset : doc.getAreaEndOffset(startOffset);
				// Each area ends at the earlier of its area end and the selection end; for a
				// caret, where start equals end, the range is widened by one so the paragraph
				// holding the caret is still processed, e.g. caret at 100 gives [100, 101).
				endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
				if (startOffset == endOffset)
					endOffset++;

				ElementCursor cursor = startOffset < 0L ? null : doc.getParagraphPath(startOffset);
				ElementCursor savedPath = cursor;
				while (cursor != null) {
					Element2 paragraph = cursor.getCurrent();
					if (paragraph == null) {
						break;
					}

					long offset = cursor.getStartOffset3();
					if (offset >= endOffset) {
						break;
					}

					// The cursor is moved on before the paragraph is changed, and savedPath keeps
					// the last non-null cursor for recycling.
					cursor = cursor.next();
					if (cursor != null) {
						savedPath = cursor;
					}

					int bnIndex = asm.getShowBNIndex(paragraph);
					SolidLinkUtils.addUniqueIndex(rootIndexes, bnIndex);
					BulletCellObject bullet = (BulletCellObject) ElementUtil.getObject(
							doc.getAuxSheet(), 52, bnIndex);
					if (bullet != null) {
						SolidLinkUtils.addUniqueIndex(rootIndexes, bullet.getLinkedListIndex());
					}
					// The selection's level wins over the paragraph's; a negative level, or any
					// level in a special PG document, becomes 0.
					byte bnLevel = outlineLevel >= 0 ? outlineLevel : asm.getBNLevel(paragraph);
					bnLevel = isSpecialPG || bnLevel < 0 ? 0 : bnLevel;
					// The paragraph's last character is left out of the attribute range, with a
					// minimum of one character for an empty paragraph.
					long charCount = Math.max(1L, paragraph.getLength(doc) - 1L);
					ESimpleAttributeSet aset = new ESimpleAttributeSet();
					asm.setHideBulletNumber(aset, false);
					// When the level is linked to a style and the paragraph is already based on
					// it, the list and level are set directly; otherwise the style is applied and
					// the paragraph's own list index and level are set to Integer.MIN_VALUE and
					// -1, so the list comes from the style, which dealListLinkStyle updates with
					// this list and level.
					int basedStyle = setting[bnLevel].getStyleIndex();
					if (basedStyle > -1) {
						if (asm.getBasedStyle(paragraph) == basedStyle) {
							asm.setBNIndex(aset, listId);
							asm.setBNLevel(aset, bnLevel);
						} else {
							doc.setParagraphStyle(offset, charCount, basedStyle);
							asm.setBNIndex(aset, Integer.MIN_VALUE);
							asm.setBNLevel(aset, (byte) -1);
						}
					} else {
						// 更新列表关联样式中的其他属性
						asm.setBNIndex(aset, listId);
						asm.setBNLevel(aset, bnLevel);
						if (!isSpecialPG) {
							// Besides the list attributes, the paragraph's own indents are
							// overwritten and its type-6 tabs are removed relative to the level's
							// tab indent.
							updateListParaAttr(paragraph, aset, (setting[bnLevel]).getTabIndent());
						}
					}
					doc.setParagraphAttributes(offset, charCount, aset);
				}
				ElementCursor.recycle(savedPath);
			}
		} finally {
			isListChangeUpdate = false;
		}

		// Renumbering starts from every area start; updateBNSequence merges starts that share an
		// area.
		int areaCount = (int) areas[0];
		long[] rangeStarts = new long[areaCount];
		for (int i = 1; i <= areaCount; i++) {
			rangeStarts[i - 1] = areas[2 * i];
		}
		updateBNSequence(rootIndexes, false, rangeStarts, true);
		BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, false, true);
	}
	
	/**
	 * 生成一个新列表设置
     * @param doc 当前文档
     * @param lid 当前段落列表数据
     * @param levels 列表下各项目的配置数据
	 * */
	public static int createListID(Document2 doc, BulletCellObject lid,
            ListLevel[] levels) {
        return ((ListHandler) doc.getHandler(5)).createListID(
                lid, levels);
    }
	
	/**
     * 为指定在需要被保存的列表上生成一个新ID号
     * @param doc 目标文档
     * @param listId 需要保存列表的具体列
     * @param lld 需要保存的列表数据
     * @param bulletList 需要保存的列表等级内容
     */
    public static void createListID(Document2 doc, int listId, BulletCellObject lld, ListLevel[] bulletList) {
        DoorsSheet auxSheet = doc.getAuxSheet();
        int columnCount = ElementUtil.getColumnCount(auxSheet, 52);
        Random random = new Random();
        int randomID = random.nextInt();
        for (int i = 0; i < columnCount; i++) {
            Object e = ElementUtil.getObject(auxSheet, 52, i);
            if (e != null && randomID == ((BulletCellObject) e).getListId()) {
                randomID = random.nextInt();
                i = 0;
            }
        }
        lld.setListId(randomID);
        BNUtility.saveListData(doc, listId, lld, bulletList);
    }
    
    /**
     * 设置一个新ID号
     * @param xls 目标sheet表
     * @param lld 需要保存的列表数据
     */
    public static void createListID(DoorsSheet xls, BulletCellObject lld) {
        int columnCount = ElementUtil.getColumnCount(xls, 52);
        Random random = new Random();
        int randomID = random.nextInt();
        for (int i = 0; i < columnCount; i++) {
            Object e = ElementUtil.getObject(xls, 52, i);
            if (e != null && randomID == ((BulletCellObject) e).getListId()) {
                randomID = random.nextInt();
                i = 0;
            }
        }
        lld.setListId(randomID);
    }

	/**
     * 为列表生成一个新ID号并保存到末尾列，不产生撤销编辑
     * @param doc 目标文档
     * @param lid 需要保存的列表数据
     * @param levels 需要保存的列表等级内容
     */
    public static int createListID_Temp(Document2 doc, BulletCellObject lid,
            ListLevel[] levels) {
        // Appends the list after the last used column without firing an undo edit and without
        // checking the random id against existing lists; returns the column it used.
        int columnCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 52);
        lid.setListId(new Random().nextInt());
        BNUtility.saveListData(doc, columnCount, lid, levels);
        return columnCount;
    }
    
    /**
     * Expands one level template into the full level array for a number or bullet list and hands
     * it to the instance createList. It decides whether the selected list is reused (create on a
     * list of the same type), converted (its levels kept with one level replaced), or rebuilt from
     * defaults; revision recording is off during the work and restored at the end. Number format
     * 23 maps to list type 1, which the code later treats as bullet; every other format maps to
     * type 2.
     */
    protected static void createNumberList(SimpleTextView view, long[] areas, ListLevel setting, boolean create, int listId, ListHandler listHandler, ListSelectionProperty selectedProperty, int codepage, boolean isAll) {
		Document2 doc = view.getDocument();
		//修订内容
		RevisionAttrHandler tracker = ((WPDocument)doc).getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);
		int listType;
    	if (setting.getNumberFormat() == 23) {
    		listType = 1;
    	} else {
    		listType = 2;
    	}
    	// The selection's previous list type is kept before it is overwritten, because reuse needs
    	// to compare old and new types.
    	int old = selectedProperty.getListType();
    	selectedProperty.setListType(listType);
    	boolean isOutlineLevel = selectedProperty.isOutlineLevel();
    	byte bnLevel = selectedProperty.getListLevel();
    	boolean createInheritList = selectedProperty.isInheritList();
    	int bnIndex = selectedProperty.getListIndex();
    	boolean isConvertList = isOutlineLevel && !selectedProperty.isHidden()
				&& !selectedProperty.isMultiLevel();
    	
    	ListLevel[] oldLevels;
    	BulletCellObject lld;
    	boolean inherited;
    	int count;
    	if (bnIndex > -1) {
			BulletCellObject lsd = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
			count = lsd.isSingleLevel() ? 1 : 9;
			oldLevels = new ListLevel[count];
			for (int i = 0; i < count; i++) {
				oldLevels[i] = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnIndex);
			}
			
			// The template keeps the existing level's number position and shifts text indent and
			// tab position by the same difference. For example, an old number position of 360 and
			// a new one of 720 with text position 1080 give a text indent of 720, and the tab
			// moves back by 360.
			int oldNumberPosition = oldLevels[bnLevel].getNumberPosition();
			int newNumberPosition = setting.getNumberPosition();
			setting.setNumberPosition(oldNumberPosition);
			setting.setTextIndent(setting.getTextPosition() + oldNumberPosition - newNumberPosition);
			setting.setTabPosition(setting.getTabPosition() + oldNumberPosition - newNumberPosition);
			// Creating over a list of the same type clones that list's root, unlinks the clone and
			// keeps the selected index, so its levels are reused and nothing is rebuilt.
			if (create && old == listType) {
				lld = (BulletCellObject) lsd.clone();
            	lld.setLinkedListIndex(-1);
            	lld.setLinked(false);
				selectedProperty.setListIndex(bnIndex);
				inherited = true;
				createInheritList = true;
				isConvertList = true;
			} else {
				lld = new BulletCellObject();
				if (isConvertList) {
					lld.setListKind(lsd.getListKind());
				}
				inherited = false;
			}
		} else {
			lld = new BulletCellObject();
			inherited = false;
			count = 9;
			oldLevels = null;
		}
    	
		ListLevel[] newLevels = new ListLevel[count];
		boolean force2Set;
		switch (listType) {
		case 2 : 
			// Switching from type 1 to type 2 on an inherited list rebuilds all levels from the
			// template with the selection's indent converted to twips.
			if (old == 1 && createInheritList) {
				int indent = Units.toTwips(selectedProperty.getIndent());
				newLevels = TextAttrUtil.createLevels((WPStyleManager) doc.getAttributeStyleManager(), listType, setting, indent);
				force2Set = true;
			} else if (isConvertList) {
				for (int i = 0; i < count; i++) {
					newLevels[i] = (ListLevel) oldLevels[i].clone();
				}
				if (!inherited) {
					newLevels[bnLevel] = setting;
				}
				if (bnLevel != 0) {
                    BNUtility.changeListLevel(newLevels[bnLevel], (byte) 0, bnLevel);
                    newLevels[bnLevel].setLevelRestart(bnLevel != 0);
                    newLevels[bnLevel].setLevel(bnLevel);
                }
				force2Set = false;
			} else {
				// A fresh list is built from the template; the selection's indent in twips is
				// added to the number, text and tab positions of every level, except when the
				// template matches level 0 and the selection is an outline level.
				newLevels = TextAttrUtil.createLevels((WPStyleManager) doc.getAttributeStyleManager(), listType, (ListLevel) setting.clone(), 0);
				int indentShift = Units.toTwips(selectedProperty.getIndent());
				boolean setBlankPrefix = setting.isSameFormat(newLevels[0], false);
				if (indentShift != 0 && (!setBlankPrefix || !isOutlineLevel)) {
					for (int i = 0; i < newLevels.length; i++) {
						newLevels[i].setNumberPosition(newLevels[i].getNumberPosition() + indentShift);
						newLevels[i].setTextIndent(newLevels[i].getTextPosition() + indentShift);
						newLevels[i].setTabPosition(newLevels[i].getTabPosition() + indentShift);
					}
				}
				force2Set = true;
			}
			break;
		case 1 :
			if (isConvertList) {
				for (int i = 0; i < count; i++) {
					newLevels[i] = (ListLevel) oldLevels[i].clone();
				}
				if (!inherited) {
					newLevels[bnLevel] = setting;
				}
				force2Set = false;
			} else {
				newLevels = TextAttrUtil.createLevels((WPStyleManager) doc.getAttributeStyleManager(), listType, (ListLevel) setting.clone(), 0);
				int indentShift = Units.toTwips(selectedProperty.getIndent());
				boolean setBlankPrefix = setting.isSameFormat(newLevels[0], false);
				if (indentShift != 0 && (!setBlankPrefix || !isOutlineLevel)) {
					for (int i = 0; i < newLevels.length; i++) {
						newLevels[i].setNumberPosition(newLevels[i].getNumberPosition() + indentShift);
						newLevels[i].setTextIndent(newLevels[i].getTextPosition() + indentShift);
						newLevels[i].setTabPosition(newLevels[i].getTabPosition() + indentShift);
					}
				}
				force2Set = true;
			}
			break;
		default:
			force2Set = true;
			break;
		}
		// Any array length other than 9 marks the list as single-level.
		lld.setSingleLevel(newLevels.length != 9);
		// Rebuilt lists get list kind 4; converted lists keep the kind chosen earlier.
		if (force2Set) {
			lld.setListKind((byte) 4);
		}
		boolean isBullet = listType == 1;
		// The handler remembers a copy of the template as the last bullet or number setting, which
		// its getters return later.
		if (isBullet) {
			listHandler.setBulletSetting(setting);
		} else {
			listHandler.setNumberSetting(setting);
		}
		
		// With isAll the template, after its linked style is updated, is also saved in the style
		// manager as the last setting for this codepage and list kind.
		if (isAll) {
			ListLevel savedSetting = (ListLevel) setting.clone();
			ListUtil.updateLevelStyle((WPStyleManager) doc.getAttributeStyleManager(), savedSetting);
			ListUtil.saveLastSetting((WPStyleManager) doc.getAttributeStyleManager(), isBullet, listHandler.isSpecialPG, codepage, savedSetting);
		}
		// The ListDataEdit is queued before any paragraph changes so undo can restore the
		// remembered setting.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, listType));
		}
		
		listHandler.createList(view, areas, lld, newLevels, create, listId, selectedProperty);

		tracker.setRecordAttr(isRecordAttr);
	}
    
    /**
     * Builds an outline list (kind 0) from the given levels and applies it; creating over a
     * selected outline list clones that list and copies its stored levels into the caller's
     * setting array, so the existing list's levels are reused. Because kind 0 makes each paragraph
     * keep its own level, the outline depths already in the text are kept.
     */
    protected static void createOutlineList(SimpleTextView view, long[] areas, ListLevel[] setting, boolean create, int listId, ListHandler listHandler, ListSelectionProperty selectedProperty, int codepage, boolean isAll) {
		Document2 doc = view.getDocument();
		//修订内容
		RevisionAttrHandler tracker = ((WPDocument)doc).getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);
		
		int oldListType = selectedProperty.getListType();
		
		selectedProperty.setListType(3);
    	int bnIndex = selectedProperty.getListIndex();
    	int levelCount = setting.length;
    	
    	BulletCellObject lld;
    	if (bnIndex > -1) {
    		BulletCellObject lsd = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
    		levelCount = lsd.isSingleLevel() ? 1 : 9;
    		
    		boolean mergeSelectedList = create && oldListType == 3;
			if (mergeSelectedList) {
				lld = (BulletCellObject) lsd.clone();
	        	lld.setLinkedListIndex(-1);
	        	lld.setLinked(false);
				selectedProperty.setListIndex(bnIndex);
				for (int i = 0; i < levelCount; i++) {
					setting[i] = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnIndex);
				}
			} else {
				lld = new BulletCellObject();
			}
    	} else {
    		lld = new BulletCellObject();
    	}
    	
		// Single-level follows the selected list's level count when one is selected; otherwise it
		// follows the length of setting.
		lld.setSingleLevel(levelCount != 9);
		lld.setListKind((byte) 0);
		
		listHandler.setOutlineSetting(setting);
		
		if (isAll) {
			ListUtil.saveOutlineSetting((WPStyleManager) doc.getAttributeStyleManager(), codepage, setting);
		}
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, 3));
		}
		listHandler.createList(view, areas, lld, setting, create, listId, selectedProperty);

		tracker.setRecordAttr(isRecordAttr);
	}
    
    /**
     * Makes a pasted level's font attributes stand alone: the color stored as attribute -7 is
     * resolved through the clipboard color scheme and written as an RGB value under -303, and -58
     * is derived when absent. When both 107 and 106 are present, -58 ends as 0, because the check
     * for 106 runs last.
     */
    protected static void dealPasteListFont(ColorScheme scheme,
			ListLevel listLevel) {
		if (listLevel == null)
			return;

		short[] cs = listLevel.getFontAttrs();
		if (scheme != null && AttributeUtil.hasAttr(cs, -7)) {
			Color tempColor = scheme.getOriginalValue(ShortTableSearch.findValue(cs, -7));
			cs = AttributeUtil.removeAttr(cs, -7);
			if (tempColor != null) {
				cs = AttributeUtil.setAttr(cs, -303, tempColor.getRGB());
			}
		}
		if (!AttributeUtil.hasAttr(cs, -58)) {
			if (AttributeUtil.hasAttr(cs, 107)) {
				cs = AttributeUtil.setAttr(cs, -58, 1);
			}
			if (AttributeUtil.hasAttr(cs, 106)) {
				cs = AttributeUtil.setAttr(cs, -58, 0);
			}
		}
		listLevel.setFontAttrs(cs);
	}
    
    /**
     * Instead of changing the paragraph's level, shifts every level of the whole list by 21
     * converted to twips, outward when isBulletList is false and inward when it is true, and
     * records both states for undo. The inward shift stops when the left indent would drop below
     * 0, the outward shift when the remaining line width is 21 or less.
     */
    private void demoteList(SimpleTextView view, int bnIndex, long offset, boolean isBulletList) {
    	Element2 first = doc.getParagraph(offset);
		if (first == null) {
			return;
		}
		BulletCellObject lsdOld = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
		int lsettingCount = lsdOld.isSingleLevel() ? 1 : 9;
		ListLevel[] levels = new ListLevel[lsettingCount];
		//获取原设置
		for (int i = 0; i < lsettingCount; i++) {
			levels[i] = (ListLevel) ((ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnIndex)).clone();
		}
		byte oldBnLevel = asm.getBNLevel(first);
		//获取当前段落左缩进
		boolean isSeted = AttributeUtil.hasAttribute(first, -327, doc);
		float left;
		if (isSeted) {
			left = BNUtility.getParaLeftIndent(doc, asm, first);
		} else {
			left = -1.0f;
		}
		boolean isNoneDefined = (isSeted && left >= 0.0f)
				|| (!isSeted && left == -1.0f);
		if (isNoneDefined) {
			left = Math.min(levels[oldBnLevel].getLeftIndent(), levels[oldBnLevel].getHangingIndent());
		}
		
		float change = 21.0f;
		boolean canChange = true;
		if (!isBulletList) {
			float paraFirstIndent = BNUtility.getParaFirstIndent(doc, asm, first);
			// A zero first-line indent falls back to the distance between the level's left and
			// hanging indents.
			if (paraFirstIndent == 0) {
				paraFirstIndent = Math.abs(levels[oldBnLevel].getLeftIndent()
						- levels[oldBnLevel].getHangingIndent());
			}
			//获取当前节的有效宽度
			Element2 section = doc.getSection(BorderAttrUtil.getSectionOffset(view, offset));
			// Remaining width is the paper width minus both margins, the left indent, the right
			// indent and the first-line indent; for example 595 - 90 - 90 - 36 - 0 - 20 = 359,
			// which is more than 21, so the shift is allowed.
			float maxWidth = asm.getPaperWidth(asm.getSectionPaper(section));
			maxWidth -= asm.getLeftMargin(asm.getSectionMargin(section));
			maxWidth -= asm.getRightMargin(asm.getSectionMargin(section));
			maxWidth -= left;
			maxWidth -= asm.getParaRightIndent(first);
			maxWidth -= paraFirstIndent;

			//超过可用宽度时不再缩进
			if (21.0f >= maxWidth) {
				canChange = false;
			}
		} else {
			change = -21.0f;
			if (left + change < 0.0f) {
				canChange = false;
			}
		}
		if (!canChange) {
			return;
		}

		int changeValue = Units.toTwips(change);
		BulletCellObject lsdNew = (BulletCellObject) lsdOld.clone();
		ListLevel[] newLevels = new ListLevel[lsettingCount];
		// Every level moves by the same amount, so the list keeps its shape; the new levels are
		// written straight into the aux sheet.
		for (int i = 0; i < lsettingCount; i++) {
			newLevels[i] = (ListLevel) levels[i].clone();
			newLevels[i].setNumberPosition(newLevels[i].getNumberPosition() + changeValue);
			newLevels[i].setTextIndent(newLevels[i].getTextPosition() + changeValue);
			newLevels[i].setTabPosition(newLevels[i].getTabPosition() + changeValue);
			ElementUtil.setObject(doc, doc.getAuxSheet(), i + 53, bnIndex, newLevels[i]);
		}
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ChangeListEdit(this, bnIndex,
					lsdOld, levels, lsdNew, newLevels));
		}
		// Marks the whole document as changed in style so every paragraph of the list is laid out
		// again with the new positions.
		doc.styleChanged(0L, doc.getLength(0L));
    }
    
    /**
     * Moves each listed paragraph one level: isBulletList true raises it by one (level 2 becomes
     * 1, level 0 stays), false lowers it by one (level 2 becomes 3, level 8 of a nine-level list
     * stays). Revision recording is off during the change and renumbering runs afterwards without
     * firing change events.
     */
    private void demoteListLevel(int bnIndex, long[] areas, boolean isBulletList) {
		RevisionAttrHandler tracker = ((WPDocument) doc).getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);

		ArrayList<Integer> rootIndexes = new ArrayList<Integer>();
		int levelChange = -1;
		if (!isBulletList)
			levelChange = 1;
		 
		long[] secondAreas = resetSelectRange(doc, areas);
		// rootIndexes is still empty when the opening edit is queued; the list index is added
		// inside the try block.
		BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, true, false);

		try {
			isListChangeUpdate = true;
			rootIndexes.add(bnIndex);
			
			BulletCellObject lsd = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
			int lsettingCount = lsd.isSingleLevel() ? 1 : 9;
			ListLevel[] levels = new ListLevel[lsettingCount];
			//获取原设置
			for (int i = 0; i < lsettingCount; i++) {
				levels[i] = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnIndex);
			}
			for (int i = 1, len = (int) areas[0]; i <= len; i++) {
				long startOffset = areas[2 * i];
				long endOffset = doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
				if (startOffset == endOffset)
					endOffset++;
				
				ElementCursor cursor = startOffset < 0L ? null
						: doc.getParagraphPath(startOffset);
				ElementCursor savedPath = cursor;
				while (cursor != null) {
					Element2 paragraph = cursor.getCurrent();
					if (paragraph == null) {
						break;
					}
					long paraStart = cursor.getStartOffset3();
					if (paraStart >= endOffset) {
						break;
					}
					// Paragraphs at the edge of the allowed range, or with no level, are passed
					// over without change.
					int bnLevel = asm.getBNLevel(paragraph);
					if ((isBulletList && bnLevel > 0)
							|| (!isBulletList && bnLevel < lsettingCount - 1)) {
						long charCount = Math.max(1L, paragraph.getLength(doc) - 1L);
						ESimpleAttributeSet aset = new ESimpleAttributeSet();
						byte newLevel = (byte) (bnLevel + levelChange);
						int basedStyle = levels[newLevel].getStyleIndex();
						if (basedStyle > -1) {
							if (asm.getBasedStyle(paragraph) == basedStyle) {
								asm.setBNIndex(aset, bnIndex);
								asm.setBNLevel(aset, newLevel);
							} else {
								doc.setParagraphStyle(paraStart, charCount, basedStyle);
								asm.setBNIndex(aset, Integer.MIN_VALUE);
								asm.setBNLevel(aset, (byte) -1);
							}
						} else {
							// 更新列表关联样式中的其他属性
							asm.setBNIndex(aset, bnIndex);
							asm.setBNLevel(aset, newLevel);
							if (!isSpecialPG) {
								updateListParaAttr(paragraph, aset,
										(levels[newLevel]).getTabIndent());
							}
						}
						doc.setParagraphAttributes(paraStart, charCount, aset);
					}
					// Unlike the other loops, the cursor is moved on after the paragraph is
					// processed.
					cursor = cursor.next();
					if (cursor != null) {
						savedPath = cursor;
					}
				}
				ElementCursor.recycle(savedPath);
			}
		} finally {
			isListChangeUpdate = false;
		}
		// isAbandom is false here, so updateBNSequence fires no ChangeEvent for these areas.
		updateBNSequence(rootIndexes, false, secondAreas, false);
		BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, false, false);

		tracker.setRecordAttr(isRecordAttr);
    }
    
    /**
     * 找到存放项目符号信息的列
     */
    private static int getColSaveList(DoorsSheet auxSheet) {
        int lastRow = ElementUtil.getColumnCount(auxSheet, 52);
        for (int row = 0; row < lastRow; row++) {
            if (ElementUtil.getObject(auxSheet, 52, row) == null) {
                return row;
            }
        }
        return lastRow;
    }
	
	//获取列表的各级设置，并缓存到哈希表中
    private ListLevel[] getListDataInHashtable(Hashtable hashtable,
			int bnIndex) {
    	Object listData = hashtable.get(bnIndex);
        if (listData != null) {
            return (ListLevel[]) listData;
        }
        Object root = ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
        int lsettingCount = ((BulletCellObject) root).isSingleLevel() ? 1 : 9;
        ListLevel[] levels = new ListLevel[lsettingCount];
        for (int i = 0; i < lsettingCount; i++) {
            levels[i] = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnIndex);
        }
        hashtable.put(bnIndex, levels);
        return levels;
	}
    
    /**
	 * 起始段落前的列表中，获取当前段所在列表的序列值
	 */
	private int[] getSequence(BulletCellObject lsd, int listID,
			byte bnLevelOld, int isNeedReStart, long[] curSecOffset) {
		if (curSecOffset[0] == curSecOffset[1]) {
			return null;
		}
		ElementCursor path = curSecOffset[1] < 0L ? null : doc.getParagraphPath(curSecOffset[1]);
		if (path == null) {
			return null;
		}
		ElementCursor c = path;
		boolean isTextArea = false;
		try {
			// When the position has no element, the search starts one paragraph earlier and that
			// paragraph is included in the search.
			if (path.getCurrent() == null) {
				ElementCursor previous = path.previous();
				if (previous != null) {
					c = previous;
				}
				if (previous.getCurrent() == null) {
					return null;
				}
				path = previous;
				isTextArea = true;
			}

			long pathOffset = path.getStartOffset3();
			if (curSecOffset[0] == pathOffset) {
				return null;
			}
			long bOffset = curSecOffset[1] - 1;
			Element2 start = null;
			// When the position is itself a paragraph start, that paragraph is left out and the
			// search begins with the one before it; start then supplies the end offset for each
			// earlier paragraph.
			if (!isTextArea && curSecOffset[1] - 1 < path.getStartOffset3()) {
				start = path.getCurrent();
				path = path.previous();
				if (path != null)
					c = path;
			}
			while (path != null) {
				if (bOffset < curSecOffset[0]) {
					return null;
				}
				Element2 e = path.getCurrent();
				if (e == null) {
					return new int[9];
				}
				bOffset = path.getStartOffset3();
				long eOffset = start == null ? e.getEndOffset(doc) : start
						.getStartOffset(doc);
				path = path.previous();
				if (path != null)
					c = path;
				int bnIndex = asm.getShowBNIndex(e);
				int bnState = BNUtility.isSameList(doc, bnIndex,
						lsd, listID);
				// A result of 2 from BNUtility.isSameList yields an all-zero sequence; paragraphs
				// whose numbering isIgoreListNum reports as 0 are skipped.
				if (bnState > 0) {
					if (BNUtility.isIgoreListNum(doc, e, bOffset, eOffset) == 0) {
						continue;
					}
					if (bnState == 2) {
						return new int[9];
					}
					byte bnLevel = asm.getBNLevel(e);
					int[] msttings = asm.getParaListSequences(e, bnLevel);
					if (msttings == null) {
						continue;
					}
					if (bnLevel >= bnLevelOld) {
						int[] results = msttings.clone();
						results[bnLevelOld]++;
						//如果是更低级别的列表，其后各级序列清零
						if (bnLevel > bnLevelOld) {
							for (int i = bnLevelOld + 1; i < 9; i++) {
								results[i] = 0;
							}
						}
						return results;
					}
					if (bnLevel >= 0) {
						msttings = asm.getParaListSequences(e, bnLevel);
						return msttings == null ? new int[9]
								: msttings.clone();
					}
				}
				start = e;
			}
		} finally {
			ElementCursor.recycle(c);
		}
		return null;
	}
	
	/**
	 * Records in the clip info the rows of all lists in the copied range and returns true if any
	 * exist; nothing is recorded for content types 15, 16 or 17, while drawing is enabled, or
	 * unless the range is in a table or changes paragraphs.
	 */
	private static boolean hasListCopy(Document2 doc, long offset, long len,
			DocumentMetadata obj) {
		int docType = doc.getContentType();
		if (docType != 15 && docType != 16 && docType != 17
				&& (TableCellUtil.isInTable(doc, offset) || BNUtility.isChangeParagraph(doc, offset, len))
				&& !PGRenderUtils.drawingEnabled) {
			long[] areas = new long[] { 1L, 0L, offset, offset + len };
			int[] listIds = BNUtility.getCopyListIndex(doc, areas);
			if (listIds != null && listIds.length >= 1) {
				((WPClipItemInfo)obj).listIndex = listIds;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Decides whether an insertion touches paragraph structure. A range that ends inside the
	 * paragraph at its start counts only when it spans exactly one paragraph, offset at its start
	 * and end on its last character, and that character is a form feed or the document is special;
	 * a range that reaches past the first paragraph's end always counts. Typing "abc" in
	 * mid-paragraph returns false, so no renumbering follows.
	 */
	private boolean isChangeParagraph(DocumentEvent e, long offset, long length) {
		boolean changed = true;
		long end = offset + length;
		Element2 element = doc.getParagraph(offset);
		if (element == null) {
			return false;
		}
		if (element.getEndOffset(doc) > end) {
			element = doc.getParagraph(end);
			if (element == null) {
				return false;
			}
			long paraStart = element.getStartOffset(doc);
			long paraEnd = element.getEndOffset(doc);
			//如果当前段落的开始索引和结束索引都在范围之内
			if (offset == paraStart && end == paraEnd - 1) {
				if (isSpecialPG || doc.getTextString(end, 1).charAt(0) == '\f') {
					return changed;
				}
			}
			return false;
		}
		return changed;
	}
	
	//在nNum中是否存在bnIndex和bnLevel都和其对应
	private int isSameList(int bnIndex, byte bnLevel, ArrayList nNum) {
		int size = nNum.size() / 5;
		int indexPos;
		int levelPos;
		for (int i = 0; i < size; i++) {
			indexPos = i * 5;
			levelPos = indexPos + 1;
			if (bnIndex == ((Integer) nNum.get(indexPos)).intValue()) {
				if (bnLevel == ((Integer) nNum.get(levelPos)).intValue()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Applies pasted lists in special documents, where each level of a source list was split into
	 * its own single-level record. The new list for a record is created only when the first
	 * paragraph needs it, cached in the record's fifth entry and added to listIds, and the
	 * paragraph is moved to level 0 of it.
	 */
	private void pasteListForSS(Document2 doc, long offset, long length, int paraState,
			ArrayList<Object> objects, ArrayList<Integer> listIds)  {
		
		byte bnLevel;
		int bnIndex;
		int listIndex = -1;
		long endOffset = offset + length;
		ElementCursor path = offset < 0 ? null : doc.getParagraphPath(offset);
		ElementCursor co = path;
		while (path != null) {
			Element2 e = path.getCurrent();
			if (e == null || path.getStartOffset3() >= endOffset) {
				break;
			}
			path = path.next();
			if (path != null) {
				co = path;
			}
			
			//获取段落数据
			ESimpleAttributeSet aset = new ESimpleAttributeSet(e, doc);
			bnIndex = asm.isHideBulletNumber(aset) ? -1
					: asm.getParaBNIndex(aset);
			bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(aset);
			if (bnLevel >= 0 && bnIndex >= 0) {
				listIndex = isSameList(bnIndex, bnLevel, objects);
				if (listIndex != -1) {
					int dataIndex = listIndex * 5;
					int listDataIndex = dataIndex + 4;
					//以存储的索引为标准
					int listDataID = ((Integer) objects.get(listDataIndex))
							.intValue();
					if (listDataID == -1) {
						BulletCellObject listData = (BulletCellObject)objects.get(dataIndex + 2);
						ListLevel[] lid = new ListLevel[] { (ListLevel) objects.get(dataIndex + 3) };
						// Records for levels other than 0 get a clone with list id 0, so
						// createListID assigns a new random id instead of returning the row of a
						// list that already has the source id.
						if (bnLevel != 0) {
							listData = (BulletCellObject)listData.clone();
							listData.setListId(0);
						}
						listDataID = createListID(doc, listData,
								lid);
						objects.set(listDataIndex, listDataID);
						listIds.add(listDataID);
					}

					aset = new ESimpleAttributeSet();
					// A paraState other than -1 replaces the per-record list row for every matched
					// paragraph.
					asm.setBNIndex(aset, paraState != -1 ? paraState
							: listDataID);
					if (bnLevel != 0) {
						asm.setBNLevel(aset, (byte) 0);
					}
					// Attributes are merged onto the element directly, and the element's attribute
					// id is replaced only when the merge produced a different one.
					int lastID = e.getAttrsID();
					int id = asm.addAttrToElement(e,
							null, aset);
					if (lastID != id) {
						e.setAttrsID(id, doc);
					}
				}
			}
		}
		ElementCursor.recycle(co);
		// Clears the style manager's attribute memory after the direct element writes.
		asm.resetAttrMemory();
	}
	
	/**
	 * 1、比较ID号，如果相同说明属于同一个引用链
	 * 2、否则按样式名称或样式库索引转换为当前文档中的样式索引，并创建新的列表
	 */
	public static int pasteStyle(Document2 doc, int listID, DocumentMetadata obj, long pos, int bNStyle) {
		if (listID < 0) {
			return -1;
		}
		DoorsSheet auxSheet = doc.getAuxSheet();
		int dstID = obj.getAusSheetID();
		DoorsSheet dstAuxSheet = obj.getClipBinder().getSheet(dstID);
		SharedAttrLib dstStyleLib = dstAuxSheet.getParent().getSharedAttrLib();
		// The root and its levels are read from the clipboard sheet whose id the clip info holds.
		BulletCellObject rootData = (BulletCellObject) obj.getRootObject(dstID, 1, 52, listID);
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		int lsettingCount = rootData.isSingleLevel() ? 1 : 9;
		ListLevel[] settings = new ListLevel[lsettingCount];
		int colorSchemeIndex = obj.getColorSchemecol();
		ColorScheme colorScheme = (ColorScheme) obj.getRootObject(obj.getColorSchemeSheetID(), 1, 36, colorSchemeIndex);
		boolean removeNonList = !TextControl.isWordType(doc.getContentType());
		int index = 0;
		for (int i = 0, styleIndex; i < lsettingCount; i++) {
			settings[i] = (ListLevel) ((ListLevel) obj.getRootObject(dstID, 1, 53 + i, listID)).clone();
			styleIndex = settings[i].getStyleLibIndex();
			// A linked style is resolved by its stored name, else by its entry in the clipboard's
			// shared attribute library; only when neither exists does a single-level list take the
			// style passed as bNStyle.
			if (settings[i].getStyleName() != null) {
				index = asm.getStyleIndex(settings[i].getStyleName());
				settings[i].setStyleIndex(index);
				settings[i].setStyleName(null);
			} else if (styleIndex != -1) {
				String styleName = (String) dstStyleLib.getEntry(536870966, styleIndex);
				index = asm.getStyleIndex(styleName);
				settings[i].setStyleIndex(index);
				settings[i].setStyleLibIndex(-1);
			} else if (bNStyle != -1 && lsettingCount == 1) {
				// 只有一级的列表直接使用传入的样式
				settings[i].setStyleIndex(bNStyle);
			}
			dealPasteListFont(colorScheme, settings[i]);
		}
		//列表设置已经存在
        int newListID = BNUtility.canPasteStyle(doc, settings);
        if (newListID >= 0) {
        	return newListID;
        }
		// Despite its name, indent is the row in the document whose list id matches the pasted
		// root, or -1; in non-word documents the root and levels are always copied anew.
		int indent = searchListID(auxSheet, rootData);
		boolean isNeedPaste = indent == -1 || removeNonList;
		BulletCellObject listDataOrg;
		if (isNeedPaste) {
			//对整体样式按照引用进行clone
			listDataOrg = (BulletCellObject) AttrUtil.copyObject(rootData,
					dstAuxSheet, -1, auxSheet, -1, 0);
		} else {
			listDataOrg = (BulletCellObject) ElementUtil.getObject(auxSheet, 52, indent);
		}
		for (int i = 0; i < lsettingCount; i++) {
			if (isNeedPaste) {
				settings[i] = (ListLevel) AttrUtil.copyObject(settings[i], dstAuxSheet, -1, auxSheet, -1, 0);
			} else {
				settings[i] = (ListLevel) ElementUtil.getObject(auxSheet, 53 + i, indent);
			}
		}
		// 状态设置
		int oldListID = rootData.getLinkedListIndex();
		// Non-word documents get a flattened list: unlinked, single-level, kind 4, and list id 0
		// so createListID assigns a new random id.
		if (removeNonList) {
			listDataOrg.setLinkedListIndex(-1);
			listDataOrg.setLinked(false);
			listDataOrg.setSingleLevel(true);
			listDataOrg.setListKind((byte) 4);
		} else if (oldListID >= 0) {
			BulletCellObject ld = (BulletCellObject) obj.getRootObject(dstID, 1, 52, oldListID);
			int newIndex = searchListID(auxSheet, ld);
			if (newIndex == -1) {
				newIndex = AttrUtil.copyObject(dstAuxSheet, 52, oldListID,
						obj.getClipBinder(), 52, -1, 0);
				int len = ld.isSingleLevel() ? 1 : 9;
				for (int i = 0; i < len; i++) {
					int columnIndex = 53 + i;
					auxSheet.modifyCellObject(columnIndex, newIndex,
							AttrUtil.copyObject(dstAuxSheet.getCellObject(columnIndex, oldListID), dstAuxSheet, -1, auxSheet, -1, 0));
				}
			}
			listDataOrg.setLinkedListIndex(newIndex);
		}
		if (removeNonList) {
			listDataOrg.setListId(0);
		}
		return createListID(doc, listDataOrg, settings);
	}
	
	/**
	 * Maps a pasted paragraph's source list row to a document row and sets it in attrs. objects
	 * and listId grow together by one entry per call, so a row seen before reuses its earlier
	 * result; for source rows 3, 3, 5, pasteStyle runs for the first 3 and for 5, and the second 3
	 * reuses listId's first entry. A negative or unmatched result removes attributes -10 and -54
	 * from attrs.
	 */
	public static short[] pasteStyleList(Document2 doc, WPClipItemInfo info, int listIndex,
			short[] attrs, ArrayList<Integer> objects, ArrayList<Integer> listId,
			int pState) {
		int listAttrValue = -1;
		if (listIndex >= 0) {
			int existed = -1;
			for (int i = 0, length = objects.size(); i < length; i++) {
				if (objects.get(i).intValue() == listIndex) {
					existed = i;
					break;
				}
			}
			objects.add(Integer.valueOf(listIndex));
			if (existed == -1) {
				listAttrValue = pasteStyle(doc, listIndex, info, 0L, pState);
			} else {
				listAttrValue = listId.get(existed).intValue();
			}
		} else {
			objects.add(Integer.valueOf(-1));
		}
		//在新增加的对象中存放复制索引
		listId.add(Integer.valueOf(listAttrValue));
		//改变段落的列表索引
		if (listAttrValue >= 0) {
			attrs = AttributeUtil.setAttr(attrs, -10, listAttrValue);
		} else {
			attrs = AttributeUtil.removeAttr(AttributeUtil.removeAttr(attrs, -10), -54);
		}
		return attrs;
	}
	
	public static void removeListNode(Document2 doc, long offset, long length) {
		ListHandler listHandler = (ListHandler) doc.getHandler(5);
		// Builds a one-area array in the format removeListNode reads: area count 1, then start and
		// end at slots 2 and 3.
		long[] areas = new long[] { 1L, 0L, offset, length};
		listHandler.removeListNode(areas, true);
	}
	
	/**
	 * 删除项目符号或者项目编号
	 * @param view
	 * */
	public static void removeListNode(SimpleTextView view) {
    	// After list removal in text areas, the remembered bullet, number and outline settings are
    	// cleared, so the getters fall back to defaults.
    	ShapeObject[] shapes = ShapeHelper.expandObjects(view.getActionManager().getMeditor(view).getSelectedObjects(2));
    	if(SelectionOps.hasTextObject(shapes) && !BNUtility.isPG_SSText(view.getDocument().getContentType())) {
    		BNUtility.removeListSelectTextObject(view, shapes);
    	} else {
    		ListHandler listHandler = (ListHandler) view.getDocument().getHandler(5);
    		listHandler.removeListNode(view.getSelectionArray2(), true);
    		listHandler.setBulletSetting(null);
    		listHandler.setNumberSetting(null);
    		listHandler.setOutlineSetting(null);
    	}
	}
	
	/**
	 * 得到各选中区域的起始位置
	 * @param doc 文档
	 * @param areas 起始区域集合
	 * @return long[]
	 * */
	protected static long[] resetSelectRange(Document2 doc, long[] areas) {
		int areaCount = (int) areas[0];
		long[] rangeStarts = new long[areaCount];
		for (int i = 1; i <= areaCount; i++) {
			rangeStarts[i - 1] = areas[2 * i];
		}
		return resetUpdateRange(doc, rangeStarts);
	}
	
	/**
	 * 重置起始区域为对应区域的结束位置
	 * */
	protected static long[] resetSelectRangeEnd(Document2 doc, long[] areas) {
		int areaCount = (int) areas[0];
		long[] rangeEnds = new long[areaCount];
		for (int i = 1; i <= areaCount; i++) {
			//获取区域的结束值
			rangeEnds[i - 1] = Math.min(doc.getAreaEndOffset(areas[2 * i]), areas[2 * i + 1]);
		}
		return resetUpdateRange(doc, rangeEnds);
	}
	
	/**
	 * 合并处于同一区域的起始位置，取其中的最小值
	 * */
	protected static long[] resetUpdateRange(Document2 doc, long[] areas) {
		long[] reset = areas;
		int length = areas.length;
		if (length <= 1) {
			return reset;
		}
		ArrayList<Long> otherAreas = new ArrayList<Long>();
		int postA = -1, postB = -1;
		long offset;
		for (int i = 0; i < length; i++) {
			offset = doc.getAreaStartOffset(areas[i]);
			int uniq = otherAreas.size();
			boolean result = true;
			for (int j = 0; j < uniq; j++) {
				if (offset == otherAreas.get(j).longValue()) {
					result = false;
					areas[j] = Math.min(areas[j], areas[i]); 
					break;
				}
			}
			if (result) {
				areas[uniq] = areas[i];
				// These two area start offsets are compared as given, without any meaning assumed
				// for them.
				if (postA == -1 && offset == 1152921504606846976L) {
					postA = uniq;
				}
				if (postB == -1 && offset == 2305843009213693952L) {
					postB = uniq;
				}
				otherAreas.add(offset);
			}
		}
		int otherAreaLength = otherAreas.size();
		//如果都出现
		if (postA != -1 && postB != -1) {
			int indexA = doc.getSectionIndex(areas[postA]), indexB = doc
					.getSectionIndex(areas[postB]);
			// When the first one's section index is not greater, the second one's entry is
			// dropped; otherwise the first one's entry is dropped.
			if (indexA <= indexB) {
				postA = postB;
			}
		} else {
			postA = -1;
		}
		if (otherAreaLength < areas.length) {
			reset = new long[otherAreaLength - (postA == -1 ? 0 : 1)];
			for (int i = 0; i < otherAreaLength; i++) {
				// Reaching the dropped entry sets postA to 0, which then shifts every later entry
				// down one place in the result.
				if (i == postA) {
					postA = 0;
				} else {
					reset[i - (postA == 0 ? 1 : 0)] = areas[i];
				}
			}
		}
		return reset;
	}
	
	/**
	 * One-step form of getSequence that derives the sequence from the given previous paragraph
	 * only. Previous [4,2,...] at level 1 gives [5,0,...] for a level-0 item; previous at level 0
	 * with [4,...] gives [5,...]; a previous shallower item's sequence is returned unchanged.
	 * Returns null on missing input, a level outside msetting, a paragraph of another list, or no
	 * stored sequence.
	 */
	private int[] searchBufferList(Element2 e, BulletCellObject lid,
			ListLevel[] msetting, int bnIndex, byte bnLevelOld, int isNeedReStart) {
		int[] sequence = null;
		if (e == null || lid == null || msetting == null
				|| bnLevelOld >= msetting.length
				|| msetting[bnLevelOld] == null) {
			return sequence;
		}
		int listID = asm.getShowBNIndex(e);
		int bnState = BNUtility.isSameList(doc, listID, lid,
				bnIndex);
		if (bnState <= 0) {
			return sequence;
		}
		if (bnState == 2) {
			return new int[9];
		}

		byte bnLevel = asm.getBNLevel(e);
		if (bnLevel >= bnLevelOld) {
			int[] msttings = asm.getParaListSequences(e, bnLevel);
			int[] results = msttings == null ? new int[9] : msttings.clone();
			results[bnLevelOld]++;
			//如果是更低级别的列表，其后各级序列清零
			if (bnLevel > bnLevelOld) {
				for (int k = bnLevelOld + 1; k < 9; k++) {
					results[k] = 0;
				}
			}
			return results;
		}
		if (bnLevel >= 0) {
			int[] msttings = asm.getParaListSequences(e, bnLevel);
			if (msttings != null) {
				sequence = msttings.clone();
			}
		}
		return sequence;
	}
	
	/**
	 * 在列表设置组中按列表ID查找索引号，没有找到则返回-1
	 * 
	 * @param lid
	 *            BulletCellObject
	 * @return int
	 */
	protected static int searchListID(DoorsSheet xls, BulletCellObject lid) {
		int end = ElementUtil.getColumnCount(xls, 52);
		int entryID = lid.getListId();
		if (entryID != 0) {
			for (int index = 0; index < end; index++) {
				Object obj = ElementUtil.getObject(xls, 52, index);
				if (obj != null && entryID == ((BulletCellObject) obj).getListId()) {
					return index;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Has no body in this class, so calls made here by dealListLinkStyle do nothing.
	 */
	@Override
	public void adjustAllBNSequence(ArrayList<Integer> listId, boolean isFireEvent) {
	}

	/**
	 * Has no body in this class, so the apply-tabs branch of changedUpdate does nothing here.
	 */
	@Override
	public void adjustAllBNSequence(boolean isFireEvent) {
	}
	
	@Override
	public void adjustBNSequence(long offset) {
		// The flag is set and cleared only if it was not already set, so a caller already inside a
		// list change keeps its own state.
		boolean labeled = !isListChangeUpdate;
		try {
			adjustListBegin();
			if (labeled) {
				isListChangeUpdate = true;
			}
			// The range ends at the end of the document area holding offset; the listFC cache
			// opened just before is emptied in finally even if numbering fails.
			adjustBNSequence(new long[] {offset, doc.getAreaEndOffset(offset)});
			asm.resetAttrMemory();
		} finally {
			adjustListEnd();
			if (labeled) {
				isListChangeUpdate = false;
			}
		}
	}
	
	/**
     * 低版本方式：调整区域内段落的列表序列值
     * 
     * @param areas
     */
	protected boolean adjustBNSequence131(long[] areas) {
		boolean result = false;
		int[] sequences;
		short[] attrs;
		ElementCursor cursor = areas[0] < 0L ? null : doc.getParagraphPath(areas[0]);
		ElementCursor co = cursor;
		try {
			while (cursor != null) {
				Element2 e = cursor.getCurrent();
				if (e == null) {
					result = true;
					break;
				}
				long endOffset = cursor.getStartOffset3();
				if (endOffset >= areas[1]) {
					break;
				}
				
				cursor = cursor.next();
				if (cursor != null) {
					co = cursor;
				}
	
				attrs = e.getOtherAttr();
				if (attrs == null) {
					continue;
				}
				sequences = asm.getBNSequence(e);
				if (sequences == null) {
					continue;
				}
				// The attribute array is cloned before it is edited so the element's current array
				// is not changed in place.
				attrs = attrs.clone();
				attrs = AttributeUtil.removeAttr(attrs, 32735);
				int bnIndex = asm.getShowBNIndex(e);
				byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(e);
				if (bnLevel >= 0 && bnIndex >= 0) {
					int i = 0;
					for (; i < bnLevel + 1; i++) {
						attrs = AttributeUtil.setAttr(attrs, i + 16372, sequences[i]);
					}
					for (; i < 9; i++) {
						attrs = AttributeUtil.removeAttr(attrs, i + 16372);
					}
					e.setOtherAttr(attrs);
				} else {
					e.setOtherAttr(attrs);
				}
			}
		} finally {
			ElementCursor.recycle(co);
		}
		return result;
	}
	
	protected void adjustListBegin() {
		listFC = new ArrayList<Object>();
	}
	
	/**
	 * Each cached row is cleared before the cache itself, dropping the references to paragraphs
	 * and list data.
	 */
	protected void adjustListEnd() {
		if (listFC != null) {
			int size = listFC.size();
			for (int i = 0; i < size; i++) {
				((ArrayList) listFC.get(i)).clear();
			}
			listFC.clear();
			listFC = null;
		}
	}
	
	/**
	 * Creates a new list from lld and settings, links it to the parent of the list at the
	 * selection start or, when that list has no parent, to that list itself, and applies it. With
	 * no parent or several selected lists, every paragraph of every area gets the new list;
	 * otherwise only a run of paragraphs of the original list, from the selection start to the
	 * last one before the area end.
	 */
	public void againMakeUp(long[] areas, BulletCellObject lld, ListLevel[] settings) {
		int[] myAreas = BNUtility.getSelectListIndex(doc, areas);
		Element2 e = doc.getParagraph(areas[2]);
		if (e == null) {
			return;
		}
		//获取段落所在索引
		int bnIndex = asm.getShowBNIndex(e);
		int superIndex = BNUtility.getParentListIndex(
				doc, bnIndex);
		// The list is saved before its linked index is set on lld.
		int newListIndex = createListID(lld, settings, true);
		ESimpleAttributeSet aset = new ESimpleAttributeSet();
		asm.setBNIndex(aset, newListIndex);
		asm.setHideBulletNumber(aset, false);
		//如果没有父级列表，那么设置当前列表为父级列表
		lld.setLinkedListIndex(superIndex >= 0 ? superIndex : bnIndex);
		if (superIndex < 0 || myAreas.length > 1) {
			for (int i = 1, len = (int) areas[0]; i <= len; i++) {
				long startOffset = areas[2 * i];
				long endOffset = doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
				if (startOffset == endOffset)
					endOffset++;
				ElementCursor cursor = startOffset < 0L ? null : doc.getParagraphPath(startOffset);
				ElementCursor savedPath = cursor;
				while (cursor != null) {
					Element2 paragraph = cursor.getCurrent();
					if (paragraph == null) {
						break;
					}
					long offset = cursor.getStartOffset3();
					if (offset >= endOffset) {
						break;
					}
					long charCount = Math.max(1L, paragraph.getLength(doc) - 1L);
					doc.setParagraphAttributes(offset, charCount, aset);
					cursor = cursor.next();
					if (cursor != null) {
						savedPath = cursor;
					}
				}
				ElementCursor.recycle(savedPath);
			}
		} else if (superIndex >= 0) {
			long startOffset = areas[2];
			// The run ends one character before the area end; offset is then moved to the start of
			// each following paragraph that still belongs to the original list.
			long endOffset = doc.getAreaEndOffset(startOffset) - 1;
			long offset = Math.min(endOffset, areas[3]);
			e = doc.getParagraph(startOffset);
			long nextP = e == null || asm.getShowBNIndex(e) != bnIndex ? -1
					: e.getStartOffset(doc);
			long start = nextP == -1L ? offset : Math.min(endOffset, nextP);
			ElementCursor cursor = offset < 0 ? null : doc.getParagraphPath(offset);
			ElementCursor savedPath = cursor;
			while (cursor != null) {
				e = cursor.getCurrent();
				if (e == null || asm.getShowBNIndex(e) != bnIndex) {
					break;
				}
				offset = cursor.getStartOffset3();
				if (offset >= endOffset) {
					break;
				}
				cursor = cursor.next();
				if (cursor != null) {
					savedPath = cursor;
				}
			}
			ElementCursor.recycle(savedPath);
			// Attributes cover from the run start through the first character of the run's last
			// paragraph, with at least one character.
			long charCount = Math.max(1L, offset + 1 - start);
			doc.setParagraphAttributes(start, charCount, aset);
		}
	}
	
	/**
	 * Overwrites the list at listId with new data while keeping the old root and levels for undo,
	 * then re-links styles for any level whose linked style changed.
	 */
	protected void changeList(SimpleTextView view, int listId,
			BulletCellObject lld, ListLevel[] setting) {
		if (listId < 0) {
			return;
		}
		BulletCellObject lsdOld = (BulletCellObject) ElementUtil.getObject(
				doc.getAuxSheet(), 52, listId);
		int lsettingCount = lsdOld.isSingleLevel() ? 1 : 9;
		ListLevel[] oldSetting = new ListLevel[lsettingCount];
		for (int i = 0; i < lsettingCount; i++) {
			oldSetting[i] = (ListLevel) ElementUtil.getObject(
					doc.getAuxSheet(), i + 53, listId);
		}
		BNUtility.saveListData(doc, listId, lld, setting);
		if (doc.getUndoFlag()){
			doc.fireUndoableEditUpdate(new ChangeListEdit(this,
				listId, lsdOld, oldSetting,
				lld, setting));
		}
		dealListLinkStyle(setting, oldSetting, listId, true);
	}
	
	@Override
	public void changeListLevel(SimpleTextView view, long[] areas, boolean isBulletList) {
		Element2 e = doc.getParagraph(areas[2]);
		if (e == null) {
			return;
		}
		int bnIndex = asm.getShowBNIndex(e);
		byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(e);
		int[] seququence = asm.getParaListSequences(e, bnLevel);
		
		if (bnLevel == 0 && seququence != null && seququence[0] == 0) {
			demoteList(view, bnIndex, areas[2], isBulletList);
		} else {
			demoteListLevel(bnIndex, areas, isBulletList);
		}
	}
	
	/**
	 * Sets every listed paragraph of a multi-level list to the given level, leaving single-level
	 * lists and paragraphs already at that level alone; revision recording is off during the
	 * change and only lists that really changed are renumbered.
	 */
	public void changeListLevel(long[] areas, byte bnLevel) {
        ArrayList<Integer> rootIndexes = new ArrayList<Integer>();
        RevisionAttrHandler tracker = ((WPDocument) doc).getTracker();
        boolean isRecordAttr = tracker.isRecordAttr();
        tracker.setRecordAttr(false);
        Hashtable hashtable = new Hashtable();
        long[] secondAreas = resetSelectRange(doc, areas);
        BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, true, false);

        try {
        	isListChangeUpdate = true;
            for (int i = 1, len = (int) areas[0]; i <= len; i++) {
                long startOffset = areas[2 * i];
                long endOffset = doc.getAreaEndOffset(startOffset);
                endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
                if (startOffset == endOffset) {
                    endOffset++;
                }
                ElementCursor path = startOffset < 0 ? null : doc.getParagraphPath(startOffset);
                ElementCursor co = path;
                while (path != null) {
                	Element2 e = path.getCurrent();
                	if (e == null) {
                		break;
                	}
                	long pathOffset = path.getStartOffset3();
                	if (pathOffset >= endOffset) {
                		break;
                	}
                	int bnIndex = asm.getShowBNIndex(e);
                	// Paragraphs whose list row no longer exists are skipped, and the cursor moves
                	// on before the continue.
                	if (!SolidLinkUtils.hasSolidAt(doc, bnIndex)) {
                		path = path.next();
                		if (path != null) {
                			co = path;
                		}
                		continue;
                	}
                	
                	ListLevel[] lsettings = getListDataInHashtable(hashtable,
    						bnIndex);
    				BulletCellObject lsd = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(), 
    						52, bnIndex);
    				if (lsd != null) {
    					SolidLinkUtils.addUniqueIndex(rootIndexes, lsd.getLinkedListIndex());
    				}
    				
    				byte oldLevel = asm.getBNLevel(e);
    				if (!lsd.isSingleLevel() && oldLevel != bnLevel) {
                    	SolidLinkUtils.addUniqueIndex(rootIndexes, bnIndex);
                    	long charCount = Math.max(1L, e.getLength(doc) - 1L);
                        ESimpleAttributeSet aset = new ESimpleAttributeSet();
                        int basedStyle = lsettings[bnLevel].getStyleIndex();
                        if (basedStyle > -1) {
                        	// Unlike the other methods, the linked style test compares the old
                        	// level's style with the new one rather than the paragraph's based
                        	// style; tab cleanup also uses the old level's tab indent.
                        	if (lsettings[oldLevel].getStyleIndex() == basedStyle) {
                        		asm.setBNIndex(aset, bnIndex);
                        		asm.setBNLevel(aset, bnLevel);
                        	} else {
                        		doc.setParagraphStyle(pathOffset, charCount, basedStyle);
                        		asm.setBNIndex(aset, Integer.MIN_VALUE);
                        		asm.setBNLevel(aset, (byte)-1);
                        	}
                        } else {
                        	asm.setBNIndex(aset, bnIndex);
                        	asm.setBNLevel(aset, bnLevel);
                        	if (!isSpecialPG) {
                        		updateListParaAttr(e, aset, (lsettings[oldLevel]).getTabIndent());
                        	}
                        }
                        doc.setParagraphAttributes(pathOffset, charCount, aset);
    				}
                    
                    path = path.next();
            		if (path != null) {
            			co = path;
            		}
                }
            	ElementCursor.recycle(co);
            }
        } finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(rootIndexes, false, secondAreas, false);
		BNUtility.addListUpdateEdit(doc, this, secondAreas, rootIndexes, false, false);

        tracker.setRecordAttr(isRecordAttr);
    }
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		if (e.getLength() < 0L || forbidListUpdate || isListChangeUpdate
				|| (!doc.getUndoFlag() && isUndoChange)) {
			return;
		}
		int type = e.getType();
		boolean isApplyTabs = (type & 0x100000) != 0;
		boolean isDeleteTab = (type & 0x20000) != 0;
		if (!(isApplyTabs || isDeleteTab) || !FUtilities.hasList(doc)) {
			return;
		}
		Object obj = e.getAttribute(2);
		if (obj == null) {
			return;
		}
		if (!((Boolean) obj).booleanValue()) {
			return;
		}
		
		if (isApplyTabs) {
			adjustAllBNSequence(true);
			return;
		}
		
		// For a tab deletion, lists named in attribute 0 of the event (the previous indexes) and
		// lists now in the range are both renumbered from the event offset; a null lists makes
		// updateBNSequence return at once.
		long len = e.getLength();
		long offset = e.getOffset();
		int[] oldIndex = (int[]) e.getAttribute(0);
		ArrayList<Integer> lists = null;
		if (oldIndex == null) {
			oldIndex = null;
		}
		//获取区域内的所有列表
		int[] listIds = BNUtility.getSelectListIndex(doc, offset, len);
		if ((oldIndex != null && oldIndex.length > 0)
				|| (listIds != null && listIds.length > 0)) {
			lists = new ArrayList<Integer>();
			if (oldIndex != null) {
				for (int j = 0; j < oldIndex.length; j++) {
					SolidLinkUtils.addUniqueIndex(lists, oldIndex[j]);
				}
			}
			if (listIds != null) {
				for (int i = 0; i < listIds.length; i++) {
					SolidLinkUtils.addUniqueIndex(lists, listIds[i]);
				}
			}
		}
		
		updateBNSequence(lists, false, new long[] { offset }, true);
	}
	
	@Override
	public int[][] copy(Document2 doc, long offset, long len, DocumentMetadata object) {
		if (hasListCopy(doc, offset, len, object)) {
			int[][] pos = copy(doc, offset, object);
			ArrayList<Object> objects = new ArrayList<Object>();
			object.addListRoots(pos);
			long endOffset = (len > 0 ? len - 1 : 0) + offset;
			ElementCursor path = offset < 0 ? null : doc.getParagraphPath(offset);
			ElementCursor co = path;
			while (path != null && path.getStartOffset3() < endOffset) {
                objects.add(getParaListObject(path.getCurrent(), object.getClipBinder()));
                path = path.next();
        		if (path != null) {
        			co = path;
        		}
			}
			ElementCursor.recycle(co);
			object.addListObjs(objects);
		}
		return null;
    }
	
	/**
	 * Creates or reuses a list and applies it only to paragraphs in [offset, offset + length),
	 * clipped to the area end, that share the based style of the first paragraph; in special PG
	 * documents every paragraph qualifies.
	 */
	protected void createCorrectList(long offset, long length,
			BulletCellObject lld, ListLevel[] setting, boolean create,
			int listId) {
		int id = createListID(lld, setting, !create);
		ArrayList<Integer> rootIndexes = new ArrayList<Integer>();
		SolidLinkUtils.addUniqueIndex(rootIndexes, id);
		long[] areas = new long[] { offset };
		BNUtility.addListUpdateEdit(doc, this, areas, rootIndexes, true, true);
		try {
			isListChangeUpdate = true;
			long endOffset = Math.min(offset + length, doc.getAreaEndOffset(offset));
			if (endOffset == offset) {
				endOffset++;
			}
			ElementCursor path = offset < 0L ? null : doc.getParagraphPath(offset);
			int stylePref = isSpecialPG ? -1 : asm.getBasedStyle(path.getCurrent());
			ElementCursor savedPath = path;
			while (path != null && path.getStartOffset3() < endOffset) {
				Element2 e = path.getCurrent();
				long pathOffset = path.getStartOffset3();
				if (isSpecialPG || asm.getBasedStyle(e) == stylePref) {
					byte bnLevel = asm.getBNLevel(e);
					bnLevel = isSpecialPG || bnLevel < 0 ? 0 : bnLevel;
					long charCount = Math.max(1L, e.getLength(doc) - 1L);
					ESimpleAttributeSet aset = new ESimpleAttributeSet();
					asm.setHideBulletNumber(aset, false);
					asm.setBNIndex(aset, id);
					asm.setBNLevel(aset, bnLevel);
					if (!isSpecialPG) {
						updateListParaAttr(e, aset, (setting[bnLevel]).getTabIndent());
					}
					doc.setParagraphAttributes(pathOffset, charCount, aset);
				}
				path = path.next();
				if (path != null)
					savedPath = path;
			}
			ElementCursor.recycle(savedPath);
		} finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(rootIndexes, false, areas, true);
		BNUtility.addListUpdateEdit(doc, this, areas, rootIndexes, false, true);
	}
	
	/**
	 * Saves the list, links its styles and applies it, writing each paragraph's sequence at once
	 * instead of renumbering afterwards. Each paragraph's sequence is computed before it is
	 * changed, but earlier paragraphs in the loop already carry the new list, so the backward
	 * search finds them. A positive type forces that level on every paragraph; a negative type
	 * keeps each paragraph's level and is the only case where linked styles are applied.
	 */
	public void createList(SimpleTextView view, byte type, long[] areas, BulletCellObject lsd, ListLevel[] setting) {
		int id = createListID(lsd, setting, true);
		dealListLinkStyle(setting, id, false);

		for (int i = 1, len = (int) areas[0]; i <= len; i++) {
			long startOffset = areas[2 * i];
			long firstStartOffset = doc.getAreaStartOffset(startOffset);
			long endOffset = doc.getAreaEndOffset(startOffset);
			endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
			if (startOffset == endOffset) {
				endOffset++;
			}
			ElementCursor path = startOffset < 0 ? null : doc.getParagraphPath(startOffset);
			ElementCursor savedPath = path;
			while (path != null) {
				Element2 e = path.getCurrent();
				if (e == null) {
					break;
				}
				long pathOffset = path.getStartOffset3();
				if (pathOffset >= endOffset) {
					break;
				}
				path = path.next();
				if (path != null) {
					savedPath = path;
				}
				
				byte bnLevel = type > 0 ? type : asm.getBNLevel(e);
				bnLevel = isSpecialPG || bnLevel < 0 ? 0 : bnLevel;
				long charCount = Math.max(1L, e.getLength(doc) - 1L);
				ESimpleAttributeSet aset = new ESimpleAttributeSet();
				int[] sequences = getListSequence(lsd, setting, id, bnLevel, pathOffset,
						asm.getParaLevel(e), firstStartOffset, 1);
				asm.setHideBulletNumber(aset, false);
				// 更新列表关联样式
				int basedStyle = setting[bnLevel].getStyleIndex();
				if (basedStyle > -1 && type < 0) {
					if (asm.getBasedStyle(e) == basedStyle) {
						asm.setBNIndex(aset, id);
						asm.setBNLevel(aset, bnLevel);
					} else {
						doc.setParagraphStyle(pathOffset, charCount, basedStyle);
						asm.setBNIndex(aset, Integer.MIN_VALUE);
						asm.setBNLevel(aset, (byte)-1);
					}
				} else {
					// 更新列表关联样式中的其他属性
					asm.setBNIndex(aset, id);
					asm.setBNLevel(aset, bnLevel);
					if (!isSpecialPG) {
						updateListParaAttr(e, aset, (setting[bnLevel]).getTabIndent());
					}
				}
				doc.setParagraphAttributes(pathOffset, charCount, aset);
				BNUtility.changeListSequences(e, sequences, bnLevel);
			}
			ElementCursor.recycle(savedPath);
		}
	}
	
	@Override
	public void createList(SimpleTextView view, long offset, long len, BulletCellObject lsd, ListLevel[] setting, int listId) {
		Boolean isSet = Boolean.TRUE;
		ElementCursor path = offset < 0 ? null : doc.getParagraphPath(offset);
		if (path == null || path.getCurrent() == null) {
			ElementCursor.recycle(path);
			return;
		}
		//获取区域结束索引
		long endPos = doc.getAreaEndOffset(offset);
		SolidLinkUtils.addUniqueIndex(new ArrayList<Integer>(), listId);
		ArrayList<Object> objects = new ArrayList<Object>();
		ElementCursor savedPath = path;
		while (path != null) {
			Element2 e = path.getCurrent();
			if (e == null) {
				break;
			}
			long pathOffset = path.getStartOffset3();
			path = path.next();
			if (path != null) {
				savedPath = path;
			}
			if (pathOffset > len || pathOffset >= endPos) {
				break;
			}
			
			byte bnLevel = asm.getBNLevel(e);
			bnLevel = isSpecialPG || bnLevel < 0 ? 0 : bnLevel;
			ESimpleAttributeSet lastSet = objects.size() > 0 ? (ESimpleAttributeSet) objects.get(3) : null;
			long charCount = Math.max(1L, e.getLength(doc) - 1L);
			ESimpleAttributeSet aset = new ESimpleAttributeSet();
			asm.setHideBulletNumber(aset, false);
			int basedStyle = setting[bnLevel].getStyleIndex();
			if (basedStyle > -1) {
				if (asm.getBasedStyle(e) == basedStyle) {
					asm.setBNIndex(aset, listId);
					asm.setBNLevel(aset, bnLevel);
				} else {
					doc.setParagraphStyle(pathOffset, charCount, basedStyle);
					asm.setBNIndex(aset, Integer.MIN_VALUE);
					asm.setBNLevel(aset, (byte)-1);
				}
			} else {
				// 更新列表关联样式中的其他属性
				asm.setBNIndex(aset, listId);
				asm.setBNLevel(aset, bnLevel);

				if (!isSpecialPG) {
					updateListParaAttr(e, aset, (setting[bnLevel]).getTabIndent());
				}
			}
			if (objects.size() == 0) {
				objects.add(0, Long.valueOf(pathOffset));
				objects.add(1, Long.valueOf(pathOffset + charCount));
			} else {
				long start = ((Long) objects.get(0)).longValue();
				//属性相同时合并区域
				if (lastSet.isEqual(aset)) {
					objects.set(1, Long.valueOf(pathOffset + charCount));
					continue;
				}
				long end = ((Long) objects.get(1)).longValue();
				doc.setParagraphAttributes(start, end - start, lastSet);
				objects.set(0, Long.valueOf(pathOffset));
				objects.set(1, Long.valueOf(pathOffset + charCount));
			}
			objects.add(2, isSet);
			objects.add(3, aset);
		}
		ElementCursor.recycle(savedPath);
		BNUtility.setRangeParaAttribute(doc, objects);
	}
	
	@Override
	public void createList(SimpleTextView view, long[] areas, BulletCellObject lsd,
			ListLevel[] setting) {
		RevisionAttrHandler tracker = ((WPDocument) doc)
				.getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);
		createList(view, (byte) -1, areas, lsd, setting);
		tracker.setRecordAttr(isRecordAttr);
	}
	
	@Override
	public void createList(SimpleTextView view, long[] areas, BulletCellObject lld, ListLevel[] setting, boolean create, int listId, ListSelectionProperty selectedProperty) {
		RevisionAttrHandler tracker = ((WPDocument) doc)
				.getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);
		if (selectedProperty == null) {
			selectedProperty = SelectionHelper.getSelectedProperty(view, areas, isSpecialPG);
		}
		boolean isNone = selectedProperty.isNumberOrOutlineList();
		boolean hide = selectedProperty.isHidden();
        boolean isDisplayDepth = selectedProperty.isOutlineLevel();
        int ii = !hide && isDisplayDepth ? selectedProperty.getListIndex() : -1;
		
		//有效插入模式
		int mode = 2;
		if (!isNone ? ii >= 0 : !hide) {
			mode = listId;
		}
		int tempIndex = searchListID(doc.getAuxSheet(), lld);
		if (!hide && tempIndex >= 0 && create && mode == 0) {
            changeList(view, tempIndex, lld, setting);
        } else {
            tempIndex = createListID(lld, setting, !create);
            //处理关联样式配置
            dealListLinkStyle(setting, tempIndex, false);
        }

		createList(areas, selectedProperty, lld, setting, tempIndex, create, mode);
		tracker.setRecordAttr(isRecordAttr);
	}
	
	/**
	 * 保存列表数据，已存在相同ID的列表时返回其索引
	 * */
	public int createListID(BulletCellObject bco, ListLevel[] els) {
		DoorsSheet xls = doc.getAuxSheet();
		int listID = ElementUtil.getColumnCount(xls, 52);
		int tempIndex = bco.getListId();
		if (tempIndex != 0) {
			if (listID == 0) {
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new CreateListEdit(this, listID, bco, els));
				}
				BNUtility.saveListData(doc, listID, bco, els);
				return listID;
			}
			for (int i = 0; i < listID; i++) {
				Object obj = ElementUtil.getObject(xls, 52, i);
				if (obj != null && tempIndex == ((BulletCellObject) obj).getListId()) {
					return i;
				}
			}
		} else {
			// 生成一个未被使用的随机ID
			Random random = new Random();
			tempIndex = random.nextInt();
			for (int i = 0; i < listID; i++) {
				Object obj = ElementUtil.getObject(xls, 52, i);
				if (obj != null && tempIndex == ((BulletCellObject) obj).getListId()) {
					tempIndex = random.nextInt();
					i = 0;
				}
			}
		}
		int result = getColSaveList(xls);
		bco.setListId(tempIndex);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CreateListEdit(this, result, bco, els));
		}
		BNUtility.saveListData(doc, result, bco, els);
		return result;
	}
	
	/**
	 * 更新列表数据并生成一个新ID号
	 * */
	public int createListID(BulletCellObject bco, ListLevel[] els,
			boolean flag) {
		DoorsSheet xls = doc.getAuxSheet();
		int listID = ElementUtil.getColumnCount(xls, 52);
		int tempIndex = bco.getListId();
		if (tempIndex != 0 && !flag) {
			if (listID == 0) {
			    if(doc.getUndoFlag()){
			        doc.fireUndoableEditUpdate(new CreateListEdit(this,
						listID, bco, els));
			    }
                BNUtility.saveListData(doc, listID, bco, els);
				return listID;
			}
			for (int i = 0; i < listID; i++) {
				Object obj = ElementUtil.getObject(xls, 52, i);
				if (obj == null) {
					continue;
				}
				if (tempIndex == ((BulletCellObject) obj).getListId()) {
				    ListLevel[] level;
				    if (((BulletCellObject) obj).isSingleLevel()) {
				         level = new ListLevel[1];
				    }else{
				        level = new ListLevel[9];
				    }
				    for(int j = 0; j < level.length;j++){
				        level[j] = (ListLevel) ElementUtil.getObject(xls, j + 53, i);
				    }
				    if(doc.getUndoFlag()){
				        doc.fireUndoableEditUpdate(new ChangeListEdit(this, i, (BulletCellObject)obj, level,
								bco, els));
				    }
			        BNUtility.saveListData(doc, i, bco, els);
					return i;
				}
			}
		} 
		if(!bco.hasFixedId()){
			// 生成一个未被使用的随机ID
			Random random = new Random();
			tempIndex = random.nextInt();
			for (int i = 0; i < listID; i++) {
				Object obj = ElementUtil.getObject(xls, 52, i);
				if (obj == null) {
					continue;
				}
				if (tempIndex == ((BulletCellObject) obj).getListId()) {
					tempIndex = random.nextInt();
					i = 0;
				}
			}
		}

		int result = getColSaveList(xls);
		
		bco.setListId(tempIndex);
		if(!doc.getUndoFlag()){
		    BNUtility.saveListData(doc, result, bco, els);
		} else {
	        doc.fireUndoableEditUpdate(new CreateListEdit(this,
					result, bco, els));
	        BNUtility.saveListData(doc, result, bco, els);
		}
        
        return result;
	}

	@Override
	public int[][] cut(Document2 doc, long offset, long len, DocumentMetadata object) {
		// Cutting puts the same list data into the clipboard as copying.
		return copy(doc, offset, len, object);
	}
	
	/**
	 * Links the styles named in the levels to the list: each such style is first unlinked from
	 * other lists, then updated with this list row and its level, and marked valid. Undo edits
	 * bracket the work only when some level has a style or isForce is set; the edits share the
	 * lists array, to which the row is added after the first edit is queued.
	 */
	protected void dealListLinkStyle(ListLevel[] setting, int lid, boolean isForce) {
		if (isSpecialPG) {
			return;
		}
		boolean isFirst = false;
		for (int i = 0, len = setting.length; i < len; i++) {
			if (setting[i].getStyleIndex() > -1) {
				isFirst = true;
				break;
			}
		}
		ArrayList<Integer> lists = new ArrayList<Integer>();
		
		if ((isFirst || isForce) && doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(this, lists, (byte) 1, true, true));
		}
		
		lists.add(lid);
		// 更新并且为关联样式关联上
		int basedStyle;
		for (int i = 0, len = setting.length; i < len; i++) {
			basedStyle = setting[i].getStyleIndex();
			if (basedStyle > -1) {
				//移除关联
				BNUtility.removeLinkStyle(doc, basedStyle, lid, lists);
				//建立新的关联关系
                ESimpleAttributeSet aset = new ESimpleAttributeSet();
                asm.setBNIndex(aset, lid);
                asm.setBNLevel(aset, (byte) i);
                asm.updateStyle(basedStyle, aset, null);
                basedStyle = asm.getStyleIndexByID(basedStyle);
                asm.addStyleValid(basedStyle);
			}
		}
     	if (isFirst || isForce) {
     		if (doc.getUndoFlag()) {
     			doc.fireUndoableEditUpdate(new ListDataEdit(this, lists, (byte) 2, true, true));
     		}
     		adjustAllBNSequence(lists, true);
     	}
	}
	
	/**
	 * 修改列表设置时更新新旧设置中各级的关联样式：
	 * 解除旧设置中已改变的关联，并为新设置中的关联样式建立与列表的关联
	 */
	protected void dealListLinkStyle(ListLevel[] newSetting, ListLevel[] oldSetting, int lid, boolean isForce) {
		if (isSpecialPG) {
			return;
		}
		int basedStyle2, basedStyle1;
		int len = oldSetting.length;
		boolean isFirst;
		
		int len0 = newSetting.length, len2 =  Math.max(len, len0);// 最大遍历长度
		isFirst = false;
		for (int i = 0; i < len2; i++) {
			basedStyle1 = i < len ? oldSetting[i].getStyleIndex() : -1;// 原设置中该级的关联样式
			basedStyle2 = i < len0 ? newSetting[i].getStyleIndex() : -1;// 新设置中该级的关联样式
			if (basedStyle2 > -1 || (basedStyle2 != basedStyle1 && basedStyle1 > -1)) {
				isFirst = true;
				break;
			}
		}
		ArrayList<Integer> lists = new ArrayList<Integer>();
		
		if ((isFirst || isForce) && doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(this, lists, (byte) 1, true, true));
		}
		
		lists.add(lid);
		for (int i = 0; i < len2; i++) {
			basedStyle1 = i < len ? oldSetting[i].getStyleIndex() : -1;
			basedStyle2 = i < len0 ? newSetting[i].getStyleIndex() : -1;
			//此级关联的样式发生改变
			if (basedStyle2 != basedStyle1 && basedStyle1 > -1) {
                ESimpleAttributeSet aset = new ESimpleAttributeSet();
                asm.setBNIndex(aset, -1);
                asm.setBNLevel(aset, (byte) -1);// 将Bullet去除
                asm.updateStyle(basedStyle1, aset, null);
			}
			if (basedStyle2 > -1) {
				// 更新列表关联样式
                ESimpleAttributeSet aset = new ESimpleAttributeSet();
                asm.setBNIndex(aset, lid);
                asm.setBNLevel(aset, (byte) i);
                asm.updateStyle(basedStyle2, aset, null);
                basedStyle2 = asm.getStyleIndexByID(basedStyle2);
                asm.addStyleValid(basedStyle2);
			}
		}
		if (isFirst || isForce) {
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ListDataEdit(this, lists, (byte) 2, true, true));
			}
			adjustAllBNSequence(lists, true);
		}
	}
     
	@Override
	public void dispose() {
		asm = null; 
		doc = null;
		if (bullet != null) {
			bullet.dispose();
			bullet = null;
		}
		if (number != null) {
			number.dispose();
			number = null;
		}
        if (outline != null) {
            for (int i = 0; i < outline.length; i++) {
                outline[i].dispose();
                outline[i] = null;
            }
            outline = null;
        }
        removeIdx = null;
	}
	
	@Override
	public long filter(long offset, long len) {
		// 清除所有关联列表的信息
		ESimpleAttributeSet aset = BNUtility.getRemoveListAllAttrs();
		doc.setParagraphAttributes(offset, 1L, aset);
		return len;
	}
	
	/**
	 * Returns a copy of the remembered bullet setting, or the first default level for list kind 1
	 * when none has been set, so callers cannot alter the stored setting.
	 */
	public ListLevel getBulletSetting() {
		if (bullet != null) {
			return (ListLevel)bullet.clone();
		} else {
			return TextAttrUtil.getDefaultLevels(asm, 1, 1, isSpecialPG)[0];
		}
	}
	
	@Override
	public Document2 getDocument() {
		return doc;
	}
	
	@Override
	public int getFlag() {
		// Same key, 5, that the static methods use with getHandler to find this handler.
		return 5;	
	}
	
	@Override
	public int getHandlerType() {
		return 5;	
	}
	
	/**
	 * Finds the cached row for a list, or builds and caches it from the aux sheet; returns null
	 * when the list row is empty. Level slots for missing columns stay null.
	 */
	protected ArrayList<Object> getListFCData(int bnIndex) {
		//结构<id, BulletCellObject, ListLevel[], Element2, Element2, Integer>
		if (listFC == null) {
			listFC = new ArrayList<Object>();
		}
		int listIndex = -1;
		int listFCCount = listFC.size();
		ArrayList<Object> bnNode = null;
		for (int j = 0; j < listFCCount; j++) {
			bnNode = (ArrayList<Object>)listFC.get(j);
			if (bnIndex == ((Integer)bnNode.get(FC_INDEX)).intValue()) {
				listIndex = j;
				break;
			}
		}
		if (listIndex == -1) {
			Object root = ElementUtil.getObject(doc.getAuxSheet(), 52, bnIndex);
	        if (root == null) {
	            return null;
	        }
	        BulletCellObject lsd = (BulletCellObject) root;
	        //获取项目设置数组
	        int lsettingCount = lsd.isSingleLevel() ? 1 : 9;
	        ListLevel[] levels = new ListLevel[lsettingCount];
	        for (int k = 0; k < lsettingCount; k++) {
	            Object listLevel = ElementUtil.getObject(doc.getAuxSheet(), 53 + k, bnIndex);
	            if (listLevel != null) {
	            	levels[k] = (ListLevel) listLevel;
	            }
	        }
			ArrayList<Object> obj = new ArrayList<Object>();
	        obj.add(bnIndex);
	        obj.add(lsd);
	        obj.add(levels);
	        obj.add(null);
	        obj.add(null);
	        obj.add(Integer.valueOf(-1));
	        listFC.add(obj);
			return obj;
		}
		return bnNode;
	}
	
	@Override
	public int[] getListSequence(BulletCellObject lsd, ListLevel[] msetting,
			int listId, byte n2, long pos, int isNeedReStart,
                                 long areaStart, int issearch) {
		if (lsd == null || msetting == null
                || n2 >= msetting.length
                || msetting[n2] == null) {
            return new int[9];
        }
		long[] e2 = new long[] { areaStart, pos};
		//每节重新编号时从节的起始位置开始
		if (lsd.isRestartEachSection()) {
			e2[0]  = doc.getSection(e2[1]).getStartOffset(doc);
		}
		int[] mario = getSequence(lsd, listId, n2, issearch, e2);
		return mario != null ? mario : new int[9];
	}
	
	public boolean getListUndoFlag() {
		return isUndoChange;
	}
	
	public ListLevel getNumberSetting() {
		if (number != null) {
			return (ListLevel)number.clone();
		} else {
			return TextAttrUtil.getDefaultLevels(asm, 2, 1, isSpecialPG)[0];
		}
	}
	
	/**
	 * Returns nine cloned outline levels, or the defaults for kind 3 when none have been
	 * remembered.
	 */
	public ListLevel[] getOutlineSetting() {
		ListLevel[] temp = new ListLevel[9];
		if (outline == null || outline[0] == null) {
			temp = TextAttrUtil.getDefaultLevels(asm, 3, 1, isSpecialPG);
		} else {
			for (int i = 0; i < 9; i++) {
				temp[i] = (ListLevel)outline[i].clone();
			}
		}
		return temp;
	}
	
	@Override
	public Object getParaListObject(Element2 e, DoorsWorkbook workBook) {
		STAttrStyleManager asm0 = (WPStyleManager) doc.getAttributeStyleManager();
		int index = asm0.getShowBNIndex(e);
		byte inlevel = index < 0 ? -1 : asm0.getBNLevel(e);
		int[] sequence = asm0.getParaListSequences(e, inlevel);
		Object obj = BNUtility.getListText(doc, index, inlevel, sequence);
		if (obj == null || obj instanceof Image) {
			return obj;
		}
		String str = (String)obj;
		if (str.length() == 0) {
			return null;
		}
		ESimpleAttributeSet att = BNUtility.getListLeafAttr(doc, index, inlevel, e);
		if (att.isDefined(-7)) {
			int i = asm0.getFontColorScheme(att);
			int colorIndex = PgTextUtils.getColorSchemeIndex(doc, e);
			SlideEditorHost preson = PGRenderUtils.getPresentationFromSheet(doc);
			ColorScheme cs = null;
			if (preson != null) {
				cs = (ColorScheme) preson.getMainSheet().getCellObject(36, colorIndex);
			}
			Color colorValue;
			if (cs != null && i >= 0 && i <= 11) {
				colorValue = cs.getOriginalValue(i);
			} else {
				colorValue = asm0.getFontColor(att);
			}
			if (colorValue != null) {
				asm0.setFontColor(att, colorValue);
			}
		}
		return AttrUtil.copyCell(ElementFactory.newText(doc, att, str.toCharArray()),
				doc.getSysSheet(), -1, workBook, -1, 0);
	}
	
	public ArrayList<Integer> getRemoveIndex() {
		return removeIdx;
	}
	
	/**
	 * Renumbers lists after an insertion that changes paragraph structure. The method returns
	 * early on an empty insert, while the handler is locked, for print construction, for undo-flag
	 * replays, in documents without lists, and for event types 128, 256 and 512. For a
	 * one-character insert, only the lists of the paragraph at offset and the one after it are
	 * renumbered; a longer insert renumbers every list in the inserted range, starting from
	 * offset.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		// 插入区域找到所有需要更新的项目组
		long len = e.getLength();
		if (len <= 0L || forbidListUpdate
                || ((WPDocument)doc).isPrintConstructDoc()
                || (!doc.getUndoFlag() && isUndoChange)) {
            return;
        }
		if (!FUtilities.hasList(doc)) {
			return;
		}
		if (e.getType() == 128 || e.getType() == 256 || e.getType() == 512) {
            return;
        }
		long offset = e.getOffset();
		if (!isChangeParagraph(e, offset, len)) {
			return;
		}
		ArrayList<Integer> lists = null;
		if (len == 1) {
			Element2 e1 = doc.getParagraph(offset + len);
			int listIndex = e1 == null ? -1 : asm.getShowBNIndex(e1);
			if (SolidLinkUtils.hasSolidAt(doc, listIndex)) {
				lists = new ArrayList<Integer>();
				SolidLinkUtils.addUniqueIndex(lists, listIndex);
			}
			e1 = doc.getParagraph(offset);
			listIndex = e1 == null ? -1 : asm.getShowBNIndex(e1);
			if (SolidLinkUtils.hasSolidAt(doc, listIndex)) {
				if (lists == null) {
					lists = new ArrayList<Integer>();
				}
				SolidLinkUtils.addUniqueIndex(lists, listIndex);
			}
		} else {
			lists = BNUtility.getSelectListArray(doc, offset, offset + len,
					null);
		}
		updateBNSequence(lists, false, new long[] { offset }, true);
	}
	
	/**
	 * 粘贴剪贴板中的列表数据到文档中，并修改粘贴区域内段落的列表索引
	 * */
	@Override
	public void paste(Document2 doc, long offset, long length, DocumentMetadata object) {
		int docType = doc.getContentType();
		if (docType == 15 || docType == 16 || docType == 17) {
            return;
        }
		int[] list = ((WPClipItemInfo)object).listIndex;
		int[][] objList = object.getListRoots();
		if (objList == null || list == null) {
			return;
		}
		int min = Math.min(objList.length, list.length);
		if (min == 0) {
			return;
		}
		boolean isRemove = min == 1;
		isRemove = false;
		
		DoorsSheet xls = object.getClipBinder().getSheet(objList[0][2]);
		DoorsSheet auxSheet = doc.getAuxSheet();
        int colorSchemeIndex = object.getColorSchemecol();
        ColorScheme cs = (ColorScheme) object.getRootObject(
                object.getColorSchemeSheetID(), 1, 36, colorSchemeIndex);

		ArrayList<Integer> lists = new ArrayList<Integer>();
		if (object.getApptype() == 0) {
			ArrayList<Object> objects = new ArrayList<Object>();
			for (int i = 0; i < min; i++) {
				BulletCellObject root = (BulletCellObject) object.getRootObject(objList[i][2], objList[i][0],
						objList[i][3], objList[i][4]);
				int tempIndex = searchListID(auxSheet, root);
				// A root whose list id is already in the document reuses that row's data unless
				// the document is special, in which case it is always copied.
				boolean isNeedPaste = tempIndex == -1 || isSpecialPG;
				BulletCellObject lsd;
				if (isNeedPaste) {
					lsd = (BulletCellObject) AttrUtil.copyObject(root, xls, -1, auxSheet, -1, 0);
				} else {
					lsd = (BulletCellObject) ElementUtil.getObject(auxSheet, objList[i][3], tempIndex);
				}
				// 状态设置
				int tempIndex1 = root.getLinkedListIndex();
				if (isSpecialPG) {
					lsd.setLinkedListIndex(-1);
					lsd.setLinked(false);
					lsd.setSingleLevel(true);
					lsd.setListKind((byte) 4);
				} else if (tempIndex1 >= 0) {
					// The pasted root's linked list is located in the document by list id, or
					// copied in with its levels, and the root is pointed at the document row.
					BulletCellObject linked = (BulletCellObject) object.getRootObject(objList[i][2], objList[i][0],
							objList[i][3], tempIndex1);
					int tempIndex2 = searchListID(auxSheet, linked);
					if (tempIndex2 == -1) {									
						tempIndex2 = AttrUtil.copyObject(xls, objList[i][3], tempIndex1,
								object.getClipBinder(), objList[i][3], -1, 0);
						int len = linked.isSingleLevel() ? 1 : 9;	
						for (int j = 0; j < len; j++) {
							int columnIndex = 53 + j;
							auxSheet.modifyCellObject(columnIndex, tempIndex2,
									AttrUtil.copyObject(xls.getCellObject(columnIndex, tempIndex1), xls, -1, auxSheet, -1, 0));
						}
					}
					lsd.setLinkedListIndex(tempIndex2);
				}
				int len = lsd.isSingleLevel() ? 1 : 9;
				ListLevel[] lsettings = new ListLevel[len];
				for (int k = 0; k < len; k++) {
					if (isNeedPaste) {
                        lsettings[k] = (ListLevel) AttrUtil.copyObject(object.getRootObject(objList[i][2],
								objList[i][0], 53 + k, objList[i][4]), xls, -1, auxSheet, -1, 0);
					} else {
						lsettings[k] = (ListLevel) ElementUtil.getObject(auxSheet, 53 + k, tempIndex);
					}
					dealPasteListFont(cs, lsettings[k]);
                    BNUtility.dealOutlineListToSingle(null, lsettings[k], (byte) k);
					// Each level adds one five-entry record in the layout that isSameList and
					// pasteListForSS read: source row, level, root, level setting, and -1 until a
					// list is created for it.
					objects.add(Integer.valueOf(list[i]));
					objects.add(Integer.valueOf(k));
					objects.add(lsd);
					objects.add(lsettings[k]);
					objects.add(Integer.valueOf(-1));
				}
			}
			int count = objects.size() / 5;
			pasteListForSS(doc, offset, length, -1, objects, lists);
		} else {
			BulletCellObject[] lsds = new BulletCellObject[min];
			int[] indexes = new int[min];

			for (int i = 0; i < min; i++) {
				BulletCellObject root = (BulletCellObject) object.getRootObject(objList[i][2], objList[i][0],
						objList[i][3], objList[i][4]);
				int tempIndex = searchListID(auxSheet, root);
				boolean isNeedPaste = tempIndex == -1 || isSpecialPG;
				if (isNeedPaste) {
					lsds[i] = (BulletCellObject) AttrUtil.copyObject(root, xls, -1, auxSheet, -1, 0);
				} else {
					lsds[i] = (BulletCellObject) ElementUtil.getObject(auxSheet, objList[i][3], tempIndex);
				}
				// 状态设置
				int tempIndex1 = root.getLinkedListIndex();
				if (isSpecialPG) {
					lsds[i].setLinkedListIndex(-1);
					lsds[i].setLinked(false);
				} else if (tempIndex1 >= 0) {
					BulletCellObject linked = (BulletCellObject) object.getRootObject(objList[i][2], objList[i][0],
							objList[i][3], tempIndex1);
					int tempIndex2 = searchListID(auxSheet, linked);
					if (tempIndex2 == -1) {
						tempIndex2 = AttrUtil.copyObject(xls, objList[i][3], tempIndex1,
								object.getClipBinder(), objList[i][3], -1, 0);
						int len = linked.isSingleLevel() ? 1 : 9;
						for (int j = 0; j < len; j++) {
							int columnIndex = 53 + j;
							auxSheet.modifyCellObject(columnIndex, tempIndex2,
									AttrUtil.copyObject(xls.getCellObject(columnIndex, tempIndex1), xls, -1, auxSheet, -1, 0));
						}
					}
					lsds[i].setLinkedListIndex(tempIndex2);
				}
				int len = lsds[i].isSingleLevel() ? 1 : 9;
				ListLevel[] lsettings = new ListLevel[len];
				for (int k = 0; k < len; k++) {
					if (isNeedPaste) {
						lsettings[k] = (ListLevel) AttrUtil.copyObject(object.getRootObject(objList[i][2],
								objList[i][0], 53 + k, objList[i][4]), xls, -1, auxSheet, -1, 0);
					} else {
						lsettings[k] = (ListLevel) ElementUtil.getObject(auxSheet, 53 + k, tempIndex);
					}
					dealPasteListFont(cs, lsettings[k]);
				}
				int newListID = createListID(doc, lsds[i], lsettings);
				if (isRemove) {
					newListID = -1;
				}
				indexes[i] = newListID;
				lists.add(Integer.valueOf(newListID));
			}
			pasteList(doc, offset, length, list, indexes);
		}
		// Renumbering follows only when offset lies in area index 5; the undo edit is queued
		// first, and isUpdatePaste is true during the update.
		if (ElementFactory.getAreaIndex(offset) == 5) {
			long[] areas = new long[] { offset };
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ListDataEdit(this, areas, lists, (byte) 2, false, false));
			}
			isUpdatePaste = true;
			updateBNSequence(lists, false, areas, false);
			isUpdatePaste = false;
		}
	}
	
	/**
	 * paraState holds the source list rows and objects the new rows at the same positions; a
	 * paragraph whose list is paraState[k] gets objects[k], so with paraState {7, 9} and objects
	 * {2, 4}, a paragraph on list 9 moves to list 4.
	 */
	protected void pasteList(Document2 doc, long offset, long length,
			int[] paraState, int[] objects) {
		int bnIndex;
		int listIndex = -1;
		long endOffset = offset + length;
		ElementCursor path = offset < 0 ? null : doc.getParagraphPath(offset);
		ElementCursor co = path;
		ESimpleAttributeSet aset ;
		Element2 e;
		while (path != null) {
			e = path.getCurrent();
			if (e == null || path.getStartOffset3() >= endOffset) {
				break;
			}
			
			path = path.next();
			if (path != null) {
				co = path;
			}

			aset = new ESimpleAttributeSet(e, doc);
			bnIndex = asm.isHideBulletNumber(aset) ? -1
					: asm.getParaBNIndex(aset);
			byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(aset);
			if (bnLevel >= 0 && bnIndex >= 0) {
				listIndex = BNUtility.isSameList(bnIndex, paraState);
				if (listIndex != -1) {
					aset = new ESimpleAttributeSet();
					asm.setBNIndex(aset, objects[listIndex]);
					int lastID = e.getAttrsID();
					int id = asm.addAttrToElement(e,
							null, aset);
					if (lastID != id) {
						e.setAttrsID(id, doc);
					}
				}
			}
		}
		ElementCursor.recycle(co);
		asm.resetAttrMemory();
	}
	
	/**
	 * 从缓存中获取对应bnIndex的列表数据
	 * */
	protected ArrayList<Object> readListFCData(int bnIndex) {
		if (listFC == null) {
			return null;
		}
		int listIndex = -1;
		int listFCCount = listFC.size();
		ArrayList<Object> bnNode = null;
		for (int j = 0; j < listFCCount; j++) {
			bnNode = (ArrayList<Object>)listFC.get(j);
			if (bnIndex == ((Integer)bnNode.get(FC_INDEX)).intValue()) {
				listIndex = j;
				break;
			}
		}
		if (listIndex == -1) {
			return null;
		}
		return bnNode;
	}
	
	@Override
	public void remove(long offset, long length) {
		if (forbidListUpdate || (!doc.getUndoFlag() && isUndoChange)) {
			removeIdx = null;
			return;
		}
		if (!FUtilities.hasList(doc)) {
			return;
		}
		long end = offset + length;
		Element2 e1 = doc.getParagraph(offset);
		if (e1 == null) {
			removeIdx = null;
			return;
		}
		Element2 last = null;
		long len = e1.getLength(doc);
		if (e1.getStartOffset(doc) + len > end) {
			last = doc.getParagraph(end);
			if (last == null) {
				return;
			}
			long startOffset = last.getStartOffset(doc);
			len = last.getLength(doc);
			//如果当前段落的开始索引和结束索引都在范围之内
			if (offset != startOffset || end != startOffset + len - 1
					|| (!isSpecialPG && doc.getTextString(end, 1).charAt(0) != '\f')) {
				removeIdx = null;
				return;
			}
		}
		if (length == 1 && len > 1) {
			if (removeIdx == null) {
				removeIdx = new ArrayList<Integer>();
			}
			if (last == null) {
				last = doc.getParagraph(end);
			}
			if (isSpecialPG) {
				long lastEndOffset = last.getEndOffset(doc);
				Element2 e2 = isSpecialPG && last.getStartOffset(doc) == end
						&& lastEndOffset < doc.getAreaEndOffset(offset) ? doc.getParagraph(lastEndOffset) : last;
				int bnIndex = asm.getShowBNIndex(e2);
				if (SolidLinkUtils.hasSolidAt(doc, bnIndex)) {
					SolidLinkUtils.addUniqueIndex(removeIdx, bnIndex);
				}
			} else if (last != null) {
				int bnIndex = asm.getShowBNIndex(e1);
				if (SolidLinkUtils.hasSolidAt(doc, bnIndex)) {
					SolidLinkUtils.addUniqueIndex(removeIdx, bnIndex);
				}
				bnIndex = asm.getShowBNIndex(last);
				if (SolidLinkUtils.hasSolidAt(doc, bnIndex)) {
					SolidLinkUtils.addUniqueIndex(removeIdx, bnIndex);
				}
			}
		} else {
			removeIdx = BNUtility.getSelectListArray(doc, offset, end, removeIdx);
		}
		
		// The recorded indexes also go into an undo edit so undo knows which lists to renumber.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(this, removeIdx, true));
		}
	}
	
	/**
	 * 清除表格中的列表索引项目
	 */
	public void remove(Table table, int[][] colSpan) {
		if ((!doc.getUndoFlag() && isUndoChange) || forbidListUpdate) {
			removeIdx = null;
			return;
		}
		if (!FUtilities.hasList(doc)) {
			return;
		}
		
		int n1 = colSpan.length;
		removeIdx = null;
		//colSpan的数据内容是行：列范围
		for(int i = n1 - 1; i >= 0; i--) {
			TableRow row = table.getRow(colSpan[i][0]);
			int start = colSpan[i][1];
			int end = colSpan[i][2];
			TableCell cell;
			long startOffset, endOffset;
			for (int k = end; k >= start; k--) {
				if (row != null) {
	                cell = row.getCell(k);
	                if (cell != null && !cell.isSelected()) {
	                	startOffset = cell.getStartOffset();
	                	endOffset = cell.getEndOffset();
	                	if (doc.getParagraph(startOffset) == null) {
	                		continue;
	                	}
	                	removeIdx = BNUtility.getSelectListArray(doc,
									startOffset, endOffset, removeIdx);
	                }
				}
			}
		}
		if (removeIdx == null) {
			return;
		}
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(this, removeIdx, true));
		}
	}
	
	@Override
	public void removeListNode(long[] areas, boolean isDelete) {
		Boolean isSet = Boolean.TRUE;
		RevisionAttrHandler tracker = ((WPDocument)doc).getTracker();
		boolean isRecordAttr = tracker.isRecordAttr();
		tracker.setRecordAttr(false);
		// Undo edits use the area starts while renumbering uses the area ends, hence the two
		// merged arrays.
		long[] processAreas = resetSelectRange(doc, areas);
		long[] secondAreas = resetSelectRangeEnd(doc, areas);
		ArrayList<Integer> rootIndexes = new ArrayList<Integer>(); 
		BNUtility.addListUpdateEdit(doc, this, processAreas, rootIndexes, true, true);

		try {
			isListChangeUpdate = true;
			for (int i = 1, len = (int) areas[0]; i <= len; i++) {
				long startOffset = areas[2 * i];
				long endOffset = doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, areas[(2 * i) + 1]);
				if (startOffset == endOffset)
					endOffset++;

				ArrayList<Object> objects = new ArrayList<Object>();
				ElementCursor path = startOffset < 0L ? null : doc.getParagraphPath(startOffset);
				ElementCursor co = path;
				while (path != null && path.getStartOffset3() < endOffset) {
					Element2 e = path.getCurrent();
					path = path.next();
					if (path != null) {
						co = path;
					}

					short[] attrs = e.getAttributes(doc);
					int bnIndex;
                    if (asm.isHideBulletNumber(attrs)) {
                        bnIndex = -1;
                    } else {
                        bnIndex = asm.getBNIndex(attrs);
                    }
					int bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(attrs);
					if (bnIndex >= 0 && bnLevel >= 0) {
						SolidLinkUtils.addUniqueIndex(rootIndexes, bnIndex);
						BulletCellObject lsd = (BulletCellObject) ElementUtil.getObject(doc.getAuxSheet(),
								52, bnIndex);
						if (lsd != null) {
							SolidLinkUtils.addUniqueIndex(rootIndexes, lsd.getLinkedListIndex());
						}
						
						ESimpleAttributeSet lastSet = null;
						if (objects.size() > 0) {
							lastSet = (ESimpleAttributeSet) objects.get(3);
						}
						long charCount = Math.max(1L, e.getLength(doc) - 1L);
						ESimpleAttributeSet aset = new ESimpleAttributeSet();
						asm.setBNIndex(aset, -1);
						asm.setBNLevel(aset, (byte)-1);
                        long paraStart = e.getStartOffset(doc);
						if (path != null && path.getCurrent() != null) {
                            path.getStartOffset3();
						} else {
                            e.getEndOffset(doc);
						}
                        if (!isSpecialPG) {
							float leftIndent = isDelete ? BNUtility.getLFIndent(doc, asm, e, paraStart) : 0.0f;
							if (leftIndent > 0) {
								asm.setParaLeftIndent(aset, leftIndent);
							} else if (!isDelete) {
								asm.setParaLeftIndent(aset, 0.0f);
								asm.setParaLeftIndentByChar(aset, 0.0f);
							}
							asm.setParaSpecialIndentType(aset, 0);
                            ListLevel setting = (ListLevel) ElementUtil.getObject(doc.getAuxSheet(),
									53 + bnLevel, bnIndex);
							if (setting != null) {
								removeParaTabset(attrs, aset, setting.getTabIndent());
	                        }
                        }
                        if (isSpecialPG) {
                        	asm.setParaSpecialIndentType(aset, 0);
                        }
						if (objects.size() == 0) {
							objects.add(0, Long.valueOf(paraStart));
							objects.add(1, Long.valueOf(paraStart + charCount));
							objects.add(2, isSet);
							objects.add(3, aset);
						} else {
                            long start = ((Long) objects.get(0)).longValue();
							if (lastSet.isEqual(aset)) {
								objects.set(1, Long.valueOf(paraStart + charCount));
							} else {
                                long end = ((Long) objects.get(1)).longValue();
								doc.setParagraphAttributes(start, end - start, lastSet);
								objects.set(0, Long.valueOf(paraStart));
								objects.set(1, Long.valueOf(paraStart + charCount));
								objects.add(2, isSet);
								objects.add(3, aset);
							}
						}
						//清除列表序列
						BNUtility.changeListSequences(e, null, 8);
					} else {
						// A paragraph without a list writes the pending run of merged attributes
						// before the walk continues.
						BNUtility.setRangeParaAttribute(doc, objects);
					}
				}
				ElementCursor.recycle(co);
				BNUtility.setRangeParaAttribute(doc, objects);
			}
		} finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(rootIndexes, false, secondAreas, true);
		BNUtility.addListUpdateEdit(doc, this, processAreas, rootIndexes, false, true);
		tracker.setRecordAttr(isRecordAttr);
	}
	
	/**
	 * 移除段落的tab设置
	 * @param attrs 段落属性
	 * @param aset 欲更新的属性
	 * @param modelIndent 模板缩进
	 */
	protected void removeParaTabset(short[] attrs, ESimpleAttributeSet aset,
			float modelIndent) {
		float[] tabs = asm.getDeletedTabset(attrs);
	    if (tabs != null) {
	        float[] removedTabs = BNUtility.clearDeleteTabPos(tabs,
					modelIndent);
	        asm.setDeletedTabset(aset, removedTabs);
	    }
		short[] oldtabs = asm.getTabset(attrs);
		if (oldtabs == null || oldtabs.length <= 0) {
			return;
		}
		
		int max = oldtabs == null ? 0 : AttributeUtil.getTabCount(oldtabs);
		// 查找类型为6的tab
		int loop = -1;
		for (int i = 0; i < max; i++) {
			if (AttributeUtil.getTabType(oldtabs, i) == 6) {
				loop = i;
				break;
			}
		}
		if (loop == -1) {
			return;
		}
		// 去掉类型为6的tab，其余保留
		short[] newTabsetValue = new short[0];
		for (int i = 0; i < max; i++) {
			int type = AttributeUtil.getTabType(oldtabs, i);
			if (type != 6) {
                newTabsetValue = WPAttributeUtil.addTab(newTabsetValue, AttributeUtil.getTabPosition(oldtabs, i),
                        type, AttributeUtil.getTabLeader(oldtabs, i));
			}
		}
		asm.setWillDeletedTabset(aset, new float[] { Float.MIN_VALUE });
		asm.setTabset(aset, newTabsetValue);
	}
			
	@Override
	public void removeUpdate(DocumentEvent e) {
		long len = e.getLength();
		long offset = e.getOffset();
		if (!forbidListUpdate &&  len > 0 &&  !isSpecialPG) {
			if(removeIdx == null || removeIdx.size() == 0 
                    || (!doc.getUndoFlag() && isUndoChange)) {
				return;
			}
		}
		
		updateBNSequence(removeIdx, true, new long[] {offset}, true);
		removeIdx = null;
	}
	
	public void setBulletSetting(ListLevel setting) {
		this.bullet = setting != null ? (ListLevel) setting.clone() : null;
	}
	
	public void setListUndoFlag(boolean b) {
		isUndoChange = b;
	}
	
	public void setNumberSetting(ListLevel setting) {
		this.number = setting != null ? (ListLevel) setting.clone() : null;
	}
	
	/**
	 * Stores clones of all nine outline levels, so the array given must hold nine entries; a null
	 * array or null first entry forgets the outline setting.
	 */
	public void setOutlineSetting(ListLevel[] setting) {
		this.outline = setting != null && setting[0] != null ? new ListLevel[9] : null;
		if (this.outline == null) {
			return;
		}
		for (int i = 0; i < 9; i++) {
			this.outline[i] = (ListLevel) setting[i].clone();
		}
	}
	
	public void setRemoveIndex(ArrayList<Integer> arrayList) {
		removeIdx = arrayList;
	}
	
	@Override
	public void updateBNSequence(ArrayList<Integer> listId, boolean needFireEvent, long[] areas,
			boolean isAbandom) {
		if (areas == null || listId == null || listId.size() == 0) {
			return;
		}
		// No renumbering happens when the first start offset has no paragraph.
		if (doc.getParagraph(areas[0]) == null) {
			return;
		}
		areas = resetUpdateRange(this.doc, areas);
		boolean isNotChange = !isListChangeUpdate;
		try {
			if (isNotChange) {
				isListChangeUpdate = true;
			}
			int length = listId.size();
			int[] listIDs = new int[length];
			BulletCellObject[] lcos = new BulletCellObject[length];
			ListLevel[][] msettings = new ListLevel[length][];
			int[] randomLists = new int[length];
			
			// Each list's root, level array and linked list index are loaded once; a missing root
			// leaves its slot empty and its linked index -1, and such lists are skipped later.
			for (int i = 0; i < length; i++) {
				listIDs[i] = listId.get(i).intValue();
				// 获取相关列表的基本信息
				lcos[i] = (BulletCellObject) ElementUtil.getObject(
						doc.getAuxSheet(), 52, listIDs[i]);

				if (lcos[i] == null) {
					randomLists[i] = -1;
				} else {
					randomLists[i] = lcos[i].getLinkedListIndex();
					int listLevel = lcos[i].isSingleLevel() ? 1 : 9;
					msettings[i] = new ListLevel[listLevel];
					for (int k = 0; k < listLevel; k++) {
						msettings[i][k] = (ListLevel) ElementUtil.getObject(
								doc.getAuxSheet(), k + 53, listIDs[i]);
					}
				}
			}

			for (int i = 0; i < areas.length; i++) {
				long startOffset = areas[i];
				long firstStartOffset = doc.getAreaStartOffset(startOffset);
				long endOffset = doc.getAreaEndOffset(startOffset);
				ElementCursor path = startOffset < 0L ? null : doc.getParagraphPath(startOffset);
				ElementCursor co = path;
				long uPara = -1;
				while (path != null) {
					Element2 e = path.getCurrent();
					if (e == null) {
						break;
					}
					long offset = path.getStartOffset3();
					if (offset >= endOffset) {
						break;
					}
					path = path.next();
					if (path != null) {
						co = path;
					}
					int bnIndex = asm.getShowBNIndex(e);
					byte currLevel = bnIndex < 0 ? -1 : asm.getBNLevel(e);
					int index = currLevel >= 0 && bnIndex >= 0
							? BNUtility.isSameList(doc, bnIndex, listIDs, randomLists) : -1;
					if (index != -1 && lcos[index] != null) {
						// uPara ends where the next paragraph starts, or at this paragraph's end
						// when there is no next one; it also bounds the range of the ChangeEvent.
						uPara = path != null && path.getCurrent() != null ? path.getStartOffset3()
								: e.getEndOffset(doc);
						int ignore = BNUtility.isIgoreListNum(doc, e, offset, uPara);
						if (ignore == 0) {
							continue;
						}
						BNUtility.changeListSequences(e,
								getListSequence(lcos[index], msettings[index], listIDs[index], currLevel, offset,
										asm.getParaLevel(e), firstStartOffset, ignore), currLevel);
					}
				}
				ElementCursor.recycle(co);
				// Memory is reset once per area, after all sequences of that area have been
				// written.
				asm.resetAttrMemory();

				if (uPara != -1 && isAbandom && !isForbidFireEvent) {
					ChangeEvent ce = new ChangeEvent(this.doc, areas[i], uPara - areas[i], 4, 131072);
					((WPDocument) this.doc).fireChangedUpdate(ce);
				}
			}
		} finally {
			if (isNotChange) {
				isListChangeUpdate = false;
			}
		}
	}

    /**
     * 更新修订设置和视图模式
     */
    @Override
    public void updateListCommonData(){
        revisionSetting = ((WPDocument)doc).getTracker().getShowOptions();
        viewMode = asm.getRevisionViewMode((WPDocument)doc);
    }

    /**
     * 清除段落的缩进属性并移除tab设置
     */
    protected void updateListParaAttr(Element2 path , ESimpleAttributeSet aset, float defaultIndentation){
    	asm.setParaLeftIndent(aset, -2.1474836E09F);
    	asm.setParaSpecialIndentValue(aset, -2.1474836E09F);
        asm.setParaLeftIndentByChar(aset, -2.1474836E09F);
        asm.setParaSpecialIndentByChar(aset, -2.1474836E09F);
        removeParaTabset(path.getAttributes(doc), aset, defaultIndentation);
	}
    
    /**
     * 清除段落的缩进属性并移除tab设置
     */
    protected void updateListParaAttr(short[] attrs, ESimpleAttributeSet aset, float defaultIndentation){
    	asm.setParaLeftIndent(aset, -2.1474836E09F);
    	asm.setParaSpecialIndentValue(aset, -2.1474836E09F);
        asm.setParaLeftIndentByChar(aset, -2.1474836E09F);
        asm.setParaSpecialIndentByChar(aset, -2.1474836E09F);
        removeParaTabset(attrs, aset, defaultIndentation);
	}
    
	@Override
	public void updateLock() {
		forbidListUpdate = true;
	}
	
	@Override
	public void updateStructure(DocumentEvent e) {
	}
	
	@Override
	public void updateUnlock() {
		forbidListUpdate = false;
	}
	
}
