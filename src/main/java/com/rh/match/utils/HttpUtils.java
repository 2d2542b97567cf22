package com.rh.match.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.clubank.util.MyRow;
import com.rh.match.domain.BC;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the server: get sends the map as query parameters after the URL (which already holds
 * a '?'), post sends it as a form. The JSON answer is parsed into the given class and handed to
 * the callback on the main thread: onLogOut for an unknown or expired access_token, onFailed
 * when the request or the parsing fails, onSuccess otherwise.
 */
public class HttpUtils {
    private static volatile HttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    public void get(String url, Map<String, ?> params, CallBack callBack, Class<?> cls, Context context) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                        .append(android.net.Uri.encode(String.valueOf(e.getValue())));
            }
        }
        send(new Request.Builder().url(sb.toString()).build(), callBack, cls);
    }

    public void post(String url, Map<String, ?> params, CallBack callBack, Class<?> cls, Context context) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                body.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callBack, cls);
    }

    private void send(Request request, final CallBack callBack, final Class<?> cls) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    result = gson.fromJson(response.body().string(), cls);
                } catch (Exception e) {
                    result = e;
                } finally {
                    response.close();
                }
                final Object data = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data instanceof Exception) {
                            callBack.onFailed((Exception) data);
                        } else if (data instanceof MyRow && ((MyRow) data).getInt("code") == BC.LOGOUTCODE) {
                            callBack.onLogOut(data);
                        } else {
                            callBack.onSuccess(data);
                        }
                    }
                });
            }
        });
    }
}
