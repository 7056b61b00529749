/*
 * Copies the install referrer into Firebase Analytics user properties once the referrer client
 * finishes setup. On an OK result it reads the referrer string and parses it as a query string.
 * Each parameter is stored as a property prefixed with "referrer_", and the whole string is stored
 * as "referrer_url". The client connection is then ended; other result codes change nothing.
 */
package app.main;

import android.net.UrlQuerySanitizer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.weltenix.screenon.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReferrerListener implements InstallReferrerStateListener {

    public final App app;
    public final InstallReferrerClient referrerClient;

    public ReferrerListener(App app, final InstallReferrerClient referrerClient) {
        this.app = app;
        this.referrerClient = referrerClient;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);

                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();

                    // The referrer arrives without a leading "?", so one is added for parsing. For
                    // example, "utm_source=a&utm_medium=b" yields the properties
                    // referrer_utm_source and referrer_utm_medium.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("?"+referrerUrl);

                    for (UrlQuerySanitizer.ParameterValuePair pair : sanitizer.getParameterList()) {
                        analytics.setUserProperty("referrer_"+pair.mParameter, pair.mValue);
                    }

                    analytics.setUserProperty("referrer_url", referrerUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The referrer is read once, so the connection ends here.
                referrerClient.endConnection();

                // Connection established.
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                break;
        }
    }

    /**
     * A lost connection is not retried; the referrer is read only on the OK setup path.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
