/*
 * Stand-in for OkGo's PostRequest (see com.lzy.okgo.OkGo): a form-encoded POST sent through
 * OkHttp 3, its callback run on the main thread unless OkGo.cancelTag cancelled it first.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest<T> {

    private final String url;
    private final HttpParams params = new HttpParams();
    private Object tag;

    /**
     * Unlike OkGo, whose request constructor also takes the common params and headers set on the
     * OkGo instance, this stub starts every request with empty params and no headers, so only what
     * params(...) adds reaches the form body.
     */
    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(HttpParams params) {
        this.params.put(params);
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : params.urlParamsMap.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        final Call call = OkGo.getOkHttpClient().newCall(request);
        OkGo.getInstance().pending.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, false, new Response<T>(null, e.toString()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (raw.isSuccessful()) {
                        deliver(call, callback, true, new Response<>(callback.convertResponse(raw), raw.message()));
                    } else {
                        deliver(call, callback, false, new Response<T>(null, raw.code() + " " + raw.message()));
                    }
                } catch (Throwable e) {
                    deliver(call, callback, false, new Response<T>(null, e.toString()));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(final Call call, final AbsCallback<T> callback, final boolean success,
                                     final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().pending.remove(call);
                if (call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
