package app.evmelix;

/**
 * Marker event. Receiving it cancels a pending EvmeLixLauncher launch.
 */
public class EvmeLixEvent {
}
