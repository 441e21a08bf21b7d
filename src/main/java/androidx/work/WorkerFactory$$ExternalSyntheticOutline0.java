package androidx.work;

/** Shrinker-merged helpers of this app (not part of androidx work): names of unboxed enum values. */
public final class WorkerFactory$$ExternalSyntheticOutline0 {
    private WorkerFactory$$ExternalSyntheticOutline0() {
    }

    /**
     * Name of an unboxed content personalization state (1 DISABLED, 2 ENABLED, 3 UNSET); a null
     * state (0) throws as name() on null would.
     */
    public static String name(final int state) {
        return com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings.State
                .values()[state - 1].name();
    }
}
