package app.editor;

import java.util.EventListener;

/**
 * The listener for state change event
 * 
 */
public interface StateChangeListener extends EventListener {

	/**
	 * The event is an untyped Object, so listeners must check its type before casting.
	 */
	public void stateChanged(Object event);
}
