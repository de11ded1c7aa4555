// Stand-in for OkGo 3.x (com.lzy.okgo.OkGo), which is not served here: the entry point the app
// calls, OkGo.<String>post(url), which starts a form POST request.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
