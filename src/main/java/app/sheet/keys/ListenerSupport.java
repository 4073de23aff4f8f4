/*
 * Keeps SheetActionListener registrations in an EventListenerList and passes change and
 * stop-editing notifications on to each one. Every walk reads the listener array as (type,
 * listener) pairs, starting from the last pair.
 */
package app.sheet.keys;

import com.cydetia.swing.event.EventListenerList;

import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.SheetActionListener;

public abstract class ListenerSupport implements CellEditorHost
{
	protected EventListenerList listeners = new EventListenerList();

	@Override
	public void addEditListener(SheetActionListener sheetActionListener)
	{
		this.listeners.add(SheetActionListener.class, sheetActionListener);
	}

	public void notifyChanged()
	{
		Object[] listeners = this.listeners.getListenerList();
		// Starting at length - 2 and stepping by 2 visits the type slot of each pair; the listener
		// sits just after it.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == SheetActionListener.class)
			{
				((SheetActionListener) listeners[i + 1]).onChanged();
			}
		}
	}

	/**
	 * The same args array goes unchanged to every listener's stopCellEditing.
	 */
	public void notifyChangedWith(Object ... args)
	{
		Object[] listeners = this.listeners.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == SheetActionListener.class)
			{
				((SheetActionListener) listeners[i + 1]).stopCellEditing(args);
			}
		}
	}

	@Override
	public void dispose()
	{
		// Each registered listener is removed from the list before the list itself is dropped;
		// after this, listeners is null.
		if (this.listeners != null)
		{
			Object[] listeners = this.listeners.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
				if (listeners[i] == SheetActionListener.class)
				{
					this.listeners.remove(SheetActionListener.class, (SheetActionListener) listeners[i + 1]);
					listeners[i + 1] = null;
				}
			}
		}
		this.listeners = null;
	}

	@Override
	public void removeEditListener(SheetActionListener sheetActionListener)
	{
		this.listeners.remove(SheetActionListener.class, sheetActionListener);
	}
}
