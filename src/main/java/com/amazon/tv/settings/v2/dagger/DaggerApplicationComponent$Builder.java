/*
 * Carries a single mutable SettingsModule field for the component.
 */
package com.amazon.tv.settings.v2.dagger;

import androidx.startup.SettingsModule;

public final class DaggerApplicationComponent$Builder {
  public SettingsModule settingsModule;
}
