// Stand-in for com.fireos.sdk.ftve.settings.provider.RequestSettingsTreeInput (the platform settings framework
// SDK, absent here): the framework asks a provider for its settings tree.
package com.fireos.sdk.ftve.settings.provider;

public class RequestSettingsTreeInput {
    public RequestSettingsTreeInput() {
    }
}
