/*
 * Holds an OTAController and hands it three calls unchanged, returning its results as they are. An
 * OTAUnavailableException thrown by the controller reaches the caller directly.
 */
package com.amazon.tv.settings.v2.tv.device;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateType;

import java.util.List;

/**
 * Holds an OTAController; it adds no behaviour of its own, its methods only pass calls on.
 */
public final class OTAControllerWrapper {
    public final OTAController mOTAController;

    public OTAControllerWrapper(final OTAController otaController) {
        mOTAController = otaController;
    }

    /**
     * Passes the check reason and the varargs array of update types through as they are.
     */
    public final List<UpdateManifest> checkForUpdates(final UpdateCheckReason reason, final UpdateType... types)
            throws OTAUnavailableException {
        return mOTAController.checkForUpdates(reason, types);
    }

    /**
     * The types array is forwarded as is; any exception from the controller propagates to the
     * caller.
     */
    public final List<UpdateManifest> getActiveUpdates(final UpdateType... types) throws OTAUnavailableException {
        return mOTAController.getActiveUpdates(types);
    }

    public final void unregisterStatusListener(final OTAController.UpdateStatusListener listener) {
        mOTAController.unregisterStatusListener(listener);
    }
}
