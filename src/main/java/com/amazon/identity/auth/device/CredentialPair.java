/*
 * Mutable holder for two strings with no behavior; both start as null.
 */
package com.amazon.identity.auth.device;

public final class CredentialPair
{
  public String first;
  public String second;
}
