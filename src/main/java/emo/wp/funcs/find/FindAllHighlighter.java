/*
 * Keeps one process-wide set of find-all matches for a single EWord and lets the user step through
 * them, select them and paint them. getFindAllCount runs the search, stores the flat list of
 * start/end offset pairs and resets the current index. findNext, findPre and setCurrentIndex move
 * that index, and each goes through getCurrentIndex to setCurrentCaret, which selects the match
 * and scrolls it into view. paintFindAll is called per layout view and fills translucent boxes
 * over the matches that view covers, using binary searches to limit the work on long lists.
 * clearUp drops all matches, or one match, for the stored document.
 */
package emo.wp.funcs.find;

import android.graphics.Rect;

import app.table.model.TableElement;
import doc.model.api.Document2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.layout.PageViewFactory;

import com.android.java.awt.AlphaComposite;
import com.android.java.awt.Color;
import com.android.java.awt.Composite;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import app.commonobj.style.PositionMap;
import emo.interfacekit.table.TableCellUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.EWord;
import emo.wp.control.CommentEditor;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.TextUtils2;

import java.util.Vector;

public class FindAllHighlighter {

	/**
	 * Flat list of boxed Long offsets with two slots per match (start at 2i, end at 2i+1), in
	 * search order; a removed match keeps its slots as nulls so later indexes do not shift.
	 */
	private static Vector resultID=null; //查找出来的资源集
	private static EWord word = null;
	/**
	 * Index of the current match counted in pairs, not slots; -1 means no match is current.
	 */
	private static int currentIndex = -1;
	public static Color col = new Color(0xFF,0XFF,0X00, 60); //查找黄色高亮颜色
	
	/**
	 * 获取查找的结果 
	 * @param word
	 * @param results results[2]是一个 String，表示查找的字符串内容
	 */
	public static Vector getFindAllCount(EWord word, Object[] results){
		currentIndex = -1;
		if(word==null) return null;
		Document2 doc = word.getDocument();
		// Only clears when the previously stored word edits this same document; otherwise the old
		// list is still cleared below once the new results arrive.
		clearUp(doc);
		FindAllHighlighter.word = word;
		
		// Handler 24 of the document is cast to FindHandler, and wrap is turned on before the
		// all-matches search runs with the string from results[2].
		FindHandler find = (FindHandler)word.getDocument().getHandler(24);
		find.setWrap(true);
		Vector rs = null;
		rs = find.findNextAll(0x2820200, (String)results[2], new ESimpleAttributeSet(), new ESimpleAttributeSet(),true);
			
		// 全局 保存最后一次ALL的rs
		if(rs != null && doc instanceof WPDocument){
			if(resultID!=null){
				resultID.clear();
			}
			// The stored list is a clone, so later clearing or nulling of entries does not touch
			// the vector returned to the caller.
			resultID = (Vector) rs.clone();
		}else if(resultID!=null){
			resultID.clear();
			resultID = null;
		}
		// 做一些重绘
		if(word!=null){
			word.repaint();
		}
		find.setFindTextChanged(true);
		
		// Results are stored, but the caret is not moved until getCurrentIndex or a step method
		// runs.
		currentIndex = 0;
		return rs;
	}
	
	// 获得当前查找的索引
	public static int getCurrentIndex(){
		// Not a plain getter: every call re-selects the current match and may scroll the view.
		setCurrentCaret(word);
		return currentIndex;
	}
	
	//根据当前选择区域更新当前index
	public static void getWordCurrentIndex(EWord word,Object tmpResult){
		if(resultID==null || resultID.size()<1) return;
		// The result is -1 when the selection equals no stored pair exactly, and setCurrentCaret
		// then does nothing.
		currentIndex = getCurrentFindIndex(word.getSelectionStart(), word.getSelectionEnd());
	}
	
	//切换到下一个查找结果，到末尾后回到第一个
	public static void findNext(){
		if(resultID==null || resultID.size()<1) return;
		int count = resultID.size()/2;
		currentIndex ++;
		// Wraps around: with 3 matches, index 2 steps to 3, which is not below 3, so it becomes 0.
		if(currentIndex>=count) currentIndex=0;
		
		getCurrentIndex();
	}
	
	public static void findPre(){
		if(resultID==null || resultID.size()<1) return;
		int count = resultID.size()/2;
		currentIndex --;
		// Stepping back from 0 wraps to the last match, index 2 when there are 3.
		if(currentIndex<0) currentIndex=count-1;
		
		getCurrentIndex();
	}
	
