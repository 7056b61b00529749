package app.settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import org.jraf.android.prefs.SharedPreferencesWrapper;

/**
 * Acceso lazy singleton a las preferencias compartidas predeterminadas.
 * Envuelve {@link SharedPreferencesWrapper} ofreciendo métodos tipados para cada
 * preferencia, con getters con valor por defecto y setters que crean
 * un editor interno. Los setters aplican los cambios de forma asíncrona y retornan
 * la misma instancia.
 */
public class SensorPrefs extends SharedPreferencesWrapper {

    /** Instancia única del singleton. */
    public static SensorPrefs instance;

    /**
     * Obtiene la instancia única de {@code SensorPrefs} (patrón lazy singleton).
     *
     * @param context Contexto de la aplicación utilizado para acceder a las preferencias.
     * @return La instancia única de {@code SensorPrefs}.
     */
    @NonNull
    public static SensorPrefs getInstance(Context context) {
        // Only the first call's context is used. Later calls return the cached instance whatever
        // context they pass.
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            instance = new SensorPrefs(sharedPreferences);
        }
        return instance;
    }

    /**
     * Public, so callers may wrap other SharedPreferences objects outside the singleton.
     */
    public SensorPrefs(SharedPreferences wrapped) {
        super(wrapped);
    }

    /**
     * Establece la preferencia {@code awakeOnCall} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setAwakeOnCall(Boolean value) {
        // Each setter opens and applies its own editor, so chaining setters issues one write per
        // call rather than one batch.
        SensorPrefsEditor edit = edit();
        // Removing the key, rather than storing false, makes getAwakeOnCall fall back to
        // defaultAwakeOnCall.
        if (value == null) edit.remove("awakeOnCall");
        else edit.putBoolean("awakeOnCall", value);
        // apply updates memory at once, so a getter called next sees the value before it reaches
        // disk.
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code awakeOnHeadset} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setAwakeOnHeadset(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, and getAwakeOnHeadset then reads false through the defaults chain.
        if (value == null) edit.remove("awakeOnHeadset");
        else edit.putBoolean("awakeOnHeadset", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code camera_capture_mode} de forma asíncrona (apply).
     *
     * @param value Modo de captura de cámara; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setCameraCaptureMode(Integer value) {
        SensorPrefsEditor edit = edit();
        // Stored with putInt, and getCameraCaptureMode reads it with getInt. Both sides must keep
        // the int type, or reading throws ClassCastException.
        if (value == null) edit.remove("camera_capture_mode");
        else edit.putInt("camera_capture_mode", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code mode_disabled} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setModeDisabled(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, so getModeDisabled falls back to defaultModeDisabled, which
        // several other defaults alias.
        if (value == null) edit.remove("mode_disabled");
        else edit.putBoolean("mode_disabled", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code flip_to_sleep} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setFlipToSleep(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, and getFlipToSleep then returns false from defaultFlipToSleep.
        if (value == null) edit.remove("flip_to_sleep");
        else edit.putBoolean("flip_to_sleep", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code flip_to_wake} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setFlipToWake(Boolean value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("flip_to_wake");
        else edit.putBoolean("flip_to_wake", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code lastMode} de forma asíncrona (apply).
     *
     * @param value Último modo; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setLastMode(Integer value) {
        SensorPrefsEditor edit = edit();
        // Stored with putInt to match getLastMode. A null value makes the getter return
        // defaultLastMode, which is 0.
        if (value == null) edit.remove("lastMode");
        else edit.putInt("lastMode", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code battery} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setBattery(Integer value) {
        SensorPrefsEditor edit = edit();
        // Stored as an int, read back by getBattery.
        if (value == null) edit.remove("battery");
        else edit.putInt("battery", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code optimizationTipShown} de forma asíncrona (apply).
     *
     * @param value {@code true} si ya se mostró la pista de optimización; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setOptimizationTipShown(Boolean value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("optimizationTipShown");
        else edit.putBoolean("optimizationTipShown", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code smartOn} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setSmartOn(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, so getSmartOn returns defaultSmartOn, which is false.
        if (value == null) edit.remove("smartOn");
        else edit.putBoolean("smartOn", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt_calibration} de forma asíncrona (apply).
     *
     * @param value Valor de calibración de tilt; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTiltCalibration(Integer value) {
        SensorPrefsEditor edit = edit();
        // Must stay an int to match the getInt in getTiltCalibration.
        if (value == null) edit.remove("tilt_calibration");
        else edit.putInt("tilt_calibration", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTilt(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes tilt, and getTilt then returns false via the defaultFlipToSleep chain.
        if (value == null) edit.remove("tilt");
        else edit.putBoolean("tilt", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code usbAutomation} de forma asíncrona (apply).
     *
     * @param value Modo de automatización USB; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setUsbAutomation(Integer value) {
        SensorPrefsEditor edit = edit();
        // Must stay an int to match the getInt in getUsbAutomation. Null restores the default 0.
        if (value == null) edit.remove("usbAutomation");
        else edit.putInt("usbAutomation", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code wake_on_uncovered} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setWakeOnUncovered(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, and getWakeOnUncovered then returns defaultWakeOnUncovered, which
        // is false.
        if (value == null) edit.remove("wake_on_uncovered");
        else edit.putBoolean("wake_on_uncovered", value);
        edit.apply();
        return this;
    }

    /**
     * Devuelve un {@link SensorPrefsEditor} que envuelve el editor de las preferencias.
     * Las modificaciones se aplican al llamar a {@link SensorPrefsEditor#apply()} o {@link SensorPrefsEditor#commit()}.
     *
     * @return Un editor para modificar preferencias.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    @NonNull
    public SensorPrefsEditor edit() {
        // Each call wraps a fresh editor, so edits are not shared between setters.
        return new SensorPrefsEditor(super.edit());
    }

    /**
     * Obtiene el modo de captura de cámara configurado.
     *
     * @return Modo de captura de cámara, o {@code defaultCameraCaptureMode} si no hay valor guardado.
     */
    public Integer getCameraCaptureMode() {
        // The contains check makes the PrefDefaults value the fallback. The literal 0 below only
        // applies if the key vanishes between the two calls.
        if (!contains("camera_capture_mode")) return PrefDefaults.defaultCameraCaptureMode;
        return getInt("camera_capture_mode", 0);
    }

    /**
     * Obtiene el valor de {@code cover_uncover_sensors}.
     *
     * @return Cadena guardada, o {@code "0"} si no hay valor guardado.
     */
    public String getCoverUncoverSensors() {
        // Here the fallback is a literal string rather than a PrefDefaults constant. The value is
        // stored as a string, so the read must use getString.
        if (!contains("cover_uncover_sensors")) return "0";
        // Can return null only if the key is removed between contains and this read.
        return getString("cover_uncover_sensors", null);
    }

    /**
     * Obtiene el último modo guardado.
     *
     * @return Último modo, o {@code defaultLastMode} si no hay valor guardado.
     */
    public Integer getLastMode() {
        // Absent gives 0 through the defaultUsbAutomation chain.
        if (!contains("lastMode")) return PrefDefaults.defaultLastMode;
        return getInt("lastMode", 0);
    }

    /**
     * Obtiene el valor de sensibilidad del sensor de luz.
     *
     * @return Sensibilidad, o {@code defaultLightSens} si no hay valor guardado.
     */
    public Float getLightSens() {
        // Stored as a float. Reading a key saved with another type throws ClassCastException.
        if (!contains("light_sens")) return PrefDefaults.defaultLightSens;
        return getFloat("light_sens", 0);
    }

    /**
     * Obtiene el tiempo de respuesta para los sensores de luz y proximidad.
     *
     * @return Tiempo de respuesta, o {@code defaultProximityResponseTime} si no hay valor guardado.
     */
    public Integer getProximityAndLightResponseTime() {
        if (!contains("proximity_and_light_response_time"))
            return PrefDefaults.defaultProximityResponseTime;
        // Absent gives 1000 from defaultProximityResponseTime.
        return getInt("proximity_and_light_response_time", 0);
    }

    /**
     * Obtiene el valor de calibración de tilt configurado.
     *
     * @return Valor de calibración, o {@code defaultTiltCalibration} si no hay valor guardado.
     */
    public Integer getTiltCalibration() {
        // Absent gives 0 via defaultAltUsbAutomation.
        if (!contains("tilt_calibration")) return PrefDefaults.defaultTiltCalibration;
        return getInt("tilt_calibration", 0);
    }

    /**
     * Obtiene el valor máximo de tilt.
     *
     * @return Valor máximo de tilt, o {@code defaultTiltMax} si no hay valor guardado.
     */
    public Integer getTiltMax() {
        // Defaults are tilt_min 30 and tilt_max 80. The two keys are read independently.
        if (!contains("tilt_max")) return PrefDefaults.defaultTiltMax;
        return getInt("tilt_max", 0);
    }

    /**
     * Obtiene el valor mínimo de tilt.
     *
     * @return Valor mínimo de tilt, o {@code defaultTiltMin} si no hay valor guardado.
     */
    public Integer getTiltMin() {
        if (!contains("tilt_min")) return PrefDefaults.defaultTiltMin;
        return getInt("tilt_min", 0);
    }

    /**
     * Obtiene el modo de automatización USB configurado.
     *
     * @return Modo de automatización USB, o {@code defaultUsbAutomation} si no hay valor guardado.
     */
    public Integer getUsbAutomation() {
        // Absent gives 0, the head of the chain used by tilt_calibration, camera_capture_mode and
        // lastMode.
        if (!contains("usbAutomation")) return PrefDefaults.defaultUsbAutomation;
        return getInt("usbAutomation", 0);
    }

    /**
     * Obtiene el valor de {@code apps_enabled}.
     *
     * @return Valor guardado; {@code defaultAppsEnabled} si no hay valor guardado.
     */
    public Boolean getAppsEnabled() {
        // An absent key gives true, inherited from defaultTimedEnabled. The literal false below is
        // not the default.
        if (!contains("apps_enabled")) return PrefDefaults.defaultAppsEnabled;
        return getBoolean("apps_enabled", false);
    }

    /**
     * Indica si la automatización está activa.
     *
     * @return Valor guardado; {@code defaultAutomationOn} si no hay valor guardado.
     */
    public Boolean getAutomationOn() {
        // Absent gives true from defaultAutomationOn, while a stored false reads false. The
        // literal false fallback is not the default.
        if (!contains("automationOn")) return PrefDefaults.defaultAutomationOn;
        return getBoolean("automationOn", false);
    }

    /**
     * Obtiene el valor de {@code awakeOnCall}.
     *
     * @return Valor guardado; {@code defaultAwakeOnCall} si no hay valor guardado.
     */
    public Boolean getAwakeOnCall() {
        // Absent gives false through the chain from defaultModeDisabled.
        if (!contains("awakeOnCall")) return PrefDefaults.defaultAwakeOnCall;
        return getBoolean("awakeOnCall", false);
    }

    /**
     * Obtiene el valor de {@code awakeOnHeadset}.
     *
     * @return Valor guardado; {@code defaultAwakeOnHeadset} si no hay valor guardado.
     */
    public Boolean getAwakeOnHeadset() {
        if (!contains("awakeOnHeadset")) return PrefDefaults.defaultAwakeOnHeadset;
        return getBoolean("awakeOnHeadset", false);
    }

    /**
     * Obtiene el valor de {@code mode_disabled}.
     *
     * @return Valor guardado; {@code defaultModeDisabled} si no hay valor guardado.
     */
    public Boolean getModeDisabled() {
        if (!contains("mode_disabled")) return PrefDefaults.defaultModeDisabled;
        return getBoolean("mode_disabled", false);
    }

    /**
     * Obtiene el valor de {@code flip_to_sleep}.
     *
     * @return Valor guardado; {@code defaultFlipToSleep} si no hay valor guardado.
     */
    public Boolean getFlipToSleep() {
        if (!contains("flip_to_sleep")) return PrefDefaults.defaultFlipToSleep;
        return getBoolean("flip_to_sleep", false);
    }

    /**
     * Obtiene el valor de {@code flip_to_wake}.
     *
     * @return Valor guardado; {@code defaultFlipToWake} si no hay valor guardado.
     */
    public Boolean getFlipToWake() {
        if (!contains("flip_to_wake")) return PrefDefaults.defaultFlipToWake;
        return getBoolean("flip_to_wake", false);
    }

    /**
     * Obtiene el valor de {@code sleep_on_covered}.
     *
     * @return Valor guardado; {@code defaultSleepOnCovered} si no hay valor guardado.
     */
    public Boolean getSleepOnCovered() {
        if (!contains("sleep_on_covered")) return PrefDefaults.defaultSleepOnCovered;
        return getBoolean("sleep_on_covered", false);
    }

    /**
     * Indica si el modo inteligente está activo.
     *
     * @return Valor guardado; {@code defaultSmartOn} si no hay valor guardado.
     */
    public Boolean getSmartOn() {
        if (!contains("smartOn")) return PrefDefaults.defaultSmartOn;
        return getBoolean("smartOn", false);
    }

    /**
     * Indica si la función de tilt está activa.
     *
     * @return Valor guardado; {@code defaultTilt} si no hay valor guardado.
     */
    public Boolean getTilt() {
        // Absent gives false through the chain from defaultFlipToSleep, as do tilt_sleep and
        // tilt_wake.
        if (!contains("tilt")) return PrefDefaults.defaultTilt;
        return getBoolean("tilt", false);
    }

    /**
     * Obtiene el valor de {@code tilt_sleep}.
     *
     * @return Valor guardado; {@code defaultTiltSleep} si no hay valor guardado.
     */
    public Boolean getTiltSleep() {
        if (!contains("tilt_sleep")) return PrefDefaults.defaultTiltSleep;
        return getBoolean("tilt_sleep", false);
    }

    /**
     * Obtiene el valor de {@code tilt_wake}.
     *
     * @return Valor guardado; {@code defaultTiltWake} si no hay valor guardado.
     */
    public Boolean getTiltWake() {
        if (!contains("tilt_wake")) return PrefDefaults.defaultTiltWake;
        return getBoolean("tilt_wake", false);
    }

    /**
     * Obtiene el valor de {@code timed_enabled}.
     *
     * @return Valor guardado; {@code defaultTimedEnabled} si no hay valor guardado.
     */
    public Boolean getTimedEnabled() {
        // Absent gives true from defaultTimedEnabled, which defaultAppsEnabled also copies.
        if (!contains("timed_enabled")) return PrefDefaults.defaultTimedEnabled;
        return getBoolean("timed_enabled", false);
    }

    /**
     * Obtiene el valor de {@code wake_on_uncovered}.
     *
     * @return Valor guardado; {@code defaultWakeOnUncovered} si no hay valor guardado.
     */
    public Boolean getWakeOnUncovered() {
        // Absent gives false from defaultUnusedFlagY.
        if (!contains("wake_on_uncovered")) return PrefDefaults.defaultWakeOnUncovered;
        return getBoolean("wake_on_uncovered", false);
    }

    /**
     * Establece la preferencia {@code automationOn} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setAutomationOn(Boolean value) {
        SensorPrefsEditor edit = edit();
        // Null removes the key, so getAutomationOn reverts to true rather than false.
        if (value == null) edit.remove("automationOn");
        else edit.putBoolean("automationOn", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code sleep_on_covered} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setCoverToSleep(Boolean value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("sleep_on_covered");
        else edit.putBoolean("sleep_on_covered", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt_min} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTiltMin(Integer value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("tilt_min");
        else edit.putInt("tilt_min", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt_max} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTiltMax(Integer value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("tilt_max");
        else edit.putInt("tilt_max", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt_sleep} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTiltSleep(Boolean value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("tilt_sleep");
        else edit.putBoolean("tilt_sleep", value);
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code tilt_wake} de forma asíncrona (apply).
     *
     * @param value Nuevo valor; {@code null} para eliminar.
     * @return La misma instancia de {@code SensorPrefs} para encadenar llamadas.
     */
    public SensorPrefs setTiltWake(Boolean value) {
        SensorPrefsEditor edit = edit();
        if (value == null) edit.remove("tilt_wake");
        else edit.putBoolean("tilt_wake", value);
        edit.apply();
        return this;
    }

    /**
     * Obtiene el porcentaje de batería bajo el cual no se mantiene la pantalla encendida.
     *
     * @return Valor guardado; {@code defaultBattery} si no hay valor guardado.
     */
    public Integer getBattery() {
        if (!contains("battery")) return PrefDefaults.defaultBattery;
        return getInt("battery", 0);
    }

    /**
     * Indica si la notificación del servicio lleva el icono del modo.
     *
     * @return Valor guardado; {@code true} si no hay valor guardado.
     */
    public Boolean getShowIcon() {
        // Like cover_uncover_sensors, the fallback is a literal: the icon shows until switched off.
        if (!contains("show_icon")) return true;
        return getBoolean("show_icon", true);
    }
}
