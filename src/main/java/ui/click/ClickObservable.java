/*
 * Turns a view's clicks into an RxJava Observable that emits Notification.INSTANCE for each click.
 * Subscribing installs a disposable as the view's click listener, and disposing clears that
 * listener. Each subscription replaces the view's click listener, so only the latest subscriber
 * receives clicks.
 */
package ui.click;

import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class ClickObservable extends Observable<Object> {
    private final View view;

    ClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        // Off the main thread, Preconditions reports the failure to the observer itself, so the
        // view is left untouched.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }

        ClickDisposable disposable = new ClickDisposable(view, observer);
        // onSubscribe comes before the listener is set, so the observer holds its disposable
        // before any click can reach it.
        observer.onSubscribe(disposable);
        view.setOnClickListener(disposable);
    }

    static final class ClickDisposable extends MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        ClickDisposable(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            // Drops clicks that arrive after disposal but before the listener has been cleared.
            if (!isDisposed()) {
                observer.onNext(Notification.INSTANCE);
            }
        }

        @Override
        protected void onDispose() {
            view.setOnClickListener(null);
        }
    }
}
