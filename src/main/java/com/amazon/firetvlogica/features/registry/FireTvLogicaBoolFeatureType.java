/*
 * Lists the boolean feature flags, each tied to the string identifier given to the
 * Lombok-generated constructor, and reports Boolean as its value type through IFeatureType, so
 * each flag's value is read as a Boolean.
 */
package com.amazon.firetvlogica.features.registry;

import com.amazon.logica.IFeatureType;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum FireTvLogicaBoolFeatureType implements IFeatureType<Boolean> {
    SAMPLE_FEATURE("SampleFeature"),
    IS_TIME_ZONE_CHANGE_ALLOWED("IsTimeZoneChangeAllowed"),
    SHOW_TIME_ZONE_CHANGE_DISALLOWED_BY_OPERATOR_MESSAGE("ShowTimeZoneChangeDisallowedByOperatorMessage"),
    IS_PCON_SWITCH_INTERATION_ALLOWED("IsPconSwitchInteractionAllowed"),
    SHOULD_SHOW_PCON_SWITCH_INTERACTION_DISALLOWED_BY_OPERATOR_MESSAGE("ShouldShowPconSwitchInteractionDisallowedByOperatorMessage"),
    IS_CLOSED_CAPTIONS_HARD_OF_HEARING_AVAILABLE("IsClosedCaptionsHardOfHearingAvailable"),
    SHOULD_SHOW_DVB_RATINGS_PERMANENTLY_LOCKED_BY_OPERATOR_MESSAGE("ShouldShowDVBRatingIsPermanantlyLockedByOperatorMessage"),
    IS_CHANNEL_SCAN_BEFORE_PARENTAL_CONTROL_IN_OOBE("IsChanneScanBeforeParentalControlInOOBE"),
    SHOULD_ENFORCE_PCON_IN_OOBE("ShouldEnforcePconInOOBE"),
    IS_OTA_AUDIO_DESCRIPTION_TYPE_SUPPORTED("IsOTAAudioDescriptionTypeSupported"),
    SHOW_DVB_BROADCAST_RATINGS_IN_OOBE("ShowDVBBroadcastRatingsInOOBE"),
    IS_LEARN_TV_REMOTE_AVAILABLE("IsLearnTvRemoteAvailable");
    @Getter @NonNull
    final private String featureId;

    @Override
    public final Class<Boolean> getType(){
        return Boolean.class;
    }
}
