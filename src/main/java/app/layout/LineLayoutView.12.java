package app.layout;

import android.graphics.Canvas;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;
import com.android.java.awt.r;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.memory.MemBlockOwner;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.SpacingTable;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;

public class LineLayoutView extends BaseView implements MemBlockOwner,RowView,TextAnimationPainter {
	protected boolean adjustWidthEnabled;
	private boolean collapsed;
	private byte alignment;
	private MemBlock memBlock;
	private int indexInBlock;
	protected boolean fixedWidth;
	private r[] decorations;
	protected boolean pendingRefresh;
	private boolean hasExtra;
	private Hashtable<Integer, Integer> indexMap;
	private boolean hasSelection;
	private RevisionState firstChild;
	private boolean hasSolidObject;
	private float extraSpace;
	private float extraHeight;
	protected float availableSpan;
	private float bottomMargin;
	protected byte alignMode;
	protected float ascent;
	protected boolean expanded;
	protected int baseOffset;
	protected int segmentLength;
	private AdjustInfo adjustInfo;
	protected float ascent2;
	protected boolean enabled = true;
	
	@Override
	public void paintTextAnimation(GraphicsContext g, float x, float y,
			float leading, long viewStart, long length,
			ESimpleAttributeSet attributeSet) {
		long p1, p2;//当前偏移和结束offset
		LayoutView leaf = getChildView(viewStart);
		p1 = viewStart;
		p2 = viewStart+length;
		long documentEnd = getEndOffset(getDocument());
		if (leaf !=  null) {
			long leafStart = leaf.getStartOffset(getDocument());
			long leafEnd = leaf.getEndOffset(getDocument());
			while(p1 < p2 && leaf != null && p1<=leafEnd && p2>leafStart) {
				// Only the first leaf can start before viewStart; it is clipped so painting begins
				// at the requested offset.
				if(leafStart <= viewStart) {
					leafStart = viewStart;
				}
				long segmentEnd = leafEnd < p2 ? leafEnd : p2;//收尾VIEW超过指定的结束偏移
				
				if (leaf == null) {
					return;
				}
				if (leaf instanceof TextAnimationPainter) {
					((TextAnimationPainter)leaf).paintTextAnimation(g, x, y, leading, leafStart,
							segmentEnd-leafStart,attributeSet);
				}
				
				if(documentEnd == leafEnd) {//已经到最后一个VIEW
					break;
				}
				
				//获取下一个VIEW
				LayoutView nextLeaf = null;
				// When a field sits at leafEnd, the linked next view is used instead of an offset
				// lookup.
				if( FUtilities.hasField(getDocument(), leafEnd, leafEnd)) {
					nextLeaf = leaf.getNextView();
				}else {
					nextLeaf = getChildView(leafEnd);
				}
				
				// Stopping when the lookup returns the same leaf keeps the walk from looping
				// forever.
				if((nextLeaf == null) || (nextLeaf == leaf)) {//已经到最后一个VIEW
					break;
				}
				
				//获取下一个VIEW的起始和结束偏移
				leaf = nextLeaf;
				p1 = leafEnd;
				leafStart = leaf.getStartOffset(getDocument());
				leafEnd = leaf.getEndOffset(getDocument());
				
			}
		}
	}
	
	@Override
	public void paintTextAnimation(GraphicsContext g, float x, float y,
			float leading, ESimpleAttributeSet attributeSet) {

		// This overload paints every child with no offset range.
		LayoutView leaf = getChildView();
		while(leaf != null) {
			if(leaf instanceof TextAnimationPainter){
				((TextAnimationPainter)leaf).paintTextAnimation(g, x, y, leading, attributeSet);
			}
			leaf = leaf.getNextView();
		}
		
	}
	/**
	 * 设置额外的宽度
	 * @param extraSpace
	 */
	public void setExtraWidth(float extraSpace) {
		this.extraSpace = extraSpace;
	}
	
	public void setOriginX(int x) {
		baseOffset = x;
	}
	
