/*
 * Stand-in for iFlytek MSC's ErrorCode: the result codes the recognizer stand-in reports.
 */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    /** No speech was heard before the front silence limit (vad_bos) ran out. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
