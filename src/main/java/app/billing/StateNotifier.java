package app.billing;

/**
 * Runnable that BillingManager queues on its handler to deliver one Event to every registered
 * Listener on that handler's thread.
 */
public class StateNotifier implements Runnable {
    public final BillingManager manager;
    public final BillingManager.Event event;

    public StateNotifier(BillingManager manager, BillingManager.Event event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void run() {
        // The set is read when the task runs, not when it is posted. HashSet order is unspecified,
        // and changing the set from inside onEvent would throw ConcurrentModificationException.
        for (BillingManager.Listener listener: this.manager.listeners) {
            listener.onEvent(this.event);
        }
    }
}
