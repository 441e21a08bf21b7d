/*
 * Turns a Panda JSON reply into an AuthRequestParams by checking the "response" object for a
 * "success", "error" or "challenge" key, in that order. Success bodies go to the subclass's
 * parseSuccess. Errors are matched against PandaError codes and either handed to the subclass's
 * buildErrorResult or mapped to a RegisterDeviceErrorType. Challenges become a ResponseHandler
 * plus an error context. Malformed input ends as a PandaErrorUnknown result instead of an
 * exception from parseResponse.
 */
package com.amazon.identity.kcpsdk.auth;

import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthRequestParams;
import com.amazon.identity.auth.device.JsonFieldReader;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.RegisterDeviceError;
import com.amazon.identity.auth.device.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PandaResponseParser<T> {
   /**
    * "challenge_reason" is required, and getString throws JSONException when it is absent, while
    * the other four fields fall back to null.
    */
   public static AuthRequestParams parseChallenge(JSONObject jsonChallenge) throws JSONException {
      String errorCode = jsonChallenge.getString("challenge_reason");
      String uri = jsonChallenge.optString("uri", null);
      String challengeContext = jsonChallenge.optString("challenge_context", null);
      String requiredAuthMethod = jsonChallenge.optString("required_authentication_method", null);
      String authDataAdditionalInfo = jsonChallenge.optString("auth_data_additional_info", null);
      ResponseHandler responseHandler = new ResponseHandler(errorCode, uri, challengeContext, requiredAuthMethod, authDataAdditionalInfo);
      Logger.logFormat("PandaRegisterDeviceResponseJsonParser", " PandaResponseJsonParser: response received a %s challenge.", new Object[]{errorCode});
      RegisterDeviceError ctx = null;
      // Only the two authentication-data reasons map to CustomerNotFound; any other reason, for
      // example "X", is treated as a plain challenge response.
      if (!"AuthenticationFailed".equals(errorCode) && !"InvalidAuthenticationData".equals(errorCode)) {
         ctx = new RegisterDeviceError(RegisterDeviceErrorType.RegisterDeviceErrorTypeChallengeResponse, null);
      } else {
         ctx = new RegisterDeviceError(RegisterDeviceErrorType.RegisterDeviceErrorTypeCustomerNotFound, null);
      }

      // The result carries just the response handler and the error context, with every other
      // argument null or zero.
      return new AuthRequestParams(null, null, null, 0, null, null, null, null, null, null, responseHandler, ctx);
   }

   /**
    * Public entry point that never throws, since JSON errors here and in parseSuccess, parseError
    * and parseChallenge are all caught below. When several keys are present, "success" wins over
    * "error", and "error" wins over "challenge".
    */
   public final AuthRequestParams parseResponse(JSONObject response) {
      try {
         JSONObject pandaResponse = response.getJSONObject("response");
         if (pandaResponse.has("success")) {
            return this.parseSuccess(pandaResponse.getJSONObject("success"));
         }
         if (pandaResponse.has("error")) {
            // The optional "index" of the error object is only logged, and only when non-empty; it
            // does not affect the result.
            String sub_code = JsonFieldReader.readString("index", null, JsonFieldReader.readObject("error", pandaResponse));
            if (!TextUtils.isEmpty(sub_code)) {
               Logger.logMessage("PandaResponseJsonParser", "Received Panda error index when parsing the error response: " + sub_code);
               Logger.logTag("PandaResponseJsonParser");
            }

            JSONObject errorJson = pandaResponse.getJSONObject("error");
            // "request_id" is read from the outer object, not from "response"; if it is missing,
            // the JSONException yields an unknown error.
            return this.parseError(response.getString("request_id"), errorJson);
         }
         if (pandaResponse.has("challenge")) {
            return parseChallenge(pandaResponse.getJSONObject("challenge"));
         }
         Logger.logMessage("PandaResponseJsonParser", "Panda Response is not correctly formatted.");
      } catch (JSONException e) {
         Logger.logMessage("PandaResponseJsonParser", "Panda Response is not correctly formatted.");
      }
      // Reached when the response has none of the three keys or when a required field is missing.
      return this.buildErrorResult(PandaError.PandaErrorUnknown);
   }

   /**
    * Looks up the error "code" among the PandaError values by a linear scan, taking the first
    * constant whose mErrorCode equals it; a missing "code" throws JSONException to the caller.
    */
   public final AuthRequestParams parseError(String requestId, JSONObject pandaError) throws JSONException {
      String errorCode = pandaError.getString("code");
      PandaError[] values = PandaError.values();
      int length = values.length;

      PandaError panda = null;
      for(int i = 0; i < length; ++i) {
         PandaError item = values[i];
         if (item.mErrorCode.equals(errorCode)) {
            panda = item;
            break;
         }
      }

      AuthRequestParams result;
      // Unmatched codes fall back to a string mapping; for example, "InvalidToken" gives
      // RegisterDeviceErrorTypeInvalidTokenPanda, while an unlisted code such as "Foo" keeps
      // RegisterDeviceErrorTypeUnrecognizedPanda.
      if (panda == null) {
         Logger.logFormat("PandaRegisterDeviceResponseJsonParser", " PandaResponseJsonParser: response received a %s error.", new Object[]{pandaError.toString()});
         String code = pandaError.getString("code");
         RegisterDeviceErrorType registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeUnrecognizedPanda;
         if (code != null) {
            if (code.equals("ProtocolError")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeProtocolError;
            } else if (code.equals("MethodNotAllowed")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeMethodNotAllowed;
            } else if (code.equals("NotImplemented")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeNotImplemented;
            } else if (code.equals("InvalidDirectedId")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeInvalidDirectedId;
            } else if (code.equals("InvalidDevice")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeInvalidDevice;
            } else if (code.equals("DeviceAlreadyRegistered")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeDeviceAlreadyRegistered;
            } else if (code.equals("DuplicateDeviceName")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeDuplicateDeviceName;
            } else if (code.equals("InvalidToken")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeInvalidTokenPanda;
            } else if (code.equals("DeviceNotRegistered")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeDeviceNotRegisteredPanda;
            } else if (code.equals("Unauthorized")) {
               registerResponseErrorType = RegisterDeviceErrorType.RegisterDeviceErrorTypeUnauthorizedPanda;
            }
         }

         // optString returns an empty string rather than null when "reason" is absent.
         String reason = pandaError.optString("reason");
         RegisterDeviceError errorContext = new RegisterDeviceError(registerResponseErrorType, reason);
         result = new AuthRequestParams(null, null, null, 0, null, null, errorContext);
      } else {
         Logger.logDetails("PandaResponseJsonParser", String.format("Panda Error: %s. Request ID: %s", pandaError, requestId));
         String reason = pandaError.optString("reason");
         // The reason is written onto the matched enum constant, a single shared instance, before
         // that constant is passed to buildErrorResult.
         panda.mErrorReason = reason;
         result = this.buildErrorResult(panda);
      }
      return result;
   }

   /**
    * Subclasses turn a PandaError into their own failure result; parseResponse also calls this
    * with PandaErrorUnknown for malformed input.
    */
   public abstract AuthRequestParams buildErrorResult(PandaError error);

   /**
    * Subclasses parse the "success" object; a JSONException thrown here is caught by parseResponse
    * and becomes an unknown error.
    */
   public abstract AuthRequestParams parseSuccess(JSONObject success) throws JSONException;
}
