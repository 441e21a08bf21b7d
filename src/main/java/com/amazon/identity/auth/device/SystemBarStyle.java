/*
 * Reads the system_bar_color entry from a Bundle of extras when constructed.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

public final class SystemBarStyle
{
  public static SystemBarStyle instance;

  public SystemBarStyle(Bundle extras)
  {
    extras.getInt("system_bar_color");
  }
}
