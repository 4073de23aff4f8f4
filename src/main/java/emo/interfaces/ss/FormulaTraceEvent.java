/*
 * Event with only a source, adding no data beyond EventObject.
 */
package emo.interfaces.ss;

import java.util.EventObject;

/**
 * 公式追踪事件
 *
 */
public class FormulaTraceEvent extends EventObject {
    
    public FormulaTraceEvent(Object source){
        super(source);
    }
}
