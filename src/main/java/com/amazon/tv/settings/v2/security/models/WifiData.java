package com.amazon.tv.settings.v2.security.models;

import com.amazon.tv.settings.v2.security.WifiValidatorConstants.TransactionStatus;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates equals and hashCode over all four fields, so two entries for the same SSID
 * differ when status, transaction or time differ.
 */
@Data
@AllArgsConstructor
@Builder(builderClassName = "WifiDataBuilder", buildMethodName = "build")
public class WifiData {
    public static final String TAG = Utils.getSafeTag(WifiData.class.getSimpleName());
    /**
     * Jackson writes the ssid field flat onto this object's JSON rather than as a nested
     * identifier object.
     */
    @JsonUnwrapped
    public WifiId identifier;
    public Long lastUsedTime;
    public TransactionStatus approvalStatus;
    public String transactionId;

    /**
     * Creates a {@link WifiData} object based on SSID.
     * @param ssid is the SSID of the wifi networkd
     * @return the {@link WifiData} object created from SSID.
     */
    public static WifiData createWifiDataFromSSID(String ssid) {
        // Only the SSID is set; lastUsedTime, approvalStatus and transactionId stay null until
        // assigned.
        WifiId tmpId = WifiId.builder().ssid(ssid).build();
        WifiData data = WifiData.builder().identifier(tmpId).build();
        return data;
    }

    /**
     * Replaces the Lombok-generated toString so the SSID never reaches logs; a null lastUsedTime
     * prints as "null" under %d.
     */
    @Override
    public final String toString() {
        // The network identifier is masked
        return String.format("WifiData[id=%s, approvalStatus=%s, transactionId=%s, lastUsedTime=%d]",
                "xxx", approvalStatus, transactionId, lastUsedTime);
    }

    public WifiData() {
    }

    /** True while the network's validation transaction awaits its outcome. */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public final boolean isTransactionPending() {
        return approvalStatus == TransactionStatus.PENDING;
    }

    @Data
    @AllArgsConstructor
    @Builder(builderClassName = "WifiIdBuilder", buildMethodName = "build")
    public static class WifiId {
        public String ssid;

        public WifiId() {
        }
    }
}
