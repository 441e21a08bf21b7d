/*
 * Updates an actor's PIN when run: it fetches the actor access token and cookies, sends an
 * UpdateActorPinRequest and parses the reply. An error body goes to
 * ActorUpdatePinHelper.handleAuthResponse; otherwise the update-PIN activity starts with the
 * parsed result. An exception escaping these steps is logged and reported through
 * responseCallback.onError, mapped to PARSE_ERROR, NETWORK_ERROR, the exception's own MAPError, or
 * INTERNAL_ERROR. The constructor only stores its arguments; run does the work on whichever thread
 * executes it.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public final class UpdateActorPinTask
    implements Runnable
{

    /**
     * Receives the outcome: passed on to the helper or the activity, or given onError directly
     * when an exception escapes run.
     */
    public final ResponseCallback responseCallback;
    public final String accountId;
    public final Context context;
    public final String directedId;
    public final ActorCallback authContext;
    public final ActorTokenHelper actorTokenHelper;
    public final String actorPin;
    public final String sessionToken;
    public final Bundle requestOptions;

    @Override
    public final void run()
    {
        try
        {
            // Token and cookies are fetched before any request; a failure here throws
            // MAPCallbackErrorException and nothing is sent.
            String actorAccessToken = ActorTokenHelper.getActorAccessToken(actorTokenHelper, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", accountId, directedId, authContext);
            
            Bundle actorCookies = ActorTokenHelper.getActorCookies(actorTokenHelper, sessionToken, accountId, directedId, authContext);
            ActorRequests.UpdateActorPinRequest updateactorpinrequest = new ActorRequests.UpdateActorPinRequest(actorTokenHelper.serviceContext, accountId, actorPin, actorAccessToken, requestOptions, actorCookies);
            // parse() below may throw JSONException or IOException, each mapped to its own error
            // code in the catches.
            ActorRequest.ActorResponseStatus actorresponsestatus = updateactorpinrequest.execute(authContext);
            actorresponsestatus.parse();
            // The helper is created before the check but is only used on the success path.
            ActorUpdatePinHelper actorupdatepinhelper = new ActorUpdatePinHelper(actorTokenHelper.actorContext, context);
            // Success or failure is judged from the response body here, not from exceptions.
            if(AuthEndpointErrorParser.isErrorResponse(actorresponsestatus.responseBody))
            {
                // The callback is handed to the helper, so the caller hears of the failure from
                // there; this method only logs it.
                ActorUpdatePinHelper.handleAuthResponse(responseCallback, actorresponsestatus);
            	Logger.error("ActorManagerLogic", "Failed to call Panda for update actor pin call.");
            } else
            {
            	Logger.info("ActorManagerLogic", "Handling success response for update actor pin call. Proceed to webview.");
                // The callback, options and actor context are passed on so the activity can report
                // the final result.
                actorupdatepinhelper.startUpdatePinActivity(context, accountId, directedId, responseCallback, requestOptions, actorresponsestatus.result, authContext);
            }            
        }
        catch(JSONException jsonexception)
        {
        	Logger.error("ActorManagerLogic", "Received a JSONException when parsing the update actor pin response.");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, jsonexception.getMessage(), true));
            return;
        }
        catch(IOException ioexception)
        {
        	// An IOException from the request or parsing is reported as NETWORK_ERROR.
        	Logger.error("ActorManagerLogic", "Received an IOException when parsing the update actor pin response.");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, ioexception.getMessage(), true));
            return;
        }
        catch(MAPCallbackErrorException mapcallbackerrorexception)
        {
        	// The exception's own MAPError is forwarded, so the caller sees the original error
        	// code rather than a generic one.
        	Logger.error("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an error when getting actor token or cookies before sending the update actor pin request. ErrorCode: %d ErrorMessage: %s ", new Object[] {
                Integer.valueOf(mapcallbackerrorexception.getError().getErrorCode()), mapcallbackerrorexception.getError().getErrorMessage()
            }));
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(mapcallbackerrorexception.getError(), mapcallbackerrorexception.getErrorMessage(), true));
            return;
        }
        catch(Exception e)
        {
        	// This catch must stay last: Java rejects a catch of a subclass placed after one of
        	// its supertype.
        	Logger.error("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an exception before sending the update actor pin request. ErrorCode: %d ErrorMessage: %s ", new Object[] {
                    MAPError.CommonError.INTERNAL_ERROR.getErrorCode(), e.getMessage()
                }));
                responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, e.getMessage(), true));
                return; 
        }
    }

    /**
     * The bundle becomes requestOptions, used both in the request and in the activity launch;
     * actorcallback becomes authContext.
     */
    public UpdateActorPinTask(Context context, Bundle bundle, ActorTokenHelper actortokenhelper, ResponseCallback responsecallback, ActorCallback actorcallback, String accountId, String directedId, String sessionToken, String actorPin)
    {
        actorTokenHelper = actortokenhelper;
        this.accountId = accountId;
        this.directedId = directedId;
        authContext = actorcallback;
        this.sessionToken = sessionToken;
        this.actorPin = actorPin;
        requestOptions = bundle;
        this.context = context;
        responseCallback = responsecallback;
    }
}
