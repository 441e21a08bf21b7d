package androidx.work;

/** Shrinker-merged helpers of this app (not part of androidx work): names of unboxed enum values. */
public final class UnboxedEnumNames {
    private UnboxedEnumNames() {
    }

    /**
     * Value stored in Global com.amazon.tv.settings.VIDEO_QUALITY for an unboxed video quality
     * level (1 good, 2 better, 3 best): its ordinal, 0 to 2.
     */
    public static int videoQualityValue(final int level) {
        if (level == 0) {
            throw new NullPointerException("getMValue() on a null video quality");
        }
        return level - 1;
    }

    /**
     * Name of an unboxed content personalization state (1 DISABLED, 2 ENABLED, 3 UNSET); a null
     * state (0) throws as name() on null would.
     */
    public static String personalizationStateName(final int state) {
        return com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings.State
                .values()[state - 1].name();
    }

    /** Name of an unboxed controller state of CsmConnectivityManager (1 to 6); other values give "null". */
    public static String controllerStateName(final int controllerState) {
        switch (controllerState) {
            case 1:
                return "IDLE";
            case 2:
                return "UNPAIRING";
            case 3:
                return "CONNECTING";
            case 4:
                return "DISCONNECTING";
            case 5:
                return "DISCOVERING";
            case 6:
                return "PAIRING";
            default:
                return "null";
        }
    }
}
