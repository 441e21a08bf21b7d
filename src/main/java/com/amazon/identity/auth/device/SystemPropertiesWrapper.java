/*
 * Reads an Android system property by reflectively calling android.os.SystemProperties.get with
 * the key. It returns null when that call cannot be made.
 */
package com.amazon.identity.auth.device;

import android.os.Build;

import com.amazon.identity.auth.device.utils.ReflectionHelper;

import java.util.Locale;

public final class SystemPropertiesWrapper
{
  public final ReflectionHelper reflectionHelper = new ReflectionHelper();

  public final String getProperty(String key)
  {
    String keyToGetValue = key;

    // Keys longer than 31 characters are cut down before the lookup.
    if (keyToGetValue.length() > 31)
    {
      // Example: a 40-character key is looked up by its first 31 characters, so two long keys
      // sharing that prefix read the same property.
      keyToGetValue = keyToGetValue.substring(0, 31);
    }
    Logger.trace("SystemPropertiesWrapper");
    String value;
    try
    {
      value = (String)this.reflectionHelper.invokeStaticMethod("get", "android.os.SystemProperties", new Class[] { String.class }, new Object[] { keyToGetValue });
    }
    catch (ReflectionHelper.CannotCallMethodException e)
    {
      Logger.error("SystemPropertiesWrapper", String.format(Locale.US, "Cannot call such method %s in SystemProperties in Android %d", new Object[] { "get", Integer.valueOf(Build.VERSION.SDK_INT) }));
      value = null;
    }

    return value;
  }
}
