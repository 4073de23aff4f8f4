/*
 * Handles bulleted and numbered lists for a document. It recomputes paragraph sequence numbers by
 * walking back to an earlier paragraph of a matching list, and reports whether a text selection or
 * a set of selected shapes holds a bullet list, a numbered list, mixed lists or none. It also
 * pastes list definitions and levels from clipboard data into the document's aux sheet as new
 * single-level lists, and then renumbers them. When the content type passes BNUtility.isInPG,
 * bullet and number settings are kept per component through ComponentLookup. The isCacheListID and
 * cachtable fields are shared by setCacheListID and pasteForPG, so caching must be switched on
 * before a paste for ids to be reused.
 */
package emo.wp.funcs.list;
import doc.model.api.DocumentMetadata;
import emo.simpletext.control.SimpleTextView;

import emo.chart.control.ActionFlagNames;
import emo.wp.model.WPClipItemInfo;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.graphics.objects.Group;

import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;


import app.solid.BulletCellObject;
import app.solid.ListLevel;

import emo.commonkit.TextAttrUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import emo.interfacekit.table.TableUtils;

import emo.chart.control.ComponentLookup;
import emo.commonpg.PGTextUtils;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

/**
 * Passes true as the second constructor argument of ListHandler for every instance, and overrides
 * the settings, sequencing and paste paths.
 */
public class PListHandler extends ListHandler implements ActionFlagNames {

    /**
     * When true, pasteForPG reuses a list id it already created for the same source list and level
     * instead of creating a new list for every paste.
     */
    private boolean isCacheListID;
	/**
	 * Maps keys of the form "listId_level" to Integer list ids; it is non-null exactly while
	 * caching is on.
	 */
	private Hashtable cachtable;
    
    public PListHandler(Document2 doc) {
        super(doc, true);
    }
    
    /**
     * Turning caching on either empties the existing table or creates one, so each caching session
     * starts with no entries. Turning it off clears and drops the table; if no table exists it
     * returns at once.
     */
    public void setCacheListID(boolean isCache){
    	isCacheListID = isCache;
    	if(isCache){
    		if (cachtable != null) {
    			cachtable.clear();
    		}else cachtable = new Hashtable();
    	}else{
    		if(cachtable == null) return;
    		cachtable.clear();
    		cachtable = null;
    	}
    }

    /**
     * For each offset in ranges, walks the paragraphs from the start of the paragraph at that
     * offset to the end of its area, recomputes the sequence of each numbered list paragraph
     * through getListSequence, and stores it with BNUtility.changeListSequences.
     */
    @Override
    public void updateBNSequence(ArrayList<Integer> li, boolean undo, long[] ranges, boolean isTandem) {
        // A null range array, or no paragraph at the first offset, means there is nothing to
        // renumber.
        if(ranges == null)
            return;
        if(doc.getParagraph(ranges[0]) == null)
            return;
        // resetUpdateRange may return a different array, and every later step uses that result.
        ranges = resetUpdateRange(doc, ranges);
        // Only the outermost call sets isListChangeUpdate and clears it in finally, so a nested
        // call leaves the flag for the outer call to reset.
        boolean isRecurse = !isListChangeUpdate;

        // A change event is wanted only for tandem updates while event firing is not forbidden.
        boolean hasListener = isTandem && !isForbidFireEvent;
        if (isRecurse) {
            isListChangeUpdate = true;
        }
        try {
            Element2 para = null;
            int bnId = -1;
            byte bnLevel = -1;

            for (int r = 0; r < ranges.length; r++) {
                long offset = ranges[r];
                // start is passed to getListSequence as cp_start, and end bounds the paragraph
                // walk for this range.
                long start = doc.getAreaStartOffset(offset);
                long end = doc.getAreaEndOffset(offset);
                boolean first = true;
                long firePos = -1;

                while (offset < end) {
                    para = doc.getParagraph(offset);
                    if (para == null)
                        break;

                    // The first paragraph is snapped back to its own start, so a range that begins
                    // mid-paragraph still includes that paragraph.
                    if(first)
                        offset = para.getStartOffset(doc);

                    long paraEnd = para.getEndOffset(doc);

                    // The level is read only for a non-negative list id; otherwise both stay -1
                    // and the paragraph is skipped.
                    bnId = asm.getShowBNIndex(para);
                    bnLevel = bnId < 0 ? -1 : asm.getBNLevel(para);

                    if(bnLevel >= 0 && bnId >= 0) {

                        // The list definition is stored at 52 under the list id and its levels at
                        // 53 plus the level index; a single-level list has one level and any other
                        // list has nine.
                        Object tmp = ElementUtil.getObject(doc.getAuxSheet(), 52, bnId);
                        if(tmp != null) {
                            BulletCellObject def = (BulletCellObject) tmp;
                            int len = def.isSingleLevel() ? 1 : 9;
                            ListLevel[] lvs = new ListLevel[len];
                            for (int i = 0; i < len; i++) {
                                tmp = ElementUtil.getObject(doc.getAuxSheet(), i + 53, bnId);
                                if (tmp != null) {
                                    lvs[i] = (ListLevel) tmp;
                                }
                            }
                            // Skips a level that lies beyond the list's length, for example level
                            // 3 on a single-level list of length 1, or a level with no stored
                            // object.
                            if(bnLevel < len && lvs[bnLevel] != null) { // 先判断用户级别是否越界
                                if(lvs[bnLevel] != null) {
                                    int listNo = lvs[bnLevel].getNumberStyle();
                                    // Number style 23 or -1 is the case getSelectListType reports
                                    // as a bullet list, so only numbered levels receive a sequence
                                    // here.
                                    if(listNo != 23 && listNo != -1) {
                                            BNUtility.changeListSequences(para,
                                                    getListSequence(def, lvs, bnId, bnLevel, offset, asm.getParaLevel(para), start, 1),
                                                    bnLevel);
                                        // Remembers the end of the last renumbered paragraph, so
                                        // the change event stops there.
                                        firePos = paraEnd;
                                    }
                                }  

                            }
                        }

                    }
                    offset = paraEnd;
                    first = false;
                }
                // Attribute memory is reset after each range, once its paragraphs have been
                // changed.
                asm.resetAttrMemory();
                
                // The event spans from the range's offset to the end of the last renumbered
                // paragraph; if nothing was renumbered, firePos stays -1 and no event is sent.
                if(firePos != -1l && hasListener) {
                    ChangeEvent event = new ChangeEvent(doc, ranges[r], firePos - ranges[r], 4, 131072);
                    ((WPDocument)doc).fireChangedUpdate(event);
                }
            }
        } finally {
            // Runs even when renumbering throws, so the flag cannot stay set.
            if (isRecurse)
                isListChangeUpdate = false;
        }
    }

