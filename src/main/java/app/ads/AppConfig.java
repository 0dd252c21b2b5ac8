/*
 * Holds constants only and cannot be created; NAAS is null here, so ads stay on.
 */
package app.ads;

/**
 * Build settings of the app, read by BuildConfigWrapper by reflection. NAAS set (non-null) turns
 * the ads off; null keeps them on.
 */
public final class AppConfig {
    public static final String NAAS = null;

    private AppConfig() {
    }
}
