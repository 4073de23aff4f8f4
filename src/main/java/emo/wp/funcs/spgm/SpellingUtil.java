/*
 * Turns the platform spell checker's answer for one sentence into a trimmed int array of (start,
 * length, level) triples. checkSpelling and checkGrammar both go through the class-synchronized
 * check. check reuses or opens one shared session through getSession, sends the sentence tagged
 * with a fresh sequence number, and blocks on the shared Answer listener. Answer releases the
 * waiter only for a reply carrying that number, so a late reply to an earlier, timed-out request
 * cannot stand in for the current one. The spans that are kept are sorted by start, and any span
 * overlapping an earlier one is dropped before the array is cut to size.
 */
package emo.wp.funcs.spgm;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import emo.commonkit.spell.ignore.SpellIgnoreList;
import emo.main.MainTool;
import emo.main.OfficeBaseApplication;

/**
 * The checking tools of EngSpGmChecker, on the platform's spell checker service
 * (android.view.textservice) for English: a sentence in, its errors out as triples of (start in
 * the sentence, length, level 1), in text order; null when the sentence has no error or no spell
 * checker service is available. Words of SpellIgnoreList are no spelling errors.
 * <p>
 * The service answers asynchronously; the checker's thread waits for the answer (at most
 * TIMEOUT_MS). The session is opened on a thread of its own with a Looper, as older platforms
 * deliver the answers on the Looper of the thread that opened the session.
 */
public final class SpellingUtil {

    /**
     * Used by both waits: for the session to open and for each answer to arrive.
     */
    private static final long TIMEOUT_MS = 2000;

    /**
     * Started the first time a session must be opened, and kept so that later reopenings post to
     * the same Looper.
     */
    private static HandlerThread sessionThread;
    /**
     * Reused while it reports connected; replaced when it is null or disconnected.
     */
    private static SpellCheckerSession session;
    /**
     * One listener for the session and every request; its fields are guarded by its own monitor.
     */
    private static final Answer answer = new Answer();

    private SpellingUtil() {
    }

    /** The misspelled words of the sentence. */
    public static int[] checkSpelling(String sentence) {
        return check(sentence, false);
    }

    /** The grammar errors of the sentence (reported by the service from API 31 on). */
    public static int[] checkGrammar(String sentence) {
        return check(sentence, true);
    }

