/*
 * Final class with no members; it offers no behavior at all.
 */
package com.amazon.tv.settings.v2.profiles;

public final class PrismRequestFactory {
}
