package app.editor.control;

import emo.simpletext.control.SimpleTextView;

/**
 * 视图提供接口.
 */
public interface WordProvider {

    /** 获取视图 */
    SimpleTextView getWord();
    
}
