/*
 * Plain mutable holder of auth request values with no logic of its own; enabled starts true and
 * every other field stays null until a caller sets it.
 */
package com.amazon.identity.auth.device;

public final class AuthParams {
    public boolean enabled = true;
    public String clientId;
    public String authorizationCode;
    public String refreshToken;
    public String accessToken;
    public String deviceInfo;
    public String tokenType;
    public String scope;
    public String redirectUri;
    public String codeVerifier;
    public String state;
    public SoftwareVersion softwareVersion;
}
