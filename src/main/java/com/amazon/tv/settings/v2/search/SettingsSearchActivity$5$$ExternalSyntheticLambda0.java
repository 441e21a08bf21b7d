package com.amazon.tv.settings.v2.search;

import com.amazon.tv.settings.v2.compliance.CTSDummySettingsHandler;

public final /* synthetic */ class SettingsSearchActivity$5$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ SettingsSearchActivity$5$$ExternalSyntheticLambda0(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Id 0 refreshes voice components on a search activity; every other id finishes a handler,
        // so an unknown id never throws here.
        switch (this.$r8$classId) {
            case 0:
                ((SettingsSearchActivity) this.f$0).updateVoiceComponents();
                return;
            default:
                ((CTSDummySettingsHandler) this.f$0).finish();
                return;
        }
    }
}
