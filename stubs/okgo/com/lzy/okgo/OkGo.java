/*
 * Stand-in for the OkGo HTTP library (not served by any registry here): only the members this app
 * calls. Requests go out through OkHttp 3; callbacks run on the main thread, unless the request's
 * tag was cancelled before its callback ran.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkHttpClient client;
    private static final OkGo instance = new OkGo();

    /** Calls whose callback has not run yet. */
    public final Set<Call> pending = Collections.synchronizedSet(new HashSet<Call>());

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Cancels every call with this tag whose callback has not run yet; that callback is then dropped. */
    public void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
