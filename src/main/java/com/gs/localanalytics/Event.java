/*
 * Plain data holder that Gson serializes into one stored and uploaded analytics event.
 */
package com.gs.localanalytics;

import java.util.Map;

/**
 * an event model for saving the event to local
 * this will be converted to a json and then saved to the preferred storage
 */

public class Event {

    public String eventName;
    /**
     * Set by Analytics.recordEvent to the epoch milliseconds as text, overriding any value the
     * caller gave.
     */
    public String eventTime;
    public Map<String, String> eventParams;

}
