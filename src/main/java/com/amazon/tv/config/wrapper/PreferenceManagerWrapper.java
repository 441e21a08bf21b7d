/*
 * An empty final class that declares no fields or methods.
 */
package com.amazon.tv.config.wrapper;

public final class PreferenceManagerWrapper
{
}
