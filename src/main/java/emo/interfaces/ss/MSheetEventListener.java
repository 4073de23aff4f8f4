/*
 * Event listener for MSheetEvent; implementations decide what its boolean return means.
 */
package emo.interfaces.ss;

import java.util.EventListener;

public interface MSheetEventListener extends EventListener
{

	boolean onMSheetEvent(MSheetEvent event);
}
