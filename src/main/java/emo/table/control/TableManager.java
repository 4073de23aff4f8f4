/*
 * Holds the table-editing helpers for one text view, creating the table state, the action
 * controller and the control handler lazily on first request and keeping each one afterwards.
 * dispose drops the view and the helpers so the manager can be released with its view.
 */
package emo.table.control;

import app.table.control.TableActionManager;
import app.table.control.TableEditHost;
import app.table.control.TableEditView;
import app.table.control.TableFactory;
import emo.simpletext.control.SimpleTextView;

public class TableManager implements TableEditHost {
	protected SimpleTextView word;
	private FTTableController tableAction;
	protected TableControlUtilityHandler ftControlUtilityHandler;

	protected FTTableState ftState; // 与当前编辑表格的信息
	protected TableDialogUtilityHandler ftDialogUtilityHandler;

	public TableManager(SimpleTextView word) {
		this.word = word;
	}

	/**
	 * Each helper is released and its reference set to null, so later getters would build fresh
	 * ones.
	 */
	@Override
	public void dispose() {
		word = null;
		if (ftControlUtilityHandler != null) {
			ftControlUtilityHandler.reset();
			ftControlUtilityHandler = null;
		}

		if (ftDialogUtilityHandler != null) {
			ftDialogUtilityHandler.close();
			ftDialogUtilityHandler = null;
		}

		if (ftState != null) {
			ftState.dispose();
			ftState = null;
		}

		if (tableAction != null) {
			tableAction = null;
		}
	}

	public TableEditView getFTState() {
		if (ftState == null) {
			// Created on first use with the view held by this manager.
			ftState = new FTTableState(word);
		}
		return ftState;
	}

	/**
	 * Unlike getFTState, this never creates the state and returns null until it exists.
	 */
	public TableEditView getFTState2() {
		return ftState;
	}

	@Override
	public TableFactory getFtControlUtilityHandler() {
		if (ftControlUtilityHandler == null) {
			ftControlUtilityHandler = new TableControlUtilityHandler();
		}
		return ftControlUtilityHandler;
	}

	@Override
	public TableActionManager getTableActionManager() {
		if (tableAction == null) {
			tableAction = new FTTableController();
		}
		return tableAction;
	}
}
