package com.bytedance.ttgame.main.internal.net;

public interface IRetrofit {
    <T> T create(Class<T> service);
}
