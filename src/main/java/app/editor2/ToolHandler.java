/*
 * Declares a tool with an install, uninstall and dispose lifecycle, a type code, mouse position
 * and input info, input attributes, and a factory for EditHandler views.
 */
package app.editor2;

import com.android.java.awt.Point;

import app.editor.EditHandler;
import app.editor.EditorController;
import doc.model.api.AttributeSet2;
import emo.simpletext.control.MouseInputHandler;
import emo.simpletext.control.SimpleTextView;

/**
 * 工具项控制器.
 */
public interface ToolHandler {

    // 安装监听
    void install();
    
    // 卸载监听
    void uninstall();

    // 获取类型
    int getType();

    void setMouseTypeInfo(Point p);
    
    MouseInputHandler getMVInfo();

    void dispose();

    AttributeSet2 getInputAttributes();

    EditHandler creatShapeView(SimpleTextView ewd, EditorController mediator);
    
}
