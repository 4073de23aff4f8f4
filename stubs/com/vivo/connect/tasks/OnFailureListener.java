package com.vivo.connect.tasks;

/**
 * Stand-in for the phone maker's connection SDK listener of a failed task.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
