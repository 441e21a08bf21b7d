/*
 * Chooses which CipherHelper to create from whether the SSO platform is supported:
 * AccountTaskRunner when it is, otherwise StandaloneCipherHelper backed by the app's data store.
 */
package com.amazon.identity.auth.device;

public final class PlatformAdapterFactory
{
    public final AppContext context;
    public final SsoPlatformService ssoPlatform;
    
    public PlatformAdapterFactory(final AppContext context) {
        this.context = context;
        // Looked up once at construction; the cast requires the "sso_platform" service to be an
        // SsoPlatformService.
        this.ssoPlatform = (SsoPlatformService)context.getSystemService("sso_platform");
    }
    
    public CipherHelper createPlatformAdapter() {
        if (AppUtils.isPlatformSupported(this.ssoPlatform.platformContext)) {
            return new AccountTaskRunner(this.context);
        }
        return new StandaloneCipherHelper(AppContext.from(this.context).getDataStore());
    }
}
