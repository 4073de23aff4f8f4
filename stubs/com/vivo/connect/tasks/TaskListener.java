package com.vivo.connect.tasks;

/**
 * Stand-in for the phone maker's connection SDK internal listener of a task: told when it
 * finishes, and cancelled when it is no longer wanted.
 */
public interface TaskListener<TResult> {

    void onComplete(Task<TResult> task);

    void cancel();
}
