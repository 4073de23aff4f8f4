package app.layout;

import com.android.java.awt.Font;

import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.Layoutable;
import emo.commonpg.PgTextUtils;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;

/**
 * A row view that measures its text children, picks a shared baseline by alignment and decides
 * which children wrap.
 */
public class LineLayoutView extends BaseView implements Layoutable, RowView, TextAnimationPainter {
	protected boolean adjustWidthEnabled;
	protected BulletView bulletView;
	private float extraSpace;
	protected byte alignMode;
	protected float ascent2;

	/**
	 * Lays out one row: special cases go to layoutChildren; otherwise it derives content height
	 * and baseline from the children, places each child vertically by the span's alignment, then
	 * applies line spacing.
	 */
	private void computeLineHeight(DocAttrs paramDocAttrs, LayoutState paramLayoutState, ViewSpan paramViewSpan, TextRunView paramTextRunView, short paramShort) {
		// Stays 1 only while every child seen so far is superscript (scriptType 1).
		byte b = 1;
		// 1 when the row has a parent whose type is not 3.
		int i = (this.getParent() != null && this.getParent().getType() != 3) ? 1 : 0;
		boolean bool1 = false, bool2 = false, bool3 = false, bool4 = false;
		LayoutView layoutView = getChildView();
		// 检查是否存在需要单独计算行高的情况：字符位置偏移、特殊效果、13/19 类型的子视图、边框，或者全部为上标
		while (layoutView != null) {
			TextLayoutView textLayoutView = (TextLayoutView) layoutView;
			if (textLayoutView.getTextModel().positionOffset != 0.0D) {
				bool1 = true;
				break;
			}
			if (textLayoutView.getTextModel().effectType > 0) {
				bool2 = true;
				break;
			}
			if (layoutView.getType() == 13 || layoutView.getType() == 19) {
				bool3 = true;
				break;
			}
			if (layoutView.getBorder() != null) {
				bool4 = true;
				break;
			}
			if (b != 0 && textLayoutView.getTextModel().scriptType != 1)
				b = 0;
			layoutView = layoutView.getNextView();
		}
		float f1 = 0.0F;
		float f2 = 0.0F;
		float f3 = 0.0F;
		// Any of these cases hands the whole row to layoutChildren and returns, so totalWidth,
		// contentHeight and child positions below are not touched. An empty row also takes this
		// path because the all-superscript flag starts at 1.
		if (bool3 || bool4 || bool1 || bool2 || b != 0 || i != 0) { // 只要有其中之一的情况 都需要进行特殊处理
			layoutChildren(paramDocAttrs, paramLayoutState, paramViewSpan, paramTextRunView, paramShort);
			return;
		}
		totalWidth = 0.0F;
		byte b3 = paramViewSpan.alignment;
		// Content type 8 always uses alignment 2, whatever the span asks for.
		if (getDocument().getContentType() == 8)
			b3 = 2;
		layoutView = getChildView();
		boolean bool = true;
		while (layoutView != null) {
			TextLayoutView textLayoutView = (TextLayoutView) layoutView;
			totalWidth += layoutView.getWidth();
			float f5, f6;
			float f4 = 0.0F;
			if (textLayoutView.getType() == 0) {
				// A blank child is left out of the height only when it is the last child after the
				// first, or when width adjusting is on and it is a first child with followers. A
				// lone blank child is still measured, and skipped children still count toward
				// totalWidth.
				if (((!bool && textLayoutView.getNextView() == null) || (bool && this.adjustWidthEnabled && textLayoutView.getNextView() != null))
						&& ((WriteContext) textLayoutView).isBlank()) {
					f4 = 1;
				}
			}
			if (f4 == 0) {
				EIOCmpstFontMetrics font = textLayoutView.getFontMetrics();
				Font font1 = font.getFont();

				// 这里顺便计算每行的主要高度
				f6 = textLayoutView.getHeight();
				f5 = textLayoutView.getHeight() + textLayoutView.getSpaceWidth(true) + textLayoutView.getSpaceWidth(false);
				if (layoutView.getType() != 13) {
					f5 = PgTextUtils.mapToStandardFontSize(font1.getSize2D()) + textLayoutView.getSpaceWidth(true) + textLayoutView.getSpaceWidth(false);
				}

				// 对齐位置偏移量
				float f7 = f6 * layoutView.getAlignment(1);

				// 这里单独处理上标和下标
				if (textLayoutView.getTextModel().scriptType == 1) {
					f5 -= font.normalMetrics.getScript()[3] * textLayoutView.getFontMetrics().getHeight(textLayoutView.getTextModel());
				} else if (textLayoutView.getTextModel().scriptType == 2) {
					f5 -= font.normalMetrics.getScript()[1] * textLayoutView.getFontMetrics().getHeight(textLayoutView.getTextModel());
				}
				// f3 tracks the largest ascent, f1 the largest content extent and f2 the tallest
				// child height.
				if (f7 > f3)
					f3 = f7;
				if (f5 > f1)
					f1 = f5;
				if (f2 < f6)
					f2 = f6;
			}
			if (bool)
				bool = false;
			layoutView = layoutView.getNextView();
		}

		// The largest font-size-based extent becomes the content height; it stays 0 when every
		// child was skipped as blank.
		this.contentHeight = f1;
		if (getDocument().getContentType() == 8) {
			int i1 = ((WPStyleManager) getDocument().getAttributeStyleManager())
					.getParaLevel(getParent().getElement().getAttributes());
			// Top-level paragraphs of content type 8 never get a content height below 82.
			if (this.contentHeight < 82.0F && i1 == 0)
				this.contentHeight = 82.0F;
		}

		float f5, f6, f7;
		switch (b3) {
		case 0:
			layoutView = getChildView();
			// ascent2 is the largest child ascent pushed down by how far the content height
			// exceeds the tallest child.
			this.ascent2 = f3 + (f1 - f2);
			while (layoutView != null) {
				f6 = 0.0F - layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6);
				layoutView = layoutView.getNextView();
			}
			if (paramTextRunView != null) {
				paramTextRunView.getHeight();
				f6 = 0.0F - paramTextRunView.getAdjustPosition();
				// Here the run view's y is set outright rather than added to.
				paramTextRunView.setY(f6);
			}
			break;
		case 1:
			layoutView = getChildView();
			this.ascent2 = f3 + (f1 - f2);
			while (layoutView != null) {
				f6 = (this.contentHeight - layoutView.getHeight()) / 2.0F;
				float adjustPosition = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6 - adjustPosition);
				layoutView = layoutView.getNextView();
			}
			if (paramTextRunView != null) {
				// Unlike the child loop, the run view's offset includes topInset and is added to
				// its current y.
				f6 = (this.contentHeight - paramTextRunView.getHeight()) / 2.0F + this.topInset;
				f7 = f6 - paramTextRunView.getAdjustPosition();
				paramTextRunView.setY(paramTextRunView.getY() + f7);
			}
			break;
		case 3:
			layoutView = getChildView();
			f6 = this.contentHeight;
			this.ascent2 = f3 + (f1 - f2);
			while (layoutView != null) {
				f5 = f6 - layoutView.getHeight();
				f7 = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f5 - f7);
				layoutView = layoutView.getNextView();
			}
			if (paramTextRunView != null) {
				paramTextRunView.getHeight();
				f5 = this.ascent2 + this.topInset - paramTextRunView.getBaseline();
				f7 = f5 - paramTextRunView.getAdjustPosition();
				paramTextRunView.setY(paramTextRunView.getY() + f7);
			}
			break;
		case 2:
		case 4:
			layoutView = getChildView();
			// Alignment 2 and 4 put the shared baseline five eighths of the way into the spare
			// height, below the largest ascent. Example: contentHeight 30, tallest child 20 and
			// largest ascent 16 give 10 * 5 / 8 + 16 = 22.25.
			f6 = this.ascent2 = (this.contentHeight - f2) * 5.0F / 8.0F + f3;
			while (layoutView != null) {
				f5 = layoutView.getHeight() * layoutView.getAlignment(1);
				f7 = layoutView.getAdjustPosition();
				layoutView.setLocation(layoutView.getX(), f6 - f5 - f7);
				layoutView = layoutView.getNextView();
			}
			if (paramTextRunView != null) {
				paramTextRunView.getHeight();
				f5 = this.ascent2 + this.topInset - paramTextRunView.getBaseline();
				f7 = f5 - paramTextRunView.getAdjustPosition();
				paramTextRunView.setY(paramTextRunView.getY() + f7);
			}
			break;
		default:
			break;
		}

		adjustLineSpacing(paramLayoutState, paramViewSpan, paramTextRunView, this.contentHeight, this.contentHeight, 0.0F);
	}

	private void adjustBorders(DocAttrs paramDocAttrs, ViewSpan paramViewSpan) {
		adjustChildBorders(this, paramDocAttrs, paramViewSpan);
	}

	private void updateBulletPosition() { // 更新符号视图
		if (this.bulletView != null)
			this.bulletView.setLocation(this.bulletView.getX(), this.topInset + getChildView().getY());
	}

	/**
	 * Sets each child's wrapped flag from the mix of align values 0 to 4 found on the row.
	 */
	private void updateWrapFlags(LayoutState paramLayoutState, ViewSpan paramViewSpan) {
		int i = 0, j = 0, k = 0, m = 0;
		byte b = 0;

		if (!(getChildView() instanceof TextLayoutView))
			return;
		TextLayoutView textLayoutView = ((TextLayoutView) getChildView());
		while (textLayoutView != null) {
			b = textLayoutView.getAlign();
			// Only the first child is type-checked; every following sibling is cast to
			// TextLayoutView directly.
			textLayoutView = (TextLayoutView) textLayoutView.getNextView();
			// Any child with align 0 decides the whole row: only children with align 0 or 4 wrap,
			// and the presence flags below are never used.
			if (b == 0) {
				TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
				while (textLayoutView1 != null) {
					byte b1 = textLayoutView1.getAlign();
					textLayoutView1.setWrapped((b1 == 0 || b1 == 4) ? true : false);
					textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				}
				return;
			}
			if (b == 1) {
				i = 1;
				continue;
			}
			if (b == 2) {
				j = 1;
				continue;
			}
			if (b == 3) {
				k = 1;
				continue;
			}
			if (b == 4)
				m = 1;
		}
		// With only one kind of alignment on the row, every child wraps. If every align falls
		// outside 0 to 4, no branch matches and the wrap flags keep their old values.
		if (i != 0 && j == 0 && k == 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped(true);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i == 0 && j != 0 && k == 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped(true);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i == 0 && j == 0 && k != 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped(true);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i == 0 && j == 0 && k == 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped(true);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i != 0 && j != 0 && k == 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped((textLayoutView1.getAlign() == 2) ? true : false);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i != 0 && j == 0 && k != 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped((textLayoutView1.getAlign() == 1) ? true : false);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i != 0 && j == 0 && k == 0 && m != 0) {
			// textLayoutView2 为上一个视图
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				// Besides align 4 children, the child directly before an align 4 child wraps when
				// it has align 1.
				if (textLayoutView2 != null && b1 == 4 && b2 == 1)
					textLayoutView2.setWrapped(true);
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
		} else if (i == 0 && j != 0 && k != 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped((textLayoutView1.getAlign() == 2) ? true : false);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i == 0 && j != 0 && k == 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				// && binds before ||, so align 4 always wraps, while align 2 children wrap only on
				// the first line and only when wrapMode is not 3.
				textLayoutView1.setWrapped(textLayoutView1.getAlign() == 4 || paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i == 0 && j == 0 && k != 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				if (textLayoutView2 != null && b1 == 4 && b2 == 3)
					textLayoutView2.setWrapped(true);
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
		} else if (i != 0 && j != 0 && k != 0 && m == 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView();
			while (textLayoutView1 != null) {
				textLayoutView1.setWrapped((textLayoutView1.getAlign() == 2) ? true : false);
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
			}
		} else if (i != 0 && j != 0 && k == 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			boolean bool = false;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				if (textLayoutView2 != null && b1 == 4 && b2 == 1 && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0) {
					textLayoutView2.setWrapped(true);
					bool = true;
				}
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
			// When no align 1 child sat right before an align 4 child, the last child wraps
			// instead if it has align 2. Both rules apply only on the first line with wrapMode
			// other than 3.
			if (!bool && textLayoutView2 != null && b2 == 2 && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0)
				textLayoutView2.setWrapped(true);
		} else if (i != 0 && j == 0 && k != 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				if (textLayoutView2 != null && b1 == 4 && (b2 == 3 || b2 == 1))
					textLayoutView2.setWrapped(true);
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
		} else if (i == 0 && j != 0 && k != 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			boolean bool = false;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				if (textLayoutView2 != null && b1 == 4 && b2 == 3 && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0) {
					textLayoutView2.setWrapped(true);
					bool = true;
				}
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
			if (!bool && textLayoutView2 != null && b2 == 2 && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0)
				textLayoutView2.setWrapped(true);
		} else if (i != 0 && j != 0 && k != 0 && m != 0) {
			TextLayoutView textLayoutView1 = (TextLayoutView) getChildView(),
					textLayoutView2 = null;
			byte b1 = 0, b2 = 0;
			boolean bool = false;
			while (textLayoutView1 != null) {
				b1 = textLayoutView1.getAlign();
				textLayoutView1.setWrapped((b1 == 4) ? true : false);
				if (textLayoutView2 != null && b1 == 4 && (b2 == 3 || b2 == 1) && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0) {
					textLayoutView2.setWrapped(true);
					bool = true;
				}
				textLayoutView2 = textLayoutView1;
				textLayoutView1 = (TextLayoutView) textLayoutView1.getNextView();
				b2 = b1;
			}
			if (!bool && textLayoutView2 != null && b2 == 2 && paramViewSpan.wrapMode != 3 && paramLayoutState.lineIndex == 0)
				textLayoutView2.setWrapped(true);
		}
	}
}