    /**
     * Builds a one-level list from lv_ps and applies it to spos..epos through createCorrectList.
     * Number format 23 makes it a bullet list (type 1) and anything else a numbered list (type 2).
     * The matching bullet or number setting is stored, and an updated copy is saved as the last
     * setting.
     */
    public static void correctNumberList(SimpleTextView control, long spos, long epos, ListLevel lv_ps) {
        Document2 docArg = control.getDocument();
        WPStyleManager asm = (WPStyleManager) docArg.getAttributeStyleManager();
        byte type = lv_ps.getNumberFormat();
        int listType = type == 23 ? 1 : 2;

        BulletCellObject ld = new BulletCellObject();
        // Only the first level produced by createLevels is kept, since the definition is marked
        // single-level below.
        ListLevel[] lvs = {TextAttrUtil.createLevels(asm, listType, lv_ps, 0)[0]};

        ld.setSingleLevel(true);
        ld.setListKind((byte) 4);
        lvs[0].setFollowType((byte) 2);

        // The handler is fetched from the document, so the settings reach whichever ListHandler
        // the document holds for 5, which may be this class.
        ListHandler lh = (ListHandler) docArg.getHandler(5);
        boolean isBullet = listType == 1;
        if (isBullet)
            lh.setBulletSetting(lv_ps);
        else
            lh.setNumberSetting(lv_ps);

        // The copy takes the updateLevelStyle changes, leaving lv_ps as it was.
        ListLevel lvs1 = (ListLevel) lv_ps.clone();
        // updateLevelStyle works on the clone before saveLastSetting stores it.
        emo.pg.dialog.ListUtil.updateLevelStyle(asm, lvs1);

		emo.pg.dialog.ListUtil.saveLastSetting(asm, isBullet,
				lh.isSpecialPG, 6, lvs1);

        // Applies the one-level definition ld and its level array to the span from spos to epos.
        lh.createCorrectList(spos, epos, ld, lvs, false, 2);
    }
    
    /**
     * In PG content, returns a clone of the component's stored number level, or a default level
     * built with type 2 when none is stored; other content defers to ListHandler.
     */
    @Override
    public ListLevel getNumberSetting() {
        if(BNUtility.isInPG(doc.getContentType())) {
            ListLevel temp = ComponentLookup.get(doc).getNumberLevel();
            if(temp != null) {
                temp = (ListLevel)temp.clone();
            } else
                temp = TextAttrUtil.getDefaultLevels(asm, 2, 1, true)[0];

            return temp;
        }
        return super.getNumberSetting();
    }

