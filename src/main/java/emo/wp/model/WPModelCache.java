package emo.wp.model;

/**
 * The text model's static caches, dropped when the editors release their resources
 * (WordProcessor.releaseResources): the break iterators that the case changes of TextUtils2 make
 * once and keep with the last text they were given.
 */
public final class WPModelCache {

    private WPModelCache() {
    }

    public static void clear() {
        TextUtils2.sentenceIterator = null;
        TextUtils2.wordIterator = null;
    }
}
