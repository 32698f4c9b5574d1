/*
 * Base fragment that routes background tasks, server requests and event-bus subscriptions through
 * one lazily created presenter, shows a shared loading dialog and alerts, and reports page views.
 * The many request and task methods are aliases that end in subscribeObservable,
 * subscribeObservableUi, subscribeResponse or subscribeTask, each falling back to handleError when
 * no error action is given. The presenter is released and detached when the view is destroyed,
 * while the loading dialog lasts until the fragment itself is destroyed.
 */
package com.dorsario.component.base;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.BusEvent;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.component.R;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BaseFragment extends Fragment {
    private static final boolean DEBUG = AppContextHolder.isDebug();

    private ApiPresenter presenter;
    private ToastUtils loadingDialog;
    private AlertDialog alertDialog;

    private final Map<String, String> extras = new HashMap<>();
    /**
     * Static staging map: whatever is put here before a fragment is constructed becomes that
     * fragment's extras.
     */
    public static final Map<String, String> pendingExtras = new HashMap<>();

    public BaseFragment() {
        super();
        // The copy happens in the constructor, so extras must be staged before the fragment is
        // instantiated; the map is then cleared so the next fragment starts empty.
        extras.putAll(pendingExtras);
        pendingExtras.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name is resolved on each call, so a title bar title set after creation is
        // picked up.
        Analytics.trackPage(getActivity(), getPageName(), extras);
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics.trackPage(getActivity(), getPageName(), extras);
    }

    @Override
    public void onDestroyView() {
        // Presenter work ends with the view, before super tears the view down.
        releasePresenter();
        detachPresenter();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) com.dorsario.baselib.util.Logger.d("BaseFragment","==== onDestroy: " + this.getClass().getSimpleName());
        if (loadingDialog != null) {
            loadingDialog.finish();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    public void showWaiting() {
        showLoading(getText(R.string.common_waiting));
    }

    public void showLoading(CharSequence text) {
        // One dialog is created on first use and reused for every later show call.
        if (loadingDialog == null) {
            loadingDialog = new ToastUtils(getActivity());
        }
        // The dialog is shown with a cancel callback that releases the presenter.
        loadingDialog.show(text, true, this::onLoadingCancelled);
    }

    private void onLoadingCancelled(DialogInterface dialog) {
        releasePresenter();
    }

    public void showLoadingCancelable(CharSequence text, DialogInterface.OnCancelListener listener) {
        if (loadingDialog == null) {
            loadingDialog = new ToastUtils(getActivity());
        }
        // A null listener passes false, which showLoadingNoCancel relies on for a dialog that
        // cannot be cancelled.
        loadingDialog.show(text, listener != null, listener);
    }

    /**
     * showProgress, showWaitingProgress and the dismiss and hide variants below are other names
     * for showWaiting, showLoading and hideLoading.
     */
    public void showProgress() {
        showWaiting();
    }

    public void showProgress(CharSequence text) {
        showLoading(text);
    }

    public void showWaitingProgress(CharSequence text) {
        showLoading(text);
    }

    /**
     * The waiting dialog without a way to cancel it.
     */
    public void showLoadingNoCancel() {
        showLoadingCancelable(getText(R.string.common_waiting), null);
    }

    public void dismissProgress() {
        hideLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void dismissWaitingProgress() {
        hideLoading();
    }

    public void hideLoading() {
        // Does nothing if no dialog was ever shown; the dialog object is kept for reuse.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void releasePresenter() {
        if (presenter != null) {
            presenter.release();
        }
    }

    protected ApiPresenter getPresenter() {
        // Created on first use; every subscribe helper and event subscription shares this one
        // presenter.
        if (presenter == null) {
            presenter = new ApiPresenter();
        }
        return presenter;
    }

    public <T> Subscription subscribeTask(TaskCallable<T>callable, Action1<? super T> onNext, Action1<Throwable> onError) {
        Observable<T> ob = RequestHelper.toObservable(callable);
        // A null onError becomes handleError here, as in the helpers below.
        return getPresenter()
                .subscribe(ob, onNext, onError == null ? this::handleError : onError);
    }

    public <T> Subscription subscribeObservable(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return getPresenter()
                .subscribe(ob, onNext, onError == null ? this::handleError : onError);
    }

    /**
     * Differs from subscribeObservable only in calling the presenter's subscribeUi.
     */
    public <T> Subscription subscribeObservableUi(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return getPresenter()
                .subscribeUi(ob, onNext, onError == null ? this::handleError : onError);
    }

    public <T> Subscription subscribeResponse(Observable<ApiResponse<T>> ob, Action1<? super T> onNext) {
        return subscribeResponse(ob,  onNext, null);
    }

    public <T> Subscription subscribeResponse(Observable<ApiResponse<T>> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return getPresenter()
                .subscribeResponse(ob, onNext, onError == null ? this::handleError : onError);
    }

    /**
     * Runs a server request: each ApiResponse is unwrapped to its data, and a failed one reaches
     * onError as a TaskException. Items that are not ApiResponses pass through as they are. A
     * null onError falls back to handleError.
     */
    @SuppressWarnings("unchecked")
    public <T> Subscription sendRequest(Observable<ApiResponse<T>> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        // The stream is treated as raw objects so items that are not ApiResponse, such as those
        // arriving through the subscribe overloads, pass through unchanged, while each ApiResponse
        // is expanded by ApiPresenter.toObservable.
        Observable<T> data = ((Observable<Object>) (Observable<?>) ob)
                .flatMap(item -> item instanceof ApiResponse
                        ? (Observable<T>) ApiPresenter.toObservable((ApiResponse) item)
                        : Observable.just((T) item));
        return subscribeObservable(data, onNext, onError);
    }

    public <T> Subscription sendRequest(Observable<ApiResponse<T>> ob, Action1<? super T> onNext) {
        return sendRequest(ob, onNext, null);
    }

    public <T> Subscription sendRequestHandlingError(Observable<ApiResponse<T>> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return sendRequest(ob, onNext, onError);
    }

    protected void unsubscribe(Subscription subscription) {
        unsubscribeEvent(subscription);
    }

    /**
     * Same as sendRequest: a server reply reaches onNext as its data and a failed one reaches
     * onError with the server's message; other items pass through.
     */
    @SuppressWarnings("unchecked")
    public <T> Subscription subscribe(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        // The raw cast lets any observable reach sendRequest; a plain value of type T is emitted
        // as it is.
        return sendRequest((Observable) ob, onNext, onError);
    }

    public <T> Subscription subscribe(Observable<T> ob, Action1<? super T> onNext) {
        return subscribe(ob, onNext, null);
    }

    public <T> Subscription subscribeWithError(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return subscribe(ob, onNext, onError);
    }

    public <T> Subscription subscribeRequest(Observable<T> ob, Action1<? super T> onNext, Action1<Throwable> onError) {
        return subscribe(ob, onNext, onError);
    }

    public <T> Subscription request(Observable<T> ob, Action1<? super T> onNext) {
        return subscribe(ob, onNext, null);
    }

    /**
     * Runs callable off the main thread and delivers its result; same as subscribeTask.
     */
    public <T> Subscription runAsync(Callable<? extends T> callable, Action1<? super T> onNext, Action1<Throwable> onError) {
        // RequestHelper turns the callable into an observable, which then takes the same presenter
        // path as any other observable.
        Observable<T> ob = RequestHelper.fromCallable(callable);
        return subscribeObservable(ob, onNext, onError);
    }

    public <T> Subscription runInBackground(Callable<? extends T> callable, Action1<? super T> onNext, Action1<Throwable> onError) {
        return runAsync(callable, onNext, onError);
    }

    public <T> Subscription executeAsync(Callable<? extends T> callable, Action1<? super T> onNext, Action1<Throwable> onError) {
        return runAsync(callable, onNext, onError);
    }

    public <T> Subscription runTask(Callable<? extends T> callable, Action1<? super T> onNext, Action1<Throwable> onError) {
        return runAsync(callable, onNext, onError);
    }

    protected <E extends BusEvent> Subscription subscribe(Class<E> eventType, Action1<? super E> onNext) {
        return subscribeEvent(eventType, onNext);
    }

    protected <E extends BusEvent> Subscription registerEvent(Class<E> eventType, Action1<? super E> onNext) {
        return subscribeEvent(eventType, onNext);
    }

    protected <E extends BusEvent> Subscription registerEventBus(Class<E> eventType, Action1<? super E> onNext) {
        return subscribeEvent(eventType, onNext);
    }

    protected <E extends BusEvent> Subscription subscribeEvent(Class<E> eventType, Action1<? super E> onNext)
    {
        // Bus events are delivered on the main thread, so handlers may touch views.
        return getPresenter().subscribeEvent(eventType, onNext, AndroidSchedulers.mainThread());
    }

    protected void unsubscribeEvent(Subscription e) {
        // Both unsubscribe and unsubscribeEvent go through the presenter, creating one if none
        // exists yet.
        getPresenter().unsubscribe(e);
    }

    public void handleError(Throwable error) {
        // An open loading dialog is hidden before the error is shown.
        hideLoading();
        ToastUtils.showError(error, getActivity());
    }

    public AppTitleBar getTitleBar(){
        // Returns null unless the host activity is a TitleBarFragmentActivity.
        return getActivity() instanceof TitleBarFragmentActivity ?
                ((TitleBarFragmentActivity)getActivity()).getTitleBar() : null;
    }

    private void detachPresenter() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * By default a key press is not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected String getPageNameOverride() {
        return null;
    }

    private String getPageName() {
        // Name priority is the subclass override, then a non-empty title bar title, then the
        // class's simple name; with no override and the title Orders, the page is reported as
        // Orders.
        String pageName = getPageNameOverride();
        if (TextUtils.isEmpty(pageName)) {
            if (getTitleBar() != null && !TextUtils.isEmpty(getTitleBar().getTitle())) {
                pageName = getTitleBar().getTitle().toString();
            } else {
                pageName = this.getClass().getSimpleName();
            }
        }
        return pageName;
    }

    protected void showAlert(String message) {
        // Only one alert is tracked, so a visible earlier one is dismissed first.
        dismissAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_default);
        builder.setMessage(message);
        // With a null listener the button only closes the dialog.
        builder.setPositiveButton("OK", null);

        alertDialog = builder.show();
    }

    protected void showAlert(String message, DialogInterface.OnClickListener listener) {
        showAlertWithListener(message, listener);
    }

    protected void showAlertWithListener(String message, DialogInterface.OnClickListener listener) {
        dismissAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_default);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);

        alertDialog = builder.show();
    }

    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    protected void showSnackbar(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded so that EasyPermissions callbacks on this fragment fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
