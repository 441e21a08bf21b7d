/*
 * Mutable holder for a device id, token, device type and user id, plus a map of extra attributes.
 */
package com.amazon.identity.auth.device;

import java.util.HashMap;

public final class StoredPayload
{
    public String deviceId;
    public String token;
    public String deviceType;
    public String userId;
    
    public final HashMap attributes;

    public StoredPayload()
    {
        super();
        this.attributes = new HashMap();
    }
}
