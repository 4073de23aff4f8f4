/*
 * Callback through which each listener receives a BinderEvent and answers with a boolean.
 */
package emo.doors.event;

import java.util.EventListener;

public interface BinderListener extends EventListener
{
	public boolean binderChanged(BinderEvent e);
}
