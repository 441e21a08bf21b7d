/*
 * Loads a remote configuration for one app id, syncing it only when a stored schedule allows. The
 * background step parses the default configuration, builds the RemoteConfigurationManager and
 * opens the cached configuration. The main-thread step then reads the next allowed sync time from
 * shared preferences. If that time has passed or a sync is forced, it attaches device attributes
 * and syncs. Every sync outcome is posted back to the main looper, stores a new next-sync time and
 * reports to the callback. Otherwise the cached configuration is returned at once.
 */
package com.amazon.tv.arcusconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.tv.utils.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator.RemoteConfigurationAndroidClientContextDecorator;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArcusConfigManagerSyncTask extends AsyncTask<Void, Void, Void> {
	public final static String TAG = Utils.safeTag("ArcusConfigManagerSyncTask");
	/**
	 * Fallback time-to-live of 120 minutes, used when the fetched configuration lacks a TTL key
	 * and after a failed sync.
	 */
	public final static long MIN_CONFIGURATION_TTL_MINUTES = TimeUnit.HOURS.toMinutes(2);
	public final Context mContext;
	public final String mDefaultCfgStr;
	public final String mAppCfgId;
	public final ArcusConfigManagerSyncTaskCallback mCallback;
	public final boolean mForceSyncEnabled;
	public final String mCountryOfPurchase;
	public RemoteConfigurationManager mRemoteConfigurationManager;
	public ConfigurationImpl mCachedConfig;
	/**
	 * Set only when building the manager throws. onPostExecute checks it first, so it never reads
	 * the preferences and manager, which stay null in that case.
	 */
	public boolean mHasExceptionOccurred;
	public SharedPreferences mSharedPreferences;

	public ArcusConfigManagerSyncTask(
			Context context,
			String defaultCfgStr,
			String appConfigId,
			ArcusConfigManagerSyncTaskCallback callback,
			String countryOfPurchase,
			boolean forceSyncEnabled) {
		this.mContext = context;
		this.mDefaultCfgStr = defaultCfgStr;
		this.mAppCfgId = appConfigId;
		this.mCallback = callback;
		this.mCountryOfPurchase = countryOfPurchase;
		this.mForceSyncEnabled = forceSyncEnabled;
		this.mHasExceptionOccurred = false;
	}

	@Override
	public final Void doInBackground(Void[] objects) {
		Context context = this.mContext;
		JSONObject defaultConfig;
		try {
			defaultConfig = new JSONObject(this.mDefaultCfgStr);
		} catch (JSONException e) {
			Log.e(TAG, "Parsing error while parsing default Configuration");
			// A malformed default string is not fatal: the manager is built with an empty default
			// configuration instead.
			defaultConfig = new JSONObject();
		}

		try {
			RemoteConfigurationManager.Builder builder = new RemoteConfigurationManager.Builder(context, this.mAppCfgId);
			builder.withDefaultConfiguration(defaultConfig);
			this.mRemoteConfigurationManager = builder.createOrGet();
		} catch (Exception e) {
			Log.e(TAG, "Exception when trying to get RemoteConfiguration Manager", e);
			// Any exception ends the background work early; the flag carries the failure to
			// onPostExecute on the main thread.
			this.mHasExceptionOccurred = true;
			return null;
		}

		// Preferences and the cached configuration are loaded here, off the main thread, so
		// onPostExecute only reads them.
		this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.mCachedConfig = this.mRemoteConfigurationManager.openConfiguration();
		Log.i(TAG, "RemoteConfiguration Initialized");
		return null;
	}

	@Override
	public final void onPostExecute(Void ignored) {
		if (this.mHasExceptionOccurred) {
			this.mCallback.onFailure(new Exception("Exception when trying to get Remote Configuration client"));
		} else {
			// The schedule is stored per app id under appId + "NextSyncTimeInMillis". A missing
			// entry reads as 0, so the first run always syncs.
			long nextConfigurationSyncTime = this.mSharedPreferences.getLong(this.mAppCfgId + "NextSyncTimeInMillis", 0);
			// The force flag bypasses the schedule; a stored time one hour ahead is ignored when
			// it is true.
			if (System.currentTimeMillis() > nextConfigurationSyncTime || this.mForceSyncEnabled) {
				Log.i(TAG, "Trying to sync remote configuration from Arcus");
				// Guards against a builder that returned null without throwing.
				if (this.mRemoteConfigurationManager == null) {
					this.mCallback.onFailure(new IllegalStateException("Arcus config manager was not initialized properly. Make sure the app id is correct."));
				} else {
					// Each sync result is reposted through this handler, so preference writes and
					// the caller's callback run on the main looper's thread.
					Handler handler = new Handler(Looper.getMainLooper());
					RemoteConfigurationAndroidClientContextDecorator clientContextDecorator = new RemoteConfigurationAndroidClientContextDecorator(this.mContext);
					clientContextDecorator.decorate(this.mRemoteConfigurationManager);
					// The country attribute is added only when known; the device model is always
					// added.
					if (this.mCountryOfPurchase != null) {
						this.mRemoteConfigurationManager.mAttributes.addAttributePrivate(this.mCountryOfPurchase, "countryOfPurchase");
					}

					this.mRemoteConfigurationManager.mAttributes.addAttributePrivate(Build.MODEL, "deviceModel");
					this.mRemoteConfigurationManager.sync(new ConfigurationSyncCallback() {
						@Override
						public void onConfigurationModified(ConfigurationImpl configuration) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Log.i(TAG, "Sync remote configuration from Arcus returned as modified. Setting configuration expiry time");
									JSONObject asJsonObject = configuration.getAsJsonObject();
									// Next sync is now plus the fetched TTL in minutes, defaulting
									// to 120; a TTL of 30 gives now + 1,800,000 ms.
									long updNextSyncTimeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(asJsonObject.optLong("TTL", MIN_CONFIGURATION_TTL_MINUTES));
									ArcusConfigManagerSyncTask.this.mSharedPreferences.edit().putLong(ArcusConfigManagerSyncTask.this.mAppCfgId + "NextSyncTimeInMillis", updNextSyncTimeInMillis).apply();
									ArcusConfigManagerSyncTask.this.mCallback.onSuccess(asJsonObject);
								}
							});
						}

						@Override
						public void onConfigurationUnmodified(ConfigurationImpl configuration) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Log.i(TAG, "Sync remote configuration from Arcus returned as unmodified. Setting configuration expiry time");
									JSONObject asJsonObject = configuration.getAsJsonObject();
									// Same schedule as the modified path: an unchanged
									// configuration still restarts the TTL window and is reported
									// as success.
									long updNextSyncTimeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(asJsonObject.optLong("TTL", MIN_CONFIGURATION_TTL_MINUTES));
									ArcusConfigManagerSyncTask.this.mSharedPreferences.edit().putLong(ArcusConfigManagerSyncTask.this.mAppCfgId + "NextSyncTimeInMillis", updNextSyncTimeInMillis).apply();
									ArcusConfigManagerSyncTask.this.mCallback.onSuccess(asJsonObject);
								}
							});
						}

						@Override
						public void onFailure(Exception exception) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Log.e(TAG, "Sync remote configuration from Arcus returned as failure. Setting configuration expiry time based on Min TTL.", exception);
									// After a failure, the next scheduled attempt always waits the
									// minimum TTL: 120 minutes, or 7,200,000 ms.
									long updNextSyncTimeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(ArcusConfigManagerSyncTask.MIN_CONFIGURATION_TTL_MINUTES);
									ArcusConfigManagerSyncTask.this.mSharedPreferences.edit().putLong(ArcusConfigManagerSyncTask.this.mAppCfgId + "NextSyncTimeInMillis", updNextSyncTimeInMillis).apply();
									ArcusConfigManagerSyncTask.this.mCallback.onFailure(exception);
								}
							});
						}

						@Override
						public void onThrottle(long waitPeriod) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Log.w(TAG, "Remote configuration was Throttled by Arcus. Setting configuration expiry time based on wait period received from Arcus: " + waitPeriod);
									// waitPeriod is added to the clock directly as milliseconds,
									// unlike TTL, which is converted from minutes.
									long updNextSyncTimeInMillis = System.currentTimeMillis() + waitPeriod;
									ArcusConfigManagerSyncTask.this.mSharedPreferences.edit().putLong(ArcusConfigManagerSyncTask.this.mAppCfgId + "NextSyncTimeInMillis", updNextSyncTimeInMillis).apply();
									// Throttling is reported as a failure, even though a new
									// schedule was stored.
									ArcusConfigManagerSyncTask.this.mCallback.onFailure(new Exception("Remote configuration was Throttled by Arcus."));
								}
							});
						}
					});
				}
			} else {
				// Inside the schedule window, the cached configuration opened in the background is
				// returned without calling sync.
				this.mCallback.onSuccess(this.mCachedConfig.getAsJsonObject());
			}

		}
	}

	/**
	 * Both methods are invoked on the main thread: onSuccess with the configuration JSON, and
	 * onFailure with the cause, throttling included.
	 */
	public interface ArcusConfigManagerSyncTaskCallback {
		void onSuccess(JSONObject conf);

		void onFailure(Exception exception);
	}
}