    /**
     * Same as getNumberSetting but for bullets, falling back to a default level built with type 1.
     */
    @Override
    public ListLevel getBulletSetting() {

        if(BNUtility.isInPG(doc.getContentType())) {
            ListLevel temp = ComponentLookup.get(doc).getBulletLevel();
            if(temp != null) {
                temp = (ListLevel)temp.clone();
            } else {
                temp = TextAttrUtil.getDefaultLevels(asm, 1, 1, true)[0];
            }
            return temp;
        }
        return super.getBulletSetting();
    }

    /**
     * In PG content, stores a clone of lv on the component, or clears it when lv is null;
     * otherwise ListHandler stores it.
     */
    @Override
    public void setNumberSetting(ListLevel lv) {
        if(BNUtility.isInPG(doc.getContentType())) {
            ListLevel temp;
            if(lv == null)
                temp =  null;
            else
                temp = (ListLevel)lv.clone();
            ComponentLookup.get(doc).setNumberLevel(temp);
        } else
            super.setNumberSetting(lv);
    }

    /**
     * Bullet counterpart of setNumberSetting, with the same null and clone handling.
     */
    @Override
    public void setBulletSetting(ListLevel lv) {
        if(BNUtility.isInPG(doc.getContentType())) {
            ListLevel temp;
            if(lv == null)
                temp =  null;
            else
                temp = (ListLevel)lv.clone();
            ComponentLookup.get(doc).setBulletLevel(temp);
        } else
            super.setBulletSetting(lv);

    }



    /**
     * Returns 1 when every listed paragraph in the selection uses the same bullet level, 2 when
     * they share a numbered level, -1 when they mix lists or mix list and plain paragraphs, and 0
     * when no paragraph is in a list. The selection array holds the range count at index 0, then
     * start and end pairs at 2r and 2r+1.
     */
    public static int getSelectListType(SimpleTextView control) {
        Document2 docArg = control.getDocument();
        long[] selectionArray = control.getSelectionArray2();

        WPStyleManager asm = (WPStyleManager) docArg.getAttributeStyleManager();

        // Takes the end of the last range; with 2 ranges this reads index 2*2+1 = 5.
        long epos = selectionArray[(int) (selectionArray[0]) * 2 + 1];

        Element2 paras = docArg.getParagraph(selectionArray[2]);
        long paraStart = paras.getStartOffset(docArg);
        long paralength = paras.getLength(docArg);

        int bnId = asm.getShowBNIndex(paras);
        byte bnLevel = bnId < 0 ? -1 : asm.getBNLevel(paras);
        boolean nosame = false;

        boolean isPlain = false;
        // A list id and level that fail isValidListLevel are treated as a plain paragraph, with
        // both set to -1.
        isPlain = AutoShapeUtil.isValidListLevel(docArg, bnId, bnLevel);


        if (!isPlain) {
            bnId = -1;
            bnLevel = -1;
        }

        // Further paragraphs are examined only when the selection reaches past the first
        // paragraph.
        if (epos > (paraStart + paralength)) {
            for(int r = 1; r <= (int) selectionArray[0]; r++) {
                long spos = selectionArray[2 * r];

                long endPos = selectionArray[2 * r + 1];

                // Each range is clipped to the end of its area, so the walk stays inside one area.
                long maxpos = Math.min(docArg.getAreaEndOffset(spos), endPos);

                while (spos <= maxpos) {
                    paras = docArg.getParagraph(spos);

                    int nextBnId = asm.getShowBNIndex(paras);
                    byte nextBnLevel = nextBnId < 0 ? -1 : asm
                            .getBNLevel(paras);

                    // A valid list paragraph that differs from the previous one marks a mix. While
                    // bnId is -1, isSameListLevel2 returns false, so a plain first paragraph
                    // followed by a list paragraph also gives -1.
                    if(AutoShapeUtil.isValidListLevel(docArg, nextBnId, nextBnLevel)) {
                        if (isSameListLevel2(docArg, bnId, bnLevel,
                                nextBnId, nextBnLevel)) {
                            bnId = nextBnId;
                            bnLevel = nextBnLevel;
                        } else {
                            nosame = true;
                        }
                        isPlain = true;
                    } else if (isPlain)
                        nosame = true;

                    spos = paras.getEndOffset(docArg);

                    // Stops on reaching maxpos exactly, so the walk does not run into the
                    // paragraph that starts at the range end.
                    if (spos == maxpos)
                        break;
                }
            }
        }
        if (isPlain && !nosame) {
            DoorsSheet auxSheet = docArg.getAuxSheet();
            // The number style is read from the level object at 53 plus the level for the list
            // that was found.
            int type = ((ListLevel) ElementUtil.getObject(auxSheet, 53 + bnLevel, bnId)).getNumberStyle();
            if (type == 23 || type == -1)// 符号
                return 1;
            return 2;
        } else if (nosame) {
        	 return -1;
        }
        return 0;

    }
    
