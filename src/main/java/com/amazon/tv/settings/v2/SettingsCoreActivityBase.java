/*
 * Abstract base activity that adds nothing to SettingsLayoutActivity, so subclasses inherit its
 * behavior unchanged.
 */
package com.amazon.tv.settings.v2;

import com.amazon.tv.settingslib.SettingsLayoutActivity;

public abstract class SettingsCoreActivityBase extends SettingsLayoutActivity {

}
