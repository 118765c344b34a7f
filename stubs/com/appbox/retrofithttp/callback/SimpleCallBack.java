// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

/** Receives a request's result on the main thread: the response body as a String, or the error. */
public abstract class SimpleCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);
}
