/*
 * Carries a source, an untyped sheet object and an int id; getSheet casts the sheet to Worksheet
 * and throws ClassCastException for any other type.
 */
package emo.ss.model.event;

import emo.interfaces.ss.Worksheet;

import java.util.EventObject;

public class BookEvent extends EventObject {
	
	private Object sheet;
	private int id;

	public BookEvent(Object source, Object sheet, int id) {
		super(source);
		this.sheet = sheet;
		this.id = id;
	}
	
	public int getID() {
		return id;
	}
	
	public Worksheet getSheet() {
		return (Worksheet) sheet;
	}
}
