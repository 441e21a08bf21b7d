/*
 * Empty interface for profile managers; declares no methods to implement.
 */
package com.amazon.tv.settings.v2.profiles;

public interface IProfileManager {
}
