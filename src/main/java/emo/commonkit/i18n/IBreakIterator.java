package emo.commonkit.i18n;

import emo.simpletext.model.ESegment;

/**
 * Boundaries of words, sentences or line breaks in a text. Shared instances are guarded with
 * lock and unlock.
 */
public interface IBreakIterator {

    void setText(String text);

    /** The segment's characters; offsets are counted from the segment start. */
    void setText(ESegment segment, int start);

    int first();

    int last();

    int next();

    int previous();

    int following(int offset);

    int preceding(int offset);

    void lock();

    void unlock();
}
