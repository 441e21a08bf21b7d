/*
 * Starts the actor update-PIN flow and turns auth service error responses into error callbacks.
 * startUpdatePinActivity reads the redirect URL from the attached identity JSON. If that URL is
 * /ap/maplanding on the same host as the return-to URL, it skips the UI and fetches the actor
 * access token from token storage. Otherwise it records the account, actor and URL parameters,
 * asks the OAuth token manager to load actor cookies, and launches ActorUpdatePinActivity with
 * those extras and a wrapped callback. Cookie and JSON failures are reported through the callback
 * rather than thrown.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.activity.ActorUpdatePinActivity;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;
import com.amazon.identity.auth.device.token.OAuthTokenManager;
import com.amazon.identity.auth.device.token.TokenStorage;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActorUpdatePinHelper extends BaseActorHelper
{
  /**
   * Used here only on the direct-token path, when the UI is skipped.
   */
  public final TokenStorage tokenStore;

  public ActorUpdatePinHelper(OAuthTokenManager tokenMgr, Context context)
  {
    super(tokenMgr);
    this.tokenStore = TokenStorage.getInstance(context);
  }

  /**
   * Produces exactly one onError call and never onSuccess. A missing JSON body gives PARSE_ERROR.
   * Missing-value, invalid-token and invalid-request error types give BAD_REQUEST with the
   * service's description, and any other type gives PARSE_ERROR.
   */
  public static void handleAuthResponse(ResponseCallback callback, AuthResponse.ActorResponseStatus responseStatus)
  {
    if (responseStatus.json == null)
    {
      Logger.error("ActorUpdatePinHelper", "No json in the response!");
      Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "No json in the response!", true);
      callback.onError(errorBundle);
      return;
    }
    // Absent fields fall back to these defaults, so a JSON body without error keys still yields an
    // error callback with a readable description.
    String errorCode = JsonFieldReader.getStringOrDefault("error", "ParseError", responseStatus.json);

    String errorDesc = JsonFieldReader.getStringOrDefault("error_description", "Service returned unknown error.", responseStatus.json);

    switch (AuthEndpointErrorParser.AuthErrorType.getAuthErrorTypeFromCode(errorCode)) {
    case MissingValue:
    case InvalidToken:
    case InvalidRequest:
    {
      Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.BAD_REQUEST, errorDesc, false);
      
      callback.onError(errorBundle);
      break;
    }
    default:
    {
      Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, errorDesc, true);
      
      callback.onError(errorBundle);
    }
    }
  }

  /**
   * params supplies the return-to URL and the sign-in endpoint. On the UI path it is also filled
   * in and copied into the intent extras, so it must be non-null on that path.
   */
  public final void startUpdatePinActivity(final Context context, final String accountId, final String actorId, final ResponseCallback callback, Bundle params, final JSONObject attachedIdentity, ActorCallback actorCallback)
  {
    Intent intent = IntentFactory.createActivityIntent(context, ActorUpdatePinActivity.class.getName());
    if (actorCallback != null)
    {
      actorCallback.addToIntent(intent);
    }
    if (intent == null)
    {
      throw new RuntimeException("No activity can handle the intent. Probably because you do not declare ActorUpdatePinActivity in Android manifest");
    }

    String loadUrl = null;
    try
    {
      loadUrl = getLoadUrl(attachedIdentity);

      String returnToUrl = BaseActorHelper.getReturnToUrl(params);

      URI loadUri = UriParser.parseUri(loadUrl);
      URI returnToUri = UriParser.parseUri(returnToUrl);
      // Example: a load URL on host h with path /ap/maplanding and a return-to URL also on host h
      // takes the token path. A different host, another path, or either URL failing to parse to
      // null leads to the UI path.
      boolean isGotoMapLanding = (loadUri != null) && (returnToUri != null) && (loadUri.getHost().equals(returnToUri.getHost())) && ("/ap/maplanding".equals(loadUri.getPath()));

      // The load URL already lands on the MAP landing page of the same host: no UI needed, only fetch the actor access token.
      if (isGotoMapLanding)
      {
        ActorUpdatePinCallback actorUpdatePinCallback = new ActorUpdatePinCallback(callback);

        // ActorUpdatePinCallback receives the stored actor access token. No activity is started on
        // this path.
        this.tokenStore.getToken(null, accountId, actorId, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null, actorUpdatePinCallback, actorCallback);
        return;
      }

      // These entries reach the activity through the intent extras added after the try block.
      params.putString("account_id", accountId);
      params.putString("load_url", loadUrl);
      params.putString("return_to_url", returnToUrl);
      params.putString("actor_id", actorId);

      ((OAuthTokenManager) this.manager).loadActorCookies(accountId, actorId, params.getString("key_sign_in_full_endpoint"), params, actorCallback);
    }
    catch (OAuthTokenManager.OAuthTokenManagerException e)
    {
      Logger.error("ActorUpdatePinHelper", "Cannot get cookies before launching the update pin UI");
      // The manager exception carries its own MAPError, which is forwarded instead of a fixed
      // code.
      Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(e.mError, "Cannot get cookies before launching the update pin UI", true);
      
      callback.onError(errorBundle);
      return;
    }
    catch (JSONException e)
    {
      Logger.error("ActorUpdatePinHelper", "Cannot parse JSON response for update pin request");
      Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "Cannot parse JSON response for update pin request", true);
      
      callback.onError(errorBundle);
      return;
    }

    intent.putExtras(params);
    // The callback is wrapped so it can travel inside the intent to the activity.
    intent.putExtra("callback", new RemoteCallbackWrapper(callback));

    if (!(context instanceof Activity))
      intent.addFlags(268435456);
    context.startActivity(intent);
  }

  /**
   * Any failure reading redirect_url is logged with the whole JSON and rethrown as a
   * JSONException. The caller then reports that as a parse error.
   */
  public final String getLoadUrl(JSONObject attachedIdentity) throws JSONException
  {
    try
    {
      return attachedIdentity.getString("redirect_url");
    }
    catch (Exception e) {
      Logger.error("ActorUpdatePinHelper", attachedIdentity.toString(), e);
    }throw new JSONException("Cannot get loading url from json response for update pin flow");
  }
}