    /**
     * Does the same as the selection version, but over the text of shapes. Groups are flattened
     * into their selected members, or into all members when none are selected. Each text object's
     * paragraphs must share one list level, and every text object must share it with the others; a
     * null or empty input, or no text control found, gives 0.
     */
    public static int getSelectListType(ShapeObject[] shapes){
    	if(shapes == null){
    		return 0;
    	}
    	SimpleTextView control = PGTextUtils.findTextControl(shapes);
    	if(control == null){
    		return 0;
    	}
    	   Document2 docArg = control.getDocument();
    	   ArrayList list = new ArrayList();
   		   for(int i = 0;i < shapes.length;i++){
   			   if(shapes[i].isGroup()){
   				   ShapeObject[] sos = ((Group)shapes[i]).getSelectedObjects();
   				   if(sos == null){
   					   sos = ((Group)shapes[i]).getObjects();
   				   }
   				   if(sos != null){
   					int legth = sos.length;
   					for(int j = 0;j < legth;j++){
   						list.add(sos[j]);
   					}
   				   }
   			   }else{
   				   list.add(shapes[i]);
   			   }
   		   }
   		   shapes = (ShapeObject[]) list.toArray(new ShapeObject[0]);
   		   boolean nosame = false;
   		   int k = shapes.length;
   		   int bnId = -1;
		   int bnLevel = 0;
		   boolean isPlain = false;
		   boolean first = true;
		   for(int i = 0;i < k;i++){
			   // Only shapes whose data is a TextObject are examined; other shapes are skipped and
			   // leave every flag as it was.
			   ShapeEditor sc = shapes[i].getDataByPointer();
			   if(sc instanceof TextObject){
				   TextObject to = (TextObject) sc;
				   Document2 doc = to.getEWord().getDocument();
				   ComposeElement ce = to.getRange();
				   WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
				   long spos = ce.getStartOffset(doc);
				   long epos = ce.getEndOffset(doc);
				   Element2 paras = doc.getParagraph(spos);
				   int curBnId = asm.getShowBNIndex(paras);
				   byte curBnLevel = curBnId < 0 ? -1 : asm
				   							.getBNLevel(paras);
				   isPlain = AutoShapeUtil.isValidListLevel(doc, curBnId, curBnLevel);


				   if (!isPlain) {
					   curBnId = -1;
					   curBnLevel = -1;
					    }

				   // whether this text object mixes different lists
				   boolean differ = false;
				   // The walk starts after the first paragraph of the object's range and stops at
				   // the range end or at the first mismatch.
				   spos = paras.getEndOffset(doc);
				   while(spos < epos){
						paras = doc.getParagraph(spos);
	
						int nextBnId = asm.getShowBNIndex(paras);
						byte nextBnLevel = nextBnId < 0 ? -1 : asm
								.getBNLevel(paras);
	
						if(AutoShapeUtil.isValidListLevel(doc, nextBnId, nextBnLevel)) {
							if (!isSameListLevel2(doc, curBnId, curBnLevel,
									nextBnId, nextBnLevel)) {
								differ = true;
							}
							isPlain = true;
							} else if (isPlain)
							differ = true;
	
						if(differ){
							break;
						}
						spos = paras.getEndOffset(doc);
					}
				   // The first text object fixes the reference list id and level, but only when it
				   // is a consistent list.
				   if(first){
				   	if((isPlain) && (!differ)){
						bnId = curBnId;
						bnLevel = curBnLevel;
					}
				   }else if((isPlain) && (!nosame) && (!differ)
						   && !isSameListLevel2(doc, curBnId, curBnLevel, bnId, bnLevel)){
					   differ = true;
				   }
				   // A mix arises either inside or across objects, or when a plain object follows
				   // an earlier one that set a list.
				   nosame = (isPlain && differ) || (!first && !isPlain && bnId >= 0);
				   first = false;
			   }
			   // On the first mix the search stops and the result is -1.
			   if(nosame){
				   bnLevel = 0;
				   bnId = -1;
				   break;
			   }
		   }
       // isPlain comes from the last text object examined, and the style is read from the aux
       // sheet of the document found through findTextControl.
       if (isPlain && !nosame) {
           DoorsSheet auxSheet = docArg.getAuxSheet();
           int type = ((ListLevel) ElementUtil.getObject(auxSheet, 53 + bnLevel, bnId)).getNumberStyle();
           if (type == 23 || type == -1)// 符号
               return 1;
           return 2;
       } else if (nosame) {
       	 return -1;
       }
       return 0;
   	
    }


