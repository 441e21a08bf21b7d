/*
 * Receives the live setting manager's result for a write started by OtaDescriptiveTrackUpdateTask
 * and routes it. Only Response.DONE counts as success and goes to the task's handleSuccess with
 * the stored value, so the profile and backup writes happen too; any other response goes straight
 * to the failure callback.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;

public final class OtaDescriptiveTrackUpdateCallback implements RequestCallback {
  public final OtaDescriptiveTrackUpdateTask updateTask;
  public final UpdateTask.Callback callback;
  public final String settingValue;

  public OtaDescriptiveTrackUpdateCallback(
      final OtaDescriptiveTrackUpdateTask updateTask,
      final UpdateTask.Callback callback,
      final String settingValue) {
    this.updateTask = updateTask;
    this.callback = callback;
    this.settingValue = settingValue;
  }

  @Override
  public final void onResult(Response response) {
    if (Response.DONE.equals(response)) {
      updateTask.handleSuccess(callback, settingValue);
    } else {
      // With a null callback a failure is dropped without a log line.
      if (callback != null) {
        SLog.i(OtaDescriptiveTrackHandler.TAG, "handleFailure");
        callback.onExecuteFailed();
      }
    }
  }
}
