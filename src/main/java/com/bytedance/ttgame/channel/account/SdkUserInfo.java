package com.bytedance.ttgame.channel.account;

/**
 * The account server's answer to a login (code 0 is success), with the server's log id.
 */
public class SdkUserInfo {
    private int code;
    private String message;
    private String ttLogId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTtLogId(String ttLogId) {
        this.ttLogId = ttLogId;
    }
}
