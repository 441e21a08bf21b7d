/*
 * Empty final class with no fields, constructors or methods, so it has no behavior.
 */
package com.amazon.tv.config;

public final class DeviceInfo$$ExternalSyntheticApiModelOutline1 {
}
