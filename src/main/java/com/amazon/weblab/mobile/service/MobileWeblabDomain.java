package com.amazon.weblab.mobile.service;

/**
 * Enum to denote the domain to be used for communicating with the Weblab service.
 */
public enum MobileWeblabDomain {

    /**
     * Production service.
     */
    PROD("production"),

    /**
     * Pilot service.
     */
    PILOT("pilot"),

    /**
     * Development domain.
     */
    DEVELOPMENT("development");


    /**
     * Lowercase domain name, set by the constructor for each constant.
     */
    String domainValue;

    MobileWeblabDomain(final String aDomainValue) {
        domainValue = aDomainValue;
    }
}
