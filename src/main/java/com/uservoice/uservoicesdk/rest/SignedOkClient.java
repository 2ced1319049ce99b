package com.uservoice.uservoicesdk.rest;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.cache.CacheMgr;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * signed ok http client
 */
public class SignedOkClient extends OkClient {
    private RetrofitHttpOAuthConsumer mOAuthConsumer;
    private String mSecret;
    private String mKey;
    private boolean mForceCache;
    /**
     * Caching stays off until enableCache, so setForceCache alone does nothing.
     */
    private boolean mUseCache=false;

    public SignedOkClient(){
        super();
    }

    public SignedOkClient(RetrofitHttpOAuthConsumer consumer){
        mOAuthConsumer = consumer;
    }

    /**
     * set the token and secret
     * @param key
     * @param secret
     */
    public void setTokenWithSecret(String key, String secret) {
        mKey = key;
        mSecret = secret;
    }

    /**
     * set the cache policy
     * @param forceCache
     */
    public void setForceCache(boolean forceCache) {
        mForceCache = forceCache;
    }

    /**
     * enable the cache
     */
    public void enableCache(){
        mUseCache = true;
    }


    @Override public Response execute(Request request) throws IOException {
        // If signing throws one of the OAuth exceptions, the request is sent unsigned.
        Request requestToSend = request;
        try {
            // The token is set only when both key and secret are non-empty; otherwise the consumer
            // keeps whatever token it already holds. Without a consumer the request goes unsigned.
            if (mOAuthConsumer != null) {
                if (!TextUtils.isEmpty(mKey) && !TextUtils.isEmpty(mSecret)) {
                    mOAuthConsumer.setTokenWithSecret(mKey,mSecret);
                }
                HttpRequestAdapter signedAdapter = (HttpRequestAdapter) mOAuthConsumer.sign(request);
                requestToSend = (Request)signedAdapter.unwrap();
            }
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
        }

        // cache lookups use the unsigned request
        if (mUseCache && mForceCache) {
            Response response = CacheMgr.get(request);
            if (response != null) return response;
        }

        try {
            Response response = super.execute(requestToSend);
            // Only status 200 is stored, and the value returned by save replaces the response.
            if (response.getStatus() == 200 && mUseCache) {
                response = CacheMgr.save(response);
            }
            return response;
        } catch (IOException e) {
            // After a network failure, only GET requests fall back to the cache; anything else, or
            // a cache miss, rethrows the IOException.
            if (mUseCache && request.getMethod().equals("GET")) {
                Response response = CacheMgr.get(request);
                if (response != null) return response;
            }
            throw e;
        }
    }
}