	public static void setCurrentCaret(EWord word){
		try {
			if(resultID==null || resultID.size()<1 ) return;
			if(currentIndex<0) return;
			Document2 doc = word.getDocument();
			((WPDocument)doc).getPM2();
			long pos1 = (Long)resultID.get(currentIndex*2);
			long pos2 = (Long)resultID.get(currentIndex*2+1);
			
			int areaType=FindUtility.getEditArea(doc, pos1);
			
			// For edit area types 5 and 6 nothing is entered; every other area is entered at the
			// match end before the caret moves.
			if((areaType == 6)||(areaType==5)){
			}else{
				CommentEditor.enterEditArea(word, pos2);
			}
			
			WPCaretHandler c =(WPCaretHandler) word.getCaret();
			// An empty match has no text to select: inside a table cell the whole cell is
			// selected, elsewhere the caret just moves to the offset.
			if(pos1==pos2){
				if(TableCellUtil.isInCell(word, pos1)){
					TableElement cell = TableUtils.findTableAt(pos1, doc).getCell(pos1, doc);
					c.selectRange(cell.getStartOffset(), cell.getEndOffset(), false);
				}else{
					c.moveCaret(pos1);
				}
			}else{
				dispalySelectText(pos1, pos2, false,false);
			}
			
			// 查找位置没有对应的视图时不调整显示位置
			if(word.modelToView(pos1,false)==null) return;
			
			// Three rectangles drive scrolling: r1 the visible area, r2 the match start and r3 the
			// caret, which after the selection sits at its dot end.
			Rectangle r1 = word.getVivoWpFindVisibleRect();

			Rectangle r2 = word.modelToView(pos1,false);
			Rectangle r3 = word.modelToView(word.getCaret().getDotOffset(), word.getCaret().isMarkedBack());
			
			// In fit-screen word view the match counts as visible when its top and the caret
			// bottom both fall between the visible top and that top plus the on-screen height.
			if(TextControl.isWordType(word.getComponentType()) && word.isFitScreenView()){
				Rect rct = new Rect();
				word.getGlobalVisibleRect(rct);
				
				word.getNormalViewY();
				int top = r2.y; //match rect的top
				int bottom = r3.y + r3.height;//caret rect的bottom
				int visibleTop = r1.y;
				int visibleBottom = r1.y + rct.height();

				if (visibleTop<=top && visibleBottom>=bottom) {
					return;
				} else {
					int moveTo = r2.y;
					// Near the end the target is clamped so the view stops at the document bottom:
					// with a zoomed text height of 5000 and an on-screen height of 800, such a
					// match scrolls to 4200.
					if (r1.height + r2.y > word.getNormalTextHeight() * word.getZoom()) {//滚到底部时，减去可见区域的高度
						int bViewHeight = (int) (word.getNormalTextHeight() * word.getZoom());
						moveTo = bViewHeight - rct.height();
					}
					word.scrollTo(0, moveTo);
				}
				return;
			}
			// 1 view的原始宽高/ 2caret的原始位置/
			int v1_Y = r1.y;
			int v1_H = r1.height;
			int v1_X = r1.x;
			int v1_W = r1.width;
			
			int caret_Y = r3.y;
			int caret_H = r3.height;
			int caret_X = r3.x;
			
			int match_X = r2.x;
			
			// True when the caret bottom lies above the visible height, so the caret would show
			// with the view at its top.
			boolean flag = caret_Y + caret_H >= v1_H? false : true;

			if ((r3 != null) && ((r3.width != 0) || (r3.height != 0))) {
				// value is the visible top minus the caret top, so -value is the vertical distance
				// from the visible top down to the caret.
				double value = -(r3.getY() - word.getVisibleRect(false)
						.getY());
				int x = r3.width;
				// Zero-size caret rectangles are grown to at least 2 pixels so the contains test
				// has a real area to check.
				r3.width = x<=2? 2: x;
				int y = r3.height;
				r3.height = y>2? y: 2;
				if (!r1.contains(r3)) {
						int dotX = 0;
						int dotY = (int) -value;
						// 垂直移动
						if (v1_Y + dotY + v1_H > word.getContentHeight()) { // 超过可视化区
							// Trims the vertical shift so the visible area does not run past the
							// content height.
							dotY -= (v1_Y + dotY + v1_H - word.getContentHeight());
						}
						if (flag && dotY < 0) {
							// When the caret fits on the first screen and the shift is upward, the
							// shift becomes -(caret top + value), which equals minus the visible
							// top.
							dotY = (int) -(r3.getY() + value);
						}
						// 左右移动
						if (caret_X>v1_X+v1_W) {
							// Horizontal shift by how far the caret passes the right edge, or
							// negatively by how far the match start lies left of the left edge.
							dotX = caret_X -v1_X-v1_W;
						}else if (match_X<v1_X) {
							dotX = match_X -v1_X;
						}
						word.adjustViewPosition(dotX, dotY);
				} else {
					Rect rct = new Rect();
					word.getGlobalVisibleRect(rct);
					// When the caret is already visible but within 72 dp of the on-screen bottom,
					// it is pushed up so its bottom sits 75 dp above that bottom.
					int spareSpace = Utils.dip2px(
							MainApp.getInstance()
									.getContext(),
							(72.0f));
					int bViewHeight = rct.bottom - rct.top + word.getScrollY();
					if (r3.y + r3.height > bViewHeight - spareSpace) {
						word.adjustViewPosition(0, r3.y + r3.height - (bViewHeight
								- Utils.dip2px(MainApp.getInstance()
										.getContext(), 75.0f)));
					}
				}
			}
		} catch (Exception e) {
			// Any failure while selecting or scrolling is printed and swallowed, so stepping never
			// throws to the caller.
			e.printStackTrace();
		}
	}
	
