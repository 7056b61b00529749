/*
 * Asks a remote endpoint whether this install is allowed and unlocked, and stores the two answers
 * in the allowed and unlocked fields. The constructor captures the package name and ANDROID_ID
 * once. downloadData then resolves a two-letter country code, builds a query URL from these three
 * values and starts a DownloadTask. The task's callback runs on the main thread, parses the JSON
 * reply and runs the caller's onSuccess or onFailure. Both fields keep their earlier values until
 * a reply has been parsed, so callers should read them only after onSuccess.
 */
package app.unlock;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Unlocker {

    /**
     * Shared instance, assigned by App at startup.
     */
    public static Unlocker instance;
    public final Context context;
    public final String packageName;
    public final String androidId;
    /**
     * When false, allowed is forced to true and the isAllowed key is never read.
     */
    public final boolean checkAllowed;
    public UnlockListener listener;
    public boolean unlocked = false;
    /**
     * Stays false until a reply has been parsed.
     */
    public boolean allowed;

    public Unlocker(final Context context, final boolean checkAllowed) {
        Log.i("AppLog", "const unlocker");
        this.context = context;
        this.packageName = context.getPackageName();
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // An unreadable ID becomes empty, which makes downloadData return without requesting
            // anything.
            androidId = "";
        }
        this.androidId = androidId;
        this.checkAllowed = checkAllowed;
    }

    public void downloadData(Runnable onSuccess, Runnable onFailure) {
        Log.i("AppLog", "downloadData");
        // When the ID is empty or null, no request is made and neither onSuccess nor onFailure
        // runs.
        if (TextUtils.isEmpty(androidId)) return;
        String cc = null;
        String countryCode = null;
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            final String simCountry = tel.getSimCountryIso();
            // Country sources are tried in order: SIM, then network, then locale. Each must yield
            // exactly two characters to be used.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toLowerCase();
            } else {
                String networkCountry = null;
                if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) { // device is CDMA
                    try {
                        final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                        final Method method = SystemProperties.getMethod("get", String.class);
                        // mcc and mnc are stuck together in one system property for CDMA devices
                        final String mccMnc = (String) method.invoke(SystemProperties, "ro.cdma.home.operator.numeric");
                        // so first 3 chars are the mcc...
                        if (mccMnc.length() >= 3) {
                            // For example "310260" gives 310 here, which the switch maps to US and
                            // which is lowercased to us below. An MCC not listed leaves
                            // networkCountry null, so the locale decides.
                            final int cdmaMcc = Integer.parseInt(mccMnc.substring(0, 3));
                            // ITU E.212 Mobile Country Code (MCC) Mapping Table
                            switch (cdmaMcc) {
                                case 204:
                                    networkCountry = "NL";
                                    break;
                                case 232:
                                    networkCountry = "AT";
                                    break;
                                case 247:
                                    networkCountry = "LV";
                                    break;
                                case 255:
                                    networkCountry = "UA";
                                    break;
                                case 262:
                                    networkCountry = "DE";
                                    break;
                                case 283:
                                    networkCountry = "AM";
                                    break;
                                case 310:
                                case 311:
                                case 312:
                                case 316:
                                    networkCountry = "US";
                                    break;
                                case 330:
                                    networkCountry = "PR";
                                    break;
                                case 414:
                                    networkCountry = "MM";
                                    break;
                                case 434:
                                    networkCountry = "UZ";
                                    break;
                                case 450:
                                    networkCountry = "KR";
                                    break;
                                case 455:
                                    networkCountry = "MO";
                                    break;
                                case 460:
                                    networkCountry = "CN";
                                    break;
                                case 619:
                                    networkCountry = "SL";
                                    break;
                                case 634:
                                    networkCountry = "SD";
                                    break;
                            }
                        }
                    } catch (ClassNotFoundException e) {

                    } catch (NoSuchMethodException e) {

                    } catch (IllegalAccessException e) {

                    } catch (InvocationTargetException e) {

                    } catch (NullPointerException e) {

                    }
                } else {
                    // Non-CDMA phones report the network country directly.
                    networkCountry = tel.getNetworkCountryIso();
                }
                // A null property value throws NullPointerException above, which is caught
                // silently, so networkCountry is still null here.
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toLowerCase();
                }
            }
        }
        // fall back to the locale's country
        if (countryCode == null) {
            // API 24 introduced the locale list, whose first entry is the primary locale. Older
            // releases expose a single locale.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                cc = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                cc = context.getResources().getConfiguration().locale.getCountry();
            }
            if (cc != null && cc.length() == 2) countryCode = cc.toLowerCase();
        }
        // If all three sources failed, cc is null and the concatenation below writes it as the
        // text null.
        cc = countryCode;
        Log.i("AppLog", "cc=" + cc);
        // The three values are concatenated into the query as they are, without encoding.
        String url = "https://unlock.example/unlocker/getClientData?country=" + cc + "&packageName=" + packageName + "&androidId=" + androidId;

        Log.i("AppLog", "url=" + url);
        // AsyncTask delivers this callback on the main thread, so the field writes below happen
        // there.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                onFailure.run();
            }

            @Override
            public void onResponse(String response) {
                Log.i("AppLog", "response=" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Because of the short-circuit, a reply without isAllowed still succeeds when
                    // checkAllowed is false. For example, checkAllowed true and
                    // {"isAllowed":false,"isUnlocked":true} give allowed false and unlocked true.
                    allowed = !checkAllowed || object.getBoolean("isAllowed");
                    unlocked = object.getBoolean("isUnlocked");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AppLog", Log.getStackTraceString(e));
                    onFailure.run();
                    return;
                }
                onSuccess.run();
            }
        };

        // AsyncTask requires execute on the main thread. Each call starts a new, independent
        // request.
        new DownloadTask(url, callback).execute();
    }

    public interface UnlockListener {
    }
}
