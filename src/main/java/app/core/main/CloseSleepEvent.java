package app.core.main;

/**
 * Marker event. Receiving it closes an open SleepActivity.
 */
public class CloseSleepEvent {
}
