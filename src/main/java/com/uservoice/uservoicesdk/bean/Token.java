/*
 * An OAuth token pair that Gson fills from oauth_token and oauth_token_secret, or that code builds
 * directly through the constructor.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

/** An OAuth token and its secret. */
public class Token {
    @SerializedName("oauth_token")
    private String oauthToken;
    @SerializedName("oauth_token_secret")
    private String oauthTokenSecret;

    public Token(String oauthToken, String oauthTokenSecret) {
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }
}
