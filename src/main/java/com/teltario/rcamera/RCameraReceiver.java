/*
 * Any broadcast this receiver gets starts RCameraApp with ACTION_START_APP; NEW_TASK is needed
 * because a receiver's context is not an activity.
 */
package com.teltario.rcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.teltario.rcamera.wear.RemoteCommands;

public class RCameraReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent appIntent = new Intent(context, RCameraApp.class);
        appIntent.setAction(RemoteCommands.ACTION_START_APP);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }

}
