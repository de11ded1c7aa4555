// Stand-in for OkGo 3.x com.lzy.okgo.model.Response: the answer handed to a callback; the app reads
// only its body (null when the request failed before any answer came).
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
