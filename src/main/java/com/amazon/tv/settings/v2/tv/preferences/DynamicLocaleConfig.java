/*
 * Loads a bundled default locale configuration off the main thread. It then starts a remote config
 * sync, passing it that default, a config identifier and an optional country of purchase.
 * ArcusLoadTask reads the resource in doInBackground. On the main thread, onPostExecute picks the
 * country and the beta or production identifier, then runs ArcusConfigManagerSyncTask with a
 * DynamicLocaleConfigArcusSyncCallback. mDynamicLocaleList starts empty and is what
 * getDynamicLocaleList returns.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.arcusconfig.ArcusConfigManagerSyncTask;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class DynamicLocaleConfig {
    public static final String TAG = Utils.getSafeTag(DynamicLocaleConfig.class.getSimpleName());

    public final Context mApplicationContext;

    public List<LocaleInfo> mDynamicLocaleList = new ArrayList<>();

    /**
     * Returns the list object itself, not a copy; it stays empty until something fills or replaces
     * mDynamicLocaleList.
     */
    public List<LocaleInfo> getDynamicLocaleList() {
        return mDynamicLocaleList;
    }

    /**
     * When executed as an AsyncTask, doInBackground runs on a worker thread, and its returned
     * string is passed to onPostExecute on the main thread.
     */
    public final class ArcusLoadTask extends AsyncTask<Void, Void, String> {
        public final DynamicLocaleConfig mDynamicLocaleConfig;
        public final DynamicLocaleDefaultConfigProvider mDynamicLocaleDefaultConfigProvider;

        public ArcusLoadTask(DynamicLocaleConfig dynamicLocaleConfig) {
            mDynamicLocaleConfig = dynamicLocaleConfig;
            mDynamicLocaleDefaultConfigProvider = new DynamicLocaleDefaultConfigProvider(mApplicationContext);
        }

        @Override
        public final String doInBackground(Void... params) {
            String defaultConfig;
            // Try-with-resources closes the raw resource stream whether or not the read succeeds.
            try (InputStream in = mDynamicLocaleDefaultConfigProvider.mContext.getResources()
                    .openRawResource(R.raw.dynamic_locales_empty_config)) {
                defaultConfig = IOUtils.toString(in);
            } catch (IOException e) {
                // On a read failure the empty string becomes the default config handed to the sync
                // task, so the sync still starts.
                Log.wtf(DynamicLocaleDefaultConfigProvider.TAG, "Unable to read default Config", e);
                defaultConfig = "";
            }
            return defaultConfig;
        }

        @Override
        public final void onPostExecute(String dynamicLocaleDefaultConfig) {
            String cop = null;

            // Country of purchase is looked up only on smart TVs; elsewhere cop stays null and is
            // passed on as null.
            if (Utils.isSmartTv(mApplicationContext)) {
                cop = Utils.getCountryOfPurchase(mApplicationContext);
            }
            Log.i(TAG, "COP value passed to arcus: " + cop);
            final DynamicLocaleConfigArcusSyncCallback syncCallback = new DynamicLocaleConfigArcusSyncCallback(
                    mApplicationContext,
                    mDynamicLocaleConfig,
                    dynamicLocaleDefaultConfig
            );
            final String appConfigArn;
            // Only the exact system property value "beta" selects the beta identifier; an unset
            // property (null default) or any other value selects production.
            if ("beta".equals(SystemPropertyUtil.getProperty("dynamicLocaleEndpoint", null))) {
                Log.i(TAG, "Using beta configuration");
                appConfigArn = "arn:aws:remote-config:us-west-2:BETA_ACCOUNT_ID:appConfig:BETA_APP_CONFIG_ID";
            } else {
                Log.i(TAG, "Using Prod configuration");
                appConfigArn = "arn:aws:remote-config:us-west-2:PROD_ACCOUNT_ID:appConfig:PROD_APP_CONFIG_ID";
            }
            new ArcusConfigManagerSyncTask(
                    mApplicationContext,
                    dynamicLocaleDefaultConfig,
                    appConfigArn,
                    syncCallback,
                    cop,
                    false
            ).execute();
        }
    }

    public DynamicLocaleConfig(Context context) {
        mApplicationContext = context;
    }
}
