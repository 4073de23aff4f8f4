/*
 * Declares a single callback, action, taking an untyped Object.
 */
package emo.interfaces.ss;

/**
 * 动作处理者
 *
 */
public interface ActionHandler {
    
    public void action(Object obj);

}
