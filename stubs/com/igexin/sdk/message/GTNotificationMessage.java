/*
 * Stand-in for Getui's GTNotificationMessage: a notification shown by the push SDK. The
 * stand-in delivers pass-through messages only, so none is ever made; it exists for
 * GTIntentService.onNotificationMessageArrived/Clicked.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
