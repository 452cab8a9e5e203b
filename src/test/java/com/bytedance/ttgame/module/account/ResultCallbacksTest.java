package com.bytedance.ttgame.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.module.compliance.impl.protocol.LicenseUpdateCallback;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ResultCallbacksTest {

    @Test
    public void userInfoCallbackForwardsUnchangedOrSwallows() {
        List<Object> seen = new ArrayList<>();
        UserInfoResult success = new UserInfoResult();
        UserInfoResult failure = new UserInfoResult();
        UserInfoCallback callback = new UserInfoCallback(new IAccountCallback<UserInfoResult>() {
            @Override
            public void onSuccess(UserInfoResult result) {
                seen.add("success");
                seen.add(result);
            }

            @Override
            public void onFailed(UserInfoResult result) {
                seen.add("failed");
                seen.add(result);
            }
        });

        callback.onSuccess(success);
        callback.onFailed(failure);
        assertEquals(List.of("success", success, "failed", failure), seen);

        UserInfoCallback swallowing = new UserInfoCallback(null);
        swallowing.onSuccess(success);
        swallowing.onFailed(null);
    }

    @Test
    public void licenseUpdateCallbackForwardsUnchanged() {
        List<Object> seen = new ArrayList<>();
        LicenseUpdateCallback callback = new LicenseUpdateCallback(new ICallback<Boolean>() {
            @Override
            public void onSuccess(Boolean agreed) {
                seen.add("success " + agreed);
            }

            @Override
            public void onFailed(Boolean agreed) {
                seen.add("failed " + agreed);
            }
        });

        callback.onSuccess(true);
        callback.onFailed(null);
        assertEquals(List.of("success true", "failed null"), seen);
    }
}
