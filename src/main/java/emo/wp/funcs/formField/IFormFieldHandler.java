/*
 * Contract for a document-bound form-field handler: it reports its handler type value, releases
 * held resources on dispose, and inserts form fields at a position.
 */
package emo.wp.funcs.formField;

import app.editor.control.DocumentHolder;
import doc.model.api.Document2;

import emo.simpletext.func.field.Field;

public interface IFormFieldHandler extends DocumentHolder {

	/**
	 * 获取处理器类型值
	 */
	public int getHandlerType();
	
	/**
	 * 释放此处理器实例所持有的其他资源
	 */
	@Override
	public void dispose();

	@Override
	public Document2 getDocument();

	/**
	 * 插入窗体域
	 * @param pos
	 */
	public Field insertFormField(long pos,int formType,String defultText,Object data,boolean isSelect);

}
