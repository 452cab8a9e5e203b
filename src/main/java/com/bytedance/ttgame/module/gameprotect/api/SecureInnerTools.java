/*
 * Turns a game-protection result code into a GSDKError. Code 0 becomes a plain success. Each known
 * failure code maps to one SDK code and a fixed message. The raw code and message are kept as the
 * inner error.
 */
package com.bytedance.ttgame.module.gameprotect.api;

import android.text.TextUtils;

import com.bytedance.ttgame.base.GSDKError;

public class SecureInnerTools {
    public static final String UNKNOWN_ERROR_MSG = "未知错误";
    public static final String SUCCESS_MSG = "成功";
    public static final String WRITE_PACKET_ERROR_MSG = "包异常，不能被正确解析";
    public static final String MALLOC__PACKET_ERROR_MSG = "gp存储服务端数据本地存储malloc失败";
    public static final String INSTANCE_PACKET_ERROR_MSG = "未open初始化BDGPGamePacketChannel";
    public static final String DECODE_BASE64_ERROR_MSG = "base64解析失败";

    public static GSDKError convert(int code, String errMsg) {
        return convert(code, errMsg, "");
    }

    /**
     * Each small negative code and its six-digit form map to the same SDK code. For example, -2
     * and -231002 both give -230002 with MALLOC__PACKET_ERROR_MSG.
     */
    public static GSDKError convert(int code, String errMsg, String extraError) {
        String message;
        int gsdkCode;
        switch (code) {
            case 0:
                return new GSDKError(0, SUCCESS_MSG);
            case -1:
            case -231001:
                message = WRITE_PACKET_ERROR_MSG;
                gsdkCode = -230001;
                break;
            case -2:
            case -231002:
                message = MALLOC__PACKET_ERROR_MSG;
                gsdkCode = -230002;
                break;
            case -3:
            case -231003:
                message = INSTANCE_PACKET_ERROR_MSG;
                gsdkCode = -230003;
                break;
            case -4:
            case -231004:
                message = DECODE_BASE64_ERROR_MSG;
                gsdkCode = -230004;
                break;
            // -1010 is the only case whose outer message is the caller's errMsg rather than a
            // constant.
            case -1010:
                message = errMsg;
                gsdkCode = -232101;
                break;
            // Any other code, such as -5, gives -239999 with UNKNOWN_ERROR_MSG. For every non-zero
            // code, a null or empty errMsg makes the inner message copy the outer one.
            default:
                message = UNKNOWN_ERROR_MSG;
                gsdkCode = -239999;
                break;
        }
        // the original code and message are kept as the inner error
        return new GSDKError(gsdkCode, message,
                code,
                TextUtils.isEmpty(errMsg) ? message : errMsg,
                extraError);
    }
}
