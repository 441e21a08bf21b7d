package com.amazon.tv.oobe.metricsclient.minerva;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Schema id and group id pair used for Minerva metrics.
 */
@Data
@Accessors(prefix = "m")
public final class MinervaAttributes {
    public final String mSchemaId;
    public final String mGroupId;
}
