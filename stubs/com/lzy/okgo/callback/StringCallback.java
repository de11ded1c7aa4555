// Stand-in for OkGo 3.x com.lzy.okgo.callback.StringCallback: receives the answer body as a String
// on the main thread. onError does nothing unless the caller overrides it.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
