package com.uservoice.uservoicesdk.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The last good response of each URL, kept for the life of the process, so that a cached client
 * or a failed GET can answer from it.
 */
public class CacheMgr {
    private static final Map<String, Response> sCache = new HashMap<String, Response>();

    public static synchronized Response get(Request request) {
        return sCache.get(request.getUrl());
    }

    /** Reads the body into memory, keeps the response and returns a copy that can be read. */
    public static synchronized Response save(Response response) throws IOException {
        byte[] body = new byte[0];
        String mimeType = "application/json";
        if (response.getBody() != null) {
            mimeType = response.getBody().mimeType();
            InputStream in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            in.close();
            body = out.toByteArray();
        }
        Response kept = new Response(response.getUrl(), response.getStatus(), response.getReason(),
                response.getHeaders(), new TypedByteArray(mimeType, body));
        sCache.put(response.getUrl(), kept);
        return kept;
    }
}