	/**
	* 清除当前文档的全部查找结果
	* @param doc 当前对象
	*/
	public static void clearUp(Document2 doc) {
		if (doc == null) {
			return;
		}
		// Only the document of the stored word owns results; calls for any other document are
		// ignored.
		if (word == null || !doc.equals(word.getDocument())) {
			return;
		}
		if (resultID != null) {
			resultID.clear();
			resultID = null;
			currentIndex = -1;
		}
		
	}

	// 移除位置为 p 的一个查找结果
	public static void clearUp(Document2 doc, long p) {
		if (doc == null) {
			return;
		}
		if (word == null || !doc.equals(word.getDocument())) {
			return;
		}
		if (resultID == null) {
			return;
		}
		// Pair count; pairs already nulled are skipped while scanning.
		int len = resultID.size()/2;
		PositionMap pm=((WPDocument)doc).getPM2();
		for (int i = 0; i < len; i++) {
			if (resultID.get(i * 2) == null) {
				continue;
			}
			// Only the first result starting at p is removed, by nulling both of its slots.
			long st = (Long)resultID.get(i*2);
			if (st == p) {
				// Both slots are nulled rather than removed, keeping the list size and the pairing
				// of later matches intact.
				resultID.set(i * 2, null);
				resultID.set(i * 2 + 1, null);
				break;
			}
		}
	}
	
	public static void setColor(Color cr){
		
	}
	
	public static void setCurrentIndex(int currentIndex) {
		
		if(resultID==null || resultID.size()<1) return;
		int count = resultID.size()/2;
		// Values below -1 become 0, -1 is kept and leaves the caret alone, and values at or past
		// the count wrap to 0.
		if(currentIndex<-1) currentIndex=0;
		FindAllHighlighter.currentIndex = currentIndex;
		if(currentIndex>=count) FindAllHighlighter.currentIndex=0;
		
		getCurrentIndex();
	}
	
