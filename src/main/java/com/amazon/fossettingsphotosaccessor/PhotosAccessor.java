/*
 * Builds the objects needed to reach the device personalization service, then offers blocking
 * reads and writes of the account's Photos enablement. The constructor creates one metrics
 * recorder and one MAP info provider and passes them into a single RestClient. Both the CloudDrive
 * API and the personalization API use that client, and the personalization API also gets the MAP
 * provider directly. Each public method delegates to that API. It turns checked, JSON, interrupt
 * and runtime failures into a PhotosSettingException that keeps the original cause.
 */
package com.amazon.fossettingsphotosaccessor;

import android.content.Context;

import com.amazon.fossettingsphotosaccessor.auth.MAPInfoProvider;
import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;
import com.amazon.fossettingsphotosaccessor.exceptions.TerminalException;
import com.amazon.fossettingsphotosaccessor.metrics.SimpleMinervaMetrics;
import com.amazon.fossettingsphotosaccessor.network.CloudDriveServiceApi;
import com.amazon.fossettingsphotosaccessor.network.DevicePersonalizationServiceApi;
import com.amazon.fossettingsphotosaccessor.network.RestClient;

import org.json.JSONException;

public final class PhotosAccessor {
    public final DevicePersonalizationServiceApi dpsApi;

    public PhotosAccessor(final Context context) {
        final SimpleMinervaMetrics minerva = new SimpleMinervaMetrics(context);
        final MAPInfoProvider mapInfoProvider = new MAPInfoProvider(context);
        // One RestClient instance is handed to both APIs, so they share whatever state and metrics
        // it holds.
        final RestClient clientService = new RestClient(mapInfoProvider, minerva);
        final CloudDriveServiceApi cloudDriveServiceApi = new CloudDriveServiceApi(
                clientService,
                context);

        dpsApi = new DevicePersonalizationServiceApi(
                context,
                clientService,
                cloudDriveServiceApi,
                mapInfoProvider);
    }

    /** Reads the Photos enablement of this device's account; blocks on the network. */
    public PhotosEnablement getPhotosEnablementSetting() throws PhotosSettingException {
        // RuntimeException is caught too, so unchecked failures such as a CloudDriveException also
        // reach callers as the checked PhotosSettingException.
        try {
            return dpsApi.getPhotosEnablementSetting();
        } catch (TerminalException | JSONException | InterruptedException | RuntimeException e) {
            throw new PhotosSettingException("Failed to get the Photos enablement setting", e);
        }
    }

    /** Writes the Photos enablement of this device's account; blocks on the network. */
    public void setPhotosEnablementSetting(PhotosEnablement enablement) throws PhotosSettingException {
        try {
            dpsApi.setPhotosEnablementSetting(enablement);
        } catch (TerminalException | JSONException | InterruptedException | RuntimeException e) {
            throw new PhotosSettingException("Failed to set the Photos enablement setting", e);
        }
    }
}
