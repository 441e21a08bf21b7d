package com.amazon.tv.livetv.settingmanager.utils

import com.amazon.firetvlogica.features.FireTvLogicaFeatureAccessor

class DeviceUtil {
    companion object {

        /**
         * Shared process-wide and null until assigned; readers must handle null.
         */
        var fireTvLogicaFeatureAccessor: FireTvLogicaFeatureAccessor? = null
    }
}