    /**
     * Synchronized on the class so only one request is in flight: answer holds a single latch and
     * result, and a concurrent caller's reset would overwrite them under the first.
     */
    private static synchronized int[] check(String sentence, boolean grammar) {
        // A blank or whitespace-only sentence returns null without contacting the service.
        if (sentence == null || sentence.trim().length() == 0) {
            return null;
        }
        SpellCheckerSession s = getSession();
        if (s == null) {
            return null;
        }
        // reset must run before the request: it makes a fresh latch and increments the sequence
        // that the TextInfo below carries and isCurrent compares.
        answer.reset();
        // The TextInfo gets cookie 0 and the current sequence; the 1 asks for at most one
        // suggestion per span, and only the attributes are read.
        s.getSentenceSuggestions(new TextInfo[]{new TextInfo(sentence, 0, answer.sequence)}, 1);
        // Null on timeout, on interruption, or when the service delivered null.
        SentenceSuggestionsInfo[] results = answer.await();
        if (results == null) {
            return null;
        }
        List<int[]> errors = new ArrayList<int[]>();
        for (SentenceSuggestionsInfo info : results) {
            if (info == null) {
                continue;
            }
            for (int i = 0; i < info.getSuggestionsCount(); i++) {
                SuggestionsInfo si = info.getSuggestionsInfoAt(i);
                int offset = info.getOffsetAt(i);
                int length = info.getLengthAt(i);
                // Spans reaching past the sentence are skipped, which also protects the substring
                // below; e.g. offset 5, length 4 on a 7-char sentence gives 9 > 7.
                if (si == null || length <= 0 || offset < 0 || offset + length > sentence.length()) {
                    continue;
                }
                int attrs = si.getSuggestionsAttributes();
                // The grammar attribute exists only from API 31, so on older platforms
                // grammarError stays false and checkGrammar finds nothing.
                boolean grammarError = Build.VERSION.SDK_INT >= 31
                        && (attrs & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_GRAMMAR_ERROR) != 0;
                boolean typo = (attrs & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO) != 0;
                // The ignore list is consulted in spelling mode only, on the exact span the
                // service reported.
                if (!grammar && typo && SpellIgnoreList.isIgnored(sentence.substring(offset, offset + length))) {
                    continue;
                }
                // The ternary binds looser than &&: grammar mode keeps grammar spans, spelling
                // mode keeps typos not also flagged as grammar, so a span carrying both flags
                // counts only as grammar.
                if (grammar ? grammarError : typo && !grammarError) {
                    errors.add(new int[]{offset, length, 1});
                }
            }
        }
        // Sorting by start lets the loop below drop overlaps in one pass; starts are non-negative
        // and bounded by the sentence length, so the subtraction cannot overflow.
        Collections.sort(errors, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
        int[] out = new int[errors.size() * 3];
        int n = 0;
        int end = 0;
        for (int[] e : errors) {
            // A span starting before the end of the last kept one is skipped; e.g. kept (3, 5)
            // ends at 8, so (6, 2) is dropped and (8, 1) is kept.
            if (e[0] < end) {
                continue;
            }
            out[n++] = e[0];
            out[n++] = e[1];
            out[n++] = e[2];
            end = e[0] + e[1];
        }
        // No surviving span gives null, matching the no-error case.
        if (n == 0) {
            return null;
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static SpellCheckerSession getSession() {
        if (session != null && !session.isSessionDisconnected()) {
            return session;
        }
        Context context = OfficeBaseApplication.INSTANCE != null ? OfficeBaseApplication.INSTANCE
                : MainTool.getContext();
        if (context == null) {
            return null;
        }
        final TextServicesManager manager =
                (TextServicesManager) context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        if (manager == null) {
            return null;
        }
        if (sessionThread == null) {
            sessionThread = new HandlerThread("spell checker session");
            sessionThread.start();
        }
        // The one-slot array and the latch hand the session from the posted runnable back to this
        // thread.
        final SpellCheckerSession[] opened = new SpellCheckerSession[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The session is opened on the HandlerThread so that its Looper, not the caller's,
        // receives the callbacks.
        new Handler(sessionThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // No extra bundle, the English locale, and false so that the user's spell
                    // checker language setting does not override the locale; the call may return
                    // null when no checker is available.
                    opened[0] = manager.newSpellCheckerSession(null, Locale.ENGLISH, answer, false);
                } finally {
                    // Counted down in finally so the waiting thread is released even if opening
                    // throws.
                    done.countDown();
                }
            }
        });
        try {
            // After a timeout opened[0] may still be null; session then stays null and the next
            // check tries again.
            done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        }
        session = opened[0];
        return session;
    }

    /** Receives the service's answer for the waiting checker thread. */
    private static final class Answer implements SpellCheckerSession.SpellCheckerSessionListener {
        /**
         * Replaced on every reset, so each request waits on its own latch.
         */
        private CountDownLatch latch;
        private SentenceSuggestionsInfo[] results;
        /**
         * Incremented per request; replies carrying any other number are ignored.
         */
        private int sequence;

        synchronized void reset() {
            latch = new CountDownLatch(1);
            results = null;
            sequence++;
        }

        /**
         * A null reply counts as current so it still releases the waiter; a single SuggestionsInfo
         * with another sequence marks the whole reply stale.
         */
        private boolean isCurrent(SentenceSuggestionsInfo[] infos) {
            if (infos == null) {
                return true;
            }
            for (SentenceSuggestionsInfo info : infos) {
                if (info == null) {
                    continue;
                }
                for (int i = 0; i < info.getSuggestionsCount(); i++) {
                    SuggestionsInfo si = info.getSuggestionsInfoAt(i);
                    if (si != null && si.getSequence() != sequence) {
                        return false;
                    }
                }
            }
            return true;
        }

        SentenceSuggestionsInfo[] await() {
            CountDownLatch l;
            // The latch is read under the lock but awaited outside it, so
            // onGetSentenceSuggestions, which synchronizes on this, can run during the wait.
            synchronized (this) {
                l = latch;
            }
            try {
                // On timeout, null is returned and results is not read.
                if (!l.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    return null;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            synchronized (this) {
                return results;
            }
        }

        /**
         * Only sentence requests are sent, so the word-level callback has nothing to do.
         */
        @Override
        public void onGetSuggestions(SuggestionsInfo[] suggestionsInfos) {
        }

        @Override
        public synchronized void onGetSentenceSuggestions(SentenceSuggestionsInfo[] sentenceSuggestionsInfos) {
            // A stale reply leaves the latch closed; the waiter keeps waiting for the current
            // reply or times out.
            if (!isCurrent(sentenceSuggestionsInfos)) {
                return;
            }
            results = sentenceSuggestionsInfos;
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
