package app.device;

/**
 * Marker event. Posted whenever the app or Bluetooth rules are saved, so the service reloads them.
 */
public class RulesChangedEvent {
}
