/*
 * Empty callback interface for profile fetches; declares no methods to implement.
 */
package com.amazon.tv.settings.v2.profiles;

public interface ProfileFetchCallback {
}
