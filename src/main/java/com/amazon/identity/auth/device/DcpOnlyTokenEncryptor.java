/*
 * Supplies the token encryption key for the AbstractTokenEncryptor base, decoding a Base64 string
 * from CommonInfoGenerator once and caching the bytes.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.util.Base64;

import com.amazon.identity.auth.device.storage.AbstractTokenEncryptor;

public final class DcpOnlyTokenEncryptor extends AbstractTokenEncryptor {
    public final AppContext appContext;
    public byte[] cachedKey;

    public DcpOnlyTokenEncryptor(Context context) {
        appContext = AppContext.create(context.getApplicationContext());
    }

	@Override
    public final synchronized byte[] getKey() {
        if(cachedKey == null) {
            String key = CommonInfoGenerator.get(appContext).generateKey();
            byte[] keyBytes;
            if(key == null) {
                Logger.error("DCPOnlyTokenEncryptor", "Could not generate a MAP only encryption key. Aborting.");
                keyBytes = null;
            } else {
                keyBytes = Base64.decode(key, 0);
            }
            cachedKey = keyBytes;
        }
        return cachedKey;
    }
}
