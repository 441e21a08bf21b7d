/*
 * Holds the library's version code and name as constants behind a lazily created singleton.
 * getVersionString returns the code as a decimal string. toString joins the code and name with " /
 * ".
 */
package com.amazon.identity.auth.device;

public final class SdkVersion
{
  public static SdkVersion instance;
  private static final int versionCode = 130050002;
  private static final String versionName = "MAPAndroidLib-1.3.51189.0";

  public static synchronized SdkVersion getInstance()
  {
    if (instance == null)
    {
      instance = new SdkVersion();
    }
    return instance;
  }

  public static String getVersionString()
  {
    return String.valueOf(getInstance().versionCode);
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(versionCode).append(" / ").append(versionName);
    return builder.toString();
  }
}
