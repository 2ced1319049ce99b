/*
 * Base for the service classes: keeps the application context taken from the given context, plus
 * an optional Retrofit error handler that subclasses read when they build their APIs.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import retrofit.ErrorHandler;

public abstract class BaseService {
    private Context mContext;
    private ErrorHandler mErrorHandler;

    public BaseService(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    protected Context getContext() {
        return mContext;
    }

    protected ErrorHandler getErrorHandler() {
        return mErrorHandler;
    }

}
