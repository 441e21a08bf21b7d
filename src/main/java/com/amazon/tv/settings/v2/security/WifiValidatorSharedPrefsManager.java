/*
 * Persists per-network wifi records as JSON strings in a private shared-preferences file and
 * mirrors them in an in-memory concurrent map keyed the same way. getInstance builds the single
 * instance and loads every stored wifi- entry into the map before publishing it, so callers see
 * earlier records at once. Writers update the file first with a synchronous commit and then the
 * map, while lookups read only the map. Keys derive from the SSID alone, so there is at most one
 * record per network name.
 */
package com.amazon.tv.settings.v2.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.tv.settings.v2.security.models.WifiData;
import com.amazon.tv.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class WifiValidatorSharedPrefsManager {
    /**
     * The version number is part of the file name, so changing it opens a new, empty file and
     * leaves records in the old file unread.
     */
    public static final String SHARED_PREFS_FILE_NAME =
            String.format("wifi_validator-v%d", Integer.valueOf(1));
    public static final String TAG = Utils.safeTag("WifiValidatorSharedPrefsManager");

    @SuppressLint("StaticFieldLeak")
    public static volatile WifiValidatorSharedPrefsManager sInstance;

    @NonNull public final SharedPreferences mSharedPreferences;
    @NonNull public final ObjectMapper mObjectMapper;
    /**
     * Holds the same key-to-record pairs as the file, and other classes read it directly.
     */
    @NonNull public final ConcurrentHashMap<String, WifiData> mKnownWifiDataMap;

    public WifiValidatorSharedPrefsManager(@NonNull final Context context) {
        this.mSharedPreferences =
                context.getApplicationContext()
                        .getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        this.mObjectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so stored records with extra fields still parse.
        this.mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mKnownWifiDataMap = new ConcurrentHashMap<>();
    }

    @NonNull
    public static WifiValidatorSharedPrefsManager getInstance(@NonNull final Context context) {
        if (sInstance == null) {
            synchronized (WifiValidatorSharedPrefsManager.class) {
                // The second check inside the lock stops two racing callers from each building an
                // instance. Parsing finishes before assignment, so no caller gets an instance with
                // an unloaded map.
                if (sInstance == null) {
                    final WifiValidatorSharedPrefsManager instance =
                            new WifiValidatorSharedPrefsManager(context);
                    instance.parseSharedPrefs();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    @NonNull
    public static String getStorageKeyForWifiData(@NonNull final WifiData wifiData) {
        // The key is "wifi-" plus a name-based UUID of the SSID's UTF-8 bytes, so equal SSIDs give
        // equal keys and the raw SSID text never appears as a key.
        return "wifi-" + UUID.nameUUIDFromBytes(wifiData.getIdentifier().getSsid().getBytes(StandardCharsets.UTF_8));
    }

    public final void parseSharedPrefs() {
        // Every entry is logged, but only keys with the wifi- prefix are parsed. A value that
        // fails to parse is logged and skipped, so it stays in the file but never enters the map.
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            String content = "Shared Pref content: " + entry.getKey() + "," + entry.getValue();
            Log.i(TAG, content);

            String key = entry.getKey();
            if (key.startsWith("wifi-")) {
                Optional<WifiData> parsedWifiData;
                try {
                    parsedWifiData = Optional.ofNullable(
                            mObjectMapper.readValue(entry.getValue().toString(), WifiData.class));
                } catch (JsonProcessingException e) {
                    Log.e(WifiData.TAG, "Exception while parsing the json string", e);
                    parsedWifiData = Optional.empty();
                }
                parsedWifiData
                        .ifPresent(
                                wifiData -> {
                                    mKnownWifiDataMap.put(key, wifiData);
                                });
            }
        }
    }

    public final synchronized void markTransactionResolvedForWifi(@NonNull final WifiData wifiData) {
        // Approval mutates the passed object, clearing its transaction id and stamping the current
        // time. That same object then becomes the stored record.
        wifiData.setApprovalStatus(WifiValidatorConstants.TransactionStatus.APPROVED);
        wifiData.setTransactionId("");
        wifiData.setLastUsedTime(System.currentTimeMillis());
        // Sync on disk storage
        writeToSharedPreferences(wifiData);
    }

    @NonNull 
    public final Optional<WifiData> getStoredWifiDataForSSID(@NonNull final String ssid) {
        // A temporary record is built only to compute the lookup key.
        final WifiData wifiData = WifiData.createWifiDataFromSSID(ssid);
        final String key = getStorageKeyForWifiData(wifiData);
        return Optional.ofNullable(mKnownWifiDataMap.get(key));
    }

    @NonNull
    public final List<WifiData> getWifiDataWithPendingApprovals() {
        // distinct relies on WifiData equality. Sorting by SSID gives callers a stable order of
        // pending records.
        return mKnownWifiDataMap.values().stream()
                .filter(WifiData::isTransactionPending)
                .distinct()
                .sorted(Comparator.comparing(d -> d.getIdentifier().getSsid()))
                .collect(Collectors.toList());
    }
    
    public final synchronized void forgetWifiData(@NonNull final WifiData wifiData) {
        String key = getStorageKeyForWifiData(wifiData);
        // An unknown key only logs an error. For a known key, commit writes to disk synchronously
        // before the map entry is removed.
        if (mKnownWifiDataMap.get(key) != null) {
            SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
            prefsEditor.remove(key);
            prefsEditor.commit();

            mKnownWifiDataMap.remove(key);
        } else {
            Log.e(TAG, "WifiData not already known, so can't be forgotten.");
        }
    }

    public final synchronized void writeToSharedPreferences(WifiData networkData) {
        String key = getStorageKeyForWifiData(networkData);
        Optional<String> dataJSONString;
        try {
            // If serialization fails, neither the file nor the map is written, so the two stay
            // matched.
            dataJSONString = Optional.ofNullable(this.mObjectMapper.writeValueAsString(networkData));
        } catch (JsonProcessingException e) {
            Log.e(WifiData.TAG, "Exception while converting WifiData to json string", e);
            dataJSONString = Optional.empty();
        }
        dataJSONString.ifPresent(
                s -> {
                    SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
                    prefsEditor.putString(key, s);
                    prefsEditor.commit();

                    mKnownWifiDataMap.put(key, networkData);
                });
    }

}
