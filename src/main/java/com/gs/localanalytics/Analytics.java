/*
 * Buffers analytics events as Gson JSON strings in a private preferences file and uploads them in
 * batches. recordEvent stores each event under the key "event<n>" and advances events_count and
 * last_event. sendEventToServer gathers the stored range and passes it to requestServer, whose
 * callback clears the file only when the server answers 1. Uploads start when the count threshold
 * is passed, from appClosed, and from the hourly alarm registered in the constructor. All calls
 * share one singleton and its single editor, and the stored userId is kept across each clear.
 */
package com.gs.localanalytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Local Analytics Library.
 * stores the event locally in sharedPref
 * uses alarmManager to send the data to server at a certain interval
 *
 */

public class Analytics {

    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every method, so a commit from any method writes whatever the others
     * have put so far.
     */
    private SharedPreferences.Editor editor;
    private static Analytics analytics = null;

    private Analytics(Context context) {
        // Runs at most once per process, because only getInstance constructs it. It also registers
        // an inexact hourly RTC alarm, first due about an hour from now, whose broadcast reaches
        // AnalyticsAlarmReceiver; registering an equal PendingIntent again replaces the earlier
        // alarm.
        sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, PendingIntent
                        .getBroadcast(context, 0, new Intent(context, AnalyticsAlarmReceiver.class), 0));
    }

    /**
     * Call this method on app close
     * calls the method which sends the data to server
     */
    public void appClosed() {
        sendEventToServer();
    }

    // initializes the library and returns the instance
    public static Analytics getInstance(Context context) {

        // The context passed on the first call is the one used for the preferences file and the
        // alarm; later contexts are ignored.
        if (analytics == null) {
            analytics = new Analytics(context);
        }
        return analytics;
    }

    // stores the event local.
    public void recordEvent(Context context, Event event) {
        // Trace: on an empty file eventCount is 0, so the event is saved as "event0", events_count
        // becomes 1 and last_event becomes 0.
        int eventCount = sharedPreferences.getInt("events_count", 0);
        editor.putInt("events_count", eventCount + 1);
        editor.putInt("last_event", eventCount);
        // Overwrites any caller-set time with the current epoch milliseconds as a string.
        event.eventTime = "" + System.currentTimeMillis();
        Gson gson = new Gson();
        String eventJson = gson.toJson(event);
        editor.putString("event" + eventCount, eventJson);
        editor.commit();

        // The first send happens on the 22nd stored event (eventCount 21). Until a successful
        // upload clears the file, every later event triggers another send.
        if (eventCount > 20) {// storing 20 events before sending it to server
            sendEventToServer();
        }

    }

    public void setCurrentUser(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }

    // requests the server using Retrofit
    public void requestServer(List<String> eventString) {
        APIService apiService=RestClient.get();
        // An unset user id is sent as an empty string.
        apiService.sendAnalyticsData(eventString,sharedPreferences.getString("userId", ""), new Callback<Integer>() {
            @Override
            public void success(Integer integer, Response response) {
                // Any result other than 1 leaves the stored events in place, so the next send
                // repeats them.
                if(integer == 1) {
                    eventSentSuccessFully();
                }
                Log.e("error send event ", "sa" + integer);
            }


            @Override
            public void failure(RetrofitError error) {
               Log.e("error send event ",error.getMessage());
            }
        });
    }

    // this is called on successfully sending the local stored data to server
    // it clears the local storage
    public void eventSentSuccessFully() {
        String currentUserId = sharedPreferences.getString("userId", "");
        // clear removes every key, including the counters, so numbering restarts at "event0"; the
        // user id is read first and written back so it is kept.
        editor.clear();
        editor.commit();
        setCurrentUser(currentUserId);
    }

    public void sendEventToServer() {
        // Both keys default to -1, so with nothing recorded the loop collects nothing. With
        // last_event 4 and no last_event_sent, it collects event0 to event4 in order.
        int lastEventSent = sharedPreferences.getInt("last_event_sent", -1);
        int lastEvent = sharedPreferences.getInt("last_event", -1);
        ArrayList<String> events = new ArrayList<>();

        for (int i = lastEventSent + 1; i <= lastEvent; i++) {
            // A missing key adds an empty string rather than skipping the slot.
            String event = sharedPreferences.getString("event" + i, "");
            events.add(event);
        }
        requestServer(events);
    }
}
