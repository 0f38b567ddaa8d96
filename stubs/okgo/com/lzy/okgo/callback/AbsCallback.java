/*
 * Stand-in for OkGo's callback base (see com.lzy.okgo.OkGo): converts the raw response, then
 * onSuccess on a 2xx answer, onError on a network failure, another status or a failed conversion.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        System.err.println("OkGo request failed: " + response.message());
    }
}
