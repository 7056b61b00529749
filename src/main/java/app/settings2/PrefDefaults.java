package app.settings2;

/**
 * Valores predeterminados de las preferencias de la aplicación.
 */
public class PrefDefaults {

    /** Valor predeterminado de {@code timed_enabled}. */
    public static final Boolean defaultTimedEnabled = true;
    /** Valor predeterminado de {@code apps_enabled}. */
    public static final Boolean defaultAppsEnabled = defaultTimedEnabled;

    /** Valor predeterminado de {@code smartOn}. */
    public static final Boolean defaultSmartOn = false;
    /** Valor predeterminado de {@code automationOn}. */
    public static final Boolean defaultAutomationOn = true;

    /** Valor predeterminado de {@code mode_disabled}. */
    public static final Boolean defaultModeDisabled = false;

    /**
     * Aliases defaultModeDisabled, which also feeds defaultAwakeOnCall, defaultAwakeOnHeadset and
     * defaultAltAwakeOnHeadset. Changing defaultModeDisabled changes all of them.
     */
    public static final Boolean defaultAltModeDisabled = defaultModeDisabled;

    /** Valor predeterminado de {@code awakeOnCall}. */
    public static final Boolean defaultAwakeOnCall = defaultAltModeDisabled;

    /** Valor predeterminado de {@code awakeOnHeadset}. */
    public static final Boolean defaultAwakeOnHeadset = defaultAwakeOnCall;

    /**
     * End of the chain from defaultModeDisabled, so it is false.
     */
    public static final Boolean defaultAltAwakeOnHeadset = defaultAwakeOnHeadset;

    /** Valor predeterminado de {@code usbAutomation}. */
    public static final Integer defaultUsbAutomation = 0;

    /**
     * Aliases defaultUsbAutomation, so it is 0. defaultTiltCalibration, defaultCameraCaptureMode
     * and defaultLastMode chain from it and are 0 too.
     */
    public static final Integer defaultAltUsbAutomation = defaultUsbAutomation;

    /** Valor predeterminado de {@code flip_to_sleep}. */
    public static final Boolean defaultFlipToSleep = false;
    /** Valor predeterminado de {@code flip_to_wake}. */
    public static final Boolean defaultFlipToWake = defaultFlipToSleep;
    /** Valor predeterminado de {@code tilt}. */
    public static final Boolean defaultTilt = defaultFlipToWake;
    /** Valor predeterminado de {@code tilt_sleep}. */
    public static final Boolean defaultTiltSleep = defaultTilt;
    /** Valor predeterminado de {@code tilt_wake}. */
    public static final Boolean defaultTiltWake = defaultTiltSleep;
    /** Valor predeterminado de {@code tilt_min}. */
    public static final Integer defaultTiltMin = 30;
    /** Valor predeterminado de {@code tilt_max}. */
    public static final Integer defaultTiltMax = 80;
    /** Valor predeterminado de {@code tilt_calibration}. */
    public static final Integer defaultTiltCalibration = defaultAltUsbAutomation;
    /**
     * Independent constants. No other default here derives from them.
     */
    public static final Boolean defaultUnusedFlagT = false;
    public static final Integer defaultFaceCaptureInterval = 3000;

    /** Valor predeterminado de {@code camera_capture_mode}. */
    public static final Integer defaultCameraCaptureMode = defaultTiltCalibration;

    /** Valor predeterminado de {@code sleep_on_covered}. */
    public static final Boolean defaultSleepOnCovered = false;

    /**
     * Independent of the chain below. Only defaultUnusedFlagY feeds another default.
     */
    public static final Boolean defaultUnusedFlagX = true;
    /**
     * defaultWakeOnUncovered takes this value, so changing it changes that default.
     */
    public static final Boolean defaultUnusedFlagY = false;

    /** Valor predeterminado de {@code wake_on_uncovered}. */
    public static final Boolean defaultWakeOnUncovered = defaultUnusedFlagY;

    /** Valor predeterminado de {@code proximity_and_light_response_time}. */
    public static final Integer defaultProximityResponseTime = 1000;

    /** Valor predeterminado de {@code light_sens}. */
    public static final Float defaultLightSens = 1.f;

    /**
     * Independent constants. No other default here derives from them.
     */
    public static final Integer defaultUnusedDelayC = 4000;
    public static final Boolean defaultUnusedFlagD = false;

    /** Valor predeterminado de {@code lastMode}. */
    public static final Integer defaultLastMode = defaultCameraCaptureMode;

    /** Valor predeterminado de {@code battery}: 0, ningún umbral. */
    public static final Integer defaultBattery = 0;

    /** Valor predeterminado de {@code optimizationTipShown}: la pista aún no se ha visto. */
    public static final Boolean OPTIMIZATION_TIP_SHOWN = false;
}
