/*
 * Keeps one shared Mixpanel client and a set of per-install counters in SharedPreferences, whose
 * values are copied onto the Mixpanel people profile. initializeMixpanel has to run before the
 * tracking and flush methods, because they use the static client without a null check. Counters
 * live in preference files named "activation", "activationComplete", "activationCount" and
 * "activationCountComplete", plus one file per event name, and each is read, incremented and saved
 * with a synchronous commit. trackMixpanelEvent connects these: it bumps the event's counter, adds
 * per-Type counters for "Activation Completed", pushes the counts to the profile, then sends the
 * event.
 */
package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenrono.bookstore.login.UserLoginData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelUtil {

    /**
     * Shared client that stays null until initializeMixpanel assigns it; every static method below
     * reads this same instance.
     */
    public static MixpanelAPI mixpanel;

    public static void initializeMixpanel(Context ctx) {
        // Uses the application context rather than the caller's context, so any Activity or
        // Service can trigger initialization.
        mixpanel = MixpanelAPI.getInstance(ctx.getApplicationContext(),
                                           "YOUR_MIXPANEL_TOKEN");
    }

    public static int getActivationNumber(Context ctx, boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activation";
        // isComplete selects the file "activationComplete" instead of "activation", so the two
        // counts are kept separately under the same "count" key.
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        // Returns 0 when the counter has never been written.
        return prefs.getInt("count", 0);
    }

    public static void putActivationNumber(Context ctx, boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activation";
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Reads the current value and stores one more; for example, a stored 2 becomes 3.
        int number = getActivationNumber(ctx, isComplete);
        edit.putInt("count", number + 1);
        edit.commit();
    }

    public static void putActivationNumberByProperty(Context ctx,
                                                     String property,
                                                     boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activation";
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        int number = getActivationNumberByProperty(ctx, property, isComplete);
        // Per-property counters share the file with the plain counter but use the key "count_"
        // plus the property, so property "Email" is stored under "count_Email".
        edit.putInt("count_" + property, number + 1);
        edit.commit();
    }

    public static int getActivationNumberByProperty(Context ctx,
                                                    String property,
                                                    boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activation";
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        return prefs.getInt("count_" + property, 0);
    }

    // Counts each distinct property value only the first time it is seen
    public static void putActivationNumberPropertyCount(Context ctx,
                                                        String property,
                                                        boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activationCount";
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        // The property value itself is the key in the "activationCount" files and acts as a
        // seen-flag that is set to 1 once counted.
        int occurance = prefs.getInt(property, 0);
        // The distinct-count and the seen-flag are saved in one commit, so Types A, A, B give a
        // count of 2.
        if (occurance <= 0) {
            SharedPreferences.Editor edit = prefs.edit();
            int number = getActivationNumberPropertyCount(ctx, isComplete);
            edit.putInt("count", number + 1);
            edit.putInt(property, 1);
            edit.commit();
        }
    }

    public static int getActivationNumberPropertyCount(Context ctx, boolean isComplete) {
        ctx = ctx.getApplicationContext();
        String prefTitle = "activationCount";
        if (isComplete)
            prefTitle += "Complete";

        SharedPreferences prefs = ctx.getSharedPreferences(prefTitle, Context.MODE_PRIVATE);
        return prefs.getInt("count", 0);
    }

    public static void registerUser(UserLoginData userLoginData,
                                    boolean userAlreadyPresent,
                                    boolean fromFacebook) {
        // This is the only method that tolerates an uninitialized client, and it does nothing in
        // that case.
        if (mixpanel != null && mixpanel.getPeople() != null) {
            mixpanel.getPeople().identify(userLoginData.getUserName());
            mixpanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
            mixpanel.getPeople().set("email", userLoginData.getUserName());
            mixpanel.getPeople().set("$email", userLoginData.getUserName());
            mixpanel.getPeople().set("userId", userLoginData.getUserId());
            mixpanel.getPeople().set("name", userLoginData.getName());

            JSONObject superProperties = new JSONObject();
            JSONObject superPropertiesOnce = new JSONObject();
            try {
                superProperties.put("userId", userLoginData.getUserId());
                superProperties.put("username", userLoginData.getUserName());
                superPropertiesOnce.put("registerDate", new Date().toString());
                superPropertiesOnce.put("fromFacebook", "" + fromFacebook);
                // The Once variant keeps the first stored registerDate and fromFacebook values,
                // while userId and username are overwritten on every call.
                mixpanel.registerSuperPropertiesOnce(superPropertiesOnce);
                mixpanel.registerSuperProperties(superProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Facebook logins and new users are aliased to the username, and returning
            // non-Facebook users are identified by it.
            if (fromFacebook) {
                mixpanel.alias(userLoginData.getUserName(), null);
            } else if (userAlreadyPresent) {
                mixpanel.identify(userLoginData.getUserName());
            } else {
                mixpanel.alias(userLoginData.getUserName(), null);
            }
        }
    }

    public static void flushMixpanelEvents(Context ctx) {
        // Requires initializeMixpanel to have run, since the client is used directly.
        mixpanel.flush();
    }

    public static void trackMixpanelEvent(Context ctx,
                                          String event,
                                          JSONObject property,
                                          boolean trackEventOccurance) {
        if (trackEventOccurance) {
            // The hyphenated name is used for the counter file and the profile property, for
            // example "Activation Completed" becomes "Activation-Completed". The tracked event
            // keeps its original name.
            String eventWithoutSeperator = event;
            if (event.contains(" ")) {
                eventWithoutSeperator = event.replace(" ", "-");
            }
            trackCountOfEvent(ctx, eventWithoutSeperator);
            // The name match ignores case.
            if (event.equalsIgnoreCase("Activation Completed")) {
                try {
                    // A null property throws here, and the catch swallows it, so the per-Type
                    // counters are skipped, but the event is still tracked below.
                    if (property.has("Type")) {
                        String type = property.getString("Type");
                        putActivationNumberByProperty(ctx, type, true);
                        putActivationNumberPropertyCount(ctx, type, true);
                        // For Type "Email", this sets the profile property
                        // "Activation-Completed-Email" to that Type's running count.
                        mixpanel.getPeople()
                                .set("Activation-"
                                                     + "Completed"
                                                     + "-" + type,
                                     getActivationNumberByProperty(ctx, type, true));
                        // Holds the number of distinct Types seen so far, which
                        // putActivationNumberPropertyCount maintains.
                        mixpanel.getPeople()
                                .set("Activation-"
                                                     + "Completed"
                                                     + "-Type-Count",
                                     getActivationNumberPropertyCount(ctx, true));
                    }
                } catch (Exception e) {

                }
            }
        }
        // Replacing null with an empty object means track always receives a properties object.
        if (property == null) {
            property = new JSONObject();
        }
        mixpanel.track(event, property);
    }

    public static void trackCountOfEvent(Context ctx, String event) {
        putEventNumber(ctx, event);
        // Reads the value after incrementing it, so the profile receives the new count.
        mixpanel.getPeople().set(event, getEventNumber(ctx, event));
    }

    public static int getEventNumber(Context ctx, String event) {
        ctx = ctx.getApplicationContext();
        // The event name itself is the preferences file name, so each event has its own file with
        // a single "count" key.
        SharedPreferences prefs = ctx.getSharedPreferences(event, Context.MODE_PRIVATE);
        return prefs.getInt("count", 0);
    }

    public static void putEventNumber(Context ctx, String event) {
        ctx = ctx.getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences(event, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        int number = getEventNumber(ctx, event);
        edit.putInt("count", number + 1);
        edit.commit();
    }
}
