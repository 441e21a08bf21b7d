/*
 * Resolves the actor type needed for an actor switch, then asks ActorTokenHelper.switchActor to do
 * the switch. It first calls ActorTokenHelper.fetchActorType. When that yields no type, times out,
 * or fails with a network error code, run() falls back to the type cached for the account and
 * actor. Only in Force mode does it then fall back to the type suggested by actorInfo. Every path
 * that gives up reports through responseCallback.onError and bumps a failure counter on the
 * ActorCallback. Success reporting is left to switchActor.
 */
package com.amazon.identity.auth.device;

import android.os.BaseBundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.api.ActorInfo;
import com.amazon.identity.auth.device.api.MAPActorManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

import java.util.concurrent.TimeoutException;

public final class ActorSwitchRunnable implements Runnable {
    public final ActorCallback callbackWrapper;
    public final ActorInfo actorInfo;
    public final String actorDirectedId;
    public final ActorTokenHelper owner;
    public final ResponseCallback responseCallback;
    /**
     * Passed unchanged to switchActor. The Force-mode fallbacks use
     * actorInfo.getSuggestedActorType() instead, which can differ from this value.
     */
    public final String suggestedActorType;
    public final MAPActorManager.ActorSwitchMode switchMode;

    public ActorSwitchRunnable(ActorTokenHelper actorTokenHelper, ActorInfo actorInfo, String actorDirectedId, ActorCallback actorCallback, MAPActorManager.ActorSwitchMode actorSwitchMode, ResponseCallback responseCallback, String suggestedActorType) {
        this.owner = actorTokenHelper;
        this.actorInfo = actorInfo;
        this.actorDirectedId = actorDirectedId;
        this.callbackWrapper = actorCallback;
        this.switchMode = actorSwitchMode;
        this.responseCallback = responseCallback;
        this.suggestedActorType = suggestedActorType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActorTokenHelper actorTokenHelper = this.owner;
        MAPActorManager.ActorSwitchMode actorSwitchMode = this.switchMode;
        ActorCallback actorCallback = this.callbackWrapper;
        ResponseCallback responseCallback = this.responseCallback;
        ActorInfo actorInfo = this.actorInfo;
        try {
            // Both ids come from actorInfo, and actorInfo itself is passed as well. A throw from
            // this call, or from the switchActor call below, goes to the matching catch block.
            String actorType = ActorTokenHelper.fetchActorType(this.owner, actorInfo.getAccountDirectedId(), actorInfo.getActorDirectedId(), this.actorInfo, this.actorDirectedId, this.callbackWrapper);
            // An empty or null type fails the call unless the mode is Force, in which case the
            // call carries on with the suggested type.
            if (TextUtils.isEmpty(actorType)) {
                if (!MAPActorManager.ActorSwitchMode.Force.equals(actorSwitchMode)) {
                    Logger.logError("ActorManagerLogic", "MAP is not able to get a valid actor type for switch actor call. Received actor type: " + actorType);
                    actorCallback.incrementCounter("1P_SWITCH_ACTOR_FAILED:CANNOT_FETCH_ACTOR_TYPE_NORMAL", 1.0d);
                    responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, "Actor type is null or unknown!", true));
                    return;
                }
                actorType = actorInfo.getSuggestedActorType();
            }
            // From here on, switchActor owns the outcome and reports through responseCallback.
            ActorTokenHelper.switchActor(this.owner, this.actorInfo, actorType, this.suggestedActorType, this.responseCallback, this.callbackWrapper);
        } catch (MAPCallbackErrorException e) {
            Logger.logInfo("ActorManagerLogic", "Received MAPCallbackErrorException for getActorType, checking detailed error...", e);
            MAPError.CommonError commonError = MAPError.CommonError.NETWORK_ERROR;
            BaseBundle errorBundle = e.getErrorBundle();
            // Only a bundle whose code matches NETWORK_ERROR tries the cache. Any other code
            // forwards the received bundle unchanged.
            if (commonError.getErrorCode() == errorBundle.getInt("com.amazon.map.error.errorCode")) {
                // The cache is looked up by the same account and actor ids that the fetch used.
                String cachedActorType = ActorTokenHelper.lookupCachedActor(actorTokenHelper, actorInfo.getAccountDirectedId(), actorInfo.getActorDirectedId()).actorType;
                if (TextUtils.isEmpty(cachedActorType)) {
                    Logger.logWarning("ActorManagerLogic", "No cached actor type. Fail the call if not in force switch mode.");
                    if (!MAPActorManager.ActorSwitchMode.Force.equals(actorSwitchMode)) {
                        actorCallback.incrementCounter("1P_SWITCH_ACTOR_FAILED:CANNOT_FETCH_ACTOR_TYPE_AND_NO_CACHE", 1.0d);
                        responseCallback.onError(e.getErrorBundle());
                        return;
                    }
                    cachedActorType = actorInfo.getSuggestedActorType();
                }
                ActorTokenHelper.switchActor(this.owner, this.actorInfo, cachedActorType, this.suggestedActorType, this.responseCallback, this.callbackWrapper);
                return;
            }
            // The caller gets the original error bundle first. The counter name then ends in the
            // numeric code, giving one counter per distinct code.
            responseCallback.onError(e.getErrorBundle());
            actorCallback.incrementCounter("1P_SWITCH_ACTOR_FAILED:MAP_CALLBACK_ERROR_WITH_CODE:" + errorBundle.getInt("com.amazon.map.error.errorCode"), 1.0d);
        } catch (TimeoutException e) {
            Logger.logWarning("ActorManagerLogic", "Timeout waiting for actor token after 15s, doing further check");
            String cachedActorType = ActorTokenHelper.lookupCachedActor(actorTokenHelper, actorInfo.getAccountDirectedId(), actorInfo.getActorDirectedId()).actorType;
            if (!TextUtils.isEmpty(cachedActorType)) {
                ActorTokenHelper.switchActor(this.owner, this.actorInfo, cachedActorType, this.suggestedActorType, this.responseCallback, this.callbackWrapper);
                return;
            }
            Logger.logWarning("ActorManagerLogic", "No cached actor type. Fail the call if not in force switch mode.");
            if (!MAPActorManager.ActorSwitchMode.Force.equals(actorSwitchMode)) {
                responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, "Timeout fetching actor type and not force switch, please retry", true));
                actorCallback.incrementCounter("1P_SWITCH_ACTOR_FAILED:TIMEOUT_FETCHING_ACTOR_TOKEN", 1.0d);
                return;
            }
            ActorTokenHelper.switchActor(this.owner, this.actorInfo, actorInfo.getSuggestedActorType(), this.suggestedActorType, this.responseCallback, this.callbackWrapper);
        } catch (Exception e) {
            Logger.logError("ActorManagerLogic", "Received Exception for getActorType", e);
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, "Unable to fetch actor type, please retry", true));
            actorCallback.incrementCounter("1P_SWITCH_ACTOR_FAILED:OTHER_EXCEPTION", 1.0d);
        }
    }
}
