/*
 * Immutable pair of a string value and a boolean flag, both set once in the constructor.
 */
package com.amazon.identity.auth.device;

public final class ValueWithFlag
{
  public final boolean flag;
  public final String value;

  public ValueWithFlag(boolean flag, String value)
  {
    this.value = value;
    this.flag = flag;
  }
}
