/*
 * Contract for a settings page: a title string resource and the sensor types the page reports.
 */
package app.settings.screen;

public interface SettingsPage {
    int getTitleRes();

    int[] getSensorTypes();
}
