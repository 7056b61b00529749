/*
 * Empty type with no fields or methods; BillingManager declares its cache field with it.
 */
package app.billing;

public class BillingEvent
{
}
