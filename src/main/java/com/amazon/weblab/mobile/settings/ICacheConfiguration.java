/*
 * Declares the int repository type code that a cache configuration reports.
 */
package com.amazon.weblab.mobile.settings;

public interface ICacheConfiguration {
    int getRepositoryType();
}