	public void adjustLastChildSpan(long offset, long length, float width,
			DocAttrs docAttrs, LayoutState state, ViewSpan viewSpan, AttrFilter attrfilter,
			byte alignment, int layoutAttrs) {
		boolean layoutAttr = docAttrs.revised;

		if (!layoutAttr && !docAttrs.tracked && !viewSpan.underlined && !viewSpan.struck
				&& !viewSpan.boxed)
			return;
		// Revised lines outside phase 1 are handled wholly by Justifier; the spacing-table path
		// below is skipped.
		if (layoutAttr && state.phase != 1) {
			int nLen = (int)(offset-length);
			Justifier.justifyRevisedLine(nLen, width, this, docAttrs, state, viewSpan, attrfilter, alignment, layoutAttrs);
			Justifier.updateSpacing(this, viewSpan);
			return;
		}

		SpacingTable spt = viewSpan.spacing;
		// The spacing entry sits one before the run start, so offset 20 with length 5 gives 14.
		offset -= length + 1;
		float ascent = spt.getAscentAt(offset);
		// A negative ascent is removed from the spacing table and added back to the last child: to
		// its width for direction 0, to its height for 2 or 3, and other directions stay
		// unchanged.
		if (ascent < 0) {
			viewSpan.spacing.removeFrom(offset);
			LayoutView lastChild = getLastChild();
			if (lastChild != null) {
				short direction = lastChild.getDirection();
				if (direction == 0)
					lastChild.setWidth(lastChild.getWidth() + ascent);
				else if (direction == 2
						|| direction == 3)
					lastChild.setHeight(lastChild.getHeight() + ascent);
			}
		}

		Justifier.updateSpacing(this, viewSpan);
	}
	
	public void setHasSpacing(boolean hasSolidObject) {
		this.hasSolidObject = hasSolidObject;
	}
	
	public void updateLayout(DocAttrs attrs, LayoutState state, ViewSpan viewSpan, TextRunView span,
			float width, short layoutType, boolean adjustAlignment) {
		updateChildFlags(state, viewSpan);
		// Layout types 0 and 1 take the horizontal path; every other type lays out vertically or
		// by children.
		if ((layoutType != 0) && (layoutType != 1)) {
			if(TextControl.isSpecialContentType(getDocument().getContentType())){
				layoutVertically(attrs, state, viewSpan, span, layoutType);
			} else {
				layoutChildren(attrs, state, viewSpan, span, layoutType);
			}
			updateBullet();
			if (adjustAlignment) {
				alignLastSegment(attrs, state, viewSpan, span, width);
			} else {
				// hasSelection is set whenever alignment is skipped, on either path.
				hasSelection = true;
			}
		} else {
			layoutHorizontally(attrs, state, viewSpan, span, layoutType);
			if (adjustAlignment) {
				alignHorizontally(attrs, state, viewSpan, span, width, layoutType);
			} else {
				hasSelection = true;
			}
		}
		// Alignment is applied on both paths, after the optional adjustment.
		applyAlignment(attrs, viewSpan);
	}

	public void putIndexMapping(int scalarIndex, int codeUnitIndex) {
		if (indexMap == null) {
			indexMap = new Hashtable<Integer, Integer>();
		}
		// A repeated scalar index replaces its earlier code-unit index.
		indexMap.put(scalarIndex, codeUnitIndex);
	}

	@Override
	public void setFreeFlag(boolean value) {
		enabled = value;
	}

	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	@Override
	public void setMemBlock(MemBlock src) {
		memBlock = src;
	}

	/**
	 * 把修订视图追加到本行的修订视图链末尾
	 * @param child
	 */
	public void appendChildView(RevisionState child) {
		child.setParent(this);
		// Clearing the next link makes the appended view the tail even if it was linked elsewhere.
		child.setNextView(null);
		LayoutView page = getParent();
		// The line must have an ancestor of type 3; the walk has no null check.
		while (page.getType() != 3) {
			page = page.getParent();
		}
		PageContainerView pageImpl = (PageContainerView) page;
		if (!pageImpl.hasRevisionView()) {
			pageImpl.setHasRevisionView(true);
		}
		LayoutView temp = firstChild;
		if (temp == null) {
			firstChild = child;
			return;
		}
		// Appending walks the whole chain, so each call costs time linear in its length.
		for (; temp.getNextView() != null; temp = temp.getNextView()) {
		}
		temp.setNextView(child);
		child.setPreView(temp);
	}
	
	public void setExtraHeight(float extraHeight) {
		this.extraHeight = extraHeight;
	}
	
	public String toString() {
		return "Line :{[" + baseOffset + "," + segmentLength + "]"
				+ "[(x,y,h,w)" + originX + "," + originY + "," + lineHeight
				+ "," + lineWidth + "]" + "[(t,l,b,r)" + topEdge + ","
				+ leftEdge + "," + bottomEdge + "," + rightEdge + "]" + "}";
	}
	
