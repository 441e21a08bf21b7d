/*
 * Holds the parsed privacy states and advertising id, and the service reads the package-private
 * fields directly. A state of -1 means absent, and a null id means no id was sent.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

/** Model object for making calls to set various privacy settings conveniently. */
public final class PrivacySettingsModel {

  /** Builder class for PrivacySettingsModel */
  public static final class Builder {
    /**
     * Every value starts as unknown, so any key the parser never sees stays at -1 or null.
     */
    public int mDeviceUsageSettingState = PrivacySettingsParser.UNKNOWN_STATE_VALUE;
    public int mAppUsageSettingState = PrivacySettingsParser.UNKNOWN_STATE_VALUE;
    public int mInterestBasedAdsState = PrivacySettingsParser.UNKNOWN_STATE_VALUE;
    public String mAdvertisingId = null;

    public PrivacySettingsModel build() {
      return new PrivacySettingsModel(mDeviceUsageSettingState, mAppUsageSettingState,
          mInterestBasedAdsState, mAdvertisingId, (byte) 0);
    }
  }

  public int mDeviceUsageSettingState;
  public int mAppUsageSettingState;
  public int mInterestBasedAdsState;
  public String mAdvertisingId;

  /**
   * The byte argument is ignored; this constructor only forwards the other four values, in the
   * order device, app, ads, id.
   */
  PrivacySettingsModel(int deviceUsageSettingState, int appUsageSettingState,
      int interestBasedAdsState, String advertisingId, byte unused) {
    this(deviceUsageSettingState, appUsageSettingState, interestBasedAdsState, advertisingId);
  }

  private PrivacySettingsModel(int deviceUsageSettingState, int appUsageSettingState,
      int interestBasedAdsState, String advertisingId) {
    this.mDeviceUsageSettingState = deviceUsageSettingState;
    this.mAppUsageSettingState = appUsageSettingState;
    this.mInterestBasedAdsState = interestBasedAdsState;
    this.mAdvertisingId = advertisingId;
  }
}
