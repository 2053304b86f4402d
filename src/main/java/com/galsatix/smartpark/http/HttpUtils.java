/*
 * Sends asynchronous HTTP requests through one shared OkHttp client: a plain GET, a JSON POST, and
 * a JSON POST with extra headers. Each overload builds a Request, enqueues it and returns at once.
 * The result reaches the caller only through its Callback.
 */
package com.galsatix.smartpark.http;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求：OkHttp 异步请求，回调在 OkHttp 的工作线程
 */
public class HttpUtils {

    /**
     * Every POST body is sent with this media type, so json must already be serialized text;
     * nothing here checks it.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by all calls, so connections and threads are pooled. It runs with OkHttp's default
     * settings.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET 请求（广告监测地址等）
     */
    public static void sendHttpRequest(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * JSON POST 请求
     */
    public static void sendHttpRequest(String url, String json, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 带请求头的 JSON POST 请求（如 SESSIONNO）
     */
    public static void sendHttpRequest(Map<String, String> headers, String url, String json, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json));
        // Each map entry becomes one header through addHeader. A null map throws
        // NullPointerException here, before anything is sent.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        client.newCall(builder.build()).enqueue(callback);
    }
}
