package com.tallerel.TallerelMobile.api;

import b.aa;
import b.ab;
import b.w;
import b.z;

public class HttpClient {

    public HttpClient() {

    }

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

    public static HttpResponse execute(z request) {
        return sendRequest(request);
    }

    public static HttpResponse get(String url) {
        if (url == null) {
            return new HttpResponse(false, -1, "", "url is null");
        }
        z request = new z.a_2().a(url).a();
        return sendRequest(request);
    }

    public static HttpResponse post(String url, aa body) {
        return postWithAuth(url, body, "");
    }

    public static HttpResponse postWithAuth(String url, aa body, String authKey) {
        if (url == null) {
            return new HttpResponse(false, -1, "", "url is null");
        }
        if (body == null) {
            return new HttpResponse(false, -1, "", "requestBody is null");
        }
        authKey = (authKey != null) ? authKey.trim() : "";

        boolean hasAuth = authKey.length() > 0;

        z.a_2 builder = hasAuth ? new z.a_2().a(url).a("Authorization", authKey) : new z.a_2().a(url);
        builder = builder.a(body);
        return sendRequest(builder.a());
    }

    private static HttpResponse sendRequest(z request) {
        if (request == null) {
            return new HttpResponse(false, -1, "", "request is null");
        }
        w client = new w();

        try {
            ab response = client.a(request).a();
            boolean success = response.c();
            int statusCode = response.b();

            String responseBody = "";
            try {
                responseBody = response.g().g();
            }
            catch(Exception e) {
                // an unreadable body is reported as empty
            }
            String message = response.d();

            return new HttpResponse(success, statusCode, responseBody, message);
        }
        catch(Exception e) {
            e.printStackTrace();
            return new HttpResponse(false, -1, "", e.getMessage());
        }
    }

}
