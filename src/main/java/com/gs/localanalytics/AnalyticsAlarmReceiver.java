/*
 * Receives the hourly alarm broadcast and starts an upload of the buffered analytics events.
 */
package com.gs.localanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the process was started only for this alarm, this creates the singleton, which also
        // registers the alarm again.
        Analytics analytics =Analytics.getInstance(context);
        analytics.sendEventToServer();
    }
}
