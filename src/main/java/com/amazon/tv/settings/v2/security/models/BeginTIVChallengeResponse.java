package com.amazon.tv.settings.v2.security.models;

import com.amazon.tv.settings.v2.security.WifiValidatorConstants.TransactionStatus;

import lombok.Data;

/**
 * BeginTIVChallengeResponse class containing the deserialized json with challengeStatus and transactionId
 */
@Data
public final class BeginTIVChallengeResponse {
    /**
     * Both fields must be non-null for the response to be passed to onSuccess.
     */
    public TransactionStatus challengeStatus;
    public String transactionId;
}