    /**
     * Both levels must have the same number style. The same list id then suffices, while different
     * ids also need isSameFormat to match. A negative second id, a negative level or a null lv1
     * gives false.
     */
    protected static boolean isSameListLevel(Document2 docArg, int bnId1, int bnLevel1, ListLevel lv1, int bnId2, int bnLevel2, ListLevel lv2) {
        if (bnId2 < 0 || bnLevel1 < 0 || bnLevel2 < 0 || lv1 == null)

            return false;

        boolean b =  lv1.getNumberStyle() == lv2.getNumberStyle();
        if (bnId1 == bnId2) {
            return b;
        }
        else if (b) {
            if(ListLevel.isSameFormat(lv1.getFormat(),
 lv2.getFormat(), false))
                return true;
        }
        return false;
    }

    /**
     * Both level objects must exist at 53 plus the level and both ids must be non-negative. The
     * same id then returns true regardless of the levels, and different ids defer to
     * ListLevel.isEquivalent.
     */
    public static boolean isSameListLevel2(Document2 docArg, int bnId1, int bnLevel1, int bnId2, int bnLevel2) {
        if (bnLevel1 >= 0 && bnId2 >= 0 && bnLevel2 >= 0) {
            Object obj1 = ElementUtil.getObject(docArg.getAuxSheet(), bnLevel1 + 53, bnId1);
            Object obj2 = ElementUtil.getObject(docArg.getAuxSheet(), bnLevel2 + 53, bnId2);
            if (obj1 != null && obj2 != null && bnId1 >= 0 && bnId2 >= 0) {
                if (bnId1 == bnId2) {
                    return true;
                }
                return ListLevel.isEquivalent((ListLevel) obj1, (ListLevel) obj2);
            }
        }
        return false;
    }

    /**
     * Copies one list from clipboard data into this document as a new list and returns its id, or
     * -1 for a negative listId. The definition and one level are copied into the aux sheet, an
     * undo edit is recorded, and the level is adjusted for this document and made single-level.
     */
    public static int pasteStyleForWP(Document2 doc, int listId, WPClipItemInfo cdata, long offset, int level) {

        if (listId < 0)
            return -1;

        java.lang.Object obj;
        DoorsSheet desSheet = doc.getAuxSheet();
        int fmtId = cdata.getAusSheetID();
        DoorsSheet auxSheet = cdata.getClipBinder().getSheetByID(fmtId);
        obj = cdata.getRootObject(fmtId, 1, 52, listId);
        BulletCellObject def = (BulletCellObject) obj;
        // When the definition is single-level, only its first level exists, so level is forced to
        // 0 below.
        boolean isOutline = def.isSingleLevel();
        obj = AttrUtil.copyObject((java.lang.Object) def, auxSheet, -1,                 desSheet, -1, fmtId);
        def = (BulletCellObject) obj;
        // The list index of the copy is reset to 0 before createListID assigns the new id.
        def.setListIndex(0);
        

        int ndefId = createListID(doc, def, null);

        if (isOutline) {
            obj = cdata.getRootObject(fmtId, 1, 53, listId);
            level = 0;
        } else {
            obj = cdata.getRootObject(fmtId, 1, 53 + level,
                    listId);
        }

        obj = AttrUtil.copyObject((java.lang.Object) obj, auxSheet, -1, desSheet,                 -1, fmtId);
        // The copied level is stored only at 53, the first level slot of the new id, because the
        // pasted list ends up single-level.
        desSheet.setCellObject(53,
                                              ndefId, obj);
        ListLevel lv = (ListLevel) obj;

		// The undo edit is recorded only when undo is on and a level was copied.
		if (lv != null && doc.getUndoFlag()) {
			ListHandler lh = (ListHandler) doc.getHandler(5);
			CreateListEdit createListUndo = new CreateListEdit(lh, ndefId, def,
					new ListLevel[] { lv });

			doc.fireUndoableEditUpdate(createListUndo);
		}
        convertListLevelFromWP(lv);
        
        // 将复制序列中所有多级列表改为单级
        BNUtility.dealOutlineListToSingle(def, lv, (byte)level);

        return ndefId;
    }
    
    /**
     * Delegates to the static walker with this handler's document.
     */
    @Override
    public int[] getListSequence(BulletCellObject def, ListLevel[] lvs, int listId, byte lvlId, long pos, int raw_paraLevel, long cp_start, int updateType) {
    	return getListSequence(def, lvs, listId, lvlId, pos, raw_paraLevel, cp_start, doc);
    }

