package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.util.LogUtils;

/**
 * This interceptor extends EKMApiCallback for default callback interface. It can be used as the default callback before
 * calling other EKMApis, and thereafter you can easily add callback user what to do for success case and fail case in
 * your customized callback. You can also derived your customized callback from this interceptor.
 * @param <T> The result type.
 */
public abstract class EKMApiCallbackInterceptor<T> extends EKMApiCallback<T> {
    private static final String TAG = EKMApiCallbackInterceptor.class.getSimpleName();

    EKMApiCallback<T> mOriginalCallback;

    public EKMApiCallbackInterceptor(EKMApiCallback<T> originalCallback) {
        mOriginalCallback = originalCallback;
    }

    /**
     * The onSuccess and onFail entry points are final, so subclasses customise the intercept
     * methods instead and every event passes through them.
     */
    @Override
    public final void onSuccess(T object) {
        interceptOnSuccess(object);
    }

    @Override
    public final void onSuccess(T object, boolean isCacheCallback) {
        // Cached results are routed separately so that a subclass can drop them or treat them
        // differently from fresh ones.
        if (isCacheCallback) {
            interceptCacheCallbackOnSuccess(object);
        } else {
            interceptOnSuccess(object);
        }
    }

    @Override
    public final void onFail(Response response) {
        interceptOnFail(response);
    }

    /**
     * This function intercepts the onSuccess with fresh successful callback.
     * @param object The resulting object when successful.
     */
    public void interceptOnSuccess(T object) {
        LogUtils.v(TAG, "interceptOnSuccess");
        // With no original callback, events are only logged and then dropped.
        if (null != mOriginalCallback)
            mOriginalCallback.onSuccess(object);
    }

    /**
     * This function filters the successful callback from cache.
     * @param object The resulting object when successful.
     */
    public void interceptCacheCallbackOnSuccess(T object) {
        LogUtils.v(TAG, "interceptCacheCallbackOnSuccess");
        // By default this forwards as plain onSuccess, so the original callback cannot tell that
        // the result came from the cache.
        if (null != mOriginalCallback)
            mOriginalCallback.onSuccess(object);
    }

    /**
     * This function filters the failed callback.
     * @param response The response when failed.
     */
    public void interceptOnFail(Response response) {
        LogUtils.v(TAG, "interceptOnFail");
        if (null != mOriginalCallback)
            mOriginalCallback.onFail(response);
    }
}