	public void adjustLineSpacing(Document2 model, 
			LayoutView firstLeaf, LayoutView lastLeaf) {//调整行内元素基线对齐
		if (firstLeaf == null) {
			return;
		}
		// Every leaf from firstLeaf on is cast to TextLayoutView, so only such views may be in
		// this chain.
		TextLayoutView firstLeafImpl = (TextLayoutView) firstLeaf;
		CharAttrs firstCharAttrs = firstLeafImpl.getTextModel();
		EIOCmpstFontMetrics firstFm = firstLeafImpl.getFontMetrics();

		LayoutView paragraph = getParent();
		float r8;//段落行间距调整量
		float lineSpaceValue;
		if (model.getAttributeStyleManager().getParaLineSpaceType(paragraph.getElement()) == 4
				&& (lineSpaceValue = model.getAttributeStyleManager().getParaLineSpaceValue(paragraph.getElement())) != 0) {
			boolean b = flow == 2
					|| flow == 3 ? true : false;
			float len = b ? lineWidth : lineHeight;
			// Only line-space type 4 with a nonzero value reaches here, so the divide cannot hit
			// zero; lineHeight 22 and value 5 give r8 = 22 / 5 / 2.2 = 2.
			r8 = len / lineSpaceValue / 2.2F;
		} else {
			r8 = 0;
		}
		
		short direction = paragraph.getDirection();
		float n10 = 0;//下方距离
		float m12 = 0;//上方距离按宽度加权之和
		float k12 = 0;//叶节点下沉量的最大值
		float widthSum = 0;
		boolean shiftSpace = false;
		boolean hasNormalScript = false;
		boolean lastSuperscript = false;
		boolean hasZeroShift = false;
		boolean lastShifted = false;
		boolean raised = false;
		boolean firstScale = true;
		float ratio = 1;
		for (LayoutView leaf = firstLeaf; leaf != null; leaf = leaf
				.getNextView()) {
			TextLayoutView leafImpl = (TextLayoutView) leaf;
			if (leafImpl.getType() == 0) {
				shiftSpace = ((TextRunView4) leafImpl).isShiftSpace();
			}
			
			CharAttrs charAttrs = leafImpl.getTextModel();
			EIOCmpstFontMetrics fm = leafImpl.getFontMetrics();
			int style = fm.normalMetrics.style;
			float firstSize = firstFm.normalMetrics.size;
			float leafWidth = leaf.getLayoutSpan((byte) 0);
			byte b5 = charAttrs.scriptKind;
			// lastSuperscript and lastShifted are overwritten on each pass, so they describe only
			// the final leaf visited.
			lastSuperscript = b5 == 1;
			boolean subscript = b5 == 2;
			float shift = charAttrs.shift;
			lastShifted = shift > 0.0F;
			float f1;
			if (b5 == 0) {
				f1 = 1;
				hasNormalScript = true;
			} else {
				f1 = fm.normalMetrics.size < 50f ? 0.5F : 1;
			}
			float f2 = subscript ? 2.0F : 1;
			if (shift == 0.0F) {
				hasZeroShift = true;
			}

			if (charAttrs.level > 1 && !shiftSpace) {
				float ascentHeight = fm.getAscent(charAttrs);
				float descentHeight = fm.getDescent(charAttrs);
				m12 += ascentHeight * leafWidth * f1;
				// Ascent 10 and descent 4 give 4 > 2.4, so the descent counted is 2; subscripts
				// then count double.
				if (descentHeight > ascentHeight * .24F) {
					descentHeight /= 2;
				}
				n10 = Math.max(n10, descentHeight * f2);
				widthSum += leafWidth;
			}

			k12 = Math.max(k12, leafImpl.getDescent());
			float n9 = fm.getDescent(charAttrs) * 16 / firstSize;
			// firstScale lets at most one leaf scale k12, and only the maximum reached by that
			// point.
			if (n9 > 1.5F && n9 < 2 && firstScale) {
				k12 *= 3;
				firstScale = false;
			} else if (n9 > 1.1359F && n9 < 1.1361F && firstScale) {
				k12 *= 1.7F;
				firstScale = false;
			}
			if (charAttrs.scriptKind == 1) {
				if (leafImpl.getType() == 0) {
					// XOR toggles, so an even number of raised superscript runs cancels out.
					raised ^= ((TextRunView4) leafImpl).isRaised();
				}
				ratio = Math.min(
						FontFileParseKit.chooseMetricRatios(fm.asianMetrics.family, style)[3],
						FontFileParseKit.chooseMetricRatios(fm.normalMetrics.family, style)[3]);
			}

			// lastLeaf is included; if it is not in the chain, the walk runs to the chain's end.
			if (leaf.equals(lastLeaf)) {
				break;
			}
		}

		// Only leaves with level above 1 that are not shift spaces add to widthSum; if none did,
		// this is a float 0/0 and gives NaN, not an exception.
		float c18 = m12 / widthSum;

		if (lastSuperscript && !hasNormalScript) {
			c18 *= .5f;
			float c8 = firstFm.normalMetrics.size;
			if (direction == 2) {
				c8 *= ratio;
				if (!raised) {
					n10 -= (c8 * 2);
				} else {
					n10 -= (c8 * 2.5F);
				}
			} else if (direction != 0) {
				n10 += (c8 * .45f);
			} else {
				n10 -= (c8 * .4f);
			}
		}

		if (lastShifted && !hasZeroShift) {
			if (direction != 1) {
				n10 -= (firstCharAttrs.shift / .55F);
			} else {
				n10 += (firstCharAttrs.shift / .55F);
			}
		}


		// Worked numbers: n10 4 and k12 5 give n11 7, so each leaf gets ascent 3.5 minus r8.
		float n11 = n10 + k12 * .6f;

		for (LayoutView leaf = firstLeaf; leaf != null; leaf = leaf.getNextView()) {
			TextLayoutView leafImpl = (TextLayoutView) leaf;
			leafImpl.setLineWidth(c18 / 14.25F);// 设置每个叶节点的宽度
			leafImpl.setAscent(n11 * .5f - r8);// 设置每个叶节点的上部距离
			
			if (leaf.equals(lastLeaf))
				break;
		}
	}
	
