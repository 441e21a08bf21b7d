package com.amazon.tv.settingsframework.listener;

import android.os.IInterface;

/**
 * IPC interface for listeners of events related to settings.
 */
public interface ISettingEventsListener extends IInterface {
}
