package com.amazon.tv.settings.v2.search.index;

import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;

/**
 * Interface that is implemented by search config providers such as
 * {@link ArcusSettingsSearchConfigProvider}.
 */
public interface SettingsSearchConfigProvider {

  SettingsSearchConfig getConfig();
}
