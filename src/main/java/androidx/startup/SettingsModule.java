package androidx.startup;

/**
 * Shrinker-merged class carrying this app's own code under a library name. Here: the settings
 * module the application's Dagger component is built from; it provides no bindings of its own
 * (the component holds nothing else).
 */
public final class SettingsModule {
    public SettingsModule() {
    }
}
