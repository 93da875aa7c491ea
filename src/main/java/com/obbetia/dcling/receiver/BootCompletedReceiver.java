/*
 * Starts MainService once the device finishes booting, unless it is already running. On a
 * boot-completed broadcast it asks ActivityManager for up to MAX_NUM running services and compares
 * each class name with MainService. It calls startService only when none of them matches.
 */
package com.obbetia.dcling.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.util.Log;

import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * Cap passed to getRunningServices; with more running services than this, MainService may be
     * missing from the list and the check would treat it as not running.
     */
    private final static int MAX_NUM = 100;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            boolean serviceRunning = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(MAX_NUM);
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (info.service.getClassName().equals(MainService.class.getName())) {
                    serviceRunning = true;
                    break;
                }
            }
            if (!serviceRunning) {
                Log.i("SONG_BootCompletedReceiver", "Start MainService by BootCompletedReceiver");
                Intent startServiceIntent = new Intent(context, MainService.class);
                context.startService(startServiceIntent);
            }
        }
    }

}
