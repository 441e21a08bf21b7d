/*
 * Declares the token operations a handler offers: exchanging, refreshing and upgrading tokens,
 * registering a device, switching actor and finishing authorization. Each takes an options or
 * result bundle and an ActorCallback and returns a ResponseCallback. All but finishAuthorization
 * also take an app id and a child id.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.token.TokenUpgradeOptions;

public abstract interface TokenRequestHandler
{
  /**
   * TokenUpgrader passes the same TokenUpgradeOptions both inside the AuthContext and as headers.
   */
  public abstract ResponseCallback exchangeToken(String mapAppId, String childId, Bundle options, AuthContext authContext, TokenUpgradeOptions headers, ActorCallback actorCallback);
  
  public abstract ResponseCallback finishAuthorization(Bundle options, AuthContext authContext, ActorCallback actorCallback, String requestId, String firstName, String lastName);
  
  public abstract ResponseCallback refreshToken(String mapAppId, String childId, Bundle result, AuthContext authContext, ActorCallback cb);
  
  public abstract ResponseCallback registerDevice(Context context, String mapAppId, String childId, String page, String userCode, Bundle options, Callback callback, ActorCallback actorCallback);
  
  public abstract ResponseCallback switchActor(String mapAppId, String childId, Bundle options, Callback cb, ActorCallback actorCallback);
  
  public abstract ResponseCallback upgradeToken(String mapAppId, String childId, Bundle options, Callback cb, ActorCallback actorCallback);
}
