/*
 * Declares an interface with no methods or constants.
 */
package com.amazon.identity.auth.device;

public interface ResultMarker {
}
