package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Stand-in for the HTTP library's response (not served), over Square Retrofit's response. The body
 * is null when the server answers without one or with an error status.
 */
public final class SsResponse<T> {

    private final Response<T> response;

    SsResponse(Response<T> response) {
        this.response = response;
    }

    public T body() {
        return response.body();
    }

    public List<Header> headers() {
        okhttp3.Headers received = response.headers();
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < received.size(); i++) {
            headers.add(new Header(received.name(i), received.value(i)));
        }
        return headers;
    }
}
