package com.bytedance.retrofit2;

/**
 * Stand-in for the HTTP library's call (not served): a request that is sent by enqueue.
 */
public interface Call<T> {
    void enqueue(Callback<T> callback);
}
