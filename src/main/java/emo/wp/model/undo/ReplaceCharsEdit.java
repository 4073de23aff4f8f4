/*
 * Swaps characters in place at recorded ranges, with one routine serving both undo and redo.
 * applyChanges writes the stored chars into the text buffers, gathers the text it overwrites into
 * the chars field and negates each range's length change, so every call leaves the data ready to
 * reverse itself.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.TextBuffer;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.wp.model.WPDocument;

/**
 * 替换字符。
 */
public class ReplaceCharsEdit extends EAbstractUndoableEdit {
	private Document2 doc;
	private char[] chars;
	/**
	 * Even slots hold range starts, with one extra final slot as the end of the last range; each
	 * odd slot holds the length change for its range.
	 */
	private long[] offsets;
	
	public ReplaceCharsEdit(Document2 doc, char[] chars, long[] offsets) {
		this.doc = doc;
		this.chars = chars;
		this.offsets = offsets;
	}
	
	private void applyChanges() {
		StringBuffer sb = new StringBuffer();
		char[] _chars = chars;
		long[] _offsets = offsets;
		int idx = (_offsets.length / 2 - 1);
		long basePos = _offsets[0];
		for(int i = 0; i < idx; ++i) {
			long offset = _offsets[i << 1 | 1];
			long oldBegin = _offsets[i << 1];
			long oldEnd = _offsets[(i << 1) + 2];
			ElementCursor start = doc.getLeafPath(oldBegin);
			ElementCursor end = start;
			while(start != null && start.getStartOffset3() < oldEnd) {
				Element2 elem = start.getCurrent();
				long elemBegin = start.getStartOffset3();
				int elemLen = (int) elem.getLength(null);
				long charsPos = Math.max(elemBegin, oldBegin); // 字符串的起点
				// Example: an element spanning 10 to 20 and a range from 15 to 30 give charsPos
				// 15, curCnt 5 and pos 5.
				int curCnt = (int) (Math.min(elemBegin + elemLen, oldEnd) - charsPos); // 待替换数量
				int pos = (int) (charsPos - elemBegin); // 在当前元素内的起点
				TextBuffer textBuffer = (TextBuffer) elem;
				if(curCnt == elemLen) {
					// 若元素已经全部转换，则直接使用原缓冲区
					sb.append(textBuffer.getChars());
				}
				else {
					// 若元素只有部分转换，则截取相关部分
					sb.append(textBuffer.getText(pos, curCnt));
				}
				((TextBuffer) elem).replace(pos, curCnt, _chars, (int) (charsPos - basePos), (int) (curCnt - offset));
				if(offset > 0) {
					doc.removeOffset(charsPos, offset, false);
				}
				else if(offset < 0) {
					doc.insertOffset(charsPos, -offset, false);
				}
				// oldEnd shifts by the change, so later elements are tested against the range end
				// in the new coordinates.
				oldEnd -= offset;
				offset = 0;
				start = start.next();
				if(start != null) {
					end = start;
				}
			}
			ElementCursor.recycle(end);
			if(_offsets[i << 1 | 1] != 0) {
				// 更新替换补偿
				_offsets[i << 1 | 1] = -_offsets[i << 1 | 1];
				for(int j = i + 1; j < idx + 1; ++j) {
					_offsets[j << 1] += _offsets[i << 1 | 1];
				}
			}
		}
		_chars = new char[sb.length()];
		sb.getChars(0, sb.length(), _chars, 0);
		chars = _chars;
		ChangeEvent event = new ChangeEvent(doc, _offsets[0], _offsets[idx << 1] - _offsets[0],
				4,0);
		((WPDocument)doc).fireChangedUpdate(event);
	}

	@Override
	public void die() {
		doc = null;
		chars = null;
		offsets = null;
	}

	@Override
	public boolean redo() {
		super.redo();
        doc.getPM().setTracking(false);
		applyChanges();
		doc.getPM().setTracking(true);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
        doc.getPM().setTracking(false);
		applyChanges();
		doc.getPM().setTracking(true);
		return true;
	}
	
}
