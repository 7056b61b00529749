/*
 * Final class that implements Unlocker.UnlockListener but declares no members of its own.
 */
package app.billing;

import app.unlock.Unlocker;

public final class BillingListenerStub implements Unlocker.UnlockListener {
}
