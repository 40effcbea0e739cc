package com.chat.base.base;

import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.SimpleResponseCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Base of the models that call the app server: builds the API services and runs their requests,
 * reporting to the callback on the main thread.
 */
public class WKBaseModel {
    /** The requests started in the current account session. */
    private static CompositeDisposable sessionRequests = new CompositeDisposable();

    @SuppressWarnings("unchecked")
    public static <T> T createService(Class<T> service) {
        return (T) RetrofitClient.getInstance().createService(service);
    }

    /** Drops every request of the ending session: none of them reports to its callback any more. */
    public static synchronized void invalidateAccountSession() {
        sessionRequests.dispose();
        sessionRequests = new CompositeDisposable();
    }

    private static synchronized void track(Disposable disposable) {
        sessionRequests.add(disposable);
    }

    private static synchronized void untrack(Disposable disposable) {
        if (disposable != null) {
            sessionRequests.delete(disposable);
        }
    }

    /** A 401 answer also ends the account session (see BaseObserver). */
    protected void request(Observable observable, SimpleResponseCallback callback) {
        subscribe(observable, callback, true);
    }

    /** Failures, 401 included, only reach the callback. */
    protected void requestWithoutAccountSideEffects(Observable observable, SimpleResponseCallback callback) {
        subscribe(observable, callback, false);
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Observable observable, SimpleResponseCallback callback, boolean handleUnauthorized) {
        final Disposable[] subscription = new Disposable[1];
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> untrack(subscription[0]))
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription[0] = d;
                        track(d);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        callback.onSuccess(o);
                    }

                    @Override
                    protected void onFail(int code, String msg, String errJson) {
                        callback.onFail(code, msg);
                    }

                    @Override
                    protected boolean shouldHandleUnauthorized() {
                        return handleUnauthorized;
                    }
                });
    }
}