    /**
     * Returns a nine-entry sequence array that is all zeros when there is nothing to continue
     * from. It walks backwards from the paragraph before pos to the start of its section. The
     * first paragraph in a matching list at the same paragraph level supplies the sequence; a
     * matching one at a shallower level ends the search with zeros, as does a non-matching
     * paragraph at the same or a shallower level.
     */
    private static int[] getListSequence(BulletCellObject def, ListLevel[] lvs, int listId, byte lvlId, long pos, int raw_paraLevel, long cp_start, Document2 docArg) {
        
        if (def == null || lvs == null || lvlId >= lvs.length || lvs[lvlId] == null)
            return new int[9];
        // For content types 8 and 10, paragraphs at paragraph level 0 always start from zeros.
        if ((raw_paraLevel == 0) && ((docArg.getContentType() == 8) || (docArg.getContentType() == 10)))
            return new int[9];
        
        long tstart = docArg.getSection(pos).getStartOffset(docArg);
        WPStyleManager asm = (WPStyleManager) docArg.getAttributeStyleManager();
        byte paraLevel = -1;

        int[] seq;
        ListLevel lv;
        Object tmp;
        long paraPos = docArg.getParagraph(pos).getStartOffset(docArg);
        // When pos lies in the section's first paragraph, tend is tstart - 1, so the loop does not
        // run and zeros are returned.
        long tend = paraPos > tstart ? docArg.getParagraph(paraPos - 1).getStartOffset(docArg) : tstart - 1;

        // walk backwards paragraph by paragraph to the section start
        for (long offset = tend; tstart <= offset; offset = docArg.getParagraph(offset - 1).getStartOffset(docArg)) {
            // Paragraphs that TableUtils says to skip are passed over, but the walk still steps
            // back past them.
            if (!TableUtils.shouldSkip(offset, docArg)) {
                Element2 para = docArg.getParagraph(offset);
                if (para == null) {
                    return new int[9];
                }
                int paraBNListId = asm.getShowBNIndex(para);
                // 找到该段落的listId                
                long r_paraLen = para.getLength(docArg);
                byte r_paraBNLevel = asm.getBNLevel(para);
                if(paraBNListId >= 0 && r_paraBNLevel >= 0) {
                    tmp = ElementUtil.getObject(docArg.getAuxSheet(), 53 + r_paraBNLevel, paraBNListId);
                } else {
                    tmp = null;
                }
                if(tmp != null ) {
                    lv = (ListLevel) tmp;
                }
                else
                    lv = null;

                if (isSameListLevel(docArg, paraBNListId, r_paraBNLevel, lv, listId, lvlId, lvs[lvlId])) {
                    paraLevel = (byte) asm.getParaLevel(para);
                    if (paraLevel == raw_paraLevel) {
                        int[] r_seq = asm.getParaListSequences(para, paraLevel);
                        if (r_seq == null){
                            seq = new int[9];
                        }else{
                            seq = r_seq.clone();
                        }

                        // For example, with the earlier paragraph's entry at 2 and both start
                        // values at 1, prepp is 3. If the earlier paragraph is longer than 1, the
                        // new entry is 4 - 1 = 3; if its length is 1, the entry is 3 - 1 = 2,
                        // repeating its value.
                        int prepp = seq[r_paraBNLevel] + lv.getStartAt();
                        int curpp = lvs[lvlId].getStartAt();
                        if (lv.getStartAt() != curpp) {
                            if (r_paraLen > 1)
                                seq[lvlId] = (prepp + 1) - curpp;
                            else
                                seq[lvlId] = prepp - curpp;
                        } else {
                            if (r_paraLen > 1)
                                seq[lvlId] = (prepp + 1) - curpp;
                            else
                                seq[lvlId] = prepp - curpp;
                        }
                        // The earlier paragraph's sequence is cloned, so the value returned can be
                        // changed without touching the stored sequence.
                        return seq;
                    } else if (paraLevel < raw_paraLevel)
                        return new int[9];
                } else {
                    paraLevel = (byte) asm.getParaLevel(para);
                    // A non-matching paragraph at a deeper paragraph level is skipped; one at the
                    // same or a shallower level stops the search.
                    if(paraLevel <= raw_paraLevel) {
                        break;
                    }
                }
            }
            // Stops at the section start so the next step never reads the paragraph before offset
            // tstart.
            if (offset <= tstart) {
                break;
            }
        }
        
        
        seq = new int[9];
        return seq;

    }

