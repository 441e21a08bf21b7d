/*
 * Reports whether the profiles feature is supported; here always true.
 */
package com.amazon.tv.keyboardlibrary;

public class DeviceCapability
{
	public static boolean isProfilesFeatureSupported()
	{
		return true;
	}
}
