/*
 * Abstract contract for a session's id, timestamp, token and secret, with closing and resetting.
 */
package com.amazon.identity.auth.device;

import java.util.UUID;

public abstract class BaseSession {
   /**
    * Generated once at class load and shared by every subclass: a random UUID with its hyphens
    * removed, giving 32 hex characters.
    */
   public static final String sessionId = UUID.randomUUID().toString().replace("-", "");

   public abstract String getId();

   public abstract long getTimestamp();

   public abstract void close();

   public abstract String getToken();

   public abstract String getSecret();

   public abstract void reset();
}
