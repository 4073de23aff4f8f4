package com.vivo.connect.tasks;

/**
 * Stand-in for the phone maker's connection SDK listener of a finished task.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
