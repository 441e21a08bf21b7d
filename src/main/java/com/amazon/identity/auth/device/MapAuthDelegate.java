/*
 * Final subclass that adds nothing, so it behaves exactly like MapAuthBase.
 */
package com.amazon.identity.auth.device;

public final class MapAuthDelegate extends MapAuthBase {}
