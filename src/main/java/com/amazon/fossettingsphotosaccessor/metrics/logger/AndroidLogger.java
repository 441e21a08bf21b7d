/*
 * Holds only a fixed string prefix, exposed as a public field.
 */
package com.amazon.fossettingsphotosaccessor.metrics.logger;

public final class AndroidLogger {

  public final String prefix = "FOSSettingsPhotosAccessor_";

}
