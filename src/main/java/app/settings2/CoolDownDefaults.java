package app.settings2;

/**
 * Valores predeterminados de las preferencias de enfriamiento.
 */
public class CoolDownDefaults {

    /** Valor predeterminado de {@code neverAsk}. */
    public static final Boolean defaultNeverAsk = false;

    /** Valor predeterminado de contador. */
    public static final Integer defaultCount = 0;

    /** Valor predeterminado de {@code coolDownStartTime}. */
    public static final Long defaultCoolDownStartTime = 0L;
}
