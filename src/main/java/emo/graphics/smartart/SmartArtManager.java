/*
 * A static entry point to SmartArt text handling: it lazily creates one shared SmartArtTextHandler
 * and passes document resets on to that class's static state.
 */
package emo.graphics.smartart;

import doc.model.api.Document2;

public class SmartArtManager {

    private static SmartArtTextHandler instance = null;

    /**
     * 指定文档为当前正在编辑的文档或为空时，清除文本处理句柄保存的状态
     * */
	public static void resetFor(Document2 doc){
    	// The handler keeps its editing state in static fields, so this reset works whether or not
    	// getInstance has ever been called.
    	SmartArtTextHandler.resetFor(doc);
    }

    /**
     * 获取单例的文本处理句柄
     * */
    public static SmartArtTextHandler getInstance() {
		if (instance == null) {
			instance = new SmartArtTextHandler();
		}
		return instance;
	}
}
