/*
 * Public entry point that checks the view is not null and wraps it in a ClickObservable. Nothing
 * is registered on the view until the result is subscribed.
 */
package ui.click;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observable;

public final class RxViewClicks {


    @CheckResult
    @NonNull
    public static Observable<Object> clicks(@NonNull View view) {
        Preconditions.checkNotNull(view, "view == null");
        return new ClickObservable(view);
    }
}
