/*
 * Contract for turning a string into another string and back.
 */
package com.amazon.identity.auth.device;

public interface ValueCodec {

    String decode(String value);

    String encode(String value);

}
