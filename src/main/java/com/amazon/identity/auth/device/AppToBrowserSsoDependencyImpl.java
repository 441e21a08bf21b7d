/*
 * Provides the browser SSO plugin a dependency object that adds nothing to the inherited behavior.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.browsersso.api.AppToBrowserSSODependency;

public final class AppToBrowserSsoDependencyImpl extends AppToBrowserSSODependency {
    public AppToBrowserSsoDependencyImpl() {
    }
}
