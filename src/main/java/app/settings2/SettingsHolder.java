/*
 * Implements Storable and holds one Settings instance created at construction.
 */
package app.settings2;

public class SettingsHolder implements Storable {
    private Settings settings = new Settings();
}
