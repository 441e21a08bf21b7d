/*
 * Parses search config JSON with Gson, with an adapter registered for the package-info entries,
 * and checks the defaults and each entry's derived id. The adapter chooses the entry class from
 * sourceType: lowercase static_json and dynamic_data_provider give entries with ids, while another
 * value gives a base entry that has no id and can still be written back.
 */
package com.amazon.tv.settings.v2.search.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** The search config as the indexing job reads it: each entry's sourceType picks its class. */
public class SettingsSearchConfigTest {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(
            SearchPackageIndex$SearchIndexPackageInfo.class,
            new SearchPackageIndex$SearchIndexPackageInfoAdapter()).create();

    @Test
    public void parsesEntriesByTypeAndIdsThem() {
        SettingsSearchConfig config = GSON.fromJson("{\"schemaVersion\":2,\"searchIndexPackageInfo\":["
                + "{\"packageName\":\"p\",\"sourceType\":\"static_json\",\"jsonName\":\"hints.json\"},"
                + "{\"packageName\":\"p\",\"sourceType\":\"dynamic_data_provider\",\"dataProviderServiceClassName\":\"p.S\"},"
                + "{\"packageName\":\"p\",\"sourceType\":\"dynamic_data_provider\"}]}", SettingsSearchConfig.class);

        // schemaVersion comes from the JSON; version and isVoiceSupported are absent and fall back
        // to 1 and false.
        assertEquals(Integer.valueOf(2), config.getSchemaVersion());
        assertEquals(Integer.valueOf(1), config.getVersion());
        assertFalse(config.getIsVoiceSupported());
        // 'hints.json' gives 'hints': the id is package, JSON name without its extension and type
        // name in upper case, joined by slashes.
        assertEquals("p/hints/STATIC_JSON", config.getSearchIndexPackageInfo().get(0).getId().get());
        assertEquals("p/p.S/DYNAMIC_DATA_PROVIDER", config.getSearchIndexPackageInfo().get(1).getId().get());
        // An entry without its service class can't be indexed and gets no id.
        assertFalse(config.getSearchIndexPackageInfo().get(2).getId().isPresent());
        // A config without default hints yields an empty list, not null.
        assertTrue(config.getDefaultSearchHints().isEmpty());
    }

    @Test
    public void anEntryOfAnotherTypeLoadsAndIsWrittenAsABaseEntry() {
        // The upper-case 'STATIC_JSON' is not one of the values that select an entry class.
        SettingsSearchConfig config = GSON.fromJson("{\"searchIndexPackageInfo\":["
                + "{\"packageName\":\"p\",\"sourceType\":\"STATIC_JSON\"}]}", SettingsSearchConfig.class);

        assertFalse(config.getSearchIndexPackageInfo().get(0).getId().isPresent());
        // The JSON itself is the failure message, so a mismatch shows what was written.
        assertTrue(GSON.toJson(config), GSON.toJson(config).contains("\"packageName\":\"p\""));
    }
}
