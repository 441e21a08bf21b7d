/*
 * Loads search hints that another app ships as a raw JSON resource, then replaces the
 * string-resource names in each hint with that app's localized text. prepareDataForWork stores the
 * package and resource name in Data. doWork reads them back, obtains the target app's Resources,
 * parses the JSON with Jackson and resolves the hints recursively. doWork must set
 * mResourcesForApp and mObjectMapper before the helper methods run, since the helpers read those
 * fields. The finally block makes one onDataFetchComplete call, with the resolved hints on success
 * and an empty list when the JSON is missing or cannot be read or parsed.
 */
package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SourceType;
import com.amazon.tv.settings.v2.search.models.SearchHintJsonContent;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$JsonPackageInfo;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$SearchIndexPackageInfo;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker to read and parse the provided json file in the raw resources folder of the target
 * app into search hints.
 */

public class JsonDataProviderWorker extends DataProviderWorker {
    private static final String TAG = Utils.getSafeTag(JsonDataProviderWorker.class.getSimpleName());

    /**
     * Resource type passed to getIdentifier, so mJsonName names a file under the target app's raw
     * resources, given without its extension.
     */
    private static final String RAW_FOLDER_NAME = "raw";

    private static final String KEY_JSON_NAME = "json_name";
    private Resources mResourcesForApp;
    private ObjectMapper mObjectMapper;

    // package name of the target app and name of its raw json resource
    private String mPackageName;
    private String mJsonName;

    public JsonDataProviderWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and the RuntimeException thrown then is caught
     * per hint by resolveSearchHintsInfoFromResources. For example, a title naming a string the
     * app lacks drops that whole hint.
     */
    private String getLocaleResourceForStringId(String stringId) {
        int stringResId = mResourcesForApp.getIdentifier(stringId, "string", mPackageName);
        if (stringResId == 0) {
            throw new RuntimeException("String id not found for resource: " + stringId);
        }
        return mResourcesForApp.getString(stringResId);
    }

    private void parseDataForWork() {
        mPackageName = mWorkData.getString("package_name");
        mJsonName = mWorkData.getString(KEY_JSON_NAME);
    }

    /**
     * Throws ClassCastException unless packageInfo is a JsonPackageInfo; the keys written here
     * must match the ones parseDataForWork reads.
     */
    public static Data prepareDataForWork(SearchPackageIndex$SearchIndexPackageInfo packageInfo) {
        SearchPackageIndex$JsonPackageInfo jsonPackageInfo =
                (SearchPackageIndex$JsonPackageInfo) packageInfo;
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("package_name", packageInfo.getPackageName());
        dataBuilder.putString(KEY_JSON_NAME, jsonPackageInfo.getJsonName());
        return dataBuilder.build();
    }

    /**
     * Malformed JSON surfaces as JsonProcessingException, a subclass of IOException, which doWork
     * distinguishes from stream errors.
     */
    private List<SearchHint> readJsonResourceAndConvertToSearchHints(int resourceId) throws
            IOException{
        InputStream inputStream = mResourcesForApp.openRawResource(resourceId);
        SearchHintJsonContent jsonContent =
                mObjectMapper.readValue(inputStream, SearchHintJsonContent.class);
        return jsonContent.getSearchHints();
    }

    /**
     * Mutates the hints in place and returns a new list of the ones kept. Disabled hints are kept
     * unchanged, with resource names unresolved and their children untouched.
     */
    private List<SearchHint> resolveSearchHintsInfoFromResources(List<SearchHint> searchHints) {
        List<SearchHint> resolvedHints = new ArrayList<>();
        for (SearchHint hint : searchHints) {
            try {
                if (hint.isEnabled()) {
                    // resolve the locale-specific texts from resources into the search hints
                    hint.setTitle(getLocaleResourceForStringId(hint.getTitle()));
                    if (hint.getDescription() != null) {
                        hint.setDescription(getLocaleResourceForStringId(hint.getDescription()));
                    }
                    if (hint.getTags() != null) {
                        List<String> resolvedTags = new ArrayList<>();
                        for (String tag : hint.getTags()) {
                            resolvedTags.add(getLocaleResourceForStringId(tag));
                        }
                        hint.setTags(resolvedTags);
                    }

                    if (hint.getChildren() != null) {
                        // The recursion applies the same rule at each level: a failing child is
                        // dropped from its parent's list while the parent is kept.
                        hint.setChildren(resolveSearchHintsInfoFromResources(hint.getChildren()));
                    }
                }
                resolvedHints.add(hint);
            } catch (RuntimeException e) {
                Log.e(TAG, "Error resolving hint: " + hint, e);
            }
        }
        return resolvedHints;
    }

    @Override
    public void doWork() {
        // Created per run before any parsing, because readJsonResourceAndConvertToSearchHints
        // depends on it.
        mObjectMapper = new ObjectMapper();
        WorkDetails workResult = null;
        List<SearchHint> searchHints = new ArrayList<>();
        try {
            parseDataForWork();
            // get the resources for the target app
            mResourcesForApp = mContext.getPackageManager().getResourcesForApplication(mPackageName);

            int rawJsonResourceId = mResourcesForApp.getIdentifier(mJsonName, RAW_FOLDER_NAME,
                    mPackageName);

            boolean jsonFound = true;
            // Zero means there is no raw resource with that name; the run then reports ERROR with
            // an empty hint list.
            if (rawJsonResourceId != 0) {
                List<SearchHint> unresolvedSearchHints =
                        readJsonResourceAndConvertToSearchHints(rawJsonResourceId);
                Log.d(TAG, "Parsed search Hints: " + unresolvedSearchHints);
                searchHints = resolveSearchHintsInfoFromResources(unresolvedSearchHints);
                Log.d(TAG, "Resolved search hints: " + searchHints);
            } else {
                jsonFound = false;
                Log.e(TAG,
                        String.format("JSON file: %s not found in the target app %s", mJsonName,
                                mPackageName));
            }
            // The source name recorded here is the JSON resource name, not a class name.
            workResult = new WorkDetails(mPackageName, mJsonName, SourceType.STATIC_JSON,
                    jsonFound ? ResultStatus.SUCCESSFUL : ResultStatus.ERROR);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e.getMessage(), e);
            workResult = new WorkDetails(mPackageName, mJsonName, SourceType.STATIC_JSON,
                    ResultStatus.ERROR);
        } catch (IOException e) {
            // Checked inside the IOException handler because JsonProcessingException extends
            // IOException; parse and stream errors get separate log messages but the same ERROR
            // status.
            if (e instanceof JsonProcessingException) {
                Log.e(TAG, "Invalid json format: " + e.getMessage(), e);
            } else {
                Log.e(TAG, "Unable to open the raw resource: " + e.getMessage(), e);
            }
            workResult = new WorkDetails(mPackageName, mJsonName, SourceType.STATIC_JSON,
                    ResultStatus.ERROR);
        } catch (Exception e) {
            Log.e(TAG, "Exception while fetching/parsing json data: " + e.getMessage(), e);
            workResult = new WorkDetails(mPackageName, mJsonName, SourceType.STATIC_JSON,
                    ResultStatus.ERROR);
        } finally {
            // Null only if a Throwable that is not an Exception escaped, so a result is still
            // reported before it propagates.
            if (workResult == null) {
                workResult = new WorkDetails(mPackageName, mJsonName, SourceType.STATIC_JSON,
                        ResultStatus.ERROR);
            }
            // report the result
            onDataFetchComplete(searchHints, workResult);
        }
    }
}
