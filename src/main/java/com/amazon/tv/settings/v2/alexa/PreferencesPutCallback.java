package com.amazon.tv.settings.v2.alexa;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.http.DevicePreferenceTasksExecutor;
import com.amazon.tv.settings.v2.http.DevicePreferencesPutTask;
import com.amazon.tv.settings.v2.util.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives cookies for a preferences write and sends the preferences in a PUT request guarded by a
 * fresh CSRF token. The preferences are copied through their JSON text before the task is built.
 * The token is appended to the cookies as a csrf cookie and also sent as its own csrf header, and
 * the task runs on the shared device-preferences executor. Failures, whether from copying or from
 * fetching cookies, are posted to the callback on the main thread.
 */
public final class PreferencesPutCallback implements Callback<String[]> {
  private final AlexaSettingsManager alexaSettingsManager;
  private final DevicePreferences preferences;
  private final Callback callback;

  public PreferencesPutCallback(
      final AlexaSettingsManager alexaSettingsManager,
      final DevicePreferences preferences,
      final Callback callback) {
    this.alexaSettingsManager = alexaSettingsManager;
    this.preferences = preferences;
    this.callback = callback;
  }

  @Override
  @SuppressLint("StaticFieldLeak")
  public void onSuccess(final String[] cookies) {
    DevicePreferencesPutTask putTask;
    try {
      // Send a copy of the DevicePreferences, so later changes to the
      // original do not affect this request.
      putTask =
          new DevicePreferencesPutTask(
              alexaSettingsManager.mContext,
              new DevicePreferences(new JSONObject(preferences.mJson.toString())),
              callback);
    } catch (JSONException e) {
      Log.e(AlexaSettingsManager.TAG, "failed copying JSONObject", e);
      alexaSettingsManager.mHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onFailure();
        }
      });
      return;
    }

    // PUT calls need a cookie and a CSRF token. The token is a random integer.
    final String csrfToken =
        Integer.toString(AlexaSettingsManager.sRandom.nextInt(Integer.MAX_VALUE) + 1);

   // Append CSRF token to cookies to get Cookie attribute.
    String[] cookiePairs = new String[cookies.length + 1];
    // The original cookies keep their order and the token goes last; nextInt(Integer.MAX_VALUE) +
    // 1 gives a value from 1 to Integer.MAX_VALUE, so a draw of 41 yields the pair csrf=42.
    System.arraycopy(cookies, 0, cookiePairs, 0, cookies.length);
    cookiePairs[cookiePairs.length - 1] = "csrf" + "=" + csrfToken;

    putTask.executeOnExecutor(
        DevicePreferenceTasksExecutor.DEVICE_PREFS_TASK_EXECUTOR,
            new Pair[] {new Pair<String, String>("Cookie", alexaSettingsManager.createNokiaCookiesHeaderField(cookiePairs)),
            // Send CSRF token in header for validation.
            new Pair<String, String>("csrf", csrfToken)});
  }

  @Override
  public void onFailure() {
    Log.e(AlexaSettingsManager.TAG, "Failed to get cookies, cannot send preferences");
    // With no callback there is nobody to notify, so the failure is only logged.
    if (callback != null) {
      alexaSettingsManager.mHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onFailure();
        }
      });
    }
  }
}
