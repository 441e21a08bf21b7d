// Stand-in for com.amazon.naatyam.Naatyam (the partner management policy SDK, absent here): a device is
// partner managed when Settings.Global "partner_managed_device" is 1; the policy is the JSON object in
// Settings.Global "partner_management_policy".
package com.amazon.naatyam;

import android.content.Context;
import android.provider.Settings;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class Naatyam {
    public static final String KEY_PARTNER_MANAGED = "partner_managed_device";
    public static final String KEY_POLICY = "partner_management_policy";
    private static Naatyam sInstance;

    private final Context mContext;

    private Naatyam(Context context) {
        mContext = context;
    }

    public static synchronized Naatyam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Naatyam(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public boolean isPartnerManagedDevice() {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_PARTNER_MANAGED, 0) == 1;
    }

    /** The partner's policy, or null when none is set. */
    public Policy getPolicy() throws PartnerManagementPolicyException {
        String json = Settings.Global.getString(mContext.getContentResolver(), KEY_POLICY);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> values = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, object.get(key));
            }
            return new Policy(values);
        } catch (JSONException e) {
            throw new PartnerManagementPolicyException("Malformed partner policy", e);
        }
    }
}
