/*
 * Mutable holder for the parts of an auth exchange: display texts and error code, token data, a
 * cookie JSON array, headers, pending items, a URL and a response handler. The three short
 * constructors pick subsets of these values. Two of them delegate to the full constructor, which
 * always creates an empty pending list and header map and sets params to null. The URL-only
 * constructor does not delegate, so there only cookies is initialised and pendingItems and headers
 * stay null.
 */
package com.amazon.identity.auth.device;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public final class AuthRequestParams {
    public String appId;
    public String domain;
    public String path;
    public String scheme;
    public String realm;
    public String name;
    public String token;
    public String tokenType;
    public String accountId;
    /**
     * Set by the field initialiser, so it is non-null after every constructor, including the
     * URL-only one.
     */
    public JSONArray cookies = new JSONArray();
    public long expiresAt;
    public boolean secure;
    public String message;
    public String title;
    public String subtitle;
    public String description;
    public int errorCode;
    public ArrayList pendingItems;
    public HashMap headers;
    public String body;
    public String returnUrl;
    public HashMap params;
    public String url;
    public ResponseHandler responseHandler;
    public RegisterDeviceError registerError;

    /**
     * Fills the message and token fields; title, subtitle, return URL, handler and register error
     * stay null.
     */
    public AuthRequestParams(String message, String description, String body,
                             String token, String tokenType, String accountId) {
        // Title, subtitle, return URL, handler and register error stay null and the error code is 0.
        this(message, null, null, 0, description, body, token, tokenType, accountId, null, null, null);
    }

    /**
     * Only url and cookies are set here; the lists, maps and strings stay null and errorCode is 0.
     */
    public AuthRequestParams(String url) {
        this.url = url;
    }

    /**
     * Fills the display texts and error data; description, token, token type, account id and
     * handler stay null.
     */
    public AuthRequestParams(String message, String title, String subtitle,
                             int errorCode, String body, String returnUrl, RegisterDeviceError registerError) {
        this(message, title, subtitle, errorCode, null, body, null, null, null, returnUrl, null, registerError);
    }

    /**
     * Fields it does not take, such as domain, path, name, url and expiresAt, keep their defaults.
     */
    public AuthRequestParams(String message, String title, String subtitle,
                             int errorCode, String description, String body,
                             String token, String tokenType, String accountId,
                             String returnUrl, ResponseHandler responseHandler, RegisterDeviceError registerError) {
        this.message = message;
        this.title = title;
        this.subtitle = subtitle;
        this.errorCode = errorCode;
        this.description = description;
        this.body = body;
        this.token = token;
        this.tokenType = tokenType;
        this.pendingItems = new ArrayList<>();
        this.headers = new HashMap<>();
        this.accountId = accountId;
        this.returnUrl = returnUrl;
        this.params = null;
        this.responseHandler = responseHandler;
        this.registerError = registerError;
    }
}
