/*
 * Keeps a queue of active SessionInfo records and an idle pool of reset records, each capped by
 * maxSessions (1 unless the private constructor sets it). addSession appends to the tail, while
 * pollSession, peekSession and recycleSession work from the head. recycleSession clears the head
 * record and moves it to the idle pool, where takeFromPool hands it out again. Each list is
 * guarded by locking on the list itself. sessionCount and poolCount mirror the list sizes, so the
 * capacity checks need no size() call.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public final class SessionManagerImpl implements SessionManager {

    private static String TAG = "SessionManager";
    /**
     * Guarded by its own monitor. poolCount tracks its size and never exceeds maxSessions, because
     * recycleSession checks the count before offering.
     */
    private LinkedList<SessionInfo> idlePool = new LinkedList<>();
    private LinkedList<SessionInfo> sessions = new LinkedList<>();
    private int maxSessions = 1;

    /**
     * Changed only while holding the sessions lock, so it stays equal to sessions.size().
     */
    private int sessionCount = 0;
    private int poolCount = 0;

    public static final  int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    public SessionManagerImpl() {
    }

    private SessionManagerImpl(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    @Override
    public final int getSessionCount() {
        synchronized (sessions) {
            return sessionCount;
        }
    }

    @Override
    public final int addSession(SessionInfo sessionInfo) {
        synchronized (sessions) {
            // With the default maxSessions of 1, a second add while one session is queued is
            // rejected and the queue is left unchanged.
            if (sessionCount >= maxSessions) {
                // no room for another session
                return -1002;
            }
            sessions.offer(sessionInfo);
            sessionCount++;
            LogUtil.d(TAG, "addSession  mSessionCount | " + sessionCount);
        }
        return 0;
    }

    @Override
    public final boolean isFull() {
        synchronized (sessions) {
            return sessionCount >= maxSessions;
        }
    }

    @Override
    public final SessionInfo takeFromPool() {
        synchronized (idlePool) {
            SessionInfo sessionInfo = null;
            // Checking poolCount first means an empty pool returns null without touching the list.
            if (poolCount > 0) {
                poolCount--;
                sessionInfo = idlePool.poll();
            }
            return sessionInfo;
        }
    }

    @Override
    public final SessionInfo pollSession() {
        synchronized (sessions) {
            SessionInfo sessionInfo = sessions.poll();
            if (sessionInfo != null) {
                sessionCount--;
            }
            return sessionInfo;
        }
    }

    @Override
    public final void clear() {
        synchronized (sessions) {
            sessions.clear();
            sessionCount = 0;
        }

        // The two locks are taken one after the other rather than nested, the same order
        // recycleSession uses.
        synchronized (idlePool) {
            idlePool.clear();
            poolCount = 0;
        }
    }

    @Override
    public final SessionInfo peekSession() {
        synchronized (sessions) {
            return sessions.peek();
        }
    }

    @Override
    public final void recycleSession() {
        SessionInfo sessionInfo;
        // The record is removed from the queue before its fields are reset, so it is no longer
        // reachable through the active queue while being cleared.
        synchronized (sessions) {
            sessionInfo = sessions.poll();
            if (sessionInfo != null) {
                sessionInfo.mStatus = 3;
                sessionInfo.mErrorCode = 0;
                sessionInfo.mAudioProgress = 0;
                sessionInfo.mAudioDuration = 0;
                sessionInfo.mWordOffset = 0;
                sessionInfo.mWordCount = 0;
                sessionInfo.mText = null;
                sessionCount--;
            }
        }

        // the reset session goes back to the idle pool for reuse
        synchronized (idlePool) {
            // If the pool already holds maxSessions records, the reset record is dropped instead
            // of pooled.
            if (sessionInfo != null && poolCount < maxSessions) {
                if (idlePool.offer(sessionInfo)) {
                    poolCount++;
                }
            }
        }
    }

    @Override
    public final boolean hasSessions() {
        synchronized (sessions) {
            return sessions.size() > 0;
        }
    }

    @Override
    public final List<SessionInfo> getSessions() {
        return sessions;
    }
}
