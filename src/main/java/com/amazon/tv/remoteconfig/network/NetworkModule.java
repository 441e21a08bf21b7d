/*
 * Has no members; the network component builder keeps a reference to one.
 */
package com.amazon.tv.remoteconfig.network;

public final class NetworkModule {}
