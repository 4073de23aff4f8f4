package com.vivo.connect.tasks;

/**
 * Stand-in for the phone maker's connection SDK listener of a successful task.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
