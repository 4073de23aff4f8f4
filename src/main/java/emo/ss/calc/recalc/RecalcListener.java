package emo.ss.calc.recalc;

import java.util.EventListener;

/**
 * 重算接口
 *
 */
public interface RecalcListener extends EventListener {

}
