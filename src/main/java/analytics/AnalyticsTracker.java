package analytics;

import app.events.ActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's event bus: screens register a listener for some event numbers (0 login, 1 logout,
 * 2 avatar, 3 credit; the library screens use 0 for "shelves changed") and get every event posted
 * with one of them.
 */
public class AnalyticsTracker {
    public static AnalyticsTracker instance;

    /** Download events (0 started, 1 progress, 2 failed, 3 paused, 4 done; the data is the Download). */
    public static final AnalyticsTracker downloads = new AnalyticsTracker();

    /** Basket events (1 the basket's content changed). */
    public static final AnalyticsTracker basket = new AnalyticsTracker();

    /** App self-update events (0 started, 1 progress, 2 failed, 4 done). */
    public static final AnalyticsTracker updates = new AnalyticsTracker();

    public final LinkedHashMap<ActionListener, Set<Integer>> listeners = new LinkedHashMap<>();

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public final synchronized void register(ActionListener listener, Integer... events) {
        listeners.put(listener, new HashSet<>(Arrays.asList(events)));
    }

    public final synchronized void unregister(ActionListener listener) {
        listeners.remove(listener);
    }

    /** Calls each listener registered for the event, in registration order. */
    public final void post(int event, Object data) {
        ArrayList<ActionListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<ActionListener, Set<Integer>> entry : listeners.entrySet())
                if (entry.getValue().contains(event))
                    targets.add(entry.getKey());
        }
        for (ActionListener listener : targets)
            listener.onEvent(event, data);
    }

    /**
     * The connectivity receiver's network state (0 connected, 1 not): the screens registered for 0
     * and 1 refresh (the library tab before API 24 listens here).
     */
    public final void updateConnectionState(int state) {
        post(state, null);
    }

    public final void track(int event) {
        post(event, null);
    }
}
