/*
 * Lists the error kinds that passkey enrollment and authentication can report, each with a type
 * code and a message, and turns any of them into a JSON string for the JavaScript bridge.
 * constructJSResult asks getJavaScriptBridgeError for a bridge error object, serializes it with
 * JSONUtils, and serializes the shared general error constant instead when that first result is
 * null.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeErrorConstants;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeError;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeErrorDetails;
import com.amazon.identity.mobi.common.utils.json.JSONUtils;

public enum CredentialManagerError {

  /**
   * Each constant passes a type string, which becomes the errorCode in the JSON, and a message,
   * which becomes the details' mapped error message.
   */
  UNABLE_TO_ENROLL("UnableToEnroll", "Unable to enroll passkey for this device"),
  ENROLLMENT_CANCELLED("EnrollmentCancelled", "The enrollment flow was cancelled on the user's device"),
  ENROLLMENT_TIMEOUT("EnrollmentTimeout", "Enrollment request doesn't finish on time"),
  ENROLLMENT_GENERAL_ERROR("EnrollmentGeneralError", "Enrollment unknown error"),
  ENROLLMENT_REQUEST_JSON_PARSE_FAILED("EnrollmentRequestJSONParseFailed", "Unable to parse the request JSON"),
  UNABLE_TO_AUTHENTICATE("UnableToAuthenticate", "Unable to enroll passkey for this device"),
  AUTHENTICATION_CANCELLED("AuthenticationCancelled", "The authentication flow is cancelled by the user"),
  AUTHENTICATION_TIMEOUT("AuthenticationTimeout", "Authentication request doesn't finish on time"),
  AUTHENTICATION_GENERAL_ERROR("AuthenticationGeneralError", "Authentication unknown error"),
  AUTHENTICATION_REQUEST_JSON_PARSE_FAILED("AuthenticationRequestJSONParseFailed", "Unable to parse the request JSON"),
  CREDENTIAL_MANAGER_GENERAL_ERROR("CredentialManagerGeneralError", "CredentialManager related unknown error"),
  NO_CREDENTIAL_MANAGER_ERROR("NoCredentialManagerError", "Cannot create credential manager on this device"),
  INSECURE_ENVIRONMENT_ERROR("InsecureEnvironmentError", "The environment is not secure"),
  ENROLLMENT_UNABLE_TO_VALIDATE("EnrollmentUnableToValidate", "Request cannot be validated"),
  ENROLLMENT_CREDENTIAL_EXISTS("EnrollmentCredentialExists", "One of the excluded credentials exists on the local device"),
  ENROLLMENT_RE_ENROLL_CANCEL("EnrollmentReEnrollCancel", "User does not consent to create a new credential"),
  AUTHENTICATION_NO_MATCHING_CREDENTIALS("AuthenticationNoMatchedCredentials", "Cannot find matching credential"),
  THIRD_PARTY_CREDENTIAL_ERROR("ThirdPartyCredentialError","exceptions thrown by 3rd party sdk"),
  ;

  public final String mErrorType;
  public final String mErrorMessage;
  /**
   * The constructor sets this to the same text as mErrorMessage, so the serialized details carry
   * that message in both fields.
   */
  public final String mPlatformExceptionMessage;

  private CredentialManagerError(
      final String errorType,
      final String errorMessage) {
    mErrorType = errorType;
    mErrorMessage = errorMessage;
    mPlatformExceptionMessage = errorMessage;
  }

  /**
   * The result is a JSON string for the JavaScript side and is not null unless serializing the
   * general error constant also returns null.
   */
  public final String constructJSResult() {
    JavaScriptBridgeError javaScriptBridgeError = getJavaScriptBridgeError(mErrorType, mErrorMessage);
    String result = JSONUtils.serializeObjectToJson(javaScriptBridgeError);
    // A null result from the serializer means this constant's error could not be turned into JSON,
    // so the caller still gets a generic error string.
    if(result == null) {
      // fallback to general error
      result = JSONUtils.serializeObjectToJson(
          JavaScriptBridgeErrorConstants.GENERAL_ERROR);
    }

    return result;
  }

  /**
   * The type and message come from the parameters, but the platform exception message is always
   * read from this constant's own field.
   */
  private JavaScriptBridgeError getJavaScriptBridgeError(
      String errorType, String errorMessage) {
    final JavaScriptBridgeErrorDetails details = JavaScriptBridgeErrorDetails
        .builder()
        .mapErrorMessage(errorMessage)
        .platformExceptionMessage(mPlatformExceptionMessage)
        .build();
    return JavaScriptBridgeError
        .builder()
        .errorCode(errorType)
        .errorDetails(details)
        .build();
  }

}