	protected void adjustHorizontalLayout() {
		Document2 model = getDocument();
		WPStyleManager sbu = (WPStyleManager) model.getAttributeStyleManager();
		LayoutView child = getChildView();
		float prevRight = 0;
		
		long p1, p2;//叶子节点段起始和结束offset
		TextLayoutView childImpl;
		long lineStart = getStartOffset(model);
		long lineLength = getEndOffset(model)-lineStart;
		ESegment lineContent = getDisplayText(model, lineStart, lineLength);
		AWHandler awHandler = null;
		boolean onlyAdjustCheck = false;
		while (child != null) {	
			if(onlyAdjustCheck) {//只在最后调整扩展
				child.setX(child.getLeftInset() + prevRight);
				prevRight += child.getLayoutSpan((byte) 0);
				child = child.getNextView();//下一个叶子视图
				continue;
			}
			
			p1 = child.getStartOffset(model);//当前视图起始位置
			childImpl = (TextLayoutView)child;
			// The end comes from getStartIndex plus the start offset, not from getEndOffset as in
			// adjustVerticalLayout.
			p2 = childImpl.getStartIndex()+p1;//当前视图终点
			boolean isMultiLine = childImpl.isMultiLine();
			int lineStartIndex = (int)(lineContent.offset + p1-lineStart);//该视图在所在行显示文本中的偏移，含要隐藏字符
			long viewOffset = p1-lineStart;//该视图在行中的偏移
			long firstIndex = lineStartIndex;
			int sum = (int)(firstIndex+p2-p1);//该视图在所在行显示文本中的终点
			long displaySumCount = 0;
			while (lineStartIndex < sum) {
				int pos;
				// A grid-aligned view counts at most one position, and only when it is the last
				// view of its grid leaf.
				if (sbu.getTextAdjustWidth(child.getElement())>0) {//该视图所在段落设置为与网格对齐
					if (awHandler == null) {
						awHandler = (AWHandler) model.getHandler(21);
					}
					if (!awHandler.isLastViewInAWLeaf(child)) {//是否是网格对齐段最后一个视图块
						break;
					}
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				} else if (!isInlineView(child)) {//字符的空格对齐网格
					char ch = lineContent.getChar(lineStartIndex);//当前要显示的字符
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
					lineStartIndex++;//当前视图要显示的字符下一个
					// The final character of a view is counted when the next view is inline or
					// grid-aligned, even if it is neither a space nor punctuation.
					boolean shouldAdjust = (lineStartIndex >= sum)
							&& (isInlineView(child.getNextView()) || sbu.getTextAdjustWidth(model.getLeaf(p2)) > 0);
					if (shouldAdjust || FontUtil.isAdjustableSpace(ch) || FontUtil.isAdjustablePunctuation(ch, isMultiLine)) {
						boolean isInAdjustArea;
						if (adjustWidthEnabled) {
							isInAdjustArea = containsCode(pos);
						} else {
							// pos is relative to the line start and bounds is inclusive at both
							// ends.
							int[] bounds = adjustInfo.bounds;
							isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);
						}
						if (isInAdjustArea) {//需要调整
							displaySumCount++;
						}
					}
					continue;
				} else {//行内视图只检查一次
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				}
				
				boolean isInAdjustArea;
				if (adjustWidthEnabled) {
					isInAdjustArea = containsCode(pos);
				} else {
					int[] bounds = adjustInfo.bounds;
					isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);
				}
				if (isInAdjustArea) {//需要调整
					displaySumCount++;
				}
				break;
			}
			child.setX(prevRight + child.getLeftInset());
			// adjustInfo is read on every pass, so it must be set before this runs, even when
			// adjustWidthEnabled is true.
			float adjustWidth = displaySumCount * adjustInfo.unit;
			child.setWidth(child.getWidth() - adjustWidth);
			prevRight += child.getLayoutSpan((byte) 0);
			// Once a view ends past bounds[1], every later view is only moved, never shrunk.
			onlyAdjustCheck = !adjustWidthEnabled && viewOffset + (p2-p1)>adjustInfo.bounds[1];//如果超过压缩的范围就只在最后调整扩展
			child = child.getNextView();//下一个叶子视图
		}
		// lineWidth becomes the sum of the child spans after shrinking.
		lineWidth = prevRight;//行宽等于段中所有视图宽度
	}
	
	
	public void copyFrom(LineLayoutView line) {
		availableSpan = line.availableSpan;
		bottomMargin = line.bottomMargin;
		alignMode = line.alignMode;
		ascent = line.ascent;
		expanded = line.expanded;
		ascent2 = line.ascent2;
		adjustWidthEnabled = line.adjustWidthEnabled;
		collapsed = line.collapsed;
		alignment = line.alignment;
		// fixedWidth and pendingRefresh are reset, not copied; decorations is shared by reference.
		fixedWidth = false;
		pendingRefresh = false;
		hasExtra = line.hasExtra;
		kind = line.kind;
		
		decorations = line.decorations;
		originX = line.originX;
		originY = line.originY;
		lineWidth = line.lineWidth;
		lineHeight = line.lineHeight;
		leftEdge = line.leftEdge;
		rightEdge = line.rightEdge;
		topEdge = line.topEdge;
		bottomEdge = line.bottomEdge;
		flow = line.flow;

	}
	
	protected void adjustVerticalLayout() {
		Document2 model = getDocument();
		WPStyleManager sbu = (WPStyleManager) model.getAttributeStyleManager();
		LayoutView child = getChildView();
		float prevRight = 0;
		
		long p1, p2;
		long lineStart = getStartOffset(model);
		long lineEnd = getEndOffset(model);
		long lineLength = lineEnd-lineStart;
		boolean isSingleLine = flow == 2;
		ESegment lineContent = getDisplayText(model, lineStart, lineLength);
		AWHandler awHandler = null;
		boolean onlyAdjustCheck = false;
		while (child != null) {
			if(onlyAdjustCheck) {
				child.setY(child.getTopInset() + prevRight);
				prevRight += child.getLayoutSpan((byte) 1);
				child = child.getNextView();
				continue;
			}

			p1 = child.getStartOffset(model);
			p2 = child.getEndOffset(model);
			int lineStartIndex = (int)(lineContent.offset +p1-lineStart);
			boolean isMultiLine = ((TextLayoutView)child).isMultiLine();
			long viewOffset = p1-lineStart;
			long viewLength = p2 - p1;
			long firstIndex = lineStartIndex;
			int sum = (int)(viewLength + firstIndex);
			long displaySumCount = 0;
			while (lineStartIndex < sum) {
				int pos;
				if (sbu.getTextAdjustWidth(child.getElement())>0) {
					if (awHandler == null) {
						awHandler = (AWHandler) model.getHandler(21);
					}
					if (!awHandler.isLastViewInAWLeaf(child)) {
						break;
					}
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				} else if (!isInlineView(child)) {
					char ch = lineContent.getChar(lineStartIndex);
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
					lineStartIndex++;
					boolean shouldAdjust = (lineStartIndex >= sum)
							&& (isInlineView(child.getNextView()) || sbu.getTextAdjustWidth(model.getLeaf(p2)) > 0);// 限制段的最后一个元素
					if (shouldAdjust || FontUtil.isAdjustableSpace(ch) || FontUtil.isAdjustablePunctuation(ch, isMultiLine)) {
						boolean isInAdjustArea;
						if (adjustWidthEnabled) {
							isInAdjustArea = containsCode(pos);
						} else {
							int[] bounds = adjustInfo.bounds;
							isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);// 如果能调整宽度
						}
						if (isInAdjustArea) {//需要调整
							displaySumCount++;
						}
					}
					continue;
				} else {
					pos = (int)(viewOffset+lineStartIndex-firstIndex);
				}
				
				boolean isInAdjustArea;
				if (adjustWidthEnabled) {
					isInAdjustArea = containsCode(pos);
				} else {
					int[] bounds = adjustInfo.bounds;
					isInAdjustArea = (pos >= bounds[0]) && (pos <= bounds[1]);// 如果能调整宽度
				}
				if (isInAdjustArea) {//需要调整
					displaySumCount++;
				}
				break;
			}	
		
			child.setY(child.getTopInset() + prevRight);
			float hinc = displaySumCount * adjustInfo.unit;
			// In non-single-line flow, a type 22 child takes the reduction as its top inset; other
			// children lose height.
			if (!isSingleLine && (child.getType() == 22)) {
				child.setTopInset(hinc);
			} else {
				child.setHeight(child.getHeight()- hinc);
			}
			prevRight += child.getLayoutSpan((byte) 1);
			// Once a view ends past bounds[1], every later view is only moved, never shortened.
			onlyAdjustCheck = !adjustWidthEnabled && viewOffset + viewLength>adjustInfo.bounds[1];//调整则全调完
			child = child.getNextView();
		}
		lineHeight = prevRight;
		
	}
	
	@Override
	public synchronized long viewToModel(float x0, float y0, boolean[] bias,
			boolean trailing) {
		float x = x0 - originX;
		float y = y0 - originY;
		float width = lineWidth;
		float height = lineHeight;
		LayoutView leaf;
		short children2Direction = flow;

		if ((children2Direction == 0)
				|| (children2Direction == 1)) {
			if (x <= 0) {
				leaf = getChildView();
			} else if (x > width) {
				leaf = getLastChild();
			} else {
				float position = 0;
				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position += leaf.getWidth() + leaf.getLeftInset()
							+ leaf.getRightInset();
					if (x < position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getLastChild();
				}
			}
		} else if (children2Direction != 2) {
			if (y <= 0) {
				leaf = getLastChild();
			} else if (y > height) {
				leaf = getChildView();
			} else {
				float position = height;

				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position -= leaf.getHeight() + leaf.getTopInset()
							+ leaf.getBottomInset();
					if (y >= position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getChildView();
				}
			}
		} else {
			if (y <= 0) {
				leaf = getChildView();
			} else if (y > height) {
				leaf = getLastChild();
			} else {
				float position = 0;
				for (leaf = getChildView(); leaf != null; leaf = leaf
						.getNextView()) {
					position += leaf.getHeight() + leaf.getTopInset()
							+ leaf.getBottomInset();
					if (y < position) {
						break;
					}
				}
				if (leaf == null) {
					leaf = getLastChild();
				}
			}
		}
	

		// With no children, the line start is returned, or 0 when there is no document.
		if (leaf == null) {
			Document2 doc = getDocument();
			return doc != null ? getStartOffset(doc) : 0;
		}

		return leaf.viewToModel(x, y, bias, trailing);
	}
	
	public void setLayoutContext(Element2 text) {
		layoutContext = text;
	}
	
	public void paintLine(Canvas g, GraphicsContext gXform,ScaleProvider sp,  float infoX,
			float infoY, float baseline) {
		super.paint(g, gXform,sp,infoX, infoY, baseline);
	}

	protected void copyInto(LineLayoutView dst) {
		dst.baseOffset = baseOffset;
		dst.segmentLength = segmentLength;
		if (adjustInfo != null) {
			// bounds are copied element by element so later edits to either line do not reach the
			// other; a null source leaves dst's adjustInfo as it was.
			dst.adjustInfo = new AdjustInfo();
			int[] n9 = dst.adjustInfo.bounds;
			int[] bounds = adjustInfo.bounds;
			n9[0] = bounds[0];
			n9[1] = bounds[1];
			dst.adjustInfo.unit = adjustInfo.unit;
		}
		dst.ascent2 = ascent2;
	}
}
