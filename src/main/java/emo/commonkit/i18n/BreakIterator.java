/*
 * Wraps a platform java.text.BreakIterator. setText records the text length, and following and
 * preceding check offsets against it so that out-of-range offsets give DONE. The lock is
 * reentrant; callers that share one instance hold it around setText and the iteration that
 * follows.
 */
package emo.commonkit.i18n;

import emo.simpletext.model.ESegment;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Word, sentence and line boundaries by the platform's break rules. Returned offsets count from
 * the start of the text given to setText; DONE (-1) marks the end.
 */
public class BreakIterator implements IBreakIterator {

    public static final int DONE = java.text.BreakIterator.DONE;

    private final java.text.BreakIterator iterator;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Length of the text last set; it is 0 until setText is called.
     */
    private int length;

    protected BreakIterator(java.text.BreakIterator iterator) {
        this.iterator = iterator;
        // Gives the platform iterator empty text at once, so an iterator used before setText
        // agrees with length 0.
        iterator.setText("");
    }

    public static BreakIterator getWordInstance() {
        return new BreakIterator(java.text.BreakIterator.getWordInstance(Locale.getDefault()));
    }

    public static BreakIterator getSentenceInstance() {
        return new BreakIterator(java.text.BreakIterator.getSentenceInstance(Locale.getDefault()));
    }

    public static BreakIterator getLineInstance() {
        return new BreakIterator(java.text.BreakIterator.getLineInstance(Locale.getDefault()));
    }

    @Override
    public void setText(String text) {
        String t = text == null ? "" : text;
        length = t.length();
        iterator.setText(t);
    }

    @Override
    public void setText(ESegment segment, int start) {
        setText(segment == null ? "" : new String(segment.toCharArray()));
        // Moves to the first boundary at or after start: with start 5, following(4) returns 5 when
        // 5 is a boundary. A start of 0 or past the end leaves the position as setText left it.
        if (start > 0 && start <= length) {
            iterator.following(start - 1);
        }
    }

    @Override
    public int first() {
        return iterator.first();
    }

    @Override
    public int last() {
        return iterator.last();
    }

    @Override
    public int next() {
        return iterator.next();
    }

    @Override
    public int previous() {
        return iterator.previous();
    }

    @Override
    public int following(int offset) {
        // Offsets at or past the end give DONE: with length 10, following(10) is DONE. Negative
        // offsets count as 0.
        return offset >= length ? DONE : iterator.following(Math.max(0, offset));
    }

    @Override
    public int preceding(int offset) {
        // Offsets of 0 or less give DONE; offsets past the end are clamped to the length.
        return offset <= 0 ? DONE : iterator.preceding(Math.min(length, offset));
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        // An unlock without a matching lock does nothing rather than throwing; each unlock
        // releases one hold of the reentrant lock.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
