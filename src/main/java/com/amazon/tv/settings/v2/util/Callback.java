/*
 * Reports an asynchronous outcome: onSuccess with the value, or onFailure with none.
 */
package com.amazon.tv.settings.v2.util;

public interface Callback<ReturnType> {
  void onSuccess(ReturnType value);
  void onFailure();
}
