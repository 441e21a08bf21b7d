package com.amazon.tv.settings.v2.tv.device;

import com.amazon.dcp.ota.OTAController;

/**
 * Holds an OTAController; it adds no behaviour of its own.
 */
public final class OTAControllerWrapper {
    public final OTAController mOTAController;

    public OTAControllerWrapper(final OTAController otaController) {
        mOTAController = otaController;
    }
}
