/*
 * Stand-in for the analytics service's tracker (a hosted analytics SDK this build can't have).
 * It sends nothing anywhere: it records each hit it is given, with the screen name set at the
 * time, so the app's screen views and events can be looked at.
 */
package analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** The screen that later hits belong to. */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records a hit made by a HitBuilders builder, with the current screen name. */
    public synchronized void send(Map<String, String> hit) {
        final Map<String, String> recorded = new HashMap<>(hit);
        recorded.put("screenName", screenName);
        hits.add(recorded);
    }

    /** The hits recorded so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
