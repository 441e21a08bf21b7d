/*
 * Adapts an UpdateTask.Callback to the handler-level UpdateSettingCallback by forwarding success
 * and failure one to one. A null wrapped callback makes both methods do nothing.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

public final class PvDescriptiveTrackCallback implements UpdateTask.Callback {
  public final SettingHandler.UpdateSettingCallback callback;

  public PvDescriptiveTrackCallback(SettingHandler.UpdateSettingCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onExecuteFailed() {
    if (callback != null) {
      callback.onUpdateFailed();
    }
  }

  @Override
  public final void onExecuteSuccess() {
    if (callback != null) {
      callback.onUpdateSuccess();
    }
  }
}
