/*
 * Static helpers that turn Bundles into forms that can be logged or passed on, build an auth_data
 * JSON payload and open URL connections. The Bundle helpers treat null differently: nonNullBundle
 * substitutes an empty Bundle, bundleToString and bundleToStringMap return null, and
 * convertEnumsToStrings needs a non-null Bundle.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.env.EnvironmentUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectionFactory {

    public static Bundle nonNullBundle(Bundle bundle) {
        Bundle result;
        if (bundle == null) {
            result = new Bundle();
        } else {
            result = bundle;
        }
        return result;
    }

    /**
     * Edits the Bundle in place. Each Enum value is replaced under the same key by its toString()
     * result, and values of other types are left as they are.
     */
    public static void convertEnumsToStrings(Bundle bundle) {
        Iterator<String> keys = bundle.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = bundle.get(key);
            if (value instanceof Enum) {
                bundle.putString(key, value.toString());
            }
        }
        return;
    }

    public static String bundleToString(Bundle bundle) {
        String result;
        if (bundle == null) {
            result = null;
        } else {
            // Each entry is followed by ", ", including the last one. So a Bundle holding a=1
            // becomes "[a=1, ]", and an empty Bundle becomes "[]".
            StringBuilder builder = new StringBuilder("[");
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.append(key);
                builder.append("=").append(bundle.get(key));
                builder.append(", ");
            }
            builder.append("]");
            result = builder.toString();
        }
        return result;
    }

    public static HashMap bundleToStringMap(Bundle bundle) {
        HashMap map;
        if (bundle == null) {
            map = null;
        } else {
            map = new HashMap();
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = bundle.get(key);
                // Only String values are copied. Keys whose values have any other type are left
                // out of the map.
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        return map;
    }

    /**
     * Produces {"auth_data":{"code_pair":{"public_code":...},"access_token":...,"actor_id":...}}.
     * With org.json, putting a null value removes that key, so a null argument leaves its field
     * out.
     */
    public static String buildAuthDataJson(String publicCode, String accessToken, String actorId) throws JSONException {
        JSONObject codePair = new JSONObject();
        codePair.put("public_code", publicCode);
        JSONObject authData = new JSONObject();
        authData.put("code_pair", codePair);
        authData.put("access_token", accessToken);
        authData.put("actor_id", actorId);
        JSONObject root = new JSONObject();
        root.put("auth_data", authData);
        return root.toString();
    }

    public static URLConnection openConnection(URL url) throws IOException {
        // A null URL fails fast with IllegalArgumentException rather than a NullPointerException
        // from openConnection.
        if (url == null) {
            throw new IllegalArgumentException("Null url is not allowed");
        } else {
            URLConnection connection = url.openConnection();
            HashMap handleMap = EnvironmentUtils.ASSOC_HANDLE_MAP;
            // Only HTTPS connections get the socket factory held in HttpClientHolder. Other
            // connection types are returned just as openConnection made them.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        HttpClientHolder.httpClient
                );
            }
            return connection;
        }
    }
}
