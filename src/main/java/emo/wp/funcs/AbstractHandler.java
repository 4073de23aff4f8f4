/*
 * Gives the editing handlers a ClipboardListener base whose clipboard, filter and dispose
 * callbacks are empty defaults returning null, 0 or nothing, so a subclass overrides only the
 * operations it supports. Each subclass must report its handler type, and getFlag falls back to -2
 * unless overridden.
 */
package emo.wp.funcs;

import doc.model.api.ClipboardListener;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;

/**
 * 本类用于定义编辑插件中大部分处理类的共同功能及方法。
 *
 */
public abstract class AbstractHandler implements ClipboardListener {

	@Override
	public Document2 getDocument() {

		return null;
	}

	@Override
	public long filter(long startOffset, long endOffset) {
		
		return 0;
	}

	@Override
	public void remove(long startOffset, long endOffset) {
		
	}

	@Override
	public int[][] copy(Document2 doc, long startOffset, long endOffset, DocumentMetadata info) {
		
		return null;
	}

	@Override
	public int[][] cut(Document2 doc, long startOffset,
			long endOffset, DocumentMetadata mte) {
		
		return null;
	}

	@Override
	public void paste(Document2 doc, long startOffset,
			long offset, DocumentMetadata mte) {
		
	}

	/**
	 * Not interface methods; bracketing a run of copies or pastes with this pair has no effect
	 * unless a subclass overrides them.
	 */
	public void batchCopyPasteStart() {
		
	}

	public void batchCopyPasteEnd() {
		
	}

	@Override
	public void dispose() {
		
	}

	
	/**
	 * 获取处理类的类型。
	 * @return
	 */
	public abstract int getHandlerType();
	
	/**
	 * 获取 处理类默认的 Flag ，即如果外界没有指定，处理类执行操作时应使用的值。
	 * @return
	 */
	public int getFlag(){
		
		return -2;
	}
}
