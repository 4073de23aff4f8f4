package emo.table.control;

/**
 * TableManager.dispose calls close before dropping its reference.
 */
public class TableDialogUtilityHandler   {
	public void close() {
		// always fails with a NullPointerException
		throw null;
	}
}
