package com.bytedance.ttgame.base;

/**
 * An SDK error: its code and message, and the inner (raw) code and message it was mapped from.
 */
public class GSDKError {
    private final int code;
    private final String message;
    private final int extraErrorCode;
    private final String extraErrorMessage;
    private final String extraError;

    public GSDKError(int code, String message) {
        this(code, message, 0, null, null);
    }

    public GSDKError(int code, String message, int extraErrorCode, String extraErrorMessage, String extraError) {
        this.code = code;
        this.message = message;
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
        this.extraError = extraError;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getExtraErrorCode() {
        return extraErrorCode;
    }

    public String getExtraErrorMessage() {
        return extraErrorMessage;
    }

    @Override
    public String toString() {
        return "GSDKError{code=" + code + ", message=" + message + ", extraErrorCode=" + extraErrorCode
                + ", extraErrorMessage=" + extraErrorMessage + ", extraError=" + extraError + "}";
    }
}
