package app.settings2;

/**
 * Valores predeterminados constantes.
 */
public class TimingDefaults {

    /** Valor predeterminado de espera (15000). */
    public static final Integer defaultDelayMs = 15000;

    /** Sin valor predeterminado ({@code null}). */
    public static final Integer defaultNullableA = null;
    /** Sin valor predeterminado ({@code null}). */
    public static final Integer defaultNullableB = null;
}
