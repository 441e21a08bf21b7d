package com.amazon.tv.settings.v2.dagger;

import androidx.startup.R$string;

public final class DaggerApplicationComponent$Builder {
  /**
   * Module handed to the component constructor. It stays null until set.
   */
  public R$string settingsModule;
}
