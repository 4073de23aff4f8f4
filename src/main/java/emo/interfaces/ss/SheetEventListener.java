/*
 * Event listener with one callback that takes a SheetEvent and returns nothing.
 */
package emo.interfaces.ss;

import java.util.EventListener;

public interface SheetEventListener extends EventListener
{

	void onSheetEvent(SheetEvent event);
}
