package com.amazon.tv.settings.v2.dagger;

import androidx.startup.R$string;

/**
 * The component holds only the settings module it was built with. applicationComponentImpl always
 * refers to this same instance.
 */
public final class DaggerApplicationComponent$ApplicationComponentImpl {
  public final DaggerApplicationComponent$ApplicationComponentImpl applicationComponentImpl = this;

  public final R$string settingsModule;

  public DaggerApplicationComponent$ApplicationComponentImpl(R$string settingsModule) {
    this.settingsModule = settingsModule;
  }
}
