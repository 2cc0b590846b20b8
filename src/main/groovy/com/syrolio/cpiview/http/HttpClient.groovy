/*
 * Wraps one OkHttp client with fixed timeouts for text GET, binary GET and form POST requests,
 * each adding the caller's headers one by one. Any non-success status throws an HttpException
 * carrying the status code, message, URL and response body text. The binary GET is the only path
 * that can return null, for a 403 whose body has a known export-refusal text.
 */
package com.syrolio.cpiview.http

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

class HttpClient {
    /**
     * One client is built per instance and reused by every call: 10 seconds to connect and 30
     * seconds per read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    String get(String url, Map<String, String> headers = [:]) {
        Request.Builder builder = new Request.Builder().url(url)
        headers.each { k, v -> builder.addHeader(k, v) }
        Response response = client.newCall(builder.build()).execute()
        try {
            // The body is read before the status check so the exception can carry the server's
            // error text; a missing body becomes an empty string.
            String body = response.body() != null ? response.body().string() : ""
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), response.message(), url, body)
            }
            return body
        } finally {
            response.close()
        }
    }

    /** Binary GET. Does not assume text responses. */
    byte[] getBytes(String url, Map<String, String> headers = [:]) {
        Request.Builder builder = new Request.Builder().url(url)
        headers.each { k, v -> builder.addHeader(k, v) }
        Request request = builder.build()
        Response response = client.newCall(request).execute()
        try {
            int status = response.code()
            String msg = response.message()
            // A missing body becomes an empty array, so a successful empty response returns zero
            // bytes rather than null.
            byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0]
            if (response.isSuccessful()) {
                return bytes
            }
            // Decoded as UTF-8 only to test the refusal text and to build the exception message.
            String bodyText = new String(bytes, StandardCharsets.UTF_8)
            /*
             * Some package exports answer 403 with an error text instead of the content.
             * Treat this specific case as "no content" so callers can skip.
             */
            if (status == 403 && isCpiExportForbidden(bodyText)) {
                return null
            }
            // Any other failure, including a 403 without the refusal text, is thrown.
            throw new HttpException(status, msg, url, bodyText)
        } finally {
            response.close()
        }
    }

    private static boolean isCpiExportForbidden(String body) {
        // A null or empty body never counts as a refusal.
        if (!body) return false
        return body.contains("You cannot export a package") || body.contains("proprietary information")
    }

    String postForm(String url, Map<String, String> form, Map<String, String> headers = [:]) {
        FormBody.Builder bodyBuilder = new FormBody.Builder()
        // FormBody encodes each pair as an application/x-www-form-urlencoded field.
        form.each { k, v -> bodyBuilder.add(k, v) }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
        headers.each { k, v -> builder.addHeader(k, v) }
        Response response = client.newCall(builder.build()).execute()
        String body = response.body() != null ? response.body().string() : ""
        if (!response.isSuccessful()) {
            throw new HttpException(response.code(), response.message(), url, body)
        }
        return body
    }
}
