/*
 * Only a nested enum of three adapter states; the outer class holds nothing else.
 */
package app.device;

/**
 * State of the device's Bluetooth adapter, as BluetoothFragment shows it.
 */
public class BluetoothStatus {
	public enum AdapterState {
		UNAVAILABLE,
		DISABLED,
		ENABLED
	}
}
