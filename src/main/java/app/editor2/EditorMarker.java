package app.editor2;

/**
 * 编辑器标记接口.
 */
public interface EditorMarker {

}
