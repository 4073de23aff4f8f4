package emo.wp.funcs;

import emo.wp.control.LinkRangeView;
import app.util.AwManager;
import emo.wp.control.SelectionOps;
import app.editor.control.DocumentHolder;
import emo.simpletext.control.SimpleTextView;

import app.editor2.HighlightPainter;

import app.editor.EditHandler;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Stroke;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import emo.simpletext.model.Text;
import doc.model.api.Document2;
import doc.model.api.ClipboardListener;
import doc.model.api.Element2;

import emo.wp.funcs.Constants2;

import layout.view.LayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.font.ArabicUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.graphics.function.ShapeHandleUtil;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.ESegment;
import emo.wp.control.TextObject;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.funcs.docfield.DocFieldHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.indexandtoc.IndexHandler;
import emo.wp.funcs.indexandtoc.TOCHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.funcs.list.WListHandler;
import emo.wp.funcs.pagenumber.PageNumberHandler;
import emo.wp.funcs.PhoneticHandler;
import emo.wp.funcs.SummarizeHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPClipHelper;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPStyleManager;
import app.layout.PageView2;
import app.layout.SectionView;
import app.layout.LineLayoutView;
import app.docview.textrun.ParagraphView;
import app.layout.RevisionState;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;

import emo.wp.funcs.list.AutoShapeUtil;

import emo.wp.funcs.FieldChecker;

import emo.simpletext.func.field.Field;

import java.util.Vector;

import emo.wp.funcs.FieldDefinition;

import emo.dialog.texture.ArrowShapes;

import emo.interfacekit.table.TableSpanUtil;
import emo.interfacekit.table.TableUtils;

import emo.simpletext.model.ByteBuffer;

import app.chart.ChartObject;
import emo.simpletext.view.DocAttrs;

import emo.wp.funcs.ShadingSettings;

import emo.wp.pastelink.PasteLinkHandler;
import emo.wp.pastelink.PasteLinkHelper;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;


import emo.wp.funcs.NavItem;

public class FUtilities {
	private static FloatRectangle highLightRect = new FloatRectangle();
	
	public static boolean autoCorrect(SimpleTextView ec,String fname,char ch){
		if(!ec.isNeedAutoCorrect())
			return false;
		AutoCorrectHandler afh = (AutoCorrectHandler)ec.getDocument().getHandler(10);
		afh.autoFormat(ec, ec.getCaret().getDotOffset(), ch);
		return true;
	}
	
	public static void batchCopyPasteEnd(Document2 doc, boolean delete) {
		if(existHandler(0, doc)) {
			((AbstractHandler) doc.getHandler(0)).batchCopyPasteEnd();
		}
		if(existHandler(2, doc))
			((WPShapeMediator) doc.getHandler(2)).batchCopyPasteEnd(delete);
	    if(existHandler(3, doc))
	    	((AbstractHandler) doc.getHandler(3)).batchCopyPasteEnd();
	}

	public static void batchCopyPasteStart(Document2 doc) {
		if(existHandler(0, doc))
			((AbstractHandler) doc.getHandler(0)).batchCopyPasteStart();
		if(existHandler(2, doc))
			((WPShapeMediator) doc.getHandler(2)).batchCopyPasteStart();
		if(existHandler(3, doc))
			((AbstractHandler) doc.getHandler(3)).batchCopyPasteStart();
	}

