package com.amazon.identity.mobi.common.javascript;

import org.json.JSONObject;

/**
 * The work of one bridge function: gets the decoded input, the promise to settle and the URL of the
 * page that called.
 */
public interface AsyncJavaScriptCall {
    void run(JSONObject input, Promise promise, String requestorUrl);
}
