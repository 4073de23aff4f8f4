/*
 * Abstract range with start and end offsets inside a target SimpleTextView.
 */
package emo.simpletext.control;

public abstract class WordRange {
	public WordRange(Object owner) {
	}

    abstract public long getStart();
    abstract public long getEnd();
    abstract public SimpleTextView getTarget();
}