    /**
     * Recomputes the sequences of the paragraphs from the one at pos until a paragraph's end
     * reaches end. Paragraphs without a valid list id and level, or whose definition is missing,
     * receive a null sequence. pos is passed as cp_start for each paragraph.
     */
    public static void recalPGBNSequence(Document2 doc, long pos, long end) {
        WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
        Element2 para = doc.getParagraph(pos);
        DoorsSheet auxSheet = doc.getAuxSheet();
        // offset starts at end only so the first loop test passes; it then tracks each paragraph's
        // end.
        long offset = end;

        if(para == null)
            return;

        while(offset <= end && para != null) {
            int bnId = asm.getShowBNIndex(para);
            int[] seq;
            byte bnLevel = bnId < 0 ? -1 : asm.getBNLevel(para);
            ListLevel[] lvs;

            if(bnLevel >= 0 && bnId >= 0) {
                Object obj = ElementUtil.getObject(auxSheet, 52, bnId);
                if(obj == null) {
                    seq = null;
                } else {
                    BulletCellObject ld = (BulletCellObject) obj;
                    int len = ld.isSingleLevel() ? 1 : 9;
                    long tmp;
                    lvs = new ListLevel[len];
                    for(int i = 0; i < len; i++) {
                        obj = ElementUtil.getObject(auxSheet, i + 53, bnId);
                        if(obj != null) {
                            lvs[i] = (ListLevel) obj;
                        }
                    }
                    tmp = para.getStartOffset(doc);

                    seq = getListSequence(ld, lvs, bnId, bnLevel, tmp,
                            asm.getParaLevel(para), pos, doc);
                }
            } else {
                seq = null;
            }
            BNUtility.changeListSequences(para, seq, bnLevel);
            offset = para.getEndOffset(doc);
            // para becomes null once a paragraph ends at or past end, and that stops the loop.
            para = offset < end ? doc.getParagraph(offset) : null;
        }
        asm.resetAttrMemory();
    }

    /**
     * Clipboard data with app type 0 takes the PG paste path; other data uses ListHandler's paste.
     */
    @Override
    public void paste(Document2 doc, long pos, long len, DocumentMetadata meta) {
        WPClipItemInfo data = (WPClipItemInfo) meta;
        if(data.getApptype() == 0) {
            pasteForPG(doc, pos, len, data);
        } else
            super.paste(doc, pos, len, data);

            
    }

