/*
 * Stand-in for the analytics service's entry point (see Tracker): one factory per process that
 * hands out a recording tracker per tracking id.
 */
package analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TrackerFactory {
    private static TrackerFactory instance;
    private final Map<String, Tracker> trackers = new HashMap<>();

    private TrackerFactory() {
    }

    public static synchronized TrackerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new TrackerFactory();
        }
        return instance;
    }

    /** The same id gives the same tracker. */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
