package app.events;

/**
 * Listener of the app's event bus (analytics.AnalyticsTracker). The return value tells whether the
 * event was consumed.
 */
public interface ActionListener {
    boolean onEvent(int event, Object data);
}
