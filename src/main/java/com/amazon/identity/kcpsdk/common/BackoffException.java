/*
 * An IOException subtype that carries only a message.
 */
package com.amazon.identity.kcpsdk.common;

import java.io.IOException;

public final class BackoffException extends IOException {
   public BackoffException(String message) {
      super(message);
   }
}
