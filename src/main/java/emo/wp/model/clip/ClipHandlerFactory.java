/*
 * Declares a single factory method, make, which returns a ClipItemHandler.
 */
package emo.wp.model.clip;

public interface ClipHandlerFactory {

	public ClipItemHandler make();
}
