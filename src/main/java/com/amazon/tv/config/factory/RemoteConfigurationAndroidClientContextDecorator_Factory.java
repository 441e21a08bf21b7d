/*
 * Declares an empty final class with no fields or methods.
 */
package com.amazon.tv.config.factory;

public final class RemoteConfigurationAndroidClientContextDecorator_Factory {

}
