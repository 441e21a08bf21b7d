package com.amazon.tv.settings.v2.security.models;

import com.amazon.tv.settings.v2.security.WifiValidatorConstants.TransactionStatus;

import lombok.Data;

/**
 * GetTIVChallengeStatusResponse class containing the deserialized json with challengeStatus and transactionId
 */
@Data
public final class GetTIVChallengeStatusResponse {
    /**
     * Deserialized into the TransactionStatus enum, so an unknown status string fails parsing and
     * is reported as a retryable failure.
     */
    public TransactionStatus challengeStatus;
    public String transactionId;
}
