package com.bytedance.retrofit2;

/**
 * Stand-in for the HTTP library's callback (not served).
 */
public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}
