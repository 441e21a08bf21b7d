package com.amazon.tv.oobe.metricsclient.minerva;

import lombok.Data;

/**
 * Schema id and group id pair used for Minerva metrics.
 */
@Data
public final class MinervaAttributes {
    public final String mSchemaId;
    public final String mGroupId;
}
