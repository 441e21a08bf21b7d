/*
 * Mutable holder for an API call's message, detail, status code, request id and extra values.
 */
package com.amazon.identity.auth.device;

import java.util.HashMap;

public final class ApiResultHolder {
   public String message;
   public String detail;
   public int statusCode;
   public String requestId;
   public final HashMap extras = new HashMap();
}