	public static boolean canInsert(long offset,AttributeSet2 attrs,Document2 doc)
	{
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 33) == 0)
			return true;
		boolean ret = true;
		ElementCursor ec = doc.getLeafPath(offset);
		if (ec!=null) {
			Element2 element = ec.getCurrent();
			if (element!=null && element.getLength(doc)>2 && ((WPStyleManager)doc.getAttributeStyleManager()).getPinYin(element)!=null && (ec.getStartOffset3()!=offset))
				ret = false;
		}
		ElementCursor.recycle(ec);
		return ret;
	}
	
	public static boolean canRemove(long start,long end,Document2 doc)
	{
		boolean sucess = true;
		FieldHandler fh = (FieldHandler)doc.getHandler(4);
		if (fh!=null)
			sucess = fh.canRemove(start, end);
		if (!sucess)
			return false;
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 33) > 0) {
        	sucess = ((PhoneticHandler)doc.getHandler(6)).canRemove(start, end);
        }
		if (!sucess)
			return false;
		BookmarkHandler mh = (BookmarkHandler)doc.getHandler(0);
		if (!(mh == null || mh.canRemove(start, end, doc)))
			return false;
		
		return true;
		
	}
	
	public static boolean canRemoveSeal(Document2 doc,long start, long end) {
		doc.getAuxSheet().getParent();
		return true;
	}
	
	public static long[] changeSelOffsetForField(Document2 doc,long start,long end) {
		FieldHandler fh;
		if (hasField(doc) && doc.existHandler(4)) {
			fh = (FieldHandler)doc.getHandler(4);
			Element2 para = doc.getParagraph(start);
			Field fr = fh.getOutsideField(para.getStartOffset(doc));
			if (fr!=null && fr.getStartOffset(doc)<start) {
				start = fr.getStartOffset(doc);
			}
			if(end-start>1){
				fr = fh.getOutsideField(doc.getParagraph(end-1).getEndOffset(doc)-1);
				if (fr!=null && fr.getEndOffset(doc)>end)
					end = fr.getEndOffset(doc);
			}
		}
		long[] selection = new long[2];
		selection[0] = start;
		selection[1] = end;
		return selection;
	}
	
	public static void changeSpecialFieldsForPG(Document2 doc,long offset,long len) {
		if (hasField(doc, offset, offset + len))
			((FieldHandler)doc.getHandler(4)).changeSpecialFieldsForPG(offset, len);
	}

	public static void copy(Document2 doc,long start,long end,WPClipItemInfo cc)
	{
		doc.getHandler(6);
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 91) != 0) {
			doc.getHandler(20);
		}
		for (int i = 0; i < 26; i++) {
			if ((i == 5 && !existHandler(5, doc)) || i == 7)
				continue;
			Object listener = doc.getHandler(i);
			if (listener instanceof ClipboardListener){
				((ClipboardListener)listener).copy(doc, start, end, cc);
			}
		}
        WPClipHelper.prepareCopyInfo(doc, start, end, cc);
		WPClipHelper.linkBinders(doc.getSysSheet().getParent(), cc.getClipBinder());
	}

	public static DocumentHolder createHandler(int listenerType,Document2 doc)
	{
		DocumentHolder listener = null;
		switch(listenerType) {
			case 0:
				listener = BookmarkHandler.createManager(doc);
				break;
			case 1:
				listener = new PasteLinkHandler(doc);
				break;
			case 2:
				WPShapeModel shapeModel = new WPShapeModel(doc);
				listener = new WPShapeMediator(shapeModel);
				break;
			case 3:
				listener = CommentHandler.createCommentHandler(doc);
				break;
			case 4:
				listener = new FieldHandler(doc);
				((FieldHandler)listener).buildChain();
				break;
			case 5:
				int ais = doc.getContentType();
				if (BNUtility.isInWP(ais)) {
                	listener = new WListHandler(doc);
                } else if(BNUtility.isInPG(ais)) {
                	listener = new PListHandler(doc);
                } else {
                	listener = new ListHandler(doc);
                }
				break;
			case 6:
				listener = new PhoneticHandler(doc);
				break;
			case 9:
				listener = new SummarizeHandler(doc);
				break;
			case 10:
				listener = new AutoCorrectHandler(doc);
				break;
			case 11:
				listener = new AutoTextHandler(doc);
				break;
			case 12:
				listener = new IndexHandler(doc);
				break;
			case 13:
				listener = new TOCHandler(doc);
				break;
			case 14:
				listener = new PageNumberHandler(doc);
				break;
			case 15:
				listener = new CrossRefHandler(doc);
				break;
			case 16:
				listener = new CaptionHandler(doc);
				break;
			case 18:
				listener = new HyperlinkHandler(doc);
				break;
			case 21:
				listener = AWHandler.newHandler(doc);
				break;
			case 22:
				listener = new TrackHandler(doc);
				break;
			case 23:
				listener = new DocFieldHandler(doc);
				break;
			case 24:
				SimpleTextView editor=TextControl.getInstance().getEWord(doc);
				if (editor==null) {
					editor=PUtilities.getActiveEditor();
				}
				listener = new FindHandler(editor);
				break;
			case 25:
				listener = new FormFieldHandler(doc);
				break;
			default:
				break;
		}
		return listener;
	}

	public static void cut(Document2 document, long start, long end, WPClipItemInfo cc) {
		for (int i = 0; i < 26; i++) {
			if (existHandler(i, document)) {
				Object listener = document.getHandler(i);
				if (listener instanceof ClipboardListener) {
					((ClipboardListener) listener).cut(document, start, end, cc);
				}
			}
		}
	}
	
	public static boolean existHandler(int type,Document2 doc)
	{
		return doc.existHandler(type);
	}

	public static String[] getAllBookmarks(Document2 doc)
	{
		BookmarkHandler bookmarkHandle = (BookmarkHandler)doc.getHandler(0);
		Bookmark[] bms = bookmarkHandle.getBookmarks();
		if(bms!=null && bms.length>0){
			String[] s = new String[bms.length];
			for(int i=0;i<bms.length;i++)
				s[i] = bms[i].getName();
			return s;
		}
		return null;
	}

	public static String getAllFPCustomFieldText(Document2 doc,boolean alan2chinese)
	{
		FieldHandler fh = (FieldHandler)doc.getHandler(4);
		
		Vector<Field> list = fh.getSeriesFields(47, 0L);
		final int count = list.size();
		ESegment segment;
		if (count<1) {
			segment = OffsetUtil.getTextSegment(doc, 0L, doc.getLength(0L));
			return (segment!=null) ? segment.toString() : "";
		}
		StringBuffer buf = new StringBuffer();
		long last=0;
		for (int i=0;i<count;i++) {
			Field fr = list.get(i);
			String text = FieldUtility.getShowNameOrAlias(FieldUtility.getFieldCode(doc, fr), alan2chinese);
			long length = fr.getStartOffset(doc)-last;
			if (length>0){
				segment = OffsetUtil.getTextSegment(doc, last, length);
				if (segment!=null)
					buf.append(segment.toString());
			}
			buf.append(text);
			last=fr.getEndOffset(doc);
		}
		long areaEnd = doc.getAreaEndOffset(0L);
		if (last<areaEnd){
			segment = OffsetUtil.getTextSegment(doc, last, areaEnd-last);
			if (segment!=null)
				buf.append(segment.toString());
		}
		return buf.toString();
	}

	public static Field[] getAllFields(Document2 doc)
	{
		DoorsSheet sheet = doc.getAuxSheet();
		Field[] fields = null;
		int count = ElementUtil.getColumnCount(sheet, 64);
		if (count<1)
			return null;
		Vector vec = null;
		for (int i=0;i<count;i++) {
			Field fr = (Field)ElementUtil.getObject(sheet, 64, i);
			if (fr!=null) {
				if (vec==null)
					vec = new Vector();
				vec.add(fr);
			}
		}
		if (vec==null)
			return null;
		fields = new Field[vec.size()];
		return (Field[])vec.toArray(fields);
	}

	public static NavItem[] getBookMarks(SimpleTextView ec)
	{
		Document2 doc = ec.getDocument();
		if(!hasBookmark(doc,ec.getSelectionStart()))
			return null;

		BookmarkHandler bookmarkHandle = (BookmarkHandler)doc.getHandler(0);
		Bookmark[] bms = bookmarkHandle.getBookmarks();

		NavItem list[] = new NavItem[bms.length];

		for(int i=0;i<bms.length;i++) {
			NavItem ni = new NavItem(1,0L,(byte)0,true,bms[i].getName(),null);
			list[i] = ni;
		}

		return list;
	}

	public static String getBookmarkValue(Document2 doc,String name)
	{
		BookmarkHandler bookmarkHandle = (BookmarkHandler)doc.getHandler(0);
		Bookmark bm = bookmarkHandle.getBookmark(name);
		if(bm!=null){
			long offset = bm.getStart(doc);
			long count = bm.getEnd(doc) - offset;
			return doc.getTextString(offset, count);
		}
		return null;
	}

	public static byte[] getBytes(Document2 doc, int appType) {
		DoorsSheet doorsSheet = doc.getSysSheet();
		int types = doorsSheet.getIdCount();
		ByteBuffer bb = new ByteBuffer();
		byte[] buffer = new byte[0];
		for (int id = 1; id < types; id++) {
			int count = doorsSheet.getItemCount(id);
			if (id == 1)
				count = 1;
			if (id == 84)
				continue;
			for (int j = 0; j < count; j++) {
				Object obj = doorsSheet.getItem(id, j);
				if (obj instanceof DoorsAttribute) {
					if (obj instanceof Text) {
						ShapeObject shape = (ShapeObject) ElementUtil.getObject(doc.getAuxSheet(), 49,
								doc.getAttributeStyleManager().getAutoshape(((Text) obj).getAttributes()));
						// 屏蔽浮于文字上方的对象
						if (shape != null && shape.getLayoutType() == 5)
							continue;
					}
					if (!(obj instanceof ChartObject)) {
						buffer = ((DoorsAttribute) obj).getBytes(doorsSheet, appType);
					}
				} else if (obj instanceof Integer) {
					buffer = new byte[] { ((Integer) obj).byteValue() };
				} else if (obj instanceof Long) {
					buffer = new byte[] { ((Long) obj).byteValue() };
				} else if (obj instanceof String) {
					buffer = ((String) obj).getBytes();
				} else if (obj instanceof Float) {
					buffer = new byte[] { ((Float) obj).byteValue() };
				} else if (obj instanceof Double) {
					buffer = new byte[] { ((Double) obj).byteValue() };
				}
				if (buffer != null) {
					bb.write(buffer);
					buffer = null;
				}
			}
		}
		return bb.toByteArray();
	}

	public static NavItem getDocTop(SimpleTextView ec)
	{
		return new NavItem(1,0L,(byte)0,false,Constants2.DOC_TOP_NAME,null);
	}

	public static DocumentHolder getHandler(int type,Document2 doc)
	{
		return doc.getHandler(type);
	}

	public static NavItem[] getHeadingPara(SimpleTextView ec,long start) {
		Document2 doc = ec.getDocument();
		STAttrStyleManager attrStyleManager = (WPStyleManager)doc.getAttributeStyleManager();
		
		byte tmpType = 0;
		Vector<NavItem> vec = new Vector<NavItem>();
		for (int i=0;;i++) {
			Element2 para = doc.getParagraph0(start, i);
			if (para == null)
				break;
			tmpType = (byte) attrStyleManager.getBasedStyle(para.getAttributes());
			if (tmpType>=1 && tmpType<=9) {
				String lable=String.valueOf( doc.getText(para.getStartOffset(doc), para.getLength(doc)-1).getChars());
				vec.add(new NavItem(1,para.getStartOffset(doc),tmpType,false, lable, null));
			}
		}
		NavItem nis[]=(NavItem[])vec.toArray(new NavItem[0]);
		return nis;
	}
	
	public static long[] getIndexOrTocOffset(Document2 doc,int type) {
		if (!hasField(doc)) return null;
		FieldHandler fh = (FieldHandler)doc.getHandler(4);
		Vector<Field> vec = fh.getSeriesFields((type==0)?81:86);
		if (vec != null) {
			int size = vec.size();
			long [] offsets = new long[size*2];
			for (int i=0;i<size;i++) {
				Field fr = vec.get(i);
				offsets[i*2] = fr.getStartOffset(doc);
				offsets[i*2+1] = fr.getEndOffset(doc);
			}
			return offsets;
		}
		return null;
	}
	
	private static LayoutView getLineForOffset(SimpleTextView ec,LayoutView rootView,Document2 doc, long position,
            boolean trailing) {
		LineLayoutView line= BorderUtil.getLineView(ec, position, trailing);
		if(line!=null)
			return line;
        if(rootView==null)
        	return null;
        long start = doc.getAreaStartOffset(position);
        if (start == 0L) {
            for (LayoutView item = rootView.getChildView(); item != null; item = item.getNextView()) {
                for (LayoutView child = item.getChildView(); child != null; child = child.getNextView()) {
                    LayoutView found = getLineViewForComment(doc, child, position, trailing);
                    if (found != null)
                        return found;
                }
            }
        } else if (start == 1152921504606846976L) {
            LayoutView header = ((PageView2) rootView).getHeaderView();
            if (header != null) {
                for (LayoutView item = header.getChildView(); item != null; item = item.getNextView()) {
                    LayoutView found = getLineViewForComment(doc, item, position, trailing);
                    if (found != null)
                        return found;
                }
            }
        } else if (start == 2305843009213693952L) {
            LayoutView footer = ((PageView2) rootView).getFooterView();
            if (footer != null) {
                for (LayoutView item = footer.getChildView(); item != null; item = item.getNextView()) {
                    LayoutView found = getLineViewForComment(doc, item, position, trailing);
                    if (found != null)
                        return found;
                }
            }
        } else if (start == 3458764513820540928L) {
            for (LayoutView item = rootView.getChildView(); item != null; item = item.getNextView()) {
                for (LayoutView lfItem = ((SectionView) item).getFootNoteView(); lfItem != null; lfItem = lfItem.getNextView()) {
                    for (LayoutView balloon = lfItem.getChildView(); balloon != null; balloon = balloon.getNextView()) {
                        LayoutView found = getLineViewForComment(doc, balloon, position, trailing);
                        if (found != null)
                            return found;
                    }
                }
            }
        } else if (start == 4611686018427387904L) {
            for (LayoutView item = rootView.getChildView(); item != null; item = item.getNextView()) {
                for (LayoutView rtItem = ((SectionView) item).getEndNoteView(); rtItem != null; rtItem = rtItem.getNextView()) {
                    for (LayoutView balloon = rtItem.getChildView(); balloon != null; balloon = balloon.getNextView()) {
                        LayoutView found = getLineViewForComment(doc, balloon, position, trailing);
                        if (found != null)
                            return found;
                    }
                }
            }
        }
        return null;
    }
	
	private static LayoutView getLineViewForComment(Document2 doc,LayoutView view,long position,boolean trailing) {
        int type = view.getType();
        LayoutView item = view.getChildView();
        if (type == 4) {
        	while (true) {
        		LayoutView lastItem = null;
        		if (item == null)
        			return null;
        		for (LayoutView item1 = item.getChildView(); item1 != null; item1 = item1.getNextView()) {
        			for (LayoutView item2 = item1.getChildView(); item2 != null; item2 = item2.getNextView()) {
        				lastItem = getLineViewForComment(doc, item2, position, trailing);
        				if (lastItem != null)
        					return lastItem;
        			}
        			if (lastItem != null)
        				return lastItem;
        		}
        		if (lastItem != null)
        			return lastItem;
        		item = item.getNextView();
        	}
        }
		while (item != null) {				
			long lilimit = item.getEndOffset(doc);			
			if (lilimit > position || lilimit == position && trailing)
				break;
			item = item.getNextView();
		}
		return item;
    }
	
	public static String getParagraphNotHiddenText(Document2 doc, Element2 paragraph) {
		STAttrStyleManager asm = doc.getAttributeStyleManager();
	    DocAttrs attr = new DocAttrs();
	    asm.fillDocAttrForView((AttributeSet2) doc, attr);
	    long start = paragraph.getStartOffset(doc);
		Element2 range = doc.getRange(start);
		DoorsSheet sheet = range.getSheet(doc);
		int areaType = (int) range.getChildIndex(doc, start);
		int count = ElementUtil.getColumnCount(sheet, areaType);
		String text = "";
		for (int i = 1; i < count; i++) {
			Element2 element = ElementUtil.getElement(sheet, areaType, i);

			if (asm.isHiddenForView2(element.getAttributes(),
					paragraph.getAttributes(), attr, false)) {
				continue;
			}

			text = text.concat(String.valueOf(((Text) element).getChars()));

		}
		return  text;
	}

	public static Element2 getTextRange(ShapeObject  shape) {
		ShapeEditor shapeContent = shape.getDataByPointer();
		if (shapeContent != null
				&& shapeContent instanceof  TextObject) {
			return ((TextObject) shapeContent).getRange();
		}
		return null;
	}

	public static boolean hasAutoshape(Document2 doc)
	{
		ShapeObject objs[] = WPShapeUtil.getAllObjects(doc);
		if(objs!=null)
			return true;
		return false;
	}

	/**
	 * 是否有修订和批注（气泡）
	 * @param doc
	 * @return
	 */
	public static boolean hasBallloon(Document2 doc) {
		STAttrStyleManager sm = (WPStyleManager) doc
				.getAttributeStyleManager();
		long[] offset = new long[] { 0L, 1152921504606846976L, 2305843009213693952L,
						4611686018427387904L, 3458764513820540928L };
		for (int i = 0; i < 5; i++) {
			ElementCursor part = doc.getLeafPath(offset[i]);
			ElementCursor current = part;
			while (part != null) {
				current = part;
				if (sm.getRevision(part.getCurrent()) != null) {
					ElementCursor.recycle(current);
					return true;
				}
				part = part.next();
			}
			ElementCursor.recycle(current);
		}
		return false;
	}

	public static boolean hasBarcodeShape(Document2 doc)
	{
		DoorsSheet sheet = doc.getAuxSheet();
        int[] ids = (int[])ElementUtil.getObject(sheet, 77, 1);
        if (ids == null) {
            return false;
        }
        Object tmpObj = ElementUtil.getObject(sheet, 78, 1);
        int n = (tmpObj != null) ? ((Integer)tmpObj).intValue() : 0;
		for (int i=0;i<n;i++)
		{
			ShapeObject shape = (ShapeObject)ElementUtil.getObject(sheet, 49, ids[i]);
			if (shape!=null && shape.getShapeType()==24) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasBookmark(Document2 doc,long offset)
	{
		return (ElementUtil.getColumnCount(doc.getAuxSheet(), 63)
				>= 1);
	}

	public static boolean hasChineseFormat(Document2 doc) {

		STAttrStyleManager sm = (WPStyleManager) doc.getAttributeStyleManager();
		ElementCursor pCursor = doc.getLeafPath(0L);
		long areaEnd = doc.getAreaEndOffset(0L);
		ElementCursor current = pCursor;
		while (pCursor != null && pCursor.getEndOffset() < areaEnd) {
			Element2 paraPart = pCursor.getCurrent();
			if (sm.getCircledCharStyle(paraPart) > 0 || sm.isUnitedChar(paraPart)
					|| sm.getDoubleline(paraPart) > 0) {
				ElementCursor.recycle(current);
				return true;
			}
			pCursor = pCursor.next();
			if (pCursor != null)
				current = pCursor;
		}
		ElementCursor.recycle(current);
		return false;
	}

    public static boolean hasCommentOrBalloon(Document2 doc) {
        return (doc != null && doc.getAuxSheet() != null) ? (doc.getAuxSheet().getItemCount(65) + doc.getAuxSheet().getItemCount(62) > 0) : false;
    }
	
	public static boolean hasComments(Document2 doc,long offset)
	{
		return (ElementUtil.getColumnCount(doc.getAuxSheet(), 65)
				>= 1);
	}

	public static boolean hasDocField(Document2 doc)
	{
		BookmarkHandler bookmarkHandle = (BookmarkHandler)doc.getHandler(0);
		Bookmark[] bms = bookmarkHandle.getAllBookmark(8);
		if(bms!=null && bms.length>0)
			return true;
		return false;
	}
	
	public static boolean hasField(Document2 doc) {
		return AutoShapeUtil.containsField(doc.getAuxSheet());
	}
	
	public static boolean hasFunc_graphShape(Document2 doc) {
		DoorsSheet sheet = doc.getAuxSheet();
		int[] ids = (int[])ElementUtil.getObject(sheet, 77, 1);
        if (ids == null) {
			return false;
		}
        Object tmpObj = ElementUtil.getObject(sheet, 78, 1);
        int n = (tmpObj != null) ? ((Integer)tmpObj).intValue() : 0;
		for (int i=0;i<n;i++) {
			ShapeObject shape = (ShapeObject)ElementUtil.getObject(sheet, 49, ids[i]);
			if (shape!=null && (shape.getShapeType()==26 
					|| shape.getShapeType()==25 
					|| shape.getShapeType()==27)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasGridLetter(Document2 doc) {

		STAttrStyleManager sm = (WPStyleManager) doc
				.getAttributeStyleManager();

		int front = doc.getSectionIndex(0L);
		int tail = doc
				.getSectionIndex(doc.getAreaEndOffset(0L) - 1L);
		for (int j = front; j <= tail; j++) {
			Element2 range = doc.getSectionElement(j);
			if (range != null && sm.getDraftType(range) > 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasHyperlink(Document2 doc,long start,long end)
	{
		HyperlinkHandler hh = (HyperlinkHandler)doc.getHandler(18);
		return hh.hasHyperlink(start, end);
	}

	public static boolean hasHyperlinks(Document2 doc)
	{
		return (ElementUtil.getColumnCount(doc.getAuxSheet(), 30)
				>= 1);
	}

	public static boolean hasInkMarks(Document2 doc) {
		DoorsSheet sheet = doc.getAuxSheet();
        int[] ids = (int[])ElementUtil.getObject(sheet, 77, 1);
        if (ids == null) {
			return false;
		}
        int n = 0;
        Object tmpObj = ElementUtil.getObject(sheet, 78, 1);
		if (tmpObj != null && doc.getAuxSheet().getAppType()==1)
		{
			n =( (Integer)tmpObj).intValue();
		}

        for (int i=0;i<n;i++) {
			ShapeObject shape = (ShapeObject)ElementUtil.getObject(sheet, 49, ids[i]);
			if (shape!=null && ShapeHandleUtil.isInk(shape))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean hasList(Document2 doc)
	{
		return AutoShapeUtil.containsList(doc.getAuxSheet());
	}

	private static boolean hasNotShapeText(Document2 doc, long startOffset, long endOffset) {
		String text = doc.getTextString(startOffset, endOffset);
		int length = text.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (text.charAt(i) != '\b') {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 
	 * 判断文本框中是否有列表、图形、书签、批注、域、表格、拼音、超链接等对象。
	 **/
	public static boolean hasObjectsInEditor(ShapeObject  object) {
		if (object != null) {
			ShapeObject[] shapes;
			if (object.isGroup()) {
				shapes = object.getObjects();
			} else {
				shapes = new ShapeObject[] { object };
			}
			for (int i = 0, size = shapes.length; i < size; i++) {
				ShapeObject shape = shapes[i];
				ShapeEditor shapeContent = shape.getDataByPointer();
				if (shapeContent != null
						&& shapeContent instanceof  TextObject) {
					TextObject textObject = (TextObject) shapeContent;
					Document2 tDoc = textObject.getEWord().getDocument();
					ComposeElement range = textObject.getRange();
					long start = range.getStartOffset(tDoc);
					long end = range.getEndOffset(tDoc);
					long length = (end - start);
					if (length == 1
							|| !LinkRangeUtil.hasLRInRange(tDoc, start,
									length)) {
						if (BNUtility.hasList(tDoc, start, end)
								||hasAutoshape(tDoc, start, end)
	                            ||hasBookmark(tDoc, start, end)
	                            || hasComments(tDoc, start, end)
	                            ||hasField(tDoc, start, end)
	                            ||TableUtils.containsTableInRange(tDoc, start, end)
								|| hasPhonetic(tDoc, start, end)
	                            || hasHyperlink(tDoc, start, end)
								|| PasteLinkHelper.hasLinkFor(tDoc, object)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean hasPhonetic(Document2 doc,long start,long end)
	{
		STAttrStyleManager asm = (WPStyleManager)doc.getAttributeStyleManager();
		Element2 element;
		for (long offset = start; offset < end; offset += element.getLength(doc)) {
			element = doc.getLeaf(offset);
			if (asm.getPinYin(element.getAttributes()) != null)
				return true;
		}
		return false;
	}

	/**
	 * 判断该文档中是否存在不兼容的图形
	 * @param doc
	 * @return
	 */
	public static boolean hasUnCompatibleShape(Document2 doc)
	{
		DoorsSheet sheet = doc.getAuxSheet();
        int[] ids = (int[])ElementUtil.getObject(sheet, 77, 1);
        if (ids == null) {
			return false;
		}
        Object tmpObj = ElementUtil.getObject(sheet, 78, 1);
        int n = (tmpObj != null) ? ((Integer)tmpObj).intValue() : 0;
		for (int i=0;i<n;i++) {
			ShapeObject shape = (ShapeObject)ElementUtil.getObject(sheet, 49, ids[i]);
			if (shape!=null && (shape.getShapeType()==28
								|| shape.getShapeType() == 8
								|| shape.getShapeType() == 26
								|| shape.getShapeType() == 25
								|| shape.getShapeType() == 27
								|| shape.isOrganization())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isHiddenPageNumForView(Document2 doc, long offset, boolean isNeedEdit) {
		if (isNeedEdit && doc.getAttributeStyleManager().isField(doc.getLeaf(offset))) {

			FieldHandler fh = (FieldHandler)doc.getHandler(4);
			Field fr = fh.getInsideField(offset, true);
			if (fr != null && (fr.getFieldID() == 55
					|| fr.getFieldID() == 98
					|| fr.getFieldID() == 58)
					&& (fr.getStartLeafOffset(doc) != doc.getLeafStartOffset(offset))) {
				
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSectionProtected(Document2 doc, AttributeSet2 attrs) {
		int docProtect = doc.getAttributeStyleManager().getDocProtectMode((AttributeSet2) doc);
		if (docProtect == 4 || docProtect == 3) {
			return doc.getAttributeStyleManager().isSectionProtected(attrs);
		}
		return false;
	}
	
	public static boolean isSpecial(Document2 doc, char c, Element2 element) {
		return c == '\r' || c == '\n' || c == '\u000b' || c == '\f' || c == '\u000f' || c == ' ' || c == '\u3000'
				|| c == '\t' || c == '\u0001' || c == '\u0002' || c == '\u0002' || c == '\u0005' || c == '\u0006'
				|| c == '\b' || doc.getAttributeStyleManager().isField(element)
				|| doc.getAttributeStyleManager().getCircledCharStyle(element) > 0
				|| doc.getAttributeStyleManager().isUnitedChar(element)
				|| doc.getAttributeStyleManager().getNoteType(element) > 0
				|| ArabicUtil.isArabic(doc.getAttributeStyleManager().getReplaceFontName(element))
				|| doc.getAttributeStyleManager().getTarget(element) != 0
				|| doc.getAttributeStyleManager().isCommentHidden(element);
	}

	public static void paint(boolean foucs, int type, Color c, Graphics g, long offset, long end, SimpleTextView ec,
			FloatRectangle rect, LayoutView rootView, float ox, float oy, float scaleValue) {
		Color color = g.getColor();
		float rootx = rootView.getLayoutLocation((byte) 0);
		float rooty = rootView.getLayoutLocation((byte) 1);
		g.setColor(c);
		FloatRectangle p = rootView.modelToView(offset, false, PageViewFactory.createRect());
		int x = (int) (ox + p.getX() - 1.0F);
		int y = (int) (oy + rooty);
		short direction = rootView.getDirection();
		if (direction == 2 || direction == 3) {
			x = (int) (rootx + ox - 1.0F);
			y = (int) (p.getY() + oy);
		}
		p.dispose();
		int tmpw = (int) rootView.getLayoutSpan((byte) 0) - 1;
		int tmph = (int) rootView.getLayoutSpan((byte) 1) - 1;
		if (type != 0) {
			// 批注
			if (type == 3) {
				Graphics2D g2d = (Graphics2D) g;
				Stroke ostroke = g2d.getStroke();
				if (foucs) {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
				} else {
					g2d.setStroke(new BasicStroke(1.0F * scaleValue));
				}
				if (SelectionOps.isVertical(ec, offset) ? direction != 2 && direction != 3
						: direction != 2 && direction != 3) {
					int left = (int) ((x - 2) * scaleValue);
					int top = (int) ((y + 1) * scaleValue);
					int midX = (int) (x * scaleValue);
					int tipY = (int) ((y + 2) * scaleValue);
					g.drawLine(left, top, midX, tipY);
					int right = (int) ((x + 2) * scaleValue);
					g.drawLine(midX, tipY, right, top);
					int bottom = y + tmph;
					int bottomY = (int) (bottom * scaleValue);
					g.drawLine(midX, tipY, midX, bottomY);
					int lowerY = (int) ((bottom + 1) * scaleValue);
					g.drawLine(left, lowerY, midX, bottomY);
					g.drawLine(midX, bottomY, right, lowerY);
				} else {
					int left = (int) ((x + 2) * scaleValue);
					int top = (int) ((y - 1) * scaleValue);
					int tipX = (int) ((x + 4) * scaleValue);
					int midY = (int) (y * scaleValue);
					g.drawLine(left, top, tipX, midY);
					int bottom = (int) ((y + 1) * scaleValue);
					g.drawLine(left, bottom, tipX, midY);
					int endX = x + tmpw;
					int endXScaled = (int) (endX * scaleValue);
					g.drawLine(tipX, midY, endXScaled, midY);
					int farX = (int) ((endX + 2) * scaleValue);
					g.drawLine(endXScaled, midY, farX, top);
					g.drawLine(endXScaled, midY, farX, bottom);
				}
				g2d.setStroke(ostroke); // 恢复设置
			}
		} else if (SelectionOps.isVertical(ec, offset) ? direction != 2 && direction != 3
				: direction != 2 && direction != 3) {
			int left = (int) ((x - 2) * scaleValue);
			int barLength = (int) (6.0F * scaleValue);
			int barThickness = (int) (scaleValue * 2.0F);
			g.fillRect(left, (int) ((tmph + y) * scaleValue), barLength, barThickness);
			int top = (int) (y * scaleValue);
			g.fillRect((int) (x * scaleValue), top, barThickness, (int) (tmph * scaleValue));
			g.fillRect(left, top, barLength, barThickness);
		} else {
			int top = (int) ((y - 2) * scaleValue);
			int barThickness = (int) (scaleValue * 2.0F);
			int barLength = (int) (6.0F * scaleValue);
			g.fillRect((int) ((x + tmpw) * scaleValue), top, barThickness, barLength);
			int left = (int) (x * scaleValue);
			g.fillRect(left, (int) (y * scaleValue), (int) (tmpw * scaleValue), barThickness);
			g.fillRect(left, top, barThickness, barLength);
		}
		g.setColor(color); // 恢复设置
	}

	public static void paintCommentLine(int position, boolean focus, int langType, Color color, Graphics g,
			long offset, long offs, SimpleTextView ec, LayoutView rootView, float ox, float oy, float scaleValue) {
		if (position != 1 && position != 2) {
			offset = offs;
		}
		Document2 doc=ec.getDocument();
		// 偏移落在文本框或表格气泡内时，移到其末尾
		for (RevisionState incell : ((PageView2) rootView).getPages()) {
			byte position1 = incell.getRevisionType();
			if (position1 != 2 && position1 != 1)
				continue;
			long intfStart = incell.getStartOffset(doc);
			long intfEnd = incell.getEndOffset(doc);
			if(intfStart<=offset && intfEnd>offset)
				offset=intfEnd;
		}
		int type = ElementFactory.getAreaIndex(offset);
		long areaStart = 0L;
		long areaEnd;
		if (type != 1 && type != 2) {
			areaEnd = doc.getAreaEndOffset(offset);
		} else {
			Element2 section = doc.getSection(offset);
			int regoin = TextUtils2.getNoteIndexAt(doc, offset) % 3;
			Element2 area;
			long start = 0L;
			long end = 0L;
			if (regoin == 2) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode2(doc, section);
				} else {
					area = TextUtils2.getFooterMode2(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			} else if (regoin == 0) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode0(doc, section);
				} else {
					area = TextUtils2.getFooterMode0(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			} else if (regoin == 1) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode1(doc, section);
				} else {
					area = TextUtils2.getFooterMode1(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			}
			areaEnd = end;
			areaStart = start;
		}

		if (offs >= areaEnd) {
			offs = areaEnd - 1L;
		}
		if (offs < areaStart) {
			return;
		}
		boolean trailing = false;
		if (offset != offs) {
			trailing = BorderUtil.getBreakOffset(ec, offs, true) == offs;
		}
		boolean childTrailing = position == -1 ? trailing : false;

		LayoutView line = null;
		LayoutView tmpLine;
		LayoutView childLine;
		if (rootView != null && (tmpLine = rootView.getChildView(offs, childTrailing)) != null) {
			childLine = tmpLine.getChildView(offs, childTrailing);
		} else {
			childLine = null;
		}
		// 内容区中找不到时，到批注栏中查找
		if (childLine == null) {
			line = getLineForOffset(ec, rootView, doc, offs, trailing);
		}

		if (childLine != null) {
			if (childLine.getType() == 66) {
				childLine = childLine.getChildView(offs, trailing);
			}
			line = childLine != null && childLine.getType() == 4 ? TableSpanUtil.resolveSpan(childLine, offs, false)
					: childLine;
			if (line == null) {
				return;
			}
			if (line.getType() != 24 && line.getType() != 25) {
				LayoutView obj;
				for (obj = line.getChildView(); obj != null; obj = obj.getNextView()) {
					long lilimit = obj.getStartOffset(doc);
					long limit = obj.getEndOffset(doc);
					if ((lilimit <= offs && limit > offs) || limit == offs && trailing)
						break;
				}
				line = (obj == null) ? line.getChildView() : obj;
			}
		}
		if (line != null && line.getDocument() != null) {
			short direction = line.getDirection();
			int height = (int) line.getLayoutSpan((byte) 1);
			float beginy = line.getLayoutLocation((byte) 1);
			FloatRectangle p = line.modelToView(offs, trailing, PageViewFactory.createRect());

			if (LinkRangeUtil.isLRPara(doc, offs)) {
				LinkRangeView lrView = LinkRangeUtil.getLRView(ec, offs);
				if (lrView != null) {
					p.y = p.y - lrView.getHeight() + 18.0F + lrView.getY();
				}
			}
			float px = 0.0F;
			float py = 0.0F;
			while (line.getParent() != null) {
				line = line.getParent();
				if (line == rootView || line.getType() == rootView.getType())
					break;
				px += line.getX();
				py += line.getY();
			}
			int startxd = (int) (px + ox + p.x);
			int startx = (int) (langType == 1 ? rootView.getWidth() - ((PageView2) rootView).getRightMargin()
					: ((PageView2) rootView).getLeftMargin());
			Graphics2D g2d = (Graphics2D) g;
			Stroke ostroke = g2d.getStroke();
			if (direction != 2 && direction != 3) {
				int starty = (int) (py + oy + beginy) - 3;
				if (focus) {
					g2d.setStroke(new BasicStroke(scaleValue * 2.0F));
					int height1 = (int) ((starty + height) * scaleValue);
					g.drawLine((int) (startxd * scaleValue), height1, (int) (startx * scaleValue), height1);
				} else {
					g2d.setStroke(ArrowShapes.createStroke(0, 1.0F * scaleValue, 0));
					int lengthSum = (int) (startxd * scaleValue);
					int height1 = (int) ((starty + height) * scaleValue);
					while (lengthSum <= (int) (startx * scaleValue)) {
						float dashStart = lengthSum;
						g.drawLine(lengthSum, height1, (int) (scaleValue * 2.0F + dashStart), height1);
						if (scaleValue < 0.25F) {
							lengthSum++;
							continue;
						}
						lengthSum = (int) (dashStart + scaleValue * 4.0F);
					}
				}
			} else {
				int starty = (int) (py + oy + p.y) - 2;
				if (focus) {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
					g.drawLine(startxd, starty, startx, starty);
				} else {
					g2d.setStroke(ArrowShapes.createStroke(0, 1.0F * scaleValue, 0));
					int lengthSum = (int) (startxd * scaleValue);
					int height1 = (int) (starty * scaleValue);
					while (lengthSum <= (int) (startx * scaleValue)) {
						float dashStart = lengthSum;
						g.drawLine(lengthSum, height1, (int) (scaleValue * 2.0F + dashStart), height1);
						if (scaleValue < 0.25F) {
							lengthSum++;
							continue;
						}
						lengthSum = (int) (dashStart + scaleValue * 4.0F);
					}
				}
			}
			p.dispose();
			g2d.setStroke(ostroke); // 恢复设置
			return;
		}
		if (rootView.getChildView() == null) {
			PageView2 revisionView = (PageView2) rootView;
			Graphics2D g2d = (Graphics2D) g;
			Stroke ostroke = g2d.getStroke();
			int height = (int) revisionView.getTopMargin();
			int width = (int) (langType == 1 ? revisionView.getWidth() - revisionView.getRightMargin() : revisionView.getLeftMargin());
			short direction = revisionView.getDirection();
			int widthx;
			BasicStroke stroke;
			int height1;
			if (direction != 2 && direction != 3) {
				widthx = (int) revisionView.getLeftMargin();
				if (focus) {
					stroke = new BasicStroke(scaleValue * 2.0F);
				} else {
					stroke = ArrowShapes.createStroke(3, 1.0F * scaleValue, 0);
				}
				g2d.setStroke(stroke);
				height1 = (int) (height * scaleValue);
				g.drawLine((int) (widthx * scaleValue), height1, (int) (width * scaleValue), height1);
			} else {
				widthx = (int) (revisionView.getWidth() - revisionView.getRightMargin());
				if (focus) {
					g2d.setStroke(new BasicStroke(scaleValue * 2.0F));
					g.drawLine(widthx, height, width, height);
				} else {
					stroke = ArrowShapes.createStroke(3, 1.0F * scaleValue, 0);
					g2d.setStroke(stroke);
					height1 = (int) (height * scaleValue);
					g.drawLine((int) (widthx * scaleValue), height1, (int) (width * scaleValue), height1);
				}
			}
			g2d.setStroke(ostroke);
		}
	}

	public static void paintLeft(boolean focus, int type, Color c, Graphics g, long offset, SimpleTextView ec, FloatRectangle rect,
			LayoutView rootView, float ox, float oy, float scaleValue) {
		int x, y;
		int h, w;
		float beginx = rootView.getLayoutLocation((byte) 0);
		float beginy = rootView.getLayoutLocation((byte) 1);
		g.setColor(c);
		FloatRectangle p = rootView.modelToView(offset, false, PageViewFactory.createRect());
		x = (int) (p.getX() + ox);
		y = (int) (beginy + oy);
		short direction = rootView.getDirection();
		if (direction == 2 || direction == 3) {
			x = (int) (beginx + ox);
			y = (int) (p.getY() + oy);
		}
		p.dispose();
		int tmpw = (int) rootView.getLayoutSpan((byte) 0) - 1;
		int tmph = (int) rootView.getLayoutSpan((byte) 1) - 1;
		if (rootView.getType() == 24 || rootView.getType() == 25) {
			x = (int) ox;
			if (direction == 1) {
				y = (int) oy;
				direction = 2;
			} else if (direction == 0) {
				y = (int) (oy + rootView.getHeight());
				direction = 3;
			} else {
				y = (int) oy;
				direction = 0;
			}
			tmpw = (int) rootView.getWidth() - 2;// 缩小为2个象素
			tmph = (int) rootView.getHeight() - 2;
		}

		if (type != 0) {
			if (type != 3) {
				if (type == 23) { // 文本域标记
					Color markColor = new Color(120, 120, 0);
					Color lineColor = Color.LINE_COLOR;
					Color savecolor;
					if (direction == 2) {
						savecolor = g.getColor();
						int endX = x + tmpw;
						int endXScaled = (int) (endX * scaleValue);
						int top = (int) ((y - 1) * scaleValue);
						w = (int) (2.0F * scaleValue);
						h = (int) (4.0F * scaleValue);
						g.fillRect(endXScaled, top, w, h);
						int leftX = (int) ((endX - 2) * scaleValue);
						g.fillRect(leftX, top, h, w);
						g.setColor(markColor);
						int rightX = (int) ((endX + 2) * scaleValue);
						g.drawLine(leftX, top, rightX, top);
						int bottomY = (int) ((y + 3) * scaleValue);
						g.drawLine(rightX, top, rightX, bottomY);
						g.setColor(lineColor);
						int midY = (int) ((y + 1) * scaleValue);
						g.drawLine(endXScaled, midY, endXScaled, bottomY);
						g.drawLine(leftX, midY, endXScaled, midY);
					} else if (direction == 3) {
						savecolor = g.getColor();
						int left = (int) (x * scaleValue);
						int top = (int) ((y - 2) * scaleValue);
						w = (int) (2.0F * scaleValue);
						h = (int) (4.0F * scaleValue);
						g.fillRect(left, top, w, h);
						int midY = (int) (y * scaleValue);
						g.fillRect(left, midY, h, w);
						g.setColor(markColor);
						int bottomY = (int) ((y + 2) * scaleValue);
						g.drawLine(left, top, left, bottomY);
						int rightX = (int) ((x + 4) * scaleValue);
						g.drawLine(left, bottomY, rightX, bottomY);
						g.setColor(lineColor);
						int midX = (int) ((x + 2) * scaleValue);
						g.drawLine(midX, top, midX, midY);
						g.drawLine(midX, midY, rightX, midY);
					} else {
						savecolor = g.getColor();
						int left = (int) ((x - 1) * scaleValue);
						int top = (int) (y * scaleValue);
						w = (int) (2.0F * scaleValue);
						h = (int) (4.0F * scaleValue);
						g.fillRect(left, top, w, h);
						g.fillRect(left, top, h, w);
						g.setColor(markColor);
						int rightX = (int) ((x + 3) * scaleValue);
						g.drawLine(left, top, rightX, top);
						int bottomY = (int) ((y + 4) * scaleValue);
						g.drawLine(left, top, left, bottomY);
						g.setColor(lineColor);
						int midX = (int) ((x + 1) * scaleValue);
						int midY = (int) ((y + 2) * scaleValue);
						g.drawLine(midX, midY, midX, bottomY);
						g.drawLine(midX, midY, rightX, midY);
					}
					g.setColor(savecolor);
				}
			} else { // 批注
				Graphics2D g2d = (Graphics2D) g;
				Stroke ostroke = g2d.getStroke();
				if (focus) {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
				} else {
					g2d.setStroke(new BasicStroke(scaleValue * 1.0F));
				}
				if (SelectionOps.isVertical(ec, offset)) {
					g.setXORMode(Color.XOR_COLOR);
					if (direction == 2) {
						int endX = tmpw + x;
						int endXScaled = (int) (endX * scaleValue);
						int top = (int) (y * scaleValue);
						int bottomY = (int) ((y + 4) * scaleValue);
						g.drawLine(endXScaled, top, (int) ((endX + 2) * scaleValue), bottomY);
						int leftX = (int) ((x + 3) * scaleValue);
						int upperY = (int) ((y - 1) * scaleValue);
						g.drawLine(leftX, upperY, endXScaled, upperY);
						g.drawLine(leftX, top, (int) ((x + 1) * scaleValue), bottomY);
					} else if (direction == 3) {
						int baseY = (int) (y * scaleValue);
						int nextX = x + 1;
						y -= 4;
						int upperY = (int) (y * scaleValue);
						g.drawLine((int) ((x + tmpw) * scaleValue), baseY, (int) ((nextX + tmpw) * scaleValue), upperY);
						int leftX = (int) ((x + 2) * scaleValue);
						g.fillRect(leftX, baseY, (int) ((tmpw - 2) * scaleValue), (int) (1.0F * scaleValue));
						g.drawLine((int) (nextX * scaleValue), upperY, leftX, baseY);
					} else {
						int left = (int) (x * scaleValue);
						int bottom = tmph + y;
						x += 4;
						int rightX = (int) (x * scaleValue);
						g.drawLine(left, (int) ((bottom - 1) * scaleValue), rightX, (int) ((bottom + 1) * scaleValue));
						g.drawLine(left, (int) ((y + 3) * scaleValue), left, (int) ((bottom - 2) * scaleValue));
						g.drawLine(left, (int) ((y + 2) * scaleValue), rightX, (int) ((y - 1) * scaleValue));
					}
					g.setPaintMode();
				} else if (direction == 2) {
					int endX = tmpw + x;
					int endXScaled = (int) (endX * scaleValue);
					int top = (int) (y * scaleValue);
					int bottomY = (int) ((y + 4) * scaleValue);
					g.drawLine(endXScaled, top, (int) ((endX + 2) * scaleValue), bottomY);
					int leftX = (int) ((x + 3) * scaleValue);
					int upperY = (int) ((y - 1) * scaleValue);
					g.drawLine(leftX, upperY, endXScaled, upperY);
					g.drawLine(leftX, top, (int) ((x + 1) * scaleValue), bottomY);
				} else if (direction == 3) {
					int endXScaled = (int) ((x + tmpw) * scaleValue);
					int baseY = (int) (y * scaleValue);
					int leftX = x + 2;
					y -= 4;
					int upperY = (int) (y * scaleValue);
					g.drawLine(endXScaled, baseY, (int) ((tmpw + leftX) * scaleValue), upperY);
					int leftXScaled = (int) (leftX * scaleValue);
					g.drawLine(leftXScaled, baseY, endXScaled, baseY);
					g.drawLine((int) ((x + 1) * scaleValue), upperY, leftXScaled, baseY);
				} else {
					int left = (int) (x * scaleValue);
					int bottom = tmph + y;
					x += 4;
					int rightX = (int) (x * scaleValue);
					g.drawLine(left, (int) ((bottom - 1) * scaleValue), rightX, (int) ((bottom + 1) * scaleValue));
					g.drawLine(left, (int) ((y + 3) * scaleValue), left, (int) ((bottom - 2) * scaleValue));
					g.drawLine(left, (int) ((y + 2) * scaleValue), rightX, (int) ((y - 1) * scaleValue));
				}
				g2d.setStroke(ostroke);
			}
		} else {
			int top;
			int left;
			if (direction == 2) {
				top = (int) (y * scaleValue);
				w = (int) (scaleValue * 2.0F);
				h = (int) (4.0F * scaleValue);
				g.fillRect((int) ((x + tmpw) * scaleValue), top, w, h);
				left = (int) (x * scaleValue);
				g.fillRect(left, top, (int) (tmpw * scaleValue), w);
			} else if (direction == 3) {
				top = (int) ((y - 3) * scaleValue);
				w = (int) (scaleValue * 2.0F);
				h = (int) (4.0F * scaleValue);
				g.fillRect((int) ((x + tmpw) * scaleValue), top, w, h);
				left = (int) (x * scaleValue);
				g.fillRect(left, (int) (y * scaleValue), (int) ((tmpw + 2) * scaleValue), w);
			} else {
				left = (int) (x * scaleValue);
				w = (int) (scaleValue * 4.0F);
				h = (int) (scaleValue * 2.0F);
				g.fillRect(left, (int) ((tmph + y) * scaleValue), w, h);
				top = (int) (y * scaleValue);
				g.fillRect(left, top, h, (int) (tmph * scaleValue));
			}
			g.fillRect(left, top, w, h);
		}
	}

	public static void paintLineArow(int position, boolean focus, int langType, ShapeObject shape, Graphics g,
			long offset, long offs, SimpleTextView ec, LayoutView rootView, float ox, float oy, float scaleValue) {
		if (position != 1 && position != 2)
			offset = offs;
		Document2 doc=ec.getDocument();
		// 偏移落在文本框或表格气泡内时，移到其末尾
		for (RevisionState incell : ((PageView2) rootView).getPages()) {
			byte position1 = incell.getRevisionType();
			if (position1 != 2 && position1 != 1)
				continue;
			long intfStart = incell.getStartOffset(doc);
			long intfEnd = incell.getEndOffset(doc);
			if(intfStart<=offset && intfEnd>offset)
				offset=intfEnd;
		}
		int type = ElementFactory.getAreaIndex(offset);
		long areaStart = 0L;
		long areaEnd;
		if (type != 1 && type != 2) {
			areaEnd = doc.getAreaEndOffset(offset);
		} else {
			Element2 section = doc.getSection(offset);
			int regoin = TextUtils2.getNoteIndexAt(doc, offset) % 3;
			Element2 area;
			long start = 0L;
			long end = 0L;
			if (regoin == 2) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode2(doc, section);
				} else {
					area = TextUtils2.getFooterMode2(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			} else if (regoin == 0) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode0(doc, section);
				} else {
					area = TextUtils2.getFooterMode0(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			} else if (regoin == 1) {
				if (type == 1) {
					area = TextUtils2.getHeaderMode1(doc, section);
				} else {
					area = TextUtils2.getFooterMode1(doc, section);
				}
				if (area == null) {
					return;
				}
				start = area.getStartOffset(doc);
				end = area.getEndOffset(doc);
			}
			areaEnd = end;
			areaStart = start;
		}

		if (offs >= areaEnd) {
			offs = areaEnd - 1L;
		}
		if (offs < areaStart) {
			return;
		}
		boolean trailing = false;
		if (offset != offs) {
			trailing = BorderUtil.getBreakOffset(ec, offs, true) == offs;
		}
		boolean childTrailing = position == -1 ? trailing : false;

		LayoutView line = null;
		LayoutView tmpLine;
		LayoutView childLine;
		if (rootView != null && (tmpLine = rootView.getChildView(offs, childTrailing)) != null) {
			childLine = tmpLine.getChildView(offs, childTrailing);
		} else {
			childLine = null;
		}
		// 内容区中找不到时，到批注栏中查找
		if (childLine == null) {
			line = getLineForOffset(ec, rootView, doc, offs, trailing);
		}

		if (childLine != null) {
			if (childLine.getType() == 66) {
				childLine = childLine.getChildView(offs, trailing);
			}
			if (childLine != null && childLine.getType() == 4) {
				childLine = TableSpanUtil.resolveSpan(childLine, offs, false);
			}
			if (childLine == null) {
				return;
			}
			if (childLine.getType() != 24 && childLine.getType() != 25) {
				LayoutView obj = childLine.getChildView();
				boolean founded = false;
				while (true) {
					if (obj == null) {
						line = obj;
						break;
					}
					if (obj.getType() == 2) {
						line = obj.getChildView();
					} else
						line = obj;
					for (; line != null; line = line.getNextView()) {
						long lilimit = line.getStartOffset(doc);
						long limit = line.getEndOffset(doc);
						if ((lilimit <= offs && limit > offs) || limit == offs && trailing) {
							founded = true;
							break;
						}
					}
					if (founded)
						break;
					obj = obj.getNextView();
				}
				if (line == null) {
					line = childLine.getChildView();
				}
			} else {
				line = childLine;
			}
		}
		if (line != null && line.getDocument() != null) {
			short direction = line.getDirection();
			float beginy = line.getLayoutLocation((byte) 1);
			int height = (int) line.getLayoutSpan((byte) 1);
			FloatRectangle p = line.modelToView(offs, false, PageViewFactory.createRect());

			if (LinkRangeUtil.isLRPara(doc, offs)) {
				LinkRangeView lrView = LinkRangeUtil.getLRView(ec, offs);
				if (lrView != null)
					p.y = p.y - lrView.getHeight() + 18.0F + lrView.getY();
			}
			float py = 0.0F;
			while (line.getParent() != null) {
				line = line.getParent();
				if (line == rootView || line.getType() == rootView.getType())
					break;
				line.getX();
				py += line.getY();
			}
			float base;
			float extra;
			if (direction != 2 && direction != 3) {
				base = py + oy + beginy;
				extra = height;
			} else {
				base = py + oy;
				extra = p.y;
			}
			int lineY = (int) (base + extra);
			p.dispose();
			float width = rootView.getWidth();
			PageView2 revisionView = (PageView2) rootView;
			float rightEdge = width - revisionView.getRightMargin();
			Graphics2D g2d = (Graphics2D) g;
			Stroke ostroke = g2d.getStroke();
			int startx;
			int starty;
			int endx;
			int endy;
			if (langType == 1) {
				startx = (int) rightEdge;
				starty = lineY - 2;
				endx = (int) shape.getX();
				endy = (int) shape.getY();
				if (!focus) {
					g2d.setStroke(ArrowShapes.createStroke(3, 1.0F * scaleValue, 0));
				} else {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
				}
			} else {
				startx = (int) revisionView.getLeftMargin();
				starty = lineY - 2;
				endx = (int) (shape.getX() + shape.getWidth());
				endy = (int) shape.getY();
				if (!focus) {
					g2d.setStroke(ArrowShapes.createStroke(3, 1.0F * scaleValue, 0));
				} else {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
				}
			}
			endy += 9;
			g.drawLine((int) (startx * scaleValue), (int) (starty * scaleValue), (int) (endx * scaleValue),
					(int) (endy * scaleValue));
			g2d.setStroke(ostroke); 
			return;
		}
		
		if(rootView.getChildView()==null){
			PageView2 revisionView = (PageView2) rootView;
			int width=(int) (langType==1?revisionView.getWidth()- revisionView.getRightMargin():revisionView.getLeftMargin());

			int height=(int) revisionView.getTopMargin();
			int x=(int) (langType==1?shape.getX():shape.getX() + shape.getWidth());
			int y=(int) shape.getY()+9;

			Graphics2D g2d=(Graphics2D)g;
			Stroke ostroke=g2d.getStroke();
			if(focus)
				g2d.setStroke(new BasicStroke(2.0F*scaleValue));
			else
				g2d.setStroke(ArrowShapes.createStroke(3, 1.0F * scaleValue, 0));

			g.drawLine((int) (width * scaleValue), (int) (height * scaleValue), (int) (x * scaleValue), (int) (y * scaleValue));
			g2d.setStroke(ostroke);
		}
	}

	public static void paintRight(boolean focus, int type, Color c, Graphics g, long offset, SimpleTextView ec, FloatRectangle rect,
			LayoutView rootView, float ox, float oy, float scaleValue) {
		float beginx = rootView.getLayoutLocation((byte) 0);
		float beginy = rootView.getLayoutLocation((byte) 1);
		int h, w;
		int x;
		int y;
		g.setColor(c);
		FloatRectangle pointRect = PageViewFactory.createRect();
		FloatRectangle p = rootView.modelToView(offset, rootView.getEndOffset(rootView.getDocument()) == offset,
				pointRect);
		x = (int) (p.getX() + ox);
		y = (int) (beginy + oy);
		short direction = rootView.getDirection();
		if (direction == 2 || direction == 3) {
			x = (int) (beginx + ox);
			y = (int) (p.getY() + oy);
		}

		p.dispose();
		int tmpw = (int) rootView.getLayoutSpan((byte) 0) - 1;
		int tmph = (int) rootView.getLayoutSpan((byte) 1) - 1;

		if (rootView.getType() == 24 || rootView.getType() == 25) {

			if (direction == 1) {
				y = (int) (oy + rootView.getHeight());
				x = (int) ox;
				direction = 2;
			} else if (direction == 0) {
				x = (int) ox;
				y = (int) oy;
				direction = 3;
			} else {
				x = (int) (ox + rootView.getWidth());
				y = (int) oy;
				direction = 0;
			}

			tmpw = (int) rootView.getWidth() - 2;// 缩小为2个象素
			tmph = (int) rootView.getHeight() - 2;
		}
		if (type != 0) {
			if (type != 3) {
				if (type == 23) { // 文本域标记结束范围
					Color markColor = new Color(120, 120, 0);
					Color lineColor = Color.LINE_COLOR;
					Color savecolor;
					if (direction == 2) {
						savecolor = g.getColor();
						int left = (int) (x * scaleValue);
						int top = (int) ((y - 3) * scaleValue);
						w = (int) (2.0F * scaleValue);
						h = (int) (4.0F * scaleValue);
						g.fillRect(left, top, w, h);
						int midY = (int) ((y - 1) * scaleValue);
						g.fillRect(left, midY, h, w);
						g.setColor(markColor);
						Object oclip = GraphicsUtil.save(g);
						Rectangle vr = g.getClipBounds();
						GraphicsUtil.clipTo(g, vr.x, vr.y, vr.width + 1, vr.height);
						int bottomY = (int) ((y + 1) * scaleValue);
						g.drawLine(left, top, left, bottomY);
						int rightX = (int) ((x + 4) * scaleValue);
						g.drawLine(left, bottomY, rightX, bottomY);
						GraphicsUtil.restore(g, oclip);
						g.setColor(lineColor);
						int midX = (int) ((x + 2) * scaleValue);
						g.drawLine(midX, top, midX, midY);
						g.drawLine(midX, midY, rightX, midY);
					} else if (direction == 3) {
						savecolor = g.getColor();
						int endX = x + tmpw;
						int endXScaled = (int) (endX * scaleValue);
						int top = (int) (y * scaleValue);
						w = (int) (2.0F * scaleValue);
						h = (int) (4.0F * scaleValue);
						g.fillRect(endXScaled, top, w, h);
						int leftX = (int) ((endX - 2) * scaleValue);
						g.fillRect(leftX, top, h, w);
						g.setColor(markColor);
						Object oclip = GraphicsUtil.save(g);
						Rectangle vr = g.getClipBounds();
						GraphicsUtil.clipTo(g, vr.x, vr.y, vr.width + 1, vr.height);
						int rightX = (int) ((endX + 2) * scaleValue);
						int bottomY = (int) ((y + 4) * scaleValue);
						g.drawLine(rightX, top, rightX, bottomY);
						g.drawLine(leftX, top, rightX, top);
						GraphicsUtil.restore(g, oclip);
						g.setColor(lineColor);
						int midY = (int) ((y + 2) * scaleValue);
						g.drawLine(endXScaled, midY, endXScaled, bottomY);
						g.drawLine(leftX, midY, endXScaled, midY);
					} else {
						savecolor = g.getColor();
						int left = (int) ((x - 3) * scaleValue);
						int bottom = tmph + y;
						int bottomY = (int) (bottom * scaleValue);
						h = (int) (4.0F * scaleValue);
						w = (int) (2.0F * scaleValue);
						g.fillRect(left, bottomY, h, w);
						int midX = (int) ((x - 1) * scaleValue);
						int upperY = (int) ((bottom - 2) * scaleValue);
						g.fillRect(midX, upperY, w, h);
						g.setColor(markColor);
						Object oclip = GraphicsUtil.save(g);
						Rectangle vr = g.getClipBounds();
						GraphicsUtil.clipTo(g, vr.x, vr.y, vr.width, vr.height + 1);
						int lowerY = (int) ((bottom + 2) * scaleValue);
						int rightX = (int) ((x + 1) * scaleValue);
						g.drawLine(left, lowerY, rightX, lowerY);
						g.drawLine(rightX, upperY, rightX, lowerY);
						GraphicsUtil.restore(g, oclip);
						g.setColor(lineColor);
						g.drawLine(left, bottomY, midX, bottomY);
						g.drawLine(midX, upperY, midX, bottomY);
					}
					g.setColor(savecolor);
				}
			} else { // 批注
				Graphics2D g2d = (Graphics2D) g;
				Stroke ostroke = g2d.getStroke();
				if (focus) {
					g2d.setStroke(new BasicStroke(2.0F * scaleValue));
				} else {
					g2d.setStroke(new BasicStroke(1.0F * scaleValue));
				}
				if (SelectionOps.isVertical(ec, offset)) {
					g.setXORMode(Color.XOR_COLOR);
					if (direction == 2) {
						int lx = x + tmpw;
						int baseY = (int) (y * scaleValue);
						y -= 4;
						int upperY = (int) (y * scaleValue);
						g.drawLine((int) (lx * scaleValue), baseY, (int) ((x + 2 + tmpw) * scaleValue), upperY);
						g.drawLine((int) ((x + 4) * scaleValue), baseY, (int) ((lx - 1) * scaleValue), baseY);
						g.drawLine((int) ((x + 1) * scaleValue), upperY, (int) ((x + 3) * scaleValue), baseY);
					} else if (direction == 3) {
						int lx = tmpw + x;
						int lxScaled = (int) (lx * scaleValue);
						int top = (int) (y * scaleValue);
						int bottomY = (int) ((y + 4) * scaleValue);
						g.drawLine(lxScaled, top, (int) ((lx + 2) * scaleValue), bottomY);
						int leftX = (int) ((x + 2) * scaleValue);
						int upperY = (int) ((y - 1) * scaleValue);
						g.drawLine(leftX, upperY, lxScaled, upperY);
						g.drawLine(leftX, top, (int) (x * scaleValue), bottomY);
					} else {
						int left = (int) ((x - 3) * scaleValue);
						int bottom = tmph + y;
						int rightX = (int) ((x + 1) * scaleValue);
						g.drawLine(left, (int) ((bottom + 1) * scaleValue), rightX, (int) ((bottom - 1) * scaleValue));
						g.drawLine(rightX, (int) ((y + 3) * scaleValue), rightX, (int) ((bottom - 2) * scaleValue));
						g.drawLine(left, (int) ((y - 1) * scaleValue), rightX, (int) ((y + 2) * scaleValue));
					}
					g.setPaintMode();
				} else if (direction == 2) {
					int lx = x + tmpw;
					int baseY = (int) (y * scaleValue);
					y -= 4;
					int upperY = (int) (y * scaleValue);
					g.drawLine((int) (lx * scaleValue), baseY, (int) ((x + 2 + tmpw) * scaleValue), upperY);
					g.drawLine((int) ((x + 4) * scaleValue), baseY, (int) ((lx - 1) * scaleValue), baseY);
					g.drawLine((int) ((x + 1) * scaleValue), upperY, (int) ((x + 3) * scaleValue), baseY);
				} else if (direction == 3) {
					int lx = tmpw + x;
					int lxScaled = (int) (lx * scaleValue);
					int top = (int) (y * scaleValue);
					int bottomY = (int) ((y + 4) * scaleValue);
					g.drawLine(lxScaled, top, (int) ((lx + 2) * scaleValue), bottomY);
					int leftX = (int) ((x + 2) * scaleValue);
					int upperY = (int) ((y - 1) * scaleValue);
					g.drawLine(leftX, upperY, lxScaled, upperY);
					g.drawLine(leftX, top, (int) (x * scaleValue), bottomY);
				} else {
					int left = (int) ((x - 3) * scaleValue);
					int bottom = tmph + y;
					int rightX = (int) ((x + 1) * scaleValue);
					g.drawLine(left, (int) ((bottom + 1) * scaleValue), rightX, (int) ((bottom - 1) * scaleValue));
					g.drawLine(rightX, (int) ((y + 3) * scaleValue), rightX, (int) ((bottom - 2) * scaleValue));
					g.drawLine(left, (int) ((y - 1) * scaleValue), rightX, (int) ((y + 2) * scaleValue));
				}
				g2d.setStroke(ostroke);
			}
		} else {
			int left;
			float top;
			if (direction == 2) {
				left = (int) ((x + tmpw) * scaleValue);
				top = y - 3;
			} else {
				if (direction != 3) {
					int leftX = (int) ((x - 3) * scaleValue);
					h = (int) (scaleValue * 4.0F);
					w = (int) (scaleValue * 2.0F);
					g.fillRect(leftX, (int) ((tmph + y) * scaleValue), h, w);
					int topY = (int) (y * scaleValue);
					g.fillRect((int) ((x - 1) * scaleValue), topY, w, (int) ((tmph + 2) * scaleValue));
					g.fillRect(leftX, topY, h, w);
					return;
				}
				left = (int) ((x + tmpw) * scaleValue);
				top = y;
			}
			int topY = (int) (top * scaleValue);
			w = (int) (scaleValue * 2.0F);
			h = (int) (4.0F * scaleValue);
			g.fillRect(left, topY, w, h);
			int leftX = (int) (x * scaleValue);
			g.fillRect(leftX, (int) ((y - 1) * scaleValue), (int) (tmpw * scaleValue), w);
			g.fillRect(leftX, topY, w, h);
		}
	}

	public static void paintStyleLighter(Graphics g, long start, long end, LayoutView view, int type,
			float ox, float oy, float scaleValue) {
		float beginx = view.getLayoutLocation((byte) 0);
		FloatRectangle rect = highLightRect;
		rect.x = (int) beginx;
		rect.width = (int) (view.getLayoutSpan((byte) 0) + beginx) - highLightRect.x;
		float beginy = view.getLayoutLocation((byte) 1);
		rect.y = (int) beginy;
		rect.height = (int) (view.getLayoutSpan((byte) 1) + beginy) - highLightRect.y;
		SimpleTextView container = (SimpleTextView) view.getContainer();
		Document2 doc = view.getDocument();
		if (doc == null) {
			return;
		}
		if (type != -1) {
			if (type != 0) {
				if (type != 3) {
					HighlightPainter highlighter;
					if (type != 4) {
						if (type != 7) {
							if (type != 23) {
								// 放大镜下的光标标记
								if (type != 27 || container == null || MainApp.getInstance().getAppType() != 1
										|| !container.isMagnifierPaint() || container.isSelect()) {
									return;
								}
								boolean backward = container.getCaret().isMarkedBack();
								long caretOffset = container.getCaret().getDotOffset();
								if (backward ? caretOffset > start && caretOffset <= end
										: caretOffset >= start && caretOffset < end) {
									container.getMouseManager().getTextSelector().drawCaret(g, start, view, ox, oy);
								}
								return;
							}
							if (container != null && hasBookmark(doc, start)) {
								((DocFieldHandler) doc.getHandler(23))
										.paintDocField(g, start, end, container, highLightRect, view, ox, oy, scaleValue);
							}
							return;
						}
						if (container == null || !existHandler(7, doc) || ShadingSettings.getShadingMode() == 1) {
							return;
						}
						highlighter = container.getMailMergeHighlighter();
					} else {
						if (container == null || !existHandler(4, doc) || ShadingSettings.getShadingMode() != 2
								|| !((FieldHandler) doc.getHandler(4)).getCanPaint()) {
							return;
						}
						highlighter = container.getFieldHighlighter();
					}
					highlighter.paintRange(g, start, end, highLightRect, view, ox, oy, scaleValue);
				} else if (container != null) {
					hasComments(doc, start);
				}
			} else if (container != null && hasBookmark(doc, start)) {
				((BookmarkHandler) doc.getHandler(0))
						.paintBookmark(g, start, end, container, highLightRect, view, ox, oy, scaleValue);
			}
		} else if (container != null) {
			if (view.getParent() instanceof ParagraphView && ((ParagraphView) view.getParent()).isFakePara()) {
				return;
			}
			if (container.getHighlighter() != null) {
				container.getHighlighter().paintRange(g, start, end, highLightRect, view, ox, oy, scaleValue);
			}
		}
	}

	public static void paste(Document2 doc,long pos, long len, WPClipItemInfo cc) {
		WPClipHelper.skipPaste(doc, pos, len, cc);
		for (int i = 0; i < 26; i++) {
			if (cc.isCopyFucFlag(i)) {
				if (i != 4) {
					Object listener = doc.getHandler(i);
					if (listener instanceof ClipboardListener)
						((ClipboardListener) listener).paste(doc, pos, len, cc);
				}
			}
		}
        ((ClipboardListener)doc.getHandler(4)).paste(doc, pos, len, cc);
        if (System.identityHashCode(doc) != cc.getSrcDochashCode()) {
            WPClipHelper.linkBinders(cc.getClipBinder(), doc.getSysSheet().getParent());
        }
        // 只粘贴了图形时，关闭粘贴选项图标
        if (cc.isCopyFucFlag(2) && !FUtilities.hasNotShapeText(doc, pos, len)) {
            SimpleTextView ec = TextControl.getInstance().getEWord(doc);
            if (ec != null) {
                ec.setNeedPasteOption(false);
            }
        }
	}

	public static void pasteForPG(Document2 doc, long position,
			long length, WPClipItemInfo contents) {
		if(contents==null)
			return;
		for (int i = 0; i < 26; i++) {
			if (contents.isCopyFucFlag(i)) {
				Object listener = doc.getHandler(i);
				if (listener instanceof ClipboardListener) {
					if (i == 2 || i == 0) {
						((ClipboardListener) listener).filter(position, length);
					} else {
						((ClipboardListener) listener).paste(doc, position, length,
								contents);
					}
				}
			}
		}
		WPClipHelper.skipPaste(doc, position, length, contents);
	}
	
	public static void pasteForSS(Document2 doc,long pos, long len, WPClipItemInfo cc) {
		paste(doc,pos, len, cc);
	}

	public static void remove(long position,long offset,Document2 doc)
	{
		doc.getHandler(1);
		doc.getHandler(6);
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 91) != 0) {
			doc.getHandler(20);
		}
		for(int i=0;i<26;i++)
		{
			if(existHandler(i,doc))
			{
				Object listener = doc.getHandler(i);
				if(listener instanceof ClipboardListener)
                {
					if (listener instanceof BookmarkHandler) {
						BookmarkHandler bhdl = (BookmarkHandler) listener;
						bhdl.remove(position, offset, doc);
					} else {
						((ClipboardListener) listener).remove(position, offset);
					}
				}
			}
		}
	}

	public static int[] saveListIndexChangeParaAttr(Document2 doc, long pos, long len) {
		if (existHandler(5, doc))
			return BNUtility.saveListIndexChangeParaAttr(doc, pos, len);
		return null;
	}
	
	public static void updateDateAndTime(Document2 doc) {
		if (hasField(doc)){
			FieldHandler fh = (FieldHandler)doc.getHandler(4);
			fh.update(new int[]{76, 80});
		}
	}

	public static void updateForSS(Document2 doc){
		if (hasField(doc)){
			FieldHandler fh = (FieldHandler)doc.getHandler(4);
			fh.update(new int[]{76, 80, 88, 75, 49, 91, 92, 78});
		}
	}
	public static Field[] getAllFields(Document2 doc, long start, long end){
		DoorsSheet sheet = doc.getAuxSheet();
		Field[] fields = null;
		int count = ElementUtil.getColumnCount(sheet, 64);
		if (count<1)
			return null;
		Vector vec = null;
		for (int i=0;i<count;i++) {
			Field fr = (Field)ElementUtil.getObject(sheet, 64, i);
			if (fr!=null) {
				if (fr.getStartOffset(doc)>=start && fr.getEndOffset(doc)-1<=end||fr.getStartOffset(doc)<=start && fr.getEndOffset(doc)>end){
					if (vec==null)
						vec = new Vector();
					vec.add(fr);
				}
			}
		}
		if (vec==null)
			return null;
		fields = new Field[vec.size()];
		return (Field[])vec.toArray(fields);
	}
	
	public static boolean hasAutoshape(Document2 doc, long offset) {
		return ElementUtil.getColumnCount(doc.getAuxSheet(), 49) >= 1;
	}
	/**
	 * 判断是否有自选图行
	 * @param doc 文字处理()
	 * @param reginOrExpandOffset 指定区域的起点或扩张起点
	 * @param endOffset 选区的终点
	 * @return boolean true：有自选对象被选中，否则false
	 */
	public static boolean hasAutoshape(Document2 doc, long reginOrExpandOffset,
			long endOffset) {
		//检查是否被选中
		ShapeObject shape= AutoShapeUtil.findAutoShape(
				doc, reginOrExpandOffset, endOffset);
		return shape != null;
	}
	
	public static boolean hasBookmark(Document2 doc, long start, long end) {
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 63) > 0) {
			BookmarkHandler bm = (BookmarkHandler) doc.getHandler(0);
			if (bm != null){
				Bookmark[] marks = bm.getBookmarks(start, end);
				return (marks != null);
			}
		}
		return false;
	}

	/**
	 * 实际是有批注域
	 * @param doc
	 * @param start 批注域的起点
	 * @param end 批注域的终点
	 * @return boolean true：有批注选中，否则false
	 */
	public static boolean hasComments(Document2 doc, long start, long end) {
		if (ElementUtil.getColumnCount(doc.getAuxSheet(), 65) > 0) {
			CommentHandler ch = (CommentHandler) doc.getHandler(3);
			if (ch != null){
				ShapeObject[] comments = ch.getWordComments(start, end);
				return (comments != null);
			}
		}
		return false;
	}
	@Deprecated
	public static boolean hasField(Document2 doc, long offset) {
		return ElementUtil.getColumnCount(doc.getAuxSheet(), 64) >= 1;
	}
	/**
	 * 与{@link #hasField(Document2, long)}区别在于该接口限定范围
	 * @param doc
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean hasField(Document2 doc, long start, long end) {
		return  getAllFields(doc, start, end) != null;
	}
	
	public static boolean isSpecial(Document2 doc, char currChar, Element2 element,
			Element2 nextElement, DocAttrs docAttr) {
		boolean is = isSpecial(doc, currChar, element);
		if (!is) {
			return doc.getAttributeStyleManager().isHiddenForView2(element, nextElement, docAttr, false);
		}
		return is;
	}

	/**
	 * 调整批注时选区问题
	 * @param ec 文档编辑组件
	 * @param offset 位置
	 * @param trailing 是否为向前选中
	 * @return 矫正后的位置
	 */
	public static long adjustKeySeleForComment(SimpleTextView ec, long offset, boolean trailing) {

		Document2 doc = ec.getDocument();
		if (!FUtilities.existHandler(3, doc))
			return offset;
		LayoutView line = BorderUtil.getLineView(ec, offset, ec.getCaret()
				.isMarkedBack());
		if (line == null)
			return offset;
		long paraStart = doc.getAreaStartOffset(offset);
		long paraEnd = doc.getAreaEndOffset(offset);
		long start = line.getStartOffset(doc);
		long end = line.getEndOffset(doc);

		if (trailing) {
			if (offset != paraStart && offset != start) {
				while (offset > paraStart && offset > start) {
					if (doc.getChar(offset - 1) != '\u0007')
						return offset;
					offset--;
				}
			}
		} else if (offset != paraEnd && offset != end) {
			while (offset < paraEnd && offset < end && doc.getChar(offset) == '\u0007')
				offset++;
		}
		return offset;
	}

	/**
	 * 调整批注时选区问题
	 * @param ec 文档编辑组件
	 * @param selects 选区
	 * @return 矫正后的选区
	 */
	public static long[] adjustSeleForComment(SimpleTextView ec, long[] selects) {

		long[] text = ec.getSelectionArray2();
		Document2 doc = ec.getDocument();
		if (doc == null)
			return text;
		if (FUtilities.existHandler(3, doc)) {
			if (selects != null){
				long paraStart = doc.getAreaStartOffset(selects[0]);
				for(int i = 0; i < selects.length; i+= 2){
					int index = i + 1;
					char ch = (selects[index] > paraStart) ? doc.getChar(selects[index] - 1) : '\r';
					if(ch != '\r' && ch != '\n'){
						ch = doc.getChar(selects[index]);
						if(ch == '\u0007')
							selects[index]++;
						else
							continue;
					}
				}
			}
			else{
				for(int i = 1; i <= text[0]; i++) {
					int start = 2 * i + 1;
					char ch = doc.getChar(text[start]-1);
					if(ch != '\r' && ch != '\n') {
						ch = doc.getChar(text[start]);
						if(ch == '\u0007')
							text[start]++;
						else
							continue;
					}
				}
			}
		}
		return (selects == null)? text: selects;
	}

	/**
	 * 检查文本域的名称及内容是否规范，并弹出提示。
	 *
	 * @param text 编辑组件
	 * @param value 当前光标所在域名或文本域的命名
	 */
	public static void checkDocField(SimpleTextView text, String value) {
		// 将域名规范化为：前缀+域名
		if(!value.startsWith(DocFieldHandler.symbol))
			value = DocFieldHandler.symbol + value;
		// 提示内容
		String msg = null;
		// 获取命名为value的书签
		Document2 doc = text.getDocument();
		Bookmark bm = ((BookmarkHandler) doc.getHandler(0)).getBookmark(value);
		if (bm != null) {
			long start = bm.getStart(doc);
			long end = bm.getEnd(doc);
			FieldDefinition fieldDef = new FieldDefinition();
			String valueText = null;
			// 文本域的内容
			if(end == start) {
				valueText = null;
			} else {
				valueText = OffsetUtil.getTextSegment(doc,
						start, end - start).toString();
			}
			// 判断文本域是否是规范的域名
			if(FieldChecker.match(fieldDef, value.substring(DocFieldHandler.symbol.length())) == -1) {
				msg = "w11871";
			} else {
				// 判断文本域的内容是否规范
				if(valueText == null || valueText.length() <= 0)
					return;
				else {
					boolean checkTrue = checkDocument(fieldDef, valueText, bm, doc);
					if(checkTrue) {
						msg = "w11872";
					} else {
						msg = "w11873";
					}
				}
			}
			// 提示框
			AwManager.showErrorKey(msg);
		}
	}

	/**
	 * 查看选区范围内，是否只有一个自定义域。
	 * @return boolean true 有就返回，否则false
	 */
	public static boolean isSelOneCustomField(SimpleTextView text){
		//默认没有
		boolean canCheck = false;
		
		Document2 doc = text.getDocument();
		long selectStart = text.getSelectionStart();
		long selectEnd =text .getSelectionEnd();
		if (!FUtilities.existHandler(4,doc))
			return false;

		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
		Field field = fieldHandler.getInsideField(selectStart, true);
		if(field != null && field.getFieldID() == 126) {
			if( field.getStartOffset(doc) == selectStart && field.getEndOffset(doc) == selectEnd)
				canCheck = true;
		}
		return canCheck;
	}
	
	public static boolean isSupportAS(int appType) {
		return TextControl.isWordType(appType)
				|| appType == 12
				|| appType == 13;
	}

	public static SimpleTextView stopEditingComment(SimpleTextView ec, int position) {
		CommentHandler ch = (CommentHandler) ec.getDocument().getHandler(3);
		ShapeObject[] comments = ch.getWordComments();
		if (comments != null && comments.length > 0) {
			for (int i = 0; i < comments.length; i++) {
				if (((TextObject) (comments[i].getDataByPointer())).isEditing()) {
				    // 取消所有选择的对象
				    ec.getMediator().deSelectAll();
				    if (LinkRangeUtil.getCurrentLR(ec) != null) {
				    	LinkRangeUtil.deSelectAllLR(ec);
				    }
					ShapeObject shape = comments[i];
					shape.setXY(shape.getX() - ch.getShapeX(), comments[i].getY() - ch.getShapeY());
					ch.setShapeX(0.0F);
					ch.setShapeY(0.0F);
					Color color = ch.getColor(ch.getCommentColor(comments[i].getWpCommentResvionType()), false);
					ShapeObject commentShape = comments[i];
					commentShape.setFillAttLib(commentShape.getFillInfo().getFillIndex(commentShape.getShareAttLib(),
							commentShape.getFillAttRow(), commentShape.getFillAttLib(), color));
					int pos;
					if (position == 0) {
						pos = comments[i].getWpCommentStart();
					} else if (position == 1) {
						pos = comments[i].getWpCommentEnd();
					} else {
						continue;
					}
					long offset = ec.getDocument().getPosition(pos);
					ec.getCaret().moveCaret(offset);

					return ec;
				}
			}
		}
		return ec;
	}
	
	/**
	 * 停止指定类型批注的编辑
	 * @param ec TextControl 编辑组件
	 * @param position 批注类型
	 */
	public static void stopEditShowComment(SimpleTextView ec, int position) {
		ShapeObject[] comments = ((CommentHandler)ec.getDocument().getHandler(3)).getWordComments();
		if (comments != null && comments.length > 0) {
			for (int i = 0; i < comments.length; i++) {
				if (((TextObject)(comments[i].getDataByPointer())).isEditing()) {
					if(comments[i].getWpCommentResvionType() == position){
						ec.getMediator().deSelectAll();
						int pos = comments[i].getWpCommentEnd();
						long offset = ec.getDocument().getPosition(pos);
						ec.getCaret().moveCaret(offset);
					}
				}
			}
		}
	}
	
	/**
	 * 比较域文本与自定义域是否符合规范。
	 * @param field 域定义
	 * @param value 域文本
	 * @param bm 域的书签
	 * @param doc 文档
	 * @return boolean 相符就返回true，否则false
	 */
	private static boolean checkDocument(FieldDefinition field, String value, Bookmark bm, Document2 doc) {
		// 默认不符。
		boolean checkTrue = false;
		// 份号：6位数字
		if(field.getName().equals("\u4efd\u53f7")) {
			if(value.length() == 6) {
				try {
					Integer.valueOf(value);
					checkTrue = true;
				} catch (Exception e) {
				}
			}
		}
		// 密级：“绝密”、“机密”或“秘密”
		else if(field.getName().equals("\u5bc6\u7ea7")) {
			if(value.equals("\u7edd\u5bc6") || value.equals("\u673a\u5bc6") || value.equals("\u79d8\u5bc6"))
				checkTrue = true;
		}
		// 保密期限：绝密30年，机密20年，秘密10年
		else if(field.getName().equals("\u4fdd\u5bc6\u671f\u9650")) {
			int period = -1;
			BookmarkHandler manager =  (BookmarkHandler)doc.getHandler(0);
			// 获取密级。
			Bookmark secretBookmark = manager.getBookmark(DocFieldHandler.symbol + "\u5bc6\u7ea7");
			if(secretBookmark == null)
				secretBookmark = manager.getBookmark(DocFieldHandler.symbol + "miji");
			if(secretBookmark != null) {
				String secretValue = OffsetUtil.getTextSegment(doc,
						secretBookmark.getStart(doc), secretBookmark.getEnd(doc) - secretBookmark.getStart(doc)).toString();
				if(secretValue.equals("\u7edd\u5bc6"))    period = 30;
				else if(secretValue.equals("\u673a\u5bc6"))    period = 20;
				else if(secretValue.equals("\u79d8\u5bc6"))    period = 10;
				// 符合条件的标识，就比较其规范性
				if(period > 0) {
					// 几年
					int index = value.indexOf("\u5e74");
					if(index > 0) {
						String num = value.substring(0, index);
						try {
							if(Integer.valueOf(num).intValue() == period)
								checkTrue = true;
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// 紧急程度：特提、特急、加急、平急
		else if(field.getName().equals("\u7d27\u6025\u7a0b\u5ea6")) {
			if(value.equals("\u7279\u63d0") || value.equals("\u7279\u6025") || value.equals("\u52a0\u6025") || value.equals("\u5e73\u6025"))
				checkTrue = true;
		}
		// 成文日期，如2011年7月6日
		else if(field.getName().equals("\u6210\u6587\u65e5\u671f")) {
			// 几年
			int index = value.indexOf("\u5e74");
			if(index != -1) {
				String num = value.substring(0, index);
				// 年份，四位数字
				if(num != null && num.length() == 4) {
					try {
						Integer.valueOf(num);
						// 几月
						int monthIndex = value.indexOf("\u6708", index);
						if(monthIndex != -1) {
							num = value.substring(index + 1, monthIndex);
							// 月份。一位或两位数字，且不带前导零。
							if(num == null || num.length() > 2 || String.valueOf(Integer.valueOf(num)).length() != num.length())
								return checkTrue;
							// 几日
							int dayIndex = value.indexOf("\u65e5", monthIndex);
							if(dayIndex != -1) {
								num = value.substring(monthIndex + 1, dayIndex);
								// 日期。一位或两位数字，且不带前导零。
								if(num == null || num.length() > 2 || String.valueOf(Integer.valueOf(num).intValue()).length() != num.length())
									return checkTrue;
								checkTrue = true;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// 印发日期，如2011年7月6日，其后须紧跟“印发”
		else if(field.getName().equals("\u5370\u53d1\u65e5\u671f")) {
			// 几年
			int index = value.indexOf("\u5e74");
			if(index != -1) {
				String num = value.substring(0, index);
				// 年份，四位数字
				if(num != null && num.length() == 4) {
					try {
						Integer.valueOf(num);
						// 几月
						int monthIndex = value.indexOf("\u6708", index);
						if(monthIndex != -1) {
							num = value.substring(index + 1, monthIndex);
							// 月份。一位或两位数字，且不带前导零。
							if(num == null || num.length() > 2 || String.valueOf(Integer.valueOf(num)).length() != num.length())
								return checkTrue;
							// 几日
							int dayIndex = value.indexOf("\u65e5", monthIndex);
							if(dayIndex != -1) {
								num = value.substring(monthIndex + 1, dayIndex);
								// 日期。一位或两位数字，且不带前导零。
								if(num == null || num.length() > 2 || String.valueOf(Integer.valueOf(num).intValue()).length() != num.length())
									return checkTrue;
								// 印发日期符合条件；再判断其后的文本
								ESegment nextTextField =  OffsetUtil.getTextSegment(doc,
										bm.getEndPosition(doc), 2L);
								if(nextTextField == null)
									return checkTrue;
								else {
									if(nextTextField.toString().equals("\u5370\u53d1")) {
										checkTrue = true;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// 其他域不做校验
		else {
			checkTrue = true;
		}
		return checkTrue;
	}

	public static String trim(String s) {
		int length = s.length();
		int start;
		// 去掉开头的半角和全角空格
		for (start = 0; start < length && (s.charAt(start) == ' ' || s.charAt(start) == '\u3000'); start++) {
		}
		int end = length;
		// 去掉结尾的半角和全角空格
		while (start < length) {
			int last = end - 1;
			if (s.charAt(last) != ' ' && s.charAt(last) != '\u3000') {
				break;
			}
			end--;
		}
		return start > 0 || end < length ? s.substring(start, end) : s;
	}
}
