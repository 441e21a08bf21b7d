package com.amazon.weblab.mobile.settings;

/**
 * This is a placeholder interface for {@link MobileWeblabRuntimeConfiguration}.
 */
public interface IMobileWeblabRuntimeConfiguration {
}
