/*
 * Hooks HttpRequestAdapter into signpost: wrap casts whatever object signpost passes to a Retrofit
 * Request, so any other type fails with ClassCastException.
 */
package com.uservoice.uservoicesdk.rest;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;
import retrofit.client.Request;

/** Signs Retrofit requests with OAuth 1.0a. */
public class RetrofitHttpOAuthConsumer extends AbstractOAuthConsumer {

    public RetrofitHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    protected HttpRequest wrap(Object request) {
        return new HttpRequestAdapter((Request) request);
    }
}
