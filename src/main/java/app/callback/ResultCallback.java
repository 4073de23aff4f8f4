/*
 * Declares a plain success-or-fail callback pair that takes no arguments.
 */
package app.callback;

public interface ResultCallback {
    void onSuccess();
    void onFail();
}
