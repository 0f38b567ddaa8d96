/*
 * Stand-in for OkGo's Response (see com.lzy.okgo.OkGo): the converted body, or on error the reason.
 */
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
