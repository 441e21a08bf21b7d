package com.amazon.weblab.mobile.settings;

/**
 * The attributes a weblab client identifies itself with to the service.
 */
public interface IMobileWeblabClientAttributes {
}
