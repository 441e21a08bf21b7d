/*
 * Holds the SettingsModule given at construction, plus a field that points back to this same
 * instance.
 */
package com.amazon.tv.settings.v2.dagger;

import androidx.startup.SettingsModule;

public final class DaggerApplicationComponent$ApplicationComponentImpl {
  public final DaggerApplicationComponent$ApplicationComponentImpl applicationComponentImpl = this;

  public final SettingsModule settingsModule;

  public DaggerApplicationComponent$ApplicationComponentImpl(SettingsModule settingsModule) {
    this.settingsModule = settingsModule;
  }
}
