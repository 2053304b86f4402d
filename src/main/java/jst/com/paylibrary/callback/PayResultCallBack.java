/*
 * Receives one payment outcome code string; the shown callers send "0", "-1", "-2" or "-3".
 */
package jst.com.paylibrary.callback;

public interface PayResultCallBack {
    void payResult(String payResult);
}
