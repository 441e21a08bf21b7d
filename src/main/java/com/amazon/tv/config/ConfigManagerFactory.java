/*
 * An empty final class that declares no fields or methods.
 */
package com.amazon.tv.config;

public final class ConfigManagerFactory
{
}
