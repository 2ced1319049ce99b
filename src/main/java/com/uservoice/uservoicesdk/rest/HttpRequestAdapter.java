/*
 * Adapts a Retrofit Request to signpost's HttpRequest. Reads go straight to mRequest. Each setter
 * builds a new Request from the old one's method, URL, headers and body and replaces mRequest with
 * it, so after signing only unwrap() returns the signed request, never the object passed in.
 */
package com.uservoice.uservoicesdk.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.http.HttpRequest;
import retrofit.client.Header;
import retrofit.client.Request;

/**
 * Lets signpost sign a Retrofit request. Retrofit requests cannot change, so the headers and URL
 * that signpost sets go into a new request, which unwrap() returns.
 */
public class HttpRequestAdapter implements HttpRequest {
    private Request mRequest;

    public HttpRequestAdapter(Request request) {
        mRequest = request;
    }

    @Override
    public String getMethod() {
        return mRequest.getMethod();
    }

    @Override
    public String getRequestUrl() {
        return mRequest.getUrl();
    }

    @Override
    public void setRequestUrl(String url) {
        mRequest = new Request(mRequest.getMethod(), url, mRequest.getHeaders(), mRequest.getBody());
    }

    @Override
    public void setHeader(String name, String value) {
        // Every header with the same name, in any case, is dropped before the new one is appended:
        // setting Authorization over an existing authorization header leaves just one.
        List<Header> headers = new ArrayList<Header>();
        for (Header header : mRequest.getHeaders()) {
            if (!header.getName().equalsIgnoreCase(name)) {
                headers.add(header);
            }
        }
        headers.add(new Header(name, value));
        mRequest = new Request(mRequest.getMethod(), mRequest.getUrl(), headers, mRequest.getBody());
    }

    @Override
    public String getHeader(String name) {
        // Returns the first match, ignoring case, and null when there is none.
        for (Header header : mRequest.getHeaders()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        for (Header header : mRequest.getHeaders()) {
            // Keys keep their case; when a name repeats, the last value wins.
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    /** The body, so that signpost signs form parameters too. */
    @Override
    public InputStream getMessagePayload() throws IOException {
        if (mRequest.getBody() == null) {
            return null;
        }
        // The body is written to memory on each call, so every call returns a fresh stream from
        // the start.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mRequest.getBody().writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public String getContentType() {
        return mRequest.getBody() == null ? null : mRequest.getBody().mimeType();
    }

    @Override
    public Object unwrap() {
        return mRequest;
    }
}
