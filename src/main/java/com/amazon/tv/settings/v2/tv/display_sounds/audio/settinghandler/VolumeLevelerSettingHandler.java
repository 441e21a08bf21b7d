/*
 * Reads and writes the volume leveler on/off state through the AmazonAudioManager advanced audio
 * setting, and first turns off Dialogue Boost when the device supports it and it is on. The
 * synchronous and asynchronous updates both call disableDialogueBoost and then
 * updateVolumeLevelerValueForMode, which records the update mode under the object lock and calls
 * updateVolumeLevelerValue. The asynchronous path does this on the shared settings executor and
 * reports the result through the callback. The stored mode decides whether a successful write is
 * also saved as a profile setting. When the audio manager is absent, reads give false and writes
 * fail.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler;

import amazon.media.AmazonAudioManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ThreadPoolExecutor;

public final class VolumeLevelerSettingHandler implements SettingHandler {
    /**
     * Null when the build check at construction is true; every read and write checks for null
     * before using it.
     */
    public final AmazonAudioManager mAmazonAudioManager;
  
  /**
   * Shared executor from SettingHandlerThreadFactory; asynchronous updates queue here, so they may
   * run after other settings' tasks.
   */
  public final ThreadPoolExecutor mExecutorService = SettingHandlerThreadFactory.EXECUTOR;
  
  /**
   * Holds the last update mode passed in; updateVolumeLevelerValue reads it to skip the profile
   * save during a profile switch.
   */
  public UpdateMode mUpdateMode;
  
  public static final String TAG = Utils.getSafeTag("VolumeLevelerSettingHandler");
  
  @SuppressLint({"ServiceCast"})
  public VolumeLevelerSettingHandler() {
    AmazonAudioManager amazonAudioManager;
    // The context comes from the application singleton, so the handler can be created without a
    // caller context.
    Context context = SettingsApplication.sInstance.getApplicationContext();
    if (!Utils.isBuildVersion34orLater()) {
      amazonAudioManager = (AmazonAudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    } else {
      amazonAudioManager = null;
    } 
    this.mAmazonAudioManager = amazonAudioManager;
  }
  
  @Override
  public final Object getSetting(Context paramContext) {
    boolean hasAudioManager;
    AmazonAudioManager amazonAudioManager = this.mAmazonAudioManager;
    boolean enabled = false;
    if (amazonAudioManager != null) {
      hasAudioManager = true;
    } else {
      hasAudioManager = false;
    } 
    if (hasAudioManager) {
      // Advanced audio setting 1 is the Volume Leveler
      enabled = amazonAudioManager.getAdvancedAudioSettingState(1);
    } 
    return Boolean.valueOf(enabled);
  }
  
  @Override
  public final void getSettingAsync(Context paramContext, GetSettingCallback paramGetSettingCallback) {
    throw new UnsupportedOperationException("Handler doesn't support async get operation");
  }
  
  @Override
  public final boolean updateSetting(Context paramContext, Object paramObject, UpdateMode paramUpdateMode, Integer paramInteger) {
    Boolean value = (Boolean)paramObject;
    StringBuilder stringBuilder = new StringBuilder("Updating Volume Leveler Setting synchronously to: ");
    stringBuilder.append(value);
    stringBuilder.append(" with update mode: ");
    stringBuilder.append(paramUpdateMode);
    Log.i(TAG, stringBuilder.toString());
    this.mUpdateMode = paramUpdateMode;
    if (!disableDialogueBoost(paramContext, paramUpdateMode)) {
      Log.e(TAG, "Dialogue Boost could not be disabled, cancelling Volume Leveler update");
      return false;
    } 
    // The elapsed time covers only the leveler write and the profile save, not the Dialogue Boost
    // step.
    long startTime = System.currentTimeMillis();
    paramObject = Boolean.valueOf(updateVolumeLevelerValueForMode(value, paramUpdateMode));
    String tag = TAG;
    stringBuilder = new StringBuilder();
    stringBuilder.append("Volume Leveler update completed in ");
    stringBuilder.append(System.currentTimeMillis() - startTime);
    stringBuilder.append("ms");
    Log.d(tag, stringBuilder.toString());
    return ((Boolean)paramObject).booleanValue();
  }
  
  @Override
  public final void updateSettingAsync(Context paramContext, Object paramObject, UpdateMode paramUpdateMode, UpdateSettingCallback paramUpdateSettingCallback) {
    Boolean value = (Boolean)paramObject;
    StringBuilder stringBuilder = new StringBuilder("Updating Volume Leveler Setting asynchronously to: ");
    stringBuilder.append(value);
    stringBuilder.append(" with update mode: ");
    stringBuilder.append(paramUpdateMode);
    Log.i(TAG, stringBuilder.toString());
    // Set before the task is queued; the task sets it again, under a lock, just before the write.
    this.mUpdateMode = paramUpdateMode;
    this.mExecutorService.execute(() -> {
      if (disableDialogueBoost(paramContext, paramUpdateMode)) {
        Log.i(TAG, "Dialogue Boost has been successfully disabled or is unsupported in this device, will now update Volume Leveler");
        boolean updated = updateVolumeLevelerValueForMode(value, paramUpdateMode);
        if (paramUpdateSettingCallback != null) {
          if (updated) {
            paramUpdateSettingCallback.onUpdateSuccess();
          } else {
            paramUpdateSettingCallback.onUpdateFailed();
          } 
        } 
      } else {
        Log.e(TAG, "Dialogue Boost could not be disabled, cancelling Volume Leveler update");
        if (paramUpdateSettingCallback != null)
          paramUpdateSettingCallback.onUpdateFailed(); 
      } 
    });
  }
  
  /**
   * Returns true without changing anything when Dialogue Boost is unsupported or already off.
   * Otherwise it synchronously asks the DIALOGUE_BOOST handler to store 0 in the same update mode
   * and returns that handler's result.
   */
  public final boolean disableDialogueBoost(Context paramContext, UpdateMode paramUpdateMode) {
    if (!Utils.deviceSupportsDialogueBoost() || !Utils.isDialogueBoostEnabled(paramContext))
      return true; 
    SettingHandler settingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_BOOST);
    Log.w(TAG, "Dialogue Boost is enabled, will disable Dialogue Boost before updating Volume Leveler");
    return settingHandler.updateSetting(paramContext, Integer.valueOf(0), paramUpdateMode, null);
  }
  
  /**
   * The argument must not be null, because booleanValue is called on it. Only a manager result of
   * 0 counts as success; for example, a result of -1 is logged and returns false, and nothing is
   * saved to the profile.
   */
  public final boolean updateVolumeLevelerValue(Boolean paramBoolean) {
    Log.i(TAG, "Updating Volume Leveler to: " + paramBoolean);
    if (this.mAmazonAudioManager == null) {
      Log.wtf(TAG, "Amazon Audio Manager is null, Cannot update Volume Leveler");
      return false;
    } 
    int result = this.mAmazonAudioManager.setAdvancedAudioSettingState(1, paramBoolean.booleanValue());
    if (result != 0) {
      Log.wtf(TAG, "Updating Volume Leveler to: " + paramBoolean + " failed, with Amazon Audio Manager response: " + result);
      return false;
    } 
    // Profile switches apply values that came from the profile, so only other modes write the new
    // value back as a profile setting.
    if (this.mUpdateMode != UpdateMode.PROFILE_SWITCH)
      ProfileSettingHelper.insertProfileSetting(SettingKey.VOLUME_LEVELER.name(), paramBoolean.toString()); 
    return true;
  }

  /**
   * Synchronized so that setting the mode and the write it governs happen together, with no other
   * update on this handler in between.
   */
  private synchronized boolean updateVolumeLevelerValueForMode(Boolean paramBoolean, UpdateMode paramUpdateMode) {
    this.mUpdateMode = paramUpdateMode;
    return updateVolumeLevelerValue(paramBoolean);
  }
}
