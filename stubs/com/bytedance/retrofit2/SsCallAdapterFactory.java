package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Part of the stand-in for the HTTP library (not served): lets a Square Retrofit service return
 * this package's Call, and hands the real request on to Square Retrofit and OkHttp.
 */
public final class SsCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Call<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(retrofit2.Call<Object> call) {
                return new SquareCall<>(call);
            }
        };
    }

    private static final class SquareCall<T> implements Call<T> {

        private final retrofit2.Call<T> delegate;

        SquareCall(retrofit2.Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            delegate.enqueue(new retrofit2.Callback<T>() {
                @Override
                public void onResponse(retrofit2.Call<T> call, Response<T> response) {
                    callback.onResponse(SquareCall.this, new SsResponse<>(response));
                }

                @Override
                public void onFailure(retrofit2.Call<T> call, Throwable throwable) {
                    callback.onFailure(SquareCall.this, throwable);
                }
            });
        }
    }
}
