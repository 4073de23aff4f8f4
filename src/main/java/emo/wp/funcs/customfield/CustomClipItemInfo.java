/*
 * Holds a Bookmark of custom field objects as clipboard content. It reports type 5, answers false
 * to every isType query, returns null content and ignores operateContent, so the bookmark is
 * reached only through its getter and setter.
 */
package emo.wp.funcs.customfield;

import app.content.ContentHolder;

import emo.wp.funcs.bookmark.Bookmark;

public class CustomClipItemInfo implements ContentHolder {
	
	private Bookmark customFieldObjects;
	
	@Override
	public int getType() {
		return 5;
	}

	@Override
	public Object getContent(int type, Object... params) {
		return null;
	}

	@Override
	public void operateContent(int type, Object... params) {
	}

	@Override
	public boolean isType(int type) {

		return false;
	}

	/**
	 * 内部保存的自定义域域集合
	 */
	public Bookmark getCustomFieldObjects() {
		return customFieldObjects;
	}

	/**
	 * 设置内部保存的自定义域域集合
	 */
	public void setCustomFieldObjects(Bookmark customFieldObjects) {
		this.customFieldObjects = customFieldObjects;
	}
}
