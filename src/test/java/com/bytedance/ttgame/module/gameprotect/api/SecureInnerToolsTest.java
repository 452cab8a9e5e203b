package com.bytedance.ttgame.module.gameprotect.api;

import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.base.GSDKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureInnerToolsTest {

    private static void assertError(GSDKError error, int code, String message, int extraCode, String extraMessage) {
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
        assertEquals(extraCode, error.getExtraErrorCode());
        assertEquals(extraMessage, error.getExtraErrorMessage());
    }

    @Test
    public void nativeCodesAndTheirTwinsMapToOneCode() {
        int[][] codes = {{-1, -231001, -230001}, {-2, -231002, -230002}, {-3, -231003, -230003}, {-4, -231004, -230004}};
        String[] messages = {SecureInnerTools.WRITE_PACKET_ERROR_MSG, SecureInnerTools.MALLOC__PACKET_ERROR_MSG,
                SecureInnerTools.INSTANCE_PACKET_ERROR_MSG, SecureInnerTools.DECODE_BASE64_ERROR_MSG};
        for (int i = 0; i < codes.length; i++) {
            assertError(SecureInnerTools.convert(codes[i][0], "raw"), codes[i][2], messages[i], codes[i][0], "raw");
            assertError(SecureInnerTools.convert(codes[i][1], ""), codes[i][2], messages[i], codes[i][1], messages[i]);
        }
    }

    @Test
    public void passThroughSuccessAndUnknownCodes() {
        assertError(SecureInnerTools.convert(-1010, "caller text"), -232101, "caller text", -1010, "caller text");
        assertError(SecureInnerTools.convert(0, "ignored"), 0, SecureInnerTools.SUCCESS_MSG, 0, null);
        assertError(SecureInnerTools.convert(7, "native says no", "extra"), -239999, SecureInnerTools.UNKNOWN_ERROR_MSG, 7, "native says no");
    }
}
