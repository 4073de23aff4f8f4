package emo.pg.view;
import android.graphics.PointF;

import app.editor.ShapeEditor;
import doc.model.api.UndoManager;
import com.syrotro.office.base.R;
import emo.commonobj.TableDefaults;
import emo.commonobj.pg.PGClipItemInfo;
import emo.doors.DoorsSheet;
import emo.doors.AttrUtil;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeHandleUtil;
import emo.interfaces.pg.SlidePreview;
import emo.interfaces.pg.event.ModelEvent;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;
import emo.pg.model.slide.BasicSlide;
import emo.pg.model.slide.MainMaster;
import emo.pg.model.slide.NotePage;
import emo.pg.model.slide.Slide;
import emo.pg.model.slide.SlideAnimationHelper;
import emo.pg.pastelink.PGPaste;
import emo.pg.pastelink.PresentationClipboard;
import emo.pg.pastelink.PasteLinkHelper;
import emo.pg.ptext.ApplyAttrToShape;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.PgFindReplace;
import emo.pg.undo.AnimationInfoEdit;
import emo.pg.undo.HideSlideEdit;
import emo.pg.undo.InsertContentEdit;
import emo.pg.undo.InsertSlideEdit;
import emo.pg.undo.SetSlideDocUndoableEdit;
import emo.pg.undo.SetStateUndoableEdit;
import emo.simpletext.control.SimpleTextView;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.table.model.TableRangeEditor;
import emo.wp.control.EWord;
import emo.wp.control.TextObject;
import emo.wp.control.WPEditActions;
import emo.wp.model.WPDocument;
import app.editor.EditorController;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.pg.comment.CommentManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class SlideEditor {

	/**
	 * This is the pixel size of 10 dp, read once when the class loads. For example, a 100 dp
	 * dimension of 200 px gives 20.
	 */
	public final static float dpScale = (YozoApplication.getInstance().getContext()
			.getResources().getDimension(R.dimen.size_100_dp) / 10f);

	private Presentation presentation;
	private PresentationView viewHost;
	private PgFindReplace findReplace;

	private GraphicsMediator mediator;

	private ShapeObject currentShape;

	/************ for animation **********************/
	private SlideAnimationHelper animationList;
	private AnimationItem animationItem;

	private void insertTable(int items, ShapeObject so) {
		// The size is read before the shape is put into edit mode, so the table is created to fill
		// the shape.
		float w = so.getWidth();
		float h = so.getHeight();
		so.setObjectType(7);
		presentation.getMediator().select(so, true);
		presentation.getMediator().getView().beginEdit(so);
		EWord word = (EWord) presentation.getMediator().getView().getEditor();
		// View events stay stopped while the table is built and are restarted before the caret is
		// placed back at oPos.
		word.stopViewEvent();
		Document2 doc = word.getDocument();
		long oPos = word.getSelectionStart();
		// This always resolves to "SLIDE1".
		String layoutName = "SLIDE" + String.valueOf(1);
		int col = presentation.getPStyle().getStyleIndex(layoutName, ((Slide) so.getParent()).getMaster());
		TableRangeEditor.createTable(oPos, word, new TableDefaults(5, 5, 0, 0, new int[]{items, 2, 2, 2, 2}), w, h, col);
		// 删除一个字符
		((WPDocument) doc).mremove(doc.getAreaEndOffset(oPos) - 1, 1);

		word.startViewEvent();
		word.getCaret().setCaretPosition(oPos);
		InsertContentEdit edit = new InsertContentEdit(so, 13);
		presentation.fireUndoableEditUpdate(edit, "插入表格");
		// The table shape is not kept as the current shape.
		this.currentShape = null;
	}

	private void removeEffectsOfType(ShapeObject[] sos, int type) {
		// Only the first shape is used.
		ShapeObject so = sos[0];
		animationList = presentation.getSlide().getAnimationList();
		animationItem = animationList.getAnimationItem();
		Vector effectIndexCol = animationItem.getAllInfo();

		Vector tempCol = new Vector();
		int shapeID = so.getObjectID();
		int effectType = type;
		int size = effectIndexCol.size();

		for (int i = 0; i < size; i++) {
			AnimationInfo info = (AnimationInfo) effectIndexCol.get(i);
			if (info.getShapeID() == shapeID && info.getEffectType() == effectType)
				tempCol.addElement(i);
		}
		size = tempCol.size();
		ECompoundEdit edit = new ECompoundEdit();
		// Positions were collected in ascending order, so removing from the end keeps the
		// remaining positions valid. With {1, 4}, removing 4 first leaves 1 on the same effect.
		for (int j = size - 1; j >= 0; j--) {
			AnimationInfoEdit animationEdit = new AnimationInfoEdit(animationList, presentation, 2);
			// The item is captured before and after every removal, so each removal is its own step
			// inside the compound edit.
			animationEdit.addOld(animationList.getAnimationItem().getShapeIDs(), animationList.getAnimationItem().getAnimationInfoCol());
			if(animationItem.getAnimation((Integer) tempCol.get(j))==null)return;

			resetPlaceholderAnimation(animationItem, (Integer) tempCol.get(j));
			animationItem.removeAnimation((Integer) tempCol.get(j));
			animationEdit.addNew(animationList.getAnimationItem().getShapeIDs(), animationList.getAnimationItem().getAnimationInfoCol());
			edit.addEdit(animationEdit);
		}
		edit.end();
		presentation.fireUndoableEditUpdate(edit, "动画设置");
		if (viewHost.getNormalView().getOutlineView() != null) {
			viewHost.getNormalView().getOutlineView().invalidate();
		}
	}

	/**
	 * Type 0 sets leaf attributes, 1 sets paragraph attributes, and 2 and 3 set leaf and paragraph
	 * styles based on att. Any other type edits nothing. A start or end of -1 returns right away.
	 */
	public static void applyTextAttribute(TextObject object, AttributeSet2 att, int type, UndoManager undoManager, String undoMsg) {
		Document2 doc = object.beginEditDoc();
		SimpleTextView word = object.getEWord();
		long start = object.getStartOffset();
		long end = object.getEndOffset();
		if (start == -1 || end == -1)return;
		if (type == 0) {
			word.getActionManager().setLeafAttributes(word, new long[] { 1, 0, start, end }, att, false);
		} else if (type == 1) {
			doc.setParagraphAttributes(start, end - start, att);
		} else if (type == 2) {
			doc.setLeafStyle(start, end - start, doc.getAttributeStyleManager().getBasedStyle(att));
		} else if (type == 3) {
			doc.setParagraphStyle(start, end - start, doc.getAttributeStyleManager().getBasedStyle(att));
		}

		object.endEditDoc(doc);
	}

	/** 删除DoorsSheet数据 */
	private void disposeSheet(DoorsSheet sheet) {
		// A null sheet is ignored. The sheet's parent is disposed, not the sheet alone.
		if (sheet != null) {
			sheet.getParent().dispose();
		}
	}
	
	/**
	 * An active text editor gets the spacing directly. Otherwise it goes to every selected shape.
	 */
	private void setLineSpacing(float value) {
		SimpleTextView word = PUtilities.getActiveEditor();
		if (word != null) {//文本编辑框中的设置
			((WPEditActions) word.getActionManager()).barLineSpace(word, value);
		} else {//多个对象或单节
			EditorController mediator = MainApp.getInstance().getActiveMediator();
			ShapeObject[] so = mediator.getSelectedObjects();
			if (so != null && so.length > 0) {
				boolean isEdit = false;
				if (so.length == 1)
					isEdit = emo.commonpg.PgTextUtils.applyObjectEdit(so[0], (Presentation) mediator.getModel());
				ApplyAttrToShape.formateLineSpac(so, value);
				ApplyAttrToShape.fireSolidAttrChangeEvent(so);
				// When the single shape was reported as being edited, editing resumes on it after
				// the change.
				if (isEdit)
					mediator.getView().beginEdit(so[0]);
			}
		}
	}
	
	/**
	 * Returns the 1-based order of the first effect of this type on the first selected shape. An
	 * effectIndex of 0 gives 1. It returns 0 when nothing is selected or no effect matches.
	 */
	int getAnimationOrder(int type){
		animationList = presentation.getSlide().getAnimationList();
		animationItem = animationList.getAnimationItem();
		int result =0;
		int index =0;
		ShapeObject[] sos = mediator.getSelectedObjects();
		
		if(sos==null||sos.length==0) return result;
		ShapeObject so = sos[0]; 
		Vector effectIndexCol = animationItem.getAllInfo();
		int shapeID = so.getObjectID();
		Iterator ite = effectIndexCol.iterator();
		while(ite.hasNext()){
			AnimationInfo info = (AnimationInfo) ite.next();
			if(info.getShapeID()==shapeID&&info.getEffectType()==type){
				index = info.getEffectIndex()+1;
				break;
			}
		}
		result = index;
		return result;
	}

	/** 获得当前页码 */
    public int getCurrentSlideIndex() {
        return this.presentation.getCurrentSlideIndex();
    }

    /**
     * 获取当前执行文件
     */
    public Presentation getPresentation2() {
        return this.presentation;
    }
    /**
     * 获取批注的坐标
     */
    public PointF getCommentPoint() {
    	// The comment handler is requested with true, and the position is found for the current
    	// slide at the current view scale.
    	CommentManager ch = this.presentation.getCommentHandler(true);
    	Slide currSlide = this.presentation.getCurrentSlide();
    	int slideID = currSlide.getID();
    	Hashtable<Integer, Integer> table = ch.getSlideIndexTable(slideID);
    	ArrayList<Integer> list = (ArrayList<Integer>) ch.getThreadIds(slideID);
    	if(table != null)table = (Hashtable<Integer, Integer>) table.clone();
    	if(list != null)list = (ArrayList<Integer>) list.clone();
    	ch.getLastIndex(slideID);
		return ch.findFreePosition(slideID, presentation.getMediator().getViewScale());
    }

    /**
     * Created on first use, then the same instance is reused.
     */
    public PgFindReplace getFindReplace(){
        if(this.findReplace==null){
            this.findReplace=new PgFindReplace(this.viewHost);
        }
        return this.findReplace;
    }
    /**
     * 跳转到指定的幻灯片，index从0开始
     */
    public void gotoSlide(int index) {
        // A negative index keeps the current slide but still switches to view 0 and fires the
        // change event.
        this.presentation.getMediator().deSelectAll();
        if (this.presentation.getViewIndex() != (byte) 0) {
            this.viewHost.showView(0);
        }
        if (index >= 0) {
            this.presentation.setCurrentSlideIndex(index);
        }
        this.presentation.fireModelChanged(new ModelEvent(this.presentation, 105));
        this.viewHost.refreshFocusView();
    }
    /**
     * 跳转到指定序号的幻灯片  下标从0开始
     */
    public void gotoSlideAt(int index ){
        // The position is mapped through getSlideIndex before it is used as a slide index.
        int slideIndex = presentation.getSlideIndex(index);
        gotoSlide(slideIndex);
    }
    public void toggleHideSlides() {
        // In view 9 only the current slide is toggled, without firing a model event.
        if (this.presentation.getViewIndex() == (byte) 9) {
            Slide slide = this.presentation.getCurrentSlide();
            boolean b = !slide.isHide();
            HideSlideEdit edit = new HideSlideEdit(slide, b);

            slide.setHide(b);
            this.presentation.fireUndoableEditUpdate(edit, "隐藏幻灯片");
        } else {
            Slide[] slides = this.presentation.getSelSlides();
            if (slides != null && slides.length > 0) {
                int i;
                boolean flag = true;
                // The loop stops at the first visible slide, so i reaches slides.length only when
                // every selected slide is hidden.
                for (i = 0; i < slides.length; i++) {
                    if (!slides[i].isHide()) {
                        break;
                    }
                }
                // 全部已隐藏时取消隐藏，否则全部隐藏
                if (i >= slides.length) {
                    flag = false;
                }
                HideSlideEdit edit = new HideSlideEdit(slides, flag);

                for (i = 0; i < slides.length; i++) {
                    slides[i].setHide(flag);
                }
                this.presentation.fireUndoableEditUpdate(edit, "隐藏幻灯片");
                ModelEvent event = new ModelEvent(this.presentation, 120);
                this.presentation.fireModelChanged(event);
            }
        }
    }
    public void notifyShapeSelect(int [] id){
        if(MainApp.getInstance().getAppType()==2){
            // id[0] goes in the high 16 bits and id[1] in the low 16 bits, so {2, 5} gives 131077.
            // id needs at least two entries. This only happens for app type 2.
            int result = (id[0] <<16) + id[1];
            ((EditDispatcher)mediator).selectShapeById(result);
        }

    }
    /**
     * Copies each slide right after the previously copied one and returns the index of the last
     * copy. With null or empty slides nothing changes and the current index is returned. For
     * example, with targetIndex 3 and two slides, preInsert puts the copies at 3 and 4, and
     * otherwise at 4 and 5.
     */
    public int copySlides(int targetIndex, Slide[] slides, boolean preInsert) {
        if (slides == null || slides.length == 0) {
            return this.presentation.getCurrentSlideIndex();
        }
        DoorsSheet doorsSheet = this.presentation.getMainSheet(); //得到slide列根sheet
        DoorsSheet sheet = this.presentation.getAuxSheet();           //得到slide列附sheet
        int[] selIndex = this.presentation.getSelSlideIndex();		//得到选择的页面
        int length = slides.length;
        int[] newSlideIndexes = new int[length];
        ClipItem cacheItem = ClipboardHelper.newItem();
        ECompoundEdit edit = new ECompoundEdit();

        WPDocument doc = (WPDocument) this.presentation.getOutlineDoc();
        long[] offset = new long[2];

        // A negative targetIndex leaves both outline offsets at 0.
        if (targetIndex >= 0)
            emo.commonpg.PgTextUtils.getSectionBounds(doc, targetIndex, offset);
        long endof=offset[1];
        long startof=offset[0];
        int insertIndex = targetIndex;
        for (int i = 0; i < slides.length; i++) {
        	PGClipItemInfo cacheInfo = new PGClipItemInfo();
        	PGClipItemInfo.CopyObjectNode objectTree = new PGClipItemInfo.CopyObjectNode();
        	
            //首先得到缓存表
            int dataCol = doorsSheet.getID();
            DoorsSheet cacheSheet = cacheItem.getDataBinder().getSheetById(dataCol);
            //首先把一个ppt表中的一个点附表中的一个页复制到缓存表中
            PresentationClipboard.getInstance().copySlideBlocks(sheet, cacheSheet, slides[i], cacheInfo, objectTree, this.presentation, null);
            //将拷贝以后的放入数据表中
            int srcCol = slides[i].getCol();
            int destCol = this.presentation.allocateSlideColumn();
            Slide newSlide = (Slide) AttrUtil.copyColumn(doorsSheet, 104, srcCol, doorsSheet, 104, destCol, 1 << 29);
            newSlide.setCol(destCol); //为新的元素选择列
            PgModelUtil.initSlide(newSlide);
            if (preInsert) // 判断是否是向前插入, 是则不需要加一
            {
                this.presentation.insertSlide(insertIndex, newSlide.getCol());
            } else {
                this.presentation.insertSlide(insertIndex + 1, newSlide.getCol());
            }
            ShapeObject[] shapes = newSlide.getObjects();
            if (shapes != null) {
                for (int j = 0; j < shapes.length; j++) {
                    ShapeEditor data = shapes[j].getDataByPointer();
                    if (data instanceof TextObject) {
                        ((TextObject) data).getRange().assignSharedAttr();
                    }
                }
            }
            int index = insertIndex;
            // This flag is false only for the first copy of a pre-insert, which matches the index
            // that copy was placed at.
            PGPaste.getPGPaste().dealSlide(index, cacheSheet, newSlide, objectTree, this.presentation, i != 0 || !preInsert, offset);
            MainMaster master = slides[i].getMaster();

            // Offsets are re-read from the outline doc after the paste, so applyMaster and the
            // next slide use bounds that include this copy's section.
            if (preInsert) { // 判断是否是向前插入

                offset = emo.commonpg.PgTextUtils.getSectionBoundsAt(doc, offset[0]);
            } else {

                offset = emo.commonpg.PgTextUtils.getSectionBoundsAt(doc, offset[1]);
            }
            newSlide.applyMaster(master, false, true, false, offset);

            this.presentation.setCurrentSlideIndex(preInsert && i == 0 ? index : index+1);
            newSlideIndexes[i] = (preInsert && i == 0 ? index : index+1);
            this.presentation.setSelSlideIndex(new int[]{preInsert && i == 0 ? index : index + 1});

            this.presentation.getMediator().onSlideCopied(slides[i], newSlide);
            //处理备注
            BasicSlide srcNote = slides[i].getNotePage();
            if (srcNote != null) {
                BasicSlide note = newSlide;
                // The note page goes in the same column as its new slide (destCol), just as the
                // slide itself was copied from srcCol.
                NotePage noteSlide = (NotePage) AttrUtil.copyColumn(doorsSheet, 105, srcCol, doorsSheet, 105, destCol, 1 << 29);
                noteSlide.setParent(this.presentation);
                noteSlide.setMaster(this.presentation.getNoteMaster());
                noteSlide.setCol(destCol);
                int shapeCount = srcNote.getObjectCount();
                for (int j = 0; j < shapeCount; j++) {
                    ShapeObject topSo = srcNote.getObject(j);
                    int type = topSo.getPlaceHolderType();
                    // Source and destination note shapes are paired by position j, and composite
                    // children by position k. srcChild must have at least as many entries as
                    // destChild.
                    ShapeObject destSo = noteSlide.getObject(j);

                    // Placeholder type 12 is bound to the new slide's note text instead of having
                    // linked text pasted.
                    if (type == 12) {
                        ((TextObject) destSo.getDataByPointer()).setEditingRange(note.getNote(), null);
                        noteSlide.setNote(note.getNote());
                        destSo.setWantResetContentSize();
                        continue;
                    }
                    if (type == 11) //页面预览
                    {
                        ((SlidePreview) destSo.getDataByPointer()).setSlide(note);
                        continue;
                    }

                    if (destSo.isComposite()) {
                        ShapeObject[] destChild = destSo.getObjects();
                        ShapeObject[] srcChild = topSo.getObjects();
                        for (int k = 0; k < destChild.length; k++) {
                            // Preview children inside a composite also point at the new slide, not
                            // the source.
                            if (destChild[k].getPlaceHolderType() == 11) {
                                ((SlidePreview) destChild[k].getDataByPointer()).setSlide(note);
                            } else {
                                if (destChild[k].getDataByPointer() instanceof TextObject &&
                                        srcChild[k].getDataByPointer() instanceof TextObject) {
                                    destChild[k].setWantRecalTextSize();
                                    pasteLinkedText(srcChild[k], destChild[k], doorsSheet);
                                }
                            }
                        }
                        continue;
                    }
                    if ((topSo.getDataByPointer() instanceof TextObject)) {
                        destSo.setWantRecalTextSize();
                        pasteLinkedText(topSo, destSo, doorsSheet);
                    }
                }
                PgModelUtil.initSlide(noteSlide);
                UndoEdit2 nEdit = PasteLinkUtils.createLinkRestoreEdit(srcNote.getObjects(),
                        noteSlide.getObjects());
                if (nEdit != null) edit.addEdit(nEdit);
            }
            insertIndex = (preInsert && i == 0 ? index : index+1);
        }
        PUtilities.instantSaveTextObject(doc.getAuxSheet());
        this.presentation.setCurrentSlideIndex(insertIndex);
        this.presentation.setSelSlideIndex(newSlideIndexes);
        // Each copy goes after the one before it, so earlier entries in newSlideIndexes still
        // point at their slides. ss[i] therefore pairs with slides[i].
        Slide[] ss = new Slide[length];
        for (int i = 0; i < length; i++) {
            ss[i] = this.presentation.getSlide(newSlideIndexes[i]);
        }

        for (int i = 0; i < slides.length; i++) {
            ShapeObject[] srcShapes = slides[i].getObjects(); // 拷贝对象
            ShapeObject[] destShapes = ss[i].getObjects();
            // 在跨文档拷贝中处理具有超链接的shape
            ShapeHandleUtil.copyHyperlinks(srcShapes, destShapes);

            UndoEdit2 nEdit = PasteLinkUtils.createLinkRestoreEdit(srcShapes, destShapes);
            if (nEdit != null) edit.addEdit(nEdit);
        }

        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(this.presentation, newSlideIndexes, false));
        doc.fireUndoableEditUpdate(new SetSlideDocUndoableEdit(this.presentation, selIndex, false));
        doc.fireUndoableEditUpdate(new SetStateUndoableEdit(this.presentation, targetIndex, true));
        doc.fireUndoableEditUpdate(new SetStateUndoableEdit(this.presentation, insertIndex, false));
        edit.insertEdit(new InsertSlideEdit(this.presentation, ss, targetIndex));
        // The selection record holds each old index and then each one shifted by one. For example,
        // {2, 5} becomes {2, 5, 3, 6}.
        if (selIndex != null) {
            int[] sel = new int[selIndex.length * 2];
            System.arraycopy(selIndex, 0, sel, 0, selIndex.length);
            for (int i = 0; i < selIndex.length; i++) {
                sel[selIndex.length + i] = selIndex[i] + 1;
            }
            edit.insertEdit(new SetSlideDocUndoableEdit(this.presentation, sel, true));
        }
        edit.addEdit(new SetStateUndoableEdit(this.presentation, newSlideIndexes[0], false));
        this.presentation.fireUndoableEditUpdate(edit, "插入幻灯片副本");
        PasteLinkHelper.checkPresentationFocus(this.presentation);
        ModelEvent event = new ModelEvent(this.presentation, 103);
        event.setBasicSlides(ss);
        this.presentation.fireModelChanged(event);

        return insertIndex;
    }

}