	public static void paintFindAll(Graphics g, LayoutView layout, float x, float y, float zoom) {
		//resultID是存着找到的字符的坐标,为空就是没有找到
		if (resultID != null && resultID.size() >= 1) {
			
			Document2 nd = layout.getDocument();
			// resultID is only set by getFindAllCount after word is stored, so word is non-null
			// whenever this runs.
			if (!nd.equals(word.getDocument())) {
				return;// 不是当前 文档 查询的结果
			}
			
			((WPDocument)nd).getPM2();
			
			// 开始位置在该区间内的视图不显示查找结果
			long vst = layout.getStartOffset(nd);
			// Views whose start offset lies strictly between these two bounds get no highlight.
			if(vst>0x1000000000000000L && vst<0x5000000000000000L) return;
			
			Color cc = g.getColor();
			GraphicsContext sg = (GraphicsContext)g;
			Composite oldComposite = sg.getComposite();
			// Rule 3 with alpha 0.6 makes the fill translucent over the text; the previous colour
			// and composite are restored after the loop.
			sg.setComposite(AlphaComposite.getInstance(3, 0.6f));
			
			g.setColor(new Color(0xffdd62));//查找高亮颜色
			
			int n = layout.getDirection(); // 方向
			int len = (resultID.size())/2;

			LayoutView lv = layout.getParent();
			LayoutView pr = lv;
			// Walks up to the nearest ancestor of type 3; its insets widen the highlight when
			// parentStart equals that ancestor's start.
			while (pr != null) {
				if(pr.getType() == 3){
					break;
				}
				pr = pr.getParent();
			}
			
			if(pr == null) pr = layout.getParent();//找不到类型为3的上层视图时，取直接父视图
			
			long prStart = pr.getStartOffset(word.getDocument());
			long parentStart = 0;
			// parentStart stays 0 unless the parent has type 3 (the layout's own start is used) or
			// type 40 (the parent's start is used).
			int parentTypr = layout.getParent().getType();
			if(parentTypr == 3){
				parentStart = layout.getStartOffset(word.getDocument());
			}else if(parentTypr == 40){
				parentStart = layout.getParent().getStartOffset(word.getDocument());
			}
			
			long lvStart = layout.getStartOffset(nd);
			long lvEnd = layout.getEndOffset(nd);
			int firstIndex = 0;
			int endIndex = len;
			
			//要绘制的结果太多时，不遍历所有结果，只绘制当前显示部分的查找结果
			if(resultID.size() > 400){
				// Above 400 slots (200 matches) only the index window overlapping this view is
				// painted; both searches assume matches in ascending offset order.
				firstIndex = getStartPosition(len, lvStart, lvEnd);
				endIndex = getEndPosition(len, lvStart, lvEnd);
			}
			
			// Clamps both ends to the last pair, since the searches may return the count and the
			// loop bound is inclusive.
			if(firstIndex >= len){
				firstIndex = len - 1;
			}
			if(endIndex >= len){
				endIndex = len - 1;
			}
			
			for (int i = firstIndex; i <= endIndex; i++) {
				if(resultID.get(i*2) == null) continue;
				long st = (Long) resultID.get(i * 2);
				long end = (Long) resultID.get(i * 2 + 1);

				// While a find search is active, painting also syncs currentIndex to the match
				// equal to the current selection.
				if (word.getIsFindSearch()) {
					long wordStart = word.getSelectionStart();
					long wordEnd = word.getSelectionEnd();
					if (wordStart == st && wordEnd == end) {
						currentIndex = i;
					}
				}
				
				// Clips the match to the view span: for a view covering 100..150, 90..120 becomes
				// 100..120, 140..160 becomes 140..150, and 80..100 is skipped.
				if(st<lvStart){
					if(end<=lvStart){
						continue;
					}else{
						end = end<lvEnd?end:lvEnd;
						st = lvStart;
					}
				}else if(st>lvEnd){
					continue;
				}else{
					end = end<lvEnd?end:lvEnd;
				}
				
				if(st<end){
					layout.getLayoutLocation((byte) 0);
					float localLeftY = layout.getLayoutLocation((byte) 1);
					//查找结果开始与结束位置对应的矩形
					FloatRectangle stSpace = layout.modelToView(st, false, PageViewFactory.getDefault());
					FloatRectangle endSpace = layout.modelToView(end, true, PageViewFactory.getDefault());
					float x1 = 0,y1 = 0,rx = 0,ry = 0,hw = 0,hh = 0;
					float rightInset = 0;
					
					// Directions 0 and 1 are horizontal: width is the x distance between start and
					// end positions, height the view span on axis 1 less its bottom inset.
					if(n == 0 || n == 1){
						x1 = x + stSpace.x; 
						y1 = localLeftY + y;
						rx = Math.abs(stSpace.x - endSpace.x);
						ry = layout.getLayoutSpan((byte) 1)- layout.getBottomInset();
						if(parentStart == prStart){
							//加上上层视图的顶端空缺量
							ry += rightInset = pr.getTopInset();
							y1 -= rightInset;
						}
					}else{
						// Other directions are vertical: height is the y distance and width the
						// axis 0 span, plus the ancestor's right inset for direction 2, or its
						// left inset otherwise, where the box also shifts left and grows upward.
						x1 = x + stSpace.x;
						ry = Math.abs(stSpace.y - endSpace.y);
						if(n == 2){
							y1 = localLeftY + (y + stSpace.y);
							if(parentStart == prStart){
								rightInset = pr.getRightInset();
							}
						}else{
							y1 = localLeftY + (y + stSpace.y - ry);
							if(parentStart == prStart){
								rightInset = pr.getLeftInset();
							}
							x1 -= rightInset + layout.getRightInset();
						}
						rx = layout.getLayoutSpan((byte) 0) - layout.getLeftInset() + rightInset;
					}
					// The two FloatRectangles are released here and not read again.
					stSpace.dispose();
					endSpace.dispose();
					
					hw = rx;
					hh = ry;
					float rx1 = x1*zoom;
					float ry1 = y1*zoom;
					//应该转化为整数
					int rx1a = (int)rx1;
					int ry1a = (int)ry1;
					// Start is truncated and size is truncated end minus truncated start, so
					// adjacent boxes meet without gaps: x 10.6 with width 5.6 fills 10 to 16,
					// width 6.
					g.fillRect(rx1a, ry1a, (int)(rx1+hw*zoom)-rx1a, (int)(ry1+hh*zoom)-ry1a);
				}

			}
			g.setColor(cc);
			sg.setComposite(oldComposite);
		}
	}
	
