package emo.system.link.pastelink;

import emo.system.link.ClipItem;

/**
 * 粘贴链接工厂接口。
 * 
 */
public interface LinkFactory {
	
	/**
	 * 将{@link ClipItem}对象转化成{@link RangeLinkable}对象。
	 * @param item 粘贴对象
	 * @param type 链接类型
	 * @return {@link RangeLinkable}对象或者添加了{@link RangeLinkable}类型属性的属性对象
	 */
	public RangeLinkable convertClipItemToLinkObject(ClipItem item, int type);
	
	/**
	 * 将{@link ClipItem}对象转化成{@link DocumentLinkable}对象。
	 * @param item 粘贴对象
	 * @return {@link DocumentLinkable}对象或者添加了{@link DocumentLinkable}类型属性的属性对象
	 */
	public DocumentLinkable convertClipItemToPasteAsLink(ClipItem item);

}
