/*
 * Gives subclasses the app context and the "dcp_device_info" system service, looked up once at
 * construction and cast to BaseSession.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

/**
 * Common code to access the DeviceInfo service.
 */
public abstract class DeviceInfoBase {

	public final AppContext dcpContext;
	public final BaseSession deviceInfo;

	public DeviceInfoBase(final Context context) {
		dcpContext = AppContext.from(context);
		deviceInfo = (BaseSession) dcpContext.getSystemService("dcp_device_info");
	}
}
