/*
 * Bundles a Timer with started and cancelled flags, both false at first.
 */
package com.amazon.identity.auth.device;

import java.util.Timer;

public final class TimerState
{
  public final Timer timer;
  public boolean started;
  public boolean cancelled;
  
  public TimerState() {
    this.timer = new Timer();
    this.started = false;
    this.cancelled = false;
  }
}
