/*
 * Stand-in for Getui's GTCmdMessage: the result of a push command. The stand-in runs no
 * commands, so none is ever made; it exists for GTIntentService.onReceiveCommandResult.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
