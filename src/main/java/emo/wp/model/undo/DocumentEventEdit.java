/*
 * Replays a recorded document change event on undo and redo, on top of the compound edit's own
 * sub-edits. The document, offset, length and event type come from the constructor or from setEvt.
 * Redo fires the same kind of event again, while undo fires the opposite one for types 1 and 2 and
 * the same one for type 4.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import emo.simpletext.model.ChangeEvent;
import emo.wp.model.WPDocument;

/**
 * 撤销/重做时重新发送文档变化事件。
 */
public class DocumentEventEdit extends WPCompoundEdit {
	private static final long serialVersionUID = 6487658790095609356L;
	
	protected Document2 doc;
	private long offset;
	private long length;
	private int evtType;
	
	public DocumentEventEdit() {
	}
	
	public DocumentEventEdit(Document2 doc, long offset, long length, int evtType,
			int oldAttrInfo) {
		this.doc=doc;
		this.offset = offset;
		this.length = length;
		this.evtType = evtType;
	}
	
	/**
	 * 毁灭
	 */
	@Override
	public void die(){
		super.die();
	}
	
	@Override
	public boolean redo() {
		super.redo();
		// The sub-edits are redone first, so listeners see the document after the change; a type
		// other than 1, 2 or 4 fires nothing.
		ChangeEvent evt = new ChangeEvent(doc, offset, length, evtType,0);
		if(evtType==1)
			((WPDocument)doc).fireInsertUpdate(evt);
		else if(evtType==2)
			((WPDocument)doc).fireRemoveUpdate(evt);
		else if(evtType==4){
			((WPDocument)doc).fireChangedUpdate(evt);
		}
		return true;
	}
	
	/**
	 * 保存事件的文档、位置、长度和类型
	 * @param event ChangeEvent
	 */
	public void setEvt(ChangeEvent event) {
		this.doc = event.getDocument();
		this.offset = event.getOffset();
		this.length = event.getLength();
		this.evtType = event.getType();
	}
	
	@Override
	public boolean undo() {
		super.undo();
		// Type 1 is answered with a remove notice and type 2 with an insert notice, both over the
		// same offset and length.
		if(evtType==1){
			ChangeEvent evt;
			evt = new ChangeEvent(doc, offset, length, 2,0);
			((WPDocument)doc).fireRemoveUpdate(evt);
		}else if(evtType==2){
			ChangeEvent evt;
			evt = new ChangeEvent(doc, offset, length, 1,0);
			((WPDocument)doc).fireInsertUpdate(evt);
		}else if(evtType==4){
			ChangeEvent evt;
			evt = new ChangeEvent(doc, offset, length, 4,0);
			((WPDocument)doc).fireChangedUpdate(evt);
		}
		return true;
	}
}
