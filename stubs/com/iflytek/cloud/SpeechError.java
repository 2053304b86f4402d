/*
 * Stand-in for iFlytek MSC's SpeechError: an error code with its description. The message
 * reads like the SDK's plain description with code, e.g. "您好像没有说话哦.(错误码:10118)".
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super(describe(errorCode) + ".(错误码:" + errorCode + ")");
    }

    private static String describe(int code) {
        if (code == ErrorCode.MSP_ERROR_NO_DATA) {
            return "您好像没有说话哦";
        }
        return "未知错误";
    }
}
