/*
 * Four states for how power is supplied, in fixed declaration order.
 */
package app.device;

public enum PowerState {
	NOT_CONNECTED,
	AC_ADAPTER,
	CONNECTED,
	DISABLED;
	
}
