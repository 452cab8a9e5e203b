package com.bytedance.ttgame.main.internal;

public interface IGameSdkConfigService {
    String getLoginId();

    void setSourceToActivation(String source);
}
