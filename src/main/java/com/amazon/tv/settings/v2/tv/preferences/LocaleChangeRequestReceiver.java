/*
 * Handles a broadcast that names a locale code in the newLocaleToUpdate extra. It looks the code
 * up among all known locales and applies each match through the locale setting handler in GUI
 * mode, with no completion callback.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.LocaleUtils;

import java.util.ArrayList;

/**
 * Receiver for broadcasts requesting a locale change.
 */
public final class LocaleChangeRequestReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getSafeTag("LocaleChangeRequestReceiver");
    public SettingHandler<LocaleSetting> mSettingHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler is fetched again on every broadcast and kept in the field.
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.LOCALE);
        String newLocale = intent.getStringExtra("newLocaleToUpdate");
        ArrayList<LocaleInfo> availableLocales = Utils.getAllLocales();
        // The loop does not stop at the first match, so every locale whose code equals the extra
        // starts its own update; no match means no change.
        for (LocaleInfo locale : availableLocales) {
            if (newLocale.equals(LocaleUtils.getLocaleCode(locale.getLocaleSetting()))) {
                mSettingHandler.updateSettingAsync(context, locale.getLocaleSetting(),
                        UpdateMode.GUI, null);
            }
        }
    }
}
