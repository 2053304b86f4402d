/*
 * Receives a broadcast, parses its string extra as a JSON object and reads the integer type field
 * to choose an action.
 */
package com.galsatix.smartpark.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCmdBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("");
        try {
            JSONObject json = new JSONObject(data);
            // getInt throws JSONException when type is missing or not numeric, and the catch below
            // handles it.
            int type = json.getInt("type");
            switch (type) {
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing type only prints a stack trace, and the receiver returns
            // normally.
            e.printStackTrace();
        }
    }
}
