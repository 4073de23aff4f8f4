/*
 * Contract for a capacity-limited queue of SessionInfo records, plus a pool where recycled records
 * wait for reuse.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session;

import java.util.List;

public interface SessionManager {
    int getSessionCount();

    int addSession(SessionInfo sessionInfo);

    boolean isFull();

    SessionInfo takeFromPool();

    SessionInfo pollSession();

    void clear();

    SessionInfo peekSession();

    void recycleSession();

    boolean hasSessions();

    List<SessionInfo> getSessions();
}
