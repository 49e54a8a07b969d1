/*
 * Wraps OkHttp so that every outcome comes back as an HttpResponse value instead of an exception,
 * including a null argument or a failed call. get and the two post variants build a Request and
 * pass its URL through serverUrl, so a system property can redirect the host. They then hand the
 * request to sendRequest, which runs the call synchronously on the calling thread and copies out
 * the status, body and message. execute skips the URL rewrite, and no state is shared between
 * calls.
 */
package com.tallerel.TallerelMobile.api;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    public HttpClient() {

    }

    /**
     * Result holder: success follows OkHttp's isSuccessful (a 2xx status), statusCode stays -1
     * when no response arrived, and message holds either the HTTP reason phrase or an error
     * description.
     */
    public static class HttpResponse {
        public boolean success = false;
        public int statusCode = -1;
        public String body = "";
        public String message = "";
        public HttpResponse(boolean s, int status, String result, String msg) {
            success = s;
            statusCode = status;
            body = result;
            message = msg;
        }

        public String toString() {
            return "{success: " + success + ", statusCode: " + statusCode + ", body: " + body + ", message: " + message + "}";
        }
    }

    /**
     * Sends a prebuilt request as given; unlike get and the post variants, its URL is not passed
     * through serverUrl.
     */
    public static HttpResponse execute(Request request) {
        return sendRequest(request);
    }

    public static HttpResponse get(String url) {
        if (url == null) {
            return new HttpResponse(false, -1, "", "url is null");
        }
        Request request = new Request.Builder().url(serverUrl(url)).build();
        return sendRequest(request);
    }

    public static HttpResponse post(String url, RequestBody body) {
        return postWithAuth(url, body, "");
    }

    public static HttpResponse postWithAuth(String url, RequestBody body, String authKey) {
        if (url == null) {
            return new HttpResponse(false, -1, "", "url is null");
        }
        if (body == null) {
            return new HttpResponse(false, -1, "", "requestBody is null");
        }
        // A null key becomes "", and a key of only spaces trims to "", so both count as no key and
        // no Authorization header is sent; post relies on this by passing "".
        authKey = (authKey != null) ? authKey.trim() : "";

        boolean hasAuth = authKey.length() > 0;

        // The trimmed key is used as the whole Authorization value, with no scheme prefix added.
        Request.Builder builder = hasAuth ? new Request.Builder().url(serverUrl(url)).header("Authorization", authKey) : new Request.Builder().url(serverUrl(url));
        builder = builder.post(body);
        return sendRequest(builder.build());
    }

    // With the system property tallerel.server set, scheme://host/path?query goes to <server>/host/path?query.
    private static String serverUrl(String url) {
        String server = System.getProperty("tallerel.server");
        int hostStart = url.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return url;
        }
        return server + "/" + url.substring(hostStart + 3);
    }

    private static HttpResponse sendRequest(Request request) {
        if (request == null) {
            return new HttpResponse(false, -1, "", "request is null");
        }
        // A new client is built for each call, so no connection pool or settings carry over
        // between requests.
        OkHttpClient client = new OkHttpClient();

        try {
            // A non-2xx status does not throw; it returns with success false and the real code,
            // while network errors reach the outer catch with status -1.
            Response response = client.newCall(request).execute();
            boolean success = response.isSuccessful();
            int statusCode = response.code();

            String responseBody = "";
            try {
                responseBody = response.body().string();
            }
            catch(Exception e) {
                // an unreadable body is reported as empty
            }
            String message = response.message();

            return new HttpResponse(success, statusCode, responseBody, message);
        }
        catch(Exception e) {
            e.printStackTrace();
            // The message is the exception's own message, which can be null.
            return new HttpResponse(false, -1, "", e.getMessage());
        }
    }

}
