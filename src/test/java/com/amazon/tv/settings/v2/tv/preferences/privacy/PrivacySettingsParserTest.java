/*
 * Checks how PrivacySettingsParser.from reads a cloud JSON string into a PrivacySettingsModel, and
 * which values the Builder gives fields it is not set.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON pushed from the cloud (and built for store mode) read into the privacy model. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsParserTest {
    @Test
    public void readsEachPresentSettingAndLeavesTheOthersUnknown() {
        // deviceUsageData is absent here, so only it stays at UNKNOWN_STATE_VALUE, and the empty
        // advertisingId string is kept as empty rather than null.
        PrivacySettingsModel model = PrivacySettingsParser.from(
                "{\"appUsageData\":{\"value\":0},\"interestBasedAds\":{\"value\":1},"
                        + "\"advertisingId\":{\"value\":\"\"}}");
        assertEquals(0, model.mAppUsageSettingState);
        assertEquals(PrivacySettingsParser.UNKNOWN_STATE_VALUE, model.mDeviceUsageSettingState);
        assertEquals(1, model.mInterestBasedAdsState);
        assertEquals("", model.mAdvertisingId);
    }

    @Test
    public void aSettingWithoutItsValueDropsTheWholeModel() {
        // A present key without value, or text that is not JSON, makes from return null instead of
        // a partial model.
        assertNull(PrivacySettingsParser.from("{\"deviceUsageData\":{},\"appUsageData\":{\"value\":1}}"));
        assertNull(PrivacySettingsParser.from("not json"));
    }

    @Test
    public void theStoreModeBuilderKeepsWhatItIsGiven() {
        PrivacySettingsModel.Builder builder = new PrivacySettingsModel.Builder();
        builder.mDeviceUsageSettingState = 0;
        PrivacySettingsModel model = builder.build();
        assertEquals(0, model.mDeviceUsageSettingState);
        // Unset int states default to UNKNOWN_STATE_VALUE, while the unset advertising id stays
        // null.
        assertEquals(PrivacySettingsParser.UNKNOWN_STATE_VALUE, model.mAppUsageSettingState);
        assertNull(model.mAdvertisingId);
    }
}