	/**
	 * 二分查找与给定选择区域相同的查找结果的索引，找不到时返回 -1
	 * @param selStart 选择开始位置
	 * @param selEnd 选择结束位置
	 * @return
	 */
	public static int getCurrentFindIndex(long selStart,long selEnd){
		// Requires resultID non-null, which the caller checks; binary search over pair indexes
		// assuming ascending start offsets.
		int length = resultID.size();
		int len = length/2 - 1;
		int index = -1;
		for (int i = 0; i <= len;) {
            final int i_new = (i + len) / 2;
            long p1 = (Long) resultID.get(i_new*2);
			long p2 = (Long) resultID.get(i_new*2+1);
			if(selStart==p1 && selEnd==p2){
				index = i_new;
				break;
			}
            // When the selection start lies strictly inside a pair both bounds move, dropping the
            // middle; for pairs (0,3),(10,13),(20,23) and selection 20..23, middle 1 raises the
            // low bound to 2, and pair 2 then matches.
            if(selStart>p1 ){
            	i = i_new + 1;
            }
            if(selStart<p2 ){
            	len = i_new - 1;
            }
        }
		return index;
	}
	
	/**
	 * 选中 selStart 到 selEnd 之间的查找结果
	 * @param selStart
	 * @param selEnd
	 * @param selection
	 * @param SelectedContent
	 */
	public static void dispalySelectText(long selStart,long selEnd,boolean selection,boolean SelectedContent){
		boolean flag=false;
		Document2 doc = word.getDocument();
		((WPDocument)doc).getPM2();	
		SimpleTextCaret c = (WPCaretHandler)word.getCaret();
		// The caret's adjusting flag is forced on for the whole change and restored to its earlier
		// value at the end.
		boolean tempRotate = c.isAdjusting();
		c.setAdjusting(true);
		// A one-character match on a shape is selected as is, skipping the adjustments below.
		if(1 == Math.abs(selEnd - selStart) && WPShapeUtil.getShapeByOffset(doc, selStart) != null){
			c.setSelectionWithClear(selStart, selEnd);
		}else{
			
			boolean isCollect = word instanceof EWord && ((EWord)word).isCollectMode();
			long selS = word.getSelectionStart();
			long selE = word.getSelectionEnd();
			if (isCollect) {
				Document2 tmpDoc = word.getDocument();
				tmpDoc.getParagraph((selS!=selE)?selE-1:selS);
			}
			
			boolean start=false,end=false;
			
			// If the match starts or ends inside a circled or united leaf longer than one
			// character, the selection is widened to that leaf's start or end.
			if(TextUtils2.isCircledOrUnited(doc.getLeaf(selStart), doc) && doc.getLeaf(selStart).getLength(doc)>1){
				start=true;
			}
			if(doc.getLeafStartOffset(selEnd)!=selEnd && TextUtils2.isCircledOrUnited(doc.getLeaf(selEnd), doc) && doc.getLeaf(selEnd).getLength(doc)>1){
				end=true;
			}
			
			// An alef preceded by lam within the same area pulls the lam into the selection, since
			// the two form one ligature.
			if(FontUtil.isAlef(doc.getChar(selStart)) && selStart-1>=doc.getAreaStartOffset(selStart) && doc.getChar(selStart-1)=='ل'){
				flag=true;
			}
			
			// With selection true the range goes through selectRange; otherwise the old selection
			// is cleared first, and an unwidened match in a table cell selects the whole cell.
			if (selection) {
				if(start==false && end==false){
					if(flag){
						c.selectRange(selStart-1, selEnd, true);
					}else{
						c.selectRange(selStart, selEnd, true);
					}
				}else{
					if(start){
						selStart=doc.getLeafStartOffset(selStart);
					}else if(flag){
						selStart=selStart-1;
					}
					if(end){
						selEnd=doc.getLeafEndOffset(selEnd);
					}
					c.selectRange(selStart, selEnd, true);
				}
			}else{
				
				if(start==false && end==false){
					if(flag){
						selStart=selStart-1;
						c.setSelectionWithClear(selStart, selEnd);
					}else{
						if (TableCellUtil.isInCell(word, selStart)) {
							TableElement cell = TableUtils.findTableAt(selStart, doc).getCell(selStart, doc);
							selStart = cell.getStartOffset();
							selEnd = cell.getEndOffset();
						}
						c.setSelectionWithClear(selStart, selEnd);
					}
				}else{
					if(start)
						selStart=doc.getLeafStartOffset(selStart);
					else if(flag)
						selStart=selStart-1;
					
					if(end)
						selEnd=doc.getLeafEndOffset(selEnd);
						
					c.setSelectionWithClear(selStart, selEnd);
				}
			}
			
		}		
		c.setAdjusting(tempRotate);
		
	}
	
