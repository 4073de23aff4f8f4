package com.syrotro.architecture.birdge.callback;

/**
 * A progress indicator that RxBaseObserver and RxSafeObserver show while their stream runs.
 */
public interface ProgressDialog {
    void show();

    void dismiss();
}
