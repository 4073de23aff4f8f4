/*
 * Keeps one app-wide sorted word set, stored as a MainApp service so that every caller shares it.
 * It is created on first use with WordOrder's default comparator. addWord rejects empty strings,
 * and returns false for a word the set already holds under that ordering.
 */
package app.util;

import app.util.WordOrder;

import emo.main.MainApp;

import java.util.TreeSet;

public class WordRegistry {

	private WordRegistry(){}

	public static boolean addWord(String value) {
		if (value.length() == 0) {
			return false;
		}

		return getWordSet().add(value);
	}

	public static java.util.TreeSet getWordSet() {
		Object o = MainApp.getInstance().getService(WordRegistry.class);
		TreeSet tree;
		if (o != null) {
			tree = (TreeSet) o;
		} else {
			tree = new TreeSet(WordOrder.getDefault());
			MainApp.getInstance().registerService(WordRegistry.class, tree);
		}
		return tree;
	}

}
