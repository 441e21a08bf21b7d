// Stand-in for com.fireos.sdk.ftve.settings.util.SettingsTreeReader (the platform settings framework SDK, absent
// here): reads a provider's settings tree (a JSON raw resource) as text.
package com.fireos.sdk.ftve.settings.util;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SettingsTreeReader {
    private final Context mContext;

    public SettingsTreeReader(Context context) {
        mContext = context;
    }

    public String readTree(int rawResId) {
        try (InputStream in = mContext.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read settings tree " + rawResId, e);
        }
    }
}
