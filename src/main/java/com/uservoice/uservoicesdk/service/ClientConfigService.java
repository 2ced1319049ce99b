/*
 * Fetches the client configuration through two lazily created ClientConfigApi services, one built
 * with the createService flag true and one false, reporting both results to the caller's callback.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.uservoice.uservoicesdk.api.ClientConfigApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;

public class ClientConfigService extends BaseService {

    private ClientConfigApi clientConfigApi;
    private ClientConfigApi cacheClientConfigApi;

    public ClientConfigService(Context context) {

        super(context);
    }

    /**
     * Both requests use the same callback, so it may be called once for each request.
     */
    public void getClientConfig(Callback<ClientConfig> callback) {

        getCacheService().getConfig(callback);
        getService().getConfig(callback);
    }

    public void getClientConfig(Callback<ClientConfig> callback, boolean allowCacheDataCallback) {

        if (allowCacheDataCallback) {
            getCacheService().getConfig(callback);
        }
        getService().getConfig(callback);
    }

    /**
     * The error handler is read only when the service is first created; a later setErrorHandler
     * call does not reach an existing instance.
     */
    private ClientConfigApi getService() {

        if (clientConfigApi == null) {
            clientConfigApi = ServiceGenerator.createService(getContext(), false, ClientConfigApi.class, getErrorHandler());
        }

        return clientConfigApi;
    }

    private ClientConfigApi getCacheService() {

        if (cacheClientConfigApi == null) {
            cacheClientConfigApi = ServiceGenerator.createService(getContext(), true, ClientConfigApi.class, getErrorHandler());
        }

        return cacheClientConfigApi;
    }

}
