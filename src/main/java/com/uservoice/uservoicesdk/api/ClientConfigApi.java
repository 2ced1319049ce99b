package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;
import retrofit.http.GET;

/** The feedback site's settings for this client. */
public interface ClientConfigApi {
    @GET("/api/v1/client.json")
    void getConfig(Callback<ClientConfig> callback);
}
