package com.brirarix.utility;

import com.brirarix.models.APIResult;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the background tasks. Every call returns a filled APIResult: on a
 * reply its status and body; when no reply came, status -1 and the failure in its exception.
 */
public class CustomHttpHelper {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private CustomHttpHelper() {
    }

    public static APIResult get(String url, Map<String, String> headers) {
        return execute("GET", url, null, headers);
    }

    public static APIResult post(String url, String json, Map<String, String> headers) {
        return execute("POST", url, json, headers);
    }

    /**
     * A DELETE that carries a JSON body.
     */
    public static APIResult delete(String url, String json, Map<String, String> headers) {
        return execute("DELETE", url, json, headers);
    }

    private static APIResult execute(String method, String url, String json, Map<String, String> headers) {
        APIResult result = new APIResult();
        result.requestURL = url;
        if (json != null) {
            result.requestBody = json;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .method(method, method.equals("GET") ? null : RequestBody.create(json == null ? "" : json, JSON));
            // A header whose value is unknown (null) is left out.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                result.responseCode = response.code();
                result.responseBody = response.body().string();
                result.exception = null;
            }
        } catch (IOException | RuntimeException e) {
            result.exception.message = e.getMessage();
            LogHelper.printDebugLog("HTTP Error: ", e.getMessage());
        }
        return result;
    }
}
