package com.amazon.tv.settings.v2.tv.preferences.privacy.pactsettings;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Singleton Layout Manager to hold one to one mapping of pact setting and layout.
 */
public final class PactSettingLayoutManager {
    public static final String TAG = Utils.getSafeTag(PactSettingLayoutManager.class.getSimpleName());

    public static PactSettingLayoutManager instance;

    public final Context mContext;
    public final HashMap<String, Integer> pactSettingActionIdCounter = new HashMap<>();
    public final LinkedHashMap<Integer, PactSettingLayout> pactSettingActionIdLayoutMapping = new LinkedHashMap<>();

    public PactSettingLayoutManager(final Context context) {
        mContext = context;
    }

    /**
     * Create PactSettingLayout for pact preference and add it to mapping.
     * Layout Manager creates action id for each pact preference layout.
     */
    public final PactSettingLayout createPactLayoutForSetting(final PactSettingModel pactSettingData) {
        final String pactDocId = pactSettingData.pactSettingDocumentId;

        // A repeated document id keeps its first action id and layout, so ids stay stable across
        // reloads.
        if (pactSettingActionIdCounter.containsKey(pactDocId)) {
            final String errorLog = "Pact Setting Layout already created for document Id: " + pactDocId;
            Log.e(TAG, errorLog);

            int actionId = pactSettingActionIdCounter.get(pactDocId);
            return pactSettingActionIdLayoutMapping.get(actionId);
        }

        // Pact setting action ids start at 3500
        final int pactActionId = pactSettingActionIdCounter.size() + 3500;
        // The two maps must be updated together; the layout getter looks up the id by document id
        // and expects the layout to be stored under it.
        final PactSettingLayout pactSettingLayout = new PactSettingLayout(mContext, pactSettingData);
        pactSettingActionIdCounter.put(pactDocId, pactActionId);
        pactSettingActionIdLayoutMapping.put(pactActionId, pactSettingLayout);
        return pactSettingLayout;
    }
}
