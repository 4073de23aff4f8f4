/*
 * Kinds of drag content; they select the clip MIME type and shadow.
 */
package emo.main.drag;

/**
 * 拖拽的类型
 */
public enum DragType {
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    HTML,
    UNDEFINED,
}
