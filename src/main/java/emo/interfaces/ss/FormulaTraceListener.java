/*
 * Listener contract, extending java.util.EventListener, with a single callback that receives a
 * FormulaTraceEvent.
 */
package emo.interfaces.ss;

import java.util.EventListener;

public interface FormulaTraceListener extends EventListener {

	public void onFormulaTrace(FormulaTraceEvent fte);

}
