/*
 * Holds the Context passed at construction and exposes it as a plain Java field.
 */
package com.amazon.tv.livetv.settingmanager

import android.content.Context

class LiveSettingManager(
    @JvmField val context: Context
)
