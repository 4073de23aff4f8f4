/*
 * Declares zoom control for a SimpleTextView: reading and setting ViewZoomSetting data, parsing a
 * zoom string into a short, text box zoom, and reacting to window size and shown-page changes.
 */
package app.editor.control;

import app.editor2.TextObjectEditor;
import app.solid.ViewZoomSetting;
import emo.simpletext.control.SimpleTextView;

/**
 * 视图比例控制接口.
 */
public interface ZoomController {

    /**
     * Interface fields are implicitly public static final, so all implementers share this one
     * instance.
     */
    ViewZoomSetting FIT_ZOOM_DATA = new ViewZoomSetting((short) 100, (byte) 0,
            (byte) 1, (byte) 1, 25);

    /**
     * Differs from FIT_ZOOM_DATA only in its last three constructor arguments.
     */
    ViewZoomSetting DEFAULT_ZOOM_DATA = new ViewZoomSetting((short) 100,
            (byte) 0, (byte) -30,
            (byte) -30, 0);

    /**
     * 获取当前视图缩放比例.
     * 
     * @see #setCurrentViewZoomData(SimpleTextView, ViewZoomSetting)
     * @return 当前视图缩放比例
     */
    ViewZoomSetting getCurrentViewZoomData(SimpleTextView ewd);
    
    void setCurrentViewZoomData(SimpleTextView ewd, ViewZoomSetting vzd);
    
    /**
     * 取当前文档的显示比例.
     * @return 当前文档的显示比例
     */
    float getCurrentViweZoom(SimpleTextView view);
    
    /**
     * 设置当前文档的显示数据.
     */
    void setCurrentViewZoomData(SimpleTextView view, ViewZoomSetting zvd, boolean modifyDocument);
    
    void setTextBoxZoomData(SimpleTextView TView, TextObjectEditor textEditor, ViewZoomSetting zvd);
    
    short parseString(SimpleTextView view, String zoom, ViewZoomSetting zvd0);

    /**
     * 设置当前文档的显示比例.
     * 
     * @param zoom 按%给出的显示比例
     */
    short setZoomData(SimpleTextView view, String zoom);
    
    /**
     * Like the two-argument setZoomData, plus a modifyDocument flag as in the three-argument
     * setCurrentViewZoomData.
     */
    short setZoomData(SimpleTextView view, String zoom, boolean modifyDocument);

    int getShowPageIndex();

    void windowSizeChanged(SimpleTextView view);

    int showPageChanged(SimpleTextView view, int maxShowPage);

}