    /**
     * For each clipboard list, up to the smaller of listRoots and listIndex, collects the pasted
     * paragraphs whose list index equals that entry. For each level used by those paragraphs it
     * copies the definition and level into this document as a new single-level list (or a cached
     * one) and points those paragraphs at it. It then records undo and renumbers from pos.
     */
    public void pasteForPG(Document2 doc, long pos, long len, WPClipItemInfo data) {
    	WPClipItemInfo data2 = data;
        // The cast requires the clipboard data to be an WPClipItemInfo.
        WPClipItemInfo topMatrix = (WPClipItemInfo) data2;
        int[] topList = topMatrix.listIndex;
        int[][] listSequence = data2.getListRoots();

        // Nothing is pasted while ComponentLookup is locked, or when the clipboard has no list
        // data.
        if(listSequence == null || topList == null || ComponentLookup.locked) {
            return;
        }

        int mode = Math.min(listSequence.length, topList.length);
        if(mode == 0)
            return;

        // The source sheet is taken from the first list entry's index 2 and is used for every list
        // copied.
        DoorsSheet srcSheet = data2.getClipBinder().getSheetByID(listSequence[0][2]);
        if(srcSheet == null)
            return;

        DoorsSheet desSheet = doc.getAuxSheet();

        ArrayList paras = new ArrayList();
        ArrayList<Integer> lvIds = new ArrayList<>();

        Element2 para;
        long offset = pos;
        long end = offset + len;
        // Collects every paragraph that overlaps pos..pos+len by stepping from one paragraph end
        // to the next.
        while(offset < end) {
            para = doc.getParagraph(offset);
            offset = para.getEndOffset(doc);
            paras.add(para);
        }

        Element2[] paras_arr = (Element2[])paras.toArray(new Element2[0]);
        paras.clear();
        if (paras_arr == null) {
            return;
		}
        
        WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
        for(int i = 0 ; i < mode; i++) {
            for (int j = 0; j < paras_arr.length; j++) {
                    if (asm.getBNIndex(paras_arr[j]) == topList[i]) {
                              paras.add(paras_arr[j]);
                    }
            }
            if (paras.size() < 1) {
                    continue;
            }

            Element2[] elementlist = (Element2[])paras.toArray(new Element2[0]);
            paras.clear();
            int[] curmatrix = listSequence[i];

            // The definition is read with fields 2, 0, 3 and 4 of the entry; level j is read at
            // field 3 plus 1 plus j.
            Object objRef = data2.getRootObject(curmatrix[2], curmatrix[0], curmatrix[3], curmatrix[4]);

            int len_level;
            if(((BulletCellObject) objRef).isSingleLevel()) {
                len_level = 1;
            } else
                len_level = 9;
            // The body runs once for the first paragraph at level j and then breaks, so levels
            // used by no paragraph create no list.
            for(int j = 0; j < len_level; j++) {
                int k = 0;
                for(k =0; k<elementlist.length ; k++){
                    if(asm.getBNLevel(elementlist[k]) != j)
                        continue;
                Object obj = AttrUtil.copyObject(objRef, srcSheet, -1,desSheet, -1, listSequence[i][2]);
                BulletCellObject def = (BulletCellObject)obj;

                // The copied definition is unlinked from any style.
                def.setStyleLink(-1);
                def.setLinked(false);

                obj = AttrUtil.copyObject(data2.getRootObject(curmatrix[2], curmatrix[0], curmatrix[3] + 1 + j, curmatrix[4]), srcSheet, -1,  desSheet, -1, listSequence[i][2]);
                ListLevel lv = (ListLevel) obj;
                convertListLevelFromWP(lv);
                
                // 将复制序列中所有多级列表改为单级
                BNUtility.dealOutlineListToSingle(def, lv, (byte)j);
                
                Integer listId;

                // The cache key is the source list id and the level, as text.
                String  keyId   = String.valueOf(def.getListId()) + "_" + j;

                // cachtable is non-null here whenever isCacheListID is true, since setCacheListID
                // creates it.
                if (isCacheListID && cachtable.containsKey(keyId)) {
                      listId = (Integer) cachtable.get(keyId);
                }else {
                    def.setListIndex(0);

                    int id = createListID(doc, def, new ListLevel[] { lv });
                    listId = new Integer(id);
                    if (isCacheListID) {
                       cachtable.put(keyId, listId);
                    }
                }
                if (!lvIds.contains(listId)) {
                    lvIds.add(listId);
                }
                for(int i1 = 0; i1 < elementlist.length; i1++) {
                    if(asm.getBNLevel(elementlist[i1]) != j)
                        continue;

                    ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                    asm.setBNIndex(attrs, listId.intValue());
                    // Every pasted list is single-level, so the paragraphs are set to level 0 of
                    // the new id.
                    asm.setBNLevel(attrs, (byte) 0);

                    int raw_attrId = elementlist[i1].getAttrsID();
                    int n_attrId = asm.addAttrToElement(elementlist[i1], null, attrs);
                    // The element's attribute id is rewritten only when adding the attributes
                    // produced a different id.
                    if(raw_attrId != n_attrId)
                        elementlist[i1].setAttrsID(n_attrId, doc);
                }

                asm.resetAttrMemory();
                // All paragraphs at level j were already retargeted by the loop above, so the
                // search for level j ends here.
                break;
            }
            }
        }

        long[] sPos = new long[]{pos};

        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new ListDataEdit(this, sPos, lvIds,
                    (byte) 2, false, false));
        }

        // isUpdatePaste is set only for this renumbering. isTandem is false, so updateBNSequence
        // fires no change event.
        isUpdatePaste = true;
        updateBNSequence(lvIds, false, sPos, false);
        isUpdatePaste = false;

    }

    /**
     * For rows start..end-1 of sheet, takes the element in column 0 and, when its list definition
     * and first level exist and the level's size is a positive percentage, turns it into an
     * absolute font size. The value is computed from the font size of the column 1 element. For
     * example, 20 at scale 150 becomes 20 * 150 / 100 = 30.
     */
    public static void ConvertScaleTOsize(Document2 doc, DoorsSheet sheet, int start, int end) {
        WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
        for (; start < end; start++) {
            Element2 elem = (Element2) sheet.getCellObject(start, 0);
            int bnId = asm.getBNIndex(elem);
            if (bnId >= 0 && ElementUtil.getObject(doc.getAuxSheet(), 52, bnId) != null) {
                Object obj = ElementUtil.getObject(doc.getAuxSheet(), 53, bnId);
                if (obj != null) {
                    ListLevel lv = (ListLevel) obj;
                    int scale = lv.getSizeScale();
                    // turn a percentage font size into an absolute one
                    if (!lv.isAbsoluteSize() && scale > 0) {
                        float fontSize = asm.getFontSize((Element2) sheet.getCellObject(start, 1), elem);
                        short[] attrArray = lv.getAttrArray();
                        ESimpleAttributeSet attrs = new ESimpleAttributeSet(attrArray);
                        float size = fontSize * scale / 100.0F;
                        asm.setFontSize(attrs, size);
                        // Both the regular and the complex-text font size get the same value, and
                        // the percentage is then set to -1.
                        asm.setFontSizeComplexText(attrs, size);
                        lv.setFontAttrs(attrs.getAttributes(doc));
                        lv.setSizePercent(-1);
                    }
                }
            }
        }
    }

    /**
     * Sets a level's follow type to 2, alignment to 0, follow space to -1 and indent to 0; a null
     * level is ignored.
     */
    public static void convertListLevelFromWP(ListLevel lv) {

        if (lv != null) {

                lv.setFollowType((byte) 2);
                lv.setAlignment((byte) 0);
                lv.setFollowSpace(-1);
                lv.setIndent(0f);
        }

    }
}