	/**
     * 绘制查找结果时，二分查找最后一个结束位置不超过 endOffset 的查找结果的索引
     * @param all 查询结果数量
     * @param startOffset 当前开始位置
     * @param endOffset 当前结束位置
     * @return 结束的位置索引
     */
    private static int getEndPosition(int all, long startOffset, long endOffset) {
        // Looks for the last pair that ends within endOffset; select is the pair count, and the
        // result may equal it, which the caller clamps.
        final int select = all;
        int i = 0;
        int len = select;
        while (i <= len) {
            int i_new = (i + len) / 2;
            if (i_new >= select) {
                break;
            }
            long p1 = (Long) resultID.get(i_new * 2);
            long p2 = (Long) resultID.get(i_new * 2 + 1);
            // A pair that starts or ends past the view end pulls the upper bound below it.
            if (p1 > endOffset || p2 > endOffset) {
                len = i_new - 1;
                continue;
            }
            if (i_new >= select - 1) {
                return select;
            }
            // Reads the end of the next pair: if it also ends before endOffset the search moves
            // right, and if it ends exactly at endOffset that next pair is the answer.
            long p3 = (long) resultID.get(i_new * 2 + 2 + 1);
            if (p3 < endOffset) {
                i = i_new + 1;
                continue;
            }
            if (p3 == endOffset) {
                return i_new + 1;
            }
            return i_new;
        }
        // If every pair ends past endOffset the upper bound falls to -1, so the paint loop draws
        // nothing.
        return len;
    }
	
    /**
     * 绘制查找结果时，二分查找开始位置在 startOffset 与 endOffset 之间的第一个查找结果的索引
     * @param all 查询结果数量
     * @param startOffset 当前开始位置
     * @param endOffset 当前结束位置
     * @return 查找来的位置索引
     */
    private static int getStartPosition(int all, long startOffset, long endOffset) {
        // Looks for the first pair whose start lies in startOffset..endOffset.
        final int select = all;

        int i = 0;
        int len = select;
        while (i <= len) {
            int i_new = (i + len) / 2;
            if (i_new >= select) {
                break;
            }
            long p1 = (Long) resultID.get(i_new * 2);
            if (p1 > endOffset ) {
                len = i_new - 1;
                continue;
            }
            if (p1 < startOffset ) {
                i = i_new + 1;
                continue;
            }
            // A hit at index 0 is already the first pair.
            if(i_new<1){
            	return 0;
            }
            // Checks the previous pair's start: still after startOffset means an earlier hit may
            // exist, so the upper bound moves there; equal means that previous pair is the answer.
            len = i_new - 1;
            long p3 = (long) resultID.get(len * 2);
            if (p3 > startOffset) {
                continue;
            }
            if (p3 == startOffset) {
                return len;
            }
            return i_new;
        }
        // On exit the lower bound sits past all pairs starting before startOffset; it may equal
        // the count, which the caller clamps.
        return i;
    }
	
}
