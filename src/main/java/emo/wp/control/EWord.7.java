package emo.wp.control;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.event.EventListenerList;
import emo.doors.info.SheetOptions;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.ViewBufferManager;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.undo.CaretHighlightEdit;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.TextUndoManager;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import app.layout.FitScreenView;
import app.layout.PageLayoutView;
import app.layout.PageViewFactory;
import app.table.model.Table;
import app.editor.ShapeObject;
import app.editor2.CaretListener;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.UndoManager;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import app.ui.labels2.MenuLabels;

/**
 * 文字处理的核心类
 */
public class EWord extends SimpleTextView {


	private long startOffset;//拖动浮动鼠标的起始位置
	private long endOffset;//拖动浮动鼠标的终止位置
	private ViewBufferManager viewBufferManager;//视图缓存管理器
	private float[] scrollParams;// 纪录滚动时的滚动参数
	private Runnable scrollToRangeRunnable;
	protected EventListenerList listenerList;

	public void plus(float zoom){
		final FitScreenView view = (FitScreenView) TextControl.getInstance().getIRoot(getDocument(), 68);
		// The zoom is applied 10 ms later on the view fetched now.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setZoomScale(zoom);

			}
		}, 10);
	}

	public void postMessage(int behavior) {
		
	}


	/**
	 * 刷新
	 * */
	public void refresh() {
		if(viewBufferManager != null){
			viewBufferManager.repaintAll(0);
		}
		super.postInvalidate();

	}

	/**
	 * When the document has tables and no text frame is selected, the range is split so that whole
	 * table rows go through removeRows and only plain text goes through remove2. This method
	 * always returns true, even when nothing is removed.
	 */
	@Override
	public boolean remove(long offset, long length, boolean create, boolean draw, boolean removeFloat) {

		if (TableUtils.hasTables(super.getDocument()) && getTextFrameSelectOffset() <= -1) {
			// A zero or negative length removes nothing but still reports the request as handled.
			if (length <= 0) {
				return true;
			}
			long offset2 = offset + length;
			Document2 doc = super.getDocument();
			Table t1 = TableUtils.findTableAt(offset, doc);// 得到起始位置所在的表格
			// offset2 is the exclusive end and lastOffset is the last removed character, e.g.
			// offset 10 and length 5 give offset2 15 and lastOffset 14.
			long lastOffset = offset2 - 1;
			Table t2 = TableUtils.findTableAt(lastOffset, doc);// 得到结束位置所在的表格
			// With revision tracking on, a range that spans two different tables and cuts into
			// either of them is dropped without removing anything.
			if (t1 != t2 && (t1 != null && t1.getStartOffset() != offset
					|| t2 != null && t2.getEndOffset() != offset2) && doc.isTrackRevisions()) {// 跟踪修订
				return true;
			}
			long offset3;
			if (t1 != null) {
				if (t2 != null) {
					if (t1 != t2) {// 两个位置不在同一表格
						if (t2.getStartOffset() > t1.getEndOffset()) {
							Table t3 = (Table) t2.getParent();
							if (t3 != null) {
								Table t4;
								// Climb t1 up to the table just below t2's parent, so both tables
								// are compared at the same nesting level.
								while ((t4 = (Table) t1.getParent()) != null && t4 != t3) {
									t1 = t4;
								}
								if (t1.getStartOffset() != offset) {
									long removeStart;
									long removeEnd;
									if (offset2 == t2.getEndOffset()) {
										// Offsets are read again after each removeRows, because
										// removal shrinks t1 and shifts everything after it.
										t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
										removeStart = t1.getEndOffset();
										removeEnd = t2.getEndOffset();
									} else {
										if (offset2 <= t2.getStartOffset()) {
											return true;
										}
										// Rows of the later table go first, so t1's offsets stay
										// valid for the second removeRows.
										t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });
										t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
										removeStart = t1.getEndOffset();
										removeEnd = t2.getStartOffset();
									}
									// This length equals removeEnd - removeStart, the text left
									// between the two tables.
									remove2(removeStart, removeEnd - t1.getEndOffset(), create, draw, false);
									return true;
								}
								if (t1.getParent() == null) {// 不在表格内
									return true;
								}
								if (offset2 != t2.getEndOffset()) {
									if (offset2 > t2.getStartOffset()) {
										long elem2 = offset2 - t2.getStartOffset();
										remove2(offset, t2.getStartOffset() - offset, create, draw, false);
										t2.removeRows(doc, new long[] { t2.getStartOffset(), elem2 });
									}
									return true;
								}
							} else {// t2是最外层表格
								while (t1.getParent() != null) {// 找到表格的最外层
									t1 = (Table) t1.getParent();
								}
								if (t1.getStartOffset() != offset) {
									if (offset2 == t2.getEndOffset()) {// 覆盖第二个表格
										// The text after t1 is removed before t1's rows, so t1's
										// end offset is still correct when read here.
										remove2(t1.getEndOffset(), offset2 - t1.getEndOffset(), create, draw, false);
										t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
										return true;
									}
									if (offset2 <= t2.getStartOffset()) {
										return true;
									}
									t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });
									t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
									long removeStart = t1.getEndOffset();
									long removeEnd = t2.getStartOffset();
									remove2(removeStart, removeEnd - t1.getEndOffset(), create, draw, false);
									return true;
								}
								if (offset2 != t2.getEndOffset()) {
									if (offset2 > t2.getStartOffset()) {
										long elem2 = offset2 - t2.getStartOffset();
										remove2(offset, t2.getStartOffset() - offset, create, draw, false);
										TableUtils.deleteCellsIf(t2, t2.getStartOffset(), elem2, doc, draw);
									}
									return true;
								}
							}
							// Falls through to one plain removal of the whole range. removeFloat
							// is cleared so the last paragraph mark is not kept back.
							offset3 = offset2 - offset;
							removeFloat = false;
						} else if (t2.getStartOffset() == t1.getEndOffset()) {// 两个表相邻，t2在t1后面
							if (t1.getStartOffset() != offset) {
								if (offset2 == t2.getEndOffset()) {
									remove2(t2.getStartOffset(), offset2 - t2.getStartOffset(), create, draw, false);
									t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
									return true;
								}
								// 清除t1的结束，和t2的开始
								t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });
								t1.removeRows(doc, new long[] { offset, t1.getEndOffset() });
								return true;
							}
							if (offset2 == t2.getEndOffset()) {// 清除两个表
								offset3 = offset2 - offset;
							} else { // 清除t1，裁剪t2
								t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });
								offset3 = t1.getEndOffset() - offset;
							}
							removeFloat = false;
						} else {
							Table t3 = (Table) t2.getParent();
							if (t3 == null || t3 != t1) {
								if (!TableUtils.isSameCellIn(t2, offset, offset2, doc)) {
									TableUtils.deleteCellsIf(t2, offset, offset2 - offset, doc, draw);
									return true;
								}
								Table t4;
								while ((t4 = (Table) t1.getParent()) != null && t4 != t2) {
									t1 = t4;
								}
								if (offset != t1.getStartOffset()) {
									long tableEnd = t1.getEndOffset();
									t1.removeRows(doc, new long[] { offset, tableEnd });
									// tableEnd holds t1's end before removal, so offset2 -
									// tableEnd is the length of text after the table, while the
									// start uses the shrunk table end.
									remove2(t1.getEndOffset(), offset2 - tableEnd, create, draw, false);
									return true;
								}
								if (offset2 <= t1.getEndOffset()) {
									return true;
								}
								offset3 = offset2 - offset;
								removeFloat = false;
							} else {// t2在t1内，裁剪t2
								// A range ending at or before t2's start selects nothing of t2, so
								// nothing is removed.
								if (offset2 <= t2.getStartOffset()) {
									return true;
								}
								if (offset2 == t2.getEndOffset()) {
									if (LinkRangeUtil.isLRPara(doc, offset2)) {// 在最后一行，而且是联动行
										long start = t2.getStartOffset();
										remove2(start, offset2 - start, create, draw, false);
										// Stops one character before t2's start, e.g. offset 10
										// and start 30 give 19 characters, keeping the character
										// at 29.
										offset3 = start - offset - 1;
									} else {
										offset3 = offset2 - offset;
									}
								} else {
									t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });
									offset3 = t2.getStartOffset() - offset;
								}
								removeFloat = false;
							}
						}
					} else {// 在同一表格里
						if (!TableUtils.isSameCellIn(t1, offset, offset2, doc)) {// 不同单元格进行删除
							TableUtils.deleteCellsIf(t1, offset, offset2 - offset, doc, draw);
							return true;
						}
						if (isInsideDiagonalCell(t1, offset)) {
							this.diagonalCellRemove(doc, offset, length, draw);
							return true;
						}
						// The range reaches the end of the table's content, so the last character
						// is handled specially.
						if (TableUtils.findTableAt(offset2, doc) != t2) {
							if (LinkRangeUtil.isLRPara(doc, lastOffset)) {// 在结尾 且是lr
								offset3 = offset + adjustOffsetForLR(doc, offset, length) - offset;
							} else if (removeFloat) {
								// One character fewer, so the final paragraph mark stays.
								offset3 = offset2 - offset - 1;
							} else {
								offset3 = offset2 - offset;
							}

						} else {
							offset3 = offset2 - offset;
						}
					}
				} else {
					// Only the start lies in a table. Work on the outermost table so its trailing
					// rows and the text after it are removed separately.
					while (t1.getParent() != null) {
						t1 = (Table) t1.getParent();
					}
					if (offset != t1.getStartOffset()) {
						long tableEnd = t1.getEndOffset();
						t1.removeRows(doc, new long[] { offset, tableEnd });
						remove2(t1.getEndOffset(), offset2 - tableEnd, create, draw, false);
						return true;
					}
					offset3 = offset2 - offset;
					removeFloat = false;
				}
			} else if (t2 == null) {
				Table xTable = TableUtils.findTableAt(offset2, doc);
				if (xTable != null) {
					// With tracking on and no link-range paragraph at lastOffset, keep the
					// paragraph mark just before the following table.
					if (!LinkRangeUtil.isLRPara(doc, lastOffset) && doc.isTrackRevisions()) {
						offset3 = offset2 - offset - 1;
					} else {
						offset3 = offset + adjustOffsetForLR(doc, offset, length) - offset;
					}
				} else {
					offset3 = offset2 - offset;
				}
			} else {
				long start = t2.getStartOffset();

				if (offset2 != t2.getEndOffset()) {
					if (start >= offset2) {
						return true;
					}
					t2.removeRows(doc, new long[] { t2.getStartOffset(), offset2 });

					// 跳过表格前的联动段落
					long lrOffset = t2.getStartOffset() - 1;
					offset3 = t2.getStartOffset() - offset;
					long adjust = CommentEditor.getRangeStart(doc, offset);
					// Walk back over link-range paragraphs just before t2, shortening the removal,
					// but never past the edit range start.
					while (lrOffset >= adjust && offset3 >= 0 && LinkRangeUtil.isLRPara(doc, lrOffset)) {
						lrOffset--;
						offset3--;
					}
				} else {
					if (LinkRangeUtil.isLRPara(doc, offset2) || TableUtils.findTableAt(offset2, doc) != null) {// 在最后一行，而且是联动行
						start = t2.getStartOffset();
						remove2(start, offset2 - start, create, draw, false);
						offset3 = start - offset - 1;
					} else {
						offset3 = offset2 - offset;
					}
				}
				removeFloat = false;
			}
			remove2(offset, offset3, create, draw, removeFloat);
		} else {
			remove2(offset, length, create, draw, removeFloat);
		}
		return true;
	}

	/**
	 * 删除
	 * 
	 * @param offset
	 *            起始位置
	 * @param length
	 *            要删除的长度
	 * @param create
	 *            为false时在此开始复合编辑并提交撤销编辑
	 * @param draw
	 *            是否绘制
	 * @param removeFloat
	 *            是否是删除浮动
	 * @return 是否已处理
	 */
	@Override
	public boolean remove2(long offset, long length, boolean create, boolean draw, boolean removeFloat) {

		// Without drawing the removal is always allowed. With drawing it depends on full-screen
		// mode, and text boxes bypass this check.
		boolean flag = false;
		// 是否只能在文档范围内编辑
		if (draw) {
			flag = SheetOptions.isShowFullScreen();
		} else {
			flag = true;
		}
		int checkpre = checkRemove(offset, length);
		if (checkpre == 0 && (flag || TextControl.isTextBoxType(this.getComponentType()))) {
			ESimpleAttributeSet aSet = null, aSet2 = null;
			// When create is false, this call opens the compound edit and fires the undo update at
			// the end, so the removal forms one undo step.
			if (!create) {
				initActiveCompoundEdit();
			}
			Document2 doc = getDocument();
			int type = getComponentType();
			// For simple text, a range ending exactly at a paragraph end keeps that paragraph
			// mark.
			if (removeFloat && TextControl.isSimpleTextType(type)) {
				if (length > 0) {
					long fOffset = offset + length;
					Element2 ele = doc.getParagraph(fOffset - 1);
					if (ele.getEndOffset(doc) == fOffset) {
						length--;
					}
				}
			}
			boolean isLast = false;
			boolean isLRStart = false;
			long adjustOffset = offset;
			if (type != 8) {
				long dOffset = CommentEditor.getRangeEnd(doc, offset); // 文档编辑范围的最后一个字符的位置
				long preOffset = CommentEditor.getRangeStart(doc, offset); // 文档编辑范围的第一个字符的位置

				// The start is clamped forward to the first character of the edit range.
				if (offset >= preOffset) {
					adjustOffset = offset;
				} else {
					adjustOffset = preOffset;
				}

				if (adjustOffset + length >= dOffset) {
					isLast = true;
					// E.g. adjustOffset 5, length 100 and dOffset 50 give length 44, so characters
					// 49 and 50 remain.
					length = dOffset - adjustOffset - 1; // 删除到达文档的限制范围时，长度不包含最后一个段落标识
				}
				// Nothing is left after clamping, so the request is reported handled with no
				// change.
				if (length <= 0) {
					return true;
				}
				if (TextControl.isWordType(type)) {
					// A range ending on a link-range paragraph, and not starting at a paragraph
					// start, is shortened until its end is off such paragraphs.
					if (LinkRangeUtil.isLRPara(doc, adjustOffset + length)
							&& doc.getParagraph(adjustOffset).getStartOffset(doc) != adjustOffset) { // 限制到<LR>前
						do {
							length--;
						} while (LinkRangeUtil.isLRPara(doc, adjustOffset + length));
					}
					if (LinkRangeUtil.isLRPara(doc, adjustOffset)) {
						isLRStart = true;
					}
				}
			}

			if (removeFloat && !isLRStart && TextControl.isWordType(type)) {
				long endOffset = adjustOffset + length;
				long bj = CommentEditor.getRangeStart(doc, adjustOffset); // 获取编辑范围第一个字符的位置
				if (endOffset <= bj) {
					return true;
				}

				Element2 p = doc.getParagraph(endOffset - 1);
				if ((endOffset == p.getEndOffset(doc) || isLast) && length > 0) { // 当前是段尾或者是范围的末尾
					Element2 fp = doc.getParagraph(adjustOffset);
					// The range crosses into a later paragraph and ends at its end, so the final
					// paragraph mark is kept.
					if (adjustOffset < p.getStartOffset(doc) && !isLast
							&& !LinkRangeUtil.isLRPara(doc, endOffset - 1)) {
						length--;
					} else {
						int sType;
						// Otherwise the first paragraph's attributes are saved, but only when the
						// following paragraph differs, so they can be restored after the merge.
						if ((isLast && adjustOffset < p.getStartOffset(doc)
								|| p == fp && adjustOffset != p.getStartOffset(doc))
								&& doc.getParagraph(endOffset).getAttrsID() != fp.getAttrsID() // 段落样式不一样时才需要保存段落属性
								&& (sType = doc.getAttributeStyleManager()
										.getParaSpecialType(p.getAttributes())) != -48 && sType != 1) {
							aSet = new ESimpleAttributeSet(fp.getAttributes().getAttributes(doc)); // 记录首段段落属性
							int type2 = doc.getAttributeStyleManager().getBasedStyle(aSet); // 获取基本段落样式
							aSet2 = new ESimpleAttributeSet();
							doc.getAttributeStyleManager().setBasedStyle(aSet2, type2);// 段落标识加入基本属性
						}
					}
				}
			}

			if (doc != null) {
				// 页眉页脚之间删除时，恢复删除前属性
				AWHandler handler = (AWHandler) doc.getHandler(21);
				// Decided before doc.remove, since it depends on the content being removed.
				boolean isRestore = handler.isNeedHandlerRemoved(adjustOffset, length);
				doc.remove(adjustOffset, length);

				if (aSet != null && aSet2 != null) {
					// Order matters: a reset set, then the base style, then the saved attributes
					// last, so they win.
					ESimpleAttributeSet attriset = new ESimpleAttributeSet(new short[] { -9, 0, 0 });
					doc.setParagraphAttributes(adjustOffset, 1, attriset);
					doc.setParagraphAttributes(adjustOffset, 1, aSet2);
					doc.setParagraphAttributes(adjustOffset, 1, aSet); // 恢复原样式
				}
				if (isRestore) {
					handler.handlerAfterRemoved(this, adjustOffset, length);
				}

				if (isAutoFireEvent()) {
					startViewEvent();
				}

				if (!create) {
					fireUndoableEditUpdate(MenuLabels.clear);
				}
			}
			return true;
		} else {
			// True only when checkRemove passed but editing was refused. False means checkRemove
			// rejected the range.
			return checkpre == 0 && !flag;
		}
	}

	/**
	 * 点击事件监听 取消监听
	 * 
	 * @param listener
	 * */
	@Override
	public void removeCaretListener(CaretListener listener) {
		listenerList.remove(CaretListener.class, listener);
	}

	public void removeUndoableEditUpdate() {
		UndoManager undoManager = getUndoManager();
		if (undoManager != null && !isPauseUndo()) {
			if (undoManager instanceof TextUndoManager) {

				UndoEdit2 undo;
				if ((undo = undoManager.getActiveUndoEdit()) instanceof CaretHighlightEdit) {
					((CaretHighlightEdit) undo).setbackActionInfo(this);
				}
				((TextUndoManager) undoManager).removeUndoableEditUpdate();
			}
		}
	}

	/**
	 * 将滚动参数报告给应用层
	 * */
	public void reportScrollParams() {
		float[] sp = getScrollParams();
		YozoApplication.getInstance().performActionFromApplication(725, sp);
	}

	@Override
	public void resetSize(float width, float height) {
		setWordSize((int) width, (int) height);

	}

	/**
	 * 重新设置文本框位置
	 * 
	 * @param shape
	 *            对象
	 * @param offset
	 *            偏移量
	 */
	@Override
	public void resetTextBoxLocation(ShapeObject shape, double offset) {
		SelectionOps.moveTextBox(this, shape, offset);
	}

	/**
	 * 开启视图缓存管理器
	 * */
	public void resumeRepaintView() {
		if (viewBufferManager != null) {
			viewBufferManager.resume();
		}
	}

	@Override
	public void savePage() {
		// Pages are saved only when the preview type is 0.
		if (getPreviewType() != 0) {
			return;
		}

		LayoutRoot pView = TextControl.getInstance().getIRoot(getDocument(), 10);
		if (pView != null && pView.getType() == 10) {
			((PageLayoutView) pView).savePage();

		}

	}

	@Override
	public boolean scrollPageView(boolean pageUp) {
		return false;
	}


	@Override
	public void scrollRectToVisible(Rectangle r) {
		scrollRectToVisible(r, false);
	}

	public boolean scrollRectToVisible(Rectangle r, boolean isSave) {
		return adjustViewLocation(r.x, r.y, r.width, r.height, isSave);
	}

	@Override
	public void scrollTo(int sx, int sy){
		// Scrolling is ignored during ink or writing unless forced.
		if(!isForceScroll() && (isInkMark() || isWriteFlag())){
			return;
		}
		super.scrollTo(sx, sy);
		if (null != MainApp.getInstance()) {
			if(MainApp.getInstance().getIsfKit()!=null){
				MainApp.getInstance().getIsfKit().onScroll();
			}
			MainApp.getInstance().callBack(279, sx, sy);
		}
	}

	/**
	 延迟或立即执行滚动到范围的任务
	 * */
	public void scrollToRangeRunnable(long delayMillis) {
		// Any pending run is cancelled first, so at most one scroll is queued. A delay of zero or
		// less posts without delay.
		removeCallbacks(scrollToRangeRunnable);
		if (delayMillis > 0) {
			postDelayed(scrollToRangeRunnable, delayMillis);
		} else {
			post(scrollToRangeRunnable);
		}
	}

	/**
	 * 在顶头或页头标尺滑动过程中对滚动条进行作用
	 *
	 * @param isHead
	 *            标尺类型（页头还是页边）
	 * @param cy
	 *            标尺移动的值
	 *
	 */
	public void scrollViewForRule(boolean isHead, int cy) {
		if(TextControl.isWordType(getComponentType())){
			if(getMouseManager().isDragging()){
				return;
			}

			if (isHead) {
				// Near the top, scroll so the ruler offset plus 10 px stays in view.
				if(getScrollY() <= 10){
					scrollTo(0, -cy+10);
					return;
				}
			} else {
				if(getScrollY() < 0){
					scrollTo(0, 0);
					return;
				}
			}

			if (isSelectObject()) {
				return;
			}


			FloatRectangle r2 = PageViewFactory.obtainRectangle();

			FloatRectangle rect = getUI().getView().modelToView(caret.getFocusOffset(),caret.isSelecting(), caret.getGeometry(), r2);

			// 使最近输入的字能在可见范围内
			int offy = (int) (rect.y * getZoom()) - getScrollY();
			cy += 40;
			if (offy < cy) {
				onScrollBy(null, null, 0, offy - cy, false);
			}

			// The rectangle from obtainRectangle is returned here, and every path after it reaches
			// this line.
			r2.dispose();
		}
	}
	
	@Override
	public void select(long start, long end) {
		Document2 doc =  getDocument();
		if (doc == null) {
			return;
		}
		// Ends are swapped so start is never after end, then both are clamped into the edit range
		// around the caret.
		if (end < start) {
			long tt = start;
			start = end;
			end = tt;
		}

		long sOffset = CommentEditor.getRangeStart(doc, getCaret().getFocusOffset());
		long eOffset = CommentEditor.getRangeEnd(doc, getCaret().getFocusOffset());
		if (start < sOffset) {
			start = sOffset;
		}

		if (start > eOffset) {
			start = eOffset;
		}

		if (end < sOffset) {
			end = sOffset;
		}

		if (end > eOffset) {
			end = eOffset;
		}


		SelectionHandler ca = getCaret();
		if (ca == null) {
			return;
		}

		if (start != end) {
			ca.setVisibleFlag(true);
		}
		if (TextControl.isTextBoxType(getComponentType())) {
			ca.addOffset(start);
		} else {
			ca.moveCaret(start);
		}
		ca.setVisibleFlag(false);
		if (start != end) {
			// Blinking is paused while the selection is extended to end.
			ca.setBlink(false);
			ca.unmarkOffset(end);
			ca.setBlink(true);
		}

	}

	/**
	 进行文本选择
	 * */
	public void selectDragText() {
		select(startOffset, endOffset);
	}

	/**
	 选中指定范围的修订并滚动到可见位置
	 * */
	public void sellectRevision(long start, long end, int newHeight) {
		getCaret().moveCaret(start);
		getCaret().unmarkOffset(end);
		EWord w = getWord();
		if (w.modelToView(start, false) == null) {
			return;
		}

		Rectangle vRect = w.getVisibleRect();
		Rectangle c = w.modelToView(start, false);
		Rectangle d = w.modelToView(w.getCaret().getFocusOffset(), false);
		int a = vRect.y;
		int a1 = vRect.height;
		int x1 = vRect.x;
		int width = vRect.width;

		int b = d.y;
		int b1 = d.height;
		int x2 = d.x;
		int c1 = c.y;
		int x = c.x;

		boolean flag = b + b1 < a1;
		if (d == null || (d.width == 0 && b1 == 0)) {
			return; // 舍弃nullPointException的异常
		} else {
			double namda = w.getVisibleRect(false).getY() - d.getY();
			// Width and height are at least 2, so the contains test works on a zero-size caret.
			// newHeight extends it downward.
			d.width = d.width > 2 ? d.width : 2;
			d.height = d.height > 2 ? d.height : 2;

			d.height = d.height + newHeight;

			if (!vRect.contains(d)) {
				// 移动的偏离量
				int dx = 0;
				int dy = (int) -namda;
				// dy is cut so the visible bottom does not pass the content height.
				if ((dy + a + a1) > w.getContentHeight()) {
					dy = dy - (dy + a + a1 - w.getContentHeight());
				}

				if (x2 > width + x1) {
					// A 20 px margin keeps the caret off the visible edge.
					dx = x2 - x1 - width + 20;
				} else if (b == c1) {
					if (x < x1) {
						dx = x - x1 - 20;
					}
				} else {
					if (x2 < x1) {
						try {
							dx = w.modelToView(((WPCaretHandler) w.getCaret()).getWordLayoutView(w, start, false)
									.getStartOffset(w.getDocument()), false).x - x1 - 20;

						} catch (Exception e) {

							dx = x2 - x1 - 20;
						}

					} else {
						dx = 0;
					}

				}

				if (flag && dy < 0) {
					if (w.isFitScreenView() && d.getY() < 0) {
						dy = (int) d.getY();
					} else {
						dy = (int) -(namda + d.getY());
					}
				}
				w.adjustViewPosition(dx, dy);
			}
		}
	}
}
