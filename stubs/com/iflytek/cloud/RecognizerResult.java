/*
 * Stand-in for iFlytek MSC's RecognizerResult: one result of a session, as the result text
 * (iat JSON when result_type is json).
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
