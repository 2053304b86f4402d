/*
 * Stand-in for iFlytek MSC's InitListener: told the result code of a recognizer's engine start.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
